/*
 * ImageView that keeps a checked flag and turns it into the image's drawable state, so a
 * state-list image can show a different picture when checked. The starting value comes from the
 * checked XML attribute, false when absent, and every change ends in setChecked.
 */
package com.gardevex.baselibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.StateSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.gardevex.baselibrary.R;

public class CheckBoxImageView extends AppCompatImageView {
    private boolean checked = false;

    public CheckBoxImageView(@NonNull Context context) {
        this(context, null);
    }

    public CheckBoxImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxImageView);
        checked = array.getBoolean(R.styleable.CheckBoxImageView_checked, checked);
        array.recycle();
        // Applied here so the image state matches the XML value right after inflation, not only
        // after the first setChecked call.
        setChecked(checked);
    }

    public void setChecked(boolean checked) {
        // 切換 view 的 isChecked 狀態，選中狀態使用 state_checked
        this.checked = checked;
        // merge=true adds state_checked to the view's usual states, such as enabled or pressed,
        // instead of replacing them; StateSet.NOTHING removes it again.
        this.setImageState(checked ? new int[]{android.R.attr.state_checked} : StateSet.NOTHING, true);
    }

    public boolean isChecked() {
        return checked;
    }
}
