/*
 * Loads a level from a binary resource, keeps its tile map, sprites, keyframed cutscenes and
 * trigger bytecode, and runs it frame by frame. loadStage calls readData, then sets the view size,
 * then afterLoad, which binds sprites to their sheets and links the party. run then fires trigger
 * event 0 through prepare and event 1 through enterScene. It loops updateFrame and renderFrame
 * while running is true, and ends with event 2 and release. Scripts are read through one shared
 * cursor (activeCode, codePos) with readCode and readValue, which pushCode and popCode save and
 * restore across nested calls. The particle arrays and weather state are static, so every Stage
 * shares them.
 */
package unnamed;

import com.app.display.Graphics;
import com.app.display.Image;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Random;

import javax.microedition.enhance.MIDPHelper;

public class Stage {

  public static final byte WIPE_SPEED = 40;

  public static final byte SCROLL_STEP = 10;

  public static final int FLAG_NONE = 0;
  public static final int FLAG_SET = 1;
  public static final int MODE_NONE = 0;

  /**
   * High bit of a track's first short. stepTrack skips any track with it set, and syncSprites
   * clears it on every track of a script before that script plays.
   */
  public static final int SPRITE_END_FLAG = 0x8000;

  public static final int STEP_ONE = 1;

  public static final int STEP_FIVE = 5;

  public static final int KIND_0 = 0;
  public static final int KIND_1 = 1;
  public static final int KIND_2 = 2;
  public static final int KIND_3 = 3;

  public static final int COLOR_MAX = 255;

  public static final int LEVEL_THREE = 3;


  /**
   * Same value as the keyframe bit stepTrack tests to mark a sprite inactive. The three flags
   * below match its disable, mirror and flip bits.
   */
  public static final int FLAG_LAYER_A = 32768;

  public static final int FLAG_LAYER_B = 16384;

  public static final int FLAG_LAYER_C = 8192;
  public static final int FLAG_LAYER_D = 4096;

  public static final int LAYER_FOUR = 4;

  public static final int TWO = 2;

  public static final int ONE = 1;

  public static final int TWO_B = 2;

  /**
   * Length of every static particle array. drawSnow walks all 120 slots, while drawDust uses only
   * the first dustCount slots.
   */
  public static final short MAX_PARTICLES = 120;

  public static final short DEFAULT_TIMEOUT = 20;

  private static final int PARTICLE_LIMIT = MAX_PARTICLES;
  static final int TEN = 10;
  static final int THREE = 3;
  static final int TWENTY = 20;
  public static final int ACTION_ONE = 1;
  public static final int ACTION_TWO = 2;
  private static final int DIALOG_SPEED = 25;
  public static final int DIR_NONE = 0;
  public static final int DIR_UP = 1;
  public static final int DIR_DOWN = 2;
  public static final int TAB_0 = 0;
  public static final int TAB_1 = 1;
  public static final int TAB_2 = 2;
  public static final int TAB_3 = 3;
  public static final int TAB_4 = 4;
  public static final int TAB_5 = 5;
  public static final int SLOT_0 = 0;
  public static final int SLOT_1 = 1;
  public static final int SLOT_2 = 2;
  public static final int SLOT_3 = 3;
  public static final int SLOT_4 = 4;
  public static final int SLOT_5 = 5;
  public static final int PAGE_0 = 0;
  public static final int PAGE_1 = 1;
  public static final int PAGE_2 = 2;
  public static final int PAGE_3 = 3;

  private static final int[] priceTiers = {100, 200, 300, 500, 1000};

  private static final String[] elementNames = {"\u91d1\u65a7", "\u6728\u53c2", "\u6c34\u602a", "\u706b\u7cbe", "\u571f\u98ce"};

  private static final int[] elementCodes = {223, 251, 287, 317, 353};

  // labels for the seven stat deltas of the add-stats command
  private static final String[] statNames = {"\u6700\u5c0f\u653b\u51fb", "\u6700\u5927\u653b\u51fb", "\u751f\u547d",
      "\u7cbe\u6c14", "\u66b4\u51fb", "\u95ea\u907f", "\u9632\u5fa1"};

  public String name;

  /**
   * Set in afterLoad to tile width times column count. It keeps Integer.MAX_VALUE when the stage
   * has no tile map.
   */
  public int mapPixelWidth = Integer.MAX_VALUE;

  public int mapPixelHeight = Integer.MAX_VALUE;

  /**
   * Read by script operand id 0 through resolveOperand.
   */
  public int counter = 0;

  /**
   * The loop in run keeps going only while this is true; once it turns false, run fires the exit
   * trigger and releases the stage.
   */
  public boolean running = true;

  public Sprite[] sceneSprites = new Sprite[4];

  /**
   * Height in pixels of the black bars drawFade paints at the top and bottom edges. Zero means no
   * bars. fadeIn grows it to a sixth of viewHeight, and showTitleCard grows it until the bars meet
   * the card image.
   */
  private int fadeOffset = 0;

  /**
   * Countdown shared by the location banner and overlayText in drawOverlay. Whichever one is
   * showing decrements it each frame, and it is reset to 20 when that one closes.
   */
  public int messageTimer = TWENTY;

  public boolean showMessage = false;

  public String address = "地址不详";

  public boolean showOverlay = false;

  public String overlayText = null;

  private boolean effectsActive = false;

  private static int weatherType;

  private static int weatherTimer;

  /**
   * Bit 0 fills the view black, bit 1 draws dust and bit 2 draws snow, as tested in drawEffects.
   * Opcodes 34 and 35 set and clear bit (1 << mode), and fadeBars toggles bit 0.
   */
  private int effectMask = 0;

  /**
   * Static and shared by snow and dust, so the two effects reuse the same slots. Each effect seeds
   * them once, guarded by its own ready flag.
   */
  private static int[] particleX = new int[MAX_PARTICLES];
  private static int[] particleY = new int[MAX_PARTICLES];
  private static int[] particleSize = new int[MAX_PARTICLES];
  private static int[] particleSpeed = new int[MAX_PARTICLES];
  private static byte[] particleKind = new byte[MAX_PARTICLES];

  /**
   * Pixels per frame the camera moves toward its target on each axis, used only when snapCamera is
   * true after the first frame.
   */
  public int scrollSpeed = 8;

  public int minCamX = 0;

  /**
   * Raised from Integer.MAX_VALUE in afterLoad to the map size minus the view size, never below
   * zero. setCamera clamps against these bounds.
   */
  public int maxCamX = Integer.MAX_VALUE;

  public int minCamY = 0;

  public int maxCamY = Integer.MAX_VALUE;

  /**
   * Forces updateCamera to jump straight to its target once, whatever snapCamera says, and is then
   * cleared.
   */
  public boolean firstFrame = true;

  /**
   * When false, updateCamera places the camera on its target every frame. When true, the camera
   * moves there by scrollSpeed per axis.
   */
  public boolean snapCamera = false;

  /**
   * Frame index into currentScript. runScript passes it to stepTracks and then increments it, once
   * per frame.
   */
  public int scriptStep = -1;

  public boolean scriptDone = true;

  /**
   * runBlock stops issuing commands as soon as this is true. Opcode 36 sets it, and runTriggers
   * clears it before each triggered block.
   */
  public boolean skipRest = true;

  /**
   * Saved code arrays for nested execution, eight levels deep and indexed by stackDepth. Each
   * entry pairs with the cursor at the same index in codePosStack.
   */
  public short[][] codeStack = new short[8][];

  public int[] codePosStack = new int[8];

  public byte stackDepth = 0;

  /**
   * Registers one to nine are read by operand ids 1 through 9 in resolveOperand.
   */
  public int register1 = -1;

  public int register2 = -1;

  public int register3 = -1;

  public int register4 = -1;

  public int register5 = -1;

  public int register6 = -1;

  public int register7 = -1;

  public int register8 = -1;

  public int register9 = -1;

  public TileMap tileMap;

  /**
   * One long per sprite sheet, read from the level data and handed to SpriteSheet.loadAll in
   * afterLoad.
   */
  public long[] layerCodes;

  /**
   * Each entry is the last tile layer drawn before one band of sprites in drawBackground. An empty
   * array draws all tile layers under a single sprite band.
   */
  public byte[] layerBreaks;

  /**
   * Strings indexed by script operands for titles, dialog bodies, prompts and paths.
   */
  public String[] textStrings;

  /**
   * Sprite sheets indexed by sprite typeId, and assigned to each sprite in afterLoad.
   */
  public SpriteSheet[] layers;

  /**
   * A negative id means the stage has no tile map, so afterLoad leaves tileMap null.
   */
  public int tileMapId;

  /**
   * Number of used slots in sprites. The arrays hold ten spare slots for addSprite, and grow by
   * ten when they fill.
   */
  public int spriteCount;

  public Sprite[] sprites;

  /**
   * Rebuilt by collectSprites each frame. It counts sprites that are both onScreen and enabled.
   */
  public int activeCount;

  public Sprite[] activeSprites;

  public int sortedCount;

  /**
   * The subset of activeSprites that is also active, kept sorted by posY ascending so lower
   * sprites draw later and appear in front.
   */
  public Sprite[] sortedSprites;

  /**
   * Indexed by script, then by track. Each track is a sprite index followed by five-short
   * keyframes: time, x, y, flag and animation bits, and an event marker.
   */
  public short[][][] scripts;

  public short[][] currentScript;

  /**
   * Command bytecode paired with each script by index. runScript starts its cursor at 1, and
   * keyframe events consume it in order.
   */
  public short[][] codeTable;

  /**
   * For each trigger, the event ids that fire it. triggerCodes holds the bytecode run in its
   * place, at the same index.
   */
  public byte[][] triggerZones;

  public short[][] triggerCodes;

  /**
   * Code array the interpreter currently reads. codePos is the index of the next short, and
   * readCode advances it by one.
   */
  public short[] activeCode;

  public int codePos;

  public int viewWidth;

  public int viewHeight;

  public int targetCamX;

  public int targetCamY;

  public int camX;

  public int camY;

  public Sprite focusSprite;

  /**
   * Focus held before the last setFocus call. runScript restores it when a cutscene ends.
   */
  public Sprite prevFocus;

  /**
   * The first party member found in sceneSprites when rebuildSpriteLinks runs. Opcode 6 can also
   * set it directly.
   */
  public Sprite heroSprite;

  public Sprite reserveSprite;

  /**
   * Parameters of the bobbing in waveOffset. waveGrowth of zero or more multiplies the amplitude
   * once per half cycle, and a negative value shrinks it by amplitude / -waveGrowth.
   */
  private static short waveAmplitude = 3;
  private static short wavePeriod = 6;
  private static short waveGrowth = 1;

  /**
   * Paints the wave image bottom-aligned, the scene image at the origin, and the title centred
   * over the scene with a vertical bob from waveOffset. Anchor 20 is Graphics TOP | LEFT.
   */
  private static void drawTitleScreen(Graphics g, Image sceneImage, Image waveImage, Image titleImage) {
    // Only the top 100 rows of the wave image are rippled. The y coordinate puts the image's
    // bottom edge at the bottom of the screen.
    drawWaveImage(g, waveImage,
      false, 1.0, 0, 0, waveImage.getWidth(), 100, 0,
        GameView.getScreenHeight() - waveImage.getHeight(), 20);
    GameView.drawRegionAnchored(sceneImage, 0, 0, sceneImage.getWidth(), sceneImage.getHeight(), GameView.flipBits(false, false),
      0, 0, 20);
    // Subtraction binds tighter than the shift, so x is (sceneWidth - titleWidth) / 2. y centres
    // the title on the screen, raises it by 20 pixels and adds the bob for the current frame.
    GameView.drawRegionAnchored(titleImage, 0, 0, titleImage.getWidth(), titleImage.getHeight(), GameView.flipBits(false, false),
        sceneImage.getWidth() - titleImage.getWidth() >> 1, (GameView.getScreenHeight() - titleImage.getHeight() >> 1) - 20 +
            waveOffset(GameMain.getFrameCount()), 20);
  }

