import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tencent.webnet.WebNetInterface;

/**
 * The battle jobs, driven as the host drives them from a new game begun behind the
 * copy-protection check. The paid sweep runs apart under Robolectric, as PayTest does, because a
 * paid charge logs through android.util.Log.
 */
@RunWith(Enclosed.class)
public class BattleJobsTest {

	/** The MIDlet under MicroEmulator. */
	public static class OnTheHost {
		@BeforeClass
		public static void start() {
			Emu.game();
		}

		@After
		public void clean() {
			SmsPan.payedEvent = null;
			SmsPan.buyGTimes = 0;
		}

		@Test
		public void enterBattle() {
			newGame();
			encounter();
			assertEquals(2, Emu.game().gameState);
			assertFalse(battle().bossBattle);
			assertEquals(2, battle().roles.length);
			int n = battle().enemySprite.length;
			assertTrue(n >= 1 && n <= 3);
			for (int i = 0; i < n; i++)
				assertTrue(battle().enemySprite[i].id == 1 || battle().enemySprite[i].id == 2);
			// The faster role's bar fills first and its command menu opens.
			assertEquals(2, command().id);
		}

		@Test
		public void attackSkillCombo() {
			newGame();
			MySprite r1 = role(1);
			// The combo page sets combo 1 to two strikes of 烈火掌.
			r1.tgcc[0].skillNumArr = new byte[] { 1, 1 };
			r1.tgcc[0].isSeted = true;
			eventBattle("battle,0,3,3,3");
			// Role 2 has no combo: an empty list; then a plain attack on the second enemy.
			commandOf(2);
			key(8);
			key(5);
			key(8);
			assertTrue(alerted("选一技能或连技"));
			key(2);
			assertEquals(0, battle().skillOrItemPans.selectedIndex);
			key(8);
			key(6);
			assertEquals(11, battle().curRole.targetIndex[0]);
			key(8);
			assertEquals(0, role(2).playerNextAct);
			assertEquals(1, role(2).state_battleCount);
			// Role 1: the combo on the second enemy too (two strikes of about 60 against 90).
			commandOf(1);
			key(8);
			key(5);
			key(8);
			key(6);
			assertEquals(11, battle().curRole.targetIndex[0]);
			key(8);
			assertEquals(4, r1.playerNextAct);
			// Role 1 again, with 7 精气: too little for the combo (8), enough for 烈火掌 (6).
			commandOf(1);
			assertEquals(0, battle().enemySprite[1].enemy.enBaseData[0]);
			r1.statusData[5] = 7;
			key(8);
			assertEquals(1, Battle.index_skillOrTgccType);
			key(8);
			assertTrue(alerted("精气不足"));
			key(2);
			key(6);
			key(8);
			int target = firstLiving();
			assertEquals(target, battle().curRole.targetIndex[0] - 10);
			key(8);
			assertEquals(1, r1.playerNextAct);
			hit(target);
			assertEquals(1, r1.statusData[5]);
		}

		@Test
		public void itemInBattle() {
			newGame();
			MySprite r2 = role(2);
			r2.statusData[3] = 60;
			eventBattle("battle,0,3");
			commandOf(2);
			menu(Battle.GOODS);
			key(8);
			assertEquals(3, Battle.comState);
			Item potion = battle().skillOrItemPans.getSelectedGoods();
			assertEquals(1, potion.number);
			key(8);
			// Role 1 is whole: refused.
			key(8);
			assertTrue(alerted("当前人物本命已满,不能再使用此药"));
			key(6);
			key(8);
			assertEquals(2, r2.playerNextAct);
			assertEquals(1, potion.amount_battleUse);
			waitBattle(new Emu.Cond() {
				public boolean ok() {
					return Item.getItemCount(1) == 4 && Battle.bState != Battle.B_PLAYER_ACT;
				}
			}, 15000);
			assertTrue(r2.statusData[3] > 60);
			assertEquals(0, potion.amount_battleUse);
		}

