/*
 * Contract for directory plugins: announce or withdraw a node, and look one up.
 */
package ch.nix.ert.communication;

import ch.nix.ert.message.DataItem;

public interface NodeDirectoryInterface {
	public void publish(DataItem workDataItem);

	public void unpublish(DataItem dataItem);

	public DataItem findNode(DataItem dataItem);

}
