/*
 * Turns an authorization server reply that carries an error key into a KOAuthException; replies
 * that JsonUtil.toJson maps to null, such as blank text, pass without error.
 */
package com.fennovik.kingdom.api.sdk.utils;

import com.alibaba.fastjson.JSONObject;
import com.fennovik.kingdom.api.sdk.KOAuthException;

public class KUtil {

	/**
	 * 授权服务器的返回中带有 error 时抛出 KOAuthException
	 */
	public static void checkOAuthResponse(String json) throws KOAuthException {
		JSONObject obj = JsonUtil.toJson(json);
		if (obj != null && obj.containsKey("error")) {
			throw new KOAuthException(obj.getString("error"), obj.getString("error_description"));
		}
	}
}
