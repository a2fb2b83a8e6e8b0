import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tencent.webnet.WebNetInterface;

/**
 * The mall (商城), the pay prompt, the shops and socketing, driven from the map of a
 * new game. A paid charge logs through android.util.Log, so the paid purchases run in a second,
 * Robolectric class.
 */
@RunWith(Enclosed.class)
public class MallJobsTest {

	public static class Jobs {
		@BeforeClass
		public static void newGame() {
			// The copy check refuses here, so the new game is started behind it.
			Emu.newGame();
		}

		@Test
		public void payPrompt() {
			Game g = SceneCanvas.self.game;
			SmsPan.buy_openBox = false;
			// A silver price, as the locked treasure box offers its skill: too little silver first.
			GameData.money = 1000;
			Emu.locked(() -> g.externalSms(SmsPan.smsAllType[24][0], "是否现在开启该技能？", 2000, 0, (byte) 0, SmsPan.buyByMoney));
			assertEquals(6, g.gameState);
			assertEquals(SmsPan.STATE_BUYINFO, g.smsPan.state);
			Emu.key(8);
			assertEquals("银两不够，是否便捷购买银两？", Emu.message());
			Emu.key(Key.LEFT_SOFT);
			assertTrue(g.isbuyMoney);
			Emu.key(Key.RIGHT_SOFT);
			assertFalse(g.isbuyMoney);
			GameData.money = 5000;
			Emu.key(8);
			assertTrue(SmsPan.buy_openBox);
			assertEquals(3000, GameData.money);
			assertEquals(0, g.gameState);
			assertTrue(Emu.message().startsWith("购买成功！|已保存到第1个记录"));
			assertNotNull(GameData.readDataFromRms(GameData.rmsStoreNames[0]));
			closeMessage();

			// An SMS price, as a paid story event asks: the stand-in has no billing, so the pay screen
			// shows "not supported" with no way to confirm; back fails the purchase.
			Emu.locked(() -> g.externalSms(SmsPan.smsAllType[22][0], "是否花2元继续？", 2, 0, (byte) 0, SmsPan.buyBySms));
			assertEquals(SmsPan.STATE_WAIT, g.smsPan.state);
			Emu.key(Key.LEFT_SOFT);
			assertEquals(SmsPan.STATE_WAIT, g.smsPan.state);
			Emu.key(Key.RIGHT_SOFT);
			assertEquals("购买失败", alert());
			assertNull(g.smsPan);
			assertEquals(0, g.gameState);
			assertEquals(3000, GameData.money);
			waitAlert();
		}

		/** Unpaid here; the paid purchase and its tier's gift are in Paid. */
		@Test
		public void buySilver() {
			Game g = SceneCanvas.self.game;
			int money = GameData.money;
			mall("购买银两");
			assertTrue(g.isbuyMoney);
			assertEquals(BuyMoney.STATE_BUY_MONEY, g.buymoney.state);
			Emu.key(5);
			Emu.key(8);
			assertEquals(BuyMoney.STATE_WAIT, g.buymoney.state);
			Emu.key(Key.RIGHT_SOFT);
			assertEquals("购买失败", alert());
			waitAlert();
			assertEquals(BuyMoney.STATE_BUY_MONEY, g.buymoney.state);
			assertEquals(money, GameData.money);
			Emu.key(Key.RIGHT_SOFT);
			assertFalse(g.isbuyMoney);
			assertEquals(1, g.gameState);
			leaveMall();
		}

		@Test
		public void premiumServicesAndScriptureShop() {
			Game g = SceneCanvas.self.game;
			mall("超值服务");
			assertEquals(6, g.gameState);
			assertEquals("超值服务", g.smsPan.titel);
			// 特权服务 opens its submenu; back goes up; 随身药店 opens item shop 20.
			moveTo(3);
			Emu.key(8);
			assertEquals("阵亡修炼", ((String[][]) Emu.field(SmsPan.class, g.smsPan, "currMenuArr"))[0][2]);
			Emu.key(Key.RIGHT_SOFT);
			assertEquals(6, g.gameState);
			moveTo(4);
			Emu.key(8);
			assertEquals(3, g.gameState);
			assertEquals(Shop.TRADE_BUYITEM, g.shop.tradeType);
			assertEquals(20, g.shop.shopNum);
			Emu.key(Key.RIGHT_SOFT);
			assertEquals(6, g.gameState);
			Emu.key(Key.RIGHT_SOFT);
			assertEquals(1, g.gameState);

			// 藏经阁: 武学秘籍 > 武学精进 for 5000 silver, then its row is marked as bought.
			SmsPan.addSkillLV = false;
			GameData.money = 6000;
			mall("藏经阁");
			assertEquals("藏经阁", g.smsPan.titel);
			moveTo(1);
			Emu.key(8);
			moveTo(0);
			Emu.key(8);
			assertEquals(SmsPan.STATE_BUYINFO, g.smsPan.state);
			Emu.key(8);
			assertEquals(SmsPan.STATE_BUYOK, g.smsPan.state);
			assertTrue(SmsPan.addSkillLV);
			assertEquals(1000, GameData.money);
			Emu.key(Key.RIGHT_SOFT);
			Emu.key(8);
			assertEquals("您已开通此功能。", Emu.message());
			closeMessage();
			assertEquals(SmsPan.STATE_MENU, g.smsPan.state);
			Emu.key(Key.RIGHT_SOFT);
			Emu.key(Key.RIGHT_SOFT);
			assertEquals(1, g.gameState);
			leaveMall();
		}

