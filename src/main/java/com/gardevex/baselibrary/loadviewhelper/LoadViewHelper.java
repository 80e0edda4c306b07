/*
 * Scales a view's sizing properties by viewScale through scaleView. Values of 1 or less pass
 * through unchanged, including MATCH_PARENT and WRAP_CONTENT. For example, a 1080 px wide screen
 * at density 3 gives 1080*2/(750*3) = 0.96. SimpleConversion calls these methods in order: size
 * and font, padding, margins, then minimum and maximum sizes.
 */
package com.gardevex.baselibrary.loadviewhelper;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Scales layout params, padding, margins, min/max sizes and text size from design px.
 */
public class LoadViewHelper extends AbsLoadViewHelper {

    public LoadViewHelper(Context context, int designWidth, float designDensity) {
        super(context, designWidth, designDensity);
    }

    @Override
    public void loadLayoutMargin(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            // Start/end are read before left/right change, and only rewritten when set.
            int start = mlp.getMarginStart();
            int end = mlp.getMarginEnd();
            mlp.leftMargin = scaleView(mlp.leftMargin);
            mlp.topMargin = scaleView(mlp.topMargin);
            mlp.rightMargin = scaleView(mlp.rightMargin);
            mlp.bottomMargin = scaleView(mlp.bottomMargin);
            if (mlp.isMarginRelative()) {
                // Worked example: a start margin of 16 with a scale of 1.2 becomes 19 (19.2
                // rounded).
                mlp.setMarginStart(scaleView(start));
                mlp.setMarginEnd(scaleView(end));
            }
            // Setting the params again makes the view lay itself out with the new margins.
            view.setLayoutParams(mlp);
        }
    }

    @Override
    public void loadMaxWidthAndHeight(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Only positive, finite limits are scaled; Integer.MAX_VALUE means no limit is set and
            // is left alone.
            if (tv.getMaxWidth() > 0 && tv.getMaxWidth() != Integer.MAX_VALUE) {
                tv.setMaxWidth(scaleView(tv.getMaxWidth()));
            }
            if (tv.getMaxHeight() > 0 && tv.getMaxHeight() != Integer.MAX_VALUE) {
                tv.setMaxHeight(scaleView(tv.getMaxHeight()));
            }
        } else if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            if (iv.getMaxWidth() > 0 && iv.getMaxWidth() != Integer.MAX_VALUE) {
                iv.setMaxWidth(scaleView(iv.getMaxWidth()));
            }
            if (iv.getMaxHeight() > 0 && iv.getMaxHeight() != Integer.MAX_VALUE) {
                iv.setMaxHeight(scaleView(iv.getMaxHeight()));
            }
        }
    }

    @Override
    public void loadMinWidthAndHeight(View view) {
        // Applies to every view. A value of 0 stays 0.
        view.setMinimumWidth(scaleView(view.getMinimumWidth()));
        view.setMinimumHeight(scaleView(view.getMinimumHeight()));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // TextView keeps its own minimum width and height apart from the View minimum, so
            // those are scaled separately.
            if (tv.getMinWidth() > 0 && tv.getMinWidth() != Integer.MAX_VALUE) {
                tv.setMinWidth(scaleView(tv.getMinWidth()));
            }
            if (tv.getMinHeight() > 0 && tv.getMinHeight() != Integer.MAX_VALUE) {
                tv.setMinHeight(scaleView(tv.getMinHeight()));
            }
        }
    }

    @Override
    public void loadPadding(View view) {
        // Each side is scaled on its own. For example, a padding of 1 stays 1 as a hairline.
        view.setPadding(scaleView(view.getPaddingLeft()), scaleView(view.getPaddingTop()),
                scaleView(view.getPaddingRight()), scaleView(view.getPaddingBottom()));
    }

    @Override
    public void loadWidthHeightFont(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // A width of 100 with a scale of 1.2 becomes 120, while -1 and -2 stay as they are.
            lp.width = scaleView(lp.width);
            lp.height = scaleView(lp.height);
            view.setLayoutParams(lp);
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // getTextSize returns px, so the value is set back in PX units to avoid converting it
            // by the sp density a second time. For example, 28 px times 1.2 gives 33.6 px.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleView(tv.getTextSize()));
        }
    }
}
