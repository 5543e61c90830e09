package com.dalnoren.daling.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The face table and the conversion of face codes (such as "[微笑]") in a text into images. Each
 * face is drawn in code as a coloured circle.
 */
public class FaceConversionUtil {

    /**
     * Filled by getFaceNum: the number of characters taken by face codes, and the number of faces.
     */
    public static int faceLength = 0;
    public static int faceNum = 0;

    /**
     * Face code to colour, in the order the face panel shows them.
     */
    static final Map<String, Integer> FACES = new LinkedHashMap<>();

    static {
        FACES.put("[微笑]", 0xFFFFC107);
        FACES.put("[大笑]", 0xFFFF9800);
        FACES.put("[害羞]", 0xFFF48FB1);
        FACES.put("[色]", 0xFFE91E63);
        FACES.put("[得意]", 0xFF9C27B0);
        FACES.put("[流泪]", 0xFF03A9F4);
        FACES.put("[发怒]", 0xFFF44336);
        FACES.put("[惊讶]", 0xFF00BCD4);
        FACES.put("[睡]", 0xFF607D8B);
        FACES.put("[调皮]", 0xFF8BC34A);
        FACES.put("[强]", 0xFF4CAF50);
        FACES.put("[爱心]", 0xFFD81B60);
    }

    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceConversionUtil mFaceConversionUtil;

    public static FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * The image of a face code, sized for a line of text, or null for an unknown code.
     */
    Drawable getFaceDrawable(Context context, String code) {
        Integer color = FACES.get(code);
        if (color == null) {
            return null;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /**
     * The text with every known face code shown as its image (the code itself stays in the text).
     * A null text gives an empty string.
     */
    public SpannableString getExpressionString(Context context, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = FACE_PATTERN.matcher(spannable);
        while (matcher.find()) {
            Drawable drawable = getFaceDrawable(context, matcher.group());
            if (drawable != null) {
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Counts the known face codes in the text into faceNum and their characters into faceLength.
     */
    public void getFaceNum(Context context, String text) {
        faceLength = 0;
        faceNum = 0;
        if (text == null) {
            return;
        }
        Matcher matcher = FACE_PATTERN.matcher(text);
        while (matcher.find()) {
            if (FACES.containsKey(matcher.group())) {
                faceNum++;
                faceLength += matcher.group().length();
            }
        }
    }
}
