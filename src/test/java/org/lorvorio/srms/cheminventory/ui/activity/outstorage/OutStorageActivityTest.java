/*
 * Tests for the stock-out screen. Items are added by scanning labels, a department and a receiver
 * are chosen through two menu rows, and submit sends them to the test server. openScreen logs in,
 * grants the camera, switches Bluetooth on and builds the activity before each test, because the
 * scan button checks Bluetooth first. Two scan helpers exist. scan runs the capture activity with
 * typed text, while scanned injects a success result directly. Both go through openScanner, which
 * asserts the capture activity and the request code. rows reads the item list's adapter count; row
 * and menuRow return laid-out rows of the item list and the menu list.
 */
package org.lorvorio.srms.cheminventory.ui.activity.outstorage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.DeptBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.SelectLocationActivity;
import org.lorvorio.srms.cheminventory.ui.activity.select_user.PersonBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_user.SelectUserActivity;
import org.lorvorio.srms.inventoryserver.InventoryServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OutStorageActivityTest extends ServerTest {

    private OutStorageActivity activity;

    @Before
    public void openScreen() throws Exception {
        login();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Bluetooth starts on, so the scan button goes straight to the scanner unless a test turns
        // it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(OutStorageActivity.class).setup().get();
    }

    @Test
    public void scansTwoDeletesOneAndSubmits() throws Exception {
        // Two bottles are stocked in so one can be deleted from the list and one submitted.
        String[] codes = stockIn("a1", "a2");
        scan(label(codes[0]));
        scan(label(codes[1]));
        waitFor(() -> rows() == 2);
        assertEquals("乙醇", text(row(1), R.id.text_name));

        // Deleting row 0 removes the first scanned code. The remaining row 0 must hold codes[1].
        row(0).findViewById(R.id.btnDelete).performClick();      // the swipe menu's delete
        assertEquals(1, rows());
        assertEquals(codes[1], text(row(0), R.id.text_code));

        // Menu row 0 picks the location and row 1 the receiver. Each picker returns a Parcelable
        // under "data".
        pick(0, SelectLocationActivity.class, "data", dept(111, "有机合成实验室"));
        PersonBean person = new PersonBean();
        person.niceName = "王强";
        pick(1, SelectUserActivity.class, "data", person);
        assertEquals("有机合成实验室", text(menuRow(0), R.id.text_input));
        assertEquals("王强", text(menuRow(1), R.id.text_input));

        click(R.id.text_btn_submit);
        waitFor(() -> "操作成功".equals(dialogText()));
        // Only the code still in the list is marked OUT; the deleted one stays NEW.
        assertEquals(InventoryServer.OUT, (int) server.itemStatus(codes[1]));
        assertEquals(InventoryServer.NEW, (int) server.itemStatus(codes[0]));
        // The first out record must carry the chosen department name and receiver.
        InventoryServer.OutRecord out = server.outRecords().get(0);
        assertEquals("有机合成实验室", out.receiveDeptName);
        assertEquals("王强", out.ownerUser);
        // the form is reset, and the next stock-out needs its location again
        assertEquals(0, rows());
        // The receiver row shows its prompt again. The location toast at 437, with an item
        // present, shows that the location was cleared too.
        assertEquals("请选择领用人", text(menuRow(1), R.id.text_input));
        scan(label(codes[0]));
        waitFor(() -> rows() == 1);
        click(R.id.text_btn_submit);
        assertEquals("请选择位置", lastToast());
        // The rejected submit left the bottle untouched on the server.
        assertEquals(InventoryServer.NEW, (int) server.itemStatus(codes[0]));
    }

    @Test
    public void duplicateAndUnknownCodesAreNotAdded() throws Exception {
        String[] codes = stockIn("b1");
        scanned(label(codes[0]));
        waitFor(() -> rows() == 1);
        // A code already in the list is refused with a toast and not added twice.
        scanned(label(codes[0]));
        waitFor(() -> "该化学品已扫描".equals(lastToast()));
        scanned(label("nosuch"));
        waitFor(() -> "无效的二维码".equals(lastToast()));
        // Clears earlier toasts, so the next wait cannot match the identical toast from the
        // previous scan.
        ShadowToast.reset();
        scanned("not a label");                                      // no code in it
        waitFor(() -> "无效的二维码".equals(lastToast()));
        // After three rejected scans the list still holds only the first item.
        assertEquals(1, rows());
    }

    @Test
    public void submitNeedsLocationAndItems() throws Exception {
        // The location is checked before the item count, so the empty form reports the location
        // first.
        click(R.id.text_btn_submit);
        assertEquals("请选择位置", lastToast());
        pick(0, SelectLocationActivity.class, "data", dept(111, "有机合成实验室"));
        click(R.id.text_btn_submit);
        assertEquals("请至少扫描一个化学品", lastToast());
        // Neither refused submit reached the server.
        assertTrue(server.outRecords().isEmpty());
    }

    @Test
    public void scanNeedsBluetooth() throws Exception {
        // off: switched on, then the scanner opens
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off, one tap turns it on and still opens the scanner.
        click(R.id.text_btn_scanqr);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // absent: a toast, no scanner
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            click(R.id.text_btn_scanqr);
            assertEquals("当前设备不支持蓝牙", lastToast());
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }

    /** Taps scan, types the text into the scanner stand-in and hands its result back. */
    private void scan(String text) {
        ShadowActivity.IntentForResult open = openScanner();
        // The capture activity is built from the intent the screen sent, then fills its result
        // when OK is tapped.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, open.intent).setup().get();
        ((EditText) capture.findViewById(R.id.zxing_edit_result)).setText(text);
        capture.findViewById(R.id.zxing_btn_ok).performClick();
        // Returning the result against the original request lets the screen match it by request
        // code.
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    /** Taps scan and hands the result straight back, as the scanner returns it. */
    private void scanned(String text) {
        // Uses the same extras the scanner puts on a successful result.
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
        // Idling lets the result handler and the menu rebinding run before the test reads the row.
        idle();
    }

    private static DeptBean dept(int key, String title) {
        DeptBean d = new DeptBean();
        d.key = key;
        d.title = title;
        return d;
    }

    private void click(int id) {
        tap(activity.findViewById(id));
        idle();
    }

    private int rows() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The adapter count includes rows that are not laid out, unlike getChildCount.
        return list.getAdapter().getItemCount();
    }

    private View row(int i) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Idles so pending layout finishes. The position must be laid out to have a view holder.
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private View menuRow(int i) {
        RecyclerView list = activity.findViewById(R.id.recyclerView2);
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }
}
