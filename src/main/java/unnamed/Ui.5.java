package unnamed;

import com.app.display.Graphics;
import com.app.display.Image;
import java.util.Vector;

public class Ui {
	private static int equipMode;
	private static int equipIndex;
	private static String[] menuLabels;
	private static Image gaugeFrame;
	private static Image gaugeBar;
	private static Frame[] items;
	public static Image panelBackground;
	public static Image backgroundImage2;
	private static Image[] portraitImages;
	private static Image digitImage;
	private static final String[] equipTabNames = {"武器", "防具", "其他"};
	private static final String[] itemTabNames = {"药品", "秘籍", "其他"};
	/**
	 * The default area is 176 x 220. While particleCount is 0, updating and drawing particles does
	 * nothing.
	 */
	private static short originX = 0, originY = 0, areaWidth = 176, areaHeight = 220, particleCount = 0;
	// per particle: [0] x, [1] y, [2] dx, [3] dy, [5] kind, [6] sway phase
	private static short[][] cellGrid = null;
	/**
	 * Sway rows, one per particle kind, of 16, 12 and 4 steps. Each particle walks its row from
	 * its own phase.
	 */
	private static final short[][] moveOffsets = {{3, 2, 1, 1, 0, -1, -1, -2, -3, -2, -1, -1, 0, 1, 1, 2},
			{3, 2, 1, 0, -1, -2, -3, -2, -1, 0, 1, 2}, {-1, 0, 1, 0}};
	/**
	 * Upper bounds passed to randomInRange when picking a kind: rain starts from kind 0, snow from
	 * kind 1.
	 */
	private static final byte[] moveCounts = {3, 3};
	private static int rangeStart = 0;
	private static int rangeEnd = 0;
	private static int scrollOffset = 0;
	private static int scrollStep = 2;
	private static int scrollX = 202;
	private static String lastText = null;

	private static boolean pickEquipment(Hero hero, Frame newEqu) {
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
		int selBox = 0;
		while (true) {
			Graphics g = GameMain.beginFrame();
			if (GameView.isActionPressed()) {
				// The preview always uses stat table 2, whichever box is selected.
				if (selectSwapPreview(hero, existing[selBox], newEqu, 2)) {
					// Accessory boxes map to equipment slots from 2 upward. The swap happens only
					// after the preview is confirmed, and the picker closes either way.
					hero.setEquipment(2 + selBox, existing[selBox], newEqu);
					showScrollText("装备已经切换", 3, 10, true);
					fillMatchingSet(hero);
					equipped = true;
				}
				break;
			} else if (GameView.isPrevPressed()) {
				break;
			} else if (GameView.isPressed(17)) {
				selBox = stepIndex(selBox, existing.length, true);
			}

			drawOptionMenu(g, null, labels, selBox);
			GameMain.endFrame();
		}
		return equipped;
	}

	/**
	 * Returns true only on action. The comparison is built once, before the loop.
	 */
	private static boolean selectSwapPreview(Hero hero, Frame old, Frame nEqu, int slot) {
		boolean confirm = false;
		String[][] stats = compareStats(old, nEqu, slot);
		while (true) {
			Graphics g = GameMain.beginFrame();
			if (GameView.isPrevPressed()) {
				return confirm;
			} else if (GameView.isActionPressed()) {
				confirm = true;
				break;
			}
			drawNamedList(g, hero.name, stats[0], stats[1]);
			GameMain.endFrame();
		}
		return confirm;
	}

