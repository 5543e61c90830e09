/*
 * Turns commands sent from a web page into native Android actions. A command reaches
 * gotoViewChoose in one of two forms. One is a URL under the dalnoren-app prefix, parsed into the
 * static mCurrHashMap. The other is JSON parsed into the static mCurrDalnorenJaBean, whose
 * protocol picks a branch by prefix and whose data map supplies the arguments. Branches open
 * activities, dialogs, pickers, payments, chats and third-party logins, and many answer the page
 * by loading a javascript: URL that calls c3_navtive_user.callback with the message's callback
 * name. The owner must hand over the web views, root layout and toolbar listener through the
 * setters before commands arrive, and call unregisterBoradcast when finished.
 */
package com.dalnoren.daling.data;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseActivity;
import com.dalnoren.daling.activity.TabViewWebActivity;
import com.dalnoren.daling.activity.VideoPlayActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.activity.findskill.SkillDetailActivity;
import com.dalnoren.daling.activity.login.LoginActivity;
import com.dalnoren.daling.activity.moments.PublishDynamicActivity;
import com.dalnoren.daling.activity.proposition.PropositionDetailActivity;
import com.dalnoren.daling.activity.publish.proposition.PublishPropositionActivity;
import com.dalnoren.daling.activity.publish.skill.PublishSkillActivity;
import com.dalnoren.daling.alipay.AliPayUtils;
import com.dalnoren.daling.bean.DalnorenJsBean;
import com.dalnoren.daling.bean.WeiXinLoginReturnBean;
import com.dalnoren.daling.utils.BrowseImagesUtils;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;
import com.dalnoren.daling.utils.DateTime;
import com.dalnoren.daling.utils.OpenWXPayUtils;
import com.dalnoren.daling.utils.QQLoginUtils;
import com.dalnoren.daling.utils.RequestPermissionUtils;
import com.dalnoren.daling.utils.RongUtils;
import com.dalnoren.daling.utils.UploadContactsUtils;
import com.dalnoren.daling.utils.WeiXinLoginUtils;
import com.dalnoren.daling.view.EditTextItemView;
import com.dalnoren.daling.view.MyProgressDialog;
import com.dalnoren.daling.view.MyWebView;
import com.dalnoren.daling.view.SharePopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.DoubleUtils;
import com.luck.picture.lib.tools.PictureFileUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TypevauleGotoDictionary {

    //------------------------------------------------------------------------------------   主页面-H5
    private final String GOTOPAGE = "gotopage";                  //跳转页面
    private final String CLOSE_WINDOW = "close_window";                  //关闭当前页面
    private final String REFRESH_WINDOW = "refresh_window";                  //刷新上一页面
    private final String CLOSE_OPEN_NEW_WINDOW = "close_open_new_window";                  //关闭-打开
    private final String OPEN_NEW_WINDOW = "open_new_window";                  //打开
    private final String SHARE = "share";                  //分享
    private final String OPEN_GALLERY = "open_gallery";                  //打开相册
    private final String LOGOUT = "logout";                  //注销
    private final String GET_LOCATION = "getlocation";                  //获取经纬度
    private final String LOAD_ALBUM = "view_hd_images";                  //加载大图
    private final String OPEN_LOADING = "coco_loading";                  //打开加载框
    private final String CLOSE_LOADING = "coco_close_loading";                  //关闭加载框
    private final String OPEN_ALERT = "open_alert";                  //提示消息
    private final String OPEN_CONFIRM_ALERT = "confirm";                  //打开弹出框 可以关闭
    /**
     * Its value begins with OPEN_ALERT's value, so its branch must be tested before the OPEN_ALERT
     * branch, or dialogs would turn into toasts.
     */
    private final String OPEN_ALERT_DIALOG = "open_alert_dialog";                  //打开弹出框 不可以关闭
    private final String OPEN_CONFIRM_DIALOG = "open_confirm_dialog";                  //打开弹出框 可以关闭
    private final String PULL_REFRESH_WINDOW = "pull_refresh_window";                  //拖拽刷新
    private final String CALL_PAY = "payonline";                  //调起支付
    private final String CALL_EDIT_DIALOG = "prompt";                  //输入框
    private final String OPEN_TAB_VIEW = "open_tabview";                  //开启tabview
    private final String START_CHAT = "start_chat";                  //开启私聊
    private final String START_GROUP_CHAT = "start_group_chat";                  //开启群聊
    private final String FORBID_REFRESH = "ban_refresh";                  //页面刷新
    private final String SEND_GIFT = "give_gift";                  //送礼
    private final String SWITCH_LANGUAGE = "change_language";                  //切换语言
    private final String PLAY_VIDEO = "open_video";                  //视频播放
    private final String SETTING_NOTICE = "setting";      //设置消息通知等设置
    private final String BING_THIRD_ACCOUNT = "bind_third";   //调用第三方绑定
    //------------------------------------------------------------------------------------  右上角按钮
    private final String RIGHT_BUTTON_ITEM = "right_button_item";  //右上角按钮
    //------------------------------------------------------------------------------------   发布动态
    private final String PUBLISH_MOMENT_DYNAMIC = "add_circle";  //发布 动态

    /**
     * Receives every javascript: callback URL built here; page navigation goes to myWebView first.
     */
    private WebView mWebview;
    private LinearLayout mLinearRoot;

    /**
     * Used by the gotopage and ban_refresh branches to load pages; it is null until setMyWebview
     * is called, and only ban_refresh checks for that.
     */
    private MyWebView myWebView = null;

    private MyProgressDialog myProgressDialog;
    /**
     * Kept between calls so a share popup that is already showing is reused, and so the
     * share_success receiver can read its share type and dismiss it.
     */
    private SharePopupWindow mSharePopupWindow;

    /**
     * Static, so it holds the last JSON message across instances; asynchronous callbacks (share,
     * pay, third-party bind) read its callback name when they fire, not when they were set up.
     */
    public static DalnorenJsBean mCurrDalnorenJaBean;
    /**
     * Query parameters of the last dalnoren-app URL command; only the open_tabview branch reads
     * them.
     */
    public static HashMap<String, String> mCurrHashMap;

    /**
     * Absolute path of the file the camera app was told to write into; it is static, so it can be
     * read without this instance once the capture result with request code 909 comes back.
     */
    public static String cameraPath = "";
    private OnConfigureToolbarRightListener onConfigureToolbarRightListener;

    private Context mContext;
    /**
     * Receiver for share_success, registered in the constructor; it must be released through
     * unregisterBoradcast.
     */
    public DalnorenBroadcastUtils mWXShareSuccessBroadcast;       //广播
    //----------------------------------------------------------------------------------  日期
    private Calendar calendar = Calendar.getInstance(Locale.CHINA);
    //----------------------------------------------------------------------------------  给js调用的方法
    private final String DALNOREN_APP_BASE = "http://dalnoren-app/";    //自定义协议前缀
    //----------------------------------------------------------------------------------  图片选择返回数据
    private ArrayList<LocalMedia> selectList = new ArrayList<>();
    //----------------------------------------------------------------------------------  start_evas
    private final String START_EVAS = "start_evas";                  //交给监听处理

    /**
     * Handler() binds to the looper of the thread that builds this object, so the delayed finish
     * in the chat branches runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Registers the share_success receiver at once, so it listens from construction onward. Most
     * branches cast mContext to Activity (one casts to AppCompatActivity), so the context passed
     * in must be one.
     */
    public TypevauleGotoDictionary(Context context) {
        mContext = context;
        mWXShareSuccessBroadcast = new DalnorenBroadcastUtils(mContext);
        // When a share completes while a popup exists, the page receives the popup's share type as
        // the callback value. Appending "" turns the type into text, so a type of 2 gives
        // callback('name','2'). The popup is then dismissed and nulled, so the next share command
        // builds a new one.
        mWXShareSuccessBroadcast.receiveBroadcast("share_success").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent data) {
                if (mSharePopupWindow != null) {
                    String share = mSharePopupWindow.getmShareType() + "";
                    String jscontent = "javascript:c3_navtive_user.callback('" + mCurrDalnorenJaBean.callback + "','" + share + "');";
                    mWebview.loadUrl(jscontent);
                    mSharePopupWindow.dismiss();
                    mSharePopupWindow = null;
                }
            }
        });
    }

    /**
     * The view that all javascript: callbacks are loaded into.
     */
    public void setWebview(WebView mWebview) {
        this.mWebview = mWebview;
    }

    public void setMyWebview(MyWebView mWebview) {
        this.myWebView = mWebview;
    }

    /**
     * Anchor view for the share popup, which is shown at its bottom centre.
     */
    public void setRootView(LinearLayout mLinearRoot) {
        this.mLinearRoot = mLinearRoot;
    }

    /**
     * Main entry point: it parses the command, picks a branch, and may read the data map, start
     * activities, show dialogs or call back into the page. Branches run in order with startsWith,
     * so the first matching prefix wins and the order of the else-if chain matters.
     */
    public void gotoViewChoose(String customscheme) {
        Log.e("JS_Action",customscheme);
        Map<String, String> data = null;
        if (customscheme.startsWith(DALNOREN_APP_BASE)) {
            //返回给网页的时候这种类型没有返回值
            mCurrHashMap = Global.parseCustomUrl(customscheme);
        } else {
            // For JSON, customscheme is replaced by the protocol field; a message without a
            // protocol makes the first startsWith below throw a NullPointerException.
            mCurrDalnorenJaBean = new Gson().fromJson(customscheme, DalnorenJsBean.class);
            customscheme = mCurrDalnorenJaBean.protocol;
        }

        //---------------------------------------------------------------------   返回数据
        if (mCurrDalnorenJaBean != null && mCurrDalnorenJaBean.data instanceof Map) {
            data = (Map<String, String>) mCurrDalnorenJaBean.data;
        }

        if (customscheme.startsWith(GOTOPAGE)) {    //跳转页面
            // Only the self and default targets load this token-and-time URL; the blank target
            // passes the raw url to WebActivity.
            customscheme = Global.addTokenAndTime(mContext, true, data.get("url"));
            Log.e("打开当前页面",customscheme);
            if ("self".equals(data.get("target"))) {
                myWebView.loadUrl(customscheme);
                Log.e("打开当前页面",Global.addTokenAndTime(mContext, true, data.get("url")));
            } else if ("blank".equals(data.get("target"))) {
                Intent i = new Intent(mContext, WebActivity.class);
                i.putExtra("url", data.get("url"));
                ((Activity) mContext).startActivityForResult(i, 103);
            } else {
                myWebView.loadUrl(customscheme);
                Log.e("打开当前页面",customscheme);
            }
        } else if (customscheme.startsWith(CLOSE_WINDOW)) {
            // With isrefresh "1", result code 1011 is set before finish so the caller's
            // onActivityResult sees it; any other value finishes without a result.
            String isrefresh = data.get("isrefresh");
            if (TextUtils.equals("1", isrefresh)) {
                ((Activity) mContext).setResult(1011);
            }
            ((Activity) mContext).finish();
        } else if (customscheme.startsWith(REFRESH_WINDOW)) {
            // Asks other screens to reload through the return_update_flag broadcast;
            // pull_refresh_window sends the same broadcast.
            new DalnorenBroadcastUtils(mContext).sendBroadcast("return_update_flag", null);
        } else if (customscheme.startsWith(CLOSE_OPEN_NEW_WINDOW)) {
            ((Activity) mContext).finish();
            // finish() only marks the activity to close after this method returns, so the login
            // screen is still started from this context.
            try {
                String newtag = data.get("newtag");
                if ("login".equals(newtag)) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (customscheme.startsWith(OPEN_NEW_WINDOW)) {
            // newtag picks the screen. The two edit screens start for result 1010 with the given
            // id, the detail screens start plainly, and an unknown tag does nothing.
            String newtag = data.get("newtag");
            if ("login".equals(newtag)) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else if ("edit_skill".equals(newtag)) {
                Intent intent = new Intent(mContext, PublishSkillActivity.class);
                intent.putExtra("id", data.get("id"));
                ((Activity) mContext).startActivityForResult(intent, 1010);
            } else if ("edit_tian".equals(newtag)) {
                Intent intent = new Intent(mContext, PublishPropositionActivity.class);
                intent.putExtra("id", data.get("id"));
                ((Activity) mContext).startActivityForResult(intent, 1010);
            } else if ("skill_detail".equals(newtag)) {
                Intent intent = new Intent(mContext, SkillDetailActivity.class);
                intent.putExtra("id", data.get("id"));
                mContext.startActivity(intent);
            } else if ("tian_detail".equals(newtag)) {
                Intent intent = new Intent(mContext, PropositionDetailActivity.class);
                intent.putExtra("id", data.get("id"));
                mContext.startActivity(intent);
            }

        } else if (customscheme.startsWith(OPEN_GALLERY)) {
            // is_shoot "1" goes straight to the camera; otherwise the camera permission is
            // requested and the gallery opens with need_nums as the maximum pick count.
            if (TextUtils.equals("1", data.get("is_shoot"))) {
                startCamera();
            } else {
                RequestPermissionUtils requestPermissionUtils = new RequestPermissionUtils(mContext);
                requestPermissionUtils.aleraPermission(Manifest.permission.CAMERA, 1);
                openGallery(data.get("need_nums"));
            }
        } else if (customscheme.startsWith(SHARE)) {
            // A popup that is showing is reused as is, so new data in a second share command is
            // ignored until the first popup closes.
            if (mSharePopupWindow == null || !mSharePopupWindow.isShowing()) {
                mSharePopupWindow = new SharePopupWindow(mContext, data);
            }
            mSharePopupWindow.showAtLocation(mLinearRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (customscheme.startsWith(LOGOUT)) {
            // Data is cleared and the login screen started before every activity in CONTEXTLIST is
            // finished and the list emptied, so login is left as the only screen; the page is
            // called back last.
            Global.clearAllData(mContext);
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            if (BaseActivity.CONTEXTLIST != null) {
                for (int i = 0; i < BaseActivity.CONTEXTLIST.size(); i++) {
                    ((Activity) BaseActivity.CONTEXTLIST.get(i)).finish();
                }
                BaseActivity.CONTEXTLIST.clear();
            }
            mWebview.loadUrl("javascript:c3_navtive_user.callback('" + mCurrDalnorenJaBean.callback + "')");
        } else if (customscheme.startsWith(PULL_REFRESH_WINDOW)) {
            new DalnorenBroadcastUtils(mContext).sendBroadcast("return_update_flag", null);
        } else if (customscheme.startsWith(GET_LOCATION)) {    //获取经纬度
            Global.showToast("获取经纬度还未做好",mContext);
        } else if (customscheme.startsWith(LOAD_ALBUM)) {
            try {
                // Finds the tapped image by matching index against each entry's id, defaulting to
                // the first. With index "7" and ids "3","7", clickposition is 1; with no match the
                // viewer opens at 0.
                String index = data.get("index");
                // The list arrives URL-encoded JSON; URLDecoder also turns '+' into a space before
                // Gson reads it.
                String infosResult = URLDecoder.decode(data.get("data"), "utf-8");
                Type infosType = new TypeToken<ArrayList<Map<String, String>>>() {
                }.getType();
                ArrayList<Map<String, String>> infosList = new Gson().fromJson(infosResult, infosType);
                int clickposition = 0;
                for (int i = 0; i < infosList.size(); i++) {
                    if (TextUtils.equals(index, infosList.get(i).get("id"))) {
                        clickposition = i;
                        break;
                    }
                }
                BrowseImagesUtils.browseImages(mContext, infosList, clickposition);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (customscheme.startsWith(OPEN_LOADING)) {
            // Loading indicators go through the toolbar listener; with no listener set, both
            // commands do nothing.
            if (onConfigureToolbarRightListener != null) {
                onConfigureToolbarRightListener.showLoading("");
            }
        } else if (customscheme.startsWith(CLOSE_LOADING)) {
            if (onConfigureToolbarRightListener != null) {
                onConfigureToolbarRightListener.closeLoading();
            }
        } else if (customscheme.startsWith(OPEN_CONFIRM_ALERT)) {
            // confirm and open_confirm_dialog both show a dialog with a Cancel button;
            // open_alert_dialog below shows only the confirm button.
            openAlertDialog(data.get("title"), data.get("message"), mCurrDalnorenJaBean.callback, true);
        } else if (customscheme.startsWith(OPEN_ALERT_DIALOG)) {
            openAlertDialog(data.get("title"), data.get("message"), mCurrDalnorenJaBean.callback, false);
        } else if (customscheme.startsWith(OPEN_ALERT)) {
            Global.showToast(data.get("message"), mContext);
        } else if (customscheme.startsWith(OPEN_CONFIRM_DIALOG)) {
            openAlertDialog(data.get("title"), data.get("message"), mCurrDalnorenJaBean.callback, true);
        } else if (customscheme.startsWith(CALL_PAY)) {
            // Every failure in this branch is caught and printed: a missing type throws on
            // equalsIgnoreCase, and a missing or non-numeric price throws in Float.parseFloat, so
            // no payment starts.
            try {
                String type = data.get("type");
                if (type.equalsIgnoreCase("alipay")) {
                    AliPayUtils aliPayUtils = new AliPayUtils(mContext);
                    aliPayUtils.payV2(data.get("orderid"), data.get("goodsname"),
                            data.get("goodsdetail"), Float.parseFloat(data.get("price"))).setOnAliPaySuccessListener(new AliPayUtils.OnAliPaySuccessListener() {
                        @Override
                        public void aliPaySuccess() {
                            new DalnorenBroadcastUtils(mContext).sendBroadcast("refresh_userinfo_flag", null);
                            new DalnorenBroadcastUtils(mContext).sendBroadcast("return_update_flag", null);
                        }
                    });
                } else if (type.equalsIgnoreCase("weixin")) {
                    OpenWXPayUtils wx = new OpenWXPayUtils(mContext, data.get("orderid"),
                            data.get("goodsname"),
                            data.get("goodsdetail"),
                            Float.parseFloat(data.get("price")));
                    // The page is called back for any completion code, success or not, and the two
                    // refresh broadcasts follow.
                    wx.setOnPayCompleteListener(new OpenWXPayUtils.OnPayCompleteListener() {
                        @Override
                        public void payComplete(int code) {
                            String jscontent = "javascript:c3_navtive_user.callback('" + mCurrDalnorenJaBean.callback + "');";
                            mWebview.loadUrl(jscontent);

                            new DalnorenBroadcastUtils(mContext).sendBroadcast("refresh_userinfo_flag", null);
                            new DalnorenBroadcastUtils(mContext).sendBroadcast("return_update_flag", null);

                        }
                    });
                    wx.pay();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (customscheme.startsWith(CALL_EDIT_DIALOG)) {
            callEditDialog(data, mCurrDalnorenJaBean.callback);
        } else if (customscheme.startsWith(OPEN_TAB_VIEW) || customscheme.startsWith(DALNOREN_APP_BASE + OPEN_TAB_VIEW)) {
            // The URL form takes title and content from mCurrHashMap, the JSON form from data; an
            // empty content opens nothing.
            String page_title;
            String page_content;
            if (customscheme.startsWith(DALNOREN_APP_BASE + OPEN_TAB_VIEW)) {
                page_title = mCurrHashMap.get("title");
                page_content = mCurrHashMap.get("content");
            } else {
                page_title = data.get("title");
                page_content = data.get("content");
            }
            if (!TextUtils.isEmpty(page_content)) {
                Gson gson = new Gson();
                // Parsing with the raw ArrayList.class leaves Gson to choose the element types;
                // the list is passed to TabViewWebActivity under "data".
                ArrayList<HashMap<String, String>> list = gson.fromJson(page_content, ArrayList.class);
                Intent intent = new Intent(mContext, TabViewWebActivity.class);
                intent.putExtra("title", page_title);
                intent.putExtra("data", list);
                mContext.startActivity(intent);
            }
        } else if (customscheme.startsWith(START_CHAT)) {
            // Extra options sit in a nested datajson map inside the message data; a missing map
            // becomes an empty one, so skillid and back_tag are then just null.
            Map<String, String> datajson = (Map<String, String>) ((Map) mCurrDalnorenJaBean.data).get("datajson");
            if (datajson == null) {
                datajson = new HashMap<>();
            }
            String nickname = data.get("nickname");
            String touserid = data.get("touserid");
            // Both nickname and touserid must be non-empty, or nothing happens.
            if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(touserid)) {
                new RongUtils(mContext).startConversation(nickname, touserid, 1, datajson.get("skillid"));
                if (TextUtils.equals(datajson.get("back_tag"), "1")) {
                    // With back_tag "1" this screen finishes 800 ms after the conversation is
                    // started, not at once.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) mContext).finish();
                        }
                    }, 800);
                }
            }
        } else if (customscheme.startsWith(START_GROUP_CHAT)) {
            // Same pattern as start_chat, keyed by groupname and groupid, with requiresid taken
            // from datajson.
            Map<String, String> datajson = (Map<String, String>) ((Map) mCurrDalnorenJaBean.data).get("datajson");
            if (datajson == null) {
                datajson = new HashMap<>();
            }
            String nickname = data.get("groupname");
            String groupid = data.get("groupid");
            if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(groupid)) {
                new RongUtils(mContext).startGroupChat(nickname, groupid, datajson.get("requiresid"));
                // The conversation list is told to refresh after the group chat is started.
                new DalnorenBroadcastUtils(mContext).sendBroadcast("refresh_conversation_list", null);

                if (TextUtils.equals(datajson.get("back_tag"), "1")) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) mContext).finish();
                        }
                    }, 800);
                }
            }
        } else if (customscheme.startsWith(FORBID_REFRESH)) {
            // An empty url shows a toast and stops here, before any token or time is added.
            String url = data.get("url");
            if (TextUtils.isEmpty(url)) {
                Global.showToast(mContext.getResources().getString(R.string.url_empty), mContext);
                return;
            }
            url = Global.addTokenAndTime(mContext, true, url);
            if ("self".equals(data.get("target"))) {
                // myWebView is used only while it exists and has no current URL; otherwise the
                // page loads in mWebview, which therefore must be set.
                if (myWebView != null && TextUtils.isEmpty(myWebView.getCurrentUrl())) {
                    myWebView.loadUrl(url);
                } else {
                    mWebview.loadUrl(url);
                }
            } else if ("blank".equals(data.get("target"))) {
                // As in gotopage, the new window gets the raw url without token and time.
                Intent i = new Intent(mContext, WebActivity.class);
                i.putExtra("url", data.get("url"));
                ((Activity) mContext).startActivityForResult(i, 103);
            } else {
                if (myWebView != null && TextUtils.isEmpty(myWebView.getCurrentUrl())) {
                    myWebView.loadUrl(url);
                } else {
                    mWebview.loadUrl(url);
                }
            }
        } else if (customscheme.startsWith(SEND_GIFT)) {

        } else if (customscheme.startsWith(SWITCH_LANGUAGE)) {
        } else if (customscheme.startsWith(PLAY_VIDEO)) {
            String url = data.get("url");
            String thumb = data.get("thumb");
            // A video with no url is ignored; thumb may be empty and is passed as is.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(mContext, VideoPlayActivity.class);
            intent.putExtra("videourl", url);
            intent.putExtra("videothumb", thumb);
            mContext.startActivity(intent);
        } else if (customscheme.startsWith(SETTING_NOTICE)) {
            String key = data.get("field");
            String value = data.get("value");
            // Both field and value must be non-empty; any other key is still saved into
            // Global.USERINFOMAP, with no checks on the key.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return;
            }
            Global.USERINFOMAP.put(key, value);
            if (TextUtils.equals("shake", key)) {
            } else if (TextUtils.equals("block_phone_contacts", key)) {
                // Contacts are uploaded only when block_phone_contacts is set to "1"; "0" just
                // stores the value.
                if (TextUtils.equals("1", value)) {
                    UploadContactsUtils uploadContactsUtils = new UploadContactsUtils(mContext);
                    uploadContactsUtils.uploadContacts();
                }
            }
            Log.e("设置消息提醒", "  key : " + key + "       value : " + value);
        } else if (customscheme.startsWith(RIGHT_BUTTON_ITEM)) {
            // The whole message is handed on, so the listener reads its own fields from the bean.
            configureToolbarRight(mCurrDalnorenJaBean);

        } else if (customscheme.startsWith(PUBLISH_MOMENT_DYNAMIC)) {
            // addType is passed on as "type", and the result returns with request code 1010.
            Intent intent = new Intent(mContext, PublishDynamicActivity.class);
            intent.putExtra("type", data.get("addType"));
            ((AppCompatActivity) mContext).startActivityForResult(intent, 1010);
        }  else if (customscheme.startsWith(START_EVAS)) {
            // Only the callback name is passed; the listener decides how and when to answer the
            // page.
            startEvas(mCurrDalnorenJaBean.callback);
        } else if (customscheme.startsWith(BING_THIRD_ACCOUNT)) {//绑定第三方
            // Only "qq" and "weixin" start a login; any other third_type does nothing.
            String third_type = data.get("third_type");
            if (TextUtils.equals("qq", third_type)) {
                QQLoginUtils qqLoginUtils = new QQLoginUtils(mContext);
                qqLoginUtils.login().setQQLoginCompleteListener(new QQLoginUtils.QQLoginCompleteListener() {
                    @Override
                    public void logincomplete(String qq_openid, String nickname, String headimgurl) {
                        // The openid, nickname and avatar URL are joined with commas and escaped
                        // before being placed in the quoted JS argument, so a nickname with a
                        // quote cannot end the string.
                        String content = qq_openid + "," + nickname + "," + headimgurl;
                        Log.e("绑定第三方", content);
                        String jscontent = "javascript:c3_navtive_user.callback('" + mCurrDalnorenJaBean.callback + "','" + escapeJsString(content) + "');";
                        mWebview.loadUrl(jscontent);
                    }
                });
            } else if (TextUtils.equals("weixin", third_type)) {
                WeiXinLoginUtils weiXinLoginUtils = new WeiXinLoginUtils(mContext);
                weiXinLoginUtils.login().setWXLoginCompleteListener(new WeiXinLoginUtils.WXLoginCompleteListener() {
                    @Override
                    public void logincomplete(WeiXinLoginReturnBean data) {
                        String content = data.openid + "," + data.nickname + "," + data.headimgurl;
                        Log.e("绑定第三方", content);
                        String jscontent = "javascript:c3_navtive_user.callback('" + mCurrDalnorenJaBean.callback + "','" + escapeJsString(content) + "');";
                        mWebview.loadUrl(jscontent);
                    }
                }).setWXLoginFailureListener(new WeiXinLoginUtils.WXLoginFailureListener() {
                    @Override
                    public void loginfailure() {
                    }
                });
            }
        }
    }

    // 转义后放入js单引号字符串
    private static String escapeJsString(String value) {
        // Null is returned as is, so concatenation then writes the four letters null into the
        // script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. Example: it's a\b becomes it\'s a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    //-------------------------------------------------------------   图片选择返回数据
    public void setSelectedImageList(ArrayList<LocalMedia> selected){
        // Stores the reference it is given; the list is not copied.
        selectList = selected;
    }

    //-------------------------------------------------------------   打开相册
    public void openGallery(String max_selected) {
        // An empty count opens nothing; a non-numeric count throws NumberFormatException from
        // parseInt.
        if (TextUtils.isEmpty(max_selected)) {
            return;
        }
        int maxNum = Integer.parseInt(max_selected);
        // The selection returns to the activity's onActivityResult with request code
        // PictureConfig.CHOOSE_REQUEST, not to this class; one to maxNum images may be picked,
        // with a camera tile, preview and compression.
        PictureSelector.create((Activity) mContext)
                .openGallery(PictureConfig.TYPE_IMAGE) // 图片
                .maxSelectNum(maxNum)               // 最大图片选择数量
                .minSelectNum(1)                    // 最小选择数量
                .imageSpanCount(3)                  // 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE) // 多选
                .previewImage(true)                 // 是否可预览图片
                .previewVideo(true)                 // 是否可预览视频
                .compressGrade(3)                   // luban压缩档次
                .isCamera(true)                     // 是否显示拍照按钮
                .isZoomAnim(true)                   // 图片列表点击 缩放效果
                .enableCrop(false)                  // 是否裁剪
                .compress(true)                     // 是否压缩
                .compressMode(2)                    // 压缩模式
                .glideOverride(160, 160)			// glide加载图片尺寸
                .circleDimmedLayer(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    //-------------------------------------------------------------   照相机
    public void startCamera() {
        // The camera starts only after READ_EXTERNAL_STORAGE is granted through RxPermissions; a
        // refusal shows the picture_camera toast instead.
        RxPermissions permissions = new RxPermissions((Activity) mContext);
        permissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // Taps in quick succession are dropped, so two capture screens cannot
                            // open at once.
                            if (!DoubleUtils.isFastDoubleClick()) {
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // If no app can handle image capture, nothing happens and
                                // cameraPath keeps its old value.
                                if (cameraIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                    File cameraFile = PictureFileUtils.createCameraFile(mContext,
                                            PictureConfig.TYPE_IMAGE,"");
                                    cameraPath = cameraFile.getAbsolutePath();
                                    Uri imageUri = parUri(cameraFile);
                                    // With EXTRA_OUTPUT the camera writes the full image into
                                    // cameraFile, and the result comes back to the activity with
                                    // request code 909.
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    ((Activity) mContext).startActivityForResult(cameraIntent, 909);
                                }
                            }
                        } else {
                            Global.showToast(mContext.getString(R.string.picture_camera), mContext);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * From API 23 up, the file is shared through FileProvider under the authority packageName +
     * ".provider", so com.dalnoren.daling uses com.dalnoren.daling.provider, and a provider with
     * that authority must be declared; older versions get a plain file Uri.
     */
    private Uri parUri(File cameraFile) {
        Uri imageUri;
        String authority = mContext.getPackageName() + ".provider";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageUri = FileProvider.getUriForFile(mContext, authority, cameraFile);
        } else {
            imageUri = Uri.fromFile(cameraFile);
        }

        return imageUri;
    }

    //------------------------------------------------------------    弹出提示框
    public void openAlertDialog(String title, String message, final String callback, boolean isCancelable) {
        // Confirm calls back the page with no value; Cancel, when present, only closes the dialog,
        // so the page is never told it was cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String jscontent = "javascript:c3_navtive_user.callback('" + callback + "');";
                        mWebview.loadUrl(jscontent);
                    }
                });
            }
        });

        // isCancelable only decides whether a Cancel button is added; the dialog's own cancelable
        // flag stays at its default.
        if (isCancelable) {
            builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //------------------------------------------------------------    输入框弹框
    private void callEditDialog(Map<String, String> data, String callback) {
        // radio needs a non-empty primaryValues; text with no type opens a text box, and text with
        // a type opens a date picker; any other format does nothing.
        String defaultValue = data.get("defaultValue");
        String format = data.get("format");
        if ("radio".equalsIgnoreCase(format)) {
            String primaryValues = data.get("primaryValues");
            if (!TextUtils.isEmpty(primaryValues)) {
                openRadioDialog(defaultValue, primaryValues, callback);
            }
        } else if ("text".equalsIgnoreCase(format)) {
            String type = data.get("type");
            if (TextUtils.isEmpty(type)) {
                String title = data.get("title");
                openTextDialog(title, defaultValue, callback);
            } else {
                openDateTimeDialog(defaultValue, type, callback);
            }
        }
    }

    /**
     * If decoding fails, the raw string is parsed as it is; an empty or unparsable list shows no
     * dialog.
     */
    private void openRadioDialog(String defaultValue, String primaryValues, final String callback) {
        try {
            primaryValues = URLDecoder.decode(primaryValues, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Map<String, String>>>() {
        }.getType();
        ArrayList<Map<String, String>> list = gson.fromJson(primaryValues, listType);
        if (list != null && list.size() > 0) {
            String[] strings = new String[list.size()];
            final String ids[] = new String[list.size()];
            int dfPos = 0;
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> map = list.get(i);
                strings[i] = map.get("name");
                // Appending "" turns a missing id into the text null, so the callback sends 'null'
                // for that row.
                ids[i] = map.get("id") + "";
                // The preset row is the last one whose id equals defaultValue ignoring case, or
                // row 0. With default "b" and ids "a","b" it is row 1.
                if (ids[i].equalsIgnoreCase(defaultValue)) {
                    dfPos = i;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            // One tap sends that row's id to the page and closes the dialog; there is no confirm
            // step.
            builder.setTitle("单选").setSingleChoiceItems(strings, dfPos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String jscontent = "javascript:c3_navtive_user.callback('" + callback + "','" + ids[which] + "');";
                            mWebview.loadUrl(jscontent);
                        }
                    });
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * defaultValue is shown only as a hint, so confirming an untouched box sends an empty or null
     * text, not the default.
     */
    private void openTextDialog(String title, String defaultValue, final String callback) {
        final EditTextItemView customEditTextItemView = new EditTextItemView(mContext, null);
        customEditTextItemView.setHintText(defaultValue);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title).setView(customEditTextItemView).setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The typed text is escaped before it goes into the single-quoted JS
                        // argument.
                        String msg = escapeJsString(customEditTextItemView.getText());
                        String jscontent = "javascript:c3_navtive_user.callback('" + callback + "','" + msg + "');";
                        mWebview.loadUrl(jscontent);
                    }
                });

                // After the callback is queued, other screens are told to refresh and the dialog
                // closes; Cancel does nothing else.
                new DalnorenBroadcastUtils(mContext).sendBroadcast("return_update_flag", null);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The date starts at 2000-01-01 and is replaced by defaulttime read as year-month-day. A
     * partial value keeps the parts parsed before the failure: "2019-05" throws on the missing day
     * and gives 2019-05-01.
     */
    private void openDateTimeDialog(String defaulttime, final String timetype, final String callback) {
        int year = 2000;
        int month = 1;
        int day = 1;
        try {
            if (!TextUtils.isEmpty(defaulttime)) {
                String[] times = defaulttime.split("-");
                year = Integer.parseInt(times[0]);
                month = Integer.parseInt(times[1]);
                day = Integer.parseInt(times[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // DatePickerDialog counts months from 0, so the 1-based month is passed minus 1, and
        // onDateSet's monthOfYear also goes straight into the Calendar, which counts from 0 too.
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The shared calendar keeps the time of day from when it was created or last set;
                // only year, month and day change.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // timetype picks the output pattern, and the formatted date goes to the
                        // page as the callback value before the refresh broadcast is sent.
                        String msg = DateTime.getDateFormated(timetype, calendar.getTimeInMillis());
                        String jscontent = "javascript:c3_navtive_user.callback('" + callback + "','" + msg + "');";
                        mWebview.loadUrl(jscontent);
                    }
                });
                new DalnorenBroadcastUtils(mContext).sendBroadcast("return_update_flag", null);
            }
        }, year, month - 1, day);
        datePickerDialog.show();
    }

