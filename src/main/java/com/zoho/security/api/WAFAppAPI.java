package com.zoho.security.api;

import com.zoho.security.api.resourceaccess.AppAPIResourceAccess;

import java.util.ArrayList;
import java.util.List;

/** The resources one app API reached while serving a request. */
public class WAFAppAPI {
	private final List<AppAPIResourceAccess> accesses = new ArrayList<>();

	public void addAppAPIResourceAccesss(AppAPIResourceAccess access) {
		accesses.add(access);
	}

	public List<AppAPIResourceAccess> getAppAPIResourceAccesses() {
		return accesses;
	}
}
