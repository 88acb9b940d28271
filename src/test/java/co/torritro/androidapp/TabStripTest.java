/*
 * Launches the app logged out and checks that the tab strip's indicator and horizontal scroll
 * follow the ViewPager. A tap on the fourth tab and then a synthetic rightward drag each change
 * the page. After each, settle advances the main looper and the pager's scroller so the page
 * change finishes before the indicator margin and scroll offset are read.
 */
package co.torritro.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.torritro.AppStart;
import co.torritro.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import co.torritro.AppTestRunner;

import java.time.Duration;

/** The main screen's tab strip over its four pages, from the app's start (logged out). */
@RunWith(AppTestRunner.class)
public class TabStripTest {

    @Test
    public void aTapShowsItsPageAndASwipeMovesTheIndicatorAndTheStrip() throws Exception {
        Activity main = AppStart.launch();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.modelLayout);
        LinearLayout.LayoutParams indicator = (LinearLayout.LayoutParams) main.findViewById(R.id.indicateTV).getLayoutParams();
        // The indicator's left margin is expected to be page index times this width, which holds
        // only if all tabs are as wide as the first.
        int tab = tabs.getChildAt(0).getWidth();

        tabs.getChildAt(3).performClick();
        settle(pager);
        assertEquals(3, pager.getCurrentItem());
        // Page 3 puts the indicator at 3 × tab.
        assertEquals(3 * tab, indicator.leftMargin);
        // Kept so the drag back can be checked to scroll the strip to the left.
        int scrolled = main.findViewById(R.id.hScrollView).getScrollX();
        assertTrue(scrolled > 0);

        // A finger moving right brings the page before.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Down at x=10, then ten moves of 25 px 10 ms apart, then up at x=260 at 110 ms. This is a
        // 250 px drag to the right, which should bring page 2.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 10 + step * 25, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 260, y, 0));
        settle(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2 * tab, indicator.leftMargin);
        assertTrue(main.findViewById(R.id.hScrollView).getScrollX() < scrolled);
    }

    /** Lets the pager's scroll run its frames, as drawing would. */
    private static void settle(ViewPager pager) {
        // 60 steps of 20 ms advance the clock 1.2 s. Each computeScroll moves the pager to the
        // scroller's position at the new time.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
    }
}
