/*
 * Runs a print task on its own worker thread and, for a live Activity, shows a dialog that polls
 * shared static fields every 200 ms. The task writes the four text fields and calls
 * refreshProgressButton or hiddenProgressButton. The dialog copies these into its views on the
 * main thread, and its pause button also flips progressButtonPaused. When the task returns, the
 * worker posts dismiss to the main thread, and dismissRunnable runs once the window is gone. With
 * a non-Activity or finishing context, no handler or dialog is created and dismissRunnable is
 * never run.
 */
package com.ixvodor.wewinprinter_utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 打印进度：任务在工作线程执行；上下文是未结束的Activity时显示进度框，
 * 进度框定时显示打印线程写入的四段文字（标题、信息、当前张数、说明），并提供暂停/继续与取消按钮。
 * 没有窗口（非Activity上下文）时只执行任务。
 */
public class ixvodorPrinterAsyncProgress {
    /**
     * Interval in milliseconds between dialog redraws from the static fields.
     */
    private static final int REFRESH_INTERVAL = 200;

    /**
     * These statics are shared by every run and are reset at each doAsyncProgress. volatile makes
     * the worker's writes visible to the main thread's refresh.
     */
    public static volatile String showTitle = "";
    public static volatile String showMessage = "";
    public static volatile String showRemark = "";
    public static volatile String showIntro = "";
    /**
     * Read on the next refresh: visibility decides whether the pause button shows, and paused
     * switches its text between 暂停 and 继续.
     */
    private static volatile boolean progressButtonVisible = false;
    private static volatile boolean progressButtonPaused = false;

    /**
     * 进度框按钮事件
     */
    public interface IProgressButtonListener {
        void onPauseClick(boolean pause);

        void onCancelClick();
    }

    /**
     * 显示暂停按钮
     *
     * @param paused 是否处于暂停（按钮显示“继续”）
     */
    public static void refreshProgressButton(boolean paused) {
        // Marks the button as visible and sets its state; the dialog shows the change within one
        // refresh interval.
        progressButtonPaused = paused;
        progressButtonVisible = true;
    }

    /**
     * 隐藏暂停按钮（最后一张）
     */
    public static void hiddenProgressButton() {
        // Hides the pause button from the next refresh; its paused state is left unchanged.
        progressButtonVisible = false;
    }

