/*
 * Sets the shared dot-array converter to 7.99 dots per millimetre both ways; the static values are
 * read whenever an instance is built.
 */
package com.ixvodor.wewinprinter_api.printer;

/**
 * CP50 点阵生成（203dpi）
 */
public class CreateCP50DotArray extends ixvodorPrinterCreateDotArray {
    public static float horizontalScale = 7.99F;
    public static float verticalScale = 7.99F;

    public CreateCP50DotArray() {
        super(horizontalScale, verticalScale);
    }
}
