/*
 * Loads a tab-separated task table once into parallel static arrays, where one row position
 * indexes the numbers, names, notes, types, accept conditions, completion conditions and awards.
 * Per-task queries scan that row's condition or award rows, each of which starts with a type code.
 * Task objects in GameData.tasks move through the WAIT, DOING and Complete states by way of
 * addTask, completeTask, completeSuccess and finishedTask, which also pay awards, record finished
 * numbers and refresh task markers. isComplete tests every completion condition against shared
 * GameData, Battle, Box and BloodNumber state, and updataKillEnemyAmount supplies its kill counts.
 * save and load write and read active tasks and finished numbers in one fixed binary order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

/**
 * An instance holds one task's progress: its number, state, type, NPC id and kill tally.
 * Everything read from the table is static and shared by all instances, keyed by the row index
 * that getTaskNumberIndex returns.
 */
public final class Task {

    /**
     * State values are kept in the state field and saved as one byte. isComplete returns true for
     * STATE_Complete without rechecking any condition.
     */
    static final byte STATE_WAIT = 0;
    static final byte STATE_DOING = 1;
    static final byte STATE_Complete = 2;
    /**
     * These are the values of types[row][0]. addTask puts TASK_MAIN tasks at the front of
     * GameData.tasks. getTaskCount and getCompleteTaskCount count only MAIN and COMMAN.
     * initSuccessTask and addValueOfSuccess work only on codes from TASK_zunHao upward.
     */
    static final byte TASK_MAIN = 1;
    static final byte TASK_COMMAN = 2;
    static final byte TASK_zunHao = 3;
    static final byte TASK_shiJi = 4;
    static final byte TASK_zhenBao = 5;
    /**
     * Holds one entry per table row. Each entry is a list of rows whose first value is a
     * completion condition code and whose remaining values are that condition's arguments. The
     * entry is null when the column held "-1" or "0".
     */
    private static int[][][] completeConditions;
    /**
     * Accept conditions use the same row layout as completeConditions but are stored as shorts.
     * isAllowAccept reads them by code.
     */
    private static short[][][] acceptConditions;
    /**
     * Award rows are stored per task: the first value is the award code and the rest are amounts
     * or ids. award() and getInfo read them by code.
     */
    private static short[][][] awards;
    /**
     * Holds the numbers of finished tasks, with no duplicates because both writers check before
     * adding. clearData resets it to null, and readInitData calls clearData before its first
     * parse, so the table must be loaded before these numbers are restored. load keeps that order
     * because building each Task loads the table first.
     */
    static short[] finishedTaskNums;
    /**
     * Each instance is given the value Equip.getMaxId() returns at the moment it is constructed.
     */
    private int id = Equip.getMaxId();
    private boolean isLoop;
    /**
     * Taken from the second value of the task's type row when that row has one; otherwise it stays
     * 0.
     */
    private short npcID;
    /**
     * Task numbers are kept in file order. A number's position here is the row index used by every
     * other static table array. null means the table has not been loaded, which makes
     * getTaskNumberIndex and readInitData load it.
     */
    static short[] numbers;
    static String[] names;
    private static String[] notes;
    /**
     * Comma lists for each row. Index 0 is the task type, index 1 is an NPC id used by init and
     * finishedTask, and checkCompleteTask reads index 2 when it is present.
     */
    static short[][] types;
    static boolean openAutoCheckTask = true;
    /**
     * Rows of {enemy number, kills counted so far}. updataKillEnemyAmount appends and increments
     * them, isComplete compares them with kill conditions, and save and load persist them.
     */
    private short[][] curKilledEnemy;
    byte type;
    short number;
    static short typeNum = 2;
    byte state = STATE_WAIT;
    /**
     * Cached images. addValueChange loads arrow05 lazily, and clearData drops both.
     */
    static Image[] taskImg;
    static Image arrow05;

    /**
     * Derives type and npcID from the table through init. A number not found in the table leaves
     * type 0 and npcID 0, and state starts at STATE_WAIT.
     */
    public Task(int num) {
        number = (short) num;
        init();
    }

    /**
     * The lookup loads the table on first use, so constructing a Task is enough to trigger
     * readInitData.
     */
    private void init() {
        short numIndex = getTaskNumberIndex(number);
        if (numIndex >= 0) {
            type = (byte) types[numIndex][0];
            if (types[numIndex].length >= 2) {
                npcID = types[numIndex][1];
            }
        }
    }

    /**
     * Does nothing once numbers is non-null. Each record between "task:" and "end" is split on
     * tabs into columns: number, name, note, comma type list, accept conditions, completion
     * conditions and awards. The last three are split on "|" into rows and on "," into values.
     * "-1" or "0" in any of those three columns leaves that row's slot null.
     */
    public static void readInitData() {
        if (numbers == null) {
            String[][] allTaskData = Tools.getStrLineArrEx2(Tools.readUTFFile("/data/task.txt"), "task:", "end", null, "\t");
            // This also nulls finishedTaskNums and the cached images, not only the table arrays.
            clearData();
            // The three condition and award arrays are sized to the record count up front so that
            // slot i lines up with the i-th number appended below.
            if (allTaskData != null) {
                acceptConditions = new short[allTaskData.length][][];
                completeConditions = new int[allTaskData.length][][];
                awards = new short[allTaskData.length][][];
            }
            // If the file yields no records, numbers stays null, and the next lookup tries to read
            // the file again.
            for (short i = 0; allTaskData != null && i < allTaskData.length; i++) {
                // Each add call grows its array by one element, so the arrays stay parallel only
                // while every record has at least seven columns.
                numbers = Tools.addToShortArr(numbers, Tools.str2short(allTaskData[i][0]));
                names = Tools.addToStrArr(names, allTaskData[i][1]);
                notes = Tools.addToStrArr(notes, allTaskData[i][2]);
                types = Tools.addToShortArr2(types, Tools.splitStrToShortArr(allTaskData[i][3], ","));
                if (!allTaskData[i][4].equals("-1") && !allTaskData[i][4].equals("0")) {
                    acceptConditions[i] = MyTools.splitStrToShortArr2(allTaskData[i][4], "|", ",");
                }
                if (!allTaskData[i][5].equals("-1") && !allTaskData[i][5].equals("0")) {
                    completeConditions[i] = MyTools.splitStrToIntArr2(allTaskData[i][5], "|", ",");
                }
                if (!allTaskData[i][6].equals("-1") && !allTaskData[i][6].equals("0")) {
                    awards[i] = MyTools.splitStrToShortArr2(allTaskData[i][6], "|", ",");
                }
            }
        }
    }

