/*
 * Draws one label unit at a time onto a shared canvas. The caller sets the unit, then draw shifts
 * the canvas to the unit's x and y and renders text, a bordered text box or a QR code within the
 * unit's width and height. Text wraps to the unit width and is cut to the unit's maximum line
 * count, with an ellipsis on the last kept line. It is offset by the unit's alignment code and
 * padding.
 */
package org.lorvorio.srms.cheminventory.extapi.template;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 模版绘画类
 *
 * 文字处理：超过最大行数时在最后一行加入省略号
 */
public class TemplateDrawHelper {
    private static final String TAG = "TemplateDrawHelper";

    //对齐方式
    private static final int ALIGN_NORMAL = 0;  // 默认
    private static final int ALIGN_LEFT = 1;    // 左对齐
    private static final int ALIGN_TOP = 2;     // 上对齐
    private static final int ALIGN_RIGHT = 3;   // 右对齐
    private static final int ALIGN_BOTTOM = 4;  // 底部对齐

    private static final int ALIGN_VERTICAL_CENTER = 5;   // 垂直居中
    private static final int ALIGN_HORIZONTAL_CENTER = 6; // 水平居中
    private static final int ALIGN_CENTER = 7;            // 居中

    /**
     * Unit currently being drawn. It must be set before draw, and it stays in place until the next
     * setLabelUnit call.
     */
    private LabelUnit labelUnit;

    public TemplateDrawHelper() {
    }

    public void setLabelUnit(LabelUnit labelUnit) {
        this.labelUnit = labelUnit;
    }

    public void draw(Canvas cv) {
        // save and restore bracket the translation, so each unit's x and y offset applies only to
        // that unit and does not add up across later draws.
        cv.save();

        cv.translate(labelUnit.getX(), labelUnit.getY());
        switch (labelUnit.getType()) {
            case TEXT:
                drawText(cv);
                break;
            case RECT:
                drawRect(cv);
                break;
            case QR:
                drawQr(cv);
                break;
        }
        cv.restore();
    }

    /**
     * 只画二维码
     */
    private void drawQr(Canvas cv) {
        Paint pen = new Paint();
        pen.setStyle(Paint.Style.STROKE);
        // The QR bitmap is generated from the form value at exactly the unit's width and height,
        // with no logo, and drawn at the unit origin.
        Bitmap bmp = CodeUtils.createImage(labelUnit.getFormValue(),
                labelUnit.getWidth(), labelUnit.getHeight(), null);
        cv.drawBitmap(bmp,
                null,
                new Rect(0, 0, labelUnit.getWidth(), labelUnit.getHeight()),
                pen);
    }

    /**
     * 画框框
     */
    private void drawRect(Canvas cv) {
        Paint pen = new Paint();
        pen.setAntiAlias(true);
        pen.setStyle(Paint.Style.STROKE);
        pen.setColor(Color.BLACK);
        cv.drawRect(0, 0, labelUnit.getWidth(), labelUnit.getHeight(), pen);
        drawText(cv);
    }

