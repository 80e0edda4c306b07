package org.lorvorio.srms.cheminventory;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginBean;
import org.lorvorio.srms.inventoryserver.InventoryServer;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the inventory server stand-in: starts it on a free
 * loopback port and points the app's host setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    protected InventoryServer server;

    @Before
    public void startServer() {
        server = InventoryServer.start(0);
        System.setProperty("cheminventory.host", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in through the app's own login call and stores the session as LoginActivity does. */
    protected void login() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("userId", PHONE);
        jo.put("password", PASSWORD);
        HttpBean<LoginBean> reply = HttpUtils.postHttp(jo).loginIn().execute().body();
        HttpUtils.setUserName(PHONE);
        HttpUtils.setUserData(reply.getData());
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads); fails after 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // counted, not timed: Robolectric's clock only moves when the looper is told to
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
