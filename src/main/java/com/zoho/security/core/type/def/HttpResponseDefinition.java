/*
 * Declares the response side of an HTTP exchange: headers, content type, body streams and status
 * code. RESPONSE_STATUS pairs OK with 200 and BAD_REQUEST with 400.
 */
package com.zoho.security.core.type.def;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public interface HttpResponseDefinition {
    enum RESPONSE_STATUS {
        OK(200), BAD_REQUEST(400);

        private final int value;

        RESPONSE_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    void setHeader(String name, String value);

    /** Case-insensitive lookup. */
    String getHeaderValue(String name);

    void setContentType(String contentType);

    OutputStream getOutputStream() throws IOException;

    PrintWriter getWriter() throws IOException;

    void setStatus(int status);

    int getStatus();
}
