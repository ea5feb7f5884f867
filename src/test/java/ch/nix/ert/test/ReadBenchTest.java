/*
 * Runs a collector and a readbench given this host's address, and passes once a Timeslice line
 * whose count starts with a nonzero digit is logged.
 */
package ch.nix.ert.test;

public class ReadBenchTest extends BenchmarkTestCase {
	public void testCollectorSumsGets() throws Exception {
		startNode(new String[][] { { "-c", "collector", "-a", "1", "-b" },
				{ "-c", "readbench", "-s", collector(), "-b" } });
		assertLogged("^Timeslice: +[1-9]", 60);
	}
}
