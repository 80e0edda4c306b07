package org.lorvorio.srms.cheminventory.http;

import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginBean;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

// post 方式接口
public interface HttpPostApi {

    /**
     * 登录
     */
    @POST("/auth/token")
    Call<HttpBean<LoginBean>> loginIn();

    /**
     * 修改密码
     */
    @POST("/app/user/modifyPassword")
    Call<HttpBean<String>> modifyPassword();

    /**
     * 用户注册
     */
    @POST("/ci/user/insert")
    Call<HttpBean<String>> userInsert();

    /**
     * 发送验证码
     *
     * @param mobile
     * @param type
     * @return
     */
    @POST("/code/sendSms")
    Call<HttpBean<String>> sendSms(@Query("mobile") String mobile, @Query("type") String type);

    /**
     * 获取建议单位名称
     */
    @POST("/ci/chem/get/recommendDeptName")
    Call<HttpBean<String>> recommendDeptName();

    /**
     * 入库
     */
    @POST("/ci/chem/store/add")
    Call<HttpBean<String>> storeAdd();

    /**
     * 出库
     */
    @POST("/ci/chem/store/out")
    Call<HttpBean<String>> storeOut();
}
