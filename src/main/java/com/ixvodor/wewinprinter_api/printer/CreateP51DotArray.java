/*
 * Passes 23.62 dots per millimetre, 600 dpi over 25.4 mm per inch, to the shared converter for
 * both axes.
 */
package com.ixvodor.wewinprinter_api.printer;

/**
 * P51 点阵生成（600dpi）
 */
public class CreateP51DotArray extends ixvodorPrinterCreateDotArray {
    public static float horizontalScale = 23.62F;
    public static float verticalScale = 23.62F;

    public CreateP51DotArray() {
        super(horizontalScale, verticalScale);
    }
}
