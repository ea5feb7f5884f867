/*
 * Converts a Long to and from NetByte's long encoding; a failed decode prints the stack trace and
 * returns null.
 */
package ch.nix.ert.message.operations;

import netbyte.NetByte;
import netbyte.NetByteDecodingException;

public class Delay implements OperationInterface {
	public byte[] encode(Object obj) {
		return NetByte.encodeLong(((Long)obj).longValue());
	}

	public Object decode(byte[] obj) {
		try {
			return new Long(NetByte.decodeLong(obj));
		} catch (NetByteDecodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
