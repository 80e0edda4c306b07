/*
 * Runs one print job on a worker thread for a printer reached through the operate helper. The job
 * waits for a connection, for any connection check to finish and for the dot-array producer to
 * report pending labels, then sends a restore packet. For each list entry and each copy, it polls
 * status with the 0x10 shake-hand packet, handling pause and resume requests from either side. It
 * may then write RFID data with a 0x1A packet and streams the label image block by block with 0x1B
 * packets, resending while the parsed reply says resend. The responseType field carries the parsed
 * reply state between these steps, and each phase resets it to resend before it sends. Outcomes go
 * out as numeric callbacks on the helper, progress text goes into static fields of
 * ixvodorPrinterAsyncProgress, and after each entry the head of the producer's lists is removed
 * and its wait count is decreased.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds protocol packets and uses the response parsing inherited from
 * ixvodorPrinterParsingProtocol; the same helper instance is passed to the parent and kept here.
 */
class OperatePTPrinterRunnable extends ixvodorPrinterParsingProtocol implements Runnable {

    /**
     * Gives access to printer I/O, job settings (counts, darkness, cut and save type), the shared
     * dot-array producer, and the callback sink.
     */
    private ixvodorPrinterOperateHelper operateHelper;
    /**
     * Last parsed reply state, shared by every method here; it starts at resend so that the first
     * restore loop in run sends at least once.
     */
    private ResponseType responseType = ResponseType.resend;

    public OperatePTPrinterRunnable(ixvodorPrinterOperateHelper helper) {
        super(helper);
        this.operateHelper = helper;
    }

    //打印指令：心跳频率查询、任务管理；默认10秒超时
    private byte[] operateShakeHand(PrintTaskState printTaskState){
        // The packet has a fixed six-byte size, so the length field is the constant 0x0006,
        // written low byte first with a zero high byte.
        byte[] shakeHandCommand = new byte[6];
        // [0]数据包序号；默认0x66
        shakeHandCommand[0] = HEAD;
        // [1][2]数据总长度4~65535(0x0004~0xFFFF)
        shakeHandCommand[1] = 0x06;
        shakeHandCommand[2] = 0x00;
        // [3]指令类型；默认0x10
        shakeHandCommand[3] = 0x10;
        // [4]打印任务管理；0x00:心跳频率查询；0x01:暂停打印；0x02:恢复打印；0x03:取消打印(针对打印机)
        switch (printTaskState) {
            case pause:
                shakeHandCommand[4] = 0x01;
                break;
            case restore:
                shakeHandCommand[4] = 0x02;
                break;
            case cancel:
                shakeHandCommand[4] = 0x03;
                break;
            default:
                shakeHandCommand[4] = 0x00;
                break;
        }
        // [5]校验值
        shakeHandCommand[5] = operateHelper.getCheckNum(shakeHandCommand);
        // Waits up to 10000 for a reply and returns the raw bytes; callers pass them to
        // parsingResponseByteArray and act on its responseType.
        return operateHelper.sendMessage(shakeHandCommand,0,true,10000);
    }

    //打印指令：心跳频率查询
    private void operateShakeHandCommand(){

        //跳出线程
        if (responseType == ResponseType.exit)return;
        //无应答时重新查询打印机状态
        if (responseType == ResponseType.resnull) responseType = ResponseType.resend;

        //错误重发、任务暂停、错误暂停、设备确认
        int rs_number = 0;
        // The status loop keeps polling while the printer reports resend, pause, error or wait,
        // and it stops on success, exit, resnull, any other state, or when the program sets its
        // stop flag.
        while ((responseType == ResponseType.resend
                || responseType == ResponseType.pause
                || responseType == ResponseType.error
                || responseType == ResponseType.wait) && !operateHelper.isStopPrintThread()){
            //判断当前请求是否暂停打印机
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){
                // Runs once per pause request, because the auto-pause flag set next makes this
                // condition false on later passes.
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);

                //暂停打印机
                responseType = ResponseType.resend;
                // Resends the pause packet until the parsed reply is no longer resend; there is no
                // attempt limit in this loop.
                while (responseType == ResponseType.resend){
                    byte[] readData = operateShakeHand(PrintTaskState.pause);
                    ResponseResult rr = parsingResponseByteArray(readData);
                    responseType = rr.responseType;
                }
            }

