/*
 * Dialog base that builds its content inside the constructor. The layout from onCreateLayout is
 * inflated, scaled once by the screen adapter, set as content with its own layout params, then
 * wrapped in a ViewController. Because onCreateLayout is called from this constructor, a subclass
 * must return its id without using its own fields. The init helpers set the window to a bottom
 * sheet or a centred box.
 */
package com.gardevex.baselibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.StyleRes;

import com.gardevex.baselibrary.R;
import com.gardevex.baselibrary.ScreenAdapterTools;
import com.gardevex.baselibrary.utils.ViewController;

/**
 * Dialog whose content comes from onCreateLayout(); v and mContext are ready when the constructor
 * returns.
 */
public abstract class BasicDialog extends Dialog {

    protected Context mContext;
    protected ViewController v;

    public BasicDialog(Context context) {
        this(context, R.style.UniversalDialogStyle);
    }

    public BasicDialog(Context context, @StyleRes int theme) {
        super(context, theme);
        mContext = context;
        // The throwaway FrameLayout parent makes the root's layout_ attributes become
        // LayoutParams, and attachToRoot false keeps it detached.
        View root = LayoutInflater.from(getContext()).inflate(onCreateLayout(), new FrameLayout(getContext()), false);
        ScreenAdapterTools.getInstance().loadView(root);
        // Passing the inflated params keeps the XML size, already scaled, as the content size.
        setContentView(root, root.getLayoutParams());
        v = new ViewController(context, root);
    }

    protected abstract int onCreateLayout();

    /**
     * 底部弹出, full width.
     */
    protected void initBottomLayout() {
        Window window = getWindow();
        // Nothing changes when the dialog has no window.
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.scorpio_bottom_dialog_bg);
            window.setGravity(Gravity.BOTTOM);
            // Full width against the bottom edge, with the height wrapping the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 居中, wrapping its content.
     */
    protected void initCenterLayout() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
