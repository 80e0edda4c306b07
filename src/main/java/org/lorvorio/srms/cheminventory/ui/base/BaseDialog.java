package org.lorvorio.srms.cheminventory.ui.base;

import android.content.Context;

import com.gardevex.baselibrary.ui.BasicDialog;

/**
 * Dialog基类; layout, v and mContext come from BasicDialog.
 */
public abstract class BaseDialog extends BasicDialog {

    /**
     * Both constructors only forward their arguments to BasicDialog.
     */
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
