/*
 * Gives every screen one place to show and close loading and message dialogs, to react to network
 * results and to send the user back to login. All dialog work goes through the single
 * DialogManager. That manager holds one message slot and one loading slot shared by all screens,
 * so a new dialog replaces the earlier one of its kind. The loading dialog is closed by both
 * network callbacks, and onDestroy clears both slots.
 */
package org.lorvorio.srms.cheminventory.ui.base;

import com.gardevex.baselibrary.ui.BasicTitleActivity;
import com.gardevex.baselibrary.utils.ActivityManagement;

import org.lorvorio.srms.cheminventory.APP;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.BasicsActivityInter;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginActivity;
import org.lorvorio.srms.cheminventory.ui.dialog.ContentDialog;
import org.lorvorio.srms.cheminventory.ui.dialog.DialogManager;
import org.lorvorio.srms.cheminventory.ui.dialog.LoadingDialog;

/**
 * Activity基类 *
 */
public abstract class BaseActivity extends BasicTitleActivity implements BasicsActivityInter {

    // 加载开始

    /**
     * 显示正在加载提示框
     */
    @Override
    public void showLoadingView() {
        // Any loading dialog already open is closed first, so repeated calls leave only one.
        DialogManager.getInstance().showLoading(this);
    }

    public void showLoadingView(String text) {
        // A null text leaves the loading layout's own text, because LoadingDialog only sets its
        // text when content is not null.
        DialogManager.getInstance().showLoading(this, new LoadingDialog.Options().setContent(text));
    }

    /**
     * 关闭加载提示框
     */
    @Override
    public void closeLoadingView() {
        // The manager drops its reference even when the dialog could not be dismissed.
        DialogManager.getInstance().dismissLoadingDialog();
    }
    // 加载结束


    /**
     * 显示消息框
     *
     * @param msg
     */
    @Override
    public void showMessage(String msg) {
        // The title comes from the toast0040 string, and the buttons fall back to ContentDialog's
        // default labels. This replaces any content or action sheet dialog the manager was
        // holding.
        DialogManager.getInstance().showContent(this, new ContentDialog.Options().
                setContent(msg).
                setTitle(getString(R.string.toast0040)));
    }

    /**
     * ContentDialog closes itself from its own buttons, so this hook does nothing here.
     */
    @Override
    public void closeMessage() {

    }


    /**
     * 出账号 统一页面
     *
     * @param msg
     */
    @Override
    public void outAccToLoginActivity(String msg) {
        //出账号，重新登录
        skipActivity(LoginActivity.class);
        // msg is not used. The login screen is started before the ActivityManagement call, which
        // is given LoginActivity.class as the class to keep.
        ActivityManagement.getInstance().finishExceptMyClass(LoginActivity.class);

    }

    @Override
    public void bluetoothConnect() {

    }

    @Override
    public void bluetoothConnectFail() {

    }

    /**
     * 网络请求成功后调用
     */
    @Override
    public void onNetworkLoadingSuccess(String msg, Object object) {
        // Success and failure both close the loading dialog, so a subclass that overrides either
        // one should call super or close it itself.
        closeLoadingView();
    }

    /**
     * 网络请求错误后调用 ( msg : 出错原因 )
     *
     * @param msg
     */
    @Override
    public void onNetworkLoadingFail(int code, String msg) {
        // TODO: 这里要判断不同的错误码
        closeLoadingView();
    }

    /**
     * @param msg 显示提示框内容
     */
    @Override
    public void onShowToast(String msg) {
        // Toasts go through the APP instance rather than this activity.
        APP.getInstance().showToast(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both manager slots are cleared here, including a dialog opened from another screen,
        // since the manager is shared.
        DialogManager.getInstance().dismissAllDialog();
    }


}
