/*
 * Drives the skill list screen through two ways of opening it and through five of its sort orders.
 * The first way is a child category chosen in the all-categories grid. The second is the home
 * screen's recommend button. Each test publishes its own skills with titles ending in a fresh
 * string s, so titles() can ignore any other skill the list returns and compare only this test's
 * rows, in list order. startMain from SkillSupport signs in a member and opens the home screen
 * first. Every list check goes through Jobs.await rather than a single assertion.
 */
package com.dalnoren.daling.activity.findskill;

import static com.dalnoren.daling.activity.findskill.SkillSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.adapter.findskill.FindSkillAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The skill list opened from the category grid and as "recommended", and the orders not covered elsewhere. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.FixedGeocoder.class)
public class SkillListEntriesJobTest {

    /** The titles listed that end with the suffix (skills of this test only), in list order. */
    private static List<Object> titles(SkillCategoryListActivity list, String suffix) throws Exception {
        // Reads the private adapter by reflection through SkillSupport.field. Titles come from
        // each entry of getList(), not from bound views, so rows off screen count too.
        FindSkillAdapter adapter = field(list, "mAdapter");
        return adapter.getList().stream().map(c -> c.get("title"))
                .filter(t -> String.valueOf(t).endsWith(suffix)).collect(Collectors.toList());
    }

    private static SkillCategoryListActivity open(Intent intent) {
        // setup() creates, starts, resumes and shows the activity, so the screen has handled the
        // intent's extras before the caller reads it.
        return Robolectric.buildActivity(SkillCategoryListActivity.class, intent).setup().get();
    }

