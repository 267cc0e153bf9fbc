/*
 * Keeps a graphics context's state, which is a current colour and an accumulated translation,
 * while most drawing, clip and font calls do nothing or return fixed values such as -1 or null.
 * The colour is held as one int, 0xRRGGBB, and the red, green, blue and gray getters derive their
 * values from it. The character-drawing methods turn their input into a String and pass it to
 * drawString, so a subclass that overrides drawString draws text for all of them.
 */
package com.app.display;

public class Graphics {

    /**
     * Anchors are single bits (1, 2, 4, 8, 16, 32, 64); DOTTED and SOLID are stroke styles and
     * reuse the values 1 and 0.
     */
    public static final int BASELINE = 64;
    public static final int BOTTOM = 32;
    public static final int DOTTED = 1;
    public static final int HCENTER = 1;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int SOLID = 0;
    public static final int TOP = 16;
    public static final int VCENTER = 2;

    private int color;
    /**
     * One buffer is shared by every instance, and drawChar and drawChars clear it before each use,
     * so text left over from an earlier call is not drawn.
     */
    private static final StringBuffer buffer = new StringBuffer();
    private int translateX = 0;
    private int translateY = 0;

    public void drawChar(char character, int x, int y, int anchor) {
        buffer.delete(0, buffer.length());
        buffer.append(character);
        this.drawString(buffer.toString(), x, y, anchor);
    }

    public void setFont(Font f) {
    }

    public void drawImage(Image img, int x, int y, int anchor) {
    }

    public void drawRegion(Image src, int x_src, int y_src, int width,
            int height, int transform, int x_dest, int y_dest,
            int anchor) {
    }

    public void drawString(String str, int x, int y, int anchor) {
    }

    public void drawStringRegion(String str, int offset, int len, int x, int y, int anchor) {
        // Draws len characters from offset, so "hello", 1, 3 draws "ell"; a range past the end of
        // the string throws from substring.
        this.drawString(str.substring(offset, offset + len), x, y, anchor);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        buffer.delete(0, buffer.length());
        buffer.append(data, offset, length);
        this.drawString(buffer.toString(), x, y, anchor);
    }

    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
    }

    public void setGrayscale(int gray) {
        // Gray 128 sets colour 0x808080; values outside 0 to 255 throw.
        if (gray >= 0 && gray <= 255) {
            this.setRGB(gray, gray, gray);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setStrokeStyle(int style) {
    }

    public int getPixelColor(int index) {
        return 0xFFFFFFFF;
    }

    public void drawRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    }

    public void setClip(int x, int y, int width, int height) {
    }

    public void clipRect(int x, int y, int width, int height) {
    }

    public void fillRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public Font getFont() {
        return null;
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public int getBlue() {
        return this.getColor() & 0x000000FF;
    }

    public int getClipX() {
        return -1;
    }

    public int getClipY() {
        return -1;
    }

    public int getClipWidth() {
        return -1;
    }

    public int getClipHeight() {
        return -1;
    }

    public int getGray() {
        // Plain average with integer division: red 30, green 60 and blue 91 give 181 / 3 = 60.
        return (this.getRed() + this.getGreen() + this.getBlue()) / 3;
    }

    public int getGreen() {
        return (this.getColor() >> 8) & 0x000000FF;
    }

    public int getRed() {
        return (this.getColor() >> 16) & 0x000000FF;
    }

    public int getPixelFormat() {
        return -1;
    }

    public int getTranslateX() {
        return translateX;
    }
    
    public int getTranslateY() {
        return translateY;
    }

    public void reset() {
    }

    public int getColor() {
        return color;
    }

    public void setRGB(int red, int green, int blue) {
        // Shifts and adds the components with no range check, so 1, 2, 3 gives 0x010203.
        this.setColor((red << 16) + (green << 8) + blue);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2) {
    }

    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    }

    public void fillOval(int x, int y, int width, int height) {
    }

    public void drawOval(int x, int y, int width, int height) {
    }

    public void fillCircle(int x, int y, int width, int height) {
    }

    public void fillPolygon(int x1, int y1, int x2, int y2, int x3, int y3, int sides) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * ORing the components and shifting right by 8 gives nonzero if any of them is above 255 or
     * negative: 256 gives 1 and -1 gives 0xFFFFFF, so both throw.
     */
    public void setColor(int red, int green, int blue) {
        // Unlike setRGB, each component must lie in 0 to 255.
        if ((red | green | blue) >>> 8 != 0) {
            throw new IllegalArgumentException();
        }
        this.setRGB(red, green, blue);
    }

    public void translate(int x, int y) {
        // Offsets add up: calling translate(5, 0) twice leaves getTranslateX at 10.
        this.translateX += x;
        this.translateY += y;
    }
}
