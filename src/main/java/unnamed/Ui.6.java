package unnamed;
import java.util.Vector;

public class Ui {
    private static int equipMode;
    private static int equipIndex;
    private static String[] menuLabels;
    private static Frame[] items;
    public static com.a.a.e.p panelBackground;
    public static com.a.a.e.p backgroundImage2;
    private static com.a.a.e.p cornerTop;

    private static com.a.a.e.p cornerBottom;
    private static com.a.a.e.p dialogSprite;

    private static com.a.a.e.p iconImageS;

    public static int tagColor = 0;
    public static int breakIndexA = 0;
    public static int breakIndexB = 0;
    public static final int[][] borderColors = {
        {2497821, 16759853, 2497823},
        {2497821, 16759853, 14125633, 2497823}
    };

    private static final String[] actionNames = {"\u66f4\u6362\u88c5\u5907", "\u67e5\u770b\u6280\u80fd"};
    private static final String[] categoryNames = {"\u5251", "\u73e0", "\u94e0\u7532", "\u62a4\u9a7e", "\u672a\u5b9a\u4e49"};

    private static short particleCount = 0;
    private static final int[] menuIndexes = {0, 1, 2, 3, 4, 5, 6};

    private static Hero[] partyMembers = new Hero[0];

    private static int rangeStart = 0;
    private static int rangeEnd = 0;

    private static int scrollOffset = 0;

    public static void drawList(com.a.a.e.o pu, String[] ift, int i) {
        int jo = (GameView.getScreenWidth() >> 1);
        // Shift binds looser than minus, so this is (width - 200) >> 1, which centres the 200-wide
        // panel.
        int jn = GameView.getScreenWidth() - 200 >> 1;
        drawPanelImage(pu, panelBackground, jn, 2, 200, 35);
        // Label j lands at centre - 43 + 43*j, so with three labels the middle one is centred.
        int i4 = (jo - 18) - 43;

        for (int j3 = 0; j3 < ift.length; j3++) {
            if (j3 == i) {
                pu.setColor(16719647);
            } else {
                pu.setColor(16773587);
            }

            GameView.drawTextOutlined(ift[j3], i4 + 18 + j3 * 43, 19, 3);
        }
    }

    private static void resetDialog(BattleScene gl2, int i) {
        // Order matters: the unit is marked inactive before the frame skip and the team state
        // update.
        markUnitInactive(gl2);
        skipFrame(2, 0, gl2);
        applyTeamState(gl2, i);
    }

    public static void runOptionMenu(Stage aj) {
        String[] as = new String[menuIndexes.length];
        int i = -1;

        for (int j = 0; j < as.length; j++) {
            // Index i remembers which row is the sound toggle so its label can be rewritten when
            // the option flips.
            as[j] = systemMenuNames[menuIndexes[j]];
            if (menuIndexes[j] == 5) {
                if (MathUtil.soundEnabled) {
                    as[j] = "\u97f3\u4e50\u5173\u95ed";
                } else {
                    as[j] = "\u97f3\u4e50\u5f00\u542f";
                }
                i = j;
            }
        }

        int j1 = 1;
        int k = 0;

        while (j1 != 0) {
            com.a.a.e.o g = GameMain.beginFrame();
            // The stage is rendered first so the menu is drawn over it. Input is read after
            // drawing, so a change shows from the next frame.
            aj.renderFrame(g);
            drawOptionMenu2(g, null, as, k);
            // 17 is 1 | 16, the two codes stepIndex reads.
            if (GameView.isPressed(17)) {
                k = stepIndex(k, as.length, true);
            } else if (GameView.isActionPressed()) {
                switch (menuIndexes[k]) {
                    case 0:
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
                        j1 = 0;
                        break;

                    case 3:
                        try {
                            // If opening the record store throws, the exception is dropped and the
                            // menu stays open.
                            GameMain.chooseSaveSlot(com.a.a.l.f.e("p36_record", true), true);
                        } catch (com.a.a.l.g e) {
                        }
                        break;

                    case 4:
                        // The menu closes only when the record loads.
                        if (GameMain.initRecord(1)) {
                            GameMain.restorePosition();
                            j1 = 0;
                        }
                        break;

                    case 5:
                        MathUtil.soundEnabled = !MathUtil.soundEnabled;
                        if (MathUtil.soundEnabled) {
                            as[i] = "\u5173\u95ed\u97f3\u4e50";
                            MathUtil.playMusic(MathUtil.musicTrack, MathUtil.loopMusic);
                        } else {
                            as[i] = "\u97f3\u4e50\u5f00\u542f";
                            MathUtil.stopMusic();
                        }
                        break;

                    case 6:
                        GameMain.restoreGame(0, -1, -1, -1);
                        j1 = 0;
                        break;

                    case 7:
                        aj.showDialog("\u4efb\u52a1", -1, -1, GameMain.currentTask, false);
                        j1 = 0;
                        break;

                    case 8:
                        aj.heroSprite.useStairs();
                        j1 = 0;
                        break;
                }
            } else if (GameView.isPrevPressed()) {
                j1 = 0;
            }

            GameMain.endFrame();
        }
    }

