/*
 * Robolectric tests of the chat screens: a one-to-one chat opened from a skill detail page, a
 * message sent while RongIM is disconnected, and proposition group chats whose publisher kicks
 * members. Members, skills and propositions are created by posting to the backend through Jobs and
 * ChatJobs. Each screen is then built from the intent that the previous step started. Small
 * helpers find views: chatList takes the RecyclerView on the second page of the right menu pager,
 * messages joins the text of every row that the conversation ListView's adapter builds, openGroup
 * opens a group from its chat list row, and send types into the conversation's EditText and
 * presses "发送".
 */
package com.dalnoren.daling.activity.rong;

import static com.dalnoren.daling.view.chat.ChatJobs.awaitLater;
import static com.dalnoren.daling.Jobs.find;
import static com.dalnoren.daling.Jobs.findText;
import static com.dalnoren.daling.Jobs.idleFor;
import static com.dalnoren.daling.view.chat.ChatJobs.row;
import static com.dalnoren.daling.view.chat.ChatJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.activity.findskill.SkillDetailActivity;
import com.dalnoren.daling.utils.RongUtils;
import com.dalnoren.daling.view.chat.ChatJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;

@RunWith(RobolectricTestRunner.class)
public class ConversationJobTest {

    private static RecyclerView chatList(MainActivity main) {
        // The chat list is the RecyclerView inside child 1, the second page of
        // viewpager_right_menu.
        return find(((ViewGroup) main.findViewById(R.id.viewpager_right_menu)).getChildAt(1), RecyclerView.class);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String messages(Activity conversation) {
        ListView list = find(root(conversation), ListView.class);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter's getView rather than read from the list's
            // children, so rows outside the visible area count too.
            b.append(text(list.getAdapter().getView(i, null, list)));
        }
        return b.toString();
    }

    /** The group chat of that proposition, opened from the main screen's chat list. */
    private static ConversationActivity openGroup(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(2600);
        RecyclerView chats = chatList(main);
        awaitLater(() -> row(chats, title) != null);
        row(chats, title).performClick();
        // The conversation is built from the intent that the row click started on main.
        return Robolectric.buildActivity(ConversationActivity.class, Jobs.awaitStarted(main)).setup().get();
    }

    private static void send(Activity conversation, String message) {
        find(root(conversation), EditText.class).setText(message);
        findText(root(conversation), "发送").performClick();
    }

    @Test
    public void skillChatShowsTheSkillAndItsContractStepAndATextReachesTheOtherSide() throws Exception {
        Jobs.signInNewMember();
        Jobs.Member publisher = Jobs.member("技师");
        // The publisher creates the skill with their own token, so the signed-in member is the
        // customer.
        Map<?, ?> reply = Jobs.post("v1/skill/skill_add", publisher.token, "title", "修电脑", "type", "1", "price", "50",
                "unit", "1", "serve_type", "1");
        String skillId = (String) ((Map<?, ?>) reply.get("response")).get("id");
        // The signed-in member posts the h5 page yuyue_jineng for this skill with their token
        // before opening the chat.
        Jobs.postPage(Jobs.backend().baseUrl() + "h5/yuyue_jineng", "token", Jobs.myToken(), "id", skillId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(2600);

        // the customer opens the chat from the skill: skill header, waiting for the publisher's contract
        SkillDetailActivity detail = Robolectric.buildActivity(SkillDetailActivity.class,
                new Intent().putExtra("id", skillId)).setup().get();
        awaitLater(() -> text(root(detail)).contains("修电脑"));
        detail.findViewById(R.id.image_skill_detail_chat).performClick();
        Intent chat = Jobs.awaitStarted(detail);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        String waiting = conversation.getString(R.string.wait_make_contract);
        // Each check includes the trailing "|" that appears after texts such as "在吗|2|" below. The
        // second lambda gives the screen text to report when the wait fails.
        awaitLater(() -> text(root(conversation)).contains("修电脑|") && text(root(conversation)).contains(waiting + "|"), () -> text(root(conversation)));

        // a text sent shows in the conversation, is logged, and updates the chat list row
        send(conversation, "你好");
        awaitLater(() -> messages(conversation).contains("你好"));
        RecyclerView chats = chatList(main);
        awaitLater(() -> row(chats, "你好") != null);
        // The first entry of the logged chat list names the publisher as chatid and carries the
        // skill id.
        List<Map<String, Object>> logged = ChatJobs.listOf("v1/chat/get_mixchat_list", Jobs.myToken());
        assertEquals(publisher.id, logged.get(0).get("chatid"));
        assertEquals(skillId, logged.get(0).get("skillid"));
        send(conversation, "在吗");
        awaitLater(() -> row(chats, "在吗") != null);

        // the other side: the publisher signs in and finds both messages unread in the chat row
        main.findViewById(R.id.tv_left_menu_logout).performClick();
        // The logout is confirmed in its dialog before the publisher signs in on the same device.
        ChatJobs.confirmLatestDialog();
        int[] rounds = {0};
        awaitLater(() -> ++rounds[0] > 30); // what the closed screens still had under way ends first
        ChatJobs.forgetStarted(main); // the login screen that logging out opened
        Jobs.signIn(publisher.phone, "secret1");
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(2600);
        RecyclerView otherChats = chatList(other);
        awaitLater(() -> row(otherChats, "在吗") != null);
        // The row shows the last message followed by an unread count of 2, for the two messages
        // sent.
        assertTrue(text(row(otherChats, "在吗")), text(row(otherChats, "在吗")).contains("在吗|2|"));

        // the publisher's header offers to make the contract, which opens its page for this skill
        row(otherChats, "在吗").performClick();
        ActivityController<ConversationActivity> publisherSideController = Robolectric.buildActivity(ConversationActivity.class,
                Jobs.awaitStarted(other)).setup();
        ConversationActivity publisherSide = publisherSideController.get();
        String make = publisherSide.getString(R.string.make_contract);
        awaitLater(() -> findText(root(publisherSide), make) != null);
        assertTrue(messages(publisherSide).contains("你好"));
        // Once the publisher's conversation has been opened and then paused, the row must no
        // longer show the count of 2.
        publisherSideController.pause();
        awaitLater(() -> row(otherChats, "在吗") != null && !text(row(otherChats, "在吗")).contains("在吗|2|"));
        // The screen is resumed before the header's make_contract label is clicked.
        publisherSideController.resume();
        findText(root(publisherSide), make).performClick();
        Intent page = Jobs.awaitStarted(publisherSide);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The started WebActivity's url must hold the contract page path with this skill's id.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("jineng_hetong_yi_xianxia?skillid=" + skillId));
    }

