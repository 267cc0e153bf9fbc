/*
 * Describes one map layer read from a stream, whose type byte picks one of four kinds: a single
 * image, a repeating backdrop, a grid of tile codes, or a grid of byte indices. After load,
 * loadImage fetches the image, except for the byte grid. animate moves a single-image layer along
 * a line or a circle each tick. render draws the layer for a view position and skips it during the
 * hidden part of its blink cycle. Grid size, tile size, view size and the frame counter come from
 * the owning TileMap.
 */
package unnamed;

import com.app.display.Graphics;
import com.app.display.Image;
import java.io.DataInputStream;
import java.io.IOException;

public class MapLayer {
   public static final byte FLIP_NONE = 0;
   public static final byte FLIP_X = 1;
   public static final byte FLIP_Y = 2;
   public static final byte FLIP_XY = 3;
   public static final byte STATE_0 = 0;
   public static final byte STATE_1 = 1;
   public static final byte STATE_2 = 2;
   public static final byte STATE_3 = 3;
   public static final byte KIND_0 = 0;
   public static final byte KIND_1 = 1;
   public static final byte KIND_2 = 2;
   public static final byte KIND_6 = 6;
   public static final byte LAYER_0 = 0;
   public static final byte LAYER_1 = 1;
   public static final byte LAYER_2 = 2;
   public static final byte LAYER_3 = 3;
   public static final byte LAYER_4 = 4;
   public static final byte LAYER_5 = 5;
   public static final byte DEFAULT_KIND = 2;
   public static final byte PHASE_0 = 0;
   public static final byte PHASE_1 = 1;
   /**
    * Start position saved at load; animate offsets x and y from originX and baseY.
    */
   public int baseY;
   public int animTick;
   /**
    * Blink durations in map frames. render hides the layer for the first blinkOff frames of each
    * blinkOn + blinkOff period.
    */
   public int blinkOff;
   public int blinkOn;
   /**
    * Shorts that depend on the type. Type 0 has six: flip bits, motion mode, x step or radius, y
    * step, tick count or angle step, and end rule. Type 1 has two: repeat bits and scroll percent.
    * Type 2 has one tile code per grid cell.
    */
   public short[] data;
   public byte[] tileIndices;
   public int originX;
   public String imageName;
   public Image image;
   public int paletteKey;
   public byte[] paletteData;
   public byte type;
   public int x;
   public int y;
   public boolean isKeyed = false;
   /**
    * Direction of linear motion, flipped at each end when the end rule is 1.
    */
   public boolean forward = true;
   public TileMap map;

   public MapLayer(TileMap map) {
      this.map = map;
   }

   /**
    * Reads fields in stream order: type, image name, the keyed flag (with palette key and bytes
    * when set), then the block for the type. The grid sizes come from the map, so its columns and
    * rows must be set first. An unknown type reads nothing more.
    */
   public void load(DataInputStream stream) throws IOException {
      this.type = stream.readByte();
      this.imageName = stream.readUTF();
      this.isKeyed = stream.readBoolean();
      if(this.isKeyed) {
         this.paletteKey = stream.readShort();
         this.paletteData = new byte[stream.readShort()];
         stream.read(this.paletteData);
      }

      int index;
      switch(this.type) {
      case 0:
      case 1:
         this.x = stream.readShort();
         this.y = stream.readShort();
         this.originX = this.x;
         this.baseY = this.y;
         this.blinkOn = stream.readShort();
         this.blinkOff = stream.readShort();
         int count = this.type == 0?6:2;
         this.data = new short[count];

         for(index = 0; index < count; ++index) {
            this.data[index] = stream.readShort();
         }

         return;
      case 2:
         this.data = new short[this.map.columns * this.map.rows];

         for(index = 0; index < this.data.length; ++index) {
            this.data[index] = stream.readShort();
         }

         return;
      case 3:
         this.tileIndices = new byte[this.map.columns * this.map.rows];

         for(index = 0; index < this.tileIndices.length; ++index) {
            this.tileIndices[index] = stream.readByte();
         }

         return;
      default:
      }
   }

   /**
    * Keyed layers get an image for their palette from GameMain's cache. This must run before
    * render, which reads the image size.
    */
   public void loadImage() throws IOException {
      if(this.type != 3) {
         if(this.isKeyed) {
            this.image = GameMain.getCachedImage(this.imageName, this.paletteKey, this.paletteData);
         } else {
            this.image = GameMain.getImage(this.imageName);
         }
      }

   }

