/*
 * start() runs one background thread that, for each label index, builds a parameter helper at the
 * generator's scale, lets the label callback draw into it, turns the bitmap into dot rows and
 * appends one entry to each of five lists. When the loop ends, whether all labels are done, stop()
 * was called, a label had no content or an exception was thrown, it records failure, publishes the
 * produced count, clears the running flag and then calls the failure runnable.
 */
package com.ixvodor.wewinprinter_api;

import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterCreateDotArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 点阵生成线程：逐张取得标签参数（IPrinterSetLabelParamInterface），生成点阵并放入队列，供打印线程取用。
 * 各队列每张标签一项；全部生成后才公布待打印数（printWaitCount），
 * 这样打印线程对该计数的“读-减-写”不会与本线程的增加交错。
 */
public class ixvodorPrinterDotArrayThread {
    /**
     * Synchronized lists, because the generator thread appends while the print side reads from
     * another thread.
     */
    private final List<ArrayList<ixvodorPrinterByteArrayHelper>> currDotByteArrayList = Collections.synchronizedList(new ArrayList<ArrayList<ixvodorPrinterByteArrayHelper>>());
    private final List<String> rfidStringList = Collections.synchronizedList(new ArrayList<String>());
    private final List<ixvodorPrinterOperateAPI.RFIDStorageByteType> rfidStorageByteTypeList = Collections.synchronizedList(new ArrayList<ixvodorPrinterOperateAPI.RFIDStorageByteType>());
    private final List<ixvodorPrinterOperateAPI.RFIDStorageLocation> rfidStorageLocationList = Collections.synchronizedList(new ArrayList<ixvodorPrinterOperateAPI.RFIDStorageLocation>());
    private final List<int[]> labelRectangleList = Collections.synchronizedList(new ArrayList<int[]>());
    private volatile int printWaitCount = 0;
    private volatile boolean dotArrayThreadRunning = false;
    /**
     * Checked before each label, so stop() takes effect between labels, not in the middle of one.
     */
    private volatile boolean stopped = false;
    private volatile boolean failed = false;

    public List<ArrayList<ixvodorPrinterByteArrayHelper>> getCurrDotByteArrayList() {
        return currDotByteArrayList;
    }

    public List<String> getRfidStringList() {
        return rfidStringList;
    }

    public List<ixvodorPrinterOperateAPI.RFIDStorageByteType> getRfidStorageByteTypeList() {
        return rfidStorageByteTypeList;
    }

    public List<ixvodorPrinterOperateAPI.RFIDStorageLocation> getRfidStorageLocationList() {
        return rfidStorageLocationList;
    }

    /**
     * 每张标签的宽、高（毫米，取整），按标签序号取，不删除
     */
    public List<int[]> getLabelRectangleList() {
        return labelRectangleList;
    }

    public int getPrintWaitCount() {
        return printWaitCount;
    }

    public void setPrintWaitCount(int printWaitCount) {
        this.printWaitCount = printWaitCount;
    }

    public boolean isDotArrayThreadRunning() {
        return dotArrayThreadRunning;
    }

    /**
     * 生成失败（异常或无内容）
     */
    public boolean isFailed() {
        return failed;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * 启动生成线程
     *
     * @param labelCount    标签张数
     * @param printDirect   打印方向
     * @param createDotArray 机型点阵生成类
     * @param labelParamInterface 标签参数回调
     * @param rfidPrinter   打印机有RFID功能时才放入RFID内容
     * @param failedRunnable 生成失败时调用（打印线程在等待数据，须由它结束任务）
     */
    public void start(final int labelCount, final int printDirect, final ixvodorPrinterCreateDotArray createDotArray,
                      final ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface labelParamInterface, final boolean rfidPrinter, final Runnable failedRunnable) {
        dotArrayThreadRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int produced = 0;
                try {
                    // With labelCount 0 the loop never runs, and the result is 0 produced and not
                    // failed.
                    for (int index = 0; index < labelCount && !stopped; index++) {
                        // A fresh helper per label, so one label's size, bitmap and RFID settings
                        // never carry over to the next.
                        ixvodorPrinterLabelParamHelper paramHelper = new ixvodorPrinterLabelParamHelper(createDotArray.getHorizontalScale(), createDotArray.getVerticalScale());
                        if (labelParamInterface != null) {
                            labelParamInterface.SetLabelParamThread(paramHelper, index);
                        }
                        // A callback that never calls setLabelSize, or no callback at all, leaves
                        // the bitmap null and ends generation here.
                        if (paramHelper.getBitmap() == null) {
                            System.out.println("第" + (index + 1) + "张标签无内容！");
                            break;
                        }
                        ArrayList<ixvodorPrinterByteArrayHelper> dots = createDotArray.createDotArray(paramHelper.getBitmap(), printDirect);
                        // Label size in millimetres, rounded; for example 49.6 × 30.2 is stored as
                        // {50, 30}.
                        labelRectangleList.add(new int[]{Math.round(paramHelper.getLabelWidth()), Math.round(paramHelper.getLabelHeight())});
                        // An empty string is stored for printers without RFID, so every list keeps
                        // one entry per label at the same index.
                        rfidStringList.add(rfidPrinter ? paramHelper.getRfidString() : "");
                        rfidStorageLocationList.add(paramHelper.getRfidStorageLocation());
                        rfidStorageByteTypeList.add(paramHelper.getRfidStorageByteType());
                        // Dot rows are appended last, so a reader who sees the dot list at size
                        // i+1 also finds entry i in the other four lists.
                        currDotByteArrayList.add(dots);
                        // The bitmap is recycled once its dot rows exist, which frees its memory
                        // before the next label is drawn.
                        paramHelper.getBitmap().recycle();
                        produced++;
                    }
                } catch (Exception e) {
                    System.out.println("生成点阵异常，原因：" + e.getMessage());
                }
                // Failed when fewer labels were made than asked and the run was not stopped. For
                // example, 5 labels with the third empty gives produced 2 and failed true; a
                // stopped run is never failed.
                failed = produced < labelCount && !stopped;
                printWaitCount = produced;
                // Cleared after printWaitCount is written, so a thread that sees running false
                // also sees the final count.
                dotArrayThreadRunning = false;
                if (failed && failedRunnable != null) {
                    // Runs on the generator thread, after the state above is final.
                    failedRunnable.run();
                }
            }
        }).start();
    }
}
