import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs on the map, driven with keys and touches as the host gives them.
 * Each test goes back to the title and begins a new game behind the copy-protection check, as
 * the menu does once the check passes. Scene 2 (the village) is the start, scene 3 (the hill)
 * lies behind its exit, scene 26 is the home.
 */
public class MapJobsTest {
	@Before
	public void newGame() {
		Emu.newGame();
	}

	/** Confirms the open message page by page until it closes. */
	private static void closeMeg() {
		for (int i = 0; i < 10 && SceneCanvas.self.showMeg; i++)
			Emu.key(8);
		assertFalse(SceneCanvas.self.showMeg);
	}

	private static void until(Emu.Cond c) {
		Emu.until(c);
	}

	/** An alert that holds the keys has gone. */
	private static void noAlert() {
		until(new Emu.Cond() {
			public boolean ok() {
				return !SceneCanvas.self.showAlert;
			}
		});
	}

	/** The leader stands at (x, y) after a scene change. */
	private static void arrives(final int x, final int y) {
		until(new Emu.Cond() {
			public boolean ok() {
				return Emu.leader().xPosition == x && Emu.leader().yPosition == y;
			}
		});
		Emu.onMap();
	}

	private static void battleStarts() {
		until(new Emu.Cond() {
			public boolean ok() {
				return Emu.game().gameState == 2;
			}
		});
	}

	@Test
	public void newGameStartsInTheVillage() {
		assertEquals(2, GameData.sceneNum);
		assertEquals(0, Emu.game().gameState);
		// The party of team.txt at entry 1 of scene 2: the leader shows, the companion follows hidden.
		assertEquals(2, GameData.teamRoles.length);
		assertEquals(2, GameData.teamRoles[1].id);
		assertFalse(GameData.teamRoles[1].visible);
		assertEquals(160, Emu.leader().xPosition);
		assertEquals(240, Emu.leader().yPosition);
		assertEquals(1000, GameData.money);
		assertEquals(5, Item.getItemCount(1));
		assertNotNull(Emu.game().getSprite((short) 3));
	}

	@Test
	public void continueGame() throws Exception {
		Emu.walk(5, 300);
		GameData.money = 1234;
		GameData.save(0);
		try {
			RecordStore.deleteRecordStore(GameData.rmsStoreNames[2]);
		} catch (Exception e) {
		}
		synchronized (SceneCanvas.self) {
			GameData.clearAllData();
			Main.self.showMenu();
		}
		until(new Emu.Cond() {
			public boolean ok() {
				return SceneCanvas.self.menu != null && SceneCanvas.self.menu.state >= 2;
			}
		});
		final Menu menu = SceneCanvas.self.menu;
		synchronized (SceneCanvas.self) {
			// What 再续情缘 does once the check passes.
			menu.state = 10;
			GameData.updateRmsInfo();
		}
		Emu.key(1);
		Emu.key(8);
		assertTrue(SceneCanvas.self.showAlert);
		assertEquals(10, menu.state);
		noAlert();
		Emu.key(6);
		Emu.key(8);
		Emu.onMap();
		assertEquals(2, GameData.sceneNum);
		assertEquals(1234, GameData.money);
		assertEquals(2, GameData.teamRoles.length);
		assertTrue(Emu.leader().xPosition >= 300);
	}

	@Test
	public void walking() {
		Emu.walk(5, 300);
		assertTrue(Emu.leader().xPosition >= 300);
		assertEquals(240, Emu.leader().yPosition);
		// The map's left wall stops the walk.
		Emu.walk(2, 0);
		assertTrue(Emu.leader().xPosition >= 16 + 8 && Emu.leader().xPosition < 40);
		// The village head, an NPC, stops it too.
		Emu.walk(5, 160);
		Emu.walk(1, 0);
		assertTrue(Emu.leader().yPosition > 150 && Emu.leader().yPosition < 170);
		// The virtual pad: down.
		int y = Emu.leader().yPosition;
		SceneCanvas.self.pointerPressed(40, SceneCanvas.self.height - 10);
		Emu.sleep(300);
		SceneCanvas.self.pointerReleased(40, SceneCanvas.self.height - 10);
		assertTrue(Emu.leader().yPosition > y + 10);
	}