   public void releaseImage() {
      if(this.isKeyed) {
         GameMain.evictCachedImage(this.imageName, this.paletteKey, this.paletteData);
      } else {
         GameMain.removeCachedImage(this.imageName);
      }

      this.image = null;
   }

   /**
    * Only type-0 layers move; other types and motion modes leave x and y unchanged.
    */
   public void animate() {
      if(this.type == 0) {
         if(this.data[1] == 1) {
            // linear motion over data[4] ticks; data[5]: 0 stop, 1 reverse, 2 restart
            ++this.animTick;
            if(this.animTick == this.data[4]) {
               if(this.data[5] == 0) {
                  // End rule 0 holds the tick at count minus one. Example: count 10 and step 2
                  // stop at origin plus 18.
                  --this.animTick;
               } else if(this.data[5] == 1) {
                  this.animTick = 0;
                  this.forward = !this.forward;
               } else if(this.data[5] == 2) {
                  this.animTick = 0;
               }
            }

            int startX = this.originX;
            // Backward motion measures from the far end. After a reverse with count 10 and step 2,
            // the layer starts at origin plus 20 and steps back.
            this.x = startX + (this.forward?this.animTick * this.data[2]:(this.data[4] - this.animTick) * this.data[2]);
            int startY = this.baseY;
            this.y = startY + (this.forward?this.animTick * this.data[3]:(this.data[4] - this.animTick) * this.data[3]);
         } else if(this.data[1] == 2) {
            // circular motion with radius data[2], angle in degrees advancing by data[4]
            int angle;
            // A tick of 0 or below is shifted once by 360, so the first frame uses 360 rather than
            // 0.
            if(this.animTick > 0) {
               angle = this.animTick;
            } else {
               angle = this.animTick + 360;
            }

            // The position is combined in 8-bit fixed point: the origin shifted left 8, plus
            // radius times the cosine value, shifted back right 8, then cut to a short.
            this.x = (short)((this.originX << 8) + this.data[2] * MathUtil.cos(angle) >> 8);
            int shiftedY = this.baseY << 8;
            short radius = this.data[2];
            this.y = (short)(shiftedY + radius * MathUtil.sin(angle) >> 8);
            this.animTick += this.data[4];
         }
      }

   }

   public void dispose() {
      GameMain.removeCachedImage(this.imageName);
      this.imageName = null;
      this.image = null;
      this.data = null;
      this.tileIndices = null;
   }

   public void render(Graphics g, int viewX, int viewY) {
      // Blink example: on 10 and off 5 give a 15-frame period, with frames 0 to 4 of each period
      // hidden and 5 to 14 shown. Either duration at 0 or below turns blinking off. Type 3 layers
      // are never drawn.
      if(this.blinkOn <= 0 || this.blinkOff <= 0 || this.map.frameCount % (this.blinkOn + this.blinkOff) >= this.blinkOff) {
         if(this.type == 0) {
            this.renderSingle(g, viewX, viewY);
         } else if(this.type == 1) {
            this.renderRepeat(g, viewX, viewY);
         } else if(this.type == 2) {
            this.renderTiles(g, viewX, viewY);
         }
      }

   }

