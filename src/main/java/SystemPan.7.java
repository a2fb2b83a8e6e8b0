import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SystemPan {
    static int width  = 320;
    static int height = 240;
    /**
     * Computed once from the initial height, so it stays 270 even if height is changed later.
     */
    static int height1 = height + 30;

    private static Image img_sysBg0;
    private static Image img_sysBg1;
    private static Image img_sysBg3;
    private static Image img_sysBg4;
    private Image img_lrArrow;
    private Image img_arrowUpDown;
    private Image img_slopingLine4;

    //---------------------任务/声望界面的资源-----------------------------------
    static ColorfulText infoText;
    /**
     * Selects which tab is highlighted: 0 to 1 for tasks and 0 to 2 for reputation.
     */
    static byte taskTypeIndex;
    /**
     * A value of 23 means the list view. Any other value draws the detail view.
     */
    static byte viewTag;
    static byte waveLength_shock;
    Task[] curShowTasks;
    ScrollPan taskPan;
    private Image img_equipBg;
    private Image img_equipPosNameBg;
    private Image img_successType;
    private Image img_successicon;
    private Image img_taskType;
    private Image img_taskicon;
    private Image img_title_success;
    private Image img_title_task;

    //---------------------加点功能的资源-----------------------------------
    static MySprite[] roles;
    static byte roleIndex;//所要加点的人物的下标
    private Image img_numBg;
    private Image img_xiuWei;
    private Image img_yueli;
    private Image img1_Pro;
    private Image img2_Pro;
    private Animate av_buttonAddPoint;
    /**
     * Points pending on each of the 5 rows, indexed by row and not yet committed.
     */
    static int[] numArr1_addPoint;
	/**
	 * Derived stat increases in 7 slots, filled by getNumArr2_addPoint().
	 */
	static int[] numArr2_addPoint;
	private Image img_title_AddSomePoints;
	/**
	 * The selected row, from 0 to 4.
	 */
	static byte index_addPoint = 0;

    // drawType 0：任务，1：声望
    private void drawSuccess(Graphics g, int drawType) {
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
        Image img_type = img_taskType;
        int w_type = 100;
        if (drawType == 1) {
            count_type = 3;
            img_type = img_successType;
            w_type = 140;
        }
        int x_type = baseX + img_lrArrow.getWidth() / 2;
        int y_type = baseY;
        for (byte i = 0; i < count_type; i++) {
            // Tabs are spaced evenly across w_type. Tasks use 100 / 1 = 100 px between tabs and
            // reputation uses 140 / 2 = 70 px.
            int x_typeItem = x_type + w_type / (count_type - 1) * i;
            // Arrows appear only on the selected tab in the list view. waveLength_shock moves them
            // in opposite directions, so they pulse inward and outward.
            if (i == taskTypeIndex && viewTag == 23) {
                MyTools.drawClipImg(g, img_lrArrow, img_lrArrow.getWidth() / 2, img_lrArrow.getHeight(), 0,
                        waveLength_shock + (x_typeItem - 3), y_type, Graphics.TOP | Graphics.RIGHT, 0);
                // Each tab frame is the image width divided by count_type. The right arrow is
                // placed just past the frame.
                MyTools.drawClipImg(g, img_lrArrow, img_lrArrow.getWidth() / 2, img_lrArrow.getHeight(), 1,
                        img_type.getWidth() / count_type + x_typeItem + 3 - waveLength_shock, y_type, Graphics.TOP | Graphics.LEFT, 0);
            }
            // 未选中的类别使用图片下半部分
            MyTools.drawClipImg(g, img_type, img_type.getWidth() / count_type, img_type.getHeight() / 2,
                    i + (i != taskTypeIndex ? count_type : 0), x_typeItem, y_type, Graphics.TOP | Graphics.LEFT, 0);
        }
        /** 类别标签 end **/
        byte spaceY = 3;
        int panY = img_type.getHeight() / 2 + 15 + spaceY + 5;
        if (viewTag == 23) {// 列表界面
            int panX = baseX;
            int panW = width - panX * 2;
            int h_note = 75;
            // On 320x240 the bottom margin is 45 instead of 70 and the note box is 55 instead of
            // 75.
            int panH = height - 70 - panY - h_note - spaceY - MyTools.num5H;
            if (width == 320 && height == 240) {
                h_note = 55;
                panH = height - 45 - panY - h_note - spaceY - MyTools.num5H;
            }
            // The counter row sits just below the pan. The note box is then pushed down by one
            // digit height plus spaceY.
            int y_num = panY + panH;
            if (taskPan != null) {
                int rowH = Tools.FONT_ROW_SPACE;
                // Task icons hold two frames stacked vertically, so half their height is one row.
                // Reputation icons are a single frame.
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
                if (drawType == 1) {// 阅历值
                    int x_exp = panX;
                    g.drawImage(img_yueli, x_exp, y_num, Graphics.TOP | Graphics.LEFT);
                    Tools.drawNumberImage(g, GameData.experienceValue, img_yueli.getWidth() + x_exp + 3, y_num,
                            MyTools.num4, MyTools.num4W, MyTools.num4H, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                // 当前项/总数，右对齐
                int x_num = panX + panW - spaceY - (Tools.getNumberLength(taskPan.selectedIndex + 1) * MyTools.num5W
                        + img_slopingLine4.getWidth() + Tools.getNumberLength(taskPan.getSize()) * MyTools.num5W);
                // The current index and total are right-aligned at the pan's right edge. For 3 of
                // 12 the block is 3 digits wide plus the slash image.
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
            // The description is built only once, from the selected task. Setting infoText to null
            // forces a rebuild, and taskPan must be set whenever curShowTasks is.
            if (infoText == null && curShowTasks != null) {
                infoText = new ColorfulText();
                infoText.setPosotion(x_note + 4, y_note + 4);
                infoText.setSize(w_note - 8, h_note - 8);
                curShowTasks[taskPan.selectedIndex].getInfo(infoText);
                // Shrinks the view to the text height so that short text does not scroll.
                if (infoText.getTextH() < infoText.heightOfView) {
                    infoText.heightOfView = infoText.getTextH();
                }
            }
            // Position and size are applied again every frame because the panel layout can change.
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
            // In teaching mode the event's text replaces the control hint.
            if (SceneCanvas.self.game.eventManager.isTeach) {
                note = SceneCanvas.self.game.eventManager.str_teach;
            }
            drawScrollNote(g, note, 0, 0, 0, 0, false);
        } else {// 详细信息界面
            int x_equipPosName = 4;
            int y_equipPosName = 46;
            if (width == 360 && height == 360) {
                x_equipPosName = 11;
            }
            g.drawImage(img_equipPosNameBg, x_equipPosName, y_equipPosName, Graphics.TOP | Graphics.LEFT);
            // Frame 0 is for completed tasks and frame 1 for unfinished ones.
            byte clipIndex = 1;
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
                // Names wider than the name box scroll inside it. Shorter names are drawn still.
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

    /**
     * Draws the shared menu background and an optional title anchored 56 px from the right edge.
     */
    public static void drawSysBgImg(Graphics g, boolean isDrawBg4, Image img_title) {
        // If any one of the three pieces is missing, all three are fetched again.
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
            g.drawImage(img_sysBg0, SceneCanvas.self.width >> 1, SceneCanvas.self.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            g.translate((SceneCanvas.self.width - width) / 2, (SceneCanvas.self.height - height1) / 2);
        }
        // bg1 is used only when bg4 is not requested. If bg1 is missing, bg4 is used as a
        // fallback. bg3 is always stacked directly under the top piece.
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
        // The add button is shown only while points are pending.
        if (getAddPiont() != 0) { // 说明有点数，才显示
            av_buttonAddPoint.setPosition(0, height+0);
            av_buttonAddPoint.paint(g);
            // Advancing only on even thread steps runs the animation at half the thread rate.
            if (SceneCanvas.self.threadStep % 2 == 0) {
                av_buttonAddPoint.nextFrame(true);
            }
            if (Config.touchScreen) {
                // The soft-key touch area is a 32x32 square in the bottom-left corner, inset by
                // off_side.
                MyTools.touchAreaOfLeftSoft = new int[] { MyTools.off_side, height - MyTools.off_side - 32, 32, 32 };
            }
        }
        byte countPro = 5;
        int h_pre = drawNameLv(g, role);
        int y_xiuwei = h_pre;
        // Splits the free height into 7 equal gaps around 6 rows, the cultivation row plus 5
        // attribute rows. For example, 140 px free with 16 px rows gives (140 - 96) / 7 = 6.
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
        // Shows the points still unspent. The pending total is subtracted here because
        // statusData[29] only changes in addPointForRole().
        Tools.drawNumberImage(g, role.statusData[29] - getAddPiont(), x_numBg+(img_numBg.getWidth()/2), (img_numBg.getHeight() - MyTools.num4H) / 2 + (y_xiuwei + space_y), MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.TOP | Graphics.HCENTER);
        /** 修为局部 end**/

        int y_Pro = img_numBg.getHeight() + y_xiuwei + space_y * 2;
        int space2_x = 6;
        int yy_Pro;
        for (byte i = 0; i < countPro; i++) {
            // Each row is one number-box height plus one gap below the previous row.
            yy_Pro = y_Pro + (img_numBg.getHeight() + space_y) * i;
            if (index_addPoint == i) {
                drawSelectedFrame(g, baseX, yy_Pro - 3, width-baseX*2, img_xiuWei.getHeight()+6);
            }
            MyTools.drawClipImg(g, img1_Pro, img1_Pro.getWidth(), img1_Pro.getHeight() / 5, i, baseX, yy_Pro, Graphics.TOP | Graphics.LEFT, 0);
            int num = 0;
            // Row i is matched by its code i + 7. Rows 0 to 4 map to getShowTotalPr1..Pr5 in
            // order, so the frames of img1_Pro must keep the same order.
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
                // Frame 10 of the digit strip is centred in the gap left of the number box and
                // marks a pending change.
                MyTools.drawClipImg(g, MyTools.num4, MyTools.num4W, MyTools.num4H, 10, x_numBg - space1_x / 2, yy_Pro, Graphics.TOP | Graphics.HCENTER, 0);
                Tools.drawNumberImage(g, numArr1_addPoint[i], x_numBg + img_numBg.getWidth() /2, yy_Pro, MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.TOP | Graphics.HCENTER);
            }
            /** 本次加的点数 局部end **/

            /** 原有的属性 及 加的点数 局部start **/
            int x2_pro = img_numBg.getWidth() + x_numBg + space1_x;
            int x3_pro = img2_Pro.getWidth() + x2_pro + space2_x;
            if (i + 7 == 8) {//根骨
                num = role.getShowTotalHPMax();
                // Rows showing two values stack them around the row's middle. The first is raised
                // by one img2_Pro frame height (a seventh of the image) and the second sits 2 px
                // below the middle.
                int y_hp = img_xiuWei.getHeight() / 2 + yy_Pro - img2_Pro.getHeight() / 7;
                // The last argument is both the img2_Pro frame and the numArr2_addPoint slot, so
                // the two must stay in the same order.
                drawAbility_addPoint(g, x2_pro, x3_pro, y_hp, num, 0);
                // The change is drawn right after the value's own digits.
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
        MyTools.drawClipImg(g, img2_Pro, img2_Pro.getWidth(), img2_Pro.getHeight() / 7, clipIndex, x1, y, Graphics.TOP | Graphics.LEFT, 0);
        Tools.drawNumberImage(g, num, x2, y, MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.TOP | Graphics.LEFT);
	}

    private void drawNumArr2_addPoint(Graphics g, int x, int y, int index) {
		if (numArr2_addPoint != null && numArr2_addPoint[index] > 0) {
			// Frame 11 goes first, then the number starts one digit width to its right.
			Tools.drawClipImg(g, MyTools.num5, MyTools.num5W, MyTools.num5H, 11, x, y, Graphics.TOP | Graphics.LEFT, 0);
			x += MyTools.num5W;
			Tools.drawNumberImage(g, numArr2_addPoint[index], x, y, MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public int getAddPiont() {
		int addPoint = 0;
		// Returns 0 when no allocation array exists.
		for(byte i=0; (numArr1_addPoint != null) && i<numArr1_addPoint.length; i++) {
			addPoint += numArr1_addPoint[i];
		}
		return addPoint;
	}

    // 数字加点的属性值
	public void getNumArr2_addPoint() {
		if (index_addPoint + 7 == 8) {//根骨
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

    /**
     * Commits the pending points. Both getAddPiont() calls must run before the arrays are nulled
     * below, or the score and the deduction would both see 0.
     */
    public void addPointForRole() {
		GameData.addScore(3, getAddPiont(), 0);
		roles[roleIndex].statusData[29] -= getAddPiont();

        // Row i of the allocation screen goes to statusData[24 + i]: row 0 to 24, row 1 to 25 and
        // so on up to row 4 to 28. The lines are written out of order but keep that mapping.
        roles[roleIndex].statusData[25] += numArr1_addPoint[1];
        roles[roleIndex].statusData[24] += numArr1_addPoint[0];
        roles[roleIndex].statusData[28] += numArr1_addPoint[4];
        roles[roleIndex].statusData[27] += numArr1_addPoint[3];
        roles[roleIndex].statusData[26] += numArr1_addPoint[2];
        // Clearing both arrays discards the pending allocation. After this, getAddPiont() returns
        // 0 and the screen stops drawing changes, but getNumArr2_addPoint() needs both arrays
        // allocated again.
        numArr2_addPoint = null;
        numArr1_addPoint = null;
    }
}
