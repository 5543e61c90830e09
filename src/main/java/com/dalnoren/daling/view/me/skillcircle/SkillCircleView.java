/*
 * Shows a user's skill-profile card: a five-axis credit chart, three verification badges, and
 * either the viewer's own skill and order previews with counts or another user's counts. The map
 * constructor fixes the mode in isMyself. It then inflates the layout, binds only the views for
 * that mode, and fills them from the info map through setInfo, which can be called again to
 * refresh. Taps go to onClick. onClick either opens SkillDetailActivity with the first list item's
 * id or calls intentToWeb, which turns a Global.H5Map key into a tab-view screen or a
 * token-decorated web page. isMyself steers initView and setInfo, while mUserInfoMap, stored by
 * setInfo, is read by onClick, intentToWeb and getStars.
 */
package com.dalnoren.daling.view.me.skillcircle;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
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
import com.dalnoren.daling.activity.TabViewWebActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.activity.findskill.SkillDetailActivity;
import com.dalnoren.daling.bean.H5TabViewBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.GlideApp;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

/**
 * Registers itself as the click listener for its clickable children, so a single switch on the
 * view id handles their taps.
 */
public class SkillCircleView extends RelativeLayout implements View.OnClickListener {

    /**
     * mLinearCommon receives the credit chart at index 0, while only one of mLinearMyInfo and
     * mLinearTaInfo is visible, chosen by isMyself.
     */
    private LinearLayout
            mLinearCommon,
            mLinearMyInfo,
            mLinearTaInfo;

    private TextView
            mTxtRealNameAuth,
            mTxtIdentityAuth,
            mTxtMoneyAuth;
    /**
     * Own-profile views are bound only when isMyself is true and are otherwise left null, so code
     * touching them must sit inside an isMyself branch.
     */
    private TextView
            mTxtMyCollection,
            mTxtMyPublish,
            mTxtSkillOrders,
            mTxtMySkillOneTitle,
            mTxtMySkillOnePrice,
            mTxtSkillOrderOneTitle,
            mTxtSkillOrderOnePrice;

    /**
     * The mTxtTa fields are bound only in other-user mode and the rest only in own mode; the set
     * for the inactive mode stays null.
     */
    private TextView
            mTxtPropositionOrderNum,
            mTxtPropositionOrder,
            mTxtHistoryComment,
            mTxtGiveCommentNum,
            mTxtReceiveCommentNum,
            mTxtTaPublishes,
            mTxtTaGiveComment,
            mTxtTaReceiveComment,
            mTxtTaHistoryGrade;

    /**
     * Thumbnails for the first skill and the first skill order; initView sizes both to a ratio of
     * the screen width.
     */
    private ImageView
            mImageMySkillThumb,
            mImageSkillOrderThumb;

    private View mView;

    /**
     * The Ta rows exist only in other-user mode and the other rows only in own mode; all of them
     * are wired to onClick.
     */
    private LinearLayout
            mLinearTaGiveComment,
            mLinearTaReceiveComment,
            mLinearTaHistoryGrade,
            mLinearHistoryComment,
            mLinearGiveCommentNum,
            mLinearReceiveCommentNum;

    private RelativeLayout
            mRelativeMySkillOne,
            mRelativeSkillOrderOne;

    /**
     * Created on the first setInfo and reused afterwards, so a null check tells a first fill from
     * a refresh.
     */
    private CreditScoreView mWuJiaoView;
    /**
     * Axis labels and scores are paired by index: label i is drawn with the value getStars parsed
     * for key i.
     */
    private String[] mWuJiaoNames = new String[5];
    private float[] mWuJiaoValues = new float[5];
    /**
     * Top of the chart scale given to CreditScoreView; getStars does not clamp, so a parsed 12 is
     * passed on as 12.
     */
    private static final float MaxValue = 10f;

    private Context mContext;
    /**
     * Assigned by setInfo, which the map constructor runs before returning, so taps handled by
     * onClick see a populated map.
     */
    private Map<String, Object> mUserInfoMap = null;
    /**
     * Fixed at construction and set before initView, because both initView and setInfo branch on
     * it to bind and fill one mode.
     */
    private boolean isMyself;

