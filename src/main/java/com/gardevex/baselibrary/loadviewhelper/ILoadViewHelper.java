/*
 * Contract for applying margins, size limits, padding and width, height and font to a view, and
 * for mapping a design pixel value.
 */
package com.gardevex.baselibrary.loadviewhelper;

import android.view.View;

public interface ILoadViewHelper {

    void loadLayoutMargin(View view);

    void loadMaxWidthAndHeight(View view);

    void loadMinWidthAndHeight(View view);

    void loadPadding(View view);

    void loadWidthHeightFont(View view);

    int loadCustomAttrValue(int designPx);

}