		@Test
		public void summon() {
			newGame();
			eventBattle("battle,0,3,3");
			// Role 2's 玄武 needs a 龙纹玉佩 the party lacks.
			commandOf(2);
			menu(Battle.CALL);
			key(8);
			key(8);
			assertTrue(alerted("未激活，无法召唤"));
			key(Key.RIGHT_SOFT);
			menu(Battle.ATK);
			attack();
			// Role 1's 火麒麟 (the gem is in the bag) costs 50 怒气.
			commandOf(1);
			GameData.fp = 40;
			menu(Battle.CALL);
			key(8);
			key(8);
			assertTrue(alerted("怒气不足"));
			GameData.fp = 60;
			int hp = battle().enemySprite[0].enemy.enBaseData[0] + battle().enemySprite[1].enemy.enBaseData[0];
			key(8);
			assertEquals(5, role(1).playerNextAct);
			assertEquals(50, GameData.fp_battleUse);
			waitBattle(new Emu.Cond() {
				public boolean ok() {
					return Battle.bState == Battle.B_PLAY_Animal;
				}
			}, 10000);
			waitFor(new Emu.Cond() {
				public boolean ok() {
					return Battle.bState != Battle.B_PLAY_Animal && Battle.bState != Battle.B_PLAY_AnimalEffect;
				}
			}, 10000);
			assertEquals(0, GameData.fp_battleUse);
			assertTrue(GameData.fp < 40);
			assertTrue(battle().enemySprite[0].enemy.enBaseData[0] + battle().enemySprite[1].enemy.enBaseData[0] < hp);
		}

		@Test
		public void escape() {
			newGame();
			// No escape from a story battle.
			eventBattle("battle,1,1");
			command();
			menu(Battle.RUN);
			key(8);
			assertTrue(alerted("逃跑无效"));
			assertEquals(2, Emu.game().gameState);
			// An encounter: a failed roll loses the turn, a good one goes back to the map.
			newGame();
			encounter();
			MySprite r = command();
			menu(Battle.RUN);
			SceneCanvas.ran.setSeed(seed(false));
			key(8);
			assertTrue(alerted("逃跑失败"));
			// The turn is lost: the role's menu closes without an action and its bar starts again.
			assertFalse(Battle.bState == Battle.B_PLAYER_COMMAND && battle().curRole == r);
			assertEquals(0, r.state_battleCount);
			command();
			menu(Battle.RUN);
			SceneCanvas.ran.setSeed(seed(true));
			key(8);
			assertNull(battle());
			assertEquals(0, Emu.game().gameState);
			assertEquals(0, Emu.game().eventManager.battleResult);
			assertEquals(3, GameData.sceneNum);
		}

		@Test
		public void battleShop() {
			newGame();
			eventBattle("battle,0,3");
			command();
			menu(Battle.SHOP);
			key(8);
			assertEquals(3, Emu.game().gameState);
			assertNotNull(Emu.game().shop);
			int money = GameData.money;
			key(8);
			key(8);
			assertTrue(alerted("购买成功"));
			assertEquals(6, Item.getItemCount(1));
			assertEquals(money - 20, GameData.money);
			key(Key.RIGHT_SOFT);
			assertEquals(2, Emu.game().gameState);
			assertNull(Emu.game().shop);
			assertEquals(2, Battle.bState);
		}

		@Test
		public void sweepUnpaid() {
			newGame();
			eventBattle("battle,0,3");
			command();
			menu(Battle.DIE_OUT);
			key(8);
			assertEquals(6, Emu.game().gameState);
			// The billing stand-in answers unpaid: the "not supported" page, then back.
			key(Key.RIGHT_SOFT);
			assertTrue(alerted("购买失败"));
			assertEquals(2, Emu.game().gameState);
			assertEquals(2, Battle.bState);
			assertEquals(90, battle().enemySprite[0].enemy.enBaseData[0]);
		}

