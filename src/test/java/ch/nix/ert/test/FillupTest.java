/*
 * Checks that fillup mode logs 1000 entries and that the local store then counts at least 1000 of
 * them.
 */
package ch.nix.ert.test;

import ch.nix.ert.datastore.DataStoreManager;
import ch.nix.ert.message.DataItem;

public class FillupTest extends BenchmarkTestCase {
	public void testFillupStoresKeys() throws Exception {
		startNode(new String[][] { { "-c", "fillup", "-b" } });
		assertLogged("^Filling DB: 1000 entries in db", 60);
		int size = 0;
		// The store's count is polled for up to five seconds after the log line.
		for (int i = 0; i < 50 && size < 1000; i++) {
			Thread.sleep(100);
			size = DataStoreManager.getInstance().getDbSize(new DataItem());
		}
		assertTrue("entries in db: " + size, size >= 1000);
	}
}
