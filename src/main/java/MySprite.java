/*
 * Models a character sprite that draws either a single image (type 0) or an Animate (type 1),
 * moves across the scene with collision checks, and computes combined battle stats. Scripted walks
 * (commandWalk, commandBack), NPC wandering (autoMove) and roaming-enemy behaviour (enemyAI) are
 * driven once per tick. All of them except commandBack step through move(), which tests boxes
 * against ground bounds, range, map blocks and other sprites before changing xPosition and
 * yPosition. The lead party member records its trail in followCoord for GameData to place
 * followers, and its steps count down a random-encounter counter. Stat getters combine statusData
 * with skills, Task bonuses, usable animals, equipment and SmsPan flight bonuses, and battle
 * variants add per-battle temporary bonuses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MySprite extends MyLayer {
	//精灵类型
	final static byte SPTYPE_MAINROLE = 1;
	final static byte SPTYPE_NPC = 2;
	final static byte SPTYPE_ENEMYBOSS = 3;
	//站立朝向
	final static byte DIR_STAND_DOWN = 4;
	final static byte DIR_STAND_UP = 5;
	final static byte DIR_STAND_LEFT = 6;
	final static byte DIR_STAND_RIGHT = 7;
	//------角色属性--------
	//等级
	final static byte STATUS_LV = 0;
	//经验
	final static byte STATUS_EXP = 1;
	//升级经验
	final static byte STATUS_NEXTEXP = 2;
	// 当前HP
	final static byte STATUS_HP = 3;
	// 当前MP
	final static byte STATUS_MP = 5;
	// HP最大值
	final static byte STATUS_HPMAX = 4;
	// MP最大值
	final static byte STATUS_MPMAX = 6;
	// 攻击
	final static byte STATUS_ATTACK = 7;
	// 防御
	final static byte STATUS_DEFENCE = 8;
	// 速度
	final static byte STATUS_SPEED = 9;
	//闪避
	final static byte STATUS_DODGE = 10;
	//加攻
	final static byte STATUS_ADDATTACK = 11;
	//加防
	final static byte STATUS_ADDDEFENCE = 12;
	// 加血上限
	final static byte STATUS_ADDHPMAX = 13;
	// 加魔上限
	final static byte STATUS_ADDMPMAX = 14;
	//加速
	final static byte STATUS_ADDSPEED = 15;
	//加闪避
	final static byte STATUS_ADDDODGE = 16;
	// 亲密度
	final static byte STATUS_FRIENDSHIP = 17;
	//善恶
	final static byte STATUS_GOODNESS = 18;
	// 属性数值
	final static byte STATUS_PR1 = 19;
	final static byte STATUS_PR2 = 20;
	final static byte STATUS_PR3 = 21;
	final static byte STATUS_PR4 = 22;
	final static byte STATUS_PR5 = 23;
	// 增加的属性数值
	final static byte STATUS_ADD_PR1 = 24;
	final static byte STATUS_ADD_PR2 = 25;
	final static byte STATUS_ADD_PR3 = 26;
	final static byte STATUS_ADD_PR4 = 27;
	final static byte STATUS_ADD_PR5 = 28;
	final static byte STATUS_latent = 29;//潜力
	final static byte STATUS_knack = 30;//悟性
	final static byte STATUS_Crit = 31;//暴击率
	final static byte STATUS_ADD_Crit = 32;//加暴击率
	//行动速度
	final static byte STATUS_Act_Speed = 33;//行动速度

	/**
	 * Multipliers from attribute points to derived stats, used by the getShowTotal methods. For
	 * example, PR2 of 7 with 3 added points gives (7+3)*10 = 100 toward max HP and the same toward
	 * max MP.
	 */
	final static byte pr1ToAtk = 1;
	final static byte pr2ToHp = 10;
	final static byte pr2ToMp = 10;
	final static byte pr3ToSpeed = 1;
	final static byte pr4ToDodge = 1;
	final static byte pr5ToDef = 1;
	final static byte pr4ToCrit = 1;

	//角色属性长度
	static byte statusLen = 34;

	/**
	 * Indices into lvUpAddData, whose length is lvUpAddDataLen (14).
	 */
	final static byte lvUpAddHp = 0;
	final static byte lvUpAddMp = 1;
	final static byte lvUpAddAtk = 2;
	final static byte lvUpAddDef = 3;
	final static byte lvUpAddSpeed = 4;
	final static byte lvUpAddDodge = 5;
	final static byte lvUpAddCrit = 6;
	final static byte lvUpAddPr1 = 7;
	final static byte lvUpAddPr2 = 8;
	final static byte lvUpAddPr3 = 9;
	final static byte lvUpAddPr4 = 10;
	final static byte lvUpAddPr5 = 11;
	final static byte lvUpAddLatent = 12;
	final static byte lvUpAddKnack = 13;
	
	//增加角色升级时得到的属性(分配点的属性就不是这个系统分配了)(使用int类型的数组lvUpAddData来存储)
	static byte lvUpAddDataLen = 14;
	int[] lvUpAddData;
	
	//属性名称
	final static String[] PR_NAME = 
	{"本命","精气","劲力","护体","迅捷","闪避","神功","金","水","木","火","土","修为","技能点"};

	final static byte general_SPEED = 5;// 一般步行速度
	final static byte general_FLY_SPEED = 6;
	final static byte world_SPEED = 3;
	final static byte world_FLY_SPEED = 6;
// ----人物动作------------------------------------------------------
	static byte STAND = 0;
	//攻击
	static byte ATK_start = 1;//起
	static byte ATK_ing = 2;//中
	static byte ATK_over = 3;//止
	static byte ATK_ed = 4;//硬直
	//技能
	static byte SKILL_start = 5;
	static byte SKILL_ing = 6;
	static byte SKILL_over = 7;
	//其他
	static byte HURT = 8;
	static byte DEATH = 9;
	static byte USE_ITEM = 10;
//--人物行动、状态 临时值-----------------------------------------------------
	 static byte ACT_WALK = 0;
	static byte ACT_RUN = 1;
	 static byte ACT_Battle =2;
	 static byte ACT_DIE = 3;
	 static byte ACT_appear = 4;//闪现
	/**
	 * Holds one of the ACT_ codes. enemyAI moves the sprite only in ACT_WALK or ACT_RUN, sets
	 * ACT_Battle when it starts a fight, does nothing in ACT_DIE, and turns ACT_appear into
	 * ACT_WALK on the next call.
	 */
	byte actState;

	byte type_preAct;
	byte playerNextAct;
// ----------------精灵类型-----------------------------------------
	byte spriteType;//1 主角 2路人NPC 3敌人
// ------------------------------------------------------------------
	byte index_choosedTypeOfSkillOrTgcc;
	byte[] targetIndex;

//-------- AV 动画专用 -----------------------------------------------
	Animate battleani;
	Animate taskSignAni;//任务标记动画对象
// ------------------------------------------------------------------
// 菜单光标状态
	byte index_choosedBattleMenu = 1;

	Animal choosedAnimalOfBattle;
	Tgcc choosedTgccOfBattle;
	Skill choosedSkillOfBattle;
	Item   choosedGoodsOfBattle;

	
	short index_choosedItem;
	short index_choosedSkill;
	short index_choosedTgcc;
	short skillNumBattleChoosed;
