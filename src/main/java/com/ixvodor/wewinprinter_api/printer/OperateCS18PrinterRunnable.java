/*
 * Drives one print job on a CS18-type printer from a background thread. run waits for a
 * connection, a free serial port and generated dot data, then for each label and each copy it does
 * a status handshake, may write an RFID tag with a 0x1A frame, and sends the label's dot blocks as
 * 0x1B frames. Every frame is HEAD, a two-byte length stored low byte first, a command byte, the
 * payload and a trailing checksum from getCheckNum; it goes out through sendMessage, and
 * parsingResponseByteArray from the parent protocol class classifies the reply. The responseType
 * field is the state shared by run and operateShakeHandCommand: each send loop repeats while it is
 * resend, and error, reprint or no-reply results make run retry the same copy. Label data is read
 * from the head of the dot-array thread's queues and removed only after all copies of that label
 * are done.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * CS18打印类型操作数据发送运行类
 */
class OperateCS18PrinterRunnable extends ixvodorPrinterParsingProtocol implements Runnable {

    /**
     * run and operateShakeHandCommand both read and overwrite this field. Because it starts at
     * resend, the first restore loop in run sends at least once, and each send loop repeats while
     * the value stays resend. operateCancelCommand keeps its own local variable of the same name
     * and leaves this field untouched.
     */
    private ResponseType responseType = ResponseType.resend;//当前应答状态
    /**
     * The same helper is also passed to the parent protocol class; it supplies the job settings,
     * the checksum, the transport and the app callbacks used throughout.
     */
    private ixvodorPrinterOperateHelper operateHelper;//打印机操作帮助类

    /**
     * 传入打印机操作帮助实例
     *
     * @param operateHelper 打印机操作帮助实例
     */
    public OperateCS18PrinterRunnable(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    /**
     * 指令类型
     */
    private enum PrintTaskState {
        /**
         * Each value becomes the sub-command byte at index 4 of the handshake frame: search 0x00,
         * pause 0x01, restore 0x02, cancel 0x03.
         */
        search, pause, restore, cancel
    }

    /**
     * CS18打印机握手
     *
     * @param printTaskState 打印任务主命令字标识
     * @return 返回指令字节数组
     */
    private byte[] operateShakeHand(PrintTaskState printTaskState) {
        //控制字符:(LEN_H=6)+(LEN_L=0)+(CMD=10H)+(DATA)
        //CMD(打印作业控制):66H
        //LEN:数据长度(2字节)
        //DATA:穿插参数
        //00H:查询打印机状态
        //01H:暂停打印
        //02H:恢复打印
        //03H:取消打印
        //示例：66 06 00 10 00 16H 数据长度6,查询打印机状态
        //98 06 00 10 00 84H
        //66 06 00 10 03 19H 取消打印作业
        byte[] byteString = new byte[]{HEAD, (byte) 0x06, (byte) 0x00, (byte) 0x10, (byte) 0x00, (byte) 0x00};

        // search, and any value not matched below, keep the 0x00 from the initializer; only pause,
        // restore and cancel overwrite index 4.
        switch (printTaskState) {
            case search:
            default:
                break;
            case pause:
                byteString[4] = 0x01;
                break;
            case restore:
                byteString[4] = 0x02;
                break;
            case cancel:
                byteString[4] = 0x03;
                break;
        }

        // The checksum is computed over the whole array while its last byte is still 0 and is then
        // stored in that byte, so every other byte must be final before this step.
        byteString[byteString.length - 1] = operateHelper.getCheckNum(byteString);

        // Returns the raw reply bytes, which every caller passes straight to
        // parsingResponseByteArray. The 0x1B frame uses the same trailing arguments; the 0x1A
        // frame uses the two-argument overload.
        return operateHelper.sendMessage(byteString, 0, true, 10000);
    }

    /**
     * CS18打印机握手指令
     */
    private void operateShakeHandCommand() {

        // exit means the printer asked to cancel. Returning here leaves the field at exit, so run
        // reports code -1 and stops.
        if (responseType == ResponseType.exit) return;

        // A no-reply result from the previous copy is turned back into resend, so the handshake is
        // retried instead of ending the job. run sees resnull only if the status query below
        // returns it again.
        if (responseType == ResponseType.resnull) {
            responseType = ResponseType.resend;
        }

        // Holds the last reError value already reported to the app, so the same code is not
        // reported on every poll. It starts at 0 on each call and is cleared after a resume or a
        // success reply.
        int REerrorBak = 0;
        ResponseResult responseResult;
        // Keeps polling while the printer asks for a resend, is paused, reports an error or is
        // waiting. It ends on success, exit, resnull or any other response type, or when the app
        // stops the thread. The status query below overwrites responseType on every pass, so that
        // query alone decides whether the loop goes on.
        while ((responseType == ResponseType.resend
                || responseType == ResponseType.pause
                || responseType == ResponseType.error
                || responseType == ResponseType.wait)
                && !operateHelper.isStopPrintThread()) {

            //程序请求暂停打印
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求暂停打印操作！");

                // The auto-pause flag is set before sending, so this branch does not fire again on
                // the next pass. The pause command repeats until its reply is anything but resend,
                // and the status query below then replaces that reply.
                operateHelper.setPrinterAutoPause(true);

                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    byte[] byteString = operateShakeHand(PrintTaskState.pause);
                    responseResult = parsingResponseByteArray(byteString);
                    responseType = responseResult.responseType;
                }
            }

            //手动恢复打印机暂停状态
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");

                // The flag is cleared before sending restore, so the resume is not sent a second
                // time on the next pass.
                operateHelper.setPrinterAutoPause(false);

                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    byte[] byteString = operateShakeHand(PrintTaskState.restore);
                    responseResult = parsingResponseByteArray(byteString);
                    responseType = responseResult.responseType;
                }

