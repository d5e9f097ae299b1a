/*
 * Spring MVC controller whose /sdkSend endpoint calls the bank-info API with a fixed token and
 * parameter map through CommonAction. It returns the API's JSON object as the response body.
 * Prototype scope gives a new controller instance for each bean lookup.
 */
package com.fennovik.kingdom.api.sdk;

import com.alibaba.fastjson.JSONObject;
import com.fennovik.kingdom.CommonOperation.CommonAction;

import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.ModelAndView;

@Controller
@Scope(value = "prototype")
@SessionAttributes("authorizationRequest")
public class App {
	@RequestMapping(value = "/sdkSend")
	@ResponseBody
	public Object DoSdk(){
		//token
		String tokenString="{'access_token':'YOUR_ACCESS_TOKEN','token_type':'bearer','refresh_token':'YOUR_REFRESH_TOKEN','expires_in':999999998,'scope':'read'}";
		//请求参数Map
		CommonAction c=CommonAction.getInstance();
		// Parameters sent to the API: an empty bankcode and swich set to "4".
		HashMap paramsMap = new HashMap();
		paramsMap.put("bankcode","");
		paramsMap.put("swich","4");
		String apinameAndVersion="kingdom.kifp.get_bank_info,v1.0";
		//构造KOAuthToken对象
		KOAuthToken token=new KOAuthToken(tokenString);
		
		
		// The result comes back as a fastjson JSONObject, which is a Map, so it can be added to
		// the model below.
		JSONObject obj =c.commonCopeMethodForJava(paramsMap, apinameAndVersion, token);
		//ModelAndView
		ModelAndView mv =new ModelAndView();
		// The API's result is the model and so the body; a null obj leaves it empty.
		mv.addAllObjects(obj);
		return mv.getModel();
		
		
	}

}
