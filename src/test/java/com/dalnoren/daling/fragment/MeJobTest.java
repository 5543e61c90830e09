/*
 * Robolectric test of the "me" tab. It checks the member's own name, the fan count after another
 * member adds them, the collection link to a web page and an unread count from instant messages
 * sent by another account. It also checks that the profile is read again on returning to the tab,
 * and that two drawers open from the menu and message buttons. The connect helper joins the
 * instant-message service as a given account and runs a callback on success.
 */
package com.dalnoren.daling.fragment;

import static com.dalnoren.daling.Jobs.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.data.Global;

import java.util.Map;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class MeJobTest {

    /**
     * Walks the whole tree and clicks every TextView whose text matches exactly, not just the
     * first.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Lets the drawers slide: frames pass and the layout computes its scroll, as drawing would. */
    private static void slide(DrawerLayout drawers) {
        // 60 frames of 16 ms, about one second, with computeScroll after each.
        for (int i = 0; i < 60; i++) {
            idleFor(16);
            drawers.computeScroll();
        }
    }

    @Test
    public void meTabShowsOwnProfileLinksUnreadCountAndDrawers() throws Exception {
        String phone = Jobs.signInNewMember();
        String myName = "会员" + phone.substring(7);
        String otherToken = Jobs.register(Jobs.newPhone(), "secret1", "粉丝");
        // The other member adds the signed-in one, which makes the fan count read "1".
        Jobs.post("v1/friends/add", otherToken, "touserid", (String) Global.USERINFOMAP.get("id"));
        String otherId = Jobs.idOf(otherToken);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.view_nav_me).performClick();
        idleFor(10);
        ViewGroup me = main.findViewById(R.id.userinfo_me_frag);
        Jobs.await(() -> "1".equals(((TextView) main.findViewById(R.id.tv_userinfo_fav_num)).getText().toString()));
        assertEquals(myName, ((TextView) main.findViewById(R.id.tv_user_info_name)).getText().toString());
        assertTrue(main.findViewById(R.id.tv_skill_circle_my_collection).isShown());

        Jobs.await(() -> Global.H5Map != null);
        main.findViewById(R.id.tv_skill_circle_my_collection).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(Global.H5Map.get("my_favs")));

        // the other member sends three messages from their device; they count as unread here
        Jobs.await(() -> RongIM.getInstance().getCurrentUserId() != null);
        // The signed-in member's own IM token, stored under this key, is used to reconnect after
        // the other account has sent.
        String myIm = (String) Global.readSerializeData(RuntimeEnvironment.getApplication(), "com.dalnoren.dalingrongtoken");
        Map<?, ?> otherIm = (Map<?, ?>) Jobs.post("v1/chat/get_rongyun_token", otherToken).get("response");
        // Connected as the other member, three messages go to the signed-in member's id; they are
        // sent only if the connection succeeds.
        connect((String) otherIm.get("rc_token"), () -> {
            for (int i = 0; i < 3; i++) {
                RongIM.getInstance().sendMessage(Message.obtain((String) Global.USERINFOMAP.get("id"), Conversation.ConversationType.PRIVATE, TextMessage.obtain("你好" + i)));
            }
        });
        idleFor(10);
        // Reconnecting as the signed-in member lets the three arrive as unread, shown as "3" in
        // the tab's first child.
        connect(myIm, () -> { });
        Jobs.await(() -> Jobs.findShownText(me.getChildAt(0), "3") != null);

        // back on the tab, the profile is read again
        String token = Jobs.myToken();
        // The motto is changed directly on the service, so it can show only if the profile is
        // fetched again.
        Jobs.post("v1/member/update", token, "field", "motto", "value", "今天也好");
        main.findViewById(R.id.view_find_skill).performClick();
        main.findViewById(R.id.view_nav_me).performClick();
        Jobs.await(() -> Jobs.findShownText(me, "今天也好") != null);

        DrawerLayout drawers = main.findViewById(R.id.drawerlayout_main_root);
        // The menu button opens the start drawer; it is closed and slid shut before the message
        // button is tried.
        click(me.getChildAt(0), "菜单");
        slide(drawers);
        assertTrue(drawers.isDrawerOpen(Gravity.START));
        drawers.closeDrawers();
        slide(drawers);
        click(me.getChildAt(0), "消息");
        slide(drawers);
        // The message button opens the end drawer while the start drawer stays closed.
        assertTrue(drawers.isDrawerOpen(Gravity.END));
        assertFalse(drawers.isDrawerOpen(Gravity.START));
        assertNotNull(otherId);
    }

    private static void connect(String imToken, Runnable then) {
        // Only a successful connection runs the callback; a wrong token or an error does nothing,
        // so a failure shows up only as a later await timing out.
        RongIM.connect(imToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
                then.run();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
