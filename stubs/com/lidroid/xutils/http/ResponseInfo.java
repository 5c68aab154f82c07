package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's ResponseInfo (not served): carries the response body of a request
 * sent by HttpUtils in the public field {@code result}.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
