/*
 * Static user-interface layer: shared images and UI state live in static fields, helpers draw
 * panels, lists, gauges, digits and dialogs, and blocking screens run the title menu, system
 * options, party menus, shops, catalogue, refining, cutscenes and battle commands. Most screens
 * loop over GameMain.beginFrame, key checks through GameView, drawing and GameMain.endFrame until
 * they return. List screens share one scroll window: resetScroll opens it, scrollMenu moves it and
 * sliceNames cuts the visible rows and sets scrollOffset for the drawers. Images must be loaded
 * before drawing, and loadImages narrows the team to deployed heroes until releaseImages restores
 * it.
 */
package unnamed;

import com.app.display.Graphics;
import com.app.display.Image;
import java.util.Vector;
import me.gall.verdandi.APIBridge;
import me.gall.verdandi.APINotAvailableException;

/**
 * Every field and method is static, so the class acts as one shared UI state: screens call each
 * other directly and pass data through static fields such as items, partyMembers and the scroll
 * window, not through instances.
 */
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

    private static final int PAGE_ATTRIBUTE = 0;
    private static final int PAGE_EQUIP = 1;
    private static final int PAGE_ITEM = 2;
    private static final int PAGE_QUEUE = 3;

    private static final int ACTION_CHANGE_EQUIP = 0;
    private static final int ACTION_VIEW_SKILL = 1;

    private static final String unequipText = "\u5378\u4E0B";
    private static final String cannotUnequipText = "\u65E0\u6CD5\u5378\u4E0B";
    private static final String noSkillText = "\u6B64\u4EBA\u6682\u65E0\u6280\u80FD";
    private static final String countSuffix = "\u4E2A";

    private static final int START_INDEX = 0;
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
    private static Image gaugeBar;
    private static Image badgeFull;
    private static Image badgeBase;

    private static Combatant[] savedUnits;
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

    private static int savedActiveCount;
    private static int cursorCol;

    private static Image[] panelImages;
    private static Image[] buttonImages;

    private static Image loadingImage;
    public static Image panelBackground;
    public static Image panelImage;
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
    private static Image extraIcon;
    private static Image extraIconAlt;

    // * 回合显示
    private static final int MAX_TURNS = 99;

    public static int colorHighlight = 15654848;
    public static int colorAlert = 16711680;
    public static int colorText = 0;
    public static int colorWhite = 16777215;
    public static int frameCounter = 0;
    public static int tickCounter = 0;
    public static int goldLimit = 10000;

    /**
     * Border colour sets for drawFramedImage: row 0 is used with panelImage and row 1 with
     * panelBackground. drawRows draws one nested outline per entry, so panelImage frames get three
     * outlines and panelBackground frames four.
     */
    public static final int[][] colorTable = {{2497821, 16759853, 9456168}, {14125633, 1052944, 14125633, 5913117}};

    /**
     * Read by drawFrameWithCorners: row 0 goes to drawRows as nested outlines, and each colour of
     * row 1 becomes one horizontal line across the top edge, one pixel lower per entry.
     */
    public static final int[][] borderColors = {{2497821, 16759853, 2497823}, {2497821, 16759853, 14125633, 2497823}};

    /**
     * Labels of the party header menu. runMenuLoop steps through this many entries, and its switch
     * sends position 0 to runAttributeMenu, 1 and 2 to runSlotScreen in modes 0 and 1, and 3 to
     * runDeployMenu.
     */
    public static final String[] attributeNames = {"\u5C5E\u6027", "\u88C5\u5907", "\u7269\u54C1", "\u961F\u5217"};

    /**
     * Two entries of the hero action submenu: runActionMenu sends index 0 to runEquipMenu and
     * index 1 to runSkillViewMenu, and drawActionScreen lists them in a box sized for two rows.
     */
    private static final String[] actionNames = {"\u66F4\u6362\u88C5\u5907", "\u67E5\u770B\u6280\u80FD"};

    /**
     * Line colours for drawStatBars: entries 0 and 1 paint the two pixel rows of the health bar,
     * entries 2 and 3 the two rows of the energy bar.
     */
    public static final int[] barColors = {16744056, 16266283, 3516916, 626142};

    /**
     * One label row per equipment group as returned by clampSlot (0, 1, 2). compareStats pairs
     * label i with stat i of Frame.toIntArray, so each row must follow the order and length of
     * that array for its group.
     */
    private static final String[][] statNames = {{"\u4F4E\u653B", "\u9AD8\u653B", "\u5B9A\u653B", "\u5B9A\u6548", "\u707C\u653B", "\u707C\u6548", "\u4E71\u653B", "\u4E71\u6548", "\u5C5E\u6027"}, {"\u9632\u5FA1", "\u4F24\u51CF", "\u5B9A\u6297", "\u707C\u6297", "\u4E71\u6297", "\u91D1\u9632", "\u6728\u9632", "\u6C34\u9632", "\u706B\u9632", "\u571F\u9632"}, {"\u8840", "\u7CBE", "\u4F4E\u653B", "\u9AD8\u653B", "\u9632\u5FA1", "\u66B4\u51FB", "\u95EA\u907F", "\u547D\u4E2D", "\u4F24\u51CF", "\u5B9A\u6297", "\u707C\u6297", "\u4E71\u6297", "\u91D1\u9632", "\u6728\u9632", "\u6C34\u9632", "\u706B\u9632", "\u571F\u9632"}};

    /**
     * Indexed by the old and new values of the element stat in formatStatChange, so those stat
     * values must stay within the six entries.
     */
    private static final String[] elementNames = {"\u65E0", "\u91D1", "\u6728", "\u6C34", "\u706B", "\u571F"};

    public static final String[] elementLabels = {"\u65E0", "\u91D1", "\u6728", "\u6C34", "\u706B", "\u571F"};

    /**
     * Tab labels that setTab copies into menuLabels: equipment tabs in mode 0, item tabs in mode
     * 1. Their length bounds the left and right tab stepping in runSlotScreen.
     */
    private static final String[] equipTabNames = {"\u6B66\u5668", "\u9632\u5177", "\u5176\u4ED6"};
    private static final String[] itemTabNames = {"\u836F\u54C1", "\u79D8\u7C4D", "\u5176\u4ED6"};

    /**
     * getMenuLabels returns this array or itemActionNames by equipMode; runItemActionMenu sends
     * position 0 to tryEquipItem and position 1 to trySellItem.
     */
    private static String[] equipActionNames = {"\u88C5\u5907\u4F7F\u7528", "\u6DD8\u6C70\u51FA\u552E"};

    private static String[] itemActionNames = {"\u4F7F\u7528\u7269\u54C1", "\u6DD8\u6C70\u51FA\u552E"};

    /**
     * Shop titles read directly with openShop's category argument as the index.
     */
    private static final String[] merchantNames = {"\u6B66\u5668\u5546\u4EBA", "\u9632\u5177\u5546\u4EBA", "\u6CD5\u5B9D\u5546\u4EBA", "\u836F\u54C1\u5546\u4EBA", "\u79D8\u7C4D\u5546\u4EBA", "\u7269\u54C1\u5546\u4EBA", "\u672A\u5B9A\u4E49\u5546\u4EBA", "\u672A\u5B9A\u4E49\u5546\u4EBA", "\u672A\u5B9A\u4E49\u5546\u4EBA", "\u672A\u5B9A\u4E49\u5546\u4EBA"};

    /**
     * Six battle commands. runBattleMenu's selected value, currentPage and drawCommandName all
     * index this array, and formationTable holds one navigation row per entry.
     */
    private static final String[] battleMenuNames = {"\u7269\u7406\u653B\u51FB", "\u63D0\u9AD8\u9632\u5FA1", "\u4F7F\u7528\u836F\u54C1", "\u4F7F\u7528\u6280\u80FD", "\u6218\u6597\u5546\u5E97", "\u4E00\u952E\u7834\u654C"};

    /**
     * Indexed through categoryName by the category passed to runCategoryScreen.
     */
    private static final String[] categoryNames = {"\u5251", "\u73E0", "\u94E0\u7532", "\u62A4\u9A7E", "\u672A\u5B9A\u4E49"};

    /**
     * Row labels of the refine screen. drawRefineMenu draws one row per entry, and runRefineMenu's
     * choices 0 to 2 match these rows while choice 3 is the combine button.
     */
    private static final String[] tabLabels = {"\u88C5\u5907", "\u9B54\u9B42", "\u4ED9\u77F3"};

    /**
     * Rectangle the weather particles live in. initState resets the origin to 0 and takes the size
     * from the stage view; updateParticles respawns a particle once it leaves this area.
     */
    private static short originX = 0;
    private static short originY = 0;
    private static short areaWidth = 176;
    private static short areaHeight = 220;

    private static short offsetX = 0;
    private static short offsetY = 0;

    private static short menuMode = 0;

    private static int menuTimer = 0;
    private static short scrollY = 0;

    /**
     * Number of live rows in cellGrid. initState sets it to 10 for weather modes 0 and 1 and
     * leaves the previous value for any other mode.
     */
    private static short particleCount = 0;

    /**
     * One row per weather particle: [0] x, [1] y, [2] x step, [3] y step, [5] kind selecting a
     * moveOffsets row, [6] phase within that row. Allocated by initState and filled by
     * resetParticle.
     */
    private static short[][] cellGrid = null;

    /**
     * Sway sequences, one row per particle kind. updateParticles reads entry (phase + tick) modulo
     * the row's own length, so rows may differ in length, as these do with 16, 12 and 4 entries.
     */
    private static final short[][] moveOffsets = {{3, 2, 1, 1, 0, -1, -1, -2, -3, -2, -1, -1, 0, 1, 1, 2}, {3, 2, 1, 0, -1, -2, -3, -2, -1, 0, 1, 2}, {-1, 0, 1, 0}};

    /**
     * Per weather mode, the upper bound (plus one) of the kinds resetParticle may draw: rain takes
     * kinds from 0 to moveCounts[0] - 1 and snow from 1 to moveCounts[1] - 1.
     */
    private static final byte[] moveCounts = {3, 3};

    private static final String[] systemMenuNames = {"\u591A\u500D\u7ECF\u9A8C", "\u56DB\u500D\u91D1\u94B1", "\u7EE7\u7EED\u6E38\u620F", "\u4FDD\u5B58\u8BB0\u5F55", "\u8BFB\u53D6\u8BB0\u5F55", "\u97F3\u4E50**", "\u9000\u51FA\u6E38\u620F", "\u5267\u60C5\u63D0\u793A", "\u5FA1\u5251\u98DE\u884C"};

    /**
     * Rows of systemMenuNames shown by runOptionMenu, in display order. The option switch tests
     * these values rather than row positions, so reordering this array reorders the menu without
     * changing what each entry does.
     */
    private static final int[] menuIndexes = {0, 1, 2, 3, 4, 5, 6};

    /**
     * Heroes edited by the party menu. runMenuLoop fills it from the team's active units and sets
     * it to null on exit; index 0 is the hero on screen, and rotatePartyOrder changes which one
     * that is.
     */
    private static Hero[] partyMembers = new Hero[0];

    /**
     * Navigation map for the battle command menu. Row r belongs to command r; its columns give the
     * next command for keys 1, 64, 16 and 4 in that order. Example: from command 0, key 1 leads to
     * 4 and key 16 to 2.
     */
    private static final byte[][] formationTable = {{4, 3, 2, 1}, {4, 0, 2, 3}, {0, 3, 5, 1}, {4, 1, 2, 0}, {5, 3, 0, 1}, {2, 3, 4, 1}};

    /**
     * Battle command currently highlighted; runBattleMenu writes it every frame and
     * drawCommandName reads it to name the command.
     */
    public static int currentPage = 0;

    private static Image portraitImage = null;

    private static Image portraitFrame = null;

    /**
     * Status text set by setStatusMessage and drawn by drawStatusMessage; null draws nothing, and
     * releaseImages resets it to empty.
     */
    private static String currentName = "";
    /**
     * Wrapped hint lines from setHintLines. An empty array lets drawHints show the party bars
     * instead, while units are hidden.
     */
    private static String[] hintLines = new String[0];
    /**
     * Computed once when the class is initialised, so GameView must already report the screen
     * height at that moment; drawTopBars uses it for both letterbox bars.
     */
    public static final int barHeight = GameView.getScreenHeight() / 5;
    private static int scrollPosition = 0;
    /**
     * Title menu entries in display order. runTitleMenu switches on these values and drawBeam uses
     * the selected one to pick a 19 px band of the menu strip image; hasPortalFlag builds insert 6
     * before the final 5.
     */
    public static int[] frameIndexes = {0, 1, 2, 3, 5};

    public static final String[] mainMenuNames = {"\u65B0\u6E38\u620F", "\u7EE7\u7EED\u6E38\u620F", "\u6E38\u620F\u5E2E\u52A9", "\u6E38\u620F\u5173\u4E8E", "QQ\u6E38\u620F\u4E2D\u5FC3", "\u9000\u51FA\u6E38\u620F", "X6\u4FF1\u4E50\u90E8", "\u66F4\u591A\u6E38\u620F", "\u4E03\u754C\u97F3\u4E50", "\u97F3\u4E50\u8D4F\u6790", "\u8BBE\u7F6E"};

    /**
     * Length of portraitImages. drawHeroFace indexes that array by hero id, so hero ids must stay
     * below this count.
     */
    private static int menuCount = 4;

    /**
     * rangeStart and rangeEnd bound the visible rows of a scrolling list, both inclusive.
     * resetScroll opens the window at the top, scrollMenu shifts it one row as the cursor crosses
     * an edge, and sliceNames copies it out.
     */
    private static int rangeStart = 0;

    private static int rangeEnd = 0;

    /**
     * Cursor position inside the visible window, written by sliceNames and passed by callers to
     * the list drawers to pick the red row.
     */
    private static int scrollOffset = 0;

    /**
     * Pixels drawScrollingText moves its caption per call; scrollX is the shared position and
     * lastText the caption drawn when null is passed.
     */
    private static int scrollStep = 2;
    private static int helpPanelWidth = 202;
    private static String lastText = null;

    /**
     * Particle board as {x, y, width, height}, set by initBoard and cleared with gridCells by
     * clearCaches.
     */
    private static int[] boardSizes = null;

    /**
     * Number of board particles, one gridCells row each.
     */
    private static int boardRows = 20;

    /**
     * Direction mode that initParticle and updateSprites switch on, 0 to 4.
     */
    private static int boardCols = 0;

    /**
     * Index of the four-short box in the sprite sheet that every board particle draws.
     */
    private static int boardDepth = 0;

    private static short hpStep = 10;

    /**
     * Left limit used by drawFlakes: a flake whose x + 20 falls below it is respawned.
     */
    private static short minX = 0;

    private static short mpStep = 0;

    /**
     * Source rectangles {x, y, w, h} in the flake image, one per flake size. flakeStates[i][2]
     * selects the row in drawFlakes and also lowers the odds denominator (30 - size) of a
     * direction flip.
     */
    private static final byte[][] growthTable = {{20, 10, 10, 10}, {30, 20, 10, 10}, {20, 30, 20, 10}, {0, 30, 20, 10}, {40, 20, 20, 20}, {30, 0, 30, 20}};

    // Sizes the particle grid and places every particle.
    public static void initBoard(int cols, int rows, int depth) {
        // boardCols and boardRows are stored before the loop because initParticle reads the mode
        // and the board size for every row.
        boardDepth = depth;
        boardCols = cols;
        boardRows = rows;
        // Board rectangle {x, y, w, h}: full screen width, starting 42 px from the top and ending
        // 66 + 29 px above the bottom edge.
        boardSizes = new int[]{0, 42, GameView.getScreenWidth(), GameView.getScreenHeight() - 66 - 29};
        // Each row holds {x, y, dx, dy} for one particle.
        gridCells = new short[boardRows][4];
        for (int i = 0; i < boardRows; i++) {
            initParticle(i);
        }
    }

    // Draws the strip twice side by side so it wraps while scrolling left; returns the next offset.
    public static int drawScrollingStrip(Graphics g, Image frontImage, Image backImage, Image stripImage, Image waveImage, int x) {
        // leftX and rightX are the x positions of two copies of the strip, with -1 meaning that
        // copy is skipped. The offset moves one pixel left per call and runs from 0 down to minus
        // the strip width before starting again at 0.
        int leftX = -1;
        int rightX;
        // One copy covers the screen: x is at or left of 0 and the strip's right edge is still
        // beyond the screen. Example: strip 400 wide, screen 240, x = -100 gives -100 > -160, so
        // only one copy is drawn.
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
            Stage.drawWaveImage(g, waveImage, false, 0.8, 0, 0, waveImage.getWidth(), 56, leftX, 154, 20);
        }
        if (rightX != -1) {
            GameView.drawRegionAnchored(stripImage, 0, 0, stripImage.getWidth(), stripImage.getHeight(), GameView.flipBits(false, false), rightX, 57, 20);
            Stage.drawWaveImage(g, waveImage, false, 0.8, 0, 0, waveImage.getWidth(), 56, rightX, 154, 20);
        }
        // The new offset is returned so callers keep it themselves; playCutscene and runTitleMenu
        // store it in stripOffset across frames.
        x--;
        if (x <= -stripImage.getWidth()) {
            x = 0;
        }
        return x;
    }

    // Lets the player pick one of the heroes; returns null when backed out.
    public static Hero pickHero(Hero[] heroes) {
        // The loop ends only by returning: the action key returns the highlighted hero and the
        // back key returns null. The cursor clamps at both ends because stepIndex is called with
        // wrap false.
        String[] names = new String[heroes.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = heroes[i].name;
        }
        int selected = 0;
        while (true) {
            Graphics g = GameMain.beginFrame();
            if (GameView.isActionPressed()) {
                return heroes[selected];
            }
            if (GameView.isPrevPressed()) {
                return null;
            }
            // 17 is the sum of 1 and 16, the two keys stepIndex reads, so a press of either moves
            // the cursor.
            if (GameView.isPressed(17)) {
                selected = stepIndex(selected, names.length, false);
            }
            // No prompt is passed, so the option box is 8 px plus 21 px per hero tall.
            drawOptionMenu(g, null, names, selected);
            GameMain.endFrame();
        }
    }

    private static Image coinIcon;
    private static Image arrowImage;
    private static Image statIcons;
    private static Image numberDigits;
    private static Image goldDigits;

    /**
     * Cycles a highlight over the candidates and returns the confirmed one, or null on back. The
     * summoning flag doubles as the highlight: each frame only the cursor's unit has it set, and
     * it stays set on the returned unit. When done is already true the loop is skipped and the
     * first candidate comes back without input.
     */
    public static Combatant chooseAction(BattleScene battle, Vector vector, int slot, boolean done) {
        Ui.setStatusMessage("选择行动角色");
        Combatant[] targets = new Combatant[vector.size()];
        for (int i = 0; i < targets.length; ++i) {
            targets[i] = (Combatant) vector.elementAt(i);
        }
        int cursor = 0;
        while (!done) {
            GameMain.beginFrame();
            for (int i = 0; i < targets.length; ++i) {
                if (i == cursor) {
                    targets[i].summoning = true;
                    continue;
                }
                targets[i].summoning = false;
            }
            battle.renderFrame();
            if (GameView.isPressed(17)) {
                cursor = Ui.stepIndex(cursor, targets.length, true);
            } else if (GameView.isActionPressed()) {
                // A candidate that fails isValidTarget is not returned; the status line is written
                // again and the loop keeps waiting for another choice.
                if (targets[cursor].isValidTarget(battle)) {
                    return targets[cursor];
                }
                Ui.setStatusMessage("选择行动角色");
            } else if (GameView.isPrevPressed()) {
                return null;
            }
            GameMain.endFrame();
        }
        return targets[cursor];
    }

    /**
     * Picks one of the frames for the refine screen. Returns the chosen frame's id, -1 for the
     * placeholder first row, or the fallback on back, so backing out keeps the caller's previous
     * choice.
     */
    private static short chooseItem(Frame[] frames, int fallback) {
        int cursor;
        // Names are shifted down one place so row 0 can hold the no-choice entry; row k shows
        // frames[k - 1].
        String[] itemList = new String[frames.length + 1];
        for (int i = 1; i < itemList.length; ++i) {
            itemList[i] = frames[i - 1].name;
        }
        itemList[0] = "\u65e0";
        String description = "\u65e0";
        // Three rows are visible at once; the window must be reset here because drawItemDetail
        // slices it on every frame.
        Ui.resetScroll(3, itemList.length);
        cursor = 0;
        while (true) {
            Graphics g = GameMain.beginFrame();
            if (GameView.isActionPressed()) break;
            if (GameView.isPressed(17)) {
                cursor = Ui.stepIndex(cursor, itemList.length, false);
                Ui.scrollMenu(cursor);
                // Row 0 has no frame behind it, so its caption is the same fixed placeholder text
                // as its name.
                description = cursor == 0 ? "\u65e0" : frames[cursor - 1].description;
            } else if (GameView.isPrevPressed()) {
                return (short) fallback;
            }
            Ui.drawItemDetail(g, cursor, itemList, description);
            GameMain.endFrame();
        }
        if (cursor == 0) {
            return -1;
        }
        // The pre-decrement turns the list row back into an index into frames.
        return frames[--cursor].id;
    }

    public static void skipFrame(int first, int second, BattleScene battle) {
    }

    /**
     * Draws at the current positions, then advances weatherTick and moves the particles, so each
     * frame shows the positions from the previous update. weatherTick is the shared clock that
     * offsets the sway index in updateParticles.
     */
    public static void drawWeatherParticles(int weather, Image image) {
        Ui.drawParticles(weather, image);
        ++weatherTick;
        Ui.updateParticles(weatherTick, weather);
    }

    // Moves each particle, respawns those that leave the board area and draws the rest.
    public static void updateSprites(SpriteSheet sheet, Graphics g, int extra) {
        // Each box in the sheet takes four shorts (x, y, w, h), so boardDepth * 4 locates the one
        // every particle draws.
        int boxStart = boardDepth * 4;
        short srcX = sheet.getBoxes()[boxStart + 0];
        short srcY = sheet.getBoxes()[boxStart + 1];
        short srcW = sheet.getBoxes()[boxStart + 2];
        short srcH = sheet.getBoxes()[boxStart + 3];
        for (int i = 0; i < boardRows; ++i) {
            // Modes 0 to 4 add the velocity to the position and test the particle's 10 px box
            // against the board. A particle that leaves is respawned by initParticle and, through
            // continue, is not drawn this frame. Any other mode draws particles where they are.
            switch (boardCols) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    gridCells[i][0] = (short) (gridCells[i][0] + gridCells[i][2]);
                    gridCells[i][1] = (short) (gridCells[i][1] + gridCells[i][3]);
                    if (gridCells[i][0] >= boardSizes[0] && gridCells[i][0] + 10 <= boardSizes[0] + boardSizes[2] && gridCells[i][1] >= boardSizes[1] && gridCells[i][1] + 10 <= boardSizes[1] + boardSizes[3]) break;
                    Ui.initParticle(i);
                    continue;
                }
                case 4: {
                    gridCells[i][0] = (short) (gridCells[i][0] + gridCells[i][2]);
                    gridCells[i][1] = (short) (gridCells[i][1] + gridCells[i][3]);
                    if (gridCells[i][0] >= boardSizes[0] && gridCells[i][1] >= boardSizes[1] && gridCells[i][0] + 10 <= boardSizes[0] + boardSizes[2] && gridCells[i][1] + 10 <= boardSizes[1] + boardSizes[3]) break;
                    Ui.initParticle(i);
                    continue;
                }
                default: {
                    break;
                }
            }
            GameView.drawRegionAnchored(sheet.image, srcX, srcY, srcW, srcH, 0, gridCells[i][0], gridCells[i][1], 0);
        }
    }

    /**
     * Sell quantity dialog over the action screen. The total is sellPrice * count; the decrease
     * arrow hides at a count of 1 and the increase arrow at maxCount. Example: sellPrice 30 and
     * count 4 show 120.
     */
    private static void drawItemLine(Graphics g, int index, int count, int maxCount) {
        Ui.drawActionScreen(g, index);
        boolean showLeft = count != 1;
        boolean showRight = count != maxCount;
        Ui.drawPriceDialog(g, arrowImage, items[index].name, String.valueOf(count), String.valueOf(items[index].sellPrice * count), showLeft, showRight, false);
    }

    /**
     * Fills the panel area in COLOR_BEIGE with corners cut by inset pixels; drawFrame,
     * drawSlotFrame and drawPanelImage add their borders on top of this fill.
     */
    public static void drawDefaultFrame(Graphics g, int x, int y, int width, int height, int inset) {
        Ui.fillNotchedRect(g, x, y, width, height, inset, COLOR_BEIGE);
    }

    /**
     * Draws one outline per colour, each one pixel further in and with a corner gap one pixel
     * smaller (4 - i). Example: three colours on a 100 by 40 box give outlines 100x40 with gap 4,
     * 98x38 with gap 3 and 96x36 with gap 2.
     */
    public static void drawRows(Graphics g, int x, int y, int width, int height, int[] colors) {
        for (int i = 0; i < colors.length; ++i) {
            Ui.drawBorderRect(g, x + i, y + i, width - (i << 1), height - (i << 1), colors[i], 4 - i);
        }
    }

    /**
     * Lines start pad * lineCount px above the panel's bottom edge, so raising lineCount by one
     * per frame moves the text upward; showScrollableText drives it that way. The clip keeps lines
     * inside the panel, and alignRight moves the text to the screen's horizontal middle instead of
     * x 12.
     */
    public static void drawTextPanel(Graphics g, int x, int y, int width, int height, String[] lines, boolean alignRight, int lineCount, int pad) {
        int textX = alignRight ? GameView.getScreenWidth() / 2 : 12;
        int startY = y + height - pad * lineCount;
        GameView.saveAndSetClip(g, x, y, width, height);
        for (int i = 0; i < lines.length; ++i) {
            g.setColor(COLOR_BROWN);
            GameView.drawTextAnchored(lines[i], textX, startY + (GameView.getMenuItemHeight() + 5) * i, (alignRight ? 1 : 4) | 32);
        }
        GameView.restoreClip(g);
    }

    /**
     * Action submenu drawn over the status page of the first party member.
     */
    private static void drawListPanel(Graphics g, int index, int selected, String[] names) {
        Ui.drawActionScreen(g, index);
        Ui.drawTabList(g, names, selected);
    }

    /**
     * With a portrait, it is drawn centred at (92, 42) under a 68 by 41 frame and the stat icons
     * start at x 141; without one they are placed around the screen middle. statIcons holds four
     * equal bands stacked vertically and frame picks one, so frame must be 0 to 3.
     */
    public static void drawStatCard(Graphics g, int frame, Image portrait, int level) {
        int startX;
        if (portrait != null) {
            int panelCenterX = 92;
            GameView.drawRegionAnchored(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), GameView.flipBits(false, false), panelCenterX, 42, 3);
            Ui.drawFramedImage(g, panelBackground, 58, 22, 68, 41);
            startX = 141;
        } else {
            int panelCenterX = GameView.getScreenWidth() >> 1;
            startX = panelCenterX - 13;
        }
        int iconFrameHeight = statIcons.getHeight() / 4;
        GameView.drawRegionAnchored(statIcons, 0, frame * iconFrameHeight, statIcons.getWidth(), iconFrameHeight, GameView.flipBits(false, false), startX, 27, 20);
        GameView.drawRegionAnchored(counterIcon, 0, 0, counterIcon.getWidth(), 11, GameView.flipBits(false, false), startX, 46, 20);
        // The level number is centred 12 px to the right of the counter icon.
        int numStartX = startX + counterIcon.getWidth() + 12;
        Ui.drawNumberCentered(g, Integer.toString(level), numStartX, 46);
    }

    /**
     * Loading gauge drawn outside the normal frame loop, which is why it flushes at the end. The
     * image's left half is the empty gauge and its right half the full one; the fill is cut from
     * the bottom of the right half. Example: a 60 px tall image at 50 percent shows its lower 30
     * rows.
     */
    public static void drawLoading(Graphics g, int percent, String text) {
        // Loaded on first use and dropped at 100 percent, so a later loading sequence loads it
        // again.
        if (loadingImage == null) {
            loadingImage = MathUtil.loadImage("/ui_loading.png");
        }
        int baseY = GameView.getScreenHeight() * 4 / 10 + (loadingImage.getHeight() >> 1);
        int fillHeight = loadingImage.getHeight() * percent / 100;
        // Percentages above 100 would ask for more rows than the image has.
        if (fillHeight > loadingImage.getHeight()) {
            fillHeight = loadingImage.getHeight();
        }
        GameView.drawRegionAnchored(loadingImage, 0, 0, loadingImage.getWidth() >> 1, loadingImage.getHeight(), GameView.flipBits(false, false), GameView.getScreenWidth() >> 1, baseY, 33);
        GameView.drawRegionAnchored(loadingImage, loadingImage.getWidth() >> 1, loadingImage.getHeight() - fillHeight, loadingImage.getWidth() >> 1, fillHeight, GameView.flipBits(false, false), GameView.getScreenWidth() >> 1, baseY, 33);
        if (percent == 100) {
            loadingImage = null;
        }
        if (text != null) {
            g.setColor(16777215);
            GameView.drawTextAnchored(text, GameView.getScreenWidth() >> 1, GameView.getScreenHeight() * 8 / 10, 1);
        }
        GameView.flush();
    }

    /**
     * Three ingredient rows 43 px apart from y 77, and the combine button at y 260. selected 0 to
     * 2 highlights a row's value and 3 the button, matching runRefineMenu's choiceId; labels needs
     * one entry per tabLabels row.
     */
    private static void drawRefineMenu(Graphics g, int selected, String[] labels) {
        Ui.drawFooter(g);
        Ui.drawTitle(g, "\u70bc\u5316");
        Ui.drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        int panelX = GameView.getScreenWidth() - 200 >> 1;
        Ui.drawSlotFrame(g, panelX, 40, 200, 214);
        int normalItemX = GameView.getScreenWidth() - 140 >> 1;
        int normalValueX = normalItemX + 50;
        for (int i = 0; i < tabLabels.length; ++i) {
            g.setColor(COLOR_BROWN);
            GameView.drawTextCentered(tabLabels[i], normalItemX, i * 43 + 77, 50, 28);
            Ui.drawFramedImage(g, panelImage, normalValueX, i * 43 + 77, 90, 28);
            if (i == selected) {
                g.setColor(COLOR_RED);
            } else {
                g.setColor(COLOR_BROWN);
            }
            GameView.drawTextCentered(labels[i], normalValueX, i * 43 + 77, 90, 28);
        }
        int currencyX = GameView.getScreenWidth() - 75 >> 1;
        Ui.drawFramedImage(g, panelImage, currencyX, 260, 75, 28);
        if (selected == 3) {
            g.setColor(COLOR_RED);
        } else {
            g.setColor(COLOR_BROWN);
        }
        GameView.drawTextCentered("\u70bc\u5316", currencyX, 260, 75, 28);
    }

    /**
     * Three-row window of the names in the centre box and the caption scrolling below. The window
     * must already be set by resetScroll and scrollMenu, since sliceNames copies rangeStart to
     * rangeEnd and sets scrollOffset.
     */
    private static void drawItemDetail(Graphics g, int index, String[] names, String caption) {
        String[] subList = Ui.sliceNames(3, index, names);
        Ui.drawSimpleList(g, subList, scrollOffset);
        int descX = GameView.getScreenWidth() - 200 >> 1;
        Ui.drawImageBox(g, panelBackground, descX, 260, 200, 28, COLOR_BEIGE_DARK);
        Ui.drawScrollingText(g, caption, descX, 260, 200, 28);
    }

    /**
     * Flake rows are {x, y, size, horizontal direction, flags}. Each frame a flake may reverse
     * direction, with odds 1 in (30 - size), or failing that swap its other flag pair at 1 in 50;
     * then it moves sideways by randomRange(1, 4) times its direction and down by randomRange(2,
     * 2).
     */
    private static void drawFlakes(Graphics g, Image flake) {
        for (int i = 0; i < flakeStates.length; ++i) {
            if (MathUtil.randomInt(30 - flakeStates[i][2]) == 0) {
                // Bits 8 and 16 are kept exclusive: a flip clears whichever is set and sets the
                // other, together with negating the direction.
                if ((flakeStates[i][4] & 8) != 0) {
                    flakeStates[i][4] = (short)(flakeStates[i][4] & ~8);
                    flakeStates[i][4] = (short)(flakeStates[i][4] | 0x10);
                } else {
                    flakeStates[i][4] = (short)(flakeStates[i][4] & ~0x10);
                    flakeStates[i][4] = (short)(flakeStates[i][4] | 8);
                }
                flakeStates[i][3] = (short)(flakeStates[i][3] * -1);
            } else if (MathUtil.randomInt(50) == 0) {
                if ((flakeStates[i][4] & 2) != 0) {
                    flakeStates[i][4] = (short)(flakeStates[i][4] & ~2);
                    flakeStates[i][4] = (short)(flakeStates[i][4] | 4);
                } else {
                    flakeStates[i][4] = (short)(flakeStates[i][4] & ~4);
                    flakeStates[i][4] = (short)(flakeStates[i][4] | 2);
                }
            }
            flakeStates[i][0] = (short)(flakeStates[i][0] + flakeStates[i][3] * MathUtil.randomRange(1, 4));
            flakeStates[i][1] = (short)(flakeStates[i][1] + MathUtil.randomRange(2, 2));
            // A flake is drawn only while x + 20 is at least minX and its 20 px box is above the
            // bottom edge; otherwise initSpark puts it back above the screen. Example: with minX
            // 0, a flake at x -25 gives -5 and is respawned.
            if (flakeStates[i][0] + 20 >= minX && flakeStates[i][1] + 20 <= GameView.getScreenHeight()) {
                GameView.drawRegionAnchored(flake, growthTable[flakeStates[i][2]][0], growthTable[flakeStates[i][2]][1], growthTable[flakeStates[i][2]][2], growthTable[flakeStates[i][2]][3], GameView.flipBits(false, false), flakeStates[i][0], flakeStates[i][1], 20);
                continue;
            }
            Ui.initSpark(i);
        }
    }

    /**
     * Notched fill with 3 px corners in the given colour, then the frame image's corners and
     * outlines on top.
     */
    public static void drawImageBox(Graphics g, Image image, int x, int y, int width, int height, int color) {
        Ui.fillNotchedRect(g, x, y, width, height, 3, color);
        Ui.drawFramedImage(g, image, x, y, width, height);
    }

    /**
     * Bar of the given width centred horizontally 35 px above the bottom: middle tiles clipped to
     * the width, the left cap and its mirrored copy as the right cap, then one 19 px band of the
     * right image through a clip window. runTitleMenu widens it by 10 px per frame to sweep the
     * bar open.
     */
    private static void drawBeam(Graphics g, Image left, Image middle, Image right, int width, int row) {
        int boxY = GameView.getScreenHeight() - 35;
        int startX = GameView.getScreenWidth() - width >> 1;
        // One extra tile covers the remainder when width is not a multiple of the tile width; the
        // clip trims the overhang.
        int tileCount = width / middle.getWidth() + 1;
        g.setClip(startX, 0, width, GameView.getScreenHeight());
        for (int tile = 0; tile < tileCount; ++tile) {
            GameView.drawAnchored(middle, middle.getWidth() * tile + startX, boxY, 6);
        }
        g.setClip(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
        GameView.drawRegionAnchored(left, 0, 0, left.getWidth(), left.getHeight(), GameView.flipBits(false, false), startX, boxY, 10);
        GameView.drawRegionAnchored(left, 0, 0, left.getWidth(), left.getHeight(), GameView.flipBits(true, false), startX + width - 1, boxY, 6);
        int topBorderW = width + 7;
        // The window is 7 px wider than the bar and 19 px tall; drawing the image row * 19 px
        // higher brings band row into it. Example: row 2 shifts the image up 38 px so its third
        // band shows.
        g.setClip(GameView.getScreenWidth() - topBorderW >> 1, boxY - 9, topBorderW, 19);
        GameView.drawAnchored(right, GameView.getScreenWidth() >> 1, boxY - 9 - row * 19, 17);
        g.setClip(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
    }

    /**
     * Only the sky, placed at the top-left, and the ground, placed against the bottom edge, are
     * drawn here.
     */
    public static void drawBackdrop(Graphics g, Image sky, Image ground, Image cloud, Image shadow) {
        GameView.drawRegionAnchored(sky, 0, 0, sky.getWidth(), sky.getHeight(), GameView.flipBits(false, false), 0, 0, 20);
        GameView.drawRegionAnchored(ground, 0, 0, ground.getWidth(), ground.getHeight(), GameView.flipBits(false, false), 0, GameView.getScreenHeight(), 36);
    }

    /**
     * Draws characters from a sheet of 6 by 7 px glyphs, advancing 5 px each. slots is the index
     * of the last character before the slash, and the start is shifted so the next character lands
     * at x - 2. Example: "120/300" with slots 2 starts at x - 17 and puts the slash at x - 2.
     */
    public static void drawDigits(Graphics g, Image digits, String text, int x, int y, int slots) {
        int[] digitIndices = MathUtil.toDigits(text);
        int startX = x - 2 - (slots + 1) * 5;
        for (int i = 0; i < digitIndices.length; ++i) {
            GameView.drawRegionAnchored(digits, digitIndices[i] * 6, 0, 6, 7, GameView.flipBits(false, false), startX + i * 5, y, 20);
        }
    }

    /**
     * Quantity and price dialog shared by buying and selling: item name, count, total price text,
     * two button labels in the lower corners and optional arrows beside the count. compact draws
     * it over the battle scene with the grey-toned dialog images and places it 8 px higher.
     */
    private static void drawPriceDialog(Graphics g, Image frame, String itemName, String count, String total, boolean showLeft, boolean showRight, boolean compact) {
        StringBuffer priceText = new StringBuffer();
        priceText.append("\u603b\u4ef7");
        priceText.append(":  ");
        priceText.append(total);
        priceText.append(" \u4e24");
        int boxW = 113;
        int boxH = 93;
        int boxX = GameView.getScreenWidth() - boxW >> 1;
        int boxY = GameView.getScreenHeight() - boxH >> 1;
        if (!compact) {
            boxY -= 9;
        } else {
            boxY -= 17;
        }
        int leftTextX = boxX + 56;
        int nameRow = boxY + 8;
        int centerTextX = (GameView.getScreenWidth() >> 1) - 20;
        int countRow = boxY + 29;
        int dialogRight = (GameView.getScreenWidth() >> 1) + 10;
        int priceRow = boxY + 51;
        int arrowLeftX = centerTextX - 20;
        int arrowY = countRow + 6;
        int arrowRightX = centerTextX + 10;
        if (!compact) {
            Ui.drawImageBox(g, panelImage, boxX, boxY, boxW, boxH, COLOR_BEIGE);
        } else {
            BattleScene.instance.renderFrame();
            Ui.drawBorderRect(g, boxX, boxY, boxW, boxH, 8611394, 1);
            Ui.drawBorderRect(g, boxX + 1, boxY + 1, boxW - 2, boxH - 2, 8611394, 0);
            Ui.drawBorderRect(g, boxX + 1, boxY + 1, boxW - 2, boxH - 2, 4864032, 1);
            g.setColor(4864032);
            Ui.drawTiledImage(g, dialogPortrait, boxX + 2, boxY + 2, boxW - 4, boxH - 4);
            GameView.drawRegionAnchored(dialogFrameImage, 0, 0, dialogFrameImage.getWidth(), dialogFrameImage.getHeight(), GameView.flipBits(false, false), boxX, boxY, 20);
            GameView.drawRegionAnchored(cornerIcon, 0, 0, cornerIcon.getWidth(), cornerIcon.getHeight(), GameView.flipBits(false, false), boxX + boxW - cornerIcon.getWidth(), boxY, 12);
        }
        g.setColor(COLOR_BROWN);
        GameView.drawTextAnchored(itemName, leftTextX, nameRow, 17);
        GameView.drawTextAnchored(count, centerTextX, countRow, 17);
        GameView.drawTextAnchored("个", dialogRight, countRow, 20);
        GameView.drawTextAnchored(priceText.toString(), leftTextX, priceRow, 17);
        // Button labels trade sides in the alternate layout, as drawConfirmCancel does.
        if (!GameView.isAltLayout()) {
            GameView.drawTextAnchored("\u786e\u5b9a", boxX + 5, boxY + boxH - 5, 36);
            GameView.drawTextAnchored("\u53d6\u6d88", boxX + boxW - 5, boxY + boxH - 5, 40);
        } else {
            GameView.drawTextAnchored("\u53d6\u6d88", boxX + 5, boxY + boxH - 5, 36);
            GameView.drawTextAnchored("\u786e\u5b9a", boxX + boxW - 5, boxY + boxH - 5, 40);
        }
        // The increase arrow is the same image flipped; a null frame draws no arrows at all.
        if (frame != null) {
            if (showLeft) {
                GameView.drawRegionAnchored(frame, 0, 0, frame.getWidth(), frame.getHeight(), GameView.flipBits(false, false), arrowLeftX, arrowY, 20);
            }
            if (showRight) {
                GameView.drawRegionAnchored(frame, 0, 0, frame.getWidth(), frame.getHeight(), GameView.flipBits(false, true), arrowRightX, arrowY, 20);
            }
        }
    }

    /**
     * Centres a coin icon and the gold digits, 3 px apart, in a strip 20 px above the bottom. The
     * group is digits * 5 + 3 + coin width wide; with 4 digits and a 10 px coin that is 33 px, so
     * the icon starts 16 px left of the middle.
     */
    public static void drawTitleNumber(Graphics g, String text) {
        int boxStartY = GameView.getScreenHeight() - 20;
        int boxStartX = GameView.getScreenWidth() >> 1;
        int iconY = boxStartY + 4;
        int textY = boxStartY + 4;
        int[] digitIndices = MathUtil.toDigits(text);
        int iconX = boxStartX - (digitIndices.length * 5 + 3 + coinIcon.getWidth() >> 1);
        int moneyTextX = iconX + coinIcon.getWidth() + 3;
        for (int i = 0; i < digitIndices.length; ++i) {
            GameView.drawRegionAnchored(goldDigits, digitIndices[i] * 6, 0, 6, goldDigits.getHeight(), GameView.flipBits(false, false), moneyTextX + i * 5, textY, 20);
        }
        GameView.drawRegionAnchored(coinIcon, 0, 0, coinIcon.getWidth(), coinIcon.getHeight(), GameView.flipBits(false, false), iconX, iconY, 20);
    }

    /**
     * Centres the digit run on x at 5 px per glyph; three digits start 7 px left of x.
     */
    public static void drawNumberCentered(Graphics g, String text, int x, int y) {
        int[] digitIndices = MathUtil.toDigits(text);
        int startX = x - (digitIndices.length * 5 >> 1);
        for (int i = 0; i < digitIndices.length; ++i) {
            GameView.drawRegionAnchored(numberDigits, digitIndices[i] * 6, 0, 6, numberDigits.getHeight(), GameView.flipBits(false, false), startX + i * 5, y, 20);
        }
    }

    /**
     * Framed box with its title centred inside it in COLOR_BROWN.
     */
    public static void drawTitledBox(Graphics g, String title, int x, int y, int width, int height) {
        Ui.drawPanelBorder(g, panelImage, x, y, width, height);
        g.setColor(COLOR_BROWN);
        GameView.drawTextCentered(title, x, y, width, height);
    }

    /**
     * Buy quantity dialog: the total is count * unitPrice and the arrows follow the same rules as
     * drawItemLine. compact is passed on so the battle shop draws over the battle scene.
     */
    private static void drawStatLine(Graphics g, String label, int unitPrice, int count, int maxCount, boolean compact) {
        boolean showLeft = count != 1;
        boolean showRight = count != maxCount;
        Ui.drawPriceDialog(g, arrowImage, label, String.valueOf(count), String.valueOf(count * unitPrice), showLeft, showRight, compact);
    }

    /**
     * Full-screen shop or catalogue list. A null or empty name list draws the empty message
     * instead. The six visible rows come from sliceNames, so resetScroll must have run for this
     * list. The last argument is not a count: it becomes drawItemFooterList's rowOffset, the icon
     * band.
     */
    private static void drawItemMenu(Graphics g, String title, int selected, String[] itemNames, String[] captions, int disableCount) {
        Ui.drawFooter(g);
        Ui.drawTitle(g, title);
        Ui.drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        if (itemNames == null || itemNames.length <= 0) {
            Ui.drawItemFooterList(g, null, null, scrollOffset, false, false, disableCount);
        } else {
            String[] subList = Ui.sliceNames(6, selected, itemNames);
            // The two flags reach drawItemFooterList in swapped order: "not last" becomes its
            // showUp and "not first" its showDown.
            boolean showLeft = selected != 0;
            boolean showRight = selected != itemNames.length - 1;
            Ui.drawItemFooterList(g, subList, captions[selected], scrollOffset, showRight, showLeft, disableCount);
        }
    }

    /**
     * In the default layout first is drawn at the bottom-left and second at the bottom-right; the
     * alternate layout puts them the other way round.
     */
    public static void drawButtonPair(Graphics g, String first, String second) {
        if (!GameView.isAltLayout()) {
            String tmp = first;
            first = second;
            second = tmp;
        }
        GameView.drawTextAnchored(second, 7, GameView.getScreenHeight() - 7, 36);
        GameView.drawTextAnchored(first, GameView.getScreenWidth() - 7, GameView.getScreenHeight() - 7, 40);
    }

    /**
     * Item detail page: header, gold, a 200 by 214 panel and a scrolling description. An animated
     * actor is placed at the panel centre and advanced one frame per call, so it moves only while
     * the caller keeps calling; a still image is centred in the panel when given.
     */
    private static void drawDetailScreen(Graphics g, String title, String desc, Sprite actor, Image panel) {
        Ui.drawFooter(g);
        Ui.drawTitle(g, title);
        Ui.drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        int panelX = GameView.getScreenWidth() - 200 >> 1;
        int descX = GameView.getScreenWidth() - 200 >> 1;
        Ui.fillNotchedRect(g, panelX, 40, 200, 214, 3, 0);
        Ui.drawFrameWithCorners(g, panelX, 40, 200, 214);
        Ui.drawImageBox(g, panelBackground, descX, 260, 200, 28, COLOR_BEIGE_DARK);
        if (actor != null) {
            actor.posX = panelX + 100;
            actor.posY = (actor.sprite.image.getHeight() >> 1) + 147;
            actor.setAnimState(0, false);
            actor.draw(g, 0, 0);
            actor.advanceFrame();
        }
        if (panel != null) {
            GameView.drawImageCentered(panel, panelX, 40, 200, 214);
        }
        Ui.drawScrollingText(g, desc, descX, 260, 200, 28);
    }

    /**
     * Box height is 8 px plus 21 px per non-empty option, or a 39 px base when a message is shown.
     * Example: a message and three options give 39 + 63 = 102 px. Rows are placed by array index,
     * and null or empty options are skipped.
     */
    public static void drawOptionMenu(Graphics g, String messageText, String[] optionLabels, int selectedIndex) {
        int rowHeight = 21;
        int topPadding = 3;
        boolean hasMessage = false;
        int totalHeight = 8;
        if (messageText != null && !messageText.equals("")) {
            hasMessage = true;
            totalHeight = 39;
        }
        if (optionLabels != null) {
            for (int i = 0; i < optionLabels.length; ++i) {
                if (optionLabels[i] == null || optionLabels[i].equals("")) continue;
                totalHeight += rowHeight;
            }
        }
        int boxW = 100;
        int boxH = totalHeight;
        int boxX = GameView.getScreenWidth() - boxW >> 1;
        int boxY = (GameView.getScreenHeight() - boxH >> 1) - 10;
        int textTopY = boxY + (hasMessage ? 31 : topPadding);
        Ui.drawPanelImage(g, panelBackground, boxX, boxY, boxW, boxH);
        if (messageText != null && !messageText.equals("")) {
            // The message is drawn twice: once through drawCenteredText and again outlined in a
            // lighter colour on top.
            Ui.drawCenteredText(g, messageText, boxX, boxY + topPadding, boxW, 20, 65535);
            g.setColor(16773587);
            GameView.drawTextOutlined(messageText, boxX + (boxW >> 1), boxY + topPadding + 10, 3);
        }
        if (optionLabels != null) {
            for (int i = 0; i < optionLabels.length; ++i) {
                if (optionLabels[i] == null || optionLabels[i].equals("")) continue;
                int rowY = textTopY + i * rowHeight;
                if (i != selectedIndex) {
                    Ui.drawCenteredText(g, optionLabels[i], boxX, rowY, boxW, 20, COLOR_BROWN);
                    continue;
                }
                Ui.drawCenteredText(g, optionLabels[i], boxX, rowY, boxW, 20, COLOR_RED);
            }
        }
    }

    /**
     * Bottom panel 57 px tall across the screen with an optional title tab 32 px above it at the
     * right or left edge. Titles longer than four characters get a 91 px tab instead of 81. Text
     * lines start 16 px below the panel top, 24 px apart.
     */
    public static void drawInfoPanel(Graphics g, String title, String[] lines, int color, boolean right) {
        int boxH = 57;
        int boxW = GameView.getScreenWidth();
        int boxX = 0;
        int boxY = GameView.getScreenHeight() - boxH;
        int titleW = 81;
        int titleH = 31;
        int titleY = GameView.getScreenHeight() - 89;
        if (title != null && title.length() > 4) {
            titleW = 91;
        }
        int titleX = right ? GameView.getScreenWidth() - titleW : 0;
        Ui.drawPanelBorder(g, panelBackground, boxX, boxY, boxW, boxH);
        if (title != null && !title.trim().equals("")) {
            Ui.drawPanelBorder(g, panelImage, titleX, titleY, titleW, titleH);
            g.setColor(16773587);
            GameView.drawTextOutlined(title, titleX + (titleW >> 1), titleY + 15, 3);
        }
        int textStartY = boxY + 5;
        int lineHeight = 24;
        g.setColor(color);
        for (int i = 0; i < lines.length; ++i) {
            GameView.drawTextAnchored(lines[i], 14, textStartY + 11 + i * lineHeight, 6);
        }
    }

    private static void drawStatComparison(Graphics g, String title, String[] keys, String[] values) {
        Ui.drawStatChanges(g, title, keys, values);
    }

    /**
     * Builds the texts for the status page: experience progress, attack range, defence and two
     * rates divided by 100; health and energy go to the bars as numbers. Example: an evadeLimit of
     * 1500 shows 15.
     */
    private static void drawPlayerStats(Graphics g, Hero hero) {
        StringBuffer expStr = new StringBuffer();
        // Once the level reaches the end of levelExpTable, there is no next threshold and "-/-" is
        // shown.
        if (hero.level < GameMain.levelExpTable.length) {
            expStr.append(hero.expReward);
            expStr.append("/");
            expStr.append(GameMain.levelExpTable[hero.level]);
        } else {
            expStr.append("-");
            expStr.append("/");
            expStr.append("-");
        }
        String experienceText = expStr.toString();
        // The same buffer is reused, so it is emptied before the attack text is built.
        expStr.delete(0, expStr.length());
        String attackText = expStr.append(hero.minAttack).append("/").append(hero.maxAttack).toString();
        String defenseText = String.valueOf(hero.defense);
        String speedText = String.valueOf(hero.evadeLimit / 100);
        String critText = String.valueOf(hero.critRate / 100);
        String[] statsTexts = new String[]{experienceText, attackText, defenseText, speedText, critText};
        int[] statsNumbers = new int[]{hero.curHp, hero.maxHp, hero.currentEnergy, hero.maxEnergy};
        Ui.drawFooter(g);
        Ui.drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        Ui.drawHeroFace(g, hero);
        Ui.drawTeamSummary(g, statsTexts, statsNumbers);
        // The side banners appear only when another hero can be rotated into view.
        if (partyMembers.length > 1) {
            Ui.drawDecor(g);
        }
    }
    private static int weatherTick = 0;

    private static Image statusBarImage;
    private static Image moraleDigits;
    private static Image iconSheet;
    private static Image rowIconSheet;
    private static Image gaugeFrames;
    private static Image digitImage;
    private static int stepCounter = 0;

    /**
     * List page under the hero card: up to five names 29 px apart, each with icon band slotId, the
     * row at scrollOffset in red and the prompt scrolling below. page is the selected index;
     * sliceNames turns it into the window and scrollOffset.
     */
    private static void drawItemPage(Graphics g, Hero hero, int page, String[] items, String prompt, int slotId) {
        String[] pageItems = sliceNames(5, page, items);
        drawFooter(g);
        drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        drawHeroFace(g, hero);
        int listX =  GameView.getScreenWidth() - 170 >> 1;
        int promptX = GameView.getScreenWidth() - 170 >> 1;
        drawSlotFrame(g, listX, 82, 170, 172);
        drawImageBox(g, panelBackground, promptX, 260, 170, 28, COLOR_BEIGE_DARK);
        int baseX = listX + 65;
        int rowX = baseX - 21;

        for(int i = 0; i < pageItems.length; ++i) {
            if (pageItems != null && pageItems[i] != null) {
                GameView.drawRegionAnchored(rowIconSheet, 0, slotId * 13, rowIconSheet.getWidth(), 13, GameView.flipBits(false, false), rowX, i * 29 + 99 + 10, 3);
                if (i != scrollOffset) {
                    g.setColor(COLOR_BROWN);
                } else {
                    g.setColor(0xff1f1f);
                }

                GameView.drawTextAnchored(pageItems[i], baseX + 34, i * 29 + 99 + 10, 3);
            }
        }

        drawScrollingText(g, prompt, promptX, 260, 170, 28);
    }

    /**
     * Equipment slot page with a three-row candidate list over it; highlight marks the slot row
     * and page is the selected candidate.
     */
    private static void drawPartyPage(Graphics g, Hero hero, String[] hints, int highlight, String[] items, int page) {
        drawSelectPage(g, hero, hints, null, highlight);
        drawSelectList(g, sliceNames(3, page, items), scrollOffset);
    }

    /**
     * Hero card, the hints list with row start highlighted and, when options are given,
     * options[start] as the scrolling prompt. The arrow shows until start reaches the last hint
     * row.
     */
    private static void drawSelectPage(Graphics g, Hero hero, String[] hints, String[] options, int start) {
        drawFooter(g);
        drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        drawHeroFace(g, hero);
        if (options != null) {
            drawNamedList(g, hints, options[start], start);
        } else {
            drawNamedList(g, hints, null, start);
        }

        drawCursorIcon(g, start != hints.length - 1, true, false);
        if (partyMembers.length > 1) {
            drawDecor(g);
        }

    }

    /**
     * Battle status bar for a unit. Heroes use buttonImages at their own id, units whose id is in
     * GameMain.itemIdsA use entry 5 and others entry 4. Heroes also get health and energy gauges,
     * a morale badge and a face icon; other units show only health, 9 px lower.
     */
    public static void drawPortrait(Graphics g, Combatant combatant) {
        Image portrait = null;
        if (combatant instanceof Hero) {
            portrait = buttonImages[combatant.id];
        } else if (MathUtil.contains(combatant.id, GameMain.itemIdsA)) {
            portrait = buttonImages[5];
        } else {
            portrait = buttonImages[4];
        }

        GameView.drawRegionAnchored(statusBarImage, 0, 0, statusBarImage.getWidth(), statusBarImage.getHeight(), GameView.flipBits(false, false), 0, GameView.getScreenHeight(), 36);
        GameView.drawRegionAnchored(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), GameView.flipBits(false, false), 0, GameView.getScreenHeight(), 36);
        int barEndX = GameView.getScreenWidth();
        int barY = GameView.getScreenHeight() - 66;
        // Example: a 240 px screen and a 200 px bar give 22 + 195 - 47 = 170 as the gauge x.
        int x = (barEndX - statusBarImage.getWidth() + 5 >> 1) + statusBarImage.getWidth() - 5 - 47;
        int y = barY + 13;
        if (combatant instanceof Hero) {
            Hero leader = (Hero)combatant;
            drawGauges(g, new int[]{leader.curHp, leader.maxHp, leader.currentEnergy, leader.maxEnergy}, x, y);
            String morale = Integer.toString(leader.currentMorale);
            x = GameView.getScreenWidth() - (badgeBase.getWidth() >> 1);
            y = badgeBase.getHeight() >> 1;
            GameView.drawRegionAnchored(badgeBase, 0, 0, badgeBase.getWidth(), badgeBase.getHeight(), GameView.flipBits(false, false), x, y, 3);
            // The full badge is overlaid once morale reaches its maximum.
            if (leader.currentMorale >= leader.maxMorale) {
                GameView.drawRegionAnchored(badgeFull, 0, 0, badgeFull.getWidth(), badgeFull.getHeight(), GameView.flipBits(false, false), x, y, 3);
            }

            // Passing the last digit index as slots ends the number just left of the screen's
            // right edge.
            drawDigits(g, moraleDigits, morale, GameView.getScreenWidth(), 28, morale.length() - 1);
            int frame = leader.id;
            // the icon sheet holds four stacked frames, one per hero
            GameView.drawRegionAnchored(iconSheet, 0, (iconSheet.getHeight() >> 2) * frame, iconSheet.getWidth(), iconSheet.getHeight() >> 2, GameView.flipBits(false, false), 8, 25, 6);
        } else {
            drawGauges(g, new int[]{combatant.curHp, combatant.maxHp}, x, y + 9);
        }

    }

    public static void drawEmptyPanel(Graphics g, Stage stage, int color) {
    }

    /**
     * Draws at most one arrow: the flipped one when showUp is true, otherwise the plain one when
     * showDown is true. wide picks positions for the 200 px list panels, the other case those of
     * the 170 px panels.
     */
    public static void drawCursorIcon(Graphics g, boolean showUp, boolean showDown, boolean wide) {
        int innerWidth = 180;
        int innerHeight = 210;
        int leftX;
        int leftY;
        if (wide) {
            leftX = 180;
            leftY = 100;
            innerHeight = 192;
        } else {
            innerWidth = 176;
            leftX = 176;
            leftY = 122;
        }

        if (showUp) {
            GameView.drawRegionAnchored(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), GameView.flipBits(false, true), innerWidth, innerHeight, 3);
        } else if (showDown) {
            GameView.drawRegionAnchored(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), GameView.flipBits(false, false), leftX, leftY, 3);
        }

    }

    /**
     * Health bar and, when data has four entries, an energy bar 13 px below. Each fill is two
     * one-pixel lines in a barColors pair, value * 53 / max long. Example: 50 of 200 health fills
     * 13 px. Zero values draw no fill, and the numbers are placed with the slash near x + 25.
     */
    public static void drawStatBars(Graphics g, int[] data, int x, int y) {
        int pw = (GameView.getScreenWidth() - 171) / 4;
        int py = y + 8;
        int gap = 13;
        StringBuffer sb = new StringBuffer();
        int hp = data[0];
        int maxHp = data[1];
        int energy = 0;
        int maxEnergy = 0;
        if (data.length > 2) {
            energy = data[2];
            maxEnergy = data[3];
        }

        int len;
        int fillX;
        if (hp > 0) {
            len = hp * 53 / maxHp;
            fillX = x + 1;
            int lineY = py + 1;
            g.setColor(barColors[0]);
            g.drawLine(fillX, lineY, x + len, lineY);
            ++lineY;
            g.setColor(barColors[1]);
            g.drawLine(fillX, lineY, x + len, lineY);
        }

        if (energy > 0 && data.length > 2) {
            len = energy * 53 / maxEnergy;
            fillX = x + 1;
            int lineY = py + gap + 1;
            g.setColor(barColors[2]);
            g.drawLine(fillX, lineY, x + len, lineY);
            ++lineY;
            g.setColor(barColors[3]);
            g.drawLine(fillX, lineY, x + len, lineY);
        }

        drawBorderRect(g, x + 0, py, 55, 4, 2497821, 1);
        if (data.length > 2) {
            drawBorderRect(g, x + 0, py + gap, 55, 4, 2497821, 1);
        }

        sb.delete(0, sb.length());
        sb.append(hp);
        len = sb.length();
        sb.append("/");
        sb.append(maxHp);
        drawDigits(g, digitImage, sb.toString(), x + 27 + 0, y, len - 1);
        if (data.length > 2) {
            sb.delete(0, sb.length());
            sb.append(energy);
            len = sb.length();
            sb.append("/").append(maxEnergy);
            drawDigits(g, digitImage, sb.toString(), x + 27 + 0, y + gap, len - 1);
        }

        x += pw;
    }

    /**
     * Party bars in the bottom band: each entry gets an icon, health text and bar, then energy
     * text and bar. Outer frames are 53 px; the darker fill is value * 51 / max and the brighter
     * inner line value * 49 / max, each capped. Example: 30 of 60 health gives 25 and 24 px.
     */
    private static void drawDoubleBars(Graphics g, Image[] icons, Image bar, int[][] values, int y) {
        int spacing = GameView.getScreenWidth() / 3;
        int py = y + 12;
        int digitsY = icons[0].getHeight() + py + 1;

        for(int i = 0; i < values.length; ++i) {
            // The screen is split into thirds and x is the centre of column i; barX = centre - 26
            // centres the 53 px frame on it.
            int x = spacing * i + (spacing >> 1);
            GameView.drawRegionAnchored(icons[i], 0, 0, icons[i].getWidth(), icons[i].getHeight(), GameView.flipBits(false, false), x, py, 17);
            // Negative values are treated as zero so widths never go below zero.
            int hp = values[i][0] > 0 ? values[i][0] : 0;
            int maxHp = values[i][1] > 0 ? values[i][1] : 0;
            int energy = values[i][2] > 0 ? values[i][2] : 0;
            int maxEnergy = values[i][3] > 0 ? values[i][3] : 0;
            int barX = 0 + spacing * i + (spacing >> 1) - 26;
            StringBuffer sb = new StringBuffer();
            sb.delete(0, sb.length());
            sb.append(hp);
            int endIdx = sb.length() - 1;
            sb.append("/");
            sb.append(maxHp);
            drawDigits(g, digitImage, sb.toString(), x, digitsY, endIdx);
            int barY = digitsY + 7;
            drawBorderRect(g, barX, barY, 53, 6, 5058064, 1);
            int innerWidth;
            if (hp > 0) {
                innerWidth = hp * 51 / maxHp;
                innerWidth = innerWidth > 51 ? 51 : innerWidth;
                g.setColor(8268036);
                g.fillRect(barX + 1, barY + 1, innerWidth, 4);
                innerWidth = hp * 49 / maxHp;
                innerWidth = innerWidth > 49 ? 49 : innerWidth;
                g.setColor(11483398);
                g.fillRect(barX + 2, barY + 2, innerWidth, 2);
            }

            int textY = digitsY + 13;
            sb.delete(0, sb.length());
            sb.append(energy);
            endIdx = sb.length() - 1;
            sb.append("/").append(maxEnergy);
            drawDigits(g, digitImage, sb.toString(), x, textY, endIdx);
            barY = textY + 7;
            barX = 0 + spacing * i + (spacing >> 1) - 26;
            drawBorderRect(g, barX, barY, 53, 6, 5058064, 1);
            if (energy > 0) {
                innerWidth = energy * 51 / maxEnergy;
                innerWidth = innerWidth > 51 ? 51 : innerWidth;
                g.setColor(803535);
                g.fillRect(barX + 1, barY + 1, innerWidth, 4);
                innerWidth = energy * 49 / maxEnergy;
                innerWidth = innerWidth > 49 ? 49 : innerWidth;
                g.setColor(2317295);
                g.fillRect(barX + 2, barY + 2, innerWidth, 2);
            }
        }

    }

    /**
     * 83 by 94 box centred 10 px above the middle; x0 and y0 move to the text origin, rows are 21
     * px apart and the selected row is red.
     */
    public static void drawSimpleList(Graphics g, String[] names, int selected) {
        int x0 = GameView.getScreenWidth() - 83 >> 1;
        int y0 = (GameView.getScreenHeight() - 94 >> 1) - 10;
        x0 += 41;
        y0 += 17;
        drawPanelImage(g, panelBackground, x0 - 41, y0 - 17, 83, 94);

        for(int i = 0; i < names.length; ++i) {
            if (selected != i) {
                g.setColor(COLOR_BROWN);
            } else {
                g.setColor(0xff1f1f);
            }

            if (names[i] != null) {
                GameView.drawTextAnchored(names[i], x0, y0 + 10 + i * 21, 3);
            }
        }

    }

    /**
     * Battle picker box 120 by 103: three-line border, tiled grey backdrop and a 20 px footer
     * showing amount with a unit word chosen by type 0 to 3; other types show only the number. The
     * selected label gets a grey band behind it.
     */
    public static void drawStatusMenu(Graphics g, String[] labels, int selected, int amount, int type, boolean useAlpha, boolean useGradient) {
        int x0 = GameView.getScreenWidth() - 120 >> 1;
        int y0 = (GameView.getScreenHeight() - 102 >> 1) - 20;
        // x0 is replaced by the screen middle, where the labels are centred.
        x0 = GameView.getScreenWidth() >> 1;
        y0 += 10;
        int px = GameView.getScreenWidth() - 120 >> 1;
        int py = (GameView.getScreenHeight() - 103 >> 1) - 20;
        drawBorderRect(g, px, py, 120, 103, 8611394, 1);
        drawBorderRect(g, px + 1, py + 1, 118, 101, 8611394, 0);
        drawBorderRect(g, px + 1, py + 1, 118, 101, 4864032, 1);
        g.setColor(4864032);
        px += 2;
        int leftY = py + 103 - 20 - 2;
        drawTiledImage(g, dialogPortrait, px, py + 2, 116, 79);
        drawTiledImage(g, bottomBarButtonGray, px, leftY, 116, 20);
        GameView.drawRegionAnchored(dialogFrameImage, 0, 0, dialogFrameImage.getWidth(), dialogFrameImage.getHeight(), GameView.flipBits(false, false), px - 2, py, 20);
        GameView.drawRegionAnchored(cornerIcon, 0, 0, cornerIcon.getWidth(), cornerIcon.getHeight(), GameView.flipBits(false, false), px + 120 - 2 - cornerIcon.getWidth(), py, 12);

        for(int i = 0; i < labels.length; ++i) {
            if (i != selected) {
                g.setColor(COLOR_TAN);
            } else {
                g.setColor(COLOR_ORANGE);
            }

            if (labels[i] != null) {
                if (i == selected) {
                    drawTiledImage(g, bottomBarButtonGray, px, y0 + i * 21, 116, 20);
                }

                GameView.drawTextAnchored(labels[i], x0, i * 21 + y0 + 10, 3);
            }
        }

        StringBuffer amountText = new StringBuffer();
        amountText.append(amount);
        amountText.append(" ");
        switch (type) {
            case 0:
                amountText.append("精气");
                break;
            case 1:
                amountText.append(" 两");
                break;
            case 2:
                amountText.append("个");
                break;
            case 3:
                amountText.append("怒气");
        }

        g.setColor(COLOR_TAN);
        GameView.drawTextCentered(amountText.toString(), px, leftY, 116, 20);
    }

    /**
     * Rows are 29 px apart from y 99. Row i uses band i of rowIconSheet (13 px each), so names may
     * hold only as many rows as the sheet has bands.
     */
    public static void drawNamedList(Graphics g, String[] names, String prompt, int selected) {
        int innerWidth = 170;
        int innerHeight = 172;
        int x0 = GameView.getScreenWidth() - innerWidth >> 1;
        int y0 = 82;
        int promptWidth = 170;
        int promptHeight = 28;
        int promptX = GameView.getScreenWidth() - promptWidth >> 1;
        int promptY = 260;
        drawSlotFrame(g, x0, y0, innerWidth, innerHeight);
        drawImageBox(g, panelBackground, promptX, promptY, promptWidth, promptHeight, COLOR_BEIGE_DARK);
        int spacing = 29;
        int nameX = x0 + 65;
        int iconX = nameX - 21;
        int baseY = y0 + 17;

        for(int i = 0; i < names.length; ++i) {
            GameView.drawRegionAnchored(rowIconSheet, 0, i * 13, rowIconSheet.getWidth(), 13, GameView.flipBits(false, false), iconX, i * spacing + baseY + 10, 3);
            if (i != selected) {
                g.setColor(COLOR_BROWN);
            } else {
                g.setColor(0xff1f1f);
            }

            if (names != null && names[i] != null) {
                GameView.drawTextAnchored(names[i], nameX + 34, baseY + i * spacing + 10, 3);
            }
        }

        drawScrollingText(g, prompt, promptX, promptY, promptWidth, promptHeight);
    }

    /**
     * Large list panel: with names, rows 30 px apart all using icon band rowOffset, the prompt
     * below and one scroll arrow; without names, the empty message in the middle. selected is a
     * position in the visible window, not a list index.
     */
    public static void drawItemFooterList(Graphics g, String[] names, String prompt, int selected, boolean showUp, boolean showDown, int rowOffset) {
        int innerWidth = 200;
        int innerHeight = 214;
        int x0 = GameView.getScreenWidth() - innerWidth >> 1;
        int y0 = 40;
        int promptWidth = 200;
        int promptHeight = 28;
        int promptX = GameView.getScreenWidth() - promptWidth >> 1;
        int promptY = 260;
        drawSlotFrame(g, x0, y0, innerWidth, innerHeight);
        drawImageBox(g, panelBackground, promptX, promptY, promptWidth, promptHeight, COLOR_BEIGE_DARK);
        if (names != null && names.length > 0) {
            int spacing = 30;
            int baseY = y0 + 19;
            int nameX = x0 + 65;
            int iconX = nameX - 21;

            for(int i = 0; i < names.length; ++i) {
                int textY = i * spacing + baseY + 10;
                if (i != selected) {
                    g.setColor(COLOR_BROWN);
                } else {
                    g.setColor(0xff1f1f);
                }

                if (names != null && names[i] != null) {
                    GameView.drawRegionAnchored(rowIconSheet, 0, rowOffset * 13, rowIconSheet.getWidth(), 13, GameView.flipBits(false, false), iconX, textY, 3);
                    GameView.drawTextAnchored(names[i], nameX + 34, i * spacing + baseY + 10, 3);
                }
            }

            drawScrollingText(g, prompt, promptX, promptY, promptWidth, promptHeight);
            drawCursorIcon(g, showUp, showDown, true);
        } else {
            g.setColor(COLOR_BROWN);
            GameView.drawTextAnchored("没有任何物品", x0 + (innerWidth >> 1), y0 + (innerHeight >> 1), 3);
        }

    }

    /**
     * Status page body: one stat icon and number per text line, 26 px apart from y 147, with icons
     * taken from 11 px bands starting at the second band; then health and energy bars at (126,
     * 111) and a gauge frame picked by the first hero's perLevelPoints.
     */
    public static void drawTeamSummary(Graphics g, String[] leaderLines, int[] barData) {
        int innerWidth = 170;
        int innerHeight = 203;
        int x0 = GameView.getScreenWidth() - innerWidth >> 1;
        int y0 = 82;
        drawSlotFrame(g, x0, y0, innerWidth, innerHeight);
        int spacing = 26;
        int iconSegment = 11;
        int lastRight = 0;

        for(int i = 0; i < leaderLines.length; ++i) {
            GameView.drawRegionAnchored(statIcons, 0, iconSegment, statIcons.getWidth(), 11, GameView.flipBits(false, false), lastRight + 91, i * spacing + 147, 17);
            drawNumberCentered(g, leaderLines[i], 152, i * spacing + 147);
            iconSegment += 11;
            lastRight = -lastRight;
        }

        drawStatBars(g, barData, 93 + 33, 36 + 75);
        // the gauge sheet holds six stacked frames
        int segment = gaugeFrames.getHeight() / 6;
        // perLevelPoints selects one of six equal bands, so it must be 0 to 5.
        int py = partyMembers[0].perLevelPoints * segment;
        GameView.drawRegionAnchored(gaugeFrames, 0, py, gaugeFrames.getWidth(), segment, GameView.flipBits(false, false), 90, 116, 17);
    }

    /**
     * Deployment screen: four fixed name and state boxes 49 px apart, filled with as many heroes
     * as given. Each row shows name, level and one of two state words by isLeader, and the row at
     * selected is red.
     */
    private static void drawTeamList(Graphics g, Hero[] heroes, int selected) {
        int cellWidth = 59;
        int levelWidth = 42;
        int cellHeight = 26;
        drawFooter(g);
        drawTitle(g, "队列");
        drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        int x0 = GameView.getScreenWidth() - 200 >> 1;
        int y0 = 40;
        int fw = 200;
        int fh = 244;
        drawSlotFrame(g, x0, y0, fw, fh);
        x0 += 30;
        int col1 = x0 + cellWidth + levelWidth;
        int col2 = x0 + cellWidth;
        int cellPadding = col1 - col2;

        int row;
        int color;
        for(row = 0; row < 4; ++row) {
            drawFramedImage(g, panelImage, x0, y0 + 40 + row * (cellHeight + 23), cellWidth, cellHeight);
            drawFramedImage(g, panelImage, col1, y0 + 40 + row * (cellHeight + 23), levelWidth, cellHeight);
        }

        for(row = 0; row < heroes.length; ++row) {
            color = row == selected ? COLOR_RED : COLOR_BROWN;
            drawCenteredText(g, heroes[row].name, x0, y0 + 40 + row * (cellHeight + 23), cellWidth, cellHeight, color);
            drawCenteredText(g, heroes[row].level + "级", col2, y0 + 40 + row * (cellHeight + 23), cellPadding, cellHeight, 16770218);
            if (heroes[row].isLeader) {
                if (row == 0) {
                    drawCenteredText(g, "出队", col1, y0 + 40 + row * (cellHeight + 23), levelWidth, cellHeight, color);
                } else {
                    drawCenteredText(g, "出队", col1, y0 + 40 + row * (cellHeight + 23), levelWidth, cellHeight, color);
                }
            } else {
                drawCenteredText(g, "入队", col1, y0 + 40 + row * (cellHeight + 23), levelWidth, cellHeight, color);
            }
        }

    }

    /**
     * Points the battle cursor effects at command row: the attack effect goes to that row on the
     * right, and the explosion effect to left slot 1 for row 5 or slot 0 otherwise. runBattleMenu
     * repeats this placement when the selection changes.
     */
    private static void applyTeamState(BattleScene scene, int row) {
        skipFrame(0, 0, scene);
        scene.drawCommandName = true;
        if (scene.attackEffect != null) {
            scene.placeSpriteRight(scene.attackEffect, row, 1);
        }

        if (scene.explosionEffect != null) {
            if (row == 5) {
                scene.placeSpriteLeft(scene.explosionEffect, 1, 2);
            } else {
                scene.placeSpriteLeft(scene.explosionEffect, 0, 2);
            }
        }

        setStatusMessage(null);
    }

    /**
     * Shows text one '|'-separated line at a time in a centred notice. With fps other than -1 a
     * line advances after fps frames; the action key advances at once. Returns after the last
     * line, or at once for null or empty text. Example: three lines at fps 20 stay about 60
     * frames.
     */
    public static void showScrollText(String text, int startX, int fps, boolean autoScroll) {
        if (text != null && !"".equals(text)) {
            int frame = 0;
            String[] lines = MathUtil.wrapText(text, '|', GameView.getScreenWidth() - 36);
            int line = 0;

            while(true) {
                Graphics g = GameMain.beginFrame();
                // a limit of -1 waits for a key press before showing the next line
                if (fps != -1 && frame >= fps) {
                    ++line;
                    if (line >= lines.length) {
                        return;
                    }

                    frame = 0;
                }

                if (GameView.isActionPressed()) {
                    ++line;
                    if (line >= lines.length) {
                        return;
                    }

                    frame = 0;
                }

                drawNotice(g, lines[line]);
                ++frame;
                GameMain.endFrame();
            }
        }
    }

    /**
     * Same line stepping as showScrollText, but a pointer event also advances, and the stage keeps
     * updating and drawing behind a subtitle panel.
     */
    public static void showScrollTextWith(String text, int startX, int fps, boolean autoScroll, Stage background) {
        if (text != null && !"".equals(text)) {
            int frame = 0;
            String[] lines = MathUtil.wrapText(text, '|', GameView.getScreenWidth() - 36);
            int line = 0;

            while(true) {
                Graphics g = GameMain.beginFrame();
                if (fps != -1 && frame >= fps) {
                    ++line;
                    if (line >= lines.length) {
                        return;
                    }

                    frame = 0;
                }

                if (GameView.isActionPressed() || GameView.hasPointer()) {
                    ++line;
                    if (line >= lines.length) {
                        return;
                    }

                    frame = 0;
                }

                background.updateSprites();
                background.renderFrame(g);
                drawSubtitle(g, lines[line]);
                ++frame;
                GameMain.endFrame();
            }
        }
    }

    /**
     * Party menu loop. The first activeCount units become partyMembers, and each submenu runs
     * between loadMenuRowImages and releaseMenuRowImages so its images exist only while it is
     * open. The header is redrawn over the stage every frame through GameView.getGraphics.
     */
    public static void runMenuLoop(Stage background) {
        partyMembers = new Hero[GameMain.ownTeam.activeCount];

        for(int i = 0; i < partyMembers.length; ++i) {
            partyMembers[i] = (Hero) GameMain.ownTeam.units[i];
        }

        boolean running = true;

        int selected;
        for(selected = 0; running; GameMain.endFrame()) {
            Graphics g = GameMain.beginFrame();

            if (GameView.isPrevPressed()) {
                running = false;
            } else if (GameView.isPressed(17)) {
                selected = stepIndex(selected, attributeNames.length, true);
            } else if (GameView.isActionPressed()) {
                loadMenuRowImages();
                switch (selected) {
                    case 0:
                        runAttributeMenu();
                        break;
                    case 1:
                        runSlotScreen(0);
                        break;
                    case 2:
                        runSlotScreen(1);
                        break;
                    case 3:
                        runDeployMenu();
                }

                releaseMenuRowImages();
            }

            drawHeaderMenu(background, GameView.getGraphics(), selected);
        }

        // Cleared so the next run builds the party list from the team again.
        partyMembers = null;
    }

    /**
     * Resets the weather area to the stage view and allocates seven shorts per particle. Modes 0
     * and 1, the two that updateParticles handles, use 10 particles; other modes keep
     * particleCount from before.
     */
    private static void initState(Stage background, int mode) {
        menuMode = (short)mode;
        stepCounter = 0;
        originX = 0;
        originY = 0;
        areaWidth = (short)background.viewWidth;
        areaHeight = (short)background.viewHeight;
        switch (mode) {
            case 0:
            case 1:
                particleCount = 10;
                break;
        }

        cellGrid = new short[particleCount][7];
    }

    /**
     * Small vertical menu over the stage: one 42 by 29 button per attributeNames entry, 33 px
     * apart, with selected in red.
     */
    public static void drawHeaderMenu(Stage background, Graphics g, int selected) {
        int innerWidth = 82;
        int innerHeight = 162;
        int x0 = GameView.getScreenWidth() - innerWidth >> 1;
        int y0 = GameView.getScreenHeight() - innerHeight >> 1;
        int itemY = y0 + 17;
        int px = GameView.getScreenWidth() - 42 >> 1;
        background.renderFrame(g);
        drawTiledImage(g, dialogSprite, x0, y0 - 5, innerWidth, innerHeight);
        drawFrameWithCorners(g, x0, y0 - 5, innerWidth, innerHeight);
        int spacing = 33;

        for(int i = 0; i < attributeNames.length; ++i) {
            drawFramedImage(g, panelImage, px, itemY + i * spacing, 42, 29);
            if (i != selected) {
                g.setColor(COLOR_BROWN);
            } else {
                g.setColor(0xff1f1f);
            }

            GameView.drawTextAnchored(attributeNames[i], px + 21, i * spacing + itemY + 14, 3);
        }

    }

