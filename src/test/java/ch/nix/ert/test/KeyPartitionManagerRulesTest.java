package ch.nix.ert.test;

import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.keypartition.KeyGroup;
import ch.nix.ert.keypartition.KeyPartition;
import ch.nix.ert.keypartition.KeyPartitionManager;
import ch.nix.ert.keypartition.MigrationClient;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.InternalKey;

import java.lang.reflect.Field;

import junit.framework.TestCase;

/**
 * The rules of KeyPartitionManager on a node holding the partitions 100..199 and 500..599, of
 * subtracting from a partition, and of the migration client's timeout.
 */
public class KeyPartitionManagerRulesTest extends TestCase {

	private static KeyPartition range(long first, long last) {
		KeyPartition keyPartition = new KeyPartition();
		keyPartition.add(new KeyGroup(new InternalKey(first)));
		keyPartition.add(new KeyGroup(new InternalKey(last)));
		return keyPartition;
	}

	private static String bounds(DataItem migrationData) {
		return migrationData.getFirstInternalKey() + "-" + migrationData.getLastInternalKey();
	}

	public void testRules() {
		ServiceManager.getInstance();
		KeyPartitionManager manager = KeyPartitionManager.getInstance();
		assertEquals(0.0, manager.nodeLoad(), 0.0);
		assertNull(manager.getFirst());

		KeyPartition low = range(100, 199);
		KeyPartition high = range(500, 599);
		manager.register(high);
		manager.register(low);
		manager.register(low);
		manager.register(new KeyPartition());

		assertSame(low, manager.responsible(new InternalKey(100)));
		assertSame(high, manager.responsible(new InternalKey(599)));
		assertNull(manager.responsible(new InternalKey(300)));
		assertSame(low, manager.getFirst());
		assertSame(high, manager.getLast());
		double load = 200.0 / 1000001;
		assertEquals(load, manager.nodeLoad(), 1e-12);

		// half of the difference in load: 50 of 100 keys, from the top or from the bottom
		assertEquals("550-599", bounds(manager.calculateMigrationData(0.0, true)));
		assertEquals("100-149", bounds(manager.calculateMigrationData(0.0, false)));
		// at least one key moves, and at least one stays
		assertEquals("599-599", bounds(manager.calculateMigrationData(load, true)));
		assertEquals("100-198", bounds(manager.calculateMigrationData(-100.0, false)));

		manager.substract(range(550, 599));
		assertEquals("ID" + high.getId() + ":500-549", high.toString());
		manager.substract(range(100, 149));
		assertEquals("ID" + low.getId() + ":150-199", low.toString());
		assertNull(manager.responsible(new InternalKey(120)));
		assertEquals(100.0 / 1000001, manager.nodeLoad(), 1e-12);
	}

	/**
	 * A range that covers partition 10..50 whole, or reaches past one of its ends, empties it, and
	 * this node announces none of it any more; a range outside it changes nothing.
	 */
	public void testSubtractWholeOrNothing() {
		KeyPartitionManager manager = KeyPartitionManager.getInstance();
		long[][] whole = { { 5, 50 }, { 10, 60 }, { 10, 50 } };
		for (int i = 0; i < whole.length; i++) {
			KeyPartition keyPartition = range(10, 50);
			KeyPartition removed = keyPartition.subtractKeyPartition(range(whole[i][0], whole[i][1]));
			assertEquals("ID" + keyPartition.getId() + ":null-null", keyPartition.toString());
			assertEquals("ID" + removed.getId() + ":10-50", removed.toString());
			assertNull(manager.responsible(new InternalKey(30)));
		}
		KeyPartition keyPartition = range(10, 50);
		keyPartition.subtractKeyPartition(range(60, 70));
		assertEquals("ID" + keyPartition.getId() + ":10-50", keyPartition.toString());
	}

	/**
	 * A migration start whose first item never comes is cancelled after the timeout (here 1 s).
	 */
	public void testMigrationStartTimesOut() throws Exception {
		ServiceManager.getInstance();
		MigrationClient client = MigrationClient.getInstance();
		Field timeout = MigrationClient.class.getDeclaredField("migrationTimeout");
		timeout.setAccessible(true);
		timeout.setLong(client, 1000);
		DataItem start = new DataItem();
		start.setFirstInternalKey(new InternalKey(700));
		start.setLastInternalKey(new InternalKey(799));
		client.migrationStartResponse(start);
		assertTrue(client.isMigrating());
		Thread.sleep(1500);
		assertFalse(client.isMigrating());
	}
}
