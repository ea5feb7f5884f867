/*
 * Connects netty2 sessions to the node's dispatcher and keeps SessionManager's table of one
 * session per remote IP address up to date. Opening a connection registers the session under the
 * peer's host address. Closing, idling or an unexpected error removes it again. Each received
 * message is unwrapped into its DataItem, marked local and queued for the dispatcher. A
 * ConnectException is treated as a temporary failure: the session is restarted after a pause
 * instead of being closed.
 */
package ch.nix.ert.communication.netty2;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.message.DataItem;

import java.net.InetSocketAddress;

import net.gleamynode.netty2.Message;
import net.gleamynode.netty2.Session;
import net.gleamynode.netty2.SessionListener;

import org.apache.log4j.Logger;

public class NodeCommunicationServerListener implements SessionListener {
static Logger logger = Logger.getLogger(NodeCommunicationServerListener.class);
private Dispatcher dispatcher;

public NodeCommunicationServerListener () {
  dispatcher = ServiceManager.getInstance().getDispatcher();
}
public void connectionEstablished(Session session) {
  logger.debug("netty2 connection established: " + session);
  // Sets the idle threshold to 60; once it passes, sessionIdle removes and closes the session.
  session.getConfig().setIdleTime(60);
  // The key is the textual host address, so a second connection from the same IP replaces the
  // earlier mapping.
  SessionManager.addAddressForSession(((InetSocketAddress)session.getSocketAddress()).getAddress().getHostAddress(), session);
}
public void connectionClosed(Session session) {
  logger.debug("netty2 connection closed: " + session);
  SessionManager.removeAddressForSession(((InetSocketAddress)session.getSocketAddress()).getAddress().getHostAddress(), session);
}

public void messageReceived(Session session, Message message) {
  // Assumes every incoming message is an ErtMessage; any other type fails here with a
  // ClassCastException.
  DataItem dataItem = ((ErtMessage)message).getDataItem();
  // Uses the same "local" marking that NodeCommunication.send sets on items whose destination is
  // this node.
  dataItem.setRouting("local");
  dispatcher.addWork(dataItem);
}

public void messageSent(Session session, Message message) {

}

public void sessionIdle(Session session) {
  logger.info("Disconnecting the idle session: " + session);
  SessionManager.removeAddressForSession(((InetSocketAddress)session.getSocketAddress()).getAddress().getHostAddress(), session);
  session.close();
}
public void exceptionCaught(Session session, Throwable cause) {
  cause.printStackTrace();
  logger.error ("Unexpected exception: " + cause  + "\n in session: " + session);
  if (cause instanceof com.sleepycat.util.RuntimeExceptionWrapper) {
    Throwable causeDetails = ((com.sleepycat.util.RuntimeExceptionWrapper)cause).getDetail();
    logger.error("  Details: " + causeDetails);
    logger.error("  Message: " + causeDetails.getMessage());
  }
  if (cause instanceof java.net.ConnectException) {
    // Blocks the calling thread for 5 seconds and ignores interruption before the session tries to
    // connect again.
    try {Thread.sleep(5000);} catch (InterruptedException e) {}
    session.start();
  } else {
    // Any other failure drops the session, so a later lookup for this IP finds no session.
    SessionManager.removeAddressForSession(((InetSocketAddress)session.getSocketAddress()).getAddress().getHostAddress(), session);
    session.close();
  }
}
}
