/*
 * Describes one unit's type, position, size and text styling as parsed from the template.
 * formValue is the only field with a setter, so it is the one value filled in for each label while
 * the rest stay as parsed.
 */
package org.lorvorio.srms.cheminventory.extapi.template;

/**
 * 标签模版中的一个单元（文字、框或二维码），位置与大小为模版像素；
 * formKey指向打印数据中的字段，formValue为本张标签的取值。
 */
public class LabelUnit {
    /**
     * Unless the source gives other values, a unit is TEXT with an empty formValue, maxLines of
     * Integer.MAX_VALUE, spacingMult 1, every other number 0 and the remaining strings null.
     */
    private LabelUnitType type = LabelUnitType.TEXT;
    private float x;
    private float y;
    private int width;
    private int height;
    private String formKey;
    private String formValue = "";
    private String fontName;
    private String fontColor;
    private int fontStyle;
    private int alignment;
    private int maxLines = Integer.MAX_VALUE;
    private float paddingLeft;
    private float paddingTop;
    private float spacingMult = 1f;
    private float spacingAdd;

    public LabelUnitType getType() {
        return type;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormKey() {
        return formKey;
    }

    public String getFormValue() {
        return formValue;
    }

    /**
     * Accepts null; nothing here puts back the empty default.
     */
    public void setFormValue(String formValue) {
        this.formValue = formValue;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontColor() {
        return fontColor;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public int getAlignment() {
        return alignment;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public float getSpacingMult() {
        return spacingMult;
    }

    public float getSpacingAdd() {
        return spacingAdd;
    }
}
