package unnamed;

import com.app.display.Graphics;
import com.app.display.Image;

public class Ui {
    public static final byte TYPE_NONE_A = 0;
    public static final byte TYPE_ONE_A = 1;
    public static final byte TYPE_TWO_A = 2;
    public static final byte TYPE_SIX_A = 6;
    public static final byte TYPE_FIVE_A = 5;

    public static final int ROW_LIMIT = 53;

    public static final int COLOR_BEIGE_LIGHT = 12433828;
    public static final int COLOR_BEIGE = 11249292;
    public static final int COLOR_BEIGE_DARK = 9600355;
    public static final int COLOR_BROWN = 5913117;
    public static final int COLOR_RED = 16719647;
    /**
     * Same values as COLOR_BROWN and COLOR_RED.
     */
    public static final int COLOR_BROWN_ALT = 5913117;
    public static final int COLOR_RED_ALT = 16719647;

    private static final int FLAG_SET = 1;
    private static final int INDEX_X = 0;
    private static final int INDEX_Y = 1;

    private static final String totalPriceText = "\u603B\u4EF7";
    private static final String labelSeparator = ":  ";
    private static final String unitSuffixTwo = " \u4E24";
    private static final String confirmText = "\u786E\u5B9A";
    private static final String cancelText = "\u53D6\u6D88";
    private static final String backText = "\u8FD4\u56DE";
    private static final String noItemsText = "\u6CA1\u6709\u4EFB\u4F55\u7269\u54C1";
    private static final String cannotSellText = "\u4E0D\u80FD\u51FA\u552E\u8BE5\u7269\u54C1";
    private static final String sellSuccessText = "\u51FA\u552E\u6210\u529F";
    private static final String buySuccessText = "\u8D2D\u4E70\u6210\u529F";
    private static final String cannotUseText = "\u4E0D\u80FD\u4F7F\u7528\u8BE5\u7269\u54C1";

    public static final int SHOP_BUY = 0;
    public static final int SHOP_SELL = 1;

    private static final String noStatChangeText = "\u8BE5\u4EBA\u7269\u5C5E\u6027\u65E0\u53D8\u5316";
    private static final String queueText = "\u961F\u5217";
    private static final String levelSuffix = "\u7EA7";

    public static final int LAYOUT_FIRST = 0;
    public static final int LAYOUT_SECOND = 1;

    public static final int COLOR_DARK = 2497823;
    public static final int COLOR_TAN = 14007689;
    public static final int COLOR_ORANGE = 13733680;

    /**
     * 0 to 3, one per entry of attributeNames.
     */
    private static final int PAGE_ATTRIBUTE = 0;
    private static final int PAGE_EQUIP = 1;
    private static final int PAGE_ITEM = 2;
    private static final int PAGE_QUEUE = 3;

    /**
     * 0 and 1, one per entry of actionNames.
     */
    private static final int ACTION_CHANGE_EQUIP = 0;
    private static final int ACTION_VIEW_SKILL = 1;

    private static final String unequipText = "\u5378\u4E0B";
    private static final String cannotUnequipText = "\u65E0\u6CD5\u5378\u4E0B";
    private static final String noSkillText = "\u6B64\u4EBA\u6682\u65E0\u6280\u80FD";
    private static final String countSuffix = "\u4E2A";

    private static final int START_INDEX = 0;
    /**
     * The equip tabs and the item tabs both run 0 to 2, matching the three entries of
     * equipTabNames and itemTabNames. The equal values belong to separate index sets.
     */
    private static final int TAB_WEAPON = 0;
    private static final int TAB_ARMOR = 1;
    private static final int TAB_EQUIP_OTHER = 2;
    private static final int TAB_MEDICINE = 0;
    private static final int TAB_MANUAL = 1;
    private static final int TAB_ITEM_OTHER = 2;

    private static final int PHASE_0 = 0;
    private static final int PHASE_1 = 1;
    private static final int PHASE_2 = 2;
    private static final int PHASE_3 = 3;
    private static final int PHASE_4 = 4;
    private static final int PHASE_5 = 5;
    private static final int PHASE_6 = 6;
    private static final int PHASE_7 = 7;

