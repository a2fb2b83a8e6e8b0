/*
 * Models a combo made of several skills that a sprite has learned. getTgccSkills turns the stored
 * skill numbers into the sprite's Skill objects and orders them, and the MP, action-cost, attack
 * and range calculations all start from that list. The exp field lowers costs and raises attack.
 * save and load write and read the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 连技
 */
public class Tgcc {
    String name = "";
    /** 连技所包含的技能数量 */
    byte skillCount;
    /** 经验值 */
    short exp;
    /** 该连技是否已经配置好 */
    boolean isSeted;
    /** 连技用到的技能序号数组 */
    byte[] skillNumArr;
    /** 有唯一性的id序号 */
    int id = Equip.getMaxId();

    public Tgcc() {
    }

    public Tgcc(int skillCount) {
        this.skillCount = (byte) skillCount;
    }

    public Tgcc(byte[] skillNumArr) {
        this.skillNumArr = skillNumArr;
        if (this.skillNumArr != null) {
            this.skillCount = (byte) this.skillNumArr.length;
        }
    }

    /**
     * 判断该连技是否已经配置好
     * @return true表示配置好，false表示没有配置好
     */
    public boolean isSetSkillOk() {
        boolean b = true;
        if (!this.isSeted) {
            if (this.skillNumArr != null) {
                for (byte i = 0; i < this.skillNumArr.length; i++) {
                    if (this.skillNumArr[i] <= 0) {
                        return false;
                    }
                }
            } else {
                b = false;
            }
        }
        return b;
    }
    
