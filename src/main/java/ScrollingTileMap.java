/*
 * Renders a tile map through a wrap-around back buffer one tile larger on every side than the
 * screen, then copies the visible part to the screen. Each map cell is a 16-bit code in the static
 * tileIndexMap that picks an 8-pixel tile of tilesetImage and an optional horizontal flip.
 * centerOn fills the whole buffer, and scrollTo then moves scrollX and scrollY in steps that stop
 * at tile boundaries, redraws only the strip each step exposes, and blits the buffer. The map
 * sizes, tileIndexMap, tilesetImage, screenGraphics and createBackBuffer must all be set up before
 * centerOn, and centerOn must run before scrollTo.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollingTileMap {
    public int spareInt1;
    public int spareInt2;
    public int spareInt3;
    public int spareInt4;
    public int viewCols;           // view width in tiles
    public int viewRows;
    public int viewWidth;           // view width in pixels
    public int viewHeight;
    /**
     * Map pixel p is stored at buffer pixel p modulo viewWidth (viewHeight vertically). Scrolling
     * therefore never moves existing pixels; it only overwrites the cells coming into view.
     */
    public Image backBuffer;
    private Graphics backBufferGraphics;
    public short mapWidthTiles;             // map width
    public short mapHeightTiles;
    public static byte TILE_SIZE = 8;
    // This is the scrolled X and Y in pixels
    public short scrollX = 0;
    public short scrollY = 0;
    // This is the top left of the offset map in pixels
    private short mapOffsetX ;
    /**
     * The offsets stay within 0 to the map size minus the buffer size. scrollX is 8 pixels ahead
     * in the middle of the map, and from 0 to 16 ahead within 8 pixels of an edge.
     */
    private short mapOffsetY ;
    public byte markerOffsetX;
    public byte markerOffsetY;
    public Image tilesetImage;
    public Image spareImage;
    /**
     * Holds one code per map tile in row-major order. Bit 15 flips the tile, bits 5-8 give the
     * tileset row, and bits 0-4 give the column (bits 0-3 when flipped).
     */
    public static short[] tileIndexMap = null;
    public Image[] spriteFrames;
    public static Graphics screenGraphics = null;
    public FullCanvas canvas;
    public Image overlayImage = null;

    public byte[][] pngChunks = new byte[7][];

    public byte[][] imageData = new byte[1][];

    private final byte[] PNG_SIGNATURE = { -119, 80, 78, 71, 13, 10, 26, 10 };
    private final byte[] PNG_TRANSPARENCY_CHUNK = { 0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102 };
    private final byte[] PNG_END_CHUNK = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

    public ScrollingTileMap(short width, short height, FullCanvas canvas) {
        // For a 176x208 area this gives 22x26 visible tiles, so viewCols is 24, viewRows is 28 and
        // the buffer is 192x224.
        short widthTiles = (short) (width >> 3);
        short heightTiles = (short) (height >> 3);
        this.canvas = canvas;
        // One extra tile on each side of the visible area
        viewCols = widthTiles + 2;
        viewRows = heightTiles + 2;
        viewWidth = ((widthTiles + 2) << 3);
        viewHeight = ((heightTiles + 2) << 3);
    }

    public void loadTileset(String path)
    {

       try {
        tilesetImage = Image.createImage("/"+path);
              } catch (Exception e) {
            System.out.println("Problem in TIl "+path);
        }

    }

    public void createBackBuffer() {
        releaseBackBuffer();
        backBuffer = Image.createImage(viewWidth, viewHeight);
        backBufferGraphics = backBuffer.getGraphics();

    }

    public void releaseBackBuffer() {
        backBuffer = null;
        backBufferGraphics = null;
    }

    /**
     * Redraws a width-by-height pixel rectangle of the buffer one tile-clipped cell at a time,
     * wrapping at the buffer edges. spriteIndexPtr is the tileIndexMap distance to the tile that
     * last occupied each cell; 0 forces every cell to be drawn.
     */
    private void drawTileRegion(int startX, int startY, int width, int height, int spriteIndexPtr) {
        int tileX, tileY,tileIndex;
        // This is the buffer column (and row) where the wrap falls. Cells before it already show
        // the next block of viewCols (viewRows) map tiles.
        int actualViewWidth = ((mapOffsetX >> 3) % viewCols);

        int actualViewHeight = ((mapOffsetY >> 3) % viewRows);


        // The wrap column is only partly refreshed, viewRows/8 rows per pixel of sub-tile offset.
        // With viewRows 28 and an offset of 4, its top 14 rows are already new.
        int actualTileWidth = ((mapOffsetX & 7) * viewRows) >> 3;
        int actualTileHeight = ((mapOffsetY & 7) * viewCols) >> 3;
        // The map tile for buffer cell 0 is rounded down to a multiple of the buffer size, so map
        // tile t lands in buffer column t % viewCols.
        int mapOffsetXInTiles = (mapOffsetX >> 3) - actualViewWidth;
        int mapOffsetYInTiles = (mapOffsetY >> 3) - actualViewHeight;
        int y = startY;
        int cHeight=0;
        int cWidth=0;
        while (height > 0) {
            cHeight = (8 - (y & 7));
            if (cHeight > height)
                cHeight = height;
           int x = startX;
            int dWidth = width;

            while (dWidth > 0) {
                cWidth = (8 - (x & 7));
                if (cWidth > dWidth)
                    cWidth = dWidth;
                // Calculate the tile coordinates
                tileX = mapOffsetXInTiles + (x >> 3);
                tileY = mapOffsetYInTiles + (y >> 3);
                // The back buffer wraps around, so positions before the wrap point belong to the next block of tiles

                if ((x >> 3) < actualViewWidth || (((x >> 3) == actualViewWidth) && ((y >> 3) < actualTileWidth)))
                    tileX += viewCols;
                if ((y >> 3) < actualViewHeight || (((y >> 3) == actualViewHeight) && ((x >> 3) < actualTileHeight)))
                    tileY += viewRows;

                tileIndex = tileY * mapWidthTiles + tileX;
                 short index = tileIndexMap[tileIndex];
                while (!canvas.isShown());

                // Verify that the sprite index for the sprite being overwritten has changed,
                // if it is the same then it does not need to be over-written for this sprite.
                if (spriteIndexPtr==0 || index!=  tileIndexMap[tileIndex+spriteIndexPtr]) {
                    // The clip for the view
                    backBufferGraphics.setClip(x, y, cWidth, cHeight);

                    // The whole tileset is drawn shifted so the wanted tile falls in the clipped
                    // cell. For code 0x0043 the column is 3 and the row pixel is 0x40 >> 2 = 16,
                    // so the tileset is drawn 24 pixels left and 16 pixels up. When flipped,
                    // column c mirrors to 15 - c, which lines up for a tileset 16 tiles wide.
                    if (((index) & 0x8000) == 0) {
                        // Unflipped tile
                        backBufferGraphics.drawImage(tilesetImage,
                                (x & ~7) - (((index) & 0x001F) << 3), (y & ~7) - (((index) & 0x01E0) >> 2),
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        // Horizontally flipped tile
                        DirectUtils.getDirectGraphics( backBufferGraphics ).drawImage(tilesetImage,
                                (x & ~7) - ((15 - ((index) & 0x000F)) << 3), (y & ~7) - (((index) & 0x01E0) >> 2),
                                Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
                x += cWidth;

                // Wrapping x (and y below) lets a strip that crosses the wrap column continue from
                // the buffer's start.
                if (x >= viewWidth)
                    x -=  viewWidth;
                dWidth -= cWidth;
            }
            y += cHeight;
            if (y >= viewHeight)
                y -= viewHeight;
           height -= cHeight;

        }

    }

    private int clamp(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }


    public void centerOn(int x, int y) {
        // For a 64-tile map width (512 pixels) and viewWidth 192, scrollX is clamped to 0..336 and
        // mapOffsetX to 0..320, so x = 100 gives 100 and 92.
        scrollX = (short) clamp(x, 0, mapWidthTiles * 8 - viewWidth + 16);
        scrollY = (short) clamp(y, 0, mapHeightTiles * 8 - viewHeight + 16);
        mapOffsetX = (short) clamp(x - 8, 0, mapWidthTiles * 8 - viewWidth);
        mapOffsetY = (short) clamp(y - 8, 0, mapHeightTiles * 8 - viewHeight);
        // Nothing reaches the screen until scrollTo blits the buffer.
        drawTileRegion(0, 0, viewWidth, viewHeight, 0);
    }

    public void scrollTo(int x, int y) {
        int end = clamp(x, 0, mapWidthTiles * 8 - viewWidth + 16);
        int yy;
        int scrollXTiles;
        int scrollXPosInTiles;
        int destScrollXPosInTiles;
        // Each pass steps left to the previous tile boundary or to end, whichever is nearer. From
        // scrollX 21, (20 & ~7) is 16, so the step is 5.
        while (scrollX > end) {
            scrollXTiles = scrollX - 1;

            yy = scrollX - (scrollXTiles & ~7);
            if (yy > (scrollX - end))
                yy = (scrollX - end);
            scrollX -= yy;

            // Within the 8-pixel edge margin only scrollX changes, because the buffer margin
            // already holds those pixels.
            if ((scrollX < 8) || (scrollX >= (mapWidthTiles * 8) - viewWidth + 8))
                continue;
            mapOffsetX-=yy;
            // Rows of the exposed column are drawn in proportion to the offset. With viewRows 28,
            // moving from offset 0 by 8 redraws y 0 to 224, the whole column.
            scrollXPosInTiles = ((mapOffsetX & 7) * viewRows) & ~7;
            destScrollXPosInTiles = (((mapOffsetX & 7) + yy) * viewRows) & ~7;
            scrollXTiles = (((mapOffsetX & ~7) % viewWidth));
            drawTileRegion(scrollXTiles, scrollXPosInTiles, 8, destScrollXPosInTiles - scrollXPosInTiles,
                    viewCols);

        }
        while (scrollX < end) {
            // Each pass steps to the next boundary: from 21, (29 & ~7) is 24, so the step is 3.
            // Here the slice is computed before mapOffsetX advances.
            scrollXTiles = (scrollX + 8) & ~7;

            yy = scrollXTiles  - scrollX;
            if (yy > (end - scrollX))
                yy = end - scrollX;
            scrollX += yy;

            if (scrollX <= 8 || scrollX > (mapWidthTiles * 8) - viewWidth + 8)
                continue;
            scrollXPosInTiles = ((mapOffsetX & 7) * viewRows) & ~7;
            destScrollXPosInTiles = (((mapOffsetX & 7) + yy) * viewRows) & ~7;
            scrollXTiles = (((mapOffsetX & ~7) % viewWidth));
            mapOffsetX+=yy;
            drawTileRegion(scrollXTiles, scrollXPosInTiles, 8, destScrollXPosInTiles - scrollXPosInTiles,
                    -viewCols);

        }

        // The vertical loops repeat this logic with rows and columns swapped, redrawing
        // 8-pixel-high strips.
        end = clamp(y, 0, mapHeightTiles * 8 - viewHeight + 16);

        while (scrollY > end) {
            scrollXTiles = scrollY - 1;

            yy = scrollY - (scrollXTiles & ~7);
            if (yy > (scrollY - end))
                yy = (scrollY - end);
            scrollY -= yy;

            if ((scrollY >= 8) && (scrollY < (mapHeightTiles * 8) - viewHeight + 8)) {
                mapOffsetY-=yy;
                scrollXPosInTiles = ((mapOffsetY & 7) * viewCols) & ~7;
                destScrollXPosInTiles = (((mapOffsetY & 7) + yy) * viewCols) & ~7;
                scrollXTiles = (((mapOffsetY & ~7) % viewHeight));
                drawTileRegion(scrollXPosInTiles,scrollXTiles   , destScrollXPosInTiles - scrollXPosInTiles,
                        8, mapWidthTiles * viewRows);
            }
        }

        if (scrollY < end) {
            while (scrollY < end) {
                scrollXTiles = (scrollY + 8) & ~7;
                yy = scrollXTiles- scrollY;
                if (yy > (end - scrollY))
                    yy = end - scrollY;
                scrollY += yy;
                if (scrollY > 8 && scrollY <= (mapHeightTiles * 8) - viewHeight + 8) {
                     scrollXPosInTiles = ((mapOffsetY & 7) * viewCols) & ~7;
                    destScrollXPosInTiles = (((mapOffsetY & 7) + yy) * viewCols) & ~7;
                    scrollXTiles = (((mapOffsetY & ~7) % viewHeight));
                    mapOffsetY+=yy;
                    drawTileRegion(scrollXPosInTiles,scrollXTiles , destScrollXPosInTiles - scrollXPosInTiles,
                            8, -mapWidthTiles * viewRows);
                }
            }
        }

        // Repaint whole screen to ensure any area not covered by
        // the tile map is also re-painted.
        screenGraphics.fillRect(0, 0, 176, 208);

        // Drawing is limited to the buffer minus its one-tile margin on each side.
        screenGraphics.setClip(0,0,(viewCols-2)<<3,(viewRows-2)<<3);

        // Screen row 0 shows buffer row scrollY % viewHeight, so the buffer is drawn that far
        // above and repeated one buffer later. With scrollY 250 and viewHeight 224, it is drawn at
        // -26 and 198.
        for (int yp = 0 - (scrollY % viewHeight); yp < viewHeight-16; yp += viewHeight) {
            for (int xp = 0 - (scrollX % viewWidth); xp < viewWidth -16; xp += viewWidth) {
                while (!canvas.isShown());
                screenGraphics.drawImage(backBuffer, xp, yp, Graphics.TOP | Graphics.LEFT);

            }
        }
    }
    public void drawSpriteFrame(int x, int y, int imageToDraw, int frame, int spriteWidth) {
        while (!canvas.isShown());

        // Each spriteFrames entry is a horizontal strip of equal frames. The clip keeps one frame,
        // 70 pixels high, and map coordinates become screen coordinates by subtracting the scroll.
        screenGraphics.setClip(x - scrollX, y - scrollY, spriteWidth, 70);
        screenGraphics.drawImage(spriteFrames[imageToDraw], x - scrollX - (frame * spriteWidth), y - scrollY,
                Graphics.TOP | Graphics.LEFT);

    }

    public synchronized void drawImageClippedRight(Image image, int x, int y, int frame, int frameWidth, int frameHeight) {
        while (!canvas.isShown());
        screenGraphics.setClip(x, y, frameWidth, frameHeight);
        screenGraphics.clipRect(x, y, frameWidth, frameHeight);

        // Mirroring reverses the frame order, so frame f sits at count - 1 - f. A 100-pixel strip
        // of 20-pixel frames gives frame 1 at offset 60.
        int xpos = frameWidth * (image.getWidth()/frameWidth - 1 - frame);

        DirectUtils.getDirectGraphics(screenGraphics).drawImage(image, x - xpos, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        screenGraphics.setClip(0,0, 176 ,208);
    }

    public synchronized void drawImageClippedLeft(Image image, int x, int y, int frame, int frameWidth, int frameHeight) {
        while (!canvas.isShown());
        screenGraphics.setClip(x, y, frameWidth, frameHeight);
        screenGraphics.clipRect(x, y, frameWidth, frameHeight);
        // A vertical flip keeps the left-to-right frame order, so frame f stays at frameWidth * f.
        DirectUtils.getDirectGraphics(screenGraphics).drawImage(image, x - (frameWidth * frame), y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
        screenGraphics.setClip(0,0, 176 ,208);
    }
}
