/*
 * Shows skills near the user both as a list in a sliding panel and as clustered markers on an AMap
 * map. A location fix sets the centre (mCurrLat, mCurrLng), moves the camera there and loads page
 * 1 through getSkillList. The list's load-more requests the following pages. Each non-empty page
 * goes to the adapter and then to onMapDataLoaded, which builds the cluster overlay once and
 * afterwards adds only rows whose id it does not hold yet. When the camera settles more than 2000
 * m from the centre, the data is reloaded around the new position. The map view's lifecycle calls
 * are forwarded from the matching activity callbacks.
 */
package com.dalnoren.daling.activity.findskill;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.adapter.findskill.FindSkillAdapter;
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
import com.dalnoren.daling.view.OptionOfToolBar;
import com.dalnoren.daling.view.findskill.PoiLayout;
import com.dalnoren.daling.view.findskill.PoiRecyclerView;
import com.dalnoren.daling.view.findskill.PoiTextView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the panel's change listener so the bottom text bar appears only in the panel's expanded
 * state.
 */
public class NearbyServiceActivity extends BaseToolBarActivity implements View.OnClickListener, PoiLayout.OnChangeListener {

    private PoiRecyclerView mRecyclerView;
    private FindSkillAdapter mAdapter;
    private PoiTextView mTxtBottom;
    private PoiLayout mPoiLayout;
    private TextureMapView mMapView;
    private AMap mMap;

