/*
 * Shows one skill listing fetched by the id passed in the launching intent. The header shows the
 * banner, the owner's profile, the price, service details and rating, the recycler lists the first
 * comments, and a bottom bar offers chat, favourite and reservation. Everything reads from
 * mSkillMap, which stays null until the first detail response arrives; until then every click
 * handler and the share menu do nothing. Each onResume refetches the detail. The first response
 * fills the whole page through setInfo, and later responses only refresh the favourite and
 * reservation state through refreshInfo. Scrolling fades the toolbar and status bar from
 * transparent to a light background and swaps the toolbar icons from white to black halfway.
 */
package com.dalnoren.daling.activity.findskill;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.activity.UserInfoMainActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.adapter.findskill.SkillDetailCommentAdapter;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.emoji.FaceConversionUtil;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.GlideCircleTransform;
import com.dalnoren.daling.utils.RongUtils;
import com.dalnoren.daling.utils.StatusBarUtil;
import com.dalnoren.daling.view.BannerView;
import com.dalnoren.daling.view.EvaluateStars;
import com.dalnoren.daling.view.MyRecyclerView;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.dalnoren.daling.view.findskill.ShareComplaintPopupwindow;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Project: DaLing
 */

public class SkillDetailActivity extends BaseToolBarActivity implements View.OnClickListener{
    /**
     * Scroll distance in pixels over which the toolbar fades fully in; computed in initView and
     * also returned as the listener's limit height.
     */
    private int mScrollHeight = 0;
    private BannerView mBannerView;
    private ImageView mImageAvatar;
    private ImageView mImageGender;
    private ImageView mImageRealNameAuth;
    private ImageView mImageIdentityAuth;
    private ImageView mImageMoneyAuth;
    private TextView mTxtName;
    private TextView mTxtTitle;
    private TextView mTxtPrice;
    private TextView mTxtServiceType;
    private TextView mTxtServiceRange;
    private TextView mTxtServiceContent;
    private TextView mTxtCommentNum;
    private EvaluateStars mEvaluateStars;
    private LinearLayout mLinearFooterRoot;
    private TextView mTxtImmediateYuYue;
    private ImageView mImageChat;
    private ImageView mImageCollect;
    private LinearLayout mLinearBottom;

    /**
     * Holds the header (banner and profile), the comment rows from mAdapter and the footer link to
     * the full comment list.
     */
    private MyRecyclerView mRecyclerView;
    private View mHeaderView;
    private View mFootView;
    private SkillDetailCommentAdapter mAdapter;

    /**
     * Skill id from the intent extra "id", sent as the only parameter of every detail request.
     */
    private String mSkillId;
    /**
     * Last detail response; null means nothing has loaded yet, which gates onClick, the share menu
     * and the setInfo/refreshInfo choice.
     */
    private Map<String,Object> mSkillMap;
    private ShareComplaintPopupwindow mPopupWindow;
    private ImageView mToolbarRightView;
    private FaceConversionUtil faceConversionUtil = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the status bar at the same zero value that the scroll listener later passes as a
        // when the page is at the top.
        StatusBarUtil.setTranslucentForImageView(this,0,null);
        StatusBarUtil.StatusBarLightMode(this);

        mSkillId = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        faceConversionUtil = FaceConversionUtil.getInstace();
        // Fade range is two thirds of the screen width minus 70dp; for example a 1080px-wide
        // screen at density 3 gives 720 - 210 = 510px.
        mScrollHeight = Global.screenWidth * 2/3 - Global.dipTopx(this,70);

        mTxtImmediateYuYue = (TextView)findViewById(R.id.tv_skill_detail_yuyue);
        mImageChat = (ImageView)findViewById(R.id.image_skill_detail_chat);
        mImageCollect = (ImageView)findViewById(R.id.image_skill_detail_collect);
        mRecyclerView = (MyRecyclerView)findViewById(R.id.recycler_skill_detail);
        mLinearBottom = (LinearLayout)findViewById(R.id.linear_skill_detail_bottom);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new SkillDetailCommentAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setEnabled(false);

        // Inflated with a null parent, so the XML root loses its layout params; the footer below
        // gets explicit ones for that reason.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.view_skill_detail_header,null);
        mRecyclerView.addHeaderView(mHeaderView);

        mBannerView= (BannerView)mHeaderView.findViewById(R.id.banner_skill_detail_header);
        mBannerView.setScreenRatio(3);

