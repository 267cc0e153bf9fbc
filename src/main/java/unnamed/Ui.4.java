package unnamed;

import com.app.display.Graphics;
import com.app.display.Image;
import java.util.Vector;

// Game screens: typed text, cutscenes, item and skill pickers and the battle command menu.
public class Ui {
    private static Image iconLeft;
    private static Image iconRight;
    private static Image bufferIcon;
    public static int textColor = 0;
    public static int widthLeft = 0;
    public static int heightLeft = 0;
    private static final String[] battleMenuNames =  {
        "物理攻击", "提高防御", "使用药品", "使用技能", "战斗商店", "一键破敌"
    };
    /**
     * Starts empty, so the party item code finds no heroes until this is filled.
     */
    private static Hero[] partyMembers = new Hero[0];
    // Next battle menu entry for up, left, right and down from each entry.
    private static final byte[][] formationTable =  {
        {4, 3, 2, 1}, {4, 0, 2, 3}, {0, 3, 5, 1}, {4, 1, 2, 0}, {5, 3, 0, 1}, {2, 3, 4, 1}
    };
    public static int currentPage = 0;
    private static int scrollOffset2 = 0;
    public static int[] frameIndexes =  {
        0, 1, 2, 3, 5
    };
    private static int scrollOffset = 0;

