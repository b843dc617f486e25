package com.galrevo.yizhen.stub;

/**
 * One path of the stand-in backend (see YiServer). The router hands it the parsed request and the
 * values of the {name} parts of the path pattern; it answers or throws ApiError for a "res" code.
 */
public interface Endpoint {

	Answer handle(Request req) throws Exception;
}
