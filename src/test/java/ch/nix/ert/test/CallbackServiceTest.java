/*
 * Timing tests for delayed callbacks through the shared Dispatcher obtained from ServiceManager.
 * Each test registers a Queue under a service name and adds a DataItem whose operation is
 * calllater or callcontinous and whose nested DataItem names that service as its operation. It
 * then waits on the queue and checks the elapsed wall-clock time against the delay. The calllater
 * cases expect one delivery per item, the callcontinous cases expect repeated deliveries, and the
 * last test only prints what a consumer thread receives.
 */
package ch.nix.ert.test;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.UserKey;
import ch.nix.ert.util.Queue;

import junit.framework.TestCase;

public class CallbackServiceTest extends TestCase {
    /**
     * Expects the nested item in the queue no later than one second after the 10000 ms delay;
     * firstTime is read only after addWork, so the measured wait is a little shorter than the
     * delay itself.
     */
    public void testRun() {
        Dispatcher myDispatcher = ServiceManager.getInstance().getDispatcher();
        Queue myQueue = new Queue();
        myDispatcher.registerService("callback", myQueue);

        DataItem myNestedData = new DataItem();
        myNestedData.setUserKey(new UserKey(1));
        myNestedData.setNamespace("org.junit");
        myNestedData.setOperation("callback");

        DataItem myData2 = new DataItem();
        myData2.setUserKey(new UserKey(1));
        myData2.setNamespace("org.junit");
        myData2.setOperation("calllater");
        myData2.setDelay(10*1000);  // 10s
        myData2.setNested(myNestedData);

        myDispatcher.addWork(myData2);

        long firstTime = java.util.Calendar.getInstance().getTimeInMillis();
        try {
            // The returned item is not checked; only the elapsed time decides the test.
            myQueue.poll(20*1000);  // wait 20s for the dispatcher to call
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        long secondTime = java.util.Calendar.getInstance().getTimeInMillis();
        System.out.println((secondTime - firstTime)+"ms i had to wait");

        // Worked bound: a 10000 ms delay plus up to 1000 ms of slack; a wait that runs to the
        // 20000 ms poll limit fails here.
        assertTrue((secondTime - firstTime)<11000);
    }

    /**
     * The 20 s item is added before the 5 s one, so the first delivery checks that order follows
     * the delay, not the insertion order.
     */
    public void testRun2Callbacks() {
        Dispatcher myDispatcher = ServiceManager.getInstance().getDispatcher();
        Queue myQueue = new Queue();
        myDispatcher.registerService("callback", myQueue);

        DataItem myNestedData = new DataItem();
        myNestedData.setUserKey(new UserKey(1));
        myNestedData.setNamespace("org.junit");
        myNestedData.setOperation("callback");

        DataItem myData2 = new DataItem();
        myData2.setUserKey(new UserKey(1));
        myData2.setNamespace("org.junit");
        myData2.setOperation("calllater");
        myData2.setDelay(20*1000);  // 20s
        myData2.setNested(myNestedData);

        myDispatcher.addWork(myData2);

        DataItem myData3 = new DataItem();
        myData3.setUserKey(new UserKey(1));
        myData3.setNamespace("org.junit");
        myData3.setOperation("calllater");
        myData3.setDelay(5*1000);  // 05s
        myData3.setNested(myNestedData);

        myDispatcher.addWork(myData3);

        long firstTime = java.util.Calendar.getInstance().getTimeInMillis();
        try {
            myQueue.poll(50*1000);  // wait 50s for the dispatcher to call
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        long secondTime = java.util.Calendar.getInstance().getTimeInMillis();
        System.out.println((secondTime - firstTime)+"ms i had to wait");

        // The 5000 ms item must arrive within 7000 ms, allowing 2000 ms of slack.
        assertTrue((secondTime - firstTime)<7000);

        // now wait for the 2nd call
        try {
            myQueue.poll(50*1000);  // wait 50s for the dispatcher to call
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        secondTime = java.util.Calendar.getInstance().getTimeInMillis();
        System.out.println((secondTime - firstTime)+"ms i had to wait");
        // firstTime is not reset, so this bound counts from the start: the 20000 ms item plus 1000
        // ms of slack.
        assertTrue((secondTime - firstTime)<21000);
    }

    /**
     * callcontinous is expected to deliver the nested item again after each delay period; two
     * consecutive waits must each stay under 11000 ms.
     */
    public void testRunContinous() {
        Dispatcher myDispatcher = ServiceManager.getInstance().getDispatcher();
        Queue myQueue = new Queue();
        myDispatcher.registerService("callbackcontinous", myQueue);

        DataItem myNestedData = new DataItem();
        myNestedData.setUserKey(new UserKey(1));
        myNestedData.setNamespace("org.junit");
        myNestedData.setOperation("callbackcontinous");

        DataItem myData2 = new DataItem();
        myData2.setUserKey(new UserKey(1));
        myData2.setNamespace("org.junit");
        myData2.setOperation("callcontinous");
        myData2.setDelay(10*1000);  // 10s
        myData2.setNested(myNestedData);

        myDispatcher.addWork(myData2);

        long firstTime = java.util.Calendar.getInstance().getTimeInMillis();
        try {
            myQueue.poll(20*1000);  // wait 20s for the dispatcher to call
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        long secondTime = java.util.Calendar.getInstance().getTimeInMillis();
        System.out.println((secondTime - firstTime)+"ms i had to wait");

        assertTrue((secondTime - firstTime)<11000);

        // Resetting firstTime makes this check the gap between the first and second deliveries
        // rather than the total time.
        firstTime = java.util.Calendar.getInstance().getTimeInMillis();
        try {
            myQueue.poll(20*1000);  // wait 20s for the dispatcher to call
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        secondTime = java.util.Calendar.getInstance().getTimeInMillis();
        System.out.println((secondTime - firstTime)+"ms i had to wait");

        assertTrue((secondTime - firstTime)<11000);
    }

    /**
     * Two continuous items share one queue under two service names, so each round polls twice
     * without checking which item arrived first.
     */
    public void testRun2Continous() {
        Dispatcher myDispatcher = ServiceManager.getInstance().getDispatcher();
        Queue myQueue = new Queue();
        myDispatcher.registerService("callback1", myQueue);
        myDispatcher.registerService("callback2", myQueue);

        DataItem myNestedData = new DataItem();
        myNestedData.setUserKey(new UserKey(1));
        myNestedData.setNamespace("org.junit");
        myNestedData.setOperation("callback1");

        DataItem myData = new DataItem();
        myData.setUserKey(new UserKey(11));
        myData.setNamespace("org.junit");
        myData.setOperation("callcontinous");
        myData.setDelay(10*1000);  // 10s
        myData.setNested(myNestedData);

        DataItem myNestedData2 = new DataItem();
        myNestedData2.setUserKey(new UserKey(2));
        myNestedData2.setNamespace("org.junit");
        myNestedData2.setOperation("callback2");

        DataItem myData2 = new DataItem();
        myData2.setUserKey(new UserKey(22));
        myData2.setNamespace("org.junit");
        myData2.setOperation("callcontinous");
        myData2.setDelay(10*1000);  // 10s
        myData2.setNested(myNestedData2);

        myDispatcher.addWork(myData);
        myDispatcher.addWork(myData2);

        long firstTime = java.util.Calendar.getInstance().getTimeInMillis();
        try {
            // Two 4500 ms polls cover roughly the first 9 s, before the 10 s delay ends; anything
            // received here is only printed as too early, with no assertion.
            DataItem a = (DataItem) myQueue.poll(4500);
            DataItem b = (DataItem) myQueue.poll(4500);

            System.out.println("Received too early a: "+a);
            System.out.println("Received too early b: "+b);
            long secondTime = java.util.Calendar.getInstance().getTimeInMillis();
            System.out.println((secondTime - firstTime)+"ms i had to wait (to early)");
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        try {
            // These two polls collect the first delivery of each item.
            DataItem a = (DataItem) myQueue.poll(20*1000);
            DataItem b = (DataItem) myQueue.poll(20*1000);
            System.out.println("Received a: "+a);
            System.out.println("Received b: "+b);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        long secondTime = java.util.Calendar.getInstance().getTimeInMillis();
        System.out.println((secondTime - firstTime)+"ms i had to wait");

        // firstTime was taken before the early polls, so the early window plus the first
        // deliveries must fit within 11000 ms.
        assertTrue((secondTime - firstTime)<11000);

        // With firstTime reset, the second delivery of both items must come within 21000 ms.
        firstTime = java.util.Calendar.getInstance().getTimeInMillis();
        try {
            DataItem a = (DataItem) myQueue.poll(20*1000);
            DataItem b = (DataItem) myQueue.poll(20*1000);
            System.out.println("Received a: "+a);
            System.out.println("Received b: "+b);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        secondTime = java.util.Calendar.getInstance().getTimeInMillis();
        System.out.println((secondTime - firstTime)+"ms i had to wait");

        assertTrue((secondTime - firstTime)<21000);
    }

    /**
     * Runs two continuous callbacks against a consumer thread for 130 s and asserts nothing; its
     * only output is the printed log of callbacks and cumulative waits.
     */
    public void testRunThreadContinous() {
        Dispatcher myDispatcher = ServiceManager.getInstance().getDispatcher();
        final Queue myQueue = new Queue();
        myDispatcher.registerService("callback3", myQueue);
        myDispatcher.registerService("callback4", myQueue);

        // Consumer thread that takes callbacks until it is interrupted at the end of the test.
        // firstTime is set once, so printed waits are cumulative.
        Thread q2 = new Thread("ThreadGetQueue") {
            public void run() {
                // Set when the thread starts running, which is after both items have been added.
                long firstTime = java.util.Calendar.getInstance().getTimeInMillis();
                Object o = null;

                while (true) {
                    try {
                        o = myQueue.take();
                        System.out.println("Got CALLBACK: "+o);

                        long secondTime = java.util.Calendar.getInstance().getTimeInMillis();
                        System.out.println((secondTime - firstTime)+"ms I had to wait");
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        };

        DataItem myNestedData = new DataItem();
        myNestedData.setUserKey(new UserKey(1));
        myNestedData.setOperation("callback3");

        // Unlike the other tests, the outer items carry no user key or namespace, only the
        // operation, the delay and the nested item.
        DataItem myData = new DataItem();
        myData.setOperation("callcontinous");
        myData.setDelay(10*1000);  // 10s
        myData.setNested(myNestedData);

        DataItem myNestedData2 = new DataItem();
        myNestedData2.setUserKey(new UserKey(2));
        myNestedData2.setOperation("callback4");

        DataItem myData2 = new DataItem();
        myData2.setOperation("callcontinous");
        myData2.setDelay(10*1000);  // 10s
        myData2.setNested(myNestedData2);

        // Work is added before the consumer thread starts, so the printed waits are measured from
        // slightly after the delays began.
        myDispatcher.addWork(myData);
        myDispatcher.addWork(myData2);
        q2.start();
        try {
            // 130000 ms spans about thirteen 10000 ms periods for each item.
            Thread.sleep(130*1000);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        // The method returns right after interrupting, without joining the consumer thread.
        q2.interrupt();
    }


}
