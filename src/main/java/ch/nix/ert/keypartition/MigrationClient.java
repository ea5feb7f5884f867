package ch.nix.ert.keypartition;

import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.InternalKey;
import ch.nix.ert.message.Node;
import ch.nix.ert.message.UserKey;

import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * The MigrationClient is the client of the two major sub-components that are responsible for
 * the migration of data items.
 * 
 * It probes other nodes for their load and, when a node with a higher load has been found, it
 * initiates a migration of a KeyPartition from that node to this node.
 * 
 * @see KeyPartitionManager
 * @see MigrationServer
 */
public class MigrationClient {

	static Logger logger = Logger.getLogger(MigrationClient.class);

	// Basic Variables
	private static MigrationClient instance = null;

	private KeyPartitionService service;

	private KeyPartitionManager keyPartitionManager;

	private MigrationServer migrationServer = null;

	// the basic migration variables to manage the migration requirements
	private boolean isMigratingAsClient = false; // client migrating is the

	// node running this client

	private Node migrationNode; // the node neighbour involved in the
	// migration

	private KeyPartition migrationKeyPartition;

	private boolean joinExecuted = false;

	private int joinOnNetworkCount = 10;// a joining probe will be sent 10 times.
	// Then a migration will be starting.

	private Node highestLoadNode = new Node();

	private double highestLoad = 0.0;

	private long migrationTime = 0;

	private long migrationTimeout = 60000L; // 1 Minute

	/**
	 * Default Constructor
	 */
	private MigrationClient() {

	}

	/**
	 * Singleton Pattern for obtaining an instance of this class
	 */
	public static synchronized MigrationClient getInstance() {
		if (instance == null) {
			instance = new MigrationClient();
			instance.service = KeyPartitionService.getInstance();
			instance.keyPartitionManager = KeyPartitionManager.getInstance();
			instance.migrationServer = MigrationServer.getInstance();

			logger.info("MigrationClient initialised");
		}

		return instance;
	}

	/**
	 * Method returns if this Client identifies itself as migrating.
	 */
	public boolean isMigrating() {
		// This query can cancel a stale migration as a side effect.
		migrationTimeout();
		return isMigratingAsClient;
	}

	/**
	 * Method joins to the network with an initial key partition. It will randomly connect to a
	 * server location in the ring and will call keep asking for server positions in parallel. After
	 * a short time out it will collects what servers replied a positive load and will query
	 * migration with this server.
	 */
	public void join() {

		// The continuous probe every 20000 ms is scheduled only once, even when probeServer calls
		// join again.
		if (joinExecuted == false) {
			// schedule a continuous migration probe with a delay of 20000
			DataItem migrationProbe = new DataItem();
			migrationProbe.setOperation("migrationprobe");

			DataItem callBackItem = new DataItem();
			callBackItem.setOperation("callcontinous");
			callBackItem.setDelay(20000);
			callBackItem.setNested(migrationProbe);

			service.transactionBegin(callBackItem);

			joinExecuted = true;

		}

		// With null, no load is recorded, but the first random probe is sent.
		joinOnNetwork(null);
	}

	/**
	 * This method is a callback method of the join method. It will get different
	 * dataItems to calculate the highest migration capacity of a server at a certain position.
	 * After a number of invocation of this method, which will react to the join item, it will go
	 * into migration mode
	 * 
	 * @param dataItem
	 */
	public void joinOnNetwork(DataItem dataItem) {

		logger.info("Client: Probe a random Server for Joining Response: " + dataItem);

		if (dataItem != null) {

			// highestLoadNode keeps its default Node until some response reports a load above 0.0.
			if (dataItem.getNodeLoad() > highestLoad) {
				highestLoadNode = dataItem.getDirectOriginator();
				highestLoad = dataItem.getNodeLoad();
			}
		}

		// While the count is positive, each call sends one probe and counts down. Once it reaches
		// 0, every call initiates a migration towards the highest load seen so far, this reply's
		// included.
		if (joinOnNetworkCount > 0) {
			keyPartitionManager.isJoining = true;
		} else {
			keyPartitionManager.isJoining = false;
			initiateMigration(highestLoadNode);
		}

		if (joinOnNetworkCount > 0) {
			// Probe a random Server for Joining.
			DataItem sendData = new DataItem("nodeload");
			sendData.setRouting("routing");
			sendData.setInternalKey(InternalKey.getRandom());

			service.transactionBegin(sendData);

			logger.info("Probe a random Server for Joining: " + sendData);

			joinOnNetworkCount--;
		}
	}

