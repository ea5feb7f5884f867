/*
 * Runs a collector and a writebench with -d 10 given this host's address, and passes when a
 * Timeslice line with a nonzero leading digit appears within 60 seconds.
 */
package ch.nix.ert.test;

public class WriteBenchTest extends BenchmarkTestCase {
	public void testCollectorSumsPuts() throws Exception {
		startNode(new String[][] { { "-c", "collector", "-a", "1", "-b" },
				{ "-c", "writebench", "-s", collector(), "-d", "10", "-b" } });
		assertLogged("^Timeslice: +[1-9]", 60);
	}
}
