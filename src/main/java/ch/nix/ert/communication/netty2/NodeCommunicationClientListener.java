/*
 * Handles events on outgoing client sessions. It keeps the SessionManager table of sessions, keyed
 * by remote host address, in step with each connection's lifetime, and passes every received
 * DataItem to the shared dispatcher marked for local routing.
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

public class NodeCommunicationClientListener implements SessionListener {
    static Logger logger = Logger.getLogger(NodeCommunicationClientListener.class);
    private Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();

    public void connectionEstablished(Session session) {

        logger.debug("netty2 connection established: "+session);
        // Arms the idle timer, so sessionIdle later drops and closes a session left unused.
        session.getConfig().setIdleTime(60);
        // Registers the session again under its host address string, as getSessionForAddress
        // already did before start.
        SessionManager.addAddressForSession(((InetSocketAddress)session.getSocketAddress()).getAddress().getHostAddress(), session);


    }

    public void connectionClosed(Session session) {
        logger.debug("netty2 connection closed: "+session);
        SessionManager.removeAddressForSession( ((InetSocketAddress)session.getSocketAddress()).getAddress().getHostAddress(), session);
    }

    public void messageReceived(Session session, Message message) {
        DataItem dataItem = ((ErtMessage)message).getDataItem();
        // Marked local, as send() does for items meant for this node, before it is queued on the
        // dispatcher.
        dataItem.setRouting("local");
        dispatcher.addWork(dataItem);
    }

    public void messageSent(Session session, Message message) {

    }

    public void sessionIdle(Session session) {
        // Removes the table entry before closing, so no sender picks up the closing session.
        SessionManager.removeAddressForSession(((InetSocketAddress)session.getSocketAddress()).getAddress().getHostAddress(), session);
        session.close();
    }

    public void exceptionCaught(Session session, Throwable cause) {
        logger.error("Unexpected exception: "+cause +"\n"+" in session: "+session);
        SessionManager.removeAddressForSession( ((InetSocketAddress)session.getSocketAddress()).getAddress().getHostAddress(), session);
        session.close();
    }

}
