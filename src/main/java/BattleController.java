/*
 * Handles battle key presses and turns the player's menu choices into a pending action for the
 * current role. keyPressed acts only while a battle is running. It first filters keys through any
 * tutorial prompt, then branches on the shared static Battle.bState and Battle.comState. The
 * logicOf handlers move comState forward (menu, skill or item list, target), or back a step with
 * the right soft key. A confirmed action sets bState to B_ACTION_TIMING. Targets are kept in
 * curRole.targetIndex: party members are 0 to roles.length-1, and enemies are 10 plus their
 * enemySprite slot.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Has only static members and no fields of its own. Every handler reads and writes
 * SceneCanvas.self.game, the Battle statics and GameData, so it always acts on the battle that is
 * current.
 */
public final class BattleController {
	
	/**
	 * Keys count only when a battle exists and its state is ST_GAMEING. After the tutorial and
	 * auto-battle checks, bState picks the meaning of the key: a player command step, the win/lose
	 * result screen, or box opening. In any other bState the key is dropped at that point.
	 */
	public static void keyPressed(int keyCode) {
		if (SceneCanvas.self.game.battle != null && SceneCanvas.self.game.battle.state == Battle.ST_GAMEING) {
			if (SceneCanvas.self.game.eventManager.isTeach) {
				//如果当前教学对话是禁止的按键，直接退出
				boolean isEnter = false;
				// While a tutorial prompt is up, only the key named by key_teach gets through; the
				// left soft key label also accepts FIRE. If key_teach matches none of the six
				// labels, isEnter stays false and every key is blocked.
				if (SceneCanvas.self.game.eventManager.key_teach.equals("左软键")) {
					if ((keyCode == Key.LEFT_SOFT) || (keyCode == Canvas.FIRE)) {
						isEnter = true;
					}
				} else if (SceneCanvas.self.game.eventManager.key_teach.equals("右软键")) {
					if (keyCode == Key.RIGHT_SOFT) {
						isEnter = true;
					}
				} else if (SceneCanvas.self.game.eventManager.key_teach.equals("上")) {
					if (keyCode == Canvas.UP) {
						isEnter = true;
					}
				} else if (SceneCanvas.self.game.eventManager.key_teach.equals("下")) {
					if (keyCode == Canvas.DOWN) {
						isEnter = true;
					}
				} else if (SceneCanvas.self.game.eventManager.key_teach.equals("左")) {
					if (keyCode == Canvas.LEFT) {
						isEnter = true;
					}
				} else if (SceneCanvas.self.game.eventManager.key_teach.equals("右")) {
					if (keyCode == Canvas.RIGHT) {
						isEnter = true;
					}
				}
				// A blocked key shows str_teach again and returns before any battle handling, so
				// isTeach stays set and the tutorial keeps waiting.
				if (!isEnter) {
					SceneCanvas.self.showAlert(SceneCanvas.self.game.eventManager.str_teach, true);
					return;
				}
				// The expected key ends the tutorial and clears the scrolling note. It then falls
				// through and is handled as a normal battle key in the same call.
				SceneCanvas.self.game.eventManager.isTeach = false;
				SystemPan.scrollNoteText = null;
			}
			// This clears autoBattle before dispatch. If the command menu is open,
			// logicOfChooseMenu then handles the same NUM9 press and sets autoBattle to true
			// again. In other command steps the press only turns auto battle off.
			if ((keyCode == Canvas.KEY_NUM9) && SceneCanvas.self.game.battle.autoBattle) {
				SceneCanvas.self.game.battle.autoBattle=false;
			}
			MyTools.updataOffSet();
			if (Battle.bState == Battle.B_PLAYER_COMMAND) {
				if (Battle.comState == Battle.CMD_CHOOSING_MENU) {
					logicOfChooseMenu(keyCode);
				} else if (Battle.comState == Battle.CMD_CHOOSING_SKILL_OR_TGCC) {
					logicOfChooseSkill(keyCode);
				} else if (Battle.comState == Battle.CMD_CHOOSING_OBJECT_OF_ATTACK) {
					logicOfSkillAtk(keyCode);
				} else if (Battle.comState == Battle.CMD_CHOOSING_ITEM) {
					logicOfChooseItem(keyCode);
				} else if (Battle.comState == Battle.CMD_CHOOSING_ITEM_TARGET) {
					logicOfUseItem(keyCode);
				} else if (Battle.comState == Battle.CMD_CALL) {
					logicOfCall(keyCode);
				}
				// In an event battle, every key that leaves the role still choosing (bState not
				// yet B_ACTION_TIMING) advances the event script with nextScript(3, 24).
				if (SceneCanvas.self.game.eventManager.eventBattle
						&& Battle.bState != Battle.B_ACTION_TIMING) {
					SceneCanvas.self.game.eventManager.nextScript(3, 24);
				}
			} else if ((Battle.bState == Battle.B_WIN)
					|| (Battle.bState == Battle.B_LOSE)) {
				// On the result screen, confirm closes the battle. Any other key pages
				// battleOverInfo when it exists. battleRecover runs before either outcome branch,
				// and battleOverInfo is cleared so the result text is not shown again.
				if ((keyCode == Key.LEFT_SOFT) || (keyCode == Canvas.FIRE)) {
					SceneCanvas.self.game.battle.battleRecover();
					SceneCanvas.self.game.battle.battleOverInfo = null;
					if (Battle.bState == Battle.B_WIN) {
						// On a win, returnScene runs only when isEnterOpenBox returns false.
						// Otherwise the battle is left for the box-opening state, which calls
						// returnScene itself on a later confirm.
						if (!SceneCanvas.self.game.battle.isEnterOpenBox()) {
							returnScene();
						}
					} else if (Battle.bState == Battle.B_LOSE) {
						SceneCanvas.self.game.eventManager.battleResult = -1;
						// A loss records battleResult -1. Boss and story battles end directly.
						// Ordinary losses first move the player to the stored live-back position
						// and scene.
						if (SceneCanvas.self.game.battle.bossBattle
								|| SceneCanvas.self.game.eventManager.storyBattle) {
							SceneCanvas.self.game.endBattle();
						} else {
							Game.nextRolePos = GameData.liveBackPos;
							GameData.sceneNum = GameData.liveBackScene;
							// With unloadBeforeBattle, notLoadPlayPosition is cleared before
							// endBattle. Without it, game.start() is called after endBattle. The
							// two flags are tested on opposite sides of endBattle, so keep that
							// order when changing either branch.
							if (Config.unloadBeforeBattle) {
								SceneCanvas.self.game.notLoadPlayPosition = false;
							}
							SceneCanvas.self.game.endBattle();
							if (!Config.unloadBeforeBattle) {
								SceneCanvas.self.game.start();
							}
							// The map enemy that started an ordinary lost battle goes back to
							// ACT_WALK and is released, so it stays on the map. Winning and
							// escaping hide it instead.
							if (SceneCanvas.self.game.sceneEnemySp != null) {
								SceneCanvas.self.game.sceneEnemySp.actState = MySprite.ACT_WALK;
								SceneCanvas.self.game.sceneEnemySp = null;
							}
						}
						// This runs for both loss branches, boss or story and ordinary, after the
						// battle has ended.
						SceneCanvas.self.game.eventManager.nextScript(0, 26);
					}
					// Any number animation still running from the battle is cleared so it does not
					// carry over past the result screen.
					if(SystemPan.isNumberChanging){
						SystemPan.clearNumberChangingData();
					}
				} else {
					if (SceneCanvas.self.game.battle.battleOverInfo != null) {
						SceneCanvas.self.game.battle.battleOverInfo.upDownByPage(keyCode);
					}
				}
			} else if (Battle.bState == Battle.B_openBox) {
				// Confirm works as a two-step toggle on isOpened. The first press opens the
				// selected panel entry and grants it. The second press clears the flag and leaves
				// through returnScene.
				if ((keyCode == Key.LEFT_SOFT) || (keyCode == Canvas.FIRE)) {
					if (SceneCanvas.self.game.battle.isOpened) {
						SceneCanvas.self.game.battle.isOpened = false;
						returnScene();
					} else {
						SceneCanvas.self.game.battle.isOpened = true;
						// At most one reward is granted per opening: equipment, goods or money,
						// checked in that order. Each needs its flag plus a non-null or positive
						// payload. If nothing is selected, isOpened is still set, so the next
						// confirm just leaves.
						ScrollPanItem panItem = SceneCanvas.self.game.battle.skillOrItemPans.getSelected();
						if (panItem != null) {
							panItem.isOpened = true;
							if (panItem.isEquip
									&& (panItem.eq != null)) {
								GameData.addEquipToBag(panItem.eq);
							} else if (panItem.isGoods
									&& (panItem.goods != null)) {
								Item.addItemToBag(panItem.goods);
							} else if (panItem.isMoney
									&& (panItem.amount > 0)) {
								GameData.addMoney(panItem.amount);
							}
						}
					}
				} else if ((keyCode == Canvas.UP) || (keyCode == Canvas.DOWN)) {
					// Up and down move the selection in the reward list.
					SceneCanvas.self.game.battle.skillOrItemPans.itemAction(keyCode, true);
				}
			}
		}
	}