    /**
     * 画文本，当超过了最大行，最后一行截断并加省略号
     */
    private void drawText(Canvas cv) {
        TextPaint pen = getTextPaint();
        // StaticLayout is used only to wrap the text to the unit width. Its own alignment is not
        // used; each line is drawn by hand so it can be positioned and truncated.
        StaticLayout layout = new StaticLayout(labelUnit.getFormValue(), pen, labelUnit.getWidth(),
                Layout.Alignment.ALIGN_NORMAL, labelUnit.getSpacingMult(), labelUnit.getSpacingAdd(), true);
        Paint.FontMetrics fm = pen.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Line pitch follows the layout spacing: a 24 px text height with multiplier 1.0 and 2
        // extra gives 26 px between baselines.
        int lineHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());
        int lineCount = layout.getLineCount();
        boolean scaleText = false;
        // With more lines than maxLines, only the first maxLines are drawn and the last of them
        // gets the ellipsis. A maxLines of 0 draws nothing.
        if (lineCount > labelUnit.getMaxLines()) {
            scaleText = true;
            lineCount = labelUnit.getMaxLines();
        }
        int y = (int) (lineHeight + moveY(lineCount, lineHeight, fm.descent));
        for (int line = 0; line < lineCount; line++) {
            int lineStart = layout.getLineStart(line);
            int lineEnd = layout.getLineEnd(line);
            String lineText = labelUnit.getFormValue().substring(lineStart, lineEnd);
            float lineWidth = layout.getLineWidth(line);
            float x = moveX(lineWidth);
            if (scaleText && line == lineCount - 1) {
                drawScaledText(cv, lineText, x, y, pen);
            } else {
                cv.drawText(lineText, x, y, pen);
            }
            y += lineHeight;
        }
    }

    //根据画框偏移值
    private float moveY(final int lineCount, final float textHeight, final float descent) {
        // Center and vertical center center the block of lines. Top and horizontal center add the
        // top padding, and bottom places the block just above the bottom edge. Normal, left and
        // right keep y at 0, as does any height of 0 or less.
        float y = 0;
        if (labelUnit.getHeight() > 0) {
            switch (labelUnit.getAlignment()) {
                case ALIGN_CENTER:
                case ALIGN_VERTICAL_CENTER://垂直居中
                    y += moveCenterY(lineCount, textHeight, descent);
                    break;
                case ALIGN_HORIZONTAL_CENTER:
                case ALIGN_TOP:
                    y += labelUnit.getPaddingTop();
                    break;
                case ALIGN_BOTTOM:
                    y += labelUnit.getHeight() - lineCount * textHeight - descent;
                    break;
            }
        }
        return y;
    }

    //根据画框偏移值
    private float moveX(float lineWidth) {
        // Horizontal offset applies only when the width is positive; top, bottom and normal keep
        // x at 0.
        float x = 0;
        if (labelUnit.getWidth() > 0) {
            switch (labelUnit.getAlignment()) {
                case ALIGN_RIGHT:
                    x += labelUnit.getWidth() - lineWidth;
                    break;
                case ALIGN_CENTER:
                case ALIGN_HORIZONTAL_CENTER://水平居中
                    x += moveCenterX(lineWidth);
                    break;
                case ALIGN_TOP:
                    break;
                case ALIGN_VERTICAL_CENTER:
                case ALIGN_LEFT:
                    x += labelUnit.getPaddingLeft();
                    break;
            }
        }
        return x;
    }

    //根据画框偏移值
    private float moveCenterY(final int lineCount, final float textHeight, final float descent) {
        // Example: height 100, 2 lines of 26 px and descent 5 give (100 - 52) / 2 - 5 = 19, so the
        // first baseline sits at 26 + 19 = 45.
        return (labelUnit.getHeight() - (lineCount * textHeight)) / 2 - descent;
    }

    //根据画框偏移值
    private float moveCenterX(float lineWidth) {
        return (labelUnit.getWidth() - lineWidth) / 2;
    }

    //截断文字并加省略号
    private void drawScaledText(final Canvas canvas, final String line,
                                final float x, final float y,
                                final TextPaint paint) {
        float maxSize = paint.measureText("···");
        // div is the width budget for kept characters: the line's width with spaces removed, minus
        // the ellipsis width. So a 150 px line and an 18 px ellipsis leave 132 px.
        float div = StaticLayout.getDesiredWidth(line.replace(" ", ""), paint) - maxSize;
        float size = 0;
        StringBuilder fixText = new StringBuilder();
        for (char c : line.toCharArray()) {
            String text = String.valueOf(c);
            size += StaticLayout.getDesiredWidth(text, paint);
            // Characters, spaces included, are kept while their running width stays at or below
            // div; the first one that pushes it over is dropped, along with the rest.
            if (size > div) {
                break;
            }
            fixText.append(text);
        }
        fixText.append("···");
        canvas.drawText(fixText.toString(), x, y, paint);
    }

    /**
     * 初始化画笔
     *
     * @return 画笔
     */
    private TextPaint getTextPaint() {
        TextPaint pen = new TextPaint();
        if (TextUtils.isEmpty(labelUnit.getFontName())) {
            pen.setTypeface(Typeface.DEFAULT);
        } else {
            pen.setTypeface(Typeface.create(labelUnit.getFontName(), labelUnit.getFontStyle()));
        }

        pen.setTextSize(20);
        pen.setAntiAlias(true);
        pen.setFilterBitmap(true);
        if (TextUtils.isEmpty(labelUnit.getFontColor())) {
            pen.setColor(Color.BLACK);
        } else {
            pen.setColor(Color.parseColor(labelUnit.getFontColor()));
        }
        return pen;
    }
}
