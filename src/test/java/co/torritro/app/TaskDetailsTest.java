/*
 * Checks TaskDetailsActivity for tasks and requests after a login through the shared project test
 * helpers. details builds the screen from an intent and waits a second for the server's answer.
 * page taps a button and returns the "baseurl" of the web page that tap must start. The tests
 * cover the shown fields and the pay and list buttons. They also check reloads by pull-down and by
 * the "pay_successed" broadcast, that a destroyed screen ignores that broadcast, and when the chat
 * button opens a chat. requestRow reaches request details from the company's published list.
 */
package co.torritro.app;

import static co.torritro.project.ui.ProjectsTest.login;
import static co.torritro.project.ui.ProjectsTest.pullDown;
import static co.torritro.project.ui.ProjectsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import co.torritro.androidapp.ActivityForHtml;
import co.torritro.androidapp.AllListActivity;
import co.torritro.client.R;
import pager.ConversationActivity;
import pager.RequestConversationActivity;

/** Task and request details (TaskDetailsActivity) against the server stand-in. */
@RunWith(AppTestRunner.class)
public class TaskDetailsTest {

    private static Activity details(Intent intent) throws InterruptedException {
        Activity screen = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
        // A fixed one-second wait, not a condition, so the server's answer must arrive within it.
        waitFor(1000);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** Taps the button and returns the page it opens (baseurl). */
    private static String page(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityForHtml.class.getName(), page.getComponent().getClassName());
        // Callers identify the page by the end of this URL, for example "/task-app-pay/T1".
        return page.getStringExtra("baseurl");
    }

    @Test
    public void taskDetailsShowTheTaskOfferPayAndReload() throws Exception {
        login("company@torritro.test", "company123");
        Activity screen = details(new Intent().putExtra("code", "T1").putExtra("name", "支付模块"));
        assertEquals("支付模块", text(screen, R.id.fragment_task_details_task_title));
        assertEquals("10天", text(screen, R.id.fragment_task_details_development_time));
        assertEquals("8000", text(screen, R.id.fragment_task_details_task_costs));
        assertEquals("CTO承担", text(screen, R.id.fragment_task_details_invoice));
        assertEquals("项目验收后结算", text(screen, R.id.fragment_task_details_settlement));
        assertEquals("Java", text(screen, R.id.fragment_task_details_development_language));
        assertEquals("待付款", text(screen, R.id.fragment_task_details_task_status));
        // T1 is awaiting payment, so the CTO list stays hidden and the pay button shows.
        assertEquals(View.GONE, shown(screen, R.id.fragment_task_details_ctolist));
        assertEquals(View.VISIBLE, shown(screen, R.id.fragment_task_details_pay));
        assertEquals(true, page(screen, R.id.fragment_task_details_pay).endsWith("/task-app-pay/T1"));

        TextView title = (TextView) screen.findViewById(R.id.fragment_task_details_task_title);
        // Emptying the title shows whether the refresh below fills it in again.
        title.setText("");
        pullDown(screen.findViewById(R.id.pull_refresh_scrollview));
        waitFor(1000);
        assertEquals("支付模块", title.getText().toString());
        title.setText("");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("pay_successed"));
        waitFor(1000);
        assertEquals("支付模块", title.getText().toString());

