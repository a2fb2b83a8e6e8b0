import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Holds one play session: scene loading, walking, battle, shop and the other screens, selected by
 * state and gameState.
 */
public final class Game {

	static byte nextRolePos;

	static final byte GAME_WALK = 0;
	static final byte GAME_STATUS = 1;
	static final byte GAME_BATTLE = 2;
	static final byte GAME_SHOP = 3;
	static final byte GAME_UP_EQUIP = 4;
	static final byte GAME_SMSBOARD = 6;
	static final byte GAME_GIFT = 7;

	static boolean isGoToSpecialScene;
	//特殊场景编号
	static short[] specialSceneArr = { 26, 63, 65 };
	static short specialScene;
	static short specialPos;
	//进入特殊场景之前的场景值
	static short sceneNum_beforeGoToSpecialScene;
	//进入特殊场景之前的位置值
	static short x_beforeGoToSpecialScene;
	static short y_beforeGoToSpecialScene;
	//进入特殊场景之前的方向值
	static short dir_beforeGoToSpecialScene;
	static short[][] firstRolePosDir;
	//判断是否是在特殊场景内
	static boolean inSpecialScene;
	boolean teleport;

	static final byte STATE_NONE = 0;
	static final byte STATE_LOADING = 1;
	static final byte STATE_GAMEING = 2;
	static final byte STATE_ENDING = 3;
	static final byte STATE_CHAPTER = 4;

	private byte bossFlashCounter = 0;
	byte state;
	byte gameState;

	Animate battleAni;
	boolean doExecBattle;

	short offSenceX, offSenceY;
	short groundWidth;
	short groundHeight;
	short windowX;
	short windowY;

	private short initFocusRoleId;
	byte endingNum;
	byte endingType;

	Animate[] mapAniArr;
	byte[] mapAniPlayCountArr;

	private MySprite flashBoss;
	short[][] sceneEnemys;
	short[][] sceneEnemyRnd;
	short[][] sceneEnemyArea;
	byte sceneEnemyAreaIndex;
	byte sceneEnemyCount;
	short[] battleEnemys;
	String[] jumpdata;

	long sleepTime = 1500L;
	long sleepStartTime;
	String sleepStr;
	boolean blankScreen;
	boolean blankScreen_continue;
	long blankScreenTime = 1500L;
	long blankScreenStartTime;
	String blankScreenStr;

	private static short[] yPos;
	private static short[] xPos;
	private static byte[] ySpeed;
	private static byte[] xSpeed;
	private static byte xMaxSpeed = 2;
	private static byte yMaxSpeed = 1;
	private static Animate[] av_point;
	private static byte[] av_xSpeed;
	private static byte[] av_ySpeed;
	private Animate[] cloudAni;
	private static Image[] point;
	private EcEffect eceBoss;
	private boolean showBossFlash;
	private int mouseStartY;
	private int mouseEndY;
	private int mouseStartX;
	private int mouseEndX;
	private boolean isPressing;
	private short debugSceneIndex;
	private short cloudOffXY;
	private short cloudMaxW;
	private short cloudMaxH;
	private Image img_zeroBottom;
	Animate av_jump;
	private boolean storyEnd;
	private int endingStrY;
	private int endingStrX;
	private Image endingBack;
	private String endingContent;
	private String[] endingContentArr;
	private Animate scoreAv;

	private boolean isSetObjPos;
	private short appearPosOff;
	private Animate appearAni;
	private boolean appearIng;
	boolean allowAppear;
	Animate disappearAni;

	private Animate smsav;
	Animate chatani;
	boolean disappearIng;
	private byte storySpeed = 1;

	String[] bBgAvImgPath;
	short[][] bBgAvImgPos;
	String bBgPath;
	int sceneBgCor;
	Image img_bgFrame, img_back;
	private Image img_shopIcon;

	static boolean isStartFillScreenSlowly;
	static boolean isCloseFillScreenSlowly;
	static short maxH_FillScreenSlowly;
	static short speed_FillScreenSlowly;
	private short curH_FillScreenSlowly;
	static boolean inFillScreenSlowly;
	FadeEffect fadeeffect;