    public static final int WINDOW_TYPE_0 = 0;
    private static final int LEVEL_LIMIT = 10;
    private static final int LEVEL_HIGH = 2;
    private static final int LEVEL_MID = 1;
    private static final int LEVEL_LOW = 0;
    public static final int WINDOW_TYPE_1 = 1;
    private static final int STATE_LIMIT = 20;
    private static final int STATE_HIGH = 2;
    private static final int STATE_MID = 1;
    private static final int STATE_LOW = 0;
    public static final int WINDOW_TYPE_2 = 2;
    public static final int WINDOW_TYPE_3 = 3;
    public static final int WINDOW_TYPE_4 = 4;
    public static final int WINDOW_TYPE_5 = 5;
    public static final int WINDOW_TYPE_6 = 6;
    public static final int WINDOW_TYPE_7 = 7;
    public static final int WINDOW_TYPE_8 = 8;
    public static final int WINDOW_TYPE_9 = 9;

    public static final String fullInventoryText = "\u7269\u54C1\u5DF2\u6EE1\u65E0\u6CD5\u8D2D\u4E70";
    public static final String aboutGameText = "\u6E38\u620F\u5173\u4E8E";
    public static final String helpText = "\u6E38\u620F\u5E2E\u52A9";
    public static final String sendText = "\u53D1\u9001";
    /**
     * Same text as cancelText. Likewise okButtonText matches confirmText and backButtonText
     * matches backText; these are the public copies.
     */
    public static final String cancelButtonText = "\u53D6\u6D88";
    public static final String okButtonText = "\u786E\u5B9A";
    public static final String backButtonText = "\u8FD4\u56DE";

    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int RANK_0 = 0;
    public static final int RANK_1 = 1;
    public static final int RANK_2 = 2;
    public static final int RANK_3 = 3;

    private static final int SLOT_COUNT = 3;
    private static final int SLOT_0 = 0;
    private static final int SLOT_3 = 3;
    private static final int SLOT_1 = 1;
    private static final int SLOT_2 = 2;

    public static final int PRICE_LIMIT = 66;

    private static final int EVENT_0 = 0;
    private static final int EVENT_1 = 1;
    private static final int EVENT_2 = 2;
    private static final int EVENT_3 = 3;
    private static final int EVENT_4 = 4;
    private static final int EVENT_5 = 5;
    private static final int EVENT_6 = 6;
    private static final int EVENT_7 = 7;
    private static final int EVENT_8 = 8;

    private static final int PAGE_SIZE = 6;
    private static final int ROW_COUNT = 5;
    private static final int COLUMN_COUNT = 3;

    public static final int ALIGN_0 = 0;
    public static final int ALIGN_1 = 1;
    public static final int ALIGN_2 = 2;
    public static final int ENTRY_0 = 0;
    public static final int ENTRY_4 = 4;
    public static final int ENTRY_5 = 5;
    public static final int ENTRY_6 = 6;
    public static final int ENTRY_7 = 7;
    public static final int ENTRY_8 = 8;
    public static final int ENTRY_9 = 9;
    public static final int ENTRY_10 = 10;