        // A closed screen takes no more payment broadcasts.
        ActivityController<TaskDetailsActivity> closed = Robolectric.buildActivity(TaskDetailsActivity.class,
                new Intent().putExtra("code", "T1")).setup();
        waitFor(1000);
        closed.pause().stop().destroy();
        title = (TextView) closed.get().findViewById(R.id.fragment_task_details_task_title);
        title.setText("");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("pay_successed"));
        waitFor(1000);
        assertEquals("", title.getText().toString());
    }

    @Test
    public void theChatOpensOnlyWhenTheTasksGroupIsOpen() throws Exception {
        login("company@torritro.test", "company123");
        // T1's chat room is not open: the tap starts nothing and shows a toast instead.
        Activity closed = details(new Intent().putExtra("code", "T1"));
        closed.findViewById(R.id.fragment_task_details_enter_chat_room).performClick();
        assertNull(shadowOf(closed).getNextStartedActivity());
        assertEquals("当前的任务聊天室没有开启", ShadowToast.getTextOfLatestToast());

        Activity open = details(new Intent().putExtra("code", "T3").putExtra("name", "订单后台"));
        assertEquals("项目方承担", text(open, R.id.fragment_task_details_invoice));
        assertEquals("任务验收后结算", text(open, R.id.fragment_task_details_settlement));
        assertEquals(View.GONE, shown(open, R.id.fragment_task_details_pay));
        // For T3, the progress bar is expected at 40.
        assertEquals(40, ((ProgressBar) open.findViewById(R.id.fragment_task_details_development_progress)).getProgress());
        open.findViewById(R.id.fragment_task_details_enter_chat_room).performClick();
        Intent chat = shadowOf(open).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("T3", chat.getStringExtra("code"));
        // Task chats use the group id "103" here, while request chats below use "request:" plus
        // the code.
        assertEquals("103", chat.getStringExtra("groupID"));
        assertEquals("订单后台", chat.getStringExtra("title"));
    }

    /** The company's published list, row n's 详情 (4: R1, 5: R2). */
    private static Activity requestRow(int n) throws Exception {
        login("company@torritro.test", "company123");
        Activity list = Robolectric.buildActivity(AllListActivity.class, new Intent().putExtra("type", "publish")).setup().get();
        waitFor(1000);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(n, null, rows)
                .findViewById(R.id.to_xianqing).performClick();
        return details(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aRequestRowOpensTheRequestsDetailsAndItsDepositPay() throws Exception {
        Activity screen = requestRow(4);

        // Request details reuse the task layout's label and value views for request fields, and
        // hide the settlement row.
        assertEquals("开发类型", text(screen, R.id.task_title));
        assertEquals("Android,iOS", text(screen, R.id.fragment_task_details_task_title));
        assertEquals("5万(预算)", text(screen, R.id.fragment_task_details_task_costs));
        assertEquals("提供UI", text(screen, R.id.task_langguage));
        assertEquals("有", text(screen, R.id.fragment_task_details_development_language));
        assertEquals("提供原型", text(screen, R.id.task_time));
        assertEquals("无", text(screen, R.id.fragment_task_details_development_time));
        assertEquals("CTO承担", text(screen, R.id.fragment_task_details_invoice));
        assertEquals(View.GONE, shown(screen, R.id.fragment_task_details_settlement));
        assertEquals("洽谈中", text(screen, R.id.fragment_task_details_task_status));
        assertEquals(View.GONE, shown(screen, R.id.fragment_task_details_ctolist));
        assertEquals("支付意向金", text(screen, R.id.fragment_task_details_pay));
        // A request in negotiation offers a deposit payment page instead of the task pay page.
        assertEquals(true, page(screen, R.id.fragment_task_details_pay).endsWith("/request-app-deposit-pay/R1"));
        screen.findViewById(R.id.fragment_task_details_enter_chat_room).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("当前的任务聊天室没有开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestRowsChatOpensTheRequestsOpenGroup() throws Exception {
        // R2's row leads to a request whose chat group is open, unlike R1's.
        Activity screen = requestRow(5);
        screen.findViewById(R.id.fragment_task_details_enter_chat_room).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(RequestConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("R2", chat.getStringExtra("code"));
        assertEquals("request:R2", chat.getStringExtra("groupID"));
        assertEquals("开发需求", chat.getStringExtra("title"));
    }

    @Test
    public void aRequestWithoutAPassedProjectIsFetchedAndOffersItsCtoAndFeeLists() throws Exception {
        login("company@torritro.test", "company123");
        // The intent carries only type and code, so the screen fetches R2 itself. Pay stays
        // hidden, and the CTO and fee list buttons open per-request pages.
        Activity screen = details(new Intent().putExtra("type", "request").putExtra("code", "R2"));
        assertEquals("Web", text(screen, R.id.fragment_task_details_task_title));
        assertEquals("不需要发票", text(screen, R.id.fragment_task_details_invoice));
        assertEquals(View.GONE, shown(screen, R.id.fragment_task_details_pay));
        assertEquals(true, page(screen, R.id.fragment_task_details_ctolist).endsWith("/request-app-ctolist/R2"));
        assertEquals(true, page(screen, R.id.fragment_task_details_feelist).endsWith("/request-app-feelist/R2"));
    }
}
