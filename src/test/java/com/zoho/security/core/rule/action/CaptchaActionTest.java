/*
 * Creates a CAPTCHA action from JSON and runs it on an HTTP request. It checks the plain-text
 * reply carrying a cached captcha digest, the round trip of the provider name through getData, and
 * the failure on a request that is not HTTP.
 */
package com.zoho.security.core.rule.action;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.security.api.captcha.CaptchaProvider;
import com.zoho.security.api.type.HttpAPIDefinition;
import com.zoho.security.api.type.HttpAPIResponse;
import com.zoho.security.core.validator.ValidationResult;
import com.zoho.security.core.validator.error.ValidationException;
import com.zoho.security.core.validator.error.ValidatorErrorCode;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.format.FormatFactory;
import com.zoho.security.util.format.JSONFormat;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CaptchaActionTest {
	@Test
	void answersHttpRequestWithDigest() throws Exception {
		Action action = Action.newInstance(new JSONFormat(new JSONObject("{TYPE:CAPTCHA,NAME:c,CAPTCHA_PROVIDER_NAME:JCAPTCHA}")));
		assertEquals(Action.ACTION_TYPE.CAPTCHA, action.getType());
		HttpAPIDefinition request = new HttpAPIDefinition("GET", "http://localhost/login", Map.of(), "127.0.0.1");
		// doAction answers the request itself: afterwards the request carries a response whose
		// body is the digest of a captcha in the cache.
		action.doAction(request, null, new ValidationResult());
		HttpAPIResponse response = (HttpAPIResponse) request.getResponse();
		assertEquals("text/plain", response.getHeaderValue("content-type"));
		String digest = new String(response.getBody(), StandardCharsets.UTF_8).trim();
		assertNotNull(CaptchaProvider.getCaptchaFromCache(digest));

		// getData writes the provider as its enum name, and a CaptchaAction rebuilt from that data
		// reads the same provider back.
		DataFormat data = action.getData(new FormatFactory());
		assertEquals("JCAPTCHA", data.getString("CAPTCHA_PROVIDER_NAME"));
		assertEquals(CaptchaProvider.CAPTCHA_PROVIDER.JCAPTCHA, new CaptchaAction(data).getCaptchaProviderName());

		// A plain string as the request makes doAction fail with CAPTCHA_ACTION_FAILED, even with
		// null response and result.
		ValidationException e = assertThrows(ValidationException.class, () -> action.doAction("not http", null, null));
		assertEquals(ValidatorErrorCode.CAPTCHA_ACTION_FAILED, e.getErrorCode());
	}
}