    /**
     * Performs a linear search and returns the first matching row, so a duplicated number always
     * resolves to its earliest row. It returns -1 when number is 0 or negative, when the table is
     * empty, or when no row matches. For example, with numbers {101, 102, 205}, a lookup of 205
     * returns 2 and a lookup of 0 returns -1 without scanning.
     */
    public static short getTaskNumberIndex(int number) {
        short index = -1;
        if (numbers == null) {
            readInitData();
        }
        for (short i = 0; number > 0 && numbers != null && i < numbers.length; i++) {
            if (numbers[i] == number) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Collects the second value of every accept row whose code equals conditionsType. For example,
     * rows {{3,7},{4,12},{3,9}} with code 3 give {7,9}. It returns null when the task is unknown
     * or no row matches.
     */
    public static short[] getAcceptConditions_Arr(int number, int conditionsType) {
        short[] conditions_Arr = null;
        short numIndex = getTaskNumberIndex(number);
        if (numIndex >= 0) {
            conditions_Arr = null;
            if (acceptConditions != null && numIndex < acceptConditions.length && acceptConditions[numIndex] != null) {
                short[][] arr = acceptConditions[numIndex];
                for (short i = 0; arr != null && i < arr.length; i++) {
                    byte type = (byte) arr[i][0];
                    if (type == conditionsType) {
                        conditions_Arr = Tools.addToShortArr(conditions_Arr, arr[i][1]);
                    }
                }
            }
        }
        return conditions_Arr;
    }

    /**
     * Works like getAcceptConditions_Arr but keeps the second and third values as a pair. For
     * example, rows {{1,30,2},{5,4,10}} with code 1 give {{30,2}}. Each matching row must have at
     * least three values.
     */
    public static short[][] getAcceptConditions_Arr2(int number, int conditionsType) {
        short[][] conditions_Arr2 = null;
        short numIndex = getTaskNumberIndex(number);
        if (numIndex >= 0) {
            conditions_Arr2 = null;
            if (acceptConditions != null && numIndex < acceptConditions.length && acceptConditions[numIndex] != null) {
                short[][] arr = acceptConditions[numIndex];
                for (short i = 0; arr != null && i < arr.length; i++) {
                    byte type = (byte) arr[i][0];
                    if (type == conditionsType) {
                        conditions_Arr2 = Tools.addToShortArr2(conditions_Arr2, new short[]{arr[i][1], arr[i][2]});
                    }
                }
            }
        }
        return conditions_Arr2;
    }

    /**
     * Gathers the event ids from completion rows with code 6. isComplete requires every one of
     * them to be in GameData.finishedEvent.
     */
    public static int[] getCompleteConditions_finishedEvent(int number) {
        int[] finishedEvent = null;
        short numIndex = getTaskNumberIndex(number);
        if (numIndex >= 0) {
            finishedEvent = null;
            if (completeConditions != null && numIndex < completeConditions.length && completeConditions[numIndex] != null) {
                int[][] arr = completeConditions[numIndex];
                for (short i = 0; arr != null && i < arr.length; i++) {
                    if ((byte) arr[i][0] == 6) {
                        finishedEvent = Tools.addToIntArr(finishedEvent, arr[i][1]);
                    }
                }
            }
        }
        return finishedEvent;
    }

    /**
     * Returns true at the first completion row with the given code, whatever its values. It is
     * used for flag-like conditions (codes 9, 10, 13 and 16) that carry no threshold.
     */
    public static boolean getCompleteConditions_isHave(int number, int conditionsType) {
        boolean found = false;
        short numIndex = getTaskNumberIndex(number);
        if (numIndex >= 0) {
            found = false;
            if (completeConditions != null && numIndex < completeConditions.length && completeConditions[numIndex] != null) {
                int[][] arr = completeConditions[numIndex];
                for (short i = 0; arr != null && i < arr.length; i++) {
                    byte type = (byte) arr[i][0];
                    if (type == conditionsType) {
                        return true;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns the second value of the last matching row, so with rows {{5,100},{5,300}} code 5
     * yields 300. It returns 0 when there is no match, and isComplete treats 0 or less as "no
     * requirement".
     */
    public static int getCompleteConditions_ValueTo(int number, int conditionsType) {
        short numIndex = getTaskNumberIndex(number);
        int value;
        if (numIndex < 0) {
            value = 0;
        } else {
            value = 0;
            if (completeConditions != null && numIndex < completeConditions.length && completeConditions[numIndex] != null) {
                int[][] arr = completeConditions[numIndex];
                for (short i = 0; arr != null && i < arr.length; i++) {
                    byte type = (byte) arr[i][0];
                    if (type == conditionsType) {
                        value = arr[i][1];
                    }
                }
            }
        }
        return value;
    }

    /**
     * Code 17 rows keep three values (role id, stat selector, threshold); every other code keeps
     * two. The result is null when nothing matches.
     */
    public static int[][] getCompleteConditions_Arr2(int number, int conditionsType) {
        int[][] conditionsArr2 = null;
        short numIndex = getTaskNumberIndex(number);
        if (numIndex >= 0) {
            conditionsArr2 = null;
            if (completeConditions != null && completeConditions[numIndex] != null) {
                int[][] arr = completeConditions[numIndex];
                for (short i = 0; arr != null && i < arr.length; i++) {
                    byte type = (byte) arr[i][0];
                    if (type == conditionsType) {
                        if (conditionsType == 17) {
                            conditionsArr2 = Tools.addToIntArr2(conditionsArr2, new int[]{arr[i][1], arr[i][2], arr[i][3]});
                        } else {
                            conditionsArr2 = Tools.addToIntArr2(conditionsArr2, new int[]{arr[i][1], arr[i][2]});
                        }
                    }
                }
            }
        }
        return conditionsArr2;
    }

    /**
     * Returns only the first matching award row, without its code. For example, {1,50,3,4} gives
     * {50,3,4}; for code 1, award() reads index 0 as the experience amount and the rest as role
     * ids.
     */
    public static short[] getAwards_awardArr(int number, int awardType) {
        short[] awardArr = null;
        short numIndex = getTaskNumberIndex(number);
        if (numIndex >= 0) {
            awardArr = null;
            if (awards != null && numIndex < awards.length && awards[numIndex] != null) {
                short[][] arr = awards[numIndex];
                for (short i = 0; arr != null && i < arr.length; i++) {
                    byte type = (byte) arr[i][0];
                    if (type == awardType) {
                        awardArr = new short[arr[i].length - 1];
                        System.arraycopy(arr[i], 1, awardArr, 0, awardArr.length);
                        return awardArr;
                    }
                }
            }
        }
        return awardArr;
    }

    /**
     * Gathers {id, amount} pairs from every matching award row. Any third value in a row is
     * dropped, so award() reads equipment extras straight from this pair, whose length is 2.
     */
    public static short[][] getAwards_awardArr2(int number, int awardType) {
        short[][] awardArr2 = null;
        short numIndex = getTaskNumberIndex(number);
        if (numIndex >= 0) {
            awardArr2 = null;
            if (awards != null && numIndex < awards.length && awards[numIndex] != null) {
                short[][] arr = awards[numIndex];
                for (short i = 0; arr != null && i < arr.length; i++) {
                    byte type = (byte) arr[i][0];
                    if (type == awardType) {
                        awardArr2 = Tools.addToShortArr2(awardArr2, new short[]{arr[i][1], arr[i][2]});
                    }
                }
            }
        }
        return awardArr2;
    }

    /**
     * Like getCompleteConditions_ValueTo, this returns the last match's second value, or 0 when
     * the task is unknown or has no such award.
     */
    public static int getAwards_addValue(int number, int awardType) {
        short numIndex = getTaskNumberIndex(number);
        short value;
        if (numIndex < 0) {
            value = 0;
        } else {
            value = 0;
            if (awards != null && numIndex < awards.length && awards[numIndex] != null) {
                short[][] arr = awards[numIndex];
                for (short i = 0; arr != null && i < arr.length; i++) {
                    byte type = (byte) arr[i][0];
                    if (type == awardType) {
                        value = arr[i][1];
                    }
                }
            }
        }
        return value;
    }

    /**
     * Checks every completion code in a fixed order and returns false at the first one that fails.
     * The order is: kills (1), items (2), equipment counts (3), role levels (4), money (5), events
     * (6), value 8, all main and common tasks finished (9), animals usable (10), weapon bonus
     * (11), armour bonus (12), skills maxed (13), BloodNumber (14), money lost in battle (15), all
     * boxes opened (16) and team stats (17). A task that is not Complete and has no completion
     * rows returns false.
     */
    public boolean isComplete() {
        boolean result;
        if (state == STATE_Complete) {
            result = true;
        } else {
            short numIndex = getTaskNumberIndex(number);
            if (numIndex < 0) {
                result = false;
            } else if (completeConditions != null && completeConditions[numIndex] != null) {
                // Each row is {enemy number, required kills}. If curKilledEnemy has no entry for
                // the enemy, no kill has been recorded yet and the check fails. For example,
                // condition {30,5} against a tally of {{30,3}} fails because 3 < 5.
                int[][] conditionsArr2 = getCompleteConditions_Arr2(number, 1);
                byte index;
                if (conditionsArr2 != null) {
                    for (index = 0; index < conditionsArr2.length; index = (byte) (index + 1)) {
                        short enemyNum = (short) conditionsArr2[index][0];
                        short findIndex = findNumber(curKilledEnemy, (byte) 0, enemyNum);
                        if (findIndex < 0) {
                            return false;
                        }
                        if (curKilledEnemy[findIndex][1] < conditionsArr2[index][1]) {
                            return false;
                        }
                    }
                }
                conditionsArr2 = getCompleteConditions_Arr2(number, 2);
                if (conditionsArr2 != null) {
                    for (index = 0; index < conditionsArr2.length; index = (byte) (index + 1)) {
                        // Each row is {item number, count}, and the player must hold at least that
                        // many.
                        int count = Item.getItemCount(conditionsArr2[index][0]);
                        if (count < conditionsArr2[index][1]) {
                            return false;
                        }
                    }
                }
                conditionsArr2 = getCompleteConditions_Arr2(number, 3);
                if (conditionsArr2 != null) {
                    for (index = 0; index < conditionsArr2.length; index = (byte) (index + 1)) {
                        int count = GameData.getEquipCount(conditionsArr2[index][0]);
                        if (count < conditionsArr2[index][1]) {
                            return false;
                        }
                    }
                }
                conditionsArr2 = getCompleteConditions_Arr2(number, 4);
                if (conditionsArr2 != null) {
                    for (index = 0; index < conditionsArr2.length; index = (byte) (index + 1)) {
                        short roleID = (short) conditionsArr2[index][0];
                        boolean ishave = false;
                        short curLevel = 0;
                        // A role's level is read from statusData[0] of the matching roleDatas
                        // entry. A role that is not in roleDatas fails even when the required
                        // level is 0.
                        for (byte i = 0; GameData.roleDatas != null && i < GameData.roleDatas.length; i = (byte) (i + 1)) {
                            if (GameData.roleDatas[i].id == roleID) {
                                ishave = true;
                                curLevel = (short) GameData.roleDatas[i].statusData[0];
                                break;
                            }
                        }
                        if (!ishave) {
                            return false;
                        }
                        if (curLevel < conditionsArr2[index][1]) {
                            return false;
                        }
                    }
                }
                // A value of 0 or less means no money requirement. With a requirement of 500,
                // money of 499 sends control to the final else and the result is false, while 500
                // passes.
                int conditionValue = getCompleteConditions_ValueTo(number, 5);
                if (conditionValue <= 0 || GameData.money >= conditionValue) {
                    int[] finishedEvent = getCompleteConditions_finishedEvent(number);
                    if (finishedEvent != null) {
                        for (byte eventIndex = 0; eventIndex < finishedEvent.length; eventIndex = (byte) (eventIndex + 1)) {
                            if (!Tools.intArrContain(GameData.finishedEvent, finishedEvent[eventIndex])) {
                                return false;
                            }
                        }
                    }
                    int nextConditionValue = getCompleteConditions_ValueTo(number, 8);
                    if (nextConditionValue <= 0 || GameData.experienceValue >= nextConditionValue) {
                        // Code 9 passes only when the count of finished MAIN and COMMAN tasks has
                        // reached the total count of such rows in the table, for example 12 of 12.
                        if (!getCompleteConditions_isHave(number, 9) || getCompleteTaskCount() >= getTaskCount()) {
                            byte i;
                            if (getCompleteConditions_isHave(number, 10)) {
                                // Fewer than three roleDatas entries fails before any animal is
                                // looked at. Null role entries and roles without animals are
                                // skipped in the loop.
                                if (GameData.roleDatas == null || GameData.roleDatas.length < 3) {
                                    return false;
                                }
                                for (i = 0; i < GameData.roleDatas.length; i = (byte) (i + 1)) {
                                    for (byte j = 0; GameData.roleDatas[i] != null && GameData.roleDatas[i].animal != null && j < GameData.roleDatas[i].animal.length; j = (byte) (j + 1)) {
                                        if (!GameData.roleDatas[i].animal[j].isAllowUse()) {
                                            return false;
                                        }
                                    }
                                }
                            }
                            nextConditionValue = getCompleteConditions_ValueTo(number, 11);
                            if (nextConditionValue > 0) {
                                boolean ishave = false;
                                for (i = 0; GameData.roleDatas != null && i < GameData.roleDatas.length; i = (byte) (i + 1)) {
                                    for (byte j = 0; GameData.roleDatas[i].equip != null && j < GameData.roleDatas[i].equip.length; j = (byte) (j + 1)) {
                                        if (GameData.roleDatas[i].equip[j] != null) {
                                            short equipNumberIndex = Equip.getEqNumberIndex(GameData.roleDatas[i].equip[j].number);
                                            // Passes on the first item whose eqPosArr value is 1
                                            // and whose getEqAddAtk() is strictly greater than the
                                            // value, so a threshold of 20 needs 21. The break
                                            // leaves only the inner loop, but ishave stays true.
                                            if (equipNumberIndex >= 0 && Equip.eqPosArr[equipNumberIndex] == 1 && GameData.roleDatas[i].equip[j].getEqAddAtk() > nextConditionValue) {
                                                ishave = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The bag is searched only when no equipped item qualified,
                                // because the loop tests !ishave.
                                for (i = 0; !ishave && GameData.realEquipInBag != null && i < GameData.realEquipInBag.length; i = (byte) (i + 1)) {
                                    for (byte j = 0; GameData.realEquipInBag[i] != null && j < GameData.realEquipInBag[i].length; j = (byte) (j + 1)) {
                                        if (GameData.realEquipInBag[i][j] != null) {
                                            short equipNumberIndex = Equip.getEqNumberIndex(GameData.realEquipInBag[i][j].number);
                                            if (equipNumberIndex >= 0 && Equip.eqPosArr[equipNumberIndex] == 1 && GameData.realEquipInBag[i][j].getEqAddAtk() > nextConditionValue) {
                                                ishave = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (!ishave) {
                                    return false;
                                }
                            }
                            nextConditionValue = getCompleteConditions_ValueTo(number, 12);
                            if (nextConditionValue > 0) {
                                byte i1;
                                boolean ishave = false;
                                for (i1 = 0; GameData.roleDatas != null && i1 < GameData.roleDatas.length; i1 = (byte) (i1 + 1)) {
                                    for (byte j = 0; GameData.roleDatas[i1].equip != null && j < GameData.roleDatas[i1].equip.length; j = (byte) (j + 1)) {
                                        if (GameData.roleDatas[i1].equip[j] != null) {
                                            short equipNumberIndex = Equip.getEqNumberIndex(GameData.roleDatas[i1].equip[j].number);
                                            // This is the same search as code 11, but it uses
                                            // eqPosArr value 2 and getEqAddDef().
                                            if (equipNumberIndex >= 0 && Equip.eqPosArr[equipNumberIndex] == 2 && GameData.roleDatas[i1].equip[j].getEqAddDef() > nextConditionValue) {
                                                ishave = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                for (i1 = 0; !ishave && GameData.realEquipInBag != null && i1 < GameData.realEquipInBag.length; i1 = (byte) (i1 + 1)) {
                                    for (byte j = 0; GameData.realEquipInBag[i1] != null && j < GameData.realEquipInBag[i1].length; j = (byte) (j + 1)) {
                                        if (GameData.realEquipInBag[i1][j] != null) {
                                            short equipNumberIndex = Equip.getEqNumberIndex(GameData.realEquipInBag[i1][j].number);
                                            if (equipNumberIndex >= 0 && Equip.eqPosArr[equipNumberIndex] == 2 && GameData.realEquipInBag[i1][j].getEqAddDef() > nextConditionValue) {
                                                ishave = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (!ishave) {
                                    return false;
                                }
                            }
                            // Unlike code 10, this loop dereferences each role and its skill array
                            // directly, so those must be non-null whenever a task carries code 13.
                            if (getCompleteConditions_isHave(number, 13)) {
                                if (GameData.roleDatas == null || GameData.roleDatas.length < 3) {
                                    return false;
                                }
                                for (byte i1 = 0; i1 < GameData.roleDatas.length; i1 = (byte) (i1 + 1)) {
                                    for (byte j = 0; j < GameData.roleDatas[i1].skill.length; j = (byte) (j + 1)) {
                                        if (!GameData.roleDatas[i1].skill[j].isReachLevelMax()) {
                                            return false;
                                        }
                                    }
                                }
                            }
                            nextConditionValue = getCompleteConditions_ValueTo(number, 14);
                            // Fails when maxBloodNumber is at or below the value, so a value of 10
                            // needs at least 11.
                            if (nextConditionValue > 0 && BloodNumber.maxBloodNumber <= nextConditionValue) {
                                result = false;
                            } else {
                                nextConditionValue = getCompleteConditions_ValueTo(number, 15);
                                // Fails while Battle.lostMoneyCount is below the value; reaching
                                // it exactly passes.
                                if (nextConditionValue > 0 && Battle.lostMoneyCount < nextConditionValue) {
                                    result = false;
                                } else {
                                    if (getCompleteConditions_isHave(number, 16)) {
                                        if (GameData.openedBox == null) {
                                            return false;
                                        }
                                        // Compares the number of opened boxes with
                                        // Box.allSceneBoxAmount. A null list fails outright.
                                        if (GameData.openedBox.length < Box.allSceneBoxAmount) {
                                            return false;
                                        }
                                    }
                                    conditionsArr2 = getCompleteConditions_Arr2(number, 17);
                                    if (conditionsArr2 != null) {
                                        for (byte index17 = 0; index17 < conditionsArr2.length; index17 = (byte) (index17 + 1)) {
                                            short roleID = (short) conditionsArr2[index17][0];
                                            short type = (short) conditionsArr2[index17][1];
                                            boolean ishave = false;
                                            int curValue = 0;
                                            byte teamIndex = 0;
                                            // Looks up the role in the current team, not in
                                            // roleDatas. Selectors 0 to 6 pick which getShowTotal
                                            // value to compare. Any other selector leaves curValue
                                            // at 0, which passes only when the threshold is 0 or
                                            // less.
                                            while (GameData.teamRoles != null && teamIndex < GameData.teamRoles.length) {
                                                if (GameData.teamRoles[teamIndex].id != roleID) {
                                                    teamIndex = (byte) (teamIndex + 1);
                                                } else {
                                                    ishave = true;
                                                    if (type == 0) {
                                                        curValue = GameData.teamRoles[teamIndex].getShowTotalHPMax();
                                                    } else if (type == 1) {
                                                        curValue = GameData.teamRoles[teamIndex].getShowTotalMPMax();
                                                    } else if (type == 2) {
                                                        curValue = GameData.teamRoles[teamIndex].getShowTotalAtk();
                                                    } else if (type == 3) {
                                                        curValue = GameData.teamRoles[teamIndex].getShowTotalDef();
                                                    } else if (type == 4) {
                                                        curValue = GameData.teamRoles[teamIndex].getShowTotalSpeed();
                                                    } else if (type == 5) {
                                                        curValue = GameData.teamRoles[teamIndex].getShowTotalDodge();
                                                    } else if (type == 6) {
                                                        curValue = GameData.teamRoles[teamIndex].getShowTotalCrit();
                                                    }
                                                    break;
                                                }
                                            }
                                            if (!ishave) {
                                                return false;
                                            }
                                            if (curValue < conditionsArr2[index17][2]) {
                                                return false;
                                            }
                                        }
                                    }
                                    // This is reached only when every present condition passed.
                                    result = true;
                                }
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Pays out in this order: money (2), items (3), equipment (4), skills (5), experience (1) and
     * value 7. Codes 8, 13, 14 and 15 only add text here; addValueOfSuccess sums them over
     * finished tasks. The whole message is shown once at the end through showMeg. A task with no
     * award rows shows nothing.
     */
    private void award() {
        if (isHaveAward()) {
            int awardAddValue;
            byte i;
            // The heading depends on the task type: the three success types each get their own
            // wording, and every other type gets the general task wording.
            StringBuffer bf = new StringBuffer();
            if (type == TASK_zunHao) {
                bf.append("获得威名“<1>" + getName() + "</>”");
            } else if (type == TASK_shiJi) {
                bf.append("完成修行“<1>" + getName() + "</>”");
            } else if (type == TASK_zhenBao) {
                bf.append("发现成就“<1>" + getName() + "</>”");
            } else {
                bf.append("完成任务“<1>" + getName() + "</>”");
            }
            bf.append("，奖励：|");
            // Money is added to the player before its text is appended. An amount of 0 or less
            // skips both.
            int money = getAwards_addValue(number, 2);
            if (money > 0) {
                GameData.addMoney(money);
                bf.append("银两<1>" + money + "</>，");
            }
            short[][] awardArr2 = getAwards_awardArr2(number, 3);
            if (awardArr2 != null) {
                for (i = 0; i < awardArr2.length; i = (byte) (i + 1)) {
                    short itemNumberIndex = Item.getItemNumberIndex(awardArr2[i][0]);
                    if (itemNumberIndex >= 0) {
                        // Items whose number is not in Item's table are skipped entirely, both in
                        // the text and in the bag.
                        bf.append("<1>" + Item.itemLib[itemNumberIndex] + awardArr2[i][1] + "个</>，");
                        Item.addItemToBag(awardArr2[i][0], awardArr2[i][1]);
                    }
                }
            }
            awardArr2 = getAwards_awardArr2(number, 4);
            if (awardArr2 != null) {
                for (i = 0; i < awardArr2.length; i = (byte) (i + 1)) {
                    short equipNumberIndex = Equip.getEqNumberIndex(awardArr2[i][0]);
                    if (equipNumberIndex >= 0) {
                        bf.append("<1>" + Equip.eqNameArr[equipNumberIndex] + awardArr2[i][1] + "件</>，");
                        // Adds one equipment piece per unit of the amount. The piece is given the
                        // third row value when the row has one, otherwise -1. Because the rows
                        // come from getAwards_awardArr2, which keeps only two values, -1 is what
                        // reaches addEquipToBag here.
                        for (byte j = 0; j < awardArr2[i][1]; j = (byte) (j + 1)) {
                            if (awardArr2[i].length >= 3) {
                                GameData.addEquipToBag(awardArr2[i][0], awardArr2[i][2]);
                            } else {
                                GameData.addEquipToBag(awardArr2[i][0], -1);
                            }
                        }
                    }
                }
            }
            awardArr2 = getAwards_awardArr2(number, 5);
            if (awardArr2 != null) {
                for (i = 0; i < awardArr2.length; i = (byte) (i + 1)) {
                    short roleId = awardArr2[i][0];
                    // Only team members found by getTeamMemberRole learn the skill; a role that is
                    // not in the team is skipped without text.
                    MySprite role = SceneCanvas.self.game.getTeamMemberRole(roleId);
                    if (role != null) {
                        byte skillID = (byte) awardArr2[i][1];
                        GameData.addSkill(role, skillID, 0);
                        bf.append("<1>" + role.name + "</>学到技能<1>" + Skill.getName(skillID) + "</>，");
                    }
                }
            }
            short[] awardExp = getAwards_awardArr(number, 1);
            // awardExp[0] is the amount. Any further values are role ids that receive it; with no
            // ids, every team member whose battleRole flag is set receives it instead.
            if (awardExp != null && awardExp[0] > 0) {
                if (awardExp.length > 1) {
                    for (i = 1; i < awardExp.length; i = (byte) (i + 1)) {
                        RoleData roledata = GameData.getRoleDataById(awardExp[i]);
                        if (roledata != null) {
                            roledata.statusData[1] = roledata.statusData[1] + awardExp[0];
                            short lvUpBeforeLV = (short) roledata.statusData[0];
                            // statusData[1] holds current experience and statusData[2] the amount
                            // needed. Worked example: 80 of 100 plus 50 gives 130, which reaches
                            // level +1 with 30 carried over, and the new need comes from
                            // Battle.getNextExp(new level). The loop repeats, so one award can
                            // raise several levels, and each level adds a score.
                            while (roledata.statusData[1] >= roledata.statusData[2]) {
                                roledata.statusData[0] = roledata.statusData[0] + 1;
                                GameData.addScore(1, 1, 0);
                                roledata.statusData[1] = roledata.statusData[1] - roledata.statusData[2];
                                roledata.statusData[2] = Battle.getNextExp(roledata.statusData[0]);
                            }
                            short roleNumberIndex = GameData.getRoleNumberIndex(roledata.id);
                            String roleName = "";
                            if (roleNumberIndex >= 0) {
                                roleName = GameData.roleNames[roleNumberIndex];
                            }
                            bf.append("<1>" + roleName + "</>+经验<1>" + awardExp[0] + "</>|");
                            // The level difference drives roleUpDate, which adds lvVary times each
                            // per-level gain and returns the level-up text.
                            byte vary = (byte) (roledata.statusData[0] - lvUpBeforeLV);
                            bf.append(roleUpDate(roledata, roleName, vary));
                            // The changed RoleData is pushed back to the matching team member.
                            GameData.updateTeamMemberData(new RoleData[]{roledata});
                        }
                    }
                } else {
                    for (byte roleIndex = 0; GameData.teamRoles != null && roleIndex < GameData.teamRoles.length; roleIndex = (byte) (roleIndex + 1)) {
                        MySprite role = GameData.teamRoles[roleIndex];
                        if (role != null && role.battleRole) {
                            role.statusData[1] = role.statusData[1] + awardExp[0];
                            short lvUpBeforeLV = (short) role.statusData[0];
                            // This is the same level loop as above, applied to the live team
                            // sprite instead of a RoleData.
                            while (role.statusData[1] >= role.statusData[2]) {
                                role.statusData[0] = role.statusData[0] + 1;
                                GameData.addScore(1, 1, 0);
                                role.statusData[1] = role.statusData[1] - role.statusData[2];
                                role.statusData[2] = Battle.getNextExp(role.statusData[0]);
                            }
                            bf.append("<1>" + role.name + "</>+经验<1>" + awardExp[0] + "</>|");
                            byte vary = (byte) (role.statusData[0] - lvUpBeforeLV);
                            bf.append(roleUpDate3(role, vary, null, 1));
                        }
                    }
                    // Runs once after all team members are updated, so role data matches the
                    // sprites.
                    GameData.updateRoleData(GameData.teamRoles);
                }
            }
            // Award code 7 is added to GameData.experienceValue, the same field that completion
            // code 8 tests.
            awardAddValue = getAwards_addValue(number, 7);
            if (awardAddValue > 0) {
                GameData.experienceValue += awardAddValue;
                bf.append("声望<1>+" + awardAddValue + "</>，");
            }
            awardExp = getAwards_awardArr(number, 8);
            // Code 8 rows are {stat index, amount}. Index 0 selects the MySprite.PR_NAME label,
            // and only text is produced.
            if (awardExp != null && awardExp.length >= 2 && awardExp[1] > 0) {
                bf.append(MySprite.PR_NAME[awardExp[0]] + "<1>" + awardExp[1] + "</>，");
            }
            awardAddValue = getAwards_addValue(number, 13);
            if (awardAddValue > 0) {
                bf.append("战斗胜利获得经验<1>+" + awardAddValue + "%</>，");
            }
            awardAddValue = getAwards_addValue(number, 14);
            if (awardAddValue > 0) {
                bf.append("战斗胜利回复生命法力<1>" + awardAddValue + "</>，");
            }
            awardAddValue = getAwards_addValue(number, 15);
            if (awardAddValue > 0) {
                bf.append("战斗胜利获得银两<1>+" + awardAddValue + "%</>");
            }
            // Entries end with a full-width comma, so the last one is swapped for "|" to end the
            // message.
            if (bf.length() > 0 && bf.toString().charAt(bf.toString().length() - 1) == '，') {
                bf.deleteCharAt(bf.toString().length() - 1);
                bf.append("|");
            }
            SceneCanvas.self.showMeg(bf.toString(), (byte) 0, 1);
        }
    }

    /**
     * Uses the same lookup as the award getters, so an unknown task number returns false.
     */
    public boolean isHaveAward() {
        short numIndex = getTaskNumberIndex(number);
        return numIndex >= 0 && awards != null && awards[numIndex] != null;
    }

    /**
     * Checks accept codes in order: item counts (1), equipment counts (2), roles in the team (3),
     * prerequisite tasks through checkCompleteTask (4), role levels (5) and finished events (6).
     * It returns false at the first failure. An unknown task number is also false, and a task with
     * no accept rows is allowed.
     */
    public static boolean isAllowAccept(int taskNum) {
        boolean allowed = false;
        readInitData();
        short numIndex = getTaskNumberIndex(taskNum);
        if (numIndex >= 0) {
            short[][] conditions_Arr2 = getAcceptConditions_Arr2(taskNum, 1);
            byte index;
            if (conditions_Arr2 != null) {
                for (index = 0; index < conditions_Arr2.length; index = (byte) (index + 1)) {
                    // Each row is {item number, minimum count}, checked against the current bag.
                    int count = Item.getItemCount(conditions_Arr2[index][0]);
                    if (count < conditions_Arr2[index][1]) {
                        return allowed;
                    }
                }
            }
            conditions_Arr2 = getAcceptConditions_Arr2(taskNum, 2);
            if (conditions_Arr2 != null) {
                for (index = 0; index < conditions_Arr2.length; index = (byte) (index + 1)) {
                    int count = GameData.getEquipCount(conditions_Arr2[index][0]);
                    if (count < conditions_Arr2[index][1]) {
                        return allowed;
                    }
                }
            }
            short[] conditions_Arr = getAcceptConditions_Arr(taskNum, 3);
            if (conditions_Arr != null) {
                for (index = 0; index < conditions_Arr.length; index = (byte) (index + 1)) {
                    short roleID = conditions_Arr[index];
                    // Code 3 rows hold one role id each, and every listed role must currently be
                    // in the team.
                    if (SceneCanvas.self.game.getTeamMemberRole(roleID) == null) {
                        return allowed;
                    }
                }
            }
            conditions_Arr = getAcceptConditions_Arr(taskNum, 4);
            if (conditions_Arr != null) {
                for (index = 0; index < conditions_Arr.length; index = (byte) (index + 1)) {
                    // A prerequisite counts if it is finished, or if it is held and isComplete
                    // passes at this moment.
                    if (!checkCompleteTask(conditions_Arr[index])) {
                        return allowed;
                    }
                }
            }
            conditions_Arr2 = getAcceptConditions_Arr2(taskNum, 5);
            if (conditions_Arr2 != null) {
                for (index = 0; index < conditions_Arr2.length; index = (byte) (index + 1)) {
                    short roleID = conditions_Arr2[index][0];
                    boolean ishave = false;
                    short curLevel = 0;
                    for (byte i2 = 0; GameData.roleDatas != null && i2 < GameData.roleDatas.length; i2 = (byte) (i2 + 1)) {
                        if (GameData.roleDatas[i2].id == roleID) {
                            ishave = true;
                            curLevel = (short) GameData.roleDatas[i2].statusData[0];
                            break;
                        }
                    }
                    // A role missing from roleDatas fails as soon as it is found absent, just like
                    // one below the level.
                    if (!ishave || curLevel < conditions_Arr2[index][1]) {
                        return allowed;
                    }
                }
            }
            conditions_Arr = getAcceptConditions_Arr(taskNum, 6);
            if (conditions_Arr != null) {
                for (index = 0; index < conditions_Arr.length; index = (byte) (index + 1)) {
                    if (!Tools.intArrContain(GameData.finishedEvent, conditions_Arr[index])) {
                        return allowed;
                    }
                }
            }
            allowed = true;
        }
        return allowed;
    }

    /**
     * Unknown numbers and tasks already held are ignored. A new task starts in STATE_DOING. Main
     * tasks are put at the front of the list and the rest at the end, and the NPC marker is then
     * refreshed for this number.
     */
    public static void addTask(int taskNum) {
        short numIndex = getTaskNumberIndex(taskNum);
        if (numIndex >= 0 && isHaveTask(GameData.tasks, (short) taskNum) < 0) {
            Task task = new Task(taskNum);
            task.state = STATE_DOING;
            if (task.type == TASK_MAIN) {
                GameData.tasks = addToTaskArrPre(GameData.tasks, task);
            } else {
                GameData.tasks = addToTaskArr(GameData.tasks, task);
            }
            SceneCanvas.self.game.updataTaskSign(taskNum);
        }
    }

    /**
     * Marks the held task Complete and adds a score, but neither pays awards nor removes the task.
     * That happens later in finishedTask.
     */
    public static void completeTask(int taskNum) {
        short numIndex = getTaskNumberIndex(taskNum);
        if (numIndex >= 0) {
            short taskIndex = isHaveTask(GameData.tasks, (short) taskNum);
            if (taskIndex >= 0) {
                GameData.tasks[taskIndex].state = STATE_Complete;
                SceneCanvas.self.game.updataTaskSign(taskNum);
                GameData.addScore(7, 1, taskNum);
            }
        }
    }

    /**
     * Order matters: award() runs on the held instance before removeTask drops it. The number is
     * then recorded once in finishedTaskNums, and the task NPC's sign animation is cleared when
     * the type row names an NPC id above 0. Unlike completeTask, this adds no score.
     */
    public static void finishedTask(int taskNum) {
        short numIndex = getTaskNumberIndex(taskNum);
        if (numIndex >= 0) {
            short taskIndex = isHaveTask(GameData.tasks, (short) taskNum);
            if (taskIndex >= 0) {
                GameData.tasks[taskIndex].award();
                removeTask(taskNum);
                if (!Tools.intArrContain(finishedTaskNums, taskNum)) {
                    finishedTaskNums = Tools.addToShortArr(finishedTaskNums, taskNum);
                }
                if (types != null && types[numIndex] != null && types[numIndex].length >= 2) {
                    short taskNpcID = types[numIndex][1];
                    if (taskNpcID > 0) {
                        MySprite role = SceneCanvas.self.game.getSprite(taskNpcID);
                        if (role != null) {
                            role.taskSignAni = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks Complete, pays awards, records the number once and adds a score. Unlike finishedTask,
     * it leaves the task in GameData.tasks.
     */
    public static void completeSuccess(int taskNum) {
        short numIndex = getTaskNumberIndex(taskNum);
        if (numIndex >= 0) {
            short taskIndex = isHaveTask(GameData.tasks, (short) taskNum);
            if (taskIndex >= 0) {
                GameData.tasks[taskIndex].state = STATE_Complete;
                GameData.tasks[taskIndex].award();
                if (!Tools.intArrContain(finishedTaskNums, taskNum)) {
                    finishedTaskNums = Tools.addToShortArr(finishedTaskNums, taskNum);
                }
                GameData.addScore(7, 1, taskNum);
            }
        }
    }

    /**
     * Does nothing when the task is not held. Removing the only task leaves GameData.tasks null.
     */
    private static void removeTask(int taskNum) {
        short taskIndex = isHaveTask(GameData.tasks, (short) taskNum);
        if (taskIndex >= 0) {
            GameData.tasks = removeOneFromTaskArr(GameData.tasks, taskIndex);
        }
    }

    /**
     * Returns the first position holding this number, or -1 for a null array or a missing number.
     * The array must not contain null entries.
     */
    public static short isHaveTask(Task[] taskArr, int taskNum) {
        short i;
        for (i = 0; taskArr != null && i < taskArr.length; i = (short) (i + 1)) {
            if (taskArr[i].number == taskNum) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a new array one slot longer with addTask last. The passed array's contents are not
     * changed.
     */
    public static Task[] addToTaskArr(Task[] taskArr, Task addTask) {
        Task[] tmp;
        if (taskArr == null) {
            tmp = new Task[]{addTask};
        } else {
            tmp = new Task[taskArr.length + 1];
            System.arraycopy(taskArr, 0, tmp, 0, taskArr.length);
            tmp[tmp.length - 1] = addTask;
        }
        return tmp;
    }

    /**
     * Like addToTaskArr, but addTask goes at index 0 and the rest shift up by one.
     */
    public static Task[] addToTaskArrPre(Task[] taskArr, Task addTask) {
        Task[] tmp;
        if (taskArr == null) {
            tmp = new Task[]{addTask};
        } else {
            tmp = new Task[(taskArr.length + 1)];
            tmp[0] = addTask;
            System.arraycopy(taskArr, 0, tmp, 1, taskArr.length);
        }
        return tmp;
    }

    /**
     * Shifts the passed array left in place before copying, so the caller's array changes too. For
     * example, [A,B,C] with index 1 becomes [A,C,C] and [A,C] is returned. A null or one-element
     * array returns null whatever the index.
     */
    private static Task[] removeOneFromTaskArr(Task[] taskArr, short index) {
        if (taskArr == null || taskArr.length == 1) {
            return null;
        }
        for (short i = index; i < taskArr.length - 1; i = (short) (i + 1)) {
            taskArr[i] = taskArr[i + 1];
        }
        Task[] tmp = new Task[(taskArr.length - 1)];
        System.arraycopy(taskArr, 0, tmp, 0, taskArr.length - 1);
        return tmp;
    }

    public static boolean checkCompleteTask(int taskNum) {
        short numIndex = getTaskNumberIndex(taskNum);
        if (numIndex >= 0) {
            // Being in finishedTaskNums is enough unless the task's type row has a third value
            // equal to 1. In that case the task must be held and currently pass isComplete.
            if ((types[numIndex].length < 3 || types[numIndex][2] != 1) && Tools.intArrContain(finishedTaskNums, taskNum)) {
                return true;
            }
            short taskIndex = isHaveTask(GameData.tasks, (short) taskNum);
            if (taskIndex >= 0 && GameData.tasks[taskIndex].isComplete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes, in this order: a byte task count, then for each task a short number, a byte state
     * and a byte count of kill rows, where each row is a byte length followed by that many shorts.
     * It then writes a short count of finished numbers followed by the numbers. Counts written as
     * bytes must stay within 0 to 127 for load's signed readByte to read them back.
     */
    public static void save(DataOutputStream dos) {
        int count = 0;
        int count2 = 0;
        try {
            if (GameData.tasks != null) {
                count = GameData.tasks.length;
            }
            dos.writeByte(count);
            if (count > 0) {
                for (short index = 0; index < count; index++) {
                    if (GameData.tasks[index] != null) {
                        dos.writeShort(GameData.tasks[index].number);
                        dos.writeByte(GameData.tasks[index].state);
                        // A null kill tally is written as length 0, which load reads back as a
                        // null tally.
                        byte enemyLen = (byte) (GameData.tasks[index].curKilledEnemy != null ? GameData.tasks[index].curKilledEnemy.length : 0);
                        dos.writeByte(enemyLen);
                        if (enemyLen > 0) {
                            for (byte i = 0; i < enemyLen; i = (byte) (i + 1)) {
                                byte len = (byte) (GameData.tasks[index].curKilledEnemy[i] != null ? GameData.tasks[index].curKilledEnemy[i].length : 0);
                                dos.writeByte(len);
                                if (len > 0) {
                                    for (byte j = 0; j < len; j = (byte) (j + 1)) {
                                        dos.writeShort(GameData.tasks[index].curKilledEnemy[i][j]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (finishedTaskNums != null) {
                count2 = finishedTaskNums.length;
            }
            dos.writeShort(count2);
            if (count2 > 0) {
                for (short i2 = 0; i2 < count2; i2++) {
                    dos.writeShort(finishedTaskNums[i2]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the layout save writes, in the same order. A task count of 0 or less leaves
     * GameData.tasks as it was, and a finished count of 0 or less leaves finishedTaskNums as it
     * was. Any read error clears both and rethrows as a RuntimeException.
     */
    public static void load(DataInputStream dis) {
        int count = 0;
        int count2 = 0;
        try {
            count = dis.readByte();
            if (count > 0) {
                GameData.tasks = new Task[count];
                for (short index = 0; index < count; index++) {
                    short num = dis.readShort();
                    // Building the Task re-derives type and npcID from the table. It also loads
                    // the table if needed, which clears finishedTaskNums before they are read
                    // below.
                    GameData.tasks[index] = new Task(num);
                    GameData.tasks[index].state = dis.readByte();
                    byte enemyLen = dis.readByte();
                    if (enemyLen > 0) {
                        GameData.tasks[index].curKilledEnemy = new short[enemyLen][];
                        for (byte i = 0; i < enemyLen; i = (byte) (i + 1)) {
                            byte len = dis.readByte();
                            GameData.tasks[index].curKilledEnemy[i] = new short[len];
                            if (len > 0) {
                                for (byte j = 0; j < len; j = (byte) (j + 1)) {
                                    GameData.tasks[index].curKilledEnemy[i][j] = dis.readShort();
                                }
                            }
                        }
                    }
                }
            }
            // The finished numbers are read after the tasks for the reason given above; reading
            // them first would let the table load wipe them.
            count2 = dis.readShort();
            if (count2 > 0) {
                finishedTaskNums = new short[count2];
                for (short i2 = 0; i2 < count2; i2++) {
                    finishedTaskNums[i2] = dis.readShort();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameData.tasks = null;
            finishedTaskNums = null;
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * For every DOING task with a kill condition on this enemy, only the first matching condition
     * row is used. An existing tally entry is incremented up to the required count and then stops,
     * so with a target of 5 an entry of 5 stays 5. Without an entry, a new {enemy, 1} row is
     * appended.
     */
    public static void updataKillEnemyAmount(short enemyNum) {
        short i = 0;
        while (GameData.tasks != null && i < GameData.tasks.length) {
            if (GameData.tasks[i].state == STATE_DOING) {
                int[][] killedEnemy = getCompleteConditions_Arr2(GameData.tasks[i].number, 1);
                if (killedEnemy != null) {
                    for (byte j = 0; j < killedEnemy.length; j = (byte) (j + 1)) {
                        short taskEnemyNum = (short) killedEnemy[j][0];
                        if (taskEnemyNum == enemyNum) {
                            short findIndex = findNumber(GameData.tasks[i].curKilledEnemy, (byte) 0, enemyNum);
                            if (findIndex >= 0) {
                                if (GameData.tasks[i].curKilledEnemy[findIndex][1] < killedEnemy[j][1]) {
                                    short[] enemyEntry = GameData.tasks[i].curKilledEnemy[findIndex];
                                    enemyEntry[1] = (short) (enemyEntry[1] + 1);
                                }
                                break;
                            }
                            GameData.tasks[i].curKilledEnemy = Tools.addToShortArr2(GameData.tasks[i].curKilledEnemy, new short[]{enemyNum, 1});
                            break;
                        }
                    }
                }
            }
            i = (short) (i + 1);
        }
    }

    /**
     * Returns the first row whose value in the given column equals findNumber. Null rows and rows
     * too short for the column are skipped, and a null array or negative column gives -1.
     */
    public static short findNumber(short[][] arr, byte whichDimensions, short findNumber) {
        if (arr == null || whichDimensions < 0) {
            return -1;
        }
        for (short i = 0; i < arr.length; i++) {
            if (arr[i] != null && whichDimensions < arr[i].length && arr[i][whichDimensions] == findNumber) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Works on RoleData and returns an empty string when lvVary is 0 or less. Each positive
     * lvUpAddData[i] adds lvVary times that amount to a fixed statusData slot: 0→13, 1→14, 2→11,
     * 3→12, 4→15, 5→16, 6→32, 7 to 11→24 to 28, 12→29 and 13→30. For example, lvVary 2 with
     * lvUpAddData[2] = 3 adds 6 to statusData[11].
     */
    public static String roleUpDate(RoleData role, String roleName, byte lvVary) {
        StringBuffer bf = new StringBuffer();
        if (lvVary > 0) {
            bf.append("<1>" + roleName + "</>升到<1>" + role.statusData[0] + "级</>|");
            if (role.lvUpAddData != null) {
                int add;
                for (byte i = 0; i < role.lvUpAddData.length; i = (byte) (i + 1)) {
                    if (role.lvUpAddData[i] > 0) {
                        add = lvVary * role.lvUpAddData[i];
                        if (i == 0) {
                            role.statusData[13] = role.statusData[13] + add;
                        } else if (i == 1) {
                            role.statusData[14] = role.statusData[14] + add;
                        } else if (i == 2) {
                            role.statusData[11] = role.statusData[11] + add;
                        } else if (i == 3) {
                            role.statusData[12] = role.statusData[12] + add;
                        } else if (i == 4) {
                            role.statusData[15] = role.statusData[15] + add;
                        } else if (i == 5) {
                            role.statusData[16] = role.statusData[16] + add;
                        } else if (i == 6) {
                            role.statusData[32] = role.statusData[32] + add;
                        } else if (i == 7) {
                            role.statusData[24] = role.statusData[24] + add;
                        } else if (i == 8) {
                            role.statusData[25] = role.statusData[25] + add;
                        } else if (i == 9) {
                            role.statusData[26] = role.statusData[26] + add;
                        } else if (i == 10) {
                            role.statusData[27] = role.statusData[27] + add;
                        } else if (i == 11) {
                            role.statusData[28] = role.statusData[28] + add;
                        } else if (i == 12) {
                            // Index 12 also adds SmsPan.dbLatent[1] for each level gained, and the
                            // shown amount includes it.
                            add += SmsPan.dbLatent[1] * lvVary;
                            role.statusData[29] = role.statusData[29] + add;
                        } else if (i == 13) {
                            role.statusData[30] = role.statusData[30] + add;
                        }
                        // The label for index i comes from MySprite.PR_NAME, so PR_NAME must have
                        // an entry for every index present in lvUpAddData.
                        bf.append(MySprite.PR_NAME[i] + "<1>+" + add + "</>，");
                    }
                }
                // The trailing full-width comma is replaced with "|", matching how award() ends
                // its entries.
                if (bf.length() > 0 && bf.toString().charAt(bf.toString().length() - 1) == '，') {
                    bf.deleteCharAt(bf.toString().length() - 1);
                    bf.append("|");
                }
            }
        }
        return bf.toString();
    }

    /**
     * Returns null for a sprite whose battleRole flag is not set. It applies the same
     * index-to-slot gains as roleUpDate. With type 0 and a non-null text, lines go into text and
     * the returned string stays empty; otherwise the lines are built into the returned string.
     */
    public static String roleUpDate3(MySprite role, byte lvVary, ColorfulText text, int type) {
        String s;
        if (!role.battleRole) {
            s = null;
        } else {
            int valueAfter;
            StringBuffer bf = new StringBuffer();
            if (lvVary > 0) {
                if (type != 0 || text == null) {
                    bf.append("<1>" + role.name + "</>升到<1>" + role.statusData[0] + "级</>|");
                } else {
                    text.addText("升到<1>" + role.statusData[0] + "级</>", null, 3618615);
                }
                if (role.lvUpAddData != null) {
                    int add;
                    for (byte i2 = 0; i2 < role.lvUpAddData.length; i2 = (byte) (i2 + 1)) {
                        if (role.lvUpAddData[i2] > 0) {
                            add = lvVary * role.lvUpAddData[i2];
                            // Each branch reads the shown total again after raising the base slot,
                            // so valueAfter reflects the new total.
                            if (i2 == 0) {
                                int valueBefore = role.getShowTotalHPMax();
                                role.statusData[13] = role.statusData[13] + add;
                                valueAfter = role.getShowTotalHPMax();
                            } else if (i2 == 1) {
                                int valueBefore2 = role.getShowTotalMPMax();
                                role.statusData[14] = role.statusData[14] + add;
                                valueAfter = role.getShowTotalMPMax();
                            } else if (i2 == 2) {
                                int valueBefore3 = role.getShowTotalAtk();
                                role.statusData[11] = role.statusData[11] + add;
                                valueAfter = role.getShowTotalAtk();
                            } else if (i2 == 3) {
                                int valueBefore4 = role.getShowTotalDef();
                                role.statusData[12] = role.statusData[12] + add;
                                valueAfter = role.getShowTotalDef();
                            } else if (i2 == 4) {
                                int valueBefore5 = role.getShowTotalSpeed();
                                role.statusData[15] = role.statusData[15] + add;
                                valueAfter = role.getShowTotalSpeed();
                            } else if (i2 == 5) {
                                int valueBefore6 = role.getShowTotalDodge();
                                role.statusData[16] = role.statusData[16] + add;
                                valueAfter = role.getShowTotalDodge();
                            } else if (i2 == 6) {
                                int valueBefore7 = role.getShowTotalCrit();
                                role.statusData[32] = role.statusData[32] + add;
                                valueAfter = role.getShowTotalCrit();
                            } else if (i2 == 7) {
                                int valueBefore8 = role.getShowTotalPr1();
                                role.statusData[24] = role.statusData[24] + add;
                                valueAfter = role.getShowTotalPr1();
                            } else if (i2 == 8) {
                                int valueBefore9 = role.getShowTotalPr2();
                                role.statusData[25] = role.statusData[25] + add;
                                valueAfter = role.getShowTotalPr2();
                            } else if (i2 == 9) {
                                int valueBefore10 = role.getShowTotalPr3();
                                role.statusData[26] = role.statusData[26] + add;
                                valueAfter = role.getShowTotalPr3();
                            } else if (i2 == 10) {
                                int valueBefore11 = role.getShowTotalPr4();
                                role.statusData[27] = role.statusData[27] + add;
                                valueAfter = role.getShowTotalPr4();
                            } else if (i2 == 11) {
                                int valueBefore12 = role.getShowTotalPr5();
                                role.statusData[28] = role.statusData[28] + add;
                                valueAfter = role.getShowTotalPr5();
                            } else if (i2 == 12) {
                                int valueBefore13 = role.statusData[29];
                                // As in roleUpDate, index 12 adds SmsPan.dbLatent[1] for each
                                // level on top of the per-level gain.
                                add += SmsPan.dbLatent[1] * lvVary;
                                role.statusData[29] = role.statusData[29] + add;
                                valueAfter = role.statusData[29];
                            } else if (i2 == 13) {
                                int valueBefore14 = role.statusData[30];
                                role.statusData[30] = role.statusData[30] + add;
                                valueAfter = role.statusData[30];
                            }
                            if (type == 0 && text != null) {
                                String word = MySprite.PR_NAME[i2] + "<1>+" + add + "</>";
                                text.addText(word, null, 3618615);
                            } else {
                                bf.append(MySprite.PR_NAME[i2] + "<1>+" + add + "</>，");
                            }
                        }
                    }
                    if (bf.length() > 0 && bf.toString().charAt(bf.toString().length() - 1) == '，') {
                        bf.deleteCharAt(bf.toString().length() - 1);
                        bf.append("|");
                    }
                }
                // After any level gain, statusData[3] and statusData[5] are set to the new
                // getShowTotalHPMax and getShowTotalMPMax values.
                role.statusData[3] = role.getShowTotalHPMax();
                role.statusData[5] = role.getShowTotalMPMax();
            }
            s = bf.toString();
        }
        return s;
    }

    /**
     * Applies the same gains as roleUpDate3 but returns plain "label+amount" parts without a level
     * heading or markup. The final comma is removed without adding "|". It returns null for a
     * sprite whose battleRole flag is not set.
     */
    public static String roleUpDate2(MySprite role, byte lvVary) {
        String s;
        if (!role.battleRole) {
            s = null;
        } else {
            StringBuffer bf = new StringBuffer();
            if (lvVary > 0) {
                if (role.lvUpAddData != null) {
                    int add;
                    for (byte i = 0; i < role.lvUpAddData.length; i = (byte) (i + 1)) {
                        if (role.lvUpAddData[i] > 0) {
                            add = lvVary * role.lvUpAddData[i];
                            if (i == 0) {
                                role.statusData[13] = role.statusData[13] + add;
                            } else if (i == 1) {
                                role.statusData[14] = role.statusData[14] + add;
                            } else if (i == 2) {
                                role.statusData[11] = role.statusData[11] + add;
                            } else if (i == 3) {
                                role.statusData[12] = role.statusData[12] + add;
                            } else if (i == 4) {
                                role.statusData[15] = role.statusData[15] + add;
                            } else if (i == 5) {
                                role.statusData[16] = role.statusData[16] + add;
                            } else if (i == 6) {
                                role.statusData[32] = role.statusData[32] + add;
                            } else if (i == 7) {
                                role.statusData[24] = role.statusData[24] + add;
                            } else if (i == 8) {
                                role.statusData[25] = role.statusData[25] + add;
                            } else if (i == 9) {
                                role.statusData[26] = role.statusData[26] + add;
                            } else if (i == 10) {
                                role.statusData[27] = role.statusData[27] + add;
                            } else if (i == 11) {
                                role.statusData[28] = role.statusData[28] + add;
                            } else if (i == 12) {
                                add += SmsPan.dbLatent[1] * lvVary;
                                role.statusData[29] = role.statusData[29] + add;
                            } else if (i == 13) {
                                role.statusData[30] = role.statusData[30] + add;
                            }
                            bf.append(MySprite.PR_NAME[i] + "+" + add + "，");
                        }
                    }
                    if (bf.length() > 0 && bf.toString().charAt(bf.toString().length() - 1) == '，') {
                        bf.deleteCharAt(bf.toString().length() - 1);
                    }
                }
                role.statusData[3] = role.getShowTotalHPMax();
                role.statusData[5] = role.getShowTotalMPMax();
            }
            s = bf.toString();
        }
        return s;
    }

    /**
     * Adds one row: the name, a gap, curValue as number images, the arrow at half its image width,
     * a gap, nextValue, and then the end of the row. The row is added only when both text and
     * numImg are present.
     */
    public static void addValueChange(ColorfulText text, String name, int curValue, int nextValue, Image numImg, int numClipW, int numClipH) {
        if (text != null && numImg != null) {
            // The arrow is loaded from the pool once and kept until clearData. If loading fails,
            // the row is built without it.
            if (arrow05 == null) {
                arrow05 = Pool.getImageFromPool("/sys/arrow05.png", 0);
            }
            text.addElementOfStr(name, 3618615);
            text.addElementOfSpace(2);
            addNumsImgToColorfulText(text, numImg, numClipW, numClipH, curValue, 35);
            if (arrow05 != null) {
                text.addElementOfImageBlock(arrow05, arrow05.getWidth() / 2, arrow05.getHeight(), 1);
            }
            text.addElementOfSpace(8);
            addNumsImgToColorfulText(text, numImg, numClipW, numClipH, nextValue, 35);
            text.addOneRow((byte) 0);
        }
    }

    public static void addWordsImgToColorfulText(ColorfulText text, Image fontLib1, int fontLib1W, int fontLib1H, short[] font, int w_area) {
        if (text != null && fontLib1 != null && font != null) {
            // A positive Config.cutImg takes the path that cuts separate images; otherwise the
            // text gets the whole font image with clip indexes.
            if (Config.cutImg > 0) {
                Image[] tempImgArr = MyTools.getImageOfClip(fontLib1, fontLib1W, fontLib1H, font);
                text.addElementOfImageArr(tempImgArr, w_area);
                return;
            }
            text.addElementOfImageBlock_Arr(fontLib1, fontLib1W, fontLib1H, font, w_area);
        }
    }

    public static void addNumsImgToColorfulText(ColorfulText text, Image numImg, int numW, int numH, int number, int w_area) {
        if (text != null && numImg != null) {
            // This is the same choice as for words: separate digit images, or one strip image plus
            // the digit clip indexes from getNumberClipArr.
            if (Config.cutImg > 0) {
                Image[] tempImgArr = MyTools.getNumImgArr(number, numImg, numW, numH);
                text.addElementOfImageArr(tempImgArr, w_area);
                return;
            }
            short[] temp = MyTools.getNumberClipArr(number);
            text.addElementOfImageBlock_Arr(numImg, numW, numH, temp, w_area);
        }
    }

    /**
     * Besides the table, this resets finishedTaskNums and the cached images. readInitData calls it
     * before each fresh parse.
     */
    public static void clearData() {
        finishedTaskNums = null;
        numbers = null;
        notes = null;
        names = null;
        types = null;
        awards = null;
        acceptConditions = null;
        completeConditions = null;
        taskImg = null;
        arrow05 = null;
    }

    /**
     * Adds the note, a state line and, when the task has awards, a description of each award in
     * this order: equipment, items with icons, experience, money, skills, value 7, code 8, 13, 14
     * and 15. It changes no game state, but the state line calls isComplete, which checks
     * conditions against current data.
     */
    public void getInfo(ColorfulText text) {
        if (text != null) {
            int awardAddValue;
            short roleId;
            short roleNumberIndex;
            text.addText("<0xffe25c-0xee7217>说明：</>", "|", 3618615);
            text.addText(getNote(), "|", 3618615);
            // The state shown is worked out live by isComplete, so it can read as done before
            // completeTask has set STATE_Complete.
            String stateStr = isComplete() ? "状态：已完成" : "状态：未完成";
            text.addText("<0xffe25c-0xee7217>" + stateStr + "</>", null, 3618615);
            if (isHaveAward()) {
                byte iconNum = 0;
                short clipIndex = 0;
                text.addText("<0xffe25c-0xee7217>奖励：</>", null, 3618615);
                short[][] awardArr = getAwards_awardArr2(number, 4);
                byte i;
                if (awardArr != null) {
                    for (i = 0; i < awardArr.length; i = (byte) (i + 1)) {
                        short equipNumberIndex = Equip.getEqNumberIndex(awardArr[i][0]);
                        if (equipNumberIndex >= 0) {
                            text.addElementOfStr(Equip.eqNameArr[equipNumberIndex] + " x " + awardArr[i][1], 3618615);
                            text.addOneRow((byte) 0);
                        }
                    }
                }
                awardArr = getAwards_awardArr2(number, 3);
                if (awardArr != null) {
                    for (i = 0; i < awardArr.length; i = (byte) (i + 1)) {
                        short itemNumberIndex = Item.getItemNumberIndex(awardArr[i][0]);
                        if (itemNumberIndex >= 0) {
                            // iconNum and clipIndex start at 0 and keep the previous item's values
                            // when Item.itemIcon is null.
                            if (Item.itemIcon != null) {
                                iconNum = Item.itemIcon[itemNumberIndex][0];
                            }
                            Image icon = Equip.getIconImg(iconNum);
                            byte clipw = Equip.getIconClipWH(iconNum)[0];
                            byte cliph = Equip.getIconClipWH(iconNum)[1];
                            if (Item.itemIcon != null) {
                                // The icon clip stored in the data counts from 1, so a stored 4
                                // selects clip 3.
                                clipIndex = (short) (Item.itemIcon[itemNumberIndex][1] - 1);
                            }
                            if (icon != null) {
                                text.addElementOfImageBlock(icon, clipw, cliph, clipIndex);
                            }
                            text.addElementOfStr(Item.itemLib[itemNumberIndex] + " x " + awardArr[i][1], 3618615);
                            text.addOneRow((byte) 0);
                        }
                    }
                }
                short[] awardExp = getAwards_awardArr(number, 1);
                if (awardExp != null && awardExp[0] > 0) {
                    text.addText("经验：" + awardExp[0], null, 3618615);
                }
                awardAddValue = getAwards_addValue(number, 2);
                if (awardAddValue > 0) {
                    text.addText("银两：" + awardAddValue, null, 3618615);
                }
                awardArr = getAwards_awardArr2(number, 5);
                if (awardArr != null) {
                    for (i = 0; i < awardArr.length; i = (byte) (i + 1)) {
                        roleId = awardArr[i][0];
                        // Skill awards are shown for any role known to
                        // GameData.getRoleNumberIndex, even one that award() would skip because it
                        // is not in the team.
                        roleNumberIndex = GameData.getRoleNumberIndex(roleId);
                        if (roleNumberIndex >= 0) {
                            byte skillID = (byte) awardArr[i][1];
                            text.addText(GameData.roleNames[roleNumberIndex] + "学到技能：" + Skill.getName(skillID), null, 3618615);
                        }
                    }
                }
                awardAddValue = getAwards_addValue(number, 7);
                if (awardAddValue > 0) {
                    text.addText("声望：" + awardAddValue, null, 3618615);
                }
                awardExp = getAwards_awardArr(number, 8);
                if (awardExp != null && awardExp.length >= 2 && awardExp[1] > 0) {
                    text.addText(MySprite.PR_NAME[awardExp[0]] + "：" + awardExp[1], null, 3618615);
                }
                awardAddValue = getAwards_addValue(number, 13);
                if (awardAddValue > 0) {
                    text.addText("战斗胜利获得经验+" + awardAddValue + "%", null, 3618615);
                }
                awardAddValue = getAwards_addValue(number, 14);
                if (awardAddValue > 0) {
                    text.addText("战斗胜利回复生命法力+" + awardAddValue, null, 3618615);
                }
                awardAddValue = getAwards_addValue(number, 15);
                if (awardAddValue > 0) {
                    text.addText("战斗胜利获得银两+" + awardAddValue + "%", null, 3618615);
                }
            }
        }
    }

    /**
     * Adds every task whose type code is TASK_zunHao or higher as DOING. addTask skips numbers
     * already held, so calling this again adds nothing new.
     */
    public static void initSuccessTask() {
        readInitData();
        for (short i = 0; numbers != null && i < numbers.length; i = (short) (i + 1)) {
            if (types[i][0] >= TASK_zunHao) {
                addTask(numbers[i]);
            }
        }
    }

    /**
     * Sums the award values of finished tasks of the three success types. For awardType above 6 it
     * sums getAwards_addValue for that code; for example, two finished tasks with code 13 awards
     * of 5 and 10 give 15. For 6 or less it sums the second value of each task's code 8 award row.
     */
    public static int addValueOfSuccess(int awardType) {
        int addValue = 0;
        if (finishedTaskNums != null) {
            byte[] arr_type = new byte[]{TASK_zunHao, TASK_shiJi, TASK_zhenBao};
            for (int i = 0; i < finishedTaskNums.length; i++) {
                short numIndex = getTaskNumberIndex(finishedTaskNums[i]);
                if (numIndex >= 0 && types != null && types[numIndex] != null) {
                    byte successType = (byte) types[numIndex][0];
                    if (Tools.intArrContain(arr_type, successType)) {
                        if (awardType > 6) {
                            addValue += getAwards_addValue(finishedTaskNums[i], awardType);
                        } else {
                            short[] awardArr = getAwards_awardArr(finishedTaskNums[i], 8);
                            if (awardArr != null && awardArr.length >= 2 && awardArr[1] > 0) {
                                addValue += awardArr[1];
                            }
                        }
                    }
                }
            }
        }
        return addValue;
    }

    /**
     * Counts MAIN and COMMAN rows in the loaded table. A duplicated number resolves to its first
     * row for the type check.
     */
    private static int getTaskCount() {
        readInitData();
        int count = 0;
        if (numbers != null) {
            for (int i = 0; i < numbers.length; i++) {
                short numIndex = getTaskNumberIndex(numbers[i]);
                if (numIndex >= 0 && (types[numIndex][0] == TASK_MAIN || types[numIndex][0] == TASK_COMMAN)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts finished numbers whose row is MAIN or COMMAN. Numbers not in the table are ignored.
     */
    private static int getCompleteTaskCount() {
        readInitData();
        int count = 0;
        if (finishedTaskNums != null) {
            for (int i = 0; i < finishedTaskNums.length; i++) {
                short numIndex = getTaskNumberIndex(finishedTaskNums[i]);
                if (numIndex >= 0 && (types[numIndex][0] == TASK_MAIN || types[numIndex][0] == TASK_COMMAN)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns an empty string for a number not in the table.
     */
    public String getName() {
        short numIndex = getTaskNumberIndex(number);
        return numIndex >= 0 ? names[numIndex] : "";
    }

    public String getNote() {
        short numIndex = getTaskNumberIndex(number);
        return numIndex >= 0 ? notes[numIndex] : "";
    }
}
