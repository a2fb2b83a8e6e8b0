import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs one enemy's turn as a chain of action phases and, for skills, a parallel chain of effect
 * phases. Each chain has its own step counter that starts at -1 after every phase change.
 */
public final class Battle {
	static byte bState;
	private short counter_actionStep = -1;// 动作步计数器
	private byte phase_action;// 动作阶段
	private byte[] step_actionStop; // 动作步骤攻击时间
	private short[][][] step_action; // 动作
	private short[][][] step_actionAtked; // 动作防御动作时间
	private byte[] actionSkillNumbers;
	MySprite[] roles;
	MySprite curRole;
	MySprite[] enemySprite;
	private MySprite curEnemy;
	private byte[] sign_actionStop;// 动作停止标记
	private Image finger;
	private boolean turnTimerOn;
	private Image img_skillFiveElements;
	private Image img_enemyHpBar;
	private Image img_nameMp;
	ScrollPan skillOrItemPans;
	private byte len_srcStepAction1;
	private Animate av_extra;
	private boolean isPlayExtraAv;
	private byte phase_skillEffect;
	private short counter_skillEffectStep = -1;
	private byte[] skEffSkillNumbers;
	private Animate[] skillEffect;
	private short[][][] step_skillEffect;
	private byte[] step_skillEffectStop;
	private byte[] sign_skillEffectStop;
	private short[][][] step_skillEffectAtked;

	public void initItemPan() {

		if (img_nameMp == null) {
			img_nameMp = Pool.getImageFromPool("/battle/240menust34.png", 0);
		}
		skillOrItemPans = new ScrollPan();
		skillOrItemPans.type = 1;
		for (int i = 0; GameData.itemsInBag != null && i < GameData.itemsInBag.length; i++) {
			short itemNumberIndex = Item.getItemNumberIndex(GameData.itemsInBag[i].number);
			if (itemNumberIndex >= 0 && Item.battleItem[itemNumberIndex] == 1
					&& GameData.itemsInBag[i].amount - GameData.itemsInBag[i].amount_battleUse > 0) {
				skillOrItemPans.addGoods(GameData.itemsInBag[i]);
			}
		}
		if (skillOrItemPans.getSize() > 0) {
			skillOrItemPans.selectedIndex = 0;
			// Clamps the remembered item index so it stays inside the shorter list when items have
			// been used up.
			if (curRole.index_choosedItem >= skillOrItemPans.getSize()) {
				curRole.index_choosedItem = (short) (skillOrItemPans.getSize() - 1);
			} else {
				skillOrItemPans.selectedIndex = curRole.index_choosedItem;
			}

			skillOrItemPans.selectedIndex = curRole.index_choosedItem;
		}

	}

