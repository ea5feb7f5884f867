package ch.nix.ert.test;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceBase;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.Node;
import ch.nix.ert.util.Queue;

import junit.framework.TestCase;

public class ServiceBaseTest extends TestCase {

	public void testRegex() {

		String serviceName = new String("ch.ert.communication.NodeCommunicationService");

		System.out.println(serviceName);
		
		// The pattern also consumes any dots just before "Service". Trailing empty strings are
		// dropped, so this prints one part.
		String[] parts = serviceName.split("([.]*)Service");

		for (int i=0; i<parts.length; i++)
		{
			String part = parts[i];
			System.out.println("Split: " + part);
		}

		
	}

	/**
	 * A service whose operation has upper-case letters; the test takes its work itself.
	 */
	private static class EchoService extends ServiceBase {
		public void registerAtDispatcher() {
			registerService("Echo");
		}

		public void run() {
		}
	}

	private static DataItem begin(String transactionId) {
		DataItem item = new DataItem("Echo");
		item.setTransactionType("begin");
		item.setTransactionOperation("Echo");
		item.setTransactionServiceId("ch.nix.ert.test.ServiceBaseTest");
		item.setTransactionNodeId(new Node());
		item.setTransactionId(transactionId);
		return item;
	}

	/**
	 * Items reach the queue of the operation they name, in whatever case, and the end of an item
	 * taken by the timed getWork belongs to that item's transaction.
	 */
	public void testTimedGetWorkEndsItsOwnTransaction() throws InterruptedException {
		Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();
		Queue replies = new Queue("ch.nix.ert.test.ServiceBaseTest");
		dispatcher.registerQueue(replies);
		EchoService service = new EchoService();
		service.registerAtDispatcher();
		dispatcher.addWork(begin("first"));
		dispatcher.addWork(begin("second"));
		assertNotNull("no item for Echo", service.getWork(5000));
		DataItem second = service.getWork(5000);
		assertNotNull("no second item for Echo", second);
		service.transactionEnd(second);
		DataItem reply = (DataItem) replies.poll(5000);
		assertNotNull("no end", reply);
		assertEquals("second", reply.getTransactionId());
	}
}