    /**
     * '|' separates segments in both texts. helpContentText ends with "| ", so its last segment is
     * a single space.
     */
    public static final String versionInfoText = "\u300a\u4e03\u754c\u4f20\u8bf4\u96c4\u9738\u516d\u9662\u300b|\u793a\u4f8b\u5de5\u4f5c\u5ba4|\u7248\u672c1.00";
    public static final String helpContentText = "\u3010\u63cf\u8ff0\u3011|\u5929\u751f\u6b8b\u7f3a\u4e00\u9b42\u4e00\u9b44\u7684\u5c11\u5e74\u9646\u4e91\u5f97\u9047\u4e00\u602a\u4eba\u4f20\u6388\u5341\u5e74\u4fee\u771f\u6cd5\u8bc0\uff0c\u540e\u5f97\u5230\u516d\u5343\u5e74\u524d\uff0c\u767e\u4e16\u5148\u7956\u6240\u7559\u4e4b\u795e\u5175\uff0c\u5e76\u8fdb\u5165\u516d\u9662\u4e2d\u7684\u6613\u56ed\u4fee\u70bc\u3002\u9002\u9022\u795e\u5dde\u516d\u9662\u4e3e\u884c\u6bd4\u6b66\uff0c\u5728\u5386\u7ecf\u5404\u79cd\u8270\u9669\u540e\uff0c\u9646\u4e91\u7ec8\u4e8e\u83b7\u5f97\u6700\u7ec8\u80dc\u5229\uff0c\u79f0\u9738\u516d\u9662\u3002|\u3010\u89c4\u5219\u3011|\u611f\u53d7\u5267\u60c5\uff0c\u5347\u7ea7\u88c5\u5907\uff0c\u5bfb\u627e\u5173\u952e\u4eba\u7269\uff0c\u5b8c\u6210\u6240\u6709\u4efb\u52a1\u4ece\u800c\u5b8c\u6210\u6574\u4e2a\u6e38\u620f\u3002|\u3010\u64cd\u4f5c\u3011|\u65b9\u5411\u952e\u4e0a\uff08\u62162\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0a/\u89d2\u8272\u5411\u4e0a\u79fb\u52a8|\u65b9\u5411\u952e\u4e0b\uff08\u62168\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0b/\u89d2\u8272\u5411\u4e0b\u79fb\u52a8|\u65b9\u5411\u952e\u5de6\uff08\u62164\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u5de6/\u89d2\u8272\u5411\u5de6\u79fb\u52a8|\u65b9\u5411\u952e\u53f3\uff08\u62166\u952e\u76d8\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u53f3/\u89d2\u8272\u5411\u53f3\u79fb\u52a8|\u65b9\u5411\u952e\u4e2d\uff08\u62165\u952e\uff09\uff1a\u786e\u5b9a/\u5bf9\u8bdd/\u5f00\u542f\u5b9d\u7bb1|9\u952e\uff1a\u5fa1\u5251\u98de\u884c|7\u952e\uff1a\u67e5\u770b\u4efb\u52a1\u63d0\u793a|\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u4e2d\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355|\u53f3\u8f6f\u952e\uff1a\u6e38\u620f\u4e2d\u8c03\u51fa\u89d2\u8272\u5c5e\u6027\u83dc\u5355|\u3010\u6218\u6597\u5546\u5e97\u3011|\u5728\u6218\u6597\u4e2d\u53ef\u4ee5\u968f\u65f6\u8fdb\u5165\u201c\u5546\u5e97\u201d\u8d2d\u4e70\u4e0d\u6d88\u8017\u51fa\u624b\u6b21\u6570\u7684\u7279\u7ea7\u6062\u590d\u836f\u54c1\u3002\u5728\u6218\u6597\u56de\u5408\u4e2d\u4f7f\u7528\u7279\u7ea7\u836f\u54c1\u540e\uff0c\u4ecd\u53ef\u4ee5\u8fdb\u884c\u201c\u653b\u51fb\u201d\u201c\u6280\u80fd\u201d\u201c\u9632\u5fa1\u201d\u201c\u9053\u5177\u201d\u7b49\u64cd\u4f5c\u3002|\u3010\u88c5\u5907\u5347\u7ea7\u3011|\u6e38\u620f\u4e2d\u53ef\u4ee5\u4f7f\u7528\u5404\u79cd\u6750\u6599\u5c06\u624b\u4e2d\u7684\u6b66\u5668\u5347\u7ea7\uff0c\u4ece\u800c\u83b7\u5f97\u66f4\u597d\u7684\u88c5\u5907\u548c\u6218\u6597\u80fd\u529b\u3002| ";

    public static final int INFO_LINE_COUNT = 6;
    public static final int COLOR_DEEP_BROWN = 3936262;

