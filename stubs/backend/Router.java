// Stand-in for the request routing of the app's backend, which can't be had here: method + path patterns to handlers.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Routes by method and path; "{name}" segments become path parameters. */
final class Router {

    interface Handler {
        Http.Resp handle(Http.Req req, Map<String, String> params) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = split(pattern);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    Http.Resp dispatch(Http.Req req) throws Exception {
        String[] path = split(req.path);
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> params = match(r.parts, path);
            if (params == null) continue;
            pathKnown = true;
            if (r.method.equals(req.method)) return r.handler.handle(req, params);
        }
        if (pathKnown) return Http.Resp.error(405, "Method " + req.method + " is not allowed here");
        return Http.Resp.error(404, "Not found: " + req.path);
    }

    private static Map<String, String> match(String[] pattern, String[] path) {
        if (pattern.length != path.length) return null;
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i];
            if (p.startsWith("{") && p.endsWith("}")) {
                params.put(p.substring(1, p.length() - 1), path[i]);
            } else if (!p.equals(path[i])) {
                return null;
            }
        }
        return params;
    }

    private static String[] split(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.isEmpty() ? new String[0] : p.split("/");
    }
}
