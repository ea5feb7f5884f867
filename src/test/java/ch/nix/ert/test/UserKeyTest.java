/*
 * Checks the mapping between user keys and internal keys. One test prints conversions in both
 * directions, and the other asserts blocks of 100 user keys per internal key near the top of the
 * range.
 */
package ch.nix.ert.test;

import ch.nix.ert.message.InternalKey;
import ch.nix.ert.message.UserKey;

import junit.framework.TestCase;

public class UserKeyTest extends TestCase {
	
	public void testGetInternalKey() {
		UserKey userKey = new UserKey( 1000000L );
		InternalKey internalKey = userKey.getInternalKey();
		
		System.out.println("Converting (U->I) " + userKey + " -> " + internalKey);
		
		InternalKey internalKey2 = new InternalKey(99L);
		UserKey userKey2 = internalKey2.getFirstUserKey();

		System.out.println("Converting (I->U) " + internalKey2 + " -> " + userKey2);
		
		UserKey userKey3 = internalKey2.getLastUserKey();

		System.out.println("Converting (I->U) " + internalKey2 + " -> " + userKey3);
		
	}
	
	/**
	 * Each internal key holds a block of 100 user keys, exactly also at the top of the key space.
	 */
	public void testBlocksAtTheTop() {
		// The asserts expect division by 100 rounded down: 29999999 gives 299999, and internal key
		// 999999 spans user keys 99999900 to 99999999.
		assertEquals(299999, new UserKey(29999999L).getInternalKey().getId());
		assertEquals(999999, new UserKey(99999999L).getInternalKey().getId());
		assertEquals(99999900, new InternalKey(999999L).getFirstUserKey().getId());
		assertEquals(99999999, new InternalKey(999999L).getLastUserKey().getId());
	}

}
