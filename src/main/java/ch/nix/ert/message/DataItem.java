package ch.nix.ert.message;

import ch.nix.ert.message.operations.OperationInterface;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A top level item which the ert send back and forth between the nodes.
 */

public class DataItem implements Cloneable, Serializable {
    /*************************************************************************/
    /* Attributes */
    /*************************************************************************/

    /**
     * The possible attributes of a DataItem, indexed by position. Use the
     * following methods to manipulate the values of a DataItem
     * <ul>
     * <li>{@link #getInternalKey}
     * <li>{@link #setInternalKey} for setting the keyword attribute. If the
     * keyword attribute is not set, the user key is used to calculate it.
     * <li>{@link #getUserKey}
     * <li>{@link #setUserKey} for setting the user key attribute. The user
     * key is used if the keyword attribute is not set.
     * <li>{@link #getNamespace}
     * <li>{@link #setNamespace} for setting the namespace of the record, ie.
     * the database name.
     * <li>{@link #getData}
     * <li>{@link #setData} for setting the data portion of the record.
     * <li>{@link #getDataItems}
     * <li>{@link #addDataItems} for adding DataItems to the list of
     * DataItems of the record.
     * <li>{@link #getTransactionId}
     * <li>{@link #setTransactionId} for setting the unique id of a
     * transaction.
     * <li>{@link #getTransactionOperation}
     * <li>{@link #setTransactionOperation} for setting the transaction
     * operation, a string which describes the top level type of operation
     * made in the context of the transaction.
     * <li>{@link #getTransactionNodeId}
     * <li>{@link #setTransactionNodeId} for setting the node (or
     * coordinator) which is responsible for the transaction.
     * <li>{@link #getTransactionServiceId}
     * <li>{@link #setTransactionServiceId} for setting the identifier of the
     * service on the transaction coordinator.
     * <li>{@link #getTransactionType}
     * <li>{@link #setTransactionType} for setting the type of the
     * transaction.
     * <li>{@link #getRouting}
     * <li>{@link #setRouting} for setting the routing mode of the records.
     * <li>{@link #getOperation}
     * <li>{@link #setOperation} for setting the operation identifier.
     * <li>{@link #getDirectDestination}
     * <li>{@link #setDirectDestination} for setting the direct (and only)
     * destination of access to this DataItem.
     * <li>{@link #getDirectOriginator}
     * <li>{@link #setDirectOriginator} for setting the direct originator of
     * a DataItem.
     * <li>{@link #getServiceOriginator}
     * <li>{@link #setServiceOriginator} for setting the Service originator
     * of a DataItem.
     * <li>{@link #getNested}
     * <li>{@link #setNested} for setting the nested DataItem.
     * </ul>
     */

    protected Object operations[] = new Object[25];

    public Object[] getInternalArray() {
        return operations;
    }

    private void putValue(int opCode, Object value) {
        operations[opCode] = value;
    }

    private Object getValue(int opCode) {
        return operations[opCode];
    }

    private void removeValue(int opCode) {
        operations[opCode] = null;
    }

    private synchronized boolean existValue(int opCode) {
        if (operations[opCode] == null) {
            return false;
        } else {
            return true;
        }
    }
    public Object clone() {
        try {
            Object dataItemCloned = super.clone();
            ((DataItem) dataItemCloned).operations = (Object[]) operations.clone();
            return dataItemCloned;

        } catch (CloneNotSupportedException e) {
           return null;
        }
    }
    public DataItem getClone() {
    	return (DataItem) clone();
    }

    /*************************************************************************/
    /* Constructors */
    /*************************************************************************/

    /**
     * Empty Constructor.
     */
    public DataItem() {
    }

    /**
     * Constructor with operation parameter.
     * 
     * @param operation
     *            The operation.
     */
    public DataItem(String operation) {
        setOperation(operation);
    }

    /**
     * Constructor with key parameter.
     * 
     * @param internalKey
     *            The internal key used.
     */
    public DataItem(InternalKey internalKey) {
        setInternalKey(internalKey);
    }

    /**
     * Constructor with nested DataItem.
     */
    public DataItem(DataItem nestedItem) {
        setNested(nestedItem);
    }

    /**
     * Constructor with operation and nested DataItem.
     */
    public DataItem(String operation, DataItem nestedItem) {
        setOperation(operation);
        setNested(nestedItem);
    }

    /**
     * Constructor with direct destination node.
     */
    public DataItem(Node destinationNode) {
        setDirectDestination(destinationNode);
    }

    /*************************************************************************/
    /* Accessors */
    /*************************************************************************/

    public UserKey getUserKey() {
        return (UserKey) getValue(1);
    }

