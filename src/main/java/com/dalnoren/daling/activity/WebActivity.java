package com.dalnoren.daling.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dalnoren.daling.R;
import com.dalnoren.daling.bean.DalnorenJsBean;
import com.dalnoren.daling.bean.JsCallBackDataBean;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.data.TypevauleGotoDictionary;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.IAttachmentUploadListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.UploadAttachmentUtils;
import com.dalnoren.daling.view.MyWebView;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class WebActivity extends BaseToolBarActivity {
    /**
     * Toolbar title; starts as the "title" extra and is replaced by titles the page reports
     * through MyWebView.
     */
    private String mTitle = "";
    private String mUrl = "";
    /**
     * Taken from the "banrefresh" extra; pull-to-refresh starts enabled only when this is false,
     * though URL flags in onResume can change it later.
     */
    private boolean mBanRefresh = false;
    private MyWebView mWebView;
    private LinearLayout linearRoot;
    /**
     * Media picked most recently; a picker result replaces it and a camera result is inserted at
     * its front, and index 0 is what uploadOneImage sends.
     */
    private ArrayList<LocalMedia> selectList = new ArrayList<>();
    private TypevauleGotoDictionary typevauleGotoDictionary;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");
        // A missing "url" extra becomes "" so the startsWith check below and the contains checks
        // in onResume never run on null.
        if(null==mUrl) mUrl = "";
        mBanRefresh = getIntent().getBooleanExtra("banrefresh", false);
        // Must run before the URL is used, because both branches below need mWebView.
        initView();
        if(!TextUtils.isEmpty(mUrl)){
            if (mUrl.startsWith("http://dalnoren-app/")) {
                typevauleGotoDictionary = new TypevauleGotoDictionary(this);
                // The helper gets both the inner WebView and the MyWebView wrapper before
                // gotoViewChoose, so it can act on the page while handling the URL.
                typevauleGotoDictionary.setWebview(mWebView.getCurrentWebview());
                typevauleGotoDictionary.setMyWebview(mWebView);
                typevauleGotoDictionary.gotoViewChoose(mUrl);

            }else {
                mWebView.loadUrl(mUrl);
            }

        }
    }

    @Override
    public void toolbarOption(OptionOfToolBar toolbarOption) {
        toolbarOption.titleStyle = R.style.ToolbarTitle;
        // A title already set by the caller keeps priority; only an empty one falls back to
        // mTitle, the "title" extra at this point.
        if(TextUtils.isEmpty(toolbarOption.title)){
            toolbarOption.title = mTitle;
        }
        super.toolbarOption(toolbarOption);
        setToolbarBg(R.color.colorPrimary);
    }

    private void initView() {
        linearRoot = (LinearLayout) findViewById(R.id.linear_webview_root);
        mWebView = (MyWebView) findViewById(R.id.view_my_webview);
        mWebView.setRootView(linearRoot);
        mWebView.setRefreshEnable(!mBanRefresh);
        mWebView.setOnTitleListener(new MyWebView.SetTitleListener() {
            @Override
            public void setTitle(String title) {
                if(!TextUtils.isEmpty(title)){
                    // Titles containing "dalnoren.com" are ignored, so the toolbar keeps its
                    // previous title; mTitle changes only when the toolbar exists.
                    if(!title.contains("dalnoren.com")){
                        if(null!=mToolbar){
                            mTitle= title;
                            mToolbar.setTitle(title);
                        }

                    }
                }
            }
        });
        mWebView.setOnConfigMenuListener(new MyWebView.ConfigTopBarMenu() {
            @Override
            public void configmenu(DalnorenJsBean bean) {
                // The page's data must be a list; only a list with exactly one map configures a
                // menu, so empty lists and lists of two or more do nothing.
                ArrayList data = (ArrayList) bean.data;
                if(data==null||data.size()<=0){
                    return;
                }
                if(data.size()==1){
                    configTopBarMenuFromHtml((Map<String,String>)data.get(0),bean.callback);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is looked for in both the launch URL and the current page URL, and a match in
        // either applies. Because the ban check runs last, a URL holding both "allow_refresh" and
        // "ban_refresh" ends with refresh disabled.
        if (mUrl.contains("autorefresh")|| mWebView.getCurrentUrl().contains("autorefresh")) {
            mWebView.reLoadUrl();
        }
        if (mUrl.contains("performjs") ||  mWebView.getCurrentUrl().contains("performjs")) {
            //调用js
            mWebView.execJsUrl("javascript: action_call_back();");
        }
        if (mUrl.contains("allow_refresh") || mWebView.getCurrentUrl().contains("allow_refresh")) {
            mWebView.setRefreshEnable(true);
        }
        if (mUrl.contains("ban_refresh") || mWebView.getCurrentUrl().contains("ban_refresh")) {
            mWebView.setRefreshEnable(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picks are processed only on RESULT_OK; result code 1011 from any request reloads the
        // page instead.
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                // 图片选择结果回调
                case PictureConfig.CHOOSE_REQUEST:
                    selectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                    Log.e("\u9009\u62e9\u56fe\u7247", "onActivityResult:" + selectList.size());
                    if(null==selectList||selectList.size()==0){
                        Global.showToast("\u9009\u62e9\u5934\u50cf\u5931\u8d25",this);
                        return;
                    }
                    // A single image is sent with uploadOneImage and reports one URL; two or more
                    // go through uploadMoreImages, which reports a joined list.
                    if(selectList.size()==1){
                        uploadOneImage();
                    }else {
                        uploadMoreImages();
                    }
                    break;
                //接收相机拍出来的照片
              case 909:
                    // Camera result: the photo path comes from the static
                    // TypevauleGotoDictionary.cameraPath, and inserting at index 0 makes
                    // uploadOneImage send this photo rather than an earlier pick.
                    LocalMedia media = new LocalMedia();
                    media.setPath(TypevauleGotoDictionary.cameraPath);
                    selectList.add(0,media);
                    uploadOneImage();
                    break;
            }
        }else if(resultCode==1011){
            mWebView.reLoadUrl();
        }
    }

    /**
     * Uploads selectList.get(0) and hands its server "fileurl" to the callback that the page last
     * requested, held in TypevauleGotoDictionary.mCurrDalnorenJaBean.
     */
    public void uploadOneImage(){
        LocalMedia localMedia = selectList.get(0);
        String path = "";
        if (localMedia.isCompressed()) { // 判断是否压缩过,优先上传压缩过的图片
            path = localMedia.getCompressPath(); // 压缩图地址
        } else if(localMedia.isCut()) { // 判断是否裁剪,其次上传裁剪过的图片
            path =  localMedia.getCutPath();
        }else{
            //原图地址
            path = localMedia.getPath();
        }
        // Shows a progress dialog and uploads the chosen file; failure and error callbacks do
        // nothing, so the page's callback is never answered in those cases.
        MyBasePresenter.getInstance(this).progressShow(true,"\u4e0a\u4f20\u4e2d...").uploadSingleFile(new File(path), new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean object) {
                //接口返回数据Map string string
                Map<String,String> map = (Map<String,String>)object.response;
                String fileurl = map.get("fileurl");
                // The callback id is read from the static mCurrDalnorenJaBean, so the answer goes
                // to whichever request was stored last; both values are escaped so they stay
                // inside their single-quoted JS strings.
                String javascriptUrl = "javascript:c3_navtive_user.callback('" + escapeJsString(TypevauleGotoDictionary.mCurrDalnorenJaBean.callback)+ "','"+escapeJsString(fileurl)+"');";
                mWebView.getCurrentWebview().loadUrl(javascriptUrl);
                // After success the selection is shared with MyWebView and the helper so both hold
                // the list that was uploaded.
                if(null!=mWebView) mWebView.setSelectedImageList(selectList);
                if(null!=typevauleGotoDictionary) typevauleGotoDictionary.setSelectedImageList(selectList);
            }

            @Override
            public void onFailure(BaseDataBean object) {
            }

            @Override
            public void onError(String t) {
            }
        });
    }

    /**
     * 上传多个文件
     */
    public void uploadMoreImages() {
        //把要上传的图文，放入别一个集合
        ArrayList<String> paths = new ArrayList<>();

        // Paths keep selectList order, using the same compressed, cropped, then original
        // preference as uploadOneImage.
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia media = selectList.get(i);
            String path = "";
            if (media.isCompressed()) { // 判断是否压缩过,优先上传压缩过的图片
                path = media.getCompressPath(); // 压缩图地址
            } else if(media.isCut()) { // 判断是否裁剪,其次上传裁剪过的图片
                path =  media.getCutPath();
            }else{
                //原图地址
                path = media.getPath();
            }
            paths.add(path);
        }

        // Only onAllSuccess answers the page; interrupts and per-file successes are ignored.
        new MyBasePresenter(this).uploadFile(paths, true, new IAttachmentUploadListener() {
            @Override
            public void onInterrupt() {

            }

            @Override
            public void onAllSuccess(ArrayList<UploadAttachmentUtils.ImageAdapterMode> nativeUploadSuccessPathList) {
                //nativeUploadSuccessPathList 服务器返回的上传文件的url
                String urlStr = "";
                if(null!=nativeUploadSuccessPathList&&nativeUploadSuccessPathList.size()>0){
                    for (int i = 0; i < nativeUploadSuccessPathList.size(); i++) {
                        // Builds a comma list from the returned urls: "a" and "b" give "a,b," and
                        // the trim below gives "a,b"; a null or empty list leaves "" and the page
                        // receives an empty string.
                        urlStr = urlStr + nativeUploadSuccessPathList.get(i).url + ",";
                    }
                }
                if(!TextUtils.isEmpty(urlStr)){
                    urlStr = urlStr.substring(0, urlStr.length()-1);// 去掉最后一个逗号
                }
                Log.e("\u4e0a\u4f20\u6210\u529f\u7684path",urlStr);

                String javascriptUrl = "javascript:c3_navtive_user.callback('" + escapeJsString(TypevauleGotoDictionary.mCurrDalnorenJaBean.callback)+ "','"+escapeJsString(urlStr)+"');";
                mWebView.getCurrentWebview().loadUrl(javascriptUrl);
                if(null!=mWebView) mWebView.setSelectedImageList(selectList);
                if(null!=typevauleGotoDictionary) typevauleGotoDictionary.setSelectedImageList(selectList);

            }

            @Override
            public void onSingleSuccess(int needUploadPosition, UploadAttachmentUtils.ImageAdapterMode newAdapterBean) {

            }
        });
    }



    /**
     *  配置右上方的menu
     */
    private void configTopBarMenuFromHtml(Map<String, String> beanMap, final String callback) {

        // Reads the keys "title", "returnTag" and "tagType" from the page's map; without a title
        // no button is made.
        final String title = beanMap.get("title");
        final String returnTag = beanMap.get("returnTag");
        String tagType = beanMap.get("tagType");
        if(TextUtils.isEmpty(title)) return;
        // tagType "2" passes the title to setToolbarRightImageView; any other value, null
        // included, passes it to setToolbarRightView.
        if(TextUtils.equals("2",tagType)){
            //延时20毫秒
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = setToolbarRightImageView(title);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A click sends the Gson JSON of a JsCallBackDataBean carrying
                                    // returnTag to the callback captured when the menu was
                                    // configured.
                                    JsCallBackDataBean returnBean = new JsCallBackDataBean();
                                    returnBean.returnTag = returnTag;
                                    String resStr = new Gson().toJson(returnBean);
                                    String javascriptUrl = "javascript: c3_navtive_user.callback('"+escapeJsString(callback)+"','"+escapeJsString(resStr)+"');";
                                    mWebView.execJsUrl(javascriptUrl);
                                }
                            });
                        }
                    });
                }
            }, 20);
        }else {
            //延时20毫秒
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same as the image branch, but with the view made by
                            // setToolbarRightView.
                            View textView = setToolbarRightView(title);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    JsCallBackDataBean returnBean = new JsCallBackDataBean();
                                    returnBean.returnTag = returnTag;
                                    String resStr = new Gson().toJson(returnBean);
                                    String javascriptUrl = "javascript: c3_navtive_user.callback('"+escapeJsString(callback)+"','"+escapeJsString(resStr)+"');";
                                    mWebView.execJsUrl(javascriptUrl);
                                }
                            });
                        }
                    });
                }
            }, 20);
        }
    }

    /**
     * 用网络图片创建右上方的图片按钮
     */
    private void configTopBarTwoMenuFromHtml(String titleImgUrl, final String rightReturnTag, final String callback) {
        if(TextUtils.isEmpty(titleImgUrl)) return;
        // Only http and https addresses are used; any other value returns without creating a view.
        if(titleImgUrl.startsWith("http://")||titleImgUrl.startsWith("https://")){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView imageView = new ImageView(this);
            // 10dp converted to pixels, used for both the right margin and the padding on every
            // side.
            int margin =Global.dipTopx(this,10);
            layoutParams.rightMargin = margin;
            imageView.setLayoutParams(layoutParams);
            int padding = Global.dipTopx(this,10);
            imageView.setPadding(padding,padding,padding,padding);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    JsCallBackDataBean returnBean = new JsCallBackDataBean();
                    returnBean.returnTag = rightReturnTag;
                    String resStr = new Gson().toJson(returnBean);
                    String javascriptUrl = "javascript: c3_navtive_user.callback('"+escapeJsString(callback)+"','"+escapeJsString(resStr)+"');";
                    mWebView.execJsUrl(javascriptUrl);
                }
            });
            // Glide loads the image asynchronously with the application context, so the request is
            // not tied to this activity.
            Glide.with(getApplicationContext()).load(titleImgUrl).into(imageView);
        }

    }



    /**
     * 转义为js单引号字符串字面量中的内容
     */
    private static String escapeJsString(String value) {
        // String.valueOf turns a null argument into the text "null" instead of failing.
        String s = String.valueOf(value);
        // The extra 16 chars leave room for a few escapes; each escape grows one char into six.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters MyWebView's receivers; the share-success broadcast exists only when the
        // helper was created and set it up.
        mWebView.unRegisterBroadcast();
        if(null!=typevauleGotoDictionary&&null!=typevauleGotoDictionary.mWXShareSuccessBroadcast){
            typevauleGotoDictionary.mWXShareSuccessBroadcast.unregisterBroadcast();
        }
    }
}
