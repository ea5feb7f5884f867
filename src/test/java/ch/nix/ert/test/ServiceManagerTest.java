/*
 * Passes as long as getting the ServiceManager singleton throws nothing.
 */
package ch.nix.ert.test;

import ch.nix.ert.base.ServiceManager;

import junit.framework.TestCase;

public class ServiceManagerTest extends TestCase
{
	public void testGetInstance()
	{
		ServiceManager.getInstance();
	}
}
