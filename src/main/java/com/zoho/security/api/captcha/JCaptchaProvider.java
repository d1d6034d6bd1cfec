/*
 * Renders captcha answers held in the local cache as distorted images with the JCaptcha gimpy
 * engine and checks answers by exact string comparison. Image dimensions come from the firewall
 * configuration, read once at class load; without them the default engine is used.
 */
package com.zoho.security.api.captcha;

import com.octo.captcha.engine.image.gimpy.DefaultGimpyEngine;
import com.octo.captcha.image.gimpy.GimpyFactory;
import com.zoho.security.agent.AgentBroker;

public class JCaptchaProvider extends CaptchaProvider {
    /**
     * Four integers parsed from configuration, or null when none were configured, which selects
     * the default engine.
     */
    private static int[] captchaImageDimensions;

    static {
        if(AgentBroker.isInstanceInitialised()){
            String captchaImageDimensions =  getAgentBroker().getAPIFirewallConfig().getCaptchaImageDimensions();
            setCaptchaImageDimensions(captchaImageDimensions);
        }
    }

    @Override
    public Object getCaptchaImage(String digest) {

        GimpyFactory gimpyFactory;
        if (captchaImageDimensions != null) {
            CustomCaptchaEngine customCaptchaEngine = new CustomCaptchaEngine(captchaImageDimensions);
            gimpyFactory = (GimpyFactory) customCaptchaEngine.getImageCaptchaFactory();
        } else {
            DefaultGimpyEngine defaultGimpyEngine = new DefaultGimpyEngine();
            gimpyFactory = (GimpyFactory) defaultGimpyEngine.getImageCaptchaFactory();
        }

        // Only the local cache is searched, so a captcha stored in Redis gives null here, as does
        // an expired digest.
        Captcha captcha = getCaptchaFromCache(digest);

        if (captcha != null) {
            return gimpyFactory.getWordToImage().getImage(captcha.getCaptchaString());
        } else {
            return null;
        }
    }

    /**
     * Expects at least four comma-separated integers; fewer parts throw
     * ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, either of
     * which fails class loading.
     */
    private static void setCaptchaImageDimensions(String captchaImageDimension) {
        if (captchaImageDimension != null) {
            String[] dimension = captchaImageDimension.split(",");
            captchaImageDimensions = new int[4];
            for (int i = 0; i < 4; i++) {
                captchaImageDimensions[i] = Integer.parseInt(dimension[i]);
            }
        }
    }

    @Override
    public boolean verifyCaptcha(Captcha captcha, String captchaText) {
        // Case-sensitive; a null captchaText gives false.
        if (captcha.getCaptchaString().equals(captchaText)) {
            return true;
        }

        return false;
    }

    @Override
    public CaptchaProvider.CAPTCHA_PROVIDER getType() {
        return CaptchaProvider.CAPTCHA_PROVIDER.JCAPTCHA;
    }
}
