package com.dalnoren.daling.view.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.data.Global;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Support for the chat job tests: members, matches, propositions over HTTP, and view look-ups. */
public final class ChatJobs {
    private ChatJobs() {
    }

    public static String myToken() {
        return (String) Global.readSerializeData(RuntimeEnvironment.getApplication(), "com.dalnoren.dalingtoken");
    }

    public static String myId() {
        return (String) Global.USERINFOMAP.get("id");
    }

    public static String idOf(String token) throws Exception {
        return (String) ((Map<?, ?>) Jobs.post("v1/member/memberinfo", token).get("response")).get("id");
    }

    /** Registers a member; returns {id, token, phone}. */
    public static String[] member(String nickname) throws Exception {
        String phone = Jobs.newPhone();
        String token = Jobs.register(phone, "secret1", nickname);
        return new String[]{idOf(token), token, phone};
    }

    /** A member who matched the signed-in one: both liked each other, as the swipe screen sends it. */
    public static String[] matchedMember(String nickname) throws Exception {
        String[] other = member(nickname);
        Jobs.post("v1/friends/add", other[1], "touserid", myId());
        Jobs.post("v1/friends/add", myToken(), "touserid", other[0]);
        return other;
    }

    /** Publishes a proposition with one helper slot as the given member; returns its id. */
    public static String proposition(String token, String title) throws Exception {
        Map<?, ?> reply = Jobs.post("v1/requires/add_requires", token, "title", title, "type", "1",
                "endtime", String.valueOf(System.currentTimeMillis() / 1000 + 86400 * 7), "helpers", "摄影师,司机");
        return (String) ((Map<?, ?>) reply.get("response")).get("id");
    }

    /** Takes a helper slot of a proposition through its page form, as the web page posts it. */
    public static void joinProposition(String token, String propositionId) throws Exception {
        page("yuyue_tian", token, "&id=" + propositionId + "&position=1");
    }

    /** Posts a page's form (signed in by the token), as the web page does. */
    public static void page(String key, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Jobs.backend().baseUrl() + "h5/" + key).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(token, "UTF-8") + form).getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }

    /** The rows of a chat or friend list reply of the stand-in, for the given member. */
    public static List<Map<String, Object>> listOf(String path, String token) throws Exception {
        return (List<Map<String, Object>>) Jobs.post(path, token).get("response");
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static View findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The visible texts under a view, joined by '|'. */
    public static String text(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Lays the list out and returns its row showing the text, or null. */
    public static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Lets time pass on the main looper (the lists load 2 s after they are built). */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like Jobs.await, letting 100 ms pass on the main looper each round. */
    public static void awaitLater(Callable<Boolean> condition) {
        Jobs.await(() -> {
            later(100);
            return condition.call();
        });
    }

    /** Forgets the screens started so far (Robolectric keeps one queue for all activities). */
    public static void forgetStarted(android.app.Activity any) {
        boolean more = true;
        while (more) {
            more = shadowOf(any).getNextStartedActivity() != null;
        }
    }

    /** Taps the positive button of the latest dialog (platform or support AlertDialog). */
    /** awaitLater, telling what was seen when it times out. */
    public static void awaitLater(Callable<Boolean> condition, Callable<String> seen) throws Exception {
        try {
            awaitLater(condition);
        } catch (AssertionError e) {
            throw new AssertionError("seen: " + seen.call(), e);
        }
    }

    public static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

}
