/*
 * Hosts PutStorageRecordFragment lists in one container and switches between them. The tab
 * listener hides the fragment last shown and shows the one at the selected tab's position, and the
 * menu button toggles check boxes in every fragment in fragments. onInit builds the fragments in a
 * single transaction. It always adds one for id 0, and when a nonzero deptId came in it adds a
 * second, hidden one for that deptId and hides the tab bar.
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage_record;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;
import org.lorvorio.srms.cheminventory.ui.fragment.putstorage_record.PutStorageRecordFragment;

/**
 * 入库记录
 */

public class PutStorageRecordActivity extends BaseActivity {

    private TabLayout tabLayout;
    private FragmentManager fm;
    private int deptId;
    /**
     * This flag is not put into saved state, so after recreation it starts false and the menu
     * label starts at text0018.
     */
    private boolean showCheckBox;
    /**
     * Fragments are kept in the order onInit adds them. The tab position is used directly as an
     * index here, so tab order must match this order.
     */
    private List<PutStorageRecordFragment> fragments = new ArrayList<PutStorageRecordFragment>();
    /**
     * Starts at 0 because the fragment added first is the one shown first.
     */
    private int lastFramentIndex = 0;
    TabLayout.BaseOnTabSelectedListener onTabSelectedListener = new TabLayout.BaseOnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            //拿到选中tab的位置
            int i = tab.getPosition();
            FragmentTransaction transaction = fm.beginTransaction();
            //隐藏上一个fragment
            transaction.hide(fragments.get(lastFramentIndex));
            //显示当前选中的fragment
            transaction.show(fragments.get(i));
            transaction.commit();
            //替换记录的位置
            lastFramentIndex = i;
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // 0 means no deptId and is also the default when the extra is absent. A saved value
        // replaces the intent value after recreation.
        deptId = getIntent().getIntExtra("deptId", 0);
        if (savedInstanceState != null) {
            deptId = savedInstanceState.getInt("deptId", 0);
        }

        showBackBtn();
        showMenuBtn();
        setBasicTitle(R.string.text0014);
        setBasicMenu(R.string.text0018);

        fm = getSupportFragmentManager();
        // The removals and both additions go into this one transaction, which is committed once at
        // the end.
        FragmentTransaction transaction = fm.beginTransaction();
        // After recreation the manager has brought back the lists it held; they give way to the
        // new ones below, which the tabs and the menu toggle drive.
        for (Fragment fragment : fm.getFragments()) {
            transaction.remove(fragment);
        }
        PutStorageRecordFragment instance = PutStorageRecordFragment.getInstance(0);
        fragments.add(instance);
        transaction.add(R.id.fram_layout, instance).show(instance);
        tabLayout = v.getView(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        if (deptId != 0) {
            v.setGone(R.id.tabLayout, true);
            instance = PutStorageRecordFragment.getInstance(deptId);
            fragments.add(instance);
            transaction.add(R.id.fram_layout, instance).hide(instance);
        }
        transaction.commit();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("deptId", deptId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.menu_btn:
                // The new flag is pushed to each fragment, so all lists switch their check boxes
                // together.
                showCheckBox = !showCheckBox;
                setBasicMenu(showCheckBox ? R.string.text0019 : R.string.text0018);

                for (PutStorageRecordFragment fragment : fragments) {
                    fragment.ShowCheckBox(showCheckBox);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_put_storage_record;
    }
}
