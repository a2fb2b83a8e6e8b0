/*
 * Runs the walking side of the game: loading a scene, then each frame updating and drawing it, and
 * switching to panels, battle, chapter screens and the ending roll. start() sets STATE_LOADING,
 * and loading() reads the scene tables and builds everything. That covers the map, the event
 * script, team roles, NPCs, enemy bosses, boxes, push objects, switches, doors and moving floors,
 * all placed in one SpriteLayer. Each frame run() checks events and areas, moves sprites, handles
 * input, jumps and pushes, eases the camera, advances any pending battle, and then calls paint().
 * state and gameState decide which branch run, paint and keyPressed take. Most data is shared
 * through the static GameData, SceneCanvas.self and EventManager. Many one-shot effects (flashes,
 * animations, sleep and blank screens, letterbox bars) call eventManager.nextScript when they
 * finish, so the event script waits on them.
 */
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

/**
 * One instance holds the current scene; paint reaches it again through SceneCanvas.self.game. Many
 * flags are static, so they outlive a scene reload and are shared with other classes.
 */
public final class Game {


	/**
	 * Values of gameState. paint and keyPressed test the literals 6 and 7 rather than
	 * GAME_SMSBOARD and GAME_GIFT, so these numbers must not be changed on their own.
	 */
	static final byte GAME_WALK = 0;
	static final byte GAME_STATUS = 1;
	static final byte GAME_BATTLE = 2;
	static final byte GAME_SHOP = 3;
	static final byte GAME_UP_EQUIP = 4;
	static final byte GAME_SMSBOARD = 6;
	static final byte GAME_GIFT = 7;

	//特殊场景编号
	static short[] specialSceneArr = { 26, 63, 65 };
	static short specialScene;
	static short specialPos;
	//进入特殊场景之前的场景值
	static short sceneNum_beforeGoToSpecialScene;
	//进入特殊场景之前的位置值
	//进入特殊场景之前的方向值
	//判断是否是在特殊场景内
	boolean teleport;

	/**
	 * Values of state. STATE_LOADING only draws the loading bar. STATE_GAMEING runs scene logic
	 * and drawing. STATE_ENDING scrolls the ending text. STATE_CHAPTER hands drawing and keys to
	 * chapter.
	 */
	static final byte STATE_NONE = 0;
	static final byte STATE_LOADING = 1;
	static final byte STATE_GAMEING = 2;
	static final byte STATE_ENDING = 3;
	static final byte STATE_CHAPTER = 4;

	/**
	 * Counts down once every second logic frame while showBossFlash is set. Each step above zero
	 * toggles flashBoss.visible, and reaching zero removes the boss and resumes the script.
	 */
	private byte bossFlashCounter = 0;
	byte state;
	byte gameState;

	/**
	 * Encounter animation drawn in map coordinates before a random battle when
	 * Config.unloadBeforeBattle is off; enterBattle creates it on its first call and drops it when
	 * the battle starts.
	 */
	Animate battleAni;
	/**
	 * Set by gotoBattle. While true, run skips event and area checks, input() ignores keys, and
	 * enterBattle advances the transition each frame.
	 */
	boolean doExecBattle;

	/**
	 * Offsets that centre a map smaller than the screen. loadScene computes them, and paint
	 * translates by them before drawing the world.
	 */
	short offSenceX, offSenceY;
	/**
	 * Map size in pixels; the camera is clamped to the range from 0 to ground size minus screen
	 * size.
	 */
	short groundWidth;
	short groundHeight;
	/**
	 * Camera top-left in map coordinates; map, sprite and emotion layers receive it through
	 * setViewWindow in locateWindow.
	 */
	short windowX;
	short windowY;

	/**
	 * Role id that initViewWindow centres on when customFocusType is 1.
	 */
	private short initFocusRoleId;
	/**
	 * endingNum picks the end<n>Story block read by loadGameWinRes. endingType decides what a key
	 * does after the roll ends: 1 returns to the main menu, 2 returns to the map.
	 */
	byte endingNum;
	byte endingType;

	/**
	 * Parallel to mapAniPlayCountArr. drawMapEffect plays each entry, replays it while its count
	 * is above 1, and nulls it after the last play.
	 */
	Animate[] mapAniArr;
	byte[] mapAniPlayCountArr;

	/**
	 * Sprite that blinks during a boss flash and is removed from spriteLayer when bossFlashCounter
	 * reaches zero.
	 */
	private MySprite flashBoss;
	/**
	 * Three parallel lists filled from enemyarea rows whose first column is 0: the enemy type
	 * list, the fourth column (null when it is a single 0), and the area rectangle x,y,w,h that
	 * debugPaint outlines.
	 */
	short[][] sceneEnemys;
	short[][] sceneEnemyRnd;
	short[][] sceneEnemyArea;
	/**
	 * Reset to -1 on every full scene load.
	 */
	byte sceneEnemyAreaIndex;
	/**
	 * Taken from GameData.sceneEnemyCountArr by getSceneData, when that table exists.
	 */
	byte sceneEnemyCount;
	/**
	 * Enemy ids fixed by a script for the next battle. Null means a random encounter. Non-null
	 * makes enterBattle use the white-flash transition and marks the Battle as a boss battle.
	 */
	short[] battleEnemys;
	/**
	 * Jump parameters read by jump(): [0] direction 0 to 3, [1] jump kind 1 or 2, [2] and [3]
	 * target x and y, all as numeric strings.
	 */
	String[] jumpdata;

	/**
	 * The sleep screen shows sleepStr until sleepTime milliseconds have passed since
	 * sleepStartTime. paint zeroes both afterwards, so each new sleep must set them again.
	 */
	long sleepTime = 1500L;
	long sleepStartTime;
	String sleepStr;
	/**
	 * blankScreen shows blankScreenStr on black for blankScreenTime ms and then resumes the
	 * script. blankScreen_continue paints the map area black every frame with no timer.
	 */
	boolean blankScreen;
	boolean blankScreen_continue;
	long blankScreenTime = 1500L;
	long blankScreenStartTime;
	String blankScreenStr;

	/**
	 * Static particle state for drawMovePoint, allocated on its first call and released by
	 * clearMovePoint. The max speeds bound the random per-particle speeds.
	 */
	private static short[] yPos;
	private static short[] xPos;
	private static byte[] ySpeed;
	private static byte[] xSpeed;
	private static byte xMaxSpeed = 2;
	private static byte yMaxSpeed = 1;
	/**
	 * Animated particles used by drawMovePointAv; same life cycle as the image particles above.
	 */
	private static Animate[] av_point;
	private static byte[] av_xSpeed;
	private static byte[] av_ySpeed;
	/**
	 * Clouds for scenes whose naturalEffect entry is 1. drawOther moves them left and asks
	 * loadOther for a new set once all have drifted off.
	 */
	private Animate[] cloudAni;
	private static Image[] point;
	/**
	 * Boss removal effect for bossFlash type 1. paint draws and moves it, and resumes the script
	 * once it turns invisible.
	 */
	private EcEffect eceBoss;
	private boolean showBossFlash;
	/**
	 * Touch drag rectangle, mostly in map coordinates, which debugPaint outlines along with its
	 * x,y,w,h text.
	 */
	private int mouseStartY;
	private int mouseEndY;
	private int mouseStartX;
	private int mouseEndX;
	private boolean isPressing;
	/**
	 * Position in GameData.sceneNumbers that the debug key 0 steps through, wrapping to 0 after
	 * the last scene.
	 */
	private short debugSceneIndex;
	/**
	 * Cloud spread and spawn range, set by loadOther. Scene 1 uses a tighter, taller pattern than
	 * the default.
	 */
	private short cloudOffXY;
	private short cloudMaxW;
	private short cloudMaxH;
	/**
	 * Icon for the fourth touch slot, loaded together with img_fly by drawTouch7And9.
	 */
	private Image img_zeroBottom;
	/**
	 * Action prompt animation drawn 50 px above the leader when a jump, push or door is in reach.
	 */
	Animate av_jump;
	/**
	 * Ending roll state: storyEnd turns true once the text has scrolled past its area, and
	 * endingStrY is the baseline of the first line.
	 */
	private boolean storyEnd;
	private int endingStrY;
	private int endingStrX;
	private Image endingBack;
	private String endingContent;
	private String[] endingContentArr;
	private Animate scoreAv;

	/**
	 * Set once per push for objects with otherData 1, so pushToX or pushToY is computed from the
	 * starting position and not recomputed each frame.
	 */
	private boolean isSetObjPos;
	/**
	 * Maximum random distance right of the map where the first cloud spawns. Half of it, negated,
	 * is the x a cloud must pass to count as gone.
	 */
	private short appearPosOff;
	/**
	 * Teleport arrival animation. locateWindow sets appearIng once the camera reaches the target,
	 * and drawTeleport plays it and then spawns the sprite.
	 */
	private Animate appearAni;
	private boolean appearIng;
	boolean allowAppear;
	Animate disappearAni;

	private Animate smsav;
	/**
	 * Chat marker animation drawn in map coordinates while a chat is open, unless the speaker
	 * already shows an emotion.
	 */
	Animate chatani;
	boolean disappearIng;
	/**
	 * Pixels the ending text rises per frame. A key press during the roll raises it to 4, and
	 * loadGameWinRes puts it back to 1.
	 */
	private byte storySpeed = 1;

	/**
	 * Battle background overlays parsed by getSceneData from the third column of allBattleMap, one
	 * path and one x,y pair per entry.
	 */
	String[] bBgAvImgPath;
	short[][] bBgAvImgPos;
	/**
	 * First comma field of the second allBattleMap column for this scene's battle background.
	 */
	String bBgPath;
	/**
	 * Colour that paint fills the whole screen with before drawing anything else.
	 */
	int sceneBgCor;
	/**
	 * img_bgFrame is the 3x3 frame sheet drawBG puts around a map smaller than the screen;
	 * img_back is the full-screen backdrop drawn centred.
	 */
	Image img_bgFrame, img_back;
	private Image img_shopIcon;

	/**
	 * Target height and growth per frame of the letterbox bars drawn by drawFillScreenSlowly.
	 */
	static short maxH_FillScreenSlowly;
	static short speed_FillScreenSlowly;
	FadeEffect fadeeffect;

	/**
	 * Drive the blinking label colour in drawComeAndGoNote: colorIndex flips between 0 and 1 every
	 * 11 calls.
	 */
	private int colorIndex;
	private int colorTimeCount;
	/**
	 * Toggled on each enterBattle call during the white-flash transition; paint fills the screen
	 * white while it is true.
	 */
	private boolean fullwhite;
	/**
	 * While set, the map and sprites are drawn 4 px lower on every fourth logic frame, which reads
	 * as shaking.
	 */
	boolean cityShock;
	/**
	 * Frames already spent holding the airborne jump frame; reset when the jump ends.
	 */
	byte curTimecontinueFrame;

	UpEquip upequip;
	Shop shop;
	Gift gift;
	/**
	 * Frames of white flashing left before the battle starts; gotoBattle sets it to 5.
	 */
	byte battleCounter;

	boolean isJumping;

	/**
	 * Single layer holding every scene sprite. clearResource discards it together with the static
	 * SpriteLayer.self.
	 */
	SpriteLayer spriteLayer;
	/**
	 * Only created when GameData.emotions exists; paint draws it in screen coordinates after the
	 * world.
	 */
	MyLayerManager emotionLayer;
	// 当前所在场景的事件脚本
	EventManager eventManager;

	SystemPan systemPan;
	Battle battle;

	/**
	 * Created on demand by the chat methods and dropped by closeChat.
	 */
	Chat chatBoard;

	/**
	 * NPC whose talk area the leader touches, found again on each checkSpriteArea call. Team
	 * members are never kept here.
	 */
	MySprite chatSprite;
	private Image img_fly;
	Map map;
	// 加载进度
	private Loading loading;
	//保存上次的地图文件名
	String lastSceneFilepath;
	/**
	 * Set by clearRes after map and sprite images were freed. The next loadScene then only reloads
	 * images and keeps every sprite and position.
	 */
	boolean notLoadPlayPosition;

	/**
	 * Initial camera focus read from defaultScene[2..]: [0] is 0 for a point with x,y in [1],[2],
	 * or 1 for a role with its id in [1]. initFocus consumes it.
	 */
	short[] initFocusData;
	/**
	 * Spawn parameters for teleport and load animations. [1],[2] are also the camera target, five
	 * entries feed loadSpriteByOrder, and [5] goes to appearSpriteOfTeleport.
	 */
	short[] loadSpriteData;

	boolean inChating;
	boolean noDrawPoint;
	MySprite sceneEnemySp;

	/**
	 * True from gotoBattle until the Battle object starts. Keys and input are ignored meanwhile,
	 * and changeScene clears it.
	 */
	boolean inBattleLoading;

	/**
	 * One-shot animation, such as a boss disappearing. When its last frame is reached, paint
	 * optionally loads sprites from loadSpriteData and resumes the script.
	 */
	Animate loadAni;

	//自定义跟随精灵
	boolean customFocus;
	//自定义时的跟随精灵引用
	MyLayer focusSprite;
	//自定义时跟随精灵的跟随类型
	byte customFocusType;
	boolean customFocusComplete = true;
	/**
	 * Camera target in map coordinates used when customFocusType is 0.
	 */
	short customFocusX;
	short customFocusY;
	/**
	 * Jump distance along the jump direction, computed on the first jump() call while it is 0 and
	 * reset to 0 when the jump ends.
	 */
	int distance;

	/**
	 * Whether checkSpriteArea found a closed box or a pushable object in reach on its last run.
	 */
	boolean inTreasureBoxArea, inPushArea;

	int[] areaOfShop;
	int[] areaMenu;
	int[] areaOf9;
	int[] areaOf7;
	/**
	 * Targets found by checkSpriteArea; they are cleared and searched again each time it runs.
	 */
	Box treasureBox;
	PushObject pushedObject;
	/**
	 * Stop coordinate for pushes limited to 20 px; only the axis of the push direction is used.
	 */
	private int pushToX;
	private int pushToY;
	/**
	 * doorSprite_open is a door whose switches are all open, which checkDoorOpen makes the camera
	 * focus. doorOfTouch is a closed door the leader touches.
	 */
	Door doorSprite_open, doorOfTouch;
	/**
	 * True while push() moves pushedObject. Input, area checks and key 0 are blocked meanwhile.
	 */
	boolean isPushing;

	/**
	 * While true, key 0 shows an alert instead of entering the special scene.
	 */
	static boolean inHeadLeader;
	boolean inDoorArea;
	boolean inChatArea;
	/**
	 * Transform animations for the flying form. teamStand plays them to the end and resumes the
	 * script, and input is blocked while either is set.
	 */
	static boolean isChangePeopleing;
	static boolean isChangeFlying;

	BuyMoney buymoney;
	boolean isbuyMoney;
	PayCenter smsservice;
	String[] MainMenu;

	SmsPan smsPan;

	/**
	 * When true, loadRes keeps the scene number already set instead of taking the default scene of
	 * a new game.
	 */
	boolean isChapterChangeSence;
	Chapter chapter;
	boolean sleeping;
	/**
	 * Vertical draw offset for map and sprite layers, recomputed every frame from cityShock.
	 */
	byte mapYOffset;

	/**
	 * Switches to the loading state with a fresh Loading, so paint shows the progress bar until
	 * loading() finishes and clears it.
	 */
	public void start() {
		loading = new Loading();
		state = STATE_LOADING;

		loading.start();
	}

	/**
	 * Loads a new game, a continued game or the current scene. loadRes writes
	 * loading.loadingPercent, so this must run while loading is non-null, that is after start().
	 */
	public void loading() {
		// Frees pooled files and the file-name caches first, so the previous scene's data is
		// released before the new one is read.
		if (Config.isClearPool) {
			Package.clearCache();
			Pool.clear(0);
			Tools.notExistFileNameVC = null;
			Tools.existFileNameVC = null;
		}
		// Drops any held key, so a direction pressed before the load does not move the leader
		// afterwards.
		SceneCanvas.self.pressedKey = null;
		if (fadeeffect == null) {
			fadeeffect = new FadeEffect();
		}
		GameData.readSceneData();
		// A new game with a start chapter shows the chapter screen instead of a map. state only
		// changes when loadStartChapter finds the chapter, and defaultChapter is cleared so the
		// chapter shows once.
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

		// paint only draws the bar while loading is non-null, so dropping it ends the loading
		// screen.
		loading = null;
		if (Config.isClearPool) {
			Package.clearCache();
		}
	}

