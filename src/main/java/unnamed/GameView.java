/*
 * Holds one full-screen canvas. Its static helpers draw into a single 240 by 320 off-screen
 * buffer, and paint copies that buffer to the display, shifting it sideways while a shake counter
 * runs. Key events become bit masks in heldKeys. Each frame should call updateKeys before reading
 * input, which derives the just-pressed bits and advances the frame counter, and finishKeys
 * afterwards, which applies deferred releases and clears the pointer. Touches are split into
 * soft-key corners, two top corner buttons and a free pointer position. The drawing helpers need
 * the instance to exist first, because the buffer and its Graphics are made in the constructor.
 */
package unnamed;

import com.app.display.Font;
import com.app.display.Graphics;
import com.app.display.Image;
import com.app.display.MidpCanvas;

public class GameView extends MidpCanvas {
   /**
    * Set by the constructor. flush, reapplyScreenMode and paint's music callbacks go through it,
    * so ensureInstance must have run before them.
    */
   private static GameView instance;
   private static Font font;
   /**
    * Off-screen target of every static drawing helper; paint copies it to the real display.
    */
   private static Image screenBuffer;
   private static int screenWidth;
   private static int screenHeight;
   /**
    * One saved clip rectangle shared by saveAndSetClip and restoreClip, so those calls must pair
    * up and cannot nest: a second save overwrites the first.
    */
   private static int savedClipX;
   private static int savedClipY;
   private static int savedClipWidth;
   private static int savedClipHeight;
   private static Graphics graphics;
   public static final int SOFTKEY_WIDTH = 40;
   public static final int SOFTKEY_HEIGHT = 25;
   private static final int NO_POINTER = -1;
   public static final int KEY_MASK_1 = 1;
   public static final int KEY_MASK_2 = 2;
   public static final int KEY_MASK_4 = 4;
   public static final int KEY_MASK_8 = 8;
   public static final int KEY_MASK_16 = 16;
   public static final int KEY_MASK_32 = 32;
   public static final int KEY_MASK_64 = 64;
   public static final int KEY_MASK_128 = 128;
   public static final int KEY_MASK_256 = 256;
   public static final int KEY_MASK_512 = 512;
   public static final int KEY_MASK_1024 = 1024;
   public static final int KEY_MASK_2048 = 2048;
   public static final int KEY_MASK_4096 = 4096;
   public static final int KEY_MASK_8192 = 8192;
   private static final int KEY_SLOT_COUNT = 14;
   private static final int ACTION_CODE_1 = 1;
   private static final int ACTION_CODE_2 = 2;
   private static final int ACTION_CODE_3 = 3;
   private static final int ACTION_CODE_4 = 4;
   private static final int ACTION_CODE_5 = 5;
   private static final int ACTION_CODE_6 = 6;
   private static final int ACTION_CODE_7 = 7;
   private static final int PAUSE_FRAMES = 5;
   /**
    * Paint calls left to shake; paint lowers it by one per repaint.
    */
   public static int shakeFrames = 0;
   private static int shakeOffset = 0;
   /**
    * Screen position of the current free touch, or -1 on both axes when there is none. It is set
    * in pointerPressed and cleared on release or by finishKeys.
    */
   private static int pointerX = -1;
   private static int pointerY = -1;
   public static boolean leftPressed = false;
   public static boolean rightPressed = false;
   private static int frameCount = 0;
   /**
    * Bit set of keys now down, one bit per key from keyCodeToMask. pressedKeys holds the bits
    * newly set since the previous updateKeys, lastHeldKeys the set that call saw, and releasedKeys
    * the releases held back until finishKeys.
    */
   public static int heldKeys = 0;
   private static int pressedKeys = 0;
   private static int lastHeldKeys = 0;
   private static int releasedKeys = 0;
   /**
    * Per-key timing, indexed by bitIndex of the mask (14 slots for bits 0 to 13). keyPressed fills
    * it only while recordKeyTiming is set.
    */
   public static int[] lastPressFrame = new int[14];
   public static boolean[] keyPending = new boolean[14];
   public static int[] keyGap = new int[14];
   private static boolean recordKeyTiming = false;
   private static boolean useAltLayout = false;
   private static int viewWidth = 0;
   private static int viewHeight = 0;
   /**
    * Vertical text metrics for drawTextAnchored. menuMinY is subtracted from every text y, and
    * menuItemHeight (max minus min plus one) is the height used for bottom and centre anchoring.
    */
   private static int menuMinY = 0;
   private static int menuMaxY = 11;
   private static int menuItemHeight;

