import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle maths and the win and lose screens. Damage, crit and dodge rolls use the shared
 * SceneCanvas.ran, so every call consumes a random number.
 */
public final class Battle {

	static byte bState;
	static int count_batter;

	MySprite[] roles;
	MySprite[] enemySprite;
	short[][] lvOfBattleOver;
	ColorfulText battleOverInfo;

	private Animate av_winStar;
	private Image img_pro1, img_pro2, img_winWord;
	private Image img_lvUpWord, img_expWord;
	private String[][] strArr_LvUpInfo;
	private short[] index_infoShow;
	private long[] time_curInfoShow;
	private Animate[][] avArr_lvUpStar;

	private boolean isCrit;
	private boolean isDrawCritNum;

	private int getAnimalDamageOfRoleRestrain(MySprite role, MySprite enemySp, Animal animal) {
		int totalDamage = animal.otherData[1];
		byte value = fiveElementsRestrain(animal.fiveElements, enemySp.enemy.enFiveElements[0]);
		int value_role_fiveElements = 0;
		int value_enemy_fiveElements = enemySp.enemy.enFiveElements[1];
		byte skill_fiveElements = animal.fiveElements;
		// Elements outside 1..5 leave the role bonus at 0.
		if (skill_fiveElements == 1) {
			value_role_fiveElements = role.getShowTotalPr1();
		} else if (skill_fiveElements == 2) {
			value_role_fiveElements = role.getShowTotalPr2();
		} else if (skill_fiveElements == 3) {
			value_role_fiveElements = role.getShowTotalPr3();
		} else if (skill_fiveElements == 4) {
			value_role_fiveElements = role.getShowTotalPr4();
		} else if (skill_fiveElements == 5) {
			value_role_fiveElements = role.getShowTotalPr5();
		}
		if (value == 1) {
			// Advantage adds both element values as a percentage. For example, role 20, enemy 10
			// and base 200 give 130*200/100 = 260. Disadvantage gives (100-20-10)*200/100 = 140.
			totalDamage = (value_role_fiveElements + 100 + value_enemy_fiveElements) * totalDamage / 100;
		} else if (value == -1) {
			totalDamage = (100 - value_role_fiveElements - value_enemy_fiveElements) * totalDamage / 100;
		}
		// A non-positive result falls back to half the role's statusData[0] plus 1.
		if (totalDamage <= 0) {
			totalDamage = role.statusData[0] / 2 + 1;
		}
		return totalDamage;
	}

	private int getSkillDamageOfEnemyRestrain(MySprite enemySp, MySprite role, int num, int skillTotalAtk) {
		// Defence is scaled by SmsPan.add_atk_def before it is compared with the skill attack.
		int roleDEF = role.getBattleTotalDef() * SmsPan.add_atk_def;
		int totalDamage = getTotalDamage(skillTotalAtk, roleDEF);
		// A non-positive result falls back to a third of enemy enBaseData[9] plus 1.
		if (totalDamage <= 0) {
			totalDamage = enemySp.enemy.enBaseData[9] / 3 + 1;
		}
		return totalDamage;
	}

	// 1 if the first element overcomes the second, -1 if it is overcome by it, else 0
	private byte fiveElementsRestrain(int fiveElements1, int fiveElements2) {
		if (fiveElements1 == 1) {
			// Each element overcomes the one two steps ahead in the 1..5 cycle and is overcome by
			// the one three steps ahead. For example, 1 beats 3 and loses to 4. Any value outside
			// 1..5 always yields 0.
			if (fiveElements2 == 3) {
				return 1;
			}
			if (fiveElements2 == 4) {
				return -1;
			}
		} else if (fiveElements1 == 2) {
			if (fiveElements2 == 4) {
				return 1;
			}
			if (fiveElements2 == 5) {
				return -1;
			}
		} else if (fiveElements1 == 3) {
			if (fiveElements2 == 5) {
				return 1;
			}
			if (fiveElements2 == 1) {
				return -1;
			}
		} else if (fiveElements1 == 4) {
			if (fiveElements2 == 1) {
				return 1;
			}
			if (fiveElements2 == 2) {
				return -1;
			}
		} else if (fiveElements1 == 5) {
			if (fiveElements2 == 2) {
				return 1;
			}
			if (fiveElements2 == 3) {
				return -1;
			}
		}
		return 0;
	}

