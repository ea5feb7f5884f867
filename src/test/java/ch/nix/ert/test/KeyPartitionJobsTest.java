/*
 * Test methods share one dispatcher: the first setUp registers the reply queue and sends
 * firstnode, and later methods reuse that node, so stored keys persist between them. Each call
 * marks an item as a transaction begin, waits up to ten seconds on the reply queue and checks that
 * the reply is the matching end.
 */
package ch.nix.ert.test;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.keypartition.KeyPartitionManager;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.Node;
import ch.nix.ert.message.UserKey;
import ch.nix.ert.util.Queue;

import junit.framework.TestCase;

/**
 * The jobs of a first node, run through the dispatcher as the program does: this test's queue is
 * named as the service that began each transaction, so the 'end' comes back to it.
 */
public class KeyPartitionJobsTest extends TestCase {
	/**
	 * Static, so the node is set up once per JVM and transaction ids stay distinct across test
	 * methods.
	 */
	private static Dispatcher dispatcher;
	private static Queue replies = new Queue("ch.nix.ert.test.KeyPartitionJobsTest");
	private static int transactionId = 0;

	protected void setUp() {
		if (dispatcher == null) {
			dispatcher = ServiceManager.getInstance().getDispatcher();
			dispatcher.registerQueue(replies);
			dispatcher.addWork(new DataItem("firstnode"));
		}
	}

	/**
	 * The operation is copied into the transaction fields before dispatching, because the reply's
	 * type is expected to be that operation plus "-end", so put gives put-end.
	 */
	private DataItem call(DataItem item) throws InterruptedException {
		String operation = item.getOperation();
		item.setTransactionType("begin");
		item.setTransactionOperation(operation);
		item.setTransactionServiceId(replies.getName());
		item.setTransactionNodeId(new Node());
		// Ids run junit0, junit1 and so on, one per call.
		item.setTransactionId("junit" + transactionId++);
		dispatcher.addWork(item);
		DataItem reply = (DataItem) replies.poll(10000);
		assertNotNull("no reply to " + operation, reply);
		assertEquals(operation + "-end", reply.getOperationType());
		return reply;
	}

	private DataItem keyed(String operation, long key) {
		DataItem item = new DataItem(operation);
		item.setUserKey(new UserKey(key));
		return item;
	}

	public void testPutGetDelete() throws InterruptedException {
		DataItem put = keyed("put", 4711);
		put.setData("jUnit DATA");
		assertTrue(call(put).getResult());
		assertEquals("jUnit DATA", call(keyed("get", 4711)).getData());
		assertTrue(call(keyed("delete", 4711)).getResult());
		// After the delete, a get still ends normally but carries no data.
		assertNull(call(keyed("get", 4711)).getData());
	}

	public void testNodeLoadOfFirstNode() throws InterruptedException {
		// A first node holds the whole key space, so its load is exactly 1.0.
		assertEquals(1.0, call(new DataItem("nodeload")).getNodeLoad(), 0.0);
	}

	public void testUpdateStatisticKeepsStoreSize() throws InterruptedException {
		for (int i = 1; i <= 3; i++) {
			DataItem put = keyed("put", 100 * i);
			put.setData("size " + i);
			call(put);
		}
		// Sent without call because the answer updates the manager's size instead of reaching this
		// queue; the loop polls toString for up to five seconds.
		dispatcher.addWork(new DataItem("updatestatistic"));
		for (int i = 0; i < 50 && KeyPartitionManager.getInstance().toString().indexOf("Size: 3") < 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(KeyPartitionManager.getInstance().toString(),
				KeyPartitionManager.getInstance().toString().endsWith("Size: 3"));
	}

	public void testGetSizeDbCountsNamespace() throws InterruptedException {
		for (int i = 1; i <= 4; i++) {
			// putdb goes straight to the store, in a namespace of its own, so puts of other tests
			// in the default namespace stay out of the count of 4.
			DataItem put = keyed("putdb", i);
			put.setNamespace("org.junit.size");
			put.setData("size " + i);
			call(put);
		}
		DataItem size = new DataItem("getsizedb");
		size.setNamespace("org.junit.size");
		assertEquals(4, call(size).getDbSize());
	}
}
