/*
 * Verifies a reCAPTCHA response token by posting it with the configured secret key to Google's
 * siteverify service and reading the success flag from the JSON reply. No image is served by this
 * provider.
 */
package com.zoho.security.api.captcha;

import com.zoho.security.util.json.JSONFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ReCaptchaProvider
        extends CaptchaProvider {
    private static final Logger LOGGER = Logger.getLogger(ReCaptchaProvider.class.getName());
    private static final String VERIFICATIONURL = "https://www.google.com/recaptcha/api/siteverify";
    /**
     * Read once when the class loads, which needs CaptchaProvider's broker to have been fetched; a
     * null broker makes class loading fail.
     */
    private static String secretKey = getAgentBroker().getAPIFirewallConfig().getCaptchaSecretKey();

    @Override
    public Object getCaptchaImage(String digest) {
        LOGGER.log(Level.SEVERE, "Invalid Request for rendering Recaptcha image");
        return null;
    }

    @Override
    public boolean verifyCaptcha(Captcha captcha, String userResponseToken) {

        try {
            // The token comes from the client, so it is encoded to keep it a single form parameter
            String encodedToken = userResponseToken != null ? URLEncoder.encode(userResponseToken, StandardCharsets.UTF_8.name()) : null;
            String postParams = "secret=" + secretKey + "&response=" + encodedToken;
            URL url = new URL(VERIFICATIONURL);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8)) {
                writer.write(postParams);
            }

            String responseString;
            // getInputStream throws IOException on an error HTTP status, which the outer catch
            // turns into false.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                responseString = reader.lines().collect(Collectors.joining());
            }
            JSONObject responseJSON = JSONFactory.library().desJSONObject(responseString);
            // A missing key throws JSONException and a non-boolean value throws
            // ClassCastException; both reach the catch below and give false.
            Boolean success = (Boolean) responseJSON.get("success");

            if (success.booleanValue()) {
                return true;
            }
            LOGGER.log(Level.SEVERE, "The Recaptcha Verification failed:{0}", responseJSON.get("error-codes"));
        } catch (Exception e) {
            // Every failure, from the connection, parsing or the reply's shape, is logged and
            // reported as a failed verification rather than thrown.
            LOGGER.log(Level.SEVERE, "The Recaptcha Verification failed:{0}", e);
        }
        return false;
    }

    @Override
    public CaptchaProvider.CAPTCHA_PROVIDER getType() {
        return CaptchaProvider.CAPTCHA_PROVIDER.RECAPTCHA;
    }
}