            //判断当前请求是否恢复打印机
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){
                // Fires when the program has cleared its pause flag while auto-pause is still set,
                // and that includes the case where auto-pause was set by an error reply below.
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                //恢复打印机
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    byte[] readData = operateShakeHand(PrintTaskState.restore);
                    ResponseResult rr = parsingResponseByteArray(readData);
                    responseType = rr.responseType;
                }

                // Clearing the last error code means any error that comes back after resuming is
                // reported again, even when it is the same code.
                rs_number = 0;
            }

            //从打印机读取打印状态
            byte[] readData = operateShakeHand(PrintTaskState.search);
            ResponseResult rr = parsingResponseByteArray(readData);
            responseType = rr.responseType;
            //记录程序的暂停状态[当出现错误时，标记]
            if (responseType == ResponseType.error){
                // Marks auto-pause on error; if the program is not pausing, the next pass then
                // takes the resume branch above and sends a restore packet.
                operateHelper.setPrinterAutoPause(true);
            }

            if (responseType == ResponseType.pause){
                // Callback 34 is sent only when the pause came from the printer, meaning the
                // program did not request it and auto-pause was not already set.
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                //记录程序的暂停状态[当打印机的状态为暂停时，标记]
                operateHelper.setPrinterAutoPause(true);

            }

            //返回打印机状态为准[记录程序的暂停状态[当打印机的状态为非暂停时，标记]
            if (responseType == ResponseType.success){
                // Callback 36 is sent when the printer reports success while the program's pause
                // flag and auto-pause are both still set.
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);
                rs_number = 0;
            }

            //错误码变化时返回打印机状态
            if (rs_number != rr.reError){
                // Reports only changes of the error code: for example, the codes 5, 5, 0 give one
                // callback with 5, and then the progress text is reset when 0 arrives.
                rs_number = rr.reError;
                if (rs_number != 0){
                    operateHelper.callbackPrinterOperateInterface(rs_number);
                }else {
                    if (operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.showTitle
                                = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage
                                = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else {
                        ixvodorPrinterAsyncProgress.showTitle
                                = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage
                                = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark
                            = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    // Once the error is gone the progress fields are rebuilt, pausing or printing
                    // depending on the program's pause flag, so an earlier error text does not
                    // remain.
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }
        }
    }

    //打印指令：取消打印，'心跳频率查询'判断
    private void operateCancelCommand(){
        //如果当前没有请求取消打印操作，直接跳出
        if (!operateHelper.isStoppingPrintThread()) return;

        // A local state is used so that the shared responseType is left as it was; the cancel
        // packet is repeated until its reply is not resend.
        ResponseType cancelResponseType = ResponseType.resend;
        //取消打印操作
        while (cancelResponseType == ResponseType.resend){
            byte[] cancelResponse = operateShakeHand(PrintTaskState.cancel);
            ResponseResult cancelResult = parsingResponseByteArray(cancelResponse);
            cancelResponseType = cancelResult.responseType;
        }
    }

    //打印指令：更新RFID文本内容（数据包长度为[4~65535]）
    private byte[] operate1ACommand(ArrayList<byte[]> rfidList, ixvodorPrinterOperateAPI.RFIDStorageLocation stl){
        //更新文本内容
        ArrayList<byte[]> contentList = new ArrayList<>();
        // The starting 5 counts the head, two length bytes, the command byte and the checksum;
        // each entry adds 2 plus its data, so one 12-byte entry gives 5 + 14 = 19.
        int contentLength = 5;
        for (byte[] rData:rfidList) {
            // Each entry is laid out as location byte, length byte, then the data; the length byte
            // keeps only the low 8 bits of the data length.
            contentLength += 2+rData.length;
            byte[] contentData = new byte[2+rData.length];
            // [0]存储位置：0-保留区；1-EPC区；2-TID区；3-用户区
            switch (stl) {
                case reserved:
                    contentData[0] = 0x00;
                    break;
                case epc:
                    contentData[0] = 0x01;
                    break;
                case tid:
                    contentData[0] = 0x02;
                    break;
                case user:
                    contentData[0] = 0x03;
                    break;
                default:
                    contentData[0] = 0x01;
                    break;
            }
            // [1]RFID文本长度N
            contentData[1] = (byte) (rData.length & 0xFF);
            // [2~N+2]RFID文本内容
            int i = 2;
            for (byte d: rData) {
                contentData[i] = d;
                i++;
            }
            contentList.add(contentData);
        }
        // [0]数据包序号；默认0x66
        byte[] resultData = new byte[contentLength];
        resultData[0] = HEAD;
        // [1][2]数据总长度4~65535(0x0004~0xFFFF)
        byte[] size_byte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(contentLength));
        // Values up to 255 fill byte 1 and leave byte 2 at zero; larger values take the helper's
        // two bytes in reverse order, and operate1BCommand uses the same pattern.
        if (contentLength > 255) {
            resultData[1] = size_byte[1];
            resultData[2] = size_byte[0];
        } else {
            resultData[1] = size_byte[0];
            resultData[2] = 0x00;
        }
        // [3]指令标识；默认0x1A
        resultData[3] = 0x1A;
        // [4~N+4]RFID文本内容
        int i = 4;
        // Entries are copied one after another from index 4 up to just before the checksum slot.
        for (byte[] cData : contentList){
            for (byte d: cData){
                resultData[i] = d;
                i++;
            }
        }
        // [N+5]校验值
        resultData[contentLength-1] = operateHelper.getCheckNum(resultData);
        // Uses the shorter sendMessage form, without the wait flag and the explicit 10000 timeout
        // that the status and image packets pass.
        return operateHelper.sendMessage(resultData,0);
    }

    /**
     * Builds and sends one 0x1B image-block packet: a 17-byte header, the block data, and a
     * checksum byte. current is the number of blocks still to follow, height is the block height
     * and offset is the left margin.
     */
    private byte[] operate1BCommand
            (byte[] data, int current, int height, int offset){
        //打印内容
        byte[] printData = new byte[17+data.length+1];

        // [0]数据包序号；默认0x66
        printData[0] = HEAD;
        // [1][2]数据总长度4~65535(0x0004~0xFFFF)
        int len = printData.length;
        byte[] size_byte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(len));
        if (len > 255) {
            printData[1] = size_byte[1];
            printData[2] = size_byte[0];
        } else {
            printData[1] = size_byte[0];
            printData[2] = 0x00;
        }
        // [3]指令标识；默认0x1B
        printData[3] = 0x1B;
        // [4]打印浓度及标签间隙类型
        byte doneByte = 0x00;
        // Darkness sits in the low five bits; a value of zero or below sends 0x1F, and for example
        // darkness 10 gives 0x0A.
        int darkness = operateHelper.getDarkness();
        if (darkness > 0) {
            doneByte |= 0x1F & darkness;
        } else {
            doneByte |= 0x1F;
        }
        // The gap type comes from the label clearance type only when the DDF gap is negative
        // (translucent adds no bits, blackmark 0x40, ddf 0x20, any other type 0xE0); otherwise the
        // ddf bit 0x20 is forced on.
        if (operateHelper.getDdfGap() < 0) {
            switch (operateHelper.getLabelClearanceType()) {
                case translucent:
                    break;
                case blackmark:
                    doneByte |= 0x40;
                    break;
                case ddf:
                    doneByte |= 0x20;
                    break;
                default:
                    doneByte |= 0xE0;
                    break;
            }
        } else {
            doneByte |= 0x20;
        }
        printData[4] = doneByte;
        // [5]打印标签的控制参数
        doneByte = 0x00;
        // The cut type uses the low three bits, and a negative value sends 0x07.
        int cuttingType = operateHelper.getLabelCutType();
        if (cuttingType >= 0) {
            doneByte |= 0x07 & cuttingType;
        } else {
            doneByte |= 0x07;
        }
        // The save type value goes into bits 3–4; for example a value of 2 shifted by 3 gives
        // 0x10.
        doneByte |= 0x18 & (operateHelper.getLabelSaveType().getValue() << 3);
        printData[5] = doneByte;
        // [6][7]打印标签的总数量
        size_byte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        // The total is list count times copies; for example 3 entries × 100 copies = 300, which
        // exceeds 255 and so uses both bytes.
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255) {
            printData[6] = size_byte[1];
            printData[7] = size_byte[0];
        } else {
            printData[6] = size_byte[0];
            printData[7] = 0x00;
        }
        // [8][9]当前打印的标签号
        size_byte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        // This is the 1-based label number that run sets before each copy.
        if (operateHelper.getCurrPrintNum() > 255) {
            printData[8] = size_byte[1];
            printData[9] = size_byte[0];
        } else {
            printData[8] = size_byte[0];
            printData[9] = 0x00;
        }
        // [10]图片格式
        printData[10] = (byte)0x01;
        // [11][12]左边距
        size_byte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(offset));
        if (offset > 255) {
            printData[11] = size_byte[1];
            printData[12] = size_byte[0];
        } else {
            printData[11] = size_byte[0];
            printData[12] = 0x00;
        }
        // [13][14]图像高度
        size_byte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(height));
        if (height > 255) {
            printData[13] = size_byte[1];
            printData[14] = size_byte[0];
        } else {
            printData[13] = size_byte[0];
            printData[14] = 0x00;
        }
        // [15]剩余图像块数
        printData[15] = (byte)(0xFF & (current));
        // [16]保留
        printData[16] = (byte)0x00;
        // 图像数据
        int i = 17;
        // Image bytes start at index 17, right after the header, and end just before the checksum
        // slot.
        for (byte d:data ) {
            printData[i] = d;
            i++;
        }
        // 校验
        printData[printData.length-1] = operateHelper.getCheckNum(printData);
        //发送打印指令
        return operateHelper.sendMessage(printData,0,true,10000);
    }

    /**
     * Runs the whole job once. Every exit path ends in exactly one final callback (777, 23, 40,
     * -1, 14, 41, 0 or 2), except that the per-copy 999 callbacks may come before it.
     */
    @Override
    public void run() {
        // Any exception thrown during the job is caught below and reported as callback 2.
        try {
            //打印机如果没有连接，等待连接，连接异常，跳出操作
            {
                int checkCount = 0;
                // This waits about 10 x 100 ms for a connection; when the wait runs out, the job
                // ends with callback 23.
                while (!operateHelper.isConnected()){
                    // The program's stop flag is checked on every wait pass, so a cancel during
                    // any wait ends with callback 777.
                    if (operateHelper.isStopPrintThread()){
                        System.out.println("程序请求取消打印操作！");
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    if (checkCount >= 10){
                        System.out.println("打印机连接异常！");
                        operateHelper.callbackPrinterOperateInterface(23);
                        return;
                    }
                    checkCount++;
                    try {Thread.sleep(100);} catch (Exception ex){ex.printStackTrace();}
                }
            }
            //打印机正在检测连接状态，等待连接检测结束
            while (operateHelper.isCheckingConnection()){
                // Waits with no time limit while a connection check runs, polling every 10 ms.
                if (operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {Thread.sleep(10);} catch (Exception ex){ex.printStackTrace();}
            }
            //串口正在操作
            if (operateHelper.isSerialWorking()){
                // A busy serial port ends the job right away with callback 40, and no waiting is
                // done.
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(40);
                return;
            }
            //等待点阵生成线程提供待打印数据
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0){
                // Waits with no time limit until the producer reports at least one label to print,
                // and shows the waiting text meanwhile.
                if (operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                // The progress display is static and shared, so these assignments overwrite
                // whatever text another job wrote there.
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {Thread.sleep(5);} catch (Exception ex){ex.printStackTrace();}
            }

            // Before the first label, a restore packet is resent until the reply is no longer
            // resend; this relies on responseType still holding its initial resend.
            while (responseType == ResponseType.resend){
                if (operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                byte[] readData = operateShakeHand(PrintTaskState.restore);
                ResponseResult rr = parsingResponseByteArray(readData);
                responseType = rr.responseType;
            }

            // The progress button is refreshed only when it is not hidden, and it reflects the
            // current program pause flag.
            if (!operateHelper.isHiddenPrintButton()){
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }
            //开始打印
            for (int i=0;i< operateHelper.getPrintListCount();i++){
                // The copy count is read again on every pass, so the loop bound is taken from the
                // helper at each check.
                for (int k=1;k<= operateHelper.getPrintCounts();k++){

                    //发送打印指令：心跳频率查询，判断当前处于打印机状态，并处理打印机的暂停打印指令
                    operateShakeHandCommand();
                    // The status loop stops on exit or resnull, and both end the job with callback
                    // -1.
                    if (responseType == ResponseType.exit
                            || responseType == ResponseType.resnull) {
                        if (responseType == ResponseType.resnull) System.out.println("打印机无应答！");
                        else System.out.println("打印机请求取消打印操作！");
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    //如果请求取消打印，取消打印操作，并触发中断
                    if (operateHelper.isStopPrintThread()){
                        System.out.println("程序请求取消打印操作！");
                        // A cancel packet is sent only if at least one copy has been counted as
                        // printed.
                        if (operateHelper.getSendPrintNum() > 0){
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    //重置响应状态
                    responseType = ResponseType.resend;

                    //记录发送打印数量
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * i + k);
                    // For example, with 2 entries × 3 copies the last pass (i=1, k=3) sets the
                    // current number to 6, so 6 − 6 = 0 and the button is hidden, unless a pause
                    // is active.
                    if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts()
                            - operateHelper.getCurrPrintNum() <= 0
                            && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()){
                        //隐藏显示按钮
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }

                    //等待点阵生成线程传来点阵数据
                    while (
                            operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0
                            || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0
                    ){
                        //如果请求取消打印，取消打印操作，并触发中断
                        if (operateHelper.isStopPrintThread()){
                            // This wait has the same stop handling as the status loop, so a cancel
                            // here still sends the cancel packet after partial output.
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0){
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        //点阵生成线程是否正常运行
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()){
                            // If the producer stopped while no data is queued, the job aborts with
                            // callback -1 rather than waiting forever.
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0){
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }

                        ixvodorPrinterAsyncProgress.showTitle
                                = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage
                                = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";

                        try {Thread.sleep(5);} catch (Exception ex){ex.printStackTrace();}
                    }

                    //点阵生成线程提供的点阵内容为空
                    boolean isNotExistsPrintContent = operateHelper.isRFIDPrinter() ?
                            operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0
                                    && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size()
                                    == 0
                            : operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0;
                    // On RFID printers a copy counts as empty only if both the RFID list and the
                    // dot list are empty; empty content ends the job with callback 14.
                    if (isNotExistsPrintContent){
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0){
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }

                    // The current number was set above for this copy, so this line logs the label
                    // about to be sent.
                    System.out.println("======打印第"+operateHelper.getCurrPrintNum()+"张，开始======");

                    // The progress text is set before sending, showing pausing or printing
                    // according to the program's pause flag.
                    if (operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.showTitle
                                = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage
                                = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else {
                        ixvodorPrinterAsyncProgress.showTitle
                                = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage
                                = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark
                            = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    //更新当前RFID数据
                    String rfid = "";
                    // Reads the head RFID string without removing it, so every copy of entry i
                    // uses the same data; removal happens only after the copy loop.
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0){
                        rfid = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    if (!rfid.isEmpty()) {
                        ixvodorPrinterOperateAPI.RFIDStorageLocation stl
                                = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        // Defaults are used when the producer supplied no value: EPC location and
                        // single-byte storage.
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                            stl = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        ixvodorPrinterOperateAPI.RFIDStorageByteType sbt
                                = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                            sbt = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }

                        //判断RFID数据是否满足双字节存储
                        if (sbt == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            // Double-byte storage needs hex digits only; any other content aborts
                            // with callback 41.
                            boolean isExamine = rfid.matches("^[A-Fa-f0-9]+$");
                            if (!isExamine){
                                System.out.println("RFID内容（"+rfid+"），不符合双字节类型存储规则！");
                                if (operateHelper.getSendPrintNum() > 0){
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(41);
                                return;
                            }
                            // An odd number of hex digits gets a trailing 0; for example "ABC"
                            // becomes "ABC0", and the loop below turns it into the bytes 0xAB and
                            // 0xC0.
                            if (rfid.length() % 2 != 0){
                                //不足2的位进行补位
                                rfid += "0";
                            }
                        }

                        byte[] rfidBytes = null;
                        // Each pair of hex characters is combined into one byte, so the byte array
                        // is half the string's length.
                        if (sbt == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            rfidBytes = new byte[rfid.length() / 2];
                            for (int j = 0; j < rfid.length(); j=j+2) {
                                char hc = rfid.charAt(j);
                                char lc = rfid.charAt(j+1);
                                rfidBytes[j/2]
                                        = ixvodorPrinterByteHelper.HexStringUnite2Bytes(hc,lc);
                            }
                        }else {
                            // Single-byte storage converts the text through toHexString and keeps
                            // at most 256 hex characters, which is at most 128 bytes.
                            String hexRFID = ixvodorPrinterByteHelper.toHexString(rfid);
                            if (!hexRFID.isEmpty()){
                                if (hexRFID.length() > 256)
                                    hexRFID = hexRFID.substring(0,256);

                                rfidBytes = ixvodorPrinterByteHelper.HexString2Bytes(hexRFID);
                            }
                        }

                        // If the hex conversion gave an empty string, rfidBytes stays null and the
                        // RFID write is skipped, so only the image is printed.
                        if (rfidBytes != null){
                            // An odd byte count is padded with a trailing zero byte; for example 5
                            // bytes become 6.
                            if (rfidBytes.length % 2 != 0){
                                //不足2的位进行补位
                                byte[] rfidBytes2 = new byte[rfidBytes.length+1];
                                System.arraycopy(rfidBytes,0,rfidBytes2,0,rfidBytes.length);
                                rfidBytes2[rfidBytes2.length-1] = 0;
                                rfidBytes = rfidBytes2;
                            }

                            // Exactly one entry is written per copy, even though operate1ACommand
                            // accepts a list.
                            ArrayList<byte[]> rfidByteList = new ArrayList<>();
                            rfidByteList.add(rfidBytes);
                            //更新RFID内容
                            while (responseType == ResponseType.resend){
                                // The RFID packet is resent while the reply is resend, and the
                                // last parsed state is kept in the shared field.
                                responseType = parsingResponseByteArray(
                                        operate1ACommand(rfidByteList,stl)).responseType;
                            }

                            //响应为无数据，打印机出现错误，请求重打印；返回1A指令不执行1B指令
                            if (responseType == ResponseType.resnull
                                    || responseType == ResponseType.error
                                    || responseType == ResponseType.reprint){
                                // After a resnull, error or reprint reply, the image is not sent;
                                // k-- with continue retries the same copy, and the next status
                                // loop then handles the state.
                                k--;
                                continue;
                            }else {
                                //返回其他指令，重置打印机指令为1B指令
                                responseType = ResponseType.resend;
                            }
                        }
                    }

                    //打印点阵
                    ArrayList<ixvodorPrinterByteArrayHelper> dotByteArrayList
                            = operateHelper.getDotArrayThreadClass()
                            .getCurrDotByteArrayList().get(0);
                    //按分辨率打印打印内容
                    if (dotByteArrayList != null && dotByteArrayList.size() > 0){
                        // The scale is read from the static verticalScale of CreateTP60DotArray,
                        // so the offset depends on that shared value.
                        float mmXdpi = CreateTP60DotArray.verticalScale;
                        // Print directions 0 and 2 use element [1] of entry i's rectangle and
                        // other directions use element [0], scaled and rounded through MathFloat
                        // to give the left offset.
                        int xOffset = (operateHelper.getPrintDirect() == 0
                                || operateHelper.getPrintDirect() == 2) ?
                                ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass()
                                        .getLabelRectangleList().get(i)[1] * mmXdpi)
                                : ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass()
                                .getLabelRectangleList().get(i)[0] * mmXdpi);
                        // Set to 1 when the printer sends exit during a block; the copy still
                        // finishes and is counted, and the job is then cancelled below.
                        int hiddenDatum = 0;
                        for (int z=0;z<dotByteArrayList.size();z++){

                            ixvodorPrinterByteArrayHelper dotData = dotByteArrayList.get(z);

                            // Remaining blocks after this one; for example 3 blocks send 2, 1, 0.
                            int lastDatum = dotByteArrayList.size()-z-1;
                            //打印内容
                            while (responseType == ResponseType.resend){
                                // Each block is resent while the reply is resend, using this
                                // block's own height and the shared offset.
                                responseType = parsingResponseByteArray(
                                        operate1BCommand(dotData.getByteArray(), lastDatum, dotData.getHeight(), xOffset)).responseType;
                            }
                            // While the printer reports wait, status queries are repeated; a
                            // resend reply to a query is turned back into wait, so only a final
                            // state ends the loop.
                            while (responseType == ResponseType.wait){
                                //注意：此状态是特殊状态，一定要等到响应不为【任务处理中】，才返回响应
                                byte[] readData = operateShakeHand(PrintTaskState.search);
                                ResponseResult rr = parsingResponseByteArray(readData);
                                responseType = rr.responseType;

                                //查询返回重发时继续等待
                                if (responseType == ResponseType.resend){
                                    responseType = ResponseType.wait;
                                }
                            }

                            //取消本次发送任务
                            if (responseType == ResponseType.exit){
                                // An exit reply does not stop the block loop; it falls into the
                                // else branch and the remaining blocks are still sent.
                                hiddenDatum = 1;
                            }

                            //响应为无数据，打印机出现错误，请求重打印
                            if (responseType == ResponseType.resnull
                                    || responseType == ResponseType.error
                                    || responseType == ResponseType.reprint){
                                // A failed block restarts the whole copy from its first block,
                                // because k-- with break and the continue below lead to the same k
                                // on the next pass.
                                k--;
                                break;
                            }else {
                                //返回其他指令，重置打印机指令为1B指令
                                responseType = ResponseType.resend;
                            }
                        }

                        //响应为无数据，打印机出现错误，打印机请求重打印
                        if (responseType == ResponseType.resnull
                                || responseType == ResponseType.error
                                || responseType == ResponseType.reprint){
                            // Skips counting and the 999 callback for the failed copy;
                            // responseType keeps the failure for the next status loop.
                            continue;
                        }

                        //记录实际打印数量
                        operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * i + k);
                        System.out.println("======打印第"+ operateHelper.getSendPrintNum() +"张，结束======");
                        //返回打印总量给接口
                        operateHelper.callbackPrinterOperateInterface(999);

                        //检查打印数量是否完成
                        if (hiddenDatum != 0 && operateHelper.getSendPrintNum()
                                < operateHelper.getPrintListCount() * operateHelper.getPrintCounts()){
                            //打印机请求取消操作，结束线程，并触发中断
                            System.out.println("打印机请求取消打印操作！");
                            // The cancel packet is sent here even when the sent count is zero,
                            // unlike the program-side cancels.
                            operateCancelCommand();
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                    }
                }
                //打印点阵数据清空
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0)
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                //打印RFID数据清空
                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0)
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                // After all copies of an entry, the head of every producer list is dropped so that
                // index 0 refers to the next entry, and the wait count is then decreased by one.
                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0)
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0)
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                //更新剩余循环次数
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(
                        operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1
                );
            }

            //完成本次打印操作
            operateHelper.callbackPrinterOperateInterface(0);
            // Callback 0 is sent only after every entry and copy has run through the loop.
            System.out.println("打印操作完成！");
        }catch (Exception ex){
            // The exception message is logged and callback 2 is sent; any cancel packet is not
            // sent from this path.
            System.out.println("发送打印操作指令异常，原因："+ex.getMessage());
            //发送信息异常错误，并取消本次操作
            operateHelper.callbackPrinterOperateInterface(2);
        }
    }

    /**
     * 打印任务状态
     */
    private enum PrintTaskState {
        /**
         * search is the value for a plain status or heartbeat query, encoded through the default
         * branch of operateShakeHand.
         */
        search,
        pause,
        restore,
        cancel
    }
}
