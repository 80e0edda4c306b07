package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.aip.asrwakeup3.core.recog.IStatus;

/*
 * Stand-in for the speech SDK's listener that turns recognizer events into Messages on the
 * screen's Handler (the SDK can't be had here). Called by the stand-in MyRecognizer.
 */
public class MessageStatusRecogListener implements IStatus {

    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    /** Recognition started: what = 5. */
    public void onAsrBegin() {
        handler.sendMessage(Message.obtain(handler, STATUS_RECOGNITION));
    }

    /** Final sentence: what = 6, arg2 = 1, obj = the sentence. */
    public void onAsrFinalResult(String sentence) {
        Message msg = Message.obtain(handler, STATUS_FINISHED);
        msg.arg2 = 1;
        msg.obj = sentence;
        handler.sendMessage(msg);
    }

    /** Nothing recognized: what = 11. */
    public void onAsrFinishError() {
        handler.sendMessage(Message.obtain(handler, STATUS_ERROR));
    }

    /** Input level, 0..100; subclasses show it. */
    public void onAsrVolume(int volumePercent, int volume) {
    }
}
