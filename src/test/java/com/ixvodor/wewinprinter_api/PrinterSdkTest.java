package com.ixvodor.wewinprinter_api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.ixvodor.standin.StandInPrinter;
import com.ixvodor.wewinprinter_api.printer.CreateP20DotArray;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.universal.WwPrintUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The label-printer SDK end to end: WwPrintUtils searches, connects over SPP and prints through the
 * stand-in printer at the far end of Robolectric's Bluetooth socket.
 */
public class PrinterSdkTest extends PrinterTest {
    /**
     * The label size in millimetres; the expected bitmap below scales it to dots.
     */
    private static final float LABEL_WIDTH = 40, LABEL_HEIGHT = 25;     // mm

    /**
     * WwPrintUtils is a singleton over the SDK's shared instance.
     */
    private final WwPrintUtils utils = WwPrintUtils.getInstance(app);

    @After
    public void close() {
        utils.closeConnection();
    }

    @Test
    public void searchConnectAndPrintTwoLabels() throws Exception {
        StandInPrinter printer = connect("P20-RFID-01");
        print(app, Arrays.asList(label("RFID00000001"), label("RFID00000002")));
        waitFor(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("success"), events);

        // Each label arrives as the bitmap the P20 dot array makes of the label's canvas, in its chunks
        Bitmap canvas = Bitmap.createBitmap(Math.round(LABEL_WIDTH * CreateP20DotArray.horizontalScale),
                Math.round(LABEL_HEIGHT * CreateP20DotArray.verticalScale), Bitmap.Config.ARGB_8888);
        // The label's blank canvas is passed through the same dot array, to learn the chunk layout
        // the printer should see.
        ArrayList<ixvodorPrinterByteArrayHelper> chunks = new CreateP20DotArray().createDotArray(canvas, 0);
        int rows = 0;
        for (ixvodorPrinterByteArrayHelper chunk : chunks) {
            rows += chunk.getHeight();
        }
        // Each byte carries 8 dots of one row. A chunk of 400 bytes over 40 rows is 10 bytes a
        // row, or 80 dots.
        int width = chunks.get(0).getByteArray().length / chunks.get(0).getHeight() * 8;
        List<StandInPrinter.PrintedLabel> labels = printer.getLabels();
        assertEquals(2, labels.size());
        // Each chunk goes out as its own 0x1B command, for both labels.
        assertEquals(2 * chunks.size(), printer.getCommandCount(0x1B));
        for (int i = 0; i < 2; i++) {
            StandInPrinter.PrintedLabel got = labels.get(i);
            assertEquals(width + "x" + rows + " copy " + (i + 1) + "/2",
                    got.width + "x" + got.height + " copy " + got.copyNumber + "/" + got.totalCount);
            assertTrue(got.isBlack(20, rows / 2));              // left half of the graphic is black
            assertFalse(got.isBlack(width - 20, rows / 2));
        }
        // The RFID texts arrive in print order.
        assertEquals(Arrays.asList("RFID00000001", "RFID00000002"), printer.getRfidTexts());
    }

    @Test
    public void garbledFrameIsResentAndSecondJobOnSameLinkPrints() throws Exception {
        // CS18: its 0x1B frames must carry their length for the printer to cut them apart
        StandInPrinter printer = connect("CS18-0002");
        print(app, Collections.singletonList(label("")));
        waitFor(() -> !events.isEmpty());
        // The first job's counts are the baseline for one clean label.
        int chunks = printer.getCommandCount(0x1B), handshakes = printer.getCommandCount(0x10);

        events.clear();
        // The next 0x1B frame is corrupted; the bad checksum count below confirms the printer
        // rejected it.
        printer.garbleNextFrame(0x1B);
        print(app, Collections.singletonList(label("")));
        waitFor(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("success"), events);
        assertEquals(1, printer.getBadChecksumCount());
        // the same frame again, not the whole label after a status poll
        assertEquals(2 * chunks + " " + 2 * handshakes, printer.getCommandCount(0x1B) + " " + printer.getCommandCount(0x10));
        List<StandInPrinter.PrintedLabel> labels = printer.getLabels();
        assertEquals(2, labels.size());
        // The resent frame rebuilds exactly the first label's rows.
        assertArrayEquals(labels.get(0).rows, labels.get(1).rows);
        assertTrue(printer.getRfidTexts().isEmpty());           // not an RFID printer
    }

    /** Takes about 20 s: the runnable waits 10 s for the handshake reply, then polls once more. */
    @Test
    public void silentPrinterEndsJobInOneError() throws Exception {
        print(app, Collections.singletonList(label("")));
        // With no connection the error arrives at once, before any wait.
        assertEquals(Collections.singletonList("error connectError"), events);
        events.clear();

        StandInPrinter printer = connect("P20-0003");
        // The printer keeps the link but answers nothing.
        printer.setSilent(true);
        print(app, Collections.singletonList(label("")));
        // 30 s leaves room for the roughly 20 s this path takes.
        waitFor(() -> !events.isEmpty(), 30000);
        Thread.sleep(100);
        // A short pause and an idle let any second report reach the main looper, so a duplicate
        // would fail the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("error printError"), events);
        assertFalse(ixvodorPrinterOperateAPI.getInstance(app).isPrinting());
    }

