/*
 * Loads the treasure-box table from /bin/treasureBox.txt into static parallel arrays, one row per
 * box. The table is read on first lookup and kept until clearData. Each Box instance finds its row
 * by id and picks the animation whose type matches its SMS type. It then sets its open or closed
 * state from GameData.openedBox. A closed box also gathers its contents into money, items and
 * equips. Painting plays the act for the current state, advancing a frame on every even thread
 * step.
 */
import javax.microedition.lcdui.Graphics;

// 场景宝箱
public final class Box extends MyLayer{
	/**
	 * Row count of the "box:" section, set on load and not reset by clearData.
	 */
	static short allSceneBoxAmount;
	/**
	 * All per-box arrays share one row index; boxId[i] and boxPos[i] describe the same box.
	 */
	static short []boxId;
	private static byte [] typeArr;
	private static String [] boxAvPathArr;
	static short []boxSceneNo;
	private static byte []boxDir;
	private static byte []boxVisible;//1 显示
	private static byte []boxSmsType;
	private static short [][]boxPos;
	/**
	 * Per box, a list of entries whose first value is the kind; null when the goods column is "0".
	 */
	private static short [][][]boxGoods;
	/**
	 * Values following a leading 1 in the condition column; boxPreEvent holds those following a
	 * leading 2.
	 */
	static int [][]boxPhases;
	static int [][]boxPreEvent;
	static final byte STATE_CLOSE=0;//关
	static final byte STATE_OPEN=1;//开
	
