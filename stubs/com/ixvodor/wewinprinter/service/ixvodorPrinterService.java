/*
 * Stand-in for: the serial-port printer service app (package com.ixvodor.wewinprinter.service,
 * service class com.ixvodor.wewinprinter.service.ixvodorPrinterService) that owns a handheld's
 * built-in printer port. SerialPortConnect binds it over AIDL (IPrinterService) and registers an
 * IPrinterClient for its messages. Only the members the SDK calls are served.
 */
package com.ixvodor.wewinprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixvodor.wewinprinter2015_interface.IPrinterClient;
import com.ixvodor.wewinprinter2015_interface.IPrinterService;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身串口打印服务：报告所接打印机的名称与占用串口的设备（-1为空闲），向登记的客户端发提示
 */
public class ixvodorPrinterService extends Service {
    private final List<IPrinterClient> clients = new ArrayList<IPrinterClient>();
    private volatile String printerName = "";
    private volatile int workingDev = -1;

    private final IPrinterService.Stub binder = new IPrinterService.Stub() {
        @Override
        public String getPrinterName() {
            return printerName;
        }

        @Override
        public void register(IPrinterClient client) {
            if (client != null) {
                synchronized (clients) {
                    clients.add(client);
                }
            }
        }

        @Override
        public int queryWorkingDev() {
            return workingDev;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 串口所接打印机的名称
     */
    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    /**
     * 正在使用串口的设备号，-1为空闲
     */
    public void setWorkingDev(int workingDev) {
        this.workingDev = workingDev;
    }

    /**
     * 向每个登记的客户端发一条提示，返回送达的个数
     */
    public int sendToClients(String message) {
        List<IPrinterClient> targets;
        synchronized (clients) {
            targets = new ArrayList<IPrinterClient>(clients);
        }
        int count = 0;
        for (IPrinterClient client : targets) {
            try {
                client.callIxvodorPrinterClient(message);
                count++;
            } catch (RemoteException e) {
                synchronized (clients) {
                    clients.remove(client);
                }
            }
        }
        return count;
    }
}
