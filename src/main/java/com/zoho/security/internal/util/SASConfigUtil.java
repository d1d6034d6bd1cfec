/*
 * Looks up a string setting, preferring the agent's value over the JVM system property.
 */
package com.zoho.security.internal.util;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.error.WAFAgentException;

public class SASConfigUtil {

    /** The running agent's property, else the system property. */
    public static String getString(String key) {
        try {
            // The agent is asked only once it is initialised. An uninitialised agent, a null agent
            // value or a WAFAgentException all fall back to System.getProperty with the same key.
            String value = AgentBroker.isInstanceInitialised() ? AgentBroker.getInstance().getProperty(key) : null;
            return value != null ? value : System.getProperty(key);
        } catch (WAFAgentException e) {
            return System.getProperty(key);
        }
    }
}
