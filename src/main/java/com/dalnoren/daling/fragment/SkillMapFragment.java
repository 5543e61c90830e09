/*
 * Shows nearby skills as clustered markers on an AMap map and refetches them as the user pans. A
 * location fix stores the current point in mCurrLat/mCurrLng and in Global, centers the camera,
 * and requests skills within mDistance meters of that point. Each response becomes RegionItem
 * entries: the first response builds a ClusterOverlay, and later responses only add items whose id
 * is new. When the camera settles more than 2000 meters from the stored center, the fragment
 * either zooms out to level 5 or refetches with a radius taken from the visible region. The map
 * view's lifecycle calls are forwarded from the fragment's own lifecycle methods.
 */
package com.dalnoren.daling.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.dalnoren.daling.R;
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
import com.dalnoren.daling.view.findskill.FilterFindPopupwindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host should call setOnChangeNomalListener before the list button can be tapped, because
 * onClick calls the listener with no null check.
 */
public class SkillMapFragment extends Fragment implements View.OnClickListener {


    private Context mContext;
    private View mView;

    private TextureMapView mMapView;
    private AMap aMap;
    private ImageView mImageChangList;


    private ImageView mImageFilter;
    /**
     * A new popup is created on every filter tap, and this field holds only the most recent one.
     */
    private FilterFindPopupwindow mPopupWindow;

    /**
     * Set by the host and called only from onClick when the list-mode image is tapped.
     */
    private OnChangeNomalListener onChangeNomalListener;//切换列表回调监听

    //当前经纬度
    private double mCurrLat;
    /**
     * Both coordinates start at 0.0 until the first fix. They are written by location fixes and by
     * getMovedDistance, and read by getSkillList, getVisibleDistance and MapZoom.
     */
    private double mCurrLng;
    // 地图聚合视图
    private ClusterOverlay mClusterOverlay;
    // 聚合半径
    private int clusterRadius = 1;
    // 当前地图缩放级别
    private float currZoomLevel;

    // 最近的技能距离
    private int mDistance = 30000;// 30千米


