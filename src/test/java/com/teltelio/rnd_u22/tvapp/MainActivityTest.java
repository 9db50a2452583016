/*
 * Checks the screen that needs no server. Its pager must show ten bundled drawables in a fixed
 * order. Its date view must show today's date, and its clock must show the weekday and the time
 * and follow the default time zone.
 */
package com.teltelio.rnd_u22.tvapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void pagerShowsTheTenPicturesInOrderBesideDateAndClock() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Each page is built directly through the adapter and traced back to the drawable resource
        // it came from, so no scrolling is needed.
        int[] shown = new int[pager.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) {
            ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, i);
            shown[i] = shadowOf(page.getDrawable()).getCreatedFromResId();
        }
        assertArrayEquals(new int[] {R.drawable.a, R.drawable.b, R.drawable.bb, R.drawable.back,
                R.drawable.c, R.drawable.q, R.drawable.pic, R.drawable.pic1, R.drawable.pongal,
                R.drawable.fg}, shown);

        // The date is checked before any idling, so it must already be set when setup ends.
        assertEquals(new SimpleDateFormat("MMMM dd yyyy ", Locale.getDefault()).format(new Date()),
                ((TextView) activity.findViewById(R.id.dateTextView)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());
        String clock = ((TextView) activity.findViewById(R.id.timeTextView)).getText().toString();
        // The clock must read like "Monday, 09:05:03": the weekday, a comma and a space, then
        // two-digit hours, minutes and seconds.
        assertTrue(clock, clock.matches(weekday + ", \\d\\d:\\d\\d:\\d\\d"));
        LiveScreens.clockFollowsTheDay(activity);
    }
}
