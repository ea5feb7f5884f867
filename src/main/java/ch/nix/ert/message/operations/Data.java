/*
 * Converts a String to bytes and back using the platform default charset.
 */
package ch.nix.ert.message.operations;

public class Data implements OperationInterface {
	public byte[] encode(Object obj) {
		return ((String)obj).getBytes();
	}

	public Object decode(byte[] obj) {
		return new String(obj);
	}
}
