/*
 * Measures round trips of a DataItem through a Berkeley DB JE SerialBinding. It opens or creates
 * an environment and a database named classDb that backs a StoredClassCatalog. Then, 100000 times,
 * it gives the same DataItem a new UserKey, serializes it into a DatabaseEntry, and deserializes
 * it from a second entry. The elapsed time and the rate are printed.
 */
package ch.nix.ert.test;

import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.Node;
import ch.nix.ert.message.UserKey;

import com.sleepycat.bind.EntryBinding;
import com.sleepycat.bind.serial.SerialBinding;
import com.sleepycat.bind.serial.StoredClassCatalog;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;

import java.io.File;
import java.util.Date;

public class SerializationClassDBTest {

	public static void main(String[] args) throws DatabaseException {

		String databasePath = "/Users/example/ert/db";
		
		EnvironmentConfig envConfig = new EnvironmentConfig();
		envConfig.setAllowCreate(true);
		Environment myDbEnvironment = new Environment(
			new File(databasePath), // Env home
			envConfig);
		DatabaseConfig dbConfig = new DatabaseConfig();
		dbConfig.setAllowCreate(true);
		dbConfig.setSortedDuplicates(false);
		Database myClassDb = myDbEnvironment.openDatabase(
	                             null,
	                             "classDb",
	                             dbConfig);
		StoredClassCatalog classCatalog =
	    		new StoredClassCatalog(myClassDb);

		// The binding stores class descriptions in the catalog, so each entry carries a class
		// reference plus the field data.
		EntryBinding myDataBinding = new SerialBinding(classCatalog, DataItem.class);

		Date start = new Date();
		long startMillis = start.getTime();

		int amount=100000;

		DataItem data = new DataItem("test");
		data.setData("Hello  dsfgksjad\u00f6ghsdfgjhsdkjfghdlkfg");
		data.setDirectDestination(new Node(1919));
		data.setTransactionId("hello");
		data.setResult(true);
		
		for ( int i = 0; i < amount ; i++)
		{

			data.setUserKey(new UserKey(i));

			DatabaseEntry theData = new DatabaseEntry();
			myDataBinding.objectToEntry(data, theData);

			byte[] byteData = theData.getData();
			int offset = theData.getOffset();
			int size = theData.getSize();
			
			// Rebuilding from a fresh entry over the same array means the read depends only on the
			// bytes, offset and size, not on the first entry's state.
			DatabaseEntry theData2 = new DatabaseEntry();
			theData2.setData(byteData);
			theData2.setOffset(offset);
			theData2.setSize(size);
			
			DataItem item = (DataItem) myDataBinding.entryToObject(theData2);
		}

		Date stop = new Date();
		long stopMillis = stop.getTime();
		// The rate is computed in double: for example, 100000 items in 2000 ms give 50000
		// requests/sec, and an elapsed time of 0 gives Infinity rather than an exception.
		System.out.println(
			"Took: " + (stopMillis-startMillis) + "ms"
			+ " (" + (double)amount/(stopMillis-startMillis)*1000.0 + " requests/sec)");
		// The catalog, which holds the class database, is closed before its environment.
		classCatalog.close();
		myDbEnvironment.close();
	}

}
