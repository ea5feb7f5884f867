/*
 * Turns an Integer into bytes through NetByte.encodeInt and reads it back with NetByte.decodeInt.
 */
package ch.nix.ert.message.operations;

import netbyte.NetByte;
import netbyte.NetByteDecodingException;

/**
 * Encoding and decoding of the field TransactionSplit
 */
public class TransactionSplit implements OperationInterface {

    public byte[] encode(Object value) {
        Integer field = (Integer) value;
        return NetByte.encodeInt(field.intValue());
    }

    public Object decode(byte[] buffer) {
    	try {
    		return new Integer(NetByte.decodeInt(buffer));
    	} catch (NetByteDecodingException nbde) {
    		// A buffer NetByte cannot decode is reported on the console and yields null rather
    		// than an exception.
    		nbde.printStackTrace();
    		return null;
    	}
    }

}
