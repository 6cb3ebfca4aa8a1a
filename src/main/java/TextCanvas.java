/*
 * Draws text from a packed bitmap font into the renderer's back buffer and turns device key codes
 * into slots of keyStates. The constructor fixes a logical 136×176 screen and loads the font and
 * two other images. loadStringTable fills stringData, which getString then reads by id.
 * drawWrappedText splits text into lines by pixel width, clamps the shared scrollOffset, positions
 * each visible line and draws it through drawChars, which blits one glyph cell at a time into
 * renderer.screenGraphics. paint points screenGraphics at the back buffer and copies that buffer
 * to the display.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws bitmap-font text into the renderer's back buffer, keeps the
 * key-state table and decodes a packed string table.
 */
public class TextCanvas extends Canvas {
  /**
   * Key slots: soft keys -1 and -7 map to slot 14, and -4 and -6 to slot 15. Writes at keyCount or
   * above are dropped.
   */
  public static int keyCount = 16;
  public static int keyNone = 14;
  public static int keyAction = 15;
  public static int screenWidth;
  public static int screenHeight;
  public static int tick = 0;
  public static Image fontImage;
  public static Image logoImage;
  public static Image titleImage;
  public static boolean shown;
  public static String debugLog = "";
  public static String debugInfo = "";
  public static String labelText = "";
  public static String notes = "";
  /**
   * Index of the first wrapped line shown; drawWrappedText clamps it to the range the current text
   * allows.
   */
  public static int scrollOffset = 0;
  /**
   * Glyph cell size in fontImage; wrapping measures each character as charWidth + 1 pixels.
   */
  public static int charWidth = 6;
  public static int charHeight = 6;
  public int lineHeight;
  public int lineStyle;
  public int textAlign = Graphics.TOP | Graphics.LEFT;
  public int textX = 10;
  public String leftSoftLabel = "";
  public String rightSoftLabel = "";
  public int stringCount = 0;
  public boolean[] keyStates;
  public byte[] stringData;
  public Image[] images;
  public byte mode = 0;
  public int phase = 0;
  public int currentScreen = -1;
  public int softKeyIndex = -1;
  public String message = "";
  private findTrack game;

  public TextCanvas(findTrack game1) {
    this.lineHeight = 12;
    this.lineStyle = 0;
    this.setFullScreenMode(true);
    this.game = game1;
    screenWidth = this.getWidth();
    screenHeight = this.getHeight();
    // The measured size is replaced by a fixed 136×176 layout, so drawing ignores the real display
    // size.
    screenWidth = 132 + 4;
    screenHeight = 176;
    // A failed load leaves the image fields null without any message.
    try {
      fontImage = Image.createImage("/font.png");
      logoImage = Image.createImage("/iglogo.png");
      titleImage = Image.createImage("/title1.png");
    } catch (Exception e) {
    }

    this.keyStates = new boolean[keyCount + 1];
  }

  /**
   * Acts only once tick exceeds 8: it moves to phase 1, sets shown and appends "Sh " to
   * debugLog.
   */
  public void showNotify() {
    if (tick > 8) {
      debugLog = debugLog + "Sh ";
      this.phase = 1;
      shown = true;
    }
  }

  /**
   * Types 0 to 6 set fixed label pairs. Any other type leaves the labels as the first step left
   * them: cleared when softKeyIndex was above -1, unchanged otherwise. The type is stored in
   * softKeyIndex as a byte.
   */
  public void setSoftKeys(int type) {
    if (this.softKeyIndex > -1) {
      this.leftSoftLabel = "";
      this.rightSoftLabel = "";
    }

    if (type == 0) {
      this.leftSoftLabel = "";
      this.rightSoftLabel = "";
    } else if (type == 1) {
      this.leftSoftLabel = "Select";
      this.rightSoftLabel = "";
    } else if (type == 2) {
      this.leftSoftLabel = "Select";
      this.rightSoftLabel = "Menu";
    } else if (type == 3) {
      this.leftSoftLabel = "YES";
      this.rightSoftLabel = "  NO";
    } else if (type == 4) {
      this.leftSoftLabel = "OK";
      this.rightSoftLabel = "";
    } else if (type == 5) {
      this.leftSoftLabel = "";
      this.rightSoftLabel = "Save";
    } else if (type == 6) {
      this.leftSoftLabel = "";
      this.rightSoftLabel = "Menu";
    }

    this.softKeyIndex = (byte) type;
  }

  public void clearSoftKeys() {
    this.leftSoftLabel = "";
    this.rightSoftLabel = "";
  }

