/*
 * Exercises the shared NodeCommunication singleton in two ways. The first test registers a Queue
 * under "test", builds two key partitions, and sends a DataItem with operation "test". It then
 * expects that item back in the queue with its data unchanged. The second test sends to a node
 * that no node answers for, using a background thread, and checks that the send returns within 70
 * seconds.
 */
package ch.nix.ert.test;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.communication.NodeCommunication;
import ch.nix.ert.communication.NodeDirectory;
import ch.nix.ert.keypartition.KeyGroup;
import ch.nix.ert.keypartition.KeyPartition;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.InternalKey;
import ch.nix.ert.message.Node;
import ch.nix.ert.message.UserKey;
import ch.nix.ert.util.Queue;

import junit.framework.Assert;
import junit.framework.TestCase;

public class NodeCommunicationTest extends TestCase {

	public void testSendReceiveLocal()
	{
		// get the Dispatcher
		Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();

		Queue myQueue = new Queue();
		// The item sent below carries operation "test", the same name this queue is registered
		// under, and the test takes the reply from this queue.
		dispatcher.registerService("test", myQueue);

		// start the NodeDirectory
		NodeDirectory.getInstance();

		// construct some KeyPartition
		KeyPartition keyPartition1 = new KeyPartition();
		KeyGroup lowerKeyGroup1 = new KeyGroup(new InternalKey(1L));
		KeyGroup higherKeyGroup1= new KeyGroup(new InternalKey(10L));

		KeyPartition keyPartition2 = new KeyPartition();
		KeyGroup lowerKeyGroup2 = new KeyGroup(new InternalKey(30L));
		KeyGroup higherKeyGroup2= new KeyGroup(new InternalKey(40L));

		keyPartition1.register(lowerKeyGroup1);
		keyPartition1.register(higherKeyGroup1);
		keyPartition2.register(lowerKeyGroup2);
		keyPartition2.register(higherKeyGroup2);

		NodeCommunication nodeCommunication = NodeCommunication.getInstance();

		// wait a little bit for everything to be setup in background
		try
		{
			Thread.sleep(1000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		DataItem myData = new DataItem();
		myData.setUserKey(new UserKey(1L));
		// 35 lies between the key groups 30 and 40 of the second partition.
		myData.setInternalKey(new InternalKey(35L));
		myData.setData("jUnit DATA");
		myData.setNamespace("org.junit.second");
		myData.setOperation("test");

		nodeCommunication.send(myData);

		DataItem receivedDataItem = null;
		try
		{
			// This blocks until an item arrives. If the wait is interrupted, the item stays null,
			// and the assertion below fails with a NullPointerException.
			receivedDataItem = (DataItem) myQueue.take();
		} catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
 
		System.out.println("Wow, got my DataItem: " + receivedDataItem);

		Assert.assertEquals(receivedDataItem.getData(), myData.getData());

		try
		{
			Thread.sleep(10000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A send to a node that cannot be reached (no node of this network has 10.77.0.99) returns
	 * instead of waiting for the connection for ever.
	 */
	public void testSendToUnreachableNodeReturns() throws InterruptedException {
		ServiceManager.getInstance();
		final DataItem myData = new DataItem("test");
		myData.setDirectDestination(new Node("10.77.0.99", 15123));
		Thread sender = new Thread() {
			public void run() {
				NodeCommunication.getInstance().send(myData);
			}
		};
		// Because the thread is a daemon, it cannot keep the JVM from exiting if the send never
		// returns.
		sender.setDaemon(true);
		sender.start();
		// This waits at most 70 seconds, and isAlive afterwards tells whether send came back.
		sender.join(70000);
		assertFalse("the send still waits for its connection", sender.isAlive());
	}
}
