package com.dalnoren.daling.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.MyWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/** Steps shared by the publishing job tests. */
public final class Picks {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private static int written;

    private Picks() {
    }

    /** The device's geocoder: every instance knows the same two places. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> l = new ArrayList<>();
            l.add(place("北京市朝阳区建国路88号", "建国路88号", latitude, longitude));
            l.add(place("北京市朝阳区建国门外大街1号", "国贸商城", latitude + 0.001, longitude + 0.001));
            return l.subList(0, Math.min(maxResults, l.size()));
        }

        private static Address place(String line, String name, double lat, double lng) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, line);
            a.setFeatureName(name);
            a.setLocality("北京市");
            a.setPostalCode("110105");
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }
    }

    /** Puts the device in Beijing (last known location). */
    public static void placeDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.4605);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A new member signed in, on the main screen with its first data. */
    public static MainActivity signInToMain() throws Exception {
        Jobs.signInNewMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.await(() -> Global.H5Map != null && Global.mConfigureInfoMap != null && Global.mSkillCategoryList != null);
        return main;
    }

    public static String token() {
        return (String) Global.readSerializeData(RuntimeEnvironment.getApplication(), "com.dalnoren.dalingtoken");
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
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
        for (int i = 0; i < n; i++) {
            File png = new File(activity.getFilesDir(), "pick" + (written++) + ".png");
            Files.write(png.toPath(), Base64.getDecoder().decode(PNG));
            if (i == 0) {
                answer.setClipData(ClipData.newRawUri("", Uri.fromFile(png)));
            } else {
                answer.getClipData().addItem(new ClipData.Item(Uri.fromFile(png)));
            }
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, answer);
    }

    /** The page's form POST, as its submit button sends it; returns the HTML. */
    public static String submitPage(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    /** MyWebView copies the cookie of "cookie" onto pages; Robolectric throws on a null one. */
    public static void cookie() {
        CookieManager.getInstance().setCookie("http://cookie", "daling=1");
    }

    /** WebActivity showing the page of this H5 key. */
    public static WebActivity page(Activity from, String key) {
        cookie();
        Intent intent = new Intent(from, WebActivity.class).putExtra("url", Global.addTokenAndTime(from, true, Global.H5Map.get(key)));
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** The JS bridge ("CocoObj") the page calls. */
    public static MyWebView.getHtmlObject bridge(WebActivity web) {
        MyWebView view = web.findViewById(R.id.view_my_webview);
        return (MyWebView.getHtmlObject) shadowOf(view.getCurrentWebview()).getJavascriptInterface("CocoObj");
    }

    /** The first TextView under root showing this text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the nearest tappable view holding this text. */
    public static void tapText(View root, String text) {
        View v = text(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
