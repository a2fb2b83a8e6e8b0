/**
 * Static settings of the phone build. Most are read once by readPhoneConfig; the rest are set by
 * Main, the saved game and the keys at run time.
 */
public final class Config {
	/** Phone model; some models swap the soft-key labels. "" means no quirks. */
	static String model = "";
	static String modelNo;
	/** Full-screen size override {width, height}; Main applies it once and nulls it. */
	static short[] screenSize;
	/** Number of save slots. */
	static byte rmsCount = 3;
	static String[] logos;

	static boolean allowMusic = true;
	static boolean playMusic = true;
	static byte musicVolumn;

	static boolean moreSleep;
	static boolean unloadBeforeBattle;
	static boolean useStart;
	static boolean debug;
	static boolean alowDebug;
	static boolean touchScreen;
	static boolean isClearPool;
	static boolean allowUseFrameSkip;

	/** On unless the MIDlet property needCopyRight turns it off (Main). */
	static boolean needCopyRight = true;
	static boolean useNetUpdateSms = true;

	static byte cutImg;
	static byte cutAvImg;
	static boolean useWaterMirror;
	static boolean useAlphaMirror;

	static boolean freeScroll;
	static byte freeScrollSpeed;

	/**
	 * config.txt holds "key=value" lines: model, screenSize (w,h), rmsCount, logo (image paths,
	 * comma separated), allowMusic, moreSleep, unloadBeforeBattle, useStart, alowDebug, cutImg,
	 * cutAvImg, useWaterMirror, useAlphaMirror; booleans are 1 or true. Main reads useTouchScreen,
	 * useThumbRgb, isClearPool and battleRunTime from the same file. A missing file keeps the
	 * defaults above.
	 */
	static void readPhoneConfig(String path) {
		String s = Tools.readUTFFile(path);
		if (s == null) {
			return;
		}
		model = Tools.getStrProperty(s, "model");
		if (model == null) {
			model = "";
		}
		screenSize = Tools.getShortArrProperty(s, "screenSize");
		rmsCount = Tools.getByteProperty(s, "rmsCount");
		logos = Tools.getStrArrProperty(s, "logo");
		allowMusic = Tools.getBooleanProperty(s, "allowMusic");
		moreSleep = Tools.getBooleanProperty(s, "moreSleep");
		unloadBeforeBattle = Tools.getBooleanProperty(s, "unloadBeforeBattle");
		useStart = Tools.getBooleanProperty(s, "useStart");
		alowDebug = Tools.getBooleanProperty(s, "alowDebug");
		cutImg = Tools.getByteProperty(s, "cutImg");
		cutAvImg = Tools.getByteProperty(s, "cutAvImg");
		useWaterMirror = Tools.getBooleanProperty(s, "useWaterMirror");
		useAlphaMirror = Tools.getBooleanProperty(s, "useAlphaMirror");
	}
}
