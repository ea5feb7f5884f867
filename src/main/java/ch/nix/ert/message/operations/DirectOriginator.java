package ch.nix.ert.message.operations;

import ch.nix.ert.message.Node;

import java.net.InetAddress;

import netbyte.NetByte;

/**
 * Codec for a Node; the address bytes come first, then the port written from offset 4.
 */
public class DirectOriginator implements OperationInterface {

	public byte[] encode(Object obj) {
		Node n = (Node) obj;

		byte[] port = NetByte.encodeInt(n.getPort());
		byte[] inetAddr = n.getInetSocketAddress().getAddress().getAddress();

		byte[] encoded = new byte[inetAddr.length+4];

		// address bytes first, then the 4-byte port
		System.arraycopy(inetAddr, 0 , encoded, 0, inetAddr.length);
		System.arraycopy(port, 0, encoded, 4, 4);

		return encoded;
	}

	/**
	 * Reads bytes 0-3 as the address and the port from offset 4; any failure is printed and yields
	 * null.
	 */
	public Object decode(byte[] obj) {
		try {
			byte[] inetAddr = new byte[4];

			System.arraycopy(obj, 0, inetAddr, 0, 4);

			InetAddress address = InetAddress.getByAddress(inetAddr);
			int port = NetByte.decodeInt(obj, 4);

			return new Node(address, port);
		} catch (Exception e) {
			System.out.println("ERROR in here");
			e.printStackTrace();
			return null;
		}
	}
}
