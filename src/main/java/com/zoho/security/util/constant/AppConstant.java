/*
 * Lists the request paths the agent answers itself, each with the content type of its reply, and
 * maps an incoming path back to its entry.
 */
package com.zoho.security.util.constant;

public class AppConstant {
	/** URLs that the agent itself answers. */
	public enum AGENT_SCOPED_URLS {
		/**
		 * SHOWCAPTCHA carries no fixed response type, so getResponseType returns null for it.
		 */
		SHOWCAPTCHA("/showcaptcha", null), AGENT_CONTROL("/wafagentcontrol", "text/plain");

		private final String url;
		private final String responseType;

		AGENT_SCOPED_URLS(String url, String responseType) {
			this.url = url;
			this.responseType = responseType;
		}

		public String getUrl() {
			return url;
		}

		public String getResponseType() {
			return responseType;
		}

		/**
		 * True exactly when value finds an entry for the path.
		 */
		public static boolean isAgentUrl(String path) {
			return value(path) != null;
		}

		public static AGENT_SCOPED_URLS value(String path) {
			for (AGENT_SCOPED_URLS u : values()) {
				// The match is exact and case-sensitive. A path with a query string or trailing
				// slash does not match, and a null path never matches.
				if (u.url.equals(path)) {
					return u;
				}
			}
			return null;
		}
	}
}