// Game screens: typed text, cutscenes, item and skill pickers and the battle command menu.
    public static int textColor = 0;
    public static int widthLeft = 0;
    public static int heightLeft = 0;
    private static int stripOffset = 0;

    /**
     * Typewriter text in an area: each character is revealed in three growing clip steps with a
     * flush after each, then a 120 ms pause. direction 0 fills rows left to right; otherwise
     * columns run top to bottom, from the right edge leftward. A full area waits for a key,
     * redraws the stage and starts over; the call blocks until a final key press.
     */
    public static void drawTypedText(Stage stage, Graphics g, String str, int direction, int spacing, int startX, int startY, int areaWidth, int areaHeight, int charWidth, int charHeight) {
        if (str != null) {
        textColor = 0;
        widthLeft = areaWidth;
        heightLeft = areaHeight;
        int x = direction == 1 ? startX + areaWidth - charWidth : startX;
        int y = startY;
        for (int i = 0; i < str.length(); ++ i) {
            // Markup is consumed here: '|' forces the next character onto a new row or column and
            // '#RRGGBB' sets textColor.
            int tagLength = parseColorTag(str, direction, charWidth, charHeight, i);
            if (tagLength != 0) {
            // The loop's own ++i covers one character, so only length - 1 more are skipped; a
            // colour tag skips 6 more.
            tagLength--;
            i += tagLength;
            } else {
            if (direction == 0) {
                // Not enough width left for a character: move down one row and restart at the left
                // edge.
                if (widthLeft < charWidth) {
                heightLeft -= charHeight;
                widthLeft = areaWidth;
                y += charHeight;
                x = startX;
                }
                // No room for another row: show what is there, wait for a key, clear by redrawing
                // the stage and restart at the top-left.
                if (heightLeft < charHeight) {
                GameView.flush();
                GameMain.waitForInput();
                stage.renderFrame(g);
                heightLeft = areaHeight;
                widthLeft = areaWidth;
                y = startY;
                x = startX;
                }
            } else {
                if (heightLeft < charHeight) {
                widthLeft -= charWidth;
                heightLeft = areaHeight;
                x -= charWidth;
                y = startY;
                }
                if (widthLeft < charWidth) {
                GameView.flush();
                GameMain.waitForInput();
                stage.renderFrame(g);
                heightLeft = areaHeight;
                widthLeft = areaWidth;
                x = (startX + areaWidth) - charWidth;
                y = startY;
                }
            }
            // Clips of (w + 2) / 3, (w + 2) / 2 and w + 2 px reveal the glyph in three steps; with
            // charWidth 13 these are 5, 7 and 15 px.
            for (int j = 3; j > 0; j --) {
                GameView.saveAndSetClip(g, x, y, (charWidth + 2) / j, (charHeight + 2) / j);
                g.setColor(textColor);
                g.drawChar(str.charAt(i), x, y, 0);
                GameView.restoreClip(g);
                GameView.flush();
            }
            GameMain.sleepMillis(120L);
            if (direction == 0) {
                x += charWidth;
                widthLeft -= charWidth;
            } else {
                y += charHeight;
                heightLeft -= charHeight;
            }
            }
        }
        GameView.flush();
        GameMain.waitForInput();
        }
    }

    /**
     * Detail view of an unlocked catalogue entry. Mode 3 loads an animated sprite from item.path,
     * other modes item.path plus ".png" as a still image. Title and text come from row item.rangeY
     * of the primary string table; action or back closes it.
     */
    private static void showItemPanel(Frame item, int mode) {
        Image image = null;
        boolean run = true;
        Sprite anim;
        if (mode == 3) {
        anim = new Sprite("/" + item.path, 0, true);
        anim.enabled = true;
        anim.looping = true;
        } else {
        image = MathUtil.loadImage("/" + item.path + ".png");
        anim = null;
        }
        String detail = FrameDataLoader.primaryStringRows[item.rangeY][1];
        String title = FrameDataLoader.primaryStringRows[item.rangeY][0];
        while(run) {
        Graphics g = GameMain.beginFrame();
        if (GameView.isActionPressed() || GameView.isPrevPressed()) {
            run = false;
        }
        drawDetailScreen(g, title, detail, anim, image);
        GameMain.endFrame();
        }
    }

    /**
     * Digits centred on x with their bottoms at y: style 0 uses iconRight cells 14 by 17, style 1
     * iconLeft cells 19 by 26. Styles 2 and 3 ignore digits and draw the right or left half of
     * bufferIcon. The source x is width * digit + offset, which skips the first cell of each
     * sheet.
     */
    public static void drawNumberRow(short x, int y, short[] digits, int style) {
        int width, height, offset;
        Image source;
        switch (style) {
        case 0:
            source = iconRight;
            height = 17;
            offset = 14;
            width = 14;
            break;
        case 1:
            source = iconLeft;
            height = 26;
            offset = 19;
            width = 19;
            break;
        default:
            source = null;
            width = offset = height = 0;
            break;
        }
        switch (style) {
        case 2:
            GameView.drawRegionAnchored(bufferIcon, bufferIcon.getWidth() >> 1, 0, bufferIcon.getWidth() >> 1, bufferIcon.getHeight(), GameView.flipBits(false, false), x, y, 3);
            break;
        case 3:
            GameView.drawRegionAnchored(bufferIcon, 0, 0, bufferIcon.getWidth() >> 1, bufferIcon.getHeight(), GameView.flipBits(false, false), x, y, 3);
            break;
        default:
            // Centres a run of n cells: three digits 14 px wide start at x - 14 - 7 = x - 21.
            int startX = x - digits.length / 2 * width - digits.length % 2 * width / 2;
            for (int i = 0; i < digits.length; i ++) {
            GameView.drawRegionAnchored(source, (width * digits[i]) + offset, 0, width, height, 0, startX + (width * i), y - height, 0);
            }
            break;
        }
    }

    /**
     * Music playback sequence. It asks whether to play (back returns at once), then runs over the
     * animated title background: frames from last to first, a loop until back, frames first to
     * last, and a last pass with the menu beam. Sound is forced on with track 4 and restored
     * afterwards; frames step by spacing, each held slowMax frames.
     */
    private static void playCutscene(Image[] frames, int spacing, int slowMax, Image bgTop, Image bgMid, Image bgBottom, Image bgRepeat, Sprite[] sprites, int[][] motion, int spriteScale, int[][] spriteOffsets, Image bridge, int bridgeY, Image panelL, Image panelR, Image panelC, int anchorY, int effectIndex) {
        // These calls run before the prompt, so they take effect even when the player backs out.
        GameMain.hasRecord();
        GameMain.progressFlag = true;
        GameMain.writeRecord(1, 0);
        String[] lines = MathUtil.splitLines("是否收听七界传说主题音乐", '|', GameView.getScreenWidth() - 20);
        boolean running = true;
        while (running) {
        Graphics g = GameMain.beginFrame();
        if (GameView.isActionPressed()) {
            running = false;
        } else if (GameView.isPrevPressed()) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
        g.setColor(16777215);
        for (int d = 0; d < lines.length; d ++) {
            GameView.drawTextAnchored(lines[d], GameView.getScreenWidth() >> 1, ((GameView.getScreenHeight() >> 1) - 15) + (d * 20), 3);
        }
        drawConfirmCancel(g, 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight(), 5);
        GameMain.endFrame();
        }
        running = true;
        // Dust flakes need flakeStates, which allocFlakeStates fills here and freeFlakeStates
        // clears after the loop.
        Image dustImage = MathUtil.loadImage("/u_lizi.png");
        allocFlakeStates();
        MathUtil.resetAudio();
        // The player's sound setting and track are saved so they come back afterwards.
        boolean wasSoundEnabled = MathUtil.soundEnabled;
        int oldTrack = MathUtil.musicTrack;
        MathUtil.soundEnabled = true;
        MathUtil.setMusic(4, true);
        for (int f = frames.length - 1; f >= 0; f -= spacing) {
        for (int a = slowMax; a > 0; a --) {
            Graphics g = GameMain.beginFrame();
            if (bgTop != null) {
            // stripOffset is static, so the scroll position carries over between cutscenes.
            stripOffset = drawScrollingStrip(g, bgTop, bgMid, bgBottom, bgRepeat, stripOffset);
            for (int p = 0; p < sprites.length; p ++) {
                sprites[p].draw(g, 0, 0);
                sprites[p].advanceFrame();
                sprites[p].posX += motion[p][0];
                sprites[p].posY += motion[p][1];
                // Once the second sprite has moved left of spriteScale, every sprite is put back
                // at its start from spriteOffsets, so the walk repeats.
                if (sprites[1].posX < spriteScale) {
                for (int l = 0; l < sprites.length; l ++) {
                    sprites[l].placeAt(l, true, false, true, false, spriteOffsets[l][0], spriteOffsets[l][1]);
                }
                }
            }
            drawBackdrop(g, bgTop, bgMid, bgBottom, bgRepeat);
            GameView.drawRegionAnchored(bridge, 0, 0, bridge.getWidth(), bridge.getHeight(), GameView.flipBits(false, false), GameView.getScreenWidth() >> 1, bridgeY, 17);
            } else {
            GameView.drawAnchored(bridge, 0, 0, 20);
            }
            drawFlakes(g, dustImage);
            drawTiledImage(g, frames[f], 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
            GameMain.endFrame();
        }
        }
        while (running) {
        Graphics g = GameMain.beginFrame();
        if (bgTop != null) {
            stripOffset = drawScrollingStrip(g, bgTop, bgMid, bgBottom, bgRepeat, stripOffset);
            for (int p = 0; p < sprites.length; p ++) {
            sprites[p].draw(g, 0, 0);
            sprites[p].advanceFrame();
            sprites[p].posX += motion[p][0];
            sprites[p].posY += motion[p][1];
            if (sprites[1].posX < spriteScale) {
                for (int q = 0; q < sprites.length; q ++) {
                sprites[q].placeAt(q, true, false, true, false, spriteOffsets[q][0], spriteOffsets[q][1]);
                }
            }
            }
            drawBackdrop(g, bgTop, bgMid, bgBottom, bgRepeat);
            GameView.drawRegionAnchored(bridge, 0, 0, bridge.getWidth(), bridge.getHeight(), GameView.flipBits(false, false), GameView.getScreenWidth() >> 1, bridgeY, 17);
        } else {
            GameView.drawAnchored(bridge, 0, 0, 20);
        }
        drawFlakes(g, dustImage);
        g.setColor(16711680);
        if (GameView.isAltLayout()) {
            GameView.drawTextAnchored("返回", 5, GameView.getScreenHeight() - 5, 36);
        } else {
            GameView.drawTextAnchored("返回", GameView.getScreenWidth() - 5, GameView.getScreenHeight() - 5, 40);
        }
        if (GameView.isPrevPressed()) {
            running = false;
        }
        GameMain.endFrame();
        }
        for (int f = 0; f < frames.length; f += spacing) {
        for (int a = slowMax; a > 0; a --) {
            Graphics g = GameMain.beginFrame();
            if (bgTop != null) {
            stripOffset = drawScrollingStrip(g, bgTop, bgMid, bgBottom, bgRepeat, stripOffset);
            for (int p = 0; p < sprites.length; p ++) {
                sprites[p].draw(g, 0, 0);
                sprites[p].advanceFrame();
                sprites[p].posX += motion[p][0];
                sprites[p].posY += motion[p][1];
                if (sprites[1].posX < spriteScale) {
                for (int l = 0; l < sprites.length; l ++) {
                    sprites[l].placeAt(l, true, false, true, false, spriteOffsets[l][0], spriteOffsets[l][1]);
                }
                }
            }
            drawBackdrop(g, bgTop, bgMid, bgBottom, bgRepeat);
            GameView.drawRegionAnchored(bridge, 0, 0, bridge.getWidth(), bridge.getHeight(), GameView.flipBits(false, false), GameView.getScreenWidth() >> 1, bridgeY, 17);
            } else {
            GameView.drawAnchored(bridge, 0, 0, 20);
            }
            drawFlakes(g, dustImage);
            drawTiledImage(g, frames[f], 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
            GameMain.endFrame();
        }
        }
        // Audio goes back to the saved setting before the last pass; the old track restarts only
        // when sound was enabled.
        MathUtil.resetAudio();
        MathUtil.soundEnabled = wasSoundEnabled;
        if (MathUtil.soundEnabled) {
        MathUtil.setMusic(oldTrack, true);
        }
        freeFlakeStates();
        GameView.resetKeys();
        for (int f = frames.length - 1; f >= 0; f -= spacing) {
        for (int a = slowMax; a > 0; a --) {
            Graphics g = GameMain.beginFrame();
            if (bgTop != null) {
            stripOffset = drawScrollingStrip(g, bgTop, bgMid, bgBottom, bgRepeat, stripOffset);
            for (int p = 0; p < sprites.length; p ++) {
                sprites[p].draw(g, 0, 0);
                sprites[p].advanceFrame();
                sprites[p].posX += motion[p][0];
                sprites[p].posY += motion[p][1];
                if (sprites[1].posX < spriteScale) {
                for (int l = 0; l < sprites.length; l ++) {
                    sprites[l].placeAt(l, true, false, true, false, spriteOffsets[l][0], spriteOffsets[l][1]);
                }
                }
            }
            drawBackdrop(g, bgTop, bgMid, bgBottom, bgRepeat);
            GameView.drawRegionAnchored(bridge, 0, 0, bridge.getWidth(), bridge.getHeight(), GameView.flipBits(false, false), GameView.getScreenWidth() >> 1, bridgeY, 17);
            } else {
            GameView.drawAnchored(bridge, 0, 0, 20);
            }
            drawBeam(g, panelL, panelR, panelC, anchorY, frameIndexes[effectIndex]);
            drawTiledImage(g, frames[f], 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
            GameMain.endFrame();
        }
        }
        GameView.resetKeys();
    }

    /**
     * Buy quantity loop: while key 17 is held, key 1 lowers and key 16 raises the count each
     * frame, kept in 1..maxCount. The action key buys through tradeTool (mode 0) or tradeItem
     * (mode 1) with flag 1, where trySellItem passes 0. Back returns false; a confirm returns true
     * whether or not the trade succeeded.
     */
    private static boolean chooseItemCount(int maxCount, int mode, Frame item, boolean highlight) {
        boolean success = false;
        boolean result = true;
        int count = 1;
        while(true)  {
        Graphics g = GameMain.beginFrame();
        if (GameView.isPrevPressed()) {
            return false;
        }
        if (GameView.isHeld(17)) {
            if (GameView.isHeld(1)) {
            count--;
            }
            if (GameView.isHeld(16)) {
            count++;
            }
            count = MathUtil.clamp(count, 1, maxCount);
        } else if (GameView.isActionPressed()) {
            if (mode == 0) {
            success = GameMain.ownTeam.tradeTool(item, count, 1);
            } else if (mode == 1) {
            success = GameMain.ownTeam.tradeItem(item, count, 1);
            }
            if (success) {
            showScrollText("购买成功", 3, 20, true);
            }
            break; 
        }
        drawStatLine(g, item.name, item.buyPrice, count, maxCount, highlight);
        GameMain.endFrame();
        }
        return result;
    }

    /**
     * Uses an item from the party menu. After checkUsable, kind 0 items with targetScope 2 go to
     * every member whose canUse accepts them; targetScope 0 asks for one hero until one can use it
     * or the player backs out. Returns true only when the item was applied, so tryEquipItem
     * removes one from stock.
     */
    private static boolean applyItemToTarget(Graphics g, Frame item) {
        Hero hero = null;
        boolean result = false;
        if (checkUsable(g, item)) {
        if (item.kind == 0 && item.targetScope == 2) {
            boolean hasAny = false;
            boolean[] eligible = new boolean[partyMembers.length];
            for (int i = 0; i < partyMembers.length; i ++) {
            hero = partyMembers[i];
            if (hero.canUse(item)) {
                eligible[i] = true;
                hasAny = true;
            } else {
                eligible[i] = false;
            }
            }
            if (!hasAny) {
            showScrollText("无法使用", 3, -1, true);
            } else {
            for (int j = 0; j < partyMembers.length; j ++) {
                if (eligible[j]) {
                useItemOnHero(partyMembers[j], g, item);
                }
            }
            result = true;
            }
        } else if (item.targetScope == 0) {
            while(true)  {
            hero = pickHero(partyMembers);
            if (hero == null) {
                break;
            }
            if (hero.canUse(item)) {
                result = useItemOnHero(hero, g, item);
                break;
            }
            showScrollText(hero.lastMessage, 3, -1, true);
            }
        }
        }
        return result;
    }

    /**
     * Battle skill picker with three visible rows; the footer shows the cost from getEquipStat
     * kind 0, as an absolute value. On confirm the skill goes into BattleScene.currentSkill and
     * true is returned; back returns false. target must be a Hero.
     */
    private static boolean chooseSkillTarget(BattleScene scene, Combatant target, Vector skills) {
        Frame[] skillFrames = toItemArray(skills);
        String[] names = namesOf(skillFrames);
        int cost = getEquipStat(skillFrames[0], 0);
        setHintLines(skillFrames[0].description);
        resetScroll(3, skillFrames.length);
        int i = 0;
        for (; ; ) {
        Graphics g = GameMain.beginFrame();
        if (GameView.isActionPressed()) {
            Hero hero = (Hero) target;
            Frame skill = skillFrames[i];
            // The skill is usable only while energy, rage and health stay non-negative after its cost.
            if (hero.currentEnergy + skill.energyFlat + skill.energyPercent * hero.maxEnergy / 100 >= 0
                && hero.currentMorale + skill.moraleFlat + skill.moralePercent * hero.maxMorale / 100 >= 0
                && hero.curHp + skill.hpFlat + skill.hpPercent * hero.maxHp / 100 >= 0) {
            BattleScene.currentSkill = skill;
            return true;
            }
            // The first resource that would go negative picks the message; the picker then stays
            // open.
            if (hero.currentEnergy + skill.energyFlat + skill.energyPercent * hero.maxEnergy / 100 < 0) {
            showScrollText("精气不足", 3, -1, false);
            } else if (hero.currentMorale + skill.moraleFlat + skill.moralePercent * hero.maxMorale / 100 < 0) {
            showScrollText("怒气不足", 3, -1, false);
            } else if (hero.curHp + skill.hpFlat + skill.hpPercent * hero.maxHp / 100 < 0) {
            showScrollText("血量不够", 3, -1, false);
            }
        } else {
            if (GameView.isPrevPressed()) {
            return false;
            }
            if (GameView.isPressed(17)) {
            i = stepIndex(i, skillFrames.length, false);
            scrollMenu(i);
            setHintLines(skillFrames[i].description);
            cost = getEquipStat(skillFrames[i], 0);
            }
        }
        scene.renderFrame();
        String[] sections = sliceNames(3, i, names);
        // kind 0 skills show the footer unit for type 0, others the unit for type 3.
        if (skillFrames[i].kind == 0) {
            drawStatusMenu(g, sections, scrollOffset, cost, 0, false, false);
        } else {
            drawStatusMenu(g, sections, scrollOffset, cost, 3, false, false);
        }
        GameMain.endFrame();
        }
    }

    /**
     * Battle item picker: the choice is stored in BattleScene.nextSkill and true returned, unless
     * it is an escape item while canSurround is false, which shows a message and keeps the picker
     * open. The footer shows the item's count; back returns false.
     */
    private static boolean chooseItemTarget(BattleScene scene, Combatant target, Frame[] items) {
        boolean result = false;
        String[] names = namesOf(items);
        int count = getEquipStat(items[0], 1);
        setHintLines(items[0].description);
        resetScroll(3, items.length);
        int i = 0;
        for (; ; ) {
        Graphics g = GameMain.beginFrame();
        if (GameView.isActionPressed()) {
            BattleScene.nextSkill = items[i];
            if (!BattleScene.nextSkill.escapes || BattleScene.canSurround) {
            return true;
            }
            showScrollText("无法在此使用", 3, -1, false);
        } else {
            if (GameView.isPrevPressed()) {
            return result;
            }
            if (GameView.isPressed(17)) {
            i = stepIndex(i, items.length, false);
            scrollMenu(i);
            setHintLines(items[i].description);
            count = getEquipStat(items[i], 1);
            }
        }
        scene.renderFrame();
        drawStatusMenu(g, sliceNames(3, i, names), scrollOffset, count, 2, false, false);
        GameMain.endFrame();
        }
    }

    /**
     * Battle shop: loads each id as a type-1 frame and buys through buyItem, which asks for the
     * quantity. The loop leaves only on back and returns false, so runBattleMenu stays on the
     * command menu afterwards.
     */
    private static boolean runBattleShop(BattleScene scene, short[] ids) {
        Frame[] items = new Frame[ids.length];
        for (int i = 0; i < ids.length; i ++) {
        items[i] = FrameDataLoader.loadFrame(1, ids[i]);
        }
        String[] names = namesOf(items);
        int price = getEquipStat(items[0], 2);
        setHintLines(items[0].description);
        resetScroll(3, items.length);
        int index = 0;
        for (; ; ) {
        String[] sections;
        Graphics g = GameMain.beginFrame();
        if (GameView.isActionPressed()) {
            buyItem(items[index], 1);
        } else if (GameView.isPrevPressed()) {
            return false;
        } else if (GameView.isPressed(17)) {
            index = stepIndex(index, items.length, false);
            scrollMenu(index);
            setHintLines(items[index].description);
            price = getEquipStat(items[index], 2);
        }
        scene.renderFrame();
        sections = sliceNames(3, index, names);
        drawStatusMenu(g, sections, scrollOffset, price, 1, false, false);
        GameMain.endFrame();
        }
    }

    /**
     * kind 0 restores health and energy by a percentage of the maximum plus a flat amount, clamped
     * to 0..max, and reports the real gain. Example: maxHp 500, 20 percent plus 50 on 300 health
     * gives 450, shown as +150. kind 1 teaches item.skillId unless known, restricted or refused by
     * learnSkill. Other kinds return false.
     */
    public static boolean useItemOnHero(Hero hero, Graphics g, Frame item) {
        boolean used = false;
        switch (item.kind) {
        case 0:
            {
            // statusAffected is set even when nothing is restored; runDeployMenu checks this flag
            // before letting a hero leave the line-up.
            hero.statusAffected = true;
            int oldHp = hero.curHp;
            hero.curHp = hero.maxHp * item.hpRestorePercent / 100 + item.hpRestore + hero.curHp;
            hero.curHp = MathUtil.clamp(hero.curHp, 0, hero.maxHp);
            int oldEnergy = hero.currentEnergy;
            hero.currentEnergy = hero.maxEnergy * item.energyRestorePercent / 100 + item.energyRestore + hero.currentEnergy;
            hero.currentEnergy = MathUtil.clamp(hero.currentEnergy, 0, hero.maxEnergy);
            showScrollText(hero.name + "状态恢复" + "|生命 +" + (hero.curHp - oldHp) + "|精气 +" + (hero.currentEnergy - oldEnergy), 3, -1, true);
            used = true;
            break;
            }
        case 1:
            {
            if (MathUtil.contains(item.skillId, hero.skillIds)) {
                showScrollText("技能已经学过", 3, -1, true);
                break;
            }
            // A non-zero owner id restricts the book to the hero whose id is one less.
            if (item.ownerId != 0 && item.ownerId - 1 != hero.id) {
                showScrollText(hero.name + "不能领悟", 3, -1, true);
                break;
            }
            String message = hero.learnSkill(item.skillId);
            if (message == null) {
                showScrollText("无法学习该技能", 3, -1, true);
                break;
            }
            showScrollText(message, 3, -1, true);
            used = true;
            break;
            }
        default:
            break;
        }
        return used;
    }

    /**
     * Returns true once an action is committed and false when the menu is cancelled. scene.phase
     * is 0 for entry 0, 3 for entry 1, 2 for entry 2, 1 for entry 3 and 4 for entry 5.
     */
    public static boolean runBattleMenu(Hero hero, BattleScene scene) {
        boolean result = true;
        currentPage = 0;
        scene.flushFrame();
        // Places the cursor effects on command 0 before the first frame.
        applyTeamState(scene, 0);
        byte selected = 0;
        while (true) {
        GameMain.beginFrame();
        scene.renderFrame();
        byte next;
        if (GameView.isActionPressed()) {
            // The chosen command index is stored on the hero, and the hero made the active unit,
            // before any branch runs.
            hero.attackerId = selected;
            scene.activeUnit = hero;
            switch (selected) {
            case 0:
                closeDialog(scene);
                scene.drawCommandName = false;
                // A false result means target choice was cancelled, so the effects are put back
                // and the menu continues.
                if (scene.selectCounterTarget(hero)) {
                scene.phase = 0;
                return result;
                }
                applyTeamState(scene, selected);
                break;
            case 1:
                closeDialog(scene);
                scene.phase = 3;
                scene.drawCommandName = false;
                return result;
            case 2:
                {
                // Items of types 0 and 2 are offered in battle; an empty list shows a message and
                // stays on the menu.
                Frame[] items = GameMain.ownTeam.findItems(new int[]{0, 2}, null);
                if (items.length == 0) {
                    showScrollText("物品列表为空", 3, 10, false);
                    break;
                }
                setStatusMessage(battleMenuNames[selected]);
                markUnitActive(scene);
                boolean done = false;
                // Loops so a cancelled target choice returns to the item list; backing out of the
                // list goes back to the command menu.
                while (!done) {
                    if (chooseItemTarget(scene, hero, items)) {
                    markUnitInactive(scene);
                    scene.drawCommandName = false;
                    if (scene.selectItemTargets()) {
                        scene.phase = 2;
                        return result;
                    }
                    setStatusMessage(battleMenuNames[selected]);
                    scene.flushFrame();
                    resetUnitSlot(scene);
                    } else {
                    resetDialog(scene, selected);
                    done = true;
                    }
                }
                break;
                }
            case 3:
                {
                Vector skills = hero.collectTargets(scene);
                if (skills.size() == 0) {
                    showScrollText("技能列表为空", 3, 10, false);
                    break;
                }
                setStatusMessage(battleMenuNames[selected]);
                markUnitActive(scene);
                boolean done = false;
                while (!done) {
                    if (chooseSkillTarget(scene, hero, skills)) {
                    markUnitInactive(scene);
                    scene.drawCommandName = false;
                    if (scene.selectSkillTargets()) {
                        scene.phase = 1;
                        return result;
                    }
                    scene.flushFrame();
                    setStatusMessage(battleMenuNames[selected]);
                    resetUnitSlot(scene);
                    } else {
                    resetDialog(scene, selected);
                    done = true;
                    }
                    setHintLines(null);
                }
                break;
                }
            case 4:
                {
                setStatusMessage(battleMenuNames[selected]);
                markUnitActive(scene);
                // The shop returns only on back, so the menu continues after it.
                runBattleShop(scene, GameMain.partIds);
                resetDialog(scene, selected);
                break;
                }
            case 5:
                // Command 5 works only where canRetreat is set, and then only if purchaseItem(6)
                // succeeds.
                if (BattleScene.canRetreat) {
                if (purchaseItem(6)) {
                    closeDialog(scene);
                    scene.drawCommandName = false;
                    scene.phase = 4;
                    return result;
                }
                break;
                }
                showScrollText("此战斗无法使用", 3, 10, false);
                break;
            default:
                break;
            }
            // After an action that did not end the turn, the same command stays selected.
            next = selected;
        } else {
            if (GameView.isPrevPressed()) {
            closeDialog(scene);
            scene.drawCommandName = false;
            return false;
            }
            // 85 covers the four direction keys.
            if (GameView.isPressed(85)) {
            // The order of these tests decides which key wins when several are down: 1, then 64,
            // 16 and 4.
            if (GameView.isPressed(1)) {
                next = formationTable[selected][0];
            } else if (GameView.isPressed(64)) {
                next = formationTable[selected][1];
            } else if (GameView.isPressed(16)) {
                next = formationTable[selected][2];
            } else if (GameView.isPressed(4)) {
                next = formationTable[selected][3];
            } else {
                next = selected;
            }
            // The effects move only when the selection actually changed.
            if (selected != next) {
                if (scene.attackEffect != null) {
                scene.placeSpriteRight(scene.attackEffect, next, 1);
                }
                if (scene.explosionEffect != null) {
                if (next == 5) {
                    scene.placeSpriteLeft(scene.explosionEffect, 1, 2);
                } else {
                    scene.placeSpriteLeft(scene.explosionEffect, 0, 2);
                }
                }
            }
            } else {
            next = selected;
            }
        }
        currentPage = next;
        GameMain.endFrame();
        selected = next;
        }
    }


	private static Image gaugeFrame;
	private static Image[] portraitImages;
	private static int scrollX = 202;

	/**
	 * Chooses which accessory slot a new item replaces; empty slots show a placeholder label and
	 * the cursor wraps. A confirm shows the stat comparison for group 2, and acceptance stores the
	 * item at equipment index 2 + slot and rechecks set bonuses. Any confirm or back ends the
	 * loop; true means the equipment changed.
	 */
	private static boolean pickEquipment(Hero hero, Frame newEquip) {
		boolean equipped = false;
		Frame[] existing = hero.getAccessorySlots();
		String[] labels = new String[existing.length];
		for (int i = 0; i < labels.length; i++) {
			if (existing[i] == null) {// 无装备
				labels[i] = "无";
			} else {//有装备
				labels[i] = existing[i].name;
			}
		}
		int selected = 0;
		while (true) {
			Graphics g = GameMain.beginFrame();
			if (GameView.isActionPressed()) {
				if (selectSwapPreview(hero, existing[selected], newEquip, 2)) {
					hero.setEquipment(2 + selected, existing[selected], newEquip);
					showScrollText("装备已经切换", 3, 10, true);
					fillMatchingSet(hero);
					equipped = true;
				}
				break;
			} else if (GameView.isPrevPressed()) {
				break;
			} else if (GameView.isPressed(17)) {
				selected = stepIndex(selected, existing.length, true);
			}

			drawOptionMenu(g, null, labels, selected);
			GameMain.endFrame();
		}
		return equipped;
	}

	/**
	 * Shows the stat differences between old and new equipment until the player confirms (true) or
	 * backs out (false). The comparison is computed once, before the loop.
	 */
	private static boolean selectSwapPreview(Hero hero, Frame old, Frame newEquip, int slot) {
		boolean confirm = false;
		String[][] stats = compareStats(old, newEquip, slot);
		while (true) {
			Graphics g = GameMain.beginFrame();
			if (GameView.isPrevPressed()) {
				return confirm;
			} else if (GameView.isActionPressed()) {
				confirm = true;
				break;
			}
			drawStatComparison(g, hero.name, stats[0], stats[1]);
			GameMain.endFrame();
		}
		return confirm;
	}

	/**
	 * Labels for the three refine rows. -1 means nothing chosen and keeps the placeholder; the
	 * first id is looked up in the primary string table and the other two in the secondary one,
	 * matching the frame types runRefineMenu chooses from.
	 */
	private static String[] buildEquipNames(short s1, short s2, short s3) {
		String[] names = new String[3];
		for (int i = 0; i < names.length; i++) {
			names[i] = "无";
		}
		if (s1 != -1) {
			names[0] = FrameDataLoader.primaryStringRows[s1][0];
		}
		if (s2 != -1) {
			names[1] = FrameDataLoader.secondaryStringRows[s2][0];
		}
		if (s3 != -1) {
			names[2] = FrameDataLoader.secondaryStringRows[s3][0];
		}
		return names;
	}

	/**
	 * Writes into out[i] and returns the same array. Up to three names are joined with " + " and
	 * -1 entries are skipped. If the entry is not yet unlocked, the locked text is used
	 * instead.
	 */
	private static String[] describeBonus(String[] out, int i, Frame frame) {
		StringBuffer buffer = new StringBuffer();
		if (MathUtil.containsShort(frame.id, GameMain.ownTeam.unlockedIds)) {
			boolean hadPrev = false;
			if (frame.minDamage != -1) {
				buffer.append("");
				buffer.append(FrameDataLoader.primaryStringRows[frame.minDamage][0]);
				hadPrev = true;
			}
			if (frame.maxDamage != -1) {
				buffer.append(hadPrev ? " + " : "");
				buffer.append(FrameDataLoader.primaryStringRows[frame.maxDamage][0]);
				hadPrev = true;
			}
			if (frame.rangeX != -1) {
				buffer.append(hadPrev ? " + " : "");
				buffer.append(FrameDataLoader.secondaryStringRows[frame.rangeX][0]);
			}
		} else {
			buffer.append("图志尚未解封");
		}
		out[i] = buffer.toString();
		return out;
	}

	/**
	 * Labels for the list from equipmentCandidates: entry 0, which that list leaves null, gets the
	 * unequip label and every other entry the candidate's name.
	 */
	private static String[] buildUnequipList(Frame[] equipped) {
		String[] labels = new String[equipped.length];
		for (int i = 1; i < equipped.length; i++) {
			labels[i] = equipped[i].name;
		}
		labels[0] = "卸下";
		return labels;
	}

	/**
	 * Picks a run of count consecutive candidates, fewer if there are fewer, for a multi-target
	 * action. Example: 5 candidates, count 2 and start 4 select candidates 4 and 0. Back clears
	 * every highlight, gives the highlight and pending target back to current and returns an empty
	 * array.
	 */
	public static Combatant[] selectTargets(BattleScene scene, Combatant current, Vector candidates, int count) {
		current.summoning = false;
		Combatant[] all = new Combatant[candidates.size()];
		for (int i = 0; i < all.length; i++) {
			all[i] = (Combatant) candidates.elementAt(i);
		}
		int min = Math.min(count, all.length);
		Combatant[] chosen = new Combatant[min];
		setHintLines(null);
		int start = 0;
		while (true) {
			GameMain.beginFrame();
			// select min consecutive candidates beginning at start, wrapping around
			for (int i = 0; i < all.length; i++) {
				if (i < min) {
					chosen[i] = all[(i + start) % all.length];
					chosen[i].summoning = true;
				} else {
					all[(i + start) % all.length].summoning = false;
				}
			}
			// The first unit of the run is shown as the pending target.
			scene.setPendingTarget(all[start]);
			scene.renderFrame();
			if (!GameView.isPressed(17)) {
				if (GameView.isActionPressed()) {
					// On confirm, the chosen units keep their summoning highlight.
					return chosen;
				}
				if (GameView.isPrevPressed()) {
					for (int i = 0; i < all.length; i++) {
						all[i].summoning = false;
					}
					current.summoning = true;
					scene.setPendingTarget(current);
					chosen = new Combatant[0];
					return chosen;
				}
			} else {
				start = stepIndex(start, all.length, true);
			}
			GameMain.endFrame();
		}
	}

	/**
	 * clampSlot folds accessory slots 2 and above into group 2 before the hero is asked for usable
	 * items.
	 */
	private static Frame[] equipmentCandidates(Hero hero, int slot) {
		Frame[] owned = hero.getUsableItems(clampSlot(slot));
		Frame[] list = new Frame[owned.length + 1];
		for (int i = 0; i < owned.length; i++) {
			list[i + 1] = owned[i];
		}
		// the first entry stands for taking the equipment off
		list[0] = null;
		return list;
	}

	/**
	 * Returns {labels, texts} for only the stats that differ between the two items, in stat order;
	 * a null item counts as all zeros. Example: attack 10 before and 15 after gives that label
	 * with "+5". Identical items give two empty arrays.
	 */
	private static String[][] compareStats(Frame oldItem, Frame newItem, int slot) {
		String[] names = statNames[slot];
		int[] oldStats = new int[names.length];
		if (oldItem == null) {
			for (int i = 0; i < oldStats.length; i++) {
				oldStats[i] = 0;
			}
		} else {
			// The array from Frame.toIntArray replaces the zero array, and names[i] is read for
			// each index, so its length must line up with statNames[slot].
			oldStats = Frame.toIntArray(oldItem);
		}
		int[] newStats = new int[oldStats.length];
		if (newItem == null) {
			for (int i = 0; i < newStats.length; i++) {
				newStats[i] = 0;
			}
		} else {
			newStats = Frame.toIntArray(newItem);
		}

		String[] changes = new String[newStats.length];
		String[] labels = new String[changes.length];
		int changedCount = 0;
		for (int i = 0; i < changes.length; i++) {
			if (newStats[i] - oldStats[i] != 0) {
				labels[changedCount] = names[i];
				changes[changedCount] = formatStatChange(labels[changedCount], newStats[i], oldStats[i]);
				changedCount++;
			}
		}

		String[] changedTexts = new String[changedCount];
		String[] changedLabels = new String[changedCount];
		if (changedCount > 0) {
			MathUtil.copy(labels, 0, changedLabels, 0, changedLabels.length);
			MathUtil.copy(changes, 0, changedTexts, 0, changedTexts.length);
		} else {
			changedLabels = new String[0];
			changedTexts = new String[0];
		}
		return new String[][]{changedLabels, changedTexts};
	}

	/**
	 * Weather 0 moves particles and respawns them when they pass the right or bottom edge; weather
	 * 1 respawns them when they leave either side. Surviving particles take their next sway step
	 * from moveOffsets, rain sideways and snow vertically.
	 */
	private static void updateParticles(int tick, int weather) {
		switch (weather) {
			case 0: // 雨
				for (int i = 0; i < particleCount; i++) {
					cellGrid[i][0] += cellGrid[i][2];
					cellGrid[i][1] += cellGrid[i][3];
					// resetParticle picks a random y, which is then replaced so the drop re-enters
					// at the top edge.
					if (cellGrid[i][0] > originX + areaWidth || cellGrid[i][1] > originY + areaHeight) {
						resetParticle(i, weather);
						cellGrid[i][1] = originY;
					} else {
						// The sway index wraps with the row length, e.g. kind 1 with phase 5 and
						// tick 10 reads moveOffsets[1][15 % 12], which is 0.
						cellGrid[i][2] = moveOffsets[(short) (int) cellGrid[i][5]][(cellGrid[i][6] + tick)
								% moveOffsets[(short) (int) cellGrid[i][5]].length];
					}
				}
				break;
			case 1: // 雪
				for (int i = 0; i < particleCount; i++) {
					cellGrid[i][0] += cellGrid[i][2];
					cellGrid[i][1] += cellGrid[i][3];
					// The random x from resetParticle is replaced so the particle re-enters at the
					// left edge.
					if (cellGrid[i][0] > originX + areaWidth || cellGrid[i][0] < originX) {
						resetParticle(i, weather);
						cellGrid[i][0] = originX;
					} else {
						cellGrid[i][3] = moveOffsets[(short) (int) cellGrid[i][5]][(cellGrid[i][6] + tick)
								% moveOffsets[(short) (int) cellGrid[i][5]].length];
					}
				}
				break;
		}
	}

	/**
	 * Weather 0 draws a kind with randomInRange(0, moveCounts[0] - 1); kinds 0, 1 and 2 fall 4, 2
	 * and 1 px per step, matching drawParticles' 4 px disc, 2 px disc and point. Weather 1 draws a
	 * kind from 1 upward and moves 8 or 4 px sideways. A random phase starts each particle at a
	 * different point of its sway row.
	 */
	private static void resetParticle(int i, int weather) {
		switch (weather) {
			case 0:
				cellGrid[i][0] = (short) (originX + MathUtil.randomInRange(0, areaWidth));
				cellGrid[i][1] = (short) (originY + MathUtil.randomInRange(0, areaHeight));
				cellGrid[i][5] = (short) MathUtil.randomInRange(0, moveCounts[weather] - 1);
				cellGrid[i][6] = (short) MathUtil.randomInRange(0, moveOffsets[(short) (int) cellGrid[i][5]].length - 1);
				cellGrid[i][2] = moveOffsets[(short) (int) cellGrid[i][5]][(short) (int) cellGrid[i][6]];
				switch (cellGrid[i][5]) {
					case 0:
						cellGrid[i][3] = 4;
						break;
					case 1:
						cellGrid[i][3] = 2;
						break;
					case 2:
						cellGrid[i][3] = 1;
						break;
				}
				break;
			case 1:
				cellGrid[i][0] = (short) (originX + MathUtil.randomInRange(0, areaWidth));
				cellGrid[i][1] = (short) (originY + MathUtil.randomInRange(0, areaHeight));
				cellGrid[i][5] = (short) MathUtil.randomInRange(1, moveCounts[weather] - 1);
				cellGrid[i][6] = (short) MathUtil.randomInRange(0, moveOffsets[(short) (int) cellGrid[i][5]].length - 1);
				cellGrid[i][3] = moveOffsets[(short) (int) cellGrid[i][5]][(short) (int) cellGrid[i][6]];
				switch (cellGrid[i][5]) {
					case 0:
						cellGrid[i][2] = 16;
						break;
					case 1:
						cellGrid[i][2] = 8;
						break;
					case 2:
						cellGrid[i][2] = 4;
						break;
				}
				break;
		}
	}

	/**
	 * Loads the list for a tab: mode 0 reads tools of type equipIndex (0, 1 or 2), mode 1 reads
	 * items of type 0 or 1, or of types 2 to 4 for the last tab. menuLabels follows the mode so
	 * drawItemList shows matching tab names; other tab values leave items as it was.
	 */
	private static void setTab(int mode, int type) {
		equipMode = mode;
		equipIndex = type;
		if (equipMode == 0) {// 装备
			menuLabels = equipTabNames;
			if (equipIndex == 0) {
				items = GameMain.ownTeam.findTools(new int[]{0}, -1);
			} else if (equipIndex == 1) {
				items = GameMain.ownTeam.findTools(new int[]{1}, -1);
			} else if (equipIndex == 2) {
				items = GameMain.ownTeam.findTools(new int[]{2}, -1);
			}
		} else if (equipMode == 1) {//道具
			menuLabels = itemTabNames;
			if (equipIndex == 0) {
				items = GameMain.ownTeam.findItems(new int[]{0}, null);
			} else if (equipIndex == 1) {
				items = GameMain.ownTeam.findItems(new int[]{1}, null);
			} else if (equipIndex == 2) {
				items = GameMain.ownTeam.findItems(new int[]{2, 3, 4}, null);
			}
		}
	}

	private static void resetScroll(int visibleRows, int count) {
		rangeStart = 0;
		// rangeEnd is the last visible index, min(visibleRows, count) - 1. openShop passes 6 rows, so 10
		// goods give 5 and 3 goods give 2.
		rangeEnd = count < visibleRows ? count - 1 : visibleRows - 1;
		scrollOffset = 0;
	}

	/**
	 * kind 0 is a skill's cost for the active battle unit, kind 1 an item's count and kind 2 its
	 * buy price; anything else returns -1. The active unit is cast to Hero, so kind 0 is for hero
	 * turns.
	 */
	private static int getEquipStat(Frame frame, int kind) {
		if (kind == 0) {
			Hero hero = (Hero) BattleScene.instance.activeUnit;
			switch (frame.costStat) {
				case 0:
					// Percentage of a max stat plus a flat amount, e.g. maxEnergy 200, tier 15,
					// scaleY 10 gives 40. Any other costStat value falls through to -1.
					return Math.abs((hero.maxEnergy * frame.energyPercent) / 100 + frame.energyFlat);
				case 1:
					return Math.abs((hero.maxMorale * frame.moralePercent) / 100 + frame.moraleFlat);
			}
		} else if (kind == 1) {
			return frame.count;
		} else if (kind == 2) {
			return frame.buyPrice;
		}
		return -1;
	}

	/**
	 * Each recipe row is {a, b, c, result}; the first row matching all three exactly gives its
	 * result, -1 otherwise. -1 values must match too, so a recipe with an empty ingredient needs
	 * -1 in that column.
	 */
	private static short lookupCombo(short a, short b, short c) {
		short r = -1;
		for (int i = 0; i < GameMain.recipeTable.length; i++) {
			if (a == GameMain.recipeTable[i][0] && b == GameMain.recipeTable[i][1]
					&& c == GameMain.recipeTable[i][2]) {
				r = GameMain.recipeTable[i][3];
				break;
			}
		}
		return r;
	}

	/**
	 * Weather 0 draws white drops by kind: a 4 px disc, a 2 px disc or a single point. Weather 1
	 * draws an 11 px cell of icon, with the column chosen by kind.
	 */
	private static void drawParticles(int weather, Image icon) {
		switch (weather) {
			case 0:
				GameView.getGraphics().setColor(16777215);
				for (int i = 0; i < particleCount; i++) {
					short x = cellGrid[i][0];
					short y = cellGrid[i][1];
					switch (cellGrid[i][5]) {
						case 0:
							GameView.getGraphics().fillArc(x, y, 4, 4, 0, 360);
							break;
						case 1:
							GameView.getGraphics().fillArc(x, y, 2, 2, 0, 360);
							break;
						case 2:
							GameView.getGraphics().drawLine(x, y, x, y);
							break;
					}
				}
				break;
			case 1:
				for (int i = 0; i < particleCount; i++) {
					short x = cellGrid[i][0];
					short y = cellGrid[i][1];
					GameView.drawRegionAnchored(icon, cellGrid[i][5] * 11, 0, 11, 11, 0, x, y, 0);
				}
				break;
		}
	}

	/**
	 * Shop screen for one merchant. Categories 0 to 2 load type-0 frames and trade them as tools
	 * (kind 0); others load type-1 frames and trade them as items. The action key asks
	 * getRemaining how many more can be held and either reports a full stock or opens the quantity
	 * dialog.
	 */
	public static void openShop(int category, short[] itemIds) {
		loadMenuRowImages();
		Frame[] goods = new Frame[itemIds.length];
		int listStyle;
		// Style 3 is skipped. An unknown category gets style 6, but merchantNames[category] must
		// still be in range.
		switch (category) {
			case 0:
				listStyle = 0;
				break;
			case 1:
				listStyle = 1;
				break;
			case 2:
				listStyle = 2;
				break;
			case 3:
				listStyle = 4;
				break;
			case 4:
				listStyle = 5;
				break;
			case 5:
				listStyle = 6;
				break;
			default:
				listStyle = 6;
				break;
		}
		int kind = 0;
		for (int i = 0; i < itemIds.length; i++) {
			switch (category) {
				case 0:
				case 1:
				case 2:
					goods[i] = FrameDataLoader.loadFrame(0, itemIds[i]);
					kind = 0;
					break;
				default:
					goods[i] = FrameDataLoader.loadFrame(1, itemIds[i]);
					kind = 1;
					break;
			}
		}
		String[] names = new String[goods.length];
		String[] descriptions = new String[goods.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = goods[i].name;
			descriptions[i] = goods[i].description;
		}
		String title = merchantNames[category];
		resetScroll(6, names.length);
		int selected = 0;
		boolean running = true;
		while (running) {
			Graphics g = GameMain.beginFrame();
			if (GameView.isActionPressed()) {
				int buyable = GameMain.ownTeam.getRemaining(goods[selected].id, kind);
				if (buyable == 0) {
					showScrollText("物品已满无法购买", 3, 10, true);
				} else {
					chooseItemCount(buyable, kind, goods[selected], false);
				}
			} else if (GameView.isPrevPressed()) {
				running = false;
			} else if (GameView.isPressed(17)) {
				selected = stepIndex(selected, goods.length, false);
				scrollMenu(selected);
			}
			drawItemMenu(g, title, selected, names, descriptions, listStyle);
			GameMain.endFrame();
		}
		releaseMenuRowImages();
	}

	/**
	 * Places confirm and cancel labels margin px inside the lower corners of the rectangle:
	 * confirm at the left in the default layout and at the right in the alternate one.
	 */
	public static void drawConfirmCancel(Graphics g, int x, int y, int w, int h, int margin) {
		if (!GameView.isAltLayout()) {
			GameView.drawTextAnchored("确定", x + margin, y + h - margin, 36);
			GameView.drawTextAnchored("取消", x + w - margin, y + h - margin, 40);
		} else {
			GameView.drawTextAnchored("取消", x + margin, y + h - margin, 36);
			GameView.drawTextAnchored("确定", x + w - margin, y + h - margin, 40);
		}
	}

	/**
	 * Two overlapping rectangles leave an r by r square unfilled at each corner. Example: r 3 on
	 * 20 by 10 fills 14 by 10 and 20 by 4.
	 */
	public static void fillNotchedRect(Graphics g, int x, int y, int w, int h, int r, int color) {
		g.setColor(color);
		g.fillRect(x + r, y, w - (r << 1), h);
		g.fillRect(x, y + r, w, h - (r << 1));
	}

	/**
	 * One extra column and row cover partial tiles, and the clip trims them to w by h. Example: a
	 * 60 by 20 tile over 116 by 79 draws 2 columns and 4 rows.
	 */
	public static void drawTiledImage(Graphics g, Image tile, int x, int y, int w, int h) {
		int cols = w / tile.getWidth() + 1;
		int rows = h / tile.getHeight() + 1;
		GameView.saveAndSetClip(g, x, y, w, h);
		for (int col = 0; col < cols; col++) {
			for (int row = 0; row < rows; row++) {
				GameView.drawRegionAnchored(tile, 0, 0, tile.getWidth(), tile.getHeight(),
						GameView.flipBits(false, false), x + tile.getWidth() * col,
						y + tile.getHeight() * row, 20);
			}
		}
		GameView.restoreClip(g);
	}

	/**
	 * Title bar 200 by 35 at the top of the screen, text outlined at its centre.
	 */
	public static void drawTitle(Graphics g, String title) {
		int x = GameView.getScreenWidth() - 200 >> 1;
		drawPanelImage(g, panelBackground, x, 2, 200, 35);
		g.setColor(16773587);
		GameView.drawTextOutlined(title, x + 100, 19, 3);
	}

	/**
	 * Caption marquee. scrollX is shared by all callers and moves only when msg is non-null; it
	 * restarts at 202 once the text's right end passes x 38, so switching captions continues from
	 * the previous position. Drawing is clipped 8 px inside each side of the box.
	 */
	private static void drawScrollingText(Graphics g, String msg, int x, int y, int w, int h) {
		if (msg != null) {
			// the text moves left and starts again from the right once it has scrolled out
			scrollX -= scrollStep;
			if (scrollX + g.getFont().stringWidth(msg) < 38) {
				scrollX = 202;
			}
			lastText = msg;
		}

		// The clip is saved and restored by hand around the narrower caption clip.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setColor(COLOR_DARK);
		g.setClip(x + 8, y, w - 16, h);

		if (msg != null) {
			GameView.drawTextAnchored(msg, scrollX, (h >> 1) + y, 6);
		} else {
			GameView.drawTextAnchored(lastText, scrollX, (h >> 1) + y, 6);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public static void drawCenteredText(Graphics g, String text, int x, int y, int w, int h, int color) {
		g.setColor(color);
		GameView.drawTextAnchored(text, (w >> 1) + x, (h >> 1) + y, 3);
	}

	/**
	 * Same box as drawOptionMenu, but non-empty options are packed into consecutive rows because
	 * row only advances after one is drawn; selected still refers to the array index.
	 */
	public static void drawListBox(Graphics g, String title, String[] options, int selected) {
		int i = 0;
		int boxH = 8;
		boolean hasTitle;
		if (title != null && !title.equals("")) {
			hasTitle = true;
			boxH = 39;
		} else {
			hasTitle = false;
		}
		if (options != null) {
			for (int j = 0; j < options.length; j++) {
				if (options[j] != null && !options[j].equals("")) {
					boxH += 21;
				}
			}
		}
		int boxX = GameView.getScreenWidth() - 100 >> 1;
		int boxY = (GameView.getScreenHeight() - boxH >> 1) - 10;
		int titleY = boxY + 3;
		int listY = boxY + 31;
		if (!hasTitle) {
			listY = boxY + 3;
		}
		drawPanelImage(g, panelBackground, boxX, boxY, 100, boxH);
		if (title != null && !title.equals("")) {
			drawCenteredText(g, title, boxX, titleY, 100, 20, 65535);
			g.setColor(16773587);
			GameView.drawTextOutlined(title, boxX + 50, titleY + 10, 3);
		}
		if (options != null) {
			for (int row = 0; i < options.length; i++) {
				if (options[i] != null && !options[i].equals("")) {
					if (i != selected) {
						drawCenteredText(g, options[i], boxX, listY + row * 21, 100, 20, COLOR_BROWN);
					} else {
						drawCenteredText(g, options[i], boxX, listY + row * 21, 100, 20, COLOR_RED);
					}
					row++;
				}
			}
		}
	}

	/**
	 * Positions are scaled from a 176 by 208 layout to the current screen; each change shows its
	 * label at 60/176 of the width and its value from 115/176, 21 px per row, with a fixed message
	 * when nothing changed.
	 */
	private static void drawStatChanges(Graphics g, String name, String[] labels, String[] values) {
		int titleY = GameView.getScreenWidth() * 15 / 176;
		int valueX = GameView.getScreenWidth() * 115 / 176;
		int valueY = GameView.getScreenHeight() * 40 / 208;
		int labelX = GameView.getScreenWidth() * 60 / 176;
		int labelY = GameView.getScreenHeight() * 40 / 208;
		drawFramedImage(g, panelImage, 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
		g.setColor(COLOR_BROWN);
		GameView.drawTextAnchored(name, GameView.getScreenWidth() >> 1, titleY, 17);
		if (values.length > 0) {
			for (int i = 0; i < values.length; i++) {
				GameView.drawTextAnchored(values[i], valueX, i * 21 + valueY, 20);
				GameView.drawTextAnchored(labels[i], labelX, i * 21 + labelY, 17);
			}
		} else {
			GameView.drawTextAnchored("该人物属性无变化", GameView.getScreenWidth() >> 1,
					GameView.getScreenHeight() >> 1, 17);
		}
		drawConfirmCancel(g, 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight(), 10);
	}

	/**
	 * The hero id selects both the stat icon band and the portraitImages entry, so
	 * loadMenuRowImages must have run.
	 */
	private static void drawHeroFace(Graphics g, Hero hero) {
		int id = hero.id;
		int level = hero.level;
		drawStatCard(g, id, portraitImages[id], level);
	}

	/**
	 * Health and, with four values, energy gauges 20 px apart. gaugeFrame's top half labels the
	 * first gauge and its bottom half the second. The fill is halfWidth * current / max, capped at
	 * half the sheet width. Example: a 100 px wide sheet at 30 of 60 fills 25 px.
	 */
	private static void drawGauges(Graphics g, int[] values, int x, int y) {
		GameView.drawRegionAnchored(gaugeFrame, 0, 0, gaugeFrame.getWidth(), gaugeFrame.getHeight() >> 1,
				GameView.flipBits(false, false), x, y + 10, 6);
		if (values.length > 2) {
			GameView.drawRegionAnchored(gaugeFrame, 0, gaugeFrame.getHeight() >> 1, gaugeFrame.getWidth(),
					gaugeFrame.getHeight() >> 1, GameView.flipBits(false, false), x, y + 20 + 10, 6);
		}
		int current = values[0];
		int max = values[1];
		int max2;
		int current2;
		if (values.length > 2) {
			current2 = values[2];
			max2 = values[3];
		} else {
			max2 = 0;
			current2 = 0;
		}
		int textX = x + 65;
		int barX = textX - (gaugeBar.getWidth() >> 2);
		StringBuffer buffer = new StringBuffer();
		buffer.delete(0, buffer.length());
		buffer.append(current);
		// The index of the last character of current, before the slash, is passed to drawDigits.
		int lastDigit = buffer.length() - 1;
		buffer.append("/");
		buffer.append(max);
		drawDigits(g, digitImage, buffer.toString(), textX, y + 1, lastDigit);
		int barY = y + 1 + 8;
		// gauge image: left half empty bar, right half filled bar; top row first gauge, bottom row second
		GameView.drawRegionAnchored(gaugeBar, 0, 0, gaugeBar.getWidth() >> 1, gaugeBar.getHeight() >> 1,
				GameView.flipBits(false, false), barX, barY, 20);
		if (current > 0) {
			int fill = (gaugeBar.getWidth() >> 1) * current / max;
			int fillW = fill > gaugeBar.getWidth() >> 1 ? gaugeBar.getWidth() >> 1 : fill;
			GameView.drawRegionAnchored(gaugeBar, gaugeBar.getWidth() >> 1, 0, fillW, gaugeBar.getHeight() >> 1,
					GameView.flipBits(false, false), barX, barY, 20);
		}
		if (values.length > 2) {
			buffer.delete(0, buffer.length());
			buffer.append(current2);
			int lastDigit2 = buffer.length() - 1;
			buffer.append("/");
			buffer.append(max2);
			drawDigits(g, digitImage, buffer.toString(), textX, y + 21, lastDigit2);
			int barY2 = y + 21 + 8;
			GameView.drawRegionAnchored(gaugeBar, 0, gaugeBar.getHeight() >> 1, gaugeBar.getWidth() >> 1,
					gaugeBar.getHeight() >> 1, GameView.flipBits(false, false), barX, barY2, 20);
			if (current2 > 0) {
				int fill2 = (gaugeBar.getWidth() >> 1) * current2 / max2;
				int fillW2 = fill2 > gaugeBar.getWidth() >> 1 ? gaugeBar.getWidth() >> 1 : fill2;
				GameView.drawRegionAnchored(gaugeBar, gaugeBar.getWidth() >> 1, gaugeBar.getHeight() >> 1, fillW2,
						gaugeBar.getHeight() >> 1, GameView.flipBits(false, false), barX, barY2, 20);
			}
		}
	}

	/**
	 * Full-screen panel listing lines from the top, menuItemHeight + 5 px apart, with confirm and
	 * cancel labels in the corners.
	 */
	public static void drawConfirmBox(Graphics g, String[] options) {
		int rowH = GameView.getMenuItemHeight() + 5;
		drawPanelImage(g, panelBackground, 0, 0,
				GameView.getScreenWidth(), GameView.getScreenHeight());
		g.setColor(COLOR_BROWN);
		for (int i = 0; i < options.length; i++) {
			GameView.drawTextAnchored(options[i],
					GameView.getScreenWidth() >> 1,
					rowH * i + 7, 17);
		}
		drawButtonPair(g, "确定", "取消");
	}


    private static Image centerIcon;

    /**
     * Header strip of tab labels 43 px apart; the first is centred 43 px left of the screen
     * middle, so three labels sit left, centre and right.
     */
    public static void drawList(Graphics g, String[] labels, int selected) {
        int centerX = (GameView.getScreenWidth() >> 1);
        int panelX = GameView.getScreenWidth() - 200 >> 1;
        drawPanelImage(g, panelBackground, panelX, 2, 200, 35);
        int startX = (centerX - 18) - 43;

        for (int i = 0; i < labels.length; i++) {
            if (i == selected) {
                g.setColor(COLOR_RED);
            } else {
                g.setColor(16773587);
            }

            GameView.drawTextOutlined(labels[i], startX + 18 + i * 43, 19, 3);
        }
    }

    /**
     * Returns from a picker to the command menu: ends picking mode and puts the cursor effects
     * back on row.
     */
    private static void resetDialog(BattleScene scene, int row) {
        markUnitInactive(scene);
        skipFrame(2, 0, scene);
        applyTeamState(scene, row);
    }

    /**
     * In-game system menu over the stage. The sound row's label reflects the current setting and
     * is rewritten when toggled. Cases 2, 6, 7 and 8, case 4 when a record loads, and the back key
     * end the loop; the other cases keep it open.
     */
    public static void runOptionMenu(Stage stage) {
        String[] labels = new String[menuIndexes.length];
        int soundRow = -1;

        for (int j = 0; j < labels.length; j++) {
            // soundRow remembers which row is the sound toggle so its label can be rewritten when the
            // option flips.
            labels[j] = systemMenuNames[menuIndexes[j]];
            if (menuIndexes[j] == 5) {
                if (MathUtil.soundEnabled) {
                    labels[j] = "\u97f3\u4e50\u5173\u95ed";
                } else {
                    labels[j] = "\u97f3\u4e50\u5f00\u542f";
                }
                soundRow = j;
            }
        }

        int running = 1;
        int selected = 0;

        while (running != 0) {
            Graphics g = GameMain.beginFrame();
            stage.renderFrame(g);
            drawListBox(g, null, labels, selected);
            if (GameView.isPressed(17)) {
                selected = stepIndex(selected, labels.length, true);
            } else if (GameView.isActionPressed()) {
                switch (menuIndexes[selected]) {
                    case 0:
                        // Case 0 is offered until upgradeLevel reaches 4 and case 1 while
                        // upgradeLevelB is below 4; otherwise a message is shown instead of a
                        // purchase.
                        if (GameMain.upgradeLevel != 4) {
                            purchaseItem(0);
                        } else {
                            showScrollText("\u56db\u500d\u7ecf\u9a8c\u5df2\u7ecf\u5f00\u542f", 3, -1, false);
                        }
                        break;

                    case 1:
                        if (GameMain.upgradeLevelB < 4) {
                            purchaseItem(1);
                        } else {
                            showScrollText("\u56db\u500d\u91d1\u94b1\u5df2\u7ecf\u5f00\u542f", 3, -1, false);
                        }
                        break;

                    case 2:
                        running = 0;
                        break;

                    case 3:
                        // If the record store cannot be opened, the menu simply stays open with no
                        // message.
                        try {
                            GameMain.chooseSaveSlot(com.a.a.l.RecordStore.openRecordStore("p36_record", true), true);
                        } catch (com.a.a.l.RecordStoreException e) {
                        }
                        break;

                    case 4:
                        if (GameMain.initRecord(1)) {
                            GameMain.restorePosition();
                            running = 0;
                        }
                        break;

                    case 5:
                        MathUtil.soundEnabled = !MathUtil.soundEnabled;
                        if (MathUtil.soundEnabled) {
                            labels[soundRow] = "\u5173\u95ed\u97f3\u4e50";
                            MathUtil.playMusic(MathUtil.musicTrack, MathUtil.loopMusic);
                        } else {
                            labels[soundRow] = "\u97f3\u4e50\u5f00\u542f";
                            MathUtil.stopMusic();
                        }
                        break;

                    case 6:
                        GameMain.restoreGame(0, -1, -1, -1);
                        running = 0;
                        break;

                    case 7:
                        stage.showDialog("\u4efb\u52a1", -1, -1, GameMain.currentTask, false);
                        running = 0;
                        break;

                    case 8:
                        stage.heroSprite.useStairs();
                        running = 0;
                        break;
                }
            } else if (GameView.isPrevPressed()) {
                running = 0;
            }

            GameMain.endFrame();
        }
    }

    /**
     * initState must run first: it sizes cellGrid, which resetAllParticles then fills.
     */
    public static void enterScene(Stage stage, int mode) {
        initState(stage, mode);
        resetAllParticles(mode);
    }

    /**
     * Rejects with a message kind 3 items of subKind 0 or 3, kind 0 items whose targetScope is 3
     * or more, and every kind 2 item; all other items pass.
     */
    private static boolean checkUsable(Graphics g, Frame item) {
        boolean usable = false;

        if (item.kind == 3 && (item.subKind == 3 || item.subKind == 0)) {
            showScrollText("\u4e0d\u80fd\u4e3b\u52a8\u4f7f\u7528", 3, -1, true);
        } else if (item.kind == 0 && item.targetScope >= 3) {
            showScrollText("\u4f7f\u7528\u8303\u56f4\u4e0d\u5bf9", 3, -1, true);
        } else if (item.kind == 2) {
            showScrollText("\u72b6\u6001\u65e0\u9700\u6062\u590d", 3, -1, true);
        } else {
            usable = true;
        }

        return usable;
    }

    // Copies the visible window [rangeStart, rangeEnd] and records where the selection falls in it
    private static String[] sliceNames(int size, int selected, String[] names) {
        int j = 0;
        scrollOffset = 0;
        // The caller's size must cover rangeEnd - rangeStart + 1 entries or the copy runs past the
        // end. If selected lies outside the window, scrollOffset stays 0.
        String[] slice = new String[size];

        // Example: window 2..7, size 6 and selected 5 copy names[2..7] and set scrollOffset to 3.
        for (int k = rangeStart; k <= rangeEnd; k++) {
            if (k == selected) {
                scrollOffset = j;
            }

            slice[j] = names[k];
            j++;
        }

        return slice;
    }

    /**
     * Names in the same order as frames, for the list drawers.
     */
    private static String[] namesOf(Frame[] frames) {
        String[] names = new String[frames.length];

        for (int i = 0; i < names.length; i++) {
            names[i] = frames[i].name;
        }

        return names;
    }

    /**
     * Copies the Vector's elements into an array, casting each to Frame.
     */
    private static Frame[] toItemArray(Vector vector) {
        Frame[] frames = new Frame[vector.size()];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = (Frame) vector.elementAt(i);
        }

        return frames;
    }

    // Handles '|' line marks and '#RRGGBB' color tags; returns how many characters were consumed
    private static int parseColorTag(String text, int direction, int charWidth, int charHeight, int index) {
        int consumed = 0;
        char c = text.charAt(index);

        if (c == '|') {
            // A '|' records its break against charWidth or charHeight, depending on whether
            // direction is zero.
            if (direction == 0) {
                widthLeft = charWidth - 1;
            } else {
                heightLeft = charHeight - 1;
            }

            consumed = 1;
        } else if (c == '#') {
            textColor = Integer.parseInt(text.substring(index + 1, index + 7), 16);
            consumed = 7;
        }

        return consumed;
    }

    /**
     * Beige notched fill plus the nested outlines and corner pieces.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        drawDefaultFrame(g, x, y, w, h, 3);
        drawFrameWithCorners(g, x, y, w, h);
    }

    public static void drawBorderRect(Graphics g, int x, int y, int w, int h, int color, int inset) {
        // Example: inset 0 draws a closed outline; inset 1 leaves one pixel open at each corner,
        // which drawRows uses for its rounded look.
        g.setColor(color);
        int lastCol = w - 1;
        int lastRow = h - 1;
        // Each edge stops inset pixels short of both corners. w - 1 and h - 1 put the far edges on
        // the last column and row inside the given size.
        g.drawLine(x + inset, y, x + lastCol - inset, y);
        g.drawLine(x + lastCol, y + inset, x + lastCol, y + lastRow - inset);
        g.drawLine(lastCol + x - inset, y + lastRow, x + inset, y + lastRow);
        g.drawLine(x, y + lastRow - inset, x, y + inset);
    }

    /**
     * Notched fill and framed image, with centerIcon centred on top when set.
     */
    public static void drawPanelWithImage(Graphics g, Image image, int x, int y, int w, int h) {
        drawDefaultFrame(g, x, y, w, h, 3);
        drawFramedImage(g, image, x, y, w, h);
        if (centerIcon != null) {
            GameView.drawImageCentered(centerIcon, x, y, w, h);
        }
    }

    /**
     * Single-line notice 28 px tall, the screen width minus 20 wide, centred 20 px above the
     * middle.
     */
    public static void drawNotice(Graphics g, String text) {
        int panelW = GameView.getScreenWidth() - 20;
        int panelX = GameView.getScreenWidth() - panelW >> 1;
        int panelY = ((GameView.getScreenHeight() - 28) >> 1) - 20;
        drawPanelImage(g, panelImage, panelX, panelY, panelW, 28);
        g.setColor(COLOR_BROWN);
        GameView.drawTextAnchored(text, (panelW >> 1) + panelX, panelY + 14, 3);
    }

    public static void drawMessageBox(Graphics g, String[] lines) {
        int i = 0;
        drawPanelWithImage(g, panelBackground, 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
        g.setColor(COLOR_BROWN);

        while (i < lines.length) {
            GameView.drawTextAnchored(lines[i], (GameView.getScreenWidth() >> 1), i * 21 + 8, 17);
            i++;
        }

        drawButtonPair(g, "\u53d1\u9001", "\u53d6\u6d88");
    }

    /**
     * 95 by 94 box centred on the screen, rows 21 px apart; null entries are skipped but keep
     * their row.
     */
    public static void drawSelectList(Graphics g, String[] names, int selected) {
        int panelX = (GameView.getScreenWidth() - 95) >> 1;
        int panelY = (GameView.getScreenHeight() - 94) >> 1;
        int textX = panelX + 47;
        int textY = panelY + 17;
        drawPanelImage(g, panelBackground, panelX, panelY, 95, 94);

        for (int j = 0; j < names.length; j++) {
            if (selected != j) {
                g.setColor(COLOR_BROWN);
            } else {
                g.setColor(COLOR_RED);
            }

            if (names[j] != null) {
                GameView.drawTextAnchored(names[j], textX, textY + 10 + j * 21, 3);
            }
        }
    }

    /**
     * Checks the first five equipment ids against each set in GameMain.comboIds; the first set
     * whose ids are all equipped puts its bonus id from levelMapIds into slot 5, recalculates
     * stats and announces it. With no complete set, slot 5 is cleared to -1 and stats
     * recalculated.
     */
    private static void fillMatchingSet(Hero hero) {
        short[] equippedIds = new short[5];
        MathUtil.copy(hero.equipItemIds, 0, equippedIds, 0, 5);

        for (int i = 0; i < GameMain.comboIds.length; i++) {
            boolean matched = true;

            for (int j = 0; j < GameMain.comboIds[i].length; j++) {
                if (!MathUtil.containsShort((short) GameMain.comboIds[i][j], equippedIds)) {
                    matched = false;
                    break;
                }
            }

            if (matched) {
                hero.equipItemIds[5] = (short) GameMain.levelMapIds[i];
                hero.recalculateStats(0);
                showScrollText((new StringBuffer())
                        .append("\u5df2\u96c6\u9f50")
                        .append(GameMain.armSetNames[i]).toString(), 3, 10, true);
                return;
            }
        }

        hero.equipItemIds[5] = -1;
        hero.recalculateStats(0);
    }

    /**
     * Opens the quantity dialog in compact form for up to the remaining capacity, or reports a
     * full stock when getRemaining is 0.
     */
    private static void buyItem(Frame item, int kind) {
        int remaining = GameMain.ownTeam.getRemaining(item.id, kind);
        if (remaining == 0) {
            showScrollText("\u7269\u54c1\u5df2\u6ee1\u65e0\u6cd5\u8d2d\u4e70", 3, 10, true);
        } else {
            chooseItemCount(remaining, kind, item, true);
        }
    }

    private static String[] descriptionsOf(Frame[] frames) {
        String[] descriptions = new String[frames.length];

        for (int i = 0; i < descriptions.length; i++) {
            descriptions[i] = frames[i].description;
        }

        return descriptions;
    }

    public static int stepIndex(int index, int count, boolean wrap) {
        if (GameView.isPressed(1)) {
            index--;
        }

        if (GameView.isPressed(16)) {
            index++;
        }

        if (wrap) {
            // Wrap or clamp between 0 and the last index count - 1. Pressing both keys in one frame
            // cancels out.
            index = MathUtil.wrapIndex(index, 0, count - 1);
        } else {
            index = MathUtil.clampIndex(index, 0, count - 1);
        }

        return index;
    }

    /**
     * Returns the chosen option index, or -1 on back; the cursor clamps at both ends.
     */
    public static int selectFromList(String prompt, String[] options) {
        boolean chosen = false;
        int selected = 0;

        while (!chosen) {
            Graphics g = GameMain.beginFrame();

            if (GameView.isPressed(17)) {
                selected = stepIndex(selected, options.length, false);
            } else if (GameView.isActionPressed()) {
                chosen = true;
            } else if (GameView.isPrevPressed()) {
                return -1;
            }

            drawOptionMenu(g, prompt, options, selected);
            GameMain.endFrame();
        }

        return selected;
    }

    /**
     * Party inventory list for the current tab. The caption scrolls the selected item's count and
     * description, and getMenuIndex picks the icon band so each tab shows its own icon.
     */
    private static void drawItemList(Graphics g, int selected) {
        boolean flag = false;
        drawFooter(g);
        drawList(g, menuLabels, equipIndex);
        drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        if (items.length <= 0) {
            drawItemFooterList(g, null, null, scrollOffset, false, false, 0);
        } else {
            String[] names = new String[items.length];
            String[] counts = new String[items.length];
            for (int j = 0; j < items.length; j++) {
                names[j] = items[j].name;
                counts[j] = new StringBuffer().append(items[j].count).append("\u4e2a").toString();
            }
            String[] visibleNames = sliceNames(6, selected, names);
            sliceNames(6, selected, counts);
            StringBuffer buffer = new StringBuffer().append(items[selected].count).append("\u4e2a").append(" ").append(items[selected].description);
            boolean hasPrev = selected != 0;
            boolean hasNext = selected != items.length - 1 ? true : flag;
            drawItemFooterList(g, visibleNames, buffer.toString(), scrollOffset, hasNext, hasPrev, getMenuIndex());
        }
    }

    /**
     * Notched fill, nested outlines and corner pieces, with centerIcon centred on top when set.
     */
    public static void drawSlotFrame(Graphics g, int x, int y, int w, int h) {
        drawDefaultFrame(g, x, y, w, h, 3);
        drawFrameWithCorners(g, x, y, w, h);
        if (centerIcon != null) {
            GameView.drawImageCentered(centerIcon, x, y, w, h);
        }
    }

    public static void drawPanelImage(Graphics g, Image image, int x, int y, int w, int h) {
        drawDefaultFrame(g, x, y, w, h, 3);
        drawFramedImage(g, image, x, y, w, h);
    }

    /**
     * Same placement as drawNotice, but with the translucent tiled backdrop so the stage stays
     * visible behind it.
     */
    public static void drawSubtitle(Graphics g, String text) {
        int panelW = GameView.getScreenWidth() - 20;
        int panelX = GameView.getScreenWidth() - panelW >> 1;
        int panelY = ((GameView.getScreenHeight() - 28) >> 1) - 20;
        drawPanelBorder(g, panelImage, panelX, panelY, panelW, 28);
        g.setColor(COLOR_BROWN);
        GameView.drawTextAnchored(text, (panelW >> 1) + panelX, panelY + 14, 3);
    }

    /**
     * Box half the screen wide and 67 px tall, centred; rows 24 px apart fit the two action
     * labels.
     */
    public static void drawTabList(Graphics g, String[] labels, int selected) {
        int panelW = GameView.getScreenWidth() >> 1;
        int panelX = (GameView.getScreenWidth() - panelW) >> 1;
        int panelY = (GameView.getScreenHeight() - 67) >> 1;
        int textTop = panelY + 10;
        drawPanelImage(g, panelBackground, panelX, panelY, panelW, 67);

        for (int row = 0; row < labels.length; row++) {
            if (selected != row) {
                g.setColor(COLOR_BROWN);
            } else {
                g.setColor(COLOR_RED);
            }

            GameView.drawTextAnchored(labels[row], GameView.getScreenWidth() >> 1, textTop + 11 + row * 24, 3);
        }
    }

    /**
     * Names of the hero's weapon slots, with a placeholder for empty ones.
     */
    private static String[] slotNamesOf(Hero hero) {
        Frame[] slots = hero.getWeaponsSlots();
        String[] names = new String[slots.length];

        for (int i = 0; i < names.length; i++) {
            if (slots[i] != null) {
                names[i] = slots[i].name;
            } else {
                names[i] = "\u65e0";
            }
        }

        return names;
    }

    /**
     * Key 64 steps back and key 4 forward.
     */
    public static int stepIndexHorizontal(int index, int count, boolean wrap) {
        if (GameView.isPressed(64)) {
            index--;
        }

        if (GameView.isPressed(4)) {
            index++;
        }

        if (wrap) {
            index = MathUtil.wrapIndex(index, 0, count - 1);
        } else {
            index = MathUtil.clampIndex(index, 0, count - 1);
        }

        return index;
    }

    /**
     * Status page of partyMembers[0] with the action list over it.
     */
    private static void drawActionScreen(Graphics g, int selected) {
        drawPlayerStats(g, partyMembers[0]);
        drawTabList(g, actionNames, selected);
    }

    /**
     * Corner images are drawn last: bottom pieces at both lower corners and top pieces at both
     * upper corners, mirrored for the right side.
     */
    public static void drawFrameWithCorners(Graphics g, int x, int y, int w, int h) {
        drawRows(g, x, y, w, h, borderColors[0]);
        int[] colors = borderColors[1];

        for (int row = 0; row < colors.length; row++) {
            g.setColor(colors[row]);
            g.drawLine(x + 3, y + row, x + w - 3, y + row);
        }

        GameView.drawRegionAnchored(cornerBottom, 0, 0, cornerBottom.getWidth(), cornerBottom.getHeight(), GameView.flipBits(false, false), x, y + h, 36);
        GameView.drawRegionAnchored(cornerBottom, 0, 0, cornerBottom.getWidth(), cornerBottom.getHeight(), GameView.flipBits(true, false), x + w, y + h, 40);
        GameView.drawRegionAnchored(cornerTop, 0, 0, cornerTop.getWidth(), cornerTop.getHeight(), GameView.flipBits(false, false), x, y, 20);
        GameView.drawRegionAnchored(cornerTop, 0, 0, cornerTop.getWidth(), cornerTop.getHeight(), GameView.flipBits(true, false), x + w, y, 24);
    }

    /**
     * Translucent tile fill 2 px inside the edges, then the frame on top.
     */
    public static void drawPanelBorder(Graphics g, Image image, int x, int y, int w, int h) {
        drawTiledImage(g, dialogSprite, x + 2, y + 2, w - 4, h - 4);
        drawFramedImage(g, image, x, y, w, h);
    }

    /**
     * Ends the command menu: stops drawing the command name, disables both cursor effects and
     * clears the hints.
     */
    private static void closeDialog(BattleScene scene) {
        scene.drawCommandName = false;
        if (scene.attackEffect != null) {
            scene.attackEffect.enabled = false;
        }

        if (scene.explosionEffect != null) {
            scene.explosionEffect.enabled = false;
        }

        skipFrame(0, 1, scene);
        setHintLines(null);
    }

    private static void showTextPage(String title, String text) {
        int titleW = GameView.getScreenWidth();
        int clipW = GameView.getScreenWidth();
        int clipH = (GameView.getScreenHeight() - 25) - 30;
        String[] lines = MathUtil.splitText(text, '|', GameView.getScreenWidth() - 26);
        int lineStep = GameView.getMenuItemHeight() + 7;
        int running = 1;
        int scrollTop = 25;

        while (running != 0) {
            Graphics g = GameMain.beginFrame();
            if (GameView.isHeld(1)) {
                if (scrollTop + 10 < 25) {
                    scrollTop += 10;
                } else {
                    scrollTop = 25;
                }
            } else if (GameView.isHeld(16)) {
                if (lines.length > 5) {
                    int minScrollTop = ((-lineStep * lines.length + 25) + lineStep * 5);
                    if (scrollTop - 10 > minScrollTop) {
                        scrollTop -= 10;
                    } else {
                        scrollTop = minScrollTop;
                    }
                }
            }

            if (GameView.isPrevPressed()) {
                running = 0;
            }

            g.setColor(0);
            g.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
            g.setColor(65535);
            GameView.drawTextCentered(title, 0, 0, titleW, 25);
            g.setColor(16777215);
            GameView.saveAndSetClip(g, 0, 25, clipW, clipH);

            for (int row = 0; row < lines.length; row++) {
                int lineY = (row * lineStep) + scrollTop;
                if (lineY > 0 && lineY < GameView.getScreenHeight()) {
                    GameView.drawTextAnchored(lines[row], 13, lineY, 20);
                }
            }

            GameView.restoreClip(g);
            g.setColor(16777215);
            drawButtonPair(g, " ", "\u8fd4\u56de");
            GameMain.endFrame();
        }
    }

    /**
     * Descriptions of the hero's weapon slots, with a fixed text for empty ones.
     */
    private static String[] slotDescriptionsOf(Hero hero) {
        Frame[] slots = hero.getWeaponsSlots();
        String[] descriptions = new String[slots.length];

        for (int i = 0; i < descriptions.length; i++) {
            if (slots[i] != null) {
                descriptions[i] = slots[i].description;
            } else {
                descriptions[i] = "\u5f53\u524d\u6ca1\u6709\u88c5\u5907";
            }
        }

        return descriptions;
    }

    /**
     * Weather modes 0 and 1 place every particle; other modes leave cellGrid as allocated.
     */
    private static void resetAllParticles(int mode) {
        switch (mode) {
            case 0:
            case 1:
                for (int k = 0; k < particleCount; k++) {
                    resetParticle(k, mode);
                }

                return;

            case 2:
            default:
                return;
        }
    }

    /**
     * Catalogue ranges for categories 0 to 3; any other category returns null.
     */
    private static Frame[] loadItemsFor(int category) {
        Frame[] frames = null;
        switch (category) {
            case 0:
                frames = FrameDataLoader.buildFrames(1, GameMain.itemRangeA);
                break;

            case 1:
                frames = FrameDataLoader.buildFrames(1, GameMain.itemRangeB);
                break;

            case 2:
                frames = FrameDataLoader.buildFrames(1, GameMain.itemRangeC);
                break;

            case 3:
                frames = FrameDataLoader.buildFrames(1, GameMain.itemRangeD);
                break;
        }

        return frames;
    }

    private static String categoryName(int category) {
        return categoryNames[category];
    }

    /**
     * Catalogue screen. Locked entries offer to unlock for 100; the dialog is asked first and the
     * && short-circuits, so gold is spent only after confirmation, and a failed spendGold leaves
     * the entry locked. Unlocking stores value 1 under the frame id and refreshes that entry's
     * text.
     */
    public static void runCategoryScreen(int category) {
        resetPartyView();
        String title = categoryName(category);
        Frame[] frames = loadItemsFor(category);
        String[] names = namesOf(frames);
        String[] details = descriptionsOf(frames);
        if (frames.length > 0) details = describeBonus(details, 0, frames[0]);
        resetScroll(6, frames.length);
        int selected = 0;
        int running = 1;

        while (running != 0) {
            Graphics g = GameMain.beginFrame();
            if (GameView.isActionPressed()) {
                if (frames.length > 0) {
                    if (MathUtil.containsShort(frames[selected].id, GameMain.ownTeam.unlockedIds)) {
                        showItemPanel(frames[selected], category);
                    } else if (runMessageDialog((new StringBuffer())
                            .append("\u56fe\u5fd7\u5c1a\u672a\u89e3\u5c01\uff0c\u89e3\u5c01\u5f53\u524d\u56fe\u5fd7\u9700\u8981")
                            .append(100)
                            .append("\u94f6\u3002\u662f\u5426\u89e3\u5c01\u5f53\u524d\u56fe\u5fd7\uff1f")
                            .toString())
                            && GameMain.ownTeam.spendGold(100)) {
                        GameMain.ownTeam.setValue(frames[selected].id, 1);
                        showScrollText("\u56fe\u5fd7\u89e3\u5c01\u6210\u529f", 3, -1, true);
                        details = describeBonus(details, selected, frames[selected]);
                    }
                }
            } else if (GameView.isPrevPressed()) {
                running = 0;
            } else if (GameView.isPressed(17)) {
                if (frames.length > 0) {
                    selected = stepIndex(selected, frames.length, false);
                    scrollMenu(selected);
                    details = describeBonus(details, selected, frames[selected]);
                }
            }

            drawItemMenu(g, title, selected, names, details, 2);
            GameMain.endFrame();
        }

        resetItemView();
    }

    /**
     * Inventory screen for mode 0 (equipment) or 1 (items). It opens on the tab last used, since
     * equipIndex is kept between calls; key 68 changes tab and reloads its list.
     */
    private static void runSlotScreen(int mode) {
        setTab(mode, equipIndex);
        resetScroll(6, items.length);
        boolean running = true;
        int selected = 0;

        while (running) {
            Graphics g = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {
                running = false;
            } else if (GameView.isPressed(17)) {
                selected = stepIndex(selected, items.length, false);
                scrollMenu(selected);
            } else if (GameView.isPressed(68)) {
                equipIndex = stepIndexHorizontal(equipIndex, menuLabels.length, true);
                setTab(mode, equipIndex);
                resetScroll(6, items.length);
                selected = stepIndex(0, items.length, false);
                scrollMenu(selected);
            } else if (GameView.isActionPressed()) {
                if (items.length > 0 && runItemActionMenu(selected)) {
                    // With no left or right key down, stepIndexHorizontal keeps equipIndex, so
                    // this reloads the current tab after a use or sale changed it.
                    equipIndex = stepIndexHorizontal(equipIndex, menuLabels.length, true);
                    setTab(mode, equipIndex);
                    resetScroll(6, items.length);
                    selected = stepIndex(0, items.length, false);
                    scrollMenu(selected);
                }
            }

            drawItemList(g, selected);
            GameMain.endFrame();
        }

        // The tab lists are dropped on exit.
        clearMenuData();
    }

    /**
     * Use and sell actions for the selected entry; the last item tab refuses both. Returns what
     * tryEquipItem or trySellItem returns, or false on back.
     */
    private static boolean runItemActionMenu(int index) {
        boolean flag = false;
        String[] labels = getMenuLabels();
        int selected = 0;

        while (true) {
            Graphics g = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {
                return flag;
            } else if (GameView.isPressed(17)) {
                selected = stepIndex(selected, labels.length, true);
            } else if (GameView.isActionPressed()) {
                switch (selected) {
                    case 0:
                        if (equipMode == 1 && equipIndex == 2) {
                            showScrollText("\u4e0d\u80fd\u4f7f\u7528\u8be5\u7269\u54c1", 3, 20, true);
                            return flag;
                        }

                        return tryEquipItem(index);

                    case 1:
                        if (equipMode == 1 && equipIndex == 2) {
                            showScrollText("\u4e0d\u80fd\u51fa\u552e\u8be5\u7269\u54c1", 3, 20, true);
                            return flag;
                        }

                        return trySellItem(index);
                }
            }

            drawListPanel(g, index, selected, labels);
            GameMain.endFrame();
        }
    }

    /**
     * Equipment tabs 0 and 1 swap the piece in slot equipIndex after a comparison; tab 2 picks an
     * accessory slot through pickEquipment. Items are used through applyItemToTarget and one is
     * removed from stock on success. Returns true when anything changed.
     */
    private static boolean tryEquipItem(int index) {
        boolean changed = false;
        if (equipMode == 0) {
            if (equipIndex == 0 || equipIndex == 1) {
                Hero hero = pickHero(partyMembers);
                if (hero != null) {
                    if (hero.canUse(items[index])) {
                        Frame current = hero.getEquipment(equipIndex);
                        if (selectSwapPreview(hero, current, items[index], equipIndex)) {
                            hero.setEquipment(equipIndex, current, items[index]);
                            showScrollText("\u88c5\u5907\u5df2\u7ecf\u5207\u6362", 3, 10, true);
                            fillMatchingSet(hero);
                            changed = true;
                        }
                    } else {
                        showScrollText(hero.lastMessage, 3, -1, true);
                    }
                }
            } else if (equipIndex == 2) {
                Hero hero = pickHero(partyMembers);
                if (hero != null) {
                    if (hero.canUse(items[index])) {
                        if (pickEquipment(hero, items[index])) {
                            changed = true;
                        }
                    } else {
                        showScrollText(hero.lastMessage, 3, -1, true);
                    }
                }
            }
        } else if (equipMode == 1) {
            if (applyItemToTarget(GameView.getGraphics(), items[index])) {
                GameMain.ownTeam.removeItem(items[index].id, 1);
                changed = true;
            }
        }

        return changed;
    }

    static private Image barImage;

    /** 销售装备或物品界面. */
    private static boolean trySellItem(int index) {
        // Returns true after a sale and false on back.
        boolean sold = true;
        short maxCount = items[index].count;
        int count = 1;
        while (true) {
            Graphics graphics = GameMain.beginFrame();
            if (GameView.isPrevPressed())
                return false;
            if (GameView.isPressed(17)) {    /** 改变销售数量. */
                if (GameView.isPressed(1)) {
                    count--;
                }
                if (GameView.isPressed(16)) {
                    count++;
                }
                // Holding key 17 with key 1 or 16 changes the count by one per frame, kept within
                // 1..maxCount. With maxCount 5, a count of 6 becomes 5 and 0 becomes 1.
                count = MathUtil.clamp(count, 1, maxCount);
            } else if (GameView.isActionPressed()) {    /** 确定售卖物品. */
                // Items whose sellPrice is 0 are refused and stay on this screen. Mode 0 sells
                // through tradeTool and mode 1 through tradeItem.
                if (items[index].sellPrice != 0) {
                    if (equipMode == 0) {
                        GameMain.ownTeam.tradeTool(items[index], count, 0);
                    } else if (equipMode == 1) {
                        GameMain.ownTeam.tradeItem(items[index], count, 0);
                    }
                    showScrollText("出售成功", 3, 20, true);
                    break;
                } else {
                    showScrollText("无法出售", 3, 20, true);
                }
            }
            drawItemLine(graphics, index, count, maxCount);
            GameMain.endFrame();
        }
        return sold;
    }

    /** 更换或卸下装备. */
    private static void unequipItem(int index) {
        // Changes the first hero's equipment in slot index. The current piece is loaded with its
        // enhancement level copied into type so the comparison sees it. Candidate 0 means taking
        // the piece off and is refused for an empty slot; an accepted change is stored, sets are
        // rechecked and the screen returns.
        Hero hero = partyMembers[0];
        Frame frame;
        if (hero.equipItemIds[index] != -1) {
            frame = FrameDataLoader.loadFrame(0, hero.equipItemIds[index]);
            frame.type = (byte)hero.equipEnhanceLevels[index];
        } else {
            frame = null;
        }
        String[] names = slotNamesOf(hero);
        Frame[] candidates = equipmentCandidates(hero, index);
        String[] labels = buildUnequipList(candidates);
        // Three candidate rows are visible at once.
        resetScroll(3, candidates.length);
        int selected = 0;
        for (boolean gotoResult = true; gotoResult;) {
            Graphics graphics = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {    /** 返回前一窗口. */
                gotoResult = false;
            } else if (GameView.isPressed(17)) {    /** 切换下一选项. */
                selected = stepIndex(selected, labels.length, false);
                scrollMenu(selected);
            } else if (GameView.isActionPressed()) {    /** 确定操作. */
                if (frame != null || selected != 0) {
                    boolean accepted = selectSwapPreview(hero, frame, candidates[selected],
                            clampSlot(index));
                    if (accepted) {
                        hero.setEquipment(index, frame, candidates[selected]);
                        fillMatchingSet(hero);
                        return;
                    }
                } else {
                    showScrollText("无法卸下", 3, 20, true);
                }
            }
            drawPartyPage(graphics, hero, names, index, labels, selected);
            GameMain.endFrame();
        }
    }

    /** 钳制装备槽范围. */
    private static int clampSlot(int index) {
        // Slots 0 and 1 keep their own group; 2 and above share group 2. Example: slot 4 becomes
        // 2.
        switch (index) {
            case 0:
            case 1:
                break;
            default:
                index = 2;
                break;
        }
        return index;
    }

    /** 玩家是否有足够金钱购买. */
    public static boolean purchaseItem(int index) {
        // Checks canAfford for the offer index, applies its reward and reminds the player to save;
        // otherwise shows a failure message. Returns whether the purchase happened.
        boolean purchased = false;
        if (MathUtil.canAfford(index)) {
            GameMain.applyReward(index);
            showScrollText("请随时存档|防止金钱损失", 3, 10, false);
            purchased = true;
        } else {
            showScrollText("购买失败", 3, -1, false);
        }
        return purchased;
    }

    /** 调整队伍成员次序. */
    private static void rotatePartyOrder(int index) {
        // Example with [A, B, C]: index 1 gives [B, C, A] and -1 gives [C, A, B]. Adding length
        // keeps the modulo non-negative for any index down to -length.
        int i = 0, length = partyMembers.length;
        Hero[] rotated = new Hero[length];
        for (int s = 0; s < partyMembers.length; ++s) {    /** 调整到新位置. */
            rotated[s] = partyMembers[(s + index + length) % length];
        }
        while (i < rotated.length) {    /** 应用调整后的新位置. */
            partyMembers[i] = rotated[i];
            ++i;
        }
    }

    /** 滚动翻页操作. */
    private static void scrollMenu(int index) {
        // Shifts the window one row when the cursor has moved outside it, so it assumes the cursor
        // moved at most one row since the last call. Example: window 0..5 and cursor 6 after key
        // 16 give 1..6.
        if (GameView.isPressed(1) && index < rangeStart) {
            rangeStart -= 1;
            rangeEnd -= 1;
        }
        if (GameView.isPressed(16) && index > rangeEnd) {
            rangeStart += 1;
            rangeEnd += 1;
        }
    }

    /** 按方向初始化粒子的位置与速度. */
    static private void initParticle(int idx) {
        // Modes 0 and 1 start at a random x with a sideways step of -1 to 1; mode 0 spawns in the
        // band just above the board stepping 150 to 200 down, mode 1 in the band just below
        // stepping the same amount up. Modes 2 and 3 start at a random y in the band right of the
        // board, stepping left. Mode 4 starts at the board centre.
        int flipX = 1, flipY = 1;
        switch (Ui.boardCols) {
            case 0: {
                Ui.gridCells[idx][0] = (short)(boardSizes[0] + MathUtil
                        .randomInt(boardSizes[2]));
                Ui.gridCells[idx][2] = (short)MathUtil.randomRange(-1, 1);
                if (boardCols == 0) {
                    Ui.gridCells[idx][1] = (short)(boardSizes[1]
                            - boardSizes[3] + MathUtil.randomInt(boardSizes[3]));
                    Ui.gridCells[idx][3] = (short)MathUtil.randomRange(150, 200);
                } else {
                    Ui.gridCells[idx][1] = (short)(boardSizes[1]
                            + boardSizes[3] + MathUtil.randomInt(boardSizes[3]));
                    Ui.gridCells[idx][3] = (short)MathUtil.randomRange(-150, -200);
                }
                break;
            }
            case 1: {
                Ui.gridCells[idx][0] = (short)(boardSizes[0] + MathUtil
                        .randomInt(boardSizes[2]));
                Ui.gridCells[idx][2] = (short)MathUtil.randomRange(-1, 1);
                if (boardCols == 0) {
                    Ui.gridCells[idx][1] = (short)(boardSizes[1]
                            - boardSizes[3] + MathUtil.randomInt(boardSizes[3]));
                    Ui.gridCells[idx][3] = (short)MathUtil.randomRange(150, 200);
                } else {
                    Ui.gridCells[idx][1] = (short)(boardSizes[1]
                            + boardSizes[3] + MathUtil.randomInt(boardSizes[3]));
                    Ui.gridCells[idx][3] = (short)MathUtil.randomRange(-150, -200);
                }
                break;
            }
            case 2: {
                Ui.gridCells[idx][1] = (short)(boardSizes[1] + MathUtil
                        .randomInt(boardSizes[3]));
                Ui.gridCells[idx][3] = (short)MathUtil.randomRange(-1, 1);
                if (boardCols == 0) {
                    Ui.gridCells[idx][0] = (short)(boardSizes[0]
                            - boardSizes[2] + MathUtil.randomInt(boardSizes[2]));
                    Ui.gridCells[idx][2] = (short)MathUtil.randomRange(150, 200);
                } else {
                    Ui.gridCells[idx][0] = (short)(boardSizes[0]
                            + boardSizes[2] + MathUtil.randomInt(boardSizes[2]));
                    Ui.gridCells[idx][2] = (short)MathUtil.randomRange(-150,
                            -200);
                }
                break;
            }
            case 3: {
                Ui.gridCells[idx][1] = (short)(boardSizes[1] + MathUtil
                        .randomInt(boardSizes[3]));
                Ui.gridCells[idx][3] = (short)MathUtil.randomRange(-1, 1);
                if (boardCols == 0) {
                    Ui.gridCells[idx][0] = (short)(boardSizes[0]
                            - boardSizes[2] + MathUtil.randomInt(boardSizes[2]));
                    Ui.gridCells[idx][2] = (short)MathUtil.randomRange(150, 200);
                } else {
                    Ui.gridCells[idx][0] = (short)(boardSizes[0]
                            + boardSizes[2] + MathUtil.randomInt(boardSizes[2]));
                    Ui.gridCells[idx][2] = (short)MathUtil.randomRange(-150,
                            -200);
                }
                break;
            }
            case 4: {
                Ui.gridCells[idx][0] = (short)(boardSizes[0] + boardSizes[2]
                        / 2);
                Ui.gridCells[idx][1] = (short)(boardSizes[1] + boardSizes[3]
                        / 2);
                int speedX = MathUtil.randomRange(1, 4);
                // Each axis gets a negative sign when randomInt(1) returns 0 or less.
                if (MathUtil.randomInt(1) <= 0) {
                    flipX = -1;
                }
                Ui.gridCells[idx][2] = (short)(speedX * flipX);
                int speedY = MathUtil.randomRange(1, 4);
                if (MathUtil.randomInt(1) <= 0) {
                    flipY = -1;
                }
                Ui.gridCells[idx][3] = (short)(speedY * flipY);
            }
        }
    }

    /** 在屏幕上方随机初始化一个飘落粒子. */
    static private void initSpark(int idx) {
        // Respawns a flake across the width and up to one screen height above the top. The size
        // comes from randomInt(5) on 320 px tall screens or randomInt(4) otherwise, and the
        // direction from randomRange(-1, 1); the flags field keeps its value.
        Ui.flakeStates[idx][0] = (short)MathUtil.randomRange(0,
                GameView.getScreenWidth());
        Ui.flakeStates[idx][1] = (short)MathUtil.randomRange(-GameView.getScreenHeight(),
                0);
        Ui.flakeStates[idx][2] = (short)MathUtil
                .randomInt(GameView.getScreenHeight() == 320 ? 5 : 4);
        Ui.flakeStates[idx][3] = (short)MathUtil.randomRange(-1, 1);
    }

    /** 显示文字信息对话框, 按键后返回选择结果. */
    private static boolean runMessageDialog(String message) {
        // Yes/no dialog for unlocks: the secondary key confirms and back declines; the action key
        // is not checked here.
        String[] lines = MathUtil.wrapText(message, '|', GameView.getScreenWidth() - 28);
        while (true) {
            Graphics graphics = GameMain.beginFrame();
            if (GameView.isSecondaryPressed())
                return true;
            if (GameView.isPrevPressed())
                return false;
            Ui.drawMessageBox(graphics, lines);
            GameMain.endFrame();
        }
    }

    /** 确认选择对话框. */
    public static boolean runConfirmDialog(String message) {
        // Same question as a full-screen box, confirmed by the action key and declined by back.
        String[] lines = MathUtil.wrapText(message, '|',
                GameView.getScreenWidth() - 28);
        boolean confirmed = false;
        boolean done = false;
        while (!done) {
            Graphics graphics = GameMain.beginFrame();
            drawConfirmBox(graphics, lines);
            if (GameView.isActionPressed()) {
                confirmed = true;
                done = true;
            } else if (GameView.isPrevPressed()) {
                confirmed = false;
                done = true;
            }
            GameMain.endFrame();
        }
        return confirmed;
    }

    /** 生成装备属性变化的文字. */
    private static String formatStatChange(String label, int newValue,
            int oldValue) {
        // Element stats show the old and new element names; others show the signed difference,
        // e.g. 12 to 9 gives "-3". compareStats calls it only for values that differ.
        StringBuffer text = new StringBuffer();
        if (label.equals("属性")) {    /** 属性. */
            text.append(elementNames[oldValue]);
            text.append("->");
            text.append(elementNames[newValue]);
        } else {
            int diff = newValue - oldValue;
            if (diff > 0) {
                text.append("+");
                text.append(Math.abs(diff));
            } else {
                text.append("-");
                text.append(Math.abs(diff));
            }
        }
        return text.toString();
    }

    /** 绘制带有边框特殊效果的图像. */
    public static void drawFramedImage(Graphics g, Image image, int x, int y,
            int width, int height) {
        // The border colours depend on which shared image is passed, compared by reference. Any
        // other image leaves colors null, which drawRows cannot iterate, so only panelImage and
        // panelBackground may be passed.
        int[] colors = null;
        if (image == panelImage) {
            colors = colorTable[0];
        } else if (image == panelBackground) {
            colors = colorTable[1];
        }
        drawRows(g, x, y, width, height, colors);
        drawFourCorners(g, image, x, y, width, height);
    }

    /** 重置己方参战角色. */
    private static void resetUnitSlot(BattleScene battleScene) {
        // Back from a cancelled target choice to the picker: closes the command state and enters
        // picking mode again.
        closeDialog(battleScene);
        skipFrame(2, 0, battleScene);
        markUnitActive(battleScene);
    }

    /** 在目标区域放置四个图像. */
    public static void drawFourCorners(Graphics g, Image image, int xx, int yy, int gapx, int gapy) {
        // Puts the image at each corner of the rectangle, mirrored horizontally for the right
        // corners and vertically for the bottom ones.
        int imgw = image.getWidth();
        int imgh = image.getHeight();
        GameView.drawRegionAnchored(image, 0, 0, imgw, imgh, GameView.flipBits(false, false),
                xx, yy, 20);
        GameView.drawRegionAnchored(image, 0, 0, imgw, imgh, GameView.flipBits(true, false),
                xx + gapx, yy, 24);
        GameView.drawRegionAnchored(image, 0, 0, imgw, imgh, GameView.flipBits(false, true), xx,
                yy + gapy, 36);
        GameView.drawRegionAnchored(image, 0, 0, imgw, imgh, GameView.flipBits(true, true), xx
                + gapx, yy + gapy, 40);
    }

    /** 切换用户操作状态. */
    private static void markUnitActive(BattleScene battleScene) {
        // Enters picking mode: drawFlagA on and units hidden, which lets drawHints show hints or
        // party bars.
        skipFrame(1, 0, battleScene);
        battleScene.drawFlagA = true;
        battleScene.drawUnits = false;
    }

    /** 可滚动显示的剧情文字区域. */
    public static void showScrollableText(String message, int speed, int alpha) {
        String[] lines = MathUtil.wrapText(message, '|',
                GameView.getScreenWidth() - 25);
        int startY = GameView.getScreenHeight() * (100 - alpha) / 200;
        int tweenTime = (GameView.getScreenHeight() - startY * 2 + lines.length
                * (GameView.getMenuItemHeight() + 5))
                / speed;
        boolean finished = false;
        for (int k = 0; !finished; ++k) {
            Graphics graphics = GameMain.beginFrame();
            finished = k >= tweenTime;
            k = MathUtil.clamp(k, 0, tweenTime);
            fillBackground(graphics);
            drawTextPanel(graphics, 0, startY, GameView.getScreenWidth(),
                    GameView.getScreenHeight() - startY * 2, lines, false, k, speed);
            GameMain.endFrame();
        }
    }

    /** 在目标区域四方位、倒立方位放四个图像. */
    public static void drawQuadrants(Graphics g, Image image, int xx, int yy, int gapx, int gapy) {
        // Same drawing as drawFourCorners.
        int imgw = image.getWidth();
        int imgh = image.getHeight();
        GameView.drawRegionAnchored(image, 0, 0, imgw, imgh, GameView.flipBits(false, false),
                xx, yy, 20);
        GameView.drawRegionAnchored(image, 0, 0, imgw, imgh, GameView.flipBits(true, false),
                xx + gapx, yy, 24);
        GameView.drawRegionAnchored(image, 0, 0, imgw, imgh, GameView.flipBits(false, true), xx,
                yy + gapy, 36);
        GameView.drawRegionAnchored(image, 0, 0, imgw, imgh, GameView.flipBits(true, true), xx
                + gapx, yy + gapy, 40);
    }

    /** 重置用户操作状态. */
    private static void markUnitInactive(BattleScene battleScene) {
        // Leaves picking mode: units are drawn again, drawFlagA is cleared and the hints emptied.
        battleScene.drawUnits = true;
        battleScene.drawFlagA = false;
        skipFrame(1, 1, battleScene);
        setHintLines(null);
    }

    /** 显示当前选择对象名称. */
    public static void showSelectedName(Combatant unit) {
        // Heroes are not named in the status line; null is ignored.
        if (unit == null)
            return;
        if (unit instanceof Hero)
            return;
        setStatusMessage(unit.name);
    }

    /** 根据编号打开链接地址. */
    public static void openAdLink(int linkId, boolean launch) {
        // Link ids 4, 6 and 7 map to fixed addresses passed to GameMIDlet.reload; any other id
        // passes null.
        String url = null;
        switch (linkId) {
            case 4:
                url = "http://ads.example/g/s?aid=g_cp_adver&brand=Nokia&series=N73";
                break;
            case 6:
                url = "http://wap.game.example";
                break;
            case 7:
                url = "http://portal.example/wml/pdcs.jw?act=index&id=50";
                break;
        }
        GameMIDlet.reload(url, false);
    }

    /** 绘制任务栏区域. */
    public static void drawFooter(Graphics g) {
        // Clears the screen to beige, then draws two 49 by 21 corner boxes with the halves of
        // confirmButton: left half at the left and right half at the right in the default layout,
        // swapped in the alternate one.
        g.setColor(0xbdb9a4);    /** 设置背景底框. */
        g.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
        drawPanelImage(g, panelImage, 0,
                GameView.getScreenHeight() - 21, 49, 21);
        drawPanelImage(g, panelImage, GameView.getScreenWidth() - 49,
                GameView.getScreenHeight() - 21, 49, 21);
        int w = confirmButton.getWidth() >> 1;
        if (!GameView.isAltLayout()) {
            GameView.drawRegionAnchored(confirmButton, 0, 0, w, confirmButton.getHeight(),
                    GameView.flipBits(false, false), 24, GameView.getScreenHeight() - 10, 0x3);
            GameView.drawRegionAnchored(confirmButton, w, 0, w,
                    confirmButton.getHeight(), GameView.flipBits(false, false), GameView.getScreenWidth() - 24,
                    GameView.getScreenHeight() - 10, 0x3);
        } else {    /** 左右按键图像互换. */
            GameView.drawRegionAnchored(confirmButton, w, 0, w, confirmButton.getHeight(),
                    GameView.flipBits(false, false), 24, GameView.getScreenHeight() - 10, 0x3);
            GameView.drawRegionAnchored(confirmButton, 0, 0, w,
                    confirmButton.getHeight(), GameView.flipBits(false, false), GameView.getScreenWidth() - 24,
                    GameView.getScreenHeight() - 10, 0x3);
        }
    }

    /** 设置当前选择对象名称. */
    public static void setStatusMessage(String message) {
        Ui.currentName = message;
    }

    /** 在两侧绘制左右摆动的装饰图像. */
    static private void drawDecor(Graphics g) {
        // Banner pair that sways with the frame counter: phase 0 puts the left banner at x 48,
        // phases 1, 2 and 5 at 47, phases 3 and 4 at 46, and the right banner moves outward by the
        // matching amount.
        int leftX = 48, rightX = GameView.getScreenWidth() - 48;
        int phase = GameMain.getFrameCount() % 6;
        if (phase >= 1 && phase <= 2 || phase > 4 && phase <= 6) {
            leftX = 47;
            rightX += 1;
        } else if (phase > 2 && phase <= 4) {
            rightX += 2;
            leftX = 46;
        }
        GameView.drawRegionAnchored(bannerImage, 0, 0, bannerImage.getWidth(),
                bannerImage.getHeight(), GameView.flipBits(false, false), leftX, 46,
                0x3);
        GameView.drawRegionAnchored(bannerImage, 0, 0, bannerImage.getWidth(),
                bannerImage.getHeight(), GameView.flipBits(true, false), rightX, 46,
                0x3);
    }

    public static void setHintLines(String hintText) {
        // Null or empty text clears the hints; other text is wrapped at '|' to the screen width
        // minus 40.
        if (hintText == null || hintText.equals("")) {    /** 重置提示区域字符串. */
            hintLines = new String[0];
        } else {    /** 设置提示区域字符串. */
            hintLines = MathUtil.wrapText(hintText, '|', GameView.getScreenWidth() - 40);
        }
    }

    /** 绘制底部提示文字, 无提示时绘制队伍状态条. */
    public static void drawHints(Graphics graphics) {
        // Bottom battle band: hint lines are centred 21 px apart, 15 px higher when there are two
        // or more. Without hints the party bars are shown instead, while units are hidden.
        int line = 0;
        int bandTop = (GameView.getScreenHeight() - 66);
        drawBottomBar(GameView.getGraphics());
        int textY = bandTop + 33;
        GameView.getGraphics().setColor(0xd5bd89);
        if (hintLines != null) {
            if (hintLines.length > 0) {
                int lineShift = 0;
                if (hintLines.length > 1)
                    lineShift = -15;
                while (line < hintLines.length) {
                    GameView.drawTextAnchored(hintLines[line],
                            GameView.getScreenWidth() >> 1, line * 21
                                    + textY + lineShift, 0x3);
                    line++;
                }
            } else {
                if (!BattleScene.instance.drawUnits) {
                    drawPartyPanel(GameView.getGraphics());
                }
            }
        } else {
            if (!BattleScene.instance.drawUnits) {
                drawPartyPanel(GameView.getGraphics());
            }
        }
    }

    /** 显示提示区域. */
    public static void showHints(String message) {
        // Sets the hints and draws the band at once with units hidden and battle text on.
        setHintLines(message);
        BattleScene.instance.drawUnits = false;
        BattleScene.instance.drawBattleText = true;
        drawHints(GameView.getGraphics());
    }

    /** 绘制队伍状态条区域. */
    public static void drawPartyPanel(Graphics g) {
        // units is cast to Hero[], so the array must really be a Hero[], as pruneVisibleEntities
        // assigns, and count must not exceed its length.
        int[][] bars = new int[GameMain.ownTeam.count][];
        Image[] icons = new Image[GameMain.ownTeam.count];
        Hero[] heroes = (Hero[])GameMain.ownTeam.units;
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new int[4];
            bars[i][0] = heroes[i].curHp;
            bars[i][1] = heroes[i].maxHp;
            bars[i][2] = heroes[i].currentEnergy;
            bars[i][3] = heroes[i].maxEnergy;
            icons[i] = Ui.panelImages[heroes[i].id];
        }
        drawDoubleBars(g, icons, Ui.barImage, bars, GameView.getScreenHeight() - 66);
    }

    /** 绘制当前选择对象名称. */
    public static void drawStatusMessage(Graphics g) {
        int width = GameView.getScreenWidth();
        // Centred in a 30 px strip from y 12; null draws nothing.
        if (currentName != null) {
            g.setColor(0xd5bd89);
            GameView.drawTextCentered(currentName, 0, 12, width, 30);
        }
    }

    /** Names the highlighted battle command (currentPage) while the command menu is open. */
    public static void drawCommandName() {
        // Same strip as drawStatusMessage, showing the highlighted battle command.
        GameView.getGraphics().setColor(0xd5bd89);
        GameView.drawTextCentered(battleMenuNames[currentPage], 0, 12, GameView.getScreenWidth(), 30);
    }

    /** 加载菜单图像资源. */
    private static void resetPartyView() {
        // These four wrappers only load or release the menu row images; each load is paired with a
        // release by its caller.
        loadMenuRowImages();
    }

    /** 释放菜单图像资源. */
    private static void resetItemView() {
        releaseMenuRowImages();
    }

    /** 加载菜单图像资源. */
    private static void reinitPartyView() {
        loadMenuRowImages();
    }

    /** 释放菜单图像资源. */
    private static void reinitItemView() {
        releaseMenuRowImages();
    }

    /** 运行合成界面. */
    public static void runRefineMenu() {
        // Refine screen: rows 0 to 2 pick a tool of type 0 or 1 and two material items of type 3
        // with subtypes 2 and 1, and row 3 combines them. A recipe match consumes one of each and
        // adds the result tool; either way all three choices reset afterwards.
        reinitPartyView();
        String[] labels = buildEquipNames((short)-1, (short)-1, (short)-1);
        boolean running = true;
        short x = -1, y = -1, z = -1;
        int choiceId = 0;
        while (running) {
            Graphics g = GameMain.beginFrame();
            if (GameView.isActionPressed()) {    /** 操作确认键. */
                switch (choiceId) {
                    case 0: {
                        Frame[] candidates = GameMain.ownTeam.findTools(new int[] {0, 1}, -1);
                        x = chooseItem(candidates, x);
                        break;
                    }
                    case 1: {
                        short[] subtypes = {2};
                        Frame[] candidates = GameMain.ownTeam.findItems(new int[] {3}, subtypes);
                        y = chooseItem(candidates, y);
                        break;
                    }
                    case 2: {
                        short[] subtypes = {1};
                        Frame[] candidates = GameMain.ownTeam.findItems(new int[] {3}, subtypes);
                        z = chooseItem(candidates, z);
                        break;
                    }
                    case 3: {
                        // lookupCombo needs all three ids, -1 values included, to match a recipe
                        // row.
                        short newItem = lookupCombo(x, y, z);
                        StringBuffer message = new StringBuffer();
                        if (x != -1) {
                            message.append("使用");
                            message
                                    .append(FrameDataLoader.primaryStringRows[x][0]);
                            message.append("|");
                        }
                        if (y != -1) {
                            message.append("使用");
                            message
                                    .append(FrameDataLoader.secondaryStringRows[y][0]);
                            message.append("|");
                        }
                        if (z != -1) {
                            message.append("使用");
                            message
                                    .append(FrameDataLoader.secondaryStringRows[z][0]);
                        }
                        // The chosen ingredients are listed first, then a 30-frame message, then
                        // the result.
                        if (message.length() > 0) {
                            showScrollText(message.toString(), 3, -1, true);
                        }
                        showScrollText("炼化中...|", 3, 30, true);
                        message.delete(0, message.length());
                        if (newItem != -1) {
                            GameMain.ownTeam.consume(0, x, 1);
                            GameMain.ownTeam.consume(1, y, 1);
                            GameMain.ownTeam.consume(1, z, 1);
                            message.append("炼化成功|").append("获得").append(
                                    FrameDataLoader.primaryStringRows[newItem][0]);
                            GameMain.ownTeam.addTool(newItem, (short)0, 1);
                            showScrollText(message.toString(), 3, -1, true);
                        } else {
                            message.append("炼化失败");
                            showScrollText(message.toString(), 3, -1, true);
                        }
                        z = y = x = -1;
                        labels = buildEquipNames((short)-1, (short)-1, (short)-1);
                    }
                }
                // Labels are rebuilt after every action so a new choice shows at once; after a
                // combine x, y and z are already -1.
                labels = buildEquipNames(x, y, z);
            } else if (GameView.isPressed(17)) {    /** 切换下一选项. */
                choiceId = stepIndex(choiceId, 4, true);
            } else if (GameView.isPrevPressed()) {    /** 返回前一窗口. */
                running = false;
            }
            drawRefineMenu(g, choiceId, labels);    /** 绘制合成界面. */
            GameMain.endFrame();
        }
        reinitItemView();
    }

    /** 统计编队已派出人数. */
    public static int countActiveMembers() {
        // Counts isLeader flags over the first ownTeam.count units; runDeployMenu caps this at 3.
        int count = 0;
        int i = 0;
        Hero[] heroes = new Hero[GameMain.ownTeam.count];
        for (int j = 0; j < heroes.length; j++) {
            heroes[j] = (Hero)GameMain.ownTeam.units[j];
        }
        while (i < heroes.length) {
            if (heroes[i].isLeader) {
                ++count;
            }
            ++i;
        }
        return count;
    }

    /** 运行编队界面. */
    private static void runDeployMenu() {
        // Toggles which heroes go into battle. Hero 0 cannot be toggled, at most three may be
        // deployed, and a deployed hero can be withdrawn only while another deployed hero has
        // health above 0 and statusAffected set.
        int selected = 0, i = 0;
        boolean running = true;
        Hero[] heroes = new Hero[GameMain.ownTeam.count];
        for (int j = 0; j < heroes.length; j++) {
            heroes[j] = (Hero)GameMain.ownTeam.units[j];
        }
        while (running) {
            Graphics g = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {    /** 返回前一窗口. */
                running = false;
            } else if (GameView.isPressed(17)) {    /** 切换下一选项. */
                selected = stepIndex(selected, heroes.length, true);
            } else if (GameView.isActionPressed()) {    /** 确定操作. */
                if (selected == 0)    /** 主角必须入队. */
                    showScrollText("主角必须入队", 3, -1, false);
                else if (countActiveMembers() == 3 && !heroes[selected].isLeader) {
                    showScrollText("最多3人出战", 3, -1, false);
                } else {
                    boolean otherDeployed = false;
                    i = 0;
                    while (i < heroes.length) {    /** 检查是否有其他专员停留编队中. */
                        if (heroes[i].isLeader && heroes[i].curHp > 0
                                && heroes[i].statusAffected && i != selected)
                            otherDeployed = true;
                        i++;
                    }
                    if (!otherDeployed && heroes[selected].isLeader)
                        showScrollText("队友已死亡,无法出队", 3, -1, false);
                    else
                        heroes[selected].isLeader = !heroes[selected].isLeader;    /** 调整人员出入站. */
                }
            }
            drawTeamList(g, heroes, selected);    /** 绘制队伍选择界面. */
            GameMain.endFrame();
        }
    }

    /** 清空当前菜单数据. */
    private static void clearMenuData() {
        // Drops the tab data so the next runSlotScreen rebuilds it through setTab.
        Ui.items = null;
        Ui.itemCounts = null;
        Ui.menuLabels = null;
    }

    /** 返回当前功能项索引. */
    private static int getMenuIndex() {
        // Icon band for the current tab: 0 to 2 for equipment tabs and 4 to 6 for item tabs;
        // anything else gives 0.
        int index = 0;
        if (Ui.equipMode == 0) {
            if (Ui.equipIndex == 0) {
            } else if (Ui.equipIndex == 1) {
                index = 1;
            } else if (Ui.equipIndex == 2) {
                index = 2;
            }
        } else if (Ui.equipMode == 1) {
            if (Ui.equipIndex == 0) {
                index = 4;
            } else if (Ui.equipIndex == 1) {
                index = 5;
            } else if (Ui.equipIndex == 2) {
                index = 6;
            }
        }
        return index;
    }

    /** 返回指定功能项标签. */
    private static String[] getMenuLabels() {
        // Action labels for the current mode; null when equipMode is neither 0 nor 1.
        String[] labels = null;
        if (Ui.equipMode == 0) {
            labels = equipActionNames;
        } else if (Ui.equipMode == 1) {
            labels = itemActionNames;
        }
        return labels;
    }

    /** 运行角色状态界面. */
    private static void runAttributeMenu() {
        // Status page for partyMembers[0]; key 68 rotates the party so another hero comes to index
        // 0.
        for (boolean running = true; running;) {
            Graphics g = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {    /** 返回前一窗口. */
                running = false;
            } else if (GameView.isPressed(68)) {    /** 切换下一用户操作. */
                stepSelectionByKey();
            } else if (GameView.isActionPressed()) {    /** 确定操作. */
                runActionMenu();
            }
            drawPlayerStats(g, partyMembers[0]);
            GameMain.endFrame();
        }
    }

    /** 运行角色操作次级界面. */
    private static void runActionMenu() {
        // Action submenu; the skill view opens only when the shown hero has at least one skill id.
        boolean running;
        int selected = 0;
        for (running = true; running;) {
            Graphics g = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {    /** 返回前一窗口. */
                running = false;
            } else if (GameView.isPressed(17)) {    /** 切换下一功能项. */
                selected = stepIndex(selected, actionNames.length, true);
            } else if (GameView.isActionPressed()) {    /** 确定操作. */
                switch (selected) {
                    case 0:    /** 更换装备. */
                        runEquipMenu();
                        break;
                    case 1:    /** 查看技能. */
                        if (partyMembers[0].skillIds.length > 0) {
                            runSkillViewMenu();
                        } else
                            showScrollText("此人暂无技能", 3, 20, true);
                        break;
                }
            }
            drawActionScreen(g, selected);
            GameMain.endFrame();
        }
    }

    /** 查看技能界面. */
    private static void runSkillViewMenu() {
        // Five rows visible; rotating the party reloads the new hero's skills and resets the
        // window and cursor.
        boolean running = true;
        Hero hero = partyMembers[0];
        // Drawing reads entry selected; a hero without skills, reached by key 68, shows the no-skill
        // text instead.
        Frame[] skills = hero.getSkillItems();
        String[] names = new String[skills.length];
        for (int i = 0; i < skills.length; i++) {
            names[i] = skills[i].name;
        }
        resetScroll(5, skills.length);
        int selected = 0;
        while (running) {
            Graphics g = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {    /** 返回前一窗口. */
                running = false;
            } else if (GameView.isPressed(17)) {    /** 切换下一选项. */
                selected = stepIndex(selected, skills.length, false);
                scrollMenu(selected);
            } else if (GameView.isPressed(68)) {    /** 切换至下一角色. */
                stepSelectionByKey();
                hero = partyMembers[0];
                skills = hero.getSkillItems();
                names = new String[skills.length];
                for (int b = 0; b < skills.length; b++) {
                    names[b] = skills[b].name;
                }
                resetScroll(5, skills.length);
                selected = 0;
            }
            drawItemPage(g, hero, selected, names, skills.length > 0 ? skills[selected].description : noSkillText, 3);
            drawCursorIcon(g, (selected != skills.length - 1), true, false);
            if (partyMembers.length > 1) {
                drawDecor(g);
            }
            GameMain.endFrame();
        }
    }

    /** 装备更换界面. */
    private static void runEquipMenu() {
        // Slot names and descriptions are rebuilt after rotating the party and after unequipItem,
        // since both change what the shown hero wears.
        int selected = 0;
        boolean running = true;
        String[] names = slotNamesOf(partyMembers[0]);
        String[] descriptions = slotDescriptionsOf(partyMembers[0]);
        while (running) {
            Graphics g = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {    /** 返回前一窗口. */
                running = false;
            } else if (GameView.isPressed(17)) {    /** 切换下一选项. */
                selected = stepIndex(selected, names.length, true);
                scrollMenu(selected);
            } else if (GameView.isPressed(68)) {    /** 切换至下一角色. */
                stepSelectionByKey();
                names = slotNamesOf(partyMembers[0]);
                descriptions = slotDescriptionsOf(partyMembers[0]);
            } else if (GameView.isActionPressed()) {    /** 确定操作. */
                unequipItem(selected);    /** 更换或卸下装备. */
                names = slotNamesOf(partyMembers[0]);
                descriptions = slotDescriptionsOf(partyMembers[0]);
            }
            drawSelectPage(g, partyMembers[0], names, descriptions, selected);    /** 绘制装备更换界面. */
            GameMain.endFrame();
        }
    }

    public static void onTick() {
    }

// Holds the shared screen images, loads and frees them, and runs the title menu.
  private static Image borderImage;
  private static Image frameImage;
  private static int savedCount;

  private static Image image97, image96;

  private static Image icon73 = null;

  private static short flakeCount = 10;

  /**
   * Loads the shared battle and status images, reporting progress through drawTip at 5 to 25,
   * builds grey-toned copies of four of them, then narrows the team to deployed heroes.
   * releaseImages drops the images and restores the team, so the two calls must be paired.
   */
  public static void loadImages() {
    panelImages = new Image[4];
    panelImages[0] = MathUtil.createImageFromResource("/ui_82.png");
    panelImages[1] = MathUtil.createImageFromResource("/ui_83.png");
    panelImages[2] = MathUtil.createImageFromResource("/ui_84.png");
    panelImages[3] = MathUtil.createImageFromResource("/ui_85.png");
    arrowImage = MathUtil.createImageFromResource("/ui_15.png");
    GameMain.drawTip(5);

    buttonImages = new Image[6];
    buttonImages[0] = MathUtil.createImageFromResource("/ui_77.png");
    buttonImages[1] = MathUtil.createImageFromResource("/ui_78.png");
    buttonImages[2] = MathUtil.createImageFromResource("/ui_79.png");
    buttonImages[3] = MathUtil.createImageFromResource("/ui_80.png");
    buttonImages[4] = MathUtil.createImageFromResource("/ui_81.png");
    buttonImages[5] = MathUtil.createImageFromResource("/ui_wuchen.png");
    GameMain.drawTip(10);

    statusBarImage = MathUtil.createImageFromResource("/ui_20.png");
    bottomBar = MathUtil.createImageFromResource("/ui_23.png");
    bottomBarButton = MathUtil.createImageFromResource("/ui_18.png");
    borderImage = MathUtil.createImageFromResource("/ui_24.png");
    frameImage = MathUtil.createImageFromResource("/ui_25.png");
    GameMain.drawTip(15);

    icon73 = MathUtil.createImageFromResource("/ui_73.png");
    // The grey-toned copies are drawn by the compact dialogs in drawPriceDialog and
    // drawStatusMenu.
    bottomBarButtonGray = MathUtil.toGrayscale(bottomBarButton);
    dialogPortrait = MathUtil.toGrayscale(borderImage);
    dialogFrameImage = MathUtil.toGrayscale(frameImage);
    cornerIcon = MathUtil.toGrayscale(icon73);
    GameMain.drawTip(20);

    digitImage = MathUtil.createImageFromResource("/ui_90.png");
    gaugeFrame = MathUtil.createImageFromResource("/ui_17.png");
    gaugeBar = MathUtil.createImageFromResource("/ui_21.png");
    badgeFull = MathUtil.createImageFromResource("/ui_76.png");
    badgeBase = MathUtil.createImageFromResource("/ui_22.png");
    moraleDigits = MathUtil.createImageFromResource("/ui_19.png");
    iconSheet = MathUtil.createImageFromResource("/ui_16.png");
    GameMain.drawTip(25);

    iconLeft = MathUtil.createImageFromResource("/ui_75.png");
    iconRight = MathUtil.createImageFromResource("/ui_74.png");
    bufferIcon = MathUtil.createImageFromResource("/buficon.png");
    pruneVisibleEntities();
  }

  /**
   * Also empties the status text and hints, then puts back the team saved by pruneVisibleEntities.
   */
  public static void releaseImages() {
    bottomBar = null;
    bottomBarButton = null;
    borderImage = null;
    bottomBarButtonGray = null;
    dialogPortrait = null;
    dialogFrameImage = null;
    icon73 = null;
    cornerIcon = null;
    digitImage = null;
    statusBarImage = null;
    gaugeFrame = null;
    badgeFull = null;
    badgeBase = null;
    iconSheet = null;
    currentName = "";
    hintLines = new String[0];
    arrowImage = null;
    panelImages = null;
    buttonImages = null;
    frameImage = null;
    gaugeBar = null;
    moraleDigits = null;
    iconLeft = null;
    iconRight = null;
    bufferIcon = null;
    restoreSavedState();
  }

  // Saves the team state and keeps only the flagged members until it is restored.
  private static void pruneVisibleEntities() {
    int i = 0;
    // The old counts and array are kept in savedActiveCount, savedCount and savedUnits for
    // restoreSavedState.
    savedActiveCount = GameMain.ownTeam.activeCount;
    savedCount = GameMain.ownTeam.count;
    // Both counts become the number of deployed heroes, which matches the array built below.
    GameMain.ownTeam.activeCount = countActiveMembers();
    GameMain.ownTeam.count = countActiveMembers();
    savedUnits = null;
    savedUnits = GameMain.ownTeam.units;
    GameMain.ownTeam.units = null;
    Vector vector = new Vector();
    // Only the first memberCount entries of the old members array are read, so that array must
    // hold at least that many entries, each a Hero, or the cast fails.
    for (int j = 0; j < savedCount; j++) {
      Hero mate = (Hero) savedUnits[j];
      if (mate.isLeader) {
        vector.addElement(mate);
      }
    }
    Hero[] leaders = new Hero[vector.size()];
    while (i < vector.size()) {
      leaders[i] = (Hero) vector.elementAt(i);
      i++;
    }
    GameMain.ownTeam.units = leaders;
  }

  /**
   * Bottom band 66 px tall: filled with the colour value in BattleScene.stageIndex, tiled in the
   * middle, with bottomBar drawn near the top edge and a mirrored copy near the bottom, each
   * centred on the screen.
   */
  public static void drawBottomBar(Graphics graphics) {
    int screenWidth = GameView.getScreenWidth();
    int barTop = GameView.getScreenHeight() - 66;
    int height = bottomBar.getHeight() >> 1;
    graphics.setColor(BattleScene.stageIndex);
    graphics.fillRect(0, barTop + height, screenWidth,
        (GameView.getScreenHeight() - barTop) + height);
    drawTiledImage(graphics, bottomBarButton, 0, barTop + height, screenWidth,
        66 - (height << 1));
    GameView.drawRegionAnchored(bottomBar, 0, 0, bottomBar.getWidth(),
        bottomBar.getHeight(), GameView.flipBits(false, false), (screenWidth >> 1) + 0,
        barTop + height, 3);
    GameView.drawRegionAnchored(bottomBar, 0, 0, bottomBar.getWidth(),
        bottomBar.getHeight(), GameView.flipBits(true, false), (screenWidth >> 1) + 0,
        barTop + 66 - height, 3);
  }

  /**
   * The -1 values mark that no saved state is held. This is only valid after pruneVisibleEntities:
   * otherwise savedUnits is null and the team's members become null.
   */
  private static void restoreSavedState() {
    GameMain.ownTeam.activeCount = savedActiveCount;
    GameMain.ownTeam.count = savedCount;
    savedActiveCount = -1;
    savedCount = -1;
    GameMain.ownTeam.units = null;
    GameMain.ownTeam.units = savedUnits;
    savedUnits = null;
  }

  /**
   * Title screen in four stages: a fade through 14 of the 40 overlay tiles (every third, from the
   * last), a logo reveal, the menu beam sweep, then the menu loop. An action or back press during
   * the first three skips to the menu with the beam fully open. Returns 0 for a new game, 1 after
   * loading a record and 2 when leaving through a link or exit.
   */
  public static int runTitleMenu() {
    stripOffset = 0;
    if (MathUtil.soundEnabled) {
      MathUtil.playMusic(3, true);
    }
    int skip = 0;
    Image bgTop =
        MathUtil.createImageFromResource("/fengmian5.png");
    Image bgMid =
        MathUtil.createImageFromResource("/fengmian6.png");
    Image bgLow =
        MathUtil.createImageFromResource("/fengmian7.png");
    Image bgBase =
        MathUtil.createImageFromResource("/fengmian8.png");
    Sprite[] sprites = { new Sprite("/fengmian1", 0, true),
        new Sprite("/fengmian1", 0, true) };
    Image logoImage =
        MathUtil.createImageFromResource("/fengmian3.png");
    Image menuImage =
        MathUtil.createImageFromResource("/caidan.png");
    Image menuSelImage =
        MathUtil.createImageFromResource("/caidan1.png");
    Image textImage =
        MathUtil.createImageFromResource("/wenzi.png");
    int[][] spawnPos = { { 240, 199 }, { 330, 237 }, { 0, 159 }, { 90, 197 } };
    // Per-frame steps that carry each sprite from its spawn toward its target over 40 frames,
    // rising 1 px more each step: sprite 0 goes from (240, 199) toward (0, 159) by (-6, -2).
    int[][] stepDeltas = {
        { (spawnPos[2][0] - spawnPos[0][0]) / 40,
            ((spawnPos[2][1] - spawnPos[0][1]) / 40) - 1 },
        { (spawnPos[3][0] - spawnPos[1][0]) / 40,
            ((spawnPos[3][1] - spawnPos[1][1]) / 40) - 1 } };
    if (sprites != null) {
      for (int i = 0; i < sprites.length; i++) {
        sprites[i].placeAt(i, true, false, true, false, spawnPos[i][0], spawnPos[i][1]);
      }
    }
    int bannerHeight = 0;
    // All 40 tiles are made from one 30 by 40 pixel buffer; Stage.applyAlpha changes it after each
    // image is made, so each tile differs from the one before.
    int[] pixelBuf = new int[1200];
    Image[] tiles = new Image[40];
    for (int tileIndex = 0; tileIndex < tiles.length; tileIndex++) {
      tiles[tileIndex] = MathUtil.createRGBImage(pixelBuf, 30, 40, true);
      Stage.applyAlpha(pixelBuf, tileIndex * 3);
    }
    for (int tileIndex = tiles.length - 1; tileIndex >= 0 && skip == 0; tileIndex -= 3) {
      int bannerRun = 1;
      while (true) {
        int next = bannerRun - 1;
        if (bannerRun <= 0 || skip != 0) {
          break;
        }
        Graphics graphics = GameMain.beginFrame();
        if (bgTop != null) {
          stripOffset = drawScrollingStrip(graphics, bgTop, bgMid, bgLow, bgBase, stripOffset);
          drawBackdrop(graphics, bgTop, bgMid, bgLow, bgBase);
        } else {
          GameView.drawAnchored(logoImage, 0, 0, 20);
        }
        drawTiledImage(graphics, tiles[tileIndex], 0, 0, GameView.getScreenWidth(),
            GameView.getScreenHeight());
        skip = !GameView.isActionPressed() && !GameView.isPrevPressed() ? skip : 1;
        GameMain.endFrame();
        bannerRun = next;
      }
    }
    int moved = 0;
    int bannerRun = 1;
    while (bannerRun != 0 && skip == 0) {
      Graphics graphics = GameMain.beginFrame();
      if (bgTop != null) {
        stripOffset = drawScrollingStrip(graphics, bgTop, bgMid, bgLow, bgBase, stripOffset);
        for (int spriteIdx = 0; spriteIdx < sprites.length; spriteIdx++) {
          sprites[spriteIdx].draw(graphics, 0, 0);
          sprites[spriteIdx].advanceFrame();
          sprites[spriteIdx].posX += stepDeltas[spriteIdx][0];
          sprites[spriteIdx].posY += stepDeltas[spriteIdx][1];
          // The logo starts to unroll once the second sprite is on screen.
          moved = sprites[1].posX < GameView.getScreenWidth() ? 1 : moved;
        }
        drawBackdrop(graphics, bgTop, bgMid, bgLow, bgBase);
        GameView.drawRegionAnchored(logoImage, 0, 0, logoImage.getWidth(),
            bannerHeight, GameView.flipBits(false, false),
            GameView.getScreenWidth() >> 1, 21, 17);
      } else {
        GameView.drawAnchored(logoImage, 0, 0, 20);
        bannerRun = 0;
      }
      if (moved != 0) {
        // The logo grows 5 px in height per frame until the whole image shows, which ends this
        // stage.
        bannerHeight += 5;
        if (bannerHeight > logoImage.getHeight()) {
          bannerHeight = logoImage.getHeight();
          bannerRun = 0;
        }
      }
      skip = !GameView.isActionPressed() && !GameView.isPrevPressed() ? skip : 1;
      GameMain.endFrame();
    }
    int menuEnd = textImage.getWidth() + 10;
    int sweep = 0;
    int menuRun = 1;
    while (menuRun != 0 && skip == 0) {
      Graphics graphics = GameMain.beginFrame();
      if (bgTop != null) {
        stripOffset = drawScrollingStrip(graphics, bgTop, bgMid, bgLow, bgBase, stripOffset);
        for (int spriteIdx = 0; spriteIdx < sprites.length; spriteIdx++) {
          sprites[spriteIdx].draw(graphics, 0, 0);
          sprites[spriteIdx].advanceFrame();
          sprites[spriteIdx].posX += stepDeltas[spriteIdx][0];
          sprites[spriteIdx].posY += stepDeltas[spriteIdx][1];
          if (sprites[1].posX < -60) {
            for (int spriteIdx2 = 0; spriteIdx2 < sprites.length; spriteIdx2++) {
              sprites[spriteIdx2].placeAt(spriteIdx2, true, false, true, false,
                  spawnPos[spriteIdx2][0], spawnPos[spriteIdx2][1]);
            }
          }
        }
        drawBackdrop(graphics, bgTop, bgMid, bgLow, bgBase);
        GameView.drawRegionAnchored(logoImage, 0, 0, logoImage.getWidth(),
            logoImage.getHeight(), GameView.flipBits(false, false),
            GameView.getScreenWidth() >> 1, 21, 17);
      } else {
        GameView.drawAnchored(logoImage, 0, 0, 20);
      }
      drawBeam(graphics, menuImage, menuSelImage, textImage, sweep, frameIndexes[0]);
      sweep += 10;
      if (sweep > menuEnd) {
        menuRun = 0;
        sweep = menuEnd;
      }
      skip = !GameView.isActionPressed() && !GameView.isPrevPressed() ? skip : 1;
      GameMain.endFrame();
    }
    // A skipped intro opens the beam fully; otherwise it starts where the sweep stopped.
    int selectOffset = skip != 0 ? menuEnd : sweep;
    // Portal builds get an extra entry 6 placed before the exit entry.
    if (hasPortalFlag() && !MathUtil.contains(6, frameIndexes)) {
      int[] extendedIds = new int[frameIndexes.length + 1];
      MathUtil.copy(frameIndexes, 0, extendedIds, 0, frameIndexes.length);
      frameIndexes = extendedIds;
      frameIndexes[frameIndexes.length - 2] = 6;
      frameIndexes[frameIndexes.length - 1] = 5;
    }
    int selIndex = 0;
    while (true) {
      Graphics graphics = GameMain.beginFrame();
      if (GameView.isActionPressed()) {
        switch (frameIndexes[selIndex]) {
          case 0:
            // Without saved progress this entry plays the music sequence and stays on the menu;
            // otherwise a fresh record is set up and 0 returned.
            if (!GameMain.hasProgress()) {
              GameView.resetKeys();
              playCutscene(tiles, 3, 1, bgTop, bgMid, bgLow, bgBase, sprites, stepDeltas,
                  -60, spawnPos, logoImage, 21, menuImage, menuSelImage, textImage,
                  selectOffset, selIndex);
              break;
            } else {
              GameMain.initRecord(0);
              return 0;
            }
          case 1:
            if (!GameMain.initRecord(1)) {
              break;
            } else {
              GameMain.restorePosition();
              return 1;
            }
          case 2:
            showTextPage("\u6e38\u620f\u5e2e\u52a9",
                "\u3010\u63cf\u8ff0\u3011|\u5929\u751f\u6b8b\u7f3a\u4e00\u9b42\u4e00\u9b44\u7684\u5c11\u5e74\u9646\u4e91\u5f97\u9047\u4e00\u602a\u4eba\u4f20\u6388\u5341\u5e74\u4fee\u771f\u6cd5\u8bc0\uff0c\u540e\u5f97\u5230\u516d\u5343\u5e74\u524d\uff0c\u767e\u4e16\u5148\u7956\u6240\u7559\u4e4b\u795e\u5175\uff0c\u5e76\u8fdb\u5165\u516d\u9662\u4e2d\u7684\u6613\u56ed\u4fee\u70bc\u3002\u9002\u9022\u795e\u5dde\u516d\u9662\u4e3e\u884c\u6bd4\u6b66\uff0c\u5728\u5386\u7ecf\u5404\u79cd\u8270\u9669\u540e\uff0c\u9646\u4e91\u7ec8\u4e8e\u83b7\u5f97\u6700\u7ec8\u80dc\u5229\uff0c\u79f0\u9738\u516d\u9662\u3002|\u3010\u89c4\u5219\u3011|\u611f\u53d7\u5267\u60c5\uff0c\u5347\u7ea7\u88c5\u5907\uff0c\u5bfb\u627e\u5173\u952e\u4eba\u7269\uff0c\u5b8c\u6210\u6240\u6709\u4efb\u52a1\u4ece\u800c\u5b8c\u6210\u6574\u4e2a\u6e38\u620f\u3002|\u3010\u64cd\u4f5c\u3011|\u65b9\u5411\u952e\u4e0a\uff08\u62162\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0a/\u89d2\u8272\u5411\u4e0a\u79fb\u52a8|\u65b9\u5411\u952e\u4e0b\uff08\u62168\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0b/\u89d2\u8272\u5411\u4e0b\u79fb\u52a8|\u65b9\u5411\u952e\u5de6\uff08\u62164\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u5de6/\u89d2\u8272\u5411\u5de6\u79fb\u52a8|\u65b9\u5411\u952e\u53f3\uff08\u62166\u952e\u76d8\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u53f3/\u89d2\u8272\u5411\u53f3\u79fb\u52a8|\u65b9\u5411\u952e\u4e2d\uff08\u62165\u952e\uff09\uff1a\u786e\u5b9a/\u5bf9\u8bdd/\u5f00\u542f\u5b9d\u7bb1|9\u952e\uff1a\u5fa1\u5251\u98de\u884c|7\u952e\uff1a\u67e5\u770b\u4efb\u52a1\u63d0\u793a|\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u4e2d\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355|\u53f3\u8f6f\u952e\uff1a\u6e38\u620f\u4e2d\u8c03\u51fa\u89d2\u8272\u5c5e\u6027\u83dc\u5355|\u3010\u6218\u6597\u5546\u5e97\u3011|\u5728\u6218\u6597\u4e2d\u53ef\u4ee5\u968f\u65f6\u8fdb\u5165\u201c\u5546\u5e97\u201d\u8d2d\u4e70\u4e0d\u6d88\u8017\u51fa\u624b\u6b21\u6570\u7684\u7279\u7ea7\u6062\u590d\u836f\u54c1\u3002\u5728\u6218\u6597\u56de\u5408\u4e2d\u4f7f\u7528\u7279\u7ea7\u836f\u54c1\u540e\uff0c\u4ecd\u53ef\u4ee5\u8fdb\u884c\u201c\u653b\u51fb\u201d\u201c\u6280\u80fd\u201d\u201c\u9632\u5fa1\u201d\u201c\u9053\u5177\u201d\u7b49\u64cd\u4f5c\u3002|\u3010\u88c5\u5907\u5347\u7ea7\u3011|\u6e38\u620f\u4e2d\u53ef\u4ee5\u4f7f\u7528\u5404\u79cd\u6750\u6599\u5c06\u624b\u4e2d\u7684\u6b66\u5668\u5347\u7ea7\uff0c\u4ece\u800c\u83b7\u5f97\u66f4\u597d\u7684\u88c5\u5907\u548c\u6218\u6597\u80fd\u529b\u3002| ");
            break;
          case 3:
            try {
              APIBridge.getDevice().setListener(GameMIDlet.getDisplay());
              break;
            } catch (APINotAvailableException aPINotAvailableException) {
              aPINotAvailableException.printStackTrace();
              break;
            }
          case 4:
          case 6:
          case 7:
            openAdLink(frameIndexes[selIndex], false);
            return 2;
          case 5:
            GameMain.destroy();
            showMoreGamesPrompt();
            return 2;
          case 8:
          case 9:
            GameView.resetKeys();
            playCutscene(tiles, 3, 1, bgTop, bgMid, bgLow, bgBase, sprites, stepDeltas,
                -60, spawnPos, logoImage, 21, menuImage, menuSelImage, textImage,
                selectOffset, selIndex);
            break;
          case 10:
            // After the option is chosen, track 3 is restarted or the music is stopped to match
            // soundEnabled.
            GameMain.askSoundOption();
            if (MathUtil.soundEnabled) {
              MathUtil.playMusic(3, true);
              break;
            } else {
              MathUtil.stopMusic();
              break;
            }
          default:
            break;
        }
      } else if (GameView.isPressed(64)) {
        selIndex = MathUtil.clamp(selIndex - 1, 0, frameIndexes.length - 1);
        // Changing the selection restarts the beam sweep from zero.
        selectOffset = 0;
      } else if (GameView.isPressed(4)) {
        selIndex = MathUtil.clamp(selIndex + 1, 0, frameIndexes.length - 1);
        selectOffset = 0;
      }
      if (bgTop != null) {
        stripOffset = drawScrollingStrip(graphics, bgTop, bgMid, bgLow, bgBase, stripOffset);
        for (int spriteIdx = 0; spriteIdx < sprites.length; spriteIdx++) {
          sprites[spriteIdx].draw(graphics, 0, 0);
          sprites[spriteIdx].advanceFrame();
          sprites[spriteIdx].posX += stepDeltas[spriteIdx][0];
          sprites[spriteIdx].posY += stepDeltas[spriteIdx][1];
          if (sprites[1].posX < -60) {
            for (int spriteIdx2 = 0; spriteIdx2 < sprites.length; spriteIdx2++) {
              sprites[spriteIdx2].placeAt(spriteIdx2, true, false, true, false,
                  spawnPos[spriteIdx2][0], spawnPos[spriteIdx2][1]);
            }
          }
        }
        drawBackdrop(graphics, bgTop, bgMid, bgLow, bgBase);
        GameView.drawRegionAnchored(logoImage, 0, 0, logoImage.getWidth(),
            logoImage.getHeight(), GameView.flipBits(false, false),
            GameView.getScreenWidth() >> 1, 21, 17);
      } else {
        GameView.drawAnchored(logoImage, 0, 0, 20);
      }
      drawBeam(graphics, menuImage, menuSelImage, textImage, selectOffset, frameIndexes[selIndex]);
      selectOffset += 10;
      if (selectOffset > menuEnd) {
        selectOffset = menuEnd;
      }
      GameMain.endFrame();
    }
  }

  /**
   * Shown only when hasPortalFlag is true: confirm opens link 6 and cancel calls GameMain.destroy.
   * Label sides follow isAltLayout as in drawConfirmCancel.
   */
  public static void showMoreGamesPrompt() {
    if (hasPortalFlag()) {
      int running = 1;
      while (running != 0) {
        Graphics graphics = GameMain.beginFrame();
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
        graphics.setColor(16777215);
        String[] lines = MathUtil.splitLines(
            "\u66f4\u591a\u6e38\u620f\u5fc3\u5f97\uff0c\u767e\u4e07\u7ecf\u5178\u5927\u4f5c|\u5c3d\u5728wap.gameportal.example|\u662f\u5426\u8df3\u8f6c\u661f\u6cb3\u5b98\u7f51\uff1f",
            '|', GameView.getScreenWidth() - 20);
        for (int i = 0; i < lines.length; i++) {
          GameView.drawTextAnchored(lines[i], GameView.getScreenWidth() >> 1,
              ((GameView.getMenuItemHeight() + 4) * i) + 8, 17);
        }
        if (!GameView.isAltLayout()) {
          graphics.drawString("\u786e\u5b9a", 5, GameView.getScreenHeight() - 5, 36);
          graphics.drawString("\u53d6\u6d88", GameView.getScreenWidth() - 5,
              GameView.getScreenHeight() - 5, 40);
        } else {
          graphics.drawString("\u53d6\u6d88", 5, GameView.getScreenHeight() - 5, 36);
          graphics.drawString("\u786e\u5b9a", GameView.getScreenWidth() - 5,
              GameView.getScreenHeight() - 5, 40);
        }
        if (GameView.isActionPressed()) {
          openAdLink(6, true);
          running = 0;
        } else if (GameView.isPrevPressed()) {
          GameMain.destroy();
          running = 0;
        }
        GameMain.endFrame();
      }
    }
  }

  public static boolean hasPortalFlag() {
    // The result changes the title menu entries and decides whether the exit prompt appears.
    return GameMIDlet.isPropertyEqual("X6GAME", "TRUE");
  }

  private static void loadMenuRowImages() {
    // Images for the party, shop and catalogue screens; counterIcon shares the image96 object.
    // Must be paired with releaseMenuRowImages, which also clears arrowImage and digitImage that
    // loadImages set.
    rowIconSheet = MathUtil.createImageFromResource("/ui_95.png");
    bannerImage = MathUtil.createImageFromResource("/ui_94.png");
    coinIcon = MathUtil.createImageFromResource("/ui_93.png");
    gaugeFrames = MathUtil.createImageFromResource("/ui_92.png");
    statIcons = MathUtil.createImageFromResource("/ui_91.png");
    digitImage = MathUtil.createImageFromResource("/ui_90.png");
    numberDigits = MathUtil.createImageFromResource("/ui_99.png");
    goldDigits = MathUtil.createImageFromResource("/ui_06.png");
    image97 = MathUtil.createImageFromResource("/ui_97.png");
    // arrowImage is shared with loadImages. This replaces its image, and releaseMenuRowImages
    // clears it for both users.
    arrowImage = MathUtil.createImageFromResource("/ui_98.png");
    image96 = MathUtil.createImageFromResource("/ui_96.png");
    counterIcon = image96;
    portraitImages = new Image[menuCount];
    portraitImages[0] = MathUtil.createImageFromResource("/ui_86.png");
    portraitImages[1] = MathUtil.createImageFromResource("/ui_87.png");
    portraitImages[2] = MathUtil.createImageFromResource("/ui_88.png");
    portraitImages[3] = MathUtil.createImageFromResource("/ui_89.png");
    confirmButton = MathUtil.createImageFromResource("/queding.png");
  }

  private static void releaseMenuRowImages() {
    rowIconSheet = null;
    image96 = null;
    counterIcon = null;
    image97 = null;
    arrowImage = null;
    bannerImage = null;
    coinIcon = null;
    gaugeFrames = null;
    statIcons = null;
    digitImage = null;
    numberDigits = null;
    goldDigits = null;
    portraitImages = null;
    confirmButton = null;
  }

  public static void loadDialogImages() {
    int i = 0;
    // Frame images and a 60 by 20 fill tile in the stage background colour.
    confirmIcon = MathUtil.createImageFromResource("/ui_confirm.png");
    cancelIcon = MathUtil.createImageFromResource("/ui_cancel.png");
    panelBackground = MathUtil.createImageFromResource("/ui_03.png");
    panelImage = MathUtil.createImageFromResource("/ui_04.png");
    cornerTop = MathUtil.createImageFromResource("/ui_01.png");
    cornerBottom = MathUtil.createImageFromResource("/ui_02.png");
    int[] pixels = new int[1200];
    for (int pixIdx = 0; pixIdx < pixels.length; pixIdx++) {
      pixels[pixIdx] = Stage.bgColor | 0xff000000;
    }
    // Lowers the alpha so the dialog backdrop is slightly translucent.
    while (i < pixels.length) {
      // The mask turns the alpha byte from 0xff into 0xea, 234 of 255, and keeps the colour bits.
      pixels[i] = pixels[i] & 0xeaffffff;
      i++;
    }
    dialogSprite = MathUtil.createRGBImage(pixels, 60, 20, true);
  }

  private static void stepSelectionByKey() {
    // Key 64 rotates the party back one place; any other trigger rotates it forward.
    if (GameView.isPressed(64)) {
      rotatePartyOrder(-1);
    } else {
      rotatePartyOrder(1);
    }
  }

  public static void clearCaches() {
    // Frees the particle board; initBoard must run again before updateSprites.
    boardSizes = null;
    gridCells = null;
  }

  private static void allocFlakeStates() {
    // Every row is filled by initSpark.
    flakeStates = new short[flakeCount][5];
    for (int i = 0; i < flakeStates.length; i++) {
      initSpark(i);
    }
  }

  private static void freeFlakeStates() {
    flakeStates = null;
  }

  public static void drawTopBars(Graphics graphics) {
    // Letterbox bars barHeight tall at the top and bottom of the screen.
    graphics.setColor(COLOR_DEEP_BROWN);
    graphics.fillRect(0, 0, GameView.getScreenWidth(), barHeight);
    graphics.fillRect(0, GameView.getScreenHeight() - barHeight,
        GameView.getScreenWidth(), barHeight);
  }

  public static void fillBackground(Graphics graphics) {
    // Clears the whole screen to COLOR_BEIGE_LIGHT before showScrollableText draws its text.
    graphics.setColor(COLOR_BEIGE_LIGHT);
    graphics.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
  }

}
