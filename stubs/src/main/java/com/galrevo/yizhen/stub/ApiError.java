package com.galrevo.yizhen.stub;

/**
 * Thrown by an endpoint to answer {"res": code, "msg": message} (HTTP 200, as the app reads the
 * code from the body). The codes the app reacts to: 102 unknown token, 801 wrong captcha, 803
 * wrong SMS code, 805 phone already registered, 806 wrong account or password, 808 phone not
 * registered. The stand-in adds 100 (missing parameter), 404 (no such thing) and 809 (unknown
 * reset key); the app only logs those.
 */
public class ApiError extends Exception {

	private static final long serialVersionUID = 1L;

	public final String res;

	public ApiError(String res, String message) {
		super(message);
		this.res = res;
	}
}
