/*
 * Drives each screen of the game through GameCanvas with key presses and painted frames, as a
 * player would: loading, story, main menu, options, help, activation, plane choice, tutorial, a
 * full stage, the in-stage menu, the shop and continue. The tests read private fields by name
 * through Game and saved records through Portal.state, so renaming a field or record key breaks
 * them. All tests share one running canvas and the saved records, so tests that depend on a record
 * set it before showing their screen.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** One test for each job of the game, driven through GameCanvas as a player drives it. */
public class JobsTest {

	@Before
	public void start() throws Exception {
		Game.start();
		// This static flag is shared with ActivationTest; resetting it makes a message send fail
		// unless a test turns delivery on.
		org.microemu.cldc.sms.Connection.delivering = false;
	}

	@Test
	public void loadingScreenLoadsThePathsThenHandsOverWithItsTag() throws Exception {
		GameScreen next = new GameScreen(1);
		LoadingScreen loading = new LoadingScreen();
		loading.setNext(next);
		loading.setTag(new int[] { 9 });
		loading.setPendingPaths(new String[] { "/choose.png", "/plane.png" });
		// The loading screen is given no tag here; it passes the tag it holds, [9], to the next
		// screen, which therefore opens in state 9.
		GameCanvas.setScreen(loading, null, true);
		assertSame(next, Game.frameUntil(GameScreen.class));
		assertEquals(100, LoadingScreen.getProgress(loading));
		assertEquals(9, Game.state(next));
		// Loaded images are kept in the cache under "pic_" plus the path.
		assertNotNull(GameCanvas.cache.get("pic_/plane.png"));
	}

	@Test
	public void storyFadesItsPicturesAndPagesToTheMenu() throws Exception {
		Game.show(4);
		// FIRE on state 4 leads through loading to the story, state 3.
		Game.press(Game.FIRE);
		GameScreen story = (GameScreen) Game.frameUntil(GameScreen.class);
		assertEquals(3, Game.state(story));
		// Thirty frames give the picture fade time to move past its first frame.
		Game.frames(30);
		assertTrue(((Integer) Game.get(story, "animFrame")).intValue() >= 1);
		int presses = 0;
		// Counts FIRE presses until the story hands over to the menu; more than three shows that a
		// long page takes several screens of text.
		for (; Game.current() == story && presses < 30; presses++) {
			Game.press(Game.FIRE);
			Game.frames(1);
		}
		assertEquals(5, Game.state((GameScreen) Game.current()));
		assertTrue("the first page holds more than one screen of text", presses > 3);
	}

	@Test
	public void mainMenuWrapsUpAndDown() throws Exception {
		GameScreen menu = Game.show(5);
		// UP from item 0 wraps to 5; six DOWN presses cycle back to 5, and one more wraps to 0.
		Game.press(Game.UP);
		assertEquals(5, Game.get(menu, "menuIndex"));
		for (int i = 0; i < 6; i++) {
			Game.press(Game.DOWN);
		}
		assertEquals(5, Game.get(menu, "menuIndex"));
		Game.press(Game.DOWN);
		assertEquals(0, Game.get(menu, "menuIndex"));
	}

	@Test
	public void optionsTurnTheMusicOffAndOn() throws Exception {
		GameScreen menu = Game.show(5);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		// Item 2 opens options, state 6. RIGHT_SOFT turns the music off and returns to the menu;
		// LEFT_SOFT turns it on and plays track 0, the menu track.
		Game.press(Game.FIRE);
		assertEquals(6, Game.state(menu));
		Game.frames(1);
		Game.press(Game.RIGHT_SOFT);
		assertFalse(GameConfig.musicOn);
		assertEquals(5, Game.state(menu));
		Game.press(Game.FIRE);
		Game.press(Game.LEFT_SOFT);
		assertTrue(GameConfig.musicOn);
		assertEquals(0, GameCanvas.sound.currentTrack);
	}

	@Test
	public void helpScrollsAndGoesBack() throws Exception {
		GameScreen menu = Game.show(5);
		// Setting the index directly selects help, state 7; one frame lays out the text so that
		// maxScroll is set.
		Game.set(menu, "menuIndex", Integer.valueOf(3));
		Game.press(Game.FIRE);
		assertEquals(7, Game.state(menu));
		Game.frames(1);
		assertTrue(((Integer) Game.get(menu, "maxScroll")).intValue() > 0);
		Game.press(Game.DOWN);
		assertEquals(1, Game.get(menu, "scrollPos"));
		Game.press(Game.UP);
		// The second UP is ignored at 0, so scrolling cannot go negative.
		Game.press(Game.UP);
		assertEquals(0, Game.get(menu, "scrollPos"));
		Game.press(Game.RIGHT_SOFT);
		assertEquals(5, Game.state(menu));
		Game.press(Game.DOWN);
		// Item 4 opens state 8, which RIGHT_SOFT also leaves.
		Game.press(Game.FIRE);
		assertEquals(8, Game.state(menu));
		Game.frames(1);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(5, Game.state(menu));
	}

