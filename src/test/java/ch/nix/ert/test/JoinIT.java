/*
 * Uses the stubs/lan/lan script to bring two nodes up, starts a first node and then a joining
 * node, and polls both nodes' log files until the handover shows, taking everything down at the
 * end.
 */
package ch.nix.ert.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import junit.framework.TestCase;

/**
 * Two nodes of target/ert.jar on the stand-in LAN (stubs/lan/lan, as root): the second joins and
 * takes over the upper half of the key space from the first.
 */
public class JoinIT extends TestCase {

	/**
	 * Puts the script path before the arguments, so {"up","2"} runs stubs/lan/lan up 2, with
	 * stderr merged into the given output file.
	 */
	private static Process lan(String[] args, File output) throws IOException {
		String[] command = new String[args.length + 1];
		command[0] = "stubs/lan/lan";
		System.arraycopy(args, 0, command, 1, args.length);
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		return builder.redirectOutput(output).start();
	}

	/**
	 * Rereads the whole log on each call; a log that does not exist yet counts as not logged.
	 */
	private static boolean logged(String node, String text) throws IOException {
		File log = new File("target/lan/" + node + "/ert/log/ert.log");
		if (!log.exists()) {
			return false;
		}
		BufferedReader reader = new BufferedReader(new FileReader(log));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.indexOf(text) >= 0) {
					return true;
				}
			}
			return false;
		} finally {
			reader.close();
		}
	}

	public void testJoinTakesOverUpperHalf() throws Exception {
		File output = new File("target/lan.out");
		// Old logs are deleted first, so lines from an earlier run cannot satisfy the polling
		// below.
		new File("target/lan/n1/ert/log/ert.log").delete();
		new File("target/lan/n2/ert/log/ert.log").delete();
		// Clears a LAN left from an earlier run; its exit code is ignored, unlike the up call,
		// which must return 0.
		lan(new String[] { "down", "2" }, output).waitFor();
		assertEquals(0, lan(new String[] { "up", "2" }, output).waitFor());
		Process first = null;
		Process join = null;
		try {
			first = lan(new String[] { "node", "1", "-c", "first", "-b" }, new File("target/n1.out"));
			// Gives the first node three seconds to take the key space before node 2 joins.
			Thread.sleep(3000);
			join = lan(new String[] { "node", "2", "-c", "join", "-b" }, new File("target/n2.out"));
			boolean done = false;
			// Checks once a second for up to 90 seconds that node 2 logged the migration end and
			// the range 500001-1000000, and that node 1 logged a subtraction.
			for (int i = 0; !done && i < 90; i++) {
				Thread.sleep(1000);
				done = logged("n2", "Client: Migration End Response")
						&& logged("n2", "Register KeyPartition: (500001-1000000)") && logged("n1", "Subtract");
			}
			assertTrue("node 2 has not taken over 500001-1000000 from node 1", done);
		} finally {
			// Both nodes are destroyed and the LAN taken down even when the assertion fails.
			if (first != null) {
				first.destroy();
			}
			if (join != null) {
				join.destroy();
			}
			lan(new String[] { "down", "2" }, output).waitFor();
		}
	}
}
