import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game
{
	byte gameState;
	
	byte[] mapAniPlayCountArr;
	boolean disappearIng;
	Animate disappearAni;
	short[] loadSpriteData;
	private boolean appearIng;
	private Animate appearAni;
	boolean teleport;
	Animate[] mapAniArr;
	
	Battle battle;
	SmsPan smsPan;
	Gift gift;
	Shop shop;
	UpEquip upequip;
	BuyMoney buymoney;
	
	boolean allowAppear;
	boolean customFocusComplete = true;
	Map map;
	SpriteLayer spriteLayer;
	EventManager eventManager;
	
	SystemPan systemPan;
	
	FadeEffect fadeeffect;
	
	boolean customFocus;
	short customFocusX;
	short customFocusY;
	
	byte customFocusType;
	
	private Image img_fly;
	private Image img_shopIcon;
	boolean doExecBattle;
	private Image img_zeroBottom;
	
	static boolean isChangePeopleing;
	static boolean isChangeFlying;
	private Animate scoreAv;
	boolean inChatArea;
	MySprite chatSprite;
	String lastSceneFilepath;
	boolean notLoadPlayPosition;
	static boolean inTaroma;
	static boolean inSky;
	boolean inBattleLoading;
	private void teamStand(){
		if(inTaroma){
			if(isChangeFlying){
				// The transformation animation plays once, one frame every second tick. On its
				// last frame the flag is cleared and the script continues with 109 (fly) or 110
				// (back to person).
				if(GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame()<GameData.teamRoles[GameData.firstRoleIndex].ani.getFrameLength()-1){
					if(SceneCanvas.self.threadStep%2==0){
						GameData.teamRoles[GameData.firstRoleIndex].ani.nextFrame(false);
					}
				} else {
					GameData.teamRoles[GameData.firstRoleIndex].ani.setAct(0);
					isChangeFlying = false;
					SceneCanvas.self.game.eventManager.nextScript(0, 109);
				}
			}else if(isChangePeopleing){
				if(GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame()<GameData.teamRoles[GameData.firstRoleIndex].ani.getFrameLength()-1){
					if(SceneCanvas.self.threadStep%2==0){
						GameData.teamRoles[GameData.firstRoleIndex].ani.nextFrame(false);
					}
				} else {
					GameData.teamRoles[GameData.firstRoleIndex].endFly(GameData.teamRoles[GameData.firstRoleIndex].xPosition, GameData.teamRoles[GameData.firstRoleIndex].yPosition,GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
					GameData.teamRoles[GameData.firstRoleIndex].changeDirect(0);
					isChangePeopleing = false;
					SceneCanvas.self.game.eventManager.nextScript(0, 110);
				}
			}else if(SceneCanvas.self.threadStep%GameData.frameStep==0){
				GameData.teamRoles[GameData.firstRoleIndex].nextFrame(true);
			}
		}else {
			for(byte i=0;GameData.teamRoles!=null&&i<GameData.teamRoles.length;i++){
				// Roles with four acts or fewer have no standing acts and just freeze on frame 0.
				// Otherwise walking directions 0-3 switch to acts 4-7.
				if(GameData.teamRoles[i].ani.getActLength()<=4){
					GameData.teamRoles[i].setFrame(0);
				}else {
					if(GameData.teamRoles[i].currentDirect==0)
						GameData.teamRoles[i].changeDirect(4);
					else if(GameData.teamRoles[i].currentDirect==1)
						GameData.teamRoles[i].changeDirect(5);
					else if(GameData.teamRoles[i].currentDirect==2)
						GameData.teamRoles[i].changeDirect(6);
					else if(GameData.teamRoles[i].currentDirect==3)
						GameData.teamRoles[i].changeDirect(7);
					if(SceneCanvas.self.threadStep%GameData.frameStep==0){
						GameData.teamRoles[i].nextFrame(true);
					}
				}
			}
		}
	}

	public void updataTaskSign(int taskNum){
		Task.readInitData();
		short numIndex = Task.getTaskNumberIndex(taskNum);
		// types[numIndex][1] is the sprite id that carries the sign. Its act is the task's state,
		// or 0 when the team does not hold the task.
		if(numIndex>=0&&Task.types!=null&&Task.types[numIndex]!=null&&Task.types[numIndex].length>=2&&Task.types[numIndex][1]>0){
			MySprite role = getSprite(Task.types[numIndex][1]);
			if(role!=null){
				byte taskState = 0;
				short taskIndex = Task.isHaveTask(GameData.tasks, taskNum);
				if(taskIndex>=0){
					taskState = GameData.tasks[taskIndex].state;
				}
				if(role.taskSignAni==null){
					role.taskSignAni = new Animate();
					role.taskSignAni.readFile("/av/renwu01.av", "/av/pics", 0);
				}
				if(role.taskSignAni!=null){
					role.taskSignAni.setAct(taskState);
				}
			}
		}
	}
	private void drawTeleport(Graphics g){
		if(!teleport||!allowAppear)
			return;
		// Teleport runs in phases. The disappear animation plays first, then the appear animation
		// at the target. With neither playing, the camera is only aimed at the target.
		if(disappearIng&&disappearAni!=null){
			disappearAni.paint(g);
			
			if(SceneCanvas.self.threadStep%2==0){
				if(disappearAni.getFrame()<disappearAni.getFrameLength()-1){
					disappearAni.nextFrame(false);
				}else {
					disappearIng = false;
					disappearAni = null;
					// loadSpriteData[1] and [2] hold the target x and y. The focus and the appear
					// animation are placed there.
					if(loadSpriteData!=null){
						customFocusX = loadSpriteData[1];
						customFocusY = loadSpriteData[2];
						customFocusType = 0;
						customFocusComplete = false;
						customFocus = true;
						appearAni = new Animate();
						appearAni.readFile("/sys/appear.av", "/sys/pics", 0);
						appearAni.setPosition(loadSpriteData[1], loadSpriteData[2]);
						appearAni.setFrame(0);
					}
				}
			}
		}else if(appearIng&&appearAni!=null){
			appearAni.paint(g);
			
			if(SceneCanvas.self.threadStep%2==0){
				if(appearAni.getFrame()<appearAni.getFrameLength()-1){
					appearAni.nextFrame(false);
				}else {
					appearIng = false;
					appearAni = null;
					// loadSpriteData is consumed here and set to null, so the sprite appears only
					// once per teleport.
					if(loadSpriteData!=null){
						eventManager.appearSpriteOfTeleport(loadSpriteData[0], loadSpriteData[1], loadSpriteData[2], loadSpriteData[3], loadSpriteData[5]);
						loadSpriteData = null;
					}
				}
			}
		}else {
			if(loadSpriteData!=null){
				customFocusX = loadSpriteData[1];
				customFocusY = loadSpriteData[2];
			}
			customFocusType = 0;
			customFocusComplete = false;
			customFocus = true;
		}
	}
	private void drawMapEffect(Graphics g){
		boolean mapAniNotNull = false;
		for(byte i=0;mapAniArr!=null&&i<mapAniArr.length;i++){
			if(mapAniArr[i]!=null){
				mapAniArr[i].paint(g);
				if(SceneCanvas.self.threadStep%2==0){
					if(mapAniArr[i].getFrame()<mapAniArr[i].getFrameLength()-1){
						mapAniArr[i].nextFrame(false);
					}else {
						// A count of 1 or less means this was the last pass. The slot is freed and
						// the waiting script resumes with nextScript(2, 3). A higher count is
						// decremented and the animation restarts from frame 0. mapAniPlayCountArr
						// must be at least as long as mapAniArr.
						if(mapAniPlayCountArr[i]<=1){
							mapAniArr[i].visible = false;
							mapAniArr[i] = null;
							eventManager.nextScript(2, 3);
						}else {
							mapAniPlayCountArr[i]--;
							mapAniArr[i].setFrame(0);
						}
					}
				}
				mapAniNotNull = true;
			}
		}
		// Both arrays are dropped only once every slot has been freed, so a later effect starts
		// from a fresh array.
		if(mapAniArr!=null&&!mapAniNotNull){
			mapAniPlayCountArr = null;
			mapAniArr = null;
		}
	}
	private void drawTouch7And9(Graphics g){
		if(img_fly==null||img_zeroBottom==null){
			img_fly = Pool.getImageFromPool("/sys/button05.png", 0);
			img_zeroBottom = Pool.getImageFromPool("/sys/0button.png", 0);
		}
		if(img_shopIcon==null){
			img_shopIcon = Pool.getImageFromPool("/sys/shopbutton.png", 0);
		}
		if(img_fly!=null&&img_shopIcon!=null&&img_zeroBottom!=null){
			// The fly sheet is a 4x2 grid of cells. Five equal slots are centred across the
			// screen. For example, a 40 px cell, a 36 px shop icon and a 320 px screen give
			// space_x 50 and x_left 35.
			int space_x = (img_fly.getWidth()/4>img_shopIcon.getWidth()?img_fly.getWidth()/4:img_shopIcon.getWidth())+10;
			int h_icon = img_fly.getHeight()/2>img_shopIcon.getHeight()?img_fly.getHeight()/2:img_shopIcon.getHeight();
			int x_left = (SceneCanvas.self.width-space_x*5)/2;
			int y_top = 10;
			MyTools.drawClipImg(g, img_fly, img_fly.getWidth()/4, img_fly.getHeight()/2, 0, x_left, y_top, 20, 0);
			// Touch areas are rebuilt on every paint so they always match the drawn button
			// positions.
			MyTools.touchAreaOfLeftSoft = new int[]{x_left,y_top,space_x,h_icon};
			MyTools.drawClipImg(g, img_fly, img_fly.getWidth()/4, img_fly.getHeight()/2, 2, x_left+space_x, y_top, 20, 0);
			MyTools.touchAreaOf7 = new int[]{x_left+space_x,y_top,space_x,h_icon};
			// Cell 3 is drawn when flying can start and flights have been bought; otherwise cell 7
			// is drawn.
			if(checkStartFly()&&SmsPan.buyFlyTimes>0){
				MyTools.drawClipImg(g, img_fly, img_fly.getWidth()/4, img_fly.getHeight()/2, 3, x_left+space_x*2, y_top, 20, 0);
			}else {
				MyTools.drawClipImg(g, img_fly, img_fly.getWidth()/4, img_fly.getHeight()/2, 7, x_left+space_x*2, y_top, 20, 0);
			}
			MyTools.touchAreaOf9 = new int[]{space_x*2+x_left,y_top,space_x,h_icon};
			g.drawImage(img_zeroBottom, space_x*3+x_left, y_top, 20);
			MyTools.touchAreaOf0 = new int[]{space_x*3+x_left,y_top,space_x,h_icon};
			g.drawImage(img_shopIcon, space_x*4+x_left, y_top, 20);
			MyTools.touchAreaOfRightSoft = new int[]{space_x*4+x_left,y_top,space_x,h_icon};
		}
	}
	private void drawSceneNameEtc(Graphics g){
		byte off = 10;
		short sceneNumberIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
		if(sceneNumberIndex>=0){
			String str = GameData.sceneName[sceneNumberIndex];
			if(!"".equals(str)){
				Tools.drawFontWithShadow(g, str, off, off, 0xFFF0BF, 0x793F1D, 20);
			}
		}
		// The score animation is loaded on the first call and is only drawn from the next call on.
		if(scoreAv==null){
			scoreAv = new Animate();
			scoreAv.readFile("/sys/menusc01.av", "/sys/pics", 0);
		}else {
			MyTools.loadNumberImg(4);
			int scoreWidth = MyTools.getNumberLength(GameData.getScoreTotal())*MyTools.num4W;
			scoreAv.setPosition(SceneCanvas.self.width-off-12,25);
			scoreAv.paint(g);
			Tools.drawNumberImage(g, GameData.getScoreTotal(), SceneCanvas.self.width-off-12-10, off, MyTools.num4, MyTools.num4W, MyTools.num4H, 24);
			if(SceneCanvas.self.threadStep%2==0){
				scoreAv.nextFrame(true);
			}
		}
		if(inChatArea&&chatSprite!=null){
			short roleNumberIndex = GameData.getRoleNumberIndex(chatSprite.id);
			if(roleNumberIndex>=0){
				String str = GameData.roleNames[roleNumberIndex];
				int nameWidth = Tools.myFont.stringWidth(str)+20;
				int rowSpace = Tools.FONT_ROW_SPACE+off;
				int nameX = SceneCanvas.self.width-off-nameWidth;
				int nameY = off+20+5;
				if(!"".equals(str)){
					Tools.drawFontWithShadow(g, str, off, 40, 0xFAFF50, 0x010101, 20);
				}
			}
		}
	}
	public void changeBody(int x,int y, int dir){
		String newAvPath = null;
		if(!inTaroma){
			String oldAvPath = null;
			if(GameData.teamRoles[GameData.firstRoleIndex].ani!=null&&GameData.teamRoles[GameData.firstRoleIndex].ani.av!=null)
				oldAvPath = GameData.teamRoles[GameData.firstRoleIndex].ani.av.filepath;
			// Scene 1 uses its own body file and speed 3. Other scenes use the role's body, and a
			// bare file name is looked up under "/role/".
			if(GameData.sceneNum==1){
				newAvPath = "/av/wmrole01.av";
				GameData.teamRoles[GameData.firstRoleIndex].speed = 3;
			}else {
				short roleNumberIndex = GameData.getRoleNumberIndex(GameData.teamRoles[GameData.firstRoleIndex].id);
				if(roleNumberIndex<0)
					return;
				String body = GameData.roleBodys[roleNumberIndex];
				newAvPath = body;
				if(newAvPath!=null&&newAvPath.indexOf("/")<0)
					newAvPath = "/role/"+newAvPath;
				GameData.teamRoles[GameData.firstRoleIndex].speed = 5;
			}
			// The file is reloaded only when the path changes, or always when resources are
			// unloaded before battle.
			if((newAvPath!=null&&!newAvPath.equals(oldAvPath))||Config.unloadBeforeBattle){
				GameData.teamRoles[GameData.firstRoleIndex].ani.readFile(newAvPath, "pics", 1);
				GameData.teamRoles[GameData.firstRoleIndex].updateSize();
			}
			GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
		}else {
			if(GameData.teamRoles[GameData.firstRoleIndex].inSky)
				newAvPath = "/av/rolefly01.av";
			String oldAvPath = null;
			if(GameData.teamRoles[GameData.firstRoleIndex].ani!=null&&GameData.teamRoles[GameData.firstRoleIndex].ani.av!=null)
				oldAvPath = GameData.teamRoles[GameData.firstRoleIndex].ani.av.filepath;
			GameData.teamRoles[GameData.firstRoleIndex].ani.readFile(newAvPath, "/av/pics", 0);
			GameData.teamRoles[GameData.firstRoleIndex].speed = 6;
			if(GameData.sceneNum==1)
				GameData.teamRoles[GameData.firstRoleIndex].speed = 6;
			// currentDirect % 4 maps standing acts 4-7 back to walking directions 0-3.
			GameData.teamRoles[GameData.firstRoleIndex].changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect%4);
			GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
			if(!GameData.teamRoles[GameData.firstRoleIndex].ani.av.filepath.equals(oldAvPath)){
				GameData.teamRoles[GameData.firstRoleIndex].updateSize();
			}
			// In this mode only the first role is shown.
			for(byte i=0;i<GameData.teamRoles.length;i++){
				if(i!=GameData.firstRoleIndex)
					GameData.teamRoles[i].visible = false;
			}
		}
		GameData.teamRoles[GameData.firstRoleIndex].setPosition(x, y);
		GameData.teamRoles[GameData.firstRoleIndex].changeDirect(dir%4);
		GameData.teamRoles[GameData.firstRoleIndex].initFollowCoord();
		GameData.updateTeamPosition();
	}
	public void clearRes(){
		// Does nothing unless Config.unloadBeforeBattle is set.
		if(Config.unloadBeforeBattle){
			gameState = 0;
			map.clearImages();
			spriteLayer.clearBuildings();
			spriteLayer.clearSprites();
			notLoadPlayPosition = true;
		}
	}
	public void changeScene(short sceneNum, byte pos){
		GameData.sceneNum = sceneNum;
		if(GameData.teamRoles!=null){
			GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;
			GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
		}
		// pos is 1-based, and 0 or less keeps the current roleScenePosition.
		if(pos>0){
			GameData.getSceneChangeLib();
			if(GameData.allSceneConnect!=null){
				int sceneNumberIndex = GameData.getChangeSceneNumberIndex(sceneNum);
				if(sceneNumberIndex>=0){
					firstRolePosDir = GameData.allScenefirstRolePosDir[sceneNumberIndex];
					if(firstRolePosDir!=null)
						GameData.roleScenePosition = firstRolePosDir[pos-1];
				}
			}
		}
		// With a fade effect, the scene is started through the fade instead of directly.
		if(fadeeffect!=null)
			setFadeEffect((byte) 1);
		else start();
		doExecBattle = false;
		inBattleLoading = false;
		inTaroma = false;
		inSky = false;
	}
	static short[][] firstRolePosDir;
	static byte nextRolePos;
	private void updataBonusTask(){
		Task.readInitData();
		for(short k=0;Task.numbers!=null&&k<Task.numbers.length;k++){
			// A type-2 task qualifies if its third entry is non-zero or it is not yet finished. It
			// must also pass isAllowAccept.
			if(Task.types!=null&&Task.types[k]!=null&&Task.types[k][0]==2&&((Task.types[k].length>=3&&(Task.types[k].length<3||Task.types[k][2]!=0))||!Tools.intArrContain(Task.finishedTaskNums, Task.numbers[k]))){
				if(Task.isAllowAccept(Task.numbers[k])){
					updataTaskSign(Task.numbers[k]);
				}
			}
		}
	}
	public void clearData(){
		// Static fields outlive this instance, so they are reset here along with the instance
		// references.
		nextRolePos = -1;
		inSky = false;
		inTaroma = false;
		notLoadPlayPosition = false;
		firstRolePosDir = null;
		lastSceneFilepath = null;
		SystemPan.listPan = null;
		SystemPan.roles = null;
		SystemPan.arrow06 = null;
		SystemPan.arrow03 = null;
		SystemPan.levelup01 = null;
		systemPan = null;
		battle = null;
		smsPan = null;
		gift = null;
		shop = null;
		upequip = null;
		buymoney = null;
		map = null;
		if(SpriteLayer.self!=null)
		SpriteLayer.self.teamRoles = null;
		SpriteLayer.self = null;
		spriteLayer = null;
	}


	/**
	 * 将金钱分格式
	 * @param money 以分为单位的金钱数
	 * @return 转换后的金钱数，例如234返回 2.34
	 */
	public static String getMoneyStr(int money){
		// Formats an amount given in hundredths. 234 gives "2.34", 205 gives "2.05", 230 gives
		// "2.3" and 200 gives "2", because a zero last digit is dropped.
		String moneyStr = "";

		int hundreds = money / 100;
		int tens = (money % 100) / 10;
		int units = (money % 100) % 10;
		moneyStr += hundreds;
		if(tens > 0){
			moneyStr += "." + tens;
			if(units > 0)
				moneyStr += units;
		}
		else if(units > 0)
			moneyStr += ".0" + units;

		return moneyStr;
	}
}
