package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HttpException (not served): what HttpUtils hands to
 * RequestCallBack.onFailure, with the HTTP status code when the server answered one (0 otherwise).
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
