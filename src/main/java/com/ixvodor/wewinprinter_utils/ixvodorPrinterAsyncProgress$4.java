package com.ixvodor.wewinprinter_utils;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs the task on its own looper thread, then posts the dialog dismissal to the given handler so
 * the dismiss happens on that handler's thread; with a null handler the dialog is never dismissed.
 */
class ixvodorPrinterAsyncProgress$4 extends Thread {
    private final Runnable runnable;
    private final Handler handler;
    private final Dialog dialog;

    ixvodorPrinterAsyncProgress$4(final Runnable runnable, final Handler handler, final Dialog dialog) {
        super();
        this.runnable = runnable;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            Looper.prepare();
            if (this.runnable != null) {
                this.runnable.run();
            }
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ixvodorPrinterAsyncProgress$4.this.dialog.dismiss();
                    }
                });
            }
            // Blocks here until the looper is quit, so this thread stays alive after the task
            // finishes.
            Looper.loop();
        } catch (Exception ex) {
            System.out.println("进度框异步执行线程异常，原因：" + ex.getMessage());
        }
    }
}
