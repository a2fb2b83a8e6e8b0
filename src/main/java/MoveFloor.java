/*
 * Draws a floor layer from an Animate whose largest frame bounds set its size. A static table of
 * floor entries is loaded once from the moveFloor section of switchdoor.txt into parallel arrays.
 */
import javax.microedition.lcdui.Graphics;

public class MoveFloor extends MyLayer {

	/**
	 * Parallel arrays: entry i holds a scene number, id, position and show type.
	 */
	static short[] idArr;
	static byte[] showTypeArr;
	static short[ ][ ] posArr;
	static short[] sceneNoArr;
	boolean isStanding;
	private short[] maxSize;

	public MoveFloor(Animate ani) {
		this.ani = ani;
		type = 1;

		if (ani != null)
			maxSize = ani.getMaxSize();

		if (maxSize != null) {

			this.width = maxSize[2];
			this.height = maxSize[3];
		}

	}

	public short[] getBlock(int blockType) {
		return ani != null ? ani.getBlockByFrame(0, blockType) : null;
	}

	public short[] getMaxSize() {

		return maxSize;
	}

	public void paint(Graphics g) {

		if (visible)
			if (ani != null) {
				ani.paint(g);

				// Act 2 plays once, one frame every second tick, then returns to act 0; other acts
				// loop.
				if (ani.getActID() == 2) {
					if (ani.getFrame() >= ani.getFrameLength() - 1) {
						ani.setAct(0);

					} else if (SceneCanvas.self.threadStep % 2 == 0)
						ani.nextFrame(false);
				} else {
					if (SceneCanvas.self.threadStep % 2 == 0)
						ani.nextFrame(true);
				}

			}

	}

	public void paintBlock(Graphics g) {
		if (ani != null) {
			ani.paintBlock(g);

		}
	}

	/** <br>读取移动地板数据 */
	public static void readData() {
		// The table loads only while sceneNoArr is null, and clearData empties all arrays before
		// each entry is appended.
		if (sceneNoArr == null) {

			String fn = "/data/switchdoor.txt";

			String arr[][] = Tools.getStrLineArrEx2(Tools.readUTFFile(fn),
					"moveFloor:", "end", null, "\t");

			if (arr != null) {
				clearData();

				for (short i = 0; i < arr.length; i++) {
					sceneNoArr = Tools.addToShortArr(sceneNoArr, Tools
							.str2short(arr[i][0]));

					idArr = Tools
							.addToShortArr(idArr, Tools.str2short(arr[i][1]));
					posArr = Tools
							.addToShortArr2(posArr, Tools
									.splitStrToShortArr(arr[i][2], ","));
					showTypeArr = Tools
							.addToByteArr(showTypeArr, Tools
									.str2byte(arr[i][3]));

				}
			}
		}
	}

	public static void clearData() {
		idArr = null;
		sceneNoArr = null;
		posArr = null;
		showTypeArr = null;

	}

	public void setPosition(int x, int y) {

		xPosition = (short) x;
		yPosition = (short) y;
		if (ani != null)
			ani.setPosition(xPosition, yPosition);
	}
}