	private void drawEnemyHPMPBar(Graphics g, MySprite sprite) {
		if (img_enemyHpBar == null) {
			img_enemyHpBar = Pool.getImageFromPool("/battle/240btfr08.png", 0);
		}
		if (img_skillFiveElements == null) {
			img_skillFiveElements = Pool.getImageFromPool("/sys/240menust19.png", 0);
		}
		if (img_enemyHpBar == null || img_skillFiveElements == null) {
			return;
		}
		int w_barBg = 32;
		// The element image holds five equal frames side by side. Frame enFiveElements[0] - 1 is
		// drawn, so element values run from 1 to 5.
		int x = sprite.bxPosition - (img_skillFiveElements.getWidth() / 5 + w_barBg) / 2;
		int y = sprite.byPosition - sprite.battleHeight - img_enemyHpBar.getHeight() - 2;
		Tools.drawClipImg(g, img_skillFiveElements, img_skillFiveElements.getWidth() / 5,
				img_skillFiveElements.getHeight(), sprite.enemy.enFiveElements[0] - 1, x, y, 20, 0);

		int x_barBg = x + img_skillFiveElements.getWidth() / 5;
		int y_barBg = y + (img_skillFiveElements.getHeight() - img_enemyHpBar.getHeight()) / 2;
		int h_barBg = img_enemyHpBar.getHeight();
		byte off_x = 3;
		g.setColor(1317147);// 黑色
		g.fillRect(x_barBg + off_x, y_barBg, 26, h_barBg);
		g.setColor(16702788);
		g.drawRect(x_barBg + off_x, y_barBg + 1, 25, h_barBg - 2 - 1);
		g.drawImage(img_enemyHpBar, x_barBg, y_barBg, 20);
		// The same bar image is drawn again with transform 2, anchored TOP|RIGHT (24), to close
		// the right end of the 32-pixel bar.
		MyTools.drawRegion(g, img_enemyHpBar, 0, 0, img_enemyHpBar.getWidth(), img_enemyHpBar.getHeight(), 2,
				x_barBg + w_barBg, y_barBg, 24);
		int x_bar = x_barBg + off_x;
		int y_bar = y_barBg + 2;
		int w_bar = w_barBg - 6;
		int h_bar = h_barBg - 4;
		int colorRed = 11612200;
		int colorBlue = 2460353;

		int curValue;
		int maxValue;
		int len_curBar;
		curValue = sprite.enemy.enBaseData[0];
		maxValue = sprite.enemy.enBaseData[1];
		len_curBar = MyTools.getPercent(curValue, maxValue, w_bar);
		// A positive value whose scaled length comes out as 0 still gets a 2-pixel sliver, so a
		// nearly dead enemy never shows an empty bar.
		if (len_curBar == 0 && curValue > 0) {
			len_curBar = 2;
		}
		g.setColor(colorRed); // 红色
		g.fillRect(x_bar, y_bar, len_curBar, h_bar / 2);

		curValue = sprite.enemy.enBaseData[2];
		maxValue = sprite.enemy.enBaseData[3];
		len_curBar = MyTools.getPercent(curValue, maxValue, w_bar);
		if (len_curBar == 0 && curValue > 0) {
			len_curBar = 2;
		}
		g.setColor(colorBlue); // 蓝色
		g.fillRect(x_bar, h_bar / 2 + y_bar, len_curBar, h_bar / 2);
	}