        mImageAvatar = (ImageView)mHeaderView.findViewById(R.id.image_skill_detail_header_avatar);
        mImageGender = (ImageView)mHeaderView.findViewById(R.id.image_skill_detail_header_gender);
        mImageRealNameAuth = (ImageView)mHeaderView.findViewById(R.id.image_skill_detail_header_realname_auth);
        mImageIdentityAuth = (ImageView)mHeaderView.findViewById(R.id.image_skill_detail_header_identity_auth);
        mImageMoneyAuth = (ImageView)mHeaderView.findViewById(R.id.image_skill_detail_header_money_auth);

        mTxtName = (TextView)mHeaderView.findViewById(R.id.tv_skill_detail_header_name);
        mTxtTitle = (TextView)mHeaderView.findViewById(R.id.tv_skill_detail_header_title);
        mTxtPrice = (TextView)mHeaderView.findViewById(R.id.tv_skill_detail_header_price);
        mTxtServiceType = (TextView)mHeaderView.findViewById(R.id.tv_skill_detail_header_service_type);
        mTxtServiceRange = (TextView)mHeaderView.findViewById(R.id.tv_skill_detail_header_service_range);
        mTxtServiceContent = (TextView)mHeaderView.findViewById(R.id.tv_skill_detail_header_service_content);
        mTxtCommentNum = (TextView)mHeaderView.findViewById(R.id.tv_skill_detail_header_comment_num);
        mEvaluateStars = (EvaluateStars)mHeaderView.findViewById(R.id.evaluatestars_skill_detail_header);

        // Makes the avatar a square one seventh of the screen width, for example 1080 / 7 = 154px
        // per side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Global.screenWidth/7,Global.screenWidth/7);
        params.gravity = Gravity.CENTER_VERTICAL;
        mImageAvatar.setLayoutParams(params);

