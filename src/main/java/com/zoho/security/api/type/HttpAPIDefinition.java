/*
 * Parses an inbound request URL into a path, host, port and query parameters once, in the
 * constructor. It keeps headers under case-insensitive names. It also holds a response buffer that
 * the caller fills and sends on.
 */
package com.zoho.security.api.type;

import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.core.type.def.HttpResponseDefinition;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/** An inbound HTTP request; the URL may be absolute or just the path with its query. */
public class HttpAPIDefinition implements HttpRequestDefinition {
    private final String method;
    private final String url;
    /**
     * Case-insensitive keys let "user-agent" find "User-Agent". Two headers that differ only in
     * case keep the later value.
     */
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final String remoteAddr;
    /**
     * Insertion order follows the query string. Repeated names gather all their values in one
     * array.
     */
    private final Map<String, String[]> params = new LinkedHashMap<>();
    private final HttpAPIResponse response = new HttpAPIResponse();
    private String path;
    private String host;
    /**
     * Stays -1 unless the URL has a scheme.
     */
    private int port = -1;

    public HttpAPIDefinition(String method, String url, Map<String, String> headers, String remoteAddr) {
        this.method = method;
        this.url = url;
        this.remoteAddr = remoteAddr;
        if (headers != null) {
            this.headers.putAll(headers);
        }
        // The fragment is cut first, so a '?' after '#' never starts a query.
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        int q = base.indexOf('?');
        if (q >= 0) {
            // The query is parsed before the base is truncated, because base still includes it at
            // this point.
            parseQuery(base.substring(q + 1));
            base = base.substring(0, q);
        }
        // The default path is the raw text before '?'. It is kept when the URL has no scheme or
        // does not parse.
        path = base;
        try {
            URI uri = new URI(base);
            host = uri.getHost();
            if (uri.getScheme() != null) {
                path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                port = uri.getPort() >= 0 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
            }
        } catch (URISyntaxException e) {
            // keep the raw text as the path
        }
    }

    private void parseQuery(String query) {
        for (String pair : query.split("&")) {
            // Empty pairs, as in "a=1&&b=2" or a trailing '&', are skipped.
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            // A name with no '=' gets an empty value. Example: "a=1&a=2&b" gives a=["1","2"] and
            // b=[""].
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            // For a repeated name, merge appends the new value to a copy of the existing array, so
            // values keep their query order.
            params.merge(name, new String[] {value}, (a, b) -> {
                String[] all = Arrays.copyOf(a, a.length + 1);
                all[a.length] = b[0];
                return all;
            });
        }
    }

    private static String decode(String s) {
        try {
            // Turns '+' into a space and decodes %XX escapes as UTF-8.
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // A malformed escape such as "%zz" makes the decoder throw, so the undecoded text is
            // kept.
            return s;
        }
    }

    @Override
    public HttpResponseDefinition getResponse() {
        return response;
    }

    @Override
    public String getParameter(String name) {
        String[] values = params.get(name);
        // Only the first value of a repeated parameter is returned.
        return values == null ? null : values[0];
    }

    public Map<String, String[]> getParameterMap() {
        // Returns the internal map itself, so a caller's changes alter this request's parameters.
        return params;
    }

    @Override
    public String getHeaderValue(String name) {
        return headers.get(name);
    }

    @Override
    public String getServerName() {
        return host;
    }

    @Override
    public int getServerPort() {
        return port;
    }

    @Override
    public String getURI() {
        // The same value as getPath, without the query or fragment.
        return path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getURL() {
        // The URL exactly as given, including any query and fragment.
        return url;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }
}
