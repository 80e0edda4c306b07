package com.gardevex.baselibrary.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.gardevex.baselibrary.ScreenAdapterTools;
import com.gardevex.baselibrary.utils.ViewController;

import java.util.LinkedList;
import java.util.List;

/**
 * Pager adapter that reuses page views through a pool of ViewController holders instead of
 * inflating a view for every page.
 */
public abstract class BasicPagerAdapter extends PagerAdapter {

    private final List<ViewController> mRecyclerList = new LinkedList<>();
    private final List<ViewController> mUsedList = new LinkedList<>();

    @Override
    public void notifyDataSetChanged() {
        // The pool is dropped so that no holder bound to old data is reused after the data
        // changes; pages built after this call get fresh views. Holders still shown stay in use.
        mRecyclerList.clear();

        super.notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((ViewController) object).getLayoutView();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // With no pages every existing holder is discarded.
        if (getCount() == 0) {
            return POSITION_NONE;
        } else {
            ViewController holder = (ViewController) object;
            // A holder beyond the new count, or one the subclass reports as changed, is removed
            // and rebuilt; otherwise the pager keeps it as it is.
            if (holder.getPosition() >= getCount() || isViewHolderChanged(holder)) {
                return POSITION_NONE;
            }
        }
        return POSITION_UNCHANGED;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewController holder;
        if (!mRecyclerList.isEmpty()) {
            // A pooled holder is reused first, which skips inflation and scaling.
            holder = mRecyclerList.remove(0);
        } else {
            View view = onCreateView(container);
            ScreenAdapterTools.getInstance().loadView(view);
            holder = new ViewController(container.getContext(), view);
        }
        holder.setPosition(position);
        onBindView(holder, position);
        // Removed before adding, so a reused view is not added to the container twice.
        container.removeView(holder.getLayoutView());
        container.addView(holder.getLayoutView());
        mUsedList.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ViewController holder = (ViewController) object;
        container.removeView(holder.getLayoutView());
        mUsedList.remove(holder);
        // The destroyed holder goes back to the pool for the next instantiateItem call.
        mRecyclerList.add(holder);
    }

    /**
     * 检查 ViewHolder 是否已经改变。如果子类视图结构简单即复用时不需要填充数据可直接
     * 只判断holder类的类型。即 holder instanceOf 子类View的 ViewHolder，
     * 如果没有必要使 Position 和 holder 绑定，可直接返回false。
     * <p>
     * true 不对该 View 进行复用
     *
     * @return 返回 ViewHolder 是否已经改变
     */
    public abstract boolean isViewHolderChanged(ViewController viewController);

    /**
     * 生成 View
     *
     * @param parent 父类 ViewGroup
     * @return 生成 View
     */
    public abstract View onCreateView(ViewGroup parent);

    /**
     * 绑定 View
     *
     * @param holder   ViewHolder
     * @param position 索引下标
     */
    public abstract void onBindView(ViewController holder, int position);

    /**
     * 获取当前生效的 Holder
     *
     * @return Holder
     */
    public List<ViewController> getUsedHolders() {
        return mUsedList;
    }
}
