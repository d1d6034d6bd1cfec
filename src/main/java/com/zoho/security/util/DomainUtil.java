package com.zoho.security.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DomainUtil {
	/** True when the host resolves to a loopback, site-local, link-local or any-local address. */
	public static boolean isInternal(String host) throws UnknownHostException {
		for (InetAddress address : InetAddress.getAllByName(host)) {
			if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress()) {
				return true;
			}
		}
		return false;
	}
}
