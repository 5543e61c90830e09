/*
 * End-to-end Robolectric tests of skill publishing, with Jobs.FixedGeocoder standing in for the
 * geocoder so that location lookups answer from its PLACES list. The first test walks every part
 * of the PublishSkillActivity form in turn: images, description, location, unit, service type and
 * range. It feeds each child screen's result intent back into the form with receiveResult, then
 * publishes and finds the skill in its category list and detail page. The other tests cover
 * editing a skill opened through the web page's JS bridge, refusal when no image has uploaded, the
 * publish menu's limit, and text that ends in a space. Shared state such as
 * Global.mSkillDanWeiList and Global.USERINFOMAP is read and written directly.
 */
package com.dalnoren.daling.activity.publish.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.activity.findskill.CitiesChooseActivity;
import com.dalnoren.daling.activity.findskill.SkillCategoryListActivity;
import com.dalnoren.daling.activity.findskill.SkillDetailActivity;
import com.dalnoren.daling.activity.publish.ChooseLocationActivity;
import com.dalnoren.daling.activity.publish.Picks;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The geocoder shadow answers from the static Jobs.FixedGeocoder.PLACES list. A test that empties
 * that list must restore it, or later lookups in the same run find nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.FixedGeocoder.class)
public class PublishSkillJobTest {

