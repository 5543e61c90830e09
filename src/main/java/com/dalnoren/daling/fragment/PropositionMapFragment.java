/*
 * Shows items fetched from the server as clustered markers on an AMap map around the user's
 * position, filtered by category tabs. onCreateView builds the views and the map, then starts
 * location. A location fix stores the coordinates in fields and in Global, moves the camera and
 * requests the list. Each response goes to onMapDataLoaded: the first builds the cluster overlay,
 * and later ones add only items whose id is not yet shown. When the camera stops, the city label
 * is refreshed by reverse geocoding, and a move of over 2000 m recomputes the radius and fetches
 * again. mCurrLat/mCurrLng, mDistance and mCurrTabCategoryId are the shared query state.
 */
package com.dalnoren.daling.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.androidkun.xtablayout.XTabLayout;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.SearchActivity;
import com.dalnoren.daling.activity.findskill.CitiesChooseActivity;
import com.dalnoren.daling.cluster.Cluster;
import com.dalnoren.daling.cluster.ClusterClickListener;
import com.dalnoren.daling.cluster.ClusterItem;
import com.dalnoren.daling.cluster.ClusterOverlay;
import com.dalnoren.daling.cluster.RegionItem;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.LocationUtil;
import com.dalnoren.daling.view.MyMarkerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must be an AppCompatActivity, because onClick and onMapDataLoaded cast the context to
 * Activity and AppCompatActivity. The city picker is started from that activity, so its result
 * goes to the activity and not to this fragment.
 */
