/*
 * Application subclass that, at startup, installs the default load-more footer view for list
 * adapters and sets up the ZXing QR scanner display. It also supplies its base class with the API
 * host and a token refresh request.
 */
package org.lorvorio.srms.cheminventory;

import android.util.Log;

import com.chad.library.adapter.base.module.LoadMoreModuleConfig;
import com.gardevex.baselibrary.PoorApplication;
import com.gardevex.baselibrary.adapter.CustomLoadMoreView;
import com.gardevex.baselibrary.utils.AppDataUtil;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.HashMap;
import java.util.Map;

import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.UrlAddress;
import org.lorvorio.srms.cheminventory.http.bean.UserBean;

import retrofit2.Call;

public class APP extends PoorApplication {
    private final String TAG = getClass().getSimpleName();
    @Override
    public void onCreate() {
        super.onCreate();
        // 设置上拉加载的view
        LoadMoreModuleConfig.setDefLoadMoreView(new CustomLoadMoreView());
        // 初始化扫描二维码
        ZXingLibrary.initDisplayOpinion(this);
    }

    @Override
    public Call getRefreshTokenUrl() {
        // The refresh request carries the stored user's current token under access_token. The Call
        // is only built here, not executed, so the caller decides when to run it.
        UserBean userBean = AppDataUtil.getInstance().readData(new UserBean());
        Map<String, String> map = new HashMap<>();
        map.put("access_token", userBean.token);
        Log.i(TAG, "getRefreshTokenUrl");
        return HttpUtils.getHttp().refreshToken(map);
    }

    @Override
    public String getHost() {
        return UrlAddress.getHost();
    }
}
