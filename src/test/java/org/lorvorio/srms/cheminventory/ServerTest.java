package org.lorvorio.srms.cheminventory;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginBean;
import org.lorvorio.srms.inventoryserver.InventoryServer;

import static org.junit.Assert.assertEquals;

/**
 * Base of the tests that run the app against the inventory server stand-in: starts it on a free
 * loopback port and points the app's host setting at it.
 */
public abstract class ServerTest extends AppTest {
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

    /** Stocks in one bottle of ethanol per code, with the body PutStorage3Activity sends; returns the codes. */
    protected static String[] stockIn(String... codes) throws Exception {
        JSONObject json = new JSONObject();
        json.put("chemId", "c1");
        json.put("name", "乙醇");
        json.put("cas", "64-17-5");
        json.put("chemClassId", 8L);
        json.put("chemClassName", "易燃液体-低闪点液体");
        json.put("purity", "AR");
        json.put("spec", "500.000");
        json.put("specUnit", "ml");
        json.put("quantity", codes.length);
        json.put("quantityUnit", "瓶");
        JSONArray ja = new JSONArray();
        for (String c : codes) {
            ja.add(c);
        }
        json.put("codes", ja);
        json.put("isNewChem", false);
        json.put("deptId", 111);
        json.put("deptName", "有机合成实验室");
        json.put("createTime", System.currentTimeMillis() / 1000);
        json.put("source", 1);
        json.put("extInfo", "[]");
        assertEquals(0, HttpUtils.postHttp(json).storeAdd().execute().body().getErrcode());
        return codes;
    }

    /** The text of the QR code printed on the label of this item. */
    protected static String label(String code) {
        return "http://inventory.example/" + code;
    }
}