    @Test
    public void allCategoriesGridOpensTheListOfTheChosenChildCategory() throws Exception {
        String s = Jobs.newPhone(), publisher = newPublisher();
        // Two skills under different category ids. Only the one under "403" may appear, since the
        // grid cell clicked below starts the list with categoryid "403".
        publishSkill(publisher, "策划" + s, "80", "403", 0);
        publishSkill(publisher, "网站" + s, "80", "402", 0);
        MainActivity main = startMain();
        main.findViewById(R.id.image_skill_frag_all_category).performClick();
        AllCategoryActivity all = Robolectric.buildActivity(AllCategoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // the left list's "技术设计" scrolls the right list to its row (the last: as far as the list goes)
        ListView one = all.findViewById(R.id.lv_all_category_one), two = all.findViewById(R.id.lv_all_category_two);
        one.performItemClick(one.getChildAt(3), 3, 3);
        // Position 3 is the fourth left row. Idling the main looper lets the resulting scroll of
        // the right list settle before its visible positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(two.getFirstVisiblePosition() > 0 && two.getLastVisiblePosition() == 3);
        // getChildAt counts only visible children, so adapter position 3 is turned into a child
        // index by subtracting the first visible position. For example, first visible 1 gives
        // child 2.
        ViewGroup row = (ViewGroup) two.getChildAt(3 - two.getFirstVisiblePosition());
        assertEquals("技术设计", Jobs.text(row, R.id.tv_category_two_item_title));
        GridView grid = row.findViewById(R.id.gridView_category_two_item);
        // The third cell (index 2) of that group's grid is expected to be "文案写作".
        ViewGroup cell = (ViewGroup) grid.getChildAt(2);
        assertEquals("文案写作", Jobs.text(cell, R.id.tv_category_item_name));
        cell.findViewById(R.id.linear_category_item_root).performClick();

        Intent next = shadowOf(all).getNextStartedActivity();
        assertEquals("403", next.getStringExtra("categoryid"));
        SkillCategoryListActivity list = open(next);
        // The chosen cell's name becomes the toolbar title. The list must then hold the "策划" skill
        // alone, without the one published under "402".
        assertEquals("文案写作", ((Toolbar) list.findViewById(R.id.toolbar_base_activity)).getTitle().toString());
        Jobs.await(() -> titles(list, s).toString().equals("[策划" + s + "]"));
    }

    @Test
    public void recommendedListsTheCitysMostWantedSkillsOfEveryCategory() throws Exception {
        String s = Jobs.newPhone(), publisher = newPublisher();
        String wanted = publishSkill(publisher, "陪练" + s, "60", "201", 0);
        publishSkill(publisher, "陪玩" + s, "60", "301", 0);
        // The favorite comes from another new member. It is what puts the "201" skill before the
        // "301" skill, although the two sit in different categories.
        Jobs.post("v1/favorites/add", newPublisher(), "contentid", wanted, "typeid", "2");
        MainActivity main = startMain();
        main.findViewById(R.id.image_skill_recomd).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SkillCategoryListActivity list = open(next);
        // The recommended list mixes categories: both skills appear, the favorited one first.
        assertEquals("推荐", ((Toolbar) list.findViewById(R.id.toolbar_base_activity)).getTitle().toString());
        Jobs.await(() -> titles(list, s).toString().equals("[陪练" + s + ", 陪玩" + s + "]"));
    }

    /**
     * Opens the order popup and clicks the child at the given index of its option row. Indexes
     * match the rows of expected below, so 1 is nearest and 6 is best rated. The popup is read by
     * reflection from mOrderPopupwindow.
     */
    private static void choose(SkillCategoryListActivity list, int order) throws Exception {
        list.findViewById(R.id.relative_skill_category_list_order).performClick();
        PopupWindow orders = field(list, "mOrderPopupwindow");
        ((ViewGroup) orders.getContentView().findViewById(R.id.linear_ddddd)).getChildAt(order).performClick();
    }

    @Test
    public void smartNearestNewestMostBookedAndBestRatedOrdersReloadTheList() throws Exception {
        String s = Jobs.newPhone(), publisher = newPublisher();
        // A rated 5, B nearest and booked twice, C collected three times, D newest
        String a = publishSkill(publisher, "A" + s, "30", "101", 0.1);
        // dLat puts B at the device (0), A 0.1, D 0.2 and C 0.3 north, giving the nearest order B,
        // A, D, C. Publishing order A, B, C, D makes D the newest.
        String b = publishSkill(publisher, "B" + s, "30", "101", 0);
        String c = publishSkill(publisher, "C" + s, "30", "101", 0.3);
        publishSkill(publisher, "D" + s, "30", "101", 0.2);
        // Each review, booking and favorite comes from a separate new member, not from the
        // publisher.
        Jobs.postPage(Jobs.backend().baseUrl() + "h5/jineng_eva_list", "token", newPublisher(), "id", a, "score", "5", "content", "好");
        // Three passes: the inner check makes exactly two bookings of B, while every pass adds a
        // favorite to C, giving C three.
        for (int i = 0; i < 3; i++) {
            if (i < 2) {
                Jobs.postPage(Jobs.backend().baseUrl() + "h5/yuyue_jineng", "token", newPublisher(), "id", b);
            }
            Jobs.post("v1/favorites/add", newPublisher(), "contentid", c, "typeid", "2");
        }
        MainActivity main = startMain();
        SkillCategoryListActivity list = open(new Intent(main, SkillCategoryListActivity.class)
                .putExtra("title", "家政保洁").putExtra("categoryid", "101"));
        // Indexed by the option's child position in the popup; positions 2 and 3 are null and
        // never chosen. In most booked and best rated, the skills after the leader keep the newest
        // order. For example, best rated is A, then D, C, B.
        String[][] expected = {
                {"C", "B", "A", "D"}, // 1 smart (the first load): most collected, booked, rated
                {"B", "A", "D", "C"}, // 2 nearest
                null, null,
                {"D", "C", "B", "A"}, // 5 newest
                {"B", "D", "C", "A"}, // 6 most booked
                {"A", "D", "C", "B"}, // 7 best rated
        };
        // Order 0 is never clicked: it is the order of the first load, checked before any popup
        // choice. Each later choice must reload the list into its expected order.
        for (int order : new int[]{0, 1, 4, 5, 6}) {
            if (order > 0) {
                choose(list, order);
            }
            // Builds the string the way titles() prints it, for example "[B<s>, A<s>, D<s>, C<s>]"
            // for nearest, so the two List.toString forms can be compared.
            String want = Arrays.stream(expected[order]).map(t -> t + s).collect(Collectors.toList()).toString();
            Jobs.await(() -> titles(list, s).toString().equals(want));
        }
    }
}
