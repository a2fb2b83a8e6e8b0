import javax.microedition.lcdui.Graphics;

/**
 * 礼包奖励: gift packs earned by the money paid in total (SmsPan.payedTotal). Each pack is
 * claimed once; the totals of the packs already claimed are kept in totalMoneyArr, which the pay
 * record saves.
 */
public final class Gift {
	/** Totals (in yuan) of the packs already claimed. */
	static short[] totalMoneyArr;

	private short[] needTotalArr;	//领取礼包所需的累计消费
	private int[][][] awardArr;	//每个礼包的奖励
	private byte curIndex;
	private ColorfulText giftText;
	private byte titleY = 8;
	private short x = 20, y;
	private short width, height;

	public Gift() {
		y = (short) (titleY + Tools.FONT_ROW_SPACE + titleY);
		width = (short) (SystemPan.width - x * 2);
		height = (short) (SystemPan.height - y - (MyTools.off_side + Tools.FONT_ROW_SPACE) - 3);
	}

	/**
	 * "/data/gift.txt", block "gift:" .. "end", one tab-separated row per pack: the total paid
	 * that earns it, then its award "type,value[,value]|..." (see getAward).
	 */
	public void init() {
		String[][] data = Tools.getStrLineArrEx2(Tools.readUTFFile("/data/gift.txt"), "gift:", "end", null, "\t");
		if (data != null) {
			needTotalArr = new short[data.length];
			awardArr = new int[data.length][][];
			for (int i = 0; i < data.length; i++) {
				needTotalArr[i] = Tools.str2short(data[i][0]);
				awardArr[i] = MyTools.splitStrToIntArr2(data[i][1], "|", ",");
			}
			getGiftText();
		}
		SceneCanvas.self.game.gameState = Game.GAME_GIFT;
	}

	public void paint(Graphics g) {
		SystemPan.drawSysBgImg(g, true, null);
		Tools.drawFontWithShadow(g, "礼包奖励", SystemPan.width >> 1, titleY, 0xb51707, 0xfffef0, Graphics.HCENTER | Graphics.TOP);
		if (giftText != null) {
			giftText.drawTextByPage(g);
		}
		String str = "当前累计消费：" + SmsPan.payedTotal + "元";
		byte w_ox = MyTools.w_ox;
		MyTools.drawScrollText(g, str, w_ox + MyTools.off_side, SystemPan.height - (MyTools.off_side + Tools.FONT_ROW_SPACE), SystemPan.width - (w_ox + MyTools.off_side) * 2, Tools.FONT_ROW_SPACE, 8, 1, 0xff0000);
	}

	/** 2 and 5 change the pack, 8 or the left soft key claim it, the right soft key closes. */
	public void keyPressed(int keyCode) {
		if (keyCode == Key.RIGHT_SOFT) {
			SceneCanvas.self.game.gift = null;
			SceneCanvas.self.game.gameState = 1;
		} else if (giftText == null) {
			return;
		} else if (keyCode == 2 || keyCode == 5) {
			if (keyCode == 2) {
				curIndex = (byte) (curIndex > 0 ? curIndex - 1 : needTotalArr.length - 1);
			} else {
				curIndex = (byte) (curIndex < needTotalArr.length - 1 ? curIndex + 1 : 0);
			}
			getGiftText();
		} else if (keyCode == 8 || keyCode == Key.LEFT_SOFT) {
			if (!giftText.isLastPage()) {
				giftText.upDownByPage(6);
			} else if (Tools.intArrContain(totalMoneyArr, needTotalArr[curIndex])) {
				SceneCanvas.self.showAlert("该礼包已领取", true);
			} else if (SmsPan.payedTotal < needTotalArr[curIndex]) {
				SceneCanvas.self.showAlert("累计消费未满" + needTotalArr[curIndex] + "元，不能领取", true);
			} else {
				getAward(awardArr[curIndex]);
				totalMoneyArr = Tools.addToShortArr(totalMoneyArr, needTotalArr[curIndex]);
				SmsPan.savePayData();
				// The award changes the game, so it is saved to the first slot as a purchase is.
				String str = "领取成功！";
				if (!Game.inSpecialScene) {
					GameData.save(0);
					str += "已保存到第1个记录。";
				}
				SceneCanvas.self.showMeg(str, (byte) 0, 0);
				getGiftText();
			}
		} else {
			giftText.upDownByPage(keyCode);
		}
	}

	private void getGiftText() {
		giftText = new ColorfulText();
		giftText.setPosotion(x, y);
		giftText.setSize(width, height);
		if (Menu.rArrow == null) {
			Menu.rArrow = Pool.getImageFromPool("/sys/240menuar01.png", 0);
		}
		// Left arrow, the pack, right arrow, as on the buy-money page.
		giftText.addElementOfImageBlock(Menu.rArrow, Menu.rArrow.getWidth() >> 1, Menu.rArrow.getHeight(), 0);
		giftText.addElementOfSpace(8);
		giftText.addElementOfStr("累计消费满" + needTotalArr[curIndex] + "元", 0xff0000);
		giftText.addElementOfSpace(8);
		giftText.addElementOfImageBlock(Menu.rArrow, Menu.rArrow.getWidth() >> 1, Menu.rArrow.getHeight(), 1);
		giftText.addOneRow();
		String[] note = getAwardNote(awardArr[curIndex]);
		if (note != null) {
			giftText.addText(note, null, 0xff);
		}
		if (Tools.intArrContain(totalMoneyArr, needTotalArr[curIndex])) {
			giftText.addText("（已领取）", null, 0);
		} else if (SmsPan.payedTotal >= needTotalArr[curIndex]) {
			giftText.addText("按确定领取礼包", null, 0);
		}
		giftText.setTextPageCount();
	}

	/**
	 * One line per award group, null when nothing in it can be given. Groups: {2, money},
	 * {3, item number, count}, {4, equipment number, count}.
	 */
	static String[] getAwardNote(int[][] award) {
		String[] note = null;
		for (int i = 0; award != null && i < award.length; i++) {
			if (award[i] == null) continue;
			if (award[i][0] == 2) {
				note = Tools.addToStrArr(note, "银两 " + award[i][1]);
			} else if (award[i][0] == 3) {
				short index = Item.getItemNumberIndex(award[i][1]);
				if (index >= 0) note = Tools.addToStrArr(note, "道具：" + Item.itemLib[index] + " x " + award[i][2]);
			} else if (award[i][0] == 4) {
				short index = Equip.getEqNumberIndex(award[i][1]);
				if (index >= 0) note = Tools.addToStrArr(note, "装备：" + Equip.eqNameArr[index] + " x " + award[i][2]);
			}
		}
		return note;
	}

	/** Gives the groups getAwardNote lists. */
	static void getAward(int[][] award) {
		for (int i = 0; award != null && i < award.length; i++) {
			if (award[i] == null) continue;
			if (award[i][0] == 2) {
				GameData.addMoney(award[i][1]);
			} else if (award[i][0] == 3) {
				if (Item.getItemNumberIndex(award[i][1]) >= 0) Item.addItemToBag(award[i][1], award[i][2]);
			} else if (award[i][0] == 4) {
				for (int j = 0; Equip.getEqNumberIndex(award[i][1]) >= 0 && j < award[i][2]; j++) {
					GameData.addEquipToBag(award[i][1], -1);
				}
			}
		}
	}
}
