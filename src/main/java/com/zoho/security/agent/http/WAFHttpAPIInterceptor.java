package com.zoho.security.agent.http;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.WAFAPITransaction;
import com.zoho.security.agent.WAFAgentBootConfiguration;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.agent.config.HttpAPIFirewallConfiguration;
import com.zoho.security.agent.config.HttpFirewallConfiguration;
import com.zoho.security.agent.config.SystemFirewallConfiguration;
import com.zoho.security.agent.error.AppProtectionException;
import com.zoho.security.agent.error.ProtectionPolicyException;
import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.agent.protection.policy.WAFPortalAppProtectionPolicyValidator;
import com.zoho.security.api.error.APIParseException;
import com.zoho.security.api.error.APIValidationException;
import com.zoho.security.api.http.AppProtectionValidator;
import com.zoho.security.api.http.HttpAPIValidator;
import com.zoho.security.api.type.HttpAPIDefinition;
import com.zoho.security.core.parser.error.ParseException;
import com.zoho.security.core.rule.RuleException;
import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.core.type.def.HttpResponseDefinition;
import com.zoho.security.core.type.def.TypeDefinition;
import com.zoho.security.core.validator.error.ValidationException;
import com.zoho.security.util.constant.AppConstant;
import com.zoho.security.util.date.DateFormat;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * This class deal with Intercepting the Request and performs Attack check and
 * Request and response capturing
 **/
public class WAFHttpAPIInterceptor {
	private static final Logger LOGGER = Logger.getLogger(WAFHttpAPIInterceptor.class.getName());

	/**
	 * Stays null until init runs; the intercept methods use it without checking, so init must come
	 * first.
	 */
	protected AgentBroker agentBroker;

	/**
	 * Initializes the agent broker with the given agent configuration
	 *
	 * @param agentConfiguration - The agent configuration
	 * @throws WAFAgentException WAFAgentException
	 */
	public void init(WAFAgentBootConfiguration agentConfiguration) throws WAFAgentException {
		this.agentBroker = new AgentBroker(agentConfiguration);
	}

	/**
	 * Validates whether this component is initialized
	 *
	 * @return true if initialized
	 */
	public boolean isInitialized() {
		// True only means init completed without throwing.
		return this.agentBroker != null;
	}

	public AgentBroker getAgentBroker() {
		return this.agentBroker;
	}

	/**
	 * Intercept Before service() method is executed in the Portal. Checks
	 * whether the request has valid HTTPAPIDefinition object and Validates the
	 * blocked path, params, bot list. Validates the variable definition of APIDefinition.
	 *
	 * @param apiDefinition - API definition to be validated
	 * @throws ValidationException ValidationException
	 * @throws ParseException      ParseException
	 * @throws RuleException       RuleException
	 */
	public void interceptBefore(HttpAPIDefinition apiDefinition) throws ValidationException, ParseException, RuleException {

		WAFAPITransaction apiTransaction = WAFContext.getAPITransaction();
		if (apiTransaction == null) {
			// Without a transaction, nothing is validated and the request goes on with only this
			// log entry.
			LOGGER.log(Level.SEVERE, "Unsafe usage: WAFAPITransaction is null.Validation in interceptBefore is skipped ");
			return;
		}

		// Must be stored before validating, because interceptAfter reads this request back through
		// getCurrentRequest.
		apiTransaction.setCurrentRequest(apiDefinition);

		// The tracker is always created and passed to the validators. It is stored on the
		// transaction only when agent stats are enabled, so the response check otherwise gets
		// whatever tracker the transaction already holds.
		HttpAPIAccessTracker httpAPIAccessTracker = new HttpAPIAccessTracker(apiDefinition);

		if (apiTransaction.getSystemConfiguration().isAgentStatsEnabled()) {
			apiTransaction.setHttpAPIAccessTracker(httpAPIAccessTracker);
		}

		// The checks run in a fixed order: app protection, then portal policies, then the API
		// validator. An exception from an earlier check stops the later ones.
		validateAppProtection(apiTransaction, httpAPIAccessTracker, apiDefinition);

		validateProtectionPolicies (apiTransaction.getSystemConfiguration(), httpAPIAccessTracker, apiDefinition);

		HttpAPIValidator httpAPIValidator = new HttpAPIValidator(this.agentBroker, apiDefinition, httpAPIAccessTracker, apiTransaction.getSystemConfiguration());
		// The validator is attached before validate() runs, so it stays on the transaction even if
		// validation throws.
		apiTransaction.setHttpAPIValidator(httpAPIValidator);
		httpAPIValidator.validate();
	}

	/**
	 * Intercept After service() method is executed in the Portal. Checks
	 * whether the request has valid HTTPAPIDefinition object and Validates the
	 * response
	 *
	 * @param apiDefinition - API definition to be validated
	 * @throws ValidationException ValidationException
	 * @throws ParseException      ParseException
	 * @throws RuleException       RuleException
	 */
	public void interceptAfter(HttpAPIDefinition apiDefinition) throws ValidationException, ParseException, RuleException {

		WAFAPITransaction apiTransaction = WAFContext.getAPITransaction();

		if (apiTransaction == null) {
			LOGGER.log(Level.SEVERE, "Unsafe usage: WAFAPITransaction is null.Validation in interceptAfter is skipped");
			return;
		}
		// The response check uses the request stored by interceptBefore, not this method's
		// argument.
		validateHttpResponse(apiTransaction, apiTransaction.getHttpFirewallConfig());
	}

