/*
 * Routes DataItem operations to one DataStore per namespace, held in a process-wide singleton.
 * Only put creates a store, named after the item's namespace. The other methods look the store up
 * and return null, false or 0 when that namespace has never been written.
 */
package ch.nix.ert.datastore;

import ch.nix.ert.message.DataItem;

import java.util.Hashtable;

public class DataStoreManager {

    /**
     * Maps each namespace string to its DataStore; entries are never removed.
     */
    private Hashtable dataStores = new Hashtable();
    private static DataStoreManager instance = null;


    private DataStoreManager() {
    }
    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized DataStoreManager getInstance(){
        if ( instance == null ){
            instance = new DataStoreManager();
        }
        return instance;
    }

    public boolean put(DataItem data) {
        String myNamespace = data.getNamespace();

        // The first write to a namespace, e.g. "users", creates DataStore("users"), which passes
        // "users" to the plugin as its database id.
        if (dataStores.get(myNamespace) == null) {
            dataStores.put(myNamespace, new DataStore(myNamespace));
        }

        DataStore currentDataStore = (DataStore) dataStores.get(myNamespace);
        return currentDataStore.putDataItem(data);
    }


    public DataItem get(DataItem data) {
        DataStore currentDataStore = (DataStore) dataStores.get(data.getNamespace());
        // Reading a namespace that was never written does not create a store.
        if (currentDataStore == null){
            return null;
        }
        return currentDataStore.getDataItem(data);
    }

    public boolean delete(DataItem data) {
        DataStore currentDataStore = (DataStore) dataStores.get(data.getNamespace());
        if (currentDataStore == null){
            return false;
        }
        return currentDataStore.deleteDataItem(data);
    }

    public DataItem getNext(DataItem data){
        DataStore currentDataStore = (DataStore) dataStores.get(data.getNamespace());
        if (currentDataStore == null){
            return null;
        }
        return currentDataStore.getNextDataItem(data);
    }

    public DataItem getPrevious(DataItem data){
        DataStore currentDataStore = (DataStore) dataStores.get(data.getNamespace());
        if (currentDataStore == null){
            return null;
        }
        return currentDataStore.getPreviousDataItem(data);
    }

    public int getDbSize(DataItem data){
        DataStore currentDataStore = (DataStore) dataStores.get(data.getNamespace());
        if (currentDataStore == null){
            return 0;
        }
        return currentDataStore.getDbSize();
    }
}
