/*
 * Hands the shared converter 7.99 dots per millimetre horizontally and vertically, taken from the
 * static fields in the constructor.
 */
package com.ixvodor.wewinprinter_api.printer;

/**
 * WD 点阵生成（203dpi）
 */
public class CreateWDDotArray extends ixvodorPrinterCreateDotArray {
    public static float horizontalScale = 7.99F;
    public static float verticalScale = 7.99F;

    public CreateWDDotArray() {
        super(horizontalScale, verticalScale);
    }
}
