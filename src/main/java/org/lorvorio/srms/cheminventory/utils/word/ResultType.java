package org.lorvorio.srms.cheminventory.utils.word;

public enum ResultType {
    // 数字
    DIGITAL,
    // 纯度
    PURITY,
    // 剩余量单位
    REMAIN_UNIT,
    // 剩余量
    REMAIN,
    // 化学品名称
    CHEM_NAME,
    // 规格量
    QUANTITY,
    // 规格单位（数量）
    QUANTITY_UNIT,

    CAS,

    CLASS
}
