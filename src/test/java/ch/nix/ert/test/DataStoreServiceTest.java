/*
 * Drives the database service through the dispatcher from ServiceManager. Each test registers a
 * Queue under a response operation name, sends DataItems whose operation is putdb, getdb,
 * getnextdb, getsizedb or deletedb, and takes the replies from that queue. All items use namespace
 * org.junit, so the keys each test stores and deletes affect the others. The checks that the queue
 * is empty confirm that put and delete requests leave no reply on the response queue, so the next
 * take() receives the reply to the following request.
 */
package ch.nix.ert.test;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.UserKey;
import ch.nix.ert.util.Queue;

import junit.framework.Assert;
import junit.framework.TestCase;

public class DataStoreServiceTest extends TestCase {
	public void testPutGetDelete() {
		// get dispatcher
		Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();

		// register service for return messages
		Queue myQueue = new Queue();
		dispatcher.registerService("getdbresponse", myQueue);

		// create work
		DataItem myData = new DataItem();
		myData.setUserKey(new UserKey(1));
		myData.setData("jUnit DATA");
		myData.setNamespace("org.junit");
		myData.setOperation("putdb");
		dispatcher.addWork(myData);
		Assert.assertTrue(myQueue.isEmpty());

		// retrieve work item
		DataItem myData2 = new DataItem();
		myData2.setUserKey(new UserKey(1));
		myData2.setNamespace("org.junit");
		myData2.setOperation("getdb");
		dispatcher.addWork(myData2);

		DataItem myData3 = null;
		try {
			// If take() is interrupted, myData3 stays null and the assertion below fails with a
			// NullPointerException.
			myData3 = (DataItem) myQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Assert.assertEquals("jUnit DATA", myData3.getData());

		// delete work item
		DataItem myData4 = new DataItem();
		myData4.setUserKey(new UserKey(1));
		myData4.setNamespace("org.junit");
		myData4.setOperation("deletedb");
		dispatcher.addWork(myData4);
		Assert.assertTrue(myQueue.isEmpty());
	}

	public void testGetNext() {
		// get dispatcher
		Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();

		// register service for return messages
		Queue myQueue = new Queue();
		dispatcher.registerService("getnextdbresponse", myQueue);

		// create work
		DataItem myData = new DataItem();
		// Keys 1, 2, 5 and 9 are stored, leaving a gap after 2, so the next stored key after 2 is
		// 5.
		myData.setUserKey(new UserKey(1));
		myData.setData("jUnit DATA 1");
		myData.setNamespace("org.junit");
		myData.setOperation("putdb");
		dispatcher.addWork(myData);

		myData = new DataItem();
		myData.setUserKey(new UserKey(2));
		myData.setData("jUnit DATA 2");
		myData.setNamespace("org.junit");
		myData.setOperation("putdb");
		dispatcher.addWork(myData);

		myData = new DataItem();
		myData.setUserKey(new UserKey(5));
		myData.setData("jUnit DATA 5");
		myData.setNamespace("org.junit");
		myData.setOperation("putdb");
		dispatcher.addWork(myData);

		myData = new DataItem();
		myData.setUserKey(new UserKey(9));
		myData.setData("jUnit DATA 9");
		myData.setNamespace("org.junit");
		myData.setOperation("putdb");
		dispatcher.addWork(myData);

		Assert.assertTrue(myQueue.isEmpty());

		// retrieve work item
		DataItem myData2 = new DataItem();
		myData2.setUserKey(new UserKey(2));
		myData2.setNamespace("org.junit");
		myData2.setOperation("getnextdb");
		dispatcher.addWork(myData2);

		DataItem myData3 = null;
		try {
			myData3 = (DataItem) myQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The first getnextdb for key 2 must return key 2 itself.
		Assert.assertEquals("jUnit DATA 2", myData3.getData());

		// retrieve next work item
		myData2 = new DataItem();
		myData2.setUserKey(new UserKey(2));
		myData2.setNamespace("org.junit");
		myData2.setOperation("getnextdb");
		// An identical request for key 2 must now yield key 5. The test therefore expects the
		// service to continue from where the previous getnextdb stopped, not to read from the
		// given key alone.
		dispatcher.addWork(myData2);

		myData3 = null;
		try {
			myData3 = (DataItem) myQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Assert.assertEquals("jUnit DATA 5", myData3.getData());

		// delete work item
		DataItem myData4 = new DataItem();
		myData4.setUserKey(new UserKey(1));
		myData4.setNamespace("org.junit");
		myData4.setOperation("deletedb");
		// Only key 1 is deleted; keys 2, 5 and 9 stay in org.junit after this test.
		dispatcher.addWork(myData4);
		Assert.assertTrue(myQueue.isEmpty());
	}
	
	public void testGetDbSize() {
		// get dispatcher
		Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();

		// register service for return messages
		Queue myQueue = new Queue();
		dispatcher.registerService("getsizedbresponse", myQueue);

		// create work
		DataItem myData4 = new DataItem();
		myData4.setUserKey(new UserKey(1));
		myData4.setNamespace("org.junit");
		myData4.setOperation("getsizedb");
		dispatcher.addWork(myData4);

		DataItem myData3 = null;
		try {
			myData3 = (DataItem) myQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// This is the size before the two puts, and the check below is relative to it.
		int currentSize = myData3.getDbSize();
		
		// create work
		DataItem myData = new DataItem();
		myData.setUserKey(new UserKey(11));
		myData.setData("jUnit DATA");
		myData.setNamespace("org.junit");
		myData.setOperation("putdb");
		dispatcher.addWork(myData);
		// putdb gives no reply on this queue, so the next take() below receives the second
		// getsizedb reply.
		Assert.assertTrue(myQueue.isEmpty());
			
			myData = new DataItem();
			myData.setUserKey(new UserKey(12));
			myData.setData("jUnit DATA");
			myData.setNamespace("org.junit");
			myData.setOperation("putdb");
			dispatcher.addWork(myData);
			
			// create work
			myData4 = new DataItem();
			myData4.setUserKey(new UserKey(1));
			myData4.setNamespace("org.junit");
			myData4.setOperation("getsizedb");
			// If the first reply reported 3 entries, this one must report 5 after keys 11 and 12
			// are added.
			dispatcher.addWork(myData4);
			
			myData3 = null;
			try {
				myData3 = (DataItem) myQueue.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Exactly 2 more entries: no other test stores keys 11 and 12 of org.junit.
			Assert.assertEquals(2 + currentSize, myData3.getDbSize());

	}
}