	private byte getEffectCycle(byte effect_id, byte skill_level) {
		byte cycle = 0;
		short index = Skill.getEffectIndex(effect_id);
		if (index >= 0) {
			if (Skill.skSpDamageArr != null) {
				// Rows shorter than 4 entries give a cycle of 0. For example, columns 2 and 3 of 2
				// and 3 at level 7 give 7/3+2 = 4. The result is cut to a byte.
				if (Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 4) {
					short val1 = Skill.skSpDamageArr[index][2];
					short val2 = Skill.skSpDamageArr[index][3];
					cycle = (byte) (skill_level / val2 + val1);
				}
			}
		}
		return cycle;
	}

	private byte getEffectCycle2(byte effect_id, byte skill_level) {

		byte cycle = 0;
		short index = Skill.getEffectIndex(effect_id);
		if (index >= 0) {
			if (Skill.skSpDamageArr != null) {
				// This is the same formula as getEffectCycle, but it reads columns 4 and 5 and so
				// needs at least 6 entries.
				if (Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 6) {
					short val1 = Skill.skSpDamageArr[index][4];
					short val2 = Skill.skSpDamageArr[index][5];
					cycle = (byte) (skill_level / val2 + val1);

				}
			}
		}
		return cycle;
	}

	private void getBattleDodge(MySprite sprite) {
		int totalDodge = sprite.getBattleTotalDodge();
		int showPercent = totalDodge / 10;

		int max_percent = 60;
		if (showPercent > max_percent) {
			showPercent = max_percent;
		}
		if (showPercent > 0) {
			// ran_value is 0..99 and success means ran_value <= showPercent, so the cap of 60
			// passes on 61 of the 100 values. A dodge of 9 or less gives showPercent 0 and skips
			// the roll, leaving dodgeSuccess as it was.
			int ran_value = Math.abs(SceneCanvas.ran.nextInt()) % 100;
			sprite.dodgeSuccess = false;
			if (ran_value <= showPercent) {
				sprite.dodgeSuccess = true;
			}
		}
	}

	private int getBattleCrit(MySprite role, MySprite enemySip, int damage){
		int critAddDamage = 0;
		// The chance is out of 1000, and each level the role has above the enemy adds 2. For
		// example, a crit of 50 with a 10-level lead gives 70, about 7%.
		int critPrecent =  (role.getBattleTotalCrit() + (role.statusData[0] - enemySip.enemy.enBaseData[9]) * 2);
		if (critPrecent > 0){
			int ran_value = Math.abs(SceneCanvas.ran.nextInt()) % 1000;
			if (ran_value <= critPrecent){
				isDrawCritNum = true;
				isCrit = true;
				// Each point of count_batter adds 10% to the bonus. For example, crit 50,
				// count_batter 2 and damage 200 give (50+1000+200)*200/1000 = 250.
				critAddDamage = (role.getBattleTotalCrit()+ 1000 + count_batter * 100)* damage / 1000;
			}
			else {
				isCrit = false;
			}
		}
		return critAddDamage;
	}

	public static int changeValue(int value, int max, int bloodRate) {
		// A value of 0 or less is returned untouched. Otherwise the result is clamped to 0..max.
		// For example, 30 with rate -50 gives 0.
		if (value > 0) {
			value = value + bloodRate;
			if (value < 0) {
				value = 0;
			}
			if (value > max) {
				value = max;
			}
		}
		return value;
	}

