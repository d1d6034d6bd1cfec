package com.zoho.security.rasp;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.WAFAPITransaction;
import com.zoho.security.agent.WAFAgentBootConfiguration;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.api.type.HttpAPIDefinition;
import com.zoho.security.util.format.JSONFormat;
import org.json.JSONObject;

import java.nio.file.Path;
import java.util.Map;

public final class RASPTestSupport {

	public static JSONFormat json(String json) {
		return new JSONFormat(new JSONObject(json));
	}

	public static AgentBroker agent(Path dir) throws Exception {
		return new AgentBroker(new WAFAgentBootConfiguration(dir.toString(), false));
	}

	public static WAFContext begin(AgentBroker broker, String method, String url) {
		WAFAPITransaction transaction = new WAFAPITransaction(broker);
		transaction.setCurrentRequest(new HttpAPIDefinition(method, url, Map.of(), "127.0.0.1"));
		// The context opened here stays current until WAFContext.end is called, which
		// HttpRequestAccessTest does after each test.
		return WAFContext.begin(transaction);
	}
}
