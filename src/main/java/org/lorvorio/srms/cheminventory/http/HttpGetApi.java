package org.lorvorio.srms.cheminventory.http;

import java.util.List;
import java.util.Map;

import org.lorvorio.srms.cheminventory.extapi.template.LabelTemplate;
import org.lorvorio.srms.cheminventory.http.bean.ConfigBean;
import org.lorvorio.srms.cheminventory.http.bean.FormFieldBean;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.http.bean.PurityBean;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemClassBean;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemDetailsBean;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemHttpBean;
import org.lorvorio.srms.cheminventory.ui.activity.chem_details.QrChemDetailsBean;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.DeptHttpBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_user.PersonBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_user.PersonHttpBean;
import org.lorvorio.srms.cheminventory.ui.fragment.outstorage_record.OutRecordBean;
import org.lorvorio.srms.cheminventory.ui.fragment.putstorage_record.PutRecordBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit declaration of the GET endpoints; HttpUtils.getHttp builds it with the stored token
 * added as a header to every call. Each method returns an unstarted Call whose body is the shared
 * HttpBean envelope, so callers usually enqueue it with HttpNormalCallback, which checks errcode
 * before any data is used. Map-based methods send every map entry as a query parameter, while the
 * others take single named parameters. Every path begins with a slash, so Retrofit resolves it
 * from the host root rather than below any path in the base URL.
 */
public interface HttpGetApi {

    /**
     * 配置界面form表单
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/form_field")
    Call<HttpBean<List<FormFieldBean>>> getFormField(@QueryMap Map<String, String> params);

    /**
     * 存储配置方法
     */
    @GET(UrlAddress.API_PREFIX + "/ci/config/get")
    Call<HttpBean<List<ConfigBean>>> configGet(@QueryMap Map<String, String> params);

    /**
     * 行政部门树形结构
     */
    @GET(UrlAddress.API_PREFIX + "/ci/dept/list/tree")
    Call<HttpBean<List<DeptHttpBean>>> deptTreeList(@QueryMap Map<String, String> params);

    /**
     * 行政部门下的PI用户
     */
    @GET(UrlAddress.API_PREFIX + "/ci/dept/get/pi")
    Call<HttpBean<List<PersonBean>>> deptPi(@QueryMap Map<String, String> params);

    /**
     * 刷新token
     */
    @GET("/auth/refresh_token")
    Call<HttpBean<LoginBean>> refreshToken(@QueryMap Map<String, String> params);

    /**
     * 入库记录
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/get/add/logs")
    Call<HttpBean<PutRecordBean>> addRecord(@QueryMap Map<String, String> params);

    /**
     * 获取打印标签模板
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/label/template")
    Call<HttpBean<LabelTemplate>> printTemplate(@QueryMap Map<String, String> params);

    /**
     * 获取出库记录
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/store/out/log")
    Call<HttpBean<OutRecordBean>> storeOutRecord(@QueryMap Map<String, String> params);

    /**
     * 撤销出库
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/store/out/cancel")
    Call<HttpBean<String>> storeOutCancel(@Query("id") String id);

    /**
     * 获取化学品种类
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/get/class")
    Call<HttpBean<List<ChemClassBean>>> getClassList();


    /**
     * 获取用户列表
     */
    @GET(UrlAddress.API_PREFIX + "/ci/user/getList")
    Call<HttpBean<List<PersonBean>>> getUserList();

    /**
     * 获取纯度列表
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/get/purity")
    Call<HttpBean<List<PurityBean>>> getPurityList();

    /**
     * 获取单位列表
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/get/unit")
    Call<HttpBean<List<String>>> getUnitList();

    /**
     * 搜索化学品
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/search")
    Call<HttpBean<ChemHttpBean>> searchChem(@Query("term") String term);

    /**
     * Searches users by the term query parameter and returns a PersonHttpBean wrapper rather than
     * a bare list, unlike getUserList and deptPi, which return List<PersonBean>. Retrofit
     * URL-encodes the term and leaves the parameter out when term is null.
     */
    @GET(UrlAddress.API_PREFIX + "/ci/user/search")
    Call<HttpBean<PersonHttpBean>> searchUser(@Query("term") String term);

    /**
     * 通过mapping code查询化学品信息
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/get/byCode")
    Call<HttpBean<ChemDetailsBean>> getChemByCode(@Query("code") String mapping_code);

    /**
     * 撤销入库
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/store/cancel")
    Call<HttpBean<String>> storeCancel(@Query("id") String id, @Query("code") String code);

    /**
     * 删除用户
     */
    @GET(UrlAddress.API_PREFIX + "/ci/user/delete")
    Call<HttpBean<String>> userDelete(@Query("id") String id);

    /**
     * 确认入库
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/store/confirm")
    Call<HttpBean<Boolean>> storeConfirm(@Query("codes") String codes);

    /**
     * 撤销确认入库验证
     */
    @GET(UrlAddress.API_PREFIX + "/ci/chem/store/cancel/auth")
    Call<HttpBean<QrChemDetailsBean>> storeCancelAuth(@Query("code") String code);
}
