/*
 * Server-side RMI object that peers call to deliver DataItems to this node. Extending
 * UnicastRemoteObject exports it when it is constructed. startServer must then bind it by name so
 * that remote lookups can find it. Each incoming item is marked local and queued for the
 * dispatcher, and the call then returns.
 */
package ch.nix.ert.communication.rmi;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.message.DataItem;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

public class NodeCommunicationRmi extends UnicastRemoteObject implements NodeCommunicationRmiInterface {
static Logger logger = Logger.getLogger(NodeCommunicationRmi.class);
NodeCommunication nodeCommunication;
private Dispatcher dispatcher;

public NodeCommunicationRmi(NodeCommunication nodeCommunication) throws RemoteException {
  this.nodeCommunication = nodeCommunication;
  dispatcher = ServiceManager.getInstance().getDispatcher();
}

public void receive(DataItem dataItem) throws RemoteException {
  logger.debug("Recveived <- : " + dataItem);
  dataItem.setRouting("local");
  // Returns as soon as the item is queued, so the sender's remote call does not wait for
  // processing.
  dispatcher.addWork(dataItem);
}

public void startServer () throws RemoteException {
  try {
    // Binds to the registry on this host's default port; rebind replaces any object already bound
    // under this name.
    Naming.rebind("NodeCommunicationRmi", this);
  } catch (java.net.MalformedURLException e) {
    // A malformed name is only printed, and the server stays unbound.
    System.out.println ("Error in NodeCommunicationRmi, Naming.bind: " + e);
  } catch (java.rmi.RemoteException e) {
    System.out.println ("Error in NodeCommunicationRmi, Naming.bind: " + e);
    // Rethrown so NodeCommunication's constructor fails when binding is impossible.
    throw e;
  }
}
}