    @Test
    public void aMessageThatFailsToSendIsMarkedAndNotLogged() throws Exception {
        Jobs.signInNewMember();
        Jobs.Member friend = ChatJobs.matchedMember("小友");
        // A plain Activity hosts RongUtils so that the conversation intent it starts can be taken
        // from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The connection is dropped before the chat starts, so the send fails. The row is shown
        // with the "(!) " prefix.
        RongIM.getInstance().disconnect();
        new RongUtils(host).startConversation("小友", friend.id);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, Jobs.awaitStarted(host)).setup().get();
        send(conversation, "离线");
        awaitLater(() -> messages(conversation).contains("(!) 离线"));
        int[] rounds = {0};
        // Twenty rounds are allowed to pass before the log is read, and it must still be empty.
        awaitLater(() -> ++rounds[0] > 20);
        assertEquals(0, ChatJobs.listOf("v1/chat/get_mixchat_list", Jobs.myToken()).size());
    }

    @Test
    public void publisherSeesTheGroupMembersAndKicksOne() throws Exception {
        Jobs.signInNewMember();
        String propositionId = ChatJobs.proposition(Jobs.myToken(), "周末爬山");
        Jobs.Member helper = Jobs.member("队友");
        // The helper joins the proposition at position "1".
        Jobs.joinProposition(helper.token, propositionId, "1");
        ConversationActivity group = openGroup("周末爬山");

        // members header: the helper in the first slot with a kick icon, the publisher in the third
        View helperSlot = group.findViewById(R.id.chat_item_1);
        View kick = helperSlot.findViewById(R.id.image_chat_header_proposition_item_del);
        awaitLater(() -> kick.getVisibility() == View.VISIBLE);
        // The publisher's own slot is the third one.
        assertEquals(View.VISIBLE, group.findViewById(R.id.chat_item_3).getVisibility());
        // the group-members provider cached the members' names
        awaitLater(() -> RongUserInfoManager.getInstance().getUserInfo(helper.id) != null);
        assertEquals("队友", RongUserInfoManager.getInstance().getUserInfo(helper.id).getName());

        kick.performClick();
        ChatJobs.confirmLatestDialog();
        awaitLater(() -> helperSlot.getVisibility() == View.INVISIBLE);
        // After the kick only one member is left, the publisher.
        assertEquals(1, ChatJobs.listOf("v1/chat/group_chat_members?id=" + propositionId, Jobs.myToken()).size());
    }

    @Test
    public void aKickEmptiesTheSlotOfTheLastMember() throws Exception {
        Jobs.signInNewMember();
        Map<?, ?> reply = Jobs.post("v1/requires/add_requires", Jobs.myToken(), "title", "周末露营", "type", "1",
                "endtime", String.valueOf(System.currentTimeMillis() / 1000 + 86400 * 7), "helpers", "摄影师,司机,厨师");
        String propositionId = (String) ((Map<?, ?>) reply.get("response")).get("id");
        // A new member joins each of positions 1 to 3, so with the publisher the group has four
        // members.
        for (String position : new String[]{"1", "2", "3"}) {
            Jobs.joinProposition(Jobs.member("队友" + position).token, propositionId, position);
        }
        ConversationActivity group = openGroup("周末露营");

        // four members fill four slots; once one is kicked, three are left and the fourth slot is empty
        View fourth = group.findViewById(R.id.chat_item_4);
        awaitLater(() -> fourth.getVisibility() == View.VISIBLE);
        // The kick icon of slot 1 is used. Slot 4 then empties, since the remaining three fill the
        // first three slots.
        group.findViewById(R.id.chat_item_1).findViewById(R.id.image_chat_header_proposition_item_del).performClick();
        ChatJobs.confirmLatestDialog();
        awaitLater(() -> fourth.getVisibility() == View.INVISIBLE);
        assertEquals(3, ChatJobs.listOf("v1/chat/group_chat_members?id=" + propositionId, Jobs.myToken()).size());
    }
}
