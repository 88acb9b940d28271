package co.torritro.rongyun.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

/**
 * Taps in a conversation: a tap on an image message opens it in PhotoActivity ("photo": the local
 * image if there is one, else the remote one; "thumbnail"). Other taps keep the default handling.
 */
public class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

	@Override
	public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
		return false;
	}

	@Override
	public boolean onMessageClick(Context context, View view, Message message) {
		if (message.getContent() instanceof ImageMessage) {
			ImageMessage image = (ImageMessage) message.getContent();
			Intent intent = new Intent(context, PhotoActivity.class);
			intent.putExtra("photo", image.getLocalUri() != null ? image.getLocalUri() : image.getRemoteUri());
			intent.putExtra("thumbnail", image.getThumUri());
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public boolean onMessageLongClick(Context context, View view, Message message) {
		return false;
	}
}