    /**
     * Sets the user key of this DataItem.
     * 
     * @param key
     *            The new user key of this DataItem.
     */
    public void setUserKey(UserKey key) {
        putValue(1, key);
    }

    public void removeUserKey() {
        removeValue(1);
    }

    public InternalKey getInternalKey() {
        InternalKey internalKey = (InternalKey) getValue(2);
        if (internalKey == null) {
            UserKey userkey = getUserKey();
            if (userkey == null) {
                return null;
            } else {
                internalKey = userkey.getInternalKey();
            }

        }
        return internalKey;
    }

    /**
     * Sets the internal key of this DataItem.
     * 
     * @param iKey
     *            The new internal key of this DataItem.
     */
    public void setInternalKey(InternalKey iKey) {
        putValue(2, iKey);
    }

    public void removeInternalKey() {
        removeValue(2);
    }

    public String getNamespace() {
        String namespace = (String) getValue(3);
        if (namespace == null) {
            namespace = "default";
        }
        return namespace;
    }

    /**
     * Sets the namespace of this DataItem.
     * 
     * @param namespace
     *            The new namespace of this DataItem.
     */
    public void setNamespace(String namespace) {
        putValue(3, namespace);
    }

    public void removeNamespace() {
        removeValue(3);
    }

    public String getData() {
        return (String) getValue(4);
    }

    /**
     * Sets the new data of this DataItem.
     * 
     * @param data
     *            The new data of this DataItem.
     */
    public void setData(String data) {
        putValue(4, data);
    }

    public void removeData() {
        removeValue(4);
    }

    public ArrayList getDataItems() {
        return (ArrayList) getValue(5);
    }

    /**
     * Adds a new nested DataItem of this DataItem.
     * 
     * @param data
     *            The new DataItem which is nested in the this DataItem.
     */
    public void addDataItems(DataItem data) {
        if (getValue(5) == null) {
            putValue(5, new ArrayList());
        }
        ((ArrayList) getValue(5)).add(data);
    }

    public void removeDataItems() {
        removeValue(5);
    }

    public String getTransactionId() {
        return (String) getValue(6);
    }

    /**
     * Sets the transaction Id of this DataItem.
     * 
     * @param transactionId
     *            The transaction Id of this DataItem.
     */
    public void setTransactionId(String transactionId) {
        if (transactionId != null) {
            putValue(6, transactionId);
        }
    }

    public void removeTransactionId() {
        removeValue(6);
    }

    public String getTransactionOperation() {
        return (String) getValue(7);
    }

    /**
     * Sets the transaction operation of this DataItem.
     * 
     * @param operation
     *            The transaction operation of this DataItem.
     */
    public void setTransactionOperation(String operation) {
        if (operation != null) {
            putValue(7, operation);
        }
    }

    public void removeTransactionOperation() {
        removeValue(7);
    }

    public Node getTransactionNodeId() {
        return (Node) getValue(8);
    }

    /**
     * Sets the node id of this DataItem.
     * 
     * @param node
     *            The node id of this DataItem.
     */
    public void setTransactionNodeId(Node node) {
        if (node != null) {
            putValue(8, node);
        }
    }

    public void removeTransactionNodeId() {
        removeValue(8);
    }

    public String getTransactionServiceId() {
        return (String) getValue(9);
    }

    /**
     * Sets the service Id of this DataItem.
     * 
     * @param serviceId
     *            The service id of this DataItem.
     */
    public void setTransactionServiceId(String serviceId) {
        if (serviceId != null) {
            putValue(9, serviceId);
        }
    }

    public void removeTransactionServiceId() {
        removeValue(9);
    }

    public String getTransactionType() {
        String type = (String) getValue(10);
        return type;
    }

    /**
     * Sets the transaction type of this DataItem.
     * 
     * @param type
     *            The transaction type of this DataItem.
     */
    public void setTransactionType(String type) {
        putValue(10, type);
    }

    public void removeTransactionType() {
        removeValue(10);
    }

    public void setTransactionSplit(int splitSize) {
        if (splitSize == 0) {
            removeTransactionSplit();
        } else {
            putValue(11, new Integer(splitSize));
        }
    }

    public int getTransactionSplit() {
        Integer value = (Integer) getValue(11);
        if (value == null) {
            return 0;
        } else {
            return value.intValue();
        }
    }

    public void removeTransactionSplit() {
        removeValue(11);
    }

    public boolean isTransactionLocal() {
        Node node = getTransactionNodeId();
        if (node == null) {
            return true;
        }
        return getTransactionNodeId().isLocalhost();
    }

    public String getRouting() {
        String routing = (String) getValue(12);
        return routing;
    }

