/*
 * Tests the SMS login screen reached from the password login screen. askCode is the shared first
 * half: it opens the screen from a real click with activity checks on, types the phone and
 * requests a code. One test then enters the code read back from the backend and expects the home
 * screen. The other enters a wrong code, then an unregistered phone, and expects refusals with no
 * screen change.
 */
package com.dalnoren.daling.activity.login;

import static com.dalnoren.daling.Jobs.awaitToast;
import static com.dalnoren.daling.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.data.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastLoginJobTest {

    /**
     * From the login screen to the SMS login screen, a code asked for the phone; returns the screen.
     * Activity checking is on, as on a device: a screen missing from the manifest fails the start.
     */
    private static FastLoginActivity askCode(LoginActivity login, String phone) {
        shadowOf(login.getApplication()).checkActivities(true);
        login.findViewById(R.id.tv_login_fast_login).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // The target is checked before it is built, so a wrong destination fails here rather than
        // inside setup().
        assertEquals(FastLoginActivity.class.getName(), next.getComponent().getClassName());
        FastLoginActivity fast = Robolectric.buildActivity(FastLoginActivity.class, next).setup().get();
        type(fast, R.id.edit_fast_login_phone, phone);
        fast.findViewById(R.id.tv_fast_login_get_veri_code).performClick();
        // Returns only after the code button turns disabled, so callers read the code from the
        // backend after the send request.
        Jobs.await(() -> !fast.findViewById(R.id.tv_fast_login_get_veri_code).isEnabled());
        return fast;
    }

    @Test
    public void smsLoginWithTheSentCodeOpensMain() throws Exception {
        String phone = Jobs.newPhone();
        Jobs.register(phone, "secret1", "短信");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FastLoginActivity fast = askCode(login, phone);
        type(fast, R.id.edit_fast_login_veri_code, Jobs.backend().smsCode(phone, "2"));
        fast.findViewById(R.id.tv_fast_login_start).performClick();
        Intent main = Jobs.awaitStarted(fast);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The signed-in member's phone ends up in Global.USERINFOMAP. Both the SMS screen and the
        // password login screen beneath it finish.
        assertEquals(phone, Global.USERINFOMAP.get("phone"));
        assertTrue(fast.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void smsLoginRefusesAWrongCodeAndAnUnknownPhone() throws Exception {
        String phone = Jobs.newPhone();
        Jobs.register(phone, "secret1", "错码");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FastLoginActivity fast = askCode(login, phone);
        String code = Jobs.backend().smsCode(phone, "2");
        // Uses whichever of the two fixed codes differs from the sent one, so the entered code is
        // surely wrong.
        type(fast, R.id.edit_fast_login_veri_code, code.equals("000000") ? "111111" : "000000");
        fast.findViewById(R.id.tv_fast_login_start).performClick();
        awaitToast("验证码错误或已过期");
        // A wrong code leaves no dialog showing, starts no screen and keeps the SMS screen open.
        LoginJobTest.assertNoDialogShowing();
        assertNull(shadowOf(fast).getNextStartedActivity());
        assertFalse(fast.isFinishing());

        String unknown = Jobs.newPhone();
        // The phone field is replaced by a number never registered. Asking for a code must be
        // refused, and the backend must hold no code for it.
        type(fast, R.id.edit_fast_login_phone, unknown);
        fast.findViewById(R.id.tv_fast_login_get_veri_code).performClick();
        awaitToast("该手机号未注册");
        assertNull(Jobs.backend().smsCode(unknown, "2"));
    }
}
