package com.dalnoren.daling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.findskill.SkillDetailActivity;
import com.dalnoren.daling.activity.login.LoginActivity;
import com.dalnoren.daling.activity.moments.PublishDynamicActivity;
import com.dalnoren.daling.activity.proposition.PropositionDetailActivity;
import com.dalnoren.daling.activity.publish.proposition.PublishPropositionActivity;
import com.dalnoren.daling.activity.publish.skill.PublishSkillActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.MyWebView;
import com.dalnoren.daling.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The page's calls into the app (the JS bridge's AppAction), one protocol family per test. */
@RunWith(RobolectricTestRunner.class)
public class WebPageProtocolsTest {
    private String pageUrl;

    @Before
    public void signIn() throws Exception {
        Jobs.signInNewMember();
        Jobs.cookie();
        pageUrl = Global.addTokenAndTime(RuntimeEnvironment.getApplication(), true,
                Jobs.backend().baseUrl() + "h5/user_setting");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private WebActivity page() {
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", pageUrl)).setup().get();
    }

    /** Plays the page: calls the bridge on another thread, as the WebView's bridge does, then idles. */
    static void call(WebActivity page, String protocol, String data) throws Exception {
        Object bridge = WebActivityJobTest.web(page).getJavascriptInterface("CocoObj");
        String json = "{\"protocol\":\"" + protocol + "\",\"data\":" + data + ",\"callback\":\"cb_" + protocol + "\"}";
        Thread t = new Thread(() -> ((MyWebView.getHtmlObject) bridge).AppAction(json));
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastJs(WebActivity page) {
        return WebActivityJobTest.web(page).getLastLoadedUrl();
    }

    private static ShadowActivity.IntentForResult started(WebActivity page, Class<?> cls) {
        ShadowActivity.IntentForResult r = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        return r;
    }

    @Test
    public void navigationProtocolsOpenTheirScreens() throws Exception {
        WebActivity page = page();
        String other = Jobs.backend().baseUrl() + "h5/about_us";
        call(page, "gotopage", "{\"url\":\"" + other + "\",\"target\":\"self\"}");
        assertTrue(lastJs(page), lastJs(page).startsWith(other + "?token="));
        call(page, "gotopage", "{\"url\":\"" + other + "\",\"target\":\"blank\"}");
        ShadowActivity.IntentForResult r = started(page, WebActivity.class);
        assertEquals(103, r.requestCode);
        assertEquals(other, r.intent.getStringExtra("url"));
        call(page, "ban_refresh", "{\"url\":\"" + other + "#b\",\"target\":\"self\"}");
        assertTrue(lastJs(page), lastJs(page).startsWith(other + "#b?token="));
        // Without a target both open the page in place.
        call(page, "gotopage", "{\"url\":\"" + other + "#c\"}");
        assertTrue(lastJs(page), lastJs(page).startsWith(other + "#c?token="));
        call(page, "ban_refresh", "{\"url\":\"" + other + "#d\"}");
        assertTrue(lastJs(page), lastJs(page).startsWith(other + "#d?token="));
        call(page, "ban_refresh", "{\"url\":\"\",\"target\":\"self\"}");
        assertEquals(page.getString(R.string.url_empty), ShadowToast.getTextOfLatestToast());

        String[][] windows = {{"edit_skill", PublishSkillActivity.class.getName()},
                {"edit_tian", PublishPropositionActivity.class.getName()},
                {"skill_detail", SkillDetailActivity.class.getName()},
                {"tian_detail", PropositionDetailActivity.class.getName()},
                {"login", LoginActivity.class.getName()}};
        for (String[] w : windows) {
            call(page, "open_new_window", "{\"newtag\":\"" + w[0] + "\",\"id\":\"42\"}");
            r = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(w[1], r.intent.getComponent().getClassName());
            assertEquals(w[0].startsWith("edit") ? 1010 : -1, r.requestCode);
            if (!w[0].equals("login")) {
                assertEquals("42", r.intent.getStringExtra("id"));
            }
        }
        call(page, "open_tabview", "{\"title\":\"圈子\",\"content\":\"[{\\\"title\\\":\\\"全部\\\",\\\"url\\\":\\\"u1\\\"}]\"}");
        Intent tab = started(page, TabViewWebActivity.class).intent;
        assertEquals("圈子", tab.getStringExtra("title"));
        assertEquals("u1", ((Map<?, ?>) ((List<?>) tab.getSerializableExtra("data")).get(0)).get("url"));
        call(page, "add_circle", "{\"addType\":\"2\"}");
        r = started(page, PublishDynamicActivity.class);
        assertEquals(1010, r.requestCode);
        assertEquals("2", r.intent.getStringExtra("type"));

        // The pages reload on refresh_window and pull_refresh_window.
        call(page, "refresh_window", "{}");
        call(page, "pull_refresh_window", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, WebActivityJobTest.web(page).getReloadInvocations());

        WebActivity closing = page();
        call(closing, "close_window", "{\"isrefresh\":\"1\"}");
        assertTrue(closing.isFinishing());
        assertEquals(1011, shadowOf(closing).getResultCode());
        WebActivity replaced = page();
        call(replaced, "close_open_new_window", "{\"newtag\":\"login\"}");
        assertTrue(replaced.isFinishing());
        started(replaced, LoginActivity.class);
    }

    @Test
    public void alertConfirmAndPromptDialogsCallThePageBack() throws Exception {
        WebActivity page = page();
        call(page, "open_alert", "{\"title\":\"t\",\"message\":\"已保存\"}");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        for (String protocol : new String[]{"confirm", "open_confirm_dialog", "open_alert_dialog"}) {
            call(page, protocol, "{\"title\":\"提示\",\"message\":\"确定吗\"}");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("确定吗", shadowOf(dialog).getMessage().toString());
            assertEquals(!protocol.equals("open_alert_dialog"),
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:c3_navtive_user.callback('cb_" + protocol + "');", lastJs(page));
        }

        String values = URLEncoder.encode("[{\"id\":\"1\",\"name\":\"男\"},{\"id\":\"2\",\"name\":\"女\"}]", "utf-8");
        call(page, "prompt", "{\"format\":\"radio\",\"defaultValue\":\"1\",\"primaryValues\":\"" + values + "\"}");
        AlertDialog radio = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(radio).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(radio.isShowing());
        assertEquals("javascript:c3_navtive_user.callback('cb_prompt','2');", lastJs(page));
        // Ids may come as JSON numbers, and the default value may be left out.
        values = URLEncoder.encode("[{\"id\":1,\"name\":\"男\"},{\"id\":2,\"name\":\"女\"}]", "utf-8");
        call(page, "prompt", "{\"format\":\"radio\",\"primaryValues\":\"" + values + "\"}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:c3_navtive_user.callback('cb_prompt','1');", lastJs(page));

        call(page, "prompt", "{\"format\":\"text\",\"defaultValue\":\"昵称\",\"title\":\"改昵称\"}");
        AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = Jobs.find(text.getWindow().getDecorView(), EditText.class);
        assertEquals("昵称", edit.getHint().toString());
        edit.setText("小明's");
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("javascript:c3_navtive_user.callback('cb_prompt','小明\\'s');", lastJs(page));
    }

    @Test
    public void loadingToolbarButtonAndCommentBoxFollowThePage() throws Exception {
        WebActivity page = page();
        // A route link tapped first must not leave the page without its toolbar and loading hooks.
        WebView webView = ((MyWebView) page.findViewById(R.id.view_my_webview)).getCurrentWebview();
        String tabs = "http://dalnoren-app/open_tabview?title=" + URLEncoder.encode("圈", "utf-8") + "&content="
                + URLEncoder.encode("[{\"title\":\"a\",\"url\":\"u\"}]", "utf-8");
        assertTrue(WebActivityJobTest.web(page).getWebViewClient().shouldOverrideUrlLoading(webView, tabs));
        assertEquals("圈", started(page, TabViewWebActivity.class).intent.getStringExtra("title"));

        call(page, "coco_loading", "{}");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        call(page, "coco_close_loading", "{}");
        assertFalse(loading.isShowing());

        call(page, "right_button_item", "[{\"title\":\"保存\",\"returnTag\":\"save\",\"tagType\":\"1\"}]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TextView button = findText(page.findViewById(R.id.toolbar_base_activity), "保存");
        button.performClick();
        assertEquals("javascript: c3_navtive_user.callback('cb_right_button_item','{\\u0022returnTag\\u0022:\\u0022save\\u0022}');",
                lastJs(page));

        call(page, "start_evas", "{}");
        assertEquals(View.VISIBLE, page.findViewById(R.id.relative_moments_evas_root).getVisibility());
    }

    @Test
    public void galleryUploadsThePickedImagesAndHandsTheirUrlsToThePage() throws Exception {
        WebActivity page = page();
        call(page, "open_gallery", "{\"is_shoot\":\"0\",\"need_nums\":\"3\"}");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(188, pick.requestCode);
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(image("a.png")));
        clip.addItem(new ClipData.Item(Uri.fromFile(image("b.png"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(page).receiveResult(pick.intent, WebActivity.RESULT_OK, picked);
        String prefix = "javascript:c3_navtive_user.callback('cb_open_gallery','";
        Jobs.await(() -> lastJs(page).startsWith(prefix));
        String[] urls = lastJs(page).substring(prefix.length(), lastJs(page).length() - 3).split(",");
        assertEquals(2, urls.length);
        String base = Jobs.backend().baseUrl();
        assertTrue(urls[1], urls[0].startsWith(base) && urls[1].startsWith(base) && !urls[0].equals(urls[1]));

        call(page, "open_gallery", "{\"is_shoot\":\"0\",\"need_nums\":\"1\"}");
        pick = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(pick.intent, WebActivity.RESULT_OK, new Intent().setData(Uri.fromFile(image("c.png"))));
        Jobs.await(() -> lastJs(page).startsWith(prefix) && !lastJs(page).substring(prefix.length()).contains(","));
        assertTrue(lastJs(page).startsWith(prefix + Jobs.backend().baseUrl()));
    }

    private static File image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, (byte) name.charAt(0)});
        }
        return f;
    }

    @Test
    public void imagesVideoAndShareOpenTheirViews() throws Exception {
        WebActivity page = page();
        String images = URLEncoder.encode("[{\"id\":\"7\",\"thumbnail\":\"http://x/7.png\"},"
                + "{\"id\":\"9\",\"thumbnail\":\"http://x/9.png\"}]", "utf-8");
        call(page, "view_hd_images", "{\"index\":\"9\",\"data\":\"" + images + "\"}");
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertEquals(1, Jobs.find(viewer.getWindow().getDecorView(), ViewPager.class).getCurrentItem());

        call(page, "open_video", "{\"url\":\"\",\"thumb\":\"t\"}");
        assertNull(shadowOf(page).getNextStartedActivity());
        call(page, "open_video", "{\"url\":\"http://x/v.mp4\",\"thumb\":\"http://x/v.png\"}");
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://x/v.mp4", video.getStringExtra("videourl"));
        assertEquals("http://x/v.png", video.getStringExtra("videothumb"));

        call(page, "share", "{\"url\":\"http://x/s\",\"title\":\"t\",\"content\":\"c\"}");
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        findText(share.getContentView(), "微信好友").performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Not shared: the next share request shows its own data.
        call(page, "share", "{\"url\":\"http://x/t\",\"title\":\"t2\",\"content\":\"c2\"}");
        PopupWindow next = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Field shareMap = next.getClass().getDeclaredField("mShareMap");
        shareMap.setAccessible(true);
        assertEquals("http://x/t", ((Map<?, ?>) shareMap.get(next)).get("url"));
        next.dismiss();
        // WeChat's answer to a share reaches the page through WXEntryActivity's "share_success".
        call(page, "share", "{\"url\":\"http://x/s\",\"title\":\"t\",\"content\":\"c\"}");
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        wx.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:c3_navtive_user.callback('cb_share','0');", lastJs(page));
        assertFalse(share.isShowing());
    }

    @Test
    public void chatsSettingsContactsAndLogout() throws Exception {
        WebActivity page = page();
        call(page, "start_chat", "{\"nickname\":\"小红\",\"touserid\":\"77\",\"datajson\":{\"skillid\":\"5\",\"back_tag\":\"1\"}}");
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals("/conversation/private", chat.getData().getPath());
        assertEquals("77", chat.getData().getQueryParameter("targetId"));
        assertEquals("5", chat.getStringExtra("id"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(page.isFinishing());
        WebActivity group = page();
        call(group, "start_group_chat", "{\"groupname\":\"队\",\"groupid\":\"88\",\"datajson\":{\"requiresid\":\"6\",\"back_tag\":\"0\"}}");
        chat = shadowOf(group).getNextStartedActivity();
        assertEquals("/conversation/group", chat.getData().getPath());
        assertEquals("6", chat.getStringExtra("id"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(group.isFinishing());
        // Without datajson the chats open all the same.
        call(group, "start_chat", "{\"nickname\":\"小红\",\"touserid\":\"77\"}");
        assertEquals("77", shadowOf(group).getNextStartedActivity().getData().getQueryParameter("targetId"));
        call(group, "start_group_chat", "{\"groupname\":\"队\",\"groupid\":\"88\"}");
        assertEquals("88", shadowOf(group).getNextStartedActivity().getData().getQueryParameter("targetId"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(group.isFinishing());

        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        call(group, "setting", "{\"field\":\"shake\",\"value\":\"0\"}");
        assertEquals("0", Global.USERINFOMAP.get("shake"));
        call(group, "setting", "{\"field\":\"block_phone_contacts\",\"value\":\"1\"}");
        assertEquals("1", Global.USERINFOMAP.get("block_phone_contacts"));
        String me = (String) Global.USERINFOMAP.get("id");
        Jobs.await(() -> uploadedContacts(me) != null);
        assertEquals("[{name=张三, phone=13800000001}, {name=李四, phone=13800000002}]", uploadedContacts(me).toString());

        call(group, "logout", "{}");
        assertNull(Global.USERINFOMAP);
        assertNull(Global.readSerializeData(group, "com.dalnoren.dalingtoken"));
        assertTrue(group.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
        assertEquals("javascript:c3_navtive_user.callback('cb_logout')", lastJs(group));
    }

    @Test
    public void bindingAndPaymentAreRefusedWithANoticeHere() throws Exception {
        WebActivity page = page();
        String before = lastJs(page);
        call(page, "bind_third", "{\"third_type\":\"weixin\"}");
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        call(page, "bind_third", "{\"third_type\":\"qq\"}");
        assertEquals("QQ登录失败", ShadowToast.getTextOfLatestToast());
        call(page, "payonline", "{\"type\":\"weixin\",\"orderid\":\"o1\",\"goodsname\":\"押金\",\"goodsdetail\":\"d\",\"price\":\"9.9\"}");
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        call(page, "payonline", "{\"type\":\"alipay\",\"orderid\":\"o2\",\"goodsname\":\"押金\",\"goodsdetail\":\"d\",\"price\":\"9.9\"}");
        Jobs.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, lastJs(page));
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(last == null || !last.isShowing());
    }

    private static Object uploadedContacts(String userId) throws Exception {
        Field f = Jobs.backend().getClass().getDeclaredField("contacts");
        f.setAccessible(true);
        return ((Map<?, ?>) f.get(Jobs.backend())).get(userId);
    }

    /** The phone's address book, as the contacts provider serves it. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"张三", "13800000001"});
            c.addRow(new Object[]{"李四", "13800000002"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static TextView findText(View root, String text) {
        TextView found = Jobs.findText(root, text);
        assertNotNull(text, found);
        return found;
    }
}
