package unnamed;

import java.lang.reflect.Array;
import java.util.Vector;

import com.app.display.Graphics;
import com.app.display.Image;
import me.gall.verdandi.APIBridge;
import me.gall.verdandi.APINotAvailableException;

// Holds the shared screen images, loads and frees them, and runs the title menu.
public class Ui {
  /**
   * Computed once when the class loads, so later screen size changes are not reflected. A
   * 320-pixel height gives 64.
   */
  public static final int barHeight = Screen.getScreenHeight() / 5;

  private static Image iconLeft, iconRight;
  private static Image bufferIcon;
  private static Image bottomBar, bottomBarButton;
  private static Image borderImage, bottomBarButtonGray;
  private static Image dialogPortrait, dialogFrameImage;
  private static Image frameImage, headerImage, cardFrame, gaugeBar;
  private static Image badgeFull, badgeBase;
  private static Image markerImage, iconSheet;

  private static Entity[] itemSlots;
  private static short[][] gridCells;
  private static short[][] flakeStates;
  private static int cursorRow;
  private static int subCursor;

  private static Image[] panelImages;
  private static Image[] buttonImages;
  public static Image panelBackground;
  public static Image backgroundImage2;
  private static Image cornerTop, cornerBottom;
  private static Image dialogSprite;
  public static Image confirmIcon, cancelIcon;

  private static Image image95, image94, image93, image92, image91, image90;
  private static Image image99, image06, image97, image96;
  private static Image overlayIcon, counterIcon, confirmButton;
  private static Image[] arrowImages;

  private static Image icon73 = null;
  private static Image cornerIcon = null;
  private static String currentName = "";
  private static String[] hintLines = new String[0];

  private static int scrollOffset2 = 0;
  public static int[] frameIndexes = { 0, 1, 2, 3, 5 };
  private static int menuCount = 4;
  private static int[] boardSizes = null;

  private static short flakeCount = 10;

  public static void loadImages() {
    panelImages = new Image[4];
    panelImages[0] = ResourceUtil.createImageFromResource("/ui_82.png");
    panelImages[1] = ResourceUtil.createImageFromResource("/ui_83.png");
    panelImages[2] = ResourceUtil.createImageFromResource("/ui_84.png");
    panelImages[3] = ResourceUtil.createImageFromResource("/ui_85.png");
    overlayIcon = ResourceUtil.createImageFromResource("/ui_15.png");
    GameMain.drawTip(5);

    buttonImages = new Image[6];
    buttonImages[0] = ResourceUtil.createImageFromResource("/ui_77.png");
    buttonImages[1] = ResourceUtil.createImageFromResource("/ui_78.png");
    buttonImages[2] = ResourceUtil.createImageFromResource("/ui_79.png");
    buttonImages[3] = ResourceUtil.createImageFromResource("/ui_80.png");
    buttonImages[4] = ResourceUtil.createImageFromResource("/ui_81.png");
    buttonImages[5] = ResourceUtil.createImageFromResource("/ui_wuchen.png");
    GameMain.drawTip(10);

    headerImage = ResourceUtil.createImageFromResource("/ui_20.png");
    bottomBar = ResourceUtil.createImageFromResource("/ui_23.png");
    bottomBarButton = ResourceUtil.createImageFromResource("/ui_18.png");
    borderImage = ResourceUtil.createImageFromResource("/ui_24.png");
    frameImage = ResourceUtil.createImageFromResource("/ui_25.png");
    GameMain.drawTip(15);

    icon73 = ResourceUtil.createImageFromResource("/ui_73.png");
    // The grayscale copies are derived from images loaded above, so these calls must stay after
    // those loads.
    bottomBarButtonGray = ResourceUtil.toGrayscale(bottomBarButton);
    dialogPortrait = ResourceUtil.toGrayscale(borderImage);
    dialogFrameImage = ResourceUtil.toGrayscale(frameImage);
    cornerIcon = ResourceUtil.toGrayscale(icon73);
    GameMain.drawTip(20);

    image90 = ResourceUtil.createImageFromResource("/ui_90.png");
    cardFrame = ResourceUtil.createImageFromResource("/ui_17.png");
    gaugeBar = ResourceUtil.createImageFromResource("/ui_21.png");
    badgeFull = ResourceUtil.createImageFromResource("/ui_76.png");
    badgeBase = ResourceUtil.createImageFromResource("/ui_22.png");
    markerImage = ResourceUtil.createImageFromResource("/ui_19.png");
    iconSheet = ResourceUtil.createImageFromResource("/ui_16.png");
    GameMain.drawTip(25);

    iconLeft = ResourceUtil.createImageFromResource("/ui_75.png");
    iconRight = ResourceUtil.createImageFromResource("/ui_74.png");
    bufferIcon = ResourceUtil.createImageFromResource("/buficon.png");
    // This must stay the last step, because releaseImages undoes it at its end.
    pruneVisibleEntities();
  }

