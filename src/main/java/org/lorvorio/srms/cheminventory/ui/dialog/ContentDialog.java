/*
 * Shows a message dialog with a title, content, a confirm button and an optional close button.
 * Settings can be applied at once through the chained setters, or held in Options and applied in
 * show(). In that case the Options values overwrite the title (when set), both button labels, the
 * content text, its color and its size. A listener receives OK (1) or CLOSE (0) and returns
 * whether to dismiss. Without one, either button simply dismisses.
 */
package org.lorvorio.srms.cheminventory.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.gardevex.baselibrary.ScreenAdapterTools;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ui.base.BaseDialog;

public class ContentDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These are the values passed to the listener; they are not view ids.
     */
    public static final int CLOSE = 0;
    public static final int OK = 1;
    private ContentDialog.OnDialogClickListener dialogClickListener;
    private ContentDialog.Options options;

    public ContentDialog(Context context) {
        super(context);

        // Both buttons route to onClick below.
        v.addOnClickListener(this, R.id.dialog_affirm_btn, R.id.dialog_close_btn);

    }

    /**
     * The string resource is resolved and passed on to the String version.
     */
    public ContentDialog setDialogTitle(int res_id) {
        return setDialogTitle(mContext.getString(res_id));
    }

    public ContentDialog setDialogTitle(String text) {
        v.setText(R.id.dialog_title_view, text);
        return this;
    }

    public ContentDialog setContent(int res_id) {
        return setContent(mContext.getString(res_id));
    }

    public ContentDialog setContent(String text) {
        v.setText(R.id.dialog_context_view, text);
        return this;
    }


    public ContentDialog showCloseBtn() {
        v.setGone(R.id.dialog_close_btn, true);
        return this;
    }

    public void setDialogClickListener(ContentDialog.OnDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    public void show() {
        if (options != null) {
            if (options.title != null) {
                setDialogTitle(options.title);
            }

            // An empty or null label falls back to text0038 for confirm and text0039 for close.
            // The size is passed through ScreenAdapterTools.loadCustomAttrValue before use, so
            // Options holds the unconverted value (default 29).
            v.setText(R.id.dialog_affirm_btn, TextUtils.isEmpty(options.confirmString) ? mContext.getString(R.string.text0038) : options.confirmString).
                    setText(R.id.dialog_close_btn, TextUtils.isEmpty(options.cancelString) ? mContext.getString(R.string.text0039) : options.cancelString).
                    setGone(R.id.dialog_title_view, options.isShowTitle).
                    setTextColor(R.id.dialog_context_view, options.contentTextColor).
                    setTextSize(R.id.dialog_context_view, ScreenAdapterTools.getInstance().loadCustomAttrValue(options.contentTextSize));

            // The content is always set when options exist. The Options default of "" therefore
            // clears text that was set earlier by setContent.
            setContent(options.content);
            // isShowClose can only turn the close button on; false changes nothing here.
            if (options.isShowClose) {
                showCloseBtn();
            }
            // A null Options listener keeps one set earlier through setDialogClickListener.
            if (options.dialogClickListener != null) {
                setDialogClickListener(options.dialogClickListener);
            }

        }

        super.show();
    }

    @Override
    public void onClick(View v) {
        // When a listener is set, its return value decides dismissal, and the return skips the
        // final dismiss. Without a listener, break reaches the dismiss below.
        switch (v.getId()) {
            case R.id.dialog_affirm_btn:
                if (dialogClickListener != null) {
                    if (dialogClickListener.onDialogItemClickListener(OK)) {
                        dismiss();
                    }
                    return;
                }
                break;
            case R.id.dialog_close_btn:
                if (dialogClickListener != null) {
                    if (dialogClickListener.onDialogItemClickListener(CLOSE)) {
                        dismiss();
                    }
                    return;
                }
                break;
            default:
                break;

        }

        // Reached when no listener is set, or for an id that is not handled.
        dismiss();

    }


    public void setOptions(ContentDialog.Options options) {
        this.options = options;
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.dialog_affirm_content;
    }


    public interface OnDialogClickListener {
        public boolean onDialogItemClickListener(int position);
    }

    /**
     * Defaults give an empty content and buttons that show the resource labels. A null title
     * leaves the layout's title as it is.
     */
    public static class Options {
        String title = null;
        String content = "";
        String confirmString = "";
        String cancelString = "";
        boolean isShowClose = false;
        boolean isShowTitle = true;
        int contentTextSize = 29;
        /**
         * The gray is parsed once for each new Options.
         */
        int contentTextColor = Color.parseColor("#666666");

        OnDialogClickListener dialogClickListener;

        public Options setTitle(String title) {
            this.title = title;
            return this;
        }


        public Options setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Options setContentTextColor(int contentTextColor) {
            this.contentTextColor = contentTextColor;
            return this;
        }

        public Options setConfirmString(String confirmString) {
            this.confirmString = confirmString;
            return this;
        }

        public Options setCancelString(String cancelString) {
            this.cancelString = cancelString;
            return this;
        }

        public Options setContent(String content) {
            this.content = content;
            return this;
        }

        public Options showCloseBtn() {
            this.isShowClose = true;
            return this;
        }

        // 显示title
        public Options showTitle(boolean isShowTitle) {
            this.isShowTitle = isShowTitle;
            return this;
        }

        public Options setDialogClickListener(OnDialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }
    }
}
