package unnamed;

import com.app.display.Graphics;
import com.app.display.Image;
import java.lang.reflect.Array;

public class Ui {

    private static Image bottomBarButtonGray;
    private static Image dialogPortrait;
    private static Image dialogFrameImage;
    private static Image statusBarImage;
    private static Image badgeFull;
    private static Image badgeBase;
    private static Image moraleDigits;
    private static Image iconSheet;
    private static Image rowIconSheet;
    private static Image arrowImage;
    private static Image[] buttonImages;
    public static Image panelBackground;
    public static Image backgroundImage2;
    private static Image dialogSprite;
    private static Image gaugeBar2;
    private static Image statIcons;
    private static Image digitImage;
    public static final String[] attributeNames = {"属性", "装备", "物品", "队列"};
    public static final int[] barColors = {16744056, 16266283, 3516916, 626142};
    private static short originX = 0;
    private static short originY = 0;
    private static short areaWidth = 176;
    private static short areaHeight = 220;
    private static short menuMode = 0;
    private static int stepCounter = 0;
    private static short particleCount = 0;
    private static short[][] cellGrid = (short[][]) null;
    private static Hero[] partyMembers = new Hero[0];
    private static Image cornerIcon = null;
    private static int scrollOffset = 0;

    /**
     * Lists one page of items with the hero card; every row uses the same 13 px strip of
     * rowIconSheet chosen by slotId.
     */
    private static void drawItemPage(Graphics g, Hero hero, int page, String[] items, String prompt, int slotId) {
        String[] pageItems = sliceNames(5, page, items);
        drawFooter(g);
        drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        drawCharacterCard(g, hero);
        int listX =  GameView.getScreenWidth() - 170 >> 1;
        int promptX = GameView.getScreenWidth() - 170 >> 1;
        drawSlotFrame(g, listX, 82, 170, 172);
        drawImageBox(g, panelBackground, promptX, 260, 170, 28, 9600355);
        int baseX = listX + 65;
        int rowX = baseX - 21;

        // Row y is 99 + 29 * i, the same 82 + 17 base and 29 px pitch as drawNamedList, so both
        // pages line up.
        for(int i = 0; i < pageItems.length; ++i) {
            if (pageItems != null && pageItems[i] != null) {
                GameView.drawRegionAnchored(rowIconSheet, 0, slotId * 13, rowIconSheet.getWidth(), 13, GameView.flipBits(false, false), rowX, i * 29 + 99 + 10, 3);
                // The row at scrollOffset is drawn in red and the rest in the normal text colour.
                if (i != scrollOffset) {
                    g.setColor(5913117);
                } else {
                    g.setColor(0xff1f1f);
                }

                GameView.drawTextAnchored(pageItems[i], baseX + 34, i * 29 + 99 + 10, 3);
            }
        }

        drawScrollingText(g, prompt, promptX, 260, 170, 28);
    }

    private static void drawPartyPage(Graphics g, Hero hero, String[] hints, int highlight, String[] items, int page) {
        drawSelectPage(g, hero, hints, (String[])null, highlight);
        drawSelectList(g, sliceNames(3, page, items), scrollOffset);
    }

    /**
     * A null options array shows no prompt; otherwise options[start] is the prompt, so start must
     * index options.
     */
    private static void drawSelectPage(Graphics g, Hero hero, String[] hints, String[] options, int start) {
        drawFooter(g);
        drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        drawCharacterCard(g, hero);
        if (options != null) {
            drawNamedList(g, hints, options[start], start);
        } else {
            drawNamedList(g, hints, (String)null, start);
        }

        // The up arrow shows on every entry except the last hint.
        drawCursorIcon(g, start != hints.length - 1, true, false);
        // The decoration is drawn only when more than one party member is loaded.
        if (partyMembers.length > 1) {
            drawDecor(g);
        }

    }

