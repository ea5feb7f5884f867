package ch.nix.ert.base;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

import ch.nix.ert.message.DataItem;
import ch.nix.ert.util.Queue;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * This class is a singleton class.
 * It is used to dispatch dataItems to services
 */
public class Dispatcher implements Runnable {
    static Logger logger = Logger.getLogger(Dispatcher.class);

    /**
     * Holds items until the dispatcher thread takes them; addWork only lets in items that have an
     * operation.
     */
    private LinkedQueue dispatcherQueue = new LinkedQueue();
    private Hashtable dispatcherServices = new Hashtable();
    /**
     * Keyed by queue name, which ServiceBase sets to the service's class name, the same value it
     * stores as transaction service id. This lets 'end' items find their way back to the service
     * that began the transaction.
     */
    private Hashtable serviceNames = new Hashtable();
    
    private Object queueLock = new Object();
    private static Dispatcher instance = null;
    

    /**
     * Private constructor to implement singleton design pattern
     */
    private Dispatcher() {
        super();
    }

    /**
     * Singleton design pattern
     *
     * @return Dispatcher
     */
    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
            logger.info("Dispatcher started");
        }
    	
        return instance;
    }

    /**
     * Add a dataItem to the dispatcherQueue for distribution to the correct service
     *
     * @param dataItem
     */
    public void addWork(DataItem dataItem) {
        // Items with a null operation are dropped without any log entry.
        synchronized (queueLock) {
            if (dataItem.getOperation() != null) {
                try {
                    dispatcherQueue.put(dataItem);
                }
                catch (InterruptedException e) {
                	e.printStackTrace();
                }
            }
        }
    }

    /**
     * Register a service operation queue
     *
     * @param operation String The operation ( = which causes service) name
     * @param queue     Queue The queue on which the service operation listens
     */
    public void registerService(String operation, Queue queue) {
        synchronized (dispatcherServices) {
            // Keys are stored in lower case, and run() looks operations up in lower case too.
            operation = operation.toLowerCase();
            dispatcherServices.put(operation, queue);
        }
    }

    /**
     * Register a service name - queue
     *
     * @param queue     Queue The queue on which the service operation listens
     */
    public void registerQueue(Queue queue) {
            serviceNames.put(queue.getName(), queue);
    }

    
    /**
     * unregister a service operation queue
     *
     * @param operation String The operation (service) name
     */
    public void unregisterService(String operation) {
        synchronized (dispatcherServices) {
            operation = operation.toLowerCase();
            dispatcherServices.remove(operation);
        }
    }

    /**
     * Main method of the Dispatcher Class
     * Retrieves data-items from the dispatcherQueue and distribute them
     * to the correct service
     *
     */
    public void run() {

    	Thread.currentThread().setName("ERT.Dispatcher");

    	// Used only by this thread, so split bookkeeping is never shared between threads.
    	TransactionMonitor transactionMonitor = new TransactionMonitor();
    
    	DataItem dataToDispatch = null;
    
    	while (true) {
    		
    		Queue operationQueue = null;

    		try {
    			dataToDispatch = (DataItem) dispatcherQueue.take();
    		} 
    		catch (InterruptedException e) {
    			e.printStackTrace();
    		}

    		if (dataToDispatch != null) {
                
    			int transactionSplit = 0;
    			
    			String routing = dataToDispatch.getRouting();
    			
    			// if the 'routing' attribute is present we will dispatch it ONLY to the 'default' operation
    			// except for messages for the local node
    			if ( routing != null && !routing.equals("local") ) {
    				operationQueue = (Queue) dispatcherServices.get("default");
    			}
    			else {
    				String transactionType = dataToDispatch.getTransactionType();
    				
    				// An 'end' goes back to the originating service by its service id, not by its
    				// operation.
    				if (transactionType != null && transactionType.equals("end")) {
    					operationQueue = (Queue) serviceNames.get(dataToDispatch.getTransactionServiceId());
    					transactionSplit = dataToDispatch.getTransactionSplit();
    					
    					// outstanding split messages to the end?
    					if (transactionSplit > 0) {
    						// A null result means the end is held back while splits are
    						// outstanding, so nothing is dispatched this round.
    						dataToDispatch = transactionMonitor.put(dataToDispatch);
                        
    						if (dataToDispatch == null) {
    							operationQueue = null;
    						}
    					}
    				}
    				else {
    					String operation = dataToDispatch.getOperation().toLowerCase();
    					operationQueue = (Queue) dispatcherServices.get(operation);
    				}
    			}
                
    			// The queue stays null when no service is registered under the key or the end is
    			// being held.
    			if (operationQueue != null) {
    				try {
    					operationQueue.put(dataToDispatch);
    				}
    				catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    			}
    			else {
    				// split messages produce a no queue found message for every split, which we don't want to see.
    				if (transactionSplit == 0) {
    					logger.warn("No Queue found for dataItem: " + dataToDispatch);
    				}
    			}
    		}
    	}
    }

}