    @Test
    public void framesFromRunnableCommentsCheckOut() {
        ixvodorPrinterOperateHelper helper = new ixvodorPrinterOperateHelper(app);
        // OperateCS18PrinterRunnable: "66 06 00 10 00 16H" (status), "66 06 00 10 03 19H" (cancel)
        assertEquals(0x16, helper.getCheckNum(new byte[]{0x66, 0x06, 0x00, 0x10, 0x00, 0x00}));
        assertEquals(0x19, helper.getCheckNum(new byte[]{0x66, 0x06, 0x00, 0x10, 0x03, 0x00}));
        // 19-byte RFID frame of 12 'A's (OperateH51PrinterRunnable: one 12-byte payload gives 19 bytes)
        byte[] rfid = new byte[19];
        Arrays.fill(rfid, 6, 18, (byte) 'A');
        // rfid[1] is the total length of 19, rfid[5] the payload length of 12, and the last byte
        // stays 0 for the check number.
        rfid[0] = 0x66; rfid[1] = 19; rfid[3] = 0x1A; rfid[4] = 0x01; rfid[5] = 12;
        // 13+1A+01+0C+12×41 = 0x346, whose low byte is 46.
        assertEquals(0x46, helper.getCheckNum(rfid));
        // Length fields: 6 -> one byte; 300 (0x012C) -> two bytes the runnables send as 2C 01
        assertArrayEquals(new byte[]{0x06}, ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(6)));
        assertEquals("012C", ixvodorPrinterByteHelper.Integer2HexString(300));
        assertArrayEquals(new byte[]{0x01, 0x2C}, ixvodorPrinterByteHelper.HexString2Bytes("012C"));
        // Double-byte RFID: "ABC" is padded to "ABC0" and sent as AB C0
        assertEquals((byte) 0xAB, ixvodorPrinterByteHelper.HexStringUnite2Bytes('A', 'B'));
        // Odd-length text is padded with '0', so "ABC" ends in the byte C0.
        assertEquals((byte) 0xC0, ixvodorPrinterByteHelper.HexStringUnite2Bytes('C', '0'));
        // Single-byte RFID: two hex digits per byte of the text
        assertEquals("414243", ixvodorPrinterByteHelper.toHexString("ABC"));
        // Empty text gives an empty hex string, not null.
        assertEquals("", ixvodorPrinterByteHelper.toHexString(""));
    }

    /**
     * A bonded printer of that name with the stand-in on its socket, found by the SDK's search and
     * connected the way BluetoothUtil does it.
     */
    private StandInPrinter connect(String name) throws Exception {
        shadowOf(adapter).setEnabled(true);
        // The address ends in the name's last character. "P20-RFID-01" gives 44:51, so that
        // character must be a hex digit and differ for each test.
        BluetoothDevice device = bondedPrinter("00:11:22:33:44:5" + name.charAt(name.length() - 1), name);
        StandInPrinter printer = standInPrinter(device);

        final List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
        utils.searchDevice(new BluetoothSearchHelper.SearchBluetoothListener() {
            @Override
            public void onSearchBluetoothFailed(BluetoothSearchHelper.BluetoothErrorType errorType) {
                events.add("search failed " + errorType);
            }

            @Override
            public void onSearchBluetoothSuccess(List<BluetoothDevice> list) {
            }

            @Override
            public void onSearchBluetoothOver(List<BluetoothDevice> list) {
                found.addAll(list);
            }
        });
        // Lets the search register its receiver before the broadcasts below.
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The discovery-finished broadcast is what delivers the list to onSearchBluetoothOver.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.size());
        assertEquals(name, found.get(0).getName());

        utils.connectDevice(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth, found.get(0),
                new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
                    @Override
                    public void OnPrinterConnectionChangeListener(boolean isConnected, Object printer) {
                        // Records whether the SDK called back on the main thread; the assert below
                        // expects it did.
                        events.add("connected " + isConnected + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
                    }

                    @Override
                    public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason) {
                        events.add("disconnected " + reason);
                    }

                    @Override
                    public void OnPrinterGetDPIListener(byte[] dpi) {
                    }
                });
        waitFor(() -> !events.isEmpty(), 5000);
        assertEquals(Collections.singletonList("connected true main=true"), events);
        assertTrue(utils.isConnected());
        events.clear();
        return printer;
    }

    /** A 40 x 25 mm label whose graphic is black on the left half and white on the right. */
    private Label label(String rfid) {
        Bitmap graphic = Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(graphic);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // The left 40 of the graphic's 80 columns are black.
        canvas.drawRect(0, 0, 40, 50, paint);
        Label label = label(LABEL_WIDTH, LABEL_HEIGHT, LABEL_WIDTH, LABEL_HEIGHT, graphic);
        label.rfid = rfid;
        return label;
    }
}

