// Stand-in for the Umeng feedback SDK's SyncListener: hears the outcome of Conversation.sync.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

	void onReceiveDevReply(List<Reply> replyList);

	void onSendUserReply(List<Reply> replyList);
}