	private void drawLvUpInfo(Graphics g, int x, int y, int w_bg, int index) {
		if (strArr_LvUpInfo != null) {
			String[] strArr = strArr_LvUpInfo[index];
			if (strArr != null && index_infoShow[index] <= strArr.length - 1) {
				// The per-row timer starts on the first draw of line 0 and is reset to 0 when the
				// row is cleared.
				if (index_infoShow[index] == 0 && time_curInfoShow[index] == 0) {
					time_curInfoShow[index] = System.currentTimeMillis();
				}
				String str = strArr[index_infoShow[index]];
				int index_imgClip = 0;
				// Lines have the form "<PR_NAME>+<number>". A line matching no prefix draws row 0.
				if (str.startsWith(MySprite.PR_NAME[0])) {
					index_imgClip = 0;
				} else if (str.startsWith(MySprite.PR_NAME[1])) {
					index_imgClip = 1;
				} else if (str.startsWith(MySprite.PR_NAME[2])) {
					index_imgClip = 2;
				} else if (str.startsWith(MySprite.PR_NAME[3])) {
					index_imgClip = 3;
				} else if (str.startsWith(MySprite.PR_NAME[4])) {
					index_imgClip = 4;
				} else if (str.startsWith(MySprite.PR_NAME[5])) {
					index_imgClip = 5;
				} else if (str.startsWith(MySprite.PR_NAME[6])) {
					index_imgClip = 6;
				} else if (str.startsWith(MySprite.PR_NAME[7])) {
					index_imgClip = 7;
				} else if (str.startsWith(MySprite.PR_NAME[8])) {
					index_imgClip = 8;
				} else if (str.startsWith(MySprite.PR_NAME[9])) {
					index_imgClip = 9;
				} else if (str.startsWith(MySprite.PR_NAME[10])) {
					index_imgClip = 10;
				} else if (str.startsWith(MySprite.PR_NAME[11])) {
					index_imgClip = 11;
				} else if (str.startsWith(MySprite.PR_NAME[12])) {
					index_imgClip = 12;
				}
				int x_num;

				// Prefixes 0..6 are rows of the 7-row strip and 7..12 are rows of the 6-row strip,
				// hence the offset of 7.
				if (index_imgClip <= 6) {
					if (img_pro1 == null) {
						img_pro1 = Pool.getImageFromPool("/sys/240menust15.png",
								0);
					}
					Tools.drawClipImg(g, img_pro1, img_pro1.getWidth(),
							img_pro1.getHeight() / 7, index_imgClip, x, y
									+ (w_bg - img_pro1.getHeight() / 7) / 2, 0X14, 0);
					x_num = x + img_pro1.getWidth();
				} else {
					if (img_pro2 == null) {
						img_pro2 = Pool.getImageFromPool("/sys/240menust58.png",
								0);
					}
					Tools.drawClipImg(g, img_pro2, img_pro2.getWidth(),
							img_pro2.getHeight() / 6, index_imgClip - 7, x, y
									+ (w_bg - img_pro2.getHeight() / 6) / 2,
							0X14, 0);
					x_num = x + img_pro2.getWidth();
				}

				Tools.drawClipImg(g, MyTools.num5, MyTools.num5W,
						MyTools.num5H, 11, x_num, y + (w_bg - MyTools.num5H)
								/ 2, 0X14, 0);

				int num = Tools.str2int(str.substring(str.indexOf("+") + 1));
				Tools.drawNumberImage(g, num, x_num + MyTools.num5W, y
						+ (w_bg - MyTools.num5H) / 2, MyTools.num5,
						MyTools.num5W, MyTools.num5H, 0X14);
				// Each stat line stays for 800 ms before the next one is shown.
				if (System.currentTimeMillis() - time_curInfoShow[index] > 800) {
					time_curInfoShow[index] = System.currentTimeMillis();
					index_infoShow[index] = (short) (index_infoShow[index] + 1);
				}
			} else {
				// Clearing the row to null is what isDrawOverLvUpInfo counts as finished.
				strArr_LvUpInfo[index] = null;
				index_infoShow[index] = 0;
				time_curInfoShow[index] = 0;
			}
		}
	}

	private boolean isDrawOverLvUpInfo() {
		boolean isDrawOver = false;
		// This returns true only when the array exists and every row has been cleared. A null
		// array returns false.
		if (strArr_LvUpInfo != null) {
			for (byte i = 0; i < strArr_LvUpInfo.length; i++) {
				if (strArr_LvUpInfo[i] != null) {
					return isDrawOver;
				}
			}
			isDrawOver = true;
		}
		return isDrawOver;
	}

