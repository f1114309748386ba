/*
 * Checks Sprite hit tests against a screen that has loaded the listed images, using GameConfig's
 * hitbox arrays. It covers rectangle against rectangle, circle against circle, and circle against
 * rectangle in both call orders. Sprites with no hitbox or deactivated never hit. The last test
 * runs an animation until animate reports it has finished.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sprite collisions between rectangle and circle hitboxes, and frame animation. */
public class SpriteTest {

	private static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		// Loads the images named by the frames used below; each collision and draw call takes this
		// screen.
		screen = Game.loaded(new String[] { "/airship1_n.png", "/enemy1.png", "/bullet5.png", "/bullet6.png", "/key5_1.png", "/key5_2.png" });
	}

	private static Sprite at(String[] frames, int[] hitbox, int x, int y) {
		Sprite sprite = new Sprite(frames);
		sprite.setHitbox(hitbox);
		sprite.setX(x);
		sprite.setY(y);
		return sprite;
	}

	@Test
	public void rectanglesCollideOnlyWhenTheyOverlap() {
		Sprite player = at(GameConfig.airship1Frames, GameConfig.airshipHitBoxes[0], 100, 100);
		assertTrue(player.collidesWith(screen, at(GameConfig.enemy1Frames, GameConfig.enemyHitBoxes[0], 120, 100)));
		// The same enemy at offset 20 hits and at offset 40 misses, so the overlap edge lies
		// between them.
		assertFalse(player.collidesWith(screen, at(GameConfig.enemy1Frames, GameConfig.enemyHitBoxes[0], 140, 100)));
	}

	@Test
	public void circlesCollideWithinTheirRadii() {
		Sprite shot = at(GameConfig.bullet5Frames, GameConfig.bullet5Sizes, 50, 50);
		assertTrue(shot.collidesWith(screen, at(GameConfig.bullet6Frames, GameConfig.bullet6Sizes, 56, 50)));
		// Offset 6 hits and offset 8 misses, which brackets the combined reach of the two circles.
		assertFalse(shot.collidesWith(screen, at(GameConfig.bullet6Frames, GameConfig.bullet6Sizes, 58, 50)));
	}

	@Test
	public void circleAgainstRectangleChecksSidesAndCornersBothWays() {
		Sprite player = at(GameConfig.airship1Frames, GameConfig.airshipHitBoxes[0], 100, 100);
		// Each hit pairs with the miss at the same index: first a side contact along the row, then
		// a diagonal corner contact.
		int[][] hits = { { 112, 100 }, { 112, 112 } };
		int[][] misses = { { 114, 100 }, { 113, 113 } };
		for (int i = 0; i < hits.length; i++) {
			Sprite shot = at(GameConfig.bullet5Frames, GameConfig.bullet5Sizes, hits[i][0], hits[i][1]);
			assertTrue(shot.collidesWith(screen, player));
			assertTrue(player.collidesWith(screen, shot));
			shot.setX(misses[i][0]);
			shot.setY(misses[i][1]);
			assertFalse(shot.collidesWith(screen, player));
			assertFalse(player.collidesWith(screen, shot));
		}
	}

	@Test
	public void inactiveOrBoxlessSpritesNeverCollide() {
		Sprite player = at(GameConfig.airship1Frames, GameConfig.airshipHitBoxes[0], 100, 100);
		Sprite enemy = at(GameConfig.enemy1Frames, GameConfig.enemyHitBoxes[0], 100, 100);
		assertFalse(player.collidesWith(screen, new Sprite(GameConfig.enemy1Frames)));
		enemy.deactivate(false);
		assertFalse(player.collidesWith(screen, enemy));
	}

	@Test
	public void aFinishedAnimationIsDrawnAgainFromItsFirstFrame() {
		Sprite keys = new Sprite(GameConfig.key5Frames, new byte[] { 0, 0 });
		Graphics g = Image.createImage(240, 320).getGraphics();
		// Steps the animation until animate returns true, its sign that the last frame was
		// reached.
		while (!keys.animate(screen, g)) {
		}
		keys.draw(screen, g);
		assertFalse(keys.animate(screen, g));
	}
}
