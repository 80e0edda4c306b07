/*
 * Gives the shared bitmap-to-dots converter 7.99 dots per millimetre on both axes, read from the
 * static fields at each construction.
 */
package com.ixvodor.wewinprinter_api.printer;

/**
 * C18 点阵生成（203dpi）
 */
public class CreateC18DotArray extends ixvodorPrinterCreateDotArray {
    public static float horizontalScale = 7.99F;
    public static float verticalScale = 7.99F;

    public CreateC18DotArray() {
        super(horizontalScale, verticalScale);
    }
}