		@Test
		public void autoBattle() {
			newGame();
			eventBattle("battle,0,3,3,3");
			command();
			// The "点此自动" words are a touch area for key 9.
			final int[] a = MyTools.touchAreaOf9;
			SceneCanvas.self.pointerPressed(a[0] + a[2] / 2, a[1] + a[3] / 2);
			SceneCanvas.self.pointerReleased(a[0] + a[2] / 2, a[1] + a[3] / 2);
			assertTrue(battle().autoBattle);
			assertEquals(1, Battle.bState);
			// The roles act on their own: the next turns open no command menu.
			final int hp = enemyHp();
			waitFor(new Emu.Cond() {
				public boolean ok() {
					assertTrue(Battle.bState != Battle.B_PLAYER_COMMAND);
					return enemyHp() < hp && Battle.bState == Battle.B_ACTION_TIMING;
				}
			}, 20000);
			key(57);
			assertFalse(battle().autoBattle);
			command();
		}

		@Test
		public void win() {
			newGame();
			SmsPan.buyGTimes = 1;
			eventBattle("battle,0,3");
			int money = GameData.money;
			while (Battle.bState != Battle.B_WIN) {
				command();
				attack();
				waitFor(new Emu.Cond() {
					public boolean ok() {
						return Battle.bState == Battle.B_WIN || Battle.bState == Battle.B_PLAYER_COMMAND;
					}
				}, 20000);
			}
			// 120 experience lifts both roles to level 2; 300 silver; the boss drops for sure, also
			// with the bought doubling of drops.
			waitFor(new Emu.Cond() {
				public boolean ok() {
					return Battle.bState == Battle.B_openBox;
				}
			}, 20000);
			assertEquals(2, role(1).statusData[0]);
			assertEquals(2, role(2).statusData[0]);
			assertEquals(money + 300, GameData.money);
			assertEquals(6, Item.getItemCount(1));
			assertEquals(4, Item.getItemCount(2));
			assertEquals(1, GameData.getEquipSum());
			key(6);
			ScrollPanItem box = battle().skillOrItemPans.getSelected();
			key(8);
			assertTrue(box.isOpened);
			key(8);
			assertNull(battle());
			assertEquals(0, Emu.game().gameState);
			assertEquals(1, Emu.game().eventManager.battleResult);
		}

		@Test
		public void lose() {
			// Without a paid event the party revives at once.
			newGame();
			encounter();
			fallAll();
			waitFor(new Emu.Cond() {
				public boolean ok() {
					return role(1).statusData[3] > 0;
				}
			}, 5000);
			assertTrue(alerted("自动复活"));
			assertEquals(role(1).getShowTotalHPMax(), role(1).statusData[3]);
			assertEquals(role(1).getShowTotalMPMax(), role(1).statusData[5]);
			// After a paid event the revive is offered; refused, the party wakes at the revive point.
			SmsPan.payedEvent = new short[] { 1 };
			fallAll();
			waitFor(new Emu.Cond() {
				public boolean ok() {
					return Emu.game().gameState == 6;
				}
			}, 5000);
			key(Key.RIGHT_SOFT);
			assertEquals(2, Emu.game().gameState);
			assertEquals(Battle.B_LOSE, Battle.bState);
			Emu.sleep(300);
			key(8);
			mapReady();
			assertEquals(2, GameData.sceneNum);
			assertEquals(160, Emu.leader().xPosition);
			assertEquals(240, Emu.leader().yPosition);
			assertEquals(20, role(1).statusData[3]);
		}

		/** Walks from scene 2 into the 后山 encounter area until an encounter starts. */
		static void encounter() {
			waitFor(new Emu.Cond() {
				public boolean ok() {
					return !paused();
				}
			}, 3000);
			SceneCanvas.self.keyPressedEx(5);
			waitFor(new Emu.Cond() {
				public boolean ok() {
					return GameData.sceneNum == 3;
				}
			}, 10000);
			SceneCanvas.self.keyReleasedEx(5);
			mapReady();
			int[] keys = { 5, 6, 2, 1 };
			for (int k = 0; Emu.game().gameState != 2 && k < 80; k++) {
				SceneCanvas.self.keyPressedEx(keys[k % 4]);
				Emu.sleep(k == 0 ? 1000 : 400);
				SceneCanvas.self.keyReleasedEx(keys[k % 4]);
			}
			loaded();
		}