	private void drawEnemy(Graphics g, MySprite sprite) {
		if (sprite == null || sprite.battleani == null) {
			return;
		}
		if (!sprite.visible) {
			return;
		}

		int fromX, fromY;
		int toX = 0, toY = 0;
		if (curEnemy == sprite && bState == 4 && sprite.enemy.enBaseData[0] > 0 && turnTimerOn) {
			boolean isPlayOverAction = true;
			if (step_action != null) {
				isPlayOverAction = false;
				if (phase_action < step_action.length) {
					// sign_actionStop makes the special effect fire once per phase, even if the
					// counter sits on the stop step for several frames.
					if (step_actionStop[phase_action] > 0 && counter_actionStep == step_actionStop[phase_action]) {
						if (sign_actionStop[phase_action] == 0) {
							if (sprite.playerNextAct == 1 && sprite.choosedSkillOfBattle != null) {
								getSpecialEffect(null, sprite.skillNumBattleChoosed, sprite, null);
							}
							sign_actionStop[phase_action] = 1;
						}
					}
					if (step_action[phase_action] != null) {
						fromX = sprite.bxPosition;
						fromY = sprite.byPosition;
						if (sprite.targetIndex != null) {
							// Indices below 10 address roles, and 10 and up address enemySprite
							// offset by 10, e.g. 12 is enemySprite[2].
							if (sprite.targetIndex[0] < 10) {
								toX = roles[sprite.targetIndex[0]].bxPosition;
								toY = roles[sprite.targetIndex[0]].byPosition;
							} else {
								toX = enemySprite[sprite.targetIndex[0] - 10].bxPosition + enemySprite[sprite.targetIndex[0] - 10].battleWidth / 2;
								toY = enemySprite[sprite.targetIndex[0] - 10].byPosition;
							}
						}
						// In phase 1 with a looped source length, the drawn step wraps while the
						// counter keeps rising. With length 4, counter 9 draws step 1.
						drawEffect(g, sprite, step_action[phase_action], len_srcStepAction1 > 0 && phase_action == 1 ? counter_actionStep % len_srcStepAction1 : counter_actionStep,
								fromX, fromY, toX, toY);
						// A phase ends only when the counter has passed both the last step's start
						// value and the number of steps.
						if (counter_actionStep >= step_action[phase_action][step_action[phase_action].length - 1][0]
								&& counter_actionStep >= step_action[phase_action].length) {
							phase_action++;
							counter_actionStep = -1;
							// Entering phase 1 restarts the skill effect, which only plays once
							// phase_action is at least 1.
							if (phase_action == 1) {
								counter_skillEffectStep = -1;
							}
						}
					} else {
						phase_action++;
						counter_actionStep = -1;
					}
				}
				// All action phases are done, so the enemy returns to STAND and the action tables
				// are dropped.
				if (phase_action >= step_action.length) {
					sprite.xoff = 0;
					sprite.yoff = 0;
					sprite.battleani.setAct(MySprite.STAND);
					isPlayOverAction = true;
					counter_actionStep = -1;
					len_srcStepAction1 = 0;
					step_actionAtked = null;
					step_action = null;
					actionSkillNumbers = null;
				}
			} else {
				sprite.battleani.setAct(MySprite.STAND);
			}
			boolean isPlayOverSkillEffect = true;
			// 播放技能特效步骤
			if ((sprite.playerNextAct == 1 || sprite.playerNextAct == 2 || sprite.playerNextAct == 4)) {
				if (skillEffect != null) {
					isPlayOverSkillEffect = false;
				}
				if (skillEffect != null && phase_action >= 1) {
					isPlayOverSkillEffect = false;
					if (phase_skillEffect < step_skillEffect.length) {
						if (step_skillEffect[phase_skillEffect] != null) {
							if (step_skillEffectStop[phase_skillEffect] > 0
									&& counter_skillEffectStep == step_skillEffectStop[phase_skillEffect]) {
								if (sign_skillEffectStop[phase_skillEffect] == 0) {
									if (sprite.playerNextAct == 1) {
										getSpecialEffect(null, sprite.skillNumBattleChoosed, sprite, null);
									}
									sign_skillEffectStop[phase_skillEffect] = 1;
								}
							}
							fromX = sprite.bxPosition;
							fromY = sprite.byPosition;
							if (sprite.targetIndex != null) {
								if (sprite.targetIndex[0] < 10) {
									toX = roles[sprite.targetIndex[0]].bxPosition;
									toY = roles[sprite.targetIndex[0]].byPosition;
								} else {
									toX = enemySprite[sprite.targetIndex[0] - 10].bxPosition;
									toY = enemySprite[sprite.targetIndex[0] - 10].byPosition;
								}
								// Group attacks, and skills whose range is 2, aim at the screen
								// centre instead of the first target.
								if (sprite.targetIndex.length > 1) { // 群体攻击
									toX = (short) (SceneCanvas.self.width >> 1);
									toY = (short) (SceneCanvas.self.height >> 1);
								}
								if (sprite.playerNextAct == 1) {
									short skIndex = Skill.getSkNumberIndex(sprite.skillNumBattleChoosed);
									if (skIndex >= 0 && Skill.skRangeArr[skIndex] == 2) {
										toX = (short) (SceneCanvas.self.width >> 1);
										toY = (short) (SceneCanvas.self.height >> 1);
									}
								}
							}
							drawEffect(g, skillEffect[phase_skillEffect], step_skillEffect[phase_skillEffect], counter_skillEffectStep,
									fromX, fromY, toX, toY);
							if (counter_skillEffectStep >= step_skillEffect[phase_skillEffect][step_skillEffect[phase_skillEffect].length - 1][0]) {
								phase_skillEffect++;
								counter_skillEffectStep = -1;
							}
						}
					}
					// Resetting phase_skillEffect to 0 and dropping the tables lets the next skill
					// start cleanly.
					if (phase_skillEffect >= step_skillEffect.length) {
						phase_skillEffect = 0;
						counter_skillEffectStep = -1;
						step_skillEffectAtked = null;
						step_skillEffect = null;
						skEffSkillNumbers = null;
						skillEffect = null;
						isPlayOverSkillEffect = true;
					}
				}

			}
			// The turn ends and the enemy's battle timers reset only when both the action and the
			// skill effect have finished.
			if (isPlayOverAction && isPlayOverSkillEffect) {
				phase_action = 0;// 动作阶段
				sprite.state_battleCount = 0;
				sprite.startTime_battleAction = 0;
				sprite.startTime_battleCommand = 0;
				sprite.curTime_battleAction1 = 0;
				sprite.curTime_battleAction = 0;
				sprite.totalTime_battleAction = 0;
				sprite.curTime_battleCommand1 = 0;
				sprite.curTime_battleCommand = 0;
				sprite.totalTime_battleCommand = 0;
				turnTimerOn = false;
			}
			if (isPlayExtraAv && av_extra != null) {
				av_extra.setPosition(sprite.bxPosition + sprite.xoff, sprite.byPosition - sprite.battleHeight / 2 + sprite.yoff);
				av_extra.paint(g);
				// The extra animation plays once, then rewinds to frame 0. It advances every
				// second thread step.
				if (av_extra.getFrame() >= av_extra.getFrameLength() - 1) {
					isPlayExtraAv = false;
					av_extra.setFrame(0);
				} else if (SceneCanvas.self.threadStep % 2 == 0) {
					av_extra.nextFrame(false);
				}
			}
			if (sprite.playerNextAct == 0) { // 攻击
				if (step_actionAtked != null) {
					// Hit weights from all phases are summed so each hit gets its share. Weights
					// 30 and 70 give a total of 100, and the first hit deals 30 of it.
					int totalPercentage = 0;
					for (short k = 0; k < step_actionAtked.length; k++) {
						for (short p = 0; step_actionAtked[k] != null && p < step_actionAtked[k].length; p++) {
							totalPercentage += step_actionAtked[k][p][1];
						}
					}
					if (phase_action < step_actionAtked.length) {
						if (step_actionAtked[phase_action] != null) {
							for (short j = 0; j < step_actionAtked[phase_action].length; j++) {
								// The break means at most one hit is applied per frame for the
								// current phase.
								if (step_actionAtked[phase_action][j][0] == counter_actionStep) {
									getDamage(sprite, totalPercentage, step_actionAtked[phase_action][j][1], -1, false);
									break;
								}
							}
						}
					}
				}
			} else if (sprite.playerNextAct == 1) { // 技能
				// 处理攻击
				if (step_actionAtked != null) {
					int totalPercentage = 0;
					for (short k = 0; k < step_actionAtked.length; k++) {
						for (short p = 0; step_actionAtked[k] != null && p < step_actionAtked[k].length; p++) {
							totalPercentage += step_actionAtked[k][p][1];
						}
					}
					if (phase_action < step_actionAtked.length) {
						if (step_actionAtked[phase_action] != null) {
							for (short j = 0; j < step_actionAtked[phase_action].length; j++) {
								if (step_actionAtked[phase_action][j][0] == counter_actionStep) {
									getDamage(sprite, totalPercentage, step_actionAtked[phase_action][j][1],
											sprite.skillNumBattleChoosed, false);
									break;
								}
							}
						}
					}
				}
				// 处理技能特效
				if (step_skillEffectAtked != null) {
					int totalPercentage = 0;
					for (short k = 0; k < step_skillEffectAtked.length; k++) {
						for (short p = 0; step_skillEffectAtked[k] != null && p < step_skillEffectAtked[k].length; p++) {
							totalPercentage += step_skillEffectAtked[k][p][1];
						}
					}
					if (phase_skillEffect < step_skillEffectAtked.length) {
						if (step_skillEffectAtked[phase_skillEffect] != null) {
							for (short j = 0; j < step_skillEffectAtked[phase_skillEffect].length; j++) {
								if (step_skillEffectAtked[phase_skillEffect][j][0] == counter_skillEffectStep) {
									getDamage(sprite, totalPercentage, step_skillEffectAtked[phase_skillEffect][j][1],
											sprite.skillNumBattleChoosed, false);
									break;
								}
							}
						}
					}
				}
			}
		} else if (bState == 3 || bState == 8 || bState == 11) {
			// The hit reaction plays once from frame 0, then the sprite returns to STAND and
			// isATKed is cleared.
			if (sprite.isATKed) {
				if (sprite.battleani.getActID() != MySprite.ATK_ed) {
					sprite.battleani.setAct(MySprite.ATK_ed);
					sprite.battleani.setFrame(0);
				} else {
					if (sprite.battleani.getFrame() >= sprite.battleani.getFrameLength() - 1) {
						sprite.battleani.setAct(MySprite.STAND);
						sprite.isATKed = false;
					} else if (SceneCanvas.self.threadStep % 2 == 0) {
						sprite.battleani.nextFrame(false);
					}
				}
			} else if (SceneCanvas.self.threadStep % 2 == 0) {
				sprite.battleani.nextFrame(true);
			}
		} else {
			sprite.isATKed = false;
			sprite.av_atked = null;
			if (SceneCanvas.self.threadStep % 2 == 0) {
				sprite.battleani.nextFrame(true);
			}
		}
		// HP/MP bars are drawn only in battle states 1 and 2.
		if (bState == 1 || bState == 2) {
			drawEnemyHPMPBar(g, sprite);
		}

		if (Config.debug) {
			sprite.paintBlock(g);
		}
	}