  /**
   * Draws image one row at a time, shifting each source row vertically by a sine term that
   * changes with the frame count. The anchor bits follow Graphics: 8 RIGHT, 1 HCENTER, 0x20
   * BOTTOM, 2 VCENTER.
   */
  public static void drawWaveImage(Graphics g, Image image,
      boolean flip, double density, int offsetX, int offsetY,
      int width, int h, int x, int y, int anchor) {
    // Scales both the frequency and the depth of the ripple. For h = 100 it is 12.
    int outerStep = h >> 3;
    // Moves the drawing origin left by the full or half width for the RIGHT or HCENTER anchor
    // bits. The next line does the same vertically with the BOTTOM and VCENTER bits.
    int xOffset = -((anchor & 8) != 0 ? width : (anchor & 1) != 0 ? (width >> 1) : 0);
    int yOffset = -((anchor & 0x20) != 0 ? h : (anchor & 2) != 0 ? (h >> 1) : 0);

    g.setClip(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
    for (int i = 0; i < h; i++) {
      // Rows lower in the band ripple more, because the amplitude grows with (i + 20). With h =
      // 100, outerStep 12 and density 1, row 0 shifts at most about 2 pixels and row 99 about 14.
      int shift = (int)(((i + 20) * outerStep) * Math.sin((double)outerStep * (double)(h - i) / (i+1) + GameMain.getFrameCount()) / (h) * density);
      // Clamps the shift so the source row i + shift stays within 0 to h - 1. Row 3 with shift -5
      // becomes shift -3, which reads source row 0.
      if (i + shift < 0) {
        shift = -i;
      }
      else if (i + shift >= h) {
        shift = h - i-1;
      }
      // A one-pixel-high clip means each drawImage call paints only destination row i.
      g.setClip(x+xOffset, y+yOffset+ i, width, 1);
      if(flip) {
        // Positions the image so destination row i shows source row offsetY + h - 1 - i - shift,
        // which mirrors the band vertically.
        g.drawImage(image, x+xOffset-offsetX,
          shift+y+yOffset-offsetY-h + 1 + (i<<1), 20);
      }
      else {
        // Unflipped, destination row i shows source row offsetY + i + shift.
        g.drawImage(image, x+xOffset - offsetX,
          y+yOffset-offsetY - shift, 20);
      }
    }

    // Restores the full-screen clip so later drawing is not confined to the last row.
    g.setClip(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
  }

  private static int waveOffset(int frame) {
    // With wavePeriod 6, each half cycle is 12 frames. The amplitude is scaled once per completed
    // half cycle since frame zero.
    int halfCycles = frame / (wavePeriod * 2);
    int amplitude = waveAmplitude;

    for (int i = 0; i < halfCycles; i++) {
      if (waveGrowth >= 0) {
        amplitude *= waveGrowth;
      }
      else {
        amplitude -= (amplitude / -waveGrowth);
      }
    }

    // A triangle wave over 4 * wavePeriod frames, or 24 by default. It rises from 0 to the
    // amplitude, falls back to 0, drops to minus the amplitude, and returns. For frame 9, phase 1
    // and dist 3 give 3 - 3*3/6 = 2.
    frame %= (wavePeriod * 4);
    int phase = frame / wavePeriod;
    int dist = frame % wavePeriod;
    int result;

    switch (phase) {
      case 0:
        result = amplitude * dist / wavePeriod;
        break;

      case 1:
        result = amplitude - amplitude * dist / wavePeriod;
        break;

      case 2:
        result = 0 - amplitude * dist / wavePeriod;
        break;

      case 3:
        result = amplitude * dist / wavePeriod - amplitude;
        break;

      // Reached only when the frame count is negative, because % then yields a negative phase.
      default:
        result = 0;
        break;
    }

    return result;
  }

  /**
   * Takes alpha as a percentage. Values outside 0 to 100 are clamped, so 150 acts as fully opaque.
   */
  public static void applyAlpha(int[] pixels, int alpha) {
    if (alpha > 100) {
      alpha = 100;
    } else if (alpha < 0) {
      alpha = 0;
    }
    // 将alpha值转换为字节（0-255）
    int byteAlpha = (alpha * 255 / 100) & 0xFF;

    // 创建掩码，将alpha通道设置为byteAlpha
    int alphaMask = (byteAlpha << 24) | 0xFFFFFF;

    // Forcing the top byte to FF before masking makes the result exactly byteAlpha, whatever the
    // old alpha was. At 50 percent every pixel ends up with alpha 127 and its RGB bits unchanged.
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] |= 0xFF000000; // 设置alpha值为不透明（0xFF）
      pixels[i] &= alphaMask; // 应用alpha掩码
    }
  }

  /**
   * Plays the intro: it fades the current battle frame to black, fades the title screen in from
   * black, then waits on the animated title until key bit 8192 is pressed.
   */
  public static void playIntro() {
    Image sceneImage = MathUtil.loadImage("/cg1.png");
    Image waveImage = MathUtil.loadImage("/cg2.png");
    Image titleImage = MathUtil.loadImage("/cg3.png");

    // One 30 x 40 pixel buffer, reused for every overlay tile. Its RGB bits stay zero, so each
    // tile is black with its own opacity.
    int[] titlePixels = new int[1200];
    Image[] images = new Image[40];

    // Each image is built before the buffer's alpha is raised, so images[i] carries (i - 1) * 3
    // percent. From images[35] on, the percentage passes 100 and clamps to fully opaque.
    // images[10], for example, gets 27 percent, which is byte alpha 68.
    for (int i = 0; i < images.length; i++) {
      images[i] = MathUtil.createImage(titlePixels, 30, 40, true);
      applyAlpha(titlePixels, i * 3);
    }

    // Every third overlay over the battle frame: 14 frames of rising darkness. Each inner loop
    // runs once, so each step is one frame.
    for (int i = 0; i < images.length; i+=3) {
      for (int frames = 1; frames > 0; frames--) {
        Graphics g = GameMain.beginFrame();
        GameMain.battle.renderFrame(g);
        Ui.drawTiledImage(g, images[i], 0, 0,
            GameView.getScreenWidth(), GameView.getScreenHeight());
        GameMain.endFrame();
      }
    }

    // All 40 overlays in reverse, so the title screen emerges from fully black to clear.
    for (int i = images.length - 1; i >= 0; i--) {
      for (int frames = 1; frames > 0; frames--) {
        Graphics g = GameMain.beginFrame();
        drawTitleScreen(g, sceneImage, waveImage, titleImage);
        Ui.drawTiledImage(g, images[i], 0, 0,
            GameView.getScreenWidth(), GameView.getScreenHeight());
        GameMain.endFrame();
      }
    }

    boolean titleScreen = true;

    // endFrame runs in the update clause, so each pass is one frame. After 21 frames frames is
    // negative, and the cancel icon appears at the bottom-right corner (anchor 40 is BOTTOM |
    // RIGHT). Only then is the key checked.
    for (int frames = TWENTY; titleScreen; GameMain.endFrame(), frames--) {
      Graphics g = GameMain.beginFrame();

      drawTitleScreen(g, sceneImage, waveImage, titleImage);

      if (frames < 0) {
        GameView.drawRegionAnchored(Ui.cancelIcon, 0, 0, Ui.cancelIcon.getWidth(), Ui.cancelIcon.getHeight(),
           GameView.flipBits(false, false), GameView.getScreenWidth(), GameView.getScreenHeight(), 40);

        if (GameView.isPressed(8192)) {
          titleScreen = false;
        }
      }
    }
  }

  /**
   * Loads resource "/s" plus levelId, for example "/s3". Any Throwable during loading is
   * swallowed, so the returned Stage may be only partly filled.
   */
  public static Stage loadStage(int levelId, int mapWidth, int mapHeight) {
    GameMain.drawTip(15);
    Stage stage = new Stage();

    try
    {
      String path = "/s" + levelId;
      DataInputStream in = new DataInputStream(MIDPHelper.getResourceAsStream(path.getClass(), path));

      GameMain.drawTip(20);
      stage.readData(in);
      // The view size is stored after readData and before afterLoad, because afterLoad needs it
      // for TileMap.load and the camera bounds.
      stage.viewWidth = mapWidth;
      stage.viewHeight = mapHeight;
      in.close();
      stage.afterLoad();
    }
    catch (Throwable e)
    {
    }

    return stage;
  }

  /**
   * Makes the sprite visible and moves it to (col, row), keeping its old position in prevX and
   * prevY. For the hero with a direction below 8, it also resets Sprite.mode, resets facing to 1
   * and relinks the following party.
   */
  public void placeSprite(Sprite sprite, int direction, int col, int row) {
    if (sprite != null) {
      sprite.enabled = true;
      sprite.active = true;
      sprite.onScreen = true;
      sprite.setAnimState(direction, true);
      sprite.prevX = sprite.posX;
      sprite.prevY = sprite.posY;
      sprite.posX = col;
      sprite.posY = row;

      if (sprite == heroSprite && direction < 8) {
        Sprite.mode = MODE_NONE;
        sprite.facing = 1;
        sprite.chooseDirection();
        rebuildSpriteLinks();
      }
    }
  }

  /**
   * Reads the level in a fixed order: name, tile map id, sheet codes, layer breaks, strings,
   * sprites, script tracks, code table and triggers. The reads must match the resource layout
   * exactly, because nothing in the stream marks where a section starts.
   */
  public void readData(DataInputStream in) throws IOException {
    name = in.readUTF();
    tileMapId = in.readShort();

    // Counts read with readByte are signed, so they cover 0 to 127 entries.
    int layerCodesLen = in.readByte();
    layerCodes = new long[layerCodesLen];
    for (int i = 0; i < layerCodesLen; i++) {
      layerCodes[i] = in.readLong();
    }

    GameMain.drawTip(25);

    int layersLen = in.readByte();
    layerBreaks = new byte[layersLen];
    for (int i = 0; i < layersLen; i++) {
      layerBreaks[i] = in.readByte();
    }

    GameMain.drawTip(30);

    int textsLen = in.readShort();
    textStrings = new String[textsLen];
    for (int i = 0; i < textsLen; i++) {
      textStrings[i] = in.readUTF();
    }

    GameMain.drawTip(35);

    spriteCount = in.readShort();
    // Ten spare slots let addSprite append copies before the arrays must grow.
    sprites = new Sprite[spriteCount + 10];
    activeSprites = new Sprite[spriteCount + 10];
    sortedSprites = new Sprite[spriteCount + 10];

    for (int i = 0; i < spriteCount; i++) {
      sprites[i] = new Sprite(this);
      sprites[i].load(in);
      // Remembers the sprite's own index. Opcodes 22 and 23 report it back to scripts.
      sprites[i].extraData = (short)i;
    }


    GameMain.drawTip(40);

    int scriptsLen = in.readShort();
    scripts = new short[scriptsLen][][];
    for (int i = 0; i < scriptsLen; i++) {
      int rowsLen = in.readByte();
      scripts[i] = new short[rowsLen][];
      for (int j = 0; j < rowsLen; j++) {
        // The stored length is in bytes, so halving it gives the number of shorts: 10 gives 5.
        int colsLen = in.readShort()>>1;
        scripts[i][j] = new short[colsLen];
        for (int k = 0; k < colsLen; k++) {
          scripts[i][j][k] = in.readShort();
        }
      }
    }

    // One code block per script, read in the same order, so scripts[i] and codeTable[i] belong
    // together.
    codeTable = new short[scriptsLen][];
    for (int i = 0; i < scriptsLen; i++) {
      int colsLen = in.readShort()>>1;
      codeTable[i] = new short[colsLen];
      for (int j = 0; j < colsLen; j++) {
        codeTable[i][j] = in.readShort();
      }
    }

    GameMain.drawTip(45);

    // triggers
    int triggersLen = in.readShort();
    triggerZones = new byte[triggersLen][];
    triggerCodes = new short[triggersLen][];
    for (int i = 0; i < triggersLen; i++) {
      int triggersZonesLen = in.readByte();
      triggerZones[i] = new byte[triggersZonesLen];
      for (int j = 0; j < triggersZonesLen; j++) {
        triggerZones[i][j] = in.readByte();
      }
      int triggerCodesLen = in.readShort()>>1;
      triggerCodes[i] = new short[triggerCodesLen];
      for (int j = 0; j < triggerCodesLen; j++) {
        triggerCodes[i][j] = in.readShort();
      }
    }

    GameMain.drawTip(55);
  }

