package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import com.app.display.Font;
import com.app.display.Graphics;
import com.app.display.Image;

/**
 * Shared helpers of the game: random numbers, ranges, arrays, text layout, colours and pixels,
 * image loading, the tap-to-move path search, and the music state.
 */
public class MathUtil {

    /**
     * Music on or off, asked at start and toggled in the system menu.
     */
    public static boolean soundEnabled = false;

    /**
     * The last track asked for and whether it loops, kept while music is off or stopped so it can
     * be played again.
     */
    public static int musicTrack = 0;
    public static boolean loopMusic = true;

    private static Random random = new Random();

    /**
     * Per map cell, the cell the last path search reached it from; -1 where it did not reach.
     */
    private static int[] pathFrom;
    private static int pathColumns;
    private static int pathRows;

    public static void init() {
        // A new generator with a fresh seed.
        random = new Random();
    }

    /**
     * A uniform value between the two bounds, both included; the bounds may come in either order.
     */
    public static int random(int from, int to) {
        int low = from < to ? from : to;
        int high = from < to ? to : from;
        // The span high - low + 1 must fit an int: random(Integer.MIN_VALUE, Integer.MAX_VALUE)
        // passes 0 to nextInt, which throws. random(5, 2) draws from 2 to 5.
        return low + random.nextInt(high - low + 1);
    }

    public static int randomInt(int from, int to) {
        return random(from, to);
    }

    public static int randomInt(int to) {
        // Both ends included; a negative bound gives a value from it up to 0.
        return random(0, to);
    }

    public static int randomRange(int from, int to) {
        return random(from, to);
    }

