package ch.nix.ert.test;

import ch.nix.ert.datastore.DataStoreManager;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.UserKey;

import java.util.Date;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * DataStoreManager.getInstance() is shared, so entries left by one test are seen by others; each
 * test here deletes what it stores.
 */
public class DataStoreManagerTest extends TestCase {

	public void testPutGetDeleteStringDataItem() {
		// Get the DataStoreManager
		DataStoreManager myDataStoreManager = DataStoreManager.getInstance();

		// Create data item
		DataItem myData = new DataItem();
		myData.setUserKey(new UserKey(1));
		myData.setData("jUnit DATA");
		myData.setNamespace("org.junit");

		// Store it
		myDataStoreManager.put(myData);

		// Get it back
		DataItem retrievedDataItem = new DataItem();
		retrievedDataItem.setUserKey(new UserKey(1));
		retrievedDataItem.setNamespace("org.junit");
		// get returns the item matched by user key and namespace, or null when none matches, which
		// the delete checks below rely on.
		retrievedDataItem = myDataStoreManager.get(retrievedDataItem);

		// Check if the fetched value is correct
		String myString = retrievedDataItem.getData();
		if (!myString.equals("jUnit DATA")) {
			Assert.fail("get: key not found! ");
		}

		// Validate if the namespace attribute is still present
		if (!retrievedDataItem.getNamespace().equals("org.junit")) {
			Assert.fail("get: namespace attribute not included anymore!");
		}

		// Delete it
		myDataStoreManager.delete(retrievedDataItem);

		// Check if its deleted
		retrievedDataItem = myDataStoreManager.get(retrievedDataItem);
		if (retrievedDataItem != null) {
			Assert.fail("delete: key should be deleted, is not: "
					+ retrievedDataItem.getData());
		}
	}

	public void testMultipleNamespaces() {
		// Get the DataStoreManager
		DataStoreManager myDataStoreManager = DataStoreManager.getInstance();

		// Create data item
		DataItem myData = new DataItem();
		myData.setUserKey(new UserKey(1));
		myData.setData("jUnit DATA");
		myData.setNamespace("org.junit");

		// Create data item
		DataItem myData2 = new DataItem();
		// This uses the same user key 1 as above but in another namespace; both must be stored
		// side by side and read back separately.
		myData2.setData("jUnit DATA SECOND");
		myData2.setNamespace("org.junit.second");
		myData2.setUserKey(new UserKey(1));

		// Store it
		myDataStoreManager.put(myData);
		myDataStoreManager.put(myData2);

		// Get it back
		DataItem retrievedDataItem = new DataItem();
		retrievedDataItem.setUserKey(new UserKey(1));
		retrievedDataItem.setNamespace("org.junit");
		retrievedDataItem = myDataStoreManager.get(retrievedDataItem);

		// Check if the fetched value is correct
		String myString = retrievedDataItem.getData();
		if (!myString.equals("jUnit DATA")) {
			Assert.fail("get: key not found! ");
		}

		// Validate if the namespace attribute is still present
		if (!retrievedDataItem.getNamespace().equals("org.junit")) {
			Assert.fail("get: namespace attribute not included anymore!");
		}

		// Get second data item
		DataItem retrievedDataItem2 = new DataItem();
		retrievedDataItem2.setUserKey(new UserKey(1));
		retrievedDataItem2.setNamespace("org.junit.second");
		retrievedDataItem2 = myDataStoreManager.get(retrievedDataItem2);

		// Check if the fetched value is correct
		String myString2 = retrievedDataItem2.getData();
		if (!myString2.equals("jUnit DATA SECOND")) {
			Assert.fail("get: key not found! ");
		}

		// Validate if the namespace attribute is still present
		if (!retrievedDataItem2.getNamespace().equals("org.junit.second")) {
			Assert.fail("get: namespace attribute not included anymore!");
		}

		// Delete it
		myDataStoreManager.delete(retrievedDataItem);

		// Check if its deleted
		retrievedDataItem = myDataStoreManager.get(retrievedDataItem);
		if (retrievedDataItem != null) {
			Assert.fail("delete: key should be deleted, is not: "
					+ retrievedDataItem.getData());
		}

		// Delete it
		myDataStoreManager.delete(retrievedDataItem2);

		// Check if its deleted
		retrievedDataItem = myDataStoreManager.get(retrievedDataItem2);
		if (retrievedDataItem != null) {
			Assert.fail("delete: key should be deleted, is not: "
					+ retrievedDataItem.getData());
		}
	}

