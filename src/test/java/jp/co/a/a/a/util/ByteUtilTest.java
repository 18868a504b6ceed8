/*
 * Checks ByteUtil's big-endian reads: FF FE as a short is -2, 00 00 01 00 as an int is 256, 0x80
 * as an unsigned byte is 128, and nextRandomInt(2) gives only 0 or 1.
 */
package jp.co.a.a.a.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ByteUtilTest {

	@Test
	public void readsBigEndianWithShortsSignedAndBytesUnsigned() {
		byte[] data = { (byte) 0xFF, (byte) 0xFE, 0x00, 0x00, 0x01, 0x00, (byte) 0x80 };
		assertEquals(-2, ByteUtil.readShort(data, 0));
		assertEquals(256, ByteUtil.readInt(data, 2));
		assertEquals(1, ByteUtil.readShort(data, 3));
		assertEquals(0xFFFE0000, ByteUtil.readInt(data, 0));
		assertEquals(128, ByteUtil.readUnsignedByte(data, 6));
		for (int i = 0; i < 100; i++) {
			int value = ByteUtil.nextRandomInt(2);
			assertTrue(value == 0 || value == 1);
		}
	}
}
