package com.zoho.security.lib;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.WAFAPITransaction;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.api.WAFAppAPI;
import com.zoho.security.lib.error.CallException;
import com.zoho.security.rasp.RASPConfiguration;
import com.zoho.security.rasp.RASPValidator;
import com.zoho.security.rasp.error.RASPException;

/**
 * An access to a resource (outbound call, file, query) checked by the RASP policies around it:
 * call before() ahead of the access, after() once it is done and error(t) when it fails.
 */
public abstract class ResourceAccess<T> {

	@FunctionalInterface
	public interface RASPValidatorProvider<T> {
		/** The validator for the resource, or null when no policy applies. */
		RASPValidator<?> getValidator(RASPConfiguration raspConfiguration, T resource, WAFContext wafContext);
	}

	private final RASPValidator<?> validator;

	protected ResourceAccess(T resource, RASPValidatorProvider<T> validatorProvider) throws CallException {
		try {
			RASPConfiguration raspConfiguration = AgentBroker.getInstance().getSystemFWConfig().getRASPConfiguration();
			WAFContext context = WAFContext.getCurrentContext();
			this.validator = validatorProvider.getValidator(raspConfiguration, resource, context != null ? context : new WAFContext(null));
		} catch (WAFAgentException e) {
			throw new CallException(e);
		}
	}

	protected abstract void trackAPIResourceAccess(WAFAppAPI appAPI);

	public void before() throws CallException {
		WAFAPITransaction transaction = WAFContext.getAPITransaction();
		if (transaction != null) {
			trackAPIResourceAccess(transaction.getAppAPI());
		}
		if (validator != null) {
			try {
				validator.validateBefore();
			} catch (RASPException e) {
				throw new CallException(e);
			}
		}
	}

	public void after() throws CallException {
		if (validator != null) {
			try {
				validator.validateAfter();
			} catch (RASPException e) {
				throw new CallException(e);
			}
		}
	}

	public void error(Throwable error) {
		if (validator != null) {
			validator.validateError(error);
		}
	}
}
