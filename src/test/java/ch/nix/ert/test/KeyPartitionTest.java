/*
 * Tests KeyPartition on its own, without the manager or dispatcher. Each test builds a partition
 * from groups keyed 2 and 99, then either asks isResponsible about an item's internal key or reads
 * back the first and last group. Together the cases set the range as 2 to 99 with both limits
 * included: 40, 2 and 99 are accepted, while 1 and 100 are rejected. Each test ends with
 * unpublish.
 */
package ch.nix.ert.test;

import ch.nix.ert.keypartition.KeyGroup;
import ch.nix.ert.keypartition.KeyPartition;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.InternalKey;
import ch.nix.ert.message.UserKey;

import junit.framework.TestCase;

public class KeyPartitionTest extends TestCase {

    /*
     * tests 
     * isResponsible 
     * inside the KeyGroups
     */
    public void testIsResponsible() {
        // The groups are registered from lowest to highest id. The first and last group tests rely
        // on that order to expect ids 2 and 99.
        KeyPartition keyPartition1 = new KeyPartition();
        KeyGroup lowerKeyGroup1 = new KeyGroup(new InternalKey(2));
        KeyGroup higherKeyGroup1 = new KeyGroup(new InternalKey(99));
        keyPartition1.register(lowerKeyGroup1);
        keyPartition1.register(higherKeyGroup1);
        final DataItem myData = new DataItem();
        myData.setUserKey(new UserKey(1));
        myData.setInternalKey(new InternalKey(40));
        myData.setData("jUnit DATA");
        myData.setNamespace("org.junit.second");
        // Key 40 lies between the group ids 2 and 99, so the partition must claim the item.
        assertTrue(keyPartition1.isResponsible(myData));
        // unpublish is called at the end of every test, after the checks, so each test cleans up
        // the partition it built.
        keyPartition1.unpublish();
    }
    
    /*
     * tests the 
     * GetFirstKeyGroup
     * method
     */
    public void testGetFirstKeyGroup() {
        KeyPartition keyPartition1 = new KeyPartition();
        KeyGroup lowerKeyGroup1 = new KeyGroup(new InternalKey(2));
        KeyGroup higherKeyGroup1 = new KeyGroup(new InternalKey(99));
        keyPartition1.register(lowerKeyGroup1);
        keyPartition1.register(higherKeyGroup1);
        // getFirstKeyGroup must return the group with the lowest id, which is 2. This id is also
        // the lower limit of isResponsible.
        assertTrue(keyPartition1.getFirstKeyGroup().getKeyGroupId().getId()==2);
        keyPartition1.unpublish();
    }

    /*
     * tests the 
     * GetLastKeyGroup
     * method
     */
    public void testGetLastKeyGroup() {
        KeyPartition keyPartition1 = new KeyPartition();
        KeyGroup lowerKeyGroup1 = new KeyGroup(new InternalKey(2));
        KeyGroup higherKeyGroup1 = new KeyGroup(new InternalKey(99));
        keyPartition1.register(lowerKeyGroup1);
        keyPartition1.register(higherKeyGroup1);
        // getLastKeyGroup must return the group with id 99, which is the upper limit used by
        // isResponsible.
        assertTrue(keyPartition1.getLastKeyGroup().getKeyGroupId().getId()==99);
        keyPartition1.unpublish();
    }
    
    /*
     * tests 
     * isResponsible 
     * below the KeyGroups
     */
    public void testIsResponsibleToLow() {
        KeyPartition keyPartition1 = new KeyPartition();
        KeyGroup lowerKeyGroup1 = new KeyGroup(new InternalKey(2));
        KeyGroup higherKeyGroup1 = new KeyGroup(new InternalKey(99));
        keyPartition1.register(lowerKeyGroup1);
        keyPartition1.register(higherKeyGroup1);
        final DataItem myData = new DataItem();
        myData.setUserKey(new UserKey(1));
        myData.setInternalKey(new InternalKey(1));
        myData.setData("jUnit DATA");
        myData.setNamespace("org.junit.second");
        // Key 1 is one below the first group id of 2, so the partition must refuse the item.
        assertFalse(keyPartition1.isResponsible(myData));
        keyPartition1.unpublish();
    }
    
    /*
     * tests 
     * isResponsible 
     * above the KeyGroups
     */
    public void testIsResponsibleToHigh() {
        KeyPartition keyPartition1 = new KeyPartition();
        KeyGroup lowerKeyGroup1 = new KeyGroup(new InternalKey(2));
        KeyGroup higherKeyGroup1 = new KeyGroup(new InternalKey(99));
        keyPartition1.register(lowerKeyGroup1);
        keyPartition1.register(higherKeyGroup1);
        final DataItem myData = new DataItem();
        myData.setUserKey(new UserKey(1));
        myData.setInternalKey(new InternalKey(100));
        myData.setData("jUnit DATA");
        myData.setNamespace("org.junit.second");
        // Key 100 is one above the last group id of 99, so the partition must refuse the item.
        assertFalse(keyPartition1.isResponsible(myData));
        keyPartition1.unpublish();
    }
    
    /*
     * tests 
     * isResponsible 
     * on the lower limit of the KeyGroups
     */
    public void testIsResponsibleOnLowLimit() {
        KeyPartition keyPartition1 = new KeyPartition();
        KeyGroup lowerKeyGroup1 = new KeyGroup(new InternalKey(2));
        KeyGroup higherKeyGroup1 = new KeyGroup(new InternalKey(99));
        keyPartition1.register(lowerKeyGroup1);
        keyPartition1.register(higherKeyGroup1);
        final DataItem myData = new DataItem();
        myData.setUserKey(new UserKey(1));
        myData.setInternalKey(new InternalKey(2));
        myData.setData("jUnit DATA");
        myData.setNamespace("org.junit.second");
        // Key 2 equals the first group id, so the lower limit must count as inside the range.
        assertTrue(keyPartition1.isResponsible(myData));
        keyPartition1.unpublish();
    }
    
    /*
     * tests 
     * isResponsible 
     * on the upper limit of the KeyGroups
     */
    public void testIsResponsibleOnHighLimit() {
        KeyPartition keyPartition1 = new KeyPartition();
        KeyGroup lowerKeyGroup1 = new KeyGroup(new InternalKey(2));
        KeyGroup higherKeyGroup1 = new KeyGroup(new InternalKey(99));
        keyPartition1.register(lowerKeyGroup1);
        keyPartition1.register(higherKeyGroup1);
        final DataItem myData = new DataItem();
        myData.setUserKey(new UserKey(1));
        myData.setInternalKey(new InternalKey(99));
        myData.setData("jUnit DATA");
        myData.setNamespace("org.junit.second");
        // Key 99 equals the last group id, so the upper limit must count as inside the range.
        assertTrue(keyPartition1.isResponsible(myData));
        keyPartition1.unpublish();
    }
    
}
