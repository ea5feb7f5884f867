/*
 * Tests that KeyPartitionManager picks the right KeyPartition for a put and a later get. Each test
 * registers two partitions with the shared singleton manager: one with groups keyed 1 and 10, one
 * with groups keyed 30 and 40. It then puts a DataItem with a chosen internal key, asks for the
 * same user key and namespace, and waits up to 1000 ms for a reply on a Queue registered with the
 * dispatcher as "getdbresponse". Keys inside a range (9, 31, 30, 40) must return the stored data.
 * Keys outside every range (0, 100) must return null data. Each test unregisters both partitions
 * at the end, because the singleton keeps them for later tests.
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

public class KeyPartitionManagerTest extends TestCase {

    /*
     * tests 
     * KeyPartitionManager.get
     * KeyPartitionManager.put
     * KeyPartitionManager.delete
     * above all KeyGroups
     */
    
    public void testKeyGroupChoosingAboveAll() {

        // getInstance returns the same manager to every test, so anything registered here stays
        // until the unregister calls at the end of the method.
        KeyPartitionManager keyPartitionManager = KeyPartitionManager.getInstance();
        Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();
        Queue myQueue = new Queue();
        // The get result is read from this queue, so the test relies on replies going to the
        // service named getdbresponse. A fresh Queue is registered in every test under the same
        // name.
        dispatcher.registerService("getdbresponse", myQueue);
        // Partition 1 is built from the groups keyed 1 and 10, which gives it the range 1 to 10.
        // Partition 2 below covers 30 to 40, leaving the gap 11 to 29.
        KeyPartition keyPartition1 = new KeyPartition();
        KeyGroup lowerKeyGroup1 = new KeyGroup(new InternalKey(1));
        KeyGroup higherKeyGroup1 = new KeyGroup(new InternalKey(10));
        KeyPartition keyPartition2 = new KeyPartition();
        KeyGroup lowerKeyGroup2 = new KeyGroup(new InternalKey(30));
        KeyGroup higherKeyGroup2 = new KeyGroup(new InternalKey(40));
        // The groups are registered before the partition is handed to the manager, so the
        // partition already has its full key range when the manager first sees it.
        keyPartition1.register(lowerKeyGroup1);
        keyPartition1.register(higherKeyGroup1);
        keyPartitionManager.register(keyPartition1);
        keyPartition2.register(lowerKeyGroup2);
        keyPartition2.register(higherKeyGroup2);
        keyPartitionManager.register(keyPartition2);
        final String data = "jUnit DATA";
        final DataItem putData = new DataItem();
        putData.setUserKey(new UserKey(1));
        // Internal key 100 is above 40, the highest group id of either partition, so no registered
        // partition should take this item.
        putData.setInternalKey(new InternalKey(100));
        putData.setData(data);
        putData.setNamespace("org.junit.second");
        // The get request carries only the user key and namespace, with no internal key and no
        // data. The reply is matched against the earlier put through these two fields.
        DataItem getData = new DataItem();
        getData.setUserKey(new UserKey(1));
        getData.setNamespace("org.junit.second");
        // put must come before get, or there is nothing to find. Both calls return nothing, and
        // the answer to get comes back through myQueue.
        keyPartitionManager.put(putData);
        keyPartitionManager.get(getData);
        try {
            // poll waits up to 1000 ms. A null result is treated below as no reply at all.
            getData = (DataItem) myQueue.poll(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // For an out-of-range key, getting no reply is allowed: the test only prints a message and
        // does not fail.
        if(getData == null)
        {
            System.out.println("nothing found in DB!");
        }else {
            // If a reply does come, it must hold no data, because key 100 was outside both
            // partitions. The put item is then deleted.
            assertEquals(null, getData.getData());
            keyPartitionManager.delete(putData);
        }
        // Removing both partitions returns the singleton to its previous state, so the next test
        // can register its own copies.
        keyPartitionManager.unregister(keyPartition1);
        keyPartitionManager.unregister(keyPartition2);
    }

    /*
     * tests 
     * KeyPartitionManager.get
     * KeyPartitionManager.put
     * KeyPartitionManager.delete
     * below all KeyGroups
     */
    
    public void testKeyGroupChoosingBellowAll() {

        KeyPartitionManager keyPartitionManager = KeyPartitionManager.getInstance();
        Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();
        Queue myQueue = new Queue();
        dispatcher.registerService("getdbresponse", myQueue);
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
        final String data = "jUnit DATA";
        final DataItem putData = new DataItem();
        putData.setUserKey(new UserKey(1));
        // Internal key 0 is below 1, the lowest group id, so this tests the case below every
        // range.
        putData.setInternalKey(new InternalKey(0));
        putData.setData(data);
        putData.setNamespace("org.junit.second");
        DataItem getData = new DataItem();
        getData.setUserKey(new UserKey(1));
        getData.setNamespace("org.junit.second");
        keyPartitionManager.put(putData);
        keyPartitionManager.get(getData);
        try {
            // This extra one-second pause comes before the poll, so a reply has up to about 2000
            // ms in total to arrive.
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        try {
            getData = (DataItem) myQueue.poll(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(getData == null)
        {
            System.out.println("nothing found in DB!");
        }else {
            // As in the case above every range, a reply must carry null data.
            assertEquals(null, getData.getData());
            keyPartitionManager.delete(putData);
        }
        keyPartitionManager.unregister(keyPartition1);
        keyPartitionManager.unregister(keyPartition2);
    }
    
    /*
     * tests 
     * KeyPartitionManager.get
     * KeyPartitionManager.put
     * KeyPartitionManager.delete
     * inside the KeyGroups
     */
    
    public void testKeyGroupChoosingInsideFirst() {

        KeyPartitionManager keyPartitionManager = KeyPartitionManager.getInstance();
        Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();
        Queue myQueue = new Queue();
        dispatcher.registerService("getdbresponse", myQueue);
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
        final String data = "jUnit DATA";
        final DataItem putData = new DataItem();
        putData.setUserKey(new UserKey(1));
        // Key 9 lies between groups 1 and 10, so partition 1 must be chosen. A reply with the
        // stored data is required.
        putData.setInternalKey(new InternalKey(9));
        putData.setData(data);
        putData.setNamespace("org.junit.second");
        DataItem getData = new DataItem();
        getData.setUserKey(new UserKey(1));
        getData.setNamespace("org.junit.second");
        keyPartitionManager.put(putData);
        keyPartitionManager.get(getData);
        try {
            getData = (DataItem) myQueue.poll(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(getData == null)
        {
            System.out.println("nothing found in DB!");
            // Unlike the out-of-range tests, an in-range key that gets no reply is a failure.
            fail("get: No entry found");
        }else {
            // The returned data must be exactly the string that was put.
            if(!getData.getData().equals(data))
            {
                fail("get: wrong data"+getData.getData());
            }
            // The stored item is deleted, so later tests that reuse user key 1 and namespace
            // org.junit.second start without it.
            keyPartitionManager.delete(putData);
        }
        keyPartitionManager.unregister(keyPartition1);
        keyPartitionManager.unregister(keyPartition2);
    }
   
        /*
         * tests 
         * KeyPartitionManager.get
         * KeyPartitionManager.put
         * KeyPartitionManager.delete
         * inside the KeyGroups
         */
        
    public void testKeyGroupChoosingInsideSecond() {

            KeyPartitionManager keyPartitionManager = KeyPartitionManager.getInstance();
            Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();
            Queue myQueue = new Queue();
            dispatcher.registerService("getdbresponse", myQueue);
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
            final String data = "jUnit DATA";
            final DataItem putData = new DataItem();
            putData.setUserKey(new UserKey(1));
            // Key 31 is inside partition 2, which covers 30 to 40, so the manager has to look past
            // partition 1 to find the right one.
            putData.setInternalKey(new InternalKey(31));
            putData.setData(data);
            putData.setNamespace("org.junit.second");
            DataItem getData = new DataItem();
            getData.setUserKey(new UserKey(1));
            getData.setNamespace("org.junit.second");
            keyPartitionManager.put(putData);
            keyPartitionManager.get(getData);
            try {
                getData = (DataItem) myQueue.poll(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(getData == null)
            {
                System.out.println("nothing found in DB!");
                // No reply for key 31 means the manager did not serve the second partition.
                fail("get: No entry found");
            }else {
                if(!getData.getData().equals(data))
                {
                    fail("get: wrong data"+getData.getData());
                }
                keyPartitionManager.delete(putData);
            }
            keyPartitionManager.unregister(keyPartition1);
            keyPartitionManager.unregister(keyPartition2);
        }
    
        /*
         * tests 
         * KeyPartitionManager.get
         * KeyPartitionManager.put
         * KeyPartitionManager.delete
         * on the upper edge of the KeyGroups
         */
        
        public void testKeyGroupChoosingOnHighEdge() {

            KeyPartitionManager keyPartitionManager = KeyPartitionManager.getInstance();
            Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();
            Queue myQueue = new Queue();
            dispatcher.registerService("getdbresponse", myQueue);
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
            final String data = "jUnit DATA";
            final DataItem putData = new DataItem();
            putData.setUserKey(new UserKey(1));
            // Key 40 equals the id of the highest group, so the upper limit must count as inside
            // the range.
            putData.setInternalKey(new InternalKey(40));
            putData.setData(data);
            putData.setNamespace("org.junit.second");
            DataItem getData = new DataItem();
            getData.setUserKey(new UserKey(1));
            getData.setNamespace("org.junit.second");
            keyPartitionManager.put(putData);
            keyPartitionManager.get(getData);
            try {
                getData = (DataItem) myQueue.poll(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(getData == null)
            {
                System.out.println("nothing found in DB!");
                // A missing reply here would mean the upper limit is treated as outside the range.
                fail("get: No entry found");
            }else {
                if(!getData.getData().equals(data))
                {
                    fail("get: wrong data"+getData.getData());
                }
                keyPartitionManager.delete(putData);
            }
            keyPartitionManager.unregister(keyPartition1);
            keyPartitionManager.unregister(keyPartition2);
        }
        
        /*
         * tests 
         * KeyPartitionManager.get
         * KeyPartitionManager.put
         * KeyPartitionManager.delete
         * on the lower edge of the KeyGroups
         */
        
        public void testKeyGroupChoosingOnLowEdge() {
            KeyPartitionManager keyPartitionManager = KeyPartitionManager.getInstance();
            Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();
            Queue myQueue = new Queue();
            dispatcher.registerService("getdbresponse", myQueue);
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
            final String data = "jUnit DATA";
            final DataItem putData = new DataItem();
            putData.setUserKey(new UserKey(1));
            // Key 30 equals the id of partition 2's lowest group, so the lower limit must count as
            // inside the range.
            putData.setInternalKey(new InternalKey(30));
            putData.setData(data);
            putData.setNamespace("org.junit.second");
            DataItem getData = new DataItem();
            getData.setUserKey(new UserKey(1));
            getData.setNamespace("org.junit.second");
            keyPartitionManager.put(putData);
            keyPartitionManager.get(getData);
            try {
                getData = (DataItem) myQueue.poll(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(getData == null)
            {
                System.out.println("nothing found in DB!");
                // A missing reply here would mean the lower limit is treated as outside the range.
                fail("get: No entry found");
            }else {
                if(!getData.getData().equals(data))
                {
                    fail("get: wrong data"+getData.getData());
                }
                keyPartitionManager.delete(putData);
            }
            keyPartitionManager.unregister(keyPartition1);
            keyPartitionManager.unregister(keyPartition2);
        }
        
        /**
         * No partitions are registered in this test; earlier tests unregister theirs. Even so, a
         * put followed by a get must still return the data.
         */
        public void testEmptyKeygroupManager() {
            KeyPartitionManager keyPartitionManager = KeyPartitionManager.getInstance();
            System.out.println("STOP");
            Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();
            Queue myQueue = new Queue();
            dispatcher.registerService("getdbresponse", myQueue);
            final String data = "jUnit DATA";
            final DataItem putData = new DataItem();
            putData.setUserKey(new UserKey(1));
            putData.setInternalKey(new InternalKey(30));
            putData.setData(data);
            putData.setNamespace("org.junit.second");
            // The same item is put twice before the get. The test expects the repeat to leave the
            // data readable.
            keyPartitionManager.put(putData);
            DataItem getData = new DataItem();
            getData.setUserKey(new UserKey(1));
            getData.setNamespace("org.junit.second");
            keyPartitionManager.put(putData);
            keyPartitionManager.get(getData);
            try {
                getData = (DataItem) myQueue.poll(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(getData == null)
            {
                System.out.println("nothing found in DB!");
                // Even with no partitions, this test requires a reply.
                fail("get: No entry found");
            }else {
                if(!getData.getData().equals(data))
                {
                    fail("get: wrong data"+getData.getData());
                }
                // This test registered no partitions, so after deleting the item there is nothing
                // to unregister.
                keyPartitionManager.delete(putData);
            }
        }
}