	private void drawAvLvUpStar(Graphics g, int x, int y, int index) {
		if (avArr_lvUpStar == null) {
			avArr_lvUpStar = new Animate[roles.length][4];
			for (byte i = 0; i < avArr_lvUpStar.length; i++) {
				for (byte j = 0; j < avArr_lvUpStar[i].length; j++) {
					avArr_lvUpStar[i][j] = new Animate();
					avArr_lvUpStar[i][j].readFile("/sys/levelup01.av",
							"/sys/pics", 0);
				}
			}
		}
		if (avArr_lvUpStar != null) {
			Animate[] av_lvUpStar = avArr_lvUpStar[index];

			// Stars after the first stay hidden at frame 0 until the previous star is at least 3
			// frames ahead, so the four stars start one after another, 40 px apart.
			for (byte i = 0; av_lvUpStar != null && i < av_lvUpStar.length; i++) {
				boolean isDraw = true;
				if (i - 1 >= 0) {
					if (av_lvUpStar[i].getFrame() == 0) {
						if (av_lvUpStar[i - 1].getFrame()
								- av_lvUpStar[i].getFrame() < 3) {

							isDraw = false;
						}
					}
				}
				if (isDraw) {
					av_lvUpStar[i].paint(g, i * 40 + x, y);

					if (av_lvUpStar[i].getFrame() >= av_lvUpStar[i]
							.getFrameLength() - 1) {
						av_lvUpStar[i].visible = false;
					}
					// Star frames advance on every third thread step.
					if (SceneCanvas.self.threadStep % 3 == 0) {

						av_lvUpStar[i].nextFrame(false);
					}
				}
			}
		}
	}

	private boolean isDrawAvOverLvUpStar(int index) {
		if (avArr_lvUpStar == null) {
			avArr_lvUpStar = new Animate[roles.length][4];
			for (byte i = 0; i < avArr_lvUpStar.length; i++) {
				for (byte j = 0; j < avArr_lvUpStar[i].length; j++) {
					avArr_lvUpStar[i][j] = new Animate();
					avArr_lvUpStar[i][j].readFile("/sys/levelup01.av",
							"/sys/pics", 0);
				}
			}
		}
		if (avArr_lvUpStar != null) {
			Animate[] av_lvUpStar = avArr_lvUpStar[index];

			for (byte i = 0; av_lvUpStar != null && i < av_lvUpStar.length; i++) {
				// This is true only when all four stars of this role have reached their last
				// frame.
				if (av_lvUpStar[i].getFrame() < av_lvUpStar[i].getFrameLength() - 1) {
					return false;
				}
			}
		}
		return true;
	}

