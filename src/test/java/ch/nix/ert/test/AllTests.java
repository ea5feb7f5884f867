package ch.nix.ert.test;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.swingui.TestRunner;

/**
 * JUnit 3 suite of the ert test classes. Each static Class field caches one Class.forName lookup,
 * so repeated calls to suite() or main resolve each test class only once.
 */
public class AllTests {
    /**
     * Used only by main; suite() never reads it.
     */
    static Class allTestsClass;

    static Class nodeDirectoryTestClass;

    static Class internalKeyTestClass;

    static Class keyPartitionTestClass;

    static Class dataItemTestClass;

    static Class keyPartitionServiceTestClass;

    static Class keyPartitionManagerTestClass;

    static Class dataStoreManagerTestClass;

    static Class dataStoreTestClass;

    static Class dispatcherTestClass;

    static Class serviceManagerTestClass;

    static Class nodeCommunicationTestClass;

    static Class callbackServiceTestClass;

    static Class dataStoreServiceTestClass;

    /**
     * Starts the Swing JUnit runner on this class, which finds the static suite() method by
     * reflection.
     */
    public static void main(String[] args) {
        Class testClass = allTestsClass;

        if (testClass == null) {
            try {
                testClass = allTestsClass = Class.forName("ch.nix.ert.test.AllTests");
            } catch (ClassNotFoundException e) {
                // Turns the checked exception into an Error so the method need not declare it;
                // only the message survives, not the original exception as cause.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        TestRunner.run(testClass);
    }

    /**
     * Test classes run in the order they are added here. A class that cannot be found aborts
     * building the whole suite rather than skipping that class.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite("Test for ch.nix.ert");

        // Same lazy lookup as in main, repeated below for every test class.
        Class testClass = nodeDirectoryTestClass;

        if (testClass == null) {
            try {
                testClass = nodeDirectoryTestClass = Class.forName("ch.nix.ert.test.NodeDirectoryTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        // addTestSuite runs every public method of the class whose name starts with "test".
        suite.addTestSuite(testClass);

        testClass = internalKeyTestClass;

        if (testClass == null) {
            try {
                testClass = internalKeyTestClass = Class.forName("ch.nix.ert.test.InternalKeyTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        suite.addTestSuite(testClass);

        testClass = keyPartitionTestClass;

        if (testClass == null) {
            try {
                testClass = keyPartitionTestClass = Class.forName("ch.nix.ert.test.KeyPartitionTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        suite.addTestSuite(testClass);

        testClass = dataItemTestClass;

        if (testClass == null) {
            try {
                testClass = dataItemTestClass = Class.forName("ch.nix.ert.test.DataItemTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        suite.addTestSuite(testClass);

        testClass = keyPartitionServiceTestClass;

        if (testClass == null) {
            try {
                testClass = keyPartitionServiceTestClass = Class.forName("ch.nix.ert.test.KeyPartitionServiceTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        suite.addTestSuite(testClass);

        testClass = keyPartitionManagerTestClass;

        if (testClass == null) {
            try {
                testClass = keyPartitionManagerTestClass = Class.forName("ch.nix.ert.test.KeyPartitionManagerTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        suite.addTestSuite(testClass);

        testClass = dataStoreManagerTestClass;

        if (testClass == null) {
            try {
                testClass = dataStoreManagerTestClass = Class.forName("ch.nix.ert.test.DataStoreManagerTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        suite.addTestSuite(testClass);

        testClass = dataStoreTestClass;

        if (testClass == null) {
            try {
                testClass = dataStoreTestClass = Class.forName("ch.nix.ert.test.DataStoreTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        suite.addTestSuite(testClass);

        testClass = dispatcherTestClass;

        if (testClass == null) {
            try {
                testClass = dispatcherTestClass = Class.forName("ch.nix.ert.test.DispatcherTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        suite.addTestSuite(testClass);

        testClass = serviceManagerTestClass;

        if (testClass == null) {
            try {
                testClass = serviceManagerTestClass = Class.forName("ch.nix.ert.test.ServiceManagerTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        suite.addTestSuite(testClass);

        testClass = nodeCommunicationTestClass;

        if (testClass == null) {
            try {
                testClass = nodeCommunicationTestClass = Class.forName("ch.nix.ert.test.NodeCommunicationTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        suite.addTestSuite(testClass);

        testClass = callbackServiceTestClass;

        if (testClass == null) {
            try {
                testClass = callbackServiceTestClass = Class.forName("ch.nix.ert.test.CallbackServiceTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        suite.addTestSuite(testClass);

        testClass = dataStoreServiceTestClass;

        if (testClass == null) {
            try {
                testClass = dataStoreServiceTestClass = Class.forName("ch.nix.ert.test.DataStoreServiceTest");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        suite.addTestSuite(testClass);

        return suite;
    }
}
