package ch.nix.ert.message.operations;

import ch.nix.ert.message.Node;

import java.net.InetAddress;

import netbyte.NetByte;

/**
 * Encoding and decoding of the field TransactionNodeId
 */
public class TransactionNodeId implements OperationInterface {

	public byte[] encode(Object value) {
		Node node = (Node) value;
		byte[] port = NetByte.encodeInt(node.getPort());
		byte[] address = node.getInetSocketAddress().getAddress().getAddress();
		byte[] returnValue = new byte[address.length+4];
		// layout: 4 byte IPv4 address followed by the 4 byte port
		System.arraycopy(address, 0, returnValue, 0, address.length);
		System.arraycopy(port, 0, returnValue, 4, 4);
		return returnValue;
	}

	/**
	 * Reads the layout written by encode: bytes 0 to 3 as the IPv4 address, bytes 4 to 7 as the
	 * port. Any failure, such as a buffer shorter than 8 bytes, is printed and yields null.
	 */
	public Object decode(byte[] buffer) {
		try {
			byte[] byteIp = new byte[4];
			System.arraycopy(buffer, 0, byteIp, 0, 4);
			InetAddress ip = InetAddress.getByAddress(byteIp);
			int port = NetByte.decodeInt(buffer, 4);
			return new Node(ip,port);
		} catch (Exception e) {
			System.out.println("ERROR in here");
			e.printStackTrace();
			return null;
		}
	}

}
