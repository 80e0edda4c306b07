/*
 * Contract for one transform applied to a view with the given helper.
 */
package com.gardevex.baselibrary.conversion;

import android.view.View;

import com.gardevex.baselibrary.loadviewhelper.AbsLoadViewHelper;

public interface IConversion {
    void transform(View view, AbsLoadViewHelper helper);
}