  /**
   * Shows a paged dialog two lines at a time over the running scene. Each page's box colour steps
   * up a three-entry ramp. A press steps it back down, and the next page begins when the step
   * passes below zero. The call returns once every line has been paged.
   */
  public void showDialog(String title, int portrait, int direction, String body, boolean flipped) {
    int offset = 0;
    // Splits the body at '|' and wraps it to the screen width minus 14 pixels of margin on each
    // side.
    String[] lines = MathUtil.splitText(body, '|', (GameView.getScreenWidth()-14-14));
    String[] displayText = new String[TWO];

    // for label color
    int[] dialogBgColors = MathUtil.createColorArray(THREE, bgColor, 5913117);
    dialogBgColors[2] = 5913117;
    for (int i = 0; i < TWO; i++) {
      if (i + offset >= lines.length) {
        displayText[i] = "";
      }
      else {
        displayText[i] = lines[i + offset];
      }
    }

    int charCount = 0;
    int speed = -1;
    boolean active = true;

    while (active) {
      Graphics g = GameMain.beginFrame();
      // An action key or pointer switches to counting down. While waiting, charCount keeps rising
      // and is held at 2 by the clamp.
      if (GameView.isActionPressed() || GameView.hasPointer()) {
        speed = 1;
      }

      if (speed < 0) {
        charCount++;
      }
      else {
        charCount--;
        // The page turns only after the ramp has stepped back below zero. With five lines the
        // offsets go 0, 2 and 4, and the dialog ends when the offset reaches 6.
        if (charCount < 0) {
          speed = -1;
          offset += TWO;
          charCount = 0;
          for (int i = 0; i < TWO; i++) {
            if (i + offset >= lines.length) {
              displayText[i] = "";
            }
            else {
              displayText[i] = lines[i + offset];
            }
          }

          if (offset >= lines.length) {
            active = false;
            speed = -1;
            charCount = 0;
          }
        }
      }

      charCount = MathUtil.clamp(charCount, 0, dialogBgColors.length - 1);

      updateSprites();
      renderFrame(g);

      if (portrait != -1) {
        int portraitSize = 30;

        if (direction == -1) {
          direction = DIR_NONE;
        }

        // Three specific titles always draw the portrait mirrored, whatever the caller passed in.
        if (title != null && ("林云枫".equals(title) || "沧月".equals(title) || "剑无尘".equals(title))) {
          flipped = true;
        }

        // The portrait comes from sprites[portrait] unless the title is one of five names. Those
        // use the first disabled-or-enabled sprite of type 38, 40, 39, 41 or 44, searched from the
        // end of the array.
        Sprite speaker = sprites[portrait];
        if (title.equals("陆云")) {
          speaker = findSprite(ACTION_TWO * 19, false);
        }
        else if (title.equals("张傲雪")) {
          speaker = findSprite(40, false);
        }
        else if (title.equals("林云枫")) {
          speaker = findSprite(39, false);
        }
        else if (title.equals("沧月")) {
          speaker = findSprite(41, false);
        }
        else if (title.equals("剑无尘")) {
          speaker = findSprite(44, false);
        }

        speaker.mirrored = flipped;
        // The portrait sits at x 106 when mirrored, and otherwise at screen width minus 106. It
        // always sits 87 pixels above the bottom of the view.
        int portraitX = speaker.mirrored ? 106 : GameView.getScreenWidth() - 136 + portraitSize;
        int portraitY = viewHeight - 57 - portraitSize;
        speaker.sprite.draw(GameView.getGraphics(), portraitX, portraitY, speaker.mirrored,
            speaker.flipped, direction);
      }

      Ui.drawInfoPanel(g, title, displayText, dialogBgColors[charCount], flipped);
      GameMain.endFrame();
    }
  }

  /**
   * Plays cutscene scriptIndex to its end. Each frame advances every track and renders, while
   * keyframe events run commands from the matching codeTable entry. The caller's code cursor is
   * saved before the scene and restored after it.
   */
  public void runScript(boolean withTransition, int scriptIndex) {
    Sprite.mode = MODE_NONE;
    currentScript = scripts[scriptIndex];
    scriptStep = 0;
    scriptDone = false;
    // Copies each sprite's current position into its track's first keyframe and focuses the camera
    // on the first track's sprite. setFocus keeps the previous focus in prevFocus for the restore
    // at the end.
    syncSprites(currentScript);

    pushCode();
    activeCode = codeTable[scriptIndex];
    // The code cursor starts at 1, past the block's first short, where the first keyframe event is
    // read.
    codePos = STEP_ONE;

    if (withTransition) {
      fadeIn();
    }

    // Sprites with flag 0x1000 are hidden for the length of the scene and shown again afterwards.
    setSpritesVisible(false);

    while (!scriptDone) {
      GameMain.beginFrame();
      stepTracks(currentScript, scriptStep++);
      updateSprites();
      renderFrame(GameView.getGraphics());
      GameMain.endFrame();
    }

    setSpritesVisible(true);

    if (withTransition) {
      fadeOut();
    }

    popCode();
    if (heroSprite != null) {
      heroSprite.variant = 0;
      heroSprite.chooseDirection();
    }

    rebuildSpriteLinks();
    // Returns the focus to what prevFocus holds, which is the focus before the scene unless a
    // command in the scene called setFocus.
    setFocus(prevFocus);
    GameView.finishKeys();
  }

  /**
   * Sets one sprite's flags, animation and position for frame time from its keyframes. A keyframe
   * whose event short is above -1 runs the next command in activeCode on the exact frame it
   * starts. Only the first track, where hasEvent is true, can end the script.
   */
  public void stepTrack(short[] track, int time, boolean hasEvent) {
    if ((track[0] & SPRITE_END_FLAG) == FLAG_NONE) {
      Sprite sprite = sprites[track[0]];
      int segment = -1;
      int targetSegment = -1;

      // segment is the last keyframe with a start time at or before time. targetSegment is the
      // first keyframe that starts later, or -1 when none does.
      for (int i = 1; i < track.length; i += 5) {
        if (time < track[i]) {
          targetSegment = i;
          break;
        }

        segment = i;
      }

      if ((track[segment + 3] & 16384) != 0) {
        sprite.enabled = false;
      }

      if ((track[segment + 3] & 32768) != 0) {
        sprite.active = false;
      } else {
        sprite.active = true;
        sprite.onScreen = true;
      }

      if ((track[segment + 3] & 8192) != 0) {
        sprite.mirrored = true;
      } else {
        sprite.mirrored = false;
      }

      if ((track[segment + 3] & 4096) != 0) {
        sprite.flipped = true;
      } else {
        sprite.flipped = false;
      }

      int x = sprite.posX;
      int y = sprite.posY;

      if (targetSegment > 0) {
        // Moves by the remaining distance divided by the frames left, so the sprite lands on the
        // keyframe exactly at its time. From x 0 toward 30 due at time 10, at time 7 it moves 10,
        // then 10, then 10.
        x += (track[targetSegment + ACTION_ONE] - x) / (track[targetSegment + 0] - time);
        y += (track[targetSegment + ACTION_TWO] - y) / (track[targetSegment + 0] - time);
      }

      // The low byte of the flag short picks the animation, played from the frame the current
      // keyframe began.
      sprite.setAnimation(track[segment + 3] & 0xff, time - track[segment + 0]);
      sprite.posX = x;
      sprite.posY = y;

      if ((track[segment + 4] > -1) && (time == track[segment + 0])) {
        // Each event is stored as two shorts; only the second, the opcode, is used. Events consume
        // activeCode in firing order across all tracks.
        short unused = activeCode[codePos++];
        runCommand(activeCode[codePos++]);
      }

      if (hasEvent) {
        // Running past the last keyframe of the first track ends the script. Keyframes one frame
        // apart mark the tile map dirty.
        if (targetSegment < 0) {
          scriptDone = true;
        }
        else if (track[targetSegment + 0] - track[segment + 0] <= 1) {
          tileMap.dirty = true;
        }
      }
    }
  }

  public void syncSprites(short[][] tracks) {
    for (int i = 0; i < tracks.length; i++) {
      // SPRITE_END_FLAG ^ 0xFFFF is 0x7FFF, so this clears the skip bit in the stored script
      // itself.
      tracks[i][0] &= (SPRITE_END_FLAG ^ 0xFFFF);
      Sprite sprite = sprites[tracks[i][0]];
      if (i == 0) {
        setFocus(sprite);
      }
      
      // Indices 2 and 3 are the x and y of the first keyframe, so every track starts from where
      // its sprite already stands.
      tracks[i][2] = (short)sprite.posX;
      tracks[i][3] = (short)sprite.posY;

      // Party members are reset to facing 1 before the scene.
      if ((sprite.flags & Sprite.FLAG_PARTY) != 0) {
        sprite.facing = 1;
        sprite.chooseDirection();
      }
    }
  }

  public void stepTracks(short[][] tracks, int time) {
    // Advances the tile animation once per frame, before any track moves.
    if (tileMap != null) {
      tileMap.advanceFrame();
    }

    for (int i = 0; i < tracks.length; i++) {
      stepTrack(tracks[i], time, i == 0);
    }
  }

  /**
   * Runs a blocking battle against enemy group enemyGroupId, switching music and UI images around
   * it. Returns false only when battleResult is 1.
   */
  public boolean startBattle(int enemyGroupId, boolean canRetreat, boolean canSurround) {
    boolean notLost = false;
    flashScreen(5, 0);

    GameMain.drawTip(0);
    MathUtil.playMusic(ACTION_TWO, true);
    Ui.loadImages();
    GameMain.drawTip(30);

    EnemyTeam team = new EnemyTeam(enemyGroupId);

    Monster[] enemyTypes = GameMain.loadMonsters(MathUtil.cloneShorts(team.activeIds, true));

    GameMain.drawTip(45);
    for (int i = 0; i < team.activeIds.length; i++) {
      // Each enemy slot gets a clone of the loaded monster type with the same id.
      team.units[i] = (Monster)enemyTypes[team.activeIds[i]].clone();
    }

    GameMain.drawTip(50);
    BattleScene.canRetreat = canRetreat;
    BattleScene.canSurround = canSurround;
    BattleScene battle = new BattleScene(GameView.getInstance(), team);

    GameMain.drawTip(60);
    try
    {
      // A failure while loading battle assets is ignored, and the battle still runs.
      battle.loadBattleAssets();
    }
    catch (Throwable e)
    {
    }

    GameMain.drawTip(100);
    battle.runBattle();

    int result = battle.battleResult;
    // Clears the static battle state so the next battle starts empty.
    BattleScene.instance = null;
    BattleScene.currentSkill = null;
    BattleScene.nextSkill = null;

    Ui.releaseImages();
    MathUtil.playMusic(0, true);

    notLost = result != ACTION_ONE;
    return notLost;
  }

  /**
   * Calls prepare on the tile map and loads every sprite sheet image. Any error is swallowed, so a
   * failed load leaves some images unloaded.
   */
  public void pause() {
    try {
      if (tileMap != null) {
        tileMap.prepare();
      }

      for (int i = 0; i < layers.length; i++) {
        if (layers[i] != null) {
          layers[i].loadImage();
        }
      }
    } catch (Throwable e) {
    }
  }

  /**
   * Releases the tile map buffers and unloads every sheet image, the reverse of pause.
   */
  public void resume() {
    if (tileMap != null) {
      tileMap.releaseBuffers();
    }

    for (int i = 0; i < layers.length; i++) {
      if (layers[i] != null) {
        layers[i].unloadImage();
      }
    }
  }

  /**
   * Decodes an operand pair. Kind 0 is the literal value, kind 1 goes through resolveOperand, and
   * kind 2 reads progressFlags. So (2, 15) yields progressFlags[15], (1, 24) the screen width and
   * (0, 7) just 7.
   */
  public int resolveValue(int kind, int value) {
    switch (kind) {
      case KIND_1:
        // register or special value
        value = resolveOperand(value);
        break;

      case KIND_2:
        // general register
        value = GameMain.progressFlags[value];
        break;

      default:
        break;
    }

    return value;
  }

  /**
   * Restarts the sprite's current animation and plays it at the centre of a black view until it
   * finishes, then flashes seven frames in the colour for style.
   */
  public void centerOnSprite(int spriteIndex, int style) {
    int centerX = viewWidth / 2;
    int centerY = viewHeight / 2;
    sprites[spriteIndex].setAnimState(sprites[spriteIndex].animIndex, true);

    while (!sprites[spriteIndex].finished) {
      Graphics g = GameMain.beginFrame();
      g.setColor(0);
      g.fillRect(0, 0, viewWidth, viewHeight);
      sprites[spriteIndex].sprite.draw(g, centerX, centerY,
          sprites[spriteIndex].mirrored, sprites[spriteIndex].flipped,
          sprites[spriteIndex].tileFrame);
      sprites[spriteIndex].advanceFrame();
      GameMain.endFrame();
    }

    flashScreen(7, style);
  }

  /**
   * Even frames are black and odd frames use getColor(style), so five frames show black, colour,
   * black, colour, black.
   */
  public void flashScreen(int frames, int style) {
    for (int i = 0; i < frames; i++) {
      Graphics g = GameMain.beginFrame();
      g.setColor((i & 1) == 0 ? 0 : getColor(style));
      g.fillRect(0, 0, viewWidth, viewHeight);
      drawFade(g);
      GameMain.endFrame();
    }
  }

  /**
   * Reuses a disabled sprite of the same typeId when one exists. Otherwise a copy is appended,
   * growing the sprite arrays by ten when full.
   */
  public Sprite addSprite(Sprite src, int direction, int col, int row) {
    // Reuses a disabled sprite of the same type before copying, so repeated spawns do not always
    // grow the array.
    Sprite newSprite = findSprite(src.typeId, true);
    if (newSprite == null) {
      newSprite = src.copy();
      if (sprites.length == spriteCount) {
        Sprite[] newSprites = new Sprite[spriteCount + 10];
        System.arraycopy(sprites, 0, newSprites, 0, sprites.length);
        sprites = null;
        sprites = newSprites;
        // The active and sorted arrays are recreated empty at the new size, since collectSprites
        // refills them every frame.
        activeSprites = new Sprite[sprites.length];
        sortedSprites = new Sprite[sprites.length];
      }
      // The new sprite's index, reported to scripts by opcodes 22 and 23.
      newSprite.extraData = (short)spriteCount;
      sprites[spriteCount] = newSprite;
      spriteCount++;
    }

    placeSprite(newSprite, direction, col, row);
    return newSprite;
  }