    public static final int AXIS_0 = 0;
    public static final int AXIS_1 = 1;
    public static final int AXIS_2 = 2;
    public static final int AXIS_3 = 3;

    private static final short EFFECT_LIMIT = 3;
    public static final int STYLE_0 = 0;
    public static final int STYLE_1 = 1;
    public static final int STYLE_2 = 2;
    public static final int STYLE_3 = 3;
    public static final int STYLE_4 = 4;

    /**
     * These are powers of two, so they can be combined with | and tested independently with &.
     */
    private static final byte FLAG_1 = 1;
    private static final byte FLAG_2 = 2;
    private static final byte FLAG_4 = 4;
    private static final byte FLAG_8 = 8;
    private static final byte FLAG_16 = 16;

    private static final short STEP_0 = 0;
    private static final short STEP_1 = 1;
    private static final short STEP_2 = 2;
    private static final short STEP_3 = 3;
    private static final short STEP_4 = 4;

    // 帮助面板大小
    private static final int HELP_PANEL_WIDTH = 202;
    private static final int HELP_PANEL_HEIGHT = 38;
    private static final int HELP_PANEL_SPACING = 8;

    private static final int SCROLL_0 = 0;
    private static final int SCROLL_1 = 1;
    private static final int SCROLL_2 = 2;
    private static final int SCROLL_3 = 3;
    private static final int EFFECT_COUNT = 10;
    private static final int EFFECT_SLOTS = 10;

    private static final short LAYER_0 = 0;
    private static final short LAYER_1 = 1;
    private static final short LAYER_2 = 2;

    private static final int ITEM = 1;

    private static int equipMode;
    private static int equipIndex;
    private static String[] menuLabels;

    private static Image iconLeft;
    private static Image iconRight;
    private static Image bufferIcon;
    private static Image bottomBar;
    private static Image bottomBarButton;
    private static Image bottomBarLeft;
    private static Image bottomBarButtonGray;
    private static Image dialogPortrait;
    private static Image dialogFrameImage;
    private static Image statusIcon;
    private static Image cornerIcon;
    private static Image titleImage;
    private static Image subtitleImage;
    private static Image cardFrame;
    private static Image gaugeBar;
    private static Image badgeFull;
    private static Image badgeBase;

    private static Combatant[] itemSlots;
    private static Frame[] items;
    private static int[] itemCounts;

    private static Image bannerImage;
    private static Image bannerLeft;
    private static Image bannerRight;
    private static Image bannerTop;
    private static Image bannerBottom;
    private static Image confirmButton;

    private static short[][] gridCells;
    private static short[][] flakeStates;

    private static int cursorRow;
    private static int cursorCol;

    private static Image[] panelImages;
    private static Image[] buttonImages;

    private static Image backgroundImage;
    public static Image panelBackground;
    public static Image backgroundImage2;
    private static Image cornerTop;
    private static Image cornerBottom;
    private static Image dialogSprite;
    public static Image confirmIcon;
    public static Image cancelIcon;
    private static Image gaugeBarFill;
    private static Image smallIcon;
    private static Image selectIcon;
    private static Image markerIcon;
    private static Image counterIcon;
    private static Image[] arrowImages;
    private static Image extraIcon;
    private static Image extraIconAlt;

    // * 回合显示
    private static final int MAX_TURNS = 99;

    /**
     * Colors are packed 0xRRGGBB ints; for example, colorAlert 16711680 is 0xFF0000.
     */
    public static int colorHighlight = 15654848;
    public static int colorAlert = 16711680;
    public static int colorText = 0;
    public static int colorWhite = 16777215;
    public static int frameCounter = 0;
    public static int tickCounter = 0;
    public static int goldLimit = 10000;

    /**
     * The rows differ in length (3 and 4), so an index valid for the second row can run past the
     * first. borderColors has the same shape.
     */
    public static final int[][] colorTable = {{2497821, 16759853, 9456168}, {14125633, 1052944, 14125633, 5913117}};

