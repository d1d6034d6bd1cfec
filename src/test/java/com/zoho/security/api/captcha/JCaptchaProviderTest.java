/*
 * Generates and caches a JCAPTCHA, fetches its image by digest and checks its answer, with no
 * agent configured first.
 */
package com.zoho.security.api.captcha;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class JCaptchaProviderTest {
	@Test
	void rendersCachedDigestAndVerifies() {
		Captcha captcha = CaptchaProvider.generateAndCacheCAPTCHA(CaptchaProvider.CAPTCHA_PROVIDER.JCAPTCHA);
		CaptchaProvider provider = captcha.getCaptchaProvider();
		assertEquals(CaptchaProvider.CAPTCHA_PROVIDER.JCAPTCHA, provider.getType());
		Object image = provider.getCaptchaImage(captcha.getCaptchaDigest());
		assertEquals(200, ((BufferedImage) image).getWidth());
		assertNull(provider.getCaptchaImage("no-such-digest"));
		assertTrue(provider.verifyCaptcha(captcha, captcha.getCaptchaString()));
		// Verification is expected to be case sensitive, so the generated answer must hold at
		// least one lower-case letter.
		assertFalse(provider.verifyCaptcha(captcha, captcha.getCaptchaString().toUpperCase()));
	}
}
