package com.zoho.security.rasp;

import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.rule.action.Action;
import com.zoho.security.core.rule.action.error.ActionException;
import com.zoho.security.util.format.DataFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * A RASP policy: its name, whether built-in detections run, and the action taken on an attack.
 */
public abstract class RASPPolicy {

	/** Builds one item (policy or rule) from its configuration data. */
	@FunctionalInterface
	public interface Reader<T> {
		T read(DataFormat<?> data) throws ConfigValidationException, ActionException;
	}

	private final String name;
	private final boolean useBuiltInDetections;
	private final Action action;

	protected RASPPolicy(DataFormat<?> data) throws ConfigValidationException, ActionException {
		this.name = RASPPolicySchema.NAME.getValue(data);
		this.useBuiltInDetections = RASPPolicySchema.USE_BUILTIN_DETECTIONS.getValue(data);
		this.action = new Action(RASPPolicySchema.ACTION.getValue(data));
	}

	/** Reads every item of the collection, keeping those the filter accepts. */
	static <T> List<T> readAll(Collection<DataFormat<?>> data, Reader<T> reader, Predicate<T> keep)
			throws ConfigValidationException, ActionException {
		List<T> items = new ArrayList<>();
		for (DataFormat<?> itemData : data) {
			T item = reader.read(itemData);
			if (keep.test(item)) {
				items.add(item);
			}
		}
		return items;
	}

	/** The enabled rules of a rule collection. */
	protected static <R extends RASPRule> List<R> enabledRules(Collection<DataFormat<?>> data, Reader<R> reader)
			throws ConfigValidationException, ActionException {
		return readAll(data, reader, RASPRule::isEnabled);
	}

	public String getName() {
		return name;
	}

	public boolean isUseBuiltInDetectionsEnabled() {
		return useBuiltInDetections;
	}

	public Action getAction() {
		return action;
	}
}
