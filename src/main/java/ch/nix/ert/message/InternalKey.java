/*
 * Represents a position on a bounded range of internal ids, kept between the static limits 0 and
 * 1000000. Every constructor and setId pass the value through adjustKey, so stepping past either
 * end stops at that end instead of wrapping. getFirstUserKey and getLastUserKey map one internal
 * id onto the block of UserKey ids it covers, and UserKey.getInternalKey maps back.
 */
package ch.nix.ert.message;

import java.io.Serializable;

public class InternalKey implements Serializable, Comparable {
	private long id;
	private static long lowerLimit = 0L;
	private static long higherLimit = 1000000L;
	
	public InternalKey(long uniqueId) {
		uniqueId = adjustKey(uniqueId);
		id = uniqueId;
	}

	public InternalKey(String uniqueId) {
		// Long.decode also accepts hex and octal prefixes; malformed text throws
		// NumberFormatException.
		id = adjustKey(Long.decode(uniqueId).longValue());
	}
	
	public InternalKey getSubsequentInternalKey() {
		// Stepping from 1000000 yields 1000000 again, because the constructor clamps.
		return new InternalKey(id+1);
	}

	public InternalKey getNthSubsequentInternalKey(long amount) {
		return new InternalKey(id+amount);
	}

	public InternalKey getPreviousInternalKey() {
		return new InternalKey(id-1);
	}

	public InternalKey getNthPreviousInternalKey(long amount) {
		return new InternalKey(id-amount);
	}

	public long getId() {
		return id;
	}
	
	public static long getHigherLimit() {
		return higherLimit;
	}

	public static long getLowerLimit() {
		return lowerLimit;
	}

	public static InternalKey  getRandom() {
		long difference = getHigherLimit() - getLowerLimit();
		// Math.random stays below 1, so this lies in 0..999999 and never reaches the upper limit.
		long random = (long) (Math.random()*difference);
		return new InternalKey(random+getLowerLimit());
	}

	public UserKey getFirstUserKey() {
		long internalKeyDiff = getHigherLimit() - getLowerLimit();
		long userKeyDiff = UserKey.getHigherLimit() - UserKey.getLowerLimit();
		double scalingFactor = (double) userKeyDiff / (double) internalKeyDiff;
		// With the default limits the factor is 100, so id 5 gives user key 500.
		long calculatedUserKey = (long) (getId() * scalingFactor);
		return new UserKey(calculatedUserKey+ UserKey.getLowerLimit());
	}
	
	public UserKey getLastUserKey() {
		long internalKeyDiff = getHigherLimit() - getLowerLimit();
		long userKeyDiff = UserKey.getHigherLimit() - UserKey.getLowerLimit();
		double scalingFactor = (double) userKeyDiff / (double) internalKeyDiff;
		// Scaling the next id and subtracting one gives the block's end: id 5 gives 599.
		long calculatedUserKey = (long) ((getId()+1) * scalingFactor);
		return new UserKey(calculatedUserKey+ UserKey.getLowerLimit() - 1);
	}

	public void setId(long uniqueId) {
		uniqueId = adjustKey(uniqueId);
		id = uniqueId;
	}
	
	public int compareTo(Object o) {
		InternalKey internalKey = (InternalKey) o;
		if( internalKey.getId() > getId() ) {
			return -1;
		}
		if( internalKey.getId() < getId() ) {
			return 1;
		}
		return 0;
	}

	public long amountBetween(InternalKey internalKey) {
		return Math.abs(getId()-internalKey.getId());
	}

	private long adjustKey(long uniqueId) {
		if( uniqueId > higherLimit ) {
			return higherLimit;
		}
		if( uniqueId < lowerLimit ) {
			return lowerLimit;
		}
		return uniqueId;
	}
	
	public String toString() {
		return String.valueOf(getId());
	}
}
