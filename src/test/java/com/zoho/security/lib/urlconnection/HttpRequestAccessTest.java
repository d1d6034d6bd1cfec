/*
 * Runs the SSRF checks of HttpRequestAccess on real and fake HttpURLConnections while a WAF
 * context is open for a request whose query holds a local URL. A local HTTP server answers each
 * call with the status code named in its path and a Location header pointing to localhost. The
 * tests cover an internal host taken from user input, a malicious domain, a URL rule, token
 * exposure and redirects, each checked through the latest attack in the context.
 */
package com.zoho.security.lib.urlconnection;

import static com.zoho.security.rasp.RASPTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.core.attack.Attack;
import com.zoho.security.lib.error.CallException;
import com.zoho.security.rasp.error.RASPProtectionErrorCode;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import java.net.*;
import java.nio.file.Path;

class HttpRequestAccessTest {

	@TempDir
	Path dir;
	HttpServer server;
	WAFContext context;

	@BeforeEach
	void start() throws Exception {
		// Port 0 picks a free port. The handler answers with the status named by the path, so /302
		// gives 302, and always adds a Location to localhost/internal/admin. A path that is not a
		// number, such as /status, would make it throw, and the only such call is blocked before
		// it connects.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Location", "http://localhost/internal/admin");
			exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), -1);
			exchange.close();
		});
		server.start();
		AgentBroker broker = agent(dir);
		// Turns on tip.agent.enable and lists malicious.example under tip.malicious.domains. It
		// adds two SSRF policies that both block: one with built-in detections and internal token
		// protection, and one URL rule named admin that matches /admin.
		assertTrue(broker.getConfigurationManager().reInitConfiguration(json("{PORTAL:{CONFIGURATION:["
				+ "{NAME:'tip.agent.enable',VALUE:'true'},{NAME:'tip.malicious.domains',VALUE:'malicious.example'}]},"
				+ "APP:{RASP:{SSRF:[{NAME:builtin,USE_BUILTIN_DETECTIONS:true,INTERNAL_TOKEN_PROTECTION:true,ACTION:{TYPE:BLOCK}},"
				+ "{NAME:rules,URL_RULES:[{NAME:admin,REGEX:'/admin'}],ACTION:{TYPE:BLOCK}}]}}}")));
		// The target URL appears in the incoming request's query, so the call to it counts as
		// coming from user input.
		context = begin(broker, "GET", "http://localhost/fetch?url=http://localhost:" + port() + "/status");
	}

	@AfterEach
	void stop() {
		// Ends the context opened in start before the server stops, so the next test opens a fresh
		// one.
		WAFContext.end();
		server.stop(0);
	}

	int port() {
		return server.getAddress().getPort();
	}

	static HttpRequestAccess access(HttpURLConnection c) throws Exception {
		return new HttpRequestAccess(new HttpURLConnectionRequest(c));
	}

	static HttpURLConnection open(String url) throws Exception {
		return (HttpURLConnection) new URL(url).openConnection();
	}

	/**
	 * Runs before or after on the access and expects SSRF_ATTACK_BLOCKED. The newest attack in the
	 * context must then be blocked and carry the given name.
	 */
	void assertBlocked(HttpRequestAccess access, boolean before, String attackName) {
		CallException e = assertThrows(CallException.class, before ? access::before : access::after);
		assertEquals(RASPProtectionErrorCode.SSRF_ATTACK_BLOCKED, e.getErrorCode());
		Attack attack = context.getAttacks().get(context.getAttacks().size() - 1);
		assertTrue(attack.isBlocked() && attack.getAttackName().equals(attackName), attack.getAttackName());
	}

	@Test
	void blocksInternalHostFromUserInputAndRecordsAccess() throws Exception {
		// Even when it is blocked, the call is recorded as a resource access of the current API in
		// the form method host:port/path.
		assertBlocked(access(open("http://localhost:" + port() + "/status")), true, "Internal Host Accessed");
		assertEquals("GET localhost:" + port() + "/status",
				WAFContext.getAPITransaction().getAppAPI().getAppAPIResourceAccesses().get(0).getResource().toString());
	}

	@Test
	void blocksMaliciousDomainUrlRuleTokenAndRedirect() throws Exception {
		assertBlocked(access(open("http://malicious.example/")), true, "Malicious Domain Accessed");
		// partner.example is neither internal nor listed as malicious, so only the admin URL rule
		// can block this call.
		assertBlocked(access(open("http://partner.example/admin")), true, "SSRF Attack Rule Match RuleName: admin");
		// JDK connections hide Authorization; this one never connects
		HttpURLConnection tokenCall = new HttpURLConnection(new URL("http://partner.example/api")) {
			public void connect() { throw new IllegalStateException("must not connect"); }
			public void disconnect() {}
			public boolean usingProxy() { return false; }
		};
		// A SystemAuth Authorization header bound for an external host must be stopped by before,
		// because connect here throws.
		tokenCall.setRequestProperty("Authorization", "SystemAuth token");
		assertBlocked(access(tokenCall), true, "SSRF attack: Internal Token Exposed To External Host. Token Type: SystemAuth");
		for (int status : new int[] { 302, 308 }) {
			HttpURLConnection redirect = open("http://127.0.0.1:" + port() + "/" + status);
			// Redirects are not followed, so the 3xx response and its Location header reach the
			// after check.
			redirect.setInstanceFollowRedirects(false);
			HttpRequestAccess access = access(redirect);
			access.before();
			assertEquals(status, redirect.getResponseCode());
			assertBlocked(access, false, "Internal Host Accessed via Redirection");
		}
	}
}
