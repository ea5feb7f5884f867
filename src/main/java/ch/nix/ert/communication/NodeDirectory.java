/*
 * Singleton front for node discovery that loads ch.nix.ert.communication.<plugin>.NodeDirectory on
 * first use. It logs publish and unpublish and forwards publish, unpublish and findNode to that
 * plugin. NodeCommunicationService calls publish and unpublish from its work loop.
 */
package ch.nix.ert.communication;

import ch.nix.ert.message.DataItem;

import org.apache.log4j.Logger;

public class NodeDirectory implements NodeDirectoryInterface {
	static Logger logger = Logger.getLogger(NodeDirectory.class
			.getName());
	private static String plugin = "jmdns";
	private static NodeDirectory instance = null;
	private NodeDirectoryInterface delegate = null;

	private NodeDirectory() {
	};

	/**
	 * Loads ch.nix.ert.communication.<plugin>.NodeDirectory by reflection. A plugin class that
	 * cannot be loaded is reported by an IllegalStateException.
	 */
	public synchronized static NodeDirectory getInstance() {
		if (null == instance) {
			instance = new NodeDirectory();
			// The plugin name is used as a lowercase package segment, whatever case it was set in.
			plugin = plugin.toLowerCase();
			try {
				Class pluginClass = Class.forName("ch.nix.ert.communication." + plugin
						+ ".NodeDirectory");
				instance.delegate = (NodeDirectoryInterface) pluginClass.newInstance();
				return instance;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			// Resetting instance means a failed load is retried on the next call, rather than
			// leaving a singleton with a null delegate.
			instance = null;
			throw new IllegalStateException("NodeDirectory plugin not loaded: " + plugin);
		}
		return instance;
	}

	public void publish(DataItem dataItem) {
		logger.info("Publish: " + dataItem);
		delegate.publish(dataItem);
	}

	public void unpublish(DataItem dataItem) {
		logger.info("Unpublish: " + dataItem);
		delegate.unpublish(dataItem);
	}

	public DataItem findNode(DataItem dataItem) {
		return delegate.findNode(dataItem);
	}
}
