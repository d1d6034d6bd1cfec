/*
 * Builds the agent's server cache path under its DB location and writes text files, creating
 * missing parent directories first. Failures are raised as WAFConfigurationException with
 * AGENT_FILE_CREATE_FAILED.
 */
package com.zoho.security.agent;

import com.zoho.security.agent.config.WAFStoreConstant;
import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.agent.config.error.WAFConfigurationException.WAFConfigurationErrorCode;
import com.zoho.security.agent.error.WAFAgentException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WAFAgentStoreUtil {

    public static String getServerCacheDir(String agentDBLocation) {
        return agentDBLocation + File.separator + WAFStoreConstant.ZSEC_BASE_DIR + File.separator + "server_cache";
    }

    public static void createDirectories(File dir) throws WAFAgentException {
        // mkdirs returns false when the directory already exists, so the final isDirectory check
        // lets a directory made concurrently by another thread or process count as success.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new WAFConfigurationException(WAFConfigurationErrorCode.AGENT_FILE_CREATE_FAILED);
        }
    }

    public static void storeToLocal(String data, File file) throws WAFAgentException {
        // getAbsoluteFile gives a bare name such as cache.json a parent, the working directory.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            createDirectories(parent);
        }
        try {
            // writeString creates the file, or truncates an existing one.
            Files.writeString(file.toPath(), data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new WAFConfigurationException(WAFConfigurationErrorCode.AGENT_FILE_CREATE_FAILED, e);
        }
    }
}
