package com.dalnoren.daling.activity.proposition;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test support for the proposition jobs: other members publishing on the stand-in, the main screen's fragments, list texts. */
public final class Propositions {
    private Propositions() {
    }

    /** Publishes a proposition as that member, ending in 5 days; returns its id. */
    public static String publish(Jobs.Member m, String title, String type, String city, double lat, double lng,
                                 String helpers) throws Exception {
        Map<String, Object> reply = Jobs.post("v1/requires/add_requires", m.token, "title", title, "content", title + " 内容",
                "helpers", helpers, "price", "200", "address", "某路1号", "lat", String.valueOf(lat), "lng", String.valueOf(lng),
                "type", type, "endtime", String.valueOf(System.currentTimeMillis() / 1000 + 5 * 86400), "acces", Jobs.backend().baseUrl() + "img/tian.png",
                "city", city);
        return (String) ((Map<?, ?>) reply.get("response")).get("id");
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
}
