/*
 * Acts as the start screen. It reads the saved login data and at once routes to the home screen
 * when a token is stored, or to the login screen when none is.
 */
package org.lorvorio.srms.cheminventory.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gardevex.baselibrary.ui.BasicTitleActivity;
import com.gardevex.baselibrary.utils.AppDataUtil;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.bean.UserBean;
import org.lorvorio.srms.cheminventory.ui.activity.home.HomeActivity;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginActivity;

public class MainActivity extends BasicTitleActivity {


    @Override
    protected void onInit(Bundle savedInstanceState) {

        loading();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Routing runs again whenever the activity receives a new Intent, not only when it is
        // first created.
        super.onNewIntent(intent);
        loading();
    }

    /**
     * Only token is checked, and only for null: an empty token, or one past its expire value,
     * still routes to HomeActivity.
     */
    private void loading() {
        UserBean bean = AppDataUtil.getInstance().readData(new UserBean());
        if (bean.token != null) {
            skipActivityFinish(HomeActivity.class);
        } else {
            skipActivityFinish(LoginActivity.class);
        }
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_main;
    }

}
