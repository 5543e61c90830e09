/*
 * Robolectric tests drive the private-chat settings screen through the screens and service calls
 * that the Jobs and ChatJobs helpers reach. The first test opens the home screen and starts a
 * conversation with a matched friend. It sends one message, then opens settings from the toolbar
 * and walks through the profile link, chat background, clearing history, the remark, the report
 * page and friend removal. The steps depend on each other: the remark set midway is the name
 * checked after removal and the title the conversation takes at the end. The second test opens
 * settings offline, so the profile fetch fails, and checks that a remark saved afterwards is still
 * shown and returned.
 */
package com.dalnoren.daling.activity.rong;

import static com.dalnoren.daling.view.chat.ChatJobs.awaitLater;
import static com.dalnoren.daling.Jobs.find;
import static com.dalnoren.daling.Jobs.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.UserInfoMainActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.RongUtils;
import com.dalnoren.daling.view.chat.ChatJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatSettingJobTest {

    @Test
    public void settingsOfAPrivateChatChangeBackgroundHistoryRemarkAndFriendship() throws Exception {
        Jobs.signInNewMember();
        Jobs.Member friend = ChatJobs.matchedMember("小友");
        // Cleared so the wait below passes only once this run's home screen has loaded the page
        // links, not on a map left by an earlier test.
        Global.H5Map = null;
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitLater(() -> Global.H5Map != null); // the page links, loaded by the first tab
        // Without this, awaitStarted(host) below could return an intent the home screen started
        // rather than the conversation intent.
        ChatJobs.forgetStarted(host); // what the home screen started on its own
        new RongUtils(host).startConversation("小友", friend.id); // as the friend list row does
        // Robolectric does not launch started activities itself, so the intent the RongUtils call
        // started is built into a conversation screen here.
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class,
                Jobs.awaitStarted(host)).setup().get();
        View root = conversation.getWindow().getDecorView();
        find(root, EditText.class).setText("你好");
        findText(root, "发送").performClick();
        // Exactly one message must be stored, so the later history clear has something to remove
        // and its count drop to 0 means something.
        awaitLater(() -> RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, friend.id).size() == 1);

        // the toolbar's right icon opens the settings: the friend's header
        Toolbar toolbar = conversation.findViewById(R.id.toolbar_base_activity);
        // The class test is exact, so ImageView subclasses among the toolbar's children are not
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getClass() == ImageView.class) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Kept because the same intent later builds a second settings screen and is the request
        // the conversation receives the result for.
        Intent settingsIntent = Jobs.awaitStarted(conversation);
        assertEquals(friend.id, settingsIntent.getStringExtra("targetId"));
        PrivateChatSettingActivity settings = Robolectric.buildActivity(PrivateChatSettingActivity.class, settingsIntent).setup().get();
        TextView nickname = settings.findViewById(R.id.tv_chat_setting_nickname);
        View remove = settings.findViewById(R.id.linear_chat_setting_remove_friends);
        // The nickname arrives only after the profile loads; the remove row is shown because the
        // two are still friends.
        awaitLater(() -> "小友".equals(nickname.getText().toString()));
        assertEquals(View.VISIBLE, remove.getVisibility());
        settings.findViewById(R.id.relative_chat_setting_content).performClick();
        Intent profile = Jobs.awaitStarted(settings);
        assertEquals(UserInfoMainActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(friend.id, profile.getStringExtra("id"));

        // chat background: picked, uploaded, stored on the member
        settings.findViewById(R.id.tv_chat_setting_set_chat_bg).performClick();
        Intent picker = Jobs.awaitStarted(settings);
        // A temp file whose first bytes are the PNG signature stands in as the picked image,
        // passed back as a file URI with RESULT_OK.
        File image = File.createTempFile("chat_bg", ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        String done = settings.getString(R.string.set_success);
        // Both must hold: the success toast and a stored chat_back_thumb path containing "/files/"
        // on the signed-in member's map.
        awaitLater(() -> done.equals(ShadowToast.getTextOfLatestToast())
                && String.valueOf(Global.USERINFOMAP.get("chat_back_thumb")).contains("/files/"));

        // clear history
        settings.findViewById(R.id.tv_chat_setting_clear_chat_record).performClick();
        ChatJobs.confirmLatestDialog();
        String cleared = settings.getString(R.string.clear_success);
        awaitLater(() -> cleared.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, friend.id).size());

        // an empty remark is refused before any request
        settings.findViewById(R.id.linear_chat_setting_remark).performClick();
        // Confirmed with the edit text left empty: only the empty-remark toast shows and the
        // nickname keeps the friend's own name.
        ChatJobs.confirmLatestDialog();
        assertEquals(settings.getString(R.string.remark_empty_remind), ShadowToast.getTextOfLatestToast());
        assertEquals("小友", nickname.getText().toString());

        // remark name: shown here, in the friend list and (back) in the conversation title
        settings.findViewById(R.id.linear_chat_setting_remark).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("老同学");
        ChatJobs.confirmLatestDialog();
        awaitLater(() -> "老同学".equals(nickname.getText().toString()));
        // Index 0 is the single friend this new member has; its listed nickname is now the remark.
        Map<String, Object> listed = ChatJobs.listOf("v1/friends/get_friends", Jobs.myToken()).get(0);
        assertEquals("老同学", listed.get("nickname"));

        // report opens its page about this member
        settings.findViewById(R.id.linear_chat_setting_report_blacklist).performClick();
        Intent report = Jobs.awaitStarted(settings);
        assertEquals(WebActivity.class.getName(), report.getComponent().getClassName());
        // The url is also the assertion message, so a failure shows the whole address; kind=8 and
        // the friend's id must appear in its query.
        assertTrue(report.getStringExtra("url"), report.getStringExtra("url").contains("liaotian_jubao?id=" + friend.id + "&kind=8"));

        // remove friend
        remove.performClick();
        ChatJobs.confirmLatestDialog();
        String removed = settings.getString(R.string.relieve_match_success);
        awaitLater(() -> removed.equals(ShadowToast.getTextOfLatestToast()));
        // After removal the row hides on this screen and the friend list comes back empty.
        assertEquals(View.GONE, remove.getVisibility());
        assertEquals(0, ChatJobs.listOf("v1/friends/get_friends", Jobs.myToken()).size());
        // settings opened again: no longer a friend, so no remove-friend row
        PrivateChatSettingActivity again = Robolectric.buildActivity(PrivateChatSettingActivity.class, settingsIntent).setup().get();
        TextView againName = again.findViewById(R.id.tv_chat_setting_nickname);
        awaitLater(() -> "老同学".equals(againName.getText().toString()));
        assertEquals(View.GONE, again.findViewById(R.id.linear_chat_setting_remove_friends).getVisibility());

        // back: the conversation takes the remark as its title
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals(1014, shadowOf(settings).getResultCode());
        // The result is handed to the conversation as the answer to the settings request, which
        // sets the toolbar title to the remark.
        shadowOf(conversation).receiveResult(settingsIntent, 1014, result);
        assertEquals("老同学", String.valueOf(toolbar.getTitle()));
    }

    @Test
    public void remarkSavedWhenTheProfileDidNotLoadIsShownAndReturned() throws Exception {
        Jobs.signInNewMember();
        Jobs.Member friend = ChatJobs.matchedMember("小友");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline only while the screen is built, so just the first profile fetch fails; the
        // network comes back before the remark is saved.
        shadowOf(cm).setActiveNetworkInfo(null); // offline as the screen opens: the profile fetch fails
        PrivateChatSettingActivity settings = Robolectric.buildActivity(PrivateChatSettingActivity.class,
                new Intent().putExtra("targetId", friend.id)).setup().get();
        shadowOf(cm).setActiveNetworkInfo(online);
        settings.findViewById(R.id.linear_chat_setting_remark).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("老同学");
        ChatJobs.confirmLatestDialog();
        TextView nickname = settings.findViewById(R.id.tv_chat_setting_nickname);
        awaitLater(() -> "老同学".equals(nickname.getText().toString()));
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Even with no profile loaded, the saved remark is returned under "remarkname".
        assertEquals("老同学", shadowOf(settings).getResultIntent().getStringExtra("remarkname"));
    }
}
