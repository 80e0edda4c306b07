/*
 * Tests for the first stock-in step. The help line loads from the server, and the location picker
 * is walked down three levels. The chosen row's result is fed back, so the PI name shows.
 * Open-printer then starts step two with the chosen department. Without a location, the same
 * button only shows a toast.
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.DeptBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.SelectLocationActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PutStorage1ActivityTest extends ServerTest {

    @Test
    public void picksNestedLocationAndShowsItsPi() throws Exception {
        login();
        PutStorage1Activity step1 = Robolectric.buildActivity(PutStorage1Activity.class).setup().get();
        // The help line comes from the server, so the test polls until it is filled.
        waitFor(() -> text(step1, R.id.text_help_tel).length() > 0);
        assertEquals("帮助热线：010-62780000", text(step1, R.id.text_help_tel));
        assertEquals(View.VISIBLE, step1.findViewById(R.id.text_dot2).getVisibility());

        step1.findViewById(R.id.text_select_location).performClick();
        ShadowActivity.IntentForResult open = shadowOf(step1).getNextStartedActivityForResult();
        assertEquals(SelectLocationActivity.class.getName(), open.intent.getComponent().getClassName());
        // The picker is built from the intent step1 started, so it runs as step1 asked.
        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, open.intent).setup().get();
        View list = picker.findViewById(R.id.recyclerView);
        waitFor(() -> find(list, "有机化学系", 1) != null);
        // Each level's children are fetched after the tap, so each next title is awaited before it
        // is tapped.
        find(list, "有机化学系", 1).performClick();        // level 1: children fetched, then expanded
        waitFor(() -> find(list, "有机合成实验室", 1) != null);
        find(list, "有机合成实验室", 1).performClick();    // level 2
        waitFor(() -> find(list, "合成室A区", 1) != null);
        ((ViewGroup) find(list, "合成室A区", 1)).findViewById(R.id.view_left_dot).performClick();
        assertTrue(picker.isFinishing());

        // The picker's own result intent is handed back under the original request.
        shadowOf(step1).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> text(step1, R.id.text_select_name).length() > 0);
        assertEquals("合成室A区", text(step1, R.id.text_select_location));
        assertEquals("李娜", text(step1, R.id.text_select_name));

        step1.findViewById(R.id.btn_open_printer).performClick();
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals(PutStorage2Activity.class.getName(), next.getComponent().getClassName());
        // The department passes to step two in "data", with its key and PI.
        DeptBean dept = next.getParcelableExtra("data");
        assertEquals(1111, (int) dept.key);
        assertEquals("李娜", dept.pi);
    }

    @Test
    public void openPrinterWithoutLocationOnlyToasts() throws Exception {
        login();
        PutStorage1Activity step1 = Robolectric.buildActivity(PutStorage1Activity.class).setup().get();
        step1.findViewById(R.id.btn_open_printer).performClick();
        assertEquals("请选择位置", lastToast());
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    /**
     * Overload that takes an Activity, so checks read straight from the step1 screen.
     */
    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }
}
