// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no package registry serves:
// a MIDP 2.0 Canvas that switches itself to full-screen mode, so the soft keys reach keyPressed.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
