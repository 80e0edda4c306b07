/*
 * Builds the Retrofit services and keeps session data: setUserData stores the token, timestamp and
 * expiry that the interceptors and HttpNormalCallback's expiry check read back. Each postHttp or
 * getHttp call creates a fresh OkHttpClient and Retrofit with 12-second timeouts, Gson conversion
 * and the host from PoorApplication. The interceptors read the stored token at send time, so a
 * token refreshed after a service was built is still the one sent.
 */
package org.lorvorio.srms.cheminventory.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.gardevex.baselibrary.PoorApplication;
import com.gardevex.baselibrary.utils.AppDataUtil;
import com.gardevex.baselibrary.utils.UserUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.lorvorio.srms.cheminventory.APP;
import org.lorvorio.srms.cheminventory.http.bean.UserBean;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginBean;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 获取基本的http请求类
 */
public class HttpUtils {

    public static void setUserData(LoginBean data) {
        UserBean user = new UserBean();
        user.token = data.token;
        // A null timestamp or expire is stored as 0; with expire 0 the next expiry check in
        // HttpNormalCallback forces login.
        user.timestamp = data.timestamp == null ? 0L : data.timestamp;
        user.expire = data.expire == null ? 0L : data.expire;
        AppDataUtil.getInstance().commitData(user);
    }

    public static void setUserName(String name) {
        UserUtils.getInstance(APP.getInstance()).saveValue("username", name);
    }

    public static String getUserName() {
        return UserUtils.getInstance(APP.getInstance()).getValue("username");
    }

    /**
     * rxjava post请求操作
     *
     * @return
     */
    public static HttpPostApi postHttp() {
        return postHttp("");
    }

    /**
     * json 格式请求
     *
     * @param jsonString
     * @return
     */
    public static HttpPostApi postHttp(JSONObject jsonString) {
        return postHttp(jsonString.toJSONString());
    }

    /**
     * The body is fixed when the service is built. The interceptor turns every request made
     * through the returned service into a POST carrying this same JSON, so build a new service for
     * each body. Null or empty input sends an empty body, as the no-argument overload does.
     */
    public static HttpPostApi postHttp(String jsonString) {
        final String requestEntity = TextUtils.isEmpty(jsonString) ? "" : jsonString;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(12L, TimeUnit.SECONDS)
                .readTimeout(12L, TimeUnit.SECONDS)
                .writeTimeout(12L, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        UserBean user = AppDataUtil.getInstance().readData(new UserBean());
                        // A missing token is sent as an empty auth-header instead of leaving the
                        // header out.
                        Request newRequest = chain.request().newBuilder()
                                .addHeader("auth-header", user.token == null ? "" : user.token)
                                .addHeader("Content-Type", "application/json;charset=UTF-8")
                                .post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), requestEntity))
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PoorApplication.getInstance().getHost())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        return retrofit.create(HttpPostApi.class);
    }

    /**
     * rxjava get请求操作
     *
     * @return
     */
    public static HttpGetApi getHttp() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(12L, TimeUnit.SECONDS)
                .readTimeout(12L, TimeUnit.SECONDS)
                .writeTimeout(12L, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        UserBean user = AppDataUtil.getInstance().readData(new UserBean());
                        // GET requests only gain the token header; their parameters come from the
                        // HttpGetApi annotations.
                        Request newRequest = chain.request().newBuilder()
                                .addHeader("auth-header", user.token == null ? "" : user.token)
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PoorApplication.getInstance().getHost())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        return retrofit.create(HttpGetApi.class);
    }
}
