package com.dalnoren.daling.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dalnoren.daling.bean.ChooseCityBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide state and helpers. Objects kept across restarts are serialized into files under
 * getFilesDir(), one file per key; small flags live in the "dalnoren_temp" preferences.
 */
public class Global {

    private static final String KEY_TOKEN = "com.dalnoren.dalingtoken";
    private static final String KEY_RONG_TOKEN = "com.dalnoren.dalingrongtoken";
    private static final String TEMP_PREFS = "dalnoren_temp";

    public static int screenWidth;
    public static int screenHeight;
    public static int mStatusBarHeight;

    /** The signed-in user's profile as the backend sent it (nested maps and lists included). */
    public static Map<String, Object> USERINFOMAP;
    public static Map<String, String> H5Map;
    public static Map<String, Object> mConfigureInfoMap;
    public static ArrayList<Map<String, Object>> mSkillCategoryList;
    public static ArrayList<Map<String, String>> mPropositionCategoryList;
    public static ArrayList<Map<String, String>> mSkillDanWeiList;
    public static ArrayList<Map<String, String>> mHotCitiesList;
    public static List<ChooseCityBean> mAllCitiesList;
    public static String RONG_CLOUD_TOKEN;
    public static int mUnreadMsgCount;
    public static boolean mAppIsForeground;

    public static double mCurrLat;
    public static double mCurrLng;
    public static String locationCity;
    public static String locationCityAdcode;
    public static String mCurrSkillCity;
    public static String mCurrSkillCityCode;
    public static String mCurrPropositionCity;
    public static String mCurrPropositionCityCode;

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps one entry per adapter position, the one drawn last: a position past the end fills the
     * gap with the item, so the list does not grow as rows are redrawn.
     */
    public static <T> void setAtPosition(List<T> list, int position, T item) {
        while (list.size() <= position) {
            list.add(item);
        }
        list.set(position, item);
    }

    public static int dipTopx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void getScreenWH(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True while a process of this app is the foreground one. */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (TextUtils.equals(process.processName, context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Appends the stored token and the time in seconds to a page URL. isFirstParam says the URL
     * has no query yet (callers pass false for URLs built with "?..."); a URL that already has one
     * is joined with "&" either way.
     */
    public static String addTokenAndTime(Context context, boolean isFirstParam, String url) {
        String token = (String) readSerializeData(context, KEY_TOKEN);
        if (token == null) {
            token = "";
        }
        String separator = isFirstParam && !url.contains("?") ? "?" : "&";
        return url + separator + "token=" + token + "&time=" + System.currentTimeMillis() / 1000;
    }

    /** The page URL configured under key, or "" before the H5 map was loaded. */
    public static String getH5Url(String key) {
        if (H5Map == null || H5Map.get(key) == null) {
            return "";
        }
        return H5Map.get(key);
    }

    /**
     * Splits the query of "http://dalnoren-app/<protocol>?k=v&k2=v2" into a map of URL-decoded
     * values. A URL without a query gives an empty map.
     */
    public static HashMap<String, String> parseCustomUrl(String url) {
        HashMap<String, String> map = new HashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return map;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    /** Keeps object (Serializable) in a file named by key; null deletes the file. */
    public static void serializeData(Context context, Object object, String key) {
        File file = new File(context.getFilesDir(), key);
        if (object == null) {
            file.delete();
            return;
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The object kept under key, or null when nothing (readable) was kept. */
    public static Object readSerializeData(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Keeps the account for the login screen to prefill (keys username, phone, password). */
    public static void saveLoginInfo(Context context, String username, String phone, String password, String key) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("phone", phone);
        map.put("password", password);
        serializeData(context, map, key);
    }

    public static void saveTempData(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(TEMP_PREFS, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static String readTempData(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(TEMP_PREFS, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Drops the login state (token, IM token, user info) and the per-session caches. The saved
     * login info stays, so the login screen can prefill the account.
     */
    public static void clearAllData(Context context) {
        serializeData(context, null, KEY_TOKEN);
        serializeData(context, null, KEY_RONG_TOKEN);
        RONG_CLOUD_TOKEN = null;
        USERINFOMAP = null;
        H5Map = null;
        mConfigureInfoMap = null;
        mSkillCategoryList = null;
        mPropositionCategoryList = null;
        mSkillDanWeiList = null;
        mHotCitiesList = null;
        mUnreadMsgCount = 0;
    }

    /**
     * True when the chosen city code names the located city. Codes are adcodes: a located
     * district (e.g. 330106) belongs to the city whose code shares its first four digits (330100).
     */
    public static boolean checkoutIfLocationCity(String locationAdcode, String cityCode) {
        if (TextUtils.isEmpty(locationAdcode) || TextUtils.isEmpty(cityCode)
                || locationAdcode.length() < 4 || cityCode.length() < 4) {
            return false;
        }
        return locationAdcode.substring(0, 4).equals(cityCode.substring(0, 4));
    }

    /** Plays the default notification sound (a new message arrived). */
    public static void playAudio(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