  /**
   * Disposes of sprites and tile data and drops every reference the stage holds, advancing the
   * loading tip between groups. After release the stage cannot render again.
   */
  public void release() {
    if (tileMap != null) {
      tileMap.release();
      tileMap = null;
    }

    layerCodes = null;
    layerBreaks = null;

    GameMain.drawTip(0);
    if (textStrings != null) {
      for (int i = 0; i < textStrings.length; i++) {
        textStrings[i] = null;
      }
      textStrings = null;
    }

    if (layers != null) {
      for (int i = 0; i < layers.length; i++) {
        if (layers[i] != null) {
          layers[i].release();
        }

        layers[i] = null;
      }
      layers = null;
    }

    GameMain.drawTip(2);
    if (sprites != null) {
      for (int i = 0; i < sprites.length; i++) {
        if (sprites[i] != null) {
          sprites[i].dispose();
        }

        sprites[i] = null;
      }
      sprites = null;
    }

    if (activeSprites != null) {
      for (int i = 0; i < activeSprites.length; i++) {
        if (activeSprites[i] != null) {
          activeSprites[i].dispose();
        }

        activeSprites[i] = null;
      }
      activeSprites = null;
    }

    if (sortedSprites != null) {
      for (int i = 0; i < sortedSprites.length; i++) {
        if (sortedSprites[i] != null) {
          sortedSprites[i].dispose();
        }

        sortedSprites[i] = null;
      }
      sortedSprites = null;
    }

    GameMain.drawTip(6);

    if (scripts != null) {
      for (int i = 0; i < scripts.length; i++) {
        if (scripts[i] != null) {
          for (int j = 0; j < scripts[i].length; j++) {
            scripts[i][j] = null;
          }
          scripts[i] = null;
        }
      }
      scripts = null;
    }

    if (currentScript != null) {
      for (int i = 0; i < currentScript.length; i++) {
        currentScript[i] = null;
      }
      currentScript = null;
    }

    if (codeTable != null) {
      for (int i = 0; i < codeTable.length; i++) {
        codeTable[i] = null;
      }
    }

    GameMain.drawTip(10);

    if (triggerZones != null) {
      for (int i = 0; i < triggerZones.length; i++) {
        triggerZones[i] = null;
      }
      triggerZones = null;
    }

    if (triggerCodes != null) {
      for (int i = 0; i < triggerCodes.length; i++) {
        triggerCodes[i] = null;
      }
      triggerCodes = null;
    }

    activeCode = null;

    if (codeStack != null) {
      for (int i = 0; i < codeStack.length; i++) {
        codeStack[i] = null;
      }
      codeStack = null;
    }

    codePosStack = null;

    GameMain.drawTip(14);
    heroSprite = null;

    for (int i = 0; i < sceneSprites.length; i++) {
      sceneSprites[i] = null;
    }
    sceneSprites = null;
  }

  /**
   * Starting colour of the dialog colour ramp in showDialog.
   */
  public static int bgColor = 14855029;

  /**
   * Sweeps a black edge with two thin trailing stripes across the view in steps of 25 pixels, one
   * frame every 60 ms. Only direction 0 animates. With close true, the edge retreats from the
   * right and clears effect bit 0. Otherwise it advances from the left, and bit 0 is set
   * afterwards to keep the view black.
   */
  public void fadeBars(boolean close, int direction) {
    Graphics g = GameView.getGraphics();

    if (direction == MODE_NONE) {
      int step = 25;
      int midX = viewWidth + step;
      int x;

      if (close) {
        effectMask &= ~1;
        x = midX;
      } else {
        x = 0;
      }

      // Runs until x leaves the range -25 to viewWidth + 25, so the stripes clear the screen edge
      // fully.
      while (x >= -step && x <= midX) {
        renderFrame(g);

        // draw bars
        g.setColor(0);
        g.fillRect(0, 0, x, GameView.getScreenHeight());
        // Two stripes behind the edge: 18 pixels wide at x + 6, and 8 pixels wide at x + 40.
        g.fillRect(x + 6, 0, 18, GameView.getScreenHeight());
        g.fillRect(x + 6 + 18 + 16, 0, 8, GameView.getScreenHeight());

        if (close) {
          x -= step;
        } else {
          x += step;
        }

        drawFade(g);
        GameView.flush();
        GameMain.sleepMillis(3 * 4 * 5);
      }

      if (!close) {
        effectsActive = true;
        effectMask |= 1;
      }
    }
  }

  /**
   * Draws the y-sorted sprites whose facing value equals layer, using facing as the band number
   * chosen in drawBackground.
   */
  public void drawLayerSprites(Graphics g, int layer) {
    for (int i = 0; i < sortedCount; i++) {
      Sprite sprite = sortedSprites[i];
      if (sprite != null && sprite.facing == layer) {
        sprite.draw(g, camX, camY);
      }
    }
  }

  public void setFocus(Sprite sprite) {
    prevFocus = focusSprite;
    focusSprite = sprite;
  }

  /**
   * Shows a card image. First the fade bars grow by 2 pixels per frame over white until they meet
   * the image. After a 40-frame delay the text is uncovered one pixel row per frame. Input ends
   * the card only once the reveal has passed the bottom of the view.
   */
  public void showTitleCard(String imagePath, String message) {
    int step = 2;
    String[] lines = MathUtil.splitText(message, '|', viewWidth - 10 - 10);
    Image image = MathUtil.loadImage(imagePath);
    Image cursor = MathUtil.loadImage("/dian.png");

    flashScreen(5, 0);
    fadeOffset = 0;

    int midX = image.getHeight();
    // The bar height at which the top and bottom bars touch a vertically centred image: half the
    // view height not covered by it.
    int offscreenX = ((viewHeight - midX) / ACTION_TWO);
    while (fadeOffset < offscreenX) {
      fadeOffset += step;
      if (fadeOffset > offscreenX) {
        fadeOffset = offscreenX;
      }

      GameView.getGraphics().setColor(16777215);
      GameView.getGraphics().fillRect(0, 0, viewWidth, viewHeight);
      drawFade(GameView.getGraphics());
      GameView.flush();
      GameMain.sleepMillis(3 * 4 * 5);
    }

    boolean done = false;
    int scrollStep = GameView.getMenuItemHeight() + step;
    int textCenterX = viewWidth / 2;
    // Centres the block of lines vertically. Each line takes the menu item height plus 2 pixels.
    int textStartY = (viewHeight - lines.length * scrollStep) / 2;
    Ui.enterScene(this, 1);
    int frames = -TWENTY * ACTION_TWO;
    int y = textStartY;

    while (!done) {
      GameView.updateKeys();

      GameView.getGraphics().setColor(0);
      GameView.getGraphics().fillRect(0, 0, viewWidth, viewHeight);
      GameView.getGraphics().drawImage(image, viewWidth / 2, viewHeight / 2, 3);
      drawFade(GameView.getGraphics());
      // The clip height y grows by one each frame, so the text appears top-down from textStartY.
      GameView.saveAndSetClip(GameView.getGraphics(), 0, 0, viewWidth, y);

      if (frames >= 0) {
        for (int i = 0; i < lines.length; i++) {
          // Anchor 17 is TOP | HCENTER, centring each line on textCenterX.
          MathUtil.drawText(GameView.getGraphics(), lines[i], textCenterX, i * scrollStep + textStartY, 0, 52479, 17);
        }
        y++;
      }
      else {
        frames++;
      }

      GameView.restoreClip(GameView.getGraphics());
      Ui.drawWeatherParticles(1, cursor);

      if (GameView.isAnyPressed() && y > viewHeight) {
        fadeOffset = 0;
        done = true;
        image = null;
      }

      GameView.finishKeys();
      GameView.flush();
      GameMain.sleepMillis(3 * 4 * 5);
    }
  }

  /**
   * Applies visible only to sprites carrying flag 0x1000, the same set opcode 66 hides.
   */
  public void setSpritesVisible(boolean visible) {
    for (int i = 0; i < spriteCount; i++) {
      if ((sprites[i].flags & 0x1000) != 0) {
        sprites[i].enabled = visible;
      }
    }
  }

  /**
   * Runs the code of every trigger listing event. A trigger that lists the event twice runs twice.
   * The caller's cursor is saved and restored around each run, so triggers can fire from inside
   * other code.
   */
  public void runTriggers(int event) {
    if (triggerZones != null) {
      for (int i = 0; i < triggerZones.length; i++) {
        for (int j = 0; j < triggerZones[i].length; j++) {
          if (event == triggerZones[i][j]) {
            pushCode();
            activeCode = triggerCodes[i];
            // Trigger code starts with its condition at index 0, unlike cutscene code, which
            // starts at 1.
            codePos = 0;
            skipRest = false;
            runBlock();
            popCode();
          }
        }
      }
    }
  }

  /**
   * Maps operand ids to live values: 0 the counter, 1 to 9 the registers, 10 to 23 key states, 24
   * and 25 the screen size, 26 to 29 zero. Any other id is returned unchanged, so it reads as a
   * literal.
   */
  public int resolveOperand(int operandId) {
    int result;
    switch (operandId) {
      case 0:
      	// 0 for the 1st special register
        result = counter;
        break;

      case 1:
      	// 1 for the 2nd special register
        result = register1;
        break;

      case 2:
      	// 2 for the 3rd special register
        result = register2;
        break;

      case 3:
      	// 3 for the 4th special register
        result = register3;
        break;

      case 4:
      	// 4 for the 5th special register
        result = register4;
        break;

      case 5:
      	// 5 for the 6th special register
        result = register5;
        break;

      case 6:
      	// 6 for the 7th special register
        result = register6;
        break;

      case 7:
      	// 7 for the 8th special register
        result = register7;
        break;

      case 8:
      	// 8 for the 9th special register
        result = register8;
        break;

      case 9:
      	// for the 10th special register
        result = register9;
        break;

      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
        // key state, one bit per operand
        if (GameView.isPressed(1 << (operandId - 10))) {
          result = ACTION_ONE;
        }
        else {
          result = SLOT_0;
        }
        break;

      case 24:
         // view screen width
        result = GameView.getScreenWidth();
        break;

      case 25:
         // view screen height
        result = GameView.getScreenHeight();
        break;

      case 26:
        result = 0;
        break;

      case 27:
        result = 0;
        break;

      case 28:
        result = 0;
        break;

      case 29:
        result = 0;
        break;

      default:
        result = operandId;
        break;
    }

    return result;
  }

  /**
   * Moves the cursor over count shorts without reading them.
   */
  public void skipCode(int count) {
    codePos += count;
  }

