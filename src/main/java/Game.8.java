import java.util.Vector;

/**
 * Per-scene interaction state for the lead role: jumping, pushing objects onto switches, and
 * focusing on doors those switches open.
 */
public final class Game {
	byte curTimecontinueFrame;
	boolean customFocus;
	byte customFocusType;
	int distance;
	Door doorSprite_open;
	EventManager eventManager;
	MyLayer focusSprite;
	boolean inPushArea;
	boolean isJumping;
	private boolean isPressing;
	boolean isPushing;
	private boolean isSetObjPos;
	String[] jumpdata;
	private int pushToX;
	private int pushToY;
	PushObject pushedObject;
	SpriteLayer spriteLayer;
	boolean customFocusComplete = true;

	// Moves the lead role towards the jump target, holding the airborne frame
	// long enough to cover the jump distance.
	private void jump() {
		if (isJumping && jumpdata != null) {
			int[] objPos = {Tools.str2short(jumpdata[2]),
					Tools.str2short(jumpdata[3])};
			// Distance is measured once at the start of each jump and reset to 0 when the jump
			// ends. jumpdata[0] gives the axis and sign: 0 and 1 use y, 2 and 3 use x.
			if (distance == 0) {
				if (Tools.str2short(jumpdata[1]) == 1) {
					GameData.teamRoles[GameData.firstRoleIndex]
							.changeDirect(Tools.str2short(jumpdata[0]) + 8);
					GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
				} else if (Tools.str2short(jumpdata[1]) == 2) {
					GameData.teamRoles[GameData.firstRoleIndex]
							.changeDirect(Tools.str2short(jumpdata[0]) + 12);
					GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
				}
				if (Tools.str2short(jumpdata[0]) == 0) {
					distance = objPos[1]
							- GameData.teamRoles[GameData.firstRoleIndex].yPosition;
				} else if (Tools.str2short(jumpdata[0]) == 1) {
					distance = GameData.teamRoles[GameData.firstRoleIndex].yPosition
							- objPos[1];
				} else if (Tools.str2short(jumpdata[0]) == 2) {
					distance = GameData.teamRoles[GameData.firstRoleIndex].xPosition
							- objPos[0];
				} else if (Tools.str2short(jumpdata[0]) == 3) {
					distance = objPos[0]
							- GameData.teamRoles[GameData.firstRoleIndex].xPosition;
				}
			}
			// Each axis moves at most 3 per tick and is clamped to the target, so it never
			// overshoots. The end check below relies on an exact match.
			byte runSpeed = 3;
			if (objPos[0] < GameData.teamRoles[GameData.firstRoleIndex].xPosition) {
				if (GameData.teamRoles[GameData.firstRoleIndex].xPosition
						- runSpeed >= objPos[0]) {
					GameData.teamRoles[GameData.firstRoleIndex].xPosition -= runSpeed;
				} else {
					GameData.teamRoles[GameData.firstRoleIndex].xPosition -= GameData.teamRoles[GameData.firstRoleIndex].xPosition
							- objPos[0];
				}
			} else if (GameData.teamRoles[GameData.firstRoleIndex].xPosition
					+ runSpeed <= objPos[0]) {
				GameData.teamRoles[GameData.firstRoleIndex].xPosition += runSpeed;
			} else {
				GameData.teamRoles[GameData.firstRoleIndex].xPosition += objPos[0]
						- GameData.teamRoles[GameData.firstRoleIndex].xPosition;
			}
			if (objPos[1] < GameData.teamRoles[GameData.firstRoleIndex].yPosition) {
				if (GameData.teamRoles[GameData.firstRoleIndex].yPosition
						- runSpeed >= objPos[1]) {
					GameData.teamRoles[GameData.firstRoleIndex].yPosition -= runSpeed;
				} else {
					GameData.teamRoles[GameData.firstRoleIndex].yPosition -= GameData.teamRoles[GameData.firstRoleIndex].yPosition
							- objPos[1];
				}
			} else if (GameData.teamRoles[GameData.firstRoleIndex].yPosition
					+ runSpeed <= objPos[1]) {
				GameData.teamRoles[GameData.firstRoleIndex].yPosition += runSpeed;
			} else {
				GameData.teamRoles[GameData.firstRoleIndex].yPosition += objPos[1]
						- GameData.teamRoles[GameData.firstRoleIndex].yPosition;
			}
			int frameLen = GameData.teamRoles[GameData.firstRoleIndex].ani
					.getFrameLength();
			if (Tools.str2short(jumpdata[1]) == 1) {
				// Frame 4 is held so the jump covers the measured distance. For example, distance
				// 60 and frameLen 12 give (60 - 12 - (12-5-4)*3) / 3 = 13 held ticks. A result of
				// 0 or less still holds for one tick.
				int timecontinueFrame = (distance - 12 - (frameLen - 5 - 4)
						* runSpeed)
						/ runSpeed;
				if (timecontinueFrame <= 0) {
					timecontinueFrame = 1;
				}
				// While the counter is below the limit, frames from 4 on do not advance. Only
				// ticks spent on frame 4 itself are counted.
				if (GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame() >= 4
						&& curTimecontinueFrame < timecontinueFrame) {
					if (GameData.teamRoles[GameData.firstRoleIndex].ani
							.getFrame() == 4) {
						curTimecontinueFrame++;
					}
				} else {
					GameData.teamRoles[GameData.firstRoleIndex]
							.nextFrame(false);
				}
			} else if (Tools.str2short(jumpdata[1]) == 2) {
				// Same hold rule as type 1, but on frame 5 with 15 taken off. For example,
				// distance 60 and frameLen 12 give (60 - 15 - (12-6-4)*3) / 3 = 13.
				int timecontinueFrame = (distance - 15 - (frameLen - 6 - 4)
						* runSpeed)
						/ runSpeed;
				if (timecontinueFrame <= 0) {
					timecontinueFrame = 1;
				}
				if (GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame() >= 5
						&& curTimecontinueFrame < timecontinueFrame) {
					if (GameData.teamRoles[GameData.firstRoleIndex].ani
							.getFrame() == 5) {
						curTimecontinueFrame++;
					}
				} else {
					GameData.teamRoles[GameData.firstRoleIndex]
							.nextFrame(false);
				}
			}
			// The jump ends only when the role sits exactly on the target and the animation is on
			// its last frame.
			if (objPos[0] == GameData.teamRoles[GameData.firstRoleIndex].xPosition
					&& objPos[1] == GameData.teamRoles[GameData.firstRoleIndex].yPosition
					&& GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame() == GameData.teamRoles[GameData.firstRoleIndex].ani
							.getFrameLength() - 1) {
				eventManager.inJumpArea = false;
				eventManager.jumpEvent = null;
				curTimecontinueFrame = 0;
				distance = 0;
				isJumping = false;
				jumpdata = null;
				// The facing is kept (currentDirect % 4), and the role returns to the +4 action
				// group of that facing.
				GameData.teamRoles[GameData.firstRoleIndex]
						.changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect
								% 4 + 4);
				GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
				GameData.teamRoles[GameData.firstRoleIndex].initFollowCoord();
				GameData.updateTeamPosition();
			}
		}
	}

	private void push() {
		if (isPushing && pushedObject != null) {
			int dir_firstRole = GameData.teamRoles[GameData.firstRoleIndex].currentDirect % 4;
			int distance_move = 20;
			int speed_move = 4;
			boolean isPushedObjectStartMove = true;
			// A limited push (otherData 1) fixes its end point once per push, 20 beyond the start
			// along the facing. isSetObjPos is cleared when the push stops.
			if (pushedObject.otherData == 1 && !isSetObjPos) {
				if (dir_firstRole == 0) {
					pushToY = pushedObject.yPosition + distance_move;
				} else if (dir_firstRole == 1) {
					pushToY = pushedObject.yPosition - distance_move;
				} else if (dir_firstRole == 2) {
					pushToX = pushedObject.xPosition - distance_move;
				} else if (dir_firstRole == 3) {
					pushToX = pushedObject.xPosition + distance_move;
				}
				isSetObjPos = true;
			}
			// Push actions advance one frame every other thread step. The object starts moving
			// only from frame 7 on.
			if (GameData.teamRoles[GameData.firstRoleIndex].ani.getActID() >= 16) {
				if (GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame() < 7) {
					isPushedObjectStartMove = false;
				}
				GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame();
				GameData.teamRoles[GameData.firstRoleIndex].ani.getFrameLength();
				if (SceneCanvas.self.threadStep % 2 == 0) {
					GameData.teamRoles[GameData.firstRoleIndex]
							.nextFrame(false);
				}
			}
			short[] curBlock = pushedObject.getBlock(1);
			if (isPushedObjectStartMove) {
				// Stretch the collision boxes in the push direction to test the next step.
				if (dir_firstRole == 0) {
					if (curBlock != null) {
						// Each group of four shorts is one box. It is widened by one step on the
						// side being pushed toward, so the collision test covers the next
						// position.
						for (int i = 0; i < curBlock.length; i += 4) {
							curBlock[i + 3] = (short) (curBlock[i + 3] + speed_move);
						}
					}
				} else if (dir_firstRole == 1) {
					if (curBlock != null) {
						for (int i = 0; i < curBlock.length; i += 4) {
							curBlock[i + 1] = (short) (curBlock[i + 1] - speed_move);
							curBlock[i + 3] = (short) (curBlock[i + 3] + speed_move);
						}
					}
				} else if (dir_firstRole == 2) {
					if (curBlock != null) {
						for (int i = 0; i < curBlock.length; i += 4) {
							curBlock[i] = (short) (curBlock[i] - speed_move);
							curBlock[i + 2] = (short) (curBlock[i + 2] + speed_move);
						}
					}
				} else if (dir_firstRole == 3) {
					if (curBlock != null) {
						for (int i = 0; i < curBlock.length; i += 4) {
							curBlock[i + 2] = (short) (curBlock[i + 2] + speed_move);
						}
					}
				}
				// Sprites of type 3 are left out of the collision test. The list is rebuilt on
				// every tick.
				MyLayer[] excludeSprite = null;
				short i = 0;
				while (spriteLayer != null && spriteLayer.sprites != null
						&& i < spriteLayer.sprites.length) {
					if (spriteLayer.sprites[i] != null
							&& spriteLayer.sprites[i].layerType == 1) {
						byte spriteType = ((MySprite) spriteLayer.sprites[i]).spriteType;
						if (spriteType == 3) {
							excludeSprite = MyTools.addToMyLayerArr(
									excludeSprite, spriteLayer.sprites[i]);
						}
					}
					i++;
				}
				boolean haveCollision = pushedObject.checkBoxCollision(
						curBlock, excludeSprite);
				boolean isAllowMove = false;
				if (!haveCollision) {
					if (dir_firstRole == 0) {
						if (pushedObject.otherData == 1) {
							// Moves only while a further step stays below the end point. For
							// example, pushing from y 100 toward 120 stops at 116, after 4 steps.
							if (pushedObject.yPosition + speed_move < pushToY) {
								isAllowMove = true;
							}
						} else {
							isAllowMove = true;
						}
						if (isAllowMove) {
							pushedObject.setPosition(pushedObject.xPosition,
									pushedObject.yPosition + speed_move);
						}
					} else if (dir_firstRole == 1) {
						if (pushedObject.otherData == 1) {
							if (pushedObject.yPosition - speed_move > pushToY) {
								isAllowMove = true;
							}
						} else {
							isAllowMove = true;
						}
						if (isAllowMove) {
							pushedObject.setPosition(pushedObject.xPosition,
									pushedObject.yPosition - speed_move);
						}
					} else if (dir_firstRole == 2) {
						if (pushedObject.otherData == 1) {
							if (pushedObject.xPosition - speed_move > pushToX) {
								isAllowMove = true;
							}
						} else {
							isAllowMove = true;
						}
						if (isAllowMove) {
							pushedObject.setPosition(pushedObject.xPosition
									- speed_move, pushedObject.yPosition);
						}
					} else if (dir_firstRole == 3) {
						if (pushedObject.otherData == 1) {
							if (pushedObject.xPosition + speed_move < pushToX) {
								isAllowMove = true;
							}
						} else {
							isAllowMove = true;
						}
						if (isAllowMove) {
							pushedObject.setPosition(pushedObject.xPosition
									+ speed_move, pushedObject.yPosition);
						}
					}
					if (isAllowMove) {
						if (pushedObject.ani != null) {
							pushedObject.ani.setAct(dir_firstRole + 2);
						}
					} else {
						if (pushedObject.ani != null) {
							pushedObject.ani.setAct(0);
							pushedObject.ani.setFrame(0);
						}
					}
				} else if (pushedObject.spriteOfTouch != null) {
					if (pushedObject.spriteOfTouch.layerType == 4) {
						// Pushed onto a switch: slide onto it, then sink down to press it.
						isAllowMove = true;
						Switch switchOfTouch = (Switch) pushedObject.spriteOfTouch;
						byte distance_toUp = 10;
						if (!isPressing) {
							// The slide target is 10 above the switch's y + 20. The object slides
							// at 2 per tick, clamped on each axis. Once aligned, it sinks 1 per
							// tick down to y + 20, which counts as pressed.
							int[] objPos = {switchOfTouch.xPosition,
									switchOfTouch.yPosition + 20
											- distance_toUp};
							// Alignment is checked before this tick's move, so the press phase
							// starts on the tick after the object arrives.
							if (objPos[0] == pushedObject.xPosition
									&& objPos[1] == pushedObject.yPosition) {
								isPressing = true;
							}
							byte runSpeed = 2;
							int x_distance_move = 0;
							int y_distance_move = 0;
							if (objPos[0] < pushedObject.xPosition) {
								if (pushedObject.xPosition - runSpeed >= objPos[0]) {
									x_distance_move -= runSpeed;
								} else {
									x_distance_move -= pushedObject.xPosition
											- objPos[0];
								}
							} else if (pushedObject.xPosition + runSpeed <= objPos[0]) {
								x_distance_move += runSpeed;
							} else {
								x_distance_move += objPos[0]
										- pushedObject.xPosition;
							}
							if (objPos[1] < pushedObject.yPosition) {
								if (pushedObject.yPosition - runSpeed >= objPos[1]) {
									y_distance_move -= runSpeed;
								} else {
									y_distance_move -= pushedObject.yPosition
											- objPos[1];
								}
							} else if (pushedObject.yPosition + runSpeed <= objPos[1]) {
								y_distance_move += runSpeed;
							} else {
								y_distance_move += objPos[1]
										- pushedObject.yPosition;
							}
							pushedObject.setPosition(pushedObject.xPosition
									+ x_distance_move, pushedObject.yPosition
									+ y_distance_move);
						} else if (pushedObject.yPosition < switchOfTouch.yPosition
								+ 20) {
							pushedObject.setPosition(pushedObject.xPosition,
									pushedObject.yPosition + 1);
						} else {
							isPressing = false;
							isAllowMove = false;
							if (pushedObject.ani != null) {
								pushedObject.ani.setAct(1);
								pushedObject.ani.setFrame(0);
							}
							// Pressed objects and opened switches are each recorded only once.
							// loadScenePushObject and loadSwitchAndDoor read these lists to
							// restore state when the scene is reloaded.
							if (!Tools.intArrContain(PushObject.okPushObject,
									pushedObject.id)) {
								PushObject.okPushObject = Tools
										.addToShortArr(
												PushObject.okPushObject,
												pushedObject.id);
								PushObject.addPos_PushObject(pushedObject);
							}
							switchOfTouch.state = (byte) 1;
							if (!Tools.intArrContain(Switch.openedSwitch,
									switchOfTouch.id)) {
								Switch.openedSwitch = Tools.addToShortArr(
										Switch.openedSwitch, switchOfTouch.id);
							}
						}
					} else if (pushedObject.showType != 1
							&& pushedObject.ani != null) {
						pushedObject.ani.setAct(1);
						pushedObject.ani.setFrame(0);
					}
				} else if (pushedObject.showType != 1 && pushedObject.ani != null) {
					pushedObject.ani.setAct(1);
					pushedObject.ani.setFrame(0);
				}
				// Every outcome without movement ends the push. The role returns to its idle
				// facing, and a door whose switches are now all open may take the focus.
				if (!isAllowMove) {
					inPushArea = false;
					isPushing = false;
					isSetObjPos = false;
					// Only objects with savePos 1 keep their stopped position. Objects pressed
					// onto a switch are saved regardless, above.
					if (pushedObject.savePos == 1) {
						PushObject.addPos_PushObject(pushedObject);
					}
					GameData.teamRoles[GameData.firstRoleIndex]
							.changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect
									% 4 + 4);
					GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
					checkDoorOpen();
					if (doorSprite_open == null) {
						customFocusComplete = false;
						customFocus = false;
						focusSprite = null;
					}
				}
			}
		}
	}

	private Vector loadSwitchAndDoor() {
		Switch.readSwitchDoorData();
		Vector switchVc;
		// Returns null when there is no switch data and no door data. Otherwise it returns a
		// possibly empty vector holding switches (layerType 4) and doors (layerType 5) for the
		// current scene.
		if (Switch.switchSceneNoArr == null && Switch.doorSceneNoArr == null) {
			switchVc = null;
		} else {
			switchVc = new Vector();
			short i;
			if (Switch.switchSceneNoArr != null) {
				i = (short) 0;
				while (i < Switch.switchSceneNoArr.length) {
					if (Switch.switchSceneNoArr[i] == GameData.sceneNum) {
						String path = null;
						for (short k = (short) 0; k < Switch.imgPathArr.length; k++) {
							// Each imgPathArr row is a type id string followed by a file path. The
							// first row whose id matches the type wins.
							if (Tools.str2byte(Switch.imgPathArr[k][0]) == Switch.switchTypeArr[i]) {
								path = Switch.imgPathArr[k][1];
								break;
							}
						}
						Switch swi = null;
						if (path != null) {
							if (path.endsWith(".av")) {
								Animate an = new Animate();
								an.readFile(path, "pics", 0);
								swi = new Switch(an);
							}
							short[] position = Switch.switchPosArr[i];
							swi.id = Switch.switchIdArr[i];
							swi.setPosition(position[0], position[1]);
							// A switch's saved opened state survives scene reloads through
							// openedSwitch.
							if (Tools.intArrContain(Switch.openedSwitch, swi.id)) {
								swi.state = (byte) 1;
							} else {
								swi.state = (byte) 0;
							}
							swi.layerType = (byte) 4;
							switchVc.addElement(swi);
						}
					}
					i++;
				}
			}
			if (Switch.doorSceneNoArr != null) {
				i = (short) 0;
				while (i < Switch.doorSceneNoArr.length) {
					if (Switch.doorSceneNoArr[i] == GameData.sceneNum) {
						String path = null;
						for (short k = (short) 0; k < Switch.imgPathArr.length; k++) {
							if (Tools.str2byte(Switch.imgPathArr[k][0]) == Switch.doorTypeArr[i]) {
								path = Switch.imgPathArr[k][1];
								break;
							}
						}
						Door door = null;
						if (path != null) {
							if (path.endsWith(".av")) {
								Animate an = new Animate();
								// Door images are read from the "pics" folder beside the .av file.
								// For example, "a/b/door.av" reads from "a/b/pics".
								String memuPath = path
										.substring(
												0,
												path.lastIndexOf(47) + 1);
								an.readFile(
										path,
										new StringBuilder(String
												.valueOf(memuPath)).append(
												"pics").toString(), 0);
								door = new Door(an);
							}
							short[] position = Switch.doorPosArr[i];
							door.id = Switch.doorIdArr[i];
							door.setPosition(position[0], position[1]);
							door.switchs = Switch.doorSwitchArr[i];
							if (Door.openedDoor != null) {
								if (Tools.intArrContain(Door.openedDoor, door.id)) {
									door.state = (byte) 1;
								} else {
									door.state = (byte) 0;
								}
							} else {
								door.state = (byte) 0;
							}
							door.layerType = (byte) 5;
							switchVc.addElement(door);
						}
					}
					i++;
				}
			}
			// The raw tables are cleared after building, so every call reads the data again.
			Switch.clearData();
		}
		return switchVc;
	}

	private PushObject[] loadScenePushObject() {
		PushObject[] objects = null;
		PushObject[] pushObjects = null;
		PushObject.readData();
		// Returns null when there is no data or no object belongs to the current scene.
		if (PushObject.sceneNoArr != null) {
			Vector vc = new Vector();
			short i = (short) 0;
			while (i < PushObject.sceneNoArr.length) {
				if (PushObject.sceneNoArr[i] == GameData.sceneNum) {
					short id = PushObject.idArr[i];
					byte showType = PushObject.showTypeArr[i];
					short[] position = PushObject.posArr[i];
					String path = null;
					// The path table is shared with switches and doors, so it is loaded here if it
					// is not already present.
					if (Switch.imgPathArr == null) {
						Switch.readSwitchDoorData();
					}
					if (Switch.imgPathArr != null) {
						for (short k = (short) 0; k < Switch.imgPathArr.length; k++) {
							if (Tools.str2byte(Switch.imgPathArr[k][0]) == showType) {
								path = Switch.imgPathArr[k][1];
								break;
							}
						}
					}
					if (path != null) {
						PushObject pushObject = null;
						if (path.endsWith("av")) {
							Animate ani = new Animate();
							ani.readFile(path, "pics", 0);
							// A random start frame keeps objects of the same kind from animating
							// in step.
							ani.setFrame(Math.abs(SceneCanvas.ran.nextInt())
									% ani.getFrameLength());
							pushObject = new PushObject(ani);
						}
						pushObject.showType = showType;
						pushObject.id = id;
						// A position saved earlier overrides the scene default.
						short[] pos_rms = pushObject.getPos_Rms();
						if (pos_rms != null) {
							position = pos_rms;
						}
						pushObject.setPosition(position[0], position[1]);
						pushObject.dir_push = PushObject.dir_pushArr[i];
						pushObject.otherData = PushObject.otherDataArr[i];
						if (PushObject.savePosArr != null) {
							pushObject.savePos = PushObject.savePosArr[i];
						}
						pushObject.layerType = (byte) 3;
						// Objects already pressed onto a switch start in action 1, the same action
						// push() sets after a press.
						if (Tools.intArrContain(PushObject.okPushObject,
								pushObject.id)) {
							if (pushObject.ani != null) {
								pushObject.ani.setAct(1);
							}
						} else {
							if (pushObject.ani != null) {
								pushObject.ani.setAct(0);
							}
						}
						vc.addElement(pushObject);
					}
				}
				i++;
			}
			if (vc.size() > 0) {
				pushObjects = new PushObject[vc.size()];
				vc.copyInto(pushObjects);
			}
			PushObject.clearData();
			return pushObjects;
		}
		return objects;
	}

	// Focuses on a closed door once all of its switches are opened.
	private void checkDoorOpen() {
		short i = (short) 0;
		while (spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 5) {
				Door door = (Door) spriteLayer.sprites[i];
				if (door.state == (byte) 0) {
					boolean isAllOpen = true;
					// A door with no switches counts as all open. If several closed doors qualify,
					// the last one in sprite order takes the focus.
					for (byte j = (byte) 0; door.switchs != null
							&& j < door.switchs.length; j++) {
						if (!Tools.intArrContain(Switch.openedSwitch,
								door.switchs[j])) {
							isAllOpen = false;
							break;
						}
					}
					if (isAllOpen) {
						doorSprite_open = door;
						focusSprite = door;
						customFocusType = (byte) 1;
						customFocusComplete = false;
						customFocus = true;
					}
				}
			}
			i++;
		}
	}
}