    public static final int[][] borderColors = {{2497821, 16759853, 2497823}, {2497821, 16759853, 14125633, 2497823}};

    public static final String[] attributeNames = {"\u5C5E\u6027", "\u88C5\u5907", "\u7269\u54C1", "\u961F\u5217"};

    private static final String[] actionNames = {"\u66F4\u6362\u88C5\u5907", "\u67E5\u770B\u6280\u80FD"};

    public static final int[] barColors = {16744056, 16266283, 3516916, 626142};

    /**
     * The groups hold 9, 10 and 17 names, so an index must be checked against its own group.
     */
    private static final String[][] statNames = {{"\u4F4E\u653B", "\u9AD8\u653B", "\u5B9A\u653B", "\u5B9A\u6548", "\u707C\u653B", "\u707C\u6548", "\u4E71\u653B", "\u4E71\u6548", "\u5C5E\u6027"}, {"\u9632\u5FA1", "\u4F24\u51CF", "\u5B9A\u6297", "\u707C\u6297", "\u4E71\u6297", "\u91D1\u9632", "\u6728\u9632", "\u6C34\u9632", "\u706B\u9632", "\u571F\u9632"}, {"\u8840", "\u7CBE", "\u4F4E\u653B", "\u9AD8\u653B", "\u9632\u5FA1", "\u66B4\u51FB", "\u95EA\u907F", "\u547D\u4E2D", "\u4F24\u51CF", "\u5B9A\u6297", "\u707C\u6297", "\u4E71\u6297", "\u91D1\u9632", "\u6728\u9632", "\u6C34\u9632", "\u706B\u9632", "\u571F\u9632"}};

    private static final String[] elementNames = {"\u65E0", "\u91D1", "\u6728", "\u6C34", "\u706B", "\u571F"};

    /**
     * Same entries as the private elementNames. The arrays are separate, so editing one does not
     * affect the other.
     */
    public static final String[] elementLabels = {"\u65E0", "\u91D1", "\u6728", "\u6C34", "\u706B", "\u571F"};

    private static final String[] equipTabNames = {"\u6B66\u5668", "\u9632\u5177", "\u5176\u4ED6"};
    private static final String[] itemTabNames = {"\u836F\u54C1", "\u79D8\u7C4D", "\u5176\u4ED6"};

    private static String[] equipActionNames = {"\u88C5\u5907\u4F7F\u7528", "\u6DD8\u6C70\u51FA\u552E"};

    private static String[] itemActionNames = {"\u4F7F\u7528\u7269\u54C1", "\u6DD8\u6C70\u51FA\u552E"};

    private static final String[] merchantNames = {"\u6B66\u5668\u5546\u4EBA", "\u9632\u5177\u5546\u4EBA", "\u6CD5\u5B9D\u5546\u4EBA", "\u836F\u54C1\u5546\u4EBA", "\u79D8\u7C4D\u5546\u4EBA", "\u7269\u54C1\u5546\u4EBA", "\u672A\u5B9A\u4E49\u5546\u4EBA", "\u672A\u5B9A\u4E49\u5546\u4EBA", "\u672A\u5B9A\u4E49\u5546\u4EBA", "\u672A\u5B9A\u4E49\u5546\u4EBA"};

    private static final String[] battleMenuNames = {"\u7269\u7406\u653B\u51FB", "\u63D0\u9AD8\u9632\u5FA1", "\u4F7F\u7528\u836F\u54C1", "\u4F7F\u7528\u6280\u80FD", "\u6218\u6597\u5546\u5E97", "\u4E00\u952E\u7834\u654C"};

    private static final String[] categoryNames = {"\u5251", "\u73E0", "\u94E0\u7532", "\u62A4\u9A7E", "\u672A\u5B9A\u4E49"};

    private static final String[] tabLabels = {"\u88C5\u5907", "\u9B54\u9B42", "\u4ED9\u77F3"};

    private static short originX = 0;
    private static short originY = 0;
    private static short areaWidth = 176;
    private static short areaHeight = 220;