	/**
	 * -1 marks an empty slot and keeps the placeholder. The first id is read from the primary
	 * table, the other two from the secondary table.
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
	 * -1 entries are skipped. If the weight fails the capacity check, the locked text is used
	 * instead.
	 */
	private static String[] describeBonus(String[] out, int i, Frame e) {
		StringBuffer buffer = new StringBuffer();
		if (MathUtil.canCarry(e.weight, GameMain.ownTeam.capacity)) {
			boolean hadPrev = false;
			if (e.minDamage != -1) {
				buffer.append("");
				buffer.append(FrameDataLoader.primaryStringRows[e.minDamage][0]);
				hadPrev = true;
			}
			if (e.maxDamage != -1) {
				buffer.append(hadPrev ? " + " : "");
				buffer.append(FrameDataLoader.primaryStringRows[e.maxDamage][0]);
				hadPrev = true;
			}
			if (e.rangeX != -1) {
				buffer.append(hadPrev ? " + " : "");
				buffer.append(FrameDataLoader.secondaryStringRows[e.rangeX][0]);
			}
		} else {
			buffer.append("图志尚未解封");
		}
		out[i] = buffer.toString();
		return out;
	}

	/**
	 * Index 0 is the take-off entry, matching the null at list[0] in equipmentCandidates.
	 * equipped[0] is never read, but every later entry must be non-null.
	 */
	private static String[] buildUnequipList(Frame[] equipped) {
		String[] labels = new String[equipped.length];
		for (int i = 1; i < equipped.length; i++) {
			labels[i] = equipped[i].name;
		}
		labels[0] = "卸下";
		return labels;
	}

	public static Combatant[] selectTargets(BattleScene scene, Combatant current, Vector candidates, int count) {
		// The acting unit is unmarked so only the targets are highlighted. Cancel marks it again.
		current.selected = false;
		Combatant[] all = new Combatant[candidates.size()];
		for (int i = 0; i < all.length; i++) {
			all[i] = (Combatant) candidates.elementAt(i);
		}
		// A count above the number of candidates is clamped.
		int min = Math.min(count, all.length);
		Combatant[] chosen = new Combatant[min];
		setHint((String) null);
		int start = 0;
		while (true) {
			GameMain.beginFrame();
			// select min consecutive candidates beginning at start, wrapping around
			for (int i = 0; i < all.length; i++) {
				if (i < min) {
					// For example, with 5 candidates, 2 targets and start 4, the chosen targets
					// are all[4] and all[0].
					chosen[i] = all[(i + start) % all.length];
					chosen[i].selected = true;
				} else {
					all[(i + start) % all.length].selected = false;
				}
			}
			scene.focusUnit(all[start]);
			scene.render();
			if (!GameView.isPressed(17)) {
				if (GameView.isActionPressed()) {
					// On confirm, the chosen units keep their selected flag.
					return chosen;
				}
				if (GameView.isPrevPressed()) {
					for (int i = 0; i < all.length; i++) {
						all[i].selected = false;
					}
					current.selected = true;
					scene.focusUnit(current);
					// Cancel returns an empty array, not null.
					chosen = new Combatant[0];
					return chosen;
				}
			} else {
				start = stepIndex(start, all.length, true);
			}
			GameMain.endFrame();
		}
	}

	private static Frame[] equipmentCandidates(Hero hero, int slot) {
		Frame[] owned = hero.getEquipment(clampSlot(slot));
		Frame[] list = new Frame[owned.length + 1];
		for (int i = 0; i < owned.length; i++) {
			list[i + 1] = owned[i];
		}
		// the first entry stands for taking the equipment off
		list[0] = null;
		return list;
	}

	/**
	 * A missing frame counts as all-zero stats. Only stats that differ are kept, in their original
	 * order, as {labels, formatted changes} of equal length. Both arrays are empty when nothing
	 * changes, and drawStatChanges then shows its no-change line.
	 */
	private static String[][] compareStats(Frame e, Frame e2, int slot) {
		String[] names = statNames[slot];
		int[] stats = new int[names.length];
		if (e == null) {
			for (int i = 0; i < stats.length; i++) {
				stats[i] = 0;
			}
		} else {
			stats = Frame.toIntArray(e);
		}
		int[] stats2 = new int[stats.length];
		if (e2 == null) {
			for (int i = 0; i < stats2.length; i++) {
				stats2[i] = 0;
			}
		} else {
			stats2 = Frame.toIntArray(e2);
		}

		String[] nNames = new String[stats2.length];
		String[] results = new String[nNames.length];
		int v = 0;
		for (int i = 0; i < nNames.length; i++) {
			if (stats2[i] - stats[i] != 0) {
				results[v] = names[i];
				nNames[v] = formatStatChange(results[v], stats2[i], stats[i]);
				v++;
			}
		}

		String[] nNames2 = new String[v];
		String[] results2 = new String[v];
		if (v > 0) {
			MathUtil.copyRange(results, 0, results2, 0, results2.length);
			MathUtil.copyRange(nNames, 0, nNames2, 0, nNames2.length);
		} else {
			results2 = new String[0];
			nNames2 = new String[0];
		}
		return new String[][]{results2, nNames2};
	}