	/**
	 * Method sends probe to the neighbour servers to test their server capacity to accept new load.
	 */
	public void probeServer() {

		logger.info("Client: Send Probe to Servers. My current KeyPartitions: " + keyPartitionManager);

		KeyPartition firstKeyPartition = keyPartitionManager.getFirst();
		KeyPartition lastKeyPartition = keyPartitionManager.getLast();

		if (firstKeyPartition != null) {
			InternalKey downlink = firstKeyPartition.getFirstKeyGroup()
				.getKeyGroupId()
				.getPreviousInternalKey();

			// Only probe the neighbouring key if another node owns it. A key that is locally owned
			// needs no probe.
			if (keyPartitionManager.responsible(downlink) == null) {

				DataItem sendDataDownlink = new DataItem("nodeload");
				sendDataDownlink.setRouting("routing");
				sendDataDownlink.setInternalKey(downlink);

				logger.info("Client: Probe Server: " + sendDataDownlink);
				service.transactionBegin(sendDataDownlink);
			}
		}

		if (lastKeyPartition != null) {
			InternalKey uplink = lastKeyPartition.getLastKeyGroup()
				.getKeyGroupId()
				.getSubsequentInternalKey();

			if (keyPartitionManager.responsible(uplink) == null) {

				DataItem sendDataUpLink = new DataItem("nodeload");
				sendDataUpLink.setRouting("routing");
				sendDataUpLink.setInternalKey(uplink);

				logger.info("Client: Probe Server: " + sendDataUpLink);
				service.transactionBegin(sendDataUpLink);
			}
		}

		// With no partitions left, a fresh round of 10 join probes starts, compared against a
		// reset highest load and node.
		if (firstKeyPartition == null && lastKeyPartition == null) {
			// in this case, probably this system has currently no KeyPartition any more, so join again
			joinOnNetworkCount = 10;
			highestLoad = 0.0;
			highestLoadNode = new Node();

			join();
		}

	}

	/**
	 * After a probe to another server has been sent, then this server sends a nodeload response to
	 * this client.
	 * 
	 * @param dataItem
	 */
	public void nodeLoadResponse(DataItem dataItem) {
		logger.info("Client: Probe Server Response: " + dataItem);

		if (!isMigrating()) {
			double localLoad = keyPartitionManager.nodeLoad();
			// The other node must exceed the local load by more than 0.02. Example: local 0.30 and
			// remote 0.33 migrates, but remote 0.31 does not. A node with no load always migrates.
			if (localLoad + 0.02 < dataItem.getNodeLoad() || localLoad == 0.0) {
				// the other node has clearly more load than this node (or this node has none)
				initiateMigration(dataItem.getDirectOriginator());
			}
		}
	}

	/**
	 * This method sends a migration-start item with the current load of this server to the
	 * newMigrationNode, unless this node is already migrating as a server.
	 * 
	 * @param newMigrationNode
	 */
	public void initiateMigration(Node newMigrationNode) {

		// don't initiate a migration due to migration-start, when this node is also request to do a
		// migration!
		if (!migrationServer.isMigrating()) {

			this.migrationNode = newMigrationNode;

			DataItem sendData = new DataItem("migrationstart");
			// The migration node is remembered here. All later getmigration and migrationend items
			// go directly to it.
			sendData.setDirectDestination(migrationNode);

			KeyPartition firstKeyPartition = keyPartitionManager.getFirst();
			// A node without partitions sends migration-start without an internal key.
			if (firstKeyPartition != null) {
				sendData.setInternalKey(firstKeyPartition.getFirstKeyGroup()
					.getKeyGroupId());
			}

			sendData.setRouting("direct");

			// The local load goes with the request so the receiving server can compare it.
			sendData.setNodeLoad(keyPartitionManager.nodeLoad());

			logger.info("Client: Migration-Request Initiated: " + sendData);
			service.transactionBegin(sendData);
		}
	}