    private static short offsetX = 0;
    private static short offsetY = 0;

    private static short menuMode = 0;

    private static int menuTimer = 0;
    private static short scrollY = 0;

    private static short particleCount = 0;

    private static short[][] cellGrid = (short[][]) null;

    /**
     * Each row sums to zero over 16, 12 and 4 steps, so stepping cumulatively through a full row
     * returns to the start.
     */
    private static final short[][] moveOffsets = {{3, 2, 1, 1, 0, -1, -1, -2, -3, -2, -1, -1, 0, 1, 1, 2}, {3, 2, 1, 0, -1, -2, -3, -2, -1, 0, 1, 2}, {-1, 0, 1, 0}};

    private static final byte[] moveCounts = {3, 3};

    private static final String[] systemMenuNames = {"\u591A\u500D\u7ECF\u9A8C", "\u56DB\u500D\u91D1\u94B1", "\u7EE7\u7EED\u6E38\u620F", "\u4FDD\u5B58\u8BB0\u5F55", "\u8BFB\u53D6\u8BB0\u5F55", "\u97F3\u4E50**", "\u9000\u51FA\u6E38\u620F", "\u5267\u60C5\u63D0\u793A", "\u5FA1\u5251\u98DE\u884C"};

    /**
     * Covers only the first seven of the nine systemMenuNames entries.
     */
    private static final int[] menuIndexes = {0, 1, 2, 3, 4, 5, 6};

    /**
     * This is an empty array rather than null, so length checks see zero until it is filled.
     */
    private static Hero[] partyMembers = new Hero[0];

    private static final byte[][] formationTable = {{4, 3, 2, 1}, {4, 0, 2, 3}, {0, 3, 5, 1}, {4, 1, 2, 0}, {5, 3, 0, 1}, {2, 3, 4, 1}};

    public static int currentPage = 0;

    private static Image portraitImage = null;

    private static Image portraitFrame = null;

    private static String currentName = "";
    /**
     * This is empty rather than null, for the same reason as partyMembers.
     */
    private static String[] hintLines = new String[0];
    /**
     * This is computed once when the class initializes, so GameView must already report the screen
     * height when Ui first loads. On a 220-pixel screen it is 44.
     */
    public static final int barHeight = GameView.getScreenHeight() / 5;
    private static int scrollPosition = 0;
    public static int[] frameIndexes = {0, 1, 2, 3, 5};

    public static final String[] mainMenuNames = {"\u65B0\u6E38\u620F", "\u7EE7\u7EED\u6E38\u620F", "\u6E38\u620F\u5E2E\u52A9", "\u6E38\u620F\u5173\u4E8E", "QQ\u6E38\u620F\u4E2D\u5FC3", "\u9000\u51FA\u6E38\u620F", "X6\u4FF1\u4E50\u90E8", "\u66F4\u591A\u6E38\u620F", "\u4E03\u754C\u97F3\u4E50", "\u97F3\u4E50\u8D4F\u6790", "\u8BBE\u7F6E"};

    /**
     * Starts at 4, while mainMenuNames has 11 entries.
     */
    private static int menuCount = 4;

    private static int rangeStart = 0;

    private static int rangeEnd = 0;

    private static int scrollOffset = 0;

    private static int scrollStep = 2;
    /**
     * This starts equal to HELP_PANEL_WIDTH but is a separate mutable field, so changing the
     * constant does not change it.
     */
    private static int helpPanelWidth = 202;
    private static String lastText = null;

    private static int[] boardSizes = null;

    /**
     * This is the default row count until initBoard sets it. boardSizes stays null until then.
     */
    private static int boardRows = 20;

    private static int boardCols = 0;

    private static int boardDepth = 0;

    private static short hpStep = 10;

    private static short minX = 0;

    private static short mpStep = 0;

    private static final byte[][] growthTable = {{20, 10, 10, 10}, {30, 20, 10, 10}, {20, 30, 20, 10}, {0, 30, 20, 10}, {40, 20, 20, 20}, {30, 0, 30, 20}};

