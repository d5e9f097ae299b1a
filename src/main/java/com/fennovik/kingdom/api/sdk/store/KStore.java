/*
 * Abstract per-client store; the constructor fixes the clientId, and each subclass supplies get
 * and set pairs for a Session, a state string and a code string.
 */
package com.fennovik.kingdom.api.sdk.store;

import com.fennovik.kingdom.api.sdk.utils.Session;

public abstract class KStore
{
    /*当前存储对应的clientId*/
    protected String  clientId;

    protected KStore(String clientId)
    {
        this.clientId = clientId;
    }

    /**
     * 获取保存的Session
     */
    public abstract Session getSession();

    /**
     * 存入对应clientId的session
     * @param session
     */
    public abstract boolean setSession(Session session);

    public abstract String getState();

    public abstract boolean setState(String state);

    public abstract String getCode();

    public abstract boolean setCode(String code);

    /**
     * Takes its own clientId argument, so a removal need not target the clientId this instance was
     * built with.
     */
    public abstract boolean remove(String clientId);

    public abstract boolean removeAll();
}
