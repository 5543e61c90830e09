package com.dalnoren.daling.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Bottom panel that shares a web page ("url", "title", "content" of the given map) to WeChat
 * friends or WeChat moments. Without WeChat installed it only shows a toast. The chosen target is
 * kept in getmShareType(): 1 friends, 2 moments, 0 none yet.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private Context mContext;
    private Map<String, String> mShareMap;
    private TextView mTxtFriends, mTxtMoments, mTxtCancel;
    private int mShareType = 0;

    public SharePopupWindow(Context context, Map<String, String> shareMap) {
        super(context);
        mContext = context;
        mShareMap = shareMap;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout targets = new LinearLayout(context);
        mTxtFriends = createItem("微信好友");
        mTxtMoments = createItem("朋友圈");
        targets.addView(mTxtFriends, new LinearLayout.LayoutParams(0, Global.dipTopx(context, 60), 1));
        targets.addView(mTxtMoments, new LinearLayout.LayoutParams(0, Global.dipTopx(context, 60), 1));
        root.addView(targets);
        mTxtCancel = createItem(context.getResources().getString(R.string.cancel));
        root.addView(mTxtCancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Global.dipTopx(context, 48)));

        setContentView(root);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupWindowAnim);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private TextView createItem(String text) {
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(15);
        item.setOnClickListener(this);
        return item;
    }

    @Override
    public void onClick(View v) {
        if (v == mTxtFriends) {
            share(1, SendMessageToWX.Req.WXSceneSession);
        } else if (v == mTxtMoments) {
            share(2, SendMessageToWX.Req.WXSceneTimeline);
        }
        dismiss();
    }

    private void share(int shareType, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            Global.showToast("您还未安装微信客户端", mContext);
            return;
        }
        api.registerApp(WX_APP_ID);
        mShareType = shareType;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mShareMap.get("url");
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = mShareMap.get("title");
        message.description = mShareMap.get("content");

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    public int getmShareType() {
        return mShareType;
    }
}
