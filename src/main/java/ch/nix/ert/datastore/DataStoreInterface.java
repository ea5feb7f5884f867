/*
 * Operations a storage backend offers on DataItem records: exact, next and previous lookup,
 * insert, delete, record count and the database id.
 */
package ch.nix.ert.datastore;

import ch.nix.ert.message.DataItem;

public interface DataStoreInterface {

    public DataItem getNextDataItem(DataItem data);

    public DataItem getPreviousDataItem(DataItem data);

    public DataItem getDataItem(DataItem data);

    public boolean putDataItem(DataItem data);

    public boolean deleteDataItem(DataItem data);

    public int getDbSize();

    public String getDatabaseId();

    public void setDatabaseId(String id);

}
