/*
 * A single shared instance holds at most one content or action sheet dialog and one loading
 * dialog. Opening a dialog first closes the previous one of the same kind. The two slots are
 * independent, so a loading dialog can sit over a message. Every dismissal goes through one
 * helper, and each slot is cleared whether or not its dialog was actually closed.
 */
package org.lorvorio.srms.cheminventory.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.gardevex.baselibrary.ui.BasicDialog;

import org.lorvorio.srms.cheminventory.ui.base.BaseDialog;

public class DialogManager {
    private static DialogManager dialogManager;
    private BaseDialog dialog;
    private BaseDialog loadingDialog;


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DialogManager getInstance() {

        if (dialogManager == null) {
            dialogManager = new DialogManager();
        }

        return dialogManager;
    }

    public void showLoading(Context context) {
        showLoading(context, null);
    }

    /**
     * options may be null; LoadingDialog then keeps its layout text.
     */
    public void showLoading(Context context, LoadingDialog.Options options) {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog(context, options);
        loadingDialog.show();
    }

    public void showContent(Context context, ContentDialog.Options options) {
        dismissDialog();
        dialog = new ContentDialog(context);
        // The slot is typed as BaseDialog, so it is cast back to set the options.
        if (options != null) {
            ((ContentDialog) dialog).setOptions(options);
        }

        dialog.show();
    }

    public void showActionSheet(Context context, ActionSheetDialog.Options options) {
        dismissDialog();
        dialog = new ActionSheetDialog(context);
        if (options != null) {
            ((ActionSheetDialog) dialog).setOptions(options);
        }

        dialog.show();
    }


    /**
     * The activity is found by unwrapping the dialog's context. A dialog that is not showing is
     * skipped, and so is one whose activity is finishing or destroyed, which avoids dismissing a
     * window that is already gone.
     */
    private void dismiss(BasicDialog basicDialog){
        if(basicDialog!=null && basicDialog.isShowing()){
            Activity activity = (Activity) ((ContextWrapper) basicDialog.getContext()).getBaseContext();
            if(!activity.isFinishing() && !activity.isDestroyed()){
                basicDialog.dismiss();
            }
        }
    }

    public void dismissDialog() {
        dismiss(dialog);
        // The slot is cleared even when dismissal was skipped, so the manager never retries it.
        dialog = null;
    }

    public void dismissLoadingDialog() {
        dismiss(loadingDialog);
        loadingDialog = null;
    }

    /**
     * 移除Activity 对应的Dialog
     */
    public void dismissAllDialog(){
        dismiss(dialog);
        dismiss(loadingDialog);
        loadingDialog = null;
        dialog = null;
    }
}
