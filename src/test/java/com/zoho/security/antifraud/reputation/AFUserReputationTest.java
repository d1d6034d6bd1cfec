/*
 * Exercises spam checks and user reports against an antispam service whose domain the build
 * supplies. The security agent must exist first, so it is created once from a fresh RSA key and a
 * temporary directory. A report is built with a fixed reporter, IP and device, while the app key
 * and reported user vary per case.
 */
package com.zoho.security.antifraud.reputation;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityFrameworkBootConfiguration;
import com.zoho.security.internal.SecurityFrameworkAgentBroker;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Needs the antispam stand-in (stubs/start.sh); the pom points antispam.mailwatch.internal.domain at it.
class AFUserReputationTest {
    @BeforeAll
    static void agent() throws Exception {
        // A throwaway 2048-bit RSA private key, PKCS#8 encoded as Base64, goes to the agent
        // together with SHA256withRSA.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        String key = Base64.getEncoder().encodeToString(rsa.generateKeyPair().getPrivate().getEncoded());
        // The broker is built only for its effect on the agent's setup; the instance is not kept.
        new SecurityFrameworkAgentBroker(new SecurityFrameworkBootConfiguration(Files.createTempDirectory("agent").toString(),
                false, "accounts", "SHA256withRSA", key, false), new SecurityFilterProperties(new Properties()), "/");
    }

    static AFUserReputation user(String app, String reported) {
        AFUserReputation u = new AFUserReputation();
        u.setProjectAppKey(app);
        u.setReported(reported);
        u.setReporter("reporter-1");
        u.setIp("203.0.113.9");
        u.setDeviceId("device-1");
        return u;
    }

    @Test
    void checkSpamAndReportUser() {
        AFUserReputation u = user("app1", "user-1");
        u.setPhone("+14155550100");
        JSONObject answer = u.checkSpam();
        // A well-formed phone is valid and not spam.
        assertTrue(answer.getBoolean("valid"));
        assertFalse(answer.getBoolean("spam"));
        // A two-digit number is answered as spam.
        u.setPhone("12");
        assertTrue(u.checkSpam().getBoolean("spam"));

        assertFalse(u.isBlockedByReporter()); // unset, and left out of the complaint
        assertEquals(0, u.getReportTimestamp());
        u.setReportType(AFUserReputation.SpamReportType.SPAM);
        // A complete report is received and put under review with a non-empty report id.
        JSONObject received = u.reportUser();
        assertEquals("received", received.getString("status"));
        assertEquals("under_review", received.getString("action"));
        assertFalse(received.getString("report_id").isEmpty());

        // A report without a reported user fails, yet the answer still has a report_id key.
        JSONObject failed = user("app1", null).reportUser();
        assertEquals("failed", failed.getString("status"));
        assertTrue(failed.has("report_id"));

        // an answer without user-complaints (404 of an unknown path) gives an empty result
        assertEquals(0, user("a/b", "user-1").reportUser().length());
    }
}
