package unnamed;

import com.app.display.Graphics;
import com.app.display.Image;

public class Ui {
    private static int equipMode;
    private static int equipIndex;
    private static String[] menuLabels;
    private static Frame[] items;
    private static int[] itemCounts;
    private static Image bannerImage;
    private static Image confirmButton;

    /** 特效系统变量. */
    static private short[][] gridCells;
    static private short[][] flakeStates;
    static private Image[] panelImages;

    /** 菜单显示相关参数. */
    static public Image panelBackground;
    static public Image backgroundImage2;
    static private Image arrowImageZ;
    
    /** 菜单界面色彩数据. */
    static public final int[][] colorTable = {{0x261D1D, 0xFFBC2D, 0x904A28},
            {0xD78A41, 0x101110, 0xD78A41, 0x5A3A1D}};

    /** 基本属性. */
    static private final String[] actionNames = {"更换装备", "查看技能"};
    static private final String[] elementNames = {"无", "金", "木", "水", "火", "土"};
    static private String[] equipActionNames = {"装备使用", "淘汰出售"};
    static private String[] itemActionNames = {"使用物品", "淘汰出售"};
    static private Hero[] partyMembers = new Hero[0];
    static private String currentName = "";    /** 显示当前选择对象名称字符串. */
    static private String[] hintLines = new String[0];

    /** 菜单操作相关参数. */
    static private int rangeStart = 0, rangeEnd = 0;
    static private int[] boardSizes = null;
    static private int boardCols = 0;

    /** 销售装备或物品界面. */
    private static boolean trySellItem(int index) {
        // Loops one frame at a time until the back key (returns false) or a completed sale
        // (returns true); a refused sale keeps the loop running. The count starts at 1.
        boolean based = true;
        short sql = items[index].dropRate;
        int sqid = 1;
        while (true) {
            Graphics graphics = GameMain.beginFrame();
            if (GameView.isPrevPressed())
                return false;
            if (GameView.isPressed(17)) {    /** 改变销售数量. */
                if (GameView.isPressed(1)) {
                    sqid--;
                }
                if (GameView.isPressed(16)) {
                    sqid++;
                }
                // Holding key 17 with key 1 or 16 changes the count by one per frame, kept within
                // 1..dropRate. With dropRate 5, a count of 6 becomes 5 and 0 becomes 1.
                sqid = MathUtil.clamp(sqid, 1, sql);
            } else if (GameView.isActionPressed()) {    /** 确定售卖物品. */
                // Items whose mp is 0 are refused and stay on this screen. Mode 0 sells through
                // sellEquipment and mode 1 through sellItem.
                if (items[index].mp != 0) {
                    if (equipMode == 0) {
                        GameMain.ownTeam.sellEquipment(items[index], sqid, 0);
                    } else if (equipMode == 1) {
                        GameMain.ownTeam.sellItem(items[index], sqid, 0);
                    }
                    showScrollText("出售成功", 3, 20, true);
                    break;
                } else {
                    showScrollText("无法出售", 3, 20, true);
                }
            }
            drawItemLine(graphics, index, sqid, sql);
            GameMain.endFrame();
        }
        return based;
    }