    // Sizes the particle grid and places every particle.
    public static void initBoard(int cols, int rows, int depth) {
        // boardRows must be assigned before gridCells is allocated, because it gives both the row
        // count and the loop bound.
        boardDepth = depth;
        boardCols = cols;
        boardRows = rows;
        // On a 176 x 220 screen this array is {0, 42, 176, 125}.
        boardSizes = new int[]{0, 42, GameView.getScreenWidth(), GameView.getScreenHeight() - 66 - 29};
        // Each call replaces the previous grid, so earlier particles are dropped. Every particle
        // row holds four shorts. Zero rows leaves the grid empty and places nothing, and a
        // negative count throws NegativeArraySizeException.
        gridCells = new short[boardRows][4];
        for (int i = 0; i < boardRows; i++) {
            initParticle(i);
        }
    }

    // Draws the strip twice side by side so it wraps while scrolling left; returns the next offset.
    public static int drawScrollBar(Graphics g, Image frontImage, Image backImage, Image stripImage, Image waveImage, int x) {
        // A position of -1 marks a copy that is not drawn. g is used only for the wave band.
        int leftX = -1;
        int rightX;
        // Case one: the strip alone covers the whole screen, so a single copy is drawn at x. With
        // a 176-pixel screen and a 300-pixel strip, this holds for x from 0 down to -123.
        if ((x <= 0) && (x > (GameView.getScreenWidth() - stripImage.getWidth()))) {
            rightX = -1;
            leftX = x;
        } else if (x <= (GameView.getScreenWidth() - stripImage.getWidth())) {
            rightX = stripImage.getWidth() + x - 1;
            leftX = x;
        } else if (x > 0) {
            leftX = x - stripImage.getWidth();
            rightX = x - 1;
        } else {
            rightX = -1;
        }
        if (leftX != -1) {
            GameView.drawRegionAnchored(stripImage, 0, 0, stripImage.getWidth(), stripImage.getHeight(), GameView.flipBits(false, false), leftX, 57, 20);
            // The wave band is drawn at each copy's x, so it scrolls together with the strip.
            Stage.drawWaveImage(g, waveImage, false, 0.8, 0, 0, waveImage.getWidth(), 56, leftX, 154, 20);
        }
        if (rightX != -1) {
            GameView.drawRegionAnchored(stripImage, 0, 0, stripImage.getWidth(), stripImage.getHeight(), GameView.flipBits(false, false), rightX, 57, 20);
            Stage.drawWaveImage(g, waveImage, false, 0.8, 0, 0, waveImage.getWidth(), 56, rightX, 154, 20);
        }
        // Moves one pixel left per call. The wrap at minus the strip width keeps the returned
        // value within (-width, 0], so only the first two cases occur as long as the caller passes
        // the result back each frame.
        x--;
        if (x <= -stripImage.getWidth()) {
            x = 0;
        }
        return x;
    }

    // Lets the player pick one of the heroes; returns null when backed out.
    public static Hero pickMenuItem(Hero[] heroes) {
        // Names are copied once, so selected indexes names and heroes alike. At least one hero is
        // expected, because confirming returns heroes[selected] directly.
        String[] names = new String[heroes.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = heroes[i].name;
        }
        int selected = 0;
        // Each pass draws one frame, until the player confirms or backs out.
        while (true) {
            Graphics g = GameMain.beginFrame();
            // Confirm is checked before back, so if both register in the same frame the hero is
            // returned.
            if (GameView.isActionPressed()) {
                return heroes[selected];
            }
            if (GameView.isPrevPressed()) {
                return null;
            }
            // Key code 17 is the only key that moves the selection. stepIndex is given
            // names.length as the bound.
            if (GameView.isPressed(17)) {
                selected = stepIndex(selected, names.length, false);
            }
            // Input is handled before drawing, so the menu already shows a selection changed this
            // frame.
            drawOptionMenu(g, null, names, selected);
            GameMain.endFrame();
        }
    }
}