	@Test
	public void exit() {
		// Into the exit at the right: the fade out, scene 3 at entry 1, the fade in.
		SceneCanvas.self.keyPressedEx(5);
		until(new Emu.Cond() {
			public boolean ok() {
				return Emu.game().fadeeffect.inFading();
			}
		});
		SceneCanvas.self.keyReleasedEx(5);
		assertTrue(Emu.leader().xPosition > 600);
		arrives(44, 240);
		assertEquals(3, GameData.sceneNum);
		// And back through the exit at the left to entry 2 of scene 2.
		Emu.walk(2, 0);
		arrives(596, 240);
		assertEquals(2, GameData.sceneNum);
	}

	@Test
	public void talkWithChoice() {
		Emu.walk(1, 0);
		assertSame(Emu.game().getSprite((short) 3), Emu.game().chatSprite);
		Emu.key(8);
		// Page through the talk up to the choice, take the first option, then to the end.
		boolean chose = false;
		for (int i = 0; i < 40 && Emu.game().eventManager.eventObj != null; i++) {
			Chat chat = Emu.game().chatBoard;
			if (!chose && chat != null && chat.state == Chat.STATE_CHOOSE && chat.visible) {
				chose = true;
				assertArrayEquals(new String[] { "愿意效劳", "改日再说" }, chat.chooseStr);
				// Both options show on the screen through the direction pad: their text keeps its
				// colours (the chosen one's and the other's) where the host draws the pad over it.
				// The host shows the frame a little later, so the check waits for it (20 s at most).
				until(new Emu.Cond() {
					public boolean ok() {
						int[] frame, shown;
						synchronized (SceneCanvas.self) {
							frame = Emu.frame();
							shown = Emu.screen();
						}
						for (int colour : new int[] { 0xE77714, 0x142867 }) {
							int text = 0, kept = 0;
							for (int p = 0; p < frame.length; p++)
								if (frame[p] == colour) {
									text++;
									if (shown[p] == colour)
										kept++;
								}
							if (text == 0 || kept < text * 9 / 10)
								return false;
						}
						return true;
					}
				});
				// The pad's down arrow moves the choice; the up key moves it back.
				SceneCanvas.self.pointerPressed(40, SceneCanvas.self.height - 10);
				Emu.sleep(100);
				SceneCanvas.self.pointerReleased(40, SceneCanvas.self.height - 10);
				assertEquals((byte) 1, Emu.field(Chat.class, chat, "chooseIndex"));
				Emu.key(1);
			}
			Emu.key(8);
		}
		assertTrue(chose);
		assertNull(Emu.game().eventManager.eventObj);
		assertEquals(Task.STATE_DOING, GameData.tasks[Task.isHaveTask(GameData.tasks, 1)].state);
	}

	@Test
	public void manualEventNote() {
		Emu.walk(5, 320);
		Emu.walk(1, 0);
		assertTrue(Emu.game().eventManager.inManualEvent);
		Emu.key(8);
		until(new Emu.Cond() {
			public boolean ok() {
				return SceneCanvas.self.showMeg;
			}
		});
		assertEquals("石碑上刻着：青石村。", Emu.message());
		Emu.key(8);
		Emu.sleep(100);
		assertFalse(SceneCanvas.self.showMeg);
		assertNull(Emu.game().eventManager.eventObj);
	}

