package ch.nix.ert.test;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.swingui.TestRunner;

/**
 * JUnit 3 suite of the ert test classes.
 */
public class AllTests {
    /**
     * Starts the Swing JUnit runner on this class, which finds the static suite() method by
     * reflection.
     */
    public static void main(String[] args) {
        TestRunner.run(AllTests.class);
    }

    /**
     * Test classes run in the order they are added here. addTestSuite runs every public method of
     * the class whose name starts with "test".
     */
    public static Test suite() {
        TestSuite suite = new TestSuite("Test for ch.nix.ert");

        suite.addTestSuite(NodeDirectoryTest.class);
        suite.addTestSuite(InternalKeyTest.class);
        suite.addTestSuite(KeyPartitionTest.class);
        suite.addTestSuite(DataItemTest.class);
        suite.addTestSuite(KeyPartitionServiceTest.class);
        suite.addTestSuite(KeyPartitionManagerTest.class);
        suite.addTestSuite(DataStoreManagerTest.class);
        suite.addTestSuite(DataStoreTest.class);
        suite.addTestSuite(DispatcherTest.class);
        suite.addTestSuite(ServiceManagerTest.class);
        suite.addTestSuite(NodeCommunicationTest.class);
        suite.addTestSuite(CallbackServiceTest.class);
        suite.addTestSuite(DataStoreServiceTest.class);

        return suite;
    }
}
