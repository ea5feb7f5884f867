/*
 * Times 100000 passes of one DataItem into and back out of an ErtMessage, giving the item a new
 * UserKey on each pass. It then prints the elapsed milliseconds and the rate per second.
 */
package ch.nix.ert.test;

import ch.nix.ert.communication.netty2.ErtMessage;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.Node;
import ch.nix.ert.message.UserKey;

import java.util.Date;

public class SerializationTest {

	public static void main(String[] args)
	{
		ErtMessage message = new ErtMessage();
		
		Date start = new Date();
		long startMillis = start.getTime();

		int amount=100000;

		DataItem data = new DataItem("test");
		data.setData("Hello  dsfgksjad\u00f6ghsdfgjhsdkjfghdlkfg");
		data.setDirectDestination(new Node(1919));
		data.setTransactionId("hello");
		data.setResult(true);
		
		for ( int i = 0; i < amount ; i++)
		{

			data.setUserKey(new UserKey(i));

			message.setDataItem(data);
			
			// The returned item is discarded, since only the time taken by the calls is measured.
			message.getDataItem();
			
		}

		Date stop = new Date();
		long stopMillis = stop.getTime();
		System.out.println(
			"Took: " + (stopMillis-startMillis) + "ms"
			+ " (" + (double)amount/(stopMillis-startMillis)*1000.0 + " requests/sec)");
	}

}
