/*
 * Reads only username from a JSON text and writes it back into a shared JSONObject, next to the
 * token fields that KOAuthToken writes there.
 */
package com.fennovik.kingdom.api.sdk.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录用户，与令牌存放在同一段 json 中
 */
public class User {
	private String username;

	public User(String json) {
		username = JSONObject.parseObject(json).getString("username");
	}

	public void putToJSONObject(JSONObject obj) {
		obj.put("username", username);
	}
}
