/*
 * Stand-in for the NetByte library, which no package registry serves: only the members that
 * ch.nix.ert.message.operations calls. Numbers are written in network byte order, the most
 * significant byte first.
 */
package netbyte;

public class NetByte {

	public static byte[] encodeInt(int value) {
		return encode(value, 4);
	}

	public static byte[] encodeLong(long value) {
		return encode(value, 8);
	}

	public static byte[] encodeDouble(double value) {
		return encodeLong(Double.doubleToLongBits(value));
	}

	public static int decodeInt(byte[] bytes) throws NetByteDecodingException {
		return decodeInt(bytes, 0);
	}

	public static int decodeInt(byte[] bytes, int offset) throws NetByteDecodingException {
		return (int) decode(bytes, offset, 4);
	}

	public static long decodeLong(byte[] bytes) throws NetByteDecodingException {
		return decode(bytes, 0, 8);
	}

	public static double decodeDouble(byte[] bytes) throws NetByteDecodingException {
		return Double.longBitsToDouble(decodeLong(bytes));
	}

	private static byte[] encode(long value, int length) {
		byte[] bytes = new byte[length];
		for (int i = length - 1; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>>= 8;
		}
		return bytes;
	}

	private static long decode(byte[] bytes, int offset, int length) throws NetByteDecodingException {
		if (bytes == null || offset < 0 || bytes.length - offset < length) {
			throw new NetByteDecodingException("Need " + length + " bytes at offset " + offset);
		}
		long value = 0;
		for (int i = offset; i < offset + length; i++) {
			value = (value << 8) | (bytes[i] & 0xff);
		}
		return value;
	}
}
