/*
 * Static helpers for reading big-endian numbers from byte arrays and drawing bounded random
 * integers from one shared Random.
 */
package jp.co.a.a.a.util;

import java.util.Random;

public class ByteUtil {
	private static Random random = new Random();
	private final static int[] powersOfTen = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};

	public static int nextRandomInt(int n) {
		// The >>> 1 clears the sign bit, so the remainder falls in 0..n-1 for positive n; an n of
		// zero throws ArithmeticException.
		return (random.nextInt() >>> 1) % n;
	}

	public static int readUnsignedByte( byte[] data, int offset ) {
		return data[offset] & 0xff;
	}

	public static int readShort(byte[] data, int offset) {
		// The short cast sign-extends: bytes 0xFF, 0xFE give -2, not 65534.
		return (short) (((data[offset] & 0xff) << 8)
				+ (data[offset + 1] & 0xff));
	}

	public static int readInt(byte[] data, int offset) {
		return ((data[offset] & 0xff) << 24)
				+ ((data[offset + 1] & 0xff) << 16)
				+ ((data[offset + 2] & 0xff) << 8)
				+ ((data[offset + 3] & 0xff));
	}
}
