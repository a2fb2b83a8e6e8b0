import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SystemPan {
	/** 系统界面的宽和高 */
	static int width = 320;
	static int height = 240;
	
	/** 装备镶嵌孔的滚动列表 */
	static ScrollPan equipHolePan;
	
	//菜单相关常数
	/** 菜单的选中索引 */
	private byte selectedMenu = 0; 
	/** 第一个绘制的菜单索引 */
	private byte firstMenu = 0;
	/** 除开左右滚动箭头外的可以绘制几个菜单 */
	private byte drawMenuCount;
	static Image img_menuBg;
	private Image img_menuIcon;
	private Image img_menuName;							
	
	private static short scrollDelay;						//阻尼滚动的计数
	private static short maxScrollDelay;					//阻尼滚动的最大计数
	private static short scrollXOffset;
	static ColorfulText infoText;
	/** 震动数 */
	static byte waveLength_shock;
	/** 当前角色索引 */
	static byte roleIndex = 0;
	/** 当前技能的界面索引值 */
	static byte index_curSkill = 0;
	/** 主角的数组 */
	static MySprite[] roles;
	
	private Image img_title_skill;								//技能界面的标题图片
	private Image img_skillFiveElements;
	private Image img_skillLvWord;
	private Image img_skillNeedRoleLvWord;
	private Image img_numBg;
	private Image img_skillRangeWord;
	private Image img_skillUpCondition;
	private Image img_skillUpConditionBg;
	private Image img_skillUpConditionOk;
	private Image img_arrowLeftRight; 							//左右箭头
	private Animate av_buttonSkUp;								//升级技能按钮
	private Image img_slopingLine4;
	private Image img_skillMpWord;
	
	
	/** 技能的界面信息 */
	private void drawSkill(Graphics g, MySprite role){
		// Any exception stops the rest of this panel for the frame and is only printed.
		try {
			drawSysBgImg(g,true , img_title_skill);
			
			if(role.skill[index_curSkill].canLvUp(role) && !roles[roleIndex].skill[index_curSkill].isReachLevelMax()){
				//可以升级的技能显示一个闪动的按钮
				av_buttonSkUp.setPosition(0,height+ 0); 
				av_buttonSkUp.paint(g);
				// The button animation advances only on even thread steps, at half the frame rate.
				if(SceneCanvas.self.threadStep%2 == 0){
					av_buttonSkUp.nextFrame(true);
				}
				if(Config.touchScreen){
					MyTools.touchAreaOfLeftSoft = new int[]{MyTools.off_side, height - MyTools.off_side - 32, 32, 32};
				}
			}
			int h_pre = drawNameLv(g, role);
			if(width == 320 && height == 240){
			}
			
			int y_name = 3+h_pre+5;
			int baseX = 13;
			if(width == 360 && height == 360){
				baseX = 40;
			}
			if(roles[roleIndex].skill[index_curSkill].level <= 0){
				g.setColor(7171176);
			}else{
				g.setColor(0);
			}
			g.drawString(Skill.getName(roles[roleIndex].skill[index_curSkill].number), baseX, y_name, 0|20);
			//五行
			Tools.drawClipImg(g, img_skillFiveElements,
					img_skillFiveElements.getWidth()/5, img_skillFiveElements.getHeight(), role.skill[index_curSkill].series[1]-1, 
					baseX+3+Tools.myFont.stringWidth(Skill.getName(roles[roleIndex].skill[index_curSkill].number)),
					y_name+(Tools.FONT_ROW_SPACE-img_skillFiveElements.getHeight())/2, 0|20, 0);
			//单体\群攻
			int x_rangeWord = width-baseX-img_skillRangeWord.getWidth();
			int y_rangeWord = y_name;
			if(width == 320 && height == 240){
				x_rangeWord = baseX+10+img_skillLvWord.getWidth();
				y_rangeWord = y_name+Tools.FONT_ROW_SPACE+3;
			}
			Tools.drawClipImg(g, img_skillRangeWord,
					img_skillRangeWord.getWidth(), img_skillRangeWord.getHeight()/3,
					role.skill[index_curSkill].sRange==1?0:1, x_rangeWord, y_rangeWord+(Tools.FONT_ROW_SPACE-img_skillRangeWord.getHeight()/3)/2, 0|20, 0);
			//技能等级
			int x_lvWord = x_rangeWord-10-img_skillLvWord.getWidth();
			// Frame 0 with the level number while the skill can still rise; frame 1 alone at max
			// level.
			if(!roles[roleIndex].skill[index_curSkill].isReachLevelMax()){
				Tools.drawClipImg(g, img_skillLvWord,
						img_skillLvWord.getWidth(), img_skillLvWord.getHeight()/2,
						0, x_lvWord, y_rangeWord+(Tools.FONT_ROW_SPACE-img_skillLvWord.getHeight()/2)/2, 0|20, 0);
				Tools.drawNumberImage(g, role.skill[index_curSkill].level,
						x_lvWord+ img_skillLvWord.getWidth()/2,
						y_rangeWord+(Tools.FONT_ROW_SPACE-MyTools.num5H)/2, 
					MyTools.num5, MyTools.num5W, MyTools.num5H, 1|16);
			}else{
				Tools.drawClipImg(g, img_skillLvWord,
						img_skillLvWord.getWidth(), img_skillLvWord.getHeight()/2,
						1, x_lvWord, y_rangeWord+(Tools.FONT_ROW_SPACE-img_skillLvWord.getHeight()/2)/2, 0|20, 0);
			}
			
			int x_skillAv = baseX;
			int y_skillAv = y_name+Tools.FONT_ROW_SPACE+3;
			int w_skillAv = width-x_skillAv*2-3;
			int h_skillAv = 100;
			// In 320x240 the animation box moves right and is 160 wide, and the note area fills
			// the space to its left.
			if(width == 320 && height == 240){
				y_skillAv = y_name;
				w_skillAv = 160;
				x_skillAv = width-baseX-3-w_skillAv;
				h_skillAv = 90;
			}
			drawSpecialBg(g, x_skillAv, y_skillAv, w_skillAv, h_skillAv, 1);
			//动画
			if(Skill.getSkillType(role.skill[index_curSkill].number)[0] == 3){
				g.setColor(0);
				g.drawString("被动技能无效果", w_skillAv/2+x_skillAv, h_skillAv/2+y_skillAv-Tools.FONT_ROW_SPACE/2, 1|16);
			}else{
				// Inset 8 px so the animation stays inside the box border; the clip is reset to
				// the full canvas afterwards.
				g.setClip(x_skillAv+8, y_skillAv+8, w_skillAv-16, h_skillAv-16);
				//绘制角色的技能图片
				drawSkillAv(g, role, w_skillAv/2+x_skillAv+35, y_skillAv+h_skillAv-8-3, 
						w_skillAv/2+x_skillAv-15);
				g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			}
			//左右箭头
			Tools.drawClipImg(g, img_arrowLeftRight, 
					img_arrowLeftRight.getWidth()/2, img_arrowLeftRight.getHeight(), 
					0, x_skillAv+3+waveLength_shock, y_skillAv+h_skillAv/2, 10, 0);
			Tools.drawClipImg(g, img_arrowLeftRight, 
					img_arrowLeftRight.getWidth()/2, img_arrowLeftRight.getHeight(), 
					1, x_skillAv+w_skillAv-3-waveLength_shock, y_skillAv+h_skillAv/2, 6, 0);
			// Right-aligns "current/total" inside the box. Example: skill 3 of 12 needs 1 digit,
			// the slash and 2 digits.
			int x_pageNum = x_skillAv+w_skillAv-3-(Tools.getNumberLength(index_curSkill+1)*MyTools.num5W+
					img_slopingLine4.getWidth()+
					Tools.getNumberLength(role.skill.length)*MyTools.num5W);
			int y_pageNum = y_skillAv+h_skillAv-3;
			Tools.drawNumberImage(g, index_curSkill+1, x_pageNum, y_pageNum, 
					MyTools.num5, MyTools.num5W, MyTools.num5H, 4|32);
			g.drawImage(img_slopingLine4,x_pageNum+Tools.getNumberLength(index_curSkill+1)*MyTools.num5W, y_pageNum, 4|32);
			Tools.drawNumberImage(g, role.skill.length,
					x_pageNum+Tools.getNumberLength(index_curSkill+1)*MyTools.num5W+img_slopingLine4.getWidth(), 
					y_pageNum, 
					MyTools.num5, MyTools.num5W, MyTools.num5H, 4|32);
			//***说明区域***
			//Mp消耗、发动时间
			if(Skill.getSkillType(role.skill[index_curSkill].number)[0] != 3){
				Tools.drawClipImg(g, img_skillMpWord,
						img_skillMpWord.getWidth(), img_skillMpWord.getHeight()/4, 1, x_skillAv+3, y_skillAv+3+5, 0|20, 0);
				Tools.drawNumberImage(g, Skill.getMpOfUse(role, role.skill[index_curSkill].number, role.skill[index_curSkill].level, (byte) 1), 
						x_skillAv+3+img_skillMpWord.getWidth()+7, 
						y_skillAv+3+5+3, 
						MyTools.num7, MyTools.num7W, MyTools.num7H, 0|20);
				Tools.drawClipImg(g, img_skillMpWord,
						img_skillMpWord.getWidth(), img_skillMpWord.getHeight()/4, 2, x_skillAv+3, 
						y_skillAv+3+5+img_skillMpWord.getHeight()/3+3, 0|20, 0);
				Tools.drawNumberImage(g, Skill.getSkStartSpeed(role.skill[index_curSkill].number, role.skill[index_curSkill].level), 
						x_skillAv+3+img_skillMpWord.getWidth()+7, 
						y_skillAv+3+5+img_skillMpWord.getHeight()/3+3+3, 
						MyTools.num8, MyTools.num8W, MyTools.num8H, 0|20);
			}
			//文字区域
			int x_noteArea = baseX;
			int y_noteArea = y_skillAv+h_skillAv+3;
			int w_noteArea = width-x_noteArea*2;
			int h_noteArea = 25;
			if(width == 360 && height == 360){
				h_noteArea = 50;
			}else if(width == 320 && height == 240){
				y_noteArea = img_skillLvWord.getHeight()/2+y_rangeWord + 3;
				w_noteArea = x_skillAv-10-x_noteArea;
				h_noteArea = y_skillAv+h_skillAv-y_noteArea;
			}
			// The text is built only while infoText is null. It then stays until the field is set
			// back to null, even if the skill or role changes.
			if(infoText == null){
				infoText = new ColorfulText();
				infoText.setPosotion(x_noteArea, y_noteArea);
				infoText.setSize(w_noteArea, h_noteArea);
				Skill.getSkInfo(infoText, role, role.skill[index_curSkill].number);
				// Shrinks the view to the text height so short text does not leave an empty scroll
				// area.
				if(infoText.getTextH()<infoText.heightOfView){
					infoText.heightOfView = infoText.getTextH();
				}
			}
			if(infoText != null){
				infoText.drawScrollText(g, 0);
			}
			int x_condition = 3;
			if(width == 360 && height == 360){
				x_condition = 23;
			}else if(width == 320 && height == 240){
				x_condition = 6;
			}
			int y_condition = y_noteArea+h_noteArea+3;
			g.drawImage(img_skillUpCondition, x_condition,
					y_condition, 4|16);
			g.drawImage(img_skillUpConditionBg, 
					img_skillUpCondition.getWidth()+x_condition, y_condition, 4|16);
			if(!role.skill[index_curSkill].isReachLevelMax()){
				//升级条件,可以升级则显示提示图片
				if(role.skill[index_curSkill].canLvUp(role)){
					g.drawImage(img_skillUpConditionOk,
							width-baseX-3,
							waveLength_shock+y_condition, 8 | 16);
				}
				int x_book = baseX;
				int y_book = y_condition+img_skillUpCondition.getHeight()+3;
				short itemNumberIndex = Item.getItemNumberIndex(role.skill[index_curSkill].getSkUpNeedBookNumber());
				// A negative index means no book entry, so the book name is skipped.
				if(itemNumberIndex>=0){
					Tools.drawFontWithShadow(g, Item.itemLib[itemNumberIndex]+"(书)",
							x_book, y_book, 0xB51707, 0xFFFEF0, 0|20);
				}
				int x_roleLv = baseX+Tools.FONT_W*8;
				g.drawImage(img_skillNeedRoleLvWord, x_roleLv, y_book, 4|16);
				int off_NumBg = img_skillNeedRoleLvWord.getWidth()+3;
				g.drawImage(img_numBg, x_roleLv+
						off_NumBg, y_book, 4|16);
				Tools.drawNumberImage(g, role.skill[index_curSkill].getSkUpNeedRoleLv(), 
						x_roleLv+off_NumBg+img_numBg.getWidth()/2, y_book, 
						MyTools.num4, MyTools.num4W, MyTools.num4H, 1|16);
				
				int y_FiveElements = y_book+Tools.FONT_ROW_SPACE+3;
				short[][] needSk = role.skill[index_curSkill].getSkUpNeedFiveElements();
				if(needSk != null){
					//五行
					for (byte i = 0; i < needSk.length; i++) {
						int x_FiveElements = x_book;
						// Only the second entry gets its own column. Every other entry is drawn at
						// x_book on the same row.
						if(i == 1){
							x_FiveElements = x_roleLv;
						}
						Tools.drawClipImg(g, img_skillFiveElements,
								img_skillFiveElements.getWidth()/5, img_skillFiveElements.getHeight(), 
								needSk[i][0]-1, x_FiveElements, y_FiveElements, 0|20, 0);
						g.drawImage(img_numBg, (x_FiveElements+off_NumBg), (y_FiveElements), 4|16);
						Tools.drawNumberImage(g, needSk[i][1],
								(x_FiveElements+off_NumBg+img_numBg.getWidth()/2), 
								(y_FiveElements+(img_numBg.getHeight()-MyTools.num4H)/2), MyTools.num4, MyTools.num4W, MyTools.num4H, 1|16);
					}
				}
			}else{
				g.setColor(0xFF0000);
				g.drawString("已达最高重", baseX, y_condition+img_skillUpCondition.getHeight()+3, 0|20);
			}
			StringBuffer bf = new StringBuffer();
			bf.append("触摸<img1>/sys/240menuar04.png-14-14-0</> <img1>/sys/240menuar04.png-14-14-1</>图标标识切换人物，左右图标翻页查看其它技能");
			String note = bf.toString();
			// Teaching mode replaces the touch hint with the current teaching text.
			if(SceneCanvas.self.game.eventManager.isTeach){
				note = SceneCanvas.self.game.eventManager.str_teach;
			}
			drawScrollNote(g, note, 0, 0, 0, 0, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//end Func---drawSkill()-----.............
	
	public static void drawEquipItem(Graphics g, Equip eq, int x, int y, int columnW, int rowH, boolean isSelected){
		if(Config.debug){
			//x,y表示左上角，根据坐标绘图
			g.setColor(0xff0000);
			g.drawRect(x, y, columnW, rowH);
		}
		if(isSelected){
			drawSelectedFrame(g, x, y, columnW, rowH);
		}
		// The clip is set before the scroll offset is applied, so scrolled text is cut at the cell
		// edge. At the end the clip is reset to the full canvas, not to the caller's clip.
		g.setClip(x, y, columnW, rowH);
		if(isSelected){
			x += scrollXOffset;
		}
		byte space = 2;
		// w accumulates the drawn content width, starting from the 2 px margin. It is the width
		// that updataScroll measures.
		int w = space;
		if(eq != null){
			short numberIndex = Equip.getEqNumberIndex(eq.number);
			if(numberIndex >= 0){
				if(eq.eqRank > 1){//不是普通装备，绘制品阶角标
					Image tempImg = null;
					if(eq.eqRank == 2){
						if(ScrollPan.img_rank1 == null){
							ScrollPan.img_rank1 = Pool.getImageFromPool("/sys/240menust49.png", 0);
						}
						tempImg = ScrollPan.img_rank1;
					}else if(eq.eqRank == 3){
						if(ScrollPan.img_rank2 == null){
							ScrollPan.img_rank2 = Pool.getImageFromPool("/sys/240menust48.png", 0);
						}
						tempImg = ScrollPan.img_rank2;
					}
					if(tempImg != null){
						int x_rankImg = x+2;
						g.drawImage(tempImg, x_rankImg, y+(rowH-tempImg.getHeight())/2, 0|20);
						w= space+tempImg.getWidth()+2;
					}
				}
				int x_name = x+w;
				Tools.drawFontWithShadow(g, Equip.eqNameArr[numberIndex], x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2,
						Equip.wordsColor[eq.eqRank-1], 0, 0|20);
				w += Tools.myFont.stringWidth(Equip.eqNameArr[numberIndex]);
				if(eq.addData != null){//绘制打孔数
					if(ScrollPan.img_hole2 == null){
						ScrollPan.img_hole2 = Pool.getImageFromPool("/sys/240menust44.png",0);
					}
					if(MyTools.num9 == null){
						MyTools.loadNumberImg(9);
					}
					int x_holeImg = x+w+space;
					g.drawImage(ScrollPan.img_hole2, x_holeImg, y+(rowH-ScrollPan.img_hole2.getHeight())/2, 0|20);
					Tools.drawNumberImage(g, eq.addData.length, x_holeImg+(ScrollPan.img_hole2.getWidth()-MyTools.num9W)/2,
							y+(rowH-MyTools.num9H)/2, MyTools.num9, MyTools.num9W, MyTools.num9H, 0|20);
					w += ScrollPan.img_hole2.getWidth()+space;
				}
			}
			if(isSelected){
				updataScroll(w, columnW);
			}
		}
		//结束裁剪区域
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
	}
	/**
	 * Marquee for the selected row, shared by all rows through the static fields. When the content
	 * is wider than the cell, it waits 8 calls, then moves left 1 px per call until the right end
	 * fits. It waits 8 more calls, then snaps back to 0 and repeats. Example: curW 150 and showW
	 * 120 give a pause, 30 steps to offset -30, a pause, then a reset.
	 */
	private static void updataScroll(int curW, int showW){
		maxScrollDelay = 8;
		if((curW + scrollXOffset) > showW){
			if(scrollDelay < maxScrollDelay){
				scrollDelay += 1;
			}else{
				scrollXOffset -= 1;
				if((curW + scrollXOffset) <= showW){
					scrollDelay = 0;
				}
			}
		}else{
			if(scrollDelay < maxScrollDelay){
				scrollDelay += 1;
			}else{
				if(scrollXOffset < 0){
					scrollXOffset = 0;
					scrollDelay = 0;
				}
			}
		}
	}
	
	public static void initEquipHolePan(Equip eq){
		if(equipHolePan == null){
			equipHolePan = new ScrollPan();
		}else{
			// The pan object is reused, so the selection index survives a refill.
			equipHolePan.clearItem();
		}
		if(eq != null && eq.addData != null){
			if(ScrollPan.img_hole1 == null){
				ScrollPan.img_hole1 = Pool.getImageFromPool("/sys/240menust43.png",0);
			}
			if(ScrollPan.img_hole2 == null){
				ScrollPan.img_hole2 = Pool.getImageFromPool("/sys/240menust44.png",0);
			}
			for (byte i = 0; i < eq.addData.length; i++) {
				int type = -1;
				Image icon = ScrollPan.img_hole2;
				String name = "未镶嵌晶石";
				// A hole counts as filled only when its value [1] is above 0. [0] indexes PR_NAME,
				// so {3,15} shows PR_NAME[3]+"+15". Filled holes get type 1, empty ones -1.
				if(eq.addData[i] != null && eq.addData[i][1] > 0){
					type = 1;
					icon = ScrollPan.img_hole1;
					name = MySprite.PR_NAME[eq.addData[i][0]]+"+"+eq.addData[i][1];
				}
				equipHolePan.addItem(name, icon, icon.getWidth(), icon.getHeight(), 0, type, 0, 0);
			}
			
		}
		if(equipHolePan.getSize() > 0){
			// Clamps the kept selection into the new item count and turns -1 into 0. An empty pan
			// leaves the selection untouched.
			if(equipHolePan.selectedIndex >= equipHolePan.getSize()){
				equipHolePan.selectedIndex = (short)(equipHolePan.getSize()-1);
			}
			if(equipHolePan.selectedIndex == -1){
				equipHolePan.selectedIndex = 0;
			}
			equipHolePan.showSelect = false;
		}
	}
	
	private void drawBagPan(Graphics g, ScrollPan pan, int x, int y, int w, int h){
		pan.setRowH_ColumnW(w, Tools.FONT_ROW_SPACE+2);
		pan.setPanArea(x, y, w, h);
		pan.paint(g);
	}
	
	public static void drawMenuBg(Graphics g, int x, int y, int w){
		if(img_menuBg == null){
			img_menuBg = Pool.getImageFromPool("/sys/menubn02.png", 0);
		}
		if(img_menuBg != null){
			// Rounds up so the last partial tile is still drawn. Example: w 320 and tile 100 give
			// 4 tiles.
			int count = w/img_menuBg.getWidth()+(w%img_menuBg.getWidth()==0?0:1);
			for (byte k = 0; k < count; k++) {
				g.drawImage(img_menuBg, x+img_menuBg.getWidth()*k, y, 0|20);
			}
		}
	}
	
	/**
	 * No null checks here, so img_menuIcon, img_menuName and img_arrowLeftRight must already be
	 * loaded.
	 */
	private void drawMenu(Graphics g){
		final int y_bg = 50;
		int x = 0;
		if(img_menuBg == null){
			img_menuBg = Pool.getImageFromPool("/sys/menubn02.png", 0);
		}
		// Moves the start left by half the extra canvas width. Example: canvas 400 and width 320
		// give x = -40, so the full-width strip also covers the side margins.
		x -= (SceneCanvas.self.width-width)/2;
		drawMenuBg(g, x, y_bg, SceneCanvas.self.width);
		int x_left = 3;
		Tools.drawClipImg(g, img_arrowLeftRight, img_arrowLeftRight.getWidth()/2, img_arrowLeftRight.getHeight(), 
				0, x_left-waveLength_shock, y_bg+img_menuBg.getHeight()/2, 0|6, 0);
		Tools.drawClipImg(g, img_arrowLeftRight, img_arrowLeftRight.getWidth()/2, img_arrowLeftRight.getHeight(), 
				1, width-x_left+waveLength_shock, y_bg+img_menuBg.getHeight()/2, 8 |2, 0);
		byte frame = 9;
		int w_clipMenuIcon = img_menuIcon.getWidth()/frame;
		int h_clipMenuName = img_menuName.getHeight()/frame;
		int space_x = 3;
		// Number of icons that fit between the arrows. Example: width 320, arrow strip 20, icon 40
		// gives (320-6-20)/43 = 6, capped at the 9 frames.
		drawMenuCount = (byte)((width - 6 - img_arrowLeftRight.getWidth()) / (w_clipMenuIcon + space_x));
		if(drawMenuCount > frame){
			drawMenuCount = frame;
		}
		// Spreads the leftover width evenly over drawMenuCount+1 gaps. With the numbers above this
		// is (294-240)/7 = 7.
		space_x = (width - 6 - img_arrowLeftRight.getWidth() - drawMenuCount*w_clipMenuIcon) / (drawMenuCount+1);
		// Slides the visible window so selectedMenu stays within
		// firstMenu..firstMenu+drawMenuCount-1. Example: 6 visible and selected 7 gives firstMenu
		// 2.
		if(selectedMenu<firstMenu){
			firstMenu = selectedMenu;
		}
		if(selectedMenu>(firstMenu+drawMenuCount-1)){
			firstMenu = (byte) (selectedMenu-drawMenuCount+1);
		}
		int x_firstIcon = img_arrowLeftRight.getWidth()/2+x_left+space_x;
		for (byte i = firstMenu; i < frame && i < (firstMenu+drawMenuCount); i++) {
			int x_icon = x_firstIcon+(i-firstMenu)*(w_clipMenuIcon+space_x);
			int y_icon = y_bg+img_menuBg.getHeight()-6;
			if(selectedMenu == i){
				Tools.drawClipImg(g, img_menuName, img_menuName.getWidth(), h_clipMenuName, 
						i, x_icon, y_icon, 0|36, 0);
				// The selected icon is raised by the name strip height plus 3, so its name sits
				// underneath.
				y_icon -= (h_clipMenuName+3);
			}
			Tools.drawClipImg(g, img_menuIcon, 
					w_clipMenuIcon, img_menuIcon.getHeight(), 
					i, x_icon, y_icon, 0|36, 0);
		}
	}
	
}
