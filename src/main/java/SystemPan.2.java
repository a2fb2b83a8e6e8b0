import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen menu painter for role status and equipment. Layout is tuned by comparing width and
 * height against exactly 360x360 and 320x240; any other size gets the base coordinates.
 */
public final class SystemPan  {

    /**
     * Screen size used by every layout calculation. The size-specific branches match only when
     * both fields equal one of the two tuned pairs.
     */
    static int width = 320;

    static int height = 240;

    private Image img_title_zhuangtai,
                  img_title_equip;

    /**
     * When more than one role is present, the hints mention switching roles with * and #.
     */
    static MySprite[] roles;

    private Image img_0sort;

    static Image arrow06;

    static ColorfulText infoText;

    static ColorfulText scrollNoteText;

    ScrollPan[] bagEquipPans;

    static ScrollPan equipHolePan;

    static String[] operateItemArr;

    private void drawProperty(Graphics g, MySprite role) {

        drawSysBgImg(g, false, img_title_zhuangtai);

        // The portrait path is built from role.id, and the image is drawn only if the pool returns
        // one.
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
            drawHPMPBar(g, role, x_hp, y_hp, MyTools.num1, MyTools.num1, MyTools.num1W, MyTools.num1H, 1);
            drawHPMPBar(g, role, x_mp, y_mp, MyTools.num2, MyTools.num2, MyTools.num2W, MyTools.num2H, 2);
            drawHPMPBar(g, role, x_exp, y_exp, MyTools.num3, MyTools.num3, MyTools.num3W, MyTools.num3H, 3);
        }

        // 属性 1~5 数值显示
        int i = height - 70;
        int x_img1_pr = 20;
        int y_img1_pr = height - 43;
        if(img1_pr != null) {
            g.drawImage(img1_pr, x_img1_pr, y_img1_pr, Graphics.LEFT | Graphics.BOTTOM);
        }
        // These are (x, y) pairs for the five attribute numbers. x is measured from the left of
        // img1_pr and y from its top, because the image is anchored by its bottom edge.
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
            // Index 0..4 maps to Pr1..Pr5 in that order.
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
        byte spaceY = 9;
        int x_img2_pr = 130;
        if(width == 360 && height == 360) {
            x_img2_pr += 100;
        } else if(width == 320 && height == 240) {
            x_img2_pr += 60;
            spaceY = 2;
        }
        int rowSpace = shuxingH + spaceY;
        // This aligns the bottom of the last row with y_img1_pr. Top = y1 - 5*rowSpace + spaceY,
        // and the last row ends at top + 4*rowSpace + shuxingH = y1.
        int y_img2_pr = y_img1_pr - rows * rowSpace + spaceY;
        byte numOffX = 10;
        Image numImg = MyTools.num5;
        int numImgW = MyTools.num5W;
        int numImgH = MyTools.num5H;
        // This centres the digits in each label row. For example, a label height of 16 and a digit
        // height of 10 give an offset of 3.
        int numOffY = (shuxingH - numImgH) / 2;
        for(byte index = 0; index < rows; index ++) {
            int imgX = x_img2_pr;
            int imgY = y_img2_pr + rowSpace * index;
            // Clip frame i of menuWords is the label for row i, so the frames must follow the
            // value order below.
            Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, index, imgX, imgY, Graphics.LEFT | Graphics.TOP, 0);
            int numX = imgX + shuxingW + numOffX;
            int num = 0;
            // Row order is attack, defence, speed, dodge, crit. The branches are not written in
            // that order, but each index picks exactly one getter.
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
        // viewTag 11 is the item-use screen. Range 1 means a single-target item, and only then
        // does role switching apply.
        if(viewTag != 11) {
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
        // In teaching mode the teach string replaces the hint built above.
        if(SceneCanvas.self.game.eventManager.isTeach) {
            note = SceneCanvas.self.game.eventManager.str_teach;
        }
        drawScrollNote(g, note, 0, 0, 0, 0, false);
    }

