/*
 * Drives the page bridge the way a page's script would. open() starts ActivityForHtml with a base
 * URL and title, then sends a gap_init prompt and keeps the number it answers as secret. call()
 * sends each bridge call as a gap: prompt that carries that secret, the service name, the action
 * and the callback id, with the arguments as a JSON array in the message. Results come back as the
 * prompt's string answer. open() must run before call(), and the public fields let PayTest drive a
 * page.
 */
package org.apache.cordova.kmbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import co.torritro.androidapp.ActivityForHtml;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page bridge, called as a remote page's cordova.js calls it: through the web view's prompt,
 * which hands the call to appView.getPluginManager().exec(...). Also the page driver of PayTest.
 */
@RunWith(AppTestRunner.class)
public class KMBridgePluginTest {
    /**
     * The base URL the page opens and the origin each prompt reports.
     */
    public static final String PAGE = "https://portal.example/task-app-pay/T1";
    public ActivityForHtml page;
    public WebView web;
    /**
     * The number answered to gap_init; each call sends it back as the first element of its gap:
     * array.
     */
    private int secret;

    /** Opens the page and, as cordova.js does, asks for the bridge from the page's origin. */
    public void open(Intent intent) {
        intent.putExtra("baseurl", PAGE).putExtra("title", "支付");
        page = Robolectric.buildActivity(ActivityForHtml.class, intent).setup().get();
        // Idling after setup lets the page finish building its views before the web view is looked
        // up by id 100.
        shadowOf(Looper.getMainLooper()).idle();
        web = (WebView) page.findViewById(100);
        secret = Integer.parseInt(prompt("", "gap_init:0"));
    }

    private String prompt(String message, String defaultValue) {
        // The confirm callback does nothing; the answer is read from the result object afterwards.
        JsPromptResult result = new JsPromptResult(r -> { });
        web.getWebChromeClient().onJsPrompt(web, PAGE, message, defaultValue, result);
        return result.getStringResult();
    }

    /** Calls the bridge; answers the encoded result, e.g. "17 S01 KMBridge1 sT1". */
    public String call(String action, String... args) {
        // With a secret of 5, a getExtra call's default value is
        // gap:[5,"KMBridge","getExtra","KMBridge1"].
        String answer = prompt(new JSONArray(Arrays.asList(args)).toString(),
                "gap:" + new JSONArray().put(secret).put("KMBridge").put(action).put("KMBridge1"));
        // Idling lets work that the action posted run before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void getExtraAnswersTheExtraTextOrAnErrorAndAnUnknownActionIsInvalid() {
        open(new Intent().putExtra(Intent.EXTRA_TEXT, "T1"));
        // In every expected answer the leading number is the length of the text after it: "S01
        // KMBridge1 sT1" has 17 characters.
        assertEquals("17 S01 KMBridge1 sT1", call("getExtra"));
        open(new Intent());
        // Without EXTRA_TEXT, getExtra fails with an empty value, and an action the bridge lacks
        // answers "Invalid action".
        assertEquals("15 F09 KMBridge1 s", call("getExtra"));
        assertEquals("29 F07 KMBridge1 sInvalid action", call("reload"));
    }

    @Test
    public void broadcastSendsEachListedNameAndDropsOthers() {
        open(new Intent());
        List<String> names = Arrays.asList("project_created", "project_task_created", "outsource_created",
                "accelerator_created", "field_development_created", "rapid_development_created",
                "pay_successed", "pay_failed");
        final List<String> heard = new ArrayList<>();
        // refreshss is registered but is not in the list, so hearing exactly the list, in order,
        // shows that the bridge drops it.
        IntentFilter filter = new IntentFilter("refreshss");
        for (String name : names) {
            filter.addAction(name);
        }
        LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        for (String name : names) {
            assertEquals("17 S01 KMBridge1 sOK", call("broadcast", name));
        }
        call("broadcast", "refreshss");
        assertEquals(names, heard);
    }

    @Test
    public void openActivityOpensEachScreenOfItsTableWithItsExtras() throws Exception {
        open(new Intent());
        String p = "https://portal.example/";
        String[][] table = {
                {"outsource-new", "ActivityForHtml", "baseurl", p + "request-new/default", "title", "找外包"},
                {"accelerator-new", "ActivityForHtml", "baseurl", p + "accelerator/new/default", "title", "远程开发"},
                {"field-development-new", "ActivityForHtml", "baseurl", p + "field-development/new/default", "title", "驻场开发"},
                {"crowedsource-new", "ActivityForHtml", "baseurl", p + "project-new", "title", "项目众包"},
                {"crowedsource-task-new", "ActivityForHtml", "baseurl", p + "project-task-new", "title", "新建开发任务"},
                {"rapid-development-new", "ActivityForHtml", "baseurl", p + "rapid-development", "title", "APP快速开发服务"},
                {"torritro-service", "ActivityForHtml", "baseurl", "http://meiqia.com/chat/MEIQIA_CHAT_ID", "title", "云帆客服"},
                {"chatroom-task", "ConversationActivity", "code", "T1", "groupID", "G1", "title", "群"},
                {"chatroom-request", "RequestConversationActivity", "code", "R1", "groupID", "G1", "title", "群"},
                {"task-pay-confirm", "ActivityForHtml", "baseurl", p + "task-app-pay/T1", "title", "支付"},
                {"request-app-deposit-pay", "ActivityForHtml", "baseurl", p + "request-app-deposit-pay/R1", "title", "支付意向金"},
                {"request-app-changcto-pay", "ActivityForHtml", "baseurl", p + "request-app-changcto-pay/R1/42", "title", "支付"},
                {"request-app-advance-pay", "ActivityForHtml", "baseurl", p + "request-app-advance-pay/R1/42", "title", "支付预付款"},
                {"request-app-installment-pay", "ActivityForHtml", "baseurl", p + "request-app-installment-pay/R1/7", "title", "支付开发费用"},
                {"pay", "PayActivity", "trade_no", "N1", "subject", "S", "body", "B", "price", "0.01", "notify_url", "n",
                        "return_url", "r", "extra_common_param", "e", "sign", "s+/"}};
        JSONObject json = new JSONObject().put("taskCode", "T1").put("requestCode", "R1").put("groupID", "G1")
                .put("title", "群").put("cto_user_id", "42").put("paymentId", "7");
        // Copies the pay row's key/value pairs, which start at index 2, into the shared arguments,
        // so one JSON object serves every row.
        for (int i = 3; i < table[14].length; i += 2) {
            json.put(table[14][i - 1], table[14][i]);
        }
        for (String[] row : table) {
            call("openActivity", row[0], json.toString());
            IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
            assertTrue(row[0], started.intent.getComponent().getClassName().endsWith("." + row[1]));
            // Only pay uses request code 100; -1 is what a plain startActivity records.
            assertEquals(row[0], row[0].equals("pay") ? 100 : -1, started.requestCode);
            // The number of extras must equal the pairs after the name and class, for example 6
            // cells give 2 extras, so no extra outside the table is passed.
            assertEquals(row[0], (row.length - 2) / 2, started.intent.getExtras().size());
            for (int i = 3; i < row.length; i += 2) {
                assertEquals(row[0], row[i], started.intent.getStringExtra(row[i - 1]));
            }
        }
        // project-list is not in the table, and the call starts nothing.
        call("openActivity", "project-list", json.toString());
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    @Test
    public void closeActivityClosesThePage() {
        open(new Intent());
        // closeActivity is expected to finish the page activity.
        call("closeActivity");
        assertTrue(page.isFinishing());
    }
}
