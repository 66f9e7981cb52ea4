/*
 * Names the HTTP verbs GET, PUT, POST and DELETE as constants.
 */
package com.solnonia.vtlib.api;

public enum HttpMethod {
	GET, PUT, POST, DELETE
}