    /**
     * The text is built once and cached in scrollNoteText. Later calls ignore the new note and
     * area and keep scrolling the old text until scrollNoteText is set back to null.
     */
    public static void drawScrollNote(Graphics g, String note, int x, int y, int w, int h, boolean isUseArea) {
        if(note != null && !"".equals(note)) {
            if(scrollNoteText == null) {
                //禁用指定区域
                if(isUseArea == false) {
                    // This is the default bottom strip. At 320x240 it gives h=25, y=210, x=32 and
                    // w=256.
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
                // The text is inset 2 pixels from the strip's left and top, and 4 pixels narrower.
                scrollNoteText.setPosotion(x + 2, y + 2);
                scrollNoteText.setSize(w - 4, h);
                if(SceneCanvas.self.game.eventManager.isTeach) {
                    // Teaching text is drawn in red, and other text in colour 0.
                    scrollNoteText.addText(note, null, 0xff0000);
                } else {
                    scrollNoteText.addText(note, null, 0);
                }
            }
            scrollNoteText.drawScrollText(g, 0);
        }
    }

    public static void drawSelectedFrame(Graphics g, int basex, int basey, int basew, int baseh) {
        drawSelectedFrame(g, basex, basey, basew, baseh, true, true);
    }
    /**
     * Draws four corner marks from arrow06, which is split into a 2x2 grid: 0 top-left, 1
     * top-right, 2 bottom-left, 3 bottom-right.
     */
    public static void drawSelectedFrame(Graphics g, int basex, int basey, int basew, int baseh, boolean isMoveing, boolean isEnlarge) {
        // The call that loads the image draws nothing, so the frame first appears on the following
        // paint.
        if(arrow06 == null) {
            arrow06 = Pool.getImageFromPool("/sys/240menuar05.png", 0);
        } else {
            byte off = 0;
            // Every third thread step, the corners move 1 pixel outward to make a pulse.
            if(isMoveing && SceneCanvas.self.threadStep % 3 == 0) {
                off = 1;
            }
            int w_clip = arrow06.getWidth() / 2;
            int h_clip = arrow06.getHeight() / 2;
            // Enlarging grows the box by 4 pixels on every side.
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
     * Index of the selected equipment slot. It indexes role.equip and bagEquipPans in parallel.
     */
    byte equipIndex = 0;
    /**
     * viewTag 3 lists the slots, 4 and 10 show one slot, and 5 shows one item's details. Any
     * exception only gets printed and skips the rest of this frame's drawing.
     */
    private void drawEquip(Graphics g, MySprite role) {
        try{
        int baseX = 13;
        int baseY = 15;
        if(width == 360 && height == 360) {
            baseX += 37;
        }
        StringBuffer bf = new StringBuffer();
        if(viewTag == 3) {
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
            // At 320x240 only 4 slot rows are visible. At other sizes every slot is shown, so the
            // scroll bar and narrower item text appear only at 320x240 with more than 4 slots.
            byte rows = (byte)Equip.equipTypeNames.length;
            if(width == 320 && height == 240) {
                rows = 4;
            }
            // firstRow is recomputed each frame as max(0, equipIndex - rows + 1). For example,
            // rows 4 and equipIndex 5 show slots 2..5.
            byte firstRow = 0;
            if(equipIndex < firstRow) {
                firstRow = equipIndex;
            } if(equipIndex > firstRow + rows - 1) {
                firstRow = (byte)(equipIndex - rows + 1);
            }
            for(byte i = firstRow; i < Equip.equipTypeNames.length && i < firstRow + rows; i++) {
                byte spaceItem_x = 2;
                byte x_off_choosed = 10;
                // Each row shifts 2 pixels further right, and the selected row is pulled 10 pixels
                // left.
                int x_itemName = x_equipStart + (i - firstRow) * spaceItem_x;
                if(i == equipIndex) {
                    x_itemName -= x_off_choosed;
                }
                int y_itemName = y_equipStart +  (i - firstRow) * spaceItem_y;
                g.drawImage(img_equipPosNameBg, x_itemName, y_itemName, Graphics.LEFT | Graphics.TOP);
                // img_equipPosName is 2 columns by 6 rows. Slot i uses frame 2i when selected and
                // 2i+1 otherwise.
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
                // w1_clip is reset on every row, so the selected row's bar is wider. The width set
                // in the earlier block is always overridden here.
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
                // The bar is made from the left w1_clip and right w2_clip pixels of img_equipBg,
                // so both end caps survive any width.
                g.drawRegion(img_equipBg, 0, 0, w1_clip, img_equipBg.getHeight(), 0, x_itemBg, y_itemName, Graphics.LEFT | Graphics.TOP);
                g.drawRegion(img_equipBg, img_equipBg.getWidth() - w2_clip, 0, w2_clip, img_equipBg.getHeight(), 0, x_itemBg + w1_clip, y_itemName, Graphics.LEFT | Graphics.TOP);
                boolean isSelected = false;
                if(i == equipIndex) {
                    isSelected = true;
                }
                if(role.equip != null) {
                    // When the list scrolls, the item text leaves room for the scroll bar.
                    if(Equip.equipTypeNames.length > rows) {
                        drawEquipItem(g, role.equip[i], x_itemBg, y_itemName, w1_clip + w2_clip - MyTools.scrollBarW * 2, img_equipBg.getHeight(), isSelected);
                    } else {
                        drawEquipItem(g, role.equip[i], x_itemBg, y_itemName, w1_clip + w2_clip, img_equipBg.getHeight(), isSelected);
                    }
                }
            }
            // w1_clip here is whatever the last drawn row set.
            int x_arrowUp = x_equipStart + (img_equipPosNameBg.getWidth() + w1_clip + w2_clip) / 2;
            int y_arrowUp = y_equipStart;
            int y_arrowDown = rows * spaceItem_y + y_equipStart - 4;
            // The literal 48 equals y_equipStart. waveLength_shock bobs both arrows in opposite
            // directions.
            Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(), img_arrowUpDown.getHeight() / 2, 0, x_arrowUp, 48 - waveLength_shock, Graphics.HCENTER | Graphics.BOTTOM, 0);
            Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(), img_arrowUpDown.getHeight() / 2, 1, x_arrowUp, y_arrowDown + waveLength_shock, Graphics.HCENTER | Graphics.TOP, 0);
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
            bf.append("<img1>/sys/240menuar04.png-14-14-0</> ");
            bf.append("<img1>/sys/240menuar04.png-14-14-1</>");
            bf.append("图标标识切换人物，确认图标操作装备。");
        } else if(viewTag == 4 || viewTag == 10) {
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
            // The name width stops 2 pixels short of where img_0sort would begin, with its right
            // edge at width - 12.
            int w_curEquipName = x_img_0sort - img_0sort.getWidth() - x_curEquipName - 2;
            drawEquipItem(g, role.equip[equipIndex], x_curEquipName, y_equipPosName, w_curEquipName, img_equipBg.getHeight(), false);
            byte space_y = 5;
            int y_abilityChange =  img_equipPosNameBg.getHeight() + y_equipPosName + space_y;
            short abilityH = drawAbilityChange(g, role, baseX, y_abilityChange);
            if(viewTag != 10) {
                int x_pan = baseX + 80;
                int y_pan = y_abilityChange;
                int w_pan = width - 5 * 2 - x_pan;
                int h_pan = abilityH;
                // At 320x240 the bag list takes the top two thirds of abilityH, and the equipment
                // note takes the remaining third directly beneath it in the same column.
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
                // The info text is built once. It keeps describing that equipment until infoText
                // is set back to null.
                if(infoText == null) {
                    infoText = new ColorfulText();
                    infoText.setPosotion(x_equipNote + 8, y_equipNote + 5);
                    infoText.setSize(w_equipNote - 8 * 2, h_equipNote - 5 * 2);
                    if(bagEquipPans[equipIndex].getSize() > 0) {
                        Equip curBagEquip = bagEquipPans[equipIndex].getSelectedItemEquip();
                        // If the bag has no selected equipment, the slot's worn equipment is
                        // described instead.
                        if(curBagEquip == null && role.equip[equipIndex] != null) {
                            curBagEquip = role.equip[equipIndex];
                        }
                        curBagEquip.getEqInfo(infoText, 0);
                    }
                    // The view height is capped at the text height so that short text does not
                    // leave scroll space.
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
        } else if(viewTag == 5) {
            drawSysBgImg(g, true, img_title_equip);
            int x_equipName = baseX;
            int y_equipName = baseY;
            // The bag's selection takes priority over the worn item.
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

            if(equipHolePan != null) {
                int x_pan = baseX;
                int y_pan = y_equipNote + h_equipNote + space_y;
                int w_pan = width - x_pan * 2;
                int h_pan = height - 60 - y_pan;
                if(width == 320 && height == 240) {
                    h_pan += 15;
                }
                // Row width equals the pan width, so the hole list is a single column.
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

        if(operateItemArr != null) {
            // The operate list is centred. Subtraction binds before >>, so rectX = (width - rectW)
            // / 2. For example, rectW 112 at width 320 gives 104.
            int rectW = MyTools.FONT_W * 2 + 16 * 5;
            int rectH = operateItemArr.length * Tools.FONT_ROW_SPACE + 10 * 5;
            int rectX = width - rectW >> 1;
            int rectY = height - rectH >> 1;
            drawOperateList(g, rectX, rectY, rectW, rectH);
        }
        } catch(Exception e) {e.printStackTrace();}
    }

    ScrollPan itemPans;

    /**
     * Selects the screen drawn: 3, 4, 5 and 10 in drawEquip, and 11 for item use in drawProperty.
     */
    static byte viewTag;

    /**
     * Pixel offset applied to the up and down arrows to make them bob.
     */
    static byte waveLength_shock;

    private Image img1_pr,
                  img_bady,
                  img_arrowUpDown,
                  img_equipPosName,
                  img_equipPosNameBg,
                  img_equipBg;

    private Image menuWords;

    private int shuxingW, shuxingH;

}
