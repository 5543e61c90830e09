/*
 * Sends requests to the WeChat open API through its own Retrofit client, returning raw response
 * strings rather than parsed beans. getInstance keeps one shared presenter. Callers set parameters
 * with addRequestParams, and optionally a dialog with progressShow, before calling
 * getWeChatAccessToken or getWeChatPersionInfo. callRequest enqueues the call, passes the text
 * from resolveResponse to the listener and closes the dialog captured for that request.
 */
package com.dalnoren.daling.retrofit.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.dalnoren.daling.view.MyProgressDialog;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class WeChatBasePresenter {

    /**
     * Static and reset by every getInstance call, so progressShow opens its dialog on the context
     * passed most recently, even though the shared presenter was built with the first one.
     */
    private static Context mContext;//上下文

    private static WeChatBasePresenter mInstance = null;

    private boolean isShowProgress = false;//显示圈圈

    MyProgressDialog mProgress = null;

    ProgressDialog mUploadProgress = null;

    protected HashMap<String, String> mQuestParam;

    private Retrofit mRetrofit;
    private APIUrlInterface mRetrointerface;

    public WeChatBasePresenter(Context context) {
        mContext = context;

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        // Unlike MyBasePresenter, the interceptor is always added; it sets only the user-agent, as
        // the app's token is for the app's own server alone.
        Interceptor mInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String defaultUserAgent = System.getProperty("http.agent");
                // 重新创建builder设置自己的User-Agent
                Request.Builder requestBuilder = request.newBuilder();
                requestBuilder.header("user-agent", defaultUserAgent + ";DalnorenAppAndroid");// 添加User-Agent

                return chain.proceed(requestBuilder.build());
            }
        };
        // 设置网络请求过滤器
        okHttpBuilder.addInterceptor(mInterceptor);
        OkHttpClient mOkhttpClient = okHttpBuilder.build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl("https://api.weixin.qq.com/")
                .client(mOkhttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        mRetrointerface = mRetrofit.create(APIUrlInterface.class);
    }

    /**
     * Double-checked locking builds one presenter on the first call and returns it ever after;
     * later calls only replace mContext.
     */
    public static WeChatBasePresenter getInstance(Context context, String reason) {
        mContext = context;
        if (mInstance == null) {
            synchronized (WeChatBasePresenter.class) {
                if (mInstance == null) {
                    mInstance = new WeChatBasePresenter(context);
                }
            }
        }
        return mInstance;
    }

    public WeChatBasePresenter progressShow(boolean isShowProgress, String msg) {
        this.isShowProgress = isShowProgress;
        if (this.isShowProgress) {
            // Unlike MyBasePresenter there is no network check, so the dialog appears even offline
            // and is closed by the failure callback.
            mProgress = MyProgressDialog.show(mContext, msg, false, false);

        }
        return this;
    }

    /**
     * Same contract as MyBasePresenter's: the caller's map is kept and gains the device entry, and
     * null becomes an empty map.
     */
    public WeChatBasePresenter addRequestParams(HashMap<String, String> requestData) {
        this.mQuestParam = requestData;
        if (mQuestParam == null) {
            mQuestParam = new HashMap<>();
        }
        mQuestParam.put("device", "Android");
        return this;
    }

    private void callRequest(Call<String> call, final BaseStringListener listener) {
        // The dialog of this request, kept apart from those of requests made later.
        final MyProgressDialog progress = isShowProgress ? mProgress : null;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                // Only 200 is success; other statuses pass the raw text to onFailure, which is
                // empty for statuses other than 400, 404 and 500.
                if (response.code() == 200) {
                    String json = resolveResponse(response);
                    listener.onSuccess(json);
                } else {
                    listener.onFailure(resolveResponse(response));
                }

                if (progress != null) {
                    progress.cancel();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                listener.onError(t.toString());

                if (progress != null) {
                    progress.cancel();
                }
            }
        });
    }

    /**
     * Returns the text unparsed, with no toast, token handling or login redirect, leaving the JSON
     * to the listener.
     */
    public String resolveResponse(retrofit2.Response<String> response) {
        String json = "";
        if (response.code() == 200) {
            json = response.body();
        } else if (response.code() == 400 || response.code() == 404) {
            ResponseBody body = response.errorBody();
            try {
                json = body.string();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (response.code() == 500) {
            ResponseBody body = response.errorBody();
            try {
                json = body.string();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("response", "code: " + response.code());

        return json;
    }

    public void getWeChatAccessToken(BaseStringListener listener) {//1.获取AccessToken
        // Sends the current mQuestParam, so addRequestParams must run first with the fields this
        // WeChat endpoint needs.
        Call<String> call = mRetrointerface.getWeChatAccessToken(mQuestParam);
        callRequest(call, listener);
    }

    public void getWeChatPersionInfo(BaseStringListener listener) {
        // Same flow as getWeChatAccessToken, sending whatever mQuestParam holds at the time.
        Call<String> call = mRetrointerface.getWeChatPersionInfo(mQuestParam);
        callRequest(call, listener);
    }
}
