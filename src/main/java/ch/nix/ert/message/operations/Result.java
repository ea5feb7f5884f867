/*
 * Encodes a Boolean as a single byte, 1 or 0; a nonzero first byte decodes as true.
 */
package ch.nix.ert.message.operations;

public class Result implements OperationInterface {
	public byte[] encode(Object obj) {
		byte[] result = new byte[] {(byte)((((Boolean)obj).booleanValue())?1:0)};
		return result;
	}

	public Object decode(byte[] obj) {
		return obj[0] != (byte)0;
	}
}
