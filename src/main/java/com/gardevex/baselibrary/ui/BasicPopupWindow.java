/*
 * PopupWindow base. Both constructors inflate a layout, scale it once, set it as content, make the
 * window wrap its content and build the ViewController.
 */
package com.gardevex.baselibrary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

import com.gardevex.baselibrary.ScreenAdapterTools;
import com.gardevex.baselibrary.utils.ViewController;

/**
 * PopupWindow whose content is inflated from a layout, scaled and wrapped in a ViewController.
 */
public abstract class BasicPopupWindow extends PopupWindow {

    protected Context mContext;
    protected ViewController v;

    public BasicPopupWindow(Context context) {
        super(context);
        // onCreateLayout is called from the constructor, before subclass fields are set, so it
        // must return a constant id.
        init(context, onCreateLayout());
    }

    public BasicPopupWindow(@LayoutRes int layout, Context context) {
        super(context);
        // The explicit layout id is used here, and onCreateLayout is not called.
        init(context, layout);
    }

    private void init(Context context, int layout) {
        mContext = context;
        // The temporary FrameLayout parent only supplies layout params for the root's XML
        // attributes.
        View root = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
        ScreenAdapterTools.getInstance().loadView(root);
        setContentView(root);
        // The window wraps its content whatever size the root declares.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        v = new ViewController(context, root);
    }

    protected abstract int onCreateLayout();
}
