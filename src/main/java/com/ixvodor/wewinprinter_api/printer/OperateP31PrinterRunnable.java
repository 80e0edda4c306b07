/*
 * Runs one print job on a P31-class printer from a background thread. run waits for a connection
 * and for label data from the dot-array thread, then sends a restore handshake. For every label
 * and every copy it polls status, writes optional RFID data with command 0x1A, and streams the
 * label's bitmap blocks with command 0x1B. Each frame holds HEAD, two length bytes, a command
 * code, the payload and a checksum. Replies are decoded by the inherited parsingResponseByteArray
 * into the shared responseType field, and pause, resume, cancel and failures are driven by flags
 * on the operate helper and reported through numeric callback codes.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * 指令类――P31打印机
 */
class OperateP31PrinterRunnable extends ixvodorPrinterParsingProtocol   implements Runnable {
    /**
     * Shared with the parent constructor; supplies job settings, connection and pause/stop flags,
     * the dot-array thread's queues, and the send and checksum routines.
     */
    private ixvodorPrinterOperateHelper operateHelper;//打印机操作类
    /**
     * Holds the last decoded reply across all methods. Every send loop here repeats while it
     * equals resend, so it must be put back to resend before each new command or that command
     * would not be sent at all.
     */
    private ixvodorPrinterParsingProtocol.ResponseType responseType=ixvodorPrinterParsingProtocol.ResponseType.resend;//默认发送状态

    //构造函数
    public OperateP31PrinterRunnable(ixvodorPrinterOperateHelper operatehelper){
        // The parent class receives the same helper, which parsingResponseByteArray relies on when
        // decoding replies.
        super(operatehelper);//调用父类构造函数
        operateHelper = operatehelper;
    }


    /**
     * 打印任务枚举
     */
    private enum PrintTaskState{
        /**
         * The task is written into byte 4 of the 0x10 handshake frame: pause 0x01, restore 0x02,
         * cancel 0x03, and search goes through the default branch as 0x00, which only asks for
         * status.
         */
        search,
        pause,
        restore,
        cancel
    }

    /**
     * 握手指令（轮询）
     */
    private  byte[] operateShakeHand(PrintTaskState task){
        //initialize
        byte[] byteArray=new byte[6];//指令缓存区的实例化，它的长度为6
        // Fixed 6-byte frame: HEAD, length 0x06 then 0x00, command 0x10, task byte and checksum.
        byteArray[0]=HEAD;
        byteArray[1]=(byte)0x06;
        byteArray[2]=(byte)0x00;
        byteArray[3]=(byte)0x10;
        // Any value not matched below, including search, is sent as 0x00.
        switch (task){
            case pause:byteArray[4]=(byte)0x01;break;
            case restore:byteArray[4]=(byte)0x02;break;
            case cancel:byteArray[4]=(byte)0x03;break;
            default:byteArray[4]=(byte)0x00;break;
        }
        // The checksum is written last, after every other byte is set, so it covers the finished
        // frame.
        byteArray[5]=operateHelper.getCheckNum(byteArray);
        //send Message
        return operateHelper.sendMessage(byteArray,0,true,10000);//超时时间为10000ms
    }