    @Test
    public void publishSkillFromThePublishMenu() throws Exception {
        Picks.placeDevice();
        MainActivity main = Picks.signInToMain();
        main.findViewById(R.id.view_nav_fabu).performClick();
        Picks.popup().getContentView().findViewById(R.id.image_fabu_skill).performClick();
        // The intent that main started is opened as the publish screen. The wait on
        // mSkillDanWeiList matters because the unit wheel and the last assertion of this test both
        // read that list.
        PublishSkillActivity publish = Picks.open(PublishSkillActivity.class, Jobs.awaitStarted(main));
        Jobs.await(() -> Global.mSkillDanWeiList != null);

        publish.findViewById(R.id.tv_publish_skill_add_image).performClick();
        Picks.answerPicker(publish, 1);
        // The form counts as having an image only once imageshow_publish_skill turns VISIBLE, so
        // the next steps start from a form that holds one.
        Jobs.await(() -> publish.findViewById(R.id.imageshow_publish_skill).getVisibility() == View.VISIBLE);

        // description: text, a face from the panel, an image (uploaded)
        publish.findViewById(R.id.linear_publish_skill_content).performClick();
        // The same Intent object is handed back to receiveResult further on, so the result is
        // matched to this request.
        Intent toContent = Jobs.awaitStarted(publish);
        AddContentActivity content = Picks.open(AddContentActivity.class, toContent);
        EditText box = content.findViewById(R.id.eit_add_content);
        box.setText("上门修电脑");
        // The cursor is moved to the end so that the face from the panel lands after the text. The
        // expected content "上门修电脑[微笑]" depends on this order.
        box.setSelection(box.length());
        ((ViewGroup) content.findViewById(R.id.emoji_add_content)).getChildAt(0).performClick();
        content.findViewById(R.id.add_content_images).performClick();
        Picks.answerPicker(content, 1);
        // Complete is pressed only after the latest dialog has closed.
        Jobs.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Jobs.findText(content.mToolbar, content.getString(R.string.complete)).performClick();
        assertEquals(1004, shadowOf(content).getResultCode());
        Intent described = shadowOf(content).getResultIntent();
        assertEquals("上门修电脑[微笑]", described.getStringExtra("content"));
        // The image extra must start with the backend's files/ URL, so it names the uploaded file
        // and not a path on the device.
        assertTrue(described.getStringExtra("image"), described.getStringExtra("image").startsWith(Jobs.backend().baseUrl() + "files/"));
        shadowOf(publish).receiveResult(toContent, 1004, described);

        // location: the located point, then a place of the nearby list
        publish.findViewById(R.id.linear_publish_skill_location).performClick();
        Intent toLocation = Jobs.awaitStarted(publish);
        ChooseLocationActivity where = Picks.open(ChooseLocationActivity.class, toLocation);
        // The location screen first shows the address that the fixed geocoder gives for the
        // located point.
        Jobs.await(() -> ((android.widget.TextView) where.findViewById(R.id.tv_choose_location_location)).getText().toString().equals("北京市朝阳区建国路88号"));
        // a tap on the map where the geocoder finds nothing keeps the place
        List<Address> known = new ArrayList<>(Jobs.FixedGeocoder.PLACES);
        Jobs.FixedGeocoder.PLACES.clear();
        View map = where.findViewById(R.id.map_choose_location);
        // A synthetic DOWN at (10, 10) and an UP 50 ms later at the same point make up a single
        // tap on the map view.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The main looper is idled so that the tap's handling has run before the label is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市朝阳区建国路88号", Jobs.text(where, R.id.tv_choose_location_location));
        // The saved places are put back so that the nearby list opened next has entries.
        Jobs.FixedGeocoder.PLACES.addAll(known);
        where.findViewById(R.id.tv_choose_location_location).performClick();
        Jobs.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView places = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        // Item 1 is the second nearby place, and it comes back as the address "国贸商城".
        places.performItemClick(null, 1, 1);
        where.OnBackClick();
        assertEquals(1005, shadowOf(where).getResultCode());
        assertEquals("国贸商城", shadowOf(where).getResultIntent().getStringExtra("address"));
        shadowOf(publish).receiveResult(toLocation, 1005, shadowOf(where).getResultIntent());

        // unit: the second of the wheel
        publish.findViewById(R.id.linear_publish_skill_danwei).performClick();
        PopupWindow units = Picks.popup();
        WheelView wheel = units.getContentView().findViewById(R.id.wheelview_choose_danwei);
        // The wheel inside the popup is measured at exactly 600 px wide with an unspecified
        // height, then laid out by hand. This gives scrollTo real geometry to work from.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        wheel.layout(0, 0, 600, wheel.getMeasuredHeight());
        // Scrolling 40 dp from the top moves the wheel to its second entry. That entry is unit
        // index 1, which the detail price checks at the end.
        wheel.scrollTo(0, Global.dipTopx(publish, 40));
        units.getContentView().findViewById(R.id.tv_choose_danwei_complete).performClick();

        // service type: first child of the first group
        publish.findViewById(R.id.linear_publish_skill_service_type).performClick();
        Intent toType = Jobs.awaitStarted(publish);
        ServiceTypeActivity types = Picks.open(ServiceTypeActivity.class, toType);
        ExpandableListView groups = types.findViewById(R.id.expand_service_type);
        // a group's arrow is drawn on that group's row, also when rows above it were drawn after it
        int last = groups.getExpandableListAdapter().getGroupCount() - 1;
        for (int g = 1; g <= last; g++) {
            groups.expandGroup(g);
        }
        // This is the flat list position of the last group's header row, which counts the expanded
        // children above it.
        int lastAt = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(last));
        groups.setSelection(lastAt);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted. For example, flat position 12 with first visible 9 gives child 3.
        View lastRow = groups.getChildAt(lastAt - groups.getFirstVisiblePosition());
        // This scrolls by row height minus list height, usually a negative amount. For a 100 px
        // row in an 800 px list it is -700, scrolling up so that rows above are bound after the
        // last row was drawn.
        groups.scrollListBy(lastRow.getHeight() - groups.getHeight());
        groups.performItemClick(lastRow, groups.getPositionForView(lastRow), last);
        // Index 2 of getCompoundDrawables is the right drawable, the group's arrow. It must still
        // be set on this row after the rows above were redrawn.
        assertNotNull(((TextView) lastRow.findViewById(R.id.tv_service_type_group_item_title)).getCompoundDrawables()[2]);
        groups.expandGroup(0);
        // With group 0 expanded, flat position 1 is its first child, because position 0 is the
        // group header. The id is 0.
        groups.performItemClick(null, 1, 0);
        assertEquals(1007, shadowOf(types).getResultCode());
        String serviceId = shadowOf(types).getResultIntent().getStringExtra("serviceid");
        shadowOf(publish).receiveResult(toType, 1007, shadowOf(types).getResultIntent());

