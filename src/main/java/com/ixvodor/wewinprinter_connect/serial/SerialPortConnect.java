/*
 * Binds an Android service chosen by action and package, turns its binder into a printer-service
 * proxy, and reports progress to one caller-supplied listener. OnSerialPortConnectStart fires at
 * once in doBindService, and OnSerialPortConnectOver fires either right away when the bind request
 * fails or later from the ServiceConnection callbacks. The proxy, the connected and bound flags
 * and the printer name are shared state: the callbacks write them and unBindService clears them.
 * isSerialPortWorking reads this state and then asks the service for its working device. A client
 * stub registered on connect shows messages pushed by the service as toasts.
 */
package com.ixvodor.wewinprinter_connect.serial;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixvodor.wewinprinter2015_interface.IPrinterClient;
import com.ixvodor.wewinprinter2015_interface.IPrinterService;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterMessageBox;

import java.util.List;

public class SerialPortConnect {
    private Context mContext = null;// 上下文
    private IPrinterService iService = null;// 打印机服务
    private boolean isServiceConnected = false;// 是否已经连接了打印机服务
    private boolean isServiceBound = false;// 绑定请求是否已被接受（解绑前）
    private String printerName = "";// 打印机名称
    /**
     * Replaced on each doBindService call, so connection results reach only the most recently
     * supplied listener, which may be null.
     */
    private ISerialPortConnectionInterface iSerialPortConnectionInterface;
    private Context getContext() {
        return mContext;
    }
    public void setContext(Context mContext) {
        // A null argument leaves the context already stored in place.
        if (mContext == null) {
            return;
        }
        this.mContext = ixvodorPrinterCommonUtil.getApplicationContext(mContext);
    }
    /*
     * 初始化
     */
    public SerialPortConnect(Context mContext) {
        setContext(mContext);
    }

