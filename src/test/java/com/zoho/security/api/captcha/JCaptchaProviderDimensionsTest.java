/*
 * Checks that a JCAPTCHA image takes its width and height from the first two numbers of the
 * captcha.image.dimensions property: an agent is built over a temp directory, its configuration is
 * reloaded with that property, and a cached captcha is then rendered by its digest.
 */
package com.zoho.security.api.captcha;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.WAFAgentBootConfiguration;
import com.zoho.security.util.format.JSONFormat;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Own JVM: the agent must be configured before any captcha class loads. */
class JCaptchaProviderDimensionsTest {
	@Test
	void usesConfiguredDimensions(@TempDir Path dir) throws Exception {
		AgentBroker broker = new AgentBroker(new WAFAgentBootConfiguration(dir.toString(), true));
		assertTrue(broker.getConfigurationManager().reInitConfiguration(new JSONFormat(new JSONObject(
				"{PORTAL:{CONFIGURATION:[{NAME:'captcha.image.dimensions',VALUE:'220,90,30,40'}]},APP:{}}"))));
		Captcha captcha = CaptchaProvider.generateAndCacheCAPTCHA(CaptchaProvider.CAPTCHA_PROVIDER.JCAPTCHA);
		BufferedImage image = (BufferedImage) captcha.getCaptchaProvider().getCaptchaImage(captcha.getCaptchaDigest());
		// 220 by 90 are the first two of the four configured numbers; JCaptchaProviderTest expects
		// width 200 when nothing is configured.
		assertEquals(220, image.getWidth());
		assertEquals(90, image.getHeight());
	}
}
