/*
 * Runs a collector and a deletebench given this host's address, and passes once a Timeslice line
 * starting with a nonzero digit is logged.
 */
package ch.nix.ert.test;

public class DeleteBenchTest extends BenchmarkTestCase {
	public void testCollectorSumsDeletes() throws Exception {
		startNode(new String[][] { { "-c", "collector", "-a", "1", "-b" },
				{ "-c", "deletebench", "-s", collector(), "-b" } });
		assertLogged("^Timeslice: +[1-9]", 60);
	}
}
