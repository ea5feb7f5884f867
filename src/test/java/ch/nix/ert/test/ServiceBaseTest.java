package ch.nix.ert.test;

import junit.framework.TestCase;

public class ServiceBaseTest extends TestCase {

	public void testRegex() {

		String serviceName = new String("ch.ert.communication.NodeCommunicationService");

		System.out.println(serviceName);
		
		// The pattern also consumes any dots just before "Service". Trailing empty strings are
		// dropped, so this prints one part.
		String[] parts = serviceName.split("([.]*)Service");

		for (int i=0; i<parts.length; i++)
		{
			String part = parts[i];
			System.out.println(new StringBuffer()
				           .append("Split: ")
				           .append(part).toString());
		}

		
	}
}
