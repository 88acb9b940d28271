/*
 * Stand-in for the RongCloud IM SDK: a chat service on this device, with no network.
 *
 * Tokens: the app's server stand-in issues IM tokens of the form "im:<userId>:<hex>", and nothing
 * else makes them. connect accepts a token that matches ^im:([^:]+):[0-9a-f]+$ and connects as
 * group 1, the user id; any other token gets onTokenIncorrect.
 *
 * Messages are kept in memory per conversation while the process lives. What this device sends
 * goes through the OnSendMessageListener; what another member sends reaches this device through
 * receiveMessage, which hands it to the OnReceiveMessageListener while connected and to the
 * OnReceivePushMessageListener when not.
 */
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnSendMessageListener {
        /** Returns the message to send, or null to send nothing. */
        Message onSend(Message message);

        /** errorCode is null when the message was sent. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode {
        NOT_CONNECTED
    }

    /** Taps in a conversation; true when the app has handled the tap. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static final Pattern TOKEN = Pattern.compile("^im:([^:]+):[0-9a-f]+$");
    private static final RongIM INSTANCE = new RongIM();
    private static final RongIMClientWrapper CLIENT = new RongIMClientWrapper();

    private static String userId;
    private static int messageCount;
    private static RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private static RongIMClient.OnReceivePushMessageListener receivePushMessageListener;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static OnSendMessageListener sendMessageListener;
    private static final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders =
            new EnumMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>(Conversation.ConversationType.class);
    /** The conversation of the latest message last. */
    private static final Map<String, List<Message>> conversations = new LinkedHashMap<String, List<Message>>();

    public static void init(Context context) {
        RongContext.init(context);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (RongContext.getInstance() == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_INIT);
            return;
        }
        Matcher matcher = TOKEN.matcher(token == null ? "" : token);
        if (!matcher.matches()) {
            callback.onTokenIncorrect();
            return;
        }
        userId = matcher.group(1);
        callback.onSuccess(userId);
        // After onSuccess, so that a status listener set there hears it too.
        changeStatus(ConnectionStatus.CONNECTED);
    }

    public void logout() {
        if (userId != null) {
            userId = null;
            changeStatus(ConnectionStatus.DISCONNECTED);
        }
    }

    private static void changeStatus(ConnectionStatus status) {
        if (RongIMClientWrapper.connectionStatusListener != null) {
            RongIMClientWrapper.connectionStatusListener.onChanged(status);
        }
    }

    public RongIMClientWrapper getRongIMClient() {
        return CLIENT;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        receivePushMessageListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /** The + panel entries of every conversation of this type. */
    public static void resetInputExtensionProvider(Conversation.ConversationType type,
            InputProvider.ExtendProvider[] providers) {
        extendProviders.put(type, providers);
        ConversationFragment.refreshShown();
    }

    public static InputProvider.ExtendProvider[] getInputExtensionProviders(Conversation.ConversationType type) {
        InputProvider.ExtendProvider[] providers = extendProviders.get(type);
        return providers == null ? new InputProvider.ExtendProvider[0] : providers;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
        ConversationFragment.refreshShown();
    }

    /** From the cache, else from the app's provider (kept if the app asked for caching); may be null. */
    public UserInfo getUserInfo(String id) {
        UserInfo info = userInfoCache.get(id);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(id);
            if (info != null && cacheUserInfo) {
                userInfoCache.put(id, info);
            }
        }
        return info;
    }

    /** The conversation's messages, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        return Collections.unmodifiableList(conversation(type, targetId));
    }

    /** The last message of each conversation, the latest first. */
    public List<Message> getLatestMessages() {
        List<Message> latest = new ArrayList<Message>();
        for (List<Message> messages : conversations.values()) {
            if (!messages.isEmpty()) {
                latest.add(0, messages.get(messages.size() - 1));
            }
        }
        return latest;
    }

    private static List<Message> conversation(Conversation.ConversationType type, String targetId) {
        String key = type.getName() + "/" + targetId;
        List<Message> messages = conversations.get(key);
        if (messages == null) {
            messages = new ArrayList<Message>();
            conversations.put(key, messages);
        }
        return messages;
    }

    /** Keeps the message; its conversation becomes the latest. */
    private static void store(Message message) {
        String key = message.getConversationType().getName() + "/" + message.getTargetId();
        List<Message> messages = conversation(message.getConversationType(), message.getTargetId());
        messages.add(message);
        messageCount++;
        conversations.remove(key);
        conversations.put(key, messages);
        ConversationListFragment.refreshShown();
    }

    /** Sends as the connected user; without a connection the message is not kept. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = new Message(type, targetId, userId, content, System.currentTimeMillis());
        if (sendMessageListener != null) {
            message = sendMessageListener.onSend(message);
            if (message == null) {
                return;
            }
        }
        SentMessageErrorCode error = null;
        if (userId == null) {
            error = SentMessageErrorCode.NOT_CONNECTED;
        } else {
            store(message);
        }
        if (sendMessageListener != null) {
            sendMessageListener.onSent(message, error);
        }
        ConversationFragment.refreshShown();
    }

    /** The service side: a message that another member sent reaches this device. */
    public static Message receiveMessage(String senderUserId, Conversation.ConversationType type, String targetId,
            MessageContent content) {
        Message message = new Message(type, targetId, senderUserId, content, System.currentTimeMillis());
        store(message);
        if (userId != null) {
            if (receiveMessageListener != null) {
                receiveMessageListener.onReceived(message, 0);
            }
        } else if (receivePushMessageListener != null) {
            UserInfo sender = userInfoCache.get(senderUserId);
            String text = content instanceof TextMessage ? ((TextMessage) content).getContent() : message.getObjectName();
            receivePushMessageListener.onReceivePushMessage(new PushNotificationMessage(String.valueOf(messageCount),
                    type, targetId, text, new String(content.encode()), sender == null ? null : sender.getPortraitUri(),
                    sender == null ? senderUserId : sender.getName()));
        }
        ConversationFragment.refreshShown();
        return message;
    }
}