    /**
     * 设置改变为列表的接口回调
     */
    public void setOnChangeNomalListener(OnChangeNomalListener onChangeNomalListener) {
        this.onChangeNomalListener = onChangeNomalListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The hosting activity is kept as the context, because onMapDataLoaded later casts it to
        // Activity to post work to the main thread.
        mContext = getActivity();
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_skill_map, null);
        initView(savedInstanceState);
        return mView;
    }

    /**
     * 初始化布局
     *
     * @param savedInstanceState
     */
    private void initView(Bundle savedInstanceState) {
        mImageChangList = (ImageView) mView.findViewById(R.id.image_skill_map_frag_change_list);
        mImageFilter = (ImageView) mView.findViewById(R.id.image_skill_map_frag_filter);

        mImageChangList.setOnClickListener(this);
        mImageFilter.setOnClickListener(this);

        mMapView = (TextureMapView) mView.findViewById(R.id.mapview_skill_map);
        // The map view must get onCreate with the saved state before getMap is used; onResume,
        // onPause, onSaveInstanceState and onDestroy forward the rest of its lifecycle.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }


        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //显示定位蓝点
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位

        aMap.getUiSettings().setZoomControlsEnabled(false);// 隐藏缩放按钮
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止手势旋转
        aMap.getUiSettings().setTiltGesturesEnabled(false);//禁止手势倾斜
        aMap.getUiSettings().setMyLocationButtonEnabled(true);//显示默认的定位按钮

        // The listener handed to activate is never fed. Fixes reach the fragment only through
        // startLocation's callback, and each activation starts another LocationUtil.
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                startLocation();
            }


            @Override
            public void deactivate() {

            }
        });

        // Location is also started directly, so the first fix does not wait for the map to
        // activate the source.
        startLocation();// 开始定位

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.image_skill_map_frag_change_list://切换为列表模式
                onChangeNomalListener.changNomal();
                break;

            case R.id.image_skill_map_frag_filter://筛选
                mPopupWindow = new FilterFindPopupwindow(mContext);
                // Offsets are converted from dp, so the popup opens 70 dp left of and 10 dp above
                // the filter icon's lower-left corner, and setWindowAlpha is then called with
                // 0.6f.
                mPopupWindow.showAsDropDown(mImageFilter, -Global.dipTopx(mContext, 70), -Global.dipTopx(mContext, 10));
                mPopupWindow.setWindowAlpha(0.6f);
                break;
        }

    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // Each call builds a fresh LocationUtil, and only its change callback is used.
        new LocationUtil(mContext)
                .initLocationAndStart(true, 1000, false, null)
                .setAMapLocationChanged(new LocationUtil.AMapLocationChanged() {
                    @Override
                    public void aMapLocation(AMapLocation location) {
                        // Each non-null fix updates both the fragment's center and the Global
                        // copies, animates to zoom 15 over 1000 ms, and sends a new request.
                        // Repeated fixes therefore bring repeated responses, which onMapDataLoaded
                        // deduplicates by id.
                        if (null != location) {
                            mCurrLat = Global.mCurrLat = location.getLatitude();
                            mCurrLng = Global.mCurrLng = location.getLongitude();
                            Global.locationCity = location.getCity();
                            Global.locationCityAdcode = location.getAdCode();//adCode
                            Log.e("定位结果", " lat:" + Global.mCurrLat + "  lng;" + Global.mCurrLng + "  城市：" + location.getCity());
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(Global.mCurrLat, Global.mCurrLng), 15), 1000, null);

                            getSkillList();// 获取技能列表
                        }
                    }
                });
    }

    /**
     * 获取附近的技能列表
     */
    private void getSkillList() {
        // All values are sent as strings. The distance is in meters: 30000 by default, or the
        // visible distance after a large camera move.
        HashMap<String, String> map = new HashMap<>();
        map.put("destance", mDistance + "");
        map.put("lat", mCurrLat + "");
        map.put("lng", mCurrLng + "");
        MyBasePresenter.getInstance(mContext).progressShow(false, "")
                .addRequestParams(map).getSkillMapList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                // The response is cast to a list of maps without a check. A null list ends
                // quietly, and onError and onFailure do nothing, so the markers already shown stay
                // as they are.
                ArrayList<Map<String, Object>> mList = (ArrayList<Map<String, Object>>) baseDataBean.response;
                if (mList == null) {
                    return;
                }
                onMapDataLoaded(mList);// 地图数据加载
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFailure(BaseDataBean failureBean) {

            }
        });
    }



    /**
     * 地图数据加载
     */
    public void onMapDataLoaded(final ArrayList<Map<String, Object>> mList) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first response builds the overlay with every item and does no id check.
                // Later responses only append items whose id is not already present. Run on the
                // main thread, one response at a time, so two responses arriving together build
                // one overlay and add each item once.
                if (mClusterOverlay == null) {//创建ClusterOverlay

                    // Each RegionItem keeps the whole response map as its info map, which
                    // checkoutIsAddedMarker reads for "id" and the marker callback reads for
                    // "avatar".
                    List<ClusterItem> clusterItemList = new ArrayList<ClusterItem>();
                    for (int i = 0; i < mList.size(); i++) {
                        // A missing "lat" or "lng" becomes the string "null", which
                        // Double.parseDouble rejects. The exception is thrown on the main thread.
                        double lat = Double.parseDouble(mList.get(i).get("lat") + "");//  纬度
                        double lng = Double.parseDouble(mList.get(i).get("lng") + "");//  经度
                        LatLng latLng = new LatLng(lat, lng);
                        clusterItemList.add(new RegionItem(latLng, (String) mList.get(i).get("title"), mList.get(i)));
                    }

                    // The radius is 100 dp in pixels; for example, on a screen with density 3 it
                    // is 300 px.
                    clusterRadius = Global.dipTopx(mContext, 100);//100可调

                    mClusterOverlay = new ClusterOverlay(aMap, clusterItemList,
                            clusterRadius,
                            mContext, 1);
                    //设置点击集群效果
                    mClusterOverlay.setOnClusterClickListener(new ClusterClickListener() {
                        @Override
                        public void onClick(Marker marker, List<ClusterItem> clusterItems) {
                            // The camera fits the bounds of every item in the tapped cluster, and
                            // padding 0 puts the outermost items at the screen edge.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (ClusterItem clusterItem : clusterItems) {
                                builder.include(clusterItem.getPosition());
                            }
                            LatLngBounds latLngBounds = builder.build();
                            // 缩放到适当级别
                            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
                        }
                    });

                    // 设置屏幕改变时的监听回调
                    mClusterOverlay.setOnCameraChangeFinishedListener(new ClusterOverlay.OnCameraChangeFinishedListener() {
                        @Override
                        public void cameraChangeFinished(CameraPosition cameraPosition) {
                            // getMovedDistance runs first and may move the stored center to the
                            // camera target, so getVisibleDistance then measures from that new
                            // center. For example, a 2500 m move at zoom 4 calls MapZoom. At zoom
                            // 10, a visible distance of 12000 m sets mDistance to 30000, and 45000
                            // m sets it to 45000.
                            currZoomLevel = aMap.getCameraPosition().zoom;
                            float movedDistance = getMovedDistance(cameraPosition);
                            // Moves of 2000 m or less change nothing and send no request.
                            if (movedDistance > 2000) {

                                int visibleDistance = (int) getVisibleDistance();
                                Log.e("缩放级别和可见距离", "地图缩放级别  " + aMap.getCameraPosition().zoom + "    可见范围距离 " + visibleDistance);
                                if (currZoomLevel < 5) {//缩放级别至少5级
                                    MapZoom();//放大地图
                                } else {
                                    // 30000 m is the smallest search radius the fragment requests.
                                    if (visibleDistance < 30000) {//可见范围大小小于30km 则按照30km获取群组
                                        mDistance = 30000;
                                        getSkillList();
                                    } else {
                                        mDistance = visibleDistance;
                                        getSkillList();
                                    }
                                }
                            }

                        }
                    });

                    // The marker callback posts to the main thread, builds a MyMarkerView and
                    // gives it the avatar of the cluster's first item together with the marker.
                    mClusterOverlay.setOnaddOneMarkListener(new ClusterOverlay.OnaddOneMarkListener() {
                        @Override
                        public void addOneMarkerToMap(final Marker marker, final Cluster cluster) {
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyMarkerView markerView = new MyMarkerView(mContext, 0);
                                    // The lookup expects the cluster to hold at least one item,
                                    // and its "avatar" value to be a String or null.
                                    String avatar = (String) cluster.getClusterItems().get(0).getInfoMap().get("avatar");
                                    markerView.setAvatar(avatar, marker);
                                }
                            });

                        }
                    });


                } else {//向已经存在的集群加入覆盖物

                    // Coordinates are parsed before the duplicate check, so a malformed "lat" or
                    // "lng" throws even for an id that is already on the map.
                    for (int i = 0; i < mList.size(); i++) {
                        double lat = Double.parseDouble(mList.get(i).get("lat") + "");//  纬度
                        double lng = Double.parseDouble(mList.get(i).get("lng") + "");//  经度
                        // TextUtils.equals treats two null ids as equal, so once an item without
                        // an id exists, every later item without an id is skipped.
                        if (checkoutIsAddedMarker((String) mList.get(i).get("id"))) {
                            continue;
                        }
                        LatLng latLng = new LatLng(lat, lng, false);
                        RegionItem item = new RegionItem(latLng, (String) mList.get(i).get("title"), mList.get(i));
                        // New items go into the existing overlay instead of building a new
                        // overlay.
                        mClusterOverlay.addClusterItem(item);//向已经存在的集群添加聚合物
                    }
                }

            }
        });

    }

    /**
     * 检查当前用户的技能Marker 是否添加了
     *
     * @param skillId
     * @return
     */
    public boolean checkoutIsAddedMarker(String skillId) {
        // The check scans the overlay's own item list in order, so adding m items to n existing
        // ones costs about n·m comparisons.
        List<ClusterItem> mClusterItems = mClusterOverlay.mClusterItems;
        for (int i = 0; i < mClusterItems.size(); i++) {
            if (TextUtils.equals((String) mClusterItems.get(i).getInfoMap().get("id"), skillId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获得地图位置更新改变之后的距离
     *
     * @param cameraPosition
     * @return
     */
    public float getMovedDistance(CameraPosition cameraPosition) {
        // The move is measured as the straight-line distance in meters between the settled camera
        // target and the stored center.
        double lat = cameraPosition.target.latitude;
        double lng = cameraPosition.target.longitude;
        LatLng newCenterLatLng = new LatLng(lat, lng);// 改变屏幕后的中心点

        // 改变前的中心点
        double oldLat = mCurrLat;
        double oldLng = mCurrLng;
        LatLng oldCenterLatLng = new LatLng(oldLat, oldLng);

        float distance = AMapUtils.calculateLineDistance(newCenterLatLng, oldCenterLatLng);

        Log.e("位置改变", distance + "  变化前经纬度：" + oldLat + "--" + oldLng + "     变化后：" + lat + "--" + lng);
        // The stored center follows the camera only at zoom 6 and above. Below that, the old
        // center is kept, so MapZoom recenters on it and the next move is measured from it.
        if (currZoomLevel >= 6)  {// 防止出现中心点弹回去的现象
            mCurrLat = lat;//更新本次地图显示中心纬度,用于地图缩放时，重新绘制中心点位置
            mCurrLng = lng;//更新本次地图显示中心经度,用于地图缩放时，重新绘制中心点位置
        }
        return distance;
    }


    /**
     * 获取可见距离范围
     *
     * @return
     */
    public float getVisibleDistance() {
        // This is the distance from the stored center to the visible region's southwest corner,
        // which is about half the screen diagonal when the center matches the camera target.
        LatLngBounds latLngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        double lat = latLngBounds.southwest.latitude;
        double lng = latLngBounds.southwest.longitude;
        LatLng southWestLatLng = new LatLng(lat, lng);// 改变屏幕后的西南角点

        // 中心点
        double oldLat = mCurrLat;
        double oldLng = mCurrLng;
        LatLng centerLatLng = new LatLng(oldLat, oldLng);// 改变前的中心点
        // For example, if the corner is 20 km from the center, 20000 is returned, and the refetch
        // radius becomes 20000 raised to the 30000 minimum.
        float distance = AMapUtils.calculateLineDistance(southWestLatLng, centerLatLng);//屏幕中心点距离角点的距离
        Log.e("屏幕之间的范围距离：", distance + "$$$$");
        return distance;

    }

    /**
     * 提示放大查看，并在1秒后将地图缩放到5级
     */
    public void MapZoom() {
        Global.showToast("请放大查看", getActivity());
        // The Timer runs its task on its own thread after a 1000 ms delay, so the toast shows
        // first and the zoom follows a second later.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the first run stops the 1000 ms repeat, so the task runs once
                // and animates to zoom 5 around the stored center.
                timer.cancel();
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(mCurrLat, mCurrLng), 5), 1000, null);
            }
        }, 1000, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view is paused and resumed together with the fragment.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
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
        mMapView.onDestroy();
    }



    /**
     * 更改为列表模式的回调
     */
    public interface OnChangeNomalListener {
        /**
         * Called when the list-mode image is tapped, so the host can switch away from the map.
         */
        void changNomal();
    }
}