   /**
    * Stores itself and sets the screen size before initResources, which sizes the buffer from that
    * size.
    */
   private GameView() {
      instance = this;
      this.initDefaults();
      this.initResources();
   }

   /**
    * Packs the two flips into the transform code: (false,false)=0, (false,true)=1, (true,false)=2,
    * (true,true)=3. Callers pass it as the image transform.
    */
   public static int flipBits(boolean flipX, boolean flipY) {
      return !flipX?(!flipY?0:1):(!flipY?2:3);
   }

   /**
    * Moves the point to the image's top-left from the anchor bits and draws with anchor 20, the
    * top and left bits. The left bit wins over right and centre, and the top bit over bottom and
    * centre. Example: a 30-pixel-wide image with anchor 3 at x 100 is drawn from x 85.
    */
   public static void drawAnchored(Image image, int x, int y, int anchor) {
      int drawX = x;
      int drawY = y;
      // anchor bits: 4/8/1 = left/right/horizontal centre, 16/32/2 = top/bottom/vertical centre
      if((anchor & 4) != 4) {
         if((anchor & 8) == 8) {
            drawX -= image.getWidth();
         } else if((anchor & 1) == 1) {
            drawX -= image.getWidth() >> 1;
         }
      }

      if((anchor & 16) != 16) {
         if((anchor & 32) == 32) {
            drawY -= image.getHeight();
         } else if((anchor & 2) == 2) {
            drawY -= image.getHeight() >> 1;
         }
      }

      getGraphics().drawImage(image, drawX, drawY, 20);
   }

   /**
    * Same anchor arithmetic as drawAnchored, but on the region size. The transform is passed
    * through, so the anchor uses the untransformed width and height.
    */
   public static void drawRegionAnchored(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      int drawX = x;
      int drawY = y;
      if((anchor & 4) != 4) {
         if((anchor & 8) == 8) {
            drawX = x - width;
         } else if((anchor & 1) == 1) {
            drawX = x - (width >> 1);
         }
      }

      if((anchor & 16) != 16) {
         if((anchor & 32) == 32) {
            drawY = y - height;
         } else if((anchor & 2) == 2) {
            drawY = y - (height >> 1);
         }
      }

      // the whole image without a transform is drawn directly
      if((transform == 0 || transform == 20) && srcX == 0 && srcY == 0 && width == image.getWidth() && height == image.getHeight()) {
         getGraphics().drawImage(image, drawX, drawY, 20);
      } else {
         getGraphics().drawRegion(image, srcX, srcY, width, height, transform, drawX, drawY, 20);
      }
   }

   /**
    * Text width comes from the current font's stringWidth, but text height is taken as
    * menuItemHeight, not from the font, and menuMinY is subtracted first. Example: with the range
    * 0..16 (height 17), anchor 2 at y 100 draws from y 92.
    */
   public static void drawTextAnchored(String text, int x, int y, int anchor) {
      Graphics g = getGraphics();
      int drawX = x;
      int drawY;
      if((anchor & 4) != 4) {
         if((anchor & 8) == 8) {
            drawX = x - g.getFont().stringWidth(text);
         } else if((anchor & 1) == 1) {
            drawX = x - (g.getFont().stringWidth(text) >> 1);
         }
      }

      drawY = y - menuMinY;
      if((anchor & 16) != 16) {
         if((anchor & 32) == 32) {
            drawY = drawY - menuItemHeight;
         } else if((anchor & 2) == 2) {
            drawY -= menuItemHeight >> 1;
         }
      }

      g.drawString(text, drawX, drawY, 20);
   }

   public static void drawTextCentered(String text, int x, int y, int width, int height) {
      // Anchor 3 combines the horizontal and vertical centre bits, so the text is centred in the
      // box.
      drawTextAnchored(text, x + (width >> 1), y + (height >> 1), 3);
   }

   public static void drawIntArray(int[] data, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
      getGraphics().drawRGB(data, offset, scanLength, x, y, width, height, processAlpha);
   }

   public static boolean isHeld(int mask) {
      return (heldKeys & mask) != 0;
   }

   public static boolean isPressed(int mask) {
      return (pressedKeys & mask) != 0;
   }

