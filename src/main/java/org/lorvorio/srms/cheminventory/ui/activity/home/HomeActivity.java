/*
 * Main menu screen: four tiles open PutStorage1Activity, PutStorageRecordActivity,
 * OutStorageActivity and OutStorageRecordActivity. The back button asks for confirmation before
 * sending the user to LoginActivity. Every click first passes CommonUtils.isFastClick(), so a tap
 * that comes too soon after the previous one is dropped instead of opening a screen twice. A
 * footer line shows the installed version.
 */
package org.lorvorio.srms.cheminventory.ui.activity.home;

import android.os.Bundle;
import android.view.View;

import com.gardevex.baselibrary.utils.CommonUtils;
import com.gardevex.baselibrary.utils.VersionsUtils;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginActivity;
import org.lorvorio.srms.cheminventory.ui.activity.outstorage.OutStorageActivity;
import org.lorvorio.srms.cheminventory.ui.activity.outstorage_record.OutStorageRecordActivity;
import org.lorvorio.srms.cheminventory.ui.activity.putstorage.PutStorage1Activity;
import org.lorvorio.srms.cheminventory.ui.activity.putstorage_record.PutStorageRecordActivity;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;
import org.lorvorio.srms.cheminventory.ui.dialog.ContentDialog;
import org.lorvorio.srms.cheminventory.ui.dialog.DialogManager;

public class HomeActivity extends BaseActivity {


    @Override
    protected void onInit(Bundle savedInstanceState) {
        setBasicTitle(R.string.app_name);
        showBackBtn();
        // Shows the text0112 label, a space, then the version name that VersionsUtils reads for
        // this app.
        v.setText(R.id.text_version, getString(R.string.text0112) + " " + VersionsUtils.getVersionName(this));
        v.addOnClickListener(this, R.id.topLeftLayout, R.id.topRightLayout
                , R.id.bottomLeftLayout, R.id.bottomRightLayout);
    }

    @Override
    public void onClick(View v) {
        // This guard also covers the back button, so a quick double tap cannot open two logout
        // dialogs.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // The back button does not close this screen directly. It opens a dialog with a close
        // button, and only the dialog's OK choice leaves.
        if (v.getId() == R.id.back_btn) {
            DialogManager.getInstance().showContent(this, new ContentDialog.Options()
                    .setContent(getString(R.string.text0081))
                    .showCloseBtn()
                    .setDialogClickListener(new ContentDialog.OnDialogClickListener() {
                        @Override
                        public boolean onDialogItemClickListener(int which) {
                            // Only OK logs out to the login screen, which also finishes this
                            // activity; any other choice just closes the dialog.
                            if (which == ContentDialog.OK) {
                                skipActivityFinish(LoginActivity.class);
                            }
                            return true;
                        }
                    }));
        } else if (v.getId() == R.id.topLeftLayout) {
            // Plain skipActivity keeps HomeActivity underneath the opened screen, unlike the
            // logout path, which uses skipActivityFinish.
            skipActivity(PutStorage1Activity.class);
        } else if (v.getId() == R.id.topRightLayout) {
            skipActivity(PutStorageRecordActivity.class);
        } else if (v.getId() == R.id.bottomLeftLayout) {
            skipActivity(OutStorageActivity.class);
        } else if (v.getId() == R.id.bottomRightLayout) {
            skipActivity(OutStorageRecordActivity.class);
        }
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_home;
    }


}
