// Stand-in for PictureSelector's LocalMedia (not served here): one picked file, plus the app's upload URL.
package com.luck.picture.lib.entity;

import com.luck.picture.lib.config.PictureConfig;

import java.util.Locale;

public class LocalMedia {
    /** The URL the app's upload returned for this file (set by the app). */
    public String uploadReturnFilePath;

    private String path;
    private String compressPath;
    private String cutPath;
    private boolean compressed;
    private boolean cut;
    private int pictureType;

    public LocalMedia() {
    }

    public LocalMedia(String path, int pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCut() {
        return cut;
    }

    public String getCutPath() {
        return cutPath;
    }

    /**
     * PictureConfig.TYPE_IMAGE, TYPE_VIDEO or TYPE_AUDIO: as picked, or else told by the path's
     * file extension (an image when it names no video or audio).
     */
    public int getPictureType() {
        if (pictureType != 0) {
            return pictureType;
        }
        String p = path == null ? "" : path.toLowerCase(Locale.US);
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        String ext = p.substring(p.lastIndexOf('.') + 1);
        switch (ext) {
            case "mp4": case "3gp": case "mov": case "avi": case "mkv": case "webm":
                return PictureConfig.TYPE_VIDEO;
            case "mp3": case "amr": case "aac": case "m4a": case "wav": case "ogg":
                return PictureConfig.TYPE_AUDIO;
            default:
                return PictureConfig.TYPE_IMAGE;
        }
    }
}
