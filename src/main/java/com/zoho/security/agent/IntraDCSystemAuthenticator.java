/*
 * Parses the key once in the constructor and builds a fresh token, stamped with the current time,
 * on each getAuthToken call. Both token forms are signed through sign, which uses the configured
 * algorithm name for the Signature lookup. For the JWT header, that name is mapped to an RS code.
 */
package com.zoho.security.agent;

import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.agent.error.WAFAgentException.WAFAgentErrorCode;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.json.JSONObject;

/** Signs system auth tokens with the service's RSA private key (base64 PKCS#8). */
public class IntraDCSystemAuthenticator implements AgentAuthenticator {
    private final String serviceName;
    private final String algorithm;
    private final PrivateKey privateKey;
    private final boolean jwt;

    public IntraDCSystemAuthenticator(String serviceName, String algorithm, String privateKey, boolean jwt) throws WAFAgentException {
        this.serviceName = serviceName;
        this.algorithm = algorithm;
        this.jwt = jwt;
        try {
            // The MIME decoder skips line breaks in the base64 text. A null or malformed key, or
            // one that is not RSA PKCS#8, ends as SYSTEM_AUTH_KEY_INITIALIZATION_FAILED.
            this.privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey)));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new WAFAgentException(WAFAgentErrorCode.SYSTEM_AUTH_KEY_INITIALIZATION_FAILED, e);
        }
    }

    /** A JWT (iss = service, iat) when jwt is on, else service:millis:base64(signature of service:millis). */
    @Override
    public String getAuthToken() throws WAFAgentException {
        long now = System.currentTimeMillis();
        if (!jwt) {
            String data = serviceName + ":" + now;
            // Standard base64 with padding. At now = 5000 for service svc, the signed text is
            // svc:5000.
            return data + ":" + Base64.getEncoder().encodeToString(sign(data));
        }
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        // Only SHA256withRSA, SHA384withRSA and SHA512withRSA are mapped: for SHA256withRSA,
        // substring(3, 6) is 256, giving RS256. Any other name goes into the header unchanged.
        String alg = algorithm != null && algorithm.matches("SHA(256|384|512)withRSA") ? "RS" + algorithm.substring(3, 6) : algorithm;
        String header = new JSONObject().put("alg", alg).put("typ", "JWT").toString();
        // iat is in whole seconds, so now = 5999 ms gives 5.
        String payload = new JSONObject().put("iss", serviceName).put("iat", now / 1000).toString();
        // Header and payload are URL-safe base64 without padding, joined by a dot, and that text
        // is what gets signed.
        String data = encoder.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "." + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        return data + "." + encoder.encodeToString(sign(data));
    }

    private byte[] sign(String data) throws WAFAgentException {
        try {
            // A new Signature is made per call because a Signature object keeps state between
            // initSign, update and sign. Any failure, an unknown algorithm included, becomes
            // SYSTEM_AUTH_TOKEN_GENERATION_FAILED.
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(privateKey);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.sign();
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new WAFAgentException(WAFAgentErrorCode.SYSTEM_AUTH_TOKEN_GENERATION_FAILED, e);
        }
    }
}
