/*
 * Taps help in a freshly launched app's drawer and builds the web page activity from the intent
 * that tap started. It then checks the URL its WebView last loaded and the title text shown above
 * it.
 */
package co.torritro.androidapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import co.torritro.AppStart;
import co.torritro.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppTestRunner;

/** A web page (ActivityForHtml) opened from the drawer shows its title and loads its URL. */
@RunWith(AppTestRunner.class)
public class WebPageTest {

    @Test
    public void helpFromTheDrawerShowsItsTitleAndLoadsItsUrl() throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.help).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        ActivityForHtml page = Robolectric.buildActivity(ActivityForHtml.class, intent).setup().get();
        // Runs posted work so the page's load call has happened before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The WebView is looked up by the literal id 100, not a resource id.
        WebView web = (WebView) page.findViewById(100);
        assertEquals("http://m.portal.example/help/index.html", shadowOf(web).getLastLoadedUrl());
        // The title view is taken as the first child of the WebView's parent.
        assertEquals("帮助中心", ((TextView) ((ViewGroup) web.getParent()).getChildAt(0)).getText().toString());
    }
}
