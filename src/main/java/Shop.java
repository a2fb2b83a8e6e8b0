/*
 * Runs a shop screen with four trade types: buy items, sell items, buy equipment and sell
 * equipment. init() loads images and fills a ScrollPan with goods, either from the catalogs parsed
 * out of /data/shop.txt or from the bag in GameData. paint() draws the list, money, quantity,
 * total price and a lazily built description. keyPressed() drives a two-step state machine: choose
 * a row, then choose a count, then buy or sell, which updates GameData money and bag contents.
 * fromState, tradeType and shopNum must be set before init(), and both paint and keyPressed hand
 * control to game.buymoney while isbuyMoney is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Shop {
    /**
     * Each row is a pair: [0] holds the shop number(s) from the first tab-separated column and [1]
     * holds the item numbers sold there. It is static, so the parsed file is shared by Shop
     * instances until close() sets it back to null.
     */
    private static short allItemShopData[][][]; // 商店数组
    /**
     * Same row layout as the item catalog: [0] holds the shop number(s) and [1] holds the
     * equipment numbers sold there.
     */
    private static short allEquipShopData[][][]; // 装备商店数组
    /**
     * Game state restored by close(); GAME_WALK also turns on the framed background image and the
     * welcome animation in init().
     */
    byte fromState;
    String title;
    byte shopNum;
    /**
     * Chooses which list fills tradePans, which price method is used for totals, and which branch
     * buy() or sell() takes.
     */
    byte tradeType; // 1 买，2 卖，3，买装备，4卖装备
    static final byte TRADE_BUYITEM = 1; // 买商店物品
    static final byte TRADE_SELLITEM = 2; // 卖物品包裹
    static final byte TRADE_BUYEQUIP = 3; // 买装备
    static final byte TRADE_SELLEQUIP = 4; // 卖装备
    /**
     * Confirm moves from CHOOSING to NUM, and confirm or back in NUM returns to CHOOSING.
     */
    byte tradeState; // 0 选择物品，1 选择数量
    static final byte TRADESTATE_CHOOSING = 0;
    static final byte TRADESTATE_NUM = 1;

    private ColorfulText infoText;
    private ScrollPan tradePans;
    /**
     * Starts at 1 and is reset to 1 after every buy, sell or cancel; LEFT never takes it below 1.
     */
    short tradeCount = 1;

    private Image img_bg;
    private Image img_sysBg01;
    private Image img_money, img_shuliang, img_zongjia;
    private Image img_leftRightArrow, img_arrowUpDown;
    private Animate av_noteBg; // 说明背景动画
    /**
     * True from init() until the welcome text has been shown for 1500 ms after the animation
     * reaches its last frame; the help text is suppressed while it is true.
     */
    private boolean isFirstEnter;
    /**
     * 0 means the welcome timer has not been started yet.
     */
    private long startTime;

    /**
     * Each image is null-checked, so a repeated init() reuses what is loaded and only rebuilds the
     * trade list. It reads fromState, tradeType and shopNum, so those must be set first.
     */
    public void init() {
        MyTools.loadNumberImg(9); // 加载系统9的小数字

        // 初始化图片
        if (img_sysBg01 == null) {
            img_sysBg01 = Pool.getImageFromPool("/sys/240menubg00.jpg", 0);
        }
        if (img_money == null) {
            img_money = Pool.getImageFromPool("/sys/240menust38.png", 0);
            img_shuliang = Pool.getImageFromPool("/sys/240menust46.png", 0);
            img_zongjia = Pool.getImageFromPool("/sys/240menust47.png", 0);
            img_leftRightArrow = Pool.getImageFromPool("/sys/arrow05.png", 0);
            img_arrowUpDown = Pool.getImageFromPool("/sys/240menuar02.png", 0);
        }
        // Only a shop entered from walking gets img_bg and the animation. Otherwise img_bg stays
        // null: drawGoods then uses SystemPan.drawSysBgImg, and the note is drawn without
        // animation.
        if (fromState == Game.GAME_WALK) {
            if (img_bg == null) {
                img_bg = Pool.getImageFromPool("/sys/240menubg06.jpg", 0);
                // The animation is created only when the background loaded, so av_noteBg != null
                // implies img_bg != null.
                if (img_bg != null) {
                    av_noteBg = new Animate();
                    av_noteBg.readFile("/sys/menudlfr01.av", "/sys/pics/", 0);
                    av_noteBg.visible = true;

                    // Starts the welcome phase; startTime is armed later, when the animation
                    // reaches its last frame.
                    isFirstEnter = true;
                    startTime = 0;
                }
            }
        }

        // The panel must be filled before the first paint, because drawGoods reads the selected
        // row from it.
        initTradePan(); // 初始化pan
        // 清除滚动字幕
        SystemPan.scrollNoteText = null;
    }

    /**
     * Scans the rows linearly, comparing the first shop number of each row ([i][0][0]) with
     * shopNum. It returns -1 when shopNum is 0 or less, the catalog is null, nothing matches, or
     * tradeType is a sell type. For example, rows numbered 3 and 7 with shopNum 7 give 1.
     */
    private short getShopNumberIndex(int shopNum) { // 根据shopNum找到商店索引
        short index = -1;
        if (tradeType == TRADE_BUYITEM) {
            // The null and positive checks sit in the loop condition, so a missing catalog ends
            // the loop before any element is read.
            for (int i = 0; (shopNum > 0 && allItemShopData != null) && i < allItemShopData.length; i++) {
                if (allItemShopData[i][0][0] == shopNum) {
                    index = (short) i;
                    break;
                }
            }
        } else if (tradeType == TRADE_BUYEQUIP) {
            for (int i = 0; (shopNum > 0 && allEquipShopData != null) && i < allEquipShopData.length; i++) {
                if (allEquipShopData[i][0][0] == shopNum) {
                    index = (short) i;
                    break;
                }
            }
        }
        return index;
    }

    /*
     * shop.txt 商店文件：item: 至 end 之间为物品商店，equip: 至 end 之间为装备商店。
     * 每行以制表符分隔商店编号和所卖编号列表，编号列表以逗号分隔。
     */
    private void readShopData() {
        // The file is skipped only when both sections are loaded; if either section is absent, the
        // file is read and parsed again on every call.
        if (allItemShopData != null && allEquipShopData != null) {
            return;
        }
        String content = Tools.readUTFFile("/data/shop.txt");

        // Each line between "item:" and "end" is split on a tab: column 0 is the shop number,
        // column 1 is the comma-separated list of goods.
        String[][] itemData = Tools.getStrLineArrEx2(content, "item:", "end", null, "\t");
        if (itemData != null) {
            allItemShopData = new short[itemData.length][][];
            for (int i = 0; i < itemData.length; i++) {
                // Slot 0 holds the shop number(s), slot 1 holds the goods numbers.
                allItemShopData[i] = new short[2][];
                allItemShopData[i][0] = Tools.splitStrToShortArr(itemData[i][0], ","); // 商店编号
                allItemShopData[i][1] = Tools.splitStrToShortArr(itemData[i][1], ","); // 所卖物品
            }
        }
        String[][] equipData = Tools.getStrLineArrEx2(content, "equip:", "end", null, "\t");
        if (equipData != null) {
            allEquipShopData = new short[equipData.length][][];
            for (int i = 0; i < equipData.length; i++) {
                allEquipShopData[i] = new short[2][];
                allEquipShopData[i][0] = Tools.splitStrToShortArr(equipData[i][0], ","); // 商店编号
                allEquipShopData[i][1] = Tools.splitStrToShortArr(equipData[i][1], ","); // 所卖装备
            }
        }
    }

    /**
     * Reuses the existing panel by clearing it, so selectedIndex survives a rebuild and is clamped
     * at the end. Any exception is printed and swallowed, which can leave the panel partly filled.
     */
    private void initTradePan() {
        try {
            if (tradePans == null) {
                tradePans = new ScrollPan();
            } else {
                tradePans.clearItem();
            }

            // Selling items uses the multi-column panel type; the other three trade types use a
            // single column.
            if (tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP || tradeType == TRADE_SELLEQUIP) { // 买物品、买装备、卖装备
                tradePans.type = ScrollPan.TYPE_SINGLE;
            } else if (tradeType == TRADE_SELLITEM) { // 卖物品
                tradePans.type = ScrollPan.TYPE_MULTIE;
            }

            // 填充tradePan
            if (tradeType == TRADE_SELLEQUIP) { // 卖装备
                // realEquipInBag is grouped into rows, and every non-null row is listed; sell()
                // locates the row again through Equip.eqPosArr.
                for (int i = 0; GameData.realEquipInBag != null && i < GameData.realEquipInBag.length; i++) {
                    for (int j = 0; GameData.realEquipInBag[i] != null && j < GameData.realEquipInBag[i].length; j++) {
                        tradePans.addEquip(GameData.realEquipInBag[i][j]); // 从GameData.realEquipInBag中获取装备
                    }
                }
            } else if (tradeType == TRADE_BUYEQUIP) { // 买装备
                // Equipment data and the shop file are read before the lookup, so Equip objects
                // can be built from the listed numbers.
                Equip.readEquipData();
                // 加载商店文件
                readShopData();
                // 在商店文件中寻找编号为shopNum的商店
                short shopNumIndex = getShopNumberIndex(shopNum);
                if (shopNumIndex >= 0) { // 若存在，根据货物数组添加商品到买面板
                    short[] tmp = allEquipShopData[shopNumIndex][1];
                    if (tmp != null) {
                        for (short i = 0; i < tmp.length; i++) {
                            // Each listed number becomes a fresh Equip object, so the buy list
                            // holds no bag instances.
                            Equip equip = new Equip(tmp[i], 0);
                            tradePans.addEquip(equip);
                        }
                    }
                }
            } else if (tradeType == TRADE_BUYITEM) { // 买物品
                Item.readItemData();
                // 加载商店文件
                readShopData();
                // 在商店文件中寻找编号为shopNum的商店
                short shopNumIndex = getShopNumberIndex(shopNum);
                if (shopNumIndex >= 0) { // 若存在，根据货物数组添加商品到买面板
                    short[] tmp = allItemShopData[shopNumIndex][1];
                    if (tmp != null) {
                        for (short i = 0; i < tmp.length; i++) {
                            Item item = new Item(tmp[i]);
                            tradePans.addGoods(item);
                        }
                    }
                }
            } else if (tradeType == TRADE_SELLITEM) {
                // 填充卖面板
                for (int i = 0; GameData.itemsInBag != null && i < GameData.itemsInBag.length; i++) {
                    // Items whose number is not in the item table are skipped, and only items with
                    // a positive sell price are listed, so unsellable items never appear.
                    short itemNumberIndex = Item.getItemNumberIndex(GameData.itemsInBag[i].number); // 根据编号找出对应的索引
                    if (itemNumberIndex >= 0) {
                        int price = GameData.itemsInBag[i].getPrice_Sell();
                        // 如果卖价大于0，则添加进卖面板
                        if (price > 0) {
                            tradePans.addGoods(GameData.itemsInBag[i]);
                        }
                    }
                }
            }

            // 调整pan的selectedIndex
            if (tradePans.getSize() > 0) {
                if (tradePans.selectedIndex < 0) {
                    tradePans.selectedIndex = 0;
                } else if (tradePans.selectedIndex >= tradePans.getSize()) {
                    tradePans.selectedIndex = (short) (tradePans.getSize() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the buy-money dialog is active it is drawn instead of the shop. waveLength_shock is 3
     * on every hz1_shock-th frame and 0 otherwise, which makes the up and down arrows jump.
     */
    public void paint(Graphics g) {
        if (SceneCanvas.self.game.isbuyMoney) {
            if (SceneCanvas.self.game.buymoney != null) {
                SceneCanvas.self.game.buymoney.paint(g);
            }
        } else {
            SystemPan.waveLength_shock = 0;
            if (SceneCanvas.self.threadStep % SystemPan.hz1_shock == 0) {
                SystemPan.waveLength_shock = 3;
            }
            drawGoods(g);
        }
    }

    /**
     * Lays out a list panel on the left half and a note panel on the right half showing the
     * description, quantity and total. With img_bg, the list starts at y 112 and money is centered
     * at the bottom; without it, money sits at the top left and the list sits below it.
     */
    private void drawGoods(Graphics g) {
        try {
            int baseX, baseY;
            if (img_bg != null) {
                baseX = 13;
                baseY = 15;

                if (img_sysBg01 != null) {
                    // Shifts the origin back to screen coordinates so the full-screen background
                    // is centered on the canvas, then shifts it forward again so later drawing
                    // stays relative to the SystemPan area.
                    g.translate(-((SceneCanvas.self.width - SystemPan.width1) / 2), -((SceneCanvas.self.height - SystemPan.height1)
                            / 2));
                    g.drawImage(img_sysBg01, SceneCanvas.self.width >> 1, SceneCanvas.self.height >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    g.translate((SceneCanvas.self.width - SystemPan.width1) / 2, (SceneCanvas.self.height - SystemPan.height1)
                            / 2);
                }
                g.drawImage(img_bg, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                SystemPan.drawSysBgImg(g, true, null);

                baseX = 13;
                baseY = 15;
            }

            // 显示钱
            baseY = 15;
            if (img_bg != null) {
                baseY = 112;
            }
            int x_money, y_money;
            byte areaSpaceY = 3;
            y_money = baseY;
            if (img_bg == null) {
                g.drawImage(img_money, baseX, y_money, Graphics.TOP | Graphics.LEFT);
                Tools.drawNumberImage(g, GameData.money, img_money.getWidth() + baseX + 3, y_money
                        + (img_money.getHeight() - MyTools.num9H) / 2, MyTools.num9, MyTools.num9W, MyTools.num9H, Graphics.TOP | Graphics.LEFT);
            } else {
                // 钱图片在底部居中
                x_money = (SystemPan.width - (img_money.getWidth() + 3 + Tools.getNumberLength(GameData.money) * MyTools.num9W))
                        / 2;
                y_money = SystemPan.height - areaSpaceY - img_money.getHeight();
                g.drawImage(img_money, x_money, y_money, Graphics.TOP | Graphics.LEFT);
                Tools.drawNumberImage(g, GameData.money, img_money.getWidth() + x_money + 3, y_money
                        + (img_money.getHeight() - MyTools.num9H) / 2, MyTools.num9, MyTools.num9W, MyTools.num9H, Graphics.TOP | Graphics.LEFT);
            }

            int x_pan, y_pan, w_pan, h_pan;
            x_pan = baseX;
            // Without the background, the list starts just below the money line; with it, the list
            // starts at baseY and ends above the bottom money line.
            y_pan = img_money.getHeight() / 2 + y_money + areaSpaceY + 5;
            if (img_bg != null) {
                y_pan = baseY;
            }
            int rightEdge = SystemPan.width - 26;
            int h_note = 75;
            // 显示说明面板
            int noteBottomGap = SystemPan.height - 70 - y_pan - h_note - areaSpaceY;

            if (img_bg != null) {
                int noteTop = y_money - areaSpaceY - h_note - areaSpaceY - y_pan;
            }
            // 显示装备卖面板
            w_pan = SystemPan.width / 2 - 26;
            // With the background, the list height reaches down to the money line minus the gap.
            h_pan = SystemPan.height - 45 - y_pan - areaSpaceY;
            if (img_bg != null) {
                h_pan = y_money - areaSpaceY - y_pan;
            }
            // The note panel takes the same height as the list, so the two panels line up.
            h_note = h_pan;
            if (tradePans != null) {
                // Columns are six characters wide, and rows are the font row space plus 2 pixels.
                final int columnW = Tools.FONT_W * 6;
                tradePans.setRowH_ColumnW(columnW, Tools.FONT_ROW_SPACE + 2);
                tradePans.setPanArea(x_pan, y_pan, w_pan, h_pan);
                tradePans.paint(g);

                // The up and down arrows are shown only while choosing a row, offset outward by
                // waveLength_shock.
                if (tradeState != TRADESTATE_NUM) { // 装备面板上下箭头
                    Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(), img_arrowUpDown.getHeight() / 2, 0,
                            w_pan / 2 + 13, y_pan + 7 - SystemPan.waveLength_shock, Graphics.BOTTOM | Graphics.HCENTER, 0);
                    Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(), img_arrowUpDown.getHeight() / 2, 1,
                            w_pan / 2 + 13, y_pan + h_pan - 7 + SystemPan.waveLength_shock, Graphics.TOP
                                    | Graphics.HCENTER, 0);
                }
            }

            // 说明面板
            y_pan = y_pan + h_pan + areaSpaceY;

            // 数量位置
            int x_shuliang, y_shuliang;
            int rightEdgeNote = SystemPan.width - 26;
            int x_note = SystemPan.width / 2;
            // y_pan was moved past the list, so subtracting h_pan and the gap returns to the
            // list's top edge.
            int y_note = y_pan - h_pan - areaSpaceY; // 说明面板与装备面板对齐
            int w_note = SystemPan.width / 2 - 13;
            SystemPan.drawSpecialBg(g, x_note, y_note, w_note, h_note, 1);

            int x_leftArrow, x_rightArrow, x_shu;
            x_shuliang = x_note + areaSpaceY;
            // The quantity row sits on the bottom edge of the note panel.
            y_shuliang = y_note + h_note - img_shuliang.getHeight();

            g.drawImage(img_shuliang, x_shuliang, y_shuliang, Graphics.TOP | Graphics.LEFT); // 数量
            x_leftArrow = x_shuliang + img_shuliang.getWidth() + areaSpaceY;
            // The digits start half an arrow width after the left arrow; the right arrow follows
            // the last digit.
            x_shu = x_leftArrow + img_leftRightArrow.getWidth() / 2 + areaSpaceY;
            Tools.drawNumberImage(g, tradeCount, x_shu, y_shuliang + (img_shuliang.getHeight() - MyTools.num9H) / 2, MyTools.num9,
                    MyTools.num9W, MyTools.num9H, Graphics.TOP | Graphics.LEFT);
            x_rightArrow = x_shu + Tools.getNumberLength(tradeCount) * MyTools.num9W + areaSpaceY;
            if (tradeState == TRADESTATE_NUM) { // 选数量时绘制左右晃动的箭头
                // Frame 0 of the image is the left arrow and frame 1 is the right arrow; each
                // moves outward by shock.
                Tools.drawClipImg(g, img_leftRightArrow, img_leftRightArrow.getWidth() / 2, img_leftRightArrow.getHeight(), 0,
                        x_leftArrow - SceneCanvas.self.shock,
                        y_shuliang + (img_shuliang.getHeight() - img_leftRightArrow.getHeight()) / 2, Graphics.TOP | Graphics.LEFT,
                        0);
                Tools.drawClipImg(g, img_leftRightArrow, img_leftRightArrow.getWidth() / 2, img_leftRightArrow.getHeight(), 1,
                        x_rightArrow + SceneCanvas.self.shock,
                        y_shuliang + (img_shuliang.getHeight() - img_leftRightArrow.getHeight()) / 2, Graphics.TOP | Graphics.LEFT,
                        0);
            }

            // 总价
            int x_zongjia, y_zongjia;
            // 获取物品价值
            int value_zongjia = 0;
            // The total is the unit price times tradeCount, and stays 0 when nothing is selected.
            // Bought items are priced from the Item table by number; sold items use the instance's
            // own sell price.
            if (tradeType == TRADE_SELLEQUIP && tradePans.getSelectedItemEquip() != null) {
                value_zongjia = tradePans.getSelectedItemEquip().price_Sell() * tradeCount;
            } else if (tradeType == TRADE_BUYEQUIP && tradePans.getSelectedItemEquip() != null) {
                value_zongjia = tradePans.getSelectedItemEquip().price_Buy() * tradeCount;
            } else if (tradeType == TRADE_BUYITEM && tradePans.getSelectedGoods() != null) {
                value_zongjia = Item.getPrice_Buy(tradePans.getSelectedGoods().number) * tradeCount;
            } else if (tradeType == TRADE_SELLITEM && tradePans.getSelectedGoods() != null) {
                value_zongjia = tradePans.getSelectedGoods().getPrice_Sell() * tradeCount;
            }
            // Right-aligns the total in the note panel: the right edge minus the gap, minus the
            // icon, digits and gap.
            x_zongjia = x_note + w_note - areaSpaceY
                    - (img_zongjia.getWidth() + Tools.getNumberLength(value_zongjia) * MyTools.num9W + areaSpaceY);
            y_zongjia = y_shuliang;
            g.drawImage(img_zongjia, x_zongjia, y_zongjia, Graphics.TOP | Graphics.LEFT);
            Tools.drawNumberImage(g, value_zongjia, img_zongjia.getWidth() + x_zongjia + areaSpaceY, y_zongjia
                    + (img_zongjia.getHeight() - MyTools.num9H) / 2, MyTools.num9, MyTools.num9W, MyTools.num9H, Graphics.TOP | Graphics.LEFT);

            // 显示说明文字
            if (infoText == null) {
                infoText = new ColorfulText();
                infoText.setPosotion(x_note + 4, y_note + 4);
                // The text area runs from just inside the panel top down to the quantity row.
                infoText.setSize(w_note - 8, y_shuliang - (y_note + 4));

                if (tradeType == TRADE_BUYITEM && tradePans.getSelectedGoods() != null) { // 买物品
                    short itemNumberIndex = Item.getItemNumberIndex(tradePans.getSelectedGoods().number);
                    if (itemNumberIndex >= 0) {
                        infoText.addText(Item.itemNote[itemNumberIndex], null, 0);

                        // Adds how many of this item the bag already holds.
                        short count = Item.getItemCount(tradePans.getSelectedGoods().number); // 获取背包里该物品数量
                        infoText.addText("（当前包裹中有 " + count + " 个）", null, 0);
                    }
                } else if (tradeType == TRADE_SELLITEM && tradePans.getSelectedGoods() != null) { // 卖物品
                    short itemNumberIndex = Item.getItemNumberIndex(tradePans.getSelectedGoods().number);
                    if (itemNumberIndex >= 0) {
                        infoText.addText(Item.itemNote[itemNumberIndex], null, 0);
                    }
                } else if (tradeType == TRADE_BUYEQUIP && tradePans.getSelectedItemEquip() != null) { // 买装备
                    tradePans.getSelectedItemEquip().getEqInfo(infoText, 0);

                    short count = (short) GameData.getEquipCount(tradePans.getSelectedItemEquip().number); // 获取背包中该装备数量
                    infoText.addText("（当前包裹中有 " + count + " 个）", null, 0);
                } else if (tradeType == TRADE_SELLEQUIP && tradePans.getSelectedItemEquip() != null) { // 卖装备
                    tradePans.getSelectedItemEquip().getEqInfo(infoText, 0);
                }

                // The page count is computed only after all text has been added.
                infoText.setTextPageCount();
            }
            infoText.drawScrollText(g, 0, 2);

            StringBuffer noteStrBuf = new StringBuffer();
            // Help text appears only after the welcome phase; its wording depends on the state, on
            // touch-screen support and on the listed models.
            if (!isFirstEnter) {
                if (tradeState == TRADESTATE_CHOOSING) { // 选装备状态
                    noteStrBuf.append("触摸上下左右图标选物品");
                } else if (tradeState == TRADESTATE_NUM) { // 选数量
                    noteStrBuf.append("触摸左右图标选数量");
                }

                if (Config.touchScreen) {
                    noteStrBuf.append("，确认图标确认");
                } else if (Config.model.equals("E2") || Config.model.equals("E398") || Config.model.equals("L7")
                        || Config.model.equals("L6") || Config.model.equals("K1") || Config.model.equals("V8")
                        || Config.model.equals("V600")) {
                    noteStrBuf.append("，按右软键确认，左软键返回");
                } else {
                    noteStrBuf.append("，确认图标确认，返回图标返回");
                }
            }

            // 绘制动画背景补充文字
            if (av_noteBg != null) {
                // The animation advances every second frame, and the note is drawn only while it
                // shows its last frame. The first time it does so, the timer starts; after 1500 ms
                // the welcome ends and the animation replays from frame 0.
                av_noteBg.setPosition(0, -10);
                av_noteBg.paint(g);
                if (SceneCanvas.self.threadStep % 2 == 0) {
                    av_noteBg.nextFrame(false);
                }
                if (av_noteBg.getFrame() == av_noteBg.getFrameLength() - 1) { // 播放结束，进入状态
                    if (isFirstEnter) {
                        if (startTime == 0) {
                            startTime = System.currentTimeMillis();
                        }

                        if (System.currentTimeMillis() - startTime > 1500) { // 进入状态
                            isFirstEnter = false;
                            startTime = 0;

                            SystemPan.scrollNoteText = null;
                            av_noteBg.setFrame(0);
                        } else {
                            noteStrBuf.append("欢迎光临");
                        }
                    }
                    SystemPan.drawScrollNote(g, noteStrBuf.toString(), 140, 10, 170, 58 + 4, true);
                }
            } else {
                SystemPan.drawScrollNote(g, noteStrBuf.toString(), 0, 0, 0, 0, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All key input goes to the buy-money dialog while it is active; exceptions are printed and
     * swallowed.
     */
    public void keyPressed(int gameAction) {
        try {
            if (SceneCanvas.self.game.isbuyMoney) {
                if (SceneCanvas.self.game.buymoney != null) {
                    SceneCanvas.self.game.buymoney.keyPressed(gameAction);
                }
            } else {
                this.logicOfTrade(gameAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In CHOOSING, confirm enters the count step, back closes the shop, and any other key moves
     * the selection. In NUM, confirm trades, back cancels, and LEFT or RIGHT change the count.
     */
    private void logicOfTrade(int gameAction) {
        MyTools.updataOffSet();

        if (tradeState == TRADESTATE_CHOOSING) { // 挑选装备
            // The count step is entered only when the list has rows; the animation restarts so the
            // note replays.
            if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
                if (tradePans.getSize() > 0) { // 有物品
                    SystemPan.scrollNoteText = null;
                    tradeState = TRADESTATE_NUM;
                    if (av_noteBg != null) {
                        av_noteBg.setFrame(0);
                    }
                }
            } else if (gameAction == Key.RIGHT_SOFT) { // 返回
                close();
            } else {
                // Moving the selection discards the description so it is rebuilt for the new row.
                tradePans.itemAction(gameAction, true);
                infoText = null;
            }
        } else if (tradeState == TRADESTATE_NUM) { // 选择数量
            if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
                if (tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP) { // 买
                    // 付钱
                    if (!isHaveEnoughMoney(tradeCount)) {
                        String note = "银两不够，是否便捷购买银两？";
                        SceneCanvas.self.showMeg(note, (byte) 1, 2);
                        return;
                    }

                    if (tradeType == TRADE_BUYITEM) {// 买物品，需判断道具格子是否够
                        // Buying items is refused when the item slots in use reach itemBoxSum,
                        // whatever tradeCount is.
                        if (Item.getItemSum() >= GameData.itemBoxSum) {
                            String note = "包裹中道具格子已满，无法购买，请及时清理";
                            SceneCanvas.self.showMeg(note, (byte) 0, 0);
                            return;
                        }
                    } else if (tradeType == TRADE_BUYEQUIP) { // 买装备，需要判断装备格子是否够，加入多个
                        // Each equipment piece takes a slot. For example, 20 slots with 18 used
                        // and tradeCount 3 gives 21 > 20, and the message reports 2 slots left.
                        if (GameData.getEquipSum() + tradeCount > GameData.equipBoxSum) {
                            StringBuffer notebf = new StringBuffer();
                            notebf.append("包裹中装备格子");
                            if (GameData.equipBoxSum - GameData.getEquipSum() > 0) {
                                notebf.append("剩").append(GameData.equipBoxSum - GameData.getEquipSum()).append("格");
                            } else {
                                notebf.append("已满");
                            }
                            notebf.append("，无法购买").append(tradeCount).append("件装备，请及时清理");
                            SceneCanvas.self.showMeg(notebf.toString(), (byte) 0, 0);
                            return;
                        }
                    }
                    buy();
                } else if (tradeType == TRADE_SELLITEM || tradeType == TRADE_SELLEQUIP) { // 卖
                    sell();
                }

                // After a trade the screen returns to choosing; buy() and sell() have already
                // reset tradeCount.
                tradeState = TRADESTATE_CHOOSING;
                infoText = null;

                // 清除滚动字幕
                SystemPan.scrollNoteText = null;
                if (av_noteBg != null) {
                    av_noteBg.setFrame(0);
                }
            } else if (gameAction == Key.RIGHT_SOFT) {
                // Cancel returns to choosing and resets the count without trading.
                tradeState = TRADESTATE_CHOOSING;
                tradeCount = 1;

                // 清除滚动字幕
                SystemPan.scrollNoteText = null;
                if (av_noteBg != null) {
                    av_noteBg.setFrame(0);
                }
            } else if (gameAction == Canvas.LEFT) { // 减少数量
                if (tradeCount > 1) {
                    tradeCount--;
                }
            } else if (gameAction == Canvas.RIGHT) { // 增加数量
                // 可增加的最大数
                if (tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP) {
                    // The count rises only if the next count is affordable. For example, price 50,
                    // money 120 and count 2 gives 150 > 120, so it is blocked.
                    if (!isHaveEnoughMoney(tradeCount + 1)) {
                        String note = "银两不够，是否便捷购买银两？";
                        SceneCanvas.self.showMeg(note, (byte) 1, 2);
                        return;
                    }

                    tradeCount++;
                } else if (tradeType == TRADE_SELLEQUIP) {
                    // tradeCount is always at least 1 here, so this never increments and equipment
                    // is sold one piece at a time.
                    if (tradeCount < 1) { // 卖装备只能卖一件
                        tradeCount++;
                    }
                } else if (tradeType == TRADE_SELLITEM) { // 卖物品最大数量为包裹中该物品的数量
                    // The sale count is capped at the stack size in the bag.
                    if (tradeCount < tradePans.getSelectedGoods().amount) {
                        tradeCount++;
                    }
                }
            }
        }

    }

    /**
     * Compares unit price times buyCount with GameData.money; exactly enough money passes. Sell
     * types leave the cost at 0, so they always pass.
     */
    private boolean isHaveEnoughMoney(int buyCount) {
        // 付钱
        boolean enough = true;
        int use = 0;
        if (tradeType == Shop.TRADE_BUYEQUIP) {
            use = tradePans.getSelectedItemEquip().price_Buy() * buyCount;
        } else if (tradeType == Shop.TRADE_BUYITEM) {
            use = Item.getPrice_Buy(tradePans.getSelectedGoods().number) * buyCount;
        }
        if (use > GameData.money) {
            enough = false;
        }
        return enough;
    }

    /**
     * Does not check money or capacity itself; logicOfTrade does that before calling it. The cost
     * is computed, the goods are added, then the money is deducted.
     */
    public void buy() {
        int use = 0;
        if (tradeType == Shop.TRADE_BUYITEM) {
            use = Item.getPrice_Buy(tradePans.getSelectedGoods().number) * tradeCount;
            // 买物品，直接加包裹
            Item.addItemToBag(tradePans.getSelectedGoods().number, tradeCount);
        } else if (tradeType == Shop.TRADE_BUYEQUIP) {
            use = tradePans.getSelectedItemEquip().price_Buy() * tradeCount;
            // 买装备，逐件加入包裹
            for (int i = 0; i < tradeCount; i++) {
                // Each piece is added separately and takes its own slot, matching the capacity
                // check in logicOfTrade.
                GameData.addEquipToBag(tradePans.getSelectedItemEquip().number, 0);
            }
        }
        GameData.money -= use;
        tradeCount = 1;

        infoText = null;
        SceneCanvas.self.showAlert("购买成功", true);
    }

    /**
     * After the bag and money change, the panel is rebuilt, because sold goods may have
     * disappeared or shrunk.
     */
    public void sell() {
        int sellMoney = 0;
        if (tradeType == Shop.TRADE_SELLEQUIP) { // 卖装备
            sellMoney = tradePans.getSelectedItemEquip().price_Sell() * tradeCount;
            // 卖装备，减去已有装备中的装备
            short equipNumberIndex = Equip.getEqNumberIndex(tradePans.getSelectedItemEquip().number);
            if (equipNumberIndex >= 0) {
                // eqPosArr holds 1-based positions, so subtracting 1 gives the realEquipInBag row
                // that holds this piece; the row is replaced with the array returned by
                // removeOneFromEquipArr.
                GameData.realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1] = GameData.removeOneFromEquipArr(
                        GameData.realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1], tradePans.getSelectedItemEquip()); // 从包裹中删除
            }
        } else if (tradeType == Shop.TRADE_SELLITEM) { // 卖物品
            sellMoney = tradePans.getSelectedGoods().getPrice_Sell() * tradeCount;
            Item.removeItem(tradePans.getSelectedGoods().number, tradeCount);
        }
        GameData.addMoney(sellMoney); // 加入金钱
        tradeCount = 1;
        SceneCanvas.self.showAlert("已卖出", true);

        initTradePan(); // 重新加载交易面板
    }

    /**
     * Clearing the static catalogs makes the next shop parse the file again, and num9 is reloaded
     * by the next init(). A shop entered from walking resumes NPC walking, the scene and the
     * script before gameState is restored.
     */
    private void close() {
        SceneCanvas.self.game.shop = null;

        allItemShopData = null;
        allEquipShopData = null;
        MyTools.num9 = null;
        
        if (fromState == Game.GAME_WALK) {
            SceneCanvas.self.game.startAllNpcAutoWalk();
            SceneCanvas.self.game.returnScene();
            SceneCanvas.self.game.eventManager.nextScript(0, 19);
        }
        SceneCanvas.self.game.gameState = fromState;

        // 清理内存
        if (Config.isClearPool) {
            SystemPan.clearStaticImg();
            Pool.clear(0);
            Tools.notExistFileNameVC = null;
            Tools.existFileNameVC = null;
        }
    }
}
