// Stand-in for PictureSelector's PictureMimeType (not served here): gallery kinds and media types.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    /** The gallery kind for openGallery: images only. */
    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    /** Maps a LocalMedia picture type to TYPE_IMAGE, TYPE_VIDEO or TYPE_AUDIO; 0 for anything else. */
    public static int pictureToVideo(int pictureType) {
        switch (pictureType) {
            case PictureConfig.TYPE_IMAGE:
            case PictureConfig.TYPE_VIDEO:
            case PictureConfig.TYPE_AUDIO:
                return pictureType;
            default:
                return 0;
        }
    }

    private PictureMimeType() {
    }
}