	@Test
	public void activationSendsTwoMessagesBeforeStartOpens() throws Exception {
		// The record counts sent messages; start opens only when it reaches 2.
		Portal.state.updateValue("startjihuo", "0");
		final GameScreen menu = Game.show(5);
		Game.press(Game.FIRE);
		assertEquals(13, Game.state(menu));
		Game.frames(1);
		// LEFT_SOFT confirms; with no delivery the send fails and the menu returns.
		Game.press(Game.LEFT_SOFT);
		Game.await(() -> Game.state(menu) == 5);
		assertEquals("no SMS service: still unpaid", 0, Game.rms("startjihuo"));

		org.microemu.cldc.sms.Connection.delivering = true;
		Game.press(Game.FIRE);
		Game.press(Game.LEFT_SOFT);
		// With delivery on, one message is sent and the offer stays open for the second.
		Game.await(() -> !((Boolean) Game.get(menu, "paySending")).booleanValue());
		assertEquals(13, Game.state(menu));
		assertEquals(1, Game.rms("startjihuo"));
		Game.press(Game.LEFT_SOFT);
		Game.await(() -> Game.state(menu) == 5);
		assertEquals(2, Game.rms("startjihuo"));
		assertEquals("sms://10660000", org.microemu.cldc.sms.Connection.lastAddress);

		Game.press(Game.FIRE);
		// Once paid, start opens plane choice, state 9.
		assertEquals(9, Game.state((GameScreen) Game.current()));
	}

	@Test
	public void aNewGameChoosesAPlaneWithItsFullHealthAndAsksForTheTutorial() throws Exception {
		// The record already shows payment, so start goes straight to plane choice.
		Portal.state.updateValue("startjihuo", "2");
		Game.show(5);
		Game.press(Game.FIRE);
		GameScreen choose = (GameScreen) Game.current();
		assertEquals(9, Game.state(choose));
		Game.press(Game.RIGHT);
		assertEquals(1, Game.get(choose, "menuIndex"));
		Game.frames(1);
		Game.press(Game.LEFT_SOFT);
		GameScreen ask = (GameScreen) Game.current();
		assertEquals(10, Game.state(ask));
		// The tutorial question's attachment holds the chosen plane one-based, so index 1 gives 2,
		// and that plane's full health, airshipParams[1][0] = 80, is saved.
		assertEquals(2, ((int[]) ask.getAttachment())[1]);
		assertEquals(GameConfig.airshipParams[1][0], Game.rms("curr_xl"));
	}

	@Test
	public void tutorialGuidesEachStepThenLoadsTheFirstStage() throws Exception {
		Portal.state.updateValue("curr_gate", "0");
		// The question is in state 10 for plane 1; LEFT_SOFT answers yes and loads the tutorial
		// scene.
		GameCanvas.setScreen(new GameScreen(1), new int[] { 10, 1 }, true);
		Game.press(Game.LEFT_SOFT);
		BattleScene tutorial = (BattleScene) Game.frameUntil(BattleScene.class);
		Game.frames(20);
		Game.press(Game.FIRE);
		assertEquals(1, Game.get(tutorial, "step"));
		Game.press(Game.FIRE);
		Game.press(Game.UP);
		// UP is not the key step 5 asks for, so the step stays at 5.
		assertEquals("a wrong key repeats the step", 5, Game.get(tutorial, "step"));
		Game.press(Game.FIRE);
		// Each move is opened with FIRE and passed with the matching key; after all four, the
		// tutorial is at step 6.
		int[] moves = { Game.LEFT, Game.RIGHT, Game.UP, Game.DOWN };
		for (int i = 0; i < moves.length; i++) {
			Game.frames(1);
			Game.press(Game.FIRE);
			Game.press(moves[i]);
		}
		assertEquals(6, Game.get(tutorial, "step"));
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		// the three pickups: shoot the enemy, then fly onto what it drops
		for (int step = 7; step <= 9; step++) {
			for (int i = 0; i < 600 && ((Integer) Game.get(tutorial, "step")).intValue() == step; i++) {
				Sprite player = (Sprite) Game.get(tutorial, "player");
				java.util.Vector pickups = (java.util.Vector) Game.get(tutorial, "pickups");
				java.util.Vector enemies = (java.util.Vector) Game.get(tutorial, "enemyGroups");
				if (pickups.size() > 0) {
					player.setX(((Sprite) pickups.elementAt(0)).getX());
					player.setY(((Sprite) pickups.elementAt(0)).getY());
				} else {
					Game.aimAtFirstEnemy(player, enemies);
				}
				Game.frames(1);
			}
			assertEquals(step + 1, Game.get(tutorial, "step"));
			Game.frames(30);
			Game.press(Game.FIRE);
		}
		Game.frames(1);
		Game.press(Game.FIRE);
		assertEquals(11, Game.get(tutorial, "step"));
		Game.press(Game.FIRE);
		GameScreen stage = (GameScreen) Game.frameUntil(GameScreen.class);
		assertEquals(12, Game.state(stage));
	}

