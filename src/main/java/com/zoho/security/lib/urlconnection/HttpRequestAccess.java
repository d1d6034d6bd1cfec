/*
 * Wraps an outgoing HTTP request definition as a resource access. The constructor passes the
 * definition and a validator factory to the base class, and the factory builds an SSRF policy
 * validator from the RASP configuration. The tracking hook records the request's host, port, URI
 * and method against an application API.
 */
package com.zoho.security.lib.urlconnection;

import com.zoho.security.agent.WAFContext;
import com.zoho.security.agent.resource.AppHttpAPIResource;
import com.zoho.security.api.WAFAppAPI;
import com.zoho.security.api.resourceaccess.AppAPIResourceAccess;
import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.lib.ResourceAccess;
import com.zoho.security.lib.error.CallException;
import com.zoho.security.rasp.RASPConfiguration;
import com.zoho.security.rasp.ssrf.SSRFPolicy;
import com.zoho.security.rasp.ssrf.SSRFPolicyValidator;

import java.util.Collection;
import java.util.logging.Logger;

public class HttpRequestAccess extends ResourceAccess<HttpRequestDefinition>
{
	public static final Logger	LOGGER		= Logger.getLogger(HttpRequestAccess.class.getName());
	/**
	 * The same definition given to the base constructor, kept here so the tracking hook can read
	 * its address fields.
	 */
	private HttpRequestDefinition requestDefinition;

	public HttpRequestAccess(HttpRequestDefinition requestDefinition) throws CallException
	{
		// The validator factory is passed as a method reference, so no validator is built in this
		// constructor.
		super(requestDefinition,HttpRequestAccess::getRASPPolicyValidator);
		this.requestDefinition = requestDefinition;
	}
	
	public void after(HttpURLConnectionResponse httpResponse)
	{	
	}
	
	@Override
	protected void trackAPIResourceAccess(WAFAppAPI appAPI)
	{
		AppHttpAPIResource appAPIResource = new AppHttpAPIResource(this.requestDefinition.getServerName(), this.requestDefinition.getServerPort(), this.requestDefinition.getURI(), this.requestDefinition.getMethod()); 
		AppAPIResourceAccess appAPIResourceAccess = new AppAPIResourceAccess(appAPIResource);
		appAPI.addAppAPIResourceAccesss(appAPIResourceAccess);
	}

	private static SSRFPolicyValidator getRASPPolicyValidator(RASPConfiguration raspConfiguration,HttpRequestDefinition httpRequest,WAFContext wafContext)
	{
		Collection<SSRFPolicy>	ssrfPolicies	= raspConfiguration.getSsrfPolicies();
		// A null policy collection makes the factory return null, so no validator is created. An
		// empty collection still yields a validator.
		if(ssrfPolicies != null)
		{
			return new SSRFPolicyValidator(wafContext, ssrfPolicies,httpRequest);
		}
		return null;
	}
}
