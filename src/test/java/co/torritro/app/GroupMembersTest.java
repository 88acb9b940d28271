/*
 * Checks the group information screen reached from a task chat and from a request chat, and a
 * member's person screen. Before each test, the company account logs in through KMHttpLib and the
 * test blocks until onSuccess. members opens a chat with code, groupID and title extras and taps
 * its right title button. It then builds whatever activity that click started and waits until its
 * list holds the expected row count: row 0 is a header and later rows are members. A shared check
 * reuses one row view across positions, so a late avatar answer for an earlier member cannot leave
 * the row opening the wrong person.
 */
package co.torritro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static co.torritro.AppStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.torritro.async_http_util.APPAsyncHttpClient;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

import pager.ConversationActivity;
import pager.RequestConversationActivity;

/** The chat's right button: the group's members, and a member's person screen. */
@RunWith(AppTestRunner.class)
public class GroupMembersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        // A one-element array lets the anonymous handler set a flag that the lambda in waitFor can
        // read.
        boolean[] done = { false };
        KMHttpLib.login(app, "company@torritro.test", "company123", new co.torritro.async_http_util.KMHttpLibResponseHandler() {
            public void onStart() {
            }

            public void onSuccess(org.json.JSONObject response) {
                done[0] = true;
            }

            // On failure the flag stays false, so the wait below never sees it set.
            public void onFailure(org.json.JSONObject errorResponse) {
            }
        });
        waitFor(() -> done[0]);
    }

    /** Opens the chat, taps its right button, and opens the group screen it starts, with its members. */
    private ListView members(Class<? extends Activity> chatScreen, String code, String groupID, int rows) throws Exception {
        // Both chat kinds get the same title, which the task test later expects in the list
        // header.
        Intent open = new Intent(app, chatScreen).putExtra("code", code).putExtra("groupID", groupID).putExtra("title", "订单后台");
        Activity chat = Robolectric.buildActivity(chatScreen, open).setup().get();
        chat.findViewById(R.id.id_fragment_title_right_btn).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        // The started class is resolved by name, so the helper builds whatever screen the chat's
        // button opens.
        Activity info = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        ListView list = (ListView) info.findViewById(R.id.list_view);
        // The count includes the header: 4 for the task group with three members, 3 for the
        // request group with two.
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Row 1's view, recycled for member 2: the row drops member 1's tap at once, and member 1's
     * avatar, answering after the row shows member 2 again, leaves it; a tap opens member 2.
     */
    private void recycledRowOpensTheMemberItShows(ListView list, String secondId) throws Exception {
        ListAdapter rows = list.getAdapter();
        // A fresh row for member 1; its member view gets a click listener only after that member's
        // asynchronous work ends.
        View row = rows.getView(1, null, list);
        View member = row.findViewById(R.id.fragment_chat_group_info_item_group_member);
        waitFor(member::hasOnClickListeners);
        // Rebinding the same view to position 2 must drop member 1's listener at once, so a tap
        // cannot open member 1.
        rows.getView(2, row, list);
        assertFalse(member.hasOnClickListeners());
        waitFor(member::hasOnClickListeners);

        // Waits up to 250 × 20 ms = 5 s for the HTTP pool to go idle, so earlier requests cannot
        // shift the completed-task baseline taken next.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) APPAsyncHttpClient.getInstance(app).getThreadPool();
        for (int i = 0; i < 250 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
        long answered = pool.getCompletedTaskCount();
        // Binding the row back to member 1 starts that member's request. The loop below waits
        // until the pool completes one more task.
        rows.getView(1, row, list);
        for (int i = 0; i < 250 && pool.getCompletedTaskCount() == answered; i++) {
            Thread.sleep(20); // member 1's avatar answers; the paused looper holds the answer
        }
        // Binding to member 2 before idling means member 1's queued answer is delivered while the
        // row shows member 2. That answer must not attach member 1's listener.
        rows.getView(2, row, list);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(member::hasOnClickListeners);
        member.performClick();
        // The list's context is the group information activity, which is where the person screen
        // is started.
        assertEquals(secondId, shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void taskGroupListsItsMembersAndOpensOneWhoseAvatarHasLoaded() throws Exception {
        ListView list = members(ConversationActivity.class, "T3", "103", 4);
        // In the task group, row 2 is the member whose id is "2".
        recycledRowOpensTheMemberItShows(list, "2");
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("订单后台", text(header, R.id.fragment_chat_group_info_item_title));
        // Rows 1 to 3 are checked in order for nickname and role.
        String[][] expected = { { "星河科技", "项目组" }, { "李码农", "程序员" }, { "王总监", "技术负责人" } };
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i + 1, null, list);
            assertEquals(expected[i][0], text(row, R.id.fragment_chat_group_info_item_group_member_nickname));
            assertEquals(expected[i][1], text(row, R.id.fragment_chat_group_info_item_group_member_role));
        }

        // Position 2 is the second member, whose person screen must receive id "2".
        View coder = list.getAdapter().getView(2, null, list);
        View member = coder.findViewById(R.id.fragment_chat_group_info_item_group_member);
        waitFor(member::hasOnClickListeners);
        member.performClick();
        Activity info = (Activity) list.getContext();
        Intent person = shadowOf(info).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("2", person.getStringExtra("id"));

        Activity screen = Robolectric.buildActivity(PersonActivity.class, person).setup().get();
        assertEquals("李码农", ((TextView) screen.findViewById(R.id.fragment_person_nickname)).getText().toString());
        assertEquals("程序员", ((TextView) screen.findViewById(R.id.fragment_person_title)).getText().toString());

        // The header's group info area opens task details for the same code and finishes the
        // information screen.
        header.findViewById(R.id.fragment_chat_group_info_item_group_info).performClick();
        Intent details = shadowOf(info).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("T3", details.getStringExtra("code"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void requestGroupListsItsMembersAndItsHeaderOpensTheRequest() throws Exception {
        ListView list = members(RequestConversationActivity.class, "R3", "request:R3", 3);
        // In the request group, row 2 is the member with id "3".
        recycledRowOpensTheMemberItShows(list, "3");
        View cto = list.getAdapter().getView(2, null, list);
        assertEquals("王总监", text(cto, R.id.fragment_chat_group_info_item_group_member_nickname));
        assertEquals("技术负责人", text(cto, R.id.fragment_chat_group_info_item_group_member_role));

        list.getAdapter().getView(0, null, list).findViewById(R.id.fragment_chat_group_info_item_group_info).performClick();
        Intent details = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals("R3", details.getStringExtra("code"));
        // The request header passes type "request" along with the code.
        assertEquals("request", details.getStringExtra("type"));
    }

    @Test
    public void personWithoutAvatarBytesShowsTheNameOnceTheAvatarIsFetchedById() throws Exception {
        // Only name and id are passed, with no avatar bytes, so the screen must fetch the avatar
        // by id. The test waits for the nickname because it is filled only after that fetch.
        Intent intent = new Intent(app, PersonActivity.class).putExtra("name", "王总监").putExtra("id", "3");
        Activity screen = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        TextView nickname = (TextView) screen.findViewById(R.id.fragment_person_nickname);
        waitFor(() -> "王总监".contentEquals(nickname.getText()));
        assertEquals("王总监", ((TextView) screen.findViewById(R.id.id_fragment_title_text_title)).getText().toString());
    }
}