    /**
     * 发送握手（轮询）指令与反馈作业
     */
    private void operateShakeHandCommand(){
        // An exit reply from an earlier exchange skips polling and is left for the caller to act
        // on.
        if (responseType== ixvodorPrinterParsingProtocol.ResponseType.exit){
            return;//错误退出
        }
        // A no-reply result is turned back into resend so that the polling loop below runs again
        // instead of being skipped.
        if (responseType== ixvodorPrinterParsingProtocol.ResponseType.resnull){
            responseType= ixvodorPrinterParsingProtocol.ResponseType.resend;
        }
        // Last error code reported in this call; a code is passed to the callback only when it
        // differs from this value, so a fault that persists is not reported on every poll.
        int reErr=0;
        // Keeps polling while the printer answers resend, pause, error or wait. The loop ends on
        // any other reply, such as success, exit, no reply or reprint, and the caller checks which
        // one ended it.
        while (responseType== ixvodorPrinterParsingProtocol.ResponseType.resend
                || responseType== ixvodorPrinterParsingProtocol.ResponseType.pause
                || responseType== ixvodorPrinterParsingProtocol.ResponseType.error
                || responseType== ixvodorPrinterParsingProtocol.ResponseType.wait){
            // This is the only way out while the printer keeps reporting pause or error, so a user
            // cancel must be checked on each pass.
            if (operateHelper.isStopPrintThread()){
                return;//注意：如果是手动取消打印，则应立即跳出此循环操作，防止一直在此对打印机无反应时造成的死循环
            }
            // The program asked to pause but the printer has not yet been paused. The flag is set
            // first, and the pause handshake is then resent until the printer gives a reply other
            // than resend.
            if (operateHelper.isPausePrintThread()
                    && !operateHelper.isPrinterAutoPause()){
                //判断当前程序是否需要暂停打印
                System.out.println("程序请求暂停打印操作！");
                // Setting the flag before the send stops this branch from firing again on the next
                // pass.
                operateHelper.setPrinterAutoPause(true);//发送暂停打印（轮询）指令前先置为暂停状态
                responseType= ixvodorPrinterParsingProtocol.ResponseType.resend;
                while (responseType== ixvodorPrinterParsingProtocol.ResponseType.resend){
                    responseType=this.parsingResponseByteArray(operateShakeHand(PrintTaskState.pause)).responseType;
                }

            }
            // The program's pause request was withdrawn while the printer is still marked paused,
            // so a restore handshake is sent. Clearing reErr lets an error that comes back after
            // resuming be reported again.
            if (!operateHelper.isPausePrintThread()
                    && operateHelper.isPrinterAutoPause()){
                //判断当前程序是否需要恢复打印
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                reErr=0;
                responseType= ixvodorPrinterParsingProtocol.ResponseType.resend;
                while (responseType== ixvodorPrinterParsingProtocol.ResponseType.resend){
                    responseType=this.parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType;
                }
            }
            //获取新的设备状态
            ixvodorPrinterParsingProtocol.ResponseResult result=this.parsingResponseByteArray(operateShakeHand(PrintTaskState.search));
            //获取新反馈码
            responseType=result.responseType;
            // A printer error marks the job as auto-paused, so the resume branch above sends a
            // restore once the program's own pause flag is off.
            if (responseType== ixvodorPrinterParsingProtocol.ResponseType.error){
                //当打印异常时，自动暂停打印
                operateHelper.setPrinterAutoPause(true);
            }
            // A pause reply that the program did not request is reported with code 34. The
            // auto-pause flag is then set. If the helper's pause request is still off on the next
            // pass, the resume branch above sends a restore.
            if (responseType== ixvodorPrinterParsingProtocol.ResponseType.pause){
                //判断是否未通过程序暂停打印，却收到打印机暂停打印响应
                if (!operateHelper.isPausePrintThread()
                        && !operateHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            // Success while the program believes it is paused means the printer resumed by itself,
            // which is reported with code 36. The flags are then cleared and error tracking is
            // reset.
            if (responseType== ixvodorPrinterParsingProtocol.ResponseType.success){
                //判断是否通过程序暂停打印，却收到打印机恢复打印响应
                if ((operateHelper.isPausePrintThread()
                        && operateHelper.isPrinterAutoPause())){
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);
                reErr=0;
            }
            // Reacts only to a change in the reply's error code. A nonzero code goes to the
            // callback as it is. A drop back to zero restores the normal progress text, choosing
            // the paused or printing title from the program's pause flag.
            if (reErr!=result.reError){
                reErr=result.reError;
                if (reErr!=0) {
                    operateHelper.callbackPrinterOperateInterface(reErr);
                }else {
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    /**
                     以下为自定义显示打印进度标语区域（打印进度框的4个属性）
                     1，单张打印中标题：（showTitle）
                     2，单张打印中消息：（showMessage）
                     3，当前打印中消息：（showRemark）
                     4，单张打印中说明：（showIntro）
                     */
                    ixvodorPrinterAsyncProgress.showRemark= operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    // The intro line is cleared, so earlier error text does not remain on the
                    // progress box.
                    ixvodorPrinterAsyncProgress.showIntro="";
                }
            }
        }
    }


    /**
     * 发送打印完成任务Cancel指令
     */
    private void operateCancelCommand(){
        // The cancel handshake is sent only while the helper is stopping the job. When that flag
        // is off, callers such as the printer-exit path in run send nothing here.
        if (!operateHelper.isStoppingPrintThread()){
            return;//判断当前是否需要立即终止打印，是则发送指令，否则不运行下面程序
        }
        // The cancel frame is resent until any reply other than resend arrives. That reply is not
        // examined further.
        ixvodorPrinterParsingProtocol.ResponseType cancelType= ixvodorPrinterParsingProtocol.ResponseType.resend;
        while (cancelType== ixvodorPrinterParsingProtocol.ResponseType.resend){
            cancelType=this.parsingResponseByteArray(operateShakeHand(PrintTaskState.cancel)).responseType;
        }

    }


    /**
     *  写RFID数据指令（0x1A）
     */
    private byte[] operate1ACommand(ArrayList<byte[]> rfidList, ixvodorPrinterOperateAPI.RFIDStorageLocation location){
        //计算指令长度（总字节数）:无法直接获取RFID数据总字节数，只能计算循环
        int byteLen=5;//起始（1）、命令长度（2）、命令码（1）、校验码（1）
        // One entry per RFID item: location byte, length byte, then the data, later copied in
        // order after the command code.
        ArrayList<byte[]> rfidDataList=new ArrayList<>();//单个RFID写入分析
        byte[] paramData;
        byte[] rfidData;
        byte[] byteArray;
        int index;
        for (byte[] rfid:rfidList){
            // Each item adds 2 header bytes plus its data. For one 4-byte EPC item, byteLen = 5 +
            // 2 + 4 = 11: HEAD, two length bytes, 0x1A, 0x01, 0x04, four data bytes and the
            // checksum.
            byteLen+=2+rfid.length;//存储区域（1）、指令长度（1）、RFID数据（N）
            paramData=new byte[] {0,0};
            switch (location){
                // Storage area codes: EPC 0x01, TID 0x02, user 0x03, and any other location 0x00.
                case epc:paramData[0]=(byte) 0x01; break;
                case tid:paramData[0]=(byte) 0x02; break;
                case user:paramData[0]=(byte) 0x03; break;
                default:paramData[0]=(byte) 0x00;break;//reserved
            }
            // The item length is stored in a single byte, masked to its low 8 bits.
            paramData[1]=(byte) (rfid.length &0xFF);
            rfidData=new byte[paramData.length+rfid.length];
            index=0;
            for (byte data:paramData){
                rfidData[index]=data;
                index++;
            }
            for (byte data:rfid){
                rfidData[index]=data;
                index++;
            }
            rfidDataList.add(rfidData);
        }
        byteArray=new byte[byteLen];
        byteArray[0]=HEAD;
        //定位写入：计算命令长度
        String temp= ixvodorPrinterByteHelper.Integer2HexString(byteLen);
        byte[] value= ixvodorPrinterByteHelper.HexString2Bytes(temp);
        // Totals above 0xFF fill both length bytes, with the second byte of the converted value
        // placed first. Smaller totals use the first byte and a zero high byte.
        if (byteLen>0xFF){
            byteArray[1]=value[1];
            byteArray[2]=value[0];
        }else {
            byteArray[1]=value[0];
            byteArray[2]=0x00;
        }
        byteArray[3]=(byte)0x1A;
        // Payload starts right after the command code at index 4 and ends just before the checksum
        // slot, which is why byteLen counted 5 fixed bytes.
        index=4;
        for (byte[] param: rfidDataList){
            for (byte data:param){
                byteArray[index]=data;
                index++;
            }
        }
        // Checksum is written only after the whole payload is copied in.
        byteArray[byteArray.length-1]= operateHelper.getCheckNum(byteArray);
        //发送并返回数据
        return operateHelper.sendMessage(byteArray,0);
    }


    /**
     * 执行打印指令（0x1B）
     */
    private byte[] operate1BCommand(byte[] byteArray,int p,int blockHeight,int labelOffset){
        //initialize
        byte[] typeArray=new byte[17];//指令头部长度为17
        // Frame size is the 17-byte header, the block data and 1 checksum byte. For 48 data bytes
        // that is 66, which fits in the first length byte with the second set to 0.
        byte[] paramArray=new byte[typeArray.length+byteArray.length+1];
        //帧头（start）
        paramArray[0]=HEAD;
        //命令长度
        String temp= ixvodorPrinterByteHelper.Integer2HexString(typeArray.length+byteArray.length+1);
        byte[] value= ixvodorPrinterByteHelper.HexString2Bytes(temp);
        // Same two-byte length encoding as the RFID frame: a one-byte value plus zero up to 0xFF,
        // otherwise both bytes of the converted value with the second one first.
        if ((typeArray.length+byteArray.length+1)>0xFF){
            paramArray[1]=value[1];
            paramArray[2]=value[0];
        }else {
            paramArray[1]=value[0];
            paramArray[2]=0x00;
        }
        //命令码
        paramArray[3]=(byte)0x1B;
        //初始化参数（生成打印机控制信息）
        int darkness=operateHelper.getDarkness();
        // Darkness 0 or below means unset and keeps the maximum of 31. Otherwise only the low 5
        // bits are used, so darkness 40 (0b101000) gives density 8.
        int density=31;//未设置浓度时使用最大浓度
        if (darkness>0){
            density=0x1f & darkness;
        }
        byte p1;
        // A negative gap means no gap is set, so the clearance type picks the top three bits:
        // translucent adds nothing, black mark 0x40, ddf 0x20 and any other type 0xE0. A gap of 0
        // or more always uses 0x20. With density 8 and a black mark, byte 4 is 0x48.
        if (operateHelper.getDdfGap()<0){
            switch (operateHelper.getLabelClearanceType()){
                case translucent:p1=(byte)density;
                    break;
                case blackmark:p1=(byte)(density|64);//第7位，Ture
                    break;//黑标清标签
                case ddf:p1=(byte)(density|32);//第6位，Ture
                    break;
                default:p1=(byte)(density|224);//第8,7,6位，Ture
                    break;
            }
        }else {
            //间隙参数
            p1=(byte)(density|32);//第6位，Ture
        }
        paramArray[4]=p1;//低5位为加热浓度（00000(0)~11111(31)），高3位为清标签参数
        int cutType=operateHelper.getLabelCutType();
        // The save type's value is shifted into bits 3–4 and masked with 0x18. The cut type fills
        // bits 0–2, or 0x07 when it is negative. Save value 1 with cut type 2 gives 0x08 | 0x02 =
        // 0x0A.
        p1=(byte)(((operateHelper.getLabelSaveType().getValue())<<3)&0x18);
        p1|=(cutType>=0 ? cutType&0x07 : 0x07);//低3位为切刀参数（未设置时为0x07），第4、5位为保存类型
        paramArray[5]=p1;
        //实际打印量（标签数量*打印张数） 计算打印标签总个数
        temp= ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount()* operateHelper.getPrintCounts());
        value= ixvodorPrinterByteHelper.HexString2Bytes(temp);
        // Total labels in the job = label count × copies. For example, 4 labels × 3 copies = 12,
        // which fits in one byte.
        if (operateHelper.getPrintListCount()* operateHelper.getPrintCounts()>0xFF){
            paramArray[6]=value[1];
            paramArray[7]=value[0];
        }else {
            paramArray[6]=value[0];
            paramArray[7]=0x00;
        }
        //当前打印量 计算打印张数
        temp= ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum());
        value= ixvodorPrinterByteHelper.HexString2Bytes(temp);
        // Sequence number of the copy being printed, which run sets before any block of it is
        // sent.
        if (operateHelper.getCurrPrintNum()>0xFF){
            paramArray[8]=value[1];
            paramArray[9]=value[0];
        }else {
            paramArray[8]=value[0];
            paramArray[9]=0x00;
        }
        //内容N数量（点阵块个数）
        paramArray[10]= (byte) 1;
        //内容偏移
        temp= ixvodorPrinterByteHelper.Integer2HexString(labelOffset);
        // Horizontal offset of the content computed by run from the label rectangle, using the
        // same two-byte encoding.
        value= ixvodorPrinterByteHelper.HexString2Bytes(temp);
        if (labelOffset>0xFF){
            paramArray[11]=value[1];
            paramArray[12]=value[0];
        }else {
            paramArray[11]=value[0];
            paramArray[12]=0x00;
        }
        //内容高度
        temp= ixvodorPrinterByteHelper.Integer2HexString(blockHeight);
        value= ixvodorPrinterByteHelper.HexString2Bytes(temp);
        // Row height of this bitmap block from the byte-array helper.
        if (blockHeight>0xFF){
            paramArray[13]=value[1];
            paramArray[14]=value[0];
        }else {
            paramArray[13]=value[0];
            paramArray[14]=0x00;
        }
        //剩余点阵块数
        paramArray[15]= (byte)(0xFF & p);
        //预留
        paramArray[16]=(byte)0x00;
        //内容数据（Byte）
        int i=17;
        // Block data is copied starting at index 17, directly after the header, so the loop fills
        // up to the byte before the checksum.
        for (byte item:byteArray) {
            paramArray[i]=item;
            i++;
        }
        //校验位（checknum）
        paramArray[paramArray.length-1]= operateHelper.getCheckNum(paramArray);
        //发送打印缓存Buff数据
        return operateHelper.sendMessage(paramArray,0,true,10000);//超时时间为10000ms
    }


