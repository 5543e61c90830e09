/*
 * Robolectric tests of the two-step registration. Step one takes a phone, an SMS code and a
 * password. Step two takes a nickname, hometown, birthday, gender and avatar, after which the
 * register button turns selected. The helpers chain together: openRegister reaches
 * RegisterActivity from the login screen, stepOne fills step one with the code read from the
 * backend, hometown picks a province and city in RegisterAddressActivity and feeds back its
 * result, and birthdayGenderAndAvatar fills the rest. Step two's views exist only while step two
 * shows, so the tests check findViewById for null to tell which step is on screen.
 */
package com.dalnoren.daling.activity.register;

import static com.dalnoren.daling.Jobs.awaitToast;
import static com.dalnoren.daling.Jobs.text;
import static com.dalnoren.daling.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.login.LoginActivity;
import com.dalnoren.daling.data.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    /**
     * RegisterActivity is built from the intent that the login screen's register link starts, so
     * it gets whatever extras that link supplies.
     */
    private static RegisterActivity openRegister() {
        Jobs.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_to_register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    private static void stepOne(RegisterActivity reg, String phone, boolean rightCode) {
        type(reg, R.id.edit_register_one_phone, phone);
        reg.findViewById(R.id.tv_register_one_get_veri_code).performClick();
        Jobs.await(() -> !reg.findViewById(R.id.tv_register_one_get_veri_code).isEnabled());
        String code = Jobs.backend().smsCode(phone, "1");
        // For the wrong case the code is "000000", or "111111" if the real code happens to be
        // "000000", so it can never match by chance.
        type(reg, R.id.edit_register_one_veri_code, rightCode ? code : code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.edit_register_one_pwd, "secret1");
        reg.findViewById(R.id.tv_register_one_next).performClick();
    }

    /**
     * The search runs inside Jobs.await, so it repeats until a bound row shows the title. Only
     * attached children are searched, and true is returned only after the click.
     */
    private static void clickRow(RecyclerView list, String title) {
        Jobs.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (title.equals(((TextView) row.findViewById(R.id.tv_item_choose_name)).getText().toString())) {
                    row.performClick();
                    return true;
                }
            }
            return false;
        });
    }

    private static void hometown(RegisterActivity reg) {
        reg.findViewById(R.id.tv_register_two_hometown).performClick();
        Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
        RegisterAddressActivity address = Robolectric.buildActivity(RegisterAddressActivity.class, pick).setup().get();
        RecyclerView list = address.findViewById(R.id.recycler_register_choose_address);
        // The province is chosen first and then the city, as two clicks in the same list.
        clickRow(list, "江苏省");
        clickRow(list, "南京市");
        // a divider line is drawn in the gap under each row
        List<RectF> lines = new ArrayList<>();
        // The Canvas subclass records every drawRect call instead of drawing. A copy of each rect
        // is stored, so later changes to the passed object leave the list unchanged.
        list.draw(new Canvas() {
            @Override
            public void drawRect(RectF r, Paint paint) {
                lines.add(new RectF(r));
            }
        });
        int under = list.getChildAt(0).getBottom();
        // The divider must span the full width from the first row's bottom down 1 dp. With a row
        // bottom of 120 and 1 dp equal to 2 px, that is RectF(0, 120, width, 122).
        assertTrue(lines.contains(new RectF(0, under, list.getWidth(), under + Global.dipTopx(address, 1))));
        Jobs.findText(address.getWindow().getDecorView(), address.getString(R.string.confirm)).performClick();
        assertTrue(address.isFinishing());
        // The address screen's code and intent are passed straight back to the register screen,
        // which shows the choice as "江苏省-南京市".
        shadowOf(reg).receiveResult(pick, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("江苏省-南京市", text(reg, R.id.tv_register_two_hometown));
    }

    private static void birthdayGenderAndAvatar(RegisterActivity reg) throws Exception {
        reg.findViewById(R.id.tv_register_two_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, so month 4 is shown as 05 in "1995-05-05".
        date.updateDate(1995, 4, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so that the date callback has updated the label before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1995-05-05 (金牛座)", text(reg, R.id.tv_register_two_birthday));
        reg.findViewById(R.id.tv_register_two_gender).performClick();
        // Item 1 of the gender list is "女". After registering, it is stored as gender "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(reg, R.id.tv_register_two_gender));

        reg.findViewById(R.id.image_register_two_avatar).performClick();
        // Confirming the avatar dialog starts a picker activity for result. The test answers it
        // with a file instead of a real picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(reg).getNextStartedActivityForResult().intent;
        File image = new File(reg.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8×8 PNG is written to the cache dir and returned with RESULT_OK as a file Uri.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(reg).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void registerBothStepsLogsInAndOpensMain() throws Exception {
        RegisterActivity reg = openRegister();
        String phone = Jobs.newPhone();
        stepOne(reg, phone, true);
        Jobs.await(() -> reg.findViewById(R.id.edit_register_two_nickname) != null);

        hometown(reg);

        type(reg, R.id.edit_register_two_nickname, "新人");
        birthdayGenderAndAvatar(reg);
        Jobs.await(() -> reg.findViewById(R.id.tv_register_two_register).isSelected());

        // Intents started earlier by the pickers are drained first, so that awaitStarted below
        // receives the MainActivity intent.
        while (shadowOf(reg).getNextStartedActivity() != null) {
            // the picker intents started above
        }
        reg.findViewById(R.id.tv_register_two_register).performClick();
        Intent main = Jobs.awaitStarted(reg);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, Global.USERINFOMAP.get("phone"));
        assertEquals("新人", Global.USERINFOMAP.get("nickname"));
        assertEquals("2", Global.USERINFOMAP.get("gender"));
        assertEquals("1995-05-05", Global.USERINFOMAP.get("birthday"));
        // The hometown is stored as the code of the chosen city, 320100, not as its name.
        assertEquals("320100", Global.USERINFOMAP.get("hometown"));
        assertTrue(((String) Global.USERINFOMAP.get("avatar_url")).startsWith(Jobs.backend().baseUrl() + "files/"));
        assertTrue(reg.isFinishing());
    }

    @Test
    public void backFromStepTwoForgetsItsBirthdayGenderAndAvatar() throws Exception {
        RegisterActivity reg = openRegister();
        stepOne(reg, Jobs.newPhone(), true);
        Jobs.await(() -> reg.findViewById(R.id.edit_register_two_nickname) != null);
        type(reg, R.id.edit_register_two_nickname, "新人");
        hometown(reg);
        birthdayGenderAndAvatar(reg);
        Jobs.await(() -> reg.findViewById(R.id.tv_register_two_register).isSelected());
        // back to step one, on to step two again: only name and hometown entered this time
        reg.findViewById(R.id.image_register_two_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reg.findViewById(R.id.edit_register_two_nickname));
        reg.findViewById(R.id.tv_register_one_next).performClick();
        Jobs.await(() -> reg.findViewById(R.id.edit_register_two_nickname) != null);
        type(reg, R.id.edit_register_two_nickname, "新人");
        hometown(reg);
        assertEquals("", text(reg, R.id.tv_register_two_birthday));
        assertFalse(reg.findViewById(R.id.tv_register_two_register).isSelected());
    }

    @Test
    public void stepOneNeedsAnElevenDigitPhoneAndTheRightCode() throws Exception {
        RegisterActivity reg = openRegister();
        // A ten-digit number is refused with phone_input_error before any code is requested, so
        // the button stays enabled.
        type(reg, R.id.edit_register_one_phone, "1390000123");
        reg.findViewById(R.id.tv_register_one_get_veri_code).performClick();
        assertEquals(reg.getString(R.string.phone_input_error), ShadowToast.getTextOfLatestToast());
        assertTrue(reg.findViewById(R.id.tv_register_one_get_veri_code).isEnabled());

        String phone = Jobs.newPhone();
        // A wrong code keeps the screen on step one, since step two's nickname field never
        // appears.
        stepOne(reg, phone, false);
        awaitToast("验证码错误或已过期");
        assertNull(reg.findViewById(R.id.edit_register_two_nickname));
    }
}
