/*
 * Exercises print-job control in ixvodorPrinterOperateAPI against a StandInPrinter on a
 * Robolectric Bluetooth socket. It covers the progress dialog's pause, continue and cancel
 * buttons, faults and pauses the printer raises itself, a failing RFID label, and a job with no
 * connection. It also checks how darkness, gap, clearance, cut, save type and direction shape each
 * printed label. Each test connects, which clears events, then starts a job and waits until the
 * expected callbacks or printer counts appear. The printer's state is switched mid-job, and its
 * handshake counts by index show which requests the SDK sent; the assertions read these as 0
 * status, 1 pause, 2 restore, 3 cancel.
 */
package com.ixvodor.wewinprinter_api;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixvodor.standin.StandInPrinter;
import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterParsingProtocol;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.universal.WwCommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Controlling a running print job (pause, restore, cancel from the progress dialog; a printer that
 * pauses or faults by itself), copies and the job settings written into the 0x1B header, all through
 * the SDK against the stand-in printer on Robolectric's Bluetooth socket.
 */
public class PrinterJobControlTest extends PrinterTest {
    /**
     * Shared instance from getInstance; close clears the listeners and runnable tests set on it,
     * so they do not fire in later tests.
     */
    private final ixvodorPrinterOperateAPI api = ixvodorPrinterOperateAPI.getInstance(app);

    @After
    public void close() {
        api.doCloseConnection();
        api.setCancalRunnable(null);
        api.setIPrinterAutoPauseInterface(null);
    }

