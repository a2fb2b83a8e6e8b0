/*
 * Routes each key press of the in-game system menu to the handler for its current page, reading
 * and changing shared static state on SystemPan (opState for the page, viewTag for the sub-view,
 * roleIndex and the list indexes) and fields reached through SceneCanvas.self.game. keyPressed
 * first filters input: a running load, a missing panel, a money purchase, a hidden panel and
 * teaching mode. It then dispatches on opState to one logicOfX method, and each of those branches
 * again on viewTag and on the soft keys, FIRE and the directional keys. On the right soft key a
 * sub-page goes back to the top-level choice menu, unless isSpecialEnter closes the whole board
 * because it was opened by a hotkey or an event. closeSystemBoard tears the panel down and returns
 * to the scene, and operate_Item is the shared wrap-around index stepper.
 */
import javax.microedition.lcdui.Canvas;

public final class SystemPanController {
	/**系统快捷键界面打开SystemPan标致，因为要处理关闭界面时禁止进入什么系统主界面*/
	static boolean isHotKeysEnter;
	/**用来标记是否系统界面已经进入系统主界面或者说是有无处于系统二级界面*/
	static boolean isRightKeySys;
	
	 /**按键处理总入口*/
	public static void keyPressed(int gameAction) {
		// Entry point for every key. The guards below run in order: a running load swallows every
		// key, a missing panel sends the game back to the walking state, and an active money
		// purchase (isbuyMoney) takes the key instead of the menu, even when buymoney is null. Any
		// exception thrown while handling is printed and dropped, so a failing key press leaves
		// the menu as it is rather than propagating.
		try {
			if(SceneCanvas.self.game.systemPan!=null && SceneCanvas.self.game.systemPan.loading!=null){
				return;
			}
			if (SceneCanvas.self.game.systemPan == null) {
				SceneCanvas.self.game.gameState = Game.GAME_WALK;
				return;
			}
			if (SceneCanvas.self.game.isbuyMoney) {
				if (SceneCanvas.self.game.buymoney != null) {
					SceneCanvas.self.game.buymoney.keyPressed(gameAction);
				}
				return;
			}
			if (!SceneCanvas.self.game.systemPan.visible) {
				return;
			}
			
			/**处理特效教学游戏中系统按键教学*/
			if(SceneCanvas.self.game.eventManager.isTeach){
				// During a teaching step only the key named by key_teach gets through, and for the
				// left-soft step FIRE counts too. Any other key, or a key_teach value not matched
				// below, leaves isEnter false, shows str_teach again and discards the key.
				boolean isEnter=false;
				if(SceneCanvas.self.game.eventManager.key_teach.equals("左软键")){
					if(gameAction==Key.LEFT_SOFT||gameAction==Canvas.FIRE){
						isEnter=true;
					}
				}else if(SceneCanvas.self.game.eventManager.key_teach.equals("右软键")){
					if(gameAction==Key.RIGHT_SOFT){
						isEnter=true;
					}
				}else if(SceneCanvas.self.game.eventManager.key_teach.equals("上")){
					if(gameAction==Canvas.UP){
						isEnter=true;
					}
				}else if(SceneCanvas.self.game.eventManager.key_teach.equals("下")){
					if(gameAction==Canvas.DOWN){
						isEnter=true;
					}
				}else if(SceneCanvas.self.game.eventManager.key_teach.equals("左")){
					if(gameAction==Canvas.LEFT){
						isEnter=true;
					}
				}else if(SceneCanvas.self.game.eventManager.key_teach.equals("右")){
					if(gameAction==Canvas.RIGHT){
						isEnter=true;
					}
				}
				
				if(!isEnter){
					SceneCanvas.self.showAlert(SceneCanvas.self.game.eventManager.str_teach, true);
					return;
				}
			}	
			
			/**系统一级界面处理*/
			if (SystemPan.opState == SystemPan.OP_CHOOSEMENU) {
				// Top-level page: LEFT/RIGHT move through the menu choices, left soft or FIRE
				// opens the chosen page, and right soft closes the board. closeSystemBoard always
				// returns true, so that return is always taken.
				if (gameAction == Key.RIGHT_SOFT) {
					if (closeSystemBoard()) {
						return;
					}
				} else if (gameAction == Canvas.LEFT) {
					SceneCanvas.self.game.systemPan.prevChoice();
				} else if (gameAction == Canvas.RIGHT) {
					SceneCanvas.self.game.systemPan.nextChoice();
				} else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
					SceneCanvas.self.game.systemPan.chooseMenu();
				}
			/**系统第二级界面处理*/
			} else if (SystemPan.opState == SystemPan.OP_STATUS_VIEW){
				
				// Any key on the status page first clears the pending number-change data, before
				// the key itself is acted on.
				if(SystemPan.isNumberChanging){
					SystemPan.clearNumberChangingData();
				}
				
				if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
					// Left soft or FIRE switches to the point-allocation page, and init() prepares
					// it for the current role.
					SystemPan.opState = SystemPan.OP_addSomePoints;
					SceneCanvas.self.game.systemPan.init();
				} else if (gameAction == Key.RIGHT_SOFT) {
					// When the board was opened by a hotkey or an event, isSpecialEnter has
					// already closed it, so opState is left alone. roleIndex is reset in both
					// cases.
					if(!isSpecialEnter()){
						SystemPan.opState = SystemPan.OP_CHOOSEMENU;
					}
					SystemPan.roleIndex = 0;
				} else {
					// With actType 2 only STAR and POUND change the role. Other keys return
					// roleIndex unchanged but still clear the scrolling note.
					SystemPan.roleIndex = operate_Item(gameAction, 2, SystemPan.roles.length, SystemPan.roleIndex);
					SystemPan.scrollNoteText = null;
				}
			} else if (SystemPan.opState == SystemPan.OP_SKILL_CHOOSESKILL) {
				
				logicOfSkill(gameAction);
			} else if (SystemPan.opState == SystemPan.OP_Goods) {
				
				logicOfGoods(gameAction);
			} else if (SystemPan.opState == SystemPan.OP_EQUIP_CHOOSEEQUIP) {
				
				logicOfEquip(gameAction);
			} else if (SystemPan.opState == SystemPan.OP_TASK_VIEW) {
				
				// The task page and the success page share logicOfSuccess. The second argument
				// picks how many categories are cycled: 2 for type 0, 3 for type 1.
				logicOfSuccess(gameAction, 0);
			} else if (SystemPan.opState == SystemPan.OP_SETUP_CHOOSE) {
				
				logicOfSys(gameAction);
			} else if (SystemPan.opState == SystemPan.OP_Animal) {
				
				logicOfAnimal(gameAction);
			}else if(SystemPan.opState==SystemPan.OP_success){
				logicOfSuccess(gameAction, 1);
			}else if(SystemPan.opState==SystemPan.OP_addSomePoints){
				logicOfAddSomePoints(gameAction);
			}else if(SystemPan.opState==SystemPan.OP_TGCC){
				logicOfTGCC(gameAction);
			}
			// Once the handler has run, teaching mode ends only if no message dialog is showing.
			// If the key produced a message, the step stays active for the next key. Ending the
			// step advances the event script with nextScript(3, 24).
			if(SceneCanvas.self.game.eventManager.isTeach){
				if(!SceneCanvas.self.showMeg){
					SceneCanvas.self.game.eventManager.isTeach=false;
					SystemPan.scrollNoteText=null;
					SceneCanvas.self.game.eventManager.nextScript(3, 24);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Tears down the whole system board. It drops each role's battle animation, hides every role
	 * sprite that is not the main role, clears the static selection and list state, nulls
	 * game.systemPan, and hands control back to the scene with NPC auto-walk restarted. Because
	 * systemPan is null afterwards, callers must not use game.systemPan after it returns. It
	 * always returns true.
	 */
	private static boolean closeSystemBoard() {
		SystemPan.viewTag = 0;
		/**关闭所有角色释放的特效*/
		for (byte i = 0; SystemPan.roles != null && i < SystemPan.roles.length; i++) {
			SystemPan.roles[i].battleani = null;
			if (SystemPan.roles[i].spriteType != MySprite.SPTYPE_MAINROLE) {
				SystemPan.roles[i].visible = false;
			}
		}

		SystemPan.roles = null;
		SystemPan.roleIndex = 0;
		SystemPan.useItemChooseRoleIndex = 0;
		SystemPan.recoverOperateListData();
		SystemPan.listPan = null;
		SystemPan.scrollNoteText = null;
		SceneCanvas.self.game.systemPan = null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();
		/**清理内存*/
		if (Config.isClearPool) {
			// Cached number images, static images and pool 0 are released only when
			// Config.isClearPool is set.
			MyTools.clearNumImg();
			SystemPan.clearStaticImg();
			Pool.clear(0);
		}
		return true;
	}

	/**
	 * Skill page. Left soft or FIRE tries to raise the selected skill of the selected role, right
	 * soft leaves, STAR/POUND switch role, and LEFT/RIGHT step through that role's skills.
	 */
	private static void logicOfSkill(final int gameAction) {
		MyTools.updataOffSet();
		if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
			// A skill already at its maximum level only shows a message. Otherwise canLvUp
			// decides: on failure the text from notEnough is shown after a fixed prefix; on
			// success skUpdate is applied and infoText is cleared.
			if(SystemPan.roles[SystemPan.roleIndex].skill[SystemPan.index_curSkill].isReachLevelMax()){
			SceneCanvas.self.showMeg("已达最高重", (byte)0, 0);
			}else{
			if (!SystemPan.roles[SystemPan.roleIndex].skill[SystemPan.index_curSkill]
					.canLvUp(SystemPan.roles[SystemPan.roleIndex])) {
				final StringBuffer bf = new StringBuffer();
				bf.append("条件不足，需要：|");
				bf.append(SystemPan.roles[SystemPan.roleIndex].skill[SystemPan.index_curSkill]
						.notEnough(SystemPan.roles[SystemPan.roleIndex]));
				SceneCanvas.self.showMeg(bf.toString(), (byte)0, 0);
			} else {
				SystemPan.roles[SystemPan.roleIndex].skill[SystemPan.index_curSkill]
						.skUpdate(SystemPan.roles[SystemPan.roleIndex]);
				SystemPan.infoText = null;
			}
			}
		} else if (gameAction == Key.RIGHT_SOFT) {
			// Leaving the page clears every role's effect animation and hides the non-main roles,
			// as closeSystemBoard does, before going back to the top menu.
			for (byte i = 0; SystemPan.roles != null
					&& i < SystemPan.roles.length; i++) {
				SystemPan.roles[i].battleani = null;
				if (SystemPan.roles[i].spriteType != MySprite.SPTYPE_MAINROLE) {
					SystemPan.roles[i].visible = false;
				}
			}
			if (!isSpecialEnter())
				SystemPan.opState = SystemPan.OP_CHOOSEMENU;
			SystemPan.roleIndex = 0;
			SystemPan.infoText = null;
			SystemPan.index_curSkill = 0;
		} else if (gameAction == Canvas.KEY_STAR || gameAction == Canvas.KEY_POUND) {
			// Switching role resets the skill index to 0, so the index starts inside the new
			// role's skill array, and then reloads the skill animation for that role.
			SystemPan.roleIndex = operate_Item(gameAction, 2,
					SystemPan.roles.length, SystemPan.roleIndex);
			SystemPan.infoText = null;
			SystemPan.index_curSkill = 0;
			SceneCanvas.self.game.systemPan.loadSkillAv(SystemPan.roles[SystemPan.roleIndex]);
		} else {
			// Only LEFT/RIGHT move the skill index (actType 1); with 3 skills, RIGHT at index 2
			// wraps to 0. The animation is reloaded for every key that reaches here, even one that
			// left the index unchanged.
			SystemPan.index_curSkill = operate_Item(gameAction, 1,
					SystemPan.roles[SystemPan.roleIndex].skill.length,
					SystemPan.index_curSkill);
			SystemPan.infoText = null;
			SceneCanvas.self.game.systemPan.loadSkillAv(SystemPan.roles[SystemPan.roleIndex]);
		}

	}
	
	/**
	 * Combo page with two views. The combo list (view_tgcc_list) is where a combo and one of its
	 * slots are chosen. The popup (view_tgcc_setSkill) picks which skill fills the chosen slot.
	 */
	private static void logicOfTGCC(final int gameAction) {
		MyTools.updataOffSet();

        if(SystemPan.viewTag == SystemPan.view_tgcc_list){
			if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE){
				// The popup is built first and opens only if it has at least one entry. An empty
				// list shows a message and keeps the list view.
				SceneCanvas.self.game.systemPan.initTgccSetSkillPan();
				if(SceneCanvas.self.game.systemPan.pan_tgccSetSkill.getSize()>0){
					SystemPan.viewTag=SystemPan.view_tgcc_setSkill;
					SystemPan.infoText=null;
					SceneCanvas.self.game.systemPan.isShowPopUpBox=true;
				}else{
					SceneCanvas.self.showMeg("未习得技能", (byte)0, 0);
				}
				
			}else if(gameAction == Key.RIGHT_SOFT){
				// While isNoSetSkillOk() is true for the current combo, leaving the page,
				// switching role and switching combo are all refused with the same prompt. The
				// player therefore has to finish that combo first.
				if(SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].isNoSetSkillOk()){
					SceneCanvas.self.showMeg("请将该连技招式设置完", (byte)0, 0);
					return ;
				}
				for (byte i = 0; SystemPan.roles != null
						&& i < SystemPan.roles.length; i++) {
					SystemPan.roles[i].battleani = null;
					if (SystemPan.roles[i].spriteType != MySprite.SPTYPE_MAINROLE) {
						SystemPan.roles[i].visible = false;
					}
				}
				if (!isSpecialEnter())
					SystemPan.opState = SystemPan.OP_CHOOSEMENU;
				SystemPan.roleIndex = 0;
				SystemPan.infoText = null;
				SystemPan.index_tgcc = 0;
				SystemPan.index_tgccSkill = 0;
			}else if(gameAction == Canvas.KEY_STAR || gameAction == Canvas.KEY_POUND){
				if(SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].isNoSetSkillOk()){
					SceneCanvas.self.showMeg("请将该连技招式设置完", (byte)0, 0);
					return ;
				}
				// Changing role resets both the combo index and the slot index to 0, so they start
				// at the beginning of the new role's arrays.
				SystemPan.roleIndex = operate_Item(gameAction, 2,
						SystemPan.roles.length, SystemPan.roleIndex);
				SystemPan.infoText = null;
				SystemPan.index_tgcc = 0;
				SystemPan.index_tgccSkill = 0;
				SceneCanvas.self.game.systemPan.loadSkillAv(SystemPan.roles[SystemPan.roleIndex]);
			}else if(gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT){
				if(SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].isNoSetSkillOk()){
					SceneCanvas.self.showMeg("请将该连技招式设置完", (byte)0, 0);
					return ;
				}
				SystemPan.index_tgcc = operate_Item(gameAction, 1,
						SystemPan.roles[SystemPan.roleIndex].tgcc.length,
						SystemPan.index_tgcc);
				SystemPan.infoText = null;
				SystemPan.index_tgccSkill = 0;
				SceneCanvas.self.game.systemPan.loadSkillAv(SystemPan.roles[SystemPan.roleIndex]);
			}else{
				// Any other key moves the slot cursor with UP/DOWN (actType 3) across the combo's
				// skillCount slots.
				SystemPan.index_tgccSkill = operate_Item(gameAction, 3,
						SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillCount,
						SystemPan.index_tgccSkill);
			}
		}else if(SystemPan.viewTag == SystemPan.view_tgcc_setSkill){
			
			if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE){
				// skillNumArr is created on first use with one byte per slot. A 0 entry is what
				// the next-slot scan further down looks for.
				if(SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillNumArr==null){
					SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillNumArr=new byte[SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillCount];
				}
				byte oldSkillNum=0;
				byte newSkillNum=(byte) SceneCanvas.self.game.systemPan.pan_tgccSetSkill.getSelectedItemId();
				if(SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillNumArr !=null)
				    oldSkillNum=SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillNumArr[SystemPan.index_tgccSkill];
				boolean isTip=false;
				// Before the combo is first completed (isSeted false), every pick is written
				// directly. When the write makes isSetSkillOk() true, the combo is marked set, its
				// animation is reloaded and no next-slot hint is given.
				if(!SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].isSeted){
					SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillNumArr[SystemPan.index_tgccSkill] = newSkillNum;
					isTip=true;
					if(SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].isSetSkillOk()){
						isTip=false;
						SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].isSeted=true;
						SceneCanvas.self.game.systemPan.loadSkillAv(SystemPan.roles[SystemPan.roleIndex]);
					}
				}else{
					// Once the combo is set, replacing a filled slot with a different skill is
					// written immediately only when exp is 0. With exp above 0, a confirmation
					// (type 1, code 20) is shown instead and nothing is written here.
					if(oldSkillNum>0 && oldSkillNum!=newSkillNum){
						if(SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].exp>0){
							SceneCanvas.self.showMeg("新设置的招式与原来的不一样将会使该连技的熟练度清0，是否确定修改连技招式？（建议不修改）", (byte)1, 20);
						}else{
							SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillNumArr[SystemPan.index_tgccSkill] = newSkillNum;
							isTip=true;
							if(SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].isSetSkillOk()){
								SceneCanvas.self.game.systemPan.loadSkillAv(SystemPan.roles[SystemPan.roleIndex]);
							}
						}
					}else{
						SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillNumArr[SystemPan.index_tgccSkill] = newSkillNum;
						isTip=true;
						if(SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].isSetSkillOk()){
							SceneCanvas.self.game.systemPan.loadSkillAv(SystemPan.roles[SystemPan.roleIndex]);
						}
					}
				}
				// After a write, the cursor jumps to the first slot that is still 0 and an alert
				// asks for the next move; for slots [3,0,0] the cursor goes to index 1. If no slot
				// is 0, the cursor stays where it is.
				if(isTip){
					if(SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillNumArr !=null){
						for(byte i=0;i<SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillNumArr.length;i++){
							if(SystemPan.roles[SystemPan.roleIndex].tgcc[SystemPan.index_tgcc].skillNumArr[i]==0){
								SystemPan.index_tgccSkill=i;
								SceneCanvas.self.showAlert("设置下一招", true);
								break;
							}
						}
					}
				}
				
				// Whatever the outcome, the popup closes and the list view returns.
				SceneCanvas.self.game.systemPan.isShowPopUpBox=false;
				SystemPan.viewTag=SystemPan.view_tgcc_list;
				SystemPan.infoText=null;
			}else if(gameAction == Key.RIGHT_SOFT){
				SystemPan.viewTag=SystemPan.view_tgcc_list;
				SceneCanvas.self.game.systemPan.isShowPopUpBox=false;
				SystemPan.infoText=null;
			}else{
				// Other keys go to the popup's list for navigation.
				SceneCanvas.self.game.systemPan.pan_tgccSetSkill.itemAction(gameAction, true);
				SystemPan.infoText=null;
			}
		}
	}
	
	/**
	 * Equipment page. When operateItemArr is non-null, a floating action menu is open and takes
	 * every key. Otherwise the current view handles the key: the slot overview (view_equip), the
	 * bag list for one slot (view_equip_replacePan), or the detail built by initEquipHolePan
	 * (view_equip_replace_note).
	 */
	private static void logicOfEquip(final int gameAction) {
		MyTools.updataOffSet();
		/** 处理操作悬浮图标 */
		if (SystemPan.operateItemArr != null) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// Actions run only in the bag-list view. In every view the menu is then closed by
				// recoverOperateListData and the key is consumed.
				if(SystemPan.viewTag==SystemPan.view_equip_replacePan){
					/**进入了单个角色装备情况*/
					if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("信息")){
						SystemPan.infoText = null;
						SystemPan.scrollNoteText = null;
						
						// A null selection in the bag list stands for the item the role is wearing
						// in that slot, so the detail falls back to
						// roles[roleIndex].equip[equipIndex].
						Equip curBagEquip = SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSelectedItemEquip();
						if(curBagEquip==null){
							curBagEquip = SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex];
						}
						SystemPan.initEquipHolePan(curBagEquip);
						SystemPan.viewTag=SystemPan.view_equip_replace_note;
					}else if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("穿上")){
						// canUseOfEquip decides whether the item can be worn; on failure only a
						// message is shown.
						if(SceneCanvas.self.game.systemPan.canUseOfEquip()){
							SceneCanvas.self.game.systemPan.replaceEquipOfSms();
							SystemPan.infoText = null;
							SystemPan.scrollNoteText = null;
						}else{
							SceneCanvas.self.showMeg("抱歉，穿戴条件不够", (byte)0, 0);
						}
					}else if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("出售")){
						
						// The sale price comes from the same fallback of selection or worn item.
						// The confirmation is shown with type 1 and code 6, and this method does
						// not carry out the sale.
						Equip curBagEquip = SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSelectedItemEquip();
						short sellMoney;
						if(curBagEquip==null){
							sellMoney = SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex].price_Sell();
						}else{
							sellMoney = curBagEquip.price_Sell();
						}
						
						final String note = "出售该装备将获得银两"+sellMoney+"，"+"是否出售？";
						SceneCanvas.self.showMeg(note, (byte)1, 6);
					}else if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("脱下")){
						SceneCanvas.self.game.systemPan.unloadEquip();
					}
					
				}	
				SystemPan.recoverOperateListData();
				return;
			} else if (gameAction == Key.RIGHT_SOFT) {
				SystemPan.recoverOperateListData();
				return;
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				// UP/DOWN wrap through the menu entries; with 3 entries, DOWN at index 2 goes to
				// 0.
				SystemPan.operateChoosedIndex = operate_Item(gameAction, 3, SystemPan.operateItemArr.length, SystemPan.operateChoosedIndex);
			}

			return;
		}

		if (SystemPan.viewTag == SystemPan.view_equip) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// A slot counts as worn only if its Equip is non-null and its number is above 0. A
				// worn slot always opens the bag list. An empty slot opens it only when the bag
				// holds a matching item; otherwise an alert names the slot type.
				if(SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex]!=null
						&&
						SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex].number>0){
					/**选择的是已经装备中的装备*/
					SystemPan.infoText=null;
					SystemPan.scrollNoteText = null;
					SceneCanvas.self.game.systemPan.initBagEquipPan();
					SystemPan.viewTag=SystemPan.view_equip_replacePan;
				}else{
					SceneCanvas.self.game.systemPan.initBagEquipPan();
					if(SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSize()<=0){
						SceneCanvas.self.showAlert("包中无适用"+Equip.equipTypeNames[SceneCanvas.self.game.systemPan.equipIndex], true);
					}else{
						/**选择的是包中的装备*/
						SystemPan.infoText=null;
						SystemPan.scrollNoteText = null;
						SystemPan.viewTag=SystemPan.view_equip_replacePan;
					}
				}
			}else if (gameAction == Key.RIGHT_SOFT) {
				// equipIndex is reset only when the board stays open, because isSpecialEnter may
				// have set game.systemPan to null.
				if (!isSpecialEnter()){
					SystemPan.opState = SystemPan.OP_CHOOSEMENU;
					SceneCanvas.self.game.systemPan.equipIndex=0;
				}
				SystemPan.roleIndex = 0;
				SystemPan.recoverOperateListData();
				SystemPan.infoText = null;
				SystemPan.scrollNoteText = null;
			}else if (gameAction != Canvas.UP &&gameAction != Canvas.DOWN) {
				// Keys other than UP/DOWN reach operate_Item with actType 2, so only STAR/POUND
				// switch role and every other key leaves roleIndex as it was.
				SystemPan.roleIndex = operate_Item(gameAction, 2, SystemPan.roles.length, SystemPan.roleIndex);
				SystemPan.infoText = null;
				SystemPan.scrollNoteText = null;
			}else {
				/**角色装备集合的选择*/
				SceneCanvas.self.game.systemPan.equipIndex=operate_Item(gameAction, 3, Equip.equipTypeNames.length, SceneCanvas.self.game.systemPan.equipIndex);
			}
		}else if(SystemPan.viewTag==SystemPan.view_equip_replace_note){
			if (gameAction == Key.RIGHT_SOFT) {
				SystemPan.viewTag = SystemPan.view_equip_replacePan;
				SystemPan.infoText=null;
				SystemPan.scrollNoteText = null;
			}else if(gameAction==Canvas.UP || gameAction==Canvas.DOWN){
				SystemPan.equipHolePan.itemAction(gameAction,true);
			}
		}else if(SystemPan.viewTag==SystemPan.view_equip_replacePan){
			if (gameAction == Key.RIGHT_SOFT) {
				SystemPan.viewTag = SystemPan.view_equip;
				SystemPan.infoText=null;
				SystemPan.scrollNoteText = null;
			}else if(gameAction==Canvas.UP || gameAction==Canvas.DOWN){
				SystemPan.infoText=null;
				SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].itemAction(gameAction,true);
			}else if(gameAction==Canvas.KEY_NUM0){
				/**切换排序方式*/
				SceneCanvas.self.game.systemPan.sortType=operate_Item(Canvas.DOWN, 3, 7, SceneCanvas.self.game.systemPan.sortType);
				// The line above stepped sortType forward through 7 orders: it passes Canvas.DOWN
				// with actType 3, so 6 wraps to 0. The bag list is now rebuilt in the new order,
				// and the alert takes the order's name from MySprite.PR_NAME.
				SceneCanvas.self.game.systemPan.initBagEquipPan();
				SystemPan.infoText=null;
				SceneCanvas.self.showAlert("按“"+MySprite.PR_NAME[SceneCanvas.self.game.systemPan.sortType]+"”排序完成", true);
			}else if((gameAction==Key.LEFT_SOFT || gameAction==Canvas.FIRE)){
				// With an empty list nothing opens. Otherwise the menu depends on the selection: a
				// null entry (the worn item) offers taking it off, and any other entry offers
				// wearing it. Info and sale are offered in both cases.
				if(SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSize()<=0){
					return ;
				}
				
				if(SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSelectedItemEquip()==null){
					SystemPan.operateItemArr = new String[] {"脱下", "信息", "出售"};
				}else{
					SystemPan.operateItemArr = new String[] {"穿上", "信息", "出售"}; 
				}
			}else{
				// For the remaining keys, STAR/POUND change role and the bag list is rebuilt for
				// the new role's slot.
				SystemPan.roleIndex = operate_Item(gameAction, 2, SystemPan.roles.length, SystemPan.roleIndex);
				SceneCanvas.self.game.systemPan.initBagEquipPan();
				SystemPan.infoText = null;
				SystemPan.scrollNoteText = null;
			}
		}
	}

	/**
	 * Setup page. Every view below needs listPan to be present and non-empty, so with no list
	 * every key is ignored, including in the save, load, help and settings views.
	 */
	private static void logicOfSys(final int gameAction) {
		if (SystemPan.listPan == null
				|| SystemPan.listPan.getSize() <= 0) {
			return;
		}

		if (SystemPan.viewTag == SystemPan.view_setup_normal) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// Entries are matched by their displayed name. The money, service, shop and gift
				// entries are refused with an alert while Game.inHeadLeader is set.
				if (SystemPan.listPan.getSelectedItemName().equals("购买银两")) {
					
					/**检查是否在新手指导过程中*/
					if(Game.inHeadLeader){
						SceneCanvas.self.showAlert("暂不能进入", true);
						return;
					}
					
					if (SceneCanvas.self.game.buymoney == null) {
						SceneCanvas.self.game.buymoney = new BuyMoney();
					}
					SceneCanvas.self.game.buymoney.init();
				} else if (SystemPan.listPan.getSelectedItemName().equals("超值服务")) {
					
					/**检查是否在新手指导过程中*/
					if(Game.inHeadLeader){
						SceneCanvas.self.showAlert("暂不能进入", true);
						return;
					}
					
					// Opening a service list replaces game.smsPan with a new panel loaded from a
					// data file and sets gameState to 6. The system board is not closed here.
					SceneCanvas.self.game.smsPan = new SmsPan();
					SceneCanvas.self.game.smsPan.titel = "超值服务";
					SceneCanvas.self.game.smsPan.readData("/data/smsmenu.txt");
					SceneCanvas.self.game.gameState = 6;
				} else if (SystemPan.listPan.getSelectedItemName().equals("随身商店") || SystemPan.listPan.getSelectedItemName().equals("藏经阁")) {
					
					/**检查是否在新手指导过程中*/
					if(Game.inHeadLeader){
						SceneCanvas.self.showAlert("暂不能进入", true);
						return;
					}
					
					// Both the 随身商店 entry and the 藏经阁 entry open the same list, titled 藏经阁, from
					// buybymoney.txt.
					SceneCanvas.self.game.smsPan = new SmsPan();
					SceneCanvas.self.game.smsPan.titel = "藏经阁";
					SceneCanvas.self.game.smsPan.readData("/data/buybymoney.txt");
					SceneCanvas.self.game.gameState = 6;
				} else if (SystemPan.listPan.getSelectedItemName().equals("礼包奖励")) {
					
					/**检查是否在新手指导过程中*/
					if(Game.inHeadLeader){
						SceneCanvas.self.showAlert("暂不能进入", true);
						return;
					}
					
					
					SceneCanvas.self.game.gift = new Gift();
					SceneCanvas.self.game.gift.init();

				} else if (SystemPan.listPan.getSelectedItemName().equals("储存记录")) {
					// Saving is refused in the special scene. Loading below has no such check and
					// resets inSpecialScene after a successful load.
					if(Game.inSpecialScene){
						SceneCanvas.self.showMeg("在家园中不能存档", (byte)0, 0);
						return ;
					}
					// When thumbnails are in use but not yet loaded, the save-slot info is read
					// before the slot list is shown. Both save and load start at slot 0.
					if(GameData.useThumbRgb && GameData.thumbRgb==null){
						GameData.updateRmsInfo();
					}
					SceneCanvas.self.game.systemPan.saveIndex = 0;
					SystemPan.viewTag = SystemPan.view_setup_save;
				}else if (SystemPan.listPan.getSelectedItemName().equals("读取记录")) {
					if(GameData.useThumbRgb && GameData.thumbRgb==null){
						GameData.updateRmsInfo();
					}
					SceneCanvas.self.game.systemPan.saveIndex = 0;
					SystemPan.viewTag = SystemPan.view_setup_load;
				}else if (SystemPan.listPan.getSelectedItemName().equals("游戏设置")) {
					SystemPan.viewTag = SystemPan.view_game_set;
				}else if (SystemPan.listPan.getSelectedItemName().equals("游戏帮助")) {
					SceneCanvas.self.game.systemPan.readHelpData();
					SystemPan.viewTag = SystemPan.view_setup_helpItem;
				}else if (SystemPan.listPan.getSelectedItemName().equals("返回标题")) {
					/**提示是否需要跳回标题*/
					SceneCanvas.self.showMeg("确定返回到标题？", (byte)1, 18);
				}else if(SystemPan.listPan.getSelectedItemName().equals("积分")){
					SceneCanvas.self.showMeg("当前积分："+GameData.getScoreTotal(), (byte)0, 0);
				}
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				SystemPan.listPan.itemAction(gameAction, true);
			} else if (gameAction == Key.RIGHT_SOFT) {
				// Right soft drops the list. If the page was reached directly through the right
				// soft key (isRightKeySys), the whole board closes; otherwise it goes back to the
				// top menu.
				SystemPan.listPan = null;
				SystemPan.isShowShop = false;
				if (isRightKeySys) {
					isRightKeySys = false;
					SystemPan.viewTag = 0;
					closeSystemBoard();
				} else {
					SystemPan.opState = SystemPan.OP_CHOOSEMENU;
				}
			}

		} else if (SystemPan.viewTag == SystemPan.view_setup_save
				|| SystemPan.viewTag == SystemPan.view_setup_load) {
			// UP and DOWN wrap over the slots in GameData.rmsStoreNames: with 3 slots, UP at 0
			// goes to 2 and DOWN at 2 goes to 0.
			if (gameAction == Canvas.UP) {
				if(SceneCanvas.self.game.systemPan.saveIndex>0){
					SceneCanvas.self.game.systemPan.saveIndex--;
				}else{
					/**到最后一个*/
					SceneCanvas.self.game.systemPan.saveIndex=(byte) (GameData.rmsStoreNames.length -1);
				}
			} else if (gameAction == Canvas.DOWN) {
				if(SceneCanvas.self.game.systemPan.saveIndex < GameData.rmsStoreNames.length-1){
					SceneCanvas.self.game.systemPan.saveIndex++;
				}else{
					/**到第一个*/
					SceneCanvas.self.game.systemPan.saveIndex=0;
				}
			}else if (gameAction == Key.RIGHT_SOFT) {
				// Right soft leaves only while no save is running.
				if(SceneCanvas.self.game.systemPan.loading==null) {
					SystemPan.viewTag = SystemPan.view_setup_normal;
				}
			}else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				final byte storeIndex = SceneCanvas.self.game.systemPan.saveIndex;	
				if(SystemPan.viewTag == SystemPan.view_setup_save){
					
					// Slot 0 can always be written. Higher slots need SmsPan.buy_save; without it,
					// a purchase prompt is raised instead of saving.
					if(!SmsPan.buy_save && storeIndex>0){
						/**提示购买附加存档*/
						
						SceneCanvas.self.game.externalSms(SmsPan.smsAllType[20][0], "该存档为附加存档，是否开启全部附加存档？", 2000, 0, (byte)1, (byte)2);
					}else{
						// A new Loading of type 1 is started for the slot only if none is running.
						// While it exists, keyPressed ignores every key at its first check.
						if(SceneCanvas.self.game.systemPan.loading==null){
							SceneCanvas.self.game.systemPan.loading=new Loading();
							if(SceneCanvas.self.game.systemPan.loading!=null){
								SceneCanvas.self.game.systemPan.loading.type=1;
								SceneCanvas.self.game.systemPan.loading.rmsIndex=storeIndex;
								SceneCanvas.self.game.systemPan.loading.start();
							}
						}
					}
				}else if(SystemPan.viewTag == SystemPan.view_setup_load){
					// Loading needs a non-null rmsInfo entry for the slot. Game data is then
					// cleared and Main continues from that slot.
					if(GameData.rmsInfo!=null && GameData.rmsInfo[storeIndex] != null){
						GameData.clearAllData();
						Main.self.iscontinueGame = true;
						Main.self.loadIndex = storeIndex;
						Main.self.continueGame();
						Game.inSpecialScene=false;
					}else {
						SceneCanvas.self.showAlert("没有存档数据", true);
					}
				}
			}
		} else if (SystemPan.viewTag == SystemPan.view_setup_helpItem) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				SystemPan.viewTag = SystemPan.view_setup_help;
			}else if(gameAction == Key.RIGHT_SOFT){
				// Going back from the help topics rebuilds listPan from setupMenu before returning
				// to the normal setup view.
				SystemPan.initSelecteList(SceneCanvas.self.game.systemPan.setupMenu, true, true);
				SystemPan.viewTag = SystemPan.view_setup_normal;
			}else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				SystemPan.listPan.itemAction(gameAction,true);
			}
		} else if (SystemPan.viewTag == SystemPan.view_setup_help) {
			if (gameAction == Key.RIGHT_SOFT) {
				SystemPan.viewTag = SystemPan.view_setup_helpItem;
				// helpText is cleared when going back to the topics. While a page is shown, other
				// keys page it only if it exists.
				SceneCanvas.self.game.systemPan.helpText = null;
			}else{
				if(SceneCanvas.self.game.systemPan.helpText!=null){
					SceneCanvas.self.game.systemPan.helpText.upDownByPage(gameAction);
				}
			}
		} else if (SystemPan.viewTag == SystemPan.view_game_set) {
			if (gameAction == Key.RIGHT_SOFT) {
				SystemPan.viewTag = SystemPan.view_setup_normal;
				// Leaving settings clears Menu.curH and Menu.objH; every other key goes to
				// Menu.logicOfSetMusic.
				Menu.curH = null;
				Menu.objH = null;
			} else {
				Menu.logicOfSetMusic(gameAction);
			}

		}
	}

	/**
	 * Animal page, following the skill page pattern: right soft leaves, STAR/POUND switch role and
	 * reset index_animal to 0, and LEFT/RIGHT step through the role's animal array. Every key that
	 * does not leave reloads the current animal animation.
	 */
	private static void logicOfAnimal(final int gameAction) {
		MyTools.updataOffSet();
		if (gameAction == Key.RIGHT_SOFT) {

			if (!isSpecialEnter())
				SystemPan.opState = SystemPan.OP_CHOOSEMENU;
			SystemPan.roleIndex = 0;
			SystemPan.infoText = null;
			SystemPan.index_animal = 0;
		} else if (gameAction == Canvas.KEY_STAR || gameAction == Canvas.KEY_POUND) {
			SystemPan.roleIndex = operate_Item(gameAction, 2,
					SystemPan.roles.length, SystemPan.roleIndex);
			SystemPan.infoText = null;
			SystemPan.index_animal = 0;
			SceneCanvas.self.game.systemPan.loadCurAnimalAni();
		} else {
			SystemPan.index_animal = operate_Item(gameAction, 1,
					SystemPan.roles[SystemPan.roleIndex].animal.length,
					SystemPan.index_animal);
			SystemPan.infoText = null;
			SceneCanvas.self.game.systemPan.loadCurAnimalAni();
		}

	}

	/**
	 * Bag page. As on the equipment page, a non-null operateItemArr means an action menu is open
	 * and it takes every key. Otherwise view_goods_type_choose picks a category, three list views
	 * browse items, equipment and special items, and two choose-role views pick who receives an
	 * item or an equipment.
	 */
	private static void logicOfGoods(final int gameAction) {
		/** 处理操作悬浮图标 */
		MyTools.updataOffSet();
		if (SystemPan.operateItemArr != null) {

			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				if(SystemPan.viewTag==SystemPan.view_goods_equip){
					/**进入了包裹内的装备情况*/
					if (SceneCanvas.self.game.systemPan.goodsEquipPans != null) {
						final Equip curEquip = SceneCanvas.self.game.systemPan.goodsEquipPans.getSelectedItemEquip();
						if (curEquip != null) {
							if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("装备")) {
								// Equipping starts with lastUseObjectIndex as the single target.
								// equipIndex comes from the 1-based equipment position, so
								// getEqPos() 3 gives slot 2.
								SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[]{
										SystemPan.lastUseObjectIndex
								};
								SystemPan.useItemChooseRoleIndex = 0;
								/**初始化角色装备集合*/
								SceneCanvas.self.game.systemPan.equipIndex = (byte) (curEquip.getEqPos()-1);
								SystemPan.infoText = null;
								SystemPan.scrollNoteText = null;
								SystemPan.viewTag =SystemPan.view_goods_choose_role_equip;
							}else if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("出售")){
			    				final short sellMoney = curEquip.price_Sell();
								final String note = "出售该装备将获得银两"+sellMoney+"，"+"是否出售？";
								SceneCanvas.self.showMeg(note, (byte)1, 3);
							}
						}
					}
				}else if(SystemPan.viewTag==SystemPan.view_goods_item){
					/**进入了药品、功能性道具情况*/
					if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("使用")){
						// The item number is mapped to its table index; a negative index leaves
						// everything unchanged.
						final short index = Item.getItemNumberIndex(SceneCanvas.self.game.systemPan.itemPans.getSelectedGoods().number);
						if(index>=0){
							final byte itemType = Item.itemType[index];
						    // Type 1 with range 1 targets one role, starting at
						    // lastUseObjectIndex. Any other range targets every role, with
						    // targetRoleIndex = {0,1,...,n-1} for n roles. Type 2 always targets
						    // the single role.
						    if(itemType==1){
						    	/**选择单个目标*/
						    	if(Item.getRange(SceneCanvas.self.game.systemPan.itemPans.getSelectedGoods().number)==1){
						    		SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[]{
						    				SystemPan.lastUseObjectIndex
						    		};
						    	}else{
						    		SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[SystemPan.roles.length];
						    		for(int i=0;i<SceneCanvas.self.game.systemPan.targetRoleIndex.length;i++){
						    			SceneCanvas.self.game.systemPan.targetRoleIndex[i]=(byte)i;
						    		}
						    	}
						    }else if(itemType==2){
						    	/**不选择目标直接对主角使用*/
						    	SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[]{
					    				SystemPan.lastUseObjectIndex
					    		};
						    }
							SystemPan.useItemChooseRoleIndex = 0;
							SystemPan.scrollNoteText = null;
							SystemPan.viewTag=SystemPan.view_goods_choose_role_item;
						}
					}else if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("出售")){
						final short itemNumber = SceneCanvas.self.game.systemPan.itemPans.getSelectedGoods().number;
						final short index = Item.getItemNumberIndex(itemNumber);
						if(index>=0){
							// A sale is offered only for a positive unit price. The total shown is
							// the price times the count held, e.g. 15 each times 4 gives 60. The
							// confirmation uses type 1 and code 3.
							final short price=SceneCanvas.self.game.systemPan.itemPans.getSelectedGoods().getPrice_Sell();
							if(price>0){
								final int cuont = Item.getItemCount(itemNumber);
								final String note = "出售该道具获取银两"+price*cuont+"，"+"是否出售？";
								SceneCanvas.self.showMeg(note, (byte)1, 3);
							}
						}
			    	}
				}
				// The menu closes after every confirm, whether or not an action ran.
				SystemPan.recoverOperateListData();
			} else if (gameAction == Key.RIGHT_SOFT) {
				SystemPan.recoverOperateListData();
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				/**上下键选择*/
				SystemPan.operateChoosedIndex = operate_Item(gameAction, 3, SystemPan.operateItemArr.length,
						SystemPan.operateChoosedIndex);
			}

			return;
		}
		if (SystemPan.viewTag == SystemPan.view_goods_type_choose) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				SystemPan.infoText=null;
				SystemPan.scrollNoteText = null;
				/** 包含道具和装备 */
				if (SceneCanvas.self.game.systemPan.goodsTypeChooseIndex == SystemPan.goods_Type_Item) {
					// Each category opens only if its list is non-empty, and showSelect turns on
					// that list's cursor.
					if (SceneCanvas.self.game.systemPan.itemPans.getSize() > 0) {
						SceneCanvas.self.game.systemPan.itemPans.showSelect = true;
						SystemPan.viewTag = SystemPan.view_goods_item;
					}else{
						SceneCanvas.self.showAlert("包中无道具", true);
					}

				} else if (SceneCanvas.self.game.systemPan.goodsTypeChooseIndex == SystemPan.goods_Type_Equip) {
					if (SceneCanvas.self.game.systemPan.goodsEquipPans.getSize() > 0) {
						SceneCanvas.self.game.systemPan.goodsEquipPans.showSelect = true;
						SystemPan.viewTag = SystemPan.view_goods_equip;
					}else{
						SceneCanvas.self.showAlert("包中无装备", true);
					}

				} else if (SceneCanvas.self.game.systemPan.goodsTypeChooseIndex == SystemPan.goods_Type_special) {
					if (SceneCanvas.self.game.systemPan.specialPans.getSize() > 0) {
						SceneCanvas.self.game.systemPan.specialPans.showSelect = true;
						SystemPan.viewTag = SystemPan.view_goods_special;
					}else{
						SceneCanvas.self.showAlert("包中无道具", true);
					}

				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				// The lists are dropped and the category reset only when the board stays open,
				// because isSpecialEnter may have nulled game.systemPan.
				if (!isSpecialEnter()) {
					SystemPan.opState = SystemPan.OP_CHOOSEMENU;
					SceneCanvas.self.game.systemPan.itemPans = null;
					SceneCanvas.self.game.systemPan.goodsEquipPans = null;
					SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = SystemPan.goods_Type_Item;
				}
				SystemPan.infoText = null;
				SystemPan.recoverOperateListData();
			} else {
				SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = operate_Item(
						gameAction, 1,
						SceneCanvas.self.game.systemPan.goodsTopList.length,
						SceneCanvas.self.game.systemPan.goodsTypeChooseIndex);
			}
		} else if (SystemPan.viewTag == SystemPan.view_goods_equip) {
			/** 选择装备 */
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				if(SceneCanvas.self.game.systemPan.goodsEquipPans!=null
						&& SceneCanvas.self.game.systemPan.goodsEquipPans.getSize()>0){
					// Equipment gets its two-entry menu only when a selection exists.
					final Equip selectEquip = SceneCanvas.self.game.systemPan.goodsEquipPans.getSelectedItemEquip();
					if(selectEquip!=null){
						SystemPan.operateItemArr = new String[]{"装备","出售"};
						SystemPan.operateChoosedIndex=0;
					}
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				SystemPan.recoverOperateListData();
				SceneCanvas.self.game.systemPan.goodsEquipPans.showSelect = false;
				SystemPan.viewTag = SystemPan.view_goods_type_choose;
				SystemPan.infoText = null;
				SystemPan.scrollNoteText = null;
			} else {
				SceneCanvas.self.game.systemPan.goodsEquipPans.itemAction(
						gameAction, true);
				SystemPan.infoText = null;
			}
		} else if (SystemPan.viewTag == SystemPan.view_goods_item) {
			/** 选择道具 */
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				if(SceneCanvas.self.game.systemPan.itemPans!=null && SceneCanvas.self.game.systemPan.itemPans.getSize()>0){
					final short number = SceneCanvas.self.game.systemPan.itemPans.getSelectedGoods().number;
					final short index = Item.getItemNumberIndex(number);
					if(index>=0){
						// Types 1, 2 and 5 can be used or sold, and types 3 and 6 can only be
						// sold. Any other type opens no menu.
						final byte type = Item.itemType[index];
						if(type==1 || type==2 || type==5){
							SystemPan.operateItemArr = new String[]{"使用","出售"};
						}else if(type==3 || type==6){
							SystemPan.operateItemArr = new String[]{"出售"};
						}
					}
				}
				// The menu cursor is reset even when no menu was opened.
				SystemPan.operateChoosedIndex=0;
			} else if (gameAction == Key.RIGHT_SOFT) {
				SystemPan.recoverOperateListData();
				SceneCanvas.self.game.systemPan.itemPans.showSelect = false;
				SystemPan.viewTag = SystemPan.view_goods_type_choose;
				SystemPan.infoText = null;
				SystemPan.scrollNoteText = null;
			} else {
				SceneCanvas.self.game.systemPan.itemPans.itemAction(gameAction,
						true);
				SystemPan.infoText = null;
			}
		} else if (SystemPan.viewTag == SystemPan.view_goods_special) {

			/** 选择特殊道具 */
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				SystemPan.operateChoosedIndex=0;
			} else if (gameAction == Key.RIGHT_SOFT) {
				SystemPan.recoverOperateListData();
				SceneCanvas.self.game.systemPan.specialPans.showSelect = false;
				SystemPan.viewTag = SystemPan.view_goods_type_choose;
				SystemPan.infoText = null;
				SystemPan.scrollNoteText = null;
			} else {
					SceneCanvas.self.game.systemPan.specialPans.itemAction(gameAction, true);
					SystemPan.infoText=null;
			}
		} else if (SystemPan.viewTag == SystemPan.view_goods_choose_role_item || SystemPan.viewTag == SystemPan.view_goods_choose_role_equip) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				if (SystemPan.viewTag == SystemPan.view_goods_choose_role_item) {
					/** 使用道具 */
					final MySprite[] ros = SceneCanvas.self.game.systemPan.getTargetOfItem();
					if (ros != null) {
						final int curNumber = SceneCanvas.self.game.systemPan.itemPans.getSelectedGoods().number;
						
						// isAllowUseItem returns null when the item may be used. It returns an
						// empty string when it may not and nothing is to be shown, and otherwise a
						// message to show.
						final String isAllowNote = GameData.isAllowUseItem(ros, curNumber);
						
						if (isAllowNote != null) {
							if(!isAllowNote.equals("")){
								SceneCanvas.self.showMeg(isAllowNote,(byte)0,0);
							}
						} else {
							/** 允许使用道具 */
							GameData.useItem(ros, curNumber);
							// After use, the item list is rebuilt and returnGoodsState leaves the
							// role selection.
							SceneCanvas.self.game.systemPan.initItemPan();
							SceneCanvas.self.game.systemPan.returnGoodsState();
						}

					}
				} else if (SystemPan.viewTag == SystemPan.view_goods_choose_role_equip) {
					/** 选择角色使用装备 */
					if(SceneCanvas.self.game.systemPan.goodsEquipPans!=null){
						final Equip curEquip = SceneCanvas.self.game.systemPan.goodsEquipPans.getSelectedItemEquip();
						
						if(curEquip!=null){
							// Equipment tied to one role (roleId above 0) is refused for a
							// different target, and the message names the role it fits. If that
							// role id has no index, the check falls through to the general wear
							// test.
							final short roleId = curEquip.getEquipFitRoleId();
							if(roleId > 0 && roleId != SystemPan.roles[SceneCanvas.self.game.systemPan.targetRoleIndex[0]].id){
								final short index = 
									GameData.getRoleNumberIndex(roleId);
								if(index >= 0){
									SceneCanvas.self.showMeg("该装备仅适用于："+GameData.roleNames[index],(byte)0,0);
									return ;
								}
							}
						}
					}
					
					if (SceneCanvas.self.game.systemPan.isCanUseOfGoodsEquip()) {
						SceneCanvas.self.game.systemPan.replaceGoodsEquip();
						SceneCanvas.self.game.systemPan.returnGoodsState();
					} else {
						SceneCanvas.self.showMeg("抱歉，穿戴条件不够",(byte)0,0);
					}
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				SceneCanvas.self.game.systemPan.returnGoodsState();
			} else {
				// A single target moves through the roles with STAR/POUND. With several targets
				// only useItemChooseRoleIndex moves, and the target list stays as it is.
				if(SceneCanvas.self.game.systemPan.targetRoleIndex != null
						&& SceneCanvas.self.game.systemPan.targetRoleIndex.length==1){
					SceneCanvas.self.game.systemPan.targetRoleIndex[0] = operate_Item(gameAction, 2, SystemPan.roles.length,
							SceneCanvas.self.game.systemPan.targetRoleIndex[0]);
				}else{
					SystemPan.useItemChooseRoleIndex = operate_Item(gameAction, 2, SystemPan.roles.length,
							SystemPan.useItemChooseRoleIndex);
				}
				SystemPan.infoText = null;
				SystemPan.scrollNoteText = null;
			}
		}
	}

	/**
	 * Task and success pages: type 0 serves OP_TASK_VIEW and type 1 serves OP_success. In the list
	 * view, left soft or FIRE opens view_taskConfirm when taskPan exists, UP/DOWN move in taskPan,
	 * right soft leaves, and LEFT/RIGHT cycle the category.
	 */
	private static void logicOfSuccess(int gameAction, int type) {

		if (SystemPan.viewTag == SystemPan.view_taskView) {

			if ((gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE)) {
				if (SceneCanvas.self.game.systemPan.taskPan != null) {
					SystemPan.viewTag = SystemPan.view_taskConfirm;
				} else {
					SceneCanvas.self.showAlert("无任务", true);
				}
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				if (SceneCanvas.self.game.systemPan.taskPan != null) {
					SceneCanvas.self.game.systemPan.taskPan.itemAction(gameAction, true);
				}
				SystemPan.infoText = null;
			} else if (gameAction == Key.RIGHT_SOFT) {
				if (!isSpecialEnter())
					SystemPan.opState = SystemPan.OP_CHOOSEMENU;
				SystemPan.infoText = null;
			} else {
				if(type == 1){
					// Type 1 cycles taskTypeIndex over 3 categories and type 0 over 2, and the
					// task list is rebuilt for the new category. Other keys also rebuild it, even
					// though the index is unchanged.
					SystemPan.taskTypeIndex = operate_Item(gameAction, 1, 3, SystemPan.taskTypeIndex);
					SceneCanvas.self.game.systemPan.initTaskPan(1);
				}else{
					SystemPan.taskTypeIndex = operate_Item(gameAction, 1, 2, SystemPan.taskTypeIndex);
					SceneCanvas.self.game.systemPan.initTaskPan(0);
				}
				SystemPan.infoText = null;
			}

		}else{
			// Any view other than the list is the detail view: right soft goes back, and UP/DOWN
			// page through infoText.
			if(gameAction == Key.RIGHT_SOFT){
				SystemPan.viewTag = SystemPan.view_taskView;
			}else if(gameAction == Canvas.UP || gameAction == Canvas.DOWN){
				SystemPan.infoText.upDownByPage(gameAction);
			}
		}
	}

	/**
	 * Point allocation. numArr1_addPoint holds the points given to each of 5 entries
	 * (index_addPoint 0..4), and getNumArr2_addPoint refreshes numArr2_addPoint from it. Left soft
	 * or FIRE commits through addPointForRole when at least one point is allocated.
	 */
	private static void logicOfAddSomePoints(int gameAction){
	if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE){
		if(SceneCanvas.self.game.systemPan.getAddPiont()>0){
			SceneCanvas.self.game.systemPan.addPointForRole();	
		}else{
			SceneCanvas.self.showMeg("请触摸左右图标加减修为点", (byte)0, 0);
		}	
		
		
	}else if(gameAction == Key.RIGHT_SOFT){
		// Right soft goes back to the status page and drops the allocation that was not committed.
		SystemPan.opState = SystemPan.OP_STATUS_VIEW;
		SystemPan.scrollNoteText=null;
		SystemPan.numArr2_addPoint=null;
		SystemPan.numArr1_addPoint=null;
	}else if(gameAction == Canvas.UP || gameAction == Canvas.DOWN){
		SystemPan.index_addPoint=operate_Item(gameAction, 3, 5, SystemPan.index_addPoint);
	
		
	
	}else if(gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT){
		if (gameAction == Canvas.LEFT){
			//触屏减点
			if(SystemPan.numArr1_addPoint==null){
				// Both arrays are created on the first change, with 5 and 7 entries.
				SystemPan.numArr1_addPoint=new int[5];
				SystemPan.numArr2_addPoint=new int[7];
			}
			
			
			// A count never goes below 0.
			if(SystemPan.numArr1_addPoint[SystemPan.index_addPoint]>0){
				SystemPan.numArr1_addPoint[SystemPan.index_addPoint]--;
				SceneCanvas.self.game.systemPan.getNumArr2_addPoint();
			}
			
			}
			else{
				//触屏加点
				if(SystemPan.numArr1_addPoint==null){
					SystemPan.numArr1_addPoint=new int[5];
					SystemPan.numArr2_addPoint=new int[7];
				}
			// A point is added only while the allocated total is below the role's statusData[29].
			// With statusData[29] = 4 and 4 points already spread, RIGHT does nothing.
			if(SceneCanvas.self.game.systemPan.getAddPiont() < SystemPan.roles[SystemPan.roleIndex].statusData[29]){
				SystemPan.numArr1_addPoint[SystemPan.index_addPoint]++;
			
				SceneCanvas.self.game.systemPan.getNumArr2_addPoint();
				
			}
				
			
			}
		
		}else{
			// Switching role discards the allocation in progress.
			SystemPan.roleIndex = operate_Item(gameAction, 2, SystemPan.roles.length, SystemPan.roleIndex);
			SystemPan.scrollNoteText=null;
			SystemPan.numArr2_addPoint=null;
			SystemPan.numArr1_addPoint=null;
		}
	}

	/**
	 * Steps a list index with wrap-around. actType picks which keys move it: 1 for LEFT/RIGHT, 2
	 * for STAR/POUND, 3 for UP/DOWN; any other key returns curIndex unchanged. With itemCount 4,
	 * stepping back from 0 gives 3 and stepping forward from 3 gives 0. The result is a byte, and
	 * an itemCount of 0 gives -1 when stepping back.
	 */
	public static byte operate_Item(final int gameAction,
			final int actType, final int itemCount, byte curIndex) {
		if ((gameAction == Canvas.LEFT && actType == 1)
				|| (gameAction == Canvas.KEY_STAR && actType == 2)
				|| (gameAction == Canvas.UP && actType == 3)) {
			curIndex--;
			if (curIndex < 0) {
				curIndex = (byte) (itemCount - 1);
			}
		} else if ((gameAction == Canvas.RIGHT && actType == 1)
				|| (gameAction == Canvas.KEY_POUND && actType == 2)
				|| (gameAction == Canvas.DOWN && actType == 3)) {
			curIndex++;
			if (curIndex > itemCount - 1) {
				curIndex = 0;
			}
		}
		return curIndex;
	}

	/**
	 * Decides whether leaving a sub-page closes the whole board. If the board was opened by a
	 * hotkey or by an event, it closes it and clears the hotkey flag. For an event it also clears
	 * that flag and advances the script with nextScript(0, 24). It then returns true, so the
	 * caller skips going back to OP_CHOOSEMENU. Otherwise it returns false and changes nothing.
	 */
	private static boolean isSpecialEnter() {
		boolean result = false;
		if (isHotKeysEnter || SceneCanvas.self.game.eventManager.isEventEnterSystemPan) {
			if (closeSystemBoard()) {
				isHotKeysEnter = false;
				if(SceneCanvas.self.game.eventManager.isEventEnterSystemPan){
					SceneCanvas.self.game.eventManager.isEventEnterSystemPan=false;
					SceneCanvas.self.game.eventManager.nextScript(0,24);
				}
			}

			result = true;
		}

		return result;
	}	
}
