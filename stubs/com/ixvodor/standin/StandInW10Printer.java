/*
 * Stand-in for: the W10 label printer at the far end of the Bluetooth SPP link that
 * cn.com.ixvodor.extapi.declare.PrinterW10 writes to. It reads the text commands the code sends
 * ("N\r" clear, "GWx,y,bytesPerRow,rows," + raw rows + "\r", "W<copies>\r" print) and keeps each
 * image it is told to print. It sends nothing back (the code never reads).
 */
package com.ixvodor.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 替身W10打印机：常驻线程读指令，清缓存、收位图、按份数“打印”缓存中的位图
 */
public class StandInW10Printer extends StandInLink {

    /**
     * 一次打印：位图每行bytesPerRow字节，首字节最高位为最左点，位为0是黑点（1为空白）
     */
    public static final class PrintedImage {
        public final int x;
        public final int y;
        public final int width;             // 点（每行字节数×8）
        public final int height;
        public final byte[] rows;
        public final int copies;

        PrintedImage(int x, int y, int bytesPerRow, int height, byte[] rows, int copies) {
            this.x = x;
            this.y = y;
            this.width = bytesPerRow * 8;
            this.height = height;
            this.rows = rows;
            this.copies = copies;
        }

        public boolean isBlack(int px, int py) {
            return (rows[py * (width / 8) + px / 8] & (0x80 >> (px % 8))) == 0;
        }
    }

    private final List<PrintedImage> printed = new ArrayList<PrintedImage>();
    private final List<String> commands = new ArrayList<String>();

    /* 缓存中的位图 */
    private int imageX;
    private int imageY;
    private int imageBytesPerRow;
    private int imageRows;
    private byte[] image;

    public StandInW10Printer(InputStream in) {
        super(in);
    }

    public synchronized List<PrintedImage> getPrinted() {
        return new ArrayList<PrintedImage>(printed);
    }

    /**
     * 收到的指令名（N、GW、W），按顺序
     */
    public synchronized List<String> getCommands() {
        return new ArrayList<String>(commands);
    }

    public boolean waitForPrinted(int count, long timeoutMs) throws InterruptedException {
        return waitForSize(printed, count, timeoutMs);
    }

    @Override
    protected void serve() {
        try {
            while (running) {
                int first = readByte();
                if (first < 0) {
                    return;
                }
                if (first == '\r' || first == '\n') {
                    continue;
                }
                if (first == 'N') {
                    readLine();
                    clear();
                } else if (first == 'G' && readByte() == 'W') {
                    receiveImage();
                } else if (first == 'W') {
                    printImage(readLine());
                } else {
                    readLine();         // 不认识的指令
                }
            }
        } catch (IOException e) {
            System.out.println("替身W10打印机连接结束：" + e.getMessage());
        } finally {
            running = false;
        }
    }

    private synchronized void clear() {
        commands.add("N");
        image = null;
    }

    /**
     * GW x,y,每行字节数,行数, 之后是位图数据，再以\r结束
     */
    private void receiveImage() throws IOException {
        int[] values = new int[4];
        for (int i = 0; i < 4; i++) {
            StringBuilder number = new StringBuilder();
            int c;
            while ((c = readByte()) != ',') {
                if (c < 0) {
                    return;
                }
                number.append((char) c);
            }
            values[i] = Integer.parseInt(number.toString().trim());
        }
        byte[] data = new byte[values[2] * values[3]];
        if (!readFully(data, 0, data.length)) {
            return;
        }
        readLine();
        synchronized (this) {
            commands.add("GW");
            imageX = values[0];
            imageY = values[1];
            imageBytesPerRow = values[2];
            imageRows = values[3];
            image = data;
        }
    }

    private synchronized void printImage(String copiesText) {
        commands.add("W");
        if (image == null) {
            return;
        }
        int copies = Integer.parseInt(copiesText.trim());
        printed.add(new PrintedImage(imageX, imageY, imageBytesPerRow, imageRows, image, copies));
        notifyAll();
    }

    private String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = readByte()) >= 0 && c != '\r') {
            line.append((char) c);
        }
        return line.toString();
    }
}
