/*
 * Wraps one DataItem as a netty2 Message, and hands both reading from and writing to the byte
 * buffer to a DataItemCoder that holds the item being encoded or decoded.
 */
package ch.nix.ert.communication.netty2;

import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.DataItemCoder;

import java.nio.ByteBuffer;

import net.gleamynode.netty2.Message;
import net.gleamynode.netty2.MessageParseException;

import org.apache.log4j.Logger;

public class ErtMessage implements Message {
    static Logger logger = Logger.getLogger(ErtMessage.class);

    public DataItem dataItem=null;
    private DataItemCoder dataItemCoder = new DataItemCoder();

    /**
     * Reads from the coder, so after read() this yields the decoded item.
     */
    public DataItem getDataItem() {
        return dataItemCoder.getDataItem();
    }

    public void setDataItem(DataItem dataItem) {
        this.dataItem = dataItem;
        dataItemCoder.setDataItem(dataItem);
    }


    public boolean read(ByteBuffer in) throws MessageParseException {
        return dataItemCoder.decode(in);
    }

    public boolean write(ByteBuffer out) {
        return dataItemCoder.encode(out);
    }

}
