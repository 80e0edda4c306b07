/*
 * Shows a centered loading dialog in a style without background. Its text is set once, in the
 * constructor, from Options; null options or null content leave the layout's default text.
 */
package org.lorvorio.srms.cheminventory.ui.dialog;

import android.content.Context;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ui.base.BaseDialog;

/**
 * 弹出窗
 *
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context, LoadingDialog.Options options) {
        super(context, R.style.UniversalDialogStyleNoBackground);

        initCenterLayout();

        if (options != null) {
            if (options.content != null) {
                v.setText(R.id.toast_text, options.content);
            }
        }
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.dialog_loading_view;// 默认弹窗
    }

    /**
     * Holds only the text. DialogManager builds a new dialog for every showLoading call.
     */
    public static class Options {
        String content = null;

        public LoadingDialog.Options setContent(String content) {
            this.content = content;
            return this;
        }
    }
}
