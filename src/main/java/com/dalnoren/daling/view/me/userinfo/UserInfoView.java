/*
 * Renders one user's profile from a map of string keys into an inflated layout, and handles the
 * like, unlike, share and newest-post clicks on it. The three-argument constructor stores the
 * context and the isMyself flag, looks up every child view in initView, then fills them through
 * setInfo. setInfo can be called again with a new map: it keeps the map for onClick and caches the
 * banner's thumbnail list, so a repeat call reloads photos only when they changed. When isMyself
 * is true a block with the like count and a share link is shown; otherwise like and unlike buttons
 * appear with distance and active text. Tag lists arrive as URL-encoded JSON arrays of strings,
 * and addLables lays them out in rows that wrap at the screen width.
 */
package com.dalnoren.daling.view.me.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.emoji.FaceConversionUtil;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.XingZuoQueryUtils;
import com.dalnoren.daling.view.BannerView;
import com.dalnoren.daling.view.SharePopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserInfoView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;

    private RelativeLayout mRelativeFavMe;
    private View mView;

    private BannerView mBannerView;
    private TextView mTxtName;
    private TextView mTxtGenderAge;
    private TextView mTxtXingZuo;
    private TextView mTxtDistance;

    private TextView mTxtActiveState;
    private TextView mTxtFavNum;

    private TextView mTxtFavShare;

    private ImageView mImageNoFav;
    private ImageView mImageFav;

    private TextView mTxtMyDynamic;

    private CustomTextView mTxtMyNewestDynamic;

    private TextView mTxtMyInfo;

    private CustomTextView mTxtProfession;
    private CustomTextView mTxtCompany;
    private CustomTextView mTxtCollege;
    private CustomTextView mTxtMajor;
    private CustomTextView mTxtHomeTown;
    private CustomTextView mTxtOftenLocation;


    private CustomTextView mTxtSignautre;


    private TextView mTxtSocialContactAccout;
    private CustomTextView mTxtQQ;
    private CustomTextView mTxtWeChat;
    private CustomTextView mTxtWeiBo;

    private TextView mTxtSkillLabel;
    private LinearLayout mLinearSkillLabels;
    private TextView mTxtCharacterLabel;
    private LinearLayout mLinearCharacterLabels;
    private TextView mTxtHobbyLabel;
    private LinearLayout mLinearHobbyLabels;

    /**
     * Chosen once in the constructor. Both initView and setInfo branch on it, so it must be set
     * before initView runs.
     */
    private boolean isMyself ;

    /**
     * mInfoTitles, mInfoContent and mInfoTextView are parallel arrays of seven entries: index i
     * holds the title, value and row for the same field. Adding a field means adding it at the
     * same index in all three.
     */
    private String[] mInfoTitles;
    private String[] mInfoContent;
    private CustomTextView[] mInfoTextView;
    /**
     * Kept from the latest setInfo call. onClick and intentToWeb read its id and likeds, so it
     * must be set before any click is handled; the constructor does this.
     */
    private Map<String,Object> mUserInfoMap = null;


    private FaceConversionUtil faceConversionUtil;
    /**
     * Thumbnail strings of the photos last handed to the banner. isChangedBanner compares against
     * them so that an unchanged photo list skips reloading.
     */
    private ArrayList<String> mPhotosList = new ArrayList<>();

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * mContext and isMyself are assigned before initView because initView reads both. initView
     * runs before setInfo because setInfo writes into the views and the title array that initView
     * creates.
     */
    public UserInfoView(Context context, Map<String,Object> userInfoMap ,boolean isMyself) {
        super(context);
        mContext = context;
        this.isMyself = isMyself;
        initView();
        setInfo(userInfoMap);
    }

    private void initView() {

        faceConversionUtil = FaceConversionUtil.getInstace();
        // Inflating with this as the root attaches the layout directly to this RelativeLayout, so
        // mView is this view itself and the lookups below search its children.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_user_info, this);
        mBannerView = (BannerView) mView.findViewById(R.id.bannerview_user_info);
        mTxtName = (TextView) mView.findViewById(R.id.tv_user_info_name);
        mTxtGenderAge = (TextView) mView.findViewById(R.id.tv_user_info_gender_age);
        mTxtXingZuo = (TextView) mView.findViewById(R.id.tv_user_info_xingzuo);
        mTxtDistance = (TextView) mView.findViewById(R.id.tv_user_info_distance);
        mTxtActiveState = (TextView) mView.findViewById(R.id.tv_user_info_active_state);

        mRelativeFavMe = (RelativeLayout) mView.findViewById(R.id.relative_userinfo_fav_me);
        mTxtFavNum = (TextView) mView.findViewById(R.id.tv_userinfo_fav_num);
        mTxtFavShare = (TextView) mView.findViewById(R.id.tv_userinfo_fav_go_share);
        mImageNoFav = (ImageView) mView.findViewById(R.id.image_user_info_no_fav);
        mImageFav = (ImageView) mView.findViewById(R.id.image_user_info_fav);
        mTxtMyDynamic = (TextView) mView.findViewById(R.id.tv_userinfo_my_dynamic);
        mTxtMyNewestDynamic = (CustomTextView) mView.findViewById(R.id.custom_tv_userinfo_dynamic);


        mTxtMyInfo = (TextView) mView.findViewById(R.id.tv_userinfo_my_info);
        mTxtProfession = (CustomTextView) mView.findViewById(R.id.custom_tv_userinfo_profession);
        mTxtCompany = (CustomTextView) mView.findViewById(R.id.custom_tv_userinfo_company);
        mTxtCollege = (CustomTextView) mView.findViewById(R.id.custom_tv_userinfo_collge);
        mTxtMajor = (CustomTextView) mView.findViewById(R.id.custom_tv_userinfo_major);
        mTxtHomeTown = (CustomTextView) mView.findViewById(R.id.custom_tv_userinfo_hometown);
        mTxtOftenLocation = (CustomTextView) mView.findViewById(R.id.custom_tv_userinfo_often_location);
        mTxtSignautre = (CustomTextView) mView.findViewById(R.id.custom_tv_userinfo_signature);

        mTxtSocialContactAccout = (TextView) mView.findViewById(R.id.tv_userinfo_social_contact_account);

        mTxtQQ = (CustomTextView) mView.findViewById(R.id.custom_tv_userinfo_qq);
        mTxtWeChat = (CustomTextView) mView.findViewById(R.id.custom_tv_userinfo_wechat);
        mTxtWeiBo = (CustomTextView) mView.findViewById(R.id.custom_tv_userinfo_weibo);

        mTxtSkillLabel = (TextView) mView.findViewById(R.id.tv_userinfo_skill_labels);
        mLinearSkillLabels = (LinearLayout) mView.findViewById(R.id.linear_userinfo_skill_labels);
        mTxtCharacterLabel = (TextView) mView.findViewById(R.id.tv_userinfo_character_labels);
        mLinearCharacterLabels = (LinearLayout) mView.findViewById(R.id.linear_userinfo_character_labels);
        mTxtHobbyLabel = (TextView) mView.findViewById(R.id.tv_userinfo_hobby_labels);
        mLinearHobbyLabels = (LinearLayout) mView.findViewById(R.id.linear_userinfo_hobby_labels);

        // Sets the starting visibility; setInfo repeats the choice for the like-count block each
        // time it runs.
        if(isMyself){
            mRelativeFavMe.setVisibility(View.VISIBLE);
            mImageFav.setVisibility(View.GONE);
            mImageNoFav.setVisibility(View.GONE);
        }else{
            mRelativeFavMe.setVisibility(View.GONE);
            mImageFav.setVisibility(View.VISIBLE);
            mImageNoFav.setVisibility(View.VISIBLE);
        }


        // Titles come from string resources in the same order as the CustomTextView array below
        // and the values built in setInfo.
        mInfoTitles = new String[]{mContext.getResources().getString(R.string.profession)
                ,mContext.getResources().getString(R.string.company)
                ,mContext.getResources().getString(R.string.college)
                ,mContext.getResources().getString(R.string.major)
                ,mContext.getResources().getString(R.string.hometown)
                ,mContext.getResources().getString(R.string.often_location)
                ,mContext.getResources().getString(R.string.signature)};
        mInfoTextView = new CustomTextView[]{
                mTxtProfession,mTxtCompany,mTxtCollege
                ,mTxtMajor,mTxtHomeTown,mTxtOftenLocation,mTxtSignautre
        };





        // Only these four views dispatch to onClick, and the switch there matches on their ids.
        mTxtMyNewestDynamic.setOnClickListener(this);
        mImageNoFav.setOnClickListener(this);
        mImageFav.setOnClickListener(this);
        mTxtFavShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the web page registered under geren_pengyouquan_photo for this profile's id.
            case R.id.custom_tv_userinfo_dynamic:
                intentToWeb("geren_pengyouquan_photo");
                break;
            case R.id.image_user_info_no_fav:
                Intent intentNoFav = new Intent();
                // The "like" choice is handed back to the calling activity with result code 1015,
                // and this screen closes. These casts require mContext to be an Activity. Opened
                // without a caller waiting for the result, the choice is sent to the server here.
                if(((Activity)mContext).getCallingActivity() == null) unfavSomeone((String) mUserInfoMap.get("id"));
                intentNoFav.putExtra("like",false);
                ((Activity)mContext).setResult(1015,intentNoFav);
                ((Activity)mContext).finish();
                break;
            case R.id.image_user_info_fav:
                Intent intentFav = new Intent();
                // Same flow as the unlike case, but with like set to true and favSomeone used for
                // the direct request.
                if(((Activity)mContext).getCallingActivity() == null) favSomeone((String) mUserInfoMap.get("id"));
                intentFav.putExtra("like",true);
                ((Activity)mContext).setResult(1015,intentFav);
                ((Activity)mContext).finish();
                break;
            case R.id.tv_userinfo_fav_go_share:
                // Without a gerenquan_share entry the click does nothing.
                if(Global.H5Map == null || TextUtils.isEmpty(Global.H5Map.get("gerenquan_share"))){
                    return;
                }
                // The share link carries the id from Global.USERINFOMAP, whereas the newest-post
                // link in intentToWeb carries this profile's id from mUserInfoMap.
                String url = Global.H5Map.get("gerenquan_share") + "?userid="+Global.USERINFOMAP.get("id");
                // The popup is built once and reused. Its title keeps the likeds value present at
                // the first click, even if setInfo later supplies a new map.
                if(mSharePopupWindow == null){
                    Map<String,String> shareMap = new HashMap<>();
                    shareMap.put("url",url);
                    shareMap.put("title",String.format(mContext.getResources().getString(R.string.xuan_yao_share_title),(String) mUserInfoMap.get("likeds")));
                    shareMap.put("content",mContext.getResources().getString(R.string.share_content));

                    mSharePopupWindow = new SharePopupWindow(mContext,shareMap);
                }

                // The popup is anchored to the activity's content root at the bottom centre, which
                // again requires mContext to be an Activity.
                View view = ((Activity)mContext).findViewById(android.R.id.content);
                mSharePopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

        }

    }

    /**
     * Looks up key in Global.H5Map and opens WebActivity on the result. A missing map, an empty
     * value or the placeholder "#" ends the call with nothing opened. Example: an entry "base"
     * with profile id 42 becomes "base?userid=42", and that string is passed through
     * Global.addTokenAndTime before it goes into the url extra.
     */
    private void intentToWeb(String key) {
        if (Global.H5Map == null) {
            return;
        }
        String url = Global.H5Map.get(key);
        if (TextUtils.isEmpty(url) || url.equals("#")) {
            return;
        }
        url = url + "?userid="+mUserInfoMap.get("id");
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", Global.addTokenAndTime(mContext, false, url));
        mContext.startActivity(intent);
    }


    /**
     * Created lazily by the share click and reused afterwards.
     */
    private SharePopupWindow mSharePopupWindow;
    /**
     * Fills every section from userInfoMap, casting each value to String, Map or ArrayList as it
     * is read, so the map must hold those types under these keys. The photo, info, social and tag
     * sections each set visibility in both directions. A later call with a sparser map therefore
     * hides rows that an earlier map showed.
     */
    public void setInfo(Map<String,Object> userInfoMap) {
        mUserInfoMap = userInfoMap;
        ArrayList<Map<String,String>> photosList      = (ArrayList<Map<String, String>>) mUserInfoMap.get("photos");
        // A null or empty photos list hides the banner. A non-empty list reloads the banner only
        // when isChangedBanner reports a difference, and then records the new thumbnails in
        // mPhotosList.
        if(photosList != null && photosList.size() > 0){

            mBannerView.setVisibility(View.VISIBLE);
            if(isChangedBanner(photosList)){
                mPhotosList.clear();
                for(int i = 0 ; i < photosList.size();i++){
                    // Index i of mPhotosList mirrors index i of photosList, which the
                    // position-by-position comparison in isChangedBanner relies on.
                    mPhotosList.add(i,photosList.get(i).get("thumbnail"));
                }
                mBannerView.setScreenRatio(1);
                mBannerView.clearList();
                mBannerView.loadData(photosList, "thumbnail");

            }

        }else{
            mBannerView.setVisibility(View.GONE);
        }

        mTxtName.setText((String) mUserInfoMap.get("nickname"));
        String gender = (String) mUserInfoMap.get("gender");
        Drawable drawable;
        // Only gender "1" gets the male icon and blue text. Any other value, including a missing
        // one, gets the female icon and red text.
        if(!TextUtils.isEmpty(gender) && gender.equals("1")){
            drawable = ContextCompat.getDrawable(mContext,R.mipmap.pic_male_icon);
            mTxtGenderAge.setTextColor(ContextCompat.getColor(mContext,R.color.text_color_blue_1));
        }else{
            mTxtGenderAge.setTextColor(ContextCompat.getColor(mContext,R.color.text_color_red_6));
            drawable = ContextCompat.getDrawable(mContext,R.mipmap.pic_female_icon);
        }
        // setCompoundDrawables uses the drawable's bounds as they are, and a drawable with zero
        // bounds draws nothing, so the icon is sized to its minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTxtGenderAge.setCompoundDrawables(drawable, null, null, null);
        mTxtGenderAge.setText((String) mUserInfoMap.get("age"));


        String birthday = (String) mUserInfoMap.get("birthday");
        // The view is hidden for an empty birthday, but the block below still runs. Its exception
        // is caught there, leaving the text untouched.
        if(TextUtils.isEmpty(birthday)){
            mTxtXingZuo.setVisibility(View.GONE);
        }else{
            mTxtXingZuo.setVisibility(View.VISIBLE);
        }
        // Expects birthday as three dash-separated numbers with the month second and the day
        // third: "1990-05-21" passes month 5 and day 21 to XingZuoQueryUtils. The background is
        // then tinted at full alpha from the red, green and blue entries of the map returned for
        // that text. A shorter or non-numeric value throws and is only logged, so the previous
        // text and background stay.
        try {
            String[] split = birthday.split("-");
            String xingZuo = XingZuoQueryUtils.querryXingZuo(mContext,Integer.parseInt(split[1]),Integer.parseInt(split[2]));
            mTxtXingZuo.setText(xingZuo);
            GradientDrawable background = (GradientDrawable) ContextCompat.getDrawable(mContext,R.drawable.shape_text_bg);
            Map<String, Integer> xingZuoBackground = XingZuoQueryUtils.getXingZuoBackground(xingZuo, mContext);
            background.setColor(Color.argb(255,xingZuoBackground.get("red"),xingZuoBackground.get("green"),xingZuoBackground.get("blue")));
            mTxtXingZuo.setBackground(background);
        }catch (Exception e){
            e.printStackTrace();
        }



        // Each branch only turns its own views on. isMyself is set once in the constructor, so
        // repeat calls always take the same branch.
        if(isMyself){
            mRelativeFavMe.setVisibility(View.VISIBLE);
            mTxtFavNum.setText((String) mUserInfoMap.get("likeds"));
        }else{
            mTxtDistance.setVisibility(View.VISIBLE);
            mTxtDistance.setText((String) mUserInfoMap.get("distance"));

            mTxtActiveState.setVisibility(View.VISIBLE);
            mTxtActiveState.setText((String) mUserInfoMap.get("active"));

            mRelativeFavMe.setVisibility(View.GONE);
        }

        // newdynamic is an optional nested map. A null map or empty content shows the placeholder
        // strings in text_color_3. Otherwise faceConversionUtil converts the content into a
        // SpannableString before it is displayed.
        Map newDynamic = (Map) mUserInfoMap.get("newdynamic");


        if(newDynamic == null || TextUtils.isEmpty((CharSequence) newDynamic.get("content"))){
            mTxtMyNewestDynamic.setInfo(mContext.getResources().getString(R.string.my_newest_dynamic)
                    ,mContext.getResources().getString(R.string.no_dynamic_remind),false);
            mTxtMyNewestDynamic.setContentTxtColor(R.color.text_color_3);
        }else{
            String content_dynamic = (String) newDynamic.get("content");
            SpannableString imageSpan = faceConversionUtil.getExpressionString(mContext,content_dynamic);
            mTxtMyNewestDynamic.setContentTxtColor(R.color.text_color_1);
            mTxtMyNewestDynamic.setInfo(mContext.getResources().getString(R.string.my_newest_dynamic)
                    ,imageSpan,true);
        }








        // The keys are listed in the same order as mInfoTitles. A value that is missing, empty or
        // "0" hides its row, as isEmpty decides.
        mInfoContent = new String[]{(String) mUserInfoMap.get("zhiye_format"),
                (String) mUserInfoMap.get("company"),
                (String) mUserInfoMap.get("school"),
                (String) mUserInfoMap.get("zhuanye"),
                (String) mUserInfoMap.get("hometown_format"),
                (String) mUserInfoMap.get("place_like"),
                (String) mUserInfoMap.get("motto")};
        for(int i = 0 ; i < mInfoTitles.length; i ++) {
            if (isEmpty(mInfoContent[i])) {
                mInfoTextView[i].setVisibility(View.GONE);
            }else{
                mInfoTextView[i].setVisibility(View.VISIBLE);
                mInfoTextView[i].setInfo(mInfoTitles[i],mInfoContent[i],false);
            }
        }


        // The social heading is hidden only when all three accounts are empty by isEmpty;
        // otherwise each account row is shown or hidden on its own. Example: qq "12345", weixin
        // "0" and no xinlang show the heading and the QQ row only.
        String qq = (String) mUserInfoMap.get("qq");
        String weixin = (String) mUserInfoMap.get("weixin");
        String xinlang = (String) mUserInfoMap.get("xinlang");
        if(isEmpty(qq) && isEmpty(weixin) && isEmpty(xinlang)){
            mTxtSocialContactAccout.setVisibility(View.GONE);
            mTxtQQ.setVisibility(View.GONE);
            mTxtWeChat.setVisibility(View.GONE);
            mTxtWeiBo.setVisibility(View.GONE);
        }else{
            mTxtSocialContactAccout.setVisibility(View.VISIBLE);

            if(!isEmpty(qq)){
                mTxtQQ.setVisibility(View.VISIBLE);
                mTxtQQ.setInfo(mContext.getResources().getString(R.string.qq),qq,false);
            }else{
                mTxtQQ.setVisibility(View.GONE);
            }

            if(!isEmpty(weixin)){
                mTxtWeChat.setVisibility(View.VISIBLE);
                mTxtWeChat.setInfo(mContext.getResources().getString(R.string.wechat),weixin,false);
            }else{
                mTxtWeChat.setVisibility(View.GONE);
            }


            if(!isEmpty(xinlang)){
                mTxtWeiBo.setVisibility(View.VISIBLE);
                mTxtWeiBo.setInfo(mContext.getResources().getString(R.string.weibo),xinlang,false);
            }else{
                mTxtWeiBo.setVisibility(View.GONE);
            }

        }


        // Each tag value is URL-decoded as UTF-8, parsed by Gson as a JSON array of strings and
        // laid out by addLables with its own background. A decoded empty string hides the heading
        // and the row. A value that fails to decode or parse hides them in the catch.
        String jineng_tag = (String) mUserInfoMap.get("jineng_tag");
        try {
            jineng_tag = URLDecoder.decode(jineng_tag,"utf-8");
            Type listType = new TypeToken<ArrayList<String>>(){}.getType();
            if(TextUtils.isEmpty(jineng_tag)){
                mTxtSkillLabel.setVisibility(View.GONE);
                mLinearSkillLabels.setVisibility(View.GONE);
            }else{
                ArrayList<String> skillTags = new Gson().fromJson(jineng_tag ,listType);
                mTxtSkillLabel.setVisibility(View.VISIBLE);
                mLinearSkillLabels.setVisibility(View.VISIBLE);
                addLables(skillTags,mLinearSkillLabels,R.drawable.shape_txt_yellow_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mTxtSkillLabel.setVisibility(View.GONE);
            mLinearSkillLabels.setVisibility(View.GONE);
        }

        // Same decode, parse and hide steps as the skill tags, with the blue background.
        String xingge_tag = (String) mUserInfoMap.get("xingge_tag");
        try {
            xingge_tag = URLDecoder.decode(xingge_tag,"utf-8");
            Type listType = new TypeToken<ArrayList<String>>(){}.getType();
            if(TextUtils.isEmpty(xingge_tag)){
                mTxtCharacterLabel.setVisibility(View.GONE);
                mLinearCharacterLabels.setVisibility(View.GONE);
            }else{
                ArrayList<String> characterTags = new Gson().fromJson(xingge_tag ,listType);
                mTxtCharacterLabel.setVisibility(View.VISIBLE);
                mLinearCharacterLabels.setVisibility(View.VISIBLE);
                addLables(characterTags,mLinearCharacterLabels,R.drawable.shape_txt_blue_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mTxtCharacterLabel.setVisibility(View.GONE);
            mLinearCharacterLabels.setVisibility(View.GONE);
        }


        // Same decode, parse and hide steps again, with the pink background.
        String xingqu_tag = (String) mUserInfoMap.get("xingqu_tag");
        try {
            xingqu_tag = URLDecoder.decode(xingqu_tag,"utf-8");
            Type listType = new TypeToken<ArrayList<String>>(){}.getType();
            if(TextUtils.isEmpty(xingqu_tag)){
                mTxtHobbyLabel.setVisibility(View.GONE);
                mLinearHobbyLabels.setVisibility(View.GONE);
            }else{
                ArrayList<String> hobbyTags = new Gson().fromJson(xingqu_tag ,listType);
                mTxtHobbyLabel.setVisibility(View.VISIBLE);
                mLinearHobbyLabels.setVisibility(View.VISIBLE);
                addLables(hobbyTags,mLinearHobbyLabels,R.drawable.shape_txt_pink_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mTxtHobbyLabel.setVisibility(View.GONE);
            mLinearHobbyLabels.setVisibility(View.GONE);
        }

    }

    /**
     * Places labels in rows that wrap. Each label is added to the current row, and the row is
     * measured; if it is too wide, the label moves to a fresh row. measure(0,0) passes UNSPECIFIED
     * specs, so the width is the row's natural width, not one limited by a parent. Example: with a
     * 1000 px limit, a 900 px row that grows to 1050 px with a new label keeps its earlier labels,
     * and the new label starts the next row. A moved label is not measured again, so a label wider
     * than the limit sits alone in its row.
     */
    private void addLables(ArrayList<String> lables, LinearLayout linearLayout ,int backgroudId) {
        // Clearing first lets setInfo run repeatedly without appending duplicate labels.
        linearLayout.removeAllViews();
        // Padding is 7 dip horizontally and 1 dip vertically, converted by Global.dipTopx, while
        // the margins below are raw pixels.
        int padding = Global.dipTopx(mContext, 7);
        int paddingV = Global.dipTopx(mContext, 1);
        ArrayList<LinearLayout> linearLayouts = new ArrayList<>();
        // There is always a first row, so an empty list still adds one empty row.
        linearLayouts.add(getLinearInstance());
        int pos = 0;
        for(int i = 0 ; i < lables.size();i++){
            TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10,15,10,15);
            textView.setLayoutParams(layoutParams);
            textView.setText(lables.get(i));
            textView.setPadding(padding,paddingV,padding,paddingV);
            textView.setTextSize(12);
            textView.setTextColor(mContext.getResources().getColor(R.color.white));
            textView.setMaxLines(1);
            textView.setBackgroundResource(backgroudId);
            linearLayouts.get(pos).addView(textView);
            linearLayouts.get(pos).measure(0,0);
            int measuredWidth = linearLayouts.get(pos).getMeasuredWidth();
            // wrap to a new row when the current one is wider than the screen
            if(measuredWidth > Global.screenWidth - Global.dipTopx(mContext,20)){
                linearLayouts.get(pos).removeView(textView);
                linearLayouts.add(getLinearInstance());
                pos += 1;
                linearLayouts.get(pos).addView(textView);
            }
        }

        // Rows are attached only after all labels are placed, in their creation order.
        for(int i = 0 ; i < linearLayouts.size() ; i++){
            linearLayout.addView(linearLayouts.get(i));
        }

    }

    /**
     * Each row spans the parent width and wraps its height. A LinearLayout defaults to horizontal
     * orientation, so labels line up left to right.
     */
    private LinearLayout getLinearInstance(){
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }




    /**
     * Treats "0" like null or empty, so a value of "0" is hidden the same way as a missing one.
     */
    private boolean isEmpty(String info){
        return TextUtils.isEmpty(info) || info.equals("0");
    }


    /**
     * Returns true when the cache is empty, the sizes differ, or any thumbnail differs at the same
     * position; it returns false only for an identical ordered list. Example: cached [a, b]
     * against new [a, c] gives true, and against [a, b] gives false. The size of photoes is read,
     * so callers pass a non-null list, as setInfo does.
     */
    public boolean isChangedBanner(@Nullable ArrayList<Map<String,String>> photoes) {
        boolean isChanged = false;
        if(mPhotosList != null && mPhotosList.size() > 0 && mPhotosList.size() == photoes.size()){
            for(int i = 0 ; i < photoes.size() ;i++){
                if(!TextUtils.equals(photoes.get(i).get("thumbnail") , mPhotosList.get(i))){
                    isChanged = true;
                    break;
                }
            }
        }else{
            isChanged = true;
        }

        return isChanged;
    }


    /**
     * Sends touserid through MyBasePresenter's setSomeoneFav with a progress message. Only
     * onSuccess reacts, with the fav_success toast.
     */
    private void favSomeone(String touserid) {
        HashMap<String,String> map = new HashMap<>();
        map.put("touserid",touserid);
        MyBasePresenter.getInstance(mContext).progressShow(false,"请稍等...").addRequestParams(map).setSomeoneFav(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Global.showToast(mContext.getResources().getString(R.string.fav_success),mContext);
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onFailure(BaseDataBean data) {

            }
        });


    }

    /**
     * Same request pattern as favSomeone but through managerFriendRelation, with typeid "5" added
     * to the parameters. Success shows the unfav_success toast.
     */
    private void unfavSomeone(String touserid) {
        HashMap<String,String> map = new HashMap<>();
        map.put("touserid",touserid);
        map.put("typeid","5");
        MyBasePresenter.getInstance(mContext).progressShow(false,"请稍等...").addRequestParams(map).managerFriendRelation(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Global.showToast(mContext.getResources().getString(R.string.unfav_success),mContext);
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onFailure(BaseDataBean data) {

            }
        });

    }
}
