package ch.nix.ert.keypartition;

import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.InternalKey;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Keeps the KeyPartitions of this node and decides for put, get and delete whether the item is
 * stored here, handed to a migrating client, or routed to the responsible node.
 */
public class KeyPartitionManager {

	static Logger logger = Logger.getLogger(KeyPartitionManager.class);
	private static KeyPartitionManager instance = null;

	private KeyPartitionService service;
	private MigrationClient migrationClient;
	private MigrationServer migrationServer;

	/**
	 * Set by MigrationClient while its join probes are out, so that KeyPartitionService hands the
	 * nodeload answers to the join.
	 */
	boolean isJoining = false;

	private ArrayList keyPartitions = new ArrayList();
	private int dbSize = 0;

	private KeyPartitionManager() {
	}

	/**
	 * Singleton Pattern for obtaining an instance of this class
	 */
	public static synchronized KeyPartitionManager getInstance() {
		if (instance == null) {
			instance = new KeyPartitionManager();
			instance.service = KeyPartitionService.getInstance();
			instance.migrationClient = MigrationClient.getInstance();
			instance.migrationServer = MigrationServer.getInstance();
			logger.info("KeyPartitionManager initialised");
		}
		return instance;
	}

	public synchronized void register(KeyPartition keyPartition) {
		if (!keyPartitions.contains(keyPartition)) {
			keyPartitions.add(keyPartition);
		}
	}

	public synchronized void unregister(KeyPartition keyPartition) {
		keyPartitions.remove(keyPartition);
	}

	/**
	 * @return the kept KeyPartition whose range holds the key, or null.
	 */
	public synchronized KeyPartition responsible(InternalKey key) {
		for (Iterator i = bounded().iterator(); i.hasNext();) {
			KeyPartition keyPartition = (KeyPartition) i.next();
			if (keyPartition.isResponsible(key)) {
				return keyPartition;
			}
		}
		return null;
	}

	/**
	 * @return the KeyPartition with the lowest first KeyGroup, or null.
	 */
	public synchronized KeyPartition getFirst() {
		KeyPartition first = null;
		for (Iterator i = bounded().iterator(); i.hasNext();) {
			KeyPartition keyPartition = (KeyPartition) i.next();
			if (first == null || keyPartition.getFirstKeyGroup().compareTo(first.getFirstKeyGroup()) < 0) {
				first = keyPartition;
			}
		}
		return first;
	}

	/**
	 * @return the KeyPartition with the highest last KeyGroup, or null.
	 */
	public synchronized KeyPartition getLast() {
		KeyPartition last = null;
		for (Iterator i = bounded().iterator(); i.hasNext();) {
			KeyPartition keyPartition = (KeyPartition) i.next();
			if (last == null || keyPartition.getLastKeyGroup().compareTo(last.getLastKeyGroup()) > 0) {
				last = keyPartition;
			}
		}
		return last;
	}

	/**
	 * @return the share of the internal key space held by this node, 1.0 for all of it.
	 */
	public synchronized double nodeLoad() {
		long keys = 0;
		for (Iterator i = bounded().iterator(); i.hasNext();) {
			keys += length((KeyPartition) i.next());
		}
		return (double) keys / (InternalKey.getHigherLimit() - InternalKey.getLowerLimit() + 1);
	}

	public void put(DataItem dataItem) {
		work(dataItem, "putdb");
	}

	public void get(DataItem dataItem) {
		work(dataItem, "getdb");
	}

	public void delete(DataItem dataItem) {
		work(dataItem, "deletedb");
	}

	/**
	 * Continues the transaction of the item just taken by the service: to the migrating client,
	 * to the local store, or to the node that the directory names.
	 */
	private void work(DataItem dataItem, String storeOperation) {
		if (migrationServer.isResponsible(dataItem)) {
			dataItem.setDirectDestination(migrationServer.getCurrentClient());
			dataItem.setRouting("direct");
		} else if (responsible(dataItem.getInternalKey()) != null
				|| migrationClient.isResponsible(dataItem)) {
			dataItem.setOperation(storeOperation);
		} else {
			dataItem.setRouting("routing");
		}
		service.transactionContinue(dataItem);
	}

	/**
	 * The first node owns the whole internal key space.
	 */
	public void isFirstNodeOnNetwork() {
		KeyPartition keyPartition = new KeyPartition();
		keyPartition.register(new KeyGroup(new InternalKey(InternalKey.getLowerLimit())));
		keyPartition.register(new KeyGroup(new InternalKey(InternalKey.getHigherLimit())));
	}

	public void joinOnNetwork() {
		migrationClient.join();
	}

	/**
	 * A migrated KeyPartition becomes one of this node: kept and published.
	 */
	public void add(KeyPartition keyPartition) {
		keyPartition.publish();
	}

	/**
	 * Removes the given range from the kept KeyPartition that holds it.
	 */
	public void substract(KeyPartition keyPartition) {
		KeyPartition holder = responsible(keyPartition.getFirstKeyGroup().getKeyGroupId());
		if (holder != null) {
			holder.subtractKeyPartition(keyPartition);
		}
	}

	/**
	 * @return a DataItem whose first and last internal key bound the range this node gives to a
	 *         client with the given load: the top of the last KeyPartition when up, else the
	 *         bottom of the first.
	 */
	public DataItem calculateMigrationData(double clientLoad, boolean up) {
		double load = nodeLoad();
		KeyPartition keyPartition = up ? getLast() : getFirst();
		InternalKey first = keyPartition.getFirstKeyGroup().getKeyGroupId();
		InternalKey last = keyPartition.getLastKeyGroup().getKeyGroupId();
		long length = length(keyPartition);
		long amount = (long) (length * (load - clientLoad) / (2 * load));
		amount = Math.max(1, Math.min(amount, length - 1));

		DataItem migrationData = new DataItem();
		if (up) {
			migrationData.setFirstInternalKey(last.getNthPreviousInternalKey(amount - 1));
			migrationData.setLastInternalKey(last);
		} else {
			migrationData.setFirstInternalKey(first);
			migrationData.setLastInternalKey(first.getNthSubsequentInternalKey(amount - 1));
		}
		return migrationData;
	}

	/**
	 * Asks the local DataStoreService for the size of the default namespace; the answer comes
	 * back as getsizedb-end.
	 */
	public void updateStatistic() {
		service.transactionBegin(new DataItem("getsizedb"));
	}

	public void updatedbSize(int size) {
		dbSize = size;
	}

	public synchronized String toString() {
		return "KeyPartitions: " + keyPartitions + " Size: " + dbSize;
	}

	private ArrayList bounded() {
		ArrayList bounded = new ArrayList();
		for (Iterator i = keyPartitions.iterator(); i.hasNext();) {
			KeyPartition keyPartition = (KeyPartition) i.next();
			if (keyPartition.getFirstKeyGroup() != null && keyPartition.getLastKeyGroup() != null) {
				bounded.add(keyPartition);
			}
		}
		return bounded;
	}

	private static long length(KeyPartition keyPartition) {
		return keyPartition.getFirstKeyGroup().getKeyGroupId()
				.amountBetween(keyPartition.getLastKeyGroup().getKeyGroupId()) + 1;
	}
}
