/*
 * Checks the on-disk layout the file cache builds under the boot directory. It checks that an API
 * record is written as one JSON file, and that clearing removes the record directory and can be
 * repeated.
 */
package com.zoho.security.agent.datacache;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.security.agent.WAFAgentBootConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WAFFileCacheTest {
    @TempDir
    Path db;

    @Test
    void storesApiRecordsAsJsonFilesAndClearsThem() throws Exception {
        WAFFileCache cache = new WAFFileCache(new WAFAgentBootConfiguration(db.toString(), false));
        File dir = cache.getAPIRecordDir();
        // The record directory sits at a fixed relative path under the given root.
        assertEquals(db.resolve("Zoho_Sec/server_cache/data_cache/API_Record").toFile(), dir);
        // Right after construction only the parent directory is required to exist.
        assertTrue(dir.getParentFile().isDirectory());

        cache.storeAPIRecord(new JSONArray().put(new JSONObject().put("path", "/api/users").put("count", 3)));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // Files are named apiRecord-*.json; the middle part is not checked.
        assertTrue(files[0].getName().startsWith("apiRecord-") && files[0].getName().endsWith(".json"));
        // The file holds the stored array, read back here as text.
        assertEquals(3, new JSONArray(Files.readString(files[0].toPath())).getJSONObject(0).getInt("count"));

        cache.clearCacheFiles();
        // Clearing removes the record directory itself, not only its files.
        assertFalse(dir.exists());
        // A second clear, with the directory already gone, must not throw.
        cache.clearCacheFiles();
    }
}