    public static void drawTypedText(Stage stage, Graphics g, String str, int direction, int spacing, int startX, int startY, int areaWidth, int areaHeight, int charWidth, int charHeight) {
        // A null string draws nothing and does not wait for input.
        if (str != null) {
        // Reset on every call so a color set inside an earlier string does not carry into this
        // one.
        textColor = 0;
        widthLeft = areaWidth;
        heightLeft = areaHeight;
        // Direction 0 fills rows left to right. Direction 1 fills columns top to bottom, starting
        // at the right edge and moving left.
        int x = direction == 1 ? startX + areaWidth - charWidth : startX;
        int y = startY;
        for (int i = 0; i < str.length(); ++ i) {
            int tagLength = parseColorTag(str, direction, charWidth, charHeight, i);
            if (tagLength != 0) {
            // A non-zero tag length means the tag's characters are skipped, not drawn. One is
            // taken off because the loop's own increment covers the last one.
            tagLength--;
            i += tagLength;
            } else {
            if (direction == 0) {
                if (widthLeft < charWidth) {
                heightLeft -= charHeight;
                widthLeft = areaWidth;
                y += charHeight;
                x = startX;
                }
                // Checked after the line wrap, so a wrap that runs out of rows starts a new page.
                // The new page waits for a key and redraws the stage before going on.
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
            // Draws the glyph three times with the clip growing from a third, to half, to the full
            // cell plus 2 pixels, so each character is revealed in steps.
            for (int j = 3; j > 0; j --) {
                GameView.saveAndSetClip(g, x, y, (charWidth + 2) / j, (charHeight + 2) / j);
                g.setColor(textColor);
                g.drawChar(str.charAt(i), x, y, 0);
                GameView.restoreClip(g);
                GameView.flush();
            }
            // Each character costs about 120 ms plus three flushes, so long strings hold the
            // caller for that long.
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
        // The last page also waits for a key before returning.
        GameMain.waitForInput();
        }
    }

    /**
     * Mode 3 shows an animated sprite; every other mode shows a still PNG from the same path.
     * Title and detail come from columns 0 and 1 of the string row at item.rangeY.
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
        // The frame on which the key is pressed is still drawn before the loop ends.
        if (GameView.isActionPressed() || GameView.isPrevPressed()) {
            run = false;
        }
        drawDetailScreen(g, title, detail, anim, image);
        GameMain.endFrame();
        }
    }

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
            // Centers the row on x. For 3 digits of width 14, startX = x - 14 - 7 = x - 21, so the
            // row spans x - 21 to x + 21.
            int startX = x - digits.length / 2 * width - digits.length % 2 * width / 2;
            for (int i = 0; i < digits.length; i ++) {
            // Glyph d is read from source x = width * d + offset, so one cell before digit 0 is
            // skipped; with style 0, digit 3 starts at 14 * 3 + 14 = 56. Drawing at y - height
            // puts the bottom of the row on y.
            GameView.drawRegionAnchored(source, (width * digits[i]) + offset, 0, width, height, 0, startX + (width * i), y - height, 0);
            }
            break;
        }
    }

    /**
     * Runs in phases. First the prompt, then the frames in reverse, then a loop until the back
     * key, then the frames forward. Last come the audio restore and the frames in reverse again,
     * with the beam instead of dust.
     */
    private static void playCutscene(Image[] frames, int spacing, int slowMax, Image bgTop, Image bgMid, Image bgBottom, Image bgRepeat, Sprite[] sprites, int[][] motion, int spriteScale, int[][] spriteOffsets, Image bridge, int bridgeY, Image panelL, Image panelR, Image panelC, int anchorY, int effectIndex) {
        // The game is saved before anything else in the cutscene.
        GameMain.saveGame();
        GameMain.inCutscene = true;
        GameMain.setMode(1, 0);
        String[] lines = MathUtil.splitLines("是否收听七界传说主题音乐", '|', GameView.getScreenWidth() - 20);
        boolean running = true;
        while (running) {
        Graphics g = GameMain.beginFrame();
        if (GameView.isActionPressed()) {
            running = false;
        } else if (GameView.isPrevPressed()) {
            // Backing out of the prompt returns before any audio or table change is made.
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
        g.setColor(16777215);
        for (int d = 0; d < lines.length; d ++) {
            GameView.drawTextAnchored(lines[d], GameView.getScreenWidth() >> 1, ((GameView.getScreenHeight() >> 1) - 15) + (d * 20), 3);
        }
        drawConfirmButtons(g, 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight(), 5);
        GameMain.endFrame();
        }
        running = true;
        Image dustImage = MathUtil.loadImage("/u_lizi.png");
        allocShortTable();
        MathUtil.resetAudio();
        // The current audio switch and saved value are kept for the restore after the theme music,
        // which is forced on here.
        boolean shouldRestoreFx = MathUtil.audioEnabled;
        int oldFx = MathUtil.savedVolume;
        MathUtil.audioEnabled = true;
        MathUtil.setMusic(4, true);
        // Each shown frame is held for slowMax game frames, and spacing skips frames: 10 frames
        // with spacing 3 show 9, 6, 3, 0.
        for (int f = frames.length - 1; f >= 0; f -= spacing) {
        for (int a = slowMax; a > 0; a --) {
            Graphics g = GameMain.beginFrame();
            if (bgTop != null) {
            // scrollOffset2 is static, so the scroll position carries over between cutscenes.
            scrollOffset2 = drawScrollBar(g, bgTop, bgMid, bgBottom, bgRepeat, scrollOffset2);
            for (int p = 0; p < sprites.length; p ++) {
                sprites[p].draw(g, 0, 0);
                sprites[p].advanceFrame();
                sprites[p].posX += motion[p][0];
                sprites[p].posY += motion[p][1];
                // Needs at least two sprites when bgTop is set. Once sprite 1 passes left of
                // spriteScale, every sprite is placed back at its offset, even partway through the
                // loop.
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
            scrollOffset2 = drawScrollBar(g, bgTop, bgMid, bgBottom, bgRepeat, scrollOffset2);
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
            scrollOffset2 = drawScrollBar(g, bgTop, bgMid, bgBottom, bgRepeat, scrollOffset2);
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
        MathUtil.resetAudio();
        MathUtil.audioEnabled = shouldRestoreFx;
        if (MathUtil.audioEnabled) {
        // The saved music restarts only when audio was enabled before the cutscene.
        MathUtil.setMusic(oldFx, true);
        }
        freeShortTable();
        // Clears keys so the back press that ended the loop does not reach later screens.
        GameView.resetKeys();
        for (int f = frames.length - 1; f >= 0; f -= spacing) {
        for (int a = slowMax; a > 0; a --) {
            Graphics g = GameMain.beginFrame();
            if (bgTop != null) {
            scrollOffset2 = drawScrollBar(g, bgTop, bgMid, bgBottom, bgRepeat, scrollOffset2);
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
            // The closing pass draws the beam chosen by frameIndexes[effectIndex], so effectIndex
            // must be 0..4.
            drawBeam(g, panelL, panelR, panelC, anchorY, frameIndexes[effectIndex]);
            drawTiledImage(g, frames[f], 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
            GameMain.endFrame();
        }
        }
        GameView.resetKeys();
    }

    private static boolean chooseItemCount(int maxCount, int mode, Frame item, boolean highlight) {
        boolean success = false;
        boolean result = true;
        int count = 1;
        while(true)  {
        Graphics g = GameMain.beginFrame();
        if (GameView.isPrevPressed()) {
            return false;
        }
        // While key 17 is held, the count changes by one every frame that key 1 or 16 is also
        // held, kept within 1..maxCount.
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
            success = GameMain.ownTeam.buy(item, count, 1);
            } else if (mode == 1) {
            success = GameMain.ownTeam.sell(item, count, 1);
            }
            if (success) {
            showScrollText("购买成功", 3, 20, true);
            }
            // Any action press ends the picker and returns true, whatever the trade's outcome.
            // Modes other than 0 and 1 just close.
            break; 
        }
        drawStatLine(g, item.name, item.hp, count, maxCount, highlight);
        GameMain.endFrame();
        }
        return result;
    }

    private static boolean applyItemToTarget(Graphics g, Frame item) {
        Hero hero = null;
        boolean result = false;
        // Items that match neither element case return false.
        if (checkUsable(g, item)) {
        if (item.kind == 0 && item.element == 2) {
            boolean hasAny = false;
            // Eligibility for every member is collected before any item is applied, so one hero's
            // use cannot change which heroes qualify.
            boolean[] arr = new boolean[partyMembers.length];
            for (int i = 0; i < partyMembers.length; i ++) {
            hero = partyMembers[i];
            if (hero.canUseItem(item)) {
                arr[i] = true;
                hasAny = true;
            } else {
                arr[i] = false;
            }
            }
            if (!hasAny) {
            showScrollText("无法使用", 3, -1, true);
            } else {
            for (int j = 0; j < partyMembers.length; j ++) {
                if (arr[j]) {
                useItemOnHero(partyMembers[j], g, item);
                }
            }
            result = true;
            }
        } else if (item.element == 0) {
            while(true)  {
            // Keeps asking until a hero who can use the item is picked, or the picker returns
            // null.
            hero = pickMenuItem(partyMembers);
            if (hero == null) {
                break;
            }
            if (hero.canUseItem(item)) {
                result = useItemOnHero(hero, g, item);
                break;
            }
            showScrollText(hero.lastMessage, 3, -1, true);
            }
        }
        }
        return result;
    }

    private static boolean chooseSkillTarget(BattleScene scene, Combatant target, Vector skills) {
        Frame[] items = toFrameArray(skills);
        String[] names = namesOf(items);
        // The skill list must not be empty; runBattleMenu checks this before calling.
        int value = getEquipStat(items[0], 0);
        setHintLines(items[0].caption);
        resetScroll(3, items.length);
        int i = 0;
        for (; ; ) {
        Graphics g = GameMain.beginFrame();
        if (GameView.isActionPressed()) {
            // The target must be a Hero; any other Combatant fails this cast.
            Hero hero = (Hero) target;
            Frame skill = items[i];
            // The skill is usable only while energy, rage and health stay non-negative after its cost.
            if (hero.energy + skill.energyDelta + skill.energyDeltaPercent * hero.maxEnergy / 100 >= 0
                && hero.rage + skill.rageDelta + skill.rageDeltaPercent * hero.maxRage / 100 >= 0
                && hero.hp + skill.hpDelta + skill.hpDeltaPercent * hero.maxHp / 100 >= 0) {
            BattleScene.chosenSkill = skill;
            return true;
            }
            // Checked in the same order as the rule above, so only the first shortage is reported.
            if (hero.energy + skill.energyDelta + skill.energyDeltaPercent * hero.maxEnergy / 100 < 0) {
            showScrollText("精气不足", 3, -1, false);
            } else if (hero.rage + skill.rageDelta + skill.rageDeltaPercent * hero.maxRage / 100 < 0) {
            showScrollText("怒气不足", 3, -1, false);
            } else if (hero.hp + skill.hpDelta + skill.hpDeltaPercent * hero.maxHp / 100 < 0) {
            showScrollText("血量不够", 3, -1, false);
            }
        } else {
            if (GameView.isPrevPressed()) {
            return false;
            }
            if (GameView.isPressed(17)) {
            i = stepIndex(i, items.length, false);
            scrollMenu(i);
            setHintLines(items[i].caption);
            value = getEquipStat(items[i], 0);
            }
        }
        scene.renderFrame();
        String[] sections = sliceNames(3, i, names);
        if (items[i].skillType == 0) {
            drawStatusMenu(g, sections, scrollOffset, value, 0, false, false);
        } else {
            drawStatusMenu(g, sections, scrollOffset, value, 3, false, false);
        }
        GameMain.endFrame();
        }
    }

    private static boolean chooseItemTarget(BattleScene scene, Combatant target, Frame[] items) {
        boolean result = false;
        String[] names = namesOf(items);
        int value5 = getEquipStat(items[0], 1);
        setHintLines(items[0].caption);
        resetScroll(3, items.length);
        int i = 0;
        for (; ; ) {
        Graphics g = GameMain.beginFrame();
        if (GameView.isActionPressed()) {
            BattleScene.nextSkill = items[i];
            // nextSkill is set before the check, so it still holds a locked item after that item
            // is refused.
            if (!BattleScene.nextSkill.locked || BattleScene.canSurround) {
            return true;
            }
            showScrollText("无法在此使用", 3, -1, false);
        } else {
            if (GameView.isPrevPressed()) {
            // result is never changed, so cancelling always returns false.
            return result;
            }
            if (GameView.isPressed(17)) {
            i = stepIndex(i, items.length, false);
            scrollMenu(i);
            setHintLines(items[i].caption);
            value5 = getEquipStat(items[i], 1);
            }
        }
        scene.renderFrame();
        drawStatusMenu(g, sliceNames(3, i, names), scrollOffset, value5, 2, false, false);
        GameMain.endFrame();
        }
    }

    private static boolean chooseEquipment(BattleScene scene, short[] ids) {
        Frame[] items = new Frame[ids.length];
        for (int i1 = 0; i1 < ids.length; i1 ++) {
        items[i1] = FrameDataLoader.loadFrame(1, ids[i1]);
        }
        String[] names = namesOf(items);
        int state = getEquipStat(items[0], 2);
        setHintLines(items[0].caption);
        resetScroll(3, items.length);
        int index = 0;
        for (; ; ) {
        String[] sections;
        Graphics g = GameMain.beginFrame();
        // Each press buys one of the highlighted item and stays in the menu. Only cancelling
        // leaves, so this always returns false.
        if (GameView.isActionPressed()) {
            buyItem(items[index], 1);
        } else if (GameView.isPrevPressed()) {
            return false;
        } else if (GameView.isPressed(17)) {
            index = stepIndex(index, items.length, false);
            scrollMenu(index);
            setHintLines(items[index].caption);
            state = getEquipStat(items[index], 2);
        }
        scene.renderFrame();
        sections = sliceNames(3, index, names);
        drawStatusMenu(g, sections, scrollOffset, state, 1, false, false);
        GameMain.endFrame();
        }
    }

    public static boolean useItemOnHero(Hero hero, Graphics g, Frame item) {
        boolean used = false;
        switch (item.kind) {
        case 0:
            {
            hero.statsChanged = true;
            int oldHp = hero.hp;
            // Restores a percent of the maximum plus a flat amount, then clamps to 0..max, and the
            // message reports the real gain. With maxHp 500, hp 400, 30 percent and 50 flat, hp
            // would be 600; it is clamped to 500 and the message shows +100.
            hero.hp = hero.maxHp * item.hpRestorePercent / 100 + item.hpRestore + hero.hp;
            hero.hp = MathUtil.clamp(hero.hp, 0, hero.maxHp);
            int oldEnergy = hero.energy;
            hero.energy = hero.maxEnergy * item.energyRestorePercent / 100 + item.energyRestore + hero.energy;
            hero.energy = MathUtil.clamp(hero.energy, 0, hero.maxEnergy);
            showScrollText(hero.name + "状态恢复" + "|生命 +" + (hero.hp - oldHp) + "|精气 +" + (hero.energy - oldEnergy), 3, -1, true);
            used = true;
            break;
            }
        case 1:
            {
            if (MathUtil.contains(item.skillId, hero.skills)) {
                showScrollText("技能已经学过", 3, -1, true);
                break;
            }
            // A non-zero owner id restricts the book to the hero whose id is one less.
            if (item.ownerId != 0 && item.ownerId - 1 != hero.id) {
                showScrollText(hero.name + "不能领悟", 3, -1, true);
                break;
            }
            String message = hero.learnSkill(item.skillId);
            // A null message from learnSkill means the skill was not learned, and false is
            // returned.
            if (message == null) {
                showScrollText("无法学习该技能", 3, -1, true);
                break;
            }
            showScrollText(message, 3, -1, true);
            used = true;
            break;
            }
        // Other item kinds do nothing and return false without a message.
        default:
            break;
        }
        return used;
    }

    /**
     * Returns true once an action is committed and false when the menu is cancelled. pendingAction
     * is 0 for entry 0, 3 for entry 1, 2 for entry 2, 1 for entry 3 and 4 for entry 5.
     */
    public static boolean runBattleMenu(Hero hero, BattleScene scene) {
        boolean result = true;
        currentPage = 0;
        scene.prepareMenu();
        openCommandMenu(scene, 0);
        byte selected = 0;
        while (true) {
        GameMain.beginFrame();
        scene.renderFrame();
        byte next;
        if (GameView.isActionPressed()) {
            hero.command = selected;
            scene.activeHero = hero;
            switch (selected) {
            case 0:
                closeDialog(scene);
                scene.menuVisible = false;
                if (scene.selectTarget(hero)) {
                scene.pendingAction = 0;
                return result;
                }
                // Cancelling target selection reopens the command menu on the same entry.
                openCommandMenu(scene, selected);
                break;
            case 1:
                closeDialog(scene);
                scene.pendingAction = 3;
                scene.menuVisible = false;
                return result;
            case 2:
                {
                Frame[] items = GameMain.ownTeam.listItems(new int[]{0, 2}, null);
                if (items.length == 0) {
                    showScrollText("物品列表为空", 3, 10, false);
                    break;
                }
                setStatusMessage(battleMenuNames[selected]);
                markUnitActive(scene);
                boolean done = false;
                // Repeats while the player picks an item but then declines the confirmation;
                // cancelling the list ends it.
                while (!done) {
                    if (chooseItemTarget(scene, hero, items)) {
                    markUnitInactive(scene);
                    scene.menuVisible = false;
                    if (scene.confirmItemUse()) {
                        scene.pendingAction = 2;
                        return result;
                    }
                    setStatusMessage(battleMenuNames[selected]);
                    scene.prepareMenu();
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
                Vector skills = hero.listSkills(scene);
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
                    scene.menuVisible = false;
                    if (scene.confirmSkillUse()) {
                        scene.pendingAction = 1;
                        return result;
                    }
                    scene.prepareMenu();
                    setStatusMessage(battleMenuNames[selected]);
                    resetUnitSlot(scene);
                    } else {
                    resetDialog(scene, selected);
                    done = true;
                    }
                    setHintLines((String) null);
                }
                break;
                }
            case 4:
                {
                setStatusMessage(battleMenuNames[selected]);
                markUnitActive(scene);
                // The shop never ends the turn; the menu reopens afterwards.
                chooseEquipment(scene, GameMain.shopItems);
                resetDialog(scene, selected);
                break;
                }
            case 5:
                if (BattleScene.quickWinAllowed) {
                // Quick win also needs purchaseItem(6) to succeed; otherwise the menu stays open
                // with no message.
                if (purchaseItem(6)) {
                    closeDialog(scene);
                    scene.menuVisible = false;
                    scene.pendingAction = 4;
                    return result;
                }
                break;
                }
                showScrollText("此战斗无法使用", 3, 10, false);
                break;
            default:
                break;
            }
            next = selected;
        } else {
            if (GameView.isPrevPressed()) {
            closeDialog(scene);
            scene.menuVisible = false;
            return false;
            }
            // 85 covers the four direction keys.
            if (GameView.isPressed(85)) {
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
            if (selected != next) {
                // The cursor and quick-win sprites change only when the highlight actually moves.
                if (scene.menuCursor != null) {
                scene.setSpriteFrame(scene.menuCursor, next, 1);
                }
                if (scene.quickWinIcon != null) {
                if (next == 5) {
                    scene.setSpriteAction(scene.quickWinIcon, 1, 2);
                } else {
                    scene.setSpriteAction(scene.quickWinIcon, 0, 2);
                }
                }
            }
            } else {
            next = selected;
            }
        }
        // Public copy of the highlighted entry, kept in step each frame.
        currentPage = next;
        GameMain.endFrame();
        selected = next;
        }
    }

}
