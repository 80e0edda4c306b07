/*
 * Binds PutStorageInputBean rows to item_putstorage2 and writes typed text back into each bean.
 * convert first applies the bean's own flags. For rows built from a FormFieldBean it then
 * overrides the layout by field type: decimal input for type 1, read-only text for types 10 and 6,
 * and an arrowed choice for type 4 when it has select content. Each EditText keeps its current
 * TextWatcher in its tag, so a recycled row drops the watcher bound to its previous bean before
 * new text is set.
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gardevex.baselibrary.adapter.BasicQuickAdapter;
import com.gardevex.baselibrary.adapter.BasicViewHolder;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.bean.FormFieldBean;

public class PutStorageInputAdapter extends BasicQuickAdapter<PutStorageInputBean, BasicViewHolder> {

    /**
     * Optional; when it is null, edits only update the bean.
     */
    private InputTextWatcherListener inputListener;

    public PutStorageInputAdapter(List<PutStorageInputBean> data) {
        super(R.layout.item_putstorage2, data);

        // Taps on the whole row and on the right-hand area are reported as child clicks.
        addChildClickViewIds(R.id.item_layout, R.id.layout_right);
    }

    @Override
    protected void convert(BasicViewHolder helper, PutStorageInputBean item) {
        EditText editInput = helper.getView(R.id.edit_input);

        // A hint id of 0 means no hint.
        String hintValue = item.hintValue == 0 ? "" : getString(item.hintValue);
        // Null input counts as empty text both for display and for the EditText.
        String inputValue = item.inputValue == null?"":item.inputValue;
        // edit_input and text_input are never shown together. Editable rows show the EditText, and
        // other rows show inputValue or, when it is empty, the hint.
        helper.setGone(R.id.view_warning, !item.showWarning)
                .setGone(R.id.layout_right, !(item.showRightUnit || item.showRightArrow))
                .setGone(R.id.view_right_line, !item.showRightLine)
                .setGone(R.id.text_unit, !item.showRightUnit)
                .setGone(R.id.image_arrow, !item.showRightArrow)
                .setGone(R.id.text_bottom_label, TextUtils.isEmpty(item.bottomLabel))
                .setText(R.id.text_label, item.labelStr)
                .setText(R.id.text_unit, item.unitValue)
                .setText(R.id.text_bottom_label, item.bottomLabel)
                .setGone(R.id.edit_input, !item.inputEnabled)
                .setGone(R.id.text_input, item.inputEnabled)
                .setText(R.id.text_input, TextUtils.isEmpty(inputValue) ? hintValue : item.inputValue);

        editInput.setHint(hintValue);

        // Form-field rows hide the warning, the right area, the divider and the bottom label, and
        // their hint becomes text0083 followed by the label.
        if (item.fieldBean != null) {
            FormFieldBean formFieldBean = item.fieldBean;

            helper.setGone(R.id.view_warning, true)
                    .setGone(R.id.layout_right, true)
                    .setGone(R.id.view_right_line, true)
                    .setGone(R.id.text_bottom_label, true);

            editInput.setHint(getString(R.string.text0083) + item.labelStr);

            // The type is written onto the bean so that the setInputType call below applies it.
            // Type 1 gives TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL.
            if (formFieldBean.type == FieldType.TYPE1.getType()) {
                item.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            } else if (formFieldBean.type == FieldType.TYPE10.getType()) {
                helper.setGone(R.id.edit_input, true)
                        .setGone(R.id.text_input, false)
                        .setText(R.id.text_input, TextUtils.isEmpty(inputValue) ? getString(R.string.text0080) : item.inputValue);

            } else if (formFieldBean.type == FieldType.TYPE6.getType()) {
                helper.setGone(R.id.edit_input, true)
                        .setGone(R.id.text_input, false)
                        .setText(R.id.text_input, TextUtils.isEmpty(inputValue) ? getString(R.string.text0077) : item.inputValue);
            } else if (formFieldBean.type == FieldType.TYPE4.getType()) {
                // A type 4 row with no select_content keeps the layout set above.
                if (!TextUtils.isEmpty(formFieldBean.select_content)) {
                    helper.setGone(R.id.edit_input, true)
                            .setGone(R.id.text_input, false)
                            .setGone(R.id.layout_right, false)
                            .setGone(R.id.image_arrow,false)
                            .setText(R.id.text_input,TextUtils.isEmpty(inputValue) ? getString(R.string.text0082) + item.labelStr : item.inputValue);
                }
            }
        }

        //修改文本颜色 999999 VS 2a2a2a
        helper.setTextColor(R.id.text_input, Color.parseColor(TextUtils.isEmpty(inputValue)? "#999999":"#2a2a2a"));

        // The old watcher is removed first, so setText below cannot write this row's text into the
        // bean the view was bound to before.
        TextWatcher textWatcher = (TextWatcher) editInput.getTag();
        if (textWatcher != null) {
            editInput.removeTextChangedListener(textWatcher);
        }

        textWatcher = getTextWatcher(helper.getView(R.id.item_layout), item);
        editInput.setTag(textWatcher);

        // The new watcher is attached only after setText, so binding itself never updates the bean
        // or calls the listener.
        editInput.setInputType(item.inputType);
        editInput.setText(inputValue);
        editInput.addTextChangedListener(textWatcher);
    }

    /**
     * Captures the row view and its bean, so each change is written to the bean this binding was
     * made for.
     */
    private TextWatcher getTextWatcher(final View view, final PutStorageInputBean bean) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Stored before the listener runs, so the listener sees the bean already updated.
                bean.inputValue = content;
                if (inputListener != null) {
                    inputListener.onInputTextWatcherListener(view, bean, content);
                }
            }
        };
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setInputTextWatcherListener(InputTextWatcherListener inputListener) {
        this.inputListener = inputListener;
    }

    public interface InputTextWatcherListener {
        /**
         * Called after every text change with the row view, its bean and the new text.
         */
        void onInputTextWatcherListener(View view, PutStorageInputBean item, String content);
    }
}
