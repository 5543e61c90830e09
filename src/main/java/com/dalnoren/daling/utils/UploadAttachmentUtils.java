package com.dalnoren.daling.utils;

import android.content.Context;

import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Uploads local files one after another (v1/index/upload, part "Filedata") and reports to the
 * listener: 101 after each file (its position and its uploaded url), 102 when all are done, 100
 * when a file fails or stopUpload is called; nothing is reported after 100.
 */
public class UploadAttachmentUtils {

    public static final int UPLOAD_INTERRUPT = 100;
    public static final int UPLOAD_ONE_DONE = 101;
    public static final int UPLOAD_ALL_DONE = 102;

    public interface UploadAttachmentListener {
        void uploadattachment(int type, int position, ImageAdapterMode mode);
    }

    /** One uploaded file: the url the server gave it (response.fileurl). */
    public static class ImageAdapterMode {
        public String url;
    }

    private Context mContext;
    private ArrayList<String> mTaskList = new ArrayList<>();
    private UploadAttachmentListener mListener;
    private boolean isStopped = false;

    public UploadAttachmentUtils(Context context) {
        mContext = context;
    }

    public UploadAttachmentUtils setUploadTaskList(ArrayList<String> paths) {
        mTaskList = paths;
        return this;
    }

    public UploadAttachmentUtils setUploadListener(UploadAttachmentListener listener) {
        mListener = listener;
        return this;
    }

    public void run() {
        isStopped = false;
        upload(0);
    }

    public void stopUpload() {
        if (!isStopped) {
            isStopped = true;
            report(UPLOAD_INTERRUPT, -1, null);
        }
    }

    private void upload(final int position) {
        if (isStopped) {
            return;
        }
        if (position >= mTaskList.size()) {
            report(UPLOAD_ALL_DONE, mTaskList.size() - 1, null);
            return;
        }
        MyBasePresenter.getInstance(mContext).uploadSingleFile(new File(mTaskList.get(position)), new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                if (isStopped) {
                    return;
                }
                if (baseDataBean == null || !(baseDataBean.response instanceof Map)) {
                    interrupt(position);
                    return;
                }
                ImageAdapterMode mode = new ImageAdapterMode();
                mode.url = (String) ((Map) baseDataBean.response).get("fileurl");
                report(UPLOAD_ONE_DONE, position, mode);
                upload(position + 1);
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                interrupt(position);
            }

            @Override
            public void onError(String error) {
                interrupt(position);
            }
        });
    }

    private void interrupt(int position) {
        if (!isStopped) {
            isStopped = true;
            report(UPLOAD_INTERRUPT, position, null);
        }
    }

    private void report(int type, int position, ImageAdapterMode mode) {
        if (mListener != null) {
            mListener.uploadattachment(type, position, mode);
        }
    }
}
