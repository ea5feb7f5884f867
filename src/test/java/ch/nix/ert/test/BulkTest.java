/*
 * Passes once bulk mode logs receiving 2000 entries within 60 seconds.
 */
package ch.nix.ert.test;

public class BulkTest extends BenchmarkTestCase {
	public void testBulkReceivesAllReplies() throws Exception {
		startNode(new String[][] { { "-c", "bulk", "-b" } });
		assertLogged("^Receiving 2000 entries took", 60);
	}
}