	private void drawBattleWin(Graphics g) {
		drawBlackBg(g, 0, 0, SceneCanvas.self.width,
				SceneCanvas.self.height);

		// All win assets load once, keyed on img_winWord. Face paths put i+1 after "240head0",
		// which gives a single-digit suffix.
		if (img_winWord == null) {
			img_winWord = Pool.getImageFromPool("/battle/240menust40.png", 0);
			img_expWord = Pool.getImageFromPool("/battle/240menust37.png", 0);
			for (byte i = 0; i < roles.length; i++) {

				roles[i].img_winFace = Pool.getImageFromPool("/battle/240head0" + (i + 1) + "w.png",
						0);

			}

			av_winStar = new Animate();
			av_winStar.readFile("/sys/levelup01.av", "/sys/pics", 0);
		}
		int y_img_winWord = 30;

		if (img_winWord != null) {
			g.drawImage(img_winWord, SceneCanvas.self.width / 2, y_img_winWord,
					Graphics.HCENTER | Graphics.TOP);
			if (av_winStar != null) {

				av_winStar.paint(g, SceneCanvas.self.width / 2
						- img_winWord.getWidth() / 2, y_img_winWord);
				av_winStar.paint(g, SceneCanvas.self.width / 2
						+ img_winWord.getWidth() / 2, y_img_winWord);
				if (av_winStar.getFrame() == av_winStar.getFrameLength(av_winStar
						.getActID()) - 1) {
					av_winStar.visible = false;
				}
				// The title stars advance on every second thread step.
				if (SceneCanvas.self.threadStep % 2 == 0) {

					av_winStar.nextFrame(false);
				}
			}

		}

		int x_info = 0X1E;
		int y_info = y_img_winWord + img_winWord.getHeight() + 20;
		int h_info = 75;

		// battleOverInfo is built on first draw and set back to null when the screen ends, so the
		// next battle builds its own.
		if (battleOverInfo == null) {
			battleOverInfo = new ColorfulText();
			battleOverInfo.setPosotion(x_info, y_info);
			battleOverInfo
					.setSize(SceneCanvas.self.width - battleOverInfo.x * 2,
							h_info);
			initBattleOverInfo();
		}

		if (battleOverInfo != null) {
			battleOverInfo.drawTextByPage(g, 0);

		}

		byte space = 5;
		int y_roleInfo = y_info + h_info + 10;

		for (byte i = 0; i < roles.length; i++) {
			int y_bg = y_roleInfo + i * 40;
			SystemPan.drawMenuBg(g, 0, y_bg, SceneCanvas.self.width);
			int x_head = 0x32;
			g.drawImage(
					roles[i].img_winFace,
					x_head,
					(SystemPan.img_menuBg.getHeight() - roles[i].img_winFace
							.getHeight())
							/ 2 + y_bg, 0X14);

			int x_expWord = x_head + roles[i].img_winFace.getWidth() + space;
			x_expWord += 20;

			int x_expNum = x_expWord + img_expWord.getWidth() + space;

			if (lvOfBattleOver != null && lvOfBattleOver[i] != null) {
				boolean isNumChangingOver = true;
				for (byte j = 0; SystemPan.isNumChangingOver != null
						&& j < SystemPan.isNumChangingOver.length; j++) {
					if (!SystemPan.isNumChangingOver[i]) {
						isNumChangingOver = false;

					}
				}
				// The level-up row is shown only when the new level exceeds the old one and the
				// exp counting has finished. The stars play first, then the stat lines.
				if (lvOfBattleOver[i][1] > lvOfBattleOver[i][0]
						&& isNumChangingOver) {

					if (img_lvUpWord == null) {
						img_lvUpWord = Pool
								.getImageFromPool("/sys/pics/menuy04.png",
										0);
					}
					boolean isDrawAvOverLvUpStar = isDrawAvOverLvUpStar(i);
					if (img_lvUpWord != null && !isDrawAvOverLvUpStar) {
						MyTools.loadNumberImg(3);
						g.drawImage(
								img_lvUpWord,
								x_expWord,
								(SystemPan.img_menuBg.getHeight() - img_lvUpWord
										.getHeight())
										/ 2 + y_bg, 0X14);

						Tools.drawNumberImage(
								g,
								lvOfBattleOver[i][0],
								x_expNum,
								y_bg
										+ (SystemPan.img_menuBg.getHeight() - MyTools.num3H)
										/ 2, MyTools.num3, MyTools.num3W,
								MyTools.num3H, 0X14);

						if (Task.arrow05 == null) {
							Task.arrow05 = Pool.getImageFromPool(
									"/sys/arrow05.png", 0);
						}
						int x_arrow = x_expNum
								+ Tools
										.getNumberLength(lvOfBattleOver[i][0])
										* MyTools.num2W + space;

						if (Task.arrow05 != null) {
							MyTools
									.drawClipImg(
											g,
											Task.arrow05,
											Task.arrow05.getWidth() / 2,
											Task.arrow05.getHeight(),
											1,
											x_arrow,
											y_bg
													+ (SystemPan.img_menuBg
															.getHeight() - Task.arrow05
															.getHeight()) / 2,
											0X14, 0);
						}
						int x_nextLv = x_arrow + Task.arrow05.getWidth() / 2
								+ space;

						Tools.drawNumberImage(g, lvOfBattleOver[i][1],
								x_nextLv, y_bg
										+ (SystemPan.img_menuBg.getHeight() - MyTools.num3H)
										/ 2, MyTools.num3, MyTools.num3W,
								MyTools.num3H, 0X14);
						drawAvLvUpStar(g, x_expWord, y_bg + 15, i);
					} else {
						drawLvUpInfo(g, x_expNum, y_bg, SystemPan.img_menuBg
								.getHeight(), i);
					}
				} else {
					g.drawImage(
							img_expWord,
							x_expWord,
							(SystemPan.img_menuBg.getHeight() - img_expWord
									.getHeight())
									/ 2 + y_bg, 0X14);
					MyTools.loadNumberImg(5);
					SystemPan.drawNumberChanging(g, MyTools.num5,
							MyTools.num5W, MyTools.num5H, x_expNum, y_bg
									+ (SystemPan.img_menuBg.getHeight() - MyTools.num5H)
									/ 2, i, true);
				}

			}
		}
		// Once every stat list has drained, stats are restored, and then either the box pan opens
		// or the scene returns.
		if (isDrawOverLvUpInfo()) {
			battleRecover();
			battleOverInfo = null;
			if (!isEnterOpenBox()) {

				BattleController.returnScene();
			}

			if (SystemPan.isNumberChanging) {
				SystemPan.clearNumberChangingData();
			}
		}
	}

