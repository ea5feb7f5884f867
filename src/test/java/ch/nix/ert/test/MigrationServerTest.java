/*
 * Drives a key migration through the Dispatcher: after a DataItem built from "firstnode", it
 * queues 1000 puts with operation putdbnoack, waits until the MigrationServer reports a migration,
 * then writes the same 1000 keys again with new values while the migration runs. Nothing is
 * asserted, so the run is followed only through its console output.
 */
package ch.nix.ert.test;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.keypartition.MigrationServer;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.UserKey;

import junit.framework.TestCase;

public class MigrationServerTest extends TestCase
{
	public void testGetInstance()
	{
		Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();
		MigrationServer migrationServer = MigrationServer.getInstance();

		dispatcher.addWork( new DataItem("firstnode"));

  		DataItem myData;
  		// i steps by 1000 below one million, so this gives 1000 keys: 0, 1000, ..., 999000.
  		for ( int i=0 ; i < 1000000 ; i+=1000 )
  		{
  		    myData = new DataItem();
  		    myData.setUserKey( new UserKey(i) );
  		    myData.setData( "jUnit DATA" + i );
  		    myData.setOperation("putdbnoack");

  		    dispatcher.addWork( myData );
  		}

  		// wait for migration to start
		while ( migrationServer.isMigrating() == false )
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		// migration started, wait a little
		try
		{
			Thread.sleep(5000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		System.out.println("starting entering some data during migration :-)");

		// These are the same 1000 keys as the fill loop, and the 500 ms pause per item spreads the
		// writes over about 500 seconds.
		for ( int i=0 ; i < 1000000 ; i+=1000 )
		{
			myData = new DataItem();
			myData.setUserKey( new UserKey(i) );
			myData.setData( "DATA DURING MIGRATION" + i );
			myData.setOperation("put");

			dispatcher.addWork( myData );

			try
			{
				Thread.sleep(500);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		System.out.println("stopped entering some data during migration :-)");

		try
		{
			// 80,000,000 ms is about 22 hours, which keeps the JVM and its background services
			// running after the writes.
			Thread.sleep(80000000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

	}
}
