/*
 * Stand-in for the app's backend server (see StubServer): short builders for org.json values, whose put() throws a
 * checked JSONException. A Java null is written as JSON null.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

    private Json() {
    }

    /** obj("id", 1, "name", "a") gives {"id":1,"name":"a"}. */
    public static JSONObject obj(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    public static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(key + ": " + e.getMessage(), e);
        }
    }

    public static JSONArray arr(Object... values) {
        JSONArray array = new JSONArray();
        for (Object value : values) array.put(value == null ? JSONObject.NULL : value);
        return array;
    }

    public static JSONArray arr(Iterable<?> values) {
        JSONArray array = new JSONArray();
        for (Object value : values) array.put(value == null ? JSONObject.NULL : value);
        return array;
    }

    /** Copies every field of from into to (a shallow merge; from wins). */
    public static JSONObject merge(JSONObject to, JSONObject from) {
        if (from == null) return to;
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(to, key, from.opt(key));
        }
        return to;
    }

    /** A JSON object as nested Maps/Lists (for socket.io, whose encoder does not know org.json). */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(json.opt(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray json) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) list.add(toJava(json.opt(i)));
        return list;
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return toList((JSONArray) value);
        if (value == JSONObject.NULL) return null;
        return value;
    }
}
