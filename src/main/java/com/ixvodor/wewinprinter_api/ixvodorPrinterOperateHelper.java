/*
 * Drives one label printer connection and its print jobs. A connection uses either classic
 * Bluetooth, whose input stream a dedicated thread reads, or a binding to the serial printer
 * service. Each connect, close and result check runs under connectLock, and connectAttempt is
 * bumped on every start and close, so late callbacks from an earlier attempt are dropped.
 * sendMessage is serialized by sendLock: it clears the reply queue, writes a frame and waits for
 * the next frame the read thread queues. doOperatePrinter starts a dot-array thread and a print
 * runnable behind a progress dialog, and that runnable reports through
 * callbackPrinterOperateInterface, where finishJob ends each job only once.
 */
package com.ixvodor.wewinprinter_api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterCreateDotArray;
import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterManager;
import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterParsingProtocol;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothBLESearchHelper;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothConnect_SPP;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.serial.SerialPortConnect;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterMessageBox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 打印机操作：经典蓝牙（SPP）连接与搜索、收发指令、打印任务参数与状态、打印线程回调。
 * 串口连接只绑定串口打印服务（名称、提示、占用状态），不经它收发数据；BLE、Wifi未提供。
 * <p>
 * 指令帧：0x66，长度（2字节，低字节在前，含帧头与校验），指令，……，校验（getCheckNum）。
 * 应答帧格式见ixvodorPrinterParsingProtocol。应答由连接期间常驻的读线程按长度切帧后放入队列，
 * sendMessage写出一帧后取回一帧应答。
 */
public class ixvodorPrinterOperateHelper {
    /**
     * Used by the short sendMessage overload, by the handshake command, and whenever a caller
     * passes a timeout of 0 or less.
     */
    private static final int DEFAULT_TIMEOUT = 10000;       // 默认应答超时（毫秒）
    /**
     * Long frames are written in chunks with a pause between them; 10000 bytes go out as 4096,
     * 4096 and 1808 bytes with two 5 ms pauses.
     */
    private static final int WRITE_SLICE = 4096;            // 每次写出的最大字节数
    private static final int SLICE_DELAY = 5;               // 分段写出间隔（毫秒）

    /**
     * 进度框标题
     */
    public enum AsyncProcessTitle {
        waiting,
        printing,
        pausing
    }

    /**
     * 进度框信息
     */
    public enum AsyncProcessMessage {
        waiting,
        preprint,
        printed,
        totalCount
    }

    private Context context;
    /**
     * Connection listeners are posted here, so they run on the main thread whichever thread
     * produced the result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when a connect starts, and reset to none on close, on a failed connect and on an
     * abandoned connect.
     */
    protected ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none;

    /* 连接 */
    private final BluetoothConnect_SPP bluetoothConnect = new BluetoothConnect_SPP();
    private final BluetoothSearchHelper bluetoothSearchHelper = new BluetoothSearchHelper();
    private SerialPortConnect serialPortConnect;            // 串口打印服务（串口连接时）
    /**
     * Guards connected, connecting, connectAttempt, connectTarget and serialPortConnect.
     * closeConnection takes it again from inside locked blocks, which works because Java monitors
     * are re-entrant.
     */
    private final Object connectLock = new Object();
    /**
     * Makes sendMessage calls run one at a time, so one caller's reply can't be taken by another.
     */
    private final Object sendLock = new Object();
    /**
     * Only the read thread adds to it, one whole frame at a time. It is cleared on connect, on
     * close and before each send.
     */
    private final LinkedBlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<byte[]>();
    /**
     * inStream also marks which read thread is current: a thread keeps running and reports loss
     * only while this field still holds its stream.
     */
    private volatile OutputStream outStream;
    private volatile InputStream inStream;
    private volatile boolean connected = false;
    private volatile boolean connecting = false;
    private volatile String printerName = "";
    /**
     * Incremented on each connect start and each close. Callbacks carry the value they started
     * with and are ignored once it differs.
     */
    private int connectAttempt = 0;
    private Object connectTarget;                           // 正在连接的打印机（回调时带回）

    /* 打印参数 */
    private volatile int printCounts = 1;
    private volatile int printDirect = 0;
    private volatile int ddfGap = -1;
    private volatile int darkness = 0;
    private volatile int labelCutType = -1;
    /**
     * Number of distinct labels the dot-array thread asks the label callback for; the progress
     * total multiplies it by printCounts.
     */
    private volatile int printListCount = 0;
    private volatile int cardThickMode = 0;
    private volatile boolean hiddenPrintButton = false;
    private volatile boolean popupToastMessage = false;
    private volatile boolean saveDebugImage = false;
    private volatile boolean outputDebugMessage = false;
    private volatile String labelName = "";
    private volatile ixvodorPrinterOperateAPI.SaveLabelType labelSaveType = ixvodorPrinterOperateAPI.SaveLabelType.none;
    private volatile ixvodorPrinterOperateAPI.LableClearanceType labelClearanceType = ixvodorPrinterOperateAPI.LableClearanceType.none;
    private volatile ixvodorPrinterOperateAPI.LanguageType showLanguageType = ixvodorPrinterOperateAPI.LanguageType.Default;

