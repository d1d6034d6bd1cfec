/*
 * Builds the default configuration from XML resources on the classpath. The portal tree gets the
 * protection policy resource under POLICY, and the app tree gets the Java instrumentation and RASP
 * resources. Each resource is converted from XML to JSON, and the content of its root element is
 * wrapped as a JSONFormat. Subclasses can override the two protected put methods to supply app
 * sections another way. Read failures carry one code for the portal read and another for the app
 * read.
 */
package com.zoho.security.agent.config;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.agent.config.error.WAFConfigurationException.WAFConfigurationErrorCode;
import com.zoho.security.util.error.GeneralException;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.format.FormatFactory;
import com.zoho.security.util.format.JSONFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class WAFBuildConfigStore {
    /**
     * One factory is shared and exposed so callers build the enclosing tree in the same format.
     */
    private final FormatFactory formatter = new FormatFactory();

    public WAFBuildConfigStore(AgentBroker agentBroker) {
    }

    public FormatFactory getFormatter() {
        return formatter;
    }

    public DataFormat getPortalData() throws WAFConfigurationException {
        try {
            DataFormat portalData = formatter.newInstance();
            // The whole resource content becomes the value of POLICY. SystemFirewallConfiguration
            // later reads POLICY as one tree or a list of trees.
            portalData.put("POLICY", readResource(WAFStoreConstant.DEFAULT_PROTECTION_POLICY_RESOURCE_NAME));
            return portalData;
        } catch (GeneralException e) {
            // Read errors are rewrapped with the portal code, keeping the original as cause.
            throw new WAFConfigurationException(WAFConfigurationErrorCode.PORTAL_AGENT_LOCAL_CONFIG_READ_FAILED, e);
        }
    }

    public DataFormat getAppData() throws WAFConfigurationException {
        try {
            DataFormat appData = formatter.newInstance();
            // Both sections go into the same tree, so a failure in either aborts the whole app
            // read.
            putJavaInstrumentationConfig(appData);
            putRASPConfiguration(appData);
            return appData;
        } catch (GeneralException e) {
            throw new WAFConfigurationException(WAFConfigurationErrorCode.AGENT_LOCAL_CONFIG_READ_FAILED, e);
        }
    }

    protected void putJavaInstrumentationConfig(DataFormat appData) throws GeneralException {
        appData.put("JAVA_INSTRUMENTATION", readResource(WAFStoreConstant.DEFAULT_JAVA_INSTRUMENTATION_RESOURCE_NAME));
    }

    protected void putRASPConfiguration(DataFormat appData) throws GeneralException {
        appData.put("RASP", readResource(WAFStoreConstant.DEFAULT_RASP_POLICY_RESOURCE_NAME));
    }

    /** The content of the resource's single root element. */
    private static DataFormat readResource(String name) throws GeneralException {
        try (InputStream in = WAFBuildConfigStore.class.getResourceAsStream(name)) {
            // getResourceAsStream returns null for a missing resource, so that case gets its own
            // code before any parsing.
            if (in == null) {
                throw new WAFConfigurationException(WAFConfigurationErrorCode.AGENT_LOCAL_CONFIG_FILE_INIT_FAILED);
            }
            // XML.toJSONObject gives an object keyed by the root element's name, so a document
            // with one root has exactly one key.
            JSONObject root = XML.toJSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // An empty document makes keys().next() throw NoSuchElementException. A root holding
            // only text makes getJSONObject throw JSONException. Both are caught below.
            return new JSONFormat(root.getJSONObject(root.keys().next()));
        } catch (IOException | JSONException | java.util.NoSuchElementException e) {
            throw new WAFConfigurationException(WAFConfigurationErrorCode.AGENT_LOCAL_CONFIG_READ_FAILED, e);
        }
    }
}