    /**
     * Page to request next. Load-more raises it before the request, and getSkillList lowers it
     * again when a page comes back empty or fails.
     */
    private int mCurrPage = 1;
    /**
     * Centre used for requests, camera moves and distances. It stays 0 until the first location
     * fix, and getMovedDistance moves it after camera changes at zoom 6 or more.
     */
    private double mCurrLat = 0;
    private double mCurrLng = 0;
    /**
     * Rows of the most recent non-empty page. onMapDataLoaded reads them on its worker thread.
     */
    private ArrayList<Map<String, Object>> mSkillList;
    /**
     * Null until the first non-empty page arrives; from then on, later pages only add items to it.
     */
    private ClusterOverlay mClusterOverlay;
    /**
     * Replaced by 100 dp in pixels when the overlay is built.
     */
    private int clusterRadius = 1;
    private int mDistance = 30000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nearby_service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first because the location callback uses mMap, which is only set there.
        initView(savedInstanceState);
        startLocation();
    }

    private void initView(Bundle savedInstanceState) {
        mPoiLayout = (PoiLayout) findViewById(R.id.poilayout_nearby_service);
        mRecyclerView = (PoiRecyclerView) findViewById(R.id.recyclerview_nearby_service);
        mTxtBottom = (PoiTextView) findViewById(R.id.tv_nearby_service);

        mAdapter = new FindSkillAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Only load-more is active, so onRefresh is never used, and a reload happens only through
        // getSkillList(true).
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page goes up before the request, so a page that comes back empty or fails
                // must roll it back, which getSkillList does.
                mCurrPage++;
                getSkillList(false);
            }
        });

        mPoiLayout.setOnChangeListener(this);

        mTxtBottom.setOnTikListener(new PoiTextView.OnTikListener() {
            @Override
            public void onTik(View v) {
                mPoiLayout.toggle(1);
            }
        });

        mMapView = (TextureMapView) findViewById(R.id.mapview_nearby_service);
        // The map view needs the saved state before getMap is called. The later lifecycle
        // callbacks forward to it in the same way.
        mMapView.onCreate(savedInstanceState);
        if (mMap == null) mMap = mMapView.getMap();
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        // Tapping the my-location button calls activate, which starts a new fix. The listener
        // passed in is not kept, so the fix only recentres the camera and reloads the data.
        mMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                startLocation();
            }

            @Override
            public void deactivate() {

            }
        });
    }

    @Override
    public void toolbarOption(OptionOfToolBar optionOfToolBar) {
        optionOfToolBar.title = getResources().getString(R.string.nearby_service);
        super.toolbarOption(optionOfToolBar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }


    @Override
    public void onChange(int status) {
        // The bottom text shows only for status 2 and is hidden in every other state.
        mTxtBottom.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScroll(float percent) {
        // The bar appears only when the scroll fraction is exactly 1. Any partial value hides it.
        mTxtBottom.setVisibility(percent == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Each call creates its own LocationUtil. The fix is copied into both Global and this
     * activity's centre, and the camera zooms to level 13 over 1000 ms before the reload.
     */
    public void startLocation() {
        new LocationUtil(this).initLocationAndStart(true, 1000, false,
                null)
                .setAMapLocationChanged(new LocationUtil.AMapLocationChanged() {
                    @Override
                    public void aMapLocation(AMapLocation amapLocation) {
                        // A null result leaves the centre, the camera and the list unchanged.
                        if (amapLocation != null) {
                            Global.mCurrLat = mCurrLat = amapLocation.getLatitude();
                            Global.mCurrLng = mCurrLng = amapLocation.getLongitude();
                            Log.e("定位结果", " lat:" + mCurrLat + "  lng;" + mCurrLng + "  城市：" + amapLocation.getCity());
                            mMap.animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(new LatLng(mCurrLat, mCurrLng), 13), 1000, null);
                            // Passing true reloads from the first page, replacing the rows
                            // already shown.
                            getSkillList(true);
                        }
                    }
                });
    }

    /**
     * Sends lat, lng and page as strings. A non-empty page updates both the list and the map, and
     * every outcome ends the load-more footer.
     */
    public void getSkillList(boolean isLocationChanged) {
        HashMap<String, String> map = new HashMap<>();
        map.put("lat", mCurrLat + "");
        map.put("lng", mCurrLng + "");
        // A reload for a new centre starts again at the first page. A page rolled back below 1
        // by an empty or failed first request is clamped here, for example 1 to 0 and back to 1.
        if (isLocationChanged) mCurrPage = 1;
        if (mCurrPage < 1) mCurrPage = 1;
        map.put("page", mCurrPage + "");
        MyBasePresenter.getInstance(this)
                .progressShow(false, getResources().getString(R.string.loading))
                .addRequestParams(map)
                .getSkillList(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean data) {
                        // The response is cast to a list of maps. Later code reads lat, lng, id,
                        // title and avatar from each map as strings.
                        mSkillList = (ArrayList<Map<String, Object>>) data.response;
                        if (mSkillList != null && mSkillList.size() > 0) {
                            if (isLocationChanged) {
                                mAdapter.clearList();
                            }
                            // Appends when rows are already shown. After a reload has cleared the
                            // adapter, this falls to setList if getList then reports no rows.
                            if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                                mAdapter.addList(mSkillList);
                            } else {
                                mAdapter.setList(mSkillList);
                            }
                            // Called after mSkillList has been set, since the worker thread reads
                            // that field.
                            onMapDataLoaded();
                            mRecyclerView.loadMoreComplete();
                        } else {
                            // Undoes the increment from onLoadMore (or a reload's page 1), so the
                            // same page is requested again on the next load-more.
                            mCurrPage--;
                            mRecyclerView.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onFailure(BaseDataBean data) {
                        // Example: load-more raises the page from 2 to 3, the request fails, and
                        // the page returns to 2. The next load-more asks for page 3 again.
                        mCurrPage--;
                        mRecyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onError(String msg) {
                        mCurrPage--;
                        mRecyclerView.loadMoreComplete();
                    }
                });
    }

    /**
     * Runs on a new thread for each loaded page. The first call builds the overlay from the
     * current page; later calls add only rows whose id is not in the overlay yet.
     */
    public void onMapDataLoaded() {
        new Thread(){
            @Override
            public void run() {
                if (mClusterOverlay == null) {
                    List<ClusterItem> items = new ArrayList<>();
                    for (int i = 0; i < mSkillList.size(); i++) {
                        String sLat = (String) mSkillList.get(i).get("lat");
                        String sLng = (String) mSkillList.get(i).get("lng");
                        // Each row's lat and lng must be numeric strings, because parseDouble
                        // throws on null or malformed text.
                        double lat = Double.parseDouble(sLat);
                        double lng = Double.parseDouble(sLng);
                        LatLng latLng = new LatLng(lat, lng);
                        RegionItem regionItem = new RegionItem(latLng, mSkillList.get(i).get
                                ("title") + "", mSkillList.get(i));
                        items.add(regionItem);
                    }
                    // The cluster radius is 100 dp converted to pixels for this screen.
                    clusterRadius = Global.dipTopx(NearbyServiceActivity.this, 100);
                    mClusterOverlay = new ClusterOverlay(mMap, items, clusterRadius,
                            NearbyServiceActivity.this, 1);
                    mClusterOverlay.setOnClusterClickListener(new ClusterClickListener() {
                        @Override
                        public void onClick(Marker marker, List<ClusterItem> clusterItems) {
                            // Fits the camera to the bounds of every item in the tapped cluster,
                            // with no padding.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (ClusterItem clusterItem : clusterItems) {
                                builder.include(clusterItem.getPosition());
                            }
                            LatLngBounds latLngBounds = builder.build();
                            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
                        }
                    });
                    mClusterOverlay.setOnCameraChangeFinishedListener(new ClusterOverlay
                            .OnCameraChangeFinishedListener() {
                        @Override
                        public void cameraChangeFinished(CameraPosition cameraPosition) {
                            // Stored before getMovedDistance runs, because that method uses the
                            // zoom level to decide whether to move the centre.
                            currZoomLevel = mMap.getCameraPosition().zoom;
                            float movedDistance = getMovedDistance(cameraPosition);
                            // Example: a 1500 m pan does nothing, while a 2500 m pan reloads page
                            // 1 around the new centre, provided the zoom was 6 or more when the
                            // centre was updated.
                            if (movedDistance > 2000) {
                                // The visible distance is only logged here.
                                float visibleDistance = getVisibleDistance();
                                int visible = (int) visibleDistance;
                                Log.e("缩放级别和可见距离", "地图缩放级别  " + mMap.getCameraPosition().zoom + "    " +
                                        "可见范围距离 " + visible);
                                // Below zoom 12, MapZoom shows a toast and, one second later,
                                // animates to zoom 5 at the current centre.
                                if (currZoomLevel < 12) {
                                    MapZoom();
                                }
                                // Passing true requests the first page and makes a non-empty
                                // response clear the list before filling it. An empty or failed
                                // response leaves the old rows shown.
                                getSkillList(true);
                            }
                        }

                    });
                    mClusterOverlay.setOnaddOneMarkListener(new ClusterOverlay.OnaddOneMarkListener() {
                        @Override
                        public void addOneMarkerToMap(final Marker marker, Cluster cluster) {
                            // The avatar is set on the UI thread using the first item of the
                            // marker's cluster.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cluster thisCluster = (Cluster) marker.getObject();
                                    List<ClusterItem> items = thisCluster.getClusterItems();
                                    Map<String, Object> map = items.get(0).getInfoMap();
                                    MyMarkerView myMarkerView = new MyMarkerView(NearbyServiceActivity.this, 0);
                                    myMarkerView.setAvatar((String) map.get("avatar"), marker);
                                }
                            });
                        }
                    });
                } else {
                    // Rows are deduplicated by id. For example, reloading page 1 after a pan can
                    // return rows that are already clustered; those are skipped.
                    for (int i = 0; i < mSkillList.size(); i++) {
                        String sLat = (String) mSkillList.get(i).get("lat");
                        String sLng = (String) mSkillList.get(i).get("lng");
                        double lat = Double.parseDouble(sLat);
                        double lng = Double.parseDouble(sLng);
                        String id = (String) mSkillList.get(i).get("id");
                        boolean addedMarker = checkoutIsAddedMarker(id);
                        if (!addedMarker) {
                            LatLng latLng = new LatLng(lat, lng);
                            RegionItem regionItem = new RegionItem(latLng, mSkillList.get(i).get
                                    ("title") + "", mSkillList.get(i));
                            mClusterOverlay.addClusterItem(regionItem);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Set when a camera change finishes and read by getMovedDistance.
     */
    private float currZoomLevel;

    /**
     * AMapUtils returns the straight-line distance in metres. Below zoom 6 the centre is kept, so
     * the next request still uses the old position.
     */
    public float getMovedDistance(CameraPosition cameraPosition) {//计算地图中心相对当前经纬度移动的距离，缩放级别不小于6时更新当前经纬度
        double lat = cameraPosition.target.latitude;
        double lng = cameraPosition.target.longitude;
        LatLng latLng = new LatLng(lat, lng);
        LatLng centreLatLng = new LatLng(mCurrLat, mCurrLng);
        float distance = AMapUtils.calculateLineDistance(latLng, centreLatLng);
        Log.e("位置改变", distance + "  变化前经纬度：" + mCurrLat + "--" + mCurrLng + "     变化后：" +
                lat + "--" + lng);
        if (currZoomLevel >= 6) {
            mCurrLat = lat;
            mCurrLng = lng;
        }
        return distance;
    }

    /**
     * Returns the distance from the visible region's southwest corner to the stored centre, not to
     * the screen centre.
     */
    public float getVisibleDistance() {
        LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng southwest = latLngBounds.southwest;
        LatLng latLng = new LatLng(southwest.latitude, southwest.longitude);
        LatLng centreLatLng = new LatLng(mCurrLat, mCurrLng);
        float distance = AMapUtils.calculateLineDistance(latLng, centreLatLng);
        Log.e("屏幕之间的范围距离：", distance + "$$$$");
        return distance;
    }


    /**
     * The timer has a 1000 ms delay and a 1000 ms period, but it cancels itself on its first run,
     * so the camera moves exactly once.
     */
    public void MapZoom() {
        Global.showToast("请放大查看", this);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // The timer runs on its own thread; the camera is moved on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMap.animateCamera(CameraUpdateFactory
                                .newLatLngZoom(new LatLng(mCurrLat, mCurrLng), 5), 1000, null);
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Scans the overlay's item list linearly, comparing ids with TextUtils.equals, so a null id
     * matches another null id. Each loaded page therefore costs rows × items comparisons.
     */
    public boolean checkoutIsAddedMarker(String id) {
        List<ClusterItem> items = mClusterOverlay.mClusterItems;

        for (int i = 0; i < items.size(); i++) {
            String itemId = (String) items.get(i).getInfoMap().get("id");
            if (TextUtils.equals(itemId, id)) {
                return true;
            }

        }
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The map view is paused together with the activity and resumed in onResume.
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is destroyed with the activity, so no map calls may follow this.
        mMapView.onDestroy();
    }

}