    /* 打印任务状态 */
    private volatile boolean printing = false;
    /**
     * Starts true, so finishJob does nothing until doOperatePrinter begins a job.
     */
    private volatile boolean jobFinished = true;
    /**
     * Set by cancel and by a failed dot-array run; the print runnable reads it through
     * isStopPrintThread.
     */
    private volatile boolean stopPrintThread = false;
    /**
     * Set by the pause button and by pause or fault callbacks; cleared by restore and by code 36.
     */
    private volatile boolean pausePrintThread = false;
    private volatile boolean printerAutoPause = false;
    private volatile int currPrintNum = 0;
    /**
     * currPrintNum is the label being sent and sendPrintNum the count already printed. Both are
     * written from outside through their setters and reset for each job.
     */
    private volatile int sendPrintNum = 0;
    /**
     * Replaced with a fresh instance for each job, so lists and counts never carry over between
     * jobs.
     */
    private volatile ixvodorPrinterDotArrayThread dotArrayThread = new ixvodorPrinterDotArrayThread();
    private Runnable dismissRunnable;
    private Runnable cancelRunnable;

    /* 回调 */
    private volatile ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface iPrinterSetLabelParamInterface;
    /**
     * Listeners are volatile and copied to a local before use, so replacing or clearing one from
     * another thread can't null it between the check and the call.
     */
    private volatile ixvodorPrinterOperateAPI.IPrinterOperationInterface iPrinterOperationInterface;
    private volatile ixvodorPrinterOperateAPI.IPrinterAutoPauseInterface iPrinterAutoPauseInterface;
    private volatile ixvodorPrinterOperateAPI.IPrinterConnectionInterface iPrinterConnectionInterface;
    private volatile ixvodorPrinterOperateAPI.IPrinterAutoCheckStatusInterface iPrinterCheckStatusInterface;

    public ixvodorPrinterOperateHelper(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        // A null context leaves the previous one in place.
        if (context != null) {
            this.context = ixvodorPrinterCommonUtil.getApplicationContext(context);
        }
    }

    /*******************  连接  ***********************/

