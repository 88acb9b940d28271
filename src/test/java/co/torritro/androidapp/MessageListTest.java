package co.torritro.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.torritro.app.ProgramMessageListActivity;
import co.torritro.app.ProjectOwnerMessageListActivity;
import co.torritro.client.R;
import co.torritro.project.view.LoadingDialog;
import co.torritro.rongyun.views.LoaDingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The message list that the chat notifications open, and its offline banner. */
@RunWith(AppTestRunner.class)
public class MessageListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts reload broadcasts seen by the receiver that the banner test registers.
     */
    private int reloads;

    private void send(String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
        // LocalBroadcastManager delivers through the main looper, so idling runs the receivers
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(ListView list, int position) {
        // Each row is built fresh from the adapter, and its first and second TextViews are joined
        // with a space.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }

    @Test
    public void theListShowsEachConversationsLastTextTheLatestFirstAndATapOpensIt() {
        RongIM.receiveMessage("3", Conversation.ConversationType.GROUP, "901", new TextMessage("你好"));
        RongIM.receiveMessage("5", Conversation.ConversationType.GROUP, "902", new TextMessage("需求已更新"));
        // This image arrives after the text in 901, so 901 is the latest conversation. Its row
        // shows the image's text form, not the earlier text.
        RongIM.receiveMessage("3", Conversation.ConversationType.GROUP, "901",
                new ImageMessage(null, null, Uri.parse("http://127.0.0.1/a.jpg")));
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://co.torritro.client/conversationlist"));
        Activity screen = Robolectric.buildActivity(MessageActivity.class, open).setup().get();

        // The ListView is the first child of the conversation-list container.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.conversationlist)).getChildAt(0);
        assertEquals("901 [图片]", texts(list, 0));
        assertEquals("902 需求已更新", texts(list, 1));
        // Position 1 is 902, so the started intent must carry that group's conversation URI.
        list.performItemClick(null, 1, 1);
        assertEquals("rong://co.torritro.client/conversation/group?targetId=902",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void theOfflineBannerShowsAndHidesWithTheNetworkAndATapReloadsOnceItIsBack() {
        // Clears any loading dialog left from another test, so the latest-dialog check below sees
        // this screen's dialog.
        LoaDingDialog.dismissProcess();
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://co.torritro.client/conversationlist"));
        // The conversation-list URI must resolve to MessageActivity through the manifest.
        assertEquals(MessageActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class, open).setup();
        Activity list = screen.get();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloads++;
            }
        }, new IntentFilter("com.torritro.add_groups"));
        View banner = list.findViewById(R.id.un_interNet);
        assertEquals(View.GONE, banner.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        send("com.torritro.unInternet");
        assertEquals(View.VISIBLE, banner.getVisibility());
        // While still offline, the tap must not send a reload.
        banner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reloads);

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the same tap sends exactly one reload and shows a LoadingDialog.
        banner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reloads);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);

        // The network-return broadcast hides the banner without a tap.
        send("com.torritro.hasInternet");
        assertEquals(View.GONE, banner.getVisibility());

        // The screen goes with its dialog still up; the next screen's tap shows a dialog of its own.
        screen.pause().stop().destroy();
        Activity next = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        send("com.torritro.unInternet");
        next.findViewById(R.id.un_interNet).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The dialog's base context must be the new screen, not the one destroyed with its dialog
        // still up.
        assertEquals(next, ((ContextWrapper) loading.getContext()).getBaseContext());
        // Closes the dialog so it does not show in later tests.
        LoaDingDialog.dismissProcess();
    }

    /** The filters that receivers declared in the given class hold in the local broadcast manager. */
    @SuppressWarnings("unchecked")
    private int registrations(Class<?> owner) throws Exception {
        // The private map runs from each receiver to its filters. Reflection is the only way the
        // test can count what stays registered.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        int n = 0;
        for (Map.Entry<BroadcastReceiver, List<IntentFilter>> e
                : ((Map<BroadcastReceiver, List<IntentFilter>>) receivers.get(LocalBroadcastManager.getInstance(app))).entrySet()) {
            // Only receivers whose class is nested in owner are counted, and each one adds the
            // number of filters it holds.
            n += e.getKey().getClass().getEnclosingClass() == owner ? e.getValue().size() : 0;
        }
        return n;
    }

    @Test
    public void bothMessageListsHoldTheirNetworkReceiverOnceWhileTheirViewIsUp() throws Exception {
        // These are counts from before the screen exists, so the asserts compare differences and
        // ignore receivers left by other tests.
        int program = registrations(ProgramMessageListActivity.class), owner = registrations(ProjectOwnerMessageListActivity.class);
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
        FragmentManager fm = screen.get().getSupportFragmentManager();
        // The owner list is added next to the fragments that the screen already holds.
        fm.beginTransaction().add(R.id.for_all, new ProjectOwnerMessageListActivity()).commit();
        fm.executePendingTransactions();
        for (Fragment list : new ArrayList<>(fm.getFragments())) { // each view goes and comes back, as on a page switch
            fm.beginTransaction().detach(list).commit();
            fm.executePendingTransactions();
            fm.beginTransaction().attach(list).commit();
            fm.executePendingTransactions();
        }
        // After every detach and attach, each class still holds one more filter than before. The
        // receiver is not registered twice.
        assertEquals(program + 1, registrations(ProgramMessageListActivity.class));
        assertEquals(owner + 1, registrations(ProjectOwnerMessageListActivity.class));

        screen.pause().stop().destroy();
        // Destroying the screen must take each count back to where it started.
        assertEquals(program, registrations(ProgramMessageListActivity.class));
        assertEquals(owner, registrations(ProjectOwnerMessageListActivity.class));
    }
}
