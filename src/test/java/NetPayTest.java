import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** NetPay talks to the stand-in pay server on this machine, which refuses payment. */
public class NetPayTest {

	@Test
	public void payIsRefusedThroughCallBack() throws Exception {
		Emu.device();
		PayServerStub server = PayServerStub.start(0);
		final int[] answer = new int[2];
		final String[] message = new String[1];
		try {
			System.setProperty("netpay.server", "127.0.0.1:" + server.getPort());
			NetPay pay = new NetPay() {
				public void callBack(int act, int result, String msg) {
					synchronized (answer) {
						answer[0] = act;
						answer[1] = result;
						message[0] = msg;
						answer.notifyAll();
					}
				}
			};
			synchronized (answer) {
				pay.pay("player", "secret", "game01", "cid", null, "charge01", null, 200);
				answer.wait(10000);
			}
		} finally {
			server.stop();
		}
		assertEquals(NetPay.ACT_PAY, answer[0]);
		assertEquals(NetPay.RESULT_OTHERERROR, answer[1]);
		// The server read every field pay wrote, in order, the coin after the charge code.
		assertTrue(message[0], message[0].startsWith("支付失败"));
		assertTrue(message[0], message[0].contains("player,secret,game01,charge01,200,cid,,"));
	}
}
