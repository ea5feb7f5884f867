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
        return (UserKey) getValue(OperationInterface.USERKEY);
    }

    /**
     * Sets the user key of this DataItem.
     * 
     * @param key
     *            The new user key of this DataItem.
     */
    public void setUserKey(UserKey key) {
        putValue(OperationInterface.USERKEY, key);
    }

    public void removeUserKey() {
        removeValue(OperationInterface.USERKEY);
    }

    public InternalKey getInternalKey() {
        InternalKey internalKey = (InternalKey) getValue(OperationInterface.INTERNALKEY);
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
        putValue(OperationInterface.INTERNALKEY, iKey);
    }

    public void removeInternalKey() {
        removeValue(OperationInterface.INTERNALKEY);
    }

    public String getNamespace() {
        String namespace = (String) getValue(OperationInterface.NAMESPACE);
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
        putValue(OperationInterface.NAMESPACE, namespace);
    }

    public void removeNamespace() {
        removeValue(OperationInterface.NAMESPACE);
    }

    public String getData() {
        return (String) getValue(OperationInterface.DATA);
    }

    /**
     * Sets the new data of this DataItem.
     * 
     * @param data
     *            The new data of this DataItem.
     */
    public void setData(String data) {
        putValue(OperationInterface.DATA, data);
    }

    public void removeData() {
        removeValue(OperationInterface.DATA);
    }

    public ArrayList getDataItems() {
        return (ArrayList) getValue(OperationInterface.DATAITEMS);
    }

    /**
     * Adds a new nested DataItem of this DataItem.
     * 
     * @param data
     *            The new DataItem which is nested in the this DataItem.
     */
    public void addDataItems(DataItem data) {
        if (getValue(OperationInterface.DATAITEMS) == null) {
            putValue(OperationInterface.DATAITEMS, new ArrayList());
        }
        ((ArrayList) getValue(OperationInterface.DATAITEMS)).add(data);
    }

    public void removeDataItems() {
        removeValue(OperationInterface.DATAITEMS);
    }

    public String getTransactionId() {
        return (String) getValue(OperationInterface.TRANSACTIONID);
    }

    /**
     * Sets the transaction Id of this DataItem.
     * 
     * @param transactionId
     *            The transaction Id of this DataItem.
     */
    public void setTransactionId(String transactionId) {
        if (transactionId != null) {
            putValue(OperationInterface.TRANSACTIONID, transactionId);
        }
    }

    public void removeTransactionId() {
        removeValue(OperationInterface.TRANSACTIONID);
    }

    public String getTransactionOperation() {
        return (String) getValue(OperationInterface.TRANSACTIONOPERATION);
    }

    /**
     * Sets the transaction operation of this DataItem.
     * 
     * @param operation
     *            The transaction operation of this DataItem.
     */
    public void setTransactionOperation(String operation) {
        if (operation != null) {
            putValue(OperationInterface.TRANSACTIONOPERATION, operation);
        }
    }

    public void removeTransactionOperation() {
        removeValue(OperationInterface.TRANSACTIONOPERATION);
    }

    public Node getTransactionNodeId() {
        return (Node) getValue(OperationInterface.TRANSACTIONNODEID);
    }

    /**
     * Sets the node id of this DataItem.
     * 
     * @param node
     *            The node id of this DataItem.
     */
    public void setTransactionNodeId(Node node) {
        if (node != null) {
            putValue(OperationInterface.TRANSACTIONNODEID, node);
        }
    }

    public void removeTransactionNodeId() {
        removeValue(OperationInterface.TRANSACTIONNODEID);
    }

    public String getTransactionServiceId() {
        return (String) getValue(OperationInterface.TRANSACTIONSERVICEID);
    }

    /**
     * Sets the service Id of this DataItem.
     * 
     * @param serviceId
     *            The service id of this DataItem.
     */
    public void setTransactionServiceId(String serviceId) {
        if (serviceId != null) {
            putValue(OperationInterface.TRANSACTIONSERVICEID, serviceId);
        }
    }

    public void removeTransactionServiceId() {
        removeValue(OperationInterface.TRANSACTIONSERVICEID);
    }

    public String getTransactionType() {
        String type = (String) getValue(OperationInterface.TRANSACTIONTYPE);
        return type;
    }

    /**
     * Sets the transaction type of this DataItem.
     * 
     * @param type
     *            The transaction type of this DataItem.
     */
    public void setTransactionType(String type) {
        putValue(OperationInterface.TRANSACTIONTYPE, type);
    }

    public void removeTransactionType() {
        removeValue(OperationInterface.TRANSACTIONTYPE);
    }

    public void setTransactionSplit(int splitSize) {
        if (splitSize == 0) {
            removeTransactionSplit();
        } else {
            putValue(OperationInterface.TRANSACTIONSPLIT, new Integer(splitSize));
        }
    }

    public int getTransactionSplit() {
        Integer value = (Integer) getValue(OperationInterface.TRANSACTIONSPLIT);
        if (value == null) {
            return 0;
        } else {
            return value.intValue();
        }
    }

    public void removeTransactionSplit() {
        removeValue(OperationInterface.TRANSACTIONSPLIT);
    }

    public boolean isTransactionLocal() {
        Node node = getTransactionNodeId();
        if (node == null) {
            return true;
        }
        return getTransactionNodeId().isLocalhost();
    }

    public String getRouting() {
        String routing = (String) getValue(OperationInterface.ROUTING);
        return routing;
    }

    /**
     * Sets the routing hint of this DataItem.
     * 
     * @param routingHint
     *            The routingHint of this DataItem.
     */
    public void setRouting(String routingHint) {
        putValue(OperationInterface.ROUTING, routingHint);
    }

    public void removeRouting() {
        removeValue(OperationInterface.ROUTING);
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
        return (String) getValue(OperationInterface.OPERATION);
    }

    /**
     * Sets the type of operation to be executed on the receiving node.
     * 
     * @param operation
     *            The new operation to be executed on the receiving node.
     */
    public void setOperation(String operation) {
        putValue(OperationInterface.OPERATION, operation);
    }

    public void removeOperation() {
        removeValue(OperationInterface.OPERATION);
    }

    public Node getDirectDestination() {
        return (Node) getValue(OperationInterface.DIRECTDESTINATION);
    }

    /**
     * Sets the only other destination where this DataItem may be retransmitted
     * to.
     * 
     * @param node
     *            The destination node for this DataItem.
     */
    public void setDirectDestination(Node node) {
        putValue(OperationInterface.DIRECTDESTINATION, node);
    }

    public void removeDirectDestination() {
        removeValue(OperationInterface.DIRECTDESTINATION);
    }

    public Node getDirectOriginator() {
        return (Node) getValue(OperationInterface.DIRECTORIGINATOR);
    }

    /**
     * Sets the node that this DataItem originated from.
     * 
     * @param node
     *            The originator node of the DataItem.
     */
    public void setDirectOriginator(Node node) {
        putValue(OperationInterface.DIRECTORIGINATOR, node);
    }

    public void removeDirectOriginator() {
        removeValue(OperationInterface.DIRECTORIGINATOR);
    }

    public void setServiceOriginator(String service) {
        putValue(OperationInterface.SERVICEORIGINATOR, service);
    }

    public String getServiceOriginator() {
        return (String) getValue(OperationInterface.SERVICEORIGINATOR);
    }

    public void removeServiceOriginator() {
        removeValue(OperationInterface.SERVICEORIGINATOR);
    }

    public DataItem getNested() {
        return (DataItem) getValue(OperationInterface.NESTED);
    }

    /**
     * Sets the nested DataItem of this DataItem.
     * 
     * @param data
     *            The nested DataItem of this DataItem.
     */
    public void setNested(DataItem data) {
        putValue(OperationInterface.NESTED, data);
    }

    public void removeNested() {
        removeValue(OperationInterface.NESTED);
    }

    public void setDbSize(int size) {
        putValue(OperationInterface.DBSIZE, new Integer(size));
    }

    public int getDbSize() {
        return ((Integer) getValue(OperationInterface.DBSIZE)).intValue();
    }

    public void removeDbSize() {
        removeValue(OperationInterface.DBSIZE);
    }

    public void setNodeLoad(double size) {
        putValue(OperationInterface.NODELOAD, new Double(size));
    }

    public double getNodeLoad() {
        return ((Double) getValue(OperationInterface.NODELOAD)).doubleValue();
    }

    public void removeNodeLoad() {
        removeValue(OperationInterface.NODELOAD);
    }

    public void setDelay(long delay) {
        putValue(OperationInterface.DELAY, new Long(delay));
    }

    public long getDelay() {
        return ((Long) getValue(OperationInterface.DELAY)).longValue();
    }

    public void removeDelay() {
        removeValue(OperationInterface.DELAY);
    }

    public void setCursorSize(int size) {
        putValue(OperationInterface.CURSORSIZE, new Integer(size));
    }

    public int getCursorSize() {
        if (existValue(OperationInterface.CURSORSIZE)) {
            return ((Integer) getValue(OperationInterface.CURSORSIZE)).intValue();
        } else {
            return 1;
        }
    }

    public void removeCursorSize() {
        removeValue(OperationInterface.CURSORSIZE);
    }

    public InternalKey getLastInternalKey() {
        return (InternalKey) getValue(OperationInterface.LASTINTERNALKEY);
    }

    /**
     * Sets the last key of this DataItem.
     * 
     * @param iKey
     *            The last key of this DataItem.
     */
    public void setLastInternalKey(InternalKey iKey) {
        putValue(OperationInterface.LASTINTERNALKEY, iKey);
    }

    public void removeLastInternalKey() {
        removeValue(OperationInterface.LASTINTERNALKEY);
    }

    public InternalKey getFirstInternalKey() {
        return (InternalKey) getValue(OperationInterface.FIRSTINTERNALKEY);
    }

    /**
     * Sets the first internal key of this DataItem.
     * 
     * @param iKey
     *            The first internal key of this DataItem.
     */
    public void setFirstInternalKey(InternalKey iKey) {
        putValue(OperationInterface.FIRSTINTERNALKEY, iKey);
    }

    public void removeFirstInternalKey() {
        removeValue(OperationInterface.FIRSTINTERNALKEY);
    }

    public void setKeyPartitionId(int id) {
        putValue(OperationInterface.KEYPARTITIONID, new Integer(id));
    }

    public int getKeyPartitionId() {
        if (existValue(OperationInterface.KEYPARTITIONID)) {
            return ((Integer) getValue(OperationInterface.KEYPARTITIONID)).intValue();
        } else {
            return -1;
        }
    }

    public void removeKeyPartitionId() {
        removeValue(OperationInterface.KEYPARTITIONID);
    }

    /* True or false result of a function */
    public void setResult(boolean outcome) {
        putValue(OperationInterface.RESULT, outcome);
    }

    public boolean getResult() {
        Boolean value = (Boolean) getValue(OperationInterface.RESULT);
        if (value == null) {
            return true;
        } else {
            return value.booleanValue();
        }
    }

    public void removeResult() {
        removeValue(OperationInterface.RESULT);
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
