/*
 * Feeds one TransactionMonitor three DataItems of transaction "one", each marked as split into 3,
 * with results true, false and true. It prints what each put returns. Nothing is asserted, so
 * those values are only read off the console.
 */
package ch.nix.ert.test;

import ch.nix.ert.base.TransactionMonitor;
import ch.nix.ert.message.DataItem;

import junit.framework.TestCase;

public class TransactionMonitorTest extends TestCase {

	public void testPut() {
		
		TransactionMonitor monitor = new TransactionMonitor();

		DataItem d1 = new DataItem();
		
		d1.setResult(true);
		d1.setTransactionId("one");
		d1.setTransactionSplit(3);
		
		System.out.println("First: " + monitor.put(d1));

		DataItem d2 = new DataItem();
		
		d2.setResult(false);
		d2.setTransactionId("one");
		d2.setTransactionSplit(3);
		
		System.out.println("Second: " + monitor.put(d2));

		DataItem d3 = new DataItem();
		
		d3.setResult(true);
		d3.setTransactionId("one");
		d3.setTransactionSplit(3);
		
		System.out.println("Third: " + monitor.put(d3));
		
	}
}
