/*
 * Stores one order's fields at construction. pay sends them through
 * MyBasePresenter.getWeiXinPrepayID, copies the reply into a PayReq and hands that to WeChat.
 * Before sendReq it registers a receiver for "paycomplete"; that receiver unregisters itself on
 * the first broadcast and calls the listener. Failure and error replies from the request trigger
 * nothing in this class.
 */
package com.dalnoren.daling.utils;

import android.content.Context;
import android.content.Intent;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat payment of one order: asks the backend for the prepay order (fetchWeiXinPrepayID with
 * orderid, goodsname, goodsdetail, price; the reply holds appid, partnerid, prepayid, noncestr,
 * timestamp, package, sign), hands it to WeChat as a PayReq, and reports payComplete(0) when
 * WXPayEntryActivity broadcasts "paycomplete". Without the WeChat app it only toasts.
 */
public class OpenWXPayUtils {

    /**
     * The same id is passed to createWXAPI and to registerApp.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public interface OnPayCompleteListener {
        void payComplete(int code);
    }

    private Context mContext;
    private String mOrderId;
    private String mGoodsName;
    private String mGoodsDetail;
    private float mPrice;
    private IWXAPI mApi;
    private OnPayCompleteListener mListener;
    private DalnorenBroadcastUtils mPayCompleteBroadcast;

    public OpenWXPayUtils(Context context, String orderId, String goodsName, String goodsDetail, float price) {
        mContext = context;
        mOrderId = orderId;
        mGoodsName = goodsName;
        mGoodsDetail = goodsDetail;
        mPrice = price;
        mApi = WXAPIFactory.createWXAPI(context, APP_ID);
        // Registration happens once here, before pay can call sendReq on mApi.
        mApi.registerApp(APP_ID);
    }

    public void setOnPayCompleteListener(OnPayCompleteListener listener) {
        mListener = listener;
    }

    public void pay() {
        // Checked before the backend request, so no prepay order is requested when WeChat cannot
        // be opened.
        if (!mApi.isWXAppInstalled()) {
            Global.showToast("请先安装微信客户端", mContext);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("orderid", mOrderId);
        params.put("goodsname", mGoodsName);
        params.put("goodsdetail", mGoodsDetail);
        // The float is sent as Java prints it. For example, 9.9f becomes "9.9" and 10f becomes
        // "10.0".
        params.put("price", String.valueOf(mPrice));
        MyBasePresenter.getInstance(mContext)
                .progressShow(true, mContext.getResources().getString(R.string.loading))
                .addRequestParams(params)
                .getWeiXinPrepayID(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean baseDataBean) {
                        // The cast assumes the reply's response is a map of strings. Any other
                        // shape throws a ClassCastException here.
                        Map<String, String> order = (Map<String, String>) baseDataBean.response;
                        PayReq req = new PayReq();
                        req.appId = order.get("appid");
                        req.partnerId = order.get("partnerid");
                        req.prepayId = order.get("prepayid");
                        req.nonceStr = order.get("noncestr");
                        req.timeStamp = order.get("timestamp");
                        req.packageValue = order.get("package");
                        req.sign = order.get("sign");
                        // The receiver is registered before sendReq, so it already exists when the
                        // WeChat result screen broadcasts.
                        listenPayComplete();
                        mApi.sendReq(req);
                    }

                    @Override
                    public void onFailure(BaseDataBean baseDataBean) {
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
    }

    private void listenPayComplete() {
        // A repeated pay unregisters the earlier receiver first, so only one listener is active at
        // a time.
        if (mPayCompleteBroadcast != null) {
            mPayCompleteBroadcast.unregisterBroadcast();
        }
        mPayCompleteBroadcast = new DalnorenBroadcastUtils(mContext);
        mPayCompleteBroadcast.receiveBroadcast("paycomplete").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                // The receiver unregisters itself and the field is cleared, so one payment yields
                // at most one callback. The code passed on is always 0, whatever the intent
                // carries.
                mPayCompleteBroadcast.unregisterBroadcast();
                mPayCompleteBroadcast = null;
                if (mListener != null) {
                    mListener.payComplete(0);
                }
            }
        });
    }
}
