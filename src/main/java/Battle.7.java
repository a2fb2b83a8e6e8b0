import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;

public final class Battle
{
	boolean				autoBattle;							// 自动战斗
	static byte			bState;								// 战斗中的多种状态
	static byte			comState;							// 战斗中选择命令时的状态

	private MySprite	curEnemy;							// 当前进行战斗计算的敌将
	MySprite			curRole;							// 当前进行战斗计算的主将
	private MySprite	curShowBigFaceRole;
	static byte			menuIndex;
	MySprite[]			enemySprite;						// 敌将
	MySprite[]			roles;								// 主将

	/***************** 战斗结果相关 ****************************/
	ColorfulText		battleOverInfo;						// 战斗结果信息
	short[][]			lvOfBattleOver;						// 战斗结束后的等级 (等级之前，增长后)
	boolean				bossBattle;
	private boolean		isAskBuyLvLimit;
	private boolean		isAskRevival;
	private String[][]	strArr_LvUpInfo;					// 每个主将的升级信息
	private short[]		index_infoShow;						// 正要显示的字符
	private long[]		time_curInfoShow;

	byte				state;								// （游戏中的不同状态：战斗状态、任务中...）
	private int			bg2X;

	private boolean		turnTimerOn;
	private boolean		turnTimerOnAnimalPlay;

