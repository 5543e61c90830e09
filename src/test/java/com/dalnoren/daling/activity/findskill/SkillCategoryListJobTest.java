/*
 * Drives SkillCategoryListActivity, the list reached both from a skill search and from a category.
 * One test searches from the skill tab through SearchActivity. The other sorts, pages and
 * price-filters a category of twelve skills. titles reads the adapter's current list through the
 * private mAdapter field, and choose opens the order popup and taps one entry. Each step then
 * waits on titles until the reload it caused has arrived.
 */
package com.dalnoren.daling.activity.findskill;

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
import com.dalnoren.daling.activity.SearchActivity;
import com.dalnoren.daling.adapter.findskill.FindSkillAdapter;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.MyRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.FixedGeocoder.class)
public class SkillCategoryListJobTest {

    /**
     * Builds a new list of titles in adapter order on each call, so a wait that calls it again
     * sees the latest load.
     */
    private static List<Object> titles(SkillCategoryListActivity list) throws Exception {
        FindSkillAdapter adapter = field(list, "mAdapter");
        return adapter.getList().stream().map(c -> c.get("title")).collect(Collectors.toList());
    }

    @Test
    public void searchFromTheSkillTabListsTheMatchingSkills() throws Exception {
        // The suffix from Jobs.newPhone() makes the title distinct, so the result can be expected
        // to hold exactly this one skill.
        String word = "尤克里里" + Jobs.newPhone();
        publishSkill(newPublisher(), word, "99", "203", 0);
        MainActivity main = startMain();
        main.findViewById(R.id.tv_skill_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText edit = search.findViewById(R.id.edit_search);
        edit.setText(word);
        shadowOf(search).setCurrentFocus(edit);
        // The search is submitted with the Enter key on the focused field; the started intent must
        // carry the typed word as "searchcontent".
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(word, next.getStringExtra("searchcontent"));
        SkillCategoryListActivity list = Robolectric.buildActivity(SkillCategoryListActivity.class, next).setup().get();
        Jobs.await(() -> titles(list).toString().equals("[" + word + "]"));
    }

    /**
     * order counts from 0 among the children of the popup's linear_ddddd container.
     */
    private static void choose(SkillCategoryListActivity list, int order) throws Exception {
        list.findViewById(R.id.relative_skill_category_list_order).performClick();
        PopupWindow orders = field(list, "mOrderPopupwindow");
        ((ViewGroup) orders.getContentView().findViewById(R.id.linear_ddddd)).getChildAt(order).performClick();
    }

    @Test
    public void ordersPriceFilterAndPagingReloadTheCategory() throws Exception {
        String publisher = newPublisher();
        for (int i = 1; i <= 12; i++) {
            // Prices run 10, 20, up to 120, so 程序1 is the cheapest and 程序12 the dearest.
            publishSkill(publisher, "程序" + i, String.valueOf(i * 10), "402", 0);
        }
        // Set before the activity is built, so that its first load already uses this city.
        Global.mCurrSkillCityCode = "310100";
        Intent intent = new Intent().putExtra("title", "程序开发").putExtra("categoryid", "402");
        SkillCategoryListActivity list = Robolectric.buildActivity(SkillCategoryListActivity.class, intent).setup().get();
        // Ten of the twelve skills means the first page holds ten items.
        Jobs.await(() -> titles(list).size() == 10);

        choose(list, 2);
        // Option 2 must put the cheapest, 程序1 at 10, first; option 3 below must put the dearest,
        // 程序12 at 120, first.
        Jobs.await(() -> titles(list).size() == 10 && "程序1".equals(titles(list).get(0)));
        choose(list, 3);
        Jobs.await(() -> titles(list).size() == 10 && "程序12".equals(titles(list).get(0)));

        // the end of the list loads the next page
        scrollToEnd(((MyRecyclerView) list.findViewById(R.id.recyclerview_skill_category_list)).getCurrRecyclerView());
        Jobs.await(() -> titles(list).size() == 12);
        // The second page appends the two cheapest skills in the same descending order, so 程序1
        // ends the list at index 11.
        assertEquals("程序1", titles(list).get(11));

        list.findViewById(R.id.relative_skill_category_list_filter).performClick();
        PopupWindow filter = field(list, "mFilterPopupwindow");
        ((EditText) filter.getContentView().findViewById(R.id.edit_skill_popupwindow_filter_low_price)).setText("50");
        ((EditText) filter.getContentView().findViewById(R.id.edit_skill_popupwindow_filter_high_price)).setText("70");
        filter.getContentView().findViewById(R.id.tv_skill_popupwindow_filter_finish).performClick();
        Jobs.await(() -> titles(list).size() == 3);
        // Bounds 50 and 70 keep the prices 50, 60 and 70, so both ends are inclusive, and the list
        // keeps the descending price order chosen earlier.
        assertEquals("[程序7, 程序6, 程序5]", titles(list).toString());
        // Tapping finish must also close the filter popup.
        assertFalse(filter.isShowing());
    }
}
