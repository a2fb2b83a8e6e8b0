import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game {
    
    
    /**
     * Builds the moving floors of the current scene. It returns null, not an empty array, when
     * there is no data or no floor matches. The early return skips clearData.
     */
    private MoveFloor[] loadSceneMoveFloor() {
        MoveFloor[] moveFlr = null;
        MoveFloor.readData();        
        if (MoveFloor.sceneNoArr == null) {
            return moveFlr;
        }
        Vector vc = new Vector();
        String imgPath = null;
        for (short i = 0; i < MoveFloor.sceneNoArr.length; i++) {
            if (MoveFloor.sceneNoArr[i] == GameData.sceneNum) {
                short floorId = MoveFloor.idArr[i];
                short[] pos = MoveFloor.posArr[i];
                byte showType = MoveFloor.showTypeArr[i];
                imgPath = null;
                // The switch image table is loaded once on demand and then reused for every floor.
                if (Switch.imgPathArr == null) {
                    Switch.readSwitchDoorData();
                }
                if (Switch.imgPathArr != null) {
                    for (short m = 0; m < Switch.imgPathArr.length; m++) {
                        // The first entry whose key equals showType decides the image. Floors with
                        // no matching entry are not created.
                        if (Tools.str2byte(Switch.imgPathArr[m][0]) == showType) {
                            imgPath = Switch.imgPathArr[m][1];
                            break;
                        }
                    }
                }
                
                if (imgPath != null) {
                    MoveFloor mf = null;
                    if (imgPath.endsWith("av")) {
                        Animate ani = new Animate();
                        ani.readFile(imgPath, "pics", 0);
                        // Each floor gets a random starting frame of its animation.
                        ani.setFrame(Math.abs(SceneCanvas.ran.nextInt()) % ani.getFrameLength());
                        mf = new MoveFloor(ani);
                    }
                    mf.id = floorId;
                    mf.setPosition(pos[0], pos[1]);
                    // doSpriteAction looks for layer type 7 to run the standing checks on moving
                    // floors.
                    mf.layerType = 7;
                    
                    vc.addElement(mf);
                }
            }
        }
        if (vc.size() > 0) {
            moveFlr = new MoveFloor[vc.size()];
            vc.copyInto(moveFlr);
        }
        
        MoveFloor.clearData();
        
        return moveFlr;
    }
    
    static boolean inFillScreenSlowly = false;
    static boolean isStartFillScreenSlowly = false;
    static boolean isCloseFillScreenSlowly = false;
    static short maxH_FillScreenSlowly;
    static short speed_FillScreenSlowly;
    private short curH_FillScreenSlowly = 0;
    
    /**
     * Curtain effect: black bars grow from the top and bottom edges by speed_FillScreenSlowly each
     * frame up to maxH_FillScreenSlowly, or shrink back to 0. The limit is checked before adding,
     * so the bars can pass it. For example, with maxH 40 and speed 12 they go 12, 24, 36, 48, and
     * the next frame ends the phase. Each phase calls nextScript(0, 4) once, because its flag is
     * cleared in the same step.
     */
    private void drawFillScreenSlowly(Graphics g) {
        if (inFillScreenSlowly) {
            g.setColor(0x00000000);
            g.fillRect(0, 0, SceneCanvas.self.width, curH_FillScreenSlowly);
            g.fillRect(0, SceneCanvas.self.height - curH_FillScreenSlowly, SceneCanvas.self.width, curH_FillScreenSlowly);
            
            if (isStartFillScreenSlowly) { //in
                if (curH_FillScreenSlowly < maxH_FillScreenSlowly) {
                    curH_FillScreenSlowly += speed_FillScreenSlowly;
                } else {
                    isStartFillScreenSlowly = false;
                    eventManager.nextScript(0, 4);
                }
            } else if (isCloseFillScreenSlowly) { //out
                if (curH_FillScreenSlowly > 0) {
                    curH_FillScreenSlowly -= speed_FillScreenSlowly;
                } else {
                    isCloseFillScreenSlowly = false;
                    inFillScreenSlowly = false;
                    eventManager.nextScript(0, 4);
                }
            }
        }
    }

    SpriteLayer spriteLayer;
    
    EventManager eventManager;
    
    boolean isPushing;
    
    /**
     * Recomputes each frame which single object the leading role can act on: a talkable NPC, an
     * unopened box, a closed door or a pushable object. The scan stops at the first hit in sprite
     * order. On the early returns the previous targets and flags are left untouched, not cleared.
     */
    private void checkSpriteArea() {
        if ((eventManager != null && eventManager.inEventAutoPlay) || isChangePeopleing || isChangeFlying || isPushing) {
            return;
        }
        if (GameData.teamRoles[GameData.firstRoleIndex] == null) {
            return;
        }
        if (GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {
            return;
        }
        
        // Reset before the scan so that a frame without contact clears every target.
        chatSprite = null;
        treasureBox = null;
        doorOfTouch = null;
        pushedObject = null;
        boolean isInTeam = false;
        short roleChatArea[] = GameData.teamRoles[GameData.firstRoleIndex].getChatArea();
        for (short i = 0; roleChatArea != null && spriteLayer.sprites != null && i < spriteLayer.sprites.length; i++) {
            if (spriteLayer.sprites[i] == null) {
                continue;
            }
            if (GameData.teamRoles[GameData.firstRoleIndex] == spriteLayer.sprites[i]) {
                continue;
            }
            // The block is adjusted in place before the overlap test. Directions d and d + 4 are
            // handled alike.
            short[] chatBlock = spriteLayer.sprites[i].getBlock(1);
            if (spriteLayer.sprites[i].layerType == 1) {
                if (((MySprite) spriteLayer.sprites[i]).spriteType == 2 && chatBlock != null) {
                    // The NPC's block is grown or shifted 12 units toward the side it faces, so
                    // talking works from in front of it.
                    byte off_chatArea = 0x0c;
                    if (spriteLayer.sprites[i].currentDirect == 0 || spriteLayer.sprites[i].currentDirect == 4) {
                        chatBlock[3] += off_chatArea;
                    } else if (spriteLayer.sprites[i].currentDirect == 1 || spriteLayer.sprites[i].currentDirect == 5) {
                        chatBlock[1] -= off_chatArea;
                    } else if (spriteLayer.sprites[i].currentDirect == 2 || spriteLayer.sprites[i].currentDirect == 6) {
                        chatBlock[0] -= off_chatArea;
                    } else if (spriteLayer.sprites[i].currentDirect == 3 || spriteLayer.sprites[i].currentDirect == 7) {
                        chatBlock[2] += off_chatArea;
                    }
                    
                    if (Tools.checkBoxInter(roleChatArea[0], roleChatArea[1], roleChatArea[2], roleChatArea[2],
                        chatBlock[0], chatBlock[1], chatBlock[2], chatBlock[3])) {
                        chatSprite = (MySprite) spriteLayer.sprites[i];
                        break;
                    }
                }
            } else if (spriteLayer.sprites[i].layerType == 12) {
                if (chatBlock != null) {
                    chatBlock[0] -= GameData.teamRoles[GameData.firstRoleIndex].speed;
                    chatBlock[1] -= GameData.teamRoles[GameData.firstRoleIndex].speed;
                    // The box block is widened by speed on every side. For example, speed 3 turns
                    // (10, 10, 16, 16) into (7, 7, 22, 22).
                    chatBlock[2] += GameData.teamRoles[GameData.firstRoleIndex].speed * 2;
                    chatBlock[3] += GameData.teamRoles[GameData.firstRoleIndex].speed * 2;
                    if (Tools.checkBoxInter(roleChatArea[0], roleChatArea[1], roleChatArea[2], roleChatArea[3],
                        chatBlock[0], chatBlock[1], chatBlock[2], chatBlock[3])) {
                        // Only a box in state 0 becomes a target; others are passed over and the
                        // scan goes on.
                        if (((Box) spriteLayer.sprites[i]).state == 0) {
                            treasureBox = (Box) spriteLayer.sprites[i];
                            break;
                        }
                    }
                }
            } else if (spriteLayer.sprites[i].layerType == 5) {
                if (chatBlock != null) {
                    // The door block is extended downward by the role's speed.
                    chatBlock[3] += GameData.teamRoles[GameData.firstRoleIndex].speed;
                    if (Tools.checkBoxInter(roleChatArea[0], roleChatArea[1], roleChatArea[2], roleChatArea[3],
                        chatBlock[0], chatBlock[1], chatBlock[2], chatBlock[3])) {
                        //check door state
                        if (((Door) spriteLayer.sprites[i]).state == 0) {
                            doorOfTouch = (Door) spriteLayer.sprites[i];
                            break;
                        }
                    }
                }
            } else if (spriteLayer.sprites[i].layerType == 3) {
                PushObject po = (PushObject) spriteLayer.sprites[i];
                // Objects whose id is in okPushObject are never offered for pushing.
                if (!Tools.intArrContain(PushObject.okPushObject, po.id)) {
                    boolean inOkDir = false;
                    // The role's direction is reduced mod 4 to match dir_push. A null dir_push or
                    // a single -1 entry allows pushing from any direction.
                    int dir_firstRole = GameData.teamRoles[GameData.firstRoleIndex].currentDirect % 4;
                    if (po.dir_push == null || Tools.intArrContain(po.dir_push, dir_firstRole) || (po.dir_push.length == 1 && po.dir_push[0] == -1)) {
                        inOkDir = true;
                    }
                    if (!inOkDir) {
                        continue;
                    }
                    if (chatBlock != null) {
                        // Extends the block 2 units toward the facing side and trims the cross
                        // axis (6 horizontally, 4 vertically), so only a near head-on approach
                        // counts.
                        byte off_chatArea = 0x02;
                        if (spriteLayer.sprites[i].currentDirect == 0 || spriteLayer.sprites[i].currentDirect == 4) {
                            chatBlock[3] += off_chatArea;
                            chatBlock[0] += 6;
                            chatBlock[2] -= 6;
                        } else if (spriteLayer.sprites[i].currentDirect == 1 || spriteLayer.sprites[i].currentDirect == 5) {
                            chatBlock[1] -= off_chatArea;
                            chatBlock[0] += 6;
                            chatBlock[2] -= 6;
                        } else if (spriteLayer.sprites[i].currentDirect == 2 || spriteLayer.sprites[i].currentDirect == 6) {
                            chatBlock[0] -= off_chatArea;
                            chatBlock[1] += 4;
                            chatBlock[3] -= 4;
                        } else if (spriteLayer.sprites[i].currentDirect == 3 || spriteLayer.sprites[i].currentDirect == 7) {
                            chatBlock[2] += off_chatArea;
                            chatBlock[1] += 4;
                            chatBlock[3] -= 4;
                        }
                        
                        if (Tools.checkBoxInter(roleChatArea[0], roleChatArea[1], roleChatArea[2], roleChatArea[2],
                            chatBlock[0], chatBlock[1], chatBlock[2], chatBlock[3])) {
                            pushedObject = (PushObject) spriteLayer.sprites[i];
                            break;
                        }
                    }
                }
            }
        }
        
        // Team members are never chat targets, even when they sit in the sprite layer.
        for (byte i = 0; GameData.teamRoles != null && i < GameData.teamRoles.length; i++) {
            if (chatSprite == GameData.teamRoles[i]) {
                isInTeam = true;
            }
        }
        if (isInTeam) {
            chatSprite = null;
        }
        
        if (chatSprite != null) {
            inChatArea = true;
        } else {
            inChatArea = false;
        }
        if (treasureBox != null) {
            inTreasureBoxArea = true;
        } else {
            inTreasureBoxArea = false;
        }
        if (doorOfTouch != null) {
            inDoorArea = true;
        } else {
            inDoorArea = false;
        }
        if (pushedObject != null) {
            inPushArea = true;
            // Pushing is refused while the role is in the sky.
            if (GameData.teamRoles[GameData.firstRoleIndex].inSky) {
                pushedObject = null;
                inPushArea = false;
            }
        } else {
            inPushArea = false;
        }
    }

    /**
     * do all sprite action
     */
    private void doSpriteAction() {
        
        if (spriteLayer == null) {
            return;
        }
        // With frame skip, time is 2, so the frame-gated animation below and playAnimate run only
        // on every second threadStep.
        if (Config.allowUseFrameSkip) {
            SceneCanvas.self.time = 2;
        }
        
        for (short i = 0; spriteLayer.sprites != null && i < spriteLayer.sprites.length; i++) {
            if (spriteLayer.sprites[i] != null) {
                if (spriteLayer.sprites[i].layerType == 1) {
                    if (((MySprite) spriteLayer.sprites[i]).inCommandWalk) {
                        ((MySprite) spriteLayer.sprites[i]).commandWalk();
                    } else if (((MySprite) spriteLayer.sprites[i]).inBack) {
                        ((MySprite) spriteLayer.sprites[i]).commandBack();
                    } else if (((MySprite) spriteLayer.sprites[i]).inActPlaying) {
                        ((MySprite) spriteLayer.sprites[i]).actPlay();
                    }
                    
                    byte spriteType = ((MySprite) spriteLayer.sprites[i]).spriteType;
                    if (spriteType == 2) {
                        // A type 2 sprite wanders by itself only while it is not in the team.
                        if (!GameData.roleInTeam(spriteLayer.sprites[i])) {
                            ((MySprite) spriteLayer.sprites[i]).autoMove();
                        }
                    } else if (spriteType == 3) {
                        // Enemy AI runs only when an event manager exists and no auto event is
                        // playing. A dead enemy's slot is nulled, which is why the null check
                        // below is needed.
                        if (eventManager != null && !eventManager.inEventAutoPlay) {
                            if (((MySprite) spriteLayer.sprites[i]).actState == MySprite.ACT_DIE) {
                                spriteLayer.sprites[i] = null;
                            } else {
                                ((MySprite) spriteLayer.sprites[i]).enemyAI();
                            }
                        }
                    }
                    
                    if (SceneCanvas.self.threadStep % SceneCanvas.self.time == 0) {
                        if ((MySprite) spriteLayer.sprites[i] != null) {
                            if (((MySprite) spriteLayer.sprites[i]).type == 1) {
                                if (((MySprite) spriteLayer.sprites[i]).autoPlay) {
                                    if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
                                        // autoPlayData[0] == 1 loops the animation. Otherwise it
                                        // plays to the last frame and restarts while
                                        // autoPlayData[1] is above 1, counting down. A value of 3
                                        // gives three plays, then it holds the last frame.
                                        if (((MySprite) spriteLayer.sprites[i]).autoPlayData[0] == 1) {
                                            ((MySprite) spriteLayer.sprites[i]).nextFrame(true);
                                        } else {
                                            if (((MySprite) spriteLayer.sprites[i]).ani.getFrame() < ((MySprite) spriteLayer.sprites[i]).ani.getFrameLength(((MySprite) spriteLayer.sprites[i]).ani.getActID()) - 1) {
                                                ((MySprite) spriteLayer.sprites[i]).ani.nextFrame(false);
                                                
                                            } else {
                                                if (((MySprite) spriteLayer.sprites[i]).autoPlayData[1] > 1) {
                                                    ((MySprite) spriteLayer.sprites[i]).autoPlayData[1]--;
                                                    ((MySprite) spriteLayer.sprites[i]).ani.setFrame(0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (spriteLayer.sprites[i].layerType == 7) {
                    // Moving floors only switch isStanding when its state changes, and play act 2
                    // on every switch. Landing on the floor while jumping does not count as
                    // standing.
                    short roleRect[] = GameData.teamRoles[GameData.firstRoleIndex].getBlock(1);
                    MoveFloor mf = (MoveFloor) spriteLayer.sprites[i];
                    short[] collisionBlock = mf.getBlock(2);
                    if (collisionBlock == null) {
                        continue;
                    }
                    if (Tools.checkBoxInter(roleRect[0], roleRect[1], roleRect[2], roleRect[2],
                        collisionBlock[0], collisionBlock[1], collisionBlock[2], collisionBlock[3])) {
                        if (!mf.isStanding) {
                            if (!isJumping) {
                                mf.isStanding = true;
                                if (mf.ani != null) {
                                    mf.ani.setAct(2);
                                }
                            }
                        } else {
                            if (isJumping) {
                                mf.isStanding = false;
                                if (mf.ani != null) {
                                    mf.ani.setAct(2);
                                }
                            }
                        }
                    } else {
                        // Off the floor, standing is cleared only when not jumping. A jump that
                        // leaves the floor keeps it standing until the role lands elsewhere.
                        if (mf.isStanding && !isJumping) {
                            mf.isStanding = false;
                            if (mf.ani != null) {
                                mf.ani.setAct(2);
                            }
                        }
                    }
                }
            }
        }
        for (short i = 0; spriteLayer.flySprites != null && i < spriteLayer.flySprites.length; i++) {
            if (spriteLayer.flySprites[i] != null) {
                if (spriteLayer.flySprites[i].layerType == 1) {
                    if (((MySprite) spriteLayer.flySprites[i]).inCommandWalk) {
                        ((MySprite) spriteLayer.flySprites[i]).commandWalk();
                    } else if (((MySprite) spriteLayer.flySprites[i]).inBack) {
                        ((MySprite) spriteLayer.flySprites[i]).commandBack();
                    }
                }
            }
        }
        if (SceneCanvas.self.threadStep % SceneCanvas.self.time == 0) {
            spriteLayer.playAnimate();
        }
    }
    
    boolean inChatArea, inTreasureBoxArea, inDoorArea, inPushArea;
    PushObject pushedObject;
    
    MySprite chatSprite;
    Box treasureBox;
    Door doorOfTouch;
    boolean isJumping;
    
    static boolean isChangePeopleing;
    static boolean isChangeFlying;
    
    /**
     * Draws a nine-slice frame. The image is split into 3x3 cells numbered 0 to 8 row by row:
     * corners 0, 2, 6, 8; edges 1 and 7 tiled across, 3 and 5 tiled down; cell 4 is not drawn. A
     * 48x48 image gives 16x16 cells.
     */
    private void drawBG(Graphics g, int x, int y, int w, int h, Image img_bg) {
        if (img_bg != null) {
            int w_clip = img_bg.getWidth() / 3;
            int h_clip = img_bg.getHeight() / 3;
            
            // The clip keeps the edge tiles between the corners. The +5 and the <= loop let the
            // last tile cover the remaining gap.
            g.setClip(x + w_clip, y, w - w_clip * 2 + 5, h);
            for (int i = 0; i <= w - w_clip * 2 + 5; i += w_clip) {
                Tools.drawClipImg(g, img_bg, w_clip, h_clip, 1, x + w_clip + i, y, Graphics.TOP | Graphics.LEFT, 0);
                Tools.drawClipImg(g, img_bg, w_clip, h_clip, 7, x + w_clip + i, y + h, Graphics.BOTTOM | Graphics.LEFT, 0);
            }
            // The clip is reset to the full screen, so any clip the caller set is lost.
            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
            
            g.setClip(x, y + h_clip, w, h - h_clip * 2 + 5);
            for (int j = 0; j <= h - h_clip * 2 + 5; j += h_clip) {
                Tools.drawClipImg(g, img_bg, w_clip, h_clip, 3, x, y + h_clip + j, Graphics.TOP | Graphics.LEFT, 0);
                Tools.drawClipImg(g, img_bg, w_clip, h_clip, 5, x + w, y + h_clip + j, Graphics.TOP | Graphics.RIGHT, 0);
            }
            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
            
            Tools.drawClipImg(g, img_bg, w_clip, h_clip, 0, x, y, Graphics.TOP | Graphics.LEFT, 0);
            Tools.drawClipImg(g, img_bg, w_clip, h_clip, 2, x + w, y, Graphics.TOP | Graphics.RIGHT, 0);
            Tools.drawClipImg(g, img_bg, w_clip, h_clip, 6, x, y + h, Graphics.BOTTOM | Graphics.LEFT, 0);
            Tools.drawClipImg(g, img_bg, w_clip, h_clip, 8, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT, 0);
        }
    }
    
}
