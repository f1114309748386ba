// Stand-in for the Nokia UI API's FullCanvas, which no registry serves and MicroEmulator
// lacks: a MIDP Canvas. GameCanvas sets the full-screen mode itself.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Lacks Nokia's KEY_SOFTKEY constants.
 */
public abstract class FullCanvas extends Canvas {
}