		@Test
		public void giftPacks() {
			Game g = SceneCanvas.self.game;
			Gift.totalMoneyArr = null;
			SmsPan.payedTotal = 2;
			int money = GameData.money;
			int pills = Item.getItemCount(1);
			mall("礼包奖励");
			assertEquals(7, g.gameState);
			// The first pack (2 yuan in total): 10 金创药 and 1000 silver.
			Emu.key(8);
			assertTrue(Emu.message().startsWith("领取成功！"));
			closeMessage();
			assertEquals(money + 1000, GameData.money);
			assertEquals(pills + 10, Item.getItemCount(1));
			Emu.key(8);
			assertEquals("该礼包已领取", alert());
			waitAlert();
			Emu.key(5);
			Emu.key(8);
			assertEquals("累计消费未满10元，不能领取", alert());
			waitAlert();
			assertEquals(money + 1000, GameData.money);
			Emu.key(Key.RIGHT_SOFT);
			assertNull(g.gift);
			assertEquals(1, g.gameState);
			leaveMall();
		}

		@Test
		public void score() {
			GameData.addMoney(500);
			// The shop icon of the map's touch bar opens the mall as the right soft key does.
			Emu.sleep(100);
			int[] icon = MyTools.touchAreaOfRightSoft;
			SceneCanvas.self.pointerPressed(icon[0] + icon[2] / 2, icon[1] + icon[3] / 2);
			SceneCanvas.self.pointerReleased(icon[0] + icon[2] / 2, icon[1] + icon[3] / 2);
			Emu.sleep(200);
			mall("积分");
			assertEquals("当前积分：" + GameData.getScoreTotal(), Emu.message());
			assertTrue(GameData.getScoreTotal() > 0);
			closeMessage();
			leaveMall();
		}

		@Test
		public void shop() {
			Game g = SceneCanvas.self.game;
			// Buying items at shop 20: three 金创药 at 20.
			GameData.money = 1000;
			int pills = Item.getItemCount(1);
			merchant("买道具");
			assertEquals(3, g.gameState);
			Emu.key(8);
			Emu.key(5);
			Emu.key(5);
			Emu.key(8);
			assertEquals("购买成功", alert());
			waitAlert();
			assertEquals(pills + 3, Item.getItemCount(1));
			assertEquals(940, GameData.money);
			// Refusals: too little silver, then a full bag.
			GameData.money = 10;
			Emu.key(8);
			Emu.key(8);
			assertEquals("银两不够，是否便捷购买银两？", Emu.message());
			Emu.key(Key.RIGHT_SOFT);
			GameData.money = 1000;
			short box = GameData.itemBoxSum;
			GameData.itemBoxSum = Item.getItemSum();
			Emu.key(8);
			assertEquals("包裹中道具格子已满，无法购买，请及时清理", Emu.message());
			closeMessage();
			GameData.itemBoxSum = box;
			assertEquals(pills + 3, Item.getItemCount(1));
			Emu.key(Key.RIGHT_SOFT);
			Emu.key(Key.RIGHT_SOFT);
			assertEquals(0, g.gameState);

			// Selling 回气散 (3 at 15): the count stops at the stack.
			merchant("卖道具");
			int ethers = Item.getItemCount(2);
			moveToGoods(2);
			Emu.key(8);
			for (int i = 0; i < ethers + 2; i++)
				Emu.key(5);
			Emu.key(8);
			assertEquals("已卖出", alert());
			waitAlert();
			assertEquals(0, Item.getItemCount(2));
			assertEquals(1000 + 15 * ethers, GameData.money);
			Emu.key(Key.RIGHT_SOFT);

			// Equipment: buy a 青锋剑 at shop 21, refused when the bag has no room; sell one piece.
			merchant("买装备");
			int swords = GameData.getEquipCount(1);
			Emu.key(8);
			Emu.key(8);
			assertEquals("购买成功", alert());
			waitAlert();
			assertEquals(swords + 1, GameData.getEquipCount(1));
			short equipBox = GameData.equipBoxSum;
			GameData.equipBoxSum = (short) GameData.getEquipSum();
			Emu.key(8);
			Emu.key(8);
			assertTrue(Emu.message().startsWith("包裹中装备格子已满"));
			closeMessage();
			GameData.equipBoxSum = equipBox;
			Emu.key(Key.RIGHT_SOFT);
			Emu.key(Key.RIGHT_SOFT);
			// The first piece of the bag is sold.
			int money = GameData.money;
			int pieces = GameData.getEquipSum();
			Equip first = null;
			for (int i = 0; first == null && i < GameData.realEquipInBag.length; i++)
				if (GameData.realEquipInBag[i] != null && GameData.realEquipInBag[i].length > 0)
					first = GameData.realEquipInBag[i][0];
			merchant("卖装备");
			Emu.key(8);
			Emu.key(5);
			Emu.key(8);
			assertEquals("已卖出", alert());
			waitAlert();
			assertEquals(pieces - 1, GameData.getEquipSum());
			assertEquals(money + first.price_Sell(), GameData.money);
			Emu.key(Key.RIGHT_SOFT);
			assertEquals(0, g.gameState);
		}

