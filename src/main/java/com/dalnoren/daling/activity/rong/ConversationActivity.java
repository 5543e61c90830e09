package com.dalnoren.daling.activity.rong;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.dalnoren.daling.view.chat.ChatHeaderPropositionView;
import com.dalnoren.daling.view.chat.ChatHeaderSkillView;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 会话界面: opened by the rong://<package>/conversation/{private,group}?targetId=..&title=.. intents.
 * Extras: "skillOrPropositionType" (1 = private chat about a skill) and "id" (the skill id, or the
 * proposition id of a group chat).
 */
public class ConversationActivity extends BaseToolBarActivity {

    private static final int REQUEST_CHAT_SETTING = 1014;

    /**
     * The "id" extra of the conversation on screen; RongUtils adds it as skillid to the chat record of
     * a private message.
     */
    public static String skillOrPropositionId;

    private Conversation.ConversationType mType;
    private String mTargetId;
    private String mTitle;
    private String mId;

    private ImageView mImageBackground;
    private ChatHeaderSkillView mSkillHeader;
    private ChatHeaderPropositionView mPropositionHeader;
    private DalnorenBroadcastUtils mOrderStatusBroadcast;

    @Override
    protected int getLayoutId() {
        return R.layout.rong_conversation_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        mTargetId = uri.getQueryParameter("targetId");
        mTitle = uri.getQueryParameter("title");
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equalsIgnoreCase(uri.getLastPathSegment())) {
                mType = type;
            }
        }
        mId = getIntent().getStringExtra("id");

        mImageBackground = (ImageView) findViewById(R.id.rong_conversation_background);
        showChatBackground();

        FrameLayout header = (FrameLayout) findViewById(R.id.rong_conversation_header);
        if (mType == Conversation.ConversationType.PRIVATE
                && getIntent().getIntExtra("skillOrPropositionType", 0) == 1 && hasId(mId)) {
            //技能私聊: 技能与签约状态
            mSkillHeader = new ChatHeaderSkillView(this);
            header.addView(mSkillHeader);
            getSkillOrderStatus();

            mOrderStatusBroadcast = new DalnorenBroadcastUtils(this);
            mOrderStatusBroadcast.receiveBroadcast("refresh_skill_chat_header_order_status").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
                @Override
                public void receiveReturn(Intent intent) {
                    getSkillOrderStatus();
                }
            });
        } else if (mType == Conversation.ConversationType.GROUP && hasId(mId)) {
            //提案群聊: 成员
            mPropositionHeader = new ChatHeaderPropositionView(this);
            header.addView(mPropositionHeader);
            mPropositionHeader.setOnKickoutFriendListener(new ChatHeaderPropositionView.OnKickoutFriendListener() {
                @Override
                public void kickOutFriend() {
                    getGroupMembers();
                }
            });
            getGroupMembers();
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rong_conversation_fragment, ConversationFragment.newInstance(mType, mTargetId))
                    .commit();
        }
    }

    private boolean hasId(String id) {
        return !TextUtils.isEmpty(id) && !id.equals("0");
    }

    @Override
    public void toolbarOption(OptionOfToolBar options) {
        options.title = mTitle;
        super.toolbarOption(options);

        if (mType == Conversation.ConversationType.PRIVATE) {
            //私聊设置
            ImageView settingView = setToolbarRightImageView(R.mipmap.pic_detail_more_black_icon);
            settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ConversationActivity.this, PrivateChatSettingActivity.class);
                    intent.putExtra("targetId", mTargetId);
                    startActivityForResult(intent, REQUEST_CHAT_SETTING);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        skillOrPropositionId = mId;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The conversation was read on screen: the chat list redraws its row.
        Bundle bundle = new Bundle();
        bundle.putString("targetid", mTargetId);
        bundle.putBoolean("isprivate", mType == Conversation.ConversationType.PRIVATE);
        new DalnorenBroadcastUtils(this).sendBroadcast("refresh_private_chat_unread_state", bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHAT_SETTING) {
            return;
        }
        if (resultCode == 1012) {
            //已拉黑
            finish();
        } else if (resultCode == 1014 && data != null) {
            if (data.getBooleanExtra("background", false)) {
                showChatBackground();
            }
            if (data.getBooleanExtra("isremark", false)) {
                mTitle = data.getStringExtra("remarkname");
                mToolbar.setTitle(mTitle);
            }
        }
    }

    /**
     * 聊天背景: the user's "chat_back_thumb", set in PrivateChatSettingActivity.
     */
    private void showChatBackground() {
        if (Global.USERINFOMAP == null) {
            return;
        }
        String background = (String) Global.USERINFOMAP.get("chat_back_thumb");
        if (!TextUtils.isEmpty(background)) {
            GlideApp.with(this).load(background).into(mImageBackground);
        }
    }

    /**
     * 技能的签约状态 for the skill header.
     */
    private void getSkillOrderStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("skillid", mId);
        map.put("touserid", mTargetId);
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(map).checkoutSkillOrderStatus(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                Map<String, String> skillMap = (Map<String, String>) baseDataBean.response;
                if (skillMap != null) {
                    mSkillHeader.setInfo(skillMap);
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
     * 群成员 for the member header.
     */
    private void getGroupMembers() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", mTargetId);
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(map).getGroupChatMemberList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                ArrayList<Map<String, String>> members = (ArrayList<Map<String, String>>) baseDataBean.response;
                if (members != null && members.size() > 0) {
                    mPropositionHeader.setInfo(members);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOrderStatusBroadcast != null) {
            mOrderStatusBroadcast.unregisterBroadcast();
        }
    }
}
