// A web application's use of the agent. Run with the README's example command.
import com.adventnet.iam.security.*;
import com.zoho.security.agent.*;
import com.zoho.security.agent.http.WAFHttpAPIInterceptor;
import com.zoho.security.api.captcha.*;
import com.zoho.security.api.type.*;
import com.zoho.security.rasp.error.RASPException;
import com.zoho.security.rasp.sqlinjection.SQLInjectionPolicyValidator;
import com.zoho.security.core.validator.error.ValidationException;
import com.zoho.security.util.format.JSONFormat;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class SecurityExample {
    public static void main(String[] args) throws Exception {
        WAFHttpAPIInterceptor waf = new WAFHttpAPIInterceptor();
        // Uses a fresh temporary directory as the agent DB location, with the HTTP firewall module
        // switched on, so each run starts from an empty store.
        waf.init(new WAFAgentBootConfiguration(Files.createTempDirectory("agent").toString(), true));
        AgentBroker broker = waf.getAgentBroker();

        // org.json accepts the unquoted keys and single quotes. The portal part blocks paths
        // matching ^/admin and allows GET and POST. The app part sets a blocking SQL injection
        // policy named sqli.
        String config = "{PORTAL: {API: {BLOCKED_PATH: ['^/admin']}, APP_PROTECTION: {ALLOWED_METHOD: ['GET', 'POST']}},"
                + " APP: {RASP: {SQL_INJECTION: {NAME: 'sqli', USE_BUILTIN_DETECTIONS: true, ACTION: {TYPE: 'BLOCK'}}}}}";
        System.out.println("configuration pushed: " + broker.getConfigurationManager().reInitConfiguration(new JSONFormat(new JSONObject(config))));

        // The second path matches the ^/admin pattern; the first does not.
        for (String path : List.of("/api/orders?id=7", "/admin/users")) {
            HttpAPIDefinition request = new HttpAPIDefinition("GET", "http://localhost:8080" + path, Map.of("User-Agent", "shop-client"), "203.0.113.5");
            // Each request gets its own context and transaction on this thread, and end in the
            // finally removes them even when validation throws.
            WAFContext.begin(new WAFAPITransaction(broker));
            try {
                waf.interceptBefore(request);
                waf.interceptAfter(request);
                System.out.println(path + ": allowed");
            } catch (ValidationException e) {
                System.out.println(path + ": blocked, " + e.getErrorCode());
            } finally {
                WAFContext.end();
            }
        }

        Captcha captcha = CaptchaProvider.generateAndCacheCAPTCHA(CaptchaProvider.CAPTCHA_PROVIDER.JCAPTCHA);
        // The URL carries the digest of the captcha just cached, which is the key
        // handleWAFScopedUrl uses to look the captcha up.
        HttpAPIDefinition image = new HttpAPIDefinition("GET", "http://localhost:8080/showcaptcha?digest=" + captcha.getCaptchaDigest(), Map.of(), "203.0.113.5");
        boolean served = waf.isWAFRequest(image);
        HttpAPIResponse response = (HttpAPIResponse) image.getResponse();
        System.out.println("captcha image: served " + served + ", status " + response.getStatus() + ", " + response.getBody().length + " bytes");

        // One fixed-window rule: a threshold of 3 over 60000 ms.
        ThrottlesRule rule = new ThrottlesRule("login", ThrottlesRule.Windows.FIXED,
                List.of(new ThrottleRule("3 per minute", ThrottlesRule.Windows.FIXED, 3, 60_000)));
        AgentThrottleWindowInfo window = AgentThrottleWindowInfo.getAgentThrottleWindowInfo("login:alice", rule);
        // Four calls in quick succession, one more than the threshold.
        for (int i = 1; i <= 4; i++) {
            // A null lock means the attempt was not locked.
            AccessInfoLock lock = window.getAgentWindowLockInfo(System.currentTimeMillis(), 1);
            System.out.println("login " + i + ": " + (lock == null ? "allowed" : "locked, " + lock.getViolatedThrottleWindow() + " window"));
        }

        String query = "SELECT * FROM users WHERE name = '' OR 1=1";
        try {
            // This context is not started with begin, so it carries no API transaction. The
            // policies come from the configuration pushed above.
            new SQLInjectionPolicyValidator(new WAFContext(null), broker.getSystemFWConfig().getRASPConfiguration().getSqlInjectionPolicies(), query).validateBefore();
            System.out.println("query allowed: " + query);
        } catch (RASPException e) {
            System.out.println("query blocked: " + e.getErrorCode());
        }
    }
}
