/*
 * Runs a set of RASP policies around one guarded operation, with three entry points for before the
 * operation, after it, and on its error. Each entry point loops over the policy collection in its
 * iteration order and hands each policy to an abstract hook that a subclass implements. Subclasses
 * detect attacks and report them through the shared action helpers, which record each attack on
 * the WAF context. A block ends the pass by throwing a RASPException carrying the subclass's error
 * code.
 */
package com.zoho.security.rasp;

import com.zoho.security.agent.WAFContext;
import com.zoho.security.core.attack.Attack;
import com.zoho.security.core.rule.action.Action;
import com.zoho.security.rasp.error.RASPException;
import com.zoho.security.rasp.error.RASPProtectionErrorCode;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class RASPValidator<P extends RASPPolicy> {

	private static final Logger LOGGER = Logger.getLogger(RASPValidator.class.getName());
	
	/**
	 * The WAF context.
	 */
	private final WAFContext wafContext;
	
	/**
	 * The Collection of RASP Policies.
	 */
	private final Collection<P> raspPolicies;
	
	public RASPValidator(WAFContext wafContext, Collection<P> raspPolicies) {
		this.wafContext = wafContext;
		this.raspPolicies = raspPolicies;
	}
	
	protected abstract RASPProtectionErrorCode getBlockErrorCode();
	
	protected abstract void evaluatePolicyBeforeExecution(P policy) throws RASPException;
	protected abstract void evaluatePolicyAfterExecution(P policy) throws RASPException;
	protected abstract void evaluatePolicyOnError(P policy, Throwable error);
	
	/**
	 * A RASPException from any policy ends the loop, so policies after a blocking one are not
	 * evaluated for this call.
	 */
	public final void validateBefore() throws RASPException {
		for(P raspPolicy: raspPolicies) {
			evaluatePolicyBeforeExecution(raspPolicy);
		}
	}
	
	public final void validateAfter() throws RASPException {
		for(P raspPolicy: raspPolicies) {
			evaluatePolicyAfterExecution(raspPolicy);
		}
	}
	
	/**
	 * The hook cannot throw a checked exception, so every policy is visited for the error.
	 */
	public final void validateError(Throwable error) {
		for(P raspPolicy: raspPolicies) {
			evaluatePolicyOnError(raspPolicy,error);
		}
	}
	
	/**
	 * Uses find rather than matches, so the regex may hit anywhere in the input: a rule of "\.\./"
	 * matches "/srv/../etc".
	 */
	protected boolean evaluateRule(RASPRule rule, String inputData) {
		if (rule.regex.matcher(inputData).find()) {
			return true;
		}
		return false;
	}
	
	/**
	 * BLOCK marks the attack blocked, tracks and logs it, then throws, which stops validateBefore.
	 * EVENT only tracks the attack. Any other action type does nothing.
	 */
	protected void doActionOnAttackBeforeExecution(P policy, Attack attack) throws RASPException {
		if (policy.getAction().getType() == Action.ACTION_TYPE.BLOCK) {
			attack.blocked();
			wafContext.trackAttack(attack);
			LOGGER.log(Level.SEVERE, "Attack blocked. Policy: {0}, Attack Type: {1}, Attack Name: {2}", new Object[] {
				policy.getName(), attack.getAttackMeta().name(), attack.getAttackName()
			});
			throw new RASPException(getBlockErrorCode());
		}
		else if (policy.getAction().getType() == Action.ACTION_TYPE.EVENT) {
			wafContext.trackAttack(attack);
		}
	}

	/**
	 * On the error path the attack is tracked whatever the policy's action is, and nothing is
	 * thrown.
	 */
	protected void doActionOnAttackOnExecutionError(P policy, Throwable error, Attack attack) {
		wafContext.trackAttack(attack);
	}
}