	public void testPerformance() {
		// Get the DataStoreManager
		DataStoreManager myDataStoreManager = DataStoreManager.getInstance();

		// Create data item
		DataItem myData = new DataItem();
		myData.setData("jUnit DATA");
		myData.setNamespace("org.junit");

		// Create data item
		DataItem myData2 = new DataItem();
		myData2.setData("jUnit DATA SECOND");
		myData2.setNamespace("org.junit.second");

		Date start = new Date();
		long startMillis = start.getTime();
		for (int i = 0; i < 100000; i++) {
			// One DataItem is reused for all puts with only the key changed; the read loop below
			// expects each of keys 0 to 99999 to return "jUnit DATA".
			myData.setUserKey(new UserKey(i));
			// Store it
			myDataStoreManager.put(myData);
		}
		Date stop = new Date();
		long stopMillis = stop.getTime();
		// Fails when storing takes over 50000 ms.
		if (stopMillis - startMillis > 50000) {
			Assert
					.fail("Filling the database with 100'000 entries took more than 40 sec!: "
							+ (stopMillis - startMillis) + "ms");
		}
		// Elapsed time is taken in fractional seconds, e.g. 2500 ms gives 100000 / 2.5 = 40000
		// Objects/sec.
		System.out.println("Storing was done at: "
				+ 100000 / ((stopMillis - startMillis) / 1000d)
				+ " Objects/sec");

		// read performance
		start = new Date();
		startMillis = start.getTime();

		// Get it back
		DataItem retrievedDataItem = new DataItem();
		retrievedDataItem.setNamespace("org.junit");

		for (int i = 0; i < 100000; i++) {
			retrievedDataItem.setUserKey(new UserKey(i));
			// The returned item becomes the query for the next key, so its namespace must survive
			// get; the namespace check below also guards that.
			retrievedDataItem = myDataStoreManager.get(retrievedDataItem);

			// Check if the fetched value is correct
			String myString = retrievedDataItem.getData();
			if (!myString.equals("jUnit DATA")) {
				Assert.fail("get: key not found! ");
			}

			// Validate if the namespace attribute is still present
			if (!retrievedDataItem.getNamespace().equals("org.junit")) {
				Assert.fail("get: namespace attribute not included anymore! ");
			}
		}

		stop = new Date();
		stopMillis = stop.getTime();
		// The read limit is 500000 ms, ten times the store and delete limits.
		if (stopMillis - startMillis > 500000) {
			Assert
					.fail("Reading the database with 100'000 entries took more than 40 sec!: "
							+ (stopMillis - startMillis) + "ms");
		}
		System.out.println("Reading was done at: "
				+ 100000 / ((stopMillis - startMillis) / 1000d)
				+ " Objects/sec");

		start = new Date();
		startMillis = start.getTime();
		DataItem deletedDataItem = new DataItem();
		deletedDataItem.setNamespace("org.junit");
		// Removes all 100000 keys again, each checked to read back as null right after its delete.
		for (int i = 0; i < 100000; i++) {
			deletedDataItem.setUserKey(new UserKey(i));

			// Delete it
			myDataStoreManager.delete(deletedDataItem);

			// Check if its deleted
			retrievedDataItem = myDataStoreManager.get(deletedDataItem);
			if (retrievedDataItem != null) {
				Assert.fail("delete: key should be deleted, is not: "
						+ retrievedDataItem.getData());
			}
		}
		stop = new Date();
		stopMillis = stop.getTime();
		if (stopMillis - startMillis > 50000) {
			Assert
					.fail("Deleting the database with 100'000 entries took more than 40 sec!: "
							+ (stopMillis - startMillis) + "ms");
		}
		System.out.println("Deleting was done at: "
				+ 100000 / ((stopMillis - startMillis) / 1000d)
				+ " Objects/sec");
	}
}
