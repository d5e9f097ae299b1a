/*
 * Posts calls to the platform's api.json gateway, reading the base url and client credentials from
 * CommonAction.p. Callers set the api name, version and format in the constructor and merge extra
 * parameters with setAppJsonParams. They then pick a credential path: the held token's
 * access_token, a token obtained by fetching an authorization code and exchanging it, or the
 * configured client_id and client_secret. Each path builds a new credentials map and passes it to
 * execute, which adds the call fields and the extra parameters and sends them as a form through
 * HttpUtil.doPost.
 */
package com.fennovik.kingdom.api.sdk;

import com.fennovik.kingdom.CommonOperation.CommonAction;
import com.fennovik.kingdom.api.sdk.utils.HttpUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 调用平台 api 网关（url + api.json），配置取自 ws.koauth2.properties
 */
public class DefaultKingDomClient {
	private String format;
	private KOAuthToken token;
	private String apiName;
	private String version;
	private String requestCode;
	/**
	 * Kept across calls and never cleared, so parameters from every earlier setAppJsonParams call
	 * are sent with every later call.
	 */
	private Map<String, Object> appJsonParams = new HashMap<String, Object>();

	public DefaultKingDomClient(String format, KOAuthToken token, String apiName, String version) {
		this.format = format;
		this.token = token;
		this.apiName = apiName;
		this.version = version;
	}

	public void setAppJsonParams(Map params) {
		if (params != null) {
			appJsonParams.putAll(params);
		}
	}

	public void setAppJsonParams(String key, String value) {
		appJsonParams.put(key, value);
	}

	/**
	 * 以持有的token调用接口
	 */
	public String buildUrlAndExecute() throws IOException {
		Map<String, Object> caller = new HashMap<String, Object>();
		// With no token, no access_token is sent; a token whose access token is null adds a null
		// value, which HttpUtil.buildQuery then drops from the form.
		if (token != null) {
			caller.put("access_token", token.getAccessToken());
		}
		return execute(caller);
	}

	/**
	 * 先请求code，用code换取token，再调用接口
	 */
	public String buildUrlAndExecute(String clientId, String redirectUri, String clientSecret) throws IOException {
		// requestCode and token are replaced here, so later no-argument calls reuse this token and
		// getRequestCode returns this code.
		requestCode = getCode(clientId, redirectUri);
		token = new KOAuth2Client().getAccessTokenByAuthorization(clientId, clientSecret, requestCode);
		return buildUrlAndExecute();
	}

	/**
	 * 第三方支付：以应用自身的client_id和client_secret调用接口
	 */
	public String buildUrlAndExecuteForThirdPayment() throws IOException {
		Map<String, Object> caller = new HashMap<String, Object>();
		caller.put("client_id", config("clientId"));
		caller.put("client_secret", config("clientSecret"));
		return execute(caller);
	}

	private String execute(Map<String, Object> params) throws IOException {
		params.put("method", apiName);
		params.put("v", version);
		params.put("format", format);
		// appJsonParams is merged last, so a key such as format or method set there overrides the
		// value put above.
		params.putAll(appJsonParams);
		return HttpUtil.doPost(config("url") + "api.json", params);
	}

	private static String config(String name) {
		CommonAction.getInstance();
		return CommonAction.p.getProperty(name);
	}

	/**
	 * 请求授权码：不跟随重定向，从Location中读取code
	 */
	public static String getCode(String appKey, String redirectUrl) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", appKey);
		params.put("redirect_uri", redirectUrl);
		HttpURLConnection conn = (HttpURLConnection) new URL(new KOAuth2Client().getAuthorizeUrl(params))
				.openConnection();
		// Redirects are not followed so that the redirect's Location header stays readable;
		// getHeaderField is what sends the request.
		conn.setInstanceFollowRedirects(false);
		String location = conn.getHeaderField("Location");
		conn.disconnect();
		Matcher code = Pattern.compile("[?&]code=([^&]*)").matcher(location == null ? "" : location);
		return code.find() ? URLDecoder.decode(code.group(1), "UTF-8") : null;
	}

	public String getRequestCode() {
		return requestCode;
	}
}