	/**
	 * This method handles the migration start response from a server. It extracts the first and
	 * last key from this response and initiate the retrieval of the first data item in the
	 * KeyPartition of the server. This data item is necessary to 'click' the keypartition dbItter
	 * to get the next item within the response.
	 * 
	 * @param dataItem
	 */
	public void migrationStartResponse(DataItem dataItem) {
		// migrationTimeout() also clears a stale migration before a new start is accepted.
		if (!isMigratingAsClient && !migrationTimeout()) {
			logger.info("Client: Migration Start Response: " + dataItem);

			isMigratingAsClient = true;
			// The timeout runs from here, so a start whose first item never arrives is cancelled too
			migrationTime = Calendar.getInstance().getTimeInMillis();
			migrationKeyPartition = new KeyPartition();

			// The migrating partition spans the first and last key groups named by the server.
			// isResponsible checks incoming items against this range.
			migrationKeyPartition.add(new KeyGroup(dataItem.getFirstInternalKey()));
			migrationKeyPartition.add(new KeyGroup(dataItem.getLastInternalKey()));

			DataItem getData = new DataItem("getmigration");
			// The first request starts from the user key following the last user key of the last
			// internal key.
			getData.setUserKey(dataItem.getLastInternalKey().getLastUserKey().getSubsequentUserKey());
			getData.setRouting("direct");
			getData.setDirectDestination(migrationNode);

			service.transactionBegin(getData);
		}
	}

	/**
	 * This method will return if this operation is in a migration timeout. When a migration has
	 * been registered, then a KeyPartition is created and the client cant migrate again, until the
	 * current migration has finished.
	 * 
	 * This method will cancel a migration, when no new data item has arrived within the migration
	 * timeout.
	 * 
	 * @return true if the running migration has been canceled
	 */
	private boolean migrationTimeout() {

		long currentTime = Calendar.getInstance().getTimeInMillis();

		// The timer runs only while migrationTime is non-zero: from migration-start, renewed by
		// each migrated item. Example: with the last item at 100000 ms, the migration is cancelled
		// by the first check after 160000 ms.
		if (currentTime > migrationTime + migrationTimeout && migrationTime != 0) {
			logger.warn("Client: Migration has been canceled, because of an time-out during transfering of DataItems");
			isMigratingAsClient = false;
			migrationKeyPartition = null;
			migrationTime = 0;

			return true;
		}

		return false;
	}

	/**
	 * The method receiveMigratedData processes migrated data items. A migrated data item that
	 * belongs to the migrating KeyPartition is stored locally and the next item is requested from
	 * the migration server. When an item outside of the migrating KeyPartition arrives, the
	 * migration has ended and a migration-end item is sent to the migration server.
	 * 
	 * @param dataItem
	 */
	public void receiveMigratedData(DataItem dataItem) {

		if (isMigratingAsClient) {

			// Every arriving item refreshes the timeout, including the item that ends the
			// migration.
			migrationTime = Calendar.getInstance().getTimeInMillis();

			if (migrationKeyPartition.isResponsible(dataItem)) {

				UserKey currentUserKey = dataItem.getUserKey();
				// The item is stored locally without acknowledgement before the next item is
				// requested.
				dataItem.setOperation("putdbnoack");
				service.transactionBegin(dataItem);

				// perform a new item get operation!
				DataItem getData = new DataItem("getmigration");
				// Passing the key of the item just stored lets the server continue from it.
				getData.setUserKey(currentUserKey);
				getData.setDirectDestination(migrationNode);
				getData.setRouting("direct");
				service.transactionBegin(getData);

			} else {
				// migration reached end. Send end-operation to migration server.
				logger.info("Client: Migration finished");

				DataItem sendData = new DataItem("migrationend");
				sendData.setDirectDestination(migrationNode);
				sendData.setRouting("direct");

				service.transactionBegin(sendData);
			}
		}
	}

	public boolean isResponsible(DataItem dataItem) {
		// False whenever no migration is in progress.
		if (migrationKeyPartition == null) {
			return false;

		} else {
			return migrationKeyPartition.isResponsible(dataItem);
		}
	}

	/**
	 * During the migration between the migration client and migration server KeyPartitions an
	 * dataItem with the operation set to migrationend will end the this client migration with
	 * setting a set of variables to their initial value.
	 * 
	 * @param dataItem
	 */
	public void migrationEndResponse(DataItem dataItem) {

		if (isMigratingAsClient) {

			logger.info("Client: Migration End Response: " + dataItem);

			// The migrated range becomes a regular local partition only once the server confirms
			// the end.
			keyPartitionManager.add(migrationKeyPartition);

			migrationKeyPartition = null;
			migrationNode = null;
			isMigratingAsClient = false;

			// reset migrationTime to ensure that we don't close a new migration accidently
			migrationTime = 0;
		}
	}

}
