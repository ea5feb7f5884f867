package ch.nix.ert.message;

import ch.nix.ert.message.operations.OperationFactory;
import ch.nix.ert.message.operations.OperationInterface;

import java.nio.ByteBuffer;

/**
 * A helper class used by the nodes to send, receive DataItems and handle
 * incomplete ByteBuffers.
 * 
 * <br>
 * This class reads and writes a datastream. If there is too little room or
 * data, {@link #encode} or {@link #decode} return false to signal that
 * another call is needed. The coder keeps its position in the stream between
 * calls, so the next call continues where the previous one stopped.
 */

public class DataItemCoder {

    private Object operations[];

    private int currentArrayElement = 0;
    private byte[] bytePart = null;
    private byte operationCode;
    private boolean operationCodeRead = false;
    private int offsetPart;
    private boolean startNewPart = true;

    private static final byte endMarker = (byte) -1;

    private DataItem receivedDataItem = null;

    public DataItemCoder() {
        receivedDataItem = new DataItem();
        operations = receivedDataItem.getInternalArray();
    }

    public void setDataItem(DataItem data) {
        operations = data.getInternalArray();
    }

    public DataItem getDataItem() {
        return receivedDataItem;
    }

    public synchronized boolean encode(ByteBuffer buf) {
        int bufferSize = buf.remaining();
        // Finish a part left over from the previous call
        if (bytePart != null) {
            int stillToSend = bytePart.length - offsetPart;
            if (bufferSize < stillToSend) {
                buf.put(bytePart, offsetPart, bufferSize);
                offsetPart += bufferSize;
                return false;
            } else {
                buf.put(bytePart, offsetPart, stillToSend);
                bufferSize -= stillToSend;
                bytePart = null;
            }
        }

        for (int opCode = currentArrayElement; opCode < operations.length; opCode++) {
            Object element = operations[opCode];
            if (element != null) {
                OperationInterface operationCoder = OperationFactory.getOperation(opCode);
                byte[] field = operationCoder.encode(element);
                // Operation code and field length lead the field's bytes in bytePart, so that a
                // part left over at the end of a buffer is finished by the next call
                bytePart = ByteBuffer.allocate(5 + field.length).put((byte) opCode).putInt(field.length).put(field).array();
                int length = bytePart.length;

                currentArrayElement = opCode + 1;

                // Write bytePart into buffer
                if (bufferSize < length) {
                    buf.put(bytePart, 0, bufferSize);
                    offsetPart = bufferSize;
                    return false;
                } else {
                    buf.put(bytePart, 0, length);
                    bufferSize -= length;
                    bytePart = null;
                }
            }
        }

        // Write endmarker byte
        if (bufferSize > 0) {
            buf.put(endMarker);
            return true;
        }
        return false;
    }

    public synchronized boolean decode(ByteBuffer buf) {
        int bufferSize = buf.remaining();

        while (true) {
            if (startNewPart) {

                // Read operation code, or stop at the end marker
                if (bufferSize >= 1 && !operationCodeRead) {
                    operationCode = buf.get();
                    operationCodeRead = true;
                    bufferSize--;
                    if (operationCode == endMarker) {
                        return true;
                    }
                    if (operationCode < 0 || operationCode >= operations.length) {
                        throw new IllegalArgumentException("Invalid operation code: " + operationCode);
                    }
                }

                if (bufferSize <= 4) {
                    return false;
                }

                int sizeOfPart = buf.getInt();
                if (sizeOfPart < 0) {
                    throw new IllegalArgumentException("Invalid part length: " + sizeOfPart);
                }
                bytePart = new byte[sizeOfPart];
                offsetPart = 0;
                startNewPart = false;
                bufferSize -= 4;
            }

            int stillToReceive = bytePart.length - offsetPart;
            if (bufferSize < stillToReceive) {
                buf.get(bytePart, offsetPart, bufferSize);
                offsetPart += bufferSize;
                return false;
            } else {
                buf.get(bytePart, offsetPart, stillToReceive);
                OperationInterface newOperation = OperationFactory.getOperation(operationCode);
                operations[operationCode] = newOperation.decode(bytePart);
                bufferSize -= stillToReceive;
                operationCodeRead = false;
                startNewPart = true;
            }

        }
    }

}
