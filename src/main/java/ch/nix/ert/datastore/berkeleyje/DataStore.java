/*
 * Stores text values under numeric long keys in a Berkeley DB Java Edition database, one named
 * database per instance, inside an environment directory under the user's home. Each data method
 * opens the database lazily when its handle is null, so setDatabaseId must be called before the
 * first such call. Values are written as UTF-8 bytes and decoded back into DataItem objects that
 * carry the value, the key and the database id as namespace. Range reads walk a cursor and chain
 * further items onto the first one. Puts and deletes share a counter that forces a periodic
 * environment sync, and closeDatabase syncs once more before closing.
 */
package ch.nix.ert.datastore.berkeleyje;

import ch.nix.ert.datastore.DataStoreInterface;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.UserKey;

import com.sleepycat.bind.EntryBinding;
import com.sleepycat.bind.tuple.TupleBinding;
import com.sleepycat.je.Cursor;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * This is a DataStore Backend for ErT that uses Berkeley Java Edition for
 * storage
 * 
 * Change requestsync to sync to disk via RAM less often
 */
public class DataStore implements DataStoreInterface {
  static Logger logger = Logger.getLogger(DataStore.class);

  /**
   * Used both as the name of the database inside the environment and as the namespace stamped on
   * every returned item.
   */
  private String databaseId;

  private int syncCounter = 0;

  /**
   * All instances share this environment directory; openDatabase creates it if missing.
   */
  private String databasePath = System.getProperty("user.home") + "/ert/db";
  
  /**
   * Because sync() tests with a strict greater-than, the first flush comes on the 52nd write and
   * then every 51 writes.
   */
  private int requestsSync = 50;

  Environment myDbEnvironment = null;

  Database myDatabase = null;

  EntryBinding myKeyBinding;

  public void openDatabase() {
    try {
      // Open the environment. Create it if it does not already exist.
      EnvironmentConfig envConfig = new EnvironmentConfig();
      envConfig.setAllowCreate(true);
      // The environment constructor expects the directory to exist, so it is created first.
      new File(databasePath).mkdirs();
      myDbEnvironment = new Environment(new File(databasePath), envConfig);

      // Open the database. Create it if it does not already exist.
      DatabaseConfig dbConfig = new DatabaseConfig();
      dbConfig.setAllowCreate(true);
      // Without duplicates each key holds at most one record, so a put on an existing key replaces
      // its value.
      dbConfig.setSortedDuplicates(false);
      myDatabase = myDbEnvironment.openDatabase(null,// txn handle
          getDatabaseId(), // Database name
          dbConfig);

      /*
       * Instantiate the key binding. The binding key stores an Long.
       */
      myKeyBinding = TupleBinding
          .getPrimitiveBinding(java.lang.Long.class);

      logger.info("Berkeley Database opened");

    } catch (DatabaseException dbe) {
      // On failure myDatabase stays null, and an environment already opened is closed again, so
      // the next call starts anew.
      logger.error("Error opening DB: " + dbe);
      closeDatabase();
      myDbEnvironment = null;
    }
  }

  public void closeDatabase() {
    // Close the database and the environment
    try {
      if (myDatabase != null) {
        myDatabase.close();
      }
      if (myDbEnvironment != null) {
        // Flushes writes made since the last counter-driven sync before the environment is closed.
        myDbEnvironment.sync();
        myDbEnvironment.close();
      }
      logger.info("Berkeley Database closed");

    } catch (DatabaseException dbe) {
      logger.error("Error closing DB: " + dbe);
    }

  }

  /**
   * Releases the database and environment if the object is collected without an explicit close.
   */
  protected void finalize() throws Throwable {
    try {
      closeDatabase();
    } finally {
      super.finalize();
    }
  }

