/*
 * Scrolls a tile map through a wrapping off-screen buffer that is one tile larger than the view on
 * every side, and composes the view into backBuffer. loadImage loads the tile sheet and a mirrored
 * copy, and initBuffer creates the buffer. tileMap, mapWidthTiles and mapHeightTiles must hold the
 * map before centerOn redraws the whole buffer. scrollTo then moves in steps that stop at each
 * 8-pixel boundary, redraws only the strips that came into view, and draws the buffer onto
 * backBuffer wrapped at its edges. The sprite and strip helpers draw into the same backBuffer
 * relative to the scroll position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TileScroller {
  public static byte tileSize = 8;
  public Image mirroredImage;
  /**
   * Row-major tile indexes shared by all instances: tile (tx, ty) is at tx + ty * mapWidthTiles.
   */
  public static short[] tileMap = null;
  public Graphics screenGraphics;
  public int anchorX;
  public int anchorY;
  public int pixelWidth;
  public int pixelHeight;
  public int tilesAcross;
  public int tilesDown;
  public int extentX;
  public int extentY;
  public short mapWidthTiles;
  public short mapHeightTiles;
  /**
   * World pixel of the buffer origin, trailing scrollX and scrollY by one 8-pixel tile margin;
   * scrollX and scrollY are the view's top-left.
   */
  private short positionX;
  private short positionY;
  public short scrollX = 0;
  public short scrollY = 0;
  public byte frame;
  public byte flagsA;
  public Image overlay = null;
  public Image sheetImage;
  public Image[] sprites;
  public byte[][] chunks = new byte[7][];
  public byte[][] imageData = new byte[1][];
  private Image tileBuffer;
  private Graphics bufferGraphics;
  private final byte[] pngSignatureBytes = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
  private final byte[] trnsBytes = new byte[]{0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102};
  private final byte[] iendBytes = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
  public Image backBuffer;

  public TileScroller(short width, short height) {
    backBuffer = Image.createImage(width, height);
    // For a 128×176 view this gives 16×22 tiles, tilesAcross 18, tilesDown 24 and a 144×192-pixel
    // buffer.
    short tilesWide = (short)(width >> 3);
    short tilesHigh = (short)(height >> 3);
    this.tilesAcross = tilesWide + 2;
    this.tilesDown = tilesHigh + 2;
    this.pixelWidth = tilesWide + 2 << 3;
    this.pixelHeight = tilesHigh + 2 << 3;
    this.screenGraphics = this.backBuffer.getGraphics();
  }

  public void loadImage(String path) {
    try {
      this.sheetImage = Image.createImage("/" + path);
      this.mirroredImage = this.mirrorImage(this.sheetImage);
    } catch (Exception e) {
      System.out.println("Problem in TIl " + path);
    }

  }

  public Image mirrorImage(Image original) {
    Image result = null;

    // An exception returns null if it happens before the result exists, otherwise the partly
    // mirrored image.
    try {
      System.gc();
      Image columnBuffer = Image.createImage(1, original.getHeight());
      Graphics columnGfx = columnBuffer.getGraphics();
      result = Image.createImage(original.getWidth(), original.getHeight());
      Graphics resultGfx = result.getGraphics();

      // Column i of the result takes source column width - 1 - i and the reverse. For width 4 the
      // pairs are 0↔3 and 1↔2, and the extra pass redraws the middle. The result is a new mutable
      // image, so transparent source pixels show its white start.
      for(int i = 0; i < original.getWidth() / 2 + 1; ++i) {
        columnGfx.drawImage(original, -i, 0, Graphics.TOP | Graphics.LEFT);
        resultGfx.setClip(i, 0, 1, original.getHeight());
        resultGfx.drawImage(original, 1 + 2 * i - original.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
        resultGfx.setClip(original.getWidth() - i - 1, 0, 1, original.getHeight());
        resultGfx.drawImage(columnBuffer, original.getWidth() - i - 1, 0, Graphics.TOP | Graphics.LEFT);
      }

      columnBuffer = null;
      System.gc();
    } catch (Exception e) {
    }

    return result;
  }

  /**
   * Must run before centerOn or scrollTo, which draw through bufferGraphics.
   */
  public void initBuffer() {
    this.releaseBuffer();
    this.tileBuffer = Image.createImage(this.pixelWidth, this.pixelHeight);
    this.bufferGraphics = this.tileBuffer.getGraphics();
  }

  public void releaseBuffer() {
    this.tileBuffer = null;
    this.bufferGraphics = null;
  }

  // Redraws a region of the wrapping tile buffer; a non-zero stride skips tiles equal to their neighbour.
  private void drawTileRegion(int regionX, int regionY, int regionWidth, int regionHeight,
      int tileStride) {
    int originTileX = this.positionX >> 3;
    int originTileY = this.positionY >> 3;
    // Buffer slot of the origin tile; buffer slot s holds the map tile whose index has remainder s
    // modulo tilesAcross.
    int localTileX = originTileX % this.tilesAcross;
    int localTileY = originTileY % this.tilesDown;
    // Rows of the edge column at localTileX already updated for the next tile during a part-tile
    // scroll; subTileY counts the columns of the edge row the same way.
    int subTileX = (this.positionX & 7) * this.tilesDown >> 3;
    int subTileY = (this.positionY & 7) * this.tilesAcross >> 3;
    originTileX -= localTileX;
    originTileY -= localTileY;

    int remainingH;
    for(int chunkY = regionY; regionHeight > 0; regionHeight -= remainingH) {
      remainingH = 8 - (chunkY & 7);
      if (remainingH > regionHeight) {
        remainingH = regionHeight;
      }

      int chunkX = regionX;

      int stepW;
      for(int remainingW = regionWidth; remainingW > 0; remainingW -= stepW) {
        stepW = 8 - (chunkX & 7);
        if (stepW > remainingW) {
          stepW = remainingW;
        }

        int tileIndex = originTileX + (chunkX >> 3);
        int tileYIndex = originTileY + (chunkY >> 3);
        // Slots before the origin slot, and the already updated part of the origin column, hold
        // tiles one buffer width further on.
        if (chunkX >> 3 < localTileX || chunkX >> 3 == localTileX && chunkY >> 3 < subTileX) {
          tileIndex += this.tilesAcross;
        }

        if (chunkY >> 3 < localTileY || chunkY >> 3 == localTileY && chunkX >> 3 < subTileY) {
          tileYIndex += this.tilesDown;
        }

        int tileOffset = tileIndex + tileYIndex * this.mapWidthTiles;
        short tileData = tileMap[tileOffset];
        // A non-zero stride compares with the map tile one buffer width or height away, which the
        // slot held before, and leaves equal tiles undrawn.
        if (tileStride == 0 || tileData != tileMap[tileOffset + tileStride]) {
          this.bufferGraphics.setClip(chunkX, chunkY, stepW, remainingH);
          // The top bit selects the mirrored tile sheet.
          if ((tileData & '耀') == 0) {
            // Bits 0 to 4 give the sheet column and bits 5 to 8 the row, so tile 67 reads from x
            // 24, y 16. Mirrored tiles use column 15 minus bits 0 to 3, the mirror position in a
            // 16-tile-wide sheet.
            this.bufferGraphics.drawImage(this.sheetImage, (chunkX & -8)
                - ((tileData & 31) << 3), (chunkY & -8) - ((tileData & 480) >> 2), Graphics.TOP | Graphics.LEFT);
          } else {
            this.bufferGraphics.drawImage(this.mirroredImage, (chunkX & -8) - (15 - (tileData & 15) << 3),
                (chunkY & -8) - ((tileData & 480) >> 2), Graphics.TOP | Graphics.LEFT);
          }
        }

        chunkX += stepW;
        // Regions may cross the buffer edge and continue at the opposite side.
        if (chunkX >= this.pixelWidth) {
          chunkX -= this.pixelWidth;
        }
      }

      chunkY += remainingH;
      if (chunkY >= this.pixelHeight) {
        chunkY -= this.pixelHeight;
      }
    }

  }

  private int clamp(int value, int min, int max) {
    if (value < min) {
      return min;
    } else {
      return value > max ? max : value;
    }
  }

  public void centerOn(int entityX, int entityY) {
    // For a 40-tile-wide map and a 144-pixel buffer, scrollX is clamped to 0–192 and positionX to
    // 0–176, a one-tile margin on each side.
    this.scrollX = (short)this.clamp(entityX, 0, (this.mapWidthTiles << 3) - this.pixelWidth + 16);
    this.scrollY = (short)this.clamp(entityY, 0, (this.mapHeightTiles << 3) - this.pixelHeight + 16);
    this.positionX = (short)this.clamp(entityX - 8, 0, (this.mapWidthTiles << 3) - this.pixelWidth);
    this.positionY = (short)this.clamp(entityY - 8, 0, (this.mapHeightTiles << 3) - this.pixelHeight);
    // Stride 0 redraws every slot.
    this.drawTileRegion(0, 0, this.pixelWidth, this.pixelHeight, 0);
  }

  public void scrollTo(int entityX, int entityY) {
    int targetX = this.clamp(entityX, 0, (this.mapWidthTiles << 3) - this.pixelWidth + 16);
    int rowCount;
    int tileSpan;
    int tileStart;
    int tileEnd;
    int columnCount;
    int tileBase;
    while(this.scrollX > targetX) {
      // Steps end at the next lower multiple of 8: from 13 the first step is 5 to reach 8, then up
      // to 8 per step.
      rowCount = this.scrollX - (this.scrollX - 1 & -8);
      if (rowCount > this.scrollX - targetX) {
        rowCount = this.scrollX - targetX;
      }

      this.scrollX -= (short)rowCount;
      // Within the first and last 8 pixels of the range only scrollX moves and nothing is redrawn.
      if (this.scrollX >= 8 && this.scrollX < (this.mapWidthTiles << 3) - this.pixelWidth + 8) {
        this.positionX -= (short)rowCount;
        // Each pixel of movement redraws a proportional slice of the new column. With tilesDown
        // 24, one pixel covers 24 rows of pixels, so the whole 192-pixel column is done after 8
        // pixels, tracked through subTileX.
        tileSpan = (this.positionX & 7) * this.tilesDown & -8;
        tileStart = ((this.positionX & 7) + rowCount) * this.tilesDown & -8;
        tileEnd = (this.positionX & -8) % this.pixelWidth;
        columnCount = tileStart - tileSpan;
        tileBase = this.tilesAcross;
        this.drawTileRegion(tileEnd, tileSpan, 8, columnCount, tileBase);
      }
    }

    while(this.scrollX < targetX) {
      // From 13 toward 30 the steps are 3, 8 and 6, so no step crosses a tile boundary.
      rowCount = (this.scrollX + 8 & -8) - this.scrollX;
      if (rowCount > targetX - this.scrollX) {
        rowCount = targetX - this.scrollX;
      }

      this.scrollX += (short)rowCount;
      if (this.scrollX > 8 && this.scrollX <= (this.mapWidthTiles << 3) - this.pixelWidth + 8) {
        tileSpan = (this.positionX & 7) * this.tilesDown & -8;
        tileStart = ((this.positionX & 7) + rowCount) * this.tilesDown & -8;
        // The strip is drawn at the old left column, which wraps round to become the new right
        // column; stride -tilesAcross compares with the tile it replaces.
        tileEnd = this.positionX;
        this.positionX += rowCount;
        columnCount = (tileEnd & -8) % this.pixelWidth;
        tileBase = tileStart - tileSpan;
        int tileSpread = -this.tilesAcross;
        this.drawTileRegion(columnCount, tileSpan, 8, tileBase, tileSpread);
      }
    }

    int targetY = this.clamp(entityY, 0, (this.mapHeightTiles << 3) - this.pixelHeight + 16);

    while(this.scrollY > targetY) {
      rowCount = this.scrollY - (this.scrollY - 1 & -8);
      if (rowCount > this.scrollY - targetY) {
        rowCount = this.scrollY - targetY;
      }

      this.scrollY -= (short)rowCount;
      if (this.scrollY >= 8 && this.scrollY < (this.mapHeightTiles << 3) - this.pixelHeight + 8) {
        this.positionY -= (short)rowCount;
        tileSpan = (this.positionY & 7) * this.tilesAcross & -8;
        tileStart = ((this.positionY & 7) + rowCount) * this.tilesAcross & -8;
        tileEnd = (this.positionY & -8) % this.pixelHeight;
        columnCount = tileStart - tileSpan;
        // Vertical strips compare with the tile one buffer height away, mapWidthTiles * tilesDown
        // entries apart in tileMap.
        tileBase = this.mapWidthTiles * this.tilesDown;
        this.drawTileRegion(tileSpan, tileEnd, columnCount, 8, tileBase);
      }
    }

    while(this.scrollY < targetY) {
      rowCount = (this.scrollY + 8 & -8) - this.scrollY;
      if (rowCount > targetY - this.scrollY) {
        rowCount = targetY - this.scrollY;
      }

      this.scrollY += (short)rowCount;
      if (this.scrollY > 8 && this.scrollY <= (this.mapHeightTiles << 3) - this.pixelHeight + 8) {
        tileSpan = (this.positionY & 7) * this.tilesAcross & -8;
        tileStart = ((this.positionY & 7) + rowCount) * this.tilesAcross & -8;
        tileEnd = this.positionY;
        this.positionY += rowCount;
        columnCount = tileStart - tileSpan;
        tileBase = (tileEnd & -8) % this.pixelHeight;
        int tileSpread = -this.mapWidthTiles * this.tilesDown;
        this.drawTileRegion(tileSpan, tileBase, columnCount, 8, tileSpread);
      }
    }

    // The whole 176×208 area is filled with the current colour before the clip narrows to the
    // view.
    this.screenGraphics.fillRect(0, 0, 176, 208);
    this.screenGraphics.setClip(0, 0, this.tilesAcross - 2 << 3, this.tilesDown - 2 << 3);

    // Java's remainder keeps the sign, so the buffer is drawn up to twice per axis. At scrollX 100
    // with a 144-pixel buffer it is drawn at -100 and 44, covering the view.
    for(rowCount = -this.scrollY % this.pixelHeight; rowCount < this.pixelHeight - 16; rowCount += this.pixelHeight) {
      for(tileSpan = -this.scrollX % this.pixelWidth; tileSpan < this.pixelWidth - 16; tileSpan += this.pixelWidth) {
        this.screenGraphics.drawImage(this.tileBuffer, tileSpan, rowCount, Graphics.TOP | Graphics.LEFT);
      }
    }

  }

  public void drawSprite(int worldX, int worldY, int spriteId, int column, int width) {
    // Frames sit side by side in sprites[spriteId], and frame column is shown through a width×50
    // clip, so column 2 of width 16 draws the image 32 px left.
    this.screenGraphics.setClip(worldX - this.scrollX, worldY - this.scrollY, width, 50);
    this.screenGraphics.drawImage(this.sprites[spriteId], worldX - this.scrollX - column * width,
        worldY - this.scrollY, Graphics.TOP | Graphics.LEFT);
  }

  public void drawFlippedStrip(Image image, int x, int y, int column, int width, int height) {
    int imageWidth = image.getWidth();
    // tileCount frames of the given width fit in the image; any remainder of an uneven width is
    // left out of the count.
    int tileCount = imageWidth / width;
    int flippedColumn = tileCount - 1 - column;
    this.screenGraphics.setClip(x, y, width, height);
    // TRANS_MIRROR reverses the frame order. With 4 frames of 16 px, column 0 is drawn from x - 48.
    this.screenGraphics.drawRegion(image, 0, 0, imageWidth, height, Sprite.TRANS_MIRROR, x - flippedColumn * width,
        y, Graphics.TOP | Graphics.LEFT);
  }

  public void drawStrip(Image image, int x, int y, int column, int width, int height) {
    int imageWidth = image.getWidth();
    this.screenGraphics.setClip(x, y, width, height);
    // TRANS_MIRROR_ROT180 is a vertical flip, which keeps the frame order along x.
    this.screenGraphics.drawRegion(image, 0, 0, imageWidth, height, Sprite.TRANS_MIRROR_ROT180, x - column * width,
        y, Graphics.TOP | Graphics.LEFT);
  }
}
