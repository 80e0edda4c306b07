/*
 * Generic response envelope where T is the type of data; errcode is a primitive int, so a response
 * that never sets it reads as 0, the success code.
 */
package org.lorvorio.srms.cheminventory.http.bean;

/**
 * 接口返回的统一外层结构：{"errcode":0,"errmsg":"","data":...}，errcode 为 0 表示成功。
 */
public class HttpBean<T> {
    private int errcode;
    private String errmsg;
    private T data;

    public HttpBean() {
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