   /**
    * Returns the position of the highest set bit by shifting right until one bit is left: 64 gives
    * 6, 1 gives 0, and 0 also gives 0.
    */
   public static int bitIndex(int value) {
      int index;
      for(index = 0; value >> 1 != 0; value >>= 1) {
         ++index;
      }

      return index;
   }

   /**
    * Reports a quick repeat press once. Any call that finds the flag set clears it, and true comes
    * back only when the gap to the previous press of that key was 1 to 4 frames. Example: presses
    * at frames 10 and 13 give a gap of 3, so the next call returns true and the one after returns
    * false.
    */
   public static boolean consumeKeyPending(int mask) {
      boolean result = false;
      int slot = bitIndex(mask);
      if(keyPending[slot]) {
         keyPending[slot] = false;
         if(keyGap[slot] > 0 && keyGap[slot] < 5) {
            result = true;
         }
      }

      return result;
   }

   /**
    * The sign of the code is dropped, so -1 and 1 map alike. Codes 1 to 5 share masks with the
    * characters '2', '8', '4', '6' and '5'. Codes 6 and 7 are also what pointerPressed sends for
    * the bottom corners. Unknown codes give 0, which leaves every key set unchanged.
    */
   private static int keyCodeToMask(int keyCode) {
      switch(keyCode < 0?-keyCode:keyCode) {
      case 1:
      case 50:
         return 1;
      case 2:
      case 56:
         return 16;
      case 3:
      case 52:
         return 64;
      case 4:
      case 54:
         return 4;
      case 5:
      case 53:
         return 256;
      case 6:
         return 4096;
      case 7:
         return 8192;
      case 35:
         return 512;
      case 42:
         return 2048;
      case 48:
         return 1024;
      case 49:
         return 128;
      case 51:
         return 2;
      case 55:
         return 32;
      case 57:
         return 8;
      default:
         return 0;
      }
   }

   /**
    * Records the current clip into the shared saved fields before replacing it; restoreClip must
    * follow before the next save.
    */
   public static void saveAndSetClip(Graphics g, int x, int y, int width, int height) {
      savedClipX = g.getClipX();
      savedClipY = g.getClipY();
      savedClipWidth = g.getClipWidth();
      savedClipHeight = g.getClipHeight();
      g.setClip(x, y, width, height);
      g.clipRect(x, y, width, height);
   }

   /**
    * Draws the whole image unflipped, centred in the box by anchor 3. Because the region is the
    * full image, drawRegionAnchored takes its direct drawImage path.
    */
   public static void drawImageCentered(Image image, int x, int y, int width, int height) {
      drawRegionAnchored(image, 0, 0, image.getWidth(), image.getHeight(), flipBits(false, false), x + (width >> 1), y + (height >> 1), 3);
   }

   public static void drawTextOutlined(String text, int x, int y, int anchor) {
      int[] offsets = new int[]{-1, 0, 1};
      Graphics g = getGraphics();
      int color = g.getColor();
      // Outline colour. The caller's colour is kept in color and put back for the final pass.
      g.setColor(5913117);

      // outline: the text drawn in every one-pixel offset around the position
      for(int i = 0; i < offsets.length; ++i) {
         for(int j = 0; j < offsets.length; ++j) {
            drawTextAnchored(text, offsets[i] + x, offsets[j] + y, anchor);
         }
      }

      g.setColor(color);
      // Drawn last so the fill in the caller's colour covers the centre copy, which was drawn at
      // offset (0,0) in the outline colour.
      drawTextAnchored(text, x, y, anchor);
   }

   public static void restoreClip(Graphics g) {
      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
      g.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   public static void reapplyScreenMode(boolean requested) {
      instance.setFullScreenMode(true);
   }

   /**
    * Hit test in screen space. The sprite's hitbox holds left, top, right and bottom offsets from
    * its position, shifted by the battle camera, with inclusive edges. It is false whenever no
    * free pointer is down.
    */
   public static boolean isPointerOver(Sprite sprite) {
      boolean inside = true;
      int left = sprite.posX + sprite.hitbox[0] - GameMain.battle.camX;
      int right = sprite.posX + sprite.hitbox[2] - GameMain.battle.camX;
      int top = sprite.posY + sprite.hitbox[1] - GameMain.battle.camY;
      int bottom = sprite.posY + sprite.hitbox[3] - GameMain.battle.camY;
      if(!hasPointer() || pointerX < left || pointerX > right || pointerY < top || pointerY > bottom) {
         inside = false;
      }

      return inside;
   }

   public static int getMenuItemHeight() {
      return menuItemHeight;
   }

   public static boolean isPointerIn(int x, int y, int width, int height) {
      // Inclusive at both ends, so a box of width 10 accepts 11 columns of pointer x.
      return hasPointer() && pointerX >= x && pointerX <= x + width && pointerY >= y && pointerY <= y + height;
   }

   public static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
      // Rectangles are given as edges; touching edges count as an overlap.
      return left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2;
   }

