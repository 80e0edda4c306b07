/*
 * Holds one system configuration entry as a key string and its value string.
 */
package org.lorvorio.srms.cheminventory.http.bean;

/**
 * 系统配置
 */
public class ConfigBean {

    public String key;

    public String value;
}
