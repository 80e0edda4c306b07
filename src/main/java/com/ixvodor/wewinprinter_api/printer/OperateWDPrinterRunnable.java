/*
 * Runs one print job for a WD-series printer on its own thread. run() first waits for the
 * connection and for the dot-array generator. Then, for each column and each copy, it polls
 * printer status with the 0x10 handshake, writes any RFID payload with the 0x1A command and sends
 * the label's bitmap chunks with the 0x1B command. Every frame holds HEAD, a two-byte
 * little-endian length, a command byte, the payload and a checksum from operateHelper.getCheckNum
 * in the last slot. The responseType field carries the last parsed reply from one step to the
 * next, so each send loop needs it reset to resend first. Progress goes out through operateHelper
 * callbacks and the static fields of ixvodorPrinterAsyncProgress, and the generator's queues are
 * read from their head, one entry per column.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * WD系列打印机通讯指令操作异步线程
 */
class OperateWDPrinterRunnable extends ixvodorPrinterParsingProtocol implements Runnable{
    //解析返回数据结果
    private ixvodorPrinterParsingProtocol.ResponseType responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;

    //实例化一个打印操作辅助类
    private ixvodorPrinterOperateHelper operateHelper = null;

    /**
     * 构造函数
     * @param operateHelper 指定的打印操作辅助类
     */
    public OperateWDPrinterRunnable(ixvodorPrinterOperateHelper operateHelper) {
        // The same helper goes to the parsing base class, whose parsingResponseByteArray turns
        // each reply into the ResponseResult used below; it is also kept here for building frames,
        // sending them and reporting.
        super(operateHelper);

        this.operateHelper = operateHelper;
    }


    /**
     * 【握手指令】
     * 备注：查询打印任务状态，或操作打印任务处于暂停或恢复或取消状态
     */
    private byte[] operateShakeHand(PrintTaskState state) {
        // Fixed six-byte frame: length 6 with a zero high byte, command 0x10, and one state byte
        // chosen by the switch below.
        byte[] shakeHandByte = new byte[6];
        shakeHandByte[0] = HEAD;
        shakeHandByte[1] = (byte) 0x06;
        shakeHandByte[2] = (byte) 0x00;
        shakeHandByte[3] = (byte) 0x10;
        switch (state) {
            case pause:
                shakeHandByte[4] = (byte) 0x01;
                break;
            case restore:
                shakeHandByte[4] = (byte) 0x02;
                break;
            case cancel:
                shakeHandByte[4] = (byte) 0x03;
                break;
            default:
                shakeHandByte[4] = (byte) 0x00;
                break;
        }
        // The checksum is computed while the last slot still holds its initial 0.
        shakeHandByte[5] = operateHelper.getCheckNum(shakeHandByte);

        // Passes true and 10 * 1000, like the bitmap command, while the RFID command uses the
        // two-argument send. Callers loop on the parsed reply, so a reply parsed as resend makes
        // them build and send this frame again.
        return operateHelper.sendMessage(shakeHandByte, 0, true, 10 * 1000);
    }


    /**
     * 【操作握手指令】
     * 备注：查询打印机状态直到打印机可继续打印或退出或取消打印
     */
    private void operateShakeHandCommand() {

        // An exit reply is left in place and no query is sent, so run() sees it right after this
        // call and ends the job.
        if(responseType == ixvodorPrinterParsingProtocol.ResponseType.exit) {
            return;
        }

        // A missing reply is turned back into resend, so the polling loop below runs instead of
        // the job ending at once.
        if (responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
            responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
        }

        //已记录异常事件
        int checkRe_error = 0;

        //当响应结果为重发或暂停或异常或等待时，且未请求停止打印时
        while ((responseType == ixvodorPrinterParsingProtocol.ResponseType.resend ||
                responseType == ixvodorPrinterParsingProtocol.ResponseType.pause ||
                responseType == ixvodorPrinterParsingProtocol.ResponseType.error ||
                responseType == ixvodorPrinterParsingProtocol.ResponseType.wait) &&
                !operateHelper.isStopPrintThread()) {

            // The loop only starts when the last reply was resend, pause, error or wait. A success
            // left from an earlier step skips polling entirely, for example the restore reply
            // run() gets before the first label. In this branch the user asked to pause and the
            // printer has not yet been told, so pause frames go out until the reply is something
            // other than resend.
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u6682\u505c\u6253\u5370\u64cd\u4f5c\uff01");
                //标记打印机处于自动请求暂停状态
                operateHelper.setPrinterAutoPause(true);

                // Resetting to resend makes the inner loop send at least once; the reply it ends
                // with is overwritten by the status query further down anyway.
                responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                while (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                    responseType = parsingResponseByteArray(operateShakeHand(
                            PrintTaskState.pause)).responseType;
                }
            }

            // The user lifted the pause while the auto-pause flag is still set, so a restore is
            // sent. The flag is also set after a status reply of error, so after an error the next
            // pass sends a restore too, unless the user is pausing.
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u6062\u590d\u6253\u5370\u64cd\u4f5c\uff01");
                //标记打印机不处于自动请求暂停状态
                operateHelper.setPrinterAutoPause(false);

                responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                while (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                    responseType = parsingResponseByteArray(operateShakeHand(
                            PrintTaskState.restore)).responseType;
                }
                // Clearing the recorded code means the next nonzero code from the printer is
                // reported again, even if it equals the last one.
                checkRe_error = 0;
            }

