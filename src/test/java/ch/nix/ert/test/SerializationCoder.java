/*
 * Declares an empty public class with no fields or methods.
 */
package ch.nix.ert.test;

public class SerializationCoder {
}
