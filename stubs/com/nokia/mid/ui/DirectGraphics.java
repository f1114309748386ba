// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves and MicroEmulator
// lacks: only the image drawing that the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * No FLIP or ROTATE constants, unlike Nokia's.
 */
public interface DirectGraphics {

	/**
	 * Draws an image turned by manipulation: 0, 90, 180 or 270 degrees counter-clockwise,
	 * 8192 flipped horizontally or 16384 flipped vertically.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