    /*
     * 获取打印机服务
     */
    public IPrinterService getService() {
        return iService;
    }
    public String getPrinterName() {
         return printerName;
    }
    /**
     * 获取串口服务连接对象
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // asInterface turns the raw binder into the service proxy; a null result takes the
                // failure branch below.
                iService = IPrinterService.Stub.asInterface(service);
                if (iService != null) {
                    try {
                        printerName = iService.getPrinterName();
                        // A null, empty or whitespace-only name, or any exception while reading
                        // it, falls back to the default, so "  " becomes "H50_SerialPort".
                        if (printerName == null || printerName.trim().isEmpty()) {
                            printerName = "H50_SerialPort";
                        }
                    } catch (Exception exx) {
                        printerName = "H50_SerialPort";
                    }
                    isServiceConnected = true;
                    // The client keeps the context stored at connect time and uses it to show
                    // messages the service sends back.
                    iService.register(new myClient(getContext()));
                    System.out.println("连接串口成功！");
                    if (iSerialPortConnectionInterface != null)
                        iSerialPortConnectionInterface.OnSerialPortConnectOver(true);
                } else {
                    System.out.println("连接串口失败，未获取到串口服务！");
                    if (iSerialPortConnectionInterface != null)
                        iSerialPortConnectionInterface.OnSerialPortConnectOver(false);
                }
            } catch (RemoteException ex) {
                System.out.println("连接串口失败，原因：" + ex.getMessage());
                if (iSerialPortConnectionInterface != null)
                    iSerialPortConnectionInterface.OnSerialPortConnectOver(false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the proxy and the connected flag are cleared; isServiceBound stays as it was so
            // that unBindService can still release the binding.
            iService = null;
            isServiceConnected = false;
            System.out.println("断开串口连接！");
            if (iSerialPortConnectionInterface != null)
                iSerialPortConnectionInterface.OnSerialPortConnectOver(false);
        }
    };
    /**
     * 回调方法
     */
    public interface ISerialPortConnectionInterface {
        void OnSerialPortConnectStart();
        /**
         * A false value covers a null binder, a RemoteException during setup, a bind that was
         * refused or never attempted, and a later disconnect.
         */
        void OnSerialPortConnectOver(boolean isSuccess);
    }
    /*
     * 连接串口服务
     */
    public void doBindService(ISerialPortConnectionInterface mySerialPortConnectionInterface) {
        this.iSerialPortConnectionInterface = mySerialPortConnectionInterface;
        // Start is reported before any check, so every call produces a start event, even when the
        // context is null.
        if (iSerialPortConnectionInterface != null)
            iSerialPortConnectionInterface.OnSerialPortConnectStart();
        try {
            // A null context, a service that was not found, a refused bind and an exception all
            // lead to the single failure report at the end; only an accepted bind returns early.
            if (getContext() == null) {
                System.out.println("获取串口服务失败，原因：Context为null！");
            } else if (hasBoundedService("com.ixvodor.wewinprinter.service.ixvodorPrinterService")) {
                // The action given to the constructor is replaced by setAction on the next line,
                // so the service action and the package alone select the target.
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setAction("com.ixvodor.wewinprinter.service.ixvodorPrinterService");
                intent.setPackage("com.ixvodor.wewinprinter.service");
                // Before Android 8, binding goes ahead only when a running service with the class
                // name "com.ixvodor.wewinprinter.service.ixvodorPrinterService" is found; a true
                // result means only that the request was accepted, and the final result later
                // arrives through onServiceConnected.
                isServiceBound = getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (isServiceBound) {
                    System.out.println("获取串口服务成功！");
                    return;
                } else {
                    System.out.println("获取串口服务失败！");
                }
            } else
                System.out.println("获取串口服务失败，原因：服务未启动或不存在！");
        } catch (Exception ex) {
            System.out.println("获取串口服务失败，原因：" + ex.getMessage());
        }
        if (iSerialPortConnectionInterface != null)
            iSerialPortConnectionInterface.OnSerialPortConnectOver(false);
    }
    /*
     * 断开串口打印服务
     */
    public void unBindService() {
        if (getContext() == null) {
            System.out.println("断开串口打印服务失败，Context为null！");
        } else {
            try {
                // Every accepted bind is unbound, also one that never connected or whose service
                // has died.
                if (isServiceBound)
                    getContext().unbindService(serviceConnection);
                // These resets also run when nothing was bound; if unbindService throws, they are
                // skipped and the old state remains.
                isServiceBound = false;
                iService = null;
                isServiceConnected = false;
            } catch (Exception ex) {
                System.out.println("断开打印服务异常，原因：" + ex.getMessage());
            }
        }
    }
    /*
     * 判断服务是否正常
     */
    public boolean isSerialPortWorking() {
        try {
            // Short-circuit evaluation calls queryWorkingDev only when there is a proxy and the
            // connected flag is set; a result of -1 or any exception yields false.
            if (iService != null && isServiceConnected
                    && iService.queryWorkingDev() != -1) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    /*
     * 判断服务是否存在
     */
    private boolean hasBoundedService(String service) {
        if (getContext() == null) {
            System.out.println("判断服务是否存在失败，Context为null！");
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 the list holds only this app's own services, so bindService decides.
            return true;
        } else {
            ActivityManager activityManager = (ActivityManager) getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service without a limit on the list size.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(Integer.MAX_VALUE);
            for (int i = 0; i < serviceList.size(); i++) {
                // The class name must match the full name exactly; a service in another package
                // with the same simple name does not count.
                if (service.equals(serviceList.get(i).service.getClassName()) == true) {
                    return true;
                }
            }
        }
        return false;
    }
    /*
     * 实现客户端回调
     */
    class myClient extends IPrinterClient.Stub {

        private Context context;

        /**
         * Stores the context used for the toasts; a null context makes the callback show nothing.
         */
        private myClient(Context context) {
            this.context = context;
        }

        @Override
        public void callIxvodorPrinterClient(String message) throws RemoteException {
            // Empty messages are ignored; any other message is shown as a long-duration toast.
            if (context != null && message.length() > 0) {
                ixvodorPrinterMessageBox.ToastMessage(message, context, ixvodorPrinterMessageBox.timeType.longTime);
            }
        }
    }
}
