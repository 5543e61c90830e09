/*
 * Connects the app to the Rong IM SDK and bridges its events to the app's own server and
 * broadcasts. init() loads a stored token or fetches a new one, then connect() registers every
 * provider, click handler and listener, and only once the connection succeeds. Received and sent
 * messages are turned into ChatItemDataBean previews by PackaingItem and getRongUserInfo, then
 * broadcast to the rest of the app. Sent messages are also reported to the server through
 * createChat. State is shared through mContext and the static Global.RONG_CLOUD_TOKEN and
 * Global.USERINFOMAP. The remaining public methods open chats, clear unread counts and refresh the
 * SDK's user cache.
 */
package com.dalnoren.daling.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.App;
import com.dalnoren.daling.activity.UserInfoMainActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.activity.rong.ConversationActivity;
import com.dalnoren.daling.bean.ChatItemDataBean;
import com.dalnoren.daling.bean.TextMessageExtraBean;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.google.gson.Gson;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 融云工具类
 */


public class RongUtils {

    private final String TAG = "融云监听111";

    /**
     * Used for SDK calls, server requests, broadcasts and starting activities. The
     * connection-status listener casts it to Activity, so the constructor must be given an
     * Activity for that path to run.
     */
    private Context mContext;
    /**
     * Conversation types whose unread totals are watched by the observer registered after a
     * successful connect; a change in any of these five types fires the unread-count broadcast.
     */
    private Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM,
            Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.APP_PUBLIC_SERVICE
    };
    /**
     * Conversation types for which the SDK is told to send read receipts, passed in onSuccess of
     * connect().
     */
    private Conversation.ConversationType[] readHuiZhiType = {Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.GROUP, Conversation.ConversationType.DISCUSSION
    };

    public RongUtils(Context context) {
        this.mContext = context;
    }

    /**
     * 初始化融云  连接融云服务
     */
    public void init() {
        // The token is persisted under a fixed key by getRongCloudToken(), so after the first
        // successful fetch later launches reuse it without a network call.
        Global.RONG_CLOUD_TOKEN = (String) Global.readSerializeData(mContext, "com.dalnoren.dalingrongtoken");  //本地存储的token
        if (!TextUtils.isEmpty(Global.RONG_CLOUD_TOKEN)) {  //如果不为空
            // A stored token that the server no longer accepts is handled in onTokenIncorrect,
            // which fetches a fresh one and reconnects.
            connect(Global.RONG_CLOUD_TOKEN);
        } else {
            getRongCloudToken();  //为空，联网刷新token
        }
    }


    private void connect(String token) {

        // Connects only when the current process name equals the package name, that is in the
        // app's main process, so any other process of the app that builds this class skips the
        // connection and all listener setup.
        if (mContext.getApplicationInfo().packageName.equals(App.getCurProcessName(mContext.getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    //Connect Token 错误。
                    Log.e("融云连接", "token错误");
                    //token非法，需重新从服务器端获取 Token。
                    getRongCloudToken();
                }

                @Override
                public void onSuccess(String userId) {
                    //成功
                    Log.e("融云连接", "onSuccess   chatid " + userId);

                    // Makes outgoing messages carry the sender's user info, which the onSend
                    // listener below fills from Global.USERINFOMAP.
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                    // The provider returns null right away and starts an async server request;
                    // getUserInfoMap later pushes the result into the SDK cache with
                    // refreshUserInfoCache. The true flag lets the SDK keep that cached info.
                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public UserInfo getUserInfo(String userId) {
                            //刷新融云服务器用户信息缓存中的指定userId对应的信息
                            getUserInfoMap(userId, true, "");
                            return null;
                        }
                    }, true);

                    // Same null-now, refresh-later pattern for a user's group-specific display
                    // name; only the nickname is fetched and cached for the given group.
                    RongIM.setGroupUserInfoProvider(new RongIM.GroupUserInfoProvider() {
                        @Override
                        public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
                            getUserInfoMap(userId, false, groupId);
                            return null;
                        }
                    }, true);

                    // The SDK asks for a group's member list (used, for example, when picking
                    // members); the list is delivered through the callback once the server
                    // responds.
                    RongIM.getInstance().setGroupMembersProvider(new RongIM.IGroupMembersProvider() {
                        @Override
                        public void getGroupMembers(String id, RongIM.IGroupMemberCallback iGroupMemberCallback) {
                            //获取群成员
                            getGroupChatMemberList(id, iGroupMemberCallback);
                        }
                    });

                    RongIM.getInstance().setReadReceiptConversationTypeList(readHuiZhiType);

                    RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
                        @Override
                        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo info, String s) {
                            // The current user's id comes from the shared user map; the string
                            // concatenation turns a missing id into "null" instead of throwing.
                            String selfid = "" + Global.USERINFOMAP.get("id");
                            String clickid = info.getUserId();
                            // Taps on the user with id "1" or on oneself return false, so the
                            // SDK's default handling applies and no profile screen opens.
                            if (TextUtils.equals("1", clickid) || TextUtils.equals(clickid, selfid)) {
                                //自己
                                return false;
                            }
                            //点击头像事件
                            Intent intent = new Intent(context, UserInfoMainActivity.class);
                            // Any other avatar opens that user's profile screen; returning true
                            // tells the SDK the click was handled.
                            intent.putExtra("id", info.getUserId());
                            mContext.startActivity(intent);
                            return true;
                        }

                        @Override
                        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
                            //长点击头像事件
                            return false;
                        }

                        @Override
                        public boolean onMessageClick(Context context, View view, Message message) {
                            //消息被点击
                            MessageContent messageContent = message.getContent();

                            // Only text messages whose extra JSON carries a non-empty url react to
                            // a tap, opening that url in WebActivity; bad JSON is caught and just
                            // logged.
                            if (messageContent instanceof TextMessage) {
                                String extra = ((TextMessage) messageContent).getExtra();
                                if (!TextUtils.isEmpty(extra)) {
                                    try {
                                        Gson gson = new Gson();
                                        TextMessageExtraBean bean = gson.fromJson(extra, TextMessageExtraBean.class);
                                        if (!TextUtils.isEmpty(bean.url)) {
                                            Log.e("系统消息url", bean.url);
                                            Intent intent = new Intent(mContext, WebActivity.class);
                                            intent.putExtra("url", bean.url);
                                            mContext.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Every message click is reported as handled, whether or not a page
                            // was opened.
                            return true;
                        }

                        @Override
                        public boolean onMessageLinkClick(Context context, String s, Message message) {
                            //消息被点击了Link
                            return false;
                        }

                        @Override
                        public boolean onMessageLongClick(Context context, View view, Message message) {
                            return false;
                        }
                    });

                    // Relays each connection-state change as a broadcast carrying the state's
                    // integer value under "connection_state", so screens can react to drops and
                    // reconnects.
                    if (RongIM.getInstance() != null) {
                        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
                            @Override
                            public void onChanged(final RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
                                //监听融云链接状态变化

                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    public void run() {
                                        Bundle mBundle = new Bundle();
                                        mBundle.putInt("connection_state", connectionStatus.getValue());

                                        //发送广播
                                        DalnorenBroadcastUtils mDalnorenBroadcastUtils = new DalnorenBroadcastUtils(mContext);
                                        mDalnorenBroadcastUtils.sendBroadcast("rongim_disconnection_flag", mBundle);
                                    }
                                });
                            }
                        });
                    }


                    // Turns on the kit's indicators for newly arriving messages and for unread
                    // messages inside a conversation view.
                    RongIM.getInstance().enableNewComingMessageIcon(true);

                    RongIM.getInstance().enableUnreadMessageIcon(true);

                    // Each time the unread total across conversationTypes changes, the new count
                    // is broadcast as "unreadcount" so badges elsewhere can update.
                    RongIM.getInstance().addUnReadMessageCountChangedObserver(new IUnReadMessageObserver() {
                        @Override
                        public void onCountChanged(int i) {
                            //当未读消息改变的时候
                            Bundle bundle = new Bundle();
                            bundle.putInt("unreadcount", i);
                            new DalnorenBroadcastUtils(mContext).sendBroadcast("rong_unread_msg", bundle);
                        }
                    }, conversationTypes);

                    RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                        @Override
                        public boolean onReceived(Message message, int i) {
                            //当收到消息的时候执行
                            Log.e("消息来了", "收到了消息");

                            // The sender's conversation type and target id drive both the
                            // order-refresh check and the notification below.
                            Conversation.ConversationType type = message.getConversationType();
                            String chatid = message.getTargetId();
                            MessageContent content = message.getContent();

                            if (content instanceof TextMessage) {
                                String extra = ((TextMessage) content).getExtra();
                                if (!TextUtils.isEmpty(extra)) {
                                    Log.e("文本消息extra", extra);
                                    try {
                                        Gson gson = new Gson();
                                        TextMessageExtraBean bean = gson.fromJson(extra, TextMessageExtraBean.class);
                                        // A text message whose extra JSON has is_fresh equal to
                                        // "1" acts as a signal: in a private chat it triggers a
                                        // broadcast asking the chat header to reload its order
                                        // status. It still goes on to be shown like any other
                                        // message.
                                        if (TextUtils.equals("1", bean.is_fresh)) {
                                            //是刷新标识
                                            if (type == Conversation.ConversationType.PRIVATE) {
                                                //刷新订单
                                                new DalnorenBroadcastUtils(mContext).sendBroadcast("refresh_skill_chat_header_order_status", null);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            //是从消息队列中获取消息  抽取更新的数据
                            ChatItemDataBean item = PackaingItem(chatid, message, true, true);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", item);
                            bundle.putSerializable("targetid", chatid);
                            // The packaged row and its target id are broadcast so the chat list
                            // can update without querying the SDK again.
                            new DalnorenBroadcastUtils(mContext).sendBroadcast("receive_rong_message_flag", bundle);
                            Global.playAudio(mContext.getApplicationContext());

                            // A system notification is posted only while the app is in the
                            // background; in the foreground the sound and broadcast alone signal
                            // the message.
                            if (!Global.isForeground(mContext)) {
                                setNotification(mContext, item.name, item.lastcontent, chatid, type);
                            }
                            // Returning true reports the message as handled by this listener.
                            return true;
                        }
                    });

                    RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
                        @Override
                        public Message onSend(Message message) {
                            //发送消息前置监听
                            message.getContent().setUserInfo(new UserInfo((String) Global.USERINFOMAP.get("id"), (String) Global.USERINFOMAP.get("nickname"), Uri.parse((String) Global.USERINFOMAP.get("avatar"))));
                            return message;
                        }

                        @Override
                        public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                            //发送消息后置监听

                            if (message.getContent() instanceof TextMessage) {
                                TextMessage textMessage = (TextMessage) message.getContent();
                                // Logs text message content alongside its escaped form from
                                // stringToUnicode, which shows each character's code, for example
                                // emoji surrogates.
                                Log.e("发送的表情", textMessage.getContent() + "   Unicode: " + stringToUnicode(textMessage.getContent()));
                            }

                            // Failed sends stop here: nothing is broadcast and nothing is reported
                            // to the server.
                            if (message.getSentStatus() == Message.SentStatus.FAILED) {
                                //消息发送失败需要做的处理
                                return false;
                            } else {
                                Conversation.ConversationType type = message.getConversationType();

                                try {
                                    String chatid = message.getTargetId();
                                    //是从消息队列中获取消息  抽取更新的数据
                                    ChatItemDataBean item = PackaingItem(chatid, message, false, false);

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", item);
                                    bundle.putSerializable("targetid", chatid);
                                    new DalnorenBroadcastUtils(mContext).sendBroadcast("send_rong_message_flag", bundle);

                                    // After a successful send the server is told about the chat
                                    // and its latest text, so its chat records stay in step with
                                    // the SDK.
                                    createChat(chatid, item.lastcontent, message.getConversationType());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // Returns false in both branches.
                            return false;
                        }
                    });
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    //连接失败
                    Log.e("融云连接", "onError  " + errorCode);
                }
            });
        }
    }


    //字符串转unicode编码格式,这种编码的格式
    public static String stringToUnicode(String string) {

        StringBuffer unicode = new StringBuffer();

        for (int i = 0; i < string.length(); i++) {
            // 取出每一个字符
            char c = string.charAt(i);
            // 转换为unicode
            if (c > 255) {
                unicode.append("\\u" + Integer.toHexString(c));
            } else {
                unicode.append("\\" + Integer.toHexString(c));
            }
        }

        return unicode.toString();
    }


    /**
     * 刷新融云服务器用户信息缓存中的指定userId对应的信息
     */
    private void getUserInfoMap(final String userid, final boolean isPrivateChat, final String groupId) {
        // The SDK may ask about an empty id; nothing is fetched for it, so the cache keeps
        // whatever it had.
        if (TextUtils.isEmpty(userid)) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("userid", userid);

        // Runs silently with no progress dialog, because it is triggered by SDK lookups rather
        // than by the user. Failures and errors are ignored, so the SDK keeps showing no info for
        // that user.
        MyBasePresenter.getInstance(mContext).progressShow(false, "").addRequestParams(map).getUserInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                Map<String, Object> user = (Map<String, Object>) baseDataBean.response;

                // For private info, a missing response or empty id leaves the cache untouched.
                // Otherwise the server's avatar_url becomes the portrait.
                if (isPrivateChat) {
                    //私聊
                    if (user == null || TextUtils.isEmpty((String) user.get("id"))) {
                        return;
                    }

                    //创建一个用户实体
                    UserInfo userInfo = new UserInfo((String) user.get("id"), (String) user.get("nickname"), Uri.parse((String) user.get("avatar_url")));

                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                    }

                } else {
                    //群聊
                    GroupUserInfo userInfo = new GroupUserInfo(groupId, userid, (String) user.get("nickname"));
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().refreshGroupUserInfoCache(userInfo);
                    }


                }
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }

            @Override
            public void onError(String error) {

            }


        });
    }

    /**
     * 获取群成员
     */
    private void getGroupChatMemberList(String id, final RongIM.IGroupMemberCallback callback) {

        // The group id is sent as the request parameter "id".
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        MyBasePresenter.getInstance(mContext).progressShow(false, "").addRequestParams(map).getGroupChatMemberList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                ArrayList<Map<String, Object>> response = (ArrayList<Map<String, Object>>) baseDataBean.response;
                // The callback is invoked only when the server returns at least one member. On an
                // empty list, a failure or an error it is never called.
                if (response != null && response.size() > 0) {
                    List<UserInfo> infoList = new ArrayList<>();

                    for (int i = 0; i < response.size(); i++) {
                        Map<String, Object> map = response.get(i);
                        // Each server entry maps to a UserInfo built from id, nickname and
                        // avatar_url.
                        UserInfo userInfo = new UserInfo((String) map.get("id"), (String) map.get("nickname"), Uri.parse((String) map.get("avatar_url")));
                        infoList.add(userInfo);
                    }

                    callback.onGetGroupMembersResult(infoList);

                }
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {


            }

            @Override
            public void onError(String error) {

            }


        });
    }

    //推送的通知   根据对应的参数自定义
    public void setNotification(Context context, String title, String content, String targetId, Conversation.ConversationType conversationType) {
        // Nothing is posted when both title and content are empty; one of them alone is enough.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) return;
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);  //设置状态栏图标 
        builder.setContentTitle(title);  //设置标题
        builder.setContentText(content); //设置文本

        builder.setAutoCancel(true); //点击对话框后会自动消失
        //设置外发的Intent


        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .appendQueryParameter("isFromPush", "false")
                .build();

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The PendingIntents share request code 0, but their data URIs differ by target id, so
        // each conversation's notification keeps its own link. FLAG_UPDATE_CURRENT refreshes the
        // title extras on reuse.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent); //执行intent
        //对话管理器
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // targetId must be a decimal integer string, since it becomes the notification id. A
        // second message from target "1024" reuses id 1024 and so replaces the earlier
        // notification instead of stacking.
        int notifyID = Integer.parseInt(targetId);  //通知的标识

        Notification notification = builder.build();

        //向通知管理器提交一条通知
        notificationManager.notify(notifyID, notification);
    }

    /**
     * 断开融云连接
     */
    public void disConnect() {
        // Does nothing when the SDK instance is absent.
        if (RongIM.getInstance() == null) return;
        RongIM.getInstance().disconnect();
    }

    /**
     * 融云私聊
     */
    public void startConversation(String chatname, String chatid) {

        // Opens the SDK's own private chat screen; the overload below adds extras and so builds
        // the intent itself.
        if (RongIM.getInstance() == null) return;
        //启动单聊
        RongIM.getInstance().startPrivateChat(mContext, chatid, chatname);
    }

    /**
     * 融云私聊
     */
    public void startConversation(String chatname, String chatid, int skillOrPropositionType, String skillOrPropositionId) {

        if (RongIM.getInstance() == null) return;
        //启动单聊

        Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("targetId", chatid)
                .appendQueryParameter("title", chatname).build();

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // These extras let the conversation screen know which skill or proposition started the
        // chat.
        intent.putExtra("skillOrPropositionType", skillOrPropositionType);
        intent.putExtra("id", skillOrPropositionId);

        mContext.startActivity(intent);

    }

    /**
     * 融云群聊
     */
    public void startGroupChat(String chatname, String chatid) {

        if (RongIM.getInstance() == null) return;
        //启动群聊
        RongIM.getInstance().startGroupChat(mContext, chatid, chatname);
    }

    public void startGroupChat(String chatname, String chatid, String id) {

        if (RongIM.getInstance() == null) return;
        // A group-chat deep link built like the private one, carrying an extra "id" for the opened
        // screen.
        Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                .appendQueryParameter("targetId", chatid)
                .appendQueryParameter("title", chatname).build();

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.putExtra("id", id);

        mContext.startActivity(intent);
    }

    /**
     * 清除未读信息，更改未读为 已读数量
     *
     * @param chatid
     */
    public void clearChatUnRead(String chatid, String kind) {
        // kind "1" clears a private chat and "2" a group chat; any other value does nothing. kind
        // must not be null.
        if (kind.equals("1")) {
            //私聊

            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, chatid, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });


        } else if (kind.equals("2")) {
            //群聊
            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, chatid);
        }

    }

    public void ignoreUnreadMessage(String chatid) {
        // Clears unread state for a SYSTEM conversation with the given id.
        RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, chatid);
    }


    private void getRongCloudToken() {
        HashMap<String, String> map = new HashMap<>();
        // Shows a "please wait" progress state while the token is fetched with no request
        // parameters.
        MyBasePresenter.getInstance(mContext).progressShow(false, "请稍等...").addRequestParams(map).getRongToken(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                Map<String, Object> map = (Map<String, Object>) baseDataBean.response;
                // The new token replaces both the in-memory copy and the persisted one, so the
                // next init() can connect directly.
                Global.RONG_CLOUD_TOKEN = (String) map.get("rc_token");
                Global.serializeData(mContext, map.get("rc_token"), "com.dalnoren.dalingrongtoken");  //更改token本地的存储
                // Connecting again re-enters connect(), which registers all listeners on success.
                connect(Global.RONG_CLOUD_TOKEN);  //用新token连接融云
                Log.e("获取token", "success");

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }


            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Reports a chat and its latest message text to the server after every successful send from
     * onSent.
     */
    private void createChat(String chatid, String msg, Conversation.ConversationType type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("chatid", chatid);
        map.put("msg", msg);

        // kind "1" marks a private chat and "2" a group chat; other conversation types send chatid
        // and msg without a kind.
        if (type == Conversation.ConversationType.PRIVATE) {
            map.put("kind", "1");        //kind 1单聊 2群聊
            // The skill or proposition id comes from a static field on ConversationActivity, set
            // by the open conversation. It is added only when non-empty and not "0", so chats
            // started without one send no skillid.
            String skillId = ConversationActivity.skillOrPropositionId;
            if (!TextUtils.isEmpty(skillId) && !skillId.equals("0")) {
                map.put("skillid", skillId);
            }
        } else if (type == Conversation.ConversationType.GROUP) {
            map.put("kind", "2");
        }

        // The response is ignored, so a failed report leaves no trace on the client.
        MyBasePresenter.getInstance(mContext).progressShow(false, "请稍等...").addRequestParams(map).createChatRecord(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }


            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo() {
        if (RongIM.getInstance() == null) return;
        // Pushes the current user's details from the shared map into the SDK cache, using the key
        // "avatar_url" for the portrait.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo((String) Global.USERINFOMAP.get("id"), (String) Global.USERINFOMAP.get("nickname"), Uri.parse((String) Global.USERINFOMAP.get("avatar_url"))));
    }

    public void refreshUserInfo(Map<String, Object> map) {
        if (RongIM.getInstance() == null) return;
        // Same as above for any user map that carries id, nickname and avatar_url.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo((String) map.get("id"), (String) map.get("nickname"), Uri.parse((String) map.get("avatar_url"))));
    }

    /**
     * Turns a message into a chat-list row. lastcontent is the text itself for text and
     * notification messages, or a bracketed label for media, location, recall and call messages.
     * Content types not matched here leave lastcontent unset.
     */
    private ChatItemDataBean PackaingItem(String chatid, Message message, boolean isAddUnReadCount, boolean isFromPush) {
        ChatItemDataBean bean = new ChatItemDataBean();

        MessageContent messageContent = message.getContent();
        if (messageContent instanceof RealTimeLocationStartMessage) {   //位置共享
            bean.lastcontent = "[位置共享]";
        } else if (messageContent instanceof InformationNotificationMessage) {
            bean.lastcontent = ((InformationNotificationMessage) messageContent).getMessage();
        } else if (messageContent instanceof TextMessage) {
            bean.lastcontent = ((TextMessage) messageContent).getContent();
        } else if (messageContent instanceof RecallNotificationMessage) {
            bean.lastcontent = "[撤回了一条信息]";
        } else if (messageContent instanceof ImageMessage) {
            bean.lastcontent = "[图片]";
        } else if (messageContent instanceof VoiceMessage) {
            bean.lastcontent = "[语音]";
        } else if (messageContent instanceof LocationMessage) {
            bean.lastcontent = "[位置]";
        } else if (messageContent instanceof FileMessage) {
            bean.lastcontent = "[文件]";
        } else if (messageContent instanceof GroupNotificationMessage) {
            bean.lastcontent = ((GroupNotificationMessage) messageContent).getMessage();
            Log.e("收到消息22", bean.lastcontent);
        } else if (messageContent instanceof InformationNotificationMessage) {
            bean.lastcontent = ((InformationNotificationMessage) messageContent).getMessage();
        } else if (messageContent instanceof CallSTerminateMessage) {
            //语音通话
            RongCallCommon.CallMediaType mediaType = ((CallSTerminateMessage) messageContent).getMediaType();
            // Call-end messages are labelled by media type, audio or video. Any other media type
            // leaves the preview unset.
            if (mediaType == RongCallCommon.CallMediaType.AUDIO) {
                bean.lastcontent = "[语音聊天]";
            } else if (mediaType == RongCallCommon.CallMediaType.VIDEO) {
                bean.lastcontent = "[视频聊天]";
            }
        }

        bean.chatid = chatid;

        // Name and avatar come from the SDK cache keyed by chatid, so chatid must be set before
        // this call.
        bean = getRongUserInfo(bean, message);
        // The row time is the message's received time as month-day hour:minute.
        bean.lasttime = DateTime.getDateFormated("MM-dd HH:mm", message.getReceivedTime());
        if (isAddUnReadCount) {   //是否读取会话的未读数量

            // Reads the conversation's unread count at the moment of receipt and stores it as a
            // string. Sent messages skip the lookup and use "0".
            bean.unreadcount = RongIM.getInstance().getConversation(message.getConversationType(),
                    bean.chatid).getUnreadMessageCount() + "";
        } else {
            bean.unreadcount = "0";
        }
        return bean;
    }

    /**
     * Builds the same kind of row as PackaingItem, but from the stored conversation and its latest
     * message, without name or avatar. Returns null when the SDK is absent, the conversation does
     * not exist, or any step throws.
     */
    public ChatItemDataBean getChatInfoByUserid(String chatid, final Conversation.ConversationType type) {
        if (RongIM.getInstance() == null) return null;

        ChatItemDataBean bean = new ChatItemDataBean();

        try {
            final Conversation conversation = RongIM.getInstance().getConversation(type, chatid);

            if (conversation == null) {
                return null;
            }

            final MessageContent messageContent = conversation.getLatestMessage();
            bean.chatid = chatid;

            if (messageContent instanceof RealTimeLocationStartMessage) {
                bean.lastcontent = "[位置共享]";
            } else if (messageContent instanceof InformationNotificationMessage) {
                bean.lastcontent = ((InformationNotificationMessage) messageContent).getMessage();
            } else if (messageContent instanceof RecallNotificationMessage) {
                bean.lastcontent = "[撤回了一条信息]";
            } else if (messageContent instanceof TextMessage) {
                bean.lastcontent = ((TextMessage) messageContent).getContent();
            } else if (messageContent instanceof ImageMessage) {
                bean.lastcontent = "[图片]";
            } else if (messageContent instanceof VoiceMessage) {
                bean.lastcontent = "[语音]";
            } else if (messageContent instanceof FileMessage) {
                bean.lastcontent = "[文件]";
            } else if (messageContent instanceof LocationMessage) {
                bean.lastcontent = "[位置]";
            } else if (messageContent instanceof GroupNotificationMessage) {
                bean.lastcontent = ((GroupNotificationMessage) messageContent).getMessage();
                Log.e("收到消息22", bean.lastcontent);
            } else if (messageContent instanceof InformationNotificationMessage) {
                bean.lastcontent = ((InformationNotificationMessage) messageContent).getMessage();
            } else if (messageContent instanceof CallSTerminateMessage) {
                //语音通话
                RongCallCommon.CallMediaType mediaType = ((CallSTerminateMessage) messageContent).getMediaType();
                if (mediaType == RongCallCommon.CallMediaType.AUDIO) {
                    bean.lastcontent = "[语音聊天]";
                } else if (mediaType == RongCallCommon.CallMediaType.VIDEO) {
                    bean.lastcontent = "[视频聊天]";
                }
            }

            // Time and unread count come from the conversation record rather than from a single
            // message.
            bean.lasttime = DateTime.getDateFormated("MM-dd HH:mm", conversation.getReceivedTime());
            bean.unreadcount = conversation.getUnreadMessageCount() + "";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bean;
    }

    /**
     * Fills the row's name and avatar from the SDK cache for private and group chats. Other
     * conversation types leave both unset.
     */
    private ChatItemDataBean getRongUserInfo(ChatItemDataBean bean, Message message) {

        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {  //单聊时候

            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(bean.chatid);
            if (userInfo != null) {
                bean.name = userInfo.getName();
                bean.avatar = userInfo.getPortraitUri().toString();
                if (!bean.avatar.startsWith("http://") && !bean.avatar.startsWith("https://")) {
                    bean.avatar = "http://img.app.example/" + bean.avatar;
                }
            } else {
                // On a cache miss the row shows a generic private-chat label and no avatar until
                // the provider's refresh fills the cache.
                bean.name = "私聊";
            }

        } else if (message.getConversationType() == Conversation.ConversationType.GROUP) {  //群聊时候

            Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(bean.chatid);

            if (groupInfo != null) {
                bean.name = groupInfo.getName();
                bean.avatar = groupInfo.getPortraitUri().toString();

                if (!bean.avatar.startsWith("http://") && !bean.avatar.startsWith("https://")) {
                    bean.avatar = "http://img.app.example/" + bean.avatar;
                }

            } else {
                // Same fallback for groups: a generic group label when the group is not cached.
                bean.name = "群组";
            }
        }

        return bean;
    }
}
