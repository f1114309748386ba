/*
 * Plays stages through Game's helpers, reading and setting GameScreen fields by name. Covered are
 * shots per volley by plane and power, ramming damage, pickup effects and caps, bombs clearing
 * enemies, the last boss falling to a win, and the revive offer. Each test starts the game afresh.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The rules of a stage: firing, damage, pickups, bombs, bosses, winning and losing. */
public class StageTest {

	@Before
	public void start() throws Exception {
		Game.start();
	}

	/**
	 * Clears the shot groups and steps one frame at a time, at most ten, until a group is added,
	 * then returns the last one. If none appears, elementAt(-1) throws.
	 */
	private static Sprite[] volley(GameScreen stage) {
		Vector shots = (Vector) Game.get(stage, "bulletGroups");
		shots.removeAllElements();
		for (int i = 0; i < 10 && shots.size() == 0; i++) {
			Game.frames(1);
		}
		return (Sprite[]) shots.elementAt(shots.size() - 1);
	}

	private static Enemy enemyOn(GameScreen stage, Sprite player, int type, int drop) {
		// Places one enemy on the player's own position, so it overlaps at once, as a one-enemy
		// group.
		Enemy enemy = new Enemy(new int[] { player.getX(), player.getY(), 0, 0 }, type, 1, 0);
		enemy.setDropType(drop);
		((Vector) Game.get(stage, "enemyGroups")).addElement(new Enemy[] { enemy });
		return enemy;
	}

	@Test
	public void autoFireFollowsThePlaneAndItsPower() throws Exception {
		GameScreen stage = Game.stage(0, 1);
		assertEquals(1, volley(stage).length);
		Game.set(stage, "powerLevel", Integer.valueOf(2));
		assertEquals(3, volley(stage).length);
		stage = Game.stage(0, 2);
		Game.set(stage, "powerLevel", Integer.valueOf(1));
		assertEquals(3, volley(stage).length);
		stage = Game.stage(0, 3);
		Game.set(stage, "powerLevel", Integer.valueOf(2));
		// Waits up to 100 frames for this plane's wingmen to dock, since the five-shot volley
		// needs them.
		for (int i = 0; i < 100 && !((Boolean) Game.get(stage, "wingmenDocked")).booleanValue(); i++) {
			Game.frames(1);
		}
		Sprite[] shots = volley(stage);
		assertEquals(5, shots.length);
		Sprite player = GameScreen.getPlayer(stage);
		// The fourth shot comes from a wingman 32 pixels left of the player.
		assertEquals("wingman's shot", player.getX() - 32, shots[3].getX());
		assertTrue(GameCanvas.errorLog.toString(), GameCanvas.errorLog.isEmpty());
	}

	@Test
	public void rammingCostsHealthOrPowerOncePerSecond() throws Exception {
		GameScreen stage = Game.stage(4, 1);
		Sprite player = GameScreen.getPlayer(stage);
		int health = ((Integer) Game.get(stage, "health")).intValue();
		enemyOn(stage, player, 5, 0);
		Game.frames(3);
		// Enemy type 5 reads row 4 of enemyParams. Three frames of overlap still cost its damage
		// only once.
		assertEquals(health - GameConfig.enemyParams[4][1], Game.get(stage, "health"));
		Game.set(stage, "powerLevel", Integer.valueOf(1));
		enemyOn(stage, player, 5, 0);
		Game.frames(1);
		// With power to lose, a ram costs a power level instead, and health stays where the first
		// ram left it.
		assertEquals(0, Game.get(stage, "powerLevel"));
		assertEquals(health - GameConfig.enemyParams[4][1], Game.get(stage, "health"));
	}

