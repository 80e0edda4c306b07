/*
 * Delivers the outcome of one print job to the caller.
 */
package cn.com.ixvodor.extapi.imp;

import cn.com.ixvodor.extapi.universal.WwCommon;

/**
 * 打印结果回调：每次打印任务只回调其中一个方法（可能在非主线程）
 */
public interface IPrintLabelCallback {
    void OnPrintSuccessEvent();

    void OnPrintErrorEvent(WwCommon.PrintResult errorType);
}
