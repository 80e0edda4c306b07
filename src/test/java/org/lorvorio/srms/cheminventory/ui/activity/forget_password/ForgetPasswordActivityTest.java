/*
 * Tests for the password-reset screen. One test follows the whole flow: request an SMS code, watch
 * the send button count down in virtual time, submit the code the test server issued, then log in
 * with the new password. The other test checks each local validation message in turn. fill types
 * all four fields and taps save, so each check starts from a full set of fresh values. The @After
 * hook stores an empty user so later tests start without a session.
 */
package org.lorvorio.srms.cheminventory.ui.activity.forget_password;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.ui.activity.home.HomeActivity;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginActivity;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginBean;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordActivityTest extends ServerTest {

    /**
     * Built fresh in each test. The type, sendButton and fill helpers all read from it, so it must
     * be set first.
     */
    private ForgetPasswordActivity activity;

    /** AppDataUtil is a static that outlives the test, so the session is cleared for the tests after. */
    @After
    public void clearSession() {
        HttpUtils.setUserData(new LoginBean());
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String sendButton() {
        return text(activity.findViewById(R.id.text_send_vcode));
    }

    private void fill(String phone, String code, String password, String password2) {
        type(R.id.edit_phone, phone);
        type(R.id.edit_vcode, code);
        type(R.id.edit_password, password);
        type(R.id.edit_password2, password2);
        activity.findViewById(R.id.text_save).performClick();
    }

    @Test
    public void changesPasswordWithSmsCodeAndTheNewOneLogsIn() throws Exception {
        activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(R.id.edit_phone, PHONE);
        activity.findViewById(R.id.text_send_vcode).performClick();
        // The countdown starts at 60 only once the send reply arrives, so the test polls for it
        // before checking the toast.
        waitFor(() -> "60".equals(sendButton()));
        assertEquals("验证码已发送", lastToast());
        // Advancing the main looper one virtual second ticks the label to 59. Sixty more seconds
        // bring back the request label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", sendButton());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", sendButton());

        // lastSmsCode reads the code the server generated, so no real message is needed.
        fill(PHONE, server.lastSmsCode(PHONE), "abc789", "abc789");
        waitFor(() -> "密码修改成功".equals(dialogText()));
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.dialog_affirm_btn).performClick();
        assertTrue(activity.isFinishing());

        // A fresh login with the new password reaching home shows the change was stored on the
        // server.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edit_password)).setText("abc789");
        login.findViewById(R.id.text_login).performClick();
        // A one-slot array lets the polling lambda keep the intent it found.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void eachCheckShowsItsToast() {
        activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // A seven-digit number is rejected before any request is sent.
        type(R.id.edit_phone, "1380000");
        activity.findViewById(R.id.text_send_vcode).performClick();
        assertEquals("请输入正确的手机号", lastToast());
        // Each fill leaves exactly one field wrong, so each toast isolates one check.
        fill(PHONE, "", "a", "a");
        assertEquals("请输入验证码", lastToast());
        fill("1380000", "123456", "a", "a");
        assertEquals("请输入正确的手机号", lastToast());
        fill(PHONE, "123456", "", "");
        assertEquals("请输入新密码", lastToast());
        fill(PHONE, "123456", "a", "b");
        assertEquals("两次输入的密码不一致", lastToast());
    }
}
