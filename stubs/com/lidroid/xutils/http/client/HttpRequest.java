package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2's HttpRequest (not served): only its nested HttpMethod enum is used,
 * and the app sends nothing but POST.
 */
public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
