/*
 * Checks one outgoing HTTP request against each SSRF policy, before the call, after it, and when
 * it fails. Before the call it can flag a user-supplied internal host, a host the
 * threat-intelligence agent marks as a malicious domain, any URL rule match, and internal tokens
 * sent to an external host. After the call it flags a redirect whose absolute Location resolves to
 * an internal host. On an unknown-host error it records a low-severity attack. Every finding is
 * passed to base-class actions, and lookup failures are logged rather than blocking.
 */
package com.zoho.security.rasp.ssrf;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.core.attack.Attack;
import com.zoho.security.core.attack.AttackMeta;
import com.zoho.security.core.event.WAFOrgEvent;
import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.core.type.def.HttpResponseDefinition;
import com.zoho.security.rasp.RASPRule;
import com.zoho.security.rasp.RASPValidator;
import com.zoho.security.rasp.error.RASPException;
import com.zoho.security.rasp.error.RASPProtectionErrorCode;
import com.zoho.security.tip.IndicatorCategory;
import com.zoho.security.tip.Indicators;
import com.zoho.security.tip.TIPAgent;
import com.zoho.security.tip.TIPAgentException;
import com.zoho.security.util.DomainUtil;
import com.zoho.security.util.WAFCommonUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SSRFPolicyValidator extends RASPValidator<SSRFPolicy>{
	
	private static final Logger LOGGER = Logger.getLogger(SSRFPolicyValidator.class.getName());
	
	/**
	 * Request under check, set once in the constructor; its server name, URL and response feed
	 * every evaluation hook.
	 */
	private HttpRequestDefinition httpRequest;
	
	/**
	 * @param context The waf context
	 * @param ssrfPolicies RASP SSRF policies to execute
	 * @param httpRequest the http request object
	 */
	public SSRFPolicyValidator(WAFContext context, Collection<SSRFPolicy> ssrfPolicies, HttpRequestDefinition httpRequest) {
		super(context, ssrfPolicies);
		this.httpRequest = httpRequest;
	}

	@Override
	protected RASPProtectionErrorCode getBlockErrorCode() {
		return RASPProtectionErrorCode.SSRF_ATTACK_BLOCKED;
	}

	@Override
	protected void evaluatePolicyBeforeExecution(SSRFPolicy ssrfPolicy) throws RASPException{
		
		/**
		 * Validate the hostname / URL based on built in patterns
		 */
		String hostName = this.httpRequest.getServerName();
		// Boxed and left null until built-in detection computes it, so the token step reuses the
		// result and looks the host up again only when built-in detection was off or the lookup
		// threw before assigning.
		Boolean isInternalHost = null;
		if(ssrfPolicy.isUseBuiltInDetectionsEnabled()){
			try {
				
				isInternalHost = DomainUtil.isInternal(hostName);
				if(isInternalHost){
					
					// Reaching an internal host is reported only when the host name is judged
					// user-provided, so internal destinations the application picks itself pass.
					if(RASPUtil.isUserProvidedValue(hostName)){
						newSSRFAttack(ssrfPolicy, "Internal Host Accessed", hostName);
					}
				}
				else if (AgentBroker.getInstance().getTIPConfiguration().isTIPAgentEnable() && TIPAgent.isIndicatorPresentForCategory(hostName, IndicatorCategory.MALICIOUS, Indicators.DOMAIN)){
					
					newSSRFAttack(ssrfPolicy, "Malicious Domain Accessed", hostName);
				}
			}
			catch(TIPAgentException | WAFAgentException | UnknownHostException e) {
				
				// Failed lookups are only logged; the URL rules and token checks below still run
				// for this policy.
				LOGGER.log(Level.SEVERE, "Exception: {0} occurred while validating the SSRF policy, SSRF Policy Name: {1}", new Object[] {e, ssrfPolicy.getName()});
			}
		}
		
		/**
		 * Evaluate the configured url rules
		 */
		if(WAFCommonUtil.isValid(ssrfPolicy.getUrlRules())) {
			
			for(RASPRule rule : ssrfPolicy.getUrlRules()) {
				
				// Each rule is matched against the full request URL, and every matching rule
				// raises its own attack with that URL as payload.
				boolean isMatched = evaluateRule(rule, this.httpRequest.getURL());
				if(isMatched) {
					
					newSSRFAttack(ssrfPolicy, "SSRF Attack Rule Match RuleName: " + rule.name, this.httpRequest.getURL());
				}
			}
		}

		/**
		 * Validate the internal token exposure to external hosts
		 */
		if(ssrfPolicy.isInternalTokenProtectionEnabled()){
			
			try {
				
				// When the built-in block threw a TIP or agent error, the host was already
				// classified, so no second lookup happens here.
				if(isInternalHost == null) {
				
					isInternalHost = DomainUtil.isInternal(hostName);
				}
				
				// Token exposure matters only when the destination is external, so internal hosts
				// skip every checker.
				if (!isInternalHost) {
					
					Collection<InternalTokenExposureChecker> internalTokenExpsoureCheckers = InternalTokenExposureCheckerRegistry.getAllCheckers();
					if(WAFCommonUtil.isValid(internalTokenExpsoureCheckers)) {
						
						for(InternalTokenExposureChecker internalTokenExpsoureChecker : internalTokenExpsoureCheckers) {
							
							// Each checker that reports exposure raises a separate attack naming
							// its token type, with the host name as payload.
							if(internalTokenExpsoureChecker.isInternalTokenExposed(this.httpRequest)){
								newSSRFAttack(ssrfPolicy, "SSRF attack: Internal Token Exposed To External Host. Token Type: " + internalTokenExpsoureChecker.getTokenType(), hostName);
							}		
						}
					}
				}
			}
			catch(UnknownHostException e) {

				LOGGER.log(Level.SEVERE, "Exception: {0} occurred while validating the SSRF policy internal token protection, SSRF Policy Name: {1}", new Object[] {e, ssrfPolicy.getName()});
			}
		}
	}

	@Override
	protected void evaluatePolicyAfterExecution(SSRFPolicy policy) throws RASPException{

		/**
		 * Validate the response from URL connection based on redirection URL validation
		 */
		if(policy.isUseBuiltInDetectionsEnabled() && this.httpRequest.getResponse() != null) {
			
			HttpResponseDefinition httpResponseDefinition = this.httpRequest.getResponse();
			
			int responseStatusCode = httpResponseDefinition.getStatus();
			// Only 300–303, 305, 307 and 308 go on to the Location check; 304 (Not Modified) and 306
			// (unused) carry no redirect target.
			if(responseStatusCode < 300 || responseStatusCode > 308 || responseStatusCode == 306 || responseStatusCode == 304) {

				return;
			}
			
			// Only an absolute Location is examined below; a missing header ends the check with no
			// finding.
			String locationHeaderValue = httpResponseDefinition.getHeaderValue("location");
			if(locationHeaderValue != null) {
				
				try {
					
					if(locationHeaderValue.startsWith("http")){
						
						URL url = new URL(locationHeaderValue);
						if(DomainUtil.isInternal(url.getHost())){
							
							newSSRFAttack(policy, "Internal Host Accessed via Redirection", url.getHost());
						}
					}
				}
				catch(MalformedURLException | UnknownHostException e) {
					
					// The masked header value is logged and no attack is raised for an unparsable
					// or unresolvable redirect.
					LOGGER.log(Level.SEVERE, "Exception occured while validating the redirection url in http response, Location header value : {0}", WAFCommonUtil.getMaskedUrl(locationHeaderValue));
				}
			}
		}
	}

	@Override
	protected void evaluatePolicyOnError(SSRFPolicy policy, Throwable t){
		
		// Only an unresolved host counts, and only with built-in detections on; every other
		// execution error is ignored here.
		if(policy.isUseBuiltInDetectionsEnabled() && t instanceof UnknownHostException) {
			
			// Raised at LOW severity with no payload, unlike the HIGH-severity findings built by
			// newSSRFAttack.
			Attack attack = new Attack("Unknown Host Exception: "+t.getMessage(), AttackMeta.SERVER_SIDE_REQUEST_FORGERY, WAFOrgEvent.SEVERITY_TYPE.LOW);
			doActionOnAttackOnExecutionError(policy, t, attack);
		}
	}

	/**
	 * Checks the requestComponent contains the hostname.
	 * @param requestComponent The request component
	 * @param hostName The host name
	 * @return true if the request component value contains the host name
	 */
	private boolean isRequestComponentContainsHostName(Map<String, String[]> requestComponent, String hostName) {
		
		/**
		 * Validate the request component for user provided input
		 */
		for(Map.Entry<String, String[]> entry : requestComponent.entrySet()) {
			
			for(String value : entry.getValue()){
				
				if(value != null && hostName != null && !hostName.trim().equals("") && value.contains(hostName)) {
					
					return true;
				}
			}
		}
		
		return false;
	}

	
	/**
	 * Every before-execution finding goes through here at HIGH severity; if the base action throws
	 * RASPException, the remaining checks for this policy are skipped.
	 */
	private void newSSRFAttack(SSRFPolicy ssfrPolicy, String attackName, String attackPayload) throws RASPException{
		
		Attack attack = new Attack(attackName, AttackMeta.SERVER_SIDE_REQUEST_FORGERY, WAFOrgEvent.SEVERITY_TYPE.HIGH, attackPayload);
		doActionOnAttackBeforeExecution(ssfrPolicy, attack);
	}
}
