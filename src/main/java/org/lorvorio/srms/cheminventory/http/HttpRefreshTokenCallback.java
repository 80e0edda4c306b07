/*
 * Callback for the token-refresh call, with no UI work: it sorts the reply into onSuccess for
 * errcode 0 or onFail with the server code, and runs that through Platform.execute. A null body or
 * any exception, including one thrown from a subclass's onSuccess, becomes onFail(REQUEST_ERROR).
 * HttpNormalCallback subclasses it to store the new token or force login.
 */
package org.lorvorio.srms.cheminventory.http;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonSyntaxException;
import com.gardevex.baselibrary.utils.Platform;

import org.lorvorio.srms.cheminventory.APP;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpRefreshTokenCallback<T extends HttpBean<LoginBean>> implements Callback<T> {

    private Platform platform;
    private String mUrl;

    public HttpRefreshTokenCallback() {
        platform = Platform.get();
    }

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        mUrl = call.request().url().url().toString();
        platform.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpBean result = response.body();
                    Log.e(Constant.TAG, mUrl);
                    Log.e(Constant.TAG, JSONObject.toJSONString(result));
                    if (result == null) {
                        throw new JsonSyntaxException(APP.getInstance().getString(R.string.string9002));
                    }
                    if (result.getErrcode() == Constant.SUCCEED_CODE) {
                        onSuccess((T) result);
                    } else {
                        onFail(result.getErrcode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFail(Constant.REQUEST_ERROR);
                }
            }
        });
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Transport failures call onFail directly on the delivering thread, without going through
        // Platform.execute.
        onFail(Constant.REQUEST_ERROR);
    }

    protected void onSuccess(T result) {

    }

    protected void onFail(int code) {

    }
}
