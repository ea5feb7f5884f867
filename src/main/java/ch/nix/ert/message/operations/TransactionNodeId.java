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
		// layout: the 4 byte IPv4 or 16 byte IPv6 address followed by the 4 byte port
		System.arraycopy(address, 0, returnValue, 0, address.length);
		System.arraycopy(port, 0, returnValue, address.length, 4);
		return returnValue;
	}

	/**
	 * Reads the layout written by encode: all bytes but the last 4 as the address, the last 4 as the
	 * port. Any failure, such as a buffer shorter than 8 bytes, is printed and yields null.
	 */
	public Object decode(byte[] buffer) {
		try {
			byte[] byteIp = new byte[buffer.length - 4];
			System.arraycopy(buffer, 0, byteIp, 0, byteIp.length);
			InetAddress ip = InetAddress.getByAddress(byteIp);
			int port = NetByte.decodeInt(buffer, byteIp.length);
			return new Node(ip,port);
		} catch (Exception e) {
			System.out.println("ERROR in here");
			e.printStackTrace();
			return null;
		}
	}

}
