/*
 * Wraps a Retrofit client for the app's backend, with one wrapper method per endpoint. Each
 * presenter builds an OkHttp client whose interceptor stamps a user-agent and, once a token is
 * stored, token and timestamp headers. Callers chain progressShow and addRequestParams, then call
 * an endpoint method, which sends the stored mQuestParam through callRequest. callRequest enqueues
 * the call and routes the reply through resolveResponse. resolveResponse parses it into a
 * BaseDataBean, shows its message, saves any new token for the interceptor to send next time, and
 * sends the user to login when the body's code is 201. uploadFile runs a batch of uploads through
 * UploadAttachmentUtils with an optional progress dialog.
 */
package com.dalnoren.daling.retrofit.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.login.LoginActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.UploadAttachmentUtils;
import com.dalnoren.daling.view.MyProgressDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MyBasePresenter implements PresenterInterface {

    /**
     * Static, so every presenter shares it; each constructor and getInstance call replaces it, and
     * dialogs, toasts, token storage and the login redirect all use whichever context was set
     * last.
     */
    private static Context mContext;//上下文

    /**
     * Holds the presenter built by the latest getInstance call; getInstance never reads it back.
     */
    private static MyBasePresenter mInstance = null;

    /**
     * Loading dialog from progressShow; callRequest cancels it when a reply or failure arrives,
     * and dismisses it when there is no network.
     */
    MyProgressDialog mProgress = null;

    ProgressDialog mUploadProgress = null;

    /**
     * Parameters for the next endpoint call; every API wrapper sends this map as it stands, so
     * addRequestParams must be called first.
     */
    protected HashMap<String, String> mQuestParam;

    /**
     * Set by progressShow and checked in callRequest's callbacks before cancelling mProgress.
     */
    private boolean isShowProgress = false;//显示圈圈

    /**
     * The results of the current uploadFile run, passed to onAllSuccess; each run starts a new list.
     */
    ArrayList<UploadAttachmentUtils.ImageAdapterMode> mUplodModelList = new ArrayList<>();

    private Retrofit mRetrofit;
    /**
     * Retrofit proxy for APIUrlInterface, from which every endpoint wrapper and uploadSingleFile
     * build their calls.
     */
    private APIUrlInterface mRetrointerface;

    /**
     * The network check runs once, here: if the device is offline when the presenter is built, the
     * interceptor is never added, so every request from this presenter goes out without the
     * user-agent, token and timestamp headers, and only a toast is shown.
     */
    public MyBasePresenter(Context context) {
        mContext = context;

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        if (Global.isNetworkAvailable(mContext)) {
            Interceptor mInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // If the property is unset, concatenation yields "null;DalnorenAppAndroid".
                    String defaultUserAgent = System.getProperty("http.agent");
                    // 重新创建builder设置自己的User-Agent
                    Request.Builder requestBuilder = request.newBuilder();
                    // header() replaces any user-agent already on the request rather than adding a
                    // second one.
                    requestBuilder.header("user-agent", defaultUserAgent + ";DalnorenAppAndroid");// 添加User-Agent

                    // Reads the token that resolveResponse stores under this same key; the read
                    // happens on each request, so a newly saved token applies from the next
                    // request on.
                    String token = (String) Global.readSerializeData(mContext, "com.dalnoren.dalingtoken");
                    // Without a token neither token nor timestamp is sent; the two headers always
                    // travel together.
                    if (!TextUtils.isEmpty(token)) {
                        requestBuilder.header("token", token);
                        // Whole seconds, e.g. 1461209312345 ms / 1000 = 1461209312.
                        requestBuilder.header("timestamp", System.currentTimeMillis() / 1000 + "");// 添加时间戳 eg:1461209312
                    }

                    return chain.proceed(requestBuilder.build());
                }
            };
            // 设置网络请求过滤器
            okHttpBuilder.addInterceptor(mInterceptor);
        } else {
            Global.showToast(mContext.getResources().getString(R.string.network_is_disconnect), mContext);
        }
        OkHttpClient mOkhttpClient = okHttpBuilder.build();

        // The base URL comes from the daling.base_url system property when it is set, falling back
        // to the built-in address. The scalars converter makes every endpoint return its body as a
        // plain String, which resolveResponse parses with Gson.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("daling.base_url", "https://api.sample-backend.example/"))
                .client(mOkhttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        mRetrointerface = mRetrofit.create(APIUrlInterface.class);
    }

    /**
     * Each call builds a fresh presenter, so parameters and progress state from earlier callers
     * are not carried over; the static context, though, is shared with any presenter still in use.
     */
    public static MyBasePresenter getInstance(Context context) {
        mContext = context.getApplicationContext();
        mInstance = new MyBasePresenter(context);
        return mInstance;
    }

    @Override
    public MyBasePresenter progressShow(boolean isShowProgress, String msg) {
        this.isShowProgress = isShowProgress;
        if (this.isShowProgress) {
            if (Global.isNetworkAvailable(mContext)) {
                mProgress = MyProgressDialog.show(mContext, msg, false, false);
            }
        }
        return this;
    }

    @Override
    public MyBasePresenter addRequestParams(Map<String, ?> requestData) {
        // The map must actually be a HashMap<String, String>, or this cast throws
        // ClassCastException. The caller's own map is kept, so it also receives the device entry
        // below; a null map is replaced by an empty one.
        this.mQuestParam = (HashMap<String, String>) requestData;
        if (mQuestParam == null) {
            mQuestParam = new HashMap<>();
        }
        // Added to every parameter set, including the empty one made for null input, and
        // overwrites any device value the caller put in.
        mQuestParam.put("device", "Android");
        return this;
    }

    /**
     * Single path for all endpoint calls and uploadSingleFile. On success or a server error the
     * listener gets the bean from resolveResponse, which may be null when the body can't be
     * parsed; on a transport failure it gets the exception text.
     */
    private void callRequest(Call<String> call, final BaseListener listener) {
        // When offline, the listener's onError runs at once on the calling thread, before this
        // method returns, and no request is enqueued.
        if (!Global.isNetworkAvailable(mContext)) {
            if (mProgress != null) {
                mProgress.dismiss();
            }
            listener.onError(mContext.getResources().getString(R.string.network_is_disconnect));
            return;
        }
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                // Only HTTP 200 counts as success; any other status, including 201 or 204, goes to
                // onFailure. resolveResponse runs in both cases, so its toast, token saving and
                // login redirect apply to errors too.
                if (response.code() == 200) {
                    BaseDataBean dataBean = resolveResponse(response);
                    listener.onSuccess(dataBean);
                } else {
                    listener.onFailure(resolveResponse(response));
                }
                // The dialog is closed after the listener returns, so the listener runs while it
                // is still showing.
                if (isShowProgress && mProgress != null) {
                    mProgress.cancel();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached for transport errors such as timeouts or unreachable hosts, not for HTTP
                // error codes; the exception text is both passed on and shown as a toast.
                t.printStackTrace();
                listener.onError(t.toString());
                Global.showToast(t.toString(), mContext);
                if (isShowProgress && mProgress != null) {
                    mProgress.cancel();
                }
            }
        });
    }

    /**
     * Sends one file as the multipart part named Filedata with no other form fields. The reply
     * goes through callRequest like any endpoint, but this call doesn't depend on
     * addRequestParams.
     */
    public void uploadSingleFile(File file, BaseListener listener) {
        HashMap<String, RequestBody> taskBodyMap = new HashMap<>();//其他请求参数
        RequestBody requestFileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);//文件的请求体
        MultipartBody.Part taskFilePart = MultipartBody.Part.createFormData("Filedata", file.getName(), requestFileBody);//文件的表单部分
        Call<String> fileCall = mRetrointerface.uploadFiles(taskBodyMap, taskFilePart);
        callRequest(fileCall, listener);
    }

    /**
     * The dialog's max is the file count and it moves to position + 1 after each file, e.g. 3
     * files with position 1 done shows 2/3. setCancelable(false) means the back key can't close
     * it; only the abort button stops the run, via stopUpload.
     */
    public void uploadFile(ArrayList<String> filePaths, boolean isShowProgress, final IAttachmentUploadListener subscriberListener) {
        // A new UploadAttachmentUtils per run, captured by the abort button and the listener, so
        // stopping affects only this run.
        final UploadAttachmentUtils tools = new UploadAttachmentUtils(mContext);
        mUplodModelList = new ArrayList<>();
        // This parameter shadows the isShowProgress field, which stays untouched; it decides only
        // whether the upload dialog is built.
        if (isShowProgress) {
            mUploadProgress = new ProgressDialog(mContext, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mUploadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mUploadProgress.setTitle("上传中");
            mUploadProgress.setIcon(R.mipmap.ic_launcher);
            mUploadProgress.setMax(filePaths.size());
            mUploadProgress.setProgress(0);
            // 中止按钮
            mUploadProgress.setButton(DialogInterface.BUTTON_POSITIVE, "中止上传", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //中止上传
                    tools.stopUpload();
                }
            });
            // 设置ProgressDialog 是否是不明确的状态
            mUploadProgress.setIndeterminate(false);
            mUploadProgress.setCancelable(false);
            mUploadProgress.show();
        } else {
            // Cleared so the callbacks of this run skip all dialog work rather than touching a
            // dialog from an earlier run.
            mUploadProgress = null;
        }

        // Each callback is sorted by its type code; any type other than the three handled below is
        // ignored.
        tools.setUploadTaskList(filePaths)
                .setUploadListener(new UploadAttachmentUtils.UploadAttachmentListener() {
                    @Override
                    public void uploadattachment(int type, int position, UploadAttachmentUtils.ImageAdapterMode taskResult) {
                        // On finishing, the dialog is closed and reset to 0, then the listener
                        // gets every result collected by the UPLOAD_ONE_DONE branch.
                        if (type == UploadAttachmentUtils.UPLOAD_ALL_DONE) {//全部上传成功
                            if (mUploadProgress != null) {
                                mUploadProgress.cancel();
                                mUploadProgress.setProgress(0);
                            }
                            subscriberListener.onAllSuccess(mUplodModelList);
                        } else if (type == UploadAttachmentUtils.UPLOAD_INTERRUPT) {//上传中断
                            if (mUploadProgress != null) {
                                mUploadProgress.cancel();
                                mUploadProgress.setProgress(0);
                            }
                            // On interrupt, the results gathered so far stay in mUplodModelList
                            // but are not passed to the listener.
                            subscriberListener.onInterrupt();
                        } else if (type == UploadAttachmentUtils.UPLOAD_ONE_DONE) {
                            if (mUploadProgress != null) {
                                mUploadProgress.setProgress(position + 1);
                            }
                            //单个上传成功
                            mUplodModelList.add(taskResult);
                            subscriberListener.onSingleSuccess(position, taskResult);
                        }
                    }
                })
                .run();
    }

    @Override
    public BaseDataBean resolveResponse(retrofit2.Response<String> response) {
        String json = "";
        if (response.code() == 200) {
            json = response.body();
        } else if (response.code() == 400 || response.code() == 404 || response.code() == 500) {
            ResponseBody body = response.errorBody();
            try {
                // string() consumes the error body, so it can be read only once; a failure here
                // leaves json empty.
                json = body.string();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Logged at error level for every status, successful ones included.
        Log.e("response", "code: " + response.code());

        BaseDataBean dataBean = null;
        try {
            // A body that is not JSON, such as a proxy's HTML error page, also gives a null bean.
            dataBean = new Gson().fromJson(json, BaseDataBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shown for any parsed reply that carries a message, whatever its status or code.
        if (dataBean != null && !TextUtils.isEmpty(dataBean.msg)) {
            Global.showToast(dataBean.msg, mContext);
        }
        // A response object holding a token replaces the stored token that the interceptor sends
        // on later requests; a missing or empty token leaves the old one in place.
        if (dataBean != null && dataBean.response instanceof Map) {
            String token = (String) ((Map) dataBean.response).get("token");
            if (!TextUtils.isEmpty(token)) {
                Global.serializeData(mContext, token, "com.dalnoren.dalingtoken");
            }
        }

        // Body code 201, which is separate from the HTTP status, clears all stored data and opens
        // LoginActivity. The bean is still returned, so the caller's listener runs as well.
        if (dataBean != null && dataBean.code == 201) {
            Global.clearAllData(mContext);
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        }
        return dataBean;
    }

    //--------------------------------------API请求实现------//
    public void register(BaseListener listener) {
        // Like every wrapper below, this only pairs its APIUrlInterface method with the current
        // mQuestParam and hands the call to callRequest. The parameters stay set, so a second call
        // without addRequestParams resends the same map.
        Call<String> call = mRetrointerface.register(mQuestParam);
        callRequest(call, listener);
    }

    public void login(BaseListener listener) {
        // Login goes through the same path, so any token in its reply's response object is stored
        // by resolveResponse and added by the interceptor to later requests.
        Call<String> call = mRetrointerface.login(mQuestParam);
        callRequest(call, listener);
    }

    public void publishSkill(BaseListener listener) {
        Call<String> call = mRetrointerface.publishSkill(mQuestParam);
        callRequest(call, listener);
    }

    public void skillDetailEdit(BaseListener listener) {
        Call<String> call = mRetrointerface.skillDetailEdit(mQuestParam);
        callRequest(call, listener);
    }

    public void getRongToken(BaseListener listener) {
        Call<String> call = mRetrointerface.getRongToken(mQuestParam);
        callRequest(call, listener);
    }

    public void getSkillDanWei(BaseListener listener) {
        Call<String> call = mRetrointerface.getSkillDanWei(mQuestParam);
        callRequest(call, listener);
    }

    public void getJingXuanChannel(BaseListener listener) {
        Call<String> call = mRetrointerface.getJingXuanChannel(mQuestParam);
        callRequest(call, listener);
    }

    public void getSkillServiceList(BaseListener listener) {
        Call<String> call = mRetrointerface.getSkillServiceList(mQuestParam);
        callRequest(call, listener);
    }

    public void getSkillMapList(BaseListener listener) {
        Call<String> call = mRetrointerface.getSkillMapList(mQuestParam);
        callRequest(call, listener);
    }

    public void getPropositionTypeList(BaseListener listener) {
        Call<String> call = mRetrointerface.getPropositionTypeList(mQuestParam);
        callRequest(call, listener);
    }

    public void getPropositionDetail(BaseListener listener) {
        Call<String> call = mRetrointerface.getPropositionDetail(mQuestParam);
        callRequest(call, listener);
    }

    public void getGroupChatMemberList(BaseListener listener) {
        Call<String> call = mRetrointerface.getGroupChatMemberList(mQuestParam);
        callRequest(call, listener);
    }

    public void getPropositionMapList(BaseListener listener) {
        Call<String> call = mRetrointerface.getPropositionMapList(mQuestParam);
        callRequest(call, listener);
    }

    public void getVeriCode(BaseListener listener) {
        Call<String> call = mRetrointerface.getVeriCode(mQuestParam);
        callRequest(call, listener);
    }

    public void checkoutVeriCode(BaseListener listener) {
        Call<String> call = mRetrointerface.checkoutVeriCode(mQuestParam);
        callRequest(call, listener);
    }

    public void modifyPassWord(BaseListener listener) {
        Call<String> call = mRetrointerface.modifyPassWord(mQuestParam);
        callRequest(call, listener);
    }

    public void getPropositionList(BaseListener listener) {
        Call<String> call = mRetrointerface.getPropositionList(mQuestParam);
        callRequest(call, listener);
    }

    public void publishProposition(BaseListener listener) {
        Call<String> call = mRetrointerface.publishProposition(mQuestParam);
        callRequest(call, listener);
    }

    public void editPropositionDetail(BaseListener listener) {
        Call<String> call = mRetrointerface.editPropositionDetail(mQuestParam);
        callRequest(call, listener);
    }

    public void getGuessYouListSkillList(BaseListener listener) {
        Call<String> call = mRetrointerface.getGuessYouListSkillList(mQuestParam);
        callRequest(call, listener);
    }

    public void setZan(BaseListener listener) {
        Call<String> call = mRetrointerface.setZan(mQuestParam);
        callRequest(call, listener);
    }

    public void setCollection(BaseListener listener) {
        Call<String> call = mRetrointerface.setCollection(mQuestParam);
        callRequest(call, listener);
    }

    public void getSkillList(BaseListener listener) {
        Call<String> call = mRetrointerface.getSkillList(mQuestParam);
        callRequest(call, listener);
    }

    public void getSkillDetail(BaseListener listener) {
        Call<String> call = mRetrointerface.getSkillDetail(mQuestParam);
        callRequest(call, listener);
    }

    public void getSkillEditDetail(BaseListener listener) {
        Call<String> call = mRetrointerface.getSkillEditDetail(mQuestParam);
        callRequest(call, listener);
    }

    public void getUserInfo(BaseListener listener) {
        Call<String> call = mRetrointerface.getUserInfo(mQuestParam);
        callRequest(call, listener);
    }

    public void managerFriendRelation(BaseListener listener) {
        Call<String> call = mRetrointerface.managerFriendRelation(mQuestParam);
        callRequest(call, listener);
    }

    public void setSomeoneFav(BaseListener listener) {
        Call<String> call = mRetrointerface.setSomeoneFav(mQuestParam);
        callRequest(call, listener);
    }

    public void getHuaYiHuaList(BaseListener listener) {
        Call<String> call = mRetrointerface.getHuaYiHuaList(mQuestParam);
        callRequest(call, listener);
    }

    public void getH5Url(BaseListener listener) {
        Call<String> call = mRetrointerface.getH5Url(mQuestParam);
        callRequest(call, listener);
    }

    public void kickoutProposition(BaseListener listener) {
        Call<String> call = mRetrointerface.kickoutProposition(mQuestParam);
        callRequest(call, listener);
    }

    public void quitProposition(BaseListener listener) {
        Call<String> call = mRetrointerface.quitProposition(mQuestParam);
        callRequest(call, listener);
    }

    public void getMomentsList(BaseListener listener) {
        Call<String> call = mRetrointerface.getMomentsList(mQuestParam);
        callRequest(call, listener);
    }

    public void getMomentsPhotosList(BaseListener listener) {
        Call<String> call = mRetrointerface.getMomentsPhotosList(mQuestParam);
        callRequest(call, listener);
    }

    public void publishMomentDynamic(BaseListener listener) {
        Call<String> call = mRetrointerface.publishMomentDynamic(mQuestParam);
        callRequest(call, listener);
    }

    public void checkoutSkillOrderStatus(BaseListener listener) {
        Call<String> call = mRetrointerface.checkoutSkillOrderStatus(mQuestParam);
        callRequest(call, listener);
    }

    public void getConfigureInfo(BaseListener listener) {
        Call<String> call = mRetrointerface.getConfigureInfo(mQuestParam);
        callRequest(call, listener);
    }

    public void modifyAvatar(BaseListener listener) {
        Call<String> call = mRetrointerface.modifyAvatar(mQuestParam);
        callRequest(call, listener);
    }

    public void setRemarkName(BaseListener listener) {
        Call<String> call = mRetrointerface.setRemarkName(mQuestParam);
        callRequest(call, listener);
    }

    public void setChatBackground(BaseListener listener) {
        Call<String> call = mRetrointerface.setChatBackground(mQuestParam);
        callRequest(call, listener);
    }

    public void complainReport(BaseListener listener) {
        Call<String> call = mRetrointerface.complainReport(mQuestParam);
        callRequest(call, listener);
    }

    public void uploadContactsList(BaseListener listener) {
        Call<String> call = mRetrointerface.uploadContactsList(mQuestParam);
        callRequest(call, listener);
    }

    public void checkoutAttentionState(BaseListener listener) {
        Call<String> call = mRetrointerface.checkoutAttentionState(mQuestParam);
        callRequest(call, listener);
    }

    public void createChatRecord(BaseListener listener) {
        Call<String> call = mRetrointerface.createChatRecord(mQuestParam);
        callRequest(call, listener);
    }

    public void getChatList(BaseListener listener) {
        Call<String> call = mRetrointerface.getChatList(mQuestParam);
        callRequest(call, listener);
    }

    public void deleteChat(BaseListener listener) {
        Call<String> call = mRetrointerface.deleteChat(mQuestParam);
        callRequest(call, listener);
    }

    public void addZans(BaseListener listener) {
        Call<String> call = mRetrointerface.addZans(mQuestParam);
        callRequest(call, listener);
    }

    public void checkoutAppVersion(BaseListener listener) {
        Call<String> call = mRetrointerface.checkoutAppVersion(mQuestParam);
        callRequest(call, listener);
    }

    public void setLogout(BaseListener listener) {
        Call<String> call = mRetrointerface.setLogout(mQuestParam);
        callRequest(call, listener);
    }

    public void getFriendsList(BaseListener listener) {
        Call<String> call = mRetrointerface.getFriendsList(mQuestParam);
        callRequest(call, listener);
    }

    public void delFriend(BaseListener listener) {
        Call<String> call = mRetrointerface.delFriend(mQuestParam);
        callRequest(call, listener);
    }

    public void setChatTopOrBg(BaseListener listener) {
        Call<String> call = mRetrointerface.setChatTopOrBg(mQuestParam);
        callRequest(call, listener);
    }

    public void getWeiXinPrepayID(BaseListener listener) {
        // The wrapper name differs from the interface method fetchWeiXinPrepayID that it calls.
        Call<String> call = mRetrointerface.fetchWeiXinPrepayID(mQuestParam);
        callRequest(call, listener);
    }
}
