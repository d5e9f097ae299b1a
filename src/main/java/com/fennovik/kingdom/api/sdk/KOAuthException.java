/*
 * Checked exception carrying the authorization server's error code and description; the message
 * joins them with a colon, e.g. invalid_client:bad secret, and a missing description prints as
 * null.
 */
package com.fennovik.kingdom.api.sdk;

/**
 * 授权服务器返回的错误（error 与 error_description）
 */
public class KOAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String error;
	private final String errorDesp;

	public KOAuthException(String error, String errorDesp) {
		super(error + ":" + errorDesp);
		this.error = error;
		this.errorDesp = errorDesp;
	}

	public String getError() {
		return error;
	}

	public String getErrorDesp() {
		return errorDesp;
	}
}
