import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen system menu. opState picks the page that init loads and paint draws, and viewTag
 * picks the sub-view within a page. Most state is static, so every instance shares it.
 */
public final class SystemPan {

    /**
     * Page states held in opState. Each value has its own branch in loadCommonData, init and
     * paint, so a new state needs a branch in all three to be loaded and drawn.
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
     * Must equal the number of MENU_ entries above, 0 to 8.
     */
    private static final byte totalMenuN = 9;

    private static short scrollXOffset;// 文字滚动的偏移值
    private static short scrollDelay;// 文字滚动延迟
    private static short maxScrollDelay;// 文字滚动的最长延迟

    //用于事件的标志
    static byte viewTag;
    /**
     * Sub-view values for viewTag. They only need to be distinct from each other.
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

    static byte roleIndex;
    private Animate av_buttonAddPoint;
    static byte operateChoosedIndex;// 操作所选的项
    private byte selectedMenu;// 主菜单所选的项
    private byte firstMenu = 0;

    // ===========================通用数据=================
    static MySprite[] roles;

    Loading loading;
    boolean visible = false; // 内容是否显示
    private String[] helpMenu;
    ColorfulText helpText;
    private String[] allHelpArr;
    
    private int shuxingH;
    private int shuxingW;
    
    // ==========================主菜单数据===============
    static Image img_menuBg;

    private Image img_menuName, img_menuIcon, img_arrowLeftRight,
            img_smallArrow;

    static Image img_menuBg_h;

    private static Image img_sysBg0;

    private static Image img_sysBg1;

    private static Image img_sysBg2;

    private static Image img_sysBg3;

    private static Image img_sysBg4;

    private static Image img_equipNoteBg;

    private static Image img_tipsBg;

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

    byte[] targetRoleIndex;// 物品选择用

    /* 人物属性菜单数据 */
    private short counter_actionStep;
    private short counter_skillEffectStep;
    private short[][][] step_action;
    private short[][][] step_skillEffect;
    private byte phase_action;
    private byte phase_skillEffect;
    private byte len_srcStepAction1;
    private Animate[] skillEffect;
    private Animate av_Animal;

    /* 人物装备菜单数据 */

    ScrollPan bagEquipPans[];

    byte equipIndex;
    byte sortType;

    //===============================物品,秘器界面===============
    byte goodsTypeChooseIndex;
    static byte lastUseObjectIndex;
    String[] goodsTopList = {"\u9053\u5177", "\u88c5\u5907", "\u7279\u6b8a"};

    ScrollPan itemPans;
    ScrollPan goodsEquipPans;
    ScrollPan specialPans;

    static boolean isShowShop;
    boolean isShowPopUpBox;// 是否显示对话框
    String[] setupMenu;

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

    private Image img1_Pro, img2_Pro;
    private Image img_skillUpConditionOk;
    private Image img1_pr, img_xiuWei;
    private Image img_arrowUpDown, img_equipBg, img_equipPosNameBg,
            img_equipPosName;// 上下箭头,装备背景,装备分类名背景,装备分类名

    private Image img_tgccExp;

    private Image img_tgcc1234;

    private Image img_tgccChangeName;

    private Image img_Fp;

    private Image img_animalAddAbility;

    Image hpMpBarImg, barBgImg;

    private Image img_skillRangeWord, img_skillMpWord, img_skillLvWord,
            img_skillNeedRoleLvWord;

    private Image img_animalUseState, img_animalUseState1;

    private Animate av_buttonSkUp;
    //秘器选技能
    ScrollPan pan_tgccSetSkill;

    static ScrollPan equipHolePan;

    ScrollPan taskPan;
    Image img_hpMpExp;

    static byte index_animal;

    boolean turnTimerOn;

    long time_stop;

    static Animate[] levelup01;

    boolean cancelCondition;

    static String[] operateItemArr;// 操作物品索引

    static byte useItemChooseRoleIndex;// 标志使用物品时选人
    
    private byte drawMenuCount;

    static int width = 320;
    static int height = 240;

    static int width1 = 320;
    static int height1 = 270;

    static byte index_curSkill;

    static byte index_tgcc;

    static byte index_tgccSkill;

    static int[] numArr1_addPoint;
    static int[] numArr2_addPoint;
    static byte index_addPoint;

    static byte waveLength_shock;
    static byte hz1_shock = 5;
    static boolean isNumberChanging;
    static boolean[] isNumChangingOver;
    static byte opState;
    static ColorfulText infoText;
    static ScrollPan listPan;
    static byte taskTypeIndex;
    Task[] curShowTasks;
    byte saveIndex;
    static ColorfulText scrollNoteText;

    static final byte goods_Type_Item = 0;
    static final byte goods_Type_Equip = 1;
    static final byte goods_Type_special = 2;

