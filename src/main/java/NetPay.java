/*
 * Sends account, payment, score and SMS-command requests as binary HTTP POSTs and delivers each
 * outcome through the abstract callBack. Each public request method packs a short action code and
 * then its fields with DataOutputStream, then hands the bytes to a new NetSender. The NetSender
 * posts them on its own thread, first to the direct address and, if that fails, through a gateway
 * with an X-Online-Host header. A Watcher thread started for each request reports a timeout after
 * sixty seconds. The constructor fills in the shared static addresses, so an instance must exist
 * before any request is sent.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public abstract class NetPay{

	/**
	 * Host and port, sent in the host-override header on the gateway attempt; static, so every
	 * NetPay instance shares it and each constructor call overwrites it.
	 */
	private static String serverIP;
	//wap gateway used when the direct connection fails
	private static String proxyAddress;
	/**
	 * URL for the first, direct attempt; it is built the same way as proxyAddress, so both
	 * attempts post to the same URL and differ only in the X-Online-Host header.
	 */
	private static String address;
	
	/**
	 * Result codes passed to callBack: a server reply whose result byte is 1 maps to
	 * RESULT_SUCCESS and any other byte to RESULT_OTHERERROR; SecurityException gives
	 * RESULT_ACCESSDENIED, connection, IO and timeout failures give RESULT_NETFAILURE, and other
	 * exceptions give RESULT_OTHERERROR.
	 */
	public final static byte RESULT_SUCCESS         = 0;
	public final static byte RESULT_ACCESSDENIED = 1;
	public final static byte RESULT_NETFAILURE     = 2;
	public final static byte RESULT_OTHERERROR     = 3;
	
	/**
	 * Each request starts with one of these codes as a big-endian short, and the server's reply
	 * starts with the code it answers; that echoed code is what callBack receives as act when a
	 * reply arrives.
	 */
	public final static short ACT_QUERY_SMS_ACTIVITY = 11;
	public final static short ACT_QUERY_SMSCMD = 10;
	public final static short ACT_CHECK_CMNET = 1;
	public final static short ACT_CHECK_CMWAP = 2;
	public final static short ACT_LOGIN         = 3;
	public final static short ACT_REGISTER     = 4;
	public final static short ACT_PAY         = 5;
	public final static short ACT_QUERY_MONEY = 6;
	public final static short ACT_UPLOAD_SCORE  = 7;
	public final static short ACT_QUERY_RANKING   = 8;
	public final static short ACT_QUERY_SCORE   = 9;
	public final static short ACT_QUERY_SMSCMD2 = 12;
	public final static short ACT_QUERY_SMSCMD3 = 13;
	public final static short ACT_UPLOAD_SCORE_EX = 14;
	public final static short ACT_UPDATE_USERDATA = 15;
	
	/**
	 * Every construction rewrites the three static addresses, so the last NetPay built decides
	 * where all later requests go, including those of earlier instances.
	 */
	public NetPay(){
		// Points at this machine (the stand-in pay server in stubs/, PayServerStub), never at the
		// operator's host or the wap gateway 10.0.0.172: the system property netpay.server gives
		// its "host:port", 127.0.0.1:8765 by default.
		serverIP = System.getProperty("netpay.server") != null ? System.getProperty("netpay.server") : "127.0.0.1:8765";
		proxyAddress = "http://"+serverIP+"/payServer.do";
		address = "http://"+serverIP+"/payServer.do";
	}
	
	/**
	 * Payload is the short ACT_LOGIN, then username and password as writeUTF strings (2-byte
	 * length, then modified UTF-8). A null for either makes writeUTF throw NullPointerException,
	 * which the IOException handler does not catch, so it reaches the caller and nothing is sent.
	 */
	public void login(String username,String password){
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_LOGIN;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos      = new DataOutputStream(baos);
		// writeUTF throws UTFDataFormatException, an IOException, for a string over 65535 encoded
		// bytes; it is only printed here, and the bytes written so far are still sent.
		try{
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
		}catch (IOException e) {
			e.printStackTrace();
		}
		// sendData starts the sender and watcher threads and returns at once; the outcome arrives
		// later through callBack on one of those threads.
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	/**
	 * The wire order differs from the parameter order: chargeCode and coin follow gameCode, and
	 * the optional cid, pid and subChargeCode, passed through Tools.strNull, come last. The format
	 * has no field tags, so the order written is the only thing that tells the fields apart.
	 */
	public void pay(String username,String password,String gameCode,String cid,String pid,String chargeCode,String subChargeCode,int coin){
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_PAY;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos      = new DataOutputStream(baos);
		try{
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(gameCode);
			dos.writeUTF(chargeCode);
			// coin is a full 4-byte int, unlike the 2-byte price in the SMS-command queries.
			dos.writeInt(coin);
			dos.writeUTF(Tools.strNull(cid));
			dos.writeUTF(Tools.strNull(pid));
			dos.writeUTF(Tools.strNull(subChargeCode));
		}catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	/**
	 * Holds the sender of the latest queryGameSmsCmd, queryGameSmsCmd2 or queryGameSmsCmd3 call,
	 * and each of those calls replaces it; the other request methods use a local of the same name
	 * and leave this field unchanged.
	 */
	NetSender netSender;
	
	/**
	 * The three SMS-command queries send the same layout and differ only in the action code.
	 */
	public void queryGameSmsCmd(String gameCode,String channelCode,int price){
		netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SMSCMD;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos      = new DataOutputStream(baos);
		try{
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			dos.writeUTF(channelCode);
			// writeShort keeps only the low 16 bits: a price of 70000 goes out as 4464, and 40000
			// goes out as a value a signed reader sees as -25536.
			dos.writeShort(price);
		}catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	
	public void queryGameSmsCmd2(String gameCode,String channelCode,int price){
		netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SMSCMD2;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos      = new DataOutputStream(baos);
		try{
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			dos.writeUTF(channelCode);
			dos.writeShort(price);
		}catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	
	public void queryGameSmsCmd3(String gameCode,String channelCode,int price){
		netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SMSCMD3;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos      = new DataOutputStream(baos);
		try{
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			dos.writeUTF(channelCode);
			dos.writeShort(price);
		}catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	
	public void queryMoney(String username,String password){
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_MONEY;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		DataOutputStream dos      = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	/**
	 * scoreType travels as one byte and page and pageSize as shorts, so only their low 8 and 16
	 * bits reach the wire; forUserName is written directly and must be non-null.
	 */
	public void queryRanking(String gameCode,int scoreType,String forUserName,int page,int pageSize){
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_RANKING;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		DataOutputStream dos      = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			dos.writeByte(scoreType);
			dos.writeUTF(forUserName);
			dos.writeShort(page);
			dos.writeShort(pageSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	public void queryScore(String gameCode,String username,String pwd,int scoreType){
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SCORE;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		DataOutputStream dos      = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			dos.writeUTF(username);
			dos.writeUTF(pwd);
			dos.writeByte(scoreType);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}	

	public void querySmsActivity(String gatecode,String phonenumber){
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SMS_ACTIVITY;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		DataOutputStream dos      = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gatecode);
			dos.writeUTF(phonenumber);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	/**
	 * Only phone and nickname go through Tools.strNull; username and password are written directly
	 * and must be non-null.
	 */
	public void register(String username,String password,String phone,String nickname){
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_REGISTER;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		DataOutputStream dos      = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(Tools.strNull(phone));
			dos.writeUTF(Tools.strNull(nickname));
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	public void uploadScore(String username,String password,String gameCode,int scoreType,int score){
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_UPLOAD_SCORE;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		DataOutputStream dos      = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(gameCode);
			dos.writeByte(scoreType);
			dos.writeInt(score);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	/**
	 * Same first five fields as uploadScore, then cid and data through Tools.strNull, then a
	 * trailing 4-byte abs.
	 */
	public void uploadScoreEx(String username,String password,String gameCode,int scoreType,int score,String cid,String data,int abs){
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_UPLOAD_SCORE_EX;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		DataOutputStream dos      = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(gameCode);
			dos.writeByte(scoreType);
			dos.writeInt(score);
			dos.writeUTF(Tools.strNull(cid));
			dos.writeUTF(Tools.strNull(data));
			dos.writeInt(abs);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	public void updateUserData(String username, String pwd,
			String phonenumber, String truename) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_UPDATE_USERDATA;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(pwd);
			dos.writeUTF(Tools.strNull(phonenumber));
			dos.writeUTF(Tools.strNull(truename));
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	/**
	 * Runs on the sender thread or the watcher thread, never on the caller's, and NetSender.reply
	 * limits each request to at most one call. On a server reply, act is the code echoed in the
	 * reply; on a failure, it is the sender's own act.
	 */
	public abstract void callBack(int act,int result,String message);
	
	
	/**
	 * Covers one request's lifetime: the request method fills listener, act and sendBytes before
	 * calling sendData, and run then owns httpCon until its finally block closes it. allowWatch is
	 * volatile because the sender thread clears it while the watcher thread polls it.
	 */
	class NetSender implements Runnable{
		public NetPay listener;
		public int act;
		byte sendBytes[];
		
		private HttpConnection httpCon;
		volatile boolean allowWatch;
		private boolean replied;
		
		public NetSender(){
			
		}
		/**
		 * The third Connector.open argument requests timeout exceptions. On the gateway attempt,
		 * X-Online-Host carries the target host:port. The connection is also stored in httpCon, so
		 * the caller's catch can close it even when a later header call throws.
		 */
		private HttpConnection openLink(boolean isProxy,String address,String proxyAddress,String serverIP)throws Exception{
			httpCon = (HttpConnection)Connector.open(isProxy?proxyAddress:address,Connector.READ_WRITE,true);
			httpCon.setRequestMethod(HttpConnection.POST);
			httpCon.setRequestProperty("Connection","close");
			httpCon.setRequestProperty("Pragma","no-cache");
			httpCon.setRequestProperty("User-Agent","Profile/MIDP-2.0 Configuration/CLDC-1.0");
			httpCon.setRequestProperty("Content-Language", "zh-cn");
	        httpCon.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	        httpCon.setRequestProperty("Accept","text/plain");
	        if(isProxy){
	        	httpCon.setRequestProperty("X-Online-Host",serverIP);
	        }
	        return httpCon;
		}
		/**
		 * The check-and-set under the lock lets only the first caller through. If the watcher
		 * reports a timeout at 60 s, a reply the sender reads afterwards is dropped, and the
		 * reverse holds too. callBack runs outside the lock, so a slow listener does not hold it.
		 */
		private void reply(int act,int result,String message){
			synchronized(this){
				if(replied) return;
				replied = true;
				allowWatch = false;
			}
			listener.callBack(act,result,message);
		}
		public void run(){
			try{
				// Delays the first attempt by 500 ms; this pause counts toward the watcher's 60 s
				// limit.
				Thread.sleep(500);
				boolean linksuccess = false;
				OutputStream os;
				//先尝试直连
				try{
					httpCon = openLink(false,address,proxyAddress,serverIP);
					os = httpCon.openOutputStream();
					os.write(sendBytes);
					os.close();
					linksuccess = true;
				}catch(Exception e){
					try{
						if(httpCon!=null) httpCon.close();
					}catch(Exception e2){
					}
					httpCon = null;
				}
				//直连失败则尝试wap代理
				if(!linksuccess){
					try{
						httpCon = openLink(true,address,proxyAddress,serverIP);
						os = httpCon.openOutputStream();
						os.write(sendBytes);
						os.close();
					}catch(Exception e){
						e.printStackTrace();
						allowWatch = false;
						reply(act,NetPay.RESULT_NETFAILURE,"联网失败");
						return;
					}
				}
				// Clearing allowWatch once a response code arrives stops the watcher, so the 60 s
				// limit covers connecting and sending but not reading the body.
				int responseCode = httpCon.getResponseCode();
				allowWatch = false;
				if (responseCode == HttpConnection.HTTP_OK) {
					InputStream is = httpCon.openInputStream();
					int readLen;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buff = new byte[256];
					try{
						// Reads the whole body in chunks of up to 256 bytes before parsing; a
						// 600-byte body needs at least three reads (256, 256, 88).
						while((readLen=is.read(buff))!=-1){
							baos.write(buff,0,readLen);
						}
					}finally{
						is.close();
					}
					buff = baos.toByteArray();
					// Reply layout is a short action code, one result byte, then a writeUTF
					// message. This local act shadows the field, so the callback carries the
					// server's code. A body shorter than this throws EOFException, which is
					// handled below as an IO failure.
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buff));
					short act = dis.readShort();
					byte result = dis.readByte();
					String strData = dis.readUTF();
					System.out.println("result="+result);
					// Only result 1 counts as success; 0 and 2 both become RESULT_OTHERERROR,
					// carrying the server's message.
					reply(act,result==1?NetPay.RESULT_SUCCESS:NetPay.RESULT_OTHERERROR,strData);
				}else{
					System.out.println("联网失败 responseCode="+responseCode);
					reply(act,NetPay.RESULT_NETFAILURE,"联网失败 responseCode="+responseCode);
				}
				
			}catch (IOException e) {
				// Covers connection trouble after sending as well as a truncated reply body.
				e.printStackTrace();
				reply(act,NetPay.RESULT_NETFAILURE,"联网IO异常");
			}catch(SecurityException e){
				// Can come only from getResponseCode or later calls, because each connection
				// attempt catches its own exceptions.
				e.printStackTrace();
				reply(act,NetPay.RESULT_ACCESSDENIED,"用户拒绝联网");
			}catch(Exception e){
				e.printStackTrace();
				reply(act,NetPay.RESULT_OTHERERROR,"其他异常");
			}finally{
				// Makes sure the watcher loop ends on every exit path; closing httpCon covers
				// whichever attempt is still open.
				allowWatch = false;
				try{
					if(httpCon!=null) httpCon.close();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * With null sendBytes no sender thread starts, yet the watcher still runs, so the request
		 * ends with a timeout callback after about 60 s. allowWatch must be true before the
		 * watcher's first check, or its loop would exit at once without any callback.
		 */
		public void sendData(){
			if(sendBytes!=null){
				new Thread(this).start();
			}
			allowWatch  = true;
			Watcher watcher = new Watcher();
			watcher.sender = this;
			Thread watcherThread = new Thread(watcher);
			watcherThread.start();
			
		}
		
	}
	
	/**
	 * Polls every 500 ms. Once more than overtime (60 * 1000 = 60000 ms) has passed since run
	 * began, it reports RESULT_NETFAILURE through reply, which clears allowWatch and ends the
	 * loop, so a timeout is noticed between 60 and about 60.5 s. It does not interrupt the sender
	 * thread or close its connection.
	 */
	class Watcher implements Runnable{
		NetSender sender;
		long startTime;
		long overtime = 60*1000;
		public Watcher(){
			
		}
		public void run(){
			startTime = System.currentTimeMillis();
			while(sender.allowWatch){
				if(System.currentTimeMillis()-startTime>overtime){
					sender.reply(sender.act, NetPay.RESULT_NETFAILURE, "连接超时");
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
