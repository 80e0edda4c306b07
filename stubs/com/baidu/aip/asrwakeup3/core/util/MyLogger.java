package com.baidu.aip.asrwakeup3.core.util;

import android.os.Handler;

/*
 * Stand-in for the speech SDK's logger, which can also echo log lines to a screen's Handler
 * (the SDK can't be had here). The stand-in keeps the handler and posts nothing to it.
 */
public class MyLogger {

    private static Handler handler;

    public static void setHandler(Handler handler) {
        MyLogger.handler = handler;
    }
}