	/**
	 * 生成战斗结束信息：经验、升级、银两和掉落
	 */
	private void initBattleOverInfo()
	{
		if (bState == 5)
		{
			// Story battles grant no rewards, and this return also skips setBattleOverInfo.
			if (SceneCanvas.self.game.eventManager.storyBattle) return;
			/** 计算战斗中获得的经验 */
			SystemPan.baseNumber = new int[roles.length];
			SystemPan.addNumber = new int[roles.length];
			byte i;
			SystemPan.isNumChangingOver = new boolean[roles.length];
			for (i = 0; SystemPan.isNumChangingOver != null && i < SystemPan.isNumChangingOver.length; i++)
			{
				// Defaults to true so roles that gain nothing show no counting animation. Only
				// roles that gain exp and have a level-up slot are set back to false below.
				SystemPan.isNumChangingOver[i] = true;
			}

			SystemPan.tempAddNumber = new int[roles.length];
			SystemPan.arrow3OffY = new short[roles.length];
			// The level-up animations are loaded once and reused across battles. Slot i belongs to
			// role i.
			if (SystemPan.arrow03 == null)
			{
				SystemPan.arrow03 = Pool.getImageFromPool("/sys/arrow03.png", 0);
				SystemPan.levelup01 = new Animate[10];
				for (i = 0; i < SystemPan.levelup01.length; i++)
				{
					SystemPan.levelup01[i] = new Animate();
					SystemPan.levelup01[i].readFile("/sys/levelup01.av", "/sys/pics", 0);
					SystemPan.levelup01[i].visible = false;
				}
			}
			/* 存老数据。 下面变了 */
			int[] is = { roles.length, 2 };
			// Same as new short[roles.length][2]. Each row is {level before, level after}. Roles
			// skipped below keep {0, 0}.
			lvOfBattleOver = (short[][]) Array.newInstance(short.class, is);
			/* 算经验 */
			int multipleOfExp = SmsPan.dbExp[2] * 100 + Task.addValueOfSuccess(13);// 双倍经验、经验加成等
			for (i = 0; i < roles.length; i++)
			{
				// Roles at the level cap gain nothing unless the cap was bought. Dead roles gain
				// nothing unless training is on.
				if (!SmsPan.isBuyLvLimit && roles[i].statusData[0] >= SmsPan.lvLimit) continue;
				if (roles[i].statusData[3] <= 0 && !SmsPan.dbTraining) continue;

				/* 等级差相差比例 */
				int exp = 0;
				for (byte j = 0; enemySprite != null && j < enemySprite.length; j++)
				{
					int addPercentOfLvDifference = addPercentOfLvDifference(roles[i].statusData[0],
							enemySprite[j].enemy.enBaseData[9]);
					exp += enemySprite[j].enemy.enBaseData[7] * addPercentOfLvDifference / 100;
				}

				if (exp > 0)
				{
					// Scales by the percentage, then rounds down to even. For example exp 51 at
					// 100 gives 5100 / 100 = 51, then 51 / 2 * 2 = 50.
					exp = exp * multipleOfExp / 100 / 2 * 2;// 取偶数
					roles[i].statusData[1] += exp;
					SystemPan.addNumber[i] = exp;

					if (SystemPan.levelup01 != null && SystemPan.levelup01[i] != null)
					{
						SystemPan.levelup01[i].setFrame(0);
						SystemPan.levelup01[i].visible = true;
						SystemPan.isNumChangingOver[i] = false;
					}
					SystemPan.isNumberChanging = true;
					/* 升级 */
					short lvUpBeforeLV = (short) roles[i].statusData[0];
					lvOfBattleOver[i][0] = lvUpBeforeLV;
					// One battle can raise several levels. Each pass spends the current threshold
					// and then loads the next one. getNextExp must return a positive value or this
					// loop never ends.
					while (roles[i].statusData[1] >= roles[i].statusData[2])
					{
						roles[i].statusData[0]++;
						GameData.addScore(1, 1, 0);
						roles[i].statusData[1] -= roles[i].statusData[2];
						roles[i].statusData[2] = getNextExp(roles[i].statusData[0]);
					}
					lvOfBattleOver[i][1] = (short) roles[i].statusData[0];
					// Number of levels gained in this battle. Level-up text is built only when it
					// is positive.
					byte vary = (byte) (roles[i].statusData[0] - lvUpBeforeLV);
					if (vary > 0)
					{
						// These arrays are created lazily, once, sized to the party.
						if (strArr_LvUpInfo == null)
						{
							strArr_LvUpInfo = new String[roles.length][];
							index_infoShow = new short[roles.length];
							time_curInfoShow = new long[roles.length];
						}
						String str_lvUpInfo = Task.roleUpDate2(roles[i], vary);
						strArr_LvUpInfo[i] = Tools.splitStr(str_lvUpInfo, "，", 100);
					}
				}
			}
			// Runs after every role's exp and level are final.
			GameData.updateRoleData(roles);
			// 算银两
			int money = 0;
			short levelRan = 0;
			for (i = 0; i < roles.length; i++)
			{
				for (byte j = 0; enemySprite != null && j < enemySprite.length; j++)
				{
					int addPercentOfLvDifference = addPercentOfLvDifference(roles[i].statusData[0],
							enemySprite[j].enemy.enBaseData[9]);
					// Each enemy's money is added once per role, scaled by that role's level
					// difference. The division below turns this into an average over roles.
					money += enemySprite[j].enemy.enBaseData[8] * addPercentOfLvDifference / 100;
					levelRan += addPercentOfLvDifference;
				}
			}
			// Requires at least one role.
			money /= roles.length;
			StringBuffer bf = new StringBuffer();
			if (money > 0)
			{
				int multipleOfMoney = Task.addValueOfSuccess(15);
				// The bonus is added on top of 100 percent. For example a bonus of 50 turns 200
				// into 150 * 200 / 100 = 300.
				money = (multipleOfMoney + 100) * money / 100;
				if (multipleOfMoney > 100)
				{
					bf.append("银两+").append(money).append("（").append(Game.getMoneyStr(multipleOfMoney + 100)).append("倍）");
				}
				else
				{
					bf.append("银两+").append(money);
				}
				battleOverInfo.addText(bf.toString(), null, 16777215);
				GameData.addMoney(money);
			}

			/************ 获取随机装备 ***********/
			Item.readItemData();
			// Average of the per-pair level-difference percentages. This needs at least one enemy
			// and one role.
			levelRan /= enemySprite.length * roles.length;// 此值为敌将和玩家平均等级差幅度
			boolean pointOutEquipOverStep = false;
			for (i = 0; enemySprite != null && i < enemySprite.length; i++)
			{
				byte j = 0;
				// j advances only while the bag has room. A full bag ends this enemy's equipment
				// drops.
				while (enemySprite[i].enemy.enEq != null && j < enemySprite[i].enemy.enEq.length)
				{
					if (GameData.getEquipSum() < GameData.equipBoxSum)
					{
						boolean addEquip = false;
						if (enemySprite[i].enemy.enEqRnd != null && j < enemySprite[i].enemy.enEqRnd.length)
						{
							int gl = enemySprite[i].enemy.enEqRnd[j];
							gl = percentToAmend(gl, levelRan);
							// rnd is 0..999, so gl reads as a chance out of 1000. Because the test
							// uses <=, a gl of 0 still drops when rnd is 0.
							int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 1000;
							if (rnd <= gl) addEquip = true;
							else addEquip = false;
						}
						if (addEquip)
						{
							short equipNumberIndex = Equip.getEqNumberIndex(enemySprite[i].enemy.enEq[j]);
							if (equipNumberIndex >= 0)
							{
								int rand = MyTools.getRandInt(1, 1000);
								if (SmsPan.buyGTimes > 0)
								{
									rand *= 2;
								}
								if (rand <= Equip.eqPro[0] * 10 || rand <= (Equip.eqPro[0] + Equip.eqPro[1]) * 10
										|| rand <= (Equip.eqPro[0] + Equip.eqPro[1] + Equip.eqPro[2]) * 10)
								{
								}

								byte rank = 1;
								String tipInfo = "获得" + Equip.eqNameArr[equipNumberIndex] + "("
										+ Equip.prefixOfRank[0] + ")";
								if (rank == 1)
								{
									tipInfo = "<0x000000-0xffffff>获得" + Equip.eqNameArr[equipNumberIndex] + "("
											+ Equip.prefixOfRank[0] + ")</>";
								}
								GameData.addEquipToBag(enemySprite[i].enemy.enEq[j], rank);
								battleOverInfo.addText(tipInfo, null, Equip.wordsColor[0]);
							}
						}
						j++;
					}
					else
					{
						// The full-bag message is added only once for the whole battle.
						if (!pointOutEquipOverStep)
						{
							battleOverInfo.addText("包裹中装备格子不够，请及时清理", null, 16777215);
						}
						pointOutEquipOverStep = true;
						break;
					}
				}

				// 获得道具
				for (j = 0; enemySprite[i].enemy.enIt != null && j < enemySprite[i].enemy.enIt.length; j++)
				{
					short itemNumberIndex = Item.getItemNumberIndex(enemySprite[i].enemy.enIt[j]);
					if (itemNumberIndex >= 0)
					{
						boolean isAllow = false;
						// Type 4 items drop only while an active task (state 1) still needs more
						// of them. Type 7 items drop only if none is held.
						if (Item.itemType[itemNumberIndex] == 4)
						{
							for (byte k = 0; GameData.tasks != null && k < GameData.tasks.length; k++)
							{
								if (GameData.tasks[k].state == 1)
								{
									int[][] getItems = Task.getCompleteConditions_Arr2(GameData.tasks[k].number, 2);
									if (getItems != null)
									{
										for (byte p = 0; p < getItems.length; p++)
										{
											if (getItems[p][0] == enemySprite[i].enemy.enIt[j]
													&& Item.getItemCount(getItems[p][0]) < getItems[p][1])
											{
												isAllow = true;
											}
										}
									}
								}
							}
						}
						else if (Item.itemType[itemNumberIndex] == 7)
						{
							if (Item.getItemCount(enemySprite[i].enemy.enIt[j]) <= 0)
							{
								isAllow = true;
							}
						}
						else
						{
							isAllow = true;
						}

						if (isAllow)
						{
							boolean addItem = false;
							if (enemySprite[i].enemy.enItRnd != null && j < enemySprite[i].enemy.enItRnd.length)
							{
								int gl = enemySprite[i].enemy.enItRnd[j];
								gl = percentToAmend(gl, levelRan);
								int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 1000;
								if (rnd <= gl) addItem = true;
								else addItem = false;
							}
							// Types 4 and 7 are added even when the item bag is full.
							if (addItem
									&& (Item.getItemSum() < GameData.itemBoxSum
											|| Item.itemType[itemNumberIndex] == 4 || Item.itemType[itemNumberIndex] == 7))
							{
								Item.addItemToBag(enemySprite[i].enemy.enIt[j], 1);
								battleOverInfo.addText("获得" + Item.itemLib[itemNumberIndex], null, 16777215);
							}
						}
					}
				}
			}
		}
		else
		{
			battleOverInfo.addText("战斗失败", null, 0x373737);
			if (!bossBattle && !SceneCanvas.self.game.eventManager.storyBattle)
			{
				boolean update = false;
				if (update) GameData.updateRoleData(roles);
				battleOverInfo.addText("回程", null, 0x373737);
			}
		}
		setBattleOverInfo(battleOverInfo);
	}

