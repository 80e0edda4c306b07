/*
 * Opens a serial link from an Android device to a classic Bluetooth printer and exposes the link's
 * input and output streams. doConnectDeviceByBluetooth fires the start callback and then starts a
 * worker thread. That thread switches the adapter on, resolves the target from an address string
 * or a BluetoothDevice, and passes it to initSocket. initSocket bonds the device if needed, tries
 * three service-record sockets and then reflective sockets on channels 1 to 30. A Timer watchdog
 * and the shared volatile flag isCheckingConnectionTimeout decide whether the timer or the worker
 * reports the outcome through OnBluetoothConnectOver; doCloseConnect releases the streams, socket,
 * device and adapter.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * An instance holds one link at a time: each attempt overwrites the device, socket and stream
 * fields, and the getters return whatever the last successful attempt stored.
 */
public class BluetoothConnect_SPP {
    /**
     * Volatile because the Timer thread and the worker thread both read and write it. It is true
     * only while the socket phase is running and neither side has reported the outcome yet.
     */
    private volatile boolean isCheckingConnectionTimeout = false;
    /**
     * Seconds, not milliseconds; ConnectionTimeout multiplies it by 1000.
     */
    private static final int BLUETOOTH_CONNECT_TIMEOUT = 10;

    /**
     * Set on the worker thread from the target passed to doConnectDeviceByBluetooth, and cleared
     * by doCloseConnect.
     */
    private BluetoothDevice mBluetoothDevice = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothSocket bluetoothSocket = null;
    /**
     * The two stream fields are assigned only after a socket reports connected in initSocket, so
     * they stay null after a failed first attempt.
     */
    private OutputStream outStream = null;
    private InputStream inStream = null;
    /**
     * Filled only when a link comes up; initSocket works on a local copy of the name until then.
     */
    private String printerName = "";

    /**
     * Polled by the worker between steps, so setting it from another thread stops the attempt at
     * the next check with a failure report rather than at once.
     */
    private boolean isStopConnection = false;//放弃连接
    /**
     * Milliseconds, 10 * 1000 = 10000 by default. It bounds the wait for bonding and, separately,
     * sets the watchdog delay for the socket phase, so one attempt can run for more than this
     * value in total.
     */
    private int ConnectionTimeout = BLUETOOTH_CONNECT_TIMEOUT * 1000;//连接配对及连接超时时间（默认10秒）

    /**
     * Replaced at the start of each socket phase; the previous timer is cancelled first.
     */
    private Timer connectTimeoutTimer;

    public BluetoothConnect_SPP() {

    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * Fetched lazily and cached. getDefaultAdapter returns null on hardware without Bluetooth, and
     * doCloseConnect clears the cache so the next call fetches it again.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        return mBluetoothAdapter;
    }

    public OutputStream getOutStream() {
        return outStream;
    }

    public InputStream getInStream() {
        return inStream;
    }

    public String getPrinterName() {
        return printerName;
    }

    public boolean isStopConnection() {
        return isStopConnection;
    }

    /**
     * Reset to false when an attempt starts and in doCloseConnect, so a cancel applies only to the
     * attempt that is running.
     */
    public void setStopConnection(boolean isStopConnection) {
        this.isStopConnection = isStopConnection;
    }

    public int getConnectionTimeout() {
        return ConnectionTimeout;
    }

    /**
     * No range check here; only the three-argument connect overload filters out values that are
     * not positive.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        ConnectionTimeout = connectionTimeout;
    }

    /**
     * 根据初始化传过来的目标经典蓝牙数据模块地址自动配对开启连接
     *
     * @param socketTarget                目标经典蓝牙数据模块，传参可为：String(地址字符串)或BluetoothDevice(蓝牙设备对象)
     * @param iBluetoothConnectionInterface       创建SPP蓝牙通信完成回调接口
     * @param connectionTimeout                   配对及连接超时时间(单位：毫秒)
     */
    public synchronized void doConnectDeviceByBluetooth(Object socketTarget, IBluetoothSPPConnectionInterface iBluetoothConnectionInterface, int connectionTimeout) {
        // Zero or a negative value keeps the current timeout; e.g. passing 0 leaves 10000 in
        // place. A positive value stays in effect for later calls too.
        if (connectionTimeout > 0) {
            setConnectionTimeout(connectionTimeout);
        }
        doConnectDeviceByBluetooth(socketTarget, iBluetoothConnectionInterface);
    }

