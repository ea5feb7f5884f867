/*
 * Runs as a single shared service that registers a set of operation names with a dispatcher and
 * then loops forever, taking one DataItem at a time from its work queue and routing it by
 * operation type. Plain data requests and statistics or join triggers go to the key partition
 * manager. Incoming migration requests go to the migration server, while replies whose type ends
 * in "-end" go to the migration client. The three collaborators are fetched once when the
 * singleton is first created and are reused for every item.
 */
package ch.nix.ert.keypartition;

import ch.nix.ert.base.ServiceBase;
import ch.nix.ert.message.DataItem;

import org.apache.log4j.Logger;

public class KeyPartitionService extends ServiceBase {
  static Logger logger = Logger.getLogger(KeyPartitionService.class);
  /**
   * Stays null until the first getInstance call, which creates and wires the one instance.
   */
  private static KeyPartitionService instance = null;
  private KeyPartitionManager keyPartitionManager;
  private MigrationClient migrationClient;
  private MigrationServer migrationServer;

  private KeyPartitionService() {
    // nothing to do because of singleton
  }

  /*
   * Get instance of KeyPartitionService.
   *
   * @return singleton instance of KeyPartitionService.
   */
  public static synchronized KeyPartitionService getInstance() {
    // The method is synchronized, so only one thread can create the instance and attach the
    // manager, client and server; every later call returns that same object.
    if (null == instance) {
      instance = new KeyPartitionService();
      instance.keyPartitionManager = KeyPartitionManager.getInstance();
      instance.migrationClient = MigrationClient.getInstance();
      instance.migrationServer = MigrationServer.getInstance();
      logger.info("KeyPartitionService started");
    }
    return instance;
  }

  /**
   * Registration at Dispatcher.
   */
  public void registerAtDispatcher() {
    // KeyPartitionManager
    registerService("get");
    registerService("put");
    registerService("delete");
    registerService("updatedbsize");
    registerService("updatestatistic");
    registerService("nodeload");
    registerService("firstnode");
    registerService("join");
    registerService("migrationprobe");
    registerService("migrationstart");
    registerService("migrationend");
    registerService("getmigration");
    registerService("deletemigration");
  }

  /**
   * Main.
   */
  public void run() {
    // Naming the thread lets log output from this loop be told apart from the other service
    // threads.
    Thread.currentThread().setName("ERT.KeyPartitionService");
    DataItem dataItem = null;
    while (true) {
      // Each pass handles one item, and the loop has no exit condition.
      dataItem = getWork(); // get work from the queue
      String operationType = dataItem.getOperationType();
      if (operationType.equals("get")) {
        keyPartitionManager.get(dataItem);
      } else if (operationType.equals("put")) {
        keyPartitionManager.put(dataItem);
      } else if (operationType.equals("delete")) {
        keyPartitionManager.delete(dataItem);
      } else if (operationType.equals("getsizedb-end")) {
        keyPartitionManager.updatedbSize(dataItem.getDbSize());
      } else if (operationType.equals("updatestatistic")) {
        keyPartitionManager.updateStatistic();
      } else if (operationType.equals("firstnode")) {
        keyPartitionManager.isFirstNodeOnNetwork();
      } else if (operationType.equals("join")) {
        keyPartitionManager.joinOnNetwork();
      } else if (operationType.equals("nodeload")) {
        // Answers a load query by computing the local load and returning it through transactionEnd
        // in a new DataItem that carries only that value.
        double nodeload = this.keyPartitionManager.nodeLoad();
        DataItem localDataItem = new DataItem();
        localDataItem.setNodeLoad(nodeload);
        transactionEnd(localDataItem);
      } else if (operationType.equals("nodeload-end")) {
        // One reply type feeds two flows: while this node is joining, the load answer drives the
        // join, and otherwise it is handled as an ordinary load response.
        if (this.keyPartitionManager.isJoining) {
          this.migrationClient.joinOnNetwork(dataItem);
        } else {
          this.migrationClient.nodeLoadResponse(dataItem);
        }
      } else if (operationType.equals("migrationprobe")) {
        this.migrationClient.probeServer();
      } else if (operationType.equals("migrationstart")) {
        this.migrationServer.migrationStart(dataItem);
      } else if (operationType.equals("migrationstart-end")) {
        this.migrationClient.migrationStartResponse(dataItem);
      } else if (operationType.equals("migrationend")) {
        this.migrationServer.migrationEnd(dataItem);
      } else if (operationType.equals("migrationend-end")) {
        this.migrationClient.migrationEndResponse(dataItem);
      } else if (operationType.equals("getmigration")) {
        this.migrationServer.sendMigratedData(dataItem);
      } else if (operationType.equals("getmigration-end")) {
        this.migrationClient.receiveMigratedData(dataItem);
      } else {
        // Any type without a branch here is logged and discarded, so a newly registered operation
        // also needs a matching branch in this chain.
        logger.warn("DataItem dropped, because no processing was found for: " + dataItem);
      }
    }
  }
}