        // Toolbar 下移到状态栏之下
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Global.dipTopx(this,45));
        params1.topMargin = Global.mStatusBarHeight;
        mToolbar.setLayoutParams(params1);

        mFootView = LayoutInflater.from(this).inflate(R.layout.view_skill_detail_footer,null);
        mRecyclerView.addFooterView(mFootView);
        mLinearFooterRoot = (LinearLayout)mFootView.findViewById(R.id.linear_skill_detail_footer_root);

        // The footer was inflated without a parent, so it is given full width and wrap-content
        // height here; otherwise the recycler would apply its default params to it.
        ViewGroup.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLinearFooterRoot.setLayoutParams(params2);

        // Reacts to scroll height: icon and title colours flip at half the fade range, and the
        // background alpha grows linearly across the full range. This listener uses
        // mToolbarRightView, so toolbarOption must have set it before the first callback.
        mRecyclerView.getCurrRecyclerView().setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public void onAlphaChange(int height) {

                // With mScrollHeight 510, scrolling 255px or more switches to the dark title,
                // black back arrow and black more icon for the light background.
                if(height >= mScrollHeight/2){
                    mToolbar.setTitleTextColor(ContextCompat.getColor(SkillDetailActivity.this,R.color.text_color_1));
                    mToolbar.setNavigationIcon(ContextCompat.getDrawable(SkillDetailActivity.this,R.mipmap.pic_arrow_black_left));
                    mToolbarRightView.setImageResource(R.mipmap.pic_detail_more_black_icon);
                }else {
                    mToolbar.setTitleTextColor(ContextCompat.getColor(SkillDetailActivity.this,R.color.white_1));
                    mToolbar.setNavigationIcon(ContextCompat.getDrawable(SkillDetailActivity.this,R.mipmap.pic_arrow_white_left));
                    mToolbarRightView.setImageResource(R.mipmap.pic_detail_more_white_icon);
                }

                // Maps height to 0..255 by integer division; for example with 510, height 255
                // gives 127.
                int alpha = height * 255/mScrollHeight;
                int a;
                // Values under 20 stay fully transparent and values from 20 to 255 are lowered by
                // 20, so 127 becomes 107 and 255 becomes 235. Anything past the range, such as
                // height 600 giving 300, is clamped to 255.
                if(alpha < 20){
                    a = 0;
                } else if(alpha <= 255){
                    a = alpha - 20;
                }else {
                    a = 255;
                }

                // The status bar and toolbar get the same alpha over the colour (249, 249, 249),
                // so they fade as one strip.
                StatusBarUtil.setTranslucentForImageView(SkillDetailActivity.this,a,null,249,249,249);
                StatusBarUtil.StatusBarLightMode(SkillDetailActivity.this);
                setToolbarBackgroudColor(a,249,249,249);
            }

            @Override
            public int setLimitHeight() {
                return mScrollHeight;
            }
        });

        // Stars are display only here; the value comes from the "minute" field in setInfo.
        mEvaluateStars.setStarSize(14);
        mEvaluateStars.setStarsColors(Color.rgb(171,171,171),Color.rgb(250,195,0));
        mEvaluateStars.setStarsMiddleMargins(Global.dipTopx(this,5));
        mEvaluateStars.setStarIsCanClick(false);

        // Each of these views is handled in onClick, which ignores every tap until mSkillMap is
        // loaded.
        mImageAvatar.setOnClickListener(this);
        mImageCollect.setOnClickListener(this);
        mLinearFooterRoot.setOnClickListener(this);
        mTxtCommentNum.setOnClickListener(this);
        mTxtImmediateYuYue.setOnClickListener(this);
        mImageChat.setOnClickListener(this);


    }

    @Override
    public void toolbarOption(OptionOfToolBar optionModel) {
        optionModel.title = getResources().getString(R.string.skill_detail);

        super.toolbarOption(optionModel);

        // Starts the toolbar background fully transparent, matching the alpha of 0 at the top of
        // the scroll.
        setToolbarBackgroudColor(0,249,249,249);

        // Kept in a field because the scroll listener swaps this icon between white and black.
        mToolbarRightView = setToolbarRightImageView(R.mipmap.pic_detail_more_white_icon);
        mToolbarRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share and complaint popup needs the loaded skill data, so taps before the
                // first response are ignored.
                if(mSkillMap == null) return;

                mPopupWindow = new ShareComplaintPopupwindow(SkillDetailActivity.this,"2",mSkillMap);
                // Drops the popup below the more icon, shifted 50dp left and 10dp up, and dims the
                // window to 0.6 alpha while it shows.
                mPopupWindow.showAsDropDown(mToolbarRightView,-Global.dipTopx(SkillDetailActivity.this,50), -Global.dipTopx(SkillDetailActivity.this,10));
                mPopupWindow.setWindowAlpha(0.6f);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_skill_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the first fetch, while nothing is loaded, shows the loading dialog. Fetches on
        // return from reservation or chat pages update quietly.
        if(mSkillMap == null){
            getSkillDetail(true);
        }else {
            getSkillDetail(false);
        }
    }

    @Override
    public void onClick(View view) {
        if(mSkillMap == null) return;

        switch (view.getId()){
            // Both ids are concatenated into strings before comparing, so numeric and string ids
            // compare equal. Tapping your own avatar does nothing.
            case R.id.image_skill_detail_header_avatar:
                if(TextUtils.equals(""+Global.USERINFOMAP.get("id"),""+mSkillMap.get("userid"))) return;
                Intent intent = new Intent(this, UserInfoMainActivity.class);
                intent.putExtra("id",(String)mSkillMap.get("userid"));
                startActivity(intent);
                break;
            // The comment count label and the footer row open the same web list of evaluations for
            // this skill, with token and time added to the URL.
            case R.id.tv_skill_detail_header_comment_num:
                String url = Global.H5Map.get("jineng_eva_list")+"?id="+ mSkillMap.get("id");
                Intent intent1 = new Intent(this, WebActivity.class);
                intent1.putExtra("url", Global.addTokenAndTime(this,false,url));
                startActivity(intent1);
                break;
            case R.id.linear_skill_detail_footer_root:
                String url2 = Global.H5Map.get("jineng_eva_list")+"?id="+ mSkillMap.get("id");
                Intent intent2 = new Intent(this, WebActivity.class);
                intent2.putExtra("url", Global.addTokenAndTime(this,false,url2));
                startActivity(intent2);
                break;
            case R.id.image_skill_detail_chat:
                // Opens a chat with the skill owner, passing the nickname, the owner id, the fixed
                // value 1 and the skill id.
                new RongUtils(this).startConversation(""+mSkillMap.get("nickname"),""+mSkillMap.get("userid"),1,""+mSkillMap.get("id"));
                break;
            case R.id.tv_skill_detail_yuyue:
                // When the skill is already reserved ("1"), a toast is shown instead of opening
                // the reservation page.
                if(TextUtils.equals("1",""+mSkillMap.get("is_reserve"))) {
                    Global.showToast(getResources().getString(R.string.you_alerady_yuyue_skill),this);
                    return;
                }

                String yuyueUrl = Global.H5Map.get("yuyue_jineng")+"?id="+ mSkillMap.get("id");
                Intent intent5 = new Intent(this, WebActivity.class);
                intent5.putExtra("url", Global.addTokenAndTime(this,false,yuyueUrl));
                // Passes the "banrefresh" flag to WebActivity for the reservation page only. When
                // this activity resumes, onResume refetches is_reserve.
                intent5.putExtra("banrefresh",true);
                startActivity(intent5);
                break;
            case R.id.image_skill_detail_collect:
                // Toggles the favourite on the server; the new state arrives in setCollection's
                // response.
                setCollection((String)mSkillMap.get("id"));
                break;
        }

    }

    /*****************************************************************************
     *
     * NetWork
     *
     *****************************************************************************/


    public void getSkillDetail(final boolean isShowDialog){
        // Sends the skill id as "id". The shared presenter shows the loading dialog only when
        // isShowDialog is true.
        HashMap<String,String> params = new HashMap<>();
        params.put("id",mSkillId);

        MyBasePresenter.getInstance(this)
                .progressShow(isShowDialog, this.getResources().getString(R.string.loading))
                .addRequestParams(params)
                .getSkillDetail(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean baseDataBean) {
                        // The first response builds the full page, and later ones replace the map
                        // and refresh only the bottom bar. The error and failure callbacks leave
                        // mSkillMap and the views unchanged, so a failed first load keeps every
                        // tap inert.
                        Map map  = (Map)baseDataBean.response;
                        if(mSkillMap == null){
                            mSkillMap = map;
                            setInfo();
                        }else {
                            mSkillMap = map;
                            refreshInfo();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }

                    @Override
                    public void onFailure(BaseDataBean baseDataBean) {

                    }
                });
    }

    /**
     * Fills every header, comment and bottom-bar view from mSkillMap, once, on the first
     * successful fetch.
     */
    public void setInfo(){
        // "Acce" holds the banner entries, and each entry's "thumbnail" value is the image shown.
        ArrayList<Map<String,String>> list = (ArrayList)mSkillMap.get("Acce");
        mBannerView.loadData(list,"thumbnail");
        GlideApp.with(SkillDetailActivity.this)
                .load(""+mSkillMap.get("avatar"))
                .error(R.mipmap.pic_default_avatar_icon)
                .placeholder(R.mipmap.pic_default_avatar_icon)
                .transform(new GlideCircleTransform(this))
                .into(mImageAvatar);
        mTxtName.setText(""+mSkillMap.get("nickname"));
        String gender = (String)mSkillMap.get("gender");
        // Only "1" shows the male icon. Any other value, including a missing gender, shows the
        // female icon.
        if(!TextUtils.isEmpty(gender) && gender.equals("1")){
            mImageGender.setImageResource(R.mipmap.pic_male_icon);
        }else {
            mImageGender.setImageResource(R.mipmap.pic_female_icon);
        }
        // Each of the three badges shows only for the exact string "1" in authreal, ident or yajin
        // respectively, and is hidden otherwise.
        if(TextUtils.equals((String)mSkillMap.get("authreal"),"1")){
            mImageRealNameAuth.setVisibility(View.VISIBLE);
        }else {
            mImageRealNameAuth.setVisibility(View.GONE);
        }
        if(TextUtils.equals((String)mSkillMap.get("ident"),"1")){
            mImageIdentityAuth.setVisibility(View.VISIBLE);
        }else {
            mImageIdentityAuth.setVisibility(View.GONE);
        }
        if(TextUtils.equals((String)mSkillMap.get("yajin"),"1")){
            mImageMoneyAuth.setVisibility(View.VISIBLE);
        }else {
            mImageMoneyAuth.setVisibility(View.GONE);
        }
        mTxtTitle.setText(""+mSkillMap.get("title"));
        try {
            // The rating arrives as a string in "minute". If it does not parse, for example "null"
            // when the key is absent, the stars keep their previous value.
            float stars = Float.parseFloat(""+mSkillMap.get("minute"));
            mEvaluateStars.setStars(stars);
        }catch (Exception e){

        }
        // Builds text such as "50元/hour" from price and the unit name, with 元 as the currency
        // sign.
        mTxtPrice.setText(mSkillMap.get("price")+"元/"+mSkillMap.get("Unitname"));
        mTxtServiceType.setText("服务方式："+mSkillMap.get("Typename"));
        mTxtServiceRange.setText("服务范围："+mSkillMap.get("Cityname"));
        // Converts emoji codes in the content text into inline images through the shared face
        // converter.
        SpannableString contentSpan = faceConversionUtil.getExpressionString(this,(String)mSkillMap.get("content"));
        mTxtServiceContent.setText(contentSpan);
        String comment_num = (String)mSkillMap.get("evas_nums");

        ArrayList<Map<String,Object>> commentList = (ArrayList)mSkillMap.get("evaluate");
        // The count label and footer link appear only when at least one comment is included. The
        // label shows evas_nums, which may be larger than the list passed to the adapter.
        if(commentList != null && commentList.size()>0){
            mTxtCommentNum.setVisibility(View.VISIBLE);
            String commentText = " 评价("+ comment_num +")";
            mTxtCommentNum.setText(commentText);
            mAdapter.setList(commentList);
            mLinearFooterRoot.setVisibility(View.VISIBLE);
        }else {
            mTxtCommentNum.setVisibility(View.GONE);
            mLinearFooterRoot.setVisibility(View.GONE);
        }

        // The owner viewing their own skill gets no chat, favourite or reserve bar.
        if(TextUtils.equals(""+mSkillMap.get("userid"),""+Global.USERINFOMAP.get("id"))){
            mLinearBottom.setVisibility(View.GONE);
        }else {
            mLinearBottom.setVisibility(View.VISIBLE);

            // The icon follows is_favs while the selected state follows is_fav; both keys are read
            // separately here and in refreshInfo.
            if(TextUtils.equals((String)mSkillMap.get("is_favs"),"1")){
                mImageCollect.setImageResource(R.mipmap.pic_collect_icon);
            }else {
                mImageCollect.setImageResource(R.mipmap.pic_uncollect_icon);
            }

            if(TextUtils.equals("1",""+mSkillMap.get("is_fav"))){
                mImageCollect.setSelected(true);
            }else {
                mImageCollect.setSelected(false);
            }

            // Reserved skills show the already-reserved text, and onClick blocks a second
            // reservation.
            if(TextUtils.equals("1",""+mSkillMap.get("is_reserve"))){
                mTxtImmediateYuYue.setText(getResources().getString(R.string.alerady_yuyue));
            }else {
                mTxtImmediateYuYue.setText(getResources().getString(R.string.immediate_yuyue));
            }
        }

    }
    /**
     * Re-applies only the fields that can change while the page is open: the favourite icon and
     * selection and the reservation text. The banner, header and comments keep their first-load values.
     */
    public void refreshInfo(){

        // This branch only hides the bar for the owner; the other branch updates the bar's
        // contents and leaves its visibility as setInfo set it.
        if(TextUtils.equals(""+mSkillMap.get("userid"),""+Global.USERINFOMAP.get("id"))){
            mLinearBottom.setVisibility(View.GONE);
        }else {

            mImageCollect.setImageResource(TextUtils.equals("1",""+mSkillMap.get("is_favs")) ? R.mipmap.pic_collect_icon : R.mipmap.pic_uncollect_icon);
            if(TextUtils.equals("1",""+mSkillMap.get("is_fav"))){
                mImageCollect.setSelected(true);
            }else {
                mImageCollect.setSelected(false);
            }

            if(TextUtils.equals("1",""+mSkillMap.get("is_reserve"))){
                mTxtImmediateYuYue.setText(getResources().getString(R.string.alerady_yuyue));
            }else {
                mTxtImmediateYuYue.setText(getResources().getString(R.string.immediate_yuyue));
            }
        }

    }

    /**
     * Posts contentid and typeid for the favourite toggle without a loading dialog; the answer
     * updates the icon and the cached map.
     */
    public void setCollection(String skillId){

        HashMap<String,String> params = new HashMap<>();
        params.put("contentid",skillId);
        // 收藏分类：2 技能
        params.put("typeid",""+2);

        MyBasePresenter.getInstance(this)
                .progressShow(false, this.getResources().getString(R.string.loading))
                .addRequestParams(params)
                .setCollection(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean baseDataBean) {
                        Map map  = (Map)baseDataBean.response;
                        // The response carries the new state under "is_favs"; "1" means the skill
                        // is now a favourite.
                        String isfav = (String)map.get("is_favs");

                        // The new value is written back into mSkillMap so later reads of is_favs
                        // see it; the selected state follows the same answer.
                        mSkillMap.put("is_favs",isfav);
                        // Here both selection and icon are taken from is_favs. The next
                        // refreshInfo sets selection from is_fav in the refetched map.
                        mImageCollect.setSelected(TextUtils.equals(isfav,"1"));
                        if(TextUtils.equals(isfav,"1")){
                            mImageCollect.setImageResource(R.mipmap.pic_collect_icon);
                        }else {
                            mImageCollect.setImageResource(R.mipmap.pic_uncollect_icon);
                        }

                    }

                    @Override
                    public void onError(String errorMsg) {

                    }

                    @Override
                    public void onFailure(BaseDataBean baseDataBean) {

                    }
                });

    }

}
