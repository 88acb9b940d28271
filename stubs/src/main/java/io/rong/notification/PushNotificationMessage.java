// Stand-in for the RongCloud IM SDK: a message handed on through the push channel, which the
// stand-in uses while this device is not connected.
package io.rong.notification;

import android.net.Uri;

import io.rong.imlib.model.Conversation;

public class PushNotificationMessage {

    private final String messageId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String pushContent;
    private final String pushData;
    private final Uri senderPortraitUri;
    private final String targetUserName;

    public PushNotificationMessage(String messageId, Conversation.ConversationType conversationType, String targetId,
            String pushContent, String pushData, Uri senderPortraitUri, String targetUserName) {
        this.messageId = messageId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.pushContent = pushContent;
        this.pushData = pushData;
        this.senderPortraitUri = senderPortraitUri;
        this.targetUserName = targetUserName;
    }

    public String getMessageId() {
        return messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushData() {
        return pushData;
    }

    public Uri getSenderPortraitUri() {
        return senderPortraitUri;
    }

    public String getTargetUserName() {
        return targetUserName;
    }
}
