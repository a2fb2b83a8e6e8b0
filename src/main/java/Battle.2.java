import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Battle {

	static int count_batter;

	private short counter_actionStep = -1;
	private short counter_skillEffectStep = -1;

	private Image backImg;
	Image backImg_h;

	private Animate[] skillEffect;

	private Animate[] backAni;
	private Image[] backOtherImg;


	MySprite[] roles;
	boolean autoBattle;
	private String msg;


	static byte bState;
	private byte phase_action;

	private Image battleNameImg;
	static byte comState;

	MySprite curRole;
	private MySprite curShowBigFaceRole;
	private Image img_hpMpBarBg;
	private Image img_fpBg;

	private Animate av_fp;
	private Animate av_fp1;


	private int colorIndex;
	private int colorTimeCount;

	private boolean isPlayExtraAv;

	private boolean turnTimerOn;

	private BloodNumber[] bloodNumberArr1;

	/**
	 * 处理单个角色每回合的加减血、加减魔法状态
	 * @param sprite 角色
	 * @param isTeam 是否为我方角色
	 * @return 是否产生了回合效果
	 */
	private boolean changeTurnEffect(MySprite sprite, boolean isTeam) {
		boolean isHave = false;
		// Only slots 0 (HP) and 1 (MP) apply a value and show a number each turn; every other slot
		// only has its remaining rounds counted down.
		for (byte j = 0; sprite.round_addAbilitysOfBattleTemp != null && j < sprite.round_addAbilitysOfBattleTemp.length; j++) {
			if (sprite.round_addAbilitysOfBattleTemp[j] > 0) {//效果
				if (j == 0 || j == 1) {
					byte type_bloodImg = 1;
					if (isTeam) {
						if (j == 0) {//血
							// Our side keeps current HP in statusData[3] and current MP in
							// statusData[5], with the shown totals as the upper bound.
							sprite.statusData[3] = changeValue(sprite.statusData[3], sprite.getShowTotalHPMax(), sprite.addAbilitysOfBattleTemp[j]);
						} else if (j == 1) {//魔法
							type_bloodImg = 3;
							sprite.statusData[5] = changeValue(sprite.statusData[5], sprite.getShowTotalMPMax(), sprite.addAbilitysOfBattleTemp[j]);
						}
					} else {
						if (j == 0) {//血
							// Enemies keep HP as enBaseData[0] of max enBaseData[1], and MP as
							// enBaseData[2] of max enBaseData[3].
							sprite.enemy.enBaseData[0] = changeValue(sprite.enemy.enBaseData[0], sprite.enemy.enBaseData[1], sprite.addAbilitysOfBattleTemp[j]);
						} else if (j == 1) {//魔法
							type_bloodImg = 3;
							sprite.enemy.enBaseData[2] = changeValue(sprite.enemy.enBaseData[2], sprite.enemy.enBaseData[3], sprite.addAbilitysOfBattleTemp[j]);
						}
					}
					//回合数值显示位置
					int x_bloodNum = sprite.bxPosition;
					int y_bloodNum = sprite.byPosition - sprite.battleHeight;
					if (j == 1) {//魔法数值下移
						// The MP number sits 5 pixels lower so HP and MP numbers from the same
						// turn don't overlap.
						y_bloodNum += 5;
					}

					bState = 12;
					bloodNumberArr1 = BloodNumber.addToBloodNumberArr(bloodNumberArr1, new BloodNumber(sprite.addAbilitysOfBattleTemp[j], 1, type_bloodImg, x_bloodNum, y_bloodNum, isTeam));
					count_batter = 0;

					isHave = true;
				}

				// The effect applies once per remaining round; when the count reaches 0 its amount
				// is cleared so it cannot apply again.
				sprite.round_addAbilitysOfBattleTemp[j]--;//回合减
				if (sprite.round_addAbilitysOfBattleTemp[j] == 0) {
					sprite.addAbilitysOfBattleTemp[j] = 0;
				}
			} else {
				// A zero or negative round count is normalised to 0.
				sprite.round_addAbilitysOfBattleTemp[j] = 0;
				sprite.round_addAbilitysOfBattleTemp[j] = 0;
			}
		}
		return isHave;
	}

	/**
	 * 定身回合递减
	 * @param sprite 角色
	 */
	private void stop(MySprite sprite) {
		// Never lets the stop count go below 0.
		if (sprite.round_stop > 0) {
			sprite.round_stop--;
		} else {
			sprite.round_stop = 0;
		}
	}

	/**
	 * 动作计时器：开启且未播放额外动画时，推进动作步数及技能特效步数
	 */
	private void turnTimer() {
		if (turnTimerOn && !isPlayExtraAv) {
			this.counter_actionStep++;
			// The skill effect step only advances once an effect is loaded and phase_action has
			// reached 1; both counters pause while the extra animation plays.
			if (skillEffect != null && this.phase_action >= 1) {
				this.counter_skillEffectStep++;
			}
		}
	}

	private void drawBack(Graphics g) {
		if (backImg != null) {
			// The background image fills the left side and its mirror is drawn right after it, so
			// the screen is covered by twice the image width.
			g.drawImage(backImg, 0, 0, Graphics.LEFT | Graphics.TOP);
			if (Config.cutImg > 0) {
				// The mirrored copy is created once and cached in backImg_h, instead of mirroring
				// with drawRegion every frame.
				if (backImg_h == null) {
					this.backImg_h = Image.createImage(backImg, 0, 0, backImg.getWidth(), backImg.getHeight(), Sprite.TRANS_MIRROR);
				}
				if (backImg_h != null) {
					g.drawImage(backImg_h, backImg.getWidth(), 0, Graphics.RIGHT | Graphics.TOP);
				}
			} else {
				g.drawRegion(backImg, 0, 0, backImg.getWidth(), backImg.getHeight(), Sprite.TRANS_MIRROR, backImg.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
			}
		} else {
			// Plain fill when no background image is loaded.
			g.setColor(0xc4df9b);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}


		if (backAni != null) {
			for (byte i = 0; i < backAni.length; i++) {
				if (backAni[i] != null) {
					backAni[i].paint(g);
					// Animations advance every other thread step, so they run at half the frame
					// rate.
					if (SceneCanvas.self.threadStep % 2 == 0) {
						backAni[i].nextFrame(true);
					}
				}
			}
		} else if (backOtherImg != null) {
			for (byte i = 0; i < backOtherImg.length; i++) {
				if (backOtherImg[i] != null) {
					// bBgAvImgPos is indexed by the same i, so it needs a row for every entry of
					// backOtherImg.
					g.drawImage(backOtherImg[i], SceneCanvas.self.game.bBgAvImgPos[i][0], SceneCanvas.self.game.bBgAvImgPos[i][1], Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}

	private void drawRoleInfo(Graphics g) {

		// The panel is hidden while a chat board shows at the bottom.
		if (!SceneCanvas.self.game.inChating || SceneCanvas.self.game.chatBoard == null || SceneCanvas.self.game.chatBoard.isTopPos) {

			if (curShowBigFaceRole == null || curRole == null) {
				return;
			}

			String note = this.msg;
			// Tutorial text replaces the battle message except in state 1.
			if (SceneCanvas.self.game.eventManager.isTeach && bState != 1) {
				note = SceneCanvas.self.game.eventManager.str_teach;
			}

			// The stop-auto hint only shows when there is no other message.
			if (note == null && this.autoBattle) {
				if (Config.touchScreen) {
					note = "点击此处停止自动战斗";
				} else {
					note = "按9键停止自动战斗";
				}
			}

			//战斗消息
			if (note != null && !note.equals("")) {
				int y_bg = SceneCanvas.self.height - 37 - 35;
				SystemPan.drawMenuBg(g, 0, y_bg, SceneCanvas.self.width);
				int x_msg = 83;
				int y_msg = y_bg + (SystemPan.img_menuBg.getHeight() - Tools.FONT_ROW_SPACE) / 2;
				int w_msgArea = SceneCanvas.self.width - x_msg - 3;
				// Text wider than the area scrolls; shorter text is centred in it.
				if (Tools.myFont.stringWidth(note) > w_msgArea) {
					MyTools.drawScrollText(g, note, x_msg, y_msg, w_msgArea, Tools.FONT_ROW_SPACE, 8, 1, 0xff0000);
				} else {
					g.setColor(0xff0000);
					g.drawString(note, w_msgArea / 2 + x_msg, y_msg, Graphics.TOP | Graphics.HCENTER);
				}
			}

			//底部绘制底层
			//粗红
			final int COLOR_RED = 0xb13028;
			//粗蓝
			final int COLOR_BLUE = 0x258ac1;

			byte otherRole1 = -1;//当前人同类型其他角色
			byte otherRole2 = -1;
			byte i = 0;
			// otherRole1 gets the first role that isn't shown big and otherRole2 the last one, so
			// with more than three roles the middle ones get no bar.
			for (i = 0; i < roles.length; i++) {
				if (roles[i] != curShowBigFaceRole) {
					if (otherRole1 == -1) {
						otherRole1 = i;// 当前人同类型其他角色
					} else {
						otherRole2 = i;
					}
				}
			}
			//头像
			final byte space = 5;
			final int x_imgBigHead = 0;
			final int y_imgBigHead = SceneCanvas.self.height;
			g.drawImage(curShowBigFaceRole.img_bigFace, x_imgBigHead, y_imgBigHead, Graphics.LEFT | Graphics.BOTTOM);

			//人物名称
			final int x_roleName = x_imgBigHead + space;
			final int y_imgName = y_imgBigHead - space;

			if (curShowBigFaceRole.id == 1) {
				final short roleNumberIndex = GameData.getRoleNumberIndex(curShowBigFaceRole.id);
				if (roleNumberIndex >= 0 && GameData.roleNames[roleNumberIndex].equals("崇龙")) {
					g.drawImage(battleNameImg, x_roleName - space / 2, y_imgBigHead - 3, Graphics.LEFT | Graphics.BOTTOM);
				}
			}

			final int x_hpMpBarBg = 63;
			final int y_mpBarBg = y_imgName - img_hpMpBarBg.getHeight();
			final int w_hpMpBarBg = SceneCanvas.self.width - 100/* 右侧预留区域 */ - x_hpMpBarBg - space;
			final int x_hpMpfillBg = x_hpMpBarBg + 12;
			final int y_mpfillBg = y_mpBarBg + 2;
			final int w_hpMpfillBg = w_hpMpBarBg - 24;


			final int auto_x3 = x_hpMpBarBg + w_hpMpBarBg;
			final int h_hpMpfillBg = img_hpMpBarBg.getHeight() - 2;

			// MP开始部分
			final int w_longHpMp = 140;
			int x = 0;
			int width = 0;
			int curValue = 0;
			int maxValue = 0;
			final int x_img_fp = w_longHpMp + 75;
			g.setColor(0x14191b);
			g.fillRect(x_hpMpfillBg, y_mpfillBg, w_hpMpfillBg, h_hpMpfillBg);
			g.setClip(x_hpMpBarBg + 13, y_mpBarBg, w_hpMpfillBg - 2, img_hpMpBarBg.getHeight());
			// Tiles the left half of the bar image in half-width steps inside the clip; the +1
			// tile covers any remainder of the clipped width.
			for (i = 0; i < ((w_hpMpfillBg - 2) * 2) / img_hpMpBarBg.getWidth() + 1; i++) {
				Tools.drawClipImg(g, img_hpMpBarBg, img_hpMpBarBg.getWidth() / 2, img_hpMpBarBg.getHeight(), 1, img_hpMpBarBg.getWidth() / 2 * i + 22 + 53, y_mpBarBg, Graphics.LEFT | Graphics.TOP);
			}
			// Clip must be reset before drawing the end caps, or they would be cut off.
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			g.drawImage(img_hpMpBarBg, x_hpMpBarBg, y_mpBarBg, Graphics.LEFT | Graphics.TOP);
			MyTools.drawRegion(g, img_hpMpBarBg, 0, 0, img_hpMpBarBg.getWidth(), img_hpMpBarBg.getHeight(), Sprite.TRANS_MIRROR, x_hpMpBarBg + w_hpMpBarBg, y_mpBarBg, Graphics.RIGHT | Graphics.TOP);
			// 蓝MP
			curValue = curShowBigFaceRole.statusData[5];
			maxValue = curShowBigFaceRole.getShowTotalMPMax();
			MyTools.drawRegion(g, img_hpMpBarBg, 0, 0, img_hpMpBarBg.getWidth(), img_hpMpBarBg.getHeight(), Sprite.TRANS_MIRROR, x_hpMpBarBg + w_hpMpBarBg, y_mpBarBg, Graphics.RIGHT | Graphics.TOP);

			// 蓝MP value，从右端向左填充
			x = w_longHpMp + 80;
			width = w_longHpMp + 5;//最大值宽度
			// Bar length is proportional to the value, e.g. 30 of 200 MP over width 145 gives 4350
			// / 200 = 21 pixels.
			short w_curBar = (short) ((curValue * width) / maxValue);
			// Integer division can round a small positive value down to 0, so a living value
			// always shows at least 5 pixels.
			if (w_curBar == 0 && curValue > 0) {
				w_curBar = 5;//有值时至少显示一段
			}


			g.setColor(COLOR_BLUE);
			// Filled leftwards from x, so the bar shrinks towards the right end.
			g.fillRect(x - w_curBar, y_mpfillBg + 2, w_curBar, h_hpMpfillBg - 4);

			//蓝mp数字绘制
			int x_mpNum = w_longHpMp + 75;
			int y_mpNum = y_mpfillBg;
			// Draws glyph 11 of num7 left of the max value, which is right-aligned at 215; the
			// current value goes one glyph further left. E.g. a 4-digit max puts the glyph's right
			// edge at 215 - 4 * num7W.
			Tools.drawClipImg(g, MyTools.num7, MyTools.num7W, MyTools.num7H, 11, 215 - MyTools.getNumberLength(maxValue) * MyTools.num7W, y_mpNum, Graphics.RIGHT | Graphics.BOTTOM, 0);
			Tools.drawNumberImage(g, curValue, 215 - MyTools.getNumberLength(maxValue) * MyTools.num7W - MyTools.num7W, y_mpNum, MyTools.num7, MyTools.num7W, MyTools.num7H, Graphics.RIGHT | Graphics.BOTTOM);
			Tools.drawNumberImage(g, maxValue, x_mpNum, y_mpNum, MyTools.num7, MyTools.num7W, MyTools.num7H, Graphics.RIGHT | Graphics.BOTTOM);

			// Width left for the small bars after the long bar and the fp badge.
			int w_shortHpMp = w_hpMpfillBg - w_longHpMp - img_fpBg.getWidth();
			// MP结束部分

			// 底部第1部分
			int x_otherRoleHead = x_img_fp + img_fpBg.getWidth();
			if (otherRole1 != -1) {
				g.drawImage(roles[otherRole1].img_smallFace, x_otherRoleHead - 8, y_mpNum, Graphics.LEFT | Graphics.BOTTOM);

				// 红HP
				curValue = roles[otherRole1].statusData[3];
				maxValue = roles[otherRole1].getShowTotalHPMax();

				width = w_shortHpMp + 4;//最大值宽度
				w_curBar = (short) ((curValue * width) / maxValue);
				if (w_curBar == 0 && curValue > 0) {
					w_curBar = 5;//有值时至少显示一段
				}
				g.setColor(COLOR_RED);
				g.fillRect(x_otherRoleHead - 4, y_mpfillBg + 2, w_curBar, h_hpMpfillBg - 4 - 2);

				curValue = roles[otherRole1].statusData[5];
				maxValue = roles[otherRole1].getShowTotalMPMax();
				// 蓝MP
				width = w_shortHpMp + 5;//最大值宽度
				w_curBar = (short) ((curValue * width) / maxValue);
				if (w_curBar == 0 && curValue > 0) {
					w_curBar = 5;//有值时至少显示一段
				}
				g.setColor(COLOR_BLUE);
				g.fillRect(x_otherRoleHead - 5, y_mpfillBg + 2 + 2, w_curBar, h_hpMpfillBg - 4 - 2);
			} else {
				// An empty slot is filled yellow.
				g.setColor(0xfedd44);
				g.fillRect(x_otherRoleHead - 5, y_mpfillBg + 2, w_shortHpMp + 5, h_hpMpfillBg - 4);
			}


			// The HP row is stacked above the MP row by one number height plus one bar height.
			int y_hpBarBg = y_mpNum - MyTools.num7H - img_hpMpBarBg.getHeight();
			int y_hpfillBg = y_hpBarBg + 2;

			g.setColor(0x14191b);
			g.fillRect(x_hpMpfillBg, y_hpfillBg, w_hpMpfillBg, h_hpMpfillBg);
			g.setClip(x_hpMpBarBg + 13, y_hpBarBg, w_hpMpfillBg - 2, img_hpMpBarBg.getHeight());
			for (i = 0; i < ((w_hpMpfillBg - 2) * 2) / img_hpMpBarBg.getWidth() + 1; i++) {
				Tools.drawClipImg(g, img_hpMpBarBg, img_hpMpBarBg.getWidth() / 2, img_hpMpBarBg.getHeight(), 1, img_hpMpBarBg.getWidth() / 2 * i + 22 + 53, y_hpBarBg, Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			g.drawImage(img_hpMpBarBg, x_hpMpBarBg, y_hpBarBg, Graphics.LEFT | Graphics.TOP);
			MyTools.drawRegion(g, img_hpMpBarBg, 0, 0, img_hpMpBarBg.getWidth(), img_hpMpBarBg.getHeight(), Sprite.TRANS_MIRROR, x_hpMpBarBg + w_hpMpBarBg, y_hpBarBg, Graphics.RIGHT | Graphics.TOP);

			// 红HP，从右端向左填充
			curValue = curShowBigFaceRole.statusData[3];
			maxValue = curShowBigFaceRole.getShowTotalHPMax();

			x = w_longHpMp + 76;
			width = w_longHpMp + 1;//最大值宽度
			w_curBar = (short) ((curValue * width) / maxValue);
			if (w_curBar == 0 && curValue > 0) {
				w_curBar = 5;//有值时至少显示一段
			}
			g.setColor(COLOR_RED);
			g.fillRect(x - w_curBar, y_hpfillBg + 2, w_curBar, h_hpMpfillBg - 4);

			//hp数字绘制
			int y_hpNum = y_hpfillBg;
			Tools.drawClipImg(g, MyTools.num6, MyTools.num6W, MyTools.num6H, 11, 215 - MyTools.getNumberLength(maxValue) * MyTools.num6W, y_hpNum, Graphics.RIGHT | Graphics.BOTTOM, 0);
			Tools.drawNumberImage(g, curValue, 215 - MyTools.getNumberLength(maxValue) * MyTools.num6W - MyTools.num6W, y_hpNum, MyTools.num6, MyTools.num6W, MyTools.num6H, Graphics.RIGHT | Graphics.BOTTOM);
			Tools.drawNumberImage(g, maxValue, x_mpNum, y_hpNum, MyTools.num6, MyTools.num6W, MyTools.num6H, Graphics.RIGHT | Graphics.BOTTOM);

			// 底部第2部分
			if (otherRole2 != -1) {
				g.drawImage(roles[otherRole2].img_smallFace, x_otherRoleHead - 8, y_hpNum, Graphics.LEFT | Graphics.BOTTOM);
				curValue = roles[otherRole2].statusData[3];
				maxValue = roles[otherRole2].getShowTotalHPMax();
				// 红HP
				width = w_shortHpMp + 1;//最大值宽度
				w_curBar = (short) ((curValue * width) / maxValue);
				if (w_curBar == 0 && curValue > 0) {
					w_curBar = 5;//有值时至少显示一段
				}
				g.setColor(COLOR_RED);
				g.fillRect(x_otherRoleHead - 1, y_hpfillBg + 2, w_curBar, h_hpMpfillBg - 4 - 2);

				curValue = roles[otherRole2].statusData[5];
				maxValue = roles[otherRole2].getShowTotalMPMax();

				// 蓝MP
				width = w_shortHpMp;//最大值宽度
				w_curBar = (short) ((curValue * width) / maxValue);
				if (w_curBar == 0 && curValue > 0) {
					w_curBar = 5;//有值时至少显示一段
				}
				g.setColor(COLOR_BLUE);
				g.fillRect(x_otherRoleHead, y_hpfillBg + 2 + 2, w_curBar, h_hpMpfillBg - 4 - 2);
			} else {
				g.setColor(0xfedd44);
				g.fillRect(x_otherRoleHead - 1, y_hpfillBg + 2, w_shortHpMp + 1, h_hpMpfillBg - 4);
			}

			int y_img_fp = y_mpBarBg + img_hpMpBarBg.getHeight() + 3 - img_fpBg.getHeight();
			g.drawImage(img_fpBg, x_img_fp, y_img_fp, Graphics.LEFT | Graphics.TOP);

			boolean isDrawFpAv = false;
			for (i = 0; curRole.animal != null && i < curRole.animal.length; i++) {
				// The fp animation plays if any usable animal's fp cost fits in the fp left this
				// battle.
				if (curRole.animal[i] != null && curRole.animal[i].isAllowUse() && (GameData.fp - GameData.fp_battleUse) >= curRole.animal[i].getFpOfUse()) {
					isDrawFpAv = true;
				}
			}
			if (isDrawFpAv) {
				av_fp1.setPosition(x_img_fp + img_fpBg.getWidth() / 2, y_img_fp + img_fpBg.getHeight() / 2);
				av_fp1.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					av_fp1.nextFrame(true);
				}
			}


			Tools.drawNumberImage(g, GameData.fp - GameData.fp_battleUse, x_img_fp + img_fpBg.getWidth() / 2, y_img_fp + (img_fpBg.getHeight() - MyTools.num5H) / 2, MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.TOP | Graphics.HCENTER);

			// The second fp animation is added once 200 or more fp remain.
			if ((GameData.fp - GameData.fp_battleUse) >= 200) {
				av_fp.setPosition(x_img_fp + img_fpBg.getWidth() / 2, y_img_fp + img_fpBg.getHeight() / 2);
				av_fp.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					av_fp.nextFrame(true);
				}
			}
			final boolean isDrawAutoFight = comState == 0;
			int color_outline = 0;

			if (isDrawAutoFight && SceneCanvas.self.game.gameState != 6 && SceneCanvas.self.game.shop == null) {

				VKey.show_cancel = false;

				String content = "点此自动";

				// 描边颜色闪烁
				if (colorIndex == 0) {
					color_outline = 0xf9963e;
				}
				if (this.colorTimeCount < 10) {
					this.colorTimeCount++;
				} else {
					this.colorTimeCount = 0;
					this.colorIndex++;
					if (this.colorIndex >= 2) {
						this.colorIndex = 0;
					}
				}
				Tools.drawFontWithShadow(g, content, auto_x3 + ((SceneCanvas.self.width - auto_x3) / 2) - Tools.FONT_W * 2, SceneCanvas.self.height - 8, 0xb51707, color_outline, Graphics.LEFT | Graphics.BOTTOM);

				if (Config.touchScreen) {
					int auto_y3 = SceneCanvas.self.height - 8 - Tools.FONT_ROW_SPACE;
					// The touch area matches the drawn text, so tapping it acts like key 9.
					MyTools.touchAreaOf9 = new int[]{auto_x3 + ((SceneCanvas.self.width - auto_x3) / 2) - Tools.FONT_W * 2, auto_y3, Tools.myFont.stringWidth(content), Tools.FONT_ROW_SPACE};
				}

			}


		}
	}

}
