/*
 * Tests three ways a session ends and LoginActivity is started: the drawer's logout, the server
 * rejecting the stored token, and the chat connection reporting the account kicked offline.
 * signedInMain opens a signed-in home screen only once RongIM reports this member as its current
 * user. awaitLoginStarted then checks that login was started and that both the stored token and
 * USERINFOMAP were cleared.
 */
package com.dalnoren.daling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.login.LoginActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {

    /** Signs a new member in and opens the home screen LoginActivity started. */
    private static MainActivity signedInMain() throws Exception {
        Jobs.signInNewMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String id = (String) Global.USERINFOMAP.get("id");
        // Waiting for RongIM's current user id to equal the member's id means the kicked-offline
        // call later runs against a client already connected as this member.
        Jobs.await(() -> id.equals(RongIM.getInstance().getCurrentUserId()));
        // Empties the queue of started intents, so later polling only sees starts caused by the
        // action under test.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the home screen started while opening
        }
        return main;
    }

    private static void awaitLoginStarted(MainActivity main) {
        // Each poll removes one started intent and gives up on it if it is not LoginActivity, so
        // unrelated earlier starts are passed over.
        Jobs.await(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertNull(Global.readSerializeData(main, "com.dalnoren.dalingtoken"));
        assertNull(Global.USERINFOMAP);
    }

    @Test
    public void logoutFromTheDrawerClearsTheSessionAndReturnsToLogin() throws Exception {
        MainActivity main = signedInMain();
        Object saved = Global.readSerializeData(main, "com.dalnoren.dalinglogininfo");
        main.findViewById(R.id.tv_left_menu_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work posted by the confirm button completes before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        awaitLoginStarted(main);
        assertTrue(main.isFinishing());
        assertTrue(BaseActivity.CONTEXTLIST.isEmpty());
        // Logout clears the token but leaves the saved login info equal to what it was before.
        assertEquals(saved, Global.readSerializeData(main, "com.dalnoren.dalinglogininfo"));
    }

    @Test
    public void unknownTokenAndKickedOfflineReturnToLogin() throws Exception {
        MainActivity main = signedInMain();
        // The stored token is replaced by one the backend does not know. The request's listener
        // does nothing, so the return to login must come from the app's shared request handling.
        Global.serializeData(main, "no-longer-known", "com.dalnoren.dalingtoken");
        MyBasePresenter.getInstance(main).progressShow(false, "").addRequestParams(new HashMap<>())
                .getUserInfo(new BaseListener() {
                    public void onSuccess(BaseDataBean bean) { }
                    public void onFailure(BaseDataBean bean) { }
                    public void onError(String error) { }
                });
        awaitLoginStarted(main);

        // Signs in again because the first scenario cleared the session.
        main = signedInMain();
        // RongIM keeps the connection-status listener in a private field, so it is read by
        // reflection and fired directly.
        Field f = RongIM.class.getDeclaredField("mConnectionStatusListener");
        f.setAccessible(true);
        ((RongIMClient.ConnectionStatusListener) f.get(RongIM.getInstance()))
                .onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        awaitLoginStarted(main);
        assertTrue(main.isFinishing());
    }
}
