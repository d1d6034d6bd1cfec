/*
 * Drives the HTTP interceptor end to end against a portal configuration reloaded before each test.
 * Rules block, record or challenge requests by path, and the agent also serves its own
 * captcha-image and control URLs. Each call runs inside a WAFContext transaction, whose access
 * tracker collects the violations the test then checks. One interceptor, initialised once, is
 * shared by all tests.
 */
package com.zoho.security.agent.http;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.security.agent.WAFAPITransaction;
import com.zoho.security.agent.WAFAgentBootConfiguration;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.api.type.HttpAPIDefinition;
import com.zoho.security.api.type.HttpAPIResponse;
import com.zoho.security.core.validator.error.ValidationException;
import com.zoho.security.core.validator.error.ValidatorErrorCode;
import com.zoho.security.util.format.JSONFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class WAFHttpAPIInterceptorTest {
	@TempDir
	static Path dir;
	static final WAFHttpAPIInterceptor WAF = new WAFHttpAPIInterceptor();
	/**
	 * Template for one rule. The name prefix, path regex and action type fill its three
	 * placeholders, so "block", "secret", "BLOCK" gives blockRule for paths starting /secret.
	 */
	static final String RULE = "{NAME:%sRule,ENABLED:true,LOGICAL_OPERATOR:AND,CONDITION:[{COMPONENT:path,REGEX:'^/%s'}],"
			+ "ACTION:[{TYPE:%s,NAME:a,DESCRIPTION:d,MATCH_CRITERIA:true,CAPTCHA_PROVIDER_NAME:JCAPTCHA}]}";

	@BeforeAll
	static void start() throws Exception {
		// the agent starts before any captcha class loads
		WAF.init(new WAFAgentBootConfiguration(dir.toString(), true));
	}

	@BeforeEach
	void configure() {
		// Three rules are built: /secret blocks, /watch records an event, and /login answers with
		// a captcha.
		String rules = String.format(RULE, "block", "secret", "BLOCK") + "," + String.format(RULE, "event", "watch", "EVENT") + ","
				+ String.format(RULE, "captcha", "login", "CAPTCHA");
		String portal = "{CONFIGURATION:[{NAME:agent.stats.enabled,VALUE:'true'}],API:{BLOCKED_PATH:['^/admin'],BOT:[BadBot],"
				+ "PARAM:[{NAME:id,REGEX:'[0-9]+'}]},APP_PROTECTION:{ALLOWED_METHOD:[GET,POST]},"
				+ "POLICY:[{NAME:deny,BLOCKED_IP:['10.9.9.9']}],HTTP_REQUEST_RULE:[" + rules + "]}";
		// Asserted because a failed reload would leave the earlier configuration in force.
		assertTrue(WAF.getAgentBroker().getConfigurationManager()
				.reInitConfiguration(new JSONFormat(new JSONObject("{PORTAL:" + portal + ",APP:{}}"))));
	}

	@AfterEach
	void end() {
		// Closes any context left open, since refusesEachBranch begins one per case without ending
		// it.
		WAFContext.end();
	}

	static HttpAPIDefinition req(String method, String path, String agent, String ip) {
		// Requests use absolute localhost URLs, carry only a User-Agent header and come from the
		// given client IP.
		return new HttpAPIDefinition(method, "http://localhost" + path, Map.of("User-Agent", agent), ip);
	}

	static List<String> call(HttpAPIDefinition r, boolean after) throws Exception {
		WAFAPITransaction t = new WAFAPITransaction(WAF.getAgentBroker());
		// The context ends in finally, so a thrown validation error does not leave it bound.
		// Violations are read afterwards from the transaction.
		WAFContext.begin(t);
		try {
			WAF.interceptBefore(r);
			if (after) {
				WAF.interceptAfter(r);
			}
		} finally {
			WAFContext.end();
		}
		return t.getHttpAPIAccessTracker().getViolations();
	}

	static String body(HttpAPIDefinition r) {
		// ISO-8859-1 maps each byte to one char, so any body, binary included, converts without
		// loss.
		return new String(((HttpAPIResponse) r.getResponse()).getBody(), StandardCharsets.ISO_8859_1);
	}

	@Test
	void interceptsAndServesAgentUrls() throws Exception {
		// A numeric id on an ordinary path passes with no violations.
		assertEquals(List.of(), call(req("GET", "/api/items?id=12", "Mozilla", "10.0.0.1"), true));
		List<String> tracked = call(req("POST", "/watch/x", "Mozilla", "10.0.0.1"), true);
		// An EVENT rule lets the request through but records the rule's name.
		assertEquals(List.of("eventRule"), tracked);

		HttpAPIDefinition blocked = req("GET", "/secret", "Mozilla", "10.0.0.1");
		ValidationException e = assertThrows(ValidationException.class, () -> call(blocked, true));
		assertEquals(ValidatorErrorCode.REQUEST_BLOCKED, e.getErrorCode());

		HttpAPIDefinition login = req("GET", "/login", "Mozilla", "10.0.0.1");
		// The captcha rule answers with a body holding the captcha digest, 128 characters long.
		call(login, true);
		String digest = body(login).trim();
		assertEquals(128, digest.length());

		// Passing that digest to the agent's captcha URL makes isWAFRequest handle the request and
		// set the response.
		HttpAPIDefinition image = req("GET", "/showcaptcha?digest=" + digest, "Mozilla", "10.0.0.1");
		assertTrue(WAF.isWAFRequest(image));
		HttpAPIResponse res = (HttpAPIResponse) image.getResponse();
		assertEquals(200, res.getStatus());
		// The image is served as JPEG with caching disabled and an Expires date at the epoch.
		assertEquals("image/jpeg", res.getHeaderValue("Content-Type"));
		assertEquals("no-store, no-cache, must-revalidate", res.getHeaderValue("Cache-Control"));
		assertEquals("no-cache", res.getHeaderValue("Pragma"));
		assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", res.getHeaderValue("Expires"));
		// JPEG data begins with the byte 0xFF.
		assertEquals((byte) 0xFF, res.getBody()[0]);

		// An unknown digest still counts as an agent request but gets 400.
		HttpAPIDefinition unknown = req("GET", "/showcaptcha?digest=00", "Mozilla", "10.0.0.1");
		assertTrue(WAF.isWAFRequest(unknown));
		assertEquals(400, unknown.getResponse().getStatus());

		// The control URL reloads the configuration, and its reply body mentions the service
		// value.
		HttpAPIDefinition control = req("GET", "/wafagentcontrol?controlMessage=RELOAD_CONFIGURATION&service=x", "M", "10.0.0.1");
		assertTrue(WAF.isWAFRequest(control));
		assertEquals(200, control.getResponse().getStatus());
		assertTrue(body(control).contains("x"));
		// Other paths are not agent requests.
		assertFalse(WAF.isWAFRequest(req("GET", "/api", "M", "10.0.0.1")));
	}

	@Test
	void refusesEachBranch() {
		// Each case trips one refusal: blocked path, bot user agent, non-numeric id, disallowed
		// method, blocked IP.
		Object[][] cases = { { req("GET", "/admin/x", "M", "1.1.1.1"), ValidatorErrorCode.PATH_BLOCKED },
				{ req("GET", "/a", "BadBot/1", "1.1.1.1"), ValidatorErrorCode.BOT_BLOCKED },
				{ req("GET", "/a?id=1x", "M", "1.1.1.1"), ValidatorErrorCode.INVALID_PARAM },
				{ req("DELETE", "/a", "M", "1.1.1.1"), ValidatorErrorCode.METHOD_NOT_ALLOWED },
				{ req("GET", "/a", "M", "10.9.9.9"), ValidatorErrorCode.IP_BLOCKED } };
		for (Object[] c : cases) {
			WAFAPITransaction t = new WAFAPITransaction(WAF.getAgentBroker());
			WAFContext.begin(t);
			ValidationException e = assertThrows(ValidationException.class, () -> WAF.interceptBefore((HttpAPIDefinition) c[0]));
			assertEquals(c[1], e.getErrorCode());
			// The first recorded violation starts with the error code's name.
			assertTrue(t.getHttpAPIAccessTracker().getViolations().get(0).startsWith(c[1].toString()));
		}
	}
}
