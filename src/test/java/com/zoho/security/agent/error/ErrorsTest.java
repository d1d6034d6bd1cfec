/*
 * Pins the status codes, messages and causes carried by the agent's exception hierarchy and
 * validation errors. The message text comes from the error code and may differ from the constant's
 * name, which is what getLocalizedMessage returns.
 */
package com.zoho.security.agent.error;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.zoho.security.agent.config.error.*;
import com.zoho.security.core.validator.error.*;
import com.zoho.security.lib.error.CallException;

class ErrorsTest {
	@Test
	void agentErrorsCarryCodesStatusAndMessages() {
		WAFAgentException e = new WAFAgentException(WAFAgentException.WAFAgentErrorCode.INVALID_HEARTBEAT_DISABLE_TIME);
		assertEquals(400, e.getErrorCode().getStatusCode());
		assertEquals("RECEIVED_INVALID_DISABLE_TIME", e.getMessage());
		assertEquals("INVALID_HEARTBEAT_DISABLE_TIME", e.getErrorCode().getLocalizedMessage());
		Exception cause = new Exception();
		// A configuration exception is usable as an agent exception and keeps the given cause.
		WAFAgentException c = new WAFConfigurationException(WAFConfigurationException.WAFConfigurationErrorCode.JAVA_INSTRUMENTATION_INITIALIZATION_FAILED, cause);
		assertEquals("JAVA_INSTRUMENTATION_FAILED", c.getMessage());
		assertSame(cause, c.getCause());
		// A remote configuration exception is in turn a configuration exception. Its message
		// differs from its constant name (WRITE in the name, STORE in the text).
		WAFConfigurationException r = new WAFRemoteConfigurationException(WAFRemoteConfigurationException.WAFRemoteConfiguartionErrorCode.PORTAL_CONFIG_PROPERTY_AGENT_DB_WRITE_FAILED);
		assertEquals("PORTAL_CONFIG_PROPERTY_AGENT_DB_STORE_FAILED", r.getMessage());
		// An explicit message overrides the code's message.
		assertEquals("detail", new WAFAgentException(e.getErrorCode(), "detail", cause).getMessage());
		// The helper puts a fixed prefix before the given detail.
		assertEquals("INVALID ZSEC CONFIGURATION. bad regex", WAFConfigurationException.getConfigUpdateFailedMessage("bad regex"));
	}

	@Test
	void validationAndCallErrors() {
		assertEquals(403, ValidatorErrorCode.IP_BLOCKED.getStatusCode());
		assertEquals(400, ValidatorErrorCode.INVALID_PARAM.getStatusCode());
		Exception cause = new Exception();
		ValidationException v = new ValidationException(ValidatorErrorCode.CAPTCHA_ACTION_FAILED);
		// setCause returns the exception itself, so calls can chain.
		assertSame(cause, v.setCause(cause).getCause());
		// CallException takes over the wrapped validation exception's error code and keeps that
		// exception as its cause.
		CallException call = new CallException(v);
		assertSame(ValidatorErrorCode.CAPTCHA_ACTION_FAILED, call.getErrorCode());
		assertSame(v, call.getCause());
	}
}
