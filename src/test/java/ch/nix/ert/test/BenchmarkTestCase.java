package ch.nix.ert.test;

import ch.nix.ert.main.MainService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.regex.Pattern;

import junit.framework.TestCase;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Runs one benchmark mode in this JVM, on a node that first takes 'firstnode' so that the puts
 * land on it, and reads the log by an appender of its own. The benchmark's thread never ends:
 * the JVM ends it.
 */
public abstract class BenchmarkTestCase extends TestCase {
	private final ArrayList lines = new ArrayList();

	/**
	 * Starts the node as main does, once for each of the given command lines.
	 */
	protected void startNode(String[][] commandLines) {
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				synchronized (lines) {
					lines.add(event.getRenderedMessage());
				}
			}

			public boolean requiresLayout() {
				return false;
			}

			public void close() {
			}
		});
		MainService.main(new String[] { "-c", "first", "-b" });
		for (int i = 0; i < commandLines.length; i++) {
			MainService.main(commandLines[i]);
		}
	}

	protected String collector() throws Exception {
		return InetAddress.getLocalHost().getHostAddress();
	}

	/**
	 * Waits up to the given seconds for a log line that matches the regular expression.
	 */
	protected void assertLogged(String regex, int seconds) throws InterruptedException {
		Pattern pattern = Pattern.compile(regex);
		for (int i = 0; i < seconds * 10; i++) {
			synchronized (lines) {
				for (int j = 0; j < lines.size(); j++) {
					if (pattern.matcher((String) lines.get(j)).find()) {
						return;
					}
				}
			}
			Thread.sleep(100);
		}
		fail("no log line matches " + regex);
	}
}