        // way in person, range from the city picker
        publish.findViewById(R.id.tv_publish_skill_dangmian).performClick();
        publish.findViewById(R.id.linear_publish_skill_service_range).performClick();
        Intent toRange = Jobs.awaitStarted(publish);
        CitiesChooseActivity cities = Picks.open(CitiesChooseActivity.class, toRange);
        // The search runs against the loaded city list, so the test waits for
        // Global.mAllCitiesList before typing.
        Jobs.await(() -> Global.mAllCitiesList != null);
        ((EditText) cities.findViewById(R.id.edit_cities_choose_search)).setText("北京");
        ListView found = cities.findViewById(R.id.listview_cities_choose_search);
        // Row 0 of the search adapter is built through getView and its name view clicked, which
        // returns citycode 110100 for "北京".
        found.getAdapter().getView(0, null, found).findViewById(R.id.tv_city_list_item_name).performClick();
        assertEquals("110100", shadowOf(cities).getResultIntent().getStringExtra("citycode"));
        shadowOf(publish).receiveResult(toRange, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

        // The nanoTime suffix makes the title unique, so the category list lookup can only match
        // the skill made in this run.
        String title = "修电脑" + System.nanoTime();
        ((EditText) publish.findViewById(R.id.edit_publish_skill_title)).setText(title);
        ((EditText) publish.findViewById(R.id.edit_publish_skill_price)).setText("80");
        publish.findViewById(R.id.tv_publish_skill_publish).performClick();
        // Publishing finishes the activity and shows the publish_skill_sucess toast.
        Jobs.await(publish::isFinishing);
        assertEquals(publish.getString(R.string.publish_skill_sucess), ShadowToast.getTextOfLatestToast());

        // in the list of its service type, and its detail
        Intent listIntent = new Intent(main, SkillCategoryListActivity.class).putExtra("title", "x").putExtra("categoryid", serviceId);
        SkillCategoryListActivity list = Picks.open(SkillCategoryListActivity.class, listIntent);
        Jobs.await(() -> Jobs.findText(list.getWindow().getDecorView(), title) != null);
        Picks.tapText(list.getWindow().getDecorView(), title);
        SkillDetailActivity detail = Picks.open(SkillDetailActivity.class, Jobs.awaitStarted(list));
        // The price line pairs the 80 typed above with the title of unit index 1, the one the
        // wheel scroll selected.
        Jobs.await(() -> Jobs.findText(detail.getWindow().getDecorView(), "80元/" + Global.mSkillDanWeiList.get(1).get("title")) != null);
        assertNotNull(Jobs.findText(detail.getWindow().getDecorView(), "服务范围：北京市"));
    }

