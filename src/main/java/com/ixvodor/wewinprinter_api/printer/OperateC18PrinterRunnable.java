/*
 * Runs a print job on a label printer through operateHelper. It waits for a connection and for
 * rendered dot arrays, then sends a restore handshake. For each label in the print list and each
 * copy it polls status for pause, resume and errors, writes RFID data with a 0x1A frame when an
 * RFID string is queued, and streams each bitmap frame with a 0x1B frame. Every frame starts with
 * HEAD, carries its length and ends with a checksum from getCheckNum, and replies are turned into
 * a ResponseType by the inherited parsingResponseByteArray, where resend means the same frame is
 * sent again. Stop and pause flags, counters and the producer's queues are shared through
 * operateHelper, and outcomes are reported as callbackPrinterOperateInterface codes.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * Meant to run on its own thread: run() blocks on sleeps and retry loops until the job finishes,
 * fails or is cancelled.
 */
class OperateC18PrinterRunnable extends ixvodorPrinterParsingProtocol implements Runnable{

    private ixvodorPrinterOperateHelper operateHelper;
    /**
     * Last reply type, shared by run() and operateShakeHandCommand(). Starting at resend makes the
     * restore handshake loop in run() send at least once.
     */
    private ResponseType responseType = ResponseType.resend;

    public OperateC18PrinterRunnable(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    /**
     * The state chooses byte 4 of the 0x10 handshake: search 0, pause 1, restore 2, cancel 3.
     */
    private enum PrintTaskState {
        search,
        pause,
        restore,
        cancel,
    }

    /**
     * 发送握手指令
     * @param state 指令参数
     */
    private byte[] operateShakeHand(final PrintTaskState state) {
        // Six-byte frame: HEAD, length 6 with a zero high byte, command 0x10, state code and
        // checksum. The checksum is computed after every other byte is set.
        byte[] s = new byte[6];
        s[0] = HEAD;
        s[1] = (byte) 0x06;
        s[2] = (byte) 0x00;
        s[3] = (byte) 0x10;
        switch (state) {
            case pause:
                s[4] = 0x01;
                break;
            case restore:
                s[4] = 0x02;
                break;
            case cancel:
                s[4] = 0x03;
                break;
            // search falls here and sends 0x00, which asks only for the printer status.
            default:
                s[4] = 0x00;
                break;
        }
        s[5] = this.operateHelper.getCheckNum(s);
        // The returned bytes are the raw reply that callers pass to parsingResponseByteArray.
        return operateHelper.sendMessage(s, 0, true, 10000);
    }

    /**
     * 以阻塞的方式循环判断暂停/恢复打印操作
     */
    private void operateShakeHandCommand() {
        // exit means the printer asked to cancel, so the value is left untouched for run() to act
        // on.
        if (responseType == ResponseType.exit)
            return;
        // A missing answer from the previous step is turned into resend so that the status loop
        // below runs again.
        if (responseType == ResponseType.resnull)
            responseType = ResponseType.resend;
        //挂起程序线程，等待继续打印命令
        ResponseResult result;
        int reError = 0;
        // Polls while the printer reports resend, pause, error or wait and the job is not stopped.
        // Any other reply (success, exit, resnull, reprint) ends the loop and stays in
        // responseType for run().
        while ((responseType == ResponseType.resend || responseType == ResponseType.pause || responseType == ResponseType.error || responseType == ResponseType.wait) && !operateHelper.isStopPrintThread()) {
            // The app asked to pause and the printer is not yet marked paused. The flag is set
            // first, then the pause handshake repeats until the reply is not resend.
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.pause)).responseType;
                }
            }
            // Resume counterpart. Clearing reError makes a later nonzero error code get reported
            // again even if it equals the earlier one.
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType;
                }
                reError = 0;
            }
            // The result is kept as well as its type because reError below comes from the same
            // reply.
            result = parsingResponseByteArray(operateShakeHand(PrintTaskState.search));
            responseType = result.responseType;
            // Marking an error as an auto-pause means the next pass, if the app is not paused,
            // takes the resume branch above and sends a restore handshake.
            if (responseType == ResponseType.error) {
                operateHelper.setPrinterAutoPause(true);
            }
            if (responseType == ResponseType.pause) {
                // Code 34 is reported only when the printer paused on its own. Setting the flag
                // afterwards stops later polls from repeating the callback.
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");//打印机中途自动暂停
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            //恢复打印
            if (responseType == ResponseType.success) {
                // Code 36 is reported only when both the app pause flag and the auto-pause flag
                // are set at the time the printer reports success.
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");//打印机中途自动继续打印
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);
                reError = 0;
            }
            //返回错误码
            if (reError != result.reError) {
                reError = result.reError;
                if (reError != 0) {
                    operateHelper.callbackPrinterOperateInterface(reError);
                } else {
                    //修改UI显示（提示暂停操作）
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
     * 延时进程后发送取消操作，并等待打印状态恢复默认
     *
     * @param delay 延时时间
     */
    private void operateCancelCommand(final int delay) {
        // Does nothing, not even sleep, unless isStoppingPrintThread() is true. The error paths in
        // run() that call it therefore send no cancel when that flag is off.
        if (!operateHelper.isStoppingPrintThread())
            return;

        //挂起程序线程，等待上一个指令完全响应完毕后再操作
        try {
            // With delay 2000, as run() passes, it waits 2 s before the cancel and 3 s after it.
            Thread.sleep(delay);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //发送取消操作，并循环等待重发
        ResponseType responseType = ResponseType.resend;
        // Cancel is resent until the reply is anything other than resend.
        while (responseType == ResponseType.resend) {
            responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.cancel)).responseType;
        }

        //挂起程序线程，等待恢复默认操作完毕后再操作
        try {
            Thread.sleep(delay + 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送写RFID内容指令
     *
     * @param byteList 待写入内容字节集合
     * @param location 数据存储区定位
     */
    private byte[] operate1ACommand(final ArrayList<byte[]> byteList, final ixvodorPrinterOperateAPI.RFIDStorageLocation location) {
        // The base of 5 counts HEAD, two length bytes, the command and the checksum. Each entry
        // adds its data plus a block byte and a length byte, so one 4-byte entry gives 5 + 6 = 11.
        int datalen = 5;
        ArrayList<byte[]> draftlist = new ArrayList<>();
        for (byte[] bs : byteList) {
            datalen += (bs.length + 2);
            byte[] rfidBytes = new byte[bs.length + 2];
            // Block code per storage area: reserved 0, epc 1, tid 2, user 3. It stays 3 if the
            // location matches no case.
            byte block = 3;
            switch (location) {
                case reserved:
                    block = 0;
                    break;
                case epc:
                    block = 1;
                    break;
                case tid:
                    block = 2;
                    break;
                case user:
                    block = 3;
                    break;
            }
            rfidBytes[0] = block;
            // Only the low 8 bits of the entry length fit in this byte.
            rfidBytes[1] = (byte) (0xff & bs.length);
            int index = 2;
            for (byte b : bs) {
                rfidBytes[index++] = b;
            }
            draftlist.add(rfidBytes);
        }
        byte[] writeBuffer = new byte[datalen];
        writeBuffer[0] = HEAD;
        // For lengths over 255 the two helper bytes are written in reverse order, lenbytes[1]
        // first. Lengths up to 255 use lenbytes[0] with a zero high byte. The 0x1B frame uses the
        // same scheme for all its two-byte fields.
        byte[] lenbytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(datalen));
        if (datalen > 255) {
            writeBuffer[1] = lenbytes[1];
            writeBuffer[2] = lenbytes[0];
        } else {
            writeBuffer[1] = lenbytes[0];
            writeBuffer[2] = 0x00;
        }
        writeBuffer[3] = 0x1A;
        // Entries start right after the command byte, packed back to back, each as block, length,
        // data.
        int index1 = 4;
        for (byte[] bs : draftlist) {
            for (byte b : bs) {
                writeBuffer[index1++] = b;
            }
        }
        // The checksum goes in the last slot, which the entry copy above never reaches.
        writeBuffer[datalen - 1] = this.operateHelper.getCheckNum(writeBuffer);
        return operateHelper.sendMessage(writeBuffer, 0);
    }

    /**
     * 发送打印内容指令
     *
     * @param frameBytes    位图帧一维byte数据
     * @param posIndex 当前帧之后剩余的帧数
     * @param frameHeight  图片帧高度
     * @param printpos 打印位置
     */
    private byte[] operate1BCommand(final byte[] frameBytes, final int posIndex, final int frameHeight, final int printpos) {
        // The frame is 17 header bytes, the frame data and one checksum byte, so a 100-byte frame
        // makes a 118-byte message.
        byte headerLength = 17;//除去打印数据之前的字节组成部分：17
        byte[] datas = new byte[headerLength + frameBytes.length + 1];
        datas[0] = HEAD;
        byte[] lenbytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(datas.length));
        if (datas.length > 255) {
            datas[1] = lenbytes[1];
            datas[2] = lenbytes[0];
        } else {
            datas[1] = lenbytes[0];
            datas[2] = 0x00;
        }
        datas[3] = (byte) 0x1B;
        byte paperByte;
        byte saveTypeBits = (byte) 0;
        byte cutTypeBits = (byte) 0;
        // A positive darkness keeps only its low 5 bits, so 40 becomes 8 and 32 becomes 0. Zero or
        // negative darkness uses the maximum 0x1f.
        int darkness = operateHelper.getDarkness();
        int density = 0x1f;
        if (darkness > 0) {
            density = 0x1f & darkness;
        }
        // The high bits of the paper byte select the gap type: 0 for translucent, 0x40 for black
        // mark, 0x20 for ddf and 0xE0 otherwise. A ddf gap of 0 or more always forces 0x20.
        if (operateHelper.getDdfGap() < 0) {
            switch (operateHelper.getLabelClearanceType()) {
                case translucent:
                    paperByte = (byte) density;
                    break;
                case blackmark:
                    paperByte = (byte) (density | 0x40);
                    break;
                case ddf:
                    paperByte = (byte) (density | 0x20);
                    break;
                default:
                    paperByte = (byte) (density | 0xE0);
                    break;
            }
        } else {
            paperByte = (byte) (density | 0x20);
        }
        // The cut type fills the low 3 bits of byte 5, and a negative value sends 7.
        int labelCutType = operateHelper.getLabelCutType();
        if (labelCutType >= 0) {
            cutTypeBits = (byte) (0x07 & labelCutType);
        } else {
            cutTypeBits = (byte) (0x07 & 7);
        }
        // Shift binds tighter than &, so the save type value is moved into bits 3–4. For example
        // value 2 gives 0x10, and byte 5 then becomes save | cut.
        saveTypeBits = (byte) (saveTypeBits | (0x18 & operateHelper.getLabelSaveType().getValue() << 3));
        datas[4] = paperByte;
        datas[5] = (byte) (saveTypeBits | cutTypeBits);
        // Bytes 6–7 hold the total label count (list size × copies). Bytes 8–9 hold the 1-based
        // number of the current label.
        int var = operateHelper.getPrintListCount() * operateHelper.getPrintCounts();
        byte[] varbytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(var));
        if (var > 255) {
            datas[6] = varbytes[1];
            datas[7] = varbytes[0];
        } else {
            datas[6] = varbytes[0];
            datas[7] = 0x00;
        }
        var = operateHelper.getCurrPrintNum();
        varbytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(var));
        if (var > 255) {
            datas[8] = varbytes[1];
            datas[9] = varbytes[0];
        } else {
            datas[8] = varbytes[0];
            datas[9] = 0x00;
        }
        // Byte 10 is always 1.
        datas[10] = (byte) 1;
        // Bytes 11–12 carry the print position computed in run(), and bytes 13–14 carry the frame
        // height.
        varbytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(printpos));
        if (printpos > 255) {
            datas[11] = varbytes[1];
            datas[12] = varbytes[0];
        } else {
            datas[11] = varbytes[0];
            datas[12] = 0x00;
        }
        varbytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(frameHeight));
        if (frameHeight > 255) {
            datas[13] = varbytes[1];
            datas[14] = varbytes[0];
        } else {
            datas[13] = varbytes[0];
            datas[14] = 0x00;
        }
        // Byte 15 is the low byte of the number of frames still to follow, so 0 marks the last
        // frame of a label. Byte 16 is always zero.
        datas[15] = (byte) (0xff & posIndex);
        datas[16] = 0x00;
        int index = headerLength;
        for (byte k : frameBytes) {
            datas[index++] = k;
        }
        datas[datas.length - 1] = this.operateHelper.getCheckNum(datas);
        return operateHelper.sendMessage(datas, 0, true, 10000);
    }

    @Override
    public void run() {
        try {
            // Checks the connection up to 10 times, 100 ms apart (about 1 s), then fails with code
            // 23. A stop request returns 777 at once.
            int waitNum = 0;
            while (!operateHelper.isConnected()) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                if (waitNum >= 10) {
                    System.out.println("打印机连接异常！");
                    this.operateHelper.callbackPrinterOperateInterface(23);
                    return;
                } else {
                    waitNum++;
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Waits, with no time limit, while a connection check is in progress. Only a stop
            // request breaks the wait.
            while (operateHelper.isCheckingConnection()) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Code 40 ends the job before anything is sent when the serial port is in use.
            if (operateHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                this.operateHelper.callbackPrinterOperateInterface(40);
                return;
            }
            // Blocks, polling every 5 ms, until the dot-array producer has at least one label
            // ready, showing the waiting texts meanwhile.
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {//dotlist点阵集合空值时等待
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                //修改UI显示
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

            //发送恢复指令，直到打印机应答
            while (responseType == ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType;
            }

            //修改UI显示
            if (!operateHelper.isHiddenPrintButton()) {
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            //dotlist点阵集合有值时执行打印
            for (int j = 0; j < operateHelper.getPrintListCount(); j++) {
                //循环打印
                int i = 1;
                for (; i <= operateHelper.getPrintCounts(); i++) {
                    // Blocks through pause, resume and error polling until the printer is ready or
                    // the job must end.
                    operateShakeHandCommand();
                    //取消打印操作
                    if (responseType == ResponseType.exit || responseType == ResponseType.resnull) {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (responseType == ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        } else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        //完成打印
                        this.operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    // On an app stop the printer gets a cancel only if at least one label was
                    // already sent, then code 777 is reported.
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        if (this.operateHelper.getSendPrintNum() > 0) {
                            operateCancelCommand(2000);
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        this.operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    // Reset so that the first 0x1B frame of this copy is actually sent.
                    responseType = ResponseType.resend;
                    // Overall 1-based label number. With 3 copies, j=1 and i=2 it is 3·1+2 = 5.
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * j + i);

                    // The progress button is hidden once the last label starts, unless the job is
                    // paused.
                    if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0 && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }

                    //发送打印前的状态检测
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (this.operateHelper.getSendPrintNum() > 0) {
                                operateCancelCommand(2000);
                                try {
                                    Thread.sleep(3000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            this.operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (this.operateHelper.getSendPrintNum() > 0) {
                                operateCancelCommand(2000);
                            }
                            //完成打印
                            this.operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        //修改UI显示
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
                    boolean printFlag = true;
                    // On RFID printers the job stops only when both the RFID queue and the bitmap
                    // queue are empty. Other printers need a bitmap. Nothing to print reports code
                    // 14.
                    if (operateHelper.isRFIDPrinter()) {
                        if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            printFlag = false;
                        }
                    } else {
                        if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            printFlag = false;
                        }
                    }
                    if (!printFlag) {
                        System.out.println("无打印内容！");
                        if (this.operateHelper.getSendPrintNum() > 0) {
                            operateCancelCommand(2000);
                        }
                        //完成打印
                        this.operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }

                    //发送打印指令
                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");

                    //修改UI显示
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    // Only the head entry of each RFID queue is used. The storage area defaults to
                    // epc and the byte type to single_byte when their queues are empty.
                    String strrfid = "";
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                        strrfid = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    if (!strrfid.isEmpty()) {
                        ixvodorPrinterOperateAPI.RFIDStorageLocation location = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            location = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        ixvodorPrinterOperateAPI.RFIDStorageByteType storageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            storageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }

                        //16进制字符串长度验证（双字节类型存储规则）
                        if (storageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            if (!strrfid.matches("^[A-Fa-f0-9]+$")) {
                                System.out.println("RFID内容（" + strrfid + "），不符合双字节类型存储规则！");
                                if (this.operateHelper.getSendPrintNum() > 0) {
                                    operateCancelCommand(2000);
                                }
                                //完成打印
                                this.operateHelper.callbackPrinterOperateInterface(41);
                                return;
                            }
                            if (strrfid.length() % 2 != 0) {
                                strrfid += "0";
                            }
                        }

                        byte[] rfidByte = null;
                        if (storageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {//以双字节类型存储写入
                            rfidByte = new byte[strrfid.length() / 2];
                            int j1 = 0;
                            for (int k = 0; k < strrfid.length(); k = k + 2) {
                                char hexChar = strrfid.charAt(k);
                                char unitedChar = strrfid.charAt(k + 1);
                                rfidByte[j1++] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(hexChar, unitedChar);
                            }
                        } else {//以单字节类型存储写入
                            // An empty hex string leaves rfidByte null, so no write frame is sent
                            // for this copy.
                            String strHex = ixvodorPrinterByteHelper.toHexString(strrfid);
                            if (!strHex.isEmpty()) {//判断字符串写入，存储上限数据为128个字节256个字符
                                if (strHex.length() > 256) {
                                    strHex = strHex.substring(0, 256);
                                }
                                rfidByte = ixvodorPrinterByteHelper.HexString2Bytes(strHex);
                            }
                        }
                        //存储数据写入
                        if (rfidByte != null) {
                            // An odd byte count gets one trailing zero byte, so 5 bytes become 6.
                            if (rfidByte.length % 2 != 0) {//补全为偶数长度
                                byte[] prgbytes = new byte[rfidByte.length + 1];
                                System.arraycopy(rfidByte, 0, prgbytes, 0, rfidByte.length);
                                prgbytes[prgbytes.length - 1] = (byte) 0;
                                rfidByte = prgbytes;
                            }
                            ArrayList<byte[]> rfidBytes = new ArrayList<>();
                            rfidBytes.add(rfidByte);

                            //发送写入指令
                            ResponseType respType = ResponseType.resend;
                            // The write is resent while the reply is resend. On resnull, error or
                            // reprint the reply is stored and i is decremented, so the same copy
                            // restarts from the status poll, including a fresh RFID write.
                            while (respType == ResponseType.resend) {
                                respType = parsingResponseByteArray(operate1ACommand(rfidBytes, location)).responseType;
                            }
                            if (respType == ResponseType.resnull || respType == ResponseType.error || respType == ResponseType.reprint) {
                                //重新打印当前张
                                responseType = respType;
                                i--;
                                continue;
                            }
                        }
                    }

                    //执行打印
                    ArrayList<ixvodorPrinterByteArrayHelper> currDot = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if (currDot != null && currDot.size() > 0) {
                        // The position comes from the label rectangle: element 1 for directions 0
                        // and 2, element 0 otherwise. It is scaled by verticalScale and passed
                        // through MathFloat.
                        float rulers = CreateC18DotArray.verticalScale;//标尺比例
                        int wh;
                        int printpos;
                        if (operateHelper.getPrintDirect() == 0 ||
                                operateHelper.getPrintDirect() == 2) {
                            wh = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(j)[1];
                            printpos = ixvodorPrinterManager.getInstance().MathFloat(wh * rulers);
                        } else {
                            wh = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(j)[0];
                            printpos = ixvodorPrinterManager.getInstance().MathFloat(wh * rulers);
                        }
                        boolean isExit = false;
                        for (int l = 0; l < currDot.size(); l++) {
                            ixvodorPrinterByteArrayHelper frame = currDot.get(l);
                            // Frames remaining after this one. With 3 frames the values sent are
                            // 2, 1 and 0.
                            int posIndex = currDot.size() - l - 1;
                            while (responseType == ResponseType.resend) {
                                //发送打印内容
                                responseType = parsingResponseByteArray(operate1BCommand(frame.getByteArray(), posIndex, frame.getHeight(), printpos)).responseType;
                            }

                            //打印机忙时查询状态等待
                            while (responseType == ResponseType.wait) {
                                responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.search)).responseType;
                                if (responseType == ResponseType.resend) {//收到重发码，继续循环判断是否完全打印
                                    responseType = ResponseType.wait;
                                }
                            }

                            //打印机中途需要请求取消打印
                            if (responseType == ResponseType.exit) {
                                isExit = true;
                            }
                            // On resnull, error or reprint the frame loop stops and i is
                            // decremented. The check after the loop then restarts this copy from
                            // its first frame.
                            if (responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint) {
                                //重新打印当前张
                                i--;
                                break;
                            }
                            responseType = ResponseType.resend;
                        }

                        if (responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint) {
                            continue;
                        }

                        //完成打印（成功）
                        operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * j + i);
                        System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                        this.operateHelper.callbackPrinterOperateInterface(999);

                        //打印机中途请求取消打印操作
                        if (isExit && operateHelper.getSendPrintNum() < operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) {
                            System.out.println("打印机请求取消打印操作！");
                            operateCancelCommand(2000);
                            //完成打印（失败）
                            this.operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                    }
                }

                //删除已处理的位图数据
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            // Code 0 is reported only after every label and copy has been processed.
            this.operateHelper.callbackPrinterOperateInterface(0);

            System.out.println("打印操作完成！");
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            this.operateHelper.callbackPrinterOperateInterface(2);
        }
    }
}
