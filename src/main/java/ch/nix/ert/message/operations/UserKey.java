/*
 * Converts a message UserKey to the bytes of its long id through NetByte and rebuilds a UserKey
 * from such bytes.
 */
package ch.nix.ert.message.operations;

import netbyte.NetByte;
import netbyte.NetByteDecodingException;

/**
 * Encodes and Decodes a UserKey
 */
public class UserKey implements OperationInterface {

	public byte[] encode(Object value) {
		ch.nix.ert.message.UserKey ik = (ch.nix.ert.message.UserKey) value;
		return NetByte.encodeLong(ik.getId());
	}

	public Object decode(byte[] buffer) {
		try {
			return new ch.nix.ert.message.UserKey(NetByte.decodeLong(buffer));
		} catch (NetByteDecodingException nbde) {
			// Undecodable buffers print a stack trace and give null.
			nbde.printStackTrace();
			return null;
		}
	}

}
