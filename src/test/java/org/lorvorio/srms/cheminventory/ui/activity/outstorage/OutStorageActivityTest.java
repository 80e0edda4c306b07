package org.lorvorio.srms.cheminventory.ui.activity.outstorage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevex.baselibrary.utils.CommonUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.DeptBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.SelectLocationActivity;
import org.lorvorio.srms.cheminventory.ui.activity.select_user.PersonBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_user.SelectUserActivity;
import org.lorvorio.srms.inventoryserver.InventoryServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OutStorageActivityTest extends ServerTest {

    private OutStorageActivity activity;

    @Before
    public void openScreen() throws Exception {
        clearClickGuard();
        login();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(OutStorageActivity.class).setup().get();
    }

    @Test
    public void scansTwoDeletesOneAndSubmits() throws Exception {
        String[] codes = stockIn("a1", "a2");
        scan(label(codes[0]));
        scan(label(codes[1]));
        waitFor(() -> rows() == 2);
        assertEquals("乙醇", text(row(1), R.id.text_name));

        row(0).findViewById(R.id.btnDelete).performClick();      // the swipe menu's delete
        assertEquals(1, rows());
        assertEquals(codes[1], text(row(0), R.id.text_code));

        pick(0, SelectLocationActivity.class, "data", dept(111, "有机合成实验室"));
        PersonBean person = new PersonBean();
        person.niceName = "王强";
        pick(1, SelectUserActivity.class, "data", person);
        assertEquals("有机合成实验室", text(menuRow(0), R.id.text_input));
        assertEquals("王强", text(menuRow(1), R.id.text_input));

        click(R.id.text_btn_submit);
        waitFor(() -> "操作成功".equals(dialogText()));
        assertEquals(InventoryServer.OUT, (int) server.itemStatus(codes[1]));
        assertEquals(InventoryServer.NEW, (int) server.itemStatus(codes[0]));
        InventoryServer.OutRecord out = server.outRecords().get(0);
        assertEquals("有机合成实验室", out.receiveDeptName);
        assertEquals("王强", out.ownerUser);
        // the form is reset
        assertEquals(0, rows());
        assertEquals("请选择领用人", text(menuRow(1), R.id.text_input));
    }

    @Test
    public void duplicateAndUnknownCodesAreNotAdded() throws Exception {
        String[] codes = stockIn("b1");
        scanned(label(codes[0]));
        waitFor(() -> rows() == 1);
        scanned(label(codes[0]));
        waitFor(() -> "该化学品已扫描".equals(toastText()));
        scanned(label("nosuch"));
        waitFor(() -> "无效的二维码".equals(toastText()));
        ShadowToast.reset();
        scanned("not a label");                                      // no code in it
        waitFor(() -> "无效的二维码".equals(toastText()));
        assertEquals(1, rows());
    }

    @Test
    public void submitNeedsLocationAndItems() throws Exception {
        click(R.id.text_btn_submit);
        assertEquals("请选择位置", toastText());
        pick(0, SelectLocationActivity.class, "data", dept(111, "有机合成实验室"));
        click(R.id.text_btn_submit);
        assertEquals("请至少扫描一个化学品", toastText());
        assertTrue(server.outRecords().isEmpty());
    }

    @Test
    public void scanNeedsBluetooth() throws Exception {
        // off: switched on, then the scanner opens
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(R.id.text_btn_scanqr);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // absent: a toast, no scanner
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            click(R.id.text_btn_scanqr);
            assertEquals("当前设备不支持蓝牙", toastText());
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }

    /** Stocks in one bottle of ethanol per code, as PutStorage3Activity does; returns the codes. */
    private String[] stockIn(String... codes) throws Exception {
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

    private static String label(String code) {
        return "http://inventory.example/" + code;
    }

    /** Taps scan, types the text into the scanner stand-in and hands its result back. */
    private void scan(String text) {
        ShadowActivity.IntentForResult open = openScanner();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, open.intent).setup().get();
        ((EditText) capture.findViewById(R.id.zxing_edit_result)).setText(text);
        capture.findViewById(R.id.zxing_btn_ok).performClick();
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    /** Taps scan and hands the result straight back, as the scanner returns it. */
    private void scanned(String text) {
        Intent data = new Intent().putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS).putExtra(CodeUtils.RESULT_STRING, text);
        shadowOf(activity).receiveResult(openScanner().intent, Activity.RESULT_OK, data);
    }

    private ShadowActivity.IntentForResult openScanner() {
        click(R.id.text_btn_scanqr);
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(OutStorageActivity.REQUEST_CODE_QRCODE, open.requestCode);
        return open;
    }

    /** Taps menu row i, checks the picker it opens and feeds back its result. */
    private void pick(int i, Class<?> picker, String key, android.os.Parcelable value) {
        menuRow(i).findViewById(R.id.item_layout).performClick();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(picker.getName(), open.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra(key, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DeptBean dept(int key, String title) {
        DeptBean d = new DeptBean();
        d.key = key;
        d.title = title;
        return d;
    }

    /** The fast-click guard's last time is static while Robolectric's clock restarts with each test. */
    static void clearClickGuard() throws Exception {
        java.lang.reflect.Field f = CommonUtils.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, Long.MIN_VALUE / 2);
    }

    private void click(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // past the fast-click guard
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rows() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.getAdapter().getItemCount();
    }

    private View row(int i) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private View menuRow(int i) {
        RecyclerView list = activity.findViewById(R.id.recyclerView2);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The text of the latest toast (ToastUtil shows its own view). */
    static String toastText() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? null : text(t.getView().findViewById(com.gardevex.baselibrary.R.id.message_operateResult));
    }

    private static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        View t = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_context_view);
        return t == null ? null : text(t);
    }

    private static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
