/*
 * Shows web pages inside a pull-to-refresh layout with a progress bar and a hidden comment bar
 * (text field, emoji panel, send button). loadUrl sets up the WebView and loads the page. The view
 * never follows links itself: tel: links go to the dialer, app-action URLs go to the page bridge,
 * and any other link opens a WebActivity. Page script reaches native code through the "CocoObj"
 * bridge. The bridge lazily builds a TypevauleGotoDictionary, whose callbacks show the comment
 * bar, a loading dialog or toolbar menus. Sending a comment hands the text back to a page
 * callback. The context must be an Activity, because several paths cast it. unRegisterBroadcast
 * releases the receivers.
 */
package com.dalnoren.daling.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.bean.DalnorenJsBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.data.TypevauleGotoDictionary;
import com.dalnoren.daling.emoji.EmojiView;
import com.dalnoren.daling.emoji.FaceConversionUtil;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;

import java.util.ArrayList;

public class MyWebView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private CustomWebView webView;
    private ProgressBar mProgressBar;
    private DalnorenBroadcastUtils mCurrBoardCast;
    private ConfigTopBarMenu configtopbarmenu;
    private ImageView mImageEmoji;
    private TextView mTxtSend;
    private EditText mEditComment;
    private EmojiView mEmojiView;
    private View mView;
    private LinearLayout mLinearRoot;
    private SuperRefreshLayout mSuperRefreshLayout;
    private View mRelativeEvas;
    /**
     * Null until the page first calls the bridge. setSelectedImageList and unRegisterBroadcast
     * check for null because of this.
     */
    public TypevauleGotoDictionary typevauleGotoDictionary;
    private FaceConversionUtil faceConversionUtil;
    private SetTitleListener settitlelistener;
    /**
     * Holds the URL given to loadUrl and is overwritten by each link passed to WebActivity, so
     * getCurrentUrl reports the last one.
     */
    private String mUrl = "";
    private boolean hideTopbar = false;

    private InputMethodManager imm = null;

    /**
     * Non-null only while the loading dialog is showing, which stops showLoading from opening a
     * second one.
     */
    private MyProgressDialog myProgressDialog;

    public MyWebView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_webview, this);
        webView = (CustomWebView) mView.findViewById(R.id.view_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_webview);
        mProgressBar.setMax(100);
        mSuperRefreshLayout = (SuperRefreshLayout) findViewById(R.id.superrefresh_webview_view);
        mSuperRefreshLayout.setEnabled(true);
        // A pull reloads the current page. The spinner is stopped in onPageFinished, not here.
        mSuperRefreshLayout.setSuperRefreshLayoutListener(new SuperRefreshLayout.SuperRefreshLayoutListener() {
            @Override
            public void onRefreshing() {
                webView.reload();
            }

            @Override
            public void onLoadMore() {

            }
        });

        mCurrBoardCast = new DalnorenBroadcastUtils(mContext);
        // When a "return_update_flag" broadcast arrives, the page reloads after a 100 ms delay.
        mCurrBoardCast.receiveBroadcast("return_update_flag").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.reload();
                    }
                }, 100);
            }
        });

        mRelativeEvas = mView.findViewById(R.id.relative_moments_evas_root);
        mImageEmoji = (ImageView) mView.findViewById(R.id.image_moments_evas_emoji);
        mTxtSend = (TextView) mView.findViewById(R.id.tv_moments_evas_send);
        mEditComment = (EditText) mView.findViewById(R.id.edit_moments_evas);
        mEmojiView = (EmojiView) mView.findViewById(R.id.emoji_moments_evas);
        mEmojiView.setEditText(mEditComment, true);
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        faceConversionUtil = FaceConversionUtil.getInstace();

        mImageEmoji.setOnClickListener(this);
        mTxtSend.setOnClickListener(this);
        mEditComment.setOnClickListener(this);
        // A long press on the comment field closes the emoji panel. Returning true consumes the
        // press, so the default long-press handling does not run.
        mEditComment.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mEmojiView.openOrCloseFace(false);
                mImageEmoji.setSelected(false);
                return true;
            }
        });

        // Scrolling the page while the comment bar is open discards the draft, closes the emoji
        // panel and keyboard, and hides the bar.
        webView.setOnScrollChangedCallback(new CustomWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                if (mRelativeEvas.getVisibility() == View.VISIBLE) {
                    mEditComment.setText("");
                    mEmojiView.openOrCloseFace(false);
                    openOrCloseInput(false);

                    mRelativeEvas.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_moments_evas_emoji:
                // The panel and the keyboard take turns on screen. When the panel closes, the
                // keyboard opens 50 ms later. Otherwise the keyboard is hidden first and the panel
                // opens 200 ms after that.
                if (mEmojiView.viewIsVisible()) {
                    mEmojiView.openOrCloseFace(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mImageEmoji.setSelected(false);
                            openOrCloseInput(true);
                        }
                    }, 50);
                } else {
                    openOrCloseInput(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mImageEmoji.setSelected(true);
                            mEmojiView.openOrCloseFace(true);
                        }
                    }, 200);
                }
                break;
            case R.id.edit_moments_evas:
                mEmojiView.openOrCloseFace(false);
                mImageEmoji.setSelected(false);
                break;
            case R.id.tv_moments_evas_send:
                // Trimmed, so a comment of only spaces is sent as an empty string.
                String comment = mEditComment.getText().toString().trim();
                // the comment text is passed as a quoted JS string literal
                String loadurl = "javascript:c3_navtive_user.callback(" + JSONObject.quote(String.valueOf(TypevauleGotoDictionary.mCurrDalnorenJaBean.callback)) + "," + JSONObject.quote(comment) + ");";
                webView.loadUrl(loadurl);
                mEditComment.setText("");
                mEmojiView.openOrCloseFace(false);
                openOrCloseInput(false);

                mRelativeEvas.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Opening toggles the soft keyboard as forced input. Closing hides it using the window token
     * of the Activity's focused view, so it depends on the context being an Activity.
     */
    public void openOrCloseInput(boolean isOpen) {
        if (isOpen) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setRootView(LinearLayout linearRoot) {
        mLinearRoot = linearRoot;
    }

    /**
     * Must be called before the page shows anything. It sets the clients, settings, bridge and
     * cookie each time, then loads the URL.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void loadUrl(String loadurl) {
        mUrl = loadurl;
        webView.getSettings().setSupportZoom(false);//不支持手势缩放
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once progress reaches 100. Any lower value only updates its
                // fill on the 0 to 100 scale set in initView.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Remote debugging of page content is on only when the app is built debuggable.
        webView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Page script calls window.CocoObj.AppAction(url), which reaches getHtmlObject.AppAction.
        webView.addJavascriptInterface(new getHtmlObject(), "CocoObj");

        // A fixed marker is appended to the default user agent string, so the page can tell that
        // it is running inside the app.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + ";DalnorenAppAndroid");

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        String path = mContext.getFilesDir().getAbsolutePath() + "webview";
        webView.getSettings().setDatabasePath(path);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("coco3g协议", url);
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                    return true;
                } else if (!TextUtils.isEmpty(url) && url.startsWith("http://dalnoren-app")) {
                    new getHtmlObject().AppAction(url);
                    return true;
                } else {
                    // Any other link opens in a new WebActivity with request code 1010, so the
                    // host Activity receives the result.
                    mUrl = url;
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", url);
                    ((Activity) mContext).startActivityForResult(intent, 1010);
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the pull-refresh spinner started by onRefreshing once the reloaded page is
                // done.
                mSuperRefreshLayout.onLoadComplete();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a page with a certificate error is not shown.
                handler.cancel();
            }
        });

        // Consuming every long press stops the WebView's default long-press behaviour.
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // When user info is present, the cookie stored under "cookie" is copied onto the page URL
        // and synced before the page loads.
        if (Global.USERINFOMAP != null) {
            String userId = "" + Global.USERINFOMAP.get("id");
            if (!TextUtils.isEmpty(userId)) {
                CookieSyncManager.createInstance(mContext);
                CookieManager cookieManager = CookieManager.getInstance();
                String userinfo = cookieManager.getCookie("cookie");
                cookieManager.setCookie(mUrl, userinfo);
                CookieSyncManager.getInstance().sync();
            }
        }

        webView.loadUrl(mUrl);
    }

    public void reLoadUrl(){
        webView.reload();
    }

    public void execJsUrl(String loadUrl){
        webView.loadUrl(loadUrl);
    }

    public WebView getCurrentWebview() {
        return webView;
    }

    public String getCurrentUrl() {
        return mUrl;
    }

    public void setHideTopbar(boolean hideToolBar) {
        this.hideTopbar = hideToolBar;
    }

    public void setSelectedImageList(ArrayList<LocalMedia> list) {
        if (typevauleGotoDictionary != null) {
            typevauleGotoDictionary.setSelectedImageList(list);
        }
    }

    /**
     * Turns the pull-to-refresh gesture on or off for the web page.
     */
    public void setRefreshEnable(boolean enable) {
        if (enable){
            mSuperRefreshLayout.setEnabled(true);
        }else {
            mSuperRefreshLayout.setEnabled(false);
        }
    }

    public void save(){
        // Runs a jQuery click on the page element with id dosubmit. It has an effect only if the
        // page has jQuery and that element.
        webView.loadUrl("javascript:$('#dosubmit').click();");
    }

    public void setOnTitleListener(SetTitleListener titlelistener){
        settitlelistener = titlelistener;
    }

    /**
     * A title such as "index.html" is not passed on, so the listener only gets titles that do not
     * end in .html.
     */
    private void setTitle(String title){
        Log.e("标题",title);
        if (settitlelistener != null && !title.endsWith(".html")) {
            settitlelistener.setTitle(title);
        }
    }

    /**
     * Releases both the reload receiver and the dictionary's receivers. The host should call it
     * when it is torn down.
     */
    public void unRegisterBroadcast() {
        if (mCurrBoardCast != null) {
            mCurrBoardCast.unregisterBroadcast();
        }
        if (typevauleGotoDictionary != null) {
            typevauleGotoDictionary.unregisterBoradcast();
        }
    }

    public interface ConfigTopBarMenu{
        void configmenu(DalnorenJsBean bean);
    }

    public interface SetTitleListener{
        void setTitle(String title);
    }

    public void setOnConfigMenuListener(ConfigTopBarMenu listener) {
        configtopbarmenu = listener;
    }

    private void configTopMenu(DalnorenJsBean bean) {
        if (configtopbarmenu != null) {
            configtopbarmenu.configmenu(bean);
        }
    }

    public class getHtmlObject {
        @JavascriptInterface
        public void AppAction(final String url)
        {
            // The bridge calls in on its own thread: the page's request is run on the main one.
            ((Activity) mContext).runOnUiThread(new Runnable() { @Override public void run() {
            // Created and wired to this view on the first call only. Later calls reuse it, so the
            // callbacks below are registered once.
            if (typevauleGotoDictionary == null) {
                typevauleGotoDictionary = new TypevauleGotoDictionary(mContext);
                typevauleGotoDictionary.setWebview(webView);
                typevauleGotoDictionary.setMyWebview(MyWebView.this);
                typevauleGotoDictionary.setRootView(mLinearRoot);
                typevauleGotoDictionary.setOnConfigureToolbarRightListener(new TypevauleGotoDictionary.OnConfigureToolbarRightListener() {
                    //进入新的页面配置menu事件
                    @Override
                    public void configureToolbarRight(DalnorenJsBean bean) {
                        configTopMenu(bean);
                    }

                    //启动 评论或回复
                    @Override
                    public void startEvas(String url) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRelativeEvas.setVisibility(VISIBLE);
                                mEmojiView.openOrCloseFace(false);
                                mEditComment.requestFocus();

                                openOrCloseInput(true);
                            }
                        });
                    }

                    //展示正在加载画面
                    @Override
                    public void showLoading(String message) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A dialog is created only if none is showing. closeLoading
                                // dismisses it and sets the field back to null, so the next
                                // request can show a new one.
                                if (myProgressDialog == null) {
                                    myProgressDialog = MyProgressDialog.show(mContext, mContext.getResources().getString(R.string.loading), false, true);
                                }
                            }
                        });
                    }

                    //关闭展示正在加载画面
                    @Override
                    public void closeLoading() {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (myProgressDialog != null) {
                                    myProgressDialog.dismiss();
                                    myProgressDialog = null;
                                }
                            }
                        });
                    }

                });
            }
            // Every bridge call ends here, after the dictionary has been set up, and passes the
            // raw URL on for dispatch.
            typevauleGotoDictionary.gotoViewChoose(url);
            }});
        }
    }

}
