package org.lorvorio.srms.cheminventory.ui.activity.home;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ui.activity.outstorage.OutStorageActivity;
import org.lorvorio.srms.cheminventory.ui.activity.outstorage_record.OutStorageRecordActivity;
import org.lorvorio.srms.cheminventory.ui.activity.putstorage.PutStorage1Activity;
import org.lorvorio.srms.cheminventory.ui.activity.putstorage_record.PutStorageRecordActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void showsVersionAndEachTileOpensItsScreen() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView version = activity.findViewById(R.id.text_version);
        assertTrue(version.getText().toString().endsWith(" 2.3.3"));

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
}