	private int colorIndex;
	private int colorTimeCount;
	private boolean fullwhite;
	boolean cityShock;
	byte curTimecontinueFrame;

	UpEquip upequip;
	Shop shop;
	Gift gift;
	byte battleCounter;

	boolean isJumping;

	SpriteLayer spriteLayer;
	MyLayerManager emotionLayer;
	// 当前所在场景的事件脚本
	EventManager eventManager;

	SystemPan systemPan;
	Battle battle;

	Chat chatBoard;

	MySprite chatSprite;
	private Image img_fly;
	Map map;
	// 加载进度
	private Loading loading;
	//保存上次的地图文件名
	String lastSceneFilepath;
	boolean notLoadPlayPosition;

	short[] initFocusData;
	short[] loadSpriteData;

	boolean inChating;
	boolean noDrawPoint;
	MySprite sceneEnemySp;

	boolean inBattleLoading;

	Animate loadAni;

	//自定义跟随精灵
	boolean customFocus;
	//自定义时的跟随精灵引用
	MyLayer focusSprite;
	//自定义时跟随精灵的跟随类型
	byte customFocusType;
	boolean customFocusComplete = true;
	short customFocusX;
	short customFocusY;
	int distance;

	boolean inTreasureBoxArea, inPushArea;

	int[] areaOfShop;
	int[] areaMenu;
	int[] areaOf9;
	int[] areaOf7;
	Box treasureBox;
	PushObject pushedObject;
	private int pushToX;
	private int pushToY;
	Door doorSprite_open, doorOfTouch;
	boolean isPushing;

	static boolean inHeadLeader;
	static boolean inSky;
	boolean inDoorArea;
	boolean inChatArea;
	static boolean isChangePeopleing;
	static boolean isChangeFlying;

	BuyMoney buymoney;
	boolean isbuyMoney;
	PayCenter smsservice;
	String[] MainMenu;

	SmsPan smsPan;

	boolean isChapterChangeSence;
	static boolean inTaroma;
	Chapter chapter;
	boolean sleeping;
	byte mapYOffset;

	public void start() {
		loading = new Loading();
		state = STATE_LOADING;

		loading.start();
	}

	public void loading() {
		if (Config.isClearPool) {
			Package.clearCache();
			Pool.clear(0);
			Tools.notExistFileNameVC = null;
			Tools.existFileNameVC = null;
		}
		// Drops any key held while loading so it does not act in the new scene.
		SceneCanvas.self.pressedKey = null;
		if (fadeeffect == null) {
			fadeeffect = new FadeEffect();
		}
		GameData.readSceneData();
		// A new game with a default chapter loads that chapter instead. The default is zeroed so
		// this happens only once.
		if (Main.self.isnewGame && GameData.defaultChapter > 0) {
			loading.loadingPercent = 20;
			loadStartChapter(GameData.defaultChapter);
			loading.loadingPercent = 60;
			GameData.defaultChapter = 0;
			loading.loadingPercent = 100;
		} else {
			loadRes();
			state = STATE_GAMEING;
			gameState = GAME_WALK;
		}

		// loadRes and loadScene write loading.loadingPercent, so they must finish before this.
		loading = null;
		if (Config.isClearPool) {
			Package.clearCache();
		}
	}

