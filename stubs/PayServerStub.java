import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the operator's pay server that NetPay posts to ("/payServer.do"). It runs on this
 * machine only. A request is a short act followed by the fields NetPay writes for that act; the
 * reply is NetPay's format: short act, byte result, UTF text. It refuses payment: every answer
 * carries result 0, which NetPay reports as RESULT_OTHERERROR.
 * Run: java PayServerStub [port] (8765 by default, where NetPay looks unless -Dnetpay.server is
 * set).
 */
public class PayServerStub implements HttpHandler {
	/**
	 * Fields after the act, per act (U writeUTF, I writeInt, S writeShort, B writeByte), in the
	 * order NetPay's calls write them. Index = act.
	 */
	private static final String[] FIELDS = { null, null, null,
			"UU", // 3 login: username, password
			"UUUU", // 4 register: username, password, phone, nickname
			"UUUUIUUU", // 5 pay: username, password, gameCode, chargeCode, coin, cid, pid, subChargeCode
			"UU", // 6 queryMoney: username, password
			"UUUBI", // 7 uploadScore: username, password, gameCode, scoreType, score
			"UBUSS", // 8 queryRanking: gameCode, scoreType, forUserName, page, pageSize
			"UUUB", // 9 queryScore: gameCode, username, pwd, scoreType
			"UUS", // 10 queryGameSmsCmd: gameCode, channelCode, price
			"UU", // 11 querySmsActivity: gatecode, phonenumber
			"UUS", // 12 queryGameSmsCmd2
			"UUS", // 13 queryGameSmsCmd3
			"UUUBIUUI", // 14 uploadScoreEx: username, password, gameCode, scoreType, score, cid, data, abs
			"UUUU", // 15 updateUserData: username, pwd, phonenumber, truename
	};

	private HttpServer server;

	/** Starts the server on 127.0.0.1 (port 0 picks a free one). */
	public static PayServerStub start(int port) throws IOException {
		PayServerStub stub = new PayServerStub();
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.server.createContext("/payServer.do", stub);
		stub.server.start();
		return stub;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		DataInputStream dis = new DataInputStream(ex.getRequestBody());
		short act = dis.readShort();
		StringBuffer fields = new StringBuffer();
		String f = act > 0 && act < FIELDS.length ? FIELDS[act] : null;
		for (int i = 0; f != null && i < f.length(); i++) {
			char c = f.charAt(i);
			Object v = c == 'U' ? (Object) dis.readUTF() : c == 'I' ? (Object) Integer.valueOf(dis.readInt())
					: c == 'S' ? (Object) Short.valueOf(dis.readShort()) : (Object) Byte.valueOf(dis.readByte());
			fields.append(i > 0 ? "," : "").append(v);
		}
		String text;
		if (f == null) {
			text = "未知请求 " + act;
		} else if (act == 5) {
			text = "支付失败：本机的替身服务器不收费（" + fields + "）";
		} else {
			text = "本机的替身服务器不提供此服务（" + fields + "）";
		}
		System.out.println("PayServerStub act=" + act + " " + fields);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeShort(act);
		dos.writeByte(0);
		dos.writeUTF(text);
		byte[] reply = baos.toByteArray();
		ex.sendResponseHeaders(200, reply.length);
		OutputStream os = ex.getResponseBody();
		os.write(reply);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		PayServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("PayServerStub listening on 127.0.0.1:" + stub.getPort());
	}
}
