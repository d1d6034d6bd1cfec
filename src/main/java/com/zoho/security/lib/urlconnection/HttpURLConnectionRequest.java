/*
 * Adapts an outbound HttpURLConnection to the request definition. Each value is read from the
 * connection's URL or request properties at call time. The response view is created once in the
 * constructor over the same connection.
 */
package com.zoho.security.lib.urlconnection;

import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.core.type.def.HttpResponseDefinition;

import java.net.HttpURLConnection;
import java.net.URL;

/** An outbound request made through an {@link HttpURLConnection}. */
public class HttpURLConnectionRequest implements HttpRequestDefinition {
    private final HttpURLConnection connection;
    private final HttpURLConnectionResponse response;

    public HttpURLConnectionRequest(HttpURLConnection connection) {
        this.connection = connection;
        this.response = new HttpURLConnectionResponse(connection);
    }

    @Override
    public HttpResponseDefinition getResponse() {
        return response;
    }

    @Override
    public String getParameter(String name) {
        // The raw query is split on '&' and the first pair that starts with name= wins; values are
        // not URL-decoded. For example, the query a=1&b=x%20y with name b gives x%20y, and a key
        // without '=' never matches.
        String query = connection.getURL().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    @Override
    public String getHeaderValue(String name) {
        try {
            // HttpURLConnection throws IllegalStateException once connected, so request headers
            // can be read only before the call is made.
            return connection.getRequestProperty(name);
        } catch (IllegalStateException e) {
            return null; // already connected
        }
    }

    @Override
    public String getServerName() {
        return connection.getURL().getHost();
    }

    @Override
    public int getServerPort() {
        URL url = connection.getURL();
        return url.getPort() >= 0 ? url.getPort() : url.getDefaultPort();
    }

    @Override
    public String getURI() {
        return connection.getURL().getPath();
    }

    @Override
    public String getMethod() {
        return connection.getRequestMethod();
    }

    @Override
    public String getURL() {
        return connection.getURL().toString();
    }
}
