/*
 * Generic Retrofit callback that turns each HttpBean reply into one outcome. Errcode 0 calls
 * onSuccess, the two expiry codes call onFail and send the user to login, and any other code, a
 * null body, a thrown exception or a transport failure is reported through onRequestErroor. UI
 * work is handed to Platform.execute after a check that an Activity context is still alive, and
 * after each response the stored token's age decides between a silent refresh and a forced login.
 * Subclasses override onSuccess, onFail and complete; configure the setters before enqueueing,
 * since setShowLoading shows the view at once.
 */
package org.lorvorio.srms.cheminventory.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonSyntaxException;
import com.gardevex.baselibrary.utils.ActivityManagement;
import com.gardevex.baselibrary.utils.AppDataUtil;
import com.gardevex.baselibrary.utils.Platform;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.lorvorio.srms.cheminventory.APP;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.http.bean.UserBean;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit的回调处理
 * 网络请求默认处理
 */
public class HttpNormalCallback<T extends HttpBean> implements Callback<T> {
    private Context mContext;
    private BasicsActivityInter mActivityInter;
    /**
     * Defaults are no loading view, closing the view when the reply arrives, and toasts for
     * errors.
     */
    private boolean isShowLoadingView = false;
    private boolean isLoadingFinishClose = true;
    private boolean isShowToast = true;
    /**
     * URL of the last call answered; it is set before any handling so that refreshTokenHttp and
     * onRequestErroor can report it.
     */
    private String mUrl;
    private Platform platform;

    /**
     * Activity callbacks are only wired when the context implements BasicsActivityInter; otherwise
     * loading, toasts and login redirects are skipped, while onSuccess, onFail and complete still
     * run.
     */
    public HttpNormalCallback(Context context) {
        this.mContext = context;
        if (context instanceof BasicsActivityInter) {
            this.mActivityInter = (BasicsActivityInter) context;
        }
        platform = Platform.get();
    }

    /**
     * Shows the loading view immediately, so call this before enqueueing; the view is closed later
     * only when this flag is true.
     */
    public HttpNormalCallback setShowLoading(boolean show) {
        this.isShowLoadingView = show;
        if (isShowLoadingView && mActivityInter != null) {
            mActivityInter.showLoadingView();
        }
        return this;
    }

    /**
     * Pass false to keep the loading view open after this response, for example while a follow-up
     * request runs; an empty or unparsable body or a failed call closes it all the same.
     */
    public HttpNormalCallback setLoadingFinishClose(boolean isClose) {
        this.isLoadingFinishClose = isClose;
        return this;
    }

    public HttpNormalCallback setShowToast(boolean isShowToast) {
        this.isShowToast = isShowToast;
        return this;
    }

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        this.mUrl = call.request().url().url().toString();
        platform.execute(new Runnable() {
            @Override
            public void run() {
                Activity mActivity = null;
                if (mContext instanceof Activity) {
                    mActivity = (Activity) mContext;
                    // A finishing or destroyed activity drops the reply entirely: the loading view
                    // is not closed and neither onSuccess nor the activity callbacks run, though
                    // complete still runs from the second task.
                    if ((mActivity != null) && ((mActivity.isDestroyed()) || (mActivity.isFinishing()) || (ActivityManagement.getInstance().activityIsDestroyed(mActivity)))) {
                        return;
                    }
                }

                if (isShowLoadingView && isLoadingFinishClose && mActivityInter != null) {
                    mActivityInter.closeLoadingView();
                }

                try {
                    HttpBean result = response.body();
                    Log.e(Constant.TAG, mUrl);
                    Log.e(Constant.TAG, JSONObject.toJSONString(result));
                    // A missing body counts as a failure and lands in the generic catch below,
                    // which reports REQUEST_ERROR with the generic message.
                    if (result == null) {
                        throw new Exception(mContext.getString(R.string.string9003));
                    }
                    // An exception thrown from a subclass's onSuccess is caught below as well and
                    // reported as a request error, and onNetworkLoadingSuccess is then skipped.
                    if (result.getErrcode() == Constant.SUCCEED_CODE) {
                        onSuccess((T) result);
                        if (mActivityInter != null) {
                            mActivityInter.onNetworkLoadingSuccess(mUrl, result);
                        }
                    } else if (result.getErrcode() == Constant.OVERDUE_CODE || result.getErrcode() == Constant.TOKEN_EXPIRE_CODE) {
                        onFail(result.getErrcode(), mUrl, result.getErrmsg());
                        if (mActivityInter != null) {
                            mActivityInter.onNetworkLoadingFail(result.getErrcode(), mUrl);
                            mActivityInter.outAccToLoginActivity(mUrl);
                        }
                    } else {
                        // Other server codes skip onFail, so subclass handling sees only the two
                        // expiry codes; the activity learns of the rest through
                        // onNetworkLoadingFail.
                        onRequestErroor(result.getErrcode(), result.getErrmsg());
                    }
                } catch (JsonSyntaxException e) {
                    onRequestErroor(Constant.REQUEST_ERROR, mContext.getString(R.string.string9003));
                    isLoadingFinishClose = true;
                    // The close above ran before the flag was reset, so the view closes here.
                    if (isShowLoadingView && mActivityInter != null) {
                        mActivityInter.closeLoadingView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onRequestErroor(Constant.REQUEST_ERROR, mContext.getString(R.string.string9003));
                    isLoadingFinishClose = true;
                    if (isShowLoadingView && mActivityInter != null) {
                        mActivityInter.closeLoadingView();
                    }
                }
            }
        });
        // Runs on the thread that delivered the response, right after the handling task is queued,
        // so the token check also follows error replies and replies dropped for a dead activity.
        refreshTokenHttp();
        // Runs for every response, including ones dropped for a destroyed activity, and on the main
        // thread after the reply has been handled, since callers touch views (swipe spinners).
        platform.execute(new Runnable() {
            @Override
            public void run() {
                complete();
            }
        });
    }

