/*
 * Thin fastjson wrappers: parse a string into a JSONObject, or serialize a Map or a list of Maps
 * to a JSON string.
 */
package com.fennovik.kingdom.api.sdk.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtil {
	
	public static JSONObject toJson(String json)
	{
		JSONObject obj = null;
		// Null or whitespace-only input yields null rather than an empty object, so callers must
		// check before reading fields.
		if(json!=null && json.trim().length()!=0)
		{
			obj = JSONObject.parseObject(json);
		}
		return obj;
	}
	
	public static String toJson(Map map)
	{
		// A null map gives the empty string, not the text null.
		String result="";
		if(map!=null)
		{
			result = JSONObject.toJSON(map).toString();
		}
		return result;
	}
	public static String toJson(List<Map> list)
	{
		String result="";
		if(list!=null)
		{
			result = JSONObject.toJSON(list).toString();
		}
		return result;
	}
	/**
	 * Demo round trip: serializes a two-entry map, parses it back and prints its name field, then
	 * prints a JSONArray holding the same map.
	 */
	public static void main(String[] args)
	{
		Map<String,String> map = new HashMap<String,String>();
		map.put("name", "fdsf");
		map.put("age", "23");
		System.out.println(toJson(map));
		
		String test = toJson(map);
		JSONObject obj = toJson(test);
		System.out.println(obj.getString("name") );
		
		List<Map> list = new ArrayList<Map>();
		list.add(map);
		JSONArray array= new JSONArray();
		array.add(map);
		System.out.println(array.toJSONString());
		
	}

}