	@Test
	public void pickupsHealArmAndPowerUpWithinLimits() throws Exception {
		GameScreen stage = Game.stage(0, 1);
		Sprite player = GameScreen.getPlayer(stage);
		int max = GameConfig.airshipParams[0][0];
		GameScreen.setHealth(stage, max - 10);
		// Kinds index the frame and hitbox rows from 1. Health starts 10 below max to show healing
		// is capped, and three power-ups leave power at 2.
		int[] kinds = { 1, 2, 3, 3, 3 };
		String[][] frames = { GameConfig.bloodPropFrames, GameConfig.deathPropFrames, GameConfig.antipersonnelPropFrames };
		for (int i = 0; i < kinds.length; i++) {
			Sprite pickup = new Sprite(frames[kinds[i] - 1]);
			pickup.setHitbox(GameConfig.propHitBoxes[kinds[i] - 1]);
			pickup.setUserData(new int[] { kinds[i] });
			pickup.setX(player.getX());
			pickup.setY(player.getY());
			((Vector) Game.get(stage, "pickups")).addElement(pickup);
			Game.frames(1);
		}
		assertEquals(max, Game.get(stage, "health"));
		assertEquals(4, Game.get(stage, "bombs"));
		assertEquals(2, Game.get(stage, "powerLevel"));
	}

	@Test
	public void bombWipesOutFightersLeavingTheirDrops() throws Exception {
		GameScreen stage = Game.stage(0, 1);
		Sprite player = GameScreen.getPlayer(stage);
		enemyOn(stage, player, 1, 1);
		enemyOn(stage, player, 2, 3);
		// FIRE drops a bomb: both enemies go and each leaves its drop as a pickup.
		Game.press(Game.FIRE);
		assertEquals(2, Game.get(stage, "bombs"));
		assertEquals(0, ((Vector) Game.get(stage, "enemyGroups")).size());
		assertEquals(2, ((Vector) Game.get(stage, "pickups")).size());
		for (int i = 0; i < 30 && ((Boolean) Game.get(stage, "bombActive")).booleanValue(); i++) {
			Game.frames(1);
		}
		assertFalse(((Boolean) Game.get(stage, "bombActive")).booleanValue());
		Game.set(stage, "bombs", Integer.valueOf(0));
		Game.press(Game.FIRE);
		assertFalse("no bombs left", ((Boolean) Game.get(stage, "bombActive")).booleanValue());
	}

	@Test
	public void theLastBossTakesOneBombHitThenFallsAndTheGameIsWon() throws Exception {
		GameScreen stage = Game.stage(15, 1);
		GameScreen.setHealth(stage, 100000);
		Vector groups = (Vector) Game.get(stage, "enemyGroups");
		GameScreen.getPlayer(stage).setX(10);
		Game.frames(10);
		Enemy boss = ((Enemy[]) groups.elementAt(0))[0];
		int hitPoints = boss.getHitPoints();
		Game.press(Game.FIRE);
		for (int i = 0; i < 30 && ((Boolean) Game.get(stage, "bombActive")).booleanValue(); i++) {
			Game.frames(1);
		}
		// A bomb takes exactly 100 hit points off the boss instead of destroying it.
		assertEquals(hitPoints - 100, boss.getHitPoints());

		boss.setHitPoints(1);
		for (int i = 0; i < 100 && ((Integer) Game.get(stage, "phase")).intValue() == 0; i++) {
			// Keeps the player under the boss so its shots finish the one-point boss. The loop
			// stops once phase leaves 0, and the phase must then be 2.
			GameScreen.getPlayer(stage).setX(boss.getX());
			Game.frames(1);
		}
		assertEquals(2, Game.get(stage, "phase"));
		for (int i = 0; i < 60 && !((Boolean) Game.get(stage, "gameWon")).booleanValue(); i++) {
			Game.frames(1);
			Game.press(Game.FIRE);
		}
		assertTrue(((Boolean) Game.get(stage, "gameWon")).booleanValue());
		Game.press(Game.FIRE);
		assertEquals(5, Game.state((GameScreen) Game.current()));
		assertTrue(GameCanvas.errorLog.toString(), GameCanvas.errorLog.isEmpty());
	}

	@Test
	public void aPlaneWithNoHealthFallsToTheReviveOffer() throws Exception {
		// Game.fallen gives a stage whose plane has no health, in phase 3. The right soft key then
		// leads to state 5.
		GameScreen stage = Game.fallen();
		assertEquals(3, Game.get(stage, "phase"));
		Game.frames(1);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(5, Game.state((GameScreen) Game.current()));
	}
}
