/*
 * Shows the skill slots of one proposition and lets the viewer act on them according to role.
 * setList supplies the rows together with whether the viewer published the proposition and its id.
 * onBindViewHolder draws each slot as open or filled and attaches a click handler. A publisher can
 * remove a member from a filled slot, while another user can join an open slot through a web page
 * or leave a slot they hold. The kick and quit requests go through MyBasePresenter and report
 * success to a single OnKickoutFriendListener.
 */
package com.dalnoren.daling.adapter.publish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PropositionSkillAdapter extends RecyclerView.Adapter<PropositionSkillAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<Map<String, String>> mList = new ArrayList<>();

    /**
     * Chooses between the publisher's view and other users' view, for both drawing and clicks; it
     * is set only through setList.
     */
    private boolean isPublisher = false;
    /**
     * Sent as the "id" parameter of kick and quit requests and placed in the join page URL; empty
     * until setList is called.
     */
    private String mPropositionId = "";
    private OnKickoutFriendListener onKickoutFriendListener = null;

    public PropositionSkillAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * All three values change together and one full redraw follows, so row appearance and click
     * behavior match the current role.
     */
    public void setList(ArrayList<Map<String, String>> mList, boolean isPublisher, String propositionId) {
        this.mList = mList;
        this.isPublisher = isPublisher;
        this.mPropositionId = propositionId;
        notifyDataSetChanged();
    }

    public void addList(ArrayList<Map<String, String>> list) {
        // Appends rows and redraws everything; the role and proposition id stay as setList left
        // them.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearList() {
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    public ArrayList<Map<String, String>> getList() {
        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_proposition_skill_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Rows are maps keyed by helpers_name (skill title), position (slot id), nickname and
        // memberid (the holder's user id).
        final Map<String, String> item = mList.get(position);

        final String title = item.get("helpers_name");
        final String position_id = item.get("position");
        final String nickname = item.get("nickname");
        final String helperId = item.get("memberid");

        if (isPublisher) {
            // A slot counts as open when memberid is missing, empty or "0"; the click handler uses
            // the same test.
            if (TextUtils.isEmpty(helperId) || helperId.equals("0")) {
                holder.mImage.setImageResource(R.mipmap.pic_skill_add_grey_icon);
                holder.mTxtSkillName.setText("\"" + title + "\"");
                holder.mTxtSkillName.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
                holder.mTxtState.setText(mContext.getResources().getString(R.string.wait_join));
                holder.mTxtState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_2));
            } else {
                String name = "\"" + nickname + "\"";
                SpannableString spannableString = new SpannableString(name);
                // The blue span skips the added quotes: for the nickname Ann the text is "Ann"
                // with length 5, so indices 1 to 4 cover just the name.
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.text_color_blue_1)), 1, name.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.mImage.setImageResource(R.mipmap.pic_skill_del_red_icon);
                holder.mTxtSkillName.setText(spannableString);
                holder.mTxtSkillName.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
                holder.mTxtState.setText(mContext.getResources().getString(R.string.alerday_joined));
                holder.mTxtState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_2));
            }
        } else {
            if (!TextUtils.isEmpty(helperId) && !helperId.equals("0")) {
                // Compares the slot holder with the current user's id in Global.USERINFOMAP; a
                // match means the viewer holds this slot and gets the delete icon.
                if (TextUtils.equals(helperId, (String) Global.USERINFOMAP.get("id"))) {
                    holder.mImage.setImageResource(R.mipmap.pic_skill_del_red_icon);
                } else {
                    holder.mImage.setImageResource(R.mipmap.pic_skill_add_grey_icon);
                }
                holder.mTxtSkillName.setText("\"" + nickname + "\"");
                holder.mTxtSkillName.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
                holder.mTxtState.setText(mContext.getResources().getString(R.string.alerday_joined));
                holder.mTxtState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
            } else {
                holder.mImage.setImageResource(R.mipmap.pic_skill_add_blue_icon);
                holder.mTxtSkillName.setText("\"" + title + "\"");
                holder.mTxtSkillName.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_2));
                holder.mTxtState.setText(mContext.getResources().getString(R.string.wait_join));
                holder.mTxtState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_2));
            }
        }

        // Actions by case: a publisher tapping a filled slot is asked to confirm a kick, and
        // tapping an open slot does nothing. Another user tapping an open slot joins unless they
        // already hold a slot, tapping their own slot is asked to quit, and tapping someone else's
        // slot does nothing.
        holder.mRelativeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPublisher) {
                    if (TextUtils.isEmpty(helperId) || helperId.equals("0")) {
                        return;
                    }
                    remindDialog(helperId);
                } else {
                    if (TextUtils.isEmpty(helperId) || helperId.equals("0")) {
                        // Joining is refused with a toast when the user's id already appears in
                        // any row of this list.
                        if (isJoinedProposition()) {
                            Global.showToast(mContext.getResources().getString(R.string.joined_proposition_remind), mContext);
                        } else {
                            // The join URL is the H5Map entry for yuyue_tian plus the proposition
                            // id and slot position as query parameters, e.g. ?id=8&position=2, and
                            // is then passed through Global.addTokenAndTime.
                            String url = Global.H5Map.get("yuyue_tian") + "?id=" + mPropositionId + "&position=" + position_id;
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("url", Global.addTokenAndTime(mContext, false, url));
                            intent.putExtra("banrefresh", true);
                            mContext.startActivity(intent);
                        }
                    } else {
                        //退出方案
                        if (TextUtils.equals(helperId, (String) Global.USERINFOMAP.get("id"))) {
                            quitPropositionDialog(mContext.getResources().getString(R.string.quit_proposition_myself_remind), mPropositionId);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    //提示踢人
    public void remindDialog(final String helperId) {
        AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.kickout_friend_join_proposition_remind));
        builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                kickoutProposition(helperId);
            }
        });
        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), null);
        alertDialog = builder.create();
        alertDialog.show();
    }

    //踢人
    public void kickoutProposition(String helperId) {
        // The request names both the proposition and the member to remove.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", mPropositionId);
        params.put("memberid", helperId);

        MyBasePresenter.getInstance(mContext).progressShow(false, mContext.getResources().getString(R.string.loading))
                .addRequestParams(params).kickoutProposition(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean result) {
                // On success the listener lets the owner reload; failure and error do nothing
                // here.
                if (onKickoutFriendListener != null) {
                    onKickoutFriendListener.kickOutFriend();
                }
            }

            @Override
            public void onFailure(BaseDataBean result) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * Compares the string form of the current user's id with each row's memberid and stops at the
     * first match; an empty list gives false.
     */
    public boolean isJoinedProposition() {
        boolean flag = false;
        for (int i = 0; i < mList.size(); i++) {
            String memid = mList.get(i).get("memberid");
            if (TextUtils.equals("" + Global.USERINFOMAP.get("id"), memid)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    //提示退出方案
    public void quitPropositionDialog(String message, final String propositionId) {
        AlertDialog mAlertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.remind));
        builder.setMessage(message);
        builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitProposition(propositionId);
            }
        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), null);
        mAlertDialog = builder.create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.show();

        // The buttons are recolored after show() because AlertDialog creates its buttons only when
        // shown, and getButton returns null before that.
        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.text_color_2));
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.text_color_blue_1));
    }

    public void quitProposition(String proposition_id) {
        HashMap<String, String> params = new HashMap<>();
        // Only the proposition id is sent, unlike the kick request, which also names a member.
        params.put("id", proposition_id);
        MyBasePresenter.getInstance(mContext).progressShow(false, mContext.getString(R.string.waiting)).addRequestParams(params)
                .quitProposition(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean result) {
                        // Success reuses the kick listener so the owner refreshes the same way,
                        // then broadcasts refresh_conversation_list so other screens can update.
                        if (onKickoutFriendListener != null) {
                            onKickoutFriendListener.kickOutFriend();
                        }
                        new DalnorenBroadcastUtils(mContext).sendBroadcast("refresh_conversation_list", null);
                    }

                    @Override
                    public void onFailure(BaseDataBean result) {

                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });
    }

    public void setOnKickoutFriendListener(OnKickoutFriendListener onKickoutFriendListener) {
        this.onKickoutFriendListener = onKickoutFriendListener;
    }

    /**
     * Fired after a successful kick or quit. The adapter holds only one listener, so a later
     * setOnKickoutFriendListener call replaces the earlier one.
     */
    public interface OnKickoutFriendListener {
        void kickOutFriend();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImage;
        public TextView mTxtSkillName;
        public TextView mTxtState;
        public RelativeLayout mRelativeRoot;

        public ViewHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.image_proposition_skill_item);
            mTxtSkillName = view.findViewById(R.id.tv_proposition_skill_item_name);
            mTxtState = view.findViewById(R.id.tv_proposition_skill_item_state);
            mRelativeRoot = view.findViewById(R.id.relative_proposition_skill_item_root);
        }
    }
}
