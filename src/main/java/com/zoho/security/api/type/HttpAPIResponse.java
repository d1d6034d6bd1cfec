/*
 * Buffers a response in memory. Bytes come through the output stream or through a UTF-8 writer
 * over the same buffer. Headers use case-insensitive names, and the status starts at OK.
 */
package com.zoho.security.api.type;

import com.zoho.security.core.type.def.HttpResponseDefinition;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** A response buffered in memory so that the caller can send it on. */
public class HttpAPIResponse implements HttpResponseDefinition {
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Both getOutputStream and getWriter write into this one buffer.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private PrintWriter writer;
    private int status = RESPONSE_STATUS.OK.getValue();

    @Override
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public String getHeaderValue(String name) {
        return headers.get(name);
    }

    @Override
    public void setContentType(String contentType) {
        setHeader("Content-Type", contentType);
    }

    @Override
    public OutputStream getOutputStream() {
        return body;
    }

    @Override
    public PrintWriter getWriter() {
        // The writer is created once, on first use. It buffers its text, which reaches body only
        // when flushed.
        if (writer == null) {
            writer = new PrintWriter(new OutputStreamWriter(body, StandardCharsets.UTF_8));
        }
        return writer;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public byte[] getBody() {
        // The writer is flushed first so that text written through it is included. Bytes written
        // to the stream go into the buffer at once.
        if (writer != null) {
            writer.flush();
        }
        return body.toByteArray();
    }
}