    /**
     * The attribute constructors only call the superclass; mContext stays null and nothing is
     * inflated, so the populated card comes from the map constructor.
     */
    public SkillCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SkillCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkillCircleView(Context context, Map<String, Object> infoMap, boolean isMyself) {
        super(context);
        // mContext and isMyself are assigned before initView because inflation uses mContext and
        // binding depends on the mode; setInfo must follow initView since it writes into the bound
        // views.
        mContext = context;

        this.isMyself = isMyself;
        initView();
        setInfo(infoMap);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children directly to this RelativeLayout,
        // and the returned mView is that same root.
        mView = inflater.inflate(R.layout.view_skill_circle, this);

        // The three badges exist in both modes and are refilled by every setInfo call; the
        // real-name badge gets no click listener.
        mTxtRealNameAuth = mView.findViewById(R.id.tv_skill_circle_realname_auth);
        mTxtIdentityAuth = mView.findViewById(R.id.tv_skill_circle_identity_auth);
        mTxtMoneyAuth = mView.findViewById(R.id.tv_skill_circle_money_auth);

        mLinearCommon = mView.findViewById(R.id.linear_skill_circle_common_info);
        mLinearMyInfo = mView.findViewById(R.id.linear_skill_circle_my_info);
        mLinearTaInfo = mView.findViewById(R.id.linear_skill_circle_ta_info);

        // Hides the half of the layout this mode does not use; the fields for that half are never
        // bound below.
        if (isMyself) {
            mLinearMyInfo.setVisibility(VISIBLE);
            mLinearTaInfo.setVisibility(GONE);
        } else {
            mLinearMyInfo.setVisibility(GONE);
            mLinearTaInfo.setVisibility(VISIBLE);
        }

        if (isMyself) {
            mTxtMyCollection = mView.findViewById(R.id.tv_skill_circle_my_collection);
            mTxtMyPublish = mView.findViewById(R.id.tv_skill_circle_my_publishes);
            mTxtSkillOrders = mView.findViewById(R.id.tv_skill_circle_skill_orders);

            mTxtSkillOrderOneTitle = mView.findViewById(R.id.tv_skill_circle_skill_order_title);
            mTxtSkillOrderOnePrice = mView.findViewById(R.id.tv_skill_circle_skill_order_price);

            mTxtPropositionOrderNum = mView.findViewById(R.id.tv_circle_skill_proposition_num);
            mTxtHistoryComment = mView.findViewById(R.id.tv_circle_skill_history_grade);
            mTxtGiveCommentNum = mView.findViewById(R.id.tv_circle_skill_give_comment_num);
            mTxtReceiveCommentNum = mView.findViewById(R.id.tv_circle_skill_receive_comment);
            mTxtPropositionOrder = mView.findViewById(R.id.tv_skill_circle_proposition_order);

            mLinearHistoryComment = mView.findViewById(R.id.linear_skill_circle_history_grade);
            mLinearGiveCommentNum = mView.findViewById(R.id.linear_skill_circle_give_comment);
            mLinearReceiveCommentNum = mView.findViewById(R.id.linear_skill_circle_receive_comment);

            mRelativeSkillOrderOne = mView.findViewById(R.id.relative_skill_circle_skill_order_one);
            mRelativeMySkillOne = mView.findViewById(R.id.relative_skill_circle_myskill_one);

            mTxtMySkillOneTitle = mView.findViewById(R.id.tv_skill_circle_myskill_title);
            mRelativeMySkillOne = mView.findViewById(R.id.relative_skill_circle_myskill_one);
            mTxtMySkillOnePrice = mView.findViewById(R.id.tv_skill_circle_myskill_price);

            mImageMySkillThumb = mView.findViewById(R.id.image_skill_circle_myskill_thumb);
            mImageSkillOrderThumb = mView.findViewById(R.id.image_skill_circle_skill_order_thumb);

            // Thumbnail height is 9/22 of the screen width using integer division, so a 1080 px
            // width gives 9720 / 22 = 441 px; one LayoutParams object is applied to both images.
            RelativeLayout.LayoutParams layoutParams = new LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, (Global.screenWidth * 9) / 22);
            mImageMySkillThumb.setLayoutParams(layoutParams);
            mImageSkillOrderThumb.setLayoutParams(layoutParams);

            // The identity and deposit badges are clickable only in own mode; in other-user mode
            // they show status only.
            mTxtIdentityAuth.setOnClickListener(this);
            mTxtMoneyAuth.setOnClickListener(this);
            mTxtMyCollection.setOnClickListener(this);
            mTxtMyPublish.setOnClickListener(this);
            mTxtSkillOrders.setOnClickListener(this);
            mLinearHistoryComment.setOnClickListener(this);
            mLinearGiveCommentNum.setOnClickListener(this);
            mLinearReceiveCommentNum.setOnClickListener(this);
            mTxtPropositionOrder.setOnClickListener(this);
            mRelativeMySkillOne.setOnClickListener(this);
            mRelativeSkillOrderOne.setOnClickListener(this);

        } else {
            // Other-user mode binds only three counts and the publishes shortcut; the comment rows
            // reuse the own-mode H5 keys, while publishes has its own branch in onClick.
            mTxtTaPublishes = mView.findViewById(R.id.tv_skill_circle_ta_publishes);
            mTxtTaGiveComment = mView.findViewById(R.id.tv_circle_skill_ta_give_comment_num);
            mTxtTaReceiveComment = mView.findViewById(R.id.tv_circle_skill_ta_receive_comment_num);
            mTxtTaHistoryGrade = mView.findViewById(R.id.tv_circle_skill_ta_ta_history_grade);

            mLinearTaGiveComment = mView.findViewById(R.id.linear_skill_circle_ta_give_comment_num);
            mLinearTaReceiveComment
                    = mView.findViewById(R.id.linear_skill_circle_ta_receive_comment_num);
            mLinearTaHistoryGrade
                    = mView.findViewById(R.id.linear_skill_circle_ta_ta_history_grade);

            mTxtTaPublishes.setOnClickListener(this);
            mLinearTaGiveComment.setOnClickListener(this);
            mLinearTaReceiveComment.setOnClickListener(this);
            mLinearTaHistoryGrade.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View v) {
        // Most branches pass a Global.H5Map key to intentToWeb; the two preview cards open
        // SkillDetailActivity directly instead.
        switch (v.getId()) {
            case R.id.tv_skill_circle_identity_auth:
                intentToWeb("geren_idcard_renzheng");
                break;
            case R.id.tv_skill_circle_money_auth:
                intentToWeb("geren_yajin_renzheng");
                break;
            case R.id.tv_skill_circle_my_collection:
                intentToWeb("my_favs");
                break;
            case R.id.tv_skill_circle_my_publishes:
                intentToWeb("geren_fabu");
                break;
            case R.id.tv_skill_circle_skill_orders:
                intentToWeb("geren_jineng_dingdan");
                break;
            case R.id.tv_skill_circle_proposition_order:
                intentToWeb("geren_tian_dingdan");
                break;
            case R.id.linear_skill_circle_give_comment:
                intentToWeb("send_eva");
                break;
            case R.id.linear_skill_circle_receive_comment:
                intentToWeb("receive_eva");
                break;
            case R.id.relative_skill_circle_myskill_one:
                // The list holds maps, and the first map's id string becomes the id extra; an
                // absent or empty list makes the tap do nothing.
                ArrayList myskills = (ArrayList) mUserInfoMap.get("myskill");
                if (myskills == null || myskills.size() <= 0) {
                    return;
                }

                Intent intent = new Intent(mContext, SkillDetailActivity.class);
                intent.putExtra("id", (String) ((Map) myskills.get(0)).get("id"));
                mContext.startActivity(intent);
                break;

            case R.id.relative_skill_circle_skill_order_one:
                // Besides the list check, a missing or empty id also aborts, because this card
                // stays visible and clickable when there is no order.
                ArrayList myskill_order = (ArrayList) mUserInfoMap.get("myskill_order");
                if (myskill_order == null || myskill_order.size() <= 0) {
                    return;
                }

                String id = (String) ((Map) myskill_order.get(0)).get("id");
                if (TextUtils.isEmpty(id)) {
                    return;
                }

                intent = new Intent(mContext, SkillDetailActivity.class);
                intent.putExtra("id", id);
                mContext.startActivity(intent);
                break;

            case R.id.tv_skill_circle_ta_publishes:
                // Follows intentToWeb's open_tabview path for the geren_fabu key, but sends a
                // fixed title and ismyself=false; values that are plain page URLs are ignored
                // here.
                if (Global.H5Map == null) {
                    return;
                }
                String openTabView = Global.H5Map.get("geren_fabu");
                if (TextUtils.isEmpty(openTabView) || openTabView.equals("#")) {
                    return;
                }

                if (openTabView.startsWith("http://dalnoren-app/open_tabview?")) {
                    Gson gson = new Gson();
                    // The JSON payload is everything after the first '?', and the prefix's only
                    // '?' is at its end, so for prefix + {"title":"A"} the data is {"title":"A"}.
                    String data = openTabView.substring(
                            openTabView.indexOf("?") + 1,
                            openTabView.length());
                    H5TabViewBean bean = gson.fromJson(data, H5TabViewBean.class);

                    // Launches only when the payload has a non-empty title and a content value;
                    // otherwise the tap is dropped without feedback.
                    if (!TextUtils.isEmpty(bean.title) && bean.content != null) {
                        intent = new Intent(mContext, TabViewWebActivity.class);
                        intent.putExtra("title", "Ta发布的");
                        intent.putExtra("data", bean.content);
                        intent.putExtra("userid", (String) mUserInfoMap.get("id"));
                        intent.putExtra("ismyself", false);
                        mContext.startActivity(intent);
                    }
                }
                break;
            case R.id.linear_skill_circle_ta_give_comment_num:
                intentToWeb("send_eva");
                break;
            case R.id.linear_skill_circle_ta_receive_comment_num:
                intentToWeb("receive_eva");
                break;

            default:
                break;
        }
    }

