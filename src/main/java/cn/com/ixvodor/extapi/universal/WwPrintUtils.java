/*
 * Process-wide entry point to the label printer API. It searches for devices, connects,
 * disconnects and prints. getInstance keeps the latest caller's context weakly, for search and the
 * progress dialog. asyncPrint checks the state, copies the labels, sets the count, copies and cut
 * type on the shared API, installs a draw callback and an event callback, then starts the job. The
 * API asks for each label by index, drawLabel paints it at printer resolution, and JobResult
 * passes at most one result to the caller.
 */
package cn.com.ixvodor.extapi.universal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;

import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cn.com.ixvodor.extapi.imp.IPrintLabelCallback;
import cn.com.ixvodor.extapi.model.Block;
import cn.com.ixvodor.extapi.model.Label;

/**
 * 标签打印入口（进程内唯一）：搜索、连接、断开打印机，异步打印标签。
 */
public class WwPrintUtils {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile WwPrintUtils instance;

    private final ixvodorPrinterOperateAPI operateAPI;
    private final Context appContext;
    /** 最近一次传入的界面（用于显示打印进度框） */
    private volatile WeakReference<Context> uiContext = new WeakReference<Context>(null);

    private WwPrintUtils(Context context) {
        operateAPI = ixvodorPrinterOperateAPI.getInstance(context);
        // Only the application context is kept strongly, and it is null when the first caller
        // passed null.
        appContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * The instance is created once. Every call after that still points the operate API and
     * uiContext at the context given, so the latest caller's context is the one used.
     */
    public static WwPrintUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (WwPrintUtils.class) {
                if (instance == null) {
                    instance = new WwPrintUtils(context);
                }
            }
        }
        instance.operateAPI.setContext(context);
        instance.uiContext = new WeakReference<Context>(context);
        return instance;
    }

    public boolean isConnected() {
        return operateAPI.isConnected();
    }

    public void closeConnection() {
        operateAPI.doCloseConnection();
    }

    /**
     * 搜索经典蓝牙设备（回调在主线程）
     */
    public void searchDevice(BluetoothSearchHelper.SearchBluetoothListener listener) {
        // Falls back to the application context once the UI context has been collected.
        Context context = uiContext.get();
        operateAPI.doSearchBluetooth(context != null ? context : appContext, listener);
    }

    /**
     * 连接打印机（回调在主线程）
     *
     * @param device 蓝牙设备或蓝牙地址
     */
    public void connectDevice(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType printerType, Object device,
                              ixvodorPrinterOperateAPI.IPrinterConnectionInterface connectionInterface) {
        // The listener is set before opening so it is in place when connection events arrive.
        operateAPI.setIPrinterConnectionInterface(connectionInterface);
        operateAPI.doOpenConnection(printerType, device);
    }

    /**
     * 异步打印：每张标签按打印机分辨率绘制后发送；每次只回调callback的一个方法
     */
    public void asyncPrint(final List<Label> labels, final IPrintLabelCallback callback) {
        // Created first so that the early rejections below go through the same once-only reporting
        // as later events.
        final JobResult jobResult = new JobResult(callback);
        // These checks run in order: not connected, already printing, then no labels. Each one
        // reports on the caller's thread and returns without starting a job.
        if (!operateAPI.isConnected()) {
            jobResult.error(WwCommon.PrintResult.connectError);
            return;
        }
        if (operateAPI.isPrinting()) {
            jobResult.error(WwCommon.PrintResult.printingError);
            return;
        }
        if (labels == null || labels.isEmpty()) {
            jobResult.error(WwCommon.PrintResult.createLabelError);
            return;
        }
        // Copied so that changes to the caller's list cannot shift the indexes the draw callback
        // looks up.
        final List<Label> printLabels = new ArrayList<Label>(labels);
        // The first label's cut option applies to the whole job. A null option falls back to
        // Default.
        WwCommon.CutOption cutOption = printLabels.get(0).cutOption;
        operateAPI.setPrintListCount(printLabels.size());
        operateAPI.setPrintCounts(1);
        operateAPI.setLabelCutType(cutOption != null ? cutOption.getValue() : WwCommon.CutOption.Default.getValue());
        operateAPI.setIPrinterSetLabelParamInterface(new ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface() {
            @Override
            public void SetLabelParamThread(ixvodorPrinterLabelParamHelper labelParamHelper, int index) {
                // index selects the label from the copy, so it runs from 0 to printLabels.size() -
                // 1.
                drawLabel(printLabels.get(index), labelParamHelper);
            }
        });
        operateAPI.setIPrinterOperationInterface(new ixvodorPrinterOperateAPI.IPrinterOperationInterface() {
            @Override
            public void OnPrinterOperateFailedEvent(int index, int code, String message) {
                // Maps API failure codes to PrintResult. For example, 23 becomes
                // connectDeviceError, both 2 and 777 become unknowError, and any unlisted code
                // becomes printError.
                switch (code) {
                    case 14:
                        jobResult.error(WwCommon.PrintResult.createLabelError);
                        break;
                    case 23:
                        jobResult.error(WwCommon.PrintResult.connectDeviceError);
                        break;
                    case 40:
                        jobResult.error(WwCommon.PrintResult.printingError);
                        break;
                    case 2:
                    case 777:
                        jobResult.error(WwCommon.PrintResult.unknowError);
                        break;
                    default:
                        jobResult.error(WwCommon.PrintResult.printError);
                        break;
                }
            }

            @Override
            public void OnPrinterOperateOverEvent() {
                // Reports success only when no failure was reported first, because JobResult drops
                // any later result.
                jobResult.success();
            }

            // Per-label success is ignored; only the over event completes the job.
            @Override
            public void OnPrinterOperateSuccessEvent(int index) {
            }
        });
        Context context = uiContext.get();
        // The API gets a context only when it is an Activity; otherwise it gets null.
        operateAPI.doOperatePrinter(context instanceof Activity ? context : null);
    }

    /**
     * 把标签的内容块画到按打印机分辨率建好的画布上（点阵生成线程中调用）
     */
    private static void drawLabel(Label label, ixvodorPrinterLabelParamHelper labelParamHelper) {
        // A label with a zero or negative size is skipped: nothing is drawn and no RFID is set for
        // it.
        if (label.labelWidth <= 0 || label.labelHeight <= 0) {
            return;
        }
        // The size is set before the canvas is fetched, so blocks draw on a canvas built for this
        // label.
        labelParamHelper.setLabelSize(label.labelWidth, label.labelHeight);
        Canvas canvas = labelParamHelper.getCanvas();
        if (label.blocks != null) {
            for (Block block : label.blocks) {
                if (block != null) {
                    // The helper's scales act as dots per mm. For example, a block at x=10 with a
                    // scale of 8 lands at dot 80.
                    block.draw(canvas, labelParamHelper.getHorizontalScale(), labelParamHelper.getVerticalScale());
                }
            }
        }
        // The RFID is set after drawing and passed on as it is, null included.
        labelParamHelper.setRfid(label.rfid, ixvodorPrinterOperateAPI.RFIDStorageLocation.epc,
                ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte);
    }

    /**
     * 一次打印任务的结果：只回调一次
     */
    private static final class JobResult {
        private final IPrintLabelCallback callback;
        /**
         * Guarded by the lock in finish.
         */
        private boolean done = false;

        JobResult(IPrintLabelCallback callback) {
            this.callback = callback;
        }

        /**
         * Marks the job done under the lock. It returns true only on the first call and only when
         * a callback exists. Any later call returns false, and so does a first call with a null
         * callback, which still marks the job done.
         */
        private synchronized boolean finish() {
            if (done) {
                return false;
            }
            done = true;
            return callback != null;
        }

        void success() {
            // The callback runs outside the lock, on whichever thread reported the result.
            if (finish()) {
                callback.OnPrintSuccessEvent();
            }
        }

        void error(WwCommon.PrintResult result) {
            if (finish()) {
                callback.OnPrintErrorEvent(result);
            }
        }
    }
}
