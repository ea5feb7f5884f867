/*
 * Launches MainService in a child JVM with this JVM's java, class path, user home and hosts-file
 * property, reads its merged output and checks exit codes. One test checks the version and usage
 * texts; the other starts a user node, connects to port 15123 and ends it by sending an encoded
 * quit item.
 */
package ch.nix.ert.test;

import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.DataItemCoder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Starts the program as a user does, in a child JVM in this test's network namespace.
 */
public class MainServiceTest extends TestCase {

	private static Process start(String[] args) throws Exception {
		ArrayList command = new ArrayList();
		command.add(System.getProperty("java.home") + "/bin/java");
		// Passing user.home and jdk.net.hosts.file on gives the child the same home and host name
		// lookup as this JVM.
		command.add("-Duser.home=" + System.getProperty("user.home"));
		command.add("-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"));
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("ch.nix.ert.main.MainService");
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/**
	 * Reads until end of stream, so it returns only once the child closes its output; it is used
	 * only where the child exits on its own.
	 */
	private static String output(Process process) throws Exception {
		InputStream in = process.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString();
	}

	private static void assertExit(String[] args, String text, int exitCode) throws Exception {
		// Output is read before waitFor, so the child cannot stall on a full output pipe.
		Process process = start(args);
		String output = output(process);
		assertTrue(output, output.indexOf(text) >= 0);
		assertEquals(exitCode, process.waitFor());
	}

	public void testVersionAndUsage() throws Exception {
		assertExit(new String[] { "-v" }, "ert version:", 0);
		// No arguments, or an unknown -c mode, print usage and exit with 1.
		assertExit(new String[0], "ert usage:", 1);
		assertExit(new String[] { "-c", "nonsense" }, "ert usage:", 1);
	}

	public void testUserNodeRunsUntilQuit() throws Exception {
		Process process = start(new String[] { "-c", "user", "-b" });
		Socket socket = null;
		// Retries every 200 ms, up to 100 times or about 20 seconds, while the node starts.
		for (int i = 0; socket == null && i < 100; i++) {
			try {
				socket = new Socket("127.0.0.1", 15123);
			} catch (java.io.IOException e) {
				Thread.sleep(200);
			}
		}
		assertNotNull("the node does not listen on port 15123", socket);
		// The node must still be running two seconds after it starts listening, before it is told
		// to quit.
		Thread.sleep(2000);
		assertTrue("the node has ended", process.isAlive());

		DataItemCoder coder = new DataItemCoder();
		coder.setDataItem(new DataItem("quit"));
		// The quit item is encoded into a 100-byte buffer, and only the bytes up to its position
		// are written.
		ByteBuffer buffer = ByteBuffer.allocate(100);
		coder.encode(buffer);
		OutputStream out = socket.getOutputStream();
		out.write(buffer.array(), 0, buffer.position());
		out.flush();
		assertEquals(0, process.waitFor());
		socket.close();
	}
}
