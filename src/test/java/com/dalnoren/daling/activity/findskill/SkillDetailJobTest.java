/*
 * Exercises SkillDetailActivity for a published skill: the header text, the collect toggle, liking
 * a comment and opening its image, chat, booking, and the toolbar menu with sharing and the
 * two-step complaint through ComplainOneActivity and ComplainTwoActivity. detail builds the
 * activity and waits on the private mSkillMap field, which is filled once the detail has loaded.
 * The other steps read private fields and popup views in the same way. Changes made off screen,
 * through Jobs.post or an H5 page posted with Jobs.postPage, are expected to show after the
 * controller is paused and resumed, so the detail reloads on resume.
 */
package com.dalnoren.daling.activity.findskill;

import static com.dalnoren.daling.Jobs.text;
import static com.dalnoren.daling.activity.findskill.SkillSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.*;
import android.widget.*;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.complain.ComplainOneActivity;
import com.dalnoren.daling.activity.complain.ComplainTwoActivity;
import com.dalnoren.daling.adapter.findskill.SkillDetailCommentAdapter;
import com.dalnoren.daling.data.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.FixedGeocoder.class)
public class SkillDetailJobTest {

    /**
     * Robolectric records the resource id a drawable was created from, so icons are compared by
     * mipmap id rather than by pixels.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Opens the skill's detail and waits until it has loaded. */
    public static ActivityController<SkillDetailActivity> detail(String id) throws Exception {
        // The controller is returned, not just the activity, so callers can pause and resume it
        // later.
        ActivityController<SkillDetailActivity> c = Robolectric.buildActivity(SkillDetailActivity.class, new Intent().putExtra("id", id)).setup();
        Jobs.await(() -> field(c.get(), "mSkillMap") != null);
        return c;
    }

