package com.dalnoren.daling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.login.LoginActivity;
import com.google.gson.Gson;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/**
 * Test support for the job tests: the backend stand-in on a free port of this machine (the app's
 * base URL points at it), members registered on it, signing in through LoginActivity, and waiting
 * for the app's asynchronous replies on the main looper.
 */
public final class Jobs {
    private static BackendServer backend;
    private static final AtomicInteger PHONES = new AtomicInteger();

    private Jobs() {
    }

    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("daling.base_url", backend.baseUrl());
        return backend;
    }

    /** A form POST to the stand-in, as another member's device would send it; returns the parsed body. */
    public static Map<String, Object> post(String path, String token, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder("device=Android");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append('&').append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new Gson().fromJson(s.hasNext() ? s.next() : "{}", Map.class);
        }
    }

    /** A new phone number, unique in this run. */
    public static String newPhone() {
        return String.valueOf(13900000000L + PHONES.incrementAndGet());
    }

    /** Registers a member on the stand-in with the given phone and password; returns its token. */
    public static String register(String phone, String password, String nickname) throws Exception {
        post("v1/index/sendsms", null, "sms_type", "1", "phone", phone);
        post("v1/index/checksms", null, "phone", phone, "code", backend().smsCode(phone, "1"));
        Map<String, Object> reply = post("v1/member/register", null, "register_type", "2", "phone", phone,
                "password", password, "nickname", nickname, "gender", "1", "birthday", "1995-05-05",
                "hometown", "110100", "avatar", "");
        return (String) ((Map<?, ?>) reply.get("response")).get("token");
    }

    /** Registers a new member and signs in as it through LoginActivity; returns its phone. */
    public static String signInNewMember() throws Exception {
        String phone = newPhone();
        register(phone, "secret1", "会员" + phone.substring(7));
        signIn(phone, "secret1");
        return phone;
    }

    /** Signs in through LoginActivity and waits until it opens MainActivity. */
    public static void signIn(String phone, String password) {
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText(password);
        login.findViewById(R.id.tv_login_start).performClick();
        Intent next = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Idles the main looper until the condition holds (replies arrive from OkHttp's threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity starts another one; returns its intent. */
    public static Intent awaitStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
