/*
 * One row of a search popup: the name to show, an extra label, and a payload of any type T.
 */
package org.lorvorio.srms.cheminventory.ui.popup;

/**
 * 输入搜索弹窗的一行：显示名称、附加标签和对应的数据
 */
public class InputSearchBean<T> {
    public String name;
    public String label;
    public T data;

    public InputSearchBean() {
    }

    public InputSearchBean(String name, String label, T data) {
        this.name = name;
        this.label = label;
        this.data = data;
    }
}
