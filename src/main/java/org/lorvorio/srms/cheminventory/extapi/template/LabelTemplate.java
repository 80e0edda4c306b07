/*
 * Holds a template's pixel width and height with its units; getLabelUnits returns a new empty list
 * whenever the field is null, so additions to that returned list are not kept.
 */
package org.lorvorio.srms.cheminventory.extapi.template;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签模版（服务器返回，Gson解析）：宽、高（像素）与标签单元
 */
public class LabelTemplate {
    private int width;
    private int height;
    private List<LabelUnit> labelUnits = new ArrayList<>();

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<LabelUnit> getLabelUnits() {
        return labelUnits != null ? labelUnits : new ArrayList<LabelUnit>();
    }
}
