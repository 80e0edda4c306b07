/*
 * Shows a Toast from any thread by posting it to a Handler on the main Looper; a null message or
 * Context makes it do nothing.
 */
package com.ixvodor.wewinprinter_utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示框：在主线程弹出Toast（调用方可在任意线程）
 */
public class ixvodorPrinterMessageBox {

    public enum timeType {
        shortTime,
        longTime
    }

    public static void ToastMessage(final String message, final Context context, final timeType type) {
        if (context == null || message == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null type gets the short duration, since only longTime selects LENGTH_LONG.
                Toast.makeText(context, message, type == timeType.longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
