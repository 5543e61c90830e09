/*
 * Callbacks for an attachment upload batch: one for each finished item, one when all finish, and
 * one on interruption.
 */
package com.dalnoren.daling.retrofit.utils;

import com.dalnoren.daling.utils.UploadAttachmentUtils;

import java.util.ArrayList;

/**
 * 附件上传进度回调
 */
public interface IAttachmentUploadListener {
    /**
     * Reports one finished attachment together with its position value.
     */
    void onSingleSuccess(int position, UploadAttachmentUtils.ImageAdapterMode imageAdapterMode);

    /**
     * Receives the full list of upload results.
     */
    void onAllSuccess(ArrayList<UploadAttachmentUtils.ImageAdapterMode> imageAdapterModes);

    /**
     * Signals that the upload was interrupted.
     */
    void onInterrupt();
}
