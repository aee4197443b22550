/*
 * Stand-in for the app's backend server (see StubServer): maps method + path pattern to a handler. A pattern is a
 * path whose segments may be {name} placeholders ("/user/{username}/posts"). When several patterns match, the one
 * with more literal segments wins ("/user/me/posts" before "/user/{username}/posts"); among equals, the first
 * registered. A handler answers with a Response or throws ApiError.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Router {

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final String pattern;
        final String[] segments;
        final int literals;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.segments = split(pattern);
            int count = 0;
            for (String segment : segments) {
                if (!isParam(segment)) count++;
            }
            this.literals = count;
            this.handler = handler;
        }

        Map<String, String> match(String[] path) {
            if (path.length != segments.length) return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (isParam(segments[i])) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Router get(String pattern, Handler handler) {
        return add("GET", pattern, handler);
    }

    public Router post(String pattern, Handler handler) {
        return add("POST", pattern, handler);
    }

    public Router put(String pattern, Handler handler) {
        return add("PUT", pattern, handler);
    }

    public Router patch(String pattern, Handler handler) {
        return add("PATCH", pattern, handler);
    }

    public Router delete(String pattern, Handler handler) {
        return add("DELETE", pattern, handler);
    }

    public synchronized Router add(String method, String pattern, Handler handler) {
        for (Route route : routes) {
            if (route.method.equals(method) && route.pattern.equals(pattern)) {
                throw new IllegalStateException("Route registered twice: " + method + " " + pattern);
            }
        }
        routes.add(new Route(method, pattern, handler));
        return this;
    }

    /** "METHOD pattern" of every route, in registration order. */
    public synchronized List<String> routes() {
        List<String> list = new ArrayList<>();
        for (Route route : routes) list.add(route.method + " " + route.pattern);
        return Collections.unmodifiableList(list);
    }

    /** Finds the route and runs it; errors become JSON error answers. */
    public Response dispatch(Request request) {
        String[] path = split(request.path);
        for (int i = 0; i < path.length; i++) path[i] = Request.decode(path[i]);
        Route best = null;
        Map<String, String> bestParams = null;
        boolean pathKnown = false;
        synchronized (this) {
            for (Route route : routes) {
                Map<String, String> params = route.match(path);
                if (params == null) continue;
                pathKnown = true;
                if (!route.method.equals(request.method)) continue;
                if (best == null || route.literals > best.literals) {
                    best = route;
                    bestParams = params;
                }
            }
        }
        if (best == null) {
            return pathKnown
                    ? Response.error(405, "Method " + request.method + " is not allowed on " + request.path)
                    : Response.error(404, "Not found: " + request.method + " " + request.path);
        }
        request.pathParams = bestParams;
        try {
            Response response = best.handler.handle(request);
            return response != null ? response : Response.error(500, "No answer from " + best.pattern);
        } catch (ApiError e) {
            return Response.error(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(500, "Server error: " + e);
        }
    }

    private static boolean isParam(String segment) {
        return segment.length() > 2 && segment.startsWith("{") && segment.endsWith("}");
    }

    private static String[] split(String path) {
        String trimmed = path;
        while (trimmed.startsWith("/")) trimmed = trimmed.substring(1);
        while (trimmed.endsWith("/")) trimmed = trimmed.substring(0, trimmed.length() - 1);
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/", -1);
    }
}
