/*
 * Robolectric tests for the base library: BasicPagerAdapter must keep the holders of unchanged
 * pages in use after notifyDataSetChanged, and TimeUtil must count every day of a month in which
 * the zone's clocks shift.
 */
package com.gardevex.baselibrary;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gardevex.baselibrary.adapter.BasicPagerAdapter;
import com.gardevex.baselibrary.utils.TimeUtil;
import com.gardevex.baselibrary.utils.ViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

    /** Pages whose data did not change stay shown after notifyDataSetChanged, and in use. */
    @Test
    public void pagerKeepsUnchangedPagesInUse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        // isViewHolderChanged returns false for every holder, so none should be dropped when the
        // data set is reported as changed.
        BasicPagerAdapter adapter = new BasicPagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewHolderChanged(ViewController viewController) {
                return false;
            }

            @Override
            public View onCreateView(ViewGroup parent) {
                return new TextView(parent.getContext());
            }

            @Override
            public void onBindView(ViewController holder, int position) {
            }
        };
        pager.setAdapter(adapter);
        // The exact 480x800 measure and layout give the pager a size before its holders are
        // counted.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        assertEquals(2, adapter.getUsedHolders().size());           // the first page and the one beside it

        adapter.notifyDataSetChanged();
        assertEquals(2, adapter.getUsedHolders().size());
    }

    /** A month with a daylight-saving shift still counts all its days. */
    @Test
    public void monthDayCountAcrossADaylightSavingShift() {
        TimeZone before = TimeZone.getDefault();
        TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
        TimeZone.setDefault(berlin);
        // TimeUtil.formatter is static and keeps its own zone, so it is set together with the
        // default zone, and both are restored in finally for later tests.
        TimeUtil.formatter.setTimeZone(berlin);
        try {
            // Month 3 must mean March here, because the expected 31 rules out April's 30; one of
            // its days lasts 23 hours in this zone and must still count as one day.
            assertEquals(31, TimeUtil.getAppointYearMonthDayCount(2025, 3));    // clocks go forward on 30 March
        } finally {
            TimeZone.setDefault(before);
            TimeUtil.formatter.setTimeZone(before);
        }
    }
}
