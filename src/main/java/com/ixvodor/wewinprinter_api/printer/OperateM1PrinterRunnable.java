/*
 * Runs one print job on an M1-series printer as a Runnable. It waits for the connection, then, for
 * each label and each of its copies, polls the printer's status, may write RFID data, and sends
 * the label's bitmap in chunks. Every request is a framed byte array: a head byte, a two-byte
 * length, a command byte, the payload and a checksum. The frame goes out through the operate
 * helper, and the inherited parser turns the reply into a ResponseResult. The responseType field
 * is state shared by run and the status-polling method: send loops repeat while it reads resend,
 * and other values lead to retry, pause, cancel or exit. Bitmaps and RFID settings come from the
 * dot-array thread class as parallel lists read from index 0, and results are reported through
 * numeric callbacks.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * M1系列打印机操作类
 **/
class OperateM1PrinterRunnable extends ixvodorPrinterParsingProtocol implements Runnable {
    /**
     * Kept here as well as passed to the parent, so this class can read job settings, send frames
     * and raise callbacks itself.
     */
    private ixvodorPrinterOperateHelper operateHelper;
    /**
     * Result of the last parsed reply, shared between run and operateShakeHandCommand. It starts
     * at resend, so on a fresh instance the first restore loop in run sends at least once, and
     * every send loop below repeats while it stays resend.
     */
    private ResponseType responseType = ResponseType.resend;

