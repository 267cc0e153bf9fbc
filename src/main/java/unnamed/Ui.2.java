package unnamed;

import com.app.display.Graphics;
import com.app.display.Image;
import java.util.Vector;

public class Ui {
    private static Image dialogPortrait;
    private static Image dialogFrameImage;
    private static Frame[] items;
    private static Image coinIcon;
    private static Image arrowImage;
    private static short[][] gridCells;
    private static short[][] flakeStates;
    private static Image backgroundImage;
    public static Image panelBackground;
    public static Image backgroundImage2;
    private static Image statIcons;
    private static Image counterIcon;
    private static Image numberDigits;
    private static Image goldDigits;

    public static Combatant chooseAction(BattleScene battle, Vector vector, int slot, boolean done) {
        Ui.setStatusMessage("选择行动角色");
        Combatant[] targets = new Combatant[vector.size()];
        for (int i = 0; i < targets.length; ++i) {
            targets[i] = (Combatant) vector.elementAt(i);
        }
        int cursor = 0;
        // done is never changed inside the loop. If it is true on entry, the first target is
        // returned with no input, so the vector must then be non-empty.
        while (!done) {
            GameMain.beginFrame();
            // Exactly one target, the one under the cursor, has summoning set before renderFrame
            // draws them.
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
                // An invalid pick keeps the loop running and restores the prompt instead of
                // returning.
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

    private static short chooseItem(Frame[] frames, int fallback) {
        int cursor;
        String[] itemList = new String[frames.length + 1];
        for (int i = 1; i < itemList.length; ++i) {
            itemList[i] = frames[i - 1].name;
        }
        itemList[0] = "\u65e0";
        String description = "\u65e0";
        // The three-row window here must match the sliceNames(3, ...) call in drawItemDetail, or
        // the scroll offset and the visible slice drift apart.
        Ui.resetScroll(3, itemList.length);
        cursor = 0;
        while (true) {
            Graphics g = GameMain.beginFrame();
            // Confirm is checked before drawing, so the frame that accepts the pick is neither
            // drawn nor ended here.
            if (GameView.isActionPressed()) break;
            if (GameView.isPressed(17)) {
                cursor = Ui.stepIndex(cursor, itemList.length, false);
                Ui.scrollMenu(cursor);
                description = cursor == 0 ? "\u65e0" : frames[cursor - 1].caption;
            } else if (GameView.isPrevPressed()) {
                return (short) fallback;
            }
            Ui.drawItemDetail(g, cursor, itemList, description);
            GameMain.endFrame();
        }
        // Picking the leading entry returns -1, backing out returns fallback, and any other pick
        // returns the frame's weight.
        if (cursor == 0) {
            return -1;
        }
        // The list is shifted by one for the leading entry, so list index 2 maps to frames[1].
        return frames[--cursor].weight;
    }

    public static void skipFrame(int first, int second, BattleScene battle) {
    }

    public static void addEvent(int index, Image image) {
        Ui.drawParticles(index, image);
        // The counter is bumped before updateParticles, so the first call passes 1.
        ++eventCount;
        Ui.updateParticles(eventCount, index);
    }

    // Moves each particle, respawns those that leave the board area and draws the rest.
    public static void updateSprites(Sprite2 sprite2, Graphics g, int extra) {
        // Each sprite box is four shorts (x, y, w, h), so boardDepth selects one record; for
        // example, depth 2 reads entries 8 to 11.
        int buff = boardDepth * 4;
        short srcX = sprite2.getBoxes()[buff + 0];
        short srcY = sprite2.getBoxes()[buff + 1];
        short srcW = sprite2.getBoxes()[buff + 2];
        short srcH = sprite2.getBoxes()[buff + 3];
        // Each gridCells row is read as x, y, x-step, y-step, so gridCells needs at least
        // boardRows rows.
        for (int i = 0; i < boardRows; ++i) {
            switch (boardCols) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    gridCells[i][0] = (short) (gridCells[i][0] + gridCells[i][2]);
                    gridCells[i][1] = (short) (gridCells[i][1] + gridCells[i][3]);
                    // A particle is treated as 10 by 10 and must lie fully inside boardSizes, read
                    // as left, top, width and height. If any part leaves, it is respawned and not
                    // drawn this frame.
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
                // Any other boardCols value leaves the particles unmoved but still draws them at
                // their stored positions.
                default: {
                    break;
                }
            }
            GameView.drawRegionAnchored(sprite2.image, srcX, srcY, srcW, srcH, 0, gridCells[i][0], gridCells[i][1], 0);
        }
    }

    private static void drawItemLine(Graphics g, int index, int count, int maxCount) {
        Ui.drawEquipScreen(g, index);
        // The left arrow is hidden at a count of 1 and the right arrow at maxCount, marking the
        // ends of the range.
        boolean showLeft = count != 1;
        boolean showRight = count != maxCount;
        Ui.drawPriceDialog(g, arrowImage, items[index].name, String.valueOf(count), String.valueOf(items[index].mp * count), showLeft, showRight, false);
    }

    public static void drawDefaultFrame(Graphics g, int x, int y, int width, int height, int inset) {
        Ui.drawFrame(g, x, y, width, height, inset, 11249292);
    }

    public static void drawRows(Graphics g, int x, int y, int width, int height, int[] colors) {
        for (int i = 0; i < colors.length; ++i) {
            // Each colour draws a rectangle inset one pixel further. Three colours give offsets 0,
            // 1 and 2 with widths shrinking by 0, 2 and 4.
            Ui.drawBorderRect(g, x + i, y + i, width - (i << 1), height - (i << 1), colors[i], 4 - i);
        }
    }

    public static void drawTextPanel(Graphics g, int x, int y, int width, int height, String[] lines, boolean alignRight, int lineCount, int pad) {
        // The text x ignores the x argument: it is either the screen centre or a fixed left margin
        // of 12.
        int c = alignRight ? GameView.getScreenWidth() / 2 : 12;
        // The text block is anchored so that lineCount rows of pad pixels end at the panel bottom.
        int startY = y + height - pad * lineCount;
        // The clip keeps text inside the panel and must be restored before returning.
        GameView.saveAndSetClip(g, x, y, width, height);
        for (int i = 0; i < lines.length; ++i) {
            g.setColor(5913117);
            GameView.drawTextAnchored(lines[i], c, startY + (GameView.getMenuItemHeight() + 5) * i, (alignRight ? 1 : 4) | 32);
        }
        GameView.restoreClip(g);
    }

    private static void drawListPanel(Graphics g, int index, int selected, String[] names) {
        Ui.drawEquipScreen(g, index);
        Ui.drawTabList(g, names, selected);
    }

    public static void drawStatCard(Graphics g, int frame, Image portrait, int count) {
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
        // statIcons holds four frames stacked vertically, so frame must be 0 to 3.
        int iconFrameHeight = statIcons.getHeight() / 4;
        GameView.drawRegionAnchored(statIcons, 0, frame * iconFrameHeight, statIcons.getWidth(), iconFrameHeight, GameView.flipBits(false, false), startX, 27, 20);
        int colonX = startX;
        GameView.drawRegionAnchored(counterIcon, 0, 0, counterIcon.getWidth(), 11, GameView.flipBits(false, false), colonX, 46, 20);
        int numStartX = startX + counterIcon.getWidth() + 12;
        Ui.drawNumberCentered(g, Integer.toString(count), numStartX, 46);
    }

    public static void drawLoading(Graphics g, int percent, String text) {
        if (backgroundImage == null) {
            backgroundImage = MathUtil.loadImage("/ui_loading.png");
        }
        int baseY = GameView.getScreenHeight() * 4 / 10 + (backgroundImage.getHeight() >> 1);
        // The right half of the image is the fill and is cut from the bottom up. With a height of
        // 80 at 25 percent, 20 rows are taken from y 60.
        int fillHeight = backgroundImage.getHeight() * percent / 100;
        if (fillHeight > backgroundImage.getHeight()) {
            fillHeight = backgroundImage.getHeight();
        }
        GameView.drawRegionAnchored(backgroundImage, 0, 0, backgroundImage.getWidth() >> 1, backgroundImage.getHeight(), GameView.flipBits(false, false), GameView.getScreenWidth() >> 1, baseY, 33);
        GameView.drawRegionAnchored(backgroundImage, backgroundImage.getWidth() >> 1, backgroundImage.getHeight() - fillHeight, backgroundImage.getWidth() >> 1, fillHeight, GameView.flipBits(false, false), GameView.getScreenWidth() >> 1, baseY, 33);
        // The image is released only at exactly 100, so the next call reloads it. Higher values
        // are clamped but keep the image loaded.
        if (percent == 100) {
            backgroundImage = null;
        }
        if (text != null) {
            g.setColor(16777215);
            GameView.drawTextAnchored(text, GameView.getScreenWidth() >> 1, GameView.getScreenHeight() * 8 / 10, 1);
        }
        // Flush presents this frame immediately, since the loader does not go through beginFrame
        // and endFrame.
        GameView.flush();
    }

    private static void drawRefineMenu(Graphics g, int selected, String[] labels) {
        Ui.drawFooter(g);
        Ui.drawTitle(g, "\u70bc\u5316");
        Ui.drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        int panelX = GameView.getScreenWidth() - 200 >> 1;
        int panelY = GameView.getScreenWidth() - 200 >> 1;
        Ui.drawSlotFrame(g, panelX, 40, 200, 214);
        int normalItemX = GameView.getScreenWidth() - 140 >> 1;
        int normalValueX = normalItemX + 50;
        String[] normalTextAry = tabLabels;
        // labels must have at least as many entries as tabLabels, since both are indexed by the
        // same row.
        for (int i = 0; i < normalTextAry.length; ++i) {
            g.setColor(5913117);
            GameView.drawTextCentered(normalTextAry[i], normalItemX, i * 43 + 77, 50, 28);
            Ui.drawFramedImage(g, backgroundImage2, normalValueX, i * 43 + 77, 90, 28);
            if (i == selected) {
                g.setColor(16719647);
            } else {
                g.setColor(5913117);
            }
            GameView.drawTextCentered(labels[i], normalValueX, i * 43 + 77, 90, 28);
        }
        int currencyX = GameView.getScreenWidth() - 75 >> 1;
        Ui.drawFramedImage(g, backgroundImage2, currencyX, 260, 75, 28);
        // A selected value of 3 means the confirm button below the three rows; values 0 to 2 are
        // the rows themselves.
        if (selected == 3) {
            g.setColor(16719647);
        } else {
            g.setColor(5913117);
        }
        GameView.drawTextCentered("\u70bc\u5316", currencyX, 260, 75, 28);
    }

    private static void drawItemDetail(Graphics g, int index, String[] names, String caption) {
        String[] subList = Ui.sliceNames(3, index, names);
        Ui.drawSimpleList(g, subList, scrollOffset);
        int panelX = GameView.getScreenWidth() - 200 >> 1;
        int descX = GameView.getScreenWidth() - 200 >> 1;
        Ui.drawImageBox(g, panelBackground, descX, 260, 200, 28, 9600355);
        Ui.drawScrollingText(g, caption, descX, 260, 200, 28);
    }

    private static void drawFlakes(Graphics g, Image flake) {
        for (int i = 0; i < flakeStates.length; ++i) {
            // The chance to reverse is 1 in (30 minus the size index), so larger flakes turn more
            // often. The index must stay below 30.
            if (MathUtil.randomInt(30 - flakeStates[i][2]) == 0) {
                // Bits 8 and 0x10 are switched together with the sign reversal of the horizontal
                // step in [3].
                if ((flakeStates[i][4] & 8) != 0) {
                    flakeStates[i][4] = (short)(flakeStates[i][4] & 8);
                    flakeStates[i][4] = (short)(flakeStates[i][4] | 0x10);
                } else {
                    flakeStates[i][4] = (short)(flakeStates[i][4] & 0x10);
                    flakeStates[i][4] = (short)(flakeStates[i][4] | 8);
                }
                flakeStates[i][3] = (short)(flakeStates[i][3] * -1);
            } else if (MathUtil.randomInt(50) == 0) {
                if ((flakeStates[i][4] & 2) != 0) {
                    flakeStates[i][4] = (short)(flakeStates[i][4] & 2);
                    flakeStates[i][4] = (short)(flakeStates[i][4] | 4);
                } else {
                    flakeStates[i][4] = (short)(flakeStates[i][4] & 4);
                    flakeStates[i][4] = (short)(flakeStates[i][4] | 2);
                }
            }
            flakeStates[i][0] = (short)(flakeStates[i][0] + flakeStates[i][3] * MathUtil.randomRange(1, 4));
            flakeStates[i][1] = (short)(flakeStates[i][1] + MathUtil.randomRange(2, 2));
            // A flake is respawned only when it passes left of minX or below the screen. Otherwise
            // it is drawn using its growthTable rectangle.
            if (flakeStates[i][0] + 20 >= minX && flakeStates[i][1] + 20 <= GameView.getScreenHeight()) {
                GameView.drawRegionAnchored(flake, growthTable[flakeStates[i][2]][0], growthTable[flakeStates[i][2]][1], growthTable[flakeStates[i][2]][2], growthTable[flakeStates[i][2]][3], GameView.flipBits(false, false), flakeStates[i][0], flakeStates[i][1], 20);
                continue;
            }
            Ui.initSpark(i);
        }
    }

    public static void drawImageBox(Graphics g, Image image, int x, int y, int width, int height, int color) {
        Ui.drawFrame(g, x, y, width, height, 3, color);
        Ui.drawFramedImage(g, image, x, y, width, height);
    }

    private static void drawBeam(Graphics g, Image left, Image middle, Image right, int width, int row) {
        int boxY = GameView.getScreenHeight() - 35;
        int startX = GameView.getScreenWidth() - width >> 1;
        // The extra tile covers the remainder; a width of 100 with 30-pixel tiles draws 4 tiles,
        // or 120 pixels.
        int i = width / middle.getWidth() + 1;
        g.fillCircle(startX, 0, width, GameView.getScreenHeight());
        for (int cloudX = 0; cloudX < i; ++cloudX) {
            GameView.drawAnchored(middle, middle.getWidth() * cloudX + startX, boxY, 6);
        }
        g.fillCircle(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
        GameView.drawRegionAnchored(left, 0, 0, left.getWidth(), left.getHeight(), GameView.flipBits(false, false), startX, boxY, 10);
        // The right cap reuses the left image, drawn flipped.
        GameView.drawRegionAnchored(left, 0, 0, left.getWidth(), left.getHeight(), GameView.flipBits(true, false), startX + width - 1, boxY, 6);
        int topBorderW = width + 7;
        g.fillCircle(GameView.getScreenWidth() - topBorderW >> 1, boxY - 9, topBorderW, 19);
        // The marker rises 19 pixels for each row.
        GameView.drawAnchored(right, GameView.getScreenWidth() >> 1, boxY - 9 - row * 19, 17);
        g.fillCircle(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
    }

    public static void drawBackdrop(Graphics g, Image sky, Image ground, Image cloud, Image shadow) {
        GameView.drawRegionAnchored(sky, 0, 0, sky.getWidth(), sky.getHeight(), GameView.flipBits(false, false), 0, 0, 20);
        GameView.drawRegionAnchored(ground, 0, 0, ground.getWidth(), ground.getHeight(), GameView.flipBits(false, false), 0, GameView.getScreenHeight(), 36);
    }

    public static void drawDigits(Graphics g, Image digits, String text, int x, int y, int slots) {
        int[] digitIndices = MathUtil.toDigits(text);
        // The run starts (slots + 1) cells plus 2 pixels left of x; with 3 slots that is x - 22.
        int startX = x - 2 - (slots + 1) * 5;
        for (int i = 0; i < digitIndices.length; ++i) {
            // Glyphs are 6 pixels wide but placed 5 apart, so neighbours overlap by one column.
            GameView.drawRegionAnchored(digits, digitIndices[i] * 6, 0, 6, 7, GameView.flipBits(false, false), startX + i * 5, y, 20);
        }
    }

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
        // The compact box sits 8 pixels higher than the normal one and is drawn over a freshly
        // rendered battle frame.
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
            Ui.drawImageBox(g, backgroundImage2, boxX, boxY, boxW, boxH, 11249292);
        } else {
            BattleScene.instance.renderFrame();
            Ui.drawBorderRect(g, boxX, boxY, boxW, boxH, 8611394, 1);
            Ui.drawBorderRect(g, boxX + 1, boxY + 1, boxW - 2, boxH - 2, 8611394, 0);
            Ui.drawBorderRect(g, boxX + 1, boxY + 1, boxW - 2, boxH - 2, 4864032, 1);
            g.setColor(4864032);
            int row = boxY + boxH + 0 - 2;
            Ui.drawTiledImage(g, dialogPortrait, boxX + 2, boxY + 2, boxW - 4, boxH - 4);
            GameView.drawRegionAnchored(dialogFrameImage, 0, 0, dialogFrameImage.getWidth(), dialogFrameImage.getHeight(), GameView.flipBits(false, false), boxX, boxY, 20);
            GameView.drawRegionAnchored(cornerIcon, 0, 0, cornerIcon.getWidth(), cornerIcon.getHeight(), GameView.flipBits(false, false), boxX + boxW - cornerIcon.getWidth(), boxY, 12);
        }
        g.setColor(5913117);
        GameView.drawTextAnchored(itemName, leftTextX, nameRow, 17);
        GameView.drawTextAnchored(count, centerTextX, countRow, 17);
        GameView.drawTextAnchored("个", dialogRight, countRow, 20);
        GameView.drawTextAnchored(priceText.toString(), leftTextX, priceRow, 17);
        // Confirm and cancel swap sides with the alternate layout; drawButtonPair follows the same
        // rule.
        if (!GameView.isAltLayout()) {
            GameView.drawTextAnchored("\u786e\u5b9a", boxX + 5, boxY + boxH - 5, 36);
            GameView.drawTextAnchored("\u53d6\u6d88", boxX + boxW - 5, boxY + boxH - 5, 40);
        } else {
            GameView.drawTextAnchored("\u53d6\u6d88", boxX + 5, boxY + boxH - 5, 36);
            GameView.drawTextAnchored("\u786e\u5b9a", boxX + boxW - 5, boxY + boxH - 5, 40);
        }
        // Without a frame image no arrows are drawn, whatever showLeft and showRight say.
        if (frame != null) {
            if (showLeft) {
                GameView.drawRegionAnchored(frame, 0, 0, frame.getWidth(), frame.getHeight(), GameView.flipBits(false, false), arrowLeftX, arrowY, 20);
            }
            if (showRight) {
                GameView.drawRegionAnchored(frame, 0, 0, frame.getWidth(), frame.getHeight(), GameView.flipBits(false, true), arrowRightX, arrowY, 20);
            }
        }
    }

    public static void drawTitleNumber(Graphics g, String text) {
        int boxStartY = GameView.getScreenHeight() - 20;
        int boxStartX = GameView.getScreenWidth() >> 1;
        int iconY = boxStartY + 4;
        int textY = boxStartY + 4;
        int[] digitIndices = MathUtil.toDigits(text);
        // The shift binds after the additions, so half of the whole width is taken. With 4 digits
        // and a 10-pixel coin, (20 + 3 + 10) >> 1 = 16, so the coin starts 16 pixels left of
        // centre.
        int iconX1 = boxStartX - (digitIndices.length * 5 + 3 + coinIcon.getWidth() >> 1);
        int morneyTextX = iconX1 + coinIcon.getWidth() + 3;
        for (int i = 0; i < digitIndices.length; ++i) {
            GameView.drawRegionAnchored(goldDigits, digitIndices[i] * 6, 0, 6, goldDigits.getHeight(), GameView.flipBits(false, false), morneyTextX + i * 5, textY, 20);
        }
        GameView.drawRegionAnchored(coinIcon, 0, 0, coinIcon.getWidth(), coinIcon.getHeight(), GameView.flipBits(false, false), iconX1, iconY, 20);
    }

    public static void drawNumberCentered(Graphics g, String text, int x, int y) {
        int[] digitIndices = MathUtil.toDigits(text);
        // Digits advance 5 pixels each. For example, "120" starts (15 >> 1) = 7 pixels left of x.
        int startX = x - (digitIndices.length * 5 >> 1);
        for (int i = 0; i < digitIndices.length; ++i) {
            GameView.drawRegionAnchored(numberDigits, digitIndices[i] * 6, 0, 6, numberDigits.getHeight(), GameView.flipBits(false, false), startX + i * 5, y, 20);
        }
    }

    public static void drawTitledBox(Graphics g, String title, int x, int y, int width, int height) {
        Ui.drawPanelBorder(g, backgroundImage2, x, y, width, height);
        g.setColor(5913117);
        GameView.drawTextCentered(title, x, y, width, height);
    }

    private static void drawStatLine(Graphics g, String label, int unitPrice, int count, int maxCount, boolean compact) {
        boolean showLeft = count != 1;
        boolean showRight = count != maxCount;
        // The total is a plain int product of count and unitPrice and is not clamped.
        Ui.drawPriceDialog(g, arrowImage, label, String.valueOf(count), String.valueOf(count * unitPrice), showLeft, showRight, compact);
    }

    private static void drawItemMenu(Graphics g, String title, int selected, String[] itemNames, String[] captions, int disableCount) {
        Ui.drawFooter(g);
        Ui.drawTitle(g, title);
        Ui.drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        // With no names, an empty list is drawn and captions is not read.
        if (itemNames == null || itemNames.length <= 0) {
            Ui.drawItemFooterList(g, null, null, scrollOffset, false, false, disableCount);
        } else {
            // captions must be parallel to itemNames, since the same selected index reads both.
            String[] subList = Ui.sliceNames(6, selected, itemNames);
            boolean showLeft = selected != 0;
            boolean showRight = selected != itemNames.length - 1;
            Ui.drawItemFooterList(g, subList, captions[selected], scrollOffset, showRight, showLeft, disableCount);
        }
    }

    public static void drawButtonPair(Graphics g, String first, String second) {
        // In the default layout, the first label ends up at the bottom left; in the alternate
        // layout it goes to the right.
        if (!GameView.isAltLayout()) {
            String tmp = first;
            first = second;
            second = tmp;
        }
        GameView.drawTextAnchored(second, 7, GameView.getScreenHeight() - 7, 36);
        GameView.drawTextAnchored(first, GameView.getScreenWidth() - 7, GameView.getScreenHeight() - 7, 40);
    }

    private static void drawDetailScreen(Graphics g, String title, String desc, Sprite actor, Image panel) {
        Ui.drawFooter(g);
        Ui.drawTitle(g, title);
        Ui.drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        int panelX = GameView.getScreenWidth() - 200 >> 1;
        int descX = GameView.getScreenWidth() - 200 >> 1;
        Ui.drawFrame(g, panelX, 40, 200, 214, 3, 0);
        Ui.drawFrameWithCorners(g, panelX, 40, 200, 214);
        Ui.drawImageBox(g, panelBackground, descX, 260, 200, 28, 9600355);
        if (actor != null) {
            // The actor is recentred on the 200-wide panel each call, with its vertical position
            // derived from its image height.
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

    public static void drawOptionMenu(Graphics g, String messageText, String[] optionLabels, int selectedIndex) {
        int rowHeight = 21;
        int topPadding = 3;
        boolean hasMessage = false;
        // The height is 8, or 39 with a message, plus 21 for each non-empty option; a message with
        // three options gives 39 + 63 = 102.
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
        // The box is raised 10 pixels above the vertical centre.
        int boxY = (GameView.getScreenHeight() - boxH >> 1) - 10;
        int textTopY = boxY + (hasMessage ? 31 : topPadding);
        Ui.drawPanelImage(g, panelBackground, boxX, boxY, boxW, boxH);
        if (messageText != null && !messageText.equals("")) {
            Ui.drawLabel(g, messageText, boxX, boxY + topPadding, boxW, 20, 65535);
            g.setColor(16773587);
            GameView.drawTextOutlined(messageText, boxX + (boxW >> 1), boxY + topPadding + 10, 3);
        }
        if (optionLabels != null) {
            for (int i = 0; i < optionLabels.length; ++i) {
                if (optionLabels[i] == null || optionLabels[i].equals("")) continue;
                int rowY = textTopY + i * rowHeight;
                if (i != selectedIndex) {
                    Ui.drawLabel(g, optionLabels[i], boxX, rowY, boxW, 20, 5913117);
                    continue;
                }
                Ui.drawLabel(g, optionLabels[i], boxX, rowY, boxW, 20, 16719647);
            }
        }
    }

    public static void drawInfoPanel(Graphics g, String title, String[] lines, int color, boolean right) {
        int boxH = 57;
        int boxW = GameView.getScreenWidth();
        int boxX = 0;
        int boxY = GameView.getScreenHeight() - boxH;
        int titleW = 81;
        int titleH = 31;
        int titleY = GameView.getScreenHeight() - 89;
        // Titles longer than four characters get a box 10 pixels wider.
        if (title != null && title.length() > 4) {
            titleW = 91;
        }
        int titleX = right ? GameView.getScreenWidth() - titleW : 0;
        Ui.drawPanelBorder(g, panelBackground, boxX, boxY, boxW, boxH);
        // A blank title skips the title box entirely.
        if (title != null && !title.trim().equals("")) {
            Ui.drawPanelBorder(g, backgroundImage2, titleX, titleY, titleW, titleH);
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

    private static void drawNamedList(Graphics g, String title, String[] keys, String[] values) {
        Ui.drawStatCompare(g, title, keys, values);
    }

    private static void drawPlayerStats(Graphics g, Hero hero) {
        StringBuffer expStr = new StringBuffer();
        // Once the level reaches the end of priceTable, there is no next threshold and "-/-" is
        // shown.
        if (hero.level < GameMain.priceTable.length) {
            expStr.append(hero.expReward);
            expStr.append("/");
            expStr.append(GameMain.priceTable[hero.level]);
        } else {
            expStr.append("-");
            expStr.append("/");
            expStr.append("-");
        }
        String experienceText = expStr.toString();
        // The buffer is cleared and reused for the attack text.
        expStr.delete(0, expStr.length());
        String attackText = expStr.append(hero.minAttack).append("/").append(hero.maxAttack).toString();
        String defenseText = String.valueOf(hero.defense);
        // These are integer divisions by 100, so fractions are dropped.
        String speedText = String.valueOf(hero.evadeLimit / 100);
        String critText = String.valueOf(hero.critRate / 100);
        String[] statsTexts = new String[]{experienceText, attackText, defenseText, speedText, critText};
        int[] statsNumbers = new int[]{hero.curHp, hero.maxHp, hero.currentEnergy, hero.maxEnergy};
        Ui.drawFooter(g);
        Ui.drawTitleNumber(g, Integer.toString(GameMain.ownTeam.gold));
        Ui.drawCharacterCard(g, hero);
        Ui.drawTeamSummary(g, statsTexts, statsNumbers);
        // Decoration is drawn only when the party has more than one member.
        if (partyMembers.length > 1) {
            Ui.drawDecor(g);
        }
    }

    private static final String[] tabLabels = {"\u88c5\u5907", "\u9b54\u9b42", "\u4ed9\u77f3"};
    private static int eventCount = 0;
    private static Hero[] partyMembers = new Hero[0];
    private static Image cornerIcon = null;
    private static int scrollOffset = 0;
    private static int[] boardSizes = null;
    private static int boardRows = 20;
    private static int boardCols = 0;
    private static int boardDepth = 0;
    private static short minX = (short) 0;
    /**
     * Each row is a source rectangle (x, y, w, h) in the flake image, selected by a flake's size
     * index [2].
     */
    private static final byte[][] growthTable = new byte[][]{{20, 10, 10, 10}, {30, 20, 10, 10}, {20, 30, 20, 10}, {0, 30, 20, 10}, {40, 20, 20, 20}, {30, 0, 30, 20}};
}
