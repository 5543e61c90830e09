/*
 * Tests how WebActivity loads pages and handles pull-to-refresh, reached from the drawer's
 * settings link and from urls carrying marker parameters. web and refresh are package-level
 * helpers, also used by WebPageProtocolsTest, that return the current WebView's shadow and the
 * refresh layout. open builds a fully set-up screen from a url and a banrefresh flag.
 */
package com.dalnoren.daling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.MyWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WebActivityJobTest {

    /**
     * The shadow of the WebView that MyWebView currently shows is what records loaded urls and
     * reload counts.
     */
    static ShadowWebView web(WebActivity activity) {
        return shadowOf(((MyWebView) activity.findViewById(R.id.view_my_webview)).getCurrentWebview());
    }

    static SwipeRefreshLayout refresh(WebActivity activity) {
        return (SwipeRefreshLayout) activity.findViewById(R.id.superrefresh_webview_view);
    }

    @Test
    public void settingsLinkOpensThePageWithTokenAndPullToRefreshReloadsIt() throws Exception {
        Jobs.cookie();
        Jobs.signInNewMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the app has the user_setting address from the server before tapping the
        // settings link.
        Jobs.await(() -> Global.H5Map != null && Global.H5Map.get("user_setting") != null);
        main.findViewById(R.id.tv_left_menu_app_setting).performClick();
        Intent next = Jobs.awaitStarted(main);
        String url = next.getStringExtra("url");
        // The url is the settings address with the stored token and a time parameter appended.
        // Only the part up to "&time=" is fixed.
        assertTrue(url, url.startsWith(Global.H5Map.get("user_setting") + "?token="
                + Global.readSerializeData(main, "com.dalnoren.dalingtoken") + "&time="));

        WebActivity page = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals(url, web(page).getLastLoadedUrl());
        assertTrue(refresh(page).isEnabled());
        // SwipeRefreshLayout keeps its listener in a private field. It is read by reflection and
        // called as a pull would call it, and exactly one reload is expected.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh(page))).onRefresh();
        assertEquals(1, web(page).getReloadInvocations());
    }

    @Test
    public void urlMarkersApplyOnResume() {
        Jobs.cookie();
        String base = Jobs.backend().baseUrl() + "h5/user_setting?";
        // allow_refresh turns pull-to-refresh on even where the caller banned it; ban_refresh turns it off.
        WebActivity allow = open(base + "allow_refresh=1", true).get();
        assertTrue(refresh(allow).isEnabled());
        WebActivity ban = open(base + "ban_refresh=1", false).get();
        assertFalse(refresh(ban).isEnabled());
        // A url with no marker and banrefresh set leaves pull-to-refresh off.
        WebActivity plain = open(base + "x=1", true).get();
        assertFalse(refresh(plain).isEnabled());
        // no url at all: nothing loads and the screen still resumes
        assertTrue(refresh(open(null, false).get()).isEnabled());

        // autorefresh reloads and performjs calls the page's action_call_back on every resume.
        ActivityController<WebActivity> auto = open(base + "autorefresh=1", false);
        // With autorefresh, the first resume reloads once, and each pause and resume adds another
        // reload.
        assertEquals(1, web(auto.get()).getReloadInvocations());
        auto.pause().resume();
        assertEquals(2, web(auto.get()).getReloadInvocations());
        ActivityController<WebActivity> js = open(base + "performjs=1", false);
        // With performjs, the last url loaded on resume is the javascript call to
        // action_call_back.
        assertEquals("javascript: action_call_back();", web(js.get()).getLastLoadedUrl());
        // Runs work the screens posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<WebActivity> open(String url, boolean banRefresh) {
        // A null url is stored as a null String extra, so getStringExtra("url") returns null for
        // the no-url case above.
        Intent intent = new Intent().putExtra("url", url).putExtra("banrefresh", banRefresh);
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }
}
