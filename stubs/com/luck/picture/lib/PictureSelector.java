// Stand-in for PictureSelector 2.x's entry class (not served here): hands on to the system picker
// and viewer intents and reads the picker's result into LocalMedia.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** The settings of the picker last started; its result is read against them. */
    static PictureSelectionModel pending;
    private static Context appContext;
    private static int copyCount;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /** @param mimeType PictureConfig.TYPE_IMAGE (1) for images, TYPE_VIDEO (2) for video */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /**
     * The files the picker returned (data or clip data), each with a readable file path: content
     * URIs are copied into the app's cache. The files given to selectionMedia come first; the list
     * holds at most maxSelectNum (one in single mode).
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        PictureSelectionModel model = pending;
        pending = null;
        ArrayList<LocalMedia> result = new ArrayList<>();
        int max = Integer.MAX_VALUE;
        int kind = PictureConfig.TYPE_IMAGE;
        int videoSecond = 0;
        if (model != null) {
            result.addAll(model.selected);
            max = model.selectionMode == PictureConfig.SINGLE ? 1 : model.maxSelectNum;
            kind = model.mimeType;
            videoSecond = model.videoSecond;
        }
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        for (Uri uri : uris) {
            if (result.size() >= max) {
                break;
            }
            if (uri == null) {
                continue;
            }
            LocalMedia media = readMedia(uri, kind);
            if (media == null) {
                continue;
            }
            if (videoSecond > 0 && media.getPictureType() == PictureConfig.TYPE_VIDEO
                    && durationMillis(media.getPath()) > videoSecond * 1000L) {
                continue;
            }
            result.add(media);
        }
        return result;
    }

    public void externalPicturePreview(int position, List<LocalMedia> list) {
        // This stub opens only the one file at position, in whatever system viewer takes the
        // intent. PictureSelector shows the whole list in its own preview screen, starting at
        // position.
        view(list.get(position).getPath(), "image/*");
    }

    /**
     * This stub hands the file to another app's player, and externalPictureAudio below does the
     * same. PictureSelector plays both in screens of its own.
     */
    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    private void view(String path, String type) {
        Uri uri = path.contains("://") ? Uri.parse(path)
                : FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("PictureSelector", "no viewer for " + type);
        }
    }

    private static LocalMedia readMedia(Uri uri, int kind) {
        if ("file".equals(uri.getScheme())) {
            return new LocalMedia(uri.getPath(), kind);
        }
        ContentResolver resolver = appContext.getContentResolver();
        String mime = resolver.getType(uri);
        int type = mime == null ? kind
                : mime.startsWith("video/") ? PictureConfig.TYPE_VIDEO
                : mime.startsWith("audio/") ? PictureConfig.TYPE_AUDIO : PictureConfig.TYPE_IMAGE;
        String ext = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        if (ext == null && mime != null) {
            ext = mime.substring(mime.indexOf('/') + 1);
        }
        File dir = PictureFileUtils.getCacheDir(appContext);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + (copyCount++) + (ext == null ? "" : "." + ext));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w("PictureSelector", "cannot read " + uri, e);
            file.delete();
            return null;
        }
        return new LocalMedia(file.getAbsolutePath(), type);
    }

    /** The video's length, or 0 when it cannot be told. */
    private static long durationMillis(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        }
    }
}
