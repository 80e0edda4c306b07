/*
 * Implements a hold-to-talk button: pressing it starts speech recognition and shows a centred
 * overlay on the activity's decor view, whose bar view follows the recognizer's volume callbacks.
 * Dragging the finger far up or down switches the overlay to its cancel state. Lifting or
 * cancelling the gesture either stops or cancels recognition, then removes the overlay. initAudio
 * creates the recognizer that start, stop, cancel and release use, so it has to run before the
 * first touch or detach. Permissions are checked again on every touch, and missing ones are
 * requested from the hosting activity.
 */
package org.lorvorio.srms.audioview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.aip.asrwakeup3.core.mini.AutoCheck;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.baidu.aip.asrwakeup3.core.util.MyLogger;
import com.gardevex.baselibrary.PoorApplication;
import com.gardevex.baselibrary.ScreenAdapterTools;
import com.gardevex.baselibrary.utils.CommonUtils;
import com.gardevex.baselibrary.utils.permission.ScorpioPermissions;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Map;

import org.lorvorio.srms.audioview.params.CommonRecogParams;
import org.lorvorio.srms.audioview.params.OfflineRecogParams;
import org.lorvorio.srms.audioview.params.OnlineRecogParams;

public class AudioRecorderView extends AppCompatImageView {
    private static final String TAG = AudioRecorderView.class.getSimpleName();
    //取消录制
    public static final int RESULT_CANCEL = 1;
    //超时，录制结束
    public static final int RESULT_OUT_TIME = -1;
    public static final int RESULT_OK = 0;
    public static final int RESULT_OUT_ERROR = -2;
    public static final int RESULT_TOO_SHORT_ERROR = -3;

    private long recorderMinTime = 1000;
    private long recorderMaxTime = 60000;

    /**
     * Limits ints annotated with AudioRecorderResult to these five constants under lint checks;
     * source retention keeps the annotation out of compiled code.
     */
    @IntDef(value = {RESULT_CANCEL, RESULT_OUT_TIME, RESULT_OK, RESULT_OUT_ERROR, RESULT_TOO_SHORT_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioRecorderResult {
    }

    public interface OnAudioRecorderEventListener {
        //开始录制
        void onRecorderAudioStart();

        //结束录制
        void onRecorderAudioEnd(@AudioRecorderResult int result, long audioTime, File recordOutFile);
    }

    private OnAudioRecorderEventListener onAudioRecorderEventListener;

    /**
     * These are checked on every touch, and initPermission requests whichever of them are not yet
     * granted.
     */
    String[] permissions = new String[]{
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE
    };

    public AudioRecorderView(Context context) {
        this(context, null);
    }

    public AudioRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private AudioProgressView mAudioProgressView;
    private View mAudioProgressLayout;
    private View audio_cancel_layout;
    private View audio_send_layout;
    private ViewGroup mDecorView;

    public AudioRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be an Activity. The overlay is inflated against its decor view so it
        // gets FrameLayout parameters, but it is not attached until a press.
        mDecorView = (ViewGroup)((Activity) getContext()).getWindow().getDecorView();
        mAudioProgressLayout = LayoutInflater.from(context).inflate(R.layout.layout_audio_recorder_bg, mDecorView, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAudioProgressLayout.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        mAudioProgressLayout.setLayoutParams(layoutParams);
        mAudioProgressView = mAudioProgressLayout.findViewById(R.id.audio_progress);
        audio_cancel_layout = mAudioProgressLayout.findViewById(R.id.audio_cancel_layout);
        audio_send_layout = mAudioProgressLayout.findViewById(R.id.audio_send_layout);
        ScreenAdapterTools.getInstance().loadView(mAudioProgressLayout);
    }

    /**
     * Collects error messages from the credential check run in start.
     */
    private StringBuilder txtLog = new StringBuilder();
    protected Handler handler;
    // 是否需要加载离线命令词引擎
    protected boolean enableOffline;
    /**
     * 识别控制器，使用MyRecognizer控制识别的流程
     */
    protected MyRecognizer myRecognizer;

    private final CommonRecogParams apiParams = new OnlineRecogParams();

    public void initAudio(Handler handler) {
        MyLogger.setHandler(handler);
        initPermission();
        /**
         * 识别事件
         */
        MessageStatusRecogListener listener = new MessageStatusRecogListener(handler){
            @Override
            public void onAsrVolume(int volumePercent, int volume) {
                super.onAsrVolume(volumePercent, volume);
                // Forwards the recognizer's volume percentage to the bar view, which clamps it to
                // 100 and throttles its redraws.
                mAudioProgressView.setPlayAudiovolume(volumePercent);
            }
        };

        myRecognizer = new MyRecognizer(getContext(), listener);

        // enableOffline stays false unless a subclass sets it before this call; only then is the
        // offline command engine loaded.
        if (enableOffline) {
            Map<String, Object> params = OfflineRecogParams.fetchOfflineParams();
            // params 到时 发给离线SDK
            myRecognizer.loadOfflineEngine(params);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        myRecognizer.release();
        super.onDetachedFromWindow();
    }


    /**
     * 开始识别，按下时调用。
     */
    protected void start() {
        Map<String, Object> params = fetchParams();
        Log.i(TAG, "设置的start输入参数：" + params);

        /**
         * 检测参数中的appid， API_KEY， SECRET_KEY 是否正确。
         */
        new AutoCheck(PoorApplication.getInstance(), new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainErrorMessage();
                        txtLog.append(message + "\n");
                    }
                }
            }
        }, enableOffline).checkAsr(params);

