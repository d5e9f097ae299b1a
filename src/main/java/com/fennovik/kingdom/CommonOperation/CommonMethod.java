/*
 * Static helpers that call a remote API through DefaultKingDomClient and write each step to a
 * daily log file. Each call method splits an "apiName,version" string and, when no token is
 * passed, falls back to a token stored in the current HTTP session. It then loads the request
 * parameters into a fresh client, executes the request and logs the result through commonOutput.
 * The two commonMethodReturnRequestCodeAndResult variants read their token from a different
 * session key and prefix the response with the client's request code and "*". commonOutput shares
 * the CommonAction.p properties object and rewrites its log file path on every call.
 */
package com.fennovik.kingdom.CommonOperation;

import com.fennovik.kingdom.api.sdk.DefaultKingDomClient;
import com.fennovik.kingdom.api.sdk.KOAuthToken;
import com.fennovik.kingdom.api.sdk.utils.GetSessionUtil;
import com.fennovik.kingdom.api.sdk.utils.JsonUtil;
import com.fennovik.kingdom.api.sdk.utils.getParamUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * @Title: CommonMethod.java
 * @Description: 抽取的公共接口类
 * 
 */
public class CommonMethod {

	/**
	 * @Description: 写入日志工具
	 * @param object_Msg
	 */
	public static void commonOutput(Object object_Msg){
		
		// Reconfigures log4j on every call, so each message lands in a file named for the current
		// day. The file sits in the directory of the configured A1 file, for example
		// "<dir>/app.log" becomes "<dir>/yyyy-MM-dd.log".
		Logger logger = 
				  Logger.getLogger(CommonMethod.class.getName());
		
		// getInstance is called here so that CommonAction.p is set before it is read below.
		if (CommonAction.p == null) {
			CommonAction.getInstance();
		}
		String fileName = CommonAction.p.getProperty("log4j.appender.A1.File");
		// Keeps everything before the last '/'. If the path has no '/', lastIndexOf gives -1 and
		// substring throws.
		String fileName_temp = fileName.substring(0, fileName.lastIndexOf("/"));
		// Writes the dated path back into the shared properties. Later calls still find the same
		// directory, because only the file name part changes.
		CommonAction.p.put("log4j.appender.A1.File",
					fileName_temp + "/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) +".log");
		PropertyConfigurator.configure(CommonAction.p);
		 
		logger.setLevel(Level.DEBUG);
		// A null message throws a NullPointerException here.
		logger.info(object_Msg.toString());
	}
	
	/**
	 * @Description: 公共调用方法
	 * @param params
	 * @param apinameAndVersion
	 * @param token
	 * @return
	 * @throws Exception
	 */
	protected static String commonMethod(Map params,String apinameAndVersion,KOAuthToken token) throws Exception{
		// Map variant that hands the whole map to the client in one setAppJsonParams call.
		// apinameAndVersion must split on ',' into exactly two parts, e.g.
		// "kingdom.kifp.get_bank_info,v1.0"; one part or three parts throws.
		String result = "";
		
		String format = "json";
		String apiName = "";
		String version = "";
		String[] nav = null;
		nav = apinameAndVersion.split(",");
		if(nav.length == 2 ){
			
			apiName = nav[0];
			version = nav[1];
			

			// The session fallback reads the "token" attribute. With no session or no attribute,
			// the client is built with a null token.
			if(token == null){
				HttpSession session = GetSessionUtil.getSession();
				if(session != null){
					token = (KOAuthToken) session.getAttribute("token");
					commonOutput("get token from session:"+ token);
				}
			}
			DefaultKingDomClient dk = new DefaultKingDomClient(format,token,apiName,version);
			dk.setAppJsonParams(params);
			
			result = dk.buildUrlAndExecute();
			commonOutput("请求结果集："+ result);

			dk = null;
			
		}else{
			throw new Exception("apinameAndVersion must format like apiName,version");
			
		}
		
		return result;
	}
	
	
	
	/**
	 * String variant that parses "key=value" text into client parameters. It uses bracket mode
	 * when the text contains '{' or '[', and plain comma mode otherwise.
	 */
	protected static String commonMethod(String userInputParams,String apinameAndVersion,KOAuthToken token)
										throws Exception{
		String result = "";
		
		String format = "json";
		String apiName = "";
		String version = "";
		String[] nav = null;
		nav = apinameAndVersion.split(",");
		if(nav.length == 2 ){
			
			apiName = nav[0];
			version = nav[1];

			//如果外部没有传入token,则从Session中获取token
			if(token == null){
				//获取当前session,再从session中取出token
				HttpSession session = GetSessionUtil.getSession();
				if(session != null){
					token = (KOAuthToken) session.getAttribute("token");
					commonOutput("get token from session:"+ token);
				}
			}
			DefaultKingDomClient dk = new DefaultKingDomClient(format,token,apiName,version);

			//如果存在json或array类型的参数,则按右括号逐段截取 key=value
			int indexOf = -2;
			// Bracket mode. Each pass cuts one pair, a bracketed value at its matching closing
			// bracket and a plain one at the next ',', and stores that segment as key=value.
			if(userInputParams.indexOf("{")!= -1
				|| userInputParams.indexOf("[")!= -1 ){
				
				while(userInputParams.length() > 0){
					
					// getPairEnd gives the index of the last character of the first pair, so the
					// substring below includes that character.
					indexOf = getParamUtils.getPairEnd(userInputParams);
					String temps = userInputParams.substring(0,indexOf+1);
					// Split on the first '=', so the rest of the segment is the value.
					// A segment with no '=' gets an empty value.
					String[] tempss = temps.split("=", 2);
					
					if(tempss.length > 0){
						if(tempss.length < 2){
							dk.setAppJsonParams(tempss[0],"");
							
						}else{
							dk.setAppJsonParams(tempss[0],tempss[1]);
							
						}
					}
					// If the pair ends the string, the loop stops by emptying the input; otherwise
					// it drops the pair and the separator that follows it.
					if(userInputParams.length() > indexOf+1){
						// Skips the pair plus one separator character, e.g.
						// "a={..},b=[..]" continues at "b=[..]".
						userInputParams = userInputParams.substring(indexOf+1+1);
						
					}else{
						userInputParams = "";
						
					}
					
				}
				
			}else{ //如果不存在json或array类型的参数,按逗号分隔的 key=value 解析
			
				// Splits on every ',' and then '='. For example, "a=1,b=2,c" sets a to "1", b to
				// "2" and c to "". In "d=x=y" only "x" becomes d's value, because the text after
				// the second '=' is dropped.
				if(userInputParams != null && userInputParams.trim().length() != 0){
					String[] temp = userInputParams.split(",");
					for(int i=0;temp != null && i < temp.length;i++){
						String[] tempTwo = temp[i].split("=");
						if(tempTwo.length > 0){
							if(tempTwo.length < 2){
								dk.setAppJsonParams(tempTwo[0],"");
								
							}else{
								dk.setAppJsonParams(tempTwo[0],tempTwo[1]);
							}
						}
					}
				}
			}
			// The request runs only after all parameters are set on the client.
			result = dk.buildUrlAndExecute();
			
			dk = null;
			
			commonOutput("请求结果集："+ result);
			
		}else{
			throw new Exception("apinameAndVersion must format like apiName,version");
			
		}
		
		return result;
	}
	
	
	
	/**
	 * @Description: 请求code并自动执行api接口调用
	 * @param userInputParams
	 * @param apinameAndVersion
	 * @param token
	 * @param clientId  应用的client_id
	 * @param redirectUri 应用的redirect_uri
	 * @param clientSecret  应用的client_secret
	 * @return
	 * @throws Exception
	 */
	protected static String commonMethodReturnRequestCodeAndResult(String userInputParams,String apinameAndVersion,KOAuthToken token,
															String clientId, String redirectUri, String clientSecret  )
													throws Exception{
		// Uses the same parsing as the String variant, but the token fallback reads "testToken".
		// It also adds flag=1 and executes with the application's client id, redirect URI and
		// secret.
		String result = "";
			
		String format = "json";
		String apiName = "";
		String version = "";
		String[] nav = null;
		nav = apinameAndVersion.split(",");
		if(nav.length == 2 ){
			
			apiName = nav[0];
			version = nav[1];
			
			//如果外部没有传入token,则从Session中获取token
			if(token == null){
				//获取当前session,再从session中取出token
				HttpSession session = GetSessionUtil.getSession();
				if(session != null){
					token = (KOAuthToken) session.getAttribute("testToken");
					
					commonOutput(".....output session "+ session);
					commonOutput("接口测试页面专用get token from session:"+ token);
				}
			}
			
			DefaultKingDomClient dk = new DefaultKingDomClient(format,token,apiName,version);
			
			//如果存在json或array类型的参数,则按右括号逐段截取 key=value
			int indexOf = -2;
			if(userInputParams.indexOf("{")!= -1
				|| userInputParams.indexOf("[")!= -1 ){
				
				while(userInputParams.length() > 0){
					
					indexOf = getParamUtils.getPairEnd(userInputParams);
					String temps = userInputParams.substring(0,indexOf+1);
					String[] tempss = temps.split("=", 2);
					
					if(tempss.length > 0){
						if(tempss.length < 2){
							dk.setAppJsonParams(tempss[0],"");
							
						}else{
							dk.setAppJsonParams(tempss[0],tempss[1]);
						}
					}
					if(userInputParams.length() > indexOf+1){
						userInputParams = userInputParams.substring(indexOf+1+1);
						
					}else{
						userInputParams = "";
					}
				}
			}else{
				if(userInputParams != null && userInputParams.trim().length() != 0){
					String[] temp = userInputParams.split(",");
					for(int i=0;temp != null && i < temp.length;i++){
						String[] tempTwo = temp[i].split("=");
						if(tempTwo.length > 0){
							if(tempTwo.length < 2){
								dk.setAppJsonParams(tempTwo[0],"");
								
							}else{
								dk.setAppJsonParams(tempTwo[0],tempTwo[1]);
							}
						}
					}
				}
			}
			
			
			//设置flag=1,结果前拼接requestCode,以*分隔
			dk.setAppJsonParams("flag", "1");
			String resultOne = "";
			
			resultOne = dk.buildUrlAndExecute(clientId, redirectUri, clientSecret);
			// The request code is read only after execution. The result has the form
			// "<code>*<body>", for example code "R1" and body "{..}" give "R1*{..}".
			String requestCode = dk.getRequestCode()+"*";
			
			result = requestCode + resultOne;
			
			dk = null;
			
			commonOutput("请求结果集："+ result);
			
		}else{
			// Unlike the other variants, this one reports a bad apinameAndVersion as JSON text
			// with "error" and "error_description" keys.
			Map errorTip = new HashMap();
			
			errorTip.put("error", "invalid_params");
			errorTip.put("error_description", "format of apinameAndVersion must like 'apiName,version'");
			
			throw new Exception(JsonUtil.toJson(errorTip));
			
		}
		
		return result;
		
	}
	
	
	/**
	 * Like the six-argument variant, but it sends no flag parameter and calls the plain
	 * buildUrlAndExecute without client credentials.
	 */
	protected static String commonMethodReturnRequestCodeAndResult(String userInputParams,String apinameAndVersion,KOAuthToken token)
			throws Exception{
			String result = "";
						
			String format = "json";
			String apiName = "";
			String version = "";
			String[] nav = null;
			nav = apinameAndVersion.split(",");
			
			if(nav.length == 2 ){
				
				apiName = nav[0];
				version = nav[1];
				if(token == null){
					//获取当前session,再从session中取出token
					HttpSession  session = GetSessionUtil.getSession();
					if(session != null){
						token = (KOAuthToken) session.getAttribute("testToken");
						
						commonOutput(".....output session "+ session);
						commonOutput("接口测试页面专用get token from session:"+ token);
					}
				}
				
				DefaultKingDomClient dk = new DefaultKingDomClient(format,token,apiName,version);
				
				//如果存在json或array类型的参数,则按右括号逐段截取 key=value
				int indexOf = -2;
				if(userInputParams.indexOf("{")!= -1
					|| userInputParams.indexOf("[")!= -1 ){
					
					while(userInputParams.length() > 0){
						
						indexOf = getParamUtils.getPairEnd(userInputParams);
						String temps = userInputParams.substring(0,indexOf+1);
						String[] tempss = temps.split("=", 2);
						
						if(tempss.length > 0){
							if(tempss.length < 2){
								dk.setAppJsonParams(tempss[0],"");
								
							}else{
								dk.setAppJsonParams(tempss[0],tempss[1]);
							}
						}
						if(userInputParams.length() > indexOf+1){
							userInputParams = userInputParams.substring(indexOf+1+1);
						}else{
							userInputParams = "";
						}
					}
				}else{
					if(userInputParams != null && userInputParams.trim().length() != 0){
						String[] temp = userInputParams.split(",");
						for(int i=0;temp != null && i < temp.length;i++){
							String[] tempTwo = temp[i].split("=");
							if(tempTwo.length > 0){
								if(tempTwo.length < 2){
									dk.setAppJsonParams(tempTwo[0],"");
									
								}else{
									dk.setAppJsonParams(tempTwo[0],tempTwo[1]);
								}
							}
						}
					}
				}
				
				
				//结果前拼接requestCode,以*分隔
				String resultOne = "";
				
				resultOne = dk.buildUrlAndExecute();
				// The request code is prefixed with '*' as the separator, so the result reads
				// "<code>*<body>".
				String requestCode = dk.getRequestCode()+"*";
				
				result = requestCode + resultOne;
				commonOutput("请求结果集："+ result);
				
				dk = null;
				
			}else{
				throw new Exception("apinameAndVersion must format like apiName,version");
				
			}
			
			return result;
			
		}
	
}
