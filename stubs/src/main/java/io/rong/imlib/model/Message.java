// Stand-in for the RongCloud IM SDK: one message of a conversation, as the service keeps it.
package io.rong.imlib.model;

public class Message {

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private final long receivedTime;

    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId,
            MessageContent content, long receivedTime) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.receivedTime = receivedTime;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    /** The content's type name, e.g. "TextMessage". */
    public String getObjectName() {
        return content.getClass().getSimpleName();
    }
}
