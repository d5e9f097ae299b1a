/*
 * Sends form-encoded HTTP requests to the platform and returns the response body as UTF-8 text.
 * Both doPost overloads and doGet build the query with buildQuery, which drops empty names and
 * values, and hand it to send. For POST, send writes the query as the body; for GET, it appends
 * the query to the url. Responses with status 400 or above are read from the error stream, so
 * callers get the server's error text instead of an exception.
 */
package com.fennovik.kingdom.api.sdk.utils;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单方式请求平台服务器；无论状态码如何都返回响应正文
 */
public class HttpUtil {
	private static final String CHARSET = "UTF-8";

	public static String doPost(String url, Map<String, String> params, int connectTimeout, int readTimeout)
			throws IOException {
		// A timeout of 0 means no limit in HttpURLConnection; the map overload below passes 0 for
		// both.
		return send("POST", url, buildQuery(params, CHARSET), connectTimeout, readTimeout);
	}

	/**
	 * 不是字符串的值按其 json 文本发送
	 */
	public static String doPost(String url, Map map) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (Object key : map.keySet()) {
			// Non-string values become JSON text, e.g. Integer 5 becomes 5 and a list [4] becomes
			// [4]; null stays null and is then dropped by buildQuery.
			Object value = map.get(key);
			params.put(String.valueOf(key),
					value == null || value instanceof String ? (String) value : JSON.toJSONString(value));
		}
		return doPost(url, params, 0, 0);
	}

	public static String doGet(String url, Map<String, String> params) throws IOException {
		return send("GET", url, buildQuery(params, CHARSET), 0, 0);
	}

	/**
	 * 名或值为空的参数不拼入
	 */
	public static String buildQuery(Map<String, String> params, String charset) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Example: {a=1, b=, c=null} gives a=1.
			if (entry.getKey() != null && entry.getKey().length() > 0
					&& entry.getValue() != null && entry.getValue().length() > 0) {
				append(query, entry.getKey(), entry.getValue(), charset);
			}
		}
		return query.toString();
	}

	/**
	 * 每个参数都拼入，null 值拼为空串
	 */
	public static String buildQueryOne(Map<String, String> params, String charset) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Here {a=1, b=null} gives a=1&b=.
			append(query, entry.getKey(), entry.getValue() == null ? "" : entry.getValue(), charset);
		}
		return query.toString();
	}

	private static void append(StringBuilder query, String name, String value, String charset) {
		try {
			// Pairs are joined with &, and names and values are URL-encoded, so a b becomes a+b
			// and & becomes %26.
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(name, charset)).append('=').append(URLEncoder.encode(value, charset));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name surfaces as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	private static String send(String method, String url, String query, int connectTimeout, int readTimeout)
			throws IOException {
		boolean post = "POST".equals(method);
		HttpURLConnection conn = (HttpURLConnection) new URL(
				post || query.length() == 0 ? url : url + "?" + query).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET);
			// getOutputStream opens the connection; the body has to be written before
			// getResponseCode completes the request.
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes(CHARSET));
			out.close();
		}
		// getErrorStream can return null, in which case the body stays empty and an empty string
		// is returned.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
		}
		return body.toString(CHARSET);
	}
}
