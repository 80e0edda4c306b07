/*
 * Runs one print job on its own thread. It waits for a connection, for other operations to finish
 * and for the dot-array thread to queue data, then handles each label and each copy in turn: it
 * polls printer status, writes any RFID payload and streams the label's dot chunks as framed
 * packets. Every packet is resent while the parsed reply is resend. The single responseType field
 * carries the last reply between run, operateShakeHandCommand and the send loops, so each send
 * loop relies on it being reset to resend beforehand. Label data, RFID strings and their settings
 * are read from the head of lists held by the dot-array thread object, removed once all copies of
 * a label are done, and every exit from run reports a numeric code through
 * callbackPrinterOperateInterface.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * run() carries out a whole job in one call, and the inherited parsingResponseByteArray and HEAD
 * supply reply parsing and the packet start byte for every command built here.
 */
class OperateCP50PrinterRunnable extends ixvodorPrinterParsingProtocol implements Runnable {
    /**
     * 打印机操作辅助类
     */
    private ixvodorPrinterOperateHelper operateHelper = null;
    /**
     * 打印机返回指令类型
     */
    private ixvodorPrinterParsingProtocol.ResponseType responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;

    /**
     * The same helper goes to the superclass and is kept here; every packet sent, every flag read
     * and every callback goes through it.
     */
    public OperateCP50PrinterRunnable(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    /**
     * 打印任务状态
     */
    private enum PrintTaskState {
        /**
         * 查询打印状态
         */
        search,

        /**
         * 暂停打印
         */
        pause,

        /**
         * 恢复打印
         */
        restore,

        /**
         * 取消打印
         */
        cancel
    }

    @Override
    public void run() {
        // Any exception raised during the job falls through to the catch at the end, which reports
        // code 2 rather than letting the thread die silently.
        try {
            int tryCount = 0;
            // Waits up to 10 checks, 100 ms apart, about one second, for the connection; without
            // one the job ends with callback 23.
            while(!this.operateHelper.isConnected()){
                // A stop request is checked on each pass of every wait loop, so a job cancelled
                // before printing starts ends with 777 and sends nothing to the printer.
                if(this.operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                if(tryCount >= 10){
                    System.out.println("打印机连接异常！");
                    this.operateHelper.callbackPrinterOperateInterface(23);
                    return;
                }
                tryCount++;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //判断是否存在非打印操作未执行结束
            while (this.operateHelper.isCheckingConnection()) {
                if(this.operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                try {
                    // This wait has no limit: only the end of the connection check or a stop
                    // request lets the thread leave it.
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //判断打印机串口是否处于空闲状态
            if(this.operateHelper.isSerialWorking()){
                // Unlike the waits above, a busy serial port is not waited on: the job ends at
                // once with code 40.
                System.out.println("打印机串口被占用！");
                this.operateHelper.callbackPrinterOperateInterface(40);
                return;
            }

            //等待点阵生成线程执行结束
            while (true) {
                //判断等待队列是否存在待打印任务
                if (this.operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                    // The job continues only once the wait count is positive, a value the
                    // dot-array thread must supply. Until then the progress text shows the waiting
                    // title and message and the loop polls every 5 ms.
                    if(this.operateHelper.isStopPrintThread()){
                        System.out.println("程序请求取消打印操作！");
                        this.operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    //更新UI界面刷新数据
                    ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                    ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                    ixvodorPrinterAsyncProgress.showRemark = "";
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                break;
            }

            //切断可能存在的暂停打印的操作中断指令，保证打印正常进行
            while(responseType == ixvodorPrinterParsingProtocol.ResponseType.resend){
                if(this.operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                // Sends a restore handshake until the reply is no longer resend, which clears any
                // pause left on the printer. Because responseType starts at resend, the handshake
                // is sent at least once.
                byte[] receive = operateShakeHand(PrintTaskState.restore);
                ResponseResult result = this.parsingResponseByteArray(receive);

                // The final reply stays in responseType and is the state operateShakeHandCommand
                // sees on the first copy.
                responseType = result.responseType;
            }

            // The pause or print button is refreshed to match the current pause flag unless the
            // helper hides the buttons.
            if(!this.operateHelper.isHiddenPrintButton()) {
                //打印或暂停按钮刷新UI
                ixvodorPrinterAsyncProgress.refreshProgressButton(this.operateHelper.isPausePrintThread());
            }
            //循环输出值
            for (int i = 0; i < this.operateHelper.getPrintListCount(); i++) {
                // i walks labels and j walks copies starting at 1. Since j is decremented to retry
                // a copy, the inner loop can run more passes than getPrintCounts.
                for (int j = 1; j <= this.operateHelper.getPrintCounts(); j++) {
                    //查询打印指令
                    operateShakeHandCommand();
                    //判断是否需要进入等待下一时刻
                    if(responseType == ixvodorPrinterParsingProtocol.ResponseType.exit || responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull){
                        if(responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        }else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        //更新打印线程为取消状态
                        this.operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    if (this.operateHelper.isStopPrintThread()) {
                        //向打印机发送取消指令
                        System.out.println("程序请求取消打印操作！");
                        // The cancel handshake is sent only when getSendPrintNum is above zero,
                        // that is, after at least one copy was counted as finished.
                        if(this.operateHelper.getSendPrintNum() > 0){
                            operateCancelCommand();
                        }
                        //更新打印线程为取消状态
                        this.operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    //重置主动暂停操作的上一执行状态
                    responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;

                    //当前打印指令数+当前打印张数
                    this.operateHelper.setCurrPrintNum(this.operateHelper.getPrintCounts() * i + j);
                    //判断当前是否即将结束打印，以方便重新紧急打印的处理
                    if (this.operateHelper.getPrintListCount() * this.operateHelper.getPrintCounts() - this.operateHelper.getCurrPrintNum() <= 0 && !this.operateHelper.isPrinterAutoPause() && !this.operateHelper.isPausePrintThread()) {
                        //关闭两处打印按钮
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }
                    //判断打印数据是否已生成
                    while (this.operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        // Waits until the wait count is positive and the head label's dot data
                        // exist. A stop request ends the job with 777 (cancelling if a copy was
                        // sent), and a stopped dot-array thread ends it with -1.
                        if (this.operateHelper.isStopPrintThread()) {
                            //向打印机发送取消指令
                            System.out.println("程序请求取消打印操作！");
                            if(this.operateHelper.getSendPrintNum() > 0){
                                operateCancelCommand();
                            }
                            //更新打印线程为取消状态
                            this.operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        // Once the generator has stopped, no new data can arrive, so the loop
                        // exits here instead of polling forever.
                        if (!this.operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            //向打印机发送取消指令
                            if(this.operateHelper.getSendPrintNum() > 0){
                                operateCancelCommand();
                            }
                            //更新打印线程为取消状态
                            this.operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }

                        //更新UI界面刷新数据
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";

                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // For an RFID printer, a label counts as printable with either an RFID string
                    // or dot data, while other printers need dot data. Without them the job ends
                    // with code 14.
                    boolean printListExist = this.operateHelper.isRFIDPrinter() ? (this.operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0 || this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0) : this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                    //判断是否存在需打印数据
                    if (!printListExist) {
                        System.out.println("无打印内容！");
                        if(this.operateHelper.getSendPrintNum() > 0){
                            operateCancelCommand();
                        }
                        this.operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }


                    // currPrintNum was set as printCounts * i + j. With 3 copies per label, label
                    // i=1 copy j=2 is number 5, and for 2 labels the last copy is 6, at which
                    // point the print buttons were hidden unless pausing.
                    System.out.println("======打印第" + this.operateHelper.getCurrPrintNum() + "张，开始======");

                    //更新UI界面刷新数据
                    if (this.operateHelper.isPausePrintThread()) {
                        // The progress title and message follow the application pause flag, and
                        // the remark shows the total count message.
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";


                    String rfidContentHex = "";
                    // Only the head RFID string is used. It stays at index 0 for every copy of
                    // this label and is removed with the label's other data. An empty string means
                    // no RFID write for this copy.
                    if (this.operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                        rfidContentHex = this.operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    if (!rfidContentHex.isEmpty()) {
                        // Storage location and byte type default to epc and single_byte when their
                        // lists are empty, and otherwise also come from index 0.
                        ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            rfidStorageLocation = this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            rfidStorageByteType = this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }

                        // Double-byte content must be hex digits only, and an odd length gets a
                        // trailing "0", so "ABC" becomes "ABC0". Any other content ends the job
                        // with code 41, cancelling first if a copy was already sent.
                        if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            if (rfidContentHex.matches("^[A-Fa-f0-9]+$")) {
                                if (rfidContentHex.length() % 2 != 0) {
                                    rfidContentHex += "0";
                                }
                            } else {
                                System.out.println("RFID内容（" + rfidContentHex + "），不符合双字节类型存储规则！");
                                if (this.operateHelper.getSendPrintNum() > 0) {
                                    operateCancelCommand();
                                }
                                this.operateHelper.callbackPrinterOperateInterface(41);
                                return;
                            }
                        }

                        byte[] rfidContentByteArray = null;
                        // Each pair of hex characters is joined into one byte, so "ABC0" yields a
                        // 2-byte array.
                        if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            rfidContentByteArray = new byte[rfidContentHex.length() / 2];
                            for (int j1 = 0; j1 < rfidContentHex.length(); j1 = j1 + 2) {
                                char data1 = rfidContentHex.charAt(j1);
                                char data2 = rfidContentHex.charAt(j1 + 1);
                                rfidContentByteArray[j1 / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(data1, data2);
                            }
                        } else {
                            // Single-byte content is first turned into a hex string by the helper
                            // and cut to at most 256 characters before conversion. If that string
                            // is empty, the array stays null and no RFID packet is sent.
                            String tempHex = ixvodorPrinterByteHelper.toHexString(rfidContentHex);
                            if (!tempHex.isEmpty()) {
                                if (tempHex.length() > 256) {
                                    tempHex = tempHex.substring(0, 256);
                                }
                                rfidContentByteArray = ixvodorPrinterByteHelper.HexString2Bytes(tempHex);
                            }
                        }

                        if (rfidContentByteArray != null) {
                            // The payload is padded with one 0x00 byte to an even length before
                            // framing, so 3 bytes become 4.
                            if (rfidContentByteArray.length % 2 != 0) {
                                byte[] rfidByteArray = new byte[rfidContentByteArray.length + 1];
                                System.arraycopy(rfidContentByteArray, 0, rfidByteArray, 0, rfidContentByteArray.length);
                                rfidByteArray[rfidByteArray.length - 1] = 0x00;

                                rfidContentByteArray = rfidByteArray;
                            }

                            // operate1ACommand accepts a list of payloads; here it always holds
                            // exactly one.
                            ArrayList<byte[]> rfidContents = new ArrayList<>();
                            rfidContents.add(rfidContentByteArray);

                            // Resend repeats the same RFID packet until the parsed reply is
                            // something else.
                            while (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                byte[] rfidByteList = operate1ACommand(rfidContents, rfidStorageLocation);
                                ResponseResult responseResult = this.parsingResponseByteArray(rfidByteList);
                                responseType = responseResult.responseType;
                            }
                            //判断RFID指令是否发送失败，重新发送或终止后续操作
                            if (responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull || responseType == ixvodorPrinterParsingProtocol.ResponseType.error || responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                                // A missing reply, error or reprint retries the same copy. j--
                                // undoes the loop increment and continue skips the dots, so the
                                // next pass polls status and rewrites the RFID.
                                // operateShakeHandCommand turns a resnull back into resend, so
                                // only a second unanswered query aborts the job.
                                j--;
                                continue;
                            }

                            // The reset lets the dot loop below send its first packet.
                            responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                        }
                    }


                    // The head label's dot chunks are used. If this list is null or empty, the
                    // copy is neither sent nor counted and the loop moves to the next j without
                    // retrying.
                    ArrayList<ixvodorPrinterByteArrayHelper> bufferDotArray = this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if (bufferDotArray != null && bufferDotArray.size() > 0) {
                        // openLabel stays true only when every chunk went through, and it decides
                        // whether the copy is counted as sent.
                        boolean openLabel = true;

                        // The horizontal offset comes from this label's rectangle: its second
                        // element for print directions 0 and 2, its first otherwise. That value is
                        // scaled by CreateCP50DotArray.verticalScale and passed through MathFloat.
                        // The rectangle list is indexed by i, not by the queue head.
                        float verticalScale = CreateCP50DotArray.verticalScale;
                        int horizontalOffset;
                        if (this.operateHelper.getPrintDirect() == 0 || this.operateHelper.getPrintDirect() == 2) {
                            horizontalOffset = ixvodorPrinterManager.getInstance().MathFloat(this.operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1] * verticalScale);
                        } else {
                            horizontalOffset = ixvodorPrinterManager.getInstance().MathFloat(this.operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0] * verticalScale);
                        }

                        //循环发送指令
                        boolean exit = false;
                        for (int k = 0; k < bufferDotArray.size(); k++) {
                            ixvodorPrinterByteArrayHelper data = bufferDotArray.get(k);
                            // size counts the chunks after this one, so 3 chunks send 2, 1 and 0,
                            // and the printer sees 0 on the last chunk.
                            int size = bufferDotArray.size() - k - 1;

                            // Each chunk packet is resent until the reply is no longer resend.
                            while (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                byte[] lineDotList = operate1BCommand(data.getByteArray(), size, data.getHeight(), horizontalOffset);
                                ResponseResult responseResult = this.parsingResponseByteArray(lineDotList);

                                responseType = responseResult.responseType;
                            }

                            // While the printer answers wait, status is polled with search
                            // handshakes. A resend reply is kept as wait so that polling continues
                            // until some other state arrives.
                            while (responseType == ixvodorPrinterParsingProtocol.ResponseType.wait) {
                                byte[] receive = operateShakeHand(PrintTaskState.search);
                                ResponseResult responseResult = this.parsingResponseByteArray(receive);
                                responseType = responseResult.responseType;
                                if (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                    responseType = ixvodorPrinterParsingProtocol.ResponseType.wait;
                                }
                            }

                            // An exit reply is only remembered. The remaining chunks are still
                            // sent, and the job stops after the copy is counted.
                            if(responseType == ixvodorPrinterParsingProtocol.ResponseType.exit){
                                exit = true;
                            }

                            //判断是否需要进入等待下一时刻
                            if(responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull || responseType == ixvodorPrinterParsingProtocol.ResponseType.error || responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint){
                                // A missing reply, error or reprint abandons this copy mid-stream.
                                // j-- makes the next pass start the same copy again from its
                                // status poll, and openLabel=false keeps it uncounted.
                                j--;
                                openLabel = false;
                                break;
                            }

                            // The reset is needed or the resend loop would not send the next
                            // chunk.
                            responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                        }

                        if(openLabel){
                            //发送打印完成数量
                            this.operateHelper.setSendPrintNum(this.operateHelper.getPrintCounts() * i + j);
                            System.out.println("======打印第" + this.operateHelper.getSendPrintNum() + "张，结束======");
                            this.operateHelper.callbackPrinterOperateInterface(999);

                            // A printer exit before the last copy triggers a cancel and ends the
                            // job with -1. On the last copy the exit is ignored and the job
                            // finishes normally.
                            if (exit && (this.operateHelper.getSendPrintNum() < this.operateHelper.getPrintListCount() * this.operateHelper.getPrintCounts())) {
                                System.out.println("打印机请求取消打印操作！");

                                // operateCancelCommand sends only while the helper reports a stop
                                // in progress; otherwise it returns without sending.
                                operateCancelCommand();

                                //更新打印线程为取消状态
                                this.operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                        }
                    }
                }

                //清空存储数据
                if (this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    // After all copies of label i, the head of each of the four lists is dropped
                    // and the wait count is lowered by one. This brings the next label to index 0
                    // and keeps the count in step with the lists the dot-array thread fills.
                    this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if (this.operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    this.operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if (this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                    this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if (this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                    this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                this.operateHelper.getDotArrayThreadClass().setPrintWaitCount(this.operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            //更新打印线程为完成状态
            this.operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            // Every exception from the steps above ends up here, and the job reports code 2.
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            //更新打印线程为错误状态
            this.operateHelper.callbackPrinterOperateInterface(2);
        }
    }

    /**
     * 发送握手指令
     *
     * @param state 打印任务状态
     * @return 打印机返回内容
     */
    private byte[] operateShakeHand(PrintTaskState state) {
        // A handshake is 6 bytes: HEAD, the length as 0x06 then 0x00, command 0x10, a state code
        // (search 0, pause 1, restore 2, cancel 3) and a checksum from getCheckNum. The raw reply
        // is returned for parsing.
        byte[] bytes = new byte[6];
        bytes[0] = HEAD;//启动标志
        bytes[1] = 0x06;
        bytes[2] = 0x00;//包长
        bytes[3] = 0x10;
        switch (state) {
            case pause:
                bytes[4] = 0x01;
                break;
            case restore:
                bytes[4] = 0x02;
                break;
            case cancel:
                bytes[4] = 0x03;
                break;
            default:
                bytes[4] = 0x00;
                break;
        }
        //校验码
        bytes[5] = this.operateHelper.getCheckNum(bytes);

        return this.operateHelper.sendMessage(bytes, 0, true, 10000);
    }

    /**
     * 主动查询指令(例如打印进程、等待进程、终止进程)
     */
    private void operateShakeHandCommand() {
        // Exit is sticky: once the printer has asked to stop, no query is sent and the caller sees
        // exit.
        if (responseType == ixvodorPrinterParsingProtocol.ResponseType.exit) {
            return;
        }

        //如果是等待无数据状态，则需要判断当前打印机的工作状态是否正常。
        if (responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
            // A resnull from the previous packet is turned into resend, so the printer gets one
            // fresh status query before the caller treats silence as fatal.
            responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
        }

        // reError keeps the last error code already reported, so each distinct code is reported
        // once rather than on every poll.
        int reError = 0;
        while (true) {
            // Polling continues while the state is resend, pause, error or wait. Success, exit,
            // resnull, reprint or any other state ends it, and a stop request breaks out, leaving
            // the state for the caller's own stop check.
            if (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend
                    || responseType == ixvodorPrinterParsingProtocol.ResponseType.pause
                    || responseType == ixvodorPrinterParsingProtocol.ResponseType.error
                    || responseType == ixvodorPrinterParsingProtocol.ResponseType.wait) {
                if (this.operateHelper.isStopPrintThread()) {
                    break;
                }

                //判断当前需要暂停，还是需要恢复
                if(this.operateHelper.isPausePrintThread() && !this.operateHelper.isPrinterAutoPause()){
                    System.out.println("程序请求暂停打印操作！");
                    this.operateHelper.setPrinterAutoPause(true);
                    responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                    while(responseType == ixvodorPrinterParsingProtocol.ResponseType.resend){
                        byte[] receive = operateShakeHand(PrintTaskState.pause);
                        ResponseResult result = this.parsingResponseByteArray(receive);

                        responseType = result.responseType;
                    }
                }
                if(!this.operateHelper.isPausePrintThread() && this.operateHelper.isPrinterAutoPause()){
                    System.out.println("程序请求恢复打印操作！");
                    this.operateHelper.setPrinterAutoPause(false);
                    responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                    while(responseType == ixvodorPrinterParsingProtocol.ResponseType.resend){
                        byte[] receive = operateShakeHand(PrintTaskState.restore);
                        ResponseResult result = this.parsingResponseByteArray(receive);

                        responseType = result.responseType;
                    }
                    reError = 0;
                }

                // Every pass sends a search handshake, and its parsed state and error code drive
                // the rest of the pass.
                byte[] receive = operateShakeHand(PrintTaskState.search);
                ResponseResult result = this.parsingResponseByteArray(receive);

                //获取打印机的状态值
                responseType = result.responseType;

                // An error sets the pause flag. If the application is not paused, the next pass
                // therefore sends a restore handshake before querying again.
                if (responseType == ixvodorPrinterParsingProtocol.ResponseType.error) {
                    this.operateHelper.setPrinterAutoPause(true);
                }

                // A printer-side pause reports 34 only when neither the application nor an earlier
                // printer pause was in effect, so it is reported once, and the flag is then set.
                if (responseType == ixvodorPrinterParsingProtocol.ResponseType.pause) {
                    if(!this.operateHelper.isPausePrintThread() && !this.operateHelper.isPrinterAutoPause()){
                        System.out.println("打印机请求暂停打印操作！");
                        this.operateHelper.callbackPrinterOperateInterface(34);
                    }
                    this.operateHelper.setPrinterAutoPause(true);
                }
                //识别到正常状态
                if (responseType == ixvodorPrinterParsingProtocol.ResponseType.success) {
                    // A success reply while both pause flags are set reports 36. The flag is then
                    // cleared, and since success ends the loop, the caller proceeds.
                    if(this.operateHelper.isPausePrintThread() && this.operateHelper.isPrinterAutoPause()){
                        System.out.println("打印机请求恢复打印操作！");
                        this.operateHelper.callbackPrinterOperateInterface(36);
                    }
                    this.operateHelper.setPrinterAutoPause(false);
                    reError = 0;
                }

                // The same error code as last time skips reporting. A change, including back to 0,
                // either reports the new code or refreshes the progress text.
                if(reError == result.reError){
                    continue;
                }
                //更新错误码和上一执行标志值
                reError = result.reError;
                if (reError != 0) {
                    //更新打印错误信息
                    this.operateHelper.callbackPrinterOperateInterface(reError);
                } else {
                    //更新UI界面刷新数据
                    if (this.operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            } else {
                break;
            }
        }
    }

    /**
     * 取消打印操作指令
     */
    private void operateCancelCommand() {
        // Nothing is sent unless a stop is in progress. The local response variable leaves the
        // shared responseType untouched.
        if (!this.operateHelper.isStoppingPrintThread()) {
            return;
        }

        //使用独立的返回状态，保证取消指令至少发送一次
        ixvodorPrinterParsingProtocol.ResponseType cancelResponseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
        while (cancelResponseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
            byte[] receive = operateShakeHand(PrintTaskState.cancel);
            ResponseResult result = this.parsingResponseByteArray(receive);

            cancelResponseType = result.responseType;
        }
    }

    /**
     * 设置RFID操作指令
     *
     * @param data        数据内容
     * @param rfidStorage 数据存储位置
     * @return 指令内容
     */
    private byte[] operate1ACommand(ArrayList<byte[]> data, ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorage) {
        // The packet is HEAD, two length bytes, 0x1A, then for each payload a location byte, a
        // length byte and the payload bytes, and finally a checksum. Hence size = 5 + sum of (2 +
        // length): one 4-byte payload gives 11.
        ArrayList<byte[]> entries = new ArrayList<>();

        int size = 5;
        for (byte[] bytes : data) {
            size += 2;
            size += bytes.length;

            byte[] entry = new byte[2 + bytes.length];
            // Storage location maps to reserved 0, epc 1, tid 2, and 3 for any other value.
            entry[0] = (byte) (rfidStorage == ixvodorPrinterOperateAPI.RFIDStorageLocation.reserved ? 0 : (rfidStorage == ixvodorPrinterOperateAPI.RFIDStorageLocation.epc ? 1 : (rfidStorage == ixvodorPrinterOperateAPI.RFIDStorageLocation.tid ? 2 : 3)));
            // Only the low 8 bits of the payload length are stored in this byte.
            entry[1] = (byte) (bytes.length & 0xFF);
            int index = 2;
            for (byte aByte : bytes) {
                entry[index] = aByte;
                index++;
            }
            entries.add(entry);
        }

        byte[] bytes = new byte[size];
        bytes[0] = HEAD;//启动标志
        // Lengths up to 255 go in the first byte with 0x00 after. Larger ones take the helper's
        // two bytes in swapped order, the same rule operate1BCommand uses.
        byte[] length = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(bytes.length));
        if (bytes.length > 255) {
            bytes[1] = length[1];
            bytes[2] = length[0];//包长
        } else {
            bytes[1] = length[0];
            bytes[2] = 0x00;//包长
        }
        bytes[3] = 0x1A;//RFID模式

        // The entries fill the packet from the fifth byte up to just before the checksum.
        int index = 4;
        for (byte[] entryBytes : entries) {
            for (byte entryByte : entryBytes) {
                bytes[index] = entryByte;
                index++;
            }
        }

        //校验码
        bytes[bytes.length - 1] = this.operateHelper.getCheckNum(bytes);

        return this.operateHelper.sendMessage(bytes, 0);
    }

    /**
     * 发送打印机指令
     *
     * @param dotArray         点阵数据
     * @param arrayIndex       阵列数量
     * @param verticalOffset   当前打印数据的总高度，用于指示偏移量-即相对纸张的顶部边缘位置
     * @param horizontalOffset 当前打印数据的总宽度，用于指示偏移量-即相对纸张的左侧边缘位置
     * @return 指令内容
     */
    private byte[] operate1BCommand(byte[] dotArray, int arrayIndex, int verticalOffset, int horizontalOffset) {
        // The header holds 17 fixed bytes and the checksum adds one, so the packet is 18 bytes
        // plus the dot data. In order these are HEAD, length (2), 0x1B, mode (1), label mode (1),
        // total (2), current number (2), constant 1, horizontal (2), vertical (2), chunk index (1)
        // and 0.
        int index = 0;
        byte[] bytes = new byte[18 + dotArray.length];
        bytes[index++] = HEAD;//启动标志

        byte[] packageLength = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(bytes.length));
        if (bytes.length > 255) {
            bytes[index++] = packageLength[1];
            bytes[index++] = packageLength[0];
        } else {
            //包长
            bytes[index++] = packageLength[0];
            bytes[index++] = 0x00;
        }

        bytes[index++] = 0x1B;

        // Darkness of zero or less becomes 31, and other values keep their low 5 bits, so 40
        // becomes 8.
        int density = operateHelper.getDarkness();
        if (density <= 0) {
            density = 31;
        } else {
            density &= 31;
        }

        byte labelHeaderMode;
        // With a negative gap, the clearance type sets the upper bits: blackmark 64, ddf 32,
        // translucent 0, any other type 224. So darkness 8 with ddf gives 40. A gap of zero or
        // more always uses 32.
        if(this.operateHelper.getDdfGap() < 0) {
            switch (this.operateHelper.getLabelClearanceType()) {
                case blackmark:
                    labelHeaderMode = (byte) (density | 64);
                    break;
                case ddf:
                    labelHeaderMode = (byte) (density | 32);
                    break;
                case translucent:
                    labelHeaderMode = (byte) (density | 0);
                    break;
                default:
                    labelHeaderMode = (byte) (density | 224);
                    break;
            }
        }else{
            labelHeaderMode = (byte) (density | 32);
        }
        //标签纸类型+加热模式
        bytes[index++] = labelHeaderMode;

        //设置标签读写模式
        byte labelMode = 0;
        // density is reused for the card thick mode: a negative value becomes 7, and other values
        // keep their low 3 bits. The labelSaveType value fills bits 3 and 4, so mode 2 with value
        // 1 gives 2 | 8 = 10.
        density = this.operateHelper.getCardThickMode();
        if(density < 0){
            density = 7;
        }else {
            density &= 7;
        }
        labelMode |= (density & 0x07);
        labelMode |= (((this.operateHelper.getLabelSaveType().getValue()) << 3) & 0x18);
        bytes[index++] = labelMode;

        //打印总数量
        int printCount = this.operateHelper.getPrintListCount() * this.operateHelper.getPrintCounts();
        // The total is labels times copies, so 2 labels of 3 copies gives 6, sent as 0x06 then
        // 0x00.
        byte[] intData = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(printCount));
        // Each two-byte field follows one rule: values up to 255 go in the first byte with 0x00
        // after, and larger values take the helper's second byte first.
        if (printCount > 255) {
            bytes[index++] = intData[1];
            bytes[index++] = intData[0];
        } else {
            bytes[index++] = intData[0];
            bytes[index++] = 0x00;
        }

        //当前打印标签序号
        int currPrintNum = this.operateHelper.getCurrPrintNum();
        intData = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(currPrintNum));
        if (currPrintNum > 255) {
            bytes[index++] = intData[1];
            bytes[index++] = intData[0];
        } else {
            bytes[index++] = intData[0];
            bytes[index++] = 0x00;
        }

        // Bytes of constant value 1 are sent here in every packet.
        bytes[index++] = 1;

        // The horizontal offset comes first, then the vertical one, which the caller fills with
        // the chunk's height.
        intData = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(horizontalOffset));
        if (horizontalOffset > 255) {
            bytes[index++] = intData[1];
            bytes[index++] = intData[0];
        } else {
            bytes[index++] = intData[0];
            bytes[index++] = 0x00;
        }

        intData = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(verticalOffset));
        if (verticalOffset > 255) {
            bytes[index++] = intData[1];
            bytes[index++] = intData[0];
        } else {
            bytes[index++] = intData[0];
            bytes[index++] = 0x00;
        }

        // Only the low 8 bits of the remaining chunk count are sent, followed by a zero byte.
        arrayIndex &= 0xFF;
        //当前数组序数字节
        bytes[index++] = (byte) arrayIndex;
        bytes[index++] = 0;

        // The dot bytes fill the packet from after the header up to the checksum byte, which
        // getCheckNum computes over the assembled packet.
        for (byte dotBytes : dotArray) {
            bytes[index++] = dotBytes;
        }
        //校验码
        bytes[bytes.length - 1] = this.operateHelper.getCheckNum(bytes);

        return this.operateHelper.sendMessage(bytes, 0, true, 10000);
    }
}
