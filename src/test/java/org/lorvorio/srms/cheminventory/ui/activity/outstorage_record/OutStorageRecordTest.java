/*
 * Tests for the stock-out history screen. Records are created through the API: stockIn, then
 * stockOut with the body the stock-out screen sends. The screen is then opened and its first row
 * checked. Select mode is used to revoke a record, and paging is checked with eleven records.
 * count skips the load-more footer by keeping only items whose view type matches position 0. row
 * returns null until a position is laid out, so waitFor can poll it.
 */
package org.lorvorio.srms.cheminventory.ui.activity.outstorage_record;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.inventoryserver.InventoryServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class OutStorageRecordTest extends ServerTest {

    /**
     * JUnit makes a new instance per test, so codes restart at k1 in each test and never repeat
     * within one.
     */
    private int seq;

    @Before
    public void setUp() throws Exception {
        login();
    }

    @Test
    public void listsAndRevokesAStockOut() throws Exception {
        String[] codes = stockIn(2);
        stockOut(codes);
        OutStorageRecordActivity activity = Robolectric.buildActivity(OutStorageRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The data can arrive before layout, so the test waits for both the count and a laid-out
        // first row.
        waitFor(() -> count(list) == 1 && row(list, 0) != null);
        View row = row(list, 0);
        assertEquals("乙醇", text(row, R.id.text_name));
        // Two bottles stocked out in one record show as ×2.
        assertEquals("×2", text(row, R.id.text_total));
        assertEquals("王强", text(row, R.id.text_location));
        assertEquals("有机合成实验室", text(row, R.id.text_time));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_top).getVisibility());
        // The record was made just now, so its date header is today in the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                text(row, R.id.stick_text_date));

        // The menu button toggles select mode: its label changes, and the bottom bar and row
        // checkboxes appear.
        click(activity, R.id.menu_btn);                       // select mode
        assertEquals("取消", text(activity.getWindow().getDecorView(), R.id.menu_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bottum_btn).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layout_checkbox).getVisibility());
        row(list, 0).findViewById(R.id.checkbox).performClick();
        // The bottom-left label counts the selected records.
        assertEquals("撤销(1)", text(activity.getWindow().getDecorView(), R.id.text_btn_bottom_left));

        click(activity, R.id.text_btn_bottom_left);
        assertEquals("确定撤销所选记录吗？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_affirm_btn).performClick();
        waitFor(() -> "操作成功".equals(dialogText()));
        // A revoked stock-out returns its bottles to CONFIRMED, not NEW.
        assertEquals(InventoryServer.CONFIRMED, (int) server.itemStatus(codes[0]));
        assertEquals(InventoryServer.CONFIRMED, (int) server.itemStatus(codes[1]));

        // Confirming the success dialog reloads the list. The record stays listed, now with ×0.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_affirm_btn).performClick();   // reloads
        waitFor(() -> row(list, 0) != null && "×0".equals(text(row(list, 0), R.id.text_total)));

        // recreated (e.g. turned): one list, not one on top of another
        OutStorageRecordActivity turned = Robolectric.buildActivity(OutStorageRecordActivity.class).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void loadsMorePagesAndRevokeNeedsASelection() throws Exception {
        // Eleven records with one bottle each. The first load shows ten, so the eleventh needs a
        // second page.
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
        assertEquals("请先选择记录", lastToast());
        // The refused revoke left the record's cancelled quantity at 0.
        assertEquals(0, server.outRecords().get(0).cancelQuantity.intValue());
    }

    /** Stocks in n bottles of ethanol in one record, with new codes. */
    private String[] stockIn(int n) throws Exception {
        String[] codes = new String[n];
        for (int i = 0; i < n; i++) {
            // Pre-increment makes the first code k1.
            codes[i] = "k" + (++seq);
        }
        return stockIn(codes);
    }

    /** Stocks the codes out to 有机合成实验室 / 王强, with the body OutStorageActivity sends. */
    private void stockOut(String[] codes) throws Exception {
        JSONObject jo = new JSONObject();
        // The codes become a JSON array, the shape the stock-out body carries.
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
        idle();
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    private static void click(OutStorageRecordActivity activity, int id) {
        tap(activity.getWindow().getDecorView().findViewById(id));
        idle();
    }
}
