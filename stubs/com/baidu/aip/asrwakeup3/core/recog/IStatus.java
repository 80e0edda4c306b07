package com.baidu.aip.asrwakeup3.core.recog;

/*
 * Stand-in for the speech SDK's recognition status codes (the SDK can't be had here).
 * These are the Message.what values the stand-in recognizer sends to the screen's Handler.
 */
public interface IStatus {

    /** Recognition has started (the screen shows its loading dialog). */
    int STATUS_RECOGNITION = 5;

    /** Final result: arg2 = 1, obj = the sentence. */
    int STATUS_FINISHED = 6;

    /** Nothing was recognized. */
    int STATUS_ERROR = 11;
}
