/*
 * Runs one D50 print job on a worker thread. It waits for the connection and for queued dot-array
 * data, starts the job with a handshake frame, then for each list entry and each copy it polls the
 * printer state, may write an RFID tag, and streams the label's dot data in chunks. Every frame
 * starts with HEAD, puts its total length in bytes 1 and 2, then a command byte (0x10 handshake,
 * 0x1A RFID, 0x1B dot data), and ends with the helper's checksum; parsingResponseByteArray turns
 * each reply into a ResponseType. The responseType field carries the last reply between run and
 * the polling method, and most sends repeat while it reads resend. Pause and resume are negotiated
 * through the helper's application pause flag and its internal auto-pause flag, progress text goes
 * into static ixvodorPrinterAsyncProgress fields, and outcomes reach the caller only as numeric
 * codes through callbackPrinterOperateInterface.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * 控制D50打印机开始、暂停、恢复、结束打印指令发送类
 * Control the sending class of D50 printer start, pause, resume, end print command
 */
class OperateD50PrinterRunnable extends ixvodorPrinterParsingProtocol implements Runnable {

    /**
     * Source of the connection, pause and stop flags, job settings, the dot-array queue, the
     * checksum and the send call used by every method here.
     */
    private ixvodorPrinterOperateHelper operateHelper;
    /**
     * Action codes for the handshake frame's fifth byte: search 0, pause 1, restore 2, cancel 3.
     */
    private enum PrintTaskState {
        search,
        pause,
        restore,
        cancel
    }

