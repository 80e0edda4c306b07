/*
 * Plain data holder for one label. WwPrintUtils reads its size, blocks, RFID and cut option when
 * drawing.
 */
package cn.com.ixvodor.extapi.model;

import cn.com.ixvodor.extapi.universal.WwCommon;

/**
 * 一张标签：尺寸（毫米）、内容块、RFID内容与切刀选项
 */
public class Label {
    public float labelWidth;
    public float labelHeight;
    public String rfid;
    public String previewGraphicName;
    public WwCommon.CutOption cutOption = WwCommon.CutOption.Default;
    public Block[] blocks;
}
