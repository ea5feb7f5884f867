/*
 * Service thread that takes work items from its dispatcher queue and routes them. Publish and
 * unpublish go to the node directory, and every other operation, including send, goes out through
 * node communication. Both singletons are fetched once in getInstance and reused by run.
 */
package ch.nix.ert.communication;

import ch.nix.ert.base.ServiceBase;
import ch.nix.ert.message.DataItem;

import org.apache.log4j.Logger;

public class NodeCommunicationService extends ServiceBase {
	static Logger logger = Logger
			.getLogger(NodeCommunicationService.class.getName());
	private static NodeCommunicationService instance = null;
	private NodeCommunication nodeCommunication;
	private NodeDirectory nodeDirectory;

	private NodeCommunicationService() {
	};

	public synchronized static NodeCommunicationService getInstance() {
		if (null == instance) {
			instance = new NodeCommunicationService();
			// Either call throws if its plugin fails to load.
			instance.nodeCommunication = NodeCommunication.getInstance();
			instance.nodeDirectory = NodeDirectory.getInstance();
			logger.info("NodeCommunicationService started");
		}
		return instance;
	}

	public void registerAtDispatcher() {
		registerService("send");
		registerService("publish");
		registerService("unpublish");
		registerService("default");
	}

	public void run() {
		Thread.currentThread().setName("ERT.NodeCommunicationService");
		DataItem workDataItem = null;
		while (true) {
			workDataItem = getWork();
			// The operation decides the route, and a null operation would throw on equals here.
			String operation = workDataItem.getOperation();
			if (operation.equals("send")) {
				// send calls
				DataItem workItem = workDataItem.getNested();
				if (workItem == null)
					workItem = workDataItem;
				nodeCommunication.send(workItem);
			} else if (operation.equals("publish"))
				nodeDirectory.publish(workDataItem);
			else if (operation.equals("unpublish"))
				nodeDirectory.unpublish(workDataItem);
			else {
				// any other operation is sent as well
				DataItem workItem = workDataItem.getNested();
				// Same unwrapping as the send branch, so any other operation behaves like send.
				if (workItem == null)
					workItem = workDataItem;
				nodeCommunication.send(workItem);
			}
		}
	}
}