	/**
	 * Confirm acts on Battle.menuIndex; the arrows animate btMenu and change the selection. NUM1
	 * and NUM0 work only with Config.debug. NUM9 hands the turn to autoBattle. Early returns skip
	 * the step that stores index_choosedBattleMenu.
	 */
	private static void logicOfChooseMenu(int keyCode) {
		if ((keyCode == Key.LEFT_SOFT) || (keyCode == Canvas.FIRE)) {
			if (SceneCanvas.self.game.battle.curRole == null) {
				return;
			}
			if (Battle.menuIndex == Battle.ATK) {//技能
				// The skill list reopens on the tab this role last used, which logicOfSkillAtk
				// saves in index_choosedTypeOfSkillOrTgcc. It is forced to 0 in event battles, and
				// also when no tgcc entry has isSeted, since the other tab would then have nothing
				// to show.
				Battle.index_skillOrTgccType = SceneCanvas.self.game.battle.curRole.index_choosedTypeOfSkillOrTgcc;
				if (SceneCanvas.self.game.eventManager.eventBattle) {
					Battle.index_skillOrTgccType = 0;
				}
				boolean isHaveTgccSet = false;
				for (byte i = 0; SceneCanvas.self.game.battle.curRole.tgcc != null
						&& i < SceneCanvas.self.game.battle.curRole.tgcc.length; i++) {
					if (SceneCanvas.self.game.battle.curRole.tgcc[i].isSeted) {
						isHaveTgccSet = true;
						break;
					}
				}
				if (!isHaveTgccSet) {
					Battle.index_skillOrTgccType = 0;
				}
				// index_skillOrTgccType is settled before initSkillPan is called, and comState
				// changes only after the pan is built.
				SceneCanvas.self.game.battle.initSkillPan();
				Battle.comState = Battle.CMD_CHOOSING_SKILL_OR_TGCC;
			} else if (Battle.menuIndex == Battle.GOODS) {//道具
				SceneCanvas.self.game.battle.initItemPan();
				Battle.comState = Battle.CMD_CHOOSING_ITEM;
			} else if (Battle.menuIndex == Battle.RUN) {//逃跑
				boolean escapeSuccess = false;
				String failMsg = null;
				// Story and boss battles refuse escape with an alert and return. The turn is not
				// spent.
				if (SceneCanvas.self.game.eventManager.storyBattle
						|| SceneCanvas.self.game.battle.bossBattle) {
					failMsg = "逃跑无效";
					SceneCanvas.self.showAlert(failMsg, true);
					return;
				} else {
					int rate = 0;
					int teamSpeed = 0;
					int enemySpeed = 0;
					// Escape odds compare the party's and the enemies' average speed, using
					// integer division. Example: party speeds 30 and 50 give 40; a single enemy
					// whose enBaseData[6] is 45 gives 45. Since 40 < 45, rate is 33.
					for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
						teamSpeed += SceneCanvas.self.game.battle.roles[i]
								.getBattleTotalSpeed();
					}
					int teamAvgSpeed = teamSpeed / SceneCanvas.self.game.battle.roles.length;
					for (byte i = 0; SceneCanvas.self.game.battle.enemySprite != null
							&& i < SceneCanvas.self.game.battle.enemySprite.length; i++) {
						enemySpeed += SceneCanvas.self.game.battle.enemySprite[i].enemy.enBaseData[6];
					}
					// With rate 33, rnd covers 0 to 99, and success needs rnd <= 33, which is 34
					// of the 100 values. An average at least equal to the enemies' gives rate 66,
					// which is 67 values.
					int enemyAvgSpeed = enemySpeed / SceneCanvas.self.game.battle.enemySprite.length;
					if (teamAvgSpeed >= enemyAvgSpeed) {
						rate = 66;
					} else {
						rate = 33;
					}
					// nextInt() % 100 lies in -99..99, so Math.abs puts rnd in 0..99.
					int rnd = Math.abs(SceneCanvas.ran.nextInt() % 100);
					if (rnd <= rate && !SceneCanvas.self.game.battle.bossBattle) {
						escapeSuccess = true;
					} else {
						failMsg = "逃跑失败";
					}
				}
				if (escapeSuccess) {
					// A successful escape records battleResult 0, ends the battle, and hides and
					// releases the map enemy. The early return skips the menu-index bookkeeping
					// below.
					SceneCanvas.self.game.battle.battleRecover();
					SceneCanvas.self.game.eventManager.battleResult = 0;
					SceneCanvas.self.game.endBattle();
					if (SceneCanvas.self.game.sceneEnemySp != null) {
						SceneCanvas.self.game.sceneEnemySp.actState = MySprite.ACT_DIE;
						SceneCanvas.self.game.sceneEnemySp.visible = false;
						SceneCanvas.self.game.sceneEnemySp = null;
					}
					return;
				} else {					
					SceneCanvas.self.showAlert(failMsg, true);
					// A failed escape still spends the turn. The role's command timers are zeroed
					// and bState moves to B_ACTION_TIMING, so the timing phase resumes as if an
					// action were chosen.
					SceneCanvas.self.game.battle.curRole.startTime_battleCommand = 0L;
					SceneCanvas.self.game.battle.curRole.curTime_battleCommand =
					SceneCanvas.self.game.battle.curRole.curTime_battleCommand1 = 0;
					SceneCanvas.self.game.battle.curRole.totalTime_battleCommand = 0;
					Battle.bState = Battle.B_ACTION_TIMING;
				}
			} else if (Battle.menuIndex == Battle.SHOP) {//商店
				// The shop cannot be opened when the event manager marks this battle as mustLose.
				if (SceneCanvas.self.game.eventManager.mustLose) {
					SceneCanvas.self.showMeg("抱歉，此战不可进商店", (byte) 0, 0);
					return;
				}
				SceneCanvas.self.game.enterShop("买道具", 20, "买药品", (byte) 2);
			} else if (Battle.menuIndex == Battle.CALL) {//召呼兽
				SceneCanvas.self.game.battle.initCallPan();
				Battle.comState = Battle.CMD_CALL;
			} else if (Battle.menuIndex == 4) {
				if(!Battle.openDieOut){
					SceneCanvas.self.showMeg("抱歉，暂未开放", (byte) 0, 0);
					return;
				}
				if (SceneCanvas.self.game.eventManager.mustLose) {
					SceneCanvas.self.showMeg("抱歉，暂不可使用", (byte) 0, 0);
					return;
				}
				SceneCanvas.self.game.externalSms(SmsPan.smsAllType[27][0], "是否用尽全身功力扫平全部敌人？（仅限本次）", 2, 3000, 
						(byte) 2, (byte) 1);
			}
			// Remembers the confirmed menu slot on the role. Branches that returned early, such as
			// a refused escape or a blocked shop, never reach this line.
			if (SceneCanvas.self.game.battle.curRole != null) {
				SceneCanvas.self.game.battle.curRole.index_choosedBattleMenu = Battle.menuIndex;
			}
		} else if (keyCode == Canvas.UP) {
			if (SceneCanvas.self.game.battle.btMenu == null) {
				return;
			}
			// A direction key restarts the btMenu act at frame 0 and calls doMenuChange. A
			// repeated press in the direction whose act is already set is ignored.
			if (SceneCanvas.self.game.battle.btMenu.getActID() != Battle.BMA_TO_UP) {
				SceneCanvas.self.game.battle.btMenu.setAct(Battle.BMA_TO_UP);
				SceneCanvas.self.game.battle.btMenu.setFrame(0);
				SceneCanvas.self.game.battle.doMenuChange(keyCode, false);
			}
		} else if (keyCode == Canvas.DOWN) {
			if (SceneCanvas.self.game.battle.btMenu == null) {
				return;
			}
			if (SceneCanvas.self.game.battle.btMenu.getActID() != Battle.BMA_TO_DOWN) {
				SceneCanvas.self.game.battle.btMenu.setAct(Battle.BMA_TO_DOWN);
				SceneCanvas.self.game.battle.btMenu.setFrame(0);
				SceneCanvas.self.game.battle.doMenuChange(keyCode, false);
			}
		} else if (keyCode == Canvas.LEFT) {
			if (SceneCanvas.self.game.battle.btMenu == null) {
				return;
			}
			if (SceneCanvas.self.game.battle.btMenu.getActID() != Battle.BMA_TO_LEFT) {
				SceneCanvas.self.game.battle.btMenu.setAct(Battle.BMA_TO_LEFT);
				SceneCanvas.self.game.battle.btMenu.setFrame(0);
				SceneCanvas.self.game.battle.doMenuChange(keyCode, false);
			}
		} else if (keyCode == Canvas.RIGHT) {
			if (SceneCanvas.self.game.battle.btMenu == null) {
				return;
			}
			if (SceneCanvas.self.game.battle.btMenu.getActID() != Battle.bMA_TO_RIGHT) {
				SceneCanvas.self.game.battle.btMenu.setAct(Battle.bMA_TO_RIGHT);
				SceneCanvas.self.game.battle.btMenu.setFrame(0);
				SceneCanvas.self.game.battle.doMenuChange(keyCode, false);
			}
		} else if (keyCode == Canvas.KEY_NUM1) {
			// Debug-only: it zeroes enBaseData[0] of every enemy, counts each one toward kill
			// tasks and score, then hands control to the timing phase.
			if (Config.debug) {
				if (SceneCanvas.self.game.battle.enemySprite != null) {
					for (byte i = 0; i < SceneCanvas.self.game.battle.enemySprite.length; i++) {
						SceneCanvas.self.game.battle.enemySprite[i].enemy.enBaseData[0] = 0;
						//更新杀敌任务内容
						Task.updataKillEnemyAmount(SceneCanvas.self.game.battle.enemySprite[i].id);
						//更新积分记录系统
						GameData.addScore(8, SceneCanvas.self.game.battle.enemySprite[i].enemy.enBaseData[9], 0);
					}
				}
				Battle.bState = Battle.B_ACTION_TIMING;
			}
		} else if (keyCode == Canvas.KEY_NUM0) {
			// Debug-only: it zeroes statusData[3] of every party role, then moves to the timing
			// phase.
			if (Config.debug) {
				if (SceneCanvas.self.game.battle.roles != null) {
					for (byte i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
						SceneCanvas.self.game.battle.roles[i].statusData[3] = 0;
					}
				}
				Battle.bState = Battle.B_ACTION_TIMING;
			}
		} else if (keyCode == Canvas.KEY_NUM9) {
			// Auto battle picks this turn's action through battle.autoBattle() and moves straight
			// to the timing phase, without any further menu steps.
			SceneCanvas.self.game.battle.autoBattle = true;
			SceneCanvas.self.game.battle.autoBattle();
			Battle.bState = Battle.B_ACTION_TIMING;
		}
	}

	/**
	 * Confirm sets up the initial targets and moves to target selection; it does not spend
	 * anything yet. A tgcc entry is checked before a skill. If neither is selected, the entry is
	 * treated as a normal attack. Left and right switch the list type, up and down scroll, and the
	 * right soft key goes back to the menu.
	 */
	private static void logicOfChooseSkill(int action) {
		if ((action == Key.LEFT_SOFT) || (action == Canvas.FIRE)) {
			// An empty list cannot be confirmed; an alert asks the player to pick a skill or
			// combo.
			if (SceneCanvas.self.game.battle.skillOrItemPans.getSize() <= 0) {
				SceneCanvas.self.showAlert("选一技能或连技", true);
				return;
			}
			MySprite curRole = SceneCanvas.self.game.battle.curRole;
			Tgcc curTgcc = SceneCanvas.self.game.battle.skillOrItemPans.getSelectedTgcc();
			if (curTgcc != null) {
				int mp_need = curTgcc.getMpOfUse(curRole);
				// Event battles set the cost to zero, so any statusData[5] value passes. Otherwise
				// statusData[5] must be at least the cost, or the PR_NAME[1] shortage alert shows
				// and comState stays.
				if (SceneCanvas.self.game.eventManager.eventBattle) {
					mp_need = 0;
				}
				if (curRole.statusData[5] >= mp_need) {
					if (curTgcc.getRange(curRole) == 1) {//目标是单一的
						// For a single-target action, the scan starts at enemy slot 0 (index 10)
						// and advances past entries whose enBaseData[0] is 0 or less. It stops at
						// the last slot even if that one also fails. Example: enemyCount 3 with
						// slot 0 dead gives 11.
						curRole.targetIndex = new byte[] { 10 };
						while (SceneCanvas.self.game.battle.enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0
								&& curRole.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
							curRole.targetIndex[0]++;
						}
					} else {
						// Area actions target every living enemy index returned by
						// getLivedEnemysIndex.
						curRole.targetIndex = SceneCanvas.self.game.battle.getLivedEnemysIndex();
					}
					Battle.comState = Battle.CMD_CHOOSING_OBJECT_OF_ATTACK;
				} else {
					SceneCanvas.self.showAlert(MySprite.PR_NAME[1]
					+ "不足", true);
				}
			} else {
				Skill curSkill = SceneCanvas.self.game.battle.skillOrItemPans.getSelectedSkill();
				if (curSkill != null) {
					int mp_need = Skill.getMpOfUse(curRole,
							curSkill.number, curSkill.level, (byte)1);
					if (SceneCanvas.self.game.eventManager.eventBattle) {
						mp_need = 0;
					}
					if (curRole.statusData[5] >= mp_need) {
						// The first element of getSkillType picks the side: 1 means enemies, 2
						// means party. For any other value targetIndex keeps its old contents, but
						// comState still moves on.
						if (Skill.getSkillType(curSkill.number)[0] == 1) {//目标是敌人
							if (curSkill.sRange == 1) {//目标是单一的
								curRole.targetIndex = new byte[] { 10 };
								while (SceneCanvas.self.game.battle.enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0
										&& curRole.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
									curRole.targetIndex[0]++;
								}
							} else {
								curRole.targetIndex = SceneCanvas.self.game.battle.getLivedEnemysIndex();
							}
						} else if (Skill.getSkillType(curSkill.number)[0] == 2) {//目标是队友
							if (curSkill.sRange == 1) {//目标是单一的
								// A single party target starts at role 0. An area party target
								// lists every role 0 to roles.length-1, without checking whether
								// each is alive.
								curRole.targetIndex = new byte[1];
								curRole.targetIndex[0] = 0;
							} else {
								curRole.targetIndex = new byte[SceneCanvas.self.game.battle.roles.length];
								for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
									curRole.targetIndex[i] = (byte)i;
								}
							}
						}
						Battle.comState = Battle.CMD_CHOOSING_OBJECT_OF_ATTACK;
					} else {
						SceneCanvas.self.showAlert(MySprite.PR_NAME[1]
								+ "不足", true);
					}
				} else {//普通攻击
					curRole.targetIndex = new byte[] { 10 };
					while (SceneCanvas.self.game.battle.enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0
							&& curRole.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
						curRole.targetIndex[0]++;
					}
					Battle.comState = Battle.CMD_CHOOSING_OBJECT_OF_ATTACK;
				}
			}
		} else if ((action == Canvas.LEFT) || (action == Canvas.RIGHT)) {
			// index_skillOrTgccType is moved with SystemPanController.operate_Item, and the list
			// is rebuilt for the new type.
			Battle.index_skillOrTgccType = SystemPanController.operate_Item(action, 1, 2, Battle.index_skillOrTgccType);
			SceneCanvas.self.game.battle.initSkillPan();
		} else if ((action == Canvas.UP) || (action == Canvas.DOWN)) {
			SceneCanvas.self.game.battle.skillOrItemPans.itemAction(action, true);
		} else if (action == Key.RIGHT_SOFT) {
			// The right soft key returns to the battle menu without changing the role's choice.
			Battle.comState = Battle.CMD_CHOOSING_MENU;
		}
	}

	/**
	 * Confirm commits a summon. Up and down scroll the summon list, and the right soft key returns
	 * to the menu.
	 */
	private static void logicOfCall(int keyCode) {
		if ((keyCode == Key.LEFT_SOFT) || (keyCode == Canvas.FIRE)) {
			MySprite curRole = SceneCanvas.self.game.battle.curRole;
			Animal curAnimal = SceneCanvas.self.game.battle.skillOrItemPans.getSelectedAnimal();
			if (curAnimal == null || (keyCode != Key.LEFT_SOFT && keyCode != Canvas.FIRE)) {
				return;
			}
			if (!curAnimal.isAllowUse()) {
				SceneCanvas.self.showAlert("未激活，无法召唤", true);
				return;
			}
			int needFp = curAnimal.getFpOfUse();
			// The usable fp is GameData.fp minus what earlier roles have already reserved this
			// battle. Example: fp 100 with 60 reserved leaves 40, so an animal needing 50 is
			// refused.
			if (GameData.fp-GameData.fp_battleUse < needFp) {
				SceneCanvas.self.showAlert("怒气不足", true);
				return;
			}
			// The cost is reserved now, so a second role choosing a summon in the same battle sees
			// the reduced amount.
			GameData.fp_battleUse += needFp;
			curRole.index_choosedCall = SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
			curRole.choosedAnimalOfBattle = curAnimal;
			curRole.playerNextAct = Battle.ACT_CALL;
			curRole.state_battleCount = 1;
			// The wait before the action runs comes from getTime applied to the animal's start
			// speed. Both action counters restart at 0.
			curRole.totalTime_battleAction = SceneCanvas.self.game.battle.getTime(curAnimal.getStartSpeed());
			curRole.curTime_battleAction1 = curRole.curTime_battleAction = 0;
			Battle.bState = Battle.B_ACTION_TIMING;
			// type_preAct records the kind of action chosen: this path sets 4; tgcc sets 3, skill
			// 2, normal attack 1 and item 5.
			curRole.type_preAct = 4;
		} else if ((keyCode == Canvas.UP) || (keyCode == Canvas.DOWN)) {
			SceneCanvas.self.game.battle.skillOrItemPans.itemAction(keyCode, true);
		} else if (keyCode == Key.RIGHT_SOFT) {
			Battle.comState = Battle.CMD_CHOOSING_MENU;
		}
	}

	/**
	 * The role confirms or moves the target chosen in logicOfChooseSkill. Which branch runs
	 * depends on the list selection, checked as tgcc first, then skill, then normal attack.
	 * Confirm sets playerNextAct, the action timer and bState; the right soft key returns to the
	 * skill list.
	 */
	private static void logicOfSkillAtk(int action) {
		MySprite curRole = SceneCanvas.self.game.battle.curRole;
		Tgcc curTgcc = SceneCanvas.self.game.battle.skillOrItemPans.getSelectedTgcc();
		if (curTgcc != null) {
			if ((action == Key.LEFT_SOFT) || (action == Canvas.FIRE)) {
				curRole.index_choosedTgcc = SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
				curRole.choosedTgccOfBattle = curTgcc;
				// Each skill in the combo gets the role's targets. A single-target skill shares
				// the role's targetIndex array itself rather than a copy, so later changes to
				// curRole.targetIndex show through. Area skills get a fresh list of living
				// enemies.
				Skill[] sks = curRole.choosedTgccOfBattle.getTgccSkills(curRole);
				if (sks != null) {
					for (byte i = 0; i < sks.length; i++) {
						if (sks[i].sRange == 1) {
							sks[i].targetIndex = curRole.targetIndex;
						} else {
							sks[i].targetIndex = SceneCanvas.self.game.battle.getLivedEnemysIndex();
						}
					}
				}
				curRole.playerNextAct = Battle.ACT_TGCC;
				curRole.state_battleCount = 1;
				// The action delay is getTime of the combo's start speed for this role. The skill
				// path uses Skill.getSkStartSpeed, and the normal attack path uses statusData[33].
				curRole.totalTime_battleAction = 
						SceneCanvas.self.game.battle.getTime(curTgcc.getStartSpeed(curRole));
				curRole.curTime_battleAction1 = curRole.curTime_battleAction = 0;
				Battle.bState = Battle.B_ACTION_TIMING;
				// Saving the tab index lets the next turn reopen the skill list on the same tab,
				// as logicOfChooseMenu reads it.
				curRole.index_choosedTypeOfSkillOrTgcc = Battle.index_skillOrTgccType;
				curRole.type_preAct = 3;
			} else if (action == Canvas.UP) {
				// Only single-target combos can move the cursor. Up steps to the previous enemy
				// slot and wraps below 10 to the last slot. Example: enemyCount 3 at 10 goes to
				// 12, then to 11 if slot 2 has enBaseData[0] <= 0.
				if (curTgcc.getRange(curRole) == 1) {
					curRole.targetIndex[0]--;
					if (curRole.targetIndex[0] < 10) {
						curRole.targetIndex[0] = (byte)(10 + SceneCanvas.self.game.battle.enemyCount - 1);
					}
					while (SceneCanvas.self.game.battle.enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
						curRole.targetIndex[0]--;
						if (curRole.targetIndex[0] < 10) {
							curRole.targetIndex[0] = (byte)(10 + SceneCanvas.self.game.battle.enemyCount - 1);
						}
					}
				}
			} else if (action == Canvas.DOWN) {
				if (curTgcc.getRange(curRole) == 1) {
					// Down mirrors up: it steps to the next slot, wraps past the last slot back to
					// 10, and repeats while the enemy at that slot fails the enBaseData[0] > 0
					// check.
					curRole.targetIndex[0]++;
					if (curRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {
						curRole.targetIndex[0] = 10;
					}
					while (SceneCanvas.self.game.battle.enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
						curRole.targetIndex[0]++;
						if (curRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {
							curRole.targetIndex[0] = 10;
						}
					}
				}
			} else if (action == Key.RIGHT_SOFT) {
				Battle.comState = Battle.CMD_CHOOSING_SKILL_OR_TGCC;
			}
		} else {
			Skill curSkill = SceneCanvas.self.game.battle.skillOrItemPans.getSelectedSkill();
			if (curSkill != null) {
				if ((action == Key.LEFT_SOFT) || (action == Canvas.FIRE)) {
					curRole.index_choosedSkill = SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
					curRole.choosedSkillOfBattle = curSkill;
					// The skill takes the same array object as the role's targetIndex, so the
					// targets chosen here are the ones it acts on.
					curRole.choosedSkillOfBattle.targetIndex = curRole.targetIndex;
					curRole.playerNextAct = Battle.ACT_USESKILL;
					curRole.state_battleCount = 1;
					curRole.totalTime_battleAction = 
							SceneCanvas.self.game.battle.getTime(Skill.getSkStartSpeed(curSkill.number, curSkill.level));
					curRole.curTime_battleAction1 = curRole.curTime_battleAction = 0;
					Battle.bState = Battle.B_ACTION_TIMING;
					curRole.index_choosedTypeOfSkillOrTgcc = Battle.index_skillOrTgccType;
					curRole.type_preAct = 2;
				} else if (action == Canvas.UP) {
					if (curSkill.sRange == 1) {
						short skillNum = curSkill.number;
						if (Skill.getSkillType(skillNum)[0] == 1) {//目标是敌人
							curRole.targetIndex[0]--;
							if (curRole.targetIndex[0] < 10) {
								curRole.targetIndex[0] = (byte)(10 + SceneCanvas.self.game.battle.enemyCount - 1);
							}
							while (SceneCanvas.self.game.battle.enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
								curRole.targetIndex[0]--;
								if (curRole.targetIndex[0] < 10) {
									curRole.targetIndex[0] = (byte)(10 + SceneCanvas.self.game.battle.enemyCount - 1);
								}
							}
						} else if (Skill.getSkillType(skillNum)[0] == 2) {//目标是队友
							// Party targets wrap through 0 to roles.length-1 in both directions,
							// with no check on whether the role is alive.
							curRole.targetIndex[0]--;
							if (curRole.targetIndex[0] < 0) {
								curRole.targetIndex[0] = (byte)(SceneCanvas.self.game.battle.roles.length - 1);
							}
						}
					}
				} else if (action == Canvas.DOWN) {
					if (curSkill.sRange == 1) {
						short skillNum = curSkill.number;
						if (Skill.getSkillType(skillNum)[0] == 1) {//目标是敌人
							curRole.targetIndex[0]++;
							if (curRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {
								curRole.targetIndex[0] = 10;
							}
							while (SceneCanvas.self.game.battle.enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
								curRole.targetIndex[0]++;
								if (curRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {	
									curRole.targetIndex[0] = 10;
								}
							}
						} else if (Skill.getSkillType(skillNum)[0] == 2) {//目标是队友
							curRole.targetIndex[0]++;
							if (curRole.targetIndex[0] > SceneCanvas.self.game.battle.roles.length - 1) {
								curRole.targetIndex[0] = 0;
							}
						}
					}
				} else if (action == Key.RIGHT_SOFT) {
					Battle.comState = Battle.CMD_CHOOSING_SKILL_OR_TGCC;
				}
			} else {//如果是普通攻击 可以移动 选择对像
				if ((action == Key.LEFT_SOFT) || (action == Canvas.FIRE)) {
					curRole.index_choosedSkill = SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
					curRole.playerNextAct = Battle.ACT_ATTACK;
					curRole.state_battleCount = 1;
					// A normal attack's delay comes from the role's statusData[33] through
					// getTime. type_preAct 1 marks it as an attack.
					curRole.totalTime_battleAction = SceneCanvas.self.game.battle
							.getTime(curRole.statusData[33]);
					curRole.curTime_battleAction1 = curRole.curTime_battleAction = 0;
					Battle.bState = Battle.B_ACTION_TIMING;
					curRole.index_choosedTypeOfSkillOrTgcc = Battle.index_skillOrTgccType;
					curRole.type_preAct = 1;
				} else if (action == Canvas.UP) {
					// Normal attack cursor movement uses the same wrap-and-skip rule over enemy
					// slots 10 to 10 + enemyCount - 1 as the skill and tgcc paths.
					curRole.targetIndex[0]--;
					if (curRole.targetIndex[0] < 10) {
						curRole.targetIndex[0] = (byte)(10 + SceneCanvas.self.game.battle.enemyCount - 1);
					}
					while (SceneCanvas.self.game.battle.enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
						curRole.targetIndex[0]--;
						if (curRole.targetIndex[0] < 10) {
							curRole.targetIndex[0] = (byte)(10 + SceneCanvas.self.game.battle.enemyCount - 1);
						}
					}
				} else if (action == Canvas.DOWN) {
					curRole.targetIndex[0]++;
					if (curRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {
						curRole.targetIndex[0] = 10;
					}
					while (SceneCanvas.self.game.battle.enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
						curRole.targetIndex[0]++;
						if (curRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {	
							curRole.targetIndex[0] = 10;
						}
					}
				} else if (action == Key.RIGHT_SOFT) {
					Battle.comState = Battle.CMD_CHOOSING_SKILL_OR_TGCC;
				}
			}
		}
	}

	/**
	 * Confirm sets up item targets and moves to CMD_CHOOSING_ITEM_TARGET. The right soft key
	 * returns to the menu; it is a separate if, but no confirm key equals it.
	 */
	private static void logicOfChooseItem(int action) {
		MySprite curRole = SceneCanvas.self.game.battle.curRole;
		if ((action == Key.LEFT_SOFT) || (action == Canvas.FIRE)) {
			Item goods = SceneCanvas.self.game.battle.skillOrItemPans.getSelectedGoods();
			// Only goods with units not yet reserved by other roles can be chosen. A null
			// selection or an exhausted one is ignored with no message.
			if (goods != null && goods.amount - goods.amount_battleUse > 0) {
				// For items, getTarget 1 means party, which starts at role 0 or covers all roles.
				// getTarget 2 means enemies, which use the first living slot or
				// getLivedEnemysIndex.
				if (Item.getTarget(goods.number) == 1) {
					if (Item.getRange(goods.number) == 1) {
						curRole.targetIndex = new byte[1];
						curRole.targetIndex[0] = 0;
					} else {
						curRole.targetIndex = new byte[SceneCanvas.self.game.battle.roles.length];
						for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
							curRole.targetIndex[i] = (byte)i;
						}
					}
				} else if (Item.getTarget(goods.number) == 2) {
					if (Item.getRange(goods.number) == 1) {
						curRole.targetIndex = new byte[] { 10 };
						while (SceneCanvas.self.game.battle.enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0
								&& curRole.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
							curRole.targetIndex[0]++;
						}
					} else {
						curRole.targetIndex = SceneCanvas.self.game.battle.getLivedEnemysIndex();
					}
				}
				Battle.comState = Battle.CMD_CHOOSING_ITEM_TARGET;
			}
		} else if ((action == Canvas.UP) || (action == Canvas.DOWN)) {
			SceneCanvas.self.game.battle.skillOrItemPans.itemAction(action, true);
		}
		if (action == Key.RIGHT_SOFT) {
			Battle.comState = Battle.CMD_CHOOSING_MENU;
		}
	}

	private static void logicOfUseItem(int action) {
		MySprite curRole = SceneCanvas.self.game.battle.curRole;
		Item goods = SceneCanvas.self.game.battle.skillOrItemPans.getSelectedGoods();
		if (((action == Key.LEFT_SOFT) || (action == Canvas.FIRE)) && goods != null) {
			// Before reserving the item, these checks look only at the first target sprite. Use
			// types 1 and 10 are refused at full HP max, 2 and 11 at full MP max, and 3 and 12
			// only when both are full.
			MySprite[] sprites = SceneCanvas.self.game.battle.getTargetOfItem();
			//先判断是否已经是满的
			if ( sprites != null && (Item.getUseType(goods.number)[0] == 1 || Item.getUseType(goods.number)[0] == 10)
					&& sprites[0].statusData[3] >= sprites[0].getShowTotalHPMax() ) {
				SceneCanvas.self.showAlert("当前人物" + MySprite.PR_NAME[0] + "已满,不能再使用此药", true);
				return;
			}
			if (sprites != null && (Item.getUseType(goods.number)[0] == 2 || Item.getUseType(goods.number)[0] == 11)
					&& sprites[0].statusData[5] >= sprites[0].getShowTotalMPMax() ) {
				SceneCanvas.self.showAlert("当前人物" + MySprite.PR_NAME[1] + "已满,不能再使用此药", true);
				return;
			} 
			if (sprites != null && (Item.getUseType(goods.number)[0] == 3 || Item.getUseType(goods.number)[0] == 12)
					&& sprites[0].statusData[3] >= sprites[0].getShowTotalHPMax()
					&& sprites[0].statusData[5] >= sprites[0].getShowTotalMPMax() ) {
				SceneCanvas.self.showAlert("当前人物" + MySprite.PR_NAME[0] + ","
						+ MySprite.PR_NAME[1] + "已满,不能再使用此药", true);
				return;
			}
			if (sprites != null) {
				int itemNum = goods.number;
				// GameData.isAllowUseItem returns a message when the use is not allowed; that
				// message is shown and the command step stays. Null lets the action be queued.
				String isAllowNote = GameData.isAllowUseItem(sprites, itemNum);
				if (isAllowNote != null) {
					SceneCanvas.self.showMeg(isAllowNote, (byte) 0, 0);
				} else {
					curRole.index_choosedItem = SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
					curRole.choosedGoodsOfBattle = goods;
					// One unit is reserved now, so later roles choosing in this battle see amount
					// minus amount_battleUse. This is the count logicOfChooseItem checks.
					goods.amount_battleUse++;
					curRole.playerNextAct = Battle.ACT_USEITEM;
					curRole.state_battleCount = 1;
					// Item use always waits getTime(900); it does not use a speed taken from the
					// item.
					curRole.totalTime_battleAction = SceneCanvas.self.game.battle.getTime(900);
					curRole.curTime_battleAction1 = curRole.curTime_battleAction = 0;
					Battle.bState = Battle.B_ACTION_TIMING;
					curRole.type_preAct = 5;
				}
			}
		} else if (action == Canvas.UP && goods != null) {
			if (Item.getRange(goods.number) == 1) {
				if (Item.getTarget(goods.number) == 1) {
					// Party item targets wrap explicitly: up from 0 goes to the last role, and
					// down from the last role goes to 0.
					if (curRole.targetIndex[0] > 0) {
						curRole.targetIndex[0]--;
					} else {
						curRole.targetIndex[0] = (byte)(SceneCanvas.self.game.battle.roles.length - 1);
					}
				} else if (Item.getTarget(goods.number) == 2) {
					// Enemy item targets use the same wrap-and-skip cycling over slots 10 to 10 +
					// enemyCount - 1 as attacks.
					curRole.targetIndex[0]--;
					if (curRole.targetIndex[0] < 10) {
						curRole.targetIndex[0] = (byte)(10 + SceneCanvas.self.game.battle.enemyCount - 1);
					}
					while (SceneCanvas.self.game.battle.enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
						curRole.targetIndex[0]--;
						if (curRole.targetIndex[0] < 10) {
							curRole.targetIndex[0] = (byte)(10 + SceneCanvas.self.game.battle.enemyCount - 1);
						}
					}
				}
			}
		} else if (action == Canvas.DOWN && goods != null) {
			if (Item.getRange(goods.number) == 1) {
				if (Item.getTarget(goods.number) == 1) {
					if (curRole.targetIndex[0] < SceneCanvas.self.game.battle.roles.length - 1) {
						curRole.targetIndex[0]++;
					} else {
						curRole.targetIndex[0] = 0;
					}
				} else if (Item.getTarget(goods.number) == 2) {
					curRole.targetIndex[0]++;
					if (curRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {
						curRole.targetIndex[0] = 10;
					}
					while (SceneCanvas.self.game.battle.enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
						curRole.targetIndex[0]++;
						if (curRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {
							curRole.targetIndex[0] = 10;
						}
					}
				}
			}
		} else if (action == Key.RIGHT_SOFT) {
			// The right soft key goes back to the item list, not to the battle menu.
			Battle.comState = Battle.CMD_CHOOSING_ITEM;
		}
	}

	/**
	 * Closes a won battle: battleResult 1 is recorded, the battle ends, then script step
	 * nextScript(0, 25) runs. The map enemy that started the fight is marked dead, hidden and
	 * released. It is called from the win screen and from the second confirm of box opening.
	 */
	public static void returnScene() {
		SceneCanvas.self.game.eventManager.battleResult = 1;
		SceneCanvas.self.game.endBattle();
		SceneCanvas.self.game.eventManager.nextScript(0, 25);
		if (SceneCanvas.self.game.sceneEnemySp != null) {
			SceneCanvas.self.game.sceneEnemySp.actState = MySprite.ACT_DIE;
			SceneCanvas.self.game.sceneEnemySp.visible = false;
			SceneCanvas.self.game.sceneEnemySp = null;
		}
	}
}