// 战斗中随机值
	short[] enemyNums;
	short[] enemyRnd;

	/**
	 * Indexed by the STATUS_ constants over statusLen (34) slots; HP is 3 and HPMAX 4, while MP is
	 * 5 and MPMAX 6. The stat getters read it without a null check, so it must be filled before
	 * any getter runs with battleRole true.
	 */
	int[] statusData;//角色的属性
	
	Animate[] av_atked;// 战斗中 被攻击动画
	Animate av_useItem;//使用物品动画
	boolean isDrawUseGoods;
	
	
	/**
	 * Battle-screen position used for battleani instead of the map position xPosition/yPosition.
	 */
	short bxPosition;// 战斗背景位置
	short byPosition;
	/**
	 * Added to the drawing position in paint only; getBlock and collision ignore these offsets.
	 */
	short xoff;// 攻击 位移坐标偏移
	short yoff;//
	boolean autoMoving;// 自动移动中
	/**
	 * Copy of roleImg at half alpha, built on the first reflection draw and reused after that; it
	 * is not rebuilt if roleImg is replaced.
	 */
	private Image alphaRoleImg;
	//剧情中==========================
	boolean inEvent;
	boolean canMove;
	
	//移动行为====
	//到哪走
	private short walkToX;
	/**
	 * Target of a scripted walk, set by walkTo or walkBack. walkToDir is applied on arrival only
	 * when it is 0 to 3.
	 */
	private short walkToY;
	private byte walkToDir;//到指定位置需要改变的方向
	
	//图片
	String face;
	Image faceImg;
	Image img_bigFace;
	Image img_smallHead;
	Image img_winFace;
	/**
	 * Bounds as {x, y, width, height}; the water reflection uses them to place the mirrored box.
	 */
	private short[] maxSize;

	//移动
	byte speed = 5;
	byte prevDirect = -1;
	boolean inBack;
	boolean canFly;
	
	//移动阻挡
	private short[] block;
	boolean canCrossBlock;//是否可越过区域阻挡
	boolean canCrossEvent;
	
	//静态敌人
	boolean firstX = true;
	/**
	 * Confining box {x, y, width, height}. checkBoxCollision reports a collision when any box
	 * leaves it, and enemyAI starts chasing when the lead role's box overlaps it.
	 */
	short[] range;
	Enemy enemy;
	short[] srcPos;
	
	/**
	 * Lead role's position taken by enemyAI while chasing; null when not chasing.
	 */
	private short[] objPos;
	
	///////////////////////////////动态AI//////////////////////////
	boolean autoPlay;
	byte[] autoPlayData = {1,0};
	boolean autoChangeDir = true;
	//------人物动作播放-----------------------
	boolean inActPlaying;
	/**
	 * Used by actPlay: the action restored when playback ends, and how many times the current
	 * action still has to play.
	 */
	byte srcActId;
	int actPlayCount;
	//-----自动移动--------------------------
	private long startTime;
	private long stopStartTimeTime;
	/**
	 * -1 means not armed. The first eligible step of the lead role sets it to 100 to 149, and
	 * later steps subtract 1 (or 3 on some devices). Reaching 0 runs the encounter check.
	 */
	private int enemyCounter = -1;
	private long walkTime = 3000;
	private long stopTime = 500;
	/**
	 * Directions still allowed for the next random turn. move removes a blocked facing, and the
	 * full set is restored after each pick.
	 */
	private byte[] autoMoveDirArr = {0,1,2,3};
	
	//-----战斗动画--------------------------
	boolean battleRole;
	boolean dodgeSuccess;
	boolean isATKed;
	boolean isLostMoney;
	
	//-----战斗计时--------------------------
	long startTime_battleCommand;
	int curTime_battleCommand;
	int curTime_battleCommand1;
	int totalTime_battleCommand;
	long startTime_battleAction;
	int curTime_battleAction;
	int curTime_battleAction1;
	int totalTime_battleAction;
	
	//-----宠物--------------
	Equip[] equip;//装备
	Skill[] skill;//宠物技能/角色技能
	Skill[] battleRealSkill;
	Tgcc[] tgcc;
	/**
	 * The getBattleTotal methods read entries 2 to 6 here (attack, defence, speed, dodge, crit),
	 * the same stat order used for animal addAbilitys.
	 */
	short[] addAbilitysOfBattleTemp;//战斗中临时增加的属性
	short[] round_addAbilitysOfBattleTemp;//回合中临时增加的属性
	boolean needShowAddAbilitysOfHpMp;
	byte state_battleCount;
	byte round_stop;
	short battleWidth;
	short battleHeight;
	Animal[] animal;
	
	
	
	//其他数据
	short index_choosedCall;
	String battleAniPath;
	Image img_smallFace;
	public MySprite(){}
	/**
	 * Image sprite (type 0). img must not be null, because the default collision block is built
	 * from its width.
	 */
	public MySprite(Image img,String imgPath){
		this.imgPath=imgPath;
		type = 0;
		roleImg = img;
		// Default block is one rectangle the image's width wide and 8 pixels high, ending at the
		// foot point. For a 32-pixel-wide image at (100,200), getBlock gives {84,192,32,8}.
		block = new short[]{(short)(-roleImg.getWidth()/2),-8,(short)roleImg.getWidth(),8};	
		updateSize();
	}
	/**
	 * Animated sprite (type 1); its size comes from the animation's max bounds.
	 */
	public MySprite(Animate ani){
		type = 1;
		this.ani = ani;
		updateSize();
	}
	/**
	 * Recompute this after swapping roleImg, ani or battleani. width and height come from the
	 * current source, and battleani wins over ani. chatHeight comes from frame 0's block of type 2
	 * when the animation has one, otherwise from the full height; it is left unchanged when
	 * battleani is set.
	 */
	public void updateSize(){
		if (this.type == 0) {
			// Image bounds start at the origin, so the reflection offset below becomes
			// -(0+height).
			maxSize = new short[]{0,0,(short)roleImg.getWidth(),(short)roleImg.getHeight()};
			if(maxSize !=null){
				width = maxSize[2];
				height = maxSize[3];
			}
			chatHeight = height;
		}else if(this.type == 1){
			if(battleani!=null){
				maxSize = battleani.getMaxSize();
				if(maxSize !=null){
					width = maxSize[2];
					height = maxSize[3];
				}
			}else if(ani!=null){
				maxSize = ani.getMaxSize();
				if(maxSize !=null){
					width = maxSize[2];
					height = maxSize[3];
				}
				short[] chatBox = ani.getBlockByFrame(0,2);
				if(chatBox !=null)chatHeight = chatBox[3];
				else chatHeight = height;
			}
		}
	}
	/**
	 * Draws nothing when invisible. Image sprites are anchored at their bottom centre. Animated
	 * sprites draw battleani at the battle position, or ani at the map position. A task marker, if
	 * any, is drawn on top.
	 */
	public void paint(Graphics g){
		if(visible==false) return;
		if(type == 0){
			if(roleImg !=null){
				
				//-----------------------------------------
				//水面倒影
				if(Config.cutAvImg==0&&Config.useWaterMirror&&!GameData.teamRoles[GameData.firstRoleIndex].inSky){
					short[] mapWaterArea = SceneCanvas.self.game.map.getBlockArr(2);
					if(mapWaterArea!=null){
						short vMirror_ox,vMirror_oy,vMirror_width,vMirror_height;
						vMirror_ox=maxSize[0];
						// The tested box sits one full height above the origin. For example,
						// maxSize {0,0,32,48} at y 100 tests the box from y 52 to y 100 against
						// each water rectangle.
						vMirror_oy=(short)(-(maxSize[1]+maxSize[3]));
						vMirror_width=maxSize[2];
						vMirror_height=maxSize[3];
						// Stopping at length-3 skips a trailing incomplete group of values.
						for(int i = 0;i<mapWaterArea.length-3;i+=4){
							if(Tools.checkBoxInter(mapWaterArea[i],mapWaterArea[i+1],mapWaterArea[i+2],mapWaterArea[i+3], xPosition+xoff+vMirror_ox, yPosition+yoff+vMirror_oy, vMirror_width, vMirror_height)){
								// Save the clip, limit drawing to this water rectangle, and
								// restore the clip afterwards so later drawing is not cut.
								int old_clipX = g.getClipX();
								int old_clipY = g.getClipY();
								int old_clipW = g.getClipWidth();
								int old_clipH = g.getClipHeight();
								g.setClip(mapWaterArea[i],mapWaterArea[i+1],mapWaterArea[i+2],mapWaterArea[i+3]);
								if(Config.useAlphaMirror){
									if(alphaRoleImg==null){
										int[] rgbData = new int[roleImg.getWidth()*roleImg.getHeight()];
										roleImg.getRGB(rgbData,0,roleImg.getWidth(),0,0,roleImg.getWidth(),roleImg.getHeight());
										for(int j = 0;j<rgbData.length;j++){
											int ARGB = rgbData[j];
											// Masking and shifting sign-extends the top byte, and
											// the 0xff mask brings it back to 0..255. The alpha is
											// then halved, so 255 becomes 127.
											int alpha = 0xff & ((ARGB & 0xff000000)>>24);
											int RGB = ARGB & 0x00ffffff;
											alpha = alpha*50/100;
											rgbData[j]=(alpha<<24)+RGB;
										}
										alphaRoleImg=Image.createRGBImage(rgbData,roleImg.getWidth(),roleImg.getHeight(),true);
									}
									// Transform 1 flips the image vertically. The TOP anchor
									// places the flipped copy starting at the foot point, while
									// the real image uses BOTTOM.
									g.drawRegion(alphaRoleImg, 0, 0, alphaRoleImg.getWidth(), alphaRoleImg.getHeight(), 1, xPosition+xoff, yPosition+yoff, Graphics.TOP|Graphics.HCENTER);
								}else g.drawRegion(roleImg, 0, 0, roleImg.getWidth(), roleImg.getHeight(), 1, xPosition+xoff, yPosition+yoff, Graphics.TOP|Graphics.HCENTER);
								g.setClip(old_clipX, old_clipY, old_clipW, old_clipH);
							}
						}
					}
				}
				//-----------------------------------------
				
				g.drawImage(roleImg, xPosition+xoff, yPosition+yoff, Graphics.BOTTOM|Graphics.HCENTER);
			}
		}else if(this.type == 1){
			if(battleani!=null){
				// The battle animation is positioned from bxPosition/byPosition plus the attack
				// offset on every paint.
				battleani.xPosition = (short)(bxPosition+xoff);
				battleani.yPosition = (short)(byPosition+yoff);
				if(id==25)battleani.paint(g, true);// 如果是固定对手则左右对调
				else battleani.paint(g);
			}else if(ani!=null){
				// Set before the reflection test, which reads ani.xPosition and ani.yPosition.
				ani.setPosition(xPosition+xoff, yPosition+yoff);
				//-----------------------------------------
				//水面倒影
				if( Config.cutAvImg==0&&Config.useWaterMirror&&GameData.teamRoles!=null&&GameData.teamRoles.length>=1&&!GameData.teamRoles[GameData.firstRoleIndex].inSky){
					
					//倒影
					short[] mapWaterArea = SceneCanvas.self.game.map.getBlockArr(2);
					// Same water test as the image branch, but done against the animation's own
					// position.
					if(mapWaterArea!=null){
						short vMirror_ox,vMirror_oy,vMirror_width,vMirror_height;
						vMirror_ox=maxSize[0];
						vMirror_oy=(short)(-(maxSize[1]+maxSize[3]));
						vMirror_width=maxSize[2];
						vMirror_height=maxSize[3];
						for(int i = 0;i<mapWaterArea.length-3;i+=4){
							short cur_map_x = mapWaterArea[i];
							short cur_map_y = mapWaterArea[i+1];
							short cur_map_w = mapWaterArea[i+2];
							short cur_map_h = mapWaterArea[i+3];
							if(Tools.checkBoxInter(cur_map_x,cur_map_y,cur_map_w,cur_map_h, ani.xPosition+vMirror_ox, ani.yPosition+vMirror_oy, vMirror_width, vMirror_height)){
								int old_clipX = g.getClipX();
								int old_clipY = g.getClipY();
								int old_clipW = g.getClipWidth();
								int old_clipH = g.getClipHeight();
								g.setClip(mapWaterArea[i],mapWaterArea[i+1],mapWaterArea[i+2],mapWaterArea[i+3]);
								if(Config.useAlphaMirror){
									// Alpha images are created once per av and reused. useWhichImg
									// 1 selects them for this one paint and is reset to 0 right
									// after, so the normal draw below uses the opaque images.
									if(ani.av.imgInWater==null)ani.av.createAlphaPics(60,1);//无倒影图,先生成alpha倒影图片
									ani.av.useWhichImg=1;
								}
								ani.paint(g, false, true);
								ani.av.useWhichImg=0;
								g.setClip(old_clipX, old_clipY, old_clipW, old_clipH);
							}
						}
					}
				}
				//-----------------------------------------
				ani.paint(g);
			}
		}
		
		//任务标记
		if(taskSignAni!=null){
			//设置位置
			taskSignAni.setPosition(xPosition, yPosition-height);
			// The marker is drawn at the sprite's x and one sprite height above its y.
			taskSignAni.paint(g);
			// The marker advances a frame only every frameStep thread steps. Its image is then
			// swapped for the Task.taskImg entry chosen by frame modulo the array length.
			if(SceneCanvas.self.threadStep%GameData.frameStep==0){
				taskSignAni.nextFrame(true);
				taskSignAni.av.replaceImages(new String[]{"renwu01.gf"},new Image[]{Task.taskImg[taskSignAni.getFrame()%Task.taskImg.length]});
			}
		}
	}
	/**
	 * Debug outline: red for collision blocks and blue for the range box. The range box is drawn
	 * only for animated sprites without battleani.
	 */
	public void paintBlock(Graphics g) {
		g.setColor(0xff0000);
		if(this.type == 1){
			if(battleani!=null){
				battleani.paintBlock(g);
			}else if(ani!=null) {
				ani.paintBlock(g);
				
				//静态敌人
				if(range!=null){
					g.setColor(0x0000ff);
					g.drawRect(range[0],range[1],range[2],range[3]);
				}
			}
		}else if(this.type == 0){
			for(int i=0;block!=null&&i<block.length;i+=4) g.drawRect(xPosition+block[i], yPosition+block[i+1], block[i+2], block[i+3]);
		}
	}
	/**
	 * Has no effect on image sprites or when ani is null.
	 */
	public void nextFrame(boolean loop){
		if(this.type == 1&&ani!=null){
			ani.nextFrame(loop);
		}
	}
	public void setFrame(int frameId){
		if(this.type == 1&&ani!=null){
			ani.setFrame(frameId);
		}
	}
	/**
	 * Returns a collision box in world coordinates. Image sprites offset the first block rectangle
	 * by the position and ignore type. Animated sprites move ani or battleani to the position and
	 * return its frame-0 block of the given type, which also moves the animation. Errors are
	 * printed and give null.
	 */
	public short[] getBlock(int type){
		try{
			short[] resultArea = null;
			if(this.type == 0){
				if(roleImg!=null) {
					short x,y,w,h;
					// Only the first rectangle of block is returned here.
					x = (short)(xPosition+block[0]);
					y = (short)(yPosition+block[1]);
					w = block[2];
					h = block[3];
					resultArea = new short[]{x,y,w,h};
					return resultArea;
				}
			}else if(this.type == 1){
				if(battleani!=null) {
					battleani.xPosition = bxPosition;
					battleani.yPosition = byPosition;
					resultArea = battleani.getBlockByFrame(0, type);
					return resultArea;
				}
				if(ani!=null) {
					ani.xPosition = xPosition;
					ani.yPosition = yPosition;
					resultArea = ani.getBlockByFrame(0, type);
					return resultArea;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	//朝向
	public void changeDirect(int direct) {
		// Only animated sprites turn. The direction number goes straight to setAct, so a facing
		// change also switches the action.
		if(this.type == 1)
		{
			currentDirect = (byte)direct;
			
			if(ani!=null) ani.setAct(direct);
		}
	}
	
	
	//移动=================================
	boolean inCommandWalk;
	/**
	 * Runs each tick during a scripted walk. It moves one speed step along one axis, x first when
	 * firstX is true, otherwise y first. It ends once both gaps are within speed. For example, x
	 * 100 with target 104 at speed 5 counts as arrived, because 100+5 is not below 104. On arrival
	 * it resets the frame, applies walkToDir, re-enables autoChangeDir and advances the script.
	 */
	public void commandWalk(){
		if(!inCommandWalk) return;
		
		if(firstX){
			// move() steps in currentDirect. With autoChangeDir false the facing is not updated,
			// so the step follows the old facing.
			if(xPosition - speed > walkToX){
				if(autoChangeDir){
					this.changeDirect(2);
				}
				move();
			}else if(xPosition + speed < walkToX){
				if(autoChangeDir){
					this.changeDirect(3);
				}
				move();
			}else if(yPosition - speed > walkToY){
				if(autoChangeDir){
					this.changeDirect(1);
				}
				move();
			}else if(yPosition + speed < walkToY){
				if(autoChangeDir){
					this.changeDirect(0);
				}
				move();
			}else {
				setFrame(0);
				this.inCommandWalk=false;
				if(walkToDir>=0&&walkToDir<=3) changeDirect(walkToDir);
				autoChangeDir = true;
				//人物到达目标位置，则下个事件
				SceneCanvas.self.game.eventManager.nextScript(2, 11);
			}
		}else{
			if(yPosition - speed > walkToY){
				if(autoChangeDir){
					this.changeDirect(1);
				}
				move();
			}else if(yPosition + speed < walkToY){
				if(autoChangeDir){
					this.changeDirect(0);
				}
				move();
			}else if(xPosition - speed > walkToX){
				if(autoChangeDir){
					this.changeDirect(2);
				}
				move();
			}else if(xPosition + speed < walkToX){
				if(autoChangeDir){
					this.changeDirect(3);
				}
				move();
			}else {
				setFrame(0);
				this.inCommandWalk=false;
				if(walkToDir>=0&&walkToDir<=3) changeDirect(walkToDir);
				autoChangeDir = true;
				//人物到达目标位置，则下个事件
				SceneCanvas.self.game.eventManager.nextScript(2, 12);
			}
		}
	}
	/**
	 * Advances one speed step in currentDirect if allowed, then advances animation frames. For the
	 * lead role it also updates the follow trail and the encounter counter. Only animated sprites
	 * with ani move.
	 */
	public void move(){
		if(this.type == 1&&ani!=null)
		{
			
			// Sync the animation so getBlockByFrame returns world coordinates.
			ani.xPosition = xPosition;
			ani.yPosition = yPosition;
			
			boolean haveCollision;
			boolean moveOK=true;
			//移动碰撞判断
			short[] checkBox = ani.getBlockByFrame(0, 1);
			//碰撞判断
			if(!canCrossBlock){
				//非命令行走 ----判断的方块要提前移动
				if(!inCommandWalk){
					// If the current box already collides, only a strip speed wide just beyond the
					// leading edge is tested, so a sprite overlapping something can still move
					// away. For example, {10,20,16,8} facing down at speed 5 becomes {10,28,16,5}.
					haveCollision = checkBoxCollision(checkBox,null);
					if(haveCollision){
						if(checkBox!=null){//把方块放到提前移动到目标位置，再返回检测
							for(int i=0;i<checkBox.length;i+=4){
								if(currentDirect==1){
									checkBox[i+1]-=speed;
									checkBox[i+3]=speed;
								}else if(currentDirect==0){
									checkBox[i+1]+=checkBox[i+3];
									checkBox[i+3]=speed;
								}else if(currentDirect==2){
									checkBox[i]-=speed;
									checkBox[i+2]=speed;
								}else if(currentDirect==3){
									checkBox[i]+=checkBox[i+2];
									checkBox[i+2]=speed;
								}
							}
						}
						haveCollision = checkBoxCollision(checkBox,null);
					}else{
						// Otherwise the box is stretched by speed toward the move. For example,
						// {10,20,16,8} facing left becomes {5,20,21,8}.
						if(checkBox!=null){//把方块向移动方向扩展，再返回检测
							for(int i=0;i<checkBox.length;i+=4){
								if(currentDirect==1){
									checkBox[i+1]-=speed;
									checkBox[i+3]+=speed;
								}else if(currentDirect==0){
									checkBox[i+3]+=speed;
								}else if(currentDirect==2){
									checkBox[i]-=speed;
									checkBox[i+2]+=speed;
								}else if(currentDirect==3){
									checkBox[i+2]+=speed;
								}
							}
						}
						haveCollision = checkBoxCollision(checkBox,null);
					}
				}else{//命令行走，不需要检测
					// Scripted walks do not test blocks here.
					haveCollision=false;
				}
				
				if(haveCollision){
					// A blocked main role may sidestep with the direction from findRoad. It takes
					// the sidestep only if the new position stays inside the ground bounds
					// (allowing for width and box height), or during an automatic event.
					if(spriteType==SPTYPE_MAINROLE){//主角
						//自动寻路
						short[] road = findRoad(checkBox);
						if(road!=null){
							//速度符号 road[0] road[1]
							if(((yPosition+speed*road[1])>(checkBox[3]+0)&&(yPosition+speed*road[1])<SceneCanvas.self.game.groundHeight&&(xPosition+speed*road[0])>(width/2+0)&&(xPosition+speed*road[0])<(SceneCanvas.self.game.groundWidth-width/2))||
									SceneCanvas.self.game.eventManager.inEventAutoPlay)
							{
								// 主人跟随处理
								if((speed*road[0]!=0||speed*road[1]!=0)&&this==GameData.teamRoles[GameData.firstRoleIndex]) renewFollowCoord();
								//更新移动值
								xPosition+=speed*road[0];
								yPosition+=speed*road[1];
								if(SceneCanvas.self.threadStep%GameData.frameStep==0)nextFrame(true);
								return;
							}
							moveOK=false;
						}else{
							moveOK=false;
						}
						if(moveOK==false&&inCommandWalk) {
							// 命令行走受阻，停止行走并通知脚本
							inCommandWalk=false;
							SceneCanvas.self.game.eventManager.nextScript(6, 13);
							return;
						}
					}else if(spriteType==SPTYPE_NPC){
						// A blocked NPC stays put, plays its idle animation, and drops its facing
						// from autoMoveDirArr so autoMove's next random turn avoids it.
						moveOK=false;
						//把原改变的方向去除当前朝向
						standTremble();
						if(autoMoveDirArr!=null){
							autoMoveDirArr = Tools.removeNumberFromByteArr(autoMoveDirArr, currentDirect);
						}
					}else if(spriteType==SPTYPE_ENEMYBOSS){
						// A blocked boss turns at once to a random remaining direction; the full
						// set of four is then restored.
						moveOK=false;
						//把原改变的方向去除当前朝向
						if(autoMoveDirArr!=null){
							autoMoveDirArr = Tools.removeNumberFromByteArr(autoMoveDirArr, currentDirect);
							// Math.abs of nextInt() modulo the length gives a valid index from 0
							// to length-1.
							int ran = Math.abs(SceneCanvas.ran.nextInt()%autoMoveDirArr.length);
							this.changeDirect(autoMoveDirArr[ran]);
						}
						autoMoveDirArr = new byte[]{0,1,2,3};
					}
				}else{
					moveOK=true;
				}
			}else{//可通过阻挡，那么就判断地图边界，按人物当前朝向 ，检查 
				// Sprites that cross blocks test only the ground edges, using the leading-edge
				// strip described above.
				if(checkBox!=null){//把方块放到提前移动到目标位置，再返回检测
					for(int i=0;i<checkBox.length;i+=4){
						if(currentDirect==1){
							checkBox[i+1]-=speed;
							checkBox[i+3]=speed;
						}else if(currentDirect==0){
							checkBox[i+1]+=checkBox[i+3];
							checkBox[i+3]=speed;
						}else if(currentDirect==2){
							checkBox[i]-=speed;
							checkBox[i+2]=speed;
						}else if(currentDirect==3){
							checkBox[i]+=checkBox[i+2];
							checkBox[i+2]=speed;
						}
					}
				}
				// Scripted walks may leave the ground bounds even in this mode.
				if(checkSide(checkBox)&&!this.inCommandWalk) moveOK=false;
				else moveOK=true;
			}
			
			//无碰撞，则改变位置
			if(moveOK){
				if(currentDirect==1) {
					yPosition-=speed;
				}else if(currentDirect==0){
					yPosition+=speed;
				}else if(currentDirect==2){
					xPosition-=speed;
				}else if(currentDirect==3){
					xPosition+=speed;
				}
				// The trail is updated after the position changes, so its head holds the new
				// position.
				if(this==GameData.teamRoles[GameData.firstRoleIndex]) renewFollowCoord();
			}
			
			//通用 - 移动 
			if(spriteType==SPTYPE_MAINROLE){
				if(SceneCanvas.self.threadStep%GameData.frameStep==0)
					nextFrame(true);
			}else if(spriteType==SPTYPE_NPC){
				if(moveOK){
					// Taking the act ID modulo 4 switches from the standing action (4 to 7) set by
					// standTremble back to the walking action for the same facing.
					ani.setAct(ani.getActID()%4);
					
					if(SceneCanvas.self.threadStep%GameData.frameStep==0)
						nextFrame(true);
				}
			}else if(spriteType==SPTYPE_ENEMYBOSS){
				if(SceneCanvas.self.threadStep%GameData.frameStep==0)
					nextFrame(true);
			}
			
			//随机遇敌计数
			if(this==GameData.teamRoles[GameData.firstRoleIndex] && !Config.debug && SceneCanvas.self.game.customFocusComplete && !Config.freeScroll && !Game.inTaroma && !SceneCanvas.self.game.eventManager.inEventAutoPlay && !SceneCanvas.self.showMeg) {
				if(enemyCounter==-1) {
					// This gives 0 to 49, so the countdown starts at 100 to 149 steps.
					int rnd = Math.abs(SceneCanvas.ran.nextInt()%50);
					enemyCounter = 100+rnd;
				}
				else if(enemyCounter>0){
					// A fixed list of device models subtracts three per step, so encounters come
					// after about a third as many steps.
					if(Config.model.equals("N7610")||Config.model.equals("X800")||Config.model.equals("D608")||Config.model.equals("E398")||Config.model.equals("L6")||Config.model.equals("L7")||Config.model.equals("K1")||Config.model.equals("N6230i")||Config.model.equals("N5500")) enemyCounter-=3;
					else enemyCounter--;
				}
				else{
					// At zero the counter goes back to -1 and re-arms on the next eligible step,
					// whether or not a battle starts.
					enemyCounter=-1;
					if(SceneCanvas.self.game.state==Game.STATE_GAMEING&&!SceneCanvas.self.game.eventManager.inEventAutoPlay&&!inCommandWalk){
						//判断是否进入战斗
						byte i=0;
						boolean isBattle=false;
						for( ;SceneCanvas.self.game.sceneEnemyArea!=null&&i<SceneCanvas.self.game.sceneEnemyArea.length;i++){
							// The first enemy area overlapping teamRoles[0]'s box is stored as
							// sceneEnemyAreaIndex and starts the battle.
							if(SceneCanvas.self.game.sceneEnemyArea[i]!=null&&Tools.checkBoxInter(SceneCanvas.self.game.sceneEnemyArea[i],GameData.teamRoles[0].getBlock(1))){
								SceneCanvas.self.game.sceneEnemyAreaIndex=i;
								isBattle=true;
								break;
							}
						}
						if(isBattle) SceneCanvas.self.game.gotoBattle();
						
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Only records the target and speed. The walk happens over later ticks in commandWalk, and the
	 * speed set here stays after the walk ends.
	 */
	public void walkTo(int x,int y,int direct,byte speed){
		walkToX=(short)x;
		walkToY=(short)y;
		walkToDir = (byte)direct;
		this.inCommandWalk = true;
		this.speed=speed;
	}

	/**
	 * Walks spaceLen pixels along the current facing and keeps that facing on arrival. Standing
	 * facings 4 to 7 match no branch, so no walk starts.
	 */
	public void walkToFront(int spaceLen,byte speed){
		if(currentDirect==1)
			walkTo(xPosition, yPosition-spaceLen, currentDirect, speed);
		else if(currentDirect==0)
			walkTo(xPosition, yPosition+spaceLen, currentDirect, speed);
		else if(currentDirect==2)
			walkTo(xPosition-spaceLen, yPosition, currentDirect, speed);
		else if(currentDirect==3)
			walkTo(xPosition+spaceLen, yPosition, currentDirect, speed);
	}
	/**
	 * Backs away spaceLen pixels without turning, moved by commandBack. For example, facing up at
	 * y 100 with spaceLen 30 targets y 130.
	 */
	public void walkToBack(int spaceLen,byte speed){
		if(currentDirect==1)
			walkBack(xPosition, yPosition+spaceLen, currentDirect, speed);
		else if(currentDirect==0)
			walkBack(xPosition, yPosition-spaceLen, currentDirect, speed);
		else if(currentDirect==2)
			walkBack(xPosition+spaceLen, yPosition, currentDirect, speed);
		else if(currentDirect==3)
			walkBack(xPosition-spaceLen, yPosition, currentDirect, speed);
	}
	public void walkBack(int x,int y,int direct,byte speed){
		walkToX=(short)x;
		walkToY=(short)y;
		walkToDir = (byte)direct;
		this.inBack = true;
		this.speed=speed;
	}
	
	/**
	 * Each tick steps backward while the target along the facing's axis has not been reached or
	 * passed. It can overshoot by up to speed-1: at y 125 with target 130 and speed 10, one step
	 * lands on 135 and the next tick stops.
	 */
	public void commandBack(){
		if(!inBack) return;
		
		// A standing facing matches no branch, so the first call ends the walk at once.
		if(currentDirect==1&&yPosition<walkToY){
			this.moveByBack();
		}else if(currentDirect==0&&yPosition>walkToY){
			this.moveByBack();
		}else if(currentDirect==2&&xPosition<walkToX){
			this.moveByBack();
		}else if(currentDirect==3&&xPosition>walkToX){
			this.moveByBack();
		}else {
			setFrame(0);
			this.inBack=false;
			//人物到达目标位置，则下个事件
			SceneCanvas.self.game.eventManager.nextScript(2, 11);
			return;
		}
	}
	/**
	 * Moves opposite currentDirect with no collision or bounds check and no follow-trail update.
	 */
	public void moveByBack(){
		if(this.type == 1)
		{
			if(currentDirect==1){
				yPosition+=speed;
			}else if(currentDirect==0){
				yPosition-=speed;
			}else if(currentDirect==2){
				xPosition+=speed;
			}else if(currentDirect==3){
				xPosition-=speed;
			}
			if(spriteType==SPTYPE_MAINROLE||spriteType==SPTYPE_NPC){
				if(SceneCanvas.self.threadStep%GameData.frameStep==0)	nextFrame(true);
			}
		}
	}
	
	
	/**
	 * Each attribute total is the base points plus added points. Like every getShowTotal method,
	 * it gives 0 for sprites that are not battle roles.
	 */
	public int getShowTotalPr1(){
		if(!battleRole) return 0;
		int result=0;
		
		result+=statusData[STATUS_PR1];
		result+=statusData[STATUS_ADD_PR1];
		return result;
	}
	public int getShowTotalPr2(){
		if(!battleRole) return 0;
		int result=0;
		
		result+=statusData[STATUS_PR2];
		result+=statusData[STATUS_ADD_PR2];
		return result;
	}
	public int getShowTotalPr3(){
		if(!battleRole) return 0;
		int result=0;
		
		result+=statusData[STATUS_PR3];
		result+=statusData[STATUS_ADD_PR3];
		return result;
	}
	public int getShowTotalPr4(){
		if(!battleRole) return 0;
		int result=0;
		
		result+=statusData[STATUS_PR4];
		result+=statusData[STATUS_ADD_PR4];
		return result;
	}
	public int getShowTotalPr5(){
		if(!battleRole) return 0;
		int result=0;
		
		result+=statusData[STATUS_PR5];
		result+=statusData[STATUS_ADD_PR5];
		return result;
	}
	
	
	/**
	 * For example: PR1 10+2, ATTACK 30, ADDATTACK 5, skill flat 8, task 0, skill percent 20, one
	 * usable animal +6 and equipment +10. That gives (12+30+5+8)*120/100 = 66, then +6+10 = 82.
	 */
	public int getShowTotalAtk(){
		// (基础+属性点+技能加值+任务加成)*技能百分比 + 宠物 + 装备 + 飞行加成
		if(!battleRole) return 0;
		int result=0;
		
		result+=(statusData[STATUS_PR1]+statusData[STATUS_ADD_PR1])*pr1ToAtk;
		result+=statusData[STATUS_ATTACK];
		result+=statusData[STATUS_ADDATTACK];
		int skAdd=0,skPcent=0;

		// getSkAdd(2, 0) sums flat bonuses and getSkAdd(2, 1) percentages. The first argument
		// follows the stat order 0 HP, 1 MP, 2 attack, 3 defence, 4 speed, 5 dodge, 6 crit.
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skAdd+=skill[i].getSkAdd(2, 0);
		}
		result+=skAdd;
		
		skAdd = Task.addValueOfSuccess(2);
		result+=skAdd;
		
		
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skPcent+=skill[i].getSkAdd(2, 1);
		}
		
			result=result*(100+skPcent)/100;
			
		// Only animals whose isAllowUse is true count. Their bonus is added after the percentage,
		// so it is not scaled.
		for(byte i=0;animal!=null&&i<animal.length;i++){
			if(animal[i]!=null&&animal[i].isAllowUse())
				result+=animal[i].addAbilitys[2];
		}
		if(equip!=null){
			for(byte i=0;i<equip.length;i++)
			{
				if(equip[i]!=null){
					result+=equip[i].getEqAddAtk();
				}
			}
		}
		// The flight bonus applies while buyFlyTimes is positive and the array reaches index 2.
		if(SmsPan.buyFlyTimes>0&&SmsPan.flyAddAtkDef!=null&&2<SmsPan.flyAddAtkDef.length){
			result+=SmsPan.flyAddAtkDef[2];
		}
		return result;
	}
	/**
	 * The battle value adds the temporary battle bonus at index 2 when that array exists.
	 */
	public int getBattleTotalAtk(){
		int result=getShowTotalAtk();
		result=result*(100+0)/100;
		
		if(addAbilitysOfBattleTemp!=null)
			result+=addAbilitysOfBattleTemp[2];
		return result;
	}
	
	
	/**
	 * Same structure as attack, using PR5 and stat index 3. For example, PR5 8 with DEFENCE 20 and
	 * 10 percent gives 28*110/100 = 30 before animals, equipment and flight.
	 */
	public int getShowTotalDef(){
		// (基础+属性点+技能加值+任务加成)*技能百分比 + 宠物 + 装备 + 飞行加成
		if(!battleRole) return 0;
		int result=0;
		
		result+=(statusData[STATUS_PR5]+statusData[STATUS_ADD_PR5])*pr5ToDef;
		result+=statusData[STATUS_DEFENCE];
		result+=statusData[STATUS_ADDDEFENCE];
		int skAdd=0,skPcent=0;
		
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skAdd+=skill[i].getSkAdd(3, 0);
		}
		result+=skAdd;
		
		skAdd = Task.addValueOfSuccess(3);
		result+=skAdd;
		
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skPcent+=skill[i].getSkAdd(3, 1);
		}
			result=result*(100+skPcent)/100;
			
			for(byte i=0;animal!=null&&i<animal.length;i++){
				if(animal[i]!=null&&animal[i].isAllowUse())
					result+=animal[i].addAbilitys[3];
			}
		if(equip!=null){
			for(byte i=0;i<equip.length;i++)
			{
				if(equip[i]!=null){
					result+=equip[i].getEqAddDef();
				}
			}
		}
		if(SmsPan.buyFlyTimes>0&&SmsPan.flyAddAtkDef!=null&&3<SmsPan.flyAddAtkDef.length){
			result+=SmsPan.flyAddAtkDef[3];
		}
		return result;
	}
	public int getBattleTotalDef(){
		int result=getShowTotalDef();
		result=result*(100+0)/100;
		
		if(addAbilitysOfBattleTemp!=null)
			result+=addAbilitysOfBattleTemp[3];
		return result;
	}
	
	
	/**
	 * Unlike attack, the task bonus is added after the percentage and is not scaled. For example,
	 * PR2 5 gives 50; with HPMAX 200 and 10 percent that is 250*110/100 = 275 before animals,
	 * equipment, task and flight.
	 */
	public int getShowTotalHPMax(){
		// (基础+属性点+技能加值)*技能百分比 + 宠物 + 装备 + 任务加成 + 飞行加成
		if(!battleRole) return 0;
		int result=0;
		result+=(statusData[STATUS_PR2]+statusData[STATUS_ADD_PR2])*pr2ToHp;
		result+=statusData[STATUS_HPMAX];
		result+=statusData[STATUS_ADDHPMAX];
		int skAdd=0,skPcent=0;
	
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skAdd+=skill[i].getSkAdd(0, 0);
		}
		result+=skAdd;
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skPcent+=skill[i].getSkAdd(0, 1);
		}
			result=result*(100+skPcent)/100;
		
		for(byte i=0;animal!=null&&i<animal.length;i++){
			if(animal[i]!=null&&animal[i].isAllowUse())
				result+=animal[i].addAbilitys[0];
		}
		if(equip!=null){
			for(byte i=0;i<equip.length;i++)
			{
				if(equip[i]!=null){
					result+=equip[i].getEqAddHp();
				}
			}
		}
		
		// Task and flight bonuses use stat index 0 for HP.
		result += Task.addValueOfSuccess(0);
		if (SmsPan.buyFlyTimes>0&&SmsPan.flyAddAtkDef!=null&&SmsPan.flyAddAtkDef.length>0) {
			result+=SmsPan.flyAddAtkDef[0];
		}
		return result;
	}
	
	
	/**
	 * Same order as max HP, using index 1 and pr2ToMp, so the same PR2 points raise both HP and
	 * MP.
	 */
	public int getShowTotalMPMax(){
		// (基础+属性点+技能加值)*技能百分比 + 宠物 + 装备 + 任务加成 + 飞行加成
		if(!battleRole) return 0;
		int result=0;
		result+=(statusData[STATUS_PR2]+statusData[STATUS_ADD_PR2])*pr2ToMp;
		result+=statusData[STATUS_MPMAX];
		result+=statusData[STATUS_ADDMPMAX];
		int skAdd=0,skPcent=0;
		
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skAdd+=skill[i].getSkAdd(1, 0);
		}
		result+=skAdd;
		
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skPcent+=skill[i].getSkAdd(1, 1);
		}
			result=result*(100+skPcent)/100;
			
			for(byte i=0;animal!=null&&i<animal.length;i++){
				if(animal[i]!=null&&animal[i].isAllowUse())
					result+=animal[i].addAbilitys[1];
			}
		if(equip!=null){
			for(byte i=0;i<equip.length;i++)
			{
				if(equip[i]!=null){
					result+=equip[i].getEqAddMp();
				}
			}
		}
		
		result += Task.addValueOfSuccess(1);
		if(SmsPan.buyFlyTimes>0&&SmsPan.flyAddAtkDef!=null&&1<SmsPan.flyAddAtkDef.length){
			result+=SmsPan.flyAddAtkDef[1];
		}
		return result;
	}
	
	
	/**
	 * Speed uses index 4 and has no task bonus.
	 */
	public int getShowTotalSpeed(){
		// (基础+属性点+技能加值)*技能百分比 + 宠物 + 装备 + 飞行加成
		if(!battleRole) return 0;
		int result=0;
		
		result+=(statusData[STATUS_PR3]+statusData[STATUS_ADD_PR3])*pr3ToSpeed;
		result+=statusData[STATUS_SPEED];
		result+=statusData[STATUS_ADDSPEED];
		int skAdd=0,skPcent=0;
		
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skAdd+=skill[i].getSkAdd(4, 0);
		}
		result+=skAdd;
		
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skPcent+=skill[i].getSkAdd(4, 1);
		}
			result=result*(100+skPcent)/100;
			
			for(byte i=0;animal!=null&&i<animal.length;i++){
				if(animal[i]!=null&&animal[i].isAllowUse())
					result+=animal[i].addAbilitys[4];
			}
		if(equip!=null){
			for(byte i=0;i<equip.length;i++)
			{
				if(equip[i]!=null){
					result+=equip[i].getEqAddSpeed();
				}
			}
		}
		if(SmsPan.buyFlyTimes>0&&SmsPan.flyAddAtkDef!=null&&4<SmsPan.flyAddAtkDef.length){
			result+=SmsPan.flyAddAtkDef[4];
		}
		
		return result;
	}
	public int getBattleTotalSpeed(){
		int result=getShowTotalSpeed();
		result=result*(100+0)/100;
		
		if(addAbilitysOfBattleTemp!=null)
			result+=addAbilitysOfBattleTemp[4];
		return result;
	}
	
	/**
	 * Dodge uses PR4 and index 5, with the task bonus scaled by the percentage as for attack.
	 */
	public int getShowTotalDodge(){
		// (基础+属性点+技能加值+任务加成)*技能百分比 + 宠物 + 装备 + 飞行加成
		if(!battleRole) return 0;
		int result=0;
		
		result+=(statusData[STATUS_PR4]+statusData[STATUS_ADD_PR4])*pr4ToDodge;
		result+=statusData[STATUS_DODGE];
		result+=statusData[STATUS_ADDDODGE];
		int skAdd=0,skPcent=0;
		
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skAdd+=skill[i].getSkAdd(5, 0);
		}
		result+=skAdd;
		
		skAdd = Task.addValueOfSuccess(5);
		result+=skAdd;
		
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skPcent+=skill[i].getSkAdd(5, 1);
		}
			result=result*(100+skPcent)/100;
			
			for(byte i=0;animal!=null&&i<animal.length;i++){
				if(animal[i]!=null&&animal[i].isAllowUse())
					result+=animal[i].addAbilitys[5];
			}
		if(equip!=null){
			for(byte i=0;i<equip.length;i++)
			{
				if(equip[i]!=null){
					result+=equip[i].getEqAddDodge();
				}
			}
		}
		if(SmsPan.buyFlyTimes>0&&SmsPan.flyAddAtkDef!=null&&5<SmsPan.flyAddAtkDef.length){
			result+=SmsPan.flyAddAtkDef[5];
		}
		
		return result;
	}
	public int getBattleTotalDodge(){
		int result=getShowTotalDodge();
		result=result*(100+0)/100;
		
		if(addAbilitysOfBattleTemp!=null)
			result+=addAbilitysOfBattleTemp[5];
		return result;
	}
	//============== 物理暴击 ============================
	public int getShowTotalCrit(){
		// (基础+属性点+技能加值+任务加成)*技能百分比 + 宠物 + 装备 + 飞行加成
		if(!battleRole) return 0;
		// PR4 feeds both dodge and crit, and crit uses stat index 6 throughout.
		int result=0;
		
		result+=(statusData[STATUS_PR4]+statusData[STATUS_ADD_PR4])*pr4ToCrit;
		result+=statusData[STATUS_Crit];
		result+=statusData[STATUS_ADD_Crit];
		int skAdd=0,skPcent=0;
		
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skAdd+=skill[i].getSkAdd(6, 0);
		}
		result+=skAdd;
		
		skAdd = Task.addValueOfSuccess(6);
		result+=skAdd;
		
		if(skill!=null){
			for(byte i=0;i<skill.length;i++)
				if(skill[i]!=null)
					skPcent+=skill[i].getSkAdd(6, 1);
		}
			result=result*(100+skPcent)/100;
			
			for(byte i=0;animal!=null&&i<animal.length;i++){
				if(animal[i]!=null&&animal[i].isAllowUse())
					result+=animal[i].addAbilitys[6];
			}
		if(equip!=null){
			for(byte i=0;i<equip.length;i++)
			{
				if(equip[i]!=null){
					result+=equip[i].getEqAddCrit();
				}
			}
		}
		if(SmsPan.buyFlyTimes>0&&SmsPan.flyAddAtkDef!=null&&6<SmsPan.flyAddAtkDef.length){
			result+=SmsPan.flyAddAtkDef[6];
		}
		return result;
	}
	public int getBattleTotalCrit(){
		int result=getShowTotalCrit();
		result=result*(100+0)/100;
		
		if(addAbilitysOfBattleTemp!=null)
			result+=addAbilitysOfBattleTemp[6];
		return result;
	}
	
	
	/**
     * 碰撞判断
     * @param checkBox 被碰区域
     * @param exclude 不参与碰撞检查的图层
     */
	public boolean checkBoxCollision(short[] checkBox,MyLayer[] exclude){
		// The sprite itself is always excluded, so its own block never counts against it.
		MyLayer[] exclude2 = MyTools.addToMyLayerArr(exclude, this);
		
		//地图边界碰撞
		if(checkBox!=null){
			for(int k=0;k<checkBox.length;k+=4){
				// Every four-value rectangle is tested against the ground bounds (skipped for
				// bosses) and against range when present. Any rectangle outside returns true at
				// once.
				if(spriteType!=SPTYPE_ENEMYBOSS&&(checkBox[k]<0||(checkBox[k]+checkBox[k+2])>SceneCanvas.self.game.groundWidth||checkBox[k+1]<0||(checkBox[k+1]+checkBox[k+3])>SceneCanvas.self.game.groundHeight))
					return true;
				if(range!=null&&(checkBox[k]<range[0]||(checkBox[k]+checkBox[k+2]>range[0]+range[2])||checkBox[k+1]<range[1]||(checkBox[k+1]+checkBox[k+3]>range[1]+range[3]))) 
					return true;
			}
			// Map block test; bosses skip it.
			if(spriteType!=SPTYPE_ENEMYBOSS&&SceneCanvas.self.game.map.checkBlock(checkBox)) return true;
			
			if(spriteType!=SPTYPE_ENEMYBOSS&&SceneCanvas.self.game.spriteLayer!=null) {
				// The main role also ignores every boss sprite and every team member, so followers
				// never block the leader.
				if(spriteType==SPTYPE_MAINROLE){//主角不与敌人精灵碰撞
					for(short i=0;SceneCanvas.self.game.spriteLayer.sprites!=null&&i<SceneCanvas.self.game.spriteLayer.sprites.length;i++){
						// Only layers of layerType 1 are cast to MySprite to read spriteType.
						if(SceneCanvas.self.game.spriteLayer.sprites[i]!=null&&SceneCanvas.self.game.spriteLayer.sprites[i].layerType==1){
							byte spType = ((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType;
							if(spType==MySprite.SPTYPE_ENEMYBOSS)exclude2 = MyTools.addToMyLayerArr(exclude2, SceneCanvas.self.game.spriteLayer.sprites[i]);
						}
					}
					
					//排除队伍成员
					for(byte i=0;GameData.teamRoles!=null&&i<GameData.teamRoles.length;i++)
						exclude2 = MyTools.addToMyLayerArr(exclude2, GameData.teamRoles[i]);
				}
				
				if(SceneCanvas.self.game.spriteLayer.checkBlock(checkBox,exclude2,1)) 
					return true;
			}
			return false;
		}
		// A null box counts as no collision.
		return false;
	}
	
	
	
	/**
	 * True when any rectangle extends outside 0..groundWidth or 0..groundHeight. Null counts as
	 * inside.
	 */
	private boolean checkSide(short[] checkBox){
		if(checkBox!=null){
			for(int k=0;k<checkBox.length;k+=4){
				if(checkBox[k]<0||(checkBox[k]+checkBox[k+2])>SceneCanvas.self.game.groundWidth||checkBox[k+1]<0||(checkBox[k+1]+checkBox[k+3])>SceneCanvas.self.game.groundHeight){
					return true;
				}
			}
		}
		return false;
	}
	
	//========================== 跟随 ==========================
	//队伍跟随的坐标序列
	short[][] followCoord;
	
	/**
	 * Sets the flying flags on this sprite and on Game, lets it cross blocks, swaps the body
	 * through changeBody, moves it to the fly layer and turns off collision on every boss sprite.
	 * The lead role's animation is then set to act 8, frame 0, whichever sprite is flying.
	 */
	public void startFly(int flyX,int flyY,int dir){
		Game.inTaroma = true;
		inSky = true;
		Game.inSky = true;
		canCrossBlock = true;
		canCrossEvent =false;
		SceneCanvas.self.game.changeBody(flyX, flyY, dir);
		
		if(inSky){
			if(SceneCanvas.self.game.spriteLayer!=null) SceneCanvas.self.game.spriteLayer.moveGroundToFlyLayer(this);
			
			//关闭敌人精灵的碰撞
			for(short i=0;(SceneCanvas.self.game.spriteLayer!=null&&SceneCanvas.self.game.spriteLayer.sprites!=null&&i<SceneCanvas.self.game.spriteLayer.sprites.length);i++){
				if(SceneCanvas.self.game.spriteLayer.sprites[i]!=null&&SceneCanvas.self.game.spriteLayer.sprites[i].layerType == 1&&
						((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType==MySprite.SPTYPE_ENEMYBOSS) 
					SceneCanvas.self.game.spriteLayer.sprites[i].checkCollison = false;
			}
			GameData.teamRoles[GameData.firstRoleIndex].ani.setAct(8);
			GameData.teamRoles[GameData.firstRoleIndex].ani.setFrame(0);
			
			Game.isChangeFlying = true;//用个变量指示什么时候真正飞走和来
		}
	}
	/**
	 * Lands only a sprite whose id GameData.getRoleNumberIndex finds; any other call does nothing.
	 * Landing clears the flags, blocks apply again and the body is swapped back.
	 */
	public void endFly(int flyX,int flyY,int dir){
		short member_index = GameData.getRoleNumberIndex(this.id);
		
		if(member_index>=0){//加入过队伍的才可以切换身形
			
			Game.inTaroma  = false;
			canCrossBlock = false;
			canCrossEvent =false;
			SceneCanvas.self.game.changeBody(flyX, flyY, dir);
			
			// The layer move and boss collision restore run only if the sprite was flying, so a
			// repeated call leaves layers alone.
			if(inSky){
				inSky = false;
				Game.inSky = false;
				if(SceneCanvas.self.game.spriteLayer!=null) SceneCanvas.self.game.spriteLayer.moveFlyToGroundLayer(this);
				
				//恢复敌人精灵的碰撞
				for(short i=0;(SceneCanvas.self.game.spriteLayer!=null&&SceneCanvas.self.game.spriteLayer.sprites!=null&&i<SceneCanvas.self.game.spriteLayer.sprites.length);i++){
					if(SceneCanvas.self.game.spriteLayer.sprites[i]!=null&&SceneCanvas.self.game.spriteLayer.sprites[i].layerType == 1&&
							((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType==MySprite.SPTYPE_ENEMYBOSS) 
						SceneCanvas.self.game.spriteLayer.sprites[i].checkCollison = true;
				}
			}
		}
		
	}
	/**
	 * Builds the trail followers read: (team size - 1) * teamArrSpace + 1 entries of {x, y,
	 * direction}. Entry 0 is at the leader and each later entry is one speed step behind along the
	 * facing. For example, 3 roles, teamArrSpace 4, facing down at y 100 and speed 5 give 9
	 * entries at y 100, 95, ..., 60.
	 */
	public  void initFollowCoord(){
		followCoord  = null;
		GameData.updateTeamArrSpace(this.speed);
		followCoord = new short[(GameData.teamRoles.length-1)*GameData.teamArrSpace+1][3];
		followCoord[0][0] = this.xPosition;
		followCoord[0][1] = this.yPosition;
		followCoord[0][2] = this.currentDirect;
		
		for(byte i=1;i<followCoord.length;i++){
			followCoord[i][0] = followCoord[i-1][0];
			followCoord[i][1] = followCoord[i-1][1];
			followCoord[i][2] = followCoord[i-1][2];
			if(currentDirect==1||currentDirect==DIR_STAND_UP){
				followCoord[i][1] = (short)(followCoord[i-1][1]+speed);
			}else if(currentDirect==0||currentDirect==DIR_STAND_DOWN){
				followCoord[i][1] = (short)(followCoord[i-1][1]-speed);
			}else if(currentDirect==2||currentDirect==DIR_STAND_LEFT){
				followCoord[i][0] = (short)(followCoord[i-1][0]+speed);
			}else if(currentDirect==3||currentDirect==DIR_STAND_RIGHT){
				followCoord[i][0] = (short)(followCoord[i-1][0]-speed);
			}
		}
	}
	/**
	 * Resizes the trail when team size or speed changes, and needs followCoord already built.
	 * Entry 0 is kept. Every later entry is rebuilt in a straight line from it along the current
	 * facing, with the other coordinate taken from the current position, so the recorded path is
	 * dropped.
	 */
	public  void updateFollowCoord(){
		GameData.updateTeamArrSpace(this.speed);
		short[][] tmpArr = new short[(GameData.teamRoles.length-1)*GameData.teamArrSpace+1][3];
		tmpArr[0][0] = followCoord[0][0];
		tmpArr[0][1] = followCoord[0][1];
		tmpArr[0][2] = followCoord[0][2];
		for(byte i=1;i<tmpArr.length;i++){
			tmpArr[i][0] = this.xPosition;
			tmpArr[i][1] = this.yPosition;
			tmpArr[i][2] = this.currentDirect;
			if(currentDirect==1||currentDirect==DIR_STAND_UP){
				tmpArr[i][1] = (short)(tmpArr[i-1][1]+speed);
			}else if(currentDirect==0||currentDirect==DIR_STAND_DOWN){
				tmpArr[i][1] = (short)(tmpArr[i-1][1]-speed);
			}else if(currentDirect==2||currentDirect==DIR_STAND_LEFT){
				tmpArr[i][0] = (short)(tmpArr[i-1][0]+speed);
			}else if(currentDirect==3||currentDirect==DIR_STAND_RIGHT){
				tmpArr[i][0] = (short)(tmpArr[i-1][0]-speed);
			}
		}
		
		followCoord = null;
		followCoord = tmpArr;
	}
	/**
	 * Shifts every entry one slot back, dropping the oldest, writes the current position at the
	 * head, then has GameData reposition the team from the trail.
	 */
	private void renewFollowCoord(){
		if(this.followCoord==null) return;
		for(int i=followCoord.length-1;i>0;i--){
			followCoord[i][0] = followCoord[i-1][0];
			followCoord[i][1] = followCoord[i-1][1];
			followCoord[i][2] = followCoord[i-1][2];
		}
		
		followCoord[0][0] = this.xPosition;
		followCoord[0][1] = this.yPosition;
		followCoord[0][2] = this.currentDirect;
		
		GameData.updateTeamPosition();
	}
	//=========================== 聊天对话 ==========================
	public short[] getChatArea(){
		// Returns a box the size of the collision box placed directly in front of the facing. For
		// example, block {50,80,16,8} facing right gives {66,80,16,8}. It is null when there is no
		// block or the facing is outside 0 to 7.
		short[] area=null;
		// 面向方向前方的区域
		short[] block = getBlock(1);
		if(block!=null){
			if(currentDirect==1||currentDirect==DIR_STAND_UP){
				area = new short[]{block[0],(short)(block[1]-block[3]),block[2],block[3]};
			}else if(currentDirect==0||currentDirect==DIR_STAND_DOWN){
				area = new short[]{block[0],(short)(block[1]+block[3]),block[2],block[3]};
			}else if(currentDirect==2||currentDirect==DIR_STAND_LEFT){
				area = new short[]{(short)(block[0]-block[2]),block[1],block[2],block[3]};
			}else if(currentDirect==3||currentDirect==DIR_STAND_RIGHT){
				area = new short[]{(short)(block[0]+block[2]),block[1],block[2],block[3]};
			}
		}
		block = null;
		return area;
	}
	
	//========================== 动作播放 ==========================
	/**
	   * 按次数播放当前动作
	   */
	public void actPlay(){
		// Steps the current action to its last frame without looping. It then restarts the action
		// while actPlayCount is above 1, or restores srcActId, clears inActPlaying and advances
		// the script. A count of 2 plays the action twice, and 0 or 1 plays it once; ani must be
		// set.
		if(this.type==1){
			if(ani.getFrame()<ani.getFrameLength(ani.getActID())-1){
				ani.nextFrame(false);
			}else{// 播放结束
				// 计数
				if(actPlayCount>1){
					actPlayCount--;
					ani.setFrame(0);
				}else{
					inActPlaying = false;
					ani.setAct(srcActId);
					// 事件结束
					SceneCanvas.self.game.eventManager.nextScript(2, 14);
				}
			}
		}
	}
	
	
	//======================== 自动移动 ========================
	//自动移动
	public void startAutoMove(){
		// Ignored when movement is off or already running. Picks a random direction 0 to 3: NPCs
		// turn their animation, while bosses only set currentDirect.
		if(!canMove||autoMoving) return;
		autoMoving = true;
		byte dir = (byte)(Math.abs(SceneCanvas.ran.nextInt()%4));
		if(spriteType==SPTYPE_NPC){
			
			this.changeDirect(dir);
		}else if(spriteType==SPTYPE_ENEMYBOSS){
			this.currentDirect = dir;
		}
	}
	public void stopAutoMove(){
		autoMoving = false;
		standTremble();
	}
	/**
	 * Per-tick wander cycle. The sprite moves for walkTime ms (3000 by default) and then idles.
	 * After a further stopTime ms (500) it picks a random allowed direction and restarts the walk
	 * timer. With movement off or during an event it only idles, unless a scripted walk or
	 * autoPlay controls it.
	 */
	public void autoMove(){
		if(!canMove||!autoMoving||inEvent){
			if(!inCommandWalk&&!autoPlay) standTremble();
			return;
		}
		// A start time of zero marks the first call, so the clock starts here.
		if(startTime==0) startTime = System.currentTimeMillis();
		if(System.currentTimeMillis() - startTime>walkTime){
			standTremble();
			if(stopStartTimeTime==0) stopStartTimeTime = System.currentTimeMillis();
			if(System.currentTimeMillis() - stopStartTimeTime>stopTime){
				stopStartTimeTime = 0;
				startTime = System.currentTimeMillis();
				if(autoMoveDirArr!=null){
					int ran = Math.abs(SceneCanvas.ran.nextInt()%autoMoveDirArr.length);
					this.changeDirect(autoMoveDirArr[ran]);
				}
				autoMoveDirArr = new byte[]{0,1,2,3};
			}
		}else{
			move();
		}
	}
	

	/**
	 * 站立时的抖动动画
	 */
	private void standTremble(){
		// Idle animation. Sprites with one or two actions cycle the current action's frames every
		// tick. Those with five or more switch to the standing action for their facing (act mod 4
		// plus 4, so walking left 2 becomes 6), unless GameData.spriteAct lists this id. Sprites
		// with three or four actions are left unchanged.
		if(this.type==1&&ani!=null){
			if(ani.getActLength()==1||ani.getActLength()==2){//动作数量不够
				if(ani.getFrameLength(ani.getActID())>1) nextFrame(true);
			}else if(ani.getActLength()>=5){
				for(int j=0;GameData.spriteAct!=null&&j<GameData.spriteAct.length;j++){
					if(GameData.spriteAct[j]!=null&&GameData.spriteAct[j][0]==this.id){
						return;
					}
				}
				ani.setAct(ani.getActID()%4+4);
				if(SceneCanvas.self.threadStep%GameData.frameStep==0) ani.nextFrame(true);
			}
		}
	}
	
	/**
	 * Sidestep search for a blocked main role, using the first rectangle only. Blocked
	 * horizontally, it tries the box 3 pixels down, then up; blocked vertically, 3 pixels right,
	 * then left. It returns the unit step {dx, dy} of the first free try, or null if both collide
	 * or the facing is a standing one.
	 */
	private short[] findRoad(short[] checkBox){
		short[] road = null;
		if(checkBox!=null){
			int fDistence = 3;
			if(currentDirect==2||currentDirect==3){//左右受阻则上下试探
				short[] roadA,roadB;
				short[] upper = {checkBox[0],checkBox[1],checkBox[2],checkBox[3]};
				roadA = new short[]{upper[0],(short)(upper[1]+fDistence),upper[2],upper[3]};
				roadB = new short[]{upper[0],(short)(upper[1]-fDistence),upper[2],upper[3]};
				if(checkBoxCollision(roadA,null)==false)
					road = new short[]{0,1};
				else if(checkBoxCollision(roadB,null)==false)
					road = new short[]{0,-1};
			}else if(currentDirect==1||currentDirect==0){
				short[] roadA,roadB;
				
				short[] upper = {checkBox[0],checkBox[1],checkBox[2],checkBox[3]};
				roadA = new short[]{(short)(upper[0]+fDistence),upper[1],upper[2],upper[3]};
				roadB = new short[]{(short)(upper[0]-fDistence),upper[1],upper[2],upper[3]};
				if(checkBoxCollision(roadA,null)==false)
					road = new short[]{1,0};
				else if(checkBoxCollision(roadB,null)==false)
					road = new short[]{-1,0};
			}
		}
		return road;
	}
	public short[] getMaxSize() {
		return maxSize;
	}
	
	////////////////////////////////动态AI//////////////////////////
	public void enemyAI(){
		// Per-tick behaviour for a roaming enemy: wander while walking, chase the lead role while
		// it is inside range, and start a battle on contact.
		if(actState == ACT_WALK||actState == ACT_RUN){
			
			short[] role_box = GameData.teamRoles[GameData.firstRoleIndex].getBlock(1);
			short[] enemy_box = this.getBlock(1);
			// Outside normal play (camera not settled, free scroll, flying, automatic event or
			// message shown) any chase is dropped.
			if(!(SceneCanvas.self.game.customFocusComplete&&!Config.freeScroll&&!Game.inTaroma&&!SceneCanvas.self.game.eventManager.inEventAutoPlay&&!SceneCanvas.self.showMeg)){
				actState = ACT_WALK;
				objPos = null;
			}else{
				// Contact is a box overlap, or centres within half the box size plus 10 on both
				// axes. A 20x30 box triggers at |dx| <= 20 and |dy| <= 25. Only the first enemy to
				// touch while sceneEnemySp is null starts the battle; others just skip this tick.
				if(Tools.checkBoxInter(role_box,enemy_box) || (Math.abs(GameData.teamRoles[GameData.firstRoleIndex].xPosition - this.xPosition)<=(enemy_box[2]/2+10))&&Math.abs(GameData.teamRoles[GameData.firstRoleIndex].yPosition - this.yPosition)<=(enemy_box[3]/2+10)){
					if(SceneCanvas.self.game.sceneEnemySp==null) {
						actState = ACT_Battle;
						SceneCanvas.self.game.sceneEnemySp=this;
						SceneCanvas.self.game.gotoBattle();
					}
					return;
				}
				
				// Without a range the state is not changed here.
				if(range!=null){
					if(Tools.checkBoxInter(range[0],range[1],range[2],range[3],role_box[0],role_box[1],role_box[2],role_box[3])){
						if(actState==ACT_WALK){
							actState = ACT_RUN;
							// On entering the chase the facing points along the larger gap, so dx
							// -40 with dy 15 faces left (2). Later ticks only refresh the target
							// position.
							objPos = new short[]{GameData.teamRoles[GameData.firstRoleIndex].xPosition,GameData.teamRoles[GameData.firstRoleIndex].yPosition};
							int dy = objPos[1] - yPosition;
							int dx = objPos[0] - xPosition;
							if(Math.abs(dy)>Math.abs(dx)){
								if(dy < 0) currentDirect = 1;
								else currentDirect = 0;
							}else{
								if(dx < 0) currentDirect = 2;
								else currentDirect = 3;
							}
						}
						else if(actState==ACT_RUN){
							objPos = new short[]{GameData.teamRoles[GameData.firstRoleIndex].xPosition,GameData.teamRoles[GameData.firstRoleIndex].yPosition};
						}
					}
					else {
						actState = ACT_WALK;
						objPos = null;
					}
				}
			}
			
			if(actState==ACT_WALK){
				// Wandering picks a new direction every walkTime ms but, unlike autoMove, never
				// pauses.
				if(canMove&&autoMoving){
						if(startTime==0) startTime = System.currentTimeMillis();
						if(System.currentTimeMillis() - startTime>walkTime){
							startTime = System.currentTimeMillis();
							if(autoMoveDirArr!=null){
								int ran = Math.abs(SceneCanvas.ran.nextInt()%autoMoveDirArr.length);
								this.currentDirect = autoMoveDirArr[ran];
							}
							autoMoveDirArr = new byte[]{0,1,2,3};
						}
						move();
				}
			}else if(actState == ACT_RUN){
				// The chase moves 2 pixels per axis toward objPos, ignoring blocks; equal
				// coordinates count as right or down. Within 5 pixels of a range edge it moves
				// only by the gap left to that edge instead. For example, box left 103 with range
				// left 100 moves x back by 3.
				if(objPos!= null &&range!=null){
					byte tmp = 2;
					if(objPos[0] < xPosition){
						if(enemy_box[0] - 5>=range[0]) xPosition-=tmp;
						else this.xPosition -= enemy_box[0] - range[0];
					}else{
						if(enemy_box[0]+enemy_box[2] +5<=range[0]+range[2]) xPosition+=tmp;
						else this.xPosition += (range[0]+range[2])-(enemy_box[0]+enemy_box[2]);
					}
					if(objPos[1] < yPosition){
						if(enemy_box[1] - 5 >=range[1])yPosition-=tmp;
						else this.yPosition -= enemy_box[1] - range[1];
					}else{
						if(enemy_box[1]+enemy_box[3] + 5<=range[1]+range[3])yPosition+=tmp;
						else this.yPosition += (range[1]+range[3])-(enemy_box[1]+enemy_box[3]);
					}
				}
				//换帧更新
				if(SceneCanvas.self.threadStep%GameData.frameStep==0) nextFrame(true);
			}
		}else if(actState == ACT_DIE){
			//死亡状态不处理
		}else if(actState == ACT_appear){
			// ACT_appear lasts a single call.
			actState = ACT_WALK;
		}
	}
}
