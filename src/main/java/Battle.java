/*
 * Runs one real-time battle between the party in roles and up to three enemies. start() shows a
 * loading screen, and loading() calls init() to load art, positions, enemies and skills. After
 * that, run(Graphics) is called every frame: it fills the time bars, picks who acts, ticks the
 * step counters and paints. bState holds the battle phase and comState the command sub-menu; both
 * are static, so input code outside this class can read and change them. Every action replays
 * frame scripts read from text files. Target bytes below 10 index roles, and bytes from 10 up
 * index enemySprite plus 10.
 */
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;
import java.lang.reflect.Array;

public final class Battle {
    /**
     * Battle phases kept in bState. run() and paint() branch on them every frame. B_ACTION_TIMING
     * fills every living sprite's time bar until one is due. B_PLAYER_COMMAND waits for menu
     * input. B_PLAYER_ACT and B_ENEMY_ACT replay a step script, and B_WIN and B_LOSE show the
     * result screens.
     */
    static final byte B_ACTION_TIMING = 1;
    static final byte B_PLAYER_COMMAND = 2;
    static final byte B_PLAYER_ACT = 3;
    static final byte B_ENEMY_ACT = 4;
    static final byte B_WIN = 5;
    static final byte B_LOSE = 6;
    /**
     * B_PLAY_Animal and B_PLAY_AnimalEffect run a summon in two parts: first the fly-in animation,
     * then the hit effect. B_PLAY_Tgcc_start plays the sliding portrait before a TGCC action.
     * B_openBox shows the reward chests after a win, and B_allDie plays the effect set up by
     * loadAllDieEffectResource.
     */
    static final byte B_PLAY_Animal = 7;
    static final byte B_PLAY_AnimalEffect = 8;
    static final byte B_PLAY_Tgcc_start = 9;
    static final byte B_openBox = 10;
    static final byte B_allDie = 11;
    /**
     * B_continueEffect is entered by changeTurnEffect when a per-round HP or MP change must be
     * shown. paint() returns to B_ACTION_TIMING once those floating numbers and any enemy
     * fade-outs are finished.
     */
    static final byte B_continueEffect = 12;
    /**
     * Values of MySprite.playerNextAct, the action a sprite performs when its action bar fills.
     * loadResource, getDamage, drawPlayer and drawEnemy all switch on these values.
     */
    static final byte ACT_ATTACK = 0;
    static final byte ACT_USESKILL = 1;
    static final byte ACT_USEITEM = 2;
    static final byte ACT_DEFENCE = 3;
    static final byte ACT_TGCC = 4;
    static final byte ACT_CALL = 5;
    /**
     * Sub-states held in comState while bState is B_PLAYER_COMMAND. drawBattleInfo and paint
     * choose which panel, finger or hint to draw from them.
     */
    static final byte CMD_CHOOSING_MENU = 0;
    static final byte CMD_CHOOSING_SKILL_OR_TGCC = 1;
    static final byte CMD_CHOOSING_OBJECT_OF_ATTACK = 2;
    static final byte CMD_CHOOSING_ITEM = 3;
    static final byte CMD_CHOOSING_ITEM_TARGET = 4;
    static final byte CMD_BATTLE_SHOP = 5;
    static final byte CMD_CALL = 6;
    /**
     * Act ids of the btMenu animation. BMA_WAIT (0) is the idle loop; drawBtMenu returns to it
     * after a rotation act reaches its last frame.
     */
    public static final byte BMA_TO_LEFT = 1;
    public static final byte BMA_TO_UP = 2;
    public static final byte bMA_TO_RIGHT = 3;
    public static final byte BMA_TO_DOWN = 4;
    private static final byte BMA_WAIT = 0;
    /**
     * Ids of the six battle menu entries held in menuId. setMenu rotates the ring so the entry
     * whose id equals menuIndex comes first, which lets each role reopen the menu on its last
     * choice.
     */
    public static final byte RUN = 3;
    public static final byte ATK = 1;
    public static final byte CALL = 2;
    public static final byte DIE_OUT = 4;
    public static final byte SHOP = 5;
    public static final byte GOODS = 6;
    /**
     * Values of state. paint() shows only the loading screen while ST_LOADING, and run() advances
     * the battle only after loading() has switched to ST_GAMEING.
     */
    static final byte ST_LOADING = 0;
    static final byte ST_GAMEING = 1;
    /**
     * Index of the block in step_action now playing. drawPlayer and drawEnemy move it on when
     * counter_actionStep passes the block's last step number. The skill effect starts only once
     * this value reaches 1, that is, after the start block.
     */
    private byte phase_action;
    /**
     * Index of the current block in step_playAnimal during the summon fly-in. drawAnimalPlay moves
     * to the next of the three blocks when counter_playAnimalStep passes the block's last step.
     */
    private byte phase_playAnimal;
    /**
     * Index into skillEffect, step_skillEffect and the matching stop arrays. It is advanced by the
     * same end-of-block test as phase_action, but it counts effect blocks, not action blocks.
     */
    private byte phase_skillEffect;
    /**
     * Original row count of step_action[1] before loadResource repeated it to last as long as the
     * skill effects. When it is non-zero, block 1 is read at counter_actionStep modulo this
     * length, so the same motion loops.
     */
    private byte len_srcStepAction1;
    private byte counter_playAnimalStep;
    /**
     * Frame counter for the all-die effect script. turnTimerAllDie increments it, and -1 means the
     * next tick lands on step 0.
     */
    private byte counter_allDieEffectStep;
    /**
     * Combo count shown by paint during act phases. getBattleCrit adds 100 per combo to the crit
     * multiplier base, and it is reset to 0 when a round effect is shown or the phase returns to
     * timing.
     */
    static int count_batter;
    Loading loading;
    byte state;
    MySprite[] roles;
    /**
     * Summon fly-in animation and its name banner. loadAnimalResource loads them, and
     * drawAnimalPlay releases them when the three blocks are done.
     */
    private Animate av_Animal;
    private Animate av_AnimalName;
    /**
     * Overlay played on the current actor when a special effect triggers. getSpecialEffect loads
     * it on demand, and while it plays the step counters are paused.
     */
    private Animate av_extra;
    /**
     * Frame counter for the summon hit effect. turnTimerAnimalPlay increments it together with
     * counter_playAnimalStep, and loadAnimalEffectResource resets it to -1 when the effect phase
     * begins.
     */
    private byte counter_AnimalEffectStep;
    private Animate animalEffect;
    private Animate[] skillEffect;
    /**
     * Four star animations per role for the win screen, indexed like roles. drawAvLvUpStar or
     * isDrawAvOverLvUpStar creates them on first use.
     */
    private Animate[][] avArr_lvUpStar;
    /**
     * Special effect bursts currently playing. getSpecialEffectDamage appends to it, and
     * drawSpecialEffect removes finished entries and sets the array to null when none are left.
     */
    private Animate[] avArr_specialEffect;
    private Animate allDieEffect;
    /**
     * Skill effect scripts, one block per skill animation. Each row is read by drawEffect as step,
     * act, frame, x percent, x offset, y percent and y offset, where the percents place the
     * animation between actor and target.
     */
    private short[][][] step_skillEffect;
    /**
     * Hit rows of each effect block, each holding a step number and a percent. When the effect
     * counter equals a row's step, getDamage deals that percent of the total of all rows.
     */
    private short[][][] step_skillEffectAtked;
    /**
     * Hit rows of each action block, in the same step and percent form as step_skillEffectAtked.
     * The percents of all blocks are summed to get the divisor for each hit.
     */
    private short[][][] step_actionAtked;
    /**
     * Script and hit rows for the all-die effect, read from one skill file by
     * loadAllDieEffectResource and cleared when the last step is reached.
     */
    private short[][] step_allDieEffect;
    private short[][] step_allDieEffectAtked;
    /**
     * Step number in each effect block at which getSpecialEffect is rolled. A value of 0 or less
     * means the block has no roll.
     */
    private byte[] step_skillEffectStop;
    /**
     * Set when a special effect triggers. While it is true, turnTimer does not advance the
     * counters, and paint darkens the scene and redraws only the actor on top. The flag clears
     * when av_extra shows its last frame.
     */
    private boolean isPlayExtraAv;
    /**
     * Script of the summon hit effect (rows of step, act, frame, x percent, x offset, y percent, y
     * offset) and its hit rows (step, percent). Both are read from the summon's skill file.
     */
    private short[][] step_AnimalEffect;
    private short[][] step_AnimalEffectAtked;
    /**
     * Three blocks of summon fly-in script read from the data file as step1 to step3. Block 1 also
     * drives the name banner.
     */
    private short[][][] step_playAnimal;
    /**
     * Stop step of each action block, read from the act file or set to -1 for the TGCC start and
     * end blocks, so those blocks never roll a special effect.
     */
    private byte[] step_actionStop;
    /**
     * Per-block flags set to 1 once the stop step has rolled its special effect. This keeps a
     * block that stays on its stop step for several frames from rolling again.
     */
    private byte[] sign_actionStop;
    /**
     * Action scripts of the current actor, usually three blocks (start, middle, end). The TGCC
     * path adds one block per attack skill between the start and end blocks.
     */
    private short[][][] step_action;
    /**
     * Skill number for each effect block. For TGCC actions it selects, through
     * getCurDrawTgccSkill, which skill's targets and damage that block uses.
     */
    private byte[] skEffSkillNumbers;
    /**
     * Skill number for each action block. It is -1 for the start and end blocks, and the damage
     * code reads it at phase_action for TGCC hits.
     */
    private byte[] actionSkillNumbers;
    private byte[] sign_skillEffectStop;
    private Animate av_winStar;
    /**
     * Picture file names that replace those in the btMenu animation. Slots 2 to 11 follow menuId,
     * so reloading the animation with this list redraws the ring in its current order.
     */
    private String[] avPicName;
    private Image backImg;
    /**
     * Background animations (when the scene lists .av files) or still overlays (otherwise). Both
     * are placed at the scene's bBgAvImgPos coordinates, and drawBack paints whichever array is
     * set.
     */
    private Animate[] backAni;
    private Image[] backOtherImg;
    private Image img_pro1;
    private Image img_pro2;
    private Image battleNameImg;
    private Image img_enemyHpBar;
    private Image img_hpMpBarBg;
    private Image img_fpBg;
    private Image img_skillOrTgcc1;
    private Image img_skillOrTgcc2;
    private Image img_battleTime;
    /**
     * Start and end x of the sliding portrait in the TGCC intro. A start of 0 means the intro is
     * not set up yet, and paint resets it to 0 when the intro ends.
     */
    private int xStartPos_headImgOfPLAY_Tgcc_start;
    private int xEndPos_headImgOfPLAY_Tgcc_start;
    private Image img_headOfPLAY_Tgcc_start;
    private Image img_AnimalPlayBg;
    /**
     * Top y of the summon background strip, read from the summon data file as y_bg.
     */
    private int y_img_AnimalPlayBg;
    private Image img_bgOfPLAY_Tgcc_start;
    private int x_headImgOfPLAY_Tgcc_start;
    private Image img_openBoxTitle;
    private Image img_skillFiveElements;
    private Image img_nameMp;
    private Image img_lvUpWord;
    private Image img_expWord;
    private Image img_winWord;
    private Image img_batterWord;
    private Image img_batterNum1;
    private Image img_batterNum2;
    /**
     * Level-up stat lines for each role, split from the text Task.roleUpDate2 returns.
     * drawLvUpInfo shows one line at a time and sets the entry to null when done.
     */
    private String[][] strArr_LvUpInfo;
    /**
     * Animated battle menu in the middle of the screen. doMenuChange(-1, true) creates it during
     * loading, and setMenu reloads its pictures each time a role gets a command.
     */
    Animate btMenu;
    private Image img_arrowLR;
    /**
     * Scroll offset of the moving background strips in the summon and TGCC intros. It is reset to
     * 0 whenever one of those phases starts or ends.
     */
    private int bg2X;
    /**
     * Index of the level-up line each role is showing now.
     */
    private short[] index_infoShow;
    /**
     * Time in milliseconds when each role's current level-up line appeared; 0 means it has not
     * started.
     */
    private long[] time_curInfoShow;
    /**
     * Scroll list shared by the skill, TGCC, call, item and chest screens. Each init method
     * creates a new one, so only one list exists at a time.
     */
    ScrollPan skillOrItemPans;
    private Animate av_fp;
    private Animate av_fp1;
    /**
     * Role that is choosing a command or acting. run() sets it to null while enemies are checked,
     * so enemy-side code must not rely on it.
     */
    MySprite curRole;
    /**
     * Enemy that is acting. drawEnemy animates only this sprite and paint keeps it on top during
     * an extra overlay.
     */
    private MySprite curEnemy;
    /**
     * Role whose portrait and bars fill the bottom panel. While a single ally is targeted,
     * drawBattleInfo switches it to that ally.
     */
    private MySprite curShowBigFaceRole;
    /**
     * Floating damage and heal numbers from actions and effects. The act phases end only after
     * drawBldEfct has removed every entry.
     */
    private BloodNumber[] bloodNumberArr;
    /**
     * Floating numbers from per-round effects. They are kept apart from bloodNumberArr so that
     * B_continueEffect waits only for its own numbers.
     */
    private BloodNumber[] bloodNumberArr1;
    /**
     * True while an actor's step scripts are playing. turnTimer advances the counters only while
     * it is set, and drawPlayer or drawEnemy clears it when both the action and the effect are
     * done.
     */
    private boolean turnTimerOn;
    /**
     * True while the summon fly-in or hit effect is playing. paint will not leave the act phases
     * while it is set.
     */
    private boolean turnTimerOnAnimalPlay;
    /**
     * True while the all-die effect script is playing; it is cleared at the script's last step.
     */
    private boolean turnTimerOnAllDie;
    /**
     * Per role, level before [0] and after [1] the battle's experience was added. drawBattleWin
     * compares the two to decide whether to show the level-up row.
     */
    short[][] lvOfBattleOver;
    /**
     * Hint line built by drawBattleInfo and shown by drawRoleInfo on the next frame; the timing
     * phase clears it.
     */
    private String msg;
    boolean isOpened;
    /**
     * Set once the loss screen has made its revive decision, so the revive or payment prompt
     * happens only on the first loss frame.
     */
    private boolean isAskRevival;
    /**
     * Set once the win screen has checked the level cap, so the prompt is raised once and later
     * frames draw the win screen.
     */
    private boolean isAskBuyLvLimit;
    /**
     * Number of enemies in this battle. init sets it to the length of enemyIds, and the retarget
     * loops use it as the wrap point.
     */
    byte enemyCount;
    /**
     * Enemy ids for this battle. If they are set before init, that exact group is used; if null,
     * init rolls them from the scene tables.
     */
    short[] enemyIds;
    MySprite[] enemySprite;
    /**
     * Tile used for the dark overlay, shared by both drawBlackBg overloads and loaded on first
     * use.
     */
    static Image img_blackBg;
    private Image finger;
    /**
     * Result of the last crit roll. Callers read it right after getBattleCrit to pick the crit
     * number style.
     */
    private boolean isCrit;
    /**
     * Menu entry the cursor is on. It is static, so input handling outside this class reads the
     * same value.
     */
    static byte menuIndex = 0;
    /**
     * Battle phase, one of the B_ constants. It is static because the static drawEffect and
     * outside code also read it.
     */
    static byte bState = 0;
    static byte comState = CMD_CHOOSING_MENU;
    static byte index_skillOrTgccType = 0;
    /**
     * Counts how many times the money-stealing effect succeeded in this game session; it is static
     * and not reset here.
     */
    static int lostMoneyCount = 0;
    /**
     * Vertical bob of the pointing finger and of targeted time-bar heads. fingerShock flips it
     * between 0 and 3 every second frame.
     */
    private byte shock = 0;
    /**
     * Start time of the crit-style combo digits. paint switches back to normal digits 1000 ms
     * after this.
     */
    private long time_drawCritNum;
    private boolean isDrawCritNum;
    /**
     * Mirrored copy of the background, made once when Config.cutImg is set so the mirror is not
     * redrawn by region every frame.
     */
    Image backImg_h;
    /**
     * Fade-out effects of dead enemies, indexed like enemySprite and recreated if the enemy count
     * changes.
     */
    private EcEffect[] enemyEcEffectArr;
    /**
     * Screen shake flag. While it is set, paint moves the whole scene down 4 px on every fourth
     * frame.
     */
    private boolean cityShock = false;

    /**
     * True when a special effect started the shake. drawBldEfct stops the shake once all floating
     * numbers are gone.
     */
    private boolean spectialEffectCityShock = false;
    private byte yOffSet_cityShock = 0;
    /**
     * Frame counter and flip index that make the auto-battle label outline blink. The index
     * alternates 0 and 1 every 11 frames.
     */
    private int colorTimeCount;
    private int colorIndex;
    /**
     * Pixels per frame the TGCC intro portrait moves, and how many frames it has waited in the
     * middle.
     */
    private int speed_move;
    private int time_stopInMiddlePos;
    /**
     * Marks a boss fight. A loss then skips the return text, and the summon's instant kill cannot
     * fire.
     */
    boolean bossBattle;
    static boolean openDieOut = true;
    /**
     * When set, a role whose command bar fills repeats its previous action through autoBattle()
     * instead of opening the menu.
     */
    boolean autoBattle;
    /**
     * Text box of rewards or loss messages. It is built on the first frame of the result screen,
     * and drawBattleWin clears it when leaving.
     */
    ColorfulText battleOverInfo;

    /**
     * Only when visible is true does paint draw the battle. loading() sets it and close() clears
     * it.
     */
    private boolean visible = false;
    /**
     * Sets the default menu order and parks both step counters at -1. -1 means the first turnTimer
     * tick lands on step 0.
     */
    public Battle() {
menuId = new byte[]{1, 2, 3, 4, 5, 6};
counter_actionStep = -1;
counter_skillEffectStep = -1;
}

    /**
     * Shows the loading screen first. loading() then runs init() and switches to ST_GAMEING.
     */
    public void start() {
        loading = new Loading();
        state = ST_LOADING;
        loading.start();
    }