	@Test
	public void aStageIsPlayedToItsClosingDialogAndTheNextStageLoads() throws Exception {
		GameScreen stage = Game.stage(0, 1);
		// Very high health keeps the plane alive until the stage leaves phase 0.
		GameScreen.setHealth(stage, 100000);
		int spawned = 0;
		for (int i = 0; i < 1500 && ((Integer) Game.get(stage, "phase")).intValue() == 0; i++) {
			java.util.Vector groups = (java.util.Vector) Game.get(stage, "enemyGroups");
			spawned = Math.max(spawned, groups.size());
			Game.aimAtFirstEnemy(GameScreen.getPlayer(stage), groups);
			Game.frames(1);
		}
		assertTrue(spawned > 0);
		// Phase 2 is the closing dialog; FIRE presses page through it, and the stage saves gate 1
		// before loading that gate.
		assertEquals(2, Game.get(stage, "phase"));
		assertTrue(GameScreen.getPoints(stage) > 0);
		for (int i = 0; i < 20 && Game.current() == stage; i++) {
			Game.frames(1);
			Game.press(Game.FIRE);
		}
		assertEquals(1, Game.rms("curr_gate"));
		GameScreen next = (GameScreen) Game.frameUntil(GameScreen.class);
		assertEquals(1, Game.get(next, "gateIndex"));
		assertEquals(12, Game.state(next));
	}

	@Test
	public void inStageMenuResumesShowsHelpAndOptionsAndLeaves() throws Exception {
		GameScreen stage = Game.stage(0, 1);
		// LEFT_SOFT opens the in-stage menu, whose items in order are resume, help, options and
		// leave to the main menu.
		Game.press(Game.LEFT_SOFT);
		assertTrue(((Boolean) Game.get(stage, "leftMenuOpen")).booleanValue());
		Game.frames(1);
		Game.press(Game.FIRE);
		assertFalse("resume", ((Boolean) Game.get(stage, "leftMenuOpen")).booleanValue());
		Game.press(Game.LEFT_SOFT);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals("help", 1, Game.get(stage, "submenuState"));
		Game.frames(1);
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals("options", 2, Game.get(stage, "submenuState"));
		Game.frames(1);
		Game.press(Game.LEFT_SOFT);
		assertTrue(GameConfig.musicOn);
		// Inside a stage the music plays track 1, not the menu's track 0.
		assertEquals(1, GameCanvas.sound.currentTrack);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(5, Game.state((GameScreen) Game.current()));
	}

	@Test
	public void shopSellsForPointsAndOffersPointsWhenShort() throws Exception {
		GameScreen stage = Game.stage(0, 1);
		// With 2000 points and no bombs, the first shop item sets bombs to 3 for 1000 points, and
		// the third raises power to 2 for 800, leaving 200.
		GameScreen.addBonusPoints(stage, 2000);
		Game.set(stage, "bombs", Integer.valueOf(0));
		Game.press(Game.RIGHT_SOFT);
		Game.frames(1);
		Game.press(Game.FIRE);
		assertEquals(3, Game.get(stage, "bombs"));
		assertEquals(1000, GameScreen.getPoints(stage));
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(2, Game.get(stage, "powerLevel"));
		assertEquals(200, GameScreen.getPoints(stage));
		Game.press(Game.RIGHT_SOFT);
		// 200 points are short of the first item, so the shop opens the points offer: state 13
		// with pay index 4.
		Game.press(Game.FIRE);
		assertEquals(13, Game.state(stage));
		assertEquals(4, GameScreen.getPayIndex(stage));
	}

	@Test
	public void continueResumesTheSavedStage() throws Exception {
		// A saved game at gate 2 with 500 points, power 1, health 50 and 2 bombs, committed before
		// continue reads it.
		Portal.state.updateValue("goonjihuo", "1");
		Portal.state.updateValue("curr_gate", "2");
		Portal.state.updateValue("curr_fz", "500");
		Portal.state.updateValue("daojunum", "1");
		Portal.state.updateValue("curr_xl", "50");
		Portal.state.updateValue("curr_bs", "2");
		Portal.state.commit();
		GameScreen menu = Game.show(5);
		Game.press(Game.DOWN);
		// Continue leads to plane choice; LEFT_SOFT and then RIGHT_SOFT pass the choice and the
		// tutorial question to reach the saved stage.
		Game.press(Game.FIRE);
		GameScreen choose = (GameScreen) Game.current();
		assertEquals(9, Game.state(choose));
		Game.frames(1);
		Game.press(Game.LEFT_SOFT);
		Game.frames(1);
		Game.press(Game.RIGHT_SOFT);
		GameScreen stage = (GameScreen) Game.frameUntil(GameScreen.class);
		assertEquals(2, Game.get(stage, "gateIndex"));
		assertEquals(500, GameScreen.getPoints(stage));
		assertEquals(1, Game.get(stage, "powerLevel"));
		assertEquals(50, Game.get(stage, "health"));
		assertEquals(2, Game.get(stage, "bombs"));
	}
}
