/*
 * Wraps an InternalKey as a key group whose ordering and printed form come entirely from that key,
 * letting KeyPartition compare groups to pick its first and last bounds.
 */
package ch.nix.ert.keypartition;

import ch.nix.ert.message.InternalKey;
import ch.nix.ert.message.Node;

public class KeyGroup implements Comparable {

  private InternalKey keyGroupId = null;
  private Node uplinkNode;
  private Node downlinkNode;

  public KeyGroup(InternalKey keyGroupId) {
    this.keyGroupId = keyGroupId;
  }

  public InternalKey getKeyGroupId() {
    return keyGroupId;
  }

  public Node getDownlinkNode() {
    return downlinkNode;
  }

  public Node getUplinkNode() {
    return uplinkNode;
  }

  public int compareTo(Object o) {
    // Any argument that is not a KeyGroup throws ClassCastException here.
    KeyGroup kg = (KeyGroup) o;
    return this.getKeyGroupId().compareTo(kg.getKeyGroupId());
  }

  public String toString() {
    return this.getKeyGroupId().toString();
  }

}
