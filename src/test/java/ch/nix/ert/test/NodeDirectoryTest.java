/*
 * Tests the NodeDirectory lookup and unpublish path. Two key partitions are built from key groups
 * 1 and 10, and 30 and 40. The directory must report that the DataItem with internal key 1 lives
 * on the local host. The test then adds key group 28 to the second partition and unpublishes the
 * first partition by its first and last key group ids and its partition id. A separate test prints
 * Hashtable lookups that use Integer keys.
 */
package ch.nix.ert.test;

import ch.nix.ert.communication.NodeDirectory;
import ch.nix.ert.keypartition.KeyGroup;
import ch.nix.ert.keypartition.KeyPartition;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.InternalKey;
import ch.nix.ert.message.Node;
import ch.nix.ert.message.UserKey;

import java.util.Hashtable;

import junit.framework.Assert;
import junit.framework.TestCase;

public class NodeDirectoryTest extends TestCase {
	
	public void testHashtable() {

		Hashtable registeredServiceTable = new Hashtable();

		registeredServiceTable.put(new Integer(1), "Hello1");
		
		// Two distinct Integer objects of value 1 are equal and hash alike, so this line prints
		// true and the next prints Hello1.
		System.out.println(registeredServiceTable.containsKey(new Integer(1)));
		System.out.println(registeredServiceTable.get(new Integer(1)));
	}


	public void testPublishUnplublish() {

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
		// Internal key 1 is the id of the first partition's lower key group.
		myData.setInternalKey(new InternalKey(1L));
		myData.setData("jUnit DATA");
		myData.setNamespace("org.junit.second");

		// get the NodeDirectory
		NodeDirectory nodePublisher = NodeDirectory.getInstance();

		// Get the node where the Data will be stored
		Node found = nodePublisher.findNode(myData).getDirectDestination();

		if ( found != null ) {
			System.out.println("Object is stored on node: " + found + " is localhost? " + found.isLocalhost());
			
			Assert.assertTrue(found.isLocalhost());
		}
		else
		{
			System.out.println("nothing found, node was null!!");
			Assert.fail("nothing found, node was null!!");
		}

		KeyGroup lowerKeyGroup3 = new KeyGroup(new InternalKey(28L));
		// 28 is below 30, the lowest key group the second partition had so far.
		keyPartition2.register(lowerKeyGroup3);

		try
		{
			Thread.sleep(1000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		System.out.println("Now unpublish the first one");

		DataItem keyPartitionItem1 = new DataItem();

		// The unpublish request names the partition only by its id and by the key range taken from
		// its current first and last key groups.
		keyPartitionItem1.setFirstInternalKey( keyPartition1.getFirstKeyGroup().getKeyGroupId());
		keyPartitionItem1.setLastInternalKey(keyPartition1.getLastKeyGroup().getKeyGroupId());
		keyPartitionItem1.setKeyPartitionId(keyPartition1.getId());
		
		nodePublisher.unpublish(keyPartitionItem1);

		try
		{
			Thread.sleep(1000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

	}

}
