/*
 * Measures how fast a SerialBinding over an ErtClassCatalog turns one DataItem into a
 * DatabaseEntry and back, as a standalone main program. It then prints the elapsed time and the
 * rate.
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

/**
 * This is the same timing loop with ErtClassCatalog as the class catalog. No Berkeley DB
 * environment or database is opened, and it runs 10000 rounds instead of 100000.
 */
public class SerializationDBTest {

	public static void main(String[] args) {

		// The binding writes a reference from this catalog into each entry, not a full class
		// description.
		ErtClassCatalog classCatalog = new ErtClassCatalog();
		
		EntryBinding myDataBinding = new SerialBinding(classCatalog, DataItem.class);

		// The start time is taken before the item is filled, so that setup counts in the elapsed
		// time too.
		Date start = new Date();
		long startMillis = start.getTime();

		int amount=10000;

		DataItem data = new DataItem("test");
		data.setData("Hello  dsfgksjad\u00f6ghsdfgjhsdkjfghdlkfg");
		data.setDirectDestination(new Node(1919));
		data.setTransactionId("hello");
		data.setResult(true);
		
		for ( int i = 0; i < amount ; i++)
		{

			// A new UserKey each round changes the encoded bytes while the item keeps the same
			// shape.
			data.setUserKey(new UserKey(i));

			DatabaseEntry theData = new DatabaseEntry();
			// objectToEntry fills theData with the serialized bytes, whose array, offset and size
			// are read just below.
			myDataBinding.objectToEntry(data, theData);

			byte[] byteData = theData.getData();
			int offset = theData.getOffset();
			int size = theData.getSize();
			
			DatabaseEntry theData2 = new DatabaseEntry();
			theData.setData(byteData);
			theData.setOffset(offset);
			theData.setSize(size);
			
			DataItem item = (DataItem) myDataBinding.entryToObject(theData);
		}

		Date stop = new Date();
		long stopMillis = stop.getTime();
		// With 10000 rounds, 500 ms elapsed prints 20000 requests/sec.
		System.out.println(
			"Took: " + (stopMillis-startMillis) + "ms"
			+ " (" + (double)amount/(stopMillis-startMillis)*1000.0 + " requests/sec)");
	}

}
