/*
 * Tests for the home screen, with no server behind them. One test checks the version label and
 * that each of the four tiles starts its own screen. The other drives the back button's log-out
 * dialog through both cancel and confirm. Before each tap, the main looper is advanced two virtual
 * seconds so the fast-click guard does not drop it. The second test seeds a stored user and checks
 * that the login screen, once built, has cleared its token.
 */
package org.lorvorio.srms.cheminventory.ui.activity.home;

import android.app.Dialog;
import android.content.Intent;

import com.gardevex.baselibrary.utils.AppDataUtil;

import org.junit.Test;
import org.lorvorio.srms.cheminventory.AppTest;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.bean.UserBean;
import org.lorvorio.srms.cheminventory.ui.activity.login.LoginActivity;
import org.lorvorio.srms.cheminventory.ui.activity.outstorage.OutStorageActivity;
import org.lorvorio.srms.cheminventory.ui.activity.outstorage_record.OutStorageRecordActivity;
import org.lorvorio.srms.cheminventory.ui.activity.putstorage.PutStorage1Activity;
import org.lorvorio.srms.cheminventory.ui.activity.putstorage_record.PutStorageRecordActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    @Test
    public void showsVersionAndEachTileOpensItsScreen() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Only the suffix is checked, so the label text before the version can change freely.
        assertTrue(text(activity.findViewById(R.id.text_version)).endsWith(" 2.3.3"));

        // tiles and screens are parallel arrays: tile i must start screens[i].
        int[] tiles = {R.id.topLeftLayout, R.id.topRightLayout, R.id.bottomLeftLayout, R.id.bottomRightLayout};
        Class<?>[] screens = {PutStorage1Activity.class, PutStorageRecordActivity.class,
                OutStorageActivity.class, OutStorageRecordActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // taps closer together than the fast-click guard allows are dropped
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            activity.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backAsksToLogOutAndLoginClearsTheSession() {
        UserBean user = new UserBean();
        user.token = "t1";
        user.timestamp = System.currentTimeMillis() / 1000;
        user.expire = 86400000L;
        // Stores a user with a token so a session exists to be cleared. The timestamp is in
        // seconds.
        AppDataUtil.getInstance().commitData(user);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.back_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", text(dialog.findViewById(R.id.dialog_context_view)));
        dialog.findViewById(R.id.dialog_close_btn).performClick();      // cancel keeps the user here
        // Cancel only closes the dialog and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The second tap needs the guard delay again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.back_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_affirm_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The token is checked only after the login activity is set up from the intent home
        // started. That shows the clearing happens when the login screen is created.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        // readData fills the empty bean from storage, so a null token means the stored session was
        // cleared.
        assertNull(((UserBean) AppDataUtil.getInstance().readData(new UserBean())).token);
    }
}
