/*
 * The constructor only stores the URL, method, params and headers. The first getResponseCode or
 * getResponse call performs the request, and later calls reuse the stored code and body. When an
 * agent broker exists, the first HTTP proxy from its system firewall configuration is used;
 * otherwise the connection is direct. Codes of 400 and above read the error stream instead of the
 * input stream.
 */
package com.zoho.security.agent;

import com.zoho.security.agent.error.WAFAgentException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** One HTTP call, sent once on the first read of its result; params go form-encoded in the body. */
public class HttpCall {
    private final String url;
    private final String method;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    /**
     * Zero until set, which HttpURLConnection treats as no connect timeout.
     */
    private int connectTimeout;
    /**
     * -1 means not yet sent. It is set only after the body is read, so a call that throws
     * IOException is tried again on the next read.
     */
    private int responseCode = -1;
    private String response;

    public HttpCall(String url, String method, Map<String, String> params, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.headers = headers;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getResponseCode() throws IOException {
        send();
        return responseCode;
    }

    public String getResponse() throws IOException {
        send();
        return response;
    }

    private void send() throws IOException {
        if (responseCode != -1) {
            return;
        }
        Proxy proxy = null;
        try {
            // getInstance can still throw WAFAgentException here, and the catch below then falls
            // back to a direct connection.
            List<Proxy> proxies = AgentBroker.isInstanceInitialised() ? AgentBroker.getInstance().getSystemFWConfig().getHttpProxy() : null;
            proxy = proxies == null || proxies.isEmpty() ? null : proxies.get(0);
        } catch (WAFAgentException e) {
            // no agent: direct call
        }
        URL target = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod(method);
            if (headers != null) {
                headers.forEach(connection::setRequestProperty);
            }
            if (params != null && !params.isEmpty()) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Pairs are joined with & in map order, with each side URL-encoded and a null
                    // value sent as empty. For example, {q: "a b", x: null} gives q=a+b&x=.
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                            .append('=').append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), StandardCharsets.UTF_8));
                }
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type they gave.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can be null, in which case the response is null.
            response = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            responseCode = code;
        } finally {
            connection.disconnect();
        }
    }
}
