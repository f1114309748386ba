/*
 * Runs a full-screen game canvas that draws the current screen into a 240x320 back buffer and
 * copies it to the display rotated 90 degrees. A separate thread started on run() calls repaint()
 * and serviceRepaints() about every frameDelay milliseconds; each paint calls the screen's onPaint
 * and then its onUpdate, so game logic advances only as fast as frames are painted. The static
 * currentScreen, cache and errorLog are shared with the loader thread and other screens, and
 * setScreen swaps the active screen. The pause flag is set by hideNotify and cleared by showNotify
 * or resume, and key input is ignored while it is set.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

	// Double buffer
	private Image backBuffer;

	private Graphics graphics;

	/**
	 * Written by the lifecycle callbacks and read by the run thread, so it is volatile; it starts
	 * true, so nothing is drawn until showNotify or resume clears it.
	 */
	private volatile boolean paused;

	private boolean running;

	private int frameDelay;

	private static BaseScreen currentScreen = null;

	/**
	 * Holds resources loaded by ResourceLoader under "pic_", "bell_" or "other_" prefixed keys;
	 * setScreen can empty it when switching screens.
	 */
	static Hashtable cache = new Hashtable();
	static SoundManager sound = SoundManager.getInstance();
	static Vector errorLog = new Vector();
	private String[] labels;
	private Font font;
	private int counterA;
	private int counterB;
	private int counterC;

	private byte renderMode;

	private String lastError;

	public GameCanvas() {
		// Basic setup
		this.backBuffer = null;
		// Starts paused so the run loop only begins painting once the canvas is shown.
		this.paused = true;
		this.running = true;
		this.graphics = null;
		this.renderMode = 0;
		this.frameDelay = 100;
		this.labels = null;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.counterA = 0;
		this.counterB = 0;
		this.counterC = 0;
		this.lastError = "";


		this.setFullScreenMode(true);

		if (!this.isDoubleBuffered()) {
			this.renderMode = 1;
		}
		// The rotated blit mode is always used
		this.renderMode = 2;
		if (this.renderMode > 0) {
			try {
				// The buffer is portrait 240x320, which is the clip size Sprite uses; mode 2 later
				// rotates it onto a 320x240 clip.
				this.backBuffer = Image.createImage(240, 320);
			}
			catch (Exception ex) {
				// without a back buffer, paint draws directly on the canvas
			}
		}
	}
	protected final void paint(final Graphics g) {

		// Use the back-buffer graphics if available
		if (this.backBuffer != null) {
			this.graphics = this.backBuffer.getGraphics();

		} else if (this.backBuffer == null) {
			this.graphics = g;
		}

		// With no screen yet, the first paint installs a GameScreen and draws nothing from a
		// screen that frame; the buffer is still blitted below.
		if (currentScreen==null) {
			GameScreen lScreen=new GameScreen(1);
			this.setScreen(lScreen,null,true);
		}
		else {
			try {
			// Draw comes before update, so each frame shows the state from before this frame's
			// onUpdate.
			currentScreen.onPaint(this.graphics);
			currentScreen.onUpdate();
			} catch (Exception ex) {

				// Exceptions from the screen are kept only in lastError so one failing frame does
				// not end painting.
				this.lastError = ex.getMessage();
			}
		}
		// ---- Final blit ----
		if (this.backBuffer != null) {
			switch (this.renderMode) {
				case 1:
					g.setClip(0, 0, 240, 320);
					// Anchor 20 is Graphics.TOP | Graphics.LEFT, placing the buffer at the canvas
					// origin.
					g.drawImage(this.backBuffer, 0, 0, 20);
					
					break;

				case 2:
					g.setClip(0, 0, 320, 240);
					DirectGraphics dg = DirectUtils.getDirectGraphics(g);
					// The last argument is the DirectGraphics manipulation, a 90 degree rotation,
					// which turns the portrait buffer into the landscape clip set above.
					dg.drawImage(this.backBuffer, 0, 0, 20, 90);
					break;
			}
		}

	}
	public final void run() {
		while (this.running) {

			if (!this.paused) {

				try {
					long renderStart, renderEnd, sleepTime, renderTime;

					renderStart = System.currentTimeMillis();
					this.repaint();
					this.serviceRepaints();
					renderEnd = System.currentTimeMillis();

					// Render time is capped at frameDelay so the sleep is never negative; with
					// frameDelay 100, a 30 ms render sleeps 70 ms and a 150 ms render sleeps 0.
					renderTime = renderEnd - renderStart > this.frameDelay ? this.frameDelay : renderEnd - renderStart;
					sleepTime = this.frameDelay - renderTime;
					Thread.sleep(sleepTime);

				} catch (Exception ex) {
				}
			}
		}
	}
	protected final void keyPressed(int nCode) {
		// Codes are remapped before the pause check, so screens only ever see the rotated codes.
		final int keyCode = mapKey(nCode);
		if (!this.paused && currentScreen != null) {
			currentScreen.setKey(keyCode);

		}
	}
	protected final void keyReleased(final int nKeyCode) {
		final int keyCode = mapKey(nKeyCode);
		if (!this.paused && currentScreen != null) {
			currentScreen.clearKey(keyCode);
		}
	}
	// Remaps key codes for the rotated screen orientation
	private static int mapKey(int i) {
		int j;
		switch (i) {
			default:
				j = i;
				break;
			case -4:
				j = -2;
				break;
			case -3:
				j = -1;
				break;
			case -2:
				j = -3;
				break;
			case -1:
				j = -4;
				break;
			case 98:
				j = 102;
				break;
			case 102:
				j = 116;
				break;
			case 104:
				j = 98;
				break;
			case 116:
				j = 104;
				break;
		}
		return j;
	}
	@Override
	protected final void pointerDragged(int x, int y) {
		super.pointerDragged(x, y);
	}
	@Override
	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}
	@Override
	protected final void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);
	}
	/**
	 * Attaches param and runs onInit before the new screen becomes current, so paint never calls a
	 * screen that has not been initialised; returns false if ns is null or onInit throws, leaving
	 * the old screen in place.
	 */
	public static boolean setScreen(final BaseScreen ns, final Object param, final boolean clearCache) {
		boolean isOK=false;
		try{
			if (clearCache) {
				clearCache();
			}
			if (ns!=null) {
				ns.setAttachment(param);
				ns.onInit();
				currentScreen=ns;
				isOK=true;
			}
		}
		catch(Exception er){}
		return isOK;
	}
	/**
	 * Locks the shared table so a loader thread cannot add entries while it is being emptied, then
	 * calls System.gc() to ask for the freed resources to be reclaimed.
	 */
	protected static void clearCache() {
		synchronized(cache) {
			if (cache!=null&&cache.size()>0) {
				Enumeration e = cache.keys();
				String key;
				while(e.hasMoreElements()) {
					key = (String) e.nextElement();
					cache.remove(key);
				}
				System.gc();
			}
		}
	}
	protected final void pause() {
		this.paused = true;
	}
	protected final void resume() {
		this.paused = false;
	}
	protected final void stop() {
		this.running = false;
	}
	@Override
	protected final void hideNotify() {
		super.hideNotify();
		this.paused = true;
		// Music is only touched when GameConfig.musicOn is set, and showNotify restarts it under
		// the same condition.
		if (sound!=null&&GameConfig.musicOn) {
			sound.stopPlayback();
		}
	}
	@Override
	protected final void showNotify() {
		super.showNotify();
		this.paused = false;

		if (sound!=null&&GameConfig.musicOn) {
			sound.startPlayback();
		}
	}
}
