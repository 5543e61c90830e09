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

import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Support for the chat job tests: matches and propositions over HTTP, list rows, waiting while time passes, dialogs. */
public final class ChatJobs {
    private ChatJobs() {
    }

    public static String myId() {
        return (String) Global.USERINFOMAP.get("id");
    }

    /** A member who matched the signed-in one: both liked each other, as the swipe screen sends it. */
    public static Jobs.Member matchedMember(String nickname) throws Exception {
        Jobs.Member other = Jobs.member(nickname);
        Jobs.post("v1/friends/add", other.token, "touserid", myId());
        Jobs.post("v1/friends/add", Jobs.myToken(), "touserid", other.id);
        return other;
    }

    /** Publishes a proposition with one helper slot as the given member; returns its id. */
    public static String proposition(String token, String title) throws Exception {
        Map<?, ?> reply = Jobs.post("v1/requires/add_requires", token, "title", title, "type", "1",
                "endtime", String.valueOf(System.currentTimeMillis() / 1000 + 86400 * 7), "helpers", "摄影师,司机");
        return (String) ((Map<?, ?>) reply.get("response")).get("id");
    }

    /** The rows of a chat or friend list reply of the stand-in, for the given member. */
    public static List<Map<String, Object>> listOf(String path, String token) throws Exception {
        return (List<Map<String, Object>>) Jobs.post(path, token).get("response");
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

    /** Like Jobs.await, letting 100 ms pass on the main looper each round. */
    public static void awaitLater(Callable<Boolean> condition) {
        Jobs.await(() -> {
            Jobs.idleFor(100); // the lists load 2 s after they are built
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

    /** awaitLater, telling what was seen when it times out. */
    public static void awaitLater(Callable<Boolean> condition, Callable<String> seen) throws Exception {
        try {
            awaitLater(condition);
        } catch (AssertionError e) {
            throw new AssertionError("seen: " + seen.call(), e);
        }
    }

    /** Taps the positive button of the latest dialog (platform or support AlertDialog). */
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
