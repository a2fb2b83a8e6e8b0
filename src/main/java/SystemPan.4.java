import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SystemPan {

    private String[] allHelpArr;//系统帮助内容数组
    private String[] helpMenu;
    
    static int width = 320;
    static int height = 240;

    /** 当前系统操作所处的状态 */
    static byte opState;
    /** 存档记录选择项 */
    byte saveIndex;
    static byte operateChoosedIndex = 0; // 当前操作选择项
    static String[] operateItemArr = null; // 操作选项数组
  
    /** 当前选中的主菜单项 */
    private byte selectedMenu = 0;
    
    static MySprite[] roles = null; // 主角
    static byte roleIndex = 0; // 当前所选的主角标志

    byte equipIndex = 0; // 当前装备的位置标志
  
    byte sortType;//装备排序方式
    ScrollPan itemPans;
    ScrollPan specialPans;
    ScrollPan[] bagEquipPans;
    ScrollPan goodsEquipPans;

    /** 当前界面的视图标志 */
    static byte viewTag;

    /**换装时是否取消装备的使用条件*/
    boolean cancelCondition;
    static ScrollPan listPan;

    ColorfulText helpText;

    public void chooseMenu() {

        // 根据主菜单选项切换系统状态
        if (opState == 1) {
            if (selectedMenu == 0) {
                opState = 2;
            }  else if (selectedMenu == 2) {
                opState = 3;
            } else if (selectedMenu == 1) {
                opState = 4;
            } else if (selectedMenu == 4) {
                opState = 5;
            }else if (selectedMenu == 6) {
                opState = 7;
            } else if (selectedMenu == 8) {
                opState = 8;
            } else if (selectedMenu == 5) {
                opState = 6;
                Game.clearMovePoint();
            }else if (selectedMenu == 7) {
                if (!Task.openAutoCheckTask) {
                    SceneCanvas.self.showAlert("片头阶段暂不能进入", true);
                    // Returning here skips init(), so the state and screen stay as they are.
                    return;
                }
                opState = 9;
            }else if (selectedMenu == 3) {
                // Checks roles[0], not the selected role, so the combo screen opens only when the
                // first role has a tgcc.
                if (roles[0].tgcc == null) {
                    SceneCanvas.self.showAlert("暂无连技", true);
                    return;
                } 
                opState = 11;
            }
        }

        // Runs even when opState is not 1 or no branch matched.
        init();
    }

    

    /** 选择下一个菜单选择项 */
    public void nextChoice() {
        if (opState == 1) {
            // The main menu has nine entries, 0 to 8; moving past either end wraps around.
            if (selectedMenu < 8) {
                selectedMenu++;
            } else {
                selectedMenu = 0;
            }
        }
    }

    /** 选择上一个菜单选择项 */
    public void prevChoice() {
        if (opState == 1) {
            if (selectedMenu > 0) {
                selectedMenu--;
            } else {
                selectedMenu = 8;
            }
        }
    }  

    /** 卸下装备 */
    public void unloadEquip() {
        // Only an equip with number > 0 counts as really worn.
        if (roles[roleIndex].equip[equipIndex] != null
                && roles[roleIndex].equip[equipIndex].number > 0) {
            // The worn item goes back into the bag before the slot is cleared; the other order
            // would lose it.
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
        Equip curBagEquip = bagEquipPans[equipIndex]
                .getSelectedItemEquip();
        return curBagEquip.isCanUse(roles[roleIndex]);
    }

    /**
     * 换上当前选中的装备，需要时先取消该装备的使用条件
     */
    public void replaceEquipOfSms() {
        Equip curBagEquip = bagEquipPans[equipIndex]
                .getSelectedItemEquip();
        // One-shot flag: the item keeps haveCondition false after this, and the flag is reset so
        // the next swap checks conditions again.
        if (cancelCondition) {
            curBagEquip.haveCondition = false;
            cancelCondition = false;
        }

        // 换上装备，原来穿着的装备放回背包
        int tmp = 0;
        Equip tempEquip=null;
        // The old equip must be saved before the slot is overwritten, so it can be returned to the
        // bag afterwards.
        if (roles[roleIndex].equip[equipIndex] != null) {
            tmp = roles[roleIndex].equip[equipIndex].number;
            tempEquip = roles[roleIndex].equip[equipIndex];
        }
        roles[roleIndex].equip[equipIndex] = new Equip();
        roles[roleIndex].equip[equipIndex] = curBagEquip;

        // The new item leaves the bag before the old one is added, so the removal cannot match the
        // returned item.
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
        Equip curBagEquip = bagEquipPans[equipIndex]
                .getSelectedItemEquip();
        // A null selection is the empty entry that initBagEquipPan puts first, meaning "unequip".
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
               
                // Even after this alert, role data is still updated and the list rebuilt below.
                SceneCanvas.self.showAlert(
                        "能力不够", true);
            }
        }
       
        // ----数据更新------
        GameData.updateRoleData(new MySprite[] { roles[roleIndex] });
        
        initBagEquipPan();
    }
    public void initBagEquipPan() {
        // Sorts the bag first so the list is built in the chosen order.
        equipSort(sortType, 1);
        if (bagEquipPans == null) {
           // One pan per equip type; equipIndex picks both the type slot and the role's equip
           // slot.
           bagEquipPans = new ScrollPan[Equip.equipTypeNames.length];
        }
        if (bagEquipPans[equipIndex] == null) {
            bagEquipPans[equipIndex] = new ScrollPan();
            bagEquipPans[equipIndex].type = 0;
        } else {
            bagEquipPans[equipIndex].clearItem();
        }

        // 角色已有装备时，先加入一个空项用于卸下
        MySprite role = roles[roleIndex];
        if (role.equip[equipIndex] != null
                && role.equip[equipIndex].number > 0) {
            // The null entry must stay at the top, because replaceEquip reads a null selection as
            // unequip.
            bagEquipPans[equipIndex].addEquip(null);
        }

        short i = 0;

        while (GameData.realEquipInBag != null
                && GameData.realEquipInBag[equipIndex] != null
                && i < GameData.realEquipInBag[equipIndex].length) {
            short fitRoleId = GameData.realEquipInBag[equipIndex][i]
                    .getEquipFitRoleId();
            // A fitRoleId of 0 or less means any role may wear it; otherwise it must match this
            // role's id.
            if (fitRoleId <= 0 || fitRoleId == role.id) {
                bagEquipPans[equipIndex].addEquip(GameData.realEquipInBag[equipIndex][i]);
            }
            i++;
        }
        
        // In state 5 the selection jumps to the item with the same id as the one picked in
        // goodsEquipPans. If none matches, selectedIndex is left unclamped.
        if (opState == 5) {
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
        // Item data must be loaded before getItemNumberIndex and itemType are read.
        Item.readItemData();
        if (itemPans == null) {
            itemPans = new ScrollPan();
            itemPans.type = 1;
        } else {
            itemPans.clearItem();
        }

        for (int i = 0; GameData.itemsInBag != null
                && i < GameData.itemsInBag.length; i++) {
            short itemNumberIndex = Item
                    .getItemNumberIndex(GameData.itemsInBag[i].number);
            // Types 4 and 7 are left out here; they are shown only in the special list.
            if (itemNumberIndex >= 0
                    && Item.itemType[itemNumberIndex] != 4
                    && Item.itemType[itemNumberIndex] != 7) {
                itemPans.addGoods(GameData.itemsInBag[i]);
            }
        }

        if (itemPans.getSize() > 0) {
            // Always returns to the first item on rebuild, so the checks below leave it at 0.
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
        Item.readItemData();
        if (specialPans == null) {
            specialPans = new ScrollPan();
            specialPans.type = 1;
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
        // Unlike the item list, the previous selection is kept and only clamped. An empty list
        // leaves it unchanged.
        if (specialPans.getSize() > 0) {
            if (specialPans.selectedIndex < 0) {
                specialPans.selectedIndex = 0;
            } else if (specialPans.selectedIndex >= specialPans.getSize()) {
                specialPans.selectedIndex = (short) (specialPans.getSize() - 1);
            }
        }
    }
    private Image img_title_sys;
    private void drawSys(Graphics g) {
        int baseX = 13;
        // Margin depends on screen size: 40 for 360x360, 30 for 320x240, otherwise 13.
        if (width == 360 && height == 360) {
            baseX = 40;
        } else if (width == 320 && height == 240) {
            baseX = 30;
        }
        // Nothing is drawn unless listPan has entries, even for the save, load and settings views
        // that do not show it.
        if (listPan != null && listPan.getSize() > 0) {
            final int listY = 50;
            // The list is 11 characters wide and centred; listH leaves 50 pixels below, matching
            // listY above. At 320x240, listH is 140.
            final int listW = Tools.FONT_W * 11;
            final int listX = (width - listW) / 2;
            final int listH = height - 100;
            int yTitel = 10;
            
            if(viewTag != 12){
            	drawSysBgImg(g, true, null);
            }
            if (viewTag == 12) {
            	drawSysBgImg(g, true, img_title_sys);
                drawSelecteList(g, listX, listY, listW, listH,
                        Tools.FONT_ROW_SPACE+2);
            } else if (viewTag == 15 || viewTag == 16) {
                // 存档记录列表
                Tools.drawFontWithShadow(g, viewTag == 16 ? "读取记录"
                        : "储存记录", width >> 1, yTitel, 0xB51707 ,
                        0xFFFEF0, Graphics.HCENTER | Graphics.TOP);
                GameData.drawRmsRecord(g, saveIndex, baseX, listY, width
                        - baseX * 2);
            }  else if (viewTag == 14) {
                //游戏帮助
            	Tools.drawFontWithShadow(g, "游戏帮助", width >> 1, yTitel, 0xB51707 ,
                        0xFFFEF0, Graphics.HCENTER | Graphics.TOP);
                drawSelecteList(g, listX, listY, listW, listH,
                        Tools.FONT_ROW_SPACE+2);
            } else if(viewTag==17){
            	// The help arrays are indexed by the list selection, so listPan must have been
            	// built from helpMenu.
            	Tools.drawFontWithShadow(g, helpMenu[listPan.selectedIndex], width >> 1, yTitel, 0xB51707 ,
                        0xFFFEF0, Graphics.HCENTER | Graphics.TOP);
            	// Built once from the entry selected at that moment; it keeps showing that text
            	// until helpText is cleared.
            	if(helpText==null){
                	helpText = new ColorfulText();
                	helpText.setPosotion(baseX, listY);
                	helpText.setSize(width- helpText.x * 2, listH);
                	String defaultColor = "|";
                  	helpText.addText("        "+allHelpArr[listPan.selectedIndex], defaultColor, 0x373737);
                	helpText.setTextPageCount();
                }
            	helpText.drawTextByPage(g);
            }else if(viewTag==13){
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
    	// Loads only once. Each line between "help:" and "end" splits on a tab into a title and
    	// its text, and both arrays grow together so index i matches.
    	if(helpMenu==null || allHelpArr==null){
    		
    		 String [][]helpData=Tools.getStrLineArrEx2
			 (Tools.readUTFFile("/data/help.txt"), "help:", "end", null, "\t");
    		 int i=0;
    		 while(helpData!=null && i<helpData.length){
    			 helpMenu=Tools.addToStrArr(helpMenu, helpData[i][0]);
    			 allHelpArr=Tools.addToStrArr(allHelpArr, helpData[i][1]);
    			 
    			 i++;
    		 }
    	}
    	// The list is rebuilt on every call, so the selection resets to 0.
    	initSelecteList(helpMenu, true, true);
    }
   
    /** 绘制操作选项菜单 */
    private void drawOperateList(Graphics g, int x, int y, int w, int h) {
        if (operateItemArr != null) {
            // 绘制背景
            drawSpecialBg(g, x, y, w, h, 2);
            // Centres the rows vertically: for example, h = 100, 3 rows of 20 gives itemY = y +
            // 20.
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
                    // The frame extends one FONT_W beyond the text on each side.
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
        operateChoosedIndex = 0;
        operateItemArr = null;
    }
    public static void initSelecteList(String[] listStrArr,boolean isH_Center,boolean isV_Center){
    	// A null array leaves the previous listPan in place.
    	if (listStrArr != null) {
    		listPan=new ScrollPan();
    		listPan.type=0;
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
    public static void drawSelecteList(Graphics g, int panX, int panY, int panW, int panH, int rowH) {
        if (listPan != null) {
        	// Area and row size are set on every paint, so the caller's layout always applies.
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
		g.setColor(0xE4D270);
		// Uses width - 1 because drawRect covers width + 1 pixels; the inner rectangles below draw
		// a light border inset by 1 and 2 pixels.
		g.fillRect(startX, startY, width - 1, height - 1);
		g.setColor(0x5D230D);
		g.drawRect(startX, startY, width - 1, height - 1);
		g.setColor(0xF5F1EA);
		g.drawRect(startX + 1, startY + 1, width - 2 - 1, height - 2 - 1);
		g.drawRect(startX + 2, startY + 2, width - 4 - 1, height - 4 - 1);
		drawSelectedFrame(g, startX, startY, width, height, false, false);
	}
}
