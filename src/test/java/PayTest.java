import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.tencent.webnet.WebNetInterface;

/**
 * The pay screen (QQAndroidPayCenter) with the billing stand-in. It runs under Robolectric
 * because a paid charge logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35)
public class PayTest {

	@Before
	public void setUp() throws Exception {
		// Robolectric loads javax.* from the system class loader but the rest in its sandbox,
		// so the host that javax.microedition uses is the system loader's: start it there.
		Class.forName("Emu", true, ClassLoader.getSystemClassLoader()).getMethod("device").invoke(null);
		VKey.init();
		new SceneCanvas();
		SceneCanvas.self.game = new Game();
		QQAndroidPayCenter.init(null, SceneCanvas.self.width, SceneCanvas.self.height, null);
	}

	@After
	public void tearDown() {
		WebNetInterface.setPaying(false);
	}

	@Test
	public void unpaidAnswerEndsInFailedPurchase() {
		BuyMoney buy = new BuyMoney();
		int money = GameData.money;
		short times = SmsPan.buyMoneyTimes;
		SmsPan.send(SmsPan.smsAllType[8][0], "购买银两 8000", 1, buy, 2);
		assertEquals(BuyMoney.STATE_WAIT, buy.state);
		// Billing is not available: the "not supported" page has no way to confirm.
		buy.keyPressed(Key.LEFT_SOFT);
		buy.keyPressed(8);
		assertEquals(BuyMoney.STATE_WAIT, buy.state);
		assertFalse(SceneCanvas.self.showAlert);
		buy.keyPressed(Key.RIGHT_SOFT);
		assertEquals(BuyMoney.STATE_BUY_MONEY, buy.state);
		assertTrue(SceneCanvas.self.showAlert);
		assertEquals(money, GameData.money);
		assertEquals(times, SmsPan.buyMoneyTimes);
	}

	@Test
	public void paidChargeReachesListener() throws Exception {
		WebNetInterface.setPaying(true);
		final int[] result = { -1 };
		PayListener listener = new PayListener() {
			public void chargeResult(int r, String msg) {
				result[0] = r;
			}

			public void saveBuyInfo(String info) {
			}
		};
		QQAndroidPayCenter.pay(200, "购买银两 8000", 3, listener);
		QQAndroidPayCenter.keyPressed(Key.LEFT_SOFT);
		QQAndroidPayCenter.keyPressed(Key.LEFT_SOFT);
		// The SMS result comes later on the SDK's thread; the listener hears of it when the
		// player leaves the success page.
		for (int i = 0; i < 100 && result[0] < 0; i++) {
			Thread.sleep(50);
			QQAndroidPayCenter.keyPressed(Key.RIGHT_SOFT);
		}
		assertEquals(0, result[0]);
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("计费log");
		assertEquals(1, log.size());
	}
}
