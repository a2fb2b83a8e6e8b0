import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game {
    
    
    private static Animate[] av_point;
    private static byte[] av_xSpeed;
    private static byte[] av_ySpeed;
    private static byte xMaxSpeed = 2;
    private static byte yMaxSpeed = 1;
    
    EventManager eventManager;
	   
	   private int colorTimeCount;
	   private int colorIndex;
	   
	   /**
	    * Draws the scrolling-map view: the event notes, then a blinking caption. Does nothing
	    * unless Config.freeScroll is set.
	    */
	   private void drawComeAndGoNote(Graphics g){
	    	if (!Config.freeScroll){
	    		return;
	    	}
	    	if (eventManager != null){
	    		// Net offset is offSence minus window, so notes are placed in map space. The two
	    		// translates after the paint undo it in reverse, leaving g's origin as it was on
	    		// entry.
	    		g.translate(offSenceX, offSenceY);
				g.translate(-windowX, -windowY);
				eventManager.paintComeAndGoNote(g);
				g.translate(windowX, windowY);
				g.translate(-offSenceX, -offSenceY);
	        }
    		/**描述显示**/
    		int tColor = 0;
    		// The second caption colour is 0xF9963E while colorIndex is 0 and 0 while it is 1.
    		if (colorIndex == 0){
    			tColor = 0xF9963E;
    		}
    		// colorTimeCount runs 0..10, so each colour lasts 11 calls before colorIndex flips
    		// between 0 and 1.
    		if (colorTimeCount < 10){
    			colorTimeCount++;
    		}else{
    			colorTimeCount = 0;
    			colorIndex++;
    			if (colorIndex >= 2){
    				colorIndex = 0;
    			}
    		}
    		Tools.drawFontWithShadow(g, "查看地图中", SceneCanvas.self.width/2, SceneCanvas.self.height/2 - 10, 0xB51707, tColor, Graphics.TOP | Graphics.HCENTER);
	    }
    /**游戏状态**/
    byte gameState;
    
    Map map;
    
    short windowX;
    short windowY;
    
    short offSenceX;
    short offSenceY;
    
    SpriteLayer spriteLayer;
    
    SmsPan smsPan;
    

    

    
    
    /**某个角色**/
    public MySprite getSprite(short id) {
    	// With no break, the last match wins. Only layerType 1 sprites with spriteType 1 or 2
    	// count.
    	MySprite role = null;
    	
    	for (short i = 0; this.spriteLayer != null && this.spriteLayer.sprites != null && i < this.spriteLayer.sprites.length; i++) {
    		if (this.spriteLayer.sprites[i] != null && this.spriteLayer.sprites[i].layerType == 1 && ((((MySprite)this.spriteLayer.sprites[i]).spriteType == 1) || (((MySprite)this.spriteLayer.sprites[i]).spriteType == 2)) && ((MySprite)this.spriteLayer.sprites[i]).id == id) {
    			role = (MySprite)this.spriteLayer.sprites[i];
    		}
        }
    	// Fly sprites are searched only when no ordinary sprite matched. Returns null if neither
    	// layer has the id.
    	if (role == null) {
    		for (short i = 0; this.spriteLayer != null && this.spriteLayer.flySprites != null && i < this.spriteLayer.flySprites.length; i++) {
                if (this.spriteLayer.flySprites[i] != null && this.spriteLayer.flySprites[i].layerType == 1 && ((((MySprite)this.spriteLayer.flySprites[i]).spriteType == 1) || (((MySprite)this.spriteLayer.flySprites[i]).spriteType == 2)) && ((MySprite)this.spriteLayer.flySprites[i]).id == id) {
                	role = (MySprite)this.spriteLayer.flySprites[i];
                }
    		}
    	}
    	
    	return role;
    }
    
    public MySprite getMainRole() {
    	MySprite role = null;
    	// Returns the first team member with spriteType 1, or null. Every teamRoles entry must be
    	// non-null.
    	for (byte i = 0; GameData.teamRoles != null && i < GameData.teamRoles.length; i++) {
    		if (GameData.teamRoles[i].spriteType == 1) {
    			role = GameData.teamRoles[i];
    			break;
    		}
    	}
    	return role;
    }
    
    public MySprite getTeamMemberRole(short id) {
    	MySprite role = null;
    	for (byte i = 0; GameData.teamRoles != null && i < GameData.teamRoles.length; i++) {
    		if (GameData.teamRoles[i].id == id) {
    			role = GameData.teamRoles[i];
    			break;
    		}
    	}
    	return role;
    }
    /**备份第一个角色区域像素数据**/
    public int[] getFirstRoleArea(int w, int h, int bgColor) {
    	int[] rgb = new int[w*h];
    	
    	Image snapImage = Image.createImage(w, h);
    	Graphics g = snapImage.getGraphics();
    	//背景颜色
    	g.setColor(bgColor);
    	g.fillRect(0, 0, w, h);
    	
    	// Centres the capture horizontally on the first role, with its y position on the bottom
    	// edge. Example: x 200, windowX 50, w 60 gives 200 - 50 - 30 = 120.
    	short curClipX = (short)(GameData.teamRoles[GameData.firstRoleIndex].xPosition-this.windowX-w/2);
        short curClipY = (short)(GameData.teamRoles[GameData.firstRoleIndex].yPosition-this.windowY-h);
        
        // A role in the sky is framed from 100 pixels above its y position instead of h.
        if (GameData.teamRoles[GameData.firstRoleIndex].inSky) {
        	curClipY = (short)(GameData.teamRoles[GameData.firstRoleIndex].yPosition-this.windowY-100);
        }
        
        // Shifts drawing so the capture corner lands on the image origin. The layers below are
        // painted in on-screen stacking order: back map, sprites, front map, fly layer.
        g.translate(-curClipX,-curClipY);
        /**地图层**/
        if (this.map != null) {
        	this.map.paintBackLayers(g, 0, 0);
        }
        
        if (this.spriteLayer != null) {
        	this.spriteLayer.paint(g, 0, 0);
        }
        
        if (this.map != null) {
        	this.map.paintFrontLayers(g, 0, 0);
        }
        
        if (this.spriteLayer != null) {
        	this.spriteLayer.paintFlyLayer(g, 0, 0);
        }
        
        g.translate(curClipX, curClipY);
        
    	// Copies one pixel per call into row-major order, index i*w+j with scan length w. The
    	// result holds w*h ARGB values.
    	for(int i = 0; i < h; i++) {
    		for (int j = 0; j < w; j++) {
    			snapImage.getRGB(rgb, i*w+j, w, j, i, 1, 1);
    		}
    	}
    	
    	return rgb;
    }
    
    
    
    /**
     * These arrays, and the av_ ones, are static, so every caller shares one set of particles
     * until clearMovePoint drops them.
     */
    private static byte[] xSpeed;
    private static byte[] ySpeed;
    private static Image[] point;
    private static short[] xPos;
    private static short[] yPos;
    
    /**
     * 
     * @param g
     * @param type 0=上, 1=下
     */
    public static void drawMovePointAv(Graphics g, int startX, int startY, int width, int height, int count, int type, int x_speedType) {
    	/**初始化**/
    	if (av_point == null) {
    		// The first call only builds the particles and paints nothing. count is read only
    		// here; later calls keep the first size.
    		av_point = new Animate[count];
    		av_xSpeed = new byte[count];
    		av_ySpeed = new byte[count];
    		for (short i = 0; i < av_point.length; i++) {
    			av_point[i] = new Animate();
				av_point[i].readFile("/movie/titlest01.av", 0);
				// The spawn range is (startX, startX+width]. Example: startX 10, width 100 gives
				// 11..110. width and height must be non-zero or the modulo throws
				// ArithmeticException.
				av_point[i].xPosition = (short)(startX+width-Math.abs(SceneCanvas.ran.nextInt()%width));
				av_point[i].yPosition = (short)(startY+height-Math.abs(SceneCanvas.ran.nextInt()%height));
				av_point[i].setFrame(Math.abs(SceneCanvas.ran.nextInt()%av_point[i].getFrameLength()));
				/**x方向速度**/
				if (x_speedType == 0) {
					// Type 0 moves straight, 1 drifts either way, 2 drifts left and 3 drifts
					// right. Any other value leaves the array default of 0.
					av_xSpeed[i] = 0;
				}else if (x_speedType == 1) {
					av_xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
				}else if (x_speedType == 2) {
					av_xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, -1);
				}else if (x_speedType == 3) {
					av_xSpeed[i] = (byte)MyTools.getRandInt(1, xMaxSpeed);
				}
				
				/**y方向速度**/
    			av_ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
    		}
    	}else {
    		for (short i = 0; i < av_point.length; i++) {
    			av_point[i].paint(g);
    			// Frames advance, and x moves, only on even threadStep, so both run at half the
    			// rate of vertical motion.
    			if (SceneCanvas.self.threadStep%2 == 0) {
					av_point[i].nextFrame(true);
				}
    			
    			if (type == 0) {
    				av_point[i].yPosition -= av_ySpeed[i];
    			}else if (type == 1) {
    				av_point[i].yPosition += av_ySpeed[i];
    			}
    			
    			/**x方向**/
    			if (SceneCanvas.self.threadStep%2 == 0) {
    				av_point[i].xPosition += av_xSpeed[i];
    			}
    			
    			/**Y速度**/
    			if (type == 0) {
    				/**向上跑**/
    				if (av_point[i].xPosition < startX || av_point[i].xPosition > startX+width || av_point[i].yPosition < startY) {
    					if (x_speedType == 0) {
    						av_xSpeed[i] = 0;
    						av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						av_point[i].yPosition = (short)(startY+height);
    					}else if (x_speedType == 1) {
    						av_xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
    						av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						av_point[i].yPosition = (short)(startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
    					}else if (x_speedType == 2) {
    						av_xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, -1);
    						// About half of left-drifting particles re-enter from the right edge
    						// at a random height, so the drift area stays filled.
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						av_point[i].yPosition = (short)(startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
    						}else {
    							av_point[i].xPosition = (short)(startX+width);
    							av_point[i].yPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
    						}
    						
    					}else if (x_speedType == 3) {
    						av_xSpeed[i] = (byte)MyTools.getRandInt(1, xMaxSpeed);
    						// Right-drifting particles do the same from the left edge.
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						av_point[i].yPosition = (short)(startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
    						}else {
    							av_point[i].xPosition = (short)startX;
    							av_point[i].yPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
    						}
    					}
    					av_ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
    					
    				}
    			}else if (type == 1) {
    				/**向下跑**/
    				if (av_point[i].xPosition < startX || av_point[i].xPosition > startX+width || av_point[i].yPosition > startY+height) {
    					if (x_speedType == 0) {
    						av_xSpeed[i] = 0;
    						av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						av_point[i].yPosition = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));
    					}else if (x_speedType == 1) {
    						av_xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
    						av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						av_point[i].yPosition = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));

    					}else if (x_speedType == 2) {
    						av_xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, -1);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						av_point[i].yPosition = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));

    						}else {
    							av_point[i].xPosition = (short)(startX+width);
    							av_point[i].yPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
    						}
    						
    					}else if (x_speedType == 3) {
    						av_xSpeed[i] = (byte)MyTools.getRandInt(1, xMaxSpeed);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							av_point[i].xPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						av_point[i].yPosition = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));

    						}else {
    							av_point[i].xPosition = (short)startX;
    							av_point[i].yPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);

    						}
    					}
    					av_ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
    				}
    			}
			}
    	}
    }
    
    /**
     * 
     * @param g
     * @param type 0=上, 1=下
     */
    public static void drawMovePoint(Graphics g, int startX, int startY, int width, int height, int count, int type, int x_speedType) {
    	/**初始化**/
    	if (point == null) {
    		// Same scheme as drawMovePointAv, with one pooled still image per particle instead of
    		// an animation.
    		point = new Image[count];
    		xSpeed = new byte[count];
    		ySpeed = new byte[count];
    		xPos = new short[count];
    		yPos = new short[count];
    		for (short i = 0; i < point.length; i++) {
    			
				point[i] = Pool.getImageFromPool("/movie/titlest02.png", 0);
				xPos[i] = (short)(startX+width-Math.abs(SceneCanvas.ran.nextInt()%width));
				yPos[i] = (short)(startY+height-Math.abs(SceneCanvas.ran.nextInt()%height));
				/**x方向速度**/
				if (x_speedType == 0) {
					xSpeed[i] = 0;
				}else if (x_speedType == 1) {
					xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
				}else if (x_speedType == 2) {
					xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, -1);
				}else if (x_speedType == 3) {
					xSpeed[i] = (byte)MyTools.getRandInt(1, xMaxSpeed);
				}
				
				/**y方向速度**/
    			ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
    		}
    	}else {
    		for (short i = 0; i < point.length; i++) {
    			// Drawn before moving, so a particle is painted once at its recycled position
    			// before it can move again.
    			g.drawImage(point[i], xPos[i], yPos[i], Graphics.TOP | Graphics.LEFT);
    			if (type == 0) {
    				yPos[i] -= ySpeed[i];
    			}else if (type == 1) {
    				yPos[i] += ySpeed[i];
    			}
    			
    			/**x方向**/
    			if (SceneCanvas.self.threadStep%2 == 0) {
    				xPos[i] += xSpeed[i];
    			}
    			
    			/**Y速度**/
    			if (type == 0) {
    				/**向上跑**/
    				if (xPos[i] < startX || xPos[i] > startX+width || yPos[i] < startY) {
    					if (x_speedType == 0) {
    						xSpeed[i] = 0;
    						xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						yPos[i] = (short)(startY+height);
    					}else if (x_speedType == 1) {
    						xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
    						xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						yPos[i] = (short)(startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
    					}else if (x_speedType == 2) {
    						xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, -1);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						yPos[i] = (short)(startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
    						}else {
    							xPos[i] = (short)(startX+width);
    							yPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
    						}
    						
    					}else if (x_speedType == 3) {
    						xSpeed[i] = (byte)MyTools.getRandInt(1, xMaxSpeed);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						yPos[i] = (short)(startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
    						}else {
    							xPos[i] = (short)startX;
    							yPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
    						}
    					}
    					ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
    					
    				}
    			}else if (type == 1) {
    				/**向下跑**/
    				if (xPos[i] < startX || xPos[i] > startX+width || yPos[i] > startY+height) {
    					if (x_speedType == 0) {
    						xSpeed[i] = 0;
    						xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						yPos[i] = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));
    					}else if (x_speedType == 1) {
    						xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
    						xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
    						yPos[i] = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));

    					}else if (x_speedType == 2) {
    						xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, -1);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						yPos[i] = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));

    						}else {
    							xPos[i] = (short)(startX+width);
    							yPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
    						}
    						
    					}else if (x_speedType == 3) {
    						xSpeed[i] = (byte)MyTools.getRandInt(1, xMaxSpeed);
    						if (Math.abs(SceneCanvas.ran.nextInt()%100) < 50) {
    							xPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
        						yPos[i] = (short)(startY-Math.abs(SceneCanvas.ran.nextInt()%20));

    						}else {
    							xPos[i] = (short)startX;
    							yPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt()%height)+startY);

    						}
    					}
    					ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
    				}
    			}
			}
    	}
    }
    
    /**
     * Afterwards the next draw call re-initialises with its own count and area.
     */
    public static void clearMovePoint() {
    	point = null;
    	av_ySpeed = null;
    	av_xSpeed = null;
    	ySpeed = null;
    	xSpeed = null;
    	yPos = null;
    	xPos = null;
    	av_point = null;
    }
    
    

    
    /**查看地图条件检查**/
    public boolean checkStartFly() {
    	// With no allowFly table, map viewing is always allowed. Otherwise the scene must be
    	// listed and its flag must be exactly 1.
    	boolean allow = true;
    	
    	if (GameData.allowFly != null) {
    		short index = GameData.getSceneNumberIndex(GameData.sceneNum);
    		if (index < 0) {
    			/**未发现当前场景，不允许**/
        		allow = false;
        	}else {
        		if (GameData.allowFly[index] != 1) {
        			allow = false;
        		}
        	}
    	}
    	
    	return allow;
    }
    public boolean checkEndFly() {
    	// True only when checkBoxCollision reports no hit for the first role's block 1.
    	return !(GameData.teamRoles[GameData.firstRoleIndex].checkBoxCollision(GameData.teamRoles[GameData.firstRoleIndex].getBlock(1), null));
    }
    
    
    public void externalSms(int smstype, String smsInfo, int needMoney, int giveMoney, byte fromState, byte buyType) {
    	// The panel is created once and reused, so every field below is overwritten on each call.
    	if (this.smsPan == null) {
   		 this.smsPan = new SmsPan();
   	 }
       this.gameState = 6;
       // smstype is narrowed to a byte here.
       this.smsPan.type = (byte)smstype;
       this.smsPan.fromState = fromState;
       this.smsPan.buyType = buyType;
       this.smsPan.needMoney = needMoney;
       this.smsPan.giveMoney = giveMoney;
       this.smsPan.external = smsInfo;
       
       // Runs after all fields are assigned, so it sees this call's values rather than the
       // previous ones.
       this.smsPan.getBuyInfotext(this.smsPan.type);
   }
    
    

}
