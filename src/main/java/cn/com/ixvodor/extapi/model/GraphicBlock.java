/*
 * Image block that scales its bitmap into the block's rectangle on the label canvas. Millimetre
 * bounds are turned into dots on each axis.
 */
package cn.com.ixvodor.extapi.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.com.ixvodor.extapi.universal.WwCommon;

/**
 * 图片块：把图片缩放到块的位置与大小
 */
public class GraphicBlock extends Block {
    public Bitmap graphic;

    public GraphicBlock(Context context) {
        super(WwCommon.BlockType.Graphic);
    }

    @Override
    public void draw(Canvas canvas, float dotsPerMmX, float dotsPerMmY) {
        // A missing or recycled bitmap draws nothing and raises no error.
        if (graphic == null || graphic.isRecycled()) {
            return;
        }
        // Worked example: x=5, width=20, 8 dots/mm gives left 40 and right 200.
        RectF dst = new RectF(x * dotsPerMmX, y * dotsPerMmY, (x + width) * dotsPerMmX, (y + height) * dotsPerMmY);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(graphic, null, dst, paint);
    }
}
