/*
 * Feeds WeChat responses straight into the app's callback activities and checks what each one
 * broadcasts, shows and whether it finishes. JUnit builds a fresh instance for each test, so heard
 * starts empty every time and records only the actions registered through listen. The last test
 * points WeChatBasePresenter at an interceptor that records its requests and answers them locally,
 * then checks the replies, the progress dialog and the headers.
 */
package com.dalnoren.daling.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.APIUrlInterface;
import com.dalnoren.daling.retrofit.utils.BaseStringListener;
import com.dalnoren.daling.retrofit.utils.WeChatBasePresenter;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/** WeChat's answers, handed to the callback screens as the SDK's handleIntent would hand them. */
@RunWith(RobolectricTestRunner.class)
public class WeChatScreensTest {
    private final List<String> heard = new ArrayList<>();

    /**
     * The receiver is registered on the application context, so it also hears broadcasts sent
     * after the callback activity has finished.
     */
    private void listen(String action) {
        new DalnorenBroadcastUtils(RuntimeEnvironment.getApplication()).receiveBroadcast(action)
                .setOnReceivebroadcastListener(intent -> heard.add(intent.getAction()));
    }

    private static <T extends BaseResp> T resp(T resp, int errCode) {
        // The SDK's response classes carry their result in the public errCode field. This sets it
        // and returns the same object for inline use.
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void shareAndSignInAnswersCloseTheScreen() {
        listen("share_success");
        WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        share.onResp(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[share_success]", heard.toString());
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        // A cancelled or denied sign-in only shows a toast and finishes. heard still holding one
        // entry at 642 shows that neither sent another share_success.
        for (int code : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            login.onResp(resp(new SendAuth.Resp(), code));
            assertEquals(code == BaseResp.ErrCode.ERR_AUTH_DENIED ? "登录失败" : "用户取消", ShadowToast.getTextOfLatestToast());
            assertTrue(login.isFinishing());
        }
        assertEquals(1, heard.size());
    }

    @Test
    public void paidOrderIsBroadcastAndAFailedOneIsShown() {
        listen("paycomplete");
        WXPayEntryActivity failed = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // -2 is the SDK's user-cancel code. The screen then shows the cancelled state and stays
        // open until its complete button is clicked.
        failed.onResp(resp(new PayResp(), -2));
        TextView state = (TextView) failed.findViewById(R.id.tv_wx_payresult_state);
        assertEquals(failed.getString(R.string.weixin_pay_state, "取消支付"), state.getText().toString());
        assertFalse(failed.isFinishing());
        failed.findViewById(R.id.btn_wx_payresult_complete).performClick();
        assertTrue(failed.isFinishing());

        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        paid.onResp(resp(new PayResp(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the paid order's broadcast was heard, so the failed one at 649 broadcast nothing.
        assertEquals("[paycomplete]", heard.toString());
        assertTrue(paid.isFinishing());
    }

    /** WeChat's server is outside: the presenter's requests are kept and answered here, after its own interceptor. */
    private static List<Request> answeredHere(WeChatBasePresenter presenter, String body) throws Exception {
        List<Request> sent = new ArrayList<>();
        Field field = WeChatBasePresenter.class.getDeclaredField("mRetrofit");
        field.setAccessible(true);
        Retrofit retrofit = (Retrofit) field.get(presenter);
        // addInterceptor appends after the client's existing interceptors. This one therefore sees
        // each request as the presenter's own interceptor left it, records it and answers 200 with
        // the given JSON without any network.
        OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder().addInterceptor(chain -> {
            sent.add(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        }).build();
        field = WeChatBasePresenter.class.getDeclaredField("mRetrointerface");
        field.setAccessible(true);
        // The presenter calls its API through mRetrointerface, so that field is replaced with one
        // built on the new client. This must happen before any request is made.
        field.set(presenter, retrofit.newBuilder().client(client).build().create(APIUrlInterface.class));
        return sent;
    }

    @Test
    public void weChatRequestsCarryNoAppTokenAndEachClosesItsOwnDialog() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // An app token is stored under the key the app uses, so a missing "token" header at 710
        // shows the presenter leaves it out.
        Global.serializeData(screen, "apptoken", "com.dalnoren.dalingtoken");
        WeChatBasePresenter presenter = WeChatBasePresenter.getInstance(screen, "");
        List<Request> sent = answeredHere(presenter, "{\"openid\":\"o1\"}");
        List<String> answers = new ArrayList<>();
        BaseStringListener listener = new BaseStringListener() {
            @Override
            public void onSuccess(String response) {
                answers.add(response);
            }

            @Override
            public void onFailure(String response) {
                answers.add(response);
            }

            @Override
            public void onError(String error) {
                answers.add(error);
            }
        };
        presenter.progressShow(true, "正在登录微信").addRequestParams(null).getWeChatAccessToken(listener);
        Dialog first = ShadowDialog.getLatestDialog();
        presenter.progressShow(false, "").addRequestParams(null).getWeChatPersionInfo(listener);
        Jobs.await(() -> answers.size() == 2);
        // Both requests get the same body back, so the result does not depend on which reply
        // arrives first.
        assertEquals("[{\"openid\":\"o1\"}, {\"openid\":\"o1\"}]", answers.toString());
        assertFalse(first.isShowing());
        for (Request request : sent) {
            assertNull(request.header("token"));
        }
    }
}