    /**
     * URLs containing any PATH_LOGIN entry are exempt. Elapsed time is now minus the stored
     * timestamp, which is scaled from seconds to ms. For example, with expire 7,200,000 an elapsed
     * 7,100,000 is past 7,020,000 and triggers a refresh, while 7,200,000 or more forces login. A
     * stored expire of 0 makes any non-negative elapsed time force login.
     */
    private void refreshTokenHttp() {
        UserBean user = AppDataUtil.getInstance().readData(new UserBean());
        for (String path : UrlAddress.PATH_LOGIN) {
            if (mUrl.contains(path)) {
                return;
            }
        }
        long currTime = System.currentTimeMillis() - user.timestamp * 1000L;
        if (currTime >= user.expire) {
            if (mActivityInter != null) {
                mActivityInter.outAccToLoginActivity(mUrl);
            }
        } else if (currTime > user.expire - 180 * 1000L) {
            // Less than 180 s of the token's life left (expire is in ms): refresh it.
            APP.getInstance().getRefreshTokenUrl().enqueue(new HttpRefreshTokenCallback<HttpBean<LoginBean>>() {
                @Override
                protected void onSuccess(HttpBean<LoginBean> result) {
                    // Stores the new token, timestamp and expiry, so the interceptors of later
                    // requests send the new token.
                    HttpUtils.setUserData(result.getData());
                }

                @Override
                protected void onFail(int code) {
                    // Other refresh failures, including network errors reported as REQUEST_ERROR,
                    // leave the session alone; the next response checks again.
                    if (code == Constant.OVERDUE_CODE || code == Constant.TOKEN_EXPIRE_CODE) {
                        if (mActivityInter != null) {
                            mActivityInter.outAccToLoginActivity(mUrl);
                        }
                    }
                }
            });
        }
    }

    /**
     * 请求失败
     *
     * @param call 回调
     * @param t    错误
     */
    @Override
    public void onFailure(final Call<T> call, final Throwable t) {
        this.mUrl = call.request().url().url().toString();
        // Unlike onResponse, this path has no destroyed-activity check and no token check, and
        // complete runs inside the same task.
        platform.execute(new Runnable() {
            @Override
            public void run() {
                // A failure, also of a body that fails to parse, closes the view even where a
                // follow-up request was planned: none comes after it.
                if (isShowLoadingView && mActivityInter != null) {
                    mActivityInter.closeLoadingView();
                }
                String errMsg;
                if (t.getMessage() != null) {
                    errMsg = t.getMessage();
                } else {
                    errMsg = "";
                }
                // SocketTimeoutException is itself an IOException, so it must be tested first to
                // get its own message; other throwables keep their own message or an empty string.
                if (t instanceof SocketTimeoutException) {
                    errMsg = mContext.getString(R.string.string9000);
                } else if (t instanceof IOException) {
                    errMsg = mContext.getString(R.string.string9001);
                }
                t.printStackTrace();
                onRequestErroor(Constant.REQUEST_ERROR, errMsg);
                complete();
            }
        });
    }

    /**
     * 请求成功
     *
     * @param result
     */
    protected void onSuccess(T result) {

    }

    /**
     * 请求失败
     *
     * @param code
     * @param url
     */
    protected void onFail(int code, String url, String err) {
        //url根据不同的接口实现不同的行为逻辑
    }

    /**
     * 请求失败,兼容基类标准
     *
     * @param errcode
     * @param errMsg
     */
    private void onRequestErroor(int errcode, String errMsg) {
        // The activity gets onNetworkLoadingFail even with toasts off. REQUEST_ALAERT messages go
        // to a dialog; any other message longer than 20 characters is replaced by the generic
        // string, so a 21-character server message shows as the generic text.
        Log.e("error", errMsg);
        if (mActivityInter != null) {
            if (isShowToast) {
                if (errcode == Constant.REQUEST_ALAERT) {
                    mActivityInter.showMessage(errMsg);
                } else {
                    if (errMsg.length() > 20) {
                        mActivityInter.onShowToast(mContext.getString(R.string.string9003));
                    } else {
                        mActivityInter.onShowToast(errMsg);
                    }
                }
            }
            mActivityInter.onNetworkLoadingFail(errcode, mUrl);
        }
    }

    /**
     * 处理请求结束之后的操作
     */
    protected void complete() {

    }
}
