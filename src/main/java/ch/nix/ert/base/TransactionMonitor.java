/*
 * Counts the successful arrivals for each transaction id and releases a DataItem only once that
 * count reaches the item's transaction split. A failed item drops its id's count and is returned
 * at once.
 */
package ch.nix.ert.base;

import ch.nix.ert.message.DataItem;
import ch.nix.ert.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class TransactionMonitor {
	static Logger logger = Logger
			.getLogger(TransactionMonitor.class.getName());
	private int bufferSize = 10000;
	private LinkedHashMap transactionIds;

	public TransactionMonitor() {
		transactionIds = new LinkedHashMap();
		transactionIds.setMaxSize(bufferSize);
	}

	public DataItem put(DataItem dataItem) {
		if (!dataItem.getResult()) {
			// at any error remove id immediately
			removeId(dataItem.getTransactionId());
			return dataItem;
		}
		String id = dataItem.getTransactionId();
		addOneToId(id);
		int split = dataItem.getTransactionSplit();
		// The count is read after the increment, so it is at least 1. For example, with split 3
		// the first two successes return null and the third returns the item.
		int amount = getAmountForId(id);
		if (split <= amount)
			return dataItem;
		else
			return null;
	}

	private int getAmountForId(String id) {
		return ((Integer) transactionIds.get(id)).intValue();
	}

	private void addOneToId(String id) {
		Integer integer = (Integer) transactionIds.get(id);
		int i = 0;
		if (integer == null)
			i = 0;
		else
			i = integer.intValue();
		transactionIds.put(id, new Integer(i + 1));
	}

	private void removeId(String id) {
		transactionIds.remove(id);
	}
}