            //操作握手协议-查询打印状态
            ixvodorPrinterParsingProtocol.ResponseResult checkDataResult = parsingResponseByteArray(
                    operateShakeHand(PrintTaskState.search));

            // Every pass ends with a search query whose reply decides whether the loop goes on.
            // Only resend, pause, error or wait keep it going, and only while no stop is
            // requested.
            responseType = checkDataResult.responseType;
            // An error reply sets the auto-pause flag, which the restore branch above reacts to on
            // the next pass.
            if (responseType == ixvodorPrinterParsingProtocol.ResponseType.error) {
                //标记打印机处于自动请求暂停状态
                operateHelper.setPrinterAutoPause(true);
            }

            if (responseType == ixvodorPrinterParsingProtocol.ResponseType.pause) {
                // Callback 34 fires only when the printer paused by itself and neither a user
                // pause nor an earlier auto-pause is recorded, so a pause that lasts several polls
                // is reported once.
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("\u6253\u5370\u673a\u8bf7\u6c42\u6682\u505c\u6253\u5370\u64cd\u4f5c\uff01");

                    //回调打印机状态接口
                    operateHelper.callbackPrinterOperateInterface(34);
                }

                //标记打印机处于自动请求暂停状态
                operateHelper.setPrinterAutoPause(true);
            }

            if (responseType == ixvodorPrinterParsingProtocol.ResponseType.success) {
                // Callback 36 fires only when a success arrives while both the user pause and the
                // auto-pause flag are set; either way the flag and the recorded code are then
                // cleared.
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("\u6253\u5370\u673a\u8bf7\u6c42\u6062\u590d\u6253\u5370\u64cd\u4f5c\uff01");

                    //回调打印机状态接口
                    operateHelper.callbackPrinterOperateInterface(36);
                }

                //标记打印机不处于自动请求暂停状态
                operateHelper.setPrinterAutoPause(false);
                //重置已记录异常事件
                checkRe_error = 0;
            }

            //没有记录该错误事件，不重复通知
            if (checkRe_error != checkDataResult.reError) {
                // reError is reported only when it changes. For example, replies carrying 5, 5, 0
                // give one callback with 5, nothing for the second 5, and then a progress-text
                // refresh instead of a callback.
                checkRe_error = checkDataResult.reError;
                if (checkRe_error != 0) {
                    //回调打印机异步进度事件接口
                    operateHelper.callbackPrinterOperateInterface(checkRe_error);
                } else {
                    // With the code back to 0, the title and message are rebuilt from the user
                    // pause flag, the same texts run() shows before each label.
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle =
                                operateHelper.showAsyncProcessTitle(
                                        ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage =
                                operateHelper.showAsyncProcessMessage(
                                        ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle =
                                operateHelper.showAsyncProcessTitle(
                                        ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage =
                                operateHelper.showAsyncProcessMessage(
                                        ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    // The remark always shows the total-count text, whichever title was chosen,
                    // and the intro line is cleared.
                    ixvodorPrinterAsyncProgress.showRemark =
                            operateHelper.showAsyncProcessMessage(
                                    ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }
        }
    }


    /**
     * 【操作取消指令】
     * 备注：正在停止打印时，向打印机发送取消打印指令
     */
    private void operateCancelCommand() {

        // Does nothing unless the helper reports a stop in progress, so the calls in run() send no
        // frame otherwise.
        if (!operateHelper.isStoppingPrintThread()) {
            return;
        }

        // A local variable keeps the shared responseType field untouched. Cancel frames repeat
        // until the reply is anything but resend, with no retry limit.
        ixvodorPrinterParsingProtocol.ResponseType cancelResponseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
        while (cancelResponseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {

            //操作握手协议-取消打印打印机
            cancelResponseType = parsingResponseByteArray(operateShakeHand(
                    PrintTaskState.cancel)).responseType;
        }
    }


    /**
     * 【操作写入RFID数据指令】
     * @param rfidByteList 待写入的RFID数据集合
     * @param rfidDataArea RFID存储区域
     * @return 打印机返回数据
     */
    private byte[] operate1ACommand(ArrayList<byte[]> rfidByteList,
                                    ixvodorPrinterOperateAPI.RFIDStorageLocation rfidDataArea) {
        // i is reused as the write index inside each item and later as the offset into the frame.
        int i = 0;
        // 5 covers HEAD, the two length bytes, the 0x1A command byte and the trailing checksum;
        // each item adds a type byte, a length byte and its data. Example: one 4-byte item gives 5
        // + 6 = 11 bytes.
        int dataLength = 5;
        ArrayList<byte[]> arrayList = new ArrayList<>();

        for(byte[] item: rfidByteList){
            dataLength += item.length + 2;
            byte[] byteData = new byte[item.length + 2];

            // Every item gets the same area code because rfidDataArea is a single argument:
            // reserved 0, EPC 1 (also the default), TID 2, user 3.
            byte type = 3;
            switch (rfidDataArea) {
                //保留区
                case reserved:
                    type = 0;
                    break;
                //TID区
                case tid:
                    type = 2;
                    break;
                //USER区
                case user:
                    type = 3;
                    break;
                //EPC区
                case epc:
                default:
                    type = 1;
                    break;
            }
            byteData[0] = type;

            // The length slot is one byte, filled with the item length masked to its low eight
            // bits.
            int len = (byte) (item.length & 0xFF);
            byteData[1] = (byte) len;

            for(byte b: item){
                byteData[2 + i++] = b;
            }
            // Reset so the next item's data is again copied from its own offset 2.
            i = 0;

            arrayList.add(byteData);
        }

        byte[] byteCommands = new byte[dataLength];
        // The array is sized from dataLength up front, so the copy loop below must fill exactly
        // dataLength - 5 bytes.
        byteCommands[0] = HEAD;

        //数据长度
        byte[] hexDataLength = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(dataLength));
        // Two-byte length, low byte first. Above 255, the helper's two bytes are written in
        // swapped order; otherwise its first byte goes first and the high byte is 0.
        if(dataLength > 255){
            byteCommands[1] = hexDataLength[1];
            byteCommands[2] = hexDataLength[0];
        } else {
            byteCommands[1] = hexDataLength[0];
            byteCommands[2] = (byte) 0x00;
        }

        //命令标识符
        byteCommands[3] = (byte) 0x1A;

        //索引
        i = 1;

        // With i starting at 1, data lands from offset 4, right after the command byte. In the
        // 11-byte example the item fills offsets 4 to 9, leaving offset 10 for the checksum.
        for(byte[] item: arrayList){
            for(byte b: item){
                byteCommands[3 + i++] = b;
            }
        }
        byteCommands[dataLength - 1] = operateHelper.getCheckNum(byteCommands);

        // Uses the two-argument send, unlike the handshake and bitmap frames.
        return operateHelper.sendMessage(byteCommands, 0);
    }


    /**
     * 【操作本体数据指令】
     * @param listByte 位图数据
     * @param loop 剩余位图数
     * @param offsetHeight 位图高度
     * @param offsetPosition 标签高度
     * @return 打印机返回数据
     */
    private byte[] operate1BCommand(byte[] listByte, int loop, int offsetHeight, int offsetPosition){

        int i = 0;
        // 17 header bytes plus the bitmap and one checksum byte. The header is HEAD, a two-byte
        // length, the command, the print attribute, the control attribute, a two-byte total, a
        // two-byte current number, a constant 1, a two-byte label height, a two-byte bitmap
        // height, the remaining-chunk count and a 0x00.
        int len = 17 + listByte.length + 1;

        byte[] byteData = new byte[len];

        //起始标示
        byteData[i++] = HEAD;

        //长度，两字节，低字节在前，高字节在后
        byte[] lengthByte = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(len));
        // Same low-byte-first rule as the RFID frame: the helper's bytes are swapped only when the
        // value exceeds 255.
        if(len > 255){
            byteData[i++] = lengthByte[1];
            byteData[i++] = lengthByte[0];
        } else {
            byteData[i++] = lengthByte[0];
            byteData[i++] = 0;
        }

        //命令标识符
        byteData[i++] = (byte)0x1B;

        //打印属性：低5位为打印浓度，高3位为标签间隙类型
        int byteValue = 0x1F;
        // A darkness of 0 or less keeps all five low bits set (0x1F); otherwise only the darkness
        // value's low five bits are kept.
        if (operateHelper.getDarkness() > 0) {
            byteValue = (byte) (operateHelper.getDarkness() & 0x1F);
        }
        // The gap bits come from the label clearance type only when getDdfGap() is negative; any
        // other value forces 0x20, the same bits as ddf. Example: darkness 10 with blackmark gives
        // 0x0A | 0x40 = 0x4A.
        if (operateHelper.getDdfGap() < 0) {
            switch (operateHelper.getLabelClearanceType()){
                case ddf:
                    byteValue |= (byte) 0x20;
                    break;
                case blackmark:
                    byteValue |= (byte) 0x40;
                    break;
                case translucent:
                    //透明，无需处理
                    break;
                default:
                    // Any other clearance type sets all three high bits.
                    byteValue |= (byte) 0xE0;
                    break;
            }
        } else {
            byteValue |= (byte) 0x20;
        }
        byteData[i++] = (byte) byteValue;

        //打印控制属性：低3位为裁切方式，第3、4位为保存方式
        if (operateHelper.getLabelCutType() >= 0) {
            // A negative cut type sends 0x07; otherwise the cut type's low three bits are used.
            byteValue = (byte) (operateHelper.getLabelCutType() & 0x07);
        } else {
            byteValue = 0x07;
        }
        // The save type's value is shifted into bits 3 and 4, so cut type 2 with save value 1
        // gives 0x02 | 0x08 = 0x0A.
        byteValue |= (byte) (operateHelper.getLabelSaveType().getValue() << 3 & 0x18);
        byteData[i++] = (byte) byteValue;

        //总张数，两字节，低字节在前，高字节在后
        byte[] allNumByte = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(
                operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        // Total labels in the job is the column count times the copies per column, written low
        // byte first.
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255) {
            byteData[i++] = allNumByte[1];
            byteData[i++] = allNumByte[0];
        } else {
            byteData[i++] = allNumByte[0];
            byteData[i++] = 0;
        }

        //当前张数，两字节，低字节在前，高字节在后
        byte[] currentNumByte = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(
                        operateHelper.getCurrPrintNum()));
        // run() sets the current label number before sending any chunk of that label, so every
        // chunk of one label carries the same value.
        if (operateHelper.getCurrPrintNum() > 255) {
            byteData[i++] = currentNumByte[1];
            byteData[i++] = currentNumByte[0];
        } else {
            byteData[i++] = currentNumByte[0];
            byteData[i++] = 0;
        }

        byteData[i++] = 1;

        //标签高度，两字节，低字节在前，高字节在后
        byte[] offsetValue = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(offsetPosition));
        // offsetPosition is the label height run() derives from the column's label rectangle and
        // verticalScale; offsetHeight below is the height of this chunk alone.
        if (offsetPosition > 255) {
            byteData[i++] = offsetValue[1];
            byteData[i++] = offsetValue[0];
        } else {
            byteData[i++] = offsetValue[0];
            byteData[i++] = 0;
        }

        //位图高度，两字节，低字节在前，高字节在后
        byte[] stepSpace = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(offsetHeight));
        // The chunk height uses the same two-byte, low-byte-first layout.
        if (offsetHeight > 255) {
            byteData[i++] = stepSpace[1];
            byteData[i++] = stepSpace[0];
        } else {
            byteData[i++] = stepSpace[0];
            byteData[i++] = 0;
        }

        //剩余位图数
        byteData[i++] = (byte) (loop & 0xFF);

        byteData[i++] = 0x00;

        //位图源数据
        for (byte item : listByte) {
            byteData[i++] = item;
        }

        // The checksum is written into the last slot after all 17 header bytes and the bitmap are
        // in place.
        byteData[len - 1] = operateHelper.getCheckNum(byteData);

        return operateHelper.sendMessage(byteData, 0, true, 10 * 1000);
    }


    /**
     * 异步打印任务操作
     */
    @Override
    public void run() {

        try {
            // Counts connection polls for the limit described below.
            int loop = 0;
            // Waits up to 10 tries of 100 ms for a connection; after 10 tries the job ends with
            // callback 23.
            while (!operateHelper.isConnected()) {

                // A stop request during this or any of the waits below ends the job with callback
                // 777 before any frame is sent.
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");

                    //回调打印机状态接口
                    operateHelper.callbackPrinterOperateInterface(777);

                    return;
                } else if (loop >= 10) {
                    System.out.println("\u6253\u5370\u673a\u8fde\u63a5\u5f02\u5e38\uff01");

                    //回调打印机状态接口
                    operateHelper.callbackPrinterOperateInterface(23);

                    return;
                }

                loop += 1;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Next it waits, without a time limit, while the helper is still checking the
            // connection, polling every 10 ms.
            while (operateHelper.isCheckingConnection()) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");

                    //回调打印机状态接口
                    operateHelper.callbackPrinterOperateInterface(777);

                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /* 当打印机串口正在使用时，返回异常 */
            if (operateHelper.isSerialWorking()) {
                System.out.println("\u6253\u5370\u673a\u4e32\u53e3\u88ab\u5360\u7528\uff01");

                //回调打印机状态接口
                operateHelper.callbackPrinterOperateInterface(40);

                return;
            }

            /* 循环等待点阵生成线程生成将要打印的点阵图形 */
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                // Polls every 5 ms until the dot-array thread reports a label waiting, showing the
                // waiting texts meanwhile. Only a stop request ends this wait early.
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");

                    //回调打印机状态接口
                    operateHelper.callbackPrinterOperateInterface(777);

                    return;
                }

                ixvodorPrinterAsyncProgress.showTitle =
                        operateHelper.showAsyncProcessTitle(
                                ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage =
                        operateHelper.showAsyncProcessMessage(
                                ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";

                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // responseType starts as resend, so at least one restore frame is sent. Its final
            // reply stays in the field and is the first thing operateShakeHandCommand looks at.
            while (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");

                    //回调打印机状态接口
                    operateHelper.callbackPrinterOperateInterface(777);

                    return;
                }

                //操作握手协议-恢复打印机
                responseType = parsingResponseByteArray(operateShakeHand(
                        PrintTaskState.restore)).responseType;
            }

            //判断是否暂时隐藏打印进度中的暂停或继续按钮
            if (!operateHelper.isHiddenPrintButton()) {
                //刷新打印进度中的暂停或继续按钮
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            //列数遍历
            for (int j = 0; j < operateHelper.getPrintListCount(); j++) {

                //根据打印机返回的打印结果判断是否重复打印，此循环直到打印结果返回成功或者数据异常时跳出
                for (int i = 1; i <= operateHelper.getPrintCounts(); ) {
                    //操作握手协议-处理打印状态信息
                    operateShakeHandCommand();
                    // Columns come from getPrintListCount and copies from getPrintCounts. i
                    // advances only at the end of a pass, so the i-- after an RFID or bitmap
                    // failure makes the same copy repeat. An exit or missing reply left by the
                    // status loop ends the job with -1 and sends no cancel frame.
                    if (responseType == ixvodorPrinterParsingProtocol.ResponseType.exit ||
                            responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                        if (responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                            System.out.println("\u6253\u5370\u673a\u65e0\u5e94\u7b54\uff01");
                        } else {
                            System.out.println("\u6253\u5370\u673a\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");
                        }

                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    } else if (operateHelper.isStopPrintThread()) {
                        System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");

                        // A cancel is attempted only if at least one label has already been sent
                        // to the printer.
                        if (operateHelper.getSendPrintNum() > 0) {
                            operateCancelCommand();
                        }

                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    // Reset so the RFID and bitmap send loops below send at least once. The
                    // current number that follows is copies times column index plus copy: 3
                    // copies, j = 1, i = 2 gives label 5. The progress button is hidden only for
                    // the last label, and only when no pause is active.
                    responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;

                    //当前打印第X张（内容）
                    operateHelper.setCurrPrintNum(
                            operateHelper.getPrintCounts() * j + i);

                    //判断是否隐藏打印进度中的暂停或继续按钮
                    if ((operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) -
                            operateHelper.getCurrPrintNum() <= 0 && !operateHelper.isPrinterAutoPause()
                            && !operateHelper.isPausePrintThread()) {
                        //隐藏打印进度中的暂停或继续按钮
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }
                    //循环检测两个异常情况
                    /* 当等待打印的点阵字节数组集合为空，仍需要等待中；
                       当当前等待打印的点阵字节数组队列为空，仍需要等待中；
                     */
                    while (true) {
                        // Waits in 5 ms steps while no label is counted as waiting or the bitmap
                        // queue is empty. A stop request ends the job with 777. A dot-array thread
                        // that is no longer running ends it with -1, since the queue would never
                        // fill.
                        if (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 ||
                                operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            if (operateHelper.isStopPrintThread()) {
                                System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");

                                if (operateHelper.getSendPrintNum() > 0) {
                                    operateCancelCommand();
                                }

                                operateHelper.callbackPrinterOperateInterface(777);
                                return;
                            } else if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                                System.out.println("\u70b9\u9635\u751f\u6210\u7ebf\u7a0b\u5df2\u7ec8\u6b62\uff0c\u5f02\u5e38\u9000\u51fa\uff01");

                                if (operateHelper.getSendPrintNum() > 0) {
                                    operateCancelCommand();
                                }

                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }

                            ixvodorPrinterAsyncProgress.showTitle =
                                    operateHelper.showAsyncProcessTitle(
                                            ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                            ixvodorPrinterAsyncProgress.showMessage =
                                    operateHelper.showAsyncProcessMessage(
                                            ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                            ixvodorPrinterAsyncProgress.showRemark = "";
                            ixvodorPrinterAsyncProgress.showIntro = "";

                            try {
                                Thread.sleep(5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }

                    boolean hasContent = false;
                    // On RFID printers, a label with RFID data but no bitmap still counts as
                    // content.
                    if(operateHelper.isRFIDPrinter()){
                        //RFID数据或点阵字节数组队列不为空时，存在打印内容
                        if(!(operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0
                                && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0)){
                            hasContent = true;
                        }
                    } else {
                        //点阵字节数组队列不为空时，存在打印内容
                        if(operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0){
                            hasContent = true;
                        }
                    }
                    // With nothing to print, the job ends with callback 14, after a cancel attempt
                    // if labels were already sent.
                    if (!hasContent) {
                        System.out.println("\u65e0\u6253\u5370\u5185\u5bb9\uff01");
                        if (operateHelper.getSendPrintNum() > 0) {
                            operateCancelCommand();
                        }

                        operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }
                    System.out.println("======\u6253\u5370\u7b2c" + operateHelper.getCurrPrintNum() + "\u5f20\uff0c\u5f00\u59cb======");

                    // Progress texts are refreshed before every label, using the same choice as
                    // operateShakeHandCommand makes when the error code returns to 0.
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle =
                                operateHelper.showAsyncProcessTitle(
                                        ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage =
                                operateHelper.showAsyncProcessMessage(
                                        ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle =
                                operateHelper.showAsyncProcessTitle(
                                        ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage =
                                operateHelper.showAsyncProcessMessage(
                                        ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark =
                            operateHelper.showAsyncProcessMessage(
                                    ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    // Stays true when there is no RFID payload, so the bitmap is sent as usual.
                    boolean isRfidSuccess = true;

                    //获取存储到RFID标签区的字符串
                    String contentString = "";
                    // The RFID text, area and byte type are all read from the head of their
                    // queues, which belongs to the current column. Missing area or type entries
                    // default to EPC and single byte, and an empty text skips the RFID step.
                    if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0){
                        contentString = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    if (!contentString.isEmpty()) {

                        ixvodorPrinterOperateAPI.RFIDStorageLocation rfidDataArea =
                                ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if(operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                            rfidDataArea = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }

                        ixvodorPrinterOperateAPI.RFIDStorageByteType rfidDataType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if(operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                            rfidDataType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }

                        if(rfidDataType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            // Double-byte content must be hexadecimal text; anything else ends the
                            // job with callback 41, after a cancel attempt if labels were sent.
                            if(!contentString.matches("^[A-Fa-f0-9]+$")){
                                System.out.println("RFID\u5185\u5bb9\uff08" + contentString + "\uff09\uff0c\u4e0d\u7b26\u5408\u53cc\u5b57\u8282\u7c7b\u578b\u5b58\u50a8\u89c4\u5219\uff01");
                                if (operateHelper.getSendPrintNum() > 0) {
                                    operateCancelCommand();
                                }

                                operateHelper.callbackPrinterOperateInterface(41);
                                return;
                            }

                            // An odd digit count gets a trailing 0, so ABC becomes ABC0 and then
                            // the bytes 0xAB and 0xC0.
                            if(contentString.length() %2 != 0){
                                contentString += "0";
                            }
                        }

                        // Stays null when single-byte content converts to an empty hex string;
                        // then no RFID frame is sent and the bitmap still goes out.
                        byte[] bytesData = null;
                        // Each pair of hex digits is combined into one byte, so the array holds
                        // half as many bytes as there are digits.
                        if(rfidDataType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            bytesData = new byte[contentString.length() / 2];
                            for(int index = 0; index < contentString.length(); index += 2){
                                char front = contentString.charAt(index);
                                char back = contentString.charAt(index + 1);
                                byte item = ixvodorPrinterByteHelper.HexStringUnite2Bytes(front, back);
                                bytesData[index / 2] = item;
                            }
                        } else {

                            // Single-byte content is first turned into a hex string, which is cut
                            // to 256 hex digits, at most 128 bytes.
                            String hexString = ixvodorPrinterByteHelper.toHexString(contentString);
                            if(!hexString.isEmpty()){
                                if(hexString.length() > 256){
                                    hexString = hexString.substring(0, 256);
                                }
                                bytesData = ixvodorPrinterByteHelper.HexString2Bytes(hexString);
                            }
                        }

                        if(bytesData != null){
                            // An odd byte count gets one 0x00 byte appended, so 3 bytes become 4.
                            if(bytesData.length % 2 != 0){
                                byte[] byteArray = new byte[bytesData.length + 1];
                                System.arraycopy(bytesData, 0, byteArray, 0, bytesData.length);
                                byteArray[byteArray.length - 1] = (byte)0x00;
                                bytesData = byteArray;
                            }

                            // The 0x1A frame is built from a list, but here it always carries this
                            // single item.
                            ArrayList<byte[]> rfidArrayList = new ArrayList<>();
                            rfidArrayList.add(bytesData);

                            // Repeats the 0x1A frame while the reply is resend, with no retry
                            // limit.
                            while (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                //操作1A指令-写入RFID数据
                                responseType = parsingResponseByteArray(operate1ACommand(
                                        rfidArrayList, rfidDataArea)).responseType;
                            }

                            // resnull, error or reprint mark the RFID step as failed and undo the
                            // coming i++. The copy is then retried from the status poll, and its
                            // bitmap is not sent on this pass.
                            if (responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull ||
                                    responseType == ixvodorPrinterParsingProtocol.ResponseType.error ||
                                    responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                                //重新读取本次列数的图形
                                isRfidSuccess = false;
                                i--;
                            } else {
                                // On any other reply the field is reset so the bitmap loop sends
                                // at least once.
                                responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                            }
                        }
                    }

                    // Skipped after an RFID failure; the loop still reaches i++, which the earlier
                    // i-- cancels.
                    if (isRfidSuccess){
                        //获取释放点阵字节数组队列
                        ArrayList<ixvodorPrinterByteArrayHelper> wdByteArrays =
                                operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                        // Every copy of a column reads the head entry without removing it; it is
                        // removed once all copies are done. A null or empty entry sends nothing,
                        // and the copy is not recorded as sent.
                        if (wdByteArrays != null && wdByteArrays.size() > 0) {
                            float offset = CreateWDDotArray.verticalScale;
                            //根据打印方向，获取标签高度
                            int labelHeight = 0;
                            // Print directions 0 and 2 take element 1 of the column's label
                            // rectangle, other directions take element 0. The value is scaled by
                            // verticalScale and passed through MathFloat to get an int.
                            if(operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2){
                                labelHeight = ixvodorPrinterManager.getInstance().MathFloat(
                                        operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(j)[1] * offset);
                            } else {
                                labelHeight = ixvodorPrinterManager.getInstance().MathFloat(
                                        operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(j)[0] * offset);
                            }

                            //已标记主动停止
                            boolean markedStop = false;

                            for (int k = 0; k < wdByteArrays.size(); k++) {
                                ixvodorPrinterByteArrayHelper wdByteArray = wdByteArrays.get(k);
                                // cycleNum counts the chunks still to follow, so a label of 3
                                // chunks sends them with 2, 1 and 0.
                                int cycleNum = (wdByteArrays.size() - k) - 1;

                                while (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                    //操作1B指令-向打印机写入位图
                                    responseType = parsingResponseByteArray(operate1BCommand(
                                            wdByteArray.getByteArray(), cycleNum,
                                            wdByteArray.getHeight(), labelHeight)).responseType;
                                }

                                // While the printer answers wait, status is polled with search
                                // frames. A resend reply keeps the wait going instead of resending
                                // the chunk.
                                while (responseType == ixvodorPrinterParsingProtocol.ResponseType.wait) {

                                    //操作握手协议-处理打印状态信息
                                    responseType = parsingResponseByteArray(operateShakeHand(
                                            PrintTaskState.search)).responseType;
                                    if (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                        responseType = ixvodorPrinterParsingProtocol.ResponseType.wait;
                                    }
                                }

                                // An exit reply does not stop the chunk loop: the rest of this
                                // label is still sent, and the stop is handled after the label.
                                if (responseType == ixvodorPrinterParsingProtocol.ResponseType.exit) {
                                    //标记主动停止
                                    markedStop = true;
                                }

                                if (responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull ||
                                        responseType == ixvodorPrinterParsingProtocol.ResponseType.error ||
                                        responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                                    //重新读取本次列数的图形
                                    i--;
                                    // A failure abandons the remaining chunks, and the retried
                                    // copy starts again from chunk 0.
                                    break;
                                }

                                // Each following chunk starts its send loop from resend.
                                responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                            }

                            // A failure type reaches here only through the break above. Otherwise
                            // the copy is recorded as sent, using the same formula as the current
                            // number, and reported with callback 999.
                            if (responseType != ixvodorPrinterParsingProtocol.ResponseType.resnull &&
                                    responseType != ixvodorPrinterParsingProtocol.ResponseType.error &&
                                    responseType != ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                                //已发送打印第X张（内容）
                                operateHelper.setSendPrintNum(
                                        operateHelper.getPrintCounts() * j + i);
                                System.out.println("======\u6253\u5370\u7b2c" + operateHelper.getSendPrintNum() + "\u5f20\uff0c\u7ed3\u675f======");

                                //回调打印机状态接口
                                operateHelper.callbackPrinterOperateInterface(999);

                                // After an exit reply, the job ends with callback -1 unless this
                                // was the last label; on the last label it runs on to the normal
                                // finish.
                                if (markedStop &&
                                        operateHelper.getSendPrintNum() < operateHelper.getPrintListCount() *
                                                operateHelper.getPrintCounts()) {
                                    System.out.println("\u6253\u5370\u673a\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");
                                    // operateCancelCommand sends a frame only while the helper
                                    // reports a stop in progress.
                                    operateCancelCommand();

                                    //回调打印机状态接口
                                    operateHelper.callbackPrinterOperateInterface(-1);

                                    return;
                                }
                            }
                        }
                    }

                    // The only place i advances; an i-- on failure cancels it so the same copy
                    // runs again.
                    i++;
                }

                // After all copies of a column, the head of each generator queue is dropped and
                // the waiting count lowered by one, so the next column reads the next entry.
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }

                //操作存储到RFID标签区的数据的容器，清理第一个
                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                //操作存储到RFID标签区的方式的容器，清理第一个
                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                //操作存储到RFID标签的区域的容器，清理第一个
                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }

                // The waiting count is decremented on this thread through the setter, in step with
                // the head entries just removed.
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(
                        operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }

            //打印操作结束成功
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("\u6253\u5370\u64cd\u4f5c\u5b8c\u6210\uff01");
        } catch (Exception e) {
            // Any exception thrown during the job ends it with callback 2 after logging its
            // message.
            System.out.println("\u53d1\u9001\u6253\u5370\u64cd\u4f5c\u6307\u4ee4\u5f02\u5e38\uff0c\u539f\u56e0\uff1a" + e.getMessage());

            //回调打印机状态接口
            operateHelper.callbackPrinterOperateInterface(2);
        }
    }

    /**
     * Each state maps to the handshake state byte in operateShakeHand: search 0x00 through the
     * default branch, pause 0x01, restore 0x02, cancel 0x03.
     */
    private enum PrintTaskState {
        //查询状态
        search,
        //暂停
        pause,
        //恢复
        restore,
        //取消
        cancel
    }
}
