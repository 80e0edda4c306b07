/*
 * Enum pairing each field with a fixed type code and a display label; only the type code is
 * readable, through getType.
 */
package org.lorvorio.srms.cheminventory.constant;

public enum  FieldConstant {
    kuwei("3a6eb04e", "库位"),
    caigou("76a3952a", "采购人"),
    zhongliang("1edce51d", "重量"),
    riqi("85f199c5", "采购日期");
    private String type;
    private String info;

    FieldConstant(String type, String info) {
        this.type = type;
        this.info = info;
    }

    public String getType() {
        return type;
    }
}
