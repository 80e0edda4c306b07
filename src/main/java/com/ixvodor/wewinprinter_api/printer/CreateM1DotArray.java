/*
 * Supplies 7.99 dots per millimetre on both axes to the shared converter, read from these static
 * fields in the constructor.
 */
package com.ixvodor.wewinprinter_api.printer;

/**
 * M1 点阵生成（203dpi）
 */
public class CreateM1DotArray extends ixvodorPrinterCreateDotArray {
    public static float horizontalScale = 7.99F;
    public static float verticalScale = 7.99F;

    public CreateM1DotArray() {
        super(horizontalScale, verticalScale);
    }
}