	public boolean isEnterOpenBox() {
		boolean canEnter = true;
		boolean isHaveBoss = false;

		for (byte j = 0; enemySprite != null && j < enemySprite.length; j++) {
			if (enemySprite[j].enemy.isBoss == 1) {
				isHaveBoss = true;
				break;
			}
		}
		// The roll passes when ran_value <= rate, so a rate of 30 passes on 31 of the 100 values.
		byte rate = 30;
		if (isHaveBoss) {
			rate = 100;
		}

		if (SmsPan.buyGTimes > 0) {
			rate = (byte) (2 * rate);
		}
		int ran_value = Math.abs(SceneCanvas.ran.nextInt() % 100);
		if (ran_value <= rate) {
			// The box pan is initialised before bState moves to 10.
			initBoxPan();
			bState = 10;

		} else {
			canEnter = false;
		}
		return canEnter;
	}

	private void drawBattleLose(Graphics g) {

		byte off1 = 15;

		int x_panBg = 0X1E;
		int w_panBg = SceneCanvas.self.width - x_panBg - off1;

		int h_noteArea = Tools.FONT_ROW_SPACE * 3;
		int h_panBg = h_noteArea + 30;
		// When the prompt row (row space + 5) is taller than the 15 px margin, the panel grows to
		// fit it under the three text rows.
		if (Tools.FONT_ROW_SPACE + 5 > off1) {
			h_panBg = h_noteArea + off1 + Tools.FONT_ROW_SPACE + 5;
		}
		int y_panBg = (SceneCanvas.self.height - h_panBg) / 2;

		SystemPan
				.drawSpecialBg(g, x_panBg, y_panBg, w_panBg, h_panBg, (byte) 2);

		int x_noteArea = x_panBg + off1;
		int y_noteArea = y_panBg + off1;
		int w_noteArea = w_panBg - 30;
		if (battleOverInfo == null) {
			battleOverInfo = new ColorfulText();
			battleOverInfo.setPosotion(x_noteArea, y_noteArea);
			battleOverInfo.setSize(w_noteArea, h_noteArea);
			initBattleOverInfo();
		}

		if (battleOverInfo != null) {
			battleOverInfo.drawTextByPage(g, 2);
		}

		Tools.drawFontWithShadow(g, "触摸确认图标继续", w_noteArea / 2 + 45,
				y_panBg + h_panBg - 5, 0xFFE25C, 0xEE7317,
				Graphics.BOTTOM | Graphics.HCENTER);
		if (Config.touchScreen) {
			// The whole panel acts as the left soft key on touch screens.
			MyTools.touchAreaOfLeftSoft = new int[] { x_panBg, y_panBg,
					w_panBg, h_panBg };
		}

	}

}
