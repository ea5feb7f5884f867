package ch.nix.ert.base;

import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.Node;
import ch.nix.ert.util.Queue;

import org.apache.log4j.Logger;

/**
 * This class is the base class for all the services.
 * It adds the basic functionality needed everywhere in the application
 */
public abstract class ServiceBase implements ServiceInterface {

    static Logger logger = Logger.getLogger(ServiceBase.class);
 
    private Dispatcher dispatcher;
    private Queue serviceQueue;
    private int transactionId = 0;
    private Node currentNode;
    private String serviceName;
	/**
	 * splitSize and the stored fields below hold the transaction data of the last item taken by
	 * getWork(). Each call overwrites them, so continue, split and end always refer to the most
	 * recent item.
	 */
	private int splitSize = 0;
	
    // some fields which we'll need to keep per transaction
	private String storedId;
	private Node storedNodeId;
	private String storedServiceId;
	private String storedOperation;
	private String storedTransactionType;
	private String storedTransactionOperation;
    
	/**
     * protected default constructor which is only called by subclasses
     */
    protected ServiceBase() {

        // This runs from inside ServiceManager.getInstance(). That method sets the instance and
        // the dispatcher before it creates any service, so this reentrant call on the same thread
        // returns a usable dispatcher.
        dispatcher = ServiceManager.getInstance().getDispatcher();
        currentNode = new Node();
        serviceName = this.getClass().getName();
        // The queue name equals getServiceId(), which is how Dispatcher routes 'end' items to this
        // queue.
        serviceQueue = new Queue(getQueueName());
        
        dispatcher.registerQueue(serviceQueue);        
    }

    /**
     * Register a service operation queue
     *
     * @param operation String The operation ( = which causes service) name
     */
    protected void registerService(String operation) {
        dispatcher.registerService(operation, serviceQueue);
    }

    /**
     * Add a dataItem to the dispatcherQueue for distribution to the correct service
     *
     * @param dataItem
     */
    public void addWork(DataItem dataItem) {
        dispatcher.addWork(dataItem);
    }

    /**
     * register a 'begin' transaction
     *
     * @param dataItem
     */
    public void transactionBegin(DataItem dataItem) {
        dataItem.setTransactionNodeId(this.getNodeId());
        dataItem.setTransactionServiceId(this.getServiceId());
        dataItem.setTransactionId(this.getTransactionId());
        
        // remember the operation for transaction END
        dataItem.setTransactionOperation(dataItem.getOperation());
        
        dataItem.setTransactionType("begin");
        dispatcher.addWork(dataItem);
    }

    /**
     * register a 'continue' transaction. Restore transction info from the 'begin'
     *
     * @param dataItem
     */
    public void transactionContinue(DataItem dataItem) {
        // If the current item carries no transaction type, the item is forwarded unchanged.
        if (storedTransactionType != null) {
            dataItem.setTransactionType("continue");
            dataItem.setTransactionSplit(splitSize);
            dataItem.setTransactionNodeId(storedNodeId);
            dataItem.setTransactionServiceId(storedServiceId);
            dataItem.setTransactionId(storedId);
        }
        dispatcher.addWork(dataItem);
    }

    /**
     * register a 'split' transaction. Restore transction info from the 'begin'
     *
     * @param dataItem       DataItem
     * @param splitCount     int
     */
    public void transactionSplit(DataItem dataItem,int splitCount) {
        if (storedTransactionType != null) {
            dataItem.setTransactionType("split");
            // The new splits are added to the inherited count. For example, splitSize 2 and
            // splitCount 3 give 5.
            dataItem.setTransactionSplit(splitSize + splitCount);
            dataItem.setTransactionNodeId(storedNodeId);
            dataItem.setTransactionServiceId(storedServiceId);
            dataItem.setTransactionId(storedId);
        }
        dispatcher.addWork(dataItem);
    }

    /**
     * register an 'end' transaction. Restore transction info from the 'begin'
     *
     * @param dataItem
     */
    public void transactionEnd(DataItem dataItem) {
        // Unlike continue and split, an end with no stored transaction is never dispatched.
        if (storedTransactionType != null) {
            dataItem.setTransactionType("end");
            dataItem.setTransactionSplit(splitSize);
            dataItem.setTransactionNodeId(storedNodeId);
            dataItem.setTransactionServiceId(storedServiceId);
            dataItem.setTransactionId(storedId);
            
            // restore the original operation from the 'begin'
            dataItem.setOperation(storedTransactionOperation);
            

            // A 'local' routing makes Dispatcher route by service id. Any other routing is sent to
            // the 'default' queue, here aimed at the node that began the transaction.
            if (dataItem.isTransactionLocal()) {
            	dataItem.setRouting("local");
            } else {
            	dataItem.setDirectDestination(dataItem.getTransactionNodeId());
            	dataItem.setRouting("direct");            	
            }
            
            dispatcher.addWork(dataItem);
        }
    }

    public Queue getServiceQueue() {
       return serviceQueue;
    }
    
    /**
     * Get a dataItem of the dispatcherQueue on which this service listens
     *
     * @return DataItem
     */
    public DataItem getWork() {
        DataItem currentItem;
        try {
            currentItem = (DataItem) serviceQueue.take();
            rememberTransaction(currentItem);

            return currentItem;
        }
        catch (InterruptedException e) {
        	e.printStackTrace();
        }
        // On interrupt the stored transaction fields keep their previous values.
        return null;
    }

    /**
     * Get a dataItem of the dispatcherQueue on which this service listens
     * and timeout after the given timeout period in milliseconds
     *
     * @return DataItem
     */
    public DataItem getWork(long msecs) {
        DataItem currentItem;
        try {
            // Returns null on timeout, and the stored transaction fields keep their values.
            currentItem = (DataItem) serviceQueue.poll(msecs);
            if (currentItem != null) {
                rememberTransaction(currentItem);
            }
            return currentItem;
        }
        catch (InterruptedException e) {
        	e.printStackTrace();
        }
        return null;
    }

    /**
     * Remembers the transaction fields of the item just taken by getWork.
     */
    private void rememberTransaction(DataItem currentItem) {
        storedOperation = currentItem.getOperation();
        splitSize = currentItem.getTransactionSplit();
        storedId = currentItem.getTransactionId();
        storedServiceId = currentItem.getTransactionServiceId();
        storedNodeId = currentItem.getTransactionNodeId();
        storedTransactionType = currentItem.getTransactionType();
        storedTransactionOperation = currentItem.getTransactionOperation();
    }

    private String getQueueName() {
        return this.getClass().getName();
    }

    private Node getNodeId() {
        return currentNode;
    }

    private String getServiceId() {
        return this.getClass().getName();
    }

    private String getTransactionId() {
        // Post-increment, so ids start at "0". The int wraps to negative after Integer.MAX_VALUE.
        int transactionIdInt = transactionId++;
        return Integer.toString(transactionIdInt);
    }
}
