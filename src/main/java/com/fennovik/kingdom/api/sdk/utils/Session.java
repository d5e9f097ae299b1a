/*
 * Holds one user's KOAuthToken and User and converts both to and from a single JSON string.
 */
package com.fennovik.kingdom.api.sdk.utils;

import com.alibaba.fastjson.JSONObject;
import com.fennovik.kingdom.api.sdk.KOAuthToken;

/**
 * 存放用户Session,用于缓存token和用户登录信息
 */
public final class Session
{

    private KOAuthToken token;

    private User        user;

    public Session(){}

    /**
     * User and KOAuthToken are both built from the same JSON text, matching toJSONString, which
     * writes both into one object.
     */
    public Session(String json)
    {
    	User user = new User(json);
		this.setUser(user);
		KOAuthToken token = new KOAuthToken(json);
		this.setToken(token);
    }
    
    public String toJSONString()
    {
    	JSONObject obj = new JSONObject();
    	// Throws NullPointerException if the user or token was never set, for example after the
    	// no-arg constructor.
    	this.getUser().putToJSONObject(obj);
    	this.getToken().putToJSONObject(obj);
		return obj.toJSONString();
    }

    public final KOAuthToken getToken()
    {
        return token;
    }

    /**
     * The setters return this so they can be chained.
     */
    public final Session setToken(KOAuthToken token)
    {
        this.token = token;
        return this;
    }

    public final User getUser()
    {
        return user;
    }

    public final Session setUser(User user)
    {
        this.user = user;
        return this;
    }


}