    @Test
    public void detailShowsTheSkillAndItsActionsWork() throws Exception {
        String publisher = newPublisher();
        String id = publishSkill(publisher, "摄影跟拍半天", "300", "303", 0);
        String photo = Jobs.backend().baseUrl() + "img/work.png";
        // A second new publisher posts an evaluation with score 4 and one image, which gives the
        // header its count of one and the comment row one thumbnail.
        Jobs.postPage(Jobs.backend().baseUrl() + "h5/jineng_eva_list", "token", newPublisher(), "id", id, "score", "4", "content", "拍得很好", "images", photo);
        startMain();
        ActivityController<SkillDetailActivity> c = detail(id);
        SkillDetailActivity d = c.get();
        assertEquals("摄影跟拍半天", text(d, R.id.tv_skill_detail_header_title));
        // The three header fields are joined with single spaces so one assertion covers all of
        // them.
        assertEquals("300元/小时 服务方式：当面服务 服务范围：上海市", text(d, R.id.tv_skill_detail_header_price) + " "
                + text(d, R.id.tv_skill_detail_header_service_type) + " " + text(d, R.id.tv_skill_detail_header_service_range));
        assertEquals(" 评价(1)", text(d, R.id.tv_skill_detail_header_comment_num));

        // the icon and the selected state both follow the server
        ImageView collect = d.findViewById(R.id.image_skill_detail_collect);
        collect.performClick();
        // The icon changes only after the server has answered, hence the wait before the selected
        // state is checked.
        Jobs.await(() -> icon(collect) == R.mipmap.pic_collect_icon);
        assertTrue(collect.isSelected());
        collect.performClick();
        Jobs.await(() -> icon(collect) == R.mipmap.pic_uncollect_icon);
        assertFalse(collect.isSelected());
        // collected on another device: the next resume shows it
        String token = (String) Global.readSerializeData(d, "com.dalnoren.dalingtoken");
        Jobs.post("v1/favorites/add", token, "contentid", id, "typeid", "2");
        c.pause().resume();
        Jobs.await(collect::isSelected);
        assertEquals(R.mipmap.pic_collect_icon, icon(collect));

        // like the comment, then browse its image
        SkillDetailCommentAdapter comments = field(d, "mAdapter");
        ViewGroup list = d.findViewById(R.id.recycler_skill_detail);
        // Index 0 is the only comment on this skill.
        View row = row(list, comments, 0);
        row.findViewById(R.id.tv_skill_detail_comment_item_zan).performClick();
        // zans is held as a string in the comment map, so the count is compared as the text "1".
        Jobs.await(() -> "1".equals(((Map<?, ?>) comments.mList.get(0)).get("zans")));
        ((ViewGroup) row.findViewById(R.id.linear_skill_detail_comment_item_thumbs)).getChildAt(0).performClick();
        // Tapping the first thumbnail opens the image in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        d.findViewById(R.id.image_skill_detail_chat).performClick();
        Intent chat = shadowOf(d).getNextStartedActivity();
        // The chat is addressed by the publisher's userid in the intent's data URI, and the skill
        // id goes along as an extra.
        assertEquals(((Map<?, ?>) field(d, "mSkillMap")).get("userid"), chat.getData().getQueryParameter("targetId"));
        assertEquals(id, chat.getStringExtra("id"));

        // reserve opens the booking page; once booked, the button only says so
        d.findViewById(R.id.tv_skill_detail_yuyue).performClick();
        Intent book = shadowOf(d).getNextStartedActivity();
        // startsWith allows more parameters after the id in the booking URL.
        assertTrue(book.getStringExtra("url").startsWith(Global.H5Map.get("yuyue_jineng") + "?id=" + id));
        Jobs.postPage(Jobs.backend().baseUrl() + "h5/yuyue_jineng", "token", token, "id", id);
        c.pause().resume();
        Jobs.await(() -> "已预约".equals(text(d, R.id.tv_skill_detail_yuyue)));
        d.findViewById(R.id.tv_skill_detail_yuyue).performClick();
        // Once booked, a tap only shows this toast and, as the next assertion checks, starts no
        // activity.
        assertEquals("你已预约过该技能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void shareRefusedAndReportSentFromTheDetail() throws Exception {
        String id = publishSkill(newPublisher(), "代写文案", "100", "403", 0);
        startMain();
        SkillDetailActivity d = detail(id).get();
        ((View) field(d, "mToolbarRightView")).performClick();
        PopupWindow menu = field(d, "mPopupWindow");
        menu.getContentView().findViewById(R.id.tv_share_complaint_share).performClick();
        PopupWindow share = field(menu, "mSharePopupWindow");
        assertTrue(share.isShowing());
        ((ViewGroup) ((ViewGroup) share.getContentView()).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        menu.getContentView().findViewById(R.id.tv_share_complaint_complaint).performClick();
        Intent report = shadowOf(d).getNextStartedActivity();
        assertEquals("2", report.getStringExtra("kind"));
        ComplainOneActivity one = Robolectric.buildActivity(ComplainOneActivity.class, report).setup().get();
        one.findViewById(R.id.tv_complain_one_next).performClick();
        // Next with no reason chosen starts nothing.
        assertNull(shadowOf(one).getNextStartedActivity());
        ListView reasons = one.findViewById(R.id.listview_complain_one);
        assertEquals(5, reasons.getAdapter().getCount());
        // Picks the second of the five reasons.
        reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.tv_complain_item_name).performClick();
        one.findViewById(R.id.tv_complain_one_next).performClick();
        Intent second = shadowOf(one).getNextStartedActivity();
        assertEquals(id, second.getStringExtra("contentid"));

        ComplainTwoActivity two = Robolectric.buildActivity(ComplainTwoActivity.class, second).setup().get();
        two.findViewById(R.id.tv_complain_two_next).performClick();
        // Next with an empty description keeps the second step open.
        assertFalse(two.isFinishing());
        ((TextView) two.findViewById(R.id.edit_complain_two_content)).setText("发布虚假广告");
        two.findViewById(R.id.tv_complain_two_next).performClick();
        Jobs.await(two::isFinishing);
        assertEquals(1009, shadowOf(two).getResultCode());
        // Result 1009 from the second step must make the first step finish too.
        shadowOf(one).receiveResult(second, 1009, null);
        assertTrue(one.isFinishing());
    }
}
