package com.gardevex.baselibrary.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevex.baselibrary.utils.glide.GlideUtil;

/**
 * 封装布局管理器.
 *
 */
public class ViewController {
    /**
     * Root layout that lookups search when no Window was given; getLayoutView returns it and is
     * null for a controller built from a Window.
     */
    private View mView;      //父容器布局.
    private Context mContext;
    private SparseArray<View> views;
    private Window mWindow;
    /**
     * Stays -1 until setPosition is called, so -1 means no position has been assigned.
     */
    private int position = -1;

    /**
     * Builds a controller that finds child views under the given root layout.
     */
    public ViewController(Context context, View mView) {
        this.mContext = context;
        this.mView = mView;
        views = new SparseArray<>();
    }

    /**
     * Builds a controller that finds views in the window; getView searches the window before the
     * root layout.
     */
    public ViewController(Context context, Window mWindow) {
        this.mContext = context;
        this.mWindow = mWindow;
        views = new SparseArray<>();
    }

    public Context getContext() {
        return mContext;
    }

    public View getLayoutView() {
        return mView;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 用Glide加载图片
     *
     * @param viewId
     * @param imageUrl
     * @return
     */
    public ViewController setGlideImageLoding(int viewId, String imageUrl) {
        // The view id must refer to an ImageView.
        ImageView imageView = getView(viewId);
        GlideUtil.load(mContext, imageUrl, imageView);
        return this;
    }

    /**
     * 设置点击监听
     *
     * @param onClickListener 点击监听
     * @param ids             各种id
     * @return 当前对象，便于链式调用.
     */
    public ViewController addOnClickListener(View.OnClickListener onClickListener, int... ids) {
        // An empty id list does nothing; an id that is not found throws NullPointerException.
        for (int id : ids) {
            getView(id).setOnClickListener(onClickListener);
        }
        return this;
    }

    public String getText(int viewId) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) getView(viewId)).getText().toString();
    }

    /**
     * 获取view，结果会被缓存.
     *
     * @param viewId 控件
     * @param <T>    控件类型
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Lookups are cached by id, so each id is searched for only once per controller.
        View view = views.get(viewId);
        if (view == null) {
            // The window is checked first, so the window wins when both a window and a root layout
            // have been set.
            if (null != mWindow) {
                view = mWindow.findViewById(viewId);
            } else if (null != mView) {
                view = mView.findViewById(viewId);
            } else {
                // With neither a window nor a root layout set, only a stack trace is printed and
                // the view stays null, so the caller's next call on it throws.
                try {
                    throw new Exception("未初始化 父容器.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null result is cached as well, but because the cache is read with a null check, a
            // missing id is searched for again on every call.
            views.put(viewId, view);
        }
        // The cast is unchecked, so a wrong target type only fails with ClassCastException where
        // the caller assigns the result.
        return (T) view;
    }

    public ViewController setClickable(int viewId, boolean clickable) {
        getView(viewId).setClickable(clickable);
        return this;
    }

    /**
     * 设置通用的txt内容.
     *
     * @param viewId TextView的id
     * @param text   文本内容.
     */
    public ViewController setText(int viewId, String text) {
        // An EditText is a TextView, so input fields are set through this method as well.
        final TextView tv = getView(viewId);
        tv.setText(text);

        //如果是EditView，永远把光标移到最后.
        if (tv instanceof EditText) {
            ((EditText) tv).setSelection(tv.length());
        }
        return this;
    }

    /**
     * 通过索引设置是否禁用.
     *
     * @param viewId
     * @return
     */
    public ViewController setEnabled(int viewId, boolean isEnable) {
        View view = getView(viewId);
        view.setEnabled(isEnable);
        return this;
    }

    public ViewController setTextDrawableLeft(int viewId, int res_id) {
        ((TextView) getView(viewId)).setCompoundDrawablesRelativeWithIntrinsicBounds(res_id, 0, 0, 0);
        return this;
    }

    /**
     * 设置通用的txt内容.
     *
     * @param viewId TextView的id
     * @param res_id 字符串资源.
     */
    public ViewController setText(int viewId, int res_id) {
        ((TextView) getView(viewId)).setText(res_id);
        return this;
    }

    /**
     * 设置通用的txt字体颜色
     *
     * @param viewId  TextView的id
     * @param color   字体颜色值.
     * @return 当前对象.
     */
    public ViewController setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    /**
     * 更改字体大小
     *
     * @param viewId 控件
     * @param size
     * @return
     */
    public ViewController setTextSize(int viewId, int size) {
        ((TextView) getView(viewId)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    /**
     * @param viewId  图片控件
     * @param color   颜色值
     * @return 当前对象.
     */
    public ViewController setImageTint(int viewId, int color) {
        ImageView imageView = getView(viewId);
        // The tint applies to every view state because it is built from a single color.
        imageView.setImageTintList(ColorStateList.valueOf(color));
        return this;
    }

    /**
     * 设置通用背景.
     *
     * @param viewId 控件的id.
     * @param color  颜色值.
     * @return 当前对象.
     */
    public ViewController setBackgroundColor(int viewId, int color) {
        View v = getView(viewId);
        v.setBackgroundColor(color);
        return this;
    }

    /**
     * 设置Rating 分数
     *
     * @return
     */
    public ViewController setRating(int viewId, float rating, int max) {
        RatingBar ratingBar = getView(viewId);
        // The max is set before the rating, so a rating above the old max is not clamped against
        // the old value.
        ratingBar.setMax(max);
        ratingBar.setRating(rating);
        return this;
    }

    public ViewController setRating(int viewId, float rating) {
        ((RatingBar) getView(viewId)).setRating(rating);
        return this;
    }

    public ViewController setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
        return this;
    }

    public ViewController setImageDrawable(int viewId, int imgid) {
        ((ImageView) getView(viewId)).setImageResource(imgid);
        return this;
    }

    /**
     * 设置图片.
     *
     * @param viewId 图片控件的id
     * @param b      Bitmap资源.
     * @return 当前对象.
     */
    public ViewController setImageBitmap(int viewId, Bitmap b) {
        ((ImageView) getView(viewId)).setImageBitmap(b);
        return this;
    }

    /**
     * 设置背景.
     *
     * @param viewId               控件的id
     * @param backgroundResourceId 背景图片的id
     * @return 当前对象.
     */
    public ViewController setBackgroundResource(int viewId, int backgroundResourceId) {
        getView(viewId).setBackgroundResource(backgroundResourceId);
        return this;
    }

    /**
     * 设置是否可见.
     *
     * @param viewId 资源id
     * @param visible 可见性.
     * @return 当前对象.
     */
    public ViewController setGone(int viewId, boolean visible) {
        // true shows the view; false removes it from layout entirely.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 设置是否可见.
     *
     * @param viewId     资源id
     * @param visible 可见性.
     * @return 当前对象.
     */
    public ViewController setVisible(int viewId, boolean visible) {
        // true shows the view; false hides it while it keeps its space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * 设置图片
     *
     * @param viewId     图片控件
     * @param imageResId 图片id
     * @return
     */
    public ViewController setImageResource(int viewId, int imageResId) {
        ((ImageView) getView(viewId)).setImageResource(imageResId);
        return this;
    }

    /**
     * 设置进度
     *
     * @param viewId   进度控件
     * @param progress 进度
     */
    public ViewController setProgress(int viewId, int progress) {
        ((ProgressBar) getView(viewId)).setProgress(progress);
        return this;
    }

    /**
     * 设置Tag
     *
     * @param viewId 控件id
     * @param obj    tag
     * @return 当前对象
     */
    public ViewController setTag(int viewId, Object obj) {
        View view = getView(viewId);
        view.setTag(obj);
        return this;
    }

    /**
     * 设置Tag
     *
     * @param viewId 控件id
     * @param key    tag key
     * @param obj    tag 对象
     * @return 当前对象
     */
    public ViewController setTag(int viewId, int key, Object obj) {
        View view = getView(viewId);
        view.setTag(key, obj);
        return this;
    }

    public ViewController setChecked(int viewId, boolean checked) {
        View view = getView(viewId);
        // Views of any other type are silently left unchanged.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        } else if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(checked);
        }
        return this;
    }

    public boolean isChecked(int viewId) {
        // Unlike setChecked, this handles only CompoundButton; a CheckedTextView id throws
        // ClassCastException.
        return ((CompoundButton) getView(viewId)).isChecked();
    }

    /**
     * 设置RecyclerViewAdapter
     *
     * @param viewId
     * @param adapter RecyclerView的adapter
     * @return
     */
    public ViewController setRecyclerViewAdapter(int viewId, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = getView(viewId);
        recyclerView.setAdapter(adapter);
        return this;
    }

    /**
     * 设置ListViewAdapter
     *
     * @param viewId
     * @param adapter ListView的adapter
     * @return
     */
    public ViewController setListViewAdapter(int viewId, BaseAdapter adapter) {
        ListView listView = getView(viewId);
        listView.setAdapter(adapter);
        return this;
    }

    /**
     * 设置RecyclerView布局管理器
     *
     * @param viewId
     * @param mLayoutManager 布局管理器
     * @return 返回RecyclerView
     */
    public RecyclerView setRecyclerViewLayoutManager(int viewId, RecyclerView.LayoutManager mLayoutManager) {
        RecyclerView recyclerView = getView(viewId);
        recyclerView.setLayoutManager(mLayoutManager);
        return recyclerView;
    }

    /**
     * 滚动控件内容
     *
     * @param viewId
     * @param x      滚动x
     * @param y      滚动y
     * @return
     */
    public ViewController scrollTo(int viewId, int x, int y) {
        View view = getView(viewId);
        view.scrollTo(x, y);
        return this;
    }

    /*----------------------------控件获取---------------------------------*/

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public EditText getEditText(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }
}
