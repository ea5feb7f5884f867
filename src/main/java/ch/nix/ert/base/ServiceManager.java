/*
 * Starts the application on the first getInstance call. It gets the dispatcher, then takes each
 * class name in the list, loads that class by reflection, calls its static getInstance, lets the
 * service register its operations and starts the service on its own thread. The dispatcher thread
 * starts only after every name has been tried. A class that fails to load or to create an instance
 * is logged and skipped, so the remaining services still start.
 */
package ch.nix.ert.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ServiceManager {

    static Logger logger = Logger.getLogger(ServiceManager.class);

    private static ServiceManager instance = null;
    static  String[] serviceNameList = {
                                        "ch.nix.ert.main.MainService",
                                        "ch.nix.ert.callback.CallbackService",
                                        "ch.nix.ert.communication.NodeCommunicationService",
                                        "ch.nix.ert.datastore.DataStoreService",
                                        "ch.nix.ert.keypartition.KeyPartitionService",
                                        "ch.nix.ert.user.UserService",
                                        };

    static ArrayList serviceList = new ArrayList();
	
    private static Thread dispatcherThread;
    private static Dispatcher dispatcher;
    
    private ServiceManager() {
    }
    
    public static synchronized ServiceManager getInstance() {
    	
        if (instance == null) {
        	// Both instance and dispatcher are set before any service is created. A service
        	// constructor that calls back into getInstance on this thread, as ServiceBase does,
        	// re-enters this synchronized method and gets this instance, and it needs the
        	// dispatcher to be set already.
        	instance = new ServiceManager();
        	
        	//init the Dispatcher
        	dispatcher = Dispatcher.getInstance();
        	dispatcherThread = new Thread(dispatcher);
        	
        	// init all services
            for (int i=0;i<serviceNameList.length;i++) {
            	String serviceName = serviceNameList[i];
            	try {
            		// retrieve the static getInstance method - all services have one
            		Class serviceClass = Class.forName(serviceName);
            		// Null parameter types select the no-argument getInstance, and the null invoke
            		// target below works only because that method is static.
            		Method getInstanceMethod = serviceClass.getMethod("getInstance",null);
            		// now we got the actual service .. get an instance
            		ServiceInterface service = (ServiceInterface) getInstanceMethod.invoke(null,null);
            		// register the service at the dispatcher
            		service.registerAtDispatcher();
            		// and start it's thread
            		Thread serviceThread = new Thread(service);
            		serviceList.add(serviceThread);
            		serviceThread.start();
                    logger.debug("Service loaded & started: "+serviceName);
                }
                catch (SecurityException e) {
                    logger.error("Error creating: "+serviceName+"\n"+e);
                }
                catch (NoSuchMethodException e) {
                    logger.error("Error creating: "+serviceName+"\n"+e);
                }
                catch (ClassNotFoundException e) {
                	logger.error("Error creating: "+serviceName+"\n"+e);
                }
                catch (IllegalArgumentException e) {
               		logger.error("Error creating: "+serviceName+"\n"+e);
                }
                catch (IllegalAccessException e) {
               		logger.error("Error creating: "+serviceName+"\n"+e);
                }
                catch (InvocationTargetException e) {
               		logger.error("Error creating: "+serviceName+"\n"+e);
                }
            }
            // if we're done here, start the dispatcher
            dispatcherThread.start();
            
            // Every service has registered its operations before the dispatcher thread starts
            // taking items, so queued items can find their service queues.
            logger.info("ServiceManager started");
        }
    	return instance;
    }
    
    public Dispatcher getDispatcher() {
    	return dispatcher;   	
    }
}
