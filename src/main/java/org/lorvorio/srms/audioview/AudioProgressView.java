/*
 * Draws a stack of rounded white bars rising from the view's bottom edge, one bar per volume unit
 * up to 100, each bar wider than the one below it. setPlayAudiovolume stores the level and
 * requests a redraw at most about once per 100 ms. onDraw then renders the stored level using bar
 * sizes that the constructor converts once through ScreenAdapterTools.
 */
package org.lorvorio.srms.audioview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gardevex.baselibrary.ScreenAdapterTools;

public class AudioProgressView extends View {
    private final int mPlayMaxAudiovolume = 100;
    private int mPlayAudiovolume = 0;


    private Paint mPaint;
    //每条进度条的高度，默认9px
    private int progress_height = 9;
    //相邻进度条的纵向间距，默认7px；适配后为高度与间距之和
    private int progress_height_interval = 7;

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(3);
        mPaint.setAntiAlias(true);
    }

    public AudioProgressView(Context context) {
        this(context,null);
    }

    public AudioProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AudioProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers, including the width fields declared further down, run before this
        // body, so these calls convert the default pixel values. After this line
        // progress_height_interval holds bar height plus gap.
        progress_height=ScreenAdapterTools.getInstance().loadCustomAttrValue(progress_height);
        progress_height_interval=progress_height+ScreenAdapterTools.getInstance().loadCustomAttrValue(progress_height_interval);
        progress_init_width=ScreenAdapterTools.getInstance().loadCustomAttrValue(progress_init_width);
        progress_width_interval =ScreenAdapterTools.getInstance().loadCustomAttrValue(progress_width_interval);
        initPaint();
    }

    //普通模式下，初始化宽度，默认31px
    private int progress_init_width = 31;
    //普通模式下，没条竖线间的间距，默认7px
    private int progress_width_interval = 7;

    private long lastTime = System.currentTimeMillis();



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mHeight = getHeight();
        RectF rectF = new RectF();

        if(mPlayAudiovolume>mPlayMaxAudiovolume){
            mPlayAudiovolume=mPlayMaxAudiovolume;
        }
        if (mPlayAudiovolume > 0) {
            for (int i = 0; i < mPlayAudiovolume ; i++) {
                float rectLeft = 0 ;
                // Bar i sits i steps above the bottom edge. With unconverted defaults (height 9,
                // step 16, width 31, width step 7) and a view 200 px tall, bar 0 spans 191 to 200
                // and is 31 wide. Bar 1 spans 175 to 184 and is 38 wide.
                float rectTop = (mHeight - progress_height_interval * i - progress_height);
                float rectRight = rectLeft + progress_init_width + (i * progress_width_interval);
                float rectBottom = rectTop + progress_height;
                rectF.left = rectLeft;
                rectF.top = rectTop;
                rectF.right = rectRight;
                rectF.bottom = rectBottom;
                canvas.drawRoundRect(rectF, 5, 5, mPaint);
            }
        }
    }


    public void setPlayAudiovolume(int playAudiovolume) {
        this.mPlayAudiovolume = playAudiovolume;
        // The new level is kept even when the redraw is skipped, so it shows at the next redraw.
        // postInvalidate lets this be called off the UI thread.
        if (System.currentTimeMillis() - lastTime > 100) {
            postInvalidate();
            lastTime = System.currentTimeMillis();
        }
    }

}
