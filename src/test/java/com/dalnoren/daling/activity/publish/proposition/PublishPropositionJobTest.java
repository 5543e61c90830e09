/*
 * Robolectric tests of publishing and editing a proposition through PublishPropositionActivity,
 * with Jobs.FixedGeocoder shadowing the geocoder. Picks provides the signed-in main screen, the
 * image picker answers and the page routes. The helpers here fill the form: helper gets a helper
 * row's EditText, addHelperRow taps the add icon, pickDeadline chooses a date, and uploadDialogs
 * counts upload progress dialogs. Results of sub-screens are forwarded by hand with receiveResult,
 * using the codes 1005 for location and 1016 for type, and each test checks what the backend
 * stored.
 */
package com.dalnoren.daling.activity.publish.proposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.activity.publish.ChooseLocationActivity;
import com.dalnoren.daling.activity.publish.Picks;
import com.dalnoren.daling.data.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.FixedGeocoder.class)
public class PublishPropositionJobTest {

    private static EditText helper(PublishPropositionActivity p, int row) {
        // Idling the main looper first lets the RecyclerView bind rows added by earlier taps, so
        // the holder at that position exists.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = p.findViewById(R.id.recyclerview_publish_proposition_helper);
        return rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.edit_skill_helper_item_skill);
    }

    private static void addHelperRow(PublishPropositionActivity p) {
        RecyclerView rows = p.findViewById(R.id.recyclerview_publish_proposition_helper);
        // The add icon sits on row 0; idling afterwards lets the new row be bound.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_skill_helper_item_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDeadline(PublishPropositionActivity p, int daysFromNow) {
        p.findViewById(R.id.linear_publish_proposition_outof_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // daysFromNow is added to today and may be negative; -1 gives yesterday.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromNow);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int uploadDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Counts every upload dialog shown so far in the test, so callers compare counts
            // before and after an action.
            n += d instanceof ProgressDialog && "上传中".contentEquals(shadowOf(d).getTitle()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void publishPropositionAfterCertifying() throws Exception {
        Picks.placeDevice();
        MainActivity main = Picks.signInToMain();

        // uncertified: the menu offers certification; the page's form certifies
        main.findViewById(R.id.view_nav_fabu).performClick();
        Picks.popup().getContentView().findViewById(R.id.image_fabu_proposition).performClick();
        // An uncertified member gets dialogs instead of the form, so no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The limit reminder is confirmed first, and the certification dialog that follows starts
        // the certification page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_publish_limit_remind_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_identify_money_auth_identify).performClick();
        Jobs.cookie();
        WebActivity page = Picks.open(WebActivity.class, Jobs.awaitStarted(main));
        // Posting the page's form certifies the member on the backend.
        assertTrue(Jobs.postPage(page.getIntent().getStringExtra("url")).contains("实名认证已通过"));
        page.finish();
        // Opening the "me" tab refreshes USERINFOMAP, and ident "1" shows the certification
        // arrived.
        main.findViewById(R.id.view_nav_me).performClick();
        Jobs.await(() -> "1".equals(Global.USERINFOMAP.get("ident")));

        main.findViewById(R.id.view_nav_fabu).performClick();
        Picks.popup().getContentView().findViewById(R.id.image_fabu_proposition).performClick();
        PublishPropositionActivity publish = Picks.open(PublishPropositionActivity.class, Jobs.awaitStarted(main));
        String title = "求摄影" + System.nanoTime();
        ((EditText) publish.findViewById(R.id.edit_publish_proposition_title)).setText(title);
        ((EditText) publish.findViewById(R.id.edit_publish_proposition_content)).setText("婚礼跟拍");
        helper(publish, 0).setText("摄影师");
        addHelperRow(publish);
        // Row 1 exists only after addHelperRow, so it is read after the add.
        helper(publish, 1).setText("化妆师");
        ((EditText) publish.findViewById(R.id.edit_publish_proposition_price)).setText("300");

        publish.findViewById(R.id.linear_publish_proposition_location).performClick();
        Intent toLocation = Jobs.awaitStarted(publish);
        ChooseLocationActivity where = Picks.open(ChooseLocationActivity.class, toLocation);
        // Waits until the location screen has resolved an address from the fixed geocoder places.
        Jobs.await(() -> ((TextView) where.findViewById(R.id.tv_choose_location_location)).getText().length() > 0);
        where.OnBackClick();
        shadowOf(publish).receiveResult(toLocation, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());

        publish.findViewById(R.id.linear_publish_proposition_type).performClick();
        Intent toType = Jobs.awaitStarted(publish);
        PropositionTypeActivity types = Picks.open(PropositionTypeActivity.class, toType);
        ListView typeList = types.findViewById(R.id.listview_proposition_type);
        Jobs.await(() -> typeList.getAdapter().getCount() > 0);
        // getView builds row 0 with no recycled view, and tapping its title picks the first type.
        typeList.getAdapter().getView(0, null, typeList).findViewById(R.id.tv_proposition_type_item_title).performClick();
        shadowOf(publish).receiveResult(toType, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

        pickDeadline(publish, 7);

        // two images at once: one upload of both
        int before = uploadDialogs();
        publish.findViewById(R.id.image_publish_proposition_add_images).performClick();
        Picks.answerPicker(publish, 2);
        Jobs.await(() -> publish.findViewById(R.id.imageshow_publish_proposition).getVisibility() == View.VISIBLE
                && !ShadowDialog.getLatestDialog().isShowing());
        // Two files picked at once give exactly one upload dialog.
        assertEquals(1, uploadDialogs() - before);

        publish.findViewById(R.id.tv_publish_proposition_publish).performClick();
        Jobs.await(publish::isFinishing);
        // Publishing finishes the form and shows the success string.
        assertEquals(publish.getString(R.string.publish_proposition_sucess), ShadowToast.getTextOfLatestToast());

        // in the proposition tab's list, with both images and both helpers
        main.findViewById(R.id.view_proposition).performClick();
        Jobs.await(() -> Jobs.findText(main.getWindow().getDecorView(), title) != null);
        // The new proposition is found by its unique title, and its stored detail is read by id.
        Map<?, ?> row = (Map<?, ?>) ((List<?>) Jobs.post("v1/requires/index", Jobs.myToken(), "keywords", title).get("response")).get(0);
        Map<?, ?> detail = (Map<?, ?>) Jobs.post("v1/requires/requires_detail", Jobs.myToken(), "id", (String) row.get("id")).get("response");
        assertEquals(2, ((List<?>) detail.get("acces")).size());
        List<?> helpers = (List<?>) detail.get("helper");
        assertEquals(2, helpers.size());
        assertEquals("化妆师", ((Map<?, ?>) helpers.get(1)).get("helpers_name"));

        // with no stored proposition count the menu opens the form, as for skills
        Global.USERINFOMAP.remove("my_fabu_requires");
        main.findViewById(R.id.view_nav_fabu).performClick();
        Picks.popup().getContentView().findViewById(R.id.image_fabu_proposition).performClick();
        assertEquals(PublishPropositionActivity.class.getName(), Jobs.awaitStarted(main).getComponent().getClassName());
    }

    @Test
    public void editPropositionFromItsPageRoute() throws Exception {
        MainActivity main = Picks.signInToMain();
        String image = Jobs.backend().baseUrl() + "img/p.png";
        long end = System.currentTimeMillis() / 1000 + 5 * 86400;
        // The type is the first loaded category id, or "1" when the category list has not loaded.
        Map<?, ?> made = Jobs.post("v1/requires/add_requires", Jobs.myToken(), "title", "旧提议", "content", "内容", "helpers", "司机,导游",
                "address", "建国路88号", "lat", "39.9", "lng", "116.4", "type", Global.mPropositionCategoryList == null ? "1"
                        : Global.mPropositionCategoryList.get(0).get("id"), "endtime", String.valueOf(end), "acces", image, "city", "110105");
        String id = (String) ((Map<?, ?>) made.get("response")).get("id");

        WebActivity web = Picks.page(main, "geren_fabu");
        // Calls the bridge with an open_new_window action, newtag "edit_tian" and the id, as the
        // page would to open the edit form.
        Picks.bridge(web).AppAction("{\"protocol\":\"open_new_window\",\"data\":{\"newtag\":\"edit_tian\",\"id\":\"" + id + "\"}}");
        PublishPropositionActivity edit = Picks.open(PublishPropositionActivity.class, Jobs.awaitStarted(web));
        EditText title = edit.findViewById(R.id.edit_publish_proposition_title);
        // The form fills from the stored detail asynchronously; helper row 1 holds the second
        // stored helper.
        Jobs.await(() -> title.getText().toString().equals("旧提议"));
        assertEquals("导游", helper(edit, 1).getText().toString());

        title.setText("新提议");
        edit.findViewById(R.id.tv_publish_proposition_publish).performClick();
        Jobs.await(edit::isFinishing);
        // An edit finishes with result code 1011.
        assertEquals(1011, shadowOf(edit).getResultCode());
        Map<?, ?> saved = (Map<?, ?>) Jobs.post("v1/requires/requires_detail", Jobs.myToken(), "id", id).get("response");
        assertEquals("新提议", saved.get("title"));
        // Saving without new images keeps the stored image as the thumb.
        assertEquals(image, ((Map<?, ?>) ((List<?>) saved.get("acces")).get(0)).get("thumb"));
        assertEquals(2, ((List<?>) saved.get("helper")).size());
    }

    @Test
    public void propositionFormRefusals() throws Exception {
        Picks.signInToMain();
        PublishPropositionActivity p = Robolectric.buildActivity(PublishPropositionActivity.class).setup().get();
        ((EditText) p.findViewById(R.id.edit_publish_proposition_title)).setText("标题");
        ((EditText) p.findViewById(R.id.edit_publish_proposition_content)).setText("内容");
        helper(p, 0).setText("帮手");
        // helpers: nine rows at most
        for (int i = 0; i < 8; i++) {
            addHelperRow(p);
        }
        assertEquals(9, ((RecyclerView) p.findViewById(R.id.recyclerview_publish_proposition_helper)).getAdapter().getItemCount());
        addHelperRow(p);
        assertEquals("最多添加9个帮手", ShadowToast.getTextOfLatestToast());
        assertEquals(9, ((RecyclerView) p.findViewById(R.id.recyclerview_publish_proposition_helper)).getAdapter().getItemCount());

        p.findViewById(R.id.linear_publish_proposition_location).performClick();
        // A location result is sent directly with code 1005; its coordinates are strings.
        shadowOf(p).receiveResult(Jobs.awaitStarted(p), 1005, new Intent().putExtra("address", "建国路88号")
                .putExtra("citycode", "110105").putExtra("lat", "39.9").putExtra("lng", "116.4"));
        p.findViewById(R.id.linear_publish_proposition_type).performClick();
        // Type result code 1016, with title and id extras.
        shadowOf(p).receiveResult(Jobs.awaitStarted(p), 1016, new Intent().putExtra("title", "摄影").putExtra("id", "1"));
        // a deadline that has passed
        pickDeadline(p, -1);
        p.findViewById(R.id.tv_publish_proposition_publish).performClick();
        assertEquals(p.getString(R.string.proposition_time_set_error), ShadowToast.getTextOfLatestToast());
        // no image
        pickDeadline(p, 3);
        p.findViewById(R.id.tv_publish_proposition_publish).performClick();
        assertEquals(p.getString(R.string.please_set_proposition_images), ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        // images whose upload was stopped
        p.findViewById(R.id.image_publish_proposition_add_images).performClick();
        Picks.answerPicker(p, 2);
        // The upload of both picked images is stopped, so the form still has no uploaded image.
        Picks.stopUpload();
        int toasts = ShadowToast.shownToastCount();
        p.findViewById(R.id.tv_publish_proposition_publish).performClick();
        // Exactly one toast is added, the image refusal.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(p.getString(R.string.please_set_proposition_images), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editAfterTheDetailFailedToLoad() throws Exception {
        Picks.signInToMain();
        Map<?, ?> made = Jobs.post("v1/requires/add_requires", Jobs.myToken(), "title", "旧提议", "content", "内容", "helpers", "司机",
                "address", "建国路88号", "lat", "39.9", "lng", "116.4", "type", "1", "endtime",
                String.valueOf(System.currentTimeMillis() / 1000 + 5 * 86400), "acces", Jobs.backend().baseUrl() + "img/p.png", "city", "110105");
        String id = (String) ((Map<?, ?>) made.get("response")).get("id");
        // the detail request meets no server
        System.setProperty("daling.base_url", "http://127.0.0.1:1/");
        PublishPropositionActivity edit = Robolectric.buildActivity(PublishPropositionActivity.class, new Intent().putExtra("id", id)).setup().get();
        // Waits for the loading dialog to close after the failed request.
        Jobs.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Jobs.backend();
        ((EditText) edit.findViewById(R.id.edit_publish_proposition_title)).setText("新提议");
        ((EditText) edit.findViewById(R.id.edit_publish_proposition_content)).setText("内容");
        // Every field is filled by hand because the failed load left the form empty.
        helper(edit, 0).setText("司机");
        edit.findViewById(R.id.linear_publish_proposition_location).performClick();
        shadowOf(edit).receiveResult(Jobs.awaitStarted(edit), 1005, new Intent().putExtra("address", "建国路88号")
                .putExtra("citycode", "110105").putExtra("lat", "39.9").putExtra("lng", "116.4"));
        edit.findViewById(R.id.linear_publish_proposition_type).performClick();
        shadowOf(edit).receiveResult(Jobs.awaitStarted(edit), 1016, new Intent().putExtra("title", "摄影").putExtra("id", "1"));
        pickDeadline(edit, 3);
        edit.findViewById(R.id.image_publish_proposition_add_images).performClick();
        Picks.answerPicker(edit, 1);
        // Waits until the single image's upload dialog has closed.
        Jobs.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        edit.findViewById(R.id.tv_publish_proposition_publish).performClick();
        Jobs.await(edit::isFinishing);
        // The title saved under the same id shows the form still edits the proposition passed in
        // the intent after its load failed.
        assertEquals("新提议", ((Map<?, ?>) Jobs.post("v1/requires/requires_detail", Jobs.myToken(), "id", id).get("response")).get("title"));
    }
}
