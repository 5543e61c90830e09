/*
 * Steps shared by the publishing tests: place the device, sign a new member into the main screen
 * with known geocoder places, open started intents as activities, answer image pickers with
 * written PNG files, stop an upload, and open a WebActivity for an H5 key with its JS bridge. The
 * written counter is static and grows across every answerPicker call in the run, so each picked
 * file gets its own name.
 */
package com.dalnoren.daling.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.MyWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** Steps shared by the publishing job tests. */
public final class Picks {
    /**
     * Base64 text decoded into each picked image file.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * Only ever increases, so "pick" file names never repeat within a run, even across tests.
     */
    private static int written;

    private Picks() {
    }

    /** Puts the device in Beijing (last known location). */
    public static void placeDevice() {
        // Location permissions are granted first so the app may read the last-known location set
        // next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Jobs.placeDevice(39.9087, 116.4605);
    }

    /** A new member signed in, on the main screen with its first data; the geocoder knows two places by the device. */
    public static MainActivity signInToMain() throws Exception {
        // Places are cleared first so entries from earlier tests cannot answer this test's
        // geocoder lookups.
        Jobs.FixedGeocoder.PLACES.clear();
        place("北京市朝阳区建国路88号", "建国路88号", 39.9087, 116.4605);
        place("北京市朝阳区建国门外大街1号", "国贸商城", 39.9097, 116.4615);
        Jobs.signInNewMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen loads these three globals on its own, and the publish forms read them,
        // so callers get a fully loaded main screen.
        Jobs.await(() -> Global.H5Map != null && Global.mConfigureInfoMap != null && Global.mSkillCategoryList != null);
        return main;
    }

    private static void place(String line, String name, double lat, double lng) {
        // Both places share city "北京市" and code "110105"; the address line and feature name are
        // what the location screen can show.
        Address a = Jobs.FixedGeocoder.add("北京市", "110105", lat, lng);
        a.setAddressLine(0, line);
        a.setFeatureName(name);
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails at once if the started intent targets another activity, instead of building the
        // wrong screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Answers the picker just started with n PNG files. */
    public static void answerPicker(Activity activity, int n) throws Exception {
        Intent picker = Jobs.awaitStarted(activity);
        Intent answer = new Intent();
        // With n = 0 the answer has no ClipData. The first file creates the ClipData with an empty
        // label, and later files are added to it as extra items.
        for (int i = 0; i < n; i++) {
            File png = new File(activity.getFilesDir(), "pick" + (written++) + ".png");
            Files.write(png.toPath(), Base64.getDecoder().decode(PNG));
            if (i == 0) {
                answer.setClipData(ClipData.newRawUri("", Uri.fromFile(png)));
            } else {
                answer.getClipData().addItem(new ClipData.Item(Uri.fromFile(png)));
            }
        }
        // Delivers the answer as a RESULT_OK result for the picker request, as if the user had
        // picked the files.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, answer);
    }

    /** Taps the stop button of the upload dialog just shown. */
    public static void stopUpload() {
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** WebActivity showing the page of this H5 key. */
    public static WebActivity page(Activity from, String key) {
        Jobs.cookie();
        // The page URL is the H5Map value for key, passed through Global.addTokenAndTime.
        Intent intent = new Intent(from, WebActivity.class).putExtra("url", Global.addTokenAndTime(from, true, Global.H5Map.get(key)));
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** The JS bridge ("CocoObj") the page calls. */
    public static MyWebView.getHtmlObject bridge(WebActivity web) {
        MyWebView view = web.findViewById(R.id.view_my_webview);
        // The bridge is the object registered under "CocoObj" on the inner WebView, so tests can
        // call it as the page would.
        return (MyWebView.getHtmlObject) shadowOf(view.getCurrentWebview()).getJavascriptInterface("CocoObj");
    }

    /** Taps the nearest tappable view holding this text. */
    public static void tapText(View root, String text) {
        View v = Jobs.findText(root, text);
        // Climbs from the text to the first ancestor with a click listener; the text view itself
        // counts if it has one.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
