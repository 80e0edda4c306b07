/*
 * Sets the shared bitmap-to-dots converter to 7.99 dots per millimetre on each axis, read from the
 * statics at every construction.
 */
package com.ixvodor.wewinprinter_api.printer;

/**
 * S1 点阵生成（203dpi）
 */
public class CreateS1DotArray extends ixvodorPrinterCreateDotArray {
    public static float horizontalScale = 7.99F;
    public static float verticalScale = 7.99F;

    public CreateS1DotArray() {
        super(horizontalScale, verticalScale);
    }
}