    public void doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType printertype, Object virtualPrinter, int tspl_esc_cpcl_escHex_Type) {
        doOpenConnection(printertype, virtualPrinter, tspl_esc_cpcl_escHex_Type, false);
    }

    /**
     * @param tspl_esc_cpcl_escHex_Type 第三方打印机指令集（本SDK的打印机不用）
     * @param show                      是否提示“正在连接”
     */
    public void doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType printertype, final Object virtualPrinter, int tspl_esc_cpcl_escHex_Type, boolean show) {
        // Serial and Bluetooth are the only transports here; any other type gets a failed
        // connection posted to the main thread at once.
        if (printertype == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport) {
            openSerialPort(virtualPrinter);
            return;
        }
        if (printertype != ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth) {
            System.out.println("不支持的连接方式：" + printertype);
            postConnectionChange(false, virtualPrinter);
            return;
        }
        final int attempt;
        synchronized (connectLock) {
            if (connected) {
                // An open connection is closed before the new one starts. Together with the
                // increment below, this makes the old connection's late results stale.
                closeConnection();
            }
            operatePrinterType = printertype;
            connecting = true;
            connectTarget = virtualPrinter;
            // Captured by the listener, so onConnectOver can tell this result from any later
            // attempt.
            attempt = ++connectAttempt;
        }
        if (show) {
            ixvodorPrinterMessageBox.ToastMessage("正在连接打印机…", context, ixvodorPrinterMessageBox.timeType.shortTime);
        }
        bluetoothConnect.doConnectDeviceByBluetooth(virtualPrinter, new BluetoothConnect_SPP.IBluetoothSPPConnectionInterface() {
            @Override
            public void OnBluetoothConnectStart() {
            }

            @Override
            public void OnBluetoothConnectOver(boolean isSuccess) {
                onConnectOver(attempt, isSuccess, virtualPrinter);
            }
        });
    }

    public void doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType printertype, Object virtualPrinter) {
        doOpenConnection(printertype, virtualPrinter, 0, false);
    }

    private void onConnectOver(int attempt, boolean isSuccess, Object virtualPrinter) {
        synchronized (connectLock) {
            // 只认本次连接的第一个结果（超时之后到来的结果丢弃）
            if (attempt != connectAttempt || !connecting) {
                // A success that arrives after doStopConnection (same attempt, no longer
                // connecting) would leave a connection open that nobody uses, so it is closed.
                // Results from older attempts close nothing here.
                if (isSuccess && attempt == connectAttempt && !connected) {
                    bluetoothConnect.doCloseConnect();
                }
                return;
            }
            connecting = false;
            OutputStream out = bluetoothConnect.getOutStream();
            InputStream in = bluetoothConnect.getInStream();
            // Both streams are required; a success without them is treated as a failure.
            if (isSuccess && out != null && in != null) {
                outStream = out;
                inStream = in;
                printerName = bluetoothConnect.getPrinterName() == null ? "" : bluetoothConnect.getPrinterName();
                // Drops any frame left over from an earlier connection before the new read thread
                // starts queueing.
                responseQueue.clear();
                connected = true;
                // Started inside the lock after connected is set; onReadThreadOver needs the same
                // lock, so it can't act before this state is complete.
                startReadThread(in);
            } else {
                // The listener is told the connect failed.
                isSuccess = false;
                operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none;
            }
        }
        // Posted outside the lock; the listener runs later on the main thread.
        postConnectionChange(isSuccess, virtualPrinter);
    }

    /**
     * 串口连接：绑定串口打印服务，连上后取其打印机名称；服务断开视为连接断开
     */
    private void openSerialPort(final Object virtualPrinter) {
        final int attempt;
        final SerialPortConnect serial;
        synchronized (connectLock) {
            if (connected) {
                closeConnection();
            }
            operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport;
            connecting = true;
            connectTarget = virtualPrinter;
            attempt = ++connectAttempt;
            // A new service connection for each attempt. Its identity, together with attempt,
            // tells which binding a callback belongs to.
            serial = new SerialPortConnect(context);
            serialPortConnect = serial;
        }
        serial.doBindService(new SerialPortConnect.ISerialPortConnectionInterface() {
            @Override
            public void OnSerialPortConnectStart() {
            }

            @Override
            public void OnSerialPortConnectOver(boolean isSuccess) {
                onSerialPortConnectOver(attempt, serial, isSuccess, virtualPrinter);
            }
        });
    }

    private void onSerialPortConnectOver(int attempt, SerialPortConnect serial, boolean isSuccess, Object virtualPrinter) {
        boolean lost = false;
        synchronized (connectLock) {
            // Results from a superseded attempt or a replaced service connection are ignored.
            if (attempt != connectAttempt || serialPortConnect != serial) {
                return;
            }
            // First success while connecting marks the connection as open, with the printer name
            // taken from the service.
            if (connecting && isSuccess) {
                connecting = false;
                connected = true;
                printerName = serial.getPrinterName();
            } else if (connecting || (connected && !isSuccess)) {
                lost = connected;
                closeConnection();
            } else {
                if (!connected) {
                    closeConnection();      // 已放弃（doStopConnection）的连接：解绑服务
                }
                return;
            }
        }
        if (lost) {
            postDisconnect(ixvodorPrinterOperateAPI.PrinterDisconnectReason.others);
        } else {
            postConnectionChange(isSuccess, virtualPrinter);
        }
    }

    private void postDisconnect(final ixvodorPrinterOperateAPI.PrinterDisconnectReason reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, not when it is queued, so whoever is
                // registered at that moment gets the event.
                ixvodorPrinterOperateAPI.IPrinterConnectionInterface listener = iPrinterConnectionInterface;
                if (listener != null) {
                    listener.OnPrinterDisconnectChangeListener(reason);
                }
            }
        });
    }

    private void postConnectionChange(final boolean isConnected, final Object printer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ixvodorPrinterOperateAPI.IPrinterConnectionInterface listener = iPrinterConnectionInterface;
                if (listener != null) {
                    listener.OnPrinterConnectionChangeListener(isConnected, printer);
                }
            }
        });
    }

    /**
     * 连接期间常驻的读线程：按帧头0x66和长度字段切出应答帧
     */
    private void startReadThread(final InputStream in) {
        Thread readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop ends once close or a new connection replaces inStream. A read that
                    // is blocked only returns when the stream ends or throws.
                    while (inStream == in) {
                        int head = in.read();
                        if (head < 0) {
                            break;
                        }
                        // Bytes before a frame head are skipped, which resynchronizes the reader
                        // after stray data.
                        if ((byte) head != ixvodorPrinterParsingProtocol.HEAD) {
                            continue;
                        }
                        int low = in.read();
                        int high = in.read();
                        if (low < 0 || high < 0) {
                            break;
                        }
                        // Two-byte length, low byte first, covering the whole frame. For example,
                        // low 0x0A and high 0x00 give a 10-byte frame: 3 bytes are already read
                        // and 7 remain.
                        int length = low | (high << 8);
                        // Too short to be a frame; the bytes that follow are scanned again for the
                        // next head.
                        if (length < 4) {
                            continue;
                        }
                        byte[] frame = new byte[length];
                        frame[0] = (byte) head;
                        frame[1] = (byte) low;
                        frame[2] = (byte) high;
                        int offset = 3;
                        // read may return fewer bytes than requested, so it repeats until the
                        // frame is full; end of stream in mid-frame ends the thread.
                        while (offset < length) {
                            int count = in.read(frame, offset, length - offset);
                            if (count < 0) {
                                throw new IOException("stream closed");
                            }
                            offset += count;
                        }
                        // offer on this unbounded queue never blocks.
                        responseQueue.offer(frame);
                    }
                } catch (Exception e) {
                    // Errors that follow a deliberate close, once the stream has been swapped out,
                    // are not logged.
                    if (inStream == in) {
                        System.out.println("读取打印机数据异常，原因：" + e.getMessage());
                    }
                }
                onReadThreadOver(in);
            }
        }, "ixvodorPrinterRead");
        // A daemon thread, so a read blocked on the socket doesn't keep the JVM from exiting.
        readThread.setDaemon(true);
        readThread.start();
    }

    /**
     * 读线程结束：若不是主动断开，视为连接断开
     */
    private void onReadThreadOver(InputStream in) {
        synchronized (connectLock) {
            // A deliberate close or a newer connection has already replaced the stream, so no
            // disconnect is reported.
            if (!connected || inStream != in) {
                return;
            }
            closeConnection();
        }
        System.out.println("打印机连接已断开！");
        postDisconnect(ixvodorPrinterOperateAPI.PrinterDisconnectReason.others);
    }

    private void closeConnection() {
        SerialPortConnect serial;
        synchronized (connectLock) {
            // Makes every pending connect callback stale.
            connectAttempt++;
            connecting = false;
            connected = false;
            inStream = null;
            outStream = null;
            printerName = "";
            operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none;
            serial = serialPortConnect;
            serialPortConnect = null;
        }
        // Unbinding the service and closing Bluetooth both run, whichever transport was in use.
        if (serial != null) {
            serial.unBindService();
        }
        bluetoothConnect.doCloseConnect();
        // Drops frames still queued from the connection that was just closed.
        responseQueue.clear();
    }

    /**
     * 断开连接；原已连上时回调OnPrinterDisconnectChangeListener(others)
     */
    public void doCloseConnection() {
        // Read before closing, because closeConnection clears it.
        boolean wasConnected = connected;
        closeConnection();
        if (wasConnected) {
            postDisconnect(ixvodorPrinterOperateAPI.PrinterDisconnectReason.others);
        }
    }

    /**
     * 放弃正在进行的连接：立即回调连接失败；之后才到的连接结果不再采用（成功的连接随即断开）
     */
    public void doStopConnection() {
        bluetoothConnect.setStopConnection(true);
        Object target;
        synchronized (connectLock) {
            // With nothing in progress there is no callback. connectAttempt is left unchanged,
            // which lets onConnectOver recognize a late success for this abandoned attempt and
            // close it.
            if (!connecting) {
                return;
            }
            connecting = false;
            operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none;
            target = connectTarget;
        }
        // The target saved when the connect started is handed back with the failure.
        postConnectionChange(false, target);
    }

    public void doOpenBluetooth() {
        bluetoothConnect.doOpenBluetooth();
    }

    public void doCloseBluetooth() {
        bluetoothConnect.doCloseBluetooth();
    }

    public void doOpenWifi() {
        System.out.println("不支持Wifi连接！");
    }

    public void doCloseWifi() {
        System.out.println("不支持Wifi连接！");
    }

    /*******************  搜索  ***********************/

    public void doStopSearch() {
        bluetoothSearchHelper.stopSearch();
    }

    public void doSearchBluetooth(Context context, BluetoothSearchHelper.SearchBluetoothListener iSearchListener) {
        bluetoothSearchHelper.startSearch(context, iSearchListener);
    }

    public void doSearchBluetoothBLE(Context context, BluetoothBLESearchHelper.SearchBluetoothBLEListener iSearchListener) {
        // BLE and Wifi searches only log; the listener is never called.
        System.out.println("不支持低功耗蓝牙搜索！");
    }

    public void doSearchWifi(Context context, WifiSearchHelper.SearchWifiListener iSearchListener) {
        System.out.println("不支持Wifi搜索！");
    }

    /*******************  收发  ***********************/

    /**
     * 校验：与应答帧相同（ixvodorPrinterParsingProtocol.checkSum）
     */
    public byte getCheckNum(byte[] data) {
        return ixvodorPrinterParsingProtocol.checkSum(data);
    }

    /**
     * 发送一帧并等待一帧应答（默认超时）
     */
    public byte[] sendMessage(byte[] data, int reserved) {
        return sendMessage(data, reserved, true, DEFAULT_TIMEOUT);
    }

    /**
     * 发送一帧并取回一帧应答
     *
     * @param data      指令帧
     * @param reserved  保留（调用处均为0）
     * @param waitReply 是否等待应答
     * @param timeout   应答超时（毫秒）
     * @return 应答帧；未连接、写出失败、不等待应答或超时返回null
     */
    public byte[] sendMessage(byte[] data, int reserved, boolean waitReply, int timeout) {
        synchronized (sendLock) {
            // Read once, so a concurrent close can't null the stream between the check and the
            // writes.
            OutputStream out = outStream;
            // When not connected, or when data is null, nothing is written and null is returned.
            if (!connected || out == null || data == null) {
                return null;
            }
            try {
                // Discards frames that arrived before this write, so they aren't taken as its
                // reply.
                responseQueue.clear();
                for (int offset = 0; offset < data.length; offset += WRITE_SLICE) {
                    if (offset > 0) {
                        Thread.sleep(SLICE_DELAY);
                    }
                    out.write(data, offset, Math.min(WRITE_SLICE, data.length - offset));
                }
                // Flushed once, after all chunks have been written.
                out.flush();
                // With waitReply false, any reply stays in the queue until the next send clears
                // it.
                if (!waitReply) {
                    return null;
                }
                // poll returns null when no frame arrives in time; a timeout of 0 or less falls
                // back to 10000 ms.
                return responseQueue.poll(timeout > 0 ? timeout : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                System.out.println("发送数据异常，原因：" + e.getMessage());
                return null;
            }
        }
    }

    /*******************  打印  ***********************/

    public void doOperatePrinter(Context context) {
        final ixvodorPrinterDotArrayThread dotThread;
        // Check and set under the instance lock, so two calls can't both start a job; finishJob
        // uses the same lock.
        synchronized (this) {
            if (printing) {
                System.out.println("打印机正在打印！");
                return;
            }
            // All job flags and counters are reset before any thread of the job starts.
            printing = true;
            jobFinished = false;
            stopPrintThread = false;
            pausePrintThread = false;
            printerAutoPause = false;
            currPrintNum = 0;
            sendPrintNum = 0;
            dotThread = new ixvodorPrinterDotArrayThread();
            dotArrayThread = dotThread;
        }
        // The printer name picks both the dot-array generator and the print runnable from the
        // manager.
        String name = getPrinterName();
        ixvodorPrinterCreateDotArray createDotArray = ixvodorPrinterManager.getInstance().createDotArray(name);
        final Runnable operateRunnable = ixvodorPrinterManager.getInstance().createOperateRunnable(this, name);
        // printListCount labels are generated, and RFID text is kept only when the connected
        // printer's name contains rfid.
        dotThread.start(printListCount, printDirect, createDotArray, iPrinterSetLabelParamInterface, isRFIDPrinter(), new Runnable() {
            @Override
            public void run() {
                // 点阵生成失败：打印线程可能仍在等待数据，令其结束（回调时换成14）
                stopPrintThread = true;
            }
        });
        // Falls back to the helper's own context when none is given.
        ixvodorPrinterAsyncProgress.doAsyncProgress(context != null ? context : this.context, new Runnable() {
            @Override
            public void run() {
                try {
                    operateRunnable.run();
                } finally {
                    // If the print runnable returns or throws without ending the job, the job
                    // fails with -1, so printing is cleared.
                    if (!jobFinished) {
                        callbackPrinterOperateInterface(-1);
                    }
                }
            }
        }, new ixvodorPrinterAsyncProgress.IProgressButtonListener() {
            @Override
            public void onPauseClick(boolean pause) {
                if (pause) {
                    doPauseOperatePrinter();
                } else {
                    doRestoreOperatePrinter();
                }
            }

            @Override
            public void onCancelClick() {
                // Cancel only raises the stop flag; the job ends when the print runnable reports
                // back.
                doStopOperatePrinter();
            }
        }, dismissRunnable, cancelRunnable);
    }

    public void setDismissRunnable(Runnable runnable) {
        this.dismissRunnable = runnable;
    }

    public void setCancalRunnable(Runnable runnable) {
        this.cancelRunnable = runnable;
    }

    public void doStopOperatePrinter() {
        // Only raises the flag the print runnable reads through isStopPrintThread.
        stopPrintThread = true;
    }

    public void doPauseOperatePrinter() {
        pausePrintThread = true;
    }

    public void doRestoreOperatePrinter() {
        pausePrintThread = false;
    }

    /**
     * 单条指令：握手/查询状态（0x10，00），返回应答；其它指令本SDK的打印机协议未定义，返回null
     */
    public byte[] doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType operatePrinterType, int charge_type) {
        // Returns null while a job is running, which leaves the connection to the print runnable.
        if (printing) {
            return null;
        }
        switch (operatePrinterType) {
            case operateShakeHand:
                // Six-byte frame: head, length 6 (low byte then high byte), command 0x10,
                // parameter 0x00, then the checksum byte, which is filled in next.
                byte[] frame = new byte[]{ixvodorPrinterParsingProtocol.HEAD, 0x06, 0x00, 0x10, 0x00, 0x00};
                // The checksum is computed over the frame while its last byte is still 0.
                frame[5] = getCheckNum(frame);
                return sendMessage(frame, 0, true, DEFAULT_TIMEOUT);
            default:
                System.out.println("不支持的指令：" + operatePrinterType);
                return null;
        }
    }

    public ixvodorPrinterOperateAPI.PrinterDPI getPrinterHorizontalDPI() {
        // A generator object is created only to read its scale for the current printer name.
        return toPrinterDPI(ixvodorPrinterManager.getInstance().createDotArray(getPrinterName()).getHorizontalScale());
    }

    public ixvodorPrinterOperateAPI.PrinterDPI getPrinterVerticalDPI() {
        return toPrinterDPI(ixvodorPrinterManager.getInstance().createDotArray(getPrinterName()).getVerticalScale());
    }

    private static ixvodorPrinterOperateAPI.PrinterDPI toPrinterDPI(float dotsPerMm) {
        // Dots per millimetre mapped to DPI bands, for example 8 gives 203, 11.8 gives 300 and
        // 23.6 gives 600.
        if (dotsPerMm < 10) {
            return ixvodorPrinterOperateAPI.PrinterDPI.DPI_203;
        }
        return dotsPerMm < 20 ? ixvodorPrinterOperateAPI.PrinterDPI.DPI_300 : ixvodorPrinterOperateAPI.PrinterDPI.DPI_600;
    }

    public void doUpdatePrinterFirmware(String filaNameSzie, byte[] fileCheckData, ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface progressListener) {
        System.out.println("不支持固件升级！");
        // The listener is told at once that the update failed, so the caller doesn't wait.
        if (progressListener != null) {
            progressListener.OnPrinterUpdateFirmwareFailedEvent(ixvodorPrinterOperateAPI.UpdateFirmwareStatus.Failed);
        }
    }

    public void doOperatePrinterSetDate(Date date, ixvodorPrinterOperateAPI.DateType dateType, ixvodorPrinterOperateAPI.IPrinterSetDateInterface onPrinterSetDateEvent) {
        System.out.println("不支持设置打印机日期！");
        if (onPrinterSetDateEvent != null) {
            onPrinterSetDateEvent.OnPrinterSetDateFailedEvent();
        }
    }

    /*******************  打印参数  ***********************/

    public void setSaveDebugImage(boolean saveDebugImage) {
        this.saveDebugImage = saveDebugImage;
    }

    public void setOutputDebugMessage(boolean outputDebugMessage) {
        this.outputDebugMessage = outputDebugMessage;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setPrintCounts(int printCounts) {
        this.printCounts = printCounts;
    }

    public int getPrintCounts() {
        return printCounts;
    }

    public void setPrintDirect(int printDirect) {
        this.printDirect = printDirect;
    }

    public int getPrintDirect() {
        return printDirect;
    }

    public void setDdfGap(int offsetHeight) {
        this.ddfGap = offsetHeight;
    }

    public int getDdfGap() {
        return ddfGap;
    }

    public void setDarkness(int darkness) {
        this.darkness = darkness;
    }

    public int getDarkness() {
        return darkness;
    }

    public void setLabelCutType(int cutType) {
        this.labelCutType = cutType;
    }

    public int getLabelCutType() {
        return labelCutType;
    }

    public void setLabelSaveType(ixvodorPrinterOperateAPI.SaveLabelType saveLabelType) {
        // Null is stored as none, so readers never get null.
        this.labelSaveType = saveLabelType != null ? saveLabelType : ixvodorPrinterOperateAPI.SaveLabelType.none;
    }

    public ixvodorPrinterOperateAPI.SaveLabelType getLabelSaveType() {
        return labelSaveType;
    }

    public void setPrintListCount(int printCount) {
        this.printListCount = printCount;
    }

    public int getPrintListCount() {
        return printListCount;
    }

    public void setCardThickMode(int thick) {
        this.cardThickMode = thick;
    }

    public int getCardThickMode() {
        return cardThickMode;
    }

    public void setHiddenPrintButton(boolean hidden) {
        this.hiddenPrintButton = hidden;
    }

    public boolean isHiddenPrintButton() {
        return hiddenPrintButton;
    }

    public void setPopupToastMessage(boolean popup) {
        this.popupToastMessage = popup;
    }

    public void setLabelClearanceType(ixvodorPrinterOperateAPI.LableClearanceType lableClearanceType) {
        this.labelClearanceType = lableClearanceType != null ? lableClearanceType : ixvodorPrinterOperateAPI.LableClearanceType.none;
    }

    public ixvodorPrinterOperateAPI.LableClearanceType getLabelClearanceType() {
        return labelClearanceType;
    }

    /*******************  状态  ***********************/

    public String getPrinterName() {
        return printerName;
    }

    public boolean isScanning() {
        return bluetoothSearchHelper.isSearching();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * 连接时不做额外的连接检查，始终为false
     */
    public boolean isCheckingConnection() {
        return false;
    }

    /**
     * 串口打印服务正占用串口（串口连接且服务报告有工作中的设备）
     */
    public boolean isSerialWorking() {
        // Read once, so a concurrent close can't null it between the check and the call.
        SerialPortConnect serial = serialPortConnect;
        return serial != null && serial.isSerialPortWorking();
    }

    public boolean isPrinting() {
        return printing;
    }

    public int getCurrPrintNum() {
        return currPrintNum;
    }

    public void setCurrPrintNum(int currPrintNum) {
        this.currPrintNum = currPrintNum;
    }

    public int getSendPrintNum() {
        return sendPrintNum;
    }

    public void setSendPrintNum(int sendPrintNum) {
        this.sendPrintNum = sendPrintNum;
    }

    /**
     * 打印机名称含“rfid”时视为RFID打印机
     */
    public boolean isRFIDPrinter() {
        // Locale.US keeps the lowercase ASCII whatever the device locale; in a Turkish locale
        // "RFID" would otherwise not lower to "rfid".
        return getPrinterName().toLowerCase(Locale.US).contains("rfid");
    }

    public boolean isUpdatingFirmware() {
        return false;
    }

    public boolean isStopPrintThread() {
        return stopPrintThread;
    }

    /**
     * 任务进行中为true：打印线程提前结束任务时（程序取消、打印机退出、无内容、RFID内容不符等）据此发出取消指令
     */
    public boolean isStoppingPrintThread() {
        return printing;
    }

    public boolean isPausePrintThread() {
        return pausePrintThread;
    }

    public boolean isPrinterAutoPause() {
        return printerAutoPause;
    }

    public void setPrinterAutoPause(boolean printerAutoPause) {
        this.printerAutoPause = printerAutoPause;
    }

    public ixvodorPrinterDotArrayThread getDotArrayThreadClass() {
        return dotArrayThread;
    }

    /**
     * 查询打印机状态：printerStatus为握手应答的状态字节（无应答为-1），其它项本协议不提供
     */
    public HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> doOperateCheckPrinter(List<ixvodorPrinterOperateAPI.OperateCheckStatus> operateCheckStatus) {
        HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> result = new HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object>();
        // Only printerStatus is answered; for a null list, or one without it, the map stays empty.
        if (operateCheckStatus != null && operateCheckStatus.contains(ixvodorPrinterOperateAPI.OperateCheckStatus.printerStatus)) {
            byte[] reply = doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateShakeHand, 0);
            // The status byte is read unsigned, so 0x80 gives 128; a missing reply or one of the
            // wrong length gives -1. The handshake also returns null while a job is running.
            result.put(ixvodorPrinterOperateAPI.OperateCheckStatus.printerStatus,
                    reply != null && reply.length == ixvodorPrinterParsingProtocol.RESPONSE_LENGTH ? reply[4] & 0xFF : -1);
        }
        return result;
    }

    public void doOperateCheckPrinter(final List<ixvodorPrinterOperateAPI.OperateCheckStatus> operateCheckStatus, final ixvodorPrinterOperateAPI.IPrinterCheckStatusInterface onPrinterCheckStatusEvent) {
        // Runs the blocking check off the caller's thread; the listener is called on that worker
        // thread, not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> result = doOperateCheckPrinter(operateCheckStatus);
                if (onPrinterCheckStatusEvent != null) {
                    onPrinterCheckStatusEvent.OnPrinterCheckStatusEvent(result);
                }
            }
        }).start();
    }

    public List<String> doOperateCheckPrinterFirmware() {
        return new ArrayList<String>();
    }

    public ixvodorPrinterOperateAPI.LanguageType getShowLanguageType() {
        return showLanguageType;
    }

    public void setShowLanguageType(ixvodorPrinterOperateAPI.LanguageType showLanguageType) {
        this.showLanguageType = showLanguageType != null ? showLanguageType : ixvodorPrinterOperateAPI.LanguageType.Default;
    }

    private boolean isEnglish() {
        // Japanese also gets the English strings; every other language gets the Chinese ones.
        return showLanguageType == ixvodorPrinterOperateAPI.LanguageType.English
                || showLanguageType == ixvodorPrinterOperateAPI.LanguageType.Japanese;
    }

    public String showAsyncProcessTitle(AsyncProcessTitle title) {
        boolean en = isEnglish();
        switch (title) {
            case printing: return en ? "Printing" : "正在打印";
            case pausing:  return en ? "Paused" : "打印暂停";
            default:       return en ? "Waiting" : "等待打印";
        }
    }

    public String showAsyncProcessMessage(AsyncProcessMessage message) {
        boolean en = isEnglish();
        // For example, 3 labels × 2 copies gives a total of 6, shown as 4 / 6 while the fourth is
        // current.
        int total = printListCount * printCounts;
        switch (message) {
            case preprint:   return en ? "Sending label " + currPrintNum : "正在发送第" + currPrintNum + "张标签";
            case printed:    return en ? sendPrintNum + " printed, paused" : "已打印" + sendPrintNum + "张，已暂停";
            case totalCount: return en ? currPrintNum + " / " + total : "第" + currPrintNum + "张 / 共" + total + "张";
            default:         return en ? "Preparing print data…" : "正在准备打印数据…";
        }
    }

    /*******************  回调  ***********************/

    public void setIPrinterSetLabelParamInterface(ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface iLabelParamInterface) {
        this.iPrinterSetLabelParamInterface = iLabelParamInterface;
    }

    public void setIPrinterOperationInterface(ixvodorPrinterOperateAPI.IPrinterOperationInterface iPrinterOperationInterface) {
        this.iPrinterOperationInterface = iPrinterOperationInterface;
    }

    public void setIPrinterAutoPauseInterface(ixvodorPrinterOperateAPI.IPrinterAutoPauseInterface iPrinterAutoPauseInterface) {
        this.iPrinterAutoPauseInterface = iPrinterAutoPauseInterface;
    }

    public void setIPrinterConnectionInterface(ixvodorPrinterOperateAPI.IPrinterConnectionInterface iPrinterConnectionInterface) {
        this.iPrinterConnectionInterface = iPrinterConnectionInterface;
    }

    public void setIPrinterCheckStatusInterface(ixvodorPrinterOperateAPI.IPrinterAutoCheckStatusInterface iPrinterCheckStatusInterface) {
        this.iPrinterCheckStatusInterface = iPrinterCheckStatusInterface;
    }

    /**
     * 结束打印任务；只有第一次返回true
     */
    private boolean finishJob() {
        // Same lock as doOperatePrinter, so a job ends only once, and a new job can't start while
        // one is half-ended.
        synchronized (this) {
            if (jobFinished) {
                return false;
            }
            jobFinished = true;
            printing = false;
        }
        // Stops generating further labels for this job; labels already generated stay in the
        // lists.
        dotArrayThread.stop();
        return true;
    }

    /**
     * 打印线程事件：
     * 999 一张发送完毕；0 任务完成；34 打印机暂停（程序侧同置暂停）；36 打印机恢复（同时解除）；
     * -1 打印机退出或无应答，2 异常，14 无打印内容，23 未连接，40 串口占用，41 RFID内容不符，777 程序取消（均结束任务）；
     * 其它为打印机故障码（ixvodorPrinterParsingProtocol.ERROR_CODE_BASE + 故障号），程序侧同置暂停，任务等待故障解除（36）。
     */
    public void callbackPrinterOperateInterface(int code) {
        ixvodorPrinterOperateAPI.IPrinterOperationInterface operation = iPrinterOperationInterface;
        ixvodorPrinterOperateAPI.IPrinterAutoPauseInterface autoPause = iPrinterAutoPauseInterface;
        switch (code) {
            case 999:
                if (operation != null) {
                    // Reports the count already sent, not the label in progress.
                    operation.OnPrinterOperateSuccessEvent(sendPrintNum);
                }
                break;
            case 0:
                // Only the first end of a job is reported to the listener.
                if (finishJob() && operation != null) {
                    operation.OnPrinterOperateOverEvent();
                }
                break;
            case 36:
                // Clears the program-side pause that a pause or fault callback set.
                pausePrintThread = false;
                if (!hiddenPrintButton) {
                    ixvodorPrinterAsyncProgress.refreshProgressButton(false);
                }
                // Clears the fault text shown in the progress dialog.
                ixvodorPrinterAsyncProgress.showIntro = "";
                if (autoPause != null) {
                    autoPause.OnPrinterRestoredEvent();
                }
                break;
            case -1:
            case 2:
            case 14:
            case 23:
            case 40:
            case 41:
            case 777:
                // A cancel caused by failed label generation is reported as no content (14).
                if (code == 777 && dotArrayThread.isFailed()) {
                    code = 14;
                }
                // The job has already ended, so there is no second failure report.
                if (!finishJob()) {
                    break;
                }
                String message = getOperateMessage(code);
                System.out.println("打印失败：" + message);
                // The toast is only shown when popupToastMessage was enabled; the listener is told
                // either way.
                if (popupToastMessage) {
                    ixvodorPrinterMessageBox.ToastMessage(message, context, ixvodorPrinterMessageBox.timeType.longTime);
                }
                if (operation != null) {
                    operation.OnPrinterOperateFailedEvent(currPrintNum, code, message);
                }
                break;
            case 34:
            default:
                // 打印机自己暂停（34）或故障：程序侧也置为暂停（否则打印线程把故障时的暂停当作程序请求恢复，
                // 反复发恢复并重复报故障），打印机恢复或故障解除时打印线程回调36一起恢复
                pausePrintThread = true;
                // The progress button state is only refreshed when the button is shown.
                if (!hiddenPrintButton) {
                    ixvodorPrinterAsyncProgress.refreshProgressButton(true);
                }
                String errorMessage = getOperateMessage(code);
                // The dialog shows the fault text until code 36 clears it.
                ixvodorPrinterAsyncProgress.showIntro = errorMessage;
                if (autoPause != null) {
                    autoPause.OnPrinterPausedEvent(currPrintNum, code, errorMessage);
                }
                break;
        }
    }

    private String getOperateMessage(int code) {
        switch (code) {
            case -1:  return "打印机无应答或请求取消打印";
            case 2:   return "发送打印指令异常";
            case 14:  return "无打印内容";
            case 23:  return "打印机未连接";
            case 34:  return "打印机已暂停";
            case 40:  return "打印机串口被占用";
            case 41:  return "RFID内容不符合双字节存储规则";
            case 777: return "已取消打印";
            // Subtracts the base so that the printer's own fault number is shown; for example, a
            // code of base + 5 shows fault 5.
            default:  return "打印机故障，错误码：" + (code - ixvodorPrinterParsingProtocol.ERROR_CODE_BASE);
        }
    }
}
