/*
 * Checks stage data and spawning: each stage's resource list exists on the classpath, the first
 * script line of stage 0 spawns two enemy groups, stage 3's boss script loops with one boss, and
 * loading finishes even when a path is missing.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import app.sms.SmsSender;

/** Level scripts, the stage's resource list, and the loading screen that loads it. */
public class LevelScriptTest {

	@Before
	public void start() throws Exception {
		Game.start();
	}

	@Test
	public void everyStageListsOnlyResourcesThatExist() {
		for (int gate = 0; gate < 16; gate++) {
			for (int plane = 1; plane <= 3; plane++) {
				String[] paths = SmsSender.loadLevelFrames(gate, plane);
				// Four gates share each background: gate / 4 + 1 maps gates 0 to 3 to back1 and
				// gate 15 to back4.
				assertTrue(java.util.Arrays.asList(paths).contains("/back" + (gate / 4 + 1) + ".png"));
				for (int i = 0; i < paths.length; i++) {
					assertNotNull(paths[i], getClass().getResource(paths[i]));
				}
			}
		}
	}

	@Test
	public void aScriptLineSpawnsItsGroups() throws Exception {
		GameScreen stage = Game.stage(0, 1);
		Vector groups = (Vector) Game.get(stage, "enemyGroups");
		// Waits up to 30 frames for the script to spawn anything.
		for (int i = 0; i < 30 && groups.size() == 0; i++) {
			Game.frames(1);
		}
		assertEquals(2, groups.size());
		Enemy[] first = (Enemy[]) groups.elementAt(0);
		Enemy[] second = (Enemy[]) groups.elementAt(1);
		assertEquals(3, first.length);
		// Script columns are 26 pixels apart, so column 2 starts at x 52 and column 7 at x 182.
		assertEquals(2 * 26, first[0].getX());
		assertEquals(7 * 26, second[0].getX());
		// The third enemy of the second group has type 1's hit points, 20.
		assertEquals(GameConfig.enemyParams[0][0], second[2].getHitPoints());
	}

	@Test
	public void aBossScriptBringsOneBossThenSwitchesItsPatternsInALoop() throws Exception {
		GameScreen stage = Game.stage(3, 1);
		GameScreen.setHealth(stage, 100000);
		Vector groups = (Vector) Game.get(stage, "enemyGroups");
		int lines = ((String[]) Game.get(stage, "scriptLines")).length;
		boolean looped = false;
		int patterns = 0;
		for (int i = 0; i < 200 && !looped; i++) {
			// The player is parked at x 5, near the left edge, while the boss fires.
			GameScreen.getPlayer(stage).setX(5);
			Game.frames(1);
			Enemy boss = ((Enemy[]) groups.elementAt(0))[0];
			if (boss.getBullets() != null) {
				patterns = Math.max(patterns, boss.getBullets().length);
			}
			// The script counts as looped once its index is back at 1 after more than 20 frames
			// per line.
			looped = ((Integer) Game.get(stage, "scriptIndex")).intValue() == 1 && i > lines * 20;
		}
		assertTrue(looped);
		assertEquals(1, groups.size());
		assertTrue("each line fires a new pattern", patterns >= 2);
	}

	@Test
	public void loadingHandsOverEvenWhenAPathIsMissing() throws Exception {
		LoadingScreen loading = new LoadingScreen();
		GameScreen next = new GameScreen(1);
		loading.setNext(next);
		loading.setTag(new int[] { 5 });
		// One of the two paths does not exist; progress still reaches 100, and the next screen
		// takes over.
		loading.setPendingPaths(new String[] { "/back.png", "/missing.png" });
		GameCanvas.setScreen(loading, null, true);
		Game.await(() -> Game.current() == next);
		assertEquals(100, LoadingScreen.getProgress(loading));
	}
}
