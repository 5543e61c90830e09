package com.dalnoren.daling.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dalnoren.daling.R;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** WeChat's answers, handed to the callback screens as the SDK's handleIntent would hand them. */
@RunWith(RobolectricTestRunner.class)
public class WeChatScreensTest {
    private final List<String> heard = new ArrayList<>();

    private void listen(String action) {
        new DalnorenBroadcastUtils(RuntimeEnvironment.getApplication()).receiveBroadcast(action)
                .setOnReceivebroadcastListener(intent -> heard.add(intent.getAction()));
    }

    private static <T extends BaseResp> T resp(T resp, int errCode) {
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

        for (int code : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            login.onResp(resp(new SendAuth.Resp(), code));
            assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
            assertTrue(login.isFinishing());
        }
        assertEquals(1, heard.size());
    }

    @Test
    public void paidOrderIsBroadcastAndAFailedOneIsShown() {
        listen("paycomplete");
        WXPayEntryActivity failed = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        failed.onResp(resp(new PayResp(), -2));
        TextView state = (TextView) failed.findViewById(R.id.tv_wx_payresult_state);
        assertEquals(failed.getString(R.string.weixin_pay_state, "取消支付"), state.getText().toString());
        assertFalse(failed.isFinishing());
        failed.findViewById(R.id.btn_wx_payresult_complete).performClick();
        assertTrue(failed.isFinishing());

        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        paid.onResp(resp(new PayResp(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[paycomplete]", heard.toString());
        assertTrue(paid.isFinishing());
    }
}
