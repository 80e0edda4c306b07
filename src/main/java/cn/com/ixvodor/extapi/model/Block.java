/*
 * Base of a label's content blocks. Position and size are in millimetres, and each subclass
 * converts them to dots in draw using the per-axis dots-per-mm values the caller passes.
 */
package cn.com.ixvodor.extapi.model;

import android.graphics.Canvas;

import cn.com.ixvodor.extapi.universal.WwCommon;

/**
 * 标签上的内容块，位置与大小单位为毫米
 */
public abstract class Block {
    public float x;
    public float y;
    public float width;
    public float height;
    public WwCommon.BlockType blockType;

    protected Block(WwCommon.BlockType blockType) {
        this.blockType = blockType;
    }

    /**
     * 画到标签画布上
     *
     * @param canvas     标签画布
     * @param dotsPerMmX 横向每毫米点数
     * @param dotsPerMmY 纵向每毫米点数
     */
    public abstract void draw(Canvas canvas, float dotsPerMmX, float dotsPerMmY);
}