	private void drawFinger(Graphics g, int x, int y) {
		g.drawImage(finger, x, y, 33);
	}

	/**
	 * Returns null rather than an empty array when there are no targets. Every target index must
	 * be a valid roles index.
	 */
	public MySprite[] getTargetOfItem() {
		MySprite[] sprites = (MySprite[]) null;
		Vector vc = new Vector();
		for (byte i = 0; curRole.targetIndex != null && i < curRole.targetIndex.length; i++) {
			vc.addElement(roles[curRole.targetIndex[i]]);
		}
		if (vc.size() > 0) {
			sprites = new MySprite[vc.size()];
			vc.copyInto(sprites);
		}
		return sprites;
	}

	private int percentToAmend(int value, int extra) {
		int add = extra;
		// Only dbCimelia[2] tiers 2 to 5 change the value. Any other tier returns it unchanged.
		// Tier 3 with extra 0 turns 200 into 500.
		if (SmsPan.dbCimelia[2] == 2) {
			value *= (add + 200) / 100;
		} else if (SmsPan.dbCimelia[2] == 3) {
			value = value * (add + 250) / 100;
		} else if (SmsPan.dbCimelia[2] == 4) {
			value *= (add + 300) / 100;
		} else if (SmsPan.dbCimelia[2] == 5) {
			value = value * (add + 350) / 100;
		}
		return value;
	}

