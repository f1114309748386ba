/*
 * Choosing the main menu's last item, reached by UP wrapping from the first, closes the sound
 * players, empties the image cache and leaves the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void theMenusLastItemEndsTheMidlet() throws Exception {
		Game.start();
		GameScreen menu = Game.show(5);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertNull("players closed", SoundManager.getPlayers());
		assertTrue(GameCanvas.cache.isEmpty());
		Game.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Portal));
	}
}
