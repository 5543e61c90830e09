// Stand-in for PictureSelector's PictureFileUtils (not served here): camera files and the picker's cache.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureConfig;

import java.io.File;

public class PictureFileUtils {

    /** Where the picker keeps its copies of the picked files. */
    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "picture_selector");
    }

    /** Deletes the picker's copies of picked files. */
    public static void deleteCacheDirFile(Context context) {
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * A new, not yet written file for the camera to fill: an image (.jpg), or a video (.mp4) for
     * PictureConfig.TYPE_VIDEO; in outputCameraPath, or the app's pictures folder when that is empty.
     */
    public static File createCameraFile(Context context, int type, String outputCameraPath) {
        File dir = TextUtils.isEmpty(outputCameraPath)
                ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : new File(outputCameraPath);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        String name = type == PictureConfig.TYPE_VIDEO
                ? "VID_" + System.currentTimeMillis() + ".mp4" : "IMG_" + System.currentTimeMillis() + ".jpg";
        return new File(dir, name);
    }
}
