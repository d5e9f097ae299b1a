/*
 * Wraps the Kingdom API client. A lazily built singleton loads ws.koauth2.properties into the
 * static p. Entry methods check an 'apiName,version' string, pass the parameters (a string, JSON
 * text or map, with an optional KOAuthToken) to CommonMethod.commonMethod, and turn the response
 * into JSON. The string-returning entry points read their input from instance fields set through
 * the setters, leave the body in the json field and return the key "json_message"; the
 * commonCopeMethodForJava overloads take arguments and return a JSONObject. Static helpers get
 * OAuth tokens and send SSO ticket requests through KOAuth2Client, and copeLogin chains a login
 * query, a token request, session storage and a branch lookup.
 */
package com.fennovik.kingdom.CommonOperation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fennovik.kingdom.api.sdk.DefaultKingDomClient;
import com.fennovik.kingdom.api.sdk.KOAuth2Client;
import com.fennovik.kingdom.api.sdk.KOAuthToken;
import com.fennovik.kingdom.api.sdk.utils.BatchRunRequest;
import com.fennovik.kingdom.api.sdk.utils.GetSessionUtil;
import com.fennovik.kingdom.api.sdk.utils.JsonUtil;
import com.fennovik.kingdom.api.sdk.utils.getParamUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpSession;

/**
 * The constructor is private, so getInstance is the only way to get an object, and the instance
 * fields at the bottom are shared by all of its callers.
 */
public class CommonAction {
	private CommonAction(){};

	private static CommonAction commonAction=null;
	
	//配置文件ws.koauth2.properties的内容
	public static Properties p = null;
	