	private void loadRes() {
		try {
			// Music is stopped only when the scene's track differs from the playing one, so the
			// same track keeps playing across scenes.
			if (Main.musicMaster != null
					&& (Main.musicMaster.musicURL != null)
					&& (GameData.gameMusic != null)
					&& !Main.musicMaster.musicURL.endsWith(GameData.gameMusic)) {
				Main.self.stopMusic();
			}
			loading.loadingPercent = 8;
			if (Main.self.isnewGame) {
				GameData.readNewGameData();
				// After a chapter change the scene chosen by the chapter is kept.
				if (!isChapterChangeSence) {
					GameData.sceneNum = GameData.defaultScene[0];
				}
				if (GameData.defaultAutoEvent > 0) {
					GameData.autoEventNo = GameData.defaultAutoEvent;
					if (EventManager.specialAutoEvents == null) {
						EventManager.readSpecialAutoEvents();
					}
					// autoEventNo is 1-based. The scene to load is the first focus value of that
					// special auto event.
					GameData.sceneNum = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[0];
					EventManager.loadAutoEventScene = true;
					GameData.defaultAutoEvent = 0;
				} else if (GameData.defaultScene != null && GameData.defaultScene.length >= 3) {
					initFocusData = null;
					// 从第三个元素起为初始关注数据
					for (byte i = 2; i < GameData.defaultScene.length; i++) {
						// Every element from index 2 on is appended; a defaultScene of length 5
						// gives three focus values.
						initFocusData = Tools.addToShortArr(initFocusData, GameData.defaultScene[i]);
					}
				}
				// Cleared so later loads take the continue or plain path.
				Main.self.isnewGame = false;
			} else if (Main.self.iscontinueGame) {
				GameData.continueGame(Main.self.loadIndex);
				Main.self.iscontinueGame = false;
			}
			getSceneData();

			loading.loadingPercent = 20;
			loadScene();
			isChapterChangeSence = false;
			if (Config.isClearPool) {
				SystemPan.clearStaticImg();
				Pool.clear(0);
				Tools.notExistFileNameVC = null;
				Tools.existFileNameVC = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadScene() {
		try {
			// A full load starts from a cleared scene with the camera at the origin. When
			// notLoadPlayPosition is set, the current map, sprites and view are kept.
			if (!notLoadPlayPosition) {
				clearResource();
				customFocus = false;
				focusSprite = null;
				windowX = 0;
				windowY = 0;
			}
			// A negative index means the scene number is unknown; then nothing is loaded,
			// notLoadPlayPosition is not reset and progress never reaches 100.
			short sceneNumberIndex = GameData.getSceneNumberIndex(GameData.sceneNum);

			if (sceneNumberIndex >= 0) {
				if (!notLoadPlayPosition) {
					String mapPath = "/map/" + GameData.sceneFilepath[sceneNumberIndex];
					if (map == null) {
						map = new Map();
					} else {
						map.clear();
						// Gives the collector time to free the old map before the next one is
						// read.
						if (Config.moreSleep) {
							try {
								System.gc();
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					map.readFile(mapPath);
					map.loadImages("/map/pics");
					lastSceneFilepath = GameData.sceneFilepath[sceneNumberIndex];

					loading.loadingPercent = 40;

					groundWidth = map.getMapWidth();
					groundHeight = map.getMapHeight();
					// 地图小于屏幕时居中显示
					offSenceX = 0;
					// Maps smaller than the screen are centred: with width 240 and map 200,
					// offSenceX is 20.
					if (groundWidth < SceneCanvas.self.width) {
						offSenceX = (short) ((SceneCanvas.self.width - groundWidth) >> 1);
					}
					offSenceY = 0;
					if (groundHeight < SceneCanvas.self.height) {
						offSenceY = (short) ((SceneCanvas.self.height - groundHeight) >> 1);
					}
					eventManager = new EventManager();
					eventManager.readFile("/bin/s" + GameData.sceneNum + "e.txt", GameData.phase);
					eventManager.readSceneChangeFile(GameData.sceneNum);

					// Clears the previous scene's enemy tables so they cannot be used here.
					sceneEnemyArea = null;
					sceneEnemys = null;
					sceneEnemyRnd = null;
					sceneEnemyAreaIndex = -1;

					loading.loadingPercent = 60;

					spriteLayer = new SpriteLayer();
					// Buildings are read only when the scene names a building file.
					if (!"".equals(GameData.sceneBuilding[sceneNumberIndex])) {
						spriteLayer.setFinishedEvent(GameData.finishedEvent);
						spriteLayer.setCurrentPhase(GameData.phase);
						spriteLayer.getBuildingFromDatFile("/building/"
								+ GameData.sceneBuilding[sceneNumberIndex]
								+ ".dat", "/sprite/", "/sprite/pics");
					}
					loading.loadingPercent = 70;
					MySprite[] roles = loadSceneRoles();
					short i;
					for (i = 0; roles != null && i < roles.length; i++) {
						spriteLayer.addSprite(roles[i]);
					}

					// Set after the role sprites have been added to the layer.
					spriteLayer.setTeamRoles(GameData.teamRoles);

					Box[] boxs = loadSceneBox();
					for (i = 0; boxs != null && i < boxs.length; i++) {
						spriteLayer.addSprite(boxs[i]);
					}

					PushObject[] pushObjects = loadScenePushObject();
					for (i = 0; pushObjects != null && i < pushObjects.length; i++) {
						spriteLayer.addSprite(pushObjects[i]);
					}

					Vector switchDoorVc = loadSwitchAndDoor();
					for (i = 0; switchDoorVc != null && i < switchDoorVc.size(); i++) {
						spriteLayer.addSprite((MyLayer) switchDoorVc.elementAt(i));
					}

					MoveFloor[] moveFloors = loadSceneMoveFloor();
					for (i = 0; moveFloors != null && i < moveFloors.length; i++) {
						spriteLayer.addSprite(moveFloors[i]);
					}
				}else{
					// 只重新加载地图和建筑的图片
					map.loadImages();
					spriteLayer.reloadBuildings();
					// The pool and file-existence caches are emptied once the images have been
					// reloaded.
					Pool.clear(0);
					Tools.notExistFileNameVC = null;
					Tools.existFileNameVC = null;
				}
				loading.loadingPercent = 90;
				// NPC walking is restarted on both full and partial loads.
				startAllNpcAutoWalk();
				// Focus and view window are set only on a full load; a partial reload keeps the
				// current view.
				if (!notLoadPlayPosition) {
					initFocus();
					initViewWindow();
				}
				boolean unloadBeforeBattle = Config.unloadBeforeBattle;
				if (GameData.emotions != null) {
					emotionLayer = new MyLayerManager();
				}
				nextRolePos=-1;
				Task.readInitData();
				// The task images are static and built only once, then reused for every scene. The
				// two copies replace one palette colour with another colour each.
				if (Task.taskImg == null) {
					// 任务标记图片:原图及两种换色
					Task.taskImg = new Image[3];
					byte[] imgArr = Pool.getFileBytesFromPool("/av/pics/renwu01.png", 0);
					Task.taskImg[0] = Image.createImage(imgArr, 0, imgArr.length);

					byte[] imgArr1 = ColorTools.changePalette(imgArr, new int[] {16773664}, 16762912);
					Task.taskImg[1] = Image.createImage(imgArr1, 0, imgArr1.length);

					byte[] imgArr2 = ColorTools.changePalette(imgArr, new int[] {16773664}, 16743968);
					Task.taskImg[2] = Image.createImage(imgArr2, 0, imgArr2.length);
				}
				updataBonusTask();

				// Refreshes the sign of every known task for the new scene.
				for (short i = 0; GameData.tasks != null
						&& i < GameData.tasks.length; i++) {
					updataTaskSign(GameData.tasks[i].number);
				}
				// && binds tighter than ||, so music starts when the current track differs from
				// the scene's or when there is no music player at all.
				if ((Main.musicMaster != null)
						&& (Main.musicMaster.musicURL != null)
						&& (GameData.gameMusic != null)
						&& !Main.musicMaster.musicURL.endsWith(GameData.gameMusic)
						|| (Main.musicMaster == null)) {
					Main.self.playMusic(GameData.gameMusic, -1,
							Config.musicVolumn);
				}
				setFadeEffect((byte) 0);
				if (Config.moreSleep) {
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Cleared after every successful load, so a partial reload only happens when the
				// flag is set again.
				notLoadPlayPosition = false;
				loading.loadingPercent = 100;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
