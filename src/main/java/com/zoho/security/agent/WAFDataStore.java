package com.zoho.security.agent;

import com.zoho.security.agent.config.WAFStoreConstant;
import com.zoho.security.agent.error.WAFAgentException;

import java.io.File;

/** The agent DB on disk: its remote and build config folders under the DB location. */
public class WAFDataStore {

    public WAFDataStore(WAFAgentBootConfiguration agentBootConfig) throws WAFAgentException {
        String location = agentBootConfig.getAgentDBLocation();
        WAFAgentStoreUtil.createDirectories(new File(location + WAFStoreConstant.REMOTE_CONFIG_DIR));
        WAFAgentStoreUtil.createDirectories(new File(location + WAFStoreConstant.BUILD_CONFIG_DIR));
    }
}
