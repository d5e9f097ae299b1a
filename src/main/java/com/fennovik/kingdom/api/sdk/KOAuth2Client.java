/*
 * Builds OAuth2 authorization, logout and token-endpoint requests for a single client whose
 * settings live in static fields loaded once from a classpath properties file. The static
 * initializer reads the file and hands it to init, which derives the authorize, token and logout
 * endpoints from the base url. Every token method fills a parameter map with the static client id,
 * secret, redirect URI and scope, then posts or gets it at the token endpoint. Responses become
 * KOAuthToken objects, and failures are mostly turned into error tokens rather than thrown. Two
 * static helpers also store the resulting token in the current HTTP session.
 */
package com.fennovik.kingdom.api.sdk;

import com.alibaba.fastjson.JSONObject;
import com.fennovik.kingdom.CommonOperation.CommonMethod;
import com.fennovik.kingdom.api.sdk.utils.GetSessionUtil;
import com.fennovik.kingdom.api.sdk.utils.HttpUtil;
import com.fennovik.kingdom.api.sdk.utils.JsonUtil;
import com.fennovik.kingdom.api.sdk.utils.KUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpSession;

public class KOAuth2Client {
    /**
     * Endpoints and timeouts stay empty or zero until init succeeds, so a failed configuration
     * load leaves every request pointing at an empty endpoint.
     */
    private static String AUTHORIZE = ""; // 获取授权码
	private static String TOKEN = ""; // 获取认证令牌
	private static String LOGOUT = ""; // 登出接口
	private static int CONNECTTIMEOUT = 0; // 链接超时
	private static int READTIMEOUT = 0; // 读取超时

	private static String DEFAULTCHAESET = "UTF-8";
    private static String clientId;
    private static String clientSecret;
    private static String redirectUri;
    private static String url;
    private static String scope;
    /**
     * Absolute path of the process working directory, resolved from an empty relative File once
     * the configuration has loaded.
     */
    public static String currentPath="";