	@Test
	public void treasureBoxes() {
		Emu.walk(5, 400);
		Emu.walk(1, 0);
		Box free = Emu.game().treasureBox;
		assertEquals(1, free.id);
		// A full bag refuses.
		short size = GameData.itemBoxSum;
		GameData.itemBoxSum = Item.getItemSum();
		Emu.key(8);
		assertTrue(Emu.message().startsWith("包裹中道具格子已满"));
		Emu.key(8);
		GameData.itemBoxSum = size;
		Emu.key(8);
		assertEquals(1, free.state);
		assertEquals(1200, GameData.money);
		assertEquals(1, Item.getItemCount(9));
		assertEquals(7, Item.getItemCount(1));
		closeMeg();
		// The locked one goes to the pay prompt.
		Emu.walk(6, 170);
		Emu.walk(5, 460);
		Emu.walk(1, 0);
		assertEquals(2, Emu.game().treasureBox.id);
		Emu.key(8);
		assertEquals(6, Emu.game().gameState);
		assertEquals(SmsPan.smsAllType[24][0], Emu.game().smsPan.type);
		Emu.key(Key.RIGHT_SOFT);
		assertEquals(0, Emu.game().gameState);
		assertEquals(0, Emu.game().treasureBox.state);
	}

	@Test
	public void puzzleAndMovingFloor() {
		// The closed door refuses.
		Emu.walk(5, 470);
		Emu.walk(6, 380);
		Emu.walk(5, 640);
		assertTrue(Emu.game().inDoorArea);
		Emu.key(8);
		assertEquals("破解机关才能开启此屏障", Emu.message());
		Emu.key(8);
		// Round the switch to the block, and push it right onto the switch.
		Emu.walk(1, 300);
		Emu.walk(2, 160);
		Emu.walk(6, 380);
		Emu.walk(5, 640);
		assertTrue(Emu.game().inPushArea);
		Emu.key(8);
		until(new Emu.Cond() {
			public boolean ok() {
				return Tools.intArrContain(Door.openedDoor, 1);
			}
		});
		assertTrue(Tools.intArrContain(Switch.openedSwitch, 1));
		assertTrue(Tools.intArrContain(PushObject.okPushObject, 1));
		// The moving floor plays when stood on.
		until(new Emu.Cond() {
			public boolean ok() {
				return Emu.game().customFocusComplete && !Emu.game().customFocus;
			}
		});
		noAlert();
		Emu.walk(2, 160);
		Emu.walk(6, 415);
		MoveFloor floor = null;
		for (int i = 0; i < Emu.game().spriteLayer.sprites.length; i++)
			if (Emu.game().spriteLayer.sprites[i] instanceof MoveFloor)
				floor = (MoveFloor) Emu.game().spriteLayer.sprites[i];
		assertTrue(floor.isStanding);
	}

	@Test
	public void jump() {
		Emu.locked(() -> Emu.game().changeScene((short) 3, (byte) 1));
		arrives(44, 240);
		Emu.walk(1, 100);
		Emu.walk(5, 320);
		Emu.walk(6, 480);
		assertTrue(Emu.game().eventManager.inJumpArea);
		Emu.key(8);
		until(new Emu.Cond() {
			public boolean ok() {
				return !Emu.game().isJumping;
			}
		});
		assertEquals(320, Emu.leader().xPosition);
		assertEquals(200, Emu.leader().yPosition);
	}

	@Test
	public void fly() {
		// Not bought.
		Emu.key(57);
		assertEquals("请在商城中购买“飞行”", Emu.message());
		closeMeg();
		// Bought with silver on the pay page.
		Emu.locked(() -> Emu.game().externalSms(SmsPan.smsAllType[17][0], "九天金鹏", 500, 0, (byte) 0, (byte) 2));
		Emu.key(8);
		assertEquals(1, SmsPan.buyFlyTimes);
		assertEquals(500, GameData.money);
		closeMeg();
		// The tutorial lock refuses.
		Game.inHeadLeader = true;
		Emu.key(57);
		assertTrue(SceneCanvas.self.showAlert);
		assertFalse(Game.inTaroma);
		Game.inHeadLeader = false;
		noAlert();
		Emu.key(57);
		assertTrue(Game.inTaroma);
		until(new Emu.Cond() {
			public boolean ok() {
				return !Game.isChangeFlying;
			}
		});
		// Over the tablet there is no landing.
		Emu.walk(5, 320);
		Emu.walk(1, 60);
		Emu.key(57);
		assertEquals("抱歉，此处不可降落，请换一个位置！", Emu.message());
		closeMeg();
		Emu.walk(6, 120);
		Emu.key(57);
		until(new Emu.Cond() {
			public boolean ok() {
				return !Game.inTaroma && !Game.isChangePeopleing;
			}
		});
		// Scene 3 allows no flying.
		Emu.locked(() -> Emu.game().changeScene((short) 3, (byte) 1));
		arrives(44, 240);
		Emu.key(57);
		assertEquals("抱歉，该场景不可使用<1>“金翅大鹏”</>", Emu.message());
	}

