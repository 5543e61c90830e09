/*
 * Shows the members of a proposition chat as a header of up to ten avatar slots in two rows, and
 * lets the member whose entry has "isown" equal to "1" remove others. setInfo finds that member,
 * pads the list to three entries, moves that member to the third slot and binds each
 * ChatHeaderPropositioniItemView, wiring its avatar and delete taps back to this view. A delete
 * tap opens KickoutMemberDialog, whose confirm button runs kickoutProposition, and a successful
 * request is reported through OnKickoutFriendListener. The publisher map and the isPublisher flag
 * found by setInfo are also used on the kick path, so setInfo must run before any kick.
 */
package com.dalnoren.daling.view.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.UserInfoMainActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatHeaderPropositionView extends RelativeLayout {
    private Context mContext;
    private View mView;
    /**
     * Ten fixed slots, gathered into mItemViews in index order, so slot i shows entry i of
     * mMemberList.
     */
    private ChatHeaderPropositioniItemView mItemView1, mItemView2, mItemView3, mItemView4, mItemView5, mItemView6, mItemView7, mItemView8, mItemView9, mItemView10;
    private LinearLayout mLinearAvatars1, mLinearAvatars2;
    private ImageView mImageShowOrHide;
    /**
     * Starts true, so the first tap on the arrow hides the second row.
     */
    private boolean isAvatarVisible = true;
    private ChatHeaderPropositioniItemView[] mItemViews;
    /**
     * Holds the caller's own list, not a copy, so the padding and reordering done in setInfo also
     * change the list the caller passed in.
     */
    private ArrayList<Map<String, String>> mMemberList = null;

    /**
     * Entry of the publisher; its "requiresid" value is the proposition id sent when kicking a
     * member.
     */
    private Map<String, String> mPublisherMap = null;
    private boolean isPublisher = false;//登录者是否为发单人

    public ChatHeaderPropositionView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChatHeaderPropositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ChatHeaderPropositionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout directly, so every lookup below
        // searches this view's own children.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_conversation_proposition_header, this);
        mItemView1 = (ChatHeaderPropositioniItemView) mView.findViewById(R.id.chat_item_1);
        mItemView2 = (ChatHeaderPropositioniItemView) mView.findViewById(R.id.chat_item_2);
        mItemView3 = (ChatHeaderPropositioniItemView) mView.findViewById(R.id.chat_item_3);
        mItemView4 = (ChatHeaderPropositioniItemView) mView.findViewById(R.id.chat_item_4);
        mItemView5 = (ChatHeaderPropositioniItemView) mView.findViewById(R.id.chat_item_5);
        mItemView6 = (ChatHeaderPropositioniItemView) mView.findViewById(R.id.chat_item_6);
        mItemView7 = (ChatHeaderPropositioniItemView) mView.findViewById(R.id.chat_item_7);
        mItemView8 = (ChatHeaderPropositioniItemView) mView.findViewById(R.id.chat_item_8);
        mItemView9 = (ChatHeaderPropositioniItemView) mView.findViewById(R.id.chat_item_9);
        mItemView10 = (ChatHeaderPropositioniItemView) mView.findViewById(R.id.chat_item_10);
        mLinearAvatars1 = (LinearLayout) mView.findViewById(R.id.linear_conversation_header_line_1);
        mLinearAvatars2 = (LinearLayout) mView.findViewById(R.id.linear_conversation_header_line_2);
        mImageShowOrHide = (ImageView) mView.findViewById(R.id.image_conversation_header_hide_show);
        // The array order fixes the slot order; setInfo relies on index 2 being the publisher's
        // slot.
        mItemViews = new ChatHeaderPropositioniItemView[]{mItemView1, mItemView2, mItemView3, mItemView4, mItemView5, mItemView6, mItemView7, mItemView8, mItemView9, mItemView10};
        // Tapping the arrow flips only the second row and swaps the arrow icon; the first row is
        // never hidden here.
        mImageShowOrHide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvatarVisible) {//显示变隐藏
                    isAvatarVisible = false;
                    mLinearAvatars2.setVisibility(View.GONE);
                    mImageShowOrHide.setImageResource(R.mipmap.pic_proposition_avatar_arrow_down);
                } else {//隐藏变显示
                    isAvatarVisible = true;
                    mLinearAvatars2.setVisibility(View.VISIBLE);
                    mImageShowOrHide.setImageResource(R.mipmap.pic_proposition_avatar_arrow_up);
                }
            }
        });
    }

    /**
     * Rebuilds the whole header from the member maps, resetting every slot and its listener, so it
     * can be called again whenever the member list changes.
     */
    public void setInfo(ArrayList<Map<String, String>> memberList) {
        mMemberList = memberList;
        //先找到发单人
        for (int i = 0; i < mMemberList.size(); i++) {
            // Only the first entry with "isown" equal to "1" is taken, because of the break. The
            // logged-in user is the publisher when that entry's "id" equals the id from
            // Global.USERINFOMAP, both compared as strings.
            if (TextUtils.equals("1", mMemberList.get(i).get("isown"))) {//发单人
                mPublisherMap = mMemberList.get(i);
                if (TextUtils.equals(mPublisherMap.get("id"), "" + Global.USERINFOMAP.get("id"))) {
                    isPublisher = true;//登录者是发单人
                }
                break;
            }
        }

        //人数不足3个时补足到3个
        if (mMemberList.size() < 3) {
            // Worked example: with one member the loop adds two empty maps, and the size check
            // then stops it at three; with two members it adds just one.
            for (int i = 0; i < 3; i++) {
                if (mMemberList.size() < 3) {//一定要放在循环里判断长度
                    Map<String, String> memberMap = new HashMap<>();
                    mMemberList.add(memberMap);
                } else
                    break;
            }
        }

        //把发单人放到第三个位置
        mMemberList.remove(mPublisherMap);
        // Together with the remove above, this moves the publisher to index 2. Example: [P, A]
        // padded to [P, A, {}] becomes [A, {}] and then [A, {}, P], so A fills slot 0, slot 1
        // stays empty and P shows in slot 2.
        mMemberList.add(2, mPublisherMap);

        //控制箭头显示
        if (mMemberList.size() >= 5) {
            mImageShowOrHide.setVisibility(View.VISIBLE);
            mLinearAvatars2.setVisibility(View.VISIBLE);
        } else {
            mImageShowOrHide.setVisibility(View.GONE);
            mLinearAvatars2.setVisibility(View.GONE);
        }

        for (int i = 0; i < mItemViews.length; i++) {
            // Slots past the end of the list get a null id, which the check below treats as empty.
            final String userid = i < mMemberList.size() ? mMemberList.get(i).get("id") : null;
            // Padding maps, and slots past the members (left from an earlier call), have no id.
            // INVISIBLE rather than GONE keeps their space, so the publisher still sits in the
            // third slot.
            if (TextUtils.isEmpty(userid) || TextUtils.equals("0", userid)) {
                mItemViews[i].setVisibility(View.INVISIBLE);
            } else {
                mItemViews[i].setVisibility(View.VISIBLE);

                // After the reorder above, index 2 always holds the publisher, so only that slot
                // gets the publisher badge; isPublisher decides whether delete icons show.
                if (i == 2) {//发单人所在位置
                    mItemViews[i].setInfo(mMemberList.get(i), true, isPublisher);
                } else {
                    mItemViews[i].setInfo(mMemberList.get(i), false, isPublisher);
                }
                // Replaces any listener set by an earlier call; the user id is supplied by the
                // item view at tap time.
                mItemViews[i].setOnAvatarOrDelClickListener(new ChatHeaderPropositioniItemView.OnAvatarOrDelClickListener() {
                    @Override
                    public void onAvatarClick(String usrId) {//头像

                        // Padding entries, an id of "0" and a tap on one's own avatar open
                        // nothing.
                        if (TextUtils.isEmpty(usrId) || usrId.equals("0")) return;
                        if (TextUtils.equals((String) Global.USERINFOMAP.get("id"), usrId))//自己
                            return;
                        // Any other member opens UserInfoMainActivity with the tapped id under
                        // "id".
                        Intent intent = new Intent(mContext, UserInfoMainActivity.class);
                        intent.putExtra("id", usrId);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onDelClick(String usrId) {//踢人

                        // A kick always passes through the confirmation dialog first.
                        KickoutMemberDialog(usrId);
                    }
                });
            }
        }
    }

    //踢人对话框
    public void KickoutMemberDialog(final String userid) {
        // Confirm dismisses the dialog before starting the request; Cancel has a null listener, so
        // it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.kickout_friend_join_proposition_remind));
        builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                kickoutProposition(userid);//踢掉
            }
        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //踢人
    public void kickoutProposition(final String memberId) {
        HashMap<String, String> mainMap = new HashMap<>();
        // The proposition id is read from the publisher map, so this needs setInfo to have found a
        // publisher.
        mainMap.put("id", mPublisherMap.get("requiresid"));//提案 id
        mainMap.put("memberid", memberId);//踢掉的

        // Only success notifies the listener, and only when one is set. Failure and error results
        // are ignored, and nothing in this class redraws the header after a kick; that is left to
        // the listener.
        MyBasePresenter.getInstance(mContext).progressShow(false, mContext.getResources().getString(R.string.loading)).addRequestParams(mainMap).kickoutProposition(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean entity) {
                if (onKickoutFriendListener != null)
                    onKickoutFriendListener.kickOutFriend();//踢人监听
            }

            @Override
            public void onFailure(BaseDataBean entity) {
            }

            @Override
            public void onError(String msg) {
            }
        });
    }


    /*****************
     * 踢人监听
     *****************/
    public interface OnKickoutFriendListener {
        void kickOutFriend();
    }

    /**
     * Null until set; kickoutProposition checks for it before calling.
     */
    private OnKickoutFriendListener onKickoutFriendListener;

    public void setOnKickoutFriendListener(OnKickoutFriendListener onKickoutFriendListener) {
        this.onKickoutFriendListener = onKickoutFriendListener;
    }

}
