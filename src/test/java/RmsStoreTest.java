/*
 * Checks a store that keeps one record of typed columns in memory. Reads give a value and its
 * type, and updates change only memory. A fresh open sees the changes only after commit.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** RmsStore: typed fields in one record, updated in memory and written by commit. */
public class RmsStoreTest {

	private static final String[][] COLUMNS = { { "level", "INT" }, { "name", "STRING" },
			{ "lives", "BYTE" }, { "best", "LONG" } };

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
	}

	private static RmsStore open() {
		RmsStore store = new RmsStore();
		assertTrue(store.openStore("rmstest"));
		// Each open seeds the record with these defaults, yet the reopen below still reads the
		// committed "ace", so seeding leaves a stored record alone.
		store.initRecord(COLUMNS, new String[] { "1", "pilot", "3", "100" });
		return store;
	}

	@Test
	public void readsUpdatesAndCommitsEachField() {
		RmsStore store = open();
		assertEquals("pilot", store.readValues("name")[0]);
		assertEquals("3", store.readValues("lives")[0]);
		assertEquals("BYTE", store.readValues("lives")[1]);
		assertTrue(store.updateValue("name", "ace"));
		assertEquals("ace", store.readValues("name")[0]);
		assertEquals("1", store.readValues("level")[0]);
		assertEquals("100", store.readValues("best")[0]);

		// A second store opened before commit still sees the default name.
		assertEquals("not committed yet", "pilot", open().readValues("name")[0]);
		store.commit();
		RmsStore reopened = open();
		assertEquals("ace", reopened.readValues("name")[0]);
		assertEquals("3", reopened.readValues("lives")[0]);
	}
}
