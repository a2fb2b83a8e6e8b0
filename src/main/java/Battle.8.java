import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Runs one battle screen. bState picks the battle phase and comState the command step inside
 * bState 2; paint and the menu code below read and change both.
 */
public final class Battle {
    static byte bState;
    static int count_batter;
    Animate btMenu;
    static byte menuIndex;
    private String[] avPicName;
    private byte[] menuId = { 1, 2, 3, 4, 5, 6};
    boolean autoBattle;
    static byte comState;
    private boolean isPlayExtraAv;
    private int bg2X;
    private boolean cityShock;
    private MySprite curEnemy;
    MySprite curRole;
    MySprite[] enemySprite;
    private Image img_AnimalPlayBg;
    private Image img_batterNum1;
    private Image img_batterNum2;
    private Image img_batterWord;
    private Image img_battleTime;
    private Image img_bgOfPLAY_Tgcc_start;
    private Image img_headOfPLAY_Tgcc_start;
    private boolean isAskBuyLvLimit;
    private boolean isAskRevival;
    private boolean isDrawCritNum;
    Loading loading;
    private String msg;
    MySprite[] roles;
    private byte shock;
    private int speed_move;
    byte state;
    private long time_drawCritNum;
    private int time_stopInMiddlePos;
    private boolean turnTimerOn;
    private boolean turnTimerOnAllDie;
    private boolean turnTimerOnAnimalPlay;
    private int xEndPos_headImgOfPLAY_Tgcc_start;
    private int xStartPos_headImgOfPLAY_Tgcc_start;
    private int x_headImgOfPLAY_Tgcc_start;
    private byte yOffSet_cityShock;
    private int y_img_AnimalPlayBg;
    private boolean visible = false;

