/*
 * Checks DataItem cloning and the user key accessors, and a round trip of a DataItem through a
 * Berkeley DB SerialBinding backed by ErtClassCatalog. testCloneable makes no assertions and only
 * prints both items.
 */
package ch.nix.ert.test;

import ch.nix.ert.communication.netty2.ErtClassCatalog;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.Node;
import ch.nix.ert.message.UserKey;

import com.sleepycat.bind.EntryBinding;
import com.sleepycat.bind.serial.SerialBinding;
import com.sleepycat.je.DatabaseEntry;

import java.util.Date;

import junit.framework.Assert;
import junit.framework.TestCase;

public class DataItemTest extends TestCase {

	public void testCloneable() {
		DataItem a = new DataItem();

		String s = "hello";
		String n = "namespace";

		a.setOperation(s);
		a.setNamespace(n);

		// Only the clone's operation is changed below, and both items are printed for inspection.
		DataItem b = a.getClone();
		String t = "bye";
		b.setOperation(t);

		System.out.println(a);
		System.out.println(b);
	}

	public void testLowerUppercase() {
		// Create data item
		DataItem myData = new DataItem();
		myData.setData("jUnit DATA");
		myData.setUserKey(new UserKey(1));

		// Get it back
		if (myData.getUserKey().getId() != 1) {
			Assert.fail("DataItem does not support lower uppercase! This is wrong");
		}
	}

	public void testLowerUppercase2() {
		// Create data item
		DataItem myData = new DataItem();
		myData.setData("jUnit DATA");
		myData.setUserKey(new UserKey(1));

		// Get it back
		if (myData.getUserKey().getId() != 1) {
			Assert.fail("DataItem does not support lower uppercase! This is wrong");
		}
	}

	/**
	 * ErtClassCatalog carries every class of a DataItem by its one-byte id, and refuses a class
	 * that it has no id for.
	 */
	public void testSerialBindingWithErtClassCatalog() {
		DataItem myData = new DataItem("put");
		myData.setUserKey(new UserKey(1));
		myData.setDirectDestination(new Node("127.0.0.1", 15123));
		myData.setNodeLoad(0.5);
		myData.setResult(true);
		// SerialBinding writes the object with Java serialization and records class descriptions
		// through the catalog. The round trip is checked by comparing toString output.
		EntryBinding binding = new SerialBinding(new ErtClassCatalog(), DataItem.class);
		DatabaseEntry entry = new DatabaseEntry();
		binding.objectToEntry(myData, entry);
		assertEquals(myData.toString(), binding.entryToObject(entry).toString());
		try {
			new SerialBinding(new ErtClassCatalog(), null).objectToEntry(new Date(), entry);
			// fail throws an AssertionFailedError, which is not a RuntimeException, so the catch
			// below does not swallow it. Only a RuntimeException from serializing the Date lets
			// the test pass.
			fail("a class without id is serialized");
		} catch (RuntimeException e) {
		}
	}

}
