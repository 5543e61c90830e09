/*
 * Exercises the password reset screen against the backend. The first test opens it from the login
 * screen's link, requests a code and reads the sent code back from the backend. It then sets a new
 * password and signs in with it. The second test checks the local phone and password rules and
 * then a wrong code. Signing in with the old password afterwards proves nothing changed.
 */
package com.dalnoren.daling.activity.forgetpwd;

import static com.dalnoren.daling.Jobs.awaitToast;
import static com.dalnoren.daling.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdJobTest {

    @Test
    public void codeSentThenNewPasswordSetAndUsableForLogin() throws Exception {
        String phone = Jobs.newPhone();
        Jobs.register(phone, "secret1", "忘记");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, next).setup().get();
        type(forget, R.id.edit_forget_pwd_phone, phone);
        forget.findViewById(R.id.tv_forget_pwd_get_veri_code).performClick();
        // The code is read from the backend only after the button turns disabled, so the read
        // follows the send request.
        Jobs.await(() -> !forget.findViewById(R.id.tv_forget_pwd_get_veri_code).isEnabled());
        type(forget, R.id.edit_forget_pwd_veri_code, Jobs.backend().smsCode(phone, "2"));
        type(forget, R.id.edit_forget_pwd, "newpass1");
        forget.findViewById(R.id.tv_forget_pwd_set_pwd).performClick();
        awaitToast("密码修改成功");
        // After success the screen stays open. The sign-in with the new password is what shows the
        // change took effect.
        assertFalse(forget.isFinishing());
        Jobs.signIn(phone, "newpass1");
    }

    @Test
    public void refusesShortInputsAndAWrongCodeKeepingTheOldPassword() throws Exception {
        String phone = Jobs.newPhone();
        Jobs.register(phone, "secret1", "旧码");
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // Dropping the first character makes the phone one short. With the code and password
        // valid, only the phone can cause the phone_input_error toast.
        type(forget, R.id.edit_forget_pwd_phone, phone.substring(1));
        type(forget, R.id.edit_forget_pwd_veri_code, "123456");
        type(forget, R.id.edit_forget_pwd, "newpass1");
        forget.findViewById(R.id.tv_forget_pwd_set_pwd).performClick();
        assertEquals(forget.getString(R.string.phone_input_error), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.edit_forget_pwd_phone, phone);
        // With the phone now valid, a five-character password is refused with pwd_limit_remind.
        type(forget, R.id.edit_forget_pwd, "12345");
        forget.findViewById(R.id.tv_forget_pwd_set_pwd).performClick();
        assertEquals(forget.getString(R.string.pwd_limit_remind), ShadowToast.getTextOfLatestToast());

        forget.findViewById(R.id.tv_forget_pwd_get_veri_code).performClick();
        Jobs.await(() -> !forget.findViewById(R.id.tv_forget_pwd_get_veri_code).isEnabled());
        String code = Jobs.backend().smsCode(phone, "2");
        // Uses whichever of the two fixed codes differs from the one sent, so the entered code is
        // surely wrong.
        type(forget, R.id.edit_forget_pwd_veri_code, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.edit_forget_pwd, "newpass1");
        forget.findViewById(R.id.tv_forget_pwd_set_pwd).performClick();
        awaitToast("验证码错误或已过期");
        // The old password still signs in, so the failed reset left it unchanged.
        Jobs.signIn(phone, "secret1");
    }
}
