/*
 * Holds one label's settings: its size in millimetres, a white canvas sized in printer dots, and
 * the RFID text with its storage location and byte type. The dot-array thread creates one per
 * label from the printer's dots-per-millimetre scales and hands it to the label callback. The
 * callback calls setLabelSize and draws on getCanvas, and the thread then reads the bitmap and
 * RFID fields.
 */
package com.ixvodor.wewinprinter_api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * 单张标签的参数：尺寸（毫米）、按打印机分辨率生成的画布，以及RFID内容。
 * 点阵生成线程为每张标签新建一个，交给IPrinterSetLabelParamInterface填写。
 */
public class ixvodorPrinterLabelParamHelper {
    private final float horizontalScale;    // 每毫米点数（横向）
    private final float verticalScale;      // 每毫米点数（纵向）
    private float labelWidth;               // 毫米
    private float labelHeight;              // 毫米
    private Bitmap bitmap;
    private Canvas canvas;
    private String rfidString = "";
    private ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
    private ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;

    /**
     * The scales are fixed per helper; only setLabelSize turns millimetres into dots with them.
     */
    public ixvodorPrinterLabelParamHelper(float horizontalScale, float verticalScale) {
        this.horizontalScale = horizontalScale;
        this.verticalScale = verticalScale;
    }

    public float getHorizontalScale() {
        return horizontalScale;
    }

    public float getVerticalScale() {
        return verticalScale;
    }

    /**
     * 设置标签尺寸（毫米），并新建白底画布（宽×高点数）
     */
    public void setLabelSize(float labelWidth, float labelHeight) {
        this.labelWidth = labelWidth;
        this.labelHeight = labelHeight;
        // For example, a 50 × 30 mm label at 8 dots/mm gives a 400 × 240 bitmap. The clamp to 1
        // keeps createBitmap from rejecting a zero size for tiny or zero dimensions.
        int w = Math.max(1, Math.round(labelWidth * horizontalScale));
        int h = Math.max(1, Math.round(labelHeight * verticalScale));
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A white fill, so the areas the callback doesn't draw stay blank.
        bitmap.eraseColor(Color.WHITE);
        // A later call replaces both the bitmap and the canvas, so earlier drawing is discarded.
        canvas = new Canvas(bitmap);
    }

    public float getLabelWidth() {
        return labelWidth;
    }

    public float getLabelHeight() {
        return labelHeight;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    /**
     * Null until setLabelSize has been called; the dot-array thread treats null as a label without
     * content.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setRfid(String rfidString, ixvodorPrinterOperateAPI.RFIDStorageLocation location, ixvodorPrinterOperateAPI.RFIDStorageByteType byteType) {
        // A null string becomes empty, and a null location or byte type keeps the current value,
        // which starts as epc and single_byte.
        this.rfidString = rfidString == null ? "" : rfidString;
        if (location != null) {
            this.rfidStorageLocation = location;
        }
        if (byteType != null) {
            this.rfidStorageByteType = byteType;
        }
    }

    public String getRfidString() {
        return rfidString;
    }

    public ixvodorPrinterOperateAPI.RFIDStorageLocation getRfidStorageLocation() {
        return rfidStorageLocation;
    }

    public ixvodorPrinterOperateAPI.RFIDStorageByteType getRfidStorageByteType() {
        return rfidStorageByteType;
    }
}
