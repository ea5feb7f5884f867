/*
 * Keeps delayed DataItems in a map keyed by due time in milliseconds. On its own thread, it hands
 * each one's nested item on once it is due, either as a transaction continuation or as new work.
 * Items with operation callcontinous are rescheduled after each firing. Between firings the loop
 * waits for new work, with a timeout up to the next due time when one is scheduled.
 */
package ch.nix.ert.callback;

import ch.nix.ert.base.ServiceBase;
import ch.nix.ert.message.DataItem;

import java.util.Calendar;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class CallbackService extends ServiceBase {
	static Logger logger = Logger.getLogger(CallbackService.class
			.getName());
	private static CallbackService instance = null;
	private TreeMap timeSortedList = new TreeMap();

	private CallbackService() {
	};

	public synchronized static CallbackService getInstance() {
		if (null == instance) {
			instance = new CallbackService();
			logger.info("CallbackService started");
		}
		return instance;
	}

	public void registerAtDispatcher() {
		registerService("calllater");
		registerService("callcontinous");
	}

	public void run() {
		Thread.currentThread().setName("ERT.CallbackService");
		DataItem workDataItem = null;

		// The first registration is awaited before the loop, because TreeMap.firstKey throws on an
		// empty map.
		workDataItem = getWork();
		logger.debug("Register Callback: " + workDataItem);
		putInSortedTimeList(workDataItem);
		while (true) {
			DataItem current = null;
			long now = Calendar.getInstance().getTimeInMillis();
			Long next = (Long) timeSortedList.firstKey();
			if (next < now) {
				current = (DataItem) timeSortedList.remove(next);
				DataItem workItem = current.getNested();
				// A transaction type on the callback marks a pending transaction, so its ids are
				// copied onto the nested item to resume that transaction.
				if (current.getTransactionType() != null) {
					// continue transaction
					workItem.setTransactionType("continue");
					workItem.setTransactionNodeId(current
							.getTransactionNodeId());
					workItem.setTransactionServiceId(current
							.getTransactionServiceId());
					workItem.setTransactionId(current.getTransactionId());
					workItem.setTransactionOperation(workItem.getOperation());
					transactionContinue(workItem);
				} else
					addWork(workItem);
				logger.debug("Execute Callback: " + current);
				if (current.getOperation().equals("callcontinous"))
					putInSortedTimeList(current);
				if (timeSortedList.isEmpty())
					next = new Long(-1);
				else
					next = (Long) timeSortedList.firstKey();
			}
			// -1 marks an empty schedule, so the wait below has no timeout.
			if (next == -1) {
				workDataItem = getWork();
				logger.debug("Register Callback: " + workDataItem);
			} else {
				workDataItem = getWork(next - now);
				logger.debug("Register Callback or Timeout: " + workDataItem);
			}
			if (workDataItem != null)
				putInSortedTimeList(workDataItem);
		}
	}

	private void putInSortedTimeList(DataItem workItem) {
		// The due time is now plus delay, and collisions are bumped by one millisecond to keep
		// keys unique. For example, two items with delay 500 in the same millisecond get keys
		// now+500 and now+501.
		long delay = Calendar.getInstance().getTimeInMillis()
				+ workItem.getDelay();
		boolean occupied = true;
		while (occupied) {
			if (timeSortedList.containsKey(new Long(delay)))
				delay++;
			else
				occupied = false;
		}
		timeSortedList.put(new Long(delay), workItem);
	}
}
