/*
 * Drives the skill tab of MainActivity under Robolectric through the helpers imported from
 * SkillSupport. The first test checks the category chips, the category grid, the guesses list and
 * the located city, and what each tap starts. The second opens the skill map, taps a cluster,
 * moves the camera to load far skills and goes back to the list. The third rebuilds the skill
 * fragment's view and then removes the fragment while a load is pending. The tab helper finds
 * fragments by type, so each test reaches the same fragment instances that the activity holds.
 */
package com.dalnoren.daling.fragment;

import static com.dalnoren.daling.Jobs.text;
import static com.dalnoren.daling.activity.findskill.SkillSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;

import com.amap.api.maps.*;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.findskill.*;
import com.dalnoren.daling.adapter.findskill.FindSkillAdapter;
import com.dalnoren.daling.cluster.ClusterOverlay;
import com.dalnoren.daling.data.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.FixedGeocoder.class)
public class SkillFragmentJobTest {

    /**
     * This returns the first attached support fragment of that type. Optional.get throws
     * NoSuchElementException if none is attached.
     */
    private static Fragment tab(MainActivity main, Class<?> type) {
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    @Test
    public void skillTabShowsCategoriesCardsGuessesAndTheLocatedCity() throws Exception {
        // The trailing number places the skill. The map test gives 0.5 to the skill that only
        // appears after the camera moves to LAT + 0.5.
        String id = publishSkill(newPublisher(), "上门保洁", "60", "101", 0);
        MainActivity main = startMain();
        ViewGroup chips = main.findViewById(R.id.linear_skill_category);
        // There are four chips and four grid cells at first. Clicking the second chip narrows the
        // grid to three cells.
        assertEquals(4, chips.getChildCount());
        RecyclerView grid = main.findViewById(R.id.recycler_skill_frag_category_detail);
        assertEquals(4, grid.getAdapter().getItemCount());
        chips.getChildAt(1).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("附近服务", text(main, R.id.tv_skill_header_service_title));
        assertEquals("精选推荐", text(main, R.id.tv_skill_header_recomd_title));
        // The guesses adapter is the fragment's private mAdapter. The loop keeps the last row
        // whose id matches the published skill, or -1 if none matches.
        FindSkillAdapter guesses = field(tab(main, SkillFragment.class), "mAdapter");
        int at = -1;
        for (int i = 0; i < guesses.getItemCount(); i++) {
            at = id.equals(guesses.mList.get(i).get("id")) ? i : at;
        }
        // The located city label is awaited because it fills in later. The city code is then read
        // from the shared static Global.mCurrSkillCityCode.
        Jobs.await(() -> "上海".equals(text(main, R.id.tv_skill_location)));
        assertEquals("310100", Global.mCurrSkillCityCode);

        // Tapping the first category cell starts a screen with categoryid "201".
        row(grid, grid.getAdapter(), 0).findViewById(R.id.relative_a_skill_category_item_root).performClick();
        assertEquals("201", shadowOf(main).getNextStartedActivity().getStringExtra("categoryid"));
        row(grid, guesses, at).findViewById(R.id.relative_skill_recomd_item_root).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SkillDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id"));
        main.findViewById(R.id.image_skill_frag_all_category).performClick();
        assertEquals(AllCategoryActivity.class.getName(), next(main));
        main.findViewById(R.id.image_skill_nearby_service).performClick();
        assertEquals(NearbyServiceActivity.class.getName(), next(main));
        main.findViewById(R.id.image_skill_recomd).performClick();
        // The recommendation button opens its list with the boolean extra "recomd" set.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("recomd", false));
    }

    /**
     * This is true if any overlay item has that id in its info map.
     */
    private static boolean has(ClusterOverlay overlay, String id) {
        return overlay.mClusterItems.stream().anyMatch(i -> id.equals(i.getInfoMap().get("id")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void skillMapClustersZoomsOnATapRefetchesOnAMoveAndGoesBack() throws Exception {
        String publisher = newPublisher();
        publishSkill(publisher, "遛狗", "30", "103", 0.001);
        publishSkill(publisher, "喂猫", "30", "103", 0.002);
        String far = publishSkill(publisher, "远处的摄影", "300", "303", 0.5);
        MainActivity main = startMain();
        // The map button shows the map fragment and hides the list fragment. Both stay attached,
        // which is what lets tab find them afterwards.
        click(main.getWindow().getDecorView(), R.id.image_skill_map);
        SkillMapFragment map = (SkillMapFragment) tab(main, SkillMapFragment.class);
        assertFalse(map.isHidden());
        assertTrue(tab(main, SkillFragment.class).isHidden());

        MapView view = main.findViewById(R.id.mapview_skill_map);
        AMap aMap = view.getMap();
        // The overlay is null until the first fetch, so the wait checks it first and then waits
        // for at least the two nearby skills.
        Jobs.await(() -> field(map, "mClusterOverlay") != null && ((ClusterOverlay) field(map, "mClusterOverlay")).mClusterItems.size() >= 2);
        ClusterOverlay overlay = field(map, "mClusterOverlay");
        assertEquals(15, aMap.getCameraPosition().zoom, 0.01);
        assertFalse(has(overlay, far));
        // a tap on the cluster zooms in to its skills
        Method markers = AMap.class.getDeclaredMethod("getMarkers");
        markers.setAccessible(true);
        Marker marker = ((List<Marker>) markers.invoke(aMap)).get(0);
        Point p = aMap.getProjection().toScreenLocation(marker.getPosition());
        long t = SystemClock.uptimeMillis();
        // A down then an up at the marker's pixel, 50 ms apart, form one tap. The zoom is then
        // expected to rise past the 15 it had.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        Jobs.await(() -> aMap.getCameraPosition().zoom > 15);

        // a move of over 2 km loads the skills around the new place
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT + 0.5, LNG), 12));
        Jobs.await(() -> has(overlay, far));

        // The change button swaps the fragments back: the map is hidden and the list is shown
        // again.
        click(main.getWindow().getDecorView(), R.id.image_skill_map_frag_change_list);
        assertTrue(map.isHidden());
        assertFalse(tab(main, SkillFragment.class).isHidden());
    }

    @Test
    public void aRebuiltSkillViewListensOnceAndLeavingWhileItLoadsEndsTheLoad() throws Exception {
        MainActivity main = startMain();
        Fragment skill = tab(main, SkillFragment.class);
        // Detaching and then attaching tears down and rebuilds the fragment's view on the same
        // instance.
        main.getSupportFragmentManager().beginTransaction().detach(skill).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(skill).commitNow();
        Intent refresh = new Intent("refresh_skill_guess_you_like").setPackage(main.getPackageName());
        // Exactly one receiver must match the refresh action for the app's package, so the rebuilt
        // view must not leave a second registration behind.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());

        // the fragment leaves before the rebuilt view's first reply comes
        main.getSupportFragmentManager().beginTransaction().remove(skill).commitNow();
        long until = System.currentTimeMillis() + 2000;
        // No assertion follows this wait, which only lets 2 s pass. Any exception raised when the
        // late reply arrives fails the test.
        Jobs.await(() -> System.currentTimeMillis() > until);
    }
}
