/*
 * Draws switches and doors as a layer whose animation action follows the open or closed state, and
 * keeps their level layout in static parallel arrays. readSwitchDoorData parses one text resource
 * into those arrays the first time either scene array is missing, and clearData empties them
 * before parsing. Index i of the scene, id, type and position arrays of a kind all describe the
 * same row. save and load write and read the ids in openedSwitch, which clearData leaves
 * untouched.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Switch extends MyLayer {
	static final byte STATE_CLOSE = 0;
	static final byte STATE_OPEN = 1;
	/** 图片文件路径 */
	static String[][] imgPathArr;
	
	
	/**switch层数据*/
	static short[] switchSceneNoArr;
	static short[] switchIdArr;
	static byte[] switchTypeArr;
	static short[][] switchPosArr;
	/**door层数据*/
	static short[] doorSceneNoArr;
	static byte[] doorTypeArr; 
	static short[] doorIdArr;
	static short[][] doorPosArr;
	static short[][] doorSwitchArr;
	/**已经开启过的switch的一些id值*/
	static short[] openedSwitch;
	
	/**switch或者door的状态*/
	byte state;
	
	/**
	 * Bounding box from the animation, whose elements 2 and 3 become width and height; it stays
	 * null when no animation is given.
	 */
	private short[] maxSize;
	
	public Switch(Animate switchAni) {
		ani = switchAni;
		type = 1;
		if(ani != null) {
			maxSize = ani.getMaxSize();
		}
		if(maxSize != null) {
			width = maxSize[2];
			height = maxSize[3];
		}
	}
	
	public void paint(Graphics g) {
		if(visible && ani != null) {
			// The state value, 0 or 1, is used directly as the action index, so the animation must
			// have an action for each state.
			ani.setAct(state);
			ani.paint(g);
			// Advancing only on even thread steps runs the animation at half the tick rate.
			if(SceneCanvas.self.threadStep % 2 == 0) {
				ani.nextFrame(true);
			}
		}
	}
	
	public void setPosition(int x, int y) {
		xPosition = (short)x;
		yPosition = (short)y;
		if(ani != null) {
			ani.setPosition(xPosition, yPosition);
		}
	}
	
	
	public short[] getBlock(int blockType) {
		// Blocks always come from frame 0, so collision does not change while the animation plays.
		return ani!= null?ani.getBlockByFrame(0, blockType):null;
	}
	
	public short[] getMaxSize() {
		return maxSize;
	}
	
	public void paintBlock(Graphics g) {
		if(ani != null) {
			ani.paintBlock(g);
		}
	}
	
	public static void readSwitchDoorData() {
		// Parsing is skipped once both scene arrays exist, so repeat calls reuse the loaded
		// tables.
		if(doorSceneNoArr == null || switchSceneNoArr == null) {
			String switchDoorFile = Tools.readUTFFile("/data/switchdoor.txt");
			// Clearing first matters because the add helpers append to whatever array is already
			// there.
			clearData();
			imgPathArr = Tools.getStrLineArrEx2(switchDoorFile, "imgPath:", "imgPathEnd", null, "=");
			String[][] allSwitchData = Tools.getStrLineArrEx2(switchDoorFile, "switch:", "switchEnd", null, "\t");
			String[][] allDootData = Tools.getStrLineArrEx2(switchDoorFile, "door:", "doorEnd", null, "\t");
			short len;
			if(allSwitchData != null) {
				len = (short)allSwitchData.length;
				// Each tab-separated row holds scene number, id, type and a comma-separated
				// position list.
				for(short i = 0; i < len; i++) {
                    switchSceneNoArr = Tools.addToShortArr(switchSceneNoArr, Tools.str2short(allSwitchData[i][0]));
                    switchIdArr = Tools.addToShortArr(switchIdArr, Tools.str2short(allSwitchData[i][1]));
                    switchTypeArr = Tools.addToByteArr(switchTypeArr, Tools.str2byte(allSwitchData[i][2]));
                    switchPosArr = Tools.addToShortArr2(switchPosArr, Tools.splitStrToShortArr(allSwitchData[i][3], ","));
                }
			}
			if(allDootData != null) {
				len = (short)allDootData.length;
				// Unlike the appended arrays, this one is sized to the row count up front so its
				// index matches the row; an entry stays null when column 4 is "0".
				doorSwitchArr = new short[len][];
				for(short i = 0; i < len; i++) {
				    doorSceneNoArr = Tools.addToShortArr(doorSceneNoArr, Tools.str2short(allDootData[i][0]));
				    doorIdArr = Tools.addToShortArr(doorIdArr, Tools.str2short(allDootData[i][1]));
                    doorTypeArr = Tools.addToByteArr(doorTypeArr, Tools.str2byte(allDootData[i][2]));
                    doorPosArr = Tools.addToShortArr2(doorPosArr, Tools.splitStrToShortArr(allDootData[i][3], ","));
                    if(!allDootData[i][4].equals("0")) {
                    	doorSwitchArr[i] = Tools.splitStrToShortArr(allDootData[i][4], ",");
                    }
				}
			}
		}
	}
	
	public static void clearData() {
		imgPathArr = null;
		switchSceneNoArr = null;
		switchIdArr = null;
		switchTypeArr = null;
		switchPosArr = null;
		doorSceneNoArr = null;
		doorTypeArr = null;
		doorPosArr = null;
		doorSwitchArr = null;
		doorIdArr = null;
	}
	
	/**
	 * 保存已经开过的开关到档案中
	 * @param dos
	 */
	public static void save(DataOutputStream dos) {
		try {
			// The count is written as a short, then one short per id; a null list writes a count
			// of 0.
			int count = openedSwitch != null ? openedSwitch.length : 0;
			dos.writeShort(count);
			if(count > 0) {
				for(short i = 0; i < count; i++) {
					dos.writeShort(openedSwitch[i]);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	/**
	 * 从档案中读取已经开过的开关信息
	 * @param dis
	 */
	public static void load(DataInputStream dis) {
		try {
			// The format is a short count followed by that many shorts, matching save. A count of
			// zero or less leaves openedSwitch empty.
			short count = dis.readShort();
			// Clearing before the loop means a count of zero or less yields null.
			openedSwitch = null;
			if(count > 0) {
				openedSwitch = new short[count];
				for(short i = 0; i < count; i++) {
					openedSwitch[i] = dis.readShort();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}
