/*
 * Encodes a message InternalKey as its long id through NetByte and rebuilds one from that id; a
 * failed decode prints the trace and returns null.
 */
package ch.nix.ert.message.operations;

import netbyte.NetByte;
import netbyte.NetByteDecodingException;

public class FirstInternalKey implements OperationInterface {
	public byte[] encode(Object obj) {
		return NetByte.encodeLong(((ch.nix.ert.message.InternalKey)obj).getId());
	}

	public Object decode(byte[] obj) {
		try {
			return new ch.nix.ert.message.InternalKey(NetByte.decodeLong(obj));
		} catch (NetByteDecodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
