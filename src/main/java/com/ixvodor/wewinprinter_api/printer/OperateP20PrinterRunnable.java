/*
 * Runs one print job on a worker thread: it waits for the printer link and for rendered label
 * data, then for each print-list entry and each repeat copy sends an optional RFID write frame and
 * the label's dot data in chunks, polling printer status between copies. Each outgoing frame
 * starts with HEAD, carries its length in bytes 1–2, has a command byte at index 3 (0x10
 * handshake, 0x1A RFID, 0x1B print) and ends with a checksum from getCheckNum. Replies are
 * classified by parsingResponseByteArray into the shared responseType field, which the loops here
 * read and reset. Pause, resume and stop requests arrive as flags on operateHelper, and results go
 * out through callbackPrinterOperateInterface codes and the static text fields of
 * ixvodorPrinterAsyncProgress. The dot-array thread's list heads are consumed in order, one list
 * entry per outer iteration.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

class OperateP20PrinterRunnable extends ixvodorPrinterParsingProtocol implements Runnable {

    /**
     * Selects the task byte placed at index 4 of the 0x10 handshake frame: search 0x00, pause
     * 0x01, restore 0x02, cancel 0x03.
     */
    private enum PrintTaskState { search, pause, restore, cancel }              //打印任务操作
    private ixvodorPrinterOperateHelper operateHelper;
    /**
     * Last classified printer reply; it starts at resend so run() sends the initial restore
     * handshake, and every later reset to resend forces the next exchange with the printer.
     */
    private ResponseType responseType = ResponseType.resend;

    public OperateP20PrinterRunnable(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }


    /*******************  打印机操作指令  ***********************/

    //握手命令     00:查询打印机状态（默认）  01:暂停打印任务  02:恢复打印任务  03:停止打印任务
    private byte[] operateShakeHand(PrintTaskState taskState){
        // Builds the fixed 6-byte handshake frame; byte 1 holds the frame length 6 and byte 2 is
        // zero. The checksum is computed while index 5 is still zero and then stored there; the
        // value returned by sendMessage is passed back unparsed for callers to feed to
        // parsingResponseByteArray.
        byte[] byteArray = new byte[6];
        byteArray[0] = HEAD;
        byteArray[1] = 0x06;
        byteArray[2] = 0x00;
        byteArray[3] = 0x10;
        switch (taskState){
            case pause:     byteArray[4] = 0x01;    break;
            case restore:   byteArray[4] = 0x02;    break;
            case cancel:    byteArray[4] = 0x03;    break;
            // search, and any state without its own case, is sent as 0x00, a plain status query.
            default:        byteArray[4] = 0x00;    break;
        }
        byteArray[5] = operateHelper.getCheckNum(byteArray);
        return operateHelper.sendMessage(byteArray, 0, true, 10000);
    }

    //操作RFID命令
    private byte[] operate1ACommand(ArrayList<byte[]> rfidByteList, ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation){
        // Packs each RFID payload as [location, payload length, data...] and places the items back
        // to back between a 4-byte header and a trailing checksum.
        byte storageByte = 0x03;
        // 5 counts header bytes 0–3 plus the checksum; each item adds its data length plus its two
        // prefix bytes. Example: one 4-byte payload gives 5 + 6 = 11, with the location at 4,
        // length 4 at 5, data at 6–9 and the checksum at 10.
        int rfidLength = 5;
        ArrayList<byte[]> rfidByteArrayList = new ArrayList<byte[]>();
        for (byte[] rfidItemByte:rfidByteList) {
            rfidLength = rfidLength + rfidItemByte.length + 2;
            byte[] rfidByteArray = new byte[rfidItemByte.length + 2];
            // The location is the same for every item; only reserved, epc and tid have their own
            // codes, and anything else is written as user (0x03).
            switch (storageLocation){
                case reserved:  storageByte = 0x00;    break;
                case epc:       storageByte = 0x01;    break;
                case tid:       storageByte = 0x02;    break;
                default:        storageByte = 0x03;     //user
            }
            rfidByteArray[0] = storageByte;
            // The per-item length is one byte, so only the low 8 bits of a longer payload's size
            // are sent.
            rfidByteArray[1] = (byte)(rfidItemByte.length & 0xFF);
            for (int i = 0, rfidByteArrayIndex = 2; i < rfidItemByte.length; i++, rfidByteArrayIndex++) {
                rfidByteArray[rfidByteArrayIndex] = rfidItemByte[i];
            }
            rfidByteArrayList.add(rfidByteArray);
        }

        byte[] byteArray = new byte[rfidLength];
        byteArray[0] = HEAD;          //0
        // Above 255, lengthString[1] goes to byte 1 and lengthString[0] to byte 2; at 255 or below
        // the single byte goes to byte 1 and byte 2 is zero, matching the handshake layout.
        byte[] lengthString = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(rfidLength));
        if(rfidLength > 255){
            byteArray[1] = lengthString[1];     //1
            byteArray[2] = lengthString[0];     //2
        }else{
            byteArray[1] = lengthString[0];     //1
            byteArray[2] = 0x00;                //2
        }
        byteArray[3] = 0x1A;      //3
        int byteArrayIndex = 4;
        for (byte[] byteArrayList:rfidByteArrayList) {
            // Each packed item is copied starting at byteArrayIndex, which then advances by that
            // item's size, so the items never overlap and the last one ends just before the
            // checksum slot.
            for (int i = byteArrayIndex, j = 0; j < byteArrayList.length; i++, j++) {
                byteArray[i] = byteArrayList[j];
            }
            byteArrayIndex += byteArrayList.length;
        }
        // The checksum goes in the last slot and is computed while that slot is still zero.
        byteArray[rfidLength - 1] = operateHelper.getCheckNum(byteArray);
        return operateHelper.sendMessage(byteArray, 0);
    }

    //打印命令
    private byte[] operate1BCommand(byte[] byteArray, int byteArrayListCount, int labelmoveSpeed, int labelAntiphaseOffset){
        // Header bytes 0–16 come before the dot payload, and the frame is header, payload, then
        // one checksum byte. Example: a 100-byte payload gives byteArrayLength 117 and a 118-byte
        // frame, with length byte 0x76 and the checksum at index 117.
        int byteArrayLength = 17;       //指令头部长度（字节[0-16]）
        byteArrayLength += byteArray.length;
        byte[] returnByteArray = new byte[byteArrayLength + 1];     //数组最后一位是校验位

        returnByteArray[0] = HEAD;              //0
        byte[] lengthString = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(byteArrayLength + 1));        //"+1"是校验位占位
        if((byteArrayLength + 1) > 255){
            returnByteArray[1] = lengthString[1];       //1
            returnByteArray[2] = lengthString[0];       //2
        }else{
            returnByteArray[1] = lengthString[0];       //1
            returnByteArray[2] = 0x00;                  //2
        }
        returnByteArray[3] = 0x1B;              //3

        // Darkness occupies bits 0–4 of byte 4. A value of zero or below keeps 0x1F, and larger
        // values keep only their low 5 bits, so 40 becomes 8.
        byte darkByte = 0x1F;
        if(operateHelper.getDarkness() > 0){
            darkByte = (byte)(operateHelper.getDarkness() & 0x1F);
        }
        byte b4Byte = 0x00;
        // A non-negative gap size selects gap positioning (0x20) whatever the clearance type is;
        // only a negative gap lets the clearance type choose the bits.
        if(operateHelper.getDdfGap() < 0){
            switch (operateHelper.getLabelClearanceType()){
                case blackmark: b4Byte = (byte)(darkByte | 0x40);   break;      //Bit6（黑标纸定位）=1，Bit5（间隙纸定位）=0
                case ddf:       b4Byte = (byte)(darkByte | 0x20);   break;      //Bit6（黑标纸定位）=0，Bit5（间隙纸定位）=1
                case translucent: b4Byte = darkByte;      break;      //Bit6（黑标纸定位）=0，Bit5（间隙纸定位）=0
                default:        b4Byte = (byte)(darkByte | 0xE0);   break;      //Bit7、Bit6、Bit5均置1
            }
        }else{
            //有间隙大小，Bit6（黑标纸定位）=0，Bit5（间隙纸定位）=1
            b4Byte = (byte)(darkByte | 0x20);
        }
        returnByteArray[4] = b4Byte;            //4

        // Byte 5 packs the cut interval in bits 0–2 (a negative value means 7) and the save type
        // in bits 3–4. Example: cut type -1 with save value 2 gives 0x07 | 0x10 = 0x17.
        int cutInterval = operateHelper.getLabelCutType();
        if(cutInterval < 0){    cutInterval = 7;    }      //默认值7
        cutInterval = cutInterval & 0x07;
        byte b5Byte = (byte)(operateHelper.getLabelSaveType().getValue() << 3 & 0x18); //Bit4和Bit3
        b5Byte |= (byte)cutInterval;            //Bit2、Bit1、Bit0
        returnByteArray[5] = b5Byte;            //5

        // Bytes 6–7 carry the job's total copies, the list count times the repeat count; 2 entries
        // with 3 copies each give 6.
        String byteCount = ixvodorPrinterByteHelper.Integer2HexString((operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        byte[] bytes67 = ixvodorPrinterByteHelper.HexString2Bytes(byteCount);
        if((operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) > 255){
            returnByteArray[6] = bytes67[1];    //6
            returnByteArray[7] = bytes67[0];    //7
        }else{
            returnByteArray[6] = bytes67[0];    //6
            returnByteArray[7] = 0x00;    //7
        }
        // Bytes 8–9 carry the copy number that run() sets just before this copy's chunks are sent.
        String currCount = ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum());
        byte[] bytes89 = ixvodorPrinterByteHelper.HexString2Bytes(currCount);
        if(operateHelper.getCurrPrintNum() > 255){
            returnByteArray[8] = bytes89[1];    //8
            returnByteArray[9] = bytes89[0];    //9
        }else{
            returnByteArray[8] = bytes89[0];    //8
            returnByteArray[9] = 0x00;    //9
        }

        returnByteArray[10] = 0x01; //10       //打印模式

        // Bytes 11–12 take the label offset that run() derives from the label's height or width,
        // and bytes 13–14 take the chunk height passed in as labelmoveSpeed. Both are split the
        // same way as the length field.
        byte[] byte1112 = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelAntiphaseOffset));
        if(labelAntiphaseOffset > 255){
            returnByteArray[11] = byte1112[1];    //11
            returnByteArray[12] = byte1112[0];    //12
        }else{
            returnByteArray[11] = byte1112[0];    //11
            returnByteArray[12] = 0x00;    //12
        }

        byte[] byte1314 = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelmoveSpeed));
        if(labelmoveSpeed > 255){
            returnByteArray[13] = byte1314[1];    //13
            returnByteArray[14] = byte1314[0];    //14
        }else{
            returnByteArray[13] = byte1314[0];    //13
            returnByteArray[14] = 0x00;    //14
        }

        // Byte 15 is the number of chunks still to come after this one, so a label's last chunk
        // sends 0; only the low 8 bits are kept.
        returnByteArray[15] = (byte)(byteArrayListCount & 0xFF); //15
        returnByteArray[16] = 0x00; //16      //固定字节
        for (int i = 0, byteArrayIndex = 17; i < byteArray.length; i++, byteArrayIndex++) {
            returnByteArray[byteArrayIndex] = byteArray[i];
        }
        // The checksum is the final byte, at index byteArrayLength, one past the payload.
        returnByteArray[byteArrayLength] = operateHelper.getCheckNum(returnByteArray);
        return operateHelper.sendMessage(returnByteArray, 0, true, 10000);
    }

    //取消命令
    private void operateCancelCommand(){
        // Acts only when the helper reports that a stop is in progress; otherwise it returns
        // without contacting the printer.
        if(!operateHelper.isStoppingPrintThread()){     return;     }
        //发送取消打印命令
        ResponseType cancelResponseType;
        // The cancel handshake is repeated until the reply is anything other than resend, so a
        // printer that keeps asking for resends holds the thread here.
        while (true){
            cancelResponseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.cancel)).responseType;
            if(cancelResponseType != ResponseType.resend){    break;     }
        }
    }

    //握手和暂停等其它操作指令
    private void operateShakeHandCommand(){
        // Polls the printer while it is paused, faulted, waiting or asking for a resend, and
        // applies app pause and resume requests along the way. An exit reply returns at once and
        // leaves responseType for run() to act on.
        if(responseType == ResponseType.exit){      return;     }
        // A resnull left by a retried copy is turned into resend, so the loop runs a fresh status
        // query instead of returning at once.
        if(responseType == ResponseType.resnull){   responseType = ResponseType.resend;    }
        // Holds the last error code passed to the callback, so a code is reported once each time
        // it changes rather than on every poll.
        int beforeErrorCode = 0;
        while (true){
            // Any other reply, including success, ends polling. Because the loop only starts in
            // these states, run() must reset responseType to resend to force a query.
            if(responseType != ResponseType.resend && responseType != ResponseType.pause && responseType != ResponseType.error && responseType != ResponseType.wait){
                break;      //直接退出
            }
            if(operateHelper.isStopPrintThread()){
                break;      //若停止打印线程会跳出
            }
            // isPrinterAutoPause records whether the printer has been put into pause. The app's
            // pause flag is acted on only when the two differ, so pause and restore each go out
            // once per change.
            if(operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){      //程序请求暂停操作
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseType = ResponseType.resend;
                while (true){
                    responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.pause)).responseType;
                    if(responseType != ResponseType.resend){    break;     }
                }
            }
            if(!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){      //程序请求恢复操作
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                responseType = ResponseType.resend;
                while (true){
                    responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType;
                    if(responseType != ResponseType.resend){    break;     }
                }
                // After a resume the remembered error is cleared, so an error that is still
                // present gets reported again.
                beforeErrorCode = 0;
            }
            ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.search));
            responseType = responseResult.responseType;
            //打印机故障
            if(responseType == ResponseType.error){
                // A fault marks the printer as paused, so a later app resume or a success reply
                // sees the paused state.
                operateHelper.setPrinterAutoPause(true);
            }
            //暂停
            if(responseType == ResponseType.pause){     //打印机暂停
                // A pause the app did not request came from the printer. It is reported with code
                // 34 before the flag is set, so it is reported once until the pause clears.
                if(!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){      //打印机请求暂停操作
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            if(responseType == ResponseType.success){
                // A success while the app still holds pause and the printer was marked paused
                // means the printer resumed by itself; this is reported with code 36.
                if(operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){      //打印机请求恢复操作
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);
                beforeErrorCode = 0;
            }

            // A change to a nonzero code goes to the callback. A change back to zero refreshes the
            // progress texts instead, using pausing or printing wording according to the app's
            // pause flag.
            if(beforeErrorCode != responseResult.reError){
                beforeErrorCode = responseResult.reError;
                if(beforeErrorCode != 0){
                    operateHelper.callbackPrinterOperateInterface(beforeErrorCode);
                }else{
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



    /*******************  打印线程  ***********************/

    @Override
    public void run() {
        // Any exception thrown during the job ends in callback code 2.
        try{
            //等待连接完毕（最多等待10次）
            int isConnectIndex = 0;
            // Allows ten 100 ms waits, about one second, before reporting code 23. A stop request
            // ends the job with code 777, the code every app-cancel path in this method uses.
            while (!operateHelper.isConnected()) {
                if(operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");      //若停止打印线程会跳出
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                if(isConnectIndex >= 10){
                    System.out.println("打印机连接异常！");   //若连接打印机未完成返回失败
                    operateHelper.callbackPrinterOperateInterface(23);
                    return;     //直接退出
                }
                isConnectIndex++;
                try {Thread.sleep(100);} catch (Exception e) { e.printStackTrace(); }        //100毫秒
            }

            //等待查询连接状态结束
            while (operateHelper.isCheckingConnection()){
                if(operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");      //若停止打印线程会跳出
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {Thread.sleep(10);} catch (Exception e) { e.printStackTrace(); }
            }

            //串口被占用
            if(operateHelper.isSerialWorking()){
                // A busy serial port ends the job with code 40 before any frame is sent.
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(40);
                return;
            }

            //等待打印命令
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                //取消打印按钮
                if(operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");      //若停止打印线程会跳出
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                // Until the dot-array thread reports at least one pending print, the progress
                // texts show the waiting wording, refreshed every 5 ms.
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {Thread.sleep(5);} catch (Exception e) { e.printStackTrace(); }
            }

            //发送恢复打印任务命令
            while (responseType == ResponseType.resend) {
                if(operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");      //若停止打印线程会跳出
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                // Runs only while responseType is still resend, which is true at the start because
                // of the field's initial value; the restore handshake repeats until the printer
                // gives another reply.
                responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType;
            }

            //显示暂停按钮（选中）
            if(!operateHelper.isHiddenPrintButton()){
                // Shows the pause button in the state that matches the app's current pause flag.
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            //打印内容（循环打印列表，且重复打印）
            for (int i = 0; i < operateHelper.getPrintListCount(); i++) {
                // j counts from 1, so printCounts * i + j numbers copies across the whole job;
                // with 3 copies per entry, entry 1 copy 2 is copy 5.
                for (int j = 1; j <= operateHelper.getPrintCounts(); j++) {
                    //打印任务操作
                    operateShakeHandCommand();
                    // An exit or resnull after polling means the printer cancelled or stopped
                    // answering; the job ends with -1 and no cancel frame is sent.
                    if(responseType == ResponseType.exit || responseType == ResponseType.resnull){
                        if(responseType == ResponseType.resnull){
                            System.out.println("打印机无应答！");
                        }else{
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;     //直接退出
                    }
                    if(operateHelper.isStopPrintThread()){
                        System.out.println("程序请求取消打印操作！");      //若停止打印线程会跳出
                        // A cancel frame is sent only if at least one copy has been completed, as
                        // recorded in sendPrintNum.
                        if(operateHelper.getSendPrintNum() > 0){        //如果有发送过打印命令，程序主动退出时必须进行取消命令
                            operateCancelCommand();                     //程序请求退出！
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // Without this reset, the success left by the last poll would make the next
                    // operateShakeHandCommand return without querying.
                    responseType = ResponseType.resend;     //重新赋值，必须
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * i + j);
                    //最后一张纸就隐藏暂停按钮（未选中状态下隐藏）
                    if(((operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) - operateHelper.getCurrPrintNum()) <= 0 && (!operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread())){
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }
                    // Waits until rendered dot data is queued. If the rendering thread has
                    // stopped, the job ends with -1, after a cancel frame if copies were already
                    // sent.
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        //每次检测是否有更改请求
                        if(operateHelper.isStopPrintThread()){
                            System.out.println("程序请求取消打印操作！");      //若停止打印线程会跳出
                            //取消打印命令
                            if(operateHelper.getSendPrintNum() > 0){        //如果有发送过打印命令，程序主动退出时必须进行取消命令
                                operateCancelCommand();                     //程序请求退出命令
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if(!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()){
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if(operateHelper.getSendPrintNum() > 0){        //如果有发送过打印命令，程序主动退出时必须进行取消命令
                                operateCancelCommand();                     //异常退出命令
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";
                        try {Thread.sleep(5);} catch (Exception e) { e.printStackTrace(); }
                    }
                    boolean hasDotLabel = false;    //是否有打印内容（点阵图或RFID）
                    // RFID printers accept a label that has only RFID data; other printers need
                    // dot data.
                    if(operateHelper.isRFIDPrinter()){
                        if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0){        //打印机有RFID功能，RFID和标签表格都为空
                            hasDotLabel = false;
                        }else{
                            hasDotLabel = true;
                        }
                    }else{
                        if(operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0){       //打印机无RFID功能，标签表格为空
                            hasDotLabel = false;
                        }else{
                            hasDotLabel = true;
                        }
                    }
                    if(!hasDotLabel){
                        System.out.println("无打印内容！");
                        if(operateHelper.getSendPrintNum() > 0){        //如果有发送过打印命令，程序主动退出时必须进行取消命令
                            operateCancelCommand();
                        }
                        // Code 14 reports a label with nothing to print.
                        operateHelper.callbackPrinterOperateInterface(14);
                        return;    //有错误信息，直接退出
                    }
                    System.out.println("======打印第"+ operateHelper.getCurrPrintNum() + "张，开始======");
                    if(operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else{
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                    //RFID存储
                    String rfidString = "";
                    // Each copy reads the heads of the RFID lists. The heads are removed only
                    // after all copies of this entry, so every copy writes the same RFID data.
                    if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0){
                        rfidString = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    if(!rfidString.isEmpty()){
                        // A missing location or byte type falls back to epc and single-byte.
                        ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if(operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                            storageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        ixvodorPrinterOperateAPI.RFIDStorageByteType storageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if(operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                            storageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }
                        //双字节
                        if(storageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            // Double-byte content must contain only hex digits, otherwise code 41
                            // is reported. An odd digit count is padded with a trailing 0, so
                            // "ABC" becomes "ABC0" and then the bytes 0xAB, 0xC0.
                            boolean ishex = rfidString.matches("^[A-Fa-f0-9]+$");
                            if(!ishex){
                                System.out.println("RFID内容（"+ rfidString + "），不符合双字节类型存储规则！");
                                if(operateHelper.getSendPrintNum() > 0){        //如果有发送过打印命令，程序主动退出时必须进行取消命令
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(41);
                                return;
                            }
                            int hexCheck = rfidString.length() % 2;
                            if(hexCheck != 0){//长度不是双数
                                rfidString = rfidString + "0";
                            }
                        }

                        byte[] rfidByte = null;
                        //双字节
                        if(storageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            // Each pair of characters forms one byte, so the byte count is half
                            // the string length, which is now even.
                            rfidByte = new byte[rfidString.length() / 2];
                            for (int i1 = 0; i1 < rfidString.length(); i1 = i1 + 2) {
                                char item = rfidString.charAt(i1);
                                char item1 = rfidString.charAt(i1 + 1);
                                rfidByte[i1 / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(item, item1);
                            }
                        }else {
                            // Single-byte content is converted with toHexString and cut to its
                            // first 256 characters before it becomes bytes. An empty result leaves
                            // rfidByte null, and the RFID write is skipped.
                            String rfidHexString = ixvodorPrinterByteHelper.toHexString(rfidString);
                            if(!rfidHexString.isEmpty()){
                                if(rfidHexString.length() > 256){
                                    rfidHexString = rfidHexString.substring(0, 256);
                                }
                                rfidByte = ixvodorPrinterByteHelper.HexString2Bytes(rfidHexString);
                            }
                        }

                        if(rfidByte != null){
                            //确保长度为偶数
                            if(rfidByte.length % 2 != 0){
                                byte[] rfidByteCopy = new byte[rfidByte.length + 1];
                                System.arraycopy(rfidByte, 0, rfidByteCopy, 0, rfidByte.length);
                                rfidByte = rfidByteCopy;
                                rfidByte[rfidByte.length - 1] = 0x00;
                            }
                            ArrayList<byte[]> rfidByteArrayList = new ArrayList<byte[]>();
                            rfidByteArrayList.add(rfidByte);
                            responseType = ResponseType.resend;     //重新赋值，必须
                            while (true){
                                responseType = parsingResponseByteArray(operate1ACommand(rfidByteArrayList, storageLocation)).responseType;
                                if(responseType != ResponseType.resend){    break;     }
                            }
                            // On no reply, a fault or a reprint request, j is decreased so the
                            // loop's increment retries the same copy, starting again with the
                            // status poll.
                            if(responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint){      //之前打印的数量必须减1
                                j--;
                                continue;
                            }
                            responseType = ResponseType.resend;     //重新赋值，必须
                        }
                    }
                    //RFID结束，开始发送点阵图
                    ArrayList<ixvodorPrinterByteArrayHelper> returnByteArray = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    // An empty chunk list skips this copy without sending dot data or updating
                    // sendPrintNum.
                    if(returnByteArray == null || returnByteArray.size() <= 0){
                        continue;
                    }
                    //控制命令
                    float verticalScale = CreateP20DotArray.verticalScale;
                    int labelAntiphaseOffset = 0;   //必须取整
                    // The offset is the label height for print direction 0 or 2 and the width
                    // otherwise. It is taken from entry i of the label rectangles, scaled by the
                    // vertical scale, and made an int by MathFloat.
                    if(operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2){
                        labelAntiphaseOffset = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1] * verticalScale);       //标签高度
                    }else{
                        labelAntiphaseOffset = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0] * verticalScale);       //标签宽度
                    }
                    boolean isExit = false;
                    //发送标签
                    for (int k = 0; k < returnByteArray.size(); k++) {
                        ixvodorPrinterByteArrayHelper byteArrayHelper = returnByteArray.get(k);
                        // The remaining-chunk count for byte 15: with 3 chunks, k = 0, 1, 2 send
                        // 2, 1, 0.
                        int byteArrayListCount = returnByteArray.size() - k - 1;
                        while (true){
                            responseType = parsingResponseByteArray(operate1BCommand(byteArrayHelper.getByteArray(), byteArrayListCount, byteArrayHelper.getHeight(), labelAntiphaseOffset)).responseType;
                            if(responseType != ResponseType.resend){    break;     }
                        }
                        //needWaitResponse
                        while (responseType == ResponseType.wait){
                            // While the printer answers wait, status is queried again. A resend
                            // reply is treated as still waiting, so the loop continues until a
                            // definite answer arrives.
                            responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.search)).responseType;
                            if(responseType == ResponseType.resend){    responseType = ResponseType.wait;    }
                        }
                        // An exit reply is only recorded here; the remaining chunks of this copy
                        // are still sent, and the cancel follows after the copy is counted.
                        if(responseType == ResponseType.exit){      //打印机请求取消打印操作
                            isExit = true;
                        }
                        // Breaking on these replies leaves responseType unchanged, so the check
                        // after the loop retries the whole copy from its first chunk.
                        if(responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint){      //之前打印的数量必须减1
                            j--;
                            break;
                        }
                        // After each handled chunk this reset keeps the check after the loop from
                        // matching, so only a copy that was broken off is retried.
                        responseType = ResponseType.resend;     //重新赋值，必须
                    }
                    if(responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint){      //之前打印的数量必须减1
                        continue;
                    }
                    // Counts the copy as sent and reports 999 for each finished copy.
                    operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * i + j);
                    System.out.println("======打印第"+ operateHelper.getSendPrintNum() +"张，结束======");
                    operateHelper.callbackPrinterOperateInterface(999);
                    // If the printer asked to exit before the last copy, a cancel frame is sent
                    // and the job ends with -1; on the last copy the job finishes normally.
                    if(isExit && operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())){        //未全部打印完毕
                        System.out.println("打印机请求取消打印操作！");
                        operateCancelCommand();     //发送取消命令
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;     //直接退出
                    }
                }

                //打印完成，删除当前
                if(operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0){
                    // After all copies of entry i, the heads of the dot list and the three RFID
                    // lists are dropped together and the pending count is decremented, so the next
                    // entry's data sits at index 0.
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0){
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if(operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if(operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            // Code 0 reports that every copy of every entry was sent.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        }catch (Exception e){
            System.out.println("发送打印操作指令异常，原因："+ e.getMessage());
            operateHelper.callbackPrinterOperateInterface(2);
        }

    }
}
