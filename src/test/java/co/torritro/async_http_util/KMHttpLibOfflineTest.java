/*
 * Checks KMHttpLib with no active network. Robolectric's ConnectivityManager shadow reports no
 * active network, a local receiver counts "com.torritro.unInternet" broadcasts, and the profile
 * call's handler records any callback. After the main looper runs its queued work, exactly one
 * broadcast must have arrived and no handler callback, not even onStart.
 */
package co.torritro.async_http_util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(AppTestRunner.class)
public class KMHttpLibOfflineTest {

    @Test
    public void withoutNetworkACallBroadcastsUnInternetAndNeverReachesItsHandler() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        final AtomicInteger unInternet = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unInternet.incrementAndGet();
            }
        }, new IntentFilter("com.torritro.unInternet"));
        final AtomicBoolean reached = new AtomicBoolean();

        KMHttpLib.profile(app, new KMHttpLibResponseHandler() {
            @Override
            public void onStart() {
                reached.set(true);
            }

            @Override
            public void onSuccess(JSONObject response) {
                reached.set(true);
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                reached.set(true);
            }
        });
        // Local broadcasts are delivered through the main looper, so it must be idled before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();

        // One call made offline must give exactly one broadcast.
        assertEquals(1, unInternet.get());
        assertFalse(reached.get());
    }
}
