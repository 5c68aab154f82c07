package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's DbException (not served): thrown by every DbUtils data method when the
 * SQLite work or the entity mapping fails.
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