//--------------------------------------------------------------------------------------
    public void unregisterBoradcast() {
        // Releases the share_success receiver from the constructor; after this the share callback
        // no longer reaches the page.
        if (mWXShareSuccessBroadcast != null) {
            mWXShareSuccessBroadcast.unregisterBroadcast();
        }
    }

    //--------------------------------------------------------------------------------------监听toolbar
    public void setOnConfigureToolbarRightListener(OnConfigureToolbarRightListener onConfigureToolbarRightListener) {
        this.onConfigureToolbarRightListener = onConfigureToolbarRightListener;
    }

    /**
     * Toolbar setup goes to the owner's listener; with no listener, the command is dropped.
     */
    public void configureToolbarRight(DalnorenJsBean dalnorenJsBean) {

        if (onConfigureToolbarRightListener != null) {
            onConfigureToolbarRightListener.configureToolbarRight(dalnorenJsBean);
        }
    }

    /**
     * Passes the callback name to the listener, which answers the page itself; with no listener
     * set, nothing happens.
     */
    public void startEvas(String callback) {
        if (onConfigureToolbarRightListener != null) {
            onConfigureToolbarRightListener.startEvas(callback);
        }
    }

    /**
     * Hooks the owner implements to handle toolbar buttons, the loading indicator and start_evas.
     */
    public interface OnConfigureToolbarRightListener {
        void configureToolbarRight(DalnorenJsBean dalnorenJsBean);

        void showLoading(String msg);

        void closeLoading();

        void startEvas(String callback);
    }
}
