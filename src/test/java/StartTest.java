/*
 * Starts the game fresh and checks the stored defaults, then walks through the logo, sound prompt
 * and cover. Key -6 turns music on with track 0, and key -5 on the cover opens the loading screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void opensTheStoreShowsLogoSoundPromptAndCover() throws Exception {
		Game.start();
		assertEquals(3, Game.rms("curr_bs"));
		assertEquals(0, Game.rms("startjihuo"));
		Game.frames(1);
		GameScreen logo = (GameScreen) Game.current();
		assertEquals(1, Game.state(logo));
		Thread.sleep(GameConfig.logoTime + 100);
		Game.frames(1);
		GameScreen prompt = (GameScreen) Game.current();
		assertEquals(2, Game.state(prompt));

		Game.press(-6);
		assertTrue(GameConfig.musicOn);
		assertEquals(0, GameCanvas.sound.currentTrack);
		GameScreen cover = (GameScreen) Game.current();
		assertEquals(4, Game.state(cover));
		Game.frames(1);
		Game.press(-5);
		assertTrue(Game.current() instanceof LoadingScreen);
	}
}
