/*
 * Activity base with the library title bar. onCreate inflates the title frame, places the subclass
 * layout in its content area, scales the whole tree once, sets it as content, builds the
 * ViewController, wires the back and menu buttons, and then calls onInit. The helpers below change
 * the bar, move to other screens and return results, carrying mBundle as extras.
 */
package com.gardevex.baselibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.gardevex.baselibrary.R;
import com.gardevex.baselibrary.ScreenAdapterTools;
import com.gardevex.baselibrary.utils.ToastUtil;
import com.gardevex.baselibrary.utils.ViewController;

/**
 * Activity with the library title bar (back button, title, menu button) above the content from
 * onCreateLayout().
 */
public abstract class BasicTitleActivity extends AppCompatActivity implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();
    protected ViewController v;
    /**
     * Extras for the next skipActivity or the result of finish(int).
     */
    protected Bundle mBundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null parent works here because the result becomes the window content directly.
        View root = getLayoutInflater().inflate(R.layout.scorpio_activity_title, null);
        ViewGroup content = root.findViewById(R.id.scorpio_content_layout);
        // attachToRoot is true, so the subclass layout becomes a child of the content area before
        // scaling.
        getLayoutInflater().inflate(onCreateLayout(), content, true);
        // Scaling runs once, over both the title bar and the subclass views.
        ScreenAdapterTools.getInstance().loadView(root);
        setContentView(root);
        // The ViewController is built over the window, so it can find views from both the title
        // bar and the content.
        v = new ViewController(this, getWindow());
        // Clicks on menu_btn also reach onClick, but this class acts only on back_btn, so
        // subclasses override onClick to handle the menu.
        v.addOnClickListener(this, R.id.back_btn, R.id.menu_btn);
        // Runs last, so the views and v are ready inside onInit.
        onInit(savedInstanceState);
    }

    protected abstract int onCreateLayout();

    protected abstract void onInit(Bundle savedInstanceState);

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            finish();
        }
    }

    /**
     * 全屏
     */
    protected void hideStatusBar() {
        // Hides the status bar by making the window full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void hideToolbarView() {
        findViewById(R.id.scorpio_title_bar).setVisibility(View.GONE);
    }

    protected void showBackBtn() {
        findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
    }

    protected void showMenuBtn() {
        findViewById(R.id.menu_btn).setVisibility(View.VISIBLE);
    }

    protected void setBasicTitle(@StringRes int resId) {
        ((TextView) findViewById(R.id.scorpio_title_text)).setText(resId);
    }

    /**
     * menu_btn must be a TextView, or this cast fails.
     */
    protected void setBasicMenu(@StringRes int resId) {
        ((TextView) findViewById(R.id.menu_btn)).setText(resId);
    }

    private Intent makeIntent(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        if (mBundle != null) {
            intent.putExtras(mBundle);
        }
        return intent;
    }

    /**
     * Adds mBundle as extras when it is set.
     */
    protected void skipActivity(Class<?> cls) {
        startActivity(makeIntent(cls));
    }

    protected void skipActivity(Class<?> cls, int requestCode) {
        startActivityForResult(makeIntent(cls), requestCode);
    }

    /**
     * The next activity is started before this one finishes.
     */
    protected void skipActivityFinish(Class<?> cls) {
        skipActivity(cls);
        finish();
    }

    /**
     * 带结果关闭: mBundle goes back as the result extras.
     */
    protected void finish(int resultCode) {
        // With no mBundle the result carries an empty intent, never null.
        Intent data = new Intent();
        if (mBundle != null) {
            data.putExtras(mBundle);
        }
        setResult(resultCode, data);
        finish();
    }

    public void toast(@StringRes int resId) {
        toast(getString(resId));
    }

    public void toast(String msg) {
        ToastUtil.show(msg);
    }
}
