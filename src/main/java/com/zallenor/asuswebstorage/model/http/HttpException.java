package com.zallenor.asuswebstorage.model.http;

/**
 * Exception that carries an HTTP status code; -1 means none was given.
 */
public class HttpException extends Exception {
	public int statusCode = -1;
	public HttpException(int statusCode) {
		this.statusCode = statusCode;
	}
}