  /**
   * Executes one opcode, reading its operands from the current cursor. Each operand read with
   * readValue takes two shorts, a kind and a value. An opcode that ignores an operand must still
   * skip its shorts, or every later command is misread. Codes without a case read nothing.
   */
  public void runCommand(int opcode) {
    switch (opcode) {
      case 0: {
         // pause
          int pause = readValue();
          if (pause != 0) {
            GameMain.sleepMillis(pause);
          }
          break;
      }

      case 1: {
         // assign
          int kind = readCode();
          // The destination is a raw kind and index pair. Only kind 2, the progress flags, is
          // written; any other kind skips the two shorts of the value operand.
          int flag = readCode();

          if (kind == KIND_2) {
            // general register
            GameMain.progressFlags[flag] = readValue();
            break;
          }
          skipCode(TWO);
          break;
      }

      case 2: {
         // randomize
          int kind = readCode();
          int flag = readCode();

          if (kind == KIND_2) {
            GameMain.progressFlags[flag] = MathUtil.randomRange(readValue(), readValue());
            break;
          }
          // Skips both range operands, two shorts each, when the destination kind is not 2.
          skipCode(LAYER_FOUR);
          break;
      }

      case 3: {
         // calculate
          int kind = readCode();
          int flag = readCode();

          if (kind == KIND_2) {
            // The operator is an operand too, so left, operator and right take six shorts,
            // matching the skip below.
            GameMain.progressFlags[flag] = calcOp(readValue(), readValue(), readValue());
            break;
          }
          skipCode(6);
          break;
      }

      case 4: {
         // conditional
          readCode(); // skip kind
          // Layout: kind, condition, then-block and else-block. Each block is an unused short, a
          // command count, and per command a size short followed by the command. Exactly one block
          // runs, and the other is passed over with skipBlock.
          if (evalCondition()) {
            readCode(); // skip code
            int actionCount = readCode();
            for (int i = 0; i < actionCount; i++) {
              // The per-command size short is discarded, since running the command consumes its
              // own operands.
              readCode();
              runCommand(readCode());
            }

            skipBlock();
            break;
          }

          skipBlock();
          readCode(); // skip code
          int actionCount = readCode();
          for (int i = 0; i < actionCount; i++) {
            readCode();
            runCommand(readCode());
          }
          break;
      }

      case 5:
         // focus camera
          setFocus(sprites[readValue()]);
          break;

      case 6:
         // follow player
          heroSprite = sprites[readValue()];
          setFocus(heroSprite);
          break;

      case 7: {
         // place sprite
          int spriteIndex = readValue();
          // Arguments are evaluated left to right, so the operands are direction, then column,
          // then row.
          placeSprite(sprites[spriteIndex], readValue(), readValue(), readValue());
          break;
      }

      case 8: {
          // show sprite
          int spriteIndex = readValue();
          sprites[spriteIndex].enabled = true;
          sprites[spriteIndex].active = true;
          sprites[spriteIndex].setAnimState(readValue(), false);
          break;
      }

      case 9: {
         // read animation state
          readCode();
          int flag = readCode();
          GameMain.progressFlags[flag] = sprites[readValue()].animIndex;
          break;
      }

      case 10: {
         // move sprite
          int spriteIndex = readValue();
          sprites[spriteIndex].prevX = sprites[spriteIndex].posX;
          sprites[spriteIndex].prevY = sprites[spriteIndex].posY;
          sprites[spriteIndex].posX = readValue();
          sprites[spriteIndex].posY = readValue();
          break;
      }

      case 11: {
         // inspect position
          readCode();
          int flagX = readCode();
          readCode();
          int flagY = readCode();

          int spriteIndex = readValue();
          GameMain.progressFlags[flagX] = sprites[spriteIndex].posX;
          GameMain.progressFlags[flagY] = sprites[spriteIndex].posY;
          break;
      }

      case 12: {
         // set flag
          int spriteIndex = readValue();
          // The sprite, flag number and flag value are read in that order. Any nonzero value sets
          // the flag.
          sprites[spriteIndex].setFlag(readValue(), readValue() != 0);
          break;
      }

      case 13: {
         // check flag
          readCode();
          int flag = readCode();
          GameMain.progressFlags[flag] = sprites[readValue()].getFlag(readValue()) ? 1 : 0;
          break;
      }

      case 14:
         // set parameter
          sprites[readValue()].setParam(readValue(), readValue());
          break;

      case 15: {
         // get parameter
          readCode();
          int flag = readCode();
          GameMain.progressFlags[flag] = sprites[readValue()].getParam(readValue());
          break;
      }

      case 16: {
         // start moving sprite
          int spriteIndex = readValue();
          // Flag 10 marks the sprite as moving toward its target. Each velocity takes the sign of
          // the direction to the target, and equal coordinates get the negative sign.
          sprites[spriteIndex].setFlag(10, true);
          sprites[spriteIndex].targetX = readValue();
          sprites[spriteIndex].targetY = readValue();
          sprites[spriteIndex].speed = readValue();

          if (sprites[spriteIndex].posX < sprites[spriteIndex].targetX) {
            sprites[spriteIndex].velX = Math.abs(sprites[spriteIndex].speed);
          }
          else {
            sprites[spriteIndex].velX = -Math.abs(sprites[spriteIndex].speed);
          }

          if (sprites[spriteIndex].posY < sprites[spriteIndex].targetY) {
            sprites[spriteIndex].velY = Math.abs(sprites[spriteIndex].speed);
            break;
          }
          sprites[spriteIndex].velY = -Math.abs(sprites[spriteIndex].speed);
          break;
      }

      case 17: {
         // move sprite and wait
          int spriteIndex = readValue();
          sprites[spriteIndex].setFlag(10, true);
          sprites[spriteIndex].targetX = readValue();
          sprites[spriteIndex].targetY = readValue();
          sprites[spriteIndex].speed = readValue();

          if (sprites[spriteIndex].posX < sprites[spriteIndex].targetX) {
            sprites[spriteIndex].velX = Math.abs(sprites[spriteIndex].speed);
          }
          else {
            sprites[spriteIndex].velX = -Math.abs(sprites[spriteIndex].speed);
          }

          if (sprites[spriteIndex].posY < sprites[spriteIndex].targetY) {
            sprites[spriteIndex].velY = Math.abs(sprites[spriteIndex].speed);
          }
          else {
            sprites[spriteIndex].velY = -Math.abs(sprites[spriteIndex].speed);
          }

          // Unlike opcode 16, this blocks, rendering frames until the sprite clears flag 10.
          playSpriteAnim(sprites[spriteIndex]);
          break;
      }

      case 18: {
         // play animation and wait
          int spriteIndex = readValue();
          sprites[spriteIndex].enabled = true;
          sprites[spriteIndex].active = true;
          sprites[spriteIndex].setAnimState(readValue(), true);
          waitUntilIdle(sprites[spriteIndex]);
          break;
      }

      case 19:
          addSprite(sprites[readValue()], readValue(), readValue(), readValue());
          break;

      case 20:
          addSprite(sprites[readValue()], readValue(), readValue(), readValue());
          break;

      case 21:
         // remove sprite
          sprites[readValue()].setEnabled(false);
          break;

      case 22: {
         // inspect sprite id
          readCode();
          int flag = readCode();
          // Looks for a disabled sprite of the same type as the given sprite. It stores that
          // sprite's index, or -1 when there is none.
          Sprite sprite = findSprite(sprites[readValue()].typeId, true);
          GameMain.progressFlags[flag] = sprite == null ? -1 : (int) sprite.extraData;
          break;
      }

      case 23: {
         // check sprite id
          readCode();
          int flag = readCode();
          Sprite sprite = findSprite(readValue(), true);
          GameMain.progressFlags[flag] = sprite == null ? -1 : (int) sprite.extraData;
          break;
      }

      case 24:
         // execute script
          if (readValue() == 1) {
          }
          runScript(false, readValue());
          break;

      case 25: {
         // warp map
          // map id, warp row, warp col, warp dir
          int mapId = readValue();
          int warpRow = readValue();
          int warpCol = readValue();
          int warpDir = readValue();

          // In Sprite.mode 2 the warp direction is shifted by 8, modulo 12, so direction 5 becomes
          // 1 and direction 2 becomes 10.
          if (Sprite.mode == 2) {
            warpDir += 8;
            GameMain.restoreGame(mapId, warpRow, warpCol, warpDir % 12);
            break;
          }
          GameMain.restoreGame(mapId, warpRow, warpCol, warpDir);
          break;
      }

      case 26: {
         // dialog
          updateSprites();
          renderFrame(GameView.getGraphics());

          String title = textStrings[readValue()];
          int portrait = readValue();
          int direction = readValue();
          String text = textStrings[readValue()];
          // Operands come in order: title, portrait sprite, direction, body text and mirror flag,
          // the last true when nonzero.
          boolean flipped = readValue() != 0;

          showDialog(title, portrait, direction, text, flipped);
          break;
      }

      case 27: {
         // speech
          updateSprites();
          renderFrame(GameView.getGraphics());

          int direction = readValue();
          Ui.showScrollTextWith(textStrings[readValue()], 3, direction, true, this);
          break;
      }

      case 28: {
         // portrait view
          renderFrame(GameView.getGraphics());
          int direction = readValue();
          // A square text box up to 140 pixels wide, centred in the view.
          int boxSize = Math.min(140, GameView.getScreenWidth());
          Ui.drawTypedText(this, GameView.getGraphics(), textStrings[readValue()], direction, 100,
              (viewWidth - boxSize) / ACTION_TWO, (viewHeight - boxSize) / ACTION_TWO, boxSize, boxSize, 18, 18);
          break;
      }

      case 29:
          panToSprite(readValue());
          break;

      case 30:
          centerOnSprite(readValue(), readValue());
          break;

      case 31:
         // cinemascope
      case 32:
          // uncinemascope
          fadeBars(opcode == 31, readValue());
          break;

      case 33:
         // screen shake
          GameView.shakeFrames = readValue();
          break;

      case 34:
         // enable effect
      case 35: {
          // disable effect
          int weatherMode = readValue();

          if (opcode == 34) {
            // Enabling renders and shows one frame at once, then pauses 50 ms, so the effect is
            // visible before the next command.
            effectMask = (1 << weatherMode) | effectMask;
            effectsActive = true;
            updateSprites();
            renderFrame(GameView.getGraphics());
            GameView.flush();
            GameMain.sleepMillis(50);
            break;
          }

          // Effects are drawn only while effectsActive is true, so it turns off once the last bit
          // is cleared.
          effectMask = ~(1 << weatherMode) & effectMask;
          if (effectMask == FLAG_NONE) {
            effectsActive = false;
          }
          break;
      }

      case 36:
          readValue();
          // Takes effect only inside runBlock, which stops before the next command. The loops in
          // opcode 4 do not check it.
          skipRest = true;
          break;

      case 37: {
         // choose
          int kind = readCode();
          int flag = readCode();

          if (kind == KIND_2) {
            // Two shorts sit between the destination and the prompt operand, and are skipped.
            skipCode(TWO);
            renderFrame(GameView.getGraphics());

            String prompt = textStrings[readValue()];
            // Options come from one string split at '|'. The chosen index is stored in the flag.
            String[] options = MathUtil.splitText(textStrings[readValue()], '|', GameView.getScreenWidth());
            GameMain.progressFlags[flag] = Ui.selectFromList(prompt, options);
            break;
          }
          skipCode(6);
          break;
      }

      case 38: {
         // check condition
          int kind = readCode();
          int flag = readCode();

          if (kind == KIND_2) {
            GameMain.progressFlags[flag] = Ui.runConfirmDialog(textStrings[readValue()]) ? FLAG_SET : FLAG_NONE;
            break;
          }
          skipCode(TWO);
          break;
      }

      case 39:
         // sound option
          GameMain.askSoundOption();

          if (MathUtil.soundEnabled) {
            MathUtil.playMusic(MathUtil.musicTrack, MathUtil.loopMusic);
            break;
          }
          MathUtil.stopMusic();
          break;

      case 40:
         // play music
          MathUtil.playMusic(readValue(), readValue() == 0);
          break;

      case 41: {
          // The text operand is read only to keep the cursor aligned.
          String text = textStrings[readValue()];
          break;
      }

      case 42: {
         // random
          readCode();
          int variable = readCode();
          // The first operand is read only to advance the cursor.
          readValue();

          // Operand 0 selects the first drop and any other value the second. A granted flag
          // forces success; otherwise the paid-item offer decides.
          if (readValue() == 0) {
            if (!GameMain.rewardEightGranted) {
              GameMain.progressFlags[variable] = Ui.purchaseItem(8) ? 1 : 0;
              break;
            }
            GameMain.progressFlags[variable] = FLAG_SET;
            break;
          }

          if (!GameMain.rewardThirteenGranted) {
            GameMain.progressFlags[variable] = Ui.purchaseItem(13) ? 1 : 0;
            break;
          }
          GameMain.progressFlags[variable] = FLAG_SET;
          break;
      }

      case 43:
          GameMIDlet.reload(textStrings[readValue()], false);
          break;

      case 44:
          Sprite.mode = MODE_NONE;
          GameMain.restoreGame(46, 0, 0, 0);
          break;

      case 46:
      case 47:
          // Consumes one operand so the commands that follow stay aligned.
          readValue();
          break;

      case 48:
         // exit game
          GameMain.destroy();
          break;

      case 50:
          Ui.showScrollableText(textStrings[readValue()], 1, 70);
          GameMain.restoreGame(SLOT_0, -1, -1, -1);
          break;

      case 51: {
          readCode();
          int flag = readCode();
          int portraitIndex = Ui.runTitleMenu();
          GameMain.evictNumberedImage("/fengmian1.png", 0);
          GameMain.progressFlags[flag] = portraitIndex;
          break;
      }

      case 52: {
          // has item
          readCode();
          int flag = readCode();
          int category = readValue();
          int itemId = readValue();
          int amount = readValue();

          short[] ids;
          short[] counts;
          // Category 0 searches tools and any other category searches items. The flag is 1 if any
          // slot has the id with at least amount.
          if (category == 0) {
            ids = GameMain.ownTeam.toolIds;
            counts = GameMain.ownTeam.toolCounts;
          }
          else {
            ids = GameMain.ownTeam.itemIds;
            counts = GameMain.ownTeam.itemCounts;
          }

          GameMain.progressFlags[flag] = 0;
          for (int i = 0; i < ids.length; i++) {
            if (ids[i] == itemId && counts[i] >= amount) {
              GameMain.progressFlags[flag] = 1;
              break;
            }
          }
          break;
      }

      case 53:
         // add
          if (readValue() == 0) {
            // Tools are added with id, a fixed 0, and the third operand.
            GameMain.ownTeam.addTool((short)readValue(), (short)0, readValue());
            break;
          }
          GameMain.ownTeam.addItem(readValue(), readValue());
          break;

      case 54:
         // remove
          if (readValue() == 0) {
            GameMain.ownTeam.removeTool((short)readValue());
            break;
          }
          GameMain.ownTeam.removeItem(readValue(), 1);
          break;

      case 55: {
         // gain experience
          int target = readValue();
          int experience = readValue();

          // The experience granted is scaled by upgradeLevel. Target -1 means every member whose
          // statusAffected is set; otherwise it is a unit index.
          int exp = GameMain.upgradeLevel * experience;
          StringBuffer notice = new StringBuffer();

          switch (target) {
            case -1:
              notice.append("全体");
              break;

            default:
              notice.append(GameMain.ownTeam.units[target].name);
              break;
          }

          Ui.showScrollText(notice.append("获取").append(exp).append("经验").toString(), 3, 15, true);

          switch (target) {
            case -1:
              for (int i = 0; i < GameMain.ownTeam.activeCount; i++) {
                // Only members whose statusAffected is set gain the shared amount.
                if (GameMain.ownTeam.units[i].statusAffected) {
                  ((Hero)GameMain.ownTeam.units[i]).gainExperience(exp);
                }
              }
              break;

            default:
              ((Hero)GameMain.ownTeam.units[target]).gainExperience(exp);
              break;
          }
          break;
      }

      case 56:
          // learn skill
          ((Hero)GameMain.ownTeam.units[readValue()]).learnSkill((short)readValue());
          break;

      case 58: {
		 // battle
		  readCode();
		  int flag = readCode();

          int enemyData = readValue();
          // Retreat is allowed when the second operand is 0. Surrounding is always off for script
          // battles.
          boolean canRetreat = readValue() == 0;
          GameMain.progressFlags[flag] = startBattle(enemyData, canRetreat, false) ? 1 : 0;
          break;
      }

      case 59:
          // chapter
          GameMain.chapter = readValue();
          break;

      case 60:
          // task
          GameMain.currentTask = textStrings[readValue()];
          showDialog("任务", -1, -1, GameMain.currentTask, false);
          break;

      case 61:
          // reset
          for (int i = 0; i < GameMain.ownTeam.activeCount; i++) {
            GameMain.ownTeam.units[i].statusAffected = true;
            ((Hero)GameMain.ownTeam.units[i]).restore();
          }
          break;

      case 62:
          // join
          GameMain.ownTeam.addActive((short)readValue());
          // Party changes move the follow chain and the hero sprite, so the links are rebuilt at
          // once.
          rebuildSpriteLinks();
          break;

      case 63:
          // departure
          GameMain.ownTeam.removeActive((short)readValue());
          rebuildSpriteLinks();
          break;

      case 64: {
          // claim reward
          readCode();
          int variable = readCode();
          GameMain.progressFlags[variable] = claimFirstReward() ? 1 : 0;
          break;
      }

      case 65: {
          // claim reward
          readCode();
          int variable = readCode();
          GameMain.progressFlags[variable] = claimSecondReward() ? 1 : 0;
          break;
      }

      case 66:
          // hide sprites marked for scripts
          for (int i = 0; i < spriteCount; i++) {
            if ((sprites[i].flags & 0x1000) != 0) {
              sprites[i].enabled = false;
            }
          }
          break;

      case 67: {
        // give or take silver
          readCode();
          int flag = readCode();
          int amount = readValue();
          // Zero or more adds silver and always sets the flag. A negative amount spends its
          // absolute value, and the flag records whether spending succeeded.
          if (amount >= 0) {
            GameMain.ownTeam.gold += amount;
            GameMain.progressFlags[flag] = 1;
            Ui.showScrollText("获得" + amount + "银", 3, 15, true);
            break;
          }
          GameMain.progressFlags[flag] = GameMain.ownTeam.spendGold(Math.abs(amount)) ? 1 : 0;
          break;
      }

      case 68:
          // show chapter
          Ui.openShop(readValue(), GameMain.stageIds[readValue()]);
          break;

      case 69:
          // title card
          showTitleCard(textStrings[readValue()], textStrings[readValue()]);
          break;

      case 70: {
          // caption
          int captionMode = readValue();
          Ui.showScrollableText(textStrings[readValue()], captionMode, readValue());
          break;
      }

      case 71:
          // address
          updateSprites();
          renderFrame(GameView.getGraphics());

          address = textStrings[readValue()];
          Ui.showScrollText(address, 3, 20, true);
          break;

      case 72:
          // set free points
          ((Hero)GameMain.ownTeam.units[readValue()]).perLevelPoints = readValue();
          break;

      case 73:
          // forget skill
          ((Hero)GameMain.ownTeam.units[readValue()]).forgetSkill((short)readValue());
          break;

      case 74: {
          // add stats
          Hero hero = (Hero)GameMain.ownTeam.units[readValue()];
          // Seven deltas in statNames order, then an operand that shows a notice when 1. Deltas
          // {5, 0, -3, 0, 0, 0, 0} list only the two nonzero stats, as +5 and -3, each followed by
          // '|'.
          int[] stats = new int[statNames.length];
          for (int i = 0; i < stats.length; i++) {
            stats[i] = readValue();
          }

          hero.addStats(stats[0], stats[1], stats[2], stats[3], stats[4], stats[5], stats[6]);
          if (readValue() == 1) {
            StringBuffer notice = new StringBuffer();
            notice.append(hero.name);
            notice.append('|');
            for (int i = 0; i < stats.length; i++) {
              if (stats[i] != 0) {
                notice.append(statNames[i]);
                if (stats[i] > 0) {
                  notice.append(" +");
                } else {
                  notice.append(" -");
                }
                notice.append(Math.abs(stats[i]));
                notice.append('|');
              }
            }
            Ui.showScrollText(notice.toString(), 3, 15, true);
          }
          break;
      }

      case 75:
          Ui.runRefineMenu();
          break;

      case 76:
          Ui.runCategoryScreen(readValue());
          break;

      case 77:
          playIntro();
          break;

      case 78: {
          // step the screen through a series of shaded copies and back
          readValue();
          int[] dims = new int[2];
          int fromLevel = MathUtil.clamp(readValue(), 0, 127);
          int toLevel = MathUtil.clamp(readValue(), 0, 127);
          int levelStep = readValue();
          int frameDelay = readValue();
          // One frame per shade level from fromLevel to toLevel. For example, 0 to 64 in steps of
          // 16 gives 5 frames, each width times height pixels.
          dims[0] = (toLevel - fromLevel) / levelStep + 1;
          dims[1] = GameView.getScreenWidth() * GameView.getScreenHeight();
          int[][] frames = (int[][]) Array.newInstance(int.class, dims);
          // Frame 0 is a shaded copy of the current screen. Later frames are built only when first
          // reached.
          GameView.getScreenBuffer().getRGB(frames[0], 0, GameView.getScreenWidth(), 0, 0,
              GameView.getScreenWidth(), GameView.getScreenHeight());
          MathUtil.shadePixels(frames[0], GameView.getScreenWidth(), GameView.getScreenHeight(), fromLevel);
          boolean forward = true;
          int index = 0;
          int wait = frameDelay;
          while (true) {
            GameMain.beginFrame().drawRGB(frames[index], 0, GameView.getScreenWidth(), 0, 0,
                GameView.getScreenWidth(), GameView.getScreenHeight(), false);
            int nextWait = wait - 1;
            // Each image stays for frameDelay frames. Past the last frame the index clamps and the
            // walk turns back, so the last image shows twice as long. Stepping below index 0
            // returns from runCommand.
            if (wait <= 1) {
              if (forward) {
                index++;
                fromLevel += levelStep;
                if (index >= frames.length) {
                  forward = false;
                  index = frames.length - 1;
                } else {
                  frames[index] = new int[GameView.getScreenWidth() * GameView.getScreenHeight()];
                  // Each new frame copies the previous, already shaded one and shades it again at
                  // the higher level, so the effect builds up.
                  MathUtil.copy(frames[index - 1], 0, frames[index], 0, frames[index].length);
                  MathUtil.shadePixels(frames[index], GameView.getScreenWidth(), GameView.getScreenHeight(), fromLevel);
                }
              } else {
                index--;
                if (index < 0) {
                  return;
                }
              }
              nextWait = frameDelay;
            }
            GameMain.endFrame();
            wait = nextWait;
          }
      }

      case 79: {
          // set leader
          int levelupHeroId = readValue();
          for (int i = 0; i < GameMain.ownTeam.activeCount; i++) {
            Hero levelupHero = (Hero)GameMain.ownTeam.units[i];
            if (levelupHeroId == levelupHero.id) {
              levelupHero.isLeader = true;
            }
          }
          break;
      }

      case 80: {
          // set level
          int levelupHeroId = readValue();
          int levelupAddition = readValue();
          for (int i = 0; i < GameMain.ownTeam.activeCount; i++) {
            Hero levelupHero = (Hero)GameMain.ownTeam.units[i];
            if (levelupHeroId == levelupHero.id) {
              // Passes the difference from the current level: a level 12 hero set to 15 gets +3.
              levelupHero.recalculateStats(levelupAddition - levelupHero.level);
            }
          }
          break;
      }

      case 81: {
          // get level
          readCode();
          int flag = readCode();
          int levelupHeroId = readValue();

          for (int i = 0; i < GameMain.ownTeam.activeCount; i++) {
            Combatant levelupHero = GameMain.ownTeam.units[i];
            if (levelupHeroId == levelupHero.id) {
              GameMain.progressFlags[flag] = levelupHero.level;
            }
          }
          break;
      }

      case 82: {
          // clear leader
          int levelupHeroId = readValue();
          for (int i = 0; i < GameMain.ownTeam.activeCount; i++) {
            Hero levelupHero = (Hero)GameMain.ownTeam.units[i];
            if (levelupHeroId == levelupHero.id) {
              levelupHero.isLeader = false;
            }
          }
          break;
      }

      // Raises each active member by three levels only when the paid item 7 is granted, with a
      // notice per member.
      case 83:
          // paid offer to raise every member by three levels
          if (Ui.purchaseItem(7)) {
            for (int i = 0; i < GameMain.ownTeam.activeCount; i++) {
              Hero levelUpHero1 = (Hero)GameMain.ownTeam.units[i];
              levelUpHero1.recalculateStats(LEVEL_THREE);
              Ui.showScrollText(levelUpHero1.name + "等级提升3级", 3, -1, false);
            }
          }
          break;

      default:
          break;
    }
  }

