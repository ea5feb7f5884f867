/*
 * Tells netty2 which Message to build for incoming bytes: nothing until five bytes are buffered,
 * then always a fresh ErtMessage.
 */
package ch.nix.ert.communication.netty2;

import java.nio.ByteBuffer;

import net.gleamynode.netty2.Message;
import net.gleamynode.netty2.MessageParseException;
import net.gleamynode.netty2.MessageRecognizer;

public class ErtMessageRecognizer implements MessageRecognizer {

    public Message recognize(ByteBuffer src) throws MessageParseException {

        // Wait until at least 5 bytes are available
        if (src.remaining() < 5) {
          return null;
        }
        return new ErtMessage();
    }

}
