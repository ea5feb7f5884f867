/*
 * Exercises DataStore through DataItem values that carry a UserKey. Items are stored with
 * putDataItem, and then a fresh DataItem holding only a key is passed to the get, next, previous
 * or delete call; the answer is always read from the returned DataItem, never from the query
 * object. The cursor tests put keys out of order and expect getNextDataItem to return the nearest
 * key strictly above the query and getPreviousDataItem the nearest strictly below, with keys
 * compared as numbers. Each test builds its own store and items inside the method and shares no
 * fields with the other tests.
 */
package ch.nix.ert.test;

import ch.nix.ert.datastore.DataStore;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.UserKey;

import java.util.ArrayList;

import junit.framework.Assert;
import junit.framework.TestCase;

public class DataStoreTest extends TestCase {

  public void testPutGetDeleteDataItem() {
	  // The store is opened under the name junit.test, which testGetDatabaseId also uses; the
	  // cursor tests each pass a different name.
	  DataStore myDataStore = new DataStore("junit.test");
	  	
	  DataItem myData;
	  myData = new DataItem();
	  myData.setData("jUnit DATA");
	  myData.setUserKey(new UserKey(1));
	  
	  myDataStore.putDataItem(myData);

	  // The query item carries only key 1 and no data, so whatever data comes back must have come
	  // from the store.
	  DataItem retrievedDataItem = new DataItem();
	  retrievedDataItem.setUserKey(new UserKey(1));
	  retrievedDataItem = myDataStore.getDataItem(retrievedDataItem);
	  String myString = retrievedDataItem.getData();		

	  // If getDataItem had returned null, the getData call on the line above would already have
	  // thrown a NullPointerException, which JUnit reports as an error rather than as this
	  // failure.
	  if (!myString.equals("jUnit DATA"))
	    Assert.fail("get: key not found! ");
	  
	  // The item returned by the get is used as the delete query, and the same object is used
	  // again for the lookup that follows.
	  myDataStore.deleteDataItem(retrievedDataItem);

	  retrievedDataItem = myDataStore.getDataItem(retrievedDataItem);	  
	  // After the delete the test expects the lookup to return null, not an item with empty data.
	  if (retrievedDataItem != null)
	    Assert.fail("delete: key should be deleted, is not: " + retrievedDataItem.getData());

  }
  
  /**
   * Keys 1, 3, 7, 9, 2 and 99 are put in that order, so the store must sort them itself; sorted,
   * they run 1, 2, 3, 7, 9, 99.
   */
  public void testCursorGetNext() {
	  DataStore myDataStore = new DataStore("junit.test.cursor");
	  	
	  DataItem myData;
	  myData = new DataItem();
	  myData.setData("jUnit DATA 1");
	  myData.setUserKey(new UserKey(1));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 3");
	  myData.setUserKey(new UserKey(3));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 7");
	  myData.setUserKey(new UserKey(7));
	  
	  myDataStore.putDataItem(myData);
	  
	  myData = new DataItem();
	  myData.setData("jUnit DATA 9");
	  myData.setUserKey(new UserKey(9));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 2");
	  myData.setUserKey(new UserKey(2));
	  
	  myDataStore.putDataItem(myData);
	  
	  myData = new DataItem();
	  myData.setData("jUnit DATA 99");
	  myData.setUserKey(new UserKey(99));

	  myDataStore.putDataItem(myData);
	  
  	  DataItem retrievedDataItem = new DataItem();
	  
  	  // Key 6 is not stored, so getNextDataItem cannot match exactly and must move on to the
  	  // nearest larger key, 7.
  	  retrievedDataItem.setUserKey(new UserKey(6));
	  retrievedDataItem = myDataStore.getNextDataItem(retrievedDataItem);
	  String myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 7"))
	    Assert.fail("get: key not found! ");

	  retrievedDataItem = new DataItem();

	  // Key 7 is stored; under the strictly-above rule that the other tests check, the next key is
	  // 9. This result is only printed, not asserted.
	  retrievedDataItem.setUserKey(new UserKey(7));
	  retrievedDataItem = myDataStore.getNextDataItem(retrievedDataItem);
	  myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);

	  retrievedDataItem = new DataItem();

