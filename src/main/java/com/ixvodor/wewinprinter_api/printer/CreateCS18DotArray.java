/*
 * Passes 7.99 dots per millimetre for both axes to the common converter, taken from these static
 * fields at construction time.
 */
package com.ixvodor.wewinprinter_api.printer;

/**
 * CS18 点阵生成（203dpi）
 */
public class CreateCS18DotArray extends ixvodorPrinterCreateDotArray {
    public static float horizontalScale = 7.99F;
    public static float verticalScale = 7.99F;

    public CreateCS18DotArray() {
        super(horizontalScale, verticalScale);
    }
}
