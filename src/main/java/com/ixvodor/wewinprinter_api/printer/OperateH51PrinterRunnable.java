/*
 * Drives one print job on an H51 label printer from a worker thread, building protocol frames,
 * sending them and acting on the parsed replies. run waits for a connection, a free serial port
 * and queued dot data. It then loops over every print-list entry and each of its copies. For each
 * copy it polls printer status through the handshake frame, optionally writes RFID data with 0x1A
 * and sends each work station's bitmap with 0x1B. The field responseType carries the last parsed
 * reply between these methods, while pause state, counts, dot queues and outcomes go through the
 * shared operate helper, static progress fields and numeric callback codes.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * 多线程操作H51打印机子线程
 */
class OperateH51PrinterRunnable extends ixvodorPrinterParsingProtocol implements Runnable {
    /**
     * The same helper the superclass received; every frame is checksummed and sent through it, and
     * it holds the job's counts, pause flags and dot-array queues.
     */
    private ixvodorPrinterOperateHelper operateHelper;
    /**
     * Last reply type, shared by run and the command loops. Starting at resend makes run's first
     * restore handshake go out at least once. Each send loop spins only while this equals resend,
     * so code that issues a new command sets it back to resend first.
     */
    private ResponseType responseType = ResponseType.resend;

    /**
     * Hands the helper to the parsing superclass and keeps it here for building and sending
     * frames.
     */
    public OperateH51PrinterRunnable(ixvodorPrinterOperateHelper OperateHelper){
        super(OperateHelper);
        this.operateHelper = OperateHelper;
    }

    /**
     * Handshake sub-commands; operateShakeHand writes search as 0, pause 1, restore 2 and cancel 3
     * into byte 4 of the frame.
     */
    private enum PrintTaskState{
        search,
        pause,
        restore,
        cancel
    }

    //握手指令（0x66指令）
    private byte[] operateShakeHand(PrintTaskState state){
        // Fixed 6-byte frame: head, length 6 in byte 1 with byte 2 zero, command byte 0x10, state
        // code, then checksum; the raw reply bytes are returned for the caller to parse.
        byte[] operateByte = new byte[6];
        operateByte[0] = HEAD;
        operateByte[1] = 0x06;
        operateByte[2] = 0x00;
        operateByte[3] = 0x10;
        switch (state) {
            case pause:
                operateByte[4] = 0x01;
                break;
            case restore:
                operateByte[4] = 0x02;
                break;
            case cancel:
                operateByte[4] = 0x03;
                break;
            default:
                operateByte[4] = 0x00;
                break;
        }

        // The checksum is taken over the whole array while its own slot, byte 5, is still zero.
        operateByte[5] = operateHelper.getCheckNum(operateByte);
        return operateHelper.sendMessage(operateByte,0,true,10000);
    }

