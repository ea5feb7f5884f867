/*
 * Runs a migration scenario through the UserService API. After a DataItem built from "firstnode",
 * it stores 1000 keys with putSync and waits for the MigrationServer to report a migration. It
 * overwrites the same keys during the migration, then reads every key back with getSync and prints
 * it. Progress is logged at error level, and the run is then held open.
 */
package ch.nix.ert.test;

import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.keypartition.MigrationServer;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.user.UserService;

import java.util.Date;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

public class UserServiceTest extends TestCase
{

	static Logger logger = Logger.getLogger(UserServiceTest.class);

	/**
	 * JUnit 3 runs only public methods whose names start with "test", so this method is never run
	 * as a test.
	 */
	public void notestSend()
	{
		ServiceManager.getInstance();
		UserService userService = UserService.getInstance();

		MigrationServer.getInstance();

		userService.sendRaw(new DataItem("firstnode"));

		try
		{
			Thread.sleep(120000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		Date start = new Date();
		long startMillis = start.getTime();

		for ( int i=0 ; i < 1000000 ; i+=1000 )
  		{
			userService.putSync(i, "Fillup " + i);
  		}

		Date stop = new Date();

		long stopMillis = stop.getTime();
		
		System.out.println(stopMillis-startMillis);

		try
		{
			Thread.sleep(180000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		for ( int i=0 ; i < 1000000 ; i+=1000 )
  		{
			System.out.println(userService.getSync(i));
  		}


		try
		{
			Thread.sleep(80000000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}



	}

	public void testMigration()
	{
		ServiceManager.getInstance();
		UserService userService = UserService.getInstance();

		MigrationServer migrationServer = MigrationServer.getInstance();

		userService.sendRaw(new DataItem("firstnode"));

		// The keys run from 0 to 999000 in steps of 1000, the same 1000 keys used by every loop in
		// this method.
		for ( int i=0 ; i < 1000000 ; i+=1000 )
  		{
			userService.putSync(i, "Fillup " + i);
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

		logger.error("starting entering some data during migration :-)");

		for ( int i=0 ; i < 1000000 ; i+=1000 )
		{
			logger.error("Try to put: "+i);
			userService.putSync(i, "Fillup During Migration" + i);
		}

		logger.error("stopped entering some data during migration :-)");

		logger.error("Start dumping data");
		System.out.println("Start dumping data");

		// Reading back after the overwrite shows, for each key, which value getSync returns.
		for ( int i=0 ; i < 1000000 ; i+=1000 )
		{
			System.out.println(i+": "+userService.getSync(i));
		}

		logger.error("Stop dumping data");
		System.out.println("Stop dumping data");

		try
		{
			// This sleep lasts about 22 hours and keeps the JVM running after the dump.
			Thread.sleep(80000000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

	}
}