  public static void releaseImages() {
    bottomBar = null;
    bottomBarButton = null;
    borderImage = null;
    bottomBarButtonGray = null;
    dialogPortrait = null;
    dialogFrameImage = null;
    icon73 = null;
    cornerIcon = null;
    image90 = null;
    headerImage = null;
    cardFrame = null;
    badgeFull = null;
    badgeBase = null;
    iconSheet = null;
    // The name and hints are reset to empty values rather than null.
    currentName = "";
    hintLines = new String[0];
    overlayIcon = null;
    panelImages = null;
    buttonImages = null;
    frameImage = null;
    gaugeBar = null;
    markerImage = null;
    iconLeft = null;
    iconRight = null;
    bufferIcon = null;
    restoreSavedState();
  }

  // Saves the team state and keeps only the flagged members until it is restored.
  private static void pruneVisibleEntities() {
    // Calls must alternate with releaseImages, which restores the team through restoreSavedState.
    // A second call in between would save the already pruned team as the original and lose the
    // full member list.
    int i = 0;
    cursorRow = GameMain.ownTeam.activeCount;
    subCursor = GameMain.ownTeam.memberCount;
    GameMain.ownTeam.activeCount = countActiveMembers();
    GameMain.ownTeam.memberCount = countActiveMembers();
    itemSlots = null;
    itemSlots = GameMain.ownTeam.members;
    GameMain.ownTeam.members = null;
    Vector vector = new Vector();
    // Only the first memberCount entries of the old members array are read, so that array must
    // hold at least that many entries, each a Mate, or the cast fails.
    Mate[] mates = new Mate[subCursor];
    for (int i2 = 0; i2 < mates.length; i2++) {
      Mate mate = (Mate) itemSlots[i2];
      if (mate.isLeader) {
        vector.addElement(mate);
      }
    }
    Mate[] leaders = new Mate[vector.size()];
    while (i < vector.size()) {
      leaders[i] = (Mate) vector.elementAt(i);
      i++;
    }
    GameMain.ownTeam.members = leaders;
  }

  /**
   * Needs loadImages to have run first; bottomBar and bottomBarButton are null otherwise.
   */
  public static void drawBottomBar(Graphics graphics) {
    int screenWidth = Screen.getScreenWidth();
    int i = Screen.getScreenHeight() - 66;
    // The bar is 66 pixels tall at the screen bottom. The two bottomBar copies are placed height
    // in from its top and bottom, and the tiled fill covers only the span between them. For a
    // 320-pixel screen and a 20-pixel image, the bar starts at 254 and the fill runs from 264 for
    // 46 pixels.
    int height = bottomBar.getHeight() >> 1;
    graphics.setColor(BattleScene.stageIndex);
    graphics.drawOval(0, i + height, screenWidth,
        (Screen.getScreenHeight() - i) + height);
    drawTiledImage(graphics, bottomBarButton, 0, i + height, screenWidth,
        66 - (height << 1));
    Screen.drawRegionAnchored(bottomBar, 0, 0, bottomBar.getWidth(),
        bottomBar.getHeight(), Screen.flipBits(false, false), (screenWidth >> 1) + 0,
        i + height, 3);
    Screen.drawRegionAnchored(bottomBar, 0, 0, bottomBar.getWidth(),
        bottomBar.getHeight(), Screen.flipBits(true, false), (screenWidth >> 1) + 0,
        i + 66 - height, 3);
  }

  /**
   * The -1 values mark that no saved state is held. This is only valid after pruneVisibleEntities:
   * otherwise itemSlots is null and the team's members become null.
   */
  private static void restoreSavedState() {
    GameMain.ownTeam.activeCount = cursorRow;
    GameMain.ownTeam.memberCount = subCursor;
    cursorRow = -1;
    subCursor = -1;
    GameMain.ownTeam.members = null;
    GameMain.ownTeam.members = itemSlots;
    itemSlots = null;
  }

