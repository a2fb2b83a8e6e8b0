import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Battle screen: loads its resources in init(), holds the per-battle state, and clears role state
 * again in close().
 */
public final class Battle {
    static final byte B_ACTION_TIMING = 1;
    static final byte B_PLAYER_COMMAND = 2;
    static final byte B_PLAYER_ACT = 3;
    static final byte B_ENEMY_ACT = 4;
    static final byte B_WIN = 5;
    static final byte B_LOSE = 6;
    static final byte B_PLAY_Animal = 7;
    static final byte B_PLAY_AnimalEffect = 8;
    static final byte B_PLAY_Tgcc_start = 9;
    static final byte B_openBox = 10;
    static final byte B_allDie = 11;
    static final byte B_continueEffect = 12;
    static final byte ACT_ATTACK = 0;
    static final byte ACT_USESKILL = 1;
    static final byte ACT_USEITEM = 2;
    static final byte ACT_DEFENCE = 3;
    static final byte ACT_TGCC = 4;
    static final byte ACT_CALL = 5;
    static final byte CMD_CHOOSING_MENU = 0;
    static final byte CMD_CHOOSING_SKILL_OR_TGCC = 1;
    static final byte CMD_CHOOSING_OBJECT_OF_ATTACK = 2;
    static final byte CMD_CHOOSING_ITEM = 3;
    static final byte CMD_CHOOSING_ITEM_TARGET = 4;
    static final byte CMD_BATTLE_SHOP = 5;
    static final byte CMD_CALL = 6;
    public static final byte BMA_TO_LEFT = 1;
    public static final byte BMA_TO_UP = 2;
    public static final byte bMA_TO_RIGHT = 3;
    public static final byte BMA_TO_DOWN = 4;
    private static final byte BMA_WAIT = 0;
    public static final byte RUN = 3;
    public static final byte ATK = 1;
    public static final byte CALL = 2;
    public static final byte DIE_OUT = 4;
    public static final byte SHOP = 5;
    public static final byte GOODS = 6;
    static final byte ST_LOADING = 0;
    static final byte ST_GAMEING = 1;
    private byte phase_action;
    private byte phase_playAnimal;
    private byte phase_skillEffect;
    private byte len_srcStepAction1;
    private short counter_actionStep;
    private short counter_skillEffectStep;
    private byte counter_playAnimalStep;
    private byte counter_allDieEffectStep;
    static int count_batter;
    Loading loading;
    byte state;
    MySprite[] roles;
    private Animate av_Animal;
    private Animate av_AnimalName;
    private Animate av_extra;
    private byte counter_AnimalEffectStep;
    private Animate animalEffect;
    private Animate[] skillEffect;
    private Animate[][] avArr_lvUpStar;
    private Animate[] avArr_specialEffect;
    private Animate allDieEffect;
    private short[][][] step_skillEffect;
    private short[][][] step_skillEffectAtked;
    private short[][][] step_actionAtked;
    private short[][] step_allDieEffect;
    private short[][] step_allDieEffectAtked;
    private byte[] step_skillEffectStop;
    private boolean isPlayExtraAv;
    private short[][] step_AnimalEffect;
    private short[][] step_AnimalEffectAtked;
    private short[][][] step_playAnimal;
    private byte[] step_actionStop;
    private byte[] sign_actionStop;
    private short[][][] step_action;
    private byte[] skEffSkillNumbers;
    private byte[] actionSkillNumbers;
    private byte[] sign_skillEffectStop;
    private Animate av_winStar;
    private String[] avPicName;
    private Image backImg;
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
    private int xStartPos_headImgOfPLAY_Tgcc_start;
    private int xEndPos_headImgOfPLAY_Tgcc_start;
    private Image img_headOfPLAY_Tgcc_start;
    private Image img_AnimalPlayBg;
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
    private String[][] strArr_LvUpInfo;
    Animate btMenu;
    private Image img_arrowLR;
    private int bg2X;
    private byte[] menuId;
    private short[] index_infoShow;
    private long[] time_curInfoShow;
    ScrollPan skillOrItemPans;
    private Animate av_fp;
    private Animate av_fp1;
    MySprite curRole;
    private MySprite curEnemy;
    private MySprite curShowBigFaceRole;
    private BloodNumber[] bloodNumberArr;
    private BloodNumber[] bloodNumberArr1;
    private boolean turnTimerOn;
    private boolean turnTimerOnAnimalPlay;
    private boolean turnTimerOnAllDie;
    short[][] lvOfBattleOver;
    private String msg;
    boolean isOpened;
    private boolean isAskRevival;
    private boolean isAskBuyLvLimit;
    byte enemyCount;
    short[] enemyIds;
    MySprite[] enemySprite;
    static Image img_blackBg;
    private Image finger;
    private boolean isCrit;
    static byte menuIndex = 0;
    static byte bState = 0;
    static byte comState = 0;
    static byte index_skillOrTgccType = 0;
    static int lostMoneyCount = 0;
    private byte shock = 0;
    private long time_drawCritNum;
    private boolean isDrawCritNum;
    Image backImg_h;
    private EcEffect[] enemyEcEffectArr;
    private boolean cityShock = false;