	private short[]maxSize;
	byte state;
	byte smsType;
	short money;
	short [][]items;
	short [][]equips;
	/**
	 * Everything below runs only when the id is found; an unknown id leaves the box with default
	 * fields.
	 */
	public Box(int bId){
		id=(short)bId;
		short index=getNumberIndex(bId);
		if (index>=0) {
		smsType=boxSmsType[index];
		visible=boxVisible[index]==1;
		if(visible){
			byte i=0;
			// Scans the type table for the first entry equal to smsType; only a path ending in
			// "av" yields an animation and sets type 1.
			while(typeArr!=null&&boxAvPathArr!=null&&i<typeArr.length){
				if(typeArr[i]!=smsType){
					i++;
					continue;
				}
				String boxPath=boxAvPathArr[i];
				if(boxPath.endsWith("av")){
					ani=new Animate();
					ani.readFile("/box/"+boxPath, "pics", 0);
					// The remainder of a negative nextInt can be negative, so abs keeps the start
					// frame in 0..frameLength-1, e.g. -7 % 5 = -2 gives frame 2.
					ani.setFrame(Math.abs(SceneCanvas.ran.nextInt()%ani.getFrameLength()));
					type=1;
				}
				break;
			}
			if(ani!=null){
				maxSize=ani.getMaxSize();
			}
			if(maxSize!=null){
				// Slots 2 and 3 of the animation's max size give the box width and height.
				width=maxSize[2];height=maxSize[3];
			}
		}
		// An already opened box jumps to the last frame of the open act and loads no goods, so
		// money stays 0 and items stays null.
		if(Tools.intArrContain(GameData.openedBox, bId)){
			state=STATE_OPEN;
			if(ani!=null){
				ani.setFrame(ani.getFrameLength(STATE_OPEN)-1);
			}
		}else{
			state=STATE_CLOSE;
			short [][]myBoxGoods=boxGoods[index];
			// Kind 1 adds to money, kind 2 keeps the next two values, kind 3 the next three; e.g.
			// {2,15,3} appends {15,3} to items.
			for (byte i = 0; myBoxGoods!=null&&i < myBoxGoods.length; i++) {
				if (myBoxGoods[i][0]==1) {
					money+=myBoxGoods[i][1];
				} else if (myBoxGoods[i][0]==2) {
					items=Tools.addToShortArr2(items, new short[]{myBoxGoods[i][1],myBoxGoods[i][2]});
				} else if (myBoxGoods[i][0]==3) {
					equips=Tools.addToShortArr2(equips, new short[]{myBoxGoods[i][1],myBoxGoods[i][2],myBoxGoods[i][3]});
				}
			}
		}
		short[] pos = boxPos[index];
		this.setPosition(pos[0], pos[1]);
		layerType = 12;
	}
	}
	//查找宝箱id对应的下标，找不到返回-1
	public static short getNumberIndex(int bId) {
		if (boxId==null) {
			readBoxData();
		}
		short index=-1;
		for (short i = 0; bId>0&&boxId != null&&i < boxId.length; i++) {
			if (boxId[i] == bId) {
				index=i;
				break;
			}
		}
		return index;
	}
	public void paint(Graphics g) {
		if(!visible||ani==null)
			return;
		ani.setAct(state);
		ani.paint(g);
		if(state==STATE_OPEN){
			// Frames advance only on even thread steps, halving the animation speed.
			if (SceneCanvas.self.threadStep % 2 == 0) {
				ani.nextFrame(false);
			}
		}else{
			if (SceneCanvas.self.threadStep % 2 == 0) {
				ani.nextFrame(true);
			}
		}
	}
	public void setPosition(int x, int y) {
		xPosition=(short)x;yPosition=(short)y;
		if(ani!=null)
			ani.setPosition(xPosition, yPosition);
	}
	public short[] getBlock(int blockType) {
		// Always takes the block from frame 0, whatever frame is showing.
		return ani!=null?ani.getBlockByFrame(0, blockType):null;
	}
	public void paintBlock(Graphics g) {
		if(ani!=null)
			ani.paintBlock(g);
	}
	public short[]getMaxSize(){
		return maxSize;
	}
	public static void readBoxData(){
		// Guarded by boxSceneNo so the file is parsed only once until clearData resets it.
		if(boxSceneNo==null){
			String sceneRoleFile=Tools.readUTFFile("/bin/treasureBox.txt");
			String[][] boxTypeData=Tools.getStrLineArrEx2(sceneRoleFile, "type:", "typeEnd", null, "\t");
			// The per-row arrays are built by appending, so they are cleared first to start empty.
			Box.clearData();
			short i;
			if(boxTypeData!=null){
				for (i = 0; i < boxTypeData.length; i++) {
					typeArr=Tools.addToByteArr(typeArr, Tools.str2byte(boxTypeData[i][0]));
					boxAvPathArr=Tools.addToStrArr(boxAvPathArr, boxTypeData[i][1]);
				}
			}
			 String[][]allBoxData=Tools.getStrLineArrEx2(sceneRoleFile, "box:", "end", null, "\t");
			if (allBoxData!=null) {
				allSceneBoxAmount=(short)allBoxData.length;
				// These three are sized to the row count and filled by index, while the others
				// grow by appending.
				boxGoods=new short[allBoxData.length][][];
				boxPhases=new int[allBoxData.length][];
				boxPreEvent=new int[allBoxData.length][];
				for (i = 0; i <allBoxData.length; i++) {
					boxSceneNo=Tools.addToShortArr(boxSceneNo, Tools.str2short(allBoxData[i][0])) ;
					boxId=Tools.addToShortArr(boxId, Tools.str2short(allBoxData[i][1]));
					boxSmsType=Tools.addToByteArr(boxSmsType, Tools.str2byte(allBoxData[i][2]));
					// Column 3 holds "x,y" for the box position.
					boxPos=Tools.addToShortArr2(boxPos, Tools.splitStrToShortArr(allBoxData[i][3],","));
					boxVisible=Tools.addToByteArr(boxVisible, Tools.str2byte(allBoxData[i][4]));
					boxDir=Tools.addToByteArr(boxDir, Tools.str2byte(allBoxData[i][5]));
					if(!allBoxData[i][6].equals("0")){
						boxGoods[i]=MyTools.splitStrToShortArr2(allBoxData[i][6], "|", ",");
					}
					if(!allBoxData[i][7].equals("0")){
						// Groups split by "|" and values by ","; e.g. "1,2,3|2,7" gives boxPhases
						// {2,3} and boxPreEvent {7}, and a later group of the same kind replaces
						// an earlier one.
						int[][] condition=MyTools.splitStrToIntArr2(allBoxData[i][7], "|", ",");
						for (byte j = 0; condition!=null&&j < condition.length; j++) {
							if(condition[j][0]==1){
								boxPhases[i]=new int[condition[j].length-1];
								System.arraycopy(condition[j], 1, boxPhases[i], 0, condition[j].length-1);
							}else if(condition[j][0]==2){
								boxPreEvent[i]=new int[condition[j].length-1];
								System.arraycopy(condition[j], 1, boxPreEvent[i], 0, condition[j].length-1);
							}
						}
					}
				} 
			}
		}
	}
	/**
	 * 释放占用内存
	 */
	public static void clearData(){
		boxId=null;boxSceneNo=null;typeArr=null;boxDir=null;boxVisible=null;boxSmsType=null;
		boxPos=null; boxGoods=null;boxPhases=null;boxPreEvent=null;boxAvPathArr=null;
	}
}
