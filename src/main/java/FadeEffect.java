/*
 * Draws black screen transitions in one of four styles and hands control back to the game when
 * each ends. A caller picks a style with setType, arms it with setFadeIn or setFadeOut, then calls
 * paint once per frame. paint draws the cover for the current fadeX, steps fadeX, and on the
 * finishing frame calls showFadeInOver or showFadeOutOver. Those clear the active flag and,
 * depending on static EventManager flags, show or hide layer-1 sprites whose spriteType is 3 and
 * advance the event script, or restart the game.
 */
import javax.microedition.lcdui.Graphics;

public final class FadeEffect {
	
	private static byte TYPE_PILLAR = 0; //支柱
	private static byte TYPE_blind1 = 1; //百叶窗1（逐个小片变化的）
	private static byte TYPE_blind2 = 2; //百叶窗2（从上几条一起横向变化的）
	private static byte TYPE_WaveDown = 3; //横向阶梯下降
	
	static byte COUNT = 4;
	private boolean showFadeIn, showFadeOut;
	/**
	 * Progress counter whose meaning depends on the style: an x offset for pillars, a square side
	 * for blind1, a strip width or trim for blind2 and WaveDown.
	 */
	private int fadeX;
	private byte type;
	private short toSceneNum, toScenePos;
	/**
	 * Cell size in pixels: grid pitch for blind1, strip spacing for blind2, band height for
	 * WaveDown.
	 */
	private int blindW = 30;
	
	public FadeEffect() {
		super();
	}
	
	public void setType(int type){
		this.type = (byte)type;
	}

	/**
	 * Only the pillar and blind1 styles reset fadeX here; blind2 and WaveDown start from whatever
	 * fadeX holds.
	 */
	public void setFadeIn() {
		showFadeIn = true;
		showFadeOut = false;
		
		if(type == TYPE_PILLAR){
			fadeX = 0;
		}else if(type == TYPE_blind1){
			fadeX = blindW;
		}
	}

	public void setFadeOut() {
		showFadeIn = false;
		showFadeOut = true;
		
		if(type == TYPE_PILLAR){
			// The pillar cover starts one screen width to the left, fully off screen, and slides
			// right to 0.
			fadeX = -SceneCanvas.self.getWidth();
		}else if(type == TYPE_blind1){
			fadeX = 0;
		}else{
			fadeX = 0;
		}
	}

	public boolean inFading() {
		return showFadeIn || showFadeOut;
	}

	private void setSceneAfterFadeOut(int num, int pos) {
		toSceneNum = (short) num;
		toScenePos = (short) pos;
	}

