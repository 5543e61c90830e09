/*
 * Receives the results the WeChat SDK sends back after a login or share request. For a successful
 * login it trades the returned code for an access token and then a user profile, and it reports
 * the outcome to the rest of the app through broadcasts. onCreate and onNewIntent hand each
 * incoming intent to the IWXAPI, which calls back onReq or onResp on this activity. onResp
 * branches first on the error code and then on the response type. The login path chains two
 * requests, getWeChatAccessToken into getUserInfo, which share the progress dialog created in the
 * first step.
 */
package com.dalnoren.daling.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.bean.WeiXinLoginReturnBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseStringListener;
import com.dalnoren.daling.retrofit.utils.WeChatBasePresenter;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;
import com.dalnoren.daling.view.MyProgressDialog;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends BaseToolBarActivity implements IWXAPIEventHandler {

	/**
	 * Created in getWeChatAccessToken and dismissed by whichever callback of the two login
	 * requests ends the flow; it is never created on the share path.
	 */
	MyProgressDialog mProgress;
	/**
	 * Compared with baseResp.getType() in onResp to tell a login reply (1) from a share reply (2).
	 */
	private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
	private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享
	/**
	 * Filled from the user-info response in getUserInfo and then copied into the broadcast bean;
	 * until then they hold empty strings.
	 */
	private String openID = "";
	private String nickname = "";
	private String avatar_url = "";
	private String sex = "";
	/**
	 * Set in onCreate; onNewIntent relies on it already existing when a later intent is
	 * re-delivered.
	 */
	private IWXAPI api;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_wx_callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// Passing the launching intent makes the SDK decode the result and call onReq or onResp on
		// this activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void toolbarOption(OptionOfToolBar options) {
		options.title = getString(R.string.wechat);
		options.titleStyle = R.style.ToolbarTitle3;
		options.leftIconIds = R.mipmap.pic_arrow_black_left;
        super.toolbarOption(options);
		setToolbarBg(R.color.colorPrimary);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the newest one rather than the one that
		// started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}
	@Override
	public void onReq(BaseReq baseReq) {
		// Requests coming from WeChat are not processed; the activity just closes.
		finish();
	}
	@Override
	public void onResp(BaseResp baseResp) {
		// Only the denied, cancelled and OK codes are handled; any other error code shows nothing
		// and leaves the activity open.
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				//用户拒绝授权
				Global.showToast("登录失败",this);
				finish();
				break;
			case  BaseResp.ErrCode.ERR_USER_CANCEL:
				//用户取消
				Global.showToast("用户取消",this);
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK:
				switch (baseResp.getType()) {
					// The cast below depends on type 1 being an auth response, which is what
					// SendAuth.Resp carries.
					case RETURN_MSG_TYPE_LOGIN:
						//用户换取access_token的code 拿到code,请求access_token
						String code = ((SendAuth.Resp)baseResp).code;
						Log.e("code","--");
						// The code is exchanged for a token, and that step's success handler goes
						// on to fetch the profile.
						getWeChatAccessToken(code);
						break;
					case RETURN_MSG_TYPE_SHARE:
						//分享
                        Global.showToast("微信分享成功",this);
                        final DalnorenBroadcastUtils dalnorenBroadcastUtils = new DalnorenBroadcastUtils(this);
                        // Receivers of "share_success" get the event with no extras.
                        dalnorenBroadcastUtils.sendBroadcast("share_success",null);
						finish();
						break;
					// Other response types neither toast nor finish.
					default:
						break;
				}
				break;
		}
	}

	/*
    *获取openid accessToken值用于后期操作
    *@param code 请求码
    */
	public void getWeChatAccessToken(String code) {
		// The dialog shown here stays up through getUserInfo and is dismissed in that method's
		// callbacks.
		mProgress = MyProgressDialog.show(this, "获取微信登录信息...", false, false);
        HashMap<String, String> map = new HashMap<String, String>();
        // These are the authorization-code grant parameters: app id, secret, the code from the
        // auth response, and grant_type.
        map.put("appid", "YOUR_WECHAT_APP_ID");
        map.put("secret", "YOUR_WECHAT_APP_SECRET");
        map.put("code", code);
        map.put("grant_type", "authorization_code");
        new WeChatBasePresenter(this).progressShow(false, "正在登录微信").addRequestParams(map).getWeChatAccessToken(new BaseStringListener() {
            @Override
            public void onSuccess(String response) {
            	if (TextUtils.isEmpty(response)){
                    mProgress.dismiss();
                    Global.showToast("数据返回错误，请检查网络重试...",WXEntryActivity.this);
                    return;
                }
                // The body is parsed into a generic map, so values are turned into text with ""+.
                // A missing openid therefore becomes the string "null".
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> map = new Gson().fromJson(response, type);
                // Success is decided only by access_token being present. A reply without it
                // broadcasts "weixin_login_failure" and closes the activity.
                if (map!=null && map.get("access_token") != null){
                    getUserInfo(""+map.get("access_token"),""+map.get("openid"));
                }else {
                	final DalnorenBroadcastUtils dalnorenBroadcastUtils = new DalnorenBroadcastUtils(WXEntryActivity.this);
                	dalnorenBroadcastUtils.sendBroadcast("weixin_login_failure",null);
                    mProgress.dismiss();
                    finish();
                }
            }

            @Override
            public void onFailure(String error) {
                // Network failures only dismiss and toast here; no broadcast is sent and the
                // activity stays open.
                mProgress.dismiss();
                Global.showToast("数据返回错误，请检查网络重试...",WXEntryActivity.this);
            }

            @Override
            public void onError(String error) {
                mProgress.dismiss();
                Global.showToast("数据返回错误，请检查网络重试...",WXEntryActivity.this);
            }
        });
    }

	/*
    拿access_token openid值请求用户信息
    @param access_token 证书
    @param openid 第三方id
    */
	public void getUserInfo(String access_token, String openid) {
        // This is the second step of the login chain, reached from getWeChatAccessToken's success
        // handler, and it relies on mProgress already being shown.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", access_token);
        map.put("openid", openid);
        new WeChatBasePresenter(this).progressShow(false, "正在获取微信信息").addRequestParams(map).getWeChatPersionInfo(new BaseStringListener() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)){
                    mProgress.dismiss();
                    Global.showToast("数据返回错误，请检查网络重试...",WXEntryActivity.this);
                    return;
                }
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> map = new Gson().fromJson(response, type);
                // The presence of openid decides whether the profile counts as valid.
                if (map!=null && map.get("openid") != null){
                    openID = "" + map.get("openid");
                    nickname = "" + map.get("nickname");
                    avatar_url = "" + map.get("headimgurl");
                    // Gson reads JSON numbers into a generic map as Double, so a sex value of 1
                    // becomes the string "1.0".
                    sex = "" + map.get("sex");
                    WeiXinLoginReturnBean weiXinLoginReturnBean = new WeiXinLoginReturnBean();
                    weiXinLoginReturnBean.openid = openID;
                    weiXinLoginReturnBean.headimgurl = avatar_url;
                    weiXinLoginReturnBean.nickname = nickname;
                    weiXinLoginReturnBean.sex = sex;

                    final DalnorenBroadcastUtils dalnorenBroadcastUtils = new DalnorenBroadcastUtils(WXEntryActivity.this);
                    Bundle bundle = new Bundle();
                    // The bean travels as a Serializable under "weixindata" so that receivers of
                    // "weixin_login_success" can read the profile.
                    bundle.putSerializable("weixindata",weiXinLoginReturnBean);
                    dalnorenBroadcastUtils.sendBroadcast("weixin_login_success",bundle);
                }else {
                	final DalnorenBroadcastUtils dalnorenBroadcastUtils = new DalnorenBroadcastUtils(WXEntryActivity.this);
                	dalnorenBroadcastUtils.sendBroadcast("weixin_login_failure",null);
				}
                // Both branches reach this point, so the dialog is dismissed and the activity
                // closes whether or not a profile was found.
                mProgress.dismiss();
                finish();
            }

            @Override
            public void onFailure(String error) {
                // As in the token step, a failure here leaves the activity open with only a toast.
                mProgress.dismiss();
                Global.showToast("数据返回错误，请检查网络重试...",WXEntryActivity.this);
            }

            @Override
            public void onError(String error) {
                mProgress.dismiss();
                Global.showToast("数据返回错误，请检查网络重试...",WXEntryActivity.this);
            }
        });
    }

}