    /**
     * Returns true only when isSeted is false, the array exists and some number is 0 or less; a
     * null array gives false here as well as in isSetSkillOk.
     */
    public boolean isNoSetSkillOk() {
        if (!this.isSeted) {
            if (this.skillNumArr != null) {
                for (byte i = 0; i < this.skillNumArr.length; i++) {
                    if (this.skillNumArr[i] <= 0) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
        return false;
    }
    
    /**
     * 获取攻击类技能的数量
     * @param sp
     * @return
     */
    public byte getATK_SkillAmount(MySprite sp) {
        byte count = 0;
        Skill[] sks = getTgccSkills(sp);
        for (byte i = 0; sks != null && i < sks.length; i++) {
            byte[] typeArr = Skill.getSkillType(sks[i].number);
            // A skill counts as an attack when its type array has a second element equal to 0.
            if(typeArr != null && typeArr.length >= 2 && typeArr[1] == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取连技所包含的技能集
     * @param sp 使用连技的角色
     * @return
     */
    public Skill[] getTgccSkills(MySprite sp) {
        Skill[] sks = null;
        // The sprite's skills are gathered in combo order, and every sprite skill that matches a
        // number is added; sp must be non-null once skillNumArr is set.
        for (byte i = 0; skillNumArr != null && i < skillNumArr.length; i++) {
            for (byte j = 0; sp.skill != null && j < sp.skill.length; j++) {
                if (sp.skill[j].number == skillNumArr[i]) {
                    sks = GameData.addToSkillArr(sks, sp.skill[j]);
                }
            }
        }
        if(sks != null) {
        	// 带技能文件的攻击类技能排在前面
        	Skill[] tempSkArr = null;
        	// isAddIndex records which positions were moved to the front, so the second pass adds
        	// only the rest while keeping their relative order.
        	byte[] isAddIndex = null;
        	for(byte i = 0; i < sks.length; i++) {
        		byte[] typeArr = Skill.getSkillType(sks[i].number);
        		if(typeArr != null && typeArr.length >= 2 && typeArr[1] == 0) {
        			short skillNumberIndex = Skill.getSkNumberIndex(sks[i].number);
        			// Only attack skills whose skill-file entry exists and is not "0" are moved to
        			// the front.
        			if (skillNumberIndex >= 0 && Skill.skFileArr[skillNumberIndex] != null && !Skill.skFileArr[skillNumberIndex].equals("0")) {
        				tempSkArr = GameData.addToSkillArr(tempSkArr, sks[i]);
        				isAddIndex = Tools.addToByteArr(isAddIndex, i);
        			}
        		}
        	}
        	for(byte i = 0; i < sks.length; i++) {
        		if(!Tools.intArrContain(isAddIndex, i)) {
        			tempSkArr = GameData.addToSkillArr(tempSkArr, sks[i]);
        		}
        	}
        	sks = tempSkArr;
        }
        return sks;
    }

    /**
     * 计算该连技消耗的MP值
     * @param sp 使用连技的角色
     * @return
     */
    public int getMpOfUse(MySprite sp) {
        int totalValue = 0;
        Skill[] sks = getTgccSkills(sp);
        for (byte i = 0; sks != null && i < sks.length; i++) {
            totalValue += Skill.getMpOfUse(sp, sks[i].number, sks[i].level, (byte) 1);
        }
        // The scaling uses the skillCount field, not the length of the resolved list; for counts
        // other than 2, 3 or 4 the sum is returned unchanged. Example: a sum of 200 with count 3
        // and exp 20 gives (60 - 5) * 200 / 100 = 110, using integer division.
        if (this.skillCount == 2) {
            totalValue = (70 - this.exp / 4) * totalValue / 100;
        } else if (this.skillCount == 3) {
            totalValue = (60 - this.exp / 4) * totalValue / 100;
        } else if (this.skillCount == 4) {
            totalValue = (50 - this.exp / 4) * totalValue / 100;
        }
        return totalValue;
    }

    /**
     * 获取该连技的行动力开销
     * @param sp 使用连技的角色
     * @return
     */
    public int getStartSpeed(MySprite sp) {
        int totalValue = 0;
        Skill[] sks = getTgccSkills(sp);
        for (byte i = 0; sks != null && i < sks.length; i++) {
            totalValue += Skill.getSkStartSpeed(sks[i].number, sks[i].level);
        }
        // Same discount as the MP cost: exp/4 points off a base of 70, 60 or 50 percent for 2, 3
        // or 4 skills.
        if (this.skillCount == 2) {
            totalValue = (70 - this.exp / 4) * totalValue / 100;
        } else if (this.skillCount == 3) {
            totalValue = (60 - this.exp / 4) * totalValue / 100;
        } else if (this.skillCount == 4) {
            totalValue = (50 - this.exp / 4) * totalValue / 100;
        }
        return totalValue;
    }

    /**
     * 获取该连技的总攻击力
     * @param sp 使用连技的角色
     * @return
     */
    public int getTotalAttack(MySprite sp) {
        int totalValue = 0;
        Skill[] sks = getTgccSkills(sp);
        for (byte i = 0; sks != null && i < sks.length; i++) {
            totalValue += Skill.getTotalAttack(sp, sks[i].number, sks[i].level, (byte) 1);
        }
        // Exp adds percent to the sum; exp 30 and a sum of 400 give 130 * 400 / 100 = 520.
        totalValue = (this.exp + 100) * totalValue / 100;
        return totalValue;
    }

    /**
     * 获取该连技的范围
     * @param sp 使用连技的角色
     * @return
     */
    public byte getRange(MySprite sp) {
        // The range is 2 unless any skill in the combo has sRange 1, which limits the whole combo
        // to 1.
        byte range = 2;
        Skill[] sks = getTgccSkills(sp);
        for (byte k = 0; sks != null && k < sks.length; k++) {
            if(sks[k].sRange == 1) {
                range = 1;
                break;
            }
        }
        return range;
    }

    /**
     * 保存连技数据到档案中
     * @param dos
     */
    public void save(DataOutputStream dos) {
        try {
            dos.writeUTF(name);
            dos.writeShort(exp);
            dos.writeByte(skillCount);
            // The array length is written as a byte, followed by one byte per skill number, so
            // load can rebuild the array.
            int count = skillNumArr != null ? skillNumArr.length : 0;
            dos.writeByte(count);
            if (count > 0) {
                for (byte i = 0; i < skillNumArr.length; i++) {
                    dos.writeByte(skillNumArr[i]);
                }
            }
            dos.writeBoolean(isSeted);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void load(DataInputStream dis) {
        try {
            String newName = dis.readUTF();
            short newExp = dis.readShort();
            byte newSkillCount = dis.readByte();
            byte count = dis.readByte();
            // When the stored count is 0 the current skill array is kept rather than cleared.
            byte[] newSkillNumArr = skillNumArr;
            if (count > 0) {
                newSkillNumArr = new byte[count];
                for (byte i = 0; i < count; i++) {
                    newSkillNumArr[i] = dis.readByte();
                }
            }
            boolean newIsSeted = dis.readBoolean();
            // Fields are assigned only after every read succeeds, so a failing stream leaves this
            // object unchanged.
            name = newName;
            exp = newExp;
            skillCount = newSkillCount;
            skillNumArr = newSkillNumArr;
            isSeted = newIsSeted;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
    
    /**
     * An incomplete combo yields "". With no text, the stats come back as one string; with text,
     * they are added to it in color 0x373737 and null is returned. isShow adds the cost and action
     * lines.
     */
    public String getInfo(ColorfulText text, MySprite role, boolean isShow) {
        String s = null;
        if(!isSetSkillOk()) {
            s = "";
        } else if(text == null) {
            StringBuffer bf = new StringBuffer();
            bf.append("威力 " + getTotalAttack(role));
            if(isShow) {
                bf.append("，耗 " + MySprite.PR_NAME[1] + getMpOfUse(role));
                bf.append("，行动 " + getStartSpeed(role));
            }
            s = bf.toString();
        } else {
            text.addText("威力 " + getTotalAttack(role), null, 0x373737);
            if(isShow) {
                text.addText("耗 " + MySprite.PR_NAME[1] + getMpOfUse(role), null, 0x373737);
                text.addText("行动 " + getStartSpeed(role), null, 0x373737);
            }
        }
        return s;
    }
    
    public static void addTgcc(MySprite sprite, int skillCount) {
        // Nothing is added when the sprite has no tgcc array yet. The new combo is named after its
        // position in the list, so the third becomes "连技3".
        if (sprite.tgcc != null) {
            Tgcc tgcc = new Tgcc(skillCount);
            tgcc.name = "连技" + (sprite.tgcc.length + 1);
            sprite.tgcc = addToTgccArr(sprite.tgcc, tgcc);
            GameData.updateRoleData(new MySprite[] { sprite });
            GameData.addScore(10, skillCount, 0);
        }
    }

    /**
     * The result is always a new array one longer, with add last, and a null input gives a
     * one-element array.
     */
    public static Tgcc[] addToTgccArr(Tgcc[] arr, Tgcc add) {
        Tgcc[] tmp = null;
        if(arr == null) {
            tmp = new Tgcc[] { add };
        } else {
            tmp = new Tgcc[arr.length + 1];
            System.arraycopy(arr, 0, tmp, 0, arr.length);
            tmp[tmp.length - 1] = add;
        }
        return tmp;
    }
}
