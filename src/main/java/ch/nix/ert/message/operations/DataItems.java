/*
 * Codec whose encode and decode both return null for any input.
 */
package ch.nix.ert.message.operations;

public class DataItems implements OperationInterface {
	public byte[] encode(Object obj) {
		return null;
	}

	public Object decode(byte[] obj) {
		return null;
	}
}
