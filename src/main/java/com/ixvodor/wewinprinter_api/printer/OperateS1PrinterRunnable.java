/*
 * Runs one print job on its own thread by exchanging request and reply frames with the printer.
 * Each frame built here has the same layout: the HEAD byte, a length, a command type, a payload
 * and a last byte filled by getCheckNum. Each frame is sent through the operate helper, and its
 * reply is turned into a ResponseType by the inherited parsingResponseByteArray. run waits for a
 * connection and for the dot-array generator, then for each list entry and copy it polls printer
 * status, may write RFID data with command 0x1A, and streams dot rows with command 0x1B. The
 * responseType field carries the last reply between these methods, and outcomes are reported
 * through numbered callbacks and static progress fields.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * Relies on the parent for frame parsing and HEAD; holds no state besides the helper and the last
 * reply type.
 */
class OperateS1PrinterRunnable extends ixvodorPrinterParsingProtocol implements Runnable{
	//打印机操作者对象
	private ixvodorPrinterOperateHelper operateHelper;
	//打印任务类型
	private enum PrintTaskState {
		/**
		 * The order here is not used for encoding; operateShakeHand maps each value to payload
		 * byte 0x00 to 0x03 explicitly.
		 */
		search,pause,restore,cancel
	}
	/**
	 * Starts as resend so the startup loop in run sends a restore frame at least once. Later it is
	 * overwritten by every parsed reply and read again by operateShakeHandCommand.
	 */
	private ResponseType responseType = ResponseType.resend;
	
	//构造函数
	public OperateS1PrinterRunnable(ixvodorPrinterOperateHelper helper){
		// The same helper goes to the parent and to this field, so parsing and sending share one
		// connection state.
		super(helper);
		this.operateHelper = helper;
	}
	
	/** 操作序号0x66打印全程异常检测指令 */
	private byte[] operateShakeHand(PrintTaskState taskState){
		// The six bytes are HEAD, length 6, high length byte 0, type 0x10, the task-state byte and
		// the check byte. The last byte is still zero when getCheckNum reads the array.
		final int messageLength = 0x06;
		//发送数据Byte列表
		byte[] sendBytes = new byte[messageLength];
		//创建消息内容字节数组
		sendBytes[0] = HEAD;
		sendBytes[1] = (byte)(messageLength&0xff);
		sendBytes[2] = 0x00;
		sendBytes[3] = 0x10;
		//搜索任务状态
		switch (taskState) {
		case search:
			sendBytes[4] = 0x00;
			break;
		case pause:
			sendBytes[4] = 0x01;
			break;
		case restore:
			sendBytes[4] = 0x02;
			break;
		case cancel:
			sendBytes[4] = 0x03;
			break;
		default:
			sendBytes[4] = 0x00;
			break;
		}
		//创建[CS]校验字节数组
		sendBytes[sendBytes.length-1] = operateHelper.getCheckNum(sendBytes);
		// Returns the raw reply bytes; every caller passes them straight to
		// parsingResponseByteArray.
		return operateHelper.sendMessage(sendBytes, 0, true, 10000);
	}
	
	/** 操作序号0x66打印全程异常检测  */
	private void operateShakeHandCommand(){
		//如果打印机请求取消，则退出本次函数
		if(responseType == ResponseType.exit) return;
		//如果无响应，则重新发送请求指令
		if(responseType == ResponseType.resnull) responseType = ResponseType.resend;
		//上次报告的错误码
		int sign = 0;
		// Keeps polling while the printer replies resend, pause, error or wait. The loop ends on
		// success, exit, resnull or any other reply, or when the program asks to stop. sign is
		// local, so an error still present at the next copy is reported again.
		while(responseType == ResponseType.resend || 
				responseType == ResponseType.pause || 
				responseType == ResponseType.error || 
				responseType == ResponseType.wait){
			//如果程序请求停止打印，则退出检测
			if(operateHelper.isStopPrintThread()) break;
			//判断暂停打印程序任务是否有效
			if(operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){
				// The auto-pause flag is set before sending, so this block does not run again on
				// the next pass. The pause frame is repeated until the reply is no longer resend.
				System.out.println("程序请求暂停打印操作！");
				operateHelper.setPrinterAutoPause(true);
				responseType = ResponseType.resend;
				while(responseType == ResponseType.resend){
					//发送暂停任务指令
					responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.pause)).responseType;
				}
			}
			
