/*
 * Lists the form-field type codes 1, 10, 6 and 4, which the input adapter compares with a field's
 * type through getType.
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage;

public enum  FieldType {
    TYPE1(1,"重量"),
    TYPE10(10,"采购人"),
    TYPE6(6,"日期"),
    TYPE4(4,"单选");

    private int type;
    private String info;

    FieldType(int type,String info){
        this.type = type;
        this.info = info;
    }

    public int getType() {
        return type;
    }
}