		@Test
		public void socketing() {
			Game g = SceneCanvas.self.game;
			Random ran = SceneCanvas.ran;
			// A fixed roll: a new piece gets two holes, the first gem takes, the second fails.
			SceneCanvas.ran = new Random() {
				public int nextInt() {
					return 1;
				}
			};
			try {
				GameData.addEquipToBag(1, 1);
				Equip piece = GameData.realEquipInBag[0][GameData.realEquipInBag[0].length - 1];
				assertEquals(2, piece.addData.length);
				if (Item.getItemCount(8) < 2)
					Item.addItemToBag(8, 2 - Item.getItemCount(8));
				merchant("镶嵌装备");
				assertEquals(4, g.gameState);
				Emu.key(8);
				for (int i = 0; i < GameData.realEquipInBag[0].length - 1; i++)
					Emu.key(6);
				Emu.key(8);
				assertFalse(contains(GameData.realEquipInBag[0], piece));
				// First hole, first gem: 劲力 +20*1*(2+3+2+100)/100.
				Emu.key(6);
				Emu.key(8);
				Emu.key(8);
				assertEquals("镶嵌成功，" + MySprite.PR_NAME[2] + "+21", Emu.message());
				closeMessage();
				assertEquals(21, piece.addData[0][1]);
				assertEquals(1, Item.getItemCount(8));
				Emu.key(6);
				Emu.key(8);
				assertEquals("此孔已镶嵌", alert());
				waitAlert();
				// Second hole: the roll fails and the gem is gone.
				Emu.key(6);
				Emu.key(8);
				Emu.key(8);
				assertEquals("镶嵌失败", alert());
				waitAlert();
				assertEquals(0, piece.addData[1][1]);
				assertEquals(0, Item.getItemCount(8));
				Emu.key(8);
				assertEquals("无合适的镶嵌晶石", alert());
				waitAlert();
				// Back puts the piece into the bag again and returns to the map.
				Emu.key(Key.RIGHT_SOFT);
				assertEquals(0, g.gameState);
				assertNull(g.upequip);
				assertTrue(contains(GameData.realEquipInBag[0], piece));
			} finally {
				SceneCanvas.ran = ran;
			}
		}
	}

	@RunWith(RobolectricTestRunner.class)
	@org.robolectric.annotation.Config(sdk = 35)
	public static class Paid {
		@Test
		public void paidPurchasesAreGrantedAndSaved() throws Exception {
			// Robolectric loads javax.* from the system class loader and the game in its sandbox, so
			// the host is started through the system class loader and the game's pay classes are set
			// up here in the sandbox (as PayTest does).
			Class.forName("Emu", true, ClassLoader.getSystemClassLoader()).getMethod("game").invoke(null);
			Package.init("/00");
			VKey.init();
			new SceneCanvas();
			Game g = SceneCanvas.self.game = new Game();
			QQAndroidPayCenter.init(null, SceneCanvas.self.width, SceneCanvas.self.height, null);
			// No MIDlet runs in the sandbox to save a game slot with, so the purchases are made as in
			// the home scene, where only the pay record is saved.
			Game.inSpecialScene = true;
			WebNetInterface.setPaying(true);
			try {
				// 超值服务 > 双倍经验 (2 yuan by SMS).
				g.smsPan = new SmsPan();
				g.smsPan.readData("/data/smsmenu.txt");
				g.gameState = 6;
				g.smsPan.keyPressed(8);
				assertEquals(SmsPan.STATE_WAIT, g.smsPan.state);
				pay(g.smsPan, null);
				assertEquals(SmsPan.STATE_BUYOK, g.smsPan.state);
				assertEquals(2, SmsPan.dbExp[2]);
				assertEquals(2, SmsPan.payedTotal);
				assertEquals(1000, GameData.money); // the row's 附送 silver

				// 购买银两: 8000 silver and the first tier's gift, 5 金创药.
				int money = GameData.money;
				BuyMoney buy = new BuyMoney();
				buy.init();
				buy.keyPressed(8);
				pay(null, buy);
				assertEquals(money + 8000, GameData.money);
				assertEquals(5, Item.getItemCount(1));
				assertEquals(1, SmsPan.buyMoneyTimes);

				// Both are in the pay record.
				SmsPan.dbExp[2] = 1;
				SmsPan.buyMoneyTimes = 0;
				SmsPan.payedTotal = 0;
				SmsPan.loadPayData();
				assertEquals(2, SmsPan.dbExp[2]);
				assertEquals(1, SmsPan.buyMoneyTimes);
				assertEquals(4, SmsPan.payedTotal);
			} finally {
				WebNetInterface.setPaying(false);
			}
		}

