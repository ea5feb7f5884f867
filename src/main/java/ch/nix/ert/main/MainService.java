/*
 * Starts a node from the command line. It sets JVM networking properties, creates the root logger,
 * the service manager and the singleton MainService, then turns the -c mode into one start
 * DataItem queued on this service with addWork. If the mode is unknown, or lacks a value it needs,
 * main prints usage and exits with status 1; otherwise it shows a splash window unless -b is
 * given. The run loop takes items from getWork and ends the process on a "quit" item, the
 * operation this service registers for.
 */
package ch.nix.ert.main;

import ch.nix.ert.base.RootLogger;
import ch.nix.ert.base.ServiceBase;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.message.DataItem;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class MainService extends ServiceBase {
	static Logger logger            = Logger.getLogger(MainService.class);
	private static MainService instance = null;

	static ServiceManager serviceManager;
	private static RootLogger ertLogger;

	/**
	 * getInstance provides singleton service.
	 */
	public synchronized static MainService getInstance() {
		if(instance == null) {
			instance = new MainService();
			logger.info("MainService started");
		}
		return instance;
	}

	/**
	 * SOS-ERT kickoff.
	 */
	public static void main(String[] args) {
		// Set first, before any service is created, because the JDK reads these networking
		// properties when its networking classes initialize.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		System.setProperty("java.net.preferIPv4Stack" , "true");
		System.setProperty("java.nio.preferSelect" , "true");

		// internal logging parameters
		ertLogger = new RootLogger();

		// instantiate service manager
		serviceManager = ServiceManager.getInstance();

		// instantiate main service
		MainService mainService = MainService.getInstance();

		// Becomes true only when a recognized -c mode has all the values it needs; it decides
		// between starting up and printing usage then exiting.
		boolean doStartup = false;
		ArrayList startArgs = new ArrayList(Arrays.asList(args));
		
		//print out version of ert
		if (!startArgs.isEmpty() && startArgs.contains("-v")) {
			// -v is checked before -c, so it wins over every other option and exits with status 0.
			String revision    = "$AntReplaceVersion$";
			String revisionDate = "$AntReplaceDate$";

			System.out.println();
			System.out.println("ert version:");
			System.out.println("   Revision: "+revision);
			System.out.println("       Date: "+revisionDate);
			System.out.println();
			System.exit(0);
		}

		// check command line argument, startup mode must be set (-c)
		// FIXME: Build a generic ArgumentHandler Class
		if (! startArgs.isEmpty() && startArgs.contains("-c")) {
			// Null when -c is the last argument, e.g. a lone "-c" ends in the usage text.
			String startupOptions = argumentAfter(startArgs, "-c");
			if (startupOptions != null) {
				// Lowercased so "-c JOIN" matches "join".
				startupOptions = startupOptions.toLowerCase();

				if (startupOptions.equals("join")) {
					logger.info("'-c join' command supplied at startup");
					// The queued operation name is not always the option name: "join" queues
					// "join", but "first" queues "firstnode".
					mainService.addWork(new DataItem("join"));
					doStartup = true;
				}

				if (startupOptions.equals("first")) {
					logger.info("'-c first' command supplied at startup");
					mainService.addWork(new DataItem("firstnode"));
					doStartup = true;
				}

				// User mode queues no work item; it only allows startup.
				if (startupOptions.equals("user")) {
					logger.info("'-c user' command supplied at startup");
					doStartup = true;
				}

				if (startupOptions.equals("writebench")) {
					logger.info("'-c writebench' command supplied at startup");
					// The servlet URL follows -s and the database size follows -d; without either the
					// usage text follows. Integer.parseInt throws NumberFormatException on a
					// non-numeric size.
					String servletURL = argumentAfter(startArgs, "-s");
					String dbSize = argumentAfter(startArgs, "-d");
					if (servletURL != null && dbSize != null) {
						DataItem dataItem = new DataItem("writebench");
						dataItem.setData(servletURL);
						dataItem.setDbSize(Integer.parseInt(dbSize));

						mainService.addWork(dataItem);
						doStartup = true;
					}
				}

				if (startupOptions.equals("readbench")) {
					logger.info("'-c readbench' command supplied at startup");
					// readbench and deletebench need only -s; a missing or trailing -s leaves
					// doStartup false.
					String servletURL = argumentAfter(startArgs, "-s");
					if (servletURL != null) {
						DataItem dataItem = new DataItem("readbench");
						dataItem.setData(servletURL);

						mainService.addWork(dataItem);
						doStartup = true;
					}
				}

				if (startupOptions.equals("deletebench")) {
					logger.info("'-c deletebench' command supplied at startup");
					String servletURL = argumentAfter(startArgs, "-s");
					if (servletURL != null) {
						DataItem dataItem = new DataItem("deletebench");
						dataItem.setData(servletURL);

						mainService.addWork(dataItem);
						doStartup = true;
					}
				}
				
				if (startupOptions.equals("bulk")) {
					logger.info("'-c bulk' command supplied at startup");
					mainService.addWork(new DataItem("bulk"));
					doStartup = true;
				}
				
				if (startupOptions.equals("collector")) {
					logger.info("'-c collector' command supplied at startup");
					// Collector needs -a, parsed as the cursor size; a non-numeric value throws
					// NumberFormatException.
					String collectorSize = argumentAfter(startArgs, "-a");

					if (collectorSize != null) {
						DataItem dataItem = new DataItem("collector");
						dataItem.setCursorSize(Integer.parseInt(collectorSize));

						mainService.addWork(dataItem);
						doStartup = true;
					}
				}
				
				if (startupOptions.equals("fillup")) {
					logger.info("'-c fillup' command supplied at startup");
					mainService.addWork(new DataItem("fillup"));
					doStartup = true;
				}
			}
		}

		// not starting until parameters are checked
		if (doStartup) {
			// starting GUI
			if (!startArgs.isEmpty() && startArgs.contains("-b")) {
				logger.info("'-b' command supplied at startup. Run in background, no GUI starting up");
				doStartup=true;
			}else{
				// The Frame is never shown; it only serves as owner of the splash JWindow.
				Frame myFrame = new Frame();
				SplashScreen mySplash = new SplashScreen("logo.jpg", myFrame);
			}

		} else {
			// print out help on commands
			logger.error("Wrong or no command parameters supplied at startup");
			System.out.println();
			System.out.println("ert usage:");
			System.out.println();
			System.out.println("     -c [join|first|user]   - command:");
			System.out.println("        join                  join an existing network");
			System.out.println("        first                 be the first node in a new network");
			System.out.println("        user                  startup in user mode only, no storage on this node");
			System.out.println("     -b                     - runs the server in background (no GUI)");
			System.out.println("     -v                     - prints out the application version");
			System.out.println();
			System.out.println("example: java -jar ert.jar -c join -b");
			System.out.println();
			System.exit(1);
		}
	}

	/**
	 * @return the argument that follows the option, or null when the option is missing or last.
	 */
	private static String argumentAfter(ArrayList startArgs, String option) {
		// Example: for ["-c", "join"] and "-c", index is 0 and "join" is returned; for "-s" index
		// is -1, and for ["-c"] 0 + 1 >= 1, so both give null.
		int index = startArgs.indexOf(option);
		if (index < 0 || index + 1 >= startArgs.size()) {
			return null;
		}
		return (String) startArgs.get(index + 1);
	}

	public void registerAtDispatcher() {
		// Registers this service under the "quit" operation, the only one run acts on.
		this.registerService("quit");
	}

	public void run() {
		Thread.currentThread().setName("ERT.MainService");

		DataItem parent = null;
		String   operation = null;

		// Items with any other operation are taken and ignored.
		while(true) {
			parent = this.getWork();
			operation = parent.getOperationType();
			if(operation.equals("quit")) {
				logger.info("quit request received, shutting down ERT");
				System.exit(0);
			}
		}
	}
}
