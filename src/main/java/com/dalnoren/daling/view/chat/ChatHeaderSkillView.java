/*
 * Shows a skill chat header with the skill's avatar and title and a contract action label whose
 * text and colour depend on "contract_status" and on whether the logged-in user's id equals the
 * skill's "userid". setInfo stores the skill map, service type, status and role flag, and onClick
 * reads that stored state, so setInfo must run before any tap. Tapping the header opens
 * SkillDetailActivity. Tapping the label opens either the skill detail or, through intentToWeb, an
 * H5 contract page chosen by status, role and service type, with the skill, record and contract
 * ids added to its query.
 */
package com.dalnoren.daling.view.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.activity.findskill.SkillDetailActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.GlideCircleTransform;

import java.util.Map;

public class ChatHeaderSkillView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private View mView;
    private ImageView mImageAvatar;
    private TextView mTxtTitle, mTxtOrderState;
    private Map<String, String> mSkillMap;
    /**
     * The raw "contract_status" string from the last setInfo; null or empty is handled the same as
     * "-1" in both setInfo and onClick.
     */
    private String mSkillOrderStatus;//签约状态;
    private RelativeLayout mRelativeRoot;
    private boolean isSkillPublisher = false;//登录者是否为发单人
    /**
     * Only "1" selects the offline pages in onClick; every other value picks the online ones.
     */
    private String mServiceType = "1";//服务方式 ~ 1线下 2线上
    private String mPublisherId;

    public ChatHeaderSkillView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChatHeaderSkillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ChatHeaderSkillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_conversation_skill_header, this);
        mImageAvatar = (ImageView) mView.findViewById(R.id.image_conversation_avatar);
        mTxtTitle = (TextView) mView.findViewById(R.id.tv_conversation_skill_title);
        mTxtOrderState = (TextView) mView.findViewById(R.id.tv_conversation_skill_order_state);
        mRelativeRoot = (RelativeLayout) mView.findViewById(R.id.relative_conversation_skill_header_root);

        // The avatar is a square one tenth of Global.screenWidth, e.g. 1080 gives 108 pixels.
        LayoutParams avatar_lp = new LayoutParams(Global.screenWidth / 10, Global.screenWidth / 10);
        mImageAvatar.setLayoutParams(avatar_lp);

        // Both views share this class's onClick, which tells them apart by view id.
        mTxtOrderState.setOnClickListener(this);
        mRelativeRoot.setOnClickListener(this);
    }

    /*****************
     * 用于填充技能信息
     *****************/
    public void setInfo(Map<String, String> skillMap) {
        mSkillMap = skillMap;
        // This publisher id is compared below with the logged-in user's id to choose role-specific
        // labels and actions.
        mPublisherId = mSkillMap.get("userid");
        //加载技能头像
        GlideApp.with(mContext).load(mSkillMap.get("avatar")).error(R.mipmap.pic_default_avatar_icon)
                .placeholder(R.mipmap.pic_default_avatar_icon).transform(new GlideCircleTransform(mContext)).into(mImageAvatar);
        //技能标题
        mTxtTitle.setText(mSkillMap.get("title"));
        //服务方式 ~ 1线下 2线上
        mServiceType = mSkillMap.get("type");

        //判断登录者是否为发单人
        if (TextUtils.equals(mPublisherId, "" + Global.USERINFOMAP.get("id"))) {//发单人
            // The logged-in id is turned into a string with "" + so the comparison is done as
            // text. The flag is set on every call, so a reused view follows the latest skill.
            isSkillPublisher = true;
        } else {//不是发单人
            isSkillPublisher = false;
        }

        //签约状态;  -1查看详情 0发起签单(发单人可见) 1等待签约(接单人可见) 2修改签单(发单人可见) 3签约(接单人可见) 4查看合同
        mSkillOrderStatus = mSkillMap.get("contract_status");
        // The publisher sees actions for "0" and "2" and waiting text for "1" and "3", and the
        // other party sees the reverse. text_color_1 is used in exactly the cases where a tap on
        // the label does something in onClick, and text_color_3 where it does nothing.
        if (TextUtils.isEmpty(mSkillOrderStatus) || mSkillOrderStatus.equals("-1")) {
            mTxtOrderState.setText(mContext.getResources().getString(R.string.look_detail));
            mTxtOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
        } else if (mSkillOrderStatus.equals("0")) {
            if (isSkillPublisher) {//发单人
                mTxtOrderState.setText(mContext.getResources().getString(R.string.make_contract));
                mTxtOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
            } else {//帮助方
                mTxtOrderState.setText(mContext.getResources().getString(R.string.wait_make_contract));
                mTxtOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_3));
            }
        } else if (mSkillOrderStatus.equals("1")) {
            if (isSkillPublisher) {//发单人
                mTxtOrderState.setText(mContext.getResources().getString(R.string.wait_sign_contract));
                mTxtOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_3));
            } else {//帮助方
                mTxtOrderState.setText(mContext.getResources().getString(R.string.sign_contract));
                mTxtOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
            }
        } else if (mSkillOrderStatus.equals("2")) {
            if (isSkillPublisher) {//发单人
                mTxtOrderState.setText(mContext.getResources().getString(R.string.modify_contract));
                mTxtOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
            } else {//帮助方
                mTxtOrderState.setText(mContext.getResources().getString(R.string.wait_make_contract));
                mTxtOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_3));
            }
        } else if (mSkillOrderStatus.equals("3")) {
            if (isSkillPublisher) {//发单人
                mTxtOrderState.setText(mContext.getResources().getString(R.string.wait_sign_contract));
                mTxtOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_3));
            } else {//帮助方
                mTxtOrderState.setText(mContext.getResources().getString(R.string.sign_contract));
                mTxtOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
            }
        } else if (mSkillOrderStatus.equals("4")) {
            // Status "4" is the same for both roles. A status outside -1 to 4 matches no branch
            // and leaves the label text and colour as they were.
            mTxtOrderState.setText(mContext.getResources().getString(R.string.look_contract));
            mTxtOrderState.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.relative_conversation_skill_header_root:
                intent = new Intent(mContext, SkillDetailActivity.class);
                // A tap on the header always opens the skill detail, whatever the contract status.
                intent.putExtra("id", mSkillMap.get("id"));//技能ID
                mContext.startActivity(intent);
                break;

            case R.id.tv_conversation_skill_order_state:
                // Each status branch below acts only for the role whose label is coloured
                // text_color_1 in setInfo; a tap by the other role matches no inner branch and
                // does nothing.
                if (TextUtils.isEmpty(mSkillOrderStatus) || mSkillOrderStatus.equals("-1")) {
                    //查看技能详情
                    Intent detailIntent = new Intent(mContext, SkillDetailActivity.class);
                    detailIntent.putExtra("id", mSkillMap.get("id"));//技能ID
                    mContext.startActivity(detailIntent);
                    return;
                } else if (mSkillOrderStatus.equals("0")) {//发起签单(发单人可见)
                    if (isSkillPublisher) {//发单人点击
                        //条约h5
                        if (mServiceType.equals("1")) //线下
                            intentToWeb(Global.getH5Url("jineng_hetong_yi_xianxia"));
                        else//线上
                            intentToWeb(Global.getH5Url("jineng_hetong_yi_xianshang"));
                    }
                } else if (mSkillOrderStatus.equals("1")) {//等待签约(接单人可见)
                    // Statuses "1" and "3" open the same pages for the other party, just as they
                    // show the same label.
                    if (!isSkillPublisher) {//帮助方点击
                        //条约h5
                        if (mServiceType.equals("1")) //线下
                            intentToWeb(Global.getH5Url("jineng_hetong_jia_xianxia"));
                        else//线上
                            intentToWeb(Global.getH5Url("jineng_hetong_jia_xianshang"));
                    }
                } else if (mSkillOrderStatus.equals("2")) {//修改签单(发单人可见)
                    // The key passed to Global.getH5Url pairs the status with the service type,
                    // e.g. status "2" with type "2" uses "jineng_hetong_yi_edit_xianshang".
                    if (isSkillPublisher) {//发单人点击
                        //条约h5
                        if (mServiceType.equals("1")) //线下
                            intentToWeb(Global.getH5Url("jineng_hetong_yi_edit_xianxia"));
                        else//线上
                            intentToWeb(Global.getH5Url("jineng_hetong_yi_edit_xianshang"));
                    }
                } else if (mSkillOrderStatus.equals("3")) {//签约(接单人可见)
                    if (!isSkillPublisher) {//帮助方点击
                        //条约h5
                        if (mServiceType.equals("1")) //线下
                            intentToWeb(Global.getH5Url("jineng_hetong_jia_xianxia"));
                        else//线上
                            intentToWeb(Global.getH5Url("jineng_hetong_jia_xianshang"));
                    }
                } else if (mSkillOrderStatus.equals("4")) {//查看合同
                    //查看成功页h5
                    if (mServiceType.equals("1")) //线下
                        intentToWeb(Global.getH5Url("jineng_hetong_xianxia_success"));
                    else//线上
                        intentToWeb(Global.getH5Url("jineng_hetong_xianshang_success"));
                }
        }
    }

    //跳转h5
    private void intentToWeb(String h5Url) {
        // An empty result or "#" from Global.getH5Url makes the tap do nothing.
        if (TextUtils.isEmpty(h5Url) || h5Url.equals("#"))
            return;
        // Worked example: h5Url "U", skill id "7", an empty record_id and contract_id "9" give
        // "U?skillid=7&contract_id=9". skillid always comes first, so later keys can start with &.
        String url = h5Url + "?skillid=" + mSkillMap.get("id");//技能ID

        String record_id = mSkillMap.get("record_id");
        //记录ID，为空时不传
        if (!TextUtils.isEmpty(record_id))
            url += "&record_id=" + record_id;

        String contract_id = mSkillMap.get("contract_id");
        if (!TextUtils.isEmpty(contract_id))
            url += "&contract_id=" + contract_id;//合同ID

        Intent intent = new Intent(mContext, WebActivity.class);
        // The built URL goes through Global.addTokenAndTime with false, and WebActivity receives
        // the result under "url".
        intent.putExtra("url", Global.addTokenAndTime(mContext, false, url));
        mContext.startActivity(intent);
    }
}
