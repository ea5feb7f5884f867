package ch.nix.ert.communication.netty2;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.communication.NodeCommunicationInterface;
import ch.nix.ert.communication.NodeDirectory;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.Node;

import java.io.IOException;
import java.net.InetSocketAddress;

import net.gleamynode.netty2.IoProcessor;
import net.gleamynode.netty2.Session;
import net.gleamynode.netty2.SessionServer;
import net.gleamynode.netty2.SimpleEventDispatcher;

import org.apache.log4j.Logger;

/**
 * NodeCommunication implemantation based on the netty2 framework.
 */
public class NodeCommunication implements NodeCommunicationInterface {
    static Logger logger = Logger.getLogger(NodeCommunication.class);

    private static final String HOSTNAME = "localhost";
    /**
     * One port is used both for listening here and for connecting to remote nodes, so every node
     * must use the same value.
     */
    private static final int SERVER_PORT = 15123;
    /**
     * Applied as seconds through setConnectTimeout.
     */
    private static final int CONNECT_TIMEOUT = 30;
    private static final int DISPATCHER_THREAD_POOL_SIZE = 1;
    private NodeCommunicationServerListener listener;
    NodeDirectory nodeDirectory = NodeDirectory.getInstance();
    /**
     * This is the ERT dispatcher for local delivery. The constructor's local netty2 dispatcher of
     * the same name shadows it there.
     */
    private Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();

    public NodeCommunication(){
        // Setup a simple, single threaded dispatcher
        IoProcessor ioProcessor = new IoProcessor();
        SimpleEventDispatcher dispatcher = new SimpleEventDispatcher();
        try {
            // A start failure is only printed, and construction goes on with the server setup.
            ioProcessor.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        dispatcher.setThreadPoolSize(DISPATCHER_THREAD_POOL_SIZE);
        dispatcher.start();

        // A customized MessageReceiver of Netty2
        ErtMessageRecognizer recognizer = new ErtMessageRecognizer();
        listener = new NodeCommunicationServerListener();

        // Start the server listener
        SessionServer sessionServer = new SessionServer();
        sessionServer.setIoProcessor(ioProcessor);
        sessionServer.setEventDispatcher(dispatcher);
        sessionServer.setMessageRecognizer(recognizer);
        sessionServer.addSessionListener(listener);
        // Binds the port on all local interfaces.
        sessionServer.setBindAddress(new InetSocketAddress(SERVER_PORT));

        try {
            sessionServer.start();
        } catch (IOException e) {
            // A node that cannot listen would never receive anything
            throw new IllegalStateException("Cannot listen on port " + SERVER_PORT + ": " + e);
        }

}

    /**
     * Only the clients part is needed here, because the server is already running.
     * @param dataItem the DataItem to be send.
     *
     */
    public void send(DataItem dataItem) {

        // The dataItem should be send asap, so resolve it immediately and send it following the steps below...
        String ip="";
        // A direct destination wins. Otherwise the node directory decides where the item goes.
        Node destination = dataItem.getDirectDestination();
        if ( destination == null ){
            DataItem nodeItem = nodeDirectory.findNode(dataItem);
            // An item with no known node is dropped without any log or error.
            if (nodeItem == null ){
                // The message was not deliverable
                return;
            }

            // NOW, resolve the deliver-to node:
            destination = nodeItem.getDirectDestination();

            // Items for this node never touch the network and go straight to the local dispatcher.
            if ( destination.isLocalhost() ) {
                // no remote delivery -> hand it to the local dispatcher
                dataItem.setRouting("local");
                dispatcher.addWork(dataItem);
                return;
            }
            // get the remote ip-string for delivery
            ip = destination.getIp();

        } else {
            // there is a destination attached to the dataItem, take it...
            ip = destination.getIp();
            // and remove it, to keep the dataItem clean
            dataItem.removeDirectDestination();
        }

        // Important message on the remote node: from here send the response to serverIp:SERVER_PORT
        dataItem.setDirectOriginator(new Node(SERVER_PORT));

        // get an existing session (a tcp-connection, or a new created one)
        Session session = getSessionForAddress(ip);

        // The low level netty2 Message as container
        ErtMessage message = new ErtMessage();

        // The dataItem in it
        message.setDataItem(dataItem);

        // This will try to send up to two times if the write was not successful the first time
        
        boolean writeResult = false;
        // Makes at most two write attempts. Each attempt looks the session up again, so a session
        // replaced in between is picked up.
        for (int i = 0; !writeResult && i < 2; i++ ){
            writeResult = getSessionForAddress(ip).write(message);
        }
        if (!writeResult) {
            logger.warn("Could not send to " + ip + ": " + dataItem);
        }
    }

    /**
     * Finds or creates a new connection for the given ip.
     * @param serverIp the remote ipAddress.
     * @return the new or existing Session
     */
    private Session getSessionForAddress(String serverIp) {


        Session session = null;

        // Sessions are stored under the numeric host address of the remote socket. A lookup only
        // hits when serverIp is given in that same form.
        session = SessionManager.getSessionForAddress(serverIp);

        // If the connection doesn't already exist, create a new one:
        if ( session == null ) {

            logger.info("In hashtable are "+SessionManager.getSize()+" connections stored, I need to create a new session for ip: "+serverIp);

            // Every new outgoing connection gets its own IoProcessor and event dispatcher.
            IoProcessor ioProcessor = new IoProcessor();
            try {
                ioProcessor.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Setup a simple, single threaded dispatcher
            SimpleEventDispatcher dispatcher = new SimpleEventDispatcher();
            dispatcher.setThreadPoolSize(DISPATCHER_THREAD_POOL_SIZE);
            dispatcher.start();

            ErtMessageRecognizer recognizer = new ErtMessageRecognizer();
            NodeCommunicationClientListener listener = new NodeCommunicationClientListener();

            // Start client (that is for deliver only, no listening for stuff...)
            session = new Session(ioProcessor, new InetSocketAddress(serverIp, SERVER_PORT), recognizer, dispatcher);
            session.getConfig().setConnectTimeout(CONNECT_TIMEOUT); // in seconds

            // The client listener keeps SessionManager in sync as the connection opens, closes,
            // idles or fails.
            session.addSessionListener(listener);

            // Store the new created connection with ip as key and the connection as value
            SessionManager.addAddressForSession(((InetSocketAddress)session.getSocketAddress()).getAddress().getHostAddress(), session);

            // Start it...
            session.start();

            // This block waits for a fully established connection, otherwise it would throw the first part of messages (with a high probability) away...
            try {
                // Polls every 500 ms. The loop ends when the session reports connected, when a
                // failed connect has ended it, after CONNECT_TIMEOUT seconds, or on an interrupt.
                for (int i = 0; !session.isConnected() && session.isStarted() && i < CONNECT_TIMEOUT * 2; i++) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                // After an interrupt, the session is returned even if it is not yet connected.
                e.printStackTrace();
                logger.error("Interrupt: "+e);
            }
        }
        // Session established, return it to the caller
        return session;
    }

}
