/*
 * Load test that sends work through the dispatcher rather than calling the manager directly. It
 * registers the same two partitions as the other tests (1 to 10 and 30 to 40). It then queues 100
 * put items with internal key 5, all of which fall in partition 1, and waits 65 seconds. Next it
 * queues 100 more items, each one twice, and sends a "nodeload" request, printing whatever arrives
 * within 1000 ms on the queue registered as "nodeloadresponse". The test asserts nothing.
 */
package ch.nix.ert.test;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.keypartition.KeyGroup;
import ch.nix.ert.keypartition.KeyPartition;
import ch.nix.ert.keypartition.KeyPartitionManager;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.InternalKey;
import ch.nix.ert.message.UserKey;
import ch.nix.ert.util.Queue;

import junit.framework.TestCase;

public class KeyPartitionServiceTest extends TestCase {
    
    /*
     * tests
     * GetNodeLoad and 
     * KeyPartitionManager.put
     * inside the KeyGroup first
     */
    public void testRun() {
        
        KeyPartitionManager keyPartitionManager = KeyPartitionManager.getInstance();
        Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();
        Queue myQueue = new Queue();
        // The node load reply is read from this queue, so it must be registered before the
        // nodeload request is sent.
        dispatcher.registerService("nodeloadresponse", myQueue);
        
        KeyPartition keyPartition1 = new KeyPartition();
        KeyGroup lowerKeyGroup1 = new KeyGroup(new InternalKey(1));
        KeyGroup higherKeyGroup1 = new KeyGroup(new InternalKey(10));
        KeyPartition keyPartition2 = new KeyPartition();
        KeyGroup lowerKeyGroup2 = new KeyGroup(new InternalKey(30));
        KeyGroup higherKeyGroup2 = new KeyGroup(new InternalKey(40));
        keyPartition1.register(lowerKeyGroup1);
        keyPartition1.register(higherKeyGroup1);
        keyPartitionManager.register(keyPartition1);
        keyPartition2.register(lowerKeyGroup2);
        keyPartition2.register(higherKeyGroup2);
        keyPartitionManager.register(keyPartition2);
        //filling KeyGroup One
        DataItem getData = new DataItem();
        getData.setUserKey(new UserKey(1));
        getData.setNamespace("namespace");
        String data = "jUnit DATA";
        for(int i=0;i<100;i++)
        {
            DataItem putData = new DataItem();
            putData.setUserKey(new UserKey(1+i));
            // Every item uses internal key 5, so all the load lands on partition 1. Only the user
            // key changes, from 1 to 100.
            putData.setInternalKey(new InternalKey(5));
            putData.setData(data);
            putData.setNamespace("namespace");
            // Setting the operation to "put" is how addWork knows what to do with the item, since
            // the manager's put method is not called here.
            putData.setOperation("put");    
            dispatcher.addWork(putData);
        }
        //Schlaf
        System.out.println("Sleep started -------");
        try {
            // The 65000 ms pause lets the first 100 puts be processed before the second batch
            // arrives.
            Thread.sleep(65000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.out.println("Sleep ended -------");
        //adding more load to KeyGroup One, every item twice
        
        for(int i=0;i<100;i++)
        {
            DataItem putData = new DataItem();
            putData.setUserKey(new UserKey(200+i));
            putData.setInternalKey(new InternalKey(5));
            putData.setData(data);
            putData.setNamespace("namespace");
            putData.setOperation("put");    
            // Adding the same object twice doubles the work for user keys 200 to 299.
            dispatcher.addWork(putData);
            dispatcher.addWork(putData);
            
        }
        //request the node load
        DataItem nodeLoadMessage = new DataItem("nodeload");
        dispatcher.addWork(nodeLoadMessage);
        
        try {
            // The reply is only printed, and a timeout prints null.
            getData = (DataItem) myQueue.poll(1000);
            System.out.println(getData);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }    
}
