package com.dalnoren.daling.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * App-internal broadcasts over Context broadcasts (the WeChat pay screen sends "paycomplete" the
 * same way). The sender's Bundle travels under the extra "data".
 */
public class DalnorenBroadcastUtils {

    public interface OnReceiveBroadcastListener {
        void receiveReturn(Intent intent);
    }

    private Context mContext;
    private OnReceiveBroadcastListener mListener;
    private boolean isRegistered = false;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null) {
                mListener.receiveReturn(intent);
            }
        }
    };

    public DalnorenBroadcastUtils(Context context) {
        mContext = context;
    }

    /** Sends action to this app's receivers; data (may be null) is put under "data". */
    public void sendBroadcast(String action, Bundle data) {
        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("data", data);
        mContext.sendBroadcast(intent);
    }

    /** Starts listening for action; the listener set afterwards gets each intent. */
    public DalnorenBroadcastUtils receiveBroadcast(String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        isRegistered = true;
        return this;
    }

    public void setOnReceivebroadcastListener(OnReceiveBroadcastListener listener) {
        mListener = listener;
    }

    public void unregisterBroadcast() {
        if (isRegistered) {
            mContext.unregisterReceiver(mReceiver);
            isRegistered = false;
        }
    }
}
