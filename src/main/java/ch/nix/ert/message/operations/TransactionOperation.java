package ch.nix.ert.message.operations;

/**
 * Encoding and decoding of the field TransactionOperation
 */
public class TransactionOperation  implements OperationInterface {

    /**
     * Both directions use the platform default charset, so encoder and decoder must share it.
     */
    public byte[] encode(Object value) {
        String op = (String) value;
        return op.getBytes();
    }

    public Object decode(byte[] buffer) {
        return new String(buffer);
    }

}
