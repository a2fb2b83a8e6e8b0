/**
 * Holds the sale and menu settings that readConfig loads from /bin/sms.txt through the Tools
 * property parsers. The about text gets the MIDlet-Version appended when that application property
 * exists. The file's useFreeCode is overridden by the useFreeCode application property: "1" sets
 * it true, any other value false, and absence keeps the file value. readConfig needs Main.self to
 * be set first.
 */
public final class SmsConfig {
	static String addMenu;
	static String addMenuLink;
	static String[] logos;
	static short[] logoTime;
	static int[] logoBgColor;

	static boolean useFreeCode;
	static int smsNum;
	static String chargeType = "00";
	static String chargeNum = "00";
	static String CPID;
	static String GAMEID;
	static String channelCode;
	static byte doFeeIndex;
	static String aboutus;

	public static void readConfig() {
		String file = Tools.readUTFFile("/bin/sms.txt");
		addMenu = Tools.getStrProperty(file, "addMenu");
		addMenuLink = Tools.getStrProperty(file, "addMenuLink");
		logos = Tools.getStrArrProperty(file, "logo");
		logoTime = Tools.getShortArrProperty(file, "logoTime");
		logoBgColor = Tools.getIntArrProperty(file, "logoBgColor");
		aboutus = Tools.getSubString(file, "aboutus:", "aboutusEnd");
		String ver = Main.self.getAppProperty("MIDlet-Version");
		if (ver != null)
			aboutus += "版本号：" + ver;

		useFreeCode = Tools.getBooleanProperty(file, "useFreeCode");
		String isfree = Main.self.getAppProperty("useFreeCode");
		if (isfree != null) {
			if (isfree.equals("1")) {
				useFreeCode = true;
			} else {
				useFreeCode = false;
			}
		}
		smsNum = Tools.getIntProperty(file, "smsNum");
		CPID = Tools.getStrProperty(file, "CPID");
		GAMEID = Tools.getStrProperty(file, "GAMEID");
		channelCode = Tools.getStrProperty(file, "channelCode");
	}

}