  /**
   * Slides the sprite in from the edge it faces away from, over a red wipe band. Its step grows
   * from 16 by 8 pixels a frame to at most 32, and it parks half its hitbox width from centre. It
   * then jolts for three frames and holds for 800 ms.
   */
  public void panToSprite(int spriteIndex) {
    boolean mirrored = sprites[spriteIndex].mirrored;
    // Starts fully off screen: left of x 0 by hitbox[2] when facing right, or right of the view by
    // hitbox[0] when mirrored.
    int startX = mirrored ? viewWidth - sprites[spriteIndex].hitbox[0]
      : 0 - sprites[spriteIndex].hitbox[ACTION_TWO];
    int y = viewHeight / ACTION_TWO
          + (sprites[spriteIndex].hitbox[3] - sprites[spriteIndex].hitbox[ACTION_ONE]) / ACTION_TWO;
    int parkX = (viewWidth / ACTION_TWO)
        + (mirrored ? ACTION_ONE : -ACTION_ONE)
        * (sprites[spriteIndex].hitbox[ACTION_TWO] - sprites[spriteIndex].hitbox[0]) / ACTION_TWO;
    int x = startX;
    int step = TWENTY - 4;
    boolean done = false;

    while (!done) {
      Graphics g = GameMain.beginFrame();
      drawWipe(WIPE_SPEED, g);
      x += (mirrored ? -ACTION_ONE : ACTION_ONE) * step;

      step = Math.min(step + 8, 32);

      if ((x >= parkX && !mirrored) || (x <= parkX && mirrored)) {
        done = true;
        x = parkX;
      }

      sprites[spriteIndex].sprite.draw(g, x, y, sprites[spriteIndex].mirrored,
          sprites[spriteIndex].flipped, sprites[spriteIndex].tileFrame);
      sprites[spriteIndex].advanceFrame();
      GameMain.endFrame();
    }

    for (int i = 0; i < THREE; i++) {
      Graphics g = GameMain.beginFrame();
      drawWipe(WIPE_SPEED, g);
      // Moves by +2, then -2, then +2 pixels toward the facing side, so the sprite ends two pixels
      // past its parked spot.
      x += (i & 1) == 0
          ? ACTION_ONE * (mirrored ? -ACTION_ONE: ACTION_ONE) * ACTION_TWO
          : -ACTION_ONE * (mirrored ? -ACTION_ONE: ACTION_ONE) * ACTION_TWO;
      sprites[spriteIndex].sprite.draw(g, x, y, sprites[spriteIndex].mirrored,
          sprites[spriteIndex].flipped, sprites[spriteIndex].tileFrame);
      sprites[spriteIndex].advanceFrame();
      GameMain.endFrame();
    }

    GameMain.sleepMillis(2 * 400);
  }

