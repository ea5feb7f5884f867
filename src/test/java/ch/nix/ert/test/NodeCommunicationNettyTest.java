/*
 * Sends four "hello" DataItems through the netty2 NodeCommunication to port 15000 on the local
 * host: three back to back, then one more after a 100 second pause, followed by another 100 second
 * pause. Nothing is asserted, so the outcome shows only in the logs.
 */
package ch.nix.ert.test;

import ch.nix.ert.base.RootLogger;
import ch.nix.ert.communication.netty2.NodeCommunication;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.Node;

import junit.framework.TestCase;

public class NodeCommunicationNettyTest extends TestCase
{
	public void testNodeCommunication()
	{
		// The RootLogger is constructed only for its side effects, and the instance is not kept.
		new RootLogger();
		NodeCommunication netty = new NodeCommunication();

		DataItem dataItem = new DataItem("hello");
		dataItem.setDirectDestination( new Node("127.0.0.1", 15000) );

		netty.send(dataItem);

		dataItem = new DataItem("hello");
		dataItem.setDirectDestination( new Node("127.0.0.1", 15000) );

		netty.send(dataItem);

		dataItem = new DataItem("hello");
		dataItem.setDirectDestination( new Node("127.0.0.1", 15000) );

		netty.send(dataItem);
		
		try
		{
			Thread.sleep(100000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		dataItem = new DataItem("hello");
		dataItem.setDirectDestination( new Node("127.0.0.1", 15000) );

		netty.send(dataItem);
		
		try
		{
			Thread.sleep(100000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

	}
}