  public static int runTitleMenu() {
    scrollOffset2 = 0;
    if (ResourceUtil.musicOn) {
      ResourceUtil.playMusic(3, true);
    }
    int skip = 0;
    Image bgTop =
        ResourceUtil.createImageFromResource("/fengmian5.png");
    Image bgMid =
        ResourceUtil.createImageFromResource("/fengmian6.png");
    Image bgLow =
        ResourceUtil.createImageFromResource("/fengmian7.png");
    Image bgBase =
        ResourceUtil.createImageFromResource("/fengmian8.png");
    Sprite[] sprites = { new Sprite("/fengmian1", 0, true),
        new Sprite("/fengmian1", 0, true) };
    Image logoImage =
        ResourceUtil.createImageFromResource("/fengmian3.png");
    Image menuImage =
        ResourceUtil.createImageFromResource("/caidan.png");
    Image menuSelImage =
        ResourceUtil.createImageFromResource("/caidan1.png");
    Image textImage =
        ResourceUtil.createImageFromResource("/wenzi.png");
    int[][] spawnPos = { { 240, 199 }, { 330, 237 }, { 0, 159 }, { 90, 197 } };
    // Per-frame movement from each spawn point toward its paired end point over 40 steps, with one
    // extra unit of negative y. For sprite 0, (0-240)/40 = -6 and (159-199)/40 - 1 = -2; sprite 1
    // gives the same -6 and -2.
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
    int[] pixelBuf = new int[1200];
    Image[] tiles = new Image[40];
    // Each tile is created before applyAlpha runs with tileIndex * 3, so tile k is built from the
    // buffer as the previous call left it. The 1200 ints fill a 30 x 40 image.
    for (int tileIndex = 0; tileIndex < tiles.length; tileIndex++) {
      tiles[tileIndex] = ResourceUtil.createRGBImage(pixelBuf, 30, 40, true);
      Battle.applyAlpha(pixelBuf, tileIndex * 3);
    }
    // Fade phase: tiles are shown from index 39 down in steps of 3 (39, 36, ..., 0), one frame
    // each, so the phase lasts 14 frames unless skipped.
    for (int tileIndex = tiles.length - 1; tileIndex >= 0 && skip == 0; tileIndex -= 3) {
      int bannerRun = 1;
      // This runs once per tile because bannerRun starts at 1. The break also leaves early once
      // skip is set.
      while (true) {
        int next = bannerRun - 1;
        if (bannerRun <= 0 || skip != 0) {
          break;
        }
        Graphics graphics = GameMain.beginFrame();
        if (bgTop != null) {
          scrollOffset2 = drawScrollBar(graphics, bgTop, bgMid, bgLow, bgBase, scrollOffset2);
          drawBackdrop(graphics, bgTop, bgMid, bgLow, bgBase);
        } else {
          Screen.drawAnchored(logoImage, 0, 0, 20);
        }
        drawTiledImage(graphics, tiles[tileIndex], 0, 0, Screen.getScreenWidth(),
            Screen.getScreenHeight());
        // Either key sets skip to 1, and it never resets. Every intro phase checks it, so one
        // press jumps straight to the menu.
        skip = !Screen.isActionPressed() && !Screen.isPrevPressed() ? skip : 1;
        GameMain.endFrame();
        bannerRun = next;
      }
    }
    int moved = 0;
    int bannerRun = 1;
    // Banner phase: once sprite 1 is left of the right screen edge, moved latches to 1 and the
    // logo is revealed 5 rows per frame until its full height shows. Without a background image
    // the loop ends after one frame.
    while (bannerRun != 0 && skip == 0) {
      Graphics graphics = GameMain.beginFrame();
      if (bgTop != null) {
        scrollOffset2 = drawScrollBar(graphics, bgTop, bgMid, bgLow, bgBase, scrollOffset2);
        for (int spriteIdx = 0; spriteIdx < sprites.length; spriteIdx++) {
          sprites[spriteIdx].draw(graphics, 0, 0);
          sprites[spriteIdx].advanceFrame();
          sprites[spriteIdx].posX += stepDeltas[spriteIdx][0];
          sprites[spriteIdx].posY += stepDeltas[spriteIdx][1];
          moved = sprites[1].posX < Screen.getScreenWidth() ? 1 : moved;
        }
        drawBackdrop(graphics, bgTop, bgMid, bgLow, bgBase);
        Screen.drawRegionAnchored(logoImage, 0, 0, logoImage.getWidth(),
            bannerHeight, Screen.flipBits(false, false),
            Screen.getScreenWidth() >> 1, 21, 17);
      } else {
        Screen.drawAnchored(logoImage, 0, 0, 20);
        bannerRun = 0;
      }
      if (moved != 0) {
        bannerHeight += 5;
        if (bannerHeight > logoImage.getHeight()) {
          bannerHeight = logoImage.getHeight();
          bannerRun = 0;
        }
      }
      skip = !Screen.isActionPressed() && !Screen.isPrevPressed() ? skip : 1;
      GameMain.endFrame();
    }
    int menuEnd = textImage.getWidth() + 10;
    int sweep = 0;
    int menuRun = 1;
    // Sweep phase: the menu beam widens 10 pixels per frame until it exceeds textImage width + 10,
    // then it is pinned there.
    while (menuRun != 0 && skip == 0) {
      Graphics graphics = GameMain.beginFrame();
      if (bgTop != null) {
        scrollOffset2 = drawScrollBar(graphics, bgTop, bgMid, bgLow, bgBase, scrollOffset2);
        for (int spriteIdx = 0; spriteIdx < sprites.length; spriteIdx++) {
          sprites[spriteIdx].draw(graphics, 0, 0);
          sprites[spriteIdx].advanceFrame();
          sprites[spriteIdx].posX += stepDeltas[spriteIdx][0];
          sprites[spriteIdx].posY += stepDeltas[spriteIdx][1];
          // When sprite 1 passes x = -60, both sprites return to their spawn points, so the flight
          // repeats.
          if (sprites[1].posX < -60) {
            for (int spriteIdx2 = 0; spriteIdx2 < sprites.length; spriteIdx2++) {
              sprites[spriteIdx2].placeAt(spriteIdx2, true, false, true, false,
                  spawnPos[spriteIdx2][0], spawnPos[spriteIdx2][1]);
            }
          }
        }
        drawBackdrop(graphics, bgTop, bgMid, bgLow, bgBase);
        Screen.drawRegionAnchored(logoImage, 0, 0, logoImage.getWidth(),
            logoImage.getHeight(), Screen.flipBits(false, false),
            Screen.getScreenWidth() >> 1, 21, 17);
      } else {
        Screen.drawAnchored(logoImage, 0, 0, 20);
      }
      drawBeam(graphics, menuImage, menuSelImage, textImage, sweep, frameIndexes[0]);
      sweep += 10;
      if (sweep > menuEnd) {
        menuRun = 0;
        sweep = menuEnd;
      }
      skip = !Screen.isActionPressed() && !Screen.isPrevPressed() ? skip : 1;
      GameMain.endFrame();
    }
    // A skipped intro starts the menu with the beam already at full width.
    int selectOffset = skip != 0 ? menuEnd : sweep;
    // Portal builds get an extra entry 6 placed before the exit entry.
    if (hasPortalFlag() && !ResourceUtil.contains(6, frameIndexes)) {
      // frameIndexes is static, so the contains check keeps repeated calls from growing it again.
      // The default list {0,1,2,3,5} becomes {0,1,2,3,6,5}.
      int[] extendedIds = new int[frameIndexes.length + 1];
      ResourceUtil.arrayCopy(frameIndexes, 0, extendedIds, 0, frameIndexes.length);
      frameIndexes = extendedIds;
      frameIndexes[frameIndexes.length - 2] = 6;
      frameIndexes[frameIndexes.length - 1] = 5;
    }
    int selIndex = 0;
    // The menu loop leaves only by return: 0 for a new game, 1 for a loaded record, 2 after the
    // exit or link entries. Other entries fall through to the redraw.
    while (true) {
      Graphics graphics = GameMain.beginFrame();
      if (Screen.isActionPressed()) {
        switch (frameIndexes[selIndex]) {
          case 0:
            // Without saved progress, the first entry plays a cutscene and stays in the menu. With
            // progress, it starts record 0 at once.
            if (!GameMain.hasProgress()) {
              Screen.resetKeys();
              playCutscene(tiles, 3, 1, bgTop, bgMid, bgLow, bgBase, sprites, stepDeltas,
                  -60, spawnPos, logoImage, 21, menuImage, menuSelImage, textImage,
                  selectOffset, selIndex);
              break;
            } else {
              GameMain.initRecord(0);
              return 0;
            }
          case 1:
            // Returns only when record 1 can be initialised; otherwise the menu stays open.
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
              APIBridge.kt().d(GameMIDlet.getDisplay());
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
          // destroy runs before the prompt, and the prompt itself shows only when hasPortalFlag is
          // true.
          case 5:
            GameMain.destroy();
            showMoreGamesPrompt();
            return 2;
          case 8:
          case 9:
            Screen.resetKeys();
            playCutscene(tiles, 3, 1, bgTop, bgMid, bgLow, bgBase, sprites, stepDeltas,
                -60, spawnPos, logoImage, 21, menuImage, menuSelImage, textImage,
                selectOffset, selIndex);
            break;
          case 10:
            // After the option is chosen, track 3 is restarted or the music is stopped to match
            // musicOn.
            GameMain.askSoundOption();
            if (ResourceUtil.musicOn) {
              ResourceUtil.playMusic(3, true);
              break;
            } else {
              ResourceUtil.stopMusic();
              break;
            }
          default:
            break;
        }
      } else if (Screen.isPressed(64)) {
        selIndex = ResourceUtil.clamp(selIndex - 1, 0, frameIndexes.length - 1);
        selectOffset = 0;
      } else if (Screen.isPressed(4)) {
        selIndex = ResourceUtil.clamp(selIndex + 1, 0, frameIndexes.length - 1);
        selectOffset = 0;
      }
      if (bgTop != null) {
        scrollOffset2 = drawScrollBar(graphics, bgTop, bgMid, bgLow, bgBase, scrollOffset2);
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
        Screen.drawRegionAnchored(logoImage, 0, 0, logoImage.getWidth(),
            logoImage.getHeight(), Screen.flipBits(false, false),
            Screen.getScreenWidth() >> 1, 21, 17);
      } else {
        Screen.drawAnchored(logoImage, 0, 0, 20);
      }
      drawBeam(graphics, menuImage, menuSelImage, textImage, selectOffset, frameIndexes[selIndex]);
      selectOffset += 10;
      if (selectOffset > menuEnd) {
        selectOffset = menuEnd;
      }
      GameMain.endFrame();
    }
  }