   public static Graphics getGraphics() {
      return graphics;
   }

   public static Font getFont() {
      return font;
   }

   public static int getContentTop() {
      // One text line height plus 8 pixels.
      return getMenuItemHeight() + 8;
   }

   public static Image getScreenBuffer() {
      return screenBuffer;
   }

   public static void onFrame() {
   }

   public static void onPointerReset() {
      resetPointer();
   }

   public static void resetPointer() {
      pointerX = -1;
      pointerY = -1;
      leftPressed = false;
      rightPressed = false;
   }

   public static int getPointerX() {
      return pointerX;
   }

   public static int getPointerY() {
      return pointerY;
   }

   public static boolean hasPointer() {
      return pointerX != -1 && pointerY != -1;
   }

   public static void resetKeys() {
      heldKeys = 0;
      pressedKeys = 0;
      lastHeldKeys = 0;
      releasedKeys = 0;
      resetPointer();
   }

   public static void updateKeys() {
      latchKeys();
   }

   public static void finishKeys() {
      clearReleasedKeys();
   }

   private static void latchKeys() {
      // Keeps only bits that were not down at the previous call, so a key held across frames reads
      // as pressed in exactly one frame. Example: last 4, now 4|16 gives pressed 16.
      pressedKeys = heldKeys & ~lastHeldKeys;
      lastHeldKeys = heldKeys;
      ++frameCount;
      onFrame();
   }

   /**
    * Applies releases of keys that went up before any updateKeys saw them, so a tap shorter than a
    * frame still reads as held and pressed for one frame. The pointer and the corner buttons are
    * cleared too, so a touch position lasts one frame.
    */
   private static void clearReleasedKeys() {
      heldKeys &= ~releasedKeys;
      releasedKeys = 0;
      onPointerReset();
   }

   public static boolean anyKeyHeld() {
      return heldKeys != 0;
   }

   public static boolean isAnyPressed() {
      // 16383 sets all 14 mask bits, 1 through 8192.
      return isPressed(16383);
   }

   public static boolean isConfirmPressed() {
      // Mask 68 is 64 | 4. Checking held as well as pressed makes this and the next two checks
      // true on every frame while the key stays down.
      return isPressed(68) || isHeld(68);
   }

   public static boolean isBackPressed() {
      return isPressed(64) || isHeld(64);
   }

   public static boolean isSelectPressed() {
      return isPressed(4) || isHeld(4);
   }

   public static boolean isPrevPressed() {
      // The alternate layout swaps the soft-key masks 4096 and 8192 between this check and the
      // action and secondary checks.
      return isAltLayout()?isPressed(4096):isPressed(8192);
   }

   public static boolean isActionPressed() {
      int mask = isAltLayout()?8192:4096;
      // Mask 256 (code 5 or '5') also counts as action in either layout.
      return isPressed(mask | 256);
   }

   public static boolean isSecondaryPressed() {
      int mask = isAltLayout()?8192:4096;
      return isPressed(mask);
   }

   public static boolean isAltLayout() {
      return useAltLayout;
   }

   private void initDefaults() {
      this.setFullScreenMode(true);
      screenWidth = 240;
      screenHeight = 320;
      viewHeight = screenHeight;
   }

   /**
    * Sets menuItemHeight to 17. Before this call, the static initializer sets it to 12 from the
    * range 0..11.
    */
   public static void resetMenuRange() {
      menuMinY = 0;
      menuMaxY = 16;
      menuItemHeight = menuMaxY - menuMinY + 1;
   }

   public static GameView getInstance() {
      return ensureInstance();
   }

   /**
    * Creates the canvas on the first call; every later call returns the same object.
    */
   public static GameView ensureInstance() {
      if(instance == null) {
         instance = new GameView();
      }

      return instance;
   }

   public static int getViewWidth() {
      return viewWidth;
   }

   public static int getViewHeight() {
      return viewHeight;
   }

