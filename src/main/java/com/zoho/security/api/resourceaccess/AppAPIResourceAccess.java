/*
 * Wraps the outbound HTTP resource reached by one app API access.
 */
package com.zoho.security.api.resourceaccess;

import com.zoho.security.agent.resource.AppHttpAPIResource;

public class AppAPIResourceAccess {
	private final AppHttpAPIResource resource;

	public AppAPIResourceAccess(AppHttpAPIResource resource) {
		this.resource = resource;
	}

	public AppHttpAPIResource getResource() {
		return resource;
	}
}
