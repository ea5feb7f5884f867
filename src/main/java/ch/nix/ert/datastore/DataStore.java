/*
 * Proxy that loads a storage plugin by reflection and forwards storage calls to it. The
 * constructor builds the plugin class name from the static plugin field, instantiates that class
 * and passes it the instance id. Every other method except setDatabaseId delegates to it. If
 * loading fails, the stack trace is printed and delegate stays null, so later calls throw
 * NullPointerException.
 */
package ch.nix.ert.datastore;

import ch.nix.ert.message.DataItem;

public class DataStore implements DataStoreInterface{

    private static String plugin = "berkeleyje";
    private DataStoreInterface delegate = null;

    /* proxy for active plugin */

    public DataStore(String instanceId){
        try {
            // With the current plugin value this resolves to
            // ch.nix.ert.datastore.berkeleyje.DataStore, which needs an accessible no-argument
            // constructor.
            delegate = (DataStoreInterface)Class.forName("ch.nix.ert.datastore." + plugin + ".DataStore").newInstance();
            delegate.setDatabaseId(instanceId);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public DataItem getDataItem(DataItem data) {
        return delegate.getDataItem(data);
    }

    public boolean putDataItem(DataItem data) {
        return delegate.putDataItem(data);
    }

    public boolean deleteDataItem(DataItem data) {
        return delegate.deleteDataItem(data);
    }

    public int getDbSize(){
        return delegate.getDbSize();
    }

    public String getDatabaseId(){
        return delegate.getDatabaseId();
    }

    /**
     * Does nothing: the id reaches the delegate only through the constructor.
     */
    public void setDatabaseId(String id) {

    }

    public DataItem getNextDataItem(DataItem data){
        return delegate.getNextDataItem(data);
    }

    public DataItem getPreviousDataItem(DataItem data){
        return delegate.getPreviousDataItem(data);
    }

}
