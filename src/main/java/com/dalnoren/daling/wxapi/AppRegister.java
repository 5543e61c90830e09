/*
 * Broadcast receiver that, whenever it receives a broadcast, creates a WeChat open SDK API
 * instance and registers the app's id with it.
 */
package com.dalnoren.daling.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
		wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
	}
}