    public static void enterScene(Stage aj, int i) {
        initState(aj, i);
        applyPassives(i);
    }

    private static boolean checkUsable(com.a.a.e.o pu, Frame ahm) {
        boolean flag = false;

        // Checks run in this order and each shows its own message. True only when none rejects the
        // item.
        if (ahm.kind == 3 && (ahm.skillLevel == 3 || ahm.skillLevel == 0)) {
            showScrollText("\u4e0d\u80fd\u4e3b\u52a8\u4f7f\u7528", 3, -1, true);
        } else if (ahm.kind == 0 && ahm.element >= 3) {
            showScrollText("\u4f7f\u7528\u8303\u56f4\u4e0d\u5bf9", 3, -1, true);
        } else if (ahm.kind == 2) {
            showScrollText("\u72b6\u6001\u65e0\u9700\u6062\u590d", 3, -1, true);
        } else {
            flag = true;
        }

        return flag;
    }

    // Copies the visible window [rangeStart, rangeEnd] and records where the selection falls in it
    private static String[] sliceNames(int gq, int i, String[] as2) {
        int j = 0;
        scrollOffset = 0;
        // The caller's size must cover rangeEnd - rangeStart + 1 entries or the copy runs past the
        // end. If i lies outside the window, scrollOffset stays 0.
        String[] as3 = new String[gq];

        for (int k = rangeStart; k <= rangeEnd; k++) {
            if (k == i) {
                scrollOffset = j;
            }

            as3[j] = as2[k];
            j++;
        }

        return as3;
    }

    private static String[] namesOf(Frame[] ahmArray) {
        String[] as = new String[ahmArray.length];

        for (int i = 0; i < as.length; i++) {
            as[i] = ahmArray[i].name;
        }

        return as;
    }

    private static Frame[] toItemArray(Vector vector) {
        Frame[] ahm = new Frame[vector.size()];

        for (int i = 0; i < ahm.length; i++) {
            // Every element must be a Frame or the cast throws ClassCastException.
            ahm[i] = (Frame) vector.elementAt(i);
        }

        return ahm;
    }

    // Handles '|' line marks and '#RRGGBB' color tags; returns how many characters were consumed
    private static int parseColorTag(String string, int j, int k, int l, int i1) {
        int j1 = 0;
        char c = string.charAt(i1);

        if (c == (char) '|') {
            // A '|' records its break against k or l, depending on whether j is zero.
            if (j == 0) {
                breakIndexA = k - 1;
            } else {
                breakIndexB = l - 1;
            }

            j1 = 1;
        } else if (c == (char) '#') {
            // The six characters after '#' are read as base-16 RGB, so "#FF0000" sets 16711680.
            // Fewer than six characters left throws StringIndexOutOfBoundsException, and non-hex
            // digits throw NumberFormatException.
            tagColor = Integer.parseInt(string.substring(i1 + 1, i1 + 7), 16);
            // Seven counts the '#' plus its six digits. Any other character returns 0, meaning
            // nothing was consumed.
            j1 = 7;
        }

        return j1;
    }

    public static void drawFrame(com.a.a.e.o pu, int j, int i, int gq, int gr) {
        fillPanel(pu, j, i, gq, gr, 3);
        drawFrameWithCorners(pu, j, i, gq, gr);
    }

    public static void drawBorderRect(com.a.a.e.o g, int ai, int aj, int ak, int j, int k, int l) {
        g.setColor(k);
        int i1 = ak - 1;
        int j2 = j - 1;
        // Each edge stops l pixels short of both corners. ak - 1 and j - 1 put the far edges on
        // the last column and row inside the given size.
        g.h(ai + l, aj, ai + i1 - l, aj);
        g.h(ai + i1, aj + l, ai + i1, aj + j2 - l);
        g.h(i1 + ai - l, aj + j2, ai + l, aj + j2);
        g.h(ai, aj + j2 - l, ai, aj + l);
    }

