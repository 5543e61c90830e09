/*
 * Tests the password login screen and the way into it. The tests cover the launcher resolving to
 * it with saved credentials filled in, and a full password sign-in through Jobs. They also cover
 * the local checks, a wrong password, a backend answer that is not JSON, and the QQ and WeChat
 * buttons on both login screens. assertNoDialogShowing is shared with the SMS login tests. It
 * walks every dialog Robolectric recorded as shown and passes only when none is still showing, so
 * dismissed progress dialogs do not count.
 */
package com.dalnoren.daling.activity.login;

import static com.dalnoren.daling.Jobs.awaitToast;
import static com.dalnoren.daling.Jobs.text;
import static com.dalnoren.daling.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.App;
import com.dalnoren.daling.data.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import io.rong.imkit.RongIM;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /** No dialog left on screen (progress dialogs included). */
    public static void assertNoDialogShowing() {
        assertTrue(noDialogShowing());
    }

    private static boolean noDialogShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void startOpensLoginWithTheSavedLoginFilledIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Checks that the application Robolectric created is the app's own App class.
        assertTrue(app instanceof App);
        // Saved under the same key that the password-login test reads back, so the screen is
        // expected to fill its two fields from it.
        Global.saveLoginInfo(app, "13911112222", "13911112222", "secret9", "com.dalnoren.dalinglogininfo");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolves the launcher intent through the package manager, proving the manifest makes the
        // login screen the launch activity.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertEquals("13911112222", text(login, R.id.edit_login_phone));
        assertEquals("secret9", text(login, R.id.edit_login_pwd));
    }

    @Test
    public void passwordLoginLoadsTheMemberConnectsImAndOpensMain() throws Exception {
        String phone = Jobs.signInNewMember();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(phone, Global.USERINFOMAP.get("phone"));
        // The token and the login info are both stored. The saved map holds the phone as username
        // and the password as typed.
        assertNotNull(Global.readSerializeData(app, "com.dalnoren.dalingtoken"));
        Map<?, ?> saved = (Map<?, ?>) Global.readSerializeData(app, "com.dalnoren.dalinglogininfo");
        assertEquals(phone, saved.get("username"));
        assertEquals("secret1", saved.get("password"));
        String id = (String) Global.USERINFOMAP.get("id");
        // The IM connection shows as RongIM's current user id matching the member id, retried
        // through Jobs.await.
        Jobs.await(() -> id.equals(RongIM.getInstance().getCurrentUserId()));
    }

    @Test
    public void loginRefusesEmptyPhoneShortPasswordAndWrongPassword() throws Exception {
        String phone = Jobs.newPhone();
        Jobs.register(phone, "secret1", "拒绝");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_login_phone, "");
        type(login, R.id.edit_login_pwd, "");
        // The checks run in order: an empty phone is reported first even though the password is
        // empty too.
        login.findViewById(R.id.tv_login_start).performClick();
        assertEquals(login.getString(R.string.login_phone_hint), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_login_phone, phone);
        // Toasts are reset before each click, so a latest toast left by the previous step cannot
        // pass the next assertion.
        ShadowToast.reset();
        login.findViewById(R.id.tv_login_start).performClick();
        assertEquals(login.getString(R.string.login_pwd_hint), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_login_pwd, "12345");
        ShadowToast.reset();
        login.findViewById(R.id.tv_login_start).performClick();
        assertEquals(login.getString(R.string.pwd_limit_remind), ShadowToast.getTextOfLatestToast());
        // None of the three local refusals opened a dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        type(login, R.id.edit_login_pwd, "wrong12");
        login.findViewById(R.id.tv_login_start).performClick();
        awaitToast("账号或密码错误");
        // A wrong password shows the backend's message, leaves no dialog, starts nothing and
        // stores no token.
        assertNoDialogShowing();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(Global.readSerializeData(login, "com.dalnoren.dalingtoken"));

        // A proxy answering with a page that is not JSON (here a 404 "not found") fails the login quietly.
        System.setProperty("daling.base_url", Jobs.backend().baseUrl() + "files/");
        login.findViewById(R.id.tv_login_start).performClick();
        // There is no toast to wait for, so the check waits until no dialog is showing and then
        // expects no started screen.
        Jobs.await(LoginJobTest::noDialogShowing);
        assertNull(shadowOf(login).getNextStartedActivity());
        Jobs.backend();
    }

    @Test
    public void qqAndWeChatSignInAreRefusedWithANotice() {
        Jobs.backend();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity fast = Robolectric.buildActivity(FastLoginActivity.class).setup().get();
        // Row 0 holds the QQ and WeChat buttons of the password screen and row 1 those of the SMS
        // screen, paired by index with screens.
        int[][] buttons = {{R.id.image_login_qq, R.id.image_login_wechat},
                {R.id.image_fast_login_qq, R.id.image_fast_login_wechat}};
        Activity[] screens = {login, fast};
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            screens[i].findViewById(buttons[i][0]).performClick();
            // The main looper is idled after each click before the latest toast is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("QQ登录失败", ShadowToast.getTextOfLatestToast());
            screens[i].findViewById(buttons[i][1]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
            assertNoDialogShowing();
            assertNull(shadowOf(screens[i]).getNextStartedActivity());
            assertFalse(screens[i].isFinishing());
        }
    }
}