	/**
	 * Synchronized so that two first callers cannot both build the instance and load the file. The
	 * file is read through the thread context class loader. If it is missing or unreadable, the
	 * error is printed and the instance is still returned, with p left null or empty.
	 */
	public static synchronized CommonAction getInstance(){
		if(commonAction==null){
			
			commonAction = new CommonAction();
			
			InputStream in;
			try {
				//获取配置文件
				 in = Thread.currentThread().getContextClassLoader().getResourceAsStream("ws.koauth2.properties"); 
				 p = new Properties();
				 p.load(in);
				 
				 //设置默认的log4j内容
				 p.put("log4j.appender.A1", "org.apache.log4j.FileAppender");
				 p.put("log4j.appender.A1.layout", "org.apache.log4j.PatternLayout");
				 p.put("log4j.appender.A1.layout.ConversionPattern", "%r %d{yyyy-MM-dd HH:mm:ss SSS}  %p -%m%n");
				 p.put("log4j.appender.A2", "org.apache.log4j.ConsoleAppender");
				 p.put("log4j.appender.A2.layout", "org.apache.log4j.PatternLayout");
				 p.put("log4j.appender.A2.layout.ConversionPattern", "%r %d{yyyy-MM-dd HH:mm:ss SSS}  %p -%m%n");
				 
				 in.close();
				 CommonMethod.commonOutput("====clientid====="+p.get("clientId"));
				 // The secret is masked: it prints as ****** when set and as null when absent.
				 CommonMethod.commonOutput("======secret======."+(p.get("clientSecret")==null?null:"******"));
				 CommonMethod.commonOutput("=====url====="+p.get("url"));
				 CommonMethod.commonOutput("======redirecturl========"+p.get("RedirectUri"));
				
			} catch (Exception e) {
				Map<String, String> map=new HashMap<String, String>();
				map.put("error", "invalid_config");
				map.put("error_description", "missing required file configuration:"+e.getMessage());
				try {
					// The exception is thrown and caught at once, so its only effect is printing a
					// stack trace whose message is the error JSON.
					throw new Exception(JsonUtil.toJson(map));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
		}
		return commonAction;
	}
	
	//通用入口，根据用户传入的方法名称和参数调用，返回json格式
	public String commonCopeMethod(){
		CommonMethod.commonOutput("本次请求开始");
		if(userInputParams==null){
			userInputParams = "";
		}
		
		// A null or empty name puts an invalid_params error into json and returns before any
		// request is made and before the end log line.
		if(apinameAndVersion==null||"".equalsIgnoreCase(apinameAndVersion)){
			try {
				throw new Exception();
			} catch (Exception e) {
				Map<String,String> errorTip = new HashMap<String,String>();
				errorTip.put("error", "invalid_params");
				errorTip.put("error_description", "format of apinameAndVersion must like 'apiName,version'");
				json=JsonUtil.toJson(errorTip);
				return "json_message";
			}
		}
		
		try {
			json=JsonUtil.toJson(CommonMethod.commonMethod(userInputParams,apinameAndVersion, null)).toString();
			
			// The callback is used only if it is made of word characters, '$' and '.'. For
			// example, 'app.cb' gives 'app.cb({...})', while 'cb(1);x' fails the match and the
			// plain JSON is kept.
			if(null!=callback&&callback.matches("[\\w$.]+")){
			json=callback+"("+json+")";
			}
		} catch (Exception e) {
			// On failure json holds the exception message as is, and it is never wrapped in the
			// callback.
			json = e.getMessage();
		}
		
		CommonMethod.commonOutput("本次请求结束");
		return "json_message";
	}
	
	//通用入口，根据用户传入的json格式参数调用，返回json格式
	public String commonCopeMethodForInputJsonParams(){
		CommonMethod.commonOutput("本次请求开始");
		if(userInputParams==null){
			userInputParams = "";
		}
		
		if(apinameAndVersion==null||"".equalsIgnoreCase(apinameAndVersion)){
			try {
				throw new Exception();
			} catch (Exception e) {
				Map<String,String> errorTip = new HashMap<String,String>();
				errorTip.put("error", "invalid_params");
				errorTip.put("error_description", "format of apinameAndVersion must like 'apiName,version'");
				json=JsonUtil.toJson(errorTip);
				return "json_message";
			}
		}
		JSONObject obj;
		try {
			 obj = JSONObject.parseObject(userInputParams);
		} catch (Exception e) {
			Map<String,String> errorTip = new HashMap<String,String>();
			errorTip.put("error", "invalid_params");
			errorTip.put("error_description", "format of input param is invalid");
			json=JsonUtil.toJson(errorTip);
			return "json_message";
		}
		
		try {
			json=JsonUtil.toJson(CommonMethod.commonMethod(obj,apinameAndVersion, null)).toString();
		} catch (Exception e) {
			json = e.getMessage();
			return "json_message";
		}
		
		if(null!=callback&&callback.matches("[\\w$.]+")){
		json=callback+"("+json+")";
		}
		
		CommonMethod.commonOutput("本次请求结束");
		return "json_message";
	}
	
	//通用入口，返回JsonObject
		public JSONObject commonCopeMethodForJava(String userInputParams, String apinameAndVersion){
			CommonMethod.commonOutput("本次请求开始");
			if(userInputParams==null){
				userInputParams = "";
			}
			
			JSONObject result=null;
					
			if(apinameAndVersion==null||"".equalsIgnoreCase(apinameAndVersion)){
				try {
					Map<String,String> errorTip = new HashMap<String,String>();
					errorTip.put("error", "invalid_params");
					errorTip.put("error_description", "format of apinameAndVersion must like 'apiName,version'");
					json=JsonUtil.toJson(errorTip);
					throw new Exception(json);
				} catch (Exception e) {
					e.printStackTrace();
					return JsonUtil.toJson(json);
				}
			}
			
			try {
				result = JsonUtil.toJson(CommonMethod.commonMethod(userInputParams,apinameAndVersion, null));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			CommonMethod.commonOutput("本次请求结束");
			return result;
		}
		
		//通用入口，返回JsonObject
		public JSONObject commonCopeMethodForJava(String userInputParams, String apinameAndVersion,KOAuthToken token){
			CommonMethod.commonOutput("本次请求开始");
			if(userInputParams==null){
				userInputParams = "";
			}
			
			JSONObject result=null;
					
			if(apinameAndVersion==null||"".equalsIgnoreCase(apinameAndVersion)){
				try {
					Map<String,String> errorTip = new HashMap<String,String>();
					errorTip.put("error", "invalid_params");
					errorTip.put("error_description", "format of apinameAndVersion must like 'apiName,version'");
					json=JsonUtil.toJson(errorTip);
					throw new Exception(json);
				} catch (Exception e) {
					e.printStackTrace();
					return JsonUtil.toJson(json);
				}
			}
			
			try {
				result = JsonUtil.toJson(CommonMethod.commonMethod(userInputParams,apinameAndVersion,token));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			CommonMethod.commonOutput("本次请求结束");
			return result;
		}
		
		//通用入口，返回JsonObject,map入参
		public JSONObject commonCopeMethodForJava(Map map, String apinameAndVersion){
			CommonMethod.commonOutput("本次请求开始");
			if(map==null){
				map = new HashMap();
			}
			
			JSONObject result=null;
					
			if(apinameAndVersion==null||"".equalsIgnoreCase(apinameAndVersion)){
				try {
					Map<String,String> errorTip = new HashMap<String,String>();
					errorTip.put("error", "invalid_params");
					errorTip.put("error_description", "format of apinameAndVersion must like 'apiName,version'");
					json=JsonUtil.toJson(errorTip);
					throw new Exception(json);
				} catch (Exception e) {
					e.printStackTrace();
					return JsonUtil.toJson(json);
				}
			}
			
			try {
				result = JsonUtil.toJson(CommonMethod.commonMethod(map,apinameAndVersion,null));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			CommonMethod.commonOutput("本次请求结束");
			return result;
		}
		
		//通用入口，返回JsonObject,map入参
		public JSONObject commonCopeMethodForJava(Map map, String apinameAndVersion,KOAuthToken token){
			CommonMethod.commonOutput("本次请求开始");
			if(userInputParams==null){
				userInputParams = "";
			}
			
			JSONObject result=null;
					
			if(apinameAndVersion==null||"".equalsIgnoreCase(apinameAndVersion)){
				try {
					Map<String,String> errorTip = new HashMap<String,String>();
					errorTip.put("error", "invalid_params");
					errorTip.put("error_description", "format of apinameAndVersion must like 'apiName,version'");
					json=JsonUtil.toJson(errorTip);
					throw new Exception(json);
				} catch (Exception e) {
					e.printStackTrace();
					return JsonUtil.toJson(json);
				}
			}
			
			try {
				result = JsonUtil.toJson(CommonMethod.commonMethod(map,apinameAndVersion,token));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			CommonMethod.commonOutput("本次请求结束");
			return result;
		}
	
	//通用入口，map中需带apiMethod和version，返回items
	public String commonCopeMethodForJava(Map map){
		CommonMethod.commonOutput("本次请求开始");
		Object apiMethod = map.get("apiMethod");
		Object version = map.get("version");
		if(apiMethod==null||version==null){
			//1,请求方法或者方法版本号出错
			Map<String,String> maps = new HashMap<String,String>();
			maps.put("error", "invalid_return_code");
			maps.put("error_description", "request method or method version name can not be empty!");
			try {
				throw new Exception(JsonUtil.toJson(maps));
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}else{
			map.remove("apiMethod");
		}
		String result = null;
		try {
			DefaultKingDomClient dk=new DefaultKingDomClient("json", null, apiMethod.toString(), version.toString());
			dk.setAppJsonParams(map);
			String temp = dk.buildUrlAndExecuteForThirdPayment();
			JSONObject obj =JSONObject.parseObject(temp);
			JSONObject kdjson = obj.getJSONObject("kdjson");
			String flag =  kdjson.getString("flag");
			if("1".equalsIgnoreCase(flag)){
				result = kdjson.getString("items");
			}else{
				//2,返回结果旗标不是1
				Map<String,String> maps = new HashMap<String,String>();
				maps.put("error", "invalid_return_code");
				maps.put("error_description", "request failed");
				result = JsonUtil.toJson(maps);
			}
		} catch (Exception e) {
			Map<String,String> maps = new HashMap<String,String>();
			maps.put("error", "invalid_return_code");
			maps.put("error_description", "request failed,detail info:"+e.getMessage());
			result = JsonUtil.toJson(maps);
			try {
				throw new Exception(JsonUtil.toJson(maps));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		CommonMethod.commonOutput("本次请求结束");
		return result;
	}
	
	//用于获取自定义控制类型的requestcode和返回结果
	public String commonCopeMethodForGetRequestCodeAndResult(String userInputParams, String apinameAndVersion,String clientId,String redirectUri,String clientSecret){
		CommonMethod.commonOutput("本次请求开始");
		String result = "";
		try {
			
			result = CommonMethod.commonMethodReturnRequestCodeAndResult(userInputParams, apinameAndVersion, null, clientId, redirectUri, clientSecret);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		CommonMethod.commonOutput("本次请求结束");
		return result;
	}
	
	//用于获取自定义控制类型的requestcode和返回结果
	public String commonCopeMethodForGetRequestCodeAndResult(String userInputParams, String apinameAndVersion){
		String result = "";
		try {
			
			result = CommonMethod.commonMethodReturnRequestCodeAndResult(userInputParams, apinameAndVersion, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	//用于获取自定义控制类型的requestcode和返回结果
		public String commonCopeMethodForGetRequestCodeAndResult(String userInputParams, String apinameAndVersion,KOAuthToken token){
			
			String result = "";
			try {
				
				result = CommonMethod.commonMethodReturnRequestCodeAndResult(userInputParams, apinameAndVersion, token);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
	
	/**
	 * Returns the authorize URL, or the exception message, directly and also stores it in json;
	 * getAuthorizeUrl below returns only the result key.
	 */
	public String getAuthorizeUrlForTest(String appKey){
		try{
			KOAuth2Client kc = new KOAuth2Client();
			json = kc.getAuthorizeUrl(appKey);
		}catch(Exception e){
			json = e.getMessage();
		}
		return json;
	}
	
	
	public String getAuthorizeUrl(){
		try{
			KOAuth2Client kc = new KOAuth2Client();
			json = kc.getAuthorizeUrl();
		}catch(Exception e){
			json = e.getMessage();
		}
		return "json_message";
	}
	
	
	/**
	 * Exchanges the code field for a token and writes its fields into json as one JSON object,
	 * with expiresIn turned into text by string concatenation. A null token gives an errorMsg
	 * object, and an exception gives its message.
	 */
	public String getAccessTokenByAuthorizationCodeForAjax(){
		KOAuth2Client kc = new KOAuth2Client();
		String tokenJson = "";
		try {
			KOAuthToken token = kc.getAccessTokenByAuthorization(code);
			Map<String,String> map = new HashMap<String,String>();
			if (token != null) {
				map.put("accessToken", token.getAccessToken());
				map.put("expiresIn", token.getExpiresIn()+"");
				map.put("refreshToken", token.getRefreshToken());
				map.put("sessionSecret", token.getSessionSecret());
				map.put("sessionKey", token.getSessionKey());
				map.put("scope", token.getScope());
				tokenJson = JsonUtil.toJson(map).toString();
			}else{
				map.put("errorMsg", "failed for getting token");
				tokenJson = JsonUtil.toJson(map).toString();
			}
		} catch (Exception e) {
			tokenJson = e.getMessage();
		}
		json = tokenJson;
		return "json_message";
	}
	
	
	/**
	 * Returns null when the exchange throws; the error is only printed.
	 */
	public static KOAuthToken getAccessTokenByAuthorizationCodeForJava(String code){
		KOAuth2Client kc = new KOAuth2Client();
		KOAuthToken token = null;
		try {
			token = kc.getAccessTokenByAuthorization(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	return token;
	
	}
	
	
	
	/**
	 * getParamUtils.getParam turns the parameter string into a map; copeLogin passes it in the
	 * form 'username=<name>,password=<pw>'. Returns null when the request throws.
	 */
	public static KOAuthToken getAccessTokenByUserForJava(String userInputParams){
		KOAuth2Client kc = new KOAuth2Client();
		KOAuthToken token = null;
		Map<String, String> userInputParamsMap = getParamUtils.getParam(userInputParams);
		try {
			token = kc.getAccessTokenByAuthorization(userInputParamsMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return token;
	
	}
	
	public static KOAuthToken getKOAuthToken(){
		
		return KOAuth2Client.getPulicAtoken();
	}
	
	/**
	 * getTicket, checkTicket and checkTicketNSDK differ only in the REST name handed to
	 * SendSsoTicket together with the caller's map; the response text is returned unchanged.
	 */
	public static String getTicket(Map map){
		
		String restName="getTicket.json";
		
		return KOAuth2Client.SendSsoTicket(restName, map);
	}
	
	public static String checkTicket(Map map){
		
		String restName="checkTicket.json";
				
		return KOAuth2Client.SendSsoTicket(restName, map);
	}
	
	public static String checkTicketNSDK(Map map){
		
        String restName="checkTicketNSDK.json";
				
		return KOAuth2Client.SendSsoTicket(restName, map);
	}
	
/**
 * Same as the no-argument getKOAuthToken, but the client settings are passed explicitly instead of
 * being left to KOAuth2Client.
 */
public static KOAuthToken getKOAuthToken(String clientId,String redirectUri,String clientSecret){
		
		return KOAuth2Client.getPulicAtoken(clientId, redirectUri, clientSecret);
	}
	
	public static KOAuthToken getAccessTokenByAuthorizationCodeForJava(String clientId,String clientSecret,String code){
		KOAuth2Client kc = new KOAuth2Client();
		KOAuthToken token = null;
		try {
			token = kc.getAccessTokenByAuthorization(clientId,clientSecret,code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	return token;
	
	}
	
	/**
	 * Asks DefaultKingDomClient for a request code using the appKey and redirectUrl fields; on
	 * failure json is set to "".
	 */
	public String getRequestCode() {
		String code = "";
		try {
			code = DefaultKingDomClient.getCode(appKey, redirectUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		json = code;
		return "json_message";

	}
	
	//把items中的Integer、BigDecimal、Long转化为string类型，null转为空串
	private static void integerToString(JSONObject result){
		
		JSONArray arr = new JSONArray();
		// An empty result, or a null or empty items array, leaves everything unchanged.
		if(result.size()==0){
			
		}else{
			JSONObject kdjson = (JSONObject)result.get("kdjson");
			arr = (JSONArray)kdjson.get("items");
			
			Map map = new HashMap();
			
			//如果arr大小为零的话那么就不用处理转化类型
			if(null==arr||arr.size()==0){
				
			}else{
				for(int i=0;i<arr.size();i++){
					map = (Map)arr.get(i);
					Iterator it = map.keySet().iterator();
					
					while(it.hasNext()){
						String key = (String) it.next();
						Object value = map.get(key);
						
						if(value==null){
							map.put(key, "");
						}else{
							String valueName = value.getClass().getName();
							if(value instanceof Integer){
								String valueDmp = String.valueOf(value);
								map.put(key, valueDmp);
							}else if("java.math.BigDecimal".equals(valueName)){
								String valueDmp = String.valueOf(value);
								map.put(key, valueDmp);
							}else if("java.lang.Long".equals(valueName)){
								String valueDmp = String.valueOf(value);
								map.put(key, valueDmp);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The current session is invalidated before the SSO logout request is sent, so the local login
	 * is already gone even if that request throws. The kdjson part of the reply is returned as a
	 * map.
	 */
	public static Map<String,String> logOutSSo(Map map){
		HttpSession session = GetSessionUtil.getSession();
		if(session!=null){
			session.invalidate();
            session=null;
		}
		String restName="logOutSso.json";
		JSONObject obj = JSONObject.parseObject(KOAuth2Client.SendSsoTicket(restName, map));
		JSONObject kdjson = obj.getJSONObject("kdjson");
		Map<String,String> result =(Map<String, String>) JSONObject.parseObject(kdjson.toJSONString(),Map.class);
		return result;
	}
	
	/*
	 * map传送用户名与密码
	 * map返回登录旗标
	 * */
	public Map<String,Object> copeLogin(String username,String password){
		CommonAction c = CommonAction.getInstance();
		Map<String,Object> result = new HashMap<String,Object>();
		JSONObject obj ;
		Map map = new HashMap();
		map.put("name", username);
		map.put("password", password);
		String apinameAndVersion = "kingdom.kifp.get_cust_login,v1.0";
		obj = c.commonCopeMethodForJava(map, apinameAndVersion, null);
		JSONObject kdjson = obj == null ? new JSONObject() : obj.getJSONObject("kdjson");
		HttpSession session = GetSessionUtil.getSession();
		String accessToken;
		if ("1".equalsIgnoreCase(kdjson.getString("flag"))) {
			JSONArray items = kdjson.getJSONArray("items");
			JSONObject item = items.getJSONObject(0);
			String returnusername = item.getString("name");
			String userInputParams = "username=" + returnusername+ ",password=" + password;
			KOAuthToken token = null;
			try {
				// A null token or a missing session throws here and lands in the catch, which
				// reports the same flag 0 message as a token without an access token.
				token = CommonAction.getAccessTokenByUserForJava(userInputParams);
				if (token.getAccessToken() != null) {
					 accessToken = token.getAccessToken();
					 session.setAttribute("token", token);
					 session.setAttribute("username", returnusername);
					 session.setAttribute("accessToken", accessToken);

					// 查询客户所处的营业部代码和名称
					String branchcode,branchname;
					Map<String, String> branch = getBranch(token);
					branchcode = branch.get("branchcode");
					branchname = branch.get("branchname");
					 result.put("flag", "1");
					 result.put("msg", "登陆成功");
					 result.put("token", token);
					 result.put("username", returnusername);
					 result.put("branchcode", branchcode);
					 result.put("branchname", branchname);
					 return result;
				 } else {
					 result.put("flag", "0");
					 result.put("msg", "你没有获取到用户权限,请重新登陆！");
					 return result;
				}
			 } catch (Exception e) {
				result.put("flag", "0");
				result.put("msg", "你没有获取到用户权限,请重新登陆！");
				return result;
			 }
		} else {
			result.put("flag", "0");
			result.put("msg", kdjson.getString("msg"));
		}
		return result;
	}
	
	/**
	 * Returns branchcode and branchname from the first item, with the name read from the
	 * upper-case key BRANCHNAME. Any failure, including an empty items array, is printed and
	 * leaves the map empty, so callers then get null for both values.
	 */
	public Map<String, String> getBranch(KOAuthToken token) {

		HashMap param = new HashMap();
		JSONArray arr;
		CommonAction commonAction = CommonAction.getInstance();
		String apinameAndVersion = "kingdom.kifp.get_cust_branchcode,v1.0";
		JSONObject obj;
		JSONObject kdjson;
		Map result = new HashMap();
		try {
			obj = commonAction.commonCopeMethodForJava(param,apinameAndVersion, token);
			kdjson = obj.getJSONObject("kdjson");
			arr = kdjson.getJSONArray("items");
			if (arr != null) {
				JSONObject item = arr.getJSONObject(0);
				result.put("branchcode", item.getString("branchcode"));
				result.put("branchname", item.getString("BRANCHNAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUserInputParams() {
		return userInputParams;
	}

	public void setUserInputParams(String userInputParams) {
		this.userInputParams = userInputParams;
	}

	public String getApinameAndVersion() {
		return apinameAndVersion;
	}

	public void setApinameAndVersion(String apinameAndVersion) {
		this.apinameAndVersion = apinameAndVersion;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
	
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	/**
	 * Request state set through the setters and read by the string entry points; json carries each
	 * response body. Because the object is a singleton, every caller shares these fields.
	 */
	private String appKey;
	private String redirectUrl;
	private String code = "";
	private String json = "";
	private String accessToken;
	private String userInputParams;
	private String apinameAndVersion;
	private String callback;
	public static List<BatchRunRequest> list = new ArrayList<BatchRunRequest>();
}