	public void run(Graphics g)
	{
		if (state == 1)
		{
			if (bState == 1)
			{
				boolean isBattleOver = false;
				int roleTotalHP = 0;
				byte i;
				for (i = 0; i < roles.length; i++)
				{
					roleTotalHP += roles[i].statusData[3];
				}
				// Loss is checked before win. If both sides are at 0 HP, the win check below
				// overrides bState to 5.
				if (roleTotalHP <= 0)
				{
					isAskRevival = false;
					bState = 6;
					isBattleOver = true;
					battleRecover();
					Main.self.playMusic(GameData.BATTLE_LOSE, 1, Config.musicVolumn);
				}

				int enemyTotalHP = 0;
				for (i = 0; i < enemySprite.length; i++)
				{
					enemyTotalHP += enemySprite[i].enemy.enBaseData[0];
				}
				if (enemyTotalHP <= 0)
				{
					isAskBuyLvLimit = false;
					bState = 5;
					isBattleOver = true;
					Main.self.playMusic(GameData.BATTLE_WIN, 1, Config.musicVolumn);
				}

				// Roles use i below roles.length and enemies use i - roles.length. Every branch
				// that fires breaks, so at most one sprite acts per frame.
				for (i = 0; !isBattleOver && i < roles.length + enemySprite.length; i++)
				{
					/* 主动出击 */
					if (i < roles.length)
					{
						this.curEnemy = null;
						if (roles[i].statusData[3] > 0)
						{
							if (roles[i].state_battleCount == 0)
							{
								/************* 战斗前准备工作 *******************/
								if (roles[i].startTime_battleCommand == 0)
								{
									roles[i].startTime_battleCommand = System.currentTimeMillis();
									roles[i].totalTime_battleCommand = getTime(roles[i].getBattleTotalSpeed());
								}
								/************* 时间开始计时 ****************/
								roles[i].curTime_battleCommand = roles[i].curTime_battleCommand1
										+ (int) (System.currentTimeMillis() - roles[i].startTime_battleCommand);
								if (roles[i].curTime_battleCommand >= roles[i].totalTime_battleCommand)// 到时间计算当前时间与总计时间
								{
									roles[i].curTime_battleCommand = roles[i].totalTime_battleCommand;
									updataSpriteTimes();
									// When the bar first fills, turn effects run and the frame
									// ends if any showed. On the next frame the flag is cleared
									// and the command proceeds.
									if (!roles[i].needShowAddAbilitysOfHpMp)
									{
										boolean isHave = changeTurnEffect(roles[i], true);
										if (isHave)
										{
											roles[i].needShowAddAbilitysOfHpMp = true;
											break;
										}
									}
									else
									{
										roles[i].needShowAddAbilitysOfHpMp = false;
									}
									/**************** 可以进行战斗命令 ******************************/
									if (roles[i].round_stop <= 0)
									{
										curRole = roles[i];
										curShowBigFaceRole = curRole;
										if (autoBattle)
										{
											autoBattle();
										}
										else
										{
											menuIndex = curRole.index_choosedBattleMenu;
											setMenu();
											bState = 2;
											comState = 0;
											if (SceneCanvas.self.game.eventManager.eventBattle)
											{
												SceneCanvas.self.game.eventManager.nextScript(0, 25);
											}
										}
									}
									else
									{
										// A stopped sprite has its timers zeroed, so its bar
										// restarts from empty.
										roles[i].startTime_battleCommand = 0;
										roles[i].curTime_battleCommand1 = roles[i].curTime_battleCommand = roles[i].totalTime_battleCommand = 0;
										SceneCanvas.self
												.showAlert(roles[i].name + "停止行动", true);
									}
									stop(roles[i]);
									break;
								}
							}
							else
							{
								if (roles[i].startTime_battleAction == 0)
								{
									roles[i].startTime_battleAction = System.currentTimeMillis();
								}
								roles[i].curTime_battleAction = roles[i].curTime_battleAction1
										+ (int) (System.currentTimeMillis() - roles[i].startTime_battleAction);
								if (roles[i].curTime_battleAction >= roles[i].totalTime_battleAction)
								{
									roles[i].curTime_battleAction = roles[i].totalTime_battleAction;
									updataSpriteTimes();
									curRole = roles[i];
									curShowBigFaceRole = curRole;
									// Action 5 goes to the animal sequence (bState 7) and action 4
									// goes to bState 9. Everything else uses the normal action
									// state 3.
									if (curRole.playerNextAct == 5)
									{
										loadAnimalResource(curRole);
										bState = 7;
										turnTimerOnAnimalPlay = true;
										bg2X = 0;
										break;
									}
									if (curRole.playerNextAct == 4)
									{
										bState = 9;
										break;
									}
									loadResource(curRole, true);
									bState = 3;
									turnTimerOn = true;
									break;
								}
							}
						}
					}
					/* 反击 */
					else
					{
						curRole = null;
						if (enemySprite[i - roles.length].enemy.enBaseData[0] > 0)
						{
							if (enemySprite[i - roles.length].state_battleCount == 0)
							{
								if (enemySprite[i - roles.length].startTime_battleCommand == 0)
								{
									enemySprite[i - roles.length].startTime_battleCommand = System.currentTimeMillis();
									enemySprite[i - roles.length].totalTime_battleCommand = getTime(enemySprite[i
											- roles.length].enemy.enBaseData[6]);
								}
								// Same timer scheme as the roles, with speed taken from
								// enBaseData[6].
								enemySprite[i - roles.length].curTime_battleCommand = enemySprite[i - roles.length].curTime_battleCommand1
										+ (int) (System.currentTimeMillis() - enemySprite[i - roles.length].startTime_battleCommand);
								if (enemySprite[i - roles.length].curTime_battleCommand >= enemySprite[i - roles.length].totalTime_battleCommand)
								{
									enemySprite[i - roles.length].curTime_battleCommand = enemySprite[i - roles.length].totalTime_battleCommand;
									updataSpriteTimes();
									if (!enemySprite[i - roles.length].needShowAddAbilitysOfHpMp)
									{
										boolean isHave = changeTurnEffect(enemySprite[i - roles.length], false);
										if (isHave)
										{
											enemySprite[i - roles.length].needShowAddAbilitysOfHpMp = true;
											break;
										}
									}
									else
									{
										enemySprite[i - roles.length].needShowAddAbilitysOfHpMp = false;
									}

									/**************** 可以进行战斗命令 ****************/
									if (enemySprite[i - roles.length].round_stop <= 0)
									{
										curEnemy = enemySprite[i - roles.length];
										// Picks a random target. If that role is dead, the first
										// living role is used. One always exists here, because the
										// total role HP was positive.
										byte beatRoleIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % roles.length);
										if (roles[beatRoleIndex].statusData[3] <= 0)
										{
											for (byte j = 0; j < roles.length; j++)
											{
												if (roles[j].statusData[3] > 0)
												{
													beatRoleIndex = j;
													break;
												}
											}
										}

										boolean isATK = true;
										// 如果有技能 战斗命令先为攻击，如果有技能随机攻击
										if (curEnemy.enemy.enSk != null)
										{
											byte enemySkillIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % curEnemy.enemy.enSk.length);
											// rnd is 0..99 and is compared with <=, so a skill
											// rate of 0 still fires 1 time in 100.
											byte rnd = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
											short skillRate = curEnemy.enemy.enSk[enemySkillIndex][1];
											if (rnd <= skillRate)
											{
												short enemyChoosedSkillNum = curEnemy.enemy.enSk[enemySkillIndex][0];
												if (curEnemy.enemy.enBaseData[2] >= Skill.skMPArr[enemySkillIndex][0])
												{
													short skIndex = Skill.getSkNumberIndex(enemyChoosedSkillNum);
													if (skIndex >= 0)
													{
														isATK = false;
														curEnemy.playerNextAct = 1;
														curEnemy.skillNumBattleChoosed = (byte) curEnemy.enemy.enSk[enemySkillIndex][0];
														// 攻击技能目标
														if (Skill.getSkillType(enemyChoosedSkillNum)[0] == 1)
														{
															if (Skill.skRangeArr[skIndex] == 1)
															{
																curEnemy.targetIndex = new byte[1];
																curEnemy.targetIndex[0] = beatRoleIndex;
															}
															else
															{
																curEnemy.targetIndex = getLivedRolesIndex();
															}
														}
													}
												}
											}
										}
										// 如果没有达到技能随机几率或没有蓝执行攻击命令
										// 攻击方式及目标
										if (isATK)
										{
											curEnemy.playerNextAct = 0;
											curEnemy.targetIndex = new byte[1];
											curEnemy.targetIndex[0] = beatRoleIndex;
										}
										curEnemy.state_battleCount = 1;

										if (curEnemy.playerNextAct == 0)
										{
											curEnemy.totalTime_battleAction = getTime(curEnemy.enemy.enAtkStartSpeed);
										}
										else if (curEnemy.playerNextAct == 1)
										{
											// Skill level is the enemy level / 10, capped at 6.
											// For example level 45 gives 4 and level 80 gives 6.
											byte skLv = (byte) (curEnemy.enemy.enBaseData[9] / 10);
											if (skLv > 6) skLv = 6;
											curEnemy.totalTime_battleAction = getTime(Skill.getSkStartSpeed(
													curEnemy.skillNumBattleChoosed, skLv));
										}

										// Resets the action timer so the action bar starts empty.
										curEnemy.curTime_battleAction1 = curEnemy.curTime_battleAction = 0;
									}
									else
									{
										enemySprite[i - roles.length].startTime_battleCommand = 0;
										enemySprite[i - roles.length].curTime_battleCommand1 = enemySprite[i
												- roles.length].curTime_battleCommand = enemySprite[i - roles.length].totalTime_battleCommand = 0;
										SceneCanvas.self.showAlert(
												enemySprite[i - roles.length].name + "停止行动",
												true);
									}
									stop(enemySprite[i - roles.length]);
									break;
								}
							}
							else
							{
								if (enemySprite[i - roles.length].startTime_battleAction == 0)
								{
									enemySprite[i - roles.length].startTime_battleAction = System.currentTimeMillis();
								}
								enemySprite[i - roles.length].curTime_battleAction = enemySprite[i - roles.length].curTime_battleAction1
										+ (int) (System.currentTimeMillis() - enemySprite[i - roles.length].startTime_battleAction);
								if (enemySprite[i - roles.length].curTime_battleAction >= enemySprite[i - roles.length].totalTime_battleAction)
								{
									enemySprite[i - roles.length].curTime_battleAction = enemySprite[i - roles.length].totalTime_battleAction;
									updataSpriteTimes();
									curEnemy = enemySprite[i - roles.length];
									loadResource(enemySprite[i - roles.length], false);
									bState = 4;
									turnTimerOn = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		// These timers run every frame whatever the state, before painting.
		turnTimer();
		if (bState == 7 || bState == 8)
		{
			turnTimerAnimalPlay();
		}
		else if (bState == 11)
		{
			turnTimerAllDie();
		}
		paint(g);
	}
}