    //循环请求0x66指令
    private void operateShakeHandCommand(){
        // An exit reply ends polling at once so run can end the job; a resnull reply is turned
        // into resend so a fresh poll is tried.
        if(responseType == ResponseType.exit)
            return;
        else if(responseType == ResponseType.resnull)
            responseType = ResponseType.resend;
        // Last error code passed to the callback; only changes are reported, so a printer that
        // keeps returning the same code triggers one callback rather than one per poll.
        int reError = 0;
        // Keeps polling while the printer asks to resend, is paused, reports an error or asks to
        // wait; it ends on success or any other reply, or when the program stops the thread.
        while ((responseType == ResponseType.resend
                || responseType == ResponseType.pause
                || responseType == ResponseType.error
                || responseType == ResponseType.wait)
                && !operateHelper.isStopPrintThread()) {
            // The program asked to pause and the printer is not yet marked paused: the mark is set
            // first so this branch runs once, then the pause sub-command is sent until a reply
            // other than resend arrives.
            if(operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseType = ResponseType.resend;
                while(responseType == ResponseType.resend){
                    responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.pause)).responseType;
                }
            }
            // Opposite transition: the program lifted its pause while the paused mark is still
            // set, so the mark is cleared, the error tracker is reset so a code can be reported
            // again, and restore is sent until a non-resend reply.
            if(!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                reError = 0;
                responseType = ResponseType.resend;
                while(responseType == ResponseType.resend){
                    responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType;
                }
            }
            // Status query; its reply type decides whether the outer loop keeps polling, and its
            // error code feeds the change tracking below.
            ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.search));
            responseType = responseResult.responseType;
            // An error reply sets the paused mark, so on the next pass, unless the program itself
            // is paused, the restore branch above sends restore.
            if(responseType == ResponseType.error){
                operateHelper.setPrinterAutoPause(true);
            }
            // A pause coming from the printer while neither the program nor this loop had paused
            // is reported with callback 34; either way the paused mark is set and polling
            // continues.
            if(responseType == ResponseType.pause){
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            // On success with both the program pause and the paused mark set, callback 36 reports
            // the printer resuming; the mark and the error tracker are then cleared.
            if(responseType == ResponseType.success){
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);
                reError = 0;
            }
            // Example: polls with codes 5, 5, 0 where the last reply is not a success give one
            // callback with 5, then restore the pausing/printed or printing/preprint texts as run
            // shows them. A success zeroes the tracker first, so on success only a nonzero code is
            // reported.
            if (reError != responseResult.reError) {
                reError = responseResult.reError;
                if (reError != 0) {
                    operateHelper.callbackPrinterOperateInterface(reError);
                } else {
                    if(operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else{
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }
        }
    }

    //取消打印（0x66指令）
    private void operateCancelCommand(){
        // Cancel goes out only while the helper reports a stop in progress; the local responseType
        // shadows the field, so the field keeps the reply that led here.
        if(operateHelper.isStoppingPrintThread()){
            ResponseType responseType = ResponseType.resend;
            while (responseType == ResponseType.resend) {
                responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.cancel)).responseType;
            }
        }
    }

    //RFID写入指令（0x1A指令）
    private byte[] operate1ACommand(ArrayList<byte[]> RFIDByteArrayList, ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation){
        // Each payload is wrapped as location byte, length byte, content, and the frame size is
        // summed; the starting 5 covers head, two length bytes, command byte and checksum.
        // Example: one 4-byte payload gives 5 + 6 = 11 bytes, content at indexes 4 to 9 and the
        // checksum at 10.
        ArrayList<byte[]> rfidByteArrayList = new ArrayList<>();
        int sumLength = 5; //指令长度
        for (byte[] rfidByteArray : RFIDByteArrayList) {
            sumLength += rfidByteArray.length + 2;

            byte[] rfidArray = new byte[rfidByteArray.length + 2];
            int location;
            // The same location byte is used for every payload in the list; an unlisted location
            // falls back to EPC.
            switch (rfidStorageLocation) {
                case reserved:
                    location = 0; //保留区
                    break;
                case epc:
                    location = 1; //EPC区
                    break;
                case tid:
                    location = 2; //TID区
                    break;
                case user:
                    location = 3; //USER区
                    break;
                default:
                    location = 1; //EPC区
                    break;
            }
            rfidArray[0] = (byte)location; //RFID存储区域
            // The length is masked to one byte, so for example 300 would be written as 44.
            rfidArray[1] = (byte)(rfidByteArray.length & 0xFF); //RFID内容长度
            int arrayIndex = 2;
            for (byte val : rfidByteArray) {
                rfidArray[arrayIndex] = val; //RFID内容
                arrayIndex += 1;
            }
            rfidByteArrayList.add(rfidArray);
        }
        byte[] operateByte = new byte[sumLength]; //指令字节
        operateByte[0] = HEAD;
        // Over 255 the two converted bytes are written swapped into bytes 1 and 2; at or below 255
        // the single converted byte goes in byte 1 and byte 2 is zero. Every two-byte field of the
        // 0x1B frame uses this same layout.
        String lengthHex = ixvodorPrinterByteHelper.Integer2HexString(sumLength);  //求出指令长度的高低位
        byte[] lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(lengthHex);
        if (sumLength > 255) {
            operateByte[1] = lengthBytes[1];  //高位
            operateByte[2] = lengthBytes[0];  //低位
        } else {
            operateByte[1] = lengthBytes[0];
            operateByte[2] = (byte) 0x00;
        }
        operateByte[3] = 0x1A;
        int operateByteIndex = 4;
        for (byte[] rfidArray : rfidByteArrayList) {
            for (byte val : rfidArray) {
                operateByte[operateByteIndex] = val;
                operateByteIndex += 1;
            }
        }
        // The last byte is still zero when the checksum is taken, as in the handshake frame.
        operateByte[sumLength -1] = operateHelper.getCheckNum(operateByte);
        return operateHelper.sendMessage(operateByte, 0);
    }

    //打印指令（0x1B指令）
    private byte[] operate1BCommand(byte[] dotByteArray, int workDevice, int dotHeight, int dotOffset){
        // Frame is 17 header bytes, the dot data, then one checksum byte; 100 dot bytes give 118
        // bytes, which takes the one-byte length branch.
        byte[] operateByte = new byte[17 + dotByteArray.length + 1];
        operateByte[0] = HEAD;
        int frameLength = operateByte.length; //求指令字节的长度
        byte[] lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(frameLength));
        if (operateByte.length > 255) {
            operateByte[1] = lengthBytes[1];  //高位
            operateByte[2] = lengthBytes[0];  //低位
        } else {
            operateByte[1] = lengthBytes[0];
            operateByte[2] = (byte) 0x00;
        }
        operateByte[3] = 0x1B;
        //打印位图参数1【打印机设置：浓度 + 定位模式】
        int darkness = operateHelper.getDarkness();
        // Byte 4 holds darkness in the low 5 bits and the positioning mode in bits 5 to 7;
        // darkness of 0 or below leaves 0x1F. Example: darkness 10 in black-mark mode gives 10 |
        // 0x40 = 0x4A; auto-detect with the default darkness gives 0x1F | 0xE0 = 0xFF.
        int sysconfig = 0x1F;
        if(darkness > 0){ //控制打印浓度
            sysconfig = darkness & 0x1F;
        }
        // A ddf gap of zero or more forces label-hole positioning whatever the clearance type;
        // only a negative gap lets the clearance type choose.
        if(operateHelper.getDdfGap() < 0) {
            switch (operateHelper.getLabelClearanceType()) {
                case translucent: //透光模式
                    sysconfig = (sysconfig & 0x1F); //仅设置浓度
                    break;
                case blackmark: //黑标模式
                    sysconfig = (sysconfig & 0x1F) | (1 << 6); //设置浓度 + 黑标定位
                    break;
                case ddf: //标签孔模式
                    sysconfig = (sysconfig & 0x1F) | (1 << 5); //设置浓度 + 标签孔定位
                    break;
                default: //自动检测模式
                    sysconfig = (sysconfig & 0x1F) | ((1 << 7) | (1 << 6) | (1 << 5)); //设置浓度 + 自动检测定位
                    break;
            }
        }else{
            sysconfig = (sysconfig & 0x1F) | (1 << 5); //设置浓度 + 标签孔定位
        }
        operateByte[4] = (byte)sysconfig; //赋值到指令字节
        //打印位图参数2【打印机设置：出纸方式 + 标签撕口位置】
        int sysconfig2 = 0x07;
        if(operateHelper.getLabelCutType() >= 0){ //控制标签撕口位置[0~7]
            sysconfig2 = operateHelper.getLabelCutType() & 0x07;
        }
        sysconfig2 = (sysconfig2 & 0x07) | ((operateHelper.getLabelSaveType().getValue() << 3) & 0x18); //设置撕口位置 + 出纸方式
        operateByte[5] = (byte)sysconfig2; //赋值到指令字节
        //打印标签数量【高低位】
        String labelCountsH = ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts());  //求出标签数量的高低位
        byte[] labelHBytes = ixvodorPrinterByteHelper.HexString2Bytes(labelCountsH);
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255) {
            operateByte[6] = labelHBytes[1];  //高位
            operateByte[7] = labelHBytes[0];  //低位
        } else {
            operateByte[6] = labelHBytes[0];
            operateByte[7] = (byte) 0x00;
        }
        //打印标签的标签值【高低位】
        String labelCountsC = ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum());  //求出当前标签序号的高低位
        byte[] labelCBytes = ixvodorPrinterByteHelper.HexString2Bytes(labelCountsC);
        if (operateHelper.getCurrPrintNum() > 255) {
            operateByte[8] = labelCBytes[1];  //高位
            operateByte[9] = labelCBytes[0];  //低位
        } else {
            operateByte[8] = labelCBytes[0];
            operateByte[9] = (byte) 0x00;
        }
        //重复打印标签数
        operateByte[10] = 0x01;
        //标签偏移量【高低位】
        String labelLocationX = ixvodorPrinterByteHelper.Integer2HexString(dotOffset);  //求出标签偏移的坐标
        byte[] labelLocationXBytes = ixvodorPrinterByteHelper.HexString2Bytes(labelLocationX);
        if (dotOffset > 255) {
            operateByte[11] = labelLocationXBytes[1];  //高位
            operateByte[12] = labelLocationXBytes[0];  //低位
        } else {
            operateByte[11] = labelLocationXBytes[0];
            operateByte[12] = (byte) 0x00;
        }
        //标签高度【高低位】
        String labelHeight = ixvodorPrinterByteHelper.Integer2HexString(dotHeight);  //求出标签的高度
        // Height of this work station's bitmap, taken from its byte-array helper.
        byte[] labelHeightBytes = ixvodorPrinterByteHelper.HexString2Bytes(labelHeight);
        if (dotHeight > 255) {
            operateByte[13] = labelHeightBytes[1];  //高位
            operateByte[14] = labelHeightBytes[0];  //低位
        } else {
            operateByte[13] = labelHeightBytes[0];
            operateByte[14] = (byte) 0x00;
        }
        //标签工位
        operateByte[15] = (byte)(workDevice & 0xFF);
        //标签类型
        operateByte[16] = 0x00;
        // Dot data fills everything between the 17 header bytes and the checksum slot.
        int operateByteIndex = 17;
        for (byte val : dotByteArray) {
            operateByte[operateByteIndex] = val;
            operateByteIndex += 1;
        }
        // Checksum over the full frame with its last byte still zero; the raw reply is returned
        // for run to parse.
        operateByte[operateByte.length -1] = operateHelper.getCheckNum(operateByte);
        return operateHelper.sendMessage(operateByte, 0,true,10000);
    }

    /**
     * Runs the whole job on this thread: each wait before printing checks the stop flag and ends
     * with callback 777 on stop, then every copy of every entry is printed and the job ends with
     * callback 0, or 2 if any exception escapes.
     */
    @Override
    public void run() {
        try {
            int connectCount = 0;
            // Waits up to 10 × 100 ms for a connection; without one the task ends with callback 23.
            while (!operateHelper.isConnected()) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                } else if (connectCount >= 10) {
                    System.out.println("打印机连接异常！");
                    operateHelper.callbackPrinterOperateInterface(23);
                    return;
                }
                connectCount += 1;
                try {
                    Thread.sleep(100L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Once connected, waits in 10 ms steps while the helper is still checking the
            // connection.
            while (operateHelper.isCheckingConnection()) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    Thread.sleep(10L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // A busy serial port ends the job at once with callback 40.
            if(operateHelper.isSerialWorking()){
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(40);
                return;
            }
            // Blocks until the dot-array thread has queued at least one page, refreshing the
            // waiting texts every 5 ms.
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {
                    Thread.sleep(5L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Sends restore until the printer answers with anything but resend; a stop during this
            // wait ends with 777.
            while (responseType == ResponseType.resend) {
                if (operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType;
            }
            // Progress button shows pause or resume according to the program's current pause flag.
            if(!operateHelper.isHiddenPrintButton()) {
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }
            // Outer loop walks print-list entries, inner loop their copies; every copy reuses the
            // head of the dot and RFID queues, which are popped only after all copies of the entry
            // are done.
            for(int i = 0; i < operateHelper.getPrintListCount(); i++) {
                for(int p = 1; p <= operateHelper.getPrintCounts(); p++) {
                    // Status poll before every copy; it returns once the reply leaves the polling
                    // set or a stop is flagged, and each of those outcomes is handled next.
                    operateShakeHandCommand();
                    if (responseType == ResponseType.exit || responseType == ResponseType.resnull) {
                        if(responseType == ResponseType.resnull)
                            System.out.println("打印机无应答！");
                        else
                            System.out.println("打印机请求取消打印操作！");
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }else if (operateHelper.isStopPrintThread()){
                        System.out.println("程序请求取消打印操作！");
                        // A cancel command goes out only if at least one label was already sent;
                        // every later stop or failure exit follows the same rule.
                        if(operateHelper.getSendPrintNum() > 0){
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // Clears the status reply so the next send loop issues its command.
                    responseType = ResponseType.resend;
                    // Example: entry i = 1 with 3 copies and p = 2 gives label 5.
                    operateHelper.setCurrPrintNum(i * operateHelper.getPrintCounts() + p);
                    // The progress button is hidden on the last label unless the printer or the
                    // program is paused.
                    if (((operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) - operateHelper.getCurrPrintNum()) <= 0 && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread())
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    // Waits for queued data for this entry; if the dot-array thread stops first,
                    // the job ends with -1.
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if(operateHelper.getSendPrintNum() > 0){
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        } else if(!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()){
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if(operateHelper.getSendPrintNum() > 0){
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";
                        try {
                            Thread.sleep(5L);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // An RFID printer accepts a page that has either an RFID string or dot data;
                    // other printers need dot data. With neither the job ends with callback 14.
                    boolean hasContent = operateHelper.isRFIDPrinter() ?
                                        (!(operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0)
                                        || !(operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0)
                                        ) : (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) ? false : true;
                    if(!hasContent){
                        System.out.println("无打印内容！");
                        if(operateHelper.getSendPrintNum() > 0){
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }
                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                    if(operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else{
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    //发送RFID读写指令
                    String rfidContent = operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0 ? operateHelper.getDotArrayThreadClass().getRfidStringList().get(0) : "";
                    // Only the head entries of the RFID lists are used; a missing location or byte
                    // type falls back to EPC and single byte.
                    if(!rfidContent.isEmpty()) {
                        ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0)
                            rfidStorageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);

                        ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0)
                            rfidStorageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);

                        // Double-byte content must be hexadecimal text, else the job ends with
                        // callback 41; an odd length gets a trailing "0", e.g. "ABC" becomes
                        // "ABC0" and then two bytes from the pairs "AB" and "C0".
                        if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            if (!rfidContent.matches("^[A-Fa-f0-9]+$")) {
                                System.out.println("RFID内容（" + rfidContent + "），不符合双字节类型存储规则！");
                                if(operateHelper.getSendPrintNum() > 0){
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(41);
                                return;
                            }
                            if (rfidContent.length() % 2 != 0)
                                rfidContent += "0";
                        }
                        byte[] rfidContentBytes = null;
                        if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            rfidContentBytes = new byte[(rfidContent.length() / 2)];
                            byte[] rfidBytes;
                            byte rfidByte;
                            for (int i1 = 0; i1 < rfidContent.length(); i1 += 2) {
                                char strHead = rfidContent.charAt(i1);
                                char strFoot = rfidContent.charAt(i1 + 1);
                                rfidByte = ixvodorPrinterByteHelper.HexStringUnite2Bytes(strHead, strFoot);
                                rfidBytes = new byte[]{rfidByte};
                                rfidContentBytes[i1 / 2] = rfidBytes[0];
                            }
                        } else {
                            // Single-byte content is turned into hex text and cut to its first 256
                            // characters before conversion.
                            String Hex = ixvodorPrinterByteHelper.toHexString(rfidContent);
                            if (!Hex.isEmpty()) {
                                if (Hex.length() > 256)
                                    Hex = Hex.substring(0, 256);
                                rfidContentBytes = ixvodorPrinterByteHelper.HexString2Bytes(Hex);
                            }
                        }
                        if (rfidContentBytes != null) {
                            // Byte count is padded to even with a trailing 0x00, e.g. 3 bytes
                            // become 4.
                            if (rfidContentBytes.length % 2 != 0) {
                                byte[] c = new byte[(rfidContentBytes.length + 1)];
                                System.arraycopy(rfidContentBytes, 0, c, 0, rfidContentBytes.length);
                                c[c.length - 1] = 0x00;
                                rfidContentBytes = c;
                            }
                            ArrayList<byte[]> sendRFIDByteArrayList = new ArrayList<>();
                            sendRFIDByteArrayList.add(rfidContentBytes);

                            // Writes RFID until a non-resend reply; on resnull, error or reprint,
                            // p is decremented so continue repeats this same copy from its status
                            // poll.
                            while (responseType == ResponseType.resend) {
                                responseType = parsingResponseByteArray(operate1ACommand(sendRFIDByteArrayList, rfidStorageLocation)).responseType;
                            }
                            if (responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint) {
                                p -= 1;
                                continue;
                            }
                            responseType = ResponseType.resend;
                        }
                    }

                    //发送打印位图指令
                    ArrayList<ixvodorPrinterByteArrayHelper> byteArrayHelperList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    // One helper per work station; a null or empty list skips sending, counting
                    // and the 999 callback for this copy.
                    if (byteArrayHelperList != null && byteArrayHelperList.size() > 0) {
                        float verticalScale = CreateH51DotArray.verticalScale;
                        int dotOffset;
                        // Offset comes from this entry's label rectangle: element 0 for print
                        // directions other than 0 and 2, else element 1, multiplied by
                        // verticalScale.
                        if (operateHelper.getPrintDirect() != 0 && operateHelper.getPrintDirect() != 2) {
                            dotOffset = ixvodorPrinterManager.getInstance().MathFloat((operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i))[0] * verticalScale);
                        } else {
                            dotOffset = ixvodorPrinterManager.getInstance().MathFloat((operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i))[1] * verticalScale);
                        }
                        int workDevice = 0; //标签工位编号
                        boolean isExit = false;
                        // Stations are sent in list order with numbers counting down, so a list of
                        // 3 goes out as stations 2, 1, 0.
                        for(int j = 0; j < byteArrayHelperList.size(); j++){
                            ixvodorPrinterByteArrayHelper byteArrayHelper = byteArrayHelperList.get(j);
                            workDevice = byteArrayHelperList.size() - j - 1;
                            while (responseType == ResponseType.resend) {
                                responseType = parsingResponseByteArray(operate1BCommand(byteArrayHelper.getByteArray(), workDevice, byteArrayHelper.getHeight(), dotOffset)).responseType;
                            }
                            // A wait reply is followed by status polls until the printer answers
                            // something other than wait; resend during this is treated as wait.
                            while (responseType == ResponseType.wait) {
                                responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.search)).responseType;
                                if (responseType == ResponseType.resend)
                                    responseType = ResponseType.wait;
                            }
                            // Exit is only noted here so the remaining stations still get sent.
                            if (responseType == ResponseType.exit)
                                isExit = true;
                            // A failure on any station drops the rest and repeats the whole copy,
                            // all stations included, through p -= 1 and the continue below.
                            if (responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint) {
                                p -= 1;
                                break;
                            }
                            responseType = ResponseType.resend;
                        }
                        if (responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint)
                            continue;
                        // Counts the copy as sent and reports it with callback 999.
                        operateHelper.setSendPrintNum(i * operateHelper.getPrintCounts() + p);
                        System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                        operateHelper.callbackPrinterOperateInterface(999);
                        // If the printer asked to exit before the last label, cancel is attempted
                        // and the job ends with -1; an exit on the last label lets the job finish
                        // normally.
                        if (isExit) {
                            if (operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())) {
                                System.out.println("打印机请求取消打印操作！");
                                operateCancelCommand();
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                        }
                    }
                }
                // Pops the head of each queue once per entry and lowers the waiting count, so the
                // next entry's data moves to the front.
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0)
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0)
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0)
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0)
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            // All entries and copies done: callback 0 reports success.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
            return;
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            // Any exception thrown while printing ends the job with callback 2.
            operateHelper.callbackPrinterOperateInterface(2);
            return;
        }
    }
}
