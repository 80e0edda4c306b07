/*
 * Binds outbound records to list rows and shows a date header only on the first row of each day.
 * It can show a checkbox on every row. Each checkbox writes its state into the row's checked flag
 * and then notifies one external listener, which the owning fragment uses to count the selection.
 */
package org.lorvorio.srms.cheminventory.ui.fragment.outstorage_record;

import android.widget.CompoundButton;

import com.chad.library.adapter.base.module.LoadMoreModule;
import com.gardevex.baselibrary.adapter.BasicQuickAdapter;
import com.gardevex.baselibrary.adapter.BasicViewHolder;
import com.gardevex.baselibrary.utils.MathUtil;
import com.gardevex.baselibrary.utils.TimeUtil;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.constant.CategoryConstant;
import org.lorvorio.srms.cheminventory.ui.fragment.putstorage_record.PutStorageRecordAdapter;

/**
 * 出库记录
 */
public class OutStorageRecordAdapter extends BasicQuickAdapter<OutRecordBean.Rows, BasicViewHolder> implements LoadMoreModule {

    /**
     * Applied to every row on the next bind; toggled through showCheckBox.
     */
    private boolean showCheckBox;
    /**
     * Typed with the listener interface from PutStorageRecordAdapter, so the fragment implements
     * that one.
     */
    private PutStorageRecordAdapter.OnCheckedChangeListener onCheckedChangeListener;
    public OutStorageRecordAdapter(List<OutRecordBean.Rows> data) {
        super(R.layout.item_chem_general, data);
    }

    @Override
    protected void convert(BasicViewHolder helper, OutRecordBean.Rows item) {
        List<OutRecordBean.Rows> data = getData();
        // Finds the row's position by searching the whole list, so that the previous row can be
        // compared with it.
        int i = data.indexOf(item);
        OutRecordBean.Rows lastItem = i == 0 ? null : data.get(i - 1);

        // Both dates are formatted to the day, so two records from the same calendar day give
        // equal strings.
        String stringTime = TimeUtil.formatMsecConvertTime("yyyy-MM-dd", item.createTime * 1000);
        String lastStringTime = lastItem == null ? "" : TimeUtil.formatMsecConvertTime("yyyy-MM-dd", lastItem.createTime * 1000);

        helper.setText(R.id.text_name, item.name) // 化学品名称
                .setText(R.id.text_cas, item.cas) // CAS
                .setText(R.id.text_class, item.chemClassName)
                .setBackgroundResource(R.id.text_class, CategoryConstant.getCategoryClassBack(item.chemClassId))
                .setText(R.id.text_purity, item.purity) // 纯度
                .setText(R.id.text_spec, MathUtil.fromDecima(item.spec, 3) + item.specUnit)
                .setText(R.id.text_total, String.format("×%s", "" + (item.quantity - item.cancelQuantity))) // 规格数量
                .setText(R.id.label_location, getString(R.string.text0057) + ":")
                .setText(R.id.text_location, item.ownerUser)
                .setText(R.id.label_time, getString(R.string.text0056) + ":")
                .setText(R.id.text_time, item.receiveDeptName) // 领用部门
                .setText(R.id.stick_text_date, stringTime)
                .setGone(R.id.layout_checkbox, !showCheckBox)
                .setGone(R.id.layout_top, i == 0 ? false : lastItem == null ? false : lastStringTime.equals(stringTime));
        // The listener is attached before setChecked, so setChecked can fire it; it then writes
        // the row's own value back and still notifies the fragment.
        helper.setOnCheckedChangeListener(R.id.checkbox, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.checked=isChecked;
                        if (onCheckedChangeListener!=null){
                            onCheckedChangeListener.OnCheckedChangeListener();
                        }
                    }
                }).setChecked(R.id.checkbox, item.checked);
    }


    /**
     * Rebinds every row so the checkbox area appears or disappears at once.
     */
    public void showCheckBox(boolean show){
        showCheckBox = show;
        notifyDataSetChanged();
    }
    // 回调listener方法供外部调用
    public void setOnCheckedChangeListener(PutStorageRecordAdapter.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * A no-argument callback meaning that some row's checked flag changed.
     */
    public interface OnCheckedChangeListener {
        void OnCheckedChangeListener();
    }
}
