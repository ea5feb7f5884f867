/*
 * Converts a Double to and from NetByte's double encoding; a failed decode prints the stack trace
 * and returns null.
 */
package ch.nix.ert.message.operations;

import netbyte.NetByte;
import netbyte.NetByteDecodingException;

public class NodeLoad implements OperationInterface {
	public byte[] encode(Object obj) {
		return NetByte.encodeDouble(((Double)obj).doubleValue());
	}

	public Object decode(byte[] obj) {
		try {
			return new Double(NetByte.decodeDouble(obj));
		} catch (NetByteDecodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