	private static void updateParticles(int yOffset, int renmode) {
		switch (renmode) {
			case 0: // 雨
				for (int i = 0; i < particleCount; i++) {
					cellGrid[i][0] += cellGrid[i][2];
					cellGrid[i][1] += cellGrid[i][3];
					// A raindrop is respawned once it passes the right or bottom edge, and its y
					// is set back to originY so it re-enters from the top. Otherwise its sideways
					// drift follows the sway row.
					if (cellGrid[i][0] > originX + areaWidth || cellGrid[i][1] > originY + areaHeight) {
						resetParticle(i, renmode);
						cellGrid[i][1] = originY;
					} else {
						// The sway index wraps with the row length, e.g. kind 1 with phase 5 and
						// yOffset 10 reads moveOffsets[1][15 % 12], which is 0.
						cellGrid[i][2] = moveOffsets[(short) (int) cellGrid[i][5]][(cellGrid[i][6] + yOffset)
								% moveOffsets[(short) (int) cellGrid[i][5]].length];
					}
				}
				break;
			case 1: // 雪
				for (int i = 0; i < particleCount; i++) {
					cellGrid[i][0] += cellGrid[i][2];
					cellGrid[i][1] += cellGrid[i][3];
					// Snow travels sideways, so a flake respawns when it leaves the area on the
					// left or right and restarts at originX. Its vertical step follows the sway
					// row.
					if (cellGrid[i][0] > originX + areaWidth || cellGrid[i][0] < originX) {
						resetParticle(i, renmode);
						cellGrid[i][0] = originX;
					} else {
						cellGrid[i][3] = moveOffsets[(short) (int) cellGrid[i][5]][(cellGrid[i][6] + yOffset)
								% moveOffsets[(short) (int) cellGrid[i][5]].length];
					}
				}
				break;
		}
	}

