/*
 * Turns key presses on the walking map into game actions and opens the status screens. keyPressed
 * acts only in the walking state while no auto-played event, jump, push, character change or
 * flight change is under way. FIRE triggers whichever interaction area the player stands in,
 * checked in a fixed order; soft keys and number keys open menus, start or end flight, or free the
 * camera. showStatusBoard is the shared way into SystemPan: it checks preconditions, frees
 * resources, switches gameState and initialises the panel for the requested operation.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public final class GameController {
	public static void keyPressed(final int gameAction) {
		if (SceneCanvas.self.game.state == Game.STATE_GAMEING
				&& SceneCanvas.self.game.gameState == Game.GAME_WALK
				&& !(SceneCanvas.self.game.eventManager != null && SceneCanvas.self.game.eventManager.inEventAutoPlay)
				&& !SceneCanvas.self.game.isJumping
				&& !SceneCanvas.self.game.isPushing
				&& !Game.isChangePeopleing && !Game.isChangeFlying) {
			// FIRE tries areas in priority order: push, jump, door, manual event, treasure box,
			// chat; only the first that applies is handled.
			if (gameAction == Canvas.FIRE) {
				if (SceneCanvas.self.game.inPushArea) {
					SceneCanvas.self.game.isPushing = true;
					// Action IDs below 16 are outside the push set, so the facing is kept and
					// moved into it: currentDirect 6 becomes 6 % 4 + 16 = 18, shown from frame 0.
					if (GameData.teamRoles[GameData.firstRoleIndex].ani
							.getActID() < 16) {
						GameData.teamRoles[GameData.firstRoleIndex]
								.changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect
										% 4
										+ 16);
						GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
					}
					// Only objects with otherData 2 pull the camera onto the pushed object, with
					// focus type 1 and customFocusComplete cleared so the focus runs again.
					if (SceneCanvas.self.game.pushedObject != null
							&& SceneCanvas.self.game.pushedObject.otherData == 2) {// 可推动物体
						SceneCanvas.self.game.focusSprite = SceneCanvas.self.game.pushedObject;
						SceneCanvas.self.game.customFocusType = 1;
						SceneCanvas.self.game.customFocusComplete = false;
						SceneCanvas.self.game.customFocus = true;
					}
				} else if (SceneCanvas.self.game.eventManager.inJumpArea
						&& !SceneCanvas.self.game.isJumping) {
					SceneCanvas.self.game.isJumping = true;
					// The first row of the jump event's script becomes the jump data.
					SceneCanvas.self.game.jumpdata = SceneCanvas.self.game.eventManager.jumpEvent.script[0];
				} else if (SceneCanvas.self.game.inDoorArea) {
					SceneCanvas.self.showMeg("破解机关才能开启此屏障",
							Message.SHOW_INFO, 0);

				} else if (SceneCanvas.self.game.eventManager.inManualEvent) {
					SceneCanvas.self.game.eventManager
							.startEvent(SceneCanvas.self.game.eventManager.manualEvent);
				} else if (SceneCanvas.self.game.inTreasureBoxArea) {
					if (SceneCanvas.self.game.treasureBox != null) {

						final Box treasureBox = SceneCanvas.self.game.treasureBox;
						boolean canOpen = false;
						boolean useLockSkill = false;	
						
						// smsType 0 opens freely; 1 needs the bought open-box unlock, otherwise a
						// purchase prompt appears and the press ends; any other value leaves
						// canOpen false and shows the locked message.
						if(treasureBox.smsType==0)
						{
							canOpen=true;
						}
						else if(treasureBox.smsType==1)
						{
							if(SmsPan.buy_openBox){canOpen=true;}
							else
							{
								SceneCanvas.self.game.externalSms(SmsPan.smsAllType[24][0], 
									"神秘高级宝箱，可能暗含高级物品和装备，需学会绝技“天山折梅手”方可开启，是否现在开启该技能？", 
									2000, 0, 
									(byte)0,(byte)2);
							return;
							}
						}
						
						if(canOpen)
						{
						// Items are admitted if the box has none or the bag's item count is below
						// its limit; equipment is checked by total pieces, the second column of
						// each equips row.
						if (treasureBox.items == null
								|| Item.getItemSum() < GameData.itemBoxSum) {
							if (treasureBox.equips != null) {
								int count = 0;
								for (int i = 0; treasureBox.equips != null
										&& i < treasureBox.equips.length; i++) {
									count += treasureBox.equips[i][1];
								}
								// Example: limit 50, 48 carried, 3 pieces in the box gives 51 >
								// 50, so the message reports 2 free and the box stays shut.
								if (GameData.getEquipSum() + count > GameData.equipBoxSum) {
									StringBuffer bf = new StringBuffer();
									bf.append("包裹中装备容量");
									if (GameData.equipBoxSum
											- GameData.getEquipSum() > 0)
										bf.append("剩")
												.append(GameData.equipBoxSum
														- GameData.getEquipSum());
									else
										bf.append("已满");
									bf.append("，无法开启宝箱，请及时清理");
									SceneCanvas.self.showMeg(bf.toString(),
											Message.SHOW_INFO, 0);
									return;
								}
							}
							treasureBox.state = Box.STATE_OPEN;

							// Each id is recorded once, so openedBox.length stays usable as the
							// opened count further down.
							if (!Tools.intArrContain(GameData.openedBox,
									treasureBox.id)) {
								GameData.openedBox = Tools.addToShortArr(
										GameData.openedBox, treasureBox.id);
							}
							Vector vc = new Vector();
							if (useLockSkill) {
								vc.addElement("使用" + "开锁技能");
							}
							if (treasureBox.money > 0) {
								vc.addElement("获得<1>" + "银两" + treasureBox.money
										+ "</>");
								// Money, items and equipment are cleared after being granted, so a
								// later press on the same box yields nothing.
								GameData.addMoney(treasureBox.money);
								treasureBox.money = 0;
							}
							if (treasureBox.items != null) {
								Item.readItemData();
								for (int i = 0; i < treasureBox.items.length; i++) {

									int itemNum = 0, amount = 0;
									short itemNumberIndex = Item
											.getItemNumberIndex(treasureBox.items[i][0]);
									// Rows whose number is not in the item table are skipped
									// without any message.
									if (itemNumberIndex >= 0) {
										itemNum = treasureBox.items[i][0];
										amount = treasureBox.items[i][1];
										vc.addElement("获得<1>" + Item.itemLib[itemNumberIndex]
														+ amount + "个" + "</>");
										Item.addItemToBag(itemNum, amount);
									}
								}
								treasureBox.items = null;
							}
							if (treasureBox.equips != null) {
								Equip.readEquipData();
								for (int i = 0; i < treasureBox.equips.length; i++) {
									int equipNum = 0, amount = 0;
									short equipNumberIndex = Equip
											.getEqNumberIndex(treasureBox.equips[i][0]);
									if (equipNumberIndex >= 0) {
										equipNum = treasureBox.equips[i][0];
										amount = treasureBox.equips[i][1];
										vc.addElement("获得<1>"
														+ Equip.eqNameArr[equipNumberIndex]
														+ amount + "件" + "</>");
										// Pieces are added one at a time; a third column, when
										// present, is passed to addEquipToBag, otherwise -1.
										for (int j = 0; j < amount; j++) {
											if(treasureBox.equips[i].length>=3)
											{
												GameData.addEquipToBag(equipNum,treasureBox.equips[i][2]);	
											}
											else
											{
												GameData.addEquipToBag(equipNum, -1);
											}
										}
									}
								}
								treasureBox.equips = null;
							}
							if (vc.size() <= 0) {
								vc.addElement("空箱子");
							}
							// Remaining count is the scene-wide box total minus the ids recorded
							// in openedBox.
							vc.addElement("当前还有<1>"
									+ (Box.allSceneBoxAmount - GameData.openedBox.length)
									+ "</>" + "个宝箱未开启（包括隐藏宝箱），请注意搜索！");
							StringBuffer bf = new StringBuffer();
							// Lines are joined with | between them, none after the last, and shown
							// as one message.
							for (int i = 0; i < vc.size(); i++) {
								bf.append((String) vc.elementAt(i));
								if (i != vc.size() - 1)
									bf.append("|");
							}
							SceneCanvas.self.showMeg(bf.toString(),
									Message.SHOW_INFO, 0);
						} else {
							String note = "包裹中道具格子已满，无法开启宝箱，请及时清理";
							SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 0);
						}
						}
						else
						{SceneCanvas.self.showMeg("锁住了",Message.SHOW_INFO,0);}
					}
				} else if (SceneCanvas.self.game.inChatArea) {
					final MySprite chatSprite = SceneCanvas.self.game.chatSprite;
					boolean inTeam = false;
					for (int i = 0; GameData.teamRoles != null
							&& i < GameData.teamRoles.length; i++) {
						if (chatSprite == GameData.teamRoles[i]) {
							inTeam = true;
						}
					}
					// Team members and sprites with id 0 or less have no chat.
					if (!inTeam && chatSprite.id > 0) {
						if (Config.isClearPool) {
							Pool.clear(0);
						}
						// E.g. scene 5 and sprite 3 read /bin/s5c.txt, take the text between
						// role3: and role3End, and split it into amount blocks group1: … group1End
						// and so on.
						final String totalContent = Tools.readUTFFile("/bin/s"
								+ GameData.sceneNum + "c.txt");
						if (totalContent != null) {
							final String roleAllChat = Tools.getSubString(
									totalContent, "role" + chatSprite.id + ":",
									"role" + chatSprite.id + "End");
							final byte amount = Tools.getByteProperty(
									roleAllChat, "amount");
							String[][] scriptAll = null;
							// First pass: the first group with no phase list, or with the single
							// phase 0, becomes the fallback script.
							for (byte i = 0; i < amount; i++) {
								final String group = Tools.getSubString(
										roleAllChat, "group" + (i + 1) + ":",
										"group" + (i + 1) + "End");
								final byte[] phase = Tools.getByteArrProperty(
										group, "phase");
								// 找默认脚本
								if (phase == null
										|| (phase != null && phase.length == 1 && phase[0] == 0)) {
									scriptAll = Tools.getStrLineArrEx2(group,
											"script:", "scriptEnd", null);
									break;
								}
							}
							// 查找当前任务节点下的脚本
							boolean find = false;
							String[][] script = null;
							// Second pass: the first group whose phase list contains
							// GameData.phase wins; the fallback is used only when none matches.
							for (byte i = 0; i < amount; i++) {
								final String group = Tools.getSubString(
										roleAllChat, "group" + (i + 1) + ":",
										"group" + (i + 1) + "End");
								final byte[] phase = Tools.getByteArrProperty(
										group, "phase");
								if (Tools.intArrContain(phase, GameData.phase)) {
									script = Tools.getStrLineArrEx2(group,
											"script:", "scriptEnd", null);
									find = true;
									break;
								}
							}
							if (!find && scriptAll != null) {
								script = scriptAll;
								find = true;
							}
							if (find && script != null) {
								// The chosen script runs as a new event bound to the chat sprite.
								final Event chatEvent = new Event();
								chatEvent.script = script;
								chatEvent.chatSprite = chatSprite;
								SceneCanvas.self.game.eventManager
										.startEvent(chatEvent);
							}
						}
					}
				}
			} else if (gameAction == Key.LEFT_SOFT) {
				// The menu opens only when no message, chat or fade is showing.
				if (!SceneCanvas.self.showMeg
						&& !SceneCanvas.self.game.inChating
						&& !SceneCanvas.self.game.fadeeffect.inFading()
						&& !(SceneCanvas.self.game.eventManager != null && SceneCanvas.self.game.eventManager.inEventAutoPlay)) {
					showStatusBoard(SystemPan.OP_CHOOSEMENU);
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				if (!SceneCanvas.self.showMeg
						&& !SceneCanvas.self.game.inChating
						&& !SceneCanvas.self.game.fadeeffect.inFading()
						&& !(SceneCanvas.self.game.eventManager != null && SceneCanvas.self.game.eventManager.inEventAutoPlay)) {
					// Type 8 is outside the list that needs a battle team; isShowShop is set
					// before the panel initialises, isRightKeySys after.
					SystemPan.isShowShop=true;
					showStatusBoard(8);
					SystemPanController.isRightKeySys=true;
				}
			} else if (gameAction == Canvas.KEY_NUM9) {
				// Flight is refused while Game.inHeadLeader is set and on scene 1; elsewhere it
				// needs a bought flight count or Config.debug.
				if(Game.inHeadLeader){
					SceneCanvas.self.showAlert("暂不能进入", true);
				}else
				if (GameData.sceneNum == 1) {
					SceneCanvas.self.showMeg("抱歉，世界地图不可飞行！", Message.SHOW_INFO,
							0);
					return;
				} else if (SmsPan.buyFlyTimes > 0 || Config.debug) {
					// With Game.inTaroma set the key lands: if checkEndFly allows it, the lead
					// role plays action 9 from frame 0 and isChangePeopleing is raised, which
					// blocks further input. Otherwise checkStartFly decides whether startFly
					// begins from the lead role's position and facing.
					if (Game.inTaroma) {
						if (SceneCanvas.self.game.checkEndFly()) {
							if (!Game.isChangePeopleing) {// 可以下降
								GameData.teamRoles[GameData.firstRoleIndex].ani
										.setAct(9);
								GameData.teamRoles[GameData.firstRoleIndex].ani
										.setFrame(0);
								Game.isChangePeopleing = true;
							}
						} else {
							SceneCanvas.self.showMeg("抱歉，此处不可降落，请换一个位置！",
									Message.SHOW_INFO, 0);
						}
					} else {
						if (SceneCanvas.self.game.checkStartFly()) {
							if (!Game.isChangeFlying) {
								GameData.teamRoles[GameData.firstRoleIndex]
										.startFly(
												GameData.teamRoles[GameData.firstRoleIndex].xPosition,
												GameData.teamRoles[GameData.firstRoleIndex].yPosition,
												GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
							}
						} else {
							SceneCanvas.self.showMeg(
									"抱歉，该场景不可使用<1>“金翅大鹏”</>",Message.SHOW_INFO, 0);
						}
					}
				} else {
					final String note = "请在商城中购买“飞行”";
					SceneCanvas.self.showMeg(note, Message.SHOW_INFO,
							0);
				}
			} else if (gameAction == Canvas.KEY_NUM7) {
				// Frees the camera and clears customFocusComplete so the custom focus is redone.
				Config.freeScroll = true;
				SceneCanvas.self.game.customFocusComplete = false;
			}
		}
	}

	/**
	 * Nothing opens while a battle is active.
	 */
	public static void showStatusBoard(int showType) {
		if (SceneCanvas.self.game.battle != null) {
			return;
		}
		// Operations 1 to 7, 9 and 11 need a battle team; without one the board stays closed, and
		// a remembered selection index past the team's end resets to 0.
		if (Tools.intArrContain(new byte[] {
				1, 2, 3, 4, 5, 6, 7, 9, 11
				}, showType)) {
			SystemPan.roles = GameData.getBattleTeam();
			if (SystemPan.roles == null) {
				// 如果队员数为0 则不能进入状态界面
				return;
			}
			if (SystemPan.lastUseObjectIndex > SystemPan.roles.length - 1) {
				SystemPan.lastUseObjectIndex = 0;
			}
		}
		// Resources are released first; the panel is created once and reused, and opState is set
		// before init so init sees the requested operation.
		SceneCanvas.self.game.clearRes();
		if (Config.isClearPool) {
			Pool.clear(0);
		}
		if (SceneCanvas.self.game.systemPan == null) {
			SceneCanvas.self.game.systemPan = new SystemPan();
		}
		SceneCanvas.self.game.gameState = Game.GAME_STATUS;
		SystemPan.opState = (byte) showType;
		SceneCanvas.self.game.systemPan.init();
	}
}
