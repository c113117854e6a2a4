/*
 * Maps a phone number to a two-digit code stored in a binary file. lookup reads the header, loads
 * one section's records into the two shared arrays, and findIndex binary-searches them by a
 * four-digit prefix. Each lookup call overwrites both arrays.
 */
package com.qualatec.common;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Binary search over an index file read from disk.
 */
public final class BinaryIndexLookup {
	/**
	 * Each record's number divided by 100, index-aligned with records; must ascend so that
	 * findIndex can search it.
	 */
	private int[] sortedKeys;
	private String[] records;

	/**
	 * Halves the range until its bounds are adjacent, then checks both bounds, returning the
	 * matching index or -1.
	 */
	private int findIndex(int key) {
		int mMin = 0;
		int mMax = records.length - 1;
		int mMiddle = (mMin + mMax) / 2;

		while ((mMax - mMin) > 1 && sortedKeys[mMiddle] != key) {
			if (sortedKeys[mMiddle] > key) {
				mMax = mMiddle;
				mMiddle = (mMin + mMiddle) / 2;
				continue;
			}
			mMin = mMiddle;
			mMiddle = (mMiddle + mMax) / 2;
		}
		// range collapsed: only the two bounds are left to check, otherwise -1 (not listed)
		if ((mMax - mMin) <= 1) {
			mMiddle = 0;
		}
		if (mMiddle == 0) {
			if (sortedKeys[mMin] == key) {
				return mMin;
			} else if (sortedKeys[mMax] == key) {
				return mMax;
			}
			return -1;
		}
		return mMiddle;
	}

	public final int lookup(String phone, String path) throws IOException {
		// Characters 1-2 choose the header section and characters 3-6 the search key:
		// "13812345678" gives section "38" and prefix 1234.
		String section = phone.substring(1, 3);
		int prefix = Integer.parseInt(phone.substring(3, 7));
		RandomAccessFile dataFile = new RandomAccessFile(path, "r");
		try {
			HashMap<String, String> offsetMap = new HashMap<String, String>();
			HashMap<String, String> countMap = new HashMap<String, String>();
			byte[] head = new byte[6];

			// Header: 30 entries of 6 bytes (1 key, 3 offset, 2 count), 180 bytes in total
			for (int i = 0; i < 30; ++i) {
				dataFile.read(head);
				int start = head[0] & 0xFF;
				// Little-endian 24-bit offset, counted in 3-byte records.
				int offset = ((head[1] & 0xFF) | ((0xFF00 & (head[2] << 8)) | (0xFF0000 & (head[3] << 16))));
				int count = ((head[4] & 0XFF) | (0XFF00 & (head[5] << 8)));
				offsetMap.put(Integer.toString(start), Integer.toString(offset));
				countMap.put(Integer.toString(start), Integer.toString(count));
			}

			// A section absent from the header makes parseInt throw NumberFormatException.
			long offset = Integer.parseInt(offsetMap.get(section)) * 3 + 180;
			int count = Integer.parseInt(countMap.get(section));
			records = new String[count];
			sortedKeys = new int[count];
			dataFile.seek(offset);
			byte[] record = new byte[3];
			for (int i = 0; i < count; i++) {
				dataFile.read(record);
				int number = ((record[0] & 0XFF) | (0XFF00 & (record[1] << 8)) | (0XFF0000 & (record[2] << 16)));
				records[i] = String.valueOf(number);
				// The low two digits are the stored code: 123456 gives key 1234 and code 56.
				sortedKeys[i] = number / 100;
			}
		} finally {
			dataFile.close();
		}
		int index = findIndex(prefix);
		// -1 for a number that isn't listed
		return index < 0 ? -1 : Integer.valueOf(records[index]) % 100;
	}

}
