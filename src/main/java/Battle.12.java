import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
	static Image img_blackBg;
	static int lostMoneyCount;

	private Animate[] avArr_specialEffect;
	
	private BloodNumber[] bloodNumberArr;

	/**
	 * Applies the secondary effect effNum of a skill at level skLevel. With isTeam the attacker is
	 * a party member whose values are in statusData, and the target is an enemy whose values are
	 * in enemy.enBaseData; otherwise the roles swap. An effect whose index is negative does
	 * nothing at all.
	 */
	private void getSpecialEffectDamage(final MySprite attackerSp, final MySprite attackedSp, final byte effNum, final byte skLevel, final int totalAttack, final int totalDamage, final int totalDEF, final boolean isTeam){
		final short effIndex = Skill.getEffectIndex(effNum);
		if(effIndex < 0)return;
		// the instant kill effect does not work on a boss
		if(effNum != 13 || !isTeam || attackedSp.enemy.isBoss != 1){
			final Animate av_specialEffect = new Animate();
			// An entry of "0" plays the default pictures; any other entry is swapped in for
			// btskex01.gf.
			if(Skill.skSpAvArr[effIndex].equals("0")){
				av_specialEffect.readFile("/battle/btex.av", "/battle/pics/", 0);
			}else{
				av_specialEffect.readFile("/battle/btex.av", "/battle/pics/", new String[]{"btskex01.gf"}, new String[]{Skill.skSpAvArr[effIndex]+".gf"}, 0);
			}
			av_specialEffect.setPosition(attackedSp.bxPosition + MyTools.getRandInt(-4, 4), attackedSp.byPosition - attackedSp.battleHeight + MyTools.getRandInt(-4, 4));
			avArr_specialEffect = MyTools.addToAniArr(avArr_specialEffect, av_specialEffect);
			int bloodNum = 0;
			// Number image 1 is used for HP; the MP effects switch it to 3.
			byte type_bloodImg = 1;
			int x_bloodNum;
			int y_bloodNum;
			
			// The attacker pays effRatio percent of its HP and the target loses that times rnHp.
			// For example, with 200 HP and effRatio 15 the attacker pays 30; with rnHp 3 the
			// target loses 90. If the target is already at 0, neither side changes.
			if (effNum == 10){
				int damageMin = getEffectDamage(effNum, skLevel);
				int damageMax = getEffectDamage2(effNum, skLevel);
				int effRatio = MyTools.getRandInt(damageMin, damageMax);
				if(isTeam){
					if(attackedSp.enemy.enBaseData[0] > 0){
						int curHp = attackerSp.statusData[3] * effRatio/100;
						final int rnHp = getEffectDamage3(effNum);
						final int bloodHp = curHp * rnHp;
						attackerSp.statusData[3] = changeValue(attackerSp.statusData[3], attackerSp.getShowTotalHPMax(), -curHp);
						attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -bloodHp);
						x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
						y_bloodNum = attackerSp.byPosition + attackerSp.yoff - attackerSp.battleHeight;
						if(curHp != 0){
							this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-curHp, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
						}
						x_bloodNum = attackedSp.bxPosition;
						y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
						if(bloodHp != 0 && type_bloodImg != 0){
							this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodHp, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
						}
					}
				}else{
					if(attackedSp.statusData[3] > 0){
						// On the enemy side the cost is taken from enBaseData[1], the cap passed
						// for HP, not from current HP.
						int curHp = attackerSp.enemy.enBaseData[1] * effRatio/100;
						final int rnHp = getEffectDamage3(effNum);
						final int bloodHp = curHp * rnHp;
						attackerSp.enemy.enBaseData[0] = changeValue(attackerSp.enemy.enBaseData[0], attackerSp.enemy.enBaseData[1], -curHp);
						attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -bloodHp);
						x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
						y_bloodNum = attackerSp.byPosition + attackerSp.yoff - attackerSp.battleHeight;
						if(curHp != 0){
							this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-curHp, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
						}
						x_bloodNum = attackedSp.bxPosition;
						y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
						if(bloodHp != 0 && type_bloodImg != 0){
							this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodHp, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
						}
					}
				}
			}
			else if(effNum == 1 || effNum == 2 || effNum == 5 || effNum == 9 || effNum == 11 || effNum == 7){
				// Integer division truncates, so a small base or percentage can give 0; then no
				// number is shown. For example, 120 attack at 25 percent gives 30.
				if(effNum == 2){
					bloodNum = totalAttack * getEffectDamage(effNum, skLevel) / 100;
				}
				else
				if(effNum == 5){
					// Part of the defence is ignored before the normal damage formula runs. For
					// example, 80 defence at 25 percent leaves 60.
					bloodNum = (totalDEF - (totalDEF * getEffectDamage(effNum, skLevel) / 100));
					bloodNum = getTotalDamage(totalAttack, bloodNum);
				}else
				if(effNum == 7){
					// This effect also slows the attacker itself, not the target, for round_add
					// rounds.
					bloodNum = totalDamage * getEffectDamage(effNum, skLevel) /100;
				}else if(effNum == 1||effNum==9){
					bloodNum = getEffectDamage(effNum, skLevel);
				}
				if(isTeam){
					// This is a percentage of the target's current HP, so it is worked out per
					// side and replaces any value set above.
					if(effNum == 11){
						bloodNum = attackedSp.enemy.enBaseData[0] * getEffectDamage(effNum, skLevel) /100;
					}else if(effNum == 7){
						final byte round_add = getEffectCycle2(effNum, skLevel);
						if(attackerSp.statusData[3] > 0){
							int add_speed = attackerSp.getShowTotalSpeed() * getEffectDamage2(effNum, skLevel) /100;
							addAbilitysOfBattleTemp(attackerSp, 4, -add_speed, round_add);
						}
					}
					if(attackedSp.enemy.enBaseData[0] > 0){
						attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -bloodNum);
					}
				}else{
					if(effNum == 11){
						bloodNum = attackedSp.statusData[3] * getEffectDamage(effNum, skLevel) /100;
					}else if(effNum == 7){
						final byte round_add = getEffectCycle2(effNum, skLevel);
						if(attackerSp.enemy.enBaseData[0] > 0){
							int add_speed = attackerSp.enemy.enBaseData[6] * getEffectDamage2(effNum, skLevel) /100;
							addAbilitysOfBattleTemp(attackerSp, 4, -add_speed, round_add);
						}
					}
					if(attackedSp.statusData[3] > 0){
						attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -bloodNum);
					}
				}
				x_bloodNum = attackedSp.bxPosition;
				y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
				if(bloodNum != 0 && type_bloodImg != 0){
					this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
				}
			}
			else if(effNum == 3 || effNum == 4){
				// The attacker gains bloodNum even when the target is already at 0; only the
				// target's loss is guarded.
				bloodNum = getEffectDamage(effNum, skLevel);
				if(isTeam){
					if(effNum == 3){
						attackerSp.statusData[3] = changeValue(attackerSp.statusData[3], attackerSp.getShowTotalHPMax(), bloodNum);
					}
					else if(effNum == 4){
						attackerSp.statusData[5] = changeValue(attackerSp.statusData[5], attackerSp.getShowTotalMPMax(), bloodNum);
						type_bloodImg = 3;
					}
					x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
					y_bloodNum = attackerSp.byPosition + attackerSp.yoff - attackerSp.battleHeight;
					if(bloodNum != 0 && type_bloodImg != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(bloodNum, 1, type_bloodImg, x_bloodNum, y_bloodNum, isTeam));
					}
					if(effNum == 3){
						if(attackedSp.enemy.enBaseData[0] > 0){
							attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -bloodNum);
						}
					}
					else if(effNum == 4){
						// The guard checks the target's MP, not its HP.
						if(attackedSp.enemy.enBaseData[2] > 0){
							attackedSp.enemy.enBaseData[2] = changeValue(attackedSp.enemy.enBaseData[2], attackedSp.enemy.enBaseData[3], -bloodNum);
						}
					}
					x_bloodNum = attackedSp.bxPosition;
					y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
					if(bloodNum != 0 && type_bloodImg != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
					}
				}else{
					if(effNum == 3){
						attackerSp.enemy.enBaseData[0] = changeValue(attackerSp.enemy.enBaseData[0], attackerSp.enemy.enBaseData[1], bloodNum);
					}else if(effNum == 4){
						attackerSp.enemy.enBaseData[2] = changeValue(attackerSp.enemy.enBaseData[2], attackerSp.enemy.enBaseData[3], bloodNum);
						type_bloodImg = 3;
					}
					x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
					y_bloodNum = attackerSp.byPosition + attackerSp.yoff - attackerSp.battleHeight;
					if(bloodNum != 0 && type_bloodImg != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(bloodNum, 1, type_bloodImg, x_bloodNum, y_bloodNum, isTeam));
					}
					if(effNum == 3){
						if(attackedSp.statusData[3] > 0){
							attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -bloodNum);
						}
					}
					else if(effNum == 4){
						if(attackedSp.statusData[5] > 0){
							attackedSp.statusData[5] = changeValue(attackedSp.statusData[5], attackedSp.getShowTotalMPMax(), -bloodNum);
						}
					}
					x_bloodNum = attackedSp.bxPosition;
					y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
					if(bloodNum != 0 && type_bloodImg != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
					}
				}
			}else if(effNum == 8){
				// Lowers the target's attack by a percentage for round_add rounds. An enemy's
				// attack is read from enBaseData[4], its defence from [5] and its speed from [6].
				final byte round_add = getEffectCycle(effNum, skLevel);
				int add_atk = 0;
				if(isTeam){
					if(attackedSp.enemy.enBaseData[0] > 0){
						add_atk = attackedSp.enemy.enBaseData[4] * getEffectDamage(effNum, skLevel) /100;
						addAbilitysOfBattleTemp(attackedSp, 2, -add_atk, round_add);
					}
				}else{
					if(attackedSp.statusData[3] > 0){
						add_atk = attackedSp.getShowTotalAtk() * getEffectDamage(effNum, skLevel) /100;
						addAbilitysOfBattleTemp(attackedSp, 2, -add_atk, round_add);
					}
				}
			}else if(effNum == 6){
				// drains HP and MP from the target to the attacker
				bloodNum = getEffectDamage(effNum, skLevel);
				if(isTeam){
					// The same amount goes to both HP and MP. The MP number is drawn 5 pixels
					// lower so the two numbers do not sit on top of each other.
					attackerSp.statusData[3] = changeValue(attackerSp.statusData[3], attackerSp.getShowTotalHPMax(), bloodNum);
					attackerSp.statusData[5] = changeValue(attackerSp.statusData[5], attackerSp.getShowTotalMPMax(), bloodNum);
					x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
					y_bloodNum = attackerSp.byPosition + attackerSp.yoff - attackerSp.battleHeight;
					if(bloodNum != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(bloodNum, 1, 1, x_bloodNum, y_bloodNum, isTeam));
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(bloodNum, 1, 3, x_bloodNum, y_bloodNum + 5, isTeam));
					}
					// Only the HP check guards the target; its MP is drained whenever its HP is
					// above 0.
					if(attackedSp.enemy.enBaseData[0] > 0){
						attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -bloodNum);
						attackedSp.enemy.enBaseData[2] = changeValue(attackedSp.enemy.enBaseData[2], attackedSp.enemy.enBaseData[3], -bloodNum);
					}
					x_bloodNum = attackedSp.bxPosition;
					y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
					if(bloodNum != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, 3, x_bloodNum, y_bloodNum + 5, !isTeam));
					}
				}else{
					attackerSp.enemy.enBaseData[0] = changeValue(attackerSp.enemy.enBaseData[0], attackerSp.enemy.enBaseData[1], bloodNum);
					attackerSp.enemy.enBaseData[2] = changeValue(attackerSp.enemy.enBaseData[2], attackerSp.enemy.enBaseData[3], bloodNum);
					x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
					y_bloodNum = attackerSp.byPosition + attackerSp.yoff - attackerSp.battleHeight;
					if(bloodNum != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(bloodNum, 1, 1, x_bloodNum, y_bloodNum, isTeam));
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(bloodNum, 1, 3, x_bloodNum, y_bloodNum + 5, isTeam));
					}
					if(attackedSp.statusData[3] > 0){
						attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -bloodNum);
						attackedSp.statusData[5] = changeValue(attackedSp.statusData[5], attackedSp.getShowTotalMPMax(), -bloodNum);
					}
					x_bloodNum = attackedSp.bxPosition;
					y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
					if(bloodNum != 0){
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
						this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, 3, x_bloodNum, y_bloodNum + 5, !isTeam));
					}
				}
			}else if(effNum == 12){
				// stops the target for some rounds and resets its action timers
				final byte round_add = getEffectCycle(effNum, skLevel);
				if(isTeam){
					if(attackedSp.enemy.enBaseData[0] > 0){
						// The stop is only set on a living target, but the timer reset and the
						// decrement below always run.
						attackedSp.round_stop = round_add;
					}
				}else{
					if(attackedSp.statusData[3] > 0){
						attackedSp.round_stop = round_add;
					}
				}
				attackedSp.startTime_battleCommand = 0L;
				attackedSp.curTime_battleCommand1 = 0;
				attackedSp.curTime_battleCommand = 0;
				attackedSp.totalTime_battleCommand = 0;
				attackedSp.startTime_battleAction = 0L;
				attackedSp.curTime_battleAction1 = 0;
				attackedSp.curTime_battleAction = 0;
				attackedSp.totalTime_battleAction = 0;
				attackedSp.state_battleCount = 0;
				// The stop lasts one less than getEffectCycle returns. For example, 3 leaves
				// round_stop at 2.
				attackedSp.round_stop--;
			}else if(effNum == 13){
				if(isTeam){
					if(attackedSp.enemy.enBaseData[0] > 0){
						// The whole remaining HP is shown as the damage number.
						bloodNum = attackedSp.enemy.enBaseData[0];
						attackedSp.enemy.enBaseData[0] = 0;
					}
				}else{
					if(attackedSp.statusData[3] > 0){
						bloodNum = attackedSp.statusData[3];
						attackedSp.statusData[3] = 0;
					}
				}
				x_bloodNum = attackedSp.bxPosition;
				y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
				if(bloodNum != 0){
					this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-bloodNum, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
				}
			}else if(effNum == 14){
				// Only a party attack can take money, and only once per enemy, through
				// isLostMoney. lostMoneyCount is static, so it counts across all battles until
				// something resets it.
				if(isTeam && attackedSp.enemy.enBaseData[0] > 0 && !attackedSp.isLostMoney){
					int add_money = getLostMoney(effNum, attackedSp);
					GameData.addMoney(add_money);
					attackedSp.isLostMoney = true;
					lostMoneyCount++;
				}
			}else if(effNum == 15){
				final byte round_add = getEffectCycle(effNum, skLevel);
				// Unlike the other stat effects, this lowers stat 0 by a flat amount, not by a
				// percentage.
				bloodNum = getEffectDamage(effNum, skLevel);
				if(isTeam){
					if(attackedSp.enemy.enBaseData[0] > 0){
						addAbilitysOfBattleTemp(attackedSp, 0, -bloodNum, round_add);
					}
				}else{
					if(attackedSp.statusData[3] > 0){
						addAbilitysOfBattleTemp(attackedSp, 0, -bloodNum, round_add);
					}
				}
			}else if(effNum == 16){
				final byte round_add = getEffectCycle(effNum, skLevel);
				if(isTeam){
					if(attackerSp.statusData[3] > 0){
						int add_atk = getEffectDamage(effNum, skLevel) * attackerSp.getShowTotalAtk() /100;
						addAbilitysOfBattleTemp(attackerSp, 2, add_atk, round_add);
					}
				}else{
					if(attackerSp.enemy.enBaseData[0] > 0){
						int add_atk = getEffectDamage(effNum, skLevel) * attackerSp.enemy.enBaseData[4] /100;
						addAbilitysOfBattleTemp(attackerSp, 2, add_atk, round_add);
					}
				}
			}else if(effNum == 17){
				final byte round_add = getEffectCycle(effNum, skLevel);
				if(isTeam){
					if(attackedSp.enemy.enBaseData[0] > 0){
						int add_def = getEffectDamage(effNum, skLevel) * attackedSp.enemy.enBaseData[5] /100;
						addAbilitysOfBattleTemp(attackedSp, 3, add_def, round_add);
					}
				}else{
					if(attackedSp.statusData[3] > 0){
						int add_def = getEffectDamage(effNum, skLevel) * attackedSp.getShowTotalDef() /100;
						addAbilitysOfBattleTemp(attackedSp, 3, add_def, round_add);
					}
				}
			}else if(effNum == 18){
				final byte round_add = getEffectCycle(effNum, skLevel);
				// Only party attackers get the dodge bonus; for enemies this effect does nothing
				// beyond the animation.
				if(isTeam && attackerSp.statusData[3] > 0){
					int add_dodge = getEffectDamage(effNum, skLevel) * attackerSp.getShowTotalDodge() /100;
					addAbilitysOfBattleTemp(attackerSp, 5, add_dodge, round_add);
				}
			}else if(effNum == 19){
				final byte round_add = getEffectCycle(effNum, skLevel);
				if(isTeam){
					if(attackerSp.statusData[3] > 0){
						int add_speed = getEffectDamage(effNum, skLevel) * attackerSp.getShowTotalSpeed() /100;
						addAbilitysOfBattleTemp(attackerSp, 4, add_speed, round_add);
					}
				}else{
					if(attackerSp.enemy.enBaseData[0] > 0){
						int add_speed = getEffectDamage(effNum, skLevel) * attackerSp.enemy.enBaseData[6] /100;
						addAbilitysOfBattleTemp(attackerSp, 4, add_speed, round_add);
					}
				}
			}
		}
	}
	/**
	 * Tiles the black background image over a w by h area, starting at x, y. The image is loaded
	 * once and then cached. If the pool returns null, nothing is drawn and the load is tried again
	 * on the next call.
	 */
	private static void drawBlackBg(final Graphics g, final int x, final int y, final int w, final int h) {
		if(img_blackBg == null){
			img_blackBg = Pool.getImageFromPool("/battle/blackbg01.png", 0);
		}
		if(img_blackBg != null){
			// The count rounds up, so the last column can overhang the area. For example, w 50
			// with a 16 pixel tile gives 4 columns covering 64 pixels.
			final int wCount = w / img_blackBg.getWidth() + ((w % img_blackBg.getWidth() == 0) ? 0 : 1);
			final int hCount = h / img_blackBg.getHeight() + ((h % img_blackBg.getHeight() == 0) ? 0 : 1);
			for(byte i = 0; i < wCount; i++){
				for(byte j = 0; j < hCount; j++){
					final int x1 = x + img_blackBg.getWidth() * i;
					final int y1 = y + img_blackBg.getHeight() * j;
					g.drawImage(img_blackBg, x1, y1, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
	
}
