/*
 * Shows a short message on the activity ActivityManagement reports as on top, either as a custom
 * toast with a success or error icon or, when PermissionUtils reports notifications disabled, as a
 * white-text Snackbar. The one-argument show uses the success type and passes on to the
 * two-argument form, which builds every view on that activity's UI thread.
 */
package com.gardevex.baselibrary.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;

import com.google.android.material.snackbar.Snackbar;
import com.gardevex.baselibrary.R;
import com.gardevex.baselibrary.ScreenAdapterTools;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 描述：弹Toast的工具类
 */
public class ToastUtil {

    /**
     * 操作成功
     */
    public static final int TOAST_SUCCEED = 0;

    /**
     * 操作失败
     */
    public static final int TOAST_ERROR = 1;

    /**
     * IntDef with SOURCE retention lets lint flag callers passing anything but the two type
     * constants; it has no effect at runtime.
     */
    @IntDef({TOAST_SUCCEED, TOAST_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ToastType {
    }

    public static void show(String message) {
        show(message, TOAST_SUCCEED);
    }

    public static void show(final String content, @ToastType final int toast_type) {
        final Activity activity = ActivityManagement.getInstance().getTopActivity();
        // With no activity on top the message is dropped silently.
        if (activity == null) {
            return;
        }
        // Posting to the UI thread lets show be called from background threads.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // 没有通知权限时无法弹出Toast，改用Snackbar
                if (!PermissionUtils.isNotificationEnabled(activity)) {
                    // The Snackbar is attached to the activity window's decor view.
                    Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView(),
                            content, Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    Button snackbarAction = snackbarView.findViewById(R.id.snackbar_action);
                    // Text and action are both set to white; the lookups use the Material
                    // library's own snackbar ids.
                    snackbarAction.setTextColor(Color.WHITE);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {

                    View toastLayout = View.inflate(activity, R.layout.scorpio_layout_toast, null);

                    ScreenAdapterTools.getInstance().loadView(toastLayout);

                    TextView messageTv = toastLayout.findViewById(R.id.message_operateResult);
                    ImageView iconIv = toastLayout.findViewById(R.id.icon_operateResult);
                    messageTv.setText(content);
                    // Any type other than TOAST_ERROR gets the success icon.
                    iconIv.setImageResource(toast_type == TOAST_ERROR ? R.drawable.icon_error : R.drawable.icon_succeed);

                    final Toast toast = new Toast(activity);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(toastLayout);
                    // The toast is pinned to the top of the screen, offset downward by the value
                    // ScreenAdapterTools returns for 100.
                    toast.setGravity(Gravity.TOP, 0, ScreenAdapterTools.getInstance().loadCustomAttrValue(100));
                    toast.show();
                }
            }

        });


    }
}
