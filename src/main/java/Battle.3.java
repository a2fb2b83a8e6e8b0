import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
	private byte shock = 0; // 窜动
	static byte comState = 0;
	MySprite curRole;
	private MySprite curShowBigFaceRole;
	MySprite[] roles, enemySprite;
	static byte index_skillOrTgccType = 0;// 在道术与天罡法术之间选择
	ScrollPan skillOrItemPans;
	private Image img_nameMp, img_skillOrTgcc1, img_skillOrTgcc2,
			img_arrowLR;
	private String msg;
	
	
	// 战斗信息：根据战斗命令状态绘制提示、选择面板及目标指示
	private void drawBattleInfo(Graphics g) {
		// 根据战斗命令状态，显示相关信息
		StringBuffer bf = new StringBuffer();
		if (comState == 0) { // 开始发布命令
			drawRoleInfo(g);
			curShowBigFaceRole = curRole;
			drawFinger(g, curRole.bxPosition, curRole.byPosition
					- curRole.battleHeight - shock);
			// 绘制战斗菜单
			drawBtMenu(g);
			bf.append(curRole.name).append("开始发指令");
		} else if (comState == 1 || comState == 3
				|| comState == 6) {// 选择技能、道具或宠物技能
			drawRoleInfo(g);
			curShowBigFaceRole = curRole;
			// 底框
			int x_panBg = 70;
			int y_panBg = 60;
			int w_btTypePan = SceneCanvas.self.width - x_panBg - 35;
			int h_btTypePan = SceneCanvas.self.height - y_panBg - 50;
			// The height above was computed from a top of 60, but the panel is drawn from 15, so
			// it ends 45 pixels higher. For example, a height of 320 gives 210 and a bottom edge
			// at 225.
			y_panBg = 15;
			SystemPan.drawSpecialBg(g, x_panBg, y_panBg, w_btTypePan, h_btTypePan,
					2);
			byte off = 15;
			int y_type = y_panBg + off;
			byte space = 3;
			int y_nameMp = y_type;

			// 选择技能时有“道术”、“天罡法术”选项
			if (comState == 1) {
				for (byte i = 0; i < 2; i++) {
					// Each option is centred in its half of the panel. For a width of 200 at x 70,
					// i=0 gives 120 and i=1 gives 220.
					int x_item = w_btTypePan / 4 + x_panBg + w_btTypePan / 2 * i;
					Image tmpImg = img_skillOrTgcc2;
					if (i == index_skillOrTgccType) {
						tmpImg = img_skillOrTgcc1;
						// Arrows flank only the selected option, and the canvas shock makes them
						// move in opposite directions.
						MyTools.drawClipImg(g, img_arrowLR, img_arrowLR.getWidth() / 2,
								img_arrowLR.getHeight(), 0, x_item
										- tmpImg.getWidth() / 2 - 3
										+ SceneCanvas.self.shock, y_type, Graphics.RIGHT
										| Graphics.TOP, 0);
						MyTools.drawClipImg(g, img_arrowLR, img_arrowLR.getWidth() / 2,
								img_arrowLR.getHeight(), 1, x_item
										+ tmpImg.getWidth() / 2 + 3
										- SceneCanvas.self.shock, y_type, Graphics.LEFT
										| Graphics.TOP, 0);
					}
					MyTools.drawClipImg(g, tmpImg, tmpImg.getWidth(), tmpImg.getHeight() / 2, i, x_item, y_type,
							Graphics.HCENTER | Graphics.TOP, 0);
				}
				y_nameMp = img_skillOrTgcc1.getHeight() / 2 + 30 + space;
			}

			// 技能(或道具)列表
			int y_pan = y_nameMp + img_nameMp.getHeight() / 4;
			// The item list has no label row, so it starts at the label position.
			if (comState == 3) {
				y_pan = y_nameMp;
			}
			int x_pan = x_panBg + off;
			int w_pan = w_btTypePan - 30;
			// 标签
			if (comState == 1 || comState == 6) {
				MyTools.drawClipImg(g, img_nameMp, img_nameMp.getWidth(), img_nameMp.getHeight() / 4, 0,
						skillOrItemPans.distanceToLeftFrame + 85, y_nameMp, Graphics.LEFT
								| Graphics.TOP, 0);
				if (comState == 1) {
					MyTools.drawClipImg(g, img_nameMp, img_nameMp.getWidth(), img_nameMp.getHeight() / 4,
							1, w_pan + 85 - MyTools.scrollBarW
									- skillOrItemPans.distanceToLeftFrame
									- img_nameMp.getWidth() - 5, y_nameMp, Graphics.RIGHT
									| Graphics.TOP, 0);
				} else {// comState == 6
					MyTools.drawClipImg(g, img_nameMp, img_nameMp.getWidth(), img_nameMp.getHeight() / 4,
							3, w_pan + 85 - MyTools.scrollBarW
									- skillOrItemPans.distanceToLeftFrame
									- img_nameMp.getWidth() - 5, y_nameMp, Graphics.RIGHT
									| Graphics.TOP, 0);
				}
				MyTools.drawClipImg(g, img_nameMp, img_nameMp.getWidth(), img_nameMp.getHeight() / 4, 2,
						w_pan + 85 - MyTools.scrollBarW
								- skillOrItemPans.distanceToLeftFrame, y_nameMp,
						Graphics.RIGHT | Graphics.TOP, 0);
			}
			// The list stops 30 above the panel bottom, which is exactly where the explanation
			// panel starts.
			int h_pan = y_panBg + h_btTypePan - 30 - y_pan;
			skillOrItemPans.setRowH_ColumnW(w_pan, Tools.FONT_ROW_SPACE + 2);
			skillOrItemPans.setPanArea(x_pan, y_pan, w_pan, h_pan);
			skillOrItemPans.paint(g);
			// 说明当前技能用法
			int h_menu = Tools.FONT_ROW_SPACE * 2;
			int x_expPan = x_panBg - off;
			int y_expPan = y_panBg + h_btTypePan - 30;
			int h_expPan = h_menu + 30;
			if (19 > off) {
				h_expPan = h_menu + off + 14 + 5;
			}
			SystemPan.drawSpecialBg(g, x_expPan, y_expPan, w_btTypePan, h_expPan,
					2);
			int x = off + 55;
			int y = y_expPan + off;
			int w_note = w_btTypePan - 30;
			if (skillOrItemPans.getSize() > 0) {
				String s = "";
				if (comState == 1) {
					Tgcc obj = skillOrItemPans.getSelectedTgcc();
					Skill sk;
					if (obj != null) {
						s = obj.getInfo(null, curRole, false);
					} else if ((sk = skillOrItemPans.getSelectedSkill()) != null) {
						s = sk.getSkInfo(curRole, false);
					} else {// 标准攻击（平A）的信息
						// When neither a Tgcc nor a skill is selected, the entry is the plain
						// attack.
						s = "普通攻击，" + MySprite.PR_NAME[2] + curRole.getBattleTotalAtk();
					}
				} else if (comState == 3) {
					short index = Item.getItemNumberIndex(skillOrItemPans
							.getSelectedGoods().number);
					// A negative index means there is no note, so the text stays empty.
					if (index >= 0) {
						s = Item.itemNote[index];
					}
				} else if (comState == 6) {
					Animal animal = skillOrItemPans.getSelectedAnimal();
					if (animal != null) {
						s = animal.getInfo(null, false);
					}
				}
				int tmpColor = 2829607;
				// 教学时显示教学提示
				if (SceneCanvas.self.game.eventManager.isTeach) {
					s = SceneCanvas.self.game.eventManager.str_teach;
					tmpColor = 16711680;
				}
				MyTools.drawScrollText(g, s, x, y, w_note, h_menu, 8,
						1, tmpColor);
			}
		} else if (comState == 2
				|| comState == 4) {// 选择作用目标
			drawRoleInfo(g);// 绘制角色信息
			for (byte i = 0; curRole.targetIndex != null
					&& i < curRole.targetIndex.length; i++) {
				int x_finger, y_finger;
				// 下标从10开始的是敌方
				if (curRole.targetIndex[i] >= 10) {
					// Indices of 10 and above name enemies and are shifted down by 10 into
					// enemySprite; for example, 12 selects enemySprite[2]. Lower indices index
					// roles directly.
					x_finger = enemySprite[curRole.targetIndex[i]
							- 10].bxPosition;
					y_finger = enemySprite[curRole.targetIndex[i]
							- 10].byPosition
							- enemySprite[curRole.targetIndex[i]
									- 10].battleHeight
							- shock - 5;
				} else {
					x_finger = roles[curRole.targetIndex[i]].bxPosition;
					y_finger = roles[curRole.targetIndex[i]].byPosition
							- roles[curRole.targetIndex[i]].battleHeight
							- shock - 5;
				}
				drawFinger(g, x_finger, y_finger);
			}
			// With one target, an enemy shows its name, level and HP, while an ally becomes the
			// big face. With several targets, only the first index decides which whole side is
			// named.
			if (curRole.targetIndex.length == 1) {
				if (curRole.targetIndex[(byte) 0] >= 10) {
					Tgcc magic = skillOrItemPans.getSelectedTgcc();
					if (magic == null) {
						Skill sk = skillOrItemPans.getSelectedSkill();
						if (sk != null) {
							// Element advantage is checked only for an ordinary skill, not a Tgcc.
							// A result of 1 adds "restrains", -1 adds "is restrained", and any
							// other value adds nothing.
							byte state = fiveElementsRestrain(Skill
									.getFiveElementsType(sk.number),
									enemySprite[curRole.targetIndex[(byte) 0]
											- 10].enemy.enFiveElements[0]);
							if (state == 1)
								bf.append("（克）");
							else if (state == -1)
								bf.append("（被克）");
						}
					}
					bf.append(enemySprite[curRole.targetIndex[(byte) 0]
							- 10].name);
					bf.append("[LV:").append(enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[9]).append(
							"][HP:").append(
							enemySprite[curRole.targetIndex[0] - 10].enemy.enBaseData[0]).append(
							"]");
				} else
					curShowBigFaceRole = roles[curRole.targetIndex[(byte) 0]];
			} else {
				if (curRole.targetIndex[(byte) 0] >= 10)
					bf.append("敌方全体");
				else
					bf.append("我方全体");
			}
		}
		// Any state not handled above leaves msg empty.
		msg = bf.toString();
	}

}
