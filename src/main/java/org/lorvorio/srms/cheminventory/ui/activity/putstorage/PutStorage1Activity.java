/*
 * Runs the first step of putting a chemical into storage, which is choosing a location. onInit
 * clears both labels and loads a help phone number. Tapping the location opens
 * SelectLocationActivity, and its result sets deptBean, shows the title and loads the department's
 * responsible persons into deptBean.pi. The printer button moves on to PutStorage2Activity only
 * once deptBean is set, and passes it under the key "data".
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.HttpNormalCallback;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.ConfigBean;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.DeptBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.SelectLocationActivity;
import org.lorvorio.srms.cheminventory.ui.activity.select_user.PersonBean;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;
import org.lorvorio.srms.cheminventory.ui.view.PutStorageProcedureView;

/**
 * 化学品入库:步骤1选择位置
 */
public class PutStorage1Activity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognise the location pick.
     */
    public static final int REQUEST_SELECT_LOCATION = 6666;

    private PutStorageProcedureView procedureView;

    /**
     * Null until a location comes back, and set back to null when a result carries no "data"
     * extra.
     */
    private DeptBean deptBean;

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_put_storage1;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        showBackBtn();
        setBasicTitle(R.string.app_name);

        procedureView = v.getView(R.id.procedure_view);
        v.addOnClickListener(this, R.id.text_select_location, R.id.btn_open_printer);
        // Both labels start empty and fill only after a location is picked.
        v.setText(R.id.text_select_location, "");
        v.setText(R.id.text_select_name, "");

        http();
    }

    private final String key = "HELP_TEL";

    /**
     * Asks the config endpoint for keys=HELP_TEL and shows the first entry whose key matches and
     * whose value is non-empty, prefixed with text0041. With a null list or no match the label is
     * left as it was.
     */
    private void http() {
        Map<String, String> map = new HashMap<>();
        map.put("keys", key);
        HttpUtils.getHttp().configGet(map).enqueue(new HttpNormalCallback<HttpBean<List<ConfigBean>>>(this) {
            @Override
            protected void onSuccess(HttpBean<List<ConfigBean>> response) {
                List<ConfigBean> list = response.getData();
                if (list != null) {
                    //取第一个有值的帮助电话
                    for (ConfigBean object : list) {
                        if (key.equals(object.key) && !TextUtils.isEmpty(object.value)) {
                            v.setText(R.id.text_help_tel, getString(R.string.text0041) + object.value);
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.text_select_location) {
            skipActivity(SelectLocationActivity.class, REQUEST_SELECT_LOCATION);
        } else if (v.getId() == R.id.btn_open_printer) {
            // Without a picked location the step stops here with a toast.
            if (deptBean == null) {
                toast(R.string.text0034);
                return;
            }
            mBundle = new Bundle();
            // PutStorage2Activity reads this back from its intent under the same key "data".
            mBundle.putParcelable("data", deptBean);
            skipActivity(PutStorage2Activity.class);
        }
    }

    //查询部门对应的负责人
    private void searchDeptPersonHttp(String id) {
        // The old names are cleared first, so another department's persons are not shown while
        // this query runs or after it fails.
        v.setText(R.id.text_select_name, "");
        // The reply belongs to this pick; a later pick replaces deptBean and makes it stale.
        final DeptBean picked = deptBean;
        Map<String, String> map = new HashMap<>();
        map.put("deptId", id);
        // On success the persons' niceName values are joined with commas, so two persons A and B
        // give "A,B". A null or empty list gives "".
        HttpUtils.getHttp().deptPi(map).enqueue(new HttpNormalCallback<HttpBean<List<PersonBean>>>(this) {
            @Override
            protected void onSuccess(HttpBean<List<PersonBean>> response) {
                if (picked != deptBean) {
                    return;
                }
                List<PersonBean> list = response.getData();
                StringBuilder builder = new StringBuilder();
                if (list != null && list.size() > 0) {
                    for (PersonBean bean : list) {
                        if (builder.length() > 0) builder.append(",");
                        builder.append(bean.niceName);
                    }
                }
                // The joined string is stored on the current deptBean as pi and also shown.
                v.setText(R.id.text_select_name, deptBean.pi = builder.toString());
            }
        }.setShowLoading(true));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves deptBean and both labels as they were.
        if (requestCode == REQUEST_SELECT_LOCATION && resultCode == RESULT_OK) {
            this.deptBean = data.getParcelableExtra("data");
            if (deptBean != null) {
                //显示数据
                v.setText(R.id.text_select_location, deptBean.title);
                // The numeric key becomes text by concatenation, so key 12 becomes "12".
                searchDeptPersonHttp(deptBean.key + "");//查询部门对应的负责人
            } else {
                v.setText(R.id.text_select_location, "");
                v.setText(R.id.text_select_name, "");
            }
        }
    }
}
