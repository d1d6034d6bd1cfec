/*
 * Bounds regular-expression matching time. The matcher is given a character sequence that checks a
 * deadline on every character read, and once the deadline passes the next read throws.
 */
package com.zoho.security.util.wrapper;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Matchers over an input that throws once the match runs past one second. */
public class TimedPatternMatcherFactory {
	/**
	 * The limit is one second per matcher.
	 */
	private static final long LIMIT_NANOS = TimeUnit.SECONDS.toNanos(1);

	public static Matcher matcher(Pattern pattern, CharSequence input) {
		// The deadline is fixed when the matcher is created, so any later find or reset on the
		// same matcher shares that one budget.
		return pattern.matcher(new TimedCharSequence(input, System.nanoTime() + LIMIT_NANOS));
	}

	private static final class TimedCharSequence implements CharSequence {
		private final CharSequence input;
		private final long deadline;

		TimedCharSequence(CharSequence input, long deadline) {
			this.input = input;
			this.deadline = deadline;
		}

		@Override
		public char charAt(int index) {
			// Comparing the difference stays correct if nanoTime wraps around, which a plain
			// comparison would not.
			if (System.nanoTime() - deadline > 0) {
				throw new IllegalStateException("Pattern match exceeded the time limit");
			}
			// Throwing here aborts the regex engine mid-match, and callers see
			// IllegalStateException from find or matches.
			return input.charAt(index);
		}

		@Override
		public int length() {
			// Only character reads check the deadline; length does not.
			return input.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			// Slices carry the same deadline, so work on a subsequence cannot reset the limit.
			return new TimedCharSequence(input.subSequence(start, end), deadline);
		}

		@Override
		public String toString() {
			return input.toString();
		}
	}
}
