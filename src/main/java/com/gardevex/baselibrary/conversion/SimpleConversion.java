package com.gardevex.baselibrary.conversion;

import android.view.View;

import com.gardevex.baselibrary.loadviewhelper.AbsLoadViewHelper;

/**
 * Default conversion: size and font, padding, margins, then min and max sizes.
 */
public class SimpleConversion implements IConversion {
    @Override
    public void transform(View view, AbsLoadViewHelper helper) {
        helper.loadWidthHeightFont(view);
        helper.loadPadding(view);
        // Views without layout params have no margins to scale. loadWidthHeightFont checks for
        // null itself.
        if (view.getLayoutParams() != null) {
            helper.loadLayoutMargin(view);
        }
        helper.loadMinWidthAndHeight(view);
        helper.loadMaxWidthAndHeight(view);
    }
}
