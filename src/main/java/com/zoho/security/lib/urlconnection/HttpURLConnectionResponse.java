/*
 * Adapts the same HttpURLConnection to the response definition. Header values and status come from
 * the server's reply, while headers set here and the output stream belong to the outgoing request.
 */
package com.zoho.security.lib.urlconnection;

import com.zoho.security.core.type.def.HttpResponseDefinition;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

/** The response side of an outbound connection: status and headers are read from it. */
public class HttpURLConnectionResponse implements HttpResponseDefinition {
    private final HttpURLConnection connection;

    public HttpURLConnectionResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void setHeader(String name, String value) {
        // setRequestProperty throws IllegalStateException once connected, so this works only
        // before the request is sent.
        connection.setRequestProperty(name, value);
    }

    @Override
    public String getHeaderValue(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public void setContentType(String contentType) {
        setHeader("Content-Type", contentType);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        // Each call wraps a new autoflushing writer around the request body stream.
        return new PrintWriter(getOutputStream(), true);
    }

    @Override
    public void setStatus(int status) {
        // the status is the server's
    }

    @Override
    public int getStatus() {
        try {
            // getResponseCode may open the connection. An I/O failure is reported as -1, the same
            // value getResponseCode returns for a reply that is not valid HTTP.
            return connection.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }
}
