/*
 * Hashes a salted string with the digest algorithm named by a HashType and renders the bytes as
 * lowercase hex.
 */
package com.zoho.security.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class HashUtil {
	public enum HashType {
		SHA512("SHA-512");

		private final String algorithm;

		HashType(String algorithm) {
			this.algorithm = algorithm;
		}
	}

	/** Hex of the digest of salt + value. */
	public static String getHash(String value, String salt, HashType type) {
		try {
			// The salt goes before the value and the joined text is encoded as UTF-8. A null salt
			// or value joins as the text "null".
			byte[] digest = MessageDigest.getInstance(type.algorithm).digest((salt + value).getBytes(StandardCharsets.UTF_8));
			// SHA-512 gives 64 bytes, so the hex string is 128 characters.
			return HexFormat.of().formatHex(digest);
		} catch (NoSuchAlgorithmException e) {
			// Turns the checked lookup failure into an unchecked one, so callers need no handling.
			throw new IllegalStateException(e);
		}
	}
}
