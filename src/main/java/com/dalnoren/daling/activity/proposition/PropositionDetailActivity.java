/*
 * Shows one proposition's details, fetched from the server by the "id" passed in the launching
 * intent, together with a small static map of the viewer and the proposition location. onCreate
 * sets up the views, a scroll listener that fades the toolbar and status bar in, the map, and a
 * location request; onResume fetches the details each time the page is shown. The first successful
 * response fills the whole page through setInfo, and later ones only refresh the participant list
 * and bottom bar through refreshHelperInfo. The map markers are drawn once, by whichever of the
 * location callback or setInfo runs second, because addMarkers needs both positions to be nonzero.
 * The cached response map is shared by the click handlers, the helper-list checks and the
 * favourite toggle.
 */
package com.dalnoren.daling.activity.proposition;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.activity.UserInfoMainActivity;
import com.dalnoren.daling.adapter.publish.PropositionSkillAdapter;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.GlideCircleTransform;
import com.dalnoren.daling.utils.LocationUtil;
import com.dalnoren.daling.utils.RongUtils;
import com.dalnoren.daling.utils.StatusBarUtil;
import com.dalnoren.daling.view.BannerView;
import com.dalnoren.daling.view.MyMarkerView;
import com.dalnoren.daling.view.MyScrollView;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.dalnoren.daling.view.findskill.ShareComplaintPopupwindow;
import com.dalnoren.daling.view.proposition.ChooseSkillPopupWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 方案详情页面
 */

public class PropositionDetailActivity extends BaseToolBarActivity implements View.OnClickListener{

    private BannerView mBannerView;
    private ImageView mImageAvatar;
    private ImageView mImageGender;
    private ImageView mImageRealNameAuth;
    private ImageView mImageIdentityAuth;
    private ImageView mImageMoneyAuth;
    private ImageView mImageChat;
    private ImageView mImageCollect;
    private TextView mTxtName;
    private TextView mTxtTitle;
    private TextView mTxtCountDownTime;
    private TextView mTxtPrice;
    private TextView mTxtImmediateYuYue;
    private RecyclerView mRecyclerViewSkill;
    private PropositionSkillAdapter mAdapter;
    private MyScrollView mScrollView;
    private View mStatusBarView;
    private FrameLayout mFrameLayout;
    private ImageView mToolbarRightView;
    private ShareComplaintPopupwindow mPopupWindow;
    /**
     * Scroll distance in pixels over which the toolbar and status bar fade from transparent to
     * opaque; computed in initView and used as the divisor for the alpha.
     */
    private int mScrollHeight = 0;
    /**
     * Cleared by setInfo when there are no attachments, so the scroll listener stops touching the
     * toolbar and leaves it opaque.
     */
    private boolean needChangeStatusbarAlpha = true;
    private String mPropositionId = "";
    /**
     * Latest server response for the proposition; null until the first fetch succeeds, replaced on
     * every later fetch, and updated in place by setCollection for the "is_favs" key.
     */
    private Map<String, Object> mPropositionMap;

    private TextureMapView mapView;
    private AMap aMap;

    private MyMarkerView mCurrMyMarkerView;
    private Marker mCurrMyMarker;