	private static void resetParticle(int i, int renmode) {
		switch (renmode) {
			case 0:
				cellGrid[i][0] = (short) (originX + MathUtil.randomInRange(0, areaWidth));
				cellGrid[i][1] = (short) (originY + MathUtil.randomInRange(0, areaHeight));
				cellGrid[i][5] = (short) MathUtil.randomInRange(0, moveCounts[renmode] - 1);
				cellGrid[i][6] = (short) MathUtil.randomInRange(0, moveOffsets[(short) (int) cellGrid[i][5]].length - 1);
				// Rain fall speed depends on kind: 4, 2 and 1 per update. drawParticles draws
				// kinds 0, 1 and 2 as 4 px, 2 px and 1 px dots, so larger drops fall faster.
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
				cellGrid[i][5] = (short) MathUtil.randomInRange(1, moveCounts[renmode] - 1);
				cellGrid[i][6] = (short) MathUtil.randomInRange(0, moveOffsets[(short) (int) cellGrid[i][5]].length - 1);
				cellGrid[i][3] = moveOffsets[(short) (int) cellGrid[i][5]][(short) (int) cellGrid[i][6]];
				// Snow drift per update by kind: 16, 8 and 4.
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
	 * Mode 0 is equipment and mode 1 is items. The third item tab merges types 2, 3 and 4. Any
	 * other index keeps the previous items.
	 */
	private static void setTab(int mode, int type) {
		equipMode = mode;
		equipIndex = type;
		if (equipMode == 0) {// 装备
			menuLabels = equipTabNames;
			if (equipIndex == 0) {
				items = GameMain.ownTeam.getEquipmentByTypes(new int[]{0}, -1);
			} else if (equipIndex == 1) {
				items = GameMain.ownTeam.getEquipmentByTypes(new int[]{1}, -1);
			} else if (equipIndex == 2) {
				items = GameMain.ownTeam.getEquipmentByTypes(new int[]{2}, -1);
			}
		} else if (equipMode == 1) {//道具
			menuLabels = itemTabNames;
			if (equipIndex == 0) {
				items = GameMain.ownTeam.getItemsByTypes(new int[]{0}, null);
			} else if (equipIndex == 1) {
				items = GameMain.ownTeam.getItemsByTypes(new int[]{1}, null);
			} else if (equipIndex == 2) {
				items = GameMain.ownTeam.getItemsByTypes(new int[]{2, 3, 4}, null);
			}
		}
	}

	private static void resetScroll(int v, int mask) {
		rangeStart = 0;
		// rangeEnd is the last visible index, min(v, mask) - 1. openShop passes 6 rows, so 10
		// goods give 5 and 3 goods give 2.
		rangeEnd = mask < v ? mask - 1 : v - 1;
		scrollOffset = 0;
	}

	private static int getEquipStat(Frame e, int id) {
		if (id == 0) {
			// Requires the active battle unit to be a Hero, or the cast fails.
			Hero hero = (Hero) BattleScene.instance.activeUnit;
			switch (e.pan) {
				case 0:
					// Percentage of a max stat plus a flat amount, e.g. maxEnergy 200, tier 15,
					// scaleY 10 gives 40. Any other pan value falls through to -1.
					return Math.abs((hero.maxEnergy * e.tier) / 100 + e.scaleY);
				case 1:
					return Math.abs((hero.maxMorale * e.shade) / 100 + e.offsetX);
			}
		} else if (id == 1) {
			return e.dropRate;
		} else if (id == 2) {
			return e.hp;
		}
		return -1;
	}

	/**
	 * Returns column 3 of the first row matching all three ids, or -1 if none does.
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

	private static void drawParticles(int id, Image icon) {
		switch (id) {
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
					// The icon is a strip of 11 px cells, one per kind, so kind 2 reads from
					// source x 22.
					GameView.drawRegionAnchored(icon, cellGrid[i][5] * 11, 0, 11, 11, 0, x, y, 0);
				}
				break;
		}
	}

	public static void openShop(int category, short[] itemIds) {
		// Paired with releaseMenuRowImages on exit. The shop stays open after each purchase until
		// back is pressed.
		loadMenuRowImages();
		Frame[] goods = new Frame[itemIds.length];
		int listStyle;
		// Style 3 is skipped. An unknown category gets style 6, but shopTitles[category] must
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
		// Categories 0 to 2 load from table 0 and the rest from table 1. kind ends as the table of
		// the goods.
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
		String title = shopTitles[category];
		resetScroll(6, names.length);
		int selBox = 0;
		boolean running = true;
		while (running) {
			Graphics g = GameMain.beginFrame();
			if (GameView.isActionPressed()) {
				int buyable = GameMain.ownTeam.getBuyableCount(goods[selBox].weight, kind);
				if (buyable == 0) {
					showScrollText("物品已满无法购买", 3, 10, true);
				} else {
					buyItem(buyable, kind, goods[selBox], false);
				}
			} else if (GameView.isPrevPressed()) {
				running = false;
			} else if (GameView.isPressed(17)) {
				selBox = stepIndex(selBox, goods.length, false);
				scrollToIndex(selBox);
			}
			drawShopList(g, title, selBox, names, descriptions, listStyle);
			GameMain.endFrame();
		}
		releaseMenuRowImages();
	}

	public static void drawConfirmCancel(Graphics g, int x, int y, int w, int h, int margin) {
		// Labels swap sides when keys are swapped, so each label stays over its key.
		if (!GameView.isKeysSwapped()) {
			GameView.drawTextAnchored("确定", x + margin, y + h - margin, 36);
			GameView.drawTextAnchored("取消", x + w - margin, y + h - margin, 40);
		} else {
			GameView.drawTextAnchored("取消", x + margin, y + h - margin, 36);
			GameView.drawTextAnchored("确定", x + w - margin, y + h - margin, 40);
		}
	}

	/**
	 * Two overlapping rects give a rectangle with notched corners. For example, w 50 and r 4 give
	 * a 42 px wide full-height bar plus a full-width bar h - 8 tall. 2r must not exceed w or h.
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int r, int color) {
		g.setColor(color);
		g.fillRect(x + r, y, w - (r << 1), h);
		g.fillRect(x, y + r, w, h - (r << 1));
	}

	public static void drawTiledImage(Graphics g, Image tile, int x, int y, int w, int h) {
		// One extra tile covers any remainder and the clip trims the overflow, e.g. w 100 with 32
		// px tiles draws 4 columns, 128 px clipped to 100.
		int cols = w / tile.getWidth() + 1;
		int rows = h / tile.getHeight() + 1;
		GameView.setClipRect(g, x, y, w, h);
		for (int col = 0; col < cols; col++) {
			for (int row = 0; row < rows; row++) {
				GameView.drawRegionAnchored(tile, 0, 0, tile.getWidth(), tile.getHeight(),
						GameView.getTransform(false, false), x + tile.getWidth() * col,
						y + tile.getHeight() * row, 20);
			}
		}
		GameView.restoreClip(g);
	}

	public static void drawTitle(Graphics g, String title) {
		// Centers the 200 px panel, e.g. a 240 px screen gives x 20.
		int x = GameView.getScreenWidth() - 200 >> 1;
		drawPanelImage(g, panelBackground, x, 2, 200, 35);
		g.setColor(16773587);
		GameView.drawShadowText(title, x + 100, 19, 3);
	}

	/**
	 * scrollX is shared by all calls and only advances for a non-null msg. A null msg redraws
	 * lastText in place. The caller's clip is restored afterwards.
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

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setColor(2497823);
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

	public static void drawListBox(Graphics g, String title, String[] options, int selected) {
		// Height is 8, or 39 with a title, plus 21 per non-empty option, e.g. a title and 3
		// options give 102.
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
		// Centered vertically, then raised 10 px.
		int boxY = (GameView.getScreenHeight() - boxH >> 1) - 10;
		int titleY = boxY + 3;
		int listY = boxY + 31;
		if (!hasTitle) {
			listY = boxY + 3;
		}
		drawBoxImage(g, panelBackground, boxX, boxY, 100, boxH);
		if (title != null && !title.equals("")) {
			drawCenteredText(g, title, boxX, titleY, 100, 20, 65535);
			g.setColor(16773587);
			GameView.drawShadowText(title, boxX + 50, titleY + 10, 3);
		}
		if (options != null) {
			for (; i < options.length; i++) {
				if (options[i] != null && !options[i].equals("")) {
					if (i != selected) {
						drawCenteredText(g, options[i], boxX, listY + i * 21, 100, 20, 5913117);
					} else {
						drawCenteredText(g, options[i], boxX, listY + i * 21, 100, 20, 16719647);
					}
				}
			}
		}
	}

	private static void drawStatChanges(Graphics g, String name, String[] labels, String[] values) {
		// Positions scale from a 176 x 208 layout, e.g. a 240 px wide screen puts values at x 156.
		int titleY = GameView.getScreenWidth() * 15 / 176;
		int valueX = GameView.getScreenWidth() * 115 / 176;
		int valueY = GameView.getScreenHeight() * 40 / 208;
		int labelX = GameView.getScreenWidth() * 60 / 176;
		int labelY = GameView.getScreenHeight() * 40 / 208;
		drawFramedImage(g, backgroundImage2, 0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
		g.setColor(5913117);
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

	private static void drawHeroFace(Graphics g, Hero hero) {
		int id = hero.id;
		int level = hero.level;
		// portraitImages is indexed by hero id.
		drawPortrait(g, id, portraitImages[id], level);
	}

	/**
	 * values holds {current, max} or {current, max, current2, max2}. The second gauge is drawn
	 * only for the longer form.
	 */
	private static void drawGauges(Graphics g, int[] values, int x, int y) {
		GameView.drawRegionAnchored(gaugeFrame, 0, 0, gaugeFrame.getWidth(), gaugeFrame.getHeight() >> 1,
				GameView.getTransform(false, false), x, y + 10, 6);
		if (values.length > 2) {
			GameView.drawRegionAnchored(gaugeFrame, 0, gaugeFrame.getHeight() >> 1, gaugeFrame.getWidth(),
					gaugeFrame.getHeight() >> 1, GameView.getTransform(false, false), x, y + 20 + 10, 6);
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
		// The bar is half the image width, so starting a quarter width left centers it on textX.
		int barX = textX - (gaugeBar.getWidth() >> 2);
		StringBuffer buffer = new StringBuffer();
		buffer.delete(0, buffer.length());
		buffer.append(current);
		// The index of the last character of current, before the slash, is passed to drawNumber.
		int lastDigit = buffer.length() - 1;
		buffer.append("/");
		buffer.append(max);
		drawNumber(g, digitImage, buffer.toString(), textX, y + 1, lastDigit);
		int barY = y + 1 + 8;
		// gauge image: left half empty bar, right half filled bar; top row first gauge, bottom row second
		GameView.drawRegionAnchored(gaugeBar, 0, 0, gaugeBar.getWidth() >> 1, gaugeBar.getHeight() >> 1,
				GameView.getTransform(false, false), barX, barY, 20);
		if (current > 0) {
			// Fill is half the bar width scaled by current / max and capped at full, e.g. width
			// 80, 30 of 60 gives 20 px.
			int fill = (gaugeBar.getWidth() >> 1) * current / max;
			int fillW = fill > gaugeBar.getWidth() >> 1 ? gaugeBar.getWidth() >> 1 : fill;
			GameView.drawRegionAnchored(gaugeBar, gaugeBar.getWidth() >> 1, 0, fillW, gaugeBar.getHeight() >> 1,
					GameView.getTransform(false, false), barX, barY, 20);
		}
		if (values.length > 2) {
			buffer.delete(0, buffer.length());
			buffer.append(current2);
			int lastDigit2 = buffer.length() - 1;
			buffer.append("/");
			buffer.append(max2);
			drawNumber(g, digitImage, buffer.toString(), textX, y + 21, lastDigit2);
			int barY2 = y + 21 + 8;
			GameView.drawRegionAnchored(gaugeBar, 0, gaugeBar.getHeight() >> 1, gaugeBar.getWidth() >> 1,
					gaugeBar.getHeight() >> 1, GameView.getTransform(false, false), barX, barY2, 20);
			if (current2 > 0) {
				int fill2 = (gaugeBar.getWidth() >> 1) * current2 / max2;
				int fillW2 = fill2 > gaugeBar.getWidth() >> 1 ? gaugeBar.getWidth() >> 1 : fill2;
				GameView.drawRegionAnchored(gaugeBar, gaugeBar.getWidth() >> 1, gaugeBar.getHeight() >> 1, fillW2,
						gaugeBar.getHeight() >> 1, GameView.getTransform(false, false), barX, barY2, 20);
			}
		}
	}

	public static void drawMessageBox(Graphics g, String[] options) {
		int rowH = GameView.getMenuItemHeight() + 5;
		drawPanelImage(g, panelBackground, 0, 0,
				GameView.getScreenWidth(), GameView.getScreenHeight());
		g.setColor(5913117);
		for (int i = 0; i < options.length; i++) {
			GameView.drawTextAnchored(options[i],
					GameView.getScreenWidth() >> 1,
					rowH * i + 7, 17);
		}
		drawButtonPair(g, "确定", "取消");
	}
}