  /**
   * Returns the record with the smallest key strictly above the requested one, with up to
   * cursorSize minus one following records attached. Example with keys 5, 10, 15, 20: request 10
   * with size 3 lands on 10, steps to 15, then attaches 20; the third step finds nothing. Returns
   * null when no higher key exists or on any error.
   */
  public DataItem getNextDataItem(DataItem data) {

    int amount = data.getCursorSize();
    UserKey key = data.getUserKey();
    

    if (myDatabase == null) {
      // If opening fails the handle stays null; the resulting exception is caught below and null
      // is returned.
      openDatabase();
    }

    Cursor cursor = null;
    try {

      cursor = myDatabase.openCursor(null, null);

      DatabaseEntry theKey = new DatabaseEntry();
      DatabaseEntry theData = new DatabaseEntry();

      myKeyBinding.objectToEntry(new Long(key.getId()), theKey);

      // Positions the cursor on the first key at or above the requested one.
      if (cursor.getSearchKeyRange(theKey, theData, LockMode.DEFAULT) == OperationStatus.SUCCESS) {
        DataItem retrievedData = new DataItem();
        retrievedData.setData(new String(theData.getData(), "UTF-8"));

        UserKey retrievedKey = new UserKey(
            ((Long) (myKeyBinding.entryToObject(theKey))).longValue());
        retrievedData.setNamespace(getDatabaseId());
        retrievedData.setUserKey(retrievedKey);

        // the requested key itself is excluded, move on to the following one
        if (key.equals(retrievedKey) == true) {
          OperationStatus retVal = cursor.getNext(theKey, theData,
              LockMode.DEFAULT);
          if (retVal != OperationStatus.SUCCESS) {
            cursor.close();
            return null;
          }
          retrievedData.setData(new String(theData.getData(), "UTF-8"));

          retrievedKey = new UserKey(
              ((Long) (myKeyBinding.entryToObject(theKey))).longValue());
          retrievedData.setNamespace(getDatabaseId());
          retrievedData.setUserKey(retrievedKey);
        }

        // A size of 0 or 1 skips the loop and yields just the first record; a failed step adds
        // nothing, so fewer items than requested can come back.
        for (int i = 1; i < amount; i++) {
          OperationStatus retVal = cursor.getNext(theKey, theData,
              LockMode.DEFAULT);
          if (retVal == OperationStatus.SUCCESS) {
            DataItem moreRetrievedData = new DataItem();
            moreRetrievedData.setData(new String(theData.getData(), "UTF-8"));

            UserKey moreRetrievedKey = new UserKey(
                ((Long) (myKeyBinding.entryToObject(theKey))).longValue());
            moreRetrievedData.setNamespace(getDatabaseId());
            moreRetrievedData.setUserKey(moreRetrievedKey);

            retrievedData.addDataItems(moreRetrievedData);

          }

        }
        // The cursor is closed on every return path so it holds no locks.
        cursor.close();
        return retrievedData;

      } else {
        cursor.close();
        return null;
      }

    } catch (Exception e) {
      logger.error("Get: Error hapened: " + e);
      closeCursor(cursor);
      return null;
    }

  }

  /**
   * Mirror of getNextDataItem walking downwards: returns the nearest record below the requested
   * key plus up to cursorSize minus one earlier ones. Example with keys 5, 10, 15: request 12 with
   * size 2 lands on 15, steps back to 10 and attaches 5; request 20 starts from 15 via getLast;
   * request 3 lands on 5, finds nothing before it and returns null.
   */
  public DataItem getPreviousDataItem(DataItem data) {
    int amount = data.getCursorSize();
    UserKey key = data.getUserKey();

    if (myDatabase == null) {
      openDatabase();
    }

    Cursor cursor = null;
    try {

      cursor = myDatabase.openCursor(null, null);

      DatabaseEntry theKey = new DatabaseEntry();
      DatabaseEntry theData = new DatabaseEntry();

      myKeyBinding.objectToEntry(new Long(key.getId()), theKey);

      OperationStatus status = OperationStatus.SUCCESS;

      // no key at or above the requested one: start from the last entry
      if (cursor.getSearchKeyRange(theKey, theData, LockMode.DEFAULT) != OperationStatus.SUCCESS) {
        status = cursor.getLast(theKey, theData, LockMode.DEFAULT);
      } else {
        // The found key is at or above the requested one, so the record before it is the nearest
        // one below.
        status = cursor.getPrev(theKey, theData, LockMode.DEFAULT);
      }

      if (status == OperationStatus.SUCCESS) {
        DataItem retrievedData = new DataItem();
        retrievedData.setData(new String(theData.getData(), "UTF-8"));

        UserKey retrievedKey = new UserKey(
            ((Long) (myKeyBinding.entryToObject(theKey))).longValue());
        retrievedData.setNamespace(getDatabaseId());
        retrievedData.setUserKey(retrievedKey);

        if (key.equals(retrievedKey) == true) {
          OperationStatus retVal = cursor.getPrev(theKey, theData,
              LockMode.DEFAULT);
          if (retVal != OperationStatus.SUCCESS) {
            cursor.close();
            return null;
          }
          retrievedData.setData(new String(theData.getData(), "UTF-8"));

          retrievedKey = new UserKey(
              ((Long) (myKeyBinding.entryToObject(theKey))).longValue());
          retrievedData.setNamespace(getDatabaseId());
          retrievedData.setUserKey(retrievedKey);
        }

        for (int i = 1; i < (amount); i++) {
          OperationStatus retVal = cursor.getPrev(theKey, theData,
              LockMode.DEFAULT);
          if (retVal == OperationStatus.SUCCESS) {
            DataItem moreRetrievedData = new DataItem();
            moreRetrievedData.setData(new String(theData.getData(), "UTF-8"));

            UserKey moreRetrievedKey = new UserKey(
                ((Long) (myKeyBinding.entryToObject(theKey))).longValue());
            moreRetrievedData.setNamespace(getDatabaseId());
            moreRetrievedData.setUserKey(moreRetrievedKey);

            retrievedData.addDataItems(moreRetrievedData);

          }

        }

        cursor.close();
        return retrievedData;

      } else {
        cursor.close();
        return null;
      }

    } catch (Exception e) {
      logger.error("Get: Error hapened: " + e);
      closeCursor(cursor);
      return null;
    }
  }

