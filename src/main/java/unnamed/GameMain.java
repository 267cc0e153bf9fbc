/*
 * Drives the game's top-level flow and its saves. run shows the logo, loads the data tables and
 * asks about sound, then loads and runs the stage for the current level again and again until
 * destroy clears the running flag. restoreGame changes the level and the hero position and stops
 * the running stage, so the loop loads the new one. Saves live in one record store: records 1-3
 * are slots written by writeRecord(0, ...) and read by loadSlot, and record 4 holds the reward and
 * setting flags through writeFlags and readFlags, whose field orders must match. beginFrame and
 * endFrame bracket every frame and pad it to 80 ms, and images are shared through a Hashtable
 * cache keyed by path or derived strings.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import com.app.display.Graphics;
import com.app.display.Image;

import javax.microedition.enhance.MIDPHelper;

public class GameMain implements Runnable {

    /**
     * '|' separates the display lines in this and the other long text constants.
     */
    public static final String gameTitleText = "《七界传说雄霸六院》|示例工作室|版本1.00";
    /**
     * Holds the same text as helpTextPart, controlsTextPart, shopTextPart and spaceText joined in
     * that order, so editing one part without the other makes them differ.
     */
    public static final String gameIntroText = "【描述】|天生残缺一魂一魄的少年陆云得遇一怪人传授十年修真法诀，后得到六千年前，百世先祖所留之神兵，并进入六院中的易园修炼。适逢神州六院举行比武，在历经各种艰险后，陆云终于获得最终胜利，称霸六院。|【规则】|感受剧情，升级装备，寻找关键人物，完成所有任务从而完成整个游戏。|【操作】|方向键上（或2键）：菜单指令向上/角色向上移动|方向键下（或8键）：菜单指令向下/角色向下移动|方向键左（或4键）：菜单指令向左/角色向左移动|方向键右（或6键盘）：菜单指令向右/角色向右移动|方向键中（或5键）：确定/对话/开启宝箱|9键：御剑飞行|7键：查看任务提示|左软键：游戏中调出系统菜单|右软键：游戏中调出角色属性菜单|【战斗商店】|在战斗中可以随时进入“商店”购买不消耗出手次数的特级恢复药品。在战斗回合中使用特级药品后，仍可以进行“攻击”“技能”“防御”“道具”等操作。|【装备升级】|游戏中可以使用各种材料将手中的武器升级，从而获得更好的装备和战斗能力。| ";

    public static final int maxTurns = 80;

    public static final int startTurn = 0;
    public static final String dataDirE = "/e";
    public static final String dataDirA = "/a";
    public static final String dataDirB = "/b";
    public static final String dataDirS = "/s";
    public static final String dataDirM = "/m";
    public static final String itemDataPath = "/ItemData.bin";
    public static final String armDataPath = "/ArmData.bin";
    private static final int flagOne = 0x1;
    private static final int flagTwo = 0x2;
    public static final int stateOne = 0x1;
    public static final int stateTwo = 0x2;
    public static final int stateThree = 0x3;
    public static final int stateFour = 0x4;
    public static final int stateFive = 0x5;
    public static final int stateFourAlt = 4;
    public static final int staminaBase = 0xa;
    public static final int modeOne = 0x1;
    public static final int timeoutTicks = 20;
    public static final String skillDataPath = "/SkillData.bin";
    private static final String monsterDataPath = "/MonsterData.bin";
    private static final String mateDataPath = "/MateData.bin";
    private static final String enemyTeamPath = "/EnemyTeam.bin";
    private static final String ownTeamPath = "/OwnTeam.bin";
    private static final String itemImagePath = "/ItemData.png";
    private static final String armImagePath = "/ArmData.png";
    private static final String skillImagePath = "/SkillData.png";
    private static final String monsterImagePath = "/MonsterData.png";
    private static final String enemyImagePath = "/EnemyTeam.png";
    private static final int slotCount = 0x4;
    private static final int slotOne = 0x1;
    private static final int slotTwo = 0x2;
    private static final int slotThree = 0x3;
    private static final int slotMax = 0x3;
    private static final int scoreStep = 3000;
    public static final String recordName = "p36_record";
    private static final int zeroValue = 0x0;
    private static final String helpTextPart = "【描述】|天生残缺一魂一魄的少年陆云得遇一怪人传授十年修真法诀，后得到六千年前，百世先祖所留之神兵，并进入六院中的易园修炼。适逢神州六院举行比武，在历经各种艰险后，陆云终于获得最终胜利，称霸六院。|【规则】|感受剧情，升级装备，寻找关键人物，完成所有任务从而完成整个游戏。|";
    private static final String controlsTextPart = "【操作】|方向键上（或2键）：菜单指令向上/角色向上移动|方向键下（或8键）：菜单指令向下/角色向下移动|方向键左（或4键）：菜单指令向左/角色向左移动|方向键右（或6键盘）：菜单指令向右/角色向右移动|方向键中（或5键）：确定/对话/开启宝箱|9键：御剑飞行|7键：查看任务提示|左软键：游戏中调出系统菜单|右软键：游戏中调出角色属性菜单|";
    private static final String shopTextPart = "【战斗商店】|在战斗中可以随时进入“商店”购买不消耗出手次数的特级恢复药品。在战斗回合中使用特级药品后，仍可以进行“攻击”“技能”“防御”“道具”等操作。|【装备升级】|游戏中可以使用各种材料将手中的武器升级，从而获得更好的装备和战斗能力。|";
    private static final String spaceText = " ";
    public static final int levelOne = 0x1;
    public static final int tenValue = 0xa;
    public static final int thirtyTwoValue = 0x20;
    public static final int hundredValue = 0x64;
    public static final String endingText = "剑损英雄豪气短|纵横七界梦难圆|请重新来过|谢谢游戏";

    /**
     * Sized and seeded from the "/e" resource by loadFlagTable. Its length sets how many ints
     * writeProgress writes and readProgress reads, so a slot only reads back correctly against the
     * same resource.
     */
    public static int[] progressFlags;

    public static Hero[] mates;

    /**
     * Filled by chooseSaveSlot and read by refreshSaveInfo when it redraws the menu. A null entry
     * marks an empty slot, which drawSaveMenu shows with its slotNames label instead of a time.
     */
    private static String[] slotTimes;

    private static GameMain instance;

    /**
     * The stage currently running. Each runBattle call replaces it, and destroy and restoreGame
     * stop it through its skipRest and running flags.
     */
    public static Stage battle;

    /**
     * Counts endFrame calls since the last setPendingMode reset it to zero.
     */
    private static int frameCount;

    public static Inventory ownTeam;

    private static int pendingMode = 0x0;
    /**
     * Loop flag for run; destroy clears it so no further stage is loaded, and drawTip draws
     * nothing once it is false.
     */
    private static boolean running = true;
    /**
     * Set by markFrameStart (through beginFrame); limitFrameRate and limitFrameTime measure the
     * elapsed frame from this moment.
     */
    private static long frameStartTime = 0;
    /**
     * Kept between drawTip calls so one loading screen keeps the same tip across its redraws.
     */
    private static int tipIndex = 0;

    public static int level = 0;
    /**
     * -1 in savedX, savedY and savedAnim means no pending position. readProgress and restoreGame
     * fill them, and runBattle applies each one and resets it to -1 so it is used only once.
     */
    private static int savedX = -1;
    private static int savedY = -1;
    private static int savedAnim = -1;

    /**
     * Shared by getImage, getCachedImage and getNumberedImage. Entries stay until
     * removeCachedImage, an evict method or clearImageCache drops them.
     */
    public static Hashtable imageCache = new Hashtable();

    public static int[] unlockIdsA = null;
    public static int[] unlockIdsB = null;
    public static int[] unlockIdsC = null;

    public static int[] monsterOffsets = null;
    /**
     * One array per save slot, rebuilt by refreshSaveInfo from the member id bytes of that slot.
     */
    public static String[][] slotInfo = new String[3][];

    /**
     * drawSaveMenu uses the first three as row labels when a slot has no time text.
     */
    public static final String[] slotNames = {"第一存档", "第二存档", "第三存档", "**存档"};
    public static boolean extraFlag = false;
    public static boolean rewardThreeGranted;
    public static boolean rewardTwoGranted;
    public static boolean rewardTenGranted;
    public static boolean rewardTwelveGranted;
    public static boolean rewardElevenGranted;
    /**
     * Starts true, unlike the other reward flags; readFlags overwrites it from record 4 whenever
     * settings are loaded.
     */
    public static boolean rewardEightGranted = true;
    public static boolean rewardThirteenGranted;
    public static boolean progressFlag;
    public static byte settingByte = 0;
    public static int chapter = 0;
    public static String currentTask = "当前没有任务";
    /**
     * Written and read byte by byte by writeProgress and readProgress, so its fixed length of 47
     * is part of the slot record layout.
     */
    public static byte[] flagBytes = new byte[47];
    public static boolean settingFlag = false;

    /**
     * applyReward type 0 raises upgradeLevel by one and caps it at 4. checkReward type 0 is true
     * only when it is exactly 2, so it reads false again at 3 and 4.
     */
    public static int upgradeLevel = 0x1;
    public static int upgradeLevelB = 0x1;

    public static final short[] startToolIds = {48, 18};
    public static final short[] startToolCounts = {2, 1};
    public static final short[] startToolTypes = {0, 0};
    public static final short[] startItemIds = {0x0, 0x2, 0x7, 0x8};
    public static final short[] startItemCounts = {0xa, 0xa, 0x5, 0x5};

    public static final short[] weaponLevels = {0x32, 0x6e, 0x78};
    /**
     * Starts at the first entry, 50. applyReward type 5 moves it to the next larger entry (50 to
     * 110 to 120), and checkReward type 5 is true once it equals the last entry, 120.
     */
    public static short weaponLevel = weaponLevels[0];

    public static final String[] tipTexts =
            {"通过炼化提升武器", "特级药品不耗出手", "解缘牌从战斗逃脱", "左键菜单即时存档", "八方破能瞬间杀敌", "战斗中可购买药品", "关闭音乐提高效率", "御剑飞行不会遇敌"};

    public static final int[] itemIdsA = {0x3f, 0x44, 0x46};
    public static final int[] itemIdsB = {0x31, 0x32, 0x33, 0x34, 0x35, 0x39, 0x3a, 0x3b, 0x3c, 0x40, 0x41, 0x45};

    public static final short[][] stageIds = {{0x0, 0x0, 0x0}, {0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0xe, 0xf,
            0x10}, {0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19}, {0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17,
            0x19, 0x1b, 0x1c, 0x1d, 0x1f, 0x20, 0x21}, {0x1e, 0x1f, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26,
            0x27, 0x28, 0x29, 0x2a, 0x2b}, {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37}, {0x0, 0x1, 0x2, 0x3,
            0x4, 0x5, 0x6, 0xe, 0xf, 0x10}, {0x17, 0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d}, {0x23, 0x26, 0x27, 0x28,
            0x37, 0x29, 0x2a, 0x2c, 0x2e, 0x2f, 0x30, 0x32, 0x33, 0x34}, {0x22, 0x23, 0x24, 0x29, 0x2a, 0x2b,
            0x2e, 0x2f}, {0xb, 0xc, 0xd, 0x26, 0x27, 0x28}, {0x38, 0x39, 0x3a, 0x3b, 0x3c, 0x3d, 0x3e}, {0x11,
            0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x19, 0x1b, 0x1c, 0x1d, 0x1f, 0x20, 0x21}, {0x23, 0x26, 0x27,
            0x28, 0x37, 0x29, 0x2a, 0x2c, 0x2e, 0x2f, 0x30, 0x32, 0x33, 0x34}, {0x3b, 0x3c, 0x3d, 0x3e}, {0x40,
            0x43, 0x44, 0x45, 0x46}, {0x13, 0x14, 0x2d, 0x2e}, {0x8b, 0x8c, 0x8d}, {0x46, 0x47}, {0x15, 0x2f},
            {0x90, 0x91, 0x92}, {0x48}, {0x17, 0x31}, {0x95, 0x96, 0x97}, {0x7, 0x8, 0x9, 0xa, 0xb, 0xc, 0xd,
            0xe}};

    public static short[] partIds = {0x7, 0x8, 0x9, 0xa, 0xb, 0xc};

    public static final int[][] comboIds = {{0x3b, 0x3f, 0x40, 0x41}, {0x3b, 0x3f, 0x40}, {0x3b, 0x40, 0x41}, {0x3f,
            0x40, 0x41}, {0x3b, 0x3f}, {0x3b, 0x40}, {0x3b, 0x36}, {0x3f, 0x40}, {0x3f, 0x41}, {0x40,
            0x41}, {0x3c, 0x42, 0x43, 0x44}, {0x3c, 0x42, 0x43}, {0x3c, 0x43, 0x44}, {0x42, 0x43, 0x44},
            {0x3c, 0x42}, {0x3c, 0x43}, {0x3c, 0x44}, {0x42, 0x43}, {0x42, 0x44}, {0x43, 0x44}, {0x3d, 0x45,
            0x46, 0x47}, {0x3d, 0x45, 0x46}, {0x3d, 0x46, 0x47}, {0x45, 0x46, 0x47}, {0x3d, 0x45}, {0x3d, 0x46},
            {0x3d, 0x47}, {0x45, 0x46}, {0x45, 0x47}, {0x46, 0x47}, {0x3e, 0x48, 0x49, 0x4a}, {0x3e, 0x48,
            0x49}, {0x3e, 0x49, 0x4a}, {0x48, 0x49, 0x4a}, {0x3e, 0x48}, {0x3e, 0x49}, {0x3e, 0x4a}, {0x48,
            0x49}, {0x48, 0x4a}, {0x49, 0x4a}};

    /**
     * levelMapIds, comboIds and armSetNames all have 40 entries in four groups of ten. In each
     * group the first comboIds entry has four ids and matches a full-set name, the next three have
     * three ids and match a 3/4 name, and the last six have two ids and match a 2/4 name.
     */
    public static final int[] levelMapIds = {0x4d, 0x4c, 0x4c, 0x4c, 0x4b, 0x4b, 0x4b, 0x4b, 0x4b, 0x4b, 0x50,
            0x4f, 0x4f, 0x4f, 0x4e, 0x4e, 0x4e, 0x4e, 0x4e, 0x4e, 0x53, 0x52, 0x52, 0x52, 0x51, 0x51, 0x51,
            0x51, 0x51, 0x51, 0x56, 0x55, 0x55, 0x55, 0x54, 0x54, 0x54, 0x54, 0x54, 0x54};

    public static final String[] armSetNames = {"全部凌天套装", "凌天套装3/4", "凌天套装3/4", "凌天套装3/4", "凌天套装2/4", "凌天套装2/4",
            "凌天套装2/4", "凌天套装2/4", "凌天套装2/4", "凌天套装2/4", "全部赤雪套装", "赤雪套装3/4", "赤雪套装3/4", "赤雪套装3/4", "赤雪套装2/4",
            "赤雪套装2/4", "赤雪套装2/4", "赤雪套装2/4", "赤雪套装2/4", "赤雪套装2/4", "全部凝露套装", "凝露套装3/4", "凝露套装3/4", "凝露套装3/4",
            "凝露套装2/4", "凝露套装2/4", "凝露套装2/4", "凝露套装2/4", "凝露套装2/4", "凝露套装2/4", "全部弑魔套装", "弑魔套装3/4", "弑魔套装3/4",
            "弑魔套装3/4", "弑魔套装2/4", "弑魔套装2/4", "弑魔套装2/4", "弑魔套装2/4", "弑魔套装2/4", "弑魔套装2/4"};

    public static final int[] levelExpTable = {4, 6, 8, 10, 14, 18, 24, 30, 35, 40, 60, 70, 80, 90, 95, 105, 110, 115,
            120, 125, 250, 275, 300, 325, 350, 400, 450, 500, 550, 600, 1200, 1400, 1600, 1800, 2000, 2200, 2400,
            2600, 2800, 3000, 3300, 3600, 3900, 4200, 4500, 4800, 5100, 5400, 5700, 6000, 10000, 11000, 12000, 13000,
            14000, 15000, 16000, 17000, 18000, 19000, 38000, 40000, 42000, 44000, 46000, 48000, 50000, 52000, 54000,
            56000, 100000, 102000, 104000, 106000, 108000, 110000, 112000, 114000, 116000, 118000, 210000, 22000,
            230000, 240000, 250000, 260000, 270000, 280000, 290000, 300000, 640000, 680000, 720000, 760000, 800000,
            840000, 880000, 920000, 980000, 999999};

    public static final short[][][] levelSkillTable = {{{0x0, 0x0}, {0x3, 0x3}, {0x8, 0x4}, {0xb, 0x5}, {0xf, 0x6}},
            {{0x0, 0xf}, {0x3, 0xd}, {0x6, 0x10}, {0x9, 0x11}, {0xf, 0x13}, {0x15, 0xe}}, {{0x0, 0x7}, {0x3,
            0xb}, {0x6, 0x9}, {0x9, 0xc}, {0x14, 0xa}}, {{0x0, 0x14}, {0x1, 0x15}, {0x2, 0x16}, {0x3, 0x17},
            {0x4, 0x18}}};

    public static final short[] itemRangeA =
            {0x38, 0x39, 0x3a, 0x3b, 0x3c, 0x3d, 0x3e, 0x3f, 0x40, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47,
                    0x48, 0x49, 0x4a, 0x4b, 0x4c, 0x50, 0x51, 0x52};

    public static final short[] itemRangeB =
            {0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x5b, 0x5c, 0x5d, 0x5e, 0x5f, 0x60, 0x61, 0x62, 0x63,
                    0x64, 0x65, 0x66, 0x67, 0x69, 0x6a, 0x6b, 0x6c};

    public static final short[] itemRangeC =
            {0x6d, 0x6e, 0x6f, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x7b, 0x7c,
                    0x7d};

    public static final short[] itemRangeD =
            {0x7e, 0x7f, 0x80, 0x81, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x8a, 0x8b, 0x8c, 0x8d,
                    0x8e, 0x8f, 0x90, 0x91, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0x9b, 0x9c, 0x9d,
                    0x9e, 0x9f, 0xa0, 0xa1, 0xa2, 0xa3, 0xa4, 0xa5};

    public static final short[][] recipeTable =
            {{0x0, 0x3f, 0x38, 0x1}, {0x1, 0x3f, 0x39, 0x2}, {0x2, 0x3f, 0x3a, 0x3}, {0x3, 0x3f, 0x3b, 0x4}, {0x4, 0x3f,
                    0x3c, 0x5}, {0x6, 0x3f, 0x3a, 0x7}, {0x7, 0x3f, 0x3b, 0x8}, {0x8, 0x3f, 0x3c, 0x9}, {0xc,
                    0x3f, 0x38, 0xd}, {0xd, 0x3f, 0x39, 0xe}, {0xe, 0x3f, 0x3a, 0xf}, {0xf, 0x3f, 0x3b, 0x10},
                    {0x10, 0x3f, 0x3c, 0x11}, {0x11, 0x3f, 0x3d, 0x38}, {0x38, 0x3f, 0x3e, 0x39}, {0x12, 0x3f,
                    0x1d, 0x13}};

    public static final byte[] typeTable =
            {0x0, 0x0, 0x2, 0x2, 0x2, 0x0, 0x0, 0x0, 0x1, 0x0, 0x0, 0x0, 0x2, 0x2, 0x0, 0x0, 0x2, 0x2, 0x2,
                    0x2, 0x2, 0x2, 0x2, 0x2, 0x2, 0x0, 0x2, 0x1, 0x1, 0x1, 0x2, 0x2, 0x2, 0x1, 0x1, 0x1, 0x2,
                    0x2, 0x2, 0x2, 0x0, 0x0, 0x2, 0x2, 0x2, 0x2, 0x0};

    public static final String[] mapImagePaths = {"/b_map07.png", "/b_map08.png", "/b_map09.png"};

    public static final int[] mapColors = {8948030, 11975831, 10661823};

    public static final int[] mapOffsets =
            {2, 10, 18, 28, 36, 46, 54, 62, 70, 78, 86, 94, 102, 110, 118, 128, 142, 156, 170, 184, 198, 212, 222,
                    236, 246, 260, 270, 284, 294, 308, 318, 332, 342, 356, 366, 380, 390, 404, 414, 428, 438, 452,
                    462, 476, 490, 504, 518, 528, 542, 556, 570, 576, 582, 596, 602, 616, 630, 644, 650, 656, 662,
                    676, 690, 704, 710, 716, 722, 736, 744, 754, 768, 782};

    /**
     * Indexed by level. run starts at index 0 and newGame at 1, and writeRecord stores
     * locationNames[level] as the slot title shown under the save menu.
     */
    public static final String[] locationNames =
            {"封面", "阴魂林壹", "易园陆云住处", "紫阳真人住处", "易天阁", "绝阴谷叁", "绝阴谷贰", "绝阴谷入口", "神州浩土", "红叶岭壹", "红叶岭贰",
                    "红叶岭叁", "黑域秘境壹", "黑域秘境贰", "阴魂林叁", "绝阴谷壹", "易园前", "易园后", "黑域秘境叁", "妖月洞天壹",
                    "妖月洞天叁", "天剑院前", "终极擂台", "天剑院后", "初赛擂台", "绝阴谷外", "古井下", "黄河水畔叁", "黄河水畔贰",
                    "黄河水畔壹", "天剑院大厅", "天火阁", "天剑客房", "太玄山后山壹", "太玄山后山贰", "太玄山后山叁", "太玄山洞壹",
                    "太玄山洞贰", "太玄山洞叁", "商店", "民居", "阴魂林贰", "神秘洞穴壹", "神秘洞穴贰", "神秘洞穴叁", "妖月洞天贰", "尾声"};

    public static final int[][] eventTable =
            {{0x2, 0x14, 0x15}, {0x1, 0x1e, 0xd}, {0x0, 0x1e, 0x11}, {0x4, 0x1e, 0x10}, {0x0, 0x1e, 0x0},
                    {0x1, 0x1e, 0x3}};

    public static final int[] finalIds = {0x4c};

    /**
     * Private, so getInstance creates the single instance. Loading the flag table here gives
     * progressFlags its size before any save can be read into it.
     */
    private GameMain() {
        GameView.ensureInstance();
        MathUtil.init();
        loadFlagTable();
    }

    /**
     * Shows the three-slot menu over records 1-3 of the open store. With save true, confirming
     * writes the current game into the selected slot and stays in the menu. With save false,
     * confirming a non-empty slot loads it and returns its index. The back key returns -1.
     */
    public static int chooseSaveSlot(com.a.a.l.RecordStore store, boolean save) {
        int saveSlot = 0;
        GameView.getGraphics();
        boolean[] empty = new boolean[3];
        byte[][] rawSlots = new byte[3][];
        Image[][] slotImages = new Image[3][];
        Image[] titleImages = {null, null, null, null};
        slotTimes = new String[3];
        String[] slotTitles = new String[3];
        byte[][] slotData = new byte[3][];
        try {
            // records 1-3 hold the save slots; a one-byte record marks an empty slot
            for (int i = 0; i < slotData.length; i++) {
                rawSlots[i] = store.getRecord(i + 1);
                empty[i] = false;
                if (rawSlots[i].length == 1) {
                    empty[i] = true;
                    slotTitles[i] = "存档为空";
                    slotData[i] = new byte[0];
                    slotTimes[i] = null;
                } else {
                    ByteArrayInputStream bais = new ByteArrayInputStream(rawSlots[i]);
                    DataInputStream dis = new DataInputStream(bais);
                    // A slot record starts with a member count byte and that many member id bytes,
                    // then the title and time strings. The progress and inventory that follow are
                    // not needed for the menu and are left unread.
                    slotData[i] = new byte[dis.readByte()];
                    slotImages[i] = new Image[slotData[i].length];
                    for (int j = 0; j < slotData[i].length; j++) {
                        slotData[i][j] = dis.readByte();
                    }
                    slotTitles[i] = dis.readUTF();
                    slotTimes[i] = dis.readUTF();
                }
            }
            // Draws the menu once and builds slotInfo before the first frame, so the first frame
            // already has the texts to show.
            refreshSaveInfo(0, slotTitles, slotData, slotImages, titleImages);
            int selected = 0;
            // Each pass is one frame. An exception inside a frame ends the loop and returns the
            // current cursor index, not -1.
            while (true) {
                try {
                    beginFrame();
                    if (GameView.isActionPressed()) {
                        if (save) {
                            if (!empty[selected]) {
                                if (Ui.runConfirmDialog("是否覆盖原来存档？")) {
                                    // Record selected+1 receives the slot and record 4 the
                                    // settings, so both are saved together. The in-memory title,
                                    // time and member ids are then set to match what writeRecord
                                    // just wrote, so the menu shows the new save without reading
                                    // the store again.
                                    writeRecord(0, selected);
                                    writeRecord(1, 3);
                                    slotTitles[selected] = locationNames[level];
                                    slotTimes[selected] = currentDateText();
                                    slotData[selected] = new byte[ownTeam.activeCount];
                                    for (int k = 0; k < slotData[selected].length; k++) {
                                        slotData[selected][k] = (byte) ownTeam.activeIds[k];
                                    }
                                    refreshSaveInfo(selected, slotTitles, slotData, slotImages, titleImages);
                                    Ui.showScrollText("记录保存完成", 3, 30, false);
                                }
                            } else if (Ui.runConfirmDialog("确定存在此档？")) {
                                // An empty slot asks a different confirmation but writes the same
                                // two records, then marks the slot as used so a later save there
                                // asks before overwriting.
                                writeRecord(0, selected);
                                writeRecord(1, 3);
                                empty[selected] = false;
                                slotTitles[selected] = locationNames[level];
                                slotTimes[selected] = currentDateText();
                                slotData[selected] = new byte[ownTeam.activeCount];
                                for (int k = 0; k < slotData[selected].length; k++) {
                                    slotData[selected][k] = (byte) ownTeam.activeIds[k];
                                }
                                refreshSaveInfo(selected, slotTitles, slotData, slotImages, titleImages);
                                Ui.showScrollText("记录保存完成", 3, 30, false);
                            }
                        } else {
                            if (!empty[selected]) {
                                // Record 4 is read first, so the settings are restored before the
                                // slot sets progress, level and inventory.
                                loadSlot(4, store);
                                loadSlot(selected + 1, store);
                                return selected;
                            }
                        }
                    } else if (GameView.isPrevPressed()) {
                        saveSlot = -1;
                        break;
                    } else if (GameView.isPressed(17)) {
                        // Ui.stepIndex computes the next row within the three slots; the menu is
                        // redrawn only when the index really changed.
                        int nextSlot = Ui.stepIndex(selected, 3, true);
                        if (selected != nextSlot) {
                            selected = nextSlot;
                            refreshSaveInfo(selected, slotTitles, slotData, slotImages, titleImages);
                        } else {
                            selected = nextSlot;
                        }
                    }
                    drawSaveMenu(selected, slotTitles, slotTimes);
                    endFrame();
                } catch (Exception ex) {
                    saveSlot = selected;
                    break;
                }
            }
        } catch (Exception ex) {
        }
        // Stays 0 if reading the slot records throws before the loop starts, and is -1 after the
        // back key.
        return saveSlot;
    }

    /**
     * Reads record slot from rs. Slots 1-3 restore progress and inventory, slot 4 restores the
     * flags, and any other number reads the record but applies nothing. It throws if the record is
     * missing or the store is closed.
     */
    private static void loadSlot(int slot, com.a.a.l.RecordStore rs)
            throws com.a.a.l.InvalidRecordIDException, com.a.a.l.RecordStoreNotOpenException, IOException {
        byte[] data = rs.getRecord(slot);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        switch (slot) {
            case 1:
            case 2:
            case 3: {
                // Skips the member id bytes by using the count byte in front of them. The title
                // and time strings after them are read only to reach the progress data.
                dis.skip(dis.readByte());
                String slotTitle = dis.readUTF();
                String slotDate = dis.readUTF();
                readProgress(dis);
                Inventory.me.read(dis);
                break;
            }
            case 4:
                readFlags(dis);
                break;
        }
        dis.close();
        bais.close();
    }

    /**
     * Fills the screen, then draws one 35-pixel-high row per slot 45 pixels apart, starting at
     * y=15, with the selected row in a different color. The menu width is the screen width minus
     * 30, so menuX is always 15.
     */
    public static void drawSaveMenu(int selected, String[] slotTitles, String[] slotTimes) {
        Graphics g = GameView.getGraphics();
        int menuW = GameView.getScreenWidth() - 30;
        int menuX = (GameView.getScreenWidth() - menuW) >> 1;
        int wallTop = (GameView.getScreenHeight() - 140) >> 1;
        // Equals wallTop+140. For a 320-pixel-high screen wallTop is 90, so the slot title is
        // drawn centred at y=230, below the rows at y=15, 60 and 105.
        int wallTextY = wallTop + 15 + 135 - 10;
        g.setColor(12433828);
        g.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
        Ui.drawPanelImage(g, Ui.panelBackground, 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
        for (int i = 0; i < slotTitles.length; i++) {
            String displayTitle = null;
            // A slot that has a time shows it as its label; an empty slot shows its fixed
            // slotNames entry.
            if (slotTimes[i] == null) {
                displayTitle = slotNames[i];
            } else {
                displayTitle = slotTimes[i];
            }
            Ui.drawPanelImage(g, Ui.panelImage, menuX, i * 45 + 15, menuW, 35);
            if (i != selected) {
                g.setColor(5913117);
                GameView.drawTextCentered(displayTitle, menuX, i * 45 + 15, menuW, 35);
            } else {
                g.setColor(16719647);
                GameView.drawTextCentered(displayTitle, menuX, i * 45 + 15, menuW, 35);
            }
        }
        g.setColor(5913117);
        GameView.drawTextAnchored(slotTitles[selected], GameView.getScreenWidth() >> 1, wallTextY, 3);
        g.setColor(5913117);
        Ui.drawButtonPair(g, "\u786E\u5B9A", "\u53D6\u6D88");
    }

    /**
     * Redraws the menu and rebuilds slotInfo for every slot. An id byte of 0 maps to one fixed
     * character-name string and any other value to the other. An empty slot gets a zero-length
     * array.
     */
    private static void refreshSaveInfo(int selected, String[] slotTitles, byte[][] slotData, Image[][] slotImages,
                                        Image[] titleImages) {
        drawSaveMenu(selected, slotTitles, slotTimes);
        for (int i = 0; i < slotData.length; i++) {
            slotInfo[i] = null;
            slotInfo[i] = new String[slotData[i].length];
            for (int y = 0; y < slotData[i].length; y++) {
                if (slotData[i][y] == 0) {
                    slotInfo[i][y] = "江远风";
                } else {
                    slotInfo[i][y] = "冷 夜";
                }
            }
        }
    }

    /**
     * This wait only yields in a loop rather than sleeping. The thread stays runnable until the
     * deadline passes. A thread interrupted by destroyApp ends here.
     */
    public static void sleepMillis(long millis) {
        long successTime = System.currentTimeMillis() + millis;
        while (successTime > System.currentTimeMillis()) {
            Thread.yield();
        }
        if (Thread.interrupted()) {
            throw new ThreadDeath();
        }
    }

    /**
     * Reads /MonsterData.bin in order and builds only the monsters whose index appears in
     * monsterIds. The result is indexed by monster id, with null for every monster that was not
     * requested. If the stream fails, it returns the array as filled so far, or null if the count
     * could not be read.
     */
    public static Monster[] loadMonsters(short[] monsterIds) {
        Monster[] monsters = null;
        try {
            DataInputStream dis = new DataInputStream(MIDPHelper.getResourceAsStream("/MonsterData.bin".getClass(), "/MonsterData.bin"));
            short amount = dis.readShort();
            monsters = new Monster[amount];
            for (int i = 0; i < amount; i++) {
                // Duplicate ids in monsterIds make no difference, because the check is done per
                // index of the file.
                if (MathUtil.contains((short) i, monsterIds)) {
                    if (monsters[i] == null) {
                        monsters[i] = new Monster();
                        monsters[i].load(dis);
                    }
                } else {
                    monsters[i] = null;
                    // skip the unneeded entry using the offset table
                    if (i < monsterOffsets.length - 1) {
                        // Moves past an entry using the gap between consecutive offsets. For
                        // offsets 2 and 10, skipping entry 0 skips 8 bytes. Requires
                        // monsterOffsets, loaded in loadAllData, to match the entry sizes in the
                        // file. The last entry is not skipped because nothing follows it.
                        dis.skip(monsterOffsets[i + 1] - monsterOffsets[i]);
                    }
                }
            }
            dis.close();
        } catch (IOException ex) {
        }
        return monsters;
    }

    /**
     * recordType 0 writes the current game as slot record slot+1; recordType 1 writes the flags,
     * always to record 4. slot -1 builds the bytes but writes nothing. The store is opened and
     * created if needed on each call, and any exception is swallowed, so a failed save is silent.
     */
    public static void writeRecord(int recordType, int slot) {
        try {
            com.a.a.l.RecordStore rs = com.a.a.l.RecordStore.openRecordStore(recordName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            switch (recordType) {
                case 0:
                    // The header here (member count, member ids, title, time) is what
                    // chooseSaveSlot parses and loadSlot skips before reading the progress.
                    dos.writeByte(ownTeam.activeCount);
                    for (int i = 0; i < ownTeam.activeCount; i++) {
                        dos.writeByte(ownTeam.activeIds[i]);
                    }
                    dos.writeUTF(locationNames[level]);
                    dos.writeUTF(currentDateText());
                    writeProgress(dos);
                    ownTeam.save(dos);
                    break;
                case 1:
                    // settings always go to record 4
                    writeFlags(dos);
                    slot = 3;
                    break;
            }
            dos.flush();
            byte[] data = baos.toByteArray();
            if (slot != -1) {
                // setRecord requires the record to exist already; initRecord, hasProgress and
                // hasRecord create all four on first use.
                rs.setRecord(slot + 1, data, 0, data.length);
            }
            rs.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception ex) {
        }
    }

    private static int unusedLoad(com.a.a.l.RecordStore rs) {
        return 0;
    }

    /**
     * Caches an image built from data under cacheKey plus a number made from the last four bytes
     * of data, so two buffers with the same key and the same last four bytes share one image. data
     * must be at least four bytes long.
     */
    public static Image getCachedImage(String cacheKey, int size, byte[] data) throws IOException {
        int l = data.length;
        String key = cacheKey + MathUtil.toInt(data[l - 0x4], data[l - 0x3], data[l - 0x2], data[l - 0x1]);
        Image img = null;
        if (imageCache.containsKey(key)) {
            img = (Image) imageCache.get(key);
        } else {
            img = MathUtil.createImage(cacheKey, size, data);
            imageCache.put(key, img);
        }
        return img;
    }

    /**
     * Writes the slot body in the exact order readProgress reads it: the progress ints, the hero
     * x, y and animation as shorts, the mode, level and chapter bytes, the task text, six
     * placeholder booleans and the flag bytes.
     */
    private static void writeProgress(DataOutputStream dos) throws IOException {
        for (int i = 0; i < progressFlags.length; i++) {
            dos.writeInt(progressFlags[i]);
        }
        // Without a hero sprite -1 is written three times, which runBattle reads back as no saved
        // position.
        if (battle.heroSprite != null) {
            dos.writeShort(battle.heroSprite.posX);
            dos.writeShort(battle.heroSprite.posY);
            dos.writeShort(battle.heroSprite.animIndex);
        } else {
            dos.writeShort(-1);
            dos.writeShort(-1);
            dos.writeShort(-1);
        }
        // These go out as single bytes and readByte sign-extends them, so only values from -128 to
        // 127 round-trip.
        dos.writeByte(Sprite.mode);
        dos.writeByte(level);
        dos.writeByte(chapter);
        dos.writeUTF(currentTask);
        for (int i = 0; i < 6; i++) {
            dos.writeBoolean(false);
        }
        for (int i = 0; i < flagBytes.length; i++) {
            dos.writeByte(flagBytes[i]);
        }
    }

    /**
     * Builds the same key as getCachedImage, so it needs the same cacheKey and a data array with
     * the same last four bytes to remove the entry.
     */
    public static void evictCachedImage(String cacheKey, int size, byte[] data) {
        int l = data.length;
        String key = cacheKey + MathUtil.toInt(data[l - 0x4], data[l - 0x3], data[l - 0x2], data[l - 0x1]);
        removeCachedImage(key);
    }

    /**
     * Stops the current stage and clears the loop flag, so run leaves its loop once battle.run
     * returns instead of loading another stage.
     */
    public static void destroy() {
        battle.skipRest = true;
        battle.running = false;
        running = false;
    }

    /**
     * Record 4 layout: five reward booleans, weaponLevel as a short, the two upgrade levels as
     * bytes, gold as an int, settingFlag, two more reward booleans, progressFlag and settingByte.
     * readFlags must read the same order.
     */
    private static void writeFlags(DataOutputStream dos) throws IOException {
        dos.writeBoolean(rewardTwoGranted);
        dos.writeBoolean(rewardThreeGranted);
        dos.writeBoolean(rewardTenGranted);
        dos.writeBoolean(rewardTwelveGranted);
        dos.writeBoolean(rewardElevenGranted);
        dos.writeShort(weaponLevel);
        dos.writeByte(upgradeLevel);
        dos.writeByte(upgradeLevelB);
        dos.writeInt(ownTeam.gold);
        dos.writeBoolean(settingFlag);
        dos.writeBoolean(rewardEightGranted);
        dos.writeBoolean(rewardThirteenGranted);
        dos.writeBoolean(progressFlag);
        dos.writeByte(settingByte);
    }

    /**
     * Resets frameCount, so getFrameCount counts frames from this call.
     */
    public static void setPendingMode(int mode) {
        frameCount = 0;
        pendingMode = mode;
    }

    /**
     * Paints a black loading screen with a tip. A blank value of 0 picks a new random tip; any
     * other value redraws the one already chosen.
     */
    public static void drawTip(int blank) {
        if (running) {
            Graphics g = GameView.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
            if (blank == 0) {
                tipIndex = MathUtil.randomInt(0, tipTexts.length - 1);
            }
            Ui.drawLoading(g, blank, tipTexts[tipIndex]);
        }
    }

    /**
     * Creates the store with three empty slots and a flags record on first use. Menu index 0
     * starts a new game and then restores the saved flags from record 4. Index 1 opens the load
     * menu and returns false if the player backs out. Every other path returns true, including
     * when an exception is swallowed.
     */
    public static boolean initRecord(int menuIndex) {
        try {
            boolean isSave = false;
            com.a.a.l.RecordStore rs = com.a.a.l.RecordStore.openRecordStore(recordName, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(new byte[]{0}, 0, 1);
                rs.addRecord(new byte[]{0}, 0, 1);
                rs.addRecord(new byte[]{0}, 0, 1);
                // Record 4 is seeded from the current in-memory flags, so its layout matches what
                // readFlags expects.
                byte[] rawData = buildSaveBytes(2);
                rs.addRecord(rawData, 0, rawData.length);
            }
            switch (menuIndex) {
                case 0: {
                    // newGame resets progress before loadSlot(4) restores the flags that persist
                    // across games.
                    newGame();
                    loadSlot(4, rs);
                    break;
                }
                case 1: {
                    int slot = chooseSaveSlot(rs, isSave);
                    if (slot == -1) {
                        rs.closeRecordStore();
                        return isSave;
                    }
                    break;
                }
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Grants reward type: most types add 3000 gold and set or raise a flag, type 8 only sets its
     * flag, and unknown types change nothing. Every call, including an unknown type, then saves
     * the flags to record 4 (writeRecord overrides slot 0 with record 4).
     */
    public static void applyReward(int type) {
        switch (type) {
            case 0:
                upgradeLevel++;
                if (upgradeLevel > 4) {
                    upgradeLevel = 4;
                }
                ownTeam.gold += scoreStep;
                break;
            case 1:
                upgradeLevelB = 4;
                ownTeam.gold += scoreStep;
                break;
            case 2:
                rewardTwoGranted = true;
                ownTeam.gold += scoreStep;
                break;
            case 3:
                rewardThreeGranted = true;
                ownTeam.gold += scoreStep;
                break;
            case 4:
                ownTeam.gold += scoreStep;
                break;
            case 5: {
                // Moves to the first table entry above the current value. At 110 it becomes 120;
                // at 120 nothing is larger, so the level stays.
                for (int i = 0; i < weaponLevels.length; i++) {
                    if (weaponLevel < weaponLevels[i]) {
                        weaponLevel = weaponLevels[i];
                        break;
                    }
                }
                ownTeam.gold += scoreStep;
                break;
            }
            case 6:
                ownTeam.gold += scoreStep;
                break;
            case 7:
                ownTeam.gold += scoreStep;
                break;
            case 8:
                rewardEightGranted = true;
                break;
            case 9:
                ownTeam.gold += scoreStep;
                break;
            case 10:
                rewardTenGranted = true;
                ownTeam.gold += scoreStep;
                break;
            case 11:
                rewardElevenGranted = true;
                ownTeam.gold += scoreStep;
                break;
            case 12:
                rewardTwelveGranted = true;
                ownTeam.gold += scoreStep;
                break;
            case 13:
                rewardThirteenGranted = true;
                ownTeam.gold += scoreStep;
                break;
        }
        writeRecord(1, 0);
    }

    /**
     * Reports whether reward type has been reached. Types 4, 6 to 9, 13 and any unknown type
     * always give false.
     */
    public static boolean checkReward(int type) {
        boolean reached;
        switch (type) {
            case 0:
                reached = upgradeLevel != 2 ? false : true;
                break;
            case 1:
                reached = upgradeLevelB != 2 ? false : true;
                break;
            case 2:
                reached = rewardTwoGranted;
                break;
            case 3:
                reached = rewardThreeGranted;
                break;
            case 4:
                reached = false;
                break;
            case 5: {
                // True only when weaponLevel equals the last table entry, 120.
                reached = weaponLevel != weaponLevels[weaponLevels.length - 1] ? false : true;
                break;
            }
            case 10:
                reached = rewardTenGranted;
                break;
            case 11:
                reached = rewardElevenGranted;
                break;
            case 12:
                reached = rewardTwelveGranted;
                break;
            default:
                reached = false;
                break;
        }
        return reached;
    }

    /**
     * Type 0 gives the one-byte empty-slot marker, type 1 a slot body without the header, and type
     * 2 the flags record. Any other type gives an empty array, and an exception gives null.
     */
    private static byte[] buildSaveBytes(int type) {
        byte[] data = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            switch (type) {
                case 0:
                    dos.close();
                    baos.close();
                    return new byte[1];
                case 1:
                    writeProgress(dos);
                    Inventory.me.save(dos);
                    break;
                case 2:
                    writeFlags(dos);
                    break;
            }
            data = baos.toByteArray();
            dos.close();
            baos.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Loads a resource image once and then serves it from the cache under the key as given.
     */
    public static Image getImage(String cacheKey) {
        Image img = null;
        if (imageCache.containsKey(cacheKey)) {
            img = (Image) imageCache.get(cacheKey);
        } else {
            String path = cacheKey;
            // A slash is added only when the key has none at all, so "a.png" loads "/a.png". The
            // cache still uses the original key, so "a.png" and "/a.png" are stored as two
            // separate entries.
            if (path.indexOf("/") == -1) {
                path = "/" + path;
            }
            img = MathUtil.loadImage(path);
            imageCache.put(cacheKey, img);
        }
        return img;
    }

    /**
     * Reads an int count and then that many unsigned shorts, each 0 to 65535. It returns null if
     * the count cannot be read, and a partly filled array if the stream ends early.
     */
    public static int[] loadIntArray(String cacheKey) {
        int[] data = null;
        try {
            DataInputStream dis = new DataInputStream(MIDPHelper.getResourceAsStream(cacheKey.getClass(), cacheKey));
            data = new int[dis.readInt()];
            for (int i = 0; i < data.length; i++) {
                data[i] = dis.readUnsignedShort();
            }
            dis.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Frames completed since the last setPendingMode.
     */
    public static int getFrameCount() {
        return frameCount;
    }

    /**
     * This mirrors writeProgress. The position is held in savedX, savedY and savedAnim until
     * runBattle applies it.
     */
    private static void readProgress(DataInputStream dis) throws IOException {
        for (int i = 0; i < progressFlags.length; i++) {
            progressFlags[i] = dis.readInt();
        }
        savedX = dis.readShort();
        savedY = dis.readShort();
        savedAnim = dis.readShort();
        Sprite.mode = dis.readByte();
        level = dis.readByte();
        chapter = dis.readByte();
        currentTask = dis.readUTF();
        for (int i = 0; i < 6; i++) {
            dis.readBoolean();
        }
        for (int i = 0; i < flagBytes.length; i++) {
            flagBytes[i] = dis.readByte();
        }
    }

    /**
     * Mirrors writeFlags field by field; reading them in a different order would shift every later
     * field.
     */
    private static void readFlags(DataInputStream dis) throws IOException {
        rewardTwoGranted = dis.readBoolean();
        rewardThreeGranted = dis.readBoolean();
        rewardTenGranted = dis.readBoolean();
        rewardTwelveGranted = dis.readBoolean();
        rewardElevenGranted = dis.readBoolean();
        weaponLevel = dis.readShort();
        upgradeLevel = dis.readByte();
        upgradeLevelB = dis.readByte();
        // the stored gold value is read but not restored
        dis.readInt();
        settingFlag = dis.readBoolean();
        rewardEightGranted = dis.readBoolean();
        rewardThirteenGranted = dis.readBoolean();
        progressFlag = dis.readBoolean();
        settingByte = dis.readByte();
    }

    /**
     * Resets progress, position mode, level (to 1), chapter, task and flag bytes, then rebuilds
     * the heroes and the inventory from their data resources.
     */
    public static void newGame() {
        loadFlagTable();
        Sprite.mode = 0;
        level = 1;
        chapter = 0;
        currentTask = "当前没有任务";
        for (int i = 0; i < flagBytes.length; i++) {
            flagBytes[i] = 0;
        }
        // This local array hides the static mates field; the fresh heroes are the ones loadMates
        // placed in Hero.heroes.
        Hero[] mates = loadMates();
        for (int i = 0; i < mates.length; i++) {
            Hero hero = mates[i];
            // Passes the difference between the starting level and the current level so each hero
            // is brought back to its initial level; a freshly loaded hero whose level already
            // equals initialLevel gets 0.
            hero.recalculateStats(hero.initialLevel - hero.level);
            hero.restoreEnergy();
            hero.statusAffected = true;
        }
        ownTeam = null;
        ownTeam = loadOwnTeam();
        ownTeam.restore();
    }

    /**
     * Caches by cacheKey with size appended, e.g. "/num" and 3 give the key "/num3";
     * evictNumberedImage builds the same key.
     */
    public static Image getNumberedImage(String cacheKey, int size) throws IOException {
        String key = cacheKey + size;
        Image img = null;
        if (imageCache.containsKey(key)) {
            img = (Image) imageCache.get(key);
        } else {
            img = MathUtil.loadNumberedImage(cacheKey, size);
            imageCache.put(key, img);
        }
        return img;
    }

    private static void unusedHook(int value, boolean flag) {
    }

    /**
     * Null is ignored. Garbage collection is requested right after removal so the image memory can
     * be reclaimed.
     */
    public static void removeCachedImage(String cacheKey) {
        if (cacheKey != null) {
            imageCache.remove(cacheKey);
            System.gc();
        }
    }

    /**
     * Sets the static ownTeam as well as returning it, so callers that only use the return value
     * still update the shared inventory.
     */
    public static Inventory loadOwnTeam() {
        DataInputStream dis = new DataInputStream(MIDPHelper.getResourceAsStream("/OwnTeam.bin".getClass(), "/OwnTeam.bin"));
        ownTeam = new Inventory();
        ownTeam.load(dis);
        try {
            dis.close();
        } catch (Exception e) {
        }
        return ownTeam;
    }

    /**
     * Reports progressFlag from record 4, creating the default records first if the store is
     * empty. On a new store it returns the in-memory value, and if an exception is thrown it
     * returns true.
     */
    public static boolean hasProgress() {
        boolean hasProgress = true;
        try {
            com.a.a.l.RecordStore rs = com.a.a.l.RecordStore.openRecordStore(recordName, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(new byte[]{0}, 0, 1);
                rs.addRecord(new byte[]{0}, 0, 1);
                rs.addRecord(new byte[]{0}, 0, 1);
                byte[] rawData = buildSaveBytes(2);
                rs.addRecord(rawData, 0, rawData.length);
                rs.closeRecordStore();
            } else {
                loadSlot(4, rs);
                rs.closeRecordStore();
            }
            hasProgress = progressFlag;
        } catch (Exception e) {
        }
        return hasProgress;
    }

    /**
     * True only when the store already had records. The first call on a new store creates them and
     * still returns false.
     */
    public static boolean hasRecord() {
        boolean hasRecord = false;
        try {
            com.a.a.l.RecordStore rs = com.a.a.l.RecordStore.openRecordStore(recordName, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(new byte[]{0}, 0, 1);
                rs.addRecord(new byte[]{0}, 0, 1);
                rs.addRecord(new byte[]{0}, 0, 1);
                byte[] rawData = buildSaveBytes(2);
                rs.addRecord(rawData, 0, rawData.length);
                rs.closeRecordStore();
            } else {
                rs.closeRecordStore();
                hasRecord = true;
            }
        } catch (Exception e) {
        }
        return hasRecord;
    }

    /**
     * Formats the current time as month/day hour:minute, with the day, hour and minute padded to
     * two digits and the month not padded; 5 March at 9:07 gives "3/05 09:07".
     */
    public static String currentDateText() {
        Date now = new Date();
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        sb.append(calendar.get(Calendar.MONTH) + 1);
        sb.append("/");
        if (calendar.get(Calendar.DAY_OF_MONTH) <= 9) {
            sb.append("0");
        }
        sb.append(calendar.get(Calendar.DAY_OF_MONTH));
        sb.append(" ");
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 9) {
            sb.append("0");
        }
        sb.append(calendar.get(Calendar.HOUR_OF_DAY));
        sb.append(":");
        if (calendar.get(Calendar.MINUTE) <= 9) {
            sb.append("0");
        }
        sb.append(calendar.get(Calendar.MINUTE));
        return sb.toString();
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static GameMain getInstance() {
        if (instance == null) {
            instance = new GameMain();
        }
        return instance;
    }

    /**
     * The "/e" resource holds a short count followed by that many shorts. Each short is stored in
     * an int and keeps its sign. A read error is printed, and the array keeps whatever was filled
     * before it.
     */
    private static void loadFlagTable() {
        DataInputStream dis = new DataInputStream(MIDPHelper.getResourceAsStream("/e".getClass(), "/e"));
        try {
            short amount = dis.readShort();
            progressFlags = new int[amount];
            for (int i = 0; i < amount; i++) {
                progressFlags[i] = dis.readShort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void initScreen() {
        GameView.resetMenuRange();
    }

    /**
     * Blocks until any key is pressed, checking about every 80 ms.
     */
    public static void waitForInput() {
        GameView.finishKeys();
        GameView.updateKeys();
        while (!GameView.isAnyPressed()) {
            GameView.updateKeys();
            Thread.yield();
            GameView.finishKeys();
            sleepMillis(80L);
        }
    }

    public static void markFrameStart() {
        frameStartTime = System.currentTimeMillis();
    }

    /**
     * Pads the frame to 80 ms from markFrameStart; a frame that took 30 ms sleeps 50 ms, and one
     * over 80 ms does not sleep.
     */
    public static void limitFrameRate() {
        long nowTime = System.currentTimeMillis() - frameStartTime;
        if (nowTime < 80L) {
            sleepMillis(80L - nowTime);
        }
    }

    /**
     * Starts a frame: records its start time and updates key state. It must be paired with
     * endFrame.
     */
    public static Graphics beginFrame() {
        markFrameStart();
        GameView.updateKeys();
        return GameView.getGraphics();
    }

    /**
     * Presents the frame, closes the key state, pads the frame to 80 ms (about 12 frames a second)
     * and counts it.
     */
    public static void endFrame() {
        GameView.flush();
        GameView.finishKeys();
        limitFrameTime(80L);
        frameCount++;
    }

    public static void showLogo() {
        if (false) {
            String[] logos = null;
            int[] logoColors = null;
            for (int i = 0; i < logos.length; i++) {
                Graphics logoG = null;
                Image img = MathUtil.loadImage(logos[i]);
                int amount = 20;
                while (amount-- > 0) {
                    logoG = beginFrame();
                    logoG.setColor(logoColors[i]);
                    logoG.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
                    GameView.drawImageCentered(img, 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
                    endFrame();
                }
            }
        }
        // The first image fills the screen, centred; the second is anchored near the bottom
        // centre, 5 pixels above the edge.
        String[] logos = {"/x6_logo.png", "/x6_2009.png"};
        Image goLogo = MathUtil.loadImage(logos[0]);
        Image noGameLogo = MathUtil.loadImage(logos[1]);
        Graphics g = null;
        // 20 frames at the 80 ms pace show the logos for about 1.6 seconds.
        int amount = 0x14;
        while (amount-- > 0) {
            g = beginFrame();
            g.setColor(0);
            g.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
            GameView.drawImageCentered(goLogo, 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
            GameView.drawAnchored(noGameLogo, GameView.getScreenWidth() >> 1, GameView.getScreenHeight() - 5, 33);
            endFrame();
        }
    }

    /**
     * Loops one frame at a time until the action key turns sound on or the back key turns it off.
     */
    public static void askSoundOption() {
        boolean isAsk = true;
        while (isAsk) {
            Graphics optionG = beginFrame();
            optionG.setColor(0);
            optionG.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
            optionG.setColor(0xffffff);
            GameView.drawTextAnchored("\u662F\u5426\u5F00\u542F\u97F3\u4E50\uFF1F",
                    GameView.getScreenWidth() / 2, GameView.getScreenHeight() / 2, 3);
            Ui.drawButtonPair(optionG, "\u786E\u5B9A", "\u53D6\u6D88");
            if (GameView.isActionPressed()) {
                MathUtil.soundEnabled = true;
                isAsk = false;
            } else if (GameView.isPrevPressed()) {
                MathUtil.soundEnabled = false;
                isAsk = false;
            }
            endFrame();
        }
    }

    /**
     * Sends the pending saved position through restoreGame, which stops the current stage so the
     * run loop reloads the same level at that position.
     */
    public static void restorePosition() {
        restoreGame(level, savedX, savedY, savedAnim);
    }

    /**
     * Builds the stage for the current level at screen size and runs it; this call returns only
     * when the stage stops.
     */
    public static void runBattle() {
        battle = Stage.loadStage(level, GameView.getScreenWidth(), GameView.getScreenHeight());
        if (battle.heroSprite != null) {
            // Each pending value replaces the stage's default independently and is then reset, so
            // a later stage load uses its own start position.
            if (savedX != -1) {
                battle.heroSprite.posX = savedX;
                savedX = -1;
            }
            if (savedY != -1) {
                battle.heroSprite.posY = savedY;
                savedY = -1;
            }
            if (savedAnim != -1) {
                battle.heroSprite.setAnimState(savedAnim, true);
                savedAnim = -1;
            }
            // Mode 2 sets a fixed variant and facing; any other mode lets the hero sprite pick its
            // direction.
            if (Sprite.mode == 2) {
                battle.heroSprite.variant = 8;
                battle.heroSprite.facing = 2;
            } else {
                battle.heroSprite.chooseDirection();
            }
        }
        battle.run();
    }

    /**
     * Drops every cached image, including those the current stage may still use; getImage and the
     * other lookups reload them on the next request.
     */
    public static void clearImageCache() {
        imageCache.clear();
        System.gc();
    }

    /**
     * Order matters: monsterOffsets must be loaded before loadMonsters can skip entries, and mates
     * and ownTeam are read from their data resources. Any Throwable is swallowed, so a failure
     * leaves the later fields unset.
     */
    private void loadAllData() {
        try {
            FrameDataLoader.loadFrameData(armDataPath, 0);
            FrameDataLoader.loadFrameData(itemDataPath, 1);
            FrameDataLoader.loadFrameData(skillDataPath, 2);
            // Fills the offset table that loadMonsters uses to skip unneeded monster entries.
            monsterOffsets = loadIntArray(monsterImagePath);
            mates = loadMates();
            ownTeam = loadOwnTeam();
        } catch (Throwable e) {
        }
    }

    /**
     * Replaces Hero.heroes with a fresh array read from /MateData.bin, one entry per count in its
     * leading short, and returns it.
     */
    public static Hero[] loadMates() {
        DataInputStream dis = new DataInputStream(MIDPHelper.getResourceAsStream("/MateData.bin".getClass(), "/MateData.bin"));
        Hero.heroes = null;
        try {
            Hero.heroes = new Hero[dis.readShort()];
        } catch (IOException ex) {
        }
        for (int i = 0; i < Hero.heroes.length; i++) {
            Hero.heroes[i] = new Hero();
            Hero.heroes[i].load(dis);
            // Heroes with an id below 100 get hasPromotion set.
            if (Hero.heroes[i].id < 0x64) {
                Hero.heroes[i].hasPromotion = true;
            }
        }
        try {
            dis.close();
        } catch (IOException ex) {
        }
        return Hero.heroes;
    }

    /**
     * Returns on the first key press or once millis have passed. The deadline is checked only
     * every 80 ms, so waitUntil(200) with no input returns after about 240 ms, and 0 returns at
     * once.
     */
    public static void waitUntil(long millis) {
        GameView.finishKeys();
        GameView.updateKeys();
        long successTime = System.currentTimeMillis() + millis;
        while (!GameView.isAnyPressed() && System.currentTimeMillis() < successTime) {
            GameView.updateKeys();
            Thread.yield();
            GameView.finishKeys();
            sleepMillis(80L);
        }
    }

    /**
     * Same padding as limitFrameRate with a chosen length: endFrame passes 80, so a frame that
     * took 20 ms sleeps 60.
     */
    public static void limitFrameTime(long millis) {
        long limit = System.currentTimeMillis() - frameStartTime;
        if (limit < millis) {
            sleepMillis(millis - limit);
        }
    }

    /**
     * Removes the entry that getNumberedImage stored for the same cacheKey and size.
     */
    public static void evictNumberedImage(String cacheKey, int size) {
        removeCachedImage(cacheKey + size);
    }

    /**
     * Stops the current stage and stores the target level and position for runBattle to apply. The
     * loop in run then loads the new level on its next pass; x, y or anim of -1 keeps the stage's
     * default for that value.
     */
    public static void restoreGame(int newLevel, int x, int y, int anim) {
        battle.skipRest = true;
        battle.running = false;
        level = newLevel;
        savedX = x;
        savedY = y;
        savedAnim = anim;
        setPendingMode(0);
    }

    @Override
    public void run() {
        // the statics outlive an exit while the host process lives on: a restart runs the loop
        // again from the cover, and keys let go after the exit count as up
        running = true;
        level = 0;
        GameView.resetKeys();
        initScreen();
        showLogo();
        loadAllData();
        Ui.loadDialogImages();
        askSoundOption();
        // Each pass builds and runs one stage. battle.run returns when restoreGame or destroy
        // stops it, and the flag check then decides whether to load the next level or leave.
        while (running) {
            runBattle();
        }
        GameMIDlet.destroyInstance();
    }

}
