/*
 * Converts an Integer to and from NetByte's int encoding; a failed decode prints the stack trace
 * and returns null.
 */
package ch.nix.ert.message.operations;

import netbyte.NetByte;
import netbyte.NetByteDecodingException;

public class CursorSize implements OperationInterface {
	public byte[] encode(Object obj) {
		return NetByte.encodeInt(((Integer)obj).intValue());
	}

	public Object decode(byte[] obj) {
		try {
			return new Integer(NetByte.decodeInt(obj));
		} catch (NetByteDecodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
