/*
 * Launches the app logged out through AppStart. The test checks that the splash opens
 * MainTabActivity, whose pager holds four pages of these types in this order. It also checks that
 * a tab tap moves the pager.
 */
package co.torritro.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import co.torritro.AppTestRunner;

import co.torritro.AppStart;
import co.torritro.client.R;
import co.torritro.view.fragment.LookingForCrowdsourcing;
import co.torritro.view.fragment.LookingForOutsourcing;
import co.torritro.view.fragment.LookingForProgrammer;
import co.torritro.view.fragment.LookingForTorriTro;

@RunWith(AppTestRunner.class)
public class MainScreenStartTest {

    @Test
    public void loggedOutTheSplashOpensTheMainScreenWithItsFourPagesAndATabShowsItsPage() throws Exception {
        Activity screen = AppStart.launch();
        assertTrue(screen instanceof MainTabActivity);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(4, pages.getCount());
        assertTrue(pages.getItem(0) instanceof LookingForCrowdsourcing);
        assertTrue(pages.getItem(1) instanceof LookingForOutsourcing);
        assertTrue(pages.getItem(2) instanceof LookingForProgrammer);
        assertTrue(pages.getItem(3) instanceof LookingForTorriTro);
        // The first page must already be added to the screen when launch returns.
        assertTrue(pages.getItem(0).isAdded());

        LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.modelLayout);
        // Child 2 of the tab row is the third tab, and pager indices start at zero, so the pager
        // must show page 2.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
    }
}
