import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SystemPan {

	static ColorfulText infoText;

	static MySprite[] roles; // 队伍列表
	static byte roleIndex; // 当前人物下标
	static byte index_tgcc; // 绝技编号
	static byte index_tgccSkill; // 绝技中技能编号
	static byte viewTag; // 当前查看的项目

	static byte waveLength_shock;

	/**
	 * The layout code checks for exactly 320x240 or 360x360; any other size gets the default
	 * offsets.
	 */
	static int width = 320;

	static int height = 240;

	private Image img_XJ;

	private Image img_lv;

	private Image img_name;

	private Image img_tgccExp;

	private Image img_skillMpWord;

	private Image img_tgcc1234;

	private Image img_slopingLine4;

	private Image img_equipPosNameBg;

	private Image img_equipBg;

	private Image img_title_tgcc;

	private Image img_arrowUpDown;

	private Image img_arrowLeftRight;

	static Animate[] levelup01;

	private static Image img_equipNoteBg;

	private static Image img_tipsBg;

	private static Image img_sysBg1;

	private static Image img_sysBg2;

	private static Image img_sysBg3;

	private static Image img_sysBg4;

	static Image img_menuBg;

	static Image arrow06;

	static Image arrow03;

	// 是否显示气泡对话框
	boolean isShowPopUpBox;

	private int drawNameLv(Graphics g, MySprite role) {
		int x_nameLv = 13, y_nameLv = 15;
		if (width == 360 && height == 360) {
			x_nameLv = 11;
			y_nameLv = 24;
		}
		if (img_XJ != null && img_lv != null) {
			byte index = 0;
			// While a pop-up or message is shown, the * and # icons are not drawn and their touch
			// areas are left unchanged.
			if (!isShowPopUpBox && !SceneCanvas.self.showMeg) {// 左侧的*键图标
				MyTools.drawClipImg(g, img_XJ, img_XJ.getWidth() / 2,
						img_XJ.getHeight(), index, x_nameLv - waveLength_shock,
						y_nameLv, Graphics.TOP | Graphics.LEFT, 0);
				// The touch area pads the icon by 8 px on every side, hence the +16 on width and
				// height.
				if (Config.touchScreen)
					MyTools.touchAreaOfStar = new int[] {
							x_nameLv - 8,
							y_nameLv - 8,
							img_XJ.getWidth() / 2 + 16,
							img_XJ.getHeight() + 16 };
			}

			byte x_space = 2;
			if (width == 360 && height == 360)
				x_space = 12;

			// 画Lv及等级
			int x_lv = img_XJ.getWidth() / 2 + x_nameLv + x_space;
			g.drawImage(img_lv, x_lv, y_nameLv, Graphics.TOP | Graphics.LEFT);
			int x_lvNum = img_lv.getWidth() + x_lv + x_space;
			Tools.drawNumberImage(g, role.statusData[0], x_lvNum, y_nameLv,
					MyTools.num3, MyTools.num3W, MyTools.num3H,
					Graphics.TOP | Graphics.LEFT);

			// 画名字
			boolean isChangeName = false;
			// Role 1 uses the 04 name image when its name is "崇龙"; other roles use the image
			// numbered by id.
			if (role.id == 1) {// 名字为"崇龙"时换用另一张名字图
				short roleNumberIndex = GameData.getRoleNumberIndex(role.id);
				if (roleNumberIndex >= 0
						&& GameData.roleNames[roleNumberIndex].equals("崇龙"))
					isChangeName = true;
			}
			if (isChangeName)
				img_name = Pool.getImageFromPool("/sys/240menun04.png", 0);
			else
				img_name = Pool.getImageFromPool("/sys/240menun0" + role.id
						+ ".png", 0);
			// The name starts after the level digits; e.g. level 25 with num3W 7 puts it 14 +
			// x_space + 3 px right of x_lvNum.
			int x_name = MyTools.getNumberLength(role.statusData[0])
					* MyTools.num3W
					+ x_lvNum + x_space + 3;
			if (img_name != null) {
				g.drawImage(img_name, x_name, y_nameLv - 3, Graphics.TOP
						| Graphics.LEFT);
				if (!isShowPopUpBox && !SceneCanvas.self.showMeg) {
					index = 1;
					int x_jingHao = x_name + img_name.getWidth() + x_space;
					MyTools.drawClipImg(g, img_XJ, img_XJ.getWidth() / 2,
							img_XJ.getHeight(), index, x_jingHao
									+ waveLength_shock, y_nameLv,
							Graphics.TOP | Graphics.LEFT, 0);
					if (Config.touchScreen)
						MyTools.touchAreaOfPound = new int[] {
								x_jingHao - 8,
								y_nameLv - 8,
								img_XJ.getWidth() / 2 + 16,
								img_XJ.getHeight() + 16 };

				}
			}
		}
		// Returns the y just below the level digits, and later rows are laid out from it.
		return y_nameLv + MyTools.num3H;
	}

	ScrollPan pan_tgccSetSkill;

	private void drawTGCC(Graphics g, MySprite role) {
		int space_x = 13, space_y = 5;
		if (width == 360 && height == 360)
			space_x = 40;
		drawSysBgImg(g, true, img_title_tgcc);

		if (isShowPopUpBox || SceneCanvas.self.showMeg)
			;
		int y_nameLv = drawNameLv(g, role);

		String name_tgcc = role.tgcc[index_tgcc].name;
		Tools.drawFontWithShadow(g, name_tgcc, space_x, y_nameLv + space_y + 5,
				0x373737, 0xfffef0, Graphics.TOP | Graphics.LEFT);
		y_nameLv = y_nameLv + space_y + 5;

		// 画技能
		byte count_totalTgccSkill = role.tgcc[index_tgcc].skillCount;// 绝技中所带的技能总数
		byte count_showTgccSkill = 2; // 显示绝技中技能的个数
		if (width == 320 && height == 240)
			count_showTgccSkill = 3; // 显示绝技中技能的个数

		// The first visible row is recomputed every frame from 0, giving max(0, selected - shown +
		// 1); e.g. 3 shown, selected 4, then rows 2 to 4 show.
		byte index_firstTgccSkill = 0;
		if (count_showTgccSkill > count_totalTgccSkill)
			count_showTgccSkill = count_totalTgccSkill;
		if (index_tgccSkill < index_firstTgccSkill)
			index_firstTgccSkill = index_tgccSkill;
		if (index_tgccSkill > index_firstTgccSkill + count_showTgccSkill - 1) {
			index_firstTgccSkill = (byte) (index_tgccSkill - count_showTgccSkill + 1);
		}

		int x_tgccSkill = 7;
		if (width == 360 && height == 360)
			x_tgccSkill = 13;

		int y_tgccSkill = y_nameLv + Tools.FONT_ROW_SPACE + space_y;
		int x_tgccSkillBg = x_tgccSkill + img_equipPosNameBg.getWidth();
		int x_tgccSkillAreaEnd = x_tgccSkillBg + 20;
		int w_tgccSkillFontArea = Tools.FONT_W * 9;

		int x_skill = x_tgccSkillBg + 5;
		int w_skill = Tools.FONT_W * 4;

		int x_tgccSkillFrame = x_skill - 5;
		int w_tgccSkillFrame = w_skill + 10;

		for (byte index_skill = index_firstTgccSkill; index_skill < count_totalTgccSkill
				&& index_skill < index_firstTgccSkill + count_showTgccSkill; index_skill++) {
			// Row y steps by the slot image height plus space_y; e.g. with a 20 px slot and
			// space_y 5, the third shown row sits 50 px below y_tgccSkill.
			int y_tgccSkill_i = y_tgccSkill + (index_skill - index_firstTgccSkill)
					* (img_equipPosNameBg.getHeight() + space_y);
			g.drawImage(img_equipPosNameBg, x_tgccSkill, y_tgccSkill_i,
					Graphics.TOP | Graphics.LEFT);
			// img_tgcc1234 holds four frames stacked vertically, and the frame is picked by
			// index_skill.
			Tools.drawClipImg(g, img_tgcc1234, img_tgcc1234.getWidth(),
					img_tgcc1234.getHeight() / 4, index_skill, x_tgccSkill + 4,
					y_tgccSkill_i + 5, Graphics.TOP | Graphics.LEFT, 0);

			g.drawImage(img_equipBg, x_tgccSkillBg, y_tgccSkill_i,
					Graphics.TOP | Graphics.LEFT);
			int y_skill_i_name = y_tgccSkill_i
					+ (img_equipBg.getHeight() - Tools.FONT_ROW_SPACE) / 2;
			g.setColor(0xffffff);
			String name_skill = "按确定设置招式";
			if (role.tgcc[index_tgcc].skillNumArr != null) {
				if (role.tgcc[index_tgcc].skillNumArr[index_skill] > 0)
					name_skill = Skill
							.getName(role.tgcc[index_tgcc].skillNumArr[index_skill]);
			}

			// Names wider than four characters scroll inside a clip, and the clip is then reset to
			// the full canvas.
			if (Tools.myFont.stringWidth(name_skill) > w_skill) {
				g.setClip(x_skill, y_skill_i_name, w_skill, Tools.FONT_ROW_SPACE);
				MyTools.drawScrollText(g, name_skill, x_skill, y_skill_i_name,
						w_skill, Tools.FONT_ROW_SPACE, 8, index_skill + 1,
						0xffffff);
				g.setClip(0, 0, SceneCanvas.self.width,
						SceneCanvas.self.height);
			} else {
				g.drawString(name_skill, x_skill, y_skill_i_name,
						Graphics.TOP | Graphics.LEFT);
			}
			if (index_tgccSkill == index_skill) {// 当前
				if (!isShowPopUpBox && !SceneCanvas.self.showMeg)
					drawSelectedFrame(g, x_skill - 5, y_tgccSkill_i, w_skill
							+ 10, img_equipBg.getHeight(), true, false);
			}
		}
		// 画上下尖头
		int x_arrowUpDown = x_skill - 5 + (w_skill + 10) / 2;
		int y_arrowUp = y_tgccSkill + 3;
		byte index = 0;
		if (!isShowPopUpBox && !SceneCanvas.self.showMeg) {
			Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(),
					img_arrowUpDown.getHeight() / 2, index, x_arrowUpDown,
					y_arrowUp - waveLength_shock, Graphics.BOTTOM
							| Graphics.HCENTER, 0);
		}

		// y_arrowDown is the bottom of the last visible skill row, and the effect box below is
		// placed from it.
		int y_arrowDown = y_tgccSkill + img_equipBg.getHeight()
				* count_showTgccSkill + (count_showTgccSkill - 1) * space_y;
		// This branch needs total > shown, and shown is at least 1 here, so total is at least 2
		// and total - 1 is never zero. For 3 of 6 shown with index 2, the bar length is 50 and the
		// position is 2*100/5 = 40.
		if (count_totalTgccSkill > count_showTgccSkill) {
			int x_scrollBar = width - space_x - MyTools.scrollBarW;
			if (width == 320 && height == 240) {
				x_scrollBar = x_tgccSkillFrame + w_tgccSkillFrame;
			}
			MyTools.drawScrollBar(g, x_scrollBar, y_tgccSkill - 5, y_arrowDown
					- y_tgccSkill + 10, ScrollPan.scrollBarBackColor,
					ScrollPan.scrollBarFaceColor, count_showTgccSkill * 100
							/ count_totalTgccSkill, index_tgccSkill * 100
							/ (count_totalTgccSkill - 1), 3);
		}

		// 画技能的效果
		int x_tgccSkillAv = space_x;
		int y_tgccSkillAv = y_arrowDown + space_y;
		int w_tgccSkillAv = width - x_tgccSkillAv * 2 - space_y;
		int h_tgccSkillAv = 100;
		if (width == 360 && height == 360)
			h_tgccSkillAv = 125;
		else if (width == 320 && height == 240) {
			y_tgccSkillAv = y_tgccSkill - 5;
			w_tgccSkillAv = 160;
			x_tgccSkillAv = width - space_x - w_tgccSkillAv;
			h_tgccSkillAv = 110;
		}
		drawSpecialBg(g, x_tgccSkillAv, y_tgccSkillAv, w_tgccSkillAv,
				h_tgccSkillAv, 1);

		// 画绝技效果
		if (!role.tgcc[index_tgcc].isSetSkillOk()) {
			g.setColor(0x000000);
			g.drawString("尚未设置好", w_tgccSkillAv / 2 + x_tgccSkillAv,
					h_tgccSkillAv / 2 + y_tgccSkillAv - Tools.FONT_ROW_SPACE
							/ 2, Graphics.TOP | Graphics.HCENTER);
		} else {
			g.setClip(x_tgccSkillAv + 8, y_tgccSkillAv + 8,
					w_tgccSkillAv - 16, h_tgccSkillAv - 16);
			drawSkillAv(g, role, w_tgccSkillAv / 2 + x_tgccSkillAv + 35,
					y_tgccSkillAv + h_tgccSkillAv - 8 - space_y, w_tgccSkillAv
							/ 2
							+ x_tgccSkillAv - 15);
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		int x_pageArrow = x_arrowUpDown;
		if (!isShowPopUpBox && !SceneCanvas.self.showMeg) {
			index = 1;
			Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(),
					img_arrowUpDown.getHeight() / 2, index, x_pageArrow,
					y_arrowDown - 3 + waveLength_shock, Graphics.TOP
							| Graphics.HCENTER, 0);

			// 左右箭头
			// 左
			Tools.drawClipImg(g, img_arrowLeftRight,
					img_arrowLeftRight.getWidth() / 2, img_arrowLeftRight
							.getHeight(), 0, x_tgccSkillAv + space_y
							+ waveLength_shock, y_tgccSkillAv + h_tgccSkillAv
							/ 2, Graphics.RIGHT | Graphics.VCENTER, 0);
			// 右
			Tools.drawClipImg(g, img_arrowLeftRight,
					img_arrowLeftRight.getWidth() / 2, img_arrowLeftRight
							.getHeight(), 1, x_tgccSkillAv + w_tgccSkillAv
							- space_y - waveLength_shock, y_tgccSkillAv
							+ h_tgccSkillAv / 2, Graphics.LEFT
							| Graphics.VCENTER, 0);
		}

		if (!isShowPopUpBox && !SceneCanvas.self.showMeg
				&& role.tgcc[index_tgcc].isSetSkillOk()) {
			// 画EXP
			int x_exp = x_tgccSkillAv + space_y;
			int y_exp = y_tgccSkillAv + space_y;
			g.drawImage(img_tgccExp, x_exp, y_exp, Graphics.LEFT | Graphics.TOP);
			Tools.drawNumberImage(g, role.tgcc[index_tgcc].exp, img_tgccExp
					.getWidth()
					+ x_exp + space_y, y_exp, MyTools.num3, MyTools.num3W,
					MyTools.num3H, Graphics.LEFT | Graphics.TOP);

			// 画MP及启动条速度
			int x_mp = x_exp;
			int y_mp = img_tgccExp.getHeight() + y_exp + space_y;
			// 耗蓝
			Tools.drawClipImg(g, img_skillMpWord, img_skillMpWord.getWidth(),
					img_skillMpWord.getHeight() / 4, 1, x_mp, y_mp,
					Graphics.TOP | Graphics.LEFT, 0);
			int mp_need = role.tgcc[index_tgcc].getMpOfUse(role);
			Tools.drawNumberImage(g, mp_need,
					img_skillMpWord.getWidth() + x_mp + 7, y_mp + 3,
					MyTools.num7, MyTools.num7W, MyTools.num7H, Graphics.TOP
							| Graphics.LEFT);

			// 启动条速度
			int y_startSpeed = y_mp + img_skillMpWord.getHeight() / 3 + 3;
			Tools.drawClipImg(g, img_skillMpWord, img_skillMpWord.getWidth(),
					img_skillMpWord.getHeight() / 4, 2, x_mp, y_startSpeed,
					Graphics.TOP | Graphics.LEFT, 0);
			int startSpeed = role.tgcc[index_tgcc].getStartSpeed(role);
			Tools.drawNumberImage(g, startSpeed,
					img_skillMpWord.getWidth() + x_mp + 7, y_startSpeed + 3,
					MyTools.num8, MyTools.num8W, MyTools.num8H,
					Graphics.LEFT | Graphics.TOP);
		}

		// 页码
		int x_pageNum = x_tgccSkillAv
				+ w_tgccSkillAv
				- space_y
				- (Tools.getNumberLength(index_tgcc + 1) * MyTools.num5W
						+ img_slopingLine4.getWidth() + Tools
						.getNumberLength(count_totalTgccSkill)
						* MyTools.num5W);
		int y_pageNum = y_tgccSkillAv + h_tgccSkillAv - space_y;
		Tools.drawNumberImage(g, index_tgcc + 1, x_pageNum, y_pageNum,
				MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.LEFT
						| Graphics.BOTTOM);
		g.drawImage(img_slopingLine4, Tools.getNumberLength(index_tgcc + 1)
				* MyTools.num5W + x_pageNum, y_pageNum, Graphics.LEFT
				| Graphics.BOTTOM);
		Tools.drawNumberImage(g, role.tgcc.length, Tools
				.getNumberLength(index_tgcc + 1)
				* MyTools.num5W + x_pageNum + img_slopingLine4.getWidth(),
				y_pageNum, MyTools.num5, MyTools.num5W, MyTools.num5H,
				Graphics.LEFT | Graphics.BOTTOM);

		// 画说明文本
		int x_textArea = space_x;
		int y_textArea = y_tgccSkillAv + h_tgccSkillAv + space_y;
		int w_textArea = width - x_textArea * 2;
		int h_textArea = Tools.FONT_ROW_SPACE + 2;
		if (viewTag == 21) {// 查看合击相关的技能
			int x_panBg = space_x;
			int w_panBg = width - x_panBg * 2;
			// The panel is at least 160 px tall and ends 60 px (45 on 320x240) plus the text area
			// above the bottom.
			int h_panBg = height / 2;
			if (h_panBg < 160)
				h_panBg = 160;
			int y_panBg;
			byte noteBgW = 15;
			h_textArea = Tools.FONT_ROW_SPACE * 2;
			y_panBg = height - 60 - h_panBg - h_textArea;
			if (width == 320 && height == 240) {
				y_panBg = height - 45 - h_panBg - h_textArea;
			}
			drawSpecialBg(g, x_panBg, y_panBg, w_panBg, h_panBg, 2);

			// 说明文本的框区域
			int x_textBg = x_panBg - noteBgW;
			int y_textBg = y_panBg + h_panBg - 30;
			int h_textBg = h_textArea + 30;

			if (19 > noteBgW)
				h_textBg = h_textArea + noteBgW + 14 + 5;
			drawSpecialBg(g, x_textBg, y_textBg, w_panBg, h_textBg, 2);

			x_textArea = x_textBg + noteBgW;
			y_textArea = y_textBg + noteBgW;
			w_textArea = w_panBg - 30;

			// Panel geometry is cast to short, so values beyond the short range would wrap.
			short panY = (short) (y_panBg + noteBgW);

			short panX = (short) (x_panBg + noteBgW);
			short panW = (short) (w_panBg - 30);
			short panH = (short) (y_textBg - panY);
			pan_tgccSetSkill.setRowH_ColumnW(panW,
					Tools.FONT_ROW_SPACE + 2);
			pan_tgccSetSkill.setPanArea(panX, panY, panW, panH);
			pan_tgccSetSkill.paint(g);
		}
		// The info text is built only while infoText is null, so its position, size and content
		// stay fixed until it is set back to null.
		if (infoText == null) {
			infoText = new ColorfulText();
			infoText.setPosotion(x_textArea, y_textArea);
			infoText.setSize(w_textArea, h_textArea);
			if (viewTag == 20)// 查看绝技
				role.tgcc[index_tgcc].getInfo(infoText, role, false);
			else if (viewTag == 21) {
				Skill.getSkInfo(infoText, role, pan_tgccSetSkill
						.getSelectedItemId());
			}
			// Shrinks the view to the text height so short text gets no scroll room.
			if (infoText.getTextH() < infoText.heightOfView)
				infoText.heightOfView = infoText.getTextH();
		}

		if (infoText != null)
			infoText.drawScrollText(g, 0);

		// 画滚动提示消息
		StringBuffer bf = new StringBuffer();
		bf
				.append("触摸<img1>/sys/240menuar04.png-14-14-0</> <img1>/sys/240menuar04.png-14-14-1</>图标标识切换人物，左右图标翻页查看其它连技，上下图标选择招式");

		String note = bf.toString();
		// In teach mode the teaching text replaces the touch hint.
		if (SceneCanvas.self.game.eventManager.isTeach) {
			note = SceneCanvas.self.game.eventManager.str_teach;
		}
		drawScrollNote(g, note, 0, 0, 0, 0, false);
	}

	public static void drawSpecialBg(Graphics g, int x, int y, int w, int h,
			int type_bgImg) {
		drawSpecialBg(g, x, y, w, h, type_bgImg, null);
	}

	public static void drawSpecialBg(Graphics g, int x, int y, int w, int h,
			int type_bgImg, Image imgBg) {
		// 画背景框
		if (type_bgImg == 1) {
			// For type 1 the frame grows 5 px on each side horizontally, and its height grows by a
			// net 5 px while y stays put; e.g. (10, 20, 100, 50) becomes (5, 20, 110, 55).
			x = x - 5;
			h = h - 5;
			w = w + 10;
			h = h + 10;
		}

		if (Config.debug) {
			g.setColor(0xff0000);
			g.drawRect(x, y, w, h);
		}
		// Frame images are loaded once into statics; clearStaticImg nulls them so they reload here
		// on next use.
		if (type_bgImg == 1 && img_equipNoteBg == null)
			img_equipNoteBg = Pool.getImageFromPool("/sys/240menufr04.png", 0);
		else if (type_bgImg == 2 && img_tipsBg == null)
			img_tipsBg = Pool.getImageFromPool("/sys/240menufr03.png", 0);
		Image img_bg = imgBg;
		if (type_bgImg == 1)
			img_bg = img_equipNoteBg;
		else if (type_bgImg == 2) {
			img_bg = img_tipsBg;
		}

		// The image is a 3x3 grid of equal cells numbered row by row: 0, 2, 6 and 8 are corners, 1
		// and 7 top and bottom, 3 and 5 left and right, 4 the centre. With no image, nothing is
		// drawn apart from the debug rectangle.
		if (img_bg != null) {
			int w_clip = img_bg.getWidth() / 3;
			int h_clip = img_bg.getHeight() / 3;
			// 画中间
			g.setClip(x + w_clip, y + h_clip, w - w_clip * 2 + 5, h - h_clip
					* 2 + 5);
			// Tiles step by one cell and run past the area (<= and +5) so the last partial cell is
			// covered; the clip trims the overflow.
			for (int i = 0; i <= w - w_clip * 2 + 5; i = i + w_clip)
				for (int j = 0; j <= h - h_clip * 2 + 5; j = j + h_clip) {
					Tools.drawClipImg(g, img_bg, w_clip, h_clip, 4, x + w_clip
							+ i, y + h_clip + j, Graphics.TOP | Graphics.LEFT,
							0);
				}
			// Each pass resets the clip to the full canvas, so any clip the caller had set is gone
			// when this returns.
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			// 画上下边
			g.setClip(x + w_clip, y, w - w_clip * 2 + 5, h);
			for (int i = 0; i <= w - w_clip * 2 + 5; i = i + w_clip) {
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 1, x + w_clip + i,
						y, Graphics.TOP | Graphics.LEFT, 0);
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 7, x + w_clip + i,
						y + h, Graphics.BOTTOM | Graphics.LEFT, 0);
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			// 画左右边
			g.setClip(x, y + h_clip, w, h - h_clip * 2 + 5);
			for (int j = 0; j <= h - h_clip * 2 + 5; j = j + h_clip) {
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 3, x, y + h_clip
						+ j, Graphics.TOP | Graphics.LEFT, 0);
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 5, x + w, y
						+ h_clip + j, Graphics.TOP | Graphics.RIGHT, 0);
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			// 画四个角
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 0, x, y,
					Graphics.TOP | Graphics.LEFT, 0);
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 2, x + w, y,
					Graphics.TOP | Graphics.RIGHT, 0);
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 6, x, y + h,
					Graphics.BOTTOM | Graphics.LEFT, 0);
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 8, x + w, y + h,
					Graphics.BOTTOM | Graphics.RIGHT, 0);

		}
	}

	/**
	 * Drops cached images shared across screens so they can be collected; every user must reload
	 * them when it finds null.
	 */
	public static void clearStaticImg() {
		arrow06 = null;
		MyTools.img_scrollBar2 = null;
		MyTools.img_scrollBar1 = null;
		arrow03 = null;
		levelup01 = null;
		Chat.arrow = null;
		Menu.rArrow = null;
		img_sysBg1 = null;
		img_sysBg2 = null;
		img_sysBg3 = null;
		img_sysBg4 = null;
		img_menuBg = null;
		ScrollPan.img_rank1 = null;
		ScrollPan.img_rank2 = null;
		ScrollPan.img_hole1 = null;
		ScrollPan.img_hole2 = null;
		Task.arrow05 = null;
		img_equipNoteBg = null;
		img_tipsBg = null;
		Battle.img_blackBg = null;
	}

	/**
	 * Reuses the panel if it exists, clearing its items. Only learned skills (level > 0) of type 1
	 * are listed, and a role with no skill array gets an empty list. The selection moves to the
	 * first item only when the list is not empty.
	 */
	public void initTgccSetSkillPan() {
		if (pan_tgccSetSkill == null) {
			pan_tgccSetSkill = new ScrollPan();
			pan_tgccSetSkill.type = 1;
		} else {
			pan_tgccSetSkill.clearItem();
		}

		// 添加技能
		for (short i = 0; roles[roleIndex].skill != null
				&& i < roles[roleIndex].skill.length; i++) {
			if (roles[roleIndex].skill[i].level > 0) {
				short skType = Skill.getSkillType(roles[roleIndex].skill[i].number)[0];
				if (skType == 1) {
					pan_tgccSetSkill.addItem(Skill
							.getName(roles[roleIndex].skill[i].number), null,
							0, 0, 0,
							roles[roleIndex].skill[i].number,
							roles[roleIndex].skill[i].level, 3618615);
				}
			}
		}
		if (pan_tgccSetSkill.getSize() > 0)
			pan_tgccSetSkill.selectedIndex = 0;
	}

}
