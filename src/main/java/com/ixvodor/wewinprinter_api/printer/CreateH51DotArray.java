/*
 * Hands 7.99 dots per millimetre, horizontal and vertical, to the shared converter; later edits to
 * the statics affect only new instances.
 */
package com.ixvodor.wewinprinter_api.printer;

/**
 * H51 点阵生成（203dpi）
 */
public class CreateH51DotArray extends ixvodorPrinterCreateDotArray {
    public static float horizontalScale = 7.99F;
    public static float verticalScale = 7.99F;

    public CreateH51DotArray() {
        super(horizontalScale, verticalScale);
    }
}
