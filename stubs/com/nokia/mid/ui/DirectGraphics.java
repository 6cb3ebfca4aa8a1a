// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no package registry serves:
// only the image drawing with mirroring that the sources call.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 1;

    int FLIP_VERTICAL = 2;

    /** Draws img at (x, y) by anchor, mirrored as the FLIP_ bits of manipulation ask. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
