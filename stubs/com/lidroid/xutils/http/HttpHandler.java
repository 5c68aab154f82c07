package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's HttpHandler (not served): the handle of a request that HttpUtils.send
 * started. After cancel() the request's callback is no longer called.
 */
public class HttpHandler<T> {

	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
