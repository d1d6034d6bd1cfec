/*
 * Returns the auth token of the agent broker's authenticator. It throws
 * SYSTEM_AUTH_KEY_NOT_CONFIGURED when no broker exists yet or the broker has no authenticator,
 * which is always the case for a plain AgentBroker.
 */
package com.adventnet.iam.security;

import com.zoho.security.agent.AgentAuthenticator;
import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.error.WAFAgentException;

public class SecurityUtil {

    /** The system auth token of the running agent's authenticator. */
    public static String sign() throws WAFAgentException {
        AgentAuthenticator authenticator = AgentBroker.isInstanceInitialised() ? AgentBroker.getInstance().getAgentAuthenticator() : null;
        if (authenticator == null) {
            throw new WAFAgentException(WAFAgentException.WAFAgentErrorCode.SYSTEM_AUTH_KEY_NOT_CONFIGURED);
        }
        return authenticator.getAuthToken();
    }
}
