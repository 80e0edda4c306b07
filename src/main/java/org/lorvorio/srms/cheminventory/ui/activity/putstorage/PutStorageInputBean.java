/*
 * Holds one row of the put-storage input form: the display flags read by PutStorageInputAdapter
 * and the value entered. Three constructors build fixed rows from a label and flags. The fourth
 * wraps a FormFieldBean, takes its name as the label and leaves the layout to the adapter's type
 * rules. The adapter's text watcher fills inputValue, and the setters return the bean so calls can
 * be chained.
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage;

import android.text.InputType;

import org.lorvorio.srms.cheminventory.http.bean.FormFieldBean;

public class PutStorageInputBean {

    /**
     * Leaves hint 0 (none), input enabled and a plain text input type.
     */
    public PutStorageInputBean(String labelStr, boolean showWarning) {
        this.labelStr = labelStr;
        this.showWarning = showWarning;
    }

    /**
     * hintValue is a string resource id.
     */
    public PutStorageInputBean(String labelStr, boolean showWarning, boolean showRightArrow, int hintValue, boolean inputEnabled) {
        this.labelStr = labelStr;
        this.showWarning = showWarning;
        this.showRightArrow = showRightArrow;
        this.hintValue = hintValue;
        this.inputEnabled = inputEnabled;
    }

    public PutStorageInputBean(String labelStr, boolean showWarning, boolean showRightLine, boolean showRightUnit, boolean showRightArrow) {
        this.labelStr = labelStr;
        this.showWarning = showWarning;
        this.showRightLine = showRightLine;
        this.showRightUnit = showRightUnit;
        this.showRightArrow = showRightArrow;
    }

    /**
     * fieldBean must not be null, because its name is read at once.
     */
    public PutStorageInputBean(FormFieldBean fieldBean) {
        this.fieldBean = fieldBean;
        this.labelStr = fieldBean.name;
    }

    //字段名
    public String labelStr;
    //底部备注信息
    public String bottomLabel;
    //是否显示警告相关
    public boolean showWarning;
    //是否显示分割线
    public boolean showRightLine;
    //是否显示单位
    public boolean showRightUnit;
    //单位
    public String unitValue;
    //是否显示右箭头
    public boolean showRightArrow;
    //提示信息
    public int hintValue;
    //表单是否可以输入
    public boolean inputEnabled = true;
    //输入框输入的类型
    public int inputType = InputType.TYPE_CLASS_TEXT;
    //保存输入的值
    public String inputValue;
    //保存选择的对象
    public Object saveObject;
    //表单字段列表中的item
    public FormFieldBean fieldBean;

    /**
     * The adapter overwrites this for type 1 form fields.
     */
    public PutStorageInputBean setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    public PutStorageInputBean setHintValue(int hintValue) {
        this.hintValue = hintValue;
        return this;
    }
}
