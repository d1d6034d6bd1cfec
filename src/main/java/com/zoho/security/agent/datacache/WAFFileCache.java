package com.zoho.security.agent.datacache;

import com.zoho.security.agent.WAFAgentBootConfiguration;
import com.zoho.security.agent.WAFAgentStoreUtil;
import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.util.FileUtil;

import java.io.File;
import java.time.LocalDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public final class WAFFileCache {
	
	private static final Logger LOGGER = Logger.getLogger(WAFFileCache.class.getName());
	public static final String API_RECORD_DIR = "API_Record";
	public static final String API_RECORD = "apiRecord";
	
	private final File apiRecordDir;
	
	/**
	 * Constructor to initialize the DataCache.
	 *
	 * @param agentBootConfig the WAFAgentBootConfiguration used for initialization.
	 * @throws WAFAgentException if there is an issue creating base directories.
	 */
	public WAFFileCache(WAFAgentBootConfiguration agentBootConfig) throws WAFAgentException {
		
        // The cache root is a "data_cache" folder under the server cache directory that is derived
        // from the agent DB location.
        final String dataCacheDirPath = WAFAgentStoreUtil.getServerCacheDir(agentBootConfig.getAgentDBLocation()) + File.separator + "data_cache";
		
        File fileCacheDir = new File(dataCacheDirPath);
        // Only the path is fixed here; the API_Record subdirectory itself is not created by this
        // constructor.
        this.apiRecordDir = new File(fileCacheDir, API_RECORD_DIR);
        
		// Only the base directory is created when missing; an existing one is reused as is.
		if (!fileCacheDir.exists()) {
			LOGGER.log(Level.WARNING, "DataCache base directory {0} does not exist.", fileCacheDir.getPath());
            WAFAgentStoreUtil.createDirectories(fileCacheDir);
		}
	}
	
	/**
	 * Stores an API record JSONArray to the local file system.
	 *
	 * @param apiRecordArr the JSONArray containing the API record data.
	 */
	public void storeAPIRecord(JSONArray apiRecordArr) {
		LocalDateTime currentLocalDate = LocalDateTime.now();
		// The name embeds LocalDateTime's ISO-8601 text, so names are unique only to the
		// resolution of the system clock.
		String uniqueFileName = API_RECORD + "-" + currentLocalDate + ".json";
		
		File apiRecordFile = new File(this.apiRecordDir, uniqueFileName);
		// Store failures are logged and swallowed; the caller is never told the record was lost.
		try {
			WAFAgentStoreUtil.storeToLocal(apiRecordArr.toString(), apiRecordFile);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Local file Store failed. File Name: {0} and Exception: {1}", new Object[] { apiRecordFile.getName(), e.getMessage() });
		}
	}
	
	/**
	 * Retrieves the directory where API records are stored.
	 *
	 * @return the File object representing the API record directory.
	 */
	public File getAPIRecordDir() {
		return this.apiRecordDir;
	}
	
	/**
	 * Clears the cached files from the API record directory.
	 *
	 * @throws WAFAgentException if the directory exists but cannot be deleted.
	 */
	public void clearCacheFiles() throws WAFAgentException {
		// A directory that does not exist counts as already cleared; only a failed delete throws.
		if (this.apiRecordDir.exists() && !FileUtil.deleteDir(this.apiRecordDir)) {
			LOGGER.log(Level.SEVERE, "Failed to delete aPI record directory{0}", this.apiRecordDir.getPath());
            throw new WAFAgentException(WAFAgentException.WAFAgentErrorCode.CACHE_FILE_DELETION_FAILED);
		}
	}
	
}