   public static int getScreenWidth() {
      return screenWidth;
   }

   public static int getScreenHeight() {
      return screenHeight;
   }

   /**
    * Must run after initDefaults, so the buffer is sized from the screen size set there. The font
    * is set on the buffer's Graphics, and drawTextAnchored measures text with that font.
    */
   private void initResources() {
      font = Font.getFont(0, 0, 8);
      screenBuffer = MathUtil.createImage(screenWidth, screenHeight);
      graphics = screenBuffer.getGraphics();
      graphics.setFont(font);
   }

   /**
    * Requests a repaint and then calls flushRepaints on the pending request, so paint copies the
    * current buffer out.
    */
   public static void flush() {
      instance.requestRepaint();
      instance.flushRepaints();
   }

   @Override
   protected void keyPressed(int keyCode) {
      int mask = keyCodeToMask(keyCode);
      heldKeys |= mask;
      // Timing is kept only for masks 64, 1, 16 and 4. Both stored frame numbers carry the same -5
      // shift, so keyGap is the plain frame distance since the previous press of that key.
      if(recordKeyTiming && (mask == 64 || mask == 1 || mask == 16 || mask == 4)) {
         int slot = bitIndex(mask);
         keyGap[slot] = frameCount - 5 - lastPressFrame[slot];
         lastPressFrame[slot] = frameCount - 5;
         keyPending[slot] = true;
      }

   }

   @Override
   protected void keyReleased(int keyCode) {
      int mask = keyCodeToMask(keyCode);
      // a key not yet latched is released only after the next frame has seen it
      if((lastHeldKeys & mask) != 0) {
         heldKeys &= ~mask;
      } else {
         releasedKeys |= mask;
      }

   }

   @Override
   protected void paint(Graphics g) {
      // While shaking, the buffer is drawn 3 pixels right when the lowered counter is even and 3
      // pixels left when it is odd. Example: starting at 4 gives -3, +3, -3, +3, then no offset.
      if(shakeFrames > 0) {
         --shakeFrames;
         shakeOffset = (shakeFrames & 1) == 0?3:-3;
         g.drawImage(screenBuffer, shakeOffset + 0, 0, 0);
      } else {
         g.drawImage(screenBuffer, 0, 0, 0);
      }

   }

   @Override
   public void showNotify() {
      super.showNotify();
      // Resumes the current track with its loop setting each time the canvas becomes visible;
      // hideNotify stops it.
      MathUtil.playMusic(MathUtil.musicTrack, MathUtil.loopMusic);
   }

   @Override
   public void hideNotify() {
      super.hideNotify();
      MathUtil.stopMusic();
   }

   @Override
   protected void pointerPressed(int x, int y) {
      // bottom corners act as soft keys, top corners as buttons, the rest as pointer
      if(x >= 0 && x <= getScreenWidth() && y >= 0 && y <= getScreenHeight()) {
         // Example on 240 by 320: a touch at (10, 310) is left of 40 and below 295, so it sends
         // key code 6. The bottom zones use strict bounds and the top zones inclusive ones.
         if(x < 40 && y > getScreenHeight() - 25) {
            this.keyPressed(6);
         } else if(x > getScreenWidth() - 40 && y > getScreenHeight() - 25) {
            this.keyPressed(7);
         } else if(x <= 40 && y <= 25) {
            leftPressed = true;
         } else if(x >= getScreenWidth() - 40 && y <= 25) {
            rightPressed = true;
         } else {
            pointerX = x;
            pointerY = y;
         }
      }

   }

   @Override
   protected void pointerReleased(int x, int y) {
      // Mirrors pointerPressed's zones. A release in the free area clears the pointer wherever it
      // was pressed.
      if(x >= 0 && x <= getScreenWidth() && y >= 0 && y <= getScreenHeight()) {
         if(x < 40 && y > getScreenHeight() - 25) {
            this.keyReleased(6);
         } else if(x > getScreenWidth() - 40 && y > getScreenHeight() - 25) {
            this.keyReleased(7);
         } else if(x <= 40 && y <= 25) {
            leftPressed = false;
         } else if(x >= getScreenWidth() - 40 && y <= 25) {
            rightPressed = false;
         } else {
            pointerX = -1;
            pointerY = -1;
         }
      }

   }

   static {
      // Initial height of 12 from the default range 0..11, used until resetMenuRange.
      menuItemHeight = menuMaxY - menuMinY + 1;
   }
}
