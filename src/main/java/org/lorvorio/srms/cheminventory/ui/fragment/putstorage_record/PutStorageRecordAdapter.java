/*
 * Binds storage-in record rows to a RecyclerView layout with load-more support. Each row shows its
 * chemical details, a day header that appears only on the first row of each day, and a checkbox
 * whose visibility follows one adapter-wide flag. A checkbox toggle writes into the row object and
 * then notifies one listener, so the owner reads the selection from the list it passed in.
 */
package org.lorvorio.srms.cheminventory.ui.fragment.putstorage_record;

import android.widget.CompoundButton;

import com.chad.library.adapter.base.module.LoadMoreModule;
import com.gardevex.baselibrary.adapter.BasicQuickAdapter;
import com.gardevex.baselibrary.adapter.BasicViewHolder;
import com.gardevex.baselibrary.utils.MathUtil;
import com.gardevex.baselibrary.utils.TimeUtil;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.constant.CategoryConstant;

public class PutStorageRecordAdapter extends BasicQuickAdapter<PutRecordBean.Rows, BasicViewHolder> implements LoadMoreModule {
    private OnCheckedChangeListener onCheckedChangeListener;
    private boolean showCheckBox;

    public PutStorageRecordAdapter(List<PutRecordBean.Rows> data) {
        super(R.layout.item_chem_general, data);
        // Taps on item_content_layout are reported as child clicks, which the owner uses to open
        // details.
        addChildClickViewIds(R.id.item_content_layout);
    }

    /**
     * 设置显示
     */
    public void showCheckBox(boolean show) {
        this.showCheckBox = show;
        // Rebinds every row so each layout_checkbox picks up the new flag.
        notifyDataSetChanged();
    }

    public boolean isShowCheckBox() {
        return this.showCheckBox;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    protected void convert(BasicViewHolder helper, PutRecordBean.Rows item) {
        List<PutRecordBean.Rows> data = getData();
        int index = data.indexOf(item);
        // The previous row, or null for the first row, decides whether this row repeats the day
        // header.
        PutRecordBean.Rows lash = (index != 0) ? data.get(index - 1) : null;

        String time = TimeUtil.formatMsecConvertTime("yyyy-MM-dd", item.createTime * 1000);
        String lastTime = (lash != null ? TimeUtil.formatMsecConvertTime("yyyy-MM-dd", lash.createTime * 1000) : "");

        // The count reads quantity minus cancelQuantity, so 5 with 2 cancelled shows ×3.
        // layout_top is hidden when the previous row falls on the same day, so two rows from one
        // day show one header.
        helper.setText(R.id.text_name, item.name)//名称
                .setText(R.id.text_cas, item.cas)//cas
                .setText(R.id.text_class, item.chemClassName)//化学品类别
                .setBackgroundResource(R.id.text_class, CategoryConstant.getCategoryClassBack(item.chemClassId))//类别-背景颜色
                .setText(R.id.text_purity, item.purity)//纯度
                .setText(R.id.text_spec, MathUtil.fromDecima(item.spec, 3) + item.specUnit)//规格
                .setText(R.id.text_total, String.format("×%s", item.quantity-item.cancelQuantity + ""))//当前剩余数量
                .setText(R.id.label_location ,R.string.text0086)//下达部门
                .setText(R.id.text_location ,item.deptName)//下达部门
                .setText(R.id.label_time ,R.string.text0087)//下达时间
                .setText(R.id.text_time ,time)//下达时间
                .setText(R.id.stick_text_date, time)
                .setText(R.id.stick_text_num, item.total + "")

                .setGone(R.id.layout_checkbox, !showCheckBox)
                .setGone(R.id.layout_top, index != 0 && lash != null && lastTime.equals(time));

        // The listener is replaced before setChecked, so a change fired while restoring this row's
        // state writes to this item and not to the row the recycled view held before.
        helper.setOnCheckedChangeListener(R.id.checkbox, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.checked = isChecked;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.OnCheckedChangeListener();
                }
            }
        }).setChecked(R.id.checkbox, item.checked);
    }


    /**
     * Called after each checkbox toggle, once the row's flag is set; it passes no arguments, so
     * receivers recount from the data.
     */
    public interface OnCheckedChangeListener {
        void OnCheckedChangeListener();
    }


}
