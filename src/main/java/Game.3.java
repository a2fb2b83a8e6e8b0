import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game {

	// 系统状态
	byte gameState;

	byte state;// 游戏界面逻辑

	short offSenceX, offSenceY;

	Map map;

	boolean cityShock;

	byte mapYOffset;

	private byte bossFlashCounter; // Boss 闪烁剩余次数

	private MySprite flashBoss;

	private boolean showBossFlash;

	private EcEffect eceBoss;

	Animate chatani;

	Animate battleAni;

	Animate loadAni;

	Animate av_jump;

	Battle battle;

	int sceneBgCor;

	boolean blankScreen;

	boolean blankScreen_continue;

	long blankScreenStartTime;

	long blankScreenTime = 1500;

	String blankScreenStr;

	FadeEffect fadeeffect;

	SpriteLayer spriteLayer;

	MyLayerManager emotionLayer;

	Chat chatBoard;

	SystemPan systemPan;

	SmsPan smsPan;

	Gift gift;

	Shop shop;

	UpEquip upequip;

	Chapter chapter;

	EventManager eventManager;

	// 地图宽高
	short groundWidth, groundHeight;

	Image img_back, img_bgFrame;

	boolean inChating;

	short[] loadSpriteData;

	BuyMoney buymoney;

	boolean isPushing;

	boolean inPushArea;

	boolean isJumping;

	boolean inDoorArea;

	boolean doExecBattle;

	private boolean fullwhite;

	private Loading loading;

	short windowX, windowY;

	long sleepStartTime;

	long sleepTime = 1500;

	String sleepStr;

	boolean sleeping;

	public final void run(Graphics g) {
		try {
			if (state == 2) {
				if (gameState == 0) {
					// Logic waits while a fade is in progress, but the window is still located
					// every step.
					if ((fadeeffect == null) || (!fadeeffect.inFading())) {
						// Event checks are skipped while an event runs, a battle is starting or a
						// jump is under way.
						if (eventManager != null
								&& (!eventManager.toExecuteEvent && !doExecBattle && !isJumping)) {
							checkSpriteArea();
							// 自动事件特殊处理
							if (GameData.autoEventNo > 0) {
								eventManager.checkSpecialAutoEvent(GameData.autoEventNo);
								// Cleared after handling so the special auto event fires only
								// once.
								GameData.autoEventNo = 0;
							}
							eventManager.checkAutoEvent(GameData.teamRoles[GameData.firstRoleIndex]
									.getBlock(1));
							eventManager.checkManualEvent(GameData.teamRoles[GameData.firstRoleIndex]
									.getBlock(1));
							eventManager.checkSceneChangeEvent(GameData.teamRoles[GameData.firstRoleIndex]
									.getBlock(1));
							// Task completion is checked only every 10th step.
							if (SceneCanvas.self.threadStep % 10 == 0) {
								if (Task.openAutoCheckTask
										&& GameData.tasks != null) {
									boolean isHaveComplete = false;
									for (short i = 0; i < GameData.tasks.length; i++) {
										if (GameData.tasks[i].state == 1) {
											if (GameData.tasks[i].isComplete()) {
												// Types 3, 4 and 5 complete through completeSuccess
												// and end the scan at once, and they do not raise
												// the message themselves.
												if (GameData.tasks[i].type == 3
														|| GameData.tasks[i].type == 4
														|| GameData.tasks[i].type == 5) {
													
													Task.completeSuccess(GameData.tasks[i].number);
													break;
												}
												Task.completeTask(GameData.tasks[i].number);
												
												isHaveComplete = true;
											}
										}
									}
									if (isHaveComplete)
									SceneCanvas.self
											.showMeg("有任务完成！", (byte) 0, 0);
								}
								updataBonusTask();
							}
						}
						doSpriteAction();
						input();
						jump();
						push();
					}
					locateWindow();
				}

				if (eventManager != null) {
					// Events keep running in every gameState, not only on the map.
					eventManager.executeEvent();
				}
				enterBattle(); // 进入战斗初始化
				if (cityShock) {
					// Shaking moves the map 4 pixels down on one step in four.
					if (SceneCanvas.self.threadStep % 4 == 0) {
						mapYOffset = 4;
					} else {
						mapYOffset = 0;
					}
				} else {
					mapYOffset = 0;
				}
				if (showBossFlash) {
					if (SceneCanvas.self.threadStep % 2 == 0) {// 每 2 个逻辑帧切换一次
						bossFlashCounter--;
						// The counter drops before the test, so a start value of 6 gives 5 toggles
						// and removal on the 6th even frame, about 12 frames in all.
						if (bossFlashCounter > 0) {
							flashBoss.visible = flashBoss.visible ? false
									: true;
						} else {
							flashBoss.visible = false;
							if (spriteLayer != null) {
								spriteLayer.removeSprite(flashBoss);
								spriteLayer.sortSprite();
								spriteLayer.clearDeleted();
							}
							flashBoss = null;
							showBossFlash = false;
							// Each waiting effect resumes the script with its own code: 2 boss
							// flash, 4 load animation, 5 boss effect, 6 sleep, 7 blank screen.
							eventManager.nextScript(0, 2);
						}
					}
				}
			}
			// Paint runs for every state; the logic above runs only in state 2.
			paint(g);
			if (emotionLayer != null) {
				emotionLayer.clearDeleted();
			}
		} catch (Exception e) {
			e.printStackTrace(); //排错异常
		}
	}

	private void paint(Graphics g) {
		try {
			if (state == 1) {
				// Loading hides all virtual keys.
				VKey.showFour_Direction = false;
				VKey.show_ok = false;
				VKey.show_cancel = false;
				if (loading != null)
					loading.drawLoading(g);
			} else if (state == 2) {
				if (chatBoard != null && chatBoard.state == Chat.STATE_CHAT) {
					VKey.showFour_Direction = false;
					VKey.show_ok = true;
					VKey.show_cancel = false;
				} else {
					VKey.showFour_Direction = true;
					if (smsPan != null
							&& (smsPan.state != 1 && smsPan.state != 0)) {
						VKey.show_cancel = false;
						VKey.show_ok = false;
					} else if (buymoney != null
							&& buymoney.state != 1) {
						VKey.show_cancel = false;
						VKey.show_ok = false;
					} else {
						VKey.show_cancel = true;
						VKey.show_ok = true;
					}
				}
				// This block overrides the ok and cancel keys chosen above; in the listed views
				// only ok is hidden.
				if (!(SystemPan.viewTag == 5
						|| SystemPan.viewTag == 24
						|| SystemPan.viewTag == 13
						|| SystemPan.viewTag == 17
						|| SceneCanvas.self.game.smsservice != null
						|| SystemPan.opState == 6)) {
					if (smsPan != null
							&& (smsPan.state != 1
									&& smsPan.state != 0 && smsPan.state != 2)) {
						VKey.show_cancel = false;
						VKey.show_ok = false;
					} else if (buymoney != null
							&& buymoney.state != 1) {
						VKey.show_cancel = false;
						VKey.show_ok = false;
					} else {
						if (smsPan != null && smsPan.state == 2) {
							VKey.show_ok = false;
							VKey.show_cancel = true;
						} else {
							VKey.show_ok = true;
							if (chatBoard != null
									&& chatBoard.state == Chat.STATE_CHAT)
								VKey.show_cancel = false;
							else
								VKey.show_cancel = true;
						}
					}
				} else {
					VKey.show_ok = false;
				}
				if (Config.allowUseFrameSkip && gameState != 2) {
					// With frame skip the scene is redrawn only on even steps, but battle
					// (gameState 2) is always drawn every step, while logic in run still runs
					// every step.
					SceneCanvas.self.time = 2;
				} else {
					SceneCanvas.self.time = 1;
				}
				if (SceneCanvas.self.threadStep % SceneCanvas.self.time == 0) {
					g.setClip(0, 0, SceneCanvas.self.width,
							SceneCanvas.self.height);
					g.setColor(sceneBgCor);
					g.fillRect(0, 0, SceneCanvas.self.width,
							SceneCanvas.self.height);
					if (img_back == null) {
						img_back = Pool.getImageFromPool("/sys/back.jpg",
								0);
					}
					if(img_back != null) {
						g.drawImage(img_back, (SceneCanvas.self.width >> 1),
								(SceneCanvas.self.height >> 1),
								(Graphics.HCENTER | Graphics.VCENTER));
					}
					if (map != null) {
						short clipW = map.getMapWidth();
						short clipH = map.getMapHeight();
						g.setColor(0x00);
						// The map area is blacked out centred on the screen; a map size of zero or
						// less blacks the whole screen.
						if (clipW > 0 && clipH > 0) {
							g.fillRect((SceneCanvas.self.width - clipW) / 2,
									(SceneCanvas.self.height - clipH) / 2, clipW,
									clipH);
						} else {
							g.fillRect(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
						}
					} else {
						g.setColor(0x00);
						g.fillRect(0, 0, SceneCanvas.self.width,
								SceneCanvas.self.height);
					}
					// Precedence is (not 1, 3, 4, 6 or 7) or unloadBeforeBattle, so states 1, 3,
					// 4, 6 and 7 keep the map drawn under their panel unless
					// Config.unloadBeforeBattle is set.
					if (gameState != 0
							&& (gameState != 1
									&& gameState != 6
									&& gameState != 7
									&& gameState != 4
									&& gameState != 3 || Config.unloadBeforeBattle)) {
						if (gameState == 2) {
							if (battle != null) {
								battle.run(g);
							}
						} else if (gameState == 6) {
							if (smsPan != null) {
								if (SceneCanvas.self.game.smsservice == null) {
									g.translate((SceneCanvas.self.width - SystemPan.width) / 2,
											(SceneCanvas.self.height - SystemPan.height1) / 2);
									smsPan.paint(g);
									g.translate(
											-((SceneCanvas.self.width - SystemPan.width) / 2),
											-((SceneCanvas.self.height - SystemPan.height1) / 2));
								} else {
									smsPan.paint(g);
								}
							}
						} else if (gameState == 7) {
							if (gift != null) {
								g.translate(
										(SceneCanvas.self.width - SystemPan.width) / 2,
										(SceneCanvas.self.height - SystemPan.height1) / 2);
								gift.paint(g);
								g.translate(
										-((SceneCanvas.self.width - SystemPan.width) / 2),
										-((SceneCanvas.self.height - SystemPan.height1) / 2));
							}
						} else if (gameState == 3) {
							if (shop != null) {
								g.translate(
										(SceneCanvas.self.width - SystemPan.width) / 2,
										(SceneCanvas.self.height - SystemPan.height1) / 2);
								shop.paint(g);
								g.translate(
										-((SceneCanvas.self.width - SystemPan.width) / 2),
										-((SceneCanvas.self.height - SystemPan.height1) / 2));
							}
						} else if (gameState == 4) {
							if (upequip != null) {
								g.translate(
										(SceneCanvas.self.width - SystemPan.width) / 2,
										(SceneCanvas.self.height - SystemPan.height1) / 2);
								upequip.paint(g);
								g.translate(
										-((SceneCanvas.self.width - SystemPan.width) / 2),
										-((SceneCanvas.self.height - SystemPan.height1) / 2));
							}
						}
					} else {
						boolean isClipArea = false;// 有地图背景，是否截取地图显示区
						short clipW = SceneCanvas.self.width;
						short clipH = SceneCanvas.self.height;
						if (map != null) {
							if (map.getMapWidth() < SceneCanvas.self.width) {
								clipW = map.getMapWidth();
								isClipArea = true;
							}
							if (map.getMapHeight() < SceneCanvas.self.height) {

								clipH = map.getMapHeight();
								isClipArea = true;
							}
							// Clipping is set only when the map is narrower or shorter than the
							// screen.
							if (isClipArea) {
								g.setClip(offSenceX, offSenceY, clipW, clipH);
							}
						}
						// The translates here must balance: +offSence, -window, +window, -window,
						// +window, then -offSence leave the origin at 0,0 for the overlays that
						// follow.
						g.translate(offSenceX, offSenceY);
						if (map != null) {
							map.paintBackLayers(g, 0, mapYOffset);
						}
						if (spriteLayer != null) {
							spriteLayer.paint(g, 0, mapYOffset);
						}
						if (map != null) {
							map.paintFrontLayers(g, 0, mapYOffset);
						}
						if (spriteLayer != null) {
							spriteLayer.paintFrontLayer(g, 0, mapYOffset);
						}
						// The chat animation and the jump cue are positioned in map coordinates,
						// so the window offset is taken off only around them.
						g.translate(-windowX, -windowY); // 说话框的偏移
						if (chatani != null && chatBoard != null
								&& !spriteShowEmotion(chatBoard.id)) {
							chatani.paint(g);
							if (SceneCanvas.self.threadStep % 2 == 0) {
								chatani.nextFrame(true);
							}
						}
						boolean isDrawJump = false;
						if (eventManager != null
								&& !eventManager.inEventAutoPlay
								&& eventManager.inJumpArea && !isJumping) {
							isDrawJump = true;
						}
						if (eventManager != null
								&& !eventManager.inEventAutoPlay && inPushArea
								&& !isPushing) {
							isDrawJump = true;
						}
						if (eventManager != null
								&& !eventManager.inEventAutoPlay && inDoorArea ) {
							isDrawJump = true;
						}
						if (isDrawJump) {

							if (av_jump == null) {
								// Loaded once on first need and kept.
								av_jump = new Animate();
								av_jump.readFile("/sys/actcue01.av", "pics", 0);
							}
							if (av_jump != null) {
								// The cue sits 50 pixels above the lead role.
								av_jump
										.setPosition(
												GameData.teamRoles[GameData.firstRoleIndex].xPosition,
												GameData.teamRoles[GameData.firstRoleIndex].yPosition - 50);
								av_jump.paint(g);
								if (SceneCanvas.self.threadStep % 2 == 0) {
									av_jump.nextFrame(true);
								}
							}
						}
						g.translate(windowX, windowY); // 重新返回偏移
						if (emotionLayer != null) {
							emotionLayer.paint(g, 0, 0);
						}
						g.translate(-windowX, -windowY);
						if (loadAni != null) {
							loadAni.paint(g);
							if (SceneCanvas.self.threadStep % 2 == 0) {
								// The load animation plays once; on its last frame the queued
								// sprite loads only when exactly 5 values are held.
								if (loadAni.getFrame() < (loadAni.getFrameLength() - 1)) {
									loadAni.nextFrame(false);
								} else {
									loadAni = null;
									if (loadSpriteData != null
											&& loadSpriteData.length == 5) {
										eventManager
												.loadSpriteByOrder(	loadSpriteData[0],
																	loadSpriteData[1],
																	loadSpriteData[2],
																	loadSpriteData[3],
																	loadSpriteData[4]);
										loadSpriteData = null;
									}
									eventManager.nextScript(0, 4);
								}
							}
						}
						// Boss 特效
						if (eceBoss != null) {
							eceBoss.paint(g);
							eceBoss.move();
							// The boss effect is dropped once it turns itself invisible.
							if (!eceBoss.visible) {
								eceBoss = null;
								eventManager.nextScript(0, 5);
							}
						}
						drawTeleport(g); // 传送门传送
						drawOther(g);
						if (blankScreen_continue) {
							g.setColor(0x000000);
							// This fill is in map coordinates and covers groundWidth by
							// groundHeight, so the overlays drawn after it still show.
							g.fillRect(0, 0, groundWidth, groundHeight);
						}
						drawMapEffect(g);
						g.translate(windowX, windowY);
						if (spriteLayer != null) {
							spriteLayer.paintFlyLayer(g, 0, 0);
						}
						g.translate(-offSenceX, -offSenceY);
						if (isClipArea) {
							g.setClip(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
							if (img_bgFrame == null) {
								img_bgFrame = Pool.getImageFromPool(
										"/xxnk.png", 0);
							}
							// The frame is drawn 4 pixels wider on each side of the map area.
							drawBG(g, offSenceX - 4, offSenceY,
									clipW + 8, clipH, img_bgFrame);
						}
						drawComeAndGoNote(g);
						debugPaint(g);
						drawSceneNameEtc(g);
						// Touch hints show only with no message, chat, fade, auto play or system
						// panel, and only on touch screens.
						if (!SceneCanvas.self.showMeg && !inChating
								&& (fadeeffect == null || !fadeeffect
										.inFading())
								&& (eventManager == null || !eventManager.inEventAutoPlay)
								&& gameState != 1 && Config.touchScreen) {
							drawTouch7And9(g);
						}
						drawFillScreenSlowly(g);
						if (battle != null) {
							battle.run(g);
						}
						if (gameState == 6) {
							if (smsPan != null) {
								if (SceneCanvas.self.game.smsservice == null) {
									g.translate((SceneCanvas.self.width - SystemPan.width) / 2,
											(SceneCanvas.self.height - SystemPan.height1) / 2);
									smsPan.paint(g);
									g.translate(
											-((SceneCanvas.self.width - SystemPan.width) / 2),
											-((SceneCanvas.self.height - SystemPan.height1) / 2));
								} else {
									smsPan.paint(g);
								}
							}
						} else if (gameState == 7) {
							if (gift != null) {
								g.translate(
										(SceneCanvas.self.width - SystemPan.width) / 2,
										(SceneCanvas.self.height - SystemPan.height1) / 2);
								gift.paint(g);
								g.translate(
										-((SceneCanvas.self.width - SystemPan.width) / 2),
										-((SceneCanvas.self.height - SystemPan.height1) / 2));
							}
						} else if (gameState == 3) {
							if (shop != null) {
								if (SceneCanvas.self.game.battle != null) {
									g.translate(
											(SceneCanvas.self.width - SystemPan.width) / 2,
											(SceneCanvas.self.height - SystemPan.height1) / 2);
									shop.paint(g);
									g.translate(
											-((SceneCanvas.self.width - SystemPan.width) / 2),
											-((SceneCanvas.self.height - SystemPan.height1) / 2));
								} else if (SceneCanvas.self.game.smsservice == null) {
									// Outside battle without sms service the shop is centred on
									// SystemPan.width1.
									g.translate((SceneCanvas.self.width - SystemPan.width1) / 2,
											(SceneCanvas.self.height - SystemPan.height1) / 2);
									shop.paint(g);
									g.translate(
											-((SceneCanvas.self.width - SystemPan.width1) / 2),
											-((SceneCanvas.self.height - SystemPan.height1) / 2));
								} else {
									shop.paint(g);
								}
							}
						} else if (gameState == 4) {
							if (upequip != null) {
								g.translate(
										(SceneCanvas.self.width - SystemPan.width1) / 2,
										(SceneCanvas.self.height - SystemPan.height1) / 2);
								upequip.paint(g);
								g.translate(
										-((SceneCanvas.self.width - SystemPan.width1) / 2),
										-((SceneCanvas.self.height - SystemPan.height1) / 2));
							}
						}
					}
					// The touch areas are cleared before the system panel paints.
					if (gameState == 1) {
						MyTools.touchAreaOf9 = null;
						MyTools.touchAreaOf7 = null;
						MyTools.touchAreaOfRightSoft = null;
						MyTools.touchAreaOfLeftSoft = null;
						MyTools.touchAreaOf0 = null;
						if (SceneCanvas.self.game.smsservice == null) {
							g.translate((SceneCanvas.self.width - SystemPan.width) / 2,
									(SceneCanvas.self.height - SystemPan.height1) / 2);
							systemPan.paint(g);
							g.translate(
									-((SceneCanvas.self.width - SystemPan.width) / 2),
									-((SceneCanvas.self.height - SystemPan.height1) / 2));
						} else {
							systemPan.paint(g);
						}
					}
					if (inChating) {
						if ((eventManager.isEventEnterSystemPan || eventManager.eventBattle)
								&& (battle == null || Battle.bState != 1)) {
							g.setClip(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
							// The black area spans the whole screen from 0,0.
							int[] blackArea = new int[4];
							blackArea[2] = SceneCanvas.self.width;
							blackArea[3] = SceneCanvas.self.height;
							Battle.drawBlackBg(g, blackArea,
									eventManager.areaShow);
						}
						if (chatBoard != null
								&& (chatBoard.visible))
								chatBoard.paint(g);
					}
					if (fadeeffect != null && fadeeffect.inFading()) {
						fadeeffect.paint(g);
					}
					if (sleeping) {
						g.setColor(0x000000);
						g.fillRect(0, 0, SceneCanvas.self.width,
								SceneCanvas.self.height);
						g.setColor(0xffffff);
						String[] arr = Tools.splitStringByWidth(sleepStr,
								SceneCanvas.self.width - 40);
						if (arr != null) {
							// Lines are centred vertically: height 320, 3 lines and row space 20
							// give y = 160 - 30 = 130.
							int y = SceneCanvas.self.height / 2
									- arr.length
									* Tools.FONT_ROW_SPACE
									/ 2;
							for (byte i = 0; i < arr.length; i++) {
								g.drawString(arr[i],
										SceneCanvas.self.width / 2, Tools.FONT_ROW_SPACE * i + y,
										Graphics.HCENTER | Graphics.TOP);
							}
						}
						// 控制睡眠画面维持的时间
						if (System.currentTimeMillis() - sleepStartTime >= sleepTime) {
							sleeping = false;
							eventManager.nextScript(0, 6);
							sleepStartTime = 0;
							sleepTime = 0;
							sleepStr = null;
						}
					}
					if (doExecBattle) {
						if (battleAni != null) {
							// The battle opening animation is drawn in map coordinates; with no
							// animation a white screen is shown if fullwhite is set.
							g.translate(offSenceX, offSenceY);
							g.translate(-windowX, -windowY);
							battleAni.paint(g);
							g.translate(windowX, windowY);
							g.translate(-offSenceX, -offSenceY);
						} else if (fullwhite) {
							g.setColor(0xffffff);
							g.fillRect(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
						}
					}
					if (blankScreen) {
						// With no blankScreenStr nothing is drawn and the timer is never checked,
						// so blankScreen stays true.
						if (blankScreenStr != null) {
							g.setColor(0x000000);
							g.fillRect(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
							g.setColor(0xffffff);
							String[] arr = Tools.splitStringByWidth(
									blankScreenStr,
									SceneCanvas.self.width - 40);
							if (arr != null) {
								int y = SceneCanvas.self.height / 2
										- arr.length
										* Tools.FONT_ROW_SPACE
										/ 2;
								for (byte i = 0; i < arr.length; i++) {
									g.drawString(arr[i],
											SceneCanvas.self.width / 2, Tools.FONT_ROW_SPACE * i + y,
											Graphics.HCENTER | Graphics.TOP);
								}
							}
							// 变成黑屏维持的时间
							if (System.currentTimeMillis() - blankScreenStartTime >= blankScreenTime) {
								// blankScreenTime is also zeroed here and must be set again before
								// the next blank screen.
								blankScreen = false;
								blankScreenStartTime = 0;
								blankScreenTime = 0;
								blankScreenStr = null;
								eventManager.nextScript(0, 7);
							}
						}
					}
					g.setClip(0, 0, SceneCanvas.self.width,
							SceneCanvas.self.height);
				}
				
			
			} else if (state == 3) {
				// Fills with whatever colour was last set.
				g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				drawGameEnd(g);
			} else if (state == 4) {
				if (chapter != null) {
					chapter.paint(g);
				}
				if (fadeeffect != null) {
					fadeeffect.paint(g);
				}
			}
		} catch (Exception e) {
			e.printStackTrace(); // 排错异常
		}
	}

}
