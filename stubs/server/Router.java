/*
 * Part of the stand-in for the school platform's REST services (see StubServer): maps a method
 * and a path pattern such as /api/uc/v0.1/users/{accountId} to its handler.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Router {

    interface Handler {
        /** Returns a JsonElement, any object Gson can write, or a StubServer.Raw reply. */
        Object handle(Req req) throws ApiError;
    }

    static class Match {
        final Handler handler;
        final Map<String, String> vars;

        Match(Handler handler, Map<String, String> vars) {
            this.handler = handler;
            this.vars = vars;
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = split(pattern);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<Route>();

    Router get(String pattern, Handler handler) {
        return add("GET", pattern, handler);
    }

    Router post(String pattern, Handler handler) {
        return add("POST", pattern, handler);
    }

    Router put(String pattern, Handler handler) {
        return add("PUT", pattern, handler);
    }

    Router delete(String pattern, Handler handler) {
        return add("DELETE", pattern, handler);
    }

    Router add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
        return this;
    }

    /**
     * The first route whose method and segments match; literal segments win over {vars} only by
     * registration order, so register the literal form first.
     */
    Match find(String method, String path) {
        String[] parts = split(path);
        for (Route route : routes) {
            if (!route.method.equalsIgnoreCase(method) || route.parts.length != parts.length) {
                continue;
            }
            Map<String, String> vars = new HashMap<String, String>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                String p = route.parts[i];
                if (p.startsWith("{") && p.endsWith("}")) {
                    vars.put(p.substring(1, p.length() - 1), parts[i]);
                } else {
                    ok = p.equals(parts[i]);
                }
            }
            if (ok) {
                return new Match(route.handler, vars);
            }
        }
        return null;
    }

    private static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/+");
    }
}