	/**
	 * Level gap (role minus enemy) maps to a percentage: below -3 gives 120, -3..3 gives 100, 4..5
	 * gives 80, 6..8 gives 50, and above 8 gives 10. isNoAmerce forces 100 for every gap from -3
	 * upward, but the below -3 branch is checked first.
	 */
	private int addPercentOfLvDifference(int roleLv, int enemyLv) {// 角色与敌方等级差对应的百分比
		int addPercentage;

		if (roleLv - enemyLv < -3) {
			addPercentage = 120;
		} else if (roleLv - enemyLv >= -3 && roleLv - enemyLv <= 3 || SmsPan.isNoAmerce) {
			addPercentage = 100;
		} else if (roleLv - enemyLv > 3 && roleLv - enemyLv <= 5) {
			addPercentage = 80;
		} else if (roleLv - enemyLv > 5 && roleLv - enemyLv <= 8) {
			addPercentage = 50;
		} else {
			addPercentage = 10;
		}
		return addPercentage;
	}

	/**
	 * Level 1 needs 60 and level 10 needs 1140.
	 */
	public static int getNextExp(int lv) {
		int nextExp = (lv + 9) * lv * 6;
		return nextExp;
	}

	/**
	 * An unknown effect gives 0. A missing or single-entry rate row gives 100. Otherwise the odds
	 * are base plus per-level times level, e.g. [20, 5] at level 3 gives 35, and a negative result
	 * becomes 100.
	 */
	private short getEffectOdds(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		short odds;
		if (index >= 0) {
			odds = 100;
			if (Skill.skSpRateArr[index] == null || Skill.skSpRateArr[index].length == 1) {
				return odds;
			}
			int num = Skill.skSpRateArr[index][0] + Skill.skSpRateArr[index][1] * skillLevel;
			if (num < 0) {
				num = 100;
			}
			odds = (short) num;
		} else {
			odds = 0;
		}
		return odds;
	}

	private short getEffectDamage(byte effectNumber, byte skillLevel) {
		short damage = 0;
		short index = Skill.getEffectIndex(effectNumber);
		if (index >= 0 && Skill.skSpDamageArr != null) {
			if (Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 2) {
				short addValue = Skill.skSpDamageArr[index][0];
				short multiplier = Skill.skSpDamageArr[index][1];
				// Uses row entries 0 (base) and 1 (per level), truncated to short. [10, 4] at
				// level 3 gives 22.
				damage = (short) (multiplier * skillLevel + addValue);
			}
		}
		return damage;
	}

