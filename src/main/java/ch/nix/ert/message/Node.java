/*
 * Holds one peer's socket address; the constructors without an address use the local host's
 * address, with port 15000 when no port is given. Constructors turn a failed local host lookup
 * into IllegalStateException, while isLocalhost prints the error and answers false.
 */
package ch.nix.ert.message;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class Node implements Serializable {

	InetSocketAddress nodeAddress;

	public Node(String ip, int port) {
		// InetSocketAddress tries to resolve a host name given here.
		nodeAddress = new InetSocketAddress(ip, port);
	}
	
	public Node(InetAddress ip, int port) {
		nodeAddress = new InetSocketAddress(ip, port);
	}

	public Node(int port) {
		try {
			nodeAddress = new InetSocketAddress(InetAddress.getLocalHost(), port);
		} catch (UnknownHostException e) {
			throw new IllegalStateException("Local host name does not resolve: " + e);
		}
	}

	public Node() {
		try {
			nodeAddress = new InetSocketAddress(InetAddress.getLocalHost(), 15000);
		} catch (UnknownHostException e) {
			throw new IllegalStateException("Local host name does not resolve: " + e);
		}
	}

	public boolean isLocalhost() {
		try {
			InetAddress local = InetAddress.getLocalHost();
			// Only the address is compared, so a node on another port of this machine still counts
			// as local.
			return local.equals(nodeAddress.getAddress());
		} catch (UnknownHostException e) {
			System.out.println("Error in Node isLocalhost: " + e);
		}
		return false;
	}
	
	public InetSocketAddress getInetSocketAddress() {
		return nodeAddress;
	}

	public String getIp() {
		return nodeAddress.getAddress().getHostAddress();
	}

	public int getPort() {
		return nodeAddress.getPort();
	}

	public String toString() {
		return nodeAddress.getAddress().getHostAddress() + ":" + nodeAddress.getPort();
	}
	
}
