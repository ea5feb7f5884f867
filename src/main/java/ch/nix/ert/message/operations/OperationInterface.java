/*
 * Sets the contract each attribute codec follows: encode turns a value into bytes and decode turns
 * those bytes back into a value. Each attribute also gets a numeric id. The ids 0 to 24 also serve
 * as indexes into OPERATIONNAMES, so OPERATIONNAMES[DELAY] gives "Delay", and OperationFactory
 * switches on the same ids to choose a codec.
 */
package ch.nix.ert.message.operations;

import java.io.Serializable;

public interface OperationInterface extends Serializable {
	/**
	 * Ids run from 0 with no gaps, and each must equal its name's position in OPERATIONNAMES.
	 */
	public static final int OPERATION = 0;
	public static final int USERKEY = 1;
	public static final int INTERNALKEY = 2;
	public static final int NAMESPACE = 3;
	public static final int DATA = 4;
	public static final int DATAITEMS = 5;
	public static final int TRANSACTIONID = 6;
	public static final int TRANSACTIONOPERATION = 7;
	public static final int TRANSACTIONNODEID = 8;
	public static final int TRANSACTIONSERVICEID = 9;
	public static final int TRANSACTIONTYPE = 10;
	public static final int TRANSACTIONSPLIT = 11;
	public static final int ROUTING = 12;
	public static final int DIRECTDESTINATION = 13;
	public static final int DIRECTORIGINATOR = 14;
	public static final int SERVICEORIGINATOR = 15;
	public static final int NESTED = 16;
	public static final int DBSIZE = 17;
	public static final int NODELOAD = 18;
	public static final int DELAY = 19;
	public static final int CURSORSIZE = 20;
	public static final int FIRSTINTERNALKEY = 21;
	public static final int LASTINTERNALKEY = 22;
	public static final int KEYPARTITIONID = 23;
	public static final int RESULT = 24;

	/**
	 * There are 25 names in id order, one for each constant above, so a new id must be added at
	 * the matching index.
	 */
	public static final String[] OPERATIONNAMES = {"Operation",
												   "UserKey",
												   "InternalKey",
												   "Namespace",
												   "Data",
												   "DataItems",
												   "TransactionId",
												   "TransactionOperation",
												   "TransactionNodeId",
												   "TransactionServiceId",
												   "TransactionType",
												   "TransactionSplit",
												   "Routing",
												   "DirectDestination",
												   "DirectOriginator",
												   "ServiceOriginator",
												   "Nested",
												   "DbSize",
												   "NodeLoad",
												   "Delay",
												   "CursorSize",
												   "FirstInternalKey",
												   "LastInternalKey",
												   "KeyPartitionId",
												   "Result" };

	/**
	 * Most implementations cast obj to one expected type, so passing a value of another type
	 * throws ClassCastException.
	 */
	public byte[] encode(Object obj);
	public Object decode(byte[] obj);
}