		/** Confirms twice on the pay screen, then leaves its success page once the SMS went out. */
		private static void pay(SmsPan pan, BuyMoney buy) throws InterruptedException {
			for (int i = 0; i < 2; i++) {
				if (pan != null)
					pan.keyPressed(Key.LEFT_SOFT);
				else
					buy.keyPressed(Key.LEFT_SOFT);
			}
			for (int i = 0; i < 100 && (pan != null ? pan.state == SmsPan.STATE_WAIT : buy.state == BuyMoney.STATE_WAIT); i++) {
				Thread.sleep(50);
				if (pan != null)
					pan.keyPressed(Key.RIGHT_SOFT);
				else
					buy.keyPressed(Key.RIGHT_SOFT);
			}
		}
	}

	/** Opens the mall from the map with the right soft key and confirms one of its entries. */
	private static void mall(String entry) {
		if (SceneCanvas.self.game.gameState == 0)
			Emu.key(Key.RIGHT_SOFT);
		assertEquals(1, SceneCanvas.self.game.gameState);
		for (int i = 0; i < 6 && !entry.equals(SystemPan.listPan.getSelectedItemName()); i++)
			Emu.key(6);
		Emu.key(8);
	}

	private static void leaveMall() {
		Emu.key(Key.RIGHT_SOFT);
		assertEquals(0, SceneCanvas.self.game.gameState);
	}

	/** Moves the SmsPan menu selection to a row. */
	private static void moveTo(int row) {
		for (int i = 0; i < 10
				&& ((Short) Emu.field(SmsPan.class, SceneCanvas.self.game.smsPan, "currMenuIndex")).shortValue() != row; i++)
			Emu.key(6);
	}

	/** Moves the shop's list to the stack of an item number. */
	private static void moveToGoods(int number) {
		ScrollPan pan = (ScrollPan) Emu.field(Shop.class, SceneCanvas.self.game.shop, "tradePans");
		for (int i = 0; i < 10 && pan.getSelectedGoods().number != number; i++)
			Emu.key(6);
	}

	/** Talks to the merchant of scene 2 (role 4), as the confirm key next to him starts it, and takes an option. */
	private static void merchant(String option) {
		Game g = SceneCanvas.self.game;
		Event e = new Event();
		String talk = Tools.getSubString(Tools.readUTFFile("/bin/s2c.txt"), "role4:", "role4End");
		e.script = Tools.getStrLineArrEx2(talk, "script:", "scriptEnd", null);
		e.chatSprite = g.getSprite((short) 4);
		g.eventManager.startEvent(e);
		for (int i = 0; i < 20 && !(g.chatBoard != null && g.chatBoard.visible && g.chatBoard.state == Chat.STATE_CHOOSE); i++)
			Emu.key(8);
		for (int i = 0; !option.equals(g.chatBoard.chooseStr[i]); i++)
			Emu.key(6);
		Emu.key(8);
		Emu.sleep(200);
	}

	private static boolean contains(Equip[] arr, Equip eq) {
		for (int i = 0; arr != null && i < arr.length; i++)
			if (arr[i] == eq)
				return true;
		return false;
	}

	private static void closeMessage() {
		for (int i = 0; i < 10 && SceneCanvas.self.showMeg; i++)
			Emu.key(8);
		assertFalse(SceneCanvas.self.showMeg);
	}

	/** The alert showing now, or null. */
	private static String alert() {
		String[] arr = (String[]) Emu.field(SceneCanvas.class, SceneCanvas.self, "alertStr");
		return SceneCanvas.self.showAlert && arr != null ? arr[0] : null;
	}

	private static void waitAlert() {
		Emu.until(new Emu.Cond() {
			public boolean ok() {
				return !SceneCanvas.self.showAlert;
			}
		});
	}
}
