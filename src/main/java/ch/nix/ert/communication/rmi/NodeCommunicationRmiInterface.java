/*
 * Remote contract with a single operation, through which peers hand this node a DataItem.
 */
package ch.nix.ert.communication.rmi;

import ch.nix.ert.message.DataItem;

import java.rmi.RemoteException;

public interface NodeCommunicationRmiInterface extends java.rmi.Remote {
  public void receive(DataItem dataItem) throws RemoteException;
}
