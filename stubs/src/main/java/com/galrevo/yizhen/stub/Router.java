package com.galrevo.yizhen.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps request paths to endpoints. A pattern is a path without the leading '/', whose segments
 * are either literal or "{name}", e.g. "yiserver/v3/topic/{id}/collect"; the value of a {name}
 * segment is read with Request.pathVar(name). When several patterns match, the one with the
 * fewest {name} segments wins, so "v3/topic/list" beats "v3/topic/{id}". The method is "GET",
 * "POST" or null for any.
 */
public class Router {

	/** The backend's paths all sit under /yiserver/. */
	public static final String API = "yiserver/";

	private static class Route {
		final String method;
		final String[] segments;
		final int vars;
		final Endpoint endpoint;

		Route(String method, String pattern, Endpoint endpoint) {
			this.method = method;
			this.segments = pattern.split("/");
			int n = 0;
			for (int i = 0; i < segments.length; i++) {
				if (isVar(segments[i])) {
					n++;
				}
			}
			this.vars = n;
			this.endpoint = endpoint;
		}

		Map<String, String> match(String[] path) {
			if (path.length != segments.length) {
				return null;
			}
			Map<String, String> values = Request.newVars();
			for (int i = 0; i < segments.length; i++) {
				if (isVar(segments[i])) {
					if (path[i].length() == 0) {
						return null;
					}
					values.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
				} else if (!segments[i].equals(path[i])) {
					return null;
				}
			}
			return values;
		}

		static boolean isVar(String s) {
			return s.length() > 2 && s.startsWith("{") && s.endsWith("}");
		}
	}

	private final List<Route> routes = new ArrayList<Route>();

	public void get(String pattern, Endpoint e) {
		routes.add(new Route("GET", pattern, e));
	}

	public void post(String pattern, Endpoint e) {
		routes.add(new Route("POST", pattern, e));
	}

	/** Any method: the app sends some calls as GET and others, of the same path, as POST. */
	public void any(String pattern, Endpoint e) {
		routes.add(new Route(null, pattern, e));
	}

	/** The request's answer, or 404 / 405 when no route fits. */
	Answer dispatch(Request req) throws Exception {
		String p = req.path;
		while (p.endsWith("/") && p.length() > 0) {
			p = p.substring(0, p.length() - 1);
		}
		String[] segs = p.split("/");
		Route best = null;
		Map<String, String> bestVars = null;
		boolean pathKnown = false;
		for (int i = 0; i < routes.size(); i++) {
			Route r = routes.get(i);
			Map<String, String> vars = r.match(segs);
			if (vars == null) {
				continue;
			}
			pathKnown = true;
			boolean methodOk = r.method == null || r.method.equals(req.method)
					|| ("HEAD".equals(req.method) && "GET".equals(r.method));
			if (methodOk && (best == null || r.vars < best.vars)) {
				best = r;
				bestVars = vars;
			}
		}
		if (best == null) {
			if (pathKnown) {
				return Answer.json(405, Answer.envelope("405", "不支持的请求方法 " + req.method));
			}
			return Answer.json(404, Answer.envelope("404", "没有这个接口 /" + req.path));
		}
		req.setPathVars(bestVars);
		return best.endpoint.handle(req);
	}
}
