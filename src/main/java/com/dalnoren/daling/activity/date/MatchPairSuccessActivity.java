/*
 * Shows the screen after two users match: both avatars cropped to circles, a sentence naming the
 * other user with the name coloured, and buttons to chat, carry on or share. The other user's
 * nickname, id and avatar_url arrive as a serialized map under the "info" extra. onCreate closes
 * the screen at once when that map is absent, so initView and onClick read it without null checks.
 * Before building the views it broadcasts the refresh_userinfo_flag and refresh_conversation_list
 * flags.
 */
package com.dalnoren.daling.activity.date;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.GlideCircleTransform;
import com.dalnoren.daling.utils.RongUtils;
import com.dalnoren.daling.utils.StatusBarUtil;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.dalnoren.daling.view.SharePopupWindow;

import java.util.HashMap;
import java.util.Map;

public class MatchPairSuccessActivity extends BaseToolBarActivity implements View.OnClickListener {

    private ImageView mImageMe;
    private ImageView mImageTa;

    private TextView mTxtName;
    private TextView mTxtChat;
    private TextView mTxtContinue;
    private TextView mTxtShare;

    private RelativeLayout.LayoutParams mLeft_lp;
    private RelativeLayout.LayoutParams mRight_lp;

    private SharePopupWindow mSharePopupWindow;

    //对方的信息 nickname id avatar_url
    private Map<String, String> otherInfoMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //沉浸式状态栏
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.StatusBarLightMode(this);

        otherInfoMap = (Map<String, String>) getIntent().getSerializableExtra("info");

        // Returning after finish matters: finish alone does not stop onCreate, and initView would
        // then dereference the null map.
        if(otherInfoMap == null){
            finish();
            return;
        }

        //刷新UserInfo
        new DalnorenBroadcastUtils(this).sendBroadcast("refresh_userinfo_flag", null);
        new DalnorenBroadcastUtils(this).sendBroadcast("refresh_conversation_list", null);


        initView();
    }

    private void initView() {
        mImageMe = (ImageView) findViewById(R.id.image_match_pair_success_me);
        mImageTa = (ImageView) findViewById(R.id.image_match_pair_success_ta);
        mTxtName = (TextView) findViewById(R.id.tv_match_pair_success_name);
        mTxtChat = (TextView) findViewById(R.id.tv_match_pair_success_chat);
        mTxtContinue = (TextView) findViewById(R.id.tv_match_pair_success_continue);
        mTxtShare = (TextView) findViewById(R.id.tv_match_pair_success_share);

        // Each avatar is a square a third of the screen wide plus 20 dip. The left one gets a
        // right margin and the right one an equal left margin of a quarter screen plus 10 dip.
        // With screenWidth 1080 and dipTopx giving 60 for 20 and 30 for 10, each side is 360 + 60
        // = 420 px and each margin 270 + 30 = 300 px.
        int width = Global.screenWidth / 3 + Global.dipTopx(this, 20);
        mLeft_lp = new RelativeLayout.LayoutParams(width,width);
        mLeft_lp.setMargins(0,0,Global.screenWidth / 4+ Global.dipTopx(this, 10),0);
        mRight_lp = new RelativeLayout.LayoutParams(width,width);
        mRight_lp.setMargins(Global.screenWidth / 4+ Global.dipTopx(this, 10),0,0,0);

        mImageMe.setLayoutParams(mLeft_lp);
        mImageTa.setLayoutParams(mRight_lp);

        mTxtChat.setOnClickListener(this);
        mTxtContinue.setOnClickListener(this);
        mTxtShare.setOnClickListener(this);


        // The own avatar comes from the global user map and the other from the intent map; a
        // missing or failing URL shows the default icon through placeholder and error.
        GlideApp.with(this).load((String) Global.USERINFOMAP.get("avatar_url")).error(R.mipmap.pic_default_icon).placeholder(R.mipmap.pic_default_icon).transform(new GlideCircleTransform(this)).into(mImageMe);
        GlideApp.with(this).load(otherInfoMap.get("avatar_url")).error(R.mipmap.pic_default_icon).placeholder(R.mipmap.pic_default_icon).transform(new GlideCircleTransform(this)).into(mImageTa);

        String otherNickName = otherInfoMap.get("nickname");
        // An empty or missing nickname is replaced by a neutral pronoun so the sentence and the
        // span below still have text to work on.
        if(TextUtils.isEmpty(otherNickName)){
            otherNickName = "他(她)";
        }

        String name = String.format("你和%s相互感兴趣",otherNickName);
        SpannableString spannableString = new SpannableString(name);
        // The span starts at index 2 because the template puts two characters before %s, and it
        // ends right after the name. For a three-character nickname the coloured range is 2 to 5,
        // and the trailing text keeps its normal colour.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MatchPairSuccessActivity.this,
                R.color.yellow_1)), 2, otherNickName.length() + 2,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mTxtName.setText(spannableString);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_match_pair_success;
    }

    @Override
    public void toolbarOption(OptionOfToolBar toolbarOption) {
        super.toolbarOption(toolbarOption);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_match_pair_success_chat:
                //进入聊天
                new RongUtils(MatchPairSuccessActivity.this).startConversation(otherInfoMap.get("nickname"),otherInfoMap.get("id"));
                break;
            case R.id.tv_match_pair_success_continue:
                //继续
                finish();
                // Called right after finish so this screen leaves with the exit_popupwindow
                // animation while the screen below appears with none.
                overridePendingTransition(0, R.anim.exit_popupwindow);
                break;
            case R.id.tv_match_pair_success_share:
                //分享
                if(Global.H5Map == null || TextUtils.isEmpty(Global.H5Map.get("huayihua_success_share")))return;

                // The page address gets the other user's id as touserid and the own id as userid.
                String url = Global.H5Map.get("huayihua_success_share") + "?touserid=" + otherInfoMap.get("id") + "&userid=" + Global.USERINFOMAP.get("id");
                Log.e("约会",url);

                // The popup and its content are built on the first click only; later clicks show
                // the same popup with the URL built at that time.
                if(mSharePopupWindow == null){
                    Map<String,String> shareContent = new HashMap<>();
                    shareContent.put("url",url);//约会成功分享 h5地址
                    shareContent.put("title", getResources().getString(R.string.app_name));
                    shareContent.put("content", getResources().getString(R.string.hua_yi_hua));
                    mSharePopupWindow = new SharePopupWindow(this,shareContent);
                }
                // The activity's content root is the anchor, so the popup appears at the bottom
                // centre of the window.
                View rootView = findViewById(android.R.id.content);
                mSharePopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


                break;
        }
    }
}