	static {
		try {
            // A missing resource yields a null stream, which makes Properties.load fail and sends
            // control to the catch block below.
            InputStream in = getResourceAsStream(
                                                              "ws.koauth2.properties");
			Properties props = new Properties();
			props.load(in);
			in.close();
			init(props);
			 File directory = new File("");
			 currentPath = directory.getAbsolutePath();
		} catch (Exception e) {
			// The configuration error is wrapped as JSON and thrown, but it is caught at once and
			// only printed, so class loading still succeeds with default values.
			Map map = new HashMap();
			map.put("error", "invalid_config");
			map.put("error_description", "missing required file configuration"
					+ "_" + e.getMessage());
			try {
				throw new Exception(JsonUtil.toJson(map));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	public static InputStream getResourceAsStream(String name) {
		// A leading slash is removed because ClassLoader.getResourceAsStream takes names without
		// one, so "/ws.koauth2.properties" and "ws.koauth2.properties" find the same file.
		String stripped = name.startsWith("/") ? name.substring(1) : name;

		InputStream stream = null;
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader != null) {
			stream = classLoader.getResourceAsStream(stripped);
		}
        return stream;
    }

	/**
	 * The arguments are not stored; every instance reads the shared static configuration.
	 */
	public KOAuth2Client(String clientId, String clientSecret) {
		
	}
    
	public KOAuth2Client() {
		
	}

	/**
	 * 获取前置授权地址.
	 * 
	 * @return the authorizeUrl
	 */
	public String getAuthorizeUrl() {
		return this._getAuthorizationCode(clientId,redirectUri,null);
	}
	
	public String getAuthorizeUrl(String clientId) {
		Map map = new HashMap();
		// The clientId argument is not used; the static client id is sent, together with an extra
		// flag=1 parameter.
		map.put("flag", "1");
		return this._getAuthorizationCode(KOAuth2Client.clientId,redirectUri,map);
	}
	
	public String getAuthorizeUrl(Map<String, String> params) {
		return this._getAuthorizationCode(clientId,redirectUri,params);
	}

	
	/**
	 * Caller parameters are merged after the defaults, so a key such as scope in params replaces
	 * the configured value; for example, {scope: write} sends scope=write in place of the
	 * configured scope.
	 */
	private String _getAuthorizationCode(String clientId,String redirectUri,Map<String, String> params){
		Map<String, String> basic = new HashMap<String, String>();
		basic.put("client_id", clientId);
		basic.put("response_type", "code");
		basic.put("redirect_uri", redirectUri);
		basic.put("scope", scope);
		if (params!=null&&!params.isEmpty()) {
			basic.putAll(params);
		}
		String query = HttpUtil.buildQueryOne(basic, DEFAULTCHAESET);
		return AUTHORIZE + "?" + query;
	}
	
	/**
	 * 获取退出地址
	 * 
	 * @return the logoutUrl
	 */
	public String getLoginOutUrl(String accessToken,String next) {
		Map<String, String> params = new HashMap<String, String>();
		// Without both the access token and the next address no URL is built, and null is
		// returned.
		if (accessToken != null && next != null) {
			params.put("access_token", accessToken);
			params.put("next", next);
			return LOGOUT + "?"
					+ HttpUtil.buildQuery(params, DEFAULTCHAESET);
		}
		return null;

	}
	
	/**
	 * 通过授权码调用该方法，获取AccessToken对象.
	 * 
	 * @param clientId
	 *            the client id
	 * @param clientSecret
	 *            the client secret
	 * @param code
	 *            the code
	 * @return the access token by authorization code
	 * @throws KOAuthException
	 *             the kO auth exception
	 */
	public KOAuthToken getAccessTokenByAuthorizationCode(String clientId,
			String clientSecret, String code) throws KOAuthException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("grant_type", "authorization_code");
		param.put("code", code);
		param.put("client_id", clientId);
		param.put("client_secret", clientSecret);
		param.put("redirect_uri", redirectUri);
		// Scope is fixed to read here rather than taken from the configured scope, unlike the
		// password grant below.
		param.put("scope", "read");
		return this.makeOAuthAccessToken(TOKEN, param);
	}
	
	public KOAuthToken getAccessTokenByAuthorizationCode(String code) throws KOAuthException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("grant_type", "authorization_code");
		param.put("code", code);
		param.put("client_id", KOAuth2Client.clientId);
		param.put("client_secret", KOAuth2Client.clientSecret);
		param.put("redirect_uri", redirectUri);
		param.put("scope", "read");
		return this.makeOAuthAccessToken(TOKEN, param);
	}
	
