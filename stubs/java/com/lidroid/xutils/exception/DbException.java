// Stand-in for xUtils 2 (not served): a failed read or write of a stored record.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
