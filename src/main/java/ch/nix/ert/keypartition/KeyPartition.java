package ch.nix.ert.keypartition;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.InternalKey;
import ch.nix.ert.message.Node;
import ch.nix.ert.message.UserKey;

import org.apache.log4j.Logger;

/**
 * KeyPartition is a contiguous range of KeyGroups, bounded by its first and
 * its last KeyGroup.
 */
public class KeyPartition {

  static Logger logger = Logger.getLogger(KeyPartition.class);
  private static int keyPartitionIdCounter = 0;
  private int keyPartitionId = 0;

  private Node uplinkNode;
  private Node downlinkNode;

  private KeyGroup firstKeyGroup;
  private KeyGroup lastKeyGroup;
  private Dispatcher dispatcher;

  public KeyPartition() {
    dispatcher = ServiceManager.getInstance().getDispatcher();
    // Ids come from a static counter shared by all instances: 0, 1, 2… in construction order.
    keyPartitionId = keyPartitionIdCounter++;
  }

  public int getId() {
    return keyPartitionId;
  }

  /**
   * Add a new KeyGroup to current KeyPartition.
   * 
   * @param newKeyGroup
   */
  public synchronized void register(KeyGroup newKeyGroup) {
    // A group already inside the range leaves the bounds unchanged, so nothing is republished.
    if (add(newKeyGroup)) {
      publish();
    }
  }

  /** 
   * Merges newKeyGroup into the current KeyPartition, so matching this 
   * and extends maybe the start and/or end KeyGroup if needed.
   * 
   * @param newKeyGroup
   * @return true if current KeyPartition did change.
   */
  public synchronized boolean add(KeyGroup newKeyGroup) {
    // Assume there is no change as no previous values are assigned
    boolean hasChanged = false;
    // Set it to the lowest 
    if ( firstKeyGroup == null
        || (newKeyGroup.compareTo(getFirstKeyGroup()) < 0) ) {
      // On an empty partition both checks pass, so the first group becomes both first and last.
      firstKeyGroup = newKeyGroup;
      hasChanged = true;
    }

    // Set it to the highest
    if ( lastKeyGroup == null 
        || (newKeyGroup.compareTo(getLastKeyGroup()) > 0) ) {
      lastKeyGroup = newKeyGroup;
      hasChanged = true;
    }

    return hasChanged;
  }

  /**
   * Publishes this KeyPartition.
   */
  public void publish() {
    // The partition is registered with the manager even while empty; the publish message is sent
    // only once both bounds exist.
    KeyPartitionManager.getInstance().register(this);
    if (getFirstKeyGroup() != null) {
      if (getLastKeyGroup() != null) {
      DataItem di = new DataItem("publish");
      di.setKeyPartitionId(keyPartitionId);
      di.setFirstInternalKey(getFirstKeyGroup().getKeyGroupId());
      di.setLastInternalKey(getLastKeyGroup().getKeyGroupId());
      dispatcher.addWork(di);
      }
    }
  }

  /**
   * Unpublishes this KeyPartition.
   */
  public synchronized void unpublish() {
    DataItem di = new DataItem("unpublish");
    di.setKeyPartitionId(keyPartitionId);
    // Both bounds must be set here, or this dereferences null.
    di.setFirstInternalKey(getFirstKeyGroup().getKeyGroupId());
    di.setLastInternalKey(getLastKeyGroup().getKeyGroupId());
    dispatcher.addWork(di);
  }

  /**
   * Merges the extern KeyPartition with this one.
   * 
   * @param kp
   *          extern KeyPartition which will be merged into this.
   */
  public void addKeyPartition(KeyPartition kp) {
    logger.info("Add: " + kp + "(ID:"+kp.getId()+") to me: " + this+"(ID:"+this.getId()+")");
    boolean hasChangedFirst = false;
    boolean hasChangedLast = false;

    // Add the start KeyGroup
    hasChangedFirst = add(kp.getFirstKeyGroup());

    // Add the end KeyGroup
    hasChangedLast = add(kp.getLastKeyGroup());

    // We have changes, so republish
    if (hasChangedFirst || hasChangedLast) {
      publish();
    }
  }