    public OperateM1PrinterRunnable(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    // <editor-fold desc="打印机工作状态">
    private enum PrintTaskState {
        /**
         * Each constant selects the action byte of the 0x10 frame built in operateShakeHand:
         * search 0x00, pause 0x01, restore 0x02, cancel 0x03.
         */
        search,
        pause,
        restore,
        cancel
    }

    // </editor-fold>

    // <editor-fold desc="按钮事件指令">

    /**
     * 主动查询指令(心跳包)
     */
    private byte[] operateShakeHand(PrintTaskState printTaskState) {
        // Fixed six-byte frame: head, length 6 in the low byte with a zero high byte, command
        // 0x10, one action byte chosen by the task state, and the checksum in the last slot.
        byte[] commandDataBuffer = new byte[6];
        commandDataBuffer[0] = HEAD;     // 指令头部
        commandDataBuffer[1] = (byte) 0x06;     // 长度
        commandDataBuffer[2] = (byte) 0x00;     // 长度
        commandDataBuffer[3] = (byte) 0x10;     // 指令
        // 具体的按钮事件
        switch (printTaskState) {
            case pause:
                commandDataBuffer[4] = (byte) 0x01;
                break;
            case restore:
                commandDataBuffer[4] = (byte) 0x02;
                break;
            case cancel:
                commandDataBuffer[4] = (byte) 0x03;
                break;
            default:
                commandDataBuffer[4] = (byte) 0x00;
                break;
        }
        // The checksum is computed only after every other byte is filled, so it must stay the last
        // step.
        commandDataBuffer[5] = operateHelper.getCheckNum(commandDataBuffer);
        // The raw reply is returned unparsed; each caller passes it to parsingResponseByteArray.
        return operateHelper.sendMessage(commandDataBuffer, 0, true, 10000);
    }

    /**
     * 发送查询打印机状态的指令(心跳包)
     */
    private void operateShakeHandCommand() {
        // 判断是否需要重发指令
        if (responseType == ResponseType.exit) return;
        // An exit state makes the method return at once. A resnull state left by an earlier step
        // is turned back into resend, so polling runs again instead of being skipped.
        if (responseType == ResponseType.resnull) {
            responseType = ResponseType.resend;
        }
        // Last error code already reported during this call. It starts at 0 on each call, so a
        // nonzero code in the first reply is reported once and repeats of the same code are not.
        int reError = 0;
        // Keeps polling while the printer asks to resend, is paused, reports an error or asks to
        // wait, and the program has not stopped the job. Success, exit, resnull or any other reply
        // ends the loop and is left in responseType for run to act on.
        while ((responseType == ResponseType.resend || responseType == ResponseType.pause || responseType == ResponseType.error || responseType == ResponseType.wait) && !operateHelper.isStopPrintThread()) {
            // Program-side pause the printer has not been told of yet. The auto-pause flag is set
            // first so this branch runs only once, then the pause action is sent until the reply
            // is no longer resend.
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.pause));
                    responseType = responseResult.responseType;
                }
            }

            // Mirror case for resuming: the program has cleared its pause but the flag still says
            // paused. The restore action is sent until it is accepted, and the stored error code
            // is reset.
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore));
                    responseType = responseResult.responseType;
                }
                reError = 0;
            }

            // Plain status query; its reply decides whether this loop goes on.
            ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.search));
            responseType = responseResult.responseType;
            // An error reply sets the auto-pause flag; only a success reply below or the resume
            // branch above clears it again.
            if (responseType == ResponseType.error) {
                operateHelper.setPrinterAutoPause(true);
            }
            // A pause raised by the printer itself, with neither flag set yet, is reported once
            // with code 34; setting the flag afterwards stops the report on later polls.
            if (responseType == ResponseType.pause) {
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            // On success, a pause still recorded by both flags is reported as ended with code 36
            // before the flag is cleared.
            if (responseType == ResponseType.success) {
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);
                reError = 0;
            }
            // Only changes in the error code are acted on. A new nonzero code goes to the
            // callback, and a return to 0 restores the printing or paused progress text with the
            // total count.
            if (reError != responseResult.reError) {
                reError = responseResult.reError;
                if (reError != 0) {
                    operateHelper.callbackPrinterOperateInterface(reError);
                } else {
                    // 刷新进度提示信息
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
     * 取消打印操作对应指令
     */
    private void operateCancelCommand() {
        // Acts only while the helper reports that the job is stopping; otherwise it returns
        // without sending anything.
        if (!operateHelper.isStoppingPrintThread()) {
            return;
        }
        // Uses a local state so the shared field is left alone; the cancel action is resent until
        // the reply is anything but resend.
        ResponseType responseType = ResponseType.resend;
        while (responseType == ResponseType.resend) {
            ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.cancel));
            responseType = responseResult.responseType;
        }
    }
    // </editor-fold>

    // <editor-fold desc="RFID写入">

    /**
     * 1A写入RFID数据指令
     */
    private byte[] operate1ACommand(ArrayList<byte[]> rfidDataList, ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation) {
        // Each entry becomes a block of location code, one length byte and the data. The frame
        // length starts at 5, covering head, two length bytes, command byte and checksum.
        ArrayList<byte[]> rfidByteBufferList = new ArrayList<byte[]>();
        int rfidByteBufferLength = 3 + 2;
        for (byte[] rfidData : rfidDataList) {
            // Example: one 12-byte entry gives a frame of 5 + 12 + 2 = 19 bytes.
            rfidByteBufferLength += rfidData.length + 2;
            byte[] rfidByteBuffer = new byte[rfidData.length + 2];
            // Location codes: reserved 0x00, epc 0x01, tid 0x02, any other location 0x03.
            switch (rfidStorageLocation) {
                case reserved:
                    rfidByteBuffer[0] = (byte) 0x00;
                    break;
                case epc:
                    rfidByteBuffer[0] = (byte) 0x01;
                    break;
                case tid:
                    rfidByteBuffer[0] = (byte) 0x02;
                    break;
                default:
                    rfidByteBuffer[0] = (byte) 0x03;
                    break;
            }
            // The length field is a single byte, taken as the low eight bits of the data length.
            rfidByteBuffer[1] = (byte) (rfidData.length & 0xFF);
            int curr = 2;
            for (byte b : rfidData) {
                rfidByteBuffer[curr] = b;
                curr++;
            }
            rfidByteBufferList.add(rfidByteBuffer);
        }
        byte[] commandDataBuffer = new byte[rfidByteBufferLength];
        commandDataBuffer[0] = HEAD;// 指令头部
        // 指令长度
        byte[] commandData = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(commandDataBuffer.length));
        if (commandDataBuffer.length > 255) {
            commandDataBuffer[1] = commandData[1];
            commandDataBuffer[2] = commandData[0];
        } else {
            commandDataBuffer[1] = commandData[0];
            commandDataBuffer[2] = (byte) 0x00;
        }
        // Command byte 0x1A. The blocks follow from position 4 in list order, which leaves exactly
        // the last position free for the checksum.
        commandDataBuffer[3] = (byte) 0x1A;
        int curr = 4;
        for (byte[] rfidByteBuffer : rfidByteBufferList) {
            for (byte b : rfidByteBuffer) {
                commandDataBuffer[curr] = b;
                curr++;
            }
        }
        commandDataBuffer[commandDataBuffer.length - 1] = operateHelper.getCheckNum(commandDataBuffer);
        // Sent with the short form of sendMessage, unlike the status and print frames, which pass
        // extra arguments.
        return operateHelper.sendMessage(commandDataBuffer, 0);
    }
    // </editor-fold>

    // <editor-fold desc="打印指令">

    /**
     * M1打印指令
     */
    private byte[] operate1BCommand(byte[] dotByteArray, int sendIndex, int bufferHeight, int xCoordinate) {
        // The frame is the bitmap length plus 18: header bytes at positions 0 to 16, the bitmap
        // from position 17, then the checksum. For example, a 100-byte chunk gives a 118-byte
        // frame.
        byte[] commandDataBuffer = new byte[21 + dotByteArray.length - 4 + 1];
        commandDataBuffer[0] = HEAD;// 指令头部
        // 指令长度
        byte[] commandData = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(commandDataBuffer.length));
        if (commandDataBuffer.length > 255) {
            commandDataBuffer[1] = commandData[1];
            commandDataBuffer[2] = commandData[0];
        } else {
            commandDataBuffer[1] = commandData[0];
            commandDataBuffer[2] = (byte) 0x00;
        }
        commandDataBuffer[3] = (byte) 0x1B;
        // 参数：标签间隙类型与打印浓度
        int activeDarkness = operateHelper.getDarkness();
        byte[] pByte;
        // Byte 4 packs the gap type into the top three bits and the darkness into the low five. A
        // nonnegative ddf gap forces 0x20 whatever the clearance type. Otherwise translucent gives
        // 0x00, blackmark 0x40, ddf 0x20 and any other type 0xE0.
        if (operateHelper.getDdfGap() < 0) {
            if (operateHelper.getLabelClearanceType() == ixvodorPrinterOperateAPI.LableClearanceType.translucent) {
                pByte = new byte[]{(byte) 0x00};
            } else if (operateHelper.getLabelClearanceType() == ixvodorPrinterOperateAPI.LableClearanceType.blackmark) {
                pByte = new byte[]{(byte) 0x40};
            } else if (operateHelper.getLabelClearanceType() == ixvodorPrinterOperateAPI.LableClearanceType.ddf) {
                pByte = new byte[]{(byte) 0x20};
            } else {
                pByte = new byte[]{(byte) 0xE0};
            }
        } else {
            pByte = new byte[]{(byte) 0x20};
        }
        // Darkness above 0 keeps its low five bits, and 0 or less becomes 0x1F. For example,
        // blackmark with darkness 10 gives 0x40 | 0x0A = 0x4A.
        pByte[0] = (byte) (pByte[0] | (byte) (activeDarkness > 0 ? activeDarkness & 0x1F : 0x1F));
        commandDataBuffer[4] = pByte[0];
        // 参数：保存方式与切纸方式
        int cutValue = operateHelper.getLabelCutType();
        // Save type goes into bits 3 and 4 and cut type into bits 0 to 2, with a negative cut type
        // sent as 0x07. For example, save value 1 and cut type 2 give 0x08 | 0x02 = 0x0A.
        commandDataBuffer[5] = (byte) (((operateHelper.getLabelSaveType().getValue() << 3) & 0x18) | (cutValue > -1 ? cutValue & 0x07 : 0x07));
        // |打印标签数量(2字节)
        int printAmountTemp = (operateHelper.getPrintListCount() * operateHelper.getPrintCounts());
        byte[] printAmount = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(printAmountTemp));
        if (printAmountTemp > 255) {
            commandDataBuffer[6] = printAmount[1];
            commandDataBuffer[7] = printAmount[0];
        } else {
            commandDataBuffer[6] = printAmount[0];
            commandDataBuffer[7] = (byte) 0x00;
        }
        // 打印标签序号(2字节)
        byte[] sendIndexes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        // Bytes 8 and 9 carry the running label number that run sets before each copy.
        if (operateHelper.getCurrPrintNum() > 255) {
            commandDataBuffer[8] = sendIndexes[1];
            commandDataBuffer[9] = sendIndexes[0];
        } else {
            commandDataBuffer[8] = sendIndexes[0];
            commandDataBuffer[9] = (byte) 0x00;
        }
        // 打印份数
        commandDataBuffer[10] = (byte) 0x01;
        // 打印横向偏移
        byte[] xCoordinates = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(xCoordinate));
        // Bytes 11 and 12 hold the horizontal offset, and bytes 13 and 14 the chunk's bitmap
        // height, both split like the length.
        if (xCoordinate > 255) {
            commandDataBuffer[11] = xCoordinates[1];
            commandDataBuffer[12] = xCoordinates[0];
        } else {
            commandDataBuffer[11] = xCoordinates[0];
            commandDataBuffer[12] = (byte) 0x00;
        }
        // 当前位图高度
        byte[] heightBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(bufferHeight));
        if (bufferHeight > 255) {
            commandDataBuffer[13] = heightBytes[1];         // 高度
            commandDataBuffer[14] = heightBytes[0];         // 高度
        } else {
            commandDataBuffer[13] = heightBytes[0];         // 高度
            commandDataBuffer[14] = (byte) 0x00;         // 高度
        }
        // Byte 15 is the low byte of the chunk's countdown index, and byte 16 is always zero. run
        // sends index 0 with the last chunk of a label.
        commandDataBuffer[15] = (byte) (sendIndex & 0xff);
        commandDataBuffer[16] = (byte) 0x00;
        int curr = 17;
        for (byte a : dotByteArray) {
            commandDataBuffer[curr] = a;
            curr++;
        }
        commandDataBuffer[commandDataBuffer.length - 1] = operateHelper.getCheckNum(commandDataBuffer);
        // Sent with the same extra arguments as the status frame; the caller parses the reply.
        return operateHelper.sendMessage(commandDataBuffer, 0, true, 10000);
    }

    // </editor-fold>

    // <editor-fold desc="启动M1打印线程">
    @Override
    public void run() {
        // Any exception that escapes the steps below ends the job with callback code 2.
        try {
            // Waits for a connection, checking up to 10 times 100 ms apart, about one second in
            // all. A program stop during the wait reports 777, and giving up reports 23.
            int i = 0;
            while (!operateHelper.isConnected()) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                if (i >= 10) {
                    System.out.println("打印机连接异常！");
                    operateHelper.callbackPrinterOperateInterface(23);
                    return;
                }
                i++;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Next, waits in 10 ms steps while the helper is still checking the connection, with
            // the same stop check.
            while (operateHelper.isCheckingConnection()) {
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

            // A busy serial port ends the job with code 40 before anything is sent.
            if (!operateHelper.isSerialWorking()) {
                // Blocks until the dot-array thread has at least one label pending, refreshing the
                // waiting text every 5 ms.
                while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // 等待提示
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
                // Sends the restore action until the reply is no longer resend, so any earlier
                // pause on the printer is lifted before the first label.
                while (responseType == ResponseType.resend) {
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // 恢复打印
                    ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore));
                    responseType = responseResult.responseType;
                }
                // 按钮状态显示
                if (!operateHelper.isHiddenPrintButton()) {
                    ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
                }
                // The outer loop walks the labels and the inner loop their copies, counting from
                // 1. A failed RFID write or chunk steps sn back, so the same copy is tried again
                // on the next pass.
                for (int pn = 0; pn < operateHelper.getPrintListCount(); pn++) {
                    for (int sn = 1; sn <= operateHelper.getPrintCounts(); sn++) {
                        // A status poll before each copy handles pause and resume and reports
                        // errors. An exit or no-reply result then ends the job with -1.
                        operateShakeHandCommand();
                        if (responseType == ResponseType.exit || responseType == ResponseType.resnull) {
                            if (responseType == ResponseType.resnull) {
                                System.out.println("打印机无应答！");
                            } else {
                                System.out.println("打印机请求取消打印操作！");
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        // A program stop cancels on the printer only if at least one label was
                        // already sent, then reports 777.
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        // Reset so that each send loop below transmits at least once.
                        responseType = ResponseType.resend;
                        // Running label number is copies per label times the label index, plus the
                        // copy, e.g. 3 copies, pn 1 and sn 2 give 5.
                        operateHelper.setCurrPrintNum((operateHelper.getPrintCounts() * pn) + sn);
                        // Labels left after this one. At 0, with neither pause flag set, the pause
                        // button is hidden for the last label.
                        int currPrintNumDiff = operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum();
                        // 最后一张打印按钮隐藏
                        if ((currPrintNumDiff <= 0 && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread())) {
                            ixvodorPrinterAsyncProgress.hiddenProgressButton();
                        }
                        // 检查线程管理类数据
                        while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            if (operateHelper.isStopPrintThread()) {
                                System.out.println("程序请求取消打印操作！");
                                if (operateHelper.getSendPrintNum() > 0) {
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
                            // 等待提示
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
                        // On an RFID printer, content exists if either the RFID list or the bitmap
                        // list has entries; otherwise only bitmaps count. With no content, any
                        // sent work is cancelled and 14 is reported.
                        int jdgData = operateHelper.isRFIDPrinter() ? (operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) ? 0 : 1 : operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0 ? 0 : 1;
                        if (jdgData == 0) {
                            System.out.println("无打印内容！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(14);
                            return;
                        }
                        System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                        // 打印进度提示
                        if (operateHelper.isPausePrintThread()) {
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                        } else {
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                        }
                        ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                        ixvodorPrinterAsyncProgress.showIntro = "";
                        // 写入RFID数据
                        String rfidContent = operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0 ? operateHelper.getDotArrayThreadClass().getRfidStringList().get(0) : "";
                        boolean rfidFailed = false;
                        if (!rfidContent.isEmpty()) {
                            // Location defaults to epc and byte type to single_byte when their
                            // lists are empty.
                            ixvodorPrinterOperateAPI.RFIDStorageLocation tempStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                            if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                                tempStorageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                            }
                            ixvodorPrinterOperateAPI.RFIDStorageByteType tempStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                            if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                                tempStorageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                            }
                            // double_byte content must be hex digits only, or code 41 ends the
                            // job. An odd digit count gets a trailing 0, e.g. ABC becomes ABC0 and
                            // then the bytes 0xAB and 0xC0.
                            if (tempStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                                if (!rfidContent.matches("^[A-Fa-f0-9]+$")) {
                                    System.out.println("RFID内容（" + rfidContent + "），不符合双字节类型存储规则！");
                                    if (operateHelper.getSendPrintNum() > 0) {
                                        operateCancelCommand();
                                    }
                                    operateHelper.callbackPrinterOperateInterface(41);
                                    return;
                                }
                                if (!(rfidContent.length() % 2 == 0)) {
                                    rfidContent = rfidContent + "0";
                                }
                            }
                            byte[] paramBytes = null;
                            if (tempStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                                // Each pair of hex characters becomes one byte.
                                paramBytes = new byte[rfidContent.length() / 2];
                                char leftHex, rightHex;
                                for (int i1 = 0; i1 < rfidContent.length(); i1 += 2) {
                                    leftHex = rfidContent.charAt(i1);
                                    rightHex = rfidContent.charAt(i1 + 1);
                                    paramBytes[i1 / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(leftHex, rightHex);
                                }
                            } else {
                                // single_byte text is turned into a hex string by the byte helper
                                // and cut to 256 hex characters, at most 128 bytes. An empty
                                // result leaves paramBytes null and skips the write.
                                String paramHexString = ixvodorPrinterByteHelper.toHexString(rfidContent);
                                if (!paramHexString.isEmpty()) {
                                    if (paramHexString.length() > 256) {
                                        paramHexString = paramHexString.substring(0, 256);
                                    }
                                    paramBytes = ixvodorPrinterByteHelper.HexString2Bytes(paramHexString);
                                }
                            }
                            if (paramBytes != null) {
                                // An odd byte count is padded with one 0x00 so the written data
                                // has an even length, e.g. 5 bytes become 6.
                                if (paramBytes.length % 2 != 0) {
                                    // 给字节数组添加一个填充字节
                                    byte[] paddedData = new byte[paramBytes.length + 1];
                                    System.arraycopy(paramBytes, 0, paddedData, 0, paramBytes.length);
                                    // 在最后一个字节位置填充字节 0x00
                                    paddedData[paddedData.length - 1] = 0x00;
                                    paramBytes = paddedData;
                                }
                                ArrayList<byte[]> paramBytesList = new ArrayList<>();
                                paramBytesList.add(paramBytes);
                                // Resends the 0x1A frame while the printer asks for it. No reply,
                                // an error or a reprint marks the write as failed and steps sn
                                // back, so no bitmap is sent and the copy is retried.
                                while (responseType == ResponseType.resend) {
                                    ResponseResult responseResult = parsingResponseByteArray(operate1ACommand(paramBytesList, tempStorageLocation));
                                    responseType = responseResult.responseType;
                                }
                                if (responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint) {
                                    rfidFailed = true;
                                    sn--;
                                } else {
                                    // After a good write, reset so the print frames below are
                                    // sent.
                                    responseType = ResponseType.resend;
                                }
                            }
                        }
                        if (!rfidFailed) {
                            // Bitmap chunks for this label are the head of the bitmap list; a null
                            // or empty list sends nothing for this copy and does not update the
                            // sent count.
                            ArrayList<ixvodorPrinterByteArrayHelper> ixvodorPrinterByteArrayHelperList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                            if (ixvodorPrinterByteArrayHelperList != null && ixvodorPrinterByteArrayHelperList.size() > 0) {
                                float verticalScale = CreateM1DotArray.verticalScale;
                                // The horizontal offset comes from this label's rectangle: element
                                // 1 for directions 0 and 2, element 0 otherwise. It is scaled by
                                // the M1 vertical scale and converted by MathFloat.
                                int xcoordinate = operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2 ? ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(pn)[1] * verticalScale) : ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(pn)[0] * verticalScale);
                                boolean isPrinterException = false;
                                for (int i2 = 0; i2 < ixvodorPrinterByteArrayHelperList.size(); i2++) {
                                    ixvodorPrinterByteArrayHelper ixvodorPrinterByteArrayHelper = ixvodorPrinterByteArrayHelperList.get(i2);
                                    // The index counts down, e.g. 3 chunks are sent with 2, 1 and
                                    // 0.
                                    int sendIndex = ixvodorPrinterByteArrayHelperList.size() - i2 - 1;
                                    while (responseType == ResponseType.resend) {
                                        ResponseResult responseResult = parsingResponseByteArray(operate1BCommand(ixvodorPrinterByteArrayHelper.getByteArray(), sendIndex, ixvodorPrinterByteArrayHelper.getHeight(), xcoordinate));
                                        responseType = responseResult.responseType;
                                    }
                                    // A wait reply switches to status polling. Resend replies
                                    // during that polling count as still waiting, so only another
                                    // answer ends it.
                                    while (responseType == ResponseType.wait) {
                                        ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.search));
                                        responseType = responseResult.responseType;
                                        if (responseType == ResponseType.resend) {
                                            responseType = ResponseType.wait;
                                        }
                                    }
                                    // An exit reply only records that the printer asked to stop.
                                    // The remaining chunks are still sent, and the stop is handled
                                    // after the label is counted.
                                    if (responseType == ResponseType.exit) {
                                        isPrinterException = true;
                                    }
                                    // No reply, an error or a reprint drops the remaining chunks
                                    // and steps sn back to retry this copy.
                                    if (responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint) {
                                        sn--;
                                        break;
                                    }
                                    responseType = ResponseType.resend;
                                }
                                // A label counts as sent only if its chunks did not end in a
                                // failure state; then the sent count is recorded and 999 is
                                // reported.
                                if (responseType != ResponseType.resnull && responseType != ResponseType.error && responseType != ResponseType.reprint) {
                                    operateHelper.setSendPrintNum((operateHelper.getPrintCounts() * pn) + sn);
                                    System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                                    operateHelper.callbackPrinterOperateInterface(999);
                                    // 异常退出
                                    if (isPrinterException && operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())) {
                                        System.out.println("打印机请求取消打印操作！");
                                        operateCancelCommand();
                                        operateHelper.callbackPrinterOperateInterface(-1);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // 清理
                    if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                        // After all copies of a label, its bitmap and RFID entries are removed
                        // from the heads of the shared lists, so the next label's data sits at
                        // index 0.
                        operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                    }
                    // RFID数据清理
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                        operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                    }
                    if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                        operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                    }
                    if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                        operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                    }
                    // Lowering the pending count after each label keeps it in step with the
                    // producer, which the wait loops above check.
                    operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
                }
                // Code 0 reports that the whole job has finished.
                operateHelper.callbackPrinterOperateInterface(0);
                System.out.println("打印操作完成！");
            } else {
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(40);
                return;
            }
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            operateHelper.callbackPrinterOperateInterface(2);
            return;
        }
    }
    // </editor-fold>

}
