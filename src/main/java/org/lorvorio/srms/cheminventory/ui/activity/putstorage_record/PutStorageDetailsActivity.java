/*
 * Shows the fields of one PutRecordBean.Rows record, taken from the intent or from saved state, as
 * three key/value lists, each with its own PutStorageDetailsAdapter and RecyclerView. Two values,
 * under the FieldConstant.kuwei and FieldConstant.riqi keys, come from the JSON array in extInfo
 * instead of from record fields, and the codes field is styled by getQrCodeText.
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage_record;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevex.baselibrary.utils.MathUtil;
import com.gardevex.baselibrary.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.constant.FieldConstant;
import org.lorvorio.srms.cheminventory.http.bean.chem.KeyValieBean;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;
import org.lorvorio.srms.cheminventory.ui.fragment.putstorage_record.PutRecordBean;
import org.lorvorio.srms.cheminventory.ui.view.RoundBackgroundColorSpan;

public class PutStorageDetailsActivity extends BaseActivity {

    /**
     * Each list is filled once in onInit and backs exactly one adapter and RecyclerView.
     */
    private List<KeyValieBean> mData1 = new ArrayList<>();
    private List<KeyValieBean> mData2 = new ArrayList<>();
    private List<KeyValieBean> mData3 = new ArrayList<>();
    private PutStorageDetailsAdapter adapter1;
    private PutStorageDetailsAdapter adapter2;
    private PutStorageDetailsAdapter adapter3;
    private PutRecordBean.Rows data;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        showBackBtn();
        setBasicTitle(R.string.text0102);

        // Saved state wins over the intent, so a recreated activity uses the record that
        // onSaveInstanceState stored under the same "data" key.
        if (savedInstanceState != null) {
            data = savedInstanceState.getParcelable("data");
        } else {
            data = getIntent().getParcelableExtra("data");
        }
        // With no record the activity closes and returns before any field of data is read.
        if (data == null) {
            finish();
            return;
        }

        JSONArray jsonArray = JSONArray.parseArray(data.extInfo);
        String location = "";
        String purchaseDate = "";
        // Only the two keys compared below are kept from the f_key/val pairs. A repeated key keeps
        // its last value, and a missing one leaves location or purchaseDate as an empty string,
        // shown as a blank row.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String key = jsonObject.getString("f_key");
            String val = jsonObject.getString("val");

            if (FieldConstant.kuwei.getType().equals(key)) {
                location = val;
            } else if (FieldConstant.riqi.getType().equals(key)) {
                purchaseDate = val;
            }
        }

        mData1.add(new KeyValieBean(getString(R.string.text0042), data.name));
        mData1.add(new KeyValieBean(getString(R.string.text0091), data.cas));
        mData1.add(new KeyValieBean(getString(R.string.text0092), data.chemClassName));
        mData1.add(new KeyValieBean(getString(R.string.text0093), data.purity));
        mData1.add(new KeyValieBean(getString(R.string.text0094), MathUtil.fromDecima(data.spec, 2) + data.specUnit));
        mData1.add(new KeyValieBean(getString(R.string.text0095), data.weight + data.weightUnit));
        mData2.add(new KeyValieBean(getString(R.string.text0096), data.deptName));
        mData2.add(new KeyValieBean(getString(R.string.text0097), location));
        mData2.add(new KeyValieBean(getString(R.string.text0098), data.createUser));
        // createTime is multiplied by 1000 as a long, so the product cannot overflow int; for
        // example 1500 becomes 1500000 before formatting.
        mData2.add(new KeyValieBean(getString(R.string.text0099), TimeUtil.formatMsecConvertTime("yyyy-MM-dd HH:mm", data.createTime * 1000L)));
        mData2.add(new KeyValieBean(getString(R.string.text0100), data.quantity + ""));
        mData2.add(new KeyValieBean(getString(R.string.text0101), getQrCodeText(data.codes)));
        mData3.add(new KeyValieBean(getString(R.string.text0047), data.ownerUser));
        mData3.add(new KeyValieBean(getString(R.string.text0049), purchaseDate));
        v.setRecyclerViewAdapter(R.id.recyclerView1, adapter1 = new PutStorageDetailsAdapter(mData1)).setRecyclerViewLayoutManager(R.id.recyclerView1, new LinearLayoutManager(this));
        v.setRecyclerViewAdapter(R.id.recyclerView2, adapter2 = new PutStorageDetailsAdapter(mData2)).setRecyclerViewLayoutManager(R.id.recyclerView2, new LinearLayoutManager(this));
        v.setRecyclerViewAdapter(R.id.recyclerView3, adapter3 = new PutStorageDetailsAdapter(mData3)).setRecyclerViewLayoutManager(R.id.recyclerView3, new LinearLayoutManager(this));
        ((RecyclerView) v.getView(R.id.recyclerView1)).setNestedScrollingEnabled(false);
        ((RecyclerView) v.getView(R.id.recyclerView2)).setNestedScrollingEnabled(false);
        ((RecyclerView) v.getView(R.id.recyclerView3)).setNestedScrollingEnabled(false);
    }

    /**
     * Joins the comma-separated codes, each wrapped in its own RoundBackgroundColorSpan and
     * followed by four spaces. A line break goes before every code after each second one, so codes
     * show two per line. For "A,B,C" the text is "A    B    \r\nC    ", with spans over A, B and
     * C.
     */
    private CharSequence getQrCodeText(String codes) {
        String[] splitCodes = codes.split(",");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int index = 0;
        for (String code : splitCodes) {
            if (index != 0 && index % 2 == 0) {
                builder.append("\r\n");
            }
            RoundBackgroundColorSpan span = new RoundBackgroundColorSpan(Color.parseColor("#D7D7D7"), Color.parseColor("#5F5F5F"));
            builder.append(code);
            // The span covers just the code appended, ending at builder.length(), and is exclusive
            // at both ends, so the spaces appended next stay unstyled.
            builder.setSpan(span, builder.length() - code.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("    ");
            index++;
        }
        return builder;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", data);
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_put_storage_details;
    }
}
