package com.dalnoren.daling.activity.proposition;

import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.activity.MainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/** Test support for the proposition jobs: other members publishing on the stand-in, its form pages, a geocoder. */
public final class Propositions {
    private Propositions() {
    }

    /** A member registered on the stand-in (password "secret1"). */
    public static final class Member {
        public String phone;
        public String token;
        public String id;
    }

    /** A new member, certified through the identity page. */
    public static Member certifiedMember(String nickname) throws Exception {
        Member m = new Member();
        m.phone = Jobs.newPhone();
        m.token = Jobs.register(m.phone, "secret1", nickname);
        m.id = (String) ((Map<?, ?>) Jobs.post("v1/member/memberinfo", m.token).get("response")).get("id");
        String page = postPage(Jobs.backend().baseUrl() + "h5/geren_idcard_renzheng?token=" + m.token);
        if (!page.contains("实名认证已通过")) {
            throw new AssertionError(page);
        }
        return m;
    }

    /** Takes the slot through the booking page's form, as that member. */
    public static String book(Member m, String id, String position) throws Exception {
        return postPage(Jobs.backend().baseUrl() + "h5/yuyue_tian?id=" + id + "&position=" + position + "&token=" + m.token);
    }

    /** Publishes a proposition as that member, ending in 5 days; returns its id. */
    public static String publish(Member m, String title, String type, String city, double lat, double lng,
                                 String helpers) throws Exception {
        Map<String, Object> reply = Jobs.post("v1/requires/add_requires", m.token, "title", title, "content", title + " 内容",
                "helpers", helpers, "price", "200", "address", "某路1号", "lat", String.valueOf(lat), "lng", String.valueOf(lng),
                "type", type, "endtime", String.valueOf(System.currentTimeMillis() / 1000 + 5 * 86400), "acces", Jobs.backend().baseUrl() + "img/tian.png",
                "city", city);
        return (String) ((Map<?, ?>) reply.get("response")).get("id");
    }

    /** A form POST to a page of the stand-in (what its form sends); returns the page. */
    public static String postPage(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[0]);
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The main screen's fragment of that class, or null. */
    public static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** The visible view showing exactly this text under root, or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown views with this id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> l = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView && root.isShown()) {
            l.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                l.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return l;
    }

    public static Address city(String name, String code, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setLocality(name);
        a.setPostalCode(code);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** The platform geocoder with fixed places: a point gives the nearest, a name the places so named. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        public static final List<Address> PLACES = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> l = new ArrayList<>();
            Address best = null;
            for (Address a : PLACES) {
                if (best == null || Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)
                        < Math.hypot(best.getLatitude() - lat, best.getLongitude() - lng)) {
                    best = a;
                }
            }
            if (best != null) {
                l.add(best);
            }
            return l;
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
