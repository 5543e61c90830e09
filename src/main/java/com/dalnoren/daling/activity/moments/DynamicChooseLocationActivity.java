/*
 * Lets the user choose what location to attach: a nearby place, only the current city, or nothing.
 * The position comes from the lat and lng extras. When either one is zero, a fresh location fix is
 * taken instead, and it also updates the shared coordinates and city in Global.
 * getNearbyAddressList starts an asynchronous AMap POI search around that point, and onPoiSearched
 * fills the list adapter with the results. The two header entries return result code 1008 with an
 * isshow flag; the city entry also returns the city name.
 */
package com.dalnoren.daling.activity.moments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.adapter.moments.DynamicLocationListAdapter;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.LocationUtil;
import com.dalnoren.daling.view.OptionOfToolBar;

import java.util.ArrayList;

public class DynamicChooseLocationActivity extends BaseToolBarActivity implements PoiSearch.OnPoiSearchListener, View.OnClickListener {
    private View mHeaderView;
    private ListView mListView;
    private DynamicLocationListAdapter mAdapter;
    private ArrayList<PoiItem> poiItems;
    private PoiSearch.Query query;
    private PoiResult poiResult;
    private PoiSearch poiSearch;
    /**
     * Zero means no position is known yet.
     */
    private double mCurrLat = 0, mCurrLng = 0;
    private TextView mTxtHideLocation, mTxtCurrLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrLat = getIntent().getDoubleExtra("lat", 0);
        mCurrLng = getIntent().getDoubleExtra("lng", 0);
        initView();
    }

    @Override
    public void toolbarOption(OptionOfToolBar optionOfToolBar) {
        optionOfToolBar.title = getResources().getString(R.string.curr_location);
        super.toolbarOption(optionOfToolBar);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview_dynamic_choose_location);
        mAdapter = new DynamicLocationListAdapter(this);
        mListView.setAdapter(mAdapter);

        mHeaderView = LayoutInflater.from(this).inflate(R.layout.view_dynamic_choose_location_header, null);
        mTxtHideLocation = mHeaderView.findViewById(R.id.tv_dynamic_choose_location_header_hide);
        mTxtCurrLocation = mHeaderView.findViewById(R.id.tv_dynamic_choose_location_header_city);
        mTxtHideLocation.setOnClickListener(this);
        mTxtCurrLocation.setOnClickListener(this);
        mListView.addHeaderView(mHeaderView);

        // Both coordinates must be non-zero to skip locating. For example, lat 0 with lng 116.4
        // still triggers startLocation.
        if (mCurrLat != 0 && mCurrLng != 0) {
            mTxtCurrLocation.setText(Global.locationCity);
            getNearbyAddressList();
        } else {
            startLocation();
        }
    }

    //开始定位
    public void startLocation() {
        new LocationUtil(this).initLocationAndStart(true, 1000, false, null).setAMapLocationChanged(new LocationUtil.AMapLocationChanged() {
            @Override
            public void aMapLocation(AMapLocation aMapLocation) {
                // A null fix is ignored, so the list stays empty until a usable fix arrives.
                if (aMapLocation != null) {
                    // The chained assignments update this screen's fields and the shared Global
                    // values in one step, before the search reads mCurrLat and mCurrLng.
                    Global.mCurrLat = mCurrLat = aMapLocation.getLatitude();
                    Global.mCurrLng = mCurrLng = aMapLocation.getLongitude();
                    Global.locationCity = aMapLocation.getCity();
                    Global.locationCityAdcode = aMapLocation.getAdCode();
                    // Each fix starts a new search, which replaces query. That is why
                    // onPoiSearched compares queries.
                    getNearbyAddressList();
                    Log.e("定位结果", " lat:" + Global.mCurrLat + "  lng;" + Global.mCurrLng + "  城市：" + aMapLocation.getCity() +
                            "   getDistrict: " + aMapLocation.getDistrict() + "  getStreet: " + aMapLocation.getStreet());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_choose_location;
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // A failure code or null result leaves the list as it was.
        if (code == AMapException.CODE_AMAP_SUCCESS && result != null) {
            // Only results for the latest query are shown. A late reply to an earlier search no
            // longer equals query and is dropped.
            if (result.getQuery() != null && result.getQuery().equals(query)) {
                poiResult = result;
                poiItems = poiResult.getPois();
                mAdapter.setList(poiItems);
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dynamic_choose_location_header_hide://不显示位置信息
                Intent intent = new Intent();
                // The caller receives result code 1008 for both header entries and tells them
                // apart by isshow.
                intent.putExtra("isshow", false);
                setResult(1008, intent);
                finish();
                break;
            case R.id.tv_dynamic_choose_location_header_city://所在城市
                intent = new Intent();
                intent.putExtra("isshow", true);
                intent.putExtra("location", Global.locationCity);
                setResult(1008, intent);
                finish();
                break;
        }
    }

    public void getNearbyAddressList() {
        // Empty keyword and city, with several category codes joined by "|", so matches are
        // limited to those categories.
        query = new PoiSearch.Query("", "050000|060000|070000|080000|090000|100000|110000|120000|130000|150000|160000|170000|180000|190000|200000", "");
        //keyWord表示搜索字符串，第二个参数表示POI搜索类型，空字符串表示全部类型，第三个参数表示城市区号，空字符串表示全国
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        LatLonPoint p1 = new LatLonPoint(mCurrLat, mCurrLng);
        // The search covers a 1000-metre radius around the current point. Only one page of up to
        // 30 items is requested, because searchPOIAsyn runs once per call.
        poiSearch.setBound(new PoiSearch.SearchBound(p1, 1000, true));
        poiSearch.searchPOIAsyn();
    }

}
