/*
 * Stand-in support: the reading side shared by the stand-in printers at the far end of the
 * Bluetooth SPP link (StandInPrinter, StandInW10Printer): a daemon thread that serves what the
 * host writes, and blocking reads that outlive the host's writer threads.
 */
package com.ixvodor.standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 替身设备的连接一端：常驻线程执行serve()，按字节阻塞读主机发来的数据
 */
abstract class StandInLink {
    private static final int POLL_INTERVAL = 2;     // 主机写入线程结束后重试读的间隔（毫秒）

    private final InputStream in;
    protected volatile boolean running = false;

    StandInLink(InputStream in) {
        this.in = in;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
    }

    /**
     * 线程主体：读指令并应答，直到停止或连接结束
     */
    protected abstract void serve();

    /**
     * 等到list（由本对象锁保护、增加时notifyAll）有count项，超时返回false
     */
    protected synchronized boolean waitForSize(List<?> list, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (list.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    /**
     * 阻塞读一个字节（空时阻塞读能唤醒等待空间的写方）；停止时返回-1
     */
    protected int readByte() throws IOException {
        byte[] one = new byte[1];
        return readFully(one, 0, 1) ? one[0] & 0xFF : -1;
    }

    /**
     * 读满len字节。管道流在最后写入的主机线程结束后会报“Write end dead”/“Pipe broken”，
     * 此时等下一个写入线程即可，管道本身仍可用。
     */
    protected boolean readFully(byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            if (!running) {
                return false;
            }
            int count;
            try {
                count = in.read(buffer, offset, length);
            } catch (IOException e) {
                String message = e.getMessage();
                if (message == null || !(message.contains("Write end dead") || message.contains("Pipe broken"))) {
                    throw e;
                }
                try {
                    Thread.sleep(POLL_INTERVAL);
                } catch (InterruptedException ie) {
                    return false;
                }
                continue;
            }
            if (count < 0) {
                return false;
            }
            offset += count;
            length -= count;
        }
        return true;
    }
}