    /**
     * Sets the routing hint of this DataItem.
     * 
     * @param routingHint
     *            The routingHint of this DataItem.
     */
    public void setRouting(String routingHint) {
        putValue(12, routingHint);
    }

    public void removeRounting() {
        removeValue(12);
    }

    public String getOperationType() {
        String type = getTransactionType();
        String operation = getOperation();
        if (type != null && type.equals("end")) {
            return operation + "-" + type;
        }
        return operation;
    }

    public String getOperation() {
        return (String) getValue(0);
    }

    /**
     * Sets the type of operation to be executed on the receiving node.
     * 
     * @param operation
     *            The new operation to be executed on the receiving node.
     */
    public void setOperation(String operation) {
        putValue(0, operation);
    }

    public void removeOperation() {
        removeValue(0);
    }

    public Node getDirectDestination() {
        return (Node) getValue(13);
    }

    /**
     * Sets the only other destination where this DataItem may be retransmitted
     * to.
     * 
     * @param node
     *            The destination node for this DataItem.
     */
    public void setDirectDestination(Node node) {
        putValue(13, node);
    }

    public void removeDirectDestination() {
        removeValue(13);
    }

    public Node getDirectOriginator() {
        return (Node) getValue(14);
    }

    /**
     * Sets the node that this DataItem originated from.
     * 
     * @param node
     *            The originator node of the DataItem.
     */
    public void setDirectOriginator(Node node) {
        putValue(14, node);
    }

    public void removeDirectOriginator() {
        removeValue(14);
    }

    public void setServiceOriginator(String service) {
        putValue(15, service);
    }

    public String getServiceOriginator() {
        return (String) getValue(15);
    }

    public void removeServiceOriginator() {
        removeValue(15);
    }

    public DataItem getNested() {
        return (DataItem) getValue(16);
    }

    /**
     * Sets the nested DataItem of this DataItem.
     * 
     * @param data
     *            The nested DataItem of this DataItem.
     */
    public void setNested(DataItem data) {
        putValue(16, data);
    }

    public void removeNested() {
        removeValue(16);
    }

    public void setDbSize(int size) {
        putValue(17, new Integer(size));
    }

    public int getDbSize() {
        return ((Integer) getValue(17)).intValue();
    }

    public void removeDbSize() {
        removeValue(17);
    }

    public void setNodeLoad(double size) {
        putValue(18, new Double(size));
    }

    public double getNodeLoad() {
        return ((Double) getValue(18)).doubleValue();
    }

    public void removeNodeLoad() {
        removeValue(18);
    }

    public void setDelay(long delay) {
        putValue(19, new Long(delay));
    }

    public long getDelay() {
        return ((Long) getValue(19)).longValue();
    }

    public void removeDelay() {
        removeValue(19);
    }

    public void setCursorSize(int size) {
        putValue(20, new Integer(size));
    }

    public int getCursorSize() {
        if (existValue(20)) {
            return ((Integer) getValue(20)).intValue();
        } else {
            return 1;
        }
    }

    public void removeCursorSize() {
        removeValue(20);
    }

    public InternalKey getLastInternalKey() {
        return (InternalKey) getValue(22);
    }

    /**
     * Sets the last key of this DataItem.
     * 
     * @param iKey
     *            The last key of this DataItem.
     */
    public void setLastInternalKey(InternalKey iKey) {
        putValue(22, iKey);
    }

    public void removeLastInternalKey() {
        removeValue(22);
    }

    public InternalKey getFirstInternalKey() {
        return (InternalKey) getValue(21);
    }

    /**
     * Sets the first internal key of this DataItem.
     * 
     * @param iKey
     *            The first internal key of this DataItem.
     */
    public void setFirstInternalKey(InternalKey iKey) {
        putValue(21, iKey);
    }

    public void removeFirstInternalKey() {
        removeValue(21);
    }

    public void setKeyPartitionId(int id) {
        putValue(23, new Integer(id));
    }

    public int getKeyPartitionId() {
        if (existValue(23)) {
            return ((Integer) getValue(23)).intValue();
        } else {
            return -1;
        }
    }

    public void removeKeyPartitionId() {
        removeValue(23);
    }

    /* True or false result of a function */
    public void setResult(boolean outcome) {
        putValue(24, outcome);
    }

    public boolean getResult() {
        Boolean value = (Boolean) getValue(24);
        if (value == null) {
            return true;
        } else {
            return value.booleanValue();
        }
    }

    public void removeResult() {
        removeValue(24);
    }

    public String toString() {
        String output = "";
        for (int i = 0; i < operations.length; i++) {
            Object array_element = operations[i];
            if (array_element != null) {
                output = output + OperationInterface.OPERATIONNAMES[i] + ":" + array_element + " ";
            }
        }
        return "[ " + output + "]";
    }
}
