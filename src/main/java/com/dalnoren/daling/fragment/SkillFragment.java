/*
 * Builds the skill home screen: a collapsing app bar with a row of category chips, a list header
 * with a two-column subcategory grid and two featured cards, then a guess-you-like list with a
 * fixed footer. onCreateView sets up the views, starts location and begins a chain of network
 * requests, each started from the previous one's success: categories, featured channels,
 * guess-you-like, H5 urls, configuration. The category list, current city, coordinates, H5 urls
 * and configuration are written to Global fields for other screens to read. Two broadcasts re-run
 * the guess-you-like and user-info fetches. The host activity gets map and user-info events
 * through OnChangeMapOrUserInfoListener.
 */
package com.dalnoren.daling.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.SearchActivity;
import com.dalnoren.daling.activity.findskill.AllCategoryActivity;
import com.dalnoren.daling.activity.findskill.CitiesChooseActivity;
import com.dalnoren.daling.activity.findskill.NearbyServiceActivity;
import com.dalnoren.daling.activity.findskill.SkillCategoryListActivity;
import com.dalnoren.daling.adapter.findskill.FindSkillAdapter;
import com.dalnoren.daling.adapter.findskill.SkillCategoryItemAdapter;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.LocationUtil;
import com.dalnoren.daling.utils.StatusBarUtil;
import com.dalnoren.daling.view.ImageTitleView;
import com.dalnoren.daling.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 技能
 */
public class SkillFragment extends Fragment implements View.OnClickListener {

    /**
     * 基本框架
     */
    private View mView;
    /**
     * Holds the hosting activity. It is cast to AppCompatActivity for the status bar changes and
     * for startActivityForResult, so this fragment has to live inside an AppCompatActivity.
     */
    private Context mContext;

    /**
     * 控件
     */
    //标题栏的控件
    private ImageView mImageMap;
    private TextView mTxtSearch, mTxtLocation;
    /**
     * Container in the app bar that receives one ImageTitleView chip for each category in the
     * category reply.
     */
    private LinearLayout mLinearSkillCategory;
    private ImageTitleView mImageAllCategory;

    //常驻的分类栏
    private RelativeLayout mRelativeTab;
    //可折叠的标题栏
    private AppBarLayout mAppbarLayout;
    //状态栏
    private View mStatusBarPlaceholder;

    //主线界面的 recycler
    private MyRecyclerView myRecyclerView;
    /**
     * Adapter of the guess-you-like list. It is filled by getGuessYouListSkillList each time that
     * request succeeds.
     */
    private FindSkillAdapter mAdapter;

    // header的控件
    private View mHeaderView;
    private LinearLayout mHeaderLinearRoot;
    private RecyclerView mHeaderRecyclerCategoryDetail;
    private ImageView mHeaderImageNearbyService, mHeaderImageRecomd;
    private TextView mTxtNearbyServiceTitle, mTxtNearbyServiceDesc, mTxtRecomdTitle, mTxtRecomdDesc;
    /**
     * header里分类详情列表的adapter
     */
    private SkillCategoryItemAdapter mCategoryAdapter;

    /**
     * layoutparams
     */
    private RelativeLayout.LayoutParams mImage_lp;
    /**
     * Footer built in code rather than inflated. It is added once in initView and stays below the
     * list.
     */
    private TextView mFootView;

    /**
     * Shown in onCreateView and dismissed when the H5 url request succeeds, or when any request
     * from categories through H5 urls fails.
     */
    private ProgressDialog myProgressDialog;


    // 技能首页的界面数据
    private ArrayList<Map<String, String>> mJingXuanChannelList; // 精选−栏码列表
    /**
     * Last guess-you-like reply. It is passed to mAdapter unchanged.
     */
    private ArrayList<Map<String, Object>> mGuessYouListList; //猜你喜欢列表

    /**
     * 上面分类列表的控件list
     */
    private ArrayList<ImageTitleView> mCategoryList = new ArrayList<>();