		/** The party falls in the battle (every role at 0 本命). */
		static void fallAll() {
			waitBattle(new Emu.Cond() {
				public boolean ok() {
					return Battle.bState == Battle.B_ACTION_TIMING;
				}
			}, 20000);
			for (int i = 0; i < battle().roles.length; i++)
				battle().roles[i].statusData[3] = 0;
		}

		/** A seed whose next roll fails (or passes) the escape at either rate. */
		static long seed(boolean pass) {
			for (long s = 1;; s++) {
				int rnd = Math.abs(new java.util.Random(s).nextInt()) % 100;
				if (pass ? rnd <= 33 : rnd > 66)
					return s;
			}
		}

		static int firstLiving() {
			for (int i = 0; i < battle().enemySprite.length; i++)
				if (battle().enemySprite[i].enemy.enBaseData[0] > 0)
					return i;
			return -1;
		}

		static int enemyHp() {
			int hp = 0;
			for (int i = 0; i < battle().enemySprite.length; i++)
				hp += battle().enemySprite[i].enemy.enBaseData[0];
			return hp;
		}

		/** Waits until enemy i has lost 本命 (or the battle is won). */
		static void hit(final int i) {
			final int hp = battle().enemySprite[i].enemy.enBaseData[0];
			waitBattle(new Emu.Cond() {
				public boolean ok() {
					return battle().enemySprite[i].enemy.enBaseData[0] < hp;
				}
			}, 20000);
		}

		/** The whole battle, as an event script starts it. */
		static void eventBattle(String line) {
			Event e = new Event();
			e.script = new String[][] { line.split(",") };
			Emu.game().eventManager.startEvent(e);
			loaded();
		}

		static void loaded() {
			waitFor(new Emu.Cond() {
				public boolean ok() {
					return battle() != null && battle().state == 1;
				}
			}, 20000);
		}

		/** The next role whose command menu opens. */
		static MySprite command() {
			waitFor(new Emu.Cond() {
				public boolean ok() {
					return Battle.bState == Battle.B_PLAYER_COMMAND && Battle.comState == 0 && !paused();
				}
			}, 20000);
			return battle().curRole;
		}

		/** The next command menu of role id; other roles attack meanwhile. */
		static MySprite commandOf(int id) {
			for (;;) {
				MySprite r = command();
				if (r.id == id)
					return r;
				attack();
			}
		}

		/** A plain attack on the first living enemy. */
		static void attack() {
			menu(Battle.ATK);
			key(8);
			if (Battle.index_skillOrTgccType != 0)
				key(2);
			for (int i = 0; battle().skillOrItemPans.selectedIndex != 0 && i < 5; i++)
				key(1);
			key(8);
			key(8);
		}

		/** Turns the battle menu ring until entry i is in front. */
		static void menu(int i) {
			// Left brings the next entry to the front, right the one before.
			int turn = (i - Battle.menuIndex + 6) % 6 <= 3 ? 2 : 5;
			for (int k = 0; Battle.menuIndex != i && k < 6; k++) {
				waitFor(new Emu.Cond() {
					public boolean ok() {
						return battle().btMenu.getActID() == 0;
					}
				}, 3000);
				key(turn);
			}
			assertEquals(i, Battle.menuIndex);
		}

		static boolean alerted(String s) {
			String[] a = (String[]) Emu.field(SceneCanvas.class, SceneCanvas.self, "alertStr");
			for (int i = 0; a != null && i < a.length; i++)
				if (s.equals(a[i]))
					return true;
			return false;
		}

