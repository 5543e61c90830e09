/*
 * Shows the result of a WeChat payment. The SDK delivers its response through handleIntent to
 * onResp, which writes a status line into the layout; on success it also broadcasts "paycomplete"
 * and closes. onCreate binds the views before handing over the intent because onResp writes into
 * mTxtPayState. onNewIntent sends later intents through the same api.
 */
package com.dalnoren.daling.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseToolBarActivity implements IWXAPIEventHandler {

	private IWXAPI api;
	Button mBtnCheck = null;
	ProgressDialog mProgress;
	TextView mTxtPayState;
	Button mBtnComplete;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_wx_payresult;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTxtPayState = (TextView) findViewById(R.id.tv_wx_payresult_state);
		mBtnComplete = (Button) findViewById(R.id.btn_wx_payresult_complete);
		mBtnCheck = (Button) findViewById(R.id.btn_wx_payresult_check);

    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

		// The complete button is the way out after a failed or cancelled payment, because those
		// cases do not finish the activity.
		mBtnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 按钮完成
				finish();
			}
		});
		mBtnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 按钮检查

			}
		});
	}

	@Override
	public void toolbarOption(OptionOfToolBar options) {
		options.title = getString(R.string.wechatpay);
		options.titleStyle = R.style.ToolbarTitle3;
		options.leftIconIds = R.mipmap.pic_arrow_black_left;
        super.toolbarOption(options);
		setToolbarBg(R.color.colorPrimary);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	/**
	 * Incoming requests are ignored; only payment responses matter here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any other type are ignored, leaving the status text unchanged.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			switch (resp.errCode) {
				// 0, -1 and -2 are the SDK's OK, common-error and user-cancel codes. Each inserts
				// a message into the weixin_pay_state format string.
				case 0:
					mTxtPayState.setText(String.format(getResources().getString(R.string.weixin_pay_state), "支付成功"));
					// The broadcast carries only the action "paycomplete", so listeners learn of
					// success but get no order details.
					sendBroadcast(new Intent("paycomplete"));
					finish();
					break;
				case -1:
					mTxtPayState.setText(String.format(getResources().getString(R.string.weixin_pay_state), "签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。"));
					break;
				case -2:
					mTxtPayState.setText(String.format(getResources().getString(R.string.weixin_pay_state), "取消支付"));
					break;
				// Other codes leave the page as it is.
				default:
					break;
			}
		}
	}
}