	/**
	 * 通过用户输入的参数（密码模式），获取AccessToken对象.
	 * 
	 * @param userInputParam
	 *            the user input parameters
	 * @return the access token by authorization code
	 * @throws KOAuthException
	 *             the kO auth exception
	 */
	public KOAuthToken getAccessTokenByAuthorizationCode(Map<String, String> userInputParam) throws KOAuthException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("grant_type", "password");
		param.put("client_id", KOAuth2Client.clientId);
		param.put("client_secret", KOAuth2Client.clientSecret);
		param.put("scope", scope);
		param.put("redirect_uri", redirectUri);
		param.putAll(userInputParam);
		return this.makeOAuthAccessToken(TOKEN, param);
	}
	

	/**
	 * 通过客户端凭证获取AccessToken对象.
	 * 
	 * @param scope
	 *            the scope
	 * @return the access token by client credentials
	 * @throws KOAuthException
	 *             the kO auth exception
	 */
	public KOAuthToken getAccessTokenByClientCredentials(String scope)
			throws KOAuthException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("grant_type", "client_credentials");
		param.put("client_id", KOAuth2Client.clientId);
		param.put("client_secret", KOAuth2Client.clientSecret);
		//如果自定义了scope
		if (scope != null && !"".equals(scope.trim())) {
			param.put("scope", scope);
		}
		return this.makeOAuthAccessToken(TOKEN, param);
	}
	
	/**
	 * refresh access Token
	 * 
	 * 
	 * @return the access token by refresh token
	 * @throws KOAuthException
	 *             the kO auth exception
	 */
	public KOAuthToken getAccessTokenByRefreshToken(String refreshToken,String scope)
			throws KOAuthException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("grant_type", "refresh_token");
		param.put("client_id", KOAuth2Client.clientId);
		param.put("client_secret", KOAuth2Client.clientSecret);
		// Unlike the client-credentials grant, this check does not trim, so a scope of spaces is
		// still sent.
		if (scope != null && !"".equals(scope)) {
			param.put("scope", scope);
		}
		System.out.println("-------refresh_token-----------");
		param.put("refresh_token", refreshToken);
		return this.makeOAuthAccessToken(TOKEN, param);
	}

	/**
	 * An IOException does not propagate: it becomes a token carrying error invalid_return_code and
	 * the exception message. A response body goes through KUtil.checkOAuthResponse before parsing,
	 * so any KOAuthException from that check reaches the caller. If doPost returns null without
	 * throwing, null is returned.
	 */
	private KOAuthToken makeOAuthAccessToken(String url,Map<String, String> params)throws KOAuthException {
		KOAuthToken accessToken = null;
		String jsonResult = null;
		try {
			jsonResult = HttpUtil
					.doPost(url, params, CONNECTTIMEOUT, READTIMEOUT);
		} catch (IOException e) {
			accessToken = new KOAuthToken();
			accessToken.setError("invalid_return_code");
			accessToken.setError_description(e.getLocalizedMessage());
		}
		if (jsonResult != null) {
			KUtil.checkOAuthResponse(jsonResult);
			accessToken = new KOAuthToken(jsonResult);
		}
		return accessToken;
	}
	
	
	/**
	 * Requests a read-scope token with grant type implicit over GET and, whether it succeeds or
	 * fails, stores the result in the HTTP session under the key token when a session exists.
	 */
	public static KOAuthToken getPulicAtoken(String clientId,String redirectUri,String clientSecret){
        Map<String, String> param = new HashMap<String, String>();
        param.put("client_id", clientId);
        param.put("redirect_uri", redirectUri);
        param.put("client_secret", clientSecret);
        param.put("grant_type", "implicit");
        param.put("scope", "read");
       String jsonResult =null;
       KOAuthToken token =null;
        try {
            jsonResult = HttpUtil.doGet(TOKEN, param);
            // Only whether a response arrived is logged, not the response body.
            CommonMethod.commonOutput("接口测试页面专用方法正在请求token，请求结果是:"+(jsonResult != null ? "[received]" : null));
            if (jsonResult != null) {
                KUtil.checkOAuthResponse(jsonResult);
                token = new KOAuthToken(jsonResult);
            }
            JSONObject obj=JsonUtil.toJson(jsonResult);
            // The refresh path runs only when the entire raw response equals this literal,
            // including its trailing space.
            if("access_token_has_expired ".equals(jsonResult)){
                String temp =getFreshTocken(obj.get("refresh_token").toString());
                token.setAccessToken(temp);
            }
            
        } catch (Exception e) {
            token = new KOAuthToken();
            token.setError("invalid_return_code");
            token.setError_description(e.getLocalizedMessage());
        }
       HttpSession session = GetSessionUtil.getSession();
       CommonMethod.commonOutput("获取session");
       if(session!=null){
           CommonMethod.commonOutput("公共token放入session");
           session.setAttribute("token", token);
       }
        return token;
    }


    
    /**
     * Wraps the three-argument authorization-code exchange and converts a KOAuthException into an
     * error token that carries the exception's error and description.
     */
    public KOAuthToken getAccessTokenByAuthorization(String clientId,String clientSecret,String code ){
        KOAuth2Client kc = new KOAuth2Client(clientId, clientSecret);
        KOAuthToken token = null;
        try {
            token = kc.getAccessTokenByAuthorizationCode(clientId, clientSecret,code);
        } catch (KOAuthException e) {
            token =new KOAuthToken();
            token.setError(e.getError());
            token.setError_description(e.getErrorDesp());
        }
        // The log line includes the token's full toString output.
        CommonMethod.commonOutput("有权限的token" + token.toString());
      
        return token;
    }
   
    
    /**
     * Same flow as the four-argument overload, but it uses the statically configured client id,
     * redirect URI and secret.
     */
    public static KOAuthToken getPulicAtoken(){
    Map<String, String> param = new HashMap<String, String>();
    param.put("client_id", clientId);
    param.put("redirect_uri", redirectUri);
    param.put("client_secret", clientSecret);
    param.put("grant_type", "implicit");
    param.put("scope", "read");
   String jsonResult =null;
   KOAuthToken token =null;
   try {
       jsonResult = HttpUtil.doGet(TOKEN, param);
       
       
       if (jsonResult != null) {
           KUtil.checkOAuthResponse(jsonResult);
           token = new KOAuthToken(jsonResult);
       }
       JSONObject obj = JsonUtil.toJson(jsonResult);
       if("access_token_has_expired ".equals(jsonResult)){
           String temp =getFreshTocken(obj.get("refresh_token").toString());
           token.setAccessToken(temp);
       }
       
   } catch (Exception e) {
       token = new KOAuthToken();
       token.setError("invalid_return_code");
       token.setError_description(e.getLocalizedMessage());
   }
  HttpSession session = GetSessionUtil.getSession();
  CommonMethod.commonOutput("获取session");
  if(session!=null){
      CommonMethod.commonOutput("公共token放入session");
      session.setAttribute("token", token);
  }
   return token;
}
    
    public void setRedirectUri (String redirectUri  ){ 
    }
    
    /**
     * Same conversion as the three-argument version, using the static client credentials through
     * the single-argument code exchange.
     */
    public  KOAuthToken getAccessTokenByAuthorization(String code   ){ 
        KOAuth2Client kc = new KOAuth2Client(KOAuth2Client.clientId, KOAuth2Client.clientSecret);
        KOAuthToken token = null;
        try {
            token = kc.getAccessTokenByAuthorizationCode(code);
        } catch (KOAuthException e) {
            token =new KOAuthToken();
            token.setError(e.getError());
            token.setError_description(e.getErrorDesp());
        }
        CommonMethod.commonOutput("有权限的token" + token.toString());
         return token;
    }
    
    
    /**
     * Runs the password grant; the map supplies the user's fields and may override client
     * settings. Unlike the other wrappers, it writes no log line.
     */
    public KOAuthToken getAccessTokenByAuthorization(Map<String, String> map ){ 
        KOAuth2Client kc = new KOAuth2Client(KOAuth2Client.clientId, KOAuth2Client.clientSecret);
        KOAuthToken token = null;
        try {
            token = kc.getAccessTokenByAuthorizationCode(map);
        } catch (KOAuthException e) {
            token =new KOAuthToken();
            token.setError(e.getError());
            token.setError_description(e.getErrorDesp());
        }
         return token;
    }

    public static String getSecretTocken()  {
        return null;
        
    }
    
    /**
     * Posts through the two-argument doPost overload, which takes no connect or read timeout from
     * this class, and returns only the access_token field. An IOException yields null, and the
     * response is not passed through checkOAuthResponse.
     */
    public static String  getSecretAtoken(String code){
        Map<String, String> param = new HashMap<String, String>();
        param.put("client_id", clientId);
        param.put("redirect_uri", redirectUri);
        param.put("grant_type", "authorization_code");
        param.put("client_secret", clientSecret);
        param.put("code", code);
        try {
            String jsonResult = HttpUtil.doPost(TOKEN,param);
            JSONObject obj=JsonUtil.toJson(jsonResult);
            return obj.getString("access_token");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Any failure, including a missing access_token field whose toString would throw, is swallowed
     * and produces null.
     */
    public static String getFreshTocken(String refreshToken){
        Map<String, String> param = new HashMap<String, String>();
        param.put("client_id", clientId);
        param.put("redirect_uri", redirectUri);
        param.put("client_secret", clientSecret);
        param.put("grant_type", "refresh_token");
        param.put("refresh_token", refreshToken);
        try {
            
            String jsonResult = HttpUtil.doGet(TOKEN, param);
                    if (jsonResult != null) {
                KUtil.checkOAuthResponse(jsonResult);
            }
            JSONObject obj = JsonUtil.toJson(jsonResult);
            return obj.get("access_token").toString();
        } catch (Exception e) {
           return null;
        }
       
    }
	
	/**
	 * 转换发送map
	 */
	public static String SendSsoTicket(String restName, Map map ) {
		// The caller's map is changed in place: client_id is added to it before sending.
		map.put("client_id", clientId);
		
		// The path is appended to the base url directly, so restName must supply whatever
		// separator url lacks.
		String urlSso = url + restName;

        try {
            String response =HttpUtil.doPost(urlSso, map);
                return response;
        } catch (IOException e) {
            e.printStackTrace();
            // An empty string marks a transport failure, which callers can tell apart from a real
            // response body.
            return "";
        }
		
	}
	
	/**
	 * KOauth初始化配置.
	 * 
	 * @param props
	 *            the props
	 * @throws Exception
	 */
	public static void init(Properties props) throws Exception {
		// Reads the base url first and derives the other endpoints from it; fields are assigned as
		// they are read, so a later failure keeps the values set before it.
		if (props == null) {
			throw new Exception("missing required file configuration");
		}

		String CONNECTTIMEOUTOBJ = null;
		String READTIMEOUTOBJ = null;

		url = props.getProperty("url");
		if (url == null) {
			Map map = new HashMap();
			map.put("error", "invalid_config");
			map.put("error_description",
					"The request is missing a required parameter");
			try {
				throw new Exception(JsonUtil.toJson(map));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Without a url, init prints the error and returns normally, leaving every other field
			// unchanged.
			return;
		}

		AUTHORIZE = props.getProperty("AUTHORIZE");
		try {
			// If the property is absent, trim throws a NullPointerException, and the catch applies
			// the same default as a blank value; for example, url "base/" gives
			// "base/oauth/authorize".
			AUTHORIZE = props.getProperty("AUTHORIZE").trim();
			if (AUTHORIZE == null || "".equalsIgnoreCase(AUTHORIZE)) {
				AUTHORIZE = url + "oauth/authorize";
			}
		} catch (Exception e) {
			if (url != null) {
				AUTHORIZE = url + "oauth/authorize";
			}
		}
		
        clientId =props.getProperty("clientId");
       clientSecret =props.getProperty("clientSecret");
		// Token and logout endpoints are always derived from url and cannot be overridden by
		// properties.
		TOKEN = url + "oauth/token";
		LOGOUT = url + "oauth/logout";
		CONNECTTIMEOUTOBJ = props.getProperty("CONNECTTIMEOUT");
		READTIMEOUTOBJ = props.getProperty("READTIMEOUT");

		// The non-short-circuit & still evaluates "".equals(null), which is false, so no exception
		// arises. Both timeouts must be present and non-empty for either to be set; a non-numeric
		// value throws NumberFormatException before the charset, redirect URI and scope are read.
		if (null != READTIMEOUTOBJ & !"".equals(READTIMEOUTOBJ)
				& null != CONNECTTIMEOUTOBJ & !"".equals(CONNECTTIMEOUTOBJ)) {
			CONNECTTIMEOUT = Integer.parseInt(CONNECTTIMEOUTOBJ);
			READTIMEOUT = Integer.parseInt(READTIMEOUTOBJ);
		}

		// This replaces the UTF-8 default with the property value, so an absent key leaves the
		// charset null.
		DEFAULTCHAESET = props.getProperty("DEFAULTCHAESET"); 
		redirectUri =props.getProperty("RedirectUri");
		scope = props.getProperty("scope");
		
		// clientSecret is not checked here, and LOGOUT and url are already non-null at this point,
		// so only a missing clientId, redirectUri or scope can throw; those fields stay assigned
		// even when it does.
		if ((clientId == null || LOGOUT == null || url == null || redirectUri == null || scope == null)) {
			throw new Exception("The request is missing a required parameter");
		}

	}
	 
}
