package org.lorvorio.srms.cheminventory.ui.activity.putstorage;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.DeptBean;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Step 3 of stock-in filled by voice: hold the record button, speak, release. */
public class PutStorage3VoiceTest extends ServerTest {

    private PutStorage3Activity activity;

    @Before
    public void openScreen() throws Exception {
        login();
        // Granted up front so no permission request interrupts the press.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        DeptBean dept = new DeptBean();
        dept.key = 111;
        dept.title = "有机合成实验室";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PutStorage3Activity.class)
                .putExtra("data", dept).putExtra("qrCode", "QR0001");
        activity = Robolectric.buildActivity(PutStorage3Activity.class, intent).setup().get();
        // the unit list preselects its first entry on the spec row once loaded
        waitFor(() -> !row("规格", R.id.text_unit).isEmpty());
    }

    /**
     * A sentence left unheard would otherwise be heard in the next test.
     */
    @After
    public void dropSentences() {
        MyRecognizer.clearSentences();
    }

    @Test
    public void spokenSentenceFillsTheForm() throws Exception {
        // The queued sentence is what the recognizer returns for the next press.
        MyRecognizer.say("乙醇分析纯500毫升3瓶");
        press(0);
        // This waits for the place, as the step 3 form tests do, before reading the other rows.
        waitFor(() -> row("库位", 0).equals("合成室防爆柜-1层"));
        assertEquals("乙醇", row("化学品", 0));
        assertTrue(row("化学品", R.id.text_bottom_label).contains("64-17-5"));
        assertEquals("易燃液体-低闪点液体", row("类别", 0));
        assertEquals("分析纯AR", row("纯度", 0));
        assertEquals("500", row("规格", 0));
        assertEquals("ml", row("规格", R.id.text_unit));
        assertEquals("3", row("数量", 0));
    }

    @Test
    public void slidingAwayCancelsAndNothingHeardShowsTheError() throws Exception {
        // slid far from the press point before release: the sentence is dropped, the form untouched
        MyRecognizer.say("乙醇分析纯500毫升3瓶");
        // A release 3000 px above the press point cancels the recording. The sentence is still
        // used up, so the next press hears nothing.
        press(-3000);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("", row("纯度", 0));
        assertEquals("", row("数量", 0));

        press(0);
        assertEquals(activity.getString(R.string.toast0037), lastToast());
        // The recording dialog must be closed again even when nothing was heard.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", row("化学品", 0));
    }

    /** A finger on the record button: down, held a second while moving by dy, up. */
    private void press(float dy) {
        View button = activity.findViewById(R.id.btn_record);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        // One second of main-looper time passes while the finger is down, so work posted with a
        // delay runs before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        idle();
    }

    /** The shown value of the form row with this label: a view by id, or 0 for the row's input. */
    private String row(String label, int id) {
        return PutStorage3ActivityTest.value(activity, label, id);
    }
}
