/*
 * Draws a span of text on a rounded rectangle; getSize and draw both add a third of the text size
 * as padding on each side, so the width reserved matches the width drawn.
 */
package org.lorvorio.srms.cheminventory.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 把一段文字画成圆角背景的小标签
 */
public class RoundBackgroundColorSpan extends ReplacementSpan {
    private final int bgColor;
    private final int textColor;

    public RoundBackgroundColorSpan(int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    private float padding(Paint paint) {
        return paint.getTextSize() / 3;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // At text size 36 the padding is 12, so text measuring 100 reserves round(100 + 24) = 124;
        // fm is not touched, so line height stays the same.
        return Math.round(paint.measureText(text, start, end) + padding(paint) * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        float pad = padding(paint);
        float width = paint.measureText(text, start, end) + pad * 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The box runs from baseline plus ascent, which is negative, to baseline plus descent;
        // ascent -30 and descent 10 give height 40 and radius 10.
        RectF rect = new RectF(x, y + fm.ascent, x + width, y + fm.descent);
        paint.setColor(bgColor);
        float radius = rect.height() / 4;
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + pad, y, paint);
        // The paint is shared with the surrounding text, so its colour is restored.
        paint.setColor(oldColor);
    }
}
