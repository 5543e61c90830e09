package com.dalnoren.daling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.login.LoginActivity;
import com.dalnoren.daling.data.Global;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import backend.BackendServer;

/**
 * Test support for the job tests: the backend stand-in on a free port of this machine (the app's
 * base URL points at it), members registered on it and its pages' forms, signing in through
 * LoginActivity, waiting for the app's asynchronous replies on the main looper, view look-ups, and
 * the device's place and geocoder.
 */
public final class Jobs {
    private static BackendServer backend;
    private static final AtomicInteger PHONES = new AtomicInteger();

    private Jobs() {
    }

    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("daling.base_url", backend.baseUrl());
        return backend;
    }

    /** A form POST to the stand-in, as another member's device would send it; returns the parsed body. */
    public static Map<String, Object> post(String path, String token, String... keysAndValues) throws Exception {
        HttpURLConnection c = send(backend().baseUrl() + path, token, "device=Android", keysAndValues);
        String body = read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
        return new Gson().fromJson(body.isEmpty() ? "{}" : body, Map.class);
    }

    /** A page's form POST, as the page's own form sends it (the fields in the URL or after it); returns the page. */
    public static String postPage(String url, String... keysAndValues) throws Exception {
        return read(send(url, null, "", keysAndValues).getInputStream());
    }

    private static HttpURLConnection send(String url, String token, String first, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder(first);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(form.length() > 0 ? "&" : "").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** A new phone number, unique in this run. */
    public static String newPhone() {
        return String.valueOf(13900000000L + PHONES.incrementAndGet());
    }

    /** Registers a member on the stand-in with the given phone and password; returns its token. */
    public static String register(String phone, String password, String nickname) throws Exception {
        post("v1/index/sendsms", null, "sms_type", "1", "phone", phone);
        post("v1/index/checksms", null, "phone", phone, "code", backend().smsCode(phone, "1"));
        Map<String, Object> reply = post("v1/member/register", null, "register_type", "2", "phone", phone,
                "password", password, "nickname", nickname, "gender", "1", "birthday", "1995-05-05",
                "hometown", "110100", "avatar", "");
        return (String) ((Map<?, ?>) reply.get("response")).get("token");
    }

    /** A member registered on the stand-in (password "secret1"). */
    public static final class Member {
        public String phone;
        public String token;
        public String id;
    }

    /** Registers a new member (password "secret1"). */
    public static Member member(String nickname) throws Exception {
        Member m = new Member();
        m.phone = newPhone();
        m.token = register(m.phone, "secret1", nickname);
        m.id = idOf(m.token);
        return m;
    }

    /** A new member, certified through the identity page. */
    public static Member certifiedMember(String nickname) throws Exception {
        Member m = member(nickname);
        String page = postPage(backend().baseUrl() + "h5/geren_idcard_renzheng?token=" + m.token);
        if (!page.contains("实名认证已通过")) {
            throw new AssertionError(page);
        }
        return m;
    }

    /** The member id behind a token, as the stand-in reports it. */
    public static String idOf(String token) throws Exception {
        return (String) ((Map<?, ?>) post("v1/member/memberinfo", token).get("response")).get("id");
    }

    /** The signed-in member's token, as the app stored it. */
    public static String myToken() {
        return (String) Global.readSerializeData(RuntimeEnvironment.getApplication(), "com.dalnoren.dalingtoken");
    }

    /** Takes a helper slot of a proposition through the booking page's form, as that member; returns the page. */
    public static String joinProposition(String token, String propositionId, String position) throws Exception {
        return postPage(backend().baseUrl() + "h5/yuyue_tian?id=" + propositionId + "&position=" + position + "&token=" + token);
    }

    /** Registers a new member and signs in as it through LoginActivity; returns its phone. */
    public static String signInNewMember() throws Exception {
        String phone = newPhone();
        register(phone, "secret1", "会员" + phone.substring(7));
        signIn(phone, "secret1");
        return phone;
    }

    /** Signs in through LoginActivity and waits until it opens MainActivity. */
    public static void signIn(String phone, String password) {
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText(password);
        login.findViewById(R.id.tv_login_start).performClick();
        Intent next = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Idles the main looper until the condition holds (replies arrive from OkHttp's threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity starts another one; returns its intent. */
    public static Intent awaitStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Puts the device at that point (its last known GPS location). */
    public static void placeDevice(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Lets time pass on the main looper. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the latest toast shows this text. */
    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text of the TextView with this id in an activity or under a view. */
    public static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * MyWebView copies the cookie stored for "cookie" onto each page it loads; a device ignores the
     * null it finds on a fresh install, Robolectric's cookie store throws on it: store one.
     */
    public static void cookie() {
        CookieManager.getInstance().setCookie("http://cookie", "daling=1");
    }

    /** The first view under root (itself first, then depth first) that matches, or null. */
    public static View find(View root, Predicate<View> matches) {
        if (matches.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of that class under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** The first TextView under root showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The first shown TextView under root showing exactly this text, or null. */
    public static TextView findShownText(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }

    /** The platform geocoder with the same fixed places for every instance: a point gives them nearest first,
     *  a name the places of that city. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        public static final List<Address> PLACES = new ArrayList<>();

        /** Adds a place of that city (postal code, position); returns it. */
        public static Address add(String city, String code, double lat, double lng) {
            Address a = new Address(Locale.CHINA);
            a.setLocality(city);
            a.setPostalCode(code);
            a.setLatitude(lat);
            a.setLongitude(lng);
            PLACES.add(a);
            return a;
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> l = new ArrayList<>(PLACES);
            l.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)));
            return l.subList(0, Math.min(max, l.size()));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> l = new ArrayList<>();
            for (Address a : PLACES) {
                if (name.equals(a.getLocality())) {
                    l.add(a);
                }
            }
            return l;
        }
    }
}
