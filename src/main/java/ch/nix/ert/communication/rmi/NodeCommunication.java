/*
 * Sends DataItems to other nodes over Java RMI. Construction must succeed first: it makes sure a
 * registry is available on port 1099, takes the dispatcher and starts the NodeCommunicationRmi
 * server object that peers call. Send picks the target IP in one of two ways. It uses the item's
 * explicit direct destination, or it asks NodeDirectory when there is none. Items resolved to this
 * host go straight to the dispatcher. Other items are stamped with an originator and passed to the
 * remote receive method. Lookup or remote failures are only logged, and the item is dropped.
 */
package ch.nix.ert.communication.rmi;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.communication.NodeCommunicationInterface;
import ch.nix.ert.communication.NodeDirectory;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.Node;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;

import org.apache.log4j.Logger;

public class NodeCommunication implements NodeCommunicationInterface {

static Logger logger = Logger.getLogger(NodeCommunication.class);
NodeCommunicationRmi communicationObject;
NodeDirectory nodeDirectory = NodeDirectory.getInstance();
private Dispatcher dispatcher;

public NodeCommunication() {

  try {
    // createRegistry throws ExportException when port 1099 is already taken; that case is
    // tolerated rather than treated as fatal.
    try {
      LocateRegistry.createRegistry(1099);
    } catch (ExportException e) {
      LocateRegistry.getRegistry(1099);
    }
    dispatcher = ServiceManager.getInstance().getDispatcher();
    communicationObject = new NodeCommunicationRmi(this);
    communicationObject.startServer();
  } catch (RemoteException e) {
    System.out.println ("Generation of RMI failed" + e);
    // Without its RMI server this node can neither receive nor deliver
    throw new IllegalStateException("Generation of RMI failed" + e);
  }
}

/**
 * Returns without sending when the directory cannot resolve the item; the warning is the only sign
 * of the loss.
 */
public void send(DataItem dataItem) {
  String ip = "";
  Node directDestination = dataItem.getDirectDestination();
  if (directDestination == null) { // destination is not yet determined
    DataItem destinationDataItem = nodeDirectory.findNode(dataItem);
    if (destinationDataItem == null) { // no destination determined
      logger.warn("Could not send (unknown destination): " + dataItem);
      return ;
    } else {
      Node destinationNode = destinationDataItem.getDirectDestination();
      // Delivers locally without an RMI round trip to this node itself.
      if (destinationNode.isLocalhost()) {
        dataItem.setRouting("local");
        dispatcher.addWork(dataItem);
        return ;
      }
      // Only the IP is taken from the resolved item; dataItem itself keeps no direct destination.
      ip = destinationNode.getIp();
    }
  } else {
    ip = directDestination.getIp();
    // Cleared so that if the receiver sends the item on, send resolves it through the directory
    // again instead of reusing this hop.
    dataItem.removeDirectDestination();
  }
  // Records this node, with the registry port 1099, as the sender of this hop.
  Node directOriginator = new Node(1099);
  dataItem.setDirectOriginator(directOriginator);

  try {
    NodeCommunicationRmiInterface ncri = (NodeCommunicationRmiInterface) Naming.lookup("rmi://" + ip + "/NodeCommunicationRmi");
    logger.debug("Sending -> " + ip + " : " + dataItem);
    ncri.receive(dataItem);
  } catch (MalformedURLException e) {
    logger.warn("Could not send: " + dataItem + "\n" + e);
  } catch (RemoteException e) {
    logger.warn("Could not send: " + dataItem + "\n" + e);
  } catch (NotBoundException e) {
    logger.warn("Could not send: " + dataItem + "\n" + e);
  }
}
}