    /**
     * 根据初始化传过来的目标经典蓝牙数据模块地址自动配对开启连接
     *
     * @param socketTarget                目标经典蓝牙数据模块，传参可为：String(地址字符串)或BluetoothDevice(蓝牙设备对象)
     * @param iBluetoothConnectionInterface       创建SPP蓝牙通信完成回调接口
     */
    public synchronized void doConnectDeviceByBluetooth(Object socketTarget, IBluetoothSPPConnectionInterface iBluetoothConnectionInterface) {
        // Invoked on the caller's thread before the worker starts. Every OnBluetoothConnectOver
        // call comes later, from the worker or the timer thread.
        if (iBluetoothConnectionInterface != null) {
            iBluetoothConnectionInterface.OnBluetoothConnectStart();
        }

        // Clears a cancel request left over from an earlier attempt; without this the new attempt
        // would stop at its first check.
        setStopConnection(false);

        // The synchronized modifier covers only starting this thread. Because initSocket is also
        // synchronized on this instance, the connect phases of overlapping attempts run one after
        // another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                /*开启蓝牙并获取蓝牙适配器*/
                doOpenBluetooth();
                // doOpenBluetooth only logs its failures, so the adapter and its enabled state are
                // checked again here before going on.
                if (getBluetoothAdapter() == null) {
                    System.out.println("获取蓝牙设备失败！");
                    if (iBluetoothConnectionInterface != null) {
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    }

                    return;
                } else if (! getBluetoothAdapter().isEnabled()) {
                    System.out.println("蓝牙设备未启动！");
                    if (iBluetoothConnectionInterface != null) {
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    }

                    return;
                }

                // Each branch below only chooses mBluetoothDevice; every failure among them is
                // reported by initSocket, which sees null.
                if (socketTarget == null) {
                    /*目标蓝牙通信数据模块不对*/
                    System.out.println("获取连接设备失败！");
                    if (iBluetoothConnectionInterface != null) {
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    }

                    return;
                } else if (socketTarget instanceof String) {
                    String strNetAddress = (String)socketTarget;
                    // checkBluetoothAddress accepts only six colon-separated hex pairs with
                    // upper-case letters, so a lower-case address lands in the invalid branch.
                    if (BluetoothAdapter.checkBluetoothAddress(strNetAddress)) {
                        mBluetoothDevice = getBluetoothAdapter().getRemoteDevice(strNetAddress);
                    } else {
                        mBluetoothDevice = null;
                        System.out.println("蓝牙地址无效！");
                    }
                } else if (socketTarget instanceof BluetoothDevice) {
                    mBluetoothDevice = (BluetoothDevice)socketTarget;
                } else {
                    // Any target type other than String or BluetoothDevice is treated like an
                    // invalid address.
                    mBluetoothDevice = null;
                }

                initSocket(iBluetoothConnectionInterface);
            }
        }).start();
    }

    /**
     * 根据初始化传过来的目标蓝牙设备对象开启连接
     *
     * @param iBluetoothConnectionInterface 创建SPP蓝牙通信完成回调接口
     */
    private synchronized void initSocket(final IBluetoothSPPConnectionInterface iBluetoothConnectionInterface) {
        // Null here covers a null target, an unsupported target type, and an invalid address.
        if (mBluetoothDevice == null) {
            // Every failure exit in this method clears bluetoothSocket and then sends
            // OnBluetoothConnectOver(false) if a callback was given.
            bluetoothSocket = null;

            System.out.println("连接失败，未获取远程设备！");
            if (iBluetoothConnectionInterface != null) {
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            }

            return;
        }

        /*获取蓝牙通信数据模块名*/
        String printerName = "";
        // getName can throw, and any exception here ends the attempt as a failure. A null name
        // becomes "" so the later toLowerCase calls have a string to work on.
        try {
            if (mBluetoothDevice.getName() == null) {
                printerName = "";
            } else {
                printerName = mBluetoothDevice.getName();
            }

        } catch (Exception e) {
            bluetoothSocket = null;

            System.out.println("连接失败，无法获取打印机名！");
            if (iBluetoothConnectionInterface != null) {
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            }

            return;
        }

        // First cancel check, made before any bonding or socket work is started.
        if (isStopConnection()) {
            bluetoothSocket = null;

            System.out.println("连接取消！");
            if (iBluetoothConnectionInterface != null) {
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            }

            return;
        }

        /*判断是否需要请求配对*/
        boolean isRequestPair = false;
        // Only devices that are not yet bonded go through pairing; isRequestPair records this so
        // the bond state is checked again after the block.
        if (mBluetoothDevice != null && mBluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            /*设备未配对，请求配对*/
            isRequestPair = true;
            System.out.println("请求配对！");
            try {
                boolean bondRequested = true;
                // createBond is public from API 19 on; older versions reach the same method by
                // reflection below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //android 4.4以上版本(版本号>=19)用此语句
                    //配对（已在配对中时等待其结果）
                    if (!mBluetoothDevice.createBond() && mBluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDING) {//请求配对失败
                        bondRequested = false;
                    }
                } else {// android 4.4以下版本(版本号<19)用此语句
                    // The reflective result is read through its string form, so only a Boolean
                    // true lets pairing go on. A reflection failure goes to the outer catch.
                    Method method = BluetoothDevice.class.getMethod("createBond");
                    //配对
                    Object returnValue = method.invoke(mBluetoothDevice);
                    if (! Boolean.parseBoolean(returnValue.toString())) {//请求配对失败
                        bondRequested = false;
                    }
                }

                if (bondRequested) {
                    //循环判断配对结果，直到配对成功或超时
                    boolean isPairEnd = false;
                    // Polls the bond state every 100 ms until bonded, cancelled, device lost or
                    // the timeout passes; with 10000 ms that is roughly 100 polls.
                    Date pairRequestTime = new Date();
                    System.out.println("等待配对...");
                    do {
                        if (mBluetoothDevice == null) {
                            bluetoothSocket = null;

                            System.out.println("连接失败，未获取远程设备！");
                            if (iBluetoothConnectionInterface != null) {
                                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                            }

                            return;
                        } else if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            isPairEnd = true;
                            break;
                        } else if (isStopConnection()) {
                            bluetoothSocket = null;

                            System.out.println("连接取消！");
                            if (iBluetoothConnectionInterface != null) {
                                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                            }

                            return;
                        } else if (new Date().getTime() - pairRequestTime.getTime() > getConnectionTimeout()) {
                            break;
                        }

                        //每次循环暂停100毫秒
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while(true);

                    // Only logs; the failure callback for a timeout comes from the isRequestPair
                    // check below.
                    if (! isPairEnd) {
                        bluetoothSocket = null;
                        System.out.println("配对超时！");
                    }
                } else {
                    bluetoothSocket = null;
                    System.out.println("配对失败！");

                    if (iBluetoothConnectionInterface != null) {
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    }

                    return;
                }
            } catch (Exception e) {
                bluetoothSocket = null;
                System.out.println("无法配对！");

                if (iBluetoothConnectionInterface != null) {
                    iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                }

                return;
            }
        }

        if (mBluetoothDevice == null) {
            bluetoothSocket = null;
            System.out.println("连接失败，未获取远程设备！");
            if (iBluetoothConnectionInterface != null) {
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            }

            return;
        } else if (isRequestPair) {
            /*根据配对结果选择是否继续连接或者配对连接失败*/
            if (mBluetoothDevice != null && mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                System.out.println("配对成功！");
            } else {
                System.out.println("配对失败！");
                if (iBluetoothConnectionInterface != null) {
                    iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                }

                return;
            }
        }

        System.out.println("开始Socket连接！");

        //蓝牙支持的连接方式不尽相同，根据UUID列表依次尝试
        getBluetoothAdapter().cancelDiscovery();//取消发现

        //1.进行SPP方式连接
        //配对完成
        if (mBluetoothDevice != null && mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            try {
                // The timer task, the catch blocks and the final report all test the timeout flag,
                // and whichever clears it first decides who reports the outcome. Once the timer has
                // cleared it, each later connect failure returns silently.
                isCheckingConnectionTimeout = true;//标记判断连接超时

                //开启连接超时定时器
                if (connectTimeoutTimer != null) {
                    // An earlier watchdog still pending would read the same shared flag and report
                    // failure for this new attempt, so it is cancelled first.
                    connectTimeoutTimer.cancel();
                }
                connectTimeoutTimer = new Timer();
                // Runs once on the Timer's own thread after getConnectionTimeout() ms. If the flag
                // is still set, it takes over reporting and sends failure, while the worker may
                // stay blocked in connect().
                connectTimeoutTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            if (!isCheckingConnectionTimeout) {
                                return;
                            }

                            isCheckingConnectionTimeout = false;
                            System.out.println("打印机连接超时！");

                            if (iBluetoothConnectionInterface != null) {
                                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                            }
                        }
                    },
                        getConnectionTimeout()
                );

                //创建默认SPP连接Socket
                bluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));//创建连接socket
                // connect() blocks until the link is up or an exception is thrown and has no
                // timeout of its own; the watchdog bounds the wait.
                bluetoothSocket.connect();//获取Socket连接
            } catch (Exception e) {
                // The flag is already false only when the watchdog fired, so this failure is
                // dropped without a second report.
                if (! isCheckingConnectionTimeout) {
                    return;
                }

                // String.valueOf turns a null message into the text "null", so the contains check
                // below never meets null.
                String strError = String.valueOf(e.getMessage());
                System.out.println("创建蓝牙通信失败［SPP_UUID］，原因：" + strError);

                // This message text is taken to mean the printer is off and ends the attempt at
                // once, skipping every other socket kind. When IsH50SeriesPrinter matches the
                // name, the next kind is tried instead. Locale.US keeps the lower-casing
                // independent of the device language.
                if (strError.contains("socket might closed or timeout") && !ixvodorPrinterManager.IsH50SeriesPrinter(printerName.toLowerCase(Locale.US))) {
                    isCheckingConnectionTimeout = false;
                    bluetoothSocket = null;
                    System.out.println("打印机未开机！");

                    if (iBluetoothConnectionInterface != null) {
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    }

                    return;
                }

                // A cancel made while connect() was blocking is honoured here, before the next
                // socket kind is tried.
                if (isStopConnection()) {
                    isCheckingConnectionTimeout = false;
                    bluetoothSocket = null;
                    System.out.println("连接取消！");

                    if (iBluetoothConnectionInterface != null) {
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    }

                    return;
                }

                // Second try: a secure socket on a different service-record UUID.
                try {
                    //创建安全连接Socket
                    bluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66"));//创建连接socket
                    bluetoothSocket.connect();//获取Socket连接
                } catch (Exception e1) {
                    if (! isCheckingConnectionTimeout) {
                        return;
                    }

                    strError = String.valueOf(e1.getMessage());
                    System.out.println("创建蓝牙通信失败［SPP_UUID_SECURE］，原因：" + strError);

                    if (strError.contains("socket might closed or timeout") && !ixvodorPrinterManager.IsH50SeriesPrinter(printerName.toLowerCase(Locale.US))) {
                        isCheckingConnectionTimeout = false;
                        bluetoothSocket = null;
                        System.out.println("打印机未开机！");

                        if (iBluetoothConnectionInterface != null) {
                            iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                        }

                        return;
                    }

                    if (isStopConnection()) {
                        isCheckingConnectionTimeout = false;
                        bluetoothSocket = null;
                        System.out.println("连接取消！");

                        if (iBluetoothConnectionInterface != null) {
                            iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                        }

                        return;
                    }

                    try {
                        //创建不安全Socket连接
                        bluetoothSocket = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66"));//创建连接socket
                        bluetoothSocket.connect();//获取Socket连接
                    } catch (Exception e2) {
                        if (! isCheckingConnectionTimeout) {
                            return;
                        }

                        strError = String.valueOf(e2.getMessage());
                        System.out.println("创建蓝牙通信失败［SPP_UUID_INSECURE］，原因：" + strError);

                        if (strError.contains("socket might closed or timeout") && !ixvodorPrinterManager.IsH50SeriesPrinter(printerName.toLowerCase(Locale.US))) {
                            isCheckingConnectionTimeout = false;
                            bluetoothSocket = null;
                            System.out.println("打印机未开机！");

                            if (iBluetoothConnectionInterface != null) {
                                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                            }

                            return;
                        } else {
                            // A null socket is what lets the channel loop below run.
                            bluetoothSocket = null;
                        }
                        /*******************************************************************************************************
                         * 其他连接方式继续尝试
                         *******************************************************************************************************/
                    }
                }
            }
        }

        //2.进行Rfcomm方式连接
        //循环创建连接（端口1~30）
        if (bluetoothSocket == null && mBluetoothDevice != null && !isStopConnection()) {
            // Channels 1 to 30 inclusive, each tried first with a secure and then with an insecure
            // reflective socket, so up to 60 connect() calls happen unless the watchdog or a
            // cancel ends the loop.
            int channel = 1;
            do {
                // The watchdog already reported failure for this attempt, so the loop exits
                // without another callback.
                if (!isCheckingConnectionTimeout) {
                    /*连接超时*/
                    return;
                } else if (mBluetoothDevice == null) {
                    /*目标蓝牙通信数据模块为空*/
                    isCheckingConnectionTimeout = false;

                    bluetoothSocket = null;
                    System.out.println("连接失败，未获取远程设备！");
                    if (iBluetoothConnectionInterface != null) {
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    }

                    return;
                }

                if (isStopConnection()) {
                    isCheckingConnectionTimeout = false;

                    bluetoothSocket = null;
                    System.out.println("连接取消！");
                    if (iBluetoothConnectionInterface != null) {
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    }

                    return;
                }

                try {
                    /*反射方式获取BluetoothSocket对象*/
                    bluetoothSocket = (BluetoothSocket) mBluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE}).invoke(mBluetoothDevice, channel);
                    bluetoothSocket.connect();//获取Socket连接
                } catch (Exception e) {
                    if (! isCheckingConnectionTimeout) {
                        return;
                    }

                    String strError = String.valueOf(e.getMessage());
                    System.out.println("创建蓝牙通信失败［端口" + channel + "、Rfcomm］，原因：" + strError);

                    if (strError.contains("socket might closed or timeout") && !ixvodorPrinterManager.IsH50SeriesPrinter(printerName.toLowerCase(Locale.US))) {
                        isCheckingConnectionTimeout = false;
                        bluetoothSocket = null;
                        System.out.println("打印机未开机！");

                        if (iBluetoothConnectionInterface != null) {
                            iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                        }

                        return;
                    }

                    if (isStopConnection()) {
                        isCheckingConnectionTimeout = false;
                        bluetoothSocket = null;
                        System.out.println("连接取消！");

                        if (iBluetoothConnectionInterface != null) {
                            iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                        }

                        return;
                    }

                    try {
                        /*反射方式获取BluetoothSocket对象*/
                        bluetoothSocket = (BluetoothSocket) mBluetoothDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[]{Integer.TYPE}).invoke(mBluetoothDevice, channel);
                        bluetoothSocket.connect();//获取Socket连接
                    } catch (Exception e1) {
                        if (! isCheckingConnectionTimeout) {
                            return;
                        }

                        strError = String.valueOf(e1.getMessage());
                        System.out.println("创建蓝牙通信失败［端口" + channel + "、Insecure］，原因：" + strError);

                        if (strError.contains("socket might closed or timeout") && !ixvodorPrinterManager.IsH50SeriesPrinter(printerName.toLowerCase(Locale.US))) {
                            isCheckingConnectionTimeout = false;
                            bluetoothSocket = null;
                            System.out.println("打印机未开机！");

                            if (iBluetoothConnectionInterface != null) {
                                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                            }

                            return;
                        }

                        if (isStopConnection()) {
                            isCheckingConnectionTimeout = false;
                            bluetoothSocket = null;
                            System.out.println("连接取消！");

                            if (iBluetoothConnectionInterface != null) {
                                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                            }

                            return;
                        }

                        // Null marks this channel as failed so the check below moves on to the
                        // next channel.
                        bluetoothSocket = null;
                    }
                }

                // The socket is non-null only when connect() returned without throwing on this
                // channel.
                if (bluetoothSocket != null) {
                    /*如果连接成功*/
                    break;
                } else if (channel < 30) {
                    /*如果没有超过最大连接次数*/
                    channel ++;
                } else {
                    /*超过最大连接次数*/
                    break;
                }

            } while (true);
        }

        boolean isSuccess = true;
        // A socket may be left non-null even when connect() did not finish, so isConnected()
        // decides success.
        if (bluetoothSocket == null || !bluetoothSocket.isConnected()) {
            isSuccess = false;
            System.out.println("连接Socket失败！");
        } else {
            /*连接完成后获取此连接的输入、输出流对象*/
            try {
                outStream = bluetoothSocket.getOutputStream();
                inStream = bluetoothSocket.getInputStream();
                // The field is copied only here, so getPrinterName returns the name of the last
                // device that reached this point.
                this.printerName = printerName;
                if (this.printerName != null) {
                    System.out.println("连接Socket成功！");
                } else {
                    isSuccess = false;
                    System.out.println("获取打印机名失败！");
                }
            } catch (Exception e) {
                isSuccess = false;
                System.out.println("获取数据流失败！");
            }
        }

        // The watchdog already reported this attempt as failed: a link that came up after it is
        // closed instead of being reported a second time.
        if (!isCheckingConnectionTimeout) {
            doCloseConnect();
            return;
        }
        // The worker takes over reporting by clearing the flag, then stops the timer so the
        // watchdog cannot report failure later.
        isCheckingConnectionTimeout = false;
        connectTimeoutTimer.cancel();
        if (iBluetoothConnectionInterface != null) {
            // Success needs a connected socket, both streams and a name.
            iBluetoothConnectionInterface.OnBluetoothConnectOver(isSuccess);
        }
    }

    /**
     * 断开蓝牙连接
     */
    public void doCloseConnect() {
        /*取消连接*/
        if (mBluetoothAdapter != null) {
            // Clearing the cached adapter makes the next getBluetoothAdapter call fetch the
            // default adapter again.
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothAdapter = null;
        }

        /*释放目标蓝牙标识*/
        if (mBluetoothDevice != null) {
            mBluetoothDevice = null;
        }

        /*关闭输入流*/
        if (inStream != null) {
            try {
                // Input is closed before output, and the socket last. Each close error is only
                // printed, and the field is cleared either way.
                inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            inStream = null;
        }

        /*冲刷输出流并关闭输出流*/
        if (outStream != null) {
            try {
                // Flushing first pushes buffered print data to the printer before the stream is
                // closed.
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            outStream = null;
        }

        /*关闭Socket*/
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            bluetoothSocket = null;
        }

        // Resets the name and the cancel flag so the next attempt starts from the same state as a
        // new instance.
        printerName = "";
        setStopConnection(false);
    }

    /**
     * 开启蓝牙并等待其启动完成
     */
    public void doOpenBluetooth() {
        if (getBluetoothAdapter() == null) {
            return;
        }

        try {
            /*启动蓝牙设备*/
            if (getBluetoothAdapter().isEnabled()) {
                return;
            }
            System.out.println("启动蓝牙设备！");
            // enable() returns false when the start request cannot be made; that case only logs,
            // and callers check isEnabled themselves.
            if (! getBluetoothAdapter().enable()) {
                System.out.println("启动蓝牙设备失败！");
            } else {
                boolean isBthStart = true;
                Date dateWait = new Date();
                /*等待蓝牙设备启动完成*/
                while (!getBluetoothAdapter().isEnabled()) {
                    // Integer division means the wait ends only after at least 6 full seconds: at
                    // 5999 ms, 5999 / 1000 = 5 is not greater than 5, so polling goes on.
                    if ((new Date().getTime() - dateWait.getTime()) / 1000 > 5/*最长等待时间为5秒*/) {
                        isBthStart = false;
                        break;
                    } else {
                        try {
                            // With 500 ms polls the loop checks the enabled state about 12 times
                            // before it gives up.
                            Thread.sleep(500);//暂停0.5秒等待蓝牙设备启动
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A timeout only logs; the worker thread in doConnectDeviceByBluetooth reports the
                // failure after checking isEnabled.
                if (!isBthStart) {
                    System.out.println("启动蓝牙设备失败======>超时！");
                }
            }
        } catch (Exception e) {
            // Exceptions from enable() or isEnabled() are logged, and the method returns normally.
            System.out.println("启动蓝牙设备失败，原因：" + e.getMessage());
        }
    }

    /**
     * 关闭蓝牙
     */
    public void doCloseBluetooth() {
        // getBluetoothAdapter fills mBluetoothAdapter when it returns non-null, so the field read
        // on the next line is set.
        if (getBluetoothAdapter() == null) {
            return;
        }
        mBluetoothAdapter.disable();
    }

    /**
     * OnBluetoothConnectStart runs on the caller's thread. OnBluetoothConnectOver runs on the
     * worker thread or the Timer thread, so an implementer that updates a UI must switch threads
     * itself.
     */
    public interface IBluetoothSPPConnectionInterface {
        void OnBluetoothConnectStart();

        void OnBluetoothConnectOver(boolean isSuccess);
    }
}