  /**
   * Fills a band yStep pixels high, centred vertically, with full-width red strips of random shade
   * and 1 to 5 pixels high. The last strip is trimmed to the band's bottom. With yStep 40 and view
   * height 320 the band covers y 140 to 180.
   */
  private void drawWipe(int yStep, Graphics g) {
    int x = 0;
    int paintX = 0;
    int paintY = (viewHeight - yStep) / ACTION_TWO;
    int paintHeight = yStep;
    while (paintHeight > 0) {
      g.setColor(MathUtil.randomRange(100, 255), 0, 0);
      paintX = MathUtil.randomRange(1, STEP_FIVE);

      if (paintY + paintX > (viewHeight - yStep) / ACTION_TWO + yStep) {
        paintX = (viewHeight - yStep) / ACTION_TWO + yStep - paintY;
      }

      g.fillRect(x, paintY, viewWidth, paintX);
      paintY += paintX;
      paintHeight -= paintX;
    }
  }

  /**
   * Clamps the camera to its bounds before passing it to the tile map, so a target past the map
   * edge stops at the edge.
   */
  public void setCamera(int x, int y) {
    camX = MathUtil.clamp(x, minCamX, maxCamX);
    camY = MathUtil.clamp(y, minCamY, maxCamY);
    if (tileMap != null) {
      tileMap.setScroll(camX, camY);
    }
  }

  public void playSpriteAnim(Sprite sprite) {
    // Blocks, rendering frames, until the sprite's update clears flag 10 on arrival.
    while (sprite.getFlag(10)) {
      GameMain.beginFrame();
      sprite.update();
      updateSprites();
      renderFrame(GameView.getGraphics());
      GameMain.endFrame();
    }
  }

  public void waitUntilIdle(Sprite sprite) {
    while (!sprite.finished) {
      GameMain.beginFrame();
      updateSprites();
      renderFrame(GameView.getGraphics());
      GameMain.endFrame();
    }
  }

  /**
   * Moves the camera first so sprite collection and drawing use the new position. The fade bars
   * are drawn over the effects, and the overlay goes on top.
   */
  public void renderFrame(Graphics g) {
    updateCamera();
    collectSprites();
    drawBackground(g);
    drawEffects(g);
    drawFade(g);
    drawOverlay(g);
  }

  public void showText(String message) {
    Ui.showScrollableText(message, 3, 70);
    // Shows the text, then restarts through restoreGame at slot 0 with no warp position.
    GameMain.restoreGame(SLOT_0, -1, -1, -1);
  }

  /**
   * Interleaves tile layers with sprite bands. With breaks {1, 3} and five layers, it draws layers
   * 0 and 1, band 0, layers 2 and 3, band 1, then layer 4 above all sprites. With no breaks every
   * layer is drawn before band 0.
   */
  public void drawBackground(Graphics g) {
    if (layerBreaks.length == 0) {
      if (tileMap != null) {
        g.setColor(tileMap.flags);
        g.fillRect(0, 0, viewWidth, viewHeight);
        if (tileMap.buffered) {
          tileMap.paintRange(g, 0, tileMap.layerCount - 1);
        } else {
          tileMap.paintLayers(g, 0, tileMap.layerCount - 1);
        }
      }

      drawLayerSprites(g, 0);
    } else {
      int layer = 0;
      for (int n = 0; n < layerBreaks.length; n++) {
        int lastLayer = layerBreaks[n];
        if (tileMap != null) {
          // A break not above the previous one draws no tiles for its band, but its sprites still
          // draw.
          if (lastLayer >= layer) {
            // The background colour fill and the buffered painter apply only to the first band,
            // the range afterLoad checked for buffering.
            if (n == 0) {
              g.setColor(tileMap.flags);
              g.fillRect(0, 0, viewWidth, viewHeight);
            }
            if (tileMap.buffered && n == 0) {
              tileMap.paintRange(g, layer, lastLayer);
            } else {
              tileMap.paintLayers(g, layer, lastLayer);
            }
          }
        }

        drawLayerSprites(g, n);
        layer = lastLayer + STEP_ONE;
      }

      if (tileMap != null && layer < tileMap.layerCount) {
        tileMap.paintLayers(g, layer, tileMap.layerCount - 1);
      }
    }
  }

  public void drawFade(Graphics g) {
    if (fadeOffset > 0) {
      g.setColor(0);
      g.fillRect(0, 0, viewWidth, fadeOffset);
      g.fillRect(0, viewHeight - fadeOffset, viewWidth, fadeOffset);
    }
  }

  /**
   * Searches from the highest index down, so the most recently added match wins. With inactiveOnly
   * it skips enabled sprites. Returns null when nothing matches.
   */
  public Sprite findSprite(int spriteId, boolean inactiveOnly) {
    Sprite result = null;
    for (int i = spriteCount - 1; i >= 0; i--) {
      if (sprites[i] != null) {
        if (sprites[i].typeId == spriteId && (!inactiveOnly || !sprites[i].enabled)) {
          result = sprites[i];
          break;
        }
      }
    }
    return result;
  }

  public void drawOverlay(Graphics g) {
    if (showOverlay) {
      Ui.drawTopBars(g);
    }

    // The banner shows the name for GameMain.level until the shared timer drops below zero. With
    // overlayText also set, both decrement the timer in the same frame.
    if (showMessage) {
      Ui.drawTitledBox(g, GameMain.locationNames[GameMain.level], 0, 0,
          GameView.getScreenWidth(), 34);
      messageTimer--;
      if (messageTimer < 0) {
        showMessage = false;
        messageTimer = TWENTY;
      }
    }

    if (overlayText != null) {
      Ui.drawTitledBox(g, overlayText, 0, 0, GameView.getScreenWidth(), 34);
      messageTimer--;
      if (messageTimer < 0) {
        overlayText = null;
        messageTimer = TWENTY;
      }
    }
  }

  /**
   * When false, particles stop moving and the weather timer stops, but particles are still drawn.
   */
  static boolean effectsEnabled = true;

  static int frameStep = STEP_ONE;

  static int frameBase = 0;

  /**
   * Number of dust streaks, using the first 20 particle slots.
   */
  static int dustCount = TEN * 2;

  /**
   * The first draw call of each effect only seeds the particles and paints nothing. These flags
   * are static, so seeding happens once for all stages.
   */
  private static boolean snowReady = false;

  private static boolean dustReady = false;

  private void drawSnow(Graphics g) {
    int n, x, y;
    Random rand = new Random();

    if (!snowReady) {
      for (n = 0; n < PARTICLE_LIMIT; n++) {
        // nextInt() % 100 runs from -99 to 99, so starting x spans about one view width either
        // side of camX. The wrap below brings it back into view.
        particleX[n] = rand.nextInt() % 100 * viewWidth / 100 + camX;
        particleY[n] = rand.nextInt() % 100 * viewHeight / 100 + camY;
        // Horizontal drift of -1, 0 or 1 pixel per frame. The kind is also -1, 0 or 1.
        particleSpeed[n] = rand.nextInt() % ACTION_TWO;
        particleKind[n] = (byte)(rand.nextInt() % ACTION_TWO);
      }
      snowReady = true;
    }
    else {
      g.setColor(0xFF, 0xFF, 0xFF);

      if (effectsEnabled) {
        if (weatherTimer > ACTION_ONE) {
          weatherTimer--;
        }
        else {
          weatherTimer = rand.nextInt() % 8 + TWENTY;

          weatherType = rand.nextInt() % ACTION_TWO;
          // Redraws until the result is -1 or 1, never 0.
          while (weatherType == DIR_NONE) {
            weatherType = rand.nextInt() % ACTION_TWO;
          }
        }
      }

      for (n = 0; n < PARTICLE_LIMIT; n++) {
        if (effectsEnabled) {
          particleX[n] += particleSpeed[n];
          particleY[n]++;
          // Adding viewWidth before % keeps the result non-negative for moves of up to one view
          // width. With width 240, an x 241 past camX wraps to 1.
          particleX[n] = (particleX[n] - camX + viewWidth) % viewWidth + camX;
          particleY[n] = (particleY[n] - camY + viewHeight) % viewHeight + camY;
        }

        x = particleX[n];
        y = particleY[n];

        switch (particleKind[n]) {
          case 0:
            // Kind 0 draws a 1 x 1 rectangle; kinds -1 and 1 draw a one-point line.
            g.fillRect(x - camX, y - camY, ACTION_ONE, ACTION_ONE);
            break;

          default:
            g.drawLine(x - camX, y - camY, x - camX, y - camY);
            break;
        }
      }
    }
  }

  private void drawDust(Graphics g) {
    int n, v2, v3;
    Random rand = new Random();

    if (!dustReady) {
      for (n = 0; n < dustCount; n++) {
        // Dust starts in columns 8 pixels apart. Kind is -5 to 5, and only kind 0 gets the short
        // slow streak.
        particleX[n] = n * 8;
        particleY[n] = rand.nextInt() % 100 * viewHeight / 100 + camY;
        particleSize[n] = rand.nextInt() % 6 + 10;
        particleSpeed[n] = Math.abs(rand.nextInt() % STEP_FIVE + THREE);
        particleKind[n] = (byte)(rand.nextInt() % 6);
      }
      dustReady = true;
    }
    else {
      g.setColor(0xA7, 0xA7, 0xA7);

      if (effectsEnabled && weatherTimer <= ACTION_ONE) {
        weatherTimer = rand.nextInt() % 80 + TWENTY;
        weatherType = Math.abs(rand.nextInt() % STEP_FIVE);
      }

      for (n = 0; n < dustCount; n++) {
        if (effectsEnabled) {
          // Kind 0 moves 3 left and 5 down per frame; other kinds move 5 left and 7 down and draw
          // as longer streaks.
          if (particleKind[n] == 0) {
            particleY[n] += 5;
            particleX[n] -= THREE;
          }
          else {
            particleY[n] += 7;
            particleX[n] -= 5;
          }
          // Wraps with the same non-negative modulo as snow, so streaks leaving the bottom or left
          // reappear on the opposite edge.
          particleY[n] = (particleY[n] - camY + viewHeight) % viewHeight + camY;
          particleX[n] = (particleX[n] - camX + viewWidth) % viewWidth + camX;

          v2 = rand.nextInt() % TEN;
          if (v2 > 8) {
            particleSpeed[n]++;
          }
          if (v2 < ACTION_TWO) {
            particleSpeed[n]--;
          }

          if (particleSpeed[n] < 0) {
            particleSpeed[n] = 0;
          }

          if (particleSpeed[n] > 5) {
            particleSpeed[n] = 4;
          }
        }

        v2 = particleX[n];
        v3 = particleY[n];

        switch (particleKind[n]) {
          case 0:
            g.drawLine(v2 - camX, v3 - camY, v2 - camX - 1, v3 - camY + 1);
            break;

          default:
            g.drawLine(v2 - camX, v3 - camY, v2 - camX - 7, v3 - camY + 13);
            break;
        }
      }
    }
  }

  /**
   * Bit 0 paints the view black, bit 1 draws dust and bit 2 draws snow, in that order. Nothing
   * draws unless effectsActive is true.
   */
  public void drawEffects(Graphics g) {
    if (effectsActive) {
      if ((effectMask & FLAG_SET) != 0) {
        g.setColor(0);
        g.fillRect(0, 0, viewWidth, viewHeight);
      }

      if ((effectMask & ACTION_TWO) != 0) {
        drawDust(g);
      }

      if ((effectMask & LAYER_FOUR) != 0) {
        drawSnow(g);
      }
    }
  }

