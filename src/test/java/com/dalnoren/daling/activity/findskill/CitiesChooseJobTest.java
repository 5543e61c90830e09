/*
 * Robolectric tests of the city picker that opens from the location label on MainActivity's skill
 * tab, run against the backend reached through Jobs and SkillSupport. The first test publishes
 * skills in two cities and checks the picker's row layout, letter bar and pinyin search. It then
 * hands the picker's result back to MainActivity and opens a category list, which must use the
 * chosen city. The second test holds back the AsyncTask that builds the city list until the hot
 * cities have arrived, so the late list must still show them.
 */
package com.dalnoren.daling.activity.findskill;

import static com.dalnoren.daling.Jobs.text;
import static com.dalnoren.daling.activity.findskill.SkillSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.adapter.findskill.FindSkillAdapter;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.LetterListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.FixedGeocoder.class)
public class CitiesChooseJobTest {

    @Test
    public void chosenCityComesBackToTheTabAndTheListsUseIt() throws Exception {
        String publisher = newPublisher();
        publishSkill(publisher, "上海的海报设计", "200", "401", 0);
        // Posted directly rather than through publishSkill so it can carry the city code "330100";
        // the id in the reply is the one the category list must show at the end.
        Map<String, Object> reply = Jobs.post("v1/skill/skill_add", publisher, "title", "杭州的海报设计", "type", "1",
                "price", "200", "unit", "2", "serve_type", "401", "city", "330100");
        MainActivity main = startMain();
        main.findViewById(R.id.tv_skill_location).performClick();
        // The tab starts the picker for a result, so this intent is kept and passed to
        // receiveResult below, where Robolectric matches the result to that request.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        CitiesChooseActivity cities = Robolectric.buildActivity(CitiesChooseActivity.class, open).setup().get();
        ListView list = cities.findViewById(R.id.listview_cities_choose);
        // More than two children means the located row, the hot row and at least one city row have
        // been laid out.
        Jobs.await(() -> list.getAdapter() != null && list.getChildCount() > 2);
        ListAdapter rows = list.getAdapter();
        // located, hot, then all cities by first letter
        Jobs.await(() -> "上海".equals(text(list.getChildAt(0), R.id.tv_curr_location_item_currcity)));
        GridView hot = rows.getView(1, null, list).findViewById(R.id.gridview_hot_cities_item);
        assertEquals(6, hot.getAdapter().getCount());
        View first = rows.getView(2, null, list);
        assertEquals("B", text(first, R.id.tv_city_list_item_first_letter));
        assertEquals("北京市", text(first, R.id.tv_city_list_item_name));

        // the letter bar jumps to the letter's first city
        LetterListView letters = cities.findViewById(R.id.letter_container);
        // The bar is treated as 29 equal rows with two rows ahead of A; for H that is row 2 + 7 =
        // 9, and the added 0.5 aims at the row's middle, 9.5/29 of the height.
        float y = letters.getHeight() * (2 + 'H' - 'A' + 0.5f) / 29;
        long t = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals("H", ((TextView) field(cities, "mLetterOverlay")).getText().toString());

        ((EditText) cities.findViewById(R.id.edit_cities_choose_search)).setText("hangzhou");
        ListView found = cities.findViewById(R.id.listview_cities_choose_search);
        // Exactly one city matches the pinyin "hangzhou".
        assertEquals(1, found.getAdapter().getCount());
        found.getAdapter().getView(0, null, found).findViewById(R.id.tv_city_list_item_name).performClick();
        assertTrue(cities.isFinishing());
        // The picker finishes as soon as a name is clicked, with 233, the code MainActivity is
        // handed in receiveResult below.
        assertEquals(233, shadowOf(cities).getResultCode());
        shadowOf(main).receiveResult(open, 233, shadowOf(cities).getResultIntent());
        assertEquals("杭州", text(main, R.id.tv_skill_location));
        assertEquals("330100", Global.mCurrSkillCityCode);

        SkillCategoryListActivity skills = Robolectric.buildActivity(SkillCategoryListActivity.class,
                new Intent().putExtra("title", "平面设计").putExtra("categoryid", "401")).setup().get();
        FindSkillAdapter adapter = field(skills, "mAdapter");
        // The Shanghai skill has the same category id, 401, so exactly one item shows the list is
        // filtered by the chosen city.
        Jobs.await(() -> adapter.getItemCount() == 1);
        assertEquals(((Map<?, ?>) reply.get("response")).get("id"), adapter.getList().get(0).get("id"));
    }

    @Test
    public void hotCitiesArrivingBeforeTheCityListAreShown() throws Exception {
        Jobs.backend();
        // Clearing both cached lists makes the activity fetch the hot cities and build the city
        // list again.
        Global.mHotCitiesList = null;
        Global.mAllCitiesList = null;
        // city.json is parsed only after the hot cities have come
        List<Runnable> parse = new ArrayList<>();
        // Every AsyncTask started from here on is queued in parse instead of running, so the city
        // list cannot be built before the hot cities have loaded.
        ShadowPausedAsyncTask.overrideExecutor(parse::add);
        CitiesChooseActivity cities = Robolectric.buildActivity(CitiesChooseActivity.class).setup().get();
        Jobs.await(() -> Global.mHotCitiesList != null);
        parse.forEach(Runnable::run);
        ListView list = cities.findViewById(R.id.listview_cities_choose);
        Jobs.await(() -> list.getAdapter() != null);
        GridView hot = list.getAdapter().getView(1, null, list).findViewById(R.id.gridview_hot_cities_item);
        assertEquals(6, hot.getAdapter().getCount());
    }
}