    /**
     * 执行打印任务
     */
    @Override
    public void run() {
        // Any exception thrown anywhere in the job is caught below and reported with code 2.
        try {
            // Counts 100 ms waits for a connection. After 10 of them, about one second, the job
            // fails with code 23.
            int number=0;
            //判断打印机是否已连接（最多等待约1s）
            while (!operateHelper.isConnected()){
                // A user cancel is checked in every wait loop and reported with code 777 before
                // anything is sent.
                if (operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                if (number>=10){
                    System.out.println("打印机连接异常！");
                    operateHelper.callbackPrinterOperateInterface(23);
                    return;//连接异常退出
                }else {
                    number++;
                }
                // Interruption of the sleep is only printed, and the wait continues.
                try {
                    Thread.sleep(100);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            //如果当前正在检测打印机连接状态，则等待检测结束后才操作打印
            while (operateHelper.isCheckingConnection()){
                // The job waits for a running connection check to finish, polling every 10 ms with
                // no time limit other than a cancel.
                if (operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    Thread.sleep(10);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            //判断串口是否被占用
            if (operateHelper.isSerialWorking()){
                // The serial port is in use by other work, so the job stops with code 40 without
                // sending anything.
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(40);
                return;
            }


            //打印机等待获取点阵生成数据
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount()<=0){
                // Waits until the dot-array thread reports at least one finished label, showing
                // waiting text on the progress box every 5 ms.
                if (operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                /**
                 以下为自定义显示打印进度标语区域（打印进度框的4个属性）
                 1，单张打印中标题：（showTitle）
                 2，单张打印中消息：（showMessage）
                 3，当前打印中消息：（showRemark）
                 4，单张打印中说明：（showIntro）
                 */
                ixvodorPrinterAsyncProgress.showTitle=operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage=operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark="";
                ixvodorPrinterAsyncProgress.showIntro="";
                try {
                    Thread.sleep(5);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            //检测打印机恢复打印
            while (responseType== ixvodorPrinterParsingProtocol.ResponseType.resend){
                // The restore handshake is resent until the printer answers anything but resend.
                // Only a cancel ends this wait early. The reply left here becomes responseType for
                // the first status poll.
                if (operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                responseType=this.parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType;
            }
            //多线程操作进度框刷新用控件
            if (!operateHelper.isHiddenPrintButton()){
                // The pause/resume button is refreshed to match the current pause request unless
                // the helper hides it.
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }
//----------------------------------------逐张打印点阵信息-a/b----------------------------------------
            boolean responseErr;
            // Set when the printer asks to exit during a block send. It is acted on only after the
            // copy finishes.
            boolean exitRequest;
            // The outer loop walks labels and the inner loop walks copies. The retry paths lower
            // count so the loop's increment repeats the same copy.
            for (int index=0;index<operateHelper.getPrintListCount();index++){
                //判断打印数量
                for (int count=1;count<=operateHelper.getPrintCounts();count++){
                    // Status is polled before every copy. An exit or no-reply result ends the job
                    // with code -1, and other results fall through to printing.
                    operateShakeHandCommand();
                    if (responseType == ixvodorPrinterParsingProtocol.ResponseType.exit
                            || responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                        if (responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull){
                            System.out.println("打印机无应答！");
                        }else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    // On a user cancel, the cancel handshake is sent only when at least one copy
                    // has already been sent.
                    if (operateHelper.isStopPrintThread()){
                        System.out.println("程序请求取消打印操作！");
                        if (operateHelper.getSendPrintNum()>0){
                            operateCancelCommand();//发送附加取消指令
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;//取消打印操作退出
                    }
                    // Per-copy state is reset here, and responseType goes back to resend so the
                    // RFID and bitmap send loops run.
                    responseErr=false;
                    exitRequest=false;
                    responseType= ixvodorPrinterParsingProtocol.ResponseType.resend;
                    // Sequence numbers run across labels: with 3 copies, index 1 and count 2 give
                    // 3 × 1 + 2 = 5.
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts()*index+count);
                    //是否隐藏打印按钮（恢复暂停打印）
                    if ((operateHelper.getPrintListCount()*operateHelper.getPrintCounts())-operateHelper.getCurrPrintNum()<=0){
                        if (!operateHelper.isPrinterAutoPause() && ! operateHelper.isPausePrintThread()){
                            ixvodorPrinterAsyncProgress.hiddenProgressButton();
                        }
                    }
                    //等待点阵图像生成
                    while ((operateHelper.getDotArrayThreadClass().getPrintWaitCount()==0)
                            || (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size()==0)){
                        // Waits for both a pending label count and a queued bitmap. A user cancel
                        // leads to 777, and a stopped dot-array thread leads to -1 so the wait
                        // cannot hang.
                        if (operateHelper.isStopPrintThread()){
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum()>0){
                                operateCancelCommand();//发送附加取消指令
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()){//判断点阵图像生成是否已异常退出
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum()>0){
                                operateCancelCommand();//发送附加取消指令
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        /**
                         以下为自定义显示打印进度标语区域（打印进度框的4个属性）
                         1，单张打印中标题：（showTitle）
                         2，单张打印中消息：（showMessage）
                         3，当前打印中消息：（showRemark）
                         4，单张打印中说明：（showIntro）
                         */
                        ixvodorPrinterAsyncProgress.showTitle=operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage=operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark="";
                        ixvodorPrinterAsyncProgress.showIntro="";
                        try {
                            Thread.sleep(5);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    //无打印内容则取消打印
                    boolean isNull;//是否内容为空
                    // For RFID printers a label counts as empty only when it has neither RFID text
                    // nor a bitmap.
                    if (operateHelper.isRFIDPrinter()){
                        isNull=(operateHelper.getDotArrayThreadClass().getRfidStringList().size()==0)
                                && (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size()==0);
                    }else {
                        isNull=(operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size()==0);
                    }
                    // An empty label ends the job with code 14, sending the cancel handshake first
                    // if earlier copies were sent.
                    if (isNull){
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum()>0) {
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }
                    //开始打印

                    System.out.println("======打印第"+operateHelper.getCurrPrintNum()+"张，开始======");
                    // Progress text follows the program's pause request, not the printer's
                    // auto-pause flag.
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    /**
                     以下为自定义显示打印进度标语区域（打印进度框的4个属性）
                     1，单张打印中标题：（showTitle）
                     2，单张打印中消息：（showMessage）
                     3，当前打印中消息：（showRemark）
                     4，单张打印中说明：（showIntro）
                     */
                    ixvodorPrinterAsyncProgress.showRemark= operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro="";
                    //------------------------------------判断是否封装RFID或执行RFID打印指令------------------------------------
                    String rfidText = "";
                    // Index 0 of each RFID list belongs to the current label, because those lists
                    // drop their head entries after all copies of a label are done.
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size()>0){
                        rfidText=operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    if (!rfidText.isEmpty()){
                        ixvodorPrinterOperateAPI.RFIDStorageLocation location=ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;//RFID写入区域（默认EPC）
                        ixvodorPrinterOperateAPI.RFIDStorageByteType type=ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;//RFID数据写入类型（默认单字节）
                        // Location and byte type fall back to EPC and single byte when their lists
                        // have no entry for this label.
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size()>0){
                            location=operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size()>0){
                            type=operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }
                        //将RFID文本转化为2进制数组(双字节有限制数据条件)
                        byte[] rfidByteArray=null;
                        // Double-byte text must be hex digits only, or the job ends with code 41.
                        // An odd number of digits is padded with '0', so "ABC" becomes "ABC0" and
                        // is packed as the bytes from "AB" and "C0".
                        if (type==ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            String regex = "^[A-Fa-f0-9]+$";//检测是否符合16进制正则
                            if (!rfidText.matches(regex)){
                                System.out.println("RFID内容（"+rfidText+"），不符合双字节类型存储规则！");
                                if (operateHelper.getSendPrintNum()>0) {
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(41);
                                return;
                            }else {
                                if (rfidText.length()%2!=0){
                                    rfidText=rfidText+"0";//如果位单数则补0
                                }
                            }
                        }
                        //单字节需要先转换为16进制字符串
                        if (type==ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            // Each pair of hex characters becomes one byte, taken at even
                            // positions, so the array holds half as many bytes as there are
                            // characters.
                            rfidByteArray=new byte[rfidText.length()/2];
                            for(int i = 0;i < rfidText.length();i++){
                                if(i % 2 == 0){
                                    char c1 = rfidText.charAt(i);//获取第n位字符
                                    char c2 = rfidText.charAt(i+1);//获取第n+1位字符
                                    //两个16进制字符合成一个字节
                                    rfidByteArray[i/2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(c1, c2);
                                }
                            }
                        }else {
                            // Single-byte text is first converted to a hex string and cut to 256
                            // hex characters, which limits it to 128 bytes. Empty output leaves
                            // rfidByteArray null, and no RFID write is sent.
                            rfidText=ixvodorPrinterByteHelper.toHexString(rfidText);
                            if (!rfidText.isEmpty()){
                                if (rfidText.length()>256){
                                    rfidText=rfidText.substring(0,256);//最多保留256个16进制字符
                                }
                                rfidByteArray=ixvodorPrinterByteHelper.HexString2Bytes(rfidText);//将RFID文本转化为2进制数组
                            }
                        }
                        //如果RFID数据准备成功，则开始写入RFID信息
                        if (rfidByteArray!=null){
                            // Odd byte counts get one trailing zero byte, so 3 bytes become 4.
                            if (rfidByteArray.length%2!=0){
                                byte[] paddedArray=new byte[rfidByteArray.length+1];
                                //复制数据到缓存区（末位补0）
                                System.arraycopy(rfidByteArray, 0, paddedArray, 0, rfidByteArray.length);
                                paddedArray[paddedArray.length-1]=(byte)0x00;
                                rfidByteArray=paddedArray;
                            }
                            ArrayList<byte[]> rfidArrays = new ArrayList<byte[]>();
                            rfidArrays.add(rfidByteArray);
                            // The RFID write is resent until the printer answers anything but
                            // resend.
                            while (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                responseType = this.parsingResponseByteArray(operate1ACommand(rfidArrays, location)).responseType;
                            }
                            // No reply, error or reprint all repeat this copy. Lowering count
                            // cancels the loop's increment, and continue runs the status poll and
                            // the RFID write again.
                            if (responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                                count--;
                                continue;//无应答，重新打印当前张
                            } else if (responseType == ixvodorPrinterParsingProtocol.ResponseType.error) {
                                count--;
                                continue;
                            } else if (responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                                count--;
                                continue;//重新打印
                            }
                            // Reset so the first bitmap block below is actually sent.
                            responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                        }
                    }

                    //正式打印标签等纸张
                    ArrayList<ixvodorPrinterByteArrayHelper> byteArrayList=operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);//获取单张标签位图
                    // A missing or empty bitmap list sends no blocks, and the copy is not counted
                    // as sent.
                    if (byteArrayList!=null && byteArrayList.size()>0) {
                        int x;
                        // The offset is the rectangle's second element for directions 0 and 2 and
                        // its first element otherwise. It is multiplied by the vertical scale and
                        // rounded by MathFloat. Unlike the bitmap queue, the rectangle list is
                        // read at the label index and is not consumed.
                        float scale = CreateP31DotArray.verticalScale;
                        if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) {
                            //横向打印
                            x = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(index)[1]*scale);
                        } else {
                            //纵向打印
                            x = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(index)[0]*scale);
                        }
                        // Set when a block fails, so the copy is neither counted nor reported as
                        // done.
                        responseErr = false;//是否不应答
                        for (int i = 0; i < byteArrayList.size(); i++) {
                            ixvodorPrinterByteArrayHelper arrayHelper = byteArrayList.get(i);
                            // Blocks still to come after this one, so 3 blocks are sent with 2, 1
                            // and 0. The printer receives this in byte 15.
                            int p = byteArrayList.size() - i - 1;//含义：还有多少张图需要写入
                            // Each block is resent until the printer answers anything but resend.
                            while (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                responseType = this.parsingResponseByteArray(operate1BCommand(arrayHelper.getByteArray(),p,arrayHelper.getHeight(), x)).responseType;
                            }
                            //打印机忙，轮询等待
                            while (responseType == ixvodorPrinterParsingProtocol.ResponseType.wait) {
                                // While the printer is busy, status is polled instead of sending
                                // the next block. A resend reply is treated as still busy, so
                                // polling goes on until another answer arrives.
                                responseType = this.parsingResponseByteArray(operateShakeHand(PrintTaskState.search)).responseType;
                                if (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                    responseType = ixvodorPrinterParsingProtocol.ResponseType.wait;
                                }
                            }
                            //打印机请求退出
                            if (responseType == ixvodorPrinterParsingProtocol.ResponseType.exit) {
                                // An exit request does not stop the remaining blocks of this copy.
                                // The flag is checked after the copy completes.
                                exitRequest = true;
                            }
                            //复位（不应答）
                            if (responseType== ixvodorPrinterParsingProtocol.ResponseType.resnull){
                                // No reply, error and reprint all abandon the remaining blocks and
                                // repeat the whole copy, starting from the status poll.
                                count--;
                                responseErr = true;
                                break;//无应答，重新打印当前张
                            }
                            //打印异常（不打印）
                            if (responseType== ixvodorPrinterParsingProtocol.ResponseType.error){
                                // A print error is handled like no reply. The status poll then
                                // sees the error state and waits.
                                count--;
                                responseErr = true;
                                break;
                            }
                            //重新打印
                            if (responseType== ixvodorPrinterParsingProtocol.ResponseType.reprint){
                                // A reprint request restarts the copy from its first block.
                                count--;
                                responseErr = true;//出现异常直接退出循环
                                break;
                            }
                            // Reset so the next block in this copy is sent.
                            responseType=ixvodorPrinterParsingProtocol.ResponseType.resend;
                        }
                        //打印完成
                        if (!responseErr) {
                                // Records the copies actually sent, using the same index/count
                                // numbering as the current print number. Code 999 then reports
                                // progress.
                                operateHelper.setSendPrintNum(operateHelper.getPrintCounts()*index+count);
                                System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                                //发送进度提醒参数
                                operateHelper.callbackPrinterOperateInterface(999);
                                //打印机请求退出且尚未发送完全部打印张数时取消打印
                                if (exitRequest && operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())) {
                                    // The printer's exit request ends the job with code -1 only
                                    // when copies remain. On the last copy the job finishes
                                    // normally.
                                    System.out.println("打印机请求取消打印操作！");
                                    operateCancelCommand();
                                    operateHelper.callbackPrinterOperateInterface(-1);
                                    return;//取消打印操作退出
                                }
                        }
                    }
                }

                //打印完成后移除RFID数据和标签位图
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size()>0){
                    // After all copies of a label, the head entry of each queue is dropped so that
                    // index 0 refers to the next label. The pending count is then lowered by one,
                    // which the waits above rely on.
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size()>0){
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size()>0){
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size()>0){
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                //打印完成后，设定等待标签位图打印记录递减操作
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount()-1);
            }

//----------------------------------------逐张打印点阵信息-a/e----------------------------------------
            //返回打印作业完成
            operateHelper.callbackPrinterOperateInterface(0);
            // Code 0 is reported only when every label and copy has gone through the loops without
            // an early return.
            System.out.println("打印操作完成！");//结束打印
        } catch (Exception e) {
            // Any exception, including an index error in the queues or rectangle list, ends the
            // job here with code 2.
            System.out.println("发送打印操作指令异常，原因："+e.getMessage());
            operateHelper.callbackPrinterOperateInterface(2);//退出当前程序
        }

    }
}