public class PropositionMapFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity in onCreateView. Every request, geocode search and UI-thread post goes
     * through it, so nothing here may run before onCreateView.
     */
    private Context mContext;
    private View mView;

    private ImageView mImageChangList;
    private TextView mTxtSearch;
    private TextView mTxtLocationCity;
    private XTabLayout mTablayout;

    private TextureMapView mMapView;
    private AMap aMap;
    private GeocodeSearch geocodeSearch;//地理坐标转成地址

    private ClusterOverlay mClusterOverlay;
    /**
     * Replaced by 100 dp in pixels when the overlay is first built.
     */
    private int clusterRadius = 1;
    /**
     * Written at each camera stop before getMovedDistance runs, because that method reads it to
     * decide whether to adopt the new centre.
     */
    private float currZoomLevel; //当前缩放级别
    /**
     * Centre of each list query. A location fix sets it, and so does every camera stop at zoom 6
     * or more. MapZoom returns the camera here.
     */
    private double mCurrLat;
    private double mCurrLng;
    /**
     * Query radius in metres. It starts at 30000 and is only ever set to 30000 or to a visible
     * distance of at least 30000, so it never falls below 30000.
     */
    private int mDistance  = 30000;

    private String mCurrCity = "";
    private String mCurrCityCode = "";
    /**
     * "0" means all categories, and then no type parameter is sent.
     */
    private String mCurrTabCategoryId = "0"; //tab分类ID

    private OnChangeNomalListener onChangeNomalListener; //切换列表监听


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated without a parent, so the layout params on the layout root are not applied.
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_proposition_map, null);

        // Views come first because initMap's geocode listener writes to mTxtLocationCity. The map
        // is created before startLocation because the location callback uses aMap.
        initView();
        initMap(savedInstanceState);
        startLocation();

        return mView;
    }

    private void initView() {
        mImageChangList = (ImageView) mView.findViewById(R.id.image_prosition_map_frag_change);
        mTxtSearch = (TextView) mView.findViewById(R.id.tv_proposition_map_frag_search);
        mTxtLocationCity = (TextView) mView.findViewById(R.id.tv_proposition_map_frag_location);
        mTablayout = (XTabLayout) mView.findViewById(R.id.tablayout_proposition_map_frag);
        //初始化TabLayout
        initTabs();

        // The listeners, including the tab listener below, are attached after initTabs, so adding
        // the initial tabs does not trigger a fetch.
        mImageChangList.setOnClickListener(this);
        mTxtLocationCity.setOnClickListener(this);
        mTxtSearch.setOnClickListener(this);

        // tablayout选中监听
        mTablayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // The tab text is matched back to a category id by title, and the first match
                // wins. The leading tab, or any text with no match, ends up as "0".
                String tag = tab.getText().toString();
                String cateid = "";
                for(int i=0; i<Global.mPropositionCategoryList.size();i++){
                    if(TextUtils.equals(tag,Global.mPropositionCategoryList.get(i).get("title"))){
                        cateid = Global.mPropositionCategoryList.get(i).get("id");
                        break;
                    }
                }
                if(TextUtils.isEmpty(cateid)){
                    cateid = "0";
                }
                // Selecting the category already shown leaves the markers alone.
                if(TextUtils.equals(cateid,mCurrTabCategoryId)){
                    return;
                }

                mCurrTabCategoryId = cateid;
                // Both the map markers and the overlay's item list are cleared, so
                // checkoutIsAddedMarker does not treat the old category's items as shown. The
                // overlay itself is kept, so the next load takes the add branch, where
                // isTabChanged fits the camera to the new points.
                aMap.clear();
                if (mClusterOverlay != null) {
                    mClusterOverlay.mClusterItems.clear();
                }
                getPropositionList(true);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });
    }

    /**
     * 初始化地图
     */
    private void initMap(Bundle savedInstanceState) {
        mMapView = (TextureMapView) mView.findViewById(R.id.mapview_proposition_map);
        // Forwards the saved state to the map view before getMap is called on it.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        //设置显示定位按钮 并且可以点击
        MyLocationStyle locationStyle = new MyLocationStyle();

        // Shows the own-position marker and turns on the map's location layer.
        locationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(locationStyle);
        aMap.setMyLocationEnabled(true);

        // Leaves only pan and zoom gestures plus the location button.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        //连续定位
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                startLocation();
            }

            @Override
            public void deactivate() {}
        });
        //地理坐标和地址转换
        geocodeSearch = new GeocodeSearch(mContext);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                // 经纬度转地址
                if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                    // The label changes only on success. Otherwise it keeps its previous text.
                    String city = regeocodeResult.getRegeocodeAddress().getCity();
                    // When the city name ends with the R.string.city resource, the last character
                    // is dropped before display.
                    if (city.endsWith(mContext.getResources().getString(R.string.city))) {
                        mTxtLocationCity.setText(city.substring(0, city.length() - 1));
                    } else {
                        mTxtLocationCity.setText(city);
                    }
                }
            }
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
                // 地址转经纬度
                if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                    List<GeocodeAddress> address = geocodeResult.getGeocodeAddressList();
                    // Only the first match is used. The camera moves there at zoom 13, the radius
                    // resets to 30000 and the list is fetched with the current mCurrLat/mCurrLng.
                    // Once the overlay exists, the camera-stop listener updates that centre and
                    // fetches again if the move exceeded 2000 m.
                    if (address != null && address.size() >= 1){
                        double lat = address.get(0).getLatLonPoint().getLatitude();
                        double lng = address.get(0).getLatLonPoint().getLongitude();
                        Log.e("地理编码", "正： lat: " + lat + "  lng: " + lng);
                        //跳转
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 13), 1000, null);
                        mDistance = 30000;
                        getPropositionList(false);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_proposition_map_frag_search: { //搜索
                Intent intent = new Intent(mContext, SearchActivity.class);
                // Passes 1 under skillOrPropositionType to the search screen.
                intent.putExtra("skillOrPropositionType",1);
                mContext.startActivity(intent);
                break;
            }
            case R.id.tv_proposition_map_frag_location: { // 切换城市
                Intent  intent = new Intent(mContext, CitiesChooseActivity.class);
                ((AppCompatActivity)mContext).startActivityForResult(intent,1003);
                break;
            }
            case R.id.image_prosition_map_frag_change: //切换list
                // If no listener is set, the tap does nothing.
                if(onChangeNomalListener != null){
                    onChangeNomalListener.changNomal();
                }
                break;
        }
    }

    //选择城市后设置当前城市
    public void setCurrCity(String cityName,String adCode,boolean isChooseCity){
        // Must run after onCreateView, since it reads mContext and writes to mTxtLocationCity. The
        // label gets the same suffix trimming as the reverse-geocode result.
        mCurrCity = cityName;
        mCurrCityCode = adCode;

        if (mCurrCity.endsWith(mContext.getResources().getString(R.string.city))) {
            mTxtLocationCity.setText(mCurrCity.substring(0, mCurrCity.length() - 1));
        } else {
            mTxtLocationCity.setText(mCurrCity);
        }
        // With false, only the label changes. With true, the name is forward-geocoded, and the
        // onGeocodeSearched callback moves the map and refetches.
        if(isChooseCity == false){
            return;
        }
        //跳转到新城市
        getLatlngByCityName(cityName);
    }

    /**
     * Each call creates a new LocationUtil. It runs from onCreateView and from
     * LocationSource.activate, so one startup may start location twice.
     */
    public void startLocation(){
        //实例化 定位类
        new LocationUtil(mContext).initLocationAndStart(true, 1000, false, null)
                .setAMapLocationChanged(new LocationUtil.AMapLocationChanged() {
                    @Override
                    public void aMapLocation(AMapLocation aMapLocation) {
                        // A null fix is ignored, so the camera and the query centre stay where
                        // they were.
                        if (aMapLocation != null) {
                            //保存定位到的经纬度
                            mCurrLat = Global.mCurrLat = aMapLocation.getLatitude();
                            mCurrLng = Global.mCurrLng = aMapLocation.getLongitude();
                            Global.locationCity = aMapLocation.getCity();
                            Global.locationCityAdcode = aMapLocation.getAdCode();
                            Log.e("定位结果"," lat:"+Global.mCurrLat+"  lng;"+Global.mCurrLng+"  城市："+aMapLocation.getCity());
                            //跳转
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Global.mCurrLat,Global.mCurrLng), 15), 1000, null);
                            // Each fix moves the camera to zoom 15 and refetches without fitting
                            // bounds.
                            getPropositionList(false);
                        }
                    }
                });
    }

    //获取需求
    private void getPropositionList(final boolean isTabChanged){
        HashMap<String, String> map = new HashMap<>();
        // Numbers become strings by concatenation, for example 30000 becomes "30000".
        map.put("destance",""+mDistance);
        map.put("lat",""+mCurrLat);
        map.put("lng",""+mCurrLng);
        // Category filtering is sent only for a real category.
        if(!TextUtils.equals("0",mCurrTabCategoryId)){
            map.put("type",mCurrTabCategoryId);
        }
        // Failures and errors are ignored, so the map keeps whatever it already showed.
        MyBasePresenter.getInstance(mContext).progressShow(false,"").addRequestParams(map).getPropositionMapList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean result) {
                // Unchecked cast of the response. A null list ends here without touching the map.
                ArrayList<Map<String,Object>> listData = (ArrayList<Map<String,Object>>)result.response;
                if(listData == null){
                    return;
                }
                Log.e("数量",""+listData.size());
                onMapDataLoaded(listData,isTabChanged);
            }

            @Override
            public void onFailure(BaseDataBean result) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 地图数据加载完毕
     *
     *  isTabChanged :tab切换时改变地图的视野
     */
    public void onMapDataLoaded(final ArrayList<Map<String,Object>> mList,final boolean isTabChanged) {
        ((Activity)mContext).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // The first loaded list builds the overlay and its listeners. Later lists only add
                // items to it. Run on the main thread, one list at a time, so two lists arriving
                // together build one overlay and add each item once.
                if (mClusterOverlay == null) {
                    // Each entry needs parseable "lat" and "lng" values. Both a Number and a
                    // String work after concatenation, but a missing key gives "null" and
                    // Double.parseDouble throws.
                    List<ClusterItem> items = new ArrayList<>();
                    for(int i=0;i<mList.size();i++){
                        double lat = Double.parseDouble(mList.get(i).get("lat")+"");
                        double lng = Double.parseDouble(mList.get(i).get("lng")+"");
                        LatLng latLng = new LatLng(lat,lng);
                        items.add(new RegionItem(latLng,(String)mList.get(i).get("title"),mList.get(i)));
                    }

                    // Converted with Global.dipTopx, so the cluster radius scales with screen
                    // density.
                    clusterRadius = Global.dipTopx(mContext,100);
                    mClusterOverlay = new ClusterOverlay(aMap, items,clusterRadius,mContext,2);

                    mClusterOverlay.setOnClusterClickListener(new ClusterClickListener() {
                        @Override
                        public void onClick(Marker marker, List<ClusterItem> clusterItems) {
                            // Tapping a cluster zooms to the smallest bounds holding all its
                            // items, with no padding.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (ClusterItem clusterItem : clusterItems) {
                                builder.include(clusterItem.getPosition());
                            }
                            LatLngBounds latLngBounds = builder.build();
                            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
                        }
                    });

                    //地图视角改变
                    mClusterOverlay.setOnCameraChangeFinishedListener(new ClusterOverlay.OnCameraChangeFinishedListener() {
                        @Override
                        public void cameraChangeFinished(CameraPosition position) {
                            // 地图点击放大后，地图视图改变刷新
                            currZoomLevel = aMap.getCameraPosition().zoom;
                            //反向地理编码
                            getCityNameByLatlng(position);
                            //移动距离
                            float movedDistance = getMovedDistance(position);
                            // Moves of 2000 m or less from the stored centre neither fetch nor
                            // change the radius.
                            if(movedDistance > 2000){
                                //可见范围距离
                                int visibleDist = (int)getVisibleDistance();
                                Log.e("缩放级别和可见距离","地图缩放级别  "+aMap.getCameraPosition().zoom+"    可见范围距离 "+visibleDist);
                                // Below zoom 5 nothing is fetched, and MapZoom pulls the view back
                                // in. Otherwise, for example, a visible distance of 12000 m gives
                                // mDistance 30000, and 85000 m gives 85000.
                                if(currZoomLevel < 5){
                                    MapZoom();
                                }else{
                                    if(visibleDist < 30000){
                                        mDistance = 30000;
                                    }else{
                                        mDistance = visibleDist;
                                    }
                                    getPropositionList(false);
                                }
                            }
                        }
                    });

                    // 添加单个marker时加载头像，需要activity上下文
                    mClusterOverlay.setOnaddOneMarkListener(new ClusterOverlay.OnaddOneMarkListener() {
                        @Override
                        public void addOneMarkerToMap(final Marker marker,final Cluster cluster) {
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyMarkerView myMarkerView = new MyMarkerView(mContext,0);
                                    // The avatar comes from the first item of the cluster the
                                    // marker stands for.
                                    myMarkerView.setAvatar((String)cluster.getClusterItems().get(0).getInfoMap().get("avatar"),marker);
                                }
                            });
                        }
                    });
                } else {
                    //存放所有点的经纬度
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    // Counts the new points, so bounds are built only when at least one was
                    // included.
                    int boundsCount = 0;
                    for(int i=0;i<mList.size();i++){
                        double lat = Double.parseDouble(mList.get(i).get("lat")+"");
                        double lng = Double.parseDouble(mList.get(i).get("lng")+"");
                        //判断是否被加载过
                        if(checkoutIsAddedMarker((String)mList.get(i).get("id")) == false){
                            LatLng latLng = new LatLng(lat,lng,false);
                            RegionItem item = new RegionItem(latLng,(String)mList.get(i).get("title"),mList.get(i));
                            mClusterOverlay.addClusterItem(item);

                            if(isTabChanged){//tab切换后需要移动视野
                                boundsBuilder.include(latLng);
                                boundsCount++;
                            }
                        }
                    }
                    // With no new point (an empty or already shown list) the camera stays.
                    if(isTabChanged && boundsCount > 0) {//需要改变视野时
                        LatLngBounds latLngBounds = boundsBuilder.build();
                        // Padding is a random integer from 100 to 129 pixels: Math.random()*30
                        // truncates to 0–29, then 100 is added.
                        int offset = (int) (Math.random() * 30) + 100;
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, offset));
                    }
                }
            }
        });
    }

    //当前地图缩放级别小于5级时触发自动放大
    public void MapZoom(){
        // Shows a toast, then zooms back to level 5 at the stored centre after 1000 ms. The timer
        // cancels itself on its first run, so this happens once.
        Global.showToast("请放大查看",getActivity());
        final Timer timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                //跳转
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrLat,mCurrLng), 5), 1000, null);
            }
        }, 1000, 1000);
    }
    //检查是否添加过
    public  boolean checkoutIsAddedMarker(String id){
        // A linear scan over the overlay's items, so it needs mClusterOverlay to exist. It is only
        // called once the overlay is built. An id of null matches any existing item whose id is
        // also null.
        List<ClusterItem> items = mClusterOverlay.mClusterItems;
        for(int i=0;i<items.size();i++){
            if(TextUtils.equals((String)items.get(i).getInfoMap().get("id"),id)){
                return true;
            }
        }
        return false;
    }
    //获取移动距离
    public float getMovedDistance(CameraPosition position){
        double lat = position.target.latitude;
        double lng = position.target.longitude;
        LatLng targetLatLng = new LatLng(lat,lng);
        LatLng centerLatLng = new LatLng(mCurrLat,mCurrLng);
        // Straight-line distance in metres between the new camera target and the stored centre.
        float distance = AMapUtils.calculateLineDistance(targetLatLng,centerLatLng);
        Log.e("位置改变",distance+"  变化前经纬度："+mCurrLat+"--"+mCurrLng+"     变化后："+lat+"--"+lng);
        // At zoom 6 or more the target becomes the new centre, so the next call measures from
        // here. Below 6 the centre stays put, which is the point MapZoom returns to.
        if(currZoomLevel >= 6){ //缩放级别小于6时 不记录当前经纬度
            mCurrLat = lat;
            mCurrLng = lng;
        }
        return  distance;
    }
    //获取可视范围的距离
    public float getVisibleDistance(){
        // Measures from the south-west corner of the visible region to the stored centre. After
        // getMovedDistance at zoom 6 or more, that centre is the camera target, so the result is
        // the centre-to-corner distance.
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        double lat = bounds.southwest.latitude; //左下方P0纬度
        double lng = bounds.southwest.longitude;//左下方P0经度
        LatLng southWestLatLng =new LatLng(lat,lng);
        LatLng centerLatLng = new LatLng(mCurrLat,mCurrLng);
        float visibleDistance = AMapUtils.calculateLineDistance(southWestLatLng,centerLatLng);
        Log.e("屏幕之间的范围距离：",visibleDistance+"$$$$");
        return visibleDistance;
    }
    //根据地名（市）名获得经纬度
    public void getLatlngByCityName(String city){
        // The same name is given as both the address and the city of the query. The result arrives
        // in onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(city,city);
        geocodeSearch.getFromLocationNameAsyn(query);
    }
    //根据经纬度获得地名
    public void getCityNameByLatlng(CameraPosition position){
        double lat = position.target.latitude;
        double lng = position.target.longitude;
        LatLonPoint lonPoint = new LatLonPoint(lat,lng);
        // Reverse geocode with a search radius of 10 in the AMAP coordinate system. The answer
        // arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(lonPoint, 10,GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 初始化TabLayout,参考需求类型
     */
    public void initTabs() {
        // 移除所有的老的tabs， 重新绘制
        if (mTablayout.getTabCount() > 0) {
            // Old tabs are dropped so repeated calls do not duplicate them. The leading
            // all-categories tab is always first, then the categories in Global list order.
            mTablayout.removeAllTabs();
        }
        mTablayout.addTab(mTablayout.newTab().setText("全部"));
        for(int i=0; i<Global.mPropositionCategoryList.size(); i++){
            mTablayout.addTab(mTablayout.newTab().setText(Global.mPropositionCategoryList.get(i).get("title")));
        }
    }

    @Override
    public void onResume() {
        // The map view is paused and resumed together with the fragment.
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceStat e时执行mMapView.onSaveInstanceState(outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The map view is released in onDestroy and not in onDestroyView.
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    /**
     *  定义接口切换到列表
     */
    public interface OnChangeNomalListener{
        /**
         * Called when the list-toggle image is tapped.
         */
        void changNomal();
    }
    public void setOnChangeNomalListener(OnChangeNomalListener onChangeNomalListener) {
        // Replaces any earlier listener. Passing null turns the toggle tap into a no-op.
        this.onChangeNomalListener = onChangeNomalListener;
    }
}
