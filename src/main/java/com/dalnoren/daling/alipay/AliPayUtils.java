package com.dalnoren.daling.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/**
 * Alipay payment through the Alipay SDK's PayTask, run off the main thread. Status "9000" is a
 * payment and calls the success listener; anything else shows a toast.
 */
public class AliPayUtils {

    public interface OnAliPaySuccessListener {
        void aliPaySuccess();
    }

    private Context mContext;
    private OnAliPaySuccessListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public AliPayUtils(Context context) {
        mContext = context;
    }

    public AliPayUtils payV2(String orderid, String goodsname, String goodsdetail, float price) {
        final String orderInfo = "out_trade_no=" + encode(orderid)
                + "&subject=" + encode(goodsname)
                + "&body=" + encode(goodsdetail)
                + "&total_amount=" + String.format(Locale.US, "%.2f", price);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask((Activity) mContext).payV2(orderInfo, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String status = result.get("resultStatus");
                        if ("9000".equals(status)) {
                            Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                            if (mListener != null) {
                                mListener.aliPaySuccess();
                            }
                        } else if ("6001".equals(status)) {
                            Toast.makeText(mContext, "支付已取消", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
        return this;
    }

    public void setOnAliPaySuccessListener(OnAliPaySuccessListener listener) {
        mListener = listener;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
