package com.ixvodor.wewinprinter_connect.wifi;

/**
 * Wifi打印机搜索（本应用不使用，只保留接口类型）
 */
public class WifiSearchHelper {

    public interface SearchWifiListener {
    }
}
