package ch.nix.ert.communication.netty2;

import com.sleepycat.bind.serial.ClassCatalog;
import com.sleepycat.je.DatabaseException;

import java.io.ObjectStreamClass;

import org.apache.log4j.Logger;

/**
 * ErtClassCatalog maps a ClassName from ert to a single byte number.
 *
 * If you introduce a new Class in the DataModel, please add this
 * to the array of classIds and keep the order immutable!
 */
public class ErtClassCatalog implements ClassCatalog {

    static Logger logger = Logger.getLogger(ErtClassCatalog.class);
    // If you introduce a new Class in the DataModel, please add this
    // to the array of classIds and keep the order immutable!
    String[] classIds = { "ch.nix.ert.message.DataItem", "java.util.Hashtable", "java.lang.Boolean"
            , "ch.nix.ert.message.Node"
            , "java.net.InetSocketAddress"
            , "java.net.InetAddress"
            , "java.net.SocketAddress"
            , "ch.nix.ert.message.InternalKey"
            , "ch.nix.ert.message.UserKey"
            , "[Ljava.lang.Object;"
            , "java.util.ArrayList"
            , "java.lang.Integer"
            , "java.lang.Number"
            , "java.lang.Double"
            , "java.lang.Long"};


    /**
     * Nothing to release, since the catalog only holds an in-memory name table.
     */
    public void close() throws DatabaseException {


    }

    /**
     * The first byte is the index into classIds, e.g. byte 0 gives "ch.nix.ert.message.DataItem".
     * Bytes are signed, so values 128..255 arrive negative and are rejected as undefined, like null
     * or empty input.
     */
    public ObjectStreamClass getClassFormat(byte[] byteArray) throws DatabaseException, ClassNotFoundException {

        // i.e. is the byte[0] = 0 => classIds[0] = "ch.nix.ert.message.DataItem"
        if (byteArray == null || byteArray.length == 0
                || byteArray[0] < 0 || byteArray[0] >= classIds.length) {
            throw new ClassNotFoundException("Undefined class id in ErtClassCatalog");
        }
        Class clazz = Class.forName(classIds[byteArray[0]]);
        ObjectStreamClass objectStreamClass = ObjectStreamClass.lookup(clazz);
        return objectStreamClass;
    }

    /**
     * The id is one byte equal to the class's position in classIds. An index of 128 or more would
     * cast to a negative byte, which getClassFormat rejects.
     */
    public byte[] getClassID(ObjectStreamClass objectStreamClass) throws DatabaseException, ClassNotFoundException {

        String className = objectStreamClass.getName();
        byte [] byteArray;

        // Ouuh, inefficient...
        for (int i = 0; i < classIds.length; i++) {
            if (classIds[i].equals(className)){
                // byte[0] = i
                byteArray = new byte[1];
                byteArray[0] = (byte) i ;
                return byteArray;
            }
        }
        // Log a meaningful error that points to inadequate code execution...
        logger.error("Undefined Class: "+className+", please update ErtClassCatalog with the"+" new Class you introduced in DataItem");
        throw new ClassNotFoundException("Undefined class in ErtClassCatalog: " + className);
    }

}
