/*
 * Pays through the page bridge. The page's openActivity "pay" call starts PayActivity for a
 * result, and the test runs that activity until it finishes. It then hands the activity's result
 * code back to the page. The two tests differ only in PayTask.paid, which decides whether the
 * payment succeeds. The outcome is read from the latest toast, the number of pay_successed
 * broadcasts, and the URL that the web view last loaded.
 */
package com.alipay.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import co.torritro.pay.PayActivity;

import org.apache.cordova.kmbridge.KMBridgePluginTest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Pay from a page (openActivity "pay" → PayActivity → the Alipay stand-in). In the stand-in's
 * package, as the one place that may set it to paid.
 */
@RunWith(AppTestRunner.class)
public class PayTest {
    private final KMBridgePluginTest bridge = new KMBridgePluginTest();
    /**
     * Counts the pay_successed broadcasts heard by the receiver that payFromThePage registers on
     * the page.
     */
    private int paySuccessed;

    /** Pays from the page; answers the pay screen's result code, which the page then gets. */
    private int payFromThePage() throws Exception {
        bridge.open(new Intent());
        LocalBroadcastManager.getInstance(bridge.page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paySuccessed++;
            }
        }, new IntentFilter("pay_successed"));
        bridge.call("openActivity", "pay", new JSONObject().put("trade_no", "N1").put("subject", "任务")
                .put("body", "T1").put("price", "0.01").put("sign", "s+/").toString());
        // The page starts the pay screen for a result; that intent is used here to build a real
        // PayActivity.
        Intent intent = shadowOf(bridge.page).getNextStartedActivityForResult().intent;
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // Polls up to 100 times at 50 ms, about 5 s, idling the main looper, until the pay screen
        // finishes itself.
        for (int i = 0; i < 100 && !pay.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A blank page is loaded first, so the later check on the last loaded URL shows whether
        // the result made the page reload.
        bridge.web.loadUrl("about:blank");
        shadowOf(bridge.page).receiveResult(intent, shadowOf(pay).getResultCode(), null);
        return shadowOf(pay).getResultCode();
    }

    @Test
    public void theStandInAnswersUnpaidSoThePaymentFails() throws Exception {
        assertEquals(Activity.RESULT_CANCELED, payFromThePage());
        assertEquals("支付失败，请重新进行支付，或者到网站进行支付。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, paySuccessed);
        assertEquals("about:blank", shadowOf(bridge.web).getLastLoadedUrl());
    }

    @Test
    public void aPaymentReturnsOkSendsPaySuccessedAndReloadsThePage() throws Exception {
        // The flag is static, so the finally block resets it, keeping later tests from paying
        // successfully.
        PayTask.paid = true;
        try {
            assertEquals(Activity.RESULT_OK, payFromThePage());
        } finally {
            PayTask.paid = false;
        }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, paySuccessed);
        assertEquals(KMBridgePluginTest.PAGE, shadowOf(bridge.web).getLastLoadedUrl());
    }
}
