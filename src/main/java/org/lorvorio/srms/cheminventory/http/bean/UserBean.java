/*
 * Stores the login token together with its expiry value and creation timestamp.
 */
package org.lorvorio.srms.cheminventory.http.bean;

/**
 * Token
 */
public class UserBean {

    public String token;

    public long expire;

    /**
     * token 生成时间戳
     */
    public long timestamp;
}
