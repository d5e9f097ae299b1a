package com.fennovik.kingdom.api.sdk.utils;

import java.util.HashMap;
import java.util.Map;

public class getParamUtils {
	public static Map getParam(String userInputParams) {
		Map map = new HashMap();
		int index =-2;
		// Any brace or bracket switches to chunk mode: "p={x:1};q={y:2}" gives p="{x:1}" and
		// q="{y:2}", and "a=1,q=[1,2],b=2" gives a="1", q="[1,2]" and b="2".
		if(userInputParams != null && (userInputParams.indexOf("{")!=-1 ||userInputParams.indexOf("[")!=-1)  ){
			while(userInputParams.length()>0){
				index = getPairEnd(userInputParams);
				String temps = userInputParams.substring(0,(index+1));
				String[] tempss=temps.split("=",2);
				if(tempss.length>0){
					if(tempss.length<2){
						map.put(tempss[0], "");
					}else{
						map.put(tempss[0], tempss[1]);
					}
					
				}
				if(userInputParams.length()>index+1){
					// Skips the pair plus exactly one separator character.
					userInputParams=userInputParams.substring(index+2);					
					
				}else{
					userInputParams = "";
				}
			}
		}else{
		if (userInputParams == null || userInputParams.trim().length() == 0) {
			return map;
			
		}

		// 2. 分割参数字符串
		String[] temp = userInputParams.split(",");

		for (int i = 0; temp != null && i < temp.length; i++) {
			String[] tempTwo = temp[i].split("=");

			// 3. 参数存入map
			if (tempTwo.length > 0) {
				if (tempTwo.length < 2) {
					map.put(tempTwo[0], "");
				} else {
					map.put(tempTwo[0], tempTwo[1]);
				}
			}
		}
	}
		return map;
	}

	// The first pair ends at the bracket that closes a value starting with '{' or '[', nested
	// brackets included, or else just before the next ','. Returns the index of its last character.
	public static int getPairEnd(String params) {
		int equals = params.indexOf("="), comma = params.indexOf(",");
		if (equals != -1 && (comma == -1 || equals < comma) && params.length() > equals + 1
				&& (params.charAt(equals + 1) == '{' || params.charAt(equals + 1) == '[')) {
			int depth = 0;
			for (int i = equals + 1; i < params.length(); i++) {
				char c = params.charAt(i);
				if (c == '{' || c == '[') {
					depth++;
				} else if ((c == '}' || c == ']') && --depth == 0) {
					return i;
				}
			}
			return params.length() - 1;
		}
		return comma == -1 ? params.length() - 1 : comma - 1;
	}

}
