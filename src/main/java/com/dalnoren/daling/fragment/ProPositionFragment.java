/*
 * Shows demand listings as swipeable pages with a tab strip: one "all" page followed by one page
 * per category from the server configuration, each page a PropositionListView loading data for the
 * current city code. The fragment wires the search, location and map controls, picks the starting
 * city from the located city or resource defaults, and mirrors the chosen city into static fields
 * on Global. The category list is cached on Global, so the configuration request runs only while
 * that list is still null; its success callback builds the pages. Changing city through
 * setCurrCity(..., true) reloads the visible page at once and flags the others to reload later.
 */
package com.dalnoren.daling.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.SearchActivity;
import com.dalnoren.daling.activity.findskill.CitiesChooseActivity;
import com.dalnoren.daling.adapter.ViewPagerAdapter;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.view.proposition.PropositionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProPositionFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private View mView;
    private View mStatusbar;
    private ImageView mImageMap;
    private TextView mTxtSearch;
    private TextView mTxtLocation;
    private XTabLayout mTablayout;
    private ViewPager mViewPager;
    /**
     * Parallel to mTabTitles: index 0 is the "all" page and index i holds category i-1, both
     * rebuilt together in initTablayoutView.
     */
    private ArrayList<View> mViewList = new ArrayList<>();
    private ArrayList<String> mTabTitles = new ArrayList<>();
    private String mCurrCity = "";
    private String mCurrCityCode = "";
    /**
     * Updated on each page selection and read by initChangeCityForceRefresh to decide which page
     * reloads immediately.
     */
    private int mCurrTabPosition = 0;//当前选中的Tablayout位置

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_proposition, null);
        initView();
        return mView;
    }
    private void initView() {
        // Resource defaults fill the city fields before the located city is applied below, so
        // Global never holds an empty city while views are set up.
        mCurrCity = mContext.getResources().getString(R.string.default_city);
        mCurrCityCode = mContext.getResources().getString(R.string.default_city_code);
        Global.mCurrPropositionCity = mCurrCity;
        Global.mCurrPropositionCityCode = mCurrCityCode;

        mStatusbar = mView.findViewById(R.id.statusbar_proposition_frag);
        mImageMap = (ImageView) mView.findViewById(R.id.image_proposition_frag_map);
        mTxtSearch = (TextView) mView.findViewById(R.id.tv_proposition_frag_search);
        mTxtLocation = (TextView) mView.findViewById(R.id.tv_proposition_frag_location);
        mTablayout = (XTabLayout) mView.findViewById(R.id.tablayout_proposition_frag);
        mViewPager = (ViewPager) mView.findViewById(R.id.viewpager_proposition_frag);
        // The spacer gets full width and the height stored in Global.mStatusBarHeight.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Global.mStatusBarHeight);
        mStatusbar.setLayoutParams(layoutParams);

        mTxtSearch.setOnClickListener(this);
        mTxtLocation.setOnClickListener(this);
        mImageMap.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //切换页面时刷新当前页数据
                mCurrTabPosition = position;
                // The cast holds because initTablayoutView adds only PropositionListView pages;
                // the non-forced refresh passes the current city code.
                PropositionListView propositionListView = (PropositionListView) mViewList.get(position);
                propositionListView.refreshData(false,mCurrCityCode);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //定位城市为空时使用默认城市
        if (TextUtils.isEmpty(Global.locationCity)
                || TextUtils.isEmpty(Global.locationCityAdcode) ){
            Global.locationCity = mContext.getResources().getString(R.string.default_city);
            Global.locationCityAdcode = mContext.getResources().getString(R.string.default_city_code);
        }
        // No forced refresh here because no pages exist yet; the first load is started by
        // initTablayoutView on page 0.
        setCurrCity(Global.locationCity,Global.locationCityAdcode,false);
        // The categories are cached on Global, so a later instance builds its tabs straight from
        // the cache without a network call.
        if (Global.mPropositionCategoryList == null){
            getPropositionTypeList();
        }else {
            initTablayoutView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_proposition_frag_map:
                //切换地图
                if (onChangeMapOrUserInfoListener != null){
                    onChangeMapOrUserInfoListener.changeMap();
                }
                break;
            case R.id.tv_proposition_frag_location:
                //选择城市
                Intent it = new Intent(mContext, CitiesChooseActivity.class);
                ((AppCompatActivity) mContext).startActivityForResult(it, 1003);
                break;
            case R.id.tv_proposition_frag_search:
                //搜索
                Intent intent = new Intent(mContext, SearchActivity.class);
                intent.putExtra("skillOrPropositionType",1);
                mContext.startActivity(intent);
                break;
        }
    }
    public void setCurrCity(String city,String code,boolean forceRefresh){
        mCurrCity = city;
        Global.mCurrPropositionCity = city;
        mCurrCityCode = code;
        Global.mCurrPropositionCityCode = mCurrCityCode;
        // Global keeps the full name, but the label drops the last character when the name ends
        // with the R.string.city suffix; substring removes exactly one character, so the whole
        // suffix goes only when that resource is one character long.
        if (mCurrCity.endsWith(mContext.getResources().getString(R.string.city))){
            mTxtLocation.setText(mCurrCity.substring(0,mCurrCity.length()-1));
        }else {
            mTxtLocation.setText(mCurrCity);
        }
        // Without forceRefresh only the label and stored city change; pages keep their current
        // data.
        if (!forceRefresh)
            return;
        //设置当前Tab 需要刷新数据
        initChangeCityForceRefresh();
    }
    /**
     * Example: with four pages and page 2 selected, pages 0, 1 and 3 are flagged to refresh after
     * the city change, and page 2 reloads now with the new code.
     */
    private void initChangeCityForceRefresh(){
        //强制刷新
        for (int i = 0; i < mViewList.size(); i++) {
            if (i != mCurrTabPosition){
                PropositionListView propositionListView = (PropositionListView) mViewList.get(i);
                propositionListView.setChangeCityForceRefreshEnable(true);
            }
        }
        // Before the configuration has loaded the list is empty, so only the label changes and
        // nothing is reloaded.
        if (mCurrTabPosition < mViewList.size()){
            //刷新
            PropositionListView propositionListView = (PropositionListView) mViewList.get(mCurrTabPosition);
            propositionListView.refreshData(true,mCurrCityCode);
        }
    }
    private void getPropositionTypeList() {
        HashMap<String, String> params = new HashMap<>();
        // The request sends an empty parameter map and shows a progress dialog with the loading
        // text while it runs.
        MyBasePresenter.getInstance(mContext).progressShow(true,getResources().getString(R.string.loading))
                .addRequestParams(params).getConfigureInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                // The response is one map; three of its lists (categories, units, hot cities) are
                // cached on Global under the keys "requires_label", "unit" and "city" before the
                // tabs are built.
                Global.mConfigureInfoMap = (Map) baseDataBean.response;

                Global.mPropositionCategoryList = (ArrayList) Global.mConfigureInfoMap.get("requires_label");
                Global.mSkillDanWeiList = (ArrayList) Global.mConfigureInfoMap.get("unit");
                Global.mHotCitiesList = (ArrayList) Global.mConfigureInfoMap.get("city");
                initTablayoutView();
            }
            @Override
            public void onFailure(BaseDataBean baseDataBean) {
            }
            @Override
            public void onError(String s) {
            }
        });
    }
    public void initTablayoutView() {
        // Only the "-1" id of this map is used, as the category id of the "all" page.
        Map<String,String> mapAll = new HashMap<>();
        mapAll.put("title",mContext.getResources().getString(R.string.all));
        mapAll.put("id","-1");
        // A view built again (or a retried load) starts its pages and titles afresh.
        mViewList.clear();
        mTabTitles.clear();

        // The loop runs one step past the category count to make room for the "all" page: with
        // three categories it builds four pages, and page 2 uses category index 1.
        for (int i = 0; i < Global.mPropositionCategoryList.size()+1; i++) {
            if (i == 0){
                //全部
                PropositionListView propositionListView = new PropositionListView(mContext,mapAll.get("id"));
                mViewList.add(propositionListView);
                mTabTitles.add(mContext.getResources().getString(R.string.all));
            }else {
                PropositionListView propositionListView = new PropositionListView(mContext, Global.mPropositionCategoryList.get(i-1).get("id"));
                mViewList.add(propositionListView);
                mTabTitles.add(Global.mPropositionCategoryList.get(i-1).get("title"));
            }
        }
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(mViewList,mTabTitles);
        mViewPager.setAdapter(viewPagerAdapter);
        // Tab titles come from the adapter, which receives mTabTitles in the same order as
        // mViewList.
        mTablayout.setupWithViewPager(mViewPager);
        // Only the first page is loaded here; the others load when selected through
        // onPageSelected.
        if (mViewList.size() >= 1){
            PropositionListView propositionListView = (PropositionListView) mViewList.get(0);
            propositionListView.refreshData(true,mCurrCityCode);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A first load whose configuration request failed is tried again when the tab is shown
        // again.
        if (!hidden && mViewList.isEmpty()) {
            getPropositionTypeList();
        }
    }

    /**
     * May stay null; onClick checks it before asking the host to switch to the map.
     */
    OnChangeMapOrUserInfoListener onChangeMapOrUserInfoListener;
    public  void setOnChangeMapOrUserInfoListener(OnChangeMapOrUserInfoListener onChangeMapOrUserInfoListener){
        this.onChangeMapOrUserInfoListener = onChangeMapOrUserInfoListener;
    }
    public interface OnChangeMapOrUserInfoListener{
        void changeMap();
    }
}