    /**
     * This test creates a skill through the backend API, opens its edit form through the web
     * bridge, changes the title and saves.
     */
    @Test
    public void editSkillFromItsPageRoute() throws Exception {
        MainActivity main = Picks.signInToMain();
        String image = Jobs.backend().baseUrl() + "img/own.png";
        // The unit is the first id from v1/index/unit. serve_type is the first child of the first
        // entry in Global.mSkillCategoryList, which is filled by the time main is open.
        Map<String, Object> made = Jobs.post("v1/skill/skill_add", Jobs.myToken(), "acces", image, "title", "旧标题", "content", "内容",
                "address", "建国路88号", "city", "110105", "lat", "39.9", "lng", "116.4", "type", "2", "price", "50",
                "unit", (String) ((List<Map<String, Object>>) Jobs.post("v1/index/unit", null).get("response")).get(0).get("id"),
                "serve_type", (String) ((List<Map<String, Object>>) ((List<Map<String, Object>>) Global.mSkillCategoryList).get(0).get("child")).get(0).get("id"));
        String id = (String) ((Map<?, ?>) made.get("response")).get("id");

        // the page of my publications asks for the edit screen through the JS bridge
        WebActivity web = Picks.page(main, "geren_fabu");
        // The page asks for the edit screen with a JSON message whose protocol is open_new_window,
        // with newtag edit_skill and the skill's id.
        Picks.bridge(web).AppAction("{\"protocol\":\"open_new_window\",\"data\":{\"newtag\":\"edit_skill\",\"id\":\"" + id + "\"}}");
        PublishSkillActivity edit = Picks.open(PublishSkillActivity.class, Jobs.awaitStarted(web));
        EditText title = edit.findViewById(R.id.edit_publish_skill_title);
        // The form is filled from the server record, so the test waits for the old title before
        // checking the price.
        Jobs.await(() -> title.getText().toString().equals("旧标题"));
        assertEquals("50", ((EditText) edit.findViewById(R.id.edit_publish_skill_price)).getText().toString());

        title.setText("新标题");
        edit.findViewById(R.id.tv_publish_skill_publish).performClick();
        Jobs.await(edit::isFinishing);
        // A saved edit finishes the form with result code 1011 instead of the toast that a new
        // skill gets.
        assertEquals(1011, shadowOf(edit).getResultCode());
        Map<?, ?> saved = (Map<?, ?>) Jobs.post("v1/skill/get_details", Jobs.myToken(), "id", id).get("response");
        assertEquals("新标题", saved.get("title"));
        // The first Acce entry's thumb is still the image given at creation, so saving the edited
        // form keeps the existing image.
        assertEquals(image, ((Map<?, ?>) ((List<?>) saved.get("Acce")).get(0)).get("thumb"));
    }

    @Test
    public void skillFormRefusesWithoutImagesAndTheMenuStopsAtTheLimit() throws Exception {
        MainActivity main = Picks.signInToMain();
        // The form is built directly, without the menu, to test its checks in isolation.
        PublishSkillActivity publish = Robolectric.buildActivity(PublishSkillActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.edit_publish_skill_title)).setText("标题");
        publish.findViewById(R.id.tv_publish_skill_publish).performClick();
        // A title alone is refused with the skill_thumbs_remind toast, and the screen stays open.
        assertEquals(publish.getString(R.string.skill_thumbs_remind), ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        // images whose upload was stopped, in the form and in its description
        publish.findViewById(R.id.tv_publish_skill_add_image).performClick();
        Picks.answerPicker(publish, 2);
        // Images whose upload was stopped do not count, so the same refusal comes back even with
        // two images picked.
        Picks.stopUpload();
        publish.findViewById(R.id.tv_publish_skill_publish).performClick();
        assertEquals(publish.getString(R.string.skill_thumbs_remind), ShadowToast.getTextOfLatestToast());
        AddContentActivity content = Robolectric.buildActivity(AddContentActivity.class, new Intent().putExtra("content", "修电脑")).setup().get();
        content.findViewById(R.id.add_content_images).performClick();
        Picks.answerPicker(content, 2);
        Picks.stopUpload();
        Jobs.findText(content.mToolbar, content.getString(R.string.complete)).performClick();
        // The description screen refuses in the same case with its own toast and does not finish.
        assertEquals("图片未上传完成", ShadowToast.getTextOfLatestToast());
        assertFalse(content.isFinishing());

        // an uncertified member with two skills gets the limit notice instead of the form
        Global.USERINFOMAP.put("my_fabu_skill", "2");
        main.findViewById(R.id.view_nav_fabu).performClick();
        Picks.popup().getContentView().findViewById(R.id.image_fabu_skill).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The text keeps its trailing space, so the appended face follows it as "修电脑 [微笑]".
     */
    @Test
    public void typingTextWithSpacesAroundIt() throws Exception {
        AddContentActivity content = Robolectric.buildActivity(AddContentActivity.class, new Intent().putExtra("content", "")).setup().get();
        EditText box = content.findViewById(R.id.eit_add_content);
        box.setText("修电脑 ");
        box.append("[微笑]");
        Jobs.findText(content.mToolbar, content.getString(R.string.complete)).performClick();
        assertEquals("修电脑 [微笑]", shadowOf(content).getResultIntent().getStringExtra("content"));
    }
}
