package ch.nix.ert.keypartition;

import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.InternalKey;
import ch.nix.ert.message.Node;

import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * Server side of a key-range migration: lends part of this node's partition to one connecting
 * client at a time. Every path back to idle (migrationEnd or either timeout) clears
 * requestMigration, isMigratingAsServer, migrationKeyPartition and both timestamps.
 */
public class MigrationServer {

	static Logger logger                  = Logger.getLogger(MigrationServer.class);
	private static MigrationServer instance = null;

	private MigrationClient  migrationClient  = null;

	private Node     currentClient  = null;
	private KeyPartitionService         service;
	private boolean                     requestMigration = false;
	private boolean                     isMigratingAsServer = false;
	private KeyPartitionManager         keyPartitionManager;
	private KeyPartition                migrationKeyPartition;
	private long                        requestMigrationTime;
	private long                        migrationTime;
	private long                        requestMigrationTimeout;
	private long                        migrationTimeout;

	private MigrationServer() {
		super();

		// A timestamp of zero means that timer is not running. Both timeouts are 60000 ms, one
		// minute.
		requestMigrationTime = 0;
		migrationTime = 0;
		requestMigrationTimeout = 60000;
		migrationTimeout = 60000;
	}

	/**
	 * getInstance provides singleton service.
	 */
	public synchronized static MigrationServer getInstance() {
		if(instance == null) {
			instance = new MigrationServer();
			instance.service = KeyPartitionService.getInstance();
			instance.keyPartitionManager = KeyPartitionManager.getInstance();
			instance.migrationClient = MigrationClient.getInstance();
			logger.info("MigrationServer initialised");
		}

		return instance;
	}

	/**
	 * returns migrating status.
	 */
	public boolean isMigrating() {
		//check for timeout in migration and transfer of data
		requestMigrationTimeout();
		// Polling the status runs both timeout checks, so a stalled migration is cleared here.
		// requestMigration stays true through the data transfer phase.
		migrationTimeout();

		return requestMigration;
	}

	/**
	 * returns Node of current Migration Client.
	 */
	public Node getCurrentClient(){
		return currentClient;
	}



	/**
	 * checks if the timeout is over and migration shall
	 * be aborted because the first DataItem of with the
	 * migration request has not been transfered.
	 */
	private boolean requestMigrationTimeout() {
		long currentTime = Calendar.getInstance().getTimeInMillis();

		// Applies only before the first data transfer. Once isMigratingAsServer is set,
		// migrationTimeout governs instead. A request stamped at t=1000 is aborted by any check
		// after t=61000.
		if (currentTime > requestMigrationTime + requestMigrationTimeout &&
				requestMigrationTime != 0 && requestMigration && !isMigratingAsServer) {
			//abort migration
			logger.info("Server: Migration has been canceled, because of an time-out while waiting for the first DataItem to be transfered");
			requestMigration = false;
			isMigratingAsServer = false;
			migrationKeyPartition = null;
			currentClient = null;
			requestMigrationTime = 0;
			migrationTime = 0;
			return true;
		}
		return false;
	}

	private boolean migrationTimeout() {
		long currentTime = Calendar.getInstance().getTimeInMillis();

		// migrationTime is refreshed by every sendMigratedData call, so this fires only after 60 s
		// with no transfer.
		if (currentTime > migrationTime + migrationTimeout &&
				migrationTime != 0) {
			//abort migration
			logger.info("Server: Migration has been canceled, because of an time-out during transfering of DataItems");
			requestMigration = false;
			isMigratingAsServer = false;
			migrationKeyPartition = null;
			currentClient = null;
			requestMigrationTime = 0;
			migrationTime = 0;

			return true;
		}
		return false;
	}




	/**
	 * forward migration request from server to first node
	 * and lock the area for migration.
	 */
	public void migrationStart(DataItem parent) {

		/*
		 * Starting Migration. Create MigrationKeyPartition and store current client.
		 * Check if a migration is already in progress and if any migration timeout has occurred.
		 */
		if (! requestMigration && ! migrationClient.isMigrating() &&
				! requestMigrationTimeout() && ! migrationTimeout()) {

			//start timer to abort migration if any time-out occurs
			requestMigrationTime = Calendar.getInstance().getTimeInMillis();
			
			logger.info("Server: Migration Start: " + parent);

			// called when a connecting node wants to migrate with first node;
			// set boolean, which indicates which partition should migrate

			InternalKey currentInternalKey = parent.getInternalKey();
			// Direction defaults to up. It is down only when the client's key sorts before the
			// first key group of the first partition. A null key stays up.
			boolean up = true;

			if (!(currentInternalKey == null)) {
				if (parent.getInternalKey().compareTo(keyPartitionManager.getFirst().getFirstKeyGroup().getKeyGroupId()) < 0) {
					up = false;
				}
			}

			// calculate the first and last key of the new partition
			DataItem migrationData = keyPartitionManager.calculateMigrationData(parent.getNodeLoad(), up);

			// The client receives the range boundaries computed from its reported node load.
			parent.setLastInternalKey(migrationData.getLastInternalKey());
			parent.setFirstInternalKey(migrationData.getFirstInternalKey());

			// The migration area holds just the two boundary key groups. isResponsible tests data
			// items against it.
			migrationKeyPartition = new KeyPartition();
			migrationKeyPartition.add(new KeyGroup(parent.getFirstInternalKey()));
			migrationKeyPartition.add(new KeyGroup(parent.getLastInternalKey()));

			parent.removeNodeLoad();
			service.transactionEnd(parent);

			currentClient = parent.getTransactionNodeId();

			requestMigration = true;

		}
	}

	/**
	 * send migrated data to client.
	 */
	public void sendMigratedData(DataItem parent) {
		// Ignored unless a migration was started, so calls arriving after an abort are dropped.
		if (requestMigration) {

			//Update Migration Timer in order to recognize migration timeouts.
			migrationTime = Calendar.getInstance().getTimeInMillis();

			isMigratingAsServer = true;

			// The operation is rewritten before the transaction is continued.
			parent.setOperation("getprevdb");
			service.transactionContinue(parent);
		}
	}

	/**
	 * Returns true if the DataItem lays in the current
	 * migration area, false if there is no migration area
	 * or the DataItem lays outside of it.
	 */
	public boolean isResponsible(DataItem dataItem) {
		if (migrationKeyPartition == null) {
			return false;
		}
		return migrationKeyPartition.isResponsible(dataItem);
	}

	/**
	 * migration is finished, keypartition is updated
	 * and blocking/migration mode deactivated.
	 */
	public void migrationEnd(DataItem parent) {
		if (requestMigration) {
			logger.info("Server: Migration End: " + parent);

			// Must run before migrationKeyPartition is cleared, since the same range is subtracted
			// from this node's partition.
			keyPartitionManager.substract(migrationKeyPartition);

			service.transactionEnd(parent);

			migrationKeyPartition = null;

			requestMigration = false;

			isMigratingAsServer = false;

			requestMigrationTime = 0;
			migrationTime = 0;
		}
	}
}