    private boolean spectialEffectCityShock = false;
    private byte yOffSet_cityShock = 0;
    private int colorTimeCount;
    private int colorIndex;
    private int speed_move;
    private int time_stopInMiddlePos;
    boolean bossBattle;
    static boolean openDieOut = true;
    boolean autoBattle;
    ColorfulText battleOverInfo;

    private boolean visible = false;
    /**
     * The step counters start at -1, which is the value before any action or skill-effect step has
     * begun.
     */
    public Battle() {
menuId = new byte[]{1, 2, 3, 4, 5, 6};
counter_actionStep = -1;
counter_skillEffectStep = -1;
}

    /**
     * Only the state is set here. The battle counts as loading until state becomes ST_GAMEING
     * elsewhere.
     */
    public void start() {
        loading = new Loading();
        state = ST_LOADING;
        loading.start();
    }

    /**
     * Any exception during loading is swallowed, and the method then returns false. Callers should
     * test the result rather than expect an exception.
     */
    public boolean init() {
        boolean loadOK = false;
        try {
            // Pooled images are dropped before loading so the battle assets have room. This is
            // done again once loading ends.
            if (Config.isClearPool) {
                Package.clearCache();
                Pool.clearAll();
            }
            if (Config.moreSleep) {
                try {
                    System.gc();
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }

            loadCommandResource();
            loading.loadingPercent = 20;


            //背景
            if (SceneCanvas.self.game.bBgPath != null && !SceneCanvas.self.game.bBgPath.equals("")) {
                if (SceneCanvas.self.game.bBgPath.endsWith(".map")) {
                    backImg = Tools.getImageByMap(SceneCanvas.self.game.bBgPath);

                } else {
                    backImg = Pool.getImageFromPool(SceneCanvas.self.game.bBgPath, 0);
                } //这里加载背景
            }

            if (SceneCanvas.self.game.bBgAvImgPath != null) {
                // Only the first path's extension is checked, so every entry is handled as .av or
                // every entry as an image. bBgAvImgPos needs one x,y pair for each .av path.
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
            // These arrays are filled directly only for a single role. For two or three roles they
            // are replaced by the parsed arrays.
            short[] roleX = new short[roles.length];
            short[] roleY = new short[roles.length];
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
                // The default enemy cap depends on screen height: 240 or more allows 3, 204 to 239
                // allows 2, anything smaller allows 1. A positive sceneEnemyCount replaces this
                // cap.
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

                // rnd runs from 0 to 99. With maxCount 3, values 81..99 and 0..10 give 3 enemies
                // (30%), 41..80 give 2 (40%) and 11..40 give 1 (30%). The count is never reduced
                // below 1 when the cap is small.
                int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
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
                    if (enemyRnd != null) {
                        short[] allowAppearEnemyNums = null;
                        // A single roll is made, and every entry whose threshold is at least that
                        // roll becomes a candidate. Example: with thresholds {100, 50} and a roll
                        // of 70, only the first enemy qualifies. enemyRnd must not be longer than
                        // sceneEnemyNums.
                        int ernd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
                        for (byte k = 0; k < enemyRnd.length; k++) {
                            if (ernd <= enemyRnd[k]) {
                                allowAppearEnemyNums = Tools.addToShortArr(allowAppearEnemyNums, sceneEnemyNums[k]);
                            }
                        }
                        if (allowAppearEnemyNums != null) {
                            // value is the number of candidates minus the wanted count. Example: 1
                            // candidate with enemyCount 3 gives -2, so the last two entries of
                            // sceneEnemyNums are added.
                            int value = allowAppearEnemyNums.length - enemyCount;
                            if (value < 0) {
                                for (byte k = 0; k < Math.abs(value); k++) {
                                    // Guards the index from the end of the list, so a shortfall
                                    // larger than the list only adds what exists.
                                    if (sceneEnemyNums.length - 1 - k >= 0 && sceneEnemyNums.length - 1 - k < sceneEnemyNums.length) {
                                        allowAppearEnemyNums = Tools.addToShortArr(allowAppearEnemyNums, sceneEnemyNums[sceneEnemyNums.length - 1 - k]);
                                    }
                                }
                            } else if (value > 0) {
                                // When there are too many candidates, entries are removed using
                                // ids taken from the end of sceneEnemyNums, not from the candidate
                                // list.
                                for (byte k = 0; k < Math.abs(value); k++) {
                                    if (sceneEnemyNums.length - 1 - k >= 0 && sceneEnemyNums.length - 1 - k < sceneEnemyNums.length) {
                                        allowAppearEnemyNums = Tools.removeOneFromShortArr(allowAppearEnemyNums, sceneEnemyNums[sceneEnemyNums.length - 1 - k]);
                                    }
                                }
                            }
                            enemyIds = allowAppearEnemyNums;
                            // The final count follows the resulting array, which may differ from
                            // the rolled enemyCount.
                            enemyCount = (byte) enemyIds.length;
                        }
                    }
                    // Used when there are no rarity thresholds or no id passed its threshold. Ids
                    // are drawn with replacement, so the same enemy can appear more than once.
                    if (enemyIds == null) {
                        for (byte i = 0; i < enemyCount; i++) {
                            byte eIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % sceneEnemyNums.length);
                            enemyIds = Tools.addToShortArr(enemyIds, sceneEnemyNums[eIndex]);
                        }
                    }
                }
            } else {
                // A preset enemy list fixes the count and skips all rolling.
                enemyCount = (byte) enemyIds.length;
            }

            //排列怪物位置
            short[] enemyX = null;
            short[] enemyY = null;
            // Position layouts exist only for one, two or three enemies.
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
            Enemy.readEnemyData();
            // The sprite array matches enemyIds, so its length and enemyCount are the same.
            enemySprite = new MySprite[enemyIds.length];
            loading.loadingPercent = 50;
            byte i;
            for (i = 0; i < enemyIds.length; i++) {
                enemySprite[i] = null;
                short enemyNumberIndex = Enemy.getEnNumberIndex(enemyIds[i]);
                // A negative index means the id has no entry in the enemy table. That slot stays
                // null.
                if (enemyNumberIndex >= 0) {
                    String path = "/enemy/" + Enemy.enBodyPathArr[enemyNumberIndex];
                    if (path.endsWith(".av")) {

                        enemySprite[i] = new MySprite();
                        enemySprite[i].type = 1;
                        enemySprite[i].battleani = new Animate();
                        enemySprite[i].battleani.readFile(path, "pics", 0);
                        // A random start frame keeps several copies of the same enemy from
                        // animating in step.
                        int startFrame = Math.abs(SceneCanvas.ran.nextInt()) % enemySprite[i].battleani.getFrameLength();
                        enemySprite[i].setFrame(startFrame);
                        enemySprite[i].updateSize();
                        enemySprite[i].id = enemyIds[i];
                        // The battle size comes from block 1 of frame 0 as {x, y, width, height}.
                        // If that block is absent, the size keeps its earlier value.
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
            for (i = 0; i < roles.length; i++) {
                // Face image paths are built from the role id. For id 2, for example, the small
                // face is "/battle/240head02s.png".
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
                    // Only skills flagged 1 in battleSkArr that have a level above 0 are usable in
                    // battle. battleRealSkill stays null when none qualify.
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
            // Command input starts with the first party member, so roles must hold at least one
            // sprite.
            curRole = roles[0];
            curShowBigFaceRole = roles[0];


            loading.loadingPercent = 90;
            autoBattle = false;
            // Enemy table data is released once every sprite has built its own Enemy.
            Enemy.clearData();
            // Each battle opens in the action-timing phase.
            bState = Battle.B_ACTION_TIMING;

            Main.self.playMusic(GameData.BATTLE_MUSIC, -1, Config.musicVolumn);
            loading.loadingPercent = 100;

            // Images already assigned to fields remain referenced. Clearing the pool again here
            // drops only the pool's own copies.
            if (Config.isClearPool) {
                Package.clearCache();
                Pool.clearAll();
            }
            // The fp spent in battle is counted from zero in each fight.
            GameData.fp_battleUse = 0;
            loadOK = true;
        } catch (Exception e) {
        }
        return loadOK;
    }

    /**
     * Toggles the finger pointer offset between 0 and 3 pixels, so repeated calls make it jitter.
     */
    private void fingerShock() {
        if (shock == 0) {
            shock = 3;
        } else {
            shock = 0;
        }
    }

    /**
     * Resets every per-battle field on the roles so the next battle starts from menu entry 1, the
     * first skill and item, and a waiting action state. The face images are released here.
     */
    public void close() {
        visible = false;
        for (byte i = 0; roles != null && i < roles.length; i++) {
            roles[i].battleani = null;
            roles[i].playerNextAct = 0;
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
        // roles and enemySprite must be assigned again before the next init(), because init()
        // reads roles.length.
        roles = null;
        enemySprite = null;
        battleNameImg = null;
        SceneCanvas.self.game.shop = null;
        Enemy.enAtkScript = null;
        if (Config.isClearPool) {
            // The number images used for damage display are reloaded by loadCommandResource on the
            // next battle.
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
        // Builds the battle menu before any of the images are loaded.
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

}
