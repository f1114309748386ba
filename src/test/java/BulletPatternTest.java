/*
 * Tests BulletPattern on its own. Each test builds a pattern from a start array, a pattern number
 * and a parameter, steps it with update, and reads the positions of its sprites. Hits are tested
 * against a plain Sprite plane, with the shared screen passed to checkHits.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Enemy bullet patterns: straight, aimed, spreads, and their hits. */
public class BulletPatternTest {

	private static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		// Loaded once for the class; the bullet and plane sprites measure themselves by images in
		// the cache, so these two must be there first.
		screen = Game.loaded(new String[] { "/bullet5.png", "/airship1_n.png" });
	}

	/**
	 * Runs update the given number of times and returns the sprites as they then stand.
	 */
	private static Sprite[] fly(BulletPattern pattern, int updates) {
		for (int i = 0; i < updates; i++) {
			pattern.update();
		}
		return pattern.getSprites();
	}

	@Test
	public void straightShotFallsAtTwiceTheEnemySpeed() {
		Sprite[] shots = fly(new BulletPattern(new int[] { 50, 60 }, 1, 1), 2);
		assertEquals(1, shots.length);
		assertEquals(50, shots[0].getX());
		// Two updates move the shot 16 pixels, 8 per update, with x unchanged.
		assertEquals(60 + 2 * 8, shots[0].getY());
	}

	@Test
	public void aimedShotHeadsForThePlayerFromEveryQuarter() {
		int[][] players = { { 200, 240 }, { 40, 240 }, { 200, 20 }, { 40, 20 } };
		for (int i = 0; i < players.length; i++) {
			int px = players[i][0], py = players[i][1];
			// For aimed shots the start array is {player x, player y, origin x, origin y}. After
			// three updates, the shot's offset from the origin must have the same sign as the
			// player's offset on each axis.
			Sprite shot = fly(new BulletPattern(new int[] { px, py, 120, 130 }, 1, 2), 3)[0];
			assertEquals("x toward " + px, Integer.signum(px - 120), Integer.signum(shot.getX() - 120));
			assertEquals("y toward " + py, Integer.signum(py - 130), Integer.signum(shot.getY() - 130));
		}
		// A player one pixel right of the origin still gives x 120: the small sideways share
		// rounds to zero.
		Sprite below = fly(new BulletPattern(new int[] { 121, 240, 120, 130 }, 1, 2), 3)[0];
		assertEquals("a player almost straight below is shot straight down", 120, below.getX());
	}

	@Test
	public void spreadsFanOutOnAGrowingRing() {
		// Pattern 6 gives two shots mirrored left and right of x 100 at the same height, 19 pixels
		// down after two updates.
		Sprite[] fan = fly(new BulletPattern(new int[] { 100, 100 }, 6, 10), 2);
		assertEquals(2, fan.length);
		assertTrue((fan[0].getX() - 100) * (fan[1].getX() - 100) < 0);
		assertEquals(fan[0].getY(), fan[1].getY());
		assertEquals(100 + 19, fan[0].getY());
		Sprite[] ring = fly(new BulletPattern(new int[] { 100, 100 }, 9, 19), 3);
		// Pattern 9 gives 24 shots, all about 30 pixels from the origin after three updates; the
		// 2-pixel tolerance allows for integer positions.
		assertEquals(24, ring.length);
		for (int i = 0; i < ring.length; i++) {
			int dx = ring[i].getX() - 100, dy = ring[i].getY() - 100;
			assertEquals(30.0, Math.sqrt(dx * dx + dy * dy), 2.0);
		}
		assertEquals(3, fly(new BulletPattern(new int[] { 100, 100 }, 2, 3), 1).length);
	}

	@Test
	public void shotsHitThePlayerOnceAndLeaveTheScreen() {
		Sprite player = new Sprite(GameConfig.airship1Frames);
		player.setHitbox(GameConfig.airshipHitBoxes[0]);
		player.setX(50);
		player.setY(76);
		BulletPattern pattern = new BulletPattern(new int[] { 50, 60 }, 1, 1);
		pattern.update();
		// A hit returns the damage of each shot that hit, here 4. The shot is then spent, so the
		// next call returns null and nothing stays active.
		assertArrayEquals(new int[] { 4 }, pattern.checkHits(screen, player));
		assertNull(pattern.checkHits(screen, player));
		assertFalse(pattern.hasActive());

		// A shot that starts at y 300, below the screen, leaves without hitting and is dropped.
		BulletPattern missed = new BulletPattern(new int[] { 50, 300 }, 1, 1);
		fly(missed, 3);
		assertNull(missed.checkHits(screen, player));
		assertFalse(missed.hasActive());
	}
}
