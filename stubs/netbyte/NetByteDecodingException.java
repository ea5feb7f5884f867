/*
 * Stand-in for the NetByte library's decoding exception, which no package registry serves:
 * thrown when an array is too short for the number asked for.
 */
package netbyte;

public class NetByteDecodingException extends Exception {

	public NetByteDecodingException(String message) {
		super(message);
	}
}
