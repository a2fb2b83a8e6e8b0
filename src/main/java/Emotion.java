/*
 * Plays an emotion animation above its owner layer, then marks itself deleted in the game's
 * emotion layer and advances the event script.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 表情，村民也有情绪表现么= =
 */
public final class Emotion extends MyLayer{
	MyLayer owner;
	public Emotion(MyLayer owner,Animate ani){
		this.owner=owner;
		this.ani=ani;
	}
	
	@Override
	public void paint(Graphics g) {
		// Recomputed on every paint so the icon follows its owner, 6 to the right of it and
		// chatHeight minus 3 above it.
		short x=(short)(owner.xPosition+6);
		short y=(short)(owner.yPosition-owner.chatHeight+3);
		ani.setPosition(x, y);
		ani.paint(g);
		if(SceneCanvas.self.threadStep%1==0){
			if(ani.getFrame()<ani.getFrameLength()-1){
				ani.nextFrame(false);//播放完了就站着不动了
			}else{
				if(playCount<0){
					playCount++;
					ani.setFrame(0);
				}else{
					//播放结束，标记删除并继续脚本
					for(short i=0;SceneCanvas.self.game.emotionLayer!=null&&SceneCanvas.self.game.emotionLayer.layers!=null&&i<SceneCanvas.self.game.emotionLayer.layers.length;i++){
						if((Emotion)SceneCanvas.self.game.emotionLayer.layers[i]==this){
							((Emotion)SceneCanvas.self.game.emotionLayer.layers[i]).deleted=true;
							SceneCanvas.self.game.eventManager.nextScript(2, 18);
						}
					}
				}
			}
		}
	}

	/**
	 * 表情播放次数
	 */
	private short playCount;
	public short[] getBlock(int blockType) {
		return null;
	}
	public void paintBlock(Graphics g) {}

	public short[] getMaxSize() {
		return null;
	}

}
