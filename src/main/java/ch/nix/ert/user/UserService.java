/*
 * A singleton worker generates benchmark load against the key store and reports results. The run
 * loop takes DataItems from getWork and branches on the operation name. Benchmark operations start
 * a thread that sends put, get or delete requests through transactionBegin. Replies ending in
 * "-end" come back through the same loop and increment the static reqSec, which the load thread
 * reads and resets once per second. Every ten seconds each load thread sends its per-second counts
 * as a "collect" item to a collector node, which logs per-second totals once all expected reports
 * have arrived.
 */
package ch.nix.ert.user;

import ch.nix.ert.base.ServiceBase;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.InternalKey;
import ch.nix.ert.message.Node;
import ch.nix.ert.message.UserKey;

import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class UserService extends ServiceBase {
	static Logger logger = Logger.getLogger(UserService.class);

	
	private static UserService instance = null;


	
	/**
	 * Count of replies seen in the current second; the run loop increments it on each "-end"
	 * reply, and the load thread reads it and sets it back to zero every second.
	 */
	static int reqSec = 0;
	/**
	 * Reply count of the previous second; load threads send throughput+10 requests in the next
	 * second, so 0 replies gives 10 requests, and 10 replies gives 20.
	 */
	static int throughput = 0;
	/**
	 * Number of reports the collector waits for, taken from the cursor size of the "collector"
	 * item.
	 */
	static int collectorAmount = 0;
	/**
	 * Row where the next incoming report is stored; it returns to 0 after a full set has been
	 * logged.
	 */
	static int collected = 0;
	/**
	 * One row per reporting node and one column for each of the 10 per-second counts in a report.
	 */
	static String[][] statistics;
	
	
	private UserService () {
		//only available through getInstance()
	}
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized UserService getInstance() {
		
		if (null == instance) {
			instance = new UserService();
			logger.info("UserService started");
		}

		return instance;
	}

	/**
	 * These names are registered through registerService so that matching work is routed to this
	 * service's getWork.
	 */
	public void registerAtDispatcher () {
		registerService("fillup");
		registerService("bulk");
		registerService("writebench");
		registerService("readbench");
		registerService("deletebench");
		registerService("collect");
		registerService("collector");
	}
	
	public void run() {
		Thread.currentThread().setName("ERT.UserService");
		long startMillis = 0, startMillis2 = 0;
		// Number of puts in each bulk round; counter counts the replies down from this value.
		int amount = 2000;
		int counter = amount;
		boolean bulkMode = false;
		
		
		while (true) {
			DataItem dataItem = getWork ();
			String operation = dataItem.getOperationType();
			
			// "collector" must arrive before any "collect", because it allocates statistics. A
			// repeated "collector" discards any partial table.
			if (operation.equals("collector")) {
				collectorAmount = dataItem.getCursorSize();
				statistics = new String[collectorAmount][10];
			} else if (operation.equals("collect")) {
				String statisticData = dataItem.getData();
				StringTokenizer st = new StringTokenizer(statisticData);
				int i = 0;
				// The sender's buffer begins with a space, which StringTokenizer's default
				// delimiters skip; each count fills the next column.
				while (st.hasMoreTokens()) {
					statistics[collected][i] = st.nextToken();
					i++;
				}
				collected++;
				
				if (collected >= collectorAmount) {
					// All collectors reported: log each timeslice with its sum
					for (int j = 0; j < 10; j++) {
						String timeslice = "";
						double timesliceSum = 0;
						for (int k = 0; k < collectorAmount; k++) {
							String number = statistics[k][j];
							int len = number.length();
							// Numbers shorter than 4 characters are left-padded with spaces;
							// longer ones stay as they are. Double.parseDouble trims the padding.
							if (len < 4) {
								for (int index = 0; index < (4 - len); index++) {
									number = " " + number;
								}
							}
							timeslice = timeslice + number + " ";
							timesliceSum += Double.parseDouble(number);
						}
						String sum = String.valueOf(Math.round(timesliceSum));
						int len = sum.length();
						if (len < 9) {
							for (int index = 0; index < (9 - len); index++) {
								sum = " " + sum;
							}
						}
						logger.error("Timeslice: " + sum + " - " + timeslice);
					}
					// Only the row index is reset, so collectorAmount and the table are reused for
					// the next set of reports.
					collected = 0;
				}
				
			} else if (operation.equals("bulk")) {
				// Makes later "put-end" replies go to the bulk counting branch instead of reqSec.
				bulkMode = true;
	            try {
	                  Thread.sleep( 10000 );
	             } catch( InterruptedException e ) {
	                  e.printStackTrace();
	             }
				logger.info("Starting benchmark");
				
				Date start = new Date();
				startMillis = start.getTime();
				// Keys are random values in [0, 1E8), so duplicate keys are possible.
				for (int i = 0; i < amount; i++) {
					long random = (long) (Math.random() * 1E08);
					put (random, "Fillup " + random);
				}
				Date stop = new Date();
				long stopMillis = stop.getTime();
				// For example, 2000 puts sent in 500 ms are logged as 4000 requests/sec.
				logger.info("Sending " + amount + " entries took: " + (stopMillis - startMillis) + "ms ("
						+ (double) amount / (stopMillis - startMillis) * 1000d + " requests/sec)");
			} else if (operation.equals("put-end") && bulkMode) {
				// The first reply of a round starts the receive timer.
				if (counter == amount) {
					Date start2 = new Date();
					startMillis2 = start2.getTime();
				}
				// After amount replies, it logs the receive time (first reply to last reply) and
				// the overall time (first send to last reply). It then resets counter and queues
				// another "bulk", so rounds repeat without end.
				if (--counter < 1) {
					Date stop = new Date();
					long stopMillis = stop.getTime();
					logger.info("Receiving " + amount + " entries took: " + (stopMillis - startMillis2) + "ms ("
							+ (double) amount / (stopMillis - startMillis2) * 1000d + " requests/sec)");
					logger.info("Overall Storing " + amount + " entries took: " + (stopMillis - startMillis) + "ms ("
							+ (double) amount / (stopMillis - startMillis) * 1000d + " requests/sec)");
					counter = amount;
					// Start Returning bulk again...
					addWork(new DataItem("bulk"));
				}
			} else if (operation.equals ("writebench")) {
				// Reports are sent straight to the node named in the item's data.
				final Node collectorNode = new Node(dataItem.getData(), 0);
				// The payload is built from this many 'd' characters.
				final int dataSize = dataItem.getDbSize();
				try {
					Thread.sleep( 10000 );
				} catch( InterruptedException e ) {
					e.printStackTrace();
				}
				Thread t1 = new Thread("ThreadT1") {
					
				    long startMillis;
					public void run() {
						int round = 1;
						StringBuffer buffer = new StringBuffer(60);
						String data = "";
						for (int i = 0; i < dataSize; i++) {
							data = data + "d";
						}
						
						while (true) {
							Date start = new Date();
							startMillis = start.getTime();
			        		for (int i=0; i < throughput+10; i++) {
			        			long random = ( (long) (Math.random() * 1E08));
			        			put(random, data);
			        		}
							Date stop = new Date();
							long stopMillis = stop.getTime();
							// Sleeps until the next whole-second mark after start. If sending took
							// 300 ms it sleeps 700 ms; if it took 1300 ms it also sleeps 700 ms,
							// so that round lasts two seconds.
							long timeToWait = (1000-(stopMillis - startMillis) % 1000); 
							try {
								Thread.sleep( timeToWait );
							} catch( InterruptedException e ) {
								e.printStackTrace();
							}							
			        		logger.info("Received requests in last second: " + reqSec);
			        		buffer.append(" " + reqSec);
			        		// round starts at 1, so a report holds 10 counts. It is set to 0 and
			        		// then incremented back to 1.
			        		if (round >= 10) {
			        			// Return to collector
			        			DataItem collectorData = new DataItem("collect");
			        			collectorData.setDirectDestination(collectorNode);
			        			collectorData.setRouting("direct");
			        			collectorData.setData(buffer.toString());
			        			addWork(collectorData);
			        			round = 0;
			        			buffer = new StringBuffer(60);
				        	}
				        	round++;
			        		// The reply count of this second sets the request count for the next
			        		// second before reqSec is cleared.
			        		throughput = reqSec;
			        		reqSec = 0;
						}
					}
				};
				logger.info("Starting benchmark");
				t1.start();
			} else if (operation.equals("put-end")) {
				// Outside bulk mode, put replies feed the per-second counter of the write
				// benchmark.
				reqSec++;
			} else if (operation.equals ("fillup")) {
				try {
					Thread.sleep( 10000 );
				} catch( InterruptedException e ) {
					e.printStackTrace();
				}
				Thread t1 = new Thread("ThreadT1") {
					
				    long startMillis;
					public void run() {
						logger.info("Starting filling DB");
						// Sequential keys 0 to 999999 with a 10 ms pause after each put, so
						// filling takes at least 10000 seconds.
						for (int i = 0; i < 1000000; i++) {
							put (i, "Fillup " + i);
							if ( (i % 1000) == 0) {
								logger.info("Filling DB: " + i + " entries in db");
							}
							try {
								Thread.sleep( 10 );
							} catch( InterruptedException e ) {
								e.printStackTrace();
							}
						}
						logger.info("Stopped filling DB: 1'000'000 entries");
					}
				};
				t1.start();
				
			} else if (operation.equals ("deletebench")) {
				// Same pacing and reporting as writebench, but it deletes random keys.
				final Node collectorNode = new Node(dataItem.getData(), 0);
				try {
					Thread.sleep( 10000 );
				} catch( InterruptedException e ) {
					e.printStackTrace();
				}
				Thread t1 = new Thread("ThreadT1") {
					
				    long startMillis;
					public void run() {
						int round = 1;
						StringBuffer buffer = new StringBuffer(60);

						while (true) {
							Date start = new Date();
							startMillis = start.getTime();
			        		for (int i=0; i < throughput+10; i++) {
			        			long random = ( (long) (Math.random() * 1E08));
			        			delete(random);
			        		}
							Date stop = new Date();
							long stopMillis = stop.getTime();
							long timeToWait = (1000-(stopMillis - startMillis) % 1000); 
							try {
								Thread.sleep( timeToWait );
							} catch( InterruptedException e ) {
								e.printStackTrace();
							}							
			        		logger.info("Received requests in last second: " + reqSec);
			        		buffer.append(" " + reqSec);
			        		if (round >= 10) {
			        			// Return to collector
			        			DataItem collectorData = new DataItem("collect");
			        			collectorData.setDirectDestination(collectorNode);
			        			collectorData.setRouting("direct");
			        			collectorData.setData(buffer.toString());
			        			addWork(collectorData);
			        			round = 0;
			        			buffer = new StringBuffer(60);
				        	}
				        	round++;
			        		throughput = reqSec;
			        		reqSec = 0;
						}
					}
				};
				logger.info("Starting benchmark");
				t1.start();
				
			} else if (operation.equals("delete-end")) {
				reqSec++;
			} else if (operation.equals("readbench")) {
				// Same pacing and reporting as writebench, but it reads random keys; replies are
				// counted through "get-end".
				final Node collectorNode = new Node(dataItem.getData(), 0);
				try {
					Thread.sleep( 10000 );
				} catch( InterruptedException e ) {
					e.printStackTrace();
				}
				Thread t1 = new Thread("ThreadT1") {
					
				    long startMillis;
					public void run() {
						int round = 1;
						StringBuffer buffer = new StringBuffer(60);

						while (true) {
							Date start = new Date();
							startMillis = start.getTime();
							for (int i=0; i < throughput+10; i++) {
								long random = ( (long) (Math.random() * 1E08));
								get(random);
							}
							Date stop = new Date();
							long stopMillis = stop.getTime();
							long timeToWait = (1000-(stopMillis - startMillis) % 1000); 
							try {
								Thread.sleep( timeToWait );
							} catch( InterruptedException e ) {
								e.printStackTrace();
							}							
							logger.info("Received requests in last second: " + reqSec);
							buffer.append(" " + reqSec);
							if (round >= 10) {
								// Return to collector
								DataItem collectorData = new DataItem("collect");
								collectorData.setDirectDestination(collectorNode);
								collectorData.setRouting("direct");
								collectorData.setData(buffer.toString());
								addWork(collectorData);
								round = 0;
								buffer = new StringBuffer(60);
							}
							round++;
							throughput = reqSec;
							reqSec = 0;
						}
					}
				};
				logger.info("Starting benchmark");
				t1.start();
				
			} else if (operation.equals("get-end")) {
				reqSec++;
			}
		}
		
	}
	
	/**
	 * The item is passed to transactionBegin unchanged, with none of the keys, operation or
	 * routing that put, get and delete set.
	 */
	public void sendRaw(DataItem dataItem) {
		transactionBegin(dataItem);
	}
	
	
	

	/**
	 * Builds a request from the user key and its derived internal key, with operation "put" and
	 * routing "routing". Synchronized, so load threads and the run loop send one request at a
	 * time.
	 */
	public synchronized void put(long key, String data) {
		UserKey userKey = new UserKey ( key );
		InternalKey internalKey = userKey.getInternalKey();

		DataItem putData = new DataItem ();
		putData.setUserKey(userKey);
		putData.setInternalKey(internalKey);
		putData.setData(data);
		putData.setOperation("put");
		putData.setRouting("routing");
		
		transactionBegin (putData);
	}
	
	/**
	 * Takes the next work item as the reply to this put and returns its result flag.
	 */
	public synchronized boolean putSync(long key, String data) {
		put (key, data);
		DataItem result = getWork ();
		
		return result.getResult();
	}
	
	public synchronized void get(long key) {
		UserKey userKey = new UserKey ( key );
		InternalKey internalKey = userKey.getInternalKey();

		DataItem getData = new DataItem ();
		getData.setUserKey(userKey);
		getData.setInternalKey(internalKey);
		getData.setOperation("get");
		getData.setRouting("routing");
		
		transactionBegin (getData);
	}
	
	/**
	 * Takes the next work item as the reply to this get and returns its data.
	 */
	public synchronized Object getSync(long key) {
		get (key);
		DataItem result = getWork ();
		
		return result.getData();
	}
	
	public synchronized void delete(long key) {
		UserKey userKey = new UserKey ( key );
		InternalKey internalKey = userKey.getInternalKey();

		DataItem deleteData = new DataItem ();
		deleteData.setUserKey(userKey);
		deleteData.setInternalKey(internalKey);
		deleteData.setOperation("delete");
		deleteData.setRouting("routing");
		
		transactionBegin (deleteData);
	}
	
	/**
	 * Like putSync, the next work item is treated as the delete's reply.
	 */
	public synchronized boolean deleteSync(long key) {
		delete (key);
		DataItem result = getWork ();
		
		return result.getResult();
	}

}
