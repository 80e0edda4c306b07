/*
 * Configures the common converter with 23.62 dots per millimetre on both axes, copied from these
 * static fields when constructed.
 */
package com.ixvodor.wewinprinter_api.printer;

/**
 * TP60 点阵生成（600dpi）
 */
public class CreateTP60DotArray extends ixvodorPrinterCreateDotArray {
    public static float horizontalScale = 23.62F;
    public static float verticalScale = 23.62F;

    public CreateTP60DotArray() {
        super(horizontalScale, verticalScale);
    }
}
