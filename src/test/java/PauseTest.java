/*
 * Drives the running game through its MIDlet host. Pausing must hold the logo timer, and hiding
 * the canvas must drop key presses until it is shown again.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Pausing the MIDlet or hiding the canvas stops GameCanvas's own loop and its keys. */
public class PauseTest {

	@Test
	public void pauseAndHideStopTheLoopUntilResumed() throws Exception {
		Game.launch();
		Game.await(() -> Game.current() instanceof GameScreen);
		MIDletAccess host = MIDletBridge.getMIDletAccess(Portal.instance);
		host.pauseApp();
		// Sleeps past the logo time with margin, so a running loop would have left state 1.
		Thread.sleep(GameConfig.logoTime + 500);
		assertEquals("the logo stays while paused", 1, Game.state((GameScreen) Game.current()));
		host.startApp();
		Game.await(() -> Game.state((GameScreen) Game.current()) == 2);

		Game.canvas.hideNotify();
		Game.press(Game.LEFT_SOFT);
		assertEquals(2, Game.state((GameScreen) Game.current()));
		Game.canvas.showNotify();
		Game.press(Game.LEFT_SOFT);
		assertEquals(4, Game.state((GameScreen) Game.current()));
	}
}
