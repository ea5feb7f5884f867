/*
 * Turns a transaction type String into bytes and back, both ways using the platform default
 * charset.
 */
package ch.nix.ert.message.operations;

public class TransactionType implements OperationInterface {
	public byte[] encode(Object value) {
		String ttype = (String) value;
		
		return ttype.getBytes();
	}
	
	public Object decode(byte[] buffer) {
		return new String(buffer);
	}
}
