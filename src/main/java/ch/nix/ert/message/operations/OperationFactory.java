/*
 * Maps a numeric attribute id from OperationInterface to a codec that can encode or decode that
 * attribute's value. Each call builds a new codec object, and none of them is cached or shared. An
 * id with no case is logged at error level and yields null, so callers must check the result
 * before calling encode or decode on it.
 */
package ch.nix.ert.message.operations;

import org.apache.log4j.Logger;

public class OperationFactory {
	static Logger logger = Logger.getLogger(OperationFactory.class);

	/**
	 * There is one case for each constant from 0 through 24, so a new id needs its own case here
	 * as well as a constant; otherwise lookups of it return null.
	 */
	public static OperationInterface getOperation(int id) {
		switch (id) {
		case OperationInterface.OPERATION:
			return new Operation();
		case OperationInterface.USERKEY:
			return new UserKey();
		case OperationInterface.INTERNALKEY:
			return new InternalKey();
		case OperationInterface.NAMESPACE:
			return new Namespace();
		case OperationInterface.DATA:
			return new Data();
		case OperationInterface.DATAITEMS:
			return new DataItems();
		case OperationInterface.TRANSACTIONID:
			return new TransactionId();
		case OperationInterface.TRANSACTIONOPERATION:
			return new TransactionOperation();
		case OperationInterface.TRANSACTIONNODEID:
			return new TransactionNodeId();
		case OperationInterface.TRANSACTIONSERVICEID:
			return new TransactionServiceId();
		case OperationInterface.TRANSACTIONTYPE:
			return new TransactionType();
		case OperationInterface.TRANSACTIONSPLIT:
			return new TransactionSplit();
		case OperationInterface.ROUTING:
			return new Routing();
		case OperationInterface.DIRECTDESTINATION:
			return new DirectDestination();
		case OperationInterface.DIRECTORIGINATOR:
			return new DirectOriginator();
		case OperationInterface.SERVICEORIGINATOR:
			return new ServiceOriginator();
		case OperationInterface.NESTED:
			return new Nested();
		case OperationInterface.DBSIZE:
			return new DbSize();
		case OperationInterface.NODELOAD:
			return new NodeLoad();
		case OperationInterface.DELAY:
			return new Delay();
		case OperationInterface.CURSORSIZE:
			return new CursorSize();
		case OperationInterface.FIRSTINTERNALKEY:
			return new FirstInternalKey();
		case OperationInterface.LASTINTERNALKEY:
			return new LastInternalKey();
		case OperationInterface.KEYPARTITIONID:
			return new KeyPartitionId();
		case OperationInterface.RESULT:
			return new Result();
		default: {
			// No space separates the text from the id, so id 99 is logged as "...with ID99".
			logger.error("Can't handle unknown Message Attribute with ID"+id);
			return null;
		}
		}
	}
}