    // 按当前操作状态加载所需图片，已加载的不再重复读取
    private void loadCommonData() {
        // Each group is guarded by one image field and loaded whole when that field is null. Every
        // image in a group must be assigned alongside its guard, or a partly loaded group is never
        // completed.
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
        // OP_Goods fails the != test on the next branch and falls through to the status-title
        // group, so the goods page also loads img_title_zhuangtai and img1_pr.
        if (opState == OP_CHOOSEMENU) {
            if (img_menuName == null) {
                img_menuName = Pool.getImageFromPool("/sys/menubn03.png", 0);
                img_menuIcon = Pool.getImageFromPool("/sys/menubn01.png", 0);
                img_arrowLeftRight = Pool.getImageFromPool("/sys/240menuar03.png", 0);
            }
        } else if (opState != OP_STATUS_VIEW && opState != OP_Goods) {
            // Only OP_addSomePoints loads a group in this branch. The other states that reach it
            // load nothing here.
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
        // Equipment and goods pages share the else branch at the end. Every other state goes
        // through the chain below.
        if (opState != OP_EQUIP_CHOOSEEQUIP && opState != OP_Goods) {
            if (opState == OP_SKILL_CHOOSESKILL) {
                if (img_skillFiveElements == null) {
                    img_skillFiveElements = Pool.getImageFromPool("/sys/240menust19.png", 0);
                    // img_arrowLeftRight is reassigned here even if the main menu already loaded
                    // it, since only img_skillFiveElements guards this group.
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
                // opens first.
                if (img_arrowUpDown == null) {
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
        // Number images 1 to 5 are requested on every call, whatever the page.
        MyTools.loadNumberImg(1);
        MyTools.loadNumberImg(2);
        MyTools.loadNumberImg(3);
        MyTools.loadNumberImg(4);
        MyTools.loadNumberImg(5);
        // The sheet is cut into five equal rows stacked vertically, so one row is a fifth of its
        // height. A 100-pixel-tall sheet gives shuxingH = 20.
        if ((opState == OP_STATUS_VIEW || opState == OP_Goods) && menuWords == null) {
            menuWords = Pool.getImageFromPool("/sys/240menust05.png", 0);
            shuxingW = menuWords.getWidth();
            shuxingH = menuWords.getHeight() / 5;
        }
    }

    /**
     * Loads images for opState, then builds the page's panels and first viewTag. visible stays
     * false until setup completes, so paint draws nothing for a half-built page. Any exception is
     * swallowed and leaves visible false.
     */
    public void init() {
        try {
            scrollNoteText = null;
            visible = false;
            // The pool is cleared before loading and again after. Images already stored in fields
            // keep their references, so the second clear does not take them away from this object.
            if (Config.isClearPool) {
                Pool.clearAll();
            }
            loadCommonData();
            if (opState != OP_CHOOSEMENU && opState != OP_STATUS_VIEW) {
                if (opState == OP_SKILL_CHOOSESKILL) {
                    // roleIndex must be a valid index into roles here and in paint.
                    loadSkillAv(roles[roleIndex]);
                } else if (opState == OP_EQUIP_CHOOSEEQUIP) {
                    Equip.readEquipData();
                    equipIndex = 0;
                    initBagEquipPan();
                    viewTag = view_equip;
                } else if (opState == OP_Goods) {
                    initItemPan();
                    // All three goods lists start without a highlighted row while the type tab is
                    // being chosen.
                    itemPans.showSelect = false;
                    initGoodsEquipPan();
                    goodsEquipPans.showSelect = false;
                    initSpecialPan();
                    specialPans.showSelect = false;
                    viewTag = view_goods_type_choose;
                } else if (opState == OP_TASK_VIEW) {
                    taskTypeIndex = 0;
                    // The task page passes 0 and the success page passes 1, matching
                    // drawSuccess(g, 0) and drawSuccess(g, 1) in paint.
                    initTaskPan(0);
                    viewTag = view_taskView;
                } else if (opState == OP_SETUP_CHOOSE) {
                    Vector v = new Vector();
                    // The shop list and the normal list differ in length. setupMenu is rebuilt on
                    // every init from whichever applies.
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
                        // This entry is added only when Config.allowMusic is set, so the entries
                        // after it move up one index when music is off: five entries with it, four
                        // without.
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
                    initSelecteList(setupMenu, true, true);
                    viewTag = view_setup_normal;
                } else if (opState == OP_Animal) {
                    loadCurAnimalAni();
                    viewTag = view_artifacts_list;
                } else if (opState == OP_success) {
                    taskTypeIndex = 0;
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

    public void paint(Graphics g) {
        try {
            // While isbuyMoney is set, the buy-money screen replaces the menu entirely.
            if (SceneCanvas.self.game.isbuyMoney) {
                if (SceneCanvas.self.game.buymoney != null) {
                    SceneCanvas.self.game.buymoney.paint(g);
                }
            } else if (visible) {
                // 按固定频率产生抖动
                waveLength_shock = 0;
                // waveLength_shock is 1 on every hz1_shock-th frame and 0 otherwise. With
                // hz1_shock = 5 that is steps 0, 5, 10 and so on. hz1_shock must not be 0, or the
                // modulo throws and the catch below skips the whole frame.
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
                    // Goods views other than the four list views and the two role-choice views
                    // draw nothing.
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
                // x % 1 is always 0, so turnTimer runs on every painted frame, after the page has
                // been drawn.
                if (SceneCanvas.self.threadStep % 1 == 0) {
                    turnTimer();
                }
            }
        } catch (Exception e) {
        }
    }

    // 绘制带三层边框的矩形背景
    public static void drawRectBg(Graphics g, int startX, int startY, int width, int height) {
        // Fills the box, then draws three outlines, each inset one more pixel. drawRect covers
        // width + 1 pixels, hence the - 1. With width 100 the outer outline spans startX to startX
        // + 99, the second startX + 1 to startX + 98, the third startX + 2 to startX + 97.
        g.setColor(16048833);
        g.fillRect(startX, startY, width, height);
        g.setColor(7297863);
        g.drawRect(startX, startY, width - 1, height - 1);
        g.setColor(16510955);
        g.drawRect(startX + 1, startY + 1, width - 2 - 1, height - 2 - 1);
        g.setColor(12426385);
        g.drawRect(startX + 2, startY + 2, width - 4 - 1, height - 4 - 1);
    }

}
