/*
 * Tests how RongUtils connects the IM client and clears unread counts, using a member signed in by
 * Jobs. The token lives under KEY in Global's serialized data. The first test expects a stored
 * token to be reused as it is and the user info provider to name members. The second expects a bad
 * stored token to be replaced by a fetched one. The helper connections registers a receiver for
 * the app's connection broadcast and counts its CONNECTED reports. It returns a one-element array
 * that the receiver's lambda can increment and the test can poll.
 */
package com.dalnoren.daling.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.chat.ChatJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class RongUtilsJobTest {
    private static final String KEY = "com.dalnoren.dalingrongtoken";

    /** Counts the connections the app announces ("rongim_disconnection_flag" with CONNECTED). */
    private static int[] connections(Activity activity) {
        int[] count = {0};
        new DalnorenBroadcastUtils(activity).receiveBroadcast("rongim_disconnection_flag").setOnReceivebroadcastListener(intent -> {
            // A broadcast counts only when the int "connection_state" in its "data" bundle equals
            // the CONNECTED status value. Other states go by uncounted.
            if (intent.getBundleExtra("data").getInt("connection_state")
                    == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()) {
                count[0]++;
            }
        });
        return count;
    }

    @Test
    public void signInConnectsTheImWithAFetchedTokenThatIsKeptAndReused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Jobs.signInNewMember();
        String me = ChatJobs.myId();
        Jobs.await(() -> me.equals(RongIM.getInstance().getCurrentUserId()));
        String token = (String) Global.readSerializeData(app, KEY);
        // The token fetched at sign-in is expected in the form "rongtoken:<id>:…", and it is
        // passed as the message so a failure shows it.
        assertTrue(token, token.startsWith("rongtoken:" + me + ":"));

        // the stored token is used as it is: no new one is fetched
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] connected = connections(activity);
        new RongUtils(activity).init();
        // Exactly one connection is announced. The unchanged stored token at 331 shows that no new
        // one was fetched.
        Jobs.await(() -> connected[0] == 1);
        assertEquals(token, Global.readSerializeData(app, KEY));

        // the provider answers a member's name from getUserInfo
        Jobs.Member other = Jobs.member("对方");
        // At first the member is not cached and the lookup returns null. The name arrives later,
        // so it is awaited rather than asserted at once.
        assertEquals(null, RongUserInfoManager.getInstance().getUserInfo(other.id));
        Jobs.await(() -> RongUserInfoManager.getInstance().getUserInfo(other.id) != null);
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(other.id);
        assertEquals("对方", info.getName());
    }

    @Test
    public void anIncorrectStoredTokenIsFetchedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Jobs.signInNewMember();
        String me = ChatJobs.myId();
        Jobs.await(() -> me.equals(RongIM.getInstance().getCurrentUserId()));
        // serializeData takes the value first and the key second, so this overwrites the stored
        // token with "expired".
        Global.serializeData(app, "expired", KEY);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] connected = connections(activity);
        new RongUtils(activity).init();
        Jobs.await(() -> connected[0] == 1);
        // Both the in-memory Global.RONG_CLOUD_TOKEN and the stored copy must now hold a freshly
        // fetched token for the same member.
        assertNotEquals("expired", Global.RONG_CLOUD_TOKEN);
        assertTrue(((String) Global.readSerializeData(app, KEY)).startsWith("rongtoken:" + me + ":"));
        assertEquals(me, RongIM.getInstance().getCurrentUserId());
    }

    @Test
    public void clearingUnreadKeepsTheChatsMessages() throws Exception {
        Jobs.signInNewMember();
        String me = ChatJobs.myId();
        Jobs.await(() -> me.equals(RongIM.getInstance().getCurrentUserId()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String other = Jobs.member("对方").id;
        Conversation.ConversationType[] types = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP};
        // kind 1 maps to PRIVATE and kind 2 to GROUP through types[kind - 1]. The same number goes
        // to clearChatUnRead as the string "1" or "2".
        for (int kind = 1; kind <= 2; kind++) {
            Conversation.ConversationType type = types[kind - 1];
            RongIM.getInstance().sendMessage(Message.obtain(other, type, TextMessage.obtain("你好")));
            Jobs.await(() -> RongIM.getInstance().getMessages(type, other).size() == 1);
            new RongUtils(activity).clearChatUnRead(other, "" + kind);
            // 50 ms are let pass for posted work to run. The one message sent must still be there
            // after the unread count is cleared.
            Jobs.idleFor(50);
            assertEquals(1, RongIM.getInstance().getMessages(type, other).size());
        }
    }
}