	public void paint(Graphics g) {
    	g.setColor(0);
    	    	
    	if(type == TYPE_PILLAR){
    		// 支柱百叶窗效果
	    	if (showFadeIn) {
	    		// Bars 4, 8, 12 and 16 wide, 20 apart, lead a solid block from fadeX+80 to the
	    		// right edge, so the black retreats right by 20 per frame; on a 240-pixel screen
	    		// the fade ends when fadeX reaches 260.
	    		int colSpace = 20;
				g.fillRect(fadeX, 0, 4, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + colSpace, 0, 8, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + 40, 0, 12, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + 60, 0, 16, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + 80, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
								
				fadeX += colSpace;
				if (fadeX > SceneCanvas.self.getWidth()) {
					showFadeInOver();
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;
					VKey.show_ok = true;
				}
			} else if (showFadeOut) {
		        // The end test runs before drawing, so the finishing frame still paints full black
		        // after showFadeOutOver has zeroed fadeX.
		        if (fadeX >= 0) {
					showFadeOutOver();
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;
					VKey.show_ok = true;
				}
		        
		        int colSpace = 20;
				g.fillRect(fadeX, 0, 4, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + colSpace, 0, 8, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + 40, 0, 12, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + 60, 0, 16, SceneCanvas.self.getHeight());
				// Solid block from fadeX to fadeX+width; the bars after it, narrowing from 16 to
				// 4, form its leading edge.
				g.fillRect(fadeX, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
				
				g.fillRect(fadeX + SceneCanvas.self.getWidth() + colSpace - 16, 0, 16, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + SceneCanvas.self.getWidth() + 40 - 12, 0, 12, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + SceneCanvas.self.getWidth() + 60 - 8, 0, 8, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + SceneCanvas.self.getWidth() + 80 - 4, 0, 4, SceneCanvas.self.getHeight());
					
				// Steps by 20 but clamps at 0 so the next frame meets the end test exactly, e.g.
				// -10 becomes 0, not 10.
				if (fadeX + 20 <= 0) {
					fadeX += 20;
				} else {
					fadeX = 0;
				}
			}	    	    		
    	}else if(type == TYPE_blind1){
    		// blind1效果
    		
    		byte columns = (byte)(SceneCanvas.self.width/blindW + 1);
    		// One extra column and row so partial cells at the right and bottom edges are covered
    		// too.
    		byte rows = (byte)(SceneCanvas.self.height/blindW + 1);    		    		    		
	    	if (showFadeIn) {	    		
	    		for (int i = 0; i < columns; i++) {	    			
					for (int j = 0; j < rows; j++) {
						// A black square of side fadeX sits at each cell's top-left; fade-in
						// shrinks it 3 pixels per frame from 30 and ends once it drops below 0.
						g.fillRect(blindW*i, blindW*j, fadeX, fadeX);	
					}
				}	 					
				fadeX-=3;							
				if (fadeX < 0) {
					showFadeInOver();
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;
					VKey.show_ok = true;
				}			
			} else if (showFadeOut) {								
				for (int i = 0; i < columns; i++) {	    			
					for (int j = 0; j < rows; j++) {
						g.fillRect(blindW*i, blindW*j, fadeX, fadeX);						
					}
				}
				fadeX+=3;
				
				// Past 30 each square fills its whole cell, so the screen is black when the
				// fade-out ends.
				if (fadeX > blindW) {
					fadeX = 0;
					VKey.show_ok = true;
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;
					showFadeOutOver();
				}					
			}
	    	    	    	    	    	
    	}else if(type == TYPE_blind2){    		
    		// blind2效果
    		
    		int count = SceneCanvas.self.width/blindW;
			// Rounded up so a narrower last strip still reaches the right edge: width 240 gives 8
			// strips, 250 gives 9.
			if(SceneCanvas.self.width%blindW != 0){
				count += 1;
			}
    		    		    		    		    		
	    	if (showFadeIn) {	    		
	    		for (int i = 0; i < count; i++) {	    			
					// Once fadeX reaches 30 the width is zero or negative and MIDP's fillRect
					// draws nothing, so the last steps to 36 show the uncovered scene.
					g.fillRect(blindW*i, 0, blindW - fadeX, SceneCanvas.self.height);						
				}	    					
				fadeX+=3;							
				if (fadeX >= blindW+6) {
					showFadeInOver();
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;
					VKey.show_ok = true;
				}			
			} else if (showFadeOut) {								
				for (int i = 0; i < count; i++) {	    						
					// Strips widen from their left edges and meet at 30, but the end test waits
					// for 36.
					g.fillRect(blindW*i, 0, fadeX, SceneCanvas.self.height);						
				}
				fadeX+=3;
				
				if (fadeX >= blindW+6) {
					fadeX = 0;
					VKey.show_ok = true;
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;
					showFadeOutOver();
				}					
			}
	    	
    	}else if(type == TYPE_WaveDown){    				
    		// TYPE_WaveDown效果
	    	if (showFadeIn) {
				// height/30 rounds down, so any remainder at the bottom is not painted.
				int num = SceneCanvas.self.height/blindW;
				for (int i = 0; i < num; i++) {									
					// Band i counts up from the bottom and is i pixels shorter than the band below
					// it, so upper bands vanish first.
					g.setClip(0, (num-1-i)*blindW, SceneCanvas.self.width, 
							(blindW - fadeX) - i);
					g.fillRect(0, (num-1-i)*blindW, SceneCanvas.self.width, 
							(blindW - fadeX) - i);						
				}	    					
				fadeX+=3;							
				if (fadeX >= blindW+6) {
					showFadeInOver();
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;
					VKey.show_ok = true;
				}			
			} else if (showFadeOut) {
				int num = SceneCanvas.self.height/blindW;
				for (int i = 0; i < num; i++) {
										
					// Bands grow from their tops, band i lagging i pixels behind the first, giving
					// a stepped descent.
					g.setClip(0, blindW*i, SceneCanvas.self.width, 
							(fadeX) - i);
					g.fillRect(0, blindW*i, SceneCanvas.self.width, 
							(fadeX) - i);						
				}
				fadeX+=3;
				
				// Waits until the last band, lagging num-1 pixels, is full: with a 320-pixel
				// height num is 10, so the fade ends at fadeX 42.
				if (fadeX >= blindW+6 && fadeX >= blindW + num + 2) {
					fadeX = 0;
					showFadeOutOver();
					
				}					
			}
	    	
    	}    	
	}

	/**
	 * If EventManager.clearEnemy is set, hides the spriteType 3 sprites on layer 1, clears the
	 * flag and advances the event script; otherwise it calls game.start().
	 */
	private void showFadeOutOver() {
		fadeX = 0;
		showFadeOut = false;
		if (EventManager.clearEnemy) {
			for (short i = 0; SceneCanvas.self.game.spriteLayer != null
					&& SceneCanvas.self.game.spriteLayer.sprites != null
					&& i < SceneCanvas.self.game.spriteLayer.sprites.length; i++) {
				if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
						&& SceneCanvas.self.game.spriteLayer.sprites[i].layerType == 1
						&& ((MySprite) SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType == 3) {
					SceneCanvas.self.game.spriteLayer.sprites[i].visible = false;
				}
			}
			EventManager.clearEnemy = false;
			if (SceneCanvas.self.game.eventManager != null) {
				SceneCanvas.self.game.eventManager
						.nextScript(0, 24);
			}
		} else {
			SceneCanvas.self.game.start();
		}
	}

	/**
	 * Only when EventManager.showEnemy is set, clears it, makes those sprites visible again and
	 * advances the event script.
	 */
	private void showFadeInOver() {
		showFadeIn = false;
		if (EventManager.showEnemy) {
			EventManager.showEnemy = false;
			if (SceneCanvas.self.game.spriteLayer != null
					&& SceneCanvas.self.game.spriteLayer.sprites != null) {
				for (short i = 0; i < SceneCanvas.self.game.spriteLayer.sprites.length; i++) {
					if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
							&& SceneCanvas.self.game.spriteLayer.sprites[i].layerType == 1
							&& ((MySprite) SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType == 3) {
						SceneCanvas.self.game.spriteLayer.sprites[i].visible = true;
					}
				}
			}
			if (SceneCanvas.self.game.eventManager != null) {
				SceneCanvas.self.game.eventManager
						.nextScript(0, 24);
			}
		}
	}
}