    /**
     * Last parsed reply, shared by run and operateShakeHandCommand; it starts as resend so the
     * start handshake in run is sent at least once.
     */
    private OperateD50PrinterRunnable.ResponseType responseType = OperateD50PrinterRunnable.ResponseType.resend;  //指令回复类型，发送
    /**
     * Passes the helper to the superclass and keeps it for frame building and job state.
     */
    public OperateD50PrinterRunnable(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    /**
     * Builds and sends a 6-byte handshake frame (HEAD, length 6, 0x00, command 0x10, action code,
     * checksum) and returns the raw reply from sendMessage, called with true and 10000 as the
     * dot-data frame is.
     */
    private byte[] operateShakeHand(OperateD50PrinterRunnable.PrintTaskState printTaskState) {
        byte[] buffer = new byte[6];
        buffer[0] = HEAD;
        buffer[1] = (byte)0x06;
        buffer[2] = (byte)0x00;
        buffer[3] = (byte)0x10;
        switch (printTaskState) {
            case cancel: //取消
                buffer[4] = (byte) 3;
                break;
            case restore: //恢复
                buffer[4] = (byte) 2;
                break;
            case pause: //暂停
                buffer[4] = (byte) 1;
                break;
            case search:
            default: //检索打印任务状态。
                buffer[4] = (byte) 0;
                break;
        }
        // The checksum is computed over the whole buffer while its last byte is still 0 and then
        // stored there; the RFID and dot-data frames follow the same order.
        buffer[5] = operateHelper.getCheckNum(buffer);
        return operateHelper.sendMessage(buffer,0, true, 10000);
    }


    /**
     * 发送打印操作状态
     */
    private void operateShakeHandCommand () {
        //检测是否需要退出
        if (responseType == ResponseType.exit) {
            // exit is left in place so run sees it after this returns and ends the job.
            return;
        }
        // A missing reply from an earlier step is turned back into resend, so polling starts again
        // here instead of ending the job.
        if (responseType == ResponseType.resnull) {
            responseType = ResponseType.resend;
        }
        //指令错误返回回执标识
        int reError = 0;
        //循环发送握手查询指令等待打印操作回执
        while ((responseType == ResponseType.resend || responseType == ResponseType.pause || responseType == ResponseType.error || responseType == ResponseType.wait) && !operateHelper.isStopPrintThread()) {
            //自动进入暂停模式
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                // Fires when the application asked to pause and no pause frame has been sent yet;
                // auto-pause is set first so this branch runs once, and responseType is set to
                // resend so the pause frame is sent at least once and repeated while the reply is
                // resend.
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.pause)).responseType;
                }
            }
            //自动进入恢复打印模式
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                // Fires when the application cleared its pause while auto-pause is still set;
                // reError is reset so the next error code is reported afresh, and the restore
                // frame is resent while the reply is resend.
                System.out.println("程序请求恢复打印操作！");
                reError = 0;
                operateHelper.setPrinterAutoPause(false);
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType;
                }
            }
            //执行查询
            ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.search));
            responseType = responseResult.responseType;
            //执行发指令查询错误回执
            if (responseType == ResponseType.error) {
                //设置程序内部暂停标识
                operateHelper.setPrinterAutoPause(true);
            }
            //打印机处于暂停状态
            if (responseType == ResponseType.pause) {
                //打印机请求暂停打印操作
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    // A pause reply while neither flag is set means the printer paused on its own,
                    // so callback 34 fires only then; auto-pause is set afterwards, and on the
                    // next pass, if the application is not paused, the restore branch above sends
                    // a restore frame.
                    System.out.println("打印机请求暂停打印操作！");
                    //已经触发手动暂停，回调操作回执方法
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                //设置程序内部暂停标识
                operateHelper.setPrinterAutoPause(true);
            }
            // On success the internal pause is cleared; callback 36 fires only when both the
            // application pause flag and auto-pause were still set, so the printer resumed while
            // the application still counted the job as paused.
            if (responseType == ResponseType.success) {
                //打印机请求恢复打印操作
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    //已经触发手动恢复请求，回调操作回执方法
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                //清除设置程序内部暂停标识，进入恢复状态。
                operateHelper.setPrinterAutoPause(false);
                // Zeroed so the check below reports the reply's code even when it equals the one
                // seen before.
                reError = 0;
            }
            //回调操作回执方法
            if (reError != responseResult.reError) {
                // The callback or progress refresh happens only when the reply's error code
                // differs from the last one seen in this call; reError starts at 0 on each call,
                // so a code still pending on the first reply is reported again.
                reError = responseResult.reError;
                if (reError != 0) {
                    // A nonzero code goes straight to the callback as the result code.
                    operateHelper.callbackPrinterOperateInterface(reError);
                } else {
                    // When the code drops back to 0, the progress text is restored with
                    // pausing/printed or printing/preprint chosen by the application pause flag,
                    // as run does before each label.
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }
        }
    }
    /**
     * 取消打印任务指令指令
     */
    private void operateCancelCommand () {
        // The cancel frame is sent only while a print job runs, when a stop or an early end of
        // the job calls this. It is resent until the reply is no longer resend, and the final
        // reply is not checked.
        if (!operateHelper.isStoppingPrintThread()) {
            return;
        }
        // A local is used so the shared responseType keeps the value that led to the cancel.
        ResponseType cancelResponseType = ResponseType.resend;
        while (cancelResponseType == ResponseType.resend) {
            ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.cancel));
            cancelResponseType = responseResult.responseType;
        }
    }


    /**
     * 生成并发送RFID指令
     */
    private byte[] operate1ACommand(ArrayList<byte[]> codeByteArrayList, ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation) {
        // Starts at 5 for HEAD, the two length bytes, the 0x1A command and the checksum; each
        // payload adds its bytes plus a location byte and a length byte. Example: one 4-byte EPC
        // payload gives 11, framed as HEAD, 0x0B, 0x00, 0x1A, 0x01, 0x04, four data bytes,
        // checksum.
        int dataLength = 5;
        ArrayList<byte[]> formatHandleList = new ArrayList<>();
        for (byte[] codeByteArray : codeByteArrayList) {
            dataLength += codeByteArray.length + 2;
            byte[] myFormatData = new byte[2 + codeByteArray.length];
            // Location codes: reserved 0x00, epc 0x01, tid 0x02, user and any other value 0x03.
            switch (rfidStorageLocation) {
                case tid://TID写入标签格式
                    myFormatData[0] = 0x02;
                    break;
                case epc://EPC写入标签格式
                    myFormatData[0] = 0x01;
                    break;
                case reserved://Reserved写入标签格式
                    myFormatData[0] = 0x00;
                    break;
                case user://USER写入标签格式
                default:
                    myFormatData[0] = 0x03;
                    break;
            }
            // Only the low 8 bits of the payload length are stored.
            myFormatData[1] = (byte) ((codeByteArray.length) & 0xFF);
            int lastLength = 2;
            //写入内容
            for (byte byteContent : codeByteArray) {
                myFormatData[lastLength] = byteContent;
                lastLength++;
            }
            formatHandleList.add(myFormatData);
        }
        byte[] buffer = new byte[dataLength];
        buffer[0] = HEAD;
        byte[] LengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(buffer.length));
        // Frames over 255 bytes put the helper's second length byte in byte 1 and its first in
        // byte 2; shorter frames send the single byte followed by 0. Every 16-bit field in
        // operate1BCommand uses the same pattern.
        if (buffer.length > 255) {
            buffer[1] = LengthBytes[1];
            buffer[2] = LengthBytes[0];
        } else {
            buffer[1] = LengthBytes[0];
            buffer[2] = 0;
        }
        buffer[3] = (byte)0x1A;
        int length = 4;
        for (byte[] myResult : formatHandleList) {
            for (byte byteContent : myResult) {
                buffer[length] = byteContent;
                length++;
            }
        }
        buffer[dataLength - 1] = operateHelper.getCheckNum(buffer); //校验码
        // Uses the two-argument sendMessage, unlike the handshake and dot-data frames, which pass
        // true and 10000.
        return operateHelper.sendMessage(buffer,0);
    }



    /**
     * 生成并发送标签打印命令
     * case 1B    串口打印机发送数据
     */
    private byte[] operate1BCommand (byte[] dotByteArray, int surplusDrawCount, int drawHeight, int drawWidth) {
        // 17 header bytes (HEAD, two length bytes, 0x1B, settings, counts, sizes, chunk counter, a
        // reserved 0) plus the chunk's dot bytes plus one checksum; a 1000-byte chunk gives a
        // 1018-byte frame.
        int LengthNum = 17 + dotByteArray.length + 1;
        byte[] buffer = new byte[LengthNum];
        buffer[0] = HEAD;
        byte[] LengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(buffer.length));
        if (buffer.length > 255) {
            buffer[1] = LengthBytes[1];
            buffer[2] = LengthBytes[0];
        } else {
            buffer[1] = LengthBytes[0];
            buffer[2] = 0;
        }
        buffer[3] = (byte)0x1B;
        // Darkness fills the low 5 bits of byte 4: zero or negative means 0x1F, and larger values
        // are masked, so 40 (0x28) becomes 8.
        int darkness = operateHelper.getDarkness(); //浓度
        if (darkness <= 0) {
            darkness = 0x1F;
        }
        darkness = darkness & 0x1F;
        int blackMarkValue = 0;
        // Paper type goes in the top 3 bits of byte 4 only when getDdfGap() is negative (gap 0x20,
        // black mark 0x40, translucent 0x00, continuous 0xE0); otherwise gap is used. Example:
        // darkness 10 on black-mark paper gives 0x4A.
        if (operateHelper.getDdfGap() < 0) {
            switch (operateHelper.getLabelClearanceType()) {
                case ddf://间隙标签纸
                    blackMarkValue = 0x20;
                    buffer[4] = (byte) (darkness | blackMarkValue);
                    break;
                case blackmark://黑标标签纸
                    blackMarkValue = 0x40;
                    buffer[4] = (byte) (darkness | blackMarkValue);
                    break;
                case translucent://透明标签纸
                    buffer[4] = (byte) darkness;
                    break;
                case none://连续标签纸
                    buffer[4] = (byte) (darkness | 0xE0);
                    break;
            }
        } else {
            blackMarkValue = 0x20;//默认间隙标签纸
            buffer[4] = (byte) (darkness | blackMarkValue);
        }
        // Byte 5 holds the cut type in bits 0-2 (negative means 7) and the save type's value in
        // bits 3-4; the shift and mask bind before the OR, so save value 1 with cut type 2 gives
        // 0x0A.
        int labelCutType = operateHelper.getLabelCutType();
        if (labelCutType < 0) {
            labelCutType = 0x07;
        }
        labelCutType = labelCutType & 0x07;
        buffer[5] = (byte) ((operateHelper.getLabelSaveType().getValue() << 3) & 0x18 | labelCutType);
        //总共打印
        int printCount = operateHelper.getPrintListCount() * operateHelper.getPrintCounts();
        byte[] printCountBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(printCount));
        if (printCount > 255) {
            buffer[6] = printCountBytes[1];
            buffer[7] = printCountBytes[0];
        } else {
            buffer[6] = printCountBytes[0];
            buffer[7] = 0;
        }
        byte[] printNumBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if (operateHelper.getCurrPrintNum() > 255) {
            buffer[8] = printNumBytes[1];
            buffer[9] = printNumBytes[0];
        } else {
            buffer[8] = printNumBytes[0];
            buffer[9] = 0;
        }
        buffer[10] = 0x01;
        //绘制宽度
        byte[] drawWidthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(drawWidth));
        // Width goes in bytes 11-12 and height in bytes 13-14 with the same two-byte encoding.
        if (drawWidth > 255) {
            buffer[11] = drawWidthBytes[1];
            buffer[12] = drawWidthBytes[0];
        } else {
            buffer[11] = drawWidthBytes[0];
            buffer[12] = 0;
        }
        //打印高度
        byte[] drawHeightBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(drawHeight));
        if (drawHeight > 255) {
            buffer[13] = drawHeightBytes[1];
            buffer[14] = drawHeightBytes[0];
        } else {
            buffer[13] = drawHeightBytes[0];
            buffer[14] = 0;
        }
        //剩余点阵数据条数
        buffer[15] = (byte)(surplusDrawCount & 0xFF);
        // Byte 15 counts the chunks still to come after this one (0 marks the last), keeping only
        // the low 8 bits; byte 16 stays 0 and dot data starts at byte 17.
        buffer[16] = (byte)0x00;
        int length = 17;
        for (byte byteItem : dotByteArray) {
            buffer[length] = byteItem;
            length++;
        }
        buffer[LengthNum - 1] = operateHelper.getCheckNum(buffer); //校验码
        // The reply is returned unparsed; run parses it and decides whether to resend.
        return operateHelper.sendMessage(buffer,0 , true, 10000);
    }
    @Override
    public void run() {
        try {
            // Connection wait: up to 10 checks 100 ms apart before callback 23; a stop request at
            // any check ends the job with 777.
            int num = 0;
            //判断打印机是否在连接中
            while (!operateHelper.isConnected()) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                if (num >= 10) {
                    System.out.println("打印机连接异常！");
                    operateHelper.callbackPrinterOperateInterface(23);
                    return;
                }
                num++;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //等待打印机连接检测完成
            while (operateHelper.isCheckingConnection()) {
                // Then waits in 10 ms steps, with no time limit, until the helper's connection
                // check finishes; only a stop request ends this wait early.
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A busy serial port ends the job with 40 before any frame is sent.
            if (operateHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(40);
                return;
            }
            // Blocks until the dot-array thread has queued at least one label, keeping the waiting
            // text in the progress fields.
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                //异步线程展示等待进程界面，列队点阵数据
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //开启打印操作
            while (responseType == ResponseType.resend) {
                //检测程序是否停止
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                // Start handshake: the restore action is resent while the reply is resend, which
                // the field's initial value makes happen at least once; any other reply, error
                // included, goes on to printing, and the stop flag is checked before each send.
                ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore));
                responseType = responseResult.responseType;
            }
            // Shows pause or resume on the progress button unless the helper hides it.
            if (!operateHelper.isHiddenPrintButton()) {
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }
            //循环打印点阵数据
            for (int k = 0; k < operateHelper.getPrintListCount(); k++) {
                for (int i = 1; i <= operateHelper.getPrintCounts(); i++) {
                    //开始发打印机查询命令
                    operateShakeHandCommand();
                    //检测是否需要退出
                    if (responseType == ResponseType.exit || responseType == ResponseType.resnull) {
                        // exit or a missing reply after polling ends the job with -1 and sends no
                        // cancel frame.
                        if (responseType == ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        } else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    //检测是否需要退出
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        // A cancel frame goes out only if at least one label was already sent.
                        if (operateHelper.getSendPrintNum() > 0) {
                            //已有任务发送，取消打印
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    //继续执行发送操作
                    responseType = ResponseType.resend;
                    //执行每张打印命令
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * k + i);
                    // On the final label with no pause pending, the pause button is hidden.
                    if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0 && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }

                    //如果列队中没有数据，循环等待
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        // Waits while the queue counter is 0 or no dot data is at the head; it
                        // ends on stop (777) or when the dot-array thread has stopped (-1),
                        // sending a cancel frame in either case only if labels were already sent.
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                //已有任务发送，取消打印
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        //异步线程展示等待进程界面，列队点阵数据
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // useRfid is true only for an RFID printer with queued RFID text or dot data;
                    // without it, an empty dot list ends the job with 14.
                    boolean useRfid = (operateHelper.isRFIDPrinter()) && (operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0);
                    if (!useRfid && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }

                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                    //异步线程展示打印进程界面
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    //发送RFID内容，结束后再发点阵内容
                    {
                        //RFID内容不为空时，发送RFID内容
                        String rfidString = operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0 ? operateHelper.getDotArrayThreadClass().getRfidStringList().get(0) : "";
                        // Only the head RFID string is written; missing location or byte-type
                        // entries fall back to epc and single_byte.
                        if (!rfidString.isEmpty()) {
                            //写入内容
                            ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                            if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                                rfidStorageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                            }
                            ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                            if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                                rfidStorageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                            }
                            if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                                // Double-byte text must be hex digits only, otherwise the job ends
                                // with 41 after an optional cancel; an odd length gets a trailing
                                // 0, so ABC becomes the bytes 0xAB and 0xC0.
                                if (!rfidString.matches("^[A-Fa-f0-9]+$")) {
                                    System.out.println("RFID内容（" + rfidString + "），不符合双字节类型存储规则！");
                                    if (operateHelper.getSendPrintNum() > 0) {
                                        //已有任务发送，取消打印
                                        operateCancelCommand();
                                    }
                                    operateHelper.callbackPrinterOperateInterface(41);
                                    return;
                                }
                                if (rfidString.length() % 2 != 0) {
                                    rfidString += "0";
                                }
                            }
                            byte[] myResult = null;
                            if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                                myResult = new byte[rfidString.length() / 2];
                                // Each pair of hex characters becomes one byte, so the byte count
                                // is half the string length.
                                for (int d = 0; d < rfidString.length(); d += 2) {
                                    char char1 = rfidString.charAt(d);
                                    char char2 = rfidString.charAt(d + 1);
                                    myResult[d / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(char1, char2);
                                }
                            } else {
                                // Single-byte text goes through toHexString and is cut to its
                                // first 256 characters before HexString2Bytes; an empty result
                                // leaves myResult null and no RFID frame is sent.
                                String baseString = ixvodorPrinterByteHelper.toHexString(rfidString);
                                if (!baseString.isEmpty()){
                                    if (baseString.length() > 256) {
                                        baseString = baseString.substring(0, 256);
                                    }
                                    myResult =  ixvodorPrinterByteHelper.HexString2Bytes(baseString);
                                }
                            }
                            if (myResult != null) {
                                // The payload is padded with one 0x00 to an even byte count, so 5
                                // bytes become 6.
                                if (myResult.length % 2 != 0) {
                                    byte []myResultNew = new byte[myResult.length+1];
                                    System.arraycopy(myResult, 0, myResultNew, 0, myResult.length);
                                    myResultNew[myResultNew.length - 1] = 0x00;
                                    myResult = myResultNew;
                                }
                                ArrayList<byte[]> codeByteArrayList = new ArrayList<>();
                                codeByteArrayList.add(myResult);
                                // The RFID frame is resent while the reply is resend.
                                while (responseType == ResponseType.resend) {
                                    ResponseResult responseResult = parsingResponseByteArray(operate1ACommand(codeByteArrayList, rfidStorageLocation));
                                    responseType = responseResult.responseType;
                                }
                                // On a missing reply, error or reprint, i is decremented and the
                                // loop's i++ restores it, so the same copy starts over with
                                // polling and a new RFID write.
                                if (responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint) {
                                    //执行重新打印，跳出循环
                                    i--;
                                    continue;
                                }
                            }
                            // Reset so the dot-data sends below start with a fresh send.
                            responseType = ResponseType.resend;
                        }
                    }

                    //发送点阵内容
                    ArrayList<ixvodorPrinterByteArrayHelper> printDotByteListHandel = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0); //点阵数据
                    // A null or empty chunk list skips this copy: nothing is sent and the sent
                    // count is not updated.
                    if (printDotByteListHandel == null || printDotByteListHandel.size() == 0) {
                        continue;
                    }
                    float verticalScale = CreateD50DotArray.verticalScale;
                    int drawWidth;
                    // The draw width comes from this entry's label rectangle, index 1 for print
                    // direction 0 or 2 and index 0 otherwise, scaled by
                    // CreateD50DotArray.verticalScale and passed through MathFloat.
                    if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) {
                        drawWidth = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(k)[1] * verticalScale);
                    } else {
                        drawWidth = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(k)[0] * verticalScale);
                    }
                    int drawHeight;
                    boolean exitPrint = false; //打印机请求退出标识
                    // Chunks are sent in order with surplusDrawCount counting down to 0, so 3
                    // chunks send 2, 1, 0.
                    for (int h = 0; h < printDotByteListHandel.size(); h++) {
                        ixvodorPrinterByteArrayHelper currentDotByteArray = printDotByteListHandel.get(h);
                        drawHeight = currentDotByteArray.getHeight();
                        int surplusDrawCount = printDotByteListHandel.size() - h - 1;
                        while (responseType == ResponseType.resend) {
                            responseType = parsingResponseByteArray(operate1BCommand(currentDotByteArray.getByteArray(), surplusDrawCount, drawHeight, drawWidth)).responseType;
                        }
                        // While the printer answers wait, its state is polled with search; a
                        // resend reply during this wait is kept as wait, so polling continues and
                        // the chunk is not sent again.
                        while (responseType == ResponseType.wait) {
                            responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.search)).responseType;
                            if (responseType == ResponseType.resend) {
                                responseType = ResponseType.wait;
                            }
                        }
                        // exit does not stop the chunk loop; the label is finished and the flag is
                        // handled after it is counted.
                        if (responseType == ResponseType.exit) {
                            exitPrint = true;
                        }
                        // A missing reply breaks out, and the check after the loop ends the job
                        // with -1 without a cancel frame.
                        if (responseType == ResponseType.resnull) {
                            break;
                        }
                        // error or reprint drops the remaining chunks and, through the i
                        // decrement, reprints the whole copy after polling.
                        if (responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint) {
                            //执行重新打印，跳出循环
                            i--;
                            break;
                        }
                        // Reset so the next chunk is sent.
                        responseType = ResponseType.resend;
                    }
                    if (responseType == ResponseType.resnull) {
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    // Only a completed label is counted: sendPrintNum takes the same 1-based
                    // number as currPrintNum, and 999 reports it.
                    if (responseType != ResponseType.resnull && responseType != ResponseType.error && responseType != ResponseType.reprint) {
                        //设置发送指令的标签点阵数量
                        operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * k + i);
                        System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                        operateHelper.callbackPrinterOperateInterface(999);
                        //打印机请求退出且仍有未发送的标签
                        if (exitPrint && operateHelper.getSendPrintNum() < operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) {
                            System.out.println("打印机请求取消打印操作！");
                            //已发送打印完成，取消后续打印
                            operateCancelCommand();
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                    }
                }
                //回收打印完成的标签点阵数据、rfid队列
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    // After all copies of entry k, the head entries of the dot list and of the
                    // three RFID lists are removed and the queue counter drops by one, so the next
                    // entry's data moves to the head.
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0); //移除RFID内容
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0); //移除RFID存储类型
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0); //移除RFID存储区
                }
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1); //修改当前打印任务等待数量
            }
            // 0 is reported once every entry and copy has run through.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            // Any exception ends the job with 2, and no cancel frame is sent.
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            operateHelper.callbackPrinterOperateInterface(2);
        }

    }
}
