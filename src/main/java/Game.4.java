import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one play session's scene state: camera window, layers, events and sub-panels. Each frame
 * it moves the camera, polls held keys and routes key presses by state and gameState. Fields
 * marked static are shared by every Game instance and are not reset when the scene changes.
 */
public final class Game {

    /** 各种状态 */
    byte state;
    /** 镜头窗口 */
    short windowX;
    short windowY;
    /** 地图 */
    Map map;
    /** 地图地面宽 */
    short groundWidth;
    /** 地图地面高 */
    short groundHeight;
    /** 场景走动角色层 */
    SpriteLayer spriteLayer;
    /** 头顶表情层 */
    MyLayerManager emotionLayer;
    /**
     * Set by initViewWindow when the focus type is 1 and read by locateWindow every frame, so it
     * must not be null while a type-1 focus is active.
     */
    MyLayer focusSprite;// 用于镜头锁定的角色
    /** 启动事件管理器 */
    EventManager eventManager;
    /** 淡入淡出效果 */
    FadeEffect fadeeffect;
    /** 聊天板 */
    Chat chatBoard;
    short customFocusX;
    short customFocusY;
    byte customFocusType;// 0：用坐标 1：用角色id
    boolean customFocus;// 是否用指定点作为镜头焦点
    /**
     * Starts true so locateWindow does not run its arrival actions (door, teleport, script resume)
     * until a focus move is requested and this flag is set false.
     */
    boolean customFocusComplete = true;// 焦点设置完成
    // 上一个场景tmx文件完整路径
    String lastSceneFilepath;// 用于判断是否换地图
    /** 角色在新场景的坐标、方位数据 */
    static short[][] firstRolePosDir;
    /** 角色在新场景的位置号------从1开始 */
    static byte nextRolePos;
    /** 购物 */
    Shop shop;
    /** 装备改造 */
    UpEquip upequip;
    /** 领取礼包 */
    Gift gift;
    /** 发彩信 */
    SmsPan smsPan;
    private boolean storyEnd;
    byte endingType;
    /** 是否正在传送 */
    boolean teleport;
    short offSenceX;
    short offSenceY;
    /** 动画类 */
    private Animate appearAni;
    /** 是否正在传送中 */
    private boolean appearIng;
    /** 是否允许传送 */
    boolean allowAppear;
    /** 加载出角色需要的参数 */
    short[] loadSpriteData;
    private short initFocusRoleId;
    /**
     * Layout: [0] focus type; with type 0, [1] and [2] are x and y; with type 1, [1] is a role id.
     * initFocus reads it once and then sets it to null.
     */
    short[] initFocusData;
    Door doorSprite_open;
    /** 后续阶段数据 */
    Chapter chapter;
    private Image endingBack;
    byte gameState;
    static boolean inSpecialScene;
    static short sceneNum_beforeGoToSpecialScene;
    static short dir_beforeGoToSpecialScene;
    static short x_beforeGoToSpecialScene;
    static short y_beforeGoToSpecialScene;
    /**
     * Only entry 0 is used here, as the scene the special-scene hotkey enters.
     */
    static short[] specialSceneArr = { 26, 63, 65 };
    static boolean isGoToSpecialScene;
    static boolean inHeadLeader;
    // 是否是改变角色跟随方式,用于屏蔽摇杆事件
    static boolean isChangeFlying;
    // 是否是改变角色跟随方式,用于屏蔽摇杆事件
    static boolean isChangePeopleing;
    /** 是否处于对话中 */
    boolean inChating;
    /** 是否发动战斗 */
    boolean doExecBattle;
    /**
     * 1 while a story plays normally; any key before the story ends raises it to 4, and nothing
     * here sets it back.
     */
    private byte storySpeed = 1;
    /** 敌人造型区域数组 */
    short[][] sceneEnemyArea;
    /** 调试用 */
    private short debugSceneIndex;

    /**
     * The mouse box is drawn in scene coordinates, with the same window and offSence translation
     * as the map.
     */
    private int mouseStartX;
    private int mouseStartY;
    private int mouseEndX;
    private int mouseEndY;
    /** 是否在进入战斗动画之前 */
    boolean inBattleLoading;
    /** 是否正在跳斜坡 */
    boolean isJumping;
    /** 是否处于移动中 */
    boolean isPushing;

