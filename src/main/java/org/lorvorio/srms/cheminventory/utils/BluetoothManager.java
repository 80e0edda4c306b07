/*
 * Checks and switches on the local Bluetooth adapter; a null default adapter means the device has
 * none, and then every method returns false.
 */
package org.lorvorio.srms.cheminventory.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * 本机蓝牙状态
 */
public class BluetoothManager {

    /**
     * 设备是否有蓝牙
     */
    public static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * 蓝牙是否已打开
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 打开蓝牙，返回是否成功发起（已打开也算成功）
     */
    public static boolean turnOnBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        }
        try {
            // enable() only starts turning the radio on and reports whether that started; a
            // SecurityException, thrown without the needed permission, gives false.
            return adapter.enable();
        } catch (SecurityException e) {
            return false;
        }
    }
}
