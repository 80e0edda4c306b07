/*
 * Runs one print job for this printer on a worker thread. It waits for the connection, for any
 * connection check to end and for the dot-array thread to queue at least one label, then repeats a
 * restore handshake until the reply is anything but resend. For each label and each copy, it polls
 * printer status through operateShakeHandCommand. It may then encode an RFID payload in a 0x1A
 * frame, and it streams the label's dot rows as 0x1B frames, resending while the parser answers
 * resend. The dot-array thread's queues are read at index 0 and trimmed once all copies of a label
 * are done. The field responseType carries the last parsed reply between steps, and results leave
 * only as callbackPrinterOperateInterface codes and as static progress text on
 * ixvodorPrinterAsyncProgress.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * Both a Runnable and a protocol parser: HEAD, ResponseType, ResponseResult and
 * parsingResponseByteArray are inherited from the parsing base class. The same helper goes to
 * super and into operateHelper, so sending and parsing share one connection.
 */
class OperateP51PrinterRunnable extends ixvodorPrinterParsingProtocol implements Runnable {
    /**
     * Every connection query, send, checksum, counter, pause or stop flag and callback in this
     * class goes through this helper.
     */
    private ixvodorPrinterOperateHelper operateHelper;

    public OperateP51PrinterRunnable(ixvodorPrinterOperateHelper printerOperateHelper){
        super(printerOperateHelper);
        operateHelper = printerOperateHelper;
    }

    /**
     * Each state maps to the value byte of the 0x10 handshake frame built by operateShakeHand:
     * search 0x00, pause 0x01, restore 0x02, cancel 0x03.
     */
    private enum PrintTaskState { //各阶段任务状态
        search,
        pause,
        restore,
        cancel
    }