    /**
     * True when any entry in the emotion layer belongs to the role with this id. Every entry is
     * cast to Emotion, so the layer must hold only Emotion objects. A null layer or a null layers
     * array gives false.
     */
    private boolean spriteShowEmotion(int tempId) {
        if (emotionLayer != null) {
            for (int k = 0; emotionLayer.layers != null
                    && k < emotionLayer.layers.length; k++) {
                if (((Emotion) emotionLayer.layers[k]).owner.id == tempId) {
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
        // Drawing here is debug only; any exception is printed and swallowed so the normal frame
        // still finishes.
        try {
            if (Config.debug) {
                // Each translate pair into scene space is undone in reverse order later. Leaving
                // one out would shift everything painted after this method.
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
                    for (byte t = 0; t < firstRolePosDir.length; t++) {
                        if (firstRolePosDir[t] != null) {
                            g.drawLine(firstRolePosDir[t][0] - 10,
                                    firstRolePosDir[t][1], firstRolePosDir[t][0]
                                    + 10, firstRolePosDir[t][1]);
                            g.drawLine(firstRolePosDir[t][0],
                                    firstRolePosDir[t][1] - 10,
                                    firstRolePosDir[t][0], firstRolePosDir[t][1]
                                    + 10);
                            // Labels show t + 1 so they match the 1-based numbering of
                            // nextRolePos.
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
                            // Each area is read as x, y, width, height.
                            g.drawRect(sceneEnemyArea[t][0], sceneEnemyArea[t][1],
                                    sceneEnemyArea[t][2], sceneEnemyArea[t][3]);
                        }
                    }
                }
                g.translate(-offSenceX, -offSenceY);
                g.translate(windowX, windowY);
                // 鼠标框选区域
                g.setColor(0xffffff);
                // The box is normalised so width and height are never negative, whichever corner
                // was dragged first. Example: start (50,30) and end (10,80) give a box at (10,30),
                // 40 wide and 50 high.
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
                // The label is drawn black one pixel down and right, then white on top, so it
                // reads as shadowed text on any background.
                g.setColor(0);
                g.drawString("(" + startx + "," + starty + "," + (endx - startx)
                        + "," + (endy - starty) + ")", startx + 1, endy + 1,
                        Graphics.LEFT | Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString("(" + startx + "," + starty + "," + (endx - startx)
                        + "," + (endy - starty) + ")", startx, endy,
                        Graphics.LEFT | Graphics.TOP);
                // The scene number and phase are drawn in screen coordinates, after the scene
                // translation is removed.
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
        // A pending initFocusData wins over the special auto event and is used only once. For any
        // type other than 0 or 1, customFocus still becomes true but no target is set.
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
            // autoEventNo is 1-based, and the table is loaded on first use. Unlike initFocusData,
            // this focus is not cleared, so it applies on every call while autoEventNo is above 0.
            if (EventManager.specialAutoEvents == null) {
                EventManager.readSpecialAutoEvents();
            }
            // focus[1] is the type. With type 0, focus[2] and focus[3] are x and y; with type 1,
            // focus[2] is a role id.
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
     * Sets the camera at once, with no easing, so the focus point sits at screen centre, then
     * clamps it to the ground. Coordinates must fit in a short.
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
                // When no sprite has that id, the window keeps its old value and is only clamped.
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
     * Each frame, outside free scroll, moves the window toward the focus target by the leader's
     * speed per axis, without overshooting. Example: window 100, target 130, speed 8 gives 108,
     * 116, 124, then 130. It then pushes the window to the layers, including during free scroll.
     */
    private void locateWindow() {
        if (!Config.freeScroll) {
            // 渐变运镜
            short toWindowX = 0;
            short toWindowY = 0;
            // The leader's speed is used as the scroll step so the camera keeps pace with the
            // party.
            Config.freeScrollSpeed = GameData.teamRoles[GameData.firstRoleIndex].speed;
            if (customFocus) {
                if (customFocusType == 0) {
                    toWindowX = (short) (customFocusX - SceneCanvas.self.width / 2);
                    toWindowY = (short) (customFocusY - SceneCanvas.self.height / 2);
                } else if (customFocusType == 1) {
                    // Relies on focusSprite having been set by initViewWindow; a null here throws.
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
            // The extra bound stops the window advancing past the largest scroll the ground
            // allows.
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
                // An axis counts as done only on a frame in which it did not move. The frame that
                // lands on the target is not done yet, so arrival is seen one frame later.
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
            // Arrival actions run once per focus move, because customFocusComplete is set true
            // here and must be set false elsewhere to run them again.
            if (xComplete && yComplete && !customFocusComplete) {
                customFocusComplete = true;
                if (doorSprite_open != null && doorSprite_open.ani != null) {
                    doorSprite_open.ani.setAct(2);
                }
                if (teleport) {
                    if (allowAppear) {
                        if (appearAni != null) {
                            // With an appear animation, only the flag is raised. Without one, the
                            // sprite is spawned at once and loadSpriteData is cleared so it spawns
                            // just once.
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
        // The view is the smaller of screen and ground, so a map smaller than the screen never
        // gets a window bigger than itself.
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
        // All movement and scrolling is ignored during battle, battle loading, fades, jumps and
        // pushes.
        if (!doExecBattle && !inBattleLoading
                && (fadeeffect == null || !fadeeffect.inFading()) && !isJumping
                && !isPushing) {
            // Free scroll moves the window straight from held keys. A step may pass an edge by
            // less than one speed; the next frame snaps it back. map must not be null here.
            if (Config.freeScroll) {
                if (map.getMapWidth() >= SceneCanvas.self.width) {
                    if (windowX > 0) {
                        if (Tools.intArrContain(SceneCanvas.self.pressedKey, 2)) {
                            windowX = (short) (windowX - Config.freeScrollSpeed);
                        }
                    } else {
                        windowX = 0;
                    }
                }
                if (map.getMapWidth() >= SceneCanvas.self.width) {
                    if (windowX < map.getMapWidth() - SceneCanvas.self.width) {
                        if (Tools.intArrContain(SceneCanvas.self.pressedKey, 5)) {
                            windowX = (short) (windowX + Config.freeScrollSpeed);
                        }
                    } else {
                        windowX = (short) (map.getMapWidth() - SceneCanvas.self.width);
                    }
                }
                if (map.getMapHeight() >= SceneCanvas.self.height) {
                    if (windowY > 0) {
                        if (Tools.intArrContain(SceneCanvas.self.pressedKey, 1)) {
                            windowY = (short) (windowY - Config.freeScrollSpeed);
                        }
                    } else {
                        windowY = 0;
                    }
                }
                if (map.getMapHeight() >= SceneCanvas.self.height) {
                    if (windowY < map.getMapHeight() - SceneCanvas.self.height) {
                        if (Tools.intArrContain(SceneCanvas.self.pressedKey, 6)) {
                            windowY = (short) (windowY + Config.freeScrollSpeed);
                        }
                    } else {
                        windowY = (short) (map.getMapHeight() - SceneCanvas.self.height);
                    }
                }
                // Keeps the party standing still while the camera roams.
                teamStand();
            } else {
                // 地图上
                if (state == 2 && gameState == 0) {
                    // not gathers every reason to ignore the leader's keys: auto-played event,
                    // command walk, walking back, custom focus, camera not yet settled,
                    // follow-mode change and an open message.
                    boolean notStop = true;
                    boolean not = true;
                    if (eventManager != null && eventManager.inEventAutoPlay) {
                        not = false;
                    } else if (GameData.teamRoles != null
                            && GameData.teamRoles.length >= 1) {
                        if (GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk) {
                            not = false;
                        } else if (GameData.teamRoles[GameData.firstRoleIndex].inBack) {
                            not = false;
                        }
                    }
                    if (customFocus) {
                        not = false;
                    }
                    if (!customFocusComplete) {
                        not = false;
                    }
                    if (isChangeFlying) {
                        not = false;
                    }
                    if (isChangePeopleing) {
                        not = false;
                    }
                    if (SceneCanvas.self.showMeg) {
                        not = false;
                    }

                    // Only one direction is taken per frame, in the order left, right, up, down,
                    // even when several keys are held.
                    if (Tools.intArrContain(SceneCanvas.self.pressedKey, 2)
                            && not) {
                        // 摇杆向左
                        GameData.teamRoles[GameData.firstRoleIndex]
                                .changeDirect(2);
                        GameData.teamRoles[GameData.firstRoleIndex].move();
                        notStop = false;
                    } else if (Tools.intArrContain(SceneCanvas.self.pressedKey,
                            5)
                            && not) {
                        // 摇杆向右
                        GameData.teamRoles[GameData.firstRoleIndex]
                                .changeDirect(3);
                        GameData.teamRoles[GameData.firstRoleIndex].move();
                        notStop = false;
                    } else if (Tools.intArrContain(SceneCanvas.self.pressedKey,
                            1)
                            && not) {
                        // 摇杆向上
                        GameData.teamRoles[GameData.firstRoleIndex]
                                .changeDirect(1);
                        GameData.teamRoles[GameData.firstRoleIndex].move();
                        notStop = false;
                    } else if (Tools.intArrContain(SceneCanvas.self.pressedKey,
                            6)
                            && not) {
                        // 摇杆向下
                        GameData.teamRoles[GameData.firstRoleIndex]
                                .changeDirect(0);
                        GameData.teamRoles[GameData.firstRoleIndex].move();
                        notStop = false;
                    }
                    if (notStop) {
                        // With no key moving the leader, the party is stood still, except during a
                        // command walk or walking back, which standing would cut short.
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
        // Every key is ignored while keys are locked, a battle is loading or a fade is running.
        if (!EventManager.notAllowKey && !inBattleLoading
                && (fadeeffect == null || !fadeeffect.inFading())) {
            if (Config.freeScroll) {
                // 自由滚屏
                if (keyCode == 55) {
                    Config.freeScroll = false;
                } else if (keyCode == 2 || keyCode == 5 || keyCode == 1
                        || keyCode == 6) {
                } else {
                    String words = "按<1>查看图标</>取消查看地图状态";
                    if (Config.touchScreen) {
                        words = "触摸<1>查看图标</>取消查看地图状态";
                    }
                    SceneCanvas.self.showMeg(words, (byte) 0, 0);
                }
            } else {
                if (state == 2) {
                    // An open chat board takes every key before the hotkeys below.
                    if (inChating && chatBoard != null && chatBoard.visible) {
                        chatBoard.keyPressed(keyCode);
                    } else {
                        // ================调试用============================
                        if (keyCode == 49) {
                            if (gameState == 0) {
                                if (Config.debug) {
                                    // The debug restart clears the scene path, the pool and the
                                    // file-name caches before start(), so the scene reloads from
                                    // scratch.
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
                                            .showStatusBoard(7);
                                    // 设置快捷键可以进入游戏的标志位
                                    SystemPanController.isHotKeysEnter = true;
                                    return;
                                }
                            }
                        } else if (keyCode == 51) {
                            if (gameState == 0) {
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
                                            .showStatusBoard(5);
                                    // 设置快捷键可以进入游戏的标志位
                                    SystemPanController.isHotKeysEnter = true;
                                    return;
                                }
                            }
                        } else if (keyCode == 48) {
                            if (gameState == 0) {
                                if (Config.debug) {
                                    nextRolePos = -1;
                                    // The debug scene cycles through sceneNumbers and wraps to the
                                    // first.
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
                                    // The scene switch is refused during auto-played events,
                                    // jumps, pushes and follow-mode changes.
                                    if ((eventManager != null && eventManager.inEventAutoPlay)
                                            || isJumping || isPushing
                                            || isChangeFlying
                                            || isChangePeopleing) {
                                        return;
                                    }
                                    byte place = 1;
                                    // Entering saves the current scene, direction and position for
                                    // the later return. Returning only sets the saved scene
                                    // number. inSpecialScene is not changed here, and place is
                                    // always 1.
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
                        // Other keys go by gameState; any other value, including 0, goes to
                        // GameController.
                        if (gameState == 1) {
                            SystemPanController.keyPressed(keyCode);
                        } else if (gameState == 2) {
                            BattleController.keyPressed(keyCode);
                        } else if (gameState == 6) {
                            if (smsPan != null) {
                                smsPan.keyPressed(keyCode);
                            }
                        } else if (gameState == 7) {
                            if (gift != null) {
                                gift.keyPressed(keyCode);
                            }
                        } else if (gameState == 3) {
                            if (shop != null) {
                                shop.keyPressed(keyCode);
                            }
                        } else if (gameState == 4) {
                            if (upequip != null) {
                                upequip.keyPressed(keyCode);
                            }
                        } else {
                            GameController.keyPressed(keyCode);
                        }
                    }
                } else if (state == 3) {
                    // 后续剧情
                    if (storyEnd) {
                        // Ending type 1 clears all game data and returns to the menu; type 2 goes
                        // back to map play. Before the story ends, a key only speeds it up.
                        if (endingType == 1) {
                            SceneCanvas.state = 0;
                            endingBack = null;
                            state = 0;
                            // 清空游戏数据
                            GameData.clearAllData();
                            // showMenu
                            Main.self.showMenu();
                        } else if (endingType == 2) {
                            SceneCanvas.state = 5;
                            state = 2;
                            gameState = 0;
                            endingBack = null;
                        }
                    } else {
                        storySpeed = 4;
                    }
                } else if (state == 4) {
                    if (chapter != null) {
                        chapter.keyPressed(keyCode);
                    }
                }
            }
        }
    }

}
