package com.gardevex.baselibrary.loadviewhelper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.gardevex.baselibrary.R;
import com.gardevex.baselibrary.conversion.IConversion;
import com.gardevex.baselibrary.conversion.SimpleConversion;

/**
 * Base of the scaling helpers. The design is 750 design px wide at 2 design px per dp (375 dp).
 * Layouts are written in dp/sp for that design; their resolved sizes are scaled by
 * screenWidthDp / 375. Design px passed in code go through loadCustomAttrValue.
 */
public abstract class AbsLoadViewHelper implements ILoadViewHelper {

    protected final Context context;
    protected final int designWidth;
    protected final float designDensity;
    protected final int screenWidth;
    /**
     * Factor for sizes already resolved from dp/sp.
     */
    protected final float viewScale;
    private final IConversion defaultConversion = new SimpleConversion();

    public AbsLoadViewHelper(Context context, int designWidth, float designDensity) {
        this.context = context;
        this.designWidth = designWidth;
        this.designDensity = designDensity;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Portrait width, also when started in landscape.
        this.screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        // Example: a screen 1080 px wide at density 3 is 360 dp, so 1080 * 2 / (750 * 3) = 0.96
        // and a 100 px size becomes 96.
        this.viewScale = screenWidth * designDensity / (designWidth * dm.density);
    }

    /**
     * 设计稿px转为屏幕px.
     */
    public int scaleDesignPx(int designPx) {
        // Example: 1080 / 750 = 1.44, so 100 design px become 144 screen px.
        return scale(designPx, (float) screenWidth / designWidth);
    }

    /**
     * Scales a size a view already holds (resolved from dp/sp).
     */
    public int scaleView(int px) {
        return scale(px, viewScale);
    }

    public float scaleView(float px) {
        // Float sizes up to 1 px stay as they are. Unlike the int form, there is no rounding and
        // no floor of 1.
        return px <= 1f ? px : px * viewScale;
    }

    /**
     * 0 and 1 (hairlines) stay as they are; negatives (MATCH_PARENT, WRAP_CONTENT) are not sizes.
     */
    private static int scale(int value, float factor) {
        if (value <= 1) {
            return value;
        }
        // The floor of 1 keeps a small size from rounding to 0. For example, 2 * 0.2 = 0.4 gives
        // 1.
        return Math.max(1, Math.round(value * factor));
    }

    public void loadView(View view) {
        loadView(view, defaultConversion);
    }

    public final void loadView(View view, IConversion conversion) {
        if (view == null) {
            return;
        }
        // A view already scaled (e.g. an empty view set again) is not scaled twice.
        if (view.getTag(R.id.scorpio_tag_scaled) == null) {
            view.setTag(R.id.scorpio_tag_scaled, Boolean.TRUE);
            conversion.transform(view, this);
        }
        // Children are visited even when this view was already scaled. Each checks its own tag, so
        // children added later to a scaled group still get scaled.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                loadView(group.getChildAt(i), conversion);
            }
        }
    }

    /**
     * Design px from code use the width ratio, not viewScale.
     */
    @Override
    public int loadCustomAttrValue(int designPx) {
        return scaleDesignPx(designPx);
    }
}
