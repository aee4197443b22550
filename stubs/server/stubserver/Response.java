/*
 * Stand-in for the app's backend server (see StubServer): one HTTP answer, a status, a content type and the body.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Response {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /** 200 with a JSON object. */
    public static Response ok(JSONObject json) {
        return json(200, json);
    }

    /** 200 with a JSON array (the app reads some lists as a bare array). */
    public static Response ok(JSONArray json) {
        return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Response json(int status, JSONObject json) {
        return new Response(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with {"message": message}. */
    public static Response message(String message) {
        try {
            return ok(new JSONObject().put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Response bytes(int status, String contentType, byte[] data) {
        return new Response(status, contentType, data);
    }

    /**
     * The error shape Utility.parseError shows: it reads messages[0].message first, then message. Keep "cannot" out
     * of the text: parseError hides any message containing it.
     */
    public static Response error(int status, String message) {
        try {
            JSONObject item = new JSONObject().put("message", message);
            JSONObject json = new JSONObject();
            json.put("code", status);
            json.put("message", message);
            json.put("messages", new JSONArray().put(item));
            return json(status, json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
