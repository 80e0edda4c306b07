/*
 * Stand-in for: the label printer at the far end of the Bluetooth SPP link (the physical device
 * the SDK's runnables talk to). It works on any InputStream/OutputStream pair, e.g. the two ends of
 * a socket, and answers every frame in the reply format defined by ixvodorPrinterParsingProtocol.
 */
package com.ixvodor.standin;

import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterParsingProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 替身打印机：一个常驻线程按长度读帧、校验（不对则回“重发”），应答0x10握手、0x1A RFID、0x1B点阵，
 * 并保存收到的内容：由0x1B各段拼回的1位标签图像、RFID文字、各指令计数。
 */
public class StandInPrinter extends StandInLink {
    /**
     * 一张收到的标签（由一份0x1B各段拼成）
     */
    public static final class PrintedLabel {
        public final int width;             // 点（每行字节数×8）
        public final int height;            // 行
        public final byte[] rows;           // 每行width/8字节，首字节最高位为最左点，1=黑
        public final int copyNumber;        // 帧[8..9]
        public final int totalCount;        // 帧[6..7]
        public final int labelLength;       // 帧[11..12]
        public final int paperByte;         // 帧[4]（浓度与纸张类型）
        public final int cutByte;           // 帧[5]（切刀与保存类型）

        PrintedLabel(int width, int height, byte[] rows, int copyNumber, int totalCount, int labelLength, int paperByte, int cutByte) {
            this.width = width;
            this.height = height;
            this.rows = rows;
            this.copyNumber = copyNumber;
            this.totalCount = totalCount;
            this.labelLength = labelLength;
            this.paperByte = paperByte;
            this.cutByte = cutByte;
        }

        public boolean isBlack(int x, int y) {
            return (rows[y * (width / 8) + x / 8] & (0x80 >> (x % 8))) != 0;
        }
    }

    private final OutputStream out;
    private final List<PrintedLabel> labels = new ArrayList<PrintedLabel>();
    private final List<String> rfidTexts = new ArrayList<String>();
    private final int[] commandCounts = new int[256];
    private final int[] handshakeCounts = new int[4];
    private int badChecksumCount = 0;
    private volatile boolean paused = false;
    private volatile int stateStatus = ixvodorPrinterParsingProtocol.STATUS_SUCCESS;
    private volatile int stateError = 0;
    private volatile boolean silent = false;
    private volatile int garbleCommand = -1;
    private int changeAfterLabels = -1;
    private int changeStatus;
    private int changeError;

    /* 正在接收的标签 */
    private ByteArrayOutputStream labelData;
    private int labelRowBytes;
    private int labelRows;

    /**
     * @param in  主机发来的数据
     * @param out 发往主机的应答
     */
    public StandInPrinter(InputStream in, OutputStream out) {
        super(in);
        this.out = out;
    }

    /**
     * 打印机自身状态（查询时应答）：如STATUS_ERROR与故障号，恢复为STATUS_SUCCESS
     */
    public void setPrinterState(int status, int errorCode) {
        stateStatus = status;
        stateError = errorCode;
    }

    /**
     * 收完第labelCount张标签（已应答）后，自身状态变为status/errorCode，如打印中途暂停、故障、退出
     */
    public synchronized void setPrinterStateAfterLabels(int labelCount, int status, int errorCode) {
        changeAfterLabels = labelCount;
        changeStatus = status;
        changeError = errorCode;
    }

    /**
     * 不再应答（仍照常读入）：模拟不响应的打印机
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * 下一帧该指令在传输中损坏（按校验不对处理，回“重发”）
     */
    public void garbleNextFrame(int command) {
        garbleCommand = command;
    }

    public synchronized List<PrintedLabel> getLabels() {
        return new ArrayList<PrintedLabel>(labels);
    }

    public synchronized List<String> getRfidTexts() {
        return new ArrayList<String>(rfidTexts);
    }

    /**
     * 收到的某指令（校验正确）的帧数
     */
    public synchronized int getCommandCount(int command) {
        return commandCounts[command & 0xFF];
    }

    /**
     * 收到的0x10某任务（0查询 1暂停 2恢复 3取消）的帧数
     */
    public synchronized int getHandshakeCount(int task) {
        return handshakeCounts[task & 0x03];
    }

    public synchronized int getBadChecksumCount() {
        return badChecksumCount;
    }

