/*
 * Singleton front for sending DataItems that loads a transport plugin class by name on first use
 * and forwards each send to it. The plugin name is lowercased and used as a package segment under
 * ch.nix.ert.communication.
 */
package ch.nix.ert.communication;

import ch.nix.ert.message.DataItem;

import org.apache.log4j.Logger;

public class NodeCommunication implements NodeCommunicationInterface {
	static Logger logger = Logger
			.getLogger(NodeCommunication.class.getName());
	private static String plugin = "netty2";
	private static NodeCommunication instance = null;
	private NodeCommunicationInterface delegate = null;

	private NodeCommunication() {
	};

	/**
	 * Loads ch.nix.ert.communication.<plugin>.NodeCommunication by reflection and sends through
	 * it. A plugin class that cannot be loaded is reported by an IllegalStateException.
	 */
	public static synchronized NodeCommunication getInstance() {
		if (null == instance) {
			instance = new NodeCommunication();
			plugin = plugin.toLowerCase();
			try {
				Class pluginClass = Class.forName("ch.nix.ert.communication." + plugin
						+ ".NodeCommunication");
				instance.delegate = (NodeCommunicationInterface) pluginClass
						.newInstance();
				logger.info("NodeCommunication loaded plugin: " + plugin);
				return instance;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			// Clearing instance makes the next getInstance try the load again, instead of
			// returning an object whose delegate is null.
			instance = null;
			throw new IllegalStateException("NodeCommunication plugin not loaded: " + plugin);
		}
		return instance;
	}

	public void send(DataItem dataItem) {
		delegate.send(dataItem);
	}
}
