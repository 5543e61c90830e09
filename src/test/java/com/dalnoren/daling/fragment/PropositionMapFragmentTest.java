/*
 * Runs the proposition map end to end under Robolectric, with places served by Jobs.FixedGeocoder.
 * Four propositions are published around Beijing and one in Shanghai, then a fresh member opens
 * the map from the proposition list. The three helpers read the map's state for the assertions:
 * shown lists the ids in the fragment's cluster overlay, markerOf finds the marker whose cluster
 * holds an id, and tap sends a touch to the map view. The steps run in order and share one camera,
 * so each check starts from where the previous step left the map: located, tapped, filtered by
 * tab, moved, relocated by the city picker, zoomed out, then back to the list.
 */
package com.dalnoren.daling.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dalnoren.daling.cluster.Cluster;
import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.proposition.Propositions;
import com.dalnoren.daling.cluster.ClusterItem;
import com.dalnoren.daling.cluster.ClusterOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp", shadows = Jobs.FixedGeocoder.class)
public class PropositionMapFragmentTest {

    /** The ids of the propositions placed on the map (the cluster overlay's items). */
    static List<String> shown(PropositionMapFragment map) throws Exception {
        // The overlay is a private field read by name, so renaming mClusterOverlay breaks this
        // helper. Before the first fetch it is null and the list comes back empty, which lets the
        // Jobs.await calls keep polling instead of failing.
        Field f = PropositionMapFragment.class.getDeclaredField("mClusterOverlay");
        f.setAccessible(true);
        List<String> ids = new ArrayList<>();
        ClusterOverlay overlay = (ClusterOverlay) f.get(map);
        if (overlay != null) {
            for (ClusterItem item : overlay.mClusterItems) {
                // Each item carries its id in its info map, and the cast expects the same String
                // ids that Propositions.publish returns.
                ids.add((String) item.getInfoMap().get("id"));
            }
        }
        return ids;
    }

    /** The marker (of the map stand-in) of the cluster holding that proposition. */
    static Marker markerOf(AMap amap, String id) throws Exception {
        // The markers are read from AMap's private mMarkers list. Every marker there must carry a
        // Cluster as its object, or the cast throws ClassCastException.
        Field f = AMap.class.getDeclaredField("mMarkers");
        f.setAccessible(true);
        for (Object m : (List<?>) f.get(amap)) {
            for (ClusterItem item : ((Cluster) ((Marker) m).getObject()).getClusterItems()) {
                if (id.equals(item.getInfoMap().get("id"))) {
                    return (Marker) m;
                }
            }
        }
        // This throws rather than returning null, so a missing cluster fails the test with the id
        // named.
        throw new AssertionError("no marker for " + id);
    }

    /**
     * A down and an up at the same pixel, 50 ms apart with no move between, reach the view as a
     * short tap rather than a drag.
     */
    static void tap(View view, Point p) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    @Test
    public void mapShowsNearbyPropositionsByTabMovesWithTheCameraAndTheCityAndGoesBack() throws Exception {
        // The geocoder's places are static, so they are cleared before registering the two cities
        // this test needs.
        Jobs.FixedGeocoder.PLACES.clear();
        Jobs.FixedGeocoder.add("北京市", "110100", 39.90, 116.40);
        Jobs.FixedGeocoder.add("上海市", "310100", 31.23, 121.47);
        Jobs.placeDevice(39.90, 116.39);
        Jobs.Member p = Jobs.certifiedMember("发布者");
        // a and b are about 0.0005° apart, roughly 55 m, close enough to share one cluster at the
        // first zoom, which the tap at 108 relies on.
        String a = Propositions.publish(p, "近处一", "1", "110100", 39.9005, 116.3905, "摄影");
        String b = Propositions.publish(p, "近处二", "1", "110100", 39.9010, 116.3910, "摄影");
        String c = Propositions.publish(p, "东边创业", "2", "110100", 39.95, 116.45, "程序");
        String far = Propositions.publish(p, "北边创业", "2", "110100", 40.30, 116.39, "程序");
        String sh = Propositions.publish(p, "上海创业", "2", "310100", 31.231, 121.471, "程序");
        // A new member signs in after publishing, so the map is seen by someone other than the
        // publisher p.
        Jobs.signInNewMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.view_proposition).performClick();
        Jobs.await(() -> Propositions.fragment(main, ProPositionFragment.class) != null
                && Propositions.fragment(main, ProPositionFragment.class).getView() != null);
        ProPositionFragment list = Propositions.fragment(main, ProPositionFragment.class);
        list.getView().findViewById(R.id.image_proposition_frag_map).performClick();
        Jobs.await(() -> Propositions.fragment(main, PropositionMapFragment.class) != null);
        PropositionMapFragment map = Propositions.fragment(main, PropositionMapFragment.class);

        // located: the camera goes to the fix and the propositions around it are placed
        Jobs.await(() -> shown(map).contains(a) && shown(map).contains(b) && shown(map).contains(c));
        assertFalse(shown(map).contains(far));
        TextureMapView view = map.getView().findViewById(R.id.mapview_proposition_map);
        AMap amap = view.getMap();
        // The first located view is expected at zoom 15, within 0.01.
        assertEquals(15, amap.getCameraPosition().zoom, 0.01);

        // the cluster of the two close ones: a tap zooms in to them
        tap(view, amap.getProjection().toScreenLocation(markerOf(amap, a).getPosition()));
        Jobs.await(() -> amap.getCameraPosition().zoom > 16);

        // the tab "创业项目" shows that category only
        Jobs.findShownText(map.getView().findViewById(R.id.tablayout_proposition_map_frag), "创业项目").performClick();
        Jobs.await(() -> shown(map).contains(c));
        assertFalse(shown(map).contains(a));

        // a camera move of more than 2 km fetches around the new place
        amap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.30, 116.39), 11));
        Jobs.await(() -> shown(map).contains(far));
        TextView city = map.getView().findViewById(R.id.tv_proposition_map_frag_location);
        // The label reads "北京", without the trailing "市" of the name registered at 81.
        assertEquals("北京", city.getText().toString());

        // the city picker moves the camera to the city chosen
        city.performClick();
        // The click starts the city picker for a result. Its intent is answered with result code
        // 233 and the city name and code the picker returns.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, 233, new Intent().putExtra("city", "上海市").putExtra("citycode", "310100"));
        Jobs.await(() -> shown(map).contains(sh));
        // The camera lands on the latitude registered for 310100 at 82.
        assertEquals(31.23, amap.getCameraPosition().target.latitude, 0.01);
        assertEquals("上海", city.getText().toString());

        // zoomed out below 5: no fetch, a toast asks to zoom in
        amap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35, 110), 4));
        Jobs.await(() -> "请放大查看".equals(ShadowToast.getTextOfLatestToast()));

        // back to the list
        map.getView().findViewById(R.id.image_prosition_map_frag_change).performClick();
        Jobs.await(() -> list.isVisible() && map.isHidden());
    }
}
