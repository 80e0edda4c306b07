/*
 * Drives the SDK's connection layer through ixvodorPrinterOperateAPI under Robolectric: switching
 * Bluetooth on and off, searching, SPP connects that are stopped or outlast a watchdog, a serial
 * link bound to ixvodorPrinterService, and operations that send no printer command. Listener
 * callbacks are recorded as strings in the events list. The tests compare that list after idling
 * the main looper, so callbacks posted there have run. Blocking the shadow socket's connect lets a
 * test act while a connect is in flight. Reading the socket's output sink afterwards shows whether
 * the SDK closed a link that came up late.
 */
package com.ixvodor.wewinprinter_api;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ixvodor.standin.StandInPrinter;
import com.ixvodor.wewinprinter.service.ixvodorPrinterService;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothConnect_SPP;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothBLESearchHelper;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import cn.com.ixvodor.extapi.universal.WwCommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's connection calls over Bluetooth and the serial-port link (through the stand-in printer
 * service app), and the calls whose printer command this build does not have.
 */
public class PrinterConnectionTest extends PrinterTest {
    /**
     * Taken from getInstance, so this object can carry state between tests; close below ends its
     * connection after each one so no test starts connected.
     */
    private final ixvodorPrinterOperateAPI api = ixvodorPrinterOperateAPI.getInstance(app);

    @After
    public void close() {
        api.doCloseConnection();
    }

    @Test
    public void bluetoothOnOffSearchStopConnectNameDpiAndClose() throws Exception {
        // Starts with the adapter off so doOpenBluetooth has something to switch on; the last
        // doOpenBluetooth leaves it on for the search and connect that follow.
        shadowOf(adapter).setEnabled(false);
        api.doOpenBluetooth();
        assertTrue(adapter.isEnabled());
        api.doCloseBluetooth();
        assertFalse(adapter.isEnabled());
        api.doOpenBluetooth();

        // Only the failure callback is expected here: stopping the search reports
        // SEARCH_BLUETOOTH_CANCEL through onSearchBluetoothFailed, and neither
        // onSearchBluetoothSuccess nor onSearchBluetoothOver adds an event.
        api.doSearchBluetooth(app, new BluetoothSearchHelper.SearchBluetoothListener() {
            @Override
            public void onSearchBluetoothFailed(BluetoothSearchHelper.BluetoothErrorType errorType) {
                events.add("search failed " + errorType);
            }

            @Override
            public void onSearchBluetoothSuccess(List<BluetoothDevice> scanResult) {
                events.add("found");
            }

            @Override
            public void onSearchBluetoothOver(List<BluetoothDevice> scanResult) {
                events.add("search over");
            }
        });
        // Idling first lets anything the search posted to the main looper run before isScanning is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.isScanning());
        api.doStopSearch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("search failed SEARCH_BLUETOOTH_CANCEL"), events);
        assertFalse(api.isScanning());
        // Cleared so the connect events start at index 0.
        events.clear();

        // openBluetooth connects the bonded device through the SDK; its first event must report
        // success.
        openBluetooth(api, bondedPrinter("00:11:22:33:66:03", "P31-0203"));
        assertEquals("connected true", events.get(0));
        assertEquals("P31-0203", api.getPrinterName());
        // For the device named P31-0203 the SDK reports 300 dpi in both directions.
        assertEquals(ixvodorPrinterOperateAPI.PrinterDPI.DPI_300, api.getPrinterHorizontalDPI());
        assertEquals(ixvodorPrinterOperateAPI.PrinterDPI.DPI_300, api.getPrinterVerticalDPI());

