package com.qualatec.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinaryIndexLookupTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the lowest `bytes` bytes of value, low byte first; higher bits are dropped. For
	 * example, 1234 * 100 + 12 = 123412 = 0x01E214 becomes 0x14, 0xE2, 0x01.
	 */
	private static void put(byte[] data, int at, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			data[at + i] = (byte) (value >> (8 * i));
		}
	}

	/**
	 * The layout the lookup reads: 30 header entries (key byte = digits 2-3 of the number, 3-byte
	 * record offset, 2-byte count), then 3-byte records "digits 4-7" * 100 + code, sorted.
	 */
	private File numberFile() throws Exception {
		// Each row is {key byte, first record, record count}: key 30 owns records 0-2 and key 39
		// owns records 3-4.
		int[][] keys = { { 30, 0, 3 }, { 39, 3, 2 } };
		int[] records = { 1000 * 100 + 11, 1234 * 100 + 12, 2000 * 100 + 13, 1234 * 100 + 21, 5678 * 100 + 22 };
		// 180 = 30 header entries of 6 bytes each; unused entries stay zero.
		byte[] data = new byte[180 + records.length * 3];
		for (int i = 0; i < keys.length; i++) {
			put(data, i * 6, keys[i][0], 1);
			put(data, i * 6 + 1, keys[i][1], 3);
			put(data, i * 6 + 4, keys[i][2], 2);
		}
		for (int i = 0; i < records.length; i++) {
			put(data, 180 + i * 3, records[i], 3);
		}
		File file = folder.newFile("number.text");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	@Test
	public void findsTheCodeOfANumberUnderItsKey() throws Exception {
		String path = numberFile().getPath();
		BinaryIndexLookup lookup = new BinaryIndexLookup();
		// "13012345678" gives key "30" and digits "1234", so the code is 12. The same digits under
		// key 39 give 21, so the search must stay inside its key's records.
		assertEquals(12, lookup.lookup("13012345678", path));
		assertEquals(21, lookup.lookup("13912345678", path));
		// the first and the last record of a key
		assertEquals(11, lookup.lookup("13010001111", path));
		// 2000 is the last record of key 30; 5678 is the last of key 39.
		assertEquals(13, lookup.lookup("13020009999", path));
		assertEquals(22, lookup.lookup("13956780000", path));
		// a number under a listed key but not listed itself
		assertEquals(-1, lookup.lookup("13012350000", path));
	}
}
