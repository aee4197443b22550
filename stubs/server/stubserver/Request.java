/*
 * Stand-in for the app's backend server (see StubServer): one HTTP request as a handler sees it. The body is read by
 * what it holds, not only by its Content-Type, because the app sends form bodies under "Content-Type:
 * application/json" (ServerMethod.Post with the token header set): multipart when the type says so, a JSON object or
 * array when the text starts with "{" or "[", otherwise form-encoded fields.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Request {

    /** One part of a multipart body: a text field (filename null) or a file. */
    public static class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        public boolean isFile() {
            return filename != null;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public final String method;
    public final String path;
    public final String rawQuery;
    public final byte[] body;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, List<String>> query;
    Map<String, String> pathParams = Collections.emptyMap();

    private boolean parsed;
    private JSONObject json;
    private JSONArray jsonArray;
    private final Map<String, String> form = new LinkedHashMap<>();
    private final List<Part> parts = new ArrayList<>();

    public Request(String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
        this.method = method.toUpperCase(Locale.ROOT);
        this.path = path;
        this.rawQuery = rawQuery;
        this.body = body == null ? new byte[0] : body;
        if (headers != null) this.headers.putAll(headers);
        this.query = parseQuery(rawQuery);
    }

    // ---- path, query, headers

    /** A {name} segment of the route's pattern, URL-decoded. */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public int pathInt(String name) {
        try {
            return Integer.parseInt(pathParam(name));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("Invalid " + name + ": " + pathParam(name));
        }
    }

    /** First value of a query parameter, or null. */
    public String query(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public int queryInt(String name, int fallback) {
        String value = query(name);
        if (value == null || value.isEmpty()) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String header(String name) {
        return headers.get(name);
    }

    /** The token after "Bearer " in Authorization, or null. */
    public String bearer() {
        String auth = header("Authorization");
        if (auth == null) return null;
        auth = auth.trim();
        if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) return auth.substring(7).trim();
        return null;
    }

    /** A cookie sent in the Cookie header (the app sends "locale=<language>"), or null. */
    public String cookie(String name) {
        String cookies = header("Cookie");
        if (cookies == null) return null;
        for (String item : cookies.split(";")) {
            int eq = item.indexOf('=');
            if (eq > 0 && item.substring(0, eq).trim().equals(name)) return item.substring(eq + 1).trim();
        }
        return null;
    }

    // ---- body

    /** The body as a JSON object; an empty object when the body is not one. */
    public JSONObject json() {
        parse();
        return json != null ? json : new JSONObject();
    }

    /** True when the body was a JSON object. */
    public boolean hasJson() {
        parse();
        return json != null;
    }

    /** The body as a JSON array, or null. */
    public JSONArray jsonArray() {
        parse();
        return jsonArray;
    }

    /** Form-encoded fields (and the text fields of a multipart body). */
    public Map<String, String> form() {
        parse();
        return Collections.unmodifiableMap(form);
    }

    public List<Part> parts() {
        parse();
        return Collections.unmodifiableList(parts);
    }

    /** The first multipart part with this name, or null. */
    public Part part(String name) {
        for (Part part : parts()) {
            if (part.name.equals(name)) return part;
        }
        return null;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * A field wherever the app put it: the JSON body (as text; a JSON null is null), the form body or the query.
     */
    public String param(String name) {
        parse();
        if (json != null && json.has(name)) {
            Object value = json.opt(name);
            return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
        }
        if (form.containsKey(name)) return form.get(name);
        return query(name);
    }

    /** param(name), failing with 400 when it is missing or blank. */
    public String required(String name) {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) throw ApiError.badRequest("The field " + name + " is required.");
        return value;
    }

    // ---- parsing

    private void parse() {
        if (parsed) return;
        parsed = true;
        String type = header("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            String boundary = attribute(type, "boundary");
            if (boundary != null) {
                parseMultipart(boundary);
                return;
            }
        }
        String text = text().trim();
        if (text.isEmpty()) return;
        try {
            if (text.startsWith("{")) {
                json = new JSONObject(text);
                return;
            }
            if (text.startsWith("[")) {
                jsonArray = new JSONArray(text);
                return;
            }
        } catch (JSONException e) {
            // not JSON after all: read it as form fields below
        }
        for (Map.Entry<String, List<String>> entry : parseQuery(text).entrySet()) {
            form.put(entry.getKey(), entry.getValue().get(0));
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start = skipLineEnd(start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headerText = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int next = indexOf(body, delimiter, dataStart);
            if (next < 0) break;
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);

            String name = null, filename = null, partType = null;
            for (String line : headerText.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (key.equalsIgnoreCase("Content-Disposition")) {
                    name = attribute(value, "name");
                    filename = attribute(value, "filename");
                } else if (key.equalsIgnoreCase("Content-Type")) {
                    partType = value;
                }
            }
            if (name != null) {
                Part part = new Part(name, filename, partType, data);
                parts.add(part);
                if (filename == null) form.put(name, part.text());
            }
            pos = next;
        }
    }

    private int skipLineEnd(int i) {
        if (i < body.length && body[i] == '\r') i++;
        if (i < body.length && body[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** The value of attribute name in a header value such as 'form-data; name="avatar"; filename="1.jpg"'. */
    private static String attribute(String headerValue, String name) {
        for (String item : headerValue.split(";")) {
            String trimmed = item.trim();
            int eq = trimmed.indexOf('=');
            if (eq <= 0) continue;
            if (!trimmed.substring(0, eq).trim().equalsIgnoreCase(name)) continue;
            String value = trimmed.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1).replace("\\\"", "\"");
            }
            return value;
        }
        return null;
    }

    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return result;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            result.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return result;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text; // a stray "%" in an unencoded value: keep it as sent
        }
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return method + " " + path + (rawQuery == null || rawQuery.isEmpty() ? "" : "?" + rawQuery);
    }
}
