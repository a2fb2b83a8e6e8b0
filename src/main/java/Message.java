/*
 * Shows one modal message box over the canvas and handles its keys. showMessage stores the text
 * and box type. The first paint after it lays out a centred panel and builds a paged ColorfulText
 * view of the text. keyPressed pages through the text, or on confirm runs the action chosen by
 * operateType: resuming an event script, buying money, selling goods or equipment, setting a
 * skill, showing exit tips or returning to the title. closeShowMeg then resets this box and the
 * canvas's message fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Message {
	private ColorfulText colortext;
	static final byte SHOW_INFO = 0;
	static final byte SHOW_OPERATE = 1;
	/**
	 * Chosen action for confirm. Callers set it directly, and closeShowMeg resets it to 0. That
	 * value matches no OPERATE constant, so confirming only closes the box.
	 */
	byte operateType;
	static final byte OPERATE_EVENT_NOTE = 1;

	static final byte OPERATE_SHOP_BUY_MONEY = 2;
	static final byte OPERATE_removeGoods = 3;
	static final byte OPERATE_removeEquip = 6;
	static final byte OPERATE_exitInfo = 16;
	static final byte OPERATE_backTitle = 18;
	static final byte OPERATE_setTgccSkillAsk = 20;

	private boolean visible;
	private byte showType;

	private String text;

	/**
	 * 显示消息
	 * 
	 * @param note
	 *            文本内容
	 * @param type
	 *            类型 0 按钮确定关闭（不需选择） 1 选择框
	 */
	public void showMessage(String note, int type) {

		// Dropping the cached text view makes the next paint rebuild it for the new text.
		colortext = null;
		showType = (byte) type;
		text = note;
		visible = true;

	}

	public void paint(Graphics g) {
		if (visible) {
			if (showType == SHOW_OPERATE || showType == SHOW_INFO) {

				final byte off1 = 15;

				final int x_panBg = 30;

				// On a 240-pixel-wide canvas the panel spans x 30 to 225 (width 195), and the note
				// area is three text rows plus 10 pixels high.
				int w_panBg = SceneCanvas.self.width - x_panBg - off1;
				int h_noteArea = Tools.FONT_ROW_SPACE * 3 + 10;
				int h_panBg = h_noteArea + 30;
				// Info boxes make room below the note for the hint line. With FONT_ROW_SPACE 16
				// the note area is 58 and the panel 58+15+16+5 = 94, while a row space of 10 or
				// less keeps note + 30. The operate test compares constants and is always true, so
				// operate boxes are always note + 34.
				if (showType == SHOW_INFO) {
					if (Tools.FONT_ROW_SPACE + 5 > off1)

						h_panBg = h_noteArea + off1 + Tools.FONT_ROW_SPACE
								+ 5;
				} else if (showType == SHOW_OPERATE) {

					if (15 + 4 > off1) {
						h_panBg = h_noteArea + off1 + 14 + 5;

					}
				}
				int y_panBg = (SceneCanvas.self.height - h_panBg) / 2;

				SystemPan
						.drawSpecialBg(g, x_panBg, y_panBg, w_panBg, h_panBg,2);


				int x_noteArea = x_panBg + off1;
				int y_noteArea = y_panBg + off1;
				int w_noteArea = w_panBg - 30 - MyTools.scrollBarW;

				// The view is built once per message. For short notes its height shrinks to the
				// text height before the page count is computed, so pages match the final view.
				if (colortext == null) {
					colortext = new ColorfulText();
					colortext.setPosotion(x_noteArea, y_noteArea);
					colortext.setSize(w_noteArea, h_noteArea);

					colortext
							.addText(text, "|", 0x373737);
					if (colortext.getTextH() < colortext.heightOfView)
						colortext.heightOfView = colortext.getTextH();
					colortext.setTextPageCount();
				}
				if (colortext != null)
					colortext.drawTextByPage(g, 2);

				if (showType == SHOW_INFO) {
					if (Config.touchScreen) {
						// The whole panel becomes the left-soft touch area; closeShowMeg clears
						// it.
						MyTools.touchAreaOfLeftSoft = new int[] { x_panBg,
								y_panBg, w_panBg, h_panBg };
					}
					Tools.drawFontWithShadow(g,
							"触摸确认图标继续",
							w_noteArea / 2 + 45,
							y_panBg + h_panBg - 5, 0xffe25c, 0xee7217,
							Graphics.BOTTOM | Graphics.HCENTER);
				}

			}

		}
	}

	// 提示框向上一页
	private void scrollUp() {
		if (colortext != null) {
			colortext.upDownByPage(Canvas.UP);
		}

	}

	// 提示框向下一页
	private void scrollDown() {
		if (colortext != null) {
			colortext.upDownByPage(Canvas.DOWN);
		}

	}

	private boolean isEnd() {
		return colortext != null && colortext.isLastPage();
	}

	public void keyPressed(int keyCode) {
		// While the box is hidden no key does anything. UP and DOWN page the text, left soft or
		// FIRE confirms, and right soft cancels.
		if (visible) {
			if (keyCode == Canvas.UP) {
				scrollUp();
			} else if (keyCode == Canvas.DOWN)

			{
				scrollDown();

			} else if ((keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE))

			{
				if (showType == SHOW_INFO)// 单纯的提示框
				{
					// An info box must be paged to its last page before confirm closes it; earlier
					// presses just move down a page.
					if (isEnd()) {
						// Event notes resume the script with 20 for info confirm, 21 for operate
						// confirm and 22 for cancel.
						if (operateType == OPERATE_EVENT_NOTE)
							SceneCanvas.self.game.eventManager
									.nextScript(0, 20);
						closeShowMeg();

					} else {
						scrollDown();
					}

				} else if (showType == SHOW_OPERATE)
				{
					if (operateType == OPERATE_EVENT_NOTE) {
						SceneCanvas.self.game.eventManager
								.nextScript(0, 21);
					} else if (operateType == OPERATE_SHOP_BUY_MONEY) {

						// The BuyMoney screen is created once and re-initialised on every confirm.
						if (SceneCanvas.self.game.buymoney == null)
							SceneCanvas.self.game.buymoney = new BuyMoney();
						SceneCanvas.self.game.buymoney.init();
					} else if (operateType == OPERATE_removeGoods) {

						int sellMoney = 0;
						// How a sale works depends on the SystemPan view: the equipment list or
						// the item list.
						if (SystemPan.viewTag == SystemPan.view_goods_equip) {
							if (SceneCanvas.self.game.systemPan != null
									&& SceneCanvas.self.game.systemPan.goodsEquipPans != null) {
								Equip curBagEquip = SceneCanvas.self.game.systemPan.goodsEquipPans
										.getSelectedItemEquip();
								// getEqPos is shifted down by one, so position 1 maps to bag slot
								// 0. Without a selection the index stays -1 and nothing is sold.
								byte equipPosIndex = -1;
								if (curBagEquip != null)
									equipPosIndex = (byte) (curBagEquip
											.getEqPos() - 1);

								if (equipPosIndex >= 0) {
									GameData.addMoney(curBagEquip
											.price_Sell());
									GameData.realEquipInBag[equipPosIndex] = GameData
											.removeOneFromEquipArr(
													GameData.realEquipInBag[equipPosIndex],
													curBagEquip);
									SceneCanvas.self.game.systemPan
											.initGoodsEquipPan();
									// If the list is empty after the sale, the view falls back to
									// the goods type chooser.
									if (SceneCanvas.self.game.systemPan.goodsEquipPans == null
											|| SceneCanvas.self.game.systemPan.goodsEquipPans
													.getSize() <= 0) {

										SystemPan.viewTag = SystemPan.view_goods_type_choose;
									}
									SystemPan.infoText = null;
								}

							}
						} else if (SystemPan.viewTag == SystemPan.view_goods_item) {
							short number = SceneCanvas.self.game.systemPan.itemPans
									.getSelectedGoods().number;
							short itemNumberIndex = Item
									.getItemNumberIndex(number);

							// The whole stack is sold at the unit sell price: price 30 with 4 held
							// credits 120. removeItem runs either way, and the alert then reports
							// 0 when nothing was credited.
							if (itemNumberIndex >= 0) {
								short sellPrice = SceneCanvas.self.game.systemPan.itemPans
										.getSelectedGoods().getPrice_Sell();
								if (sellPrice > 0) {
									int count = Item.getItemCount(number);
									sellMoney = sellPrice * count;

									GameData.addMoney(sellMoney);
								}
							}
							Item.removeItem(number);

							SceneCanvas.self.game.systemPan.initItemPan();
							if (SceneCanvas.self.game.systemPan.itemPans == null
									|| SceneCanvas.self.game.systemPan.itemPans
											.getSize() <= 0)
								SystemPan.viewTag = SystemPan.view_goods_type_choose;
							SystemPan.infoText = null;
							SceneCanvas.self.showAlert("获得银两" + sellMoney,
									true);

						}

					} else if (operateType == OPERATE_removeEquip) {
						short sellMoney = 0;
						if (SystemPan.viewTag == SystemPan.view_equip_replacePan) {
							Equip curBagEquip = SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex]
									.getSelectedItemEquip();

							// With no bag item selected, the equipped item in the chosen slot is
							// sold: the slot is emptied and the role's data recomputed. Otherwise
							// the selected item is removed from that slot's bag array.
							if (curBagEquip == null) {
								// 卖装备栏上的装备
								sellMoney = SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex]
										.price_Sell();
								// 卖出
								SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex] = null;
								SceneCanvas.self.game.systemPan
										.initBagEquipPan();
								GameData.updateRoleData(new MySprite[] { SystemPan.roles[SystemPan.roleIndex] });
							} else {
								sellMoney = curBagEquip.price_Sell();
								GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex] = GameData
										.removeOneFromEquipArr(
												GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex],
												curBagEquip);
								SceneCanvas.self.game.systemPan
										.initBagEquipPan();
							}
							GameData.addMoney(sellMoney);
							SystemPan.infoText = null;

							SystemPan.scrollNoteText = null;

						}
						// This alert appears for any view; outside the replace view it reports 0.
						SceneCanvas.self.showAlert("获得银两" + sellMoney, true);
					} else if (operateType == Message.OPERATE_setTgccSkillAsk) {

						// Puts the selected skill id into the chosen slot of the chosen tgcc and
						// resets its exp. Skill animations reload only when isSetSkillOk returns
						// true.
						SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillNumArr[SystemPan.index_tgccSkill] = (byte) SceneCanvas.self.game.systemPan.pan_tgccSetSkill
								.getSelectedItemId();
						SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].exp = 0;
						if (SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc]
								.isSetSkillOk())
							SceneCanvas.self.game.systemPan
									.loadSkillAv(SystemPan.roles[SystemPan.roleIndex]);
					} else if (operateType == Message.OPERATE_exitInfo) {
						SceneCanvas.self.menu.state = Menu.STATE_conNetTips;
					} else if (operateType == Message.OPERATE_backTitle) {
						// Going back to the title clears all game data, stops music and opens a
						// fresh menu.
						GameData.clearAllData();
						if (Config.moreSleep) {
							try {
								System.gc();
								Thread.sleep(200);
							} catch (InterruptedException e) {
							}
						}
						Main.self.stopMusic();
						Main.self.showMenu();
					}
					// Every operate confirm closes the box afterwards, even after the menu has
					// been shown.
					closeShowMeg();
				}
			} else if (keyCode == Key.RIGHT_SOFT) {
				if (operateType == OPERATE_EVENT_NOTE)
					SceneCanvas.self.game.eventManager.nextScript(0,
							22);
				closeShowMeg();
			}

		}
	}

	private void closeShowMeg() {
		// Besides hiding this box, this clears the canvas's showMeg flag and meg reference.
		MyTools.touchAreaOfLeftSoft = null;
		SceneCanvas.self.showMeg = false;
		visible = false;
		colortext = null;
		operateType = 0;
		SceneCanvas.self.meg = null;
		// During a teach event, closing the box ends teach mode and moves its script on with 3 and
		// 24.
		if (SceneCanvas.self.game != null
				&& SceneCanvas.self.game.eventManager != null
				&& SceneCanvas.self.game.eventManager.isTeach) {
			SceneCanvas.self.game.eventManager.isTeach = false;
			SystemPan.scrollNoteText = null;

			SceneCanvas.self.game.eventManager
					.nextScript(3,
							24);
		}
	}

}
