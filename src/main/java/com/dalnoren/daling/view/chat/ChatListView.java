/*
 * Shows the user's conversation list in a pull-to-refresh recycler view. The list comes from the
 * server chat list, and each row is merged with local conversation details from RongUtils. Four
 * broadcast receivers keep it current. Sent messages, received messages and unread-state changes
 * patch a single row through updateItemData, while a list-refresh broadcast reloads everything
 * through getConversationList. Tapping a row opens a private or group chat and remembers its id
 * and type so that onResume can refresh that row later. About 800 ms after the tap, the host is
 * told through closeRightMenu.
 */
package com.dalnoren.daling.view.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnoren.daling.R;
import com.dalnoren.daling.adapter.chat.ChatListAdapter;
import com.dalnoren.daling.bean.ChatItemDataBean;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;
import com.dalnoren.daling.utils.RongUtils;
import com.dalnoren.daling.view.MyRecyclerView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatListView extends RelativeLayout {

    private Context mContext;
    private View mView;
    private MyRecyclerView mRecyclerView;
    private ChatListAdapter mAdapter;
    /**
     * Used only to delay the first load after construction.
     */
    private Handler handler = new Handler();
    /**
     * Id of the conversation opened last from this list. Empty (or null) means nothing is pending,
     * so onResume does nothing; it is reset to empty after the row is refreshed.
     */
    private String currStartChatId = "";
    /**
     * Type that goes with currStartChatId when onResume looks up local data. It is set on each row
     * tap.
     */
    private Conversation.ConversationType currConversationType = Conversation.ConversationType.PRIVATE;
    private OnStartChatListener onStartChatListener;
    /**
     * Each of these four receivers is created and registered in initView for one broadcast action.
     */
    public DalnorenBroadcastUtils mSendMsgRefreshBroadcast;
    public DalnorenBroadcastUtils mReceiveRefreshBroadcast;
    public DalnorenBroadcastUtils mRefreshConversationList;
    public DalnorenBroadcastUtils mRefreshOneUnReadState;

    public ChatListView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * Runs from every constructor, so each instance inflates its own layout, registers its own
     * four receivers and schedules its own first load.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = inflater.inflate(R.layout.view_chat_list, this);

        mRecyclerView = (MyRecyclerView) mView.findViewById(R.id.recyclerview_chat_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        // The flag is true here; FriendListView builds the same adapter with false.
        mAdapter = new ChatListAdapter(mContext, true);
        mRecyclerView.setAdapter(mAdapter);
        // The whole server list arrives in one request, so only pull-to-refresh is used and
        // onLoadMore stays empty.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getConversationList();
            }

            @Override
            public void onLoadMore() {

            }
        });

        mSendMsgRefreshBroadcast = new DalnorenBroadcastUtils(mContext);
        // Sent and received messages carry a Bundle under "data" holding the serialized row and
        // its targetid. Both go through updateItemData, which patches the matching row or reloads
        // the list when none matches.
        mSendMsgRefreshBroadcast.receiveBroadcast("send_rong_message_flag").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                Bundle bundle = intent.getBundleExtra("data");
                ChatItemDataBean itemDataBean = (ChatItemDataBean) (bundle.getSerializable("data"));
                String targetid = bundle.getString("targetid");
                updateItemData(itemDataBean, targetid);

            }
        });
        mReceiveRefreshBroadcast = new DalnorenBroadcastUtils(mContext);
        mReceiveRefreshBroadcast.receiveBroadcast("receive_rong_message_flag").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                Bundle bundle = intent.getBundleExtra("data");
                ChatItemDataBean itemDataBean = (ChatItemDataBean) (bundle.getSerializable("data"));
                String targetid = bundle.getString("targetid");
                updateItemData(itemDataBean, targetid);
            }
        });

        mRefreshConversationList = new DalnorenBroadcastUtils(mContext);
        mRefreshConversationList.receiveBroadcast("refresh_conversation_list").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                getConversationList();
            }
        });

        mRefreshOneUnReadState = new DalnorenBroadcastUtils(mContext);
        mRefreshOneUnReadState.receiveBroadcast("refresh_private_chat_unread_state").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                // This overwrites any id left by a row tap. The value ends empty or null either
                // way, so a following onResume skips its refresh.
                currStartChatId = intent.getBundleExtra("data").getString("targetid");
                Conversation.ConversationType type;
                // The flag defaults to true, so a broadcast without it is treated as a private
                // chat.
                boolean isprivate = intent.getBundleExtra("data").getBoolean("isprivate", true);
                if (isprivate) {
                    type = Conversation.ConversationType.PRIVATE;
                } else {
                    type = Conversation.ConversationType.GROUP;
                }
                if(!TextUtils.isEmpty(currStartChatId)) {
                    RongUtils rongUtils = new RongUtils(mContext);
                    // Row data is taken from the local Rong lookup, not from the broadcast.
                    ChatItemDataBean bean = rongUtils.getChatInfoByUserid(currStartChatId,type);
                    updateItemData(bean, currStartChatId);
                    currStartChatId = "";
                }
            }
        });

        mAdapter.setOnStartChatListener(new ChatListAdapter.OnStartChatListener() {
            @Override
            public void startChat(String chatId, String name, String kind, String skillOrPropositionId) {
                // Remembered so that onResume can refresh this row's last message and unread count
                // when the host calls it.
                currStartChatId = chatId;
                // Kind "1" means a private chat and anything else a group; getConversationList
                // uses the same rule when building rows.
                if (TextUtils.equals(kind, "1")) {
                    currConversationType = Conversation.ConversationType.PRIVATE;
                    RongUtils rongUtils = new RongUtils(mContext);
                    rongUtils.startConversation(name, chatId, 1, skillOrPropositionId);
                } else {
                    currConversationType = Conversation.ConversationType.GROUP;
                    RongUtils rongUtils = new RongUtils(mContext);
                    rongUtils.startGroupChat(name, chatId, skillOrPropositionId);
                }
                // After 800 ms the host listener runs on the UI thread through closeRightMenu.
                // This cast requires mContext to be an Activity.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeRightMenu();
                            }
                        });
                    }
                }, 800);

            }
        });

        // The first load starts 2.5 s after construction, and the list stays empty until then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getConversationList();
            }
        }, 2500);
    }

    /**
     * Looks up the remembered conversation with its remembered type, patches its row, then clears
     * the id so a second call does nothing. Nothing in this class calls it; the host must.
     */
    public void onResume() {
        if (!TextUtils.isEmpty(currStartChatId)) {
            RongUtils rongUtils = new RongUtils(mContext);
            ChatItemDataBean bean = rongUtils.getChatInfoByUserid(currStartChatId, currConversationType);
            updateItemData(bean, currStartChatId);
            currStartChatId = "";
        }
    }

    /**
     * Requests the server chat list with an empty parameter map and rebuilds every row. Server
     * fields overwrite the local bean, but local last content, last time and unread count are
     * kept. Every callback ends with onLoadComplete so the refresh indicator stops.
     */
    private void getConversationList() {
        HashMap<String, String> params = new HashMap<>();
        MyBasePresenter basePresenter = MyBasePresenter.getInstance(mContext).progressShow(false, "请稍等...");
        basePresenter.addRequestParams(params).getChatList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean message) {
                // Old rows are cleared before parsing, so a null or empty response leaves the list
                // empty.
                mAdapter.clearList();
                ArrayList<Map<String, String>> chatlist = (ArrayList<Map<String, String>>) message.response;
                if(chatlist != null && chatlist.size() > 0) {
                    ArrayList<ChatItemDataBean> chatItems = new ArrayList<>();
                    RongUtils rongUtils = new RongUtils(mContext);
                    for (int i = 0; i < chatlist.size(); i++) {
                        ChatItemDataBean bean = null;
                        // Kind "1" looks up a private conversation; any other value, including
                        // null, looks up a group.
                        if (TextUtils.equals(chatlist.get(i).get("kind"), "1")) {
                            bean = rongUtils.getChatInfoByUserid(chatlist.get(i).get("chatid"), Conversation.ConversationType.PRIVATE);
                        } else {
                            bean = rongUtils.getChatInfoByUserid(chatlist.get(i).get("chatid"), Conversation.ConversationType.GROUP);
                        }
                        // With no local record, a blank bean is used so the row still shows its
                        // server fields.
                        if (bean == null) {
                            bean = new ChatItemDataBean();
                        }
                        bean.id = chatlist.get(i).get("id");
                        bean.chatid = chatlist.get(i).get("chatid");
                        bean.avatar = chatlist.get(i).get("avatar");
                        bean.name = chatlist.get(i).get("name");
                        if (TextUtils.isEmpty(bean.lastcontent)) {
                        }
                        bean.kind = chatlist.get(i).get("kind");
                        bean.groupOwnerId = chatlist.get(i).get("owner");
                        String lastUpdatetime = chatlist.get(i).get("updatetime");
                        // The server time is used only when the local one is empty. For example, a
                        // local value of "" with a server value of "X" gives "X", while a
                        // non-empty local value is kept.
                        if (TextUtils.isEmpty(bean.updatetime)) {
                            bean.updatetime = lastUpdatetime;
                        }
                        bean.isTop = chatlist.get(i).get("isTop");
                        bean.skillid = chatlist.get(i).get("skillid");
                        // The server key requiresid is stored as propositionId.
                        bean.propositionId = chatlist.get(i).get("requiresid");
                        chatItems.add(bean);
                    }

                    mAdapter.setList(chatItems);
                    mRecyclerView.onLoadComplete();
                    return;
                }

                mRecyclerView.onLoadComplete();
            }

            @Override
            public void onFailure(BaseDataBean message) {
                mRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String error) {
                mRecyclerView.onLoadComplete();
            }
        });
    }


    // Updates the matching row in place; reloads the whole list when the conversation is not shown yet.
    private void updateItemData(ChatItemDataBean itemDataBean, String targetid) {
        // The search stops at the first row whose chatid equals targetid. With a null bean, a
        // match only counts as found: the row is left unchanged and no reload follows.
        boolean rowFound = false;
        int count = mAdapter.getList().size();
        for (int i = 0; i < count; i++) {
            if (itemDataBean == null && (TextUtils.equals(targetid, mAdapter.getList().get(i).chatid))) {
                rowFound = true;
                break;
            } else if (itemDataBean != null && targetid.equals(mAdapter.getList().get(i).chatid)) {
                ChatItemDataBean row = mAdapter.getList().get(i);
                // Only last time, last content and unread count are copied. Name, avatar and the
                // other server fields stay as loaded.
                row.lasttime = itemDataBean.lasttime;
                row.lastcontent = itemDataBean.lastcontent;
                row.unreadcount = itemDataBean.unreadcount;
                // Adapter position i + 1 is notified, one past the list index, with "notify"
                // passed as the payload.
                mAdapter.notifyItemChanged(i + 1, "notify");
                rowFound = true;
                break;
            }
        }

        // Example: the rows hold chatids A and B and a message for C arrives. No row matches, so
        // the full list reloads on the UI thread after 300 ms.
        if (rowFound == false) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getConversationList();
                        }
                    });

                }
            }, 300);
        }
    }


    /**
     * Only one host listener is held; setting a new one replaces the old one.
     */
    public void setOnStartChatListener(OnStartChatListener onStartChatListener) {
        this.onStartChatListener = onStartChatListener;
    }

    /**
     * Takes no arguments; it only tells the host that a chat was opened from this list.
     */
    public interface OnStartChatListener {
        void startChat();
    }

    /**
     * Called 800 ms after a row tap; does nothing when no listener is set.
     */
    public void closeRightMenu() {
        if (onStartChatListener != null) {
            onStartChatListener.startChat();
        }
    }
}
