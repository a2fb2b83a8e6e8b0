/*
 * Represents a pushable scene object drawn from an animation, and holds static tables that
 * describe and remember such objects. readData fills parallel arrays, one entry per row, from a
 * tab-separated resource. Instances take their size, drawing and blocking boxes from the
 * animation, and checkBoxCollision tests a proposed box against ground bounds, map blocks and
 * other sprites. Moved positions are recorded by id in pos_PushObject, and save and load write and
 * read them back, together with okPushObject, in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class PushObject extends MyLayer {
	short otherData;
	byte showType;
	byte[] dir_push;
	byte savePos;
	static short[] sceneNoArr;
	static short[] idArr;
	static byte[] showTypeArr;
	static short[][] posArr;
	static byte[][] dir_pushArr;
	static short[] otherDataArr;
	static byte[] savePosArr;
	
	static short[] okPushObject;
	
	MyLayer spriteOfTouch;
	private short[] maxSize;
	/**
	 * Width and height come from entries 2 and 3 of the animation's max size; with no animation or
	 * no size, they keep whatever MyLayer gives them.
	 */
	public PushObject(Animate ani) {
		this.ani = ani;
		this.type = 1;
		if (ani != null) {
			maxSize = ani.getMaxSize();
		}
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
		if (visible && ani != null) {
			ani.paint(g);
			// The frame advances only on even threadStep values, so the animation plays at half
			// the canvas step rate: steps 0, 2 and 4 advance it, while 1 and 3 do not.
			if (SceneCanvas.self.threadStep % 2 == 0) {
				ani.nextFrame(true);
			}
		}
	}

	public void paintBlock(Graphics g) {
		if (ani != null) {
			ani.paintBlock(g);
		}
	}
	
	/**
	 * Loads only once, since a non-null sceneNoArr means the table is already in memory. If the
	 * section is not found, nothing is cleared or set and the next call tries again. The columns
	 * are scene number, id, show type, comma-separated positions, comma-separated push directions,
	 * other data and an optional seventh column.
	 */
	public static void readData(){
		if (PushObject.sceneNoArr != null)
			return;
		String str = Tools.readUTFFile("/data/switchdoor.txt");
		String[][] allData = Tools.getStrLineArrEx2(str, "pushObject:", "end",null,"\t");
		if (allData != null) {
			clearData();
			for (short i = 0; i < allData.length; i++) {
				sceneNoArr = Tools.addToShortArr(sceneNoArr, Tools.str2short(allData[i][0]));
				idArr = Tools.addToShortArr(idArr, Tools.str2short(allData[i][1]));
				showTypeArr = Tools.addToByteArr(showTypeArr, Tools.str2byte(allData[i][2]));
				posArr = Tools.addToShortArr2(posArr, Tools.splitStrToShortArr(allData[i][3], ","));
				dir_pushArr = Tools.addToByteArr2(dir_pushArr, Tools.splitStrToByteArr(allData[i][4], ","));
				otherDataArr = Tools.addToShortArr(otherDataArr, Tools.str2short(allData[i][5]));
				// Rows with fewer than seven columns add no savePosArr entry, so savePosArr
				// indices match the other arrays only up to the first such row.
				if (allData[i].length >= 7)
					savePosArr = Tools.addToByteArr(savePosArr, Tools.str2byte(allData[i][6]));
			}
		}
	}
	
	public static void clearData(){
		sceneNoArr =null;
		idArr =null;
		showTypeArr =null;
		posArr =null;
		dir_pushArr =null;
		otherDataArr =null;
		savePosArr =null;
	}
	
	/**
	 * box holds groups of four shorts (x, y, width, height), so its length must be a multiple of
	 * four. Any group outside the ground, such as x = -1, counts as a hit before the map or
	 * sprites are checked. This object joins the ignore list so it never hits itself. A null box
	 * returns false.
	 */
	public boolean checkBoxCollision(short[] box, MyLayer[] neglect) {
		boolean touched = false;
		MyLayer[] neglectSprite = MyTools.addToMyLayerArr(neglect, this);
		if (box != null) {
			for (int i = 0; i < box.length; i += 4) {
				if (box[i] < 0
						|| box[i] + box[i + 2] > SceneCanvas.self.game.groundWidth
						|| box[i + 1] < 0
						|| box[i + 1] + box[i + 3] > SceneCanvas.self.game.groundHeight) {
					return true;
				}
			}
			if (SceneCanvas.self.game.map.checkBlock(box))
				return true;
			if (SceneCanvas.self.game.spriteLayer != null) {
				spriteOfTouch = SceneCanvas.self.game.spriteLayer.getTouchSprite(box,neglectSprite, 1);
				if (spriteOfTouch != null)
					return true;
			}
		}
		return touched;
	}
	
	/**
	 * Coordinates are narrowed to short, so 40000 becomes -25536; the animation is moved to the
	 * same narrowed values.
	 */
	public void setPosition(int x, int y) {
		this.xPosition = (short) x;
		this.yPosition = (short) y;
		if (ani != null)
			ani.setPosition(xPosition, yPosition);
	}
	

	
	/**
	 * Returns a new {x, y} pair from the saved row whose id matches this object's, or null when
	 * none is saved.
	 */
	public short[] getPos_Rms(){
		if(pos_PushObject!=null){
			for(int i=0;i<pos_PushObject.length;i++){
				if(id==pos_PushObject[i][0]){
					return new short[]{pos_PushObject[i][1],pos_PushObject[i][2]};
				}
			}
		}
		return null;
	}
	/**
	 * Rows of {id, x, y}, at most one per id.
	 */
	static short pos_PushObject[][];
	/**
	 * Updates the row with the same id in place; otherwise it appends a new row.
	 */
	public static void addPos_PushObject(PushObject pushObject){
		if(pushObject!=null){
			short[] pos={pushObject.id,pushObject.xPosition,pushObject.yPosition};
			if(pos_PushObject!=null){
				for(int i=0;i<pos_PushObject.length;i++){
					if(pos[0]==pos_PushObject[i][0]){
						pos_PushObject[i][1]=pos[1];
						pos_PushObject[i][2]=pos[2];
						return;
					}
				}
			}
			pos_PushObject=Tools.addToShortArr2(pos_PushObject, pos);
		}
	}

	/**
	 * Writes a short count and three shorts per row, then a count and the okPushObject values.
	 * load reads the same sequence, so the two must change together. Any exception is rethrown as
	 * a RuntimeException carrying only its text.
	 */
	public static void save(DataOutputStream dos) {
		try {
			int len=0;
			if(pos_PushObject!=null){
				len=pos_PushObject.length;
			}
			dos.writeShort(len);
			if(len>0){
				for(short i=0;i<len;i++){
					for(byte j=0;j<pos_PushObject[i].length;j++){
						dos.writeShort(pos_PushObject[i][j]);
					}
				}
			}
			
			len=0;
			if(okPushObject!=null){
				len=okPushObject.length;
			}
			dos.writeShort(len);
			if(len>0){
				for(short i=0;i<len;i++){
					dos.writeShort(okPushObject[i]);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * A count of zero or less leaves the table null; each row is read as exactly three shorts,
	 * matching the rows addPos_PushObject builds.
	 */
	public static void load(DataInputStream dis) {
		try {
			short len = dis.readShort();
			pos_PushObject = null;
			if(len>0){
				pos_PushObject= new short[len][3];
				for (short i = 0; i < len; i++) {
					for(byte j=0;j<pos_PushObject[i].length;j++){
						pos_PushObject[i][j] = dis.readShort();
					}
				}
			}
			
			len = dis.readShort();
			okPushObject = null;
			if(len>0){
				okPushObject= new short[len];
				for (short i = 0; i < len; i++) {
					okPushObject[i] = dis.readShort();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}