    /**
     * Draws one frame. All drawing after the shake offset is shifted by yOffSet_cityShock, and any
     * exception is printed and swallowed so one bad frame does not end the paint loop.
     */
    private void paint(Graphics g) {
        try {
            if (state == 0) {
                VKey.showFour_Direction = false;
                VKey.show_ok = false;
                VKey.show_cancel = false;
                if (loading != null) {
                    loading.drawLoading(g);
                }
            } else if (visible) {
                // fingerShock runs on every second thread tick, so the shake it drives moves at
                // half the frame rate.
                if (SceneCanvas.self.threadStep % 2 == 0) {
                    fingerShock();
                }
                if (cityShock) {
                    // While cityShock is on, the scene drops 4 px on one tick in four and sits at
                    // 0 otherwise, which makes the jolt.
                    if (SceneCanvas.self.threadStep % 4 == 0) {
                        yOffSet_cityShock = 4;
                    } else {
                        yOffSet_cityShock = 0;
                    }
                } else {
                    yOffSet_cityShock = 0;
                }
                // This translate must be undone with the same value at the end of the frame, so
                // yOffSet_cityShock must not change in between.
                g.translate(0, yOffSet_cityShock);

                drawBack(g);

                byte i;

                // Roles fill the first roles.length slots and enemies follow. sortSprite reorders
                // the merged copy only, so the roles and enemySprite arrays keep their own
                // indexes.
                MySprite[] spriteArr = new MySprite[roles.length + enemySprite.length];
                System.arraycopy(roles, 0, spriteArr, 0, roles.length);
                System.arraycopy(enemySprite, 0, spriteArr, roles.length,
                        enemySprite.length);
                sortSprite(spriteArr, 0);
                for (i = 0; i < spriteArr.length; i++) {
                    // && binds tighter than ||. With isPlayExtraAv on, this pass skips curRole and
                    // curEnemy so the second pass can draw them above the dark overlay.
                    if (spriteArr[i] != null
                            && (!isPlayExtraAv
                                    || (curRole == null || curRole != spriteArr[i])
                                    && (curEnemy == null || curEnemy != spriteArr[i]))) {
                        if (GameData.roleInTeam(spriteArr[i])) {
                            drawPlayer(g, spriteArr[i]);
                        } else {
                            drawEnemy(g, spriteArr[i]);
                        }
                        spriteArr[i].paint(g);
                        drawAtkedAv(g, spriteArr[i]);
                        if (!GameData.roleInTeam(spriteArr[i])
                                && spriteArr[i].battleani != null
                                && spriteArr[i].visible
                                && (bState == 1 || bState == 2)) {
                            drawEnemyHPMPBar(g, spriteArr[i]);

                        }
                    }
                }
                // The overlay covers everything drawn so far, so only the sprites from the next
                // loop stay fully visible.
                if (isPlayExtraAv) {
                    drawBlackBg(g, 0, 0, SceneCanvas.self.width,
                            SceneCanvas.self.height);
                }
                for (i = 0; isPlayExtraAv && i < spriteArr.length; i++) {
                    // Draws only sprites that match curRole and curEnemy where those are set.
                    // Drawing them after the overlay puts them on top.
                    if (spriteArr[i] != null
                            && (!isPlayExtraAv
                                    || (curRole == null || curRole == spriteArr[i])
                                    && (curEnemy == null || curEnemy == spriteArr[i]))) {
                        if (GameData.roleInTeam(spriteArr[i])) {
                            drawPlayer(g, spriteArr[i]);
                        } else {
                            drawEnemy(g, spriteArr[i]);
                        }
                        spriteArr[i].paint(g);
                        drawAtkedAv(g, spriteArr[i]);
                        if (!GameData.roleInTeam(spriteArr[i])
                                && spriteArr[i].battleani != null
                                && spriteArr[i].visible
                                && (bState == 1 || bState == 2)) {
                            drawEnemyHPMPBar(g, spriteArr[i]);
                        }
                    }
                }

                // The turn-order bar is hidden on the win (5) and lose (6) screens.
                if (bState != 5
                        && bState != 6) {
                    int x_img_battleTime = (SceneCanvas.self.width - img_battleTime
                            .getWidth()) / 2;
                    int y_img_battleTime = 10;
                    g.drawImage(img_battleTime, x_img_battleTime,
                            y_img_battleTime, Graphics.TOP | Graphics.LEFT);

                    int i1 = y_img_battleTime + 16;
                    // The bar is two sections: 141 px for the command phase, then 138 px for the
                    // action phase. For example, with curTime 50 of 100 the head sits 70 px in
                    // while waiting for a command, and 141 + 69 = 210 px in during the action
                    // phase.
                    final short len_battleCommand = 141;
                    final short len_battleAction = 138;
                    MySprite sprite;
                    for (i = 0; i < roles.length + enemySprite.length; i++) {
                        if (i < roles.length) {
                            sprite = roles[i];
                            // Roles whose statusData[3] is zero or less get no head on the bar. On
                            // revival this is the slot that is refilled from getShowTotalHPMax.
                            if (sprite != null
                                    && sprite.statusData != null
                                    && sprite.statusData[3] > 0) {
                                int curShock = 0;
                                // Role targets are stored in targetIndex as the role's own index.
                                // A targeted role's head shakes in comState 2 and 4.
                                if ((comState == 4 || comState == 2)
                                        && curRole != null
                                        && curRole.targetIndex != null
                                        && Tools.intArrContain(
                                                curRole.targetIndex, i)) {
                                    curShock = shock;
                                }
                                if (sprite.state_battleCount == 0) {

                                    // A total of zero would divide by zero, so the head is simply
                                    // not drawn then.
                                    if (sprite.totalTime_battleCommand != 0) {
                                        // Anchor 17 is HCENTER | TOP, so x is the centre of the
                                        // head. Role heads hang below the bar at y 26.
                                        g.drawImage(
                                                sprite.img_smallHead,
                                                x_img_battleTime
                                                        + sprite.curTime_battleCommand
                                                        * len_battleCommand
                                                        / sprite.totalTime_battleCommand,
                                                26 + curShock, 17);
                                    }
                                } else {

                                    if (sprite.totalTime_battleAction != 0) {
                                        g.drawImage(
                                                sprite.img_smallHead,
                                                x_img_battleTime
                                                        + len_battleCommand
                                                        + sprite.curTime_battleAction
                                                        * len_battleAction
                                                        / sprite.totalTime_battleAction,
                                                26 + curShock, 17);
                                    }
                                }
                            }
                        } else {
                            sprite = enemySprite[i-roles.length];
                            if (sprite != null && sprite.enemy != null
                                    && sprite.enemy.enBaseData != null
                                    && sprite.enemy.enBaseData[0] > 0) {
                                int curShock = 0;
                                // Enemy targets are stored as enemy index + 10, which keeps them
                                // apart from role indexes. Enemy heads shake only in comState 2.
                                if (comState == 2
                                        && curRole != null
                                        && curRole.targetIndex != null
                                        && Tools
                                                .intArrContain(
                                                        curRole.targetIndex,
                                                        i
                                                                - roles.length
                                                                + 10)) {
                                    curShock = shock;
                                }
                                if (sprite.state_battleCount == 0) {

                                    if (sprite.totalTime_battleCommand != 0) {
                                        // Enemy heads sit above the bar, with their bottom 2 px
                                        // over y 26.
                                        g.drawImage(
                                                sprite.img_smallHead,
                                                x_img_battleTime
                                                        + sprite.curTime_battleCommand
                                                        * len_battleCommand
                                                        / sprite.totalTime_battleCommand,
                                                26
                                                        - sprite.img_smallHead
                                                                .getHeight()
                                                        - 2 + curShock, 17);
                                    }
                                } else {

                                    if (sprite.totalTime_battleAction != 0) {
                                        g.drawImage(
                                                sprite.img_smallHead,
                                                x_img_battleTime
                                                        + len_battleCommand
                                                        + sprite.curTime_battleAction
                                                        * len_battleAction
                                                        / sprite.totalTime_battleAction,
                                                26
                                                        - sprite.img_smallHead
                                                                .getHeight()
                                                        - 2 + curShock, 17);
                                    }
                                }
                            }
                        }
                    }
                }
                if (bState == 1) {
                    msg = null;
                    drawRoleInfo(g);
                } else if (bState == 2) {
                    switch (comState) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                        drawBattleInfo(g);
                        break;
                    }
                } else if (bState == 5) {
                    // isAskBuyLvLimit makes the level-limit prompt a single check. Every later
                    // frame draws the win screen, including when no role was over the limit.
                    if (!isAskBuyLvLimit && !Game.inHeadLeader) {
                        isAskBuyLvLimit = true;
                        StringBuffer bf = new StringBuffer();
                        boolean isOutLVLimit = false;
                        // 流水剧情战斗不提示
                        if (!SceneCanvas.self.game.eventManager.storyBattle) {
                            // Collects the names of roles at or above SmsPan.lvLimit, each
                            // followed by a space, so the prompt can list them.
                            for (i = 0; i < roles.length; i++) {
                                if (roles[i].statusData[0] >= SmsPan.lvLimit
                                        && !SmsPan.isBuyLvLimit) {
                                    bf.append(roles[i].name + " ");
                                    isOutLVLimit = true;
                                }
                            }
                        }

                        if (isOutLVLimit) {
                            // 关闭自动战斗
                            autoBattle = false;
                            bf.append("已达" + (int) SmsPan.lvLimit + "级上限，未开启“等级上限”功能将无法获得经验");
                            bf.append("，开启此功能后，将取消此上限，可无限升级，是否开启？");

                            SceneCanvas.self.game.externalSms(SmsPan.smsAllType[18][0], 
                                            "" + bf, 1000, 0, (byte) 2, (byte) 2);
                        }
                    } else {
                        drawBattleWin(g);
                    }
                } else if (bState == 6) {
                    // isAskRevival makes the revive step run once per defeat. With mustLose set,
                    // nothing is offered and the lose screen is drawn from the next frame on.
                    if (!isAskRevival) {
                        isAskRevival = true;
                        if (!SceneCanvas.self.game.eventManager.mustLose) {
                            // 关闭自动战斗
                            autoBattle = false;
                            if (SmsPan.payedEvent == null) {
                                // 没有计费事件时直接复活全体
                                for (i = 0; i < roles.length; i++) {
                                    // Slots 3 and 5 are both set to getShowTotalHPMax, then bState
                                    // 1 returns to the command phase.
                                    roles[i].statusData[3] = roles[i]
                                            .getShowTotalHPMax();
                                    roles[i].statusData[5] = roles[i]
                                            .getShowTotalHPMax();
                                }
                                bState = 1;
                                SceneCanvas.self.showAlert("自动复活", true);
                            } else {
                                SceneCanvas.self.game.externalSms(
                                        SmsPan.smsAllType[0][0],
                                        "是否立即复活全体战斗人物？", 2, 500,
                                        (byte) 2,
                                        (byte) 1);
                            }

                        }
                    } else {
                        drawBattleLose(g);
                    }
                } else if (bState == 10) {
                    drawOpenBox(g);
                } else if (bState == 7) {
                    drawBlackBg(g, 0, 0, SceneCanvas.self.width,
                            SceneCanvas.self.height);
                    if (img_AnimalPlayBg != null) {
                        // Any number % 1 is 0, so the background moves 60 px on every frame.
                        if (SceneCanvas.self.threadStep % 1 == 0) {
                            bg2X += 60;
                        }
                        drawMoveImage(g, bg2X, y_img_AnimalPlayBg,
                                SceneCanvas.self.width, img_AnimalPlayBg,
                                Sprite.TRANS_MIRROR, 2);
                    }
                    drawAnimalPlay(g);
                } else if (bState == 8) {
                    drawAnimalEffect(g, curRole);
                } else if (bState == 9) {
                    drawBlackBg(g, 0, 0, SceneCanvas.self.width,
                            SceneCanvas.self.height);
                    // The intro background is kept once loaded, but the head image is fetched
                    // again each frame because it depends on curRole.id.
                    if (img_bgOfPLAY_Tgcc_start == null) {
                        img_bgOfPLAY_Tgcc_start = Pool
                                .getImageFromPool(
                                        "/battle/240btfr09.png",
                                        0);
                    }
                    img_headOfPLAY_Tgcc_start = Pool
                            .getImageFromPool(
                                    "/battle/240head0"
                                            + (int) curRole.id
                                            + "bt.png",
                                    0);
                    if (img_bgOfPLAY_Tgcc_start != null
                            && img_headOfPLAY_Tgcc_start != null) {
                        // 0 marks the slide as not yet set up. The head starts one image width
                        // past the right edge and must leave past -width - 10.
                        if (xStartPos_headImgOfPLAY_Tgcc_start == 0) {
                            xStartPos_headImgOfPLAY_Tgcc_start = SceneCanvas.self.width
                                    + img_headOfPLAY_Tgcc_start.getWidth();
                            xEndPos_headImgOfPLAY_Tgcc_start = -img_headOfPLAY_Tgcc_start
                                    .getWidth() - 10;
                            speed_move = 60;
                            x_headImgOfPLAY_Tgcc_start = xStartPos_headImgOfPLAY_Tgcc_start;
                            bg2X = 0;
                        }
                        // Worked case with width 240 and head width 100. The head starts at 340
                        // and ends at -110. It moves 340, 280, 220, 160, 100, 40, then snaps to
                        // the centre at 70 and holds for 15 frames. Next it goes to 90, then 30,
                        // -30, -90, -150, and -150 ends the slide.
                        if (SceneCanvas.self.threadStep % 1 == 0) {
                            bg2X -= 60;
                        }
                        int y_startBg = (SceneCanvas.self.height - img_bgOfPLAY_Tgcc_start
                                .getHeight()) / 2;
                        drawMoveImage(g, bg2X, y_startBg,
                                SceneCanvas.self.width,
                                img_bgOfPLAY_Tgcc_start, Sprite.TRANS_MIRROR,
                                1);
                        g.drawImage(img_headOfPLAY_Tgcc_start,
                                x_headImgOfPLAY_Tgcc_start, y_startBg,
                                Graphics.TOP | Graphics.LEFT);
                        if (x_headImgOfPLAY_Tgcc_start < xEndPos_headImgOfPLAY_Tgcc_start) {
                            // Once the head is past the end position, the real attack starts
                            // (bState 3). xStartPos goes back to 0 so the next intro sets itself
                            // up again.
                            loadResource(curRole,true);
                            bState = 3;
                            turnTimerOn = true;
                            xStartPos_headImgOfPLAY_Tgcc_start = 0;
                            time_stopInMiddlePos = 0;
                            bg2X = 0;
                        } else if (x_headImgOfPLAY_Tgcc_start <= SceneCanvas.self.width
                                / 2 - img_headOfPLAY_Tgcc_start.getWidth()
                                / 2
                                && time_stopInMiddlePos < 15) {
                            x_headImgOfPLAY_Tgcc_start = SceneCanvas.self.width
                                    / 2
                                    - img_headOfPLAY_Tgcc_start.getWidth()
                                    / 2;
                            time_stopInMiddlePos++;
                            if (time_stopInMiddlePos >= 15) {
                                // The 20 px nudge puts x past the centre, so the next frame moves
                                // it normally instead of snapping it back.
                                x_headImgOfPLAY_Tgcc_start += 20;
                            }
                        } else {
                            x_headImgOfPLAY_Tgcc_start -= speed_move;
                        }
                    }
                } else if (bState == 11) {
                    drawAllDieEffect(g);
                }

                String note = null;

                int y_note = SceneCanvas.self.height - 40;
                if (bState == 3
                        || bState == 4
                        || bState == 8
                        || bState == 11) {
                    // The combo images load the first time a combo is shown. They are dropped
                    // again once bState leaves these attack states.
                    if (count_batter > 0) {
                        if (img_batterWord == null) {
                            img_batterWord = Pool.getImageFromPool(
                                    "/battle/240menust54.png",
                                    0);
                            img_batterNum1 = Pool.getImageFromPool(
                                    "/battle/240menust55.png",
                                    0);
                            img_batterNum2 = Pool.getImageFromPool(
                                    "/battle/240menust56.png",
                                    0);
                        }
                        if (img_batterWord != null) {
                            Image img_num = img_batterNum1;
                            if (isDrawCritNum) {
                                // The crit digit image shows for 1000 ms, counted from the first
                                // frame it is drawn, not from when isDrawCritNum was set.
                                if (time_drawCritNum == 0) {
                                    time_drawCritNum = System
                                            .currentTimeMillis();
                                }
                                if (System.currentTimeMillis()
                                        - time_drawCritNum > 1000) {
                                    isDrawCritNum = false;
                                    time_drawCritNum = 0;
                                }
                                img_num = img_batterNum2;
                            }
                            // The digit image is a strip of ten equal glyphs, 0 to 9. The combo
                            // word goes right after the last digit and is centred on the digit
                            // height.
                            int w_numClip = img_num.getWidth() / 10;
                            int x_num = SceneCanvas.self.width / 2 - 15;
                            int y_num = 50;
                            Tools.drawNumberImage(g, count_batter,
                                    x_num, y_num, img_num, w_numClip, img_num
                                            .getHeight(), Graphics.TOP
                                            | Graphics.LEFT);
                            g.drawImage(
                                    img_batterWord,
                                    x_num
                                            + w_numClip
                                            * Tools
                                                    .getNumberLength(count_batter),
                                    y_num
                                            + (img_num.getHeight() - img_batterWord
                                                    .getHeight()) / 2,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    boolean isPlayOver1 = drawSpecialEffect(g);
                    boolean isPlayOver2 = drawBldEfct(g);
                    boolean isPlayOver3 = false;
                    // Enemy-disappear effects play only after the special and blood effects finish
                    // and no turn timer or extra animation is running.
                    if (!turnTimerOn && !turnTimerOnAnimalPlay
                            && !turnTimerOnAllDie && isPlayOver1
                            && isPlayOver2 && !isPlayExtraAv) {
                        isPlayOver3 = isDrawOverEnemyDisappear(g);
                    }
                    if (!turnTimerOn && !turnTimerOnAnimalPlay
                            && !turnTimerOnAllDie && isPlayOver1
                            && isPlayOver2 && isPlayOver3) {
                        // The turn ends here: back to bState 1 with the combo count cleared.
                        bState = 1;
                        count_batter = 0;
                    }
                } else if (bState == 12) {
                    // bState 12 plays lingering effects with no combo display, then returns to
                    // bState 1.
                    boolean isPlayOver2 = drawBldEfct1(g);
                    boolean isPlayOver3 = false;
                    if (isPlayOver2) {
                        isPlayOver3 = isDrawOverEnemyDisappear(g);
                    }
                    if (isPlayOver2 && isPlayOver3) {
                        bState = 1;
                    }
                    note = "持续效果中";
                } else {
                    img_batterNum1 = null;
                    img_batterNum2 = null;
                    img_batterWord = null;
                }

                if ((bState == 3 || bState == 4)
                        && autoBattle) {

                    if (Config.touchScreen) {
                        note = "点击此处停止自动战斗";
                        // On touch screens the note strip doubles as the key-9 touch area for
                        // stopping auto battle.
                        MyTools.touchAreaOf9 = new int[]{0, y_note,
                                SceneCanvas.self.width,
                                Tools.FONT_ROW_SPACE};
                    } else {
                        note = "按9键停止自动战斗";
                    }
                }
                // Text wider than the strip scrolls. Shorter text is drawn centred, in red either
                // way.
                if (note != null && !note.equals("")) {
                    SystemPan.drawMenuBg(g, 0, y_note,
                            SceneCanvas.self.width);
                    int x_msg = 3;
                    int y_msg = y_note
                            + (SystemPan.img_menuBg.getHeight() - Tools.FONT_ROW_SPACE)
                            / 2;
                    int w_msgArea = SceneCanvas.self.width - x_msg
                            - 3;
                    if (Tools.myFont.stringWidth(note) > w_msgArea) {
                        MyTools.drawScrollText(g, note, x_msg, y_msg,
                                w_msgArea, Tools.FONT_ROW_SPACE,
                                8, 1, 0xff0000);
                    } else {
                        g.setColor(0xff0000);
                        g.drawString(note, x_msg + w_msgArea / 2, y_msg,
                                Graphics.HCENTER | Graphics.TOP);
                    }
                }

                if (state == 0
                        || bState == 3
                        || bState == 4
                        || bState == 1) {
                    VKey.showFour_Direction = false;
                    VKey.show_ok = false;
                    VKey.show_cancel = false;
                } else {
                    if (bState == 5
                            || bState == 6) {
                        VKey.showFour_Direction = false;
                        VKey.show_ok = true;
                        VKey.show_cancel = false;
                        // While smsPan is in any state other than 0 or 1, the direction keys show
                        // instead of OK.
                        if (SceneCanvas.self.game.smsPan != null
                                && SceneCanvas.self.game.smsPan.state != 1
                                && SceneCanvas.self.game.smsPan.state != 0) {
                            VKey.showFour_Direction = true;
                            VKey.show_ok = false;
                            VKey.show_cancel = false;
                        }
                    } else if (bState == 10) {
                        VKey.showFour_Direction = true;
                        VKey.show_ok = true;
                        VKey.show_cancel = false;
                    } else {
                        VKey.showFour_Direction = true;
                        if (SceneCanvas.self.game.smsPan != null
                                && SceneCanvas.self.game.smsPan.state != 1
                                && SceneCanvas.self.game.smsPan.state != 0) {
                            VKey.show_ok = false;
                        } else {
                            VKey.show_ok = true;
                        }
                    }
                }
                g.translate(0, -yOffSet_cityShock);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Draws the battle menu centred on screen. It steps frames on even ticks and checks for the
     * end of a non-zero act on every third tick.
     */
    private void drawBtMenu(Graphics g) {
        btMenu.setPosition(SceneCanvas.self.width / 2,
                SceneCanvas.self.height / 2);
        btMenu.paint(g);
        if (SceneCanvas.self.threadStep % 3 == 0) {
            if (btMenu.getActID() != 0) {
                // After a non-zero act reaches its last frame, the menu is reloaded with
                // avPicName, which doMenuChange last rebuilt, then set back to act 0.
                if (btMenu.getFrame() == btMenu.getFrameLength() - 1) {
                    // 动作播完后按当前菜单图片重新载入，并切回第0个动作
                    btMenu.readFile("/battle/btmenu01.av", "/battle/pics",
                            btMenu.av.getPicFileNameArr(), avPicName,
                            0);
                    btMenu.setAct(0);
                }
            }
        }
        if (SceneCanvas.self.threadStep % 2 == 0) {

            // Act 0 is stepped with true and other acts with false. Only non-zero acts reach the
            // reload above.
            if (btMenu.getActID() == 0) {
                btMenu.nextFrame(true);
            } else {
                btMenu.nextFrame(false);
            }
        }

    }

    /**
     * Rotates the six menu entries, or rebuilds the menu with the start order when reSet is set.
     * Entries are single digits 1 to 6, so each builds a one-digit file suffix. Any other
     * gameAction leaves the order unchanged but still rebuilds avPicName.
     */
    public void doMenuChange( int gameAction, boolean reSet) {
        if (reSet) {
            btMenu = null;
            menuId = null;
            btMenu = new Animate();
            btMenu.readFile("/battle/btmenu01.av", "/battle/pics",
                    0);

            menuId = new byte[] { 1, 2, 3, 4, 5, 6};

        } else {
            byte temp;
            // 1 and 6, which match Canvas.UP and Canvas.DOWN, mirror the ring by swapping 0 with
            // 3, 1 with 2, and 4 with 5.
            if (gameAction == 1 || gameAction == 6) {
                temp = menuId[0];
                menuId[0] = menuId[3];
                menuId[3] = temp;
                temp = menuId[1];
                menuId[1] = menuId[2];
                menuId[2] = temp;
                temp = menuId[4];
                menuId[4] = menuId[5];
                menuId[5] = temp;
            } else if (gameAction == 2) {
                // Rotates left, so 1,2,3,4,5,6 becomes 2,3,4,5,6,1.
                temp = menuId[0];
                menuId[0] = menuId[1];
                menuId[1] = menuId[2];
                menuId[2] = menuId[3];
                menuId[3] = menuId[4];
                menuId[4] = menuId[5];
                menuId[5] = temp;
            } else if (gameAction == 5) {
                // Rotates right, so 1,2,3,4,5,6 becomes 6,1,2,3,4,5.
                temp = menuId[5];
                menuId[5] = menuId[4];
                menuId[4] = menuId[3];
                menuId[3] = menuId[2];
                menuId[2] = menuId[1];
                menuId[1] = menuId[0];
                menuId[0] = temp;

            }
        }
        // The picture slot order must match the picture indexes in btmenu01.av, which is why the
        // menuId entries appear out of order here.
        avPicName = new String[] {
                "240btfr06.png", // 0
                "240btfr07.png", // 1
                "240btmss0" + menuId[0] + ".png", // 2
                "240btmss0" + menuId[5] + ".png", // 3
                "240btmss0" + menuId[1] + ".png", // 4
                "240btmss0" + menuId[4] + ".png", // 5
                "240btmss0" + menuId[2] + ".png", // 6
                "240btmss0" + menuId[3] + ".png", // 7

                "240btms0" + menuId[3] + ".png", // 8
                "240btms0" + menuId[0] + ".png", // 9

                "240btms0" + menuId[5] + ".png", // 10

                "240btms0" + menuId[1] + ".png", // 11
                "240btfr05.png", }; // 12
        // The entry in slot 0 is the selected one.
        menuIndex = menuId[0];

    }
}
