package org.lorvorio.srms.cheminventory.http;

import android.app.Dialog;
import android.content.Intent;

import com.gardevex.baselibrary.utils.AppDataUtil;

import org.junit.After;
import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.http.bean.UserBean;
import org.lorvorio.srms.cheminventory.ui.activity.home.HomeActivity;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginActivity;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginBean;
import org.lorvorio.srms.cheminventory.ui.activity.putstorage.PutStorage1Activity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HttpNormalCallbackTest extends ServerTest {

    /** AppDataUtil is a static that outlives the test, so the session is cleared for the tests after. */
    @After
    public void clearSession() {
        HttpUtils.setUserData(new LoginBean());
    }

    private static UserBean stored() {
        return (UserBean) AppDataUtil.getInstance().readData(new UserBean());
    }

    /** Moves the stored issue time back so that only this many ms of the token's life are left. */
    private static void leftOfToken(long ms) {
        UserBean user = stored();
        user.timestamp = (System.currentTimeMillis() - user.expire + ms) / 1000;
        AppDataUtil.getInstance().commitData(user);
    }

    /** Opens Home, then stock-in step 1 (which asks the server for the help line) on top of it. */
    private void assertOpeningAScreenEndsAtLogin() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final PutStorage1Activity step1 = Robolectric.buildActivity(PutStorage1Activity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(step1).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(step1.isFinishing());
    }

    @Test
    public void tokenTheServerRejectsSendsToLoginAndClosesOtherScreens() throws Exception {
        login();
        UserBean user = stored();
        user.token = "unknown";
        AppDataUtil.getInstance().commitData(user);
        assertOpeningAScreenEndsAtLogin();
    }

    @Test
    public void expiredTokenSendsToLogin() throws Exception {
        login();            // the server still takes the token; the app sees its time is up
        leftOfToken(-1000);
        assertOpeningAScreenEndsAtLogin();
    }

    @Test
    public void tokenNearItsEndIsRefreshed() throws Exception {
        login();
        leftOfToken(60 * 1000);
        final String old = stored().token;
        PutStorage1Activity step1 = Robolectric.buildActivity(PutStorage1Activity.class).setup().get();
        waitFor(() -> !old.equals(stored().token));
        assertTrue(System.currentTimeMillis() - stored().timestamp * 1000 < stored().expire - 180 * 1000L);
        assertNull(shadowOf(step1).getNextStartedActivity());
        // the new token is taken by the server
        assertEquals(0, HttpUtils.getHttp().getUnitList().execute().body().getErrcode());
    }

    @Test
    public void errorCodes() {
        final List<Integer> failed = new ArrayList<>();
        for (int code : new int[]{Constant.OVERDUE_CODE, Constant.TOKEN_EXPIRE_CODE}) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            reply(home, code, "请重新登录", failed);
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertTrue(home.isFinishing());
        }
        assertEquals(2, failed.size());
        assertEquals(Constant.TOKEN_EXPIRE_CODE, (int) failed.get(1));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        reply(home, Constant.REQUEST_ALAERT, "该试剂已被领用，不能撤销", failed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", text(dialog.findViewById(R.id.dialog_title_view)));
        assertEquals("该试剂已被领用，不能撤销", text(dialog.findViewById(R.id.dialog_context_view)));

        reply(home, 500, "a message longer than twenty characters", failed);
        assertEquals("服务器异常，请稍后重试", lastToast());
        // only the two log-out codes reach onFail, and the others leave the user where they are
        assertEquals(2, failed.size());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    /** Feeds one reply with this errcode to a callback of the screen. */
    private static void reply(HomeActivity home, int code, String msg, final List<Integer> failed) {
        HttpBean<LoginBean> bean = new HttpBean<>();
        bean.setErrcode(code);
        bean.setErrmsg(msg);
        // a login-path call, so the token-time check stays out of it
        new HttpNormalCallback<HttpBean<LoginBean>>(home) {
            @Override
            protected void onFail(int code, String url, String err) {
                failed.add(code);
            }
        }.onResponse(HttpUtils.postHttp().loginIn(), Response.success(bean));
        idle();
    }
}
