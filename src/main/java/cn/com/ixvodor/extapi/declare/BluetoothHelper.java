/*
 * Requests pairing with a Bluetooth device: on KitKat and later it calls createBond directly, on
 * older releases it looks the method up by reflection.
 */
package cn.com.ixvodor.extapi.declare;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 蓝牙配对
 */
public class BluetoothHelper {

    /**
     * 请求与设备配对（API 19以下用反射）
     */
    public static boolean createBond(BluetoothDevice device) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return device.createBond();
        }
        Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(device);
    }
}
