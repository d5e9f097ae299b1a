/*
 * Holds a token parsed from the authorization server's JSON and writes it back under the same
 * keys, so the constructor and putToJSONObject round-trip the six token fields. The error fields
 * are not read from JSON; they are set only through their setters and show only in toString.
 */
package com.fennovik.kingdom.api.sdk;

import com.alibaba.fastjson.JSONObject;

/**
 * 认证令牌，由授权服务器返回的 json 构造
 */
public class KOAuthToken {
	private String accessToken;
	private String refreshToken;
	private long expiresIn;
	private String scope;
	private String sessionKey;
	private String sessionSecret;
	private String error;
	private String error_description;

	public KOAuthToken() {
	}

	public KOAuthToken(String json) {
		JSONObject obj = JSONObject.parseObject(json);
		accessToken = obj.getString("access_token");
		refreshToken = obj.getString("refresh_token");
		// getLongValue yields 0 when expires_in is absent.
		expiresIn = obj.getLongValue("expires_in");
		scope = obj.getString("scope");
		sessionKey = obj.getString("session_key");
		sessionSecret = obj.getString("session_secret");
	}

	/**
	 * 把令牌按授权服务器的字段名写回 obj
	 */
	public void putToJSONObject(JSONObject obj) {
		// The error fields are left out, so an error token written here reads back without its
		// error.
		obj.put("access_token", accessToken);
		obj.put("refresh_token", refreshToken);
		obj.put("expires_in", expiresIn);
		obj.put("scope", scope);
		obj.put("session_key", sessionKey);
		obj.put("session_secret", sessionSecret);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public String getScope() {
		return scope;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getSessionSecret() {
		return sessionSecret;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setError_description(String error_description) {
		this.error_description = error_description;
	}

	/**
	 * 用于日志：令牌正文不输出
	 */
	@Override
	public String toString() {
		// Token values print only as [received] and the session secret as ******, while scope,
		// sessionKey and both error fields print as they are; absent values print as null.
		return "KOAuthToken[accessToken=" + (accessToken != null ? "[received]" : null)
				+ ",refreshToken=" + (refreshToken != null ? "[received]" : null)
				+ ",expiresIn=" + expiresIn + ",scope=" + scope + ",sessionKey=" + sessionKey
				+ ",sessionSecret=" + (sessionSecret != null ? "******" : null)
				+ ",error=" + error + ",error_description=" + error_description + "]";
	}
}
