/*
 * Runs the title screen as a state machine kept in the byte field state. start() shows a loading
 * screen, loading() fills images, story text and music and moves on to the opening movie or the
 * menu, and run(g) is then called each frame to advance the movie or the scrolling story before
 * painting. keyPressed sends each key action to the branch for the current state. Menu entries
 * there open help, about, settings, the save slot list or a URL list, or start or continue a game
 * through Main.self. The static petal and volume-bar helpers keep their animation in static arrays
 * that persist between calls until cleared.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Menu {

	/**
	 * Codes held in state. keyPressed, run and paint each branch on them; STATE_MENU and
	 * STATE_conNetTips are package-visible.
	 */
	private static final byte STATE_LOADING = 1;

	private static final byte STATE_STARTMOV = 2;

	static final byte STATE_MENU = 3;

	private static final byte STATE_HELP = 4;

	private static final byte STATE_SETUP = 5;

	private static final byte STATE_STORYMOV = 7;

	private static final byte STATE_STORYEND = 8;

	private static final byte STATE_ABOUT = 9;

	private static final byte STATE_LOADSAVE = 10;
	
	private static final byte STATE_GAME_TuiJian = 12;
	
	static final byte STATE_conNetTips = 13;

	/**
	 * Current screen: start sets STATE_LOADING, and loading, keyPressed and run move it on.
	 */
	byte state;

	/**
	 * Index into usedMenu of the highlighted entry. It wraps at both ends, and drawSubTitle reuses
	 * it as the clip row of the title strip.
	 */
	private byte menuIndex;

	private Animate av_menu;

	private String helpContent;

	private String[] storyArr;

	/**
	 * Baseline of the first story line. It starts at the panel height and falls each frame until
	 * it reaches targetY, the negated height of all story lines, so the story ends once every line
	 * has left the top.
	 */
	private short storyY;

	private short targetY;

	private ColorfulText colortext;

	private Image img_titleMenu1;

	private Image img_titleMenu2;

	/**
	 * Current and target bar heights, one per lit column of drawMusicSet's equalizer. Null makes
	 * the next draw rebuild them, and leaving settings nulls both so the bars restart.
	 */
	static short[] curH;

	static short[] objH;

	/**
	 * Petal sprites with per-sprite x and y steps, built by the first drawFlower call and dropped
	 * by clearFlower.
	 */
	private static Animate[] flowerAv;

	private static byte[] xSpeed;

	private static byte[] ySpeed;

	/**
	 * Bounds for the random petal steps: x within plus or minus xMaxSpeed, y from 1 up to
	 * yMaxSpeed.
	 */
	private static byte xMaxSpeed = 2;

	private static byte yMaxSpeed = 3;

	/**
	 * Pixels per frame an equalizer bar falls (downSpeed) or rises (upSpeed) toward its target.
	 */
	private static final byte downSpeed = 1;

	private static final byte upSpeed = 4;

	private Animate aniSprite;

	private String story;

	private short storyX;

	private Loading loading;

	private String aboutus;

	/**
	 * Story scroll multiplier, where storyY drops by storySpeed*3 per frame. input() resets it
	 * every frame, so the story moves 6 px normally or 30 px while down or fire is held.
	 */
	private byte storySpeed;

	private Image menuBack;

	/**
	 * Static so drawMusicSet can use it. drawMusicSet also loads it on demand when it is still
	 * null.
	 */
	static Image rArrow;

	/**
	 * Selected save slot, an index into GameData.rmsStoreNames and GameData.rmsInfo.
	 */
	private byte loadIndex;

	private Image okImg;

	private Image returnImg;

	private Image exitInfoImg;
	
	/**
	 * Filled when the list opens from app properties Tj1Url to Tj5Url, so entry i of gameName
	 * opens gameUrl[i].
	 */
	private String[] gameUrl;
	
	private String[] gameName={
		"下载{ 剑侠奇缘-龙霸天下 }",
		"下载{ 圣斗士星矢 }",
		"下载{ 傲剑江湖 }",
		"下载{ 圣斗士紫龙 }",
		"下载{ 宠物之王 }",
	};
	
	/**
	 * Labels actually shown. keyPressed dispatches on the label text, so the entries can shift
	 * without breaking dispatch.
	 */
	private String[] usedMenu;
	
	/**
	 * Builds the label list once. The settings entry is added only when Config.allowMusic, so
	 * every later entry moves up one slot without it.
	 */
	public Menu() {
		Vector v=new Vector();
		v.addElement("初涉江湖");
		v.addElement("再续情缘");
		v.addElement("游戏帮助");
		if(Config.allowMusic) {
			v.addElement("游戏设置");
		}
		v.addElement("关于我们");
		v.addElement("归隐山林");
		if(SmsConfig.addMenu!=null&&!SmsConfig.addMenu.equals("")){
			SmsConfig.addMenu.startsWith("QQ游戏中心");
		}
		
		usedMenu=new String[v.size()];
		for(int i=0;i<usedMenu.length;i++) {
			usedMenu[i]=v.elementAt(i).toString();
		}
	}

	/**
	 * state stays STATE_LOADING, with paint drawing the loader's progress, until loading() swaps
	 * in the next state.
	 */
	public void start() {
		loading = new Loading();
		state = STATE_LOADING;
		loading.start();
	}

	/**
	 * Loads in a fixed order and reports 10, 30, 50 and 100 through loading.loadingPercent. The
	 * start movie loads only when Config.useStart is set and it is not already present; whether it
	 * exists decides loading()'s next state.
	 */
	private void loadRes() {
	
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		GameData.gameMusic = null;
		SmsPan.loadPayData();
		if (Config.useStart && aniSprite == null) {
			aniSprite = new Animate();
			aniSprite.readFile("/movie/movie.av", "/movie/pics", 0);
			aniSprite.setPosition(SystemPan.width / 2, SystemPan.height / 2);
		}
		img_titleMenu1 = Pool.getImageFromPool("/movie/titlesl01.png", 0);
		img_titleMenu2 = Pool.getImageFromPool("/movie/titlesl02.png", 0);
		av_menu = new Animate();
		av_menu.readFile("/battle/btmenufr01b.av", "/battle/pics/", 0);
		loading.loadingPercent = 10;
		menuBack = Pool.getImageFromPool("/movie/menuback.jpg", 0);
		// Falls back to a PNG background when the JPEG is not in the pool.
		if(menuBack == null) {
			menuBack = Pool.getImageFromPool("/movie/menuback.png", 0);
		}
		rArrow = Pool.getImageFromPool("/sys/240menuar01.png", 0);
		loading.loadingPercent = 30;
		// One story file supplies both the music name (property startMusic) and the story text
		// between its two markers. The text is wrapped to the panel width minus 40 and split on
		// CRLF, and only the resulting lines are kept.
		String storyFile = Tools.readUTFFile("/data/story.txt");
		GameData.gameMusic = Tools
				.getStrProperty(storyFile, "startMusic");
		story = Tools.getSubString(storyFile, "startStory:",
				"startStoryEnd");
		storyArr = Tools.splitStr(story, "\r\n", SystemPan.width - 40);
		story = null;
		loading.loadingPercent = 50;
		// A missing or empty startMusic leaves the menu silent.
		if (GameData.gameMusic != null && !GameData.gameMusic.equals("")) {
			Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
		}
		loading.loadingPercent = 100;
		
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	/**
	 * Reads the about file only while either text is still null. A non-null SmsConfig.aboutus
	 * replaces the about section of the file.
	 */
	private void loadHelpRes() {
		if (helpContent == null || aboutus == null) {
			String aboutFile = Tools.readUTFFile("/data/about.txt");
			helpContent = Tools.getSubString(aboutFile, "help:",
					"helpEnd");
			if(SmsConfig.aboutus!=null){
				aboutus=SmsConfig.aboutus;
			}else{
				aboutus = Tools.getSubString(aboutFile, "aboutUs:",
						"aboutUsEnd");
			}
		}
	}


	/**
	 * Polled rather than event-driven: run calls it each frame, so the speed follows whether a key
	 * is currently held.
	 */
	private void input() {
		if (state == STATE_STORYMOV) {
			// holding down or fire speeds up the scrolling story
			if (Tools.intArrContain(SceneCanvas.self.pressedKey,
					Canvas.DOWN)
					|| Tools.intArrContain(
							SceneCanvas.self.pressedKey, Canvas.FIRE)) {
				storySpeed = 10;
			} else {
				storySpeed = 2;
			}
		}
	}

	/**
	 * Key handling for every screen, chosen by state. STATE_LOADING and STATE_STARTMOV ignore keys
	 * except as shown below.
	 */
	protected void keyPressed(int gameAction) {
		if (state == STATE_STARTMOV) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// The movie can be skipped only once the movsave record store exists, which
				// saveStartMovHavePlay creates after a full play, or in debug mode.
				if (havePlayedStartMovie() || Config.alowDebug) {
					if (aniSprite != null) {
						aniSprite.setFrame(aniSprite.getFrameLength(aniSprite
								.getActID()) - 1);
					}
					if (aniSprite != null) {
						aniSprite.setAct(1);
					}
					state = STATE_MENU;
					aniSprite = null;
				}
			}
		} else if (state == STATE_MENU) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// Dispatch compares the selected label, not its index, because optional entries
				// shift positions.
				if(usedMenu[menuIndex].equals("初涉江湖")) {
					Main.self.isnewGame = true;
					//点初涉江湖的时间，其实是开始游戏的时间
					Main.self.startGameTime = System.currentTimeMillis();
					if(CopyRight.check()) {
						// With story lines, the story scrolls up from just below the panel. For
						// example, 20 lines at font height 16 give targetY -320. Without story
						// lines, the new game starts at once.
						if (storyArr != null) {
							storySpeed = 1;
							storyX = 10;
							storyY = (short) SystemPan.height;
							targetY = (short) -(storyArr.length * Tools.myFont
									.getHeight());
							state = STATE_STORYMOV;
						}else {
							aniSprite = null;
							menuBack = null;
							if(Main.self.isnewGame) {
								Main.self.newGame();
							}
						}
						// Petals and move points are cleared in both cases so a fresh set starts
						// later.
						clearFlower();
						Game.clearMovePoint();
					}else {
						SceneCanvas.state = 6;
					}
				}else if(usedMenu[menuIndex].equals("再续情缘")) {
					if(CopyRight.check()) {
						state = STATE_LOADSAVE;
						// Refreshes the slot data that drawRmsRecord shows and that the confirm
						// branch tests for null.
						GameData.updateRmsInfo();
					}else {
						SceneCanvas.state = 6;
					}
				}else if(usedMenu[menuIndex].equals("游戏帮助")) {
					loadHelpRes();
					state = STATE_HELP;
				}else if(usedMenu[menuIndex].equals("游戏设置")) {
					state = STATE_SETUP;
				}else if(usedMenu[menuIndex].equals("关于我们")) {
					loadHelpRes();
					state = STATE_ABOUT;
				}else if(usedMenu[menuIndex].equals("精品推荐")) {
					// Property keys count from 1, so gameName[0] pairs with Tj1Url.
					if (gameName != null) {
						gameUrl = new String[gameName.length];
						for (byte i = 0; i < gameName.length; i++) {
							gameUrl[i] = Main.self.getAppProperty(("Tj"
									+ (i + 1) + "Url"));
						}
						SystemPan.initSelecteList(gameName, false, false);
						state = STATE_GAME_TuiJian;
					}
				}else if(usedMenu[menuIndex].equals(SmsConfig.addMenu)) {
					if(SmsConfig.addMenu.startsWith("QQ游戏中心")) {
						String s=Main.self.getAppProperty("QQGameUrl");
						openURL(s);
					}else {
						openURL(SmsConfig.addMenuLink);
					}
				}else if(usedMenu[menuIndex].equals("归隐山林")) {
					try {
						Main.self.destroyApp(true);
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
				}
			} else if (gameAction == Canvas.UP) {
				// Up from the first entry wraps to the last, and down from the last wraps to 0.
				// With six entries, up at 0 gives 5.
				if(menuIndex>0) {
					menuIndex--;
				}else {
					menuIndex=(byte)(usedMenu.length-1);
				}
			} else if (gameAction == Canvas.DOWN) {
				if(menuIndex<(usedMenu.length-1)) {
					menuIndex++;
				}else {
					menuIndex=0;
				}
			}
		}else if(state == STATE_LOADSAVE) {
			// Right soft key returns to the menu. Up and down cycle through every slot with
			// wraparound.
			if(gameAction == Key.RIGHT_SOFT) {
				state = STATE_MENU;
			}else if (gameAction == Canvas.UP) {
				if(loadIndex>0) {
					loadIndex--;
				}else {
					loadIndex=(byte)(GameData.rmsStoreNames.length-1);
				}
			}else if (gameAction == Canvas.DOWN) {
				if(loadIndex<GameData.rmsStoreNames.length-1) {
					loadIndex++;
				}else {
					loadIndex=0;
				}
			}else if(gameAction == Canvas.FIRE||gameAction == Key.LEFT_SOFT) {
				// An empty slot only raises an alert. Otherwise the slot index goes to Main and
				// the menu releases its large images before the game continues.
				if(GameData.rmsInfo[loadIndex]==null) {
					SceneCanvas.self.showAlert("没有存档数据", true);
				}else {
					Main.self.startGameTime=System.currentTimeMillis();
					aniSprite = null;
					menuBack = null;
					Main.self.iscontinueGame = true;
					Main.self.loadIndex = loadIndex;
					Main.self.continueGame();
					clearFlower();
					Game.clearMovePoint();
				}
			}
		}else if (state == STATE_HELP || state == STATE_ABOUT) {
			// colortext is dropped on exit because paint builds it only when null; keeping it
			// would show help text under about, or the reverse.
			if (gameAction == Key.RIGHT_SOFT) {
				state = STATE_MENU;
				colortext = null;
			} else {
				if (colortext != null) {
					colortext.upDownByPage(gameAction);
				}
			}
		} else if (state == STATE_SETUP) {
			// Clearing both arrays makes the equalizer rebuild from zero height on the next visit.
			if (gameAction == Key.RIGHT_SOFT) {
				state = STATE_MENU;
				curH = null;
				objH = null;
			} else {
				logicOfSetMusic(gameAction);
			}
		} else if (state == STATE_STORYEND) {
			aniSprite = null;
			menuBack = null;
			if(Main.self.isnewGame) {
				Main.self.newGame();
			}
		}else if(state==STATE_GAME_TuiJian){
			if(SystemPan.listPan!=null&&SystemPan.listPan.getSize()>0){
				if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
					if(gameUrl!=null&&SystemPan.listPan.selectedIndex<gameUrl.length&&SystemPan.listPan.selectedIndex>=0){
						openURL(gameUrl[SystemPan.listPan.selectedIndex]);
					}
				}else if(gameAction==Key.RIGHT_SOFT){
					state=STATE_MENU;
					SystemPan.listPan=null;
				} else if(gameAction == Canvas.UP || gameAction == Canvas.DOWN){
					SystemPan.listPan.itemAction(gameAction, true);
				}
			}
		}else if(state==STATE_conNetTips){
			// Left soft or fire opens the configured link; right soft closes the application.
			if(gameAction==Key.LEFT_SOFT||gameAction==Canvas.FIRE){
				openURL(SmsConfig.addMenuLink);
			}else if(gameAction==Key.RIGHT_SOFT){
				try {
					Main.self.destroyApp(true);
				} catch (MIDletStateChangeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Draws the current screen; background first, then the state's content.
	 */
	private void paint(Graphics g) {
		if (state == STATE_STORYMOV || state == STATE_STORYEND) {
			// The story's white lines pass above and below the panel, so the whole screen is cleared dark.
			g.setColor(0);
			g.fillRect(-(SceneCanvas.self.width - SystemPan.width) / 2, -(SceneCanvas.self.height - SystemPan.height1) / 2,
					SceneCanvas.self.width, SceneCanvas.self.height);
		} else {
			g.setColor(0xffffff);
			g.fillRect(0, 0, SystemPan.width, SystemPan.height);
		}
		if (state == STATE_LOADING) {
			if (loading != null)
				loading.drawLoading(g);
		} else if (state == STATE_STARTMOV) {
			// Hides the on-screen direction and cancel keys while the movie plays.
			VKey.showFour_Direction = false;
			VKey.show_cancel = false;
			if(menuBack != null) {
				// Shifts to canvas coordinates to center the background on the full canvas, then
				// shifts back to panel coordinates.
				g.translate(-((SceneCanvas.self.width-SystemPan.width)/2),-((SceneCanvas.self.height-SystemPan.height1)/2));
				g.drawImage(menuBack, SceneCanvas.self.width >>1, SceneCanvas.self.height >>1, Graphics.VCENTER|Graphics.HCENTER);
				g.translate(((SceneCanvas.self.width-SystemPan.width)/2),((SceneCanvas.self.height-SystemPan.height1)/2));
			}
			if (aniSprite != null) {
				// The movie covers a centered 240x320 area and black bars fill any margin. On a
				// 320-wide panel offX is 80, so bars cover x 0 to 40 and 280 to 320.
				int offX = SystemPan.width - 240;
				int offY = SystemPan.height -320;
				aniSprite.paint(g);
				if (offX > 0) {
					g.setColor(0x0);
					g.fillRect(0, 0, offX / 2, SystemPan.height);
					g.fillRect(offX / 2 + 240, 0, offX / 2, SystemPan.height);
				}
				if (offY > 0) {
					g.setColor(0x0);
					g.fillRect(0, 0, SystemPan.width, offY / 2);
					g.fillRect(0, offY / 2 + 320, SystemPan.width,
							offY / 2);
				}
			}
		} else if (state == STATE_MENU) {
			int x_img_qqGame=20;
			int y_img_qqGame=15;
			VKey.showFour_Direction = true;
			VKey.show_cancel = false;
			if(menuBack != null) {
				g.translate(-((SceneCanvas.self.width-SystemPan.width)/2),-((SceneCanvas.self.height-SystemPan.height1)/2));
				g.drawImage(menuBack, SceneCanvas.self.width >>1, SceneCanvas.self.height >>1, Graphics.VCENTER|Graphics.HCENTER);
				g.translate(((SceneCanvas.self.width-SystemPan.width)/2),((SceneCanvas.self.height-SystemPan.height1)/2));
			}
			// drawMenu works in canvas coordinates, so the origin moves to the canvas corner and
			// returns afterwards.
			g.translate(-((SceneCanvas.self.width - SystemPan.width) / 2),
					-((SceneCanvas.self.height - SystemPan.height) / 2));
			drawMenu(g);
			
			g.translate(((SceneCanvas.self.width-SystemPan.width)/2),((SceneCanvas.self.height-SystemPan.height)/2));
			// Move points are drawn over the panel with a 5-pixel margin on every side.
			Game.drawMovePointAv(g, -5, -5, SystemPan.width + 10,
					SystemPan.height + 10, 15, 0, 2);
			Game.drawMovePoint(g, -5, -5, SystemPan.width + 10,
					SystemPan.height + 10, 10, 0, 2);
			
			
			// The two icons sit at canvas coordinates, one near the top-left and one 30 px from
			// the right edge.
			g.translate(-((SceneCanvas.self.width-SystemPan.width)/2),-((SceneCanvas.self.height-SystemPan.height1)/2));
			QQAndroidPayCenter.draWebIcon(g,0,x_img_qqGame, y_img_qqGame);
			GameTuiJian.drawTuiJianIcon(g,Main.self, SceneCanvas.self.width-30,30,SceneCanvas.self.width,SceneCanvas.self.height);
			g.translate(((SceneCanvas.self.width-SystemPan.width)/2),((SceneCanvas.self.height-SystemPan.height1)/2));
		} else if (state == STATE_LOADSAVE) {
			drawBackGround(g);
			drawSubTitle(g);
			byte conX = 15;
			byte conY = 45;
			GameData.drawRmsRecord(g, loadIndex, conX, conY,
					SystemPan.width - 30);
		} else if (state == STATE_HELP) {

			VKey.show_ok = false;
			drawBackGround(g);
			drawSubTitle(g);
			int conX = 15;
			int conY = 45;
			int conW = SystemPan.width - 30;
			// Text area height: below the 45 px heading, minus one row space at the bottom.
			int conH = SystemPan.height - conY - Tools.FONT_ROW_SPACE;
			// Built once on first paint after entering the screen and then paged by keyPressed.
			if (colortext == null) {
				colortext = new ColorfulText();
				colortext.setPosotion(conX, conY);
				colortext.setSize(conW, conH);
				if (state == STATE_HELP) {
					colortext.addText(helpContent, "|", 0x3001);
				} else {
					colortext.addText(aboutus, "|", 0xff);
				}
				colortext.setTextPageCount();
			}
			colortext.drawTextByPage(g);
		} else if (state == STATE_ABOUT) {
			VKey.show_ok = false;
			drawBackGround(g);
			drawSubTitle(g);
			int conX = 15;
			int conY = 45;
			int conW = SystemPan.width - 30;
			int conH = SystemPan.height - conY - Tools.FONT_ROW_SPACE;
			if (colortext == null) {
				colortext = new ColorfulText();
				colortext.setPosotion(conX, conY);
				colortext.setSize(conW, conH);
				if (state == STATE_HELP) {
					colortext.addText(helpContent, "|", 0x3001);
				} else {
					colortext.addText(aboutus, "|", 0xff);
				}
				colortext.setTextPageCount();
			}
			colortext.drawTextByPage(g);
		} else if (state == STATE_SETUP) {
			VKey.show_ok = false;
			drawBackGround(g);
			drawSubTitle(g);
			drawMusicSet(g, Config.musicVolumn);
		} else if (state == STATE_STORYMOV) {
			input();
			g.setColor(0xffffff);
			// Lines are drawn white from storyY downward, one FONT_ROW_SPACE apart, anchored at
			// their bottom-left.
			for (int i = 0; storyArr != null && i < storyArr.length; i++) {
				g.drawString(storyArr[i], storyX, storyY + Tools.FONT_ROW_SPACE
						* i, Graphics.BOTTOM | Graphics.LEFT);
			}
		} else if (state == STATE_STORYEND) {
			Tools.drawFontWithShadow(g, "触摸确认图标开始", SystemPan.width / 2,
					SystemPan.height - Tools.FONT_ROW_SPACE, 0xffe951, 0x212121,
					Graphics.BOTTOM | Graphics.HCENTER);
		}else if(state==STATE_GAME_TuiJian){
			drawBackGround(g);
			int baseX = 10;
			int baseY = 10;
			if (gameName != null) {
				int panW = SystemPan.width-2*baseX;
				int panH = 80;
				// The list is 150 px tall on panels at least 262 px high, else 80. The scrolling
				// notice fills the space below it.
				if(SystemPan.height>=262){
					panH = 150;
				}
				SystemPan.drawSelecteList(g, baseX, baseY, panW, panH, Tools.FONT_ROW_SPACE+2);
				//温馨提示
				String note = "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
				int scrollX = 23;
				MyTools.drawScrollText(g, note, scrollX, (baseY+panH),
						SystemPan.width - scrollX * 2, SystemPan.height-(baseY+panH)-5, 8, Graphics.HCENTER, 0x373737);
			}
		}else if(state==STATE_conNetTips){
			// The three tip images are pulled from the pool on the first paint of this screen.
			if(okImg==null){
				okImg=Pool.getImageFromPool("/bin/03.png", 0);
				returnImg=Pool.getImageFromPool("/bin/02.png", 0);
				exitInfoImg=Pool.getImageFromPool("/bin/exit.png", 0);
			}
			g.setColor(0);
			g.fillRect(0, 0, SystemPan.width, SystemPan.height);
			if(exitInfoImg!=null){
				g.drawImage(exitInfoImg, SystemPan.width/2, SystemPan.height/2, Graphics.VCENTER|Graphics.HCENTER);
			}
			if(okImg!=null){
				// For the listed Config.model codes, the two soft-key images swap sides.
				if(Config.model.equals("E2")||Config.model.equals("E398")||Config.model.equals("L7")||Config.model.equals("L6")||Config.model.equals("K1")||Config.model.equals("V8")||Config.model.equals("V600")){
					g.drawImage(returnImg, 0, SystemPan.height-okImg.getHeight(), Graphics.LEFT|Graphics.TOP);
					g.drawImage(okImg, SystemPan.width-okImg.getWidth(), SystemPan.height-okImg.getHeight(), Graphics.LEFT|Graphics.TOP);
				}else{
					g.drawImage(okImg, 0, SystemPan.height-okImg.getHeight(), Graphics.LEFT|Graphics.TOP);
					g.drawImage(returnImg, SystemPan.width-okImg.getWidth(), SystemPan.height-okImg.getHeight(), Graphics.LEFT|Graphics.TOP);						
				}
			}
		}
	}

	/**
	 * Every sub-screen shares the system background from SystemPan.
	 */
	private void drawBackGround(Graphics g) {
		SystemPan.drawSysBgImg(g, true, null);
	}

	/**
	 * Per-frame entry point: poll held keys, advance the movie or story, then paint.
	 */
	public void run(Graphics g) {
		input();
		if (state == STATE_STARTMOV) {
			if (aniSprite != null) {
				if (aniSprite.getFrame() < aniSprite
						.getFrameLength(aniSprite.getActID()) - 1) {
					// The movie advances on every second thread step, which halves its frame rate.
					if (SceneCanvas.self.threadStep % 2 == 0) {
						aniSprite.nextFrame(true);
					}
				} else {
					// At the last frame the movie switches to its final act, the played flag is
					// stored, and the menu appears.
					aniSprite.setAct(aniSprite.getActLength() - 1);
					aniSprite.setFrame(0);
					saveStartMovHavePlay();
					state = STATE_MENU;
					aniSprite = null;
				}
			}
		} else if (state == STATE_STORYMOV) {
			// Once storyY reaches targetY, the screen waits for a key in STATE_STORYEND.
			storyY -= storySpeed * 3;
			if (storyY <= targetY) {
				aniSprite = null;
				state = STATE_STORYEND;
			}
		}
		paint(g);
	}

	/**
	 * Runs after start(). It picks the movie state only when loadRes actually built aniSprite,
	 * then drops the loader.
	 */
	public void loading() {
		loadRes();
		if (aniSprite != null) {
			state = STATE_STARTMOV;
		} else {
			state = STATE_MENU;
		}
		loading = null;
	}

	/**
	 * Each title image holds nine equal rows. Entry i uses row i, and labels starting "更多游戏" use
	 * row 8. With a 270 px strip on a 320 px canvas, rows are 30 px and six entries start at y
	 * 152.
	 */
	private void drawMenu(Graphics g) {
		if (img_titleMenu1 == null || img_titleMenu2 == null) {
			return;
		}
		int h_imgMenuClip=img_titleMenu1.getHeight()/9;
		int x_menu = SceneCanvas.self.width-100;
		int y_menu = SceneCanvas.self.height-usedMenu.length*h_imgMenuClip+12;		
		for (byte i = 0; i < usedMenu.length; i++) {
			int index_clip=i;
			if(usedMenu[i].startsWith("更多游戏")) {
				index_clip=8;
			}
			// The selected entry is drawn from the highlighted strip, with the av_menu marker to
			// its left stepping every second thread step.
			if (i == menuIndex) {
				av_menu.setPosition(x_menu-img_titleMenu1.getWidth()/8*7,h_imgMenuClip*i+y_menu+h_imgMenuClip/2);
				av_menu.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					av_menu.nextFrame(true);
				}
				Tools.drawClipImg(g, img_titleMenu1, img_titleMenu1.getWidth(),
						h_imgMenuClip, index_clip, x_menu ,
						y_menu + h_imgMenuClip * i, Graphics.RIGHT | Graphics.TOP, 0);
			} else {
				// Unselected rows come from the second strip and are centered vertically within
				// the highlighted row height.
				Tools.drawClipImg(g, img_titleMenu2, img_titleMenu2.getWidth(),
						img_titleMenu2.getHeight() / 9, index_clip, x_menu,
						h_imgMenuClip * i + y_menu+(h_imgMenuClip-img_titleMenu2.getHeight() / 9)/2, Graphics.RIGHT | Graphics.TOP, 0);
			}
		}
	}
	
	/**
	 * The heading reuses the highlighted strip row of the entry that opened this screen; the text
	 * label is the fallback without the image.
	 */
	private void drawSubTitle(Graphics g) {
		if (img_titleMenu1 != null) {
			Tools.drawClipImg(g, img_titleMenu1, img_titleMenu1.getWidth(),
					img_titleMenu1.getHeight() / 9, menuIndex, SystemPan.width
							/ 2, 7, Graphics.HCENTER | Graphics.TOP, 0);
		} else {
			Tools.drawFontWithShadow2(g, usedMenu[menuIndex], SystemPan.width / 2,
					7, 0xffff00, 0x0, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * The first call only builds ten petals at random spots inside the region and draws nothing.
	 * Later calls draw each petal, move it by its steps and respawn it when it leaves the bounds.
	 */
	public static void drawFlower(Graphics g, int startX, int startY, int width,
			int height) {
		byte flowerCount = 10;
		if (flowerAv == null) {
			flowerAv = new Animate[flowerCount];
			xSpeed = new byte[flowerCount];
			ySpeed = new byte[flowerCount];
			for (int i = 0; i < flowerAv.length; i++) {
				flowerAv[i] = new Animate();
				flowerAv[i].readFile("/movie/piaohua.av", 1);
				byte actId = (byte) (Math.abs(SceneCanvas.ran.nextInt() % flowerAv[i]
						.getActLength()));
				flowerAv[i].setAct(actId);
				flowerAv[i].xPosition = (short) (startX + width - Math
						.abs(SceneCanvas.ran.nextInt() % width));
				flowerAv[i].yPosition = (short) (startY + height - Math
						.abs(SceneCanvas.ran.nextInt() % height));
				xSpeed[i] = (byte) (MyTools.getRandInt(-xMaxSpeed, xMaxSpeed));
				ySpeed[i] = (byte) (MyTools.getRandInt(1, yMaxSpeed));
			}
		} else {
			for (int i = 0; i < flowerAv.length; i++) {
				flowerAv[i].paint(g);
				if (SceneCanvas.self.threadStep % 3 == 0) {
					flowerAv[i].nextFrame(true);
				}
				flowerAv[i].xPosition += xSpeed[i];
				flowerAv[i].yPosition += ySpeed[i];
				if (flowerAv[i].xPosition < startX - 10
						|| flowerAv[i].xPosition > width + 10
						|| flowerAv[i].yPosition > height + 10) {
					// Respawned petals get a random x in the region, a y from startY-10 to
					// startY-1, and fresh random steps.
					flowerAv[i].xPosition = (short) (startX + width - Math
							.abs(SceneCanvas.ran.nextInt() % width));
					flowerAv[i].yPosition = (short) (Math.abs(SceneCanvas.ran
							.nextInt() % 10)
							+ startY - 10);
					xSpeed[i] = (byte) (MyTools.getRandInt(-xMaxSpeed,
							xMaxSpeed));
					ySpeed[i] = (byte) (MyTools.getRandInt(1, yMaxSpeed));
				}
			}
		}
	}

	/**
	 * Forces the next drawFlower call to rebuild the petals.
	 */
	public static void clearFlower() {
		flowerAv = null;
		xSpeed = null;
		ySpeed = null;
	}

	/**
	 * The played flag is just the existence of the movsave record store. It is created empty and
	 * closed at once, with no records written.
	 */
	private void saveStartMovHavePlay() {
		try {
			RecordStore.openRecordStore(GameData.movsave, true)
					.closeRecordStore();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the device's store names for movsave. listRecordStores returns null when the suite has
	 * no stores, which the loop guards against.
	 */
	private boolean havePlayedStartMovie() {
		boolean found = false;
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			if (stores[i].equals(GameData.movsave)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Draws a 15x20 grid of 5x2 pieces spaced 7 px across and 4 down, with red bars for the
	 * volume. Lit columns equal the volume percent divided by 5; 50% lights 10 columns.
	 */
	public static void drawMusicSet(Graphics g, int volume) {
		byte rows = 15;
		byte columns = 20;
		g.setColor(0x1c86ff);
		byte pieceW = 5;
		byte pieceH = 2;
		byte rowSpace = 2;
		// The grid is 140 px wide, so on a 240-wide panel it starts at x 50.
		int x = (SystemPan.width - (columns) * pieceW - (columns * 2)) / 2;
		int y = (SystemPan.height - 60) / 2 - 10;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				g.fillRect(j * (pieceW + rowSpace) + x, i
						* (pieceH + rowSpace) + y, pieceW, pieceH);
			}
		}
		// Bars rise at most 60 px (15 rows of 4), and targets are random in 0 to 59.
		int changeMaxH = rows * (pieceH + rowSpace);
		int changeH = changeMaxH;
		int scale = 1;
		if (changeH > 0) {
			scale = changeH;
		}

		int curColumns = (volume * 100 / VKey.maxVolume) / 5;
		// The bar arrays are grown with zero-height bars or cut down to the current column count;
		// at zero columns both become null.
		if (curH == null || objH == null) {
			int addCount = curColumns;
			for (int i = 0; i < addCount; i++) {
				curH = Tools.addToShortArr(curH, 0);
				objH = Tools.addToShortArr(objH, Math.abs(SceneCanvas.ran
						.nextInt()
						% scale));
			}
		} else if(curColumns>=curH.length||curColumns>=objH.length){
			int addCount = curColumns;
			if (objH != null) {
				addCount -= objH.length;
			}
			for (int i = 0; i < addCount; i++) {
				curH = Tools.addToShortArr(curH, 0);
				objH = Tools.addToShortArr(objH, Math.abs(SceneCanvas.ran
						.nextInt()
						% scale));
			}
		}else if(curColumns<curH.length&&curColumns<objH.length){
			if(curColumns==0) {
				curH=null;
				objH=null;
			}else {
				short[] tmp = new short[curColumns];
				System.arraycopy(curH, 0, tmp, 0, curColumns);
				curH = tmp;
				tmp = new short[curColumns];
				System.arraycopy(objH, 0, tmp, 0, curColumns);
				objH = tmp;
			}
		}
		for (int i = 0; curH != null && objH != null && i < curH.length
				&& i < objH.length; i++) {
			// Each bar moves toward its target, rising 4 or falling 1 per frame. On reaching the
			// target it picks a new random one, which keeps the bars bouncing.
			if (curH[i] < objH[i]) {
				curH[i] += upSpeed;
				if (curH[i] >= objH[i]) {
					curH[i] = objH[i];
					objH[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
							% scale));
				}
			} else {
				curH[i] -= downSpeed;
				if(curH[i]<=objH[i]){
					curH[i] = objH[i];
					objH[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
							% scale));
				}
			}
			// Bars grow upward from the grid's bottom edge.
			int changeY = y + rows * (pieceH + rowSpace) - rowSpace;
			changeY -= curH[i];
			g.setColor(0xff0200);
			g.fillRect(i * (pieceW + rowSpace) + x, changeY, pieceW, (curH[i]));
		}

		g.setColor(0x0);
		String volumeNote = "音量：" + (volume * 100 / VKey.maxVolume);
		int volumeNoteY = y + rows * (pieceH + rowSpace) + 10;
		g.drawString(volumeNote, SystemPan.width / 2, volumeNoteY,
				Graphics.HCENTER | Graphics.TOP);
		int volumeNoteW = Tools.myFont.stringWidth(volumeNote);
		// Left and right arrows flank the volume text and jitter with SceneCanvas.self.shock.
		if (Menu.rArrow != null) {
			Tools.drawClipImg(g, Menu.rArrow, Menu.rArrow.getWidth() / 2,
					Menu.rArrow.getHeight(), 0, SystemPan.width / 2
							- volumeNoteW / 2 - 10 - SceneCanvas.self.shock,
					volumeNoteY + (Tools.FONT_ROW_SPACE - Menu.rArrow.getHeight())/2,
					Graphics.RIGHT | Graphics.TOP, 0);
			Tools.drawClipImg(g, Menu.rArrow, Menu.rArrow.getWidth() / 2,
					Menu.rArrow.getHeight(), 1, SystemPan.width / 2
							+ volumeNoteW / 2 + 10 + SceneCanvas.self.shock,
					volumeNoteY + (Tools.FONT_ROW_SPACE - Menu.rArrow.getHeight())/2,
					Graphics.LEFT | Graphics.TOP, 0);
		} else {
			Menu.rArrow = Pool.getImageFromPool("/sys/240menuar01.png", 0);
		}
	}

	/**
	 * Left and right change the volume by 10, clamped to 0 through VKey.maxVolume, and apply it at
	 * once through Main.
	 */
	public static void logicOfSetMusic(int gameAction) {
		if (gameAction == Canvas.LEFT) {
			Config.musicVolumn -= 10;
			if (Config.musicVolumn < 0) {
				Config.musicVolumn = 0;
			}
			Main.self.updateMusicVolume();
		} else if (gameAction == Canvas.RIGHT) {
			Config.musicVolumn += 10;
			if (Config.musicVolumn > VKey.maxVolume) {
				Config.musicVolumn = VKey.maxVolume;
			}
			Main.self.updateMusicVolume();
		}
	}
	
	/**
	 * A null URL is ignored. A failing platform request is only printed, so the menu stays where
	 * it is.
	 */
	private void openURL(String url) {
		if (url != null) {
			try {
				Main.self.platformRequest(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
