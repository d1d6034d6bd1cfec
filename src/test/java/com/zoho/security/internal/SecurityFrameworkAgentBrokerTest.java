/*
 * Starts agent brokers in the same JVM over a temp directory. The first test boots the
 * security-framework broker with an RSA key and filter properties, then checks build
 * configuration, signing and the merge of reloaded anti-malware and proxy settings. The second
 * test uses a plain broker and checks that bad reload data leaves the current configuration in
 * place. It also checks a control-URL reload and signing errors when there is no key or the key is
 * bad. SecurityUtil.sign reads the key from whichever broker AgentBroker.getInstance currently
 * returns, so the order in which brokers are created matters.
 */
package com.zoho.security.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityFrameworkBootConfiguration;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.IntraDCSystemAuthenticator;
import com.zoho.security.agent.WAFAgentBootConfiguration;
import com.zoho.security.agent.amw.config.ZohoAMWConfiguration;
import com.zoho.security.agent.config.WAFConfiguration;
import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.agent.error.WAFAgentException.WAFAgentErrorCode;
import com.zoho.security.amw.AntiMalwareClientProvider;
import com.zoho.security.util.constant.AppConstant.AGENT_SCOPED_URLS;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.format.JSONFormat;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityFrameworkAgentBrokerTest {
    /**
     * JUnit gives each test a fresh directory, which becomes the first argument of each boot
     * configuration.
     */
    @TempDir
    Path db;

    /**
     * Builds a full reload document with PORTAL.CONFIGURATION entries from name/value pairs and an
     * empty APP. For example, full("a","1") gives
     * {PORTAL:{CONFIGURATION:[{NAME:a,VALUE:1}]},APP:{}}. An odd argument count reads past the
     * array end and throws.
     */
    private static DataFormat full(String... nameValues) {
        JSONArray conf = new JSONArray();
        for (int i = 0; i < nameValues.length; i += 2) {
            conf.put(new JSONObject().put("NAME", nameValues[i]).put("VALUE", nameValues[i + 1]));
        }
        return new JSONFormat(new JSONObject().put("PORTAL", new JSONObject().put("CONFIGURATION", conf)).put("APP", new JSONObject()));
    }

    /**
     * Checks a SHA256withRSA signature over the UTF-8 bytes of data with the pair's public key.
     */
    private static boolean verifies(KeyPair keys, String data, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(data.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(signature);
    }

    @Test
    void startsLoadsSignsAndMergesConfiguration() throws Exception {
        // A fresh 2048-bit RSA pair. The private key goes in as Base64 of its encoded form, which
        // is PKCS#8 for JDK RSA keys.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String key = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        // Startup filter properties: av.* sets the anti-malware server and timeouts, and proxy.*
        // the HTTP proxy. The later assertions read these back.
        Properties props = new Properties();
        props.setProperty("av.server", "localhost:3310");
        props.setProperty("av.read.timeout", "1234");
        props.setProperty("av.connection.timeout", "567");
        props.setProperty("proxy.enabled", "true");
        props.setProperty("proxy.host", "127.0.0.1");
        props.setProperty("proxy.port", "3128");
        SecurityFrameworkAgentBroker broker = new SecurityFrameworkAgentBroker(
                new SecurityFrameworkBootConfiguration(db.toString(), true, "testapp", "SHA256withRSA", key, true), new SecurityFilterProperties(props), "/ctx");
        // Constructing the broker makes it the process-wide instance, which is what
        // SecurityUtil.sign uses below.
        assertSame(broker, AgentBroker.getInstance());
        assertEquals("1234", broker.getProperty("av.read.timeout"));

        SecurityFrameworkBuildConfigStore store = new SecurityFrameworkBuildConfigStore(broker);
        // The first portal property from the build configuration is event.queue.transfer.apis. The
        // app data must hold JAVA_INSTRUMENTATION and RASP, and SSRF policies must be present in
        // the broker's RASP configuration.
        DataFormat property = (DataFormat) ((List<?>) store.getPortalData().get("CONFIGURATION")).get(0);
        assertEquals("event.queue.transfer.apis", property.getString("NAME"));
        DataFormat app = store.getAppData();
        assertNotNull(app.get("JAVA_INSTRUMENTATION"));
        assertNotNull(app.get("RASP"));
        assertNotNull(broker.getSystemFWConfig().getRASPConfiguration().getSsrfPolicies());

        // sign returns a JWT of three Base64url parts. The payload's iss is the app name, and the
        // third part verifies over header.payload with the public key.
        String[] jwt = SecurityUtil.sign().split("\\.");
        assertEquals("testapp", new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8)).getString("iss"));
        assertTrue(verifies(keys, jwt[0] + "." + jwt[1], Base64.getUrlDecoder().decode(jwt[2])));
        // This authenticator gives a plain token that starts with the app name and a colon. The
        // part after the last colon is a standard Base64 signature over everything before that
        // colon.
        String plain = new IntraDCSystemAuthenticator("testapp", "SHA256withRSA", key, false).getAuthToken();
        int cut = plain.lastIndexOf(':');
        assertTrue(plain.startsWith("testapp:") && verifies(keys, plain.substring(0, cut), Base64.getDecoder().decode(plain.substring(cut + 1))));

        SecurityFrameworkConfigurationManager manager = (SecurityFrameworkConfigurationManager) broker.getConfigurationManager();
        assertTrue(manager.reInitConfiguration(full("av.server", "127.0.0.1:1344")));
        AntiMalwareClientProvider client = broker.getSystemFWConfig().getZohoAMWConfiguration().getAMWClient();
        ZohoAMWConfiguration remote = client.getConfiguration().getZohoAMWConfiguration();
        assertEquals("127.0.0.1", remote.getHost());
        assertEquals(1344, remote.getPort());
        assertEquals(1234, remote.getReadTimeOut());
        assertEquals(567, remote.getConnectionTimeOut());
        // The client and the filter properties must share the very same remote configuration
        // object, not two equal copies.
        assertSame(client.getConfiguration(), manager.getSecFilterProperties().getAVRemoteConfig());
        InetSocketAddress proxy = (InetSocketAddress) broker.getSystemFWConfig().getHttpProxy().get(0).address();
        assertEquals("127.0.0.1:3128", proxy.getHostString() + ":" + proxy.getPort());

        // A reload without av.server clears the remote anti-malware configuration, so a setting
        // dropped from the document does not carry over.
        assertTrue(manager.reInitConfiguration(full()));
        assertNull(manager.getSecFilterProperties().getAVRemoteConfig());
    }

    @Test
    void badDataKeepsConfigurationAndSigningNeedsAKey() throws Exception {
        // A plain broker with no signing key is kept for comparison: failed reloads must leave
        // this exact configuration object current.
        AgentBroker broker = new AgentBroker(new WAFAgentBootConfiguration(db.toString(), false));
        WAFConfiguration before = broker.getConfigurationManager().getCurrentConfiguration();
        // An unbalanced '(' in API.BLOCKED_PATH and a PORTAL given as a string are both rejected.
        // reInitConfiguration reports false instead of throwing.
        JSONObject badRegex = new JSONObject().put("API", new JSONObject().put("BLOCKED_PATH", new JSONArray().put("(")));
        assertFalse(broker.getConfigurationManager().reInitConfiguration(new JSONFormat(new JSONObject().put("PORTAL", badRegex))));
        assertFalse(broker.getConfigurationManager().reInitConfiguration(new JSONFormat(new JSONObject().put("PORTAL", "text"))));
        assertSame(before, broker.getConfigurationManager().getCurrentConfiguration());
        // AGENT_CONTROL with RELOAD_CONFIGURATION installs a new configuration object, and its
        // reply contains the third argument, svc. Any other command gives null.
        assertTrue(broker.handleWAFScopedUrl(AGENT_SCOPED_URLS.AGENT_CONTROL, "RELOAD_CONFIGURATION", "svc").toString().contains("svc"));
        assertNotSame(before, broker.getConfigurationManager().getCurrentConfiguration());
        assertNull(broker.handleWAFScopedUrl(AGENT_SCOPED_URLS.AGENT_CONTROL, "OTHER", "svc"));

        // With no key on the current broker, signing fails with SYSTEM_AUTH_KEY_NOT_CONFIGURED. A
        // Base64 value that does not load as a private key fails at construction with
        // SYSTEM_AUTH_KEY_INITIALIZATION_FAILED.
        WAFAgentException noKey = assertThrows(WAFAgentException.class, SecurityUtil::sign);
        assertEquals(WAFAgentErrorCode.SYSTEM_AUTH_KEY_NOT_CONFIGURED, noKey.getErrorCode());
        WAFAgentException badKey = assertThrows(WAFAgentException.class, () -> new IntraDCSystemAuthenticator("a", "SHA256withRSA", "bm90LWEta2V5", false));
        assertEquals(WAFAgentErrorCode.SYSTEM_AUTH_KEY_INITIALIZATION_FAILED, badKey.getErrorCode());
    }
}
