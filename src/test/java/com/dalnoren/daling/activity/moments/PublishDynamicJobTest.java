/*
 * Publishes a moment the way a member does. The path runs from the personal moments web page,
 * whose bridge action add_circle starts the publish screen, through typing with the face panel,
 * picking images and choosing a place, to the toolbar's publish button. newestMoment reads the
 * member's newest moment back from the backend's member info, so a publish that never reached the
 * backend is caught. The second test checks that text alone, images without text, and images whose
 * upload was stopped are each refused.
 */
package com.dalnoren.daling.activity.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.activity.publish.Picks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.FixedGeocoder.class)
public class PublishDynamicJobTest {

    private static Map<?, ?> newestMoment() throws Exception {
        // Gives null when the member has no moment, which the second test relies on.
        return (Map<?, ?>) ((Map<?, ?>) Jobs.post("v1/member/memberinfo", Jobs.myToken()).get("response")).get("newdynamic");
    }

    private static PublishDynamicActivity openFromPage(MainActivity main) {
        WebActivity web = Picks.page(main, "geren_pengyouquan");
        // Calls the page's bridge directly with the JSON the page would send.
        Picks.bridge(web).AppAction("{\"protocol\":\"add_circle\",\"data\":{\"addType\":\"1\"}}");
        Intent intent = Jobs.awaitStarted(web);
        assertEquals(PublishDynamicActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PublishDynamicActivity.class, intent).setup().get();
    }

    @Test
    public void publishMomentWithImagesAndANearbyPlace() throws Exception {
        Picks.placeDevice();
        MainActivity main = Picks.signInToMain();
        PublishDynamicActivity moment = openFromPage(main);

        // text ending in a space, then a face from the panel
        EditText box = moment.findViewById(R.id.edit_publish_dynamic_content);
        box.setText("周末爬山 ");
        ((ViewGroup) moment.findViewById(R.id.emoji_publish_dynamic)).getChildAt(0).performClick();
        assertEquals("周末爬山 [微笑]", box.getText().toString());

        RecyclerView grid = moment.findViewById(R.id.rv_images_show);
        // Picking two images leaves the grid with three items, one more than the images picked;
        // the second test shows the same with one image and two items.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Picks.answerPicker(moment, 2);
        Jobs.await(() -> grid.getAdapter().getItemCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());

        moment.findViewById(R.id.tv_publish_dynamic_location).performClick();
        Intent toPlace = Jobs.awaitStarted(moment);
        DynamicChooseLocationActivity where = Robolectric.buildActivity(DynamicChooseLocationActivity.class, toPlace).setup().get();
        ListView places = where.findViewById(R.id.listview_dynamic_choose_location);
        Jobs.await(() -> places.getAdapter().getCount() > 1);
        ((HeaderViewListAdapter) places.getAdapter()).getWrappedAdapter().getView(0, null, places)
                .findViewById(R.id.relative_dynamic_location_item_root).performClick();
        assertEquals(1008, shadowOf(where).getResultCode());
        // Robolectric does not hand results between separately built activities, so the place
        // screen's result is delivered to the publish screen by hand with the original request
        // intent.
        shadowOf(moment).receiveResult(toPlace, 1008, shadowOf(where).getResultIntent());
        assertEquals("北京市·建国路88号", ((TextView) moment.findViewById(R.id.tv_publish_dynamic_location)).getText().toString());

        // The publish button is found by its text inside the toolbar.
        Jobs.findText(moment.mToolbar, moment.getString(R.string.publish)).performClick();
        Jobs.await(moment::isFinishing);
        assertEquals(1011, shadowOf(moment).getResultCode());
        assertEquals(moment.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
        Map<?, ?> sent = newestMoment();
        assertEquals("周末爬山 [微笑]", sent.get("content"));
        // The thumbnail must point at the backend's files/ path, so an uploaded image was linked
        // to the moment. The message argument prints the actual value on failure.
        assertTrue((String) sent.get("thumbnail"), ((String) sent.get("thumbnail")).startsWith(Jobs.backend().baseUrl() + "files/"));
    }

    @Test
    public void momentNeedsTextAndAnAttachment() throws Exception {
        MainActivity main = Picks.signInToMain();
        PublishDynamicActivity moment = openFromPage(main);
        TextView publish = Jobs.findText(moment.mToolbar, moment.getString(R.string.publish));
        ((EditText) moment.findViewById(R.id.edit_publish_dynamic_content)).setText(" 只有文字 ");
        // Text alone, even with spaces around it, does not publish.
        publish.performClick();
        assertFalse(moment.isFinishing());

        ((EditText) moment.findViewById(R.id.edit_publish_dynamic_content)).setText("   ");
        RecyclerView grid = moment.findViewById(R.id.rv_images_show);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Picks.answerPicker(moment, 1);
        Jobs.await(() -> grid.getAdapter().getItemCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        publish.performClick();
        assertFalse(moment.isFinishing());
        assertEquals(null, newestMoment());

        // images whose upload was stopped
        ((EditText) moment.findViewById(R.id.edit_publish_dynamic_content)).setText("有字");
        // Position 1 is the cell after the one image already picked.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Picks.answerPicker(moment, 2);
        // Uploads are stopped right after picking, so the publish click finds attachments
        // unfinished and shows that notice instead of sending.
        Picks.stopUpload();
        publish.performClick();
        assertEquals("附件未上传完成", ShadowToast.getTextOfLatestToast());
    }
}