    /**
     * 异步执行任务并显示进度
     *
     * @param context         上下文（Activity时显示进度框）
     * @param task            任务（在工作线程执行）
     * @param buttonListener  暂停/取消按钮事件
     * @param dismissRunnable 进度结束（任务完成）后执行
     * @param cancelRunnable  点击取消后执行
     */
    public static void doAsyncProgress(Context context, final Runnable task, IProgressButtonListener buttonListener,
                                       Runnable dismissRunnable, Runnable cancelRunnable) {
        // The reset comes first so a new dialog never shows text or button state left over from
        // the previous job.
        showTitle = "";
        showMessage = "";
        showRemark = "";
        showIntro = "";
        progressButtonVisible = false;
        progressButtonPaused = false;

        final ProgressWindow window = new ProgressWindow(buttonListener, dismissRunnable, cancelRunnable);
        Handler handler = null;
        // The dialog and handler exist only for an Activity that is not finishing; otherwise
        // handler stays null and runTask skips the dismiss post.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            handler = new Handler(Looper.getMainLooper());
            final Activity activity = (Activity) context;
            final Handler uiHandler = handler;
            // show is queued before the worker thread starts, so on the same main queue it always
            // runs ahead of the worker's later dismiss post.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    window.show(activity, uiHandler);
                }
            });
        }
        runTask(task, handler, window);
    }

    private static void runTask(final Runnable runnable, final Handler handler, final ProgressWindow window) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // A Looper is prepared so the task can create Handlers on this thread.
                    // Looper.loop below keeps the thread alive afterwards, serving those handlers
                    // until the looper is quit.
                    Looper.prepare();
                    if (runnable != null) {
                        runnable.run();
                    }
                    // Dismiss is posted only after the task returns normally. An exception from
                    // the task skips it, so the dialog stays open and dismissRunnable does not
                    // run.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                window.dismiss();
                            }
                        });
                    }
                    Looper.loop();
                } catch (Exception ex) {
                    System.out.println("进度框异步执行线程异常，原因：" + ex.getMessage());
                }
            }
        }.start();
    }

    /**
     * 进度框（只在主线程操作）
     */
    private static final class ProgressWindow {
        /**
         * Dialog state is confined to the main thread, yet show, refresh, isShowing and the
         * finished updates still lock this object.
         */
        private final IProgressButtonListener buttonListener;
        private final Runnable dismissRunnable;
        private final Runnable cancelRunnable;
        private Dialog dialog;
        private TextView titleView;
        private TextView messageView;
        private TextView remarkView;
        private TextView introView;
        private Button pauseButton;
        /**
         * Set once the window is done; it keeps dismissRunnable from running more than once and
         * keeps show and the refresh loop from acting afterwards.
         */
        private boolean finished = false;

        ProgressWindow(IProgressButtonListener buttonListener, Runnable dismissRunnable, Runnable cancelRunnable) {
            this.buttonListener = buttonListener;
            this.dismissRunnable = dismissRunnable;
            this.cancelRunnable = cancelRunnable;
        }

        synchronized void show(Activity activity, final Handler handler) {
            if (finished || activity.isFinishing()) {
                return;
            }
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            // 16 dp is converted to pixels using the screen density.
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            root.setPadding(padding, padding, padding, padding);
            titleView = addText(root, 18);
            messageView = addText(root, 15);
            remarkView = addText(root, 14);
            introView = addText(root, 13);
            LinearLayout buttons = new LinearLayout(activity);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            pauseButton = new Button(activity);
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared flag is toggled first, so the listener receives the new state:
                    // true means paused.
                    progressButtonPaused = !progressButtonPaused;
                    if (buttonListener != null) {
                        buttonListener.onPauseClick(progressButtonPaused);
                    }
                    refresh();
                }
            });
            Button cancelButton = new Button(activity);
            cancelButton.setText("取消");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only notifies; the dialog stays until the task returns and its
                    // dismiss is posted.
                    if (buttonListener != null) {
                        buttonListener.onCancelClick();
                    }
                    if (cancelRunnable != null) {
                        cancelRunnable.run();
                    }
                }
            });
            buttons.addView(pauseButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(buttons);

            dialog = new Dialog(activity);
            dialog.setContentView(root);
            // Back and outside touches cannot close the dialog, so it closes only through
            // dismiss().
            dialog.setCancelable(false);
            // Every dialog close ends in finishDismiss, which runs dismissRunnable.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    finishDismiss();
                }
            });
            refresh();
            dialog.show();
            // The refresh loop re-posts itself every 200 ms and stops once isShowing turns false.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        refresh();
                        handler.postDelayed(this, REFRESH_INTERVAL);
                    }
                }
            }, REFRESH_INTERVAL);
        }

        private static TextView addText(LinearLayout root, int sizeSp) {
            TextView view = new TextView(root.getContext());
            view.setTextSize(sizeSp);
            root.addView(view);
            return view;
        }

        synchronized boolean isShowing() {
            return !finished && dialog != null && dialog.isShowing();
        }

        synchronized void refresh() {
            if (dialog == null) {
                return;
            }
            // Text set here stays as written when the task sets a field to null or leaves it
            // empty.
            titleView.setText(showTitle);
            messageView.setText(showMessage);
            remarkView.setText(showRemark);
            introView.setText(showIntro);
            pauseButton.setText(progressButtonPaused ? "继续" : "暂停");
            pauseButton.setVisibility(progressButtonVisible ? View.VISIBLE : View.GONE);
        }

        /**
         * 任务结束：关闭进度框（没有进度框时直接结束）
         */
        void dismiss() {
            // There are three outcomes. With no visible dialog, finished is set and
            // dismissRunnable runs here. A visible dialog is dismissed, and its listener later
            // runs finishDismiss. If dismissing throws, finished is set and dismissRunnable runs
            // here instead.
            Dialog shown;
            synchronized (this) {
                if (finished) {
                    return;
                }
                shown = dialog != null && dialog.isShowing() ? dialog : null;
                if (shown == null) {
                    finished = true;
                }
            }
            if (shown != null) {
                try {
                    shown.dismiss();
                    // Returning here leaves dismissRunnable to the dismiss listener, so it runs
                    // only once.
                    return;
                } catch (Exception e) {
                    System.out.println("关闭进度框异常，原因：" + e.getMessage());
                }
                synchronized (this) {
                    finished = true;
                }
            }
            if (dismissRunnable != null) {
                dismissRunnable.run();
            }
        }

        /**
         * Sets finished under the lock, so any later dismiss() call returns early without running
         * dismissRunnable again.
         */
        private void finishDismiss() {
            synchronized (this) {
                finished = true;
            }
            if (dismissRunnable != null) {
                dismissRunnable.run();
            }
        }
    }
}