        api.doCloseConnection();
        shadowOf(Looper.getMainLooper()).idle();
        // A close the program asks for is reported with the reason others, after the earlier
        // success event.
        assertEquals(Arrays.asList("connected true", "disconnected others"), events);
        assertFalse(api.isConnected());
        // The printer name goes back to the empty string once disconnected.
        assertEquals("", api.getPrinterName());
    }

    @Test
    public void stoppedConnectReportsFailureAndALateLinkIsClosed() throws Exception {
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = bondedPrinter("00:11:22:33:66:04", "P20-0204");
        // The test relies on the SDK's connect going through this socket of the device's SPP
        // service record, so blocking it here holds the SDK's connect.
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(SPP));
        socket.blockConnect();                              // the printer takes its time to answer
        api.setIPrinterConnectionInterface(connectionEvents());
        api.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth, device);
        // isConnecting stays true while the connect is held.
        assertTrue(api.isConnecting());
        waitFor(PrinterConnectionTest::connectBlocked);     // past the SDK's own checks for a stop

        // Stopping mid-connect reports connected false once the main looper runs, and it clears
        // isConnecting.
        api.doStopConnection();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("connected false"), events);
        assertFalse(api.isConnecting());

        socket.unblockConnect();                            // the link comes up after all: the SDK closes it
        // read blocks until a byte or end of stream arrives, so it runs on another thread with a 5
        // s bound; -1 means the output was closed after the late connect returned.
        assertEquals(-1, (int) Executors.newSingleThreadExecutor().submit(() -> socket.getOutputStreamSink().read()).get(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // No second event: the late link reports neither success nor a disconnect.
        assertEquals(Collections.singletonList("connected false"), events);
        assertFalse(api.isConnected());
    }

    /** The watchdog reports a connect that outlasts its timeout as failed, once; the link that comes up later is closed. */
    @Test
    public void connectPastItsTimeoutFailsOnceAndTheLateLinkIsClosed() throws Exception {
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = bondedPrinter("00:11:22:33:66:06", "P20-0206");
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(SPP));
        socket.blockConnect();
        // BluetoothConnect_SPP is used directly with a 300 ms timeout, so only its watchdog can
        // end the blocked connect.
        new BluetoothConnect_SPP().doConnectDeviceByBluetooth(device, new BluetoothConnect_SPP.IBluetoothSPPConnectionInterface() {
            @Override
            public void OnBluetoothConnectStart() {
            }

            @Override
            public void OnBluetoothConnectOver(boolean isSuccess) {
                events.add("over " + isSuccess);
            }
        }, 300);
        // Returns once the watchdog has reported; the socket is still blocked at that point.
        waitFor(() -> !events.isEmpty());

        socket.unblockConnect();
        assertEquals(-1, (int) Executors.newSingleThreadExecutor().submit(() -> socket.getOutputStreamSink().read()).get(5, TimeUnit.SECONDS));
        // Still one event: the link that came up late adds no second report.
        assertEquals(Collections.singletonList("over false"), events);
    }

    @Test
    public void serialLinkThroughThePrinterServiceApp() throws Exception {
        api.setIPrinterConnectionInterface(connectionEvents());
        // The serial-port type takes null for the device.
        api.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("connected false"), events);        // service app not running
        events.clear();

        ixvodorPrinterService service = Robolectric.setupService(ixvodorPrinterService.class);
        service.setPrinterName("H50-COM1");
        Intent bind = new Intent("com.ixvodor.wewinprinter.service.ixvodorPrinterService").setPackage("com.ixvodor.wewinprinter.service");
        ComponentName component = new ComponentName("com.ixvodor.wewinprinter.service", ixvodorPrinterService.class.getName());
        // Registers the service's binder for this exact intent and component, so the SDK's next
        // bind reaches this service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));

        api.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("connected true"), events);
        assertEquals("H50-COM1", api.getPrinterName());
        assertEquals(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport, api.getOperatePrinterType());
        // No other device holds the port yet, because setWorkingDev has not been called.
        assertFalse(api.isSerialWorking());

        // The test expects 1 from sendToClients while the SDK is bound. The pushed message then
        // appears as a toast once the main looper runs.
        assertEquals(1, service.sendToClients("打印机缺纸"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打印机缺纸", ShadowToast.getTextOfLatestToast());

        service.setWorkingDev(2);                           // another device holds the port
        assertTrue(api.isSerialWorking());
        // With the port held by device 2, this print ends in an error event.
        print(app, Collections.singletonList(label(30, 15, 10, 5, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))));
        waitFor(() -> events.size() == 2);
        assertEquals("error " + WwCommon.PrintResult.printingError, events.get(1));     // code 40

        api.doCloseConnection();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("disconnected others", events.get(2));
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());    // the failed first bind, then this one
        // After the close, isSerialWorking reads false even though the service still has working
        // device 2 set.
        assertFalse(api.isSerialWorking());
    }

    @Test
    public void callsWithoutAPrinterCommandSendNothingAndFail() throws Exception {
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = bondedPrinter("00:11:22:33:66:05", "P20-0205");
        // The StandInPrinter answers on the device's socket and counts the frames it receives; its
        // counts are checked at the end.
        StandInPrinter printer = standInPrinter(device);
        openBluetooth(api, device);
        events.clear();

        // The shake-hand operation does have a command, and this exact frame comes back.
        assertArrayEquals(new byte[]{0x66, 0x07, 0x00, 0x10, 0x00, 0x00, 0x17},
                api.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateShakeHand, 0));
        // Feeding paper has no command here, so null comes back.
        assertNull(api.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateIntoPaper, 0));
        HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> status = api.doOperateCheckPrinter(Arrays.asList(
                ixvodorPrinterOperateAPI.OperateCheckStatus.printerStatus, ixvodorPrinterOperateAPI.OperateCheckStatus.electricityPercent));
        // Only printerStatus is in the map; electricityPercent is left out rather than given a
        // value.
        assertEquals("{printerStatus=0}", status.toString());
        assertTrue(api.doOperateCheckPrinterFirmware().isEmpty());
        // Firmware update and set date report failure through their listeners, with no progress or
        // success callbacks.
        api.doUpdatePrinterFirmware("P20.bin", new byte[4], new ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface() {
            @Override
            public void OnPrinterUpdateFirmwareFailedEvent(ixvodorPrinterOperateAPI.UpdateFirmwareStatus s) {
                events.add("firmware " + s);
            }

            @Override
            public void OnPrinterUpdateFirmwareProgressEvent(long progress, long total) {
                events.add("firmware progress");
            }

            @Override
            public void OnPrinterUpdateFirmwareSuccessEvent() {
                events.add("firmware success");
            }
        });
        api.doOperatePrinterSetDate(new Date(), ixvodorPrinterOperateAPI.DateType.Hours_24, new ixvodorPrinterOperateAPI.IPrinterSetDateInterface() {
            @Override
            public void OnPrinterSetDateFailedEvent() {
                events.add("date failed");
            }

            @Override
            public void OnPrinterSetDateSuccessEvent(int result) {
                events.add("date set");
            }
        });
        // Both searches use listeners with no overrides; neither leaves the SDK scanning.
        api.doSearchBluetoothBLE(app, new BluetoothBLESearchHelper.SearchBluetoothBLEListener() {
        });
        api.doSearchWifi(app, new WifiSearchHelper.SearchWifiListener() {
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("firmware Failed", "date failed"), events);
        assertFalse(api.isScanning());
        assertFalse(api.isUpdatingFirmware());
        assertEquals(2, printer.getHandshakeCount(0));      // only the two status queries went out
        // Command 0x10 was also counted twice, matching the two status queries.
        assertEquals(2, printer.getCommandCount(0x10));
    }

    /** Some thread waits in the socket's connect(). */
    private static boolean connectBlocked() {
        // Any frame of the shadow class on any live thread counts, which covers a thread parked in
        // the blocked connect; false once no thread is inside the shadow.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(ShadowBluetoothSocket.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
