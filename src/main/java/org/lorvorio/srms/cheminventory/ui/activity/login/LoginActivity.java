/*
 * Signs the user in with a phone number and password. On success it stores the number and the
 * returned LoginBean through HttpUtils, then replaces itself with HomeActivity. A link opens
 * ForgetPasswordActivity. Each time the screen opens, it resets the stored user data but prefills
 * the phone field from the saved user name.
 */
package org.lorvorio.srms.cheminventory.ui.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.lorvorio.srms.cheminventory.APP;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.HttpNormalCallback;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.ui.activity.forget_password.ForgetPasswordActivity;
import org.lorvorio.srms.cheminventory.ui.activity.home.HomeActivity;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;

public class LoginActivity extends BaseActivity {


    @Override
    protected void onInit(Bundle savedInstanceState) {
        // Stored user data is reset to an empty LoginBean every time this screen initialises,
        // including after logout from HomeActivity.
        HttpUtils.setUserData(new LoginBean());
        hideStatusBar();
        hideToolbarView();
        v.setText(R.id.edit_phone, HttpUtils.getUserName());
        v.addOnClickListener(this, R.id.text_login, R.id.text_forget_password, R.id.text_login);

    }

    private void http() {
        final String phone = v.getText(R.id.edit_phone);
        final String password = v.getText(R.id.edit_password);
        // Phone and password are checked only for emptiness here, unlike the 11-character check in
        // ForgetPasswordActivity.
        if (TextUtils.isEmpty(phone)) {
            APP.getInstance().showToast(R.string.toast0001);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            APP.getInstance().showToast(R.string.toast0002);
            return;
        }
        JSONObject jo = new JSONObject();
        jo.put("userId", phone);
        jo.put("password", password);
        HttpUtils.postHttp(jo).loginIn().enqueue(new HttpNormalCallback<HttpBean<LoginBean>>(this) {
            @Override
            protected void onSuccess(HttpBean<LoginBean> data) {
                // The user name is saved only after a successful login, so the next visit prefills
                // the last number that worked.
                HttpUtils.setUserName(phone);
                HttpUtils.setUserData(data.getData());
                skipActivityFinish(HomeActivity.class);
            }
        }.setShowLoading(true).setShowToast(true));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text_login:
                http();
                break;
            case R.id.text_forget_password:
                skipActivity(ForgetPasswordActivity.class);
                break;
        }
    }


    @Override
    protected int onCreateLayout() {
        return R.layout.activity_login;
    }
}
