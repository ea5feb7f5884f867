package ch.nix.ert.message.operations;

import ch.nix.ert.message.Node;

import java.net.InetAddress;

import netbyte.NetByte;

/**
 * Codec for a Node; the address bytes (4 for IPv4, 16 for IPv6) come first, then the 4-byte port.
 */
public class DirectOriginator implements OperationInterface {

	public byte[] encode(Object obj) {
		Node n = (Node) obj;

		byte[] port = NetByte.encodeInt(n.getPort());
		byte[] inetAddr = n.getInetSocketAddress().getAddress().getAddress();

		byte[] encoded = new byte[inetAddr.length+4];

		// address bytes first, then the 4-byte port
		System.arraycopy(inetAddr, 0 , encoded, 0, inetAddr.length);
		System.arraycopy(port, 0, encoded, inetAddr.length, 4);

		return encoded;
	}

	/**
	 * Reads all bytes but the last 4 as the address and the last 4 as the port; any failure is
	 * printed and yields null.
	 */
	public Object decode(byte[] obj) {
		try {
			byte[] inetAddr = new byte[obj.length - 4];

			System.arraycopy(obj, 0, inetAddr, 0, inetAddr.length);

			InetAddress address = InetAddress.getByAddress(inetAddr);
			int port = NetByte.decodeInt(obj, inetAddr.length);

			return new Node(address, port);
		} catch (Exception e) {
			System.out.println("ERROR in here");
			e.printStackTrace();
			return null;
		}
	}
}