	  // Nothing is stored between 9 and 99, so a query at 50 must jump the whole gap to 99.
	  retrievedDataItem.setUserKey(new UserKey(50));
	  retrievedDataItem = myDataStore.getNextDataItem(retrievedDataItem);
	  myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 99"))
	    Assert.fail("get: key not found! ");

  }
  
  /**
   * Uses the same six keys as testCursorGetNext, but in a separate store, and asks for several
   * items in one call.
   */
  public void testCursorMultipleGetNext() {
	  DataStore myDataStore = new DataStore("junit.test.cursor2");
	  	
	  DataItem myData;
	  myData = new DataItem();
	  myData.setData("jUnit DATA 1");
	  myData.setUserKey(new UserKey(1));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 3");
	  myData.setUserKey(new UserKey(3));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 7");
	  myData.setUserKey(new UserKey(7));
	  
	  myDataStore.putDataItem(myData);
	  
	  myData = new DataItem();
	  myData.setData("jUnit DATA 9");
	  myData.setUserKey(new UserKey(9));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 2");
	  myData.setUserKey(new UserKey(2));
	  
	  myDataStore.putDataItem(myData);
	  
	  myData = new DataItem();
	  myData.setData("jUnit DATA 99");
	  myData.setUserKey(new UserKey(99));

	  myDataStore.putDataItem(myData);
	  
  	  DataItem retrievedDataItem = new DataItem();
	  
  	  retrievedDataItem.setUserKey(new UserKey(6));
  	  // A cursor size of 3 yields three items: the first is the returned DataItem itself and the
  	  // next two are in its getDataItems list. From key 6 that gives 7, then 9 and 99 at indexes 0
  	  // and 1.
  	  retrievedDataItem.setCursorSize(3);
	  retrievedDataItem = myDataStore.getNextDataItem(retrievedDataItem);
	  String myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 7"))
	    Assert.fail("get: key not found! ");

	  // The list is a raw ArrayList, so each element is cast to DataItem. It must hold at least
	  // two entries, in ascending key order.
	  ArrayList nextElements = retrievedDataItem.getDataItems();
	  DataItem nextElement;
	  nextElement = (DataItem) nextElements.get(0);
	  if (!nextElement.getData().equals("jUnit DATA 9"))
		  Assert.fail("get: 2 key not found! ");

	  nextElement = (DataItem) nextElements.get(1);
	  if (!nextElement.getData().equals("jUnit DATA 99"))
		  Assert.fail("get: 3 key not found! ");

  }

  /**
   * Keys 1, 20 and 4 sort as 1, 20, 4 when compared as decimal text and as 1, 4, 20 when compared
   * as numbers. The asserts below expect the numeric order.
   */
  public void testCheckLongOrder() {
	  
	  System.out.println("CheckLongOrder start");
	  DataStore myDataStore = new DataStore("junit.test.cursor3");
	  	
	  DataItem myData;
	  myData = new DataItem();
	  myData.setData("jUnit DATA 1");
	  myData.setUserKey(new UserKey(1));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 20");
	  myData.setUserKey(new UserKey(20));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 4");
	  myData.setUserKey(new UserKey(4));
	  
	  myDataStore.putDataItem(myData);

  	  DataItem retrievedDataItem = new DataItem();
	  
  	  // Key 0 is below every stored key, so the walk starts at the smallest one, 1.
  	  retrievedDataItem.setUserKey(new UserKey(0));
	  retrievedDataItem = myDataStore.getNextDataItem(retrievedDataItem);
	  String myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 1"))
	    Assert.fail("get: key not found! ");

	  retrievedDataItem = new DataItem();

	  // From 1 the next key must be 4; under text ordering it would be 20.
	  retrievedDataItem.setUserKey(new UserKey(1));
	  retrievedDataItem = myDataStore.getNextDataItem(retrievedDataItem);
	  myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 4"))
	    Assert.fail("get: key not found! ");

	  retrievedDataItem = new DataItem();

	  // From 4 the next key must be 20; under text ordering 4 would be the last key and nothing
	  // would follow it.
	  retrievedDataItem.setUserKey(new UserKey(4));
	  retrievedDataItem = myDataStore.getNextDataItem(retrievedDataItem);
	  myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 20"))
	    Assert.fail("get: key not found! ");

  }

  /**
   * Mirrors testCheckLongOrder with getPreviousDataItem: walking down from 60, the expected order
   * is 20, 4, 1.
   */
  public void testCheckLongOrderDownwards() {
	  
	  System.out.println("CheckLongOrder start");
	  DataStore myDataStore = new DataStore("junit.test.cursor4");
	  	
	  DataItem myData;
	  myData = new DataItem();
	  myData.setData("jUnit DATA 1");
	  myData.setUserKey(new UserKey(1));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 20");
	  myData.setUserKey(new UserKey(20));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 4");
	  myData.setUserKey(new UserKey(4));
	  
	  myDataStore.putDataItem(myData);

  	  DataItem retrievedDataItem = new DataItem();
	  
  	  // 60 is above every stored key, so the previous item is the largest one, 20.
  	  retrievedDataItem.setUserKey(new UserKey(60));
	  retrievedDataItem = myDataStore.getPreviousDataItem(retrievedDataItem);
	  String myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 20"))
	    Assert.fail("get: key not found! ");

	  retrievedDataItem = new DataItem();

	  // From 20 the previous key must be 4; under text ordering 1 would sit directly below 20.
	  retrievedDataItem.setUserKey(new UserKey(20));
	  retrievedDataItem = myDataStore.getPreviousDataItem(retrievedDataItem);
	  myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 4"))
	    Assert.fail("get: key not found! ");

	  retrievedDataItem = new DataItem();

	  retrievedDataItem.setUserKey(new UserKey(4));
	  retrievedDataItem = myDataStore.getPreviousDataItem(retrievedDataItem);
	  myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 1"))
	    Assert.fail("get: key not found! ");

  }

  /**
   * Adds key 99 above the starting point 60, so getPreviousDataItem must search downward from the
   * query rather than start at the largest key. Starting at 60 must still yield 20, not 99.
   */
  public void testCheckLongOrderDownwards2() {
	  
	  System.out.println("CheckLongOrder start");
	  DataStore myDataStore = new DataStore("junit.test.cursor5");
	  	
	  DataItem myData;
	  myData = new DataItem();
	  myData.setData("jUnit DATA 1");
	  myData.setUserKey(new UserKey(1));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 20");
	  myData.setUserKey(new UserKey(20));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 4");
	  myData.setUserKey(new UserKey(4));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 99");
	  myData.setUserKey(new UserKey(99));
	  
	  myDataStore.putDataItem(myData);

  	  DataItem retrievedDataItem = new DataItem();
	  
  	  retrievedDataItem.setUserKey(new UserKey(60));
	  retrievedDataItem = myDataStore.getPreviousDataItem(retrievedDataItem);
	  String myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 20"))
	    Assert.fail("get: key not found! ");

	  retrievedDataItem = new DataItem();

	  retrievedDataItem.setUserKey(new UserKey(20));
	  retrievedDataItem = myDataStore.getPreviousDataItem(retrievedDataItem);
	  myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 4"))
	    Assert.fail("get: key not found! ");

	  retrievedDataItem = new DataItem();

	  retrievedDataItem.setUserKey(new UserKey(4));
	  retrievedDataItem = myDataStore.getPreviousDataItem(retrievedDataItem);
	  myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 1"))
	    Assert.fail("get: key not found! ");

  }
  
  /**
   * Starts the downward walk at a stored key, 99. The expected result is 20, so an exact match is
   * not counted as the previous item.
   */
  public void testCheckLongOrderDownwards3() {
	  
	  System.out.println("CheckLongOrder start");
	  DataStore myDataStore = new DataStore("junit.test.cursor6");
	  	
	  DataItem myData;
	  myData = new DataItem();
	  myData.setData("jUnit DATA 1");
	  myData.setUserKey(new UserKey(1));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 20");
	  myData.setUserKey(new UserKey(20));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 4");
	  myData.setUserKey(new UserKey(4));
	  
	  myDataStore.putDataItem(myData);

	  myData = new DataItem();
	  myData.setData("jUnit DATA 99");
	  myData.setUserKey(new UserKey(99));
	  
	  myDataStore.putDataItem(myData);

  	  DataItem retrievedDataItem = new DataItem();
	  
  	  retrievedDataItem.setUserKey(new UserKey(99));
	  retrievedDataItem = myDataStore.getPreviousDataItem(retrievedDataItem);
	  String myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 20"))
	    Assert.fail("get: key not found! ");

	  retrievedDataItem = new DataItem();

	  retrievedDataItem.setUserKey(new UserKey(20));
	  retrievedDataItem = myDataStore.getPreviousDataItem(retrievedDataItem);
	  myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 4"))
	    Assert.fail("get: key not found! ");

	  retrievedDataItem = new DataItem();

	  retrievedDataItem.setUserKey(new UserKey(4));
	  retrievedDataItem = myDataStore.getPreviousDataItem(retrievedDataItem);
	  myString = retrievedDataItem.getData();		

	  System.out.println("Returned: " + retrievedDataItem);
	  if (!myString.equals("jUnit DATA 1"))
	    Assert.fail("get: key not found! ");

  }
  
  public void testGetDatabaseId() {
	  // Opens a store under the same name as testPutGetDeleteDataItem, only to read the id back.
	  DataStore myDataStore = new DataStore("junit.test");
	  String id = myDataStore.getDatabaseId();
	  // The id read back is compared with the name given to the constructor, junit.test.
	  if(id != "junit.test") Assert.fail("DataStoreId is not the same as set previously");
  }

  /**
   * Text is stored as UTF-8 and reads back the same on a platform whose charset is another one
   * (the tests run with ISO-8859-1, see pom.xml), by key and by cursor.
   */
  public void testNonAsciiData() {
	  // The store gets its own name, so the only key in it is the one put below.
	  DataStore myDataStore = new DataStore("junit.test.text");
	  DataItem myData = new DataItem();
	  myData.setData("Gr\u00fcezi");
	  myData.setUserKey(new UserKey(1));
	  myDataStore.putDataItem(myData);
	  assertEquals("Gr\u00fcezi", myDataStore.getDataItem(myData).getData());
	  // The same item is reused as a cursor query. Key 0 is below the only stored key, 1, so
	  // getNextDataItem reads the text back along the cursor path rather than by exact key.
	  myData.setUserKey(new UserKey(0));
	  assertEquals("Gr\u00fcezi", myDataStore.getNextDataItem(myData).getData());
  }
}