    /**
     * 刷新猜你喜欢列表和个人信息的广播
     */
    private DalnorenBroadcastUtils mBroadCastRefreshGuessYouList;
    private DalnorenBroadcastUtils mRefreshUserInfobRroadcast;

    /**
     * 滑动监听的偏差量
     */
    private int mAppbarOffset = 0;

    /**
     * 图片偏移量
     */
    private int mIconSideMargin, mIconTopMargin;
    /**
     * 定位到的城市
     */
    private String mCurrCity = "";
    /**
     * 定位到的城市的code
     */
    private String mCurrCityCode = "";

    /**
     * 当前选中的分类，默认第一个为选中状态
     */
    private ImageTitleView mCurrSelectedCategory = null;
    /**
     * Index into both mCategoryList and Global.mSkillCategoryList. The chip click handler reads it
     * to restore the old chip's normal icon before it moves the selection.
     */
    private int mCurrSelectedCategoryIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The fragment manager attaches the returned view.
        mView = inflater.inflate(R.layout.fragment_skill, null);
        mContext = getActivity();

        // initView has to run first because the location callback and the request chain write into
        // the views it finds.
        initView();
        startLocation();
        // Shown before the chain starts, because each failure handler along the chain dismisses
        // it. The final true makes it cancelable, so back can close it early.
        myProgressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.loading), false, true);
        getSkillServiceList();
        return mView;
    }


    private void initView() {
        // Default city and code until a location reply arrives. They are copied to Global so other
        // screens have a city before location completes.
        mCurrCity = mContext.getResources().getString(R.string.default_city);
        mCurrCityCode = mContext.getResources().getString(R.string.default_city_code);
        Global.mCurrSkillCity = mCurrCity;
        Global.mCurrSkillCityCode = mCurrCityCode;

        /**
         * 找到控件
         */
        myRecyclerView = (MyRecyclerView) mView.findViewById(R.id.recyclerview_skill_frag);
        mImageMap = (ImageView) mView.findViewById(R.id.image_skill_map);
        mTxtSearch = (TextView) mView.findViewById(R.id.tv_skill_search);
        mTxtLocation = (TextView) mView.findViewById(R.id.tv_skill_location);
        mLinearSkillCategory = (LinearLayout) mView.findViewById(R.id.linear_skill_category);
        mImageAllCategory = (ImageTitleView) mView.findViewById(R.id.image_skill_frag_all_category);

        mRelativeTab = (RelativeLayout) mView.findViewById(R.id.relative_skill_tab);

        mAppbarLayout = (AppBarLayout) mView.findViewById(R.id.appbar_skill_frag);
        mStatusBarPlaceholder = mView.findViewById(R.id.statusbar_skill_height);

        /**
         * 主界面的的 recycler
         */
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        myRecyclerView.setLayoutManager(manager);
        // The list stays disabled; scrolling drives the collapsing app bar.
        myRecyclerView.setEnabled(false);
        mAdapter = new FindSkillAdapter(mContext);
        myRecyclerView.setAdapter(mAdapter);

        //偏移量
        mIconSideMargin = Global.dipTopx(mContext, 10f);
        mIconTopMargin = Global.dipTopx(mContext, 5f);

        // “全部”
        mImageAllCategory.setIcon(R.mipmap.pic_skill_all_category_icon, mContext.getResources().getString(R.string.all));
        mImageAllCategory.setTxtInfo(12, ContextCompat.getColor(mContext, R.color.text_black_1));
        mImageAllCategory.setImageSize(12, mIconSideMargin, mIconTopMargin, mIconSideMargin, 0);

        /**
         * header初始化
         */
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.view_skill_header, null);
        // The header is added to the list so it scrolls away with the items.
        myRecyclerView.addHeaderView(mHeaderView);
        mHeaderLinearRoot = (LinearLayout) mHeaderView.findViewById(R.id.relative_skill_header_root);
        mHeaderRecyclerCategoryDetail = (RecyclerView) mHeaderView.findViewById(R.id.recycler_skill_frag_category_detail);
        mHeaderImageNearbyService = (ImageView) mHeaderView.findViewById(R.id.image_skill_nearby_service);
        mHeaderImageRecomd = (ImageView) mHeaderView.findViewById(R.id.image_skill_recomd);
        mTxtNearbyServiceTitle = (TextView) mHeaderView.findViewById(R.id.tv_skill_header_service_title);
        mTxtNearbyServiceDesc = (TextView) mHeaderView.findViewById(R.id.tv_skill_header_service_desc);
        mTxtRecomdTitle = (TextView) mHeaderView.findViewById(R.id.tv_skill_header_recomd_title);
        mTxtRecomdDesc = (TextView) mHeaderView.findViewById(R.id.tv_skill_header_recomd_desc);

        // The header was inflated without a parent, so it gets no layout params from XML. Full
        // width is set here.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeaderLinearRoot.setLayoutParams(params);
        // One params object is shared by both header images. Its height is a quarter of the screen
        // width: a 1080px wide screen gives cards 270px tall.
        mImage_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Global.screenWidth / 4);
        mHeaderImageNearbyService.setLayoutParams(mImage_lp);
        mHeaderImageRecomd.setLayoutParams(mImage_lp);

        // header里的分类列表
        mCategoryAdapter = new SkillCategoryItemAdapter(mContext);
        // Two columns for the subcategories of the selected chip. The grid is refilled when
        // categories arrive and on each chip click.
        mHeaderRecyclerCategoryDetail.setLayoutManager(new GridLayoutManager(mContext, 2));
        mHeaderRecyclerCategoryDetail.setAdapter(mCategoryAdapter);

        mFootView = new TextView(mContext);
        RelativeLayout.LayoutParams footParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 25dp of space above and below the footer text.
        mFootView.setPadding(0, Global.dipTopx(mContext, 25f), 0, Global.dipTopx(mContext, 25f));
        mFootView.setLayoutParams(footParams);
        mFootView.setGravity(Gravity.CENTER);
        mFootView.setTextSize(13);
        mFootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        mFootView.setText(mContext.getResources().getString(R.string.skill_bottom_remind));
        mFootView.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_2));

        myRecyclerView.addFooterView(mFootView);

        /**
         * 添加点击监听事件
         */
        mImageMap.setOnClickListener(this);
        mTxtSearch.setOnClickListener(this);
        mTxtLocation.setOnClickListener(this);
        mImageAllCategory.setOnClickListener(this);
        mHeaderImageNearbyService.setOnClickListener(this);
        mHeaderImageRecomd.setOnClickListener(this);

        /**
         * 监听appbar的变化事件
         */
        mAppbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Called on every change while the app bar collapses or expands. verticalOffset runs
            // from 0 down to minus the scroll distance.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
                // scrollRange 为appbar向上折叠时可滚动的距离，去掉了常驻分类栏和状态栏的高度
                int scrollRange = (appBarLayout.getHeight() - mRelativeTab.getHeight()) - StatusBarUtil.getStatusBarHeight(mContext);
                //high,状态栏占位view随折叠进度变化的高度
                int high = (StatusBarUtil.getStatusBarHeight(mContext) * -verticalOffset) / (scrollRange);
                // Worked example: a 24px status bar, a 300px app bar and a 60px tab give
                // scrollRange 216. An offset of -108 gives high 24*108/216 = 12. Beyond full
                // collapse the result would exceed the status bar height, so it is capped here.
                if (high >= StatusBarUtil.getStatusBarHeight(mContext)) {
                    high = StatusBarUtil.getStatusBarHeight(mContext);
                }
                // The same offset as last time changes nothing, so the relayout and status bar
                // calls are skipped. mAppbarOffset stores the offset as a positive distance.
                if (mAppbarOffset == -verticalOffset) {

                    return;
                }
                // 改变高度
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, high);
                mStatusBarPlaceholder.setLayoutParams(layoutParams);

                // Alpha uses the same scale. Offset -108 over range 216 gives 127, and -216 gives
                // 255. Integer division rounds down, and larger offsets are capped at 255.
                int mAlpha = (-verticalOffset * 255) / scrollRange;
                if (mAlpha > 255) {
                    mAlpha = 255;
                }
                // Status bar opacity follows the collapse. Light mode is applied again after each
                // change.
                StatusBarUtil.setTranslucentForImageView((AppCompatActivity) mContext, mAlpha, null);
                StatusBarUtil.StatusBarLightMode((AppCompatActivity) mContext);
                // Remembered only after the work is done, so a repeated offset returns early on
                // the next call.
                mAppbarOffset = -verticalOffset;
            }
        });

        /**
         * 注册刷新猜你喜欢列表的广播
         */
        mBroadCastRefreshGuessYouList = new DalnorenBroadcastUtils(mContext);
        mBroadCastRefreshGuessYouList.receiveBroadcast("refresh_skill_guess_you_like").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                getGuessYouListSkillList();
            }
        });
        /**
         * 注册修改个人信息需要刷新的广播
         */
        mRefreshUserInfobRroadcast = new DalnorenBroadcastUtils(mContext);
        mRefreshUserInfobRroadcast.receiveBroadcast("refresh_userinfo_flag").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                getUserInfo();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_skill_map:
                // The map icon only forwards to the host. Without a listener the tap does nothing.
                if (onChangeMapOrUserInfoListener != null) {
                    onChangeMapOrUserInfoListener.changeMap();
                }
                break;
            case R.id.tv_skill_search:
                Intent intent = new Intent(mContext, SearchActivity.class);
                // Type 0 is passed to the search screen.
                intent.putExtra("skillOrPropositionType", 0);
                startActivity(intent);
                break;
            case R.id.tv_skill_location:
                Intent citiesIntent = new Intent(mContext, CitiesChooseActivity.class);
                ((AppCompatActivity) mContext).startActivityForResult(citiesIntent, 1002);
                break;
            /**
             * 全部跳到所有
             */
            case R.id.image_skill_frag_all_category:
                Intent allCategoryIntent = new Intent(mContext, AllCategoryActivity.class);
                mContext.startActivity(allCategoryIntent);
                break;
            case R.id.image_skill_nearby_service:
                Intent nearbyServiceIntent = new Intent(mContext, NearbyServiceActivity.class);
                mContext.startActivity(nearbyServiceIntent);
                break;
            case R.id.image_skill_recomd:
                Intent recommendIntent = new Intent(mContext, SkillCategoryListActivity.class);
                // The recommend card opens the category list screen with a fixed title and the
                // recomd flag as extras.
                recommendIntent.putExtra("title", "推荐");
                recommendIntent.putExtra("recomd", true);
                mContext.startActivity(recommendIntent);
                break;
        }
    }

    /**
     * 首次进入定位
     */
    private void startLocation() {
        LocationUtil locationUtil = new LocationUtil(mContext);
        // Each location reply updates the Global coordinates, city and adcode. A null reply is
        // ignored, which leaves the default city in place.
        locationUtil.initLocationAndStart(true, 1000, false, null).setAMapLocationChanged(new LocationUtil.AMapLocationChanged() {
            @Override
            public void aMapLocation(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    Global.mCurrLat = aMapLocation.getLatitude();//获取纬度
                    Global.mCurrLng = aMapLocation.getLongitude();//获取经度
                    Global.locationCity = aMapLocation.getCity();
                    Global.locationCityAdcode = aMapLocation.getAdCode();
                    Log.e("定位结果", " lat:" + Global.mCurrLat + "  lng;" + Global.mCurrLng + "  城市：" + aMapLocation.getCity());
                    // The located city replaces the default set in initView and updates the label.
                    setCurrCity(Global.locationCity, aMapLocation.getAdCode());
                }
            }
        });

    }

    /**
     * 拉取技能分类，拉回后设置分类栏，再获取精选栏码
     */
    public void getSkillServiceList() {
        // First step of a request chain. Each success starts the next request: categories, then
        // featured channels, then guess-you-like, then H5 urls, then configuration. Any failure
        // ends the chain and dismisses the loading dialog. A reply that comes once the fragment
        // has left its activity ends the chain too.
        final HashMap<String, String> map = new HashMap<>();
        // The request carries an empty parameter map.
        MyBasePresenter.getInstance(mContext).progressShow(false, getResources().getString(R.string.loading)).addRequestParams(map).getSkillServiceList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean response) {
                if (!isAdded()) {
                    return;
                }
                // The categories are stored in Global, and their order sets the index used by
                // every click handler below. Chips of an earlier view of this fragment are dropped.
                Global.mSkillCategoryList = (ArrayList) response.response;
                mCategoryList.clear();
                for (int i = 0; i < Global.mSkillCategoryList.size(); i++) {
                    final ImageTitleView imageTitleView = new ImageTitleView(mContext);
                    // Concatenating with an empty string turns whatever object is stored under
                    // thumb and title into text for the chip.
                    imageTitleView.setUrlIcon(Global.mSkillCategoryList.get(i).get("thumb") + "", Global.mSkillCategoryList.get(i).get("title") + "");
                    imageTitleView.setImageSize(12, mIconSideMargin, mIconTopMargin, mIconSideMargin, 0);
                    imageTitleView.setRootBg(R.drawable.selector_yellow_bg);
                    imageTitleView.setTxtInfo(12, Color.WHITE);
                    mLinearSkillCategory.addView(imageTitleView);
                    mCategoryList.add(imageTitleView);
                    // A final copy of the loop index, captured by this chip's click handler.
                    final int categoryIndex = i;
                    imageTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The old chip first gets back its normal "thumb" icon. Then every
                            // background is cleared, so exactly one chip ends up highlighted.
                            // Tapping the chip that is already selected restores its icon and then
                            // sets the clicked icon again.
                            mCategoryList.get(mCurrSelectedCategoryIndex).setUrlIcon(Global.mSkillCategoryList.get(mCurrSelectedCategoryIndex).get("thumb") + "", Global.mSkillCategoryList.get(mCurrSelectedCategoryIndex).get("title") + "");
                            for (int i = 0; i < mCategoryList.size(); i++) {
                                mCategoryList.get(i).setSelectedBg(false);
                            }
                            // The index is updated before highlighting, so the next click restores
                            // this chip.
                            mCurrSelectedCategoryIndex = categoryIndex;
                            imageTitleView.setSelectedBg(true);//设置选中状态
                            imageTitleView.setUrlIcon(Global.mSkillCategoryList.get(categoryIndex).get("thumb_click") + "", Global.mSkillCategoryList.get(categoryIndex).get("title") + "");
                            // The "child" list of the tapped category replaces the grid contents
                            // in the header.
                            ArrayList<Map<String, String>> children = (ArrayList<Map<String, String>>) Global.mSkillCategoryList.get(categoryIndex).get("child");
                            mCategoryAdapter.setList(children);
                        }
                    });
                }

                // After the chips are rebuilt, the first one is selected. The steps match the
                // click handler, so the grid shows the first category's children.
                mCurrSelectedCategoryIndex = 0;
                mCategoryList.get(0).setSelectedBg(true);//设置选中状态
                mCategoryList.get(0).setUrlIcon(Global.mSkillCategoryList.get(0).get("thumb_click") + "", Global.mSkillCategoryList.get(0).get("title") + "");
                ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) Global.mSkillCategoryList.get(0).get("child");
                mCategoryAdapter.setList(list);

                /**
                 * 获取精选栏码
                 */
                getJingXuanChannel();
            }

            @Override
            public void onFailure(BaseDataBean response) {
                // A failed category request ends the chain, so the loading dialog is closed here.
                myProgressDialog.dismiss();

            }

            @Override
            public void onError(String s) {
                myProgressDialog.dismiss();

            }
        });
    }

    /**
     * 获取精选栏码列表接口
     */
    public void getJingXuanChannel() {

        final HashMap<String, String> map = new HashMap<>();
        MyBasePresenter.getInstance(mContext).progressShow(false, getResources().getString(R.string.loading)).addRequestParams(map).getJingXuanChannel(new BaseListener() {

                    @Override
                    public void onSuccess(BaseDataBean response) {
                        if (!isAdded()) {
                            return;
                        }
                        // Stored before the next step starts.
                        mJingXuanChannelList = (ArrayList) response.response;
                        /**
                         * 获取猜你喜欢的list
                         */
                        getGuessYouListSkillList();
                        // Exactly two entries are needed: index 0 fills the nearby service card
                        // and index 1 fills the recommend card. With any other count the header
                        // keeps its layout content.
                        if (mJingXuanChannelList == null || mJingXuanChannelList.size() != 2) {
                            return;
                        }
                        //设置精选栏码的两个图标
                        GlideApp.with(mContext).load(mJingXuanChannelList.get(0).get("thumb")).error(R.mipmap.pic_default_icon).placeholder(R.mipmap.pic_default_icon).into(mHeaderImageNearbyService);
                        mTxtNearbyServiceTitle.setText(mJingXuanChannelList.get(0).get("title"));
                        mTxtNearbyServiceDesc.setText(mJingXuanChannelList.get(0).get("description"));
                        GlideApp.with(mContext).load(mJingXuanChannelList.get(1).get("thumb")).error(R.mipmap.pic_default_icon).placeholder(R.mipmap.pic_default_icon).into(mHeaderImageRecomd);
                        mTxtRecomdTitle.setText(mJingXuanChannelList.get(1).get("title"));
                        mTxtRecomdDesc.setText(mJingXuanChannelList.get(1).get("description"));
                    }

                    @Override
                    public void onFailure(BaseDataBean response) {
                        // A failure here ends the chain before guess-you-like is requested.
                        myProgressDialog.dismiss();
                    }

                    @Override
                    public void onError(String s) {
                        myProgressDialog.dismiss();
                    }
                }

        );
    }

    /**
     * 获取猜你喜欢列表接口
     */
    public void getGuessYouListSkillList() {

        final HashMap<String, String> map = new HashMap<>();
        MyBasePresenter.getInstance(mContext).progressShow(false, getResources().getString(R.string.loading)).addRequestParams(map).getGuessYouListSkillList(new BaseListener() {

                    @Override
                    public void onSuccess(BaseDataBean response) {
                        // The same list object is handed to the adapter.
                        mGuessYouListList = (ArrayList) response.response;
                        mAdapter.setList(mGuessYouListList);
                        /**
                         * 获取url
                         */
                        getH5Url();
                    }

                    @Override
                    public void onFailure(BaseDataBean response) {
                        // Dismisses the dialog. On a broadcast refresh it may already be closed.
                        myProgressDialog.dismiss();
                    }

                    @Override
                    public void onError(String s) {
                        myProgressDialog.dismiss();
                    }
                }

        );
    }

    /**
     * 获取H5跳转页列表接口
     */
    private void getH5Url() {
        final HashMap<String, String> map = new HashMap<>();
        MyBasePresenter.getInstance(mContext).progressShow(false, "请稍等...").addRequestParams(map).getH5Url(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean response) {
                if (!isAdded()) {
                    return;
                }
                // H5 page urls are kept in Global for other screens.
                Global.H5Map = (Map) response.response;
                // The dialog closes here, so the configuration loads in the background.
                myProgressDialog.dismiss();
                /**
                 * 获取配置信息
                 */
                getConfigureInfo();
            }


            @Override
            public void onFailure(BaseDataBean response) {
                myProgressDialog.dismiss();

            }

            @Override
            public void onError(String s) {
                myProgressDialog.dismiss();

            }
        });
    }


    /**
     * 获取配置信息接口
     */
    private void getConfigureInfo() {
        final HashMap<String, String> map = new HashMap<>();
        MyBasePresenter.getInstance(mContext).progressShow(false, getResources().getString(R.string.loading)).addRequestParams(map).getConfigureInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean response) {
                // The configuration map is split into the label, unit and hot-city lists kept in
                // Global.
                Global.mConfigureInfoMap = (Map) response.response;
                Global.mPropositionCategoryList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("requires_label");
                Global.mSkillDanWeiList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("unit");
                Global.mPropositionCategoryList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("requires_label");
                Global.mHotCitiesList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("city");
            }

            // Configuration failures are ignored, and Global keeps whatever it held before.
            @Override
            public void onFailure(BaseDataBean response) {

            }

            @Override
            public void onError(String s) {

            }
        });
    }


    /**
     * 获取个人用户信息
     */
    public void getUserInfo() {
        final HashMap<String, String> map = new HashMap<>();
        // Called from the user-info broadcast, not from the startup chain.
        MyBasePresenter.getInstance(mContext).progressShow(false, "请稍等...").addRequestParams(map).getUserInfo(new BaseListener() {

            @Override
            public void onSuccess(BaseDataBean response) {
                // The reply is stored before the host is notified, so changeUserInfo can read the
                // new map from Global.
                Global.USERINFOMAP = (Map) response.response;
                if (onChangeMapOrUserInfoListener != null) {
                    onChangeMapOrUserInfoListener.changeUserInfo();
                }
            }

            @Override
            public void onFailure(BaseDataBean response) {
                myProgressDialog.dismiss();

            }

            @Override
            public void onError(String s) {
                myProgressDialog.dismiss();

            }
        });
    }

    /*
     * 修改当前城市,左上角
     */
    public void setCurrCity(String city, String cityCode) {
        // The fragment fields and the Global copies are updated together, so other screens see the
        // same city.
        mCurrCity = city;
        mCurrCityCode = cityCode;
        Global.mCurrSkillCity = city;
        Global.mCurrSkillCityCode = cityCode;
        // When the name ends with the R.string.city text, the label shows it without its last
        // character: a name of n characters is shown as its first n-1.
        if (mCurrCity.endsWith(mContext.getResources().getString(R.string.city))) {
            mTxtLocation.setText(mCurrCity.substring(0, mCurrCity.length() - 1));
        } else {
            mTxtLocation.setText(mCurrCity);
        }

    }

    /**
     * 切换地图和刷新个人信息的监听
     */
    OnChangeMapOrUserInfoListener onChangeMapOrUserInfoListener;

    /**
     * Set by the host. Both events are skipped while this is null.
     */
    public void setOnChangeMapOrUserInfoListener(OnChangeMapOrUserInfoListener onChangeMapOrUserInfoListener) {
        this.onChangeMapOrUserInfoListener = onChangeMapOrUserInfoListener;
    }

    /**
     * Callbacks to the host: changeMap on a map icon tap, changeUserInfo after a successful
     * user-info fetch.
     */
    public interface OnChangeMapOrUserInfoListener {
        void changeMap();

        void changeUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers are registered in initView and released here, so a view built again
        // registers them once. The null checks cover a fragment destroyed before initView ran.
        if (mBroadCastRefreshGuessYouList != null) {
            mBroadCastRefreshGuessYouList.unregisterBroadcast();
        }
        if (mRefreshUserInfobRroadcast != null) {
            mRefreshUserInfobRroadcast.unregisterBroadcast();
        }
    }

}
