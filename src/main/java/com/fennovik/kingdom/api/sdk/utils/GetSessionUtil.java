/*
 * Returns the servlet HttpSession of the request bound to the current thread through Spring's
 * RequestContextHolder; request.getSession() creates a session if none exists yet.
 */
package com.fennovik.kingdom.api.sdk.utils;

import com.fennovik.kingdom.CommonOperation.CommonMethod;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class  GetSessionUtil {
	
	public static HttpSession getSession()
	{
		HttpSession session = null;
		try{
			// With no request bound to the thread, getRequestAttributes returns null and this line
			// throws, which the catch below handles.
			HttpServletRequest request =((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
			session = request.getSession(); // 从SPRING获取SESSION
		}catch(Exception e){
			// On failure an error JSON plus the exception message goes to
			// CommonMethod.commonOutput, and null is returned.
			Map map = new HashMap();
			map.put("error", "invalid_session");
			map.put("error_description","spring get session failed:"+e.getMessage());
			CommonMethod.commonOutput(JsonUtil.toJson(map)+e.getMessage());
		}
		return session;
	}

}
