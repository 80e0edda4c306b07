/*
 * Holds one block of 1-bit dot rows made for a label, together with its row count. The array is
 * stored by reference, as given.
 */
package com.ixvodor.wewinprinter_api;

/**
 * 一段点阵数据（0x1B指令的一帧）：若干行1位点阵及其行数
 */
public class ixvodorPrinterByteArrayHelper {
    private final byte[] byteArray;
    private final int height;

    public ixvodorPrinterByteArrayHelper(byte[] byteArray, int height) {
        this.byteArray = byteArray;
        this.height = height;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    /**
     * 本段的点阵行数
     */
    public int getHeight() {
        return height;
    }
}
