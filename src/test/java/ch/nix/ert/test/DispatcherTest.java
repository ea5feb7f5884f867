/*
 * Stress-tests the Dispatcher's routing by operation name from several threads at once. Four
 * producer threads each add 50000 DataItems, two with putjunit and two with getjunit, and two
 * consumer threads each take exactly 100000 items from the queues registered under those names.
 * Meanwhile a fifth thread keeps registering and unregistering two unrelated services. The test
 * joins the producers, then the consumers, then interrupts the churn thread, and finally asserts
 * that both queues are empty, so no items may be left over beyond the counts the consumers take.
 */
package ch.nix.ert.test;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.UserKey;
import ch.nix.ert.util.Queue;

import junit.framework.Assert;
import junit.framework.TestCase;

public class DispatcherTest extends TestCase {

  public void testRun() {
	  // The dispatcher comes from the ServiceManager instance, not from a new object made for this
	  // test.
	  final Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();

	  DataItem data = new DataItem();
	  data.setOperation("putjunit");

	  // These five adds reuse one DataItem, and they happen before any queue is registered for
	  // putjunit.
	  dispatcher.addWork(data);		
	  dispatcher.addWork(data);
	  dispatcher.addWork(data);
	  dispatcher.addWork(data);
	  dispatcher.addWork(data);
	  
	  final Queue something = new Queue();
	  final Queue somethingElse = new Queue();
	  final Queue putQueue = new Queue();
	  final Queue getQueue = new Queue();
	  
	  dispatcher.registerService("putjunit", putQueue);
	  dispatcher.registerService("getjunit", getQueue);
	  
	  Thread t1 = new Thread ("ThreadT1") {
		  
		  public void run() {
			  // Two put producers at 50000 each make 100000 items, the number the put consumer
			  // takes.
			  for(int i = 0; i < 50000; i++) {
				  
				  DataItem myData;
				  
				  myData = new DataItem();
				  myData.setData("sent from ThreadT1: " + i);
				  myData.setUserKey(new UserKey(1));
				  myData.setOperation("putjunit");
				  dispatcher.addWork(myData);
			  }
		  }
	  };

	  Thread t2 = new Thread ("ThreadT2") {
		  
		  public void run() {
			  for(int i = 0; i < 50000; i++) {
				  
				  DataItem myData;
				  
				  myData = new DataItem();
				  myData.setData("sent from ThreadT2: " + i);
				  myData.setUserKey(new UserKey(1));
				  myData.setOperation("getjunit");
				  
				  dispatcher.addWork(myData);
			  }
		  }
	  };
	  
	  Thread t3 = new Thread ("ThreadT3") {
		  
		  public void run() {
			  for(int i = 0; i < 50000; i++) {
				  
				  DataItem myData;
				  
				  myData = new DataItem();
				  myData.setData("sent from ThreadT3: " + i);
				  myData.setUserKey(new UserKey(1));
				  myData.setOperation("putjunit");
				  dispatcher.addWork(myData);
			  }
		  }
	  };

	  Thread t4 = new Thread ("ThreadT4") {
		  
		  public void run() {
			  for(int i = 0; i < 50000; i++) {
				  
				  DataItem myData;
				  
				  myData = new DataItem();
				  myData.setData("sent from ThreadT4: " + i);
				  myData.setUserKey(new UserKey(1));
				  myData.setOperation("getjunit");
				  
				  dispatcher.addWork(myData);
			  }
		  }
	  };
	  // Registers and unregisters two unrelated services every 5 ms, until it is interrupted once
	  // the queues are drained. This makes the putjunit and getjunit lookups run while the service
	  // table changes.
	  Thread r1 = new Thread ("ThreadR4") {
		  
		  public void run() {
			  while(true) {
				  dispatcher.registerService("something", something);
				  dispatcher.registerService("somethingElse", somethingElse);

  				  try {
					Thread.sleep(5);
				  } catch (InterruptedException e) {
					return;
				  }
				  
				  dispatcher.unregisterService("something");
				  dispatcher.unregisterService("somethingElse");

				  try {
					Thread.sleep(5);
				  } catch (InterruptedException e) {
					return;
				  }
			  }
		  }
	  };
	  
	  Thread q1 = new Thread("ThreadPutQueue") {
		  
		  public void run() {
			  // Takes exactly 100000 items, matching the two put producers; the get consumer below
			  // does the same for getjunit.
			  for(int i=0; i < 100000; i++) {
				  try {
					putQueue.take();
				  } catch (InterruptedException e) {
					e.printStackTrace();
				  }
			  }
			  System.out.println("put Queue: queue thread end");
		  }
	  };

	  Thread q2 = new Thread("ThreadGetQueue") {
		  
		  public void run() {
			  for(int i=0; i < 100000; i++) {
				  try {
					getQueue.take();
				  } catch (InterruptedException e) {
					e.printStackTrace();
				  }
			  }
			  System.out.println("get Queue: queue thread end");
		  }
	  };

	  // The churn thread and the consumers start before the producers, so items are taken while
	  // they are still being added and while the service table changes.
	  r1.start();
	  
	  q1.start();
	  q2.start();

	  t1.start();
	  t2.start();
	  t3.start();
	  t4.start();
	  
	  try {
		t1.join();
		t2.join();
		t3.join();
		t4.join();
	  
		q1.join();
		q2.join();
		// The churn thread is interrupted only after both consumers finish. If the interrupt
		// arrives outside sleep, the thread's interrupt flag stays set, so the next sleep throws
		// at once and the thread returns.
		r1.interrupt();

	  } catch (InterruptedException e) {
		e.printStackTrace();
	  }
	  
	  Assert.assertTrue(putQueue.isEmpty());
	  Assert.assertTrue(getQueue.isEmpty());
  }
}