   /**
    * Culls in world coordinates against the view rectangle, then draws at the screen position. The
    * flip bits in data[0] pick the transform, and no flip uses plain drawImage.
    */
   public void renderSingle(Graphics g, int viewX, int viewY) {
      int drawX = this.x - viewX;
      int drawY = this.y - viewY;
      int left = this.x;
      if(GameView.rectsOverlap(left, this.y, left + this.image.getWidth(), this.y + this.image.getHeight(), viewX, viewY, viewX + this.map.viewWidth, viewY + this.map.viewHeight)) {
         boolean flipX = (this.data[0] & 1) != 0;
         boolean flipY = (this.data[0] & 2) != 0;
         int transform = GameView.flipBits(flipX, flipY);
         if(transform == 0) {
            g.drawImage(this.image, drawX, drawY, 0);
         } else {
            g.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), transform, drawX, drawY, 0);
         }
      }

   }

   public void renderRepeat(Graphics g, int viewX, int viewY) {
      boolean repeatX = (this.data[0] & 1) != 0;
      boolean repeatY = (this.data[0] & 2) != 0;
      // scroll speed in percent of the view movement
      short scrollPercent = this.data[1];
      int width = this.image.getWidth();
      int height = this.image.getHeight();
      int startX;
      // With neither repeat bit set, the low bits of data[0] are zero, so renderSingle draws the
      // image unflipped.
      if(!repeatX && !repeatY) {
         this.renderSingle(g, viewX, viewY);
      } else {
         if(repeatX) {
            // At 50% scroll on a 64-pixel image the period is 32, so the layer moves half as fast
            // as the view. A period under one pixel counts as one, so at 0% the layer stays put.
            startX = -((viewX - this.x) % Math.max(1, width * scrollPercent / 100));
            // The vertical start uses the same percent. When only repeatX is set, one row is drawn
            // at that y.
            int startY = -((viewY - this.y) % Math.max(1, scrollPercent * height / 100));
            int tileX = startX;

            // Columns step by the image width from startX until past viewWidth, all in screen
            // coordinates.
            while(tileX < this.map.viewWidth) {
               g.drawImage(this.image, tileX, startY, 0);
               if(repeatY) {
                  for(int tileY = startY + height; tileY < this.map.viewHeight; tileY += height) {
                     g.drawImage(this.image, tileX, tileY, 0);
                  }
               }

               tileX += width;
            }
         } else if(!repeatX && repeatY) {
            // repeatY only: a single column at the wrapped x, repeated down the view.
            startX = -((viewX - this.x) % Math.max(1, width * scrollPercent / 100));

            for(int tileY = -((viewY - this.y) % Math.max(1, height * scrollPercent / 100)); tileY < this.map.viewHeight; tileY += height) {
               g.drawImage(this.image, startX, tileY, 0);
            }
         }

      }
   }

   /**
    * Walks the visible rows and columns of the grid and cuts each tile out of the sheet by
    * clipping to its screen cell. Example: tile width 16 and viewX 40 start at column 2 with tileX
    * -8.
    */
   public void renderTiles(Graphics g, int viewX, int viewY) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      int tileY = viewY % this.map.tileHeight != 0?-(viewY % this.map.tileHeight):0;

      for(int row = viewY / this.map.tileHeight; row <= (this.map.viewHeight + viewY) / this.map.tileHeight; ++row) {
         if(row < this.map.rows) {
            int tileX = viewX % this.map.tileWidth != 0?-(viewX % this.map.tileWidth):0;

            for(int column = viewX / this.map.tileWidth; column <= (this.map.viewWidth + viewX) / this.map.tileWidth; ++column) {
               if(column < this.map.columns) {
                  // Row-major grid. Code -1 marks an empty cell, which still advances tileX.
                  short tile = this.data[this.map.columns * row + column];
                  if(tile != -1) {
                     // bits 14 and 13 hold the flip flags, the low 12 bits the tile index
                     boolean flipX = (tile & 16384) != 0;
                     boolean flipY = (tile & 8192) != 0;
                     int transform = GameView.flipBits(flipX, flipY);
                     short tileIndex = (short)(tile & 4095);
                     // Example: index 37 on a 256-pixel-wide sheet of 16-pixel tiles has 16 tiles
                     // per row, so its source is (80, 32).
                     int tilesPerRow = this.image.getWidth() / this.map.tileWidth;
                     int srcX = tileIndex % tilesPerRow * this.map.tileWidth;
                     int srcY = tileIndex / tilesPerRow * this.map.tileHeight;
                     g.setClip(tileX, tileY, this.map.tileWidth, this.map.tileHeight);
                     g.clipRect(tileX, tileY, this.map.tileWidth, this.map.tileHeight);
                     if(transform == 0) {
                        // Unflipped tiles draw the whole sheet, offset so the tile lands in the
                        // clipped cell; flipped ones use drawRegion.
                        g.drawImage(this.image, tileX - srcX, tileY - srcY, 20);
                     } else {
                        g.drawRegion(this.image, srcX, srcY, this.map.tileWidth, this.map.tileHeight, transform, tileX, tileY, 0);
                     }
                  }

                  tileX += this.map.tileWidth;
               }
            }

            tileY += this.map.tileHeight;
         }
      }

      // Puts back the caller's clip, which the per-tile setClip calls replaced.
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      g.clipRect(clipX, clipY, clipWidth, clipHeight);
   }
}
