// Stand-in for the RongCloud IM SDK: the conversation list, built in code. It lists the
// conversations that this device holds, the latest first, each with its target id (the stand-in
// knows no group names) and its last message's text; a tap opens the conversation's URI.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationListFragment extends Fragment {

    private static final List<ConversationListFragment> shown = new ArrayList<ConversationListFragment>();

    private List<Message> latest = Collections.emptyList();
    private final LatestAdapter adapter = new LatestAdapter();
    private ListView list;

    /** Shows again what every conversation list on screen holds. */
    public static void refreshShown() {
        for (ConversationListFragment fragment : new ArrayList<ConversationListFragment>(shown)) {
            fragment.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Message message = latest.get(position);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + getActivity().getPackageName()).buildUpon()
                    .appendPath("conversation").appendPath(message.getConversationType().getName())
                    .appendQueryParameter("targetId", message.getTargetId()).build()));
        });
        shown.add(this);
        refresh();
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shown.remove(this);
        list = null;
    }

    private void refresh() {
        if (list != null) {
            latest = RongIM.getInstance().getLatestMessages();
            adapter.notifyDataSetChanged();
        }
    }

    private class LatestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return latest.size();
        }

        @Override
        public Object getItem(int position) {
            return latest.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            int dp = Math.round(context.getResources().getDisplayMetrics().density);
            Message message = latest.get(position);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(16 * dp, 8 * dp, 16 * dp, 8 * dp);
            TextView title = new TextView(context);
            title.setTextSize(16);
            title.setText(message.getTargetId());
            row.addView(title);
            TextView text = new TextView(context);
            text.setText(message.getContent() instanceof ImageMessage ? "[图片]"
                    : message.getContent() instanceof VoiceMessage ? "[语音]" : ConversationFragment.describe(message));
            row.addView(text);
            return row;
        }
    }
}
