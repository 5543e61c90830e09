/*
 * Checks that NearbyServiceActivity lists published skills by distance from the fixed location,
 * ten per page, with one ClusterOverlay marker per listed skill. After a scroll to the end adds
 * the eleventh skill, the order is checked across both pages. A camera move then has to reload the
 * list from its first page.
 */
package com.dalnoren.daling.activity.findskill;

import static com.dalnoren.daling.activity.findskill.SkillSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.adapter.findskill.FindSkillAdapter;
import com.dalnoren.daling.cluster.ClusterOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.FixedGeocoder.class)
public class NearbyServiceJobTest {

    /**
     * Straight-line distance in degrees from LAT/LNG; good for comparing order, not a length in
     * metres.
     */
    private static double away(Map<String, Object> card) {
        return Math.hypot(Double.parseDouble((String) card.get("lat")) - LAT,
                Double.parseDouble((String) card.get("lng")) - LNG);
    }

    @Test
    public void nearbyServicesListTheClosestSkillsWithMarkersAndPage() throws Exception {
        String publisher = newPublisher();
        for (int i = 0; i < 11; i++) {
            // The offsets run 0.010, 0.011, up to 0.020, one per skill, so each skill sits at its
            // own distance.
            publishSkill(publisher, "附近家政" + i, "40", "101", 0.01 + i * 0.001);
        }
        MainActivity main = startMain();
        main.findViewById(R.id.image_skill_nearby_service).performClick();
        NearbyServiceActivity nearby = Robolectric.buildActivity(NearbyServiceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        FindSkillAdapter adapter = field(nearby, "mAdapter");
        // The overlay is created asynchronously, so the wait covers it as well as the first ten
        // items.
        Jobs.await(() -> adapter.getItemCount() == 10 && field(nearby, "mClusterOverlay") != null);
        ClusterOverlay overlay = field(nearby, "mClusterOverlay");
        assertEquals(10, overlay.mClusterItems.size());

        scrollToEnd(nearby.findViewById(R.id.recyclerview_nearby_service));
        // The overlay must gain a marker for each appended item, not only for the first page.
        Jobs.await(() -> adapter.getItemCount() > 10 && overlay.mClusterItems.size() == adapter.getItemCount());
        // nearest first, on both pages
        for (int i = 1; i < adapter.getItemCount(); i++) {
            // The 1e-9 slack keeps equal distances from failing on rounding in hypot.
            assertTrue(away(adapter.getList().get(i - 1)) <= away(adapter.getList().get(i)) + 1e-9);
        }

        // a move of over 2 km lists the new place from its first page
        AMap map = ((TextureMapView) nearby.findViewById(R.id.mapview_nearby_service)).getMap();
        // A move of 0.1 degree of latitude, about 11 km, is well past 2 km; the skill with the
        // largest offset, 附近家政10, must then come first in a fresh page of ten.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT + 0.1, LNG), 13));
        Jobs.await(() -> adapter.getItemCount() == 10 && "附近家政10".equals(adapter.getList().get(0).get("title")));
    }
}
