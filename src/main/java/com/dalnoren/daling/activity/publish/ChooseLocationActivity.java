/*
 * Lets the user choose a place on an AMap map and returns it to the calling screen. Once the map
 * is ready it gets a single high-accuracy fix, centres on it and reverse-geocodes it into an
 * address. Tapping the map reverse-geocodes the tapped point instead. Tapping the address text
 * searches for points of interest within 1000 m and offers them in a dialog. Every one of these
 * paths ends in addMyMarker, which stores address, adCode, latitude and longitude in the fields
 * and redraws a single marker. Leaving by either the toolbar back or the back key returns those
 * fields with result code 1005.
 */
package com.dalnoren.daling.activity.publish;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.adapter.publish.NearbyAddressListAdapter;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.OptionOfToolBar;

import java.util.ArrayList;

public class ChooseLocationActivity extends BaseToolBarActivity implements LocationSource, AMapLocationListener, AMap.OnMapClickListener, PoiSearch.OnPoiSearchListener {
    private MapView mapView;
    private AMap aMap;
    TextView mTxtLocation;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * These four fields hold the last chosen place as strings and stay empty until a geocode or
     * POI pick succeeds. Back returns them as they are, so a caller can receive empty strings.
     */
    String address = "";
    String lat = "";
    String lng = "";
    String cityCode = "";
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
    }

    @Override
    public void toolbarOption(OptionOfToolBar option) {
        option.title = getResources().getString(R.string.skill_publish_location);
        super.toolbarOption(option);
    }

    private void initView(Bundle savedInstanceState) {
        // The toolbar back button returns the same extras and result code as onKeyDown, so the two
        // blocks must change together.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                Intent intent = new Intent();
                intent.putExtra("address", address);
                intent.putExtra("citycode", cityCode);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                setResult(1005, intent);
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.map_choose_location);
        mTxtLocation = (TextView) findViewById(R.id.tv_choose_location_location);
        // The AMap MapView must receive the activity's lifecycle calls; this one is forwarded
        // here, and the others in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.pic_location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        // Enabling the location layer makes the map call activate, which starts the one-shot fix.
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        aMap.setOnMapClickListener(this);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

        mTxtLocation.setVisibility(View.VISIBLE);
        mTxtLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addMyMarker sets lat and lng together, so both are empty only when no place has
                // been chosen yet. Otherwise they hold numbers that getNearbyAddressList can
                // parse.
                if (TextUtils.isEmpty(lng) && TextUtils.isEmpty(lat)) {
                    Global.showToast("定位失败", ChooseLocationActivity.this);
                    return;
                }
                getNearbyAddressList();
            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only a fix with error code 0 moves the camera and triggers a geocode; any other code is
        // only logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 16));
                geocode(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A client is made only when none exists; deactivate sets the field back to null, so the
        // next activate starts a fresh client.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //只定位一次
            mLocationOption.setOnceLocation(true);
            // 允许模拟位置
            mLocationOption.setMockEnable(true);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            // 开始定位
            mLocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing mListener makes any later onLocationChanged call do nothing.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Each tap starts its own reverse geocode. The place of the last reply to arrive replaces
        // the earlier one.
        geocode(latLng);
    }

    // 地址逆解析
    private void geocode(LatLng latLng) {
        // A new GeocodeSearch is created for each call, and its listener captures latLng so the
        // marker goes at the point that was searched.
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
                // Only result code 1000 with an address is taken; a failed search keeps the place
                // chosen before. The result's adCode is what gets stored and returned as "citycode".
                if (code != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) return;
                addMyMarker(regeocodeResult.getRegeocodeAddress().getFormatAddress(), regeocodeResult.getRegeocodeAddress().getAdCode(), latLng);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Looks for an address within a 100 m radius of the point, using AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    private void addMyMarker(String address, String citycode, LatLng latLng) {
        // Clearing the map removes the previous marker, so only the latest choice is marked.
        aMap.clear();
        Log.e("latLng", address + "--" + latLng.latitude + "--" + latLng.longitude);
        mTxtLocation.setText(address);

        cityCode = citycode;
        this.address = address;
        // Coordinates are kept as decimal strings; getNearbyAddressList turns them back into
        // doubles with Double.parseDouble.
        lat = latLng.latitude + "";
        lng = latLng.longitude + "";


        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(address);
        markerOptions.position(latLng);
        ArrayList<BitmapDescriptor> giflist = new ArrayList<>();
        BitmapDescriptor giff = BitmapDescriptorFactory.fromResource(R.mipmap.pic_location_marker);
        giflist.add(giff);
        // A list with one bitmap is passed as the marker's icons, with a refresh period of 10.
        markerOptions.icons(giflist).period(10);
        aMap.addMarker(markerOptions);
    }

    public void getNearbyAddressList() {
        // Empty keyword and city with a fixed set of type codes joined by "|", so results depend
        // only on category and the area set below. At most 30 results are asked for.
        query = new PoiSearch.Query("", "050000|060000|070000|080000|090000|100000|110000|120000|130000|150000|160000|170000|180000|190000|200000", "");
        query.setPageSize(30);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);//设置数据返回的监听器
        LatLonPoint lltlng = new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lng));
        // 设置搜索区域为以lltlng点为圆心，其周围1000米范围
        poiSearch.setBound(new PoiSearch.SearchBound(lltlng, 1000, true));
        poiSearch.searchPOIAsyn();//开始搜索
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        if (code == AMapException.CODE_AMAP_SUCCESS && poiResult != null) {
            if (poiResult == null || poiResult.getQuery() == null)
                return;// 返回0或空
            // query is replaced on every new search, so a reply to an older search fails this
            // check and is dropped.
            if (poiResult.getQuery().equals(query)) {// 是否是同一条
                this.poiResult = poiResult;
                poiItems = this.poiResult.getPois();// 取得poiitem数据
                nearbyAddressListDialog(poiItems);
            }
        }
    }

    private PoiResult poiResult; // poi返回的结果
    private ArrayList<PoiItem> poiItems;// poi数据


    /**
     * A plain ListView in an AlertDialog lists the results. A tap closes the dialog and sends that
     * item's title, adCode and point to addMyMarker.
     */
    public void nearbyAddressListDialog(final ArrayList<PoiItem> poiItems) {
        ListView listView = new ListView(this);
        NearbyAddressListAdapter adapter = new NearbyAddressListAdapter(this);
        adapter.setList(poiItems);
        listView.setAdapter(adapter);

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("请选择地址");
        dialog.setView(listView);
        final AlertDialog dlg = dialog.create();
        dlg.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dlg.dismiss();
                final double latitude = poiItems.get(position).getLatLonPoint().getLatitude();
                double longitude = poiItems.get(position).getLatLonPoint().getLongitude();
                Log.e("经纬度", latitude + "*****" + longitude);
                addMyMarker(poiItems.get(position).getTitle(), poiItems.get(position).getAdCode(), new LatLng(latitude, longitude));
            }
        });
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the stored place with result code 1005 and finishes. Any other key goes to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("address", address);
            intent.putExtra("citycode", cityCode);
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            setResult(1005, intent);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_location;
    }
}
