package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HttpException (not served): what HttpUtils hands to
 * RequestCallBack.onFailure when the request failed or the server answered an HTTP error.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
