/*
 * Maps a month and day to one of twelve localized names, and maps such a name to an RGB color with
 * gray as the fallback. Both methods share the static mXingZuo array. querryXingZuo rebuilds it on
 * every call, while getXingZuoBackground builds it only if it is still empty, so the lookup
 * compares against strings from whichever Context last built it. The three color arrays are
 * indexed in step with mXingZuo.
 */
package com.dalnoren.daling.utils;

import android.content.Context;

import com.dalnoren.daling.R;

import java.util.HashMap;
import java.util.Map;

public class XingZuoQueryUtils {

    /**
     * Null until either method first runs, then filled in the order of the twelve resources listed
     * below, which fixes each index that both methods use.
     */
    private static String[] mXingZuo = null ;
    /**
     * Index i of the red, green and blue arrays together gives the color for mXingZuo[i]; for
     * example, index 0 gives 85, 200, 110.
     */
    private static int [] mColorReds = {85, 255, 250, 200, 250, 250, 85, 178, 56, 252, 56, 102};
    private static int [] mColorGreens = {200, 0, 135, 175, 190, 150, 200, 105, 56, 218, 142, 0};
    private static int [] mColorBlues = {110, 0, 0, 85, 0, 175, 200, 252, 253, 110, 253, 206};


    public static String querryXingZuo(Context context,int month,int day){

        mXingZuo = new String[]{context.getString(R.string.bai_yang),context.getString(R.string.jin_niu),context.getString(R.string.shuang_zi),context.getString(R.string.ju_xie)
        ,context.getString(R.string.shi_zi),context.getString(R.string.chu_nv),context.getString(R.string.tian_ping),context.getString(R.string.tian_xie)
        ,context.getString(R.string.she_shou),context.getString(R.string.mo_jie),context.getString(R.string.shui_ping),context.getString(R.string.shuang_yu) };

        // Each month is split at a cut-off day: days up to it get one index and later days get the
        // next, so month 1 day 19 gives index 9 and day 20 gives index 10. Day is not
        // range-checked, so month 2 day 30 still returns index 11.
        if (month == 1) {// 1月
            if (day <= 19) {// 1月1日-1月19日
                return mXingZuo[9];
            } else {// 1月20日-1月31日
                return mXingZuo[10];
            }
        } else if (month == 2) {// 2月
            if (day <= 18) {// 2月1日-2月18日
                return mXingZuo[10];
            } else {// 2月19日-2月29日
                return mXingZuo[11];
            }
        } else if (month == 3) {// 3月
            if (day <= 20) {// 3月1日-3月20日
                return mXingZuo[11];
            } else {// 3月21日-3月31日
                return mXingZuo[0];
            }
        } else if (month == 4) {// 4月
            if (day <= 19) {// 4月1日-4月19日
                return mXingZuo[0];
            } else {// 4月20日-4月30日
                return mXingZuo[1];
            }
        } else if (month == 5) {// 5月
            if (day <= 20) {// 5月1日-5月20日
                return mXingZuo[1];
            } else {// 5月21日-5月31日
                return mXingZuo[2];
            }

        } else if (month == 6) {// 6月
            if (day <= 21) {// 6月1日-6月21日
                return mXingZuo[2];
            } else {// 6月22日-6月30日
                return mXingZuo[3];
            }

        } else if (month == 7) {// 7月
            if (day <= 22) {// 7月1日-7月22日
                return mXingZuo[3];
            } else {// 7月23日-7月31日
                return mXingZuo[4];
            }

        } else if (month == 8) {// 8月
            if (day <= 22) {// 8月1日-8月22日
                return mXingZuo[4];
            } else {// 8月23日-8月31日
                return mXingZuo[5];
            }

        } else if (month == 9) {// 9月
            if (day <= 22) {// 9月1日-9月22日
                return mXingZuo[5];
            } else {// 9月23日-9月30日
                return mXingZuo[6];
            }

        } else if (month == 10) {// 10月
            if (day <= 23) {// 10月1日-10月23日
                return mXingZuo[6];
            } else {// 10月24日-10月31日
                return mXingZuo[7];
            }

        } else if (month == 11) {// 11月
            if (day <= 22) {// 11月1日-11月22日
                return mXingZuo[7];
            } else {// 11月23日-11月30日
                return mXingZuo[8];
            }

        } else if (month == 12) {// 12月
            if (day <= 21) {// 12月1日-12月21日
                return mXingZuo[8];
            } else {// 12月22日-12月31日
                // The end of month 12 wraps back to index 9, the same name as the start of month
                // 1.
                return mXingZuo[9];
            }
        }
        // Reached only for a month outside 1 to 12.
        return null;
    }

    public static Map<String,Integer> getXingZuoBackground(String xingzuoString,Context context){

        Map<String,Integer> myMap = null;
        if(mXingZuo == null || mXingZuo.length <= 0){
            mXingZuo = new String[]{context.getString(R.string.bai_yang),context.getString(R.string.jin_niu),context.getString(R.string.shuang_zi),context.getString(R.string.ju_xie)
                ,context.getString(R.string.shi_zi),context.getString(R.string.chu_nv),context.getString(R.string.tian_ping),context.getString(R.string.tian_xie)
                ,context.getString(R.string.she_shou),context.getString(R.string.mo_jie),context.getString(R.string.shui_ping),context.getString(R.string.shuang_yu) };
        }
        // Linear search by content, where the first match returns the color at the same index.
        for(int i = 0; i < 12; i++){
            if(mXingZuo[i].contentEquals(xingzuoString)){
                myMap = new HashMap<>();
                myMap.put("red",mColorReds[i]);
                myMap.put("green",mColorGreens[i]);
                myMap.put("blue",mColorBlues[i]);
                return myMap;
            }
        }
        if(myMap == null){
            // When nothing matches, it falls back to a mid gray of 160 for each channel.
            myMap = new HashMap<>();
            myMap.put("red",160);
            myMap.put("green",160);
            myMap.put("blue",160);
        }
        return myMap;
    }
}
