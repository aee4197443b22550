/*
 * Builds a multipart/form-data body in memory. getBody writes each getParams entry as a text part,
 * then each getByteData entry as a file part, then the closing delimiter. getBodyContentType sends
 * the same per-request boundary that separates those parts, so the header and the body have to
 * read the one field. The reply is handed to the listener whole, after Volley reads its cache
 * headers.
 */
package com.star.pibbledev.services.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data request. Subclasses supply the text fields through getParams() and the
 * file parts through getByteData(); both are written as UTF-8. The reply is handed over raw.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Chosen once for each request object: "pibble-" followed by the 32 hex digits of a UUID with
     * its hyphens removed. Both the Content-Type header and every delimiter in getBody use it.
     */
    private final String boundary = "pibble-" + UUID.randomUUID().toString().replace("-", "");
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * File parts by form field name; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Subclasses override this; with the default null, getBody writes the text parts only.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // This is Volley's Request hook for form fields; a null map skips the text parts
            // entirely.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeText(out, TWO_HYPHENS + boundary + LINE_END);
                    writeText(out, "Content-Disposition: form-data; name=\"" + escape(entry.getKey()) + "\"" + LINE_END);
                    writeText(out, LINE_END);
                    // A null value becomes an empty part, because passing null to writeText would
                    // throw.
                    writeText(out, entry.getValue() == null ? "" : entry.getValue());
                    writeText(out, LINE_END);
                }
            }

            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // A null part is skipped, so no field without content is sent.
                    if (part == null) continue;
                    writeText(out, TWO_HYPHENS + boundary + LINE_END);
                    writeText(out, "Content-Disposition: form-data; name=\"" + escape(entry.getKey())
                            + "\"; filename=\"" + escape(part.getFileName()) + "\"" + LINE_END);
                    // Without a MIME type, the part is labelled as generic binary data.
                    writeText(out, "Content-Type: " + (part.getType() == null ? "application/octet-stream" : part.getType()) + LINE_END);
                    writeText(out, LINE_END);
                    if (part.getContent() != null) out.write(part.getContent());
                    writeText(out, LINE_END);
                }
            }

            // The final "--boundary--" line ends the body. It is written even with no parts, so an
            // empty form is this line alone.
            writeText(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // ByteArrayOutputStream does not throw; kept for the OutputStream signature.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Quotes and line breaks would end the header value early.
     */
    private static String escape(String value) {
        if (value == null) return "";
        // For example, a file name a"b.jpg is sent as a%22b.jpg; a line break becomes %0A and
        // cannot start a new header line.
        return value.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The NetworkResponse is passed on unparsed, so the listener gets the status code, the
        // headers and the raw bytes.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (mListener != null) mListener.onResponse(response);
    }

    /**
     * One file part: its file name, bytes and MIME type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String name, byte[] data, String mimeType) {
            fileName = name;
            content = data;
            type = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
