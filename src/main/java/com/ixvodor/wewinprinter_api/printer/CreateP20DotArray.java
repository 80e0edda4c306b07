/*
 * Gives the common converter 7.99 dots per millimetre horizontally and vertically; each new
 * instance copies the current static values.
 */
package com.ixvodor.wewinprinter_api.printer;

/**
 * P20 点阵生成（203dpi）
 */
public class CreateP20DotArray extends ixvodorPrinterCreateDotArray {
    public static float horizontalScale = 7.99F;
    public static float verticalScale = 7.99F;

    public CreateP20DotArray() {
        super(horizontalScale, verticalScale);
    }
}