        myRecognizer.start(params);
    }


    /**
     * 停止录音。
     */
    protected void stop() {
        myRecognizer.stop();
    }


    /**
     * @return 获取当前的识别参数
     */
    protected Map<String, Object> fetchParams() {
        // Parameters are read from the default shared preferences through apiParams, an
        // OnlineRecogParams.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        return apiParams.fetch(sp);
    }


    private float mEventY = 0f;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without every permission the gesture is refused. Returning false for the down event
        // means the rest of this gesture is not delivered to this view.
        if(!ScorpioPermissions.isHasPermission(getContext(), permissions)){
            initPermission();
            return false;
        }
        // Stops parents such as scrolling containers from taking over the gesture while the user
        // holds the button.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press that comes too soon after the previous one is dropped without starting
            // recognition or showing the overlay.
            if (CommonUtils.isFastClick()) {
                return false;
            }
            isUpCancel = false;
            start();
            mDecorView.addView(mAudioProgressLayout);
            showRecord(true);
            mEventY = event.getY(0);
            if (onAudioRecorderEventListener != null) {
                onAudioRecorderEventListener.onRecorderAudioStart();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The offset is measured from the down position in either direction. With a converted
            // threshold of 300, moving from y 500 to y 150 gives 350 and enters cancel mode;
            // moving back within 300 returns to send mode.
            float _offset = event.getY(0) - mEventY;
            if (Math.abs(_offset) > ScreenAdapterTools.getInstance().loadCustomAttrValue(300)) {
                isUpCancel = true;
            }else{
                isUpCancel = false;
            }
            showRecord(!isUpCancel);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Released in cancel mode, the recognition is cancelled; the listener's end callback is
            // not called.
            stopRecord(isUpCancel ? RESULT_CANCEL : RESULT_OK);
        }
        return true;
    }

    private void showRecord(boolean isSend) {
        // Visibility changes only when the requested state differs from the shown one, so repeated
        // move events do not reset the views.
        if ((audio_send_layout.getVisibility() == View.VISIBLE) != isSend) {
            audio_send_layout.setVisibility(isSend ? View.VISIBLE : View.GONE);
            audio_cancel_layout.setVisibility(isSend ? View.GONE : View.VISIBLE);
        }
    }

    boolean isUpCancel = false;

    /**
     * Cancel and stop are the two ways the recognizer is ended here; either way the overlay added
     * on the down event is removed.
     */
    private synchronized void stopRecord(@AudioRecorderResult final int result) {
        if (result == RESULT_CANCEL) {
            myRecognizer.cancel();
        } else {
            stop();
        }
        mDecorView.removeView(mAudioProgressLayout);
    }

    public void setOnAudioRecorderEventListener(OnAudioRecorderEventListener onAudioRecorderEventListener) {
        this.onAudioRecorderEventListener = onAudioRecorderEventListener;
    }


    private void initPermission() {
        ArrayList<String> toApplyList = new ArrayList<>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getContext(), perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.
            }
        }
        // Only missing permissions are requested, with request code 123, and nothing is requested
        // when all are already granted.
        String[] tmpList = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) getContext(), toApplyList.toArray(tmpList), 123);
        }
    }

}
