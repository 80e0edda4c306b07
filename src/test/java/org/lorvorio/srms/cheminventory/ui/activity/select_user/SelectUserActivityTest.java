/*
 * Robolectric test of the person picker against the test server, written as one flow. It searches
 * the saved list, adds a person through the add screen and its reply dialog, then restarts the
 * picker so the saved list is read again. Finally it swipes the new row to reveal its delete
 * button and confirms the delete. Steps depend on earlier ones: the person deleted at the end is
 * the one added midway.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The person picker: saved people, search, adding one, and removing one by swiping its row. */
public class SelectUserActivityTest extends ServerTest {

    @Test
    public void addsASearchedPersonThenSwipesItAwayAgain() throws Exception {
        login();
        ActivityController<SelectUserActivity> controller = Robolectric.buildActivity(SelectUserActivity.class).setup();
        SelectUserActivity picker = controller.get();
        View list = picker.findViewById(R.id.recyclerView);
        // The saved list has loaded once a saved person's row appears.
        waitFor(() -> find(list, "王强", 2) != null);

        // search: hits replace the saved list while a term is typed
        ((EditText) picker.findViewById(R.id.edit_search)).setText("李");
        waitFor(() -> find(list, "李娜", 2) != null);
        // The saved name is gone, so the hits replace the list rather than being added to it.
        assertNull(find(list, "王强", 2));
        ((EditText) picker.findViewById(R.id.edit_search)).setText("");
        idle();

        // add: search in the add screen, tap, then close it
        picker.findViewById(R.id.btn_add).performClick();
        // Robolectric records the started intent instead of running it, so the add screen is built
        // here from that same intent.
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(SelectUserAddActivity.class.getName(), open.getComponent().getClassName());
        SelectUserAddActivity add = Robolectric.buildActivity(SelectUserAddActivity.class, open).setup().get();
        ((EditText) add.findViewById(R.id.edit_search)).setText("李");
        View hits = add.findViewById(R.id.recyclerView);
        waitFor(() -> find(hits, "李娜", 2) != null);
        find(hits, "李娜", 2).performClick();
        // The loading dialog has no content view, so the wait skips it and holds until the reply's
        // dialog is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null   // the reply's dialog, after the loading one
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_context_view) != null);
        Dialog added = ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.toast0041), text(added.findViewById(R.id.dialog_context_view)));
        added.findViewById(R.id.dialog_close_btn).performClick();
        assertTrue(add.isFinishing());

        // back in the picker the saved list is read again
        controller.pause().stop().restart().start().resume();
        waitFor(() -> find(list, "李娜", 2) != null);

        // a saved row reveals its delete button when swiped left; deleting asks first
        SwipeMenuLayout row = (SwipeMenuLayout) find(list, "李娜", 2).getParent();
        swipeLeft(row);
        assertTrue(row.getScrollX() > 0);
        // A fully opened menu has scrolled by exactly the delete button's width.
        assertEquals(row.findViewById(R.id.btnDelete).getWidth(), row.getScrollX());
        row.findViewById(R.id.btnDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(picker.getString(R.string.toast0043), text(ask.findViewById(R.id.dialog_context_view)));
        ask.findViewById(R.id.dialog_affirm_btn).performClick();
        waitFor(() -> find(list, "李娜", 2) == null);
        // Only the chosen person is removed; the other saved row stays.
        assertNotNull(find(list, "王强", 2));
    }

    /**
     * Sends a drag across one row at mid-height. The touch points are 20, 60, 200 and 300 px in
     * from the right edge, so the drag goes 280 px leftward, with events 20 ms apart.
     */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        int y = row.getHeight() / 2;
        float[] xs = {row.getWidth() - 20, row.getWidth() - 60, row.getWidth() - 200, row.getWidth() - 300};
        for (int i = 0; i < xs.length; i++) {
            // With four points the actions are DOWN, MOVE, MOVE, UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the gesture's down time t, while the event time grows by 20 ms
            // per step.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
            row.dispatchTouchEvent(e);
            e.recycle();
        }
        // Moving the main looper's clock ahead by 500 ms lets the menu's slide finish before
        // scrollX is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the menu slides open
    }
}