	@Test
	public void viewMap() {
		int x = Emu.leader().xPosition;
		Emu.key(55);
		assertTrue(Config.freeScroll);
		int wx = Emu.game().windowX;
		SceneCanvas.self.keyPressedEx(5);
		Emu.sleep(300);
		SceneCanvas.self.keyReleasedEx(5);
		assertTrue(Emu.game().windowX > wx);
		assertEquals(x, Emu.leader().xPosition);
		Emu.key(8);
		assertEquals("触摸<1>查看图标</>取消查看地图状态", Emu.message());
		Emu.key(8);
		Emu.key(55);
		assertFalse(Config.freeScroll);
	}

	@Test
	public void specialScene() {
		Emu.walk(5, 300);
		int x = Emu.leader().xPosition;
		Emu.key(48);
		arrives(240, 200);
		assertEquals(26, GameData.sceneNum);
		assertTrue(Game.inSpecialScene);
		// Back to the spot left in scene 2.
		Emu.key(48);
		arrives(x, 240);
		assertEquals(2, GameData.sceneNum);
		assertFalse(Game.inSpecialScene);
	}

	@Test
	public void meetEnemies() {
		// The random-encounter area of the hill: walk to and fro in it.
		Emu.locked(() -> Emu.game().changeScene((short) 3, (byte) 1));
		arrives(44, 240);
		Emu.walk(5, 300);
		Emu.walk(6, 350);
		for (int i = 0; i < 20 && Emu.game().gameState != 2; i++)
			Emu.walk(i % 2 == 0 ? 5 : 2, i % 2 == 0 ? 560 : 240);
		battleStarts();
		// The enemy walking above the ledge chases the leader into a battle.
		newGame();
		Emu.locked(() -> Emu.game().changeScene((short) 3, (byte) 1));
		arrives(44, 240);
		Emu.walk(1, 100);
		// It chases the leader standing in its range.
		Emu.walk(5, 500);
		battleStarts();
		assertNotNull(Emu.game().sceneEnemySp);
	}

	@Test
	public void quickKeys() {
		Emu.key(49);
		assertEquals(1, Emu.game().gameState);
		assertEquals(7, SystemPan.opState);
		Emu.key(Key.RIGHT_SOFT);
		assertEquals(0, Emu.game().gameState);
		Emu.key(51);
		assertEquals(1, Emu.game().gameState);
		assertEquals(5, SystemPan.opState);
	}

	@Test
	public void taskDoneAndSign() {
		MySprite head = Emu.game().getSprite((short) 3);
		// The side task is offered: its sign stands over the village head.
		assertEquals(0, head.taskSignAni.getActID());
		Task.addTask(1);
		assertEquals(1, head.taskSignAni.getActID());
		// The hide from the free box completes it.
		Emu.walk(5, 400);
		Emu.walk(1, 0);
		Emu.key(8);
		until(new Emu.Cond() {
			public boolean ok() {
				return "有任务完成！".equals(Emu.message());
			}
		});
		assertEquals(Task.STATE_Complete, GameData.tasks[Task.isHaveTask(GameData.tasks, 1)].state);
		assertEquals(2, head.taskSignAni.getActID());
	}
}
