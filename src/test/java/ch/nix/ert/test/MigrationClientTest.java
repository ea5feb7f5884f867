/*
 * Sends a "join" DataItem to the dispatcher, then keeps the test thread alive. It sleeps 300000 ms
 * (5 minutes) and then 80000000 ms (about 22 hours) so that the work set off by the join can run.
 * Nothing is asserted.
 */
package ch.nix.ert.test;

import ch.nix.ert.base.Dispatcher;
import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.message.DataItem;

import junit.framework.TestCase;

public class MigrationClientTest extends TestCase {
    
    /*
     * tests
     * the migrationClient
     * at Node join
     */
    public void testGetInstance() {
        Dispatcher dispatcher = ServiceManager.getInstance().getDispatcher();
        DataItem workToDo = new DataItem("join");
        dispatcher.addWork(workToDo);
        //kill some time
        try {
            Thread.sleep(300000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        try {
            Thread.sleep(80000000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