    /**
     * A missing map, an empty value or the placeholder "#" all mean there is no destination, so
     * nothing starts. A value starting with the open_tabview prefix carries an H5TabViewBean as
     * JSON and opens TabViewWebActivity; any other value is treated as a page URL.
     */
    private void intentToWeb(String key) {
        if (Global.H5Map == null) {
            return;
        }
        String openWeb = Global.H5Map.get(key);
        if (TextUtils.isEmpty(openWeb) || openWeb.equals("#")) {
            return;
        }

        if (openWeb.startsWith("http://dalnoren-app/open_tabview?")) {
            Gson gson = new Gson();
            String data = openWeb.substring(
                    openWeb.indexOf("?") + 1,
                    openWeb.length());
            // Title and content come from the JSON, and the user id is added from mUserInfoMap so
            // the target screen knows whose profile this is.
            H5TabViewBean bean = gson.fromJson(data, H5TabViewBean.class);
            String title = bean.title;

            if (!TextUtils.isEmpty(bean.title) && bean.content != null) {
                Intent intent = new Intent(mContext, TabViewWebActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("data", bean.content);
                intent.putExtra("userid", (String) mUserInfoMap.get("id"));
                mContext.startActivity(intent);
            }
        } else {
            // Appends the profile's id as a userid query parameter, then lets
            // Global.addTokenAndTime decorate the URL before WebActivity loads it; a missing id is
            // concatenated as the text null.
            String url = openWeb + "?userid="
                    + mUserInfoMap.get("id");
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("url", Global.addTokenAndTime(mContext, false, url));
            mContext.startActivity(intent);
        }
    }

    /**
     * Refreshes the whole card from infoMap. mUserInfoMap is assigned first because getStars reads
     * it. Values are cast to String or ArrayList, so the map must hold those types for the keys
     * read here.
     */
    public void setInfo(Map<String, Object> infoMap) {
        mUserInfoMap = infoMap;

        // Scores are recomputed on every call; the chart is built once and afterwards only
        // receives new values through invalidate(float[]).
        mWuJiaoValues = getStars();
        if (mWuJiaoView == null) {
            mWuJiaoNames = new String[]{
                    mContext.getResources().getString(R.string.cai_li),
                    mContext.getResources().getString(R.string.xing_yong),
                    mContext.getResources().getString(R.string.ming_wang),
                    mContext.getResources().getString(R.string.neng_li),
                    mContext.getResources().getString(R.string.mei_li),
            };
            mWuJiaoView = new CreditScoreView(mContext, MaxValue, mWuJiaoNames, mWuJiaoValues);
            // Chart size scales with the screen: on a 1080 px screen it is 900 px wide (1080*5/6)
            // and 720 px high (1080*2/3), centred horizontally and placed first in mLinearCommon.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    Global.screenWidth * 5 / 6,
                    Global.screenWidth * 2 / 3
            );
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            mWuJiaoView.setLayoutParams(layoutParams);
            mLinearCommon.addView(mWuJiaoView, 0);
        } else {
            mWuJiaoView.invalidate(mWuJiaoValues);
        }
        Drawable drawable;
        // A badge counts as verified only when its value is exactly "1"; null, empty or any other
        // value gets the unverified icon, text and colour.
        String authReal = (String) mUserInfoMap.get("authreal");
        if (!TextUtils.isEmpty(authReal) && authReal.equals("1")) {
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.pic_realname_auth_big);
            mTxtRealNameAuth.setText(mContext.getResources().getString(R.string.realname_auth));
            mTxtRealNameAuth.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
        } else {
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.pic_realname_unauth_big);
            mTxtRealNameAuth.setText(mContext.getResources().getString(R.string.realname_un_auth));
            mTxtRealNameAuth.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_2));
        }
        // setCompoundDrawables draws with the bounds already set on the drawable rather than its
        // intrinsic size, so bounds are set here first; without them the icon would not show. The
        // two badges below repeat this step.
        drawable.setBounds(
                0, 0,
                drawable.getMinimumWidth(),
                drawable.getMinimumHeight()
        );
        mTxtRealNameAuth.setCompoundDrawables(drawable, null, null, null);

        String identAuth = (String) mUserInfoMap.get("ident");
        if (!TextUtils.isEmpty(identAuth) && identAuth.equals("1")) {
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.pic_identity_auth_big);
            mTxtIdentityAuth.setText(mContext.getResources().getString(R.string.identity_auth));
            mTxtIdentityAuth.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
        } else {
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.pic_identity_unauth_big);
            mTxtIdentityAuth.setText(mContext.getResources().getString(R.string.identity_no_auth));
            mTxtIdentityAuth.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_2));
        }
        drawable.setBounds(
                0, 0,
                drawable.getMinimumWidth(),
                drawable.getMinimumHeight()
        );
        mTxtIdentityAuth.setCompoundDrawables(drawable, null, null, null);

        String yajinAuth = (String) mUserInfoMap.get("yajin");
        if (!TextUtils.isEmpty(yajinAuth) && yajinAuth.equals("1")) {
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.pic_money_auth_big);
            mTxtMoneyAuth.setText(mContext.getResources().getString(R.string.money_auth));
            mTxtMoneyAuth.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
        } else {
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.pic_money_unauth_big);
            mTxtMoneyAuth.setText(mContext.getResources().getString(R.string.money_no_auth));
            mTxtMoneyAuth.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_2));
        }
        drawable.setBounds(
                0, 0,
                drawable.getMinimumWidth(),
                drawable.getMinimumHeight()
        );
        mTxtMoneyAuth.setCompoundDrawables(drawable, null, null, null);
        // Own mode fills the first-skill and first-order previews plus four counts, while
        // other-user mode fills three counts, matching the views bound in initView.
        if (isMyself) {
            ArrayList myskills = (ArrayList) mUserInfoMap.get("myskill");
            // The skill preview is hidden entirely when the list is empty or the first item has no
            // title, so in those cases it cannot be tapped.
            if (myskills == null || myskills.size() <= 0) {
                mRelativeMySkillOne.setVisibility(GONE);
            } else {
                mRelativeMySkillOne.setVisibility(VISIBLE);
                Map<String, String> myskill = ((Map) myskills.get(0));
                String title = myskill.get("title");
                if (TextUtils.isEmpty(title)) {
                    mRelativeMySkillOne.setVisibility(GONE);
                } else {
                    mRelativeMySkillOne.setVisibility(VISIBLE);
                    // Glide loads the image URL asynchronously and shows the default icon while
                    // loading and on failure.
                    GlideApp.with(mContext)
                            .load(myskill.get("image"))
                            .error(R.mipmap.pic_default_icon)
                            .placeholder(R.mipmap.pic_default_icon)
                            .into(mImageMySkillThumb);

                    // The title is wrapped in 【】 and the price reads ￥price/unit, so price "50"
                    // with unit "h" shows as ￥50/h; a missing key appears as null in the text.
                    mTxtMySkillOneTitle.setText("【" + myskill.get("title") + "】");
                    mTxtMySkillOnePrice.setText("￥" + myskill.get("price")
                            + "/" + myskill.get("unit"));
                }

            }

            ArrayList myskillOrder = (ArrayList) mUserInfoMap.get("myskill_order");
            // With no order the container stays visible, but it shows the no-order icon and hides
            // both texts; this is why onClick rechecks the list and the id.
            if (myskillOrder == null || myskillOrder.size() <= 0) {
                mImageSkillOrderThumb.setImageResource(R.mipmap.pic_no_skill_order_icon);
                mTxtSkillOrderOnePrice.setVisibility(GONE);
                mTxtSkillOrderOneTitle.setVisibility(GONE);
            } else {
                mTxtSkillOrderOnePrice.setVisibility(VISIBLE);
                mTxtSkillOrderOneTitle.setVisibility(VISIBLE);
                Map<String, String> myskill = ((Map) myskillOrder.get(0));
                String title = myskill.get("title");
                if (TextUtils.isEmpty(title)) {
                    mImageSkillOrderThumb.setImageResource(R.mipmap.pic_no_skill_order_icon);
                    mTxtSkillOrderOnePrice.setVisibility(GONE);
                    mTxtSkillOrderOneTitle.setVisibility(GONE);
                } else {
                    mTxtSkillOrderOnePrice.setVisibility(VISIBLE);
                    mTxtSkillOrderOneTitle.setVisibility(VISIBLE);
                    // The no-order icon serves as placeholder and error image, so a failed load
                    // looks the same as an empty card.
                    GlideApp.with(mContext)
                            .load(myskill.get("image"))
                            .error(R.mipmap.pic_no_skill_order_icon)
                            .placeholder(R.mipmap.pic_no_skill_order_icon)
                            .into(mImageSkillOrderThumb);
                    mTxtSkillOrderOneTitle.setText("【" + myskill.get("title") + "】");
                    mTxtSkillOrderOnePrice.setText("￥" + myskill.get("price")
                            + "/" + myskill.get("unit"));
                }
            }

            // Counts are written straight from the map as strings; a missing key passes null,
            // which TextView shows as empty text.
            mTxtPropositionOrderNum.setText((String) mUserInfoMap.get("part_tian_nums"));
            mTxtHistoryComment.setText((String) mUserInfoMap.get("skill_credit"));
            mTxtGiveCommentNum.setText((String) mUserInfoMap.get("send_skill_evas"));
            mTxtReceiveCommentNum.setText((String) mUserInfoMap.get("get_skill_evas"));

        } else {
            // Other-user mode reads the same comment and credit keys as own mode, only into the Ta
            // views.
            mTxtTaGiveComment.setText((String) mUserInfoMap.get("send_skill_evas"));
            mTxtTaReceiveComment.setText((String) mUserInfoMap.get("get_skill_evas"));
            mTxtTaHistoryGrade.setText((String) mUserInfoMap.get("skill_credit"));
        }
    }

    //读取五项信用评分，无法解析时取 5
    public float[] getStars() {
        // Slots start at 5 and are filled in key order finan, credit, renown, capac, charm, which
        // must match the order of the labels built in setInfo.
        float stars[] = new float[]{5f, 5f, 5f, 5f, 5f};
        String names[] = {"finan", "credit", "renown", "capac", "charm"};
        for (int i = 0; i < names.length; i++) {
            try {
                // Each slot is parsed on its own: "7.5" gives 7.5, while a null value
                // (NullPointerException), a non-number or a non-String value is caught and leaves
                // that slot at 5 without affecting the others.
                stars[i] = Float.parseFloat((String) mUserInfoMap.get(names[i]));
            } catch (Exception e) {
                e.printStackTrace();
                stars[i] = 5f;
            }
        }
        return stars;
    }
}