	private short getEffectDamage2(byte effectNumber, byte skillLevel) {
		short damage;
		short index = Skill.getEffectIndex(effectNumber);
		if (index >= 0 && Skill.skSpDamageArr != null) {
			// Uses entries 2 and 3 of the same row, so the row needs at least four values.
			if (Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 4) {
				short addValue = Skill.skSpDamageArr[index][2];
				short multiplier = Skill.skSpDamageArr[index][3];
				damage = (short) (multiplier * skillLevel + addValue);
				return damage;
			}
		}
		return 0;
	}

	private short getEffectDamage3(byte effectNumber) {
		short index = Skill.getEffectIndex(effectNumber);
		if (index >= 0 && Skill.skSpDamageArr != null) {
			if (Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 5) {
				// Entry 4 is returned as a flat value, independent of skill level.
				return Skill.skSpDamageArr[index][4];
			}
		}
		return 0;
	}

	private short getLostMoney(byte effectNumber, MySprite sp) {
		short money = 0;
		short index = Skill.getEffectIndex(effectNumber);
		if (index >= 0 && Skill.skSpDamageArr != null) {
			if (Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 2) {
				short addValue = Skill.skSpDamageArr[index][0];
				short divisor = Skill.skSpDamageArr[index][1];
				// The enemy's enBaseData[8] is divided by entry 1, then entry 0 is added. A zero
				// divisor throws ArithmeticException.
				money = (short) (sp.enemy.enBaseData[8] / divisor + addValue);
			}
		}
		return money;
	}

	private int getTotalDamage(int totalAttack, int totalDEF) {
		// Attack 1000 against defence 2000 gives 500, and defence 0 passes the full attack
		// through.
		return totalAttack * 2000 / (totalDEF + 2000);
	}

	private int getSkillDamageOfRoleRestrain(MySprite role, MySprite enemySp, Skill sk, Tgcc tgcc) {// 技能攻击伤害
		// A non-null tgcc replaces the skill's attack, still scaled by add_atk_def.
		int totalAttack = Skill.getTotalAttack(role, sk.number, sk.level, (byte) 1) * SmsPan.add_atk_def;
		if (tgcc != null) {
			totalAttack = tgcc.getTotalAttack(role);
			totalAttack = totalAttack * SmsPan.add_atk_def;
		}

		int enemyDEF = enemySp.enemy.enBaseData[5];
		if (enemySp.addAbilitysOfBattleTemp != null) {
			enemyDEF += enemySp.addAbilitysOfBattleTemp[3];
		}
		int totalDamage = getTotalDamage(totalAttack, enemyDEF);// 基本公式伤害
		byte value = fiveElementsRestrain(Skill.getFiveElementsType(sk.number), enemySp.enemy.enFiveElements[0]);
		int value_role_fiveElements = 0;
		int value_enemy_fiveElements = enemySp.enemy.enFiveElements[1];
		byte skill_fiveElements = Skill.getFiveElementsType(sk.number);
		if(skill_fiveElements==1){
			value_role_fiveElements = role.getShowTotalPr1();
		}else if(skill_fiveElements==2){
			value_role_fiveElements = role.getShowTotalPr2(); 
		}else if(skill_fiveElements==3){
			value_role_fiveElements = role.getShowTotalPr3(); 
		}else if(skill_fiveElements==4){
			value_role_fiveElements = role.getShowTotalPr4(); 
		}else if(skill_fiveElements==5){
			value_role_fiveElements = role.getShowTotalPr5(); 
		}
		
		// A restraint result of 1 raises damage and -1 lowers it, by the role's element bonus plus
		// the enemy's element value. With 20 + 10, damage becomes 130% or 70%.
		if (value == 1) {
			totalDamage =  totalDamage * (100 + value_role_fiveElements + value_enemy_fiveElements) / 100;
		} else if (value == -1) {
			totalDamage = totalDamage * (100 - value_role_fiveElements - value_enemy_fiveElements) / 100;
		}

		// A non-positive result falls back to half of statusData[0] plus 1, so a skill hit is
		// never zero.
		if (totalDamage <= 0) {
			totalDamage = role.statusData[0] / 2 + 1;
		}
		return totalDamage;
	}
}
