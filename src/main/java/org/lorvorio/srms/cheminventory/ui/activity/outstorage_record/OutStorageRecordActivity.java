/*
 * Hosts one OutStorageRecordFragment in R.id.fram_layout and lets the menu button switch its
 * checkbox mode on and off. onInit removes any fragments the manager restored, adds a fresh
 * instance and records it in fragments. onClick then flips the shared showCheckBox flag, swaps the
 * menu label and passes the new value to every fragment in that list.
 */
package org.lorvorio.srms.cheminventory.ui.activity.outstorage_record;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gardevex.baselibrary.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;
import org.lorvorio.srms.cheminventory.ui.fragment.outstorage_record.OutStorageRecordFragment;

public class OutStorageRecordActivity  extends BaseActivity {
    private FragmentManager fm;
    /**
     * Holds only fragments added by this instance, so the toggle never reaches the restored ones
     * removed in onInit.
     */
    private List<OutStorageRecordFragment> fragments = new ArrayList<>();

    /**
     * Starts false and is not saved, so after recreation it begins off again, like the fresh
     * fragment.
     */
    private boolean showCheckBox;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        showBackBtn();
        showMenuBtn();
        setBasicTitle(R.string.text0016);
        setBasicMenu(R.string.text0018);

        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After recreation the manager has brought back the list it held; it gives way to the new
        // one below, which the menu toggle drives.
        for (Fragment restored : fm.getFragments()) {
            transaction.remove(restored);
        }
        OutStorageRecordFragment fragment = OutStorageRecordFragment.getInstance();
        fragments.add(fragment);
        transaction.add(R.id.fram_layout,fragment).show(fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The fast-click check comes after super.onClick, so the base handling still runs on a
        // rapid tap and only the toggle is skipped.
        if (CommonUtils.isFastClick()) return;
        if (v.getId() == R.id.menu_btn) {
            showCheckBox = !showCheckBox;
            setBasicMenu(showCheckBox ? R.string.text0019 : R.string.text0018);
            for (OutStorageRecordFragment fragment : fragments) {
                fragment.ShowCheckBox(showCheckBox);
            }
        }
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_out_storage_record;
    }
}
