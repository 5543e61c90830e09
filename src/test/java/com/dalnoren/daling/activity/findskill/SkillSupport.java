/*
 * Shared helpers for the skill tests. They publish skills and register members through Jobs, and
 * place the device and a single fixed geocoder place at the same Shanghai point. They also open
 * the home screen and reach private fields, adapter rows and started activities of screens under
 * test. publishSkill and startMain share LAT and LNG, so the distance of a published skill is just
 * its latitude offset from the device.
 */
package com.dalnoren.daling.activity.findskill;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.data.Global;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** Support of the skill job tests. */
public final class SkillSupport {
    public static final double LAT = 31.2304, LNG = 121.4737;

    private SkillSupport() {
    }

    /** Publishes a skill in Shanghai, dLat north of the device; returns its id. */
    public static String publishSkill(String token, String title, String price, String serveType, double dLat) throws Exception {
        // Every skill gets city "310100", the code startMain pairs with "上海市" in the geocoder, and
        // the device's longitude, so skills differ only in latitude.
        Map<String, Object> reply = Jobs.post("v1/skill/skill_add", token, "title", title, "type", "1", "price", price,
                "unit", "1", "serve_type", serveType, "city", "310100", "lat", String.valueOf(LAT + dLat), "lng", String.valueOf(LNG));
        // The id is read from the reply's "response" entry. A reply without that entry fails here
        // with a NullPointerException, and a non-string id fails with a ClassCastException.
        return (String) ((Map<?, ?>) reply.get("response")).get("id");
    }

    public static String newPublisher() throws Exception {
        return Jobs.register(Jobs.newPhone(), "secret1", "达人");
    }

    /** Device in Shanghai, a new member signed in, the home screen open with the skill tab loaded. */
    public static MainActivity startMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Jobs.placeDevice(LAT, LNG);
        // Places are cleared before the single Shanghai entry is added, so places added by an
        // earlier test do not carry over.
        Jobs.FixedGeocoder.PLACES.clear();
        Jobs.FixedGeocoder.add("上海市", "310100", LAT, LNG);
        Jobs.signInNewMember();
        // Both globals are reset so the wait below sees the configuration loaded by this new home
        // screen, not one left by an earlier test.
        Global.H5Map = null;
        Global.mConfigureInfoMap = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.await(() -> Global.mConfigureInfoMap != null
                && ((ViewGroup) main.findViewById(R.id.linear_skill_category)).getChildCount() > 0);
        return main;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses. The value is
        // cast unchecked to whatever type the caller assigns it to.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The adapter's row at the position, as the list binds it. */
    @SuppressWarnings("unchecked")
    public static View row(ViewGroup parent, RecyclerView.Adapter adapter, int position) {
        // A fresh holder is created and bound instead of reading an on-screen child, so rows
        // outside the visible area can be inspected.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static void scrollToEnd(RecyclerView list) {
        // Expects a non-empty adapter: the target is the last position, item count minus one.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    public static String next(Activity a) {
        // getNextStartedActivity consumes the intent it returns, and returns null when nothing was
        // started, so this fails with a NullPointerException in that case.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper after the click runs whatever the click posted before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
