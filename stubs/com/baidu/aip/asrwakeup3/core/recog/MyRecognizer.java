package com.baidu.aip.asrwakeup3.core.recog;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;

import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
 * Stand-in for the speech SDK's recognizer (the recognition service can't be had here).
 * It hears no microphone: the only thing it can hear is a static queue of sentences that a caller
 * (a test, or the start command) puts on it with say(...). start() opens a session and reports the
 * input level; stop() ends it and reports, in order, "recognition started" (what 5) and then the
 * next queued sentence (what 6, arg2 1) or, with nothing queued, "nothing recognized" (what 11);
 * cancel() ends it silently.
 */
public class MyRecognizer {

    /** Input level (a few bars on the meter) reported while a sentence is waiting to be heard. */
    private static final int SPEAKING_VOLUME = 6;

    private static final Queue<String> SENTENCES = new ConcurrentLinkedQueue<>();

    private final MessageStatusRecogListener listener;

    private boolean sessionOpen;

    public MyRecognizer(Context context, MessageStatusRecogListener listener) {
        this.listener = listener;
    }

    /** Queues sentences; each later stop() hears the next one. */
    public static void say(String... sentences) {
        Collections.addAll(SENTENCES, sentences);
    }

    /** Drops all queued sentences. */
    public static void clearSentences() {
        SENTENCES.clear();
    }

    public synchronized void start(Map<String, Object> params) {
        sessionOpen = true;
        int volume = SENTENCES.isEmpty() ? 0 : SPEAKING_VOLUME;
        listener.onAsrVolume(volume, volume);
    }

    public synchronized void stop() {
        if (!sessionOpen) {
            return;
        }
        sessionOpen = false;
        listener.onAsrBegin();
        String sentence = SENTENCES.poll();
        if (TextUtils.isEmpty(sentence)) {
            listener.onAsrFinishError();
        } else {
            listener.onAsrFinalResult(sentence);
        }
    }

    /** Ends the session without reporting anything; what was heard in it is dropped. */
    public synchronized void cancel() {
        if (sessionOpen) {
            sessionOpen = false;
            SENTENCES.poll();
        }
    }

    /** Drops the session without reporting anything. */
    public synchronized void release() {
        sessionOpen = false;
    }

    /** The stand-in has no offline engine; there is nothing to load. */
    public void loadOfflineEngine(Map<String, Object> params) {
    }
}
