/*
 * Draws a level door or switch from its animation and blocks movement only while it is closed. It
 * plays the opening action to its end and then records the door's id as opened. Opened ids sit in
 * one static array shared by all doors, which save and load write and read as a short count
 * followed by that many shorts.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 关卡中的机关\门
 */
public final class Door extends MyLayer{
	static final byte STATE_CLOSE=0;
	static final byte STATE_OPEN=1;
	public Door(Animate doorAni){
		ani=doorAni;
		type=1;
		if(ani!=null)
			maxSize=ani.getMaxSize();
		// Width and height come from indices 2 and 3 of the animation's maximum size; with no
		// animation both keep their defaults.
		if(maxSize!=null){
			width=maxSize[2];
			height=maxSize[3];
		}
	}
	
	/**
	 * 判断是否能通过，0号帧是在关闭状态下的帧，开启后不阻挡
	 * @param blockType 区域类型
	 */
	public short[] getBlock(int blockType){
		// Only frame 0 is asked for a block area, so a closed door blocks with its closed-frame
		// shape whatever frame is showing, while an open door returns null and blocks nothing.
		return state==STATE_CLOSE&&ani!=null?ani.getBlockByFrame(0, blockType):null;
	}
	byte state;
	@Override
	public void paint(Graphics g) {
		if(visible&&ani!=null){
			ani.paint(g);
			if(ani.getActID()==2){
				if(ani.getFrame()>=ani.getFrameLength()-1){//处于开门动作,并且播放完了
					ani.setAct(1);//1号动作是默认的待机动作，用于门开后的无限循环飘摆
					state=STATE_OPEN;//门开后的碰撞不挡人
					if(!Tools.intArrContain(openedDoor, id))
						openedDoor=Tools.addToShortArr(openedDoor, id);
					SceneCanvas.self.showAlert("机关开启", true);
					SceneCanvas.self.game.customFocusComplete=false;//继续区域触发检测
					SceneCanvas.self.game.customFocus=false;
					SceneCanvas.self.game.focusSprite=null;
					SceneCanvas.self.game.doorSprite_open=null;//取消使用了
				}else{
					if(SceneCanvas.self.threadStep%2==0)
						ani.nextFrame(false);//播放开门动画，所以另外处理
				}
				
			}else{
				// Any other action follows state, so 0 shows action 0 and 1 shows the looping
				// action 1; frames advance on even thread steps only.
				ani.setAct(state);
				if(SceneCanvas.self.threadStep%2==0)
					ani.nextFrame(true);
			}
		}
	}
	@Override
	public void setPosition(int x, int y) {
		xPosition=(short)x;
		yPosition=(short)y;
		if(ani!=null)
			ani.setPosition(xPosition, yPosition);
	}

	/**
	 * 获取资源动画的最大尺寸
	 * @return 下标2、3分别为 最大宽、最大高
	 */
	private short[] maxSize;
	public short[] getMaxSize(){
		return maxSize;
	}
	public void paintBlock(Graphics g) {
		if(ani!=null)
			ani.paintBlock(g);
	}
	//--------------------数据存储
	/**
	 * 记录已经开启的机关id
	 */
	static short[] openedDoor;

	public static void save(DataOutputStream dos){
		try {
			int len=openedDoor!=null?openedDoor.length:0;
			dos.writeShort(len);
			if(len>0){
				for(short i=0;i<len;i++){
					dos.writeShort(openedDoor[i]);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	public static void load(DataInputStream dis){
		try {
			int len=dis.readShort();
			// A count of 0 or less leaves openedDoor empty.
			openedDoor=null;
			if(len>0){
				openedDoor=new short[len];
				for(short i=0;i<len;i++){
					openedDoor[i]=dis.readShort();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}