    public static void drawPanelWithImage(com.a.a.e.o g, com.a.a.e.p p, int i, int j, int k, int l) {
        fillPanel(g, i, j, k, l, 3);
        drawFramedImage(g, p, i, j, k, l);
        if (iconImageS != null) {
            GameView.drawImageCentered(iconImageS, i, j, k, l);
        }
    }

    public static void drawNotice(com.a.a.e.o pu, String string) {
        int i = GameView.getScreenWidth() - 20;
        // With width - 20 as the panel width this gives a 10-pixel margin each side. On a 240×320
        // screen the panel sits at x 10, y (292 >> 1) - 20 = 126.
        int j = GameView.getScreenWidth() - i >> 1;
        int k = ((GameView.getScreenHeight() - 28) >> 1) - 20;
        drawPanelImage(pu, backgroundImage2, j, k, i, 28);
        pu.setColor(5913117);
        GameView.drawTextAnchored(string, (i >> 1) + j, k + 14, 3);
    }

    public static void drawCenteredText(com.a.a.e.o pu, String string, int i, int j, int k, int l, int i1) {
        pu.setColor(i1);
        GameView.drawTextOutlined(string, (k >> 1) + i, (l >> 1) + j, 3);
    }

    public static void drawMessageBox2(com.a.a.e.o g, String[] as) {
        int i = 0;
        drawPanelWithImage(g, panelBackground, 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
        g.setColor(5913117);

        while (i < as.length) {
            GameView.drawTextAnchored(as[i], (GameView.getScreenWidth() >> 1), i * 21 + 8, 17);
            i++;
        }

        drawButtonPair(g, "\u53d1\u9001", "\u53d6\u6d88");
    }

    public static void drawSelectList(com.a.a.e.o g, String[] ss, int i) {
        int i1 = (GameView.getScreenWidth() - 95) >> 1;
        int i2 = (GameView.getScreenHeight() - 94) >> 1;
        int i3 = i1 + 47;
        int i4 = i2 + 17;
        drawPanelImage(g, panelBackground, i1, i2, 95, 94);

        for (int j = 0; j < ss.length; j++) {
            if (i != j) {
                g.setColor(5913117);
            } else {
                g.setColor(16719647);
            }

            // A null entry is skipped but still takes up its row, so the following rows keep their
            // positions.
            if (ss[j] != null) {
                GameView.drawTextAnchored(ss[j], i3, i4 + 10 + j * 21, 3);
            }
        }
    }

    private static void fillMatchingSet(Hero gb2) {
        // Only the first five slots are matched; slot 5 holds the set result and must not count
        // toward it.
        short[] word0 = new short[5];
        MathUtil.copyShorts(gb2.equipItemIds, 0, word0, 0, 5);

        for (int i = 0; i < GameMain.comboIds.length; i++) {
            boolean flag = true;

            for (int j = 0; j < GameMain.comboIds[i].length; j++) {
                if (!MathUtil.containsShort((short) GameMain.comboIds[i][j], word0)) {
                    flag = false;
                    break;
                }
            }

            // The first combo whose ids are all present wins, and later combos are not checked.
            // Presence is a membership test, so one item can satisfy a combo that lists it twice.
            if (flag) {
                // Stats are recalculated after slot 5 changes so the set bonus takes effect; with
                // no match the slot is cleared to -1 and stats are recalculated the same way.
                gb2.equipItemIds[5] = (short) GameMain.levelMapIds[i];
                gb2.recalculateStats(0);
                showScrollText((new StringBuffer())
                        .append("\u5df2\u96c6\u9f50")
                        .append(GameMain.armSetNames[i]).toString(), 3, 10, true);
                return;
            }
        }

        gb2.equipItemIds[5] = -1;
        gb2.recalculateStats(0);
    }

    private static void buyItem(Frame ahm, int i) {
        int j = GameMain.ownTeam.addItem(ahm.weight, i);
        // Zero from addItem skips the count picker; any other result is passed on to it.
        if (j == 0) {
            showScrollText("\u7269\u54c1\u5df2\u6ee1\u65e0\u6cd5\u8d2d\u4e70", 3, 10, true);
        } else {
            chooseItemCount(j, i, ahm, true);
        }
    }

    private static String[] shortNames(Frame[] ahmArray) {
        String[] as = new String[ahmArray.length];

        for (int i = 0; i < as.length; i++) {
            as[i] = ahmArray[i].caption;
        }

        return as;
    }

    public static int stepIndex(int j, int k, boolean flag) {
        if (GameView.isPressed(1)) {
            j--;
        }

        if (GameView.isPressed(16)) {
            j++;
        }

        if (flag) {
            // Wrap or clamp between 0 and the last index k - 1. Pressing both keys in one frame
            // cancels out.
            j = MathUtil.wrapIndex(j, 0, k - 1);
        } else {
            j = MathUtil.clampIndex(j, 0, k - 1);
        }

        return j;
    }

    public static int selectFromList(String string, String[] as) {
        boolean flag = false;
        int j = 0;

        while (!flag) {
            com.a.a.e.o g = GameMain.beginFrame();

            if (GameView.isPressed(17)) {
                j = stepIndex(j, as.length, false);
            } else if (GameView.isActionPressed()) {
                flag = true;
            } else if (GameView.isPrevPressed()) {
                return -1;
            }

            drawOptionMenu(g, string, as, j);
            GameMain.endFrame();
        }

        return j;
    }

    private static void drawItemList(com.a.a.e.o g, int i) {
        boolean flag = false;
        drawBackground(g);
        drawList(g, menuLabels, equipIndex);
        drawMoney(g, Integer.toString(GameMain.ownTeam.money));
        if (items.length <= 0) {
            drawItemPage(g, null, null, scrollOffset, false, false, 0);
        } else {
            String[] names = new String[items.length];
            String[] counts = new String[items.length];
            for (int j = 0; j < items.length; j++) {
                names[j] = items[j].name;
                counts[j] = new StringBuffer().append(items[j].quantity).append("\u4e2a").toString();
            }
            // The slice also sets scrollOffset, which drawItemPage reads below.
            String[] visibleNames = sliceNames(6, i, names);
            sliceNames(6, i, counts);
            StringBuffer buffer = new StringBuffer().append(items[i].quantity).append("\u4e2a").append(" ").append(items[i].caption);
            // The arrows follow the selected index over the whole list, not the visible window.
            boolean hasPrev = i != 0;
            boolean hasNext = i != items.length - 1 ? true : flag;
            drawItemPage(g, visibleNames, buffer.toString(), scrollOffset, hasNext, hasPrev, scrollIndicator());
        }
    }

    public static void drawSlotFrame(com.a.a.e.o glyphDrawer, int i, int j, int k, int l) {
        fillPanel(glyphDrawer, i, j, k, l, 3);
        drawFrameWithCorners(glyphDrawer, i, j, k, l);
        if (iconImageS != null) {
            GameView.drawImageCentered(iconImageS, i, j, k, l);
        }
    }

    public static void drawPanelImage(com.a.a.e.o g, com.a.a.e.p p, int i, int j, int k, int l) {
        fillPanel(g, i, j, k, l, 3);
        drawFramedImage(g, p, i, j, k, l);
    }

    public static void drawSubtitle(com.a.a.e.o pu, String string) {
        int i = GameView.getScreenWidth() - 20;
        int j = GameView.getScreenWidth() - i >> 1;
        int k = ((GameView.getScreenHeight() - 28) >> 1) - 20;
        drawPanelBorder(pu, backgroundImage2, j, k, i, 28);
        pu.setColor(5913117);
        GameView.drawTextAnchored(string, (i >> 1) + j, k + 14, 3);
    }

    public static void drawTabList(com.a.a.e.o g, String[] as, int i) {
        int j = GameView.getScreenWidth() >> 1;
        int i1 = (GameView.getScreenWidth() - j) >> 1;
        int i2 = (GameView.getScreenHeight() - 67) >> 1;
        int i3 = i2 + 10;
        drawPanelImage(g, panelBackground, i1, i2, j, 67);

        for (int j3 = 0; j3 < as.length; j3++) {
            if (i != j3) {
                g.setColor(5913117);
            } else {
                g.setColor(16719647);
            }

            GameView.drawTextAnchored(as[j3], GameView.getScreenWidth() >> 1, i3 + 11 + j3 * 24, 3);
        }
    }

    private static String[] itemNamesOf(Hero gb2) {
        Frame[] ahmArray = gb2.getEquippedItems();
        String[] as = new String[ahmArray.length];

        for (int i = 0; i < as.length; i++) {
            // Empty slots get placeholder text so the result has no null entries to draw.
            if (ahmArray[i] != null) {
                as[i] = ahmArray[i].name;
            } else {
                as[i] = "\u65e0";
            }
        }

        return as;
    }

    public static int stepIndexAlt(int j, int k, boolean flag) {
        if (GameView.isPressed(64)) {
            j--;
        }

        if (GameView.isPressed(4)) {
            j++;
        }

        if (flag) {
            j = MathUtil.wrapIndex(j, 0, k - 1);
        } else {
            j = MathUtil.clampIndex(j, 0, k - 1);
        }

        return j;
    }

    private static void drawEquipScreen(com.a.a.e.o g, int i) {
        // The party must hold at least one hero; only the first is shown.
        drawPlayerStats(g, partyMembers[0]);
        drawTabList(g, actionNames, i);
    }

    public static void drawFrameWithCorners(com.a.a.e.o g, int i, int j, int k, int l) {
        drawBorderBands(g, i, j, k, l, borderColors[0]);
        int[] ai = borderColors[1];

        for (int j2 = 0; j2 < ai.length; j2++) {
            g.setColor(ai[j2]);
            // Four rows from the second colour set are laid across the top, inset 3 pixels at each
            // side.
            g.h(i + 3, j + j2, i + k - 3, j + j2);
        }

        GameView.drawRegionAnchored(cornerBottom, 0, 0, cornerBottom.getWidth(), cornerBottom.getHeight(), GameView.flipBits(false, false), i, j + l, 36);
        // The right-hand corners reuse the left images mirrored, so one image per pair is needed.
        GameView.drawRegionAnchored(cornerBottom, 0, 0, cornerBottom.getWidth(), cornerBottom.getHeight(), GameView.flipBits(true, false), i + k, j + l, 40);
        GameView.drawRegionAnchored(cornerTop, 0, 0, cornerTop.getWidth(), cornerTop.getHeight(), GameView.flipBits(false, false), i, j, 20);
        GameView.drawRegionAnchored(cornerTop, 0, 0, cornerTop.getWidth(), cornerTop.getHeight(), GameView.flipBits(true, false), i + k, j, 24);
    }

    public static void drawPanelBorder(com.a.a.e.o pu, com.a.a.e.p p, int i, int j, int k, int l) {
        // The tiled fill is inset 2 pixels on every side, hence 4 off the width and height.
        drawTiledImage(pu, dialogSprite, i + 2, j + 2, k - 4, l - 4);
        drawFramedImage(pu, p, i, j, k, l);
    }

    private static void closeDialog(BattleScene gl2) {
        gl2.drawWeather = false;
        // Either effect may be absent, so each is checked before being disabled.
        if (gl2.attackEffect != null) {
            gl2.attackEffect.enabled = false;
        }

        if (gl2.explosionEffect != null) {
            gl2.explosionEffect.enabled = false;
        }

        skipFrame(0, 1, gl2);
        setHintLines((String) null);
    }

    private static void showTextPage(String string, String string2) {
        int j = 25;
        int k = GameView.getScreenWidth();
        int l = GameView.getScreenWidth();
        // The clip height leaves 25 pixels for the title and 30 for the button row.
        int i1 = (GameView.getScreenHeight() - 25) - 30;
        String[] as = MathUtil.splitText(string2, '|', GameView.getScreenWidth() - 26);
        int j2 = GameView.getMenuItemHeight() + 7;
        int k2 = 1;
        int l2 = j;

        while (k2 != 0) {
            com.a.a.e.o g = GameMain.beginFrame();
            if (GameView.isHeld(1)) {
                // The offset never goes above 25, the top of the clip area just below the title
                // band.
                if (l2 + 10 < 25) {
                    l2 += 10;
                } else {
                    l2 = 25;
                }
            } else if (GameView.isHeld(16)) {
                if (as.length > 5) {
                    // Lowest scroll offset, chosen so the last five lines end up where the first
                    // five start. For example, with a line step of 20 and 8 lines it is 25 - 20*8
                    // + 20*5 = -35. With five lines or fewer the text never scrolls down.
                    int i2 = ((-j2 * as.length + 25) + j2 * 5);
                    if (l2 - 10 > i2) {
                        l2 -= 10;
                    } else {
                        l2 = i2;
                    }
                }
            }

            if (GameView.isPrevPressed()) {
                k2 = 0;
            }

            g.setColor(0);
            g.j(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
            g.setColor(65535);
            GameView.drawTextCentered(string, 0, 0, k, 25);
            g.setColor(16777215);
            GameView.saveAndSetClip(g, 0, 25, l, i1);

            for (int j3 = 0; j3 < as.length; j3++) {
                int k3 = (j3 * j2) + l2;
                // Only lines whose y lies strictly inside the screen are drawn; the clip set above
                // trims them further.
                if (k3 > 0 && k3 < GameView.getScreenHeight()) {
                    GameView.drawTextAnchored(as[j3], 13, k3, 20);
                }
            }

            GameView.restoreClip(g);
            g.setColor(16777215);
            drawButtonPair(g, " ", "\u8fd4\u56de");
            GameMain.endFrame();
        }
    }

    private static String[] equipNamesOf(Hero gb2) {
        Frame[] ahmArray = gb2.getEquippedItems();
        String[] as = new String[ahmArray.length];

        for (int i = 0; i < as.length; i++) {
            if (ahmArray[i] != null) {
                as[i] = ahmArray[i].caption;
            } else {
                as[i] = "\u5f53\u524d\u6ca1\u6709\u88c5\u5907";
            }
        }

        return as;
    }

    private static void applyPassives(int i) {
        switch (i) {
            case 0:
            case 1:
                // Only modes 0 and 1 reset particles; every other mode does nothing.
                for (int k = 0; k < particleCount; k++) {
                    resetParticle(k, i);
                }

                return;

            case 2:
            default:
                return;
        }
    }

    /**
     * Only 0 to 3 build a list; any other value returns null.
     */
    private static Frame[] loadItemsFor(int gq) {
        Frame[] ahm = null;
        switch (gq) {
            case 0:
                ahm = FrameDataLoader.buildFrames(1, GameMain.itemRangeA);
                break;

            case 1:
                ahm = FrameDataLoader.buildFrames(1, GameMain.itemRangeB);
                break;

            case 2:
                ahm = FrameDataLoader.buildFrames(1, GameMain.itemRangeC);
                break;

            case 3:
                ahm = FrameDataLoader.buildFrames(1, GameMain.itemRangeD);
                break;
        }

        return ahm;
    }

    private static String categoryName(int gq) {
        return categoryNames[gq];
    }

    public static void runCategoryScreen(int gq) {
        resetPartyView();
        String string = categoryName(gq);
        Frame[] ahm = loadItemsFor(gq);
        String[] as = namesOf(ahm);
        String[] as2 = shortNames(ahm);
        as2 = describeBonus(as2, 0, ahm[0]);
        resetScroll(6, ahm.length);
        int gq2 = 0;
        int gq3 = 1;

        while (gq3 != 0) {
            com.a.a.e.o g = GameMain.beginFrame();
            if (GameView.isActionPressed()) {
                if (ahm.length > 0) {
                    // Locked entries offer an unlock for 100. Because of short-circuiting,
                    // canAfford is asked only after the dialog is confirmed.
                    if (MathUtil.containsShort(ahm[gq2].weight, GameMain.ownTeam.unlockedIds)) {
                        showItemPanel(ahm[gq2], gq);
                    } else if (runMessageDialog((new StringBuffer())
                            .append("\u56fe\u5fd7\u5c1a\u672a\u89e3\u5c01\uff0c\u89e3\u5c01\u5f53\u524d\u56fe\u5fd7\u9700\u8981")
                            .append(100)
                            .append("\u94f6\u3002\u662f\u5426\u89e3\u5c01\u5f53\u524d\u56fe\u5fd7\uff1f")
                            .toString())
                            && GameMain.ownTeam.canAfford(100)) {
                        GameMain.ownTeam.setValue(ahm[gq2].weight, 1);
                        showScrollText("\u56fe\u5fd7\u89e3\u5c01\u6210\u529f", 3, -1, true);
                        // The detail text is rebuilt after an unlock and after every move, so it
                        // always matches the selected entry.
                        as2 = describeBonus(as2, gq2, ahm[gq2]);
                    }
                }
            } else if (GameView.isPrevPressed()) {
                gq3 = 0;
            } else if (GameView.isPressed(17)) {
                if (ahm.length > 0) {
                    gq2 = stepIndex(gq2, ahm.length, false);
                    scrollMenu(gq2);
                    as2 = describeBonus(as2, gq2, ahm[gq2]);
                }
            }

            drawItemMenu(g, string, gq2, as, as2, 2);
            GameMain.endFrame();
        }

        resetItemView();
    }

    private static void runSlotScreen(int gq) {
        setTab(gq, equipIndex);
        resetScroll(6, items.length);
        boolean flag = true;
        int i = 0;

        while (flag) {
            com.a.a.e.o g = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {
                flag = false;
            } else if (GameView.isPressed(17)) {
                i = stepIndex(i, items.length, false);
                scrollMenu(i);
            } else if (GameView.isPressed(68)) {
                equipIndex = stepIndexAlt(equipIndex, menuLabels.length, true);
                // Changing tab reloads items, so the scroll window is rebuilt and the selection is
                // re-clamped from 0 against the new length.
                setTab(gq, equipIndex);
                resetScroll(6, items.length);
                i = stepIndex(0, items.length, false);
                scrollMenu(i);
            } else if (GameView.isActionPressed()) {
                // A true result means the list may have changed, so it is rebuilt the same way as
                // on a tab change.
                if (items.length > 0 && runItemActionMenu(i)) {
                    equipIndex = stepIndexAlt(equipIndex, menuLabels.length, true);
                    setTab(gq, equipIndex);
                    resetScroll(6, items.length);
                    i = stepIndex(0, items.length, false);
                    scrollMenu(i);
                }
            }

            drawItemList(g, i);
            GameMain.endFrame();
        }

        clearMenuData();
    }

    private static boolean runItemActionMenu(int j) {
        boolean flag = false;
        String[] as = getMenuLabels();
        int k = 0;

        // The loop leaves only through back or a confirmed action. Back always returns false here.
        while (true) {
            com.a.a.e.o g = GameMain.beginFrame();
            if (GameView.isPrevPressed()) {
                return flag;
            } else if (GameView.isPressed(17)) {
                k = stepIndex(k, as.length, true);
            } else if (GameView.isActionPressed()) {
                switch (k) {
                    case 0:
                        // Slot 2 in mode 1 blocks both use and sale before any helper runs.
                        if (equipMode == 1 && equipIndex == 2) {
                            showScrollText("\u4e0d\u80fd\u4f7f\u7528\u8be5\u7269\u54c1", 3, 20, true);
                            return flag;
                        }

                        return tryEquipItem(j);

                    case 1:
                        if (equipMode == 1 && equipIndex == 2) {
                            showScrollText("\u4e0d\u80fd\u51fa\u552e\u8be5\u7269\u54c1", 3, 20, true);
                            return flag;
                        }

                        return trySellItem(j);
                }
            }

            drawListPanel(g, j, k, as);
            GameMain.endFrame();
        }
    }

    private static boolean tryEquipItem(int j) {
        boolean flag = false;
        if (equipMode == 0) {
            if (equipIndex == 0 || equipIndex == 1) {
                Hero gb2 = pickMenuItem(partyMembers);
                if (gb2 != null) {
                    if (gb2.canUseItem(items[j])) {
                        Frame ahm = gb2.getEquipment(equipIndex);
                        if (pickEquipment(gb2, ahm, items[j], equipIndex)) {
                            // The set check runs after the swap so the set slot reflects the new
                            // gear.
                            gb2.setEquipment(equipIndex, ahm, items[j]);
                            showScrollText("\u88c5\u5907\u5df2\u7ecf\u5207\u6362", 3, 10, true);
                            fillMatchingSet(gb2);
                            flag = true;
                        }
                    } else {
                        showScrollText(gb2.lastMessage, 3, -1, true);
                    }
                }
            } else if (equipIndex == 2) {
                Hero gb3 = pickMenuItem(partyMembers);
                if (gb3 != null) {
                    if (gb3.canUseItem(items[j])) {
                        if (selectSwapPreview(gb3, items[j])) {
                            flag = true;
                        }
                    } else {
                        showScrollText(gb3.lastMessage, 3, -1, true);
                    }
                }
            }
        } else if (equipMode == 1) {
            // One unit is consumed only when applying the item succeeds.
            if (applyItemToTarget(GameView.getGraphics(), items[j])) {
                GameMain.ownTeam.consumeItem(items[j].weight, 1);
                flag = true;
            }
        }

        // True only when something changed; the slot screen uses this to decide whether to
        // rebuild.
        return flag;
    }
}
