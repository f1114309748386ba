/*
 * Plays the three paid offers end to end through Game: unlocking continue from the main menu,
 * reviving a fallen plane, and buying points in a stage. Each offer is first confirmed while the
 * SMS connection does not deliver, and nothing changes. It is then confirmed again while the
 * connection delivers, and the reward appears.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Each offer of ActivationThread, refused by the missing SMS service and then paid. */
public class ActivationTest {

	@Before
	public void start() throws Exception {
		Game.start();
		// The flag is static and shared by all tests, so each test starts undelivered even after
		// another test set it true.
		Connection.delivering = false;
	}

	@Test
	public void continueIsUnlockedByOneMessage() throws Exception {
		Portal.state.updateValue("goonjihuo", "0");
		final GameScreen menu = Game.show(5);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		// Pay index 2 is the continue offer; Game.fallen expects 3 for revive, and the points
		// offer is 4.
		assertEquals(2, GameScreen.getPayIndex(menu));
		Game.press(Game.LEFT_SOFT);
		// The send runs off the key thread, so the test waits for the screen to fall back to state
		// 5.
		Game.await(() -> Game.state(menu) == 5);
		assertEquals(0, Game.rms("goonjihuo"));
		Connection.delivering = true;
		Game.press(Game.FIRE);
		Game.press(Game.LEFT_SOFT);
		Game.await(() -> Game.state(menu) == 5);
		assertEquals(1, Game.rms("goonjihuo"));
	}

	@Test
	public void reviveRestoresThePlaneOrEndsTheGame() throws Exception {
		final GameScreen lost = Game.fallen();
		Game.press(Game.LEFT_SOFT);
		// After a refusal the stage returns to state 12 with phase 1, and the next FIRE goes to
		// plane choice, state 9.
		Game.await(() -> Game.state(lost) == 12);
		assertEquals(1, Game.get(lost, "phase"));
		Game.frames(1);
		Game.press(Game.FIRE);
		assertEquals(9, Game.state((GameScreen) Game.current()));

		Connection.delivering = true;
		final GameScreen revived = Game.fallen();
		Game.press(Game.LEFT_SOFT);
		Game.await(() -> Game.state(revived) == 12);
		assertEquals(0, Game.get(revived, "phase"));
		assertEquals(GameConfig.airshipParams[0][0], Game.get(revived, "health"));
		// After payment the plane gets its full health back and is placed at y 240.
		assertEquals(240, GameScreen.getPlayer(revived).getY());
	}

	@Test
	public void pointsOfferAddsTwoThousandPoints() throws Exception {
		final GameScreen stage = Game.stage(0, 1);
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.FIRE);
		assertEquals(4, GameScreen.getPayIndex(stage));
		Game.press(Game.LEFT_SOFT);
		Game.await(() -> Game.state(stage) == 12);
		assertEquals(0, GameScreen.getPoints(stage));
		Connection.delivering = true;
		Game.press(Game.FIRE);
		Game.press(Game.LEFT_SOFT);
		// State 12 already holds before the reward lands, so the wait also needs points above
		// zero.
		Game.await(() -> Game.state(stage) == 12 && GameScreen.getPoints(stage) > 0);
		assertEquals(2000, GameScreen.getPoints(stage));
		assertEquals(2000, Game.rms("curr_fz"));
	}
}
