/*
 * Server-side dispatcher for NodeCommunicationRmi, which exposes just the receive operation. Each
 * incoming call is first checked for a known operation, identified either by a method hash or by
 * an operation number plus interface hash. Then the DataItem argument is read from the call's
 * input stream. The stream is released, the server's receive method is invoked and a normal, empty
 * result is signalled. Unknown hashes or numbers, and unreadable arguments, raise
 * UnmarshalException. A failure to open the result stream raises MarshalException.
 */
package ch.nix.ert.communication.rmi;

import ch.nix.ert.message.DataItem;

import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class NodeCommunicationRmi_Skel implements Skeleton {
// Constructor
public NodeCommunicationRmi_Skel() { }

public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws java.lang.Exception {
        // A negative opnum means the caller named the method by its hash; only the hash for
        // receive is accepted and mapped to operation 0. Otherwise the interface hash must match.
        if (opnum < 0) {
            if (hash ==    -3386189880868813520L) { opnum = 0; }
            else  { throw new UnmarshalException("invalid method hash"); }
        } else {
            if (hash != -6361960838843184711L) throw new SkeletonMismatchException("interface hash mismatch");
        }

        NodeCommunicationRmi server = (NodeCommunicationRmi) obj;
        switch (opnum) {
        case 0: { // receive(DataItem)
                    DataItem $param_DataItem_1;
                    try {
                            ObjectInput $in = call.getInputStream();
                            $param_DataItem_1 = (DataItem) $in.readObject();
                    } catch (java.io.IOException $ioe) {
                            throw new UnmarshalException("error unmarshalling arguments", $ioe);
                    } catch (java.lang.ClassNotFoundException $cnfe) {
                            throw new UnmarshalException("error unmarshalling arguments", $cnfe);
                    } finally {
                            // Released in finally, so the input stream is freed even when reading
                            // the argument fails.
                            call.releaseInputStream();
                    }
                    server.receive($param_DataItem_1);
                    try {
                            // Opens the normal-return stream; receive is void, so nothing is
                            // written to it.
                            call.getResultStream(true);
                    } catch (java.io.IOException $ioe) {
                            throw new MarshalException("error marshalling return", $ioe);
                    }
                }
                break;
        default:
                throw new UnmarshalException("invalid method number");
       }
    }

    /**
     * Index 0 matches opnum 0, the receive case handled in dispatch.
     */
    private static final Operation[] operations = {
            new Operation("void receive(ch.nix.ert.message.DataItem)")
    };

    public Operation[] getOperations() {
        // Returns a copy, so callers cannot change the shared static array.
        return (Operation[]) operations.clone();
    }

    private static final long interfaceHash = -6361960838843184711L;

}