  public String getString(int id) {
    if (id >= this.stringCount) {
      return "?" + id;
    } else {
      // Each entry starts with a 2-byte offset table slot; the string itself is length-prefixed.
      int offset = (this.stringData[2 * id] & 255) << 8 | this.stringData[2 * id + 1] & 255;
      // Stored offsets count from the start of the resource, whose 3 header bytes loadStringTable
      // keeps out of stringData. For a stored offset of 16, the length sits at bytes 13 and 14 and
      // the text starts at byte 15.
      offset -= 3;
      int length = (this.stringData[offset] & 255) << 8 | this.stringData[offset + 1] & 255;
      // Bytes are converted with the platform's default character encoding.
      return new String(this.stringData, offset + 2, length);
    }
  }

  public void loadStringTable(String path) {
    // Failures, including a missing resource, are swallowed. If readFully fails, stringCount and
    // stringData have already been replaced.
    try {
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
      // The header is a big-endian two-byte data size, then one byte holding the string count, so
      // there are at most 255 strings.
      int size = (in.read() & 255) << 8 | in.read() & 255;
      this.stringCount = in.read();
      this.stringData = new byte[size];
      in.readFully(this.stringData);
      in.close();
    } catch (Exception e) {
    }

  }

  /**
   * Frames are composed in the renderer's back buffer and copied to the screen in one drawImage.
   */
  public synchronized void paint(Graphics g) {
    Graphics imgGraphics = this.game.renderer.backBuffer.getGraphics();
    if (this.game.renderer != null) {
      // Pointing screenGraphics at the back buffer makes drawChars and the scroll arrows draw into
      // the frame that is copied below.
      this.game.renderer.screenGraphics = imgGraphics;
    }

    // Chair mode in gameState 13 overwrites the frame with black and a centred "Loading...";
    // otherwise the renderer's last frame is shown as it is.
    if (findTrack.currentMode == this.game.MODE_CHAIR && this.game.gameState == 13) {
      imgGraphics.setClip(0, 0, screenWidth, screenHeight);
      imgGraphics.setColor(0);
      imgGraphics.fillRect(0, 0, screenWidth, screenHeight);
      this.drawChars("Loading...", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP, 0);
    }

    g.drawImage(this.game.renderer.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Arguments pass by position: x becomes the wrap width in pixels, y the visible line count,
   * alignment the top y, and the alignment is always -1, which lets '~' lines centre.
   */
  public void drawText(String text, int x, int y, int alignment) {
    this.drawWrappedText(text, x, y, alignment, -1);
  }

  // '^' forces a line break, a leading '~' centres the line.
  public void drawWrappedText(String text, int charsPerLine, int linesPerScreen, int y, int alignment) {
    screenWidth = 132;
    // This turns the count into an offset: rows scrollOffset to scrollOffset + linesPerScreen
    // inclusive are drawn, so a count of 5 shows rows 0 to 4.
    --linesPerScreen;
    int lastLineIndex = -1;
    char[] ch = text.toCharArray();
    int byteLength = text.length();
    // charsPerLine is compared against pixel widths, so it is a width in pixels, and it must be
    // non-zero for this division.
    int[] wrapPos = new int[byteLength * charWidth / charsPerLine + 50];
    int[] lineWidth = new int[wrapPos.length - 1];
    // wrapPos[n] is the index of the separator before line n and wrapPos[n + 1] is its end, so
    // line n is text.substring(wrapPos[n] + 1, wrapPos[n + 1]).
    wrapPos[0] = -1;
    int currentWidth = 0;

    int accumulatedWidth;
    for(accumulatedWidth = 0; accumulatedWidth < byteLength; ++accumulatedWidth) {
      if (ch[accumulatedWidth] != ' ' && ch[accumulatedWidth] != '^') {
        currentWidth += charWidth + 1;
      }

      if (accumulatedWidth == byteLength - 1 || ch[accumulatedWidth] == ' ' || ch[accumulatedWidth] == '^') {
        if (lastLineIndex == -1
            || lineWidth[lastLineIndex] + currentWidth + 8 > charsPerLine) {
          ++lastLineIndex;
        } else {
          lineWidth[lastLineIndex] += charWidth;
        }

        lineWidth[lastLineIndex] += currentWidth;
        // At the last character the end index is one past it, so the final word keeps its last
        // letter; otherwise the separator is the end.
        wrapPos[lastLineIndex + 1] = accumulatedWidth == byteLength - 1 ? accumulatedWidth + 1 : accumulatedWidth;
        currentWidth = 0;
        if (ch[accumulatedWidth] == '^') {
          ch[accumulatedWidth] = ' ';
          // '^' starts a new line whose start separator is the caret, so the caret itself is never
          // drawn.
          ++lastLineIndex;
        }
      }
    }

    StringBuffer lineBuffer = new StringBuffer(0);
    if (scrollOffset < 0) {
      scrollOffset = 0;
    }

    if (lastLineIndex >= linesPerScreen) {
      // With 10 lines (last index 9) and 5 shown (linesPerScreen 4), the largest offset is 5.
      if (scrollOffset >= lastLineIndex - linesPerScreen) {
        scrollOffset = lastLineIndex - linesPerScreen;
      }
    } else {
      scrollOffset = 0;
    }

    this.lineStyle = 0;
    this.textAlign = Graphics.TOP | Graphics.LEFT;

    for(accumulatedWidth = scrollOffset; accumulatedWidth <= scrollOffset + linesPerScreen; ++accumulatedWidth) {
      if (alignment == -1) {
        this.lineStyle = 0;
        this.textAlign = Graphics.TOP | Graphics.LEFT;
        this.textX = 10;
      }

      if (alignment == (Graphics.TOP | Graphics.HCENTER)) {
        this.textAlign = Graphics.TOP | Graphics.HCENTER;
        this.textX = screenWidth >> 1;
      }

      if (alignment == (Graphics.TOP | Graphics.LEFT)) {
        this.textAlign = Graphics.TOP | Graphics.LEFT;
        this.textX = 10;
      }

      if (accumulatedWidth < lastLineIndex + 1 && accumulatedWidth > -1) {
        lineBuffer.setLength(0);
        lineBuffer.insert(0, text.substring(wrapPos[accumulatedWidth] + 1, wrapPos[accumulatedWidth + 1]));
        // Only with alignment -1 is a leading '~' removed and the line centred in style 1; with
        // the other alignments it stays in the text.
        if (lineBuffer.length() > 0 && lineBuffer.charAt(0) == '~') {
          if (alignment == -1) {
            lineBuffer = lineBuffer.deleteCharAt(0);
            this.lineStyle = 1;
            this.textAlign = Graphics.TOP | Graphics.HCENTER;
            this.textX = screenWidth >> 1;
          }

          if (alignment == (Graphics.TOP | Graphics.HCENTER)) {
            this.textAlign = Graphics.TOP | Graphics.HCENTER;
            this.textX = screenWidth >> 1;
          }

          if (alignment == (Graphics.TOP | Graphics.LEFT)) {
            this.textAlign = Graphics.TOP | Graphics.LEFT;
            this.textX = 10;
          }
        }

        // Screens -10, -11, 5 and 2 always start at y 50. Other screens use 50 in gameState 14,
        // 100 on screen 7, and the caller's y otherwise.
        if (this.currentScreen != -10 && this.currentScreen != -11 && this.currentScreen != 5
            && this.currentScreen != 2) {
          if (this.game.gameState == 14) {
            y = 50;
          } else if (this.currentScreen == 7) {
            y = 100;
          }
        } else {
          y = 50;
        }

        // Each row is drawn at y + row * lineHeight + 10; for example, y 50 and the second visible
        // row give 72.
        this.drawChars(lineBuffer.toString(), this.textX, y + (accumulatedWidth - scrollOffset) * this.lineHeight
            + 10, this.textAlign, this.lineStyle);
      }
    }

    int middle = this.getWidth() / 2;
    // The arrows are 4-line white triangles at the bottom centre of the device width. One points
    // down when lines remain below, the other up when scrollOffset is above zero.
    if (lastLineIndex > linesPerScreen) {
      this.game.renderer.screenGraphics.setClip(0, 0, screenWidth, screenHeight);
      this.game.renderer.screenGraphics.setColor(16777215);
      int i;
      if (scrollOffset < lastLineIndex - linesPerScreen) {
        for(i = 0; i <= 3; ++i) {
          this.game.renderer.screenGraphics.drawLine(middle - i / 2, screenHeight - 2 - i, middle + i
              / 2, screenHeight - 2 - i);
        }
      }

      if (scrollOffset > 0) {
        for(i = 3; i > 0; --i) {
          this.game.renderer.screenGraphics.drawLine(middle - i / 2, screenHeight - 10 + i,
              middle + i / 2, screenHeight - 10 + i);
        }
      }
    }

  }

  public final void drawChars(String text, int x, int y, int alignment, int bold) {
    int boldOffset = 0;
    // lineStyle 0 reads glyphs from 30 px lower in fontImage; any other value reads the upper
    // block.
    if (bold == 0) {
      boldOffset = 30;
    }

    int strLen = text.length();
    int shift = 0;
    // Right alignment subtracts the full width. Centring subtracts half, plus half a cell for odd
    // lengths, so "ABC" centred at 66 starts at 57. Any other alignment draws from x.
    if (alignment == (Graphics.RIGHT | Graphics.TOP)) {
      x -= strLen * charWidth;
    } else if (alignment == (Graphics.TOP | Graphics.HCENTER)) {
      if (strLen % 2 == 0) {
        x -= strLen / 2 * charWidth;
      } else {
        x -= strLen / 2 * charWidth;
        x -= charWidth / 2;
      }
    }

    char[] chars = text.toCharArray();

    for(int i = 0; i < strLen; ++i) {
      // Letters are upper-cased. Spaces and control characters draw nothing but still take a cell.
      char c = Character.toUpperCase(chars[i]);
      if (c > 32) {
        // The font sheet holds 13 glyphs per row, starting at the space character.
        this.game.renderer.screenGraphics.setClip(x + i * charWidth + shift, y, charWidth, charHeight);
        // For 'A' (65), 33 % 13 = 7 and 33 / 13 = 2, so the glyph at 42, 12 in the sheet (42, 42
        // for lineStyle 0) is shifted under the clip. The clip stays on the last glyph afterwards.
        this.game.renderer.screenGraphics.drawImage(fontImage, x + i * charWidth - (c - 32) % 13 * charWidth,
            y - boldOffset - (c - 32) / 13 * charHeight, Graphics.TOP | Graphics.LEFT);
      }

    }

  }

  /**
   * Reads count big-endian shorts. An IOException, including a short read, yields null, while
   * other exceptions pass to the caller.
   */
  public short[] loadShorts(String path, int count) {
    short[] result = null;

    try {
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
      result = readShorts(in, count);
      in.close();
    } catch (IOException e) {
    }

    return result;
  }

  public static short[] readShorts(DataInputStream dis, int count) throws IOException {
    short[] result = new short[count];

    for(int i = 0; i < count; ++i) {
      result[i] = dis.readShort();
    }

    return result;
  }

  private void setKeyState(int keyCode, boolean pressed) {
    // Digits 1 to 9 get through only on screen 29 with softKeyIndex 0; keyPressed also filters
    // digits before this.
    if (keyCode >= 49 && keyCode <= 57
        && (this.currentScreen != 29 || this.currentScreen == 9 || this.currentScreen == 7
        || this.softKeyIndex != 0)) {
      System.out.println("returning11 ...");
      return;
    }

    // The -4 soft key is ignored in gameStates 14, 9 and 7.
    if (keyCode == -4) {
      if (this.game.gameState == 14) {
        return;
      }

      if (this.game.gameState == 9) {
        return;
      }

      if (this.game.gameState == 7) {
        return;
      }
    }

    int key = 0;
    if (keyCode >= 49 && keyCode <= 57 || keyCode == 42 || keyCode == 35) {
      // Keypad 2, 4, 6, 8 and 5 map to the same slots as the MIDP game actions UP, LEFT, RIGHT,
      // DOWN and FIRE (1, 2, 5, 6, 8). Other digits, '*' and '#' go to slot 0.
      if (keyCode == 50) {
        key = 1;
      }

      if (keyCode == 52) {
        key = 2;
      }

      if (keyCode == 54) {
        key = 5;
      }

      if (keyCode == 56) {
        key = 6;
      }

      if (keyCode == 53) {
        key = 8;
      }
    } else if (keyCode == 2) {
      key = 2;
    } else if (keyCode == 5) {
      key = 5;
    } else if (keyCode == -1 || keyCode == -7) {
      key = 14;
    } else if (keyCode == -4 || keyCode == -6) {
      key = 15;
    } else {
      key = this.getGameAction(keyCode);
    }

    if (key < keyCount) {
      this.keyStates[key] = pressed ? true : false;
    }
  }

  public void clearKeys() {
    for(int i = 0; i < keyCount; ++i) {
      this.keyStates[i] = false;
    }

  }

  public void keyPressed(int keyCode) {
    if (this.currentScreen != 29 && this.softKeyIndex != 0 && keyCode >= 49 && keyCode <= 57) {
      System.out.println("returning ...");
    } else {
      this.setKeyState(keyCode, true);
    }
  }

  public void keyRepeated(int keyCode) {
    this.setKeyState(keyCode, true);
  }

  public void keyReleased(int keyCode) {
    this.setKeyState(keyCode, false);
  }
}