    /** 更换或卸下装备. */
    private static void unequipItem(int index) {
        // Always works on partyMembers[0]. An id of -1 marks an empty slot, so frame stays null.
        // Otherwise the frame is rebuilt from the id and its enhance level is copied into extra.
        Hero hero = partyMembers[0];
        Frame frame;
        if (hero.equipItemIds[index] != -1) {
            frame = FrameDataLoader.loadFrame(0, hero.equipItemIds[index]);
            frame.extra = (byte)hero.equipEnhanceLevels[index];
        } else {
            frame = null;
        }
        String[] names = itemNamesOf(hero);
        Frame[] candidates = listEquippable(hero, index);
        String[] labels = buildUnequipList(candidates);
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
                // With an empty slot, entry 0 is refused with a message. The screen exits only
                // after selectSwapPreview accepts; the back key ends the loop without any change.
                if (frame != null || selected != 0) {
                    boolean accepted = selectSwapPreview(hero, frame, candidates[selected],
                            clampSlot(index));
                    if (accepted) {
                        // The set check runs after the new equipment is in place, so it sees the
                        // new state.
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
        // Slots 0 and 1 pass through unchanged. Every other value, including negatives, becomes 2;
        // for example 5 gives 2 and -1 gives 2.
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
        boolean isPur = false;
        if (MathUtil.canAfford(index)) {
            GameMain.applyReward(index);
            showScrollText("请随时存档|防止金钱损失", 3, 10, false);
            isPur = true;
        } else {
            showScrollText("购买失败", 3, -1, false);
        }
        return isPur;
    }

    /** 调整队伍成员次序. */
    private static void rotatePartyOrder(int index) {
        // Rotates the party so the entry at position index comes first. For [A,B,C], index 1 gives
        // [B,C,A] and index -1 gives [C,A,B]. Adding length keeps the modulus non-negative for
        // index down to -length. An empty party does nothing.
        int i = 0, length = partyMembers.length;
        Hero[] tempss = new Hero[length];
        // Written into a separate array first, because copying in place would overwrite entries
        // that are still to be read.
        for (int s = 0; s < partyMembers.length; ++s) {    /** 调整到新位置. */
            tempss[s] = partyMembers[(s + index + length) % length];
        }
        while (i < tempss.length) {    /** 应用调整后的新位置. */
            partyMembers[i] = tempss[i];
            ++i;
        }
    }

    /** 滚动翻页操作. */
    private static void scrollMenu(int index) {
        // The visible window [rangeStart, rangeEnd] moves by exactly one row, and only in a frame
        // where key 1 or 16 is down and the selection has left the window.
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
        // Cell layout follows the writes below: [0] x, [1] y, [2] x speed, [3] y speed. boardSizes
        // is read as x, y, width, height. Values of boardCols outside 0..4 leave the cell
        // untouched. Every result is cast to short, so sums beyond the 16-bit range wrap.
        int flipX = 1, flipY = 1;
        switch (Ui.boardCols) {
            // In case 0 the inner test is always true: the particle starts one board height above
            // the top (y - h .. y) and moves with a positive y speed.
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
            // In case 1 the inner test is always false: the particle starts below the board (y + h
            // .. y + 2h) and moves with a negative y speed.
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
            // boardCols is non-zero here, so only the else branch runs. The same holds for case 3.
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
            // Case 4 starts at the board centre. With x 10, y 20, w 100, h 60 that is (60, 50).
            // Each speed is 1..4.
            case 4: {
                Ui.gridCells[idx][0] = (short)(boardSizes[0] + boardSizes[2]
                        / 2);
                Ui.gridCells[idx][1] = (short)(boardSizes[1] + boardSizes[3]
                        / 2);
                short[] cellX = Ui.gridCells[idx];
                int speedX = MathUtil.randomRange(1, 4);
                // The sign flips only when randomInt(1) returns 0 or less.
                if (MathUtil.randomInt(1) <= 0) {
                    flipX = -1;
                }
                cellX[2] = (short)(speedX * flipX);
                short[] cellY = Ui.gridCells[idx];
                int speedY = MathUtil.randomRange(1, 4);
                if (MathUtil.randomInt(1) <= 0) {
                    flipY = -1;
                }
                cellY[3] = (short)(speedY * flipY);
            }
        }
    }

    /** 在屏幕上方随机初始化一个飘落粒子. */
    static private void initSpark(int idx) {
        // Flakes start anywhere across the width and up to one screen height above it, so they
        // enter from the top at staggered times.
        Ui.flakeStates[idx][0] = (short)MathUtil.randomRange(0,
                GameView.getScreenWidth());
        Ui.flakeStates[idx][1] = (short)MathUtil.randomRange(-GameView.getScreenHeight(),
                0);
        // Screens 320 pixels high get the wider speed range, randomInt(5) instead of randomInt(4).
        Ui.flakeStates[idx][2] = (short)MathUtil
                .randomInt(GameView.getScreenHeight() == 320 ? 5 : 4);
        Ui.flakeStates[idx][3] = (short)MathUtil.randomRange(-1, 1);
    }

    /** 显示文字信息对话框, 按键后返回选择结果. */
    private static boolean runMessageDialog(String message) {
        // Both keys are tested before drawing, so the frame in which a key is pressed is not
        // drawn. The secondary key gives true and the back key gives false. Lines wrap at '|' and
        // at the screen width minus 28.
        String[] s = MathUtil.wrapText(message, '|', GameView.getScreenWidth() - 28);
        while (true) {
            Graphics graphics = GameMain.beginFrame();
            if (GameView.isSecondaryPressed())
                return true;
            if (GameView.isPrevPressed())
                return false;
            Ui.drawMessageBox2(graphics, s);
            GameMain.endFrame();
        }
    }

    /** 确认选择对话框. */
    public static boolean runConfirmDialog(String message) {
        // Unlike runMessageDialog, the box is drawn before the keys are checked. The action key
        // gives true and the back key gives false. endFrame still runs on the last frame.
        String[] s = MathUtil.wrapText(message, '|',
                GameView.getScreenWidth() - 28);
        boolean dl = false;
        boolean done = false;
        while (!done) {
            Graphics graphics = GameMain.beginFrame();
            drawMessageBox(graphics, s);
            if (GameView.isActionPressed()) {
                dl = true;
                done = true;
            } else if (GameView.isPrevPressed()) {
                dl = false;
                done = true;
            }
            GameMain.endFrame();
        }
        return dl;
    }

    /** 生成装备属性变化的文字. */
    private static String formatStatChange(String message, int newValue,
            int oldValue) {
        // For "属性", both values index elementNames and must be 0..5. Any other label gives a
        // signed difference: new 12, old 9 gives "+3", and new 5, old 8 gives "-3". Equal values
        // give "-0".
        StringBuffer messages = new StringBuffer();
        if (message.equals("属性")) {    /** 属性. */
            messages.append(elementNames[oldValue]);
            messages.append("->");
            messages.append(elementNames[newValue]);
        } else {
            int diff = newValue - oldValue;
            if (diff > 0) {
                messages.append("+");
                messages.append(Math.abs(diff));
            } else {
                messages.append("-");
                messages.append(Math.abs(diff));
            }
        }
        return messages.toString();
    }

    /** 绘制带有边框特殊效果的图像. */
    public static void drawFramedImage(Graphics g, Image image, int x, int y,
            int width, int height) {
        int[] colors = null;
        // Images are matched by identity, not equality. Any image other than these two passes null
        // colours to drawRows.
        if (image == backgroundImage2) {
            colors = colorTable[0];
        } else if (image == panelBackground) {
            colors = colorTable[1];
        }
        drawRows(g, x, y, width, height, colors);
        drawFourCorners(g, image, x, y, width, height);
    }

    /** 重置己方参战角色. */
    private static void resetUnitSlot(BattleScene battleScene) {
        // Order matters: the dialog closes, frame step (2,0) runs, and then markUnitActive applies
        // its own step and flags.
        closeDialog(battleScene);
        skipFrame(2, 0, battleScene);
        markUnitActive(battleScene);
    }

    /** 在目标区域放置四个图像. */
    public static void drawFourCorners(Graphics g, Image image, int xx, int yy, int gapx, int gapy) {
        // Each copy is mirrored on the axis that points away from (xx, yy): the second copy
        // horizontally, the third vertically and the fourth both ways. Each copy has its own
        // anchor value.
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
        // Sets the two flags opposite to markUnitInactive. The pair must stay symmetric.
        skipFrame(1, 0, battleScene);
        battleScene.drawFlagA = true;
        battleScene.drawUnits = false;
    }

    /** 可滚动显示的剧情文字区域. */
    public static void showScrollableText(String message, int speed, int alpha) {
        String[] s = MathUtil.wrapText(message, '|',
                GameView.getScreenWidth() - 25);
        // alpha is a percentage of screen height kept for the text panel. With H 320 and alpha 50,
        // startY is 320*50/200 = 80 and the panel is 160 high. alpha 100 gives a full-screen
        // panel, and values over 100 make startY negative.
        int startY = GameView.getScreenHeight() * (100 - alpha) / 200;
        // Frames needed to scroll the panel height plus all lines. With a 160 panel, 3 lines and
        // item height 16, (160 + 3*21)/3 = 74 frames. speed 0 throws ArithmeticException.
        int tweenTime = (GameView.getScreenHeight() - startY * 2 + s.length
                * (GameView.getMenuItemHeight() + 5))
                / speed;
        boolean finished = false;
        for (int k = 0; !finished; ++k) {
            Graphics graphics = GameMain.beginFrame();
            // The finish flag is taken before clamping, so the final frame is drawn at exactly
            // tweenTime and then the loop ends.
            finished = k >= tweenTime;
            k = MathUtil.clamp(k, 0, tweenTime);
            fillBackground(graphics);
            drawTextPanel(graphics, 0, startY, GameView.getScreenWidth(),
                    GameView.getScreenHeight() - startY * 2, s, false, k, speed);
            GameMain.endFrame();
        }
    }

    /** 在目标区域四方位、倒立方位放四个图像. */
    public static void drawQuadrants(Graphics g, Image image, int xx, int yy, int gapx, int gapy) {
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
        // Besides swapping the flags back, this clears any hint text, so the party panel can show
        // again in drawHints.
        battleScene.drawUnits = true;
        battleScene.drawFlagA = false;
        skipFrame(1, 1, battleScene);
        setHintLines((String)null);
    }

    /** 显示当前选择对象名称. */
    public static void showSelectedName(Combatant unit) {
        // Null units and heroes leave the current name as it was; only other combatants set it.
        if (unit == null)
            return;
        if (unit instanceof Hero)
            return;
        setStatusMessage(unit.name);
    }

    /** 根据编号打开链接地址. */
    public static void openAdLink(int linkId, boolean launch) {
        // Ids other than 4, 6 and 7 leave url null, and it is still passed to reload.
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
        g.setColor(0xbdb9a4);    /** 设置背景底框. */
        g.drawOval(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
        drawPanelImage(g, backgroundImage2, 0,
                GameView.getScreenHeight() - 21, 49, 21);
        drawPanelImage(g, backgroundImage2, GameView.getScreenWidth() - 49,
                GameView.getScreenHeight() - 21, 49, 21);
        // The button image holds two halves side by side. With odd widths the last column is
        // dropped: width 41 gives halves of 20 starting at 0 and 20.
        int w = confirmButton.getWidth() >> 1;
        // The alternate layout swaps which half appears at the left and right corners.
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
        int leftX = 48, rightX = GameView.getScreenWidth() - 48;
        // phase is 0..5, so the upper bound of 6 is never reached. Phases 1, 2 and 5 shift both
        // images 1 pixel outward, phases 3 and 4 shift them 2 pixels, and phase 0 uses the base
        // positions.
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

    /**
     * Null and "" both give an empty array, never null. Text wraps at '|' and at the screen width
     * minus 40.
     */
    public static void setHintLines(String hintText) {
        if (hintText == null || hintText.equals("")) {    /** 重置提示区域字符串. */
            hintLines = new String[0];
        } else {    /** 设置提示区域字符串. */
            hintLines = MathUtil.wrapText(hintText, '|', GameView.getScreenWidth() - 40);
        }
    }

    /** 绘制底部提示文字, 无提示时绘制队伍状态条. */
    public static void drawHints(Graphics graphics) {
        int linePoxy = 0;
        GameView.getScreenWidth();
        // Drawing goes through GameView.getGraphics(). Hints are centred 33 pixels below the top
        // of the bottom 66-pixel band, 21 pixels apart.
        int trail = (GameView.getScreenHeight() - 66);
        drawBottomBar(GameView.getGraphics());
        int uiy = trail + 33;
        GameView.getGraphics().setColor(0xd5bd89);
        if (hintLines != null) {
            if (hintLines.length > 0) {
                int offsetY = 0;
                // Two or more lines are raised by 15 pixels. With H 320 and 2 lines, they sit at y
                // 272 and 293.
                if (hintLines.length > 1)
                    offsetY = -15;
                while (linePoxy < hintLines.length) {
                    GameView.drawTextAnchored(hintLines[linePoxy],
                            GameView.getScreenWidth() >> 1, linePoxy * 21
                                    + uiy + offsetY, 0x3);
                    linePoxy++;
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
        BattleScene.instance.drawUnits = false;
        BattleScene.instance.drawBattleText = true;
        drawHints(GameView.getGraphics());
    }

    /** 绘制队伍状态条区域. */
    public static void drawPartyPanel(Graphics g) {
        // One bar set per member: current HP, max HP, current energy, max energy. count must not
        // exceed the length of items.
        int[][] bars = new int[GameMain.ownTeam.count][];
        Image[] icons = new Image[GameMain.ownTeam.count];
        // The cast needs the runtime array type to be Hero[], or it throws ClassCastException.
        Hero[] teams = (Hero[])GameMain.ownTeam.items;
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new int[4];
            bars[i][0] = teams[i].curHp;
            bars[i][1] = teams[i].maxHp;
            bars[i][2] = teams[i].currentEnergy;
            bars[i][3] = teams[i].maxEnergy;
            // Icons are indexed by hero id, so panelImages needs an entry for every id in the
            // team.
            icons[i] = Ui.panelImages[teams[i].id];
        }
        drawDoubleBars(g, icons, Ui.arrowImageZ, bars, GameView.getScreenHeight() - 66);
    }

    /** 绘制当前选择对象名称. */
    public static void drawStatusMessage(Graphics g) {
        int xx = GameView.getScreenWidth();
        if (currentName != null) {
            g.setColor(0xd5bd89);
            GameView.drawTextCentered(currentName, 0, 12, xx, 30);
        }
    }

    /** 加载菜单图像资源. */
    private static void resetPartyView() {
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
        // Images load here and are released at the end. There is no other exit from this method,
        // so the pair stays balanced.
        reinitPartyView();
        String[] labels = buildEquipNames((short)-1, (short)-1, (short)-1);
        boolean running = true;
        short x = -1, y = -1, z = -1;
        int choiceId = 0;
        while (running) {
            Graphics G = GameMain.beginFrame();
            if (GameView.isActionPressed()) {    /** 操作确认键. */
                // Choices 0-2 pick the three ingredients: first from types 0 and 1, second from
                // type 3 subtype 2, third from type 3 subtype 1. Choice 3 refines. -1 means not
                // chosen.
                switch (choiceId) {
                    case 0: {
                        Frame[] candidates = GameMain.ownTeam.findItem(new int[] {0, 1}, -1);
                        x = pickIngredient(candidates, x);
                        break;
                    }
                    case 1: {
                        short[] subtypes = {2};
                        Frame[] candidates = GameMain.ownTeam.findItemByType(new int[] {3}, subtypes);
                        y = pickIngredient(candidates, y);
                        break;
                    }
                    case 2: {
                        short[] subtypes = {1};
                        Frame[] candidates = GameMain.ownTeam.findItemByType(new int[] {3}, subtypes);
                        z = pickIngredient(candidates, z);
                        break;
                    }
                    case 3: {
                        // x names come from the primary table and y, z from the secondary table,
                        // matching the consumeItem groups 0 and 1. '|' separates lines, as in the
                        // wrapText calls.
                        short newItem = lookupCombo(x, y, z);
                        StringBuffer messages = new StringBuffer();
                        if (x != -1) {
                            messages.append("使用");
                            messages
                                    .append(FrameDataLoader.primaryStringRows[x][0]);
                            messages.append("|");
                        }
                        if (y != -1) {
                            messages.append("使用");
                            messages
                                    .append(FrameDataLoader.secondaryStringRows[y][0]);
                            messages.append("|");
                        }
                        if (z != -1) {
                            messages.append("使用");
                            messages
                                    .append(FrameDataLoader.secondaryStringRows[z][0]);
                        }
                        if (messages.length() > 0) {
                            showScrollText(messages.toString(), 3, -1, true);
                        }
                        showScrollText("炼化中...|", 3, 30, true);
                        messages.delete(0, messages.length());
                        // Ingredients are consumed only when lookupCombo finds a result; a failed
                        // refine keeps them.
                        if (newItem != -1) {
                            GameMain.ownTeam.consumeItem(0, x, 1);
                            GameMain.ownTeam.consumeItem(1, y, 1);
                            GameMain.ownTeam.consumeItem(1, z, 1);
                            messages.append("炼化成功|").append("获得").append(
                                    FrameDataLoader.primaryStringRows[newItem][0]);
                            GameMain.ownTeam.grantItem(newItem, (short)0, 1);
                            showScrollText(messages.toString(), 3, -1, true);
                        } else {
                            messages.append("炼化失败");
                            showScrollText(messages.toString(), 3, -1, true);
                        }
                        // All choices reset after each refine attempt, whether it succeeded or
                        // failed.
                        z = y = x = -1;
                        labels = buildEquipNames((short)-1, (short)-1, (short)-1);
                    }
                }
                labels = buildEquipNames(x, y, z);
            } else if (GameView.isPressed(17)) {    /** 切换下一选项. */
                choiceId = stepIndex(choiceId, 4, true);
            } else if (GameView.isPrevPressed()) {    /** 返回前一窗口. */
                running = false;
            }
            drawRefineMenu(G, choiceId, labels);    /** 绘制合成界面. */
            GameMain.endFrame();
        }
        reinitItemView();
    }

    /** 统计编队已派出人数. */
    public static int countActiveMembers() {
        int count = 0;
        int i = 0;
        // Only the first slotCount entries are read, and each must be a Hero. isLeader acts as the
        // deployed flag here.
        Hero[] hitems = new Hero[GameMain.ownTeam.slotCount];
        for (int j = 0; j < hitems.length; j++) {
            hitems[j] = (Hero)GameMain.ownTeam.items[j];
        }
        while (i < hitems.length) {
            if (hitems[i].isLeader) {
                ++count;
            }
            ++i;
        }
        return count;
    }

    /** 运行编队界面. */
    private static void runDeployMenu() {
        int selected = 0, i = 0;
        boolean running = true;
        // The array holds the same Hero objects as the team, so toggling isLeader changes the team
        // directly.
        Hero[] hitems = new Hero[GameMain.ownTeam.slotCount];
        for (int j = 0; j < hitems.length; j++) {
            hitems[j] = (Hero)GameMain.ownTeam.items[j];
        }
        while (running) {
            Graphics G = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {    /** 返回前一窗口. */
                running = false;
            } else if (GameView.isPressed(17)) {    /** 切换下一选项. */
                selected = stepIndex(selected, hitems.length, true);
            } else if (GameView.isActionPressed()) {    /** 确定操作. */
                if (selected == 0)    /** 主角必须入队. */
                    showScrollText("主角必须入队", 3, -1, false);
                else if (countActiveMembers() == 3 && !hitems[selected].isLeader) {
                    // The cap of 3 applies only when adding; deployed members can still be toggled
                    // off.
                    showScrollText("最多3人出战", 3, -1, false);
                } else {
                    boolean isRefresh = false;
                    i = 0;
                    // Removing a deployed member is allowed only when another deployed member has
                    // HP above 0 and statusAffected set.
                    while (i < hitems.length) {    /** 检查是否有其他专员停留编队中. */
                        if (hitems[i].isLeader && hitems[i].curHp > 0
                                && hitems[i].statusAffected && i != selected)
                            isRefresh = true;
                        i++;
                    }
                    if (!isRefresh && hitems[selected].isLeader)
                        showScrollText("队友已死亡,无法出队", 3, -1, false);
                    else
                        hitems[selected].isLeader = !hitems[selected].isLeader;    /** 调整人员出入站. */
                }
            }
            drawTeamList(G, hitems, selected);    /** 绘制队伍选择界面. */
            GameMain.endFrame();
        }
    }

    /** 清空当前菜单数据. */
    private static void clearMenuData() {
        Ui.items = null;
        Ui.itemCounts = null;
        Ui.menuLabels = null;
    }

    /** 返回当前功能项索引. */
    private static int getMenuIndex() {
        // Mode 0 maps indexes 0-2 to 0-2, and mode 1 maps them to 4-6. 3 is never returned, and
        // any other combination gives 0.
        int phase = 0;
        if (Ui.equipMode == 0) {
            if (Ui.equipIndex == 0) {
            } else if (Ui.equipIndex == 1) {
                phase = 1;
            } else if (Ui.equipIndex == 2) {
                phase = 2;
            }
        } else if (Ui.equipMode == 1) {
            if (Ui.equipIndex == 0) {
                phase = 4;
            } else if (Ui.equipIndex == 1) {
                phase = 5;
            } else if (Ui.equipIndex == 2) {
                phase = 6;
            }
        }
        return phase;
    }

    /** 返回指定功能项标签. */
    private static String[] getMenuLabels() {
        // Modes other than 0 and 1 return null.
        String[] results = null;
        if (Ui.equipMode == 0) {
            results = equipActionNames;
        } else if (Ui.equipMode == 1) {
            results = itemActionNames;
        }
        return results;
    }

    /** 运行角色状态界面. */
    private static void runItemMenu() {
        // Every screen here treats partyMembers[0] as the current hero. Key 68 changes who that
        // is.
        for (boolean running = true; running;) {
            Graphics G = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {    /** 返回前一窗口. */
                running = false;
            } else if (GameView.isPressed(68)) {    /** 切换下一用户操作. */
                stepSelectionByKey();
            } else if (GameView.isActionPressed()) {    /** 确定操作. */
                runSkillMenu();
            }
            drawPlayerStats(G, partyMembers[0]);
            GameMain.endFrame();
        }
    }

    /** 运行角色操作次级界面. */
    private static void runSkillMenu() {
        boolean running;
        int selected = 0;
        for (running = true; running;) {
            Graphics G = GameMain.beginFrame();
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
                        if (partyMembers[0].effectFrames.length > 0) {
                            runSkillUseMenu();
                        } else
                            showScrollText("此人暂无技能", 3, 20, true);
                        break;
                }
            }
            drawSkillScreen(G, selected);
            GameMain.endFrame();
        }
    }

    /** 查看技能界面. */
    private static void runSkillUseMenu() {
        boolean running = true;
        Hero hero = partyMembers[0];
        // Drawing reads entry selected, so the list must not be empty. That includes after key 68
        // switches heroes.
        Frame[] itemPossiblyNull = hero.getSkillItems();
        String[] names = new String[itemPossiblyNull.length];
        for (int i = 0; i < itemPossiblyNull.length; i++) {
            names[i] = itemPossiblyNull[i].name;
        }
        resetScroll(5, itemPossiblyNull.length);
        int selected = 0;
        while (running) {
            Graphics G = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {    /** 返回前一窗口. */
                running = false;
            } else if (GameView.isPressed(17)) {    /** 切换下一选项. */
                selected = stepIndex(selected, itemPossiblyNull.length, false);
                scrollMenu(selected);
            } else if (GameView.isPressed(68)) {    /** 切换至下一角色. */
                stepSelectionByKey();
                hero = partyMembers[0];
                itemPossiblyNull = hero.getSkillItems();
                names = new String[itemPossiblyNull.length];
                for (int b = 0; b < itemPossiblyNull.length; b++) {
                    names[b] = itemPossiblyNull[b].name;
                }
                resetScroll(5, itemPossiblyNull.length);
                selected = 0;
            }
            drawItemPage(G, hero, selected, names, itemPossiblyNull[selected].caption, 3);
            // The cursor arrow shows while the selection is not on the last entry.
            drawCursorIcon(G, (selected != itemPossiblyNull.length - 1), true, false);
            if (partyMembers.length > 1) {
                drawDecor(G);
            }
            GameMain.endFrame();
        }
    }

    /** 装备更换界面. */
    private static void runEquipMenu() {
        int selected = 0;
        boolean running = true;
        String[] names = itemNamesOf(partyMembers[0]);
        String[] equipNames = equipNamesOf(partyMembers[0]);
        while (running) {
            Graphics G = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {    /** 返回前一窗口. */
                running = false;
            } else if (GameView.isPressed(17)) {    /** 切换下一选项. */
                selected = stepIndex(selected, names.length, true);
                scrollMenu(selected);
            } else if (GameView.isPressed(68)) {    /** 切换至下一角色. */
                stepSelectionByKey();
                names = itemNamesOf(partyMembers[0]);
                equipNames = equipNamesOf(partyMembers[0]);
            } else if (GameView.isActionPressed()) {    /** 确定操作. */
                unequipItem(selected);    /** 更换或卸下装备. */
                // Names are rebuilt after a swap and after a hero change, because both alter what
                // partyMembers[0] has equipped.
                names = itemNamesOf(partyMembers[0]);
                equipNames = equipNamesOf(partyMembers[0]);
            }
            drawSelectPage(G, partyMembers[0], names, equipNames, selected);    /** 绘制装备更换界面. */
            GameMain.endFrame();
        }
    }

    public static void onTick() {
    }
}
