import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 系统类面板
 *
 */
public final class SystemPan {
	static int width = 320;//主界面和背包面板的宽
	static int height = 240;//主界面和背包面板的高

	
	
	/**  某一个属性的增加显示，*/
	private short drawAbilityChange(Graphics g, MySprite role, int baseX, int baseY) {
		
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
			short[] offValueArr = new short[7];
			
			if (viewTag == 4) {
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
				
			} else if (viewTag == 10 && goodsEquipPans != null) {
				Equip curBagEquip = goodsEquipPans.getSelectedItemEquip();
				if (curBagEquip != null) {//当前选中背包装备属性加成
					// getEqPos is 1-based. A position of 0 or below gives a negative index, so no
					// current equip is subtracted.
					byte equipPosIndex = (byte)(curBagEquip.getEqPos() - 1);
					if (equipPosIndex >= 0 && role.equip[equipPosIndex] != null) {
						currentHPMax += role.equip[equipPosIndex].getEqAddHp();
						currentMPMax += role.equip[equipPosIndex].getEqAddMp();
						currentAtk += role.equip[equipPosIndex].getEqAddAtk();
						currentDef += role.equip[equipPosIndex].getEqAddDef();
						currentDodge += role.equip[equipPosIndex].getEqAddDodge();
						currentCrit += role.equip[equipPosIndex].getEqAddCrit();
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
			// Index 4 holds speed and indices 5 and 6 hold dodge and crit, matching the row order
			// of the img2_Pro strip, not the order of the variables above.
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
			// One row is one frame of the 7-frame strip plus the gap. For example, a 140 px tall
			// strip at 320x240 gives 140 / 7 + 4 = 24, so h_item is 168.
			int rowSpace = (int)(img2_Pro.getHeight() / rows + space);
			int h_item = rows * rowSpace;//所有属性项的高度
			int x_item = baseX;
			int y_item = baseY;
			
			int w_item = 120;//单项属性的宽度
			int i = w_item / columns;
			
			Image numImg = MyTools.num5;
			byte numImgW = MyTools.num5W;
			byte numImgH = MyTools.num5H;
			for (byte i1 = 0; i1 < rows; i1++) {
				// With columns at 1, x never changes and only y steps by rowSpace.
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
				
				// Centres the digits vertically in the row frame. For example, a 20 px frame and
				// 10 px digits give offy 5.
				int offy = (img2_Pro.getHeight() / rows - numImgH) / 2;
				int numX1 = bgImgX + img2_Pro.getWidth() + 2;
				Tools.drawNumberImage(g, num, numX1, bgImgY + offy, numImg, numImgW, numImgH, Graphics.LEFT | Graphics.TOP);
				//箭头图片及数值
				int numX2 = numX1 + MyTools.getNumberLength(num) * numImgW + 2;
				if (offValueArr[i1] != 0) {
					// The arrow image holds two frames side by side, which is why each frame is
					// half its width.
					if (offValueArr[i1] > 0) {//第0帧为增加，第1帧为减少
						Tools.drawClipImg(g, img_smallArrow, img_smallArrow.getWidth() / 2, img_smallArrow.getHeight(), 0, numX2 , bgImgY + offy, Graphics.LEFT | Graphics.TOP, 0);
					} else {
						Tools.drawClipImg(g, img_smallArrow, img_smallArrow.getWidth() / 2, img_smallArrow.getHeight(), 1, numX2 , bgImgY + offy, Graphics.LEFT | Graphics.TOP, 0);
					}
				}
			}
			// Returns the total height of all rows so the caller can lay out below them. It
			// returns 0 when img2_Pro is not loaded.
			return (short)h_item;
		}
		return 0;
	
	}
	
	/** 物品的使用对象 */
	public MySprite[] getTargetOfItem() {
		MySprite[] sprites = null;
		Vector vc = new Vector();
		for (int i = 0; targetRoleIndex != null && i < targetRoleIndex.length; i++) {
			vc.addElement(roles[targetRoleIndex[i]]);
		}
		// Returns null, not an empty array, when there are no targets, so callers must check for
		// null.
		if (vc.size() > 0) {
			sprites = new MySprite[vc.size()];
			vc.copyInto(sprites);
		}
		return sprites;
	}

	Task[] curShowTasks;//任务界面 ,要显示的任务们 
	ScrollPan taskPan;
	/** 根据显示类型筛选任务并填充任务面板 */
	public void initTaskPan(int showType) {
		// The panel stays null when no task matches, so callers must handle a null taskPan.
		taskPan = null;
		curShowTasks = null;
		//筛选要显示的任务
		for (short i = 0; GameData.tasks != null && i < GameData.tasks.length; i++) {
			if (GameData.tasks[i].state == 1 || GameData.tasks[i].state == 2) {
				byte[] arr_type = new byte[] {1, 2};
				// showType 0 takes task types 1 and 2, and showType 1 takes types 3 to 5. Only
				// tasks in state 1 or 2 are considered.
				if (showType == 1) {
					arr_type = new byte[] {3, 4, 5};
				}
				if (Tools.intArrContain(arr_type, GameData.tasks[i].type)) {
					boolean isAdd = false;
					// taskTypeIndex is an offset within the group: 0 to 1 for showType 0 and 0 to
					// 2 for showType 1.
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
				taskPan.type = 0;
			} else {
				taskPan.clearItem();
			}
			for (short i = 0; i < curShowTasks.length; i++) {
				Image icon = null;
				byte clipw = 0;
				byte cliph = 0;
				byte clipIndex = 0;
				int color = 0;
				if (showType == 0) {
					icon = img_taskicon;
					// The icon has two frames stacked vertically: frame 0 for complete and frame 1
					// otherwise. Icon sizes must fit in a byte, at most 127, to survive the casts.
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
				taskPan.selectedIndex = 0;//默认第一个任务为初始选择项
			}
		}
	}
	
	/** 数字变化的图片动态显示（属性升级时数值的变化显示） */
	public static void drawNumberChanging(Graphics g, Image numImg,/*数字图片*/
			int numW /*每个数字的宽度*/, int numH/*高度*/, int x, 
			int y/*整个数字的左上角坐标*/, int index/*属性在数组中的索引*/, boolean isBattle) {
		if (numImg != null && baseNumber != null && addNumber != null && tempAddNumber != null && isNumChangingOver != null) {/*以上数据不能为空*/
			int allNumW = MyTools.getNumberLength(baseNumber[index] + addNumber[index]) * numW;//数字总宽度
			boolean isAddOver = true;//增值是否已加完
			if (tempAddNumber[index] < addNumber[index]) {//还未加到目标增值
				if (SceneCanvas.self.threadStep % 1 == 0) {
					// Each step adds 10, or dbExp[2] * 10 in battle, and clamps to the target. For
					// example, a target of 35 outside battle goes 10, 20, 30, 35.
					tempAddNumber[index] += (isBattle ? SmsPan.dbExp[2] : 1) * 10;
					if (tempAddNumber[index] > addNumber[index]) {//超过目标增值就让其等于
						tempAddNumber[index] = addNumber[index];
					}
				}
				if (arrow03 != null && arrow3OffY != null) {
					int offx = allNumW + 5;
					// Attributes 8 and 9 draw the arrow at x instead of after the number.
					if (index == 8 || index == 9) {
						offx = 0;
					}
					// The arrow rises 0 to 15 px in proportion to progress. For example, 20 of 40
					// gives 7 px. addNumber[index] must be non-zero here.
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
				// The animation hides itself on its last frame and advances only every fourth
				// threadStep.
				if (levelup01[index].getFrame() == levelup01[index].getFrameLength(levelup01[index].getActID()) - 1) {//到达最后一帧时
					levelup01[index].visible = false;
				}
				if (SceneCanvas.self.threadStep % 4 == 0) {
					levelup01[index].nextFrame(false);
				}
				avPlayOver = false;
			}
			// An attribute is finished only when both the count-up and the level-up animation are
			// done.
			if (isAddOver && avPlayOver) {
				isNumChangingOver[index] = true;
			}
		}
	}
	
	/** 清空数据 */
	public static void clearNumberChangingData() {
		// levelup01 and arrow03 are kept. Only the per-change arrays are dropped.
		isNumberChanging = false;
		tempAddNumber = null;
		addNumber = null;
		baseNumber = null;
		arrow3OffY = null;
		isNumChangingOver = null;
	}
		
	/** 基本状态条. type：1，生命；2，魔法；3，经验 */
	Image hpMpBarImg;
	Image barBgImg;
	Image img_hpMpExp;//生命 魔法 经验
	Image img_slopingLine1, img_slopingLine2, img_slopingLine3;//斜线"/"
	public void drawHPMPBar(Graphics g, MySprite role, int x, int y, Image numImg1, Image numImg2, int numberW, int numberH, int type) {
		// Images load once, on the first call, keyed on hpMpBarImg.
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
			// The bar image holds three frames stacked vertically, one per type. Type must be 1 to
			// 3 so that type - 1 selects a frame and a slash image is chosen.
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
		// maxValue must be above 0. For example, cur 30, max 120 and an 80 px bar give 20 px.
		short curbarLength = (short)(curValue * barLength / maxValue);//当前值对应的进度条的长度
		// Any positive value shows at least 1 px.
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
			// The clip width reveals only the filled part of the bar. Restoring the full-canvas
			// clip afterwards is needed so later drawing is not cut off.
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
		short y_num = (short)(y_barImg + 5);
		Image img_slopingLine = null;
		if (type == 1) {
			img_slopingLine = img_slopingLine1;
		} else if (type == 2) {
			img_slopingLine = img_slopingLine2;
		} else if (type == 3) {
			img_slopingLine = img_slopingLine3;
		}
		
		// The slash sits at the bar centre, the current value ends right at it, and the maximum
		// starts after it.
		g.drawImage(img_slopingLine, x_num, y_num, Graphics.LEFT | Graphics.BOTTOM);//"/"
		Tools.drawNumberImage(g, curValue, x_num + 0, y_num, numImg2, numberW, numberH, Graphics.RIGHT | Graphics.BOTTOM);
		Tools.drawNumberImage(g, maxValue, img_slopingLine.getWidth() + x_num + 0, y_num, numImg1, numberW, numberH, Graphics.LEFT | Graphics.BOTTOM);
	}
	
	
	
	/**
	 * These statics are shared by all panels and indexed by attribute index.
	 */
	static boolean isNumberChanging;//是否正在播放数字的变化
	static int[] addNumber;//显示用，最新属性加成
	static int[] baseNumber;//显示用，属性基础值
	static int[] tempAddNumber;//显示用，属性增值正在加的中间值
	static boolean[] isNumChangingOver;//显示用，属性是否增值完毕（首先是完成tempAddNumber > addNumber，其次是附加的level up动画播放完毕）
	static short[] arrow3OffY;//箭头的偏移坐标值
	static Animate[] levelup01;//升级动画变化
	static Image arrow03;
		
	static byte taskTypeIndex;
	static byte viewTag;
	
	static MySprite[] roles;
	byte[] targetRoleIndex;//目标对象在roles中的索引
	
	//选择物品时的显示列表
	ScrollPan goodsEquipPans;//ScrollPan们
	byte equipIndex;
	ScrollPan[] bagEquipPans;//ScrollPan们
	boolean visible = false;//是否可见
	
	//图标
	private Image img2_Pro;
	private Image img_smallArrow;
	private Image img_taskicon;
	private Image img_successicon;
}
