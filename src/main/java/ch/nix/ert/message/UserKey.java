/*
 * Represents a user-visible key id whose nominal range is 0 to 100000000. Unlike InternalKey, its
 * constructors and stepping do not clamp, so ids outside that range are kept as given.
 * getInternalKey divides by the same range ratio InternalKey uses, and the class serves as its own
 * Comparator by delegating to compareTo.
 */
package ch.nix.ert.message;

import java.io.Serializable;
import java.util.Comparator;

public class UserKey implements Serializable, Comparable, Comparator {

	private long id;
	private static long lowerLimit = 0L;
	private static long higherLimit = 100000000L;

	public UserKey(long uniqueId) {
		id = uniqueId;
	}

	public UserKey(Long uniqueId) {
		id = uniqueId.longValue();
	}

	public UserKey(String uniqueId) {
		// Long.decode accepts hex and octal forms such as 0x1F; bad text throws
		// NumberFormatException.
		id = Long.decode(uniqueId).longValue();
	}
	
	public UserKey getSubsequentUserKey() {
		return new UserKey(id+1);
	}

	public UserKey getPreviousUserKey() {
		return new UserKey(id-1);
	}
	
	public static long getHigherLimit() {
		return higherLimit;
	}

	public static long getLowerLimit() {
		return lowerLimit;
	}

	public InternalKey getInternalKey() {
		long internalKeyDiff = InternalKey.getHigherLimit() - InternalKey.getLowerLimit();
		long userKeyDiff = getHigherLimit() - getLowerLimit();
		double scalingFactor = (double) userKeyDiff / (double) internalKeyDiff;
		// With factor 100, ids 500 through 599 all truncate to internal key 5, matching
		// InternalKey's first and last user keys for 5; results past the limits are clamped by
		// InternalKey's constructor.
		long calculatedInternalKey = (long) (getId() / scalingFactor);
		return new InternalKey(calculatedInternalKey+ InternalKey.getLowerLimit());
	}

	public long getId() {
		return id;
	}

	public int compareTo(Object o) {
		UserKey userKey = (UserKey) o;
		if( userKey.getId() > getId() ) {
			return -1;
		}
		if( userKey.getId() < getId() ) {
			return 1;
		}
		return 0;
	}

	public String toString() {
		return String.valueOf(getId());
	}

	/**
	 * Equality uses only the id. Null and objects of other classes compare unequal.
	 */
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		try {
			UserKey userKey = (UserKey) o;
			if (userKey.getId() == getId())
				return true;
			else
				return false;
		} catch (java.lang.ClassCastException cce) {
			return false;
		}
	}

	public int hashCode() {
		// TODO: hash...
		throw new UnsupportedOperationException();
	}

	public int compare(Object o1, Object o2) {
		UserKey userKey1 = (UserKey)o1;
		UserKey userKey2 = (UserKey)o2;
		return userKey1.compareTo(userKey2);
	}	
}
