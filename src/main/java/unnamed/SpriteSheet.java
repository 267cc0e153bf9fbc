/*
 * Reads sprite data and draws sprite frames clipped to the screen. Each sprite holds boxes (x, y,
 * width and height of regions in one source image), frames (lists of box placements) and sequences
 * (lists of frame values). The packed resource "/a" stores, after a two-byte count, one entry per
 * sprite, each entry preceded by its byte length. loadAll reads the entries picked by a bitmask,
 * and load seeks a single entry. read and the constructor parse boxes, frames and sequences in
 * that fixed order. The image comes separately through loadImage, setImageId or the constructor;
 * each sets the width and height that draw clips against.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

import com.app.display.Graphics;
import com.app.display.Image;

public class SpriteSheet{
	
	public String imageName;
	public Image image;
	public boolean encrypted = false;
	public int key;
	public byte[] keyData;
	public short width;
	public short height;
	public int id;
	private short[] boxes;
	private short[][] frames;
	public short[][] sequences;
	public byte[] offsets;
	public int imageId;

	public SpriteSheet() {
	}

	public SpriteSheet(String binName, int imageId, boolean withImage) {
		try {
			StringBuffer sBuf = new StringBuffer();
			sBuf.append(binName);
			sBuf.append(".bin");
			// The class argument is String.class; the resource is looked up by the name built
			// above.
			InputStream is = MIDPHelper.getResourceAsStream(sBuf.toString().getClass(), sBuf.toString());
			DataInputStream inputStream = new DataInputStream(is);
			String imageName = inputStream.readUTF();
			StringBuffer stringBuffer = new StringBuffer().append(imageName)
					.append(".png");
			this.imageId = imageId;
			this.imageName = stringBuffer.toString();

			// Without the image, width and height stay 0, so draw skips every box with a
			// non-negative origin until loadImage or setImageId runs.
			if(withImage){
    			image = GameMain.getNumberedImage(
    					this.imageName, this.imageId);
    
    			width = (short) image.getWidth();
    			height = (short) image.getHeight();
			}

			readBoxes(inputStream);
			readFrames(inputStream);
			readSequences(inputStream);
			inputStream.close();
		} catch (IOException ex) {
		}
	}

	public static SpriteSheet[] loadAll(long[] enableBits) {
		SpriteSheet[] sprites = null;
		try {
			// The table has a fixed 78 slots, and slots whose bit is clear stay null.
			sprites = new SpriteSheet[78];
			InputStream is = MIDPHelper.getResourceAsStream("/a".getClass(), "/a");
			DataInputStream inputStream = new DataInputStream(is);
			// Skips the entry count, because the loop always walks 78 entries.
			inputStream.skip(2);

			for (int i = 0; i < 78; i++) {
				// Sprite i uses bit i%64 of word i/64; for example, sprite 70 is bit 6 of
				// enableBits[1], so the array needs two words.
				int j = i / 64;
				int k = i % 64;
				long bits = enableBits[j];
				// The length is read for every entry so that disabled entries can be skipped.
				// Enabled ones are parsed by read, which must consume exactly that many bytes to
				// stay aligned.
				short dataLen = inputStream.readShort();
				if ((bits & (1L << k)) != 0) {
					sprites[i] = new SpriteSheet();
					sprites[i].id = i;
					sprites[i].read(inputStream);
				} else {
					inputStream.skip(dataLen);
				}
			}
			inputStream.close();
		} catch (IOException ex) {
		}
		return sprites;
	}

	public static SpriteSheet load(int manualId, int imageId) throws IOException {
		SpriteSheet sprite = new SpriteSheet();
		sprite.id = manualId;
		sprite.imageId = imageId;
		InputStream is = MIDPHelper.getResourceAsStream("/a".getClass(), "/a");
		DataInputStream inputStream = new DataInputStream(is);

		// Walks the length prefixes until manualId and stops at the start of that entry. If
		// manualId is not below the count, read starts past the last entry and fails with an
		// IOException.
		int i = inputStream.readUnsignedShort();
		for (int j = 0; j < i; j++) {
			short sLen = inputStream.readShort();
			if (j == manualId) {
				break;
			} else {
				inputStream.skip(sLen);
			}
		}

		sprite.read(inputStream);

		inputStream.close();
		return sprite;
	}

	public void draw(Graphics g, int xAdd, int yAdd, boolean flipX, boolean flipY,
			int frameNum) {
		short[] data = this.frames[frameNum];
		// Each frame part is four shorts: box index, flags, x offset and y offset.
		for (int i = 0; i < data.length; i += 4) {
			short boxNum = data[i];
			// Masking undoes the short's sign; box 3 reads boxes[12..15].
			int boxIndex = 0xFFFF & boxNum;
			boxIndex <<= 2;
			short flags = data[(i + 1)];
			int suitableFlags = 0xFFFF & flags;
			short boxX = this.boxes[boxIndex];
			short boxY = this.boxes[(boxIndex + 1)];
			short boxWidth = this.boxes[(boxIndex + 2)];
			short boxHeight = this.boxes[(boxIndex + 3)];
			// Boxes that overhang the image are trimmed to its edge.
			if (boxX + boxWidth > this.width) {
				boxWidth = (short) (this.width - boxX);
			}
			if (boxY + boxHeight > this.height) {
				boxHeight = (short) (this.height - boxY);
			}
			if ((boxWidth > 0) && (boxHeight > 0)) {
				// Flag bit 0 mirrors the part horizontally and bit 1 vertically. They are XORed
				// with the caller's flip, so two flips cancel.
				boolean boxFlipX = flipX ^ (suitableFlags & 0x1) != 0;
				boolean boxFlipY = flipY ^ (suitableFlags & 0x2) != 0;
				// A whole-sprite flip mirrors the offset about the anchor. With xAdd 100, offset
				// 10, width 20 and flipX, boxPosX goes 90 then 70, covering 70..90, the mirror of
				// 110..130.
				int boxPosX = flipX ? xAdd - data[(i + 2)] : xAdd + data[(i + 2)];
				int boxPosY = flipY ? yAdd - data[(i + 3)] : data[(i + 3)] + yAdd;
				if (boxFlipX) {
					boxPosX -= boxWidth;
				}
				if (boxFlipY) {
					boxPosY -= boxHeight;
				}
				int transform = GameView.flipBits(boxFlipX, boxFlipY);
				if ((boxPosX + boxWidth >= 0)
						&& (boxPosX < GameView.getScreenWidth())) {
					int newYAdd = boxPosY;
					int newHeight = boxHeight;
					// The vertical clip band runs from GameView.getViewWidth() down to
					// GameView.getViewHeight(). A part starting above the band is moved down to it
					// and shortened by the same amount.
					if (boxPosY < GameView.getViewWidth()) {
						newYAdd = GameView.getViewWidth();
						newHeight -= GameView.getViewWidth() - boxPosY;
					}
					if (newYAdd + newHeight > GameView.getViewHeight()) {
						newHeight = GameView.getViewHeight() - newYAdd;
					}

					int windowX = 0;
					int windowRight = 0;
					// Clamps the horizontal window to the screen, from x = 0 to the screen width.
					if (boxPosX < 0) {
						windowRight = boxWidth + boxPosX;
						windowX = 0;
					} else {
						windowX = boxPosX;
						windowRight = boxWidth;
					}
					if (windowX + windowRight > GameView.getScreenWidth()) {
						windowRight = GameView.getScreenWidth() - windowX;
					}
					g.setClip(windowX, newYAdd,
							windowRight, newHeight);
					g.clipRect(windowX, newYAdd, windowRight,
							newHeight);

					// The whole image is drawn shifted so the box lands at boxPosX. When flipped,
					// the box sits at width-boxX-boxWidth in the mirrored image; for a 64-wide
					// image with a box at x 10 and width 20, that is 34.
					int vecPosX = boxPosX
							- (boxFlipX ? this.width - boxX - boxWidth
									: boxX);
					int vecPosY = boxPosY
							- (boxFlipY ? this.height - boxY - boxHeight
									: boxY);
					// Anchor 20 is TOP|LEFT. drawRegion's anchor 0 is treated the same way in
					// MIDP.
					if (transform == 0) {
						g.drawImage(image, vecPosX,
								vecPosY, 20);
					} else {
						g.drawRegion(image, 0,
								0, this.width, this.height, transform, vecPosX,
								vecPosY, 0);
					}
				}
			}
		}
		// Restores a full-screen clip for whatever is drawn next.
		g.setClip(0, 0,
				GameView.getScreenWidth(),
				GameView.getScreenHeight());
		g.clipRect(0, 0,
				GameView.getScreenWidth(),
				GameView.getScreenHeight());
	}

	/**
	 * Entry layout: image name, encrypted flag, then (only when encrypted) a key short and a
	 * length-prefixed key byte array, followed by boxes, frames and sequences.
	 */
	public void read(DataInputStream inputStream) throws IOException {
		imageName = inputStream.readUTF();
		encrypted = inputStream.readBoolean();
		if (encrypted) {
			key = inputStream.readShort();
			keyData = new byte[inputStream.readShort()];
			inputStream.read(keyData);
		}
		readBoxes(inputStream);
		readFrames(inputStream);
		readSequences(inputStream);
	}

	public void loadImage() throws IOException {
		if (encrypted) {
			image = GameMain.getCachedImage(imageName,
					key, keyData);
		} else {
			image = GameMain.getNumberedImage(
					imageName, imageId);
		}
		width = (short) image.getWidth();
		height = (short) image.getHeight();
	}

	/**
	 * Evicts with the same arguments loadImage used, so the matching cache entry is released.
	 */
	public void unloadImage() {
		if (encrypted) {
			GameMain.evictCachedImage(imageName,
					key, keyData);
		} else {
			GameMain.evictNumberedImage(imageName, imageId);
		}
		image = null;
	}

	public short[] getBoxes() {
		return boxes;
	}

	/**
	 * Unloads the image and drops all tables; the sprite cannot be drawn after this.
	 */
	public void release() {
		unloadImage();
		imageName = null;
		boxes = null;
		if (frames != null) {
			for (int i = 0; i < frames.length; i++) {
				this.frames[i] = null;
			}
			this.frames = null;
		}
		if (sequences != null) {
			for (int i = 0; i < sequences.length; i++) {
				this.sequences[i] = null;
			}
			this.sequences = null;
		}
		this.offsets = null;
	}

	public void readBoxes(DataInputStream inputStream) throws IOException {
		int count = inputStream.readInt();
		this.boxes = new short[count * 4];
		for (int i = 0; i < count; i++) {

			// Each value is stored as an int and narrowed to short, so values outside the short
			// range wrap.
			this.boxes[i * 4] = (short) inputStream.readInt();
			this.boxes[(i * 4 + 1)] = (short) inputStream.readInt();
			this.boxes[(i * 4 + 2)] = (short) inputStream.readInt();
			this.boxes[(i * 4 + 3)] = (short) inputStream.readInt();
		}
	}

	public void readFrames(DataInputStream inputStream) throws IOException {
		int frameCount = inputStream.readUnsignedByte();
		this.frames = new short[frameCount][];
		for (int i = 0; i < frameCount; i++) {
			// Two bytes per frame are skipped unread.
			inputStream.skipBytes(2);
			int partCount = inputStream.readUnsignedByte();
			this.frames[i] = new short[partCount * 4];
			for (int j = 0; j < partCount * 4; j++) {
				// Values are kept as shorts, so 65535 reads back as -1. draw masks the box index
				// but uses offsets as signed values.
				this.frames[i][j] = (short) inputStream.readUnsignedShort();
			}
		}
	}
	
	/**
	 * Always loads the numbered image, whether or not the sprite is marked encrypted.
	 */
	public void setImageId(int id) throws IOException{
		imageId = id;
		image = GameMain.getNumberedImage(imageName, imageId);
		width = (short) image.getWidth();
		height = (short) image.getHeight();
		
	}

	public void readSequences(DataInputStream inputStream) throws IOException {
		int i = inputStream.readUnsignedByte();
		this.sequences = new short[i][];
		this.offsets = new byte[i * 2];
		for (int j = 0; j < i; j++) {
			inputStream.skipBytes(1);
			int k = inputStream.readUnsignedByte();
			this.sequences[j] = new short[k];
			for (int m = 0; m < k; m++) {
				// Little-endian: bytes 0x05 0x01 give 0x0105 = 261.
				int value = inputStream.readUnsignedByte()
						+ (inputStream.readUnsignedByte() << 8);
				this.sequences[j][m] = ((short) value);
			}

			// Only the high byte of each short is kept: 0x0380 gives 3, and 0xFD00 gives -3.
			this.offsets[(j * 2)] = ((byte) (inputStream.readShort() >> 8));
			this.offsets[(j * 2 + 1)] = ((byte) (inputStream.readShort() >> 8));
		}
	}
}