  /**
   * Needs the view size set first. Loads the tile map and fixes the camera bounds, decides whether
   * the first tile band can be buffered, loads the sprite sheets, binds each sprite to its sheet
   * and spawns it, then links the party.
   */
  public void afterLoad() throws IOException {
    if (tileMapId >= 0) {
      tileMap = TileMap.load(tileMapId, viewWidth, viewHeight);
      mapPixelWidth = tileMap.tileWidth * tileMap.columns;
      mapPixelHeight = tileMap.tileHeight * tileMap.rows;
      maxCamX = Math.max(0, mapPixelWidth - viewWidth);
      maxCamY = Math.max(0, mapPixelHeight - viewHeight);
      GameMain.drawTip(85);

      // Only the layers below the first sprite band are checked, the same range drawBackground
      // paints with the buffer.
      int endLayer = layerBreaks.length > 0 ? layerBreaks[0] : tileMap.layerCount - 1;
      boolean buffered = true;
      // only layers of kind 2 or 3 keep the map bufferable
      for (int i = 0; i <= endLayer; i++) {
        if (tileMap.layers[i].type != 2 && tileMap.layers[i].type != 3) {
          buffered = false;
          break;
        }
      }
      tileMap.buffered = buffered;
    }

    GameMain.drawTip(90);

    layers = SpriteSheet.loadAll(layerCodes);

    GameMain.drawTip(95);

    // Reset before any onSpawn call, so slots are handed out from zero for this stage.
    Sprite.nextSlot = 0;
    for (int i = 0; i < spriteCount; i++) {
      sprites[i].sprite = layers[sprites[i].typeId];
      sprites[i].onSpawn();
      sprites[i].setAnimState(sprites[i].animIndex, true);
    }

    rebuildSpriteLinks();
    GameMain.drawTip(100);
  }

  public void pauseTiles() throws IOException {
    if (tileMap != null) {
      tileMap.prepare();
    }
  }

  public void resumeTiles() {
    if (tileMap != null) {
      tileMap.releaseBuffers();
    }
  }

  /**
   * Aims the camera so the focus sprite sits at the centre of the view. With snapCamera set after
   * the first frame, it moves at most scrollSpeed per axis: from 100 toward 120 at speed 8, it
   * goes to 108.
   */
  public void updateCamera() {
    if (focusSprite != null) {
      targetCamX = focusSprite.posX - (viewWidth >> 1);
      targetCamY = focusSprite.posY - (viewHeight >> 1);
    }

    if (camX < targetCamX) {
      camX += scrollSpeed;
      if (camX > targetCamX) {
        camX = targetCamX;
      }
    }

    if (camX > targetCamX) {
      camX -= scrollSpeed;
      if (camX < targetCamX) {
        camX = targetCamX;
      }
    }

    if (camY < targetCamY) {
      camY += scrollSpeed;
      if (camY > targetCamY) {
        camY = targetCamY;
      }
    }

    if (camY > targetCamY) {
      camY -= scrollSpeed;
      if (camY < targetCamY) {
        camY = targetCamY;
      }
    }

    if (firstFrame || !snapCamera) {
      camX = targetCamX;
      camY = targetCamY;
      firstFrame = false;
    }

    setCamera(camX, camY);
  }

  /**
   * Game-time tick: input, the tick trigger, then every enabled sprite's update, tick logic and
   * animation. The loop bound is fixed at the start, so sprites appended during the tick wait for
   * the next frame.
   */
  public void updateFrame() {
    if (tileMap != null) {
      tileMap.advanceFrame();
    }

    handleInput();
    onTick();

    for (int i = spriteCount - 1; i >= 0; i--) {
      Sprite sprite = sprites[i];

      if (sprite.enabled) {
        sprite.update();
        sprite.onTick();
        sprite.advanceFrame();
      }
    }
  }

  /**
   * Advances only animation frames, without movement or sprite logic. Cutscenes, dialogs and waits
   * use it to keep the scene alive.
   */
  public void updateSprites() {
    if (tileMap != null) {
      tileMap.advanceFrame();
    }

    for (int i = spriteCount - 1; i >= 0; i--) {
      Sprite sprite = sprites[i];
      if (sprite.enabled) {
        sprite.advanceFrame();
      }
    }
  }

  /**
   * Insertion sort by posY. The scan stops at the first sprite with equal y, so a later-collected
   * sprite with the same y is drawn first, behind the earlier one.
   */
  public void collectSprites() {
    activeCount = 0;
    for (int i = 0; i < spriteCount; i++) {
      Sprite sprite = sprites[i];
      if (sprite != null && sprite.onScreen && sprite.enabled) {
        activeSprites[activeCount++] = sprite;
      }
    }

    sortedCount = 0;
    for (int i = 0; i < activeCount; i++) {
      Sprite sprite = activeSprites[i];
      if (sprite.onScreen && sprite.active) {
        int pos = 0;
        while (pos < sortedCount && sortedSprites[pos].posY < sprite.posY) {
          pos++;
        }

        for (int j = sortedCount; j > pos; j--) {
          sortedSprites[j] = sortedSprites[j - 1];
        }

        sortedSprites[pos] = sprite;
        sortedCount++;
      }
    }
  }

  public void fadeIn() {
    // Grows the bars 2 pixels per frame to a sixth of the view height: 20 frames for a 240-pixel
    // view.
    for (fadeOffset = 0; fadeOffset < viewHeight / 6;) {
      GameMain.markFrameStart();
      fadeOffset += 2;
      if (fadeOffset > viewHeight / 6) {
        fadeOffset = viewHeight / 6;
      }

      renderFrame(GameView.getGraphics());
      GameMain.limitFrameRate();
    }
  }

  public void fadeOut() {
    while (fadeOffset > 0) {
      GameMain.markFrameStart();
      fadeOffset -= 2;
      if (fadeOffset < 0) {
        fadeOffset = 0;
      }

      renderFrame(GameView.getGraphics());
      GameMain.limitFrameRate();
    }
  }

  /**
   * Saves the current code array and cursor. Every push must be matched by popCode, and nesting is
   * limited to eight levels.
   */
  public void pushCode() {
    codeStack[stackDepth] = activeCode;
    codePosStack[stackDepth] = codePos;
    stackDepth++;
  }

  public void popCode() {
    stackDepth--;
    activeCode = codeStack[stackDepth];
    codePos = codePosStack[stackDepth];
  }

  /**
   * Evaluates the condition at the cursor. Only if it holds does it read the command count and run
   * each command, passing over the size short before each opcode. It stops early once skipRest is
   * set.
   */
  public void runBlock() {
    if (evalCondition()) {
      short actionCount = activeCode[codePos++];
      for (int i = 0; i < actionCount && !skipRest; i++) {
        short dummyCount = activeCode[codePos++];
        runCommand(activeCode[codePos++]);
      }
    }
  }

  /**
   * Reads a condition tree. Kind 0 compares two operands, kind 1 requires all children and any
   * other kind requires at least one. Every child is evaluated even after the result is known,
   * since skipping one would leave the cursor inside it.
   */
  public boolean evalCondition() {
    boolean result = true;
    int kind = readCode();
    int left, right;

    if (kind == 0) {
      left = readValue();
      int operator = readCode();
      right = readValue();

      // Operators 0 to 5 test ==, !=, <, >, <= and >=. Each case clears result when its relation
      // fails, so (3, 2, 5) passes because 3 < 5.
      switch (operator) {
        case 0:
          if (left != right) {
            result = false;
          }
          break;

        case ACTION_ONE:
          if (left == right) {
            result = false;
          }
          break;

        case ACTION_TWO:
          if (left >= right) {
            result = false;
          }
          break;

        case THREE:
          if (left <= right) {
            result = false;
          }
          break;

        case LAYER_FOUR:
          if (left > right) {
            result = false;
          }
          break;

        case LAYER_FOUR + ACTION_ONE:
          if (left < right) {
            result = false;
          }
          break;

        default:
          result = false;
      }
    } else if (kind == 1) {
      int conditionCount = readCode();
      for (int i = 0; i < conditionCount; i++) {
        if (!evalCondition()) {
          result = false;
        }
      }
    } else {
      int conditionCount = readCode();
      result = false;

      for (int i = 0; i < conditionCount; i++) {
        if (evalCondition()) {
          result = true;
        }
      }
    }

    return result;
  }

  public int readCode() { return activeCode[codePos++]; }

  public int readValue() {
    // Java evaluates arguments left to right, so the kind short is read before the value short.
    return resolveValue(readCode(), readCode());
  }

  /**
   * Passes over a block laid out as in opcode 4. Each command's size short counts bytes, so
   * halving it gives the shorts to skip.
   */
  public void skipBlock() {
    readCode(); // unused

    int commandCount = readCode();
    for (int i = 0; i < commandCount; i++) {
      skipCode(readCode() >> 1);
    }
  }

  /**
   * Trigger event 0 runs after pause has prepared the tile map and sheet images.
   */
  public void prepare() {
    pause();
    runTriggers(0);
  }

  /**
   * Draws and shows one frame before trigger event 1, so the scene is on screen while the entry
   * code runs. The location banner is shown afterwards.
   */
  public void enterScene() {
    renderFrame(GameView.getGraphics());
    GameView.flush();
    MathUtil.playMusic(0, true);
    runTriggers(1);
    showMessage = true;
  }

  public void exitScene() {
    runTriggers(2);
  }

  public void handleInput() {
    // Menu keys are handled only outside level 0. Any key press fires trigger event 8, at any
    // level.
    if (GameMain.level != 0) {
      if (GameView.isPressed(4096)) {
        Ui.runOptionMenu(this);
        GameView.resetKeys();
      }
      else if (GameView.isPressed(8192)) {
        Ui.runMenuLoop(this);
      }
      else if (GameView.isPressed(32)) {
        showDialog("任务", -1, -1, GameMain.currentTask, false);
      }
      else if (GameView.leftPressed) {
        heroSprite.useStairs();
      }
      else if (GameView.rightPressed) {
        showDialog("任务", -1, -1, GameMain.currentTask, false);
      }
    }

    if (GameView.isAnyPressed()) {
      runTriggers(8);
    }
  }

  public void onTick() {
    runTriggers(3);
  }

  /**
   * Re-links the party in active order using sceneSprites, indexed by member id. The first present
   * member becomes hero and camera focus, and each later present member follows the one before.
   * Active ids {2, 0, 3} with sceneSprites[0] null make sprite 2 the hero and sprite 3 its
   * follower.
   */
  public void rebuildSpriteLinks() {
    short[] heroIds = new short[GameMain.ownTeam.activeCount];
    MathUtil.copy(GameMain.ownTeam.activeIds, 0, heroIds, 0, heroIds.length);
    for (int i = 0; i < sceneSprites.length; i++) {
      if (sceneSprites[i] != null) {
        sceneSprites[i].parent = null;
      }
    }

    Sprite lastSprite = null;
    for (int i = 0; i < heroIds.length; i++) {
      if (sceneSprites[heroIds[i]] != null) {
        if (i == 0) {
          heroSprite = sceneSprites[heroIds[i]];
          heroSprite.parent = null;
          focusSprite = heroSprite;
          lastSprite = heroSprite;
        } else {
          sceneSprites[heroIds[i]].follow(lastSprite);
          lastSprite = sceneSprites[heroIds[i]];
        }

        lastSprite.enabled = true;
        lastSprite.onScreen = true;
      }
    }
  }

  /**
   * Returns true without asking when the reward is already granted. Otherwise it offers paid item
   * 3 and records the grant when the purchase succeeds.
   */
  public boolean claimFirstReward() {
    boolean succeeded = true;

    if (!GameMain.rewardThreeGranted) {
      if (Ui.purchaseItem(2 + STEP_ONE)) {
        GameMain.rewardThreeGranted = true;
        Ui.showScrollText("恭喜领悟妙手空空", 3, 20, true);
        GameMain.writeRecord(ACTION_ONE, 0);
      } else {
        Ui.showScrollText("有些东西错过就不再", 3, 20,
                      true);
        succeeded = false;
      }
    }

    return succeeded;
  }

  /**
   * Returns true when the flag is already set or the paid item 2 is granted. A declined offer
   * shows a notice and returns false.
   */
  public boolean claimSecondReward() {
    boolean succeeded = true;

    if (!GameMain.rewardTwoGranted) {
      if (Ui.purchaseItem(2)) {
        Ui.showScrollText("恭喜领悟御剑飞行", 3, 20, true);
        GameMain.writeRecord(ACTION_ONE, 0);
      } else {
        Ui.showScrollText("脚踏实地也很好", 3, 20, true);
        succeeded = false;
      }
    }

    return succeeded;
  }

  public void run() {
    prepare();
    enterScene();

    while (running) {
      Graphics g = GameMain.beginFrame();
      updateFrame();
      renderFrame(g);
      GameMain.endFrame();
    }

    exitScene();
    release();
  }

  /**
   * Operators 0 to 3 are +, -, * and truncating /, and any other operator adds. calcOp(7, 3, 2) is
   * 3.
   */
  public int calcOp(int left, int operator, int right) {
    int result;
    switch (operator) {
      case 0:
        result = left + right;
        break;

      case ACTION_ONE:
        result = left - right;
        break;

      case ACTION_TWO:
        result = left * right;
        break;

      case THREE:
        result = left / right;
        break;

      default:
        result = left + right;
        break;
    }

    return result;
  }

  /**
   * Style 0 is white and style 1 is red; any other style yields black, which makes a flash look
   * unchanged.
   */
  public int getColor(int kind) {
    int color = 0;

    if (kind == 0) {
      color = 0xFFFFFF;
    } else if (kind == 1) {
      color = 0xFF0000;
    }

    return color;
  }
}
