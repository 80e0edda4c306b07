/*
 * Tests the direct printer classes: Bluetooth pairs, connects, exchanges bytes and closes;
 * PrinterW10 runs with a phone and a W10 bonded, and StandInW10Printer turns what it receives back
 * into pixels; PrinterH50 hands an image to StandInH50PrintService. adapter, app, SPP and
 * standInPrinter are inherited from PrinterTest. The image helper draws bitmaps, and
 * assertSameImage compares every one of their pixels.
 */
package cn.com.ixvodor.extapi.declare;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.ixvodor.standin.StandInH50PrintService;
import com.ixvodor.standin.StandInW10Printer;
import com.ixvodor.wewinprinter_api.PrinterTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's direct printer classes: Bluetooth over SPP (against the stand-in label printer), W10
 * (against the stand-in W10 on the socket) and H50 (through the stand-in print service).
 */
public class DeclareTest extends PrinterTest {
    @Test
    public void bluetoothBondsConnectsSendsAndReceives() throws Exception {
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice refusing = adapter.getRemoteDevice("00:11:22:33:44:01");
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:02");
        shadowOf(device).setCreatedBond(true);              // this one accepts the pairing request
        standInPrinter(device);

        Bluetooth bluetooth = new Bluetooth();
        // "P20-0001" is not a MAC address, so the address step fails; refusing never got
        // setCreatedBond(true), so its pairing fails; the accepting device returns an empty
        // message.
        assertEquals("获取远程蓝牙设备Mac地址失败！", bluetooth.BoundDevice("P20-0001"));
        assertEquals("配对打印机失败！", bluetooth.BoundDevice(refusing.getAddress()));
        assertEquals("", bluetooth.BoundDevice(device.getAddress()));
        assertTrue(bluetooth.connect(device.getAddress()));
        assertFalse(bluetooth.socketIsClosed());

        // A status query in the printer's own framing gets the printer's 7-byte answer back
        assertEquals(6, bluetooth.SendData(new byte[]{0x66, 0x06, 0x00, 0x10, 0x00, 0x16}));
        assertArrayEquals(new byte[]{0x66, 0x07, 0x00, 0x10, 0x00, 0x00, 0x17}, bluetooth.ReceiveData());

        bluetooth.close();
        assertTrue(bluetooth.socketIsClosed());
        // After close, SendData returns -1.
        assertEquals(-1, bluetooth.SendData(new byte[]{0x66}));
    }

    @Test
    public void w10PrintsImagesTheStandInRebuilds() throws Exception {
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:03");
        shadowOf(phone).setName("Phone");
        BluetoothDevice w10 = adapter.getRemoteDevice("00:11:22:33:44:04");
        shadowOf(w10).setName("IXVODOR-W10");
        // LinkedHashSet keeps the phone ahead of the W10 in iteration order, so the printer is not
        // first among the bonded devices.
        Set<BluetoothDevice> bonded = new LinkedHashSet<BluetoothDevice>(Arrays.asList(phone, w10));
        shadowOf(adapter).setBondedDevices(bonded);
        BluetoothSocket socket = w10.createRfcommSocketToServiceRecord(SPP);
        // The printer reads from the output sink of the W10's RFCOMM socket on its own thread,
        // started below.
        StandInW10Printer printer = new StandInW10Printer(shadowOf(socket).getOutputStreamSink());
        printer.start();

        // 480 dots is 60 bytes a row, more than 50: each row starts one full row of bytes after the last
        Bitmap first = image(480, 40, 400, 10);
        Bitmap second = image(203, 30, 100, 5);
        PrinterW10 printerW10 = new PrinterW10();
        assertEquals(3, printerW10.LabelPrint(Arrays.asList(first, second), 2));
        // The first print must reach the printer before the sink is closed below.
        assertTrue(printer.waitForPrinted(2, 5000));
        shadowOf(socket).getOutputStreamSink().close();         // the printer goes away: the shared link is dead
        // Printing again over the closed link is expected to give 2 rather than 3.
        assertEquals(2, printerW10.LabelPrint(Arrays.asList(second), 1));
        printerW10.Close();

        List<StandInW10Printer.PrintedImage> printed = printer.getPrinted();
        assertSameImage(first, printed.get(0));
        assertSameImage(second, printed.get(1));
        // The first image carries the copy count of 2 passed to the first LabelPrint.
        assertEquals(2, printed.get(0).copies);
        assertEquals(Arrays.asList("N", "N", "GW", "W", "N", "GW", "W"), printer.getCommands());
    }

    @Test
    public void h50CallsItsPrintServiceWithTheImage() {
        // Set only for this test and cleared in finally, so other tests keep their default service
        // binding.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            // The service keeps its calls in static state, so clear() drops what earlier tests
            // recorded.
            StandInH50PrintService.clear();
            Bitmap bitmap = image(120, 60, 30, 20);
            ArrayList<HashMap<String, Object>> content = new ArrayList<HashMap<String, Object>>();
            content.add(PrinterH50.GetPrintHashMap(bitmap));
            assertEquals(3, new PrinterH50().PrintContent_H50(content, 2, app, 50, 30, 3));
            // idle() runs work posted to the main looper, such as the toast, before the results
            // are checked.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, StandInH50PrintService.getCallCount());
            assertEquals("打印成功，共2张", ShadowToast.getTextOfLatestToast());
            StandInH50PrintService.PrintedImage printed = StandInH50PrintService.getPrinted().get(0);
            assertEquals("5,10 x2 50x30", printed.left + "," + printed.top + " x" + printed.copies + " " + printed.labelWidth + "x" + printed.labelHeight);
            assertTrue(printed.bitmap.sameAs(bitmap));
            assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());   // unbound after the call
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    /** White, with a black square of the given size at (x, x / 4) and a black first column. */
    private static Bitmap image(int width, int height, int x, int size) {
        // image(203, 30, 100, 5) blackens columns 100 to 104 of rows 25 to 29; the width and
        // height bounds clip any square that would run past the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int py = 0; py < height; py++) {
            bitmap.setPixel(0, py, Color.BLACK);
        }
        for (int py = x / 4; py < x / 4 + size && py < height; py++) {
            for (int px = x; px < x + size && px < width; px++) {
                bitmap.setPixel(px, py, Color.BLACK);
            }
        }
        return bitmap;
    }

    private static void assertSameImage(Bitmap expected, StandInW10Printer.PrintedImage got) {
        // The decoded width is rounded up to whole bytes of 8 dots: (203 + 7) / 8 * 8 = 208, and
        // 480 stays 480; only the original columns are compared.
        assertEquals((expected.getWidth() + 7) / 8 * 8, got.width);
        assertEquals(expected.getHeight(), got.height);
        for (int y = 0; y < expected.getHeight(); y++) {
            for (int x = 0; x < expected.getWidth(); x++) {
                // The x,y message names the first pixel that differs.
                assertEquals(x + "," + y, expected.getPixel(x, y) == Color.BLACK, got.isBlack(x, y));
            }
        }
    }
}
