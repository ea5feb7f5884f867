/*
 * Worker service that takes DataItem requests from its ServiceBase queue in an endless loop and
 * performs them on the shared DataStoreManager, choosing the action by the item's operation name.
 * Lookups reply with the found item, or an empty one, addressed back to the request's direct
 * originator. Puts, deletes and size queries also reply through transactionEnd, except putdbnoack,
 * which sends nothing. getInstance attaches the manager, so instances must come from it before
 * run; registerAtDispatcher announces the seven operation names.
 */
package ch.nix.ert.datastore;

import ch.nix.ert.base.ServiceBase;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.Node;

import org.apache.log4j.Logger;

public class DataStoreService extends ServiceBase {

    /**
     * singleton that provides a shared datastore
     * registers at the dispatcher as service using the
     * service names putdb, putdbnoack, getdb, getnextdb, getprevdb,
     * deletedb and getsizedb.
     *
     */


    static Logger                   logger = Logger.getLogger(DataStoreService.class);
    private static DataStoreService instance = null ;
    private DataStoreManager        dataStoreManager;

    private DataStoreService() {

    }

    /**
     * The first call creates the service and wires in the manager singleton; synchronized so only
     * one instance is created.
     */
    public static synchronized DataStoreService getInstance() {
        if (instance == null) {
            instance = new DataStoreService();
            instance.dataStoreManager = DataStoreManager.getInstance();
            logger.info("DataStoreService started");
        }
        return instance;
    }


    public void registerAtDispatcher(){
        registerService("putdb");
        registerService("putdbnoack");
        registerService("getdb");
        registerService("getnextdb");
        registerService("getprevdb");
        registerService("deletedb");
        registerService("getsizedb");
    }

    public void run() {
        Thread.currentThread().setName("ERT.DataStoreService");

        DataItem dataItem = null;
        DataItem response;
        Node     destination;

        while (true) {

            dataItem = getWork();

            String operation = dataItem.getOperation();

            if (operation.equals("getdb")) {
                // The originator is read from the request because the reply is a different object
                // and must be addressed back to the requester.
                destination = dataItem.getDirectOriginator();
                response = dataStoreManager.get(dataItem);
                // A missing namespace or item yields an empty DataItem, so the requester still
                // gets a reply.
                if (response == null){
                    response = new DataItem();
                }
                response.setOperation("getdb");
                response.setDirectDestination(destination);
                transactionEnd(response);
            } else if (operation.equals("getnextdb")) {
                destination = dataItem.getDirectOriginator();
                response = dataStoreManager.getNext(dataItem);
                if (response == null){
                    response = new DataItem();
                }
                response.setOperation("getnextdb");
                response.setDirectDestination(destination);
                transactionEnd(response);
            } else if (operation.equals("getprevdb")) {
                destination = dataItem.getDirectOriginator();
                response = dataStoreManager.getPrevious(dataItem);
                if (response == null){
                    response = new DataItem();
                }
                response.setOperation("getprevdb");
                response.setDirectDestination(destination);
                transactionEnd(response);
            } else if (operation.equals("putdb")) {
                // The reply carries only the boolean result; unlike the lookups, it sets no
                // operation or destination.
                boolean delivered = dataStoreManager.put(dataItem);
                response = new DataItem();
                response.setResult(delivered);
                transactionEnd(response);
            } else if (operation.equals("putdbnoack")) {
                // The result is discarded and no transaction is ended.
                dataStoreManager.put(dataItem);
            } else if (operation.equals("deletedb")) {
                // The request item itself is reused as the reply, so its other fields go back with
                // the result added.
                boolean deleted = dataStoreManager.delete(dataItem);
                dataItem.setResult(deleted);
                transactionEnd(dataItem);
            } else if (operation.equals("getsizedb")) {
                // This reports 0 for a namespace that has no store yet.
                int dbSize = dataStoreManager.getDbSize(dataItem);
                response = new DataItem();
                response.setDbSize(dbSize);
                response.setOperation("getsizedb");
                transactionEnd(response);
            } else {

                // Unknown operations are logged and dropped without a reply.
                logger.warn("DataItem dropped, because no processing was found for: " + dataItem);

            }

        }
    }
}
