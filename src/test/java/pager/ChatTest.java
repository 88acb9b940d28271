/*
 * Robolectric tests of the group chat screens, run against a logged-in app session. Before each
 * test, startLoggedIn clears the IM login state, stores credentials and the login flag in shared
 * preferences, registers a local receiver that queues every last-message broadcast into
 * lastMessages, and launches the app until it holds an IM token. Tests open a chat activity
 * through chat(), locate widgets with the recursive find(), and send through sendText. sendText
 * waits for both the broadcast and a success answer logged under the tag "tst". ShadowLog and
 * lastMessages are shared state, so each send clears or consumes them before it waits.
 */
package pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static co.torritro.AppStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import co.torritro.AppStart;
import co.torritro.androidapp.MainTabActivity;
import co.torritro.app.RequestGroupInfoActivity;
import co.torritro.app.fragments.ChatRoomContentListFragment;
import co.torritro.app.fragments.SendMessageBarFragment;
import co.torritro.async_http_util.MyAppCation;
import co.torritro.client.LoginActivity;
import co.torritro.rongyun.views.PhotoActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The task and request chat rooms, from the app's start as the company user (member of every group). */
@RunWith(AppTestRunner.class)
public class ChatTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled in arrival order by the receiver registered in startLoggedIn; tests remove, read or
     * clear entries so that each wait sees only the broadcasts that follow it.
     */
    private final List<Intent> lastMessages = new ArrayList<>();

    /**
     * The order matters: the static token and connect flag are reset before launch, so the wait
     * below can only succeed on a token set by this launch, and the preferences and receiver are
     * in place before the app starts reading or broadcasting.
     */
    @Before
    public void startLoggedIn() throws Exception {
        RongIM.getInstance().logout();
        MyAppCation.rongyuntoken = null;
        MyAppCation.isRongyunConnect = false;
        // commit() writes synchronously, so the values are stored before AppStart.launch runs.
        app.getSharedPreferences("xinxi", Context.MODE_PRIVATE).edit()
                .putString("userName", "company@torritro.test").putString("passWord", "company123").commit();
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lastMessages.add(intent);
            }
        }, new IntentFilter("com.torritro.set_Last_Message"));
        AppStart.launch();
        // Launch is only treated as done once the app holds an IM token; the id check below
        // depends on it.
        waitFor(() -> MyAppCation.rongyuntoken != null);
        assertEquals("1", MyAppCation.ID);
    }

    /**
     * setup() drives the activity through create, start and resume, so the IM connection is
     * expected to be up as soon as it returns; the code, groupID and title extras are what the
     * chat screens receive.
     */
    private Activity chat(Class<? extends Activity> screen, String code, String groupID) {
        Intent intent = new Intent(app, screen).putExtra("code", code).putExtra("groupID", groupID).putExtra("title", "登录注册");
        Activity chat = Robolectric.buildActivity(screen, intent).setup().get();
        assertTrue(MyAppCation.isRongyunConnect);
        return chat;
    }

    /**
     * Depth-first search from view that returns the first match, or null when nothing matches;
     * callers dereference the result directly. A non-null text is compared after a cast to Button,
     * so it may only be passed when type is Button or a subclass of it.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition makes leaf views end the search with no
        // iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Sends a text and waits for its last-message broadcast and the server's answer. */
    private void sendText(Activity chat, String groupID) throws InterruptedException {
        // Clears old log entries, so that savedOnServer only counts the server answer to this
        // send.
        ShadowLog.clear();
        find(chat.getWindow().getDecorView(), EditText.class, null).setText("明天发版");
        find(chat.getWindow().getDecorView(), Button.class, "发送").performClick();
        // Both must hold: the broadcast says the chat announced the message, and the logged answer
        // says the server stored it.
        waitFor(() -> !lastMessages.isEmpty() && savedOnServer());
        // Removing the entry leaves lastMessages empty again for the next wait in the same test.
        Intent last = lastMessages.remove(0);
        assertEquals(groupID, last.getStringExtra("groupID"));
        assertEquals("明天发版", last.getStringExtra("lastest_content"));
        assertEquals("我", last.getStringExtra("sendUserName"));
    }

    /**
     * True once any "tst" log entry since the last clear is exactly a success body with a numeric
     * data field, for example {"success":true,"data":3}.
     */
    private static boolean savedOnServer() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tst")) {
            if (item.msg.matches("\\{\"success\":true,\"data\":\\d+\\}")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes an 8×8 PNG to a fixed name in the cache directory, replacing the file from any
     * earlier call.
     */
    private static File photo(Context context) throws Exception {
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void taskChatSendsATextAndAPickedImageToTheGroup() throws Exception {
        Activity chat = chat(ConversationActivity.class, "T4", "104");
        sendText(chat, "104");

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/1");
        // The shadow resolver hands these PNG bytes to whoever opens the picked URI, so the chat
        // reads a real decodable image.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        find(chat.getWindow().getDecorView(), Button.class, "图片").performClick();
        // The image button must start a content picker; its result is delivered through
        // receiveResult below, as if the user had chosen the picked URI.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Cleared here rather than before the click, so the wait below sees only the answer to the
        // image send.
        ShadowLog.clear();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> !lastMessages.isEmpty() && savedOnServer());
        // An image message is announced with the placeholder text "[图片]" as its last content.
        assertEquals("[图片]", lastMessages.get(0).getStringExtra("lastest_content"));

        RongIM.getInstance().logout();
        assertFalse(MyAppCation.isRongyunConnect);
        lastMessages.clear(); // a text that the cut connection fails to send is not announced as the last
        find(chat.getWindow().getDecorView(), EditText.class, null).setText("断线了");
        find(chat.getWindow().getDecorView(), Button.class, "发送").performClick();
        // Runs every pending main-thread task, so a broadcast that the failed send might post
        // would be in lastMessages before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastMessages.isEmpty());
    }

    /** Sets its adapter in onCreate, before its view exists, as a plain list fragment may. */
    public static class EarlyList extends ChatRoomContentListFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[] { "你好" }));
        }
    }

    @Test
    public void theHandMadeChatListShowsAnEarlyAdapterAndTheBarsPhotoGetsAFileName() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EarlyList list = new EarlyList();
        SendMessageBarFragment bar = new SendMessageBarFragment();
        // commitNow() adds both fragments synchronously, so their views exist on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, list).add(android.R.id.content, bar).commitNow();
        assertTrue(list.getListView().isShown());
        // The list view wraps the fragment's adapter in a HeaderViewListAdapter, so the check
        // compares the wrapped adapter rather than the one the list view returns.
        assertEquals(list.getListAdapter(), ((HeaderViewListAdapter) list.getListView().getAdapter()).getWrappedAdapter());

        // The storage state is set to mounted so that the take-picture button goes on to start the
        // camera intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bar.getView().findViewById(co.torritro.client.R.id.fragment_send_msg_bar_take_pic).performClick();
        Uri output = shadowOf(host).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        assertEquals(Environment.getExternalStorageDirectory(), photo.getParentFile());
        // The file name may contain only word characters, dots and dashes; the name itself is the
        // failure message.
        assertTrue(photo.getName(), photo.getName().matches("[\\w.-]+"));
    }

    @Test
    public void requestChatSendsATextAndItsRightButtonOpensTheRequestGroup() throws Exception {
        // Request chats use a group ID of the form request:<code>, and that ID is what their
        // last-message broadcast carries.
        Activity chat = chat(RequestConversationActivity.class, "R3", "request:R3");
        sendText(chat, "request:R3");

        chat.findViewById(co.torritro.client.R.id.id_fragment_title_right_btn).performClick();
        Intent info = shadowOf(chat).getNextStartedActivity();
        // The right title button opens the request group screen for the same code that the chat
        // was opened with.
        assertEquals(RequestGroupInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("R3", info.getStringExtra("code"));
    }

    @Test
    public void aTapOnAReceivedImageOpensThePhoto() throws Exception {
        Activity chat = chat(ConversationActivity.class, "T4", "104");
        Uri uri = Uri.fromFile(photo(app));
        // A message from user "2" arrives in group 104 with the same file URI for both image
        // fields, so whichever one the chat uses points at a readable PNG.
        RongIM.receiveMessage("2", Conversation.ConversationType.GROUP, "104", new ImageMessage(uri, uri, null));
        ListView list = find(chat.getWindow().getDecorView(), ListView.class, null);
        int last = list.getAdapter().getCount() - 1;
        // The row view is built through the adapter before the click, and the last index is passed
        // as both position and id, because the received image is the newest row.
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);

        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
        // Builds the photo screen from the exact intent that the chat started, and checks that it
        // put an image into its ImageView.
        Activity photo = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        assertNotNull(find(photo.getWindow().getDecorView(), ImageView.class, null).getDrawable());
    }

    @Test
    public void aPushLinkOpensTheMainScreenWhenLoggedInElseTheLoginForm() throws Exception {
        // setPackage limits resolution to this app, so the check below shows that the manifest
        // routes the link to ConversationActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://co.torritro.client/conversation/group?push=1"))
                .setPackage(app.getPackageName());
        assertEquals(ConversationActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity chat = Robolectric.buildActivity(ConversationActivity.class, link).setup().get();
        // While the login flag is true, the chat opened from the link forwards to the main tab
        // screen.
        assertEquals(MainTabActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // The login flag is cleared, so the same link must now lead to the login form and close
        // the chat.
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", false).commit();
        chat = Robolectric.buildActivity(ConversationActivity.class, link).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }
}
