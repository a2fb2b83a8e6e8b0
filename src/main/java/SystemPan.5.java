import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SystemPan {

    // 记录各种选择结果的静态变量
    static MySprite[] roles;
    static byte roleIndex;
    static byte index_animal;
    static byte lastUseObjectIndex;
    static byte useItemChooseRoleIndex;
    static byte viewTag;
    static String[] operateItemArr;
    static ColorfulText infoText;

    // 坐标和范围
    static int width = 320;
    static int height = 240;
    static byte waveLength_shock; // 晃动范围

    private Animate av_Animal;
    boolean cancelCondition;
    ScrollPan itemPans;
    ScrollPan goodsEquipPans;
    ScrollPan specialPans;
    byte goodsTypeChooseIndex;
    byte[] targetRoleIndex;

    private Image img2_Pro;
    private Image img_Fp;
    private Image img_animalAddAbility;
    private Image img_animalUseState;
    private Image img_animalUseState1;
    private Image img_arrowLeftRight;
    private Image img_arrowUpDown;
    private Image img_goodsType;
    private Image img_lrArrow;
    private Image img_money;
    private Image img_skillUpConditionBg;
    private Image img_slopingLine4;
    private Image img_title_animal;
    private Image img_title_goods;

    private void drawAnimal(Graphics g, MySprite role) {
	/*
	 * 动物界面分为4部分：Title，人物称号等级，动物的大小动画，当前动物属性底藍
	 */
	// 固定坐标点
	int x_pan = 13;
	if (width == 360 && height == 360) {
	    x_pan = 40;
	}
	
	drawSysBgImg(g, true, img_title_animal);

	// 人物称号等级
	int h_nameLv = drawNameLv(g, role);
	byte space = 5;		// 区块之间的间隔
	int y_pan = h_nameLv + space + 5;
	// On 320x240 the gap is 2 and the name row starts 2 below the name block. Elsewhere the gap is
	// 5 and the row starts 10 below.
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
	g.drawString(role.animal[index_animal].name, x_pan, y_pan, 20);
	
	// FP值
	int x_fp = width - x_pan;
	// The FP icon ends just left of the right-aligned number. For a 3-digit value its right edge
	// is 3 * num5W + space left of x_fp.
	g.drawImage(img_Fp,
		    x_fp -
		    Tools.getNumberLength(role.animal[index_animal].
					  getFpOfUse()) *
		    MyTools.num5W - space, y_pan, Graphics.TOP | Graphics.RIGHT);
	Tools.drawNumberImage(g, role.animal[index_animal].getFpOfUse(),
			      x_fp, y_pan,
			      MyTools.num5, MyTools.num5W, MyTools.num5H,
			      24);
	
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
	    // The animation advances on every second thread step only, at half the paint rate.
	    if (SceneCanvas.self.threadStep % 2 == 0) {
		av_Animal.nextFrame(true);
	    }
	}
	
	// 当前开启招式和所需条件
	int x_condition = x_subPan + w_subPan / 2 + 10;
	int y_img = y_subPan + 5;
	int y_item = y_img + img_animalUseState.getHeight() + 2;
	Image img_useState = img_animalUseState1;
	if (role.animal[index_animal].isAllowUse()) {
	    img_useState = img_animalUseState;
	}
	g.drawImage(img_useState, x_condition, y_img -
		    waveLength_shock, 20);
	// 绘制需要的物品
	Image img_item = null;
	short itemNumberIndex;
	byte pw = 0;
	byte ph = 0;
	byte clipIndex = 0;
	for (byte i = 0; role.animal[index_animal].needItems != null &&
	     i <role.animal[index_animal].needItems.length; i++) {
	    itemNumberIndex =Item.getItemNumberIndex(role.animal[index_animal].needItems[i]);
	    // Needed items not found in the item library are skipped.
	    if (itemNumberIndex < 0) {
		continue;
	    }
	    short  h = Tools.FONT_ROW_SPACE;
	    if (Item.itemIcon != null) {
		byte iconNum =Item.itemIcon[itemNumberIndex][0];
		img_item = Equip.getIconImg(iconNum);
		pw = Equip.getIconClipWH(iconNum)[0];
		ph = Equip.getIconClipWH(iconNum)[1];
		// Icon frame numbers in itemIcon start at 1.
		clipIndex = (byte) (Item.itemIcon[itemNumberIndex][1] - 1);
		// Each row is as tall as the larger of the font row and the icon, and both icon and name
		// are centred in it.
		if (ph > h) {
		    h = ph;
		}
	    }
	    y_item = y_img + img_animalUseState.getHeight() +
		     2 + i * h;
	    Tools.drawClipImg(g, img_item, pw, ph, clipIndex, x_condition,
			      y_item + (h - ph) / 2, 20, 0);
	    g.setColor(0x6d6c68);
	    // Items the player holds are drawn darker than missing ones.
	    if (Item.getItemCount(
		    role.animal[index_animal].needItems[i]) > 0) {
		g.setColor(0x2a2319);
	    }
	    g.drawString(Item.itemLib[itemNumberIndex],
			 x_condition + pw + 2,
			 (h - Tools.FONT_ROW_SPACE) / 2 + y_item, 20);
	}
	// 切换动物的提示图标
	Tools.drawClipImg(g, img_arrowLeftRight, img_arrowLeftRight.
			  getWidth() / 2, img_arrowLeftRight.getHeight(),
			  0, x_subPan + space + waveLength_shock +
			  3, y_subPan + h_subPan / 2, 10, 0);
	// Anchor 6 is VCENTER|LEFT, and the left arrow above uses 10, VCENTER|RIGHT. Both sit at the
	// box's mid-height and move inward as waveLength_shock grows.
	Tools.drawClipImg(g, img_arrowLeftRight, img_arrowLeftRight.
			  getWidth() / 2, img_arrowLeftRight.getHeight(),
			  1, x_subPan + w_subPan - space - waveLength_shock - 3, y_subPan + h_subPan / 2,
			  6, 0);
	// 翻页
	int w = Tools.getNumberLength(index_animal + 1) * MyTools.num5W +
	    img_slopingLine4.getWidth() +
	    Tools.getNumberLength(role.animal.length) * MyTools.num5W;
	// The page counter reads one-based "current/total", right-aligned in the box. The first of
	// three animals shows 1/3.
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
	
	// Built only while infoText is null. It must be set to null when the animal or role changes,
	// or the old description keeps showing.
	if (infoText == null) {
	    infoText = new ColorfulText();
	    infoText.setPosotion(x_note, y_pan);
	    infoText.setSize(w_note, h_note);
	    role.animal[index_animal].getInfo(infoText, true);
	    // The view shrinks to the text, so short text leaves no empty scroll area.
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
	g.drawImage(img_animalAddAbility, xoffset, y_pan, 20);
	g.drawImage(img_skillUpConditionBg, xoffset + img_animalAddAbility.getWidth(), y_pan, 20);
	y_pan += img_animalAddAbility.getHeight() + space;

	// 加成能力分左右两列绘制
	int x_item1 = x_pan;
	int x_item2 = width / 2 ;
	// Only positive bonuses are shown. The 1st, 3rd and later odd ones go in the left column at
	// x_pan, the even ones at half the width.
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
	String path = "/animal/btsm01.av";
	if (roles[roleIndex].id == 2) {
	    path = "/animal/btsm03.av";
	} else if (roles[roleIndex].id == 3) {
	    path = "/animal/btsm05.av";
	}
	// The Animate object is reused, and only the file is reloaded.
	if (av_Animal == null) {
	    av_Animal = new Animate();
	}
        // 未开启的灵兽使用另一种读取方式
	if (!roles[roleIndex].animal[index_animal].isAllowUse()) {
	    av_Animal.readFile(path, "pics", null,null,null, new int[1], 0);
	} else {
	    av_Animal.readFile(path, "pics", 0);
	}
	av_Animal.setAct(1);
    }

    public void initGoodsEquipPan() {
	Equip.readEquipData();
	// The pan is created once and only cleared on later calls.
	if (goodsEquipPans == null) {
	    goodsEquipPans = new ScrollPan();
	    goodsEquipPans.type = 0;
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
	// A reused pan keeps its selectedIndex, so it is clamped into 0..size-1. For example, 5 with 3
	// entries becomes 2. An empty list leaves it untouched.
	if (goodsEquipPans.getSize() > 0) {
	    if (goodsEquipPans.selectedIndex < 0) {
		goodsEquipPans.selectedIndex = 0;
	    } else if (goodsEquipPans.selectedIndex >= goodsEquipPans.getSize()) {
		goodsEquipPans.selectedIndex = (short)(goodsEquipPans.getSize() -
			1);
	    }
	}
    }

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
	for (byte i = 0; i < 3; i++) {
	    int x_item = x_type + i * 70;
	    if (i == goodsTypeChooseIndex &&viewTag == 6) {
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
	    // img_goodsType is a 3-by-2 sheet: frames 0 to 2 for the chosen type, 3 to 5 for the
	    // others.
	    MyTools.drawClipImg(g, img_goodsType,
				img_goodsType.getWidth() / 3,
				img_goodsType.getHeight() / 2,
				i + (i != goodsTypeChooseIndex ? 3 : 0), x_item,
				y_type, Graphics.LEFT | Graphics.TOP, 0);
	}
	//物品列表区
	byte space = 8;
	int x_list = x_pan;
	int y_list = img_goodsType.getHeight() / 2 + 15 + space + 5;
	int w_list = width - x_list * 2;
	int h_note = 75;
	int h_list = height - 70 - y_list - h_note - space;
	// On 320x240 the list takes the left half and the note panel the right half, at the same
	// height.
	if (width == 320 && height == 240) {
	    w_list = width / 2 - x_list * 2;
	    h_list = height - 45 - y_list;
	    h_note = h_list;
	}
	ScrollPan drawPan = null;
	// Views 8, 7 and 9 show the same pans as type 0, 1 and 2 in view 6.
	if (viewTag == 6 && goodsTypeChooseIndex == 0 ||viewTag == 8 ) {
	    drawPan = itemPans;
	} else if (viewTag == 6 && goodsTypeChooseIndex == 1 ||viewTag == 7) {
	    drawPan = goodsEquipPans;
	} else if (viewTag == 6 && goodsTypeChooseIndex == 2 ||viewTag == 9 ) {
	    drawPan = specialPans;
	}
	if (drawPan != null) {
	    int rowH = Tools.FONT_ROW_SPACE + 2;
	    int columnW = Tools.FONT_W * 6;
	    drawPan.setRowH_ColumnW(columnW, rowH);
	    drawPan.setPanArea(x_list, y_list, w_list, h_list);
	    drawPan.paint(g);

	    if (viewTag != 6) {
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
	
	// The money icon and digits are right-aligned along the bottom edge of the note panel.
	int x_money = x_note + w_note - (img_money.getWidth() + Tools.getNumberLength(GameData.money) *
	    MyTools.num5W + space);
	int y_money = y_note + h_note - img_money.getHeight();
	g.drawImage(img_money, x_money, y_money, 20);
	Tools.drawNumberImage(g, GameData.money, x_money + img_money.getWidth() +
			      space, y_money + (img_money.getHeight() -
					  MyTools.num5H) / 2,
			      MyTools.num5, MyTools.num5W, MyTools.num5H, 20);

	// Built once while infoText is null. In view 6 no branch adds text, so it stays empty.
	if (infoText == null) {
	    infoText = new ColorfulText();
	    infoText.setPosotion(x_note + 4, y_note + 4);
	    infoText.setSize(w_note - 8, y_money - (y_note + 4));
	    
	    if (viewTag == 8) {
		if (itemPans != null && itemPans.getSize() > 0) {
		    short itemLibIndex =Item.getItemNumberIndex(itemPans.getSelectedGoods().number);
		    if (itemLibIndex >= 0) {
			infoText.addText(Item.itemNote[itemLibIndex], null,0);
		    }
		}
	    }else if (viewTag == 9) {
		if (specialPans != null && specialPans.getSize() > 0) {
		    short itemLibIndex =Item.getItemNumberIndex(specialPans.getSelectedGoods().number);
		    if (itemLibIndex >= 0) {
			infoText.addText(Item.itemNote[itemLibIndex], null,0);
		    }
		}
	    } else if (viewTag == 7) {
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
	if (viewTag == 6) {
	    // 下部：操作提示
	    StringBuffer notestr = new StringBuffer();
	    notestr.append("触摸左右图标选物品类别");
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
	    int w = MyTools.FONT_W * 2 + 80;
	    int h = operateItemArr.length *
		    Tools.FONT_ROW_SPACE + 10 + 40;
	    // Subtraction binds tighter than the shift, so this is (width - w) / 2 and (height - h) /
	    // 2, which centres the menu.
	    int x = width - w >> 1; 
	    int y = height - h >> 1;
	    drawOperateList(g, x, y, w, h);
	}
    }

    /**
     * Shows the property page in view 11 and the equipment page in view 10, for the role picked by
     * useItemChooseRoleIndex.
     */
    private void drawGoodsChooseRole(Graphics g) {
	if (viewTag == 11) {
	    drawProperty(g, roles[targetRoleIndex[useItemChooseRoleIndex]]);
	} else if (viewTag == 10) {
	    drawEquip(g, roles[targetRoleIndex[useItemChooseRoleIndex]]);
	}
    }

    /**
     * 返回当前选中的装备是否可以被该成员装备。<br>
     * 
     * @return boolean
     */
    public boolean isCanUseOfGoodsEquip() {
	// Only the first entry of targetRoleIndex is checked. Without a pan or a selected equipment
	// the answer is false.
	boolean isCanUseOfGoodsEquip = false;
	if (goodsEquipPans != null) {
	    Equip curBagEquip = goodsEquipPans.getSelectedItemEquip();
	    if (curBagEquip != null) {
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
	// Moves the selected bag equipment onto the first target role. The slot index is getEqPos()
	// minus one and indexes both the role's equip array and GameData.realEquipInBag. A position of
	// 0 or less does nothing.
	if (goodsEquipPans != null) {
	    Equip curBagEquip = goodsEquipPans.getSelectedItemEquip();
	    byte equipPosIndex = -1;
	    if (curBagEquip != null) {
		equipPosIndex = (byte)(curBagEquip.getEqPos() - 1);
	    }
	    if (equipPosIndex >= 0) {
		if (cancelCondition) {
		    curBagEquip.haveCondition = false;
		    cancelCondition = false;
		}
		// 从realEquipInBag中取出新的装备，并将原来的装备放回realEquipInBag
		int tempEquipNum = 0;
		Equip tempEquip = null;
		if (roles[targetRoleIndex[0]].equip[equipPosIndex] !=
		    null) {
		    tempEquipNum = roles[targetRoleIndex[0]].
				   equip[equipPosIndex].number;
		    tempEquip =roles[targetRoleIndex[0]].equip[equipPosIndex];
		}
		roles[targetRoleIndex[0]].equip[equipPosIndex] =
				      curBagEquip;

		// The new piece leaves the bag before the old one goes back, so the removal can only hit
		// the new piece.
		GameData.realEquipInBag[equipPosIndex] =
				    GameData.removeOneFromEquipArr(GameData.
				    realEquipInBag[equipPosIndex],
				    curBagEquip);
		// The old piece returns to the bag only when its number is above 0.
		if (tempEquipNum > 0) {
		    GameData.realEquipInBag[equipPosIndex] =GameData.addToEquipArr(GameData.realEquipInBag[equipPosIndex],tempEquip);
		}
		// Role data is refreshed before the list is rebuilt, and the rebuild clamps the selection
		// to the shortened list.
		GameData.updateRoleData(new MySprite[]
					{roles[targetRoleIndex[0]]});
		initGoodsEquipPan();
	    }
	}
    }

    /**
     * Leaves the role view. 11 goes back to the item list (8) and 10 to the equipment list (7), or
     * to the type row (6) when that list is empty. Only the equipment path clears infoText, so its
     * details are rebuilt.
     */
    public void returnGoodsState() {
	if (viewTag == 11) {
	    if (itemPans != null && itemPans.getSize() > 0) {
		viewTag = 8;
	    } else {
		viewTag = 6;
	    }
	} else if (viewTag == 10) {
	    if (goodsEquipPans != null && goodsEquipPans.getSize() > 0) {
		viewTag = 7;
	    } else {
		viewTag = 6;
	    }
	    infoText = null;
	}
	// targetRoleIndex[0] is read here before the array is dropped, so the array must not be null
	// on entry.
	lastUseObjectIndex = targetRoleIndex[0];
	targetRoleIndex = null;
	useItemChooseRoleIndex = 0;
    }

}
