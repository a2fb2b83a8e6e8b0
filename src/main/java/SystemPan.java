/*
 * Runs the game's system menu: a bar of nine entries and the pages it opens for status, equipment,
 * skills, combos, goods, animals, tasks, reputation, settings and point allocation. chooseMenu
 * turns the chosen bar entry into opState and calls init, which loads that page's images through
 * loadCommonData, builds its scroll lists and sets the first viewTag. paint then runs once per
 * frame, picking a draw method by opState and viewTag, and ends by calling turnTimer, which drives
 * the looping skill preview that loadSkillAv prepares and drawSkillAv plays. Much of the state is
 * static and read by other classes, notably roles, roleIndex, listPan, operateItemArr and the
 * lazily built text boxes infoText and scrollNoteText. Equipment changes move Equip objects
 * between a role's equip slots and GameData.realEquipInBag, call GameData.updateRoleData and then
 * rebuild the affected list.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class SystemPan {

    /**
     * The OP_ values are what opState holds: init, paint and loadCommonData all branch on them.
     * They are not the same numbers as the MENU_ positions below, so chooseMenu translates one
     * into the other.
     */
    static final byte OP_CHOOSEMENU = 1;// 选主菜单操作
    static final byte OP_STATUS_VIEW = 2;
    static final byte OP_SKILL_CHOOSESKILL = 3;
    static final byte OP_EQUIP_CHOOSEEQUIP = 4;
    static final byte OP_Goods = 5;
    static final byte OP_Animal = 6;
    static final byte OP_TASK_VIEW = 7;
    static final byte OP_SETUP_CHOOSE = 8;
    static final byte OP_success = 9;
    static final byte OP_addSomePoints = 10;
    static final byte OP_TGCC = 11;

    /**
     * MENU_ values are positions on the main menu bar. drawMenu draws frame i of img_menuIcon and
     * img_menuName for position i, so these numbers must follow the frame order inside those two
     * images. nextChoice and prevChoice keep selectedMenu in 0..8.
     */
    private static final byte MENU_STATUS = 0;
    private static final byte MENU_EQUIP = 1;
    private static final byte MENU_SKILL = 2;
    private static final byte MENU_TGCC = 3;
    private static final byte MENU_ITEM = 4;
    private static final byte MENU_Animal = 5;
    private static final byte MENU_TASK = 6;
    private static final byte MENU_success = 7;
    private static final byte MENU_SETUP = 8;

    /**
     * drawMenu uses a literal frame count of 9 and nextChoice/prevChoice wrap at the literal 8, so
     * a change to the number of entries has to be made in those places too.
     */
    private static final byte totalMenuN = 9;

    /**
     * Horizontal shift, zero or negative, applied by drawEquipItem to the contents of the selected
     * row. updataScroll moves it one pixel per call, so long equipment names slide left and then
     * snap back. Because it is static, every screen that draws a selected equipment row uses the
     * same value.
     */
    private static short scrollXOffset;// 文字滚动的偏移值
    /**
     * Counts updataScroll calls spent waiting before the text starts to slide, or before it snaps
     * back to the start.
     */
    private static short scrollDelay;// 文字滚动延迟
    /**
     * Reset to 8 on each updataScroll call, so the wait is always eight calls.
     */
    private static short maxScrollDelay;// 文字滚动的最长延迟

    //用于事件的标志
    static byte viewTag;
    /**
     * The viewTag values split a page into sub-views. Equipment uses 3 to 5, goods 6 to 11,
     * settings 12 to 17, animals 18 and 19, combos 20 to 22, and tasks and reputation 23 and 24.
     * init picks the first view for each page, and paint and the draw methods branch on the
     * current one.
     */
    static final byte view_skill_choose = 1;
    static final byte view_skillNote = 2;
    static final byte view_equip = 3;
    static final byte view_equip_replacePan = 4;
    static final byte view_equip_replace_note = 5;
    static final byte view_goods_type_choose = 6;
    static final byte view_goods_equip = 7;
    static final byte view_goods_item = 8;
    static final byte view_goods_special = 9;
    static final byte view_goods_choose_role_equip = 10;
    static final byte view_goods_choose_role_item = 11;
    static final byte view_setup_normal = 12;
    static final byte view_game_set = 13;
    static final byte view_setup_helpItem = 14;
    static final byte view_setup_save = 15;
    static final byte view_setup_load = 16;
    static final byte view_setup_help = 17;
    static final byte view_artifacts_list = 18;
    static final byte view_artifacts_put_on = 19;
    static final byte view_tgcc_list = 20;
    static final byte view_tgcc_setSkill = 21;
    static final byte view_tgcc_setName = 22;
    static final byte view_taskView = 23;
    static final byte view_taskConfirm = 24;

    /**
     * The flashing confirm button on the point page. It is read from its .av file the first time
     * loadCommonData runs for OP_addSomePoints, and drawAddSomePoints draws it only when some
     * points have been assigned.
     */
    private Animate av_buttonAddPoint;
    /**
     * Index of the leftmost menu entry on screen. drawMenu moves it just far enough that
     * selectedMenu stays inside the visible window.
     */
    private byte firstMenu = 0;

    // ===========================通用数据=================

    Loading loading;
    /**
     * init holds this false while it loads, and paint draws nothing until it turns true, so a
     * half-built page is never shown.
     */
    boolean visible = false; // 内容是否显示
    /**
     * Holds the help topic titles. It runs parallel to allHelpArr, which holds the bodies at the
     * same index. readHelpData fills both from the help file.
     */
    private String[] helpMenu;
    ColorfulText helpText;
    private String[] allHelpArr;
    
    /**
     * Height of one label in menuWords, which stacks five labels vertically. It is set when
     * menuWords is loaded, and shuxingW holds the label width.
     */
    private int shuxingH;
    private int shuxingW;
    
    // ==========================主菜单数据===============
    static Image img_menuBg;

    /**
     * The menu bar's name and icon images each hold nine frames, one per MENU_ position. The arrow
     * image holds the left arrow in its first half and the right arrow in its second half.
     */
    private Image img_menuName, img_menuIcon, img_arrowLeftRight,
            img_smallArrow;

    static Image img_menuBg_h;

    /**
     * The img_sysBg images are the background layers that drawSysBgImg loads on first use. They
     * are static and shared by every page, and clearStaticImg releases them.
     */
    private static Image img_sysBg0;

    private static Image img_sysBg1;

    private static Image img_sysBg2;

    private static Image img_sysBg3;

    private static Image img_sysBg4;

    private static Image img_equipNoteBg;

    private static Image img_tipsBg;

    /**
     * arrow06 holds the four corners of the selection frame as a 2x2 grid of frames. arrow03 is
     * the small rising arrow, and arrow3OffY stores its current lift for each attribute in
     * drawNumberChanging.
     */
    static Image arrow06, arrow03;

    static short[] arrow3OffY;

    private Image menuWords;

    //==========================属性菜单数据=============
    private Image img_lrArrow, img_lv, img_XJ;

    private Image img_title_task;

    private Image img_title_AddSomePoints;

    private Image img_taskType;

    private Image img_taskicon;

    private Image img_title_success;

    private Image img_successType;

    private Image img_successicon;

    private Image img_yueli;

    private Image img_title_equip;

    private Image img_title_zhuangtai;

    private Image img_title_goods;

    private Image img_title_sys;

    private Image img_bady;

    private Image img_title_animal;

    private Image img_title_tgcc;

    private Image img_title_skill;

    /**
     * Indexes into roles giving the possible targets when an item or equipment is used from the
     * goods page. Entry [useItemChooseRoleIndex] is the role on screen, and entry [0] is the one
     * the equipment checks and swaps act on. returnGoodsState clears it.
     */
    byte[] targetRoleIndex;// 物品选择用

    /* 人物属性菜单数据 */
    private short counter_actionStep;
    /**
     * These fields drive the skill preview. step_action[phase] holds the step rows for one phase
     * of the role's motion, and the first value of each row is compared with the counters. The
     * phase fields say which block is playing, and the counters say how far in it is.
     * len_srcStepAction1 holds the length of step_action[1] before loadSkillAv stretched it, so
     * drawSkillAv can wrap the counter with it.
     */
    private short counter_skillEffectStep;
    private short[][][] step_action;
    private short[][][] step_skillEffect;
    private byte phase_action;
    private byte phase_skillEffect;
    private byte len_srcStepAction1;
    /**
     * One effect animation per effect phase. For a combo it is indexed the same way as
     * step_skillEffect.
     */
    private Animate[] skillEffect;
    private Animate av_Animal;

    /* 人物装备菜单数据 */

    ScrollPan bagEquipPans[];

    /**
     * Stat index passed to equipSort by initBagEquipPan: 0 hp, 1 mp, 2 atk, 3 def, 4 speed, 5
     * dodge, 6 crit. It starts at 0, so bag lists are ordered by hp unless something sets it.
     */
    byte sortType;

    //===============================物品,秘器界面===============
    byte goodsTypeChooseIndex;
    /**
     * returnGoodsState stores the last item or equipment target here, as an index into roles,
     * before it clears targetRoleIndex.
     */
    static byte lastUseObjectIndex;
    /**
     * Labels for the three goods tabs, in the same order as the goods_Type_ constants and the
     * frames of img_goodsType.
     */
    String[] goodsTopList = {"\u9053\u5177", "\u88c5\u5907", "\u7279\u6b8a"};

    /**
     * The three goods lists split the bag. itemPans and specialPans divide the items by type, and
     * goodsEquipPans holds every bagged equipment from all slots.
     */
    ScrollPan itemPans;
    ScrollPan goodsEquipPans;
    ScrollPan specialPans;

    /**
     * When set, init fills the settings list with a different set of six entries instead of the
     * save, load, settings and help entries.
     */
    static boolean isShowShop;
    /**
     * While set, drawNameLv and drawTGCC leave out the star and pound icons, the arrows and the
     * selection frame, so a popup is not mixed with controls that cannot be used.
     */
    boolean isShowPopUpBox;// 是否显示对话框
    String[] setupMenu;

    /**
     * These three arrays are indexed by attribute and read by drawNumberChanging. baseNumber is
     * the value before the gain, addNumber is the whole gain, and tempAddNumber is how much of the
     * gain is shown so far. clearNumberChangingData nulls all three.
     */
    static int[] baseNumber;
    static int[] addNumber;
    static int[] tempAddNumber;
    private Image img_name, img_money, img_0sort, img_rongliang;// 名字,金钱,0级装备,容量
    private Image img_goodsType;
    Image img_slopingLine1, img_slopingLine2, img_slopingLine3;

    private Image img_slopingLine4, img_numBg, img_skillUpCondition,
            img_skillUpConditionBg;

    //五行图片
    private Image img_skillFiveElements;

    /**
     * img1_Pro stacks five frames, one per base attribute row of the point page. img2_Pro stacks
     * seven frames, one per derived stat in the order hp, mp, atk, def, speed, dodge, crit.
     */
    private Image img1_Pro, img2_Pro;
    private Image img_skillUpConditionOk;
    /**
     * img1_pr is the status page panel, and the five base attribute numbers are laid over it.
     * img_xiuWei is the label for the remaining points on the point page.
     */
    private Image img1_pr, img_xiuWei;
    private Image img_arrowUpDown, img_equipBg, img_equipPosNameBg,
            img_equipPosName;// 上下箭头,装备背景,装备分类名背景,装备分类名

    private Image img_tgccExp;

    private Image img_tgcc1234;

    private Image img_tgccChangeName;

    private Image img_Fp;

    private Image img_animalAddAbility;

    /**
     * hpMpBarImg stacks three bar colours, for hp, mp and exp, and barBgImg is the groove behind
     * them. drawHPMPBar loads both, along with the label and slash images, the first time it runs.
     */
    Image hpMpBarImg, barBgImg;

    private Image img_skillRangeWord, img_skillMpWord, img_skillLvWord,
            img_skillNeedRoleLvWord;

    private Image img_animalUseState, img_animalUseState1;

    private Animate av_buttonSkUp;
    //秘器选技能
    ScrollPan pan_tgccSetSkill;

    /**
     * The socket list for the equipment shown in the view_equip_replace_note view. It is static so
     * that initEquipHolePan, which is also static, can rebuild it. drawEquip shows it only when it
     * is not null.
     */
    static ScrollPan equipHolePan;

    ScrollPan taskPan;
    Image img_hpMpExp;

    /**
     * Which of the current role's animal entries is shown. The page number on the animal page
     * counts it from 1.
     */
    static byte index_animal;

    /**
     * turnTimerOn is true while the preview plays. When both the motion and the effects finish,
     * drawSkillAv clears it and puts the stop time in time_stop. turnTimer waits 1500 ms after
     * that and then restarts the preview from phase 0.
     */
    boolean turnTimerOn;

    long time_stop;

    /**
     * One level-up effect per attribute index. drawNumberChanging plays each one once and hides it
     * after its last frame.
     */
    static Animate[] levelup01;

    /**
     * A one-shot switch. The next replaceEquipOfSms or replaceGoodsEquip clears haveCondition on
     * the equipment being put on and turns this flag off again.
     */
    boolean cancelCondition;


    /**
     * Position inside targetRoleIndex of the role shown while a target is being chosen.
     */
    static byte useItemChooseRoleIndex;// 标志使用物品时选人
    
    /**
     * How many menu icons fit between the arrows. drawMenu computes it each frame from the icon
     * width, capped at nine.
     */
    private byte drawMenuCount;

    /**
     * Logical size of the system pages. Layout code tests for exactly 360x360 and 320x240 to
     * adjust offsets, and falls back to its base values for any other size. height1 is used only
     * to centre the background.
     */
    static int width = 320;
    static int height = 240;

    static int width1 = 320;
    static int height1 = 270;


    /**
     * index_tgcc picks which of role.tgcc is shown. index_tgccSkill is the selected skill slot
     * inside it, and drawTGCC scrolls its slot window to keep that slot visible.
     */
    static byte index_tgcc;

    static byte index_tgccSkill;

    /**
     * numArr1_addPoint holds the points assigned this time to each of the five base attributes, in
     * row order. numArr2_addPoint holds the resulting rise of each of the seven derived stats,
     * indexed hp, mp, atk, def, speed, dodge, crit. addPointForRole nulls both after it commits
     * them.
     */
    static int[] numArr1_addPoint;
    static int[] numArr2_addPoint;

    /**
     * Either 0 or 1 for the current frame, and added to or subtracted from arrow positions so they
     * jump by one pixel. paint sets it to 1 when threadStep is a multiple of hz1_shock: with 5,
     * steps 10 and 15 give 1 and steps 11 to 14 give 0.
     */
    static byte waveLength_shock;
    static byte hz1_shock = 5;
    /**
     * isNumChangingOver[i] turns true when drawNumberChanging has finished both the count-up and
     * the level-up effect for attribute i.
     */
    static boolean isNumberChanging;
    static boolean[] isNumChangingOver;
    /**
     * The page now shown. chooseMenu sets it from the menu bar, and init and paint branch on it.
     */
    static byte opState;
    /**
     * The shared scrolling detail box. The first draw that finds it null creates it at its own
     * spot and fills it with the current selection. Later draws reuse it as is, so code that
     * changes the selection must set it to null to get new text.
     */
    static ColorfulText infoText;
    /**
     * The single-column list used by the settings menu and the help topics. initSelecteList
     * replaces it, and drawSelecteList and drawSys paint it.
     */
    static ScrollPan listPan;
    /**
     * Selected tab on the task and reputation pages. initTaskPan matches task type taskTypeIndex+1
     * for tasks and taskTypeIndex+3 for reputation, so tab 1 of reputation lists type 4.
     */
    static byte taskTypeIndex;
    /**
     * Runs parallel to taskPan, so row i describes curShowTasks[i]. drawSuccess reads the selected
     * task from here.
     */
    Task[] curShowTasks;
    /**
     * Which save slot GameData.drawRmsRecord highlights in the save and load views.
     */
    byte saveIndex;
    /**
     * The hint ticker at the bottom of the screen. drawScrollNote builds it from the first
     * non-empty note and then only redraws it. init sets it to null so that each page builds its
     * own.
     */
    static ColorfulText scrollNoteText;

    /**
     * Tab indices for goodsTypeChooseIndex, matching the order of goodsTopList.
     */
    static final byte goods_Type_Item = 0;
    static final byte goods_Type_Equip = 1;
    static final byte goods_Type_special = 2;

    // 按当前操作状态加载所需图片，已加载的不再重复读取
    private void loadCommonData() {
        // The status, point, equipment, skill, combo, goods and animal pages all call drawNameLv,
        // which needs the level image and the star/pound image. Every group below loads only while
        // one key field of the group is null, and that field is loaded with the rest of its group,
        // so each group is read once.
        if (opState == OP_STATUS_VIEW || opState == OP_addSomePoints || opState == OP_EQUIP_CHOOSEEQUIP
                || opState == OP_SKILL_CHOOSESKILL || opState == OP_TGCC || opState == OP_Goods
                || opState == OP_Animal) {
            if (img_lv == null) {
                img_lv = Pool.getImageFromPool("/sys/240menulv01.png", 0);
            }
            if (img_XJ == null) {
                img_XJ = Pool.getImageFromPool("/sys/240menuar04.png", 0);
            }
        }
        if ((opState == OP_Goods || opState == OP_TASK_VIEW || opState == OP_success) && img_lrArrow == null) {
            img_lrArrow = Pool.getImageFromPool("/sys/240menuar01.png", 0);
        }
        // The menu bar images. img_menuName decides for all three, since they are always loaded
        // together.
        if (opState == OP_CHOOSEMENU) {
            if (img_menuName == null) {
                img_menuName = Pool.getImageFromPool("/sys/menubn03.png", 0);
                img_menuIcon = Pool.getImageFromPool("/sys/menubn01.png", 0);
                img_arrowLeftRight = Pool.getImageFromPool("/sys/240menuar03.png", 0);
            }
        } else if (opState != OP_STATUS_VIEW && opState != OP_Goods) {
            if (opState == OP_addSomePoints && img_xiuWei == null) {
                img_xiuWei = Pool.getImageFromPool("/sys/240menust16.png", 0);
                img_numBg = Pool.getImageFromPool("/sys/240menufr02.png", 0);
                img1_Pro = Pool.getImageFromPool("/sys/240menust17.png", 0);
                img2_Pro = Pool.getImageFromPool("/sys/240menust15.png", 0);
                av_buttonAddPoint = new Animate();
                av_buttonAddPoint.readFile("/sys/menuy01.av", "/sys/pics", 0);
                img_title_AddSomePoints = Pool.getImageFromPool("/sys/240menup01.png", 0);
            }
        } else if (img_title_zhuangtai == null) {
            img_title_zhuangtai = Pool.getImageFromPool("/sys/240menup01.png", 0);
            if (img1_pr == null) {
                img1_pr = Pool.getImageFromPool("/sys/240menust01.png", 0);
            }
        }
        // Equipment and goods skip to the last branch, because goods can show drawEquip when
        // equipment is put on a role. The other pages each load their own group, checked by one
        // key field.
        if (opState != OP_EQUIP_CHOOSEEQUIP && opState != OP_Goods) {
            if (opState == OP_SKILL_CHOOSESKILL) {
                if (img_skillFiveElements == null) {
                    img_skillFiveElements = Pool.getImageFromPool("/sys/240menust19.png", 0);
                    img_arrowLeftRight = Pool.getImageFromPool("/sys/240menuar03.png", 0);
                    img_slopingLine4 = Pool.getImageFromPool("/sys/240menunum09.png", 0);
                    img_skillUpCondition = Pool.getImageFromPool("/sys/240menust07.png", 0);
                    img_skillUpConditionBg = Pool.getImageFromPool("/sys/240menust06.png", 0);
                    img_numBg = Pool.getImageFromPool("/sys/240menufr02.png", 0);
                    img_skillUpConditionOk = Pool.getImageFromPool("/sys/240menust18.png", 0);
                    av_buttonSkUp = new Animate();
                    av_buttonSkUp.readFile("/sys/menuy02.av", "/sys/pics", 0);
                    img_title_skill = Pool.getImageFromPool("/sys/240menup03.png", 0);
                    img_skillRangeWord = Pool.getImageFromPool("/sys/240menust21.png", 0);
                    img_skillLvWord = Pool.getImageFromPool("/sys/240menust20.png", 0);
                    img_skillNeedRoleLvWord = Pool.getImageFromPool("/sys/240menust24.png", 0);
                    img_skillMpWord = Pool.getImageFromPool("/battle/240menust34.png", 0);
                    // Digit strips 7 and 8 draw the MP cost and the start speed on both the skill
                    // and combo pages.
                    MyTools.loadNumberImg(7);
                    MyTools.loadNumberImg(8);
                }
            } else if (opState == OP_TGCC) {
                if (img_tgccExp == null) {
                    img_equipBg = Pool.getImageFromPool("/sys/240menust09.png", 0);
                    img_equipPosNameBg = Pool.getImageFromPool("/sys/240menust10.png", 0);
                    img_tgccExp = Pool.getImageFromPool("/sys/240menust13.png", 0);
                    img_tgcc1234 = Pool.getImageFromPool("/sys/240menust11.png", 0);
                    img_tgccChangeName = Pool.getImageFromPool("/sys/240menust12.png", 0);
                    img_arrowUpDown = Pool.getImageFromPool("/sys/240menuar02.png", 0);
                    img_arrowLeftRight = Pool.getImageFromPool("/sys/240menuar03.png", 0);
                    img_slopingLine4 = Pool.getImageFromPool("/sys/240menunum09.png", 0);
                    img_title_tgcc = Pool.getImageFromPool("/sys/240menup04.png", 0);
                    img_skillMpWord = Pool.getImageFromPool("/battle/240menust34.png", 0);
                    MyTools.loadNumberImg(7);
                    MyTools.loadNumberImg(8);
                }
            } else if (opState == OP_Animal) {
                if (img_Fp == null) {
                    img_Fp = Pool.getImageFromPool("/sys/240menust28.png", 0);
                    img_arrowLeftRight = Pool.getImageFromPool("/sys/240menuar03.png", 0);
                    img_slopingLine4 = Pool.getImageFromPool("/sys/240menunum09.png", 0);
                    img_animalAddAbility = Pool.getImageFromPool("/sys/240menust08.png", 0);
                    img_skillUpConditionBg = Pool.getImageFromPool("/sys/240menust06.png", 0);
                    img_animalUseState = Pool.getImageFromPool("/sys/240menust60.png", 0);
                    img_animalUseState1 = Pool.getImageFromPool("/sys/240menust61.png", 0);
                    img2_Pro = Pool.getImageFromPool("/sys/240menust15.png", 0);
                    img_title_animal = Pool.getImageFromPool("/sys/240menup05.png", 0);
                }
            } else if (opState != OP_TASK_VIEW && opState != OP_success) {
                if (opState == OP_SETUP_CHOOSE && img_title_sys == null) {
                    img_title_sys = Pool.getImageFromPool("/sys/240menup07.png", 0);
                }
            } else {
                if (opState == OP_TASK_VIEW && img_title_task == null) {
                    img_taskicon = Pool.getImageFromPool("/sys/icon01.png", 0);
                    img_taskType = Pool.getImageFromPool("/sys/240menust50.png", 0);
                    img_title_task = Pool.getImageFromPool("/sys/240menup12.png", 0);
                } else if (opState == OP_success && img_title_success == null) {
                    img_title_success = Pool.getImageFromPool("/sys/240menup13.png", 0);
                    img_successType = Pool.getImageFromPool("/sys/240menust51.png", 0);
                    img_successicon = Pool.getImageFromPool("/sys/240menust52.png", 0);
                    img_yueli = Pool.getImageFromPool("/sys/240menust53.png", 0);
                }
                // Shared by the task and success pages, so it is loaded once, whichever of the two
                // opens first. The equipment page loads img_arrowUpDown too, so the slash is
                // checked as well.
                if (img_arrowUpDown == null || img_slopingLine4 == null) {
                    img_arrowUpDown = Pool.getImageFromPool("/sys/240menuar02.png", 0);
                    img_slopingLine4 = Pool.getImageFromPool("/sys/240menunum09.png", 0);
                    img_equipPosNameBg = Pool.getImageFromPool("/sys/240menust10.png", 0);
                    img_equipBg = Pool.getImageFromPool("/sys/240menust09.png", 0);
                }
            }
        } else {
            if (img_equipPosName == null) {
                img_equipPosName = Pool.getImageFromPool("/sys/240menust30.png", 0);
                img_equipBg = Pool.getImageFromPool("/sys/240menust09.png", 0);
                img_equipPosNameBg = Pool.getImageFromPool("/sys/240menust10.png", 0);
                img_arrowUpDown = Pool.getImageFromPool("/sys/240menuar02.png", 0);
                img2_Pro = Pool.getImageFromPool("/sys/240menust15.png", 0);
                img_smallArrow = Pool.getImageFromPool("/sys/240menuar08.png", 0);
                img_0sort = Pool.getImageFromPool("/sys/240menust31.png", 0);
                img_title_equip = Pool.getImageFromPool("/sys/240menup02.png", 0);
            }
            if (img_goodsType == null) {
                img_goodsType = Pool.getImageFromPool("/sys/240menust41.png", 0);
                img_money = Pool.getImageFromPool("/sys/240menust38.png", 0);
                img_rongliang = Pool.getImageFromPool("/sys/240menust42.png", 0);
            }
            if (opState == OP_Goods && img_title_goods == null) {
                img_title_goods = Pool.getImageFromPool("/sys/240menup10.png", 0);
            }
        }
        // Digit strips 1 to 5 are requested on every page. drawHPMPBar uses strips 1 to 3,
        // drawNameLv strip 3, the attribute numbers strip 4, and page counters and stats strip 5.
        MyTools.loadNumberImg(1);
        MyTools.loadNumberImg(2);
        MyTools.loadNumberImg(3);
        MyTools.loadNumberImg(4);
        MyTools.loadNumberImg(5);
        // menuWords holds five labels stacked vertically, so one label is a fifth of the height: a
        // 150 px image gives shuxingH 30.
        if ((opState == OP_STATUS_VIEW || opState == OP_Goods) && menuWords == null) {
            menuWords = Pool.getImageFromPool("/sys/240menust05.png", 0);
            shuxingW = menuWords.getWidth();
            shuxingH = menuWords.getHeight() / 5;
        }
    }

    /**
     * Prepares the page named by opState. It hides the page, loads images, builds the page's
     * lists, sets the first viewTag and then shows the page again. An exception ends it with
     * visible still false, which makes paint draw nothing for this page.
     */
    public void init() {
        try {
            scrollNoteText = null;
            visible = false;
            // When Config.isClearPool is set the image pool is emptied before and after loading.
            // Images already assigned to fields stay reachable through those fields.
            if (Config.isClearPool) {
                Pool.clearAll();
            }
            loadCommonData();
            // The menu and status pages need only images. Every other page also builds lists or
            // loads animations here.
            if (opState != OP_CHOOSEMENU && opState != OP_STATUS_VIEW) {
                if (opState == OP_SKILL_CHOOSESKILL) {
                    // The skill and combo pages load the preview for the current role. loadSkillAv
                    // reads index_curSkill or index_tgcc, so those must be set before this call.
                    loadSkillAv(roles[roleIndex]);
                } else if (opState == OP_EQUIP_CHOOSEEQUIP) {
                    Equip.readEquipData();
                    // equipIndex must be reset before initBagEquipPan, which builds the list for
                    // slot equipIndex.
                    equipIndex = 0;
                    initBagEquipPan();
                    viewTag = view_equip;
                } else if (opState == OP_Goods) {
                    // All three goods lists are built now, so switching tabs only changes which
                    // list drawGoods paints. showSelect false hides the highlight until the user
                    // enters a list.
                    initItemPan();
                    itemPans.showSelect = false;
                    initGoodsEquipPan();
                    goodsEquipPans.showSelect = false;
                    initSpecialPan();
                    specialPans.showSelect = false;
                    viewTag = view_goods_type_choose;
                } else if (opState == OP_TASK_VIEW) {
                    taskTypeIndex = 0;
                    initTaskPan(0);
                    viewTag = view_taskView;
                } else if (opState == OP_SETUP_CHOOSE) {
                    // The menu is collected in a Vector because its length varies. The shop set
                    // has six entries, and the normal set has five with Config.allowMusic and four
                    // without.
                    Vector v = new Vector();
                    if (isShowShop) {
                        v.addElement("\u8d2d\u4e70\u94f6\u4e24");
                        v.addElement("\u8d85\u503c\u670d\u52a1");
                        v.addElement("\u85cf\u7ecf\u9601");
                        v.addElement("\u793c\u5305\u5956\u52b1");
                        v.addElement("\u79ef\u5206");
                        v.addElement("\u8fd4\u56de\u6807\u9898");
                    } else {
                        v.addElement("\u50a8\u5b58\u8bb0\u5f55");
                        v.addElement("\u8bfb\u53d6\u8bb0\u5f55");
                        if (Config.allowMusic) {
                            v.addElement("\u6e38\u620f\u8bbe\u7f6e");
                        }
                        v.addElement("\u6e38\u620f\u5e2e\u52a9");
                        v.addElement("\u8fd4\u56de\u6807\u9898");
                    }
                    setupMenu = new String[v.size()];
                    for (byte i = 0; i < setupMenu.length; i++) {
                        setupMenu[i] = v.elementAt(i).toString();
                    }
                    // This replaces the static listPan, which is what drawSys paints in
                    // view_setup_normal.
                    initSelecteList(setupMenu, true, true);
                    viewTag = view_setup_normal;
                } else if (opState == OP_Animal) {
                    // The animal page needs av_Animal loaded before drawAnimal runs.
                    loadCurAnimalAni();
                    viewTag = view_artifacts_list;
                } else if (opState == OP_success) {
                    taskTypeIndex = 0;
                    // Reputation uses the same list view as tasks, with initTaskPan(1) choosing
                    // reputation types 3 to 5.
                    initTaskPan(1);
                    viewTag = view_taskView;
                } else if (opState == OP_TGCC) {
                    loadSkillAv(roles[roleIndex]);
                    viewTag = view_tgcc_list;
                }
            }
            visible = true;
            if (Config.isClearPool) {
                Pool.clearAll();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws one frame. While the buy-money overlay is active it replaces the system page
     * completely. Otherwise drawing waits until init has set visible, then picks a page by
     * opState.
     */
    public void paint(Graphics g) {
        try {
            if (SceneCanvas.self.game.isbuyMoney) {
                if (SceneCanvas.self.game.buymoney != null) {
                    SceneCanvas.self.game.buymoney.paint(g);
                }
            } else if (visible) {
                // 按固定频率产生抖动
                waveLength_shock = 0;
                // Example with hz1_shock 5: waveLength_shock is 1 on steps 0, 5, 10, and so on,
                // and 0 on the other four steps of each five.
                if (SceneCanvas.self.threadStep % hz1_shock == 0) {
                    waveLength_shock = 1;
                }
                if (opState == OP_CHOOSEMENU) {
                    drawMenu(g);
                } else if (opState == OP_STATUS_VIEW) {
                    drawProperty(g, roles[roleIndex]);
                } else if (opState == OP_SKILL_CHOOSESKILL) {
                    drawSkill(g, roles[roleIndex]);
                } else if (opState == OP_Goods) {
                    // The goods page draws its own lists for the tab and list views. The two
                    // target-choosing views reuse the status or equipment page instead, and any
                    // other viewTag draws nothing.
                    if (viewTag != view_goods_type_choose && viewTag != view_goods_equip
                            && viewTag != view_goods_item && viewTag != view_goods_special) {
                        if (viewTag == view_goods_choose_role_equip || viewTag == view_goods_choose_role_item) {
                            drawGoodsChooseRole(g);
                        }
                    } else {
                        drawGoods(g);
                    }
                } else if (opState == OP_EQUIP_CHOOSEEQUIP) {
                    drawEquip(g, roles[roleIndex]);
                } else if (opState == OP_TASK_VIEW) {
                    drawSuccess(g, 0);
                } else if (opState == OP_SETUP_CHOOSE) {
                    drawSys(g);
                } else if (opState == OP_Animal) {
                    drawAnimal(g, roles[roleIndex]);
                } else if (opState == OP_success) {
                    drawSuccess(g, 1);
                } else if (opState == OP_addSomePoints) {
                    drawAddSomePoints(g, roles[roleIndex]);
                } else if (opState == OP_TGCC) {
                    drawTGCC(g, roles[roleIndex]);
                }
                // Any number modulo 1 is 0, so turnTimer runs on every drawn frame and the preview
                // counters move one step per frame.
                if (SceneCanvas.self.threadStep % 1 == 0) {
                    turnTimer();
                }
            }
        } catch (Exception e) {
        }
    }

    // 绘制带三层边框的矩形背景
    public static void drawRectBg(Graphics g, int startX, int startY, int width, int height) {
        // Fills the box, then draws three outlines, each one pixel inside the last. drawRect
        // covers w+1 by h+1 pixels, which is why each size is reduced by one.
        g.setColor(16048833);
        g.fillRect(startX, startY, width, height);
        g.setColor(7297863);
        g.drawRect(startX, startY, width - 1, height - 1);
        g.setColor(16510955);
        g.drawRect(startX + 1, startY + 1, width - 2 - 1, height - 2 - 1);
        g.setColor(12426385);
        g.drawRect(startX + 2, startY + 2, width - 4 - 1, height - 4 - 1);
    }







    /**
     * The status page for one role. It draws the role portrait, the name and level line, three
     * bars, five base attributes around a panel and five derived stats in a column, and ends with
     * a hint. When the goods page is choosing an item target, the hint changes to say whether the
     * item affects one role or all of them.
     */
    private void drawProperty(Graphics g, MySprite role) {

        drawSysBgImg(g, false, img_title_zhuangtai);

        // The portrait path is built from role.id, so role 2 reads 240menuc02.jpg. It is fetched
        // from Pool on every frame.
        img_bady = Pool.getImageFromPool("/sys/240menuc0" + role.id + ".jpg", 0);
        int y_badyImg = 0;
        if(img_bady != null) {
            g.drawImage(img_bady, 0, y_badyImg, Graphics.LEFT | Graphics.TOP);
        }
        drawNameLv(g, role);

        {
            int x_hp = 124;
            int y_hp = 45;
            int x_mp = 125;
            int y_mp = 65;
            int x_exp = 126;
            int y_exp = 85;
            // The three bars share the same left edge and are spaced 20 px apart, each with its
            // own digit strip. drawHPMPBar picks hp, mp or exp from its last argument.
            drawHPMPBar(g, role, x_hp, y_hp, MyTools.num1, MyTools.num1, MyTools.num1W, MyTools.num1H, 1);
            drawHPMPBar(g, role, x_mp, y_mp, MyTools.num2, MyTools.num2, MyTools.num2W, MyTools.num2H, 2);
            drawHPMPBar(g, role, x_exp, y_exp, MyTools.num3, MyTools.num3, MyTools.num3W, MyTools.num3H, 3);
        }

        // 属性 1~5 数值显示
        int x_img1_pr = 20;
        // The base attribute panel is anchored at its bottom-left corner, 43 px above the bottom
        // of the page.
        int y_img1_pr = height - 43;
        if(img1_pr != null) {
            g.drawImage(img1_pr, x_img1_pr, y_img1_pr, Graphics.LEFT | Graphics.BOTTOM);
        }
        // Five (x, y) pairs giving where each number sits, measured from the panel's top-left
        // corner. For index 2 the number is centred at x = 20 + 73 + num4W/2 and its top is 99 px
        // below the top of the panel.
        short[] relativePos = new short[10];
        relativePos[0] = 49;    relativePos[1] = 30;
        relativePos[2] = 84;    relativePos[3] = 56;
        relativePos[4] = 73;    relativePos[5] = 99;
        relativePos[6] = 25;    relativePos[7] = 99;
        relativePos[8] = 14;    relativePos[9] = 56;
        for(byte index = 0; index < 5; index++) {
            int x_num = relativePos[index * 2] + x_img1_pr + MyTools.num4W / 2;
            int y_num = y_img1_pr - img1_pr.getHeight() + relativePos[index * 2 + 1];
            int num = 0;
            // index+7 is compared with 7..11, which maps indices 0..4 to getShowTotalPr1..Pr5 in
            // order.
            if(index + 7 == 7) {
                num = role.getShowTotalPr1();
            } else if(index + 7 == 8) {
                num = role.getShowTotalPr2();
            } else if(index + 7 == 9) {
                num = role.getShowTotalPr3();
            } else if(index + 7 == 10) {
                num = role.getShowTotalPr4();
            } else if(index + 7 == 11) {
                num = role.getShowTotalPr5();
            }
            Tools.drawNumberImage(g, num, x_num, y_num, MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.HCENTER | Graphics.TOP);
        }

        // 攻击、防御、速度、闪避、暴击数值
        byte rows = 5;
        // Five rows of derived stats. On 320x240 the column moves 60 px right and the rows are
        // only 2 px apart.
        byte spaceY = 9;
        int x_img2_pr = 130;
        if(width == 360 && height == 360) {
            x_img2_pr += 100;
        } else if(width == 320 && height == 240) {
            x_img2_pr += 60;
            spaceY = 2;
        }
        // y_img2_pr is chosen so the bottom of the last row lines up with the bottom of img1_pr.
        // With shuxingH 20 and spacing 2, rowSpace is 22, and the last row starts at y_img1_pr -
        // 20.
        int rowSpace = shuxingH + spaceY;
        int y_img2_pr = y_img1_pr - rows * rowSpace + spaceY;
        byte numOffX = 10;
        Image numImg = MyTools.num5;
        int numImgW = MyTools.num5W;
        int numImgH = MyTools.num5H;
        int numOffY = (shuxingH - numImgH) / 2;
        for(byte index = 0; index < rows; index ++) {
            int imgX = x_img2_pr;
            int imgY = y_img2_pr + rowSpace * index;
            // Label frame i sits next to stat index i+2, which is atk, def, speed, dodge and crit
            // in order. The frame order inside menuWords must follow that sequence.
            Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, index, imgX, imgY, Graphics.LEFT | Graphics.TOP, 0);
            int numX = imgX + shuxingW + numOffX;
            int num = 0;
            if(index + 2 == 2) {
                num = role.getShowTotalAtk();
            } else if(index + 2 == 3) {
                num = role.getShowTotalDef();
            } else if(index + 2 == 5) {
                num = role.getShowTotalDodge();
            } else if(index + 2 == 6) {
                num = role.getShowTotalCrit();
            } else if(index + 2 == 4) {
                num = role.getShowTotalSpeed();
            }
            Tools.drawNumberImage(g, num, numX, imgY + numOffY, numImg, numImgW, numImgH, Graphics.LEFT | Graphics.TOP);
        }

        StringBuffer bf = new StringBuffer();
        // In the item-target view the hint describes the item's range: 1 means it is used on one
        // role, anything else means all roles. The extra hint about switching roles appears only
        // when there is more than one role.
        if(viewTag != view_goods_choose_role_item) {
            bf.append("触摸确认图标进入<1>加点界面</>，<1>提升能力</>");
            if(roles.length > 1) {
                if(Config.touchScreen) {
                    bf.append("，触摸 * 或 # 图标切换人物。");
                } else {
                    bf.append("，按 * 或 # 键切换人物。");
                }
            }
        } else {
            if(Item.getRange(itemPans.getSelectedGoods().number) == 1) {
                bf.append("单体使用");
                if(roles.length > 1) {
                    if(Config.touchScreen) {
                        bf.append("，触摸 * 或 # 图标切换人物对其使用。");
                    } else {
                        bf.append("，按 * 或 # 键切换人物对其使用。");
                    }
                }
            } else {
                bf.append("全体使用");
            }
        }
        String note = bf.toString();
        // During the tutorial its text replaces the hint. scrollNoteText is built only once, so
        // whichever note it was built with stays until the ticker is set to null.
        if(SceneCanvas.self.game.eventManager.isTeach) {
            note = SceneCanvas.self.game.eventManager.str_teach;
        }
        drawScrollNote(g, note, 0, 0, 0, 0, false);
    }

    /**
     * Draws the bottom hint ticker and creates it when it is missing. An empty or null note draws
     * nothing. Once the ticker exists, later calls ignore note and the area arguments and only
     * scroll the existing text.
     */
    public static void drawScrollNote(Graphics g, String note, int x, int y, int w, int h, boolean isUseArea) {
        if(note != null && !"".equals(note)) {
            if(scrollNoteText == null) {
                //禁用指定区域
                if(isUseArea == false) {
                    // Default strip: 32 px in from each side and 15 px tall, ending 10 px above
                    // the bottom. On 320x240 it is 25 px tall and ends 5 px above the bottom, at y
                    // 210, with a width of 256.
                    h = 15;
                    x = 32;
                    y = height - 10 - h;
                    w = width - 32 * 2;
                    if(width == 320 && height == 240) {
                        h += 10;
                        y = height - 5 - h;
                    }
                }
                scrollNoteText = new ColorfulText();
                scrollNoteText.setPosotion(x + 2, y + 2);
                scrollNoteText.setSize(w - 4, h);
                // Tutorial text is red and normal hints use colour 0. The box is inset 2 px from
                // the area given.
                if(SceneCanvas.self.game.eventManager.isTeach) {
                    scrollNoteText.addText(note, null, 0xff0000);
                } else {
                    scrollNoteText.addText(note, null, 0);
                }
            }
            scrollNoteText.drawScrollText(g, 0);
        }
    }

    /**
     * Short form that makes the frame twitch and grow by 4 px on each side.
     */
    public static void drawSelectedFrame(Graphics g, int basex, int basey, int basew, int baseh) {
        drawSelectedFrame(g, basex, basey, basew, baseh, true, true);
    }
    /**
     * The first call only loads the corner image and draws nothing, so the frame appears from the
     * next frame on. The four corners are frames 0 to 3: top-left, top-right, bottom-left,
     * bottom-right.
     */
    public static void drawSelectedFrame(Graphics g, int basex, int basey, int basew, int baseh, boolean isMoveing, boolean isEnlarge) {
        if(arrow06 == null) {
            arrow06 = Pool.getImageFromPool("/sys/240menuar05.png", 0);
        } else {
            byte off = 0;
            // On frames where threadStep is a multiple of 3, each corner moves one pixel outward,
            // which makes the frame pulse.
            if(isMoveing && SceneCanvas.self.threadStep % 3 == 0) {
                off = 1;
            }
            int w_clip = arrow06.getWidth() / 2;
            int h_clip = arrow06.getHeight() / 2;
            // Growing the box by 4 px per side turns (10,20,100,16) into (6,16,108,24), so the
            // corners sit just outside the item.
            if(isEnlarge) {
                byte addBig = 4;
                basex -= addBig;
                basey -= addBig;
                basew += addBig * 2;
                baseh += addBig * 2;
            }
            Tools.drawClipImg(g, arrow06, w_clip, h_clip, 0, basex - off, basey - off, Graphics.LEFT | Graphics.TOP, 0);
            Tools.drawClipImg(g, arrow06, w_clip, h_clip, 1, basex + basew - w_clip + off, basey - off, Graphics.LEFT | Graphics.TOP, 0);
            Tools.drawClipImg(g, arrow06, w_clip, h_clip, 2, basex - off, basey + baseh - h_clip + off, Graphics.LEFT | Graphics.TOP, 0);
            Tools.drawClipImg(g, arrow06, w_clip, h_clip, 3, basex + basew - w_clip + off, basey + baseh - h_clip + off, Graphics.LEFT | Graphics.TOP, 0);
        }
    }

    /**
     * Selected equipment slot. It indexes role.equip, bagEquipPans and GameData.realEquipInBag
     * alike, so those three must list the slots in the same order.
     */
    byte equipIndex = 0;
    /**
     * Draws the equipment page in one of three views. view_equip shows the slot list with what the
     * role wears. The replace view, also used to put goods equipment on a role, shows the current
     * item, the stat change and the bag list. The replace_note view shows one item's details and
     * its sockets. An open action popup is drawn last, on top.
     */
    private void drawEquip(Graphics g, MySprite role) {
        try{
        int baseX = 13;
        int baseY = 15;
        // The 360x360 layout moves the whole page 37 px right.
        if(width == 360 && height == 360) {
            baseX += 37;
        }
        StringBuffer bf = new StringBuffer();
        if(viewTag == view_equip) {
            drawSysBgImg(g, false, img_title_equip);
            int y_badyImg = 35;
            if(width == 360 && height == 360) {
                y_badyImg -= 11;
            } else if(width == 320 && height == 240) {
                y_badyImg -= 35;
            }
            img_bady = Pool.getImageFromPool("/sys/240menuc0" + role.id + ".jpg", 0);
            if(img_bady != null) {
                g.drawImage(img_bady, 0, y_badyImg, Graphics.LEFT | Graphics.TOP);
            }
            drawNameLv(g, role);

            int x_equipStart = 80;
            int y_equipStart = 48;
            byte spaceItem_y = 34;
            byte w1_clip = 50;
            byte w2_clip = 50;
            if(width == 360 && height == 360) {
                x_equipStart += 80;
                spaceItem_y += 6;
                w1_clip += 20;
                w2_clip += 20;
            } else if(width == 320 && height == 240) {
                x_equipStart += 40;
                spaceItem_y += 1;
                w1_clip += 20;
                w2_clip += 20;
            }
            // Every slot type is shown, except on 320x240 where only four fit. firstRow is
            // recomputed from 0 on each frame, so the window moves only as far as it must: with
            // six types, four rows and equipIndex 5, rows 2 to 5 are shown.
            byte rows = (byte)Equip.equipTypeNames.length;
            if(width == 320 && height == 240) {
                rows = 4;
            }
            byte firstRow = 0;
            if(equipIndex < firstRow) {
                firstRow = equipIndex;
            } if(equipIndex > firstRow + rows - 1) {
                firstRow = (byte)(equipIndex - rows + 1);
            }
            for(byte i = firstRow; i < Equip.equipTypeNames.length && i < firstRow + rows; i++) {
                // Rows step 2 px to the right one after another, and the selected row is pulled 10
                // px left so it stands out.
                byte spaceItem_x = 2;
                byte x_off_choosed = 10;
                int x_itemName = x_equipStart + (i - firstRow) * spaceItem_x;
                if(i == equipIndex) {
                    x_itemName -= x_off_choosed;
                }
                int y_itemName = y_equipStart +  (i - firstRow) * spaceItem_y;
                g.drawImage(img_equipPosNameBg, x_itemName, y_itemName, Graphics.LEFT | Graphics.TOP);
                // img_equipPosName is a grid two frames wide and six tall. Each slot owns a pair
                // of frames: i*2 for the selected look and i*2+1 for the normal look.
                int posIndex = i * 2 + 1;
                if(i == equipIndex) {
                    posIndex = i * 2;
                }
                Tools.drawClipImg(g, img_equipPosName,
                                  img_equipPosName.getWidth() / 2, img_equipPosName.getHeight() / 6,
                                  posIndex,
                                  x_itemName + 10,
                                  y_itemName + 8,
                                  Graphics.LEFT | Graphics.TOP, 0);
                int x_itemBg = x_itemName + img_equipPosNameBg.getWidth();
                // The background behind each row is built from a left piece w1_clip wide and a
                // right piece w2_clip wide taken from img_equipBg, so its width can change. On
                // both special screen sizes the selected row gets 80 px on the left and the others
                // get 70 px.
                if(i == equipIndex) {
                    w1_clip = 60;
                } else {
                    w1_clip = 50;
                }
                if(width == 360 && height == 360) {
                    if(i == equipIndex) {
                        w1_clip = 50 + 30;
                    } else {
                        w1_clip = 50 + 20;
                    }
                } else if(width == 320 && height == 240) {
                    if(i == equipIndex) {
                        w1_clip = 50 + 30;
                    } else {
                        w1_clip = 50 + 20;
                    }
                }
                g.drawRegion(img_equipBg, 0, 0, w1_clip, img_equipBg.getHeight(), 0, x_itemBg, y_itemName, Graphics.LEFT | Graphics.TOP);
                g.drawRegion(img_equipBg, img_equipBg.getWidth() - w2_clip, 0, w2_clip, img_equipBg.getHeight(), 0, x_itemBg + w1_clip, y_itemName, Graphics.LEFT | Graphics.TOP);
                boolean isSelected = false;
                if(i == equipIndex) {
                    isSelected = true;
                }
                // When there are more slot types than rows, a scroll bar takes up space, so each
                // item's width is reduced by two scroll bar widths.
                if(role.equip != null) {
                    if(Equip.equipTypeNames.length > rows) {
                        drawEquipItem(g, role.equip[i], x_itemBg, y_itemName, w1_clip + w2_clip - MyTools.scrollBarW * 2, img_equipBg.getHeight(), isSelected);
                    } else {
                        drawEquipItem(g, role.equip[i], x_itemBg, y_itemName, w1_clip + w2_clip, img_equipBg.getHeight(), isSelected);
                    }
                }
            }
            // The up and down arrows are centred over the row background. The up arrow sits at the
            // fixed y of 48, where the list starts, and jumps with waveLength_shock.
            int x_arrowUp = x_equipStart + (img_equipPosNameBg.getWidth() + w1_clip + w2_clip) / 2;
            int y_arrowUp = y_equipStart;
            int y_arrowDown = rows * spaceItem_y + y_equipStart - 4;
            Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(), img_arrowUpDown.getHeight() / 2, 0, x_arrowUp, 48 - waveLength_shock, Graphics.HCENTER | Graphics.BOTTOM, 0);
            Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(), img_arrowUpDown.getHeight() / 2, 1, x_arrowUp, y_arrowDown + waveLength_shock, Graphics.HCENTER | Graphics.TOP, 0);
            // The scroll bar receives percentages. The visible share is rows*100/types and the
            // position is equipIndex*100/(types-1): with six types, four rows and slot 3, these
            // are 66 and 60.
            if(Equip.equipTypeNames.length > rows) {
                MyTools.drawScrollBar(g,
                                    img_equipPosNameBg.getWidth() + x_equipStart + 140 - MyTools.scrollBarW,
                                    y_arrowUp,
                                    y_arrowDown - 48,
                                    ScrollPan.scrollBarBackColor,
                                    ScrollPan.scrollBarFaceColor,
                                    rows * 100 / Equip.equipTypeNames.length,
                                    equipIndex * 100 / (Equip.equipTypeNames.length - 1),
                                    3);        
            }
            bf.append("触摸上下图标选择装备部位，");
            // These tags are read by ColorfulText, which draws frames 0 and 1 of the same image
            // drawNameLv uses for img_XJ inside the hint text.
            bf.append("<img1>/sys/240menuar04.png-14-14-0</> ");
            bf.append("<img1>/sys/240menuar04.png-14-14-1</>");
            bf.append("图标标识切换人物，确认图标操作装备。");
        } else if(viewTag == view_equip_replacePan || viewTag == view_goods_choose_role_equip) {
            drawSysBgImg(g, true, img_title_equip);           
            drawNameLv(g, role);
            int x_equipPosName = 4;
            int y_equipPosName = 46;
            if(width == 360 && height == 360) {
                x_equipPosName += 5;
            } else if(width == 320 && height == 240) {
                x_equipPosName += 8;
            }
            g.drawImage(img_equipPosNameBg, x_equipPosName, y_equipPosName, Graphics.LEFT | Graphics.TOP);
            Tools.drawClipImg(g, img_equipPosName,
                              img_equipPosName.getWidth() / 2, img_equipPosName.getHeight() / 6,
                              equipIndex * 2,
                              x_equipPosName + 10,
                              y_equipPosName + 8,
                              Graphics.LEFT | Graphics.TOP, 0);
            g.drawImage(img_equipBg, img_equipPosNameBg.getWidth() + x_equipPosName, y_equipPosName, Graphics.LEFT | Graphics.TOP);
            int x_curEquipName = img_equipPosNameBg.getWidth() + x_equipPosName + 3;
            int x_img_0sort = width - 12;
            // The name stops 2 px before the area reserved for img_0sort, whose right edge is 12
            // px from the right side of the page.
            int w_curEquipName = x_img_0sort - img_0sort.getWidth() - x_curEquipName - 2;
            drawEquipItem(g, role.equip[equipIndex], x_curEquipName, y_equipPosName, w_curEquipName, img_equipBg.getHeight(), false);
            byte space_y = 5;
            int y_abilityChange =  img_equipPosNameBg.getHeight() + y_equipPosName + space_y;
            // drawAbilityChange returns the height it used, and that height decides the height of
            // the bag list and of the detail box.
            short abilityH = drawAbilityChange(g, role, baseX, y_abilityChange);
            if(viewTag != view_goods_choose_role_equip) {
                int x_pan = baseX + 80;
                int y_pan = y_abilityChange;
                int w_pan = width - 5 * 2 - x_pan;
                int h_pan = abilityH;
                // On 320x240 the bag list takes two thirds of the stat block's height, and the
                // detail box fills the remaining third under it at the same x and width.
                if(width == 320 && height == 240) {
                    h_pan = abilityH * 2 / 3;
                }
                drawBagPan(g, bagEquipPans[equipIndex], x_pan, y_pan, w_pan, h_pan);
                int x_equipNote = baseX;
                int y_equipNote = y_abilityChange + abilityH + space_y;
                int w_equipNote = width - x_equipNote * 2;
                int h_equipNote = height - 70 - y_equipNote;
                if(width == 320 && height == 240) {
                    x_equipNote = x_pan;
                    y_equipNote = y_pan + h_pan;
                    w_equipNote = w_pan;
                    h_equipNote = abilityH / 3;
                }
                drawSpecialBg(g, x_equipNote, y_equipNote, w_equipNote, h_equipNote, 1);
                // The box is filled once, from the selected bag item. When the empty unequip row
                // is selected, the worn item is used instead. It keeps this text until infoText is
                // set to null.
                if(infoText == null) {
                    infoText = new ColorfulText();
                    infoText.setPosotion(x_equipNote + 8, y_equipNote + 5);
                    infoText.setSize(w_equipNote - 8 * 2, h_equipNote - 5 * 2);
                    if(bagEquipPans[equipIndex].getSize() > 0) {
                        Equip curBagEquip = bagEquipPans[equipIndex].getSelectedItemEquip();
                        if(curBagEquip == null && role.equip[equipIndex] != null) {
                            curBagEquip = role.equip[equipIndex];
                        }
                        curBagEquip.getEqInfo(infoText, 0);
                    }
                    // Making the view as short as the text means a short description does not
                    // scroll.
                    if(infoText.getTextH() < infoText.heightOfView) {
                        infoText.heightOfView = infoText.getTextH();
                    }
                }
                infoText.drawScrollText(g, 0, 2);
                bf.append("触摸上下图标选择装备，");
                bf.append("<img1>/sys/240menuar04.png-14-14-0</> ");
                bf.append("<img1>/sys/240menuar04.png-14-14-1</>");
                bf.append("图标标识切换人物，确认图标操作装备。");
            } else {
                bf.append("触摸<img1>/sys/240menuar04.png-14-14-0</> ");
                bf.append("<img1>/sys/240menuar04.png-14-14-1</>");
                bf.append("图标标识切换人物，确认穿上装备");
            }
        } else if(viewTag == view_equip_replace_note) {
            drawSysBgImg(g, true, img_title_equip);
            int x_equipName = baseX;
            int y_equipName = baseY;
            // A null selection is the empty unequip row, so the worn item is described instead.
            Equip curBagEquip = bagEquipPans[equipIndex].getSelectedItemEquip();
            if(curBagEquip == null) {
                curBagEquip = role.equip[equipIndex];
            }
            drawEquipItem(g, curBagEquip, x_equipName, y_equipName, 140, Tools.FONT_ROW_SPACE, false);
            byte space_y = 5;
            int x_equipNote = baseX;
            int y_equipNote = y_equipName + Tools.FONT_ROW_SPACE + space_y + 5;
            int w_equipNote = width - x_equipNote * 2 - 8;
            int h_equipNote = 90;
            if(width == 320 && height == 240) {
                h_equipNote -= 30;
            }
            drawSpecialBg(g, x_equipNote, y_equipNote, w_equipNote, h_equipNote, 1);
            if(infoText == null) {
                infoText = new ColorfulText();
                infoText.setPosotion(x_equipNote + 4, y_equipNote + 4);
                infoText.setSize(w_equipNote - 4 * 2, h_equipNote - 4 * 2);
                curBagEquip.getEqInfo(infoText, 0);
                if(infoText.getTextH() < infoText.heightOfView) {
                    infoText.heightOfView = infoText.getTextH();
                }
            }
            infoText.drawScrollText(g, 0, 2);

            // The socket list fills the space between the description box and the area 60 px above
            // the bottom, or 45 px on 320x240 after the extra 15 px.
            if(equipHolePan != null) {
                int x_pan = baseX;
                int y_pan = y_equipNote + h_equipNote + space_y;
                int w_pan = width - x_pan * 2;
                int h_pan = height - 60 - y_pan;
                if(width == 320 && height == 240) {
                    h_pan += 15;
                }
                equipHolePan.setRowH_ColumnW(w_pan, Tools.FONT_ROW_SPACE + 2);
                equipHolePan.setPanArea(x_pan, y_pan, w_pan, h_pan);
                equipHolePan.paint(g);
                Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(), img_arrowUpDown.getHeight() / 2, 0,
                              x_pan + w_pan / 2, y_pan + 5 - waveLength_shock, Graphics.HCENTER | Graphics.BOTTOM, 0);
                Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(), img_arrowUpDown.getHeight() / 2, 1,
                              x_pan + w_pan / 2, y_pan + h_pan - 5 + waveLength_shock, Graphics.HCENTER | Graphics.TOP, 0);
            }
            bf.append("触摸上下图标选择查看装备凹槽信息");
        }

        String note = bf.toString();
        if(SceneCanvas.self.game.eventManager.isTeach) {
            note = SceneCanvas.self.game.eventManager.str_teach;
        }
        drawScrollNote(g, note, 0, 0, 0, 0, false);

        // A non-null operateItemArr means an action popup is open, and it is drawn last so it
        // covers the page. The >> operator binds more loosely than -, so rectX is (width-rectW)/2:
        // width 320 and rectW 104 give 108.
        if(operateItemArr != null) {
            int rectW = MyTools.FONT_W * 2 + 16 * 5;
            int rectH = operateItemArr.length * Tools.FONT_ROW_SPACE + 10 * 5;
            int rectX = width - rectW >> 1;
            int rectY = height - rectH >> 1;
            drawOperateList(g, rectX, rectY, rectW, rectH);
        }
        } catch(Exception e) {e.printStackTrace();}
    }





	/** 系统界面的宽和高 */
	
	/** 装备镶嵌孔的滚动列表 */
	
	//菜单相关常数
	/** 菜单的选中索引 */
	private byte selectedMenu = 0; 
	/** 第一个绘制的菜单索引 */
	/** 除开左右滚动箭头外的可以绘制几个菜单 */
	
	/** 震动数 */
	/** 当前角色索引 */
	static byte roleIndex = 0;
	/** 当前技能的界面索引值 */
	static byte index_curSkill = 0;
	/** 主角的数组 */


	/** 技能的界面信息 */
	private void drawSkill(Graphics g, MySprite role){
		// Skill page for the skill at index_curSkill. From top to bottom it draws the name with
		// its element, range and level, a preview box with page number, MP cost and start speed,
		// the description, and what the next level needs. Any exception is printed and ends the
		// frame.
		try {
			drawSysBgImg(g,true , img_title_skill);
			
			// The flashing button and its touch area appear only when the skill can level up now
			// and has not reached its cap. The touch area is 32x32 in the bottom-left corner.
			if(role.skill[index_curSkill].canLvUp(role) && !roles[roleIndex].skill[index_curSkill].isReachLevelMax()){
				//可以升级的技能显示一个闪动的按钮
				av_buttonSkUp.setPosition(0,height+ 0); 
				av_buttonSkUp.paint(g);
				if(SceneCanvas.self.threadStep%2 == 0){
					av_buttonSkUp.nextFrame(true);
				}
				if(Config.touchScreen){
					MyTools.touchAreaOfLeftSoft = new int[]{MyTools.off_side, height - MyTools.off_side - 32, 32, 32};
				}
			}
			int h_pre = drawNameLv(g, role);
			if(width == 320 && height == 240){
			}
			
			int y_name = 3+h_pre+5;
			int baseX = 13;
			if(width == 360 && height == 360){
				baseX = 40;
			}
			// A skill with level 0 or less is drawn in grey to show it is not learned yet.
			if(roles[roleIndex].skill[index_curSkill].level <= 0){
				g.setColor(7171176);
			}else{
				g.setColor(0);
			}
			// The element icon after the name takes frame series[1]-1 from a five-frame strip, so
			// series[1] runs from 1 to 5.
			g.drawString(Skill.getName(roles[roleIndex].skill[index_curSkill].number), baseX, y_name, Graphics.LEFT | Graphics.TOP);
			//五行
			Tools.drawClipImg(g, img_skillFiveElements,
					img_skillFiveElements.getWidth()/5, img_skillFiveElements.getHeight(), role.skill[index_curSkill].series[1]-1, 
					baseX+3+Tools.myFont.stringWidth(Skill.getName(roles[roleIndex].skill[index_curSkill].number)),
					y_name+(Tools.FONT_ROW_SPACE-img_skillFiveElements.getHeight())/2, Graphics.LEFT | Graphics.TOP, 0);
			//单体\群攻
			int x_rangeWord = width-baseX-img_skillRangeWord.getWidth();
			int y_rangeWord = y_name;
			// On 320x240 the range and level words move to the line under the name, because the
			// right side holds the preview box.
			if(width == 320 && height == 240){
				x_rangeWord = baseX+10+img_skillLvWord.getWidth();
				y_rangeWord = y_name+Tools.FONT_ROW_SPACE+3;
			}
			// Range frame 0 is used when sRange is 1, and frame 1 otherwise.
			Tools.drawClipImg(g, img_skillRangeWord,
					img_skillRangeWord.getWidth(), img_skillRangeWord.getHeight()/3,
					role.skill[index_curSkill].sRange==1?0:1, x_rangeWord, y_rangeWord+(Tools.FONT_ROW_SPACE-img_skillRangeWord.getHeight()/3)/2, Graphics.LEFT | Graphics.TOP, 0);
			//技能等级
			int x_lvWord = x_rangeWord-10-img_skillLvWord.getWidth();
			// Below the cap, frame 0 of the level word is drawn with the level number over it. At
			// the cap, frame 1 is drawn alone.
			if(!roles[roleIndex].skill[index_curSkill].isReachLevelMax()){
				Tools.drawClipImg(g, img_skillLvWord,
						img_skillLvWord.getWidth(), img_skillLvWord.getHeight()/2,
						0, x_lvWord, y_rangeWord+(Tools.FONT_ROW_SPACE-img_skillLvWord.getHeight()/2)/2, Graphics.LEFT | Graphics.TOP, 0);
				Tools.drawNumberImage(g, role.skill[index_curSkill].level,
						x_lvWord+ img_skillLvWord.getWidth()/2,
						y_rangeWord+(Tools.FONT_ROW_SPACE-MyTools.num5H)/2, 
					MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.HCENTER | Graphics.TOP);
			}else{
				Tools.drawClipImg(g, img_skillLvWord,
						img_skillLvWord.getWidth(), img_skillLvWord.getHeight()/2,
						1, x_lvWord, y_rangeWord+(Tools.FONT_ROW_SPACE-img_skillLvWord.getHeight()/2)/2, Graphics.LEFT | Graphics.TOP, 0);
			}
			
			// Preview box. Elsewhere it spans the page under the name. On 320x240 it is 160 px
			// wide and sits against the right edge, level with the name.
			int x_skillAv = baseX;
			int y_skillAv = y_name+Tools.FONT_ROW_SPACE+3;
			int w_skillAv = width-x_skillAv*2-3;
			int h_skillAv = 100;
			if(width == 320 && height == 240){
				y_skillAv = y_name;
				w_skillAv = 160;
				x_skillAv = width-baseX-3-w_skillAv;
				h_skillAv = 90;
			}
			drawSpecialBg(g, x_skillAv, y_skillAv, w_skillAv, h_skillAv, 1);
			//动画
			if(Skill.getSkillType(role.skill[index_curSkill].number)[0] == 3){
				g.setColor(0);
				g.drawString("被动技能无效果", w_skillAv/2+x_skillAv, h_skillAv/2+y_skillAv-Tools.FONT_ROW_SPACE/2, Graphics.HCENTER | Graphics.TOP);
			}else{
				g.setClip(x_skillAv+8, y_skillAv+8, w_skillAv-16, h_skillAv-16);
				//绘制角色的技能图片
				drawSkillAv(g, role, w_skillAv/2+x_skillAv+35, y_skillAv+h_skillAv-8-3, 
						w_skillAv/2+x_skillAv-15);
				g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			}
			//左右箭头
			Tools.drawClipImg(g, img_arrowLeftRight, 
					img_arrowLeftRight.getWidth()/2, img_arrowLeftRight.getHeight(), 
					0, x_skillAv+3+waveLength_shock, y_skillAv+h_skillAv/2, Graphics.RIGHT | Graphics.VCENTER, 0);
			Tools.drawClipImg(g, img_arrowLeftRight, 
					img_arrowLeftRight.getWidth()/2, img_arrowLeftRight.getHeight(), 
					1, x_skillAv+w_skillAv-3-waveLength_shock, y_skillAv+h_skillAv/2, Graphics.LEFT | Graphics.VCENTER, 0);
			// The page counter is right-aligned, so x_pageNum is the box's right edge minus the
			// width of "current/total". For 3 of 12, with 7 px digits and a 5 px slash, that width
			// is 7 + 5 + 14 = 26.
			int x_pageNum = x_skillAv+w_skillAv-3-(Tools.getNumberLength(index_curSkill+1)*MyTools.num5W+
					img_slopingLine4.getWidth()+
					Tools.getNumberLength(role.skill.length)*MyTools.num5W);
			int y_pageNum = y_skillAv+h_skillAv-3;
			Tools.drawNumberImage(g, index_curSkill+1, x_pageNum, y_pageNum, 
					MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(img_slopingLine4,x_pageNum+Tools.getNumberLength(index_curSkill+1)*MyTools.num5W, y_pageNum, Graphics.LEFT | Graphics.BOTTOM);
			Tools.drawNumberImage(g, role.skill.length,
					x_pageNum+Tools.getNumberLength(index_curSkill+1)*MyTools.num5W+img_slopingLine4.getWidth(), 
					y_pageNum, 
					MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.LEFT | Graphics.BOTTOM);
			//***说明区域***
			//Mp消耗、发动时间
			if(Skill.getSkillType(role.skill[index_curSkill].number)[0] != 3){
				// img_skillMpWord stacks four frames. Frame 1 labels the MP cost and frame 2 the
				// start speed, which sits one third of the image height lower.
				Tools.drawClipImg(g, img_skillMpWord,
						img_skillMpWord.getWidth(), img_skillMpWord.getHeight()/4, 1, x_skillAv+3, y_skillAv+3+5, Graphics.LEFT | Graphics.TOP, 0);
				Tools.drawNumberImage(g, Skill.getMpOfUse(role, role.skill[index_curSkill].number, role.skill[index_curSkill].level, (byte) 1), 
						x_skillAv+3+img_skillMpWord.getWidth()+7, 
						y_skillAv+3+5+3, 
						MyTools.num7, MyTools.num7W, MyTools.num7H, Graphics.LEFT | Graphics.TOP);
				Tools.drawClipImg(g, img_skillMpWord,
						img_skillMpWord.getWidth(), img_skillMpWord.getHeight()/4, 2, x_skillAv+3, 
						y_skillAv+3+5+img_skillMpWord.getHeight()/3+3, Graphics.LEFT | Graphics.TOP, 0);
				Tools.drawNumberImage(g, Skill.getSkStartSpeed(role.skill[index_curSkill].number, role.skill[index_curSkill].level), 
						x_skillAv+3+img_skillMpWord.getWidth()+7, 
						y_skillAv+3+5+img_skillMpWord.getHeight()/3+3+3, 
						MyTools.num8, MyTools.num8W, MyTools.num8H, Graphics.LEFT | Graphics.TOP);
			}
			//文字区域
			int x_noteArea = baseX;
			// The description sits under the preview box. On 320x240 it takes the strip left of
			// the box, from under the level word down to the bottom of the box.
			int y_noteArea = y_skillAv+h_skillAv+3;
			int w_noteArea = width-x_noteArea*2;
			int h_noteArea = 25;
			if(width == 360 && height == 360){
				h_noteArea = 50;
			}else if(width == 320 && height == 240){
				y_noteArea = img_skillLvWord.getHeight()/2+y_rangeWord + 3;
				w_noteArea = x_skillAv-10-x_noteArea;
				h_noteArea = y_skillAv+h_skillAv-y_noteArea;
			}
			// Built once for the current skill. Code that changes index_curSkill must set infoText
			// to null to get the new skill's text.
			if(infoText == null){
				infoText = new ColorfulText();
				infoText.setPosotion(x_noteArea, y_noteArea);
				infoText.setSize(w_noteArea, h_noteArea);
				Skill.getSkInfo(infoText, role, role.skill[index_curSkill].number);
				if(infoText.getTextH()<infoText.heightOfView){
					infoText.heightOfView = infoText.getTextH();
				}
			}
			if(infoText != null){
				infoText.drawScrollText(g, 0);
			}
			// The level-up requirements begin with a label and its background bar. Their x depends
			// on the screen size.
			int x_condition = 3;
			if(width == 360 && height == 360){
				x_condition = 23;
			}else if(width == 320 && height == 240){
				x_condition = 6;
			}
			int y_condition = y_noteArea+h_noteArea+3;
			g.drawImage(img_skillUpCondition, x_condition,
					y_condition, Graphics.LEFT | Graphics.TOP);
			g.drawImage(img_skillUpConditionBg, 
					img_skillUpCondition.getWidth()+x_condition, y_condition, Graphics.LEFT | Graphics.TOP);
			if(!role.skill[index_curSkill].isReachLevelMax()){
				//升级条件,可以升级则显示提示图片
				if(role.skill[index_curSkill].canLvUp(role)){
					// The "ready" image appears only when canLvUp is true, and it jumps with
					// waveLength_shock.
					g.drawImage(img_skillUpConditionOk,
							width-baseX-3,
							waveLength_shock+y_condition, Graphics.RIGHT | Graphics.TOP);
				}
				int x_book = baseX;
				int y_book = y_condition+img_skillUpCondition.getHeight()+3;
				// The required book is named only when its item number is found in the item table.
				short itemNumberIndex = Item.getItemNumberIndex(role.skill[index_curSkill].getSkUpNeedBookNumber());
				if(itemNumberIndex>=0){
					Tools.drawFontWithShadow(g, Item.itemLib[itemNumberIndex]+"(书)",
							x_book, y_book, 0xB51707, 0xFFFEF0, Graphics.LEFT | Graphics.TOP);
				}
				// The level requirement is drawn eight font widths right of the book, with the
				// number centred on img_numBg.
				int x_roleLv = baseX+Tools.FONT_W*8;
				g.drawImage(img_skillNeedRoleLvWord, x_roleLv, y_book, Graphics.LEFT | Graphics.TOP);
				int off_NumBg = img_skillNeedRoleLvWord.getWidth()+3;
				g.drawImage(img_numBg, x_roleLv+
						off_NumBg, y_book, Graphics.LEFT | Graphics.TOP);
				Tools.drawNumberImage(g, role.skill[index_curSkill].getSkUpNeedRoleLv(), 
						x_roleLv+off_NumBg+img_numBg.getWidth()/2, y_book, 
						MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.HCENTER | Graphics.TOP);
				
				int y_FiveElements = y_book+Tools.FONT_ROW_SPACE+3;
				short[][] needSk = role.skill[index_curSkill].getSkUpNeedFiveElements();
				if(needSk != null){
					//五行
					for (byte i = 0; i < needSk.length; i++) {
						int x_FiveElements = x_book;
						// Each element requirement is a pair: element 1..5 and the amount needed.
						// The first entry sits under the book, the second under the level
						// requirement, all on one row.
						if(i == 1){
							x_FiveElements = x_roleLv;
						}
						Tools.drawClipImg(g, img_skillFiveElements,
								img_skillFiveElements.getWidth()/5, img_skillFiveElements.getHeight(), 
								needSk[i][0]-1, x_FiveElements, y_FiveElements, Graphics.LEFT | Graphics.TOP, 0);
						g.drawImage(img_numBg, (x_FiveElements+off_NumBg), (y_FiveElements), Graphics.LEFT | Graphics.TOP);
						Tools.drawNumberImage(g, needSk[i][1],
								(x_FiveElements+off_NumBg+img_numBg.getWidth()/2), 
								(y_FiveElements+(img_numBg.getHeight()-MyTools.num4H)/2), MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.HCENTER | Graphics.TOP);
					}
				}
			}else{
				// At the level cap a fixed red string replaces the requirements.
				g.setColor(0xFF0000);
				g.drawString("已达最高重", baseX, y_condition+img_skillUpCondition.getHeight()+3, Graphics.LEFT | Graphics.TOP);
			}
			StringBuffer bf = new StringBuffer();
			bf.append("触摸<img1>/sys/240menuar04.png-14-14-0</> <img1>/sys/240menuar04.png-14-14-1</>图标标识切换人物，左右图标翻页查看其它技能");
			String note = bf.toString();
			if(SceneCanvas.self.game.eventManager.isTeach){
				note = SceneCanvas.self.game.eventManager.str_teach;
			}
			drawScrollNote(g, note, 0, 0, 0, 0, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//end Func---drawSkill()-----.............
	
	/**
	 * Draws one equipment row inside a clip set to the cell: an optional rank badge, the name in
	 * its rank colour, and a socket icon showing how many sockets there are. The selected row is
	 * shifted by scrollXOffset and reports its full width to updataScroll so long rows slide. The
	 * clip is set back to the full canvas at the end, so any clip set by the caller is lost.
	 */
	public static void drawEquipItem(Graphics g, Equip eq, int x, int y, int columnW, int rowH, boolean isSelected){
		if(Config.debug){
			//x,y表示左上角，根据坐标绘图
			g.setColor(0xff0000);
			g.drawRect(x, y, columnW, rowH);
		}
		// The selection frame is drawn before the clip is set, so its corners, which stick out
		// past the cell, are not cut off.
		if(isSelected){
			drawSelectedFrame(g, x, y, columnW, rowH);
		}
		g.setClip(x, y, columnW, rowH);
		if(isSelected){
			x += scrollXOffset;
		}
		byte space = 2;
		int w = space;
		if(eq != null){
			short numberIndex = Equip.getEqNumberIndex(eq.number);
			if(numberIndex >= 0){
				// Rank LOW gets no badge, MIDDLE gets img_rank1 and HIGH gets img_rank2. The name
				// colour is wordsColor[eqRank-1], so any equipment drawn here must have an eqRank
				// of at least 1.
				if(eq.eqRank > Equip.LOW){//不是普通装备，绘制品阶角标
					Image tempImg = null;
					if(eq.eqRank == Equip.MIDDLE){
						if(ScrollPan.img_rank1 == null){
							ScrollPan.img_rank1 = Pool.getImageFromPool("/sys/240menust49.png", 0);
						}
						tempImg = ScrollPan.img_rank1;
					}else if(eq.eqRank == Equip.HIGH){
						if(ScrollPan.img_rank2 == null){
							ScrollPan.img_rank2 = Pool.getImageFromPool("/sys/240menust48.png", 0);
						}
						tempImg = ScrollPan.img_rank2;
					}
					if(tempImg != null){
						int x_rankImg = x+2;
						g.drawImage(tempImg, x_rankImg, y+(rowH-tempImg.getHeight())/2, Graphics.LEFT | Graphics.TOP);
						w= space+tempImg.getWidth()+2;
					}
				}
				int x_name = x+w;
				Tools.drawFontWithShadow(g, Equip.eqNameArr[numberIndex], x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2,
						Equip.wordsColor[eq.eqRank-1], 0, Graphics.LEFT | Graphics.TOP);
				w += Tools.myFont.stringWidth(Equip.eqNameArr[numberIndex]);
				// addData has one entry per socket, so its length is the count written on the
				// socket icon in digit strip 9.
				if(eq.addData != null){//绘制打孔数
					if(ScrollPan.img_hole2 == null){
						ScrollPan.img_hole2 = Pool.getImageFromPool("/sys/240menust44.png",0);
					}
					if(MyTools.num9 == null){
						MyTools.loadNumberImg(9);
					}
					int x_holeImg = x+w+space;
					g.drawImage(ScrollPan.img_hole2, x_holeImg, y+(rowH-ScrollPan.img_hole2.getHeight())/2, Graphics.LEFT | Graphics.TOP);
					Tools.drawNumberImage(g, eq.addData.length, x_holeImg+(ScrollPan.img_hole2.getWidth()-MyTools.num9W)/2,
							y+(rowH-MyTools.num9H)/2, MyTools.num9, MyTools.num9W, MyTools.num9H, Graphics.LEFT | Graphics.TOP);
					w += ScrollPan.img_hole2.getWidth()+space;
				}
			}
			// w now holds the whole content width, badge plus name plus socket, which updataScroll
			// compares with the cell width.
			if(isSelected){
				updataScroll(w, columnW);
			}
		}
		//结束裁剪区域
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
	}
	/**
	 * Slides text that is too wide, like a marquee. Example with curW 120 and showW 100: eight
	 * calls of waiting, then the offset falls by 1 per call until it reaches -20. Then the text
	 * fits, so the code waits eight more calls and snaps the offset back to 0, and the cycle
	 * starts again.
	 */
	private static void updataScroll(int curW, int showW){
		maxScrollDelay = 8;
		if((curW + scrollXOffset) > showW){
			if(scrollDelay < maxScrollDelay){
				scrollDelay += 1;
			}else{
				scrollXOffset -= 1;
				// When the right edge of the text reaches the edge of the view, the wait counter
				// restarts so the text pauses at the end before snapping back.
				if((curW + scrollXOffset) <= showW){
					scrollDelay = 0;
				}
			}
		}else{
			if(scrollDelay < maxScrollDelay){
				scrollDelay += 1;
			}else{
				if(scrollXOffset < 0){
					scrollXOffset = 0;
					scrollDelay = 0;
				}
			}
		}
	}
	
	/**
	 * Rebuilds the socket list for eq: one row per socket, with a filled icon and a "stat+value"
	 * label when the value is above 0, or an empty icon and a fixed label otherwise. For addData
	 * {{2,15},null}, row 0 reads PR_NAME[2]+"+15" with type 1, and row 1 is an empty socket with
	 * type -1. A null eq, or an eq without sockets, leaves the list empty.
	 */
	public static void initEquipHolePan(Equip eq){
		if(equipHolePan == null){
			equipHolePan = new ScrollPan();
		}else{
			equipHolePan.clearItem();
		}
		if(eq != null && eq.addData != null){
			if(ScrollPan.img_hole1 == null){
				ScrollPan.img_hole1 = Pool.getImageFromPool("/sys/240menust43.png",0);
			}
			if(ScrollPan.img_hole2 == null){
				ScrollPan.img_hole2 = Pool.getImageFromPool("/sys/240menust44.png",0);
			}
			for (byte i = 0; i < eq.addData.length; i++) {
				int type = -1;
				Image icon = ScrollPan.img_hole2;
				String name = "未镶嵌晶石";
				if(eq.addData[i] != null && eq.addData[i][1] > 0){
					type = 1;
					icon = ScrollPan.img_hole1;
					name = MySprite.PR_NAME[eq.addData[i][0]]+"+"+eq.addData[i][1];
				}
				equipHolePan.addItem(name, icon, icon.getWidth(), icon.getHeight(), 0, type, 0, 0);
			}
			
		}
		// The selection survives a rebuild but is pulled back into range. An index past the end
		// goes to the last row and -1 becomes 0. The highlight stays hidden until the list is
		// entered.
		if(equipHolePan.getSize() > 0){
			if(equipHolePan.selectedIndex >= equipHolePan.getSize()){
				equipHolePan.selectedIndex = (short)(equipHolePan.getSize()-1);
			}
			if(equipHolePan.selectedIndex == -1){
				equipHolePan.selectedIndex = 0;
			}
			equipHolePan.showSelect = false;
		}
	}
	
	private void drawBagPan(Graphics g, ScrollPan pan, int x, int y, int w, int h){
		// Bag lists are one column wide, with rows two pixels taller than a line of text.
		pan.setRowH_ColumnW(w, Tools.FONT_ROW_SPACE+2);
		pan.setPanArea(x, y, w, h);
		pan.paint(g);
	}
	
	public static void drawMenuBg(Graphics g, int x, int y, int w){
		if(img_menuBg == null){
			img_menuBg = Pool.getImageFromPool("/sys/menubn02.png", 0);
		}
		if(img_menuBg != null){
			// Enough tiles to cover w, rounding up: with 64 px tiles, w 320 needs 5 and w 330
			// needs 6.
			int count = w/img_menuBg.getWidth()+(w%img_menuBg.getWidth()==0?0:1);
			for (byte k = 0; k < count; k++) {
				g.drawImage(img_menuBg, x+img_menuBg.getWidth()*k, y, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	
	/**
	 * Draws the main menu bar: the bar tiles, the two side arrows, and the icons that fit. The
	 * selected icon has its name under it and is raised by the name's height.
	 */
	private void drawMenu(Graphics g){
		final int y_bg = 50;
		int x = 0;
		if(img_menuBg == null){
			img_menuBg = Pool.getImageFromPool("/sys/menubn02.png", 0);
		}
		// x starts left by half of the extra canvas width, and the bar is tiled across the whole
		// canvas width, so it reaches both edges when the canvas is wider than width.
		x -= (SceneCanvas.self.width-width)/2;
		drawMenuBg(g, x, y_bg, SceneCanvas.self.width);
		int x_left = 3;
		Tools.drawClipImg(g, img_arrowLeftRight, img_arrowLeftRight.getWidth()/2, img_arrowLeftRight.getHeight(), 
				0, x_left-waveLength_shock, y_bg+img_menuBg.getHeight()/2, Graphics.LEFT | Graphics.VCENTER, 0);
		Tools.drawClipImg(g, img_arrowLeftRight, img_arrowLeftRight.getWidth()/2, img_arrowLeftRight.getHeight(), 
				1, width-x_left+waveLength_shock, y_bg+img_menuBg.getHeight()/2, Graphics.RIGHT | Graphics.VCENTER, 0);
		// Both menu images hold nine frames: the icons side by side and the names stacked.
		byte frame = 9;
		int w_clipMenuIcon = img_menuIcon.getWidth()/frame;
		int h_clipMenuName = img_menuName.getHeight()/frame;
		int space_x = 3;
		// First counts how many icons fit with 3 px gaps, then spreads the leftover space over
		// drawMenuCount+1 equal gaps. Example for width 320, a 20 px arrow image and 40 px icons:
		// 294/43 gives 6 icons, and the gaps become (294-240)/7 = 7.
		drawMenuCount = (byte)((width - 6 - img_arrowLeftRight.getWidth()) / (w_clipMenuIcon + space_x));
		if(drawMenuCount > frame){
			drawMenuCount = frame;
		}
		space_x = (width - 6 - img_arrowLeftRight.getWidth() - drawMenuCount*w_clipMenuIcon) / (drawMenuCount+1);
		// The window moves only when the selection leaves it, so moving right from the last
		// visible icon shifts the bar by one.
		if(selectedMenu<firstMenu){
			firstMenu = selectedMenu;
		}
		if(selectedMenu>(firstMenu+drawMenuCount-1)){
			firstMenu = (byte) (selectedMenu-drawMenuCount+1);
		}
		int x_firstIcon = img_arrowLeftRight.getWidth()/2+x_left+space_x;
		for (byte i = firstMenu; i < frame && i < (firstMenu+drawMenuCount); i++) {
			int x_icon = x_firstIcon+(i-firstMenu)*(w_clipMenuIcon+space_x);
			int y_icon = y_bg+img_menuBg.getHeight()-6;
			// The selected entry draws its name at the bottom of the bar, and its icon moves up by
			// the name height plus 3 so the two do not overlap.
			if(selectedMenu == i){
				Tools.drawClipImg(g, img_menuName, img_menuName.getWidth(), h_clipMenuName, 
						i, x_icon, y_icon, Graphics.LEFT | Graphics.BOTTOM, 0);
				y_icon -= (h_clipMenuName+3);
			}
			Tools.drawClipImg(g, img_menuIcon, 
					w_clipMenuIcon, img_menuIcon.getHeight(), 
					i, x_icon, y_icon, Graphics.LEFT | Graphics.BOTTOM, 0);
		}
	}


    /** 当前系统操作所处的状态 */
    /** 存档记录选择项 */
    static byte operateChoosedIndex = 0; // 当前操作选择项
    static String[] operateItemArr = null; // 操作选项数组
  
    /** 当前选中的主菜单项 */
    
    static MySprite[] roles = null; // 主角


    /** 当前界面的视图标志 */

    /**换装时是否取消装备的使用条件*/


    public void chooseMenu() {

        // 根据主菜单选项切换系统状态
        if (opState == OP_CHOOSEMENU) {
            // Maps the bar entry to a page. The reputation entry is refused until
            // Task.openAutoCheckTask is set, and the combo entry is refused while the first role
            // has no combos. A refusal shows an alert and returns before init, so opState stays on
            // the menu.
            if (selectedMenu == MENU_STATUS) {
                opState = OP_STATUS_VIEW;
            }  else if (selectedMenu == MENU_SKILL) {
                opState = OP_SKILL_CHOOSESKILL;
            } else if (selectedMenu == MENU_EQUIP) {
                opState = OP_EQUIP_CHOOSEEQUIP;
            } else if (selectedMenu == MENU_ITEM) {
                opState = OP_Goods;
            }else if (selectedMenu == MENU_TASK) {
                opState = OP_TASK_VIEW;
            } else if (selectedMenu == MENU_SETUP) {
                opState = OP_SETUP_CHOOSE;
            } else if (selectedMenu == MENU_Animal) {
                opState = OP_Animal;
                // The move point is cleared before the animal page opens.
                Game.clearMovePoint();
            }else if (selectedMenu == MENU_success) {
                if (!Task.openAutoCheckTask) {
                    SceneCanvas.self.showAlert("片头阶段暂不能进入", true);
                    return;
                }
                opState = OP_success;
            }else if (selectedMenu == MENU_TGCC) {
                if (roles[0].tgcc == null) {
                    SceneCanvas.self.showAlert("暂无连技", true);
                    return;
                } 
                opState = OP_TGCC;
            }
        }

        // init also runs when opState was already past the menu, which reloads the current page.
        init();
    }


    /** 选择下一个菜单选择项 */
    public void nextChoice() {
        // Moves right and wraps from entry 8 back to 0. Nothing happens outside the menu page.
        if (opState == OP_CHOOSEMENU) {
            if (selectedMenu < 8) {
                selectedMenu++;
            } else {
                selectedMenu = 0;
            }
        }
    }

    /** 选择上一个菜单选择项 */
    public void prevChoice() {
        if (opState == OP_CHOOSEMENU) {
            if (selectedMenu > 0) {
                selectedMenu--;
            } else {
                selectedMenu = 8;
            }
        }
    }  

    /** 卸下装备 */
    public void unloadEquip() {
        // Takes off the item in slot equipIndex and adds it back to the bag list for that slot.
        // Nothing happens unless the slot holds an item with a number above 0. The list is rebuilt
        // before updateRoleData recalculates the role's stats.
        if (roles[roleIndex].equip[equipIndex] != null
                && roles[roleIndex].equip[equipIndex].number > 0) {
            GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(
                    GameData.realEquipInBag[equipIndex],
                    roles[roleIndex].equip[equipIndex]);
            roles[roleIndex].equip[equipIndex] = null;
            
            initBagEquipPan();
            
            // ----数据更新------
            GameData.updateRoleData(new MySprite[] { roles[roleIndex] });
        }

    }

    /**
     * 判断当前选中装备是否可以装备
     */
    public boolean canUseOfEquip() {
        // Checks the selected bag item against the current role's requirements.
        Equip curBagEquip = bagEquipPans[equipIndex]
                .getSelectedItemEquip();
        return curBagEquip.isCanUse(roles[roleIndex]);
    }

    /**
     * 换上当前选中的装备，需要时先取消该装备的使用条件
     */
    public void replaceEquipOfSms() {
        // Puts on the selected bag item with no isCanUse check. If cancelCondition was set, it
        // first removes the item's use condition. The old item goes back to the bag only if its
        // number is above 0.
        Equip curBagEquip = bagEquipPans[equipIndex]
                .getSelectedItemEquip();
        if (cancelCondition) {
            curBagEquip.haveCondition = false;
            cancelCondition = false;
        }

        // 换上装备，原来穿着的装备放回背包
        int tmp = 0;
        Equip tempEquip=null;
        if (roles[roleIndex].equip[equipIndex] != null) {
            tmp = roles[roleIndex].equip[equipIndex].number;
            tempEquip = roles[roleIndex].equip[equipIndex];
        }
        roles[roleIndex].equip[equipIndex] = new Equip();
        roles[roleIndex].equip[equipIndex] = curBagEquip;

        // The new item is taken out of the bag before the old one is added, so the bag for that
        // slot ends up holding the old item and not the new one.
        GameData.realEquipInBag[equipIndex] = GameData.removeOneFromEquipArr(
                GameData.realEquipInBag[equipIndex], curBagEquip);

        if (tmp > 0) {
            GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(
                    GameData.realEquipInBag[equipIndex], tempEquip);
        }

        // ----数据更新------
        GameData.updateRoleData(new MySprite[] { roles[roleIndex] });
        
        initBagEquipPan();
    }

    /** 更换装备 */
    public void replaceEquip() {
        // A null selection is the empty row that initBagEquipPan adds first, and choosing it takes
        // off the worn item. Otherwise the item is swapped in only if isCanUse passes, and an
        // alert is shown if it fails. Role data and the list are refreshed in every case.
        Equip curBagEquip = bagEquipPans[equipIndex]
                .getSelectedItemEquip();
        if (curBagEquip == null) {
            if (roles[roleIndex].equip[equipIndex].number > 0) {
                GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(
                        GameData.realEquipInBag[equipIndex],
                        roles[roleIndex].equip[equipIndex]);
                roles[roleIndex].equip[equipIndex] = null;
            }
        } else {
            boolean canUse = curBagEquip.isCanUse(roles[roleIndex]);
            if (canUse) {
                // 换上装备，原来穿着的装备放回背包
                int tmp = 0;
                Equip tempEquip=null;
                if (roles[roleIndex].equip[equipIndex] != null) {
                    tmp = roles[roleIndex].equip[equipIndex].number;
                    tempEquip = roles[roleIndex].equip[equipIndex];
                }
                roles[roleIndex].equip[equipIndex] = new Equip();
                roles[roleIndex].equip[equipIndex] = curBagEquip;

                GameData.realEquipInBag[equipIndex] = GameData
                        .removeOneFromEquipArr(
                                GameData.realEquipInBag[equipIndex],
                                curBagEquip);

                if (tmp > 0) {
                    GameData.realEquipInBag[equipIndex] = GameData
                            .addToEquipArr(
                                    GameData.realEquipInBag[equipIndex],
                                    tempEquip);
                }
            } else {
               
                SceneCanvas.self.showAlert(
                        "能力不够", true);
            }
        }
       
        // ----数据更新------
        GameData.updateRoleData(new MySprite[] { roles[roleIndex] });
        
        initBagEquipPan();
    }
    /**
     * Rebuilds the bag list for slot equipIndex. It sorts that slot's bag array descending by
     * sortType, starts with an empty row when the role wears something (so it can be taken off),
     * then adds each bag item that fits any role, meaning a fit id of 0 or less, or that fits this
     * role's id.
     */
    public void initBagEquipPan() {
        equipSort(sortType, 1);
        // The array has one entry per slot type and is filled lazily, so the lists for slots never
        // visited stay null.
        if (bagEquipPans == null) {
           bagEquipPans = new ScrollPan[Equip.equipTypeNames.length];
        }
        if (bagEquipPans[equipIndex] == null) {
            bagEquipPans[equipIndex] = new ScrollPan();
            bagEquipPans[equipIndex].type = ScrollPan.TYPE_SINGLE;
        } else {
            bagEquipPans[equipIndex].clearItem();
        }

        // 角色已有装备时，先加入一个空项用于卸下
        MySprite role = roles[roleIndex];
        if (role.equip[equipIndex] != null
                && role.equip[equipIndex].number > 0) {
            bagEquipPans[equipIndex].addEquip(null);
        }

        short i = 0;

        while (GameData.realEquipInBag != null
                && GameData.realEquipInBag[equipIndex] != null
                && i < GameData.realEquipInBag[equipIndex].length) {
            short fitRoleId = GameData.realEquipInBag[equipIndex][i]
                    .getEquipFitRoleId();
            if (fitRoleId <= 0 || fitRoleId == role.id) {
                bagEquipPans[equipIndex].addEquip(GameData.realEquipInBag[equipIndex][i]);
            }
            i++;
        }
        
        // On the goods page the selection moves to the row whose equipment id matches the item
        // chosen in the goods list, and the method returns without the range fix below.
        if (opState == OP_Goods) {
            // 跳到原来的装备
            for (i = 0; i < bagEquipPans[equipIndex].getSize(); i++) {
                Equip curBagEquip = goodsEquipPans
                        .getSelectedItemEquip();
                if (bagEquipPans[equipIndex].panItems[i].eq != null
                        && bagEquipPans[equipIndex].panItems[i].eq.id == curBagEquip.id) {
                    bagEquipPans[equipIndex].selectedIndex = i;
                    return;
                }
            }
            return;
        }
        // 修正越界的选中项
        if (bagEquipPans[equipIndex].getSize() > 0) {
            // Outside the goods page the previous selection is kept and only pulled back into
            // range, so after an item is put on or taken off the cursor stays near where it was.
            if (bagEquipPans[equipIndex].selectedIndex < 0) {
                bagEquipPans[equipIndex].selectedIndex = 0;
            } else if (bagEquipPans[equipIndex].selectedIndex >= bagEquipPans[equipIndex]
                    .getSize()) {
                bagEquipPans[equipIndex].selectedIndex = (byte) (bagEquipPans[equipIndex]
                        .getSize() - 1);
            }
        } else {
            bagEquipPans[equipIndex].selectedIndex = 0;
        }
    }

    /** 初始化道具列表 */
    public void initItemPan() {
        // Fills the normal item list with every bag item that is found in the item table and whose
        // type is neither 4 nor 7. Those two types go to specialPans, so the two lists together
        // cover all known items. The selection always goes back to the first row.
        Item.readItemData();
        if (itemPans == null) {
            itemPans = new ScrollPan();
            itemPans.type = ScrollPan.TYPE_MULTIE;
        } else {
            itemPans.clearItem();
        }

        for (int i = 0; GameData.itemsInBag != null
                && i < GameData.itemsInBag.length; i++) {
            short itemNumberIndex = Item
                    .getItemNumberIndex(GameData.itemsInBag[i].number);
            if (itemNumberIndex >= 0
                    && Item.itemType[itemNumberIndex] != 4
                    && Item.itemType[itemNumberIndex] != 7) {
                itemPans.addGoods(GameData.itemsInBag[i]);
            }
        }

        if (itemPans.getSize() > 0) {
            itemPans.selectedIndex = 0;
            if (itemPans.selectedIndex < 0) {
                itemPans.selectedIndex = 0;
            } else if (itemPans.selectedIndex >= itemPans.getSize()) {
                itemPans.selectedIndex = (short) (itemPans.getSize() - 1);
            }
        }

    }

    /** 初始化特殊道具列表 */
    public void initSpecialPan() {
        // Fills the special list with item types 4 and 7. Unlike initItemPan, it keeps the
        // previous selection and only pulls it back into range.
        Item.readItemData();
        if (specialPans == null) {
            specialPans = new ScrollPan();
            specialPans.type = ScrollPan.TYPE_MULTIE;
        } else {
            specialPans.clearItem();
        }

        for (int i = 0; GameData.itemsInBag != null
                && i < GameData.itemsInBag.length; i++) {
            short itemNumberIndex = Item
                    .getItemNumberIndex(GameData.itemsInBag[i].number);
            if (itemNumberIndex >= 0
                    && (Item.itemType[itemNumberIndex] == 4 
                    || Item.itemType[itemNumberIndex] == 7)) {
                specialPans.addGoods(GameData.itemsInBag[i]);
            }
        }
        if (specialPans.getSize() > 0) {
            if (specialPans.selectedIndex < 0) {
                specialPans.selectedIndex = 0;
            } else if (specialPans.selectedIndex >= specialPans.getSize()) {
                specialPans.selectedIndex = (short) (specialPans.getSize() - 1);
            }
        }
    }
    /**
     * Draws the settings page for the current viewTag: the menu list, the save or load records,
     * the help topic list, one help text shown page by page, or the music setting. Nothing is
     * drawn while listPan is null or empty, and that includes the save, load and music views.
     */
    private void drawSys(Graphics g) {
        int baseX = 13;
        if (width == 360 && height == 360) {
            baseX = 40;
        } else if (width == 320 && height == 240) {
            baseX = 30;
        }
        if (listPan != null && listPan.getSize() > 0) {
            final int listY = 50;
            final int listW = Tools.FONT_W * 11;
            final int listX = (width - listW) / 2;
            final int listH = height - 100;
            int yTitel = 10;
            
            if(viewTag != view_setup_normal){
            	drawSysBgImg(g, true, null);
            }
            if (viewTag == view_setup_normal) {
            	drawSysBgImg(g, true, img_title_sys);
                drawSelecteList(g, listX, listY, listW, listH,
                        Tools.FONT_ROW_SPACE+2);
            } else if (viewTag == view_setup_save || viewTag == view_setup_load) {
                // 存档记录列表
                Tools.drawFontWithShadow(g, viewTag == view_setup_load ? "读取记录"
                        : "储存记录", width >> 1, yTitel, 0xB51707 ,
                        0xFFFEF0, Graphics.HCENTER | Graphics.TOP);
                // The record rows start at the list's y and use the page's side margins, with
                // saveIndex highlighted.
                GameData.drawRmsRecord(g, saveIndex, baseX, listY, width
                        - baseX * 2);
            }  else if (viewTag == view_setup_helpItem) {
                //游戏帮助
            	Tools.drawFontWithShadow(g, "游戏帮助", width >> 1, yTitel, 0xB51707 ,
                        0xFFFEF0, Graphics.HCENTER | Graphics.TOP);
                drawSelecteList(g, listX, listY, listW, listH,
                        Tools.FONT_ROW_SPACE+2);
            } else if(viewTag==view_setup_help){
            	// The heading is the title of the selected topic. helpText is built once and then
            	// shown page by page, so it must be set to null before a different topic is
            	// opened.
            	Tools.drawFontWithShadow(g, helpMenu[listPan.selectedIndex], width >> 1, yTitel, 0xB51707 ,
                        0xFFFEF0, Graphics.HCENTER | Graphics.TOP);
            	if(helpText==null){
                	helpText = new ColorfulText();
                	helpText.setPosotion(baseX, listY);
                	helpText.setSize(width- helpText.x * 2, listH);
                	String defaultColor = "|";
                  	helpText.addText("        "+allHelpArr[listPan.selectedIndex], defaultColor, 0x373737);
                	helpText.setTextPageCount();
                }
            	helpText.drawTextByPage(g);
            }else if(viewTag==view_game_set){
            	Tools.drawFontWithShadow(g, "游戏设置", width >> 1, yTitel, 0xB51707 ,
                        0xFFFEF0, Graphics.HCENTER | Graphics.TOP);
            	Menu.drawMusicSet(g, Config.musicVolumn);
            }
            
        }
    }
 
    /**
     * 读取帮助的数据
     */
    public void readHelpData(){
    	if(helpMenu==null || allHelpArr==null){
    		
    		 // Reads the file only once. Each tab-separated line between the start and end markers
    		 // gives a title in column 0 and a body in column 1, and both are appended in file
    		 // order.
    		 String [][]helpData=Tools.getStrLineArrEx2
			 (Tools.readUTFFile("/data/help.txt"), "help:", "end", null, "\t");
    		 int i=0;
    		 while(helpData!=null && i<helpData.length){
    			 helpMenu=Tools.addToStrArr(helpMenu, helpData[i][0]);
    			 allHelpArr=Tools.addToStrArr(allHelpArr, helpData[i][1]);
    			 
    			 i++;
    		 }
    	}
    	// The topic list replaces listPan on every call, even when the data was already loaded.
    	initSelecteList(helpMenu, true, true);
    }
   
    /** 绘制操作选项菜单 */
    private void drawOperateList(Graphics g, int x, int y, int w, int h) {
        // Draws the action popup with its rows centred vertically. The chosen row uses highlight
        // colours and a selection frame one font width wider than the text on each side.
        if (operateItemArr != null) {
            // 绘制背景
            drawSpecialBg(g, x, y, w, h, 2);
            int itemY = y
                    + (h - operateItemArr.length * Tools.FONT_ROW_SPACE) / 2;
            for (byte i = 0; i < operateItemArr.length; i++) {
                int x_item = x + w / 2;
                int y_item = itemY + Tools.FONT_ROW_SPACE * i;
                if (i == operateChoosedIndex) {
                    Tools.drawFontWithShadow(g, operateItemArr[i], x_item,
                            y_item, 0xEF6110, 0xFFE754, Graphics.HCENTER
                                    | Graphics.TOP);
                    // 绘制选中框
                    int w_item = Tools.myFont.stringWidth(operateItemArr[i]);
                    drawSelectedFrame(g, x_item - w_item / 2 - Tools.FONT_W,
                            y_item, w_item + Tools.FONT_W * 2,
                            Tools.FONT_ROW_SPACE);
                } else {
                    g.setColor(0x16181B);
                    g.drawString(operateItemArr[i], x_item, y_item,
                            Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
    }
    /** 重置操作选项数据 */
    public static void recoverOperateListData() {
        // Closes the action popup. Draw methods test operateItemArr for null to decide whether to
        // show it.
        operateChoosedIndex = 0;
        operateItemArr = null;
    }
    public static void initSelecteList(String[] listStrArr,boolean isH_Center,boolean isV_Center){
    	// A null array leaves the old listPan in place. Otherwise a new list is made, each row's
    	// id is its position, and the first row is selected.
    	if (listStrArr != null) {
    		listPan=new ScrollPan();
    		listPan.type=ScrollPan.TYPE_SINGLE;
    		listPan.isHCENTER=isH_Center;
    		listPan.isVCENTER=isV_Center;
    		for(byte i=0;i<listStrArr.length;i++){
    			listPan.addItem(listStrArr[i], null, 0, 0, 0, i, 0, 0x222222);
    		}
    		if (listPan.getSize() > 0) {
    			listPan.selectedIndex = 0;
    		}
    	}  
    }
    /**
     * Sets the list's column width and area on every frame, so the caller decides where it
     * appears.
     */
    public static void drawSelecteList(Graphics g, int panX, int panY, int panW, int panH, int rowH) {
        if (listPan != null) {
        	listPan.setRowH_ColumnW(panW,rowH);
        	listPan.setPanArea(panX, panY, panW, panH);
        	listPan.paint(g);
        }
    }
    /**
     * 绘制信息框背景
     */
    public static void drawMessageBg(Graphics g, int startX, int startY,
			int width, int height) {
		// A fill plus three outlines, with fixed corner brackets around them: drawSelectedFrame is
		// asked neither to move nor to grow.
		g.setColor(0xE4D270);
		g.fillRect(startX, startY, width - 1, height - 1);
		g.setColor(0x5D230D);
		g.drawRect(startX, startY, width - 1, height - 1);
		g.setColor(0xF5F1EA);
		g.drawRect(startX + 1, startY + 1, width - 2 - 1, height - 2 - 1);
		g.drawRect(startX + 2, startY + 2, width - 4 - 1, height - 4 - 1);
		drawSelectedFrame(g, startX, startY, width, height, false, false);
	}


    // 记录各种选择结果的静态变量

    // 坐标和范围


    private void drawAnimal(Graphics g, MySprite role) {
	/*
	 * 动物界面分为4部分：Title，人物称号等级，动物的大小动画，当前动物属性底藍
	 */
	// 固定坐标点
	int x_pan = 13;
	// Draws the animal page: the name and FP cost, an animation box with the unlock state and the
	// items needed, a page counter, a one-line description and the stat bonuses in two columns.
	// The animal shown is role.animal[index_animal].
	if (width == 360 && height == 360) {
	    x_pan = 40;
	}
	
	drawSysBgImg(g, true, img_title_animal);

	// 人物称号等级
	int h_nameLv = drawNameLv(g, role);
	byte space = 5;		// 区块之间的间隔
	int y_pan = h_nameLv + space + 5;
	if (width == 320 && height == 240) {
	    space = 2;
	    y_pan = h_nameLv + space;
	}
	// 动物名称
	if (role.animal[index_animal].isAllowUse()) {
	    g.setColor(0x000000);
	} else {
	    g.setColor(0x6d6c68);
	}
	// The name is black when isAllowUse is true and grey otherwise.
	g.drawString(role.animal[index_animal].name, x_pan, y_pan, Graphics.LEFT | Graphics.TOP);
	
	// FP值
	int x_fp = width - x_pan;
	// The FP number is right-aligned at x_fp, and the FP label is right-aligned just left of the
	// digits, so both stay together for any number of digits.
	g.drawImage(img_Fp,
		    x_fp -
		    Tools.getNumberLength(role.animal[index_animal].
					  getFpOfUse()) *
		    MyTools.num5W - space, y_pan, Graphics.TOP | Graphics.RIGHT);
	Tools.drawNumberImage(g, role.animal[index_animal].getFpOfUse(),
			      x_fp, y_pan,
			      MyTools.num5, MyTools.num5W, MyTools.num5H,
			      Graphics.TOP | Graphics.RIGHT);
	
	// 动物动画藍
	y_pan += Tools.FONT_ROW_SPACE + space;
	int x_subPan = x_pan;
	int y_subPan = y_pan;
	int w_subPan = width - (x_subPan * 2) - space;
	int h_subPan = 125;
	if (width == 320 && height == 240) {
	    h_subPan = 90;
	}
	
	drawSpecialBg(g, x_subPan, y_subPan, w_subPan, h_subPan, 1);
	
	// The animation is placed 70 px into the box. Roles 2 and 3 get their own offsets, which match
	// the different files loadCurAnimalAni reads for them.
	if (av_Animal != null) {
	    av_Animal.setPosition(x_subPan + 70,
				  y_subPan + h_subPan - 15);
	    if (role.id == 2) {
		av_Animal.setPosition(x_subPan + 70,
				      y_subPan + h_subPan - 35);
	    } else if (role.id == 3) {
		av_Animal.setPosition(x_subPan + 60,
				      y_subPan + h_subPan - 30);
	    }
	    av_Animal.paint(g);
	    if (SceneCanvas.self.threadStep % 2 == 0) {
		av_Animal.nextFrame(true);
	    }
	}
	
	// 当前开启招式和所需条件
	int x_condition = x_subPan + w_subPan / 2 + 10;
	// The condition column starts 10 px right of the box centre. The unlock-state image is chosen
	// by isAllowUse, and the needed items are listed under it.
	int y_img = y_subPan + 5;
	int y_item = y_img + img_animalUseState.getHeight() + 2;
	Image img_useState = img_animalUseState1;
	if (role.animal[index_animal].isAllowUse()) {
	    img_useState = img_animalUseState;
	}
	g.drawImage(img_useState, x_condition, y_img -
		    waveLength_shock, Graphics.LEFT | Graphics.TOP);
	// 绘制需要的物品
	Image img_item = null;
	short itemNumberIndex;
	byte pw = 0;
	byte ph = 0;
	byte clipIndex = 0;
	// Each needed item gets a row as tall as the larger of a text line and its icon. An item with
	// a darker name has a count above 0. Items not found in the item table are skipped but still
	// use their row position, because y is based on i.
	for (byte i = 0; role.animal[index_animal].needItems != null &&
	     i <role.animal[index_animal].needItems.length; i++) {
	    itemNumberIndex =Item.getItemNumberIndex(role.animal[index_animal].needItems[i]);
	    if (itemNumberIndex < 0) {
		continue;
	    }
	    short  h = Tools.FONT_ROW_SPACE;
	    // itemIcon[idx][0] picks the icon sheet and itemIcon[idx][1] is the frame counted from 1,
	    // hence the -1.
	    if (Item.itemIcon != null) {
		byte iconNum =Item.itemIcon[itemNumberIndex][0];
		img_item = Equip.getIconImg(iconNum);
		pw = Equip.getIconClipWH(iconNum)[0];
		ph = Equip.getIconClipWH(iconNum)[1];
		clipIndex = (byte) (Item.itemIcon[itemNumberIndex][1] - 1);
		if (ph > h) {
		    h = ph;
		}
	    }
	    y_item = y_img + img_animalUseState.getHeight() +
		     2 + i * h;
	    Tools.drawClipImg(g, img_item, pw, ph, clipIndex, x_condition,
			      y_item + (h - ph) / 2, Graphics.LEFT | Graphics.TOP, 0);
	    g.setColor(0x6d6c68);
	    if (Item.getItemCount(
		    role.animal[index_animal].needItems[i]) > 0) {
		g.setColor(0x2a2319);
	    }
	    g.drawString(Item.itemLib[itemNumberIndex],
			 x_condition + pw + 2,
			 (h - Tools.FONT_ROW_SPACE) / 2 + y_item, Graphics.LEFT | Graphics.TOP);
	}
	// 切换动物的提示图标
	Tools.drawClipImg(g, img_arrowLeftRight, img_arrowLeftRight.
			  getWidth() / 2, img_arrowLeftRight.getHeight(),
			  0, x_subPan + space + waveLength_shock +
			  3, y_subPan + h_subPan / 2, Graphics.RIGHT | Graphics.VCENTER, 0);
	Tools.drawClipImg(g, img_arrowLeftRight, img_arrowLeftRight.
			  getWidth() / 2, img_arrowLeftRight.getHeight(),
			  1, x_subPan + w_subPan - space - waveLength_shock - 3, y_subPan + h_subPan / 2,
			  Graphics.LEFT | Graphics.VCENTER, 0);
	// 翻页
	int w = Tools.getNumberLength(index_animal + 1) * MyTools.num5W +
	    img_slopingLine4.getWidth() +
	    Tools.getNumberLength(role.animal.length) * MyTools.num5W;
	// Page counter "animal/total", right-aligned inside the box like the one on the skill page.
	int x = x_subPan + w_subPan - space - w;
	int y = y_subPan + h_subPan - space;
	Tools.drawNumberImage(g, index_animal + 1, x, y,
			      MyTools.num5, MyTools.num5W, MyTools.num5H,
			      Graphics.LEFT | Graphics.BOTTOM);
	g.drawImage(img_slopingLine4, x +
		    Tools.getNumberLength(index_animal + 1) *
		    MyTools.num5W, y, g.BOTTOM | g.LEFT);
	Tools.drawNumberImage(g, role.animal.length, x +
			      Tools.getNumberLength(index_animal + 1) *
			      MyTools.num5W + img_slopingLine4.getWidth(),
			      y, MyTools.num5, MyTools.num5W,
			      MyTools.num5H, Graphics.BOTTOM | Graphics.LEFT);
	
	// 绘制说明区
	int x_note = x_pan;
	y_pan = y_subPan + h_subPan + space;
	int w_note = width - x_note * 2;
	int h_note = Tools.FONT_ROW_SPACE + 2;
	
	// A box one text line high, built once from the shown animal. Changing index_animal needs
	// infoText set to null to replace the text.
	if (infoText == null) {
	    infoText = new ColorfulText();
	    infoText.setPosotion(x_note, y_pan);
	    infoText.setSize(w_note, h_note);
	    role.animal[index_animal].getInfo(infoText, true);
	    if (infoText.getTextH() < infoText.heightOfView) {
		infoText.heightOfView = infoText.getTextH();
	    }
	}

	if (infoText != null) {
	    infoText.drawScrollText(g, 0);
	}
	int xoffset = 3;
	if (width == 360 && height == 360) {
	    xoffset = 24;
	} else if (width == 320 && height == 240) {
	    xoffset = 8;
	}
	y_pan += h_note + space;
	g.drawImage(img_animalAddAbility, xoffset, y_pan, Graphics.LEFT | Graphics.TOP);
	g.drawImage(img_skillUpConditionBg, xoffset + img_animalAddAbility.getWidth(), y_pan, Graphics.LEFT | Graphics.TOP);
	y_pan += img_animalAddAbility.getHeight() + space;

	// 加成能力分左右两列绘制
	int x_item1 = x_pan;
	// Only bonuses above 0 are drawn. Odd-numbered ones go in the left column and even-numbered
	// ones in the right, and the row moves down after each right-hand entry. For bonuses
	// {5,0,3,2}, index 0 goes left and index 2 right on the first row, and index 3 goes left on
	// the second. The bonus index is also the img2_Pro frame, so the order follows hp, mp, atk,
	// def, speed, dodge, crit.
	int x_item2 = width / 2 ;
	byte count_addAblilitys = 0;
	for (byte i = 0; role.animal[index_animal].addAbilitys != null &&
	     i <role.animal[index_animal].addAbilitys.length; i++) {
	    if (role.animal[index_animal].addAbilitys[i] <= 0) {
		continue;
	    }
	    count_addAblilitys++;
	    int x_item = x_item1;
	    if (count_addAblilitys % 2 == 0) {
		x_item = x_item2;
	    }
	    drawAbility_addPoint(g, x_item, x_item + img2_Pro.getWidth() + space,
		    y_pan,role.animal[index_animal].addAbilitys[i], i);
	    if (count_addAblilitys % 2 == 0) {
		y_pan += img2_Pro.getHeight() / 7 + space;
	    }

	}

	StringBuffer bf = new StringBuffer();
	bf.append("触摸");
	bf.append("<img1>/sys/240menuar04.png-14-14-0</> ");
	bf.append("<img1>/sys/240menuar04.png-14-14-1</>");
	bf.append("图标标识切换人物，左右图标翻页查看其它灵兽");
	String note = bf.toString();
	if (SceneCanvas.self.game.eventManager.isTeach) {
	    note = SceneCanvas.self.game.eventManager.str_teach;
	}
	drawScrollNote(g, note, 0, 0, 0, 0, false);
    }

    public void loadCurAnimalAni() {
	// Each role has its own animal animation file: 01 by default, 03 for role 2 and 05 for role 3.
	String path = "/animal/btsm01.av";
	if (roles[roleIndex].id == 2) {
	    path = "/animal/btsm03.av";
	} else if (roles[roleIndex].id == 3) {
	    path = "/animal/btsm05.av";
	}
	if (av_Animal == null) {
	    av_Animal = new Animate();
	}
        // 未开启的灵兽使用另一种读取方式
	if (!roles[roleIndex].animal[index_animal].isAllowUse()) {
	    // A locked animal is read with the longer readFile form, which passes extra arguments. An
	    // unlocked one uses the short form. Both then play act 1.
	    av_Animal.readFile(path, "pics", null,null,null, new int[1], 0);
	} else {
	    av_Animal.readFile(path, "pics", 0);
	}
	av_Animal.setAct(1);
    }

    public void initGoodsEquipPan() {
	// Flattens the bag for every slot into one list, slot by slot in array order, and keeps the
	// previous selection pulled into range.
	Equip.readEquipData();
	if (goodsEquipPans == null) {
	    goodsEquipPans = new ScrollPan();
	    goodsEquipPans.type = ScrollPan.TYPE_SINGLE;
	} else {
	    goodsEquipPans.clearItem();
	}

	// 将GameData.realEquipInBag中的装备都加入goodsEquipPans
	for (short i = 0; GameData.realEquipInBag != null &&
	     i <GameData.realEquipInBag.length; i++) {
	    for (short j = 0; GameData.realEquipInBag[i] != null &&
		 j <GameData.realEquipInBag[i].length; j++) {
		goodsEquipPans.addEquip(GameData.realEquipInBag[i][j]);
	    }
	}
	if (goodsEquipPans.getSize() > 0) {
	    if (goodsEquipPans.selectedIndex < 0) {
		goodsEquipPans.selectedIndex = 0;
	    } else if (goodsEquipPans.selectedIndex >= goodsEquipPans.getSize()) {
		goodsEquipPans.selectedIndex = (short)(goodsEquipPans.getSize() -
			1);
	    }
	}
    }

    /**
     * Draws the goods page: three tabs along the top, the chosen list, a box with the money and
     * the selected entry's description, the hint, and the action popup when it is open.
     */
    private void drawGoods(Graphics g) {
	// 固定坐标点
	int x_pan = 13;
	int y_pan = 15;
	if (width == 360 && height == 360) {
	    x_pan = 40;
	}

	drawSysBgImg(g, true, img_title_goods);

	// 物品类别选择
	int x_type = x_pan + img_lrArrow.getWidth() / 2;
	int y_type = y_pan;
	// Tabs are 70 px apart. Only the chosen tab gets arrows, and only in the tab view.
	// img_goodsType is three frames wide and two tall: frame i for the chosen tab and i+3 for the
	// others.
	for (byte i = 0; i < 3; i++) {
	    int x_item = x_type + i * 70;
	    if (i == goodsTypeChooseIndex &&viewTag == view_goods_type_choose) {
		MyTools.drawClipImg(g, img_lrArrow,
				    img_lrArrow.getWidth() / 2,
				    img_lrArrow.getHeight(), 0,
				    x_item - 3 +
				    waveLength_shock,
				    y_type, Graphics.RIGHT | Graphics.TOP, 0);
		MyTools.drawClipImg(g, img_lrArrow,
				    img_lrArrow.getWidth() / 2,
				    img_lrArrow.getHeight(), 1,
				    x_item + (img_goodsType.getWidth() / 3) +
				    3 - waveLength_shock,
				    y_type, Graphics.LEFT | Graphics.TOP, 0);
	    }
	    MyTools.drawClipImg(g, img_goodsType,
				img_goodsType.getWidth() / 3,
				img_goodsType.getHeight() / 2,
				i + (i != goodsTypeChooseIndex ? 3 : 0), x_item,
				y_type, Graphics.LEFT | Graphics.TOP, 0);
	}
	//物品列表区
	byte space = 8;
	// Elsewhere the list sits above a 75 px note box. On 320x240 the list takes the left half of
	// the page and the note box the right half, with both the same height.
	int x_list = x_pan;
	int y_list = img_goodsType.getHeight() / 2 + 15 + space + 5;
	int w_list = width - x_list * 2;
	int h_note = 75;
	int h_list = height - 70 - y_list - h_note - space;
	if (width == 320 && height == 240) {
	    w_list = width / 2 - x_list * 2;
	    h_list = height - 45 - y_list;
	    h_note = h_list;
	}
	ScrollPan drawPan = null;
	// In the tab view the list shown follows the chosen tab. Inside a list view it follows the
	// viewTag.
	if (viewTag == view_goods_type_choose && goodsTypeChooseIndex == goods_Type_Item ||viewTag == view_goods_item ) {
	    drawPan = itemPans;
	} else if (viewTag == view_goods_type_choose && goodsTypeChooseIndex == goods_Type_Equip ||viewTag == view_goods_equip) {
	    drawPan = goodsEquipPans;
	} else if (viewTag == view_goods_type_choose && goodsTypeChooseIndex == goods_Type_special ||viewTag == view_goods_special ) {
	    drawPan = specialPans;
	}
	if (drawPan != null) {
	    // Cells are six font widths wide. Lists of type TYPE_MULTIE fit several cells per row.
	    int rowH = Tools.FONT_ROW_SPACE + 2;
	    int columnW = Tools.FONT_W * 6;
	    drawPan.setRowH_ColumnW(columnW, rowH);
	    drawPan.setPanArea(x_list, y_list, w_list, h_list);
	    drawPan.paint(g);

	    if (viewTag != view_goods_type_choose) {
		Tools.drawClipImg(g, img_arrowUpDown,
				  img_arrowUpDown.getWidth(),
				  img_arrowUpDown.getHeight() /
				  2, 0, x_list + w_list / 2,
				  y_list + 5 -
				  waveLength_shock,
				  Graphics.HCENTER | Graphics.BOTTOM, 0);
		Tools.drawClipImg(g, img_arrowUpDown,
				  img_arrowUpDown.getWidth(),
				  img_arrowUpDown.getHeight() /
				  2,
				  1, x_list + w_list / 2,
				  y_list + h_list -
				  5 + waveLength_shock,
				  Graphics.HCENTER | Graphics.TOP, 0);
	    }
	}
	// 下部：钱和物品说明区
	int x_note = x_pan;
	int y_note = y_list + h_list + space;
	int w_note = width - x_pan * 2;
	if (width == 320 && height == 240) {
	    x_note = width / 2;
	    y_note = y_list;
	    w_note = width / 2 - x_list;
	}
	drawSpecialBg(g, x_note, y_note, w_note, h_note, 1);
	
	// The money is right-aligned at the bottom of the note box, with the label before the digits.
	int x_money = x_note + w_note - (img_money.getWidth() + Tools.getNumberLength(GameData.money) *
	    MyTools.num5W + space);
	int y_money = y_note + h_note - img_money.getHeight();
	g.drawImage(img_money, x_money, y_money, Graphics.LEFT | Graphics.TOP);
	Tools.drawNumberImage(g, GameData.money, x_money + img_money.getWidth() +
			      space, y_money + (img_money.getHeight() -
					  MyTools.num5H) / 2,
			      MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.LEFT | Graphics.TOP);

	if (infoText == null) {
	    infoText = new ColorfulText();
	    infoText.setPosotion(x_note + 4, y_note + 4);
	    // The description ends above the money row, so the two never overlap.
	    infoText.setSize(w_note - 8, y_money - (y_note + 4));
	    
	    // In the tab view no branch matches and the box is left empty. To get a description after
	    // a list is entered, infoText must be set to null.
	    if (viewTag == view_goods_item) {
		if (itemPans != null && itemPans.getSize() > 0) {
		    short itemLibIndex =Item.getItemNumberIndex(itemPans.getSelectedGoods().number);
		    if (itemLibIndex >= 0) {
			infoText.addText(Item.itemNote[itemLibIndex], null,0);
		    }
		}
	    }else if (viewTag == view_goods_special) {
		if (specialPans != null && specialPans.getSize() > 0) {
		    short itemLibIndex =Item.getItemNumberIndex(specialPans.getSelectedGoods().number);
		    if (itemLibIndex >= 0) {
			infoText.addText(Item.itemNote[itemLibIndex], null,0);
		    }
		}
	    } else if (viewTag == view_goods_equip) {
		if (goodsEquipPans != null && goodsEquipPans.getSize() > 0) {
		    Equip curBagEquip = goodsEquipPans.getSelectedItemEquip();
		    if (curBagEquip != null) { 
			curBagEquip.getEqInfo(infoText, 0);
		    }
		}
	    }
	    if (infoText.getTextH() < infoText.heightOfView) {
		infoText.heightOfView = infoText.getTextH();
	    }
	}
	infoText.drawScrollText(g, 0, 2 );
	if (viewTag == view_goods_type_choose) {
	    // 下部：操作提示
	    StringBuffer notestr = new StringBuffer();
	    notestr.append("触摸左右图标选物品类别");
	    // On touch screens the hint mentions the confirm icon. Non-touch devices whose
	    // Config.model is one of the seven codes listed get soft-key wording, and all other
	    // devices get the icon wording with a back hint added.
	    if (Config.touchScreen) {
		notestr.append("，触摸确认图标确认");
	    } else if (!Config.model.equals("E2") &&
		       !Config.model.equals("E398") &&
		       !Config.model.equals("L7") &&
		       !Config.model.equals("L6") &&
		       !Config.model.equals("K1") &&
		       !Config.model.equals("V8") &&
		       !Config.model.equals("V600")) {
		notestr.append("，触摸确认图标确认，触摸返回图标返回");
	    } else {
		notestr.append("，按右软键确认，左软键返回");
	    }
	    String note = notestr.toString();
	    if (SceneCanvas.self.game.eventManager.isTeach) {
		note = SceneCanvas.self.game.eventManager.str_teach;
	    }
	    drawScrollNote(g, note, 0, 0, 0, 0, false);
	} else {
	    // 下部：操作提示
	    StringBuffer notestr = new StringBuffer();
	    notestr.append("触摸上下左右图标选物品");
	    if (Config.touchScreen) {
		notestr.append("，触摸确认图标确认");
	    } else if (!Config.model.equals("E2") &&
		       !Config.model.equals("E398") &&
		       !Config.model.equals("L7") &&
		       !Config.model.equals("L6") &&
		       !Config.model.equals("K1") &&
		       !Config.model.equals("V8") &&
		       !Config.model.equals("V600")) {
		notestr.append("，触摸确认图标确认，触摸返回图标返回");
	    } else {
		notestr.append("，按右软键确认，左软键返回");
	    }
	    String note = notestr.toString();
	    if (SceneCanvas.self.game.eventManager.isTeach) {
		note = SceneCanvas.self.game.eventManager.str_teach;
	    }
	    drawScrollNote(g, note, 0, 0, 0, 0, false);
	}
	// 操作菜单绘制
	if (operateItemArr != null) {
	    // The popup is centred on the page, and its height grows by one text line per action.
	    int w = MyTools.FONT_W * 2 + 80;
	    int h = operateItemArr.length *
		    Tools.FONT_ROW_SPACE + 10 + 40;
	    int x = width - w >> 1; 
	    int y = height - h >> 1;
	    drawOperateList(g, x, y, w, h);
	}
    }

    private void drawGoodsChooseRole(Graphics g) {
	// The role shown is roles[targetRoleIndex[useItemChooseRoleIndex]], so cycling
	// useItemChooseRoleIndex changes the role being previewed.
	if (viewTag == view_goods_choose_role_item) {
	    drawProperty(g, roles[targetRoleIndex[useItemChooseRoleIndex]]);
	} else if (viewTag == view_goods_choose_role_equip) {
	    drawEquip(g, roles[targetRoleIndex[useItemChooseRoleIndex]]);
	}
    }

    /**
     * 返回当前选中的装备是否可以被该成员装备。<br>
     * 
     * @return boolean
     */
    public boolean isCanUseOfGoodsEquip() {
	boolean isCanUseOfGoodsEquip = false;
	if (goodsEquipPans != null) {
	    Equip curBagEquip = goodsEquipPans.getSelectedItemEquip();
	    if (curBagEquip != null) {
		// Only the first target, targetRoleIndex[0], is checked. A missing list or a null
		// selection gives false.
		isCanUseOfGoodsEquip = 
		isCanUseOfGoodsEquip || curBagEquip.isCanUse(roles[targetRoleIndex[0]]);
	    }
	}
	return isCanUseOfGoodsEquip;
    }

    /**
     * 替换掉当前装备。
     */
    public void replaceGoodsEquip() {
	if (goodsEquipPans != null) {
	    Equip curBagEquip = goodsEquipPans.getSelectedItemEquip();
	    byte equipPosIndex = -1;
	    if (curBagEquip != null) {
		// getEqPos counts slots from 1, so subtracting 1 gives the slot index. A null selection,
		// or a position of 0, leaves the index at -1 and nothing happens.
		equipPosIndex = (byte)(curBagEquip.getEqPos() - 1);
	    }
	    if (equipPosIndex >= 0) {
		if (cancelCondition) {
		    curBagEquip.haveCondition = false;
		    cancelCondition = false;
		}
		// 从realEquipInBag中取出新的装备，并将原来的装备放回realEquipInBag
		int tempEquipNum = 0;
		// The same swap as replaceEquip, on targetRoleIndex[0] and the item's own slot. The old
		// item goes back to the bag only if its number is above 0, and the goods equipment list is
		// rebuilt afterward.
		Equip tempEquip = null;
		if (roles[targetRoleIndex[0]].equip[equipPosIndex] !=
		    null) {
		    tempEquipNum = roles[targetRoleIndex[0]].
				   equip[equipPosIndex].number;
		    tempEquip =roles[targetRoleIndex[0]].equip[equipPosIndex];
		}
		roles[targetRoleIndex[0]].equip[equipPosIndex] =
				      curBagEquip;

		GameData.realEquipInBag[equipPosIndex] =
				    GameData.removeOneFromEquipArr(GameData.
				    realEquipInBag[equipPosIndex],
				    curBagEquip);
		if (tempEquipNum > 0) {
		    GameData.realEquipInBag[equipPosIndex] =GameData.addToEquipArr(GameData.realEquipInBag[equipPosIndex],tempEquip);
		}
		GameData.updateRoleData(new MySprite[]
					{roles[targetRoleIndex[0]]});
		initGoodsEquipPan();
	    }
	}
    }

    public void returnGoodsState() {
	// Goes back to the list that started the target choice, or to the tab view if that list is now
	// empty. Leaving the equipment target view also sets infoText to null so the goods description
	// is rebuilt.
	if (viewTag == view_goods_choose_role_item) {
	    if (itemPans != null && itemPans.getSize() > 0) {
		viewTag = view_goods_item;
	    } else {
		viewTag = view_goods_type_choose;
	    }
	} else if (viewTag == view_goods_choose_role_equip) {
	    if (goodsEquipPans != null && goodsEquipPans.getSize() > 0) {
		viewTag = view_goods_equip;
	    } else {
		viewTag = view_goods_type_choose;
	    }
	    infoText = null;
	}
	// targetRoleIndex must still be set here, because [0] is read before it is cleared.
	lastUseObjectIndex = targetRoleIndex[0];
	targetRoleIndex = null;
	useItemChooseRoleIndex = 0;
    }


	/**
	 * 系统类面板
	 *
	 */


	/**  某一个属性的增加显示，*/
	private short drawAbilityChange(Graphics g, MySprite role, int baseX, int baseY) {
		
		// Draws the seven derived stats in a column, each with the role's shown total and an up or
		// down arrow when the candidate equipment would change that stat. It returns the height of
		// the column, or 0 when img2_Pro is not loaded.
		if (img2_Pro != null) {
			byte rows = 7;//生命 魔法 攻击 防御 敏捷 闪避 暴击
			byte columns = 1;
			short currentHPMax = 0;
			short currentMPMax = 0;
			short currentAtk = 0;
			short currentDef = 0;
			short currentDodge = 0;
			short currentCrit = 0;
			short currentSpeed = 0;
			
			short newHPMax = 0;
			short newMPMax = 0;
			short newAtk = 0;
			short newDef = 0;
			short newDodge = 0;
			short newCrit = 0;
			short newSpeed = 0;
			// The difference is the candidate's bonus minus the worn item's bonus. If the worn
			// item adds atk 10 and the candidate adds 15, the atk entry is +5 and frame 0, the up
			// arrow, is drawn. Outside the two comparison views every difference is 0 and no
			// arrows appear.
			short[] offValueArr = new short[7];
			
			if (viewTag == view_equip_replacePan) {
				//当前身上装备属性加成
				if (role.equip[equipIndex] != null) {
					currentHPMax += role.equip[equipIndex].getEqAddHp();
					currentMPMax += role.equip[equipIndex].getEqAddMp();
					currentAtk += role.equip[equipIndex].getEqAddAtk();
					currentDef += role.equip[equipIndex].getEqAddDef();
					currentDodge += role.equip[equipIndex].getEqAddDodge();
					currentCrit += role.equip[equipIndex].getEqAddCrit();
					currentSpeed += role.equip[equipIndex].getEqAddSpeed();
				}
				Equip curBagEquip = bagEquipPans[equipIndex].getSelectedItemEquip();
				if (curBagEquip != null) {
					//当前选中背包装备属性加成
					newHPMax = (short)curBagEquip.getEqAddHp();
					newMPMax = (short)curBagEquip.getEqAddMp();
					newAtk = (short)curBagEquip.getEqAddAtk();
					newDef = (short)curBagEquip.getEqAddDef();
					newDodge = (short)curBagEquip.getEqAddDodge();
					newCrit = (short)curBagEquip.getEqAddCrit();
					newSpeed = (short)curBagEquip.getEqAddSpeed();
				}
				
			} else if (viewTag == view_goods_choose_role_equip && goodsEquipPans != null) {
				// For goods equipment the slot comes from the item itself, and the comparison is
				// against what the target role wears in that slot.
				Equip curBagEquip = goodsEquipPans.getSelectedItemEquip();
				if (curBagEquip != null) {//当前选中背包装备属性加成
					byte equipPosIndex = (byte)(curBagEquip.getEqPos() - 1);
					if (equipPosIndex >= 0 && role.equip[equipPosIndex] != null) {
						currentHPMax += role.equip[equipPosIndex].getEqAddHp();
						currentMPMax += role.equip[equipPosIndex].getEqAddMp();
						currentAtk += role.equip[equipPosIndex].getEqAddAtk();
						currentDef += role.equip[equipPosIndex].getEqAddDef();
						currentDodge += role.equip[equipPosIndex].getEqAddDodge();
						currentCrit += role.equip[equipPosIndex].getEqAddCrit();
						currentSpeed += role.equip[equipPosIndex].getEqAddSpeed();
					}
					newHPMax = (short)curBagEquip.getEqAddHp();
					newMPMax = (short)curBagEquip.getEqAddMp();
					newAtk = (short)curBagEquip.getEqAddAtk();
					newDef = (short)curBagEquip.getEqAddDef();
					newDodge = (short)curBagEquip.getEqAddDodge();
					newCrit = (short)curBagEquip.getEqAddCrit();
					newSpeed = (short)curBagEquip.getEqAddSpeed();
				}
			}
			// The entries follow the img2_Pro frame order, so index 4 is speed and 5 and 6 are
			// dodge and crit.
			offValueArr[0] = (short) (newHPMax - currentHPMax);
			offValueArr[1] = (short) (newMPMax - currentMPMax);
			offValueArr[2] = (short) (newAtk - currentAtk);
			offValueArr[3] = (short) (newDef - currentDef);
			offValueArr[5] = (short) (newDodge - currentDodge);
			offValueArr[6] = (short) (newCrit - currentCrit);
			offValueArr[4] = (short) (newSpeed - currentSpeed);
			
			//文字图片大小
			byte space = 3;//大小图片之间的间距
			if (width == 360 && height == 360) {
				space = 8;
			} else if (width == 320 && height == 240) {
				space = 4;
			}
			// Row pitch is one frame height plus space. For a 140 px image on 320x240: 20 + 4 =
			// 24, giving a column 168 px tall.
			int rowSpace = img2_Pro.getHeight() / rows + space;
			int h_item = rows * rowSpace;//所有属性项的高度
			int x_item = baseX;
			int y_item = baseY;
			
			Image numImg = MyTools.num5;
			byte numImgW = MyTools.num5W;
			byte numImgH = MyTools.num5H;
			for (byte i1 = 0; i1 < rows; i1++) {
				// With columns equal to 1, the x term is always 0 and the rows form one column.
				int bgImgX = x_item  + i1 % columns * 120;//属性背景图片的x坐标
				int bgImgY = y_item + i1 / columns * rowSpace;//属性背景图片的y坐标
				//背景
				Tools.drawClipImg(g, img2_Pro, img2_Pro.getWidth(),
						img2_Pro.getHeight() / rows, i1, bgImgX, bgImgY,
						Graphics.LEFT | Graphics.TOP, 0);
				
				int num = 0;
				if (i1 == 0) {
					num = role.getShowTotalHPMax();
				} else if (i1 == 1) {
					num = role.getShowTotalMPMax();
				} else if (i1 == 2) {
					num = role.getShowTotalAtk();
				} else if (i1 == 3) {
					num = role.getShowTotalDef();
				} else if (i1 == 5) {
					num = role.getShowTotalDodge();
				} else if (i1 == 6) {
					num = role.getShowTotalCrit();
				} else if (i1 == 4) {
					num = role.getShowTotalSpeed();
				}
				
				int offy = (img2_Pro.getHeight() / rows - numImgH) / 2;
				int numX1 = bgImgX + img2_Pro.getWidth() + 2;
				Tools.drawNumberImage(g, num, numX1, bgImgY + offy, numImg, numImgW, numImgH, Graphics.LEFT | Graphics.TOP);
				//箭头图片及数值
				int numX2 = numX1 + MyTools.getNumberLength(num) * numImgW + 2;
				// The arrow shows only the direction of the change. The number next to it stays
				// the current total.
				if (offValueArr[i1] != 0) {
					if (offValueArr[i1] > 0) {//第0帧为增加，第1帧为减少
						Tools.drawClipImg(g, img_smallArrow, img_smallArrow.getWidth() / 2, img_smallArrow.getHeight(), 0, numX2 , bgImgY + offy, Graphics.LEFT | Graphics.TOP, 0);
					} else {
						Tools.drawClipImg(g, img_smallArrow, img_smallArrow.getWidth() / 2, img_smallArrow.getHeight(), 1, numX2 , bgImgY + offy, Graphics.LEFT | Graphics.TOP, 0);
					}
				}
			}
			return (short)h_item;
		}
		return 0;
	
	}
	
	/** 物品的使用对象 */
	public MySprite[] getTargetOfItem() {
		MySprite[] sprites = null;
		Vector vc = new Vector();
		// Returns the roles named in targetRoleIndex, in order, or null when there are none.
		for (int i = 0; targetRoleIndex != null && i < targetRoleIndex.length; i++) {
			vc.addElement(roles[targetRoleIndex[i]]);
		}
		if (vc.size() > 0) {
			sprites = new MySprite[vc.size()];
			vc.copyInto(sprites);
		}
		return sprites;
	}

	/** 根据显示类型筛选任务并填充任务面板 */
	public void initTaskPan(int showType) {
		// Builds the list for the chosen tab from GameData.tasks, keeping only tasks that are in
		// progress or complete. Tasks use types 1 and 2, and reputation uses types 3 to 5. If
		// nothing matches, taskPan stays null and drawSuccess draws no list.
		taskPan = null;
		curShowTasks = null;
		//筛选要显示的任务
		for (short i = 0; GameData.tasks != null && i < GameData.tasks.length; i++) {
			if (GameData.tasks[i].state == Task.STATE_DOING || GameData.tasks[i].state == Task.STATE_Complete) {
				byte[] arr_type = new byte[] {1, 2};
				if (showType == 1) {
					arr_type = new byte[] {3, 4, 5};
				}
				if (Tools.intArrContain(arr_type, GameData.tasks[i].type)) {
					boolean isAdd = false;
					// For tasks the tab maps to type taskTypeIndex+1, and for reputation to
					// taskTypeIndex+3.
					if (showType == 0 && GameData.tasks[i].type == taskTypeIndex + 1) {
						isAdd = true;
					} else if (showType == 1 && GameData.tasks[i].type == taskTypeIndex + 3) {
						isAdd = true;
					}
					if (isAdd) {//符合要求
						curShowTasks = Task.addToTaskArr(curShowTasks, GameData.tasks[i]);
					}
				}
			}
		}
		if (curShowTasks != null) {//将要显示的任务放到panel中
			if (taskPan == null) {
				taskPan = new ScrollPan();
				taskPan.type = ScrollPan.TYPE_SINGLE;
			} else {
				taskPan.clearItem();
			}
			for (short i = 0; i < curShowTasks.length; i++) {
				Image icon = null;
				byte clipw = 0;
				byte cliph = 0;
				byte clipIndex = 0;
				int color = 0;
				// Task rows take a frame from the two-frame task icon: 0 with red text when
				// complete, 1 otherwise. Reputation rows get an icon and red text only once
				// complete.
				if (showType == 0) {
					icon = img_taskicon;
					clipw = (byte)img_taskicon.getWidth();
					cliph = (byte)(img_taskicon.getHeight() / 2);
					clipIndex = 1;
					if (curShowTasks[i].isComplete()) {
						clipIndex = 0;
						color = 0xFF0000;
					}
				} else {
					if (curShowTasks[i].isComplete()) {//已经达成完成所需事件
						icon = img_successicon;
						clipw = (byte)img_successicon.getWidth();
						cliph = (byte)img_successicon.getHeight();
						clipIndex = 0;
						color = 0xFF0000;
					}
				}
				taskPan.addItem(curShowTasks[i].getName(), icon, clipw, cliph, clipIndex, curShowTasks[i].number, 0, color);
			}
			if (taskPan.getSize() > 0) {
				// The selection goes back to the first row on every rebuild, so changing tabs
				// starts at the top.
				taskPan.selectedIndex = 0;//默认第一个任务为初始选择项
			}
		}
	}
	
	/** 数字变化的图片动态显示（属性升级时数值的变化显示） */
	public static void drawNumberChanging(Graphics g, Image numImg,/*数字图片*/
			int numW /*每个数字的宽度*/, int numH/*高度*/, int x, 
			int y/*整个数字的左上角坐标*/, int index/*属性在数组中的索引*/, boolean isBattle) {
		if (numImg != null && baseNumber != null && addNumber != null && tempAddNumber != null && isNumChangingOver != null) {/*以上数据不能为空*/
			// Counts a stat up to its new value. Each frame adds 10, or dbExp[2]*10 in battle, to
			// the shown part of the gain and caps it at addNumber. After that, the level-up effect
			// for this index plays once, and only when both are finished is
			// isNumChangingOver[index] set. If any of the arrays or the digit image is null,
			// nothing is drawn.
			int allNumW = MyTools.getNumberLength(baseNumber[index] + addNumber[index]) * numW;//数字总宽度
			boolean isAddOver = true;//增值是否已加完
			if (tempAddNumber[index] < addNumber[index]) {//还未加到目标增值
				if (SceneCanvas.self.threadStep % 1 == 0) {
					tempAddNumber[index] += (isBattle ? SmsPan.dbExp[2] : 1) * 10;
					if (tempAddNumber[index] > addNumber[index]) {//超过目标增值就让其等于
						tempAddNumber[index] = addNumber[index];
					}
				}
				if (arrow03 != null && arrow3OffY != null) {
					int offx = allNumW + 5;
					// Indices 8 and 9 put the arrow at the number's left edge, while every other
					// index places it 5 px past the number's full width.
					if (index == 8 || index == 9) {
						offx = 0;
					}
					// The arrow rises up to 15 px as the count-up progresses. For addNumber 35 the
					// shown gain goes 10, 20, 30, 35 and the rise goes 4, 8, 12, 15, by integer
					// division.
					arrow3OffY[index] = (short)(tempAddNumber[index] * 15 / addNumber[index]);
					g.drawImage(arrow03, x + offx, y + numH / 2 - arrow3OffY[index], Graphics.LEFT | Graphics.TOP);//箭头随增值进度向上移动
				}
				isAddOver = false;
			}
			Tools.drawNumberImage(g, baseNumber[index] + tempAddNumber[index], x, y, numImg, numW, numH, Graphics.LEFT | Graphics.TOP);
			boolean avPlayOver = true;//动画是否播放完成
			if (levelup01 != null && levelup01[index] != null && levelup01[index].visible) {
				levelup01[index].setPosition(x + allNumW / 2, y + numH / 2);
				levelup01[index].paint(g);
				// After the last frame the effect is hidden, so later calls skip it. Frames
				// advance only on every fourth thread step.
				if (levelup01[index].getFrame() == levelup01[index].getFrameLength(levelup01[index].getActID()) - 1) {//到达最后一帧时
					levelup01[index].visible = false;
				}
				if (SceneCanvas.self.threadStep % 4 == 0) {
					levelup01[index].nextFrame(false);
				}
				avPlayOver = false;
			}
			if (isAddOver && avPlayOver) {
				isNumChangingOver[index] = true;
			}
		}
	}
	
	/** 清空数据 */
	public static void clearNumberChangingData() {
		// Nulls the count-up arrays so drawNumberChanging returns without drawing. arrow03 and
		// levelup01 are left for clearStaticImg.
		isNumberChanging = false;
		tempAddNumber = null;
		addNumber = null;
		baseNumber = null;
		arrow3OffY = null;
		isNumChangingOver = null;
	}
		
	/** 基本状态条. type：1，生命；2，魔法；3，经验 */
	public void drawHPMPBar(Graphics g, MySprite role, int x, int y, Image numImg1, Image numImg2, int numberW, int numberH, int type) {
		// Draws one bar: its label, the groove, the coloured fill clipped to the current share,
		// and "current/max" centred on the bar. Type 1 is hp from statusData[3], type 2 is mp from
		// statusData[5], type 3 is exp from statusData[1] over statusData[2].
		if (hpMpBarImg == null) {
			hpMpBarImg = Pool.getImageFromPool("/sys/240menust04.png", 0);
			barBgImg = Pool.getImageFromPool("/sys/240menust03.png", 0);
			img_hpMpExp = Pool.getImageFromPool("/sys/240menust02.png", 0);
			img_slopingLine1 = Pool.getImageFromPool("/sys/240menunum03.png", 0);
			img_slopingLine2 = Pool.getImageFromPool("/sys/240menunum05.png", 0);
			img_slopingLine3 = Pool.getImageFromPool("/sys/240menunum07.png", 0);
		}
		short hpMpBarW = 0;short hpMpBarH = 15;//进度条
		if (hpMpBarImg != null) {
			hpMpBarW = (short) hpMpBarImg.getWidth();
			hpMpBarH = (short)(hpMpBarImg.getHeight() / 3);
		}
		int curValue = 0;//当前值
		int maxValue = 0;//最大值
		if (type == 1) {
			curValue = role.statusData[3];
			maxValue = role.getShowTotalHPMax();
		} else if (type == 2) {
			curValue = role.statusData[5];
			maxValue = role.getShowTotalMPMax();
		} else if (type == 3) {
			curValue = role.statusData[1];
			maxValue = role.statusData[2];
		}
		int barLength = hpMpBarW;//barLength最大
		// The fill length is proportional to current/max. A 100 px bar at 37/120 is 30 px long,
		// and any value above 0 shows at least 1 px, so a nearly empty bar still shows.
		short curbarLength = (short)(curValue * barLength / maxValue);//当前值对应的进度条的长度
		if (curbarLength == 0 && curValue > 0) {
			curbarLength = 1;
		}
		//HP标签
		if (img_hpMpExp != null) {
			MyTools.drawClipImg(g, img_hpMpExp, img_hpMpExp.getWidth(), img_hpMpExp.getHeight() / 3, type - 1, x, y, Graphics.LEFT | Graphics.TOP, 0);
		}
		//画条背景条槽
		int x_barBgImg = x + img_hpMpExp.getWidth();
		int y_barBgImg = y;
		if (width == 360 && height == 360) {
			y_barBgImg = y + 2;
		} else if (width == 320 && height == 240) {
			y_barBgImg = y + 2;
		}
		if (barBgImg != null) {
			g.drawImage(barBgImg, x_barBgImg, y_barBgImg, Graphics.LEFT | Graphics.TOP);
		}
		//画条
		int x_barImg = x_barBgImg - 2;
		int y_barImg = y_barBgImg + 4;
		if (width == 360 && height == 360) {
			y_barImg = y_barBgImg;
		} else if (width == 320 && height == 240) {
			y_barImg = y_barBgImg;
		}
		if (hpMpBarImg != null) {
			// The clip is as wide as the current fill length, so only that share of the full-width
			// bar image shows.
			g.setClip(x_barImg, 0, curbarLength, height);
			MyTools.drawClipImg(g, hpMpBarImg, hpMpBarW, hpMpBarH, type - 1, x_barImg, y_barImg, Graphics.LEFT | Graphics.TOP, 0);
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			if (Config.debug) {
				g.setColor(0xFF0000);
				g.drawRect(x_barImg, y_barImg, barLength, hpMpBarH);
			}
		}
		//画条上方的文字当前值/最大值
		short x_num = (short)(barLength / 2 + x_barImg);
		// The slash sits at the bar's centre, with the current value right-aligned against its
		// left side and the max value starting after its right side.
		short y_num = (short)(y_barImg + 5);
		Image img_slopingLine = null;
		if (type == 1) {
			img_slopingLine = img_slopingLine1;
		} else if (type == 2) {
			img_slopingLine = img_slopingLine2;
		} else if (type == 3) {
			img_slopingLine = img_slopingLine3;
		}
		
		g.drawImage(img_slopingLine, x_num, y_num, Graphics.LEFT | Graphics.BOTTOM);//"/"
		Tools.drawNumberImage(g, curValue, x_num + 0, y_num, numImg2, numberW, numberH, Graphics.RIGHT | Graphics.BOTTOM);
		Tools.drawNumberImage(g, maxValue, img_slopingLine.getWidth() + x_num + 0, y_num, numImg1, numberW, numberH, Graphics.LEFT | Graphics.BOTTOM);
	}




	//选择物品时的显示列表
	
	//图标




    //---------------------任务/声望界面的资源-----------------------------------

    //---------------------加点功能的资源-----------------------------------
	static byte index_addPoint = 0;

    // drawType 0：任务，1：声望
    private void drawSuccess(Graphics g, int drawType) {
        // Draws the task page (drawType 0) or the reputation page (drawType 1): the type tabs,
        // then either the list view with the detail box, the page counter and the hint, or, for
        // any other viewTag, the detail view for the selected task.
        int baseX = 13;
        if (width == 360 && height == 360) {
            baseX = 40;
        }
        int baseY = 15;
        if (drawType == 0) {
            drawSysBgImg(g, true, img_title_task);
        } else {
            drawSysBgImg(g, true, img_title_success);
        }
        /** 类别标签 start **/
        byte count_type = 2;
        // Tasks have two tabs across 100 px and reputation has three across 140 px. The pitch is
        // w_type/(count-1), so reputation tabs sit at offsets 0, 70 and 140.
        Image img_type = img_taskType;
        int w_type = 100;
        if (drawType == 1) {
            count_type = 3;
            img_type = img_successType;
            w_type = 140;
        }
        int x_type = baseX + img_lrArrow.getWidth() / 2;
        int y_type = baseY;
        // Frame i for the chosen tab and i+count for the others. The lower half of the tab image
        // holds the unchosen look.
        for (byte i = 0; i < count_type; i++) {
            int x_typeItem = x_type + w_type / (count_type - 1) * i;
            if (i == taskTypeIndex && viewTag == view_taskView) {
                MyTools.drawClipImg(g, img_lrArrow, img_lrArrow.getWidth() / 2, img_lrArrow.getHeight(), 0,
                        waveLength_shock + (x_typeItem - 3), y_type, Graphics.TOP | Graphics.RIGHT, 0);
                MyTools.drawClipImg(g, img_lrArrow, img_lrArrow.getWidth() / 2, img_lrArrow.getHeight(), 1,
                        img_type.getWidth() / count_type + x_typeItem + 3 - waveLength_shock, y_type, Graphics.TOP | Graphics.LEFT, 0);
            }
            // 未选中的类别使用图片下半部分
            MyTools.drawClipImg(g, img_type, img_type.getWidth() / count_type, img_type.getHeight() / 2,
                    i + (i != taskTypeIndex ? count_type : 0), x_typeItem, y_type, Graphics.TOP | Graphics.LEFT, 0);
        }
        /** 类别标签 end **/
        byte spaceY = 3;
        // The list starts under the tabs. Its height leaves room for one row of digits and the
        // note box, and both get smaller on 320x240.
        int panY = img_type.getHeight() / 2 + 15 + spaceY + 5;
        if (viewTag == view_taskView) {// 列表界面
            int panX = baseX;
            int panW = width - panX * 2;
            int h_note = 75;
            int panH = height - 70 - panY - h_note - spaceY - MyTools.num5H;
            if (width == 320 && height == 240) {
                h_note = 55;
                panH = height - 45 - panY - h_note - spaceY - MyTools.num5H;
            }
            int y_num = panY + panH;
            if (taskPan != null) {
                int rowH = Tools.FONT_ROW_SPACE;
                // Rows are at least one text line high, and taller when the task icon, whose
                // frames are half its height, or the reputation icon is taller.
                if (img_taskicon != null && rowH < img_taskicon.getHeight() / 2) {
                    rowH = (byte) (img_taskicon.getHeight() / 2);
                } else if (img_successicon != null && rowH < img_successicon.getHeight()) {
                    rowH = (byte) img_successicon.getHeight();
                }
                taskPan.setRowH_ColumnW(panW, rowH + 2);
                taskPan.setPanArea(panX, panY, panW, panH);
                taskPan.paint(g);
                Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(), img_arrowUpDown.getHeight() / 2, 0,
                        panX + panW / 2, panY + 5 - waveLength_shock, Graphics.BOTTOM | Graphics.HCENTER, 0);
                Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(), img_arrowUpDown.getHeight() / 2, 1,
                        panX + panW / 2, panY + panH - 5 + waveLength_shock, Graphics.TOP | Graphics.HCENTER, 0);
                // The reputation page also shows the total experience value at the left of the
                // counter row.
                if (drawType == 1) {// 阅历值
                    int x_exp = panX;
                    g.drawImage(img_yueli, x_exp, y_num, Graphics.TOP | Graphics.LEFT);
                    Tools.drawNumberImage(g, GameData.experienceValue, img_yueli.getWidth() + x_exp + 3, y_num,
                            MyTools.num4, MyTools.num4W, MyTools.num4H, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                // 当前项/总数，右对齐
                int x_num = panX + panW - spaceY - (Tools.getNumberLength(taskPan.selectedIndex + 1) * MyTools.num5W
                        + img_slopingLine4.getWidth() + Tools.getNumberLength(taskPan.getSize()) * MyTools.num5W);
                // "selected/total" is right-aligned at the panel edge, with the number widths
                // measured the same way as on the skill page.
                Tools.drawNumberImage(g, taskPan.selectedIndex + 1, x_num, y_num, MyTools.num5, MyTools.num5W,
                        MyTools.num5H, Graphics.TOP | Graphics.LEFT);
                g.drawImage(img_slopingLine4, Tools.getNumberLength(taskPan.selectedIndex + 1) * MyTools.num5W + x_num,
                        y_num, Graphics.TOP | Graphics.LEFT);
                Tools.drawNumberImage(g, taskPan.getSize(),
                        Tools.getNumberLength(taskPan.selectedIndex + 1) * MyTools.num5W + x_num
                        + img_slopingLine4.getWidth(), y_num, MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.TOP | Graphics.LEFT);
            }
            int x_note = baseX;
            int y_note = panY + panH + MyTools.num5H + spaceY;
            int w_note = width - baseX * 2;
            drawSpecialBg(g, x_note, y_note, w_note, h_note, 1);
            // Built from the selected task on the first draw after infoText was set to null. Its
            // position and size are set again every frame, because the detail view moves the same
            // box.
            if (infoText == null && curShowTasks != null) {
                infoText = new ColorfulText();
                infoText.setPosotion(x_note + 4, y_note + 4);
                infoText.setSize(w_note - 8, h_note - 8);
                curShowTasks[taskPan.selectedIndex].getInfo(infoText);
                if (infoText.getTextH() < infoText.heightOfView) {
                    infoText.heightOfView = infoText.getTextH();
                }
            }
            if (infoText != null) {
                infoText.setPosotion(x_note + 4, y_note + 4);
                infoText.setSize(w_note - 8, h_note - 8);
                if (infoText.getTextH() < infoText.heightOfView) {
                    infoText.heightOfView = infoText.getTextH();
                }
                infoText.drawScrollText(g, 0);
            }
            StringBuffer bf = new StringBuffer();
            if (drawType == 0) {
                bf.append("\u89e6\u6478\u4e0a\u4e0b\u56fe\u6807\u9009\u62e9\u4e3b\u3001\u652f\u7ebf\u4efb\u52a1\uff0c\u786e\u8ba4\u56fe\u6807\u67e5\u770b\u76f8\u5173\u4fe1\u606f");
            } else {
                bf.append("\u89e6\u6478\u5de6\u53f3\u56fe\u6807\u9009\u62e9\u58f0\u671b\u7c7b\u522b\uff0c\u4e0a\u4e0b\u56fe\u6807\u9009\u62e9\u58f0\u671b\uff0c\u786e\u8ba4\u56fe\u6807\u67e5\u770b\u76f8\u5173\u4fe1\u606f");
            }
            String note = bf.toString();
            if (SceneCanvas.self.game.eventManager.isTeach) {
                note = SceneCanvas.self.game.eventManager.str_teach;
            }
            drawScrollNote(g, note, 0, 0, 0, 0, false);
        } else {// 详细信息界面
            // The detail view reuses the text built in the list view and shows it page by page, so
            // infoText must already exist when this view opens.
            int x_equipPosName = 4;
            int y_equipPosName = 46;
            if (width == 360 && height == 360) {
                x_equipPosName = 11;
            }
            g.drawImage(img_equipPosNameBg, x_equipPosName, y_equipPosName, Graphics.TOP | Graphics.LEFT);
            byte clipIndex = 1;
            // Icon frame 0 marks a complete task.
            if (curShowTasks[taskPan.selectedIndex].isComplete()) {
                clipIndex = 0;
            }
            if (drawType == 0) {
                Tools.drawClipImg(g, img_taskicon, img_taskicon.getWidth(), img_taskicon.getHeight() / 2, clipIndex,
                        x_equipPosName + 13, 52, Graphics.TOP | Graphics.LEFT, 0);
            } else {
                Tools.drawClipImg(g, img_successicon, img_successicon.getWidth(), img_successicon.getHeight(),
                        clipIndex, x_equipPosName + 13, 48, Graphics.TOP | Graphics.LEFT, 0);
            }
            g.drawImage(img_equipBg, img_equipPosNameBg.getWidth() + x_equipPosName, y_equipPosName, Graphics.TOP | Graphics.LEFT);
            int x_curEquipName = img_equipPosNameBg.getWidth() + x_equipPosName + 3;
            if (Config.debug) {
                g.setColor(0xff0000);
                g.drawRect(x_curEquipName, y_equipPosName, img_equipBg.getWidth(), img_equipBg.getHeight());
            }
            // 名称过长时滚动显示
            if (Tools.myFont.stringWidth(curShowTasks[taskPan.selectedIndex].getName()) > img_equipBg.getWidth()) {
                // A name wider than the name bar scrolls inside it. A shorter one is drawn with a
                // shadow.
                MyTools.drawScrollText(g, curShowTasks[taskPan.selectedIndex].getName(), x_curEquipName,
                        y_equipPosName + (img_equipBg.getHeight() - Tools.FONT_ROW_SPACE) / 2, img_equipBg.getWidth(),
                        img_equipBg.getHeight(), 8, 1, 1, 0xffe25c, 0xee7217);
            } else {
                Tools.drawFontWithShadow(g, curShowTasks[taskPan.selectedIndex].getName(), x_curEquipName,
                        y_equipPosName + (img_equipBg.getHeight() - Tools.FONT_ROW_SPACE) / 2, 0xffe25c, 0xee7217, Graphics.TOP | Graphics.LEFT);
            }
            int y_note = img_equipPosNameBg.getHeight() + y_equipPosName + spaceY;
            int x_note = baseX;
            int w_note = width - x_note * 2;
            int h_note = height - 70 - y_note;
            if (width == 320 && height == 240) {
                h_note = height - 45 - y_note;
            }
            if (infoText != null) {
                infoText.setPosotion(x_note, y_note);
                infoText.setSize(w_note, h_note);
                infoText.setTextPageCount();
                infoText.drawTextByPage(g);
            }
        }
    }

    public static void drawSysBgImg(Graphics g, boolean isDrawBg4, Image img_title) {
        // Background images are loaded the first time they are needed, and clearStaticImg can
        // release them later. bg0 is centred on the whole canvas, then bg1 or bg4 is drawn at the
        // top with bg3 under it, and the title goes in the top-right corner.
        if (img_sysBg0 == null || img_sysBg1 == null || img_sysBg3 == null) {
            img_sysBg0 = Pool.getImageFromPool("/sys/240menubg00.jpg", 0);
            img_sysBg1 = Pool.getImageFromPool("/sys/240menubg01.jpg", 0);
            img_sysBg3 = Pool.getImageFromPool("/sys/240menubg03.jpg", 0);
        }
        if (img_sysBg4 == null) {
            img_sysBg4 = Pool.getImageFromPool("/sys/240menubg04.jpg", 0);
        }
        if (img_sysBg0 != null) {
            // 背景图按整个屏幕居中绘制
            g.translate(-((SceneCanvas.self.width - width) / 2), -((SceneCanvas.self.height - height1) / 2));
            // The translate pair before and after this line moves the origin to the canvas corner
            // and back by exactly the same amount, so bg0 is centred on the physical screen while
            // everything else keeps page coordinates.
            g.drawImage(img_sysBg0, SceneCanvas.self.width >> 1, SceneCanvas.self.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            g.translate((SceneCanvas.self.width - width) / 2, (SceneCanvas.self.height - height1) / 2);
        }
        // isDrawBg4 false chooses bg1 over bg3, and true chooses bg4 over bg3.
        if (img_sysBg1 != null && !isDrawBg4) {
            g.drawImage(img_sysBg1, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(img_sysBg3, 0, img_sysBg1.getHeight(), Graphics.TOP | Graphics.LEFT);
        } else if (img_sysBg4 != null) {
            g.drawImage(img_sysBg4, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(img_sysBg3, 0, img_sysBg4.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (img_title != null) {
            g.drawImage(img_title, width - 56, 2, Graphics.TOP | Graphics.LEFT);
        }
    }

	private void drawAddSomePoints(Graphics g, MySprite role) {//加点
	    drawSysBgImg(g, true, img_title_AddSomePoints);
        // The flashing confirm button and its touch area appear only after at least one point has
        // been assigned.
        if (getAddPiont() != 0) { // 说明有点数，才显示
            av_buttonAddPoint.setPosition(0, height+0);
            av_buttonAddPoint.paint(g);
            if (SceneCanvas.self.threadStep % 2 == 0) {
                av_buttonAddPoint.nextFrame(true);
            }
            if (Config.touchScreen) {
                MyTools.touchAreaOfLeftSoft = new int[] { MyTools.off_side, height - MyTools.off_side - 32, 32, 32 };
            }
        }
        byte countPro = 5;
        int h_pre = drawNameLv(g, role);
        int y_xiuwei = h_pre;
        // The leftover height is split into seven gaps for six rows: one for the remaining points
        // and five for the attributes. With height 240, a name line ending at 26 and 20 px rows:
        // (240-45-26-120)/7 = 7 on 320x240.
        int space_y = (height - 70 - y_xiuwei - img_xiuWei.getHeight() * 6) / 7;
        int space1_x = 18;
        int baseX = 13;
        if (width == 360 && height == 360) {
            space1_x = 40;
            baseX = 50;
        } else if (width == 320 && height == 240) {
            space_y = (height - 45 - y_xiuwei - img_xiuWei.getHeight() * 6) / 7;
            space1_x = 40;
            baseX = 30;
        }
        /** 修为局部 start**/
        g.drawImage(img_xiuWei, baseX, y_xiuwei + space_y, Graphics.TOP | Graphics.LEFT);
        int x_numBg = img_xiuWei.getWidth() + baseX + space1_x;
        g.drawImage(img_numBg, x_numBg, y_xiuwei + space_y, Graphics.TOP | Graphics.LEFT);
        // The number shown is the role's unspent points, statusData[29], minus the points assigned
        // so far, so it falls as points are added.
        Tools.drawNumberImage(g, role.statusData[29] - getAddPiont(), x_numBg+(img_numBg.getWidth()/2), (img_numBg.getHeight() - MyTools.num4H) / 2 + (y_xiuwei + space_y), MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.TOP | Graphics.HCENTER);
        /** 修为局部 end**/

        int y_Pro = img_numBg.getHeight() + y_xiuwei + space_y * 2;
        // Five base attribute rows. On each row the left side shows the attribute, the points
        // added this time and its current total. The right side shows the derived stats it raises,
        // and the rise waiting to be applied.
        int space2_x = 6;
        int yy_Pro;
        for (byte i = 0; i < countPro; i++) {
            yy_Pro = y_Pro + (img_numBg.getHeight() + space_y) * i;
            if (index_addPoint == i) {
                drawSelectedFrame(g, baseX, yy_Pro - 3, width-baseX*2, img_xiuWei.getHeight()+6);
            }
            MyTools.drawClipImg(g, img1_Pro, img1_Pro.getWidth(), img1_Pro.getHeight() / 5, i, baseX, yy_Pro, Graphics.TOP | Graphics.LEFT, 0);
            int num = 0;
            if (i + 7 == 8) {
                num = role.getShowTotalPr2();
            } else if (i + 7 == 7) {
                num = role.getShowTotalPr1();
            } else if (i + 7 == 11) {
                num = role.getShowTotalPr5();
            } else if (i + 7 == 10) {
                num = role.getShowTotalPr4();
            } else if (i + 7 == 9) {
                num = role.getShowTotalPr3();
            }
            Tools.drawNumberImage(g, num, img1_Pro.getWidth() + baseX + space2_x, yy_Pro, MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.TOP | Graphics.LEFT);
            g.drawImage(img_numBg, x_numBg, yy_Pro, Graphics.TOP | Graphics.LEFT); // 数字的底
            /** 本次加的点数 局部start **/
            if (numArr1_addPoint != null && numArr1_addPoint[i] > 0) {
                // Frame 10 of digit strip 4 is drawn in the gap before the box, then the assigned
                // count is centred in the box. Both appear only when the row has points assigned.
                MyTools.drawClipImg(g, MyTools.num4, MyTools.num4W, MyTools.num4H, 10, x_numBg - space1_x / 2, yy_Pro, Graphics.TOP | Graphics.HCENTER, 0);
                Tools.drawNumberImage(g, numArr1_addPoint[i], x_numBg + img_numBg.getWidth() /2, yy_Pro, MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.TOP | Graphics.HCENTER);
            }
            /** 本次加的点数 局部end **/

            /** 原有的属性 及 加的点数 局部start **/
            int x2_pro = img_numBg.getWidth() + x_numBg + space1_x;
            int x3_pro = img2_Pro.getWidth() + x2_pro + space2_x;
            // Row i maps to attribute i+7. Row 1 raises hp and mp, shown on two half-lines. Row 0
            // raises atk, row 4 def, row 3 dodge and crit, and row 2 speed, which matches
            // getNumArr2_addPoint.
            if (i + 7 == 8) {//根骨
                num = role.getShowTotalHPMax();
                int y_hp = img_xiuWei.getHeight() / 2 + yy_Pro - img2_Pro.getHeight() / 7;
                drawAbility_addPoint(g, x2_pro, x3_pro, y_hp, num, 0);
                int x4_hpChange = x3_pro + Tools.getNumberLength(num) * MyTools.num5W;
                drawNumArr2_addPoint(g, x4_hpChange, y_hp, 0);

                num = role.getShowTotalMPMax();
                int y_mp = img_xiuWei.getHeight() / 2 + yy_Pro + 2;
                drawAbility_addPoint(g, x2_pro, x3_pro, y_mp, num, 1);
                x4_hpChange = x3_pro + Tools.getNumberLength(num) * MyTools.num5W;
                drawNumArr2_addPoint(g, x4_hpChange, y_mp, 1);
            } else if (i + 7 == 7) {//力量
                num = role.getShowTotalAtk();
                drawAbility_addPoint(g, x2_pro, x3_pro, yy_Pro, num, 2);
                int x4_hpChange = x3_pro + Tools.getNumberLength(num) * MyTools.num5W;
                drawNumArr2_addPoint(g, x4_hpChange, yy_Pro, 2);
            } else if (i + 7 == 11) {//体力
                num = role.getBattleTotalDef();
                drawAbility_addPoint(g, x2_pro, x3_pro, yy_Pro, num, 3);
                int x4_hpChange = x3_pro + Tools.getNumberLength(num) * MyTools.num5W;
                drawNumArr2_addPoint(g, x4_hpChange, yy_Pro, 3);
            } else if (i + 7 == 10) {//灵力
                num = role.getBattleTotalDodge();
                int y_hp = img_xiuWei.getHeight() / 2 + yy_Pro - img2_Pro.getHeight() / 7;
                drawAbility_addPoint(g, x2_pro, x3_pro, y_hp, num, 5);
                int x4_hpChange = x3_pro + Tools.getNumberLength(num) * MyTools.num5W;
                drawNumArr2_addPoint(g, x4_hpChange, y_hp, 5);

                num = role.getShowTotalCrit();
                int y_mp = img_xiuWei.getHeight() / 2 + yy_Pro + 2;
                drawAbility_addPoint(g, x2_pro, x3_pro, y_mp, num, 6);
                x4_hpChange = x3_pro + Tools.getNumberLength(num) * MyTools.num5W;
                drawNumArr2_addPoint(g, x4_hpChange, y_mp, 6);
            } else if (i + 7 == 9) {//攻速
                num = role.getShowTotalSpeed();
                drawAbility_addPoint(g, x2_pro, x3_pro, yy_Pro, num, 4);
                int x4_hpChange = x3_pro + Tools.getNumberLength(num) * MyTools.num5W;
                drawNumArr2_addPoint(g, x4_hpChange, yy_Pro, 4);
            }
            /** 原有的属性 及 加的点数 局部end **/
        }

        StringBuffer bf = new StringBuffer();
        bf.append("触摸上下图标选择加点项，左右图标加减修为点，<img1>/sys/240menuar04.png-14-14-0</> <img1>/sys/240menuar04.png-14-14-1</>图标标识切换人物");
        String note = bf.toString();
        if (SceneCanvas.self.game.eventManager.isTeach) {
            note = SceneCanvas.self.game.eventManager.str_teach;
        }
        drawScrollNote(g, note, 0, 0, 0, 0, false);
    }

    private void drawAbility_addPoint(Graphics g, int x1, int x2, int y, int num, int clipIndex) {
        // Frame clipIndex of the seven-frame stat label, then the number starting at x2.
        MyTools.drawClipImg(g, img2_Pro, img2_Pro.getWidth(), img2_Pro.getHeight() / 7, clipIndex, x1, y, Graphics.TOP | Graphics.LEFT, 0);
        Tools.drawNumberImage(g, num, x2, y, MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.TOP | Graphics.LEFT);
	}

    private void drawNumArr2_addPoint(Graphics g, int x, int y, int index) {
		// Frame 11 of digit strip 5 comes before the pending rise. Nothing is drawn when the rise
		// is 0 or the array is missing.
		if (numArr2_addPoint != null && numArr2_addPoint[index] > 0) {
			Tools.drawClipImg(g, MyTools.num5, MyTools.num5W, MyTools.num5H, 11, x, y, Graphics.TOP | Graphics.LEFT, 0);
			x += MyTools.num5W;
			Tools.drawNumberImage(g, numArr2_addPoint[index], x, y, MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public int getAddPiont() {
		int addPoint = 0;
		// Total points assigned this time, or 0 when nothing has been assigned.
		for(byte i=0; (numArr1_addPoint != null) && i<numArr1_addPoint.length; i++) {
			addPoint += numArr1_addPoint[i];
		}
		return addPoint;
	}

    // 数字加点的属性值
	public void getNumArr2_addPoint() {
		if (index_addPoint + 7 == 8) {//根骨
			// Updates the derived rise for the selected row only. Row 1 gives 10 hp and 10 mp per
			// point, so 3 points show +30 and +30. The other rows give 1 per point to their stat,
			// and row 3 to both dodge and crit. Both arrays must already exist.
			numArr2_addPoint[0] = numArr1_addPoint[index_addPoint] * 10;
			numArr2_addPoint[1] = numArr1_addPoint[index_addPoint] * 10;
        } else if (index_addPoint + 7 == 7) {//力量
            numArr2_addPoint[2] = numArr1_addPoint[index_addPoint] * 1;
        } else if (index_addPoint + 7 == 11) {//体力
            numArr2_addPoint[3] = numArr1_addPoint[index_addPoint] * 1;
        } else if (index_addPoint + 7 == 10) {//灵力
            numArr2_addPoint[5] = numArr1_addPoint[index_addPoint] * 1;
            numArr2_addPoint[6] = numArr1_addPoint[index_addPoint] * 1;
        } else if (index_addPoint + 7 == 9) {//攻速
            numArr2_addPoint[4] = numArr1_addPoint[index_addPoint] * 1;
		}
    }

    public void addPointForRole() {
		// The score and the drop in statusData[29] both use the total, which is read before the
		// arrays are nulled.
		GameData.addScore(3, getAddPiont(), 0);
		roles[roleIndex].statusData[29] -= getAddPiont();

        // Rows 0 to 4 are committed to statusData[24] to [28] in the same order. The arrays are
        // then nulled, so the page shows no pending points.
        roles[roleIndex].statusData[25] += numArr1_addPoint[1];
        roles[roleIndex].statusData[24] += numArr1_addPoint[0];
        roles[roleIndex].statusData[28] += numArr1_addPoint[4];
        roles[roleIndex].statusData[27] += numArr1_addPoint[3];
        roles[roleIndex].statusData[26] += numArr1_addPoint[2];
        numArr2_addPoint = null;
        numArr1_addPoint = null;
    }




	// 是否显示气泡对话框

	private int drawNameLv(Graphics g, MySprite role) {
		// Draws the header: the star icon, "Lv" with the level, the name image and the pound icon.
		// While a popup or message is up, both icons and their touch areas are left out. It
		// returns the y just under the level digits, and callers lay out their content from there.
		int x_nameLv = 13, y_nameLv = 15;
		if (width == 360 && height == 360) {
			x_nameLv = 11;
			y_nameLv = 24;
		}
		if (img_XJ != null && img_lv != null) {
			byte index = 0;
			if (!isShowPopUpBox && !SceneCanvas.self.showMeg) {// 左侧的*键图标
				MyTools.drawClipImg(g, img_XJ, img_XJ.getWidth() / 2,
						img_XJ.getHeight(), index, x_nameLv - waveLength_shock,
						y_nameLv, Graphics.TOP | Graphics.LEFT, 0);
				// Each touch area reaches 8 px past the icon on every side, which makes the icon
				// easier to hit.
				if (Config.touchScreen)
					MyTools.touchAreaOfStar = new int[] {
							x_nameLv - 8,
							y_nameLv - 8,
							img_XJ.getWidth() / 2 + 16,
							img_XJ.getHeight() + 16 };
			}

			byte x_space = 2;
			if (width == 360 && height == 360)
				x_space = 12;

			// 画Lv及等级
			int x_lv = img_XJ.getWidth() / 2 + x_nameLv + x_space;
			g.drawImage(img_lv, x_lv, y_nameLv, Graphics.TOP | Graphics.LEFT);
			int x_lvNum = img_lv.getWidth() + x_lv + x_space;
			Tools.drawNumberImage(g, role.statusData[0], x_lvNum, y_nameLv,
					MyTools.num3, MyTools.num3W, MyTools.num3H,
					Graphics.TOP | Graphics.LEFT);

			// 画名字
			boolean isChangeName = false;
			// Role 1 uses a different name image when its stored name equals one particular
			// string. Every other role uses the image named by its id.
			if (role.id == 1) {// 名字为"崇龙"时换用另一张名字图
				short roleNumberIndex = GameData.getRoleNumberIndex(role.id);
				if (roleNumberIndex >= 0
						&& GameData.roleNames[roleNumberIndex].equals("崇龙"))
					isChangeName = true;
			}
			if (isChangeName)
				img_name = Pool.getImageFromPool("/sys/240menun04.png", 0);
			else
				img_name = Pool.getImageFromPool("/sys/240menun0" + role.id
						+ ".png", 0);
			// The name starts after the level digits, so it moves right as the level gains digits.
			int x_name = MyTools.getNumberLength(role.statusData[0])
					* MyTools.num3W
					+ x_lvNum + x_space + 3;
			if (img_name != null) {
				g.drawImage(img_name, x_name, y_nameLv - 3, Graphics.TOP
						| Graphics.LEFT);
				if (!isShowPopUpBox && !SceneCanvas.self.showMeg) {
					index = 1;
					int x_jingHao = x_name + img_name.getWidth() + x_space;
					MyTools.drawClipImg(g, img_XJ, img_XJ.getWidth() / 2,
							img_XJ.getHeight(), index, x_jingHao
									+ waveLength_shock, y_nameLv,
							Graphics.TOP | Graphics.LEFT, 0);
					if (Config.touchScreen)
						MyTools.touchAreaOfPound = new int[] {
								x_jingHao - 8,
								y_nameLv - 8,
								img_XJ.getWidth() / 2 + 16,
								img_XJ.getHeight() + 16 };

				}
			}
		}
		return y_nameLv + MyTools.num3H;
	}


	private void drawTGCC(Graphics g, MySprite role) {
		int space_x = 13, space_y = 5;
		if (width == 360 && height == 360)
			space_x = 40;
		// Draws the combo page: the combo name, a scrolling window of its skill slots, a preview
		// box, the exp, MP and start speed once the combo is fully set, a page counter, and a
		// description. In view_tgcc_setSkill a skill-choosing panel is drawn over it as well.
		drawSysBgImg(g, true, img_title_tgcc);

		if (isShowPopUpBox || SceneCanvas.self.showMeg)
			;
		int y_nameLv = drawNameLv(g, role);

		String name_tgcc = role.tgcc[index_tgcc].name;
		Tools.drawFontWithShadow(g, name_tgcc, space_x, y_nameLv + space_y + 5,
				0x373737, 0xfffef0, Graphics.TOP | Graphics.LEFT);
		y_nameLv = y_nameLv + space_y + 5;

		// 画技能
		byte count_totalTgccSkill = role.tgcc[index_tgcc].skillCount;// 绝技中所带的技能总数
		// Two slots show at a time, or three on 320x240, never more than the combo has. The window
		// starts at 0 each frame and moves just enough to include index_tgccSkill.
		byte count_showTgccSkill = 2; // 显示绝技中技能的个数
		if (width == 320 && height == 240)
			count_showTgccSkill = 3; // 显示绝技中技能的个数

		byte index_firstTgccSkill = 0;
		if (count_showTgccSkill > count_totalTgccSkill)
			count_showTgccSkill = count_totalTgccSkill;
		if (index_tgccSkill < index_firstTgccSkill)
			index_firstTgccSkill = index_tgccSkill;
		if (index_tgccSkill > index_firstTgccSkill + count_showTgccSkill - 1) {
			index_firstTgccSkill = (byte) (index_tgccSkill - count_showTgccSkill + 1);
		}

		int x_tgccSkill = 7;
		if (width == 360 && height == 360)
			x_tgccSkill = 13;

		int y_tgccSkill = y_nameLv + Tools.FONT_ROW_SPACE + space_y;
		int x_tgccSkillBg = x_tgccSkill + img_equipPosNameBg.getWidth();

		int x_skill = x_tgccSkillBg + 5;
		int w_skill = Tools.FONT_W * 4;

		int x_tgccSkillFrame = x_skill - 5;
		int w_tgccSkillFrame = w_skill + 10;

		for (byte index_skill = index_firstTgccSkill; index_skill < count_totalTgccSkill
				&& index_skill < index_firstTgccSkill + count_showTgccSkill; index_skill++) {
			int y_tgccSkill_i = y_tgccSkill + (index_skill - index_firstTgccSkill)
					* (img_equipPosNameBg.getHeight() + space_y);
			g.drawImage(img_equipPosNameBg, x_tgccSkill, y_tgccSkill_i,
					Graphics.TOP | Graphics.LEFT);
			// img_tgcc1234 has four frames, one per slot label, chosen by the slot index.
			Tools.drawClipImg(g, img_tgcc1234, img_tgcc1234.getWidth(),
					img_tgcc1234.getHeight() / 4, index_skill, x_tgccSkill + 4,
					y_tgccSkill_i + 5, Graphics.TOP | Graphics.LEFT, 0);

			g.drawImage(img_equipBg, x_tgccSkillBg, y_tgccSkill_i,
					Graphics.TOP | Graphics.LEFT);
			int y_skill_i_name = y_tgccSkill_i
					+ (img_equipBg.getHeight() - Tools.FONT_ROW_SPACE) / 2;
			g.setColor(0xffffff);
			String name_skill = "按确定设置招式";
			// A slot whose skill number is 0 or less, or a combo with no skill array, shows the
			// default prompt text.
			if (role.tgcc[index_tgcc].skillNumArr != null) {
				if (role.tgcc[index_tgcc].skillNumArr[index_skill] > 0)
					name_skill = Skill
							.getName(role.tgcc[index_tgcc].skillNumArr[index_skill]);
			}

			// Names wider than four font widths scroll inside a clip covering just the slot. Each
			// slot's scroll is keyed by its position plus 1.
			if (Tools.myFont.stringWidth(name_skill) > w_skill) {
				g.setClip(x_skill, y_skill_i_name, w_skill, Tools.FONT_ROW_SPACE);
				MyTools.drawScrollText(g, name_skill, x_skill, y_skill_i_name,
						w_skill, Tools.FONT_ROW_SPACE, 8, index_skill + 1,
						0xffffff);
				g.setClip(0, 0, SceneCanvas.self.width,
						SceneCanvas.self.height);
			} else {
				g.drawString(name_skill, x_skill, y_skill_i_name,
						Graphics.TOP | Graphics.LEFT);
			}
			if (index_tgccSkill == index_skill) {// 当前
				if (!isShowPopUpBox && !SceneCanvas.self.showMeg)
					drawSelectedFrame(g, x_skill - 5, y_tgccSkill_i, w_skill
							+ 10, img_equipBg.getHeight(), true, false);
			}
		}
		// 画上下尖头
		int x_arrowUpDown = x_skill - 5 + (w_skill + 10) / 2;
		int y_arrowUp = y_tgccSkill + 3;
		byte index = 0;
		if (!isShowPopUpBox && !SceneCanvas.self.showMeg) {
			Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(),
					img_arrowUpDown.getHeight() / 2, index, x_arrowUpDown,
					y_arrowUp - waveLength_shock, Graphics.BOTTOM
							| Graphics.HCENTER, 0);
		}

		int y_arrowDown = y_tgccSkill + img_equipBg.getHeight()
				* count_showTgccSkill + (count_showTgccSkill - 1) * space_y;
		// A scroll bar appears only when some slots are hidden. Its percentages work as they do on
		// the equipment page.
		if (count_totalTgccSkill > count_showTgccSkill) {
			int x_scrollBar = width - space_x - MyTools.scrollBarW;
			if (width == 320 && height == 240) {
				x_scrollBar = x_tgccSkillFrame + w_tgccSkillFrame;
			}
			MyTools.drawScrollBar(g, x_scrollBar, y_tgccSkill - 5, y_arrowDown
					- y_tgccSkill + 10, ScrollPan.scrollBarBackColor,
					ScrollPan.scrollBarFaceColor, count_showTgccSkill * 100
							/ count_totalTgccSkill, index_tgccSkill * 100
							/ (count_totalTgccSkill - 1), 3);
		}

		// 画技能的效果
		int x_tgccSkillAv = space_x;
		// Preview box under the slots. On 320x240 it is 160 px wide, set against the right edge
		// and level with the slots.
		int y_tgccSkillAv = y_arrowDown + space_y;
		int w_tgccSkillAv = width - x_tgccSkillAv * 2 - space_y;
		int h_tgccSkillAv = 100;
		if (width == 360 && height == 360)
			h_tgccSkillAv = 125;
		else if (width == 320 && height == 240) {
			y_tgccSkillAv = y_tgccSkill - 5;
			w_tgccSkillAv = 160;
			x_tgccSkillAv = width - space_x - w_tgccSkillAv;
			h_tgccSkillAv = 110;
		}
		drawSpecialBg(g, x_tgccSkillAv, y_tgccSkillAv, w_tgccSkillAv,
				h_tgccSkillAv, 1);

		// 画绝技效果
		if (!role.tgcc[index_tgcc].isSetSkillOk()) {
			// The preview plays only after the combo reports it is fully set. Until then a fixed
			// string is centred in the box.
			g.setColor(0x000000);
			g.drawString("尚未设置好", w_tgccSkillAv / 2 + x_tgccSkillAv,
					h_tgccSkillAv / 2 + y_tgccSkillAv - Tools.FONT_ROW_SPACE
							/ 2, Graphics.TOP | Graphics.HCENTER);
		} else {
			g.setClip(x_tgccSkillAv + 8, y_tgccSkillAv + 8,
					w_tgccSkillAv - 16, h_tgccSkillAv - 16);
			drawSkillAv(g, role, w_tgccSkillAv / 2 + x_tgccSkillAv + 35,
					y_tgccSkillAv + h_tgccSkillAv - 8 - space_y, w_tgccSkillAv
							/ 2
							+ x_tgccSkillAv - 15);
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		int x_pageArrow = x_arrowUpDown;
		if (!isShowPopUpBox && !SceneCanvas.self.showMeg) {
			index = 1;
			Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(),
					img_arrowUpDown.getHeight() / 2, index, x_pageArrow,
					y_arrowDown - 3 + waveLength_shock, Graphics.TOP
							| Graphics.HCENTER, 0);

			// 左右箭头
			// 左
			Tools.drawClipImg(g, img_arrowLeftRight,
					img_arrowLeftRight.getWidth() / 2, img_arrowLeftRight
							.getHeight(), 0, x_tgccSkillAv + space_y
							+ waveLength_shock, y_tgccSkillAv + h_tgccSkillAv
							/ 2, Graphics.RIGHT | Graphics.VCENTER, 0);
			// 右
			Tools.drawClipImg(g, img_arrowLeftRight,
					img_arrowLeftRight.getWidth() / 2, img_arrowLeftRight
							.getHeight(), 1, x_tgccSkillAv + w_tgccSkillAv
							- space_y - waveLength_shock, y_tgccSkillAv
							+ h_tgccSkillAv / 2, Graphics.LEFT
							| Graphics.VCENTER, 0);
		}

		// Exp, MP cost and start speed come from the combo's own methods, using the role, and are
		// drawn only when no popup is up and the combo is set.
		if (!isShowPopUpBox && !SceneCanvas.self.showMeg
				&& role.tgcc[index_tgcc].isSetSkillOk()) {
			// 画EXP
			int x_exp = x_tgccSkillAv + space_y;
			int y_exp = y_tgccSkillAv + space_y;
			g.drawImage(img_tgccExp, x_exp, y_exp, Graphics.LEFT | Graphics.TOP);
			Tools.drawNumberImage(g, role.tgcc[index_tgcc].exp, img_tgccExp
					.getWidth()
					+ x_exp + space_y, y_exp, MyTools.num3, MyTools.num3W,
					MyTools.num3H, Graphics.LEFT | Graphics.TOP);

			// 画MP及启动条速度
			int x_mp = x_exp;
			int y_mp = img_tgccExp.getHeight() + y_exp + space_y;
			// 耗蓝
			Tools.drawClipImg(g, img_skillMpWord, img_skillMpWord.getWidth(),
					img_skillMpWord.getHeight() / 4, 1, x_mp, y_mp,
					Graphics.TOP | Graphics.LEFT, 0);
			int mp_need = role.tgcc[index_tgcc].getMpOfUse(role);
			Tools.drawNumberImage(g, mp_need,
					img_skillMpWord.getWidth() + x_mp + 7, y_mp + 3,
					MyTools.num7, MyTools.num7W, MyTools.num7H, Graphics.TOP
							| Graphics.LEFT);

			// 启动条速度
			int y_startSpeed = y_mp + img_skillMpWord.getHeight() / 3 + 3;
			Tools.drawClipImg(g, img_skillMpWord, img_skillMpWord.getWidth(),
					img_skillMpWord.getHeight() / 4, 2, x_mp, y_startSpeed,
					Graphics.TOP | Graphics.LEFT, 0);
			int startSpeed = role.tgcc[index_tgcc].getStartSpeed(role);
			Tools.drawNumberImage(g, startSpeed,
					img_skillMpWord.getWidth() + x_mp + 7, y_startSpeed + 3,
					MyTools.num8, MyTools.num8W, MyTools.num8H,
					Graphics.LEFT | Graphics.TOP);
		}

		// 页码
		int x_pageNum = x_tgccSkillAv
				+ w_tgccSkillAv
				- space_y
				- (Tools.getNumberLength(index_tgcc + 1) * MyTools.num5W
						+ img_slopingLine4.getWidth() + Tools
						.getNumberLength(count_totalTgccSkill)
						* MyTools.num5W);
		// Counter at the bottom right of the box: the combo number over role.tgcc.length.
		int y_pageNum = y_tgccSkillAv + h_tgccSkillAv - space_y;
		Tools.drawNumberImage(g, index_tgcc + 1, x_pageNum, y_pageNum,
				MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.LEFT
						| Graphics.BOTTOM);
		g.drawImage(img_slopingLine4, Tools.getNumberLength(index_tgcc + 1)
				* MyTools.num5W + x_pageNum, y_pageNum, Graphics.LEFT
				| Graphics.BOTTOM);
		Tools.drawNumberImage(g, role.tgcc.length, Tools
				.getNumberLength(index_tgcc + 1)
				* MyTools.num5W + x_pageNum + img_slopingLine4.getWidth(),
				y_pageNum, MyTools.num5, MyTools.num5W, MyTools.num5H,
				Graphics.LEFT | Graphics.BOTTOM);

		// 画说明文本
		int x_textArea = space_x;
		int y_textArea = y_tgccSkillAv + h_tgccSkillAv + space_y;
		int w_textArea = width - x_textArea * 2;
		int h_textArea = Tools.FONT_ROW_SPACE + 2;
		// An overlay panel with the role's attack skills for the chosen slot. It is at least 160
		// px tall, or half the page if that is taller. A two-line note box overlaps its bottom 30
		// px, and the description moves into that box.
		if (viewTag == view_tgcc_setSkill) {// 查看合击相关的技能
			int x_panBg = space_x;
			int w_panBg = width - x_panBg * 2;
			int h_panBg = height / 2;
			if (h_panBg < 160)
				h_panBg = 160;
			int y_panBg;
			byte noteBgW = 15;
			h_textArea = Tools.FONT_ROW_SPACE * 2;
			y_panBg = height - 60 - h_panBg - h_textArea;
			if (width == 320 && height == 240) {
				y_panBg = height - 45 - h_panBg - h_textArea;
			}
			drawSpecialBg(g, x_panBg, y_panBg, w_panBg, h_panBg, 2);

			// 说明文本的框区域
			int x_textBg = x_panBg - noteBgW;
			int y_textBg = y_panBg + h_panBg - 30;
			int h_textBg = h_textArea + 30;

			if (19 > noteBgW)
				h_textBg = h_textArea + noteBgW + 14 + 5;
			drawSpecialBg(g, x_textBg, y_textBg, w_panBg, h_textBg, 2);

			x_textArea = x_textBg + noteBgW;
			y_textArea = y_textBg + noteBgW;
			w_textArea = w_panBg - 30;

			// The list fills the panel inside a 15 px margin and stops where the note box starts.
			short panY = (short) (y_panBg + noteBgW);

			short panX = (short) (x_panBg + noteBgW);
			short panW = (short) (w_panBg - 30);
			short panH = (short) (y_textBg - panY);
			pan_tgccSetSkill.setRowH_ColumnW(panW,
					Tools.FONT_ROW_SPACE + 2);
			pan_tgccSetSkill.setPanArea(panX, panY, panW, panH);
			pan_tgccSetSkill.paint(g);
		}
		// Built once. In the list view it describes the combo, and in the set-skill view it
		// describes the skill whose id is selected in pan_tgccSetSkill.
		if (infoText == null) {
			infoText = new ColorfulText();
			infoText.setPosotion(x_textArea, y_textArea);
			infoText.setSize(w_textArea, h_textArea);
			if (viewTag == view_tgcc_list)// 查看绝技
				role.tgcc[index_tgcc].getInfo(infoText, role, false);
			else if (viewTag == view_tgcc_setSkill) {
				Skill.getSkInfo(infoText, role, pan_tgccSetSkill
						.getSelectedItemId());
			}
			if (infoText.getTextH() < infoText.heightOfView)
				infoText.heightOfView = infoText.getTextH();
		}

		if (infoText != null)
			infoText.drawScrollText(g, 0);

		// 画滚动提示消息
		StringBuffer bf = new StringBuffer();
		bf
				.append("触摸<img1>/sys/240menuar04.png-14-14-0</> <img1>/sys/240menuar04.png-14-14-1</>图标标识切换人物，左右图标翻页查看其它连技，上下图标选择招式");

		String note = bf.toString();
		if (SceneCanvas.self.game.eventManager.isTeach) {
			note = SceneCanvas.self.game.eventManager.str_teach;
		}
		drawScrollNote(g, note, 0, 0, 0, 0, false);
	}

	public static void drawSpecialBg(Graphics g, int x, int y, int w, int h,
			int type_bgImg) {
		// Short form with no custom image. Types 1 and 2 always use their own frame images.
		drawSpecialBg(g, x, y, w, h, type_bgImg, null);
	}

	public static void drawSpecialBg(Graphics g, int x, int y, int w, int h,
			int type_bgImg, Image imgBg) {
		// 画背景框
		if (type_bgImg == 1) {
			// Type 1 grows the box 5 px on each side and 5 px taller in total: (10,20,100,50)
			// becomes (5,20,110,55).
			x = x - 5;
			h = h - 5;
			w = w + 10;
			h = h + 10;
		}

		if (Config.debug) {
			g.setColor(0xff0000);
			g.drawRect(x, y, w, h);
		}
		// Type 1 uses the note frame and type 2 the tips frame, each loaded on first use. Any
		// other type draws imgBg, and draws nothing when imgBg is null.
		if (type_bgImg == 1 && img_equipNoteBg == null)
			img_equipNoteBg = Pool.getImageFromPool("/sys/240menufr04.png", 0);
		else if (type_bgImg == 2 && img_tipsBg == null)
			img_tipsBg = Pool.getImageFromPool("/sys/240menufr03.png", 0);
		Image img_bg = imgBg;
		if (type_bgImg == 1)
			img_bg = img_equipNoteBg;
		else if (type_bgImg == 2) {
			img_bg = img_tipsBg;
		}

		// A nine-slice frame. The image is a 3x3 grid: frame 4 is tiled across the middle, 1 and 7
		// along the top and bottom, 3 and 5 down the sides, and 0, 2, 6 and 8 go in the corners.
		// Each tiled part is clipped to its area, and the clip goes back to the full canvas after
		// each part.
		if (img_bg != null) {
			int w_clip = img_bg.getWidth() / 3;
			int h_clip = img_bg.getHeight() / 3;
			// 画中间
			g.setClip(x + w_clip, y + h_clip, w - w_clip * 2 + 5, h - h_clip
					* 2 + 5);
			// Tiles run up to 5 px past the inner area, which the clip then trims, so no gap is
			// left at the edges.
			for (int i = 0; i <= w - w_clip * 2 + 5; i = i + w_clip)
				for (int j = 0; j <= h - h_clip * 2 + 5; j = j + h_clip) {
					Tools.drawClipImg(g, img_bg, w_clip, h_clip, 4, x + w_clip
							+ i, y + h_clip + j, Graphics.TOP | Graphics.LEFT,
							0);
				}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			// 画上下边
			g.setClip(x + w_clip, y, w - w_clip * 2 + 5, h);
			for (int i = 0; i <= w - w_clip * 2 + 5; i = i + w_clip) {
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 1, x + w_clip + i,
						y, Graphics.TOP | Graphics.LEFT, 0);
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 7, x + w_clip + i,
						y + h, Graphics.BOTTOM | Graphics.LEFT, 0);
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			// 画左右边
			g.setClip(x, y + h_clip, w, h - h_clip * 2 + 5);
			for (int j = 0; j <= h - h_clip * 2 + 5; j = j + h_clip) {
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 3, x, y + h_clip
						+ j, Graphics.TOP | Graphics.LEFT, 0);
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 5, x + w, y
						+ h_clip + j, Graphics.TOP | Graphics.RIGHT, 0);
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			// 画四个角
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 0, x, y,
					Graphics.TOP | Graphics.LEFT, 0);
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 2, x + w, y,
					Graphics.TOP | Graphics.RIGHT, 0);
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 6, x, y + h,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 8, x + w, y + h,
					Graphics.BOTTOM | Graphics.RIGHT, 0);

		}
	}

	public static void clearStaticImg() {
		// Releases images shared with other classes. Most of them are loaded again by their users
		// in this class the next time they are drawn, because those users check for null first.
		arrow06 = null;
		MyTools.img_scrollBar2 = null;
		MyTools.img_scrollBar1 = null;
		arrow03 = null;
		levelup01 = null;
		Chat.arrow = null;
		Menu.rArrow = null;
		img_sysBg1 = null;
		img_sysBg2 = null;
		img_sysBg3 = null;
		img_sysBg4 = null;
		img_menuBg = null;
		ScrollPan.img_rank1 = null;
		ScrollPan.img_rank2 = null;
		ScrollPan.img_hole1 = null;
		ScrollPan.img_hole2 = null;
		Task.arrow05 = null;
		img_equipNoteBg = null;
		img_tipsBg = null;
		Battle.img_blackBg = null;
	}

	public void initTgccSetSkillPan() {
		// Lists the role's learned skills of type 1 for choosing a combo slot skill. Each row
		// keeps the skill number as its id and the level as its second value, and the first row is
		// selected when there are any.
		if (pan_tgccSetSkill == null) {
			pan_tgccSetSkill = new ScrollPan();
			pan_tgccSetSkill.type = ScrollPan.TYPE_MULTIE;
		} else {
			pan_tgccSetSkill.clearItem();
		}

		// 添加技能
		for (short i = 0; roles[roleIndex].skill != null
				&& i < roles[roleIndex].skill.length; i++) {
			if (roles[roleIndex].skill[i].level > 0) {
				short skType = Skill.getSkillType(roles[roleIndex].skill[i].number)[0];
				if (skType == 1) {
					pan_tgccSetSkill.addItem(Skill
							.getName(roles[roleIndex].skill[i].number), null,
							0, 0, 0,
							roles[roleIndex].skill[i].number,
							roles[roleIndex].skill[i].level, 3618615);
				}
			}
		}
		if (pan_tgccSetSkill.getSize() > 0)
			pan_tgccSetSkill.selectedIndex = 0;
	}


	
	
	
	/**
	 * Shell sort of the bag row by the stat chosen in statIndex, with the gap halving each pass. paixu 0
	 * sorts ascending and any other value sorts descending. An empty slot counts as 0 and moves
	 * like any item. A statIndex outside 0..6 gives every key 0, so nothing moves.
	 */
	public void equipSort(int statIndex, int paixu) {
		if(GameData.realEquipInBag == null || GameData.realEquipInBag[equipIndex] == null || GameData.realEquipInBag[equipIndex].length <= 0) {return;}
		// 带默认值的插入排序
		int count = GameData.realEquipInBag[equipIndex].length;
		// A statIndex outside 0 to 6 leaves every key at 0. Example with paixu 1 and atk keys
		// [3,7,5]: with gap 1, 7 moves ahead of 3, then 5 moves ahead of 3 and stops behind 7,
		// giving [7,5,3].
		int h = count / 2;
		while (h != 0) {
			for (int a = h; a < count; a++) {
				Equip p = null;
				int insertKey = 0;// statIndex指的是：0-hp，1-mp，2-atk，3-def，4-speed，5-dodge，6-crit
				int otherKey = 0;
				// An empty slot keeps p null and key 0, and the null is written back into the
				// array where the slot lands.
				if(GameData.realEquipInBag[equipIndex][a] != null) {
					p=GameData.realEquipInBag[equipIndex][a];
					if (statIndex == 0) {
						insertKey = p.getEqAddHp();
					} else if (statIndex == 1) {
						insertKey = p.getEqAddMp();
					} else if (statIndex == 2) {
						insertKey = p.getEqAddAtk();
					} else if (statIndex == 3) {
						insertKey = p.getEqAddDef();
					} else if (statIndex == 4) {
						insertKey = p.getEqAddSpeed();
					} else if (statIndex == 5) {
						insertKey = p.getEqAddDodge();
					} else if (statIndex == 6) {
						insertKey = p.getEqAddCrit();
					}
				}
				int k;
				k = a - h;
				if(GameData.realEquipInBag[equipIndex][a - h] != null) {
					if (statIndex == 0) {
						otherKey = GameData.realEquipInBag[equipIndex][a - h].getEqAddHp();
					} else if (statIndex == 1) {
						otherKey = GameData.realEquipInBag[equipIndex][a - h].getEqAddMp();
					} else if (statIndex == 2) {
						otherKey = GameData.realEquipInBag[equipIndex][a - h].getEqAddAtk();
					} else if (statIndex == 3) {
						otherKey = GameData.realEquipInBag[equipIndex][a - h].getEqAddDef();
					} else if (statIndex == 4) {
						otherKey = GameData.realEquipInBag[equipIndex][a - h].getEqAddSpeed();
					} else if (statIndex == 5) {
						otherKey = GameData.realEquipInBag[equipIndex][a - h].getEqAddDodge();
					} else if (statIndex == 6) {
						otherKey = GameData.realEquipInBag[equipIndex][a - h].getEqAddCrit();
					}
				}

				// The two loops differ only in the comparison. Each one shifts entries one gap to
				// the right until the key being inserted no longer beats the key in front, then
				// stores p in the freed place.
				if (paixu == 0) {
					while (insertKey < otherKey && k >= 0 && k<count) {// 从小到大
						GameData.realEquipInBag[equipIndex][k + h] = GameData.realEquipInBag[equipIndex][k];
						k = k - h;
						if(k<0 || k>=count) {break;}
						if(!(GameData.realEquipInBag[equipIndex][k] != null)) {continue;}
						if (statIndex == 0) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddHp();
						} else if (statIndex == 1) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddMp();
						} else if (statIndex == 2) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddAtk();
						} else if (statIndex == 3) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddDef();
						} else if (statIndex == 4) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddSpeed();
						} else if (statIndex == 5) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddDodge();
						} else if (statIndex == 6) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddCrit();
						}
					}
				} else {
					while (insertKey > otherKey && k >= 0 && k<count) {// 从大到小
						GameData.realEquipInBag[equipIndex][k + h] = GameData.realEquipInBag[equipIndex][k];
						k = k - h;
						if(k<0 || k>=count) {break;}
						if(!(GameData.realEquipInBag[equipIndex][k] != null)) {continue;}
						if (statIndex == 0) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddHp();
						} else if (statIndex == 1) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddMp();
						} else if (statIndex == 2) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddAtk();
						} else if (statIndex == 3) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddDef();
						} else if (statIndex == 4) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddSpeed();
						} else if (statIndex == 5) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddDodge();
						} else if (statIndex == 6) {
							otherKey = GameData.realEquipInBag[equipIndex][k].getEqAddCrit();
						}
					}
				}
				// k has gone past the last shifted position by one gap, so k + h is the place for
				// p.
				GameData.realEquipInBag[equipIndex][k + h] = p;
			}
			h = h / 2;
		}
	}
	

	public void loadSkillAv(MySprite s){//把负责施放技能角色动画的各个步骤读取到本地
		// Skills of type 3 get no preview. Otherwise the role's battle animation is read once and
		// then reused. All preview counters restart, and the step lists come from the role's
		// action file and the skills' effect files.
		if(Skill.getSkillType(s.skill[index_curSkill].number)[0] != 3){//排除兵种技
			if(s.battleani == null){
				s.battleani = new Animate();
				String avPath = s.battleAniPath;
				s.battleani.readFile(avPath, "pics", 0);
				s.battleani.setAct(0);//就假设为0
				s.yoff = 0;
				s.xoff = 0;
			}
			s.visible = true;
			turnTimerOn = true;
			time_stop = 0;
			this.len_srcStepAction1 = 0;
			this.phase_skillEffect = 0;
			this.phase_action = 0;
			this.counter_skillEffectStep = -1;
			this.counter_actionStep = -1;
			step_action = null;
			skillEffect = null;
			step_skillEffect = null;
			String actFile = Tools.readUTFFile("/data/role" + s.id + "act.txt");
			//===================================================
			if(opState == OP_SKILL_CHOOSESKILL){//单一技能
					// The role's skill table is found by skill id, and columns 1 to 3 of the
					// matching row name the step blocks for start, middle and end. Without a
					// match, step_action stays null and the role just stands.
					short[][] skillSet = Tools.getShortLineArrEx2(actFile, "skillSet" + ":", "end", "=");
					short skillId = s.skill[index_curSkill].number;
					short skillSetIndex = Battle.getSkillSetIndex(skillSet, skillId);
					byte i;
					if(skillSetIndex >= 0){
						step_action = new short[3][][];
						for(i = 0; i < step_action.length; i++){
							step_action[i] = Tools.getShortLineArrEx2(actFile, "step" + skillSet[skillSetIndex][i+1] + ":", "end", "=");
						}
						}
					String skillFile = null;
					short skillNumberIndex = Skill.getSkNumberIndex(skillId);
					if(skillNumberIndex >= 0){
						skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex] + ".txt");
					}
					if(skillFile != null){
						if(skillEffect == null){
							String avPath = Tools.getStrProperty(skillFile, "av");
							this.skillEffect = new Animate[1];
							this.skillEffect[0] = new Animate();
							this.skillEffect[0].readFile(avPath, "pics", 0);
						}
						// A single skill has one effect phase. totalFrameSum counts its step rows,
						// and only non-attack skills stretch the middle of the motion to that
						// length.
						step_skillEffect = new short[1][][];
						int totalFrameSum = 0;
						for(i = 0; i < step_skillEffect.length; i++){
							step_skillEffect[i] = Tools.getShortLineArrEx2(skillFile, "step" + ":", "end", "=");
							totalFrameSum += step_skillEffect[i].length;
						}
						boolean isATK_skill = false;
						byte[] typeArr = Skill.getSkillType(skillId);
						if(typeArr != null && typeArr.length >= 2 && typeArr[1] == 0){
							isATK_skill = true;
						}
						if(!isATK_skill){//攻击技能不用执行代码段
							//把步骤“拉长”，以适应技能帧序列
							if(this.step_action != null && this.step_action[1] != null && this.step_action[1].length < totalFrameSum){
								// The middle block is repeated until it covers every effect step.
								// With 4 steps and 10 effect steps it runs 3 times, giving 12
								// entries. The original 4 is kept, so drawSkillAv indexes with the
								// counter modulo 4.
								this.len_srcStepAction1 = (byte) this.step_action[1].length;
								int times_loop = totalFrameSum / this.step_action[1].length + (totalFrameSum % this.step_action[1].length != 0 ? 1 : 0);
								short[][] tempStep = new short[this.step_action[1].length * times_loop][];
								for(short i1 = 0; i1 < tempStep.length; i1++){
									tempStep[i1] = this.step_action[1][i1 % this.step_action[1].length];
								}
								this.step_action[1] = tempStep;
							}
						}
					}
			}
			else if(opState == OP_TGCC){
				// An attack combo plays the attack start, then for each skill its own step block
				// from column 2 of the table (unless that block is the middle one) together with
				// its effect animation, then the attack end. Blocks and effects are appended in
				// skill order.
				byte tgccATK_SkillAmount = s.tgcc[index_tgcc].getATK_SkillAmount(s);
				if(tgccATK_SkillAmount > 0){//攻击技能
					step_action = MyTools.addToShortArr3(step_action, Tools.getShortLineArrEx2(actFile, "step" + MySprite.ATK_start + ":", "end", "="));
					short[][] skillSet = Tools.getShortLineArrEx2(actFile, "skillSet" + ":", "end", "=");
					Skill[] sks = s.tgcc[index_tgcc].getTgccSkills(s);
					if(sks != null){
						for(byte i = 0; i < sks.length; i++){
							short skIndex = Battle.getSkillSetIndex(skillSet, sks[i].number);//技能配置的索引
							
							if(skIndex >= 0){
								if(skillSet[skIndex][2] != MySprite.SKILL_ing){
									step_action = MyTools.addToShortArr3(step_action, Tools.getShortLineArrEx2(actFile, "step" + skillSet[skIndex][2] + ":", "end", "="));
								}
								short skillNumberIndex = Skill.getSkNumberIndex(sks[i].number);//技能索引
								if(skillNumberIndex >= 0){
									String skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex] + ".txt");
									if(skillFile != null){
										String avPath = Tools.getStrProperty(skillFile, "av");
										Animate skEffect = new Animate();
										skEffect.readFile(avPath, "pics", 0);
										skillEffect = MyTools.addToAniArr(skillEffect, skEffect);
										step_skillEffect = MyTools.addToShortArr3(step_skillEffect, Tools.getShortLineArrEx2(skillFile, "step:", "end", "="));
									}
								}
							}
						}
						step_action = MyTools.addToShortArr3(step_action, Tools.getShortLineArrEx2(actFile, "step" + MySprite.ATK_over + ":", "end", "="));
					}
				}
				else{//多重技能（包括特殊技能）
					// Any other combo plays one start, middle and end block. Each skill adds an
					// effect phase, and the middle block is stretched to the total length of all
					// effect steps as in the single-skill case.
					step_action = new short[3][][];
					step_action[0] = Tools.getShortLineArrEx2(actFile, "step" + MySprite.SKILL_start + ":", "end", "=");
					step_action[1] = Tools.getShortLineArrEx2(actFile, "step" + MySprite.SKILL_ing+ ":", "end", "=");
					step_action[2] = Tools.getShortLineArrEx2(actFile, "step" + MySprite.SKILL_over + ":", "end", "=");
					Skill[] sks = s.tgcc[index_tgcc].getTgccSkills(s);
					if(sks != null){
							this.skillEffect = new Animate[sks.length];
							this.step_skillEffect = new short[sks.length][][];
							int totalFrameSum = 0;
							for(byte i = 0; i < sks.length; i++){
								short skillNumberIndex = Skill.getSkNumberIndex(sks[i].number);//技能索引
								if(skillNumberIndex >= 0){
									String skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex] + ".txt");
									if(skillFile != null){
										String avPath = Tools.getStrProperty(skillFile, "av");
										this.skillEffect[i] = new Animate();
										this.skillEffect[i].readFile(avPath, "pics", 0);
										this.step_skillEffect[i] = Tools.getShortLineArrEx2(skillFile, "step:", "end", "=");
										totalFrameSum += this.step_skillEffect[i].length;
									}
								}
							}
							//把步骤“拉长”，以适应技能帧序列
							if(this.step_action != null && this.step_action[1] != null && this.step_action[1].length < totalFrameSum){
								this.len_srcStepAction1 = (byte) this.step_action[1].length;
								int times_loop = totalFrameSum / this.step_action[1].length + (totalFrameSum % this.step_action[1].length != 0 ? 1 : 0);
								short[][] tempStep = new short[this.step_action[1].length * times_loop][];
								for(short i1 = 0; i1 < tempStep.length; i1++){
									tempStep[i1] = this.step_action[1][i1 % this.step_action[1].length];
								}
								this.step_action[1] = tempStep;
							}
					}
				}
			}
			//===================================================
		}
	}
	
	/**
	 * Plays one frame of the preview. The role moves through step_action's phases, then stands
	 * still. Effects begin once the first motion phase is done, each going from the role toward
	 * x_skill. When both have finished, the stop time is recorded so turnTimer can restart the
	 * preview after a pause.
	 */
	private void drawSkillAv(Graphics g, MySprite s, int x_role, int y_role, int x_skill){
		
		if(s.battleani != null){
			s.bxPosition = (short) x_role;
			s.byPosition = (short) y_role;
		}
		boolean isPlayOverAction = true;
		
		if(this.step_action != null){//播放步骤
			isPlayOverAction = false;
			if(phase_action < step_action.length){
				if(this.step_action[this.phase_action] != null){
					short[][] stepData = step_action[this.phase_action];
					int fromX = s.bxPosition;
					int fromY = s.byPosition;
					int toX = fromX;
					int toY = fromY;
					// A stretched middle phase still indexes its original rows, by taking the
					// counter modulo their count.
					if(phase_action == 1 && this.len_srcStepAction1 > 0){
						Battle.drawEffect(g, s, stepData, this.counter_actionStep % this.len_srcStepAction1, fromX, fromY, toX, toY);
					}
					else{
						Battle.drawEffect(g, s, stepData, this.counter_actionStep, fromX, fromY, toX, toY);
					}
					s.paint(g);
					// A phase ends once the counter reaches the first value of its last row and
					// has also passed its number of rows. A null phase is skipped at once.
					if(counter_actionStep >= step_action[phase_action][step_action[phase_action].length - 1][0]){
						if(this.counter_actionStep >= this.step_action[phase_action].length){
							phase_action++;
							counter_actionStep = -1;
						}
					}
				}
				else{
					phase_action++;
					counter_actionStep = -1;
				}
			}
			// After the last phase the role's offsets are reset and its standing animation loops
			// on every second thread step.
			if(this.phase_action >= this.step_action.length){
				s.xoff = 0;
				s.yoff = 0;
				if(s.battleani != null){
					s.battleani.setAct(MySprite.STAND);
					s.paint(g);
					if(SceneCanvas.self.threadStep % 2 == 0){
						s.battleani.nextFrame(true);
					}
				}
				isPlayOverAction = true;
			}
		}
		else{
			if(s.battleani != null){
				s.battleani.setAct(MySprite.STAND);
				s.paint(g);
				if(SceneCanvas.self.threadStep % 2 == 0){
					s.battleani.nextFrame(true);
				}
			}
		}
		boolean isPlayOverSkillEffect = true;
		if(this.skillEffect != null){//播放技能效果
			isPlayOverSkillEffect = false;
		}
		// Effect phase n uses skillEffect[n] and step_skillEffect[n]. It ends when its counter
		// reaches the first value of its last row.
		if(this.skillEffect != null && this.phase_action >= 1){
			isPlayOverSkillEffect = false;
			if(this.phase_skillEffect < this.step_skillEffect.length){
				if(this.step_skillEffect[this.phase_skillEffect] != null){
					short[][] stepData = step_skillEffect[this.phase_skillEffect];
					int fromX = s.bxPosition;
					int fromY = s.byPosition;
					int toX = x_skill;
					int toY = fromY;
					Battle.drawEffect(g, this.skillEffect[this.phase_skillEffect], stepData, this.counter_skillEffectStep, fromX, fromY, toX, toY);
					if(counter_skillEffectStep >= step_skillEffect[phase_skillEffect][step_skillEffect[phase_skillEffect].length - 1][0]){
							phase_skillEffect++;
							counter_skillEffectStep = -1;
					}
				}
			}
			if(this.phase_skillEffect >= this.step_skillEffect.length){
				isPlayOverSkillEffect = true;
			}
		}
		// turnTimerOn is cleared only once per run, so time_stop keeps the moment the preview
		// first finished.
		if(isPlayOverAction && isPlayOverSkillEffect){
			if(turnTimerOn){
				turnTimerOn = false;
				time_stop = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Called on each painted frame. While the preview runs, the motion counter moves up by one,
	 * and the effect counter moves too once the first motion phase has ended. After a stop, it
	 * waits 1500 ms and then resets both phases and counters to -1, so the next step shows step 0
	 * again.
	 */
	private void turnTimer(){//动作中停时间
		if(turnTimerOn == false){
			if((System.currentTimeMillis() - time_stop) > 1500){
				turnTimerOn = true;
				time_stop = 0;
				this.phase_skillEffect = 0;
				this.phase_action = 0;
				this.counter_skillEffectStep = -1;
				this.counter_actionStep = -1;
			}
		}else{
			counter_actionStep++;
			if(this.phase_action >= 1){
				counter_skillEffectStep++;
			}
		}
	}
}