  /**
   * Removes KeyGroupIds from the current should go to another Node.
   * @param kp 
   * @return new KeyPartition with KeyGroupIds which should go to another Node. 
   */
  public KeyPartition subtractKeyPartition(KeyPartition kp) {
    logger.info("Subtract: " + kp + "(ID:"+kp.getId()+") from me: " + this+"(ID:"+this.getId()+")");
    KeyPartition newKeyPartition = new KeyPartition();
    
    // Case 1: should be removed from the beginning
    // Requirement: 
    // - first KeyGroupId should be smaller or equal to first KeyGroupId of current
    // - last KeyGroupId should be inside current, before its last KeyGroupId
    KeyGroup firstKgId = kp.getFirstKeyGroup();
    KeyGroup lastKgId = kp.getLastKeyGroup();
    // Example: this is 10..50 and kp is 5..20. The returned partition is 10..20 and this becomes
    // getSubsequentInternalKey(20)..50.
    if(firstKgId.compareTo(getFirstKeyGroup()) <= 0
        && isResponsible(lastKgId) && lastKgId.compareTo(getLastKeyGroup()) < 0) {
      // The IDs which should be removed are just from the beginning, so all before is removed. 
      // A new one is created with the removed one. 
      // The current one contains all from the subtraction point.
      KeyGroup subtractionPoint = lastKgId;
      // The old first bound is copied into the returned partition before it is overwritten below.
      newKeyPartition.add(getFirstKeyGroup());
      newKeyPartition.add(subtractionPoint);
      KeyGroup newFirst = new KeyGroup(subtractionPoint.getKeyGroupId().getSubsequentInternalKey());
      this.firstKeyGroup = newFirst;
      publish();
      return newKeyPartition;
    }
      
    // Case 2: should be removed from the end
    // Requirement: 
    // - first KeyGroupId should be inside current, after its first KeyGroupId
    // - last KeyGroupId should be higher or equal to last of the current. 
    if(isResponsible(firstKgId) && firstKgId.compareTo(getFirstKeyGroup()) > 0
        && lastKgId.compareTo(getLastKeyGroup()) >= 0) {
      // The IDs which should be removed are just from the end, so all after is removed. 
      // A new one is created with the removed one. 
      // The current one contains all from the beginning till the subtraction point.
      KeyGroup subtractionPoint = firstKgId;
      newKeyPartition.add(subtractionPoint);
      newKeyPartition.add(getLastKeyGroup());
      KeyGroup newLast = new KeyGroup(subtractionPoint.getKeyGroupId().getPreviousInternalKey());
      this.lastKeyGroup = newLast;
      publish();
      return newKeyPartition;
    }
    
    // Case 3 Cut in the middle not supported
    if(firstKgId.compareTo(getFirstKeyGroup()) > 0 && lastKgId.compareTo(getLastKeyGroup()) < 0) {
      logger.warn("Substracting this Keypartition would split it into 2 parts, this is not supported!");
      return null;
    }

    // Case 4: no overlap, nothing is removed
    if(lastKgId.compareTo(getFirstKeyGroup()) < 0 || firstKgId.compareTo(getLastKeyGroup()) > 0) {
      return newKeyPartition;
    }
    
    // Case everything should be removed. 
    // TODO There should be only one remaining or we play riske to have missing/forgettin KeyGroups.
    logger.info("The whole KeyPartition has been substracted, this is ok, but could also be a failure?");
    // unpublish() reads the current bounds, so it must run before they are cleared.
    unpublish();
    newKeyPartition.add(getFirstKeyGroup());
    newKeyPartition.add(getLastKeyGroup());
    this.firstKeyGroup = null;
    this.lastKeyGroup = null;
    return newKeyPartition;
  }

  public boolean isResponsible(DataItem di) {
    
    // The internal key takes precedence; the user key is only a fallback, and false is returned
    // when neither is set.
    InternalKey ikey = di.getInternalKey();
    if (ikey == null) {
      UserKey ukey = di.getUserKey();
      if (ukey == null) {
        return false;
      }
      ikey = ukey.getInternalKey();
    }
    return isResponsible(ikey);
  }

  
  public boolean isResponsible(KeyGroup keyGroup) {
    return isResponsible(keyGroup.getKeyGroupId());
  }
  
  /**
   * Checks if this KeyPartition contains the given internal key.
   * @param key
   * @return true if this KeyPartition is responsible for the given key.
   */
  public boolean isResponsible(InternalKey key) {
    // Both ends are inclusive, and both bounds must be non-null.
    if ( key.compareTo(getFirstKeyGroup().getKeyGroupId()) >= 0 
        && key.compareTo(getLastKeyGroup().getKeyGroupId()) <= 0) {
      return true;
    }
    return false;
  }

  public KeyGroup getFirstKeyGroup() {
    return firstKeyGroup;
  }

  public KeyGroup getLastKeyGroup() {
    return lastKeyGroup;
  }

  protected void finalize() throws Throwable {
    logger.info("Finalized called for KeyPartition ID: " + this.getId());
    try {
      // An empty partition has no bounds to unpublish
      if (getFirstKeyGroup() != null && getLastKeyGroup() != null) {
        unpublish();
      }
    } finally {
      super.finalize();
    }
  }
  
  public String toString() {
    // An empty KeyPartition has no first/last KeyGroup yet
    return "ID"+getId()+":"+getFirstKeyGroup()+"-"+getLastKeyGroup();
  }
}
