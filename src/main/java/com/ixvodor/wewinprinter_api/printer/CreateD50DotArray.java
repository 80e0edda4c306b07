/*
 * Configures the common bitmap-to-dots converter with 7.99 dots per millimetre on each axis,
 * copied from the statics when constructed.
 */
package com.ixvodor.wewinprinter_api.printer;

/**
 * D50 点阵生成（203dpi）
 */
public class CreateD50DotArray extends ixvodorPrinterCreateDotArray {
    public static float horizontalScale = 7.99F;
    public static float verticalScale = 7.99F;

    public CreateD50DotArray() {
        super(horizontalScale, verticalScale);
    }
}
