package org.lorvorio.srms.cheminventory.ui.activity.outstorage_record;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevex.baselibrary.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.inventoryserver.InventoryServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OutStorageRecordTest extends ServerTest {

    private int seq;

    @Before
    public void setUp() throws Exception {
        // the fast-click guard's time is static while Robolectric's clock restarts with each test
        java.lang.reflect.Field f = CommonUtils.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, Long.MIN_VALUE / 2);
        login();
    }

    @Test
    public void listsAndRevokesAStockOut() throws Exception {
        String[] codes = stockIn(2);
        stockOut(codes);
        OutStorageRecordActivity activity = Robolectric.buildActivity(OutStorageRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1 && row(list, 0) != null);
        View row = row(list, 0);
        assertEquals("乙醇", text(row, R.id.text_name));
        assertEquals("×2", text(row, R.id.text_total));
        assertEquals("王强", text(row, R.id.text_location));
        assertEquals("有机合成实验室", text(row, R.id.text_time));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_top).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                text(row, R.id.stick_text_date));

        click(activity, R.id.menu_btn);                       // select mode
        assertEquals("取消", text(activity.getWindow().getDecorView(), R.id.menu_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bottum_btn).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layout_checkbox).getVisibility());
        row(list, 0).findViewById(R.id.checkbox).performClick();
        assertEquals("撤销(1)", text(activity.getWindow().getDecorView(), R.id.text_btn_bottom_left));

        click(activity, R.id.text_btn_bottom_left);
        assertEquals("确定撤销所选记录吗？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_affirm_btn).performClick();
        waitFor(() -> "操作成功".equals(dialogText()));
        assertEquals(InventoryServer.CONFIRMED, (int) server.itemStatus(codes[0]));
        assertEquals(InventoryServer.CONFIRMED, (int) server.itemStatus(codes[1]));

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_affirm_btn).performClick();   // reloads
        waitFor(() -> row(list, 0) != null && "×0".equals(text(row(list, 0), R.id.text_total)));
    }

    @Test
    public void loadsMorePagesAndRevokeNeedsASelection() throws Exception {
        for (int i = 0; i < 11; i++) {
            stockOut(stockIn(1));
        }
        OutStorageRecordActivity activity = Robolectric.buildActivity(OutStorageRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 10);
        // the footer comes into view: page 2 brings the eleventh
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> count(list) == 11);

        click(activity, R.id.menu_btn);
        click(activity, R.id.text_btn_bottom_left);
        assertEquals("请先选择记录", toastText());
        assertEquals(0, server.outRecords().get(0).cancelQuantity.intValue());
    }

    /** Stocks in n bottles of ethanol in one record, with the body PutStorage3Activity sends. */
    private String[] stockIn(int n) throws Exception {
        JSONObject json = new JSONObject();
        json.put("chemId", "c1");
        json.put("name", "乙醇");
        json.put("cas", "64-17-5");
        json.put("chemClassId", 8L);
        json.put("chemClassName", "易燃液体-低闪点液体");
        json.put("purity", "AR");
        json.put("spec", "500.000");
        json.put("specUnit", "ml");
        json.put("quantity", n);
        json.put("quantityUnit", "瓶");
        String[] codes = new String[n];
        JSONArray ja = new JSONArray();
        for (int i = 0; i < n; i++) {
            ja.add(codes[i] = "k" + (++seq));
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

    /** Stocks the codes out to 有机合成实验室 / 王强, with the body OutStorageActivity sends. */
    private void stockOut(String[] codes) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("codes", JSONArray.parseArray(JSONArray.toJSONString(codes)));
        jo.put("user_name", "王强");
        jo.put("dept_id", "111");
        assertEquals(0, HttpUtils.postHttp(jo).storeOut().execute().body().getErrcode());
    }

    /** Counts the loaded rows (the adapter count includes the load-more footer once it shows). */
    private static int count(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == list.getAdapter().getItemViewType(0)) {
                n++;
            }
        }
        return n;
    }

    private static View row(RecyclerView list, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    private static void click(OutStorageRecordActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // past the fast-click guard
        activity.getWindow().getDecorView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastText() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? null : text(t.getView(), com.gardevex.baselibrary.R.id.message_operateResult);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        View t = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_context_view);
        return t == null ? null : ((TextView) t).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
