/*
 * Resets a forgotten password in two steps: the user first requests an SMS code for a phone
 * number, then submits that code with a new password typed twice. A successful code request starts
 * a 60-second countdown on the send button. updateTime() drives it, and a main-looper Handler
 * calls it back once a second. While the count is above zero, further send taps are ignored. A
 * successful reset shows a dialog, and its click closes this screen.
 */
package org.lorvorio.srms.cheminventory.ui.activity.forget_password;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.HttpNormalCallback;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;
import org.lorvorio.srms.cheminventory.ui.dialog.ContentDialog;
import org.lorvorio.srms.cheminventory.ui.dialog.DialogManager;

public class ForgetPasswordActivity extends BaseActivity {

    private final long COUNT_DOWN = 60;
    /**
     * Seconds left before another code may be requested. 0 means the send button is active.
     * onClick(), the SMS success callback and updateTime() all read or change it.
     */
    private long countDown = 0L;
    private Handler handler;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        hideStatusBar();
        hideToolbarView();
        v.addOnClickListener(this, R.id.image_back, R.id.text_send_vcode, R.id.text_save);
        handler = new Handler(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.text_send_vcode:
                // Taps during the countdown do nothing, so no second SMS can be requested until
                // updateTime() brings countDown back to 0.
                if (countDown > 0) {
                    return;
                }
                sendCodeHttp();
                break;
            case R.id.text_save:
                modifyPasswordHttp();
                break;
        }
    }

    private void sendCodeHttp() {
        String phone = v.getText(R.id.edit_phone);
        // Rejects an empty number and any number shorter than 11 characters. Longer input passes
        // unchanged.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            toast(R.string.toast0025);
            return;
        }
        HttpUtils.postHttp().sendSms(phone, "1").enqueue(new HttpNormalCallback<HttpBean<String>>(this) {
            @Override
            protected void onSuccess(HttpBean<String> data) {
                // Example: 60 + 1 = 61. The first updateTime() call lowers it to 60, so the button
                // first reads "60".
                countDown = COUNT_DOWN + 1;
                updateTime();
                toast(R.string.toast0030);
            }
        }.setShowLoading(true));
    }

    private void modifyPasswordHttp() {
        final String phone = v.getText(R.id.edit_phone);
        String code = v.getText(R.id.edit_vcode);
        final String password = v.getText(R.id.edit_password);
        String password2 = v.getText(R.id.edit_password2);
        // The checks run in order: phone, code, password, confirmation. Only the first failure is
        // toasted. An empty confirmation with a filled password fails the equality check.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            toast(R.string.toast0025);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toast(R.string.toast0026);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast(R.string.toast0027);
            return;
        }
        if (!password.equals(password2)) {
            toast(R.string.toast0028);
            return;
        }
        JSONObject jo = new JSONObject();
        jo.put("userId", phone);
        jo.put("code", code);
        jo.put("password", password);
        jo.put("confirmPassword", password2);
        HttpUtils.postHttp(jo).modifyPassword().enqueue(new HttpNormalCallback<HttpBean<String>>(this) {
            @Override
            protected void onSuccess(HttpBean<String> data) {
                DialogManager.getInstance().showContent(ForgetPasswordActivity.this, new ContentDialog.Options().setContent(getString(R.string.toast0029)).setDialogClickListener(new ContentDialog.OnDialogClickListener() {
                    @Override
                    public boolean onDialogItemClickListener(int which) {
                        finish();
                        return true;
                    }
                }));
            }
        }.setShowLoading(true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_forget_password;
    }

    /**
     * 更新时间
     */
    private synchronized void updateTime() {
        // Trace from 61: each call lowers the count by one and shows it (60, 59 … 1). The call
        // that takes 1 to 0 shows text0009 but still queues one more message. That last call finds
        // 0, queues nothing and ends the loop.
        if (countDown > 0) {
            countDown--;
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        v.setText(R.id.text_send_vcode, countDown > 0 ? "" + countDown : getString(R.string.text0009));
    }

    /**
     * Posts each tick to the main looper and reaches the activity through a WeakReference. A tick
     * is dropped once the reference is cleared or the activity is finishing, so the countdown
     * stops when the screen closes.
     */
    class Handler extends android.os.Handler {
        private WeakReference<ForgetPasswordActivity> activityRef;

        public Handler(ForgetPasswordActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForgetPasswordActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.updateTime();
            }
        }
    }

}