    /**
     * Loads everything one battle needs and returns true only if no exception was thrown; any
     * exception is caught and leaves loadOK false. roles must already hold 1 to 3 party sprites.
     * Background and enemy settings come from SceneCanvas.self.game, and enemyIds may be preset
     * for a fixed encounter.
     */
    public boolean init() {
        boolean loadOK = false;
        try {
            // With Config.isClearPool set, cached images and package data are dropped before
            // loading so the battle art has room.
            if (Config.isClearPool) {
                Package.clearCache();
                Pool.clearAll();
            }
            // Extra garbage collection and a 200 ms pause, only on configurations that ask for it.
            if (Config.moreSleep) {
                try {
                    System.gc();
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }

            // Menu, bar and digit art load first because the HUD uses them from the first frame.
            // The loading percentages only drive the loading bar.
            loadCommandResource();
            loading.loadingPercent = 20;


            //背景
            if (SceneCanvas.self.game.bBgPath != null && !SceneCanvas.self.game.bBgPath.equals("")) {
                // A .map background is built by Tools.getImageByMap, and any other path is one
                // image from the pool.
                if (SceneCanvas.self.game.bBgPath.endsWith(".map")) {
                    backImg = Tools.getImageByMap(SceneCanvas.self.game.bBgPath);

                } else {
                    backImg = Pool.getImageFromPool(SceneCanvas.self.game.bBgPath, 0);
                } //这里加载背景
            }

            if (SceneCanvas.self.game.bBgAvImgPath != null) {
                // Only the first path's suffix is checked, so the scene must list either all
                // animations or all still images.
                if (SceneCanvas.self.game.bBgAvImgPath[0].endsWith(".av")) {
                    backAni = new Animate[SceneCanvas.self.game.bBgAvImgPath.length];//有的是av
                    for (int i = 0; i < SceneCanvas.self.game.bBgAvImgPath.length; i++) {
                        backAni[i] = new Animate();
                        backAni[i].readFile(SceneCanvas.self.game.bBgAvImgPath[i], 0);
                        backAni[i].setPosition(SceneCanvas.self.game.bBgAvImgPos[i][0], SceneCanvas.self.game.bBgAvImgPos[i][1]);
                        backAni[i].visible = true;
                    }
                } else {
                    backOtherImg = new Image[SceneCanvas.self.game.bBgAvImgPath.length];//有的是png
                    for (int i = 0; i < SceneCanvas.self.game.bBgAvImgPath.length; i++) {
                        backOtherImg[i] = Pool.getImageFromPool(SceneCanvas.self.game.bBgAvImgPath[i], 0);
                    }
                }
            }
            loading.loadingPercent = 30;
            finger = Pool.getImageFromPool("/battle/240btsa01.png", 0);
            //读取梯队坐标
            String battlePosFile = Tools.readUTFFile("/data/bpos.txt");
            String teamPos = Tools.getSubString(battlePosFile, "team:", "teamEnd");
            String enemyPos = Tools.getSubString(battlePosFile, "enemy:", "enemyEnd");
            String pos = null;
            short[] roleX = new short[roles.length];
            short[] roleY = new short[roles.length];
            // A single role uses scalar x and y properties, while two or three roles read arrays.
            // A party of another size keeps all-zero positions.
            if (roles.length == 1) {
                pos = Tools.getSubString(teamPos, "amount1:", "amount1End");
                roleX[0] = Tools.getShortProperty(pos, "x");
                roleY[0] = Tools.getShortProperty(pos, "y");
            } else if (roles.length == 2) {
                pos = Tools.getSubString(teamPos, "amount2:", "amount2End");
                roleX = Tools.getShortArrProperty(pos, "x");
                roleY = Tools.getShortArrProperty(pos, "y");
            } else if (roles.length == 3) {
                pos = Tools.getSubString(teamPos, "amount3:", "amount3End");
                roleX = Tools.getShortArrProperty(pos, "x");
                roleY = Tools.getShortArrProperty(pos, "y");
            }

            //决定怪物数量和编号
            if (enemyIds == null) {
                // The enemy cap depends on screen height: 3 from 240 px, 2 from 204 px, else 1. A
                // positive scene value replaces this cap.
                byte maxCount = 1;
                if (SceneCanvas.self.height >= 240) {
                    maxCount = 3;
                } else if (SceneCanvas.self.height >= 204) {
                    maxCount = 2;
                }

                if (SceneCanvas.self.game.sceneEnemyCount > 0) {
                    maxCount = SceneCanvas.self.game.sceneEnemyCount;
                }

                short[] sceneEnemyNums = null;
                short[] enemyRnd = null;
                // A specific encounter sprite on the map supplies its own enemy list; otherwise
                // the list of the current area is used, if that area has one.
                if (SceneCanvas.self.game.sceneEnemySp != null) {
                    sceneEnemyNums = SceneCanvas.self.game.sceneEnemySp.enemyNums;
                    enemyRnd = SceneCanvas.self.game.sceneEnemySp.enemyRnd;
                } else {
                    int sceneEnemyAreaIndex = SceneCanvas.self.game.sceneEnemyAreaIndex;
                    if (SceneCanvas.self.game.sceneEnemyArea != null) {
                        if (SceneCanvas.self.game.sceneEnemyArea[sceneEnemyAreaIndex] != null) {
                            sceneEnemyNums = SceneCanvas.self.game.sceneEnemys[sceneEnemyAreaIndex];
                            enemyRnd = SceneCanvas.self.game.sceneEnemyRnd[sceneEnemyAreaIndex];
                        }
                    }
                }

                // rnd is 0 to 99. Values 81 to 99 give the cap, 41 to 80 the cap minus 1, 11 to 40
                // the cap minus 2, and 0 to 10 the cap again. With a cap of 3 that is 30% three
                // enemies, 40% two and 30% one. Smaller caps stay at the cap instead of going
                // below 1.
                int rnd = Math.abs(SceneCanvas.ran.nextInt() % 100);
                if (rnd > 80) {
                    enemyCount = maxCount;
                } else if (rnd > 40) {
                    if (maxCount > 1) {
                        enemyCount = (byte) (maxCount - 1);
                    } else {
                        enemyCount = maxCount;
                    }
                } else if (rnd > 10) {
                    if (maxCount > 2) {
                        enemyCount = (byte) (maxCount - 2);
                    } else {
                        enemyCount = maxCount;
                    }
                } else {
                    enemyCount = maxCount;
                }

                if (Config.debug) {
                    enemyCount = GameData.debugEnemyCount;
                }
                if (sceneEnemyNums != null) {
                    // Each enemyRnd entry is a threshold: enemy k is allowed when one roll of 0 to
                    // 99 is at most enemyRnd[k]. A single roll is shared by all entries, so a low
                    // roll admits every enemy with a high threshold.
                    if (enemyRnd != null) {
                        short[] allowAppearEnemyNums = null;
                        int ernd = Math.abs(SceneCanvas.ran.nextInt() % 100);
                        for (byte k = 0; k < enemyRnd.length; k++) {
                            if (ernd <= enemyRnd[k]) {
                                allowAppearEnemyNums = Tools.addToShortArr(allowAppearEnemyNums, sceneEnemyNums[k]);
                            }
                        }
                        if (allowAppearEnemyNums != null) {
                            // The allowed list is resized toward enemyCount using ids taken from
                            // the end of sceneEnemyNums. For example, one allowed id and a count
                            // of 3 gives value -2, so the last and second-last ids are appended.
                            // Removal only drops ids that are present, so enemyCount is set to the
                            // final length afterwards.
                            int value = allowAppearEnemyNums.length - enemyCount;
                            if (value < 0) {
                                for (byte k = 0; k < Math.abs(value); k++) {
                                    if (sceneEnemyNums.length - 1 - k >= 0 && sceneEnemyNums.length - 1 - k < sceneEnemyNums.length) {
                                        allowAppearEnemyNums = Tools.addToShortArr(allowAppearEnemyNums, sceneEnemyNums[sceneEnemyNums.length - 1 - k]);
                                    }
                                }
                            } else if (value > 0) {
                                for (byte k = 0; k < Math.abs(value); k++) {
                                    if (sceneEnemyNums.length - 1 - k >= 0 && sceneEnemyNums.length - 1 - k < sceneEnemyNums.length) {
                                        allowAppearEnemyNums = Tools.removeOneFromShortArr(allowAppearEnemyNums, sceneEnemyNums[sceneEnemyNums.length - 1 - k]);
                                    }
                                }
                            }
                            enemyIds = allowAppearEnemyNums;
                            enemyCount = (byte) enemyIds.length;
                        }
                    }
                    // With no threshold table, or when no threshold passed, enemyCount ids are
                    // drawn at random with repeats allowed.
                    if (enemyIds == null) {
                        for (byte i = 0; i < enemyCount; i++) {
                            byte eIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt() % sceneEnemyNums.length));
                            enemyIds = Tools.addToShortArr(enemyIds, sceneEnemyNums[eIndex]);
                        }
                    }
                }
            } else {
                // A preset group keeps its size regardless of the screen cap.
                enemyCount = (byte) enemyIds.length;
            }

            //排列怪物位置
            short[] enemyX = null;
            short[] enemyY = null;
            if (enemyCount == 1) {
                pos = Tools.getSubString(enemyPos, "amount1:", "amount1End");
                enemyX = Tools.getShortArrProperty(pos, "x");
                enemyY = Tools.getShortArrProperty(pos, "y");
            } else if (enemyCount == 2) {
                pos = Tools.getSubString(enemyPos, "amount2:", "amount2End");
                enemyX = Tools.getShortArrProperty(pos, "x");
                enemyY = Tools.getShortArrProperty(pos, "y");
            } else if (enemyCount == 3) {
                pos = Tools.getSubString(enemyPos, "amount3:", "amount3End");
                enemyX = Tools.getShortArrProperty(pos, "x");
                enemyY = Tools.getShortArrProperty(pos, "y");
            }

            loading.loadingPercent = 40;
            // The enemy tables are read here and released by Enemy.clearData near the end of init,
            // so they exist only during loading.
            Enemy.readEnemyData();
            enemySprite = new MySprite[enemyIds.length];
            loading.loadingPercent = 50;
            byte i;
            // Each enemy gets a sprite only when its body file is an .av animation. The name,
            // stats, position and head image are then taken from the same table row.
            for (i = 0; i < enemyIds.length; i++) {
                enemySprite[i] = null;
                short enemyNumberIndex = Enemy.getEnNumberIndex(enemyIds[i]);
                if (enemyNumberIndex >= 0) {
                    String path = "/enemy/" + Enemy.enBodyPathArr[enemyNumberIndex];
                    if (path.endsWith(".av")) {

                        enemySprite[i] = new MySprite();
                        enemySprite[i].type = 1;
                        enemySprite[i].battleani = new Animate();
                        enemySprite[i].battleani.readFile(path, "pics", 0);
                        // A random start frame keeps several copies of one enemy from moving in
                        // step.
                        int startFrame = Math.abs(SceneCanvas.ran.nextInt() % enemySprite[i].battleani.getFrameLength());
                        enemySprite[i].setFrame(startFrame);
                        enemySprite[i].updateSize();
                        enemySprite[i].id = enemyIds[i];
                        // Block 1 of frame 0 is the body box; its width and height place the HP
                        // bar, the finger and the floating numbers above the enemy.
                        short[] box = enemySprite[i].battleani.getBlockByFrame(0, 1);
                        if (box != null) {
                            enemySprite[i].battleWidth = box[2];
                            enemySprite[i].battleHeight = box[3];
                        }
                    }
                    enemySprite[i].name = Enemy.enNameArr[enemyNumberIndex];
                    enemySprite[i].enemy = new Enemy(enemyIds[i], path);
                    enemySprite[i].bxPosition = enemyX[i];
                    enemySprite[i].byPosition = enemyY[i];
                    enemySprite[i].visible = true;
                    enemySprite[i].img_smallHead=Pool.getImageFromPool("/face/"+ Enemy.enSmallHeadArr[enemyNumberIndex] +".png",0);  //这里头像也要加载进去
                }
            }
            loading.loadingPercent = 70;

            //加载人物资源
            battleNameImg = Pool.getImageFromPool("/battle/240head00.png", 0);
            // Role art is found by role id: a big face for the bottom panel, a small face for the
            // side bars and a small head for the time bar.
            for (i = 0; i < roles.length; i++) {
                roles[i].img_bigFace = Pool.getImageFromPool("/face/" + roles[i].id + "a.png", 0);
                roles[i].img_smallFace = Pool.getImageFromPool("/battle/240head0" + roles[i].id + "s.png", 0);
                roles[i].img_smallHead = Pool.getImageFromPool("/face/240head0" + roles[i].id + "t.png", 0);
                roles[i].type = 1;
                roles[i].battleani = new Animate();
                String avPath=roles[i].battleAniPath;
                    roles[i].battleani.readFile(avPath, "pics", 0);
                    roles[i].battleani.setAct(MySprite.STAND);
                    roles[i].bxPosition = roleX[i];
                    roles[i].byPosition = roleY[i];
                    roles[i].yoff = roles[i].xoff = 0;
                    roles[i].visible = true;
                    Vector vc = new Vector();
                    roles[i].battleRealSkill = null;
                    // Only skills flagged as battle skills (battleSkArr equal to 1) with a level
                    // above 0 go into battleRealSkill. When none qualify it stays null.
                    for (byte j = 0; roles[i].skill != null && j < roles[i].skill.length; j++) {
                        short skillNumberIndex = Skill.getSkNumberIndex(roles[i].skill[j].number);
                        if (skillNumberIndex >= 0 && Skill.battleSkArr[skillNumberIndex] == 1 && roles[i].skill[j].level > 0) {
                            vc.addElement(roles[i].skill[j]);
                        }
                    }
                    if (vc.size() > 0) {
                        roles[i].battleRealSkill = new Skill[vc.size()];
                        for (byte j = 0; j < roles[i].battleRealSkill.length; j++) {
                            roles[i].battleRealSkill[j] = (Skill) vc.elementAt(j);
                        }
                    }
                }
            // The first role fills the bottom panel until the first command bar fills.
            curRole = roles[0];
            curShowBigFaceRole = roles[0];


            loading.loadingPercent = 90;
            autoBattle = false;
            Enemy.clearData();
            bState = Battle.B_ACTION_TIMING;

            // -1 is passed as the loop count for the battle music.
            Main.self.playMusic(GameData.BATTLE_MUSIC, -1, Config.musicVolumn);
            loading.loadingPercent = 100;

            if (Config.isClearPool) {
                Package.clearCache();
                Pool.clearAll();
            }
            // fp_battleUse holds FP already promised to queued summons. It starts at 0 so the FP
            // shown is the full stored amount.
            GameData.fp_battleUse = 0;
            loadOK = true;
        } catch (Exception e) {
        }
        return loadOK;
    }

    /**
     * Flips the finger bob between 0 and 3; paint calls it every second frame.
     */
    private void fingerShock() {
        if (shock == 0) {
            shock = 3;
        } else {
            shock = 0;
        }
    }

    /**
     * Resets every battle field on the roles so the next battle starts clean. The menu choice goes
     * back to 1 and the action back to attack. It drops the images and the enemy sprites, but the
     * roles themselves stay with GameData.
     */
    public void close() {
        visible = false;
        for (byte i = 0; roles != null && i < roles.length; i++) {
            roles[i].battleani = null;
            roles[i].playerNextAct = ACT_ATTACK;
            roles[i].targetIndex = null;
            roles[i].index_choosedBattleMenu = 1;
            roles[i].index_choosedSkill = 0;
            roles[i].index_choosedTgcc = 0;
            roles[i].index_choosedCall = 0;
            roles[i].index_choosedItem = 0;
            roles[i].battleRealSkill = null;
            roles[i].yoff = roles[i].xoff = 0;
            roles[i].state_battleCount = BMA_WAIT;
            roles[i].startTime_battleAction = roles[i].startTime_battleCommand = 0;
            roles[i].totalTime_battleAction = roles[i].curTime_battleAction = roles[i].curTime_battleAction1 = 0;
            roles[i].totalTime_battleCommand = roles[i].curTime_battleCommand = roles[i].curTime_battleCommand1 = 0;
            roles[i].choosedSkillOfBattle = null;
            roles[i].choosedAnimalOfBattle = null;
            roles[i].choosedTgccOfBattle = null;
            roles[i].choosedGoodsOfBattle = null;
            roles[i].isATKed = false;
            roles[i].av_atked = null;
            roles[i].isDrawUseGoods = false;
            roles[i].av_useItem = null;
            roles[i].dodgeSuccess = false;
            roles[i].type_preAct = 0;
            roles[i].img_bigFace = null;
            roles[i].img_smallHead=null;
            roles[i].img_smallFace = null;
            roles[i].img_winFace = null;
        }
        roles = null;
        enemySprite = null;
        battleNameImg = null;
        SceneCanvas.self.game.shop = null;
        Enemy.enAtkScript = null;
        if (Config.isClearPool) {
            MyTools.clearNumImg();//显示血的地方
            Pool.clearAll();
        }
        if (Config.moreSleep) {
            try {
                System.gc();
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
    }
//战斗资源加载
    private void loadCommandResource() {
        // Rebuilds the menu animation in its default order before the digit fonts and bar art
        // load. The bar art is loaded only while img_hpMpBarBg is still null.
        this.doMenuChange(-1, true);
        MyTools.loadNumberImg(2);
        MyTools.loadNumberImg(3);
        MyTools.loadNumberImg(4);
        if (img_battleTime == null) {
            img_battleTime = Pool.getImageFromPool("/battle/240btfr04.png", 0);
        }
        if (img_hpMpBarBg == null) {
            img_hpMpBarBg = Pool.getImageFromPool("/battle/240btfr03.png", 0);
            img_fpBg = Pool.getImageFromPool("/battle/240btfr01.png", 0);
            av_fp = new Animate();
            av_fp.readFile("/battle/btmenufr01.av", "/battle/pics/", 0);
            av_fp1 = new Animate();
            av_fp1.readFile("/battle/btmenufr01b.av", "/battle/pics/", 0);
        }
        MyTools.loadNumberImg(5);
        MyTools.loadNumberImg(6);
        MyTools.loadNumberImg(7);
    }


	private short counter_actionStep = -1;
	private short counter_skillEffectStep = -1;


	/**
	 * 处理单个角色每回合的加减血、加减魔法状态
	 * @param sprite 角色
	 * @param isTeam 是否为我方角色
	 * @return 是否产生了回合效果
	 */
	private boolean changeTurnEffect(MySprite sprite, boolean isTeam) {
		// Only slots 0 (HP) and 1 (MP) change a value each round; the other slots only count down
		// their remaining rounds. For example, HP slot -30 with 3 rounds lowers HP by 30 on each
		// of the next three turns and is zeroed after the third. bState switches to
		// B_continueEffect so the numbers play before timing resumes.
		boolean isHave = false;
		for (byte j = 0; sprite.round_addAbilitysOfBattleTemp != null && j < sprite.round_addAbilitysOfBattleTemp.length; j++) {
			if (sprite.round_addAbilitysOfBattleTemp[j] > 0) {//效果
				if (j == 0 || j == 1) {
					byte type_bloodImg = 1;
					if (isTeam) {
						if (j == 0) {//血
							// changeValue leaves a value of 0 untouched, so a per-round heal
							// cannot bring a fallen sprite back.
							sprite.statusData[3] = changeValue(sprite.statusData[3], sprite.getShowTotalHPMax(), sprite.addAbilitysOfBattleTemp[j]);
						} else if (j == 1) {//魔法
							type_bloodImg = 3;
							sprite.statusData[5] = changeValue(sprite.statusData[5], sprite.getShowTotalMPMax(), sprite.addAbilitysOfBattleTemp[j]);
						}
					} else {
						if (j == 0) {//血
							sprite.enemy.enBaseData[0] = changeValue(sprite.enemy.enBaseData[0], sprite.enemy.enBaseData[1], sprite.addAbilitysOfBattleTemp[j]);
						} else if (j == 1) {//魔法
							type_bloodImg = 3;
							sprite.enemy.enBaseData[2] = changeValue(sprite.enemy.enBaseData[2], sprite.enemy.enBaseData[3], sprite.addAbilitysOfBattleTemp[j]);
						}
					}
					//回合数值显示位置
					int x_bloodNum = sprite.bxPosition;
					// The number starts above the sprite's head. An MP number is drawn 5 px lower
					// so it does not cover an HP number from the same turn.
					int y_bloodNum = sprite.byPosition - sprite.battleHeight;
					if (j == 1) {//魔法数值下移
						y_bloodNum += 5;
					}

					bState = B_continueEffect;
					bloodNumberArr1 = BloodNumber.addToBloodNumberArr(bloodNumberArr1, new BloodNumber(sprite.addAbilitysOfBattleTemp[j], 1, type_bloodImg, x_bloodNum, y_bloodNum, isTeam));
					// A round effect breaks the combo, so the combo count goes back to 0.
					count_batter = 0;

					isHave = true;
				}

				// When the last round is spent, the slot's value is cleared so the buff or damage
				// stops counting in stats.
				sprite.round_addAbilitysOfBattleTemp[j]--;//回合减
				if (sprite.round_addAbilitysOfBattleTemp[j] == 0) {
					sprite.addAbilitysOfBattleTemp[j] = 0;
				}
			} else {
				sprite.round_addAbilitysOfBattleTemp[j] = 0;
				sprite.round_addAbilitysOfBattleTemp[j] = 0;
			}
		}
		return isHave;
	}

	/**
	 * 定身回合递减
	 * @param sprite 角色
	 */
	private void stop(MySprite sprite) {
		// Counts one stunned turn down; run() calls it each time the sprite's command bar fills.
		if (sprite.round_stop > 0) {
			sprite.round_stop--;
		} else {
			sprite.round_stop = 0;
		}
	}

	/**
	 * 动作计时器：开启且未播放额外动画时，推进动作步数及技能特效步数
	 */
	private void turnTimer() {
		// Called once per run() frame. The effect counter only starts after the start block
		// (phase_action of 1 or more), which lines the effect up with the middle motion.
		if (turnTimerOn && !isPlayExtraAv) {
			this.counter_actionStep++;
			if (skillEffect != null && this.phase_action >= 1) {
				this.counter_skillEffectStep++;
			}
		}
	}

	/**
	 * The background is drawn at x 0 and again mirrored to its right, so an image half the screen
	 * wide covers it. Without an image, a flat color fills the screen.
	 */
	private void drawBack(Graphics g) {
		if (backImg != null) {
			g.drawImage(backImg, 0, 0, Graphics.LEFT | Graphics.TOP);
			if (Config.cutImg > 0) {
				if (backImg_h == null) {
					// With Config.cutImg set, the mirrored copy is made once and cached. This
					// avoids a per-frame drawRegion transform.
					this.backImg_h = Image.createImage(backImg, 0, 0, backImg.getWidth(), backImg.getHeight(), Sprite.TRANS_MIRROR);
				}
				if (backImg_h != null) {
					g.drawImage(backImg_h, backImg.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
				}
			} else {
				g.drawRegion(backImg, 0, 0, backImg.getWidth(), backImg.getHeight(), Sprite.TRANS_MIRROR, backImg.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
			}
		} else {
			g.setColor(0xc4df9b);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}


		if (backAni != null) {
			for (byte i = 0; i < backAni.length; i++) {
				if (backAni[i] != null) {
					backAni[i].paint(g);
					// Background animations advance on even frames only, at half the frame rate.
					if (SceneCanvas.self.threadStep % 2 == 0) {
						backAni[i].nextFrame(true);
					}
				}
			}
		} else if (backOtherImg != null) {
			for (byte i = 0; i < backOtherImg.length; i++) {
				if (backOtherImg[i] != null) {
					g.drawImage(backOtherImg[i], SceneCanvas.self.game.bBgAvImgPos[i][0], SceneCanvas.self.game.bBgAvImgPos[i][1], Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}

	private void drawRoleInfo(Graphics g) {

		// The panel is hidden while a chat board is open, unless that board sits at the top of the
		// screen.
		if (!SceneCanvas.self.game.inChating || SceneCanvas.self.game.chatBoard == null || SceneCanvas.self.game.chatBoard.isTopPos) {

			if (curShowBigFaceRole == null || curRole == null) {
				return;
			}

			String note = this.msg;
			// In a teaching battle the tutorial text replaces the hint everywhere except the
			// timing phase. The auto-battle hint appears only when nothing else is queued.
			if (SceneCanvas.self.game.eventManager.isTeach && bState != B_ACTION_TIMING) {
				note = SceneCanvas.self.game.eventManager.str_teach;
			}

			if (note == null && this.autoBattle) {
				if (Config.touchScreen) {
					note = "点击此处停止自动战斗";
				} else {
					note = "按9键停止自动战斗";
				}
			}

			//战斗消息
			if (note != null && !note.equals("")) {
				// The hint bar sits 72 px above the bottom edge. Text wider than the area after x
				// 83 scrolls; shorter text is centred.
				int y_bg = SceneCanvas.self.height - 37 - 35;
				SystemPan.drawMenuBg(g, 0, y_bg, SceneCanvas.self.width);
				int x_msg = 83;
				int y_msg = y_bg + (SystemPan.img_menuBg.getHeight() - Tools.FONT_ROW_SPACE) / 2;
				int w_msgArea = SceneCanvas.self.width - x_msg - 3;
				if (Tools.myFont.stringWidth(note) > w_msgArea) {
					MyTools.drawScrollText(g, note, x_msg, y_msg, w_msgArea, Tools.FONT_ROW_SPACE, 8, 1, 0xff0000);
				} else {
					g.setColor(0xff0000);
					g.drawString(note, w_msgArea / 2 + x_msg, y_msg, Graphics.TOP | Graphics.HCENTER);
				}
			}

			//底部绘制底层
			//粗红
			final int COLOR_RED = 0xb13028;
			//粗蓝
			final int COLOR_BLUE = 0x258ac1;

			// Collects up to two roles that are not in the big portrait; their small faces and
			// short bars fill the right half of the panel.
			byte otherRole1 = -1;//当前人同类型其他角色
			byte otherRole2 = -1;
			byte i = 0;
			for (i = 0; i < roles.length; i++) {
				if (roles[i] != curShowBigFaceRole) {
					if (otherRole1 == -1) {
						otherRole1 = i;// 当前人同类型其他角色
					} else {
						otherRole2 = i;
					}
				}
			}
			//头像
			final byte space = 5;
			final int x_imgBigHead = 0;
			final int y_imgBigHead = SceneCanvas.self.height;
			g.drawImage(curShowBigFaceRole.img_bigFace, x_imgBigHead, y_imgBigHead, Graphics.LEFT | Graphics.BOTTOM);

			//人物名称
			final int x_roleName = x_imgBigHead + space;
			final int y_imgName = y_imgBigHead - space;

			// The name plate image is drawn only for role id 1 when its table name matches one
			// fixed string.
			if (curShowBigFaceRole.id == 1) {
				final short roleNumberIndex = GameData.getRoleNumberIndex(curShowBigFaceRole.id);
				if (roleNumberIndex >= 0 && GameData.roleNames[roleNumberIndex].equals("崇龙")) {
					g.drawImage(battleNameImg, x_roleName - space / 2, y_imgBigHead - 3, Graphics.LEFT | Graphics.BOTTOM);
				}
			}

			final int x_hpMpBarBg = 63;
			final int y_mpBarBg = y_imgName - img_hpMpBarBg.getHeight();
			// The bar frame leaves 100 px free on the right for the auto-battle label, and the
			// fill area is inset 12 px at each end.
			final int w_hpMpBarBg = SceneCanvas.self.width - 100/* 右侧预留区域 */ - x_hpMpBarBg - space;
			final int x_hpMpfillBg = x_hpMpBarBg + 12;
			final int y_mpfillBg = y_mpBarBg + 2;
			final int w_hpMpfillBg = w_hpMpBarBg - 24;


			final int auto_x3 = x_hpMpBarBg + w_hpMpBarBg;
			final int h_hpMpfillBg = img_hpMpBarBg.getHeight() - 2;

			// MP开始部分
			final int w_longHpMp = 140;
			int x = 0;
			int width = 0;
			int curValue = 0;
			int maxValue = 0;
			final int x_img_fp = w_longHpMp + 75;
			g.setColor(0x14191b);
			g.fillRect(x_hpMpfillBg, y_mpfillBg, w_hpMpfillBg, h_hpMpfillBg);
			g.setClip(x_hpMpBarBg + 13, y_mpBarBg, w_hpMpfillBg - 2, img_hpMpBarBg.getHeight());
			// Repeats the middle half of the frame image inside a clip to stretch it across the
			// bar. The count, (fill width - 2) * 2 / image width + 1, makes enough half-width
			// pieces to cover the area.
			for (i = 0; i < ((w_hpMpfillBg - 2) * 2) / img_hpMpBarBg.getWidth() + 1; i++) {
				Tools.drawClipImg(g, img_hpMpBarBg, img_hpMpBarBg.getWidth() / 2, img_hpMpBarBg.getHeight(), 1, img_hpMpBarBg.getWidth() / 2 * i + 22 + 53, y_mpBarBg, Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			g.drawImage(img_hpMpBarBg, x_hpMpBarBg, y_mpBarBg, Graphics.LEFT | Graphics.TOP);
			MyTools.drawRegion(g, img_hpMpBarBg, 0, 0, img_hpMpBarBg.getWidth(), img_hpMpBarBg.getHeight(), Sprite.TRANS_MIRROR, x_hpMpBarBg + w_hpMpBarBg, y_mpBarBg, Graphics.RIGHT | Graphics.TOP);
			// 蓝MP
			curValue = curShowBigFaceRole.statusData[5];
			maxValue = curShowBigFaceRole.getShowTotalMPMax();
			MyTools.drawRegion(g, img_hpMpBarBg, 0, 0, img_hpMpBarBg.getWidth(), img_hpMpBarBg.getHeight(), Sprite.TRANS_MIRROR, x_hpMpBarBg + w_hpMpBarBg, y_mpBarBg, Graphics.RIGHT | Graphics.TOP);

			// 蓝MP value，从右端向左填充
			x = w_longHpMp + 80;
			width = w_longHpMp + 5;//最大值宽度
			short w_curBar = (short) ((curValue * width) / maxValue);
			// A bar with some value but a width that rounds to 0 still shows 5 px, so a nearly
			// empty bar is visible.
			if (w_curBar == 0 && curValue > 0) {
				w_curBar = 5;//有值时至少显示一段
			}


			g.setColor(COLOR_BLUE);
			g.fillRect(x - w_curBar, y_mpfillBg + 2, w_curBar, h_hpMpfillBg - 4);

			//蓝mp数字绘制
			int x_mpNum = w_longHpMp + 75;
			int y_mpNum = y_mpfillBg;
			// Reads as current value, frame 11 of the digit strip, then max value, right-aligned
			// at x 215. The current value is shifted left by the max value's digit count plus one
			// glyph.
			Tools.drawClipImg(g, MyTools.num7, MyTools.num7W, MyTools.num7H, 11, 215 - MyTools.getNumberLength(maxValue) * MyTools.num7W, y_mpNum, Graphics.RIGHT | Graphics.BOTTOM, 0);
			Tools.drawNumberImage(g, curValue, 215 - MyTools.getNumberLength(maxValue) * MyTools.num7W - MyTools.num7W, y_mpNum, MyTools.num7, MyTools.num7W, MyTools.num7H, Graphics.RIGHT | Graphics.BOTTOM);
			Tools.drawNumberImage(g, maxValue, x_mpNum, y_mpNum, MyTools.num7, MyTools.num7W, MyTools.num7H, Graphics.RIGHT | Graphics.BOTTOM);

			int w_shortHpMp = w_hpMpfillBg - w_longHpMp - img_fpBg.getWidth();
			// MP结束部分

			// 底部第1部分
			int x_otherRoleHead = x_img_fp + img_fpBg.getWidth();
			// With a second role, its small face and short red and blue bars are drawn; without
			// one, the slot is filled yellow.
			if (otherRole1 != -1) {
				g.drawImage(roles[otherRole1].img_smallFace, x_otherRoleHead - 8, y_mpNum, Graphics.LEFT | Graphics.BOTTOM);

				// 红HP
				curValue = roles[otherRole1].statusData[3];
				maxValue = roles[otherRole1].getShowTotalHPMax();

				width = w_shortHpMp + 4;//最大值宽度
				w_curBar = (short) ((curValue * width) / maxValue);
				if (w_curBar == 0 && curValue > 0) {
					w_curBar = 5;//有值时至少显示一段
				}
				g.setColor(COLOR_RED);
				g.fillRect(x_otherRoleHead - 4, y_mpfillBg + 2, w_curBar, h_hpMpfillBg - 4 - 2);

				curValue = roles[otherRole1].statusData[5];
				maxValue = roles[otherRole1].getShowTotalMPMax();
				// 蓝MP
				width = w_shortHpMp + 5;//最大值宽度
				w_curBar = (short) ((curValue * width) / maxValue);
				if (w_curBar == 0 && curValue > 0) {
					w_curBar = 5;//有值时至少显示一段
				}
				g.setColor(COLOR_BLUE);
				g.fillRect(x_otherRoleHead - 5, y_mpfillBg + 2 + 2, w_curBar, h_hpMpfillBg - 4 - 2);
			} else {
				g.setColor(0xfedd44);
				g.fillRect(x_otherRoleHead - 5, y_mpfillBg + 2, w_shortHpMp + 5, h_hpMpfillBg - 4);
			}


			// The HP row sits above the MP row's digits. It uses the num6 font and x 216 as its
			// right end, where the MP row uses num7 and 220.
			int y_hpBarBg = y_mpNum - MyTools.num7H - img_hpMpBarBg.getHeight();
			int y_hpfillBg = y_hpBarBg + 2;

			g.setColor(0x14191b);
			g.fillRect(x_hpMpfillBg, y_hpfillBg, w_hpMpfillBg, h_hpMpfillBg);
			g.setClip(x_hpMpBarBg + 13, y_hpBarBg, w_hpMpfillBg - 2, img_hpMpBarBg.getHeight());
			for (i = 0; i < ((w_hpMpfillBg - 2) * 2) / img_hpMpBarBg.getWidth() + 1; i++) {
				Tools.drawClipImg(g, img_hpMpBarBg, img_hpMpBarBg.getWidth() / 2, img_hpMpBarBg.getHeight(), 1, img_hpMpBarBg.getWidth() / 2 * i + 22 + 53, y_hpBarBg, Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			g.drawImage(img_hpMpBarBg, x_hpMpBarBg, y_hpBarBg, Graphics.LEFT | Graphics.TOP);
			MyTools.drawRegion(g, img_hpMpBarBg, 0, 0, img_hpMpBarBg.getWidth(), img_hpMpBarBg.getHeight(), Sprite.TRANS_MIRROR, x_hpMpBarBg + w_hpMpBarBg, y_hpBarBg, Graphics.RIGHT | Graphics.TOP);

			// 红HP，从右端向左填充
			curValue = curShowBigFaceRole.statusData[3];
			maxValue = curShowBigFaceRole.getShowTotalHPMax();

			x = w_longHpMp + 76;
			width = w_longHpMp + 1;//最大值宽度
			w_curBar = (short) ((curValue * width) / maxValue);
			if (w_curBar == 0 && curValue > 0) {
				w_curBar = 5;//有值时至少显示一段
			}
			g.setColor(COLOR_RED);
			g.fillRect(x - w_curBar, y_hpfillBg + 2, w_curBar, h_hpMpfillBg - 4);

			//hp数字绘制
			int y_hpNum = y_hpfillBg;
			Tools.drawClipImg(g, MyTools.num6, MyTools.num6W, MyTools.num6H, 11, 215 - MyTools.getNumberLength(maxValue) * MyTools.num6W, y_hpNum, Graphics.RIGHT | Graphics.BOTTOM, 0);
			Tools.drawNumberImage(g, curValue, 215 - MyTools.getNumberLength(maxValue) * MyTools.num6W - MyTools.num6W, y_hpNum, MyTools.num6, MyTools.num6W, MyTools.num6H, Graphics.RIGHT | Graphics.BOTTOM);
			Tools.drawNumberImage(g, maxValue, x_mpNum, y_hpNum, MyTools.num6, MyTools.num6W, MyTools.num6H, Graphics.RIGHT | Graphics.BOTTOM);

			// 底部第2部分
			if (otherRole2 != -1) {
				g.drawImage(roles[otherRole2].img_smallFace, x_otherRoleHead - 8, y_hpNum, Graphics.LEFT | Graphics.BOTTOM);
				curValue = roles[otherRole2].statusData[3];
				maxValue = roles[otherRole2].getShowTotalHPMax();
				// 红HP
				width = w_shortHpMp + 1;//最大值宽度
				w_curBar = (short) ((curValue * width) / maxValue);
				if (w_curBar == 0 && curValue > 0) {
					w_curBar = 5;//有值时至少显示一段
				}
				g.setColor(COLOR_RED);
				g.fillRect(x_otherRoleHead - 1, y_hpfillBg + 2, w_curBar, h_hpMpfillBg - 4 - 2);

				curValue = roles[otherRole2].statusData[5];
				maxValue = roles[otherRole2].getShowTotalMPMax();

				// 蓝MP
				width = w_shortHpMp;//最大值宽度
				w_curBar = (short) ((curValue * width) / maxValue);
				if (w_curBar == 0 && curValue > 0) {
					w_curBar = 5;//有值时至少显示一段
				}
				g.setColor(COLOR_BLUE);
				g.fillRect(x_otherRoleHead, y_hpfillBg + 2 + 2, w_curBar, h_hpMpfillBg - 4 - 2);
			} else {
				g.setColor(0xfedd44);
				g.fillRect(x_otherRoleHead - 1, y_hpfillBg + 2, w_shortHpMp + 1, h_hpMpfillBg - 4);
			}

			// The FP badge sits on the right end of the MP row and shows the FP left after queued
			// summons.
			int y_img_fp = y_mpBarBg + img_hpMpBarBg.getHeight() + 3 - img_fpBg.getHeight();
			g.drawImage(img_fpBg, x_img_fp, y_img_fp, Graphics.LEFT | Graphics.TOP);

			boolean isDrawFpAv = false;
			// The badge glows when the current role has at least one summon it may use and can
			// afford from the FP left after reservations.
			for (i = 0; curRole.animal != null && i < curRole.animal.length; i++) {
				if (curRole.animal[i] != null && curRole.animal[i].isAllowUse() && (GameData.fp - GameData.fp_battleUse) >= curRole.animal[i].getFpOfUse()) {
					isDrawFpAv = true;
				}
			}
			if (isDrawFpAv) {
				av_fp1.setPosition(x_img_fp + img_fpBg.getWidth() / 2, y_img_fp + img_fpBg.getHeight() / 2);
				av_fp1.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					av_fp1.nextFrame(true);
				}
			}


			Tools.drawNumberImage(g, GameData.fp - GameData.fp_battleUse, x_img_fp + img_fpBg.getWidth() / 2, y_img_fp + (img_fpBg.getHeight() - MyTools.num5H) / 2, MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.TOP | Graphics.HCENTER);

			// FP is capped at 200 by addFp, so this second animation marks a full gauge.
			if ((GameData.fp - GameData.fp_battleUse) >= 200) {
				av_fp.setPosition(x_img_fp + img_fpBg.getWidth() / 2, y_img_fp + img_fpBg.getHeight() / 2);
				av_fp.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					av_fp.nextFrame(true);
				}
			}
			// The auto-battle label shows only while the command menu is up, the game is not in
			// gameState 6 and no battle shop is open. Its outline is orange for 11 frames, then 0
			// for 11.
			final boolean isDrawAutoFight = comState == CMD_CHOOSING_MENU;
			int color_outline = 0;

			if (isDrawAutoFight && SceneCanvas.self.game.gameState != 6 && SceneCanvas.self.game.shop == null) {

				VKey.show_cancel = false;

				String content = "点此自动";

				// 描边颜色闪烁
				if (colorIndex == 0) {
					color_outline = 0xf9963e;
				}
				if (this.colorTimeCount < 10) {
					this.colorTimeCount++;
				} else {
					this.colorTimeCount = 0;
					this.colorIndex++;
					if (this.colorIndex >= 2) {
						this.colorIndex = 0;
					}
				}
				Tools.drawFontWithShadow(g, content, auto_x3 + ((SceneCanvas.self.width - auto_x3) / 2) - Tools.FONT_W * 2, SceneCanvas.self.height - 8, 0xb51707, color_outline, Graphics.LEFT | Graphics.BOTTOM);

				if (Config.touchScreen) {
					int auto_y3 = SceneCanvas.self.height - 8 - Tools.FONT_ROW_SPACE;
					// On touch screens the label's rectangle is stored as the area that acts like
					// key 9.
					MyTools.touchAreaOf9 = new int[]{auto_x3 + ((SceneCanvas.self.width - auto_x3) / 2) - Tools.FONT_W * 2, auto_y3, Tools.myFont.stringWidth(content), Tools.FONT_ROW_SPACE};
				}

			}


		}
	}


	// 战斗信息：根据战斗命令状态绘制提示、选择面板及目标指示
	private void drawBattleInfo(Graphics g) {
		// 根据战斗命令状态，显示相关信息
		StringBuffer bf = new StringBuffer();
		// The menu shows the finger over the role and the menu ring. msg is filled at the end and
		// drawn by drawRoleInfo on the next frame.
		if (comState == CMD_CHOOSING_MENU) { // 开始发布命令
			drawRoleInfo(g);
			curShowBigFaceRole = curRole;
			drawFinger(g, curRole.bxPosition, curRole.byPosition
					- curRole.battleHeight - shock);
			// 绘制战斗菜单
			drawBtMenu(g);
			bf.append(curRole.name).append("开始发指令");
		} else if (comState == CMD_CHOOSING_SKILL_OR_TGCC || comState == CMD_CHOOSING_ITEM
				|| comState == CMD_CALL) {// 选择技能、道具或宠物技能
			drawRoleInfo(g);
			curShowBigFaceRole = curRole;
			// 底框
			int x_panBg = 70;
			int y_panBg = 60;
			int w_btTypePan = SceneCanvas.self.width - x_panBg - 35;
			int h_btTypePan = SceneCanvas.self.height - y_panBg - 50;
			y_panBg = 15;
			SystemPan.drawSpecialBg(g, x_panBg, y_panBg, w_btTypePan, h_btTypePan,
					2);
			byte off = 15;
			int y_type = y_panBg + off;
			byte space = 3;
			int y_nameMp = y_type;

			// 选择技能时有“道术”、“天罡法术”选项
			if (comState == CMD_CHOOSING_SKILL_OR_TGCC) {
				// Two tabs: skills (0) and TGCC (1). The selected tab uses the lit image, with
				// arrows that sway by the scene's shock offset.
				for (byte i = 0; i < 2; i++) {
					int x_item = w_btTypePan / 4 + x_panBg + w_btTypePan / 2 * i;
					Image tmpImg = img_skillOrTgcc2;
					if (i == index_skillOrTgccType) {
						tmpImg = img_skillOrTgcc1;
						MyTools.drawClipImg(g, img_arrowLR, img_arrowLR.getWidth() / 2,
								img_arrowLR.getHeight(), 0, x_item
										- tmpImg.getWidth() / 2 - 3
										+ SceneCanvas.self.shock, y_type, Graphics.RIGHT
										| Graphics.TOP, 0);
						MyTools.drawClipImg(g, img_arrowLR, img_arrowLR.getWidth() / 2,
								img_arrowLR.getHeight(), 1, x_item
										+ tmpImg.getWidth() / 2 + 3
										- SceneCanvas.self.shock, y_type, Graphics.LEFT
										| Graphics.TOP, 0);
					}
					MyTools.drawClipImg(g, tmpImg, tmpImg.getWidth(), tmpImg.getHeight() / 2, i, x_item, y_type,
							Graphics.HCENTER | Graphics.TOP, 0);
				}
				y_nameMp = img_skillOrTgcc1.getHeight() / 2 + 30 + space;
			}

			// 技能(或道具)列表
			int y_pan = y_nameMp + img_nameMp.getHeight() / 4;
			if (comState == CMD_CHOOSING_ITEM) {
				y_pan = y_nameMp;
			}
			int x_pan = x_panBg + off;
			int w_pan = w_btTypePan - 30;
			// 标签
			if (comState == CMD_CHOOSING_SKILL_OR_TGCC || comState == CMD_CALL) {
				MyTools.drawClipImg(g, img_nameMp, img_nameMp.getWidth(), img_nameMp.getHeight() / 4, 0,
						skillOrItemPans.distanceToLeftFrame + 85, y_nameMp, Graphics.LEFT
								| Graphics.TOP, 0);
				if (comState == CMD_CHOOSING_SKILL_OR_TGCC) {
					MyTools.drawClipImg(g, img_nameMp, img_nameMp.getWidth(), img_nameMp.getHeight() / 4,
							1, w_pan + 85 - MyTools.scrollBarW
									- skillOrItemPans.distanceToLeftFrame
									- img_nameMp.getWidth() - 5, y_nameMp, Graphics.RIGHT
									| Graphics.TOP, 0);
				} else {// comState == 6
					MyTools.drawClipImg(g, img_nameMp, img_nameMp.getWidth(), img_nameMp.getHeight() / 4,
							3, w_pan + 85 - MyTools.scrollBarW
									- skillOrItemPans.distanceToLeftFrame
									- img_nameMp.getWidth() - 5, y_nameMp, Graphics.RIGHT
									| Graphics.TOP, 0);
				}
				MyTools.drawClipImg(g, img_nameMp, img_nameMp.getWidth(), img_nameMp.getHeight() / 4, 2,
						w_pan + 85 - MyTools.scrollBarW
								- skillOrItemPans.distanceToLeftFrame, y_nameMp,
						Graphics.RIGHT | Graphics.TOP, 0);
			}
			int h_pan = y_panBg + h_btTypePan - 30 - y_pan;
			skillOrItemPans.setRowH_ColumnW(w_pan, Tools.FONT_ROW_SPACE + 2);
			skillOrItemPans.setPanArea(x_pan, y_pan, w_pan, h_pan);
			skillOrItemPans.paint(g);
			// 说明当前技能用法
			int h_menu = Tools.FONT_ROW_SPACE * 2;
			int x_expPan = x_panBg - off;
			int y_expPan = y_panBg + h_btTypePan - 30;
			int h_expPan = h_menu + 30;
			if (19 > off) {
				h_expPan = h_menu + off + 14 + 5;
			}
			SystemPan.drawSpecialBg(g, x_expPan, y_expPan, w_btTypePan, h_expPan,
					2);
			int x = off + 55;
			int y = y_expPan + off;
			int w_note = w_btTypePan - 30;
			// The description follows the list's selection. A null skill entry is the basic attack
			// that initSkillPan puts first, so its text shows the role's battle attack.
			if (skillOrItemPans.getSize() > 0) {
				String s = "";
				if (comState == CMD_CHOOSING_SKILL_OR_TGCC) {
					Tgcc obj = skillOrItemPans.getSelectedTgcc();
					Skill sk;
					if (obj != null) {
						s = obj.getInfo(null, curRole, false);
					} else if ((sk = skillOrItemPans.getSelectedSkill()) != null) {
						s = sk.getSkInfo(curRole, false);
					} else {// 标准攻击（平A）的信息
						s = "普通攻击，" + MySprite.PR_NAME[2] + curRole.getBattleTotalAtk();
					}
				} else if (comState == CMD_CHOOSING_ITEM) {
					short index = Item.getItemNumberIndex(skillOrItemPans
							.getSelectedGoods().number);
					if (index >= 0) {
						s = Item.itemNote[index];
					}
				} else if (comState == CMD_CALL) {
					Animal animal = skillOrItemPans.getSelectedAnimal();
					if (animal != null) {
						s = animal.getInfo(null, false);
					}
				}
				int tmpColor = 2829607;
				// 教学时显示教学提示
				if (SceneCanvas.self.game.eventManager.isTeach) {
					s = SceneCanvas.self.game.eventManager.str_teach;
					tmpColor = 16711680;
				}
				MyTools.drawScrollText(g, s, x, y, w_note, h_menu, 8,
						1, tmpColor);
			}
		} else if (comState == CMD_CHOOSING_OBJECT_OF_ATTACK
				|| comState == CMD_CHOOSING_ITEM_TARGET) {// 选择作用目标
			drawRoleInfo(g);// 绘制角色信息
			// One finger per chosen target, bobbing with shock. Indices from 10 up point into
			// enemySprite, lower ones into roles.
			for (byte i = 0; curRole.targetIndex != null
					&& i < curRole.targetIndex.length; i++) {
				int x_finger, y_finger;
				// 下标从10开始的是敌方
				if (curRole.targetIndex[i] >= 10) {
					x_finger = enemySprite[curRole.targetIndex[i]
							- 10].bxPosition;
					y_finger = enemySprite[curRole.targetIndex[i]
							- 10].byPosition
							- enemySprite[curRole.targetIndex[i]
									- 10].battleHeight
							- shock - 5;
				} else {
					x_finger = roles[curRole.targetIndex[i]].bxPosition;
					y_finger = roles[curRole.targetIndex[i]].byPosition
							- roles[curRole.targetIndex[i]].battleHeight
							- shock - 5;
				}
				drawFinger(g, x_finger, y_finger);
			}
			// A single enemy target shows whether the chosen skill has the element edge or is at a
			// disadvantage, then its name, level and HP. A single ally target shows that ally in
			// the big portrait instead.
			if (curRole.targetIndex.length == 1) {
				if (curRole.targetIndex[(byte) 0] >= 10) {
					Tgcc magic = skillOrItemPans.getSelectedTgcc();
					if (magic == null) {
						Skill sk = skillOrItemPans.getSelectedSkill();
						if (sk != null) {
							byte restrain = fiveElementsRestrain(Skill
									.getFiveElementsType(sk.number),
									enemySprite[curRole.targetIndex[(byte) 0]
											- 10].enemy.enFiveElements[0]);
							if (restrain == 1)
								bf.append("（克）");
							else if (restrain == -1)
								bf.append("（被克）");
						}
					}
					bf.append(enemySprite[curRole.targetIndex[(byte) 0]
							- 10].name);
					bf.append("[LV:").append(enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[9]).append(
							"][HP:").append(
							enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0]).append(
							"]");
				} else
					curShowBigFaceRole = roles[curRole.targetIndex[(byte) 0]];
			} else {
				// Several targets show a side-wide label, decided by whether the first target is
				// an enemy.
				if (curRole.targetIndex[(byte) 0] >= 10)
					bf.append("敌方全体");
				else
					bf.append("我方全体");
			}
		}
		msg = bf.toString();
	}


    /**
     * Clears stuns and battle-only buffs on every role, so they do not carry over after the battle
     * ends.
     */
    public void battleRecover() {
        for (byte i = 0; roles != null && i < roles.length; ++i) {
            roles[i].round_stop = 0;
            MySprite s = roles[i];
            roles[i].addAbilitysOfBattleTemp = null;
            s.round_addAbilitysOfBattleTemp = null;
        }
    }

    private void setBattleOverInfo(ColorfulText txt) {
        // When the text is shorter than the view, the view shrinks to it; the page count is then
        // computed for the final height.
        if (txt != null) {
            if (txt.getTextH() < txt.heightOfView) {
                txt.heightOfView = txt.getTextH();
            }
            txt.setTextPageCount();
        }
    }

    /**
     * Counts living enemies first to size the array, then fills it with index + 10. For example,
     * enemy HP of 0, 5 and 3 gives {11, 12}; with all enemies dead it returns an empty array.
     */
    public byte[] getLivedEnemysIndex() {
        int c = 0;
        for (byte i = 0; i < this.enemySprite.length; ++i) {
            if (this.enemySprite[i].enemy.enBaseData[0] > 0) {
                ++c;
            }
        }
        int index = 0;
        byte[] re = new byte[c];
        for (byte i2 = 0; i2 < this.enemySprite.length; ++i2) {
            if (this.enemySprite[i2].enemy.enBaseData[0] > 0) {
                // enemy indices are offset by 10
                re[index] = (byte)(i2 + 10);
                ++index;
            }
        }
        return re;
    }

    private void drawPlayer(Graphics g, MySprite role) {
        // Only the current role during B_PLAYER_ACT, with the timer on, runs its scripts. Other
        // roles take the hit or stand branches below.
        if (bState == B_PLAYER_ACT && this.curRole == role && this.turnTimerOn) {
            boolean isOverAct = true;
            boolean isOverSkEff = true;
            if (this.step_action != null) {
                isOverAct = false;
                if (this.phase_action < this.step_action.length) {
                    // On the block's stop step the special effect is rolled once. For TGCC the
                    // skill is taken from actionSkillNumbers for this block.
                    if (this.step_actionStop[this.phase_action] > 0 && this.counter_actionStep == this.step_actionStop[this.phase_action] && this.sign_actionStop[this.phase_action] == 0) {
                        if (role.playerNextAct == ACT_USESKILL) {
                            if (role.choosedSkillOfBattle != null) {
                                this.getSpecialEffect(role.choosedSkillOfBattle, role.choosedSkillOfBattle.number, role, null);
                            }
                        } else if (role.playerNextAct == ACT_TGCC && this.actionSkillNumbers != null && this.phase_action < this.actionSkillNumbers.length) {
                            Skill sk = this.getCurDrawTgccSkill(role, this.actionSkillNumbers[this.phase_action]);
                            if (sk != null) {
                                this.getSpecialEffect(sk, sk.number, role, role.choosedTgccOfBattle);
                            }
                        }
                        this.sign_actionStop[this.phase_action] = 1;
                    }
                    if (this.step_action[this.phase_action] != null) {
                        byte[] target = null;
                        int beginX = role.bxPosition;
                        int beginY = role.byPosition;
                        int endX = 0;
                        int endY = 0;
                        // The motion runs from the role toward its first target. An enemy target
                        // is aimed at the middle of its width, and items keep the end at the start
                        // so the role does not move.
                        if (role.playerNextAct != ACT_ATTACK && role.playerNextAct != ACT_USEITEM) {
                            if (role.playerNextAct == ACT_USESKILL) {
                                if (role.choosedSkillOfBattle != null) {
                                    target = role.targetIndex;
                                }
                            } else if (role.playerNextAct == ACT_TGCC) {
                                Skill sk = this.getCurDrawTgccSkill(role, this.actionSkillNumbers[this.phase_action]);
                                if (sk != null) {
                                    target = sk.targetIndex;
                                }
                            }
                        } else {
                            target = role.targetIndex;
                        }
                        if (target == null) {
                            target = role.targetIndex;
                        }
                        if (target != null) {
                            // indices below 10 are roles, 10 and above are enemies
                            if (target[0] < 10) {
                                endX = this.roles[target[0]].bxPosition;
                                endY = this.roles[target[0]].byPosition;
                            } else {
                                endX = this.enemySprite[target[0] - 10].bxPosition + this.enemySprite[target[0] - 10].battleWidth / 2;
                                endY = this.enemySprite[target[0] - 10].byPosition;
                            }
                            if (role.playerNextAct == ACT_USEITEM) {
                                endX = beginX;
                                endY = beginY;
                            }
                        }
                        short[][] oneStepAct = this.step_action[this.phase_action];
                        // Block 1 was repeated to match the effect length, so with
                        // len_srcStepAction1 set the same motion loops. For example, 4 rows with
                        // counter 6 replay row 2.
                        if (this.phase_action == 1 && this.len_srcStepAction1 > 0) {
                            Battle.drawEffect(g, role, oneStepAct, this.counter_actionStep % this.len_srcStepAction1, beginX, beginY, endX, endY);
                        } else {
                            Battle.drawEffect(g, role, oneStepAct, this.counter_actionStep, beginX, beginY, endX, endY);
                        }
                        // A block ends once the counter has passed both its last step number and
                        // its row count. The counter is then set back to -1 for the next block.
                        if (this.counter_actionStep >= this.step_action[this.phase_action][this.step_action[this.phase_action].length - 1][0] && this.counter_actionStep >= this.step_action[this.phase_action].length) {
                            ++this.phase_action;
                            this.counter_actionStep = -1;
                        }
                    } else {
                        ++this.phase_action;
                        this.counter_actionStep = -1;
                    }
                }
                // After the last block the role returns to its home spot and stand pose, and the
                // action script arrays are dropped.
                if (this.phase_action >= this.step_action.length) {
                    isOverAct = true;
                    this.counter_actionStep = -1;
                    this.len_srcStepAction1 = 0;
                    this.step_actionAtked = null;
                    this.step_action = null;
                    this.actionSkillNumbers = null;
                    role.xoff = 0;
                    role.yoff = 0;
                    this.drawPlayerStand(g, role);
                }
            } else {
                this.drawPlayerStand(g, role);
            }
            // Skills, items, TGCC actions, and role 3's basic attack (which loadResource gives an
            // effect file) play an effect track next to the motion.
            if ((role.playerNextAct == ACT_ATTACK && role.id == 3) || role.playerNextAct == ACT_USESKILL || role.playerNextAct == ACT_USEITEM || role.playerNextAct == ACT_TGCC) {
                if (this.skillEffect != null) {
                    isOverSkEff = false;
                }
                if (this.skillEffect != null && this.phase_action >= 1) {
                    isOverSkEff = false;
                    if (this.phase_skillEffect < this.step_skillEffect.length) {
                        if (this.step_skillEffect[this.phase_skillEffect] != null) {
                            if (this.step_skillEffectStop[this.phase_skillEffect] > 0 && this.counter_skillEffectStep == this.step_skillEffectStop[this.phase_skillEffect] && this.sign_skillEffectStop[this.phase_skillEffect] == 0) {
                                if (role.playerNextAct == ACT_USESKILL) {
                                    if (role.choosedSkillOfBattle != null) {
                                        this.getSpecialEffect(role.choosedSkillOfBattle, role.choosedSkillOfBattle.number, role, null);
                                    }
                                } else if (role.playerNextAct == ACT_TGCC && this.skEffSkillNumbers != null && this.phase_skillEffect < this.skEffSkillNumbers.length) {
                                    Skill sk = this.getCurDrawTgccSkill(role, this.skEffSkillNumbers[this.phase_skillEffect]);
                                    if (sk != null) {
                                        this.getSpecialEffect(sk, sk.number, role, role.choosedTgccOfBattle);
                                    }
                                }
                                this.sign_skillEffectStop[this.phase_skillEffect] = 1;
                            }
                            byte[] target = null;
                            int beginX = role.bxPosition;
                            int beginY = role.byPosition;
                            int endX = 0;
                            int endY = 0;
                            if (role.playerNextAct == ACT_USEITEM) {
                                target = role.targetIndex;
                            } else if (role.playerNextAct == ACT_USESKILL) {
                                if (role.choosedSkillOfBattle != null) {
                                    target = role.choosedSkillOfBattle.targetIndex;
                                }
                            } else if (role.playerNextAct == ACT_TGCC) {
                                Skill sk = this.getCurDrawTgccSkill(role, this.skEffSkillNumbers[this.phase_skillEffect]);
                                if (sk != null) {
                                    target = sk.targetIndex;
                                }
                            }
                            if (target == null) {
                                target = role.targetIndex;
                            }
                            if (target != null) {
                                if (target[0] < 10) {
                                    endX = this.roles[target[0]].bxPosition;
                                    endY = this.roles[target[0]].byPosition;
                                } else {
                                    endX = this.enemySprite[target[0] - 10].bxPosition;
                                    endY = this.enemySprite[target[0] - 10].byPosition;
                                }
                                // effects on several targets or with full range aim at the screen centre
                                if (target.length > 1) {
                                    endX = (short)(SceneCanvas.self.width >> 1);
                                    endY = (short)(SceneCanvas.self.height >> 1);
                                }
                                if (role.playerNextAct == ACT_USEITEM) {
                                    if (role.choosedGoodsOfBattle != null && Item.getRange(role.choosedGoodsOfBattle.number) == 2) {
                                        endX = (short)(SceneCanvas.self.width >> 1);
                                        endY = (short)(SceneCanvas.self.height >> 1);
                                    }
                                } else if (role.playerNextAct == ACT_USESKILL) {
                                    if (role.choosedSkillOfBattle != null && role.choosedSkillOfBattle.sRange == 2) {
                                        endX = (short)(SceneCanvas.self.width >> 1);
                                        endY = (short)(SceneCanvas.self.height >> 1);
                                    }
                                } else if (role.playerNextAct == ACT_TGCC) {
                                    Skill sk = this.getCurDrawTgccSkill(role, this.skEffSkillNumbers[this.phase_skillEffect]);
                                    if (sk != null && sk.sRange == 2) {
                                        endX = (short)(SceneCanvas.self.width >> 1);
                                        endY = (short)(SceneCanvas.self.height >> 1);
                                    }
                                }
                            }
                            short[][] oneStepSkEff = this.step_skillEffect[this.phase_skillEffect];
                            Battle.drawEffect(g, this.skillEffect[this.phase_skillEffect], oneStepSkEff, this.counter_skillEffectStep, beginX, beginY, endX, endY);
                            // An effect block ends when the counter passes its last step number;
                            // the next block then starts from -1.
                            if (this.counter_skillEffectStep >= this.step_skillEffect[this.phase_skillEffect][this.step_skillEffect[this.phase_skillEffect].length - 1][0]) {
                                ++this.phase_skillEffect;
                                this.counter_skillEffectStep = -1;
                            }
                        }
                    }
                    if (this.phase_skillEffect >= this.step_skillEffect.length) {
                        isOverSkEff = true;
                        this.phase_skillEffect = 0;
                        this.counter_skillEffectStep = -1;
                        this.step_skillEffectAtked = null;
                        this.step_skillEffect = null;
                        this.skEffSkillNumbers = null;
                        this.skillEffect = null;
                    }
                }
            }
            // When both tracks are finished, the role's command and action timers are zeroed so
            // its bar starts again from empty. turnTimerOn is cleared so paint can leave the act
            // phase.
            if (isOverAct && isOverSkEff) {
                this.phase_action = 0;
                role.state_battleCount = 0;
                role.startTime_battleAction = 0L;
                role.startTime_battleCommand = 0L;
                role.curTime_battleAction1 = 0;
                role.curTime_battleAction = 0;
                role.totalTime_battleAction = 0;
                role.curTime_battleCommand1 = 0;
                role.curTime_battleCommand = 0;
                role.totalTime_battleCommand = 0;
                this.turnTimerOn = false;
                if (Config.isClearPool) {
                    Pool.clearAll();
                }
            }
            // The overlay sits on the role's mid height and follows its offsets. When it reaches
            // its last frame it is dropped and the counters resume.
            if (this.isPlayExtraAv && this.av_extra != null) {
                this.av_extra.setPosition(role.bxPosition + role.xoff, role.byPosition - role.battleHeight / 2 + role.yoff);
                this.av_extra.paint(g);
                if (this.av_extra.getFrame() >= this.av_extra.getFrameLength() - 1) {
                    this.isPlayExtraAv = false;
                    this.av_extra.setFrame(0);
                    this.av_extra = null;
                } else if (SceneCanvas.self.threadStep % 2 == 0) {
                    this.av_extra.nextFrame(false);
                }
            }
            if (role.playerNextAct == ACT_USESKILL || role.playerNextAct == ACT_TGCC) {
                // allPercent adds every hit percent of all action and effect blocks. Each hit
                // deals its share: with rows of 30, 30 and 40, each 30 row deals 30 / 100 of the
                // full damage. Only one row per block can fire in a frame because of the break.
                int allPercent = 0;
                for (short i = 0; this.step_actionAtked != null && i < this.step_actionAtked.length; ++i) {
                    for (short j = 0; this.step_actionAtked[i] != null && j < this.step_actionAtked[i].length; ++j) {
                        allPercent += this.step_actionAtked[i][j][1];
                    }
                }
                for (short i = 0; this.step_skillEffectAtked != null && i < this.step_skillEffectAtked.length; ++i) {
                    for (short j = 0; this.step_skillEffectAtked[i] != null && j < this.step_skillEffectAtked[i].length; ++j) {
                        allPercent += this.step_skillEffectAtked[i][j][1];
                    }
                }
                if (this.step_actionAtked != null && this.phase_action < this.step_actionAtked.length && this.step_actionAtked[this.phase_action] != null) {
                    for (short i = 0; i < this.step_actionAtked[this.phase_action].length; ++i) {
                        if (this.step_actionAtked[this.phase_action][i][0] == this.counter_actionStep) {
                            if (role.playerNextAct == ACT_USESKILL) {
                                // Skills damage with the chosen skill; TGCC hits use the skill
                                // number stored for the current block.
                                this.getDamage(role, allPercent, this.step_actionAtked[this.phase_action][i][1], role.choosedSkillOfBattle.number, true);
                                break;
                            }
                            this.getDamage(role, allPercent, this.step_actionAtked[this.phase_action][i][1], this.actionSkillNumbers[this.phase_action], true);
                            break;
                        }
                    }
                }
                if (this.step_skillEffectAtked != null && this.phase_skillEffect < this.step_skillEffectAtked.length && this.step_skillEffectAtked[this.phase_skillEffect] != null) {
                    for (short i = 0; i < this.step_skillEffectAtked[this.phase_skillEffect].length; ++i) {
                        if (this.step_skillEffectAtked[this.phase_skillEffect][i][0] == this.counter_skillEffectStep) {
                            if (role.playerNextAct == ACT_USESKILL) {
                                this.getDamage(role, allPercent, this.step_skillEffectAtked[this.phase_skillEffect][i][1], role.choosedSkillOfBattle.number, true);
                                break;
                            }
                            this.getDamage(role, allPercent, this.step_skillEffectAtked[this.phase_skillEffect][i][1], this.skEffSkillNumbers[this.phase_skillEffect], true);
                            break;
                        }
                    }
                }
            } else if ((role.playerNextAct == ACT_ATTACK || role.playerNextAct == ACT_USEITEM) && this.step_actionAtked != null) {
                // Basic attacks and items sum only the action hit rows, since they have no effect
                // hit rows of their own. -1 is passed as the skill number.
                int allPercent = 0;
                for (short i = 0; i < this.step_actionAtked.length; ++i) {
                    for (short j = 0; this.step_actionAtked[i] != null && j < this.step_actionAtked[i].length; ++j) {
                        allPercent += this.step_actionAtked[i][j][1];
                    }
                }
                if (this.phase_action < this.step_actionAtked.length && this.step_actionAtked[this.phase_action] != null) {
                    for (short j = 0; j < this.step_actionAtked[this.phase_action].length; ++j) {
                        if (this.step_actionAtked[this.phase_action][j][0] == this.counter_actionStep) {
                            this.getDamage(role, allPercent, this.step_actionAtked[this.phase_action][j][1], -1, true);
                            break;
                        }
                    }
                }
            }
        } else if (bState == B_ENEMY_ACT) {
            // When an enemy hits a role, the role plays its hit act once from frame 0, then
            // returns to the stand pose.
            if (role.isATKed) {
                if (role.battleani.getActID() != MySprite.ATK_ed) {
                    role.battleani.setAct(MySprite.ATK_ed);
                    role.battleani.setFrame(0);
                } else if (role.battleani.getFrame() >= role.battleani.getFrameLength() - 1) {
                    this.drawPlayerStand(g, role);
                    role.isATKed = false;
                } else if (SceneCanvas.self.threadStep % 2 == 0) {
                    role.battleani.nextFrame(false);
                }
            } else {
                this.drawPlayerStand(g, role);
            }
        } else {
            // Outside act phases, leftover hit state and sparks are cleared.
            role.isATKed = false;
            role.av_atked = null;
            this.drawPlayerStand(g, role);
        }
        // getDamage sets isDrawUseGoods on each item target. The use animation loads once and is
        // released after its last frame.
        if (role.isDrawUseGoods) {
            if (role.av_useItem == null) {
                role.av_useItem = new Animate();
                role.av_useItem.readFile("/battle/btitem.av", "pics", 0);
            }
            if (role.av_useItem != null) {
                role.av_useItem.setPosition(role.bxPosition, role.byPosition);
                role.av_useItem.paint(g);
                if (role.av_useItem.getFrame() >= role.av_useItem.getFrameLength() - 1) {
                    role.isDrawUseGoods = false;
                    role.av_useItem = null;
                } else if (SceneCanvas.self.threadStep % 2 == 0) {
                    role.av_useItem.nextFrame(false);
                }
            }
        }
        if (Config.debug) {
            role.paintBlock(g);
        }
    }

    private void drawPlayerStand(Graphics g, MySprite role) {
        // A role at half its max HP or less plays the hurt pose, otherwise the stand pose. With 0
        // HP it plays the death pose and loses its battle buffs, except during an enemy action, so
        // the hit animation can finish first.
        if (role.battleani != null) {
            if (role.statusData[3] > 0) {
                if (role.statusData[3] <= role.getShowTotalHPMax() / 2) {
                    role.battleani.setAct(MySprite.HURT);
                } else {
                    role.battleani.setAct(MySprite.STAND);
                }
            } else if (bState != B_ENEMY_ACT) {
                role.battleani.setAct(MySprite.DEATH);
                role.round_addAbilitysOfBattleTemp = null;
                role.addAbilitysOfBattleTemp = null;
            }
            if (SceneCanvas.self.threadStep % 2 == 0) {
                role.battleani.nextFrame(true);
            }
            // Block 1 of the current frame sets the body box that targeting, numbers and fingers
            // use.
            short[] block = role.battleani.getBlock(1);
            if (block != null) {
                role.battleWidth = block[2];
                role.battleHeight = block[3];
            }
        }
    }

    /**
     * Same two-pass build as getLivedEnemysIndex, but it returns plain role indices without the
     * +10 offset.
     */
    public byte[] getLivedRolesIndex() {
        int c = 0;
        for (byte i = 0; i < this.roles.length; ++i) {
            if (this.roles[i].statusData[3] > 0) {
                ++c;
            }
        }
        int index = 0;
        byte[] re = new byte[c];
        for (byte i2 = 0; i2 < this.roles.length; ++i2) {
            if (this.roles[i2].statusData[3] > 0) {
                re[index] = i2;
                ++index;
            }
        }
        return re;
    }

    /**
     * Runs init() and then shows the battle, whatever init returned; the loading screen object is
     * dropped.
     */
    public void loading() {
        this.init();
        this.state = ST_GAMEING;
        this.visible = true;
        this.loading = null;
    }

    public void initSkillPan() {
        // The tab and header images are loaded once and then reused.
        if (this.img_skillOrTgcc1 == null) {
            this.img_skillOrTgcc1 = Pool.getImageFromPool("/battle/240menust35.png", 0);
            this.img_skillOrTgcc2 = Pool.getImageFromPool("/battle/240menust36.png", 0);
            this.img_nameMp = Pool.getImageFromPool("/battle/240menust34.png", 0);
            this.img_arrowLR = Pool.getImageFromPool("/sys/240menuar01.png", 0);
        }
        this.skillOrItemPans = new ScrollPan();
        // The skill tab starts with a null entry for the basic attack, followed by the role's
        // battle skills. The TGCC tab lists only set TGCC entries.
        if (Battle.index_skillOrTgccType == 0) {
            this.skillOrItemPans.addSkill(null);
            for (byte i = 0; this.curRole.battleRealSkill != null && i < this.curRole.battleRealSkill.length; ++i) {
                this.skillOrItemPans.addSkill(this.curRole.battleRealSkill[i]);
            }
            if (this.skillOrItemPans.getSize() > 0) {
                this.skillOrItemPans.selectedIndex = 0;
                // A remembered index past the end is clamped to the last entry and stored back, so
                // the following assignment always selects a valid row. Event battles always start
                // on the first row.
                if (this.curRole.index_choosedSkill >= this.skillOrItemPans.getSize()) {
                    this.curRole.index_choosedSkill = (short)(this.skillOrItemPans.getSize() - 1);
                } else {
                    this.skillOrItemPans.selectedIndex = this.curRole.index_choosedSkill;
                }
                this.skillOrItemPans.selectedIndex = this.curRole.index_choosedSkill;
                if (SceneCanvas.self.game.eventManager.eventBattle) {
                    this.skillOrItemPans.selectedIndex = 0;
                }
            }
        } else {
            for (byte i = 0; this.curRole.tgcc != null && i < this.curRole.tgcc.length; ++i) {
                if (!this.curRole.tgcc[i].isSeted) continue;
                this.skillOrItemPans.addTgcc(this.curRole.tgcc[i]);
            }
            if (this.skillOrItemPans.getSize() > 0) {
                this.skillOrItemPans.selectedIndex = 0;
                if (this.curRole.index_choosedTgcc >= this.skillOrItemPans.getSize()) {
                    this.curRole.index_choosedTgcc = (short)(this.skillOrItemPans.getSize() - 1);
                } else {
                    this.skillOrItemPans.selectedIndex = this.curRole.index_choosedTgcc;
                }
                this.skillOrItemPans.selectedIndex = this.curRole.index_choosedTgcc;
            }
        }
    }

    /**
     * Lists every summon of the current role, usable or not, and restores the last choice clamped
     * to the list.
     */
    public void initCallPan() {
        if (this.img_nameMp == null) {
            this.img_nameMp = Pool.getImageFromPool("/battle/240menust34.png", 0);
        }
        this.skillOrItemPans = new ScrollPan();
        for (byte i = 0; this.curRole.animal != null && i < this.curRole.animal.length; ++i) {
            this.skillOrItemPans.addAnimal(this.curRole.animal[i]);
        }
        if (this.skillOrItemPans.getSize() > 0) {
            this.skillOrItemPans.selectedIndex = 0;
            if (this.curRole.index_choosedCall >= this.skillOrItemPans.getSize()) {
                this.curRole.index_choosedCall = (short)(this.skillOrItemPans.getSize() - 1);
            } else {
                this.skillOrItemPans.selectedIndex = this.curRole.index_choosedCall;
            }
            this.skillOrItemPans.selectedIndex = this.curRole.index_choosedCall;
        }
    }



	/**
	 * Lists bag items flagged for battle whose amount minus the count already reserved this battle
	 * (amount_battleUse) is above 0. An item queued by another role is not offered twice.
	 */
	public void initItemPan() {

		if (img_nameMp == null) {
			img_nameMp = Pool.getImageFromPool("/battle/240menust34.png", 0);
		}
		skillOrItemPans = new ScrollPan();
		skillOrItemPans.type = 1;
		for (int i = 0; GameData.itemsInBag != null && i < GameData.itemsInBag.length; i++) {
			short itemNumberIndex = Item.getItemNumberIndex(GameData.itemsInBag[i].number);
			if (itemNumberIndex >= 0 && Item.battleItem[itemNumberIndex] == 1
					&& GameData.itemsInBag[i].amount - GameData.itemsInBag[i].amount_battleUse > 0) {
				skillOrItemPans.addGoods(GameData.itemsInBag[i]);
			}
		}
		if (skillOrItemPans.getSize() > 0) {
			skillOrItemPans.selectedIndex = 0;
			if (curRole.index_choosedItem >= skillOrItemPans.getSize()) {
				curRole.index_choosedItem = (short) (skillOrItemPans.getSize() - 1);
			} else {
				skillOrItemPans.selectedIndex = curRole.index_choosedItem;
			}

			skillOrItemPans.selectedIndex = curRole.index_choosedItem;
		}

	}

	/**
	 * Draws a 32 px bar above the enemy's head with an element icon on its left. Element 1 to 5
	 * selects icon frame 0 to 4, and the bar's top half is HP and its bottom half MP.
	 */
	private void drawEnemyHPMPBar(Graphics g, MySprite sprite) {
		if (img_enemyHpBar == null) {
			img_enemyHpBar = Pool.getImageFromPool("/battle/240btfr08.png", 0);
		}
		if (img_skillFiveElements == null) {
			img_skillFiveElements = Pool.getImageFromPool("/sys/240menust19.png", 0);
		}
		if (img_enemyHpBar == null || img_skillFiveElements == null) {
			return;
		}
		int w_barBg = 32;
		int x = sprite.bxPosition - (img_skillFiveElements.getWidth() / 5 + w_barBg) / 2;
		int y = sprite.byPosition - sprite.battleHeight - img_enemyHpBar.getHeight() - 2;
		Tools.drawClipImg(g, img_skillFiveElements, img_skillFiveElements.getWidth() / 5,
				img_skillFiveElements.getHeight(), sprite.enemy.enFiveElements[0] - 1, x, y, Graphics.LEFT | Graphics.TOP, 0);

		int x_barBg = x + img_skillFiveElements.getWidth() / 5;
		int y_barBg = y + (img_skillFiveElements.getHeight() - img_enemyHpBar.getHeight()) / 2;
		int h_barBg = img_enemyHpBar.getHeight();
		byte off_x = 3;
		g.setColor(1317147);// 黑色
		g.fillRect(x_barBg + off_x, y_barBg, 26, h_barBg);
		g.setColor(16702788);
		g.drawRect(x_barBg + off_x, y_barBg + 1, 25, h_barBg - 2 - 1);
		g.drawImage(img_enemyHpBar, x_barBg, y_barBg, Graphics.LEFT | Graphics.TOP);
		MyTools.drawRegion(g, img_enemyHpBar, 0, 0, img_enemyHpBar.getWidth(), img_enemyHpBar.getHeight(), 2,
				x_barBg + w_barBg, y_barBg, Graphics.RIGHT | Graphics.TOP);
		int x_bar = x_barBg + off_x;
		int y_bar = y_barBg + 2;
		int w_bar = w_barBg - 6;
		int h_bar = h_barBg - 4;
		int colorRed = 11612200;
		int colorBlue = 2460353;

		int curValue;
		int maxValue;
		int len_curBar;
		curValue = sprite.enemy.enBaseData[0];
		maxValue = sprite.enemy.enBaseData[1];
		// A non-zero value that rounds to 0 px is drawn 2 px wide so the bar does not look empty.
		len_curBar = MyTools.getPercent(curValue, maxValue, w_bar);
		if (len_curBar == 0 && curValue > 0) {
			len_curBar = 2;
		}
		g.setColor(colorRed); // 红色
		g.fillRect(x_bar, y_bar, len_curBar, h_bar / 2);

		curValue = sprite.enemy.enBaseData[2];
		maxValue = sprite.enemy.enBaseData[3];
		len_curBar = MyTools.getPercent(curValue, maxValue, w_bar);
		if (len_curBar == 0 && curValue > 0) {
			len_curBar = 2;
		}
		g.setColor(colorBlue); // 蓝色
		g.fillRect(x_bar, h_bar / 2 + y_bar, len_curBar, h_bar / 2);
	}

	/**
	 * The enemy counterpart of drawPlayer: only the current enemy during B_ENEMY_ACT, with HP left
	 * and the timer on, runs its scripts. A dead enemy is skipped at the top of the method when it
	 * is no longer visible.
	 */
	private void drawEnemy(Graphics g, MySprite sprite) {
		if (sprite == null || sprite.battleani == null) {
			return;
		}
		if (!sprite.visible) {
			return;
		}

		int fromX, fromY;
		int toX = 0, toY = 0;
		if (curEnemy == sprite && bState == B_ENEMY_ACT && sprite.enemy.enBaseData[0] > 0 && turnTimerOn) {
			boolean isPlayOverAction = true;
			if (step_action != null) {
				isPlayOverAction = false;
				if (phase_action < step_action.length) {
					// Enemies roll a special effect only for skills. getSpecialEffect gets null
					// for the skill, so it uses level 3 and the enemy branch.
					if (step_actionStop[phase_action] > 0 && counter_actionStep == step_actionStop[phase_action]) {
						if (sign_actionStop[phase_action] == 0) {
							if (sprite.playerNextAct == ACT_USESKILL && sprite.choosedSkillOfBattle != null) {
								getSpecialEffect(null, sprite.skillNumBattleChoosed, sprite, null);
							}
							sign_actionStop[phase_action] = 1;
						}
					}
					if (step_action[phase_action] != null) {
						fromX = sprite.bxPosition;
						fromY = sprite.byPosition;
						if (sprite.targetIndex != null) {
							if (sprite.targetIndex[0] < 10) {
								toX = roles[sprite.targetIndex[0]].bxPosition;
								toY = roles[sprite.targetIndex[0]].byPosition;
							} else {
								toX = enemySprite[sprite.targetIndex[0] - 10].bxPosition + enemySprite[sprite.targetIndex[0] - 10].battleWidth / 2;
								toY = enemySprite[sprite.targetIndex[0] - 10].byPosition;
							}
						}
						drawEffect(g, sprite, step_action[phase_action], len_srcStepAction1 > 0 && phase_action == 1 ? counter_actionStep % len_srcStepAction1 : counter_actionStep,
								fromX, fromY, toX, toY);
						if (counter_actionStep >= step_action[phase_action][step_action[phase_action].length - 1][0]
								&& counter_actionStep >= step_action[phase_action].length) {
							phase_action++;
							counter_actionStep = -1;
							// When the start block ends, the effect counter is set back to -1.
							// This lines the effect up with the middle block.
							if (phase_action == 1) {
								counter_skillEffectStep = -1;
							}
						}
					} else {
						phase_action++;
						counter_actionStep = -1;
					}
				}
				if (phase_action >= step_action.length) {
					sprite.xoff = 0;
					sprite.yoff = 0;
					sprite.battleani.setAct(MySprite.STAND);
					isPlayOverAction = true;
					counter_actionStep = -1;
					len_srcStepAction1 = 0;
					step_actionAtked = null;
					step_action = null;
					actionSkillNumbers = null;
				}
			} else {
				sprite.battleani.setAct(MySprite.STAND);
			}
			boolean isPlayOverSkillEffect = true;
			// 播放技能特效步骤
			if ((sprite.playerNextAct == ACT_USESKILL || sprite.playerNextAct == ACT_USEITEM || sprite.playerNextAct == ACT_TGCC)) {
				if (skillEffect != null) {
					isPlayOverSkillEffect = false;
				}
				if (skillEffect != null && phase_action >= 1) {
					isPlayOverSkillEffect = false;
					if (phase_skillEffect < step_skillEffect.length) {
						if (step_skillEffect[phase_skillEffect] != null) {
							if (step_skillEffectStop[phase_skillEffect] > 0
									&& counter_skillEffectStep == step_skillEffectStop[phase_skillEffect]) {
								if (sign_skillEffectStop[phase_skillEffect] == 0) {
									if (sprite.playerNextAct == ACT_USESKILL) {
										getSpecialEffect(null, sprite.skillNumBattleChoosed, sprite, null);
									}
									sign_skillEffectStop[phase_skillEffect] = 1;
								}
							}
							fromX = sprite.bxPosition;
							fromY = sprite.byPosition;
							if (sprite.targetIndex != null) {
								if (sprite.targetIndex[0] < 10) {
									toX = roles[sprite.targetIndex[0]].bxPosition;
									toY = roles[sprite.targetIndex[0]].byPosition;
								} else {
									toX = enemySprite[sprite.targetIndex[0] - 10].bxPosition;
									toY = enemySprite[sprite.targetIndex[0] - 10].byPosition;
								}
								if (sprite.targetIndex.length > 1) { // 群体攻击
									toX = (short) (SceneCanvas.self.width >> 1);
									toY = (short) (SceneCanvas.self.height >> 1);
								}
								if (sprite.playerNextAct == ACT_USESKILL) {
									short skIndex = Skill.getSkNumberIndex(sprite.skillNumBattleChoosed);
									// An enemy skill of range 2 in the skill table is aimed at the
									// screen centre.
									if (skIndex >= 0 && Skill.skRangeArr[skIndex] == 2) {
										toX = (short) (SceneCanvas.self.width >> 1);
										toY = (short) (SceneCanvas.self.height >> 1);
									}
								}
							}
							drawEffect(g, skillEffect[phase_skillEffect], step_skillEffect[phase_skillEffect], counter_skillEffectStep,
									fromX, fromY, toX, toY);
							if (counter_skillEffectStep >= step_skillEffect[phase_skillEffect][step_skillEffect[phase_skillEffect].length - 1][0]) {
								phase_skillEffect++;
								counter_skillEffectStep = -1;
							}
						}
					}
					if (phase_skillEffect >= step_skillEffect.length) {
						phase_skillEffect = 0;
						counter_skillEffectStep = -1;
						step_skillEffectAtked = null;
						step_skillEffect = null;
						skEffSkillNumbers = null;
						skillEffect = null;
						isPlayOverSkillEffect = true;
					}
				}

			}
			// With both tracks finished, the enemy's timers are zeroed so its command bar starts
			// from empty, and the timer stops.
			if (isPlayOverAction && isPlayOverSkillEffect) {
				phase_action = 0;// 动作阶段
				sprite.state_battleCount = 0;
				sprite.startTime_battleAction = 0;
				sprite.startTime_battleCommand = 0;
				sprite.curTime_battleAction1 = 0;
				sprite.curTime_battleAction = 0;
				sprite.totalTime_battleAction = 0;
				sprite.curTime_battleCommand1 = 0;
				sprite.curTime_battleCommand = 0;
				sprite.totalTime_battleCommand = 0;
				turnTimerOn = false;
			}
			if (isPlayExtraAv && av_extra != null) {
				av_extra.setPosition(sprite.bxPosition + sprite.xoff, sprite.byPosition - sprite.battleHeight / 2 + sprite.yoff);
				av_extra.paint(g);
				if (av_extra.getFrame() >= av_extra.getFrameLength() - 1) {
					isPlayExtraAv = false;
					av_extra.setFrame(0);
				} else if (SceneCanvas.self.threadStep % 2 == 0) {
					av_extra.nextFrame(false);
				}
			}
			// The hit rows of each block share one total percent, exactly as in drawPlayer.
			// getDamage is passed false so damage goes to the roles.
			if (sprite.playerNextAct == ACT_ATTACK) { // 攻击
				if (step_actionAtked != null) {
					int totalPercentage = 0;
					for (short k = 0; k < step_actionAtked.length; k++) {
						for (short p = 0; step_actionAtked[k] != null && p < step_actionAtked[k].length; p++) {
							totalPercentage += step_actionAtked[k][p][1];
						}
					}
					if (phase_action < step_actionAtked.length) {
						if (step_actionAtked[phase_action] != null) {
							for (short j = 0; j < step_actionAtked[phase_action].length; j++) {
								if (step_actionAtked[phase_action][j][0] == counter_actionStep) {
									getDamage(sprite, totalPercentage, step_actionAtked[phase_action][j][1], -1, false);
									break;
								}
							}
						}
					}
				}
			} else if (sprite.playerNextAct == ACT_USESKILL) { // 技能
				// 处理攻击
				if (step_actionAtked != null) {
					int totalPercentage = 0;
					for (short k = 0; k < step_actionAtked.length; k++) {
						for (short p = 0; step_actionAtked[k] != null && p < step_actionAtked[k].length; p++) {
							totalPercentage += step_actionAtked[k][p][1];
						}
					}
					if (phase_action < step_actionAtked.length) {
						if (step_actionAtked[phase_action] != null) {
							for (short j = 0; j < step_actionAtked[phase_action].length; j++) {
								if (step_actionAtked[phase_action][j][0] == counter_actionStep) {
									getDamage(sprite, totalPercentage, step_actionAtked[phase_action][j][1],
											sprite.skillNumBattleChoosed, false);
									break;
								}
							}
						}
					}
				}
				// 处理技能特效
				if (step_skillEffectAtked != null) {
					int totalPercentage = 0;
					for (short k = 0; k < step_skillEffectAtked.length; k++) {
						for (short p = 0; step_skillEffectAtked[k] != null && p < step_skillEffectAtked[k].length; p++) {
							totalPercentage += step_skillEffectAtked[k][p][1];
						}
					}
					if (phase_skillEffect < step_skillEffectAtked.length) {
						if (step_skillEffectAtked[phase_skillEffect] != null) {
							for (short j = 0; j < step_skillEffectAtked[phase_skillEffect].length; j++) {
								if (step_skillEffectAtked[phase_skillEffect][j][0] == counter_skillEffectStep) {
									getDamage(sprite, totalPercentage, step_skillEffectAtked[phase_skillEffect][j][1],
											sprite.skillNumBattleChoosed, false);
									break;
								}
							}
						}
					}
				}
			}
		} else if (bState == B_PLAYER_ACT || bState == B_PLAY_AnimalEffect || bState == B_allDie) {
			// While roles act, enemies that were hit play their hit act once and then stand.
			// Others keep their idle loop.
			if (sprite.isATKed) {
				if (sprite.battleani.getActID() != MySprite.ATK_ed) {
					sprite.battleani.setAct(MySprite.ATK_ed);
					sprite.battleani.setFrame(0);
				} else {
					if (sprite.battleani.getFrame() >= sprite.battleani.getFrameLength() - 1) {
						sprite.battleani.setAct(MySprite.STAND);
						sprite.isATKed = false;
					} else if (SceneCanvas.self.threadStep % 2 == 0) {
						sprite.battleani.nextFrame(false);
					}
				}
			} else if (SceneCanvas.self.threadStep % 2 == 0) {
				sprite.battleani.nextFrame(true);
			}
		} else {
			sprite.isATKed = false;
			sprite.av_atked = null;
			if (SceneCanvas.self.threadStep % 2 == 0) {
				sprite.battleani.nextFrame(true);
			}
		}
		if (bState == B_ACTION_TIMING || bState == B_PLAYER_COMMAND) {
			drawEnemyHPMPBar(g, sprite);
		}

		if (Config.debug) {
			sprite.paintBlock(g);
		}
	}

	private void drawFinger(Graphics g, int x, int y) {
		g.drawImage(finger, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * Returns the roles named by curRole.targetIndex, or null when there are none. It assumes the
	 * targets are role indices below 10.
	 */
	public MySprite[] getTargetOfItem() {
		MySprite[] sprites = null;
		Vector vc = new Vector();
		for (byte i = 0; curRole.targetIndex != null && i < curRole.targetIndex.length; i++) {
			vc.addElement(roles[curRole.targetIndex[i]]);
		}
		if (vc.size() > 0) {
			sprites = new MySprite[vc.size()];
			vc.copyInto(sprites);
		}
		return sprites;
	}

	/**
	 * Scales a drop chance by the dbCimelia[2] tier: tier 2 uses (extra + 200)%, and each further
	 * tier adds 50 up to tier 5 at (extra + 350)%. For example, chance 50 with extra 100 at tier 2
	 * becomes 50 * 300 / 100 = 150. Other tiers return the value as it was.
	 */
	private int percentToAmend(int value, int extra) {
		int add = extra;
		if (SmsPan.dbCimelia[2] == 2) {
			value = value * (add + 200) / 100;
		} else if (SmsPan.dbCimelia[2] == 3) {
			value = value * (add + 250) / 100;
		} else if (SmsPan.dbCimelia[2] == 4) {
			value = value * (add + 300) / 100;
		} else if (SmsPan.dbCimelia[2] == 5) {
			value = value * (add + 350) / 100;
		}
		return value;
	}

	private int addPercentOfLvDifference(int roleLv, int enemyLv) {// 角色与敌方等级差对应的百分比
		int addPercentage;

		// The difference is the role level minus the enemy level. Below -3 it gives 120, -3 to 3
		// gives 100, 4 to 5 gives 80, 6 to 8 gives 50, and more gives 10. For example, level 20
		// against 14 gives 50. isNoAmerce forces 100 only when the role is not more than 3 levels
		// below.
		if (roleLv - enemyLv < -3) {
			addPercentage = 120;
		} else if (roleLv - enemyLv >= -3 && roleLv - enemyLv <= 3 || SmsPan.isNoAmerce) {
			addPercentage = 100;
		} else if (roleLv - enemyLv > 3 && roleLv - enemyLv <= 5) {
			addPercentage = 80;
		} else if (roleLv - enemyLv > 5 && roleLv - enemyLv <= 8) {
			addPercentage = 50;
		} else {
			addPercentage = 10;
		}
		return addPercentage;
	}

	public static int getNextExp(int lv) {
		// Experience needed at level lv: (lv + 9) * lv * 6. Level 1 needs 60 and level 10 needs
		// 1140.
		return (lv + 9) * lv * 6;
	}

	/**
	 * Chance in percent that a special effect fires: entry 0 plus entry 1 times the skill level.
	 * For example, [20, 5] at level 3 gives 35. A missing or one-entry row gives 100, a negative
	 * result becomes 100, and an unknown effect gives 0.
	 */
	private short getEffectOdds(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		short odds;
		if (index >= 0) {
			odds = 100;
			if (Skill.skSpRateArr[index] == null || Skill.skSpRateArr[index].length == 1) {
				return odds;
			}
			int num = Skill.skSpRateArr[index][0] + Skill.skSpRateArr[index][1] * skillLevel;
			if (num < 0) {
				num = 100;
			}
			odds = (short) num;
		} else {
			odds = 0;
		}
		return odds;
	}

	/**
	 * Effect strength from entries 0 and 1: entry 1 times the level plus entry 0. It returns 0
	 * when the row is missing or has fewer than two entries.
	 */
	private short getEffectDamage(byte effectNumber, byte skillLevel) {
		short damage = 0;
		short index = Skill.getEffectIndex(effectNumber);
		if (index >= 0 && Skill.skSpDamageArr != null) {
			if (Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 2) {
				short addValue = Skill.skSpDamageArr[index][0];
				short multiplier = Skill.skSpDamageArr[index][1];
				damage = (short) (multiplier * skillLevel + addValue);
			}
		}
		return damage;
	}

	/**
	 * Second strength from entries 2 and 3, with the same level formula. It needs at least four
	 * entries, otherwise it returns 0.
	 */
	private short getEffectDamage2(byte effectNumber, byte skillLevel) {
		short damage;
		short index = Skill.getEffectIndex(effectNumber);
		if (index >= 0 && Skill.skSpDamageArr != null) {
			if (Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 4) {
				short addValue = Skill.skSpDamageArr[index][2];
				short multiplier = Skill.skSpDamageArr[index][3];
				damage = (short) (multiplier * skillLevel + addValue);
				return damage;
			}
		}
		return 0;
	}

	/**
	 * Fixed value in entry 4 with no level scaling. effect 10 uses it as the damage multiplier on
	 * the target.
	 */
	private short getEffectDamage3(byte effectNumber) {
		short index = Skill.getEffectIndex(effectNumber);
		if (index >= 0 && Skill.skSpDamageArr != null) {
			if (Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 5) {
				return Skill.skSpDamageArr[index][4];
			}
		}
		return 0;
	}

	/**
	 * Money taken by the stealing effect: the enemy's money drop divided by entry 1, plus entry 0.
	 */
	private short getLostMoney(byte effectNumber, MySprite sp) {
		short money = 0;
		short index = Skill.getEffectIndex(effectNumber);
		if (index >= 0 && Skill.skSpDamageArr != null) {
			if (Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 2) {
				short addValue = Skill.skSpDamageArr[index][0];
				short divisor = Skill.skSpDamageArr[index][1];
				money = (short) (sp.enemy.enBaseData[8] / divisor + addValue);
			}
		}
		return money;
	}

	private int getTotalDamage(int totalAttack, int totalDEF) {
		// Defence softens attack on a curve instead of subtracting. Attack 300 against defence 500
		// gives 300 * 2000 / 2500 = 240, and defence 0 lets the full attack through.
		return totalAttack * 2000 / (totalDEF + 2000);
	}

	private int getSkillDamageOfRoleRestrain(MySprite role, MySprite enemySp, Skill sk, Tgcc tgcc) {// 技能攻击伤害
		// A TGCC attack replaces the skill's own attack; both are multiplied by
		// SmsPan.add_atk_def.
		int totalAttack = Skill.getTotalAttack(role, sk.number, sk.level, (byte) 1) * SmsPan.add_atk_def;
		if (tgcc != null) {
			totalAttack = tgcc.getTotalAttack(role);
			totalAttack = totalAttack * SmsPan.add_atk_def;
		}

		int enemyDEF = enemySp.enemy.enBaseData[5];
		if (enemySp.addAbilitysOfBattleTemp != null) {
			enemyDEF += enemySp.addAbilitysOfBattleTemp[3];
		}
		int totalDamage = getTotalDamage(totalAttack, enemyDEF);// 基本公式伤害
		byte value = fiveElementsRestrain(Skill.getFiveElementsType(sk.number), enemySp.enemy.enFiveElements[0]);
		int value_role_fiveElements = 0;
		int value_enemy_fiveElements = enemySp.enemy.enFiveElements[1];
		byte skill_fiveElements = Skill.getFiveElementsType(sk.number);
		if(skill_fiveElements==1){
			value_role_fiveElements = role.getShowTotalPr1();
		}else if(skill_fiveElements==2){
			value_role_fiveElements = role.getShowTotalPr2(); 
		}else if(skill_fiveElements==3){
			value_role_fiveElements = role.getShowTotalPr3(); 
		}else if(skill_fiveElements==4){
			value_role_fiveElements = role.getShowTotalPr4(); 
		}else if(skill_fiveElements==5){
			value_role_fiveElements = role.getShowTotalPr5(); 
		}
		
		// With the element edge, damage grows by the role's matching element value plus the
		// enemy's element value in percent; at a disadvantage it shrinks by the same amount. For
		// example, 240 with values 20 and 10 becomes 312, or 168 at a disadvantage.
		if (value == 1) {
			totalDamage =  totalDamage * (100 + value_role_fiveElements + value_enemy_fiveElements) / 100;
		} else if (value == -1) {
			totalDamage = totalDamage * (100 - value_role_fiveElements - value_enemy_fiveElements) / 100;
		}

		// A result of 0 or less is replaced by half the role's level plus 1, so a hit always does
		// something.
		if (totalDamage <= 0) {
			totalDamage = role.statusData[0] / 2 + 1;
		}
		return totalDamage;
	}




	private int getAnimalDamageOfRoleRestrain(MySprite role, MySprite enemySp, Animal animal) {
		// Summon damage starts from the summon's fixed power in otherData[1]. It then gets the
		// same element scaling and floor as a role's skill.
		int totalDamage = animal.otherData[1];
		byte value = fiveElementsRestrain(animal.fiveElements, enemySp.enemy.enFiveElements[0]);
		int value_role_fiveElements = 0;
		int value_enemy_fiveElements = enemySp.enemy.enFiveElements[1];
		byte skill_fiveElements = animal.fiveElements;
		if (skill_fiveElements == 1) {
			value_role_fiveElements = role.getShowTotalPr1();
		} else if (skill_fiveElements == 2) {
			value_role_fiveElements = role.getShowTotalPr2();
		} else if (skill_fiveElements == 3) {
			value_role_fiveElements = role.getShowTotalPr3();
		} else if (skill_fiveElements == 4) {
			value_role_fiveElements = role.getShowTotalPr4();
		} else if (skill_fiveElements == 5) {
			value_role_fiveElements = role.getShowTotalPr5();
		}
		if (value == 1) {
			totalDamage = (value_role_fiveElements + 100 + value_enemy_fiveElements) * totalDamage / 100;
		} else if (value == -1) {
			totalDamage = (100 - value_role_fiveElements - value_enemy_fiveElements) * totalDamage / 100;
		}
		if (totalDamage <= 0) {
			totalDamage = role.statusData[0] / 2 + 1;
		}
		return totalDamage;
	}

	private int getSkillDamageOfEnemyRestrain(MySprite enemySp, MySprite role, int num, int skillTotalAtk) {
		// Enemy skill damage uses the same defence curve against the role's battle defence times
		// add_atk_def. The floor is the enemy level / 3 + 1.
		int roleDEF = role.getBattleTotalDef() * SmsPan.add_atk_def;
		int totalDamage = getTotalDamage(skillTotalAtk, roleDEF);
		if (totalDamage <= 0) {
			totalDamage = enemySp.enemy.enBaseData[9] / 3 + 1;
		}
		return totalDamage;
	}

	// 1 if the first element overcomes the second, -1 if it is overcome by it, else 0
	private byte fiveElementsRestrain(int fiveElements1, int fiveElements2) {
		// Each element beats the one two steps after it in the cycle 1, 3, 5, 2, 4: 1 beats 3, 3
		// beats 5, 5 beats 2, 2 beats 4 and 4 beats 1. It loses to the one two steps before it.
		// Equal elements, neighbours in 1 to 5 order, and 0 give 0.
		if (fiveElements1 == 1) {
			if (fiveElements2 == 3) {
				return 1;
			}
			if (fiveElements2 == 4) {
				return -1;
			}
		} else if (fiveElements1 == 2) {
			if (fiveElements2 == 4) {
				return 1;
			}
			if (fiveElements2 == 5) {
				return -1;
			}
		} else if (fiveElements1 == 3) {
			if (fiveElements2 == 5) {
				return 1;
			}
			if (fiveElements2 == 1) {
				return -1;
			}
		} else if (fiveElements1 == 4) {
			if (fiveElements2 == 1) {
				return 1;
			}
			if (fiveElements2 == 2) {
				return -1;
			}
		} else if (fiveElements1 == 5) {
			if (fiveElements2 == 2) {
				return 1;
			}
			if (fiveElements2 == 3) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Number of rounds an effect lasts: the skill level divided by entry 3, plus entry 2. For
	 * example, level 4 with entries 1 and 2 gives 4 / 2 + 1 = 3 rounds. It needs at least four
	 * entries, otherwise it returns 0.
	 */
	private byte getEffectCycle(byte effect_id, byte skill_level) {
		byte cycle = 0;
		short index = Skill.getEffectIndex(effect_id);
		if (index >= 0) {
			if (Skill.skSpDamageArr != null) {
				if (Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 4) {
					short val1 = Skill.skSpDamageArr[index][2];
					short val2 = Skill.skSpDamageArr[index][3];
					cycle = (byte) (skill_level / val2 + val1);
				}
			}
		}
		return cycle;
	}

	/**
	 * Same round formula on entries 4 and 5, used for the attacker's own speed drop in effect 7.
	 * It needs six entries.
	 */
	private byte getEffectCycle2(byte effect_id, byte skill_level) {

		byte cycle = 0;
		short index = Skill.getEffectIndex(effect_id);
		if (index >= 0) {
			if (Skill.skSpDamageArr != null) {
				if (Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 6) {
					short val1 = Skill.skSpDamageArr[index][4];
					short val2 = Skill.skSpDamageArr[index][5];
					cycle = (byte) (skill_level / val2 + val1);

				}
			}
		}
		return cycle;
	}

	private void getBattleDodge(MySprite sprite) {
		// The dodge chance is a tenth of battle dodge, capped at 60. The roll of 0 to 99 succeeds
		// when it is at most the chance, so a chance of 60 succeeds on 61 of 100 rolls.
		int totalDodge = sprite.getBattleTotalDodge();
		int showPercent = totalDodge / 10;

		int max_percent = 60;
		if (showPercent > max_percent) {
			showPercent = max_percent;
		}
		if (showPercent > 0) {
			int ran_value = Math.abs(SceneCanvas.ran.nextInt() % 100);
			sprite.dodgeSuccess = false;
			if (ran_value <= showPercent) {
				sprite.dodgeSuccess = true;
			}
		}
	}

	private int getBattleCrit(MySprite role, MySprite enemySip, int damage){
		int critAddDamage = 0;
		// The crit chance is per mille: the role's crit plus twice the level gap over the enemy.
		// For example, crit 50 and 5 levels above gives 60, a hit on rolls 0 to 60 of 0 to 999.
		int critPrecent =  (role.getBattleTotalCrit() + (role.statusData[0] - enemySip.enemy.enBaseData[9]) * 2);
		if (critPrecent > 0){
			int ran_value = Math.abs(SceneCanvas.ran.nextInt() % 1000);
			if (ran_value <= critPrecent){
				isDrawCritNum = true;
				isCrit = true;
				// This returns the whole crit damage, which the caller uses in place of the normal
				// damage. With crit 50, no combo and damage 200 it is (50 + 1000) * 200 / 1000 =
				// 210, and each combo adds 10% more.
				critAddDamage = (role.getBattleTotalCrit()+ 1000 + count_batter * 100)* damage / 1000;
			}
			else {
				isCrit = false;
			}
		}
		return critAddDamage;
	}

	/**
	 * Adds bloodRate and clamps the result to 0..max, but only while the value is above 0. A value
	 * of 0 stays 0, so heals cannot revive. For example, 30 with max 100 and -50 gives 0, and 90
	 * with +50 gives 100.
	 */
	public static int changeValue(int value, int max, int bloodRate) {
		if (value > 0) {
			value = value + bloodRate;
			if (value < 0) {
				value = 0;
			}
			if (value > max) {
				value = max;
			}
		}
		return value;
	}

	private void drawLvUpInfo(Graphics g, int x, int y, int h_bg, int index) {
		if (strArr_LvUpInfo != null) {
			String[] strArr = strArr_LvUpInfo[index];
			// Shows one stat line at a time for 800 ms each. When the index runs past the end, the
			// role's entry is set to null and reset, which isDrawOverLvUpInfo checks.
			if (strArr != null && index_infoShow[index] <= strArr.length - 1) {
				if (index_infoShow[index] == 0 && time_curInfoShow[index] == 0) {
					time_curInfoShow[index] = System.currentTimeMillis();
				}
				String str = strArr[index_infoShow[index]];
				int index_imgClip = 0;
				// The icon is chosen by which stat name the line starts with. Names 0 to 6 use
				// rows of img_pro1 and names 7 to 12 rows of img_pro2.
				if (str.startsWith(MySprite.PR_NAME[0])) {
					index_imgClip = 0;
				} else if (str.startsWith(MySprite.PR_NAME[1])) {
					index_imgClip = 1;
				} else if (str.startsWith(MySprite.PR_NAME[2])) {
					index_imgClip = 2;
				} else if (str.startsWith(MySprite.PR_NAME[3])) {
					index_imgClip = 3;
				} else if (str.startsWith(MySprite.PR_NAME[4])) {
					index_imgClip = 4;
				} else if (str.startsWith(MySprite.PR_NAME[5])) {
					index_imgClip = 5;
				} else if (str.startsWith(MySprite.PR_NAME[6])) {
					index_imgClip = 6;
				} else if (str.startsWith(MySprite.PR_NAME[7])) {
					index_imgClip = 7;
				} else if (str.startsWith(MySprite.PR_NAME[8])) {
					index_imgClip = 8;
				} else if (str.startsWith(MySprite.PR_NAME[9])) {
					index_imgClip = 9;
				} else if (str.startsWith(MySprite.PR_NAME[10])) {
					index_imgClip = 10;
				} else if (str.startsWith(MySprite.PR_NAME[11])) {
					index_imgClip = 11;
				} else if (str.startsWith(MySprite.PR_NAME[12])) {
					index_imgClip = 12;
				}
				int x_num;

				if (index_imgClip <= 6) {
					if (img_pro1 == null) {
						img_pro1 = Pool.getImageFromPool("/sys/240menust15.png",
								0);
					}
					Tools.drawClipImg(g, img_pro1, img_pro1.getWidth(),
							img_pro1.getHeight() / 7, index_imgClip, x, y
									+ (h_bg - img_pro1.getHeight() / 7) / 2, Graphics.LEFT | Graphics.TOP, 0);
					x_num = x + img_pro1.getWidth();
				} else {
					if (img_pro2 == null) {
						img_pro2 = Pool.getImageFromPool("/sys/240menust58.png",
								0);
					}
					Tools.drawClipImg(g, img_pro2, img_pro2.getWidth(),
							img_pro2.getHeight() / 6, index_imgClip - 7, x, y
									+ (h_bg - img_pro2.getHeight() / 6) / 2,
							Graphics.LEFT | Graphics.TOP, 0);
					x_num = x + img_pro2.getWidth();
				}

				Tools.drawClipImg(g, MyTools.num5, MyTools.num5W,
						MyTools.num5H, 11, x_num, y + (h_bg - MyTools.num5H)
								/ 2, Graphics.LEFT | Graphics.TOP, 0);

				// The number is whatever follows the first '+' in the line.
				int num = Tools.str2int(str.substring(str.indexOf("+") + 1));
				Tools.drawNumberImage(g, num, x_num + MyTools.num5W, y
						+ (h_bg - MyTools.num5H) / 2, MyTools.num5,
						MyTools.num5W, MyTools.num5H, Graphics.LEFT | Graphics.TOP);
				if (System.currentTimeMillis() - time_curInfoShow[index] > 800) {
					time_curInfoShow[index] = System.currentTimeMillis();
					index_infoShow[index] = (short) (index_infoShow[index] + 1);
				}
			} else {
				strArr_LvUpInfo[index] = null;
				index_infoShow[index] = 0;
				time_curInfoShow[index] = 0;
			}
		}
	}

	/**
	 * Returns true only when the level-up array exists and every role's entry has been used up.
	 * With no level-up at all the array is null and this returns false.
	 */
	private boolean isDrawOverLvUpInfo() {
		boolean isDrawOver = false;
		if (strArr_LvUpInfo != null) {
			for (byte i = 0; i < strArr_LvUpInfo.length; i++) {
				if (strArr_LvUpInfo[i] != null) {
					return isDrawOver;
				}
			}
			isDrawOver = true;
		}
		return isDrawOver;
	}

	private void drawAvLvUpStar(Graphics g, int x, int y, int index) {
		if (avArr_lvUpStar == null) {
			avArr_lvUpStar = new Animate[roles.length][4];
			for (byte i = 0; i < avArr_lvUpStar.length; i++) {
				for (byte j = 0; j < avArr_lvUpStar[i].length; j++) {
					avArr_lvUpStar[i][j] = new Animate();
					avArr_lvUpStar[i][j].readFile("/sys/levelup01.av",
							"/sys/pics", 0);
				}
			}
		}
		if (avArr_lvUpStar != null) {
			Animate[] av_lvUpStar = avArr_lvUpStar[index];

			for (byte i = 0; av_lvUpStar != null && i < av_lvUpStar.length; i++) {
				// Each star waits at frame 0 until the one before it is at least 3 frames ahead,
				// so the four stars start in a ripple 40 px apart. Stars advance every third
				// frame.
				boolean isDraw = true;
				if (i - 1 >= 0) {
					if (av_lvUpStar[i].getFrame() == 0) {
						if (av_lvUpStar[i - 1].getFrame()
								- av_lvUpStar[i].getFrame() < 3) {

							isDraw = false;
						}
					}
				}
				if (isDraw) {
					av_lvUpStar[i].paint(g, i * 40 + x, y);

					if (av_lvUpStar[i].getFrame() >= av_lvUpStar[i]
							.getFrameLength() - 1) {
						av_lvUpStar[i].visible = false;
					}
					if (SceneCanvas.self.threadStep % 3 == 0) {

						av_lvUpStar[i].nextFrame(false);
					}
				}
			}
		}
	}

	/**
	 * True once every star of the role has reached its last frame. Until then drawBattleWin shows
	 * the level numbers, and after it shows the stat lines.
	 */
	private boolean isDrawAvOverLvUpStar(int index) {
		if (avArr_lvUpStar == null) {
			avArr_lvUpStar = new Animate[roles.length][4];
			for (byte i = 0; i < avArr_lvUpStar.length; i++) {
				for (byte j = 0; j < avArr_lvUpStar[i].length; j++) {
					avArr_lvUpStar[i][j] = new Animate();
					avArr_lvUpStar[i][j].readFile("/sys/levelup01.av",
							"/sys/pics", 0);
				}
			}
		}
		if (avArr_lvUpStar != null) {
			Animate[] av_lvUpStar = avArr_lvUpStar[index];

			for (byte i = 0; av_lvUpStar != null && i < av_lvUpStar.length; i++) {
				if (av_lvUpStar[i].getFrame() < av_lvUpStar[i].getFrameLength() - 1) {
					return false;
				}
			}
		}
		return true;
	}

	private void drawBattleWin(Graphics g) {
		drawBlackBg(g, 0, 0, SceneCanvas.self.width,
				SceneCanvas.self.height);

		// The title assets load once, keyed on img_winWord, and a role's win face loads whenever
		// it is missing. Face paths put i+1 after "240head0", which gives a single-digit suffix.
		if (img_winWord == null) {
			img_winWord = Pool.getImageFromPool("/battle/240menust40.png", 0);
			img_expWord = Pool.getImageFromPool("/battle/240menust37.png", 0);

			av_winStar = new Animate();
			av_winStar.readFile("/sys/levelup01.av", "/sys/pics", 0);
		}
		// A win face is loaded for any role that has none.
		for (byte i = 0; i < roles.length; i++) {
			if (roles[i].img_winFace == null) {
				roles[i].img_winFace = Pool.getImageFromPool("/battle/240head0" + (i + 1) + "w.png",
						0);
			}
		}
		int y_img_winWord = 30;

		if (img_winWord != null) {
			g.drawImage(img_winWord, SceneCanvas.self.width / 2, y_img_winWord,
					Graphics.HCENTER | Graphics.TOP);
			if (av_winStar != null) {

				av_winStar.paint(g, SceneCanvas.self.width / 2
						- img_winWord.getWidth() / 2, y_img_winWord);
				av_winStar.paint(g, SceneCanvas.self.width / 2
						+ img_winWord.getWidth() / 2, y_img_winWord);
				if (av_winStar.getFrame() == av_winStar.getFrameLength(av_winStar
						.getActID()) - 1) {
					av_winStar.visible = false;
				}
				if (SceneCanvas.self.threadStep % 2 == 0) {

					av_winStar.nextFrame(false);
				}
			}

		}

		// The reward text box is built on the first win frame and filled by initBattleOverInfo,
		// which also adds the experience and drops.
		int x_info = 0X1E;
		int y_info = y_img_winWord + img_winWord.getHeight() + 20;
		int h_info = 75;

		if (battleOverInfo == null) {
			battleOverInfo = new ColorfulText();
			battleOverInfo.setPosotion(x_info, y_info);
			battleOverInfo
					.setSize(SceneCanvas.self.width - battleOverInfo.x * 2,
							h_info);
			initBattleOverInfo();
		}

		if (battleOverInfo != null) {
			battleOverInfo.drawTextByPage(g, 0);

		}

		byte space = 5;
		int y_roleInfo = y_info + h_info + 10;

		// One 40 px row per role. A role that rose in level shows old level, arrow and new level
		// with stars, and then its stat lines. Other roles show their experience counting up.
		for (byte i = 0; i < roles.length; i++) {
			int y_bg = y_roleInfo + i * 40;
			SystemPan.drawMenuBg(g, 0, y_bg, SceneCanvas.self.width);
			int x_head = 0x32;
			g.drawImage(
					roles[i].img_winFace,
					x_head,
					(SystemPan.img_menuBg.getHeight() - roles[i].img_winFace
							.getHeight())
							/ 2 + y_bg, Graphics.LEFT | Graphics.TOP);

			int x_expWord = x_head + roles[i].img_winFace.getWidth() + space;
			x_expWord += 20;

			int x_expNum = x_expWord + img_expWord.getWidth() + space;

			if (lvOfBattleOver != null && lvOfBattleOver[i] != null) {
				boolean isNumChangingOver = true;
				// The level-up row waits until the experience numbers have finished counting.
				for (byte j = 0; SystemPan.isNumChangingOver != null
						&& j < SystemPan.isNumChangingOver.length; j++) {
					if (!SystemPan.isNumChangingOver[i]) {
						isNumChangingOver = false;

					}
				}
				if (lvOfBattleOver[i][1] > lvOfBattleOver[i][0]
						&& isNumChangingOver) {

					if (img_lvUpWord == null) {
						img_lvUpWord = Pool
								.getImageFromPool("/sys/pics/menuy04.png",
										0);
					}
					boolean isDrawAvOverLvUpStar = isDrawAvOverLvUpStar(i);
					if (img_lvUpWord != null && !isDrawAvOverLvUpStar) {
						MyTools.loadNumberImg(3);
						g.drawImage(
								img_lvUpWord,
								x_expWord,
								(SystemPan.img_menuBg.getHeight() - img_lvUpWord
										.getHeight())
										/ 2 + y_bg, Graphics.LEFT | Graphics.TOP);

						Tools.drawNumberImage(
								g,
								lvOfBattleOver[i][0],
								x_expNum,
								y_bg
										+ (SystemPan.img_menuBg.getHeight() - MyTools.num3H)
										/ 2, MyTools.num3, MyTools.num3W,
								MyTools.num3H, Graphics.LEFT | Graphics.TOP);

						if (Task.arrow05 == null) {
							Task.arrow05 = Pool.getImageFromPool(
									"/sys/arrow05.png", 0);
						}
						int x_arrow = x_expNum
								+ Tools
										.getNumberLength(lvOfBattleOver[i][0])
										* MyTools.num2W + space;

						if (Task.arrow05 != null) {
							MyTools
									.drawClipImg(
											g,
											Task.arrow05,
											Task.arrow05.getWidth() / 2,
											Task.arrow05.getHeight(),
											1,
											x_arrow,
											y_bg
													+ (SystemPan.img_menuBg
															.getHeight() - Task.arrow05
															.getHeight()) / 2,
											Graphics.LEFT | Graphics.TOP, 0);
						}
						int x_nextLv = x_arrow + Task.arrow05.getWidth() / 2
								+ space;

						Tools.drawNumberImage(g, lvOfBattleOver[i][1],
								x_nextLv, y_bg
										+ (SystemPan.img_menuBg.getHeight() - MyTools.num3H)
										/ 2, MyTools.num3, MyTools.num3W,
								MyTools.num3H, Graphics.LEFT | Graphics.TOP);
						drawAvLvUpStar(g, x_expWord, y_bg + 15, i);
					} else {
						drawLvUpInfo(g, x_expNum, y_bg, SystemPan.img_menuBg
								.getHeight(), i);
					}
				} else {
					g.drawImage(
							img_expWord,
							x_expWord,
							(SystemPan.img_menuBg.getHeight() - img_expWord
									.getHeight())
									/ 2 + y_bg, Graphics.LEFT | Graphics.TOP);
					MyTools.loadNumberImg(5);
					SystemPan.drawNumberChanging(g, MyTools.num5,
							MyTools.num5W, MyTools.num5H, x_expNum, y_bg
									+ (SystemPan.img_menuBg.getHeight() - MyTools.num5H)
									/ 2, i, true);
				}

			}
		}
		// Once all level-up lines are shown, battle buffs are cleared. The chest roll may switch
		// to B_openBox; otherwise the scene comes back at once.
		if (isDrawOverLvUpInfo()) {
			battleRecover();
			battleOverInfo = null;
			if (!isEnterOpenBox()) {

				BattleController.returnScene();
			}

			if (SystemPan.isNumberChanging) {
				SystemPan.clearNumberChangingData();
			}
		}
	}

	/**
	 * The chest chance is 30, or 100 with a boss, doubled when buyGTimes is above 0. A roll of 0
	 * to 99 at most that value wins, so 30 means 31 in 100. A win fills the chest list and sets
	 * bState to B_openBox.
	 */
	public boolean isEnterOpenBox() {
		boolean canEnter = true;
		boolean isHaveBoss = false;

		for (byte j = 0; enemySprite != null && j < enemySprite.length; j++) {
			if (enemySprite[j].enemy.isBoss == 1) {
				isHaveBoss = true;
				break;
			}
		}
		int rate = 30;
		if (isHaveBoss) {
			rate = 100;
		}

		if (SmsPan.buyGTimes > 0) {
			rate = 2 * rate;
		}
		int ran_value = Math.abs(SceneCanvas.ran.nextInt() % 100);
		if (ran_value <= rate) {
			initBoxPan();
			bState = 10;

		} else {
			canEnter = false;
		}
		return canEnter;
	}

	/**
	 * Centres a three-line message panel and counts the whole panel as the confirm touch area.
	 */
	private void drawBattleLose(Graphics g) {

		byte off1 = 15;

		int x_panBg = 0X1E;
		int w_panBg = SceneCanvas.self.width - x_panBg - off1;

		int h_noteArea = Tools.FONT_ROW_SPACE * 3;
		int h_panBg = h_noteArea + 30;
		if (Tools.FONT_ROW_SPACE + 5 > off1) {
			h_panBg = h_noteArea + off1 + Tools.FONT_ROW_SPACE + 5;
		}
		int y_panBg = (SceneCanvas.self.height - h_panBg) / 2;

		SystemPan
				.drawSpecialBg(g, x_panBg, y_panBg, w_panBg, h_panBg, (byte) 2);

		int x_noteArea = x_panBg + off1;
		int y_noteArea = y_panBg + off1;
		int w_noteArea = w_panBg - 30;
		if (battleOverInfo == null) {
			battleOverInfo = new ColorfulText();
			battleOverInfo.setPosotion(x_noteArea, y_noteArea);
			battleOverInfo.setSize(w_noteArea, h_noteArea);
			initBattleOverInfo();
		}

		if (battleOverInfo != null) {
			battleOverInfo.drawTextByPage(g, 2);
		}

		Tools.drawFontWithShadow(g, "触摸确认图标继续", w_noteArea / 2 + 45,
				y_panBg + h_panBg - 5, 0xFFE25C, 0xEE7317,
				Graphics.BOTTOM | Graphics.HCENTER);
		if (Config.touchScreen) {
			MyTools.touchAreaOfLeftSoft = new int[] { x_panBg, y_panBg,
					w_panBg, h_panBg };
		}

	}


	/***************** 战斗结果相关 ****************************/


	/**
	 * 生成战斗结束信息：经验、升级、银两和掉落
	 */
	private void initBattleOverInfo()
	{
		if (bState == B_WIN)
		{
			if (SceneCanvas.self.game.eventManager.storyBattle) return;
			/** 计算战斗中获得的经验 */
			SystemPan.baseNumber = new int[roles.length];
			SystemPan.addNumber = new int[roles.length];
			byte i;
			SystemPan.isNumChangingOver = new boolean[roles.length];
			for (i = 0; SystemPan.isNumChangingOver != null && i < SystemPan.isNumChangingOver.length; i++)
			{
				SystemPan.isNumChangingOver[i] = true;
			}

			SystemPan.tempAddNumber = new int[roles.length];
			SystemPan.arrow3OffY = new short[roles.length];
			if (SystemPan.arrow03 == null)
			{
				SystemPan.arrow03 = Pool.getImageFromPool("/sys/arrow03.png", 0);
				SystemPan.levelup01 = new Animate[10];
				for (i = 0; i < SystemPan.levelup01.length; i++)
				{
					SystemPan.levelup01[i] = new Animate();
					SystemPan.levelup01[i].readFile("/sys/levelup01.av", "/sys/pics", 0);
					SystemPan.levelup01[i].visible = false;
				}
			}
			/* 存老数据。 下面变了 */
			int[] dimensions = { roles.length, 2 };
			lvOfBattleOver = (short[][]) Array.newInstance(short.class, dimensions);
			/* 算经验 */
			int multipleOfExp = SmsPan.dbExp[2] * 100 + Task.addValueOfSuccess(13);// 双倍经验、经验加成等
			for (i = 0; i < roles.length; i++)
			{
				// A role at the level cap without the cap unlock earns nothing, and a fallen role
				// earns nothing unless training mode is on.
				if (!SmsPan.isBuyLvLimit && roles[i].statusData[0] >= SmsPan.lvLimit) continue;
				if (roles[i].statusData[3] <= 0 && !SmsPan.dbTraining) continue;

				/* 等级差相差比例 */
				int exp = 0;
				for (byte j = 0; enemySprite != null && j < enemySprite.length; j++)
				{
					int addPercentOfLvDifference = addPercentOfLvDifference(roles[i].statusData[0],
							enemySprite[j].enemy.enBaseData[9]);
					exp += enemySprite[j].enemy.enBaseData[7] * addPercentOfLvDifference / 100;
				}

				if (exp > 0)
				{
					// After the multiplier, experience is rounded down to an even number. For
					// example, 125 at 100% becomes 124.
					exp = exp * multipleOfExp / 100 / 2 * 2;// 取偶数
					roles[i].statusData[1] += exp;
					SystemPan.addNumber[i] = exp;

					if (SystemPan.levelup01 != null && SystemPan.levelup01[i] != null)
					{
						SystemPan.levelup01[i].setFrame(0);
						SystemPan.levelup01[i].visible = true;
						SystemPan.isNumChangingOver[i] = false;
					}
					SystemPan.isNumberChanging = true;
					/* 升级 */
					short lvUpBeforeLV = (short) roles[i].statusData[0];
					lvOfBattleOver[i][0] = lvUpBeforeLV;
					// One kill can give several levels. Each level subtracts the needed amount and
					// sets the next requirement with getNextExp; each level also adds to the
					// score.
					while (roles[i].statusData[1] >= roles[i].statusData[2])
					{
						roles[i].statusData[0]++;
						GameData.addScore(1, 1, 0);
						roles[i].statusData[1] -= roles[i].statusData[2];
						roles[i].statusData[2] = getNextExp(roles[i].statusData[0]);
					}
					lvOfBattleOver[i][1] = (short) roles[i].statusData[0];
					byte vary = (byte) (roles[i].statusData[0] - lvUpBeforeLV);
					if (vary > 0)
					{
						if (strArr_LvUpInfo == null)
						{
							strArr_LvUpInfo = new String[roles.length][];
							index_infoShow = new short[roles.length];
							time_curInfoShow = new long[roles.length];
						}
						String str_lvUpInfo = Task.roleUpDate2(roles[i], vary);
						strArr_LvUpInfo[i] = Tools.splitStr(str_lvUpInfo, "，", 100);
					}
				}
			}
			GameData.updateRoleData(roles);
			// 算银两
			int money = 0;
			short levelRan = 0;
			for (i = 0; i < roles.length; i++)
			{
				for (byte j = 0; enemySprite != null && j < enemySprite.length; j++)
				{
					int addPercentOfLvDifference = addPercentOfLvDifference(roles[i].statusData[0],
							enemySprite[j].enemy.enBaseData[9]);
					money += enemySprite[j].enemy.enBaseData[8] * addPercentOfLvDifference / 100;
					levelRan += addPercentOfLvDifference;
				}
			}
			money /= roles.length;
			StringBuffer bf = new StringBuffer();
			if (money > 0)
			{
				int multipleOfMoney = Task.addValueOfSuccess(15);
				money = (multipleOfMoney + 100) * money / 100;
				if (multipleOfMoney > 100)
				{
					bf.append("银两+").append(money).append("（").append(Game.getMoneyStr(multipleOfMoney + 100)).append("倍）");
				}
				else
				{
					bf.append("银两+").append(money);
				}
				battleOverInfo.addText(bf.toString(), null, 16777215);
				GameData.addMoney(money);
			}

			/************ 获取随机装备 ***********/
			Item.readItemData();
			// levelRan becomes the average level percent. For example, two roles and two enemies
			// with percents 100, 100, 80 and 80 give 360 / 4 = 90.
			levelRan /= enemySprite.length * roles.length;// 此值为敌将和玩家平均等级差幅度
			boolean pointOutEquipOverStep = false;
			for (i = 0; enemySprite != null && i < enemySprite.length; i++)
			{
				byte j = 0;
				while (enemySprite[i].enemy.enEq != null && j < enemySprite[i].enemy.enEq.length)
				{
					// Equipment rolls stop for the whole battle once the bag is full, after one
					// warning line.
					if (GameData.getEquipSum() < GameData.equipBoxSum)
					{
						boolean addEquip = false;
						if (enemySprite[i].enemy.enEqRnd != null && j < enemySprite[i].enemy.enEqRnd.length)
						{
							// The drop chance is per mille, scaled by percentToAmend, and the roll
							// is 0 to 999.
							int gl = enemySprite[i].enemy.enEqRnd[j];
							gl = percentToAmend(gl, levelRan);
							int rnd = Math.abs(SceneCanvas.ran.nextInt() % 1000);
							if (rnd <= gl) addEquip = true;
							else addEquip = false;
						}
						if (addEquip)
						{
							short equipNumberIndex = Equip.getEqNumberIndex(enemySprite[i].enemy.enEq[j]);
							if (equipNumberIndex >= 0)
							{
								int rand = MyTools.getRandInt(1, 1000);
								if (SmsPan.buyGTimes > 0)
								{
									rand *= 2;
								}
								if (rand <= Equip.eqPro[0] * 10 || rand <= (Equip.eqPro[0] + Equip.eqPro[1]) * 10
										|| rand <= (Equip.eqPro[0] + Equip.eqPro[1] + Equip.eqPro[2]) * 10)
								{
								}

								byte rank = 1;
								String tipInfo = "获得" + Equip.eqNameArr[equipNumberIndex] + "("
										+ Equip.prefixOfRank[0] + ")";
								if (rank == 1)
								{
									tipInfo = "<0x000000-0xffffff>获得" + Equip.eqNameArr[equipNumberIndex] + "("
											+ Equip.prefixOfRank[0] + ")</>";
								}
								GameData.addEquipToBag(enemySprite[i].enemy.enEq[j], rank);
								battleOverInfo.addText(tipInfo, null, Equip.wordsColor[0]);
							}
						}
						j++;
					}
					else
					{
						if (!pointOutEquipOverStep)
						{
							battleOverInfo.addText("包裹中装备格子不够，请及时清理", null, 16777215);
						}
						pointOutEquipOverStep = true;
						break;
					}
				}

				// 获得道具
				for (j = 0; enemySprite[i].enemy.enIt != null && j < enemySprite[i].enemy.enIt.length; j++)
				{
					short itemNumberIndex = Item.getItemNumberIndex(enemySprite[i].enemy.enIt[j]);
					if (itemNumberIndex >= 0)
					{
						boolean isAllow = false;
						// Type 4 items drop only when an active task still needs more of them.
						// Type 7 items drop only when none are owned. Both ignore bag space, while
						// other items need space.
						if (Item.itemType[itemNumberIndex] == 4)
						{
							for (byte k = 0; GameData.tasks != null && k < GameData.tasks.length; k++)
							{
								if (GameData.tasks[k].state == 1)
								{
									int[][] getItems = Task.getCompleteConditions_Arr2(GameData.tasks[k].number, 2);
									if (getItems != null)
									{
										for (byte p = 0; p < getItems.length; p++)
										{
											if (getItems[p][0] == enemySprite[i].enemy.enIt[j]
													&& Item.getItemCount(getItems[p][0]) < getItems[p][1])
											{
												isAllow = true;
											}
										}
									}
								}
							}
						}
						else if (Item.itemType[itemNumberIndex] == 7)
						{
							if (Item.getItemCount(enemySprite[i].enemy.enIt[j]) <= 0)
							{
								isAllow = true;
							}
						}
						else
						{
							isAllow = true;
						}

						if (isAllow)
						{
							boolean addItem = false;
							if (enemySprite[i].enemy.enItRnd != null && j < enemySprite[i].enemy.enItRnd.length)
							{
								int gl = enemySprite[i].enemy.enItRnd[j];
								gl = percentToAmend(gl, levelRan);
								int rnd = Math.abs(SceneCanvas.ran.nextInt() % 1000);
								if (rnd <= gl) addItem = true;
								else addItem = false;
							}
							if (addItem
									&& (Item.getItemSum() < GameData.itemBoxSum
											|| Item.itemType[itemNumberIndex] == 4 || Item.itemType[itemNumberIndex] == 7))
							{
								Item.addItemToBag(enemySprite[i].enemy.enIt[j], 1);
								battleOverInfo.addText("获得" + Item.itemLib[itemNumberIndex], null, 16777215);
							}
						}
					}
				}
			}
		}
		else
		{
			// A loss reports failure, and a return line is added unless this was a boss or story
			// battle.
			battleOverInfo.addText("战斗失败", null, 0x373737);
			if (!bossBattle && !SceneCanvas.self.game.eventManager.storyBattle)
			{
				boolean update = false;
				if (update) GameData.updateRoleData(roles);
				battleOverInfo.addText("回程", null, 0x373737);
			}
		}
		setBattleOverInfo(battleOverInfo);
	}

	public void run(Graphics g)
	{
		// Timing runs only in B_ACTION_TIMING. At most one sprite changes state per frame because
		// every transition breaks out of the loop.
		if (state == ST_GAMEING)
		{
			if (bState == B_ACTION_TIMING)
			{
				boolean isBattleOver = false;
				int roleTotalHP = 0;
				byte i;
				for (i = 0; i < roles.length; i++)
				{
					roleTotalHP += roles[i].statusData[3];
				}
				// Loss is checked first, then victory. If both sides are out in the same frame,
				// bState ends as B_WIN.
				if (roleTotalHP <= 0)
				{
					isAskRevival = false;
					bState = B_LOSE;
					isBattleOver = true;
					battleRecover();
					Main.self.playMusic(GameData.BATTLE_LOSE, 1, Config.musicVolumn);
				}

				int enemyTotalHP = 0;
				for (i = 0; i < enemySprite.length; i++)
				{
					enemyTotalHP += enemySprite[i].enemy.enBaseData[0];
				}
				if (enemyTotalHP <= 0)
				{
					isAskBuyLvLimit = false;
					bState = B_WIN;
					isBattleOver = true;
					Main.self.playMusic(GameData.BATTLE_WIN, 1, Config.musicVolumn);
				}

				for (i = 0; !isBattleOver && i < roles.length + enemySprite.length; i++)
				{
					/* 主动出击 */
					if (i < roles.length)
					{
						this.curEnemy = null;
						if (roles[i].statusData[3] > 0)
						{
							if (roles[i].state_battleCount == 0)
							{
								/************* 战斗前准备工作 *******************/
								if (roles[i].startTime_battleCommand == 0)
								{
									roles[i].startTime_battleCommand = System.currentTimeMillis();
									roles[i].totalTime_battleCommand = getTime(roles[i].getBattleTotalSpeed());
								}
								/************* 时间开始计时 ****************/
								roles[i].curTime_battleCommand = roles[i].curTime_battleCommand1
										+ (int) (System.currentTimeMillis() - roles[i].startTime_battleCommand);
								if (roles[i].curTime_battleCommand >= roles[i].totalTime_battleCommand)// 到时间计算当前时间与总计时间
								{
									roles[i].curTime_battleCommand = roles[i].totalTime_battleCommand;
									updataSpriteTimes();
									// The first time a bar fills, per-round effects are applied.
									// If there were any, this frame stops so they can play, and
									// the flag lets the next pass go on to the command.
									if (!roles[i].needShowAddAbilitysOfHpMp)
									{
										boolean isHave = changeTurnEffect(roles[i], true);
										if (isHave)
										{
											roles[i].needShowAddAbilitysOfHpMp = true;
											break;
										}
									}
									else
									{
										roles[i].needShowAddAbilitysOfHpMp = false;
									}
									/**************** 可以进行战斗命令 ******************************/
									if (roles[i].round_stop <= 0)
									{
										curRole = roles[i];
										curShowBigFaceRole = curRole;
										// With auto battle on, the role repeats its last action
										// and goes straight to the action bar. Otherwise the menu
										// opens on its last choice.
										if (autoBattle)
										{
											autoBattle();
										}
										else
										{
											menuIndex = curRole.index_choosedBattleMenu;
											setMenu();
											bState = B_PLAYER_COMMAND;
											comState = CMD_CHOOSING_MENU;
											if (SceneCanvas.self.game.eventManager.eventBattle)
											{
												SceneCanvas.self.game.eventManager.nextScript(0, 25);
											}
										}
									}
									else
									{
										roles[i].startTime_battleCommand = 0;
										roles[i].curTime_battleCommand1 = roles[i].curTime_battleCommand = roles[i].totalTime_battleCommand = 0;
										SceneCanvas.self
												.showAlert(roles[i].name + "停止行动", true);
									}
									stop(roles[i]);
									break;
								}
							}
							else
							{
								// The action bar runs after a command is chosen. When it fills, a
								// summon, TGCC or other action loads its resources and switches
								// phase.
								if (roles[i].startTime_battleAction == 0)
								{
									roles[i].startTime_battleAction = System.currentTimeMillis();
								}
								roles[i].curTime_battleAction = roles[i].curTime_battleAction1
										+ (int) (System.currentTimeMillis() - roles[i].startTime_battleAction);
								if (roles[i].curTime_battleAction >= roles[i].totalTime_battleAction)
								{
									roles[i].curTime_battleAction = roles[i].totalTime_battleAction;
									updataSpriteTimes();
									curRole = roles[i];
									curShowBigFaceRole = curRole;
									if (curRole.playerNextAct == ACT_CALL)
									{
										loadAnimalResource(curRole);
										bState = B_PLAY_Animal;
										turnTimerOnAnimalPlay = true;
										bg2X = 0;
										break;
									}
									if (curRole.playerNextAct == ACT_TGCC)
									{
										bState = B_PLAY_Tgcc_start;
										break;
									}
									loadResource(curRole, true);
									bState = B_PLAYER_ACT;
									turnTimerOn = true;
									break;
								}
							}
						}
					}
					/* 反击 */
					else
					{
						curRole = null;
						if (enemySprite[i - roles.length].enemy.enBaseData[0] > 0)
						{
							if (enemySprite[i - roles.length].state_battleCount == 0)
							{
								if (enemySprite[i - roles.length].startTime_battleCommand == 0)
								{
									enemySprite[i - roles.length].startTime_battleCommand = System.currentTimeMillis();
									enemySprite[i - roles.length].totalTime_battleCommand = getTime(enemySprite[i
											- roles.length].enemy.enBaseData[6]);
								}
								enemySprite[i - roles.length].curTime_battleCommand = enemySprite[i - roles.length].curTime_battleCommand1
										+ (int) (System.currentTimeMillis() - enemySprite[i - roles.length].startTime_battleCommand);
								if (enemySprite[i - roles.length].curTime_battleCommand >= enemySprite[i - roles.length].totalTime_battleCommand)
								{
									enemySprite[i - roles.length].curTime_battleCommand = enemySprite[i - roles.length].totalTime_battleCommand;
									updataSpriteTimes();
									if (!enemySprite[i - roles.length].needShowAddAbilitysOfHpMp)
									{
										boolean isHave = changeTurnEffect(enemySprite[i - roles.length], false);
										if (isHave)
										{
											enemySprite[i - roles.length].needShowAddAbilitysOfHpMp = true;
											break;
										}
									}
									else
									{
										enemySprite[i - roles.length].needShowAddAbilitysOfHpMp = false;
									}

									/**************** 可以进行战斗命令 ****************/
									if (enemySprite[i - roles.length].round_stop <= 0)
									{
										curEnemy = enemySprite[i - roles.length];
										// Enemies pick a random role. If that role is dead, they
										// take the first living one.
										byte beatRoleIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt() % roles.length));
										if (roles[beatRoleIndex].statusData[3] <= 0)
										{
											for (byte j = 0; j < roles.length; j++)
											{
												if (roles[j].statusData[3] > 0)
												{
													beatRoleIndex = j;
													break;
												}
											}
										}

										boolean isATK = true;
										// 如果有技能 战斗命令先为攻击，如果有技能随机攻击
										if (curEnemy.enemy.enSk != null)
										{
											// One random skill is tried. It is used when a roll of
											// 0 to 99 is at most its rate and the enemy has the
											// skill's MP. Otherwise the enemy attacks.
											byte enemySkillIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt() % curEnemy.enemy.enSk.length));
											byte rnd = (byte) (Math.abs(SceneCanvas.ran.nextInt() % 100));
											short skillRate = curEnemy.enemy.enSk[enemySkillIndex][1];
											if (rnd <= skillRate)
											{
												short enemyChoosedSkillNum = curEnemy.enemy.enSk[enemySkillIndex][0];
												short skIndex = Skill.getSkNumberIndex(enemyChoosedSkillNum);
												if (skIndex >= 0 && curEnemy.enemy.enBaseData[2] >= Skill.skMPArr[skIndex][0])
												{
													if (skIndex >= 0)
													{
														isATK = false;
														curEnemy.playerNextAct = ACT_USESKILL;
														curEnemy.skillNumBattleChoosed = (byte) curEnemy.enemy.enSk[enemySkillIndex][0];
														// 攻击技能目标
														if (Skill.getSkillType(enemyChoosedSkillNum)[0] == 1)
														{
															// An attack skill of range 1 hits the picked role;
															// other ranges hit every living role.
															if (Skill.skRangeArr[skIndex] == 1)
															{
																curEnemy.targetIndex = new byte[1];
																curEnemy.targetIndex[0] = beatRoleIndex;
															}
															else
															{
																curEnemy.targetIndex = getLivedRolesIndex();
															}
														}
													}
												}
											}
										}
										// 如果没有达到技能随机几率或没有蓝执行攻击命令
										// 攻击方式及目标
										if (isATK)
										{
											curEnemy.playerNextAct = ACT_ATTACK;
											curEnemy.targetIndex = new byte[1];
											curEnemy.targetIndex[0] = beatRoleIndex;
										}
										curEnemy.state_battleCount = 1;

										if (curEnemy.playerNextAct == ACT_ATTACK)
										{
											curEnemy.totalTime_battleAction = getTime(curEnemy.enemy.enAtkStartSpeed);
										}
										else if (curEnemy.playerNextAct == ACT_USESKILL)
										{
											// The enemy skill level is the enemy level / 10,
											// capped at 6. For example, level 45 gives 4; this
											// level also sets the skill's start time.
											byte skLv = (byte) (curEnemy.enemy.enBaseData[9] / 10);
											if (skLv > 6) skLv = 6;
											curEnemy.totalTime_battleAction = getTime(Skill.getSkStartSpeed(
													curEnemy.skillNumBattleChoosed, skLv));
										}

										curEnemy.curTime_battleAction1 = curEnemy.curTime_battleAction = 0;
									}
									else
									{
										enemySprite[i - roles.length].startTime_battleCommand = 0;
										enemySprite[i - roles.length].curTime_battleCommand1 = enemySprite[i
												- roles.length].curTime_battleCommand = enemySprite[i - roles.length].totalTime_battleCommand = 0;
										SceneCanvas.self.showAlert(
												enemySprite[i - roles.length].name + "停止行动",
												true);
									}
									stop(enemySprite[i - roles.length]);
									break;
								}
							}
							else
							{
								if (enemySprite[i - roles.length].startTime_battleAction == 0)
								{
									enemySprite[i - roles.length].startTime_battleAction = System.currentTimeMillis();
								}
								enemySprite[i - roles.length].curTime_battleAction = enemySprite[i - roles.length].curTime_battleAction1
										+ (int) (System.currentTimeMillis() - enemySprite[i - roles.length].startTime_battleAction);
								if (enemySprite[i - roles.length].curTime_battleAction >= enemySprite[i - roles.length].totalTime_battleAction)
								{
									enemySprite[i - roles.length].curTime_battleAction = enemySprite[i - roles.length].totalTime_battleAction;
									updataSpriteTimes();
									curEnemy = enemySprite[i - roles.length];
									loadResource(enemySprite[i - roles.length], false);
									bState = B_ENEMY_ACT;
									turnTimerOn = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		// The counters tick after the logic, so an action loaded this frame starts at step 0 when
		// it is painted.
		turnTimer();
		if (bState == B_PLAY_Animal || bState == B_PLAY_AnimalEffect)
		{
			turnTimerAnimalPlay();
		}
		else if (bState == B_allDie)
		{
			turnTimerAllDie();
		}
		paint(g);
	}


    private byte[] menuId = { 1, 2, 3, 4, 5, 6};

    /**
     * Draws one frame. An exception is printed and the frame is dropped, so one bad asset does not
     * stop the game loop.
     */
    private void paint(Graphics g) {
        try {
            if (state == ST_LOADING) {
                VKey.showFour_Direction = false;
                VKey.show_ok = false;
                VKey.show_cancel = false;
                if (loading != null) {
                    loading.drawLoading(g);
                }
            } else if (visible) {
                if (SceneCanvas.self.threadStep % 2 == 0) {
                    fingerShock();
                }
                if (cityShock) {
                    if (SceneCanvas.self.threadStep % 4 == 0) {
                        yOffSet_cityShock = 4;
                    } else {
                        yOffSet_cityShock = 0;
                    }
                } else {
                    yOffSet_cityShock = 0;
                }
                g.translate(0, yOffSet_cityShock);

                drawBack(g);

                byte i;

                // Roles and enemies are sorted by foot y so lower sprites are drawn later and
                // overlap those behind them.
                MySprite[] spriteArr = new MySprite[roles.length + enemySprite.length];
                System.arraycopy(roles, 0, spriteArr, 0, roles.length);
                System.arraycopy(enemySprite, 0, spriteArr, roles.length,
                        enemySprite.length);
                sortSprite(spriteArr, 0);
                for (i = 0; i < spriteArr.length; i++) {
                    // During an extra overlay the first pass skips the actor. The second pass,
                    // after the dark layer, draws only the actor so it stands out.
                    if (spriteArr[i] != null
                            && (!isPlayExtraAv
                                    || (curRole == null || curRole != spriteArr[i])
                                    && (curEnemy == null || curEnemy != spriteArr[i]))) {
                        if (GameData.roleInTeam(spriteArr[i])) {
                            drawPlayer(g, spriteArr[i]);
                        } else {
                            drawEnemy(g, spriteArr[i]);
                        }
                        spriteArr[i].paint(g);
                        drawAtkedAv(g, spriteArr[i]);
                        if (!GameData.roleInTeam(spriteArr[i])
                                && spriteArr[i].battleani != null
                                && spriteArr[i].visible
                                && (bState == B_ACTION_TIMING || bState == B_PLAYER_COMMAND)) {
                            drawEnemyHPMPBar(g, spriteArr[i]);

                        }
                    }
                }
                if (isPlayExtraAv) {
                    drawBlackBg(g, 0, 0, SceneCanvas.self.width,
                            SceneCanvas.self.height);
                }
                for (i = 0; isPlayExtraAv && i < spriteArr.length; i++) {
                    if (spriteArr[i] != null
                            && (!isPlayExtraAv
                                    || (curRole == null || curRole == spriteArr[i])
                                    && (curEnemy == null || curEnemy == spriteArr[i]))) {
                        if (GameData.roleInTeam(spriteArr[i])) {
                            drawPlayer(g, spriteArr[i]);
                        } else {
                            drawEnemy(g, spriteArr[i]);
                        }
                        spriteArr[i].paint(g);
                        drawAtkedAv(g, spriteArr[i]);
                        if (!GameData.roleInTeam(spriteArr[i])
                                && spriteArr[i].battleani != null
                                && spriteArr[i].visible
                                && (bState == B_ACTION_TIMING || bState == B_PLAYER_COMMAND)) {
                            drawEnemyHPMPBar(g, spriteArr[i]);
                        }
                    }
                }

                if (bState != B_WIN
                        && bState != B_LOSE) {
                    // The time bar has a 141 px command part followed by a 138 px action part. For
                    // example, 1500 of 3000 ms of command time places the head 70 px in. Role
                    // heads hang below the line at y 26 and enemy heads sit above it.
                    int x_img_battleTime = (SceneCanvas.self.width - img_battleTime
                            .getWidth()) / 2;
                    int y_img_battleTime = 10;
                    g.drawImage(img_battleTime, x_img_battleTime,
                            y_img_battleTime, Graphics.TOP | Graphics.LEFT);

                    final short len_battleCommand = 141;
                    final short len_battleAction = 138;
                    MySprite sprite;
                    for (i = 0; i < roles.length + enemySprite.length; i++) {
                        if (i < roles.length) {
                            sprite = roles[i];
                            if (sprite != null
                                    && sprite.statusData != null
                                    && sprite.statusData[3] > 0) {
                                int curShock = 0;
                                // Heads of the sprites being targeted bob with the finger.
                                if ((comState == CMD_CHOOSING_ITEM_TARGET || comState == CMD_CHOOSING_OBJECT_OF_ATTACK)
                                        && curRole != null
                                        && curRole.targetIndex != null
                                        && Tools.intArrContain(
                                                curRole.targetIndex, i)) {
                                    curShock = shock;
                                }
                                if (sprite.state_battleCount == 0) {

                                    if (sprite.totalTime_battleCommand != 0) {
                                        g.drawImage(
                                                sprite.img_smallHead,
                                                x_img_battleTime
                                                        + sprite.curTime_battleCommand
                                                        * len_battleCommand
                                                        / sprite.totalTime_battleCommand,
                                                26 + curShock, Graphics.TOP | Graphics.HCENTER);
                                    }
                                } else {

                                    if (sprite.totalTime_battleAction != 0) {
                                        g.drawImage(
                                                sprite.img_smallHead,
                                                x_img_battleTime
                                                        + len_battleCommand
                                                        + sprite.curTime_battleAction
                                                        * len_battleAction
                                                        / sprite.totalTime_battleAction,
                                                26 + curShock, Graphics.TOP | Graphics.HCENTER);
                                    }
                                }
                            }
                        } else {
                            sprite = enemySprite[i-roles.length];
                            if (sprite != null && sprite.enemy != null
                                    && sprite.enemy.enBaseData != null
                                    && sprite.enemy.enBaseData[0] > 0) {
                                int curShock = 0;
                                if (comState == CMD_CHOOSING_OBJECT_OF_ATTACK
                                        && curRole != null
                                        && curRole.targetIndex != null
                                        && Tools
                                                .intArrContain(
                                                        curRole.targetIndex,
                                                        i
                                                                - roles.length
                                                                + 10)) {
                                    curShock = shock;
                                }
                                if (sprite.state_battleCount == 0) {

                                    if (sprite.totalTime_battleCommand != 0) {
                                        g.drawImage(
                                                sprite.img_smallHead,
                                                x_img_battleTime
                                                        + sprite.curTime_battleCommand
                                                        * len_battleCommand
                                                        / sprite.totalTime_battleCommand,
                                                26
                                                        - sprite.img_smallHead
                                                                .getHeight()
                                                        - 2 + curShock, Graphics.TOP | Graphics.HCENTER);
                                    }
                                } else {

                                    if (sprite.totalTime_battleAction != 0) {
                                        g.drawImage(
                                                sprite.img_smallHead,
                                                x_img_battleTime
                                                        + len_battleCommand
                                                        + sprite.curTime_battleAction
                                                        * len_battleAction
                                                        / sprite.totalTime_battleAction,
                                                26
                                                        - sprite.img_smallHead
                                                                .getHeight()
                                                        - 2 + curShock, Graphics.TOP | Graphics.HCENTER);
                                    }
                                }
                            }
                        }
                    }
                }
                if (bState == B_ACTION_TIMING) {
                    msg = null;
                    drawRoleInfo(g);
                } else if (bState == B_PLAYER_COMMAND) {
                    switch (comState) {
                    case CMD_CHOOSING_MENU:
                    case CMD_CHOOSING_SKILL_OR_TGCC:
                    case CMD_CHOOSING_OBJECT_OF_ATTACK:
                    case CMD_CHOOSING_ITEM:
                    case CMD_CHOOSING_ITEM_TARGET:
                    case CMD_CALL:
                        drawBattleInfo(g);
                        break;
                    }
                } else if (bState == B_WIN) {
                    // On the first win frame, roles at the level cap without the unlock trigger a
                    // purchase prompt and stop auto battle. Later frames draw the win screen.
                    if (!isAskBuyLvLimit && !Game.inHeadLeader) {
                        isAskBuyLvLimit = true;
                        StringBuffer bf = new StringBuffer();
                        boolean isOutLVLimit = false;
                        // 流水剧情战斗不提示
                        if (!SceneCanvas.self.game.eventManager.storyBattle) {
                            for (i = 0; i < roles.length; i++) {
                                if (roles[i].statusData[0] >= SmsPan.lvLimit
                                        && !SmsPan.isBuyLvLimit) {
                                    bf.append(roles[i].name + " ");
                                    isOutLVLimit = true;
                                }
                            }
                        }

                        if (isOutLVLimit) {
                            // 关闭自动战斗
                            autoBattle = false;
                            bf.append("已达" + (int) SmsPan.lvLimit + "级上限，未开启“等级上限”功能将无法获得经验");
                            bf.append("，开启此功能后，将取消此上限，可无限升级，是否开启？");

                            SceneCanvas.self.game.externalSms(SmsPan.smsAllType[18][0], 
                                            "" + bf, 1000, 0, (byte) 2, (byte) 2);
                        }
                    } else {
                        drawBattleWin(g);
                    }
                } else if (bState == B_LOSE) {
                    if (!isAskRevival) {
                        isAskRevival = true;
                        if (!SceneCanvas.self.game.eventManager.mustLose) {
                            // 关闭自动战斗
                            autoBattle = false;
                            // Without a paid event, the party is refilled to full HP and MP and
                            // the battle goes back to timing. With one, a paid revive prompt is
                            // opened. Must-lose battles skip both and go to the loss screen.
                            if (SmsPan.payedEvent == null) {
                                // 没有计费事件时直接复活全体
                                for (i = 0; i < roles.length; i++) {
                                    // HP and MP are refilled to their maxima, then bState
                                    // 1 returns to the command phase.
                                    roles[i].statusData[3] = roles[i]
                                            .getShowTotalHPMax();
                                    roles[i].statusData[5] = roles[i]
                                            .getShowTotalMPMax();
                                }
                                bState = 1;
                                SceneCanvas.self.showAlert("自动复活", true);
                            } else {
                                SceneCanvas.self.game.externalSms(
                                        SmsPan.smsAllType[0][0],
                                        "是否立即复活全体战斗人物？", 2, 500,
                                        (byte) 2,
                                        (byte) 1);
                            }

                        }
                    } else {
                        drawBattleLose(g);
                    }
                } else if (bState == B_openBox) {
                    drawOpenBox(g);
                } else if (bState == B_PLAY_Animal) {
                    drawBlackBg(g, 0, 0, SceneCanvas.self.width,
                            SceneCanvas.self.height);
                    if (img_AnimalPlayBg != null) {
                        if (SceneCanvas.self.threadStep % 1 == 0) {
                            // The summon strip moves right 60 px per frame; it uses the
                            // pass-one-period-left mode of drawMoveImage.
                            bg2X += 60;
                        }
                        drawMoveImage(g, bg2X, y_img_AnimalPlayBg,
                                SceneCanvas.self.width, img_AnimalPlayBg,
                                Sprite.TRANS_MIRROR, 2);
                    }
                    drawAnimalPlay(g);
                } else if (bState == B_PLAY_AnimalEffect) {
                    drawAnimalEffect(g, curRole);
                } else if (bState == B_PLAY_Tgcc_start) {
                    drawBlackBg(g, 0, 0, SceneCanvas.self.width,
                            SceneCanvas.self.height);
                    if (img_bgOfPLAY_Tgcc_start == null) {
                        img_bgOfPLAY_Tgcc_start = Pool
                                .getImageFromPool(
                                        "/battle/240btfr09.png",
                                        0);
                    }
                    img_headOfPLAY_Tgcc_start = Pool
                            .getImageFromPool(
                                    "/battle/240head0"
                                            + (int) curRole.id
                                            + "bt.png",
                                    0);
                    if (img_bgOfPLAY_Tgcc_start != null
                            && img_headOfPLAY_Tgcc_start != null) {
                        // The portrait starts one width past the right edge and moves left 60 px
                        // per frame. It stops in the centre for 15 frames, is nudged 20 px, and
                        // then slides on.
                        if (xStartPos_headImgOfPLAY_Tgcc_start == 0) {
                            xStartPos_headImgOfPLAY_Tgcc_start = SceneCanvas.self.width
                                    + img_headOfPLAY_Tgcc_start.getWidth();
                            xEndPos_headImgOfPLAY_Tgcc_start = -img_headOfPLAY_Tgcc_start
                                    .getWidth() - 10;
                            speed_move = 60;
                            x_headImgOfPLAY_Tgcc_start = xStartPos_headImgOfPLAY_Tgcc_start;
                            bg2X = 0;
                        }
                        if (SceneCanvas.self.threadStep % 1 == 0) {
                            bg2X -= 60;
                        }
                        int y_startBg = (SceneCanvas.self.height - img_bgOfPLAY_Tgcc_start
                                .getHeight()) / 2;
                        drawMoveImage(g, bg2X, y_startBg,
                                SceneCanvas.self.width,
                                img_bgOfPLAY_Tgcc_start, Sprite.TRANS_MIRROR,
                                1);
                        g.drawImage(img_headOfPLAY_Tgcc_start,
                                x_headImgOfPLAY_Tgcc_start, y_startBg,
                                Graphics.TOP | Graphics.LEFT);
                        // Once the portrait has passed its end position, the TGCC action loads and
                        // starts, and the intro values reset.
                        if (x_headImgOfPLAY_Tgcc_start < xEndPos_headImgOfPLAY_Tgcc_start) {
                            loadResource(curRole,true);
                            bState = B_PLAYER_ACT;
                            turnTimerOn = true;
                            xStartPos_headImgOfPLAY_Tgcc_start = 0;
                            time_stopInMiddlePos = 0;
                            bg2X = 0;
                        } else if (x_headImgOfPLAY_Tgcc_start <= SceneCanvas.self.width
                                / 2 - img_headOfPLAY_Tgcc_start.getWidth()
                                / 2
                                && time_stopInMiddlePos < 15) {
                            x_headImgOfPLAY_Tgcc_start = SceneCanvas.self.width
                                    / 2
                                    - img_headOfPLAY_Tgcc_start.getWidth()
                                    / 2;
                            time_stopInMiddlePos++;
                            if (time_stopInMiddlePos >= 15) {
                                x_headImgOfPLAY_Tgcc_start += 20;
                            }
                        } else {
                            x_headImgOfPLAY_Tgcc_start -= speed_move;
                        }
                    }
                } else if (bState == B_allDie) {
                    drawAllDieEffect(g);
                }

                String note = null;

                int y_note = SceneCanvas.self.height - 40;
                if (bState == B_PLAYER_ACT
                        || bState == B_ENEMY_ACT
                        || bState == B_PLAY_AnimalEffect
                        || bState == B_allDie) {
                    // The combo number is drawn with its label at y 50. After a crit, the second
                    // digit set is used for 1000 ms.
                    if (count_batter > 0) {
                        if (img_batterWord == null) {
                            img_batterWord = Pool.getImageFromPool(
                                    "/battle/240menust54.png",
                                    0);
                            img_batterNum1 = Pool.getImageFromPool(
                                    "/battle/240menust55.png",
                                    0);
                            img_batterNum2 = Pool.getImageFromPool(
                                    "/battle/240menust56.png",
                                    0);
                        }
                        if (img_batterWord != null) {
                            Image img_num = img_batterNum1;
                            if (isDrawCritNum) {
                                if (time_drawCritNum == 0) {
                                    time_drawCritNum = System
                                            .currentTimeMillis();
                                }
                                if (System.currentTimeMillis()
                                        - time_drawCritNum > 1000) {
                                    isDrawCritNum = false;
                                    time_drawCritNum = 0;
                                }
                                img_num = img_batterNum2;
                            }
                            int w_numClip = img_num.getWidth() / 10;
                            int x_num = SceneCanvas.self.width / 2 - 15;
                            int y_num = 50;
                            Tools.drawNumberImage(g, count_batter,
                                    x_num, y_num, img_num, w_numClip, img_num
                                            .getHeight(), Graphics.TOP
                                            | Graphics.LEFT);
                            g.drawImage(
                                    img_batterWord,
                                    x_num
                                            + w_numClip
                                            * Tools
                                                    .getNumberLength(count_batter),
                                    y_num
                                            + (img_num.getHeight() - img_batterWord
                                                    .getHeight()) / 2,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // The act phase ends only when no timer runs, the effects and numbers are
                    // finished and no overlay plays. Dead-enemy fade-outs are checked last, so
                    // they start only after everything else.
                    boolean isPlayOver1 = drawSpecialEffect(g);
                    boolean isPlayOver2 = drawBldEfct(g);
                    boolean isPlayOver3 = false;
                    if (!turnTimerOn && !turnTimerOnAnimalPlay
                            && !turnTimerOnAllDie && isPlayOver1
                            && isPlayOver2 && !isPlayExtraAv) {
                        isPlayOver3 = isDrawOverEnemyDisappear(g);
                    }
                    if (!turnTimerOn && !turnTimerOnAnimalPlay
                            && !turnTimerOnAllDie && isPlayOver1
                            && isPlayOver2 && isPlayOver3) {
                        bState = B_ACTION_TIMING;
                        count_batter = 0;
                    }
                } else if (bState == B_continueEffect) {
                    // The round-effect phase waits for its own numbers and any fade-outs, and
                    // shows a status line meanwhile.
                    boolean isPlayOver2 = drawBldEfct1(g);
                    boolean isPlayOver3 = false;
                    if (isPlayOver2) {
                        isPlayOver3 = isDrawOverEnemyDisappear(g);
                    }
                    if (isPlayOver2 && isPlayOver3) {
                        bState = B_ACTION_TIMING;
                    }
                    note = "持续效果中";
                } else {
                    // Outside act phases the combo images are released.
                    img_batterNum1 = null;
                    img_batterNum2 = null;
                    img_batterWord = null;
                }

                if ((bState == B_PLAYER_ACT || bState == B_ENEMY_ACT)
                        && autoBattle) {

                    if (Config.touchScreen) {
                        note = "点击此处停止自动战斗";
                        MyTools.touchAreaOf9 = new int[]{0, y_note,
                                SceneCanvas.self.width,
                                Tools.FONT_ROW_SPACE};
                    } else {
                        note = "按9键停止自动战斗";
                    }
                }
                if (note != null && !note.equals("")) {
                    SystemPan.drawMenuBg(g, 0, y_note,
                            SceneCanvas.self.width);
                    int x_msg = 3;
                    int y_msg = y_note
                            + (SystemPan.img_menuBg.getHeight() - Tools.FONT_ROW_SPACE)
                            / 2;
                    int w_msgArea = SceneCanvas.self.width - x_msg
                            - 3;
                    if (Tools.myFont.stringWidth(note) > w_msgArea) {
                        MyTools.drawScrollText(g, note, x_msg, y_msg,
                                w_msgArea, Tools.FONT_ROW_SPACE,
                                8, 1, 0xff0000);
                    } else {
                        g.setColor(0xff0000);
                        g.drawString(note, x_msg + w_msgArea / 2, y_msg,
                                Graphics.HCENTER | Graphics.TOP);
                    }
                }

                // Sets which virtual keys are shown for the current phase. When a purchase panel
                // is open in a state other than 0 or 1, OK is hidden and the direction keys are
                // shown.
                if (state == ST_LOADING
                        || bState == B_PLAYER_ACT
                        || bState == B_ENEMY_ACT
                        || bState == B_ACTION_TIMING) {
                    VKey.showFour_Direction = false;
                    VKey.show_ok = false;
                    VKey.show_cancel = false;
                } else {
                    if (bState == B_WIN
                            || bState == B_LOSE) {
                        VKey.showFour_Direction = false;
                        VKey.show_ok = true;
                        VKey.show_cancel = false;
                        if (SceneCanvas.self.game.smsPan != null
                                && SceneCanvas.self.game.smsPan.state != 1
                                && SceneCanvas.self.game.smsPan.state != 0) {
                            VKey.showFour_Direction = true;
                            VKey.show_ok = false;
                            VKey.show_cancel = false;
                        }
                    } else if (bState == B_openBox) {
                        VKey.showFour_Direction = true;
                        VKey.show_ok = true;
                        VKey.show_cancel = false;
                    } else {
                        VKey.showFour_Direction = true;
                        if (SceneCanvas.self.game.smsPan != null
                                && SceneCanvas.self.game.smsPan.state != 1
                                && SceneCanvas.self.game.smsPan.state != 0) {
                            VKey.show_ok = false;
                        } else {
                            VKey.show_ok = true;
                        }
                    }
                }
                g.translate(0, -yOffSet_cityShock);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * When a rotation act reaches its last frame, the animation is reloaded with avPicName so the
     * new order shows, and it returns to the idle act. This check runs every third frame and
     * frames advance every second frame.
     */
    private void drawBtMenu(Graphics g) {
        btMenu.setPosition(SceneCanvas.self.width / 2,
                SceneCanvas.self.height / 2);
        btMenu.paint(g);
        if (SceneCanvas.self.threadStep % 3 == 0) {
            if (btMenu.getActID() != BMA_WAIT) {
                if (btMenu.getFrame() == btMenu.getFrameLength() - 1) {
                    // 动作播完后按当前菜单图片重新载入，并切回第0个动作
                    btMenu.readFile("/battle/btmenu01.av", "/battle/pics",
                            btMenu.av.getPicFileNameArr(), avPicName,
                            0);
                    btMenu.setAct(BMA_WAIT);
                }
            }
        }
        if (SceneCanvas.self.threadStep % 2 == 0) {

            if (btMenu.getActID() == BMA_WAIT) {
                btMenu.nextFrame(true);
            } else {
                btMenu.nextFrame(false);
            }
        }

    }

    /**
     * reSet rebuilds the menu in its default order. UP or DOWN swaps the pairs 0-3, 1-2 and 4-5.
     * LEFT rotates the ring one step left, so {1,2,3,4,5,6} becomes {2,3,4,5,6,1}, and RIGHT
     * rotates it right.
     */
    public void doMenuChange( int gameAction, boolean reSet) {
        if (reSet) {
            btMenu = null;
            menuId = null;
            btMenu = new Animate();
            btMenu.readFile("/battle/btmenu01.av", "/battle/pics",
                    0);

            menuId = new byte[] { 1, 2, 3, 4, 5, 6};

        } else {
            byte temp;
            if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
                temp = menuId[0];
                menuId[0] = menuId[3];
                menuId[3] = temp;
                temp = menuId[1];
                menuId[1] = menuId[2];
                menuId[2] = temp;
                temp = menuId[4];
                menuId[4] = menuId[5];
                menuId[5] = temp;
            } else if (gameAction == Canvas.LEFT) {
                temp = menuId[0];
                menuId[0] = menuId[1];
                menuId[1] = menuId[2];
                menuId[2] = menuId[3];
                menuId[3] = menuId[4];
                menuId[4] = menuId[5];
                menuId[5] = temp;
            } else if (gameAction == Canvas.RIGHT) {
                temp = menuId[5];
                menuId[5] = menuId[4];
                menuId[4] = menuId[3];
                menuId[3] = menuId[2];
                menuId[2] = menuId[1];
                menuId[1] = menuId[0];
                menuId[0] = temp;

            }
        }
        // Slots 2 to 11 map ring positions to picture files. Slots 2 to 7 use the small 240btmss
        // set and slots 8 to 11 the large 240btms set, so the front entry appears large. menuIndex
        // becomes the front entry.
        avPicName = new String[] {
                "240btfr06.png", // 0
                "240btfr07.png", // 1
                "240btmss0" + menuId[0] + ".png", // 2
                "240btmss0" + menuId[5] + ".png", // 3
                "240btmss0" + menuId[1] + ".png", // 4
                "240btmss0" + menuId[4] + ".png", // 5
                "240btmss0" + menuId[2] + ".png", // 6
                "240btmss0" + menuId[3] + ".png", // 7

                "240btms0" + menuId[3] + ".png", // 8
                "240btms0" + menuId[0] + ".png", // 9

                "240btms0" + menuId[5] + ".png", // 10

                "240btms0" + menuId[1] + ".png", // 11
                "240btfr05.png", }; // 12
        menuIndex = menuId[0];

    }


	// 当前菜单选项

    // 设置菜单顺序

    // 动作与技能效果的步骤计数

    private void setMenu() {
        // Rotates the ring so menuIndex comes first, then reloads the menu pictures in the same
        // slot order doMenuChange uses. An unknown index keeps the current order.
        if (menuIndex == ATK) menuId = new byte[]{1, 2, 3, 4, 5, 6};
        else if (menuIndex == GOODS) menuId = new byte[]{6, 1, 2, 3, 4, 5};
        else if (menuIndex == RUN) menuId = new byte[]{3, 4, 5, 6, 1, 2};
        else if (menuIndex == SHOP) menuId = new byte[]{5, 6, 1, 2, 3, 4};
        else if (menuIndex == CALL) menuId = new byte[]{2, 3, 4, 5, 6, 1};
        else if (menuIndex == DIE_OUT) menuId = new byte[]{4, 5, 6, 1, 2, 3};
        avPicName = new String[13];
        avPicName[0] = "240btfr06.png";
        avPicName[1] = "240btfr07.png";
        avPicName[2] = ("240btmss0" + menuId[0] + ".png");
        avPicName[3] = ("240btmss0" + menuId[5] + ".png");
        avPicName[4] = ("240btmss0" + menuId[1] + ".png");
        avPicName[5] = ("240btmss0" + menuId[4] + ".png");
        avPicName[6] = ("240btmss0" + menuId[2] + ".png");
        avPicName[7] = ("240btmss0" + menuId[3] + ".png");
        avPicName[8] = ("240btms0" + menuId[3] + ".png");
        avPicName[9] = ("240btms0" + menuId[0] + ".png");
        avPicName[10] = ("240btms0" + menuId[5] + ".png");
        avPicName[11] = ("240btms0" + menuId[1] + ".png");
        avPicName[12] = "240btfr05.png";
        btMenu.readFile("/battle/btmenu01.av", "/battle/pics", btMenu.av.getPicFileNameArr(), avPicName, 0);
        btMenu.setAct(BMA_WAIT);
        menuIndex = menuId[0];
    }

	// 计算速度时间
	public int getTime(int v) { // v 为速度
		// Time in milliseconds for a bar at speed v: 4000 - 4000 * v / 1000 -
		// GameData.battleRunTime. For example, speed 250 with no bonus gives 3000 ms. A speed of 0
		// or less counts as 1, and a result of 0 or less becomes 1.
		int maxTime = 4000, maxV = 1000;
		int time = maxTime-maxTime*(v<=0 ? 1 : v)/maxV-GameData.battleRunTime;
		if (time<=0) time = 1;
		return time;
	}

    // 获取某动作在技能设置数组中的下标
    public static short getSkillSetIndex(short[][] skillSet, int skillId) {
        // Returns the row of skillSet whose first value is skillId, or -1. Rows hold the id
        // followed by the start, middle and end act numbers.
        short index = -1;
        for (short i = 0; skillSet != null && i < skillSet.length; i++)
            if (skillSet[i][0] == skillId) {
                index = i;
                break;
            }
        return index;
    }

    // 读取主角或敌人本次行动的动作资源
    private void loadResource(MySprite sprite, boolean isTeam) {
        // 按配置清空内存池
        if (Config.isClearPool) Pool.clearAll();
        // 初始化自身的资源读取值
        len_srcStepAction1 = 0;
        phase_skillEffect = 0;
        phase_action = 0;
        counter_skillEffectStep = -1;
        counter_actionStep = -1;
        step_action = null;
        step_actionAtked = null;
        sign_actionStop = null;
        actionSkillNumbers = null;
        step_actionStop = null;
        skillEffect = null;
        step_skillEffect = null;
        step_skillEffectAtked = null;
        sign_skillEffectStop = null;
        skEffSkillNumbers = null;
        step_skillEffectStop = null;
        isPlayExtraAv = false;
        av_extra = null;
        // 读取战斗人物动作文件
        String actFile;
        // Roles read /data/role<id>act.txt. Enemies read a text file named after their body file,
        // and enemy id 25 shares role 3's file.
        if (isTeam) actFile = Tools.readUTFFile("/data/role" + sprite.id + "act.txt");
        else {
            short enemyNumberIndex = Enemy.getEnNumberIndex(sprite.id);
            if (enemyNumberIndex < 0) return;
            String actName = Enemy.enBodyPathArr[enemyNumberIndex].substring(0, Enemy.enBodyPathArr[enemyNumberIndex].indexOf("."));
            if (sprite.id == 25) actFile = Tools.readUTFFile("/data/role3act.txt");
            else actFile = Tools.readUTFFile("/enemy/" + actName + ".txt");
        }
        // 真气等特殊动作读取
        if (!(sprite.playerNextAct == ACT_ATTACK || sprite.playerNextAct == ACT_USESKILL || sprite.playerNextAct == ACT_USEITEM)) {
            // 真气攻击动作
            if (sprite.playerNextAct == ACT_TGCC) {
                // A TGCC with attack skills chains a start block, one action block per skill whose
                // middle act is not SKILL_ing, and an end block. Each skill also adds one effect
                // block.
                byte tgccATK_SkillAmount = sprite.choosedTgccOfBattle.getATK_SkillAmount(sprite);
                if (tgccATK_SkillAmount > 0) {
                    // 攻击起始动作
                    step_action = MyTools.addToShortArr3(step_action, Tools.getShortLineArrEx2(actFile, "step" + MySprite.ATK_start + ":", "end", "="));
                    step_actionAtked = MyTools.addToShortArr3(step_actionAtked, Tools.getShortLineArrEx2(actFile, "atked" + MySprite.ATK_start + ":", "end", "="));
                    step_actionStop = Tools.addToByteArr(step_actionStop, -1);
                    sign_actionStop = Tools.addToByteArr(sign_actionStop, 0);
                    actionSkillNumbers = Tools.addToByteArr(actionSkillNumbers, -1);
                    // 读取各技能的动作与特效
                    short[][] skillSet = Tools.getShortLineArrEx2(actFile, "skillSet:", "end", "=");
                    Skill[] sks = sprite.choosedTgccOfBattle.getTgccSkills(sprite);
                    if (sks != null) {
                        for (byte i = 0; i < sks.length; i++) {
                            // 从动作文件中读取技能相应的动画帧步骤及停留时间
                            short getIndex = getSkillSetIndex(skillSet, sks[i].number);
                            // 该技能在动作集中存在
                            if (getIndex>=0) {
                                if (skillSet[getIndex][2] != MySprite.SKILL_ing) {
                                    step_action = MyTools.addToShortArr3(step_action, Tools.getShortLineArrEx2(actFile, "step" + skillSet[getIndex][2] + ":", "end", "="));
                                    step_actionAtked = MyTools.addToShortArr3(step_actionAtked, Tools.getShortLineArrEx2(actFile, "atked" + skillSet[getIndex][2] + ":", "end", "="));
                                    step_actionStop = Tools.addToByteArr(step_actionStop, Tools.getByteProperty(actFile, "stop" + skillSet[getIndex][2]));
                                    sign_actionStop = Tools.addToByteArr(sign_actionStop, 0);
                                    actionSkillNumbers = Tools.addToByteArr(actionSkillNumbers, sks[i].number);
                                }
                                // 读技能文件中的动画
                                short skillNumberIndex = Skill.getSkNumberIndex(sks[i].number);
                                if (skillNumberIndex >= 0) {
                                    String skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex] + ".txt");
                                    if (skillFile != null) {
                                        String avPath = Tools.getStrProperty(skillFile, "av");
                                        Animate skEffect = new Animate();
                                        skEffect.readFile(avPath, "pics", 0);
                                        skillEffect = MyTools.addToAniArr(skillEffect, skEffect);
                                        step_skillEffect = MyTools.addToShortArr3(step_skillEffect, Tools.getShortLineArrEx2(skillFile, "step:", "end", "="));
                                        step_skillEffectAtked = MyTools.addToShortArr3(step_skillEffectAtked, Tools.getShortLineArrEx2(skillFile, "atked:", "end", "="));
                                        step_skillEffectStop = MyTools.addToByteArr(step_skillEffectStop, Tools.getByteProperty(skillFile, "stop"));
                                        sign_skillEffectStop = Tools.addToByteArr(sign_skillEffectStop, 0);
                                        skEffSkillNumbers = MyTools.addToByteArr(skEffSkillNumbers, sks[i].number);
                                    }
                                }
                            }
                        }
                        // 攻击结束动作
                        step_action = MyTools.addToShortArr3(step_action, Tools.getShortLineArrEx2(actFile, "step" + MySprite.ATK_over + ":", "end", "="));
                        step_actionAtked = MyTools.addToShortArr3(step_actionAtked, Tools.getShortLineArrEx2(actFile, "atked" + MySprite.ATK_over + ":", "end", "="));
                        step_actionStop = Tools.addToByteArr(step_actionStop, -1);
                        sign_actionStop = Tools.addToByteArr(sign_actionStop, 0);
                        actionSkillNumbers = Tools.addToByteArr(actionSkillNumbers, -1);
                    }
                }
                // 招式特效动画读取
                else {
                    // A TGCC without attack skills uses the fixed skill start, middle and end
                    // blocks plus one effect per skill.
                    step_action = new short[3][][];
                    step_actionAtked = new short[3][][];
                    actionSkillNumbers = new byte[3];
                    step_actionStop = new byte[3];
                    sign_actionStop = new byte[3];
                    // 起始动作
                    step_action[0] = Tools.getShortLineArrEx2(actFile, "step" + MySprite.SKILL_start + ":", "end", "=");
                    step_actionAtked[0] = Tools.getShortLineArrEx2(actFile, "atked" + MySprite.SKILL_start + ":", "end", "=");
                    actionSkillNumbers[0] = -1;
                    // 施展中动作
                    step_action[1] = Tools.getShortLineArrEx2(actFile, "step" + MySprite.SKILL_ing + ":", "end", "=");
                    step_actionAtked[1] = Tools.getShortLineArrEx2(actFile, "atked" + MySprite.SKILL_ing + ":", "end", "=");
                    actionSkillNumbers[1] = -1;
                    // 结束动作
                    step_action[2] = Tools.getShortLineArrEx2(actFile, "step" + MySprite.SKILL_over + ":", "end", "=");
                    step_actionAtked[2] = Tools.getShortLineArrEx2(actFile, "atked" + MySprite.SKILL_over + ":", "end", "=");
                    actionSkillNumbers[2] = -1;
                    // 读取各技能的特效
                    int totalFrameSum = 0; // 所有技能特效的总帧数
                    Skill[] sks = sprite.choosedTgccOfBattle.getTgccSkills(sprite);
                    if (sks != null) {
                        skillEffect = new Animate[sks.length];
                        step_skillEffect = new short[sks.length][][];
                        step_skillEffectAtked = new short[sks.length][][];
                        skEffSkillNumbers = new byte[sks.length];
                        step_skillEffectStop = new byte[sks.length];
                        sign_skillEffectStop = new byte[sks.length];
                        for (byte i = 0; i < sks.length; i++) {
                            short skillNumberIndex = Skill.getSkNumberIndex(sks[i].number);
                            if (skillNumberIndex >= 0) {
                                String skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex] + ".txt");
                                if (skillFile != null) {
                                    String avPath = Tools.getStrProperty(skillFile, "av");
                                    skillEffect[i] = new Animate();
                                    skillEffect[i].readFile(avPath, "pics", 0);
                                    step_skillEffect[i] = Tools.getShortLineArrEx2(skillFile, "step:", "end", "=");
                                    step_skillEffectAtked[i] = Tools.getShortLineArrEx2(skillFile, "atked:", "end", "=");
                                    skEffSkillNumbers[i] = sks[i].number;
                                    step_skillEffectStop[i] = Tools.getByteProperty(skillFile, "stop");
                                    totalFrameSum += step_skillEffect[i].length;
                                }
                            }
                        }
                        // 施展中动作帧数不足时循环补足到特效总帧数
                        if (step_action != null && step_action[1] != null && step_action[1].length < totalFrameSum) {
                            len_srcStepAction1 = (byte) step_action[1].length;
                            // The middle block is repeated until it covers all effect rows, by
                            // ceiling division. For example, 4 rows against 10 effect rows gives 3
                            // loops and 12 rows.
                            int times_loop = totalFrameSum / step_action[1].length + (totalFrameSum % step_action[1].length != 0 ? 1 : 0);
                            short[][] tempStep = new short[step_action[1].length * times_loop][];
                            for (short i = 0; i < tempStep.length; i++) tempStep[i] = step_action[1][i % step_action[1].length];
                            step_action[1] = tempStep;
                        }
                    }
                }
            }
        }
        // 普通攻击、技能、物品动作
        else {
            // 动作集读取
            short[][] skillSet = Tools.getShortLineArrEx2(actFile, "skillSet:", "end", "=");
            // In the skill set, a basic attack is looked up as id -1, an item as -2 and a skill by
            // its number. Without a matching row, no action script is loaded.
            short skillId = -1;
            if (sprite.playerNextAct == ACT_USESKILL) {
                if (isTeam) skillId = sprite.choosedSkillOfBattle.number;
                else skillId = sprite.skillNumBattleChoosed;
            } 
            else if (sprite.playerNextAct == ACT_USEITEM) skillId = -2;
            short getIndex = getSkillSetIndex(skillSet, skillId);
            // 读取指定动作序号
            if (getIndex >= 0) {
                step_action = new short[3][][];
                step_actionAtked = new short[3][][];
                step_actionStop = new byte[3];
                sign_actionStop = new byte[3];
                for (byte i = 0; i < step_action.length; i++) {
                    step_action[i] = Tools.getShortLineArrEx2(actFile, "step" + skillSet[getIndex][i + 1] + ":", "end", "=");
                    step_actionAtked[i] = Tools.getShortLineArrEx2(actFile, "atked" + skillSet[getIndex][i + 1] + ":", "end", "=");
                    step_actionStop[i] = Tools.getByteProperty(actFile, "stop" + skillSet[getIndex][i + 1]);
                }
            }
            // 读取技能动画
            if (sprite.playerNextAct == ACT_USESKILL || (sprite.playerNextAct == ACT_ATTACK && sprite.id == 3)) {
                String skillFile = null;
                // 读取特殊技能
                if (sprite.playerNextAct == ACT_ATTACK && sprite.id == 3) skillFile = Tools.readUTFFile("/brole/btznsat.txt");
                else if (sprite.playerNextAct == ACT_USESKILL) {
                    short skillNumberIndex = Skill.getSkNumberIndex(skillId);
                    if (skillNumberIndex >= 0 && !Skill.skFileArr[skillNumberIndex].equals("0")) skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex] + ".txt");
                }
                if (skillFile != null) {
                    if (skillEffect == null) {
                        String avPath = Tools.getStrProperty(skillFile, "av");
                        skillEffect = new Animate[1];
                        skillEffect[0] = new Animate();
                        skillEffect[0].readFile(avPath, "pics", 0);
                    }
                    step_skillEffect = new short[1][][];
                    step_skillEffectAtked = new short[1][][];
                    step_skillEffectStop = new byte[1];
                    sign_skillEffectStop = new byte[1];
                    int totalFrameSum = 0; // 所有技能特效的总帧数
                    for (byte i = 0; i < step_skillEffect.length; i++) {
                        step_skillEffect[i] = Tools.getShortLineArrEx2(skillFile, "step:", "end", "=");
                        step_skillEffectAtked[i] = Tools.getShortLineArrEx2(skillFile, "atked:", "end", "=");
                        step_skillEffectStop[i] = Tools.getByteProperty(skillFile, "stop");
                        totalFrameSum += step_skillEffect[i].length;
                    }
                    boolean isATK_skill = false;
                    byte[] typeArr = Skill.getSkillType(skillId);
                    // The middle block is looped only when the skill's type entry 1 is not 0.
                    if (typeArr != null && typeArr.length >= 2 && typeArr[1] == 0) isATK_skill = true;
                    // 非攻击技能: 施展中动作帧数不足时循环补足到特效总帧数
                    if (!isATK_skill && step_action != null && step_action[1] != null && step_action[1].length < totalFrameSum) {
                        len_srcStepAction1 = (byte) step_action[1].length;
                        int times_loop = totalFrameSum / step_action[1].length + (totalFrameSum % step_action[1].length != 0 ? 1 : 0);
                        short[][] tempStep = new short[step_action[1].length * times_loop][];
                        for (short i = 0; i < tempStep.length; i++) tempStep[i] = step_action[1][i % step_action[1].length];
                        step_action[1] = tempStep;
                    }
                }
            }
        }
        // 普通攻击: 目标跳到第一个活着的对象
        if (sprite.playerNextAct == ACT_ATTACK) {
            // A dead target is replaced by stepping forward and wrapping. For example, with enemy
            // 0 dead and enemy 1 alive, target 10 becomes 11, and past the last enemy it returns
            // to 10.
            if (isTeam) {
                // 防止目标已经死亡的情况
                while (enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                    sprite.targetIndex[0]++;
                    if (sprite.targetIndex[0] - 10 > enemyCount - 1) sprite.targetIndex[0] = 10;
                }
            } 
			else {
                while (roles[sprite.targetIndex[0]].statusData[3] <= 0) {
                    sprite.targetIndex[0]++;
                    if (sprite.targetIndex[0] > roles.length - 1) sprite.targetIndex[0] = 0;
                }
				// An enemy's basic attack adds 5 FP to the party gauge.
				addFp(5);
            }
		}
        // 技能完成的状态
        else if (sprite.playerNextAct == ACT_USESKILL) {
            if (isTeam) {
				// MP is paid when the action starts, not when the command is chosen.
				int consumeMP = Skill.getMpOfUse(sprite, sprite.choosedSkillOfBattle.number, sprite.choosedSkillOfBattle.level, (byte) 1);
				sprite.statusData[5] = changeValue(sprite.statusData[5], sprite.getShowTotalMPMax(), -consumeMP);
                if (sprite.choosedSkillOfBattle.sRange == 1) {
                    // 对敌人单体用技能应该发给选择的敌人
                    if (Skill.getSkillType(sprite.choosedSkillOfBattle.number)[0] == 1) {
                        // 防止攻击状态下目标已经死亡的情况
                        while (enemySprite[sprite.choosedSkillOfBattle.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                            sprite.choosedSkillOfBattle.targetIndex[0]++;
                            if (sprite.choosedSkillOfBattle.targetIndex[0] - 10 > enemyCount - 1)
                                sprite.choosedSkillOfBattle.targetIndex[0] = 10;
                        }
                    }
					// 目标是己方的技能, 将目标跳到没死的成员
					else {
						while (roles[sprite.choosedSkillOfBattle.targetIndex[0]].statusData[3]<=0) {
                            sprite.choosedSkillOfBattle.targetIndex[0]++;
                            if (sprite.choosedSkillOfBattle.targetIndex[0] > roles.length-1) sprite.choosedSkillOfBattle.targetIndex[0] = 0;
                        }
					}
                } else {
					// 群体技能作用在所有活着的目标上
                    if (Skill.getSkillType(sprite.choosedSkillOfBattle.number)[0] == 1) sprite.choosedSkillOfBattle.targetIndex = getLivedEnemysIndex();
                    else sprite.choosedSkillOfBattle.targetIndex = getLivedRolesIndex();
                }
                // The role's targets follow the skill's targets, because the drawing code reads
                // targetIndex for positions.
                sprite.targetIndex = sprite.choosedSkillOfBattle.targetIndex;
                addFp(6);
            }
			else {
				short skIndex = Skill.getSkNumberIndex(sprite.skillNumBattleChoosed);
				if (skIndex>=0) {
					// An enemy's MP cost uses the same level rule as its damage, the enemy level /
					// 10 capped at 6.
					byte skLv = (byte)(sprite.enemy.enBaseData[9]/10);
					if (skLv>6) skLv = 6;
					int consumeMP = Skill.getMpOfUse(sprite, sprite.skillNumBattleChoosed, skLv, (byte) 2);
					sprite.enemy.enBaseData[2] = changeValue(sprite.enemy.enBaseData[2], sprite.enemy.enBaseData[3], -consumeMP);
					// 攻击目标是单人的技能跳到第一个活着的人
					if (Skill.skRangeArr[skIndex]==1) {
                        //攻击目标是玩家的技能, 将目标跳到没死的玩家
                        if (Skill.getSkillType(sprite.skillNumBattleChoosed)[0] == 1) {
                            while (roles[sprite.targetIndex[0]].statusData[3]<=0) {
                                sprite.targetIndex[0]++;
                                if (sprite.targetIndex[0] > roles.length - 1) sprite.targetIndex[0] = 0;
                            }
                        }
						addFp(5);
					} else {
						sprite.targetIndex = getLivedRolesIndex();
						// A group skill from an enemy adds 5 FP for each role it hits.
						addFp(sprite.targetIndex.length*5);
					}
				}
			}
		}
        // 物品完成后用了物品的状态
        else if (sprite.playerNextAct == ACT_USEITEM) {
			// 对单个己方使用的物品, 目标跳到活着的成员
            if (isTeam) {
                // Single-target items for allies move to a living ally unless their use type is 4,
                // which is meant for fallen allies.
                if (Item.getRange(sprite.choosedGoodsOfBattle.number) == 1 && Item.getTarget(sprite.choosedGoodsOfBattle.number) == 1) {
                    if (Item.getUseType(sprite.choosedGoodsOfBattle.number)[0] != 4) {
                        while (roles[sprite.targetIndex[0]].statusData[3] <= 0) {
                            sprite.targetIndex[0]++;
                            if (sprite.targetIndex[0] > roles.length - 1) sprite.targetIndex[0] = 0;
                        }
                    }
                }
                // 物品数量改变
				Item.removeItem(sprite.choosedGoodsOfBattle, 1);
                if (sprite.choosedGoodsOfBattle != null) {
                    // The reservation made when the item was chosen is released now that the item
                    // is really removed; it never goes below 0.
                    sprite.choosedGoodsOfBattle.amount_battleUse--;
                    if (sprite.choosedGoodsOfBattle.amount_battleUse<0) sprite.choosedGoodsOfBattle.amount_battleUse = 0;
                }
			}
        }
        // 使用完真气攻击的状态
        else if (sprite.playerNextAct == ACT_TGCC) {
			int consumeMP = sprite.choosedTgccOfBattle.getMpOfUse(sprite);
			sprite.statusData[5] = changeValue(sprite.statusData[5], sprite.getShowTotalMPMax(), -consumeMP);
            Skill[] sks = sprite.choosedTgccOfBattle.getTgccSkills(sprite);
            if (sks != null) {
                for (byte i = 0; i < sks.length; i++) {
                    // Each TGCC skill retargets on its own. The role's targetIndex ends up holding
                    // the last skill's targets.
                    if (sks[i].sRange == 1) {
                        // 防止攻击状态下目标已经死亡的情况 发给选择的敌人
                        while (enemySprite[sks[i].targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                            sks[i].targetIndex[0]++;
                            if (sks[i].targetIndex[0] - 10 > enemyCount - 1) sks[i].targetIndex[0] = 10;
                        }
                    } else sks[i].targetIndex = getLivedEnemysIndex();
                    sprite.targetIndex = sks[i].targetIndex;
                }
				addFp(5+sks.length*1);
            }
			// 真气增加经验
			int addExp = MyTools.getRandInt(0, 2);
			sprite.choosedTgccOfBattle.exp += SmsPan.dbCimelia[2]*addExp;
			if (sprite.choosedTgccOfBattle.exp>100) sprite.choosedTgccOfBattle.exp = 100;
		}
	}


	//画血量数值，全部消亡后返回True
	private boolean drawBldEfct(Graphics g)
	{
		// Numbers are drawn and moved first, then removed from the end backwards so the indices
		// still to be checked stay valid.
		for (short i = 0; bloodNumberArr != null && i < bloodNumberArr.length; i++)
		{
			if (bloodNumberArr[i] != null)
			{
				bloodNumberArr[i].paint(g);
				bloodNumberArr[i].move();
			}
		}
		if (bloodNumberArr != null)
		{
			for (int i = bloodNumberArr.length - 1; i >= 0; i--)
			{
				if (bloodNumberArr[i] != null && !bloodNumberArr[i].visible)
					//销毁一个飘血数字
					bloodNumberArr = BloodNumber.removeOneFromBloodNumberArr(bloodNumberArr, i);
			}
		}
		// When all numbers are gone, a shake started by a special effect ends. A shake from
		// another source is left running.
		if (bloodNumberArr == null)
		{
			if (spectialEffectCityShock)
			{
				spectialEffectCityShock = false;
				cityShock = false;
			}
			return true;
		}
		return false;
	}
	
	private boolean drawBldEfct1(Graphics g)
	{
		// Same draw and removal loop as drawBldEfct, but only for round-effect numbers and with no
		// shake handling.
		for (short i = 0; bloodNumberArr1 != null && i < bloodNumberArr1.length; i++)
		{
			if (bloodNumberArr1[i] != null)
			{
				bloodNumberArr1[i].paint(g);
				bloodNumberArr1[i].move();
			}
		}
		if (bloodNumberArr1 != null)
		{
			for (int i = bloodNumberArr1.length - 1; i >= 0; i--)
			{
				if (bloodNumberArr1[i] != null && !bloodNumberArr1[i].visible)
					//销毁一个飘血数字
					bloodNumberArr1 = BloodNumber.removeOneFromBloodNumberArr(bloodNumberArr1, i);
			}
		}
		//全部消亡后返回T
		return bloodNumberArr1 == null;
	}
	
	//画怪物最后的消失过程，全部消失返回True
	private boolean isDrawOverEnemyDisappear(Graphics g){
		boolean flag=true;
		for(byte i=0;enemySprite !=null && i<enemySprite.length;i++){
			// In event battles a dead enemy is held at 1 HP and stays on screen. Elsewhere it is
			// hidden and plays a fade-out.
			if (enemySprite[i].enemy.enBaseData[0]<=0){
				if(SceneCanvas.self.game.eventManager.eventBattle){
					//战斗事件中的死亡怪物设置血为1，不会消失
					enemySprite[i].enemy.enBaseData[0]=1;					
				}
				else{
					//非战斗事件中的死亡怪物消失
					enemySprite[i].visible=false;
					if (enemyEcEffectArr==null || enemyEcEffectArr.length!=enemySprite.length){
						enemyEcEffectArr=new EcEffect[enemySprite.length];
					}
					if (enemyEcEffectArr!=null){
						// The fade-out is created only while battleani is still set. Since a
						// finished fade clears battleani, each enemy is counted for kills and
						// score once.
						if(enemyEcEffectArr[i]==null && enemySprite[i].battleani!=null){
							enemyEcEffectArr[i]=new EcEffect(enemySprite[i],true);		
						}
						if(enemyEcEffectArr[i]!=null){
							enemyEcEffectArr[i].paint(g);
							enemyEcEffectArr[i].move();
							if(!enemyEcEffectArr[i].visible){
								enemyEcEffectArr[i]=null;
								//释放怪物的内存
								enemySprite[i].roleImg=null;
								enemySprite[i].battleani=null;
								enemySprite[i].visible=false;	
								//更新任务，杀怪物
								Task.updataKillEnemyAmount(enemySprite[i].id);
								GameData.addScore(8,enemySprite[i].enemy.enBaseData[9],0);
							}							
						}						
					}

				}

			}			
		}
		if(enemyEcEffectArr !=null && enemyEcEffectArr !=null){
			for(byte i=0;i< enemyEcEffectArr.length;i++){
				if(enemyEcEffectArr[i]!=null){
					return false;
				}
			}					
		}
		return flag;
	}
	
	/**
	 * Finds the row for curStep and applies its act, frame and offset. The offset is a percent of
	 * the distance from start to end plus a fixed shift: start 50, end 250, 50% and +10 give an
	 * xoff of 110. Steps without a row leave the pose unchanged, and the sprite itself is painted
	 * by paint().
	 */
	public static void drawEffect(Graphics g, MySprite sprite, short[][] stepData,
			int curStep, int startX, int startY, int endX, int endY)
	{
		if (sprite == null)
			return;
		for (short i = 0; stepData != null && i < stepData.length; i++)
		{
			if (stepData[i][0] == curStep)
			{
				short act = stepData[i][1];
				short frame =stepData[i][2];
				short xPos = stepData[i][3];
				short xPosOff = stepData[i][4];
				short yPos = stepData[i][5];
				short yPosOff = stepData[i][6];
				if (sprite.battleani != null)
				{
					sprite.battleani.setAct(act);
					sprite.battleani.setFrame(frame);
					sprite.xoff = (short)((endX - startX) * xPos / 100 + xPosOff);
					sprite.yoff = (short)((endY - startY) * yPos / 100 + yPosOff);
				}
				return;
			}
		}
	}
	
	public static void drawEffect(Graphics g, Animate ani, short[][] stepData,
			int curStep, int startX, int startY, int endX, int endY)
	{
		if (ani == null)
			return;
		for (short i = 0; stepData != null && i < stepData.length; i++)
		{
			if (stepData[i][0] == curStep)
			{
				short act = stepData[i][1];
				short frame =stepData[i][2];
				short xPos = stepData[i][3];
				short xPosOff = stepData[i][4];
				short yPos = stepData[i][5];
				short yPosOff = stepData[i][6];
				ani.setAct(act);
				ani.setFrame(frame);
				// Unlike the sprite version, this places the animation at an absolute position and
				// paints it immediately. One effect file is painted with the extra flag during
				// enemy actions.
				ani.xPosition = (short)((endX - startX) * xPos / 100 + startX + xPosOff);
				ani.yPosition = (short)((endY - startY) * yPos / 100 + startY + yPosOff);
				if(ani.av.filepath.endsWith("btznssk03.av") && bState==B_ENEMY_ACT){
					ani.paint(g,true);
				}
				else{
					ani.paint(g);
				}
				return;
			}
		}
	}
	
	//普通攻击扣血，使用物品加血加灵力，技能攻击扣血及辅助技能
	/*
	 * @MySprite sprite  攻击者
	 * @int totalPercentage 总时间
	 * @int curPercentage 已走的时间
	 * @int skillNum 技能数在数组中的位置，0到N
	 * @boolean isTeam 是否是角色攻击
	 */
	private void getDamage(MySprite sprite, int totalPercentage,
			int curPercentage, int skillNum, boolean isTeam)
	{
		int damage = 0;	//扣血量
		//飘血类型：0-闪避，1-drawBlood，2-暴击，3-drawMp
		byte type_bloodImg = 1;
		//怪物或者角色的运动状态：0-attack，1-技能攻击，2-使用物品，4-使用tgcc技能
		switch (sprite.playerNextAct)
		{
			case ACT_ATTACK:	//普通攻击
				int x_bloodNum;
				int y_bloodNum;
				if (isTeam)//我方对怪物
				{
					// A random 0 to 9 is added to the enemy's defence, so equal hits still vary.
					int del = Math.abs(SceneCanvas.ran.nextInt() % 10); //随机加减小于10值
					int totalAttack = sprite.getBattleTotalAtk();
					totalAttack = totalAttack * SmsPan.add_atk_def;
					int totalDEF = enemySprite[sprite.targetIndex[0]-10].enemy.enBaseData[5] + del;
					if(enemySprite[sprite.targetIndex[0]-10].addAbilitysOfBattleTemp!=null){
						totalDEF+=enemySprite[sprite.targetIndex[0]-10].addAbilitysOfBattleTemp[3];
					}
					damage = getTotalDamage(totalAttack, totalDEF);
					if (damage <= 0)
					{
						damage = sprite.statusData[0] / 2 + 1;
					}
					//此时可以确定该攻击是否暴击
					damage = damage * curPercentage / totalPercentage;
					int critValue = getBattleCrit(sprite, enemySprite[sprite.targetIndex[0]-10], damage);
					if (isCrit && critValue > 0)	//暴击
					{
						damage = critValue;
						type_bloodImg = 2;
					}
					enemySprite[sprite.targetIndex[0]-10].enemy.enBaseData[0] = changeValue(enemySprite[sprite.targetIndex[0]-10].
							enemy.enBaseData[0], enemySprite[sprite.targetIndex[0]-10].enemy.enBaseData[1], -damage);
					enemySprite[sprite.targetIndex[0]-10].isATKed = true;
					addAtkedAv(enemySprite[sprite.targetIndex[0]-10]);
					x_bloodNum = enemySprite[sprite.targetIndex[0]-10].bxPosition;
					y_bloodNum = enemySprite[sprite.targetIndex[0]-10].byPosition -
							enemySprite[sprite.targetIndex[0]-10].battleHeight;
				}
				else//怪物对我方
				{
					// Enemy hits can be dodged, and a dodge shows a 0 number in the dodge style. A
					// random 0 to 4 is added to the damage.
					getBattleDodge(roles[sprite.targetIndex[0]]);//闪避
					if (!roles[sprite.targetIndex[0]].dodgeSuccess)
					{
						int del = Math.abs(SceneCanvas.ran.nextInt() % 5); //随机加减小于5值
						int monsterAtk = sprite.enemy.enBaseData[4];
						if(sprite.addAbilitysOfBattleTemp!=null){
							monsterAtk+=sprite.addAbilitysOfBattleTemp[2];
						}
						int battleTotalDef = roles[sprite.targetIndex[0]].getBattleTotalDef() * SmsPan.add_atk_def;
						damage = getTotalDamage(monsterAtk, battleTotalDef) + del;
						if (damage <= 0)
						{
							damage = sprite.enemy.enBaseData[9] / 3 + 1;
						}
						damage = damage * curPercentage / totalPercentage;
						roles[sprite.targetIndex[0]].statusData[3] = changeValue(roles[sprite.targetIndex[0]].
								statusData[3], roles[sprite.targetIndex[0]].getShowTotalHPMax(), -damage);
						roles[sprite.targetIndex[0]].isATKed = true;
						addAtkedAv(roles[sprite.targetIndex[0]]);
					}
					else	//闪避成功
					{
						type_bloodImg = 0;
					}
					x_bloodNum = roles[sprite.targetIndex[0]].bxPosition;
					y_bloodNum = roles[sprite.targetIndex[0]].byPosition -
							roles[sprite.targetIndex[0]].battleHeight;
				}
				if (damage != 0 && type_bloodImg != 0)
				{
					bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
							new BloodNumber(-damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
				}
				else if(type_bloodImg==0){
					bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
							new BloodNumber(0, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
				}
				break;
			case ACT_USESKILL:	//技能攻击
				if (isTeam)
				{
					getDamageRoleUseSkill(sprite, sprite.choosedSkillOfBattle, totalPercentage, curPercentage, null);
				}
				else
				{
					getDamageEnemyUseSkill(sprite, skillNum, totalPercentage, curPercentage);
				}
				break;
			case ACT_USEITEM:	//使用物品
				// Items act only on allies. Use types 1, 2 and 3 are flat amounts; types 10, 11
				// and 12 are percents of max. For example, type 10 with values 20 and 30 on 500
				// max HP restores 130. Type 4 revives.
				if(isTeam && Item.getTarget(sprite.choosedGoodsOfBattle.number)==1){
					//使用类型：1/10-加HP，2/11-加MP，3/12-加HP和MP，4-复活
					int[] usetype=Item.getUseType(sprite.choosedGoodsOfBattle.number);
					for(byte n = 0; sprite.targetIndex != null && n < sprite.targetIndex.length; n++){
						type_bloodImg = 1;
						x_bloodNum=roles[sprite.targetIndex[n]].bxPosition;
						y_bloodNum=roles[sprite.targetIndex[n]].byPosition -
						roles[sprite.targetIndex[n]].battleHeight;
						if(usetype[0]==1||usetype[0]==10){
							if(roles[sprite.targetIndex[n]].statusData[3]>0){
								damage=usetype[1];
								if(usetype[0]==10){
									damage=(roles[sprite.targetIndex[n]].getShowTotalHPMax()*usetype[1])/100+usetype[2];
								}
								damage = damage * curPercentage / totalPercentage;
								roles[sprite.targetIndex[n]].statusData[3] = changeValue(roles[sprite.targetIndex[n]].
										statusData[3], roles[sprite.targetIndex[n]].getShowTotalHPMax(), damage);
								if (damage > 0){
									bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
											new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
			
								}
							}
						}
						else if(usetype[0]==2||usetype[0]==11){
							if(roles[sprite.targetIndex[n]].statusData[3]>0){
								damage=usetype[1];
								if(usetype[0]==11){
									damage=(roles[sprite.targetIndex[n]].getShowTotalMPMax()*usetype[1])/100+usetype[2];
								}
								damage = damage * curPercentage / totalPercentage;
								roles[sprite.targetIndex[n]].statusData[5] = changeValue(roles[sprite.targetIndex[n]].
										statusData[5], roles[sprite.targetIndex[n]].getShowTotalMPMax(), damage);
								type_bloodImg=3;
								if (damage > 0){
									bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
											new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
									
								}
							}
						}
						else if(usetype[0]==3 || usetype[0] == 12){
							if(roles[sprite.targetIndex[n]].statusData[3]>0){
								int addblood=usetype[1];
								int addmana=usetype[2];
								if(usetype[0]==12){
									addblood=(roles[sprite.targetIndex[n]].getShowTotalHPMax()*usetype[1])/100;
									addmana=(roles[sprite.targetIndex[n]].getShowTotalMPMax()*usetype[1])/100;										
								}
								damage=addblood;
								damage = damage * curPercentage / totalPercentage;
								roles[sprite.targetIndex[n]].statusData[3] = changeValue(roles[sprite.targetIndex[n]].
										statusData[3], roles[sprite.targetIndex[n]].getShowTotalHPMax(), damage);
								if (damage > 0){
									bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
											new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
								}

								damage=addmana;
								damage = damage * curPercentage / totalPercentage;
								roles[sprite.targetIndex[n]].statusData[5] = changeValue(roles[sprite.targetIndex[n]].
										statusData[5], roles[sprite.targetIndex[n]].getShowTotalMPMax(), damage);
								type_bloodImg=3;
								if (damage > 0){
									bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
											new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum+5, true));
								}
							}
						}
	
						else if(usetype[0]==4){
							if(roles[sprite.targetIndex[n]].statusData[3]<=0){
								damage=(roles[sprite.targetIndex[n]].getShowTotalHPMax()*usetype[1])/100;
								damage = damage * curPercentage / totalPercentage;
								// Revive adds HP directly because changeValue would leave 0 HP
								// untouched. It then clamps to max.
								roles[sprite.targetIndex[n]].statusData[3] += damage;
								if(roles[sprite.targetIndex[n]].statusData[3]>roles[sprite.targetIndex[n]].getShowTotalHPMax()){
									roles[sprite.targetIndex[n]].statusData[3]=roles[sprite.targetIndex[n]].getShowTotalHPMax();
								}
								if (damage > 0){
									bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
											new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
								}

							}
						}
						roles[sprite.targetIndex[n]].isDrawUseGoods=true;
					}
				}
				break;
			case ACT_TGCC:	//使用tgcc技能
				// A TGCC hit uses the skill chosen for the current block and the TGCC's attack.
				Skill curSkill = getCurDrawTgccSkill(sprite, skillNum);
				getDamageRoleUseSkill(sprite, curSkill, totalPercentage, curPercentage, sprite.choosedTgccOfBattle);
				break;
		}
	}
	
	private void getDamageRoleUseSkill(MySprite sprite, Skill sk, int totalPercentage,
			int curPercentage, Tgcc tgcc)
	{
		// A zero total or zero share deals nothing, which also keeps the division below from
		// dividing by 0.
		if (sprite == null || sk == null || totalPercentage == 0 || curPercentage == 0)
			return;
		short skNumberIndex = Skill.getSkNumberIndex(sk.number);
		if (skNumberIndex < 0)
			return;
		int damage = 0;	//扣血量
		int x_bloodNum;
		int y_bloodNum;
		byte type_bloodImg = 1;	//无暴击
		if (Skill.getSkillType(sk.number)[0] == 1)	//攻击类型的技能
		{
			int battleTotalAtk = Skill.getTotalAttack(sprite, sk.number, sk.level, (byte)1)
				* SmsPan.add_atk_def;	//攻击性技能的总攻击力
			int tgccBattleTotalAtk = 0;
			if (tgcc != null)
			{
				tgccBattleTotalAtk = tgcc.getTotalAttack(sprite) * SmsPan.add_atk_def;
			}
			// An attack skill hits every enemy in the skill's targets, each with its own element
			// scaling and crit roll.
			for (byte i = 0; sk.targetIndex != null && i < sk.targetIndex.length; i++)
			{
				type_bloodImg = 1;
				int monsterTotalDef = enemySprite[sk.targetIndex[i]-10].enemy.enBaseData[5];	//怪物总防御力
				if(enemySprite[sk.targetIndex[i]-10].addAbilitysOfBattleTemp!=null){
					monsterTotalDef+=enemySprite[sk.targetIndex[i]-10].addAbilitysOfBattleTemp[3];
				}
				damage = getSkillDamageOfRoleRestrain(sprite, enemySprite[sk.targetIndex[i]-10], sk, tgcc);	
				damage = damage * curPercentage / totalPercentage;
				int critValue = getBattleCrit(sprite, enemySprite[sk.targetIndex[i]-10], damage);
				if (isCrit && critValue > 0)
				{
					damage = critValue;
					type_bloodImg = 2;	//暴击
				}
				enemySprite[sk.targetIndex[i]-10].isATKed = true;
				addAtkedAv(enemySprite[sk.targetIndex[i]-10]);
				enemySprite[sk.targetIndex[i]-10].enemy.enBaseData[0] = changeValue(enemySprite[sk.targetIndex[i]-10].
					enemy.enBaseData[0], enemySprite[sk.targetIndex[i]-10].enemy.enBaseData[1], -damage);
				x_bloodNum = enemySprite[sk.targetIndex[i]-10].bxPosition;
				y_bloodNum = enemySprite[sk.targetIndex[i]-10].byPosition -
					enemySprite[sk.targetIndex[i]-10].battleHeight;
				if (damage != 0 && type_bloodImg != 0)
				{
					bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
							new BloodNumber(-damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, false));
				}
			}
		}
		else if (Skill.getSkillType(sk.number)[0] == 2)	//辅助类型的技能
		{
			// For support skills the amount is the same for every target. Type entry 1 chooses the
			// stat: 0 heals HP, 1 restores MP, and other values add a temporary buff in that slot
			// for goRound rounds.
			int battleTotalAds = Skill.getTotalAssistant(sprite, sk.number, sk.level) *
				SmsPan.add_atk_def;
			damage = battleTotalAds * curPercentage / totalPercentage;
			byte goRound = Skill.getGoAround(sprite, sk.number, sk.level);
			for (byte num = 0; sk.targetIndex != null && num < sk.targetIndex.length; num++)
			{
				if (roles[sk.targetIndex[num]].statusData[3] > 0)
				{
					//加血
					if (Skill.getSkillType(sk.number)[1] == 0)
					{
						roles[sk.targetIndex[num]].statusData[3] = changeValue(roles[sk.targetIndex[num]].
								statusData[3], roles[sk.targetIndex[num]].getShowTotalHPMax(), damage);
						x_bloodNum = roles[sk.targetIndex[num]].bxPosition;
						y_bloodNum = roles[sk.targetIndex[num]].byPosition -
							roles[sk.targetIndex[num]].battleHeight;
						if (damage != 0 && type_bloodImg != 0)
						{
							bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
									new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
						}
					}
					else if (Skill.getSkillType(sk.number)[1] == 1)
					{//加灵力
					
						type_bloodImg = 3;	//灵力数字
						roles[sk.targetIndex[num]].statusData[5] = changeValue(roles[sk.targetIndex[num]].
								statusData[5], roles[sk.targetIndex[num]].getShowTotalMPMax(), damage);
						x_bloodNum = roles[sk.targetIndex[num]].bxPosition;
						y_bloodNum = roles[sk.targetIndex[num]].byPosition -
							roles[sk.targetIndex[num]].battleHeight;
						if (damage !=0 && type_bloodImg != 0)
						{
							bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
									new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
						}
					}
					else
					{
						//加临时属性
						addAbilitysOfBattleTemp(roles[sk.targetIndex[num]], Skill.getSkillType(sk.number)[1], battleTotalAds, goRound);							
					}
				
				}
			}
		}
	}


	/**
	 * 检测技能伤害
	 */
	private void getDamageEnemyUseSkill(MySprite s, int sk_num, int totalNum, int curNum) {
		// Only attack-type enemy skills deal damage here; support skills have no effect in this
		// method.
		if (s == null || totalNum == 0 || curNum == 0) {
			return;
		}
		short sk_num_index = Skill.getSkNumberIndex(sk_num);
		if (sk_num_index < 0) {
			return;
		}
		// The skill level is the enemy level / 10, capped at 6, matching its MP cost and start
		// time.
		byte skillLevel = (byte) (s.enemy.enBaseData[9] / 10);
		if (skillLevel > 6) {
			skillLevel = 6;
		}
		// 伤害技能
		if (Skill.getSkillType(sk_num)[0] == 1) {
			int damage = 0;
			byte type_bloodImg = 1;
			int totalAttack = Skill.getTotalAttack(s, (byte) sk_num, skillLevel,
					(byte) 2);
			for (byte a = 0; s.targetIndex != null && a < s.targetIndex.length; a++) {
				type_bloodImg = 1;
				getBattleDodge(this.roles[s.targetIndex[a]]);
				if (!this.roles[s.targetIndex[a]].dodgeSuccess) {
					damage = getSkillDamageOfEnemyRestrain(s,
							this.roles[s.targetIndex[a]], sk_num, totalAttack);
					damage = damage * curNum / totalNum;
					roles[s.targetIndex[a]].isATKed = true;
					this.addAtkedAv(this.roles[s.targetIndex[a]]);
					this.roles[s.targetIndex[a]].statusData[3] = changeValue(
							this.roles[s.targetIndex[a]].statusData[3],
							this.roles[s.targetIndex[a]].getShowTotalHPMax(),
							-damage);
				} else {
					type_bloodImg = 0;
				}
				int x_bloodNum = this.roles[s.targetIndex[a]].bxPosition;
				int y_bloodNum = this.roles[s.targetIndex[a]].byPosition
						- this.roles[s.targetIndex[a]].battleHeight;
				if (damage != 0 && type_bloodImg != 0) {
					bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
							new BloodNumber(-damage, (byte) 1,
									type_bloodImg, x_bloodNum, y_bloodNum, true));
				} else if (type_bloodImg == 0) {
					bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
							new BloodNumber(0, (byte) 1,
									type_bloodImg, x_bloodNum, y_bloodNum, true));
				}
			}
		}
	}

	/**
	 * Returns the skill of the role's chosen TGCC whose number matches, or null when there is no
	 * TGCC or no match.
	 */
	private Skill getCurDrawTgccSkill(MySprite s, int number) {
		if (s.choosedTgccOfBattle != null) {
			Skill[] sks = s.choosedTgccOfBattle.getTgccSkills(s);
			if (sks != null) {
				for (byte i = 0; i < sks.length; i++) {
					if (sks[i].number == number) {
						return sks[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * 更新一下现有精灵的时间值
	 */
	public void updataSpriteTimes() {
		// Banks each living sprite's elapsed time and zeroes its start. The next timing frame
		// restarts every clock from now, so time spent on an action does not count. For example, a
		// bar at 1200 ms before a 5 s action resumes at 1200 ms.
		for (byte i = 0; i < this.roles.length + this.enemySprite.length; i++) {
			if (i < this.roles.length) {
				if (this.roles[i].statusData[3] > 0) {
					if (this.roles[i].state_battleCount == 0) {
						this.roles[i].curTime_battleCommand1 = this.roles[i].curTime_battleCommand;
						this.roles[i].startTime_battleCommand = 0L;
					} else {
						this.roles[i].curTime_battleAction1 = this.roles[i].curTime_battleAction;
						this.roles[i].startTime_battleAction = 0L;
					}
				}
			} else {
				if (this.enemySprite[i - this.roles.length].enemy.enBaseData[0] > 0) {
					if (this.enemySprite[i - this.roles.length].state_battleCount == 0) {
						this.enemySprite[i - this.roles.length].curTime_battleCommand1 = this.enemySprite[i
								- this.roles.length].curTime_battleCommand;
						this.enemySprite[i - this.roles.length].startTime_battleCommand = 0L;
					} else {
						this.enemySprite[i - this.roles.length].curTime_battleAction1 = this.enemySprite[i
								- this.roles.length].curTime_battleAction;
						this.enemySprite[i - this.roles.length].startTime_battleAction = 0L;
					}
				}
			}
		}
	}

	/**
	 * 获取特殊效果 攻击者正在攻击的技能或非主动技能，技能编号，攻击者，真投技
	 */
	private void getSpecialEffect(Skill sk, int sk_num, MySprite attacker,
			Tgcc curChoosedTgcc) {
		// 当前选择的技能是否拥有特殊效果
		short sk_index = Skill.getSkNumberIndex(sk_num);
		// Only skills with an effect entry above 0 can trigger. The roll of 0 to 99 must be at
		// most getEffectOdds, which uses the skill's level or 3 for enemies.
		if (sk_index < 0 || Skill.skSpArr[sk_index] <= 0) {
			return;
		}
		// 得到命中率
		byte odds = (byte) (Math.abs(SceneCanvas.ran.nextInt() % 100));
		byte level = 3;
		if (sk != null) {
			level = sk.level;
		}
		if (odds <= getEffectOdds(Skill.skSpArr[sk_index], level)) {
			// A trigger starts the actor overlay, which pauses the step counters until it ends.
			this.isPlayExtraAv = true;
			// 开始读取要播放的av像
			if (av_extra == null) {
				av_extra = new Animate();
				av_extra.readFile("/battle/btskst.av", "/battle/pics/", 0);
			}
			if (sk != null) {
				// 我方发动技能
				int totalAttack = (Skill.getTotalAttack(attacker, sk.number,
						sk.level, (byte) 1) * SmsPan.add_atk_def);
				if (curChoosedTgcc != null) {// 如果是 真投技，使用真投技的攻击力
					totalAttack = (curChoosedTgcc.getTotalAttack(attacker) * SmsPan.add_atk_def);
				}
				// Role effects hit each enemy in the skill's targets, using that enemy's defence
				// and damage, and start the screen shake.
				for (byte i = 0; sk.targetIndex != null
						&& i < sk.targetIndex.length; i++) {
					// 获取敌方的防御力
					int totalDEF = (this.enemySprite[sk.targetIndex[i] - 10].enemy.enBaseData[5]);
					if (this.enemySprite[sk.targetIndex[i] - 10].addAbilitysOfBattleTemp != null) {
						totalDEF += this.enemySprite[sk.targetIndex[i] - 10].addAbilitysOfBattleTemp[3];
					}
					int totalDamage = getSkillDamageOfRoleRestrain(
							attacker,
							this.enemySprite[sk.targetIndex[i] - 10], sk,
							curChoosedTgcc);
					this.getSpecialEffectDamage(
							attacker,
							this.enemySprite[sk.targetIndex[i] - 10],
							Skill.skSpArr[sk_index], sk.level, totalAttack, totalDamage,
							totalDEF, true);
					this.spectialEffectCityShock = true;
					cityShock = true;
				}
			} else {
				// 敌方发动技能
				int totalAttack = Skill.getTotalAttack(attacker, (byte) sk_num,
						level, (byte) 2);
				// Enemy effects hit each targeted role with the enemy's skill attack and damage.
				for (byte a = 0; attacker.targetIndex != null
						&& a < attacker.targetIndex.length; a++) {
					int totalDEF = (this.roles[attacker.targetIndex[a]]
							.getBattleTotalDef() * SmsPan.add_atk_def);
					int totalDamage = getSkillDamageOfEnemyRestrain(attacker,
							this.roles[attacker.targetIndex[a]], sk_num, totalAttack);
					this.getSpecialEffectDamage(attacker,
							this.roles[attacker.targetIndex[a]],
							Skill.skSpArr[sk_index], level, totalAttack, totalDamage, totalDEF,
							false);
				}
			}
		}
	}

	/**
	 * 画出特殊效果的av
	 */
	private boolean drawSpecialEffect(Graphics g) {

		// 画特殊效果
		boolean isOver = false;
		byte i;
		// Plays every burst and drops each one at its last frame. It returns true when none are
		// left, and also when there were none.
		for (i = 0; this.avArr_specialEffect != null
				&& i < this.avArr_specialEffect.length; i++) {
			if (this.avArr_specialEffect[i] != null) {
				this.avArr_specialEffect[i].paint(g);
				if (this.avArr_specialEffect[i].getFrame() >= this.avArr_specialEffect[i]
						.getFrameLength() - 1) {
					this.avArr_specialEffect[i] = null;
				} else {
					if (SceneCanvas.self.threadStep % 2 == 0) {
						this.avArr_specialEffect[i].nextFrame(false);
					}
				}
			}
		}
		// 如果全部完成将av数组置为null
		boolean playOver = true;
		for (i = 0; this.avArr_specialEffect != null
				&& i < this.avArr_specialEffect.length; i++) {
			if (this.avArr_specialEffect[i] != null) {
				playOver = false;
				break;
			}
		}
		if (playOver) {
			this.avArr_specialEffect = null;
			isOver = true;
			if (Config.isClearPool) {
				Pool.clearAll();
			}
		}
		return isOver;
	}


	private void getSpecialEffectDamage(final MySprite attackerSp, final MySprite attackedSp, final byte effNum, final byte skLevel, final int totalAttack, final int totalDamage, final int totalDEF, final boolean isTeam){
		final short effIndex = Skill.getEffectIndex(effNum);
		if(effIndex < 0)return;
		// the instant kill effect does not work on a boss
		if(effNum != 13 || !isTeam || attackedSp.enemy.isBoss != 1){
			final Animate av_specialEffect = new Animate();
			// The burst uses a shared animation. When the effect names a picture, it replaces the
			// default picture so each effect looks different.
			if(Skill.skSpAvArr[effIndex].equals("0")){
				av_specialEffect.readFile("/battle/btex.av", "/battle/pics/", 0);
			}else{
				av_specialEffect.readFile("/battle/btex.av", "/battle/pics/", new String[]{"btskex01.gf"}, new String[]{Skill.skSpAvArr[effIndex]+".gf"}, 0);
			}
			av_specialEffect.setPosition(attackedSp.bxPosition + MyTools.getRandInt(-4, 4), attackedSp.byPosition - attackedSp.battleHeight + MyTools.getRandInt(-4, 4));
			avArr_specialEffect = MyTools.addToAniArr(avArr_specialEffect, av_specialEffect);
			int bloodNum = 0;
			byte type_bloodImg = 1;
			int x_bloodNum;
			int y_bloodNum;
			
			// Effect 10 trades the attacker's own HP for damage. It costs a random percent of
			// current HP between the two strengths, and the target loses that cost times entry 4.
			// For example, 400 HP at 10% costs 40, and with a multiplier of 3 the target loses
			// 120.
			if (effNum == 10){
				int damageMin = getEffectDamage(effNum, skLevel);
				int damageMax = getEffectDamage2(effNum, skLevel);
				int effRatio = MyTools.getRandInt(damageMin, damageMax);
				if(isTeam){
					if(attackedSp.enemy.enBaseData[0] > 0){
						int curHp = attackerSp.statusData[3] * effRatio/100;
						final int rnHp = getEffectDamage3(effNum);
						final int bloodHp = curHp * rnHp;
						attackerSp.statusData[3] = changeValue(attackerSp.statusData[3], attackerSp.getShowTotalHPMax(), -curHp);
						attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -bloodHp);
						x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
						y_bloodNum = attackerSp.byPosition + attackerSp.yoff - attackerSp.battleHeight;
						if(curHp != 0){
							this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-curHp, 1, BloodNumber.BLIT_NUM, x_bloodNum, y_bloodNum, !isTeam));
						}
						x_bloodNum = attackedSp.bxPosition;
						y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
						if(bloodHp != 0 && type_bloodImg != 0){
							this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodHp, 1, BloodNumber.BLIT_NUM, x_bloodNum, y_bloodNum, !isTeam));
						}
					}
				}else{
					if(attackedSp.statusData[3] > 0){
						int curHp = attackerSp.enemy.enBaseData[1] * effRatio/100;
						final int rnHp = getEffectDamage3(effNum);
						final int bloodHp = curHp * rnHp;
						attackerSp.enemy.enBaseData[0] = changeValue(attackerSp.enemy.enBaseData[0], attackerSp.enemy.enBaseData[1], -curHp);
						attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -bloodHp);
						x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
						y_bloodNum = attackerSp.byPosition + attackerSp.yoff - attackerSp.battleHeight;
						if(curHp != 0){
							this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-curHp, 1, BloodNumber.BLIT_NUM, x_bloodNum, y_bloodNum, !isTeam));
						}
						x_bloodNum = attackedSp.bxPosition;
						y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
						if(bloodHp != 0 && type_bloodImg != 0){
							this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodHp, 1, BloodNumber.BLIT_NUM, x_bloodNum, y_bloodNum, !isTeam));
						}
					}
				}
			}
			else if(effNum == 1 || effNum == 2 || effNum == 5 || effNum == 9 || effNum == 11 || effNum == 7){
				// Effect 2 deals a percent of total attack. Effect 5 treats defence as lowered by
				// a percent before using the defence curve. Effect 7 adds a percent of the hit's
				// damage. Effects 1 and 9 deal a flat amount.
				if(effNum == 2){
					bloodNum = totalAttack * getEffectDamage(effNum, skLevel) / 100;
				}
				else
				if(effNum == 5){
					bloodNum = (totalDEF - (totalDEF * getEffectDamage(effNum, skLevel) / 100));
					bloodNum = getTotalDamage(totalAttack, bloodNum);
				}else
				if(effNum == 7){
					bloodNum = totalDamage * getEffectDamage(effNum, skLevel) /100;
				}else if(effNum == 1||effNum==9){
					bloodNum = getEffectDamage(effNum, skLevel);
				}
				if(isTeam){
					// Effect 11 deals a percent of the target's current HP. Effect 7 also lowers
					// the attacker's own speed for getEffectCycle2 rounds.
					if(effNum == 11){
						bloodNum = attackedSp.enemy.enBaseData[0] * getEffectDamage(effNum, skLevel) /100;
					}else if(effNum == 7){
						final byte round_add = getEffectCycle2(effNum, skLevel);
						if(attackerSp.statusData[3] > 0){
							int add_speed = attackerSp.getShowTotalSpeed() * getEffectDamage2(effNum, skLevel) /100;
							addAbilitysOfBattleTemp(attackerSp, 4, -add_speed, round_add);
						}
					}
					if(attackedSp.enemy.enBaseData[0] > 0){
						attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -bloodNum);
					}
				}else{
					if(effNum == 11){
						bloodNum = attackedSp.statusData[3] * getEffectDamage(effNum, skLevel) /100;
					}else if(effNum == 7){
						final byte round_add = getEffectCycle2(effNum, skLevel);
						if(attackerSp.enemy.enBaseData[0] > 0){
							int add_speed = attackerSp.enemy.enBaseData[6] * getEffectDamage2(effNum, skLevel) /100;
							addAbilitysOfBattleTemp(attackerSp, 4, -add_speed, round_add);
						}
					}
					if(attackedSp.statusData[3] > 0){
						attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -bloodNum);
					}
				}
				x_bloodNum = attackedSp.bxPosition;
				y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
				if(bloodNum != 0 && type_bloodImg != 0){
					this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
				}
			}
			else if(effNum == 3 || effNum == 4){
				// Effect 3 drains a flat amount of HP from the target to the attacker, and effect
				// 4 does the same with MP. Two numbers are shown: the gain on the attacker and the
				// loss on the target.
				bloodNum = getEffectDamage(effNum, skLevel);
				if(isTeam){
					if(effNum == 3){
						attackerSp.statusData[3] = changeValue(attackerSp.statusData[3], attackerSp.getShowTotalHPMax(), bloodNum);
					}
					else if(effNum == 4){
						attackerSp.statusData[5] = changeValue(attackerSp.statusData[5], attackerSp.getShowTotalMPMax(), bloodNum);
						type_bloodImg = 3;
					}
					x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
					y_bloodNum = attackerSp.byPosition + attackerSp.yoff - attackerSp.battleHeight;
					if(bloodNum != 0 && type_bloodImg != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(bloodNum, 1, type_bloodImg, x_bloodNum, y_bloodNum, isTeam));
					}
					if(effNum == 3){
						if(attackedSp.enemy.enBaseData[0] > 0){
							attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -bloodNum);
						}
					}
					else if(effNum == 4){
						if(attackedSp.enemy.enBaseData[2] > 0){
							attackedSp.enemy.enBaseData[2] = changeValue(attackedSp.enemy.enBaseData[2], attackedSp.enemy.enBaseData[3], -bloodNum);
						}
					}
					x_bloodNum = attackedSp.bxPosition;
					y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
					if(bloodNum != 0 && type_bloodImg != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
					}
				}else{
					if(effNum == 3){
						attackerSp.enemy.enBaseData[0] = changeValue(attackerSp.enemy.enBaseData[0], attackerSp.enemy.enBaseData[1], bloodNum);
					}else if(effNum == 4){
						attackerSp.enemy.enBaseData[2] = changeValue(attackerSp.enemy.enBaseData[2], attackerSp.enemy.enBaseData[3], bloodNum);
						type_bloodImg = 3;
					}
					x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
					y_bloodNum = attackerSp.byPosition + attackerSp.yoff - attackerSp.battleHeight;
					if(bloodNum != 0 && type_bloodImg != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(bloodNum, 1, type_bloodImg, x_bloodNum, y_bloodNum, isTeam));
					}
					if(effNum == 3){
						if(attackedSp.statusData[3] > 0){
							attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -bloodNum);
						}
					}
					else if(effNum == 4){
						if(attackedSp.statusData[5] > 0){
							attackedSp.statusData[5] = changeValue(attackedSp.statusData[5], attackedSp.getShowTotalMPMax(), -bloodNum);
						}
					}
					x_bloodNum = attackedSp.bxPosition;
					y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
					if(bloodNum != 0 && type_bloodImg != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
					}
				}
			}else if(effNum == 8){
				// Effect 8 lowers the target's attack by a percent for a number of rounds, through
				// temporary slot 2.
				final byte round_add = getEffectCycle(effNum, skLevel);
				int add_atk = 0;
				if(isTeam){
					if(attackedSp.enemy.enBaseData[0] > 0){
						add_atk = attackedSp.enemy.enBaseData[4] * getEffectDamage(effNum, skLevel) /100;
						addAbilitysOfBattleTemp(attackedSp, 2, -add_atk, round_add);
					}
				}else{
					if(attackedSp.statusData[3] > 0){
						add_atk = attackedSp.getShowTotalAtk() * getEffectDamage(effNum, skLevel) /100;
						addAbilitysOfBattleTemp(attackedSp, 2, -add_atk, round_add);
					}
				}
			}else if(effNum == 6){
				// drains HP and MP from the target to the attacker
				bloodNum = getEffectDamage(effNum, skLevel);
				if(isTeam){
					attackerSp.statusData[3] = changeValue(attackerSp.statusData[3], attackerSp.getShowTotalHPMax(), bloodNum);
					attackerSp.statusData[5] = changeValue(attackerSp.statusData[5], attackerSp.getShowTotalMPMax(), bloodNum);
					x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
					y_bloodNum = attackerSp.byPosition + attackerSp.yoff - attackerSp.battleHeight;
					if(bloodNum != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(bloodNum, 1, BloodNumber.BLIT_NUM, x_bloodNum, y_bloodNum, isTeam));
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(bloodNum, 1, BloodNumber.BLIT_blue, x_bloodNum, y_bloodNum + 5, isTeam));
					}
					if(attackedSp.enemy.enBaseData[0] > 0){
						attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -bloodNum);
						attackedSp.enemy.enBaseData[2] = changeValue(attackedSp.enemy.enBaseData[2], attackedSp.enemy.enBaseData[3], -bloodNum);
					}
					x_bloodNum = attackedSp.bxPosition;
					y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
					if(bloodNum != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, BloodNumber.BLIT_NUM, x_bloodNum, y_bloodNum, !isTeam));
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, BloodNumber.BLIT_blue, x_bloodNum, y_bloodNum + 5, !isTeam));
					}
				}else{
					attackerSp.enemy.enBaseData[0] = changeValue(attackerSp.enemy.enBaseData[0], attackerSp.enemy.enBaseData[1], bloodNum);
					attackerSp.enemy.enBaseData[2] = changeValue(attackerSp.enemy.enBaseData[2], attackerSp.enemy.enBaseData[3], bloodNum);
					x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
					y_bloodNum = attackerSp.byPosition + attackerSp.yoff - attackerSp.battleHeight;
					if(bloodNum != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(bloodNum, 1, BloodNumber.BLIT_NUM, x_bloodNum, y_bloodNum, isTeam));
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(bloodNum, 1, BloodNumber.BLIT_blue, x_bloodNum, y_bloodNum + 5, isTeam));
					}
					if(attackedSp.statusData[3] > 0){
						attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -bloodNum);
						attackedSp.statusData[5] = changeValue(attackedSp.statusData[5], attackedSp.getShowTotalMPMax(), -bloodNum);
					}
					x_bloodNum = attackedSp.bxPosition;
					y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
					if(bloodNum != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, BloodNumber.BLIT_NUM, x_bloodNum, y_bloodNum, !isTeam));
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, BloodNumber.BLIT_blue, x_bloodNum, y_bloodNum + 5, !isTeam));
					}
				}
			}else if(effNum == 12){
				// stops the target for some rounds and resets its action timers
				final byte round_add = getEffectCycle(effNum, skLevel);
				if(isTeam){
					if(attackedSp.enemy.enBaseData[0] > 0){
						attackedSp.round_stop = round_add;
					}
				}else{
					if(attackedSp.statusData[3] > 0){
						attackedSp.round_stop = round_add;
					}
				}
				attackedSp.startTime_battleCommand = 0L;
				attackedSp.curTime_battleCommand1 = 0;
				attackedSp.curTime_battleCommand = 0;
				attackedSp.totalTime_battleCommand = 0;
				attackedSp.startTime_battleAction = 0L;
				attackedSp.curTime_battleAction1 = 0;
				attackedSp.curTime_battleAction = 0;
				attackedSp.totalTime_battleAction = 0;
				attackedSp.state_battleCount = 0;
				attackedSp.round_stop--;
			}else if(effNum == 13){
				// Effect 13 sets the target's HP to 0 and shows its former HP as the number.
				if(isTeam){
					if(attackedSp.enemy.enBaseData[0] > 0){
						bloodNum = attackedSp.enemy.enBaseData[0];
						attackedSp.enemy.enBaseData[0] = 0;
					}
				}else{
					if(attackedSp.statusData[3] > 0){
						bloodNum = attackedSp.statusData[3];
						attackedSp.statusData[3] = 0;
					}
				}
				x_bloodNum = attackedSp.bxPosition;
				y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
				if(bloodNum != 0){
					this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, BloodNumber.BLIT_NUM, x_bloodNum, y_bloodNum, !isTeam));
				}
			}else if(effNum == 14){
				// Effect 14 takes money from an enemy once; isLostMoney blocks repeats on the same
				// enemy.
				if(isTeam && attackedSp.enemy.enBaseData[0] > 0 && !attackedSp.isLostMoney){
					int add_money = getLostMoney(effNum, attackedSp);
					GameData.addMoney(add_money);
					attackedSp.isLostMoney = true;
					lostMoneyCount++;
				}
			}else if(effNum == 15){
				// Effect 15 puts a per-round HP loss on the target in slot 0, which
				// changeTurnEffect then applies each turn.
				final byte round_add = getEffectCycle(effNum, skLevel);
				bloodNum = getEffectDamage(effNum, skLevel);
				if(isTeam){
					if(attackedSp.enemy.enBaseData[0] > 0){
						addAbilitysOfBattleTemp(attackedSp, 0, -bloodNum, round_add);
					}
				}else{
					if(attackedSp.statusData[3] > 0){
						addAbilitysOfBattleTemp(attackedSp, 0, -bloodNum, round_add);
					}
				}
			}else if(effNum == 16){
				// Effects 16, 18 and 19 raise the attacker's attack, dodge or speed by a percent
				// of its own value. Effect 17 adds a percent of the target's defence to the
				// target. All of them last getEffectCycle rounds.
				final byte round_add = getEffectCycle(effNum, skLevel);
				if(isTeam){
					if(attackerSp.statusData[3] > 0){
						int add_atk = getEffectDamage(effNum, skLevel) * attackerSp.getShowTotalAtk() /100;
						addAbilitysOfBattleTemp(attackerSp, 2, add_atk, round_add);
					}
				}else{
					if(attackerSp.enemy.enBaseData[0] > 0){
						int add_atk = getEffectDamage(effNum, skLevel) * attackerSp.enemy.enBaseData[4] /100;
						addAbilitysOfBattleTemp(attackerSp, 2, add_atk, round_add);
					}
				}
			}else if(effNum == 17){
				final byte round_add = getEffectCycle(effNum, skLevel);
				if(isTeam){
					if(attackedSp.enemy.enBaseData[0] > 0){
						int add_def = getEffectDamage(effNum, skLevel) * attackedSp.enemy.enBaseData[5] /100;
						addAbilitysOfBattleTemp(attackedSp, 3, add_def, round_add);
					}
				}else{
					if(attackedSp.statusData[3] > 0){
						int add_def = getEffectDamage(effNum, skLevel) * attackedSp.getShowTotalDef() /100;
						addAbilitysOfBattleTemp(attackedSp, 3, add_def, round_add);
					}
				}
			}else if(effNum == 18){
				final byte round_add = getEffectCycle(effNum, skLevel);
				if(isTeam && attackerSp.statusData[3] > 0){
					int add_dodge = getEffectDamage(effNum, skLevel) * attackerSp.getShowTotalDodge() /100;
					addAbilitysOfBattleTemp(attackerSp, 5, add_dodge, round_add);
				}
			}else if(effNum == 19){
				final byte round_add = getEffectCycle(effNum, skLevel);
				if(isTeam){
					if(attackerSp.statusData[3] > 0){
						int add_speed = getEffectDamage(effNum, skLevel) * attackerSp.getShowTotalSpeed() /100;
						addAbilitysOfBattleTemp(attackerSp, 4, add_speed, round_add);
					}
				}else{
					if(attackerSp.enemy.enBaseData[0] > 0){
						int add_speed = getEffectDamage(effNum, skLevel) * attackerSp.enemy.enBaseData[6] /100;
						addAbilitysOfBattleTemp(attackerSp, 4, add_speed, round_add);
					}
				}
			}
		}
	}
	/**
	 * Tiles the dark image over the area, rounding the count up so the edges are covered. For
	 * example, 320 px with a 64 px tile gives 5 columns.
	 */
	private static void drawBlackBg(final Graphics g, final int x, final int y, final int w, final int h) {
		if(img_blackBg == null){
			img_blackBg = Pool.getImageFromPool("/battle/blackbg01.png", 0);
		}
		if(img_blackBg != null){
			final int wCount = w / img_blackBg.getWidth() + ((w % img_blackBg.getWidth() == 0) ? 0 : 1);
			final int hCount = h / img_blackBg.getHeight() + ((h % img_blackBg.getHeight() == 0) ? 0 : 1);
			for(byte i = 0; i < wCount; i++){
				for(byte j = 0; j < hCount; j++){
					final int x1 = x + img_blackBg.getWidth() * i;
					final int y1 = y + img_blackBg.getHeight() * j;
					g.drawImage(img_blackBg, x1, y1, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}




	/**
	 * Darkens a big box except for a hole made by the small box, using four strips: the left
	 * strip, the strip above the hole, the strip right of the hole and the strip below it. Nothing
	 * is drawn when the hole is not fully inside the box.
	 */
	public static void drawBlackBg(Graphics g, int[] bigBox, int[] smallBox) {
		if (bigBox == null) {
			return;
		}
		if (smallBox == null) {
			drawBlackBg(g, bigBox[0], bigBox[1], bigBox[2], bigBox[3]);
			return;
		}
		if (Config.debug) {
			g.setColor(0xff0000);
			g.drawRect(smallBox[0], smallBox[1], smallBox[2], smallBox[3]);
		}
		if (smallBox[0] < bigBox[0]
				|| smallBox[0] + smallBox[2] > bigBox[0] + bigBox[2]
				|| smallBox[1] < bigBox[1]
				|| smallBox[1] + smallBox[3] > bigBox[1] + bigBox[3]) {
			return;
		}
		if (img_blackBg == null) {
			img_blackBg = Pool.getImageFromPool("/battle/blackbg01.png", 0);
		}
		if (img_blackBg == null) {
			return;
		}
		// Each strip is given as x, y, width and height; the top and bottom strips start at the
		// hole's left edge.
		int[] clip1 = new int[] { bigBox[0], bigBox[1],
				smallBox[0] - bigBox[0], bigBox[3] };
		int[] clip2 = new int[] {
				smallBox[0],
				bigBox[1],
				bigBox[0] + bigBox[2] - smallBox[0],
				smallBox[1] - bigBox[1] };
		int[] clip3 = new int[] {
				smallBox[0] + smallBox[2],
				smallBox[1],
				bigBox[0] + bigBox[2] - smallBox[0] - smallBox[2],
				smallBox[3] };
		int[] clip4 = new int[] {
				smallBox[0],
				smallBox[1] + smallBox[3],
				bigBox[0] + bigBox[2] - smallBox[0],
				bigBox[1] + bigBox[3] - smallBox[1] - smallBox[3] };

		{
			g.setClip(clip1[0], clip1[1], clip1[2], clip1[3]);
			int runX = clip1[2] / img_blackBg.getWidth()
					+ (clip1[2] % img_blackBg.getWidth() == 0 ? 0 : 1);
			int runY = clip1[3] / img_blackBg.getHeight()
					+ (clip1[3] % img_blackBg.getHeight() == 0 ? 0 : 1);
			int viewX, viewY;
			for (byte i = 0; i < runX; i++) {
				for (byte j = 0; j < runY; j++) {
					viewX = clip1[0] + img_blackBg.getWidth() * i;
					viewY = clip1[1] + img_blackBg.getHeight() * j;
					g.drawImage(img_blackBg, viewX, viewY, Graphics.TOP
							| Graphics.LEFT);
				}
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		{
			g.setClip(clip2[0], clip2[1], clip2[2], clip2[3]);
			int runX = clip2[2] / img_blackBg.getWidth()
					+ (clip2[2] % img_blackBg.getWidth() == 0 ? 0 : 1);
			int runY = clip2[3] / img_blackBg.getHeight()
					+ (clip2[3] % img_blackBg.getHeight() == 0 ? 0 : 1);
			int viewX, viewY;
			for (byte i = 0; i < runX; i++) {
				for (byte j = 0; j < runY; j++) {
					viewX = clip2[0] + img_blackBg.getWidth() * i;
					viewY = clip2[1] + img_blackBg.getHeight() * j;
					g.drawImage(img_blackBg, viewX, viewY, Graphics.TOP
							| Graphics.LEFT);
				}
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		{
			g.setClip(clip3[0], clip3[1], clip3[2], clip3[3]);
			int runX = clip3[2] / img_blackBg.getWidth()
					+ (clip3[2] % img_blackBg.getWidth() == 0 ? 0 : 1);
			int runY = clip3[3] / img_blackBg.getHeight()
					+ (clip3[3] % img_blackBg.getHeight() == 0 ? 0 : 1);
			int viewX, viewY;
			for (byte i = 0; i < runX; i++) {
				for (byte j = 0; j < runY; j++) {
					viewX = clip3[0] + img_blackBg.getWidth() * i;
					viewY = clip3[1] + img_blackBg.getHeight() * j;
					g.drawImage(img_blackBg, viewX, viewY, Graphics.TOP
							| Graphics.LEFT);
				}
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		{
			g.setClip(clip4[0], clip4[1], clip4[2], clip4[3]);
			int runX = clip4[2] / img_blackBg.getWidth()
					+ (clip4[2] % img_blackBg.getWidth() == 0 ? 0 : 1);
			int runY = clip4[3] / img_blackBg.getHeight()
					+ (clip4[3] % img_blackBg.getHeight() == 0 ? 0 : 1);
			int viewX, viewY;
			for (byte i = 0; i < runX; i++) {
				for (byte j = 0; j < runY; j++) {
					viewX = clip4[0] + img_blackBg.getWidth() * i;
					viewY = clip4[1] + img_blackBg.getHeight() * j;
					g.drawImage(img_blackBg, viewX, viewY, Graphics.TOP
							| Graphics.LEFT);
				}
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
	}

	private void loadAnimalResource(MySprite sprite) {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		img_AnimalPlayBg = null;
		av_AnimalName = null;
		av_Animal = null;
		step_playAnimal = null;
		phase_playAnimal = 0;
		counter_playAnimalStep = -1;
		img_AnimalPlayBg = Pool.getImageFromPool("/animal/btsm03.png", 0);
		av_Animal = new Animate();
		av_AnimalName = new Animate();
		String actFile = null;
		// Each of the three role ids has its own summon animation, name banner and script. Another
		// id leaves the script file null.
		if (sprite.id == 1) {
			av_Animal.readFile("/animal/btsm01.av", "pics", 0);
			av_AnimalName.readFile("/animal/btsm02.av", "pics", 0);
			actFile = Tools.readUTFFile("/data/animal1.txt");
		} else if (sprite.id == 2) {
			av_Animal.readFile("/animal/btsm03.av", "pics", 0);
			av_AnimalName.readFile("/animal/btsm04.av", "pics", 0);
			actFile = Tools.readUTFFile("/data/animal2.txt");
		} else if (sprite.id == 3) {
			av_Animal.readFile("/animal/btsm05.av", "pics", 0);
			av_AnimalName.readFile("/animal/btsm06.av", "pics", 0);
			actFile = Tools.readUTFFile("/data/animal3.txt");
		}
		step_playAnimal = new short[3][][];
		for (byte i = 0; i < step_playAnimal.length; i++) {
			step_playAnimal[i] = Tools.getShortLineArrEx2(actFile, "step"
					+ (i + 1) + ":", "end", "=");
		}
		y_img_AnimalPlayBg = Tools.getIntProperty(actFile, "y_bg");
	}

	private void drawAnimalPlay(Graphics g) {
		if (av_Animal == null || av_AnimalName == null) {
			return;
		}
		boolean isPlayOverAnimal = false;
		// The summon moves from the right edge toward x 0 across the screen middle. In block 1 the
		// name banner plays with the same script.
		if (phase_playAnimal < step_playAnimal.length
				&& step_playAnimal[phase_playAnimal] != null) {
			short[][] stepData = step_playAnimal[phase_playAnimal];
			int fromX = SceneCanvas.self.width;
			int fromY = SceneCanvas.self.height / 2;
			int toX = 0;
			int toY = fromY;
			Animate ani = av_Animal;
			Battle.drawEffect(g, ani, stepData, counter_playAnimalStep, fromX,
					fromY, toX, toY);
			if (phase_playAnimal == 1) {
				ani = av_AnimalName;
				Battle.drawEffect(g, ani, stepData, counter_playAnimalStep,
						fromX, fromY, toX, toY);
			}
			if (counter_playAnimalStep >= step_playAnimal[phase_playAnimal][step_playAnimal[phase_playAnimal].length - 1][0]) {
				phase_playAnimal++;
				counter_playAnimalStep = -1;
			}
		}
		if (phase_playAnimal >= step_playAnimal.length) {
			phase_playAnimal = 0;
			counter_playAnimalStep = -1;
			step_playAnimal = null;
			img_AnimalPlayBg = null;
			av_AnimalName = null;
			av_Animal = null;
			isPlayOverAnimal = true;
		}

		// After the fly-in, the summon's hit effect is loaded and B_PLAY_AnimalEffect starts with
		// its own counter.
		if (isPlayOverAnimal) {
			turnTimerOnAnimalPlay = false;
			loadAnimalEffectResource(curRole);
			bState = B_PLAY_AnimalEffect;
			turnTimerOnAnimalPlay = true;
			bg2X = 0;
			if (Config.isClearPool) {
				Pool.clearAll();
			}
		}
	}

	private void turnTimerAnimalPlay() {
		if (turnTimerOnAnimalPlay) {
			// Both summon counters tick together; each phase resets the counter it uses.
			counter_playAnimalStep++;
			counter_AnimalEffectStep++;
		}
	}

	private void loadAnimalEffectResource(MySprite sprite) {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		step_AnimalEffectAtked = null;
		step_AnimalEffect = null;
		animalEffect = null;
		counter_AnimalEffectStep = -1;
		String skillFile = Tools.readUTFFile("/skill/"
				+ sprite.choosedAnimalOfBattle.fileName + ".txt");
		if (skillFile != null) {
			if (animalEffect == null) {
				String avPath = Tools.getStrProperty(skillFile, "av");
				animalEffect = new Animate();
				animalEffect.readFile(avPath, "pics", 0);
			}
			step_AnimalEffect = Tools.getShortLineArrEx2(skillFile, "step:",
					"end", "=");
			step_AnimalEffectAtked = Tools.getShortLineArrEx2(skillFile,
					"atked:", "end", "=");
		}
		// FP is now spent from the gauge, and the reservation made when the summon was chosen is
		// released.
		int needFp = sprite.choosedAnimalOfBattle.getFpOfUse();
		addFp(-needFp);
		GameData.fp_battleUse -= needFp;
		if (GameData.fp_battleUse < 0) {
			GameData.fp_battleUse = 0;
		}
		byte[] indexArr;
		// Target 1 means allies and anything else means enemies. Range 1 picks one living target
		// at random, and range 2 takes them all.
		if (sprite.choosedAnimalOfBattle.target == 1) {
			indexArr = getLivedRolesIndex();
		} else {
			indexArr = getLivedEnemysIndex();
		}
		if (sprite.choosedAnimalOfBattle.range == 1) {
			int index_ran = Math.abs(SceneCanvas.ran.nextInt() % indexArr.length);
			sprite.targetIndex = new byte[] { indexArr[index_ran] };
		} else if (sprite.choosedAnimalOfBattle.range == 2) {
			sprite.targetIndex = indexArr;
		}
	}

	private void drawAnimalEffect(Graphics g, MySprite sprite) {
		if (animalEffect != null && step_AnimalEffect != null) {
			short[][] stepData = step_AnimalEffect;
			int fromX = sprite.bxPosition;
			int fromY = sprite.byPosition;
			int toX = 0;
			int toY = 0;
			byte[] targetIndex = sprite.targetIndex;
			if (targetIndex != null) {
				// A single-target summon aims at its target; a group summon aims at the screen
				// centre.
				if (sprite.choosedAnimalOfBattle.range == 1) {
					// target indexes below 10 are roles, from 10 on enemies
					if (targetIndex[0] < 10) {
						toX = roles[targetIndex[0]].bxPosition;
						toY = roles[targetIndex[0]].byPosition;
					} else {
						toX = enemySprite[targetIndex[0] - 10].bxPosition;
						toY = enemySprite[targetIndex[0] - 10].byPosition;
					}
				} else if (sprite.choosedAnimalOfBattle.range == 2) {
					toX = (short) (SceneCanvas.self.width >> 1);
					toY = (short) (SceneCanvas.self.height >> 1);
				}
				Battle.drawEffect(g, animalEffect, stepData,
						counter_AnimalEffectStep, fromX, fromY, toX, toY);
			}
			// At the last step, the role's timers are zeroed so its bar starts over, and both
			// timers stop, ending the act phase.
			if (counter_AnimalEffectStep >= step_AnimalEffect[step_AnimalEffect.length - 1][0]) {
				counter_AnimalEffectStep = -1;
				step_AnimalEffectAtked = null;
				step_AnimalEffect = null;
				sprite.state_battleCount = 0;
				sprite.startTime_battleAction = 0;
				sprite.startTime_battleCommand = 0;
				sprite.curTime_battleAction1 = 0;
				sprite.curTime_battleAction = 0;
				sprite.totalTime_battleAction = 0;
				sprite.curTime_battleCommand1 = 0;
				sprite.curTime_battleCommand = 0;
				sprite.totalTime_battleCommand = 0;
				turnTimerOnAnimalPlay = false;
				turnTimerOn = false;
				animalEffect = null;
				if (Config.isClearPool) {
					Pool.clearAll();
				}
			}
		}
		int totalPercentage = 0;
		{
			// The hit percents of all rows are summed; each row whose step is now deals its share.
			// Only the first matching row is used in a frame.
			for (byte k = 0; step_AnimalEffectAtked != null
					&& k < step_AnimalEffectAtked.length; k++) {
				totalPercentage += step_AnimalEffectAtked[k][1];
			}
		}
		for (byte j = 0; step_AnimalEffectAtked != null
				&& j < step_AnimalEffectAtked.length; j++) {
			short[][] actionData = step_AnimalEffectAtked;
			if (actionData[j][0] != counter_AnimalEffectStep) {
				continue;
			}
			if (sprite.choosedAnimalOfBattle != null) {
				if (sprite.choosedAnimalOfBattle.target == 1) {
					for (byte i = 0; sprite.targetIndex != null
							&& i < sprite.targetIndex.length; i++) {
						// Ally summons: type 5 raises speed, type 6 raises attack and defence, and
						// type 8 raises dodge, each by otherData[1] percent for otherData[2]
						// rounds. Type 7 heals that percent of max HP split over the hits.
						int type = sprite.choosedAnimalOfBattle.otherData[0];
						if (type == 5) {
							if (roles[sprite.targetIndex[i]].statusData[3] > 0) {
								int add = roles[sprite.targetIndex[i]]
										.getShowTotalSpeed()
										* sprite.choosedAnimalOfBattle.otherData[1]
										/ 100;
								addAbilitysOfBattleTemp(
										roles[sprite.targetIndex[i]],
										4,
										add,
										sprite.choosedAnimalOfBattle.otherData[2]);
							}
						} else if (type == 6) {
							if (roles[sprite.targetIndex[i]].statusData[3] > 0) {
								int add = roles[sprite.targetIndex[i]]
										.getShowTotalAtk()
										* sprite.choosedAnimalOfBattle.otherData[1]
										/ 100;
								addAbilitysOfBattleTemp(
										roles[sprite.targetIndex[i]],
										2, add,
										sprite.choosedAnimalOfBattle.otherData[2]);
								add = roles[sprite.targetIndex[i]]
										.getShowTotalDef()
										* sprite.choosedAnimalOfBattle.otherData[1]
										/ 100;
								addAbilitysOfBattleTemp(
										roles[sprite.targetIndex[i]],
										3, add,
										sprite.choosedAnimalOfBattle.otherData[2]);
							}
						} else if (type == 7) {
							int curPercentage = actionData[j][1];
							int totalDamage = roles[sprite.targetIndex[i]]
									.getShowTotalHPMax()
									* sprite.choosedAnimalOfBattle.otherData[1]
									/ 100;
							int frameDamage = totalDamage * curPercentage
									/ totalPercentage;
							roles[sprite.targetIndex[i]].statusData[3] = changeValue(
									roles[sprite.targetIndex[i]].statusData[3],
									roles[sprite.targetIndex[i]].getShowTotalHPMax(),
									frameDamage);
							int x_bloodNum = roles[sprite.targetIndex[i]].bxPosition;
							int y_bloodNum = roles[sprite.targetIndex[i]].byPosition
									- roles[sprite.targetIndex[i]].battleHeight;
							if (frameDamage != 0) {
								bloodNumberArr = BloodNumber
										.addToBloodNumberArr(bloodNumberArr,
												new BloodNumber(frameDamage, 1,
														BloodNumber.BLIT_NUM, x_bloodNum,
														y_bloodNum, true));
							}
						} else if (type == 8) {
							if (roles[sprite.targetIndex[i]].statusData[3] > 0) {
								int add = roles[sprite.targetIndex[i]]
										.getShowTotalDodge()
										* sprite.choosedAnimalOfBattle.otherData[1]
										/ 100;
								addAbilitysOfBattleTemp(
										roles[sprite.targetIndex[i]],
										5,
										add,
										sprite.choosedAnimalOfBattle.otherData[2]);
							}
						}
					}
				} else {
					for (byte i = 0; sprite.targetIndex != null
							&& i < sprite.targetIndex.length; i++) {
						int type = sprite.choosedAnimalOfBattle.otherData[0];
						// Enemy summons: type 1 deals element-scaled damage, and type 3 deals 10%
						// of current HP per share. Type 2 has an otherData[2] percent chance,
						// outside boss, story and must-lose battles, to deal full max HP,
						// otherwise normal damage.
						if (type == 1 || type == 2 || type == 3) {
							int curPercentage = actionData[j][1];
							int frameDamage = 0;
							if (type == 1) {
								frameDamage = getAnimalDamageOfRoleRestrain(
										sprite,
										enemySprite[sprite.targetIndex[i] - 10],
										sprite.choosedAnimalOfBattle)
										* curPercentage / totalPercentage;
							} else if (type == 2) {
								int rnd = Math.abs(SceneCanvas.ran.nextInt() % 100);
								if (!SceneCanvas.self.game.battle.bossBattle
										&& !SceneCanvas.self.game.eventManager.storyBattle
										&& !SceneCanvas.self.game.eventManager.mustLose
										&& rnd <= sprite.choosedAnimalOfBattle.otherData[2]) {
									int totalDamage = enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[1];
									frameDamage = totalDamage * curPercentage
											/ totalPercentage;
									// The remainder of totalDamage * curPercentage divided by
									// totalPercentage is added on top of the share, so rounding
									// cannot leave the target alive. For example, 1001 max HP over
									// rows of 30, 30 and 40 deals 330, 330 and 440.
									frameDamage += (totalDamage
											* curPercentage % totalPercentage);
								} else {
									frameDamage = getAnimalDamageOfRoleRestrain(
											sprite,
											enemySprite[sprite.targetIndex[i] - 10],
											sprite.choosedAnimalOfBattle)
											* curPercentage / totalPercentage;
								}
							} else if (type == 3) {
								frameDamage = enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[0]
										* 10 / 100
										* curPercentage / totalPercentage;
							}
							enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[0] = changeValue(
									enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[0],
									enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[1],
									-frameDamage);
							enemySprite[sprite.targetIndex[i] - 10].isATKed = true;
							addAtkedAv(enemySprite[sprite.targetIndex[i] - 10]);
							int x_bloodNum = enemySprite[sprite.targetIndex[i] - 10].bxPosition;
							int y_bloodNum = enemySprite[sprite.targetIndex[i] - 10].byPosition
									- enemySprite[sprite.targetIndex[i] - 10].battleHeight;
							if (frameDamage != 0) {
								bloodNumberArr = BloodNumber
										.addToBloodNumberArr(bloodNumberArr,
												new BloodNumber(-frameDamage, 1,
														BloodNumber.BLIT_NUM, x_bloodNum,
														y_bloodNum, false));
							}
						} else if (type == 4) {
							// Type 4 stuns for otherData[1] rounds, and type 5 lowers speed by a
							// percent, on living enemies only.
							if (enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[0] > 0) {
								enemySprite[sprite.targetIndex[i] - 10].round_stop = (byte) sprite.choosedAnimalOfBattle.otherData[1];
							}
						} else if (type == 5) {
							if (enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[0] > 0) {
								int speed = enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[6]
										* sprite.choosedAnimalOfBattle.otherData[1]
										/ 100;
								addAbilitysOfBattleTemp(
										enemySprite[sprite.targetIndex[i] - 10],
										4, -speed,
										sprite.choosedAnimalOfBattle.otherData[2]);
							}
						}
					}
				}
			}
			break;
		}
	}
	private void addAbilitysOfBattleTemp(MySprite sprite, int index, int add,
			int round) {
		// The seven slots are 0 HP per round, 1 MP per round, 2 attack, 3 defence, 4 speed and 5
		// dodge, each with a round count. They are created the first time a sprite gets a buff.
		if (sprite.addAbilitysOfBattleTemp == null) {
			sprite.addAbilitysOfBattleTemp = new short[7];
			sprite.round_addAbilitysOfBattleTemp = new short[7];
		}
		if (sprite.addAbilitysOfBattleTemp == null
				|| sprite.round_addAbilitysOfBattleTemp == null) {
			return;
		}
		// A positive slot is replaced only by a larger positive value, and negatives are added to
		// it; a slot at 0 or below does the reverse. For example, +20 stays 20 after +15, and
		// becomes -10 after -30. The round count is always overwritten.
		if (sprite.addAbilitysOfBattleTemp[index] > 0) {
			if (add > 0) {
				if (add > sprite.addAbilitysOfBattleTemp[index]) {
					sprite.addAbilitysOfBattleTemp[index] = (short) add;
				}
			} else {
				sprite.addAbilitysOfBattleTemp[index] += add;
			}
		} else {
			if (add < 0) {
				if (add < sprite.addAbilitysOfBattleTemp[index]) {
					sprite.addAbilitysOfBattleTemp[index] = (short) add;
				}
			} else {
				sprite.addAbilitysOfBattleTemp[index] += add;
			}
		}
		sprite.round_addAbilitysOfBattleTemp[index] = (short) round;
	}


	/*战斗状态*/
	
	
	private void drawOpenBox(Graphics g){
		// The title, stars and win word are loaded on the first chest frame. Stars left over from
		// the win screen are restarted.
		if(img_openBoxTitle==null){
			img_openBoxTitle=Pool.getImageFromPool("/battle/240menust57.png", 0);
			if(av_winStar==null){
				av_winStar=new Animate();
				av_winStar.readFile("/sys/levelup01.av", "/sys/pics", 0);
			}else{
				av_winStar.visible=true;
				av_winStar.setFrame(0);
			}
			if(img_winWord==null){
				img_winWord=Pool.getImageFromPool("/battle/240menust40.png", 0);
			}
		}
		drawBlackBg(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		int y_img_openBoxTitle=30;
		if(img_openBoxTitle!=null){
			g.drawImage(img_openBoxTitle, SceneCanvas.self.width/2, y_img_openBoxTitle, Graphics.TOP | Graphics.HCENTER);
			if(av_winStar!=null&&img_winWord!=null){
				av_winStar.paint(g, SceneCanvas.self.width/2-img_winWord.getWidth()/2, y_img_openBoxTitle);
				av_winStar.paint(g, SceneCanvas.self.width/2+img_winWord.getWidth()/2, y_img_openBoxTitle);
				
				if(av_winStar.getFrame()==av_winStar.getFrameLength(av_winStar.getActID())-1){
					av_winStar.visible=false;
				}
				// 二帧一变
				if(SceneCanvas.self.threadStep%2==0){
					av_winStar.nextFrame(false);
				}
			}
		}
		
		// The chest list takes the middle of the screen, with 100 px margins, in rows 37 px high
		// above the hint bar.
		int x_pan=100;
		int y_pan=y_img_openBoxTitle+img_openBoxTitle.getHeight()+10;
		int w_pan=SceneCanvas.self.width-200;
		int y_noteBg=SceneCanvas.self.height-45;
		int h_pan=y_noteBg-y_pan-5;
		skillOrItemPans.setRowH_ColumnW(w_pan,37);
		skillOrItemPans.setPanArea(x_pan,y_pan,w_pan,h_pan);		
		skillOrItemPans.paint(g);
		
		SystemPan.drawMenuBg(g, 0, y_noteBg, SceneCanvas.self.width);
		
		
		String str_note="超幸运，神马都有！上下图标，确认图标选中1个神秘宝箱吧！";
		// The hint changes once a chest has been opened.
		if(isOpened){
			str_note="之后战斗奖励更加丰厚，好运将属于大侠您！确认图标继续。";
		}
		int x_msg=4*2;
		int y_msg=y_noteBg+(SystemPan.img_menuBg.getHeight()-Tools.FONT_ROW_SPACE)/2;
		int w_msgArea=SceneCanvas.self.width-4*2*2;
		if (Tools.myFont.stringWidth(str_note)>w_msgArea) {
			MyTools.drawScrollText(g, str_note, x_msg, y_msg, w_msgArea, Tools.FONT_ROW_SPACE, 8, 1, 0xff0000);
		}else{
			g.setColor(0xff0000);
			g.drawString(str_note, w_msgArea/2+x_msg, y_msg, Graphics.TOP|Graphics.HCENTER);
		}
	}

	
	private void initBoxPan() {
		skillOrItemPans = new ScrollPan();
		skillOrItemPans.isDrawBattleBox=true;
		
		boolean isHaveBoss=false;
		String content=Tools.readUTFFile("/data/gift.txt");
		// The loot table tier follows the enemy levels: up to 30 uses 30, up to 60 uses 60, and
		// any enemy above 60 uses 90.
		int lv_enemyMax = 30;
		for(byte j=0;enemySprite!=null&&j<enemySprite.length;j++){
			if(enemySprite[j].enemy.isBoss==1){
				isHaveBoss=true;
			}
			if(enemySprite[j].enemy.enBaseData[9]>30&&enemySprite[j].enemy.enBaseData[9]<=60){
				if(lv_enemyMax<60){
					lv_enemyMax=60;
				}
			}
			else if(enemySprite[j].enemy.enBaseData[9]>60){
				lv_enemyMax = 90;
				break;
			}
		}
		
		// Chest quality is 60/30/10 for types 0, 1 and 2, or 30/40/30 with a boss. Contents are
		// 30% item, 40% money and 30% equipment.
		byte[] rateOfBox={60,30,10};
		if(isHaveBoss){
			rateOfBox=new byte[]{30,40,30};
		}
			
		byte count_box=4;
		
		 
		byte type_box;


		byte[] rateOfGoods={30,40,30};
		
		for(byte i=0;i<count_box;i++){
			type_box=0;
			int rate=Math.abs(SceneCanvas.ran.nextInt()%100);
			if(rate<rateOfBox[0]){
				type_box=0;
			}else if(rate< rateOfBox[0]+rateOfBox[1]){
				type_box=1;
			}else if(rate< rateOfBox[0]+rateOfBox[1]+rateOfBox[2]){
				type_box=2;
			}

			int ran_type = Math.abs(SceneCanvas.ran.nextInt()%100);{// 随机是道具、金钱还是装备
				byte index_number;
				if (ran_type < rateOfGoods[0]) {// 道具
					// Each content type reads a list from the gift file keyed by tier, kind and
					// quality. For example, tier 60 and quality 1 read "60ItemList2", and one
					// entry is picked at random.
					short[] listArr=Tools.getShortArrProperty(content, lv_enemyMax+"ItemList"+(type_box+1));
					if(listArr!=null){
						index_number = (byte)Math.abs(SceneCanvas.ran.nextInt() % listArr.length);
						short itemNumberIndex=Item.getItemNumberIndex(listArr[index_number]);
						if(itemNumberIndex>=0){
							Item it=new Item(listArr[index_number], 1);
							skillOrItemPans.addBattleBoxGoods(it,type_box);
						}
					}
					
				} else if (ran_type < rateOfGoods[0]+rateOfGoods[1]) {// 金钱
					short[] listArr=Tools.getShortArrProperty(content, lv_enemyMax+"MoneyList"+(type_box+1));
					if(listArr!=null){
						index_number = (byte)Math.abs(SceneCanvas.ran.nextInt() % listArr.length);
						skillOrItemPans.addBattleBoxMoney(listArr[index_number],type_box);					
					}
				}else if (ran_type < rateOfGoods[0]+rateOfGoods[1]+rateOfGoods[2]) {// 装备
					short[] listArr=Tools.getShortArrProperty(content, lv_enemyMax+"EquipList"+(type_box+1));
					if(listArr!=null){
						index_number = (byte)Math.abs(SceneCanvas.ran.nextInt() % listArr.length);
						short equipNumberIndex=Equip.getEqNumberIndex(listArr[index_number]);
						if(equipNumberIndex>=0){
							Equip equip=new Equip(listArr[index_number], 0);
							skillOrItemPans.addBattleBoxEquip(equip, type_box);
						}
					}
				} 
			}

		}

		skillOrItemPans.selectedIndex = 0;
	}
	
	/**
	 * Changes the party FP gauge, clamped to the range 0 to 200.
	 */
	private void addFp(int value) {
		GameData.fp+=value;
		if(GameData.fp>200){
			GameData.fp=200;
		}else if(GameData.fp<0){
			GameData.fp=0;
		}	
	}
	/**
	 * 加载全灭特效资源并进入全灭转场
	 */
	public void loadAllDieEffectResource(){
		// Loads the all-die effect, switches to B_allDie and starts the timer and screen shake.
		// Other code calls this public method to start the effect.
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		
		step_allDieEffectAtked=null;
		step_allDieEffect=null;
		allDieEffect=null;
		counter_allDieEffectStep=-1;
		String skillFile=Tools.readUTFFile("/skill/btsk10.txt");
		
		if(skillFile!=null){
			if (allDieEffect==null) {
				String avPath=Tools.getStrProperty(skillFile, "av");
				allDieEffect=new Animate();allDieEffect.readFile(avPath, "pics",0);
			} 
			
			step_allDieEffect=Tools.getShortLineArrEx2(skillFile, "step:", "end", "=");
			step_allDieEffectAtked=Tools.getShortLineArrEx2(skillFile, "atked:", "end", "=");
		}
		bState=11;turnTimerOnAllDie=true;//全灭战斗转场
		cityShock=true;//震屏转场
	}
	
	private void drawAllDieEffect(Graphics g){
		if(allDieEffect!=null&&step_allDieEffect!=null){
			short[][] stepData=step_allDieEffect;
			int fromX=SceneCanvas.self.width/2;
			int fromY=SceneCanvas.self.height/2;
			int toX=fromX;int toY=fromY;
			drawEffect(g, allDieEffect, stepData, counter_allDieEffectStep, fromX, fromY, toX, toY);
			
			// At the last step, the script, timers and shake stop and the animation is released.
			if(counter_allDieEffectStep>=step_allDieEffect[step_allDieEffect.length-1][0]){
				counter_allDieEffectStep = -1;
				step_allDieEffectAtked=null;
				step_allDieEffect=null;
				turnTimerOnAllDie=false;
				turnTimerOn=false;
				cityShock=false;
				allDieEffect=null;
				
				if (Config.isClearPool) {
					Pool.clearAll();
				}	
			
			}
		}
		
		int totalPercentage=0;
		for(byte k=0;step_allDieEffectAtked!=null&&k<step_allDieEffectAtked.length;k++){
			totalPercentage+=step_allDieEffectAtked[k][1];
		}
		
		for(byte j=0;step_allDieEffectAtked!=null&&j<step_allDieEffectAtked.length;j++){
			short[][] actionData=step_allDieEffectAtked;
			if(actionData[j][0]!=counter_allDieEffectStep){/* 如果攻击没到执行 */
				continue;
			}
			// Each hit row deals its share of every living enemy's max HP, with the rounding
			// remainder added, so the effect can clear the field. Shares of 0 are skipped.
			for(byte i=0;;i++){
				
				if(enemySprite==null||i>=enemySprite.length){
					break;
				}
				if(enemySprite[i].enemy.enBaseData[0]>0){
					int curPercentage=actionData[j][1];
					int totalDamage=enemySprite[i].enemy.enBaseData[1];
					int frameDamage=curPercentage*totalDamage/totalPercentage;
					frameDamage+=(curPercentage*totalDamage)%totalPercentage;
					
					if (frameDamage == 0) {
						continue;
					}
					
					enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0], enemySprite[i].enemy.enBaseData[1], -frameDamage);
					enemySprite[i].isATKed=true;
					addAtkedAv(enemySprite[i]);
					int x_bloodNum = enemySprite[i].bxPosition;
					int y_bloodNum = enemySprite[i].byPosition
							- enemySprite[i].battleHeight;
					if(frameDamage!=0){
						bloodNumberArr = BloodNumber.addToBloodNumberArr(
								bloodNumberArr, new BloodNumber(-frameDamage, 1, BloodNumber.BLIT_NUM,
										x_bloodNum, y_bloodNum, false));//伤害
					}
					
				}
				
			}
			
			
			break;
		}
	}
	private void turnTimerAllDie() {
		if (turnTimerOnAllDie) {
			counter_allDieEffectStep++;
		}
	}
	/* 精灵排序 */
	private void sortSprite(MySprite[] theSprites, int orderType) {
		// Shell sort with gaps n/2, n/4 down to 1, ordering by byPosition plus yoff from top to
		// bottom. Null entries count as y 32767 and end up last.
		int dataLength;// 数据长度
		int order = 0;// 0为升序
		int gapLength = 2;// 间隔长度
		int dataCur;
		MySprite tmpSprite;
		int ypos1;
		int ypos2;
		int n = 0;
		int i;
		if (theSprites != null) {
			n = theSprites.length;
			dataLength = n / gapLength;
			while (dataLength != 0) {
				for (dataCur = dataLength; dataCur < n; dataCur++) {
					tmpSprite = null;
					// 获得待插入项
					if (theSprites[dataCur] == null) {// 空
						ypos1 = 32767;
					} else {
						tmpSprite = theSprites[dataCur];
						ypos1 = tmpSprite.byPosition + tmpSprite.yoff;
					}

					// 满足插入窗口
					i = dataCur - dataLength;
					if (theSprites[i] == null) {
						ypos2 = 32767;
					} else {
						ypos2 = theSprites[i].byPosition + theSprites[i].yoff;
					}
					if (order == 0) {// 升序
						// An insertion pass at the current gap: larger entries move up one gap
						// until the saved sprite fits, then it is placed in the free slot.
						while (ypos1 < ypos2 && i >= 0 && i < n) {
							theSprites[i + dataLength] = theSprites[i];
							i += -dataLength;

							if (i < 0 || i >= n) {
								break;
							} else {
								if (theSprites[i] == null) {
									ypos2 = 32767;
								} else {
									ypos2 = theSprites[i].byPosition
											+ theSprites[i].yoff;
								}
							}
						}
					} else {// 降序
						while (ypos1 > ypos2 && i >= 0 && i < n) {
							theSprites[i + dataLength] = theSprites[i];
							i += -dataLength;
							if (i < 0 || i >= n) {
								break;
							} else {
								if (theSprites[i] == null) {
									ypos2 = 32767;
								} else {
									ypos2 = theSprites[i].byPosition
											+ theSprites[i].yoff;
								}
							}
						}
					}
					theSprites[i + dataLength] = tmpSprite;
				}

				dataLength = dataLength / gapLength;
			}
		}
	}

	private void addAtkedAv(MySprite sprite) {
		// Adds a hit spark at the sprite's mid body, moved up to 4 px at random so several sparks
		// do not overlap exactly.
		Animate ani=new Animate();
		ani.readFile("/battle/btsk01.av", "pics", 0);
		ani.setPosition(sprite.bxPosition+MyTools.getRandInt(-4, 4),
				sprite.byPosition-sprite.battleHeight/2+MyTools.getRandInt(-4, 4));
		sprite.av_atked=MyTools.addToAniArr(sprite.av_atked, ani);
	}
	
	private void drawAtkedAv(Graphics g, MySprite sprite){
		if(sprite.av_atked!=null){
			
			// Finished sparks become null entries; the array keeps its length until the sprite's
			// sparks are replaced.
			for(short i=0;i<sprite.av_atked.length;i++){
				if(sprite.av_atked[i]!=null){
					sprite.av_atked[i].paint(g);
					if(sprite.av_atked[i].getFrame()>=sprite.av_atked[i].getFrameLength()-1){
						sprite.av_atked[i]=null;
					}else if (SceneCanvas.self.threadStep % 2 == 0) {// 动画每两帧跳一次
						sprite.av_atked[i].nextFrame(false);
					}
				}
			}
		}
	}
	
	/**
	 * 自动战斗
	 */
	public void autoBattle(){
		// Repeats the role's previous action type: 1 attack, 2 skill, 3 TGCC, 4 summon, 5 item.
		// The previous choice and targets are reused when it is still affordable, and any other
		// case falls back to a basic attack.
		if(curRole.type_preAct==1){
			curRole.playerNextAct=ACT_ATTACK;//普攻	
			curRole.state_battleCount=1;
			curRole.totalTime_battleAction=getTime(curRole.statusData[33]);
			curRole.curTime_battleAction=curRole.curTime_battleAction1=0;
		}else if(curRole.type_preAct==2){
			if(curRole.choosedSkillOfBattle!=null){
				int mp_need=Skill.getMpOfUse(curRole,curRole.choosedSkillOfBattle.number,curRole.choosedSkillOfBattle.level,(byte)1);
				if(curRole.statusData[5]>=mp_need){
					curRole.playerNextAct=ACT_USESKILL;//法攻
					curRole.state_battleCount=1;
					curRole.totalTime_battleAction=getTime(Skill.getSkStartSpeed(curRole.choosedSkillOfBattle.number,curRole.choosedSkillOfBattle.level));
					curRole.curTime_battleAction=curRole.curTime_battleAction1=0;
				}else{
					autoBattle_ATK();
				}
			}else{
				autoBattle_ATK();
			}
		}else if(curRole.type_preAct==3){
			if(curRole.choosedTgccOfBattle!=null){
				int mp_need=curRole.choosedTgccOfBattle.getMpOfUse(curRole);
				if(curRole.statusData[5]>=mp_need){
					curRole.playerNextAct=ACT_TGCC;//绝技
					curRole.state_battleCount=1;
					curRole.totalTime_battleAction=getTime(curRole.choosedTgccOfBattle.getStartSpeed(curRole));
					curRole.curTime_battleAction=curRole.curTime_battleAction1=0;
				}else{
					autoBattle_ATK();
				}
			}else{
				autoBattle_ATK();
			}
		}else if(curRole.type_preAct==4){
			if(curRole.choosedAnimalOfBattle!=null){
				int needFp=curRole.choosedAnimalOfBattle.getFpOfUse();
				// FP for the summon is reserved now and spent when its effect loads.
				if(GameData.fp-GameData.fp_battleUse>=needFp){
					GameData.fp_battleUse+=needFp;
					
					curRole.playerNextAct=ACT_CALL;//宠物
					curRole.state_battleCount=1;
					curRole.totalTime_battleAction=getTime(curRole.choosedAnimalOfBattle.getStartSpeed());
					curRole.curTime_battleAction=curRole.curTime_battleAction1=0;
				}else{
					autoBattle_ATK();
				}
			}else{
				autoBattle_ATK();
			}
		
		}else if(curRole.type_preAct==5){
			if(curRole.choosedGoodsOfBattle!=null){
				if(curRole.choosedGoodsOfBattle.amount-curRole.choosedGoodsOfBattle.amount_battleUse>0){
					curRole.choosedGoodsOfBattle.amount_battleUse++;
					curRole.playerNextAct=ACT_USEITEM;//道具
					curRole.state_battleCount=1;
					// Items use speed 900, which gives 4000 - 3600 = 400 ms before the
					// GameData.battleRunTime bonus.
					curRole.totalTime_battleAction=SceneCanvas.self.game.battle.getTime(900);
					curRole.curTime_battleAction=curRole.curTime_battleAction1=0;
				}else{
					autoBattle_ATK();
				}
			}else{
				autoBattle_ATK();
			}
		}else{
			autoBattle_ATK();
		}
	}
	
	private void autoBattle_ATK(){
		// Picks the first living enemy, stopping at the last index even if that one is dead.
		curRole.targetIndex=new byte[1];
		curRole.targetIndex[0]=10;
		while(enemySprite[curRole.targetIndex[0]-10].enemy.enBaseData[0]<=0&&curRole.targetIndex[0]-10<enemyCount-1){
			curRole.targetIndex[0]++;
		}
		curRole.playerNextAct=ACT_ATTACK;
		curRole.state_battleCount=1;
		curRole.totalTime_battleAction=getTime(curRole.statusData[33]);
		curRole.curTime_battleAction=curRole.curTime_battleAction1=0;
	}
	
	/**
	 * 横向平铺绘制图片，奇数块按transform变换绘制
	 */
	public static void drawMoveImage(Graphics g,int x,int y,int w,Image img,int transform,int moveType){
		if(img!=null){
			if(moveType==1){
				x%=2*img.getWidth();
			}else if(moveType==2){
				x=x%(2*img.getWidth())-2*img.getWidth();
			}
			int w_cover = w + (img.getWidth() << 1);
			int countDraw=w_cover / img.getWidth();
			if(w_cover % img.getWidth()!=0){
				countDraw++;
			}
			int x_item=0;
			for(short i1=0;i1<countDraw;i1++){
				x_item=x+i1*img.getWidth();
				if(i1%2==0){
					g.drawImage(img, x_item, y, Graphics.LEFT|Graphics.TOP);
				}else{
					MyTools.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x_item, y, Graphics.LEFT|Graphics.TOP);
				}
			}
		}
	}
}
