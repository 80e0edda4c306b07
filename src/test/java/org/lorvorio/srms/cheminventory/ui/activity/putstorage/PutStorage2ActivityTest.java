/*
 * Drives step 2 of stock-in under Robolectric by opening PutStorage2Activity with a department as
 * its "data" extra. Each test feeds a scanned printer name back through the scanner activity, then
 * offers discovered Bluetooth devices to the screen. It then checks which activity started next or
 * which message appeared. The scan helper grants the permissions, runs CaptureActivity on the
 * exact intent the screen sent, and returns that activity's result to the screen.
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import cn.com.ixvodor.extapi.universal.WwPrintUtils;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lorvorio.srms.cheminventory.AppTest;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.DeptBean;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ixvodor.wewinprinter_api.PrinterTest.bondedPrinter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Stock-in step 2: scan the printer's QR code, find and connect the printer of that name. */
public class PutStorage2ActivityTest extends AppTest {

    private Application app;
    private PutStorage2Activity activity;

    @Before
    public void openScreen() throws Exception {
        // The department key 111 is the value the success test expects step 3 to receive
        // unchanged.
        app = RuntimeEnvironment.getApplication();
        DeptBean dept = new DeptBean();
        dept.key = 111;
        dept.title = "有机合成实验室";
        // setup() runs create, start and resume, so the scan button and receivers exist before any
        // test taps or broadcasts.
        activity = Robolectric.buildActivity(PutStorage2Activity.class,
                new Intent(app, PutStorage2Activity.class).putExtra("data", dept)).setup().get();
    }

    /**
     * Runs after failed tests too, so a link opened in one test cannot leak into the next.
     */
    @After
    public void disconnect() {
        // the print helper is process-wide, as in the app
        WwPrintUtils.getInstance(app).closeConnection();
    }

    @Test
    public void scannedNameConnectsThatPrinterAndOpensStep3() throws Exception {
        // Enables the shadow adapter so a scan goes on to search for the printer rather than
        // showing the no-Bluetooth message.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scan("WP-0001");
        // This first device's name differs, so the screen must keep listening past it instead of
        // connecting to the first device found.
        found(bondedPrinter("00:11:22:33:44:01", "Other-7"));
        found(bondedPrinter("00:11:22:33:44:02", "wp-0001"));   // names match ignoring case
        // A one-element array lets the lambda store the intent it polls, since lambdas capture
        // only effectively final locals.
        Intent[] step3 = new Intent[1];
        // the link is opened on a worker thread
        waitFor(() -> (step3[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PutStorage3Activity.class.getName(), step3[0].getComponent().getClassName());
        // Step 3 gets the scanned text as typed, not the lower-case device name, plus the same
        // department.
        assertEquals("WP-0001", step3[0].getStringExtra("qrCode"));
        assertEquals(111, (int) ((DeptBean) step3[0].getParcelableExtra("data")).key);
    }

    @Test
    public void refusedPermissionAndFailedScanShowTheirMessages() {
        // No permissions are granted yet, so this tap asks for them instead of starting the
        // scanner.
        tapScan();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        // Both requested permissions are answered as denied, one result per requested entry.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        // The refusal appears as a dialog, not a toast, so its message view is read.
        assertEquals(activity.getString(R.string.toast0003),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_context_view)));
        Intent started;
        // Drains the whole start queue; none of it may be the scanner.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {   // no scanner
            assertNotEquals(CaptureActivity.class.getName(),
                    started.getComponent() == null ? null : started.getComponent().getClassName());
        }

        scan("");   // the scanner read nothing
        assertEquals(activity.getString(R.string.toast0006), lastToast());
    }

    @Test
    public void noSuchPrinterAndNoBluetoothShowTheirMessages() {
        // Only a non-matching device is found before the discovery-finished broadcast, which makes
        // the screen report toast0016.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scan("WP-0001");
        found(bondedPrinter("00:11:22:33:44:03", "Other-7"));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertEquals(activity.getString(R.string.toast0016), lastToast());

        // With Bluetooth unsupported, the scan alone yields toast0013 and no device is offered.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        scan("WP-0001");
        assertEquals(activity.getString(R.string.toast0013), lastToast());
    }

    // ---------------------------------------------------------------- helpers

    private void tapScan() {
        tap(activity.findViewById(R.id.btn_open_scanqr));
        // Lets main-looper work posted by the tap run before the caller inspects the screen.
        idle();
    }

    /** Taps scan (permissions given), types the text into the scanner stand-in and hands its result back. */
    private void scan(String text) {
        // Granting first skips the permission request, so the tap starts the scanner directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        tapScan();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(PutStorage2Activity.REQUEST_CODE_QRCODE, open.requestCode);
        // Building the scanner from the sent intent lets any extras the screen passes reach it.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, open.intent).setup().get();
        ((EditText) scanner.findViewById(R.id.zxing_edit_result)).setText(text);
        scanner.findViewById(R.id.zxing_btn_ok).performClick();
        // Clears toasts raised while scanning, so lastToast sees only the screen's reaction to the
        // result.
        ShadowToast.reset();
        // The plain start queue also records the scanner start; emptying it means later reads see
        // only starts caused by the result.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the scanner (and any permission request) has been dealt with
        }
        // Robolectric does not route results between activities, so the scanner's result intent is
        // handed back by hand.
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        idle();
    }
}
