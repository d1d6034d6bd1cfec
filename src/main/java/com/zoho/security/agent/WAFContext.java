/*
 * Keeps one context per thread in a ThreadLocal. begin replaces any context the thread had,
 * getCurrentContext and getAPITransaction read it, and end removes it, so callers pair begin with
 * end in a finally block, as the example does.
 */
package com.zoho.security.agent;

import com.zoho.security.core.attack.Attack;

import java.util.ArrayList;
import java.util.List;

/** Per-thread state of the work in progress; the API transaction is null outside a request. */
public class WAFContext {
	private static final ThreadLocal<WAFContext> CURRENT = new ThreadLocal<>();
	private final WAFAPITransaction apiTransaction;
	/**
	 * A plain ArrayList, used by the one thread that owns the context.
	 */
	private final List<Attack> attacks = new ArrayList<>();

	/**
	 * A context built here is not made current; only the caller holding it can use it.
	 */
	public WAFContext(WAFAPITransaction apiTransaction) {
		this.apiTransaction = apiTransaction;
	}

	public static WAFContext begin(WAFAPITransaction apiTransaction) {
		WAFContext context = new WAFContext(apiTransaction);
		CURRENT.set(context);
		return context;
	}

	public static WAFContext getCurrentContext() {
		return CURRENT.get();
	}

	public static WAFAPITransaction getAPITransaction() {
		WAFContext context = CURRENT.get();
		return context == null ? null : context.apiTransaction;
	}

	public static void end() {
		CURRENT.remove();
	}

	public void trackAttack(Attack attack) {
		attacks.add(attack);
	}

	public List<Attack> getAttacks() {
		return attacks;
	}
}
