/*
 * Encrypts text into raw XXTEA bytes, and decrypts Base64 text back into a string. The two
 * directions are not symmetric in encoding: encrypt returns raw bytes, so a caller must
 * Base64-encode that output before decryptBase64StringToString can read it back. Decryption
 * returns null when the recovered length word is out of range, and "" when the decoded input is
 * empty.
 */
package com.vellalia.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA (corrected block TEA) over UTF-8 text; the key is the first 16 bytes of the UTF-8 key string,
 * zero padded. The plain text's length is kept in the last word of the block.
 */
public class XXTEA2 {
	/**
	 * The standard XXTEA constant added to sum each round; as a Java int it is negative, which is
	 * why the shifts here use >>> and not >>.
	 */
	private static final int DELTA = 0x9E3779B9;

	public static byte[] encrypt(String data, String key) {
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		// Empty text is returned as an empty array without encryption, so an empty result means
		// the input was empty.
		if (bytes.length == 0) {
			return bytes;
		}
		// The true flag adds the length word; for example, 5 bytes become 2 data words plus the
		// length 5, giving 3 words. With the false flag, all 12 encrypted bytes are kept.
		return toBytes(encrypt(toInts(bytes, true), keyInts(key)), false);
	}

	public static String decryptBase64StringToString(String data, String key) {
		// Base64.decode throws IllegalArgumentException on malformed input, and this method does
		// not catch it.
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		if (bytes.length == 0) {
			return "";
		}
		// The words are decrypted as they are, and toBytes then reads the last word as the plain
		// byte count to cut off padding.
		byte[] plain = toBytes(decrypt(toInts(bytes, false), keyInts(key)), true);
		return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		// XXTEA mixing step: combines the neighbours y and z with shifted copies of each other,
		// plus a key word chosen by the low two bits of p xored with e.
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}

	private static int[] encrypt(int[] v, int[] k) {
		int n = v.length - 1;
		// With only one word (n == 0) the data is returned unchanged; any non-empty text has at
		// least two words once the length word is added.
		if (n < 1) {
			return v;
		}
		int z = v[n], y, sum = 0, e, p;
		// The round count is 6 + 52/words, so 3 words give 6 + 17 = 23 passes; short inputs get
		// more passes than long ones.
		for (int q = 6 + 52 / (n + 1); q > 0; q--) {
			sum += DELTA;
			e = (sum >>> 2) & 3;
			for (p = 0; p < n; p++) {
				y = v[p + 1];
				// Each word is updated in place from its right neighbour y and the left word z
				// that was just updated.
				z = v[p] += mx(sum, y, z, p, e, k);
			}
			y = v[0];
			// The last word wraps around and uses v[0] as its right neighbour; after the loop, p
			// equals n.
			z = v[n] += mx(sum, y, z, p, e, k);
		}
		return v;
	}

	private static int[] decrypt(int[] v, int[] k) {
		int n = v.length - 1;
		if (n < 1) {
			return v;
		}
		int z, y = v[0], e, p;
		// Starts from the sum that encryption ended with. Because DELTA is odd, sum first returns
		// to 0 after exactly that many subtractions, so both directions run the same number of
		// rounds.
		int sum = (6 + 52 / (n + 1)) * DELTA;
		while (sum != 0) {
			e = (sum >>> 2) & 3;
			// Undoes a pass in reverse, from the last word down to index 1; y holds the word just
			// restored, which is the right neighbour value that encryption saw.
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= mx(sum, y, z, p, e, k);
			}
			z = v[n];
			// p is 0 here, so the key index for v[0] matches the one encryption used at p = 0.
			y = v[0] -= mx(sum, y, z, p, e, k);
			sum -= DELTA;
		}
		return v;
	}

	private static int[] keyInts(String key) {
		// The key is cut at byte 16 of its UTF-8 form, so a multi-byte character may be split at
		// that boundary.
		byte[] k = new byte[16];
		byte[] b = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, k, 0, Math.min(16, b.length));
		return toInts(k, false);
	}

	private static int[] toInts(byte[] data, boolean withLength) {
		// Rounds the byte count up to whole words; for example, 5 bytes give (5+3)>>>2 = 2 words.
		int n = (data.length + 3) >>> 2;
		int[] result = new int[withLength ? n + 1 : n];
		if (withLength) {
			result[n] = data.length;
		}
		for (int i = 0; i < data.length; i++) {
			// Little-endian packing: byte i goes into word i/4 at bit offset 8*(i%4), masked so
			// that a negative byte does not spread sign bits across the word.
			result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
		}
		return result;
	}

	private static byte[] toBytes(int[] data, boolean withLength) {
		int n = data.length << 2;
		if (withLength) {
			int m = data[data.length - 1];
			// The stored count must be non-negative and fit within the words before the length
			// word; 3 words allow 0 to 8 bytes, and anything else returns null.
			if (m < 0 || m > n - 4) {
				return null;
			}
			n = m;
		}
		byte[] result = new byte[n];
		for (int i = 0; i < n; i++) {
			// Unpacks in little-endian order; the cast to byte keeps the low 8 bits of the shifted
			// word.
			result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
		}
		return result;
	}
}
