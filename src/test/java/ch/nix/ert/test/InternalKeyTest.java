/*
 * Checks InternalKey ordering and prints random keys. testCompareTo requires compareTo to return
 * exactly -1, 0 or 1 for keys built from 30 and 40, not just a value with the right sign; the
 * Integer checks first confirm those same values from java.lang.Integer. testRandom prints eight
 * results of getRandom and asserts nothing about them.
 */
package ch.nix.ert.test;

import ch.nix.ert.message.InternalKey;

import junit.framework.Assert;
import junit.framework.TestCase;

public class InternalKeyTest extends TestCase {

  public void testCompareTo() {
	  InternalKey a = new InternalKey(30);
	  InternalKey b = new InternalKey(40);
	  InternalKey c = new InternalKey(40);
	  
	  Integer aa = new Integer(30);
	  Integer bb = new Integer(40);
	  Integer cc = new Integer(40);
	  
	  // sanity check of Java's own compareTo first
	  if (aa.compareTo(bb) != -1)
	    Assert.fail("Java Compare does not work, must be -1");
	  if (bb.compareTo(bb) != 0)
	    Assert.fail("Java Compare does not work, must be 0");
	  if (bb.compareTo(aa) != 1)
	    Assert.fail("Java Compare does not work, must be 1");

	  if (a.compareTo(b) != -1)
	    Assert.fail("Compare does not work, must be -1");
	  // Compares b with itself, so equality is checked only in the reflexive case.
	  if (b.compareTo(b) != 0)
	    Assert.fail("Compare does not work, must be 0");
	  if (b.compareTo(a) != 1)
	    Assert.fail("Compare does not work, must be 1");
  }
  
  public void testRandom() {
	  System.out.println(InternalKey.getRandom());
	  System.out.println(InternalKey.getRandom());
	  System.out.println(InternalKey.getRandom());
	  System.out.println(InternalKey.getRandom());

	  System.out.println(InternalKey.getRandom());
	  System.out.println(InternalKey.getRandom());
	  System.out.println(InternalKey.getRandom());
	  System.out.println(InternalKey.getRandom());
  }
}
