/*
 * Holds the settings for reaching an anti-malware server: its address, given either as one
 * configured string or as a host and port, read and connect timeouts, an instrumentation switch,
 * and a client object set after construction. Only the client field is volatile, so a client set
 * by one thread is seen by others. The other mutable settings carry no such guarantee.
 */
package com.zoho.security.agent.amw.config;

import com.zoho.security.amw.AntiMalwareClientProvider;

public class ZohoAMWConfiguration {
    private final String avServer;
    private final String host;
    private final int port;
    private int readTimeOut = 60000;
    private int connectionTimeOut = 10000;
    private boolean zohoMalwareInstrumentation;
    private volatile AntiMalwareClientProvider amwClient;

    /** The server as configured ("host:port"), or null when none is. */
    public ZohoAMWConfiguration(String avServer) {
        this.avServer = avServer;
        // On this path the host and port stay unset (null and -1), and only getAVServer carries
        // the address. The string is not split here.
        this.host = null;
        this.port = -1;
    }

    public ZohoAMWConfiguration(String host, int port) {
        // The combined form lets getAVServer answer the same way for both constructors. For
        // example, host "av" and port 3310 give "av:3310".
        this.avServer = host + ":" + port;
        this.host = host;
        this.port = port;
    }

    public String getAVServer() {
        return avServer;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public void setZohoMalwareInstrumentation(boolean enabled) {
        this.zohoMalwareInstrumentation = enabled;
    }

    public boolean isZohoMalwareInstrumentationEnabled() {
        return zohoMalwareInstrumentation;
    }

    public void setAMWClient(AntiMalwareClientProvider amwClient) {
        this.amwClient = amwClient;
    }

    /**
     * Null until setAMWClient is called.
     */
    public AntiMalwareClientProvider getAMWClient() {
        return amwClient;
    }
}