    /**
     * Heroes use the button image at their own id, so a hero id must index buttonImages; ids
     * listed in itemIdsA use slot 5 and all others slot 4.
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
        int x = (barEndX - statusBarImage.getWidth() + 5 >> 1) + statusBarImage.getWidth() - 5 - 47;
        int y = barY + 13;
        // Heroes show hp and energy gauges plus the morale badge and portrait frame; other
        // combatants show only an hp gauge, shifted down 9 px.
        if (combatant instanceof Hero) {
            Hero leader = (Hero)combatant;
            drawGauges(g, new int[]{leader.curHp, leader.maxHp, leader.currentEnergy, leader.maxEnergy}, x, y);
            String morale = Integer.toString(leader.currentMorale);
            x = GameView.getScreenWidth() - (badgeBase.getWidth() >> 1);
            y = badgeBase.getHeight() >> 1;
            GameView.drawRegionAnchored(badgeBase, 0, 0, badgeBase.getWidth(), badgeBase.getHeight(), GameView.flipBits(false, false), x, y, 3);
            // The full badge is layered over the base badge once morale reaches its maximum.
            if (leader.currentMorale >= leader.maxMorale) {
                GameView.drawRegionAnchored(badgeFull, 0, 0, badgeFull.getWidth(), badgeFull.getHeight(), GameView.flipBits(false, false), x, y, 3);
            }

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
     * At most one arrow is drawn: the flipped arrow for showUp takes precedence over showDown.
     */
    public static void drawCursorIcon(Graphics g, boolean showUp, boolean showDown, boolean wide) {
        int innerWidth = 180;
        int innerHeight = 210;
        int leftX;
        int leftY;
        // Wide mode matches the 200 px item list; otherwise the positions match the 170 px panels.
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
     * Draws one or two value/max gauges: data holds {value, max} or {value, max, value2, max2},
     * and the second row is drawn only when data has more than two entries.
     */
    public static void drawStatBars(Graphics g, int[] data, int x, int y) {
        int pw = (GameView.getScreenWidth() - 171) / 4;
        int py = y + 8;
        int gap = 13;
        StringBuffer sb = new StringBuffer();
        int val0 = data[0];
        int max0 = data[1];
        int val1 = 0;
        int max1 = 0;
        if (data.length > 2) {
            val1 = data[2];
            max1 = data[3];
        }

        int len;
        int x2;
        if (val0 > 0) {
            // Fill length scales the value to 53 px, e.g. 30 of 60 gives 26, so the fill ends
            // inside the 55 px frame drawn below.
            len = val0 * 53 / max0;
            x2 = x + 1;
            int count = py + 1;
            g.setColor(barColors[0]);
            g.fillTriangle(x2, count, x + len, count);
            ++count;
            g.setColor(barColors[1]);
            g.fillTriangle(x2, count, x + len, count);
        }

        if (val1 > 0 && data.length > 2) {
            len = val1 * 53 / max1;
            x2 = x + 1;
            int count = py + gap + 1;
            g.setColor(barColors[2]);
            g.fillTriangle(x2, count, x + len, count);
            ++count;
            g.setColor(barColors[3]);
            g.fillTriangle(x2, count, x + len, count);
        }

        drawBorderRect(g, x + 0, py, 55, 4, 2497821, 1);
        if (data.length > 2) {
            drawBorderRect(g, x + 0, py + gap, 55, 4, 2497821, 1);
        }

        // The buffer is reused: len records the length of the value alone, so len - 1 is the index
        // of its last character, before the slash.
        sb.delete(0, sb.length());
        sb.append(val0);
        len = sb.length();
        sb.append("/");
        sb.append(max0);
        drawDigits(g, digitImage, sb.toString(), x + 27 + 0, y, len - 1);
        if (data.length > 2) {
            sb.delete(0, sb.length());
            sb.append(val1);
            len = sb.length();
            sb.append("/").append(max1);
            drawDigits(g, digitImage, sb.toString(), x + 27 + 0, y + gap, len - 1);
        }

        x += pw;
    }

    /**
     * Draws one column per row of values, each with two gauges; values[i] must hold {value, max,
     * value2, max2}, and icons needs at least values.length entries.
     */
    private static void drawDoubleBars(Graphics g, Image[] icons, Image bar, int[][] values, int y) {
        int spacing = GameView.getScreenWidth() / 3;
        int py = y + 12;
        int ty = icons[0].getHeight() + py + 1;

        for(int i = 0; i < values.length; ++i) {
            // The screen is split into thirds and x is the centre of column i; ox = centre - 26
            // centres the 53 px frame on it.
            int x = spacing * i + (spacing >> 1);
            GameView.drawRegionAnchored(icons[i], 0, 0, icons[i].getWidth(), icons[i].getHeight(), GameView.flipBits(false, false), x, py, 17);
            // Negative values and maxima are clamped to zero before being drawn or scaled.
            int val0 = values[i][0] > 0 ? values[i][0] : 0;
            int max0 = values[i][1] > 0 ? values[i][1] : 0;
            int val1 = values[i][2] > 0 ? values[i][2] : 0;
            int max1 = values[i][3] > 0 ? values[i][3] : 0;
            int ox = 0 + spacing * i + (spacing >> 1) - 26;
            StringBuffer sb = new StringBuffer();
            sb.delete(0, sb.length());
            sb.append(val0);
            int endIdx = sb.length() - 1;
            sb.append("/");
            sb.append(max0);
            drawDigits(g, digitImage, sb.toString(), x, ty, endIdx);
            int by = ty + 7;
            drawBorderRect(g, ox, by, 53, 6, 5058064, 1);
            int innerWidth;
            if (val0 > 0) {
                // Outer fill is capped at 51 px, the inside of the 53 px frame, so a value above
                // its max cannot overflow: 120 of 100 gives 61, capped to 51.
                innerWidth = val0 * 51 / max0;
                innerWidth = innerWidth > 51 ? 51 : innerWidth;
                g.setColor(8268036);
                g.drawOval(ox + 1, by + 1, innerWidth, 4);
                // Inner fill uses 49 px, one pixel in on each side of the outer fill.
                innerWidth = val0 * 49 / max0;
                innerWidth = innerWidth > 49 ? 49 : innerWidth;
                g.setColor(11483398);
                g.drawOval(ox + 2, by + 2, innerWidth, 2);
            }

            int textY = ty + 13;
            sb.delete(0, sb.length());
            sb.append(val1);
            endIdx = sb.length() - 1;
            sb.append("/").append(max1);
            drawDigits(g, digitImage, sb.toString(), x, textY, endIdx);
            by = textY + 7;
            ox = 0 + spacing * i + (spacing >> 1) - 26;
            drawBorderRect(g, ox, by, 53, 6, 5058064, 1);
            if (val1 > 0) {
                innerWidth = val1 * 51 / max1;
                innerWidth = innerWidth > 51 ? 51 : innerWidth;
                g.setColor(803535);
                g.drawOval(ox + 1, by + 1, innerWidth, 4);
                innerWidth = val1 * 49 / max1;
                innerWidth = innerWidth > 49 ? 49 : innerWidth;
                g.setColor(2317295);
                g.drawOval(ox + 2, by + 2, innerWidth, 2);
            }
        }

    }

    /**
     * Draws an 83 x 94 panel centred on screen and raised 10 px; x0 and y0 are moved to the text
     * column so rows sit 21 px apart.
     */
    public static void drawSimpleList(Graphics g, String[] names, int selected) {
        int x0 = GameView.getScreenWidth() - 83 >> 1;
        int y0 = (GameView.getScreenHeight() - 94 >> 1) - 10;
        x0 += 41;
        y0 += 17;
        drawPanelImage(g, panelBackground, x0 - 41, y0 - 17, 83, 94);

        for(int i = 0; i < names.length; ++i) {
            if (selected != i) {
                g.setColor(5913117);
            } else {
                g.setColor(0xff1f1f);
            }

            if (names[i] != null) {
                GameView.drawTextAnchored(names[i], x0, y0 + 10 + i * 21, 3);
            }
        }

    }

    /**
     * Draws a 120 x 103 framed menu centred on screen and raised 20 px, with a 20 px footer
     * showing the count and a unit chosen by type.
     */
    public static void drawStatusMenu(Graphics g, String[] labels, int selected, int items, int type, boolean useAlpha, boolean useGradient) {
        int x0 = GameView.getScreenWidth() - 120 >> 1;
        int y0 = (GameView.getScreenHeight() - 102 >> 1) - 20;
        // Labels are centred on the screen middle, so the x0 computed above is replaced.
        x0 = GameView.getScreenWidth() >> 1;
        y0 += 10;
        int px = GameView.getScreenWidth() - 120 >> 1;
        int py = (GameView.getScreenHeight() - 103 >> 1) - 20;
        drawBorderRect(g, px, py, 120, 103, 8611394, 1);
        drawBorderRect(g, px + 1, py + 1, 118, 101, 8611394, 0);
        drawBorderRect(g, px + 1, py + 1, 118, 101, 4864032, 1);
        g.setColor(4864032);
        px += 2;
        // Footer top is 22 px above the frame bottom: 20 px strip plus 2 px border.
        int leftY = py + 103 - 20 - 2;
        drawTiledImage(g, dialogPortrait, px, py + 2, 116, 79);
        drawTiledImage(g, bottomBarButtonGray, px, leftY, 116, 20);
        GameView.drawRegionAnchored(dialogFrameImage, 0, 0, dialogFrameImage.getWidth(), dialogFrameImage.getHeight(), GameView.flipBits(false, false), px - 2, py, 20);
        GameView.drawRegionAnchored(cornerIcon, 0, 0, cornerIcon.getWidth(), cornerIcon.getHeight(), GameView.flipBits(false, false), px + 120 - 2 - cornerIcon.getWidth(), py, 12);

        for(int i = 0; i < labels.length; ++i) {
            if (i != selected) {
                g.setColor(14007689);
            } else {
                g.setColor(13733680);
            }

            if (labels[i] != null) {
                // The selected row gets the grey strip behind its text.
                if (i == selected) {
                    drawTiledImage(g, bottomBarButtonGray, px, y0 + i * 21, 116, 20);
                }

                GameView.drawTextAnchored(labels[i], x0, i * 21 + y0 + 10, 3);
            }
        }

        StringBuffer sup = new StringBuffer();
        sup.append(items);
        sup.append(" ");
        // Types other than 0 to 3 show the number and a trailing space only.
        switch (type) {
            case 0:
                sup.append("精气");
                break;
            case 1:
                sup.append(" 两");
                break;
            case 2:
                sup.append("个");
                break;
            case 3:
                sup.append("怒气");
        }

        g.setColor(14007689);
        GameView.drawTextCentered(sup.toString(), px, leftY, 116, 20);
    }

    /**
     * Row i takes strip i of rowIconSheet, so the sheet must be at least 13 px tall per name.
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
        drawImageBox(g, panelBackground, promptX, promptY, promptWidth, promptHeight, 9600355);
        int spacing = 29;
        int nameX = x0 + 65;
        int iconX = nameX - 21;
        int baseY = y0 + 17;

        for(int i = 0; i < names.length; ++i) {
            GameView.drawRegionAnchored(rowIconSheet, 0, i * 13, rowIconSheet.getWidth(), 13, GameView.flipBits(false, false), iconX, i * spacing + baseY + 10, 3);
            if (i != selected) {
                g.setColor(5913117);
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
     * An empty or null list shows only the empty-list text, with no prompt text and no arrows.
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
        drawImageBox(g, panelBackground, promptX, promptY, promptWidth, promptHeight, 9600355);
        if (names != null && names.length > 0) {
            int spacing = 30;
            int baseY = y0 + 19;
            int nameX = x0 + 65;
            int iconX = nameX - 21;

            for(int i = 0; i < names.length; ++i) {
                int textY = i * spacing + baseY + 10;
                if (i != selected) {
                    g.setColor(5913117);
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
            g.setColor(5913117);
            GameView.drawTextAnchored("没有任何物品", x0 + (innerWidth >> 1), y0 + (innerHeight >> 1), 3);
        }

    }

    /**
     * Requires partyMembers to hold at least one hero, since the gauge frame comes from the first
     * member.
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

        // Icon strips start at offset 11, so row i uses strip i + 1 and the top strip of statIcons
        // is never drawn.
        for(int i = 0; i < leaderLines.length; ++i) {
            GameView.drawRegionAnchored(statIcons, 0, iconSegment, statIcons.getWidth(), 11, GameView.flipBits(false, false), lastRight + 91, i * spacing + 147, 17);
            drawNumberCentered(g, leaderLines[i], 152, i * spacing + 147);
            iconSegment += 11;
            lastRight = -lastRight;
        }

        drawStatBars(g, barData, 93 + 33, 36 + 75);
        // the gauge sheet holds six stacked frames
        int segment = gaugeBar2.getHeight() / 6;
        // perLevelPoints picks one of the six frames, so it must stay between 0 and 5.
        int py = partyMembers[0].perLevelPoints * segment;
        GameView.drawRegionAnchored(gaugeBar2, 0, py, gaugeBar2.getWidth(), segment, GameView.flipBits(false, false), 90, 116, 17);
    }

    /**
     * Four cell slots are always drawn, 49 px apart; more than four heroes are drawn past them.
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
        // col1 = x0 + 101 holds the join/leave label, and the 42 px gap from col2 = x0 + 59 holds
        // the level.
        int col1 = x0 + cellWidth + levelWidth;
        int col2 = x0 + cellWidth;
        int cellPadding = col1 - col2;

        int row;
        int color;
        for(row = 0; row < 4; ++row) {
            drawFramedImage(g, backgroundImage2, x0, y0 + 40 + row * (cellHeight + 23), cellWidth, cellHeight);
            drawFramedImage(g, backgroundImage2, col1, y0 + 40 + row * (cellHeight + 23), levelWidth, cellHeight);
        }

        for(row = 0; row < heroes.length; ++row) {
            color = row == selected ? 16719647 : 5913117;
            drawLabel(g, heroes[row].name, x0, y0 + 40 + row * (cellHeight + 23), cellWidth, cellHeight, color);
            drawCenteredText(g, heroes[row].level + "级", col2, y0 + 40 + row * (cellHeight + 23), cellPadding, cellHeight, 16770218);
            if (heroes[row].isLeader) {
                if (row == 0) {
                    drawLabel(g, "出队", col1, y0 + 40 + row * (cellHeight + 23), levelWidth, cellHeight, color);
                } else {
                    drawLabel(g, "出队", col1, y0 + 40 + row * (cellHeight + 23), levelWidth, cellHeight, color);
                }
            } else {
                drawLabel(g, "入队", col1, y0 + 40 + row * (cellHeight + 23), levelWidth, cellHeight, color);
            }
        }

    }

    /**
     * Row 5 places the explosion effect at position 1; every other row uses position 0.
     */
    private static void applyTeamState(BattleScene scene, int row) {
        skipFrame(0, 0, scene);
        scene.drawWeather = true;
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

        setStatusMessage((String)null);
    }

    /**
     * Null or empty text returns at once; otherwise the call blocks, running its own frame loop
     * until the last line has been passed.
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

                // A key press also advances, so a press in the same frame as a timeout moves on
                // two lines.
                if (GameView.isActionPressed()) {
                    ++line;
                    if (line >= lines.length) {
                        return;
                    }

                    frame = 0;
                }

                drawTitleBar(g, lines[line]);
                ++frame;
                GameMain.endFrame();
            }
        }
    }

    /**
     * Same loop as showScrollText, but a pointer also advances, and the background sprites are
     * updated and redrawn under each line.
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
     * Blocks until back is pressed; partyMembers holds the first activeCount team members only
     * while this loop runs.
     */
    public static void runMenuLoop(Stage background) {
        partyMembers = new Hero[GameMain.ownTeam.activeCount];

        for(int i = 0; i < partyMembers.length; ++i) {
            // Each active member is cast to Hero, so every active slot must hold a Hero.
            partyMembers[i] = (Hero) GameMain.ownTeam.members[i];
        }

        boolean running = true;

        int selected;
        // endFrame runs as the loop update, so the frame where back is pressed is still drawn and
        // closed before the loop exits.
        for(selected = 0; running; GameMain.endFrame()) {
            Graphics g = GameMain.beginFrame();

            if (GameView.isPrevPressed()) {
                running = false;
            } else if (GameView.isPressed(17)) {
                // Key 17 steps the selection through the four menu names.
                selected = stepIndex(selected, attributeNames.length, true);
            } else if (GameView.isActionPressed()) {
                // Row images are loaded only around a submenu and released when it returns.
                loadMenuRowImages();
                switch (selected) {
                    case 0:
                        runItemMenu();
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

        // After the loop, code that reads partyMembers[0] or its length fails until the menu runs
        // again.
        partyMembers = null;
    }

    /**
     * Resets the origin and step counter, and takes the area size from the stage view.
     */
    private static void initState(Stage background, int mode) {
        menuMode = (short)mode;
        stepCounter = 0;
        originX = 0;
        originY = 0;
        areaWidth = (short)background.viewWidth;
        areaHeight = (short)background.viewHeight;
        // Only modes 0 and 1 set the particle count; other modes keep the previous count, which
        // starts at 0.
        switch (mode) {
            case 0:
            case 1:
                particleCount = 10;
                break;
        }

        // Builds a particleCount by 7 short grid, the same as new short[particleCount][7].
        int[] coordinatesSize = new int[]{particleCount, 7};
        cellGrid = (short[][]) Array.newInstance(Short.TYPE, coordinatesSize);
    }

    /**
     * Draws the stage, then a centred 82 x 162 panel with one 42 x 29 cell per name, 33 px apart,
     * text centred in each.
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
            drawFramedImage(g, backgroundImage2, px, itemY + i * spacing, 42, 29);
            if (i != selected) {
                g.setColor(5913117);
            } else {
                g.setColor(0xff1f1f);
            }

            GameView.drawTextAnchored(attributeNames[i], px + 21, i * spacing + itemY + 14, 3);
        }

    }
}