  /**
   * Exact lookup by key; returns null when the key is absent, the database could not be opened, or
   * decoding fails.
   */
  public DataItem getDataItem(DataItem data) {
    long key = data.getUserKey().getId();

    if (myDatabase == null) {
      openDatabase();
    }

    try {

      DatabaseEntry theKey = new DatabaseEntry();
      DatabaseEntry theData = new DatabaseEntry();

      // Convert the key into its database entry
      myKeyBinding.objectToEntry(new Long(key), theKey);

      if (myDatabase.get(null, theKey, theData, LockMode.DEFAULT) == OperationStatus.SUCCESS) {

        DataItem retrievedData = new DataItem();
        retrievedData.setData(new String(theData.getData(), "UTF-8"));
        retrievedData.setNamespace(getDatabaseId());
        // The key is rebuilt from the requested id since an exact get returns the same key.
        retrievedData.setUserKey(new UserKey(key));

        return retrievedData;

      }else {
        return null;
        }

    } catch (Exception e) {
      logger.error("Get: Error hapened: " + e);
      return null;
    }

  }

  /**
   * Writes the value as UTF-8 bytes under the item's key, overwriting any previous value; returns
   * false on a non-success status or any exception.
   */
  public boolean putDataItem(DataItem data) {

    long key = data.getUserKey().getId();

    if (myDatabase == null) {
      openDatabase();
    }

    try {

      DatabaseEntry theKey = new DatabaseEntry();
      DatabaseEntry theData = new DatabaseEntry(data.getData().getBytes("UTF-8"));

      // Convert the key into its database entry
      myKeyBinding.objectToEntry(new Long(key), theKey);

      OperationStatus outcome = myDatabase.put(null, // txn handle
          theKey, theData);

      // Runs before the status check, so every put reaching this line advances the sync counter;
      // an exception here is caught below and yields false after the put has already run.
      sync();

      if (outcome == OperationStatus.SUCCESS) {
        return true;
      } else {
        logger.error("Put: Error hapened: " + outcome);
        return false;
      }

    } catch (Exception e) {
      logger.error("Put: Error hapened: " + e);
      return false;
    }
  }

  /**
   * Removes the record for the item's key; returns false when the key is absent or an error
   * occurs.
   */
  public boolean deleteDataItem(DataItem data) {
    long key = data.getUserKey().getId();

    if (myDatabase == null) {
      openDatabase();
    }

    try {

      DatabaseEntry theKey = new DatabaseEntry();

      myKeyBinding.objectToEntry(new Long(key), theKey);

      OperationStatus outcome = myDatabase.delete(null, theKey);

      // Deletes advance the same sync counter as puts.
      sync();

      if (outcome == OperationStatus.SUCCESS) {
        return true;
      } else {
        return false;
      }

    } catch (Exception e) {
      logger.error("Delete: Error hapened: " + e);
      return false;
    }

  }

  /**
   * The count is a long narrowed to int by the cast.
   */
  public int getDbSize() {
    if (myDatabase == null) {
      openDatabase();
    }

    // The number of entries in this database; -1 on any error.
    try {
      return (int) myDatabase.count();
    } catch (Exception e) {
      logger.error("Size: Error hapened: " + e);
      return -1;
    }
  }

  // closes a cursor left open by an error, so that it holds no locks
  private void closeCursor(Cursor cursor) {
    try {
      if (cursor != null) {
        cursor.close();
      }
    } catch (DatabaseException dbe) {
      logger.error("Error closing cursor: " + dbe);
    }
  }

  // flushes the environment to disk once every requestsSync write operations
  private void sync() throws DatabaseException {
    // Example: the counter goes 0 to 51 over the first 51 calls; on call 52 it is above 50, so the
    // environment syncs, resets to 0 and is then incremented to 1.
    if (syncCounter > requestsSync) {
      myDbEnvironment.sync();
      syncCounter = 0;
    }
    syncCounter++;
  }

  public String getDatabaseId() {
    return databaseId;
  }

  /**
   * Must be set before the first data call, since openDatabase reads it as the database name.
   */
  public void setDatabaseId(String id) {
    this.databaseId = id;
  }

}
