package org.lorvorio.srms.cheminventory;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevex.baselibrary.utils.CommonUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's Robolectric tests: the fast-click guard cleared, and helpers to read and drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetClickGuard() throws Exception {
        // the fast-click guard keeps its last time in a static, while Robolectric's clock restarts each test
        Field f = CommonUtils.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, Long.MIN_VALUE / 2);
    }

    /** Text of the latest toast, or null (ToastUtil shows its own view, so the shadow holds no text). */
    protected static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : text(t.getView(), com.gardevex.baselibrary.R.id.message_operateResult);
    }

    /** Text of the showing latest dialog's message, or null. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        View t = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_context_view);
        return t == null ? null : text(t);
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps a view after the fast-click guard has passed. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads); fails after 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // counted, not timed: Robolectric's clock only moves when the looper is told to
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /**
     * The view {@code levels} above the shown TextView whose text is the given one (a list row), or
     * null; RecyclerViews on the way are laid out first so that their rows exist.
     */
    protected static View find(View root, String name, int levels) {
        if (root instanceof RecyclerView) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
            root.layout(0, 0, 1080, 4000);
        }
        if (root instanceof TextView && root.isShown() && name.equals(((TextView) root).getText().toString())) {
            View row = root;
            for (int i = 0; i < levels; i++) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), name, levels);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** What the system broadcasts when discovery finds a device. */
    protected static void found(BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
    }
}
