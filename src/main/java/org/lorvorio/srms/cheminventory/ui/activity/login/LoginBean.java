/*
 * Session data returned by a successful login and stored through HttpUtils.setUserData().
 */
package org.lorvorio.srms.cheminventory.ui.activity.login;

public class LoginBean {

    public String sessionKey;
    public Long timestamp;
    public Long expire;
    public String token;
}
