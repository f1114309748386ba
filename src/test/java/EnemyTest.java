/*
 * Exercises Enemy without a screen. The constructor takes a start array, a type, a movement mode
 * and a shoot mode, and the tests call move and fire by hand.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Enemy's movement modes and firing, on their own. */
public class EnemyTest {

	@Test
	public void straightAndDiagonalModesMoveBySpeedAndDieOffScreen() {
		Enemy down = new Enemy(new int[] { 100, 0, 0, 0 }, 1, 1, 0);
		down.move();
		assertEquals(100, down.getX());
		// Mode 1 falls by type 1's speed, enemyParams[0][4] = 4 pixels per move.
		assertEquals(4, down.getY());
		Enemy right = new Enemy(new int[] { 100, 0, 0, 0 }, 1, 2, 0);
		Enemy left = new Enemy(new int[] { 100, 0, 0, 0 }, 1, 3, 0);
		right.move();
		left.move();
		// Modes 2 and 3 step 3 pixels sideways and 3 pixels down per move.
		assertEquals(103, right.getX());
		assertEquals(97, left.getX());
		assertEquals(3, left.getY());
		// After 81 moves, y is 324, past the bottom, so the enemy is inactive; 35 moves take the
		// left mover to x -5.
		for (int i = 0; i < 80; i++) {
			down.move();
		}
		assertFalse(down.isActive());
		for (int i = 0; i < 34; i++) {
			left.move();
		}
		assertFalse(left.isActive());
	}

	@Test
	public void pathModesWaitThenFollowTheFlightPathEachWay() {
		int[][] path = GameConfig.flightPath;
		// The third start value, -2, delays the path: two moves leave x at -30, and the third
		// lands on the first path point.
		Enemy forward = new Enemy(new int[] { -30, -30, -2, 0, 0 }, 1, 4, 0);
		forward.move();
		forward.move();
		assertEquals(-30, forward.getX());
		forward.move();
		assertEquals(path[0][0], forward.getX());
		assertEquals(path[0][1], forward.getY());
		// Mode 5 starts at index path.length and walks the path backwards, reaching its last point
		// on the second move.
		Enemy backward = new Enemy(new int[] { 270, -30, path.length, 0, 0 }, 1, 5, 0);
		backward.move();
		backward.move();
		assertEquals(path[path.length - 1][0], backward.getX());
		for (int i = 0; i < path.length; i++) {
			forward.move();
			backward.move();
		}
		assertFalse(forward.isActive());
		assertFalse(backward.isActive());
	}

	@Test
	public void bossSwaysBetweenItsBounds() {
		// A type 6 boss in mode 10 keeps y at 40 while x sways between about 77 and 157.
		Enemy boss = new Enemy(new int[] { 120, 40, 0, 60 }, 6, 10, 0);
		int min = 120, max = 120;
		for (int i = 0; i < 200; i++) {
			boss.move();
			min = Math.min(min, boss.getX());
			max = Math.max(max, boss.getX());
		}
		assertEquals(40, boss.getY());
		assertTrue(max > 156 && max <= 158);
		assertTrue(min < 78 && min >= 76);
	}

	@Test
	public void firesOncePerSightingAndOnlyWithAShootMode() {
		Enemy quiet = new Enemy(new int[] { 100, 40, 0, 0 }, 1, 1, 0);
		quiet.fire(120, 240);
		assertNull(quiet.getBullets());
		// Shoot mode 0 never fires. Mode 2 fires once however often fire is called, and fireAt
		// adds a second pattern.
		Enemy shooter = new Enemy(new int[] { 100, 40, 0, 0 }, 1, 1, 2);
		shooter.fire(120, 240);
		shooter.fire(120, 240);
		assertEquals(1, shooter.getBullets().length);
		shooter.fireAt(new int[] { 100, 40, 0, 0 }, 1, 3);
		assertEquals(2, shooter.getBullets().length);
	}
}
