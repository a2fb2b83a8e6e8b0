import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
    private boolean visible = false;
    byte state;
    private byte[] actionSkillNumbers;
    private byte[] skEffSkillNumbers;
    private short counter_skillEffectStep = -1;
    private byte phase_skillEffect;
    private short counter_actionStep = -1;
    private byte phase_action;
    private short[][][] step_actionAtked;
    private short[][][] step_skillEffectAtked;
    private short[][][] step_action;
    private short[][][] step_skillEffect;
    private byte[] step_actionStop;
    private byte[] sign_actionStop;
    private byte[] step_skillEffectStop;
    private byte[] sign_skillEffectStop;
    private byte len_srcStepAction1;
    private Animate[] skillEffect;
    private Animate av_extra;
    private Image img_skillOrTgcc1;
    private Image img_skillOrTgcc2;
    private Image img_nameMp;
    private Image img_arrowLR;
    MySprite[] roles;
    private boolean isPlayExtraAv;
    MySprite curRole;
    MySprite[] enemySprite;
    private boolean turnTimerOn;
    static byte bState;
    static byte index_skillOrTgccType;
    ScrollPan skillOrItemPans;
    Loading loading;

    /**
     * Clears the per-battle stop rounds and temporary ability adds. Does nothing when roles is
     * null.
     */
    public void battleRecover() {
        for (byte i = 0; roles != null && i < roles.length; ++i) {
            roles[i].round_stop = 0;
            MySprite s = roles[i];
            roles[i].addAbilitysOfBattleTemp = null;
            s.round_addAbilitysOfBattleTemp = null;
        }
    }

    private void setBattleOverInfo(ColorfulText txt) {
        if (txt != null) {
            // Shrinks the view to the text height so a short text is not given empty space, then
            // recomputes the page count.
            if (txt.getTextH() < txt.heightOfView) {
                txt.heightOfView = txt.getTextH();
            }
            txt.setTextPageCount();
        }
    }

    /**
     * This makes two passes: it counts the living first, then fills an array of exactly that size.
     * With none alive the result is empty. An enemy counts as alive while enBaseData[0] is above
     * 0.
     */
    public byte[] getLivedEnemysIndex() {
        int c = 0;
        for (byte i = 0; i < this.enemySprite.length; ++i) {
            if (this.enemySprite[i].enemy.enBaseData[0] > 0) {
                ++c;
            }
        }
        int index = 0;
        byte[] re = new byte[c];
        for (byte i2 = 0; i2 < this.enemySprite.length; ++i2) {
            if (this.enemySprite[i2].enemy.enBaseData[0] > 0) {
                // enemy indices are offset by 10
                re[index] = (byte)(i2 + 10);
                ++index;
            }
        }
        return re;
    }

    private void drawPlayer(Graphics g, MySprite role) {
        // Only the current role animates its action, and only while bState is 3 and its turn timer
        // runs. Other states draw hit reactions or the stand pose.
        if (bState == 3 && this.curRole == role && this.turnTimerOn) {
            boolean isOverAct = true;
            boolean isOverSkEff = true;
            if (this.step_action != null) {
                isOverAct = false;
                if (this.phase_action < this.step_action.length) {
                    // A stop step fires its special effect once per phase. It must be positive,
                    // match the counter exactly, and its sign must still be 0; the sign is then
                    // set to 1 so later frames at the same step do not fire it again.
                    if (this.step_actionStop[this.phase_action] > 0 && this.counter_actionStep == this.step_actionStop[this.phase_action] && this.sign_actionStop[this.phase_action] == 0) {
                        if (role.playerNextAct == 1) {
                            if (role.choosedSkillOfBattle != null) {
                                this.getSpecialEffect(role.choosedSkillOfBattle, role.choosedSkillOfBattle.number, role, null);
                            }
                        } else if (role.playerNextAct == 4 && this.actionSkillNumbers != null && this.phase_action < this.actionSkillNumbers.length) {
                            Skill sk = this.getCurDrawTgccSkill(role, this.actionSkillNumbers[this.phase_action]);
                            if (sk != null) {
                                this.getSpecialEffect(sk, sk.number, role, role.choosedTgccOfBattle);
                            }
                        }
                        this.sign_actionStop[this.phase_action] = 1;
                    }
                    if (this.step_action[this.phase_action] != null) {
                        byte[] target = null;
                        int beginX = role.bxPosition;
                        int beginY = role.byPosition;
                        int endX = 0;
                        int endY = 0;
                        if (role.playerNextAct != 0 && role.playerNextAct != 2) {
                            if (role.playerNextAct == 1) {
                                if (role.choosedSkillOfBattle != null) {
                                    target = role.targetIndex;
                                }
                            } else if (role.playerNextAct == 4) {
                                Skill sk = this.getCurDrawTgccSkill(role, this.actionSkillNumbers[this.phase_action]);
                                if (sk != null) {
                                    target = sk.targetIndex;
                                }
                            }
                        } else {
                            target = role.targetIndex;
                        }
                        // When no act-specific target is found, the role's own targetIndex is
                        // used. Only its first entry sets the end point.
                        if (target == null) {
                            target = role.targetIndex;
                        }
                        if (target != null) {
                            // indices below 10 are roles, 10 and above are enemies
                            if (target[0] < 10) {
                                endX = this.roles[target[0]].bxPosition;
                                endY = this.roles[target[0]].byPosition;
                            } else {
                                // Action moves toward an enemy aim at its horizontal middle, using
                                // the battleWidth taken from the stand animation's block.
                                endX = this.enemySprite[target[0] - 10].bxPosition + this.enemySprite[target[0] - 10].battleWidth / 2;
                                endY = this.enemySprite[target[0] - 10].byPosition;
                            }
                            // For act 2 the move ends where it began, so the role stays in place.
                            if (role.playerNextAct == 2) {
                                endX = beginX;
                                endY = beginY;
                            }
                        }
                        short[][] oneStepAct = this.step_action[this.phase_action];
                        // In phase 1 a positive len_srcStepAction1 makes the drawn counter wrap,
                        // so the phase 1 frames loop. With a length of 4, step 9 draws frame 1,
                        // while the phase still ends by the raw counter below.
                        if (this.phase_action == 1 && this.len_srcStepAction1 > 0) {
                            Battle.drawEffect(g, role, oneStepAct, this.counter_actionStep % this.len_srcStepAction1, beginX, beginY, endX, endY);
                        } else {
                            Battle.drawEffect(g, role, oneStepAct, this.counter_actionStep, beginX, beginY, endX, endY);
                        }
                        // A phase ends only when the counter has reached both the step number in
                        // its last row and the row count, so a table whose last row is step 5 but
                        // which holds 8 rows runs until step 8.
                        if (this.counter_actionStep >= this.step_action[this.phase_action][this.step_action[this.phase_action].length - 1][0] && this.counter_actionStep >= this.step_action[this.phase_action].length) {
                            ++this.phase_action;
                            this.counter_actionStep = -1;
                        }
                    } else {
                        ++this.phase_action;
                        this.counter_actionStep = -1;
                    }
                }
                // This is also reached when step_action is empty or every phase was skipped. It
                // clears the action tables and the role's offsets, then draws the role standing.
                if (this.phase_action >= this.step_action.length) {
                    isOverAct = true;
                    this.counter_actionStep = -1;
                    this.len_srcStepAction1 = 0;
                    this.step_actionAtked = null;
                    this.step_action = null;
                    this.actionSkillNumbers = null;
                    role.xoff = 0;
                    role.yoff = 0;
                    this.drawPlayerStand(g, role);
                }
            } else {
                this.drawPlayerStand(g, role);
            }
            if ((role.playerNextAct == 0 && role.id == 3) || role.playerNextAct == 1 || role.playerNextAct == 2 || role.playerNextAct == 4) {
                // Any pending skill effect keeps the turn open, even before it starts drawing, so
                // the turn reset below cannot run between the action and its effect.
                if (this.skillEffect != null) {
                    isOverSkEff = false;
                }
                // The skill effect waits until the first action phase is over. While phase_action
                // is 0 it stays idle but still counts as unfinished.
                if (this.skillEffect != null && this.phase_action >= 1) {
                    isOverSkEff = false;
                    if (this.phase_skillEffect < this.step_skillEffect.length) {
                        if (this.step_skillEffect[this.phase_skillEffect] != null) {
                            if (this.step_skillEffectStop[this.phase_skillEffect] > 0 && this.counter_skillEffectStep == this.step_skillEffectStop[this.phase_skillEffect] && this.sign_skillEffectStop[this.phase_skillEffect] == 0) {
                                if (role.playerNextAct == 1) {
                                    if (role.choosedSkillOfBattle != null) {
                                        this.getSpecialEffect(role.choosedSkillOfBattle, role.choosedSkillOfBattle.number, role, null);
                                    }
                                } else if (role.playerNextAct == 4 && this.skEffSkillNumbers != null && this.phase_skillEffect < this.skEffSkillNumbers.length) {
                                    Skill sk = this.getCurDrawTgccSkill(role, this.skEffSkillNumbers[this.phase_skillEffect]);
                                    if (sk != null) {
                                        this.getSpecialEffect(sk, sk.number, role, role.choosedTgccOfBattle);
                                    }
                                }
                                this.sign_skillEffectStop[this.phase_skillEffect] = 1;
                            }
                            byte[] target = null;
                            int beginX = role.bxPosition;
                            int beginY = role.byPosition;
                            int endX = 0;
                            int endY = 0;
                            if (role.playerNextAct == 2) {
                                target = role.targetIndex;
                            } else if (role.playerNextAct == 1) {
                                if (role.choosedSkillOfBattle != null) {
                                    target = role.choosedSkillOfBattle.targetIndex;
                                }
                            } else if (role.playerNextAct == 4) {
                                Skill sk = this.getCurDrawTgccSkill(role, this.skEffSkillNumbers[this.phase_skillEffect]);
                                if (sk != null) {
                                    target = sk.targetIndex;
                                }
                            }
                            if (target == null) {
                                target = role.targetIndex;
                            }
                            if (target != null) {
                                if (target[0] < 10) {
                                    endX = this.roles[target[0]].bxPosition;
                                    endY = this.roles[target[0]].byPosition;
                                } else {
                                    // Unlike the action, the skill effect aims at the enemy's
                                    // bxPosition without adding half its width.
                                    endX = this.enemySprite[target[0] - 10].bxPosition;
                                    endY = this.enemySprite[target[0] - 10].byPosition;
                                }
                                // effects on several targets or with full range aim at the screen centre
                                if (target.length > 1) {
                                    endX = (short)(SceneCanvas.self.width >> 1);
                                    endY = (short)(SceneCanvas.self.height >> 1);
                                }
                                if (role.playerNextAct == 2) {
                                    if (role.choosedGoodsOfBattle != null && Item.getRange(role.choosedGoodsOfBattle.number) == 2) {
                                        endX = (short)(SceneCanvas.self.width >> 1);
                                        endY = (short)(SceneCanvas.self.height >> 1);
                                    }
                                } else if (role.playerNextAct == 1) {
                                    if (role.choosedSkillOfBattle != null && role.choosedSkillOfBattle.sRange == 2) {
                                        endX = (short)(SceneCanvas.self.width >> 1);
                                        endY = (short)(SceneCanvas.self.height >> 1);
                                    }
                                } else if (role.playerNextAct == 4) {
                                    Skill sk = this.getCurDrawTgccSkill(role, this.skEffSkillNumbers[this.phase_skillEffect]);
                                    if (sk != null && sk.sRange == 2) {
                                        endX = (short)(SceneCanvas.self.width >> 1);
                                        endY = (short)(SceneCanvas.self.height >> 1);
                                    }
                                }
                            }
                            short[][] oneStepSkEff = this.step_skillEffect[this.phase_skillEffect];
                            Battle.drawEffect(g, this.skillEffect[this.phase_skillEffect], oneStepSkEff, this.counter_skillEffectStep, beginX, beginY, endX, endY);
                            if (this.counter_skillEffectStep >= this.step_skillEffect[this.phase_skillEffect][this.step_skillEffect[this.phase_skillEffect].length - 1][0]) {
                                ++this.phase_skillEffect;
                                this.counter_skillEffectStep = -1;
                            }
                        }
                    }
                    // phase_skillEffect is reset here, while phase_action is reset only once the
                    // whole turn has ended.
                    if (this.phase_skillEffect >= this.step_skillEffect.length) {
                        isOverSkEff = true;
                        this.phase_skillEffect = 0;
                        this.counter_skillEffectStep = -1;
                        this.step_skillEffectAtked = null;
                        this.step_skillEffect = null;
                        this.skEffSkillNumbers = null;
                        this.skillEffect = null;
                    }
                }
            }
            // The turn ends only when both the action and the skill effect are finished. Clearing
            // turnTimerOn keeps this branch from being entered again for the role.
            if (isOverAct && isOverSkEff) {
                this.phase_action = 0;
                role.state_battleCount = 0;
                role.startTime_battleAction = 0L;
                role.startTime_battleCommand = 0L;
                role.curTime_battleAction1 = 0;
                role.curTime_battleAction = 0;
                role.totalTime_battleAction = 0;
                role.curTime_battleCommand1 = 0;
                role.curTime_battleCommand = 0;
                role.totalTime_battleCommand = 0;
                this.turnTimerOn = false;
                if (Config.isClearPool) {
                    Pool.clearAll();
                }
            }
            if (this.isPlayExtraAv && this.av_extra != null) {
                // The extra animation is placed at the middle of the role's height and follows its
                // current offset. It is dropped after its last frame.
                this.av_extra.setPosition(role.bxPosition + role.xoff, role.byPosition - role.battleHeight / 2 + role.yoff);
                this.av_extra.paint(g);
                if (this.av_extra.getFrame() >= this.av_extra.getFrameLength() - 1) {
                    this.isPlayExtraAv = false;
                    this.av_extra.setFrame(0);
                    this.av_extra = null;
                } else if (SceneCanvas.self.threadStep % 2 == 0) {
                    this.av_extra.nextFrame(false);
                }
            }
            if (role.playerNextAct == 1 || role.playerNextAct == 4) {
                int allPercent = 0;
                // allPercent is the sum of every hit share in both the action and the skill effect
                // tables, so each hit passes its own share against the whole. Shares of 30 and 70
                // give 100.
                for (short i = 0; this.step_actionAtked != null && i < this.step_actionAtked.length; ++i) {
                    for (short j = 0; this.step_actionAtked[i] != null && j < this.step_actionAtked[i].length; ++j) {
                        allPercent += this.step_actionAtked[i][j][1];
                    }
                }
                for (short i = 0; this.step_skillEffectAtked != null && i < this.step_skillEffectAtked.length; ++i) {
                    for (short j = 0; this.step_skillEffectAtked[i] != null && j < this.step_skillEffectAtked[i].length; ++j) {
                        allPercent += this.step_skillEffectAtked[i][j][1];
                    }
                }
                if (this.step_actionAtked != null && this.phase_action < this.step_actionAtked.length && this.step_actionAtked[this.phase_action] != null) {
                    for (short i = 0; i < this.step_actionAtked[this.phase_action].length; ++i) {
                        // Because of the break, only the first hit row matching the current step
                        // is applied in a frame.
                        if (this.step_actionAtked[this.phase_action][i][0] == this.counter_actionStep) {
                            if (role.playerNextAct == 1) {
                                this.getDamage(role, allPercent, this.step_actionAtked[this.phase_action][i][1], role.choosedSkillOfBattle.number, true);
                                break;
                            }
                            this.getDamage(role, allPercent, this.step_actionAtked[this.phase_action][i][1], this.actionSkillNumbers[this.phase_action], true);
                            break;
                        }
                    }
                }
                if (this.step_skillEffectAtked != null && this.phase_skillEffect < this.step_skillEffectAtked.length && this.step_skillEffectAtked[this.phase_skillEffect] != null) {
                    for (short i = 0; i < this.step_skillEffectAtked[this.phase_skillEffect].length; ++i) {
                        if (this.step_skillEffectAtked[this.phase_skillEffect][i][0] == this.counter_skillEffectStep) {
                            if (role.playerNextAct == 1) {
                                this.getDamage(role, allPercent, this.step_skillEffectAtked[this.phase_skillEffect][i][1], role.choosedSkillOfBattle.number, true);
                                break;
                            }
                            this.getDamage(role, allPercent, this.step_skillEffectAtked[this.phase_skillEffect][i][1], this.skEffSkillNumbers[this.phase_skillEffect], true);
                            break;
                        }
                    }
                }
            } else if ((role.playerNextAct == 0 || role.playerNextAct == 2) && this.step_actionAtked != null) {
                int allPercent = 0;
                for (short i = 0; i < this.step_actionAtked.length; ++i) {
                    for (short j = 0; this.step_actionAtked[i] != null && j < this.step_actionAtked[i].length; ++j) {
                        allPercent += this.step_actionAtked[i][j][1];
                    }
                }
                if (this.phase_action < this.step_actionAtked.length && this.step_actionAtked[this.phase_action] != null) {
                    for (short j = 0; j < this.step_actionAtked[this.phase_action].length; ++j) {
                        if (this.step_actionAtked[this.phase_action][j][0] == this.counter_actionStep) {
                            // Acts 0 and 2 use only the action table and pass -1 as the skill
                            // number.
                            this.getDamage(role, allPercent, this.step_actionAtked[this.phase_action][j][1], -1, true);
                            break;
                        }
                    }
                }
            }
        } else if (bState == 4) {
            // A hit reaction plays ATK_ed once from frame 0, then falls back to the stand pose and
            // clears isATKed.
            if (role.isATKed) {
                if (role.battleani.getActID() != MySprite.ATK_ed) {
                    role.battleani.setAct(MySprite.ATK_ed);
                    role.battleani.setFrame(0);
                } else if (role.battleani.getFrame() >= role.battleani.getFrameLength() - 1) {
                    this.drawPlayerStand(g, role);
                    role.isATKed = false;
                } else if (SceneCanvas.self.threadStep % 2 == 0) {
                    role.battleani.nextFrame(false);
                }
            } else {
                this.drawPlayerStand(g, role);
            }
        } else {
            // Outside states 3 and 4, any pending hit reaction is discarded.
            role.isATKed = false;
            role.av_atked = null;
            this.drawPlayerStand(g, role);
        }
        if (role.isDrawUseGoods) {
            // The item animation is read on first need and released after its last frame, so a
            // later use reads it again.
            if (role.av_useItem == null) {
                role.av_useItem = new Animate();
                role.av_useItem.readFile("/battle/btitem.av", "pics", 0);
            }
            if (role.av_useItem != null) {
                role.av_useItem.setPosition(role.bxPosition, role.byPosition);
                role.av_useItem.paint(g);
                if (role.av_useItem.getFrame() >= role.av_useItem.getFrameLength() - 1) {
                    role.isDrawUseGoods = false;
                    role.av_useItem = null;
                } else if (SceneCanvas.self.threadStep % 2 == 0) {
                    role.av_useItem.nextFrame(false);
                }
            }
        }
        if (Config.debug) {
            role.paintBlock(g);
        }
    }

    private void drawPlayerStand(Graphics g, MySprite role) {
        if (role.battleani != null) {
            // statusData[3] is the HP tested here. At or below half of getShowTotalHPMax the role
            // shows HURT, so with a maximum of 200, HP 100 is hurt and HP 101 stands.
            if (role.statusData[3] > 0) {
                if (role.statusData[3] <= role.getShowTotalHPMax() / 2) {
                    role.battleani.setAct(MySprite.HURT);
                } else {
                    role.battleani.setAct(MySprite.STAND);
                }
            } else if (bState != 4) {
                role.battleani.setAct(MySprite.DEATH);
                role.round_addAbilitysOfBattleTemp = null;
                role.addAbilitysOfBattleTemp = null;
            }
            if (SceneCanvas.self.threadStep % 2 == 0) {
                role.battleani.nextFrame(true);
            }
            // Block 1 of the current frame sets battleWidth and battleHeight, which the targeting
            // and the extra animation read.
            short[] block = role.battleani.getBlock(1);
            if (block != null) {
                role.battleWidth = block[2];
                role.battleHeight = block[3];
            }
        }
    }

    /**
     * This uses the same two-pass count as for enemies, with statusData[3] above 0 meaning alive.
     * The indices are plain role indices without the offset.
     */
    public byte[] getLivedRolesIndex() {
        int c = 0;
        for (byte i = 0; i < this.roles.length; ++i) {
            if (this.roles[i].statusData[3] > 0) {
                ++c;
            }
        }
        int index = 0;
        byte[] re = new byte[c];
        for (byte i2 = 0; i2 < this.roles.length; ++i2) {
            if (this.roles[i2].statusData[3] > 0) {
                re[index] = i2;
                ++index;
            }
        }
        return re;
    }

    public void loading() {
        // init runs before the state becomes 1 and the screen visible. The loader reference is
        // dropped afterwards.
        this.init();
        this.state = 1;
        this.visible = true;
        this.loading = null;
    }

    public void initSkillPan() {
        // The first image stands for all four, so they are fetched from the pool only once.
        if (this.img_skillOrTgcc1 == null) {
            this.img_skillOrTgcc1 = Pool.getImageFromPool("/battle/240menust35.png", 0);
            this.img_skillOrTgcc2 = Pool.getImageFromPool("/battle/240menust36.png", 0);
            this.img_nameMp = Pool.getImageFromPool("/battle/240menust34.png", 0);
            this.img_arrowLR = Pool.getImageFromPool("/sys/240menuar01.png", 0);
        }
        this.skillOrItemPans = new ScrollPan();
        if (Battle.index_skillOrTgccType == 0) {
            // The list starts with a null entry, so for type 0 the pan always holds at least one
            // item and index 0 is that entry.
            this.skillOrItemPans.addSkill(null);
            for (byte i = 0; this.curRole.battleRealSkill != null && i < this.curRole.battleRealSkill.length; ++i) {
                this.skillOrItemPans.addSkill(this.curRole.battleRealSkill[i]);
            }
            if (this.skillOrItemPans.getSize() > 0) {
                this.skillOrItemPans.selectedIndex = 0;
                // A saved choice past the end is clamped to the last entry, and the pan's
                // selection then follows the saved index.
                if (this.curRole.index_choosedSkill >= this.skillOrItemPans.getSize()) {
                    this.curRole.index_choosedSkill = (short)(this.skillOrItemPans.getSize() - 1);
                } else {
                    this.skillOrItemPans.selectedIndex = this.curRole.index_choosedSkill;
                }
                this.skillOrItemPans.selectedIndex = this.curRole.index_choosedSkill;
                // In an event battle the selection is forced back to the first entry.
                if (SceneCanvas.self.game.eventManager.eventBattle) {
                    this.skillOrItemPans.selectedIndex = 0;
                }
            }
        } else {
            for (byte i = 0; this.curRole.tgcc != null && i < this.curRole.tgcc.length; ++i) {
                // Only tgcc entries with isSeted are listed.
                if (!this.curRole.tgcc[i].isSeted) continue;
                this.skillOrItemPans.addTgcc(this.curRole.tgcc[i]);
            }
            if (this.skillOrItemPans.getSize() > 0) {
                this.skillOrItemPans.selectedIndex = 0;
                if (this.curRole.index_choosedTgcc >= this.skillOrItemPans.getSize()) {
                    this.curRole.index_choosedTgcc = (short)(this.skillOrItemPans.getSize() - 1);
                } else {
                    this.skillOrItemPans.selectedIndex = this.curRole.index_choosedTgcc;
                }
                this.skillOrItemPans.selectedIndex = this.curRole.index_choosedTgcc;
            }
        }
    }

    public void initCallPan() {
        // Only the name image is needed here, so the skill pan images stay unloaded.
        if (this.img_nameMp == null) {
            this.img_nameMp = Pool.getImageFromPool("/battle/240menust34.png", 0);
        }
        this.skillOrItemPans = new ScrollPan();
        for (byte i = 0; this.curRole.animal != null && i < this.curRole.animal.length; ++i) {
            this.skillOrItemPans.addAnimal(this.curRole.animal[i]);
        }
        if (this.skillOrItemPans.getSize() > 0) {
            this.skillOrItemPans.selectedIndex = 0;
            if (this.curRole.index_choosedCall >= this.skillOrItemPans.getSize()) {
                this.curRole.index_choosedCall = (short)(this.skillOrItemPans.getSize() - 1);
            } else {
                this.skillOrItemPans.selectedIndex = this.curRole.index_choosedCall;
            }
            this.skillOrItemPans.selectedIndex = this.curRole.index_choosedCall;
        }
    }
}
