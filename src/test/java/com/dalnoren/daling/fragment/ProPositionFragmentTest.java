/*
 * Robolectric tests of the proposition tab, on a 400 by 3000 dp screen. The first test publishes
 * tagged propositions in two cities and two categories. It then checks the all tab, a category
 * tab, the city picker reloading the current page and paging of 10 rows. The second test starts
 * offline with no cached categories and checks that showing the tab again loads them. It also
 * checks that rebuilding the fragment's view shows each tab only once. titles reads the row titles
 * of one pager page.
 */
package com.dalnoren.daling.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.findskill.CitiesChooseActivity;
import com.dalnoren.daling.activity.proposition.Propositions;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.MyRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ProPositionFragmentTest {

    static List<String> titles(View page) {
        return Propositions.texts(page, R.id.tv_proposition_item_title);
    }

    @Test
    public void tabsListPropositionsByCategoryAndTheCityPickerReloads() throws Exception {
        // A per-run suffix keeps these titles apart from propositions left by other runs.
        String tag = " " + System.nanoTime();
        Jobs.Member publisher = Jobs.certifiedMember("发布者");
        String party = "聚会" + tag, startup = "创业" + tag, shanghai = "上海聚会" + tag;
        // Two Beijing propositions in categories 1 and 2, and one in Shanghai in category 1,
        // published before ten more Shanghai ones in the same category.
        Propositions.publish(publisher, party, "1", "110100", 39.91, 116.40, "摄影,主持");
        Propositions.publish(publisher, startup, "2", "110100", 39.92, 116.41, "程序");
        Propositions.publish(publisher, shanghai, "1", "310100", 31.23, 121.47, "摄影");
        for (int i = 0; i < 10; i++) {
            Propositions.publish(publisher, "上海" + i + tag, "1", "310100", 31.23, 121.47, "摄影");
        }
        // Signed in as a new member after publishing, so the publisher is a different account.
        Jobs.signInNewMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.view_proposition).performClick();
        Jobs.await(() -> Propositions.fragment(main, ProPositionFragment.class) != null);
        View root = Propositions.fragment(main, ProPositionFragment.class).getView();
        ViewPager pager = root.findViewById(R.id.viewpager_proposition_frag);
        // The first page lists both Beijing propositions and none from Shanghai, matching the
        // location shown as 北京.
        Jobs.await(() -> pager.getAdapter() != null && titles(pager.getChildAt(0)).contains(startup));
        assertTrue(titles(pager.getChildAt(0)).contains(party));
        assertFalse(titles(pager.getChildAt(0)).contains(shanghai));
        assertEquals("北京", ((TextView) root.findViewById(R.id.tv_proposition_frag_location)).getText().toString());

        // the tab of the category "活动策划" (id 1) lists only that category
        Jobs.findShownText(root.findViewById(R.id.tablayout_proposition_frag), "活动策划").performClick();
        // Category 1 sits at pager index 1, after the extra first tab.
        assertEquals(1, pager.getCurrentItem());
        View partyPage = pager.getChildAt(1);
        Jobs.await(() -> titles(partyPage).contains(party));
        assertFalse(titles(partyPage).contains(startup));

        // the city picker: Shanghai reloads the current page for that city
        root.findViewById(R.id.tv_proposition_frag_location).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CitiesChooseActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's answer comes back with request code 233 and the Shanghai city code, which
        // reloads the category page for that city.
        shadowOf(main).receiveResult(pick, 233, new Intent().putExtra("city", "上海市").putExtra("citycode", "310100"));
        Jobs.await(() -> titles(partyPage).contains("上海9" + tag));
        assertFalse(titles(partyPage).contains(party));
        assertEquals("上海", ((TextView) root.findViewById(R.id.tv_proposition_frag_location)).getText().toString());

        // a page holds 10, newest first: scrolling to the end loads the next one
        assertEquals(10, titles(partyPage).size());
        assertFalse(titles(partyPage).contains(shanghai));
        RecyclerView rows = ((MyRecyclerView) partyPage.findViewById(R.id.recyclerview_proposition_list)).getCurrRecyclerView();
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling to the last row and reporting the scroll as idle triggers the load of the next
        // page, which adds the eleventh row.
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Jobs.await(() -> titles(partyPage).contains(shanghai));
        assertEquals(11, titles(partyPage).size());
    }

    @Test
    public void aFailedFirstLoadIsTriedAgainWhenTheTabIsShownAndARebuiltViewHasEachTabOnce() throws Exception {
        Jobs.signInNewMember();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(cm);
        // Offline, and with the category cache cleared, so the first category load must go to the
        // network and fail.
        net.setActiveNetworkInfo(null);
        Global.mPropositionCategoryList = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.view_proposition).performClick();
        Jobs.await(() -> Propositions.fragment(main, ProPositionFragment.class) != null
                && Propositions.fragment(main, ProPositionFragment.class).getView() != null);
        ProPositionFragment list = Propositions.fragment(main, ProPositionFragment.class);
        XTabLayout tabs = list.getView().findViewById(R.id.tablayout_proposition_frag);
        assertEquals(0, tabs.getTabCount());

        // back online, the tab shown again loads the categories
        net.setActiveNetworkInfo(online);
        // Leaving the tab and showing it again, now online, retries the category load.
        main.findViewById(R.id.view_find_skill).performClick();
        main.findViewById(R.id.view_proposition).performClick();
        Jobs.await(() -> Global.mPropositionCategoryList != null && tabs.getTabCount() > 0);
        // One tab per category plus the extra first one.
        int pages = Global.mPropositionCategoryList.size() + 1;
        assertEquals(pages, tabs.getTabCount());

        // the fragment's view built again shows each tab once
        main.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        assertEquals(pages, ((XTabLayout) list.getView().findViewById(R.id.tablayout_proposition_frag)).getTabCount());
        assertEquals(pages, ((ViewPager) list.getView().findViewById(R.id.viewpager_proposition_frag)).getAdapter().getCount());
    }
}
