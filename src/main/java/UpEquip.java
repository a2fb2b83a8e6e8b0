/*
 * Runs the equipment inlay screen: the player takes a piece of equipment out of the bag, picks one
 * of its holes, then picks a matching material and a quantity, and a random roll decides whether
 * the hole gains a bonus. The host calls init once, then routes paint and keyPressed here; both
 * hand off to the game's buy-money panel while isbuyMoney is set. viewTag picks one of three
 * views, key handling moves between them, and drawUpdateEquip redraws the current one. The
 * equipment being worked on is held in updateEquip after removal from GameData.realEquipInBag and
 * returns to the bag when swapped out or when the screen is left; its hole list lives in the
 * shared SystemPan.equipHolePan.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpEquip {
	
	/**
	 * Set when the background first loads, so the hint shows an extra greeting for about 1.5
	 * seconds the first time the note animation reaches its last frame.
	 */
	private boolean isFirstEnter;
	/**
	 * Milliseconds at which that greeting began; 0 means it has not started yet.
	 */
	private long startTime;
	
	/**
	 * The three values viewTag takes; init sets the main view, and every confirm or back action in
	 * the two list views returns to it.
	 */
	final private byte view_chooseOFupequip = 1 ,// 镶嵌主界面，选择要镶嵌的孔
			view_choose_upequip_replace = 2 ,     // 选择要镶嵌的装备
			view_stuff_replace = 3;               // 选择镶嵌装备的材料
	
	// 查看
	private byte viewTag;
	
	/**
	 * Single-select list rebuilt from every equipment row in the bag each time the equipment view
	 * opens.
	 */
	private ScrollPan equipPansOfUp;// 装备列表

	/**
	 * Multi-select list of bag items that suit the position of updateEquip; rebuilt before each
	 * entry into the material view.
	 */
	private ScrollPan stuffPansOfUp;// 镶嵌材料列表

	private Image img_sysBg01;
	
	// 背景图片
	private Image img_bg;// 240menubg05.jpg
	
	// 选中的镶嵌材料数量，默认为1
	short tradeCount = 1;
	
	private Image img_arrowUpDown;// 240menuar02.png
	
	private Image img_shuliang;// 数量背景 240menust46.png
	
	private Image img_cgl;// 成功率图片

	private Image img_leftRightArrow;// arrow05.png;
	
	/**
	 * Cached description for the selected list entry; code sets it to null whenever the selection
	 * or quantity changes so the next paint rebuilds it.
	 */
	private ColorfulText infoText;

	/**
	 * Animation behind the hint text; created only when the main background loads, and reset to
	 * frame 0 on each view change so the hint replays.
	 */
	private Animate av_noteBg;// 提示性文字的背景
	
	// 镶嵌时用到的装备。
	Equip updateEquip;

	// 升级的时候，如果选中装备栏的则为true，否则为false
	boolean isSelectedUpdateEquip = true;

	/**
	 * Each image is loaded only while its field is still null, so a later call reuses what is
	 * already loaded. The note animation and greeting state are set up only in the branch that
	 * first loads img_bg.
	 */
	public void init() {
		if (Config.isClearPool)
			Pool.clearAll();
		Item.readItemData();

		initUpEquips();

		if (img_sysBg01 == null)
			img_sysBg01 = Pool
					.getImageFromPool("/sys/240menubg00.jpg", 0);

		if (img_bg == null) {
			img_bg = Pool.getImageFromPool("/sys/240menubg05.jpg", 0);
			
			if (img_bg != null) {
				av_noteBg = new Animate();
				av_noteBg.readFile("/sys/menudlfr01.av", "/sys/pics/",
						0);
				av_noteBg.visible = true;
				isFirstEnter = true;
				startTime = 0;
			}
		}

		if (img_arrowUpDown == null)
			img_arrowUpDown = Pool.getImageFromPool("/sys/240menuar02.png",
					0);

		// The quantity image, success-rate image and side arrows are loaded together, keyed on the
		// first being null; all three are drawn only in the material view.
		if (img_shuliang == null) {
			img_shuliang = Pool.getImageFromPool("/sys/240menust46.png",
					0);

			img_cgl = Pool.getImageFromPool("/sys/240menust59.png",
					0);

			img_leftRightArrow = Pool.getImageFromPool("/sys/arrow05.png",
					0);
		}

		// Number strip 9 draws the quantity and strip 5 the success rate.
		MyTools.loadNumberImg(9);
		MyTools.loadNumberImg(5);
		
		viewTag = view_chooseOFupequip;
		
		if (Config.isClearPool)
			Pool.clearAll();
	}

	/**
	 * Otherwise the arrow shake offset is 3 on ticks where threadStep is a multiple of hz1_shock
	 * and 0 on the rest, making the up and down arrows jump.
	 */
	public void paint(Graphics g) {
		if (SceneCanvas.self.game.isbuyMoney) {
			if (SceneCanvas.self.game.buymoney != null)
				SceneCanvas.self.game.buymoney.paint(g);
		}else{
			SystemPan.waveLength_shock = 0;
			if (SceneCanvas.self.threadStep % SystemPan.hz1_shock == 0)
				SystemPan.waveLength_shock = 3;

			drawUpdateEquip(g);
		}
		
	}

	/**
	 * Any exception from the key logic is printed and that key is dropped, so the screen stays
	 * open.
	 */
	public void keyPressed(int gameAction) {
		try {
			if (SceneCanvas.self.game.isbuyMoney) {
				if (SceneCanvas.self.game.buymoney != null)
					SceneCanvas.self.game.buymoney.keyPressed(gameAction);
			}else{
				logicOfUpEquip(gameAction);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 初始化可以镶嵌装备列表
	private void initUpEquips() {
		// The list object is created once and only emptied on later calls, so its type setting is
		// kept.
		if (equipPansOfUp == null) {
			equipPansOfUp = new ScrollPan();
			equipPansOfUp.type = ScrollPan.TYPE_SINGLE;
		} else
			equipPansOfUp.clearItem();

		// 加入背包中的所有装备
		for (short i = 0; GameData.realEquipInBag != null
				&& i < GameData.realEquipInBag.length; i++) {
			// Null rows are skipped by the inner condition; every equipment of each row is added
			// in row order.
			for (short j = 0; GameData.realEquipInBag[i] != null
					&& j < GameData.realEquipInBag[i].length; j++) {
				equipPansOfUp.addEquip(GameData.realEquipInBag[i][j]);
			}

		}
		
		// On an empty bag selectedIndex is left as the list already had it.
		if (equipPansOfUp.getSize() > 0)
			equipPansOfUp.selectedIndex = 0;
	}

	// 初始化镶嵌材料列表
	private void initStuffPan() {
		if (stuffPansOfUp == null) {
			stuffPansOfUp = new ScrollPan();
			stuffPansOfUp.type = ScrollPan.TYPE_MULTIE;
		} else
			stuffPansOfUp.clearItem();

		int[] usetype = null;
		boolean isAdd = false;
		short matIndex;
		// 筛选符合选择装备孔的镶嵌材料，加入物品栏
		for (int i = 0; GameData.itemsInBag != null
				&& i < GameData.itemsInBag.length; i++) {
			// Each bag item is looked up in the item table; only items found there with itemType 6
			// are considered.
			matIndex = Item.getItemNumberIndex(GameData.itemsInBag[i].number);
			
			if (matIndex >= 0 && Item.itemType[matIndex] == 6) {
				isAdd = false;
				usetype = Item.getUseType(GameData.itemsInBag[i].number);

				// An item also needs use type 13 and a held equipment; usetype[1] must then match
				// the equipment position (matIndex is reused here for it): 1 takes 2, 2 takes 0, 3
				// takes 3, 4 takes 1, 5 takes 4, and 6 takes 5 or 6. Any other position adds
				// nothing.
				if (updateEquip != null && usetype[0] == 13) {
					
					// 按装备部位匹配材料加成的属性
					matIndex = updateEquip.getEqPos();
					if (matIndex == 1) {
						if (usetype[1] == 2)
							isAdd = true;
					} else if (matIndex == 2) {
						if (usetype[1] == 0)
							isAdd = true;
					}else if (matIndex == 3) {
						if (usetype[1] == 3)
							isAdd = true;
					} else if (matIndex == 4) {
						if (usetype[1] == 1)
							isAdd = true;
					}else if (matIndex == 5) {
						if (usetype[1] == 4)
							isAdd = true;
					}else if (matIndex == 6) {
						if (usetype[1] == 6
								|| usetype[1] == 5)
							isAdd = true;
					}
				}

				if (isAdd) {
					stuffPansOfUp.addGoods(GameData.itemsInBag[i]);
				}
			}
		}

		// Selecting the first entry lets the caller read getSelectedGoods right after a non-empty
		// build.
		if (stuffPansOfUp.getSize() > 0)
			stuffPansOfUp.selectedIndex = 0;
	}

	// 绘制UI界面
	private void drawUpdateEquip(Graphics g) {
		// With img_bg loaded, the system background is drawn centred and img_bg at the origin;
		// without it SystemPan draws a default background and the layout below switches to tighter
		// positions.
		if (img_bg != null) {
			if (img_sysBg01 != null) {
				// This translate shifts the origin by half the difference between the screen and
				// width1/height1 so the centred image covers the real screen; the matching
				// translate after the draw undoes it exactly.
				g.translate(-(SceneCanvas.self.width - SystemPan.width1)
						/ 2, -(SceneCanvas.self.height - SystemPan.height1)
						/ 2);
				g.drawImage(img_sysBg01, SceneCanvas.self.width >> 1,
						SceneCanvas.self.height >> 1,
						Graphics.HCENTER | Graphics.VCENTER);
				g.translate((SceneCanvas.self.width - SystemPan.width1)
						/ 2, (SceneCanvas.self.height - SystemPan.height1)
						/ 2);
			}

			g.drawImage(img_bg, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			SystemPan.drawSysBgImg(g, true, null);
		}

		final int col_systemTitle = 0xB5FFFC;// 标题系统颜色；
		final int col_systemTitleBorder = 0x373737;// 标题系统颜色；
		
		// 装备和孔显示位置
		int x_updateEquip = 80, y_updateEquip = 132;
		
		// 360x360 and 320x240 screens get their own row position; other sizes keep 132.
		if (SystemPan.width == 360 && SystemPan.height == 360)
			y_updateEquip = 138; 
		else if (SystemPan.width == 320 && SystemPan.height == 240)
			y_updateEquip = 115;

		if (img_bg == null) {
			x_updateEquip = 30;
			y_updateEquip = 30;
		}

		// With equipment held, its row is drawn (highlighted while focus is on it) with the hole
		// list below; otherwise a prompt label takes its place.
		if (updateEquip != null) {
			
			SystemPan.drawEquipItem(g, updateEquip, x_updateEquip,
					y_updateEquip, 140, Tools.FONT_ROW_SPACE, isSelectedUpdateEquip);
			
			// 绘制镶嵌孔列表
			if (SystemPan.equipHolePan != null) {
				// x为水平方向坐标,y为纵向方向坐标
				int x_pan = 30, y_pan = 165;
				if (SystemPan.width == 320 && SystemPan.height == 240)
					y_pan = 150;
				// The hole list is inset 30 pixels on each side and ends 12 pixels above the
				// bottom, since y_pan plus h_pan equals height minus 12.
				int w_pan = SystemPan.width - 60;

				// 初始化物品栏绘制位置和大小
				int  h_pan = SystemPan.height - 12 - y_pan;
				
				// 无背景图时的布局
				if (img_bg == null) {
					// Without a background image the hole list starts 13 pixels below the
					// equipment row and ends 70 pixels above the bottom, or 45 on a 320x240
					// screen.
					y_pan = y_updateEquip + Tools.FONT_ROW_SPACE + 13;
					
					h_pan = SystemPan.height - 70 - y_pan;

					 if (SystemPan.width == 320 && SystemPan.height == 240)
							h_pan = SystemPan.height - 45 - y_pan;
				}
				// 物品栏部分，
				SystemPan.equipHolePan.setRowH_ColumnW(w_pan,
						Tools.FONT_ROW_SPACE + 2);
				SystemPan.equipHolePan.setPanArea(x_pan, y_pan, w_pan, h_pan);
				// Frames 0 and 1 of the arrow strip, each half its height, are then centred above
				// the top edge and below the bottom edge, each pushed outward by the shake offset.
				SystemPan.equipHolePan.paint(g);

				// 两边上下高亮显示画三角
				Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(),
						img_arrowUpDown.getHeight() / 2, 0, x_pan + w_pan / 2,
						y_pan + 5 - SystemPan.waveLength_shock,
						Graphics.BOTTOM | Graphics.HCENTER, 0);

				Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(),
						img_arrowUpDown.getHeight() / 2, 1, x_pan + w_pan / 2,
						y_pan + h_pan - 5 + SystemPan.waveLength_shock,
						Graphics.TOP | Graphics.HCENTER, 0);
			}
		} else {
			// The title colour is replaced by the darker border colour when no background image is
			// drawn.
			g.setColor(col_systemTitle);

			if (img_bg == null) {
				g.setColor(col_systemTitleBorder);
			}

			g.drawString("选择装备", x_updateEquip, y_updateEquip,
					Graphics.LEFT | Graphics.TOP);
		}
		
		// 确认物品列表是什么列表
		ScrollPan drawPan = null;
		// Only the two list views have a panel; in the main view drawPan stays null and the whole
		// panel block is skipped.
		if (viewTag == view_choose_upequip_replace) {
			drawPan = equipPansOfUp;
		} else if (viewTag == view_stuff_replace) {
			drawPan = stuffPansOfUp;
		}
		
		// 按进入升级孔列表则显示蓝色背景
		if (drawPan != null) {
			final byte off1 = 15;
			final byte off2 = 30;
			int x_panBg = 20;
			int y_panBg = 95;
			int w_panBg = SystemPan.width - x_panBg - 10;
			int h_panBg = 180;

			if (SystemPan.width == 320 && SystemPan.height == 240) {
				y_panBg = 75;
				h_panBg = 115;
			}
			
			// 无背景图时的布局
			if (img_bg == null) {
				y_panBg = 35;
			}
			
			SystemPan.drawSpecialBg(g, x_panBg, y_panBg, w_panBg, h_panBg,2);

			int y_pan = y_panBg + off1;
			int x_pan = x_panBg + off1;
			int w_pan = w_panBg - off2;
		
			// This works out to h_panBg minus 45, e.g. 180 gives 135, leaving 15 pixels above the
			// note background that starts at y_panBg + h_panBg - 30.
			int h_pan = y_panBg + h_panBg - off2 - y_pan;
			
			if (viewTag == view_stuff_replace) {
				// In the material view the list gives up a strip at its bottom for the quantity
				// and success rate.
				h_pan -= img_shuliang.getHeight();

				int x_shuliang = x_pan;
				int y_shuliang = y_pan + h_pan;

				g.drawImage(img_shuliang, x_shuliang, y_shuliang,
						Graphics.LEFT | Graphics.TOP);

				byte areaSpace = 8;

				// 镶嵌材料数量:x方向，包括左右箭头
				int x_leftArrow = img_shuliang.getWidth() + 35 + areaSpace;
				// The left arrow sits 43 pixels past the quantity image width, the count starts
				// half an arrow width plus 8 further on, and the right arrow follows the count's
				// digit width plus 8, so the arrows frame numbers of any length.
				int x_shu = x_leftArrow + img_leftRightArrow.getWidth() / 2
						+ areaSpace;
				Tools.drawNumberImage(g, tradeCount, x_shu, y_shuliang
						+ (img_shuliang.getHeight() - MyTools.num9H) / 2,
						MyTools.num9, MyTools.num9W, MyTools.num9H,
						Graphics.LEFT | Graphics.TOP);

				int x_rightArrow = x_shu + Tools.getNumberLength(tradeCount)
						* MyTools.num9W + areaSpace;

				// 数量左右箭头
				Tools.drawClipImg(g, img_leftRightArrow, img_leftRightArrow
						.getWidth() / 2, img_leftRightArrow.getHeight(), 0,
						x_leftArrow - SceneCanvas.self.shock, 
						y_shuliang + (img_shuliang.getHeight() - img_leftRightArrow.getHeight()) / 2, Graphics.LEFT | Graphics.TOP, 0);

				// The left arrow shifts left and the right arrow right by SceneCanvas.self.shock.
				Tools.drawClipImg(g, img_leftRightArrow, img_leftRightArrow
						.getWidth() / 2, img_leftRightArrow.getHeight(), 1,
						x_rightArrow + SceneCanvas.self.shock,
						y_shuliang + (img_shuliang.getHeight() - img_leftRightArrow.getHeight()) / 2,
						Graphics.LEFT | Graphics.TOP, 0);

				// 成功率 ：根据已有孔数和数量计算
				int count = tradeCount;
				int holeCount = updateEquip.getHoleCount();
				// Shown rate is (9 - holes) * 10 plus (9 - holes) * 6 * quantity / 10 in integer
				// maths, capped at 100: 0 holes and quantity 1 give 90 + 5 = 95, 2 holes and
				// quantity 2 give 70 + 8 = 78, 0 holes and quantity 3 give 106, then 100. The roll
				// in logicOfUpEquip does not use this figure.
				int value_cgl = (10 - (holeCount + 1)) * 10
						+ (10 - (holeCount + 1)) * 6 * count
						/ 10;
				
				if (value_cgl > 100) value_cgl = 100;

				// 成功率
				int x_zongjia = w_pan + 35 - areaSpace
						- (img_cgl.getWidth() + (Tools.getNumberLength(value_cgl) + 1)
								* MyTools.num5W + areaSpace);
				
				// The rate is right-aligned by subtracting its image, its digits and one more
				// glyph width from the list's right side.
				g.drawImage(img_cgl, x_zongjia, y_shuliang,
						Graphics.LEFT | Graphics.TOP);

				int x_value = x_zongjia + img_cgl.getWidth() + areaSpace;

				Tools.drawNumberImage(g, value_cgl, x_value, y_shuliang
						+ (img_cgl.getHeight() - MyTools.num5H) / 2,
						MyTools.num5, MyTools.num5W, MyTools.num5H,
						Graphics.LEFT | Graphics.TOP);

				int x_percentSign = x_value + Tools.getNumberLength(value_cgl)
						* MyTools.num5W;

				// Frame 12 of number strip 5 is drawn after the digits as the percent sign.
				Tools.drawClipImg(g, MyTools.num5, MyTools.num5W,
						MyTools.num5H, 12, x_percentSign,
						y_shuliang + (img_cgl.getHeight() - MyTools.num5H) / 2, 
						Graphics.LEFT | Graphics.TOP, 0);
			}

			// 物品栏部分，
			drawPan.setRowH_ColumnW(w_pan, Tools.FONT_ROW_SPACE + 2);
			drawPan.setPanArea(x_pan, y_pan, w_pan, h_pan);
			drawPan.paint(g);

			// 镶嵌道具说明文字
			int h_noteArea = Tools.FONT_ROW_SPACE * 2;
			// The note area is two text rows high, or one row plus 2 pixels on a 320x240 screen.
			if (SystemPan.width == 320 && SystemPan.height == 240) {
				h_noteArea = Tools.FONT_ROW_SPACE + 2;
			}

			// The note background starts 15 pixels left of the panel and overlaps the panel's
			// bottom 30 pixels.
			int x_notePanBg = x_panBg - off1;
			int y_notePanBg = y_panBg + h_panBg - off2;
			int h_notePanBg = h_noteArea + off2;
			SystemPan.drawSpecialBg(g, x_notePanBg, y_notePanBg, w_panBg,
					h_notePanBg,2);

			int x_noteArea = off1 + 5;
			int y_noteArea = y_notePanBg + off1;
			int w_noteArea = w_pan;

			// 绘制物品说明文字
			if (drawPan.getSize() > 0) {
				// Text is built only while infoText is null, so the description is computed once
				// per selection rather than every frame.
				if (infoText == null) {
					infoText = new ColorfulText();
					infoText.setPosotion(x_noteArea, y_noteArea);
					infoText.setSize(w_noteArea, h_noteArea);

					if (viewTag == view_choose_upequip_replace) {
						if (GameData.realEquipInBag != null) {
							Equip curEquip = equipPansOfUp.getSelectedItemEquip();
							if(curEquip!=null) curEquip.getEqInfo(infoText, 0);
						}
					} else if (viewTag == view_stuff_replace) {
						short matIndex = Item.getItemNumberIndex(stuffPansOfUp
								.getSelectedGoods().number);

						if (matIndex >= 0) {
							int[] usetype = Item
									.getUseType(stuffPansOfUp
											.getSelectedGoods().number);
							
							if (usetype[0] == 13) {
								int x = usetype[2];
								int y = updateEquip.getHoleCount() + 1;
								int z = tradeCount;

								// Bonus = x * y * (2y² + 3y + 2z + 100) / 100, with x from
								// usetype[2], y the hole count plus one and z the quantity; x 10,
								// 0 holes, quantity 1 give 10 * 107 / 100 = 10, and x 10, 1 hole,
								// quantity 3 give 20 * 120 / 100 = 24. A successful inlay applies
								// the same formula.
								int addValue = (x) * y * (y * 2 * y + y * 3
										+ z * 2 + 100) / 100;
								
								// PR_NAME is indexed by usetype[1], the same value that was
								// matched to the equipment position in initStuffPan.
								infoText.addText(MySprite.PR_NAME[usetype[1]]
										+ "+" + addValue, null, 0);

								infoText.addText(Item.itemNote[matIndex], null, 0);
							}
						}
					}

					infoText.setTextPageCount();
				}

				infoText.drawScrollText(g, 0, 2);
			}
		}
		
		// 设置提示信息
		StringBuffer note = new StringBuffer();
		// Hint wording depends on the view, on whether equipment is held, and on input style:
		// touch screens, a fixed list of device models using soft keys, and all others each get
		// their own text.
		if (viewTag == view_chooseOFupequip) {
			if (updateEquip != null) {
				note.append("触摸上下图标选择要镶嵌的孔");

				if (Config.touchScreen) {
					note.append("，确认进入晶石选择界面");
				}else if(Config.model.equals("E2")|| Config.model.equals("E398")
						|| Config.model.equals("L7")|| Config.model.equals("L6")
						|| Config.model.equals("K1")|| Config.model.equals("V8")
						|| Config.model.equals("V600")) {
					note.append("，按右软键进入晶石选择界面，左软键返回");
				}else {
					note.append("，确认图标确认，返回图标返回");
				}
			} else {
				note.append("请触摸确认图标选一件镶嵌的装备");
			}
		} else if (viewTag == view_choose_upequip_replace
				|| viewTag == view_stuff_replace) {
			note.append("触摸上下图标选择");

			if (Config.touchScreen) {
				note.append("，确认图标确认");
			}else if(Config.model.equals("E2")|| Config.model.equals("E398")
					|| Config.model.equals("L7")|| Config.model.equals("L6")
					|| Config.model.equals("K1")|| Config.model.equals("V8")
					|| Config.model.equals("V600")) {
				note.append("，按右软键确认，左软键返回");
			} else {
				note.append("，确认图标确认，返回图标返回");
			}
		}

		String noteInfo = note.toString();
		// The animation advances one frame every second tick, and the hint is drawn only while it
		// sits on its last frame.
		if (av_noteBg != null) {
			if ((SystemPan.width == 320 && SystemPan.height == 240)
					|| (SystemPan.width == 360 && SystemPan.height == 360)) {
				av_noteBg.setPosition(0, -10);
			} else {
				av_noteBg.setPosition(0, 0);
			}
				
			av_noteBg.paint(g);

			if (SceneCanvas.self.threadStep % 2 == 0)
				av_noteBg.nextFrame(false);

			if (av_noteBg.getFrame() == av_noteBg.getFrameLength() - 1) {
				// On the first entry the greeting is appended for 1500 ms from the first paint
				// that reaches the last frame; after that the scroll text is cleared and the
				// animation restarts from frame 0 without it.
				if(isFirstEnter){
					if(startTime == 0)
						startTime = System.currentTimeMillis();
					
					if(System.currentTimeMillis() - startTime > 1500){
						isFirstEnter = false;
						startTime = 0;
						SystemPan.scrollNoteText = null;
						av_noteBg.setFrame(0);
					}else{
						note.append("欢迎光临");
						noteInfo = note.toString();
					}
				}
				
				if ((SystemPan.width == 320 && SystemPan.height == 240)
						|| (SystemPan.width == 360 && SystemPan.height == 360))
					SystemPan.drawScrollNote(g, noteInfo, 140, 10, 170, 62, true);
				else
					SystemPan.drawScrollNote(g, noteInfo, 110, 20, 110, 62, true);	
			}
		}else {
			// Without the animation the note is called with a zero area and false.
			SystemPan.drawScrollNote(g, noteInfo, 0, 0, 0, 0, false);
		}	
	}

	/**
	 * Confirm is LEFT_SOFT or FIRE and back is RIGHT_SOFT in all three views.
	 */
	private void logicOfUpEquip(int gameAction) {
		MyTools.updataOffSet();

		if (viewTag == view_chooseOFupequip) {
			if (gameAction == Key.LEFT_SOFT
					|| gameAction == Canvas.FIRE) {
				// In the main view focus is either on the equipment row (isSelectedUpdateEquip) or
				// in the hole list; confirm opens the equipment list from the row and the material
				// list from a hole.
				if (isSelectedUpdateEquip) {
					// The equipment list opens whenever equipment is held or the bag array exists,
					// even if that array holds no items.
					if (updateEquip == null && GameData.realEquipInBag == null) {
						SceneCanvas.self.showAlert("包中无装备", true);
					} else {
						initUpEquips();
						viewTag = view_choose_upequip_replace;
						// Clearing infoText, the scroll note and the animation frame makes the
						// next view rebuild its description and replay its hint.
						infoText = null;
						SystemPan.scrollNoteText = null;
						if (av_noteBg != null){
							av_noteBg.setFrame(0);
						}
					}
				} else {
					if (SystemPan.equipHolePan != null) {
						// A hole whose item id is 1 gets an alert and the view stays.
						if (SystemPan.equipHolePan.getSelectedItemId() == 1) {
							SceneCanvas.self.showAlert("此孔已镶嵌",true);
						} else {
							initStuffPan();
							// The view switches only when at least one material matches; otherwise
							// an alert is shown.
							if (stuffPansOfUp.getSize() > 0) {
								viewTag = view_stuff_replace;
								infoText = null;
								SystemPan.scrollNoteText = null;
								if (av_noteBg != null){
									av_noteBg.setFrame(0);
								}
							} else {
								SceneCanvas.self.showAlert("无合适的镶嵌晶石", true);
							}
						}
					}
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				if (updateEquip != null) {
					// The bag row is the position minus 1, e.g. position 3 uses row 2; only
					// positions 1 and above have a row.
					byte equipPosIndex = (byte) (updateEquip.getEqPos() - 1);
					if (equipPosIndex >= 0) {
						GameData.realEquipInBag[equipPosIndex] = GameData
								.addToEquipArr(
										GameData.realEquipInBag[equipPosIndex],
										updateEquip);
					}

					updateEquip = null;
					SystemPan.equipHolePan = null;
					SystemPan.scrollNoteText = null;
				}

				// close always returns true, so the event flag is cleared and the script advances
				// on every exit.
				if (close()) {
					// 此处退出了系统界面,设置此标记
					SceneCanvas.self.game.eventManager.isEventEnterSystemPan = false;
					
					// 直接进入下一项剧情
					SceneCanvas.self.game.eventManager.nextScript(
							0, 15);
				}
			} else if (gameAction == Canvas.UP) {
				// UP from the equipment row focuses the last hole and DOWN the first; inside the
				// hole list, focus returns to the equipment row when itemAction returns true.
				if (isSelectedUpdateEquip) {
					if (SystemPan.equipHolePan != null) {
						SystemPan.equipHolePan.selectedIndex = (byte) (SystemPan.equipHolePan
								.getSize() - 1);
						isSelectedUpdateEquip = false;
						SystemPan.equipHolePan.showSelect = true;
					}
				} else {
					if (SystemPan.equipHolePan != null
							&& SystemPan.equipHolePan.itemAction(gameAction,
									false)) {
						isSelectedUpdateEquip = true;
						SystemPan.equipHolePan.showSelect = false;
					}
				}

			} else if (gameAction == Canvas.DOWN) {
				if (isSelectedUpdateEquip) {
					if (SystemPan.equipHolePan != null) {
						SystemPan.equipHolePan.selectedIndex = 0;
						isSelectedUpdateEquip = false;
						SystemPan.equipHolePan.showSelect = true;
					}
				} else {
					if (SystemPan.equipHolePan != null
							&& SystemPan.equipHolePan.itemAction(gameAction,
									false)) {
						isSelectedUpdateEquip = true;
						SystemPan.equipHolePan.showSelect = false;
					}
				}
			}
		} else if (viewTag == view_choose_upequip_replace) {
			if (gameAction == Key.LEFT_SOFT
					|| gameAction == Canvas.FIRE) {
				// The selected equipment is swapped in, and the main view then shows its holes.
				upEquipChoose();
				viewTag = view_chooseOFupequip;
				SystemPan.scrollNoteText = null;
				if (av_noteBg != null){
					av_noteBg.setFrame(0);
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				viewTag = view_chooseOFupequip;
				SystemPan.scrollNoteText = null;
				if (av_noteBg != null){
					av_noteBg.setFrame(0);
				}
			} else {
				// 选择装备
				equipPansOfUp.itemAction(gameAction,true);
				// Any other key moves the list selection; the description is rebuilt on the next
				// paint.
				infoText = null;
			}
		} else if (viewTag == view_stuff_replace) {
			// 选择材料之后，进入物品的随机判断
			if (gameAction == Key.LEFT_SOFT
					|| gameAction == Canvas.FIRE) {
				int[] usetype = Item.getUseType(stuffPansOfUp.getSelectedGoods().number);
	
				// The inlay is tried only with a type-13 material, held equipment and its addData
				// table; otherwise the view returns to the main view with nothing consumed.
				if (usetype[0] == 13
						&& updateEquip != null && updateEquip.addData != null) {
					int x = tradeCount;
					// The average of quantity, a random value from arguments 1 and hole count plus
					// one, and a random value from arguments 1 and 17 must, in integer division,
					// reach hole count plus one: with 1 hole and quantity 2, rolls 1 and 4 give 7
					// / 3 = 2, a pass; rolls 1 and 2 give 5 / 3 = 1, a fail.
					int y = MyTools.getRandInt(1, updateEquip.getHoleCount() + 1);
					int z = MyTools.getRandInt(1,17);

					if (((x + y + z) / 3) >= (updateEquip.getHoleCount() + 1)) {
						x = usetype[2];
						y = updateEquip.getHoleCount() + 1;
						z = tradeCount;
						int addValue = (x) * y * (y * 2 * y + y * 3 + z * 2 + 100)
								/ 100;

						if (addValue > 0) {
							// The selected hole's addData row gets usetype[1] added to column 0
							// and the bonus to column 1; the hole list is then rebuilt and focus
							// returns to the equipment row.
							updateEquip.addData[SystemPan.equipHolePan.selectedIndex][0] += usetype[1];
							updateEquip.addData[SystemPan.equipHolePan.selectedIndex][1] += addValue;

							SystemPan.initEquipHolePan(updateEquip);

							isSelectedUpdateEquip = true;

							// Materials are consumed on success and on a failed roll; a passed
							// roll with a zero bonus shows the failure alert without consuming
							// them.
							Item.removeItem(stuffPansOfUp.getSelectedGoods(),
									tradeCount);

							SceneCanvas.self
									.showMeg("镶嵌成功，" + MySprite.PR_NAME[usetype[1]]	
                     								+ "+" + addValue,
											(byte) 0, 0);
						} else {
							SceneCanvas.self.showAlert("镶嵌失败", true);
						}
					} else {
						// 镶嵌失败的信息
						Item.removeItem(stuffPansOfUp.getSelectedGoods(),
								tradeCount);
						SceneCanvas.self.showAlert("镶嵌失败", true);
					}
				}
				// Every confirm, whatever the outcome, returns to the main view with quantity
				// reset to 1.
				viewTag = view_chooseOFupequip;
				tradeCount = 1;
				SystemPan.scrollNoteText = null;
				if (av_noteBg != null){
					av_noteBg.setFrame(0);
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				viewTag = view_chooseOFupequip;
				tradeCount = 1;
				SystemPan.scrollNoteText = null;
				if (av_noteBg != null){
					av_noteBg.setFrame(0);
				}
			} else if (gameAction == Canvas.UP) {
				// 选择材料
				stuffPansOfUp.itemAction(gameAction,true);
				// Changing material resets quantity to 1, keeping it within the new item's amount.
				infoText = null;
				tradeCount = 1;
			} else if (gameAction == Canvas.DOWN) {
				// 选择材料
				stuffPansOfUp.itemAction(gameAction,true);
				infoText = null;
				tradeCount = 1;
			} else if (gameAction == Canvas.LEFT) {
				// Quantity stays between 1 and the smaller of the selected item's amount and 10.
				if (tradeCount > 1) {
					tradeCount--;
					infoText = null;
				}
			} else if (gameAction == Canvas.RIGHT) {
				if (tradeCount < stuffPansOfUp.getSelectedGoods().amount
						&& tradeCount < 10) {
					tradeCount++;
					infoText = null;
				}
			}
		}
	}

	// 将选中的装备取出作为镶嵌装备，原镶嵌装备放回背包
	private void upEquipChoose() {
		// Nothing changes when no equipment is selected or its position is below 1, since
		// equipPosIndex then stays negative.
		if (equipPansOfUp != null) {
			Equip curEquip = equipPansOfUp.getSelectedItemEquip();
			byte equipPosIndex = -1;
			
			if(curEquip!=null){
				equipPosIndex = (byte) (curEquip.getEqPos() - 1);
			}
			
			if (equipPosIndex >= 0) {
				Equip tempEquip = null;
				if (updateEquip != null) {
					tempEquip = updateEquip;
				}
				
				updateEquip = curEquip;
				
				GameData.realEquipInBag[equipPosIndex] = GameData
						.removeOneFromEquipArr(
								GameData.realEquipInBag[equipPosIndex],
								curEquip);

				// The previously held equipment goes back into the row for its own position, after
				// the new one has been removed.
				if (tempEquip != null) {
					if (tempEquip != null)
						equipPosIndex = (byte) (tempEquip.getEqPos() - 1);

					GameData.realEquipInBag[equipPosIndex] = GameData
							.addToEquipArr(
									GameData.realEquipInBag[equipPosIndex],
									tempEquip);
				}

				// The shared hole list is rebuilt for the newly held equipment.
				SystemPan.initEquipHolePan(updateEquip);
			}
		}
	}

	// 关闭镶嵌界面，释放资源
	private boolean close() {
		// Clearing game.upequip detaches this screen from the game; NPC walking then restarts and
		// the previous scene resumes.
		SceneCanvas.self.game.upequip = null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		
		SceneCanvas.self.game.returnScene();
		
		if (Config.isClearPool){
			Pool.clearAll();
		}
		
		return true;
	}
}