    @Test
    public void pauseThenRestoreFromTheProgressDialog() throws Exception {
        // Each test uses a different device name, and connect derives the address from its last
        // two characters.
        StandInPrinter printer = connect(api, "P20-0101");
        printer.setPrinterStateAfterLabels(1, ixvodorPrinterParsingProtocol.STATUS_WAIT, 0);   // busy after label 1
        // Printed from a set-up Activity; the progress dialog is then taken as the latest dialog
        // shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        print(activity, 3);
        // Label 1 is out and the SDK has polled status at least once, so the printer is already
        // reporting wait when pause is pressed.
        waitFor(() -> printer.getLabels().size() == 1 && printer.getHandshakeCount(0) > 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        Button pause = button(dialog, "暂停");
        assertEquals(View.VISIBLE, pause.getVisibility());
        // Pressing pause sends one pause request, counted as handshake index 1.
        pause.performClick();
        waitFor(() -> printer.getHandshakeCount(1) == 1);
        // The printer is ready again, but the job must stay held by the SDK's own pause.
        printer.setPrinterState(ixvodorPrinterParsingProtocol.STATUS_SUCCESS, 0);
        int polls = printer.getHandshakeCount(0);
        waitFor(() -> printer.getHandshakeCount(0) > polls + 20);      // still held by the pause
        assertEquals(1, printer.getLabels().size());
        assertTrue(api.isPrinting());

        // While paused, the same button shows the continue text; a second click restores and the
        // job finishes.
        assertEquals("继续", pause.getText().toString());
        pause.performClick();
        waitFor(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("success"), events);
        assertEquals(3, printer.getLabels().size());
        assertEquals("pause 1, restore 2, cancel 0",        // restore: at job start and on the button
                "pause " + printer.getHandshakeCount(1) + ", restore " + printer.getHandshakeCount(2) + ", cancel " + printer.getHandshakeCount(3));
        // The dialog closes some time after success, so the test waits for it rather than checking
        // at once.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void cancelFromTheProgressDialogStopsTheJob() throws Exception {
        StandInPrinter printer = connect(api, "P20-0102");
        // Busy after label 1, so cancel lands with one label printed and two left.
        printer.setPrinterStateAfterLabels(1, ixvodorPrinterParsingProtocol.STATUS_WAIT, 0);
        // A one-element array so the lambda can set the flag.
        boolean[] cancelRunnable = {false};
        api.setCancalRunnable(() -> cancelRunnable[0] = true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        print(activity, 3);
        waitFor(() -> printer.getLabels().size() == 1 && printer.getHandshakeCount(0) > 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        button(dialog, "取消").performClick();
        waitFor(() -> !events.isEmpty() && !dialog.isShowing());
        assertEquals(Collections.singletonList("error " + WwCommon.PrintResult.unknowError), events);   // code 777
        assertTrue(cancelRunnable[0]);
        assertEquals(1, printer.getHandshakeCount(3));      // a label went out, so the printer is told to cancel
        // The two labels not yet sent do not reach the printer.
        assertEquals(1, printer.getLabels().size());
        assertFalse(api.isPrinting());
    }

    @Test
    public void printerFaultIsReportedOnceAndItsOwnPauseAndRestoreAreReported() throws Exception {
        StandInPrinter printer = connect(api, "P20-0103");
        // Auto-pause events go into the same events list as the job's success or error.
        api.setIPrinterAutoPauseInterface(new ixvodorPrinterOperateAPI.IPrinterAutoPauseInterface() {
            @Override
            public void OnPrinterPausedEvent(int index, int code, String message) {
                events.add("paused " + index + " " + code + " " + message);
            }

            @Override
            public void OnPrinterRestoredEvent() {
                events.add("restored");
            }
        });
        // After label 1 the printer reports a fault with error code 5.
        printer.setPrinterStateAfterLabels(1, ixvodorPrinterParsingProtocol.STATUS_ERROR, 5);
        print(app, 3);
        waitFor(() -> printer.getLabels().size() == 1 && printer.getHandshakeCount(0) > 20);   // polled many times
        // One paused event for index 1 with code 1005 and a message carrying error code 5, though
        // status was polled more than 20 times.
        assertEquals(Collections.singletonList("paused 1 1005 打印机故障，错误码：5"), events);

        // Queued before clearing the fault: after label 2 the printer will pause by itself.
        printer.setPrinterStateAfterLabels(2, ixvodorPrinterParsingProtocol.STATUS_PAUSE, 0);
        printer.setPrinterState(ixvodorPrinterParsingProtocol.STATUS_SUCCESS, 0);       // fault cleared
        // Clearing the fault gives restored; then label 2 goes out, and the printer's own pause is
        // reported with index 2 and code 34.
        waitFor(() -> events.size() == 3);
        assertEquals(Arrays.asList("restored", "paused 2 34 打印机已暂停"), events.subList(1, 3));
        // A pause raised by the printer keeps the job running rather than ending it.
        assertTrue(api.isPrinting());

        printer.setPrinterState(ixvodorPrinterParsingProtocol.STATUS_SUCCESS, 0);       // resumed at the printer
        waitFor(() -> events.size() == 5);
        // Resuming at the printer gives restored, then the last label prints and the job succeeds.
        assertEquals(Arrays.asList("restored", "success"), events.subList(3, 5));
        assertEquals(3, printer.getLabels().size());
        assertEquals(0, printer.getHandshakeCount(1));      // the program itself never asked to pause
    }

    /** Label 2's double-byte RFID text is not hex: the job ends with 41 and the printer drops the copy it still expects. */
    @Test
    public void badRfidAfterASentLabelCancelsTheJobAtThePrinter() throws Exception {
        // An instance of its own, closed in finally so its link does not outlive the test.
        ixvodorPrinterOperateAPI own = new ixvodorPrinterOperateAPI(app);
        StandInPrinter printer = connect(own, "P20-RFID-05");
        try {
            own.setPrintListCount(2);
            own.setPrintCounts(1);
            // Label index 0 gets valid hex text; index 1 gets XYZ, which is not hex.
            own.setIPrinterSetLabelParamInterface((labelParam, index) -> {
                labelParam.setLabelSize(20, 10);
                labelParam.setRfid(index == 0 ? "AB12" : "XYZ", ixvodorPrinterOperateAPI.RFIDStorageLocation.epc,
                        ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte);
            });
            own.setIPrinterOperationInterface(operationEvents());
            own.doOperatePrinter(app);
            waitFor(() -> events.contains("failed 41"));
            // Label 1 is reported sent before label 2 fails with 41, and no over event follows.
            assertEquals(Arrays.asList("sent 1", "failed 41"), events);
            assertEquals(1, printer.getLabels().size());
            // The cancel request, handshake index 3, goes out once.
            assertEquals(1, printer.getHandshakeCount(3));
        } finally {
            own.doCloseConnection();
        }
    }

    /** A job started while no printer is connected waits about a second for one, then ends with 23. */
    @Test
    public void jobWithoutAConnectionEndsWithConnectError() throws Exception {
        // Never connected, so the job has no link to use.
        ixvodorPrinterOperateAPI own = new ixvodorPrinterOperateAPI(app);
        own.setPrintListCount(1);
        own.setIPrinterSetLabelParamInterface((labelParam, index) -> labelParam.setLabelSize(20, 10));
        own.setIPrinterOperationInterface(operationEvents());
        own.doOperatePrinter(app);
        waitFor(() -> !events.isEmpty());
        // Only the failure with 23 is reported; no sent or over event comes.
        assertEquals(Collections.singletonList("failed 23"), events);
    }

    /**
     * Copies and the settings behind header bytes [4] (darkness, paper), [5] (cut, save type) and
     * [11..12] (label length along the feed, by direction), on an SDK instance of its own.
     */
    @Test
    public void copiesAndJobSettingsShapeTheHeader() throws Exception {
        ixvodorPrinterOperateAPI own = new ixvodorPrinterOperateAPI(app);
        StandInPrinter printer = connect(own, "P20-0104");
        try {
            // darkness, gap, clearance, cut, save, direction -> [4], [5], length, label width x height in dots
            Object[][] jobs = {
                    {10, -1, ixvodorPrinterOperateAPI.LableClearanceType.blackmark, 3, ixvodorPrinterOperateAPI.SaveLabelType.today_label, 1, 0x4A, 0x13, 160, "80x160"},
                    {0, 3, ixvodorPrinterOperateAPI.LableClearanceType.blackmark, -1, ixvodorPrinterOperateAPI.SaveLabelType.none, 2, 0x3F, 0x07, 80, "160x80"},
                    {33, -1, ixvodorPrinterOperateAPI.LableClearanceType.none, 9, ixvodorPrinterOperateAPI.SaveLabelType.answer_label, 0, 0xE1, 0x09, 80, "160x80"},
                    {31, -1, ixvodorPrinterOperateAPI.LableClearanceType.translucent, 0, ixvodorPrinterOperateAPI.SaveLabelType.none, 3, 0x1F, 0x00, 160, "80x160"},
            };
            // Position in the printer's label list, which keeps growing across jobs; each job adds
            // two copies, so job k's copies sit at 2k and 2k+1.
            int received = 0;
            for (Object[] job : jobs) {
                // All six settings are set before each job, so nothing carries over from the
                // previous row.
                own.setDarkness((Integer) job[0]);
                own.setDdfGap((Integer) job[1]);
                own.setLabelClearanceType((ixvodorPrinterOperateAPI.LableClearanceType) job[2]);
                own.setLabelCutType((Integer) job[3]);
                own.setLabelSaveType((ixvodorPrinterOperateAPI.SaveLabelType) job[4]);
                own.setPrintDirect((Integer) job[5]);
                // One label, two copies: each job must give sent 1, sent 2 and over.
                own.setPrintListCount(1);
                own.setPrintCounts(2);
                own.setIPrinterSetLabelParamInterface((labelParam, index) -> {
                    labelParam.setLabelSize(20, 10);                // mm: 160 x 80 dots on a P20
                    Paint black = new Paint();
                    black.setColor(Color.BLACK);
                    labelParam.getCanvas().drawRect(0, 0, 40, 20, black);   // top left corner
                });
                // Cleared per job, so the list holds this job's events only.
                events.clear();
                own.setIPrinterOperationInterface(operationEvents());
                own.doOperatePrinter(app);
                waitFor(() -> events.contains("over"));
                assertEquals(Arrays.asList("sent 1", "sent 2", "over"), events);

                String expected = "";
                String got = "";
                // Both copies of a job must carry the same header bytes, length and size, with
                // copy numbers 1/2 and 2/2.
                for (int copy = 1; copy <= 2; copy++) {
                    StandInPrinter.PrintedLabel label = printer.getLabels().get(received++);
                    // For the first row this reads 4A 13 copy 1/2 length 160 80x160. Rows with
                    // direction 1 or 3 turn the 160x80 label to 80x160 and give length 160. Rows
                    // with direction 0 or 2 keep 160x80 and give length 80.
                    expected += String.format("%02X %02X copy %d/2 length %d %s; ", job[6], job[7], copy, job[8], job[9]);
                    got += String.format("%02X %02X copy %d/%d length %d %dx%d; ", label.paperByte, label.cutByte,
                            label.copyNumber, label.totalCount, label.labelLength, label.width, label.height);
                }
                // One joined string shows every mismatched field of both copies at once, and the
                // message names the row.
                assertEquals("job " + Arrays.toString(job), expected, got);
            }
            // The black corner follows the direction: 90° puts it top right, 180° bottom right, 270° bottom left
            assertTrue(printer.getLabels().get(0).isBlack(79, 0));
            // Label 2 is the first copy of the second row, direction 2.
            assertTrue(printer.getLabels().get(2).isBlack(159, 79));
            // Label 4 belongs to the third row, direction 0, so the corner stays at the origin.
            assertTrue(printer.getLabels().get(4).isBlack(0, 0));
            // Label 6 is the fourth row, direction 3, 80 dots wide, so x 0 and y 159 is its
            // bottom-left corner.
            assertTrue(printer.getLabels().get(6).isBlack(0, 159));
            // The unrotated corner spot is white there, so the image really turned rather than
            // being black all over.
            assertFalse(printer.getLabels().get(6).isBlack(79, 0));
        } finally {
            own.doCloseConnection();
        }
    }

    /**
     * Maps the job callbacks to strings: sent with the index as reported (1 for the first label),
     * failed with the code only, and over when the job ends.
     */
    private ixvodorPrinterOperateAPI.IPrinterOperationInterface operationEvents() {
        return new ixvodorPrinterOperateAPI.IPrinterOperationInterface() {
            @Override
            public void OnPrinterOperateFailedEvent(int index, int code, String message) {
                events.add("failed " + code);
            }

            @Override
            public void OnPrinterOperateOverEvent() {
                events.add("over");
            }

            @Override
            public void OnPrinterOperateSuccessEvent(int index) {
                events.add("sent " + index);
            }
        };
    }

    /** A bonded printer of that name with the stand-in on its socket, connected through the SDK. */
    private StandInPrinter connect(ixvodorPrinterOperateAPI sdk, String name) throws Exception {
        shadowOf(adapter).setEnabled(true);
        // The address ends in the name's last two characters, so P20-0101 gets 00:11:22:33:55:01
        // and each test's device is distinct.
        BluetoothDevice device = bondedPrinter("00:11:22:33:55:" + name.substring(name.length() - 2), name);
        StandInPrinter printer = standInPrinter(device);
        openBluetooth(sdk, device);
        // The connect must be reported as a single success before any job starts.
        assertEquals(Collections.singletonList("connected true"), events);
        events.clear();
        return printer;
    }

    /** Prints count black labels through WwPrintUtils from the given screen, as the app does. */
    private void print(android.content.Context screen, int count) {
        List<Label> labels = new ArrayList<Label>();
        for (int i = 0; i < count; i++) {
            Bitmap graphic = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            // Every label is solid black.
            new Canvas(graphic).drawColor(Color.BLACK);
            labels.add(label(30, 15, 10, 5, graphic));
        }
        print(screen, labels);
    }

    /**
     * Breadth-first search from the dialog's decor view for a Button whose text equals text
     * exactly. The first match in that order is returned, and the test fails with an
     * AssertionError if there is none.
     */
    private static Button button(Dialog dialog, String text) {
        // A missing dialog fails here rather than as a NullPointerException at getWindow.
        assertNotNull(dialog);
        List<View> views = new ArrayList<View>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.remove(0);
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
                return (Button) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** 200 ms of the main looper's clock a step, so the dialog refreshes. */
    @Override
    protected void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
