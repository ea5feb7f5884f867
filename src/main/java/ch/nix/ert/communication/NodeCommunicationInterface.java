/*
 * Contract that each transport plugin implements to send one DataItem.
 */
package ch.nix.ert.communication;

import ch.nix.ert.message.DataItem;

public interface NodeCommunicationInterface {

	public void send(DataItem dataItem);

}