	/**
	 * Prepares game data for a new or continued game, then reads the scene tables and loads the
	 * scene. Any exception is printed and loading() still switches to walking.
	 */
	private void loadRes() {
		try {
			// Compares the playing track with GameData.gameMusic before getSceneData replaces it
			// for the new scene.
			if (Main.musicMaster != null
					&& (Main.musicMaster.musicURL != null)
					&& (GameData.gameMusic != null)
					&& !Main.musicMaster.musicURL.endsWith(GameData.gameMusic)) {
				Main.self.stopMusic();
			}
			loading.loadingPercent = 8;
			// New game: reads the new-game data and starts at defaultScene[0], unless a chapter
			// switch already set sceneNum.
			if (Main.self.isnewGame) {
				GameData.readNewGameData();
				if (!isChapterChangeSence) {
					GameData.sceneNum = GameData.defaultScene[0];
				}
				// An auto event given for a new game chooses the scene itself from focus[0] of its
				// 1-based entry, so event 3 uses specialAutoEvents[2]. loadAutoEventScene then
				// makes loadTeamRoles skip placement.
				if (GameData.defaultAutoEvent > 0) {
					GameData.autoEventNo = GameData.defaultAutoEvent;
					if (EventManager.specialAutoEvents == null) {
						EventManager.readSpecialAutoEvents();
					}
					GameData.sceneNum = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[0];
					EventManager.loadAutoEventScene = true;
					GameData.defaultAutoEvent = 0;
				} else if (GameData.defaultScene != null && GameData.defaultScene.length >= 3) {
					initFocusData = null;
					// 从第三个元素起为初始关注数据
					for (byte i = 2; i < GameData.defaultScene.length; i++) {
						initFocusData = Tools.addToShortArr(initFocusData, GameData.defaultScene[i]);
					}
				}
				// Cleared so later loads take the continue or plain path.
				Main.self.isnewGame = false;
			} else if (Main.self.iscontinueGame) {
				GameData.continueGame(Main.self.loadIndex);
				Main.self.iscontinueGame = false;
			}
			// Must run before loadScene: it sets background colour, battle background and music
			// that the load and paint use.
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

	/**
	 * Loads the scene in GameData.sceneNum. A full load clears the old scene and builds
	 * everything; with notLoadPlayPosition set it only reloads map and building images. An unknown
	 * scene number leaves everything untouched.
	 */
	private void loadScene() {
		try {
			// A full load starts from a clean camera and drops any custom focus left from the old
			// scene.
			if (!notLoadPlayPosition) {
				clearResource();
				customFocus = false;
				focusSprite = null;
				windowX = 0;
				windowY = 0;
			}
			short sceneNumberIndex = GameData.getSceneNumberIndex(GameData.sceneNum);

			if (sceneNumberIndex >= 0) {
				if (!notLoadPlayPosition) {
					String mapPath = "/map/" + GameData.sceneFilepath[sceneNumberIndex];
					if (map == null) {
						map = new Map();
					} else {
						// The existing Map object is reused after clearing; the optional gc and
						// pause give memory back before the new file is read.
						map.clear();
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
					if (groundWidth < SceneCanvas.self.width) {
						offSenceX = (short) ((SceneCanvas.self.width - groundWidth) >> 1);
					}
					offSenceY = 0;
					if (groundHeight < SceneCanvas.self.height) {
						offSenceY = (short) ((SceneCanvas.self.height - groundHeight) >> 1);
					}
					// Each scene gets a fresh EventManager reading /bin/s<n>e.txt filtered by
					// phase, plus the scene's change table.
					eventManager = new EventManager();
					eventManager.readFile("/bin/s" + GameData.sceneNum + "e.txt", GameData.phase);
					eventManager.readSceneChangeFile(GameData.sceneNum);

					// Enemy areas are cleared here because loadSceneRoles appends to these lists
					// rather than replacing them.
					sceneEnemyArea = null;
					sceneEnemys = null;
					sceneEnemyRnd = null;
					sceneEnemyAreaIndex = -1;

					loading.loadingPercent = 60;

					spriteLayer = new SpriteLayer();
					// An empty building name means the scene has no building file.
					if (!"".equals(GameData.sceneBuilding[sceneNumberIndex])) {
						spriteLayer.setFinishedEvent(GameData.finishedEvent);
						spriteLayer.setCurrentPhase(GameData.phase);
						spriteLayer.getBuildingFromDatFile("/building/"
								+ GameData.sceneBuilding[sceneNumberIndex]
								+ ".dat", "/sprite/", "/sprite/pics");
					}
					loading.loadingPercent = 70;
					// Team roles, NPCs, enemy bosses, boxes, push objects, switches, doors and
					// moving floors all go into the one spriteLayer, in this order.
					MySprite[] roles = loadSceneRoles();
					short i;
					for (i = 0; roles != null && i < roles.length; i++) {
						spriteLayer.addSprite(roles[i]);
					}

					spriteLayer.setTeamRoles(GameData.teamRoles);

					Box[] boxs = loadSceneBox();
					for (i = 0; boxs != null && i < boxs.length; i++) {
						spriteLayer.addSprite(boxs[i]);
					}

					PushObject[] pushObjects = loadScenePushObject();
					for (i = 0; pushObjects != null && i < pushObjects.length; i++) {
						spriteLayer.addSprite(pushObjects[i]);
					}

					// The Vector mixes Switch and Door objects, so elements are added as MyLayer.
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
					Pool.clear(0);
					Tools.notExistFileNameVC = null;
					Tools.existFileNameVC = null;
				}
				loading.loadingPercent = 90;
				// Restarts wandering for NPCs outside the team and for enemy bosses in both load
				// modes.
				startAllNpcAutoWalk();
				// Camera set-up only runs on a full load, so after a reload the view stays where
				// it was.
				if (!notLoadPlayPosition) {
					initFocus();
					initViewWindow();
				}
				if (GameData.emotions != null) {
					emotionLayer = new MyLayerManager();
				}
				// Later loads only use the scene connection table again if nextRolePos is set to a
				// positive 1-based entry.
				nextRolePos=-1;
				Task.readInitData();
				// The task marker images are built once: the original and two copies with one
				// palette colour replaced through ColorTools.changePalette.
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
				// Refreshes markers over NPCs for offerable tasks, then for every task the player
				// holds.
				updataBonusTask();

				for (short i = 0; GameData.tasks != null
						&& i < GameData.tasks.length; i++) {
					updataTaskSign(GameData.tasks[i].number);
				}
				// Starts scene music when the current track differs from GameData.gameMusic or no
				// music player exists yet.
				if ((Main.musicMaster != null)
						&& (Main.musicMaster.musicURL != null)
						&& (GameData.gameMusic != null)
						&& !Main.musicMaster.musicURL.endsWith(GameData.gameMusic)
						|| (Main.musicMaster == null)) {
					Main.self.playMusic(GameData.gameMusic, -1,
							Config.musicVolumn);
				}
				// Starts a random fade-in, so the scene appears through the transition.
				setFadeEffect((byte) 0);
				if (Config.moreSleep) {
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Cleared so the next load is a full one again.
				notLoadPlayPosition = false;
				loading.loadingPercent = 100;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Scene loading, which covers roles, enemies, boxes and team placement, plus scene data setup and resource cleanup when leaving a scene.
	static boolean inTaroma = false;
	/**
	 * With inTaroma or inSky set, loadTeamRoles puts the leader into flight instead of calling
	 * changeBody. changeScene and a lost battle clear both flags.
	 */
	static boolean inSky = false;
	/**
	 * True while in the scene entered with key 0. On leaving it for a scene not in
	 * specialSceneArr, the leader gets back the position and facing saved below.
	 */
	static boolean inSpecialScene = false;//是否在触龙神
	static short x_beforeGoToSpecialScene = 0;
	static short y_beforeGoToSpecialScene = 0;
	static short dir_beforeGoToSpecialScene =0;
	/**
	 * Set by key 0 before the scene change; loadTeamRoles turns it into inSpecialScene once the
	 * leader is placed.
	 */
	static boolean isGoToSpecialScene = false;//是否是要触龙神
	/**
	 * Entry points of the current scene, each {x, y, direction}; entry n is stored at index n-1.
	 */
	static short[][] firstRolePosDir = null;//场景初始话角色位置的连接数据
	/**
	 * 1-based entry into the current scene's connection data; zero or less means loadTeamRoles
	 * ignores it.
	 */
	static byte nextRolePos = 0;

	
	/**
	 * Collects the scene's sprites: team roles first, then NPCs from /bin/s<n>r.txt, then enemy
	 * bosses from /bin/enemyarea.txt. Enemy rows of type 0 only fill the random encounter lists.
	 * Returns null when nothing was collected.
	 */
	private MySprite[] loadSceneRoles()
	{
		Vector vc = new Vector();
		vc = loadTeamRoles(vc);
		// The file lists role ids under "roles". Each id has a role<id>: ... role<id>End block
		// holding "amount" and numbered group<k>: ... group<k>End blocks.
		String str = Tools.readUTFFile("/bin/s"+GameData.sceneNum+"r.txt");
		short[] roles = Tools.getShortArrProperty(str,"roles");
		for(byte i = 0;roles!=null&&i<roles.length;i++){
			String roleDef = Tools.getSubString(str,"role"+roles[i]+":","role"+roles[i]+"End");
			if(roleDef==null) continue;

			short id = 0;
			boolean loadRole = false;
			short[] rolePos = null;//当前场景出现的位置 0 x坐标 1 y坐标 2 方向
			byte[] walk = new byte[1];walk[0]=-1;//0-不动，1-行走，后面为速度
			byte autoPlay = (byte)0;//roleName引用的角色 缺省为0,为1时标识引用的角色行走必须自动播放（多次出现多动可能是再最后一次时播放）
			short[] range = null;
			id = roles[i];
			byte groupAmount = Tools.getByteProperty(roleDef,"amount");
			String groupDef = null;
			boolean allowAdd = false;
			//第一轮判断，满足当前阶段并有相关前置事件
			boolean curPhaseHave = false;
			// Group choice runs in two passes. First it looks for a group whose phase list holds
			// the current phase and whose preEvent rules pass. Only if none is found, it takes the
			// first group without a phase list whose preEvent rules pass.
			byte j = 0;
			for(;j<groupAmount;j++){
				curPhaseHave = true;
				groupDef = Tools.getSubString(roleDef,"group"+(j+1)+":","group"+(j+1)+"End");
				if(groupDef==null) continue;
				short[] phase = EventManager.getShortArrPropertyEx(groupDef,"phase");
				// A phase list of exactly {0} counts as no phase restriction.
				if(phase!=null&&phase.length==1&&phase[0]==0){
					phase = null;
				}
				if(phase==null){
					curPhaseHave = false;
					continue;
				}
			    if(!Tools.intArrContain(phase,GameData.phase)){
					curPhaseHave = false;
					continue;
				}
			    // A positive preEvent id requires that event finished, a negative id requires it
			    // not finished, and {0} means no rule. For {12,-15} the group needs event 12 done
			    // and 15 not done.
			    int[] preEvent = Tools.getIntArrProperty(groupDef,"preEvent");
			    if(preEvent!=null&&preEvent.length==1&&preEvent[0]==0){
			    	preEvent = null;
			    }
			    if(preEvent!=null){
				    for(int k=0;k<preEvent.length;k++){
				    	if(preEvent[k]>0&&!Tools.intArrContain(GameData.finishedEvent,preEvent[k])){
				    		curPhaseHave = false;
							break;
				    	}
				    	if(preEvent[k]<0&&Tools.intArrContain(GameData.finishedEvent,-preEvent[k])){
				    		curPhaseHave = false;
							break;
				    	}
				    }
			    }
			    // Breaking keeps groupDef pointing at the chosen group, which is read after the
			    // loops.
			    if(curPhaseHave)
			    	break;
			}
			
			//第二轮判断，还没找到并满足没有阶段相关前置事件
			if(!curPhaseHave){
				for(j=0;j<groupAmount;j++){
					allowAdd = true;
					groupDef = Tools.getSubString(roleDef,"group"+(j+1)+":","group"+(j+1)+"End");
					if(groupDef==null) continue;
					short[] phase = EventManager.getShortArrPropertyEx(groupDef,"phase");
					if(phase!=null&&phase.length==1&&phase[0]==0){
						phase = null;
					}
					if(phase!=null){
						allowAdd = false;
						continue;
					}
				    int[] preEvent = Tools.getIntArrProperty(groupDef,"preEvent");
				    if(preEvent!=null&&preEvent.length==1&&preEvent[0]==0){
				    	preEvent = null;
				    }
				    if(preEvent!=null){
					    for(int k=0;k<preEvent.length;k++){
					    	if(preEvent[k]>0&&!Tools.intArrContain(GameData.finishedEvent,preEvent[k])){
					    		allowAdd = false;
								break;
					    	}
					    	if(preEvent[k]<0&&Tools.intArrContain(GameData.finishedEvent,-preEvent[k])){
					    		allowAdd = false;
								break;
					    	}
					    }
				    }
				    if(allowAdd)
				    	break;
				}
			}else{
				allowAdd = true;
			}
			// pos is x, y, facing. walk[0] of 1 makes the NPC wander within range at speed
			// walk[1], and the default {-1} keeps it still. autoPlay and range are read from the
			// role block, not the group.
			if(allowAdd&&groupDef!=null){
				loadRole = true;
				rolePos = Tools.getShortArrProperty(groupDef,"pos");

				byte[] walk1 = Tools.getByteArrProperty(groupDef,"walk");
				if(walk1!=null)
					walk = walk1;
				
				autoPlay = Tools.getByteProperty(roleDef, "autoPlay");
				range = Tools.getShortArrProperty(roleDef,"range");
			}
			
			// Roles already in the team, or bosses already defeated, are left out even when a
			// group matches.
			if(loadRole&&!Tools.intArrContain(GameData.teamIds,id)&&!Tools.intArrContain(GameData.killedBossRoleId,id)){
				short roleNumberIndex = GameData.getRoleNumberIndex(id);
				if(roleNumberIndex>=0){
					String body = GameData.roleBodys[roleNumberIndex];
					if(body!=null){
						MySprite role ;
						// A body ending in .av becomes an animated sprite, anything else a still
						// image; a bare file name is looked up under /role/.
						if(body.toLowerCase().endsWith(".av")){
							Animate ani = new Animate();
							if(body!=null&&body.indexOf("/")<0)
								ani.readFile("/role/"+body,"pics",0);
							else
								ani.readFile(body,"pics",0);
							
							role = new MySprite(ani);
						}else{
							if(body!=null&&body.indexOf("/")<0)
								body = "/role/"+body;
							role = new MySprite(Pool.getImageFromPool(body,0),body);
						}
						role.id = id;
						role.layerType = 1;
						role.spriteType = MySprite.SPTYPE_NPC;
						role.name = GameData.roleNames[roleNumberIndex];
						role.setPosition(rolePos[0],rolePos[1]);
						role.changeDirect(rolePos[2]);
						if(walk[0]==1){
							role.canMove = true;
							role.range = range;
						}else{
							role.canMove = false;
						}
						role.autoPlay = autoPlay == 1;
						
						// A saved action overrides the starting act: each spriteAct row is
						// {roleId, act}.
						for(int j2 = 0; GameData.spriteAct != null && j2 < GameData.spriteAct.length; j2++) {
							if(GameData.spriteAct[j2] != null && GameData.spriteAct[j2][0] == id) {
								role.ani.setAct(GameData.spriteAct[j2][1]);
								break;
							}
						}
						
						// Speed defaults to 2 unless walk has a second value.
						role.speed = 2;
						if(walk.length>1)  role.speed = walk[1];
						role.canCrossBlock = false;
						vc.addElement(role);
					}
				}
			}
		}
		//Enemy
		str = Tools.readUTFFile("/bin/enemyarea.txt");
		// Tab-separated rows of this scene: type, appearance, enemy types, the fourth column, area
		// x,y,w,h, and for boss rows also walk, phase list and preEvent list.
		String[][] ss = Tools.getStrLineArrEx2(str,"scene"+GameData.sceneNum+":","scene"+GameData.sceneNum+"End",null,"\t");
		for(byte i = 0;ss!=null&&i<ss.length;i++){
			byte rowType = Tools.str2byte(ss[i][0]);
			byte appearance = Tools.str2byte(ss[i][1]);
			short[] eType = Tools.splitStrToShortArr(ss[i][2],",");
			short[] rnd = Tools.splitStrToShortArr(ss[i][3],",");
			if(rnd!=null&&rnd.length==1&&rnd[0]==0){
				rnd = null;
			}
			short[] rng = Tools.splitStrToShortArr(ss[i][4],",");
			if(rowType==0){
				sceneEnemys = Tools.addToShortArr2(sceneEnemys,eType);
				sceneEnemyRnd = Tools.addToShortArr2(sceneEnemyRnd,rnd);
				sceneEnemyArea = Tools.addToShortArr2(sceneEnemyArea,rng);
			}else{
				// Appearance 1 to 4 picks the boss model; other values skip the row.
				String resP = null;
				if(appearance==1)
					resP = "/av/mae01.av";
				else if(appearance==2)
					resP = "/av/mae02.av";
				else if(appearance==3)
					resP = "/av/mae03.av";
				else if(appearance==4)
					resP = "/av/mae04.av";
				if(resP!=null){
					byte walk = Tools.str2byte(ss[i][5]);
					short[] phase = Tools.splitStrToShortArr(ss[i][6],",");
					if(phase!=null&&phase.length==1&&phase[0]==0){
						phase = null;
					}
					// Phase and preEvent rules work as for NPC groups, with {0} meaning no rule.
					boolean allowAdd = true;
					if(phase!=null){
					    if(!Tools.intArrContain(phase,GameData.phase)){
							allowAdd = false;
						}
					}
				    int[] preEvent = Tools.splitStrToIntArr(ss[i][7],",");
				    if(preEvent!=null&&preEvent.length==1&&preEvent[0]==0){
				    	preEvent = null;
				    }
				    if(allowAdd&&preEvent!=null){
					    for(int k=0;k<preEvent.length;k++){
					    	if(preEvent[k]>0&&!Tools.intArrContain(GameData.finishedEvent,preEvent[k])){
					    		allowAdd = false;
								break;
					    	}
					    	if(preEvent[k]<0&&Tools.intArrContain(GameData.finishedEvent,-preEvent[k])){
					    		allowAdd = false;
								break;
					    	}
					    }
				    }
				    if(allowAdd){
						// Boss ids are the row position plus one within this scene's rows, not
						// role ids.
						short id = (short)(i+1);
						short[] pos = new short[2];
						// Spawns at the area centre, for example area {100,40,60,20} gives
						// (130,50).
						pos[0] = (short)(rng[0] + rng[2] /2);
						pos[1] = (short)(rng[1] + rng[3] /2);
						
						Animate ani = new Animate();
						ani.readFile(resP,"/av/pics",0);
						MySprite role = new MySprite(ani);
						role.id = id;
						role.layerType = 1;
						role.spriteType = MySprite.SPTYPE_ENEMYBOSS;
						role.setPosition(pos[0],pos[1]);
						role.srcPos = new short[]{pos[0],pos[1]};
						// Random starting facing from 0 to 3.
						byte dir = (byte)(Math.abs(SceneCanvas.ran.nextInt()%4));
						role.changeDirect(dir);
						role.speed = 1;
						role.canCrossBlock = false;
						// range and srcPos give the boss's area and home point, which enemyAI uses
						// while it moves.
						role.range = rng;
						role.canMove = walk==1;
						role.enemyNums = eType;
						role.enemyRnd = rnd;
						vc.addElement(role);
				    }
				}
			}
		}
		
		MySprite[] mysprite = null;
		if(vc.size()>0){
			mysprite = new MySprite[vc.size()];
			vc.copyInto(mysprite);
		}
		return mysprite;
	}
	/**
	 * Places the leader and adds the team to vc. After an auto-event scene load the flag is only
	 * cleared and no team role is added. Otherwise the saved position after a continue comes
	 * first, then the connection data, then the default scene's entry.
	 */
	private Vector loadTeamRoles(Vector vc){
		if(EventManager.loadAutoEventScene)
			EventManager.loadAutoEventScene = false;
		else{
		// loadTeamRoles only runs from loadSceneRoles within a full load, where
		// notLoadPlayPosition is false.
		if(!this.notLoadPlayPosition){
			RoleData rd = GameData.getRoleDataById(GameData.teamRoles[GameData.firstRoleIndex].id);
			// Restores the saved position once after a continue; clearing afterLoad lets later
			// scene changes use connection data.
			if(rd!=null&&GameData.afterLoad){
				GameData.teamRoles[GameData.firstRoleIndex].setPosition(rd.xPosition,rd.yPosition);
				GameData.teamRoles[GameData.firstRoleIndex].changeDirect(rd.currentDirect);
				GameData.afterLoad = false;
			}else{
				// A positive nextRolePos looks up the entry in this scene's connection data, n-1
				// for entry n.
				if(nextRolePos > 0) {
					GameData.getSceneChangeLib();
					if(GameData.allSceneConnect != null) {
						int sIndex = GameData.getChangeSceneNumberIndex(GameData.sceneNum);
						if(sIndex >= 0) {
							firstRolePosDir = GameData.allScenefirstRolePosDir[sIndex];
							GameData.roleScenePosition = firstRolePosDir[nextRolePos - 1];
						}
					}
				}
				if(GameData.roleScenePosition != null) {
					// Leaving the special scene for a scene outside specialSceneArr brings back
					// the position and facing saved when key 0 was pressed, instead of the entry
					// point.
					if(inSpecialScene && !Tools.intArrContain(specialSceneArr,GameData.sceneNum)) {//从触龙神场景走到其他场景
						GameData.teamRoles[GameData.firstRoleIndex].setPosition(x_beforeGoToSpecialScene, y_beforeGoToSpecialScene);
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(dir_beforeGoToSpecialScene);
						inSpecialScene = false;
					} else {
						if (isGoToSpecialScene) {
							inSpecialScene = true;
							isGoToSpecialScene = false;
						}
						GameData.teamRoles[GameData.firstRoleIndex].setPosition(GameData.roleScenePosition[0],GameData.roleScenePosition[1]);
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(GameData.roleScenePosition[2]);
					}
				}else{
					// With no entry given, falls back to the default scene's entry
					// defaultScene[1], which is 1-based, or the first entry.
					int sIndex = GameData.getChangeSceneNumberIndex(GameData.defaultScene[0]);
					if(sIndex >= 0) {
						short[][] sfpd = GameData.allScenefirstRolePosDir[sIndex];
						short[] pd = sfpd[0];
						if(GameData.defaultScene != null && GameData.defaultScene.length >= 2)
							pd = sfpd[GameData.defaultScene[1] - 1];
						GameData.teamRoles[GameData.firstRoleIndex].setPosition(pd[0],pd[1]);
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(pd[2]);
					}
				}
			}
		}
		// A walking leader gets the body for this scene, and a flying one starts flight at the
		// same spot and facing.
		if(!inTaroma && !inSky){
			changeBody(GameData.teamRoles[GameData.firstRoleIndex].xPosition, GameData.teamRoles[GameData.firstRoleIndex].yPosition, GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
		}else{
			if(inSky)GameData.teamRoles[GameData.firstRoleIndex].inSky = true;
			GameData.teamRoles[GameData.firstRoleIndex].startFly(GameData.teamRoles[GameData.firstRoleIndex].xPosition,GameData.teamRoles[GameData.firstRoleIndex].yPosition,GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
		}
		// Only the main role stays visible; the other team members are added but hidden.
		for(byte i=0;i<GameData.teamRoles.length;i++){
			vc.addElement(GameData.teamRoles[i]);
			if(GameData.teamRoles[i].spriteType!=MySprite.SPTYPE_MAINROLE)
				GameData.teamRoles[i].visible = false;
		}
		}
		return vc;
	}
	
	/**
	 * 读取当前场景中满足阶段和前置事件条件的箱子
	 */
	private Box[] loadSceneBox()
	{
		Box[] boxs = null;
		Vector vc = null;
		// The box table is read on each load and freed by clearData once this scene's boxes are
		// built.
		Box.readBoxData();
		if(Box.boxSceneNo != null){
			vc = new Vector();
			for(short i = 0; i < Box.boxSceneNo.length; i++) {
				if(Box.boxSceneNo[i] == GameData.sceneNum) {
					int[] phases = null;
					boolean openBox = true;
					// Per-box phase and preEvent lists follow the same rules as NPC groups.
					if(Box.boxPhases != null) phases = Box.boxPhases[i];
					if(phases!=null&&phases.length==1&&phases[0]==0){
						phases = null;
					}
					if(phases!=null){
						if(!Tools.intArrContain(phases,GameData.phase)){
							openBox = false;
						}
					}
				  //先检测是否满足前置条件
					int[] preEvent = null;
					if(Box.boxPreEvent != null) preEvent = Box.boxPreEvent[i];
					if(preEvent!=null&&preEvent.length==1&&preEvent[0]==0){
						preEvent = null;
					}
					if(openBox&&preEvent!=null){
					    for(int j=0;j<preEvent.length;j++){
					    	if(preEvent[j]>0&&!Tools.intArrContain(GameData.finishedEvent,preEvent[j])){
					    		openBox = false;
								break;
					    	}
					    	if(preEvent[j]<0&&Tools.intArrContain(GameData.finishedEvent,-preEvent[j])){
					    		openBox = false;
								break;
					    	}
					    }
				    }
					
					if(!openBox)
						continue;
					short boxNo = Box.boxId[i];					
					Box boxActor = new Box(boxNo);
					if(boxActor != null) vc.addElement(boxActor);					
				}
			}
			if(vc.size()>0){
				boxs = new Box[vc.size()];
				vc.copyInto(boxs);
			}
			Box.clearData();
		}
        return boxs;
	}
	/**
	 * Fills background colour, encounter count, battle background and music from per-scene tables,
	 * resetting each first so a scene missing from the tables gets defaults. Exceptions are only
	 * printed.
	 */
	private void getSceneData()
	{
		try {
			sceneBgCor = 0 ;
			bBgPath = null ;
			bBgAvImgPath = null ;
			bBgAvImgPos = null ;
			GameData.gameMusic = null ;

			short sNumIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
			if(sNumIndex >= 0){
				sceneBgCor = GameData.sceneBgCor[sNumIndex];
				if(GameData.sceneEnemyCountArr != null)
					sceneEnemyCount = GameData.sceneEnemyCountArr[sNumIndex];
				if(GameData.allBattleMap != null && GameData.battleBgNo != null && GameData.battleBgNo[sNumIndex] > 0){
					// battleBgNo is 1-based and 0 or less means none. A third column of
					// "a.av,10,20|b.av,30,40" gives two overlays at (10,20) and (30,40); "-1" or
					// "0" means none.
					int index = GameData.battleBgNo[sNumIndex] - 1;
					bBgPath = Tools.splitStr(GameData.allBattleMap[index][1],",")[0];
					if(!GameData.allBattleMap[index][2].equals("-1") && !GameData.allBattleMap[index][2].equals("0")){
						String[] bBgAvStr = Tools.splitStr(GameData.allBattleMap[index][2],"|");
						if(bBgAvStr != null){
							bBgAvImgPath = new String[bBgAvStr.length];
							bBgAvImgPos = new short[bBgAvStr.length][];
							for(int j = 0; j < bBgAvStr.length; j++){
								String[] bBgAvArr = Tools.splitStr(bBgAvStr[j],",");
								bBgAvImgPath[j] = bBgAvArr[0];
								bBgAvImgPos[j] = new short[]{Tools.str2short(bBgAvArr[1]),Tools.str2short(bBgAvArr[2])};
							}
						}
					}				
				}
				if(GameData.allSceneMusic != null && GameData.musicNo!=null)
					GameData.gameMusic = GameData.allSceneMusic[GameData.musicNo[sNumIndex] - 1];
			}	
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Releases the old scene before a full load: wandering stops, the leader's command walk ends,
	 * and sprites, map, battle, chat and the system panel are dropped.
	 */
	private void clearResource()
	{
		this.stopAllNpcAutoWalk();
		if(GameData.teamRoles!=null&&GameData.teamRoles[GameData.firstRoleIndex]!=null)
			GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk = false;
		cloudAni = null;
		if(spriteLayer!=null){
			spriteLayer.sprites = null;
			spriteLayer.clearBuildings();
			spriteLayer.clearSprites();
			spriteLayer = null;
			// The static singleton is cleared too, so nothing reaches the old layer through
			// SpriteLayer.self.
			SpriteLayer.self = null;
		}
		battle = null;
		chatBoard = null;
		systemPan = null;
		if(map!=null){
			map.clear();
			map = null;
		}
		if(Config.isClearPool){
			Pool.clear(0);
			Tools.notExistFileNameVC = null;
			Tools.existFileNameVC = null;
		}
		if(Config.moreSleep)
		try{
			System.gc();
			Thread.sleep(200);
		}catch(InterruptedException ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Brings the game back to the map after endBattle. In unload mode it reloads through start(),
	 * where loadScene only restores images; otherwise it restarts scene music and sets walk.
	 */
	public void returnScene(){
		VKey.showFour_Direction=true;
		VKey.show_ok=true;
		VKey.show_cancel=true;
		if(Config.isClearPool){
			SystemPan.clearStaticImg();
			Pool.clear(0);
			Tools.notExistFileNameVC = null;
			Tools.existFileNameVC = null;
		}
		if(Config.moreSleep)
		try{
			System.gc();
			Thread.sleep(200);
		}catch(InterruptedException ex){
			ex.printStackTrace();
		}
		if(Config.unloadBeforeBattle){
			start();
		}else{
			// Music restarts only when no player exists or a different track is playing.
			if((Main.musicMaster==null||(Main.musicMaster.musicURL!=null&&GameData.gameMusic!=null&&!Main.musicMaster.musicURL.endsWith(GameData.gameMusic))) || (Main.musicMaster==null))
				Main.self.playMusic(GameData.gameMusic,-1,Config.musicVolumn);
			this.gameState = GAME_WALK ;
		}
		try{
			Thread.sleep(400);
		}catch(InterruptedException ex){
			ex.printStackTrace();
		}
	}


	// 系统状态


	// 地图宽高


	public final void run(Graphics g) {
		// One logic frame followed by drawing; paint runs for every state, not only while playing.
		try {
			if (state == STATE_GAMEING) {
				if (gameState == GAME_WALK) {
					// While a fade runs the walking logic is frozen, but locateWindow still moves
					// the camera.
					if ((fadeeffect == null) || (!fadeeffect.inFading())) {
						if (eventManager != null
								&& (!eventManager.toExecuteEvent && !doExecBattle && !isJumping)) {
							checkSpriteArea();
							// 自动事件特殊处理
							if (GameData.autoEventNo > 0) {
								eventManager.checkSpecialAutoEvent(GameData.autoEventNo);
								GameData.autoEventNo = 0;
							}
							eventManager.checkAutoEvent(GameData.teamRoles[GameData.firstRoleIndex]
									.getBlock(1));
							eventManager.checkManualEvent(GameData.teamRoles[GameData.firstRoleIndex]
									.getBlock(1));
							eventManager.checkSceneChangeEvent(GameData.teamRoles[GameData.firstRoleIndex]
									.getBlock(1));
							// Every tenth frame, held tasks that became complete are finished.
							// Tasks of type 3, 4 or 5 use completeSuccess and stop the scan; other
							// types are all finished and announced once.
							if (SceneCanvas.self.threadStep % 10 == 0) {
								if (Task.openAutoCheckTask
										&& GameData.tasks != null) {
									boolean isHaveComplete = false;
									for (short i = 0; i < GameData.tasks.length; i++) {
										if (GameData.tasks[i].state == Task.STATE_DOING) {
											if (GameData.tasks[i].isComplete()) {
												if (GameData.tasks[i].type == 3
														|| GameData.tasks[i].type == 4
														|| GameData.tasks[i].type == 5) {
													
													Task.completeSuccess(GameData.tasks[i].number);
													break;
												}
												Task.completeTask(GameData.tasks[i].number);
												
												isHaveComplete = true;
											}
										}
									}
									if (isHaveComplete)
									SceneCanvas.self
											.showMeg("有任务完成！", Message.SHOW_INFO, 0);
								}
								updataBonusTask();
							}
						}
						// Sprites act first, then the leader's input, then jump and push movement,
						// so the camera below follows this frame's positions.
						doSpriteAction();
						input();
						jump();
						push();
					}
					locateWindow();
				}

				if (eventManager != null) {
					// The event script advances every frame, whatever gameState is.
					eventManager.executeEvent();
				}
				enterBattle(); // 进入战斗初始化
				// Frames 0, 4, 8 and so on draw the scene 4 px lower and the rest at 0, giving a
				// shake.
				if (cityShock) {
					if (SceneCanvas.self.threadStep % 4 == 0) {
						mapYOffset = 4;
					} else {
						mapYOffset = 0;
					}
				} else {
					mapYOffset = 0;
				}
				if (showBossFlash) {
					// For example a counter of 6 toggles visibility five times (5 down to 1); on
					// reaching 0 the boss is removed and the script resumes.
					if (SceneCanvas.self.threadStep % 2 == 0) {// 每 2 个逻辑帧切换一次
						bossFlashCounter--;
						if (bossFlashCounter > 0) {
							flashBoss.visible = flashBoss.visible ? false
									: true;
						} else {
							flashBoss.visible = false;
							if (spriteLayer != null) {
								spriteLayer.removeSprite(flashBoss);
								spriteLayer.sortSprite();
								spriteLayer.clearDeleted();
							}
							flashBoss = null;
							showBossFlash = false;
							eventManager.nextScript(0, 2);
						}
					}
				}
			}
			paint(g);
			if (emotionLayer != null) {
				emotionLayer.clearDeleted();
			}
		} catch (Exception e) {
			e.printStackTrace(); //排错异常
		}
	}

	/**
	 * Draws the current state. In game state it also sets which virtual keys show, then on frames
	 * allowed by the frame skip draws background, world or panel, overlays, chat, fade, sleep,
	 * battle transition and blank screen.
	 */
	private void paint(Graphics g) {
		try {
			if (state == STATE_LOADING) {
				// Virtual keys are hidden while loading.
				VKey.showFour_Direction = false;
				VKey.show_ok = false;
				VKey.show_cancel = false;
				if (loading != null)
					loading.drawLoading(g);
			} else if (state == STATE_GAMEING) {
				// An open chat only offers the OK key.
				if (chatBoard != null && chatBoard.state == Chat.STATE_CHAT) {
					VKey.showFour_Direction = false;
					VKey.show_ok = true;
					VKey.show_cancel = false;
				} else {
					VKey.showFour_Direction = true;
					if (smsPan != null
							&& (smsPan.state != 1 && smsPan.state != 0)) {
						VKey.show_cancel = false;
						VKey.show_ok = false;
					} else if (buymoney != null
							&& buymoney.state != 1) {
						VKey.show_cancel = false;
						VKey.show_ok = false;
					} else {
						VKey.show_cancel = true;
						VKey.show_ok = true;
					}
				}
				// A second pass decides OK and cancel again. For the listed system views, an
				// active pay service or the animal operation OK is hidden.
				if (!(SystemPan.viewTag == SystemPan.view_equip_replace_note
						|| SystemPan.viewTag == SystemPan.view_taskConfirm
						|| SystemPan.viewTag == SystemPan.view_game_set
						|| SystemPan.viewTag == SystemPan.view_setup_help
						|| SceneCanvas.self.game.smsservice != null
						|| SystemPan.opState == SystemPan.OP_Animal)) {
					if (smsPan != null
							&& (smsPan.state != 1
									&& smsPan.state != 0 && smsPan.state != 2)) {
						VKey.show_cancel = false;
						VKey.show_ok = false;
					} else if (buymoney != null
							&& buymoney.state != 1) {
						VKey.show_cancel = false;
						VKey.show_ok = false;
					} else {
						if (smsPan != null && smsPan.state == 2) {
							VKey.show_ok = false;
							VKey.show_cancel = true;
						} else {
							VKey.show_ok = true;
							if (chatBoard != null
									&& chatBoard.state == Chat.STATE_CHAT)
								VKey.show_cancel = false;
							else
								VKey.show_cancel = true;
						}
					}
				} else {
					VKey.show_ok = false;
				}
				// With frame skip, drawing outside battle happens only on even logic frames;
				// doSpriteAction uses the same time value for sprite animation.
				if (Config.allowUseFrameSkip && gameState != GAME_BATTLE) {
					SceneCanvas.self.time = 2;
				} else {
					SceneCanvas.self.time = 1;
				}
				if (SceneCanvas.self.threadStep % SceneCanvas.self.time == 0) {
					g.setClip(0, 0, SceneCanvas.self.width,
							SceneCanvas.self.height);
					g.setColor(sceneBgCor);
					g.fillRect(0, 0, SceneCanvas.self.width,
							SceneCanvas.self.height);
					if (img_back == null) {
						img_back = Pool.getImageFromPool("/sys/back.jpg",
								0);
					}
					if(img_back != null) {
						g.drawImage(img_back, (SceneCanvas.self.width >> 1),
								(SceneCanvas.self.height >> 1),
								(Graphics.HCENTER | Graphics.VCENTER));
					}
					// A black rectangle where a centred map of that size would sit, or the whole
					// screen when the map reports no size.
					if (map != null) {
						short clipW = map.getMapWidth();
						short clipH = map.getMapHeight();
						g.setColor(0x00);
						if (clipW > 0 && clipH > 0) {
							g.fillRect((SceneCanvas.self.width - clipW) / 2,
									(SceneCanvas.self.height - clipH) / 2, clipW,
									clipH);
						} else {
							g.fillRect(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
						}
					} else {
						g.setColor(0x00);
						g.fillRect(0, 0, SceneCanvas.self.width,
								SceneCanvas.self.height);
					}
					// The panel is drawn on its own for battle, and for any non-walk state when
					// unloadBeforeBattle is on, because clearRes freed the map images. Otherwise
					// the world is drawn and any panel goes on top.
					if (gameState != GAME_WALK
							&& (gameState != GAME_STATUS
									&& gameState != 6
									&& gameState != 7
									&& gameState != GAME_UP_EQUIP
									&& gameState != GAME_SHOP || Config.unloadBeforeBattle)) {
						if (gameState == GAME_BATTLE) {
							if (battle != null) {
								battle.run(g);
							}
						} else if (gameState == 6) {
							if (smsPan != null) {
								if (SceneCanvas.self.game.smsservice == null) {
									// Panels are centred by translating by half the free space and
									// translating back afterwards.
									g.translate((SceneCanvas.self.width - SystemPan.width) / 2,
											(SceneCanvas.self.height - SystemPan.height1) / 2);
									smsPan.paint(g);
									g.translate(
											-((SceneCanvas.self.width - SystemPan.width) / 2),
											-((SceneCanvas.self.height - SystemPan.height1) / 2));
								} else {
									smsPan.paint(g);
								}
							}
						} else if (gameState == 7) {
							if (gift != null) {
								g.translate(
										(SceneCanvas.self.width - SystemPan.width) / 2,
										(SceneCanvas.self.height - SystemPan.height1) / 2);
								gift.paint(g);
								g.translate(
										-((SceneCanvas.self.width - SystemPan.width) / 2),
										-((SceneCanvas.self.height - SystemPan.height1) / 2));
							}
						} else if (gameState == GAME_SHOP) {
							if (shop != null) {
								g.translate(
										(SceneCanvas.self.width - SystemPan.width) / 2,
										(SceneCanvas.self.height - SystemPan.height1) / 2);
								shop.paint(g);
								g.translate(
										-((SceneCanvas.self.width - SystemPan.width) / 2),
										-((SceneCanvas.self.height - SystemPan.height1) / 2));
							}
						} else if (gameState == GAME_UP_EQUIP) {
							if (upequip != null) {
								g.translate(
										(SceneCanvas.self.width - SystemPan.width) / 2,
										(SceneCanvas.self.height - SystemPan.height1) / 2);
								upequip.paint(g);
								g.translate(
										-((SceneCanvas.self.width - SystemPan.width) / 2),
										-((SceneCanvas.self.height - SystemPan.height1) / 2));
							}
						}
					} else {
						// A map smaller than the screen is clipped to its own area at the centring
						// offset.
						boolean isClipArea = false;// 有地图背景，是否截取地图显示区
						short clipW = SceneCanvas.self.width;
						short clipH = SceneCanvas.self.height;
						if (map != null) {
							if (map.getMapWidth() < SceneCanvas.self.width) {
								clipW = map.getMapWidth();
								isClipArea = true;
							}
							if (map.getMapHeight() < SceneCanvas.self.height) {

								clipH = map.getMapHeight();
								isClipArea = true;
							}
							if (isClipArea) {
								g.setClip(offSenceX, offSenceY, clipW, clipH);
							}
						}
						// Layers draw relative to their view window, so only the centring offset
						// is applied here.
						g.translate(offSenceX, offSenceY);
						if (map != null) {
							map.paintBackLayers(g, 0, mapYOffset);
						}
						if (spriteLayer != null) {
							spriteLayer.paint(g, 0, mapYOffset);
						}
						if (map != null) {
							map.paintFrontLayers(g, 0, mapYOffset);
						}
						if (spriteLayer != null) {
							spriteLayer.paintFrontLayer(g, 0, mapYOffset);
						}
						// From here drawing is in map coordinates, for effects placed by map
						// position.
						g.translate(-windowX, -windowY); // 说话框的偏移
						// The chat marker is skipped while the speaker's emotion is shown.
						if (chatani != null && chatBoard != null
								&& !spriteShowEmotion(chatBoard.id)) {
							chatani.paint(g);
							if (SceneCanvas.self.threadStep % 2 == 0) {
								chatani.nextFrame(true);
							}
						}
						// The action prompt shows when a jump, push or door is in reach and no
						// event is auto-playing.
						boolean isDrawJump = false;
						if (eventManager != null
								&& !eventManager.inEventAutoPlay
								&& eventManager.inJumpArea && !isJumping) {
							isDrawJump = true;
						}
						if (eventManager != null
								&& !eventManager.inEventAutoPlay && inPushArea
								&& !isPushing) {
							isDrawJump = true;
						}
						if (eventManager != null
								&& !eventManager.inEventAutoPlay && inDoorArea ) {
							isDrawJump = true;
						}
						if (isDrawJump) {

							if (av_jump == null) {
								av_jump = new Animate();
								av_jump.readFile("/sys/actcue01.av", "pics", 0);
							}
							if (av_jump != null) {
								av_jump
										.setPosition(
												GameData.teamRoles[GameData.firstRoleIndex].xPosition,
												GameData.teamRoles[GameData.firstRoleIndex].yPosition - 50);
								av_jump.paint(g);
								if (SceneCanvas.self.threadStep % 2 == 0) {
									av_jump.nextFrame(true);
								}
							}
						}
						// The emotion layer draws in screen coordinates with its own full-screen
						// view window.
						g.translate(windowX, windowY); // 重新返回偏移
						if (emotionLayer != null) {
							emotionLayer.paint(g, 0, 0);
						}
						g.translate(-windowX, -windowY);
						if (loadAni != null) {
							loadAni.paint(g);
							if (SceneCanvas.self.threadStep % 2 == 0) {
								// The load animation plays once, stepping every second frame; when
								// it ends, an optional ordered sprite load runs and the script
								// resumes.
								if (loadAni.getFrame() < (loadAni.getFrameLength() - 1)) {
									loadAni.nextFrame(false);
								} else {
									loadAni = null;
									if (loadSpriteData != null
											&& loadSpriteData.length == 5) {
										eventManager
												.loadSpriteByOrder(	loadSpriteData[0],
																	loadSpriteData[1],
																	loadSpriteData[2],
																	loadSpriteData[3],
																	loadSpriteData[4]);
										loadSpriteData = null;
									}
									eventManager.nextScript(0, 4);
								}
							}
						}
						// Boss 特效
						if (eceBoss != null) {
							eceBoss.paint(g);
							eceBoss.move();
							if (!eceBoss.visible) {
								eceBoss = null;
								eventManager.nextScript(0, 5);
							}
						}
						// Teleport, clouds, the black map cover and map effects all draw in map
						// coordinates.
						drawTeleport(g); // 传送门传送
						drawOther(g);
						if (blankScreen_continue) {
							g.setColor(0x000000);
							g.fillRect(0, 0, groundWidth, groundHeight);
						}
						drawMapEffect(g);
						// The fly layer uses its own view window, so the camera translation is
						// removed first.
						g.translate(windowX, windowY);
						if (spriteLayer != null) {
							spriteLayer.paintFlyLayer(g, 0, 0);
						}
						// Back to screen coordinates for the frame and HUD.
						g.translate(-offSenceX, -offSenceY);
						// The frame around a small map reaches 4 px past each side of the clipped
						// area.
						if (isClipArea) {
							g.setClip(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
							if (img_bgFrame == null) {
								img_bgFrame = Pool.getImageFromPool(
										"/xxnk.png", 0);
							}
							drawBG(g, offSenceX - 4, offSenceY,
									clipW + 8, clipH, img_bgFrame);
						}
						drawComeAndGoNote(g);
						debugPaint(g);
						drawSceneNameEtc(g);
						// Touch icons show only when no message, chat, fade, auto event or status
						// panel is active.
						if (!SceneCanvas.self.showMeg && !inChating
								&& (fadeeffect == null || !fadeeffect
										.inFading())
								&& (eventManager == null || !eventManager.inEventAutoPlay)
								&& gameState != GAME_STATUS && Config.touchScreen) {
							drawTouch7And9(g);
						}
						drawFillScreenSlowly(g);
						// Outside unload mode, battle draws here on top of the world.
						if (battle != null) {
							battle.run(g);
						}
						if (gameState == 6) {
							if (smsPan != null) {
								if (SceneCanvas.self.game.smsservice == null) {
									g.translate((SceneCanvas.self.width - SystemPan.width) / 2,
											(SceneCanvas.self.height - SystemPan.height1) / 2);
									smsPan.paint(g);
									g.translate(
											-((SceneCanvas.self.width - SystemPan.width) / 2),
											-((SceneCanvas.self.height - SystemPan.height1) / 2));
								} else {
									smsPan.paint(g);
								}
							}
						} else if (gameState == 7) {
							if (gift != null) {
								g.translate(
										(SceneCanvas.self.width - SystemPan.width) / 2,
										(SceneCanvas.self.height - SystemPan.height1) / 2);
								gift.paint(g);
								g.translate(
										-((SceneCanvas.self.width - SystemPan.width) / 2),
										-((SceneCanvas.self.height - SystemPan.height1) / 2));
							}
						} else if (gameState == GAME_SHOP) {
							if (shop != null) {
								// The shop is centred on width during battle and on width1
								// otherwise, unless a pay service is active.
								if (SceneCanvas.self.game.battle != null) {
									g.translate(
											(SceneCanvas.self.width - SystemPan.width) / 2,
											(SceneCanvas.self.height - SystemPan.height1) / 2);
									shop.paint(g);
									g.translate(
											-((SceneCanvas.self.width - SystemPan.width) / 2),
											-((SceneCanvas.self.height - SystemPan.height1) / 2));
								} else if (SceneCanvas.self.game.smsservice == null) {
									g.translate((SceneCanvas.self.width - SystemPan.width1) / 2,
											(SceneCanvas.self.height - SystemPan.height1) / 2);
									shop.paint(g);
									g.translate(
											-((SceneCanvas.self.width - SystemPan.width1) / 2),
											-((SceneCanvas.self.height - SystemPan.height1) / 2));
								} else {
									shop.paint(g);
								}
							}
						} else if (gameState == GAME_UP_EQUIP) {
							if (upequip != null) {
								g.translate(
										(SceneCanvas.self.width - SystemPan.width1) / 2,
										(SceneCanvas.self.height - SystemPan.height1) / 2);
								upequip.paint(g);
								g.translate(
										-((SceneCanvas.self.width - SystemPan.width1) / 2),
										-((SceneCanvas.self.height - SystemPan.height1) / 2));
							}
						}
					}
					// The status panel clears all touch areas, so icons from drawTouch7And9 stop
					// reacting under it.
					if (gameState == GAME_STATUS) {
						MyTools.touchAreaOf9 = null;
						MyTools.touchAreaOf7 = null;
						MyTools.touchAreaOfRightSoft = null;
						MyTools.touchAreaOfLeftSoft = null;
						MyTools.touchAreaOf0 = null;
						if (SceneCanvas.self.game.smsservice == null) {
							g.translate((SceneCanvas.self.width - SystemPan.width) / 2,
									(SceneCanvas.self.height - SystemPan.height1) / 2);
							systemPan.paint(g);
							g.translate(
									-((SceneCanvas.self.width - SystemPan.width) / 2),
									-((SceneCanvas.self.height - SystemPan.height1) / 2));
						} else {
							systemPan.paint(g);
						}
					}
					// Chat opened from an event that enters the system panel or a battle darkens
					// the screen except areaShow, unless battle is in action timing.
					if (inChating) {
						if ((eventManager.isEventEnterSystemPan || eventManager.eventBattle)
								&& (battle == null || Battle.bState != Battle.B_ACTION_TIMING)) {
							g.setClip(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
							int[] blackArea = new int[4];
							blackArea[2] = SceneCanvas.self.width;
							blackArea[3] = SceneCanvas.self.height;
							Battle.drawBlackBg(g, blackArea,
									eventManager.areaShow);
						}
						if (chatBoard != null
								&& (chatBoard.visible))
								chatBoard.paint(g);
					}
					if (fadeeffect != null && fadeeffect.inFading()) {
						fadeeffect.paint(g);
					}
					// Text is centred vertically; three lines at 20 px on a 320 px screen start at
					// 160 - 30 = 130.
					if (sleeping) {
						g.setColor(0x000000);
						g.fillRect(0, 0, SceneCanvas.self.width,
								SceneCanvas.self.height);
						g.setColor(0xffffff);
						String[] arr = Tools.splitStringByWidth(sleepStr,
								SceneCanvas.self.width - 40);
						if (arr != null) {
							int y = SceneCanvas.self.height / 2
									- arr.length
									* Tools.FONT_ROW_SPACE
									/ 2;
							for (byte i = 0; i < arr.length; i++) {
								g.drawString(arr[i],
										SceneCanvas.self.width / 2, Tools.FONT_ROW_SPACE * i + y,
										Graphics.HCENTER | Graphics.TOP);
							}
						}
						// 控制睡眠画面维持的时间
						if (System.currentTimeMillis() - sleepStartTime >= sleepTime) {
							sleeping = false;
							eventManager.nextScript(0, 6);
							sleepStartTime = 0;
							sleepTime = 0;
							sleepStr = null;
						}
					}
					// The encounter animation sits at the leader's map position, so both the
					// centring offset and the camera are applied.
					if (doExecBattle) {
						if (battleAni != null) {
							g.translate(offSenceX, offSenceY);
							g.translate(-windowX, -windowY);
							battleAni.paint(g);
							g.translate(windowX, windowY);
							g.translate(-offSenceX, -offSenceY);
						} else if (fullwhite) {
							g.setColor(0xffffff);
							g.fillRect(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
						}
					}
					// The blank screen only draws, and its timer only runs, while blankScreenStr
					// is non-null.
					if (blankScreen) {
						if (blankScreenStr != null) {
							g.setColor(0x000000);
							g.fillRect(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
							g.setColor(0xffffff);
							String[] arr = Tools.splitStringByWidth(
									blankScreenStr,
									SceneCanvas.self.width - 40);
							if (arr != null) {
								int y = SceneCanvas.self.height / 2
										- arr.length
										* Tools.FONT_ROW_SPACE
										/ 2;
								for (byte i = 0; i < arr.length; i++) {
									g.drawString(arr[i],
											SceneCanvas.self.width / 2, Tools.FONT_ROW_SPACE * i + y,
											Graphics.HCENTER | Graphics.TOP);
								}
							}
							// 变成黑屏维持的时间
							if (System.currentTimeMillis() - blankScreenStartTime >= blankScreenTime) {
								blankScreen = false;
								blankScreenStartTime = 0;
								blankScreenTime = 0;
								blankScreenStr = null;
								eventManager.nextScript(0, 7);
							}
						}
					}
					g.setClip(0, 0, SceneCanvas.self.width,
							SceneCanvas.self.height);
				}
				
			
			} else if (state == STATE_ENDING) {
				// The ending roll draws on black.
				g.setColor(0);
				g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				drawGameEnd(g);
			} else if (state == STATE_CHAPTER) {
				if (chapter != null) {
					chapter.paint(g);
				}
				if (fadeeffect != null) {
					fadeeffect.paint(g);
				}
			}
		} catch (Exception e) {
			e.printStackTrace(); // 排错异常
		}
	}



    /** 各种状态 */
    /** 镜头窗口 */
    /** 地图 */
    /** 地图地面宽 */
    /** 地图地面高 */
    /** 场景走动角色层 */
    /** 头顶表情层 */
    /** 启动事件管理器 */
    /** 淡入淡出效果 */
    /** 聊天板 */
    /**
     * Starts true so locateWindow does not run its arrival actions (door, teleport, script resume)
     * until a focus move is requested and this flag is set false.
     */
    // 上一个场景tmx文件完整路径
    /** 角色在新场景的坐标、方位数据 */
    /** 角色在新场景的位置号------从1开始 */
    /** 购物 */
    /** 装备改造 */
    /** 领取礼包 */
    /** 发彩信 */
    /** 是否正在传送 */
    /** 动画类 */
    /** 是否正在传送中 */
    /** 是否允许传送 */
    /** 加载出角色需要的参数 */
    /** 后续阶段数据 */
    /**
     * Only entry 0 is used here, as the scene the special-scene hotkey enters.
     */
    // 是否是改变角色跟随方式,用于屏蔽摇杆事件
    // 是否是改变角色跟随方式,用于屏蔽摇杆事件
    /** 是否处于对话中 */
    /** 是否发动战斗 */
    /** 敌人造型区域数组 */
    /** 调试用 */

    /** 是否在进入战斗动画之前 */
    /** 是否正在跳斜坡 */
    /** 是否处于移动中 */

    private boolean spriteShowEmotion(int roleId) {
        // True when an emotion in the layer belongs to that role id; every layer entry is cast to
        // Emotion.
        if (emotionLayer != null) {
            for (int k = 0; emotionLayer.layers != null
                    && k < emotionLayer.layers.length; k++) {
                if (((Emotion) emotionLayer.layers[k]).owner.id == roleId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 调试显示：地图中的瓷片信息、角色位置、敌人区域、鼠标框选区域、场景号和阶段
     */
    private void debugPaint(Graphics g) {
        // Debug overlay: collision and event blocks, entry points, enemy areas, the drag
        // rectangle, scene number and phase.
        try {
            if (Config.debug) {
                g.translate(-windowX, -windowY);
                g.translate(offSenceX, offSenceY);
                if (map != null) {
                    map.paintBlock(g);
                }
                if (spriteLayer != null) {
                    spriteLayer.paintBlock(g);
                }
                if (eventManager != null) {
                    eventManager.paintEventBlock(g);
                }
                // 角色在新场景的各个位置
                if (firstRolePosDir != null) {
                    g.setColor(0xff00);
                    // Each entry point shows as a green cross with its 1-based number.
                    for (byte t = 0; t < firstRolePosDir.length; t++) {
                        if (firstRolePosDir[t] != null) {
                            g.drawLine(firstRolePosDir[t][0] - 10,
                                    firstRolePosDir[t][1], firstRolePosDir[t][0]
                                    + 10, firstRolePosDir[t][1]);
                            g.drawLine(firstRolePosDir[t][0],
                                    firstRolePosDir[t][1] - 10,
                                    firstRolePosDir[t][0], firstRolePosDir[t][1]
                                    + 10);
                            g.drawString(String.valueOf(t + 1),
                                    firstRolePosDir[t][0] + 1,
                                    firstRolePosDir[t][1] - 1, Graphics.BOTTOM
                                    | Graphics.LEFT);
                        }
                    }
                }
                if (sceneEnemyArea != null) {
                    g.setColor(0xff);
                    for (int t = 0; t < sceneEnemyArea.length; t++) {
                        if (sceneEnemyArea[t] != null) {
                            g.drawRect(sceneEnemyArea[t][0], sceneEnemyArea[t][1],
                                    sceneEnemyArea[t][2], sceneEnemyArea[t][3]);
                        }
                    }
                }
                g.translate(-offSenceX, -offSenceY);
                g.translate(windowX, windowY);
                // 鼠标框选区域
                g.setColor(0xffffff);
                // The drag rectangle is normalised, so dragging up or left still gives a positive
                // width and height.
                int startx = 0;
                if (mouseStartX < mouseEndX) {
                    startx = mouseStartX;
                } else {
                    startx = mouseEndX;
                }
                int starty = 0;
                if (mouseStartY < mouseEndY) {
                    starty = mouseStartY;
                } else {
                    starty = mouseEndY;
                }
                int endx = 0;
                if (mouseEndX > mouseStartX) {
                    endx = mouseEndX;
                } else {
                    endx = mouseStartX;
                }
                int endy = 0;
                if (mouseEndY > mouseStartY) {
                    endy = mouseEndY;
                } else {
                    endy = mouseStartY;
                }
                g.translate(-windowX, -windowY);
                g.translate(offSenceX, offSenceY);
                g.drawRect(startx, starty, endx - startx, endy - starty);
                g.setColor(0);
                // The label is drawn in black offset by 1 px, then in white, giving a shadow.
                g.drawString("(" + startx + "," + starty + "," + (endx - startx)
                        + "," + (endy - starty) + ")", startx + 1, endy + 1,
                        Graphics.LEFT | Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString("(" + startx + "," + starty + "," + (endx - startx)
                        + "," + (endy - starty) + ")", startx, endy,
                        Graphics.LEFT | Graphics.TOP);
                g.translate(-offSenceX, -offSenceY);
                g.translate(windowX, windowY);
                g.setColor(0xff);
                g.drawString("场景" + GameData.sceneNum,
                        SceneCanvas.self.width / 2,
                        SceneCanvas.self.height / 2, Graphics.HCENTER
                        | Graphics.BOTTOM);
                g.setColor(0xff0000);
                g.drawString("阶段：" + GameData.phase, 5,
                        SceneCanvas.self.height / 2, Graphics.TOP
                        | Graphics.LEFT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 初始化镜头焦点 */
    private void initFocus() {
        // initFocusData from a new game comes first and is used once; otherwise a pending special
        // auto event gives focus[1] type, then point or role. Both paths set customFocus even for
        // a type other than 0 or 1.
        if (initFocusData != null) {
            byte type = (byte) initFocusData[0];
            if (type == 0) {// 如果是用坐标锁定
                customFocusX = initFocusData[1];
                customFocusY = initFocusData[2];
                customFocusType = 0;
            } else if (type == 1) {
                initFocusRoleId = initFocusData[1];
                customFocusType = 1;
            }
            customFocus = true;
            initFocusData = null;
        } else if (GameData.autoEventNo > 0) {
            if (EventManager.specialAutoEvents == null) {
                EventManager.readSpecialAutoEvents();
            }
            short type = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[1];
            if (type == 0) {// 如果是用坐标锁定
                customFocusX = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[2];
                customFocusY = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[3];
                customFocusType = 0;
            } else if (type == 1) {
                initFocusRoleId = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[2];
                customFocusType = 1;
            }
            customFocus = true;
        }
    }

    /**
     * Places the camera at once, without easing, on the custom focus or the leader, then clamps it
     * to the map.
     */
    private void initViewWindow() {
        // 计算镜头位移
        if (customFocus) {
            if (customFocusType == 0) {
                windowX = (short) (customFocusX - SceneCanvas.self.width / 2);
                windowY = (short) (customFocusY - SceneCanvas.self.height / 2);
            } else if (customFocusType == 1) {
                // 设置focusSprite
                focusSprite = getSprite(initFocusRoleId);
                // When the role is not found, the camera stays at the 0,0 set by loadScene.
                if (focusSprite != null) {
                    windowX = (short) (focusSprite.xPosition - SceneCanvas.self.width / 2);
                    windowY = (short) (focusSprite.yPosition - SceneCanvas.self.height / 2);
                }
            }
        } else {
            // 根据队长与屏幕中心的点对比，算出镜头偏移量并赋予
            if (GameData.teamRoles[GameData.firstRoleIndex] != null) {
                windowX = (short) (GameData.teamRoles[GameData.firstRoleIndex].xPosition - SceneCanvas.self.width / 2);
                windowY = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition - SceneCanvas.self.height / 2);
            }
        }
        // 对镜头坐标进行矫正
        if (windowX < 0) {
            windowX = 0;
        } else if (windowX > groundWidth - SceneCanvas.self.width) {// 地面宽度-屏幕宽度
            windowX = (short) (groundWidth - SceneCanvas.self.width);
            if (windowX < 0) {
                windowX = 0;
            }
        }
        if (windowY < 0) {
            windowY = 0;
        } else if (windowY > groundHeight - SceneCanvas.self.height) {
            windowY = (short) (groundHeight - SceneCanvas.self.height);
            if (windowY < 0) {
                windowY = 0;
            }
        }
    }

    /**
     * Eases the camera toward the focus unless free scroll lets keys move it. Once both axes
     * settle after a focus move, arrival actions run once. Then the view window goes to map and
     * layers.
     */
    private void locateWindow() {
        if (!Config.freeScroll) {
            // 渐变运镜
            short toWindowX = 0;
            short toWindowY = 0;
            // The camera moves at the leader's speed, so it keeps pace with walking.
            Config.freeScrollSpeed = GameData.teamRoles[GameData.firstRoleIndex].speed;
            if (customFocus) {
                if (customFocusType == 0) {
                    toWindowX = (short) (customFocusX - SceneCanvas.self.width / 2);
                    toWindowY = (short) (customFocusY - SceneCanvas.self.height / 2);
                } else if (customFocusType == 1) {
                    // Type 1 needs focusSprite to be non-null.
                    toWindowX = (short) (focusSprite.xPosition - SceneCanvas.self.width / 2);
                    toWindowY = (short) (focusSprite.yPosition - SceneCanvas.self.height / 2);
                }
            } else {
                toWindowX = (short) (GameData.teamRoles[GameData.firstRoleIndex].xPosition - SceneCanvas.self.width / 2);
                toWindowY = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition - SceneCanvas.self.height / 2);
            }
            // 对镜头坐标进行矫正
            if (toWindowX < 0) {
                toWindowX = 0;
            } else if (toWindowX > groundWidth - SceneCanvas.self.width) {
                toWindowX = (short) (groundWidth - SceneCanvas.self.width);
                if (toWindowX < 0) {
                    toWindowX = 0;
                }
            }
            if (toWindowY < 0) {
                toWindowY = 0;
            } else if (toWindowY > groundHeight - SceneCanvas.self.height) {
                toWindowY = (short) (groundHeight - SceneCanvas.self.height);
                if (toWindowY < 0) {
                    toWindowY = 0;
                }
            }
            boolean xComplete = false;
            boolean yComplete = false;
            // Steps toward the target and snaps on overshoot. From 100 to target 107 at speed 5 it
            // goes to 105, then 107; an axis counts as complete when no step is taken.
            if (windowX < toWindowX
                    && windowX < groundWidth - SceneCanvas.self.width) {
                windowX = (short) (windowX + Config.freeScrollSpeed);
                if (windowX > toWindowX) {
                    windowX = toWindowX;
                }
            } else if (windowX > toWindowX && windowX > 0) {
                windowX = (short) (windowX - Config.freeScrollSpeed);
                if (windowX < toWindowX) {
                    windowX = toWindowX;
                }
            } else {
                xComplete = true;
            }
            if (windowY < toWindowY
                    && windowY < groundHeight - SceneCanvas.self.height) {
                windowY = (short) (windowY + Config.freeScrollSpeed);
                if (windowY > toWindowY) {
                    windowY = toWindowY;
                }
            } else if (windowY > toWindowY && windowY > 0) {
                windowY = (short) (windowY - Config.freeScrollSpeed);
                if (windowY < toWindowY) {
                    windowY = toWindowY;
                }
            } else {
                yComplete = true;
            }
            // On arrival a focused door gets act 2. A teleport starts its appear animation, or
            // spawns the sprite when there is none; otherwise the script resumes.
            if (xComplete && yComplete && !customFocusComplete) {
                customFocusComplete = true;
                if (doorSprite_open != null && doorSprite_open.ani != null) {
                    doorSprite_open.ani.setAct(2);
                }
                if (teleport) {
                    if (allowAppear) {
                        if (appearAni != null) {
                            appearIng = true;
                        } else if (loadSpriteData != null) {
                            eventManager.appearSpriteOfTeleport(
                                    loadSpriteData[0], loadSpriteData[1],
                                    loadSpriteData[2], loadSpriteData[3],
                                    loadSpriteData[5]);
                            loadSpriteData = null;
                        }
                    }
                } else {
                    eventManager.nextScript(0, 8);
                }

            }
        }
        // The view window is the smaller of screen and map in each dimension.
        int windowW = 0;
        int windowH = 0;
        if (SceneCanvas.self.width <= groundWidth) {
            windowW = SceneCanvas.self.width;
        } else {
            windowW = groundWidth;
        }
        if (SceneCanvas.self.height <= groundHeight) {
            windowH = SceneCanvas.self.height;
        } else {
            windowH = groundHeight;
        }
        if (map != null) {
            // 地图的修正
            map.setViewWindow(windowX, windowY, windowW, windowH);
        }
        if (spriteLayer != null) {
            spriteLayer.setViewWindow(windowX, windowY, windowW, windowH);
        }
        // 头顶Emotion的window跟屏幕长度是一样的
        if (emotionLayer != null) {
            emotionLayer.setViewWindow(windowX, windowY, SceneCanvas.self.width,
                    SceneCanvas.self.height);
        }
    }

    /**
     * 角色移动 自由滚屏
     * 
     */
    private void input() {
        // Keys are ignored during a battle transition, a fade, a jump or a push.
        if (!doExecBattle && !inBattleLoading
                && (fadeeffect == null || !fadeeffect.inFading()) && !isJumping
                && !isPushing) {
            // Free scroll moves only the camera, clamped to the map, while the team stands.
            if (Config.freeScroll) {
                if (map.getMapWidth() >= SceneCanvas.self.width) {
                    if (windowX > 0) {
                        if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.LEFT)) {
                            windowX = (short) (windowX - Config.freeScrollSpeed);
                        }
                    } else {
                        windowX = 0;
                    }
                }
                if (map.getMapWidth() >= SceneCanvas.self.width) {
                    if (windowX < map.getMapWidth() - SceneCanvas.self.width) {
                        if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.RIGHT)) {
                            windowX = (short) (windowX + Config.freeScrollSpeed);
                        }
                    } else {
                        windowX = (short) (map.getMapWidth() - SceneCanvas.self.width);
                    }
                }
                if (map.getMapHeight() >= SceneCanvas.self.height) {
                    if (windowY > 0) {
                        if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.UP)) {
                            windowY = (short) (windowY - Config.freeScrollSpeed);
                        }
                    } else {
                        windowY = 0;
                    }
                }
                if (map.getMapHeight() >= SceneCanvas.self.height) {
                    if (windowY < map.getMapHeight() - SceneCanvas.self.height) {
                        if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.DOWN)) {
                            windowY = (short) (windowY + Config.freeScrollSpeed);
                        }
                    } else {
                        windowY = (short) (map.getMapHeight() - SceneCanvas.self.height);
                    }
                }
                teamStand();
            } else {
                // 地图上
                if (state == STATE_GAMEING && gameState == GAME_WALK) {
                    // allowMove gathers every reason to ignore the leader's keys: auto-played event,
                    // command walk, walking back, custom focus, camera not yet settled,
                    // follow-mode change and an open message.
                    boolean notStop = true;
                    boolean allowMove = true;
                    if (eventManager != null && eventManager.inEventAutoPlay) {
                        allowMove = false;
                    } else if (GameData.teamRoles != null
                            && GameData.teamRoles.length >= 1) {
                        if (GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk) {
                            allowMove = false;
                        } else if (GameData.teamRoles[GameData.firstRoleIndex].inBack) {
                            allowMove = false;
                        }
                    }
                    if (customFocus) {
                        allowMove = false;
                    }
                    if (!customFocusComplete) {
                        allowMove = false;
                    }
                    if (isChangeFlying) {
                        allowMove = false;
                    }
                    if (isChangePeopleing) {
                        allowMove = false;
                    }
                    if (SceneCanvas.self.showMeg) {
                        allowMove = false;
                    }

                    // One direction per frame, with left tested before right, up and down; the
                    // facing codes are 2 left, 3 right, 1 up, 0 down.
                    if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.LEFT)
                            && allowMove) {
                        // 摇杆向左
                        GameData.teamRoles[GameData.firstRoleIndex]
                                .changeDirect(2);
                        GameData.teamRoles[GameData.firstRoleIndex].move();
                        notStop = false;
                    } else if (Tools.intArrContain(SceneCanvas.self.pressedKey,
                            Canvas.RIGHT)
                            && allowMove) {
                        // 摇杆向右
                        GameData.teamRoles[GameData.firstRoleIndex]
                                .changeDirect(3);
                        GameData.teamRoles[GameData.firstRoleIndex].move();
                        notStop = false;
                    } else if (Tools.intArrContain(SceneCanvas.self.pressedKey,
                            Canvas.UP)
                            && allowMove) {
                        // 摇杆向上
                        GameData.teamRoles[GameData.firstRoleIndex]
                                .changeDirect(1);
                        GameData.teamRoles[GameData.firstRoleIndex].move();
                        notStop = false;
                    } else if (Tools.intArrContain(SceneCanvas.self.pressedKey,
                            Canvas.DOWN)
                            && allowMove) {
                        // 摇杆向下
                        GameData.teamRoles[GameData.firstRoleIndex]
                                .changeDirect(0);
                        GameData.teamRoles[GameData.firstRoleIndex].move();
                        notStop = false;
                    }
                    // With no accepted key, the team stands unless the leader follows a command
                    // walk or walks back.
                    if (notStop) {
                        boolean notInCommand = true;
                        if (GameData.teamRoles != null
                                && GameData.teamRoles.length >= 1) {
                            if (GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk) {
                                notInCommand = false;
                            } else if (GameData.teamRoles[GameData.firstRoleIndex].inBack) {
                                notInCommand = false;
                            }
                        }
                        if (notInCommand) {
                            teamStand();
                        }
                    }
                }// 移动
            }
        }
    }

    /**
     * gameState=1 快捷系统菜单 gameState=2 战斗 gameState=3 商店 gameState=4 改造 gameState=6
     * 发彩信 gameState=7 领取礼包
     */
    protected void keyPressed(int keyCode) {
        // Keys are ignored while EventManager.notAllowKey is set, a battle loads or a fade runs.
        if (!EventManager.notAllowKey && !inBattleLoading
                && (fadeeffect == null || !fadeeffect.inFading())) {
            if (Config.freeScroll) {
                // 自由滚屏
                if (keyCode == Canvas.KEY_NUM7) {
                    Config.freeScroll = false;
                } else if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT || keyCode == Canvas.UP
                        || keyCode == Canvas.DOWN) {
                } else {
                    String words = "按<1>查看图标</>取消查看地图状态";
                    if (Config.touchScreen) {
                        words = "触摸<1>查看图标</>取消查看地图状态";
                    }
                    SceneCanvas.self.showMeg(words, Message.SHOW_INFO, 0);
                }
            } else {
                if (state == STATE_GAMEING) {
                    // An open, visible chat takes every key.
                    if (inChating && chatBoard != null && chatBoard.visible) {
                        chatBoard.keyPressed(keyCode);
                    } else {
                        // ================调试用============================
                        if (keyCode == Canvas.KEY_NUM1) {
                            if (gameState == GAME_WALK) {
                                if (Config.debug) {
                                    nextRolePos = -1;
                                    lastSceneFilepath = null;
                                    inChating = false;
                                    Pool.clear(0);
                                    Tools.notExistFileNameVC = null;
                                    Tools.existFileNameVC = null;
                                    this.start();
                                    return;
                                } else {
                                    // 执行自动脚本的时候不允许被覆盖菜单
                                    if (eventManager != null
                                            && eventManager.inEventAutoPlay) {
                                        return;
                                    }
                                    GameController
                                            .showStatusBoard(SystemPan.OP_TASK_VIEW);
                                    // 设置快捷键可以进入游戏的标志位
                                    SystemPanController.isHotKeysEnter = true;
                                    return;
                                }
                            }
                        } else if (keyCode == Canvas.KEY_NUM3) {
                            // Key 3 in debug starts a battle with the first three enemies in the
                            // enemy table; normally it opens the goods view.
                            if (gameState == GAME_WALK) {
                                if (Config.debug) {
                                    Enemy.readEnemyData();
                                    gotoBattle(new short[] {
                                            Enemy.enNumArr[0],
                                            Enemy.enNumArr[1],
                                            Enemy.enNumArr[2], });
                                    return;
                                }
                                // 执行自动脚本的时候不允许被覆盖菜单
                                else {
                                    if (eventManager != null
                                            && eventManager.inEventAutoPlay) {
                                        return;
                                    }
                                    GameController
                                            .showStatusBoard(SystemPan.OP_Goods);
                                    // 设置快捷键可以进入游戏的标志位
                                    SystemPanController.isHotKeysEnter = true;
                                    return;
                                }
                            }
                        } else if (keyCode == Canvas.KEY_NUM0) {
                            // Key 0 in debug steps to the next scene in the list. Normally it
                            // enters specialSceneArr[0], saving scene, position and facing, or
                            // returns to the saved scene, where loadTeamRoles restores them.
                            if (gameState == GAME_WALK) {
                                if (Config.debug) {
                                    nextRolePos = -1;
                                    if (debugSceneIndex < GameData.sceneNumbers.length - 1) {
                                        debugSceneIndex += 1;
                                    } else {
                                        debugSceneIndex = 0;
                                    }
                                    GameData.sceneNum = GameData.sceneNumbers[debugSceneIndex];
                                    this.changeScene(GameData.sceneNum, (byte) 1);
                                    inChating = false;
                                    return;
                                } else {
                                    if (inHeadLeader) {
                                        SceneCanvas.self.showAlert(
                                                "\u6682\u4e0d\u80fd\u8fdb\u5165",
                                                true);
                                        return;
                                    }
                                    if ((eventManager != null && eventManager.inEventAutoPlay)
                                            || isJumping || isPushing
                                            || isChangeFlying
                                            || isChangePeopleing) {
                                        return;
                                    }
                                    byte place = 1;
                                    if (!inSpecialScene) {
                                        isGoToSpecialScene = true;
                                        sceneNum_beforeGoToSpecialScene = GameData.sceneNum;
                                        dir_beforeGoToSpecialScene = GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
                                        x_beforeGoToSpecialScene = GameData.teamRoles[GameData.firstRoleIndex].xPosition;
                                        y_beforeGoToSpecialScene = GameData.teamRoles[GameData.firstRoleIndex].yPosition;
                                        GameData.sceneNum = specialSceneArr[0];
                                        place = 1;
                                    } else {
                                        GameData.sceneNum = sceneNum_beforeGoToSpecialScene;
                                    }
                                    nextRolePos = -1;
                                    changeScene(GameData.sceneNum, place);
                                    return;
                                }
                            }
                        }
                        // Other keys go to the handler of the current gameState; walking falls
                        // through to GameController.
                        if (gameState == GAME_STATUS) {
                            SystemPanController.keyPressed(keyCode);
                        } else if (gameState == GAME_BATTLE) {
                            BattleController.keyPressed(keyCode);
                        } else if (gameState == 6) {
                            if (smsPan != null) {
                                smsPan.keyPressed(keyCode);
                            }
                        } else if (gameState == 7) {
                            if (gift != null) {
                                gift.keyPressed(keyCode);
                            }
                        } else if (gameState == GAME_SHOP) {
                            if (shop != null) {
                                shop.keyPressed(keyCode);
                            }
                        } else if (gameState == GAME_UP_EQUIP) {
                            if (upequip != null) {
                                upequip.keyPressed(keyCode);
                            }
                        } else {
                            GameController.keyPressed(keyCode);
                        }
                    }
                } else if (state == STATE_ENDING) {
                    // 后续剧情
                    if (storyEnd) {
                        if (endingType == 1) {
                            SceneCanvas.state = SceneCanvas.STATE_NONE;
                            endingBack = null;
                            state = STATE_NONE;
                            // 清空游戏数据
                            GameData.clearAllData();
                            // showMenu
                            Main.self.showMenu();
                        } else if (endingType == 2) {
                            SceneCanvas.state = SceneCanvas.STATE_PLAY;
                            state = STATE_GAMEING;
                            gameState = GAME_WALK;
                            endingBack = null;
                        }
                    } else {
                        storySpeed = 4;
                    }
                } else if (state == STATE_CHAPTER) {
                    if (chapter != null) {
                        chapter.keyPressed(keyCode);
                    }
                }
            }
        }
    }


	/** 事件管理器 */

	/** 精灵管理器 */


	/** 左上角显示的offset */
	/** 左上角显示的offset */

	/** 原点在屏幕的显示 */
	/** 原点在屏幕的显示 */

	/** 地图宽度 */
	/** 地图高度 */

	
	// Mouse event start


	public void pointerPressed(int x, int y) {
		// On a pay screen (state 3 of smsPan or buymoney) the touch goes to the pay service with
		// the panel offset added, or to the pay center's static handler when no service object
		// exists.
		if(smsservice != null && ((smsPan != null && smsPan.state == 3) || (buymoney != null && buymoney.state == 3))){
			smsservice.pointerPressed(x + (SceneCanvas.self.width - SystemPan.width) / 2, y + (SceneCanvas.self.height - SystemPan.height) / 2);
		}else if(smsPan != null && smsPan.state == 3 || buymoney != null && buymoney.state == 3){
			QQAndroidPayCenter.pointerPressed(x,y);
		}else{
			if (gameState == GAME_STATUS) {
				mouseStartX = x;
				mouseStartY = y;
			} else if(gameState == GAME_BATTLE){
				mouseStartX = x;
				mouseStartY = y;
			} else {
				// On the map the press is turned into map coordinates: windowX 200, touch x 50 and
				// offset 0 give 250.
				mouseStartX = windowX + x - offSenceX;
				mouseStartY = windowY + y - offSenceY;
			}
			
			mouseEndX = mouseStartX;
			mouseEndY = mouseStartY;
			
				System.out.println("按下(" + mouseStartX + "," + mouseStartY
						+ ")");
		}
	}

	public void pointerReleased(int x, int y) {
		// The release point is turned into map coordinates and the rectangle is normalised before
		// printing.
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
		// Dragging moves the end of the rectangle that debugPaint outlines.
		mouseEndX = windowX + x - offSenceX;
		mouseEndY = windowY + y - offSenceY;
	}

	// Mouse event end
	
	
	public void doInterFaceChat(String[] script, int beginIndex) {
		// Opens a one-line chat from script[beginIndex]. An optional next entry of 2 puts it at
		// the top, and four more entries give areaShow. For {"hi","2","0","0","100","50"} from 0
		// the box is on top with area {0,0,100,50}.
		inChating = true;
		
		if(chatBoard == null){
			chatBoard = new Chat();
		}

		String[] chatContent = {script[beginIndex]};
		chatBoard.chatArr = chatContent;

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

	/**
	 * Every script entry from startIndex becomes a chat line. The speaker comes from the current
	 * event object and is stopped and turned before the chat shows.
	 */
	public void doChat(String[] script, int startIndex) {
		if(chatBoard == null){
			chatBoard = new Chat();
		}
		
		Vector vc = new Vector();
		String[] chatContent = null;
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

		stopChatSprite();
		
		chatBoard.init();
		chatBoard.visible = true;
		inChating = true;

	}


	public void closeChat() {

		if (chatBoard != null) {
			chatBoard.close();
			chatBoard = null;
		}
		chatSprite = null;
		inChatArea = false;

		inChating = false;
	}

	/**
	 * Stops the speaker and marks it as in an event. Speakers of spriteType 2 or less turn toward
	 * the leader along the larger offset: leader at (100,200) and NPC at (100,150) gives yOffset
	 * 50, so facing 0.
	 */
	public void stopChatSprite() {
		if (eventManager.eventObj != null) {
			if (eventManager.eventObj.chatSprite != null) {
				eventManager.eventObj.chatSprite.stopAutoMove();
				eventManager.eventObj.chatSprite.inEvent = true;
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

					if (eventManager.eventObj.chatSprite.ani != null
							&& eventManager.eventObj.chatSprite.ani
									.getFrameLength(changeDir) != 0) {
						isChangeDir = true;
					}

					if (isChangeDir) {
						// The original facing is saved only once, while prevDirect is still
						// negative, so repeated chats keep the first value.
						if (eventManager.eventObj.chatSprite.prevDirect < 0) {
							eventManager.eventObj.chatSprite.prevDirect = eventManager.eventObj.chatSprite.currentDirect;
						}
						eventManager.eventObj.chatSprite.changeDirect(changeDir);
					}
				}
			}
		}

	}


	/**
	 * Runs each frame while doExecBattle is set. Unload mode or a boss battle flashes white for
	 * battleCounter frames; otherwise the encounter animation plays to its last frame. Then the
	 * scene is prepared and the Battle starts.
	 */
	private void enterBattle() {
		
		if(doExecBattle){
			boolean gotoBattle = false;
			// Held keys are dropped each frame, so no movement runs into the battle.
			SceneCanvas.self.pressedKey = null;
			if (Config.unloadBeforeBattle || battleEnemys != null) {
				// With battleCounter 5, fullwhite flips on five calls and the battle starts on the
				// fifth.
				fullwhite = !fullwhite;

				battleCounter--;

				if (battleCounter <= 0) {
					gotoBattle = true;
				}
			} else {
				// The first call only creates the animation at the leader; later calls advance it.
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

			
			if(gotoBattle){
				doExecBattle = false;
				
				fullwhite = false;
				battleAni = null;
				smsav = null;
				battle = null;
				
				// In unload mode this frees map and sprite images before the battle loads.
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
				// A null enemyIds lets Battle choose enemies itself; a fixed list marks a boss
				// battle.
				battle.enemyIds = battleEnemys;
				battle.roles = GameData.getBattleTeam();
				if (battleEnemys != null) {
					battle.bossBattle = true;
				}
				gameState = GAME_BATTLE;
				battle.start();	
				inBattleLoading = false;
			}
		
		}
		
	}

	/**
	 * Every script entry from startIndex is an enemy id: {"battle","3","7"} from 1 gives {3,7}.
	 */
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


	/**
	 * Only arms the transition; enterBattle does the switch over the following frames.
	 */
	private void gotoBattle(short[] enemys) {

		inBattleLoading = true;
		
		battleEnemys = enemys;

		battleCounter = 5;
		
		doExecBattle = true;
	}

	/**
	 * Cleans up after a battle, then returns to the map. A result of -1 ends flight. Story and
	 * must-lose battles refill HP and MP, and every battle role gets HP of at least 20 and at most
	 * its maximum.
	 */
	public void endBattle() {
		SceneCanvas.self.pressedKey = null;
		
		if (eventManager.battleResult == -1) {
			GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;

			inTaroma = false;
			inSky = false;

		}

		if (eventManager.storyBattle || eventManager.mustLose) {
			for (byte i = 0; i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i].battleRole) {
					// Index 3 holds current HP and index 5 current MP, matched with their maxima
					// here.
					GameData.teamRoles[i].statusData[3] = GameData.teamRoles[i]
							.getShowTotalHPMax();
					GameData.teamRoles[i].statusData[5] = GameData.teamRoles[i]
							.getShowTotalMPMax();
				}
			}
			eventManager.storyBattle = false;
			eventManager.mustLose = false;
		}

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

				if (GameData.teamRoles[i].spriteType != MySprite.SPTYPE_MAINROLE) {
					GameData.teamRoles[i].visible = false;

				}
			}
		}

		Main.self.stopMusic();

		battle.close();
		battle = null;

		returnScene();

	}


	/**
	 * Replaces every occurrence, for example replace("aXbX","X","XX") gives "aXXbXX".
	 */
	public static String replace(String str, String strIn, String strRep) {
		int start = 0;
		int index = 0;
		index = str.indexOf(strIn, start);
		while (index != -1) {
			int len = strIn.length();
			str = str.substring(0, index) + strRep
					+ str.substring(index + len, str.length());
			// continue after the inserted text so a replacement containing strIn is not rescanned
			start = index + strRep.length();
			index = str.indexOf(strIn, start);
		}
		return str;
	}

	/**
	 * Adds the boss to killedBossRoleId so later loads skip it. Type 2 plays a disappear
	 * animation, type 1 an EcEffect, type 3 removes it at once; paint resumes the script when the
	 * first two finish.
	 */
	public void bossFlash(short bossRoleId, int flashType) {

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

				if (flashType == 2) {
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
			// A boss not in the scene still resumes the script right away.
			eventManager.nextScript(0, 9);
		}

		
	}

	/**
	 * Removing the id lets loadSceneRoles spawn that role again on the next scene load.
	 */
	public void reliveRoleId(int RoleId) {
		GameData.killedBossRoleId = Tools.removeNumberFromShortArr(GameData.killedBossRoleId, RoleId);

		eventManager.nextScript(0, 10);
	}

	/**
	 * 开启全部的Npc的动作
	 */
	public void startAllNpcAutoWalk() {
		// NPCs in the team and sprites on other layers are left alone.
		for (int j = 0; spriteLayer != null && spriteLayer.sprites != null
				&& j < spriteLayer.sprites.length; j++) {
			if (spriteLayer.sprites[j] != null
					&& spriteLayer.sprites[j].layerType == 1) {
				byte spriteType = ((MySprite) spriteLayer.sprites[j]).spriteType;

				if (spriteType == MySprite.SPTYPE_NPC) {
					if(!Tools.intArrContain(GameData.teamIds, ((MySprite) spriteLayer.sprites[j]).id)){
						((MySprite) spriteLayer.sprites[j]).startAutoMove();
					}
				} else if (spriteType == MySprite.SPTYPE_ENEMYBOSS) {
					((MySprite) spriteLayer.sprites[j]).startAutoMove();
				}
			}
		}
	}

	/**
	 * Stops every NPC and enemy boss, team members included.
	 */
	private void stopAllNpcAutoWalk() {
		for (int j = 0; spriteLayer != null && spriteLayer.sprites != null
				&& j < spriteLayer.sprites.length; j++) {
			if (spriteLayer.sprites[j] != null
					&& spriteLayer.sprites[j].layerType == 1) {
				if (((MySprite) spriteLayer.sprites[j]).spriteType == MySprite.SPTYPE_NPC) {
					((MySprite) spriteLayer.sprites[j]).stopAutoMove();
				} else if (((MySprite) spriteLayer.sprites[j]).spriteType == MySprite.SPTYPE_ENEMYBOSS) {
					((MySprite) spriteLayer.sprites[j]).stopAutoMove();
				}
			}
		}
	}

	/**
	 * Frees scene images in unload mode, then opens a fresh equipment panel.
	 */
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
		gameState = GAME_UP_EQUIP;
	}


	/**
	 * Maps the action text to trade type and default title, and a non-empty shopName overrides the
	 * title. Scene images are freed first in unload mode.
	 */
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

		if (act.equals("买道具")) {
			shop.tradeType = Shop.TRADE_BUYITEM;
			shop.title = "买道具";
		} else if (act.equals("卖道具")) {
			shop.tradeType = Shop.TRADE_SELLITEM;
			shop.title = "卖道具";
		} else if (act.equals("买装备")) {
			shop.tradeType = Shop.TRADE_BUYEQUIP;
			shop.title = "买装备";
		} else if (act.equals("卖装备")) {
			shop.tradeType = Shop.TRADE_SELLEQUIP;
			shop.title = "卖装备";
		}

		if (shopName != null && !shopName.equals("")) {
			shop.title = shopName;
		}

		shop.fromState = fromState;
		shop.init();
		gameState = GAME_SHOP;
	}


	/**
	 * Draws the ending image at the top and the text in the clip below, raising the text by
	 * storySpeed each frame. Once the last line passes wordY - 10 the roll ends and a return
	 * prompt shows.
	 */
	private void drawGameEnd(Graphics g) {

		
		int wordY = 0;
		int wordH = SceneCanvas.self.height;
		if (endingBack != null) {
			g.drawImage(endingBack, SceneCanvas.self.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
			wordY = endingBack.getHeight();
			wordH = SceneCanvas.self.height - endingBack.getHeight();
		}

		g.setClip(0, wordY + 10, SceneCanvas.self.width, wordH);
		for (int i = 0; endingContentArr != null && i < endingContentArr.length; i++) {
			Tools.drawFontWithShadow(g, endingContentArr[i], endingStrX, endingStrY + i * Tools.FONT_ROW_SPACE, 0,
					0xFFFFFF, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

		if (!storyEnd) {
			if (SceneCanvas.self.threadStep % 1 == 0) {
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
					0x212121, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}


	/**
	 * Shows the chapter screen with a fade-in only when the chapter file yields chapter num;
	 * otherwise the Chapter is dropped.
	 */
	public void loadStartChapter(byte num) {
		chapter = new Chapter();

		boolean loaded = chapter.readFromFile("/data/chapter.txt", num);

		if (loaded) {
			setFadeEffect((byte) 0);
			state = STATE_CHAPTER;
		} else {
			chapter = null;
		}

	}


	/**
	 * Reads the ending text and optional background for endingNum. The text is split on "\r\n"
	 * within the screen width minus 30 and starts 5 px below the screen.
	 */
	public void loadGameWinRes(){
		String storyFile = Tools.readUTFFile("/data/story.txt");
		endingContent = Tools.getSubString(storyFile, "end" + endingNum + "Story:", "end" + endingNum + "StoryEnd");
		
		String backpath = Tools.getStrProperty(storyFile, "end" + endingNum + "Back");
		if(backpath != null && ! backpath.equals("")){
			endingBack = Pool.getImageFromPool(backpath, 0);
		}
		endingStrX = 15;
		endingContentArr = Tools.splitStr(endingContent, "\r\n", SceneCanvas.self.width - endingStrX * 2);
		endingContent = null;
		endingStrY = SceneCanvas.self.height + 5;
		// Each roll starts at the slow speed, also after an ending of type 2 went back to the map.
		storyEnd = false;
		storySpeed = 1;
	}


	/**
	 * Creates a new random group of clouds, between none and maxCount - 1. The first spawns right
	 * of the map at a random height, and the others are scattered within cloudOffXY of it in
	 * either direction.
	 */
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
		
		// With maxCount 3 this gives 0, 1 or 2 clouds; zero clouds count as all gone, so drawOther
		// asks again on the next frame.
		int count = Math.abs(SceneCanvas.ran.nextInt() % maxCount);
		
		cloudAni = new Animate[count];
		for(byte i = 0; i < count; i++){
			cloudAni[i] = new Animate();
			if(GameData.sceneNum == 1){
				int type = Math.abs(SceneCanvas.ran.nextInt() % 2);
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
			
			if(i == 0){
				xpos = groundWidth + Math.abs(SceneCanvas.ran.nextInt() % appearPosOff);
				ypos = Math.abs(SceneCanvas.ran.nextInt() % groundHeight);
			}else{
				xpos = cloudAni[0].xPosition + SceneCanvas.ran.nextInt() % cloudOffXY;
				ypos = cloudAni[0].yPosition + SceneCanvas.ran.nextInt() % cloudOffXY;
			}
			cloudAni[i].setPosition(xpos, ypos);
		}
	}


	/**
	 * For scenes whose naturalEffect is 1, clouds drift 3 px left per frame. Once every cloud is
	 * left of -appearPosOff/2 (-80 for 160) a new group is made.
	 */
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


	/**
	 * Picks one of FadeEffect.COUNT styles at random; 0 fades in, 1 fades out, and nothing happens
	 * without a FadeEffect.
	 */
	public void setFadeEffect(byte type){
		if(fadeeffect != null){
			int rnd = Math.abs(SceneCanvas.ran.nextInt() % FadeEffect.COUNT);

			if(type == 0){
				fadeeffect.setType(rnd);
				fadeeffect.setFadeIn();
			}else if(type == 1){
				fadeeffect.setType(rnd);
				fadeeffect.setFadeOut();
			}
		}
	}


	   /**
	    * Only in free scroll: event markers are drawn at their map positions, then a centred label
	    * whose second colour switches between a fixed value and 0 every 11 calls.
	    */
	   private void drawComeAndGoNote(Graphics g){
	    	if (!Config.freeScroll){
	    		return;
	    	}
	    	if (eventManager != null){
	    		g.translate(offSenceX, offSenceY);
				g.translate(-windowX, -windowY);
				eventManager.paintComeAndGoNote(g);
				g.translate(windowX, windowY);
				g.translate(-offSenceX, -offSenceY);
	        }
    		/**描述显示**/
    		int tColor = 0;
    		if (colorIndex == 0){
    			tColor = 0xF9963E;
    		}
    		if (colorTimeCount < 10){
    			colorTimeCount++;
    		}else{
    			colorTimeCount = 0;
    			colorIndex++;
    			if (colorIndex >= 2){
    				colorIndex = 0;
    			}
    		}
    		Tools.drawFontWithShadow(g, "查看地图中", SceneCanvas.self.width/2, SceneCanvas.self.height/2 - 10, 0xB51707, tColor, Graphics.TOP | Graphics.HCENTER);
	    }
    /**游戏状态**/


    /**某个角色**/
    public MySprite getSprite(short id) {
    	// Searches main and NPC sprites on the main layer, then the fly layer; the loops do not
    	// break, so the last match with that id wins.
    	MySprite role = null;
    	
    	for (short i = 0; this.spriteLayer != null && this.spriteLayer.sprites != null && i < this.spriteLayer.sprites.length; i++) {
    		if (this.spriteLayer.sprites[i] != null && this.spriteLayer.sprites[i].layerType == 1 && ((((MySprite)this.spriteLayer.sprites[i]).spriteType == MySprite.SPTYPE_MAINROLE) || (((MySprite)this.spriteLayer.sprites[i]).spriteType == MySprite.SPTYPE_NPC)) && ((MySprite)this.spriteLayer.sprites[i]).id == id) {
    			role = (MySprite)this.spriteLayer.sprites[i];
    		}
        }
    	if (role == null) {
    		for (short i = 0; this.spriteLayer != null && this.spriteLayer.flySprites != null && i < this.spriteLayer.flySprites.length; i++) {
                if (this.spriteLayer.flySprites[i] != null && this.spriteLayer.flySprites[i].layerType == 1 && ((((MySprite)this.spriteLayer.flySprites[i]).spriteType == MySprite.SPTYPE_MAINROLE) || (((MySprite)this.spriteLayer.flySprites[i]).spriteType == MySprite.SPTYPE_NPC)) && ((MySprite)this.spriteLayer.flySprites[i]).id == id) {
                	role = (MySprite)this.spriteLayer.flySprites[i];
                }
    		}
    	}
    	
    	return role;
    }
    
    /**
     * Returns the first team role of main type, or null when there is none.
     */
    public MySprite getMainRole() {
    	MySprite role = null;
    	for (byte i = 0; GameData.teamRoles != null && i < GameData.teamRoles.length; i++) {
    		if (GameData.teamRoles[i].spriteType == MySprite.SPTYPE_MAINROLE) {
    			role = GameData.teamRoles[i];
    			break;
    		}
    	}
    	return role;
    }
    
    /**
     * Returns the first team member with that id, or null.
     */
    public MySprite getTeamMemberRole(short id) {
    	MySprite role = null;
    	for (byte i = 0; GameData.teamRoles != null && i < GameData.teamRoles.length; i++) {
    		if (GameData.teamRoles[i].id == id) {
    			role = GameData.teamRoles[i];
    			break;
    		}
    	}
    	return role;
    }
    /**备份第一个角色区域像素数据**/
    public int[] getFirstRoleArea(int w, int h, int bgColor) {
    	// Renders the scene into a w by h image aligned on the leader, centred across with the
    	// bottom at the leader's feet, or 100 px above in the air. Then it copies the pixels row
    	// by row into an int array.
    	int[] rgb = new int[w*h];
    	
    	Image snapImage = Image.createImage(w, h);
    	Graphics g = snapImage.getGraphics();
    	//背景颜色
    	g.setColor(bgColor);
    	g.fillRect(0, 0, w, h);
    	
    	// Leader at map (300,200), window (200,100), w 40, h 60 gives an origin of (80,40).
    	short curClipX = (short)(GameData.teamRoles[GameData.firstRoleIndex].xPosition-this.windowX-w/2);
        short curClipY = (short)(GameData.teamRoles[GameData.firstRoleIndex].yPosition-this.windowY-h);
        
        if (GameData.teamRoles[GameData.firstRoleIndex].inSky) {
        	curClipY = (short)(GameData.teamRoles[GameData.firstRoleIndex].yPosition-this.windowY-100);
        }
        
        g.translate(-curClipX,-curClipY);
        /**地图层**/
        if (this.map != null) {
        	this.map.paintBackLayers(g, 0, 0);
        }
        
        if (this.spriteLayer != null) {
        	this.spriteLayer.paint(g, 0, 0);
        }
        
        if (this.map != null) {
        	this.map.paintFrontLayers(g, 0, 0);
        }
        
        if (this.spriteLayer != null) {
        	this.spriteLayer.paintFlyLayer(g, 0, 0);
        }
        
        g.translate(curClipX, curClipY);
        
    	for(int i = 0; i < h; i++) {
    		for (int j = 0; j < w; j++) {
    			// Pixel (j,i) lands at index i*w+j.
    			snapImage.getRGB(rgb, i*w+j, w, j, i, 1, 1);
    		}
    	}
    	
    	return rgb;
    }


    
    /**
     * 
     * @param g
     * @param type 0=上, 1=下
     */
    public static void drawMovePointAv(Graphics g, int startX, int startY, int width, int height, int count, int type, int x_speedType) {
    	/**初始化**/
    	if (av_point == null) {
    		// The first call only sets up particles and draws nothing. count, and the area given
    		// then, fix the set until clearMovePoint; later calls draw and move it.
    		av_point = new Animate[count];
    		av_xSpeed = new byte[count];
    		av_ySpeed = new byte[count];
    		for (short i = 0; i < av_point.length; i++) {
    			av_point[i] = new Animate();
				av_point[i].readFile("/movie/titlest01.av", 0);
				// Starts inside the area: startX + width minus a value from 0 to width-1, so width
				// 100 and remainder 30 gives startX + 70.
				av_point[i].xPosition = (short)(startX+width-Math.abs(SceneCanvas.ran.nextInt()%width));
				av_point[i].yPosition = (short)(startY+height-Math.abs(SceneCanvas.ran.nextInt()%height));
				av_point[i].setFrame(Math.abs(SceneCanvas.ran.nextInt()%av_point[i].getFrameLength()));
				/**x方向速度**/
				if (x_speedType == 0) {
					av_xSpeed[i] = 0;
				}else if (x_speedType == 1) {
					av_xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
				}else if (x_speedType == 2) {
					av_xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, -1);
				}else if (x_speedType == 3) {
					av_xSpeed[i] = (byte)MyTools.getRandInt(1, xMaxSpeed);
				}
				
				/**y方向速度**/
    			av_ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
    		}
    	}else {
    		for (short i = 0; i < av_point.length; i++) {
    			av_point[i].paint(g);
    			if (SceneCanvas.self.threadStep%2 == 0) {
					av_point[i].nextFrame(true);
				}
    			
    			// type 0 rises and type 1 falls, by a speed from 1 to yMaxSpeed.
    			if (type == 0) {
    				av_point[i].yPosition -= av_ySpeed[i];
    			}else if (type == 1) {
    				av_point[i].yPosition += av_ySpeed[i];
    			}
    			
    			/**x方向**/
    			if (SceneCanvas.self.threadStep%2 == 0) {
    				av_point[i].xPosition += av_xSpeed[i];
    			}
    			
    			/**Y速度**/
    			if (type == 0) {
    				/**向上跑**/
    				if (av_point[i].xPosition < startX || av_point[i].xPosition > startX+width || av_point[i].yPosition < startY) {
    					if (x_speedType == 0) {
    						av_xSpeed[i] = 0;
    						av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						av_point[i].yPosition = (short)(startY+height);
    					}else if (x_speedType == 1) {
    						av_xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
    						av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						av_point[i].yPosition = (short)(startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
    					}else if (x_speedType == 2) {
    						av_xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, -1);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						av_point[i].yPosition = (short)(startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
    						}else {
    							av_point[i].xPosition = (short)(startX+width);
    							av_point[i].yPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
    						}
    						
    					}else if (x_speedType == 3) {
    						av_xSpeed[i] = (byte)MyTools.getRandInt(1, xMaxSpeed);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						av_point[i].yPosition = (short)(startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
    						}else {
    							av_point[i].xPosition = (short)startX;
    							av_point[i].yPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
    						}
    					}
    					av_ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
    					
    				}
    			}else if (type == 1) {
    				/**向下跑**/
    				if (av_point[i].xPosition < startX || av_point[i].xPosition > startX+width || av_point[i].yPosition > startY+height) {
    					if (x_speedType == 0) {
    						av_xSpeed[i] = 0;
    						av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						av_point[i].yPosition = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));
    					}else if (x_speedType == 1) {
    						av_xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
    						av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						av_point[i].yPosition = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));

    					}else if (x_speedType == 2) {
    						av_xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, -1);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						av_point[i].yPosition = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));

    						}else {
    							av_point[i].xPosition = (short)(startX+width);
    							av_point[i].yPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
    						}
    						
    					}else if (x_speedType == 3) {
    						av_xSpeed[i] = (byte)MyTools.getRandInt(1, xMaxSpeed);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						av_point[i].yPosition = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));

    						}else {
    							av_point[i].xPosition = (short)startX;
    							av_point[i].yPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);

    						}
    					}
    					av_ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
    				}
    			}
			}
    	}
    }
    
    /**
     * 
     * @param g
     * @param type 0=上, 1=下
     */
    public static void drawMovePoint(Graphics g, int startX, int startY, int width, int height, int count, int type, int x_speedType) {
    	/**初始化**/
    	if (point == null) {
    		// Image version of drawMovePointAv with the same first-call set-up and respawn rules,
    		// using its own static arrays.
    		point = new Image[count];
    		xSpeed = new byte[count];
    		ySpeed = new byte[count];
    		xPos = new short[count];
    		yPos = new short[count];
    		for (short i = 0; i < point.length; i++) {
    			
				point[i] = Pool.getImageFromPool("/movie/titlest02.png", 0);
				xPos[i] = (short)(startX+width-Math.abs(SceneCanvas.ran.nextInt()%width));
				yPos[i] = (short)(startY+height-Math.abs(SceneCanvas.ran.nextInt()%height));
				/**x方向速度**/
				if (x_speedType == 0) {
					xSpeed[i] = 0;
				}else if (x_speedType == 1) {
					xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
				}else if (x_speedType == 2) {
					xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, -1);
				}else if (x_speedType == 3) {
					xSpeed[i] = (byte)MyTools.getRandInt(1, xMaxSpeed);
				}
				
				/**y方向速度**/
    			ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
    		}
    	}else {
    		for (short i = 0; i < point.length; i++) {
    			g.drawImage(point[i], xPos[i], yPos[i], Graphics.TOP | Graphics.LEFT);
    			if (type == 0) {
    				yPos[i] -= ySpeed[i];
    			}else if (type == 1) {
    				yPos[i] += ySpeed[i];
    			}
    			
    			/**x方向**/
    			if (SceneCanvas.self.threadStep%2 == 0) {
    				xPos[i] += xSpeed[i];
    			}
    			
    			/**Y速度**/
    			if (type == 0) {
    				/**向上跑**/
    				if (xPos[i] < startX || xPos[i] > startX+width || yPos[i] < startY) {
    					if (x_speedType == 0) {
    						xSpeed[i] = 0;
    						xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						yPos[i] = (short)(startY+height);
    					}else if (x_speedType == 1) {
    						xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
    						xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						yPos[i] = (short)(startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
    					}else if (x_speedType == 2) {
    						xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, -1);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						yPos[i] = (short)(startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
    						}else {
    							xPos[i] = (short)(startX+width);
    							yPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
    						}
    						
    					}else if (x_speedType == 3) {
    						xSpeed[i] = (byte)MyTools.getRandInt(1, xMaxSpeed);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						yPos[i] = (short)(startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
    						}else {
    							xPos[i] = (short)startX;
    							yPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
    						}
    					}
    					ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
    					
    				}
    			}else if (type == 1) {
    				/**向下跑**/
    				if (xPos[i] < startX || xPos[i] > startX+width || yPos[i] > startY+height) {
    					if (x_speedType == 0) {
    						xSpeed[i] = 0;
    						xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						yPos[i] = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));
    					}else if (x_speedType == 1) {
    						xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
    						xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						yPos[i] = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));

    					}else if (x_speedType == 2) {
    						xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, -1);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						yPos[i] = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));

    						}else {
    							xPos[i] = (short)(startX+width);
    							yPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
    						}
    						
    					}else if (x_speedType == 3) {
    						xSpeed[i] = (byte)MyTools.getRandInt(1, xMaxSpeed);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						yPos[i] = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));

    						}else {
    							xPos[i] = (short)startX;
    							yPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);

    						}
    					}
    					ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
    				}
    			}
			}
    	}
    }
    
    /**
     * Releases both particle sets, so the next draw call builds a new one.
     */
    public static void clearMovePoint() {
    	point = null;
    	av_ySpeed = null;
    	av_xSpeed = null;
    	ySpeed = null;
    	xSpeed = null;
    	yPos = null;
    	xPos = null;
    	av_point = null;
    }


    /**查看地图条件检查**/
    public boolean checkStartFly() {
    	// Allowed when no allowFly table exists; otherwise only when the scene is listed and its
    	// entry is 1.
    	boolean allow = true;
    	
    	if (GameData.allowFly != null) {
    		short index = GameData.getSceneNumberIndex(GameData.sceneNum);
    		if (index < 0) {
    			/**未发现当前场景，不允许**/
        		allow = false;
        	}else {
        		if (GameData.allowFly[index] != 1) {
        			allow = false;
        		}
        	}
    	}
    	
    	return allow;
    }
    /**
     * True when the leader's block overlaps nothing.
     */
    public boolean checkEndFly() {
    	return !(GameData.teamRoles[GameData.firstRoleIndex].checkBoxCollision(GameData.teamRoles[GameData.firstRoleIndex].getBlock(1), null));
    }
    
    
    /**
     * Reuses or creates the SMS panel, switches gameState to 6 and passes the purchase details to
     * it.
     */
    public void externalSms(int smstype, String smsInfo, int needMoney, int giveMoney, byte fromState, byte buyType) {
    	if (this.smsPan == null) {
   		 this.smsPan = new SmsPan();
   	 }
       this.gameState = 6;
       this.smsPan.type = (byte)smstype;
       this.smsPan.fromState = fromState;
       this.smsPan.buyType = buyType;
       this.smsPan.needMoney = needMoney;
       this.smsPan.giveMoney = giveMoney;
       this.smsPan.external = smsInfo;
       
       this.smsPan.getBuyInfotext(this.smsPan.type);
   }


	/**
	 * Idle animation for the team. In flying mode it first plays a pending transform to its last
	 * frame and resumes the script. On foot, roles with four or fewer acts rest on frame 0, and
	 * others switch to the standing act for their facing.
	 */
	private void teamStand(){
		if(inTaroma){
			if(isChangeFlying){
				if(GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame()<GameData.teamRoles[GameData.firstRoleIndex].ani.getFrameLength()-1){
					if(SceneCanvas.self.threadStep%2==0){
						GameData.teamRoles[GameData.firstRoleIndex].ani.nextFrame(false);
					}
				} else {
					// End of the transform into flight: act 0 and the script resumes.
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
					// End of the transform back: on-foot body, facing 0 and the script resumes.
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
				if(GameData.teamRoles[i].ani.getActLength()<=4){
					GameData.teamRoles[i].setFrame(0);
				}else {
					if(GameData.teamRoles[i].currentDirect==0)
						GameData.teamRoles[i].changeDirect(MySprite.DIR_STAND_DOWN);
					else if(GameData.teamRoles[i].currentDirect==1)
						GameData.teamRoles[i].changeDirect(MySprite.DIR_STAND_UP);
					else if(GameData.teamRoles[i].currentDirect==2)
						GameData.teamRoles[i].changeDirect(MySprite.DIR_STAND_LEFT);
					else if(GameData.teamRoles[i].currentDirect==3)
						GameData.teamRoles[i].changeDirect(MySprite.DIR_STAND_RIGHT);
					if(SceneCanvas.self.threadStep%GameData.frameStep==0){
						GameData.teamRoles[i].nextFrame(true);
					}
				}
			}
		}
	}

	/**
	 * Shows the task marker over the NPC given in Task.types[index][1]. Its act is the player's
	 * state for that task, or 0 when the task is not held.
	 */
	public void updataTaskSign(int taskNum){
		Task.readInitData();
		short numIndex = Task.getTaskNumberIndex(taskNum);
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
	/**
	 * Teleport sequence: the disappear animation at the source, then the camera moves to
	 * loadSpriteData[1],[2], then locateWindow starts the appear animation and the sprite spawns.
	 * Until an animation is set, each call keeps setting that camera focus.
	 */
	private void drawTeleport(Graphics g){
		if(!teleport||!allowAppear)
			return;
		if(disappearIng&&disappearAni!=null){
			disappearAni.paint(g);
			
			if(SceneCanvas.self.threadStep%2==0){
				if(disappearAni.getFrame()<disappearAni.getFrameLength()-1){
					disappearAni.nextFrame(false);
				}else {
					disappearIng = false;
					disappearAni = null;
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
	/**
	 * A play count of 3 plays the effect three times. After the last play the slot is cleared and
	 * the script resumes, and the arrays are dropped once every slot is empty.
	 */
	private void drawMapEffect(Graphics g){
		boolean mapAniNotNull = false;
		for(byte i=0;mapAniArr!=null&&i<mapAniArr.length;i++){
			if(mapAniArr[i]!=null){
				mapAniArr[i].paint(g);
				if(SceneCanvas.self.threadStep%2==0){
					if(mapAniArr[i].getFrame()<mapAniArr[i].getFrameLength()-1){
						mapAniArr[i].nextFrame(false);
					}else {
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
		if(mapAniArr!=null&&!mapAniNotNull){
			mapAniPlayCountArr = null;
			mapAniArr = null;
		}
	}
	/**
	 * Draws five touch icons in a row 10 px from the top and records their touch areas. Slot width
	 * is the larger of a quarter of the sprite sheet and the shop icon, plus 10; 50 px slots on a
	 * 320 px screen start at x 35.
	 */
	private void drawTouch7And9(Graphics g){
		if(img_fly==null||img_zeroBottom==null){
			img_fly = Pool.getImageFromPool("/sys/button05.png", 0);
			img_zeroBottom = Pool.getImageFromPool("/sys/0button.png", 0);
		}
		if(img_shopIcon==null){
			img_shopIcon = Pool.getImageFromPool("/sys/shopbutton.png", 0);
		}
		if(img_fly!=null&&img_shopIcon!=null&&img_zeroBottom!=null){
			int space_x = (img_fly.getWidth()/4>img_shopIcon.getWidth()?img_fly.getWidth()/4:img_shopIcon.getWidth())+10;
			int h_icon = img_fly.getHeight()/2>img_shopIcon.getHeight()?img_fly.getHeight()/2:img_shopIcon.getHeight();
			int x_left = (SceneCanvas.self.width-space_x*5)/2;
			int y_top = 10;
			MyTools.drawClipImg(g, img_fly, img_fly.getWidth()/4, img_fly.getHeight()/2, 0, x_left, y_top, Graphics.TOP | Graphics.LEFT, 0);
			MyTools.touchAreaOfLeftSoft = new int[]{x_left,y_top,space_x,h_icon};
			MyTools.drawClipImg(g, img_fly, img_fly.getWidth()/4, img_fly.getHeight()/2, 2, x_left+space_x, y_top, Graphics.TOP | Graphics.LEFT, 0);
			MyTools.touchAreaOf7 = new int[]{x_left+space_x,y_top,space_x,h_icon};
			// The third icon shows its enabled frame only when the scene allows flight and flights
			// remain.
			if(checkStartFly()&&SmsPan.buyFlyTimes>0){
				MyTools.drawClipImg(g, img_fly, img_fly.getWidth()/4, img_fly.getHeight()/2, 3, x_left+space_x*2, y_top, Graphics.TOP | Graphics.LEFT, 0);
			}else {
				MyTools.drawClipImg(g, img_fly, img_fly.getWidth()/4, img_fly.getHeight()/2, 7, x_left+space_x*2, y_top, Graphics.TOP | Graphics.LEFT, 0);
			}
			MyTools.touchAreaOf9 = new int[]{space_x*2+x_left,y_top,space_x,h_icon};
			g.drawImage(img_zeroBottom, space_x*3+x_left, y_top, Graphics.TOP | Graphics.LEFT);
			MyTools.touchAreaOf0 = new int[]{space_x*3+x_left,y_top,space_x,h_icon};
			g.drawImage(img_shopIcon, space_x*4+x_left, y_top, Graphics.TOP | Graphics.LEFT);
			MyTools.touchAreaOfRightSoft = new int[]{space_x*4+x_left,y_top,space_x,h_icon};
		}
	}
	/**
	 * Scene name top left, score at top right, and the name of the NPC in talk range below the
	 * scene name.
	 */
	private void drawSceneNameEtc(Graphics g){
		byte off = 10;
		short sceneNumberIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
		if(sceneNumberIndex>=0){
			String str = GameData.sceneName[sceneNumberIndex];
			if(!"".equals(str)){
				Tools.drawFontWithShadow(g, str, off, off, 0xFFF0BF, 0x793F1D, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The score animation is loaded on the first call and only drawn from the next call on.
		if(scoreAv==null){
			scoreAv = new Animate();
			scoreAv.readFile("/sys/menusc01.av", "/sys/pics", 0);
		}else {
			MyTools.loadNumberImg(4);
			scoreAv.setPosition(SceneCanvas.self.width-off-12,25);
			scoreAv.paint(g);
			Tools.drawNumberImage(g, GameData.getScoreTotal(), SceneCanvas.self.width-off-12-10, off, MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.TOP | Graphics.RIGHT);
			if(SceneCanvas.self.threadStep%2==0){
				scoreAv.nextFrame(true);
			}
		}
		if(inChatArea&&chatSprite!=null){
			short roleNumberIndex = GameData.getRoleNumberIndex(chatSprite.id);
			if(roleNumberIndex>=0){
				String str = GameData.roleNames[roleNumberIndex];
				int nameWidth = Tools.myFont.stringWidth(str)+20;
				if(!"".equals(str)){
					Tools.drawFontWithShadow(g, str, off, 40, 0xFAFF50, 0x010101, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
	/**
	 * Loads the leader's body. On foot scene 1 uses a fixed world-map body at speed 3, other
	 * scenes the role's own body at speed 5, and it reloads only when the path changes or in
	 * unload mode. In flight it loads the flying body at speed 6 and hides the followers.
	 */
	public void changeBody(int x,int y, int dir){
		String newAvPath = null;
		if(!inTaroma){
			String oldAvPath = null;
			if(GameData.teamRoles[GameData.firstRoleIndex].ani!=null&&GameData.teamRoles[GameData.firstRoleIndex].ani.av!=null)
				oldAvPath = GameData.teamRoles[GameData.firstRoleIndex].ani.av.filepath;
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
			GameData.teamRoles[GameData.firstRoleIndex].changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect%4);
			GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
			if(!GameData.teamRoles[GameData.firstRoleIndex].ani.av.filepath.equals(oldAvPath)){
				GameData.teamRoles[GameData.firstRoleIndex].updateSize();
			}
			for(byte i=0;i<GameData.teamRoles.length;i++){
				if(i!=GameData.firstRoleIndex)
					GameData.teamRoles[i].visible = false;
			}
		}
		// Placement, facing 0 to 3 and the followers' coordinates are reset in every case.
		GameData.teamRoles[GameData.firstRoleIndex].setPosition(x, y);
		GameData.teamRoles[GameData.firstRoleIndex].changeDirect(dir%4);
		GameData.teamRoles[GameData.firstRoleIndex].initFollowCoord();
		GameData.updateTeamPosition();
	}
	/**
	 * Only in unload mode: frees map and sprite images and sets notLoadPlayPosition, so the next
	 * loadScene just reloads them.
	 */
	public void clearRes(){
		if(Config.unloadBeforeBattle){
			gameState = GAME_WALK;
			map.clearImages();
			spriteLayer.clearBuildings();
			spriteLayer.clearSprites();
			notLoadPlayPosition = true;
		}
	}
	/**
	 * Sets the scene, resets the leader's crossing and flight flags, and picks entry pos, 1-based,
	 * from the connection data. Then it fades out, or starts loading directly when no FadeEffect
	 * exists.
	 */
	public void changeScene(short sceneNum, byte pos){
		GameData.sceneNum = sceneNum;
		if(GameData.teamRoles!=null){
			GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;
			GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
		}
		if(pos>0){
			GameData.getSceneChangeLib();
			if(GameData.allSceneConnect!=null){
				int sceneNumberIndex = GameData.getChangeSceneNumberIndex(sceneNum);
				if(sceneNumberIndex>=0){
					firstRolePosDir = GameData.allScenefirstRolePosDir[sceneNumberIndex];
					// pos 2 uses firstRolePosDir[1].
					if(firstRolePosDir!=null)
						GameData.roleScenePosition = firstRolePosDir[pos-1];
				}
			}
		}
		if(fadeeffect!=null)
			setFadeEffect((byte) 1);
		else start();
		doExecBattle = false;
		inBattleLoading = false;
		inTaroma = false;
		inSky = false;
	}
	/**
	 * Refreshes markers for tasks of type 2 that can be accepted, when their third entry is
	 * non-zero or they are not yet finished.
	 */
	private void updataBonusTask(){
		Task.readInitData();
		for(short k=0;Task.numbers!=null&&k<Task.numbers.length;k++){
			if(Task.types!=null&&Task.types[k]!=null&&Task.types[k][0]==2&&((Task.types[k].length>=3&&(Task.types[k].length<3||Task.types[k][2]!=0))||!Tools.intArrContain(Task.finishedTaskNums, Task.numbers[k]))){
				if(Task.isAllowAccept(Task.numbers[k])){
					updataTaskSign(Task.numbers[k]);
				}
			}
		}
	}
	/**
	 * Resets statics and references kept between games, so a new game starts without the previous
	 * scene or panels.
	 */
	public void clearData(){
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
		// Cents to text: 234 gives "2.34", 230 gives "2.3", 205 gives "2.05", 200 gives "2".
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



	// Moves the lead role towards the jump target, holding the airborne frame
	// long enough to cover the jump distance.
	private void jump() {
		if (isJumping && jumpdata != null) {
			int[] objPos = {Tools.str2short(jumpdata[2]),
					Tools.str2short(jumpdata[3])};
			// The first call picks the jump act (direction + 8 for kind 1, + 12 for kind 2) and
			// measures distance along the jump direction.
			if (distance == 0) {
				if (Tools.str2short(jumpdata[1]) == 1) {
					GameData.teamRoles[GameData.firstRoleIndex]
							.changeDirect(Tools.str2short(jumpdata[0]) + 8);
					GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
				} else if (Tools.str2short(jumpdata[1]) == 2) {
					GameData.teamRoles[GameData.firstRoleIndex]
							.changeDirect(Tools.str2short(jumpdata[0]) + 12);
					GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
				}
				if (Tools.str2short(jumpdata[0]) == 0) {
					distance = objPos[1]
							- GameData.teamRoles[GameData.firstRoleIndex].yPosition;
				} else if (Tools.str2short(jumpdata[0]) == 1) {
					distance = GameData.teamRoles[GameData.firstRoleIndex].yPosition
							- objPos[1];
				} else if (Tools.str2short(jumpdata[0]) == 2) {
					distance = GameData.teamRoles[GameData.firstRoleIndex].xPosition
							- objPos[0];
				} else if (Tools.str2short(jumpdata[0]) == 3) {
					distance = objPos[0]
							- GameData.teamRoles[GameData.firstRoleIndex].xPosition;
				}
			}
			// Moves 3 px per frame on each axis and snaps onto the target when closer than that.
			byte runSpeed = 3;
			if (objPos[0] < GameData.teamRoles[GameData.firstRoleIndex].xPosition) {
				if (GameData.teamRoles[GameData.firstRoleIndex].xPosition
						- runSpeed >= objPos[0]) {
					GameData.teamRoles[GameData.firstRoleIndex].xPosition -= runSpeed;
				} else {
					GameData.teamRoles[GameData.firstRoleIndex].xPosition -= GameData.teamRoles[GameData.firstRoleIndex].xPosition
							- objPos[0];
				}
			} else if (GameData.teamRoles[GameData.firstRoleIndex].xPosition
					+ runSpeed <= objPos[0]) {
				GameData.teamRoles[GameData.firstRoleIndex].xPosition += runSpeed;
			} else {
				GameData.teamRoles[GameData.firstRoleIndex].xPosition += objPos[0]
						- GameData.teamRoles[GameData.firstRoleIndex].xPosition;
			}
			if (objPos[1] < GameData.teamRoles[GameData.firstRoleIndex].yPosition) {
				if (GameData.teamRoles[GameData.firstRoleIndex].yPosition
						- runSpeed >= objPos[1]) {
					GameData.teamRoles[GameData.firstRoleIndex].yPosition -= runSpeed;
				} else {
					GameData.teamRoles[GameData.firstRoleIndex].yPosition -= GameData.teamRoles[GameData.firstRoleIndex].yPosition
							- objPos[1];
				}
			} else if (GameData.teamRoles[GameData.firstRoleIndex].yPosition
					+ runSpeed <= objPos[1]) {
				GameData.teamRoles[GameData.firstRoleIndex].yPosition += runSpeed;
			} else {
				GameData.teamRoles[GameData.firstRoleIndex].yPosition += objPos[1]
						- GameData.teamRoles[GameData.firstRoleIndex].yPosition;
			}
			int frameLen = GameData.teamRoles[GameData.firstRoleIndex].ani
					.getFrameLength();
			if (Tools.str2short(jumpdata[1]) == 1) {
				// Frames to hold the airborne frame: kind 1, distance 60 and 12 frames give (60 -
				// 12 - 3*3) / 3 = 13, at least 1.
				int timecontinueFrame = (distance - 12 - (frameLen - 5 - 4)
						* runSpeed)
						/ runSpeed;
				if (timecontinueFrame <= 0) {
					timecontinueFrame = 1;
				}
				if (GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame() >= 4
						&& curTimecontinueFrame < timecontinueFrame) {
					if (GameData.teamRoles[GameData.firstRoleIndex].ani
							.getFrame() == 4) {
						curTimecontinueFrame++;
					}
				} else {
					GameData.teamRoles[GameData.firstRoleIndex]
							.nextFrame(false);
				}
			} else if (Tools.str2short(jumpdata[1]) == 2) {
				int timecontinueFrame = (distance - 15 - (frameLen - 6 - 4)
						* runSpeed)
						/ runSpeed;
				if (timecontinueFrame <= 0) {
					timecontinueFrame = 1;
				}
				if (GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame() >= 5
						&& curTimecontinueFrame < timecontinueFrame) {
					if (GameData.teamRoles[GameData.firstRoleIndex].ani
							.getFrame() == 5) {
						curTimecontinueFrame++;
					}
				} else {
					GameData.teamRoles[GameData.firstRoleIndex]
							.nextFrame(false);
				}
			}
			// The jump ends only at the target on the last frame; the leader then takes the
			// standing act for the direction and followers are reset.
			if (objPos[0] == GameData.teamRoles[GameData.firstRoleIndex].xPosition
					&& objPos[1] == GameData.teamRoles[GameData.firstRoleIndex].yPosition
					&& GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame() == GameData.teamRoles[GameData.firstRoleIndex].ani
							.getFrameLength() - 1) {
				eventManager.inJumpArea = false;
				eventManager.jumpEvent = null;
				curTimecontinueFrame = 0;
				distance = 0;
				isJumping = false;
				jumpdata = null;
				GameData.teamRoles[GameData.firstRoleIndex]
						.changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect
								% 4 + 4);
				GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
				GameData.teamRoles[GameData.firstRoleIndex].initFollowCoord();
				GameData.updateTeamPosition();
			}
		}
	}

	private void push() {
		// Moves pushedObject 4 px per frame in the leader's facing. Objects with otherData 1 stop
		// before 20 px. A collision with a switch slides the object onto it; otherwise a collision
		// ends the push.
		if (isPushing && pushedObject != null) {
			int dir_firstRole = GameData.teamRoles[GameData.firstRoleIndex].currentDirect % 4;
			int distance_move = 20;
			int speed_move = 4;
			boolean isPushedObjectStartMove = true;
			// Limited push from y 100 downward: target 120, steps to 104, 108, 112 and 116, then
			// 120 is not below 120 so it stops.
			if (pushedObject.otherData == 1 && !isSetObjPos) {
				if (dir_firstRole == 0) {
					pushToY = pushedObject.yPosition + distance_move;
				} else if (dir_firstRole == 1) {
					pushToY = pushedObject.yPosition - distance_move;
				} else if (dir_firstRole == 2) {
					pushToX = pushedObject.xPosition - distance_move;
				} else if (dir_firstRole == 3) {
					pushToX = pushedObject.xPosition + distance_move;
				}
				isSetObjPos = true;
			}
			// With a push act the object waits until the leader's animation reaches frame 7.
			if (GameData.teamRoles[GameData.firstRoleIndex].ani.getActID() >= 16) {
				if (GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame() < 7) {
					isPushedObjectStartMove = false;
				}
				GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame();
				GameData.teamRoles[GameData.firstRoleIndex].ani.getFrameLength();
				if (SceneCanvas.self.threadStep % 2 == 0) {
					GameData.teamRoles[GameData.firstRoleIndex]
							.nextFrame(false);
				}
			}
			short[] curBlock = pushedObject.getBlock(1);
			if (isPushedObjectStartMove) {
				// Stretch the collision boxes in the push direction to test the next step.
				if (dir_firstRole == 0) {
					if (curBlock != null) {
						for (int i = 0; i < curBlock.length; i += 4) {
							curBlock[i + 3] = (short) (curBlock[i + 3] + speed_move);
						}
					}
				} else if (dir_firstRole == 1) {
					if (curBlock != null) {
						for (int i = 0; i < curBlock.length; i += 4) {
							curBlock[i + 1] = (short) (curBlock[i + 1] - speed_move);
							curBlock[i + 3] = (short) (curBlock[i + 3] + speed_move);
						}
					}
				} else if (dir_firstRole == 2) {
					if (curBlock != null) {
						for (int i = 0; i < curBlock.length; i += 4) {
							curBlock[i] = (short) (curBlock[i] - speed_move);
							curBlock[i + 2] = (short) (curBlock[i + 2] + speed_move);
						}
					}
				} else if (dir_firstRole == 3) {
					if (curBlock != null) {
						for (int i = 0; i < curBlock.length; i += 4) {
							curBlock[i + 2] = (short) (curBlock[i + 2] + speed_move);
						}
					}
				}
				// Enemy bosses do not block a pushed object.
				MyLayer[] excludeSprite = null;
				short i = 0;
				while (spriteLayer != null && spriteLayer.sprites != null
						&& i < spriteLayer.sprites.length) {
					if (spriteLayer.sprites[i] != null
							&& spriteLayer.sprites[i].layerType == 1) {
						byte spriteType = ((MySprite) spriteLayer.sprites[i]).spriteType;
						if (spriteType == MySprite.SPTYPE_ENEMYBOSS) {
							excludeSprite = MyTools.addToMyLayerArr(
									excludeSprite, spriteLayer.sprites[i]);
						}
					}
					i++;
				}
				boolean haveCollision = pushedObject.checkBoxCollision(
						curBlock, excludeSprite);
				boolean isAllowMove = false;
				if (!haveCollision) {
					if (dir_firstRole == 0) {
						if (pushedObject.otherData == 1) {
							if (pushedObject.yPosition + speed_move < pushToY) {
								isAllowMove = true;
							}
						} else {
							isAllowMove = true;
						}
						if (isAllowMove) {
							pushedObject.setPosition(pushedObject.xPosition,
									pushedObject.yPosition + speed_move);
						}
					} else if (dir_firstRole == 1) {
						if (pushedObject.otherData == 1) {
							if (pushedObject.yPosition - speed_move > pushToY) {
								isAllowMove = true;
							}
						} else {
							isAllowMove = true;
						}
						if (isAllowMove) {
							pushedObject.setPosition(pushedObject.xPosition,
									pushedObject.yPosition - speed_move);
						}
					} else if (dir_firstRole == 2) {
						if (pushedObject.otherData == 1) {
							if (pushedObject.xPosition - speed_move > pushToX) {
								isAllowMove = true;
							}
						} else {
							isAllowMove = true;
						}
						if (isAllowMove) {
							pushedObject.setPosition(pushedObject.xPosition
									- speed_move, pushedObject.yPosition);
						}
					} else if (dir_firstRole == 3) {
						if (pushedObject.otherData == 1) {
							if (pushedObject.xPosition + speed_move < pushToX) {
								isAllowMove = true;
							}
						} else {
							isAllowMove = true;
						}
						if (isAllowMove) {
							pushedObject.setPosition(pushedObject.xPosition
									+ speed_move, pushedObject.yPosition);
						}
					}
					if (isAllowMove) {
						if (pushedObject.ani != null) {
							pushedObject.ani.setAct(dir_firstRole + 2);
						}
					} else {
						if (pushedObject.ani != null) {
							pushedObject.ani.setAct(0);
							pushedObject.ani.setFrame(0);
						}
					}
				} else if (pushedObject.spriteOfTouch != null) {
					// A switch is a layer 4 sprite. The object first slides at 2 px to 10 px above
					// the switch's lower point, then sinks 1 px per frame to switch y + 20, where
					// the push completes and the switch opens.
					if (pushedObject.spriteOfTouch.layerType == 4) {
						// Pushed onto a switch: slide onto it, then sink down to press it.
						isAllowMove = true;
						Switch switchOfTouch = (Switch) pushedObject.spriteOfTouch;
						byte distance_toUp = 10;
						if (!isPressing) {
							int[] objPos = {switchOfTouch.xPosition,
									switchOfTouch.yPosition + 20
											- distance_toUp};
							if (objPos[0] == pushedObject.xPosition
									&& objPos[1] == pushedObject.yPosition) {
								isPressing = true;
							}
							byte runSpeed = 2;
							int x_distance_move = 0;
							int y_distance_move = 0;
							if (objPos[0] < pushedObject.xPosition) {
								if (pushedObject.xPosition - runSpeed >= objPos[0]) {
									x_distance_move -= runSpeed;
								} else {
									x_distance_move -= pushedObject.xPosition
											- objPos[0];
								}
							} else if (pushedObject.xPosition + runSpeed <= objPos[0]) {
								x_distance_move += runSpeed;
							} else {
								x_distance_move += objPos[0]
										- pushedObject.xPosition;
							}
							if (objPos[1] < pushedObject.yPosition) {
								if (pushedObject.yPosition - runSpeed >= objPos[1]) {
									y_distance_move -= runSpeed;
								} else {
									y_distance_move -= pushedObject.yPosition
											- objPos[1];
								}
							} else if (pushedObject.yPosition + runSpeed <= objPos[1]) {
								y_distance_move += runSpeed;
							} else {
								y_distance_move += objPos[1]
										- pushedObject.yPosition;
							}
							pushedObject.setPosition(pushedObject.xPosition
									+ x_distance_move, pushedObject.yPosition
									+ y_distance_move);
						} else if (pushedObject.yPosition < switchOfTouch.yPosition
								+ 20) {
							pushedObject.setPosition(pushedObject.xPosition,
									pushedObject.yPosition + 1);
						} else {
							isPressing = false;
							isAllowMove = false;
							if (pushedObject.ani != null) {
								pushedObject.ani.setAct(1);
								pushedObject.ani.setFrame(0);
							}
							// Solved objects and opened switches are recorded once, so later loads
							// show them done.
							if (!Tools.intArrContain(PushObject.okPushObject,
									pushedObject.id)) {
								PushObject.okPushObject = Tools
										.addToShortArr(
												PushObject.okPushObject,
												pushedObject.id);
								PushObject.addPos_PushObject(pushedObject);
							}
							switchOfTouch.state = Switch.STATE_OPEN;
							if (!Tools.intArrContain(Switch.openedSwitch,
									switchOfTouch.id)) {
								Switch.openedSwitch = Tools.addToShortArr(
										Switch.openedSwitch, switchOfTouch.id);
							}
						}
					} else if (pushedObject.showType != 1
							&& pushedObject.ani != null) {
						pushedObject.ani.setAct(1);
						pushedObject.ani.setFrame(0);
					}
				} else if (pushedObject.showType != 1 && pushedObject.ani != null) {
					pushedObject.ani.setAct(1);
					pushedObject.ani.setFrame(0);
				}
				// When the push ends the position is saved for objects with savePos 1, the leader
				// stands, and doors are checked. With no door opening, customFocusComplete goes
				// false, so locateWindow runs its arrival step once the camera settles.
				if (!isAllowMove) {
					inPushArea = false;
					isPushing = false;
					isSetObjPos = false;
					if (pushedObject.savePos == 1) {
						PushObject.addPos_PushObject(pushedObject);
					}
					GameData.teamRoles[GameData.firstRoleIndex]
							.changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect
									% 4 + 4);
					GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
					checkDoorOpen();
					if (doorSprite_open == null) {
						customFocusComplete = false;
						customFocus = false;
						focusSprite = null;
					}
				}
			}
		}
	}

	/**
	 * Builds switches and doors for this scene; the type column picks the image path from
	 * imgPathArr rows {type, path}. Switch and door state come from the opened lists. Returns null
	 * when neither table exists.
	 */
	private Vector loadSwitchAndDoor() {
		Switch.readSwitchDoorData();
		Vector switchVc;
		if (Switch.switchSceneNoArr == null && Switch.doorSceneNoArr == null) {
			switchVc = null;
		} else {
			switchVc = new Vector();
			short i;
			if (Switch.switchSceneNoArr != null) {
				i = (short) 0;
				while (i < Switch.switchSceneNoArr.length) {
					if (Switch.switchSceneNoArr[i] == GameData.sceneNum) {
						String path = null;
						for (short k = (short) 0; k < Switch.imgPathArr.length; k++) {
							if (Tools.str2byte(Switch.imgPathArr[k][0]) == Switch.switchTypeArr[i]) {
								path = Switch.imgPathArr[k][1];
								break;
							}
						}
						Switch swi = null;
						if (path != null) {
							if (path.endsWith(".av")) {
								Animate an = new Animate();
								an.readFile(path, "pics", 0);
								swi = new Switch(an);
							}
							short[] position = Switch.switchPosArr[i];
							swi.id = Switch.switchIdArr[i];
							swi.setPosition(position[0], position[1]);
							if (Tools.intArrContain(Switch.openedSwitch, swi.id)) {
								swi.state = Switch.STATE_OPEN;
							} else {
								swi.state = Switch.STATE_CLOSE;
							}
							swi.layerType = (byte) 4;
							switchVc.addElement(swi);
						}
					}
					i++;
				}
			}
			if (Switch.doorSceneNoArr != null) {
				i = (short) 0;
				while (i < Switch.doorSceneNoArr.length) {
					if (Switch.doorSceneNoArr[i] == GameData.sceneNum) {
						String path = null;
						for (short k = (short) 0; k < Switch.imgPathArr.length; k++) {
							if (Tools.str2byte(Switch.imgPathArr[k][0]) == Switch.doorTypeArr[i]) {
								path = Switch.imgPathArr[k][1];
								break;
							}
						}
						Door door = null;
						if (path != null) {
							if (path.endsWith(".av")) {
								Animate an = new Animate();
								// Door images come from a pics folder beside the .av file; 47 is
								// the character code of '/', so "/a/b/door.av" gives "/a/b/pics".
								String memuPath = path
										.substring(
												0,
												path.lastIndexOf(47) + 1);
								an.readFile(
										path,
										new StringBuilder(String
												.valueOf(memuPath)).append(
												"pics").toString(), 0);
								door = new Door(an);
							}
							short[] position = Switch.doorPosArr[i];
							door.id = Switch.doorIdArr[i];
							door.setPosition(position[0], position[1]);
							door.switchs = Switch.doorSwitchArr[i];
							if (Door.openedDoor != null) {
								if (Tools.intArrContain(Door.openedDoor, door.id)) {
									door.state = Door.STATE_OPEN;
								} else {
									door.state = Door.STATE_CLOSE;
								}
							} else {
								door.state = Door.STATE_CLOSE;
							}
							door.layerType = (byte) 5;
							switchVc.addElement(door);
						}
					}
					i++;
				}
			}
			Switch.clearData();
		}
		return switchVc;
	}

	/**
	 * Builds push objects for this scene with image paths from the switch table and a random start
	 * frame. Solved objects get act 1 and the rest act 0.
	 */
	private PushObject[] loadScenePushObject() {
		PushObject[] pushObjects = null;
		PushObject.readData();
		if (PushObject.sceneNoArr != null) {
			Vector vc = new Vector();
			short i = (short) 0;
			while (i < PushObject.sceneNoArr.length) {
				if (PushObject.sceneNoArr[i] == GameData.sceneNum) {
					short id = PushObject.idArr[i];
					byte showType = PushObject.showTypeArr[i];
					short[] position = PushObject.posArr[i];
					String path = null;
					if (Switch.imgPathArr == null) {
						Switch.readSwitchDoorData();
					}
					if (Switch.imgPathArr != null) {
						for (short k = (short) 0; k < Switch.imgPathArr.length; k++) {
							if (Tools.str2byte(Switch.imgPathArr[k][0]) == showType) {
								path = Switch.imgPathArr[k][1];
								break;
							}
						}
					}
					if (path != null) {
						PushObject pushObject = null;
						if (path.endsWith("av")) {
							Animate ani = new Animate();
							ani.readFile(path, "pics", 0);
							ani.setFrame(Math.abs(SceneCanvas.ran.nextInt()
									% ani.getFrameLength()));
							pushObject = new PushObject(ani);
						}
						pushObject.showType = showType;
						pushObject.id = id;
						// A position saved earlier overrides the scene default.
						short[] pos_rms = pushObject.getPos_Rms();
						if (pos_rms != null) {
							position = pos_rms;
						}
						pushObject.setPosition(position[0], position[1]);
						pushObject.dir_push = PushObject.dir_pushArr[i];
						pushObject.otherData = PushObject.otherDataArr[i];
						if (PushObject.savePosArr != null) {
							pushObject.savePos = PushObject.savePosArr[i];
						}
						pushObject.layerType = (byte) 3;
						if (Tools.intArrContain(PushObject.okPushObject,
								pushObject.id)) {
							if (pushObject.ani != null) {
								pushObject.ani.setAct(1);
							}
						} else {
							if (pushObject.ani != null) {
								pushObject.ani.setAct(0);
							}
						}
						vc.addElement(pushObject);
					}
				}
				i++;
			}
			if (vc.size() > 0) {
				pushObjects = new PushObject[vc.size()];
				vc.copyInto(pushObjects);
			}
			PushObject.clearData();
			return pushObjects;
		}
		return null;
	}

	// Focuses on a closed door once all of its switches are opened.
	private void checkDoorOpen() {
		// Every closed door whose switches are all open, or which has none, becomes the camera
		// focus; with several, the last found wins.
		short i = (short) 0;
		while (spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 5) {
				Door door = (Door) spriteLayer.sprites[i];
				if (door.state == Door.STATE_CLOSE) {
					boolean isAllOpen = true;
					for (byte j = (byte) 0; door.switchs != null
							&& j < door.switchs.length; j++) {
						if (!Tools.intArrContain(Switch.openedSwitch,
								door.switchs[j])) {
							isAllOpen = false;
							break;
						}
					}
					if (isAllOpen) {
						doorSprite_open = door;
						focusSprite = door;
						customFocusType = (byte) 1;
						customFocusComplete = false;
						customFocus = true;
					}
				}
			}
			i++;
		}
	}


    /**
     * Builds moving floors for this scene from the same image path table as push objects, with a
     * random start frame, on layer 7.
     */
    private MoveFloor[] loadSceneMoveFloor() {
        MoveFloor[] moveFlr = null;
        MoveFloor.readData();        
        if (MoveFloor.sceneNoArr == null) {
            return moveFlr;
        }
        Vector vc = new Vector();
        String imgPath = null;
        for (short i = 0; i < MoveFloor.sceneNoArr.length; i++) {
            if (MoveFloor.sceneNoArr[i] == GameData.sceneNum) {
                short floorId = MoveFloor.idArr[i];
                short[] pos = MoveFloor.posArr[i];
                byte showType = MoveFloor.showTypeArr[i];
                imgPath = null;
                if (Switch.imgPathArr == null) {
                    Switch.readSwitchDoorData();
                }
                if (Switch.imgPathArr != null) {
                    for (short m = 0; m < Switch.imgPathArr.length; m++) {
                        if (Tools.str2byte(Switch.imgPathArr[m][0]) == showType) {
                            imgPath = Switch.imgPathArr[m][1];
                            break;
                        }
                    }
                }
                
                if (imgPath != null) {
                    MoveFloor mf = null;
                    if (imgPath.endsWith("av")) {
                        Animate ani = new Animate();
                        ani.readFile(imgPath, "pics", 0);
                        ani.setFrame(Math.abs(SceneCanvas.ran.nextInt() % ani.getFrameLength()));
                        mf = new MoveFloor(ani);
                    }
                    mf.id = floorId;
                    mf.setPosition(pos[0], pos[1]);
                    mf.layerType = 7;
                    
                    vc.addElement(mf);
                }
            }
        }
        if (vc.size() > 0) {
            moveFlr = new MoveFloor[vc.size()];
            vc.copyInto(moveFlr);
        }
        
        MoveFloor.clearData();
        
        return moveFlr;
    }
    
    /**
     * Letterbox bars: start grows them to maxH_FillScreenSlowly, close shrinks them to 0, and each
     * phase resumes the script when done.
     */
    static boolean inFillScreenSlowly = false;
    static boolean isStartFillScreenSlowly = false;
    static boolean isCloseFillScreenSlowly = false;
    private short curH_FillScreenSlowly = 0;
    
    /**
     * Max 40 at speed 8 takes 5 frames; with max 30 the bars end at 32, since growth stops only
     * once the height reaches the maximum.
     */
    private void drawFillScreenSlowly(Graphics g) {
        if (inFillScreenSlowly) {
            g.setColor(0x00000000);
            g.fillRect(0, 0, SceneCanvas.self.width, curH_FillScreenSlowly);
            g.fillRect(0, SceneCanvas.self.height - curH_FillScreenSlowly, SceneCanvas.self.width, curH_FillScreenSlowly);
            
            if (isStartFillScreenSlowly) { //in
                if (curH_FillScreenSlowly < maxH_FillScreenSlowly) {
                    curH_FillScreenSlowly += speed_FillScreenSlowly;
                } else {
                    isStartFillScreenSlowly = false;
                    eventManager.nextScript(0, 4);
                }
            } else if (isCloseFillScreenSlowly) { //out
                if (curH_FillScreenSlowly > 0) {
                    curH_FillScreenSlowly -= speed_FillScreenSlowly;
                } else {
                    isCloseFillScreenSlowly = false;
                    inFillScreenSlowly = false;
                    eventManager.nextScript(0, 4);
                }
            }
        }
    }


    /**
     * Clears the reach targets and finds the first sprite in reach of the leader's chat area: an
     * NPC to talk to, a closed box, a closed door, or an unsolved push object the leader faces
     * correctly. It does nothing during auto events, transforms, pushes or event-crossing.
     */
    private void checkSpriteArea() {
        if ((eventManager != null && eventManager.inEventAutoPlay) || isChangePeopleing || isChangeFlying || isPushing) {
            return;
        }
        if (GameData.teamRoles[GameData.firstRoleIndex] == null) {
            return;
        }
        if (GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {
            return;
        }
        
        chatSprite = null;
        treasureBox = null;
        doorOfTouch = null;
        pushedObject = null;
        boolean isInTeam = false;
        short roleChatArea[] = GameData.teamRoles[GameData.firstRoleIndex].getChatArea();
        for (short i = 0; roleChatArea != null && spriteLayer.sprites != null && i < spriteLayer.sprites.length; i++) {
            if (spriteLayer.sprites[i] == null) {
                continue;
            }
            if (GameData.teamRoles[GameData.firstRoleIndex] == spriteLayer.sprites[i]) {
                continue;
            }
            short[] chatBlock = spriteLayer.sprites[i].getBlock(1);
            if (spriteLayer.sprites[i].layerType == 1) {
                if (((MySprite) spriteLayer.sprites[i]).spriteType == MySprite.SPTYPE_NPC && chatBlock != null) {
                    // The NPC's talk area is stretched 12 px toward the way it faces (codes 0 and
                    // 4 down, 1 and 5 up, 2 and 6 left, 3 and 7 right).
                    byte off_chatArea = 0x0c;
                    if (spriteLayer.sprites[i].currentDirect == 0 || spriteLayer.sprites[i].currentDirect == 4) {
                        chatBlock[3] += off_chatArea;
                    } else if (spriteLayer.sprites[i].currentDirect == 1 || spriteLayer.sprites[i].currentDirect == 5) {
                        chatBlock[1] -= off_chatArea;
                    } else if (spriteLayer.sprites[i].currentDirect == 2 || spriteLayer.sprites[i].currentDirect == 6) {
                        chatBlock[0] -= off_chatArea;
                    } else if (spriteLayer.sprites[i].currentDirect == 3 || spriteLayer.sprites[i].currentDirect == 7) {
                        chatBlock[2] += off_chatArea;
                    }
                    
                    if (Tools.checkBoxInter(roleChatArea[0], roleChatArea[1], roleChatArea[2], roleChatArea[2],
                        chatBlock[0], chatBlock[1], chatBlock[2], chatBlock[3])) {
                        chatSprite = (MySprite) spriteLayer.sprites[i];
                        break;
                    }
                }
            } else if (spriteLayer.sprites[i].layerType == 12) {
                // Boxes are layer 12; their area grows by the leader's speed on every side.
                if (chatBlock != null) {
                    chatBlock[0] -= GameData.teamRoles[GameData.firstRoleIndex].speed;
                    chatBlock[1] -= GameData.teamRoles[GameData.firstRoleIndex].speed;
                    chatBlock[2] += GameData.teamRoles[GameData.firstRoleIndex].speed * 2;
                    chatBlock[3] += GameData.teamRoles[GameData.firstRoleIndex].speed * 2;
                    if (Tools.checkBoxInter(roleChatArea[0], roleChatArea[1], roleChatArea[2], roleChatArea[3],
                        chatBlock[0], chatBlock[1], chatBlock[2], chatBlock[3])) {
                        if (((Box) spriteLayer.sprites[i]).state == Box.STATE_CLOSE) {
                            treasureBox = (Box) spriteLayer.sprites[i];
                            break;
                        }
                    }
                }
            } else if (spriteLayer.sprites[i].layerType == 5) {
                if (chatBlock != null) {
                    chatBlock[3] += GameData.teamRoles[GameData.firstRoleIndex].speed;
                    if (Tools.checkBoxInter(roleChatArea[0], roleChatArea[1], roleChatArea[2], roleChatArea[3],
                        chatBlock[0], chatBlock[1], chatBlock[2], chatBlock[3])) {
                        //check door state
                        if (((Door) spriteLayer.sprites[i]).state == Door.STATE_CLOSE) {
                            doorOfTouch = (Door) spriteLayer.sprites[i];
                            break;
                        }
                    }
                }
            } else if (spriteLayer.sprites[i].layerType == 3) {
                PushObject po = (PushObject) spriteLayer.sprites[i];
                if (!Tools.intArrContain(PushObject.okPushObject, po.id)) {
                    boolean inOkDir = false;
                    int dir_firstRole = GameData.teamRoles[GameData.firstRoleIndex].currentDirect % 4;
                    // A null push list or {-1} allows any direction.
                    if (po.dir_push == null || Tools.intArrContain(po.dir_push, dir_firstRole) || (po.dir_push.length == 1 && po.dir_push[0] == -1)) {
                        inOkDir = true;
                    }
                    if (!inOkDir) {
                        continue;
                    }
                    if (chatBlock != null) {
                        byte off_chatArea = 0x02;
                        if (spriteLayer.sprites[i].currentDirect == 0 || spriteLayer.sprites[i].currentDirect == 4) {
                            chatBlock[3] += off_chatArea;
                            chatBlock[0] += 6;
                            chatBlock[2] -= 6;
                        } else if (spriteLayer.sprites[i].currentDirect == 1 || spriteLayer.sprites[i].currentDirect == 5) {
                            chatBlock[1] -= off_chatArea;
                            chatBlock[0] += 6;
                            chatBlock[2] -= 6;
                        } else if (spriteLayer.sprites[i].currentDirect == 2 || spriteLayer.sprites[i].currentDirect == 6) {
                            chatBlock[0] -= off_chatArea;
                            chatBlock[1] += 4;
                            chatBlock[3] -= 4;
                        } else if (spriteLayer.sprites[i].currentDirect == 3 || spriteLayer.sprites[i].currentDirect == 7) {
                            chatBlock[2] += off_chatArea;
                            chatBlock[1] += 4;
                            chatBlock[3] -= 4;
                        }
                        
                        if (Tools.checkBoxInter(roleChatArea[0], roleChatArea[1], roleChatArea[2], roleChatArea[2],
                            chatBlock[0], chatBlock[1], chatBlock[2], chatBlock[3])) {
                            pushedObject = (PushObject) spriteLayer.sprites[i];
                            break;
                        }
                    }
                }
            }
        }
        
        for (byte i = 0; GameData.teamRoles != null && i < GameData.teamRoles.length; i++) {
            if (chatSprite == GameData.teamRoles[i]) {
                isInTeam = true;
            }
        }
        // A team member in reach is never a talk target.
        if (isInTeam) {
            chatSprite = null;
        }
        
        if (chatSprite != null) {
            inChatArea = true;
        } else {
            inChatArea = false;
        }
        if (treasureBox != null) {
            inTreasureBoxArea = true;
        } else {
            inTreasureBoxArea = false;
        }
        if (doorOfTouch != null) {
            inDoorArea = true;
        } else {
            inDoorArea = false;
        }
        if (pushedObject != null) {
            inPushArea = true;
            // No push in the air.
            if (GameData.teamRoles[GameData.firstRoleIndex].inSky) {
                pushedObject = null;
                inPushArea = false;
            }
        } else {
            inPushArea = false;
        }
    }

    /**
     * do all sprite action
     */
    private void doSpriteAction() {
        
        // Runs command walks, NPC wandering, enemy boss AI and scripted looping animations, then
        // updates moving floors. Dead bosses are removed by nulling their slot.
        if (spriteLayer == null) {
            return;
        }
        if (Config.allowUseFrameSkip) {
            SceneCanvas.self.time = 2;
        }
        
        for (short i = 0; spriteLayer.sprites != null && i < spriteLayer.sprites.length; i++) {
            if (spriteLayer.sprites[i] != null) {
                if (spriteLayer.sprites[i].layerType == 1) {
                    if (((MySprite) spriteLayer.sprites[i]).inCommandWalk) {
                        ((MySprite) spriteLayer.sprites[i]).commandWalk();
                    } else if (((MySprite) spriteLayer.sprites[i]).inBack) {
                        ((MySprite) spriteLayer.sprites[i]).commandBack();
                    } else if (((MySprite) spriteLayer.sprites[i]).inActPlaying) {
                        ((MySprite) spriteLayer.sprites[i]).actPlay();
                    }
                    
                    byte spriteType = ((MySprite) spriteLayer.sprites[i]).spriteType;
                    if (spriteType == MySprite.SPTYPE_NPC) {
                        if (!GameData.roleInTeam(spriteLayer.sprites[i])) {
                            ((MySprite) spriteLayer.sprites[i]).autoMove();
                        }
                    } else if (spriteType == MySprite.SPTYPE_ENEMYBOSS) {
                        if (eventManager != null && !eventManager.inEventAutoPlay) {
                            if (((MySprite) spriteLayer.sprites[i]).actState == MySprite.ACT_DIE) {
                                spriteLayer.sprites[i] = null;
                            } else {
                                ((MySprite) spriteLayer.sprites[i]).enemyAI();
                            }
                        }
                    }
                    
                    if (SceneCanvas.self.threadStep % SceneCanvas.self.time == 0) {
                        if ((MySprite) spriteLayer.sprites[i] != null) {
                            if (((MySprite) spriteLayer.sprites[i]).type == 1) {
                                if (((MySprite) spriteLayer.sprites[i]).autoPlay) {
                                    if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
                                        // autoPlayData[0] of 1 loops; otherwise the act plays to
                                        // its end and restarts while autoPlayData[1] is above 1,
                                        // which is then decreased.
                                        if (((MySprite) spriteLayer.sprites[i]).autoPlayData[0] == 1) {
                                            ((MySprite) spriteLayer.sprites[i]).nextFrame(true);
                                        } else {
                                            if (((MySprite) spriteLayer.sprites[i]).ani.getFrame() < ((MySprite) spriteLayer.sprites[i]).ani.getFrameLength(((MySprite) spriteLayer.sprites[i]).ani.getActID()) - 1) {
                                                ((MySprite) spriteLayer.sprites[i]).ani.nextFrame(false);
                                                
                                            } else {
                                                if (((MySprite) spriteLayer.sprites[i]).autoPlayData[1] > 1) {
                                                    ((MySprite) spriteLayer.sprites[i]).autoPlayData[1]--;
                                                    ((MySprite) spriteLayer.sprites[i]).ani.setFrame(0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (spriteLayer.sprites[i].layerType == 7) {
                    short roleRect[] = GameData.teamRoles[GameData.firstRoleIndex].getBlock(1);
                    MoveFloor mf = (MoveFloor) spriteLayer.sprites[i];
                    short[] collisionBlock = mf.getBlock(2);
                    if (collisionBlock == null) {
                        continue;
                    }
                    if (Tools.checkBoxInter(roleRect[0], roleRect[1], roleRect[2], roleRect[2],
                        collisionBlock[0], collisionBlock[1], collisionBlock[2], collisionBlock[3])) {
                        // A moving floor switches isStanding, and plays act 2, when the leader
                        // lands on it, jumps off it or walks off.
                        if (!mf.isStanding) {
                            if (!isJumping) {
                                mf.isStanding = true;
                                if (mf.ani != null) {
                                    mf.ani.setAct(2);
                                }
                            }
                        } else {
                            if (isJumping) {
                                mf.isStanding = false;
                                if (mf.ani != null) {
                                    mf.ani.setAct(2);
                                }
                            }
                        }
                    } else {
                        if (mf.isStanding && !isJumping) {
                            mf.isStanding = false;
                            if (mf.ani != null) {
                                mf.ani.setAct(2);
                            }
                        }
                    }
                }
            }
        }
        for (short i = 0; spriteLayer.flySprites != null && i < spriteLayer.flySprites.length; i++) {
            if (spriteLayer.flySprites[i] != null) {
                if (spriteLayer.flySprites[i].layerType == 1) {
                    if (((MySprite) spriteLayer.flySprites[i]).inCommandWalk) {
                        ((MySprite) spriteLayer.flySprites[i]).commandWalk();
                    } else if (((MySprite) spriteLayer.flySprites[i]).inBack) {
                        ((MySprite) spriteLayer.flySprites[i]).commandBack();
                    }
                }
            }
        }
        // Layer animations advance only on frames the frame skip allows.
        if (SceneCanvas.self.threadStep % SceneCanvas.self.time == 0) {
            spriteLayer.playAnimate();
        }
    }


    /**
     * Nine-slice frame: the image is cut into 3x3 cells numbered 0 to 8 row by row. Edges are
     * tiled inside clips and corners drawn last; a 30x30 image gives 10x10 cells.
     */
    private void drawBG(Graphics g, int x, int y, int w, int h, Image img_bg) {
        if (img_bg != null) {
            int w_clip = img_bg.getWidth() / 3;
            int h_clip = img_bg.getHeight() / 3;
            
            g.setClip(x + w_clip, y, w - w_clip * 2 + 5, h);
            for (int i = 0; i <= w - w_clip * 2 + 5; i += w_clip) {
                Tools.drawClipImg(g, img_bg, w_clip, h_clip, 1, x + w_clip + i, y, Graphics.TOP | Graphics.LEFT, 0);
                Tools.drawClipImg(g, img_bg, w_clip, h_clip, 7, x + w_clip + i, y + h, Graphics.BOTTOM | Graphics.LEFT, 0);
            }
            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
            
            g.setClip(x, y + h_clip, w, h - h_clip * 2 + 5);
            for (int j = 0; j <= h - h_clip * 2 + 5; j += h_clip) {
                Tools.drawClipImg(g, img_bg, w_clip, h_clip, 3, x, y + h_clip + j, Graphics.TOP | Graphics.LEFT, 0);
                Tools.drawClipImg(g, img_bg, w_clip, h_clip, 5, x + w, y + h_clip + j, Graphics.TOP | Graphics.RIGHT, 0);
            }
            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
            
            Tools.drawClipImg(g, img_bg, w_clip, h_clip, 0, x, y, Graphics.TOP | Graphics.LEFT, 0);
            Tools.drawClipImg(g, img_bg, w_clip, h_clip, 2, x + w, y, Graphics.TOP | Graphics.RIGHT, 0);
            Tools.drawClipImg(g, img_bg, w_clip, h_clip, 6, x, y + h, Graphics.BOTTOM | Graphics.LEFT, 0);
            Tools.drawClipImg(g, img_bg, w_clip, h_clip, 8, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT, 0);
        }
    }
}
