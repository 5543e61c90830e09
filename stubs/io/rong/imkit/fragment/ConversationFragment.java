// Stand-in for RongCloud IMKit's ConversationFragment (not served here): the messages of one conversation
// and a text input whose send button sends a TextMessage through the in-process client. Built in code.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one conversation's messages from the in-process RongIM, reloading them on resume and
 * whenever the registered watcher fires, and sends typed text through it; the watcher is removed
 * on pause, so the list does not change while the fragment is paused.
 */
public class ConversationFragment extends Fragment {
    private static final String ARG_TYPE = "conversationType";
    private static final String ARG_TARGET_ID = "targetId";

    private Conversation.ConversationType mType;
    private String mTargetId;
    private final List<Message> mMessages = new ArrayList<>();
    private MessageAdapter mAdapter;
    private EditText mInput;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public static ConversationFragment newInstance(Conversation.ConversationType type, String targetId) {
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type.name());
        args.putString(ARG_TARGET_ID, targetId);
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = Conversation.ConversationType.valueOf(getArguments().getString(ARG_TYPE));
        mTargetId = getArguments().getString(ARG_TARGET_ID);
        if (mType == Conversation.ConversationType.GROUP) {
            RongIM.getInstance().requestGroupMembers(mTargetId);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        ListView list = new ListView(context);
        list.setDivider(null);
        list.setStackFromBottom(true);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mAdapter = new MessageAdapter();
        list.setAdapter(mAdapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.setBackgroundColor(Color.WHITE);
        mInput = new EditText(context);
        inputBar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        // Only plain text can be sent; IMKit's input bar also offers voice, emoji and plugin
        // actions, none of which exist here.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = mInput.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mType, TextMessage.obtain(text)));
                mInput.setText("");
            }
        });
        inputBar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().clearMessagesUnreadStatus(mType, mTargetId);
        RongIM.getInstance().addWatcher(mRefresh);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIM.getInstance().removeWatcher(mRefresh);
    }

    private void refresh() {
        mMessages.clear();
        mMessages.addAll(RongIM.getInstance().getMessages(mType, mTargetId));
        mAdapter.notifyDataSetChanged();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static class Row {
        LinearLayout root;
        ImageView portraitLeft;
        ImageView portraitRight;
        LinearLayout body;
        TextView name;
        TextView content;
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Message getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView == null ? newRow(parent.getContext()) : (Row) convertView.getTag();
            bind(row, getItem(position));
            return row.root;
        }

        private Row newRow(Context context) {
            Row row = new Row();
            row.root = new LinearLayout(context);
            row.root.setOrientation(LinearLayout.HORIZONTAL);
            row.root.setPadding(dp(10), dp(6), dp(10), dp(6));
            row.portraitLeft = newPortrait(context);
            row.portraitRight = newPortrait(context);
            row.body = new LinearLayout(context);
            row.body.setOrientation(LinearLayout.VERTICAL);
            row.body.setPadding(dp(8), 0, dp(8), 0);
            row.name = new TextView(context);
            row.name.setTextSize(12);
            row.name.setTextColor(Color.GRAY);
            row.content = new TextView(context);
            row.content.setTextSize(15);
            row.content.setTextColor(Color.BLACK);
            row.content.setBackgroundColor(Color.WHITE);
            row.content.setPadding(dp(10), dp(8), dp(10), dp(8));
            row.body.addView(row.name);
            row.body.addView(row.content);
            row.root.addView(row.portraitLeft);
            row.root.addView(row.body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.root.addView(row.portraitRight);
            row.root.setTag(row);
            return row;
        }

        private ImageView newPortrait(Context context) {
            ImageView portrait = new ImageView(context);
            portrait.setLayoutParams(new LinearLayout.LayoutParams(dp(40), dp(40)));
            portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
            portrait.setBackgroundColor(Color.LTGRAY);
            return portrait;
        }

        private void bind(Row row, final Message message) {
            final String senderId = message.getSenderUserId();
            boolean own = TextUtils.equals(senderId, RongIM.getInstance().getCurrentUserId());
            UserInfo info = RongUserInfoManager.getInstance().getUserInfo(senderId);
            final UserInfo sender = info != null ? info : new UserInfo(senderId, null, null);

            String name = sender.getName();
            if (mType == Conversation.ConversationType.GROUP) {
                GroupUserInfo member = RongUserInfoManager.getInstance().getGroupUserInfo(mTargetId, senderId);
                if (member != null && !TextUtils.isEmpty(member.getNickname())) {
                    name = member.getNickname();
                }
            }
            row.name.setText(TextUtils.isEmpty(name) ? senderId : name);

            // Any content other than a TextMessage is shown as its class name in brackets, e.g.
            // "[ImageMessage]", where IMKit draws images, voice, files and notices with their own
            // item views.
            String text = message.getContent() instanceof TextMessage
                    ? ((TextMessage) message.getContent()).getContent()
                    : "[" + message.getContent().getClass().getSimpleName() + "]";
            if (message.getSentStatus() == Message.SentStatus.FAILED) {
                text = "(!) " + text;
            }
            row.content.setText(text);

            row.root.setGravity(own ? Gravity.END : Gravity.START);
            row.body.setGravity(own ? Gravity.END : Gravity.START);
            row.portraitLeft.setVisibility(own ? View.GONE : View.VISIBLE);
            row.portraitRight.setVisibility(own ? View.VISIBLE : View.GONE);
            ImageView portrait = own ? row.portraitRight : row.portraitLeft;
            if (sender.getPortraitUri() != null) {
                Glide.with(ConversationFragment.this).load(sender.getPortraitUri()).into(portrait);
            } else {
                Glide.with(ConversationFragment.this).clear(portrait);
            }

            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
                    if (listener != null) {
                        listener.onUserPortraitClick(view.getContext(), mType, sender, mTargetId);
                    }
                }
            });
            portrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
                    return listener != null && listener.onUserPortraitLongClick(view.getContext(), mType, sender, mTargetId);
                }
            });
            row.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
                    if (listener != null) {
                        listener.onMessageClick(view.getContext(), view, message);
                    }
                }
            });
            row.content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
                    return listener != null && listener.onMessageLongClick(view.getContext(), view, message);
                }
            });
        }
    }
}