    public static int randomInRange(int from, int to) {
        return random(from, to);
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static int clampIndex(int value, int min, int max) {
        return clamp(value, min, max);
    }

    /**
     * Past either end the index wraps to the other end.
     */
    public static int wrapIndex(int value, int min, int max) {
        // Not a modulo: wrapIndex(-3, 0, 4) is 4, not 2, so it suits steps of one.
        return value < min ? max : (value > max ? min : value);
    }

    public static boolean contains(int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(int value, short[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsShort(int value, short[] values) {
        return contains(value, values);
    }

    public static void copy(Object src, int srcPos, Object dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    /**
     * A copy of the values; with distinct set, each value is kept only at its first place.
     */
    public static short[] cloneShorts(short[] values, boolean distinct) {
        short[] result = new short[values.length];
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            boolean seen = false;
            // Quadratic in the length; without distinct every value is kept and this is a plain
            // copy. With distinct, {3, 1, 3, 2} gives {3, 1, 2}.
            for (int k = 0; distinct && k < count; k++) {
                seen |= result[k] == values[i];
            }
            if (!seen) {
                result[count++] = values[i];
            }
        }
        short[] copy = new short[count];
        System.arraycopy(result, 0, copy, 0, count);
        return copy;
    }

    /**
     * Big-endian int of four bytes.
     */
    public static int toInt(byte b0, byte b1, byte b2, byte b3) {
        // The masks stop sign extension: bytes 0, 0, 1, (byte) 0xFF give 511, where an unmasked -1
        // would set every upper bit.
        return (b0 & 0xff) << 24 | (b1 & 0xff) << 16 | (b2 & 0xff) << 8 | (b3 & 0xff);
    }

    /**
     * Breaks the text at each separator and wherever the next character would pass width pixels
     * in the game font.
     */
    public static String[] splitText(String text, char separator, int width) {
        Font font = GameView.getFont();
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A separator always ends a line, so a trailing separator gives a final empty line,
            // and empty text gives one empty line.
            if (c == separator) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
                continue;
            }
            int charWidth = font.charWidth(c);
            // The length check keeps a character wider than width from leaving an empty line
            // before it; such a character stands alone and overflows.
            if (lineWidth + charWidth > width && line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
            }
            line.append(c);
            lineWidth += charWidth;
        }
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static String[] wrapText(String text, char separator, int width) {
        return splitText(text, separator, width);
    }

    public static String[] splitLines(String text, char separator, int width) {
        return splitText(text, separator, width);
    }

    /**
     * Glyph index of each character in a digit strip: 0-9 for the digits, 10 for anything else
     * (the slash between a value and its maximum).
     */
    public static int[] toDigits(String text) {
        int[] digits = new int[text.length()];
        for (int i = 0; i < digits.length; i++) {
            char c = text.charAt(i);
            digits[i] = c >= '0' && c <= '9' ? c - '0' : 10;
        }
        return digits;
    }

    /**
     * count colours stepping from one colour toward the other, channel by channel; the first is
     * from, the last one step short of to.
     */
    public static int[] createColorArray(int count, int from, int to) {
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            colors[i] = 0;
            // Only the three colour channels are stepped, so alpha is 0 in every result. i never
            // reaches count: count 4 from 0 to 255 gives 0, 63, 127, 191.
            for (int shift = 0; shift <= 16; shift += 8) {
                int a = from >> shift & 0xff;
                int b = to >> shift & 0xff;
                colors[i] |= (a + (b - a) * i / count) << shift;
            }
        }
        return colors;
    }

    /**
     * Darkens width x height pixels by level/128 (0 leaves them, 127 makes them nearly black);
     * alpha is kept.
     */
    public static void shadePixels(int[] pixels, int width, int height, int level) {
        // level must stay within 0 to 128 for keep to be non-negative. level 64 halves each
        // channel: 200 becomes 100.
        int keep = 128 - level;
        for (int i = 0; i < width * height; i++) {
            int p = pixels[i];
            int r = (p >> 16 & 0xff) * keep >> 7;
            int g = (p >> 8 & 0xff) * keep >> 7;
            int b = (p & 0xff) * keep >> 7;
            pixels[i] = p & 0xff000000 | r << 16 | g << 8 | b;
        }
    }

    /**
     * A grey copy of the image, alpha kept.
     */
    public static Image toGrayscale(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The weights add to 100, so white stays 255.
            int gray = ((p >> 16 & 0xff) * 30 + (p >> 8 & 0xff) * 59 + (p & 0xff) * 11) / 100;
            pixels[i] = p & 0xff000000 | gray << 16 | gray << 8 | gray;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Text in color over a one-pixel outline in outlineColor.
     */
    public static void drawText(Graphics g, String text, int x, int y, int outlineColor, int color, int anchor) {
        g.setColor(outlineColor);
        // Nine draws with the centre included; the centre one is covered by the final draw in
        // color.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                g.drawString(text, x + dx, y + dy, anchor);
            }
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Sine of an angle in degrees, in fixed point with 8 fraction bits (256 = 1).
     */
    public static int sin(int degrees) {
        // sin(90) is 256 and sin(30) is 128; multiply by the result, then shift right 8 to scale.
        return (int) Math.round(Math.sin(Math.toRadians(degrees)) * 256);
    }

    public static int cos(int degrees) {
        return (int) Math.round(Math.cos(Math.toRadians(degrees)) * 256);
    }

    /**
     * The image of a resource path, or null when it can't be read.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImageFromResource(path);
        } catch (IOException ex) {
            ex.printStackTrace();
            // Callers must handle null.
            return null;
        }
    }

    public static Image createImageFromResource(String path) {
        return loadImage(path);
    }

    public static Image loadNumberedImage(String path, int number) {
        return loadImage(path);
    }

    /**
     * A keyed image: the named image is loaded as it is.
     */
    public static Image createImage(String path, int key, byte[] keyData) {
        return loadImage(path);
    }

    public static Image createImage(int width, int height) {
        return Image.createMutableImage(width, height);
    }

    public static Image createImage(int[] rgb, int width, int height, boolean processAlpha) {
        return Image.createRGBImage(rgb, width, height, processAlpha);
    }

    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        return Image.createRGBImage(rgb, width, height, processAlpha);
    }

    /**
     * Searches the current stage's collision layer breadth first from the start cell, stepping to
     * the four neighbours; cells of code 0 block. findPath then reads the way to a target.
     */
    public static void beginPathSearch(int startX, int startY, int targetX, int targetY) {
        TileMap map = GameMain.battle.tileMap;
        // Without a focus layer every cell is open. The start cell itself is never tested for
        // blocking.
        byte[] cells = map.focusLayer != null ? map.focusLayer.tileIndices : null;
        pathColumns = map.columns;
        pathRows = map.rows;
        pathFrom = new int[pathColumns * pathRows];
        for (int i = 0; i < pathFrom.length; i++) {
            pathFrom[i] = -1;
        }
        // With the start off the map every cell stays -1, and findPath returns null.
        if (!isInMap(startX, startY)) {
            return;
        }
        // A target outside the map makes the search cover every reachable cell.
        int target = isInMap(targetX, targetY) ? targetY * pathColumns + targetX : -1;
        // Each cell is queued at most once, since pathFrom is set before queuing, so one slot per
        // cell cannot overflow.
        int[] queue = new int[pathFrom.length];
        int head = 0;
        int tail = 0;
        queue[tail++] = startY * pathColumns + startX;
        // The start points to itself; findPath stops there.
        pathFrom[queue[0]] = queue[0];
        int[] stepX = {0, 0, -1, 1};
        int[] stepY = {-1, 1, 0, 0};
        while (head < tail) {
            int cell = queue[head++];
            // Breadth first, so the path recorded to the target has the fewest steps.
            if (cell == target) {
                break;
            }
            for (int i = 0; i < 4; i++) {
                int x = cell % pathColumns + stepX[i];
                int y = cell / pathColumns + stepY[i];
                int next = y * pathColumns + x;
                // isInMap comes first: x or y may be -1 or one past the edge, and next would then
                // wrap into a neighbouring row.
                if (isInMap(x, y) && pathFrom[next] == -1 && (cells == null || cells[next] != 0)) {
                    pathFrom[next] = cell;
                    queue[tail++] = next;
                }
            }
        }
    }

    /**
     * The cells from the target back to the start of the last search, as int[]{column, row}, or
     * null when the search did not reach the target.
     */
    public static Vector findPath(int targetX, int targetY) {
        if (pathFrom == null || !isInMap(targetX, targetY)) {
            return null;
        }
        int cell = targetY * pathColumns + targetX;
        if (pathFrom[cell] == -1) {
            return null;
        }
        Vector path = new Vector();
        while (true) {
            path.addElement(new int[]{cell % pathColumns, cell / pathColumns});
            // The list runs from the target to the start and holds both; a target equal to the
            // start gives one entry.
            if (pathFrom[cell] == cell) {
                return path;
            }
            cell = pathFrom[cell];
        }
    }

    private static boolean isInMap(int x, int y) {
        return x >= 0 && x < pathColumns && y >= 0 && y < pathRows;
    }

    /**
     * Remembers the track and whether it loops, and plays it while music is on.
     */
    public static void playMusic(int track, boolean loop) {
        // Kept even with music off, so turning music on can play the last track asked for.
        musicTrack = track;
        loopMusic = loop;
        if (soundEnabled) {
            MusicPlayer.play(track);
        }
    }

    public static void setMusic(int track, boolean loop) {
        playMusic(track, loop);
    }

    /**
     * Stops the music; the remembered track stays.
     */
    public static void stopMusic() {
        MusicPlayer.stop();
    }

    public static void resetAudio() {
        stopMusic();
    }

    /**
     * Buys paid item index through the billing service; true only when it was paid.
     */
    public static boolean canAfford(int index) {
        return Billing.purchase(index);
    }
}
