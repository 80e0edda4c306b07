/*
 * Callbacks an activity implements so HttpNormalCallback can drive its loading view, toasts,
 * message dialog and login redirect, and report each request URL's result; plus Bluetooth
 * connection events.
 */
package org.lorvorio.srms.cheminventory.http;

public interface BasicsActivityInter {
    void showLoadingView();
    void closeLoadingView();
    void onNetworkLoadingSuccess(String action, Object object);
    void onNetworkLoadingFail(int errCode, String action);
    void onShowToast(String msg);
    /**
     * 外部登录系统方式登录app
     */
    void outAccToLoginActivity(String action);

    void showMessage(String msg);
    void closeMessage();

    /***
     * 蓝牙连接
     */
    void bluetoothConnect();

    /***
     * 蓝牙连接断开
     */
    void bluetoothConnectFail();

}