		/** An alert that pauses keys is up (they are swallowed for its first 800 ms). */
		static boolean paused() {
			return ((Boolean) Emu.field(SceneCanvas.class, SceneCanvas.self, "alertPause")).booleanValue();
		}

		static void key(int action) {
			waitFor(new Emu.Cond() {
				public boolean ok() {
					return !paused();
				}
			}, 3000);
			Emu.key(action);
		}

		static Battle battle() {
			return Emu.game().battle;
		}

		static MySprite role(int id) {
			for (int i = 0; i < GameData.teamRoles.length; i++)
				if (GameData.teamRoles[i].id == id)
					return GameData.teamRoles[i];
			return null;
		}

		/** A new game, as the menu starts it after the check, standing in scene 2. */
		static void newGame() {
			// As the title menu leaves a game before the next one.
			Emu.game();
			Emu.locked(() -> {
				if (SceneCanvas.self.game != null)
					GameData.clearAllData();
				Main.self.newGame();
			});
			mapReady();
		}

		static void mapReady() {
			waitFor(new Emu.Cond() {
				public boolean ok() {
					return Emu.game().state == 2 && Emu.game().gameState == 0
							&& !Emu.game().fadeeffect.inFading();
				}
			}, 20000);
		}

		/** Waits in a battle; command menus that open meanwhile get a plain attack. */
		static void waitBattle(Emu.Cond c, long ms) {
			long end = System.currentTimeMillis() + ms;
			while (!c.ok()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out");
				if (battle() != null && Battle.bState == Battle.B_PLAYER_COMMAND && Battle.comState == 0
						&& !paused() && Emu.game().gameState == 2)
					attack();
				Emu.sleep(20);
			}
		}

		static void waitFor(Emu.Cond c, long ms) {
			long end = System.currentTimeMillis() + ms;
			while (!c.ok()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out");
				Emu.sleep(20);
			}
		}
	}

	/**
	 * The paid sweep. A paid charge logs through android.util.Log, so this runs under Robolectric
	 * as PayTest does: the device stays in the system class loader, and the MIDlet is made here in
	 * the sandbox, whose frames this test paints since the device shows the host's canvas.
	 */
	@RunWith(RobolectricTestRunner.class)
	@org.robolectric.annotation.Config(sdk = 35)
	public static class PaidSweep {
		private volatile boolean painting = true;

		@After
		public void stop() {
			painting = false;
			WebNetInterface.setPaying(false);
		}

		@Test
		public void sweepPaid() throws Exception {
			Class.forName("Emu", true, ClassLoader.getSystemClassLoader()).getMethod("device").invoke(null);
			new Main();
			final javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(480, 320).getGraphics();
			new Thread() {
				public void run() {
					while (painting) {
						SceneCanvas.self.paint(g);
						Emu.sleep(16);
					}
				}
			}.start();
			OnTheHost.newGame();
			OnTheHost.eventBattle("battle,0,3,3");
			OnTheHost.command();
			OnTheHost.menu(Battle.DIE_OUT);
			WebNetInterface.setPaying(true);
			int money = GameData.money;
			OnTheHost.key(8);
			assertEquals(6, Emu.game().gameState);
			// The pay screen: confirm, allow the SMS, and leave the success page once charged.
			OnTheHost.key(8);
			OnTheHost.key(8);
			OnTheHost.waitFor(new Emu.Cond() {
				public boolean ok() {
					if (Emu.game().smsPan != null)
						OnTheHost.key(Key.RIGHT_SOFT);
					return Emu.game().smsPan == null;
				}
			}, 5000);
			// Bought: 3000 silver with it, and the sweep ends the battle.
			assertEquals(money + 3000, GameData.money);
			OnTheHost.waitFor(new Emu.Cond() {
				public boolean ok() {
					return Battle.bState == Battle.B_WIN;
				}
			}, 10000);
			assertEquals(0, OnTheHost.enemyHp());
		}
	}
}
