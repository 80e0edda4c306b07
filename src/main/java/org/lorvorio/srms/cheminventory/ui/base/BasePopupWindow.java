/*
 * Lets app popups build on the library popup window, either from a context alone or from a layout
 * id and a context.
 */
package org.lorvorio.srms.cheminventory.ui.base;

import android.content.Context;

import com.gardevex.baselibrary.ui.BasicPopupWindow;

public abstract class BasePopupWindow extends BasicPopupWindow {
    public BasePopupWindow(Context context) {
        super(context);
    }

    public BasePopupWindow(int layout, Context context) {
        super(layout, context);
    }
}
