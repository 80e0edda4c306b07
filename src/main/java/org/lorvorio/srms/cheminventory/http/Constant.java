/*
 * Server errcode values that HttpNormalCallback branches on, REQUEST_ERROR for local failures, and
 * the log tag.
 */
package org.lorvorio.srms.cheminventory.http;

public class Constant {
    public final static int SUCCEED_CODE = 0;
    //重新登录
    public static final int OVERDUE_CODE = 9994;
    //请求错误
    public static final int REQUEST_ERROR = 9999;
    //后台弹窗错误
    public static final int REQUEST_ALAERT = 9998;

    public static final String TAG = "scorpio";
    public static final int TOKEN_EXPIRE_CODE = 1003;
}