    @Override
    protected void serve() {
        try {
            while (running) {
                int head = readByte();
                if (head < 0) {
                    return;
                }
                if ((byte) head != ixvodorPrinterParsingProtocol.HEAD) {
                    continue;
                }
                int low = readByte();
                int high = readByte();
                if (low < 0 || high < 0) {
                    return;
                }
                int length = low | (high << 8);
                if (length < 5) {
                    continue;
                }
                byte[] frame = new byte[length];
                frame[0] = (byte) head;
                frame[1] = (byte) low;
                frame[2] = (byte) high;
                if (!readFully(frame, 3, length - 3)) {
                    return;
                }
                byte[] reply = handleFrame(frame);
                if (reply == null) {
                    continue;
                }
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("替身打印机连接结束：" + e.getMessage());
        } finally {
            running = false;
        }
    }

    private synchronized byte[] handleFrame(byte[] frame) {
        int command = frame[3] & 0xFF;
        if (silent) {
            return null;
        }
        boolean garbled = command == garbleCommand;
        if (garbled) {
            garbleCommand = -1;
        }
        if (garbled || ixvodorPrinterParsingProtocol.checkSum(frame) != frame[frame.length - 1]) {
            badChecksumCount++;
            return reply(command, ixvodorPrinterParsingProtocol.STATUS_RESEND, 0);
        }
        commandCounts[command]++;
        switch (command) {
            case 0x10:
                return handshake(frame);
            case 0x1A:
                return rfid(frame);
            case 0x1B:
                return dots(frame);
            default:
                return reply(command, ixvodorPrinterParsingProtocol.STATUS_ERROR, 2);
        }
    }

    private byte[] handshake(byte[] frame) {
        int task = frame[4] & 0x03;
        handshakeCounts[task]++;
        switch (task) {
            case 1:     // 暂停
                paused = true;
                return reply(0x10, ixvodorPrinterParsingProtocol.STATUS_PAUSE, 0);
            case 2:     // 恢复
                paused = false;
                break;
            case 3:     // 取消：丢弃未收完的标签
                paused = false;
                labelData = null;
                return reply(0x10, ixvodorPrinterParsingProtocol.STATUS_SUCCESS, 0);
            default:
                break;
        }
        if (paused) {
            return reply(0x10, ixvodorPrinterParsingProtocol.STATUS_PAUSE, 0);
        }
        return reply(0x10, stateStatus, stateError);
    }

    /**
     * 0x1A：{存储区, 长度, 数据}*；数据末尾补的0x00去掉后按GBK还原文字
     */
    private byte[] rfid(byte[] frame) {
        if (!accepting()) {
            return reply(0x1A, stateStatus, stateError);
        }
        int index = 4;
        while (index + 2 <= frame.length - 1) {
            int size = frame[index + 1] & 0xFF;
            int start = index + 2;
            if (start + size > frame.length - 1) {
                return reply(0x1A, ixvodorPrinterParsingProtocol.STATUS_ERROR, 1);
            }
            int end = start + size;
            while (end > start && frame[end - 1] == 0x00) {
                end--;
            }
            rfidTexts.add(new String(frame, start, end - start, Charset.forName("GBK")));
            index = start + size;
        }
        return reply(0x1A, stateStatus, stateError);
    }

    /**
     * 0x1B：[13..14]本段行数，[15]其后剩余段数，[17..]点阵；剩余为0时一张标签收完
     */
    private byte[] dots(byte[] frame) {
        if (!accepting()) {
            labelData = null;
            return reply(0x1B, stateStatus, stateError);
        }
        int rows = (frame[13] & 0xFF) | ((frame[14] & 0xFF) << 8);
        int dataLength = frame.length - 18;
        if (rows <= 0 || dataLength <= 0 || dataLength % rows != 0) {
            labelData = null;
            return reply(0x1B, ixvodorPrinterParsingProtocol.STATUS_ERROR, 1);
        }
        int rowBytes = dataLength / rows;
        if (labelData == null) {
            labelData = new ByteArrayOutputStream();
            labelRowBytes = rowBytes;
            labelRows = 0;
        } else if (labelRowBytes != rowBytes) {
            labelData = null;
            return reply(0x1B, ixvodorPrinterParsingProtocol.STATUS_ERROR, 1);
        }
        labelData.write(frame, 17, dataLength);
        labelRows += rows;
        if ((frame[15] & 0xFF) == 0) {
            labels.add(new PrintedLabel(labelRowBytes * 8, labelRows, labelData.toByteArray(),
                    (frame[8] & 0xFF) | ((frame[9] & 0xFF) << 8),
                    (frame[6] & 0xFF) | ((frame[7] & 0xFF) << 8),
                    (frame[11] & 0xFF) | ((frame[12] & 0xFF) << 8),
                    frame[4] & 0xFF, frame[5] & 0xFF));
            labelData = null;
            notifyAll();
            if (labels.size() == changeAfterLabels) {
                byte[] done = reply(0x1B, stateStatus, stateError);
                setPrinterState(changeStatus, changeError);
                return done;
            }
        }
        return reply(0x1B, stateStatus, stateError);
    }

    /**
     * 正常或忙（等待）时接收数据；故障、退出、重打、暂停状态下不接收
     */
    private boolean accepting() {
        return stateStatus == ixvodorPrinterParsingProtocol.STATUS_SUCCESS || stateStatus == ixvodorPrinterParsingProtocol.STATUS_WAIT;
    }

    /**
     * 组一个应答帧
     */
    private static byte[] reply(int command, int status, int errorCode) {
        byte[] frame = new byte[ixvodorPrinterParsingProtocol.RESPONSE_LENGTH];
        frame[0] = ixvodorPrinterParsingProtocol.HEAD;
        frame[1] = ixvodorPrinterParsingProtocol.RESPONSE_LENGTH;
        frame[2] = 0x00;
        frame[3] = (byte) command;
        frame[4] = (byte) status;
        frame[5] = (byte) errorCode;
        frame[6] = ixvodorPrinterParsingProtocol.checkSum(frame);
        return frame;
    }
}
