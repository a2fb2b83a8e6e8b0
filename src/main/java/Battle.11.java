import javax.microedition.lcdui.Graphics;

public final class Battle {

	private boolean cityShock;

	MySprite[] enemySprite;

	MySprite[] roles;

	private BloodNumber[] bloodNumberArr;

	private boolean isPlayExtraAv;

	private Animate[] avArr_specialEffect;

	private boolean spectialEffectCityShock;

	private Animate av_extra;

	/**
	 * 检测技能伤害
	 */
	private void getDamageEnemyUseSkill(MySprite s, int sk_num, int totalNum, int curNum) {
		if (s == null || totalNum == 0 || curNum == 0) {
			return;
		}
		short sk_num_index = Skill.getSkNumberIndex(sk_num);
		if (sk_num_index < 0) {
			return;
		}
		// Skill level is a tenth of enBaseData[9], capped at 6, so 47 gives 4 and 85 gives 6.
		byte skillLevel = (byte) (s.enemy.enBaseData[9] / 10);
		if (skillLevel > 6) {
			skillLevel = 6;
		}
		// 伤害技能
		if (Skill.getSkillType(sk_num)[0] == 1) {
			int damage = 0;
			byte type_bloodImg = 1;
			int test2 = Skill.getTotalAttack(s, (byte) sk_num, skillLevel,
					(byte) 2);
			for (byte a = 0; s.targetIndex != null && a < s.targetIndex.length; a++) {
				type_bloodImg = 1;
				getBattleDodge(this.roles[s.targetIndex[a]]);
				if (!this.roles[s.targetIndex[a]].dodgeSuccess) {
					int test1 = (this.roles[s.targetIndex[a]]
							.getBattleTotalDef() * SmsPan.add_atk_def);
					damage = getSkillDamageOfEnemyRestrain(s,
							this.roles[s.targetIndex[a]], sk_num, test2);
					// Splits the damage across hits by integer arithmetic, multiplying first so
					// small shares survive: 90 * 1 / 3 gives 30. The early return on zero counts
					// keeps this from dividing by zero.
					damage = damage * curNum / totalNum;
					roles[s.targetIndex[a]].isATKed = true;
					this.addAtkedAv(this.roles[s.targetIndex[a]]);
					this.roles[s.targetIndex[a]].statusData[3] = changeValue(
							this.roles[s.targetIndex[a]].statusData[3],
							this.roles[s.targetIndex[a]].getShowTotalHPMax(),
							-damage);
				} else {
					type_bloodImg = 0;
				}
				int x_bloodNum = this.roles[s.targetIndex[a]].bxPosition;
				int y_bloodNum = this.roles[s.targetIndex[a]].byPosition
						- this.roles[s.targetIndex[a]].battleHeight;
				// A hit that deals zero damage shows no number, while a dodge always shows a zero.
				if (damage != 0 && type_bloodImg != 0) {
					bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
							new BloodNumber(-damage, (byte) 1,
									type_bloodImg, x_bloodNum, y_bloodNum, true));
				} else if (type_bloodImg == 0) {
					bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
							new BloodNumber(0, (byte) 1,
									type_bloodImg, x_bloodNum, y_bloodNum, true));
				}
			}
		}
	}

	private Skill getCurDrawTgccSkill(MySprite s, int number) {
		if (s.choosedTgccOfBattle != null) {
			Skill[] sks = s.choosedTgccOfBattle.getTgccSkills(s);
			if (sks != null) {
				for (byte i = 0; i < sks.length; i++) {
					// The first skill with a matching number wins, and null means none matched.
					if (sks[i].number == number) {
						return sks[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * 更新一下现有精灵的时间值
	 */
	public void updataSpriteTimes() {
		// One index walks roles first, then enemies at i minus roles.length. The byte counter
		// keeps both arrays together below 128 entries.
		for (byte i = 0; i < this.roles.length + this.enemySprite.length; i++) {
			if (i < this.roles.length) {
				// Only living sprites are updated. Which timer is saved and restarted depends on
				// whether state_battleCount is zero.
				if (this.roles[i].statusData[3] > 0) {
					if (this.roles[i].state_battleCount == 0) {
						this.roles[i].curTime_battleCommand1 = this.roles[i].curTime_battleCommand;
						this.roles[i].startTime_battleCommand = 0L;
					} else {
						this.roles[i].curTime_battleAction1 = this.roles[i].curTime_battleAction;
						this.roles[i].startTime_battleAction = 0L;
					}
				}
			} else {
				if (this.enemySprite[i - this.roles.length].enemy.enBaseData[0] > 0) {
					if (this.enemySprite[i - this.roles.length].state_battleCount == 0) {
						this.enemySprite[i - this.roles.length].curTime_battleCommand1 = this.enemySprite[i
								- this.roles.length].curTime_battleCommand;
						this.enemySprite[i - this.roles.length].startTime_battleCommand = 0L;
					} else {
						this.enemySprite[i - this.roles.length].curTime_battleAction1 = this.enemySprite[i
								- this.roles.length].curTime_battleAction;
						this.enemySprite[i - this.roles.length].startTime_battleAction = 0L;
					}
				}
			}
		}
	}

	/**
	 * 获取特殊效果 攻击者正在攻击的技能或非主动技能，技能编号，攻击者，真投技
	 */
	private void getSpecialEffect(Skill sk, int sk_num, MySprite attacker,
			Tgcc curChoosedTgcc) {
		// 当前选择的技能是否拥有特殊效果
		short sk_index = Skill.getSkNumberIndex(sk_num);
		if (sk_index < 0 || Skill.skSpArr[sk_index] <= 0) {
			return;
		}
		// 得到命中率
		byte odds = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
		// Without a skill object, as on the enemy side, level 3 is used.
		byte level = 3;
		if (sk != null) {
			level = sk.level;
		}
		if (odds <= getEffectOdds(Skill.skSpArr[sk_index], level)) {
			this.isPlayExtraAv = true;
			// 开始读取要播放的av像
			if (av_extra == null) {
				av_extra = new Animate();
				av_extra.readFile("/battle/btskst.av", "/battle/pics/", 0);
			}
			if (sk != null) {
				// 我方发动技能
				int test3 = (Skill.getTotalAttack(attacker, sk.number,
						sk.level, (byte) 1) * SmsPan.add_atk_def);
				if (curChoosedTgcc != null) {// 如果是 真投技，使用真投技的攻击力
					test3 = (curChoosedTgcc.getTotalAttack(attacker) * SmsPan.add_atk_def);
				}
				for (byte i = 0; sk.targetIndex != null
						&& i < sk.targetIndex.length; i++) {
					// 获取敌方的防御力
					int test2 = (this.enemySprite[sk.targetIndex[i] - 10].enemy.enBaseData[5]);
					if (this.enemySprite[sk.targetIndex[i] - 10].addAbilitysOfBattleTemp != null) {
						test2 += this.enemySprite[sk.targetIndex[i] - 10].addAbilitysOfBattleTemp[3];
					}
					int test1 = getSkillDamageOfRoleRestrain(
							attacker,
							this.enemySprite[sk.targetIndex[i] - 10], sk,
							curChoosedTgcc);
					this.getSpecialEffectDamage(
							attacker,
							this.enemySprite[sk.targetIndex[i] - 10],
							Skill.skSpArr[sk_index], sk.level, test3, test1,
							test2, true);
					this.spectialEffectCityShock = true;
					cityShock = true;
				}
			} else {
				// 敌方发动技能
				int test3 = Skill.getTotalAttack(attacker, (byte) sk_num,
						level, (byte) 2);
				for (byte a = 0; attacker.targetIndex != null
						&& a < attacker.targetIndex.length; a++) {
					int test2 = (this.roles[attacker.targetIndex[a]]
							.getBattleTotalDef() * SmsPan.add_atk_def);
					int test1 = getSkillDamageOfEnemyRestrain(attacker,
							this.roles[attacker.targetIndex[a]], sk_num, test3);
					this.getSpecialEffectDamage(attacker,
							this.roles[attacker.targetIndex[a]],
							Skill.skSpArr[sk_index], level, test3, test1, test2,
							false);
				}
			}
		}
	}

	/**
	 * 画出特殊效果的av
	 */
	private boolean drawSpecialEffect(Graphics g) {

		// 画特殊效果
		boolean isOver = false;
		byte i;
		for (i = 0; this.avArr_specialEffect != null
				&& i < this.avArr_specialEffect.length; i++) {
			if (this.avArr_specialEffect[i] != null) {
				this.avArr_specialEffect[i].paint(g);
				// The last frame is painted once before its slot is cleared. Other frames advance
				// only on even thread steps, at half the thread rate.
				if (this.avArr_specialEffect[i].getFrame() >= this.avArr_specialEffect[i]
						.getFrameLength() - 1) {
					this.avArr_specialEffect[i] = null;
				} else {
					if (SceneCanvas.self.threadStep % 2 == 0) {
						this.avArr_specialEffect[i].nextFrame(false);
					}
				}
			}
		}
		// 如果全部完成将av数组置为null
		boolean playOver = true;
		for (i = 0; this.avArr_specialEffect != null
				&& i < this.avArr_specialEffect.length; i++) {
			if (this.avArr_specialEffect[i] != null) {
				playOver = false;
				break;
			}
		}
		// A null or fully cleared array counts as finished. The pool is cleared only at that
		// point.
		if (playOver) {
			this.avArr_specialEffect = null;
			isOver = true;
			if (Config.isClearPool) {
				Pool.clearAll();
			}
		}
		return isOver;
	}

}
