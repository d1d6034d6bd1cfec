/*
 * Checks reCAPTCHA token verification over HTTP. The agent's captcha.secret.key comes from
 * RECAPTCHA_SECRET, the captcha is generated without caching, and one fresh token is verified
 * twice.
 */
package com.zoho.security.api.captcha;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.WAFAgentBootConfiguration;
import com.zoho.security.util.format.JSONFormat;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

// Needs the siteverify stand-in (stubs/start.sh) started with the same RECAPTCHA_SECRET.
class ReCaptchaProviderTest {
    @Test
    void tokenIsAcceptedOnceForTheConfiguredSecret() throws Exception {
        String secret = System.getenv().getOrDefault("RECAPTCHA_SECRET", "test-secret");
        AgentBroker broker = new AgentBroker(new WAFAgentBootConfiguration(Files.createTempDirectory("agent").toString(), false));
        // CONFIGURATION is a single object here, not an array as in the other tests, and the
        // reload is still expected to succeed.
        assertTrue(broker.getConfigurationManager().reInitConfiguration(new JSONFormat(new JSONObject()
                .put("PORTAL", new JSONObject().put("CONFIGURATION", new JSONObject().put("NAME", "captcha.secret.key").put("VALUE", secret)))
                .put("APP", new JSONObject()))));
        Captcha captcha = CaptchaProvider.generateCAPTCHA(CaptchaProvider.CAPTCHA_PROVIDER.RECAPTCHA);
        CaptchaProvider provider = captcha.getCaptchaProvider();
        // nanoTime keeps the token unique per run, because the answering service rejects a token
        // it has already accepted.
        String token = "token-" + System.nanoTime();
        assertTrue(provider.verifyCaptcha(captcha, token));
        // The second call with the same token must fail as a duplicate, and a null token must fail
        // as well.
        assertFalse(provider.verifyCaptcha(captcha, token));
        assertFalse(provider.verifyCaptcha(captcha, null));
        // reCAPTCHA draws no image on the server, so no image comes back for the digest.
        assertNull(provider.getCaptchaImage(captcha.getCaptchaDigest()));
    }
}