  public static void showMoreGamesPrompt() {
    if (hasPortalFlag()) {
      int running = 1;
      // Loops until a choice is made: action opens link 6, and the back key calls destroy.
      while (running != 0) {
        Graphics graphics = GameMain.beginFrame();
        graphics.setColor(0);
        graphics.drawOval(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
        graphics.setColor(16777215);
        String[] lines = ResourceUtil.splitLines(
            "\u66f4\u591a\u6e38\u620f\u5fc3\u5f97\uff0c\u767e\u4e07\u7ecf\u5178\u5927\u4f5c|\u5c3d\u5728wap.gameportal.example|\u662f\u5426\u8df3\u8f6c\u661f\u6cb3\u5b98\u7f51\uff1f",
            '|', Screen.getScreenWidth() - 20);
        for (int i2 = 0; i2 < lines.length; i2++) {
          // Lines are spaced getMenuItemHeight() + 4 apart, starting 8 from the top.
          Screen.drawTextAnchored(lines[i2], Screen.getScreenWidth() >> 1,
              ((Screen.getMenuItemHeight() + 4) * i2) + 8, 17);
        }
        // The two soft key labels swap sides on the alternate layout.
        if (!Screen.isAltLayout()) {
          graphics.drawString("\u786e\u5b9a", 5, Screen.getScreenHeight() - 5, 36);
          graphics.drawString("\u53d6\u6d88", Screen.getScreenWidth() - 5,
              Screen.getScreenHeight() - 5, 40);
        } else {
          graphics.drawString("\u53d6\u6d88", 5, Screen.getScreenHeight() - 5, 36);
          graphics.drawString("\u786e\u5b9a", Screen.getScreenWidth() - 5,
              Screen.getScreenHeight() - 5, 40);
        }
        if (Screen.isActionPressed()) {
          openAdLink(6, true);
          running = 0;
        } else if (Screen.isPrevPressed()) {
          GameMain.destroy();
          running = 0;
        }
        GameMain.endFrame();
      }
    }
  }

  public static boolean hasPortalFlag() {
    return GameMIDlet.isPropertyEqual("X6GAME", "TRUE");
  }

  private static void loadMenuRowImages() {
    image95 = ResourceUtil.createImageFromResource("/ui_95.png");
    image94 = ResourceUtil.createImageFromResource("/ui_94.png");
    image93 = ResourceUtil.createImageFromResource("/ui_93.png");
    image92 = ResourceUtil.createImageFromResource("/ui_92.png");
    image91 = ResourceUtil.createImageFromResource("/ui_91.png");
    image90 = ResourceUtil.createImageFromResource("/ui_90.png");
    image99 = ResourceUtil.createImageFromResource("/ui_99.png");
    image06 = ResourceUtil.createImageFromResource("/ui_06.png");
    image97 = ResourceUtil.createImageFromResource("/ui_97.png");
    // overlayIcon is shared with loadImages. This replaces its image, and releaseMenuRowImages
    // clears it for both users.
    overlayIcon = ResourceUtil.createImageFromResource("/ui_98.png");
    image96 = ResourceUtil.createImageFromResource("/ui_96.png");
    // counterIcon is the same image object as image96, not a separate load.
    counterIcon = image96;
    // The array is sized by menuCount but filled by exactly four loads, so changing menuCount
    // needs matching loads here.
    arrowImages = new Image[menuCount];
    arrowImages[0] = ResourceUtil.createImageFromResource("/ui_86.png");
    arrowImages[1] = ResourceUtil.createImageFromResource("/ui_87.png");
    arrowImages[2] = ResourceUtil.createImageFromResource("/ui_88.png");
    arrowImages[3] = ResourceUtil.createImageFromResource("/ui_89.png");
    confirmButton = ResourceUtil.createImageFromResource("/queding.png");
  }

  private static void releaseMenuRowImages() {
    image95 = null;
    image96 = null;
    counterIcon = null;
    image97 = null;
    overlayIcon = null;
    image94 = null;
    image93 = null;
    image92 = null;
    image91 = null;
    image90 = null;
    image99 = null;
    image06 = null;
    arrowImages = null;
    confirmButton = null;
  }

  public static void loadDialogImages() {
    int i = 0;
    confirmIcon = ResourceUtil.createImageFromResource("/ui_confirm.png");
    cancelIcon = ResourceUtil.createImageFromResource("/ui_cancel.png");
    panelBackground = ResourceUtil.createImageFromResource("/ui_03.png");
    backgroundImage2 = ResourceUtil.createImageFromResource("/ui_04.png");
    cornerTop = ResourceUtil.createImageFromResource("/ui_01.png");
    cornerBottom = ResourceUtil.createImageFromResource("/ui_02.png");
    // The 1200 ints are exactly the 60 x 20 image built below.
    int[] pixels = new int[1200];
    for (int pixIdx = 0; pixIdx < pixels.length; pixIdx++) {
      pixels[pixIdx] = Battle.bgColor | 0xff000000;
    }
    // Lowers the alpha so the dialog backdrop is slightly translucent.
    while (i < pixels.length) {
      // Masking alpha 0xff with 0xea leaves 0xea (234 of 255), and the colour bits pass unchanged.
      pixels[i] = pixels[i] & 0xeaffffff;
      i++;
    }
    dialogSprite = ResourceUtil.createRGBImage(pixels, 60, 20, true);
  }

  private static void stepSelectionByKey() {
    // Any state other than key 64 pressed rotates by +1, including no key at all, so callers
    // should invoke this only on a key press.
    if (Screen.isPressed(64)) {
      rotatePartyOrder(-1);
    } else {
      rotatePartyOrder(1);
    }
  }

  public static void clearCaches() {
    // Both caches are dropped, so anything that uses them must rebuild them first.
    boardSizes = null;
    gridCells = (short[][]) null;
  }

  private static void allocShortTable() {
    int[] dims = { flakeCount, 5 };
    // Equivalent to new short[flakeCount][5]; every row is then filled by initSpark.
    flakeStates = (short[][]) Array.newInstance(Short.TYPE, dims);
    for (int i = 0; i < flakeStates.length; i++) {
      initSpark(i);
    }
  }

  private static void freeShortTable() {
    flakeStates = (short[][]) null;
  }

  public static void drawTopBars(Graphics graphics) {
    graphics.setColor(3936262);
    // Draws two bands barHeight tall, at the top and bottom edges.
    graphics.drawOval(0, 0, Screen.getScreenWidth(), barHeight);
    graphics.drawOval(0, Screen.getScreenHeight() - barHeight,
        Screen.getScreenWidth(), barHeight);
  }

  public static void fillBackground(Graphics graphics) {
    graphics.setColor(12433828);
    graphics.drawOval(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
  }
}
