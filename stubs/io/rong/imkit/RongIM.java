// Stand-in for RongCloud IMKit's RongIM (not served here): an in-process IM client. There is no server:
// messages are kept in memory per connected user and conversation, and the other end of a conversation
// lives in this same process: a sent message is also stored in each recipient's conversation (the other
// member, or the members of the group last asked of the group-members provider), unread there; the receive
// listener hears it when that recipient connects (one user is connected at a time). Callbacks arrive on the
// main looper.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIM {

    public interface UserInfoProvider {
        /** Returns the info, or null when it will be given later through refreshUserInfoCache. */
        UserInfo getUserInfo(String userId);
    }

    public interface GroupUserInfoProvider {
        /** Returns the info, or null when it will be given later through refreshGroupUserInfoCache. */
        GroupUserInfo getGroupUserInfo(String groupId, String userId);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }

    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    /** Taps in the conversation screen; returning true means the app handled the tap. */
    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public enum SentMessageErrorCode {
        NOT_CONNECTED
    }

    public interface OnSendMessageListener {
        /** Called before sending; the returned message is sent, null drops it. */
        Message onSend(Message message);

        /** errorCode is null when the message was sent. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    /** What the client keeps of one conversation. */
    private static class Stored {
        final Conversation.ConversationType type;
        final List<Message> messages = new ArrayList<>();
        int unread;

        Stored(Conversation.ConversationType type) {
            this.type = type;
        }
    }

    /** What the client keeps for one user. */
    private static class Account {
        final Map<String, Stored> conversations = new LinkedHashMap<>();
        final Set<String> blacklist = new HashSet<>();
        /** Messages received while another user was connected, told to the receive listener on connect. */
        final List<Message> pending = new ArrayList<>();
    }

    private static RongIM sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Account> mAccounts = new HashMap<>();
    /** Member ids of each group, as the group-members provider last answered. */
    private final Map<String, List<String>> mGroupMembers = new HashMap<>();
    private String mUserId;
    private boolean mConnected;

    private RongIMClient.ConnectionStatusListener mConnectionStatusListener;
    private RongIMClient.OnReceiveMessageListener mReceiveMessageListener;
    private OnSendMessageListener mSendMessageListener;
    private ConversationClickListener mConversationClickListener;
    private IGroupMembersProvider mGroupMembersProvider;
    private boolean mMessageAttachedUserInfo;
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> mUnreadObservers = new LinkedHashMap<>();
    /** Screens showing stored data; run after every change of messages or cached infos. */
    private final List<Runnable> mWatchers = new ArrayList<>();

    /** A process start: the client begins empty, with nobody connected. */
    public static void init(Context context) {
        sInstance = new RongIM();
        RongUserInfoManager.reset();
    }

    public static RongIM getInstance() {
        if (sInstance == null) {
            sInstance = new RongIM();
        }
        return sInstance;
    }

    /** Succeeds for a token "rongtoken:<userid>:<random>", connecting that user. */
    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        final RongIM im = getInstance();
        final String userId = userIdOf(token);
        im.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    callback.onTokenIncorrect();
                    return;
                }
                im.mUserId = userId;
                im.mConnected = true;
                im.tellConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                callback.onSuccess(userId);
                List<Message> pending = new ArrayList<>(im.account().pending);
                im.account().pending.clear();
                for (int i = 0; i < pending.size() && im.mReceiveMessageListener != null; i++) {
                    im.mReceiveMessageListener.onReceived(pending.get(i), pending.size() - 1 - i);
                }
                im.tellUnreadCount();
                im.changed();
            }
        });
    }

    private static String userIdOf(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split(":", -1);
        if (parts.length != 3 || !parts[0].equals("rongtoken") || parts[1].isEmpty() || parts[2].isEmpty()) {
            return null;
        }
        return parts[1];
    }

    public void disconnect() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnected = false;
                tellConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        });
    }

    private void tellConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (mConnectionStatusListener != null) {
            mConnectionStatusListener.onChanged(status);
        }
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setGroupUserInfoProvider(GroupUserInfoProvider provider, boolean isCacheGroupUserInfo) {
        RongUserInfoManager.getInstance().setGroupUserInfoProvider(provider, isCacheGroupUserInfo);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        getInstance().mConversationClickListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        getInstance().mConnectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        getInstance().mReceiveMessageListener = listener;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        mSendMessageListener = listener;
    }

    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        mGroupMembersProvider = provider;
    }

    /** When set, the UserInfo a delivered message carries goes into the user-info cache. */
    public void setMessageAttachedUserInfo(boolean attached) {
        mMessageAttachedUserInfo = attached;
    }

    /** The small conversation screen shows no read receipts (the other end is this process). */
    public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
    }

    /** The small conversation screen has no new-message badge. */
    public void enableNewComingMessageIcon(boolean enable) {
    }

    /** The small conversation screen has no unread-above badge. */
    public void enableUnreadMessageIcon(boolean enable) {
    }

    /** The observer is told the total unread count of these types now and after every change. */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        mUnreadObservers.put(observer, types);
        tellUnreadCount();
    }

    private void tellUnreadCount() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> entry
                        : new ArrayList<>(mUnreadObservers.entrySet())) {
                    List<Conversation.ConversationType> types = Arrays.asList(entry.getValue());
                    int count = 0;
                    for (Stored stored : account().conversations.values()) {
                        if (types.contains(stored.type)) {
                            count += stored.unread;
                        }
                    }
                    entry.getKey().onCountChanged(count);
                }
            }
        });
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
    }

    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sends through the send listener, stores the message in its conversation and delivers it to the
     * other end (this process). Without a connection it is stored as FAILED and not delivered.
     */
    public void sendMessage(final Message message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Message sent = mSendMessageListener == null ? message : mSendMessageListener.onSend(message);
                if (sent == null) {
                    return;
                }
                sent.setSenderUserId(mUserId);
                sent.setReceivedTime(System.currentTimeMillis());
                sent.setSentStatus(mConnected ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
                String key = key(sent.getConversationType(), sent.getTargetId());
                Stored stored = account().conversations.get(key);
                if (stored == null) {
                    stored = new Stored(sent.getConversationType());
                    account().conversations.put(key, stored);
                }
                stored.messages.add(sent);
                changed();
                if (mSendMessageListener != null) {
                    mSendMessageListener.onSent(sent, mConnected ? null : SentMessageErrorCode.NOT_CONNECTED);
                }
                if (mConnected) {
                    deliver(sent);
                }
            }
        });
    }

    /** Stores the message in each recipient's side of the conversation, unread there; blacklists hold it back. */
    private void deliver(Message message) {
        boolean isPrivate = message.getConversationType() == Conversation.ConversationType.PRIVATE;
        List<String> recipients = new ArrayList<>();
        if (isPrivate) {
            recipients.add(message.getTargetId());
        } else if (mGroupMembers.containsKey(message.getTargetId())) {
            recipients.addAll(mGroupMembers.get(message.getTargetId()));
        }
        recipients.remove(mUserId);
        if (mMessageAttachedUserInfo && message.getContent().getUserInfo() != null) {
            RongUserInfoManager.getInstance().setUserInfo(message.getContent().getUserInfo());
        }
        for (String recipient : recipients) {
            Account account = account(recipient);
            if (isPrivate && account.blacklist.contains(mUserId)) {
                continue;
            }
            Message received = Message.obtain(isPrivate ? mUserId : message.getTargetId(), message.getConversationType(), message.getContent());
            received.setSenderUserId(mUserId);
            received.setReceivedTime(message.getReceivedTime());
            received.setSentStatus(Message.SentStatus.SENT);
            String key = key(received.getConversationType(), received.getTargetId());
            Stored stored = account.conversations.get(key);
            if (stored == null) {
                stored = new Stored(received.getConversationType());
                account.conversations.put(key, stored);
            }
            stored.messages.add(received);
            stored.unread++;
            account.pending.add(received);
        }
        tellUnreadCount();
        changed();
    }

    /** The stored messages of a conversation, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        Stored stored = account().conversations.get(key(type, targetId));
        return stored == null ? new ArrayList<Message>() : new ArrayList<>(stored.messages);
    }

    /** Null when nothing is stored for this conversation. */
    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        Stored stored = account().conversations.get(key(type, targetId));
        if (stored == null) {
            return null;
        }
        Message latest = stored.messages.get(stored.messages.size() - 1);
        return new Conversation(latest.getContent(), latest.getReceivedTime(), stored.unread);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        clearMessages(type, targetId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(true);
            }
        });
    }

    /** Drops the conversation's messages and with them its unread count. */
    public void clearMessages(Conversation.ConversationType type, String targetId) {
        if (account().conversations.remove(key(type, targetId)) != null) {
            tellUnreadCount();
            changed();
        }
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        clearMessagesUnreadStatus(type, targetId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(true);
            }
        });
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Stored stored = account().conversations.get(key(type, targetId));
        if (stored != null && stored.unread > 0) {
            stored.unread = 0;
            tellUnreadCount();
        }
    }

    /** Messages of a blacklisted user no longer reach this client. Needs a connected user. */
    public void addToBlacklist(final String userId, final RongIMClient.OperationCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnected) {
                    callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
                    return;
                }
                account().blacklist.add(userId);
                callback.onSuccess();
            }
        });
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
        changed();
    }

    public void refreshGroupUserInfoCache(GroupUserInfo groupUserInfo) {
        RongUserInfoManager.getInstance().setGroupUserInfo(groupUserInfo);
        changed();
    }

    /** Asks the group-members provider for a group's members; their infos go into the user-info cache. */
    public void requestGroupMembers(String groupId) {
        if (mGroupMembersProvider == null) {
            return;
        }
        mGroupMembersProvider.getGroupMembers(groupId, new IGroupMemberCallback() {
            @Override
            public void onGetGroupMembersResult(List<UserInfo> members) {
                List<String> ids = new ArrayList<>();
                mGroupMembers.put(groupId, ids);
                for (UserInfo member : members) {
                    ids.add(member.getUserId());
                    RongUserInfoManager.getInstance().setUserInfo(member);
                }
                changed();
            }
        });
    }

    public String getCurrentUserId() {
        return mUserId;
    }

    public ConversationClickListener getConversationClickListener() {
        return mConversationClickListener;
    }

    public void addWatcher(Runnable watcher) {
        mWatchers.add(watcher);
    }

    public void removeWatcher(Runnable watcher) {
        mWatchers.remove(watcher);
    }

    private void changed() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Runnable watcher : new ArrayList<>(mWatchers)) {
                    watcher.run();
                }
            }
        });
    }

    private Account account() {
        return account(mUserId);
    }

    private Account account(String userId) {
        Account account = mAccounts.get(userId);
        if (account == null) {
            account = new Account();
            mAccounts.put(userId, account);
        }
        return account;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }
}
