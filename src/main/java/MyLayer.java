import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图层：地图上所有可画对象的基类（精灵、动画、箱子、门、机关、表情……）
 * Positions are map pixels; for animations and sprites the position is the foot point.
 */
public abstract class MyLayer
{
	short xPosition, yPosition;
	byte currentDirect;
	short id;
	// Layers are drawn unless hidden: many are painted without ever setting this.
	boolean visible = true;
	Animate ani;
	short width, height;
	// Height of the head above the position, where emotions and chat cues are drawn.
	short chatHeight;
	// 0 = image sprite (roleImg), 1 = animation (ani)
	byte type;
	// 1 sprite, 2 building, 3 push object, 4 switch, 5 door, 7 moving floor, 12 box
	byte layerType;
	String name;
	boolean inSky;
	// Set when the layer is to be dropped; the managers' clearDeleted() drops it.
	boolean deleted;
	String imgPath;
	Image roleImg;
	// Ids of the switches that open a door.
	short[] switchs;
	// Off while the layer must not block others (field enemies while the leader flies).
	boolean checkCollison = true;

	public void setPosition(int x, int y)
	{
		xPosition = (short) x;
		yPosition = (short) y;
	}

	public abstract void paint(Graphics g);

	/** Debug outlines of the collision areas. */
	public abstract void paintBlock(Graphics g);

	/**
	 * Areas of the given type in map coordinates, packed as x, y, w, h groups, or null. Callers
	 * change the result, so each call returns a new array.
	 */
	public abstract short[] getBlock(int blockType);

	/** {x, y, w, h} relative to the position; [2] and [3] become width and height. */
	public abstract short[] getMaxSize();
}
