/*
 * One shared SecureRandom serves every bounded random integer.
 */
package com.zoho.security.util;

import java.security.SecureRandom;

public class RandomUtil {
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Returns a value from 0 inclusive to bound exclusive. A bound of zero or below throws.
	 */
	public static int nextInt(int bound) {
		return RANDOM.nextInt(bound);
	}
}
