/*
 * Tests the stock-in records screen against the test server. Each test logs in, stores records
 * directly through the store-add HTTP call with addRecord, then opens PutStorageRecordActivity and
 * reads its fragments' lists. Rows are fetched by adapter position after scrolling them into view.
 * Intents passed on are first sent through a Parcel, so the next activity sees only what survives
 * delivery. The tests cover paging with day headers, details with code chips, revoking in select
 * mode, scanning labels and the per-department tab.
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage_record;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.extapi.utils.RCTUUIDService;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.ui.activity.chem_details.ChemDetailsActivity;
import org.lorvorio.srms.cheminventory.ui.activity.chem_details.QrChemDetailsBean;
import org.lorvorio.srms.cheminventory.ui.fragment.putstorage_record.PutStorageRecordFragment;
import org.lorvorio.srms.cheminventory.ui.fragment.putstorage_record.PutStorageRecordAdapter;
import org.lorvorio.srms.cheminventory.ui.view.RoundBackgroundColorSpan;
import org.lorvorio.srms.inventoryserver.InventoryServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PutStorageRecordTest extends ServerTest {
    /**
     * Record times are in seconds, so now - DAY falls on the previous day.
     */
    static final int DAY = 86400;
    /**
     * Class tag colours read from the tag background: in elevenRecords, class 3 shows red, class
     * 10 orange and class 15 blue.
     */
    public static final int RED = 0xFFCC2A1F, ORANGE = 0xFFC25E00, BLUE = 0xFF2F7FC1;

    /**
     * JUnit builds a new instance per test, so each test has its own now.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() throws Exception {
        login();
    }

    // ---------- helpers shared with ChemDetailsActivityTest ----------

    /** Stocks in `quantity` bottles the way PutStorage3Activity does (POST /ci/chem/store/add); returns their codes. */
    public static List<String> addRecord(String chemId, long classId, int quantity, int deptId, long createTime,
                                         String kuwei, String riqi) throws Exception {
        JSONObject json = new JSONObject();
        json.put("chemId", chemId);
        json.put("chemClassId", classId);
        // Fixed purity, spec, unit, owner and weight values, which the details test later reads
        // back as formatted text.
        json.put("purity", "分析纯");
        json.put("spec", "2.500");
        json.put("specUnit", "ml");
        json.put("quantity", quantity);
        json.put("quantityUnit", "瓶");
        // One fresh code per bottle; the same array is sent to the server and returned to the
        // caller.
        JSONArray codes = RCTUUIDService.generateShortUuid(quantity);
        json.put("codes", codes);
        json.put("isNewChem", false);
        json.put("deptId", deptId);
        json.put("createTime", createTime);
        json.put("source", 1);
        json.put("ownerUserId", "1002");
        json.put("ownerUser", "李娜");
        json.put("weight", "1.000");
        json.put("weightUnit", "g");
        JSONArray ext = new JSONArray();
        JSONObject kw = new JSONObject();
        kw.put("f_key", "3a6eb04e");
        kw.put("val", kuwei);
        ext.add(kw);
        JSONObject rq = new JSONObject();
        rq.put("f_key", "85f199c5");
        rq.put("val", riqi);
        ext.add(rq);
        // extInfo goes out as a JSON string, not a nested array; its two entries carry kuwei and
        // riqi under fixed f_key values.
        json.put("extInfo", ext.toJSONString());
        HttpBean<String> reply = HttpUtils.postHttp(json).storeAdd().execute().body();
        // The call must return errcode 0; errmsg becomes the failure message otherwise.
        assertEquals(reply.getErrmsg(), 0, reply.getErrcode());
        return codes.toJavaList(String.class);
    }

    /** As Android hands an intent to the next activity: through a Parcel. */
    public static Intent delivered(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds to the start so reading begins where writing began.
        p.setDataPosition(0);
        // Extras that do not survive Parcelable writing and reading fail here, as they would
        // between real activities.
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Waits for the showing dialog with this message and presses its confirm button. */
    public static void confirm(String message) throws Exception {
        // A one-element array lets the lambda pass the found button out.
        final View[] button = new View[1];
        waitFor(() -> {
            // Searches every dialog shown so far, because the latest dialog need not carry this
            // message.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView content = d.findViewById(R.id.dialog_context_view);
                if (d.isShowing() && content != null && message.equals(content.getText().toString())) {
                    button[0] = d.findViewById(R.id.dialog_affirm_btn);
                    return true;
                }
            }
            return false;
        });
        // The click happens only after waitFor has set the button.
        button[0].performClick();
    }

    /** Feeds the QR scanner stand-in's reply to the activity that started it for a result. */
    public static void scan(Activity activity, String text) {
        // The scanner start is read from the for-result queue to get its request intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).getNextStartedActivity(); // the same start, from the plain queue
        Intent data = new Intent();
        // Result extras in the form CodeUtils uses for a successful decode.
        data.putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
        data.putExtra(CodeUtils.RESULT_STRING, text);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    public static int color(View view) {
        // The background must be a GradientDrawable; its fill colour is read for the default
        // state.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    // ---------- screen access ----------

    private static String day(long seconds) {
        // Formats with the JVM's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private static PutStorageRecordFragment fragment(PutStorageRecordActivity activity, int index) {
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        // Fragments by their order in the manager: index 0 lists all records, and index 1 is the
        // department list when one exists.
        return (PutStorageRecordFragment) list.get(index);
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    private static int rows(Fragment fragment) {
        return ((PutStorageRecordAdapter) list(fragment).getAdapter()).getData().size();
    }

    private static View row(Fragment fragment, int position) {
        RecyclerView rv = list(fragment);
        rv.scrollToPosition(position);
        // Scrolling and idling bind the holder first; findViewHolderForAdapterPosition returns
        // null for rows not laid out.
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private PutStorageRecordActivity open(int deptId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PutStorageRecordActivity.class);
        // deptId 0 sends no extra, which leaves the tab bar hidden.
        if (deptId != 0) {
            intent.putExtra("deptId", deptId);
        }
        PutStorageRecordActivity activity = Robolectric.buildActivity(PutStorageRecordActivity.class, intent).setup().get();
        // The list fills from the server, so opening waits for a first row.
        waitFor(() -> rows(fragment(activity, 0)) > 0);
        return activity;
    }

    /** 11 records over two days, newest first on the server: 5 today (the newest a class-3 one), 6 yesterday. */
    private List<List<String>> elevenRecords() throws Exception {
        List<List<String>> codes = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Stored oldest first, so the server's newest-first order puts yesterday's i == 0
            // record (c7, class 15) last, at row 10.
            codes.add(addRecord(i == 0 ? "c7" : "c1", i == 0 ? 15 : 8, 1, 111, now - DAY, "合成室普通柜", "2024-03-01"));
        }
        for (int i = 0; i < 5; i++) {
            // Today's records land at codes indices 6 to 10; index 10, the c10 one with 2 bottles,
            // shows as row 0.
            codes.add(addRecord(i == 4 ? "c10" : "c2", i == 4 ? 3 : 10, i == 4 ? 2 : 1, 121, now, "色谱室试剂架", "2024-03-02"));
        }
        return codes;
    }

    // ---------- jobs ----------

    @Test
    public void listPagesTenAtATimeWithDayHeadersFlagsAndRefresh() throws Exception {
        elevenRecords();
        PutStorageRecordActivity activity = open(0);
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
        PutStorageRecordFragment f = fragment(activity, 0);
        // rows counts the adapter's data; page 1 holds 10 of the 11 records.
        assertEquals(10, rows(f));

        // today: 4 + 2 bottles, yesterday: 6; the header shows on the first row of each day
        View first = row(f, 0);
        assertEquals("氰化钾", text(first, R.id.text_name));
        assertEquals("×2", text(first, R.id.text_total));
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_top).getVisibility());
        assertEquals(day(now), text(first, R.id.stick_text_date));
        // The header counts bottles, not rows: today's five records hold 6.
        assertEquals("6", text(first, R.id.stick_text_num));
        assertEquals(RED, color(first.findViewById(R.id.text_class)));
        View second = row(f, 1);
        assertEquals(View.GONE, second.findViewById(R.id.layout_top).getVisibility());
        assertEquals(ORANGE, color(second.findViewById(R.id.text_class)));
        View sixth = row(f, 5);
        assertEquals(View.VISIBLE, sixth.findViewById(R.id.layout_top).getVisibility());
        assertEquals(day(now - DAY), text(sixth, R.id.stick_text_date));
        assertEquals("6", text(sixth, R.id.stick_text_num));

        // load more at the end: the 11th (oldest, class 15) arrives, and the sticky header follows the scroll
        View root = f.getView();
        // Scrolling to the end inside the condition repeats the load-more trigger until the
        // eleventh row arrives.
        waitFor(() -> {
            list(f).scrollToPosition(list(f).getAdapter().getItemCount() - 1);
            return rows(f) == 11;
        });
        assertEquals(BLUE, color(row(f, 10).findViewById(R.id.text_class)));
        // The root's sticky header shows the day of the row scrolled to: yesterday at row 10, and
        // today again at row 0.
        assertEquals(day(now - DAY), text(root, R.id.stick_text_date));
        assertEquals("入库条数：", text(root, R.id.stick_text_label));
        row(f, 0);
        assertEquals(day(now), text(root, R.id.stick_text_date));

        // pull to refresh: page 1 again, with the new record on top, and the spinner stops
        addRecord("c3", 8, 1, 111, now, "合成室防爆柜-1层", "2024-03-03");
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeRefreshLayout);
        // onRefresh is called directly instead of by a pull, so the spinner is started by hand and
        // the test waits for the fragment to stop it.
        swipe.setRefreshing(true);
        f.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(10, rows(f));
        assertEquals("丙酮", text(row(f, 0), R.id.text_name));
        // The new bottle raises today's count from 6 to 7.
        assertEquals("7", text(row(f, 0), R.id.stick_text_num));
    }

    @Test
    public void tappingARecordShowsItsDetailsExtraValuesAndCodeChips() throws Exception {
        // Three bottles give three codes, shown as three chips.
        List<String> codes = addRecord("c10", 3, 3, 111, now, "合成室双锁柜", "2024-03-05");
        PutStorageRecordActivity activity = open(0);
        tap(row(fragment(activity, 0), 0).findViewById(R.id.item_content_layout));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PutStorageDetailsActivity.class.getName(), next.getComponent().getClassName());

        // The details screen is built from the parcelled copy of the intent the list sent.
        PutStorageDetailsActivity details = Robolectric.buildActivity(PutStorageDetailsActivity.class, delivered(next)).setup().get();
        List<String> texts = new ArrayList<>();
        Spanned chips = null;
        // Collects key=value text from the three detail lists and keeps the value carrying
        // RoundBackgroundColorSpan spans as the code chips.
        for (int id : new int[]{R.id.recyclerView1, R.id.recyclerView2, R.id.recyclerView3}) {
            RecyclerView rv = details.findViewById(id);
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView key = rv.getChildAt(i).findViewById(R.id.text_key);
                TextView value = rv.getChildAt(i).findViewById(R.id.text_value);
                texts.add(key.getText() + "=" + value.getText());
                if (value.getText() instanceof Spanned
                        && ((Spanned) value.getText()).getSpans(0, value.length(), RoundBackgroundColorSpan.class).length > 0) {
                    chips = (Spanned) value.getText();
                }
            }
        }
        String all = texts.toString();
        // Values as the screen formats them: spec 2.500 shows as 2.50ml and weight 1.000 g as
        // 1.0g.
        for (String s : new String[]{"氰化钾", "151-50-8", "剧毒品", "分析纯", "2.50ml", "1.0g", "合成室双锁柜", "张伟", "3", "李娜", "2024-03-05"}) {
            assertTrue(s + " in " + all, all.contains(s));
        }
        RoundBackgroundColorSpan[] spans = chips.getSpans(0, chips.length(), RoundBackgroundColorSpan.class);
        assertEquals(3, spans.length);
        for (int i = 0; i < 3; i++) {
            // Each chip's span covers exactly one code, in the order addRecord returned them.
            assertEquals(codes.get(i), chips.subSequence(chips.getSpanStart(spans[i]), chips.getSpanEnd(spans[i])).toString());
        }
    }

    @Test
    public void selectModeRevokesTheTickedRecordsAndReloads() throws Exception {
        List<List<String>> codes = elevenRecords();
        PutStorageRecordActivity activity = open(0);
        PutStorageRecordFragment f = fragment(activity, 0);
        // The menu button switches the list into select mode, showing the bottom buttons and
        // relabelling itself.
        tap(activity.findViewById(R.id.menu_btn));
        View bottom = f.getView().findViewById(R.id.layout_bottum_btn);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals("取消", text(activity.getWindow().getDecorView(), R.id.menu_btn));

        // nothing ticked: "select first", no confirmation
        ShadowDialog.reset();
        tap(bottom.findViewById(R.id.text_btn_bottom_left));
        assertEquals("请先选择记录", lastToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Rows 0 and 2 are codes[10], with two bottles, and codes[8]; row 1, codes[9], stays
        // unticked.
        tap(row(f, 0).findViewById(R.id.checkbox));
        tap(row(f, 2).findViewById(R.id.checkbox));
        assertEquals("撤销(2)", text(bottom, R.id.text_btn_bottom_left));
        tap(bottom.findViewById(R.id.text_btn_bottom_left));
        confirm("确定撤销所选记录吗？");
        confirm("操作成功");
        // Revoking a record revokes every bottle code it holds.
        assertEquals(Integer.valueOf(InventoryServer.REVOKED), server.itemStatus(codes.get(10).get(0)));
        assertEquals(Integer.valueOf(InventoryServer.REVOKED), server.itemStatus(codes.get(10).get(1)));
        assertEquals(Integer.valueOf(InventoryServer.REVOKED), server.itemStatus(codes.get(8).get(0)));
        assertEquals(Integer.valueOf(InventoryServer.NEW), server.itemStatus(codes.get(9).get(0)));

        // the list reloads with what is left
        waitFor(() -> "×0".equals(text(row(f, 0), R.id.text_total)));
        assertEquals("×0", text(row(f, 2), R.id.text_total));
        // Today's count drops by the 2 + 1 revoked bottles: 6 - 3 = 3.
        assertEquals("3", text(row(f, 0), R.id.stick_text_num));
        // After the reload the button loses its ticked count.
        assertEquals("撤销", text(bottom, R.id.text_btn_bottom_left));
    }

    @Test
    public void scanningALabelOpensItsDetailsAndAnUnknownCodeShowsNoRecord() throws Exception {
        List<String> codes = addRecord("c5", 11, 2, 121, now, "色谱室试剂架", "2024-03-06");
        Application app = RuntimeEnvironment.getApplication();
        // With permissions granted, the scan button starts the scanner directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        PutStorageRecordActivity activity = open(0);
        tap(activity.findViewById(R.id.menu_btn));
        View scanButton = fragment(activity, 0).getView().findViewById(R.id.text_btn_bottom_right);

        tap(scanButton);
        // label() gives the QR text for a code, as in the print test; an unknown code yields the
        // no-record toast and starts nothing.
        scan(activity, label("NOSUCHCODE"));
        waitFor(() -> "未找到该记录".equals(lastToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(scanButton);
        scan(activity, label(codes.get(1)));
        Intent[] next = new Intent[1];
        // The lookup goes to the server, so the test polls for the started activity.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ChemDetailsActivity.class.getName(), next[0].getComponent().getClassName());
        Intent got = delivered(next[0]);
        assertEquals(codes.get(1), got.getStringExtra("code"));
        QrChemDetailsBean bean = got.getParcelableExtra("data");
        assertEquals("氢氧化钠", bean.name);
        assertEquals(codes.get(1), bean.code);
        // Status is NEW because these codes were stored directly and never confirmed by a print.
        assertEquals(Integer.valueOf(InventoryServer.NEW), bean.status);
    }

    @Test
    public void fromOneDepartmentTheSecondTabListsOnlyItsRecords() throws Exception {
        // The department tab of 111 later lists the 111 and 1111 records, newest first, but not
        // the 121 one.
        addRecord("c1", 8, 1, 1111, now, "合成室防爆柜-1层", "2024-03-07");
        addRecord("c2", 10, 1, 121, now, "色谱室试剂架", "2024-03-07");
        addRecord("c3", 8, 1, 111, now, "合成室防爆柜-1层", "2024-03-07");
        PutStorageRecordActivity activity = open(111);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        PutStorageRecordFragment all = fragment(activity, 0);
        PutStorageRecordFragment dept = fragment(activity, 1);
        assertEquals(3, rows(all));
        // Both fragments exist from the start; the second stays hidden until its tab is picked.
        assertFalse(dept.isVisible());

        tabs.getTabAt(1).select();
        idle();
        assertTrue(dept.isVisible());
        assertFalse(all.isVisible());
        // The department rows arrive from the server, so the test waits for them.
        waitFor(() -> rows(dept) == 2);
        assertEquals("丙酮", text(row(dept, 0), R.id.text_name));
        assertEquals("乙醇", text(row(dept, 1), R.id.text_name));

        tabs.getTabAt(0).select();
        idle();
        assertTrue(all.isVisible());

        // recreated (e.g. turned): the two lists once, and the tabs switch them
        PutStorageRecordActivity turned = Robolectric.buildActivity(PutStorageRecordActivity.class,
                activity.getIntent()).setup().recreate().get();
        // recreate() rebuilds the activity; exactly two fragments afterwards shows the restored
        // lists are not joined by new copies.
        assertEquals(2, turned.getSupportFragmentManager().getFragments().size());
        ((TabLayout) turned.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        assertTrue(fragment(turned, 1).isVisible());
        assertFalse(fragment(turned, 0).isVisible());
    }
}