	/**
	 * Validates the Response
	 *
	 * @param apiTransaction - API Transaction which is have all API details
	 * @param httpFirewallConfiguration - HttpFirewallConfiguration object
	 * @throws APIValidationException APIValidationException
	 */
	private void validateHttpResponse(WAFAPITransaction apiTransaction, HttpFirewallConfiguration httpFirewallConfiguration) throws APIValidationException {
		// This is skipped when the HTTP firewall module is disabled in the boot config or when no
		// request rules are configured.
		if (this.agentBroker.getAgentBootConfig().isHttpFWModuleEnabled() && httpFirewallConfiguration.getHttpRequestRules() != null) {
			HttpAPIRequestValidator httpAPIRequestValidator = new HttpAPIRequestValidator(this.agentBroker, apiTransaction.getCurrentRequest(),
					httpFirewallConfiguration.getHttpRequestRules(), apiTransaction.getHttpAPIAccessTracker());
			httpAPIRequestValidator.validateResponse();
		}
	}

	/**
	 * Validates the request against the app protection configured for the API
	 *
	 * @param apiTransaction -	API transaction which have all API details
	 * @param httpAPIAccessTracker - HttpAPIAccessTracker which is track all data for the particular API
	 * @param definition - Type definition
	 * @throws AppProtectionException AppProtectionException
	 * @throws APIValidationException APIValidationException
	 * @throws APIParseException APIParseException
	 * @throws RuleException RuleException
	 */
	private void validateAppProtection(WAFAPITransaction apiTransaction, HttpAPIAccessTracker httpAPIAccessTracker, TypeDefinition definition) throws AppProtectionException, APIValidationException, APIParseException, RuleException {
		HttpAPIFirewallConfiguration app = apiTransaction.getAPIFirewallConfig();
		// App protection runs only when it is configured, while the portal policies below always
		// run.
		if (app.getAppProtection() != null) {
			AppProtectionValidator appProtectionValidator = new AppProtectionValidator(apiTransaction.getSystemConfiguration(), httpAPIAccessTracker);
			appProtectionValidator.validate(definition);
		}
	}

	/**
	 * Validates the request against the portal app protection policies
	 *
	 * @param systemFirewallConfig - System firewall configuration
	 * @param httpAPIAccessTracker - HttpAPIAccessTracker which is track all data for the particular API
	 * @param definition - Type definition
	 * @throws ProtectionPolicyException ProtectionPolicyException
	 */
	private void validateProtectionPolicies(SystemFirewallConfiguration systemFirewallConfig, HttpAPIAccessTracker httpAPIAccessTracker, TypeDefinition definition) throws ProtectionPolicyException {
		WAFPortalAppProtectionPolicyValidator appProtectionValidator = new WAFPortalAppProtectionPolicyValidator(systemFirewallConfig, httpAPIAccessTracker);
		appProtectionValidator.validate(definition);
	}

	/**
	 * Used to check whether the request is for Agent portal scoped url
	 *
	 * @param api - Http API definition
	 * @return - True if agent url
	 * @throws IOException      IOException
	 */
	public boolean isWAFRequest(HttpAPIDefinition api) throws IOException {
		// Returning true means the response has already been written here.
		if (AppConstant.AGENT_SCOPED_URLS.isAgentUrl(api.getPath())) {
			handleAgentScopedUrl(AppConstant.AGENT_SCOPED_URLS.value(api.getPath()), api);
			return true;
		}

		return false;
	}

	private void handleAgentScopedUrl(AppConstant.AGENT_SCOPED_URLS agenturl, HttpRequestDefinition requestWrapper) throws IOException {

		HttpResponseDefinition response = requestWrapper.getResponse();
		if (agenturl.getUrl().equals("/showcaptcha")) {

			Object result = this.agentBroker.handleWAFScopedUrl(agenturl, requestWrapper.getParameter("digest"));

			// Any result other than an image, including null, gives 400.
			if (result instanceof BufferedImage) {
				BufferedImage captcha = (BufferedImage) result;
				// Time zero formats to a date in the past, so clients treat the image as already
				// expired. Headers are set before the output stream is taken.
				String expireValuesAsDate = DateFormat.IMF_FIX_DATE.format(0L);
				response.setHeader("Expires", expireValuesAsDate);
				response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
				response.setHeader("Pragma", "no-cache");
				response.setContentType("image/jpeg");
				OutputStream out = response.getOutputStream();
				ImageIO.write(captcha, "jpg", out);
				response.setStatus(HttpResponseDefinition.RESPONSE_STATUS.OK.getValue());
			} else {
				response.setStatus(HttpResponseDefinition.RESPONSE_STATUS.BAD_REQUEST.getValue());
			}
		} else {

			// Every other scoped URL passes the controlMessage and service parameters instead of
			// digest.
			Object result = this.agentBroker.handleWAFScopedUrl(agenturl, requestWrapper.getParameter("controlMessage"), requestWrapper.getParameter("service"));
			if (result != null) {
				// The result is written only when the URL declares a response type; otherwise the
				// status is OK with an empty body.
				if (agenturl.getResponseType() != null) {
					response.setContentType(agenturl.getResponseType());
					response.getWriter().println(result);
				}
				response.setStatus(HttpResponseDefinition.RESPONSE_STATUS.OK.getValue());
			} else {
				response.setStatus(HttpResponseDefinition.RESPONSE_STATUS.BAD_REQUEST.getValue());
			}
		}
	}

}
