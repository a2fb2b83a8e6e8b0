import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game {

	byte state;
	byte gameState;
	
	Chapter chapter;

	Battle battle;

	Chat chatBoard;

	FadeEffect fadeeffect;

	byte endingNum;

	/** 事件管理器 */
	EventManager eventManager;

	/** 精灵管理器 */
	SpriteLayer spriteLayer;

	Animate loadAni;

	/** 左上角显示的offset */
	short windowX;
	/** 左上角显示的offset */
	short windowY;

	/** 原点在屏幕的显示 */
	short offSenceX;
	/** 原点在屏幕的显示 */
	short offSenceY;

	/** 地图宽度 */
	short groundWidth;
	/** 地图高度 */
	short groundHeight;

	
	// Mouse event start
	private int mouseStartX;

	private int mouseStartY;

	private int mouseEndX;

	private int mouseEndY;

	public void pointerPressed(int x, int y) {
		if(smsservice != null && ((smsPan != null && smsPan.state == 3) || (buymoney != null && buymoney.state == 3))){
			// While a pay dialog is open, the touch is shifted by half the size difference between
			// canvas and panel. An 800-wide canvas with a 480-wide panel adds 160 to x.
			smsservice.pointerPressed(x + (SceneCanvas.self.width - SystemPan.width) / 2, y + (SceneCanvas.self.height - SystemPan.height) / 2);
		}else if(smsPan != null && smsPan.state == 3 || buymoney != null && buymoney.state == 3){
			QQAndroidPayCenter.pointerPressed(x,y);
		}else{
			if (gameState == 1) {
				mouseStartX = x;
				mouseStartY = y;
			} else if(gameState == 2){
				mouseStartX = x;
				mouseStartY = y;
			} else {
				// Outside states 1 and 2, the press is stored in map coordinates rather than
				// screen coordinates.
				mouseStartX = windowX + x - offSenceX;
				mouseStartY = windowY + y - offSenceY;
			}
			
			// End starts equal to start, so a press without a drag gives a zero-size rectangle.
			mouseEndX = mouseStartX;
			mouseEndY = mouseStartY;
			
				System.out.println("按下(" + mouseStartX + "," + mouseStartY
						+ ")");
		}
	}

	/**
	 * The release is always converted to map coordinates, whatever gameState is. The rectangle is
	 * normalized: start (50,80) and end (20,100) print (20,80,30,20).
	 */
	public void pointerReleased(int x, int y) {
		mouseEndX = windowX + x - offSenceX;
		mouseEndY = windowY + y - offSenceY;
		
		int startX;
		int startY;
		int endX;
		int endY;
		if(mouseStartX < mouseEndX){
			startX = mouseStartX;
		}else{
			startX = mouseEndX;
		}
		if(mouseStartY < mouseEndY){
			startY = mouseStartY;
		}else{
			startY = mouseEndY;
		}
		
		if(mouseEndX > mouseStartX){
			endX = mouseEndX;
		}else{
			endX = mouseStartX;
		}
		if(mouseEndY > mouseStartY){
			endY = mouseEndY;
		}else{
			endY = mouseStartY;
		}
		
			System.out.println("(" + startX + "," + startY + "," + (endX - startX )+ "," + (endY - startY) + ")");
	}

	public void pointerDragged(int x, int y) {
		mouseEndX = windowX + x - offSenceX;
		mouseEndY = windowY + y - offSenceY;
	}

	// Mouse event end
	
	
	public void doInterFaceChat(String[] script, int beginIndex) {
		inChating = true;
		
		if(chatBoard == null){
			chatBoard = new Chat();
		}

		String[] chatContent = {script[beginIndex]};
		chatBoard.chatArr = chatContent;

		// Layout: text at beginIndex, optional type at +1 (2 puts the board on top), and optional
		// area at +2..+5. All four area values must be present, or areaShow is cleared.
		if (beginIndex + 1 <= script.length - 1) {
			int type = Tools.str2int(script[beginIndex + 1]);
			if (type == 2) {
				chatBoard.isTopPos = true;
			}
		}

		if (beginIndex + 5 <= script.length - 1) {
			eventManager.areaShow = new int[4];
			eventManager.areaShow[0] = Tools.str2int(script[beginIndex + 2]);
			eventManager.areaShow[1] = Tools.str2int(script[beginIndex + 3]);
			eventManager.areaShow[2] = Tools.str2int(script[beginIndex + 4]);
			eventManager.areaShow[3] = Tools.str2int(script[beginIndex + 5]);
		} else {
			eventManager.areaShow = null;
		}

		
		chatBoard.msgPoint = 0;
		chatBoard.init();
		chatBoard.visible = true;
	}

	public void doChat(String[] script, int startIndex) {
		if(chatBoard == null){
			chatBoard = new Chat();
		}
		
		Vector vc = new Vector();
		String[] chatContent = null;
		// Every entry from startIndex to the end becomes one chat line. If there are none, chatArr
		// is null.
		for (int j = startIndex; j < script.length; j++) {
			vc.addElement(script[j]);
		}
		if (vc.size() > 0) {
			chatContent = new String[vc.size()];
			vc.copyInto(chatContent);
		}
		chatBoard.chatSprite = eventManager.eventObj.chatSprite;
		chatBoard.chatArr = chatContent;
		chatBoard.msgPoint = 0;

		// The speaker is stopped and turned before the board is initialised.
		stopChatSprite();
		
		chatBoard.init();
		chatBoard.visible = true;
		inChating = true;

	}

	boolean inChatArea;
	
	MySprite chatSprite;

	boolean inChating;

	public void closeChat() {

		if (chatBoard != null) {
			chatBoard.close();
			chatBoard = null;
		}
		chatSprite = null;
		inChatArea = false;

		inChating = false;
	}

	public void stopChatSprite() {
		if (eventManager.eventObj != null) {
			if (eventManager.eventObj.chatSprite != null) {
				eventManager.eventObj.chatSprite.stopAutoMove();
				eventManager.eventObj.chatSprite.inEvent = true;
				// Only sprites with spriteType up to 2 turn to face the leader. The larger axis
				// offset wins, and ties go to the horizontal axis. Sprite at (100,100) with leader
				// at (90,130): yOffset 30 beats xOffset -10, so direction 0.
				if (eventManager.eventObj.chatSprite.spriteType <= 2) {
					boolean isChangeDir = false;

					int yOffset = GameData.teamRoles[GameData.firstRoleIndex].yPosition
							- eventManager.eventObj.chatSprite.yPosition;
					int xOffset = GameData.teamRoles[GameData.firstRoleIndex].xPosition
							- eventManager.eventObj.chatSprite.xPosition;

					byte changeDir;
					if (Math.abs(yOffset) > Math.abs(xOffset)) {
						if (yOffset < 0) {
							changeDir = 1;
						} else {
							changeDir = 0;
						}
					} else {
						if (xOffset < 0) {
							changeDir = 2;
						} else {
							changeDir = 3;
						}
					}

					// The sprite turns only if its animation has frames for that direction.
					if (eventManager.eventObj.chatSprite.ani != null
							&& eventManager.eventObj.chatSprite.ani
									.getFrameLength(changeDir) != 0) {
						isChangeDir = true;
					}

					if (isChangeDir) {
						// prevDirect is saved only while negative, so repeated chats keep the
						// first saved direction rather than the turned one.
						if (eventManager.eventObj.chatSprite.prevDirect < 0) {
							eventManager.eventObj.chatSprite.prevDirect = eventManager.eventObj.chatSprite.currentDirect;
						}
						eventManager.eventObj.chatSprite.changeDirect(changeDir);
					}
				}
			}
		}

	}

	SmsPan smsPan;
	PayCenter smsservice;
	BuyMoney buymoney;
	
	boolean inBattleLoading;
	
	Animate battleAni;
	
	private boolean fullwhite;
	
	byte battleCounter;
	
	boolean doExecBattle;
	
	
	private void enterBattle() {
		
		if(doExecBattle){
			boolean gotoBattle = false;
			SceneCanvas.self.pressedKey = null;
			// Boss battles and unload-first configs flash white once per call. gotoBattle sets
			// battleCounter to 5, so the battle starts on the fifth call. Other battles wait for
			// the entry animation's last frame.
			if (Config.unloadBeforeBattle || battleEnemys != null) {
				fullwhite = !fullwhite;

				battleCounter--;

				if (battleCounter <= 0) {
					gotoBattle = true;
				}
			} else {
				if (battleAni == null) {
					battleAni = new Animate();
					battleAni.readFile("/sys/yudi.av", "/sys/pics", 0);
					battleAni.setPosition(
							GameData.teamRoles[GameData.firstRoleIndex].xPosition,
							GameData.teamRoles[GameData.firstRoleIndex].yPosition);
				} else {
					battleAni.nextFrame(true);
					
					if(battleAni.getFrame() == battleAni.getFrameLength() - 1){
						gotoBattle = true;	
					}
				}
			}

			
			// Old battle, animation and resources are dropped and cleared before the music stops
			// and the new Battle is built. gameState is set to 2 before start() runs.
			if(gotoBattle){
				doExecBattle = false;
				
				fullwhite = false;
				battleAni = null;
				smsav = null;
				battle = null;
				
				clearRes();
				
				Main.self.stopMusic();
				if(Config.moreSleep){
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				battle = new Battle();
				battle.enemyIds = battleEnemys;
				battle.roles = GameData.getBattleTeam();
				if (battleEnemys != null) {
					battle.bossBattle = true;
				}
				gameState = 2;
				battle.start();	
				inBattleLoading = false;
			}
		
		}
		
	}

	public void doBattle(String[] script, int startIndex) {
		short[] enemyIds = new short[script.length - startIndex];
		for (byte j = 0; j < enemyIds.length; j++) {
			enemyIds[j] = Tools.str2short(script[j + startIndex]);
		}

		gotoBattle(enemyIds);
	}

	public void gotoBattle() {
		gotoBattle(null);
	}

	short[] battleEnemys;

	/**
	 * This only arms the transition; enterBattle does the work on later calls.
	 */
	private void gotoBattle(short[] enemys) {

		inBattleLoading = true;
		
		battleEnemys = enemys;

		battleCounter = 5;
		
		doExecBattle = true;
	}

	public void endBattle() {
		SceneCanvas.self.pressedKey = null;
		
		// A result of -1 clears the leader's flight and crossing flags and the static sky flags.
		if (eventManager.battleResult == -1) {
			GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;

			inTaroma = false;
			inSky = false;

		}

		// Story and must-lose battles refill HP (statusData[3]) and MP (statusData[5]) to their
		// maximums, then clear both flags.
		if (eventManager.storyBattle || eventManager.mustLose) {
			for (byte i = 0; i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i].battleRole) {
					GameData.teamRoles[i].statusData[3] = GameData.teamRoles[i]
							.getShowTotalHPMax();
					GameData.teamRoles[i].statusData[5] = GameData.teamRoles[i]
							.getShowTotalMPMax();
				}
			}
			eventManager.storyBattle = false;
			eventManager.mustLose = false;
		}

		// Every battle role leaves with at least 20 HP, and HP and MP are capped at their
		// maximums. Roles whose spriteType is not 1 are hidden.
		for (byte i = 0; i < GameData.teamRoles.length; i++) {
			if (GameData.teamRoles[i].battleRole) {
				if (GameData.teamRoles[i].statusData[3] <= 0) {
					GameData.teamRoles[i].statusData[3] = 20;
				} else if (GameData.teamRoles[i].statusData[3] > GameData.teamRoles[i].getShowTotalHPMax()) {
					GameData.teamRoles[i].statusData[3] = GameData.teamRoles[i].getShowTotalHPMax();
				}

				if (GameData.teamRoles[i].statusData[5] > GameData.teamRoles[i].getShowTotalMPMax()) {
					GameData.teamRoles[i].statusData[5] = GameData.teamRoles[i].getShowTotalMPMax();
				}

				if (GameData.teamRoles[i].spriteType != 1) {
					GameData.teamRoles[i].visible = false;

				}
			}
		}

		Main.self.stopMusic();

		battle.close();
		battle = null;

		returnScene();

	}

	static boolean inSky;
	static boolean inTaroma;

	/**
	 * Replaces all non-overlapping matches from left to right: replace("aaa","a","ab") gives
	 * "ababab".
	 */
	public static String replace(String str, String strIn, String strRep) {
		int start = 0;
		int flag = 0;
		flag = str.indexOf(strIn, start);
		while (flag != -1) {
			int len = strIn.length();
			str = str.substring(0, flag) + strRep
					+ str.substring(flag + len, str.length());
			// continue after the inserted text so a replacement containing strIn is not rescanned
			start = flag + strRep.length();
			flag = str.indexOf(strIn, start);
		}
		return str;
	}

	public void bossFlash(short bossRoleId, int flashType) {

		// A boss id is recorded as killed only once.
		if (!Tools.intArrContain(GameData.killedBossRoleId, bossRoleId)) {
			GameData.killedBossRoleId = Tools.addToShortArr(GameData.killedBossRoleId, bossRoleId);
		}

		MySprite boss = getSprite(bossRoleId);
		if (boss != null) {
			if (flashType == 2) {
				spriteLayer.removeSprite(boss);
				spriteLayer.sortSprite();
				spriteLayer.clearDeleted();
				String aniPath = null;

				if (flashType == 1) {
					aniPath = "/sys/disappear.av";
				}

				loadAni = new Animate();
				loadAni.readFile(aniPath, "/sys/pics", 0);
				loadAni.setPosition(boss.xPosition, boss.yPosition);
			} else if (flashType == 1) {
				eceBoss = new EcEffect(boss, false);
				spriteLayer.removeSprite(boss);
				spriteLayer.sortSprite();
				spriteLayer.clearDeleted();
			} else if (flashType == 3) {
				spriteLayer.removeSprite(boss);
				spriteLayer.sortSprite();
				spriteLayer.clearDeleted();
				eventManager.nextScript(0, 9);
			}
		} else {
			eventManager.nextScript(0, 9);
		}

		
	}

	public void reliveRoleId(int RoleId) {
		GameData.killedBossRoleId = Tools.removeNumberFromShortArr(GameData.killedBossRoleId, RoleId);

		eventManager.nextScript(0, 10);
	}

	/**
	 * 开启全部的Npc的动作
	 */
	public void startAllNpcAutoWalk() {
		for (int j = 0; spriteLayer != null && spriteLayer.sprites != null
				&& j < spriteLayer.sprites.length; j++) {
			if (spriteLayer.sprites[j] != null
					&& spriteLayer.sprites[j].layerType == 1) {
				byte spriteType = ((MySprite) spriteLayer.sprites[j]).spriteType;

				if (spriteType == 2) {
					// Type 2 sprites that belong to the team are not restarted; type 3 sprites
					// always are.
					if(!Tools.intArrContain(GameData.teamIds, ((MySprite) spriteLayer.sprites[j]).id)){
						((MySprite) spriteLayer.sprites[j]).startAutoMove();
					}
				} else if (spriteType == 3) {
					((MySprite) spriteLayer.sprites[j]).startAutoMove();
				}
			}
		}
	}

	private void stopAllNpcAutoWalk() {
		for (int j = 0; spriteLayer != null && spriteLayer.sprites != null
				&& j < spriteLayer.sprites.length; j++) {
			if (spriteLayer.sprites[j] != null
					&& spriteLayer.sprites[j].layerType == 1) {
				if (((MySprite) spriteLayer.sprites[j]).spriteType == 2) {
					((MySprite) spriteLayer.sprites[j]).stopAutoMove();
				} else if (((MySprite) spriteLayer.sprites[j]).spriteType == 3) {
					((MySprite) spriteLayer.sprites[j]).stopAutoMove();
				}
			}
		}
	}

	public void enterUpEQUIP(String act) {
		clearRes();
		
		if(Config.moreSleep){
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
		upequip = new UpEquip();
		upequip.init();
		gameState = 4;
	}

	UpEquip upequip;
	
	Shop shop;

	public void enterShop(String act, int shopNum, String shopName,
			byte fromState) {

		clearRes();
		
		if(Config.moreSleep){
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		shop = new Shop();

		shop.shopNum = (byte) shopNum;

		// act picks trade type 1 to 4. A non-empty shopName overrides the title.
		if (act.equals("买道具")) {
			shop.tradeType = 1;
			shop.title = "买道具";
		} else if (act.equals("卖道具")) {
			shop.tradeType = 2;
			shop.title = "卖道具";
		} else if (act.equals("买装备")) {
			shop.tradeType = 3;
			shop.title = "买装备";
		} else if (act.equals("卖装备")) {
			shop.tradeType = 4;
			shop.title = "卖装备";
		}

		if (shopName != null && !shopName.equals("")) {
			shop.title = shopName;
		}

		shop.fromState = fromState;
		shop.init();
		gameState = 3;
	}

	
	
	
	private byte storySpeed = 1;

	private void drawGameEnd(Graphics g) {

		
		int wordY = 0;
		int wordH = SceneCanvas.self.height;
		if (endingBack != null) {
			g.drawImage(endingBack, SceneCanvas.self.width / 2, 0, 17);
			wordY = endingBack.getHeight();
			wordH = SceneCanvas.self.height - endingBack.getHeight();
		}

		// Text is clipped to the area below the ending picture, starting 10 pixels lower.
		g.setClip(0, wordY + 10, SceneCanvas.self.width, wordH);
		for (int i = 0; endingContentArr != null && i < endingContentArr.length; i++) {
			Tools.drawFontWithShadow(g, endingContentArr[i], endingStrX, endingStrY + i * Tools.FONT_ROW_SPACE, 0,
					0xFFFFFF, 36);
		}
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

		if (!storyEnd) {
			if (SceneCanvas.self.threadStep % 1 == 0) {
				// The text scrolls up by storySpeed each frame until its bottom passes wordY-10.
				// The lines are then dropped and the prompt is shown.
				if (endingStrY
						+ endingContentArr.length * Tools.FONT_ROW_SPACE > wordY - 10) {
					endingStrY -= storySpeed;
				} else {
					storyEnd = true;
					endingContentArr = null;
				}
			}
		} else {
			Tools.drawFontWithShadow(g, "触摸确认或返回图标返回",
					SceneCanvas.self.width / 2,
					SceneCanvas.self.height - Tools.FONT_ROW_SPACE, 0xffe951,
					0x212121, 33);
		}
	}

	private Image endingBack;

	public void loadStartChapter(byte num) {
		chapter = new Chapter();

		// The chapter is kept, with a fade-in and state 4, only when it was read.
		boolean bl = chapter.readFromFile("/data/chapter.txt", num);

		if (bl) {
			setFadeEffect((byte) 0);
			state = 4;
		} else {
			chapter = null;
		}

	}


	public void loadGameWinRes(){
		String storyFile = Tools.readUTFFile("/data/story.txt");
		// Sections are keyed by endingNum: ending 2 reads between "end2Story:" and "end2StoryEnd".
		endingContent = Tools.getSubString(storyFile, "end" + endingNum + "Story:", "end" + endingNum + "StoryEnd");
		
		String backpath = Tools.getStrProperty(storyFile, "end" + endingNum + "Back");
		if(backpath != null && ! backpath.equals("")){
			endingBack = Pool.getImageFromPool(backpath, 0);
		}
		endingStrX = 15;
		// The wrap width leaves a 15-pixel margin on each side.
		endingContentArr = Tools.splitStr(endingContent, "\r\n", SceneCanvas.self.width - endingStrX * 2);
		endingContent = null;
		// Scrolling starts just below the screen's bottom edge.
		endingStrY = SceneCanvas.self.height + 5;
	}
	
	private Animate[] cloudAni;
	
	private short cloudOffXY;
	private short cloudMaxW;
	private short cloudMaxH;
	private short appearPosOff;
	
	private void loadOther(){
		byte maxCount = 3;
		cloudOffXY = 100;
		cloudMaxW = 160;
		cloudMaxH = 50;
		appearPosOff = 160;
		if(GameData.sceneNum == 1){
			maxCount = 5;
			cloudOffXY = 60;
			cloudMaxW = 80;
			cloudMaxH = 90;
			appearPosOff = 80;
		}
		
		// count is 0..maxCount-1. With zero clouds, drawOther finds all clouds outside and reloads
		// on the next frame.
		int count = Math.abs(SceneCanvas.ran.nextInt()) % maxCount;
		
		cloudAni = new Animate[count];
		for(byte i = 0; i < count; i++){
			cloudAni[i] = new Animate();
			if(GameData.sceneNum == 1){
				int type = Math.abs(SceneCanvas.ran.nextInt()) % 2;
				if(type == 0){
					cloudAni[i].readFile("/sys/bm17.av", "/sys/pics", 0);
				}else{
					cloudAni[i].readFile("/sys/bm18.av", "/sys/pics", 0);
				}
			}else{
				cloudAni[i].readFile("/sys/yun01.av", "/sys/pics", 0);	
			}
			int xpos;
			int ypos;
			
			// The first cloud starts right of the map, up to appearPosOff away. The others scatter
			// within ±cloudOffXY of it, because nextInt() % n can be negative.
			if(i == 0){
				xpos = groundWidth + Math.abs(SceneCanvas.ran.nextInt()) % appearPosOff;
				ypos = Math.abs(SceneCanvas.ran.nextInt()) % groundHeight;
			}else{
				xpos = cloudAni[0].xPosition + SceneCanvas.ran.nextInt() % cloudOffXY;
				ypos = cloudAni[0].yPosition + SceneCanvas.ran.nextInt() % cloudOffXY;
			}
			cloudAni[i].setPosition(xpos, ypos);
		}
	}
	
	
	private int endingStrX;
	private int endingStrY;
	
	private void drawOther(Graphics g){
		//云朵
		if(GameData.naturalEffect != null){
			short sceneNumberIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
			if(sceneNumberIndex >= 0){
				byte type = GameData.naturalEffect[sceneNumberIndex];
				if(type == 1){
					boolean allCloudOutside = true;
					if(cloudAni != null){
						for(byte i = 0; i < cloudAni.length; i++){
							cloudAni[i].paint(g);
							if(SceneCanvas.self.threadStep % 2 == 0){
								cloudAni[i].nextFrame(true);
							}
							// Clouds drift 3 pixels left per frame. Once all are past
							// -appearPosOff/2, a new batch is loaded.
							cloudAni[i].xPosition -= 3;
							
							if(cloudAni[i].xPosition > -appearPosOff / 2){
								allCloudOutside = false;
							}
						}
						
						if(allCloudOutside){
							cloudAni = null;
							loadOther();
						}
					}else{
						loadOther();
					}
				}
			}
		}
	}
	
	
	private String endingContent;
	private String[] endingContentArr;
	private boolean storyEnd;

	private EcEffect eceBoss;
	
	private Animate smsav;
	
	public void setFadeEffect(byte type){
		if(fadeeffect != null){
			// Each fade gets a random style. Type 0 fades in, type 1 fades out, and other types do
			// nothing. Nothing happens without a fadeeffect.
			int rnd = Math.abs(SceneCanvas.ran.nextInt()) % FadeEffect.COUNT;

			if(type == 0){
				fadeeffect.setType(rnd);
				fadeeffect.setFadeIn();
			}else if(type == 1){
				fadeeffect.setType(rnd);
				fadeeffect.setFadeOut();
			}
		}
	}
}
