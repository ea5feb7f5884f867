/*
 * Tests DataItemCoder by encoding DataItems into ByteBuffers over repeated encode calls, with a
 * true result taken as the end of the item, and by decoding the bytes back with a fresh coder.
 * Each test builds its own item, coders and buffers, so the tests share no state. The older tests
 * only print bytes and the decoded item. The last two tests compare the decoded and original items
 * by their toString output, across buffer sizes from 1 to 40 bytes and with IPv6 node addresses.
 */
package ch.nix.ert.test;

import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.DataItemCoder;
import ch.nix.ert.message.Node;

import java.nio.ByteBuffer;
import java.util.Date;

import junit.framework.TestCase;

public class DataItemCoderTest extends TestCase {
	public void testEncode() {
		DataItem data = new DataItem();
		data.setOperation("hello abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzhello");
		data.setNamespace("NAMESPACE-------");
		data.setDirectDestination(new Node("127.2.3.4", 15));
		
		ByteBuffer buffer = ByteBuffer.allocate(1000);
		
		DataItemCoder coder = new DataItemCoder();
		coder.setDataItem(data);
		
		boolean result = false;
		
		// At most 20 encode calls are made; on a false result the bytes are printed and the buffer
		// is cleared for the next part.
		for(int j = 0; j < 20; j++) {
			result = coder.encode(buffer);
			
			if(result)
				break;
			
			// array() is the whole 1000-byte backing array, so every byte is printed, not only
			// those this call wrote.
			byte content[] = buffer.array();
			for(int i = 0; i < content.length; i++) {
				System.out.println("Middle " + j + ": " + content[i]);
			}
			
			System.out.println("Clear Buffer");
			
			// make buffer empty
			buffer.clear();
			
		}
		System.out.println(buffer.toString());
		
		byte content[] = buffer.array();
		for(int i = 0; i < content.length; i++) {
			System.out.println("Final: " + content[i]);
		}
	}
	
	public void testDecode() {
		DataItem data = new DataItem();
		data.setOperation("hello abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzhello");
		data.setNamespace("NAMESPACE-------");
		data.setDirectDestination(new Node("127.2.3.4", 15));
		data.setDbSize(9992);
		
		ByteBuffer buffer = ByteBuffer.allocate(1000);
		
		DataItemCoder coder = new DataItemCoder();
		coder.setDataItem(data);
		
		boolean result = false;
		
		for(int j = 0; j < 20; j++) {
			result = coder.encode(buffer);
			
			if(result)
				break;
			
			byte content[] = buffer.array();
			for(int i = 0; i < content.length; i++) {
				System.out.println("Middle " + j + ": " + content[i]);
			}
			
			System.out.println("Clear Buffer");
			
			// make buffer empty
			buffer.clear();
			
		}
		System.out.println(buffer.toString());
		
		byte content[] = buffer.array();
		for(int i = 0; i < content.length; i++) {
			System.out.println("Final " + i + ": " + content[i]);
		}
		
		// No item is set on coder2; the decoded item is read back through getDataItem. clear()
		// below rewinds position to 0 and limit to the capacity without erasing bytes, so decoding
		// reads from index 0.
		DataItemCoder coder2 = new DataItemCoder();
		
		// make buffer empty
		buffer.clear();
		for(int j = 0; j < 20; j++) {
			result = coder2.decode(buffer);
			
			if(result)
				break;
		}
		
		// This is only printed; nothing here asserts that the decoded item matches the original.
		System.out.println(coder2.getDataItem());
	}
	
	/**
	 * JUnit 3 runs only public methods whose names start with test, so this benchmark is skipped.
	 */
	public void notestDecodeBenchmark() {
		int amount = 100000;
		Date start = new Date();
		long startMillis = start.getTime();
		
		for(int b = 0; b < amount; b++) {
			
			DataItem data = new DataItem();
			data.setOperation("hello abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzhello");
			data.setNamespace("NAMESPACE-------");
			
			ByteBuffer buffer = ByteBuffer.allocate(100);
			
			DataItemCoder coder = new DataItemCoder();
			coder.setDataItem(data);
			
			boolean result = false;
			
			for(int j = 0; j < 20; j++) {
				result = coder.encode(buffer);
				
				if(result)
					break;
				
				// make buffer empty
				buffer.clear();
			}
			
			DataItem data2 = new DataItem();
			DataItemCoder coder2 = new DataItemCoder();
			coder2.setDataItem(data2);
			
			// make buffer empty
			buffer.clear();
			for(int j = 0; j < 20; j++) {
				result = coder2.decode(buffer);
				
				if(result)
					break;
			}
		}
		
		Date stop = new Date();
		long stopMillis = stop.getTime();
		
		// The rate is items per millisecond times 1000: 100000 items in 5000 ms gives 20 per ms,
		// or 20000 requests/sec. An elapsed time of 0 gives Infinity, since the division is done
		// in double.
		System.out.println("Took: " + (stopMillis - startMillis) + "ms (" + (((double)(amount) / (stopMillis - startMillis)) * 1000) + " requests/sec)");
	}

	/**
	 * netty2 hands write() a buffer shared by many messages, so an item is often written across
	 * several calls: every buffer size must give a stream that decodes to the same item.
	 */
	public void testEncodeAcrossBufferBoundaries() {
		DataItem data = new DataItem("put");
		data.setUserKey(new ch.nix.ert.message.UserKey(4711));
		data.setData("Fillup 4711");
		data.setDirectDestination(new Node("127.0.0.1", 15123));
		data.setNodeLoad(0.5);
		data.setResult(false);
		for (int size = 1; size <= 40; size++) {
			DataItemCoder coder = new DataItemCoder();
			coder.setDataItem(data);
			ByteBuffer stream = ByteBuffer.allocate(1000);
			ByteBuffer buffer = ByteBuffer.allocate(size);
			boolean done = false;
			// Each call refills the small buffer from empty, then flip() limits it to the bytes
			// written, so stream.put copies only those. With size 1, an item of N bytes needs at
			// least N calls, and the 1000-call cap ends the loop if encode never returns true.
			for (int calls = 0; !done && calls < 1000; calls++) {
				buffer.clear();
				done = coder.encode(buffer);
				buffer.flip();
				stream.put(buffer);
			}
			assertTrue("buffer size " + size, done);
			// flip() sets the limit to the total bytes gathered, so a single decode call must read
			// the joined stream.
			stream.flip();
			DataItemCoder decoder = new DataItemCoder();
			assertTrue("buffer size " + size, decoder.decode(stream));
			assertEquals("buffer size " + size, data.toString(), decoder.getDataItem().toString());
		}
	}

	/**
	 * The nodes of an item keep their IPv6 address and port through encode and decode.
	 */
	public void testIpv6Nodes() {
		DataItem data = new DataItem("put");
		data.setDirectDestination(new Node("::1", 15123));
		data.setDirectOriginator(new Node("fe80::1", 15000));
		DataItemCoder coder = new DataItemCoder();
		coder.setDataItem(data);
		ByteBuffer buffer = ByteBuffer.allocate(1000);
		// One call into a 1000-byte buffer must finish the whole item.
		assertTrue(coder.encode(buffer));
		buffer.flip();
		DataItemCoder decoder = new DataItemCoder();
		assertTrue(decoder.decode(buffer));
		assertEquals(data.toString(), decoder.getDataItem().toString());
	}
}
