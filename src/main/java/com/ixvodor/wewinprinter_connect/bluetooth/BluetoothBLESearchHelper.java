/*
 * Declares only an empty listener interface with no methods; it contains no search logic.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

/**
 * 低功耗蓝牙搜索（本应用不使用，只保留接口类型）
 */
public class BluetoothBLESearchHelper {

    public interface SearchBluetoothBLEListener {
    }
}
