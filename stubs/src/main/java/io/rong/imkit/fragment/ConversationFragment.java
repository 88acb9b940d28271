// Stand-in for the RongCloud IM SDK: a conversation screen, built in code. It shows the
// conversation's messages with the senders' names and portraits, a text box with a send button,
// and a button for each + panel entry set for the conversation's type.
package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.tools.PhotoFragment;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationFragment extends Fragment {

    private static final List<ConversationFragment> shown = new ArrayList<ConversationFragment>();

    private Conversation.ConversationType type;
    private String targetId;
    private List<Message> messages = Collections.emptyList();
    private InputProvider.ExtendProvider[] providers = new InputProvider.ExtendProvider[0];
    private final MessageAdapter adapter = new MessageAdapter();
    private ListView list;
    private LinearLayout extendBar;

    /** rong://<package>/conversation/<type name>?targetId=<id> */
    public void setUri(Uri uri) {
        List<String> path = uri.getPathSegments();
        type = null;
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (path.size() > 1 && t.getName().equals(path.get(1))) {
                type = t;
            }
        }
        targetId = uri.getQueryParameter("targetId");
        refresh();
    }

    /** Shows again what every conversation on screen holds. */
    public static void refreshShown() {
        for (ConversationFragment fragment : new ArrayList<ConversationFragment>(shown)) {
            fragment.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
            if (listener != null) {
                listener.onMessageClick(getActivity(), view, messages.get(position));
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
            return listener != null && listener.onMessageLongClick(getActivity(), view, messages.get(position));
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        extendBar = new LinearLayout(context);
        root.addView(extendBar);
        LinearLayout inputBar = new LinearLayout(context);
        final EditText input = new EditText(context);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (type != null && text.trim().length() > 0) {
                input.setText("");
                RongIM.getInstance().sendMessage(type, targetId, new TextMessage(text));
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);
        shown.add(this);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shown.remove(this);
        list = null;
    }

    private void refresh() {
        if (list == null) {
            return;
        }
        messages = type == null ? Collections.<Message>emptyList() : RongIM.getInstance().getMessages(type, targetId);
        adapter.notifyDataSetChanged();
        list.setSelection(messages.size() - 1);
        providers = type == null ? new InputProvider.ExtendProvider[0] : RongIM.getInputExtensionProviders(type);
        extendBar.removeAllViews();
        for (int i = 0; i < providers.length; i++) {
            final int requestCode = i + 1;
            Button button = new Button(extendBar.getContext());
            button.setText(providers[i].getTitle());
            button.setOnClickListener(
                    v -> startActivityForResult(providers[requestCode - 1].createIntent(getActivity()), requestCode));
            extendBar.addView(button);
        }
    }

    /** A + panel entry's answer: request code n is the n-th entry. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || type == null || requestCode < 1 || requestCode > providers.length) {
            return;
        }
        MessageContent content = providers[requestCode - 1].onActivityResult(getActivity(), data);
        if (content != null) {
            RongIM.getInstance().sendMessage(type, targetId, content);
        }
    }

    /**
     * In this stub a message that is not text, rich text, an information notice or voice shows
     * only its object name, and a voice message shows only its duration. The SDK instead draws
     * each message type through the template registered for it.
     */
    static String describe(Message message) {
        MessageContent content = message.getContent();
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof RichContentMessage) {
            return ((RichContentMessage) content).getContent();
        } else if (content instanceof InformationNotificationMessage) {
            return ((InformationNotificationMessage) content).getMessage();
        } else if (content instanceof VoiceMessage) {
            return "[语音] " + ((VoiceMessage) content).getDuration() + "\"";
        }
        return message.getObjectName();
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            int dp = Math.round(context.getResources().getDisplayMetrics().density);
            final Message message = messages.get(position);
            final UserInfo user = RongIM.getInstance().getUserInfo(message.getSenderUserId());
            LinearLayout row = new LinearLayout(context);
            row.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);

            ImageView portrait = new ImageView(context);
            portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
            portrait.setBackgroundColor(Color.LTGRAY);
            portrait.setImageBitmap(PhotoFragment.decode(context, user == null ? null : user.getPortraitUri(), 40 * dp));
            portrait.setOnClickListener(v -> {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null) {
                    listener.onUserPortraitClick(getActivity(), message.getConversationType(),
                            user != null ? user : new UserInfo(message.getSenderUserId(), null, null));
                }
            });
            row.addView(portrait, new LinearLayout.LayoutParams(40 * dp, 40 * dp));

            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setPadding(8 * dp, 0, 0, 0);
            TextView name = new TextView(context);
            name.setText(user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : message.getSenderUserId());
            column.addView(name);
            if (message.getContent() instanceof ImageMessage) {
                ImageMessage image = (ImageMessage) message.getContent();
                ImageView view = new ImageView(context);
                view.setAdjustViewBounds(true);
                view.setMaxWidth(160 * dp);
                view.setMaxHeight(160 * dp);
                Uri uri = image.getThumUri() != null ? image.getThumUri() : image.getLocalUri();
                view.setImageBitmap(PhotoFragment.decode(context, uri, 160 * dp));
                column.addView(view);
            } else {
                TextView text = new TextView(context);
                text.setText(describe(message));
                column.addView(text);
            }
            row.addView(column);
            return row;
        }
    }
}
