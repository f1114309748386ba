import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts Portal in MicroEmulator without a window, stops GameCanvas's own loop and drives
 * it by hand: frames are painted onto an image, keys go through keyPressed/keyReleased.
 */
final class Game {

	// The device's keys for each direction of the turned picture (GameCanvas.mapKey)
	static final int UP = -3, DOWN = -4, LEFT = -2, RIGHT = -1;

	static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static GameCanvas canvas;

	private static Graphics screen;

	/**
	 * All test classes share one emulator and canvas in the JVM, so later calls return at once.
	 */
	static synchronized void start() throws Exception {
		if (canvas != null) {
			return;
		}
		launch();
		// With the canvas's own loop stopped, only frames() paints. The sleep gives that loop time
		// to end.
		canvas.stop();
		Thread.sleep(300);
		// Frames are painted onto this 320 by 240 image.
		screen = Image.createImage(320, 240).getGraphics();
	}

	/** Starts Portal and leaves GameCanvas's loop running. */
	static void launch() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system",
				"--propertiesjad", "Portal.jad", "Portal" });
		// Polls up to 100 × 50 ms = 5 s for the canvas to become current. The cast fails if it
		// never does.
		for (int i = 0; i < 100 && !(Display.getDisplay(Portal.instance).getCurrent() instanceof GameCanvas); i++) {
			Thread.sleep(50);
		}
		canvas = (GameCanvas) Display.getDisplay(Portal.instance).getCurrent();
	}

	/** Shows a new GameScreen in the given state, as the screens themselves do. */
	static GameScreen show(int state) {
		GameScreen next = new GameScreen(1);
		// The tag's one element is the screen state. One frame lets the new screen take over.
		GameCanvas.setScreen(next, new int[] { state }, true);
		frames(1);
		return next;
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			canvas.paint(screen);
		}
	}

	/** Paints frames until the current screen is of the given class, for at most five seconds. */
	static BaseScreen frameUntil(Class type) throws InterruptedException {
		// Up to 500 × 10 ms = 5 s, plus painting time. Returns the current screen whether or not
		// it matches.
		for (int i = 0; i < 500 && !type.isInstance(current()); i++) {
			frames(1);
			Thread.sleep(10);
		}
		return current();
	}

	/** Waits up to five seconds for a condition that another thread brings about. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		// Fails the test if the condition is still false after the wait.
		assertTrue(condition.getAsBoolean());
	}

	/** Starts a stage as the tutorial question's "no" does, and reads its opening dialog. */
	static GameScreen stage(int gate, int plane) throws InterruptedException {
		Portal.state.updateValue("curr_gate", String.valueOf(gate));
		Portal.state.updateValue("curr_fz", "0");
		Portal.state.updateValue("daojunum", "0");
		Portal.state.updateValue("curr_xl", String.valueOf(GameConfig.airshipParams[plane - 1][0]));
		Portal.state.updateValue("curr_bs", "3");
		GameCanvas.setScreen(new GameScreen(1), new int[] { 10, plane }, true);
		// -7 is RIGHT_SOFT, the "no" that skips the tutorial.
		press(-7);
		GameScreen stage = (GameScreen) frameUntil(GameScreen.class);
		frames(1);
		// Presses FIRE up to 50 times to page through the opening dialog.
		for (int i = 0; i < 50 && ((Boolean) get(stage, "dialogActive")).booleanValue(); i++) {
			press(-5);
			frames(1);
		}
		assertTrue(state(stage) == 12 && !((Boolean) get(stage, "dialogActive")).booleanValue());
		// what the stage itself fails to draw is logged from here on
		GameCanvas.errorLog.removeAllElements();
		return stage;
	}

	/** Starts a stage and lets the plane lose all health and fall to the revive offer. */
	static GameScreen fallen() throws InterruptedException {
		GameScreen stage = stage(0, 1);
		// At zero health the stage must leave state 12 within 100 frames for pay offer 3.
		GameScreen.setHealth(stage, 0);
		for (int i = 0; i < 100 && state(stage) == 12; i++) {
			frames(1);
		}
		assertTrue(state(stage) == 13 && GameScreen.getPayIndex(stage) == 3);
		return stage;
	}

	/** A screen whose images are in the cache, for sprites that measure themselves by them. */
	static GameScreen loaded(String[] paths) {
		GameScreen screen = new GameScreen(1);
		screen.loadResources(paths);
		return screen;
	}

	/** Puts the player under the first enemy on screen, so that its shots hit. */
	static void aimAtFirstEnemy(Sprite player, Vector groups) {
		if (groups.size() > 0 && ((Enemy[]) groups.elementAt(0))[0] != null) {
			player.setX(((Enemy[]) groups.elementAt(0))[0].getX());
		}
	}

	static void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	static BaseScreen current() {
		// currentScreen is static, so it is read with no owner.
		return (BaseScreen) get(GameCanvas.class, null, "currentScreen");
	}

	static int state(GameScreen screen) {
		return ((Integer) get(screen, "screenState")).intValue();
	}

	static int rms(String name) {
		return Integer.parseInt(Portal.state.readValues(name)[0]);
	}

	static Object get(Object owner, String name) {
		return get(owner.getClass(), owner, name);
	}

	static void set(Object owner, String name, Object value) {
		try {
			field(owner.getClass(), name).set(owner, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Object get(Class type, Object owner, String name) {
		try {
			return field(type, name).get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class type, String name) {
		// Walks up the superclasses so inherited fields are found. The first match wins, so a
		// subclass field shadows one above it.
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		// AssertionError makes a wrong field name fail the test.
		throw new AssertionError("no field " + name);
	}
}
