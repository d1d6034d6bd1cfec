// Stand-in for two outside HTTPS services that can't be reached here: the internal antispam service
// (phone-validation events and abuse complaints, called by AFUserReputation) and the captcha siteverify
// service (called by ReCaptchaProvider). Answers are computed from each request, written from the callers.
// Run: java -cp <org.json jar> stubs/ServiceStandIn.java [port=443] [secret=test-secret] [keystore.p12] [password]
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import javax.net.ssl.*;
import org.json.*;

public class ServiceStandIn {
    static final Set<String> usedTokens = Collections.synchronizedSet(new HashSet<>());
    static final AtomicLong ids = new AtomicLong(1000);

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 443;
        String secret = a.length > 1 ? a[1] : "test-secret";
        String store = a.length > 2 ? a[2] : "stubs/certs/keystore.p12";
        char[] pass = (a.length > 3 ? a[3] : "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/v1/project-apps/", ex -> answer(ex, antispam(ex)));
        server.createContext("/recaptcha/api/siteverify", ex -> answer(ex, siteverify(form(ex), secret)));
        server.start();
        System.out.println("stand-in listening on https://127.0.0.1:" + port);
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // each handler returns {status, json}
    static Object[] antispam(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.matches("SystemAuth \\S+")) return new Object[] {401, new JSONObject().put("error", "unauthorized")};
        Map<String, String> f = form(ex);
        try {
            if (path.matches("/api/v1/project-apps/[^/]+/activity/internal")) return new Object[] {200, event(f)};
            if (path.matches("/api/v1/project-apps/[^/]+/abuse/users/internal")) return new Object[] {200, complaints(f)};
        } catch (JSONException e) {
            return new Object[] {400, new JSONObject().put("error", "bad input: " + e.getMessage())};
        }
        return new Object[] {404, new JSONObject().put("error", "not found")};
    }

    static JSONObject event(Map<String, String> f) {
        if (!"phonevalidation".equals(f.get("event"))) throw new JSONException("unknown event " + f.get("event"));
        JSONObject p = new JSONObject(f.getOrDefault("event_params", "{}"));
        String phone = p.optString("phone", "");
        boolean valid = phone.matches("\\+?[0-9]{7,15}");
        // risk from the input: an invalid number, or a missing ip/device, raises it
        int score = (valid ? 0 : 60) + (p.has("ip") ? 0 : 20) + (p.has("device_id") ? 0 : 20);
        return new JSONObject().put("event", "phonevalidation").put("phone", phone).put("valid", valid)
                .put("score", score).put("spam", score >= 60).put("action", score >= 60 ? "block" : "allow");
    }

    static JSONObject complaints(Map<String, String> f) {
        JSONArray in = new JSONArray(f.getOrDefault("complaints", "[]")), out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject c = in.getJSONObject(i);
            String id = String.valueOf(ids.incrementAndGet());
            boolean ok = !c.optString("USER_ID").isEmpty() && !c.optString("COMPLAINT_TYPE").isEmpty();
            out.put(new JSONObject().put("VALID", new JSONObject().put(ok ? "SUCCESS" : "FAILURE", new JSONArray().put(id))));
        }
        return new JSONObject().put("user-complaints", out);
    }

    static Object[] siteverify(Map<String, String> f, String secret) {
        String s = f.get("secret"), token = f.get("response");
        String err = s == null || s.isEmpty() ? "missing-input-secret" : !s.equals(secret) ? "invalid-input-secret"
                : token == null || token.isEmpty() || "null".equals(token) ? "missing-input-response"
                : !usedTokens.add(token) ? "timeout-or-duplicate" : null;
        // This reply holds only success and error-codes, whereas the public reCAPTCHA siteverify
        // service also returns challenge_ts and hostname on success.
        JSONObject r = new JSONObject().put("success", err == null);
        if (err != null) r.put("error-codes", new JSONArray().put(err));
        return new Object[] {200, r};
    }

    static void answer(HttpExchange ex, Object[] r) throws IOException {
        byte[] b = r[1].toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders((Integer) r[0], b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }
}
