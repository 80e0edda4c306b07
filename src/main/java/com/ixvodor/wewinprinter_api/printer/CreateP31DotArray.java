/*
 * Gives the shared converter 11.81 dots per millimetre on both axes, which is 300 dpi divided by
 * 25.4 mm per inch.
 */
package com.ixvodor.wewinprinter_api.printer;

/**
 * P31 点阵生成（300dpi）
 */
public class CreateP31DotArray extends ixvodorPrinterCreateDotArray {
    public static float horizontalScale = 11.81F;
    public static float verticalScale = 11.81F;

    public CreateP31DotArray() {
        super(horizontalScale, verticalScale);
    }
}
