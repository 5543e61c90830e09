/*
 * A Robolectric test of proposition search, from the main screen's proposition tab through
 * SearchActivity to PropositionListActivity. Three propositions share a unique key at growing
 * distances from the device, one is given a joiner, and a fourth without the key must not appear.
 * titles reads the shown item titles, and order opens the order popup and taps an entry by its
 * name, after which the list is polled until its order matches.
 */
package com.dalnoren.daling.activity.proposition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PropositionListActivityTest {

    /**
     * Propositions.texts returns only shown title views in layout order, so the list matches what
     * is on screen from top to bottom.
     */
    private static List<String> titles(PropositionListActivity a) {
        return Propositions.texts(a.findViewById(R.id.recyclerview_proposition_list), R.id.tv_proposition_item_title);
    }

    private static void order(PropositionListActivity a, String name) {
        a.findViewById(R.id.relative_proposition_list_order).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Jobs.findShownText(pop.getContentView(), name).performClick();
    }

    @Test
    public void searchListsTheMatchesInEachOfTheThreeOrders() throws Exception {
        // A key unique to this run keeps earlier runs' propositions out of the results.
        String key = "K" + System.nanoTime();
        Jobs.Member p = Jobs.certifiedMember("发布者");
        // From the device at 39.90, 116.39, "near" is about 0.11 km away, "popular" about 5.6 km
        // and "newest" about 11.1 km. "newest" is also published last.
        String near = key + "近", popular = key + "热", newest = key + "新";
        Propositions.publish(p, near, "1", "110100", 39.901, 116.391, "摄影");
        String hot = Propositions.publish(p, popular, "1", "110100", 39.95, 116.39, "摄影");
        Propositions.publish(p, newest, "1", "110100", 40.00, 116.39, "摄影");
        // This title lacks the key, so the search must return exactly three rows.
        Propositions.publish(p, "别的 " + System.nanoTime(), "1", "110100", 39.90, 116.39, "摄影");
        // One joiner makes "popular" the most joined of the three.
        Jobs.joinProposition(Jobs.certifiedMember("帮手").token, hot, "1");
        Jobs.signInNewMember();
        // the device has sent where it is (39.90, 116.39)
        Jobs.post("v1/requires/requires_detail", Jobs.myToken(), "id", hot, "lat", "39.90", "lng", "116.39");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.view_proposition).performClick();
        Jobs.await(() -> main.findViewById(R.id.tv_proposition_frag_search) != null);
        main.findViewById(R.id.tv_proposition_frag_search).performClick();
        Intent search = Jobs.awaitStarted(main);
        // Extra value 1 marks a proposition search rather than a skill search.
        assertEquals(1, search.getIntExtra("skillOrPropositionType", 0));

        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        EditText box = s.findViewById(R.id.edit_search);
        box.setText(key);
        box.requestFocus();
        shadowOf(s).setCurrentFocus(box);   // Robolectric keeps its own record of the focused view
        // Enter in the search box submits the key and starts the list screen.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent results = Jobs.awaitStarted(s);
        assertEquals(key, results.getStringExtra("searchcontent"));

        PropositionListActivity a = Robolectric.buildActivity(PropositionListActivity.class, results).setup().get();
        Jobs.await(() -> titles(a).size() == 3);
        assertEquals(Arrays.asList(popular, newest, near), titles(a));   // 1 智能排序: most joined first
        order(a, "离我最近");
        // The nearest-first order follows the distances computed above.
        Jobs.await(() -> titles(a).equals(Arrays.asList(near, popular, newest)));
        order(a, "最新发布");
        // Newest first reverses the publishing order.
        Jobs.await(() -> titles(a).equals(Arrays.asList(newest, popular, near)));
        // The order label takes the name of the chosen entry.
        assertEquals("最新发布", ((android.widget.TextView) a.findViewById(R.id.tv_proposition_list_order)).getText().toString());
    }
}
