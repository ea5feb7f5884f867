package ch.nix.ert.test;

import ch.nix.ert.base.ServiceManager;
import ch.nix.ert.keypartition.KeyGroup;
import ch.nix.ert.keypartition.KeyPartition;
import ch.nix.ert.keypartition.KeyPartitionManager;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.InternalKey;

import junit.framework.TestCase;

/**
 * The rules of KeyPartitionManager on a node holding the partitions 100..199 and 500..599.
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
}