                // After resuming, any error that is still present is reported again by the message
                // step below.
                REerrorBak = 0;
            }

            // This status query decides what the loop does next; its result replaces whatever the
            // pause or restore command returned.
            byte[] byteString = operateShakeHand(PrintTaskState.search);
            responseResult = parsingResponseByteArray(byteString);
            responseType = responseResult.responseType;

            //页错误处理
            if (responseType == ResponseType.error) {
                // Setting auto-pause after an error means that on the next pass, if the app itself
                // has not paused, the resume branch above sends a restore command before querying
                // again.
                operateHelper.setPrinterAutoPause(true);
            }

            //收到打印机返回的页错误状态
            if (responseType == ResponseType.pause) {
                // Code 34 goes out only when neither the app nor an earlier printer pause has set
                // the flags, so repeated pause replies stay silent until a success reply clears
                // the flag.
                if (!operateHelper.isPausePrintThread()) {
                    if (!operateHelper.isPrinterAutoPause()) {
                        System.out.println("打印机请求暂停打印操作！");
                        //提示安卓APP打印暂停
                        operateHelper.callbackPrinterOperateInterface(34);
                    }
                }
                // As with an error, the flag set here makes the resume branch send restore on the
                // next pass whenever the app is not paused.
                operateHelper.setPrinterAutoPause(true);
            }

            //手动恢复打印机暂停状态
            if (responseType == ResponseType.success) {
                // Code 36 is reported only when the app's pause flag and the auto-pause flag are
                // both set. The auto-pause flag is then cleared in every success case.
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    //提示安卓APP打印恢复
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);

                // The memory is cleared here, so a non-zero reError carried on a success reply is
                // reported again at once.
                REerrorBak = 0;
            }

            //显示消息处理
            if (REerrorBak != responseResult.reError) {
                REerrorBak = responseResult.reError;
                if (REerrorBak != 0) {
                    //提示安卓APP消息
                    operateHelper.callbackPrinterOperateInterface(REerrorBak);
                } else {
                    // A zero after an error restores the normal progress text: the pausing wording
                    // if the app has paused, the printing wording otherwise.
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);//打印暂停
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);//已打印
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);//打印中
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);//准备打印
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);//条码总数
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }
        }
    }

    /**
     * CS18打印机停止打印操作，取消打印
     */
    private void operateCancelCommand() {

        // The cancel frame is sent only while the helper reports that the print thread is
        // stopping; otherwise this returns without sending.
        if (!operateHelper.isStoppingPrintThread()) return;

        ResponseResult responseResult;
        // This local shadows the field, so sending cancel never changes the shared responseType
        // that run and the handshake rely on.
        ResponseType responseType = ResponseType.resend;
        // The cancel frame repeats until any reply other than resend arrives; there is no retry
        // count.
        while (responseType == ResponseType.resend) {
            byte[] byteString = operateShakeHand(PrintTaskState.cancel);
            responseResult = parsingResponseByteArray(byteString);
            responseType = responseResult.responseType;
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////0x1A	打印数据体(RFID)///////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * CS18写入RFID命令
     *
     * @param rfidHexStringList   RFID写码数据列表
     * @param storageLocationType RFID写码存放位置
     * @return 返回指令字节数组
     */
    private byte[] operate1ACommand(ArrayList<byte[]> rfidHexStringList, ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocationType) {
        //控制字符:(LEN_H)+(LEN_L)+(CMD=1AH)+写码存储区域1+写码长度1+写码数据1+...+写码存储区域n+写码长度n+写码数据n
        //CMD(打印作业控制):66H
        //LEN:数据长度(2字节)
        //DATA:穿插参数
        //写码存储区:
        //00H:保留区
        //01H:EPC
        //02H:TID
        //03H:用户区
        //写码长度：(1字节)
        //写码数据长度为双字节倍数
        //示例：66 0A 00 1A 01 08 **** **** **** **** 65H

        //以步骤进入操作
        ArrayList<byte[]> fixRfidHexStringList = new ArrayList<>();

        // Five bytes cover the framing: HEAD, two length bytes, the command and the checksum. Each
        // entry adds its data plus a storage-area byte and a length byte, so one 8-byte code gives
        // 5 + 8 + 2 = 15.
        int byteCount = 5;
        for (byte[] rfidHexString : rfidHexStringList) {
            byteCount += rfidHexString.length + 2;
            byte[] entry = new byte[rfidHexString.length + 2];
            // The initial 3 (user area) is kept for any location value outside the four cases. All
            // entries in one call share the same area code, because the location is a single
            // parameter.
            int serialNumber = 3;
            switch (storageLocationType) {
                case reserved:
                    serialNumber = 0;
                    break;
                case epc:
                    serialNumber = 1;
                    break;
                case tid:
                    serialNumber = 2;
                    break;
                case user:
                    serialNumber = 3;
                    break;
            }
            entry[0] = (byte) serialNumber;
            // The length byte holds length & 0xff, so 8 is written as 0x08, and a length of 256 or
            // more keeps only its low 8 bits.
            entry[1] = (byte) (rfidHexString.length & 0xff);
            int indexNum = 2;
            for (byte bytes : rfidHexString) {
                entry[indexNum] = bytes;
                indexNum++;
            }

            fixRfidHexStringList.add(entry);
        }

        // Index 1 to 2 hold the length, index 3 the command, index 4 onward the entries back to
        // back, and the last index the checksum.
        byte[] byteString = new byte[byteCount];

        byteString[0] = HEAD;
        byteString[3] = 0x1A;

        //其他段
        byte[] lenString = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(byteCount));
        if (byteCount > 255) {
            byteString[1] = lenString[1];
            byteString[2] = lenString[0];
        } else {
            byteString[1] = lenString[0];
            byteString[2] = 0x00;
        }

        //写码
        int indexNum = 4;
        // Entries are copied in list order, each as area, length, data, ending just before the
        // checksum slot.
        for (byte[] rfidCode : fixRfidHexStringList) {
            for (byte bytes : rfidCode) {
                byteString[indexNum] = bytes;
                indexNum++;
            }
        }

        //添加校验位
        byteString[byteString.length - 1] = operateHelper.getCheckNum(byteString);

        // The reply goes back to run's write loop, which resends this frame while the parsed
        // result is resend.
        return operateHelper.sendMessage(byteString, 0);
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////0x1B	打印数据体(打印)///////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * CS18打印图形点阵数据命令
     *
     * @param dotBytes       打印点阵数据
     * @param currIndex      打印列表序号
     * @param blockHeight    点阵块行数
     * @param labelPosition  定位距离
     * @return 返回指令字节数组
     */
    private byte[] operate1BCommand(byte[] dotBytes, int currIndex, int blockHeight, int labelPosition) {
        //控制字符:(LEN_H)+(LEN_L)+(CMD=1BH)+参数数据+点阵数据
        //CMD(打印作业控制):66H
        //参数数据（1+1+2+2+2+1+1）：
        //浓度：5bit，00000（0A）~11111（1F）
        //撕标间隙模式：2bit，00（C0）手撕；01（40）黑标线；10（80）缝隙；11（00）透明
        //标签保存类型：2bit，00（00）撕标；01（08）剥离；10（10）切刀；11（18）延时切刀
        //切刀模式：3bit，000（0）禁用；001（1）1pitch；010（2）2pitch；011（3）3pitch；101（5）5pitch；111（7）7pitchpitch
        //打印张数：双字节
        //当前张数：双字节
        //定位（1+2）：定位起始00（00），定位结束标签(01)，定位释放（02），定位撕纸模式01（01），切刀，定位释放（03）；定位距离（双字节单位0.1mm）
        //距离标签顶部0.1mm(双字节)
        //点阵数据
        //参数数据***2个字节
        //标签保存类型***2个字节
        //标签保存类型***2个字节
        //示例：66 16 00 1B 04 08 1E 08 05 0A 00 05 00 08 00 00 00 **** **** ...校验位

        int byteCount = 17 + dotBytes.length;

        // byteCount already counts the 17 header and parameter bytes plus the dots. The extra slot
        // is the checksum, and the length field holds the whole frame, byteCount + 1.
        byte[] byteString = new byte[byteCount + 1];

        // Layout: 0 HEAD, 1 to 2 length, 3 command, 4 density and gap bits, 5 save and cut bits, 6
        // to 7 total sheets, 8 to 9 current sheet, 10 positioning mode, 11 to 12 position, 13 to
        // 14 block height, 15 block index, 16 zero, 17 onward dots, last byte checksum.
        byteString[0] = HEAD;
        // Uses the same low-byte-first rule as the 0x1A frame. For example, 300 dot bytes give a
        // total of 318, which is above 255 and so takes the two-byte branch.
        byte[] lenString = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(byteCount + 1));
        if (byteCount + 1 > 255) {
            byteString[1] = lenString[1];
            byteString[2] = lenString[0];
        } else {
            byteString[1] = lenString[0];
            byteString[2] = 0x00;
        }
        byteString[3] = 0x1B;


        //判断浓度
        //浓度：5bit，00000（0A）~11111（1F）
        int paramDensity = operateHelper.getDarkness() > 0 ? operateHelper.getDarkness() & 0x1f : 0x1f;
        //判断标签类型
        byte fixDensity;
        // paramDensity keeps darkness in the low 5 bits, and a darkness of 0 or below becomes
        // 0x1F; darkness 10 gives 0x0A and 40 gives 40 & 0x1F = 8. When getDdfGap() is negative
        // the upper bits follow the clearance type; otherwise 0x20 is used whatever the type.
        if (operateHelper.getDdfGap() < 0) {
            switch (operateHelper.getLabelClearanceType()) {
                case ddf:
                    fixDensity = (byte) (paramDensity | 0x20);//缝隙
                    break;
                case blackmark:
                    fixDensity = (byte) (paramDensity | 0x40);//黑标线
                    break;
                case translucent:
                    fixDensity = (byte) (paramDensity | 0x00);//透明
                    break;
                default:
                    // Any clearance type other than the three listed ORs in 0xE0, setting the top
                    // three bits of the byte.
                    fixDensity = (byte) (paramDensity | 0xE0);//手撕
                    break;
            }
        } else {
            fixDensity = (byte) (paramDensity | 0x20);//缝隙
        }
        byteString[4] = fixDensity;

        //判断切刀类型
        //切刀模式：3bit，000（0）禁用；001（1）1pitch；010（2）2pitch；011（3）3pitch；101（5）5pitch；111（7）7pitchpitch
        int fixCutType = operateHelper.getLabelCutType() >= 0 ? operateHelper.getLabelCutType() & 0x07 : 0x07;
        //标签保存类型：2bit，00（00）撕标；01（08）剥离；10（10）切刀；11（18）延时切刀
        int fixSaveType = operateHelper.getLabelSaveType().getValue() << 3 & 0x18;

        // The save type value is shifted into bits 3 to 4 and the cut type masked into bits 0 to
        // 2, with a negative cut type becoming 7. Save value 2 with cut type 1 gives 0x10 | 0x01 =
        // 0x11; save values above 3 lose bits to the 0x18 mask.
        byteString[5] = (byte) (fixSaveType | fixCutType);

        //打印总数				
        byte[] fixCount = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        // The total is label count times copies per label: 3 labels × 2 copies = 6, written 06 00.
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255) {
            byteString[6] = fixCount[1];
            byteString[7] = fixCount[0];
        } else {
            byteString[6] = fixCount[0];
            byteString[7] = 0x00;
        }

        //当前打印序号
        byte[] fixCurrNum = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        // The current sheet is the 1-based running number that run sets just before sending this
        // copy.
        if (operateHelper.getCurrPrintNum() > 255) {
            byteString[8] = fixCurrNum[1];
            byteString[9] = fixCurrNum[0];
        } else {
            byteString[8] = fixCurrNum[0];
            byteString[9] = 0x00;
        }

        //定位手撕纸
        byteString[10] = 0x01;

        //定位距离（单位0.1mm）
        byte[] fixPosition = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelPosition));
        // labelPosition is the heightPos that run derives from the label rectangle, written in the
        // same byte order.
        if (labelPosition > 255) {
            byteString[11] = fixPosition[1];
            byteString[12] = fixPosition[0];
        } else {
            byteString[11] = fixPosition[0];
            byteString[12] = 0x00;
        }

        //距离标签顶部0.1mm(双字节)
        byte[] fixHeightPos = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(blockHeight));
        // blockHeight is the height of this dot block as run passes it from the byte-array helper.
        if (blockHeight > 255) {
            byteString[13] = fixHeightPos[1];
            byteString[14] = fixHeightPos[0];
        } else {
            byteString[13] = fixHeightPos[0];
            byteString[14] = 0x00;
        }

        //标签序号
        byteString[15] = (byte) (currIndex & 0xff);

        //点阵计数
        byteString[16] = 0x00;

        //点阵数据
        int indexNum = 17;
        // Dots fill index 17 up to the byte before the checksum, because the array holds exactly
        // 17 + dots + 1 bytes.
        for (byte bytes : dotBytes) {
            byteString[indexNum] = bytes;
            indexNum++;
        }

        //添加校验位
        byteString[byteString.length - 1] = operateHelper.getCheckNum(byteString);

        // The reply returns to run's block loop, which parses it and resends this same block while
        // the result is resend.
        return operateHelper.sendMessage(byteString, 0, true, 10 * 1000);
    }


    /**
     * Runs the whole job. Each return is preceded by a callback code, and any exception thrown
     * inside is caught and reported as code 2 instead of escaping the thread.
     */
    @Override
    public void run() {

        try {
            //开始打印操作
            if (true) {
                // Waits for the connection with up to 10 checks and 100 ms sleeps, so it gives up
                // with code 23 after about one second unless a stop request ends it first with
                // code 777.
                int waitNum = 0;
                while (!operateHelper.isConnected()) {
                    //用户退出操作
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        //异常退出APP打印
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    if (waitNum >= 10) {
                        System.out.println("打印机连接异常！");
                        //异常退出APP打印
                        operateHelper.callbackPrinterOperateInterface(23);
                        return;
                    }

                    waitNum++;

                    try {
                        Thread.sleep(100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // While the connection is still being checked, this polls every 10 ms with no
                // limit; only a stop request ends it early.
                while (operateHelper.isCheckingConnection()) {
                    //用户退出操作
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        //异常退出APP打印
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    try {
                        Thread.sleep(10);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // A busy serial port ends the job with code 40 before any frame is sent.
                if (operateHelper.isSerialWorking()) {
                    System.out.println("打印机串口被占用！");
                    //异常退出APP打印
                    operateHelper.callbackPrinterOperateInterface(40);
                    return;
                }

                // Waits 5 ms at a time, with no limit, until the dot-array thread reports at least
                // one label ready, and shows the waiting text meanwhile.
                while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                    //用户退出操作
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        //异常退出APP打印
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);//打印等待
                    ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);//生成中
                    ixvodorPrinterAsyncProgress.showRemark = "";
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    try {
                        Thread.sleep(5);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                //初始状态
                while (responseType == ResponseType.resend) {
                    //用户退出操作
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        //异常退出APP打印
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // A restore command goes out before the first label and repeats until the
                    // reply is not resend.
                    byte[] byteString = operateShakeHand(PrintTaskState.restore);
                    ResponseResult responseResult = parsingResponseByteArray(byteString);
                    responseType = responseResult.responseType;
                }

                //显示打印按钮
                if (!operateHelper.isHiddenPrintButton()) {
                    ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
                }

                // currIndex walks the labels and copyIndex counts copies from 1 to
                // getPrintCounts(); both bounds are re-read on every pass. Dot and RFID data come
                // from the queue heads, while getLabelRectangleList is indexed by currIndex,
                // because the queues are dequeued after each label and the rectangle list is not.
                for (int currIndex = 0; currIndex < operateHelper.getPrintListCount(); currIndex++) {
                    for (int copyIndex = 1; copyIndex <= operateHelper.getPrintCounts(); copyIndex++) {

                        //握手指令
                        operateShakeHandCommand();

                        //判断返回状态
                        if (responseType == ResponseType.exit ||
                                responseType == ResponseType.resnull) {

                            // resnull here means the status query got no reply. Both cases end the
                            // job with -1 without sending a cancel frame.
                            if (responseType == ResponseType.resnull) {
                                System.out.println("打印机无应答！");
                            } else {
                                System.out.println("打印机请求取消打印操作！");
                            }
                            //异常退出APP打印
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }

                        //检查并发送点阵数据
                        if (true) {
                            //用户退出操作
                            if (operateHelper.isStopPrintThread()) {
                                System.out.println("程序请求取消打印操作！");
                                // getSendPrintNum() counts finished sheets, so a cancel frame is
                                // sent only once at least one sheet has gone out.
                                if (operateHelper.getSendPrintNum() > 0) {//已在打印中，取消打印
                                    operateCancelCommand();
                                }
                                //异常退出APP打印
                                operateHelper.callbackPrinterOperateInterface(777);
                                return;
                            }

                            //预备发送点阵数据
                            responseType = ResponseType.resend;

                            //当前预备发送张数
                            operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * currIndex + copyIndex);

                            //非暂停打印操作
                            if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0) {
                                // The current number is printCounts × currIndex + copyIndex, so 2
                                // copies, currIndex 1 and copyIndex 2 give 4. Total minus current
                                // reaches 0 only on the last sheet (6 of 3 × 2), where the
                                // progress button is hidden unless a pause is in effect.
                                if (!operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
                                    ixvodorPrinterAsyncProgress.hiddenProgressButton();
                                }
                            }

                            //异常点阵
                            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                                //用户退出操作
                                if (operateHelper.isStopPrintThread()) {
                                    System.out.println("程序请求取消打印操作！");
                                    if (operateHelper.getSendPrintNum() > 0) {//已在打印中，取消打印
                                        operateCancelCommand();
                                    }
                                    //异常退出APP打印
                                    operateHelper.callbackPrinterOperateInterface(777);
                                    return;
                                } else if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {//点阵生成线程停止
                                    System.out.println("点阵生成线程已终止，异常退出！");
                                    if (operateHelper.getSendPrintNum() > 0) {//已在打印中，取消打印
                                        operateCancelCommand();
                                    }
                                    //异常退出APP打印
                                    operateHelper.callbackPrinterOperateInterface(-1);
                                    return;
                                }

                                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);//打印等待
                                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);//生成中
                                ixvodorPrinterAsyncProgress.showRemark = "";
                                ixvodorPrinterAsyncProgress.showIntro = "";

                                try {
                                    Thread.sleep(5);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            boolean dotArrayReady = false;//是否存在打印数据
                            // An RFID printer may print a label that has only RFID data; other
                            // printers need dot data. With neither, the job ends with code 14.
                            if (operateHelper.isRFIDPrinter()) {
                                //RFID打印机：RFID数据为空&&点阵数据为空，不打印
                                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0) {
                                    dotArrayReady = true;
                                }
                            } else {
                                //普通打印机：点阵数据为空，不打印
                                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0) {
                                    dotArrayReady = true;
                                }
                            }

                            //不存在打印数据
                            if (!dotArrayReady) {
                                System.out.println("无打印内容！");
                                //取消操作
                                if (operateHelper.getSendPrintNum() > 0) {//已在打印中，取消打印
                                    operateCancelCommand();
                                }
                                //异常退出APP打印
                                operateHelper.callbackPrinterOperateInterface(14);
                                return;
                            } else {
                                System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                            }

                            if (operateHelper.isPausePrintThread()) {
                                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);//打印暂停
                                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);//已打印
                            } else {
                                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);//打印中
                                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);//准备打印
                            }
                            ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);//条码总数
                            ixvodorPrinterAsyncProgress.showIntro = "";

                            //RFID数据
                            String rfidOriginString = operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0 ? operateHelper.getDotArrayThreadClass().getRfidStringList().get(0) : "";

                            //开始发送RFID数据
                            if (true) {

                                // Only the first queued RFID string is used for this label, and an
                                // empty string skips the write. The location defaults to EPC and
                                // the byte type to single-byte when their queues are empty.
                                if (!rfidOriginString.isEmpty()) {
                                    ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                                    if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                                        rfidStorageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                                    }
                                    String rfidHexString = "";
                                    //获取RFID字节类型
                                    ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                                    if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                                        rfidStorageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                                    }
                                    // Double-byte mode treats the string as hex digits, and an odd
                                    // count gets a trailing '0', so "ABC" becomes "ABC0". Any
                                    // other character ends the job with code 41.
                                    if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                                        //双字节存储：数据长度必须为偶数
                                        if (rfidOriginString.matches("^[A-Fa-f0-9]+$")) {
                                            //偶数检测
                                            rfidHexString = rfidOriginString.length() % 2 == 0 ? rfidOriginString : rfidOriginString + "0";
                                        } else {
                                            System.out.println("RFID内容（" + rfidOriginString + "），不符合双字节类型存储规则！");
                                            //取消操作
                                            if (operateHelper.getSendPrintNum() > 0) {//已在打印中，取消打印
                                                operateCancelCommand();
                                            }
                                            //异常退出APP打印
                                            operateHelper.callbackPrinterOperateInterface(41);
                                            return;
                                        }
                                    }

                                    byte[] rfidByte = null;
                                    if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                                        //双字节编码
                                        rfidByte = new byte[rfidHexString.length() / 2];
                                        // Each pair of hex characters is passed to
                                        // HexStringUnite2Bytes to form one byte, so "ABC0" yields
                                        // two bytes.
                                        for (int rfidBitIndex = 0; rfidBitIndex < rfidHexString.length(); rfidBitIndex += 2) {
                                            char char1 = rfidHexString.charAt(rfidBitIndex);
                                            char char2 = rfidHexString.charAt(rfidBitIndex + 1);
                                            //还原为一个字节
                                            rfidByte[rfidBitIndex / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(char1, char2);
                                        }
                                    } else {
                                        //单字节编码
                                        rfidHexString = ixvodorPrinterByteHelper.toHexString(rfidOriginString);
                                        // Single-byte mode converts the text with toHexString and
                                        // keeps at most the first 256 hex characters. An empty
                                        // result leaves rfidByte null, so no write frame is sent.
                                        if (!rfidHexString.isEmpty()) {

                                            if(rfidHexString.length() > 256) {
                                                rfidHexString = rfidHexString.substring(0, 256);
                                            }

                                            rfidByte = ixvodorPrinterByteHelper.HexString2Bytes(rfidHexString);
                                        }
                                    }

                                    //直接发送写码命令
                                    if (rfidByte != null) {
                                        // An odd byte count gets one trailing 0x00, so the data is
                                        // a whole number of two-byte units as the 0x1A header
                                        // comment requires; 5 bytes become 6.
                                        if (rfidByte.length % 2 != 0) {
                                            byte[] newByteArray = new byte[rfidByte.length];
                                            System.arraycopy(rfidByte, 0, newByteArray, 0, rfidByte.length);
                                            rfidByte = new byte[rfidByte.length + 1];
                                            System.arraycopy(newByteArray, 0, rfidByte, 0, newByteArray.length);
                                            rfidByte[rfidByte.length - 1] = (byte) 0x00;
                                        }
                                        ArrayList<byte[]> rfidHexStringList = new ArrayList<>();
                                        rfidHexStringList.add(rfidByte);
                                        ResponseResult responseResult;
                                        //RFID写码
                                        while (responseType == ResponseType.resend) {
                                            // The write frame repeats until the reply is not
                                            // resend.
                                            byte[] byteString = operate1ACommand(rfidHexStringList, rfidStorageLocation);
                                            responseResult = parsingResponseByteArray(byteString);
                                            responseType = responseResult.responseType;
                                        }

                                        //判断返回：重打印，出错，打印机无应答
                                        if (responseType == ResponseType.resnull ||
                                                responseType == ResponseType.error ||
                                                responseType == ResponseType.reprint) {
                                            // Decrementing copyIndex before continue makes the
                                            // loop's increment land on the same copy, so this copy
                                            // is retried from its handshake. That handshake starts
                                            // from this value: resnull turns into resend, error
                                            // keeps polling status, and reprint skips the polling.
                                            copyIndex--;//还原为自身
                                            continue;
                                        }
                                    }

                                    //重置为预备发送点阵数据
                                    responseType = ResponseType.resend;
                                }
                            }

                            //开始点阵数据
                            if (true) {
                                ResponseResult responseResult;
                                //业务逻辑对齐后，降低字节集合的取值难度
                                ArrayList<ixvodorPrinterByteArrayHelper> currDotByteArrayList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);

                                // The list is the block list of the label at the queue head. A
                                // null or empty list sends no dots and leaves the sent count
                                // unchanged.
                                if (currDotByteArrayList != null && currDotByteArrayList.size() > 0) {
                                    float verScale = CreateCS18DotArray.verticalScale;

                                    //定位计算边距
                                    int heightPos;
                                    //横向打印（展示可见区域）
                                    if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) {//横向
                                        // heightPos is the rectangle's element 1 for directions 0
                                        // and 2 and element 0 otherwise, multiplied by
                                        // CreateCS18DotArray.verticalScale and passed through
                                        // MathFloat. Every block of this label carries the same
                                        // value.
                                        heightPos = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(currIndex)[1] * verScale);
                                    } else {
                                        heightPos = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(currIndex)[0] * verScale);
                                    }

                                    //开始发送点阵数据
                                    boolean isExit = false;
                                    for (int dotIndex = 0; dotIndex < currDotByteArrayList.size(); dotIndex++) {
                                        ixvodorPrinterByteArrayHelper dotByteArray = currDotByteArrayList.get(dotIndex);
                                        // Block indexes count down so that the last block is sent
                                        // with 0; three blocks go out as 2, 1, 0.
                                        int fixIndex = currDotByteArrayList.size() - dotIndex - 1;//最后一个为0

                                        //发送点阵编码
                                        while (responseType == ResponseType.resend) {
                                            // heightPos fills bytes 11-12 and the block height
                                            // bytes 13-14.
                                            byte[] byteString = operate1BCommand(dotByteArray.getByteArray(), fixIndex, dotByteArray.getHeight(), heightPos);
                                            responseResult = parsingResponseByteArray(byteString);
                                            responseType = responseResult.responseType;
                                        }

                                        //打印机暂停打印操作
                                        //发送状态查询，直到打印机恢复打印状态
                                        while (responseType == ResponseType.wait) {
                                            // While the printer reports wait, status is polled. A
                                            // resend reply is mapped back to wait, so polling goes
                                            // on until some other state arrives.
                                            byte[] byteString = operateShakeHand(PrintTaskState.search);
                                            responseResult = parsingResponseByteArray(byteString);
                                            responseType = responseResult.responseType;
                                            if (responseType == ResponseType.resend) {
                                                responseType = ResponseType.wait;//继续等待
                                            }
                                        }

                                        //验证是否需要提前退出打印操作
                                        if (responseType == ResponseType.exit) {//收到停止打印(CANCEL)指令，退出
                                            // An exit reply does not stop the remaining blocks. It
                                            // is only remembered, the field is reset to resend
                                            // below, and the cancel comes after this sheet is
                                            // counted.
                                            isExit = true;//关闭程序打印
                                        }

                                        //判断返回：重打印，出错，打印机无应答
                                        if (responseType == ResponseType.resnull ||
                                                responseType == ResponseType.error ||
                                                responseType == ResponseType.reprint) {
                                            // Breaking with copyIndex reduced leaves the error
                                            // value in responseType, so the check after the loop
                                            // skips counting and the outer loop retries the same
                                            // copy.
                                            copyIndex--;//还原为自身
                                            break;
                                        } else {
                                            responseType = ResponseType.resend;
                                        }
                                    }//end for

                                    //判断返回：重打印，出错，打印机无应答
                                    if (responseType == ResponseType.resnull ||
                                            responseType == ResponseType.error ||
                                            responseType == ResponseType.reprint) {
                                        continue;
                                    }

                                    //已发送张数+1
                                    operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * currIndex + copyIndex);

                                    // The sent count uses the same formula as the current number,
                                    // so 2 copies, currIndex 1 and copyIndex 2 record sheet 4.
                                    // Code 999 is then reported for each finished sheet.
                                    System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");

                                    //操作完成后返回成功
                                    operateHelper.callbackPrinterOperateInterface(999);

                                    // An exit on the final sheet is not treated as a cancellation,
                                    // because the sent count already equals the total.
                                    if (isExit && operateHelper.getSendPrintNum() < operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) {//打印未结束，但收到STOP指令退出时
                                        System.out.println("打印机请求取消打印操作！");
                                        //停止打印通知
                                        operateCancelCommand();
                                        //异常退出APP打印
                                        operateHelper.callbackPrinterOperateInterface(-1);
                                        return;
                                    }
                                }
                            }

                        }//end if

                    }//end for
                    //清除已打印队列缓存
                    if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                        // Queue heads are removed only after every copy of a label, so all copies
                        // read the same entries. Each of the four queues is dequeued separately
                        // and only when non-empty, and the ready count is then lowered by one.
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
                    //减少打印等待序号
                    operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
                }
                //返回执行成功，通知打印操作完成
                operateHelper.callbackPrinterOperateInterface(0);
                // Reached only after every label and copy has been sent; code 0 has just been
                // reported.
                System.out.println("打印操作完成！");
            }
        } catch (Exception ex) {
            // Any exception thrown anywhere in the job body ends up here and is reported to the
            // app as code 2.
            System.out.println("发送打印操作指令异常，原因：" + ex.getMessage());
            //异常退出APP打印
            operateHelper.callbackPrinterOperateInterface(2);
        }
    }

}