			//如果需要，则恢复打印操作
			if(!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){
				// Mirrors the pause block with a restore frame. sign is cleared so that an error
				// still present after resuming is reported again.
				System.out.println("程序请求恢复打印操作！");
				operateHelper.setPrinterAutoPause(false);
				responseType = ResponseType.resend;
				while(responseType == ResponseType.resend){
					//发送恢复任务指令
					responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType;
				}
				sign = 0;
			}
			//发送校验指令，获得反馈
			ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.search));
			// The whole result is kept because reError is compared below to decide on error
			// callbacks.
			responseType = responseResult.responseType;
			//打印机出错，标记暂停
			if(responseType == ResponseType.error){
				// Marking auto-pause on an error means that on the next pass, if the program is
				// not paused, the restore block sends a restore frame before polling again.
				operateHelper.setPrinterAutoPause(true);
			}
			//打印机请求暂停操作
			if(responseType == ResponseType.pause){
				// Callback 34 fires only when neither the program nor the printer had already
				// paused, so a printer-side pause is reported once and not on every poll.
				if(!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){
					System.out.println("打印机请求暂停打印操作！");
					operateHelper.callbackPrinterOperateInterface(34);
				}
				operateHelper.setPrinterAutoPause(true);
			}
			//打印机请求恢复打印
			if(responseType == ResponseType.success){
				// Callback 36 fires only when both the program pause flag and the auto-pause flag
				// are set. The success reply then clears auto-pause and ends the loop.
				if(operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){
					System.out.println("打印机请求恢复打印操作！");
					operateHelper.callbackPrinterOperateInterface(36);
				}
				//清除打印机暂停标记
				operateHelper.setPrinterAutoPause(false);
				//清除反馈错误信息
				sign = 0;
			}
			//如果当前错误没有报告过，则回调错误信息；错误清除时刷新进度信息
			if(sign!=responseResult.reError){
				// Each change of error code is reported once. For example, reError going 0, 5, 5,
				// 0 gives one callback with 5, and the return to 0 rewrites the progress text
				// instead of calling back.
				sign = responseResult.reError;
				if(sign!=0){
					operateHelper.callbackPrinterOperateInterface(sign);
				}else{
					// Picks pausing/printed or printing/preprint text from the program pause flag,
					// the same choice run makes before each copy.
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
	
	/** 操作序号0x66任务取消操作 */
	private void operateCancelCommand(){
		//如果不在停止打印过程中，则退出本次函数
		if(!operateHelper.isStoppingPrintThread()) return;
		//发送任务取消操作
		ResponseType responseType = ResponseType.resend;
		// The local responseType hides the field, so sending a cancel frame here leaves the job's
		// last reply unchanged. The frame is repeated until the reply is no longer resend. Nothing
		// is sent unless the helper reports that stopping is in progress.
		while(responseType == ResponseType.resend){
			//发送取消任务指令
			responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.cancel)).responseType;
		}
	}

	/** 操作序号0x1A打印RFID芯片数据操作 */
	private byte[] operate1ACommand(ArrayList<byte[]> writeRFIDDataArrayList,
			ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation){
		final int commandType = 0x1A;
		// The base of 5 counts HEAD, two length bytes, the type and the check byte. Each entry
		// adds its data length plus 2 for its location and length bytes. For example, one 4-byte
		// entry gives 5 + 6 = 11 bytes.
		int messageLength = 0x05;
		//发送数据Byte二维列表
		ArrayList<byte[]> array = new ArrayList<byte[]>();
		//循环处理######开始######================================================================================================
		//循环组合RFID信息字符串
		for (byte[] writeRFIDData : writeRFIDDataArrayList) {
			//计算操作结果信息字节数组长度
			messageLength += (writeRFIDData.length+0x02);
			//====================================================================组合内容
			//创建发送数据字节列表
			byte[] dataArray = new byte[writeRFIDData.length + 0x02];
			int location = 0;
			// Location codes are reserved 0, epc 1, tid 2 and user 3; anything else falls back to
			// epc.
			switch (rfidStorageLocation) {
			case epc:
				location = 1;
				break;
			case tid:
				location = 2;
				break;
			case reserved:
				location = 0;
				break;
			case user:
				location = 3;
				break;
			default:
				location = 1;
				break;
			}
			// Each entry is written as location byte, then data length, then data. Only the low 8
			// bits of the data length are stored.
			dataArray[0] = (byte) (location & 0xFF);
			//当前内容长度写入字符串
			dataArray[1] = (byte) (writeRFIDData.length & 0xff);
			//当前内容写入发送字节列表
			int a = 2;
			for (byte b : writeRFIDData) {
				dataArray[a] = b;
				a++;
			}
			//====================================================================组合总包
			array.add(dataArray);
		}
		//循环处理######结束######================================================================================================
		
		//创建消息内容字节数组
		byte[] sendBytes = new byte[messageLength];
		//====================================================================创建发送数据字节列表######开始######
		sendBytes[0] = HEAD;
		// Length bytes go into positions 1 and 2. At 255 or less, position 2 is zero. Above 255,
		// the two helper bytes are written in swapped order, matching the low/high labels used in
		// operate1BCommand.
		byte[] cmdLenList = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(messageLength));
		if(messageLength>255){//两字节长度
			sendBytes[1] = cmdLenList[1];sendBytes[2] = cmdLenList[0];
		}else{//一字节长度
			sendBytes[1] = cmdLenList[0];sendBytes[2] = 0x00;
		}
		sendBytes[3] = (byte) commandType;
		// Entries are packed one after another from index 4, in list order, and end just before
		// the check byte.
		int s = 4;
		for (byte[] bs : array) {
			for (byte b : bs) {
				sendBytes[s] = b;
				s++;
			}
		}
		//创建[CS]校验字节数组
		sendBytes[sendBytes.length-1] = operateHelper.getCheckNum(sendBytes);
		//====================================================================创建发送数据字节列表######结束######
		return operateHelper.sendMessage(sendBytes, 0);
	}

	/** 操作序号0x1B打印标签数据操作 */
	private byte[] operate1BCommand(byte[] commandDotByte, 
			int lineNum, int rowCount, int thicknessCount){
		// The frame is 17 header bytes (0x11), then the dot bytes, then one check byte. For
		// example, 48 dot bytes give 66 bytes in all, so the length fits in one byte.
		final int commandType = 0X1B;
		//计算操作结果信息字节数组长度
		final int messageLength = 0x11 + commandDotByte.length + 0x01;
		//发送数据字节列表
		byte[] sendBytes = new byte[messageLength];
		//1.创建消息内容字节数组======================================================================
		sendBytes[0] = HEAD;//CMDHEAD
		byte[] cmdLenList = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(messageLength));
		if(messageLength>255){//两字节长度
			sendBytes[1] = cmdLenList[1];//CMDLEN(L)
			sendBytes[2] = cmdLenList[0];//CMDLEN(H)
		}else{//一字节长度
			sendBytes[1] = cmdLenList[0];//CMDLEN(L)
			sendBytes[2] = 0x00;//CMDLEN(H)
		}
		sendBytes[3] = (byte) commandType;//CMDTYPE
		//CONFIG
		int d = operateHelper.getDarkness();d = d <= 0 ? 0x1F : (0x1F & d);//darkness
		sendBytes[4] = (byte) (0xE0|d);//蓄热等级
		// The top bits of byte 4 select the sensor. A negative ddf gap chooses by clearance type:
		// translucent 0x00, blackmark 0x40, ddf 0x20, otherwise 0xE0. Any other gap uses 0x20. For
		// example, blackmark with darkness 8 gives 0x48.
		if(operateHelper.getDdfGap()<0){//如果是间隙纸
			if(operateHelper.getLabelClearanceType() == ixvodorPrinterOperateAPI.LableClearanceType.translucent){
				sendBytes[4] = (byte) d;//透明传感器
			}else if(operateHelper.getLabelClearanceType() == ixvodorPrinterOperateAPI.LableClearanceType.blackmark){
				sendBytes[4] = (byte) (0x40|d);//黑标传感器
			}else if(operateHelper.getLabelClearanceType() == ixvodorPrinterOperateAPI.LableClearanceType.ddf){
				sendBytes[4] = (byte) (0x20|d);//间隙传感器
			}else{
				sendBytes[4] = (byte) (0xE0|d);//自动传感器
			}
		}else{//如果是连续纸
			sendBytes[4] = (byte) (0x20|d);//间隙传感器
		}
		//CONFIG1
		int cutNum = operateHelper.getLabelCutType();cutNum = cutNum < 0 ? 0x07 : (0x07 & cutNum);//注意原始数据溢出
		// Save type goes into bits 3 and 4, and cut type into bits 0 to 2; a negative cut type
		// becomes 7. For example, save value 1 with cut 2 gives 0x08 | 0x02 = 0x0A.
		sendBytes[5] = (byte) (((operateHelper.getLabelSaveType().getValue())<<3)&0x18|cutNum);
		//长度定义字节数组生成
		byte[] LenList;
		//打印数量PRINTCOUNT
		LenList = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
		// The total count is list entries times copies. For example, 3 times 100 is 300, which is
		// above 255 and so takes both bytes 6 and 7.
		if(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()>255){//两字节长度
			sendBytes[6] = LenList[1];sendBytes[7] = LenList[0];
		}else{//一字节长度
			sendBytes[6] = LenList[0];sendBytes[7] = 0x00;
		}
		//当前位置CURRENTNUM
		LenList = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
		// The current number is the value run sets just before sending this copy.
		if(operateHelper.getCurrPrintNum()>255){//两字节长度
			sendBytes[8] = LenList[1];sendBytes[9] = LenList[0];
		}else{//一字节长度
			sendBytes[8] = LenList[0];sendBytes[9] = 0x00;
		}
		//页数COPYCOUNT
		sendBytes[10] = 0x01;
		//GAP
		LenList = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(thicknessCount));
		// run passes the label position computed from the label rectangle here, so this field
		// carries that position.
		if(thicknessCount>255){//两字节长度
			sendBytes[11] = LenList[1];sendBytes[12] = LenList[0];
		}else{//一字节长度
			sendBytes[11] = LenList[0];sendBytes[12] = 0x00;
		}
		//LABELHEIGHT
		LenList = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(rowCount));
		// rowCount is the height of the current chunk, taken from its byte-array helper.
		if(rowCount>255){//两字节长度
			sendBytes[13] = LenList[1];sendBytes[14] = LenList[0];
		}else{//一字节长度
			sendBytes[13] = LenList[0];sendBytes[14] = 0x00;
		}
		//==================================================================取模内容
		sendBytes[15] = (byte) (lineNum & 0xff);//取模行
		sendBytes[16] = 0x00;//保留字节
		//点阵内容赋值
		int a = 17;
		// Dot bytes fill positions 17 up to the one before the check byte, which matches the size
		// computed above.
		for(byte b : commandDotByte){
			sendBytes[a] = b;
			a++;
		}
		//创建[CS]校验字节数组
		sendBytes[sendBytes.length-1] = operateHelper.getCheckNum(sendBytes);
		return operateHelper.sendMessage(sendBytes, 0, true, 10000);
	}
	
	@Override
	public void run() {
		// Any exception thrown during the job is caught at the bottom and reported as callback 2.
		try {
			//-暂停一定的时间：作用==>打印机连接尚未连接成功
			int temp = 0;
			// Waits up to about 1 second (10 passes of 100 ms) for a connection; an unconnected
			// printer then ends the job with callback 23.
			while (!operateHelper.isConnected()){
				//如果需要，则取消打印操作
				if(operateHelper.isStopPrintThread()){
					//程序请求取消打印操作！
					System.out.println("程序请求取消打印操作！");
					operateHelper.callbackPrinterOperateInterface(777);
					return;
				}
				//如果未连接，且超过重试次数，则退出本次操作
				if(temp >= 10){
					//打印打印机连接异常！
					System.out.println("打印机连接异常！");
					operateHelper.callbackPrinterOperateInterface(23);
					return;
				}
				temp++;
				try { Thread.sleep(100); } catch (Exception e) { e.printStackTrace(); }
			};
			//等待连接检查完成
			while (operateHelper.isCheckingConnection()) {
				//如果需要，则取消打印操作
				if(operateHelper.isStopPrintThread()){
					//程序请求取消打印操作！
					System.out.println("程序请求取消打印操作！");
					// 777 is the callback used on every path where the program asked to stop.
					operateHelper.callbackPrinterOperateInterface(777);
					return;
				}
				//暂停一定的时间
				try { Thread.sleep(10); } catch (Exception e) { e.printStackTrace(); }
			}
			//判断串口是否正被其他程序占用
			if(operateHelper.isSerialWorking()){
				//打印机串口被占用！
				System.out.println("打印机串口被占用！");
				// Stops before any frame is sent when the helper reports the serial port as busy.
				operateHelper.callbackPrinterOperateInterface(40);
				return;
			}
			//如果点阵线程队列为空：线程4.1：点阵线程任务未生成或生成失败
			while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0){
				//如果需要，则取消打印操作
				if(operateHelper.isStopPrintThread()){
					//程序请求取消打印操作！
					System.out.println("程序请求取消打印操作！");
					operateHelper.callbackPrinterOperateInterface(777);
					return;
				}
				//准备生成中
				ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
				ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
				ixvodorPrinterAsyncProgress.showRemark = "";
				ixvodorPrinterAsyncProgress.showIntro = "";
				//-暂停一定的时间
				try { Thread.sleep(5); } catch (Exception e) { e.printStackTrace(); }
			};
			//循环处理===========================================================循环处理######开始######
			while (responseType == ResponseType.resend) {
				//如果需要，则取消打印操作
				if(operateHelper.isStopPrintThread()){
					//程序请求取消打印操作！
					System.out.println("程序请求取消打印操作！");
					// A stop request is checked before each try of the startup restore frame,
					// which repeats until the reply is no longer resend.
					operateHelper.callbackPrinterOperateInterface(777);
					return;
				}
				//如果有需要则恢复打印操作
				responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType;
			}
			//如果禁用打印按钮关闭：刷新打印进度界面打印按钮
			if(!operateHelper.isHiddenPrintButton()){
				// The progress button is refreshed to match the current pause state unless the
				// helper hides it.
				ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
			}
			//循环处理######开始######---------------------------
			//循环打印列表
			for (int l = 0; l < operateHelper.getPrintListCount(); l++) {
				//循环打印张数
				for (int c = 1; c <= operateHelper.getPrintCounts(); c++) {
					//循环处理===========================================================循环处理此开始
					operateShakeHandCommand();
					//打印机无应答或只得到了取消信息，则停止打印
					if(responseType == ResponseType.exit || responseType == ResponseType.resnull){
						// After the status poll, an exit reply or no reply at all ends the whole
						// job with callback -1.
						if(responseType == ResponseType.resnull){
							System.out.println("打印机无应答！");
						}else{
							//打印机请求取消打印操作！
							System.out.println("打印机请求取消打印操作！");
						}
						operateHelper.callbackPrinterOperateInterface(-1);
						return;
					}
					//如果需要，则取消打印操作
					if(operateHelper.isStopPrintThread()){
						//程序请求取消打印操作！
						System.out.println("程序请求取消打印操作！");
						//发送任务取消操作
						if(operateHelper.getSendPrintNum()>0) operateCancelCommand();
						// A cancel frame is sent only if at least one copy has already been sent.
						operateHelper.callbackPrinterOperateInterface(777);
						return;
					}
					//重新发送会话
					responseType = ResponseType.resend;
					//当前打印
					operateHelper.setCurrPrintNum(operateHelper.getPrintCounts()*l+c);//==================>
					//如果是最后一张打印，并且不需要暂停操作，则隐藏打印进度界面停止按钮
					if(operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0
							&& !operateHelper.isPrinterAutoPause()
							&& !operateHelper.isPausePrintThread()){
						// The current number is copies times l plus c. With 2 entries of 3 copies,
						// l=1 and c=3 gives 6, so 6 - 6 = 0 hides the stop button when neither
						// pause flag is set.
						ixvodorPrinterAsyncProgress.hiddenProgressButton();
					}
					//如果：生成线程无等待队列 或 当前队列无点阵数据：线程4.1：生成线程生成失败/临时状态
					while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0){
						//如果需要，则取消打印操作
						if(operateHelper.isStopPrintThread()){
							//程序请求取消打印操作！
							System.out.println("程序请求取消打印操作！");
							//发送任务取消操作
							if(operateHelper.getSendPrintNum()>0) operateCancelCommand();
							operateHelper.callbackPrinterOperateInterface(777);
							return;
						}else if(!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()){
							//点阵生成线程已终止，异常退出！
							System.out.println("点阵生成线程已终止，异常退出！");
							//发送任务取消操作
							if(operateHelper.getSendPrintNum()>0) operateCancelCommand();
							// If the generator thread has stopped while its queue is still empty,
							// the job ends with -1 instead of waiting forever.
							operateHelper.callbackPrinterOperateInterface(-1);
							return;
						}
						//准备生成中
						ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
						ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
						ixvodorPrinterAsyncProgress.showRemark = "";
						ixvodorPrinterAsyncProgress.showIntro = "";
						//-暂停一定的时间
						try { Thread.sleep(5); } catch (Exception e) { e.printStackTrace(); }
					}
					//----------------------------------------------------------------获取生成的点阵列表
					boolean dotArrayExists = false;
					// An RFID printer counts a queued RFID string as content even without dots;
					// other printers need dot data.
					if (operateHelper.isRFIDPrinter()) {//RFID内容或点阵内容不为空：获取到预生成的RFID操作
						if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0
								|| operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) dotArrayExists = true;
					}else{//点阵内容不为空：获取到预生成的点阵
						if(operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) dotArrayExists = true;
					}
					//如果点阵列表不存在，则退出本次打印
					if(!dotArrayExists){
						System.out.println("无打印内容！");
						if(operateHelper.getSendPrintNum()>0) operateCancelCommand(); 
						// Callback 14 reports that no content was found, after a cancel frame if
						// any copy was already sent.
						operateHelper.callbackPrinterOperateInterface(14);
						return;
					}
					//--------------------------------------------------------------------显示操作信息
					//======================================================================循环处理此开始
					System.out.println("======打印第"+operateHelper.getCurrPrintNum()+"张，开始======");
					//显示当前打印信息
					if(operateHelper.isPausePrintThread()){
						ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
						ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
					}else{
						ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
						ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
					}
					ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
					ixvodorPrinterAsyncProgress.showIntro = "";
					//----------------------------------------------------------------RFID数据解析
					//发送1A内容指令：写RFID数据
					String rfidWriteStr = "";
					if(operateHelper.getDotArrayThreadClass().getRfidStringList().size()>0){
						// Only index 0 is read, the same head position as the dot list, and it
						// stays until every copy of this entry is done.
						rfidWriteStr = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
					}
					if (!rfidWriteStr.isEmpty()) {//如果RFID内容不为空， 则发送1A命令
						//RFID存储位置、RFID存储字节类型
						ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
						// With no location or byte type queued, the defaults are epc and
						// single_byte.
						if(operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size()>0){
							rfidStorageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
						}
						ixvodorPrinterOperateAPI.RFIDStorageByteType byteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
						if(operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size()>0){
							byteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
						}
						//RFID数据按储存类型进行解析
						if(byteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){	//双字节
							//纯十六进制就直接转
							if(!rfidWriteStr.matches("^[A-Fa-f0-9]+$")){//设置内容不符合双字节存储类型规则，返回信息
								// Double-byte data must be hex digits only; anything else ends the
								// job with callback 41.
								System.out.println("RFID内容（"+rfidWriteStr+"），不符合双字节类型存储规则！");
								if(operateHelper.getSendPrintNum()>0) operateCancelCommand();
								operateHelper.callbackPrinterOperateInterface(41);
								return;
							}else if(rfidWriteStr.length()%2 != 0){//字符串长度不是偶数，在尾部加个0
								// An odd hex string gets a trailing 0. For example, ABC becomes
								// ABC0, which gives the two bytes 0xAB and 0xC0.
								rfidWriteStr = rfidWriteStr + "0";
							}
						}
						//RFID数据按储存类型解析为Byte字节
						byte[] writeRFIDBytes = null;
						if(byteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){	//双字节
							// Each pair of hex characters becomes one byte, so the array is half
							// the string length.
							writeRFIDBytes = new byte[rfidWriteStr.length()/2];
							for (int i = 0; i < rfidWriteStr.length(); i += 2){
								char q = rfidWriteStr.charAt(i);
								char r = rfidWriteStr.charAt(i + 1);
								writeRFIDBytes[i/2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(q, r);
							}
						}else{								//单字节
							//取16进制值
							String base16 = ixvodorPrinterByteHelper.toHexString(rfidWriteStr);
							// The single-byte path hex-encodes the text and keeps at most its
							// first 256 characters. An empty result leaves the bytes null, so no
							// 0x1A frame is sent.
							if(!base16.isEmpty()){
								if(base16.length()>256) base16 = base16.substring(0, 256);
								//转换为Byte
								writeRFIDBytes = ixvodorPrinterByteHelper.HexString2Bytes(base16);
							}
						}
						
						//RFID数据Byte有值才发送
						if(writeRFIDBytes!=null){
							//字节长度不是2的倍数，需要手动补齐一个0字节
							if (writeRFIDBytes.length % 2 != 0) {
								// Pads to an even byte count with a trailing zero. For example, 5
								// bytes become 6.
								byte[] arrayIntact = new byte[writeRFIDBytes.length+1];
								System.arraycopy(writeRFIDBytes, 0, arrayIntact, 0, writeRFIDBytes.length);
								arrayIntact[arrayIntact.length-1] = 0x00;
								writeRFIDBytes = arrayIntact;
							}
							//发送RFID操作命令
							ArrayList<byte[]> lableList = new ArrayList<byte[]>();
							lableList.add(writeRFIDBytes);
							while (responseType == ResponseType.resend) {
								//重发计数==1#####发送写RFID
								responseType = parsingResponseByteArray(operate1ACommand(lableList, rfidStorageLocation)).responseType;
							}
							// On resnull, error or reprint, decrementing c and continuing makes
							// the loop's c++ repeat the same copy, starting again from the status
							// poll.
							if(responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint){
								//重复打印
								--c;continue;
							}else{
								//重新发送会话
								responseType = ResponseType.resend;
							}
						}
					}
					//----------------------------------------------------------------发送点阵内容
					int isPrintContinue;//是否取消打印：2、打印机请求取消打印；0、继续打印
					int lineNum;//点阵数据总行数
					//组合点文内容=================================================================发送点阵数据包内容此开始
					//点阵打印
					ArrayList<ixvodorPrinterByteArrayHelper>commandDotByteArrayList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
					//----------------------------------------------------------------点阵内容为空
					if(commandDotByteArrayList==null || commandDotByteArrayList.size()<=0) continue;
					//==============================================================发送点阵内容此开始
					isPrintContinue = 0;
					//行号
					lineNum = commandDotByteArrayList.size();
					//标签水平位置
					float verticalScale = CreateS1DotArray.verticalScale;
					// Print directions 0 and 2 use element 1 of this entry's label rectangle, and
					// the others use element 0. The value is scaled by verticalScale before
					// conversion.
					int labelPosition = operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2
							? ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(l)[1]*verticalScale)
							: ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(l)[0]*verticalScale);
					//依次对取模内容发送主控板
					for (int z = 0; z < commandDotByteArrayList.size(); z++) {
						// Each chunk is sent with a 0x1B frame until the reply is no longer
						// resend. With 3 chunks, the remaining-row values sent are 2, 1 and 0.
						ixvodorPrinterByteArrayHelper byteArrayHelper = commandDotByteArrayList.get(z);
						//循环处理===========================================================点阵循环处理此开始
						while (responseType == ResponseType.resend) {
							//重发计数==1#####发送点阵循环包，取模行为剩余行数
							responseType = parsingResponseByteArray(operate1BCommand(byteArrayHelper.getByteArray(), lineNum - z - 1, byteArrayHelper.getHeight(), labelPosition)).responseType;
						}
						// A wait reply leads to status queries until the printer answers something
						// other than wait. A resend answer is treated as wait so the poll
						// continues.
						while (responseType == ResponseType.wait){
							//发送会话检查打印机状态
							responseType = ResponseType.wait;
							//重发计数==2#####发送检查指令
							while(responseType == ResponseType.wait){
								//发送查询指令
								responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.search)).responseType;
								if(responseType == ResponseType.resend) responseType = ResponseType.wait;
							}
						}
						//打印机请求取消打印操作！
						if(responseType == ResponseType.exit) isPrintContinue = 2;
						//请重复当前操作
						if(responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint){
							//重复打印
							--c;break;
						}else{
							//重新发送会话
							responseType = ResponseType.resend;
						}
					}
					//======================================================================发送点阵内容此结束
					//重复当前操作
					if(responseType == ResponseType.resnull || responseType == ResponseType.error || responseType == ResponseType.reprint){
						// A failed chunk leaves the failure reply in place and c already
						// decremented, so this skips the completion steps. On the retry,
						// operateShakeHandCommand turns resnull into resend and polls before the
						// copy is sent again from its first chunk.
						continue;
					}
					//==================================================================最终内容赋值此结束
					//--------------------------------------------------------------------打印结束信息
					//设置已打印张数
					operateHelper.setSendPrintNum(operateHelper.getPrintCounts()*l+c);//==================>
					//打印完成
					System.out.println("======打印第"+operateHelper.getSendPrintNum()+"张，结束======");
					//回调打印完成信息
					operateHelper.callbackPrinterOperateInterface(999);
					// An exit reply during the chunks is acted on only after this copy is counted
					// and reported with 999, and only if copies remain.
					if(isPrintContinue == 2 && operateHelper.getSendPrintNum() < operateHelper.getPrintListCount()*operateHelper.getPrintCounts()){//取消打印
						//打印机请求取消打印操作！
						System.out.println("打印机请求取消打印操作！");
						// This cancel frame is sent only if the helper also reports that stopping
						// is in progress, because of the check at the top of operateCancelCommand.
						operateCancelCommand();
						//停止打印
						operateHelper.callbackPrinterOperateInterface(-1);
						return;
					}
					//循环处理此结束===================================================================循环处理结束
				}
				//如果点阵线程等待任务和点阵列表已经使用过了，删除该点阵
				if(operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size()>0) operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
				//删除RFID操作数据
				if(operateHelper.getDotArrayThreadClass().getRfidStringList().size()>0) operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
				// The heads of the dot, RFID string, byte type and location lists are dropped
				// together so that index 0 of each refers to the next entry. The generator's wait
				// count is then lowered by one.
				if(operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size()>0) operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
				if(operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size()>0) operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
				//等待生成队列减少
				operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
			}
			//======================================================================循环处理此结束
			//回调打印机操作信息
			operateHelper.callbackPrinterOperateInterface(0);
			// Callback 0 is reached only after every entry and copy has been sent without an early
			// return.
			System.out.println("打印操作完成！");
		} catch (Exception e) {
			System.out.println("发送打印操作指令异常，原因："+e.getMessage());
			// Reports any exception from the job as callback 2 after printing its message.
			operateHelper.callbackPrinterOperateInterface(2);
		}
	}

}
