/*
 * Holds an HTTP status code and its body stream, which HttpHelper fills from memory.
 */
package com.solnonia.vtlib.http;

import java.io.InputStream;

public class HttpResponse {

	private int statusCode;
	private InputStream body;

	public HttpResponse(int statusCode, InputStream body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public InputStream getBody() {
		return body;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
