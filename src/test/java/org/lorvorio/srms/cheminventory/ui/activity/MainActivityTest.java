package org.lorvorio.srms.cheminventory.ui.activity;

import android.content.Intent;

import com.gardevex.baselibrary.utils.AppDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvorio.srms.cheminventory.http.bean.UserBean;
import org.lorvorio.srms.cheminventory.ui.activity.home.HomeActivity;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutTokenOpensLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTokenOpensHome() {
        UserBean user = new UserBean();
        user.token = "t1";
        AppDataUtil.getInstance().commitData(user);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
