/*
 * Hashes a string's UTF-8 bytes with SHA-1 into 40 lower-case hex characters, using an instance
 * method rather than a static one.
 */
package com.vellalia.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 摘要
 */
public class SHA {
	public String Digest(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The 0xff mask yields the unsigned byte value, so each byte prints as two digits;
				// for example, -16 prints as f0.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
