package org.lorvorio.srms.cheminventory.ui.activity.putstorage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvodor.extapi.universal.WwPrintUtils;

import com.gardevex.baselibrary.utils.CommonUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.DeptBean;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Stock-in step 2: scan the printer's QR code, find and connect the printer of that name. */
@RunWith(RobolectricTestRunner.class)
public class PutStorage2ActivityTest {

    private Application app;
    private PutStorage2Activity activity;

    @Before
    public void openScreen() throws Exception {
        // the fast-click guard keeps its last tap time across tests, while the clock starts over
        Field last = CommonUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -500L);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        DeptBean dept = new DeptBean();
        dept.key = 111;
        dept.title = "有机合成实验室";
        activity = Robolectric.buildActivity(PutStorage2Activity.class,
                new Intent(app, PutStorage2Activity.class).putExtra("data", dept)).setup().get();
    }

    @After
    public void disconnect() {
        // the print helper is process-wide, as in the app
        WwPrintUtils.getInstance(app).closeConnection();
    }

    @Test
    public void scannedNameConnectsThatPrinterAndOpensStep3() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scan("WP-0001");
        found(device("00:11:22:33:44:01", "Other-7"));
        found(device("00:11:22:33:44:02", "wp-0001"));   // names match ignoring case
        Intent step3 = null;
        for (int i = 0; i < 500 && step3 == null; i++) {  // the link is opened on a worker thread
            idle();
            step3 = shadowOf(activity).getNextStartedActivity();
            sleep();
        }
        assertNotNull("step 3 not opened", step3);
        assertEquals(PutStorage3Activity.class.getName(), step3.getComponent().getClassName());
        assertEquals("WP-0001", step3.getStringExtra("qrCode"));
        assertEquals(111, (int) ((DeptBean) step3.getParcelableExtra("data")).key);
    }

    @Test
    public void refusedPermissionAndFailedScanShowTheirMessages() {
        tapScan();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(activity.getString(R.string.toast0003),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_context_view)).getText().toString());
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {   // no scanner
            assertNotEquals(CaptureActivity.class.getName(),
                    started.getComponent() == null ? null : started.getComponent().getClassName());
        }

        scan("");   // the scanner read nothing
        assertEquals(activity.getString(R.string.toast0006), toast());
    }

    @Test
    public void noSuchPrinterAndNoBluetoothShowTheirMessages() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scan("WP-0001");
        found(device("00:11:22:33:44:03", "Other-7"));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertEquals(activity.getString(R.string.toast0016), toast());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        scan("WP-0001");
        assertEquals(activity.getString(R.string.toast0013), toast());
    }

    // ---------------------------------------------------------------- helpers

    private void tapScan() {
        // taps closer together than the fast-click guard allows are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btn_open_scanqr).performClick();
        idle();
    }

    /** Taps scan (permissions given), types the text into the scanner stand-in and hands its result back. */
    private void scan(String text) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        tapScan();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(PutStorage2Activity.REQUEST_CODE_QRCODE, open.requestCode);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, open.intent).setup().get();
        ((EditText) scanner.findViewById(R.id.zxing_edit_result)).setText(text);
        scanner.findViewById(R.id.zxing_btn_ok).performClick();
        ShadowToast.reset();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the scanner (and any permission request) has been dealt with
        }
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        idle();
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    /** What the system broadcasts when discovery finds a device. */
    private void found(BluetoothDevice device) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView()
                .findViewById(com.gardevex.baselibrary.R.id.message_operateResult)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
