package com.baidu.aip.asrwakeup3.core.mini;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/*
 * Stand-in for the speech SDK's set-up check of app keys and engine files (the SDK can't be had
 * here). The stand-in recognizer needs no keys or files, so there is never anything to report.
 */
public class AutoCheck {

    public AutoCheck(Context context, Handler handler, boolean enableOffline) {
    }

    /** Nothing to check for the stand-in; sends no message. */
    public void checkAsr(Map<String, Object> params) {
    }

    public String obtainErrorMessage() {
        return "";
    }
}