    private MyMarkerView mPublisherMarkerView;
    private Marker mPublisherMarker;
    private RelativeLayout mRelativeRoot;
    private TextView mTxtContent;
    private TextView mTxtDistance;
    private LinearLayout mLinearBottom;
    private ChooseSkillPopupWindow mChooseSkillPop;
    /**
     * Destination coordinates parsed from the response in setInfo; 0 means not yet known, and both
     * addMarkers and the navigation click treat 0 as missing.
     */
    private double mPublisherLat = 0;
    private double mPublisherLng = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with a fully transparent status bar so the banner shows beneath it; the scroll
        // listener raises the alpha later.
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.StatusBarLightMode(this);
        mPropositionId = getIntent().getStringExtra("id");
        // The saved state is passed on because the map view needs it in its own onCreate.
        initView(savedInstanceState);//初始化主页面UI
    }

    private void initView(Bundle savedInstanceState) {
        // Example: with a 1080 px wide screen, two thirds is 720, and if 70dp is 210 px the fade
        // distance is 510 px.
        mScrollHeight = ((Global.screenWidth * 2) / 3 - Global.dipTopx(this, 70));
        mStatusBarView = findViewById(R.id.view_proposition_detail_statusbar);
        mBannerView = (BannerView) findViewById(R.id.banner_proposition_detail);
        mImageAvatar = (ImageView) findViewById(R.id.image_proposition_detail_avatar);
        mImageGender = (ImageView) findViewById(R.id.image_proposition_detail_gender);
        mImageRealNameAuth = (ImageView) findViewById(R.id.image_proposition_detail_realname_auth);
        mImageIdentityAuth = (ImageView) findViewById(R.id.image_proposition_detail_identity_auth);
        mImageMoneyAuth = (ImageView) findViewById(R.id.image_proposition_detail_money_auth);
        mImageChat = (ImageView) findViewById(R.id.image_proposition_detail_chat);
        mImageCollect = (ImageView) findViewById(R.id.image_proposition_detail_collect);
        mTxtName = (TextView) findViewById(R.id.tv_proposition_detail_name);
        mTxtTitle = (TextView) findViewById(R.id.tv_proposition_detail_title);
        mTxtCountDownTime = (TextView) findViewById(R.id.tv_proposition_detail_countdown_time);
        mTxtPrice = (TextView) findViewById(R.id.tv_proposition_detail_price);
        mTxtImmediateYuYue = (TextView) findViewById(R.id.tv_proposition_detail_yuyue);
        mRecyclerViewSkill = (RecyclerView) findViewById(R.id.recyclerview_proposition_detail_skill);
        mScrollView = (MyScrollView) findViewById(R.id.scrollView_proposition_detail);
        mFrameLayout = (FrameLayout) findViewById(R.id.framelayout_proposition_detail_distance);
        mapView = (TextureMapView) findViewById(R.id.mapview_proposition_detail);

        mTxtDistance = (TextView) findViewById(R.id.tv_proposition_detail_distance);
        mRelativeRoot = (RelativeLayout) findViewById(R.id.relative_proposition_detail_root);

        mTxtContent = (TextView) findViewById(R.id.tv_skill_detail_header_service_content);
        mLinearBottom = (LinearLayout) findViewById(R.id.linear_proposition_detail_bottom);

        mTxtDistance.setOnClickListener(this);
        mTxtImmediateYuYue.setOnClickListener(this);
        mImageAvatar.setOnClickListener(this);
        mImageChat.setOnClickListener(this);
        mImageCollect.setOnClickListener(this);


        // Square avatar one seventh of the screen width, for example 154 px on a 1080 px screen
        // (integer division).
        LinearLayout.LayoutParams headerImageParams = new LinearLayout.LayoutParams(Global.screenWidth / 7, Global.screenWidth / 7);
        headerImageParams.gravity = Gravity.CENTER_VERTICAL;
        mImageAvatar.setLayoutParams(headerImageParams);

        // Map area height is seven twelfths of the width, for example 630 px on a 1080 px screen.
        LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (Global.screenWidth * 7) / 12);
        mFrameLayout.setLayoutParams(mapParams);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerViewSkill.setLayoutManager(manager);
        mAdapter = new PropositionSkillAdapter(this);
        mRecyclerViewSkill.setAdapter(mAdapter);
        // Nested scrolling is off so the list scrolls with the outer scroll view instead of on its
        // own.
        mRecyclerViewSkill.setNestedScrollingEnabled(false);
        mRecyclerViewSkill.setFocusable(false);
        // After a participant is removed the details are fetched again; isFirstComeIn is already
        // false then, so only the participant list and bottom bar are refreshed.
        mAdapter.setOnKickoutFriendListener(new PropositionSkillAdapter.OnKickoutFriendListener() {
            @Override
            public void kickOutFriend() {
                getPropositionDetail();
            }
        });


        //Toolbar设置
        RelativeLayout.LayoutParams paramsToolbar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Global.dipTopx(this, 45));
        // The status bar is translucent and the content draws under it, so the toolbar is pushed
        // down by the status bar height.
        paramsToolbar.topMargin = Global.mStatusBarHeight;
        mToolbar.setLayoutParams(paramsToolbar);
        mScrollView.setOnScollChangedListener(new MyScrollView.OnScollChangedListener() {
            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // No fading when setInfo has already made the toolbar opaque because there is no
                // banner.
                if (!needChangeStatusbarAlpha) {
                    return;
                }
                // Icons and title switch to dark once half the fade distance is scrolled, for
                // example at y = 255 when the distance is 510.
                if (y >= mScrollHeight / 2) { // 标题栏设置黑色
                    mToolbar.setTitleTextColor(ContextCompat.getColor(PropositionDetailActivity.this, R.color.text_color_1));//黑色
                    mToolbar.setNavigationIcon(ContextCompat.getDrawable(PropositionDetailActivity.this, R.mipmap.pic_arrow_black_left));//黑色
                    mToolbarRightView.setImageResource(R.mipmap.pic_detail_more_black_icon);//黑色
                } else {// 白色
                    mToolbar.setTitleTextColor(ContextCompat.getColor(PropositionDetailActivity.this, R.color.white_1));//白色
                    mToolbar.setNavigationIcon(ContextCompat.getDrawable(PropositionDetailActivity.this, R.mipmap.pic_arrow_white_left));//白色
                    mToolbarRightView.setImageResource(R.mipmap.pic_detail_more_white_icon);//白色
                }
                // Example with a distance of 510: y = 30 gives 15, below 20, so 0; y = 100 gives
                // 50, reduced to 30; y = 600 gives 300, capped at 255.
                int tempAlpha = (y * 255) / mScrollHeight;
                if (tempAlpha < 20) {
                    tempAlpha = 0;
                } else if (tempAlpha > 255) {
                    tempAlpha = 255;
                } else {
                    tempAlpha = tempAlpha - 20;
                }
                // The status bar and toolbar get the same alpha and the same light grey so they
                // fade as one band.
                StatusBarUtil.setTranslucentForImageView(PropositionDetailActivity.this, tempAlpha, null, 0xf9, 0xf9, 0xf9);
                StatusBarUtil.StatusBarLightMode(PropositionDetailActivity.this);
                setToolbarBackgroudColor(tempAlpha, 0xf9, 0xf9, 0xf9);
            }
        });

        // The map view must receive onCreate with the saved state before getMap is used; the later
        // lifecycle overrides forward the other callbacks.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏地图缩放按钮
        aMap.getUiSettings().setLogoPosition(2);
        aMap.getUiSettings().setAllGesturesEnabled(false);//设置地图手势一律不响应
        // Returning true consumes marker taps so the SDK's default marker handling does not run on
        // this static map.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
        // Location is requested once here; its callback may draw the markers if the publisher
        // coordinates are already known.
        startLocation();
    }

    @Override
    public void toolbarOption(OptionOfToolBar optionOfToolBar) {
        optionOfToolBar.title = getResources().getString(R.string.proposition_detail);
        optionOfToolBar.leftIconIds = R.mipmap.pic_arrow_white_left;//设置左侧图标
        super.toolbarOption(optionOfToolBar);
        // The toolbar starts with zero alpha and a white title and arrow to sit over the top of
        // the banner.
        setToolbarBackgroudColor(0, 0xf9, 0xf9, 0xf9);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        mToolbarRightView = setToolbarRightImageView(R.mipmap.pic_detail_more_white_icon);
        mToolbarRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each tap with the current response map, then shown below
                // the icon, shifted left 50dp and up 10dp.
                mPopupWindow = new ShareComplaintPopupwindow(PropositionDetailActivity.this, "1", mPropositionMap);
                mPopupWindow.showAsDropDown(mToolbarRightView, -Global.dipTopx(PropositionDetailActivity.this, 50), -Global.dipTopx(PropositionDetailActivity.this, 10));
                mPopupWindow.setWindowAlpha(0.6f);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_proposition_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Fetched on every resume, so coming back to this page refreshes the participant list and
        // the join state.
        getPropositionDetail();//请求服务器获取方案数据
    }

    @Override
    public void onClick(View view) {
        // Every click is ignored until the first fetch has stored a response.
        if (mPropositionMap == null) {
            return;
        }
        switch (view.getId()){
            case R.id.image_proposition_detail_avatar://发布者头像
                // Both ids are turned into strings with + "" so a missing value becomes "null"
                // instead of throwing; tapping one's own avatar does nothing.
                String myId = Global.USERINFOMAP.get("id") + "";
                String publisherId = mPropositionMap.get("userid") + "";
                if (TextUtils.equals(myId, publisherId)) {
                    return;
                }
                Intent intent = new Intent(this, UserInfoMainActivity.class);
                intent.putExtra("id", (String) mPropositionMap.get("userid"));
                startActivity(intent);
                break;
            case R.id.image_proposition_detail_chat://聊天
                new RongUtils(this)
                        .startConversation(mPropositionMap.get("nickname") + "",
                                mPropositionMap.get("userid") + "");
                break;
            case R.id.image_proposition_detail_collect://收藏
                setCollection((String) mPropositionMap.get("id"));
                break;
            case R.id.tv_proposition_detail_yuyue://立即预约
                // A user who already holds a slot gets a reminder toast instead of the chooser.
                if (isJoinedProposition()) {//已加入方案
                    Global.showToast(getResources().getString(R.string.joined_proposition_remind), this);
                    return;
                }
                // Only open slots are offered; an empty list means every slot is taken.
                ArrayList<Map<String, String>> skillList = checkoutSkillHelper();
                if (skillList == null || skillList.size() <= 0) {
                    Global.showToast(mTxtContent.getResources().getString(R.string.proposition_joined_man_enough), this);
                    return;
                }
                // The chooser gets the proposition id and the open slots and is shown at the
                // bottom of the root layout with the window dimmed.
                mChooseSkillPop = new ChooseSkillPopupWindow(PropositionDetailActivity.this, mPropositionMap.get("id") + "", skillList);
                mChooseSkillPop.showAtLocation(mRelativeRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mChooseSkillPop.setWindowAlpha(0.5f);
                mChooseSkillPop.setOnCompleteListener(new ChooseSkillPopupWindow.OnCompleteListener() {
                    @Override
                    public void onComplete(String skillId) {

                    }
                });
                break;
            case R.id.tv_proposition_detail_distance://跳转到高德地图
                // Coordinates still at 0 mean setInfo has not stored a destination, so navigation
                // is refused with an error toast.
                if (mPublisherLat == 0 || mPublisherLng == 0) {
                    Global.showToast(getResources().getString(R.string.endpoint_info_error), this);
                    return;
                }
                // Navigation only works when this package is installed; the VIEW intent carries a
                // route URI whose destination is the publisher coordinates.
                boolean isInstallGaodeMap = Global.isAppInstalled(this, "com.autonavi.minimap");
                if (isInstallGaodeMap) {
                    Intent intentNav = new Intent();
                    intentNav.setAction("android.intent.action.VIEW");
                    intentNav.addCategory("android.intent.category.DEFAULT");
                    Uri uri = Uri.parse("androidamap://route?"
                            + "sourceApplication=daling&sname=我的位置&dlat=" + mPublisherLat
                            + "&dlon=" + mPublisherLng + "&dname=终点&dev=0&m=0&t=1");
                    intentNav.setData(uri);
                    startActivity(intentNav);
                } else {
                    Global.showToast(getResources().getString(R.string.please_install_gaode_map), this);
                }
                break;
        }
    }

    /**
     * Scans the "helper" list for an entry whose "memberid" equals the current user id and returns
     * true on the first match, for example a user with id "42" and an entry with memberid "42".
     * Needs a non-null response map holding a "helper" list; onClick checks the map first.
     */
    public boolean isJoinedProposition() {//是否加入方案
        ArrayList<Map<String, String>> skillList = (ArrayList<Map<String, String>>) mPropositionMap.get("helper");
        boolean isJoin = false;
        for (int i = 0; i < skillList.size(); i++) {
            Map<String, String> tempMap = skillList.get(i);
            String tempUserId = tempMap.get("memberid");
            String myId = Global.USERINFOMAP.get("id") + "";
            if (TextUtils.equals(myId, tempUserId)) {
                isJoin = true;
                break;
            }
        }
        return isJoin;
    }

    /**
     * Returns the "helper" entries whose "memberid" is exactly "0", which the callers treat as
     * open slots; the result is a new list, empty rather than null when none match.
     */
    public ArrayList<Map<String, String>> checkoutSkillHelper(){//检测可用技能
        ArrayList<Map<String, String>> skillList = (ArrayList<Map<String, String>>) mPropositionMap.get("helper");
        ArrayList<Map<String, String>> filterList = new ArrayList<>();
        for (int i = 0; i < skillList.size(); i++) {
            String tempUserId = skillList.get(i).get("memberid");
            if (TextUtils.equals(tempUserId, "0")) {
                filterList.add(skillList.get(i));
            }
        }
        return filterList;
    }

    private void startLocation(){//开启定位
        LocationUtil locationUtil = new LocationUtil(this);
        // Each fix updates the shared global location and city, then tries to draw the markers;
        // before setInfo has run the publisher latitude is 0, so addMarkers returns early and
        // setInfo calls it again later.
        locationUtil.initLocationAndStart(true, 1000L, false, null).setAMapLocationChanged(new LocationUtil.AMapLocationChanged() {
            @Override
            public void aMapLocation(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    Global.mCurrLat = aMapLocation.getLatitude();
                    Global.mCurrLng = aMapLocation.getLongitude();
                    Global.locationCity = aMapLocation.getCity();
                    Global.locationCityAdcode = aMapLocation.getAdCode();//获取城市编码
                    addMarkers(Global.mCurrLat, Global.mCurrLng, mPublisherLat, mPublisherLng);
                } else {
                    // A null location leaves the markers undrawn and shows a failure message in
                    // the distance label.
                    mTxtDistance.setText(getResources().getString(R.string.location_failed));
                }
            }
        });
    }

    /**
     * One-shot guard so repeated location fixes or refreshes do not add the markers again.
     */
    boolean hasAddedMarker = false;
    public void addMarkers(double lat, double lng, double endLat, double endLng){
        // Only the two latitudes are checked for 0; if either position is unknown nothing is drawn
        // and the guard stays false so a later call can still succeed.
        if (lat == 0 || endLat == 0 || hasAddedMarker) {
            return;
        }
        hasAddedMarker = true;

        //添加当前用户标记
        mCurrMyMarkerView = new MyMarkerView(PropositionDetailActivity.this, 2);
        MarkerOptions markerOptionsCurr = new MarkerOptions();
        markerOptionsCurr.icon(BitmapDescriptorFactory.fromView(mCurrMyMarkerView)).position(new LatLng(lat, lng));
        // The viewer marker is added with the SDK's default anchor; the publisher marker below is
        // centred on its point.
        mCurrMyMarker = aMap.addMarker(markerOptionsCurr);

        //添加方案标记
        mPublisherMarkerView = new MyMarkerView(PropositionDetailActivity.this, 1);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromView(mPublisherMarkerView)).position(new LatLng(endLat, endLng));
        markerOptions.anchor(0.5f, 0.5f);
        mPublisherMarker = aMap.addMarker(markerOptions);

        // Avatars are loaded after the markers exist because each marker view is handed the marker
        // it belongs to.
        mCurrMyMarkerView.setAvatar(Global.USERINFOMAP.get("avatar_url") + "", mCurrMyMarker);
        mPublisherMarkerView.setAvatar(mPropositionMap.get("avatar") + "", mPublisherMarker);

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();//创建一个LatLngBounds.Builder对象
        boundsBuilder.include(new LatLng(lat, lng));
        boundsBuilder.include(new LatLng(endLat, endLng));
        LatLngBounds bounds = boundsBuilder.build();
        // The camera fits both points with padding of one eighth of the screen width and animates
        // for 1000 ms.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Global.screenWidth / 8), 1000L, null);

        // Straight-line distance in metres; 1000 or more is shown in km with one decimal, for
        // example 1234.5 becomes "1.2km", and below that the fraction is truncated, so 850.7
        // becomes "850m".
        float distance = AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(endLat, endLng));
        String tempDistance = "";
        if (distance >= 1000) {
            DecimalFormat decimalFormat = new DecimalFormat("####.0");
            tempDistance = decimalFormat.format(distance / 1000) + "km";
        } else {
            tempDistance = (int)distance + "m";
        }
        mTxtDistance.setText(String.format("相距%s，立即导航", tempDistance));
    }

    public void getPropositionDetail(){
        // The request sends the proposition id and the current global location as strings.
        Map<String, String> tempMap = new HashMap<>();
        tempMap.put("id", mPropositionId);
        tempMap.put("lat", Global.mCurrLat + "");
        tempMap.put("lng", Global.mCurrLng + "");
        MyBasePresenter.getInstance(this)
                .progressShow(isFirstComeIn, getResources().getString(R.string.loading))
                .addRequestParams(tempMap)
                .getPropositionDetail(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean dataBean) {
                        // The whole cached map is replaced, so values written into the old one,
                        // such as "is_favs", are discarded.
                        mPropositionMap = (Map<String, Object>) dataBean.response;
                        if (isFirstComeIn) {
                            setInfo();
                        } else {
                            refreshHelperInfo();
                        }
                        // Cleared only after a success, so a failed first load leaves the next
                        // fetch still doing the full setInfo.
                        isFirstComeIn = false;
                    }

                    @Override
                    public void onFailure(BaseDataBean dataBean) {

                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });
    }

    /**
     * True until the first successful fetch; decides between the full fill and the partial
     * refresh, and whether the progress dialog is shown.
     */
    boolean isFirstComeIn = true;
    /**
     * Fills every part of the page from the response map; called once, on the first successful
     * fetch.
     */
    public void setInfo() {
        //附件相关
        ArrayList<Map<String, String>> accessList = (ArrayList<Map<String, String>>) mPropositionMap.get("acces");
        // With attachments the banner shows their thumbnails; without them it becomes a spacer the
        // height of the toolbar plus status bar, and the toolbar is made opaque with dark icons
        // for good.
        if (accessList != null && accessList.size() > 0) {
            mBannerView.setVisibility(View.VISIBLE);
            mBannerView.setScreenRatio(3);
            mBannerView.loadData(accessList, "thumbnail");
        } else {
            mBannerView.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Global.dipTopx(this, 45) + Global.mStatusBarHeight);
            mBannerView.setLayoutParams(bannerParams);
            mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.text_color_1));//标题设置黑色
            mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.mipmap.pic_arrow_black_left));//返回键设置为黑色
            mToolbarRightView.setImageResource(R.mipmap.pic_detail_more_black_icon);//设置更多按钮黑色
            StatusBarUtil.setTranslucentForImageView(this, 255, null, 0xf9, 0xf9, 0xf9);//设置状态栏
            StatusBarUtil.StatusBarLightMode(this);
            setToolbarBackgroudColor(255, 0xf9, 0xf9, 0xf9);
            needChangeStatusbarAlpha = false;
        }
        //头像设置
        GlideApp.with(this)
                .load(mPropositionMap.get("avatar") + "")
                .error(R.mipmap.pic_default_avatar_icon)
                .placeholder(R.mipmap.pic_default_avatar_icon)
                .transform(new GlideCircleTransform(this))
                .into(mImageAvatar);
        //昵称设置
        mTxtName.setText(mPropositionMap.get("nickname") + "");
        //性别
        String gender = mPropositionMap.get("gender") + "";
        // Only "1" selects the male icon; anything else, including a missing value that became
        // "null", shows the female icon.
        if (!TextUtils.isEmpty(gender) && gender.equals("1")) {
            mImageGender.setImageResource(R.mipmap.pic_male_icon);//男
        } else {
            mImageGender.setImageResource(R.mipmap.pic_female_icon);//女
        }
        mImageRealNameAuth.setVisibility(View.VISIBLE);//显示实名认证图标
        //身份证认证
        String identAuth = (String) mPropositionMap.get("ident");
        if (!TextUtils.isEmpty(identAuth) && identAuth.equals("1")) {
            mImageIdentityAuth.setVisibility(View.VISIBLE);//显示身份证认证
        } else {
            mImageIdentityAuth.setVisibility(View.GONE);//隐藏身份证认证
        }

        String yajinAuth = (String) mPropositionMap.get("yajin");
        if (!TextUtils.isEmpty(yajinAuth) && yajinAuth.equals("1")) {
            mImageMoneyAuth.setVisibility(View.VISIBLE);//显示保证金认证
        } else {
            mImageMoneyAuth.setVisibility(View.GONE);//隐藏保证金认证
        }
        mTxtTitle.setText(mPropositionMap.get("title") + "");
        // The "endtime" value is placed into the text as the number of days left.
        mTxtCountDownTime.setText(String.format("方案确定还剩%s天", mPropositionMap.get("endtime") + ""));
        String price = (String) mPropositionMap.get("price");
        // The price is hidden when it is empty or exactly "0".
        if (!TextUtils.isEmpty(price) && !price.equals("0")) {
            mTxtPrice.setText("￥" + price);
            mTxtPrice.setVisibility(View.VISIBLE);
        } else {
            mTxtPrice.setVisibility(View.GONE);
        }
        //方案内容设置
        mTxtContent.setText(mPropositionMap.get("content") + "");

        //技能参与者
        ArrayList<Map<String, String>> skillList = (ArrayList<Map<String, String>>) mPropositionMap.get("helper");
        String publisherUserId = (String) mPropositionMap.get("userid");
        // The adapter gets true when the current user published this proposition, false otherwise.
        if (TextUtils.equals(Global.USERINFOMAP.get("id") + "", publisherUserId)) {//如果是我发布的方案
            mAdapter.setList(skillList, true, (String) mPropositionMap.get("id"));
        } else {
            mAdapter.setList(skillList, false, (String) mPropositionMap.get("id"));
        }

        //目的地经纬度
        String endLat = mPropositionMap.get("lat") + "";
        String endLng = mPropositionMap.get("lng") + "";
        // The destination is parsed from the response and stored for addMarkers and the navigation
        // click; addMarkers draws only if a location fix has already arrived, otherwise the
        // location callback does it.
        mPublisherLat = Double.parseDouble(endLat);
        mPublisherLng = Double.parseDouble(endLng);
        addMarkers(Global.mCurrLat, Global.mCurrLng, mPublisherLat, mPublisherLng);

        // The bottom bar with chat, favourite and join is hidden for the publisher.
        if (TextUtils.equals((String) mPropositionMap.get("userid"), (String) Global.USERINFOMAP.get("id"))) { //方案,是我自己的
            mLinearBottom.setVisibility(View.GONE);
        } else {
            mLinearBottom.setVisibility(View.VISIBLE);
            if (TextUtils.equals((String) mPropositionMap.get("is_favs"), "1")) {
                mImageCollect.setImageResource(R.mipmap.pic_collect_icon);//收藏
            } else {
                mImageCollect.setImageResource(R.mipmap.pic_uncollect_icon);//未收藏
            }
            // When "isjoin" is "1" the button shows the booked text; otherwise its text depends on
            // whether any open slot remains.
            if (TextUtils.equals((String) mPropositionMap.get("isjoin"), "1")) {//已加入
                mTxtImmediateYuYue.setText(getResources().getString(R.string.alerady_yuyue));
            } else {
                ArrayList<Map<String, String>> availableSkills = checkoutSkillHelper();
                if (availableSkills != null && availableSkills.size() > 0) {
                    mTxtImmediateYuYue.setText(getResources().getString(R.string.immediate_yuyue));
                } else {
                    mTxtImmediateYuYue.setText(getResources().getString(R.string.proposition_joined_man_enough_1));
                }
            }
        }
    }

    /**
     * Repeats the participant list and bottom bar parts of setInfo for later fetches; for a user
     * who has not joined the button always shows the join text, and the click handler still checks
     * for open slots.
     */
    public void refreshHelperInfo(){//只刷新参与技能列表
        ArrayList<Map<String, String>> skillList = (ArrayList<Map<String, String>>) mPropositionMap.get("helper");
        String publisherUserId = (String) mPropositionMap.get("userid");
        if (TextUtils.equals(Global.USERINFOMAP.get("id") + "", publisherUserId)) {//如果是我发布的方案
            mAdapter.setList(skillList, true, (String) mPropositionMap.get("id"));
        } else {
            mAdapter.setList(skillList, false, (String) mPropositionMap.get("id"));
        }

        if (TextUtils.equals((String) mPropositionMap.get("userid"), (String) Global.USERINFOMAP.get("id"))) { //方案,是我自己的
            mLinearBottom.setVisibility(View.GONE);
        } else {
            mLinearBottom.setVisibility(View.VISIBLE);
            if (TextUtils.equals((String) mPropositionMap.get("is_favs"), "1")) {
                mImageCollect.setImageResource(R.mipmap.pic_collect_icon);//收藏
            } else {
                mImageCollect.setImageResource(R.mipmap.pic_uncollect_icon);//未收藏
            }
            if (TextUtils.equals((String) mPropositionMap.get("isjoin"), "1")) {//已加入
                mTxtImmediateYuYue.setText(getResources().getString(R.string.alerady_yuyue));
            } else {
                mTxtImmediateYuYue.setText(getResources().getString(R.string.immediate_yuyue));
            }
        }
    }

    /**
     * Sends the proposition id with type "1" to the favourite endpoint, without a progress dialog;
     * the response's "is_favs" value decides the icon.
     */
    public void setCollection(String id){
        Map<String, String> tempMap = new HashMap<>();
        tempMap.put("contentid", id);
        tempMap.put("typeid", "1");
        MyBasePresenter.getInstance(this)
                .progressShow(false, getResources().getString(R.string.loading))
                .addRequestParams(tempMap)
                .setCollection(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean dataBean) {
                        Map<String, String> responseMap = (Map<String, String>) dataBean.response;
                        String isFavs = responseMap.get("is_favs");

                        // The new state is stored in the cached map so it matches the icon until
                        // the next fetch replaces the map.
                        mPropositionMap.put("is_favs", isFavs);
                        if (TextUtils.equals(isFavs, "1")) {
                            mImageCollect.setImageResource(R.mipmap.pic_collect_icon);//收藏
                        } else {
                            mImageCollect.setImageResource(R.mipmap.pic_uncollect_icon);//未收藏
                        }
                    }

                    @Override
                    public void onFailure(BaseDataBean dataBean) {

                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Map view lifecycle calls are forwarded from the activity's own pause, save and destroy
        // callbacks.
        mapView.onPause();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

}
