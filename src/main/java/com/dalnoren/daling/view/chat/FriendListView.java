/*
 * Shows the user's friends in a pull-to-refresh recycler view, reusing ChatListAdapter with its
 * flag set to false. Rows are built from the server friends response. The list loads 2 s after
 * construction, on pull-to-refresh and on each refresh_conversation_list broadcast. Tapping a
 * friend opens a private conversation and, 800 ms later, tells the host through closeRightMenu.
 */
package com.dalnoren.daling.view.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendListView extends RelativeLayout {

    private Context mContext;
    private View mView;
    private MyRecyclerView mRecyclerView;
    private ChatListAdapter mAdapter;
    /**
     * Holds the last server response. Each successful load replaces it, and it can become null
     * when the response has none.
     */
    private ArrayList<Map<String, String>> mFriendsList = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Listens for the same action that ChatListView reloads on, so one broadcast refreshes both
     * lists.
     */
    public DalnorenBroadcastUtils mRefreshFriendsListBroadcast;
    private OnStartChatListener onStartChatListener;

    public FriendListView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public FriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public FriendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * Runs from every constructor, so each instance registers its own receiver and schedules its
     * own first load.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = inflater.inflate(R.layout.view_friend_list, this);

        mRecyclerView = (MyRecyclerView) mView.findViewById(R.id.recyclerview_firend_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChatListAdapter(mContext, false);
        mRecyclerView.setAdapter(mAdapter);
        // Friends arrive in one request, so only pull-to-refresh is used and onLoadMore stays
        // empty.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFriendsList();
            }

            @Override
            public void onLoadMore() {

            }
        });

        mRefreshFriendsListBroadcast = new DalnorenBroadcastUtils(mContext);
        mRefreshFriendsListBroadcast.receiveBroadcast("refresh_conversation_list").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                getFriendsList();
            }
        });

        mAdapter.setOnStartChatListener(new ChatListAdapter.OnStartChatListener() {
            @Override
            public void startChat(String chatId, String name, String kind, String skillOrPropositionId) {
                RongUtils rongUtils = new RongUtils(mContext);
                // Every friend opens through the two-argument startConversation. Kind and the skill
                // or proposition id from the row are ignored.
                rongUtils.startConversation(name, chatId);

                // After 800 ms the host listener runs on the UI thread. This cast requires
                // mContext to be an Activity.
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

        // The first load starts 2 s after construction.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFriendsList();
            }
        }, 2000);

    }

    /**
     * Public, so the host can reload on demand. Each friend becomes a chat row: userid becomes
     * chatid, nickname becomes name, and pairdate is kept. The whole adapter list is replaced on
     * success.
     */
    public void getFriendsList() {
        HashMap<String, String> params = new HashMap<>();
        // The progress text comes from the loading string resource.
        MyBasePresenter basePresenter = MyBasePresenter.getInstance(mContext).progressShow(false, getResources().getString(R.string.loading));
        basePresenter.addRequestParams(params).getFriendsList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean message) {
                mFriendsList = (ArrayList<Map<String, String>>) message.response;
                if (mFriendsList != null && mFriendsList.size() > 0) {
                    ArrayList<ChatItemDataBean> chatItems = new ArrayList<ChatItemDataBean>();
                    for (int i = 0; i < mFriendsList.size(); i++) {
                        ChatItemDataBean item = new ChatItemDataBean();
                        item.id = mFriendsList.get(i).get("id");
                        item.chatid = mFriendsList.get(i).get("userid");
                        item.avatar = mFriendsList.get(i).get("avatar");
                        item.name = mFriendsList.get(i).get("nickname");
                        item.pairdate = mFriendsList.get(i).get("pairdate");
                        chatItems.add(item);
                    }

                    mAdapter.setList(chatItems);
                    mRecyclerView.onLoadComplete();
                    return;
                }
                // A null or empty response empties the list. Failure and error only stop the
                // refresh indicator and keep the old rows.
                mAdapter.clearList();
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

    /**
     * Only one host listener is held; setting a new one replaces the old one.
     */
    public void setOnStartChatListener(OnStartChatListener onStartChatListener) {
        this.onStartChatListener = onStartChatListener;
    }

    /**
     * Takes no arguments; it only tells the host that a friend's chat was opened.
     */
    public interface OnStartChatListener {
        void startChat();
    }

    /**
     * Called 800 ms after a tap; does nothing when no listener is set.
     */
    public void closeRightMenu() {
        if (onStartChatListener != null) {
            onStartChatListener.startChat();
        }
    }
}
