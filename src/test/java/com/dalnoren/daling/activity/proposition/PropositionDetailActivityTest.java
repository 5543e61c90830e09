/*
 * Robolectric tests for the proposition detail screen, run against the backend through the Jobs
 * helper. Before each test, publishOne places the device and has a certified member publish a
 * proposition with two slots. Each test opens the detail from the main screen's list row or
 * through open(), clicks views, and polls with Jobs.await until asynchronous loads show. It then
 * checks shown texts, started intents, toasts and the stored proposition fetched with Jobs.post.
 * Slots are found by their quoted labels in the skill recycler, and reload depends on a
 * pause/resume making the detail fetch again.
 */
package com.dalnoren.daling.activity.proposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.activity.complain.ComplainOneActivity;
import com.dalnoren.daling.view.SharePopupWindow;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.fragment.ProPositionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The tall screen gives each RecyclerView room to bind all its rows, because a row that is never
 * bound has no text that findShownText could reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PropositionDetailActivityTest {
    /**
     * Set fresh for each test by publishOne; the publisher's id and token are used for the chat
     * target and the stored-detail checks.
     */
    private Jobs.Member publisher;
    private String title;
    private String id;

    @Before
    public void publishOne() throws Exception {
        // The device sits 0.01° south and west of the proposition published below. At latitude
        // 39.9 that is about 1.11 km north-south and 0.85 km east-west, so about 1.40 km in a
        // straight line, the "相距1.4km" the first test waits for.
        Jobs.placeDevice(39.90, 116.39);
        publisher = Jobs.certifiedMember("发布者");
        // The nanoTime suffix makes the title unique, so text searches match only this proposition
        // among others on the backend.
        title = "周末聚会 " + System.nanoTime();
        // Helpers "摄影,主持" give two slots, with 主持 at position 2 in the booking URL.
        // Propositions.publish also sends price 200 and an end five days ahead, which produce the
        // shown "￥200" and "方案确定还剩5天".
        id = Propositions.publish(publisher, title, "1", "110100", 39.91, 116.40, "摄影,主持");
    }

    /** Opens the detail (the page links as the main screen loads them). */
    private ActivityController<PropositionDetailActivity> open() throws Exception {
        // H5Map is filled here the way the main screen fills it, before the activity is built,
        // because booking builds its page link from this map.
        Global.H5Map = (Map) Jobs.post("v1/index/h5url", null).get("response");
        ActivityController<PropositionDetailActivity> c = Robolectric.buildActivity(PropositionDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PropositionDetailActivity.class).putExtra("id", id)).setup();
        PropositionDetailActivity a = c.get();
        // The title appears only once the detail request has answered, so later reads see loaded
        // data.
        Jobs.await(() -> title.equals(Jobs.text(a, R.id.tv_proposition_detail_title)));
        return c;
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so the collect icon's
     * state can be compared with R.mipmap ids.
     */
    private static int imageOf(android.app.Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Resumes the detail after a page or dialog, and waits until the slots show what the stand-in holds. */
    private static void reload(ActivityController<PropositionDetailActivity> c, String slotText) {
        // Pause then resume makes the activity fetch the detail again. The wait then polls until
        // slotText is shown, so callers can read the refreshed state.
        c.pause().resume();
        Jobs.await(() -> Jobs.findShownText(c.get().findViewById(R.id.recyclerview_proposition_detail_skill), slotText) != null);
    }

    private static void clickSlot(PropositionDetailActivity a, String slotText) {
        // The click goes to the label's parent, the slot item, rather than to the label.
        View name = Jobs.findShownText(a.findViewById(R.id.recyclerview_proposition_detail_skill), slotText);
        ((View) name.getParent()).performClick();
    }

    @Test
    public void rowOpensTheDetailWhichShowsAllPartsCollectsAndBooksASlot() throws Exception {
        Jobs.signInNewMember();
        // Appending "" turns whatever object the map holds into the string that the backend dump
        // shows after "memberid=".
        String me = Global.USERINFOMAP.get("id") + "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity loads H5Map on its own; the row's target needs it, so nothing is clicked
        // before it exists.
        Jobs.await(() -> Global.H5Map != null);
        main.findViewById(R.id.view_proposition).performClick();
        // Returns false until the proposition fragment exists and has a view, then true only once
        // its list shows this test's title.
        Jobs.await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ProPositionFragment && f.getView() != null) {
                    return Jobs.findShownText(f.getView(), title) != null;
                }
            }
            return false;
        });
        View row = Jobs.findShownText(main.findViewById(R.id.frame_main_content), title);
        // Climbs from the title text to the row root, which holds the click listener that starts
        // the detail.
        while (row.getId() != R.id.relative_skill_recomd_item_root) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent detail = Jobs.awaitStarted(main);
        assertEquals(id, detail.getStringExtra("id"));

        // The detail is built from the very intent the row started, so the id extra is the one
        // under test.
        ActivityController<PropositionDetailActivity> c = Robolectric.buildActivity(PropositionDetailActivity.class, detail).setup();
        PropositionDetailActivity a = c.get();
        Jobs.await(() -> title.equals(Jobs.text(a, R.id.tv_proposition_detail_title)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.banner_proposition_detail).getVisibility());
        assertEquals("发布者", Jobs.text(a, R.id.tv_proposition_detail_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_proposition_detail_identity_auth).getVisibility());
        assertEquals("方案确定还剩5天", Jobs.text(a, R.id.tv_proposition_detail_countdown_time));
        assertEquals("￥200", Jobs.text(a, R.id.tv_proposition_detail_price));
        assertEquals(title + " 内容", Jobs.text(a, R.id.tv_skill_detail_header_service_content));
        // Slot labels are shown in quotes, so the search text includes them.
        assertNotNull(Jobs.findShownText(a.findViewById(R.id.recyclerview_proposition_detail_skill), "\"主持\""));
        // Distance comes from a later location step, hence a wait and a prefix match rather than a
        // direct check.
        Jobs.await(() -> Jobs.text(a, R.id.tv_proposition_detail_distance).startsWith("相距1.4km"));
        assertEquals("立即预约", Jobs.text(a, R.id.tv_proposition_detail_yuyue));

        // collect, then un-collect
        a.findViewById(R.id.image_proposition_detail_collect).performClick();
        // Each tap toggles the collected state on the backend, and the icon changes once the reply
        // arrives.
        Jobs.await(() -> imageOf(a, R.id.image_proposition_detail_collect) == R.mipmap.pic_collect_icon);
        a.findViewById(R.id.image_proposition_detail_collect).performClick();
        Jobs.await(() -> imageOf(a, R.id.image_proposition_detail_collect) == R.mipmap.pic_uncollect_icon);

        // chat with the publisher
        a.findViewById(R.id.image_proposition_detail_chat).performClick();
        // The chat intent carries the publisher as a targetId in its data URI.
        assertTrue(Jobs.awaitStarted(a).getDataString().contains("targetId=" + publisher.id));

        // book: pick the slot "主持" in the popup; the booking page opens, and its form takes the slot
        a.findViewById(R.id.tv_proposition_detail_yuyue).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_choose_skill_yuyue).performClick();
        // Confirming before any slot is picked only shows this toast, and the popup stays open for
        // the next taps.
        assertEquals("请选择技能", ShadowToast.getTextOfLatestToast());
        Jobs.await(() -> Jobs.findShownText(pop.getContentView(), "主持") != null);
        // Picking 主持, the second helper, gives position=2 in the URL checked below.
        Jobs.findShownText(pop.getContentView(), "主持").performClick();
        pop.getContentView().findViewById(R.id.tv_choose_skill_yuyue).performClick();
        Intent web = Jobs.awaitStarted(a);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertTrue(url, url.contains("yuyue_tian?id=" + id + "&position=2&token="));
        // Jobs.postPage submits the booking page's form; the reply text shows the join succeeded.
        assertTrue(Jobs.postPage(url).contains("加入成功"));
        // After joining, the slot shows "会员" plus the phone from index 7 on; for an 11-digit
        // number that is the last four digits.
        reload(c, "\"会员" + Global.USERINFOMAP.get("phone").toString().substring(7) + "\"");
        assertEquals("已预约", Jobs.text(a, R.id.tv_proposition_detail_yuyue));
        // Read with the publisher's token, the stored detail lists the new member's id among the
        // joiners.
        Map<String, Object> stored = Jobs.post("v1/requires/requires_detail", publisher.token, "id", id);
        assertTrue(stored.toString().contains("memberid=" + me));
    }

    private static void confirmLatestDialog() {
        // Taps the positive button of the most recent AlertDialog, which here is the leave or kick
        // confirmation.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void bookingIsRefusedWhileHoldingASlotOrWhenNoneIsOpenAndAMemberLeaves() throws Exception {
        Jobs.signInNewMember();
        String mine = "\"会员" + Global.USERINFOMAP.get("phone").toString().substring(7) + "\"";
        String myToken = Jobs.myToken();
        // Joining through the backend first means the detail opens already booked by this member.
        assertTrue(Jobs.joinProposition(myToken, id, "1").contains("加入成功"));
        ActivityController<PropositionDetailActivity> c = open();
        PropositionDetailActivity a = c.get();
        assertEquals("已预约", Jobs.text(a, R.id.tv_proposition_detail_yuyue));
        a.findViewById(R.id.tv_proposition_detail_yuyue).performClick();
        assertEquals("你已加入该提议", ShadowToast.getTextOfLatestToast());
        // Tapping another slot while holding one is refused with the same toast.
        clickSlot(a, "\"主持\"");
        assertEquals("你已加入该提议", ShadowToast.getTextOfLatestToast());

        // leaving: the own slot, confirmed; the detail reloads with the slot open
        clickSlot(a, mine);
        confirmLatestDialog();
        // The freed slot shows its skill label "摄影" again, which marks the reload after leaving.
        Jobs.await(() -> Jobs.findShownText(a.findViewById(R.id.recyclerview_proposition_detail_skill), "\"摄影\"") != null);
        assertEquals("立即预约", Jobs.text(a, R.id.tv_proposition_detail_yuyue));
        assertTrue(Jobs.post("v1/requires/requires_detail", myToken, "id", id).toString().contains("isjoin=0"));

        // both slots taken by others: refused
        Jobs.Member x = Jobs.certifiedMember("甲"), y = Jobs.certifiedMember("乙");
        Jobs.joinProposition(x.token, id, "1");
        Jobs.joinProposition(y.token, id, "2");
        // Waits for the second joiner's name, which shows that the reload has caught up with both
        // joins.
        reload(c, "\"乙\"");
        a.findViewById(R.id.tv_proposition_detail_yuyue).performClick();
        assertEquals("提议人数已满", ShadowToast.getTextOfLatestToast());

        // share and report from the toolbar's more menu
        android.view.ViewGroup bar = a.findViewById(R.id.toolbar_base_activity);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // An exact class match picks plain ImageView children of the toolbar and skips
            // subclasses; the tapped icon opens the more menu.
            if (bar.getChildAt(i).getClass() == ImageView.class) {
                bar.getChildAt(i).performClick();
            }
        }
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_share_complaint_share).performClick();
        // Share replaces the latest popup with a SharePopupWindow.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupWindow);
        // The menu reference kept from before is still used, so the report entry is tapped in the
        // same menu.
        menu.getContentView().findViewById(R.id.tv_share_complaint_complaint).performClick();
        Intent complain = Jobs.awaitStarted(a);
        assertEquals(ComplainOneActivity.class.getName(), complain.getComponent().getClassName());
        assertEquals(id, complain.getStringExtra("id"));
        // Kind "1" tells the complaint flow that a proposition is being reported.
        assertEquals("1", complain.getStringExtra("kind"));
    }

    @Test
    public void publisherKicksAMember() throws Exception {
        Jobs.Member helper = Jobs.certifiedMember("帮手");
        Jobs.joinProposition(helper.token, id, "1");
        // Signing in as the publisher switches the detail into the owner's view.
        Jobs.signIn(publisher.phone, "secret1");
        ActivityController<PropositionDetailActivity> c = open();
        PropositionDetailActivity a = c.get();
        // The publisher has no booking bar.
        assertEquals(View.GONE, a.findViewById(R.id.linear_proposition_detail_bottom).getVisibility());
        // For the publisher, tapping a joined member's slot and confirming removes that member,
        // and the backend then shows them as not joined.
        clickSlot(a, "\"帮手\"");
        confirmLatestDialog();
        Jobs.await(() -> Jobs.findShownText(a.findViewById(R.id.recyclerview_proposition_detail_skill), "\"摄影\"") != null);
        assertTrue(Jobs.post("v1/requires/requires_detail", helper.token, "id", id).toString().contains("isjoin=0"));
    }
}
