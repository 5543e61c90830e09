/*
 * Runs Robolectric tests of the home screen MainActivity against the backend. They cover tab
 * switching, the guide layer, drawer counts and links, avatar upload, key and permission handling,
 * recreation, and the publish menu's quota. Most tests begin with startMain and use the statically
 * imported SkillSupport helpers (click, field, next, publishSkill), with Jobs providing sign-in
 * and polling. Assertions read the shared static maps Global.USERINFOMAP and Global.H5Map after
 * the app has filled them. Every test here runs with Jobs.FixedGeocoder installed as a shadow.
 */
package com.dalnoren.daling.activity;

import static com.dalnoren.daling.Jobs.text;
import static com.dalnoren.daling.activity.findskill.SkillSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.publish.skill.PublishSkillActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.fragment.*;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.FixedGeocoder.class)
public class MainJobTest {

    /**
     * Counts the decor view's direct children whose class name contains "Controller". A result of
     * 1 means a guide layer is attached and 0 means none is.
     */
    private static long guidePages(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return IntStream.range(0, decor.getChildCount()).filter(i -> decor.getChildAt(i).getClass().getName().contains("Controller")).count();
    }

    /**
     * Clicks a bottom-nav item, then collects the fragments that are not hidden and whose class is
     * in the app's package. The package filter keeps library fragments out. The size check fails
     * if a switch leaves two tabs shown, or none.
     */
    private static Fragment tab(MainActivity main, int item) {
        click(main.getWindow().getDecorView(), item);
        List<Fragment> shown = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> !f.isHidden() && f.getClass().getName().startsWith("com.dalnoren")).collect(Collectors.toList());
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void tabsGuideAndDrawers() throws Exception {
        MainActivity main = startMain();
        // A freshly opened home screen carries exactly one guide layer.
        assertEquals(1, guidePages(main));
        assertTrue(tab(main, R.id.view_proposition) instanceof ProPositionFragment);
        assertTrue(tab(main, R.id.view_date) instanceof DateFragment);
        assertTrue(tab(main, R.id.view_nav_me) instanceof MeFragment);
        assertTrue(tab(main, R.id.view_find_skill) instanceof SkillFragment);

        // The left drawer shows the signed-in nickname from USERINFOMAP. A new member has no
        // friends and no pairs, so both counts read zero, and the right menu's count keeps its
        // text suffix.
        assertEquals(Global.USERINFOMAP.get("nickname"), text(main, R.id.tv_left_drawer_nickname));
        assertEquals("0", text(main, R.id.tv_left_friends_num));
        assertEquals("0个配对", text(main, R.id.tv_right_menu_pair_num));
        main.findViewById(R.id.tv_left_menu_about_me).performClick();
        // The about-me link starts WebActivity. Its url extra begins with the about_us H5 address,
        // and startsWith allows for parameters appended after it.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith(Global.H5Map.get("about_us")));

        // In the right menu pager, the chat entry selects page 1 and the all-pairs entry returns
        // to page 0.
        ViewPager pager = main.findViewById(R.id.viewpager_right_menu);
        main.findViewById(R.id.tv_right_menu_chat).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.tv_right_menu_all_pairs).performClick();
        assertEquals(0, pager.getCurrentItem());
        // the guide shows once (last: a second home screen takes over the static fragment manager)
        assertEquals(0, guidePages(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void avatarIsPickedUploadedAndShown() throws Exception {
        MainActivity main = startMain();
        // Tapping the drawer avatar starts a picker. The test answers it with a small cached file
        // as if the user had chosen it.
        main.findViewById(R.id.image_left_drawerlayout_avatar).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        File png = new File(main.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // These are the eight bytes of the standard PNG file signature, which is enough for
            // the file to be read as a PNG.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // String.valueOf turns a missing avatar_url into "null", so the polled check does not
        // throw before the value arrives. It passes once the url contains /files/.
        Jobs.await(() -> String.valueOf(Global.USERINFOMAP.get("avatar_url")).contains("/files/"));
    }

    @Test
    public void keysPermissionsAndRecreation() throws Exception {
        // Signs in without startMain because this test needs the controller itself, for focus
        // changes and recreate.
        Jobs.signInNewMember();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // a volume key is left to the system
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // a denied permission is not asked for again when the window regains focus
        home.windowFocusChanged(true);
        // Gaining focus makes the activity request a permission, and that request object is kept.
        // After denying it with code 1 and cycling focus, assertSame passes only if no newer
        // request replaced it.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        home.windowFocusChanged(false).windowFocusChanged(true);
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        // recreated (e.g. rotated): the restored skill list is not left beside the new tabs
        home.recreate();
        // After recreate the controller holds the new instance. tab() then checks that exactly one
        // app fragment is visible.
        assertTrue(tab(home.get(), R.id.view_proposition) instanceof ProPositionFragment);
    }

    /**
     * The popup is read from the private field mFabuPopupwindow because it cannot be reached
     * through the activity's view tree.
     */
    private static PopupWindow publishMenu(MainActivity main) throws Exception {
        click(main.getWindow().getDecorView(), R.id.view_nav_fabu);
        PopupWindow menu = field(main, "mFabuPopupwindow");
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void publishMenuWithinAndOverQuota() throws Exception {
        MainActivity main = startMain();
        // Within quota, the skill button starts PublishSkillActivity directly.
        publishMenu(main).getContentView().findViewById(R.id.image_fabu_skill).performClick();
        assertEquals(PublishSkillActivity.class.getName(), next(main));

        // an uncertified member may hold two skills and no proposition
        String token = (String) Global.readSerializeData(main, "com.dalnoren.dalingtoken");
        // Two skills are published on the server, then refresh_userinfo_flag is broadcast so the
        // app reloads member info. The await holds until my_fabu_skill reads "2", so the reopened
        // menu sees the new count.
        publishSkill(token, "吉他入门", "80", "203", 0);
        publishSkill(token, "钢琴入门", "90", "203", 0);
        new DalnorenBroadcastUtils(main).sendBroadcast("refresh_userinfo_flag", null);
        Jobs.await(() -> "2".equals(Global.USERINFOMAP.get("my_fabu_skill")));
        PopupWindow menu = publishMenu(main);
        menu.getContentView().findViewById(R.id.image_fabu_skill).performClick();
        // Over quota, no activity starts and a limit dialog opens instead. Confirming it closes it
        // and shows a second dialog. That dialog's identify button opens the ID certification page
        // with the member's id as userid.
        Dialog limit = ShadowDialog.getLatestDialog();
        assertNull(shadowOf(main).getNextStartedActivity());
        limit.findViewById(R.id.tv_publish_limit_remind_confirm).performClick();
        assertFalse(limit.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_identify_money_auth_identify).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").startsWith(Global.H5Map.get("geren_idcard_renzheng") + "?userid=" + Global.USERINFOMAP.get("id")));

        // The proposition button also shows a dialog and starts nothing, since this member may
        // hold no proposition.
        menu.getContentView().findViewById(R.id.image_fabu_proposition).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
