/*
 * Checks the two lists in MainActivity's right drawer under Robolectric: friends on page 0 and
 * chats on page 1. The member is matched with a friend and joins a proposition, so one row of each
 * kind exists. Each tap must start a chat screen with the right URI and then close the drawer.
 * awaitClosed advances the drawer's slide by hand, because no frames are drawn in the test.
 */
package com.dalnoren.daling.view.chat;

import static com.dalnoren.daling.view.chat.ChatJobs.awaitLater;
import static com.dalnoren.daling.Jobs.idleFor;
import static com.dalnoren.daling.view.chat.ChatJobs.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatListsJobTest {

    /** The drawer slides shut: each round is a frame (the drawer's scroll is computed as drawing does). */
    private static void awaitClosed(DrawerLayout drawer) {
        // Each round of awaitLater passes 100 ms, and computeScroll then moves the drawer one
        // step, as a drawn frame would.
        awaitLater(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.END);
        });
    }

    @Test
    public void rowsOfTheRightDrawerOpenTheirChatAndCloseTheDrawer() throws Exception {
        Jobs.signInNewMember();
        Jobs.Member friend = ChatJobs.matchedMember("小友");
        Jobs.Member publisher = Jobs.member("发起人");
        String propositionId = ChatJobs.proposition(publisher.token, "周末爬山");
        // Joining with slot "1" puts the member into the proposition's group, which is the row the
        // chat list shows later.
        Jobs.joinProposition(Jobs.myToken(), propositionId, "1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawerlayout_main_root);
        ViewGroup pages = main.findViewById(R.id.viewpager_right_menu);
        RecyclerView friends = Jobs.find(pages.getChildAt(0), RecyclerView.class);
        RecyclerView chats = Jobs.find(pages.getChildAt(1), RecyclerView.class);
        // 2600 ms is let pass, more than the 2 s after which the lists load.
        idleFor(2600);

        // friend list: the match, tap -> private chat with the friend
        drawer.openDrawer(Gravity.END, false);
        awaitLater(() -> row(friends, "小友") != null);
        row(friends, "小友").performClick();
        Uri uri = Jobs.awaitStarted(main).getData();
        // The friend row opens a private conversation whose targetId is the friend's id and whose
        // title is their nickname.
        assertEquals("/conversation/private", uri.getPath());
        assertEquals(friend.id, uri.getQueryParameter("targetId"));
        assertEquals("小友", uri.getQueryParameter("title"));
        awaitClosed(drawer);

        // chat list: the proposition's group, tap -> group chat with the proposition id
        drawer.openDrawer(Gravity.END, false);
        awaitLater(() -> row(chats, "周末爬山") != null);
        row(chats, "周末爬山").performClick();
        Intent group = Jobs.awaitStarted(main);
        assertEquals("/conversation/group", group.getData().getPath());
        // The group conversation is keyed by the proposition id, passed both as targetId and as
        // the "id" extra.
        assertEquals(propositionId, group.getData().getQueryParameter("targetId"));
        assertEquals(propositionId, group.getStringExtra("id"));
        awaitClosed(drawer);
        // The friend list still shows the friend after the drawer has opened and closed twice.
        assertTrue(ChatJobs.text(friends).contains("小友"));
    }
}
