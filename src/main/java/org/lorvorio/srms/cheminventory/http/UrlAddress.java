/*
 * Holds URL parts: an empty prefix for GET paths, the paths exempt from the token-expiry check,
 * and a host read from a system property with a default.
 */
package org.lorvorio.srms.cheminventory.http;

/**
 * 根据对应的前缀获取对应的地址
 */
public class UrlAddress {
    public final static String qrPrefix = "http://qr.example/";
    public final static String API_PREFIX = "";

    public final static String[] PATH_LOGIN = {
            "/auth/token",
            "/code/sendSms",
            "/app/user/modifyPassword",
    };

    public static String getHost() {
        return System.getProperty("cheminventory.host", "https://api.example");
    }
}