    /**
     * Starts at resend, so the loop before printing sends at least one restore handshake. run and
     * operateShakeHandCommand share this field, so a value left by one step decides which loop
     * runs next; each step sets it back to resend before it sends.
     */
    private ResponseType responseType = ResponseType.resend;
    @Override
    public void run() {
        // Any exception escaping the job below is caught here and reported as callback 2.
        try {
            int connectNum = 0;
            // Polls up to 10 times, 100 ms apart, for the connection. If it is still not
            // connected, the job ends with callback 23.
            while(!operateHelper.isConnected()){ //非已链接状态
                if(operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                if(connectNum >= 10) {
                    System.out.println("打印机连接异常！");
                    operateHelper.callbackPrinterOperateInterface(23);
                    return;
                }else{
                    connectNum = connectNum + 1;
                }
                try {Thread.sleep(100);} catch (Exception e){e.printStackTrace();}
            }

            // This wait has no timeout; only a stop request ends it early, with callback 777.
            while(operateHelper.isCheckingConnection()){ //等待已链接检测结束
                if(operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {Thread.sleep(10);} catch (Exception e){e.printStackTrace();}
            }

            // Checked once, after the connection is ready; if the serial port is busy, nothing is
            // sent and the job reports 40.
            if(operateHelper.isSerialWorking()){ //串口占用
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(40);
                return;
            }

            // Waits until the dot-array thread reports at least one label ready. Meanwhile the
            // waiting progress text is rewritten every 5 ms.
            while(operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0){ //等待线程生成打印列表
                if(operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {Thread.sleep(5);} catch (Exception e){e.printStackTrace();}
            }

            // Repeats the restore handshake until the parser returns any value other than resend.
            // That value is not checked here, so a pause or error reply is handled by the first
            // status poll in the loop below.
            while (responseType == ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                this.responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType; //确认打印机可接受打印指令
            }

            // Shows the pause or resume state on the progress button unless the button is hidden.
            if(!operateHelper.isHiddenPrintButton()){
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            // qi indexes the label, both in the queues and in getLabelRectangleList, and qj counts
            // copies from 1. Queue heads are removed only after all copies of a label, so every
            // copy of label qi reads element 0.
            for(int qi = 0; qi < operateHelper.getPrintListCount(); qi++){
                for(int qj = 1; qj <= operateHelper.getPrintCounts(); qj++){
                    // Blocks until status polling leaves the resend, pause, error or wait states,
                    // or until a stop is requested.
                    operateShakeHandCommand();
                    // A printer exit, or a missing reply, after polling ends the job with -1 and
                    // sends no cancel frame.
                    if (responseType == ResponseType.exit || responseType == ResponseType.resnull) {
                        if(responseType == ResponseType.resnull){
                            System.out.println("打印机无应答！");
                        }else{
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    // On a stop request, a cancel frame goes out only if at least one sheet has
                    // already been sent.
                    if(operateHelper.isStopPrintThread()){
                        System.out.println("程序请求取消打印操作！");
                        if(operateHelper.getSendPrintNum() > 0){
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // Reset so each send loop below transmits at least once.
                    responseType = ResponseType.resend;
                    // The sheet number counts from 1 across the whole job: with 3 copies, qi = 1
                    // and qj = 2 give 3 * 1 + 2 = 5.
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * qi + qj);

                    // On the last sheet, if no pause is active or recorded, the pause button is
                    // hidden because nothing is left to pause.
                    if(operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0
                            && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }

                    // Needs both a positive wait count and a queued dot array. If the dot-array
                    // thread has stopped, the job ends with -1 instead of waiting forever.
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0
                            || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }

                        if(!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0) {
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
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // RFID printers accept a label that has only RFID content or only dot rows;
                    // other printers need dot rows. With neither, the job ends with callback 14.
                    boolean isDotArrayOrRFIDArray = false;
                    if(operateHelper.isRFIDPrinter()){
                        if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0){
                            isDotArrayOrRFIDArray = false;
                        }else{
                            isDotArrayOrRFIDArray = true;
                        }
                    }else{
                        if(operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0){
                            isDotArrayOrRFIDArray = false;
                        }else{
                            isDotArrayOrRFIDArray = true;
                        }
                    }

                    if(!isDotArrayOrRFIDArray){
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }

                    System.out.println("======打印第"+ operateHelper.getCurrPrintNum() + "张，开始======");
                    // The progress title shows pausing or printing, depending on whether the app
                    // has requested a pause.
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else{
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    // ==========编码RFID栈积累内容开始==========
                    String printRfidString = "";
                    // Only the head RFID string belongs to the current label. An empty string
                    // means no 0x1A frame is sent for this sheet.
                    if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0){
                        printRfidString = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }

                    if(!printRfidString.isEmpty()){ //编码1A指令操作
                        // Storage location falls back to epc, and byte type to single_byte, when
                        // their queues hold fewer entries than the string queue.
                        ixvodorPrinterOperateAPI.RFIDStorageLocation printRfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if(operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                            printRfidStorageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }

                        ixvodorPrinterOperateAPI.RFIDStorageByteType printRfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if(operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                            printRfidStorageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }

                        // In double_byte mode the string must consist only of hex digits, or the
                        // job ends with 41. An odd length is padded with 0, so "ABC" becomes
                        // "ABC0".
                        if(printRfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            String patternNumberString = "^[A-Fa-f0-9]+$";
                            if(!printRfidString.matches(patternNumberString)){
                                System.out.println("RFID内容（"+printRfidString+"），不符合双字节类型存储规则！");
                                if(operateHelper.getSendPrintNum() > 0){
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(41);
                                return;
                            }

                            if(printRfidString.length()%2 != 0){
                                printRfidString = printRfidString + "0"; //双字节字符数为奇数时，补0处理
                            }
                        }

                        byte[] printRfidByteArray = null;
                        // Each pair of hex characters becomes one byte, so "ABC0" yields two
                        // bytes, built from "AB" and "C0".
                        if(printRfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            printRfidByteArray = new byte[printRfidString.length() / 2];
                            for(int qk = 0; qk < printRfidString.length(); qk = qk + 2){
                                char k1 = printRfidString.charAt(qk);
                                char k2 = printRfidString.charAt(qk+1);
                                printRfidByteArray[qk/2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(k1, k2);
                            }
                        }else{
                            // In single_byte mode the text is converted to hex and cut to 256 hex
                            // characters, at most 128 bytes. If the hex string is empty, the byte
                            // array stays null and no RFID frame is sent.
                            String printRfidHexString = ixvodorPrinterByteHelper.toHexString(printRfidString);
                            if(!printRfidHexString.isEmpty()){
                                if(printRfidHexString.length() > 256){
                                    printRfidHexString = printRfidHexString.substring(0, 256);
                                }
                                printRfidByteArray = ixvodorPrinterByteHelper.HexString2Bytes(printRfidHexString);
                            }
                        }

                        if(printRfidByteArray != null){
                            // An odd byte count gets one trailing zero byte, so 5 bytes become 6.
                            if(printRfidByteArray.length%2 != 0){
                                byte[] nByteArray = new byte[printRfidByteArray.length + 1];
                                System.arraycopy(printRfidByteArray, 0, nByteArray, 0, printRfidByteArray.length);
                                nByteArray[nByteArray.length-1] = 0;
                                printRfidByteArray = nByteArray;
                            }
                            ArrayList<byte[]> printRfidList = new ArrayList<byte[]>();
                            printRfidList.add(printRfidByteArray);
                            // The RFID frame is resent for as long as the parser answers resend,
                            // with no retry limit.
                            while (responseType == ResponseType.resend) {
                                responseType = parsingResponseByteArray(operate1ACommand(printRfidList, printRfidStorageLocation)).responseType;
                            }

                            // On no reply, error or reprint, qj-- plus continue repeats this copy
                            // from the status poll. responseType keeps that value;
                            // operateShakeHandCommand turns resnull into resend and keeps looping
                            // on error.
                            if(responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint){
                                qj--;
                                continue;
                            }else{
                                responseType = ResponseType.resend;
                            }
                        }
                    }
                    // ==========编码RFID栈积累内容结束==========

                    ArrayList<ixvodorPrinterByteArrayHelper> currDot = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    // The rows of the current label come from the head of the dot-array queue. A
                    // null or empty entry skips sending, and this sheet is not counted.
                    if (currDot != null && currDot.size() > 0) {
                        // zWidthHeight scales the label's width, or its height when the print
                        // direction is 0 or 2, by verticalScale and passes the product through
                        // MathFloat. For example, a height of 40 with a scale of 8.0 gives 320
                        // before MathFloat.
                        float verticalScale = CreateP51DotArray.verticalScale;
                        int zWidthHeight = 0;
                        if (!(operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2)) {
                            int label_object_width = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(qi)[0];
                            zWidthHeight = ixvodorPrinterManager.getInstance().MathFloat(label_object_width * verticalScale);
                        }else{
                            int label_object_height = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(qi)[1];
                            zWidthHeight = ixvodorPrinterManager.getInstance().MathFloat(label_object_height * verticalScale);
                        }

                        // Records a printer exit seen while rows are being sent, so the sheet can
                        // finish before the job is cancelled.
                        boolean cancelPrint = false;
                        // Rows go in list order with a descending index: for 3 rows the indexes
                        // sent are 2, 1 and 0, so the last row carries 0.
                        for(int dotIndex = 0; dotIndex < currDot.size(); dotIndex++){
                            ixvodorPrinterByteArrayHelper byteHelper = currDot.get(dotIndex);
                            int _dot_index = currDot.size() - dotIndex - 1;
                            while (responseType == ResponseType.resend) {
                                responseType = parsingResponseByteArray(operate1BCommand(byteHelper.getByteArray(), _dot_index, byteHelper.getHeight(), zWidthHeight)).responseType;
                            }
                            // On wait replies the thread polls status with search handshakes. A
                            // resend reply inside this loop is turned back into wait, so the row
                            // is not sent again.
                            while (responseType == ResponseType.wait) {
                                responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.search)).responseType;
                                if (responseType == ResponseType.resend) {
                                    responseType = ResponseType.wait;
                                }
                            }
                            // Exit does not stop the row loop. The remaining rows are sent, the
                            // sheet is counted, and the cancel happens after callback 999.
                            if (responseType == ResponseType.exit) {
                                cancelPrint = true;
                            }
                            if (responseType == ResponseType.resnull) {
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }

                            // On error or reprint, sending stops and qj-- repeats this copy from
                            // its first row, re-encoding RFID if the label has it.
                            if(responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint){
                                qj--;
                                break;
                            }else{
                                responseType = ResponseType.resend;
                            }
                        }
                        if(responseType == ResponseType.resnull){
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }

                        // A sheet cut short by error or reprint is not counted and is not reported
                        // with 999.
                        if(responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint){
                            continue;
                        }

                        // Sheets fully sent use the same numbering as currPrintNum. Callback 999
                        // fires once for each completed sheet.
                        operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * qi + qj);
                        System.out.println("======打印第"+ operateHelper.getSendPrintNum() + "张，结束======");
                        operateHelper.callbackPrinterOperateInterface(999);

                        // A printer exit on the final sheet cancels nothing, and the job goes on
                        // to report success.
                        if(cancelPrint && operateHelper.getSendPrintNum() < operateHelper.getPrintListCount() * operateHelper.getPrintCounts()){
                            System.out.println("打印机请求取消打印操作！");
                            operateCancelCommand();
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                    }
                }

                // After all copies of label qi, the head of every shared queue is dropped and the
                // wait count is decreased, so the next label moves to index 0.
                if(operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0){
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

            // Callback 0 is reported only after every label and copy has been sent.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        }catch (Exception e){
            System.out.println("发送打印操作指令异常，原因："+e.getMessage());
            operateHelper.callbackPrinterOperateInterface(2);
        }
    }

    /**
     * Builds a 6-byte frame: HEAD, length 6 split into low and high bytes, command 0x10, state
     * value, checksum. It returns the raw reply that callers pass to parsingResponseByteArray.
     */
    private byte[] operateShakeHand(PrintTaskState printTaskState){
        byte[] buffers = new byte[6];
        buffers[0] = HEAD; //包头
        buffers[1] = (byte) 0x06; //长度低位
        buffers[2] = (byte) 0x00; //长度高位
        buffers[3] = (byte) 0x10; //指令
        switch (printTaskState) { //命令值
            case pause:
                buffers[4] = (byte) 0x01;
                break;
            case restore:
                buffers[4] = (byte) 0x02;
                break;
            case cancel:
                buffers[4] = (byte) 0x03;
                break;
            default:
                buffers[4] = (byte) 0x00;
                break;
        }
        // The checksum is computed while the last byte is still 0, and is then stored there.
        buffers[buffers.length - 1] = operateHelper.getCheckNum(buffers); //校验位
        return operateHelper.sendMessage(buffers, 0, true, 10000);
    }

    /**
     * Polls printer status until the reply is not resend, pause, error or wait, or until a stop is
     * requested. It passes app pause and resume requests on to the printer, and printer pause,
     * resume and error changes on to callbacks. The helper's printerAutoPause flag records whether
     * the printer is treated as paused.
     */
    private void operateShakeHandCommand() {
        // Exit is left in place so the caller ends the job.
        if (responseType == ResponseType.exit) {
            return;
        }
        // A missing reply gets another round of polling instead of ending the job at once.
        if (responseType == ResponseType.resnull) {
            responseType = ResponseType.resend;
        }
        // Keeps the last error code reported, so each change is reported once. It returns to 0
        // after a resume or a success reply.
        int step_error = 0;
        while (responseType == ResponseType.resend || responseType == ResponseType.pause || responseType == ResponseType.error || responseType == ResponseType.wait) { //等待打印机响应
            if (operateHelper.isStopPrintThread()) { //请求程序停止操作
                break;
            }

            // App requested a pause the printer has not taken yet: the pause handshake is repeated
            // until the reply is not resend, and the printer is marked paused.
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.pause)).responseType; //发送暂停打印指令
                }
            }

            // App cleared its pause while the printer is marked paused: the restore handshake is
            // repeated in the same way, and the error memory is cleared.
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType; //发送恢复打印指令
                }
                step_error = 0;
            }

            // reError holds the error code parsed from this status reply; responseType decides
            // whether the loop continues.
            ResponseResult printInfo = parsingResponseByteArray(operateShakeHand(PrintTaskState.search));
            responseType = printInfo.responseType;
            // An error reply marks the printer as paused, so a later success reply, while the app
            // also holds a pause, reports 36.
            if(responseType == ResponseType.error){
                operateHelper.setPrinterAutoPause(true);
            }
            // A pause the printer started on its own is reported as 34 only once, because the
            // paused flag is set right after.
            if (responseType == ResponseType.pause) {
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            // Success clears the paused mark and the error memory, and ends the loop.
            if (responseType == ResponseType.success) {
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);
                step_error = 0;
            }
            // A new nonzero code is passed on as the callback code. A drop back to 0 restores the
            // normal progress text.
            if (step_error != printInfo.reError) {
                step_error = printInfo.reError;
                if (step_error != 0) {
                    operateHelper.callbackPrinterOperateInterface(step_error);
                } else {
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
     * Acts only while the helper reports that a stop is in progress; it then repeats the cancel
     * handshake until the reply is not resend.
     */
    private void operateCancelCommand() {
        if (!operateHelper.isStoppingPrintThread()) {
            return;
        }
        ResponseType cancelResponseType = ResponseType.resend;
        while (cancelResponseType == ResponseType.resend) {
            cancelResponseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.cancel)).responseType; //发送取消打印指令
        }
    }

    //==================== 控制指令 ====================
    //---------- 编码RFID ----------
    private byte[] operate1ACommand(ArrayList<byte[]> _31A_rfidContent, ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation){
        // Builds a 0x1A frame: HEAD, two length bytes, 0x1A, then a storage-area byte, a length
        // byte and the payload for each entry, and a final checksum. The size starts at 5 for
        // head, length, command and checksum.
        ArrayList<byte[]> _31A_encodingContent = new ArrayList<>(); //内容
        int _31A_cmdSize = 5; //长度

        for(byte[] result : _31A_rfidContent){
            // Each entry adds its length plus 2, so one 12-byte payload gives a 5 + 14 = 19 byte
            // frame.
            _31A_cmdSize = _31A_cmdSize + 2 + result.length;
            byte[] _31A_incorporate = new byte[result.length + 2];
            int _31A_incorporate_index= 2;

            byte fieldByte = (byte) 0x00;
            switch (rfidStorageLocation){
                case reserved: //保留
                    fieldByte = (byte) 0x00;
                    break;
                case epc: //EPC
                    fieldByte = (byte) 0x01;
                    break;
                case tid: //TID
                    fieldByte = (byte) 0x02;
                    break;
                case user: //USER
                    fieldByte = (byte) 0x03;
                    break;
            }
            _31A_incorporate[0] = fieldByte; //存储区编码

            // The entry length field keeps only the low 8 bits of the payload length.
            fieldByte = (byte) (0xFF & result.length);
            _31A_incorporate[1] = fieldByte; //内容长度

            for (byte contentByte : result){
                _31A_incorporate[_31A_incorporate_index] = contentByte;
                _31A_incorporate_index = _31A_incorporate_index + 1;
            }
            _31A_encodingContent.add(_31A_incorporate);
        }

        byte[] _31A_buffers = new byte[_31A_cmdSize];
        _31A_buffers[0] = HEAD; //包头
        // For lengths above 255 the two converted bytes are stored swapped, low byte first. For
        // smaller lengths the single byte is used and the high byte is 0, matching the low/high
        // order of the 0x10 frame.
        String hexSize = ixvodorPrinterByteHelper.Integer2HexString(_31A_buffers.length);
        byte[] lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(hexSize);
        if(_31A_buffers.length > 255){
            _31A_buffers[1] = lengthBytes[1];
            _31A_buffers[2] = lengthBytes[0];
        }else{
            _31A_buffers[1] = lengthBytes[0];
            _31A_buffers[2] = 0x00;
        }
        _31A_buffers[3] = (byte) 0x1A;

        // Entry bytes fill the frame from index 4 up to just before the checksum byte.
        int _31A_cmdIndex = 4;
        for(byte[] _cmdByte : _31A_encodingContent){
            for(byte entryByte : _cmdByte){
                _31A_buffers[_31A_cmdIndex] = entryByte;
                _31A_cmdIndex++;
            }
        }
        _31A_buffers[_31A_buffers.length - 1] = operateHelper.getCheckNum(_31A_buffers); //校验位
        return operateHelper.sendMessage(_31A_buffers, 0);
    }
    //---------- 编码RFID ----------

    //---------- 点阵 ----------
    private byte[] operate1BCommand(byte[] bit_byte_array, int line, int line_height, int zWidthHeight) {
        // The frame is a 17-byte header, the row bytes, then a checksum: 48 row bytes give 66
        // bytes.
        byte[] buffers = new byte[17 + bit_byte_array.length + 1];

        buffers[0] = HEAD; //包头
        String hexSize = ixvodorPrinterByteHelper.Integer2HexString(buffers.length);
        byte[] lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(hexSize);
        if(buffers.length > 255){
            buffers[1] = lengthBytes[1];
            buffers[2] = lengthBytes[0];
        }else{
            buffers[1] = lengthBytes[0];
            buffers[2] = 0x00;
        }

        buffers[3] = (byte) 0x1B; //指令
        // The low 5 bits hold darkness, 0x1F when darkness is 0 or less, masked so 33 becomes 1.
        // The upper bits select the mark-detection mode only when getDdfGap is negative; otherwise
        // 0x20 is always set. Darkness 10 with blackmark gives 0x40 | 0x0A = 0x4A.
        byte paperByte = (byte) 0x1F;
        int darkness = operateHelper.getDarkness(); //打印浓度
        if(darkness > 0){
            paperByte = (byte) (0x1F & darkness);
        }
        if(operateHelper.getDdfGap() < 0){ //定义寻标模式
            switch (operateHelper.getLabelClearanceType()){
                case translucent: //透明间隙寻标方式
                    paperByte = (byte) (0x00 | paperByte);
                    break;
                case blackmark: //黑标寻标方式
                    paperByte = (byte) (0x40 | paperByte);
                    break;
                case ddf: //Micro ddf寻标方式
                    paperByte = (byte) (0x20 | paperByte);
                    break;
                default: //连续纸张寻标方式
                    paperByte = (byte) (0xE0 | paperByte);
                    break;
            }
        }else{
            paperByte = (byte) (0x20 | paperByte);
        }
        buffers[4] = paperByte;

        // The low 3 bits hold the cut type, 7 when the setting is negative, and bits 3 and 4 hold
        // the save type value. Save value 1 with cut 2 gives (1 << 3) | 2 = 0x0A.
        int cut_stack_type = 7; //切刀参数
        if(operateHelper.getLabelCutType() >= 0){
            cut_stack_type = 7 & operateHelper.getLabelCutType();
        }
        byte cutByte = (byte) ((3 & operateHelper.getLabelSaveType().getValue()) << 3 | cut_stack_type);
        buffers[5] = cutByte;

        // Bytes 6 and 7 carry the total sheet count, low byte first: 2 labels times 150 copies
        // gives 300, which takes both bytes.
        String hexPrintCounts = ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts());
        byte[] printCountBytes = ixvodorPrinterByteHelper.HexString2Bytes(hexPrintCounts);
        if(operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255){
            buffers[6] = printCountBytes[1];
            buffers[7] = printCountBytes[0];
        }else{
            buffers[6] = printCountBytes[0];
            buffers[7] = 0x00;
        }

        // Bytes 8 and 9 carry the current sheet number set by run before this frame is sent.
        String hexCurrPrintCounts = ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum());
        byte[] currPrintNumBytes = ixvodorPrinterByteHelper.HexString2Bytes(hexCurrPrintCounts);
        if(operateHelper.getCurrPrintNum() > 255){
            buffers[8] = currPrintNumBytes[1];
            buffers[9] = currPrintNumBytes[0];
        }else{
            buffers[8] = currPrintNumBytes[0];
            buffers[9] = 0x00;
        }

        buffers[10] = (byte) 0x01;

        // Bytes 11 and 12 carry zWidthHeight, and bytes 13 and 14 carry the row height, in the
        // same low/high order.
        String hexZWidthHeight = ixvodorPrinterByteHelper.Integer2HexString(zWidthHeight);
        byte[] positionBytes = ixvodorPrinterByteHelper.HexString2Bytes(hexZWidthHeight);
        if(zWidthHeight > 255){
            buffers[11] = positionBytes[1];
            buffers[12] = positionBytes[0];
        }else{
            buffers[11] = positionBytes[0];
            buffers[12] = 0x00;
        }

        String hexLineHeight = ixvodorPrinterByteHelper.Integer2HexString(line_height);
        byte[] lineHeightBytes = ixvodorPrinterByteHelper.HexString2Bytes(hexLineHeight);
        if(line_height > 255){
            buffers[13] = lineHeightBytes[1];
            buffers[14] = lineHeightBytes[0];
        }else{
            buffers[13] = lineHeightBytes[0];
            buffers[14] = 0x00;
        }

        // Byte 15 holds only the low 8 bits of the row index, so from run the last row sent
        // carries 0.
        byte indexByte = (byte) (0xFF & line);
        buffers[15] = indexByte;

        buffers[16] = (byte) 0x00;

        // Row bytes are copied from index 17 onward, after the fixed header.
        int pos = 17;

        for(byte byteElement : bit_byte_array) {
            buffers[pos] = byteElement;
            pos++;
        }

        buffers[buffers.length - 1] = operateHelper.getCheckNum(buffers); //校验位
        return operateHelper.sendMessage(buffers, 0, true, 10000);
    }
    //---------- 点阵 ----------
}
