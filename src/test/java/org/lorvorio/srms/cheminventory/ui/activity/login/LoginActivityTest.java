/*
 * Tests for the login screen against the test server. A correct login starts home and remembers
 * the phone for the next visit. An empty phone or password stops at a toast with no screen
 * started. A wrong password shows the message the server returns. The @After hook stores an empty
 * user so the session does not leak into later tests.
 */
package org.lorvorio.srms.cheminventory.ui.activity.login;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.ui.activity.home.HomeActivity;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTest {

    /** AppDataUtil is a static that outlives the test, so the session is cleared for the tests after. */
    @After
    public void clearSession() {
        HttpUtils.setUserData(new LoginBean());
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
    }

    @Test
    public void logsInAndOpensHome() throws Exception {
        // Clears any remembered name, so the prefilled phone checked at the end can only come from
        // this login.
        HttpUtils.setUserName(null);
        final LoginActivity activity = open();
        type(activity, PHONE, PASSWORD);
        activity.findViewById(R.id.text_login).performClick();
        final Intent[] next = new Intent[1];
        // The login reply is asynchronous; the lambda polls and keeps the first started intent in
        // next[0].
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        // the phone is remembered for the next visit
        EditText phone = open().findViewById(R.id.edit_phone);
        assertEquals(PHONE, phone.getText().toString());
    }

    @Test
    public void emptyPhoneOrPasswordIsNotSent() {
        LoginActivity activity = open();
        type(activity, "", PASSWORD);
        activity.findViewById(R.id.text_login).performClick();
        assertEquals("请输入手机号", lastToast());
        type(activity, PHONE, "");
        activity.findViewById(R.id.text_login).performClick();
        assertEquals("请输入密码", lastToast());
        // Neither rejected tap started any screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        final LoginActivity activity = open();
        type(activity, PHONE, "654321");
        activity.findViewById(R.id.text_login).performClick();
        // The toast text comes from the server's reply, not from a local check.
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
